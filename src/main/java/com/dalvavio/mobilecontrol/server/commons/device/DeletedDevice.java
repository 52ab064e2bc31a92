/*
 * Keeps a record of a removed device for a customer, filled from the live Device by the copying
 * constructor before that device is deleted. Identifiers are held as plain Long columns, not
 * relations, so the row does not depend on the device or customer rows still existing. The two
 * named queries purge these records, either by age through the inherited insert date or all at
 * once for one customer.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Tombstone of a deleted device: the identifying data of the device, kept for the configured
 * retention days after the device itself was removed.
 */
@Entity
@Table(name = "deleteddevice")
@NamedQueries({
        // The insertDate attribute is not declared here, so it comes from Base; a row stamped
        // before the given cutoff is removed.
        @NamedQuery(name = "DeletedDevice.deleteAllOlderThan",
                query = "DELETE FROM DeletedDevice this WHERE this.insertDate < :param1"),
        @NamedQuery(name = "DeletedDevice.deleteByCustomerId",
                query = "DELETE FROM DeletedDevice this WHERE this.customerId = :param1")})
public class DeletedDevice extends Base {

    private static final long serialVersionUID = -5237690364583162741L;

    // The database assigns the key on insert, so it stays null until the entity is persisted and
    // flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "deleteddeviceid")
    private Long deletedDeviceId;

    // Keeps the id the device had, not a link to it, so it stays valid once the device row is
    // gone.
    @Column(name = "deviceid", nullable = false)
    private Long deviceId;

    @Column(name = "customerid", nullable = false)
    private Long customerId;

    @Column(name = "name", nullable = true)
    private String name;

    @Column(name = "description", nullable = true, length = 500)
    private String description;

    @Column(name = "phonenumber", nullable = true)
    private String phoneNumber;

    @Column(name = "osname", nullable = true)
    private String osName;

    @Column(name = "serialnumber", nullable = true)
    private String serialNumber;

    public DeletedDevice() {
        // required by JPA
    }

    // Copies the identifying data of a device that is about to be removed.
    public DeletedDevice(Device device) {
        this.deviceId = device.getDeviceId();
        // The device must have a customer loaded, otherwise this line throws a
        // NullPointerException.
        this.customerId = device.getCustomer().getCustomerId();
        this.name = device.getName();
        this.description = device.getDescription();
        this.phoneNumber = device.getPhonenumber();
        // Devices with no OS set are recorded with a null OS name rather than failing.
        this.osName = device.getOs() != null ? device.getOs().getName() : null;
        this.serialNumber = DeviceUtils.getSerialNumber(device);
        // The device's last updater is stored as the record's creator, which is why it is read
        // before removal.
        this.insertedBy = device.getUpdatedBy();
    }

    public Long getDeletedDeviceId() {
        return deletedDeviceId;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getOsName() {
        return osName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String toString() {
        // Description and phone number are left out of the text form.
        return "DeletedDevice [deletedDeviceId=" + deletedDeviceId + ", deviceId=" + deviceId + ", customerId=" + customerId
                + ", name=" + name + ", osName=" + osName + ", serialNumber=" + serialNumber + "]";
    }
}
