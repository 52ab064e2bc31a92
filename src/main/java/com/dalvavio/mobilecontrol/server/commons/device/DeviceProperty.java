/*
 * Entity storing one key/value property of a device in table deviceproperty. It is keyed by an
 * embedded id of device id and property key, so a device holds at most one value per key. Named
 * queries look up devices, values or counts by key, value, customer, device group or NAC state,
 * and callers refer to them by the NQ_ constants. The device reference fills the id's deviceId
 * through MapsId. Lifecycle callbacks copy the device's updatedBy, or else its insertedBy, into
 * the audit fields inherited from Base before insert, update or removal.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

/**
 * persistent class for properties of devices
 * <p>
 * a device can have arbitrary properties
 */
@Entity
@Table(name = "deviceproperty",
        indexes = {
                @Index(name = "idx_key_value", columnList = "propertykey,value")
        }
)
@NamedQueries(value = {
        @NamedQuery(
                name = DeviceProperty.NQ_SELECT_BY_KEY_AND_LOWER_VALUE,
                query = "select this.device from DeviceProperty this"
                        + " where this.id.propertyKey=:param1 and "
                        + "this.value<:param2 and "
                        + "this.device.deviceGroup.customer.disabled = FALSE"
        ),
        @NamedQuery(
                name = DeviceProperty.NQ_COUNT_BY_KEY_AND_VALUE,
                query = "select COUNT(this.device.deviceId) from DeviceProperty this"
                        + " where this.id.propertyKey=:param1 and"
                        + " this.value=:param2"
        ),
        @NamedQuery(
                name = DeviceProperty.NQ_COUNT_BY_KEY_AND_VALUE_AND_CUSTOMER,
                query = "select COUNT(this.device.deviceId) from DeviceProperty this"
                        + " where this.id.propertyKey=:param1 and"
                        + " this.value=:param2"
                        + " and this.device.deviceGroup.customer.customerId=:param3"
        ),
        @NamedQuery(
                name = DeviceProperty.NQ_SELECT_ALL_BY_PROPKEY,
                query = "select this from DeviceProperty this where this.id.propertyKey=:param1"
        ),
        @NamedQuery(
                name = DeviceProperty.NQ_SELECT_ALL_MAC_BY_NAC_STATE,
                query = "SELECT this.value FROM DeviceProperty this WHERE this.device.nacState IN :param1 and this.id.propertyKey IN (com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyKeys.MAC_ADDRESS,com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyKeys.WIFI_MAC_ADDRESS,com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyKeys.LAN_MAC_ADDRESS)"
        ),
        @NamedQuery(
                name = DeviceProperty.NQ_SELECT_MAC_BY_NAC_STATE_AND_CUSTOMER,
                query = "SELECT this.value FROM DeviceProperty this WHERE this.device.nacState IN :param1 and this.device.deviceGroup.customer.customerId in :param2 and this.id.propertyKey IN (com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyKeys.MAC_ADDRESS,com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyKeys.WIFI_MAC_ADDRESS,com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyKeys.LAN_MAC_ADDRESS)"
        ),
        @NamedQuery(
                name = DeviceProperty.NQ_SELECT_VALUE_BY_DEVICE_AND_KEY,
                query = "select this.value from DeviceProperty this"
                        + " where this.id.deviceId=:param1 and"
                        + " this.id.propertyKey=:param2"
        ),
        @NamedQuery(
                name = DeviceProperty.NQ_SELECT_VALUE_BY_DEVICE_AND_CUSTOMER_AND_KEY,
                query = "select this.value from DeviceProperty this"
                        + " where"
                        + " this.id.deviceId=:deviceId and"
                        + " this.id.propertyKey=:propertyKey and"
                        + " this.device.deviceGroup.customer.customerId=:customerId"
        ),
        @NamedQuery(
                name = DeviceProperty.NQ_SELECT_VALUE_BY_DEVICE_ID_LIST_AND_CUSTOMER_AND_KEY,
                query = "select this.value from DeviceProperty this"
                        + " where"
                        + " this.id.deviceId IN :deviceIdList and"
                        + " this.id.propertyKey=:propertyKey and"
                        + " this.device.deviceGroup.customer.customerId=:customerId"
        ),
        @NamedQuery(
                name = DeviceProperty.NQ_SELECT_VALUE_BY_DEVICE_GROUP_ID_LIST_AND_CUSTOMER_AND_KEY,
                query = "select this.value from DeviceProperty this"
                        + " where"
                        + " this.id.propertyKey=:propertyKey and"
                        + " this.device.deviceGroup.deviceGroupId IN :deviceGroupIdList and"
                        + " this.device.deviceGroup.customer.customerId=:customerId"
        ),
        @NamedQuery(
                name = DeviceProperty.NQ_SELECT_ALL_BY_DEVICE_AND_PROPERTYKEYS,
                query = "select this from DeviceProperty this"
                        + " where this.id.deviceId=:param1 and"
                        + " this.id.propertyKey in :param2"
        ),
        @NamedQuery(
                name = DeviceProperty.NQ_COUNT_ALL_BY_PROPERTY_NOT_EMPTY,
                query = "select count(this.device.deviceId) from DeviceProperty this"
                        + " where this.id.propertyKey=:param1 and"
                        + " this.value <> ''"
        ),
        @NamedQuery(
                name = DeviceProperty.NQ_SELECT_PROPERTY_BY_CUSTOMER_AND_KEY_AND_VALUE,
                query = "select this from DeviceProperty this"
                        + " where this.id.propertyKey=:propertyKey and"
                        + " this.value=:propertyValue and"
                        + " this.device.deviceGroup.customer.customerId=:customerId"
        )
})
public class DeviceProperty extends Base {

    private static final long serialVersionUID = -1714756294165238804L;
    // Selects every property row with key param1, across all devices and customers.
    public static final String NQ_SELECT_ALL_BY_PROPKEY = "DeviceProperty.selectAllByPropKey";
    // Selects devices whose value for key param1 sorts below param2. The comparison is between
    // strings, so "10" < "9". Only devices of customers that are not disabled are returned.
    public static final String NQ_SELECT_BY_KEY_AND_LOWER_VALUE = "DeviceProperty.selectByKeyAndLowerValue";
    // Counts devices whose value for key param1 equals param2 exactly, across all customers.
    public static final String NQ_COUNT_BY_KEY_AND_VALUE = "DeviceProperty.countByKeyAndValue";
    // The same count as NQ_COUNT_BY_KEY_AND_VALUE, limited to the customer id given as param3.
    public static final String NQ_COUNT_BY_KEY_AND_VALUE_AND_CUSTOMER = "DeviceProperty.countByKeyAndValueAndCustomer";
    // Returns values of the three MAC address keys for devices whose nacState is in collection
    // param1. There is one row per property, so a device with both a Wi-Fi and a LAN MAC
    // contributes two values.
    public static final String NQ_SELECT_ALL_MAC_BY_NAC_STATE = "DeviceProperty.selectAllMacByNacState";
    // The same as NQ_SELECT_ALL_MAC_BY_NAC_STATE, limited to devices whose customer id is in
    // collection param2.
    public static final String NQ_SELECT_MAC_BY_NAC_STATE_AND_CUSTOMER = "DeviceProperty.selectMacByNacStateAndCustomer";
    // Returns the value for device id param1 and key param2. Because both form the primary key, at
    // most one row comes back.
    public static final String NQ_SELECT_VALUE_BY_DEVICE_AND_KEY = "DeviceProperty.selectValueByDeviceAndKey";
    // Uses the named parameters deviceId, propertyKey and customerId. The result is empty when the
    // device belongs to another customer.
    public static final String NQ_SELECT_VALUE_BY_DEVICE_AND_CUSTOMER_AND_KEY = "DeviceProperty.selectValueByDeviceAndCustomerAndKey";
    // Returns only values, not device ids, for the devices in deviceIdList, so the results cannot
    // be matched back to individual devices.
    public static final String NQ_SELECT_VALUE_BY_DEVICE_ID_LIST_AND_CUSTOMER_AND_KEY = "DeviceProperty.selectValueByDeviceIdListAndCustomerAndKey";
    // Returns values of one key for all devices in the listed device groups of one customer.
    public static final String NQ_SELECT_VALUE_BY_DEVICE_GROUP_ID_LIST_AND_CUSTOMER_AND_KEY =
            "DeviceProperty.selectValueByDeviceGroupIdListAndCustomerAndKey";
    // Counts rows for key param1 whose value is not the empty string. Null values are excluded as
    // well, because SQL comparisons with null are never true.
    public static final String NQ_COUNT_ALL_BY_PROPERTY_NOT_EMPTY = "DeviceProperty.countByPropertyNotEmpty";
    // Loads the full entities for one device id (param1) and a collection of keys (param2).
    public static final String NQ_SELECT_ALL_BY_DEVICE_AND_PROPERTYKEYS = "DeviceProperty.selectAllByDeviceAndPropertyKeys";
    // Loads entities of one customer whose value for the given key equals propertyValue exactly.
    public static final String NQ_SELECT_PROPERTY_BY_CUSTOMER_AND_KEY_AND_VALUE = "DeviceProperty.selectAllByCustomerValueAndPropertyKeys";

    /**
     * primary key of an instance of {@link DeviceProperty}
     */
    @EmbeddedId
    private DevicePropertyPK id;

    /**
     * value of this property
     */
    @Column(name = "value", nullable = true, length = 100000)
    private String value;

    /**
     * reference on the device this property belongs to
     *
     * @see com.dalvavio.mobilecontrol.server.commons.device.Device
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "deviceid", updatable = false)
    @MapsId("deviceId")
    private Device device;

    // DevicePropertyTypeConverter is applied to this attribute automatically because its autoApply
    // is set.
    @Column(name = "type")
    private DevicePropertyType type;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    // Returns null until setPropertyKey has created the id.
    public String getPropertyKey() {
        if (id != null) {
            return id.getPropertyKey();
        } else {
            return null;
        }
    }

    // Creates the id when it is missing, so a new entity can be given its key. The deviceId part
    // of the id comes from the device through MapsId.
    public void setPropertyKey(String propertyKey) {
        if (id == null) {
            id = new DevicePropertyPK();
        }
        id.setPropertyKey(propertyKey);
    }

    public DevicePropertyType getType() {
        return type;
    }

    public void setType(DevicePropertyType type) {
        this.type = type;
    }

    // Before an update or removal, this records the device's last editor, or its creator when it
    // was never edited. The device must be set, or a NullPointerException is thrown here.
    @PreRemove
    @PreUpdate
    public void preUpdateDeviceProperty() {
        if (device.getUpdatedBy() != null) {
            updatedBy = device.getUpdatedBy();
        } else {
            updatedBy = device.getInsertedBy();
        }
    }

    // At insert, insertedBy takes the device's updatedBy when present, so a property added during
    // an edit of the device is attributed to that editor rather than to the device's creator.
    @PrePersist
    public void prePersistDevice() {
        if (device.getUpdatedBy() != null) {
            insertedBy = device.getUpdatedBy();
        } else {
            insertedBy = device.getInsertedBy();
        }
    }

    // Only non-null fields are listed, and the device appears by its id alone. For example, value
    // "x" on device 7 gives "DeviceProperty [value=x, deviceId=7]".
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DeviceProperty [");
        if (id != null) {
            builder.append("id=");
            builder.append(id);
            builder.append(", ");
        }
        if (value != null) {
            builder.append("value=");
            builder.append(value);
            builder.append(", ");
        }

        if (type != null) {
            builder.append("type=");
            builder.append(type);
            builder.append(", ");
        }
        if (device != null) {
            builder.append("deviceId=");
            builder.append(device.getDeviceId());
        }
        builder.append("]");
        return builder.toString();
    }
}
