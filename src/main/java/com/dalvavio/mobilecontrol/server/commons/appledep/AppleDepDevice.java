/*
 * JPA entity for one row of the appledepdevice table. Each row is keyed by an embedded composite
 * id of serial number and customer, so the same serial under two customers gives two separate
 * rows. The named queries declared here let callers select, count and bulk-delete rows by
 * customer, serial number(s), linked device or profile UUID. The assigned DEP profile and the
 * linked Device are both loaded eagerly with the row. getSerialNumber and getCustomer read through
 * the id and return null while it is unset, and toString prints only the non-null fields.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * The persistent class for the appledepdevice table.
 */
@Entity
@Table(name = "appledepdevice")
@NamedQueries({
        // Most queries bind parameters named param1 and param2, but the last two deletes use
        // :customerId and :customerIdList, so callers must match those exact names. The count
        // query filters on profile UUID only, with no customer condition.
        @NamedQuery(name = AppleDepDevice.NQ_GET_BY_SERIAL_NUMBER_AND_CUSTOMERID, query = "SELECT this FROM AppleDepDevice this WHERE this.id.serialNumber=:param1 AND this.id.customer.customerId=:param2"),
        @NamedQuery(name = AppleDepDevice.NQ_SELECT_ALL_BY_CUSTOMERID, query = "SELECT this FROM AppleDepDevice this WHERE this.id.customer.customerId=:param1"),
        @NamedQuery(name= AppleDepDevice.NQ_DELETE_ALL_BY_CUSTOMERID, query="DELETE FROM AppleDepDevice this WHERE this.id.customer.customerId=:param1"),
        @NamedQuery(name = AppleDepDevice.NQ_SELECT_ALL_BY_SERIAL_NUMBERS_AND_CUSTOMERID, query = "SELECT this FROM AppleDepDevice this WHERE this.id.serialNumber in :param1 AND this.id.customer.customerId=:param2"),
        @NamedQuery(name = AppleDepDevice.NQ_SELECT_BY_DEVICEID_AND_CUSTOMERID, query = "SELECT this FROM AppleDepDevice this WHERE this.device.deviceId=:param1 AND this.id.customer.customerId=:param2"),
        @NamedQuery(name = AppleDepDevice.NQ_COUNT_BY_PROFILE, query = "select count(this.id.serialNumber) from AppleDepDevice this where this.depProfile.profileUUID=:param1"),
        @NamedQuery(name = AppleDepDevice.NQ_DELETE_BY_CUSTOMER_ID, query = "DELETE FROM AppleDepDevice this WHERE this.id.customer.customerId=:customerId"),
        @NamedQuery(name = AppleDepDevice.NQ_DELETE_BY_CUSTOMER_ID_LIST, query = "DELETE FROM AppleDepDevice this WHERE this.id.customer.customerId IN :customerIdList")})
public class AppleDepDevice extends Base implements HasId {
    private static final long serialVersionUID = -8011929193209331229L;
    // These constants are the names passed to em.createNamedQuery. The annotation above refers to
    // the same constants, so a query name and its lookup key cannot drift apart.
    public static final String NQ_GET_BY_SERIAL_NUMBER_AND_CUSTOMERID = "AppleDepDevice.getBySerialNumberAndCustomerId";
    public static final String NQ_SELECT_ALL_BY_CUSTOMERID = "AppleDepDevice.selectAllByCustomerId";
    public static final String NQ_DELETE_ALL_BY_CUSTOMERID = "AppleDepDevice.deleteAllByCustomerId";
    public static final String NQ_SELECT_ALL_BY_SERIAL_NUMBERS_AND_CUSTOMERID = "AppleDepDevice.selectAllBySerialNumbersAndCustomerId";
    public static final String NQ_COUNT_BY_PROFILE = "AppleDepDevice.countByProfile";
    public static final String NQ_SELECT_BY_DEVICEID_AND_CUSTOMERID = "AppleDepDevice.selectByDeviceIdAndCustomerId";
    public static final String NQ_DELETE_BY_CUSTOMER_ID = "AppleDepDevice.deleteByCustomerId";
    public static final String NQ_DELETE_BY_CUSTOMER_ID_LIST = "AppleDepDevice.deleteByCustomerIdList";

    // Serial number and customer live inside this id, which is why every query navigates
    // this.id.serialNumber and this.id.customer.customerId rather than plain fields.
    @EmbeddedId
    private AppleDepDevicePK id;

    @Column(name = "model")
    private String model;

    @Column(name = "description")
    private String description;

    @Column(name = "color")
    private String color;

    @Column(name = "assettag")
    private String assetTag;

    // Free-form text with no enum check; AppleDepDeviceDAO writes "assigned" or "removed" here.
    @Column(name = "profilestatus")
    private String profileStatus;

    // A null join column means no profile is assigned. Eager fetching lets toString and callers
    // read the profile's UUID, id and name without a separate load.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "profileid", nullable = true)
    private AppleDepProfile depProfile;

    // AppleDepDeviceDAO sets this to the current time when it assigns a profile and to null when
    // it removes one.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "profileassigntime")
    private Date profileAssignTime;

    // AppleDepDeviceDAO resets this to null on every profile assignment or removal.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "profilepushtime")
    private Date profilePushTime;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "deviceassigneddate")
    private Date deviceAssignedDate;

    @Column(name = "deviceassignedby")
    private String deviceAssignedBy;

    @Column(name = "devicefamily")
    private String deviceFamily;

    @Column(name = "os")
    private String os;

    // With unique = false, the schema itself does not restrict one DEP row per Device.
    // NQ_SELECT_BY_DEVICEID_AND_CUSTOMERID therefore also filters by customer.
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "deviceid", unique = false, nullable = true)
    private Device device;

    // No-argument constructor needed by JPA to build instances when loading rows.
    public AppleDepDevice() {
        super();
    }

    // Leaves deviceFamily, os and device null; the longer constructor below also fills
    // deviceFamily and os.
    public AppleDepDevice(final AppleDepDevicePK id, final String model, final String description, 
            final String color, final String assetTag, final String profileStatus, final Date profileAssignTime, 
            final Date profilePushTime, final Date deviceAssignedDate, final String deviceAssignedBy, 
            final AppleDepProfile depProfile) {
        super();

        this.id = id;
        this.model = model;
        this.description = description;
        this.color = color;
        this.assetTag = assetTag;
        this.profileStatus = profileStatus;
        this.depProfile = depProfile;
        this.profileAssignTime = profileAssignTime;
        this.profilePushTime = profilePushTime;
        this.deviceAssignedDate = deviceAssignedDate;
        this.deviceAssignedBy = deviceAssignedBy;
    }

    // Neither constructor sets device; it is linked only through setDevice.
    public AppleDepDevice(final AppleDepDevicePK id, final String model, final String description, 
            final String color, final String assetTag, final String profileStatus, final Date profileAssignTime, 
            final Date profilePushTime, final Date deviceAssignedDate, final String deviceAssignedBy, 
            final AppleDepProfile depProfile, final String deviceFamily, final String os) {
        super();

        this.id = id;
        this.model = model;
        this.description = description;
        this.color = color;
        this.assetTag = assetTag;
        this.profileStatus = profileStatus;
        this.depProfile = depProfile;
        this.profileAssignTime = profileAssignTime;
        this.profilePushTime = profilePushTime;
        this.deviceAssignedDate = deviceAssignedDate;
        this.deviceAssignedBy = deviceAssignedBy;
        this.deviceFamily = deviceFamily;
        this.os = os;
    }

    @Override
    public AppleDepDevicePK getId() {
        return this.id;
    }

    public void setId(final AppleDepDevicePK id) {
        this.id = id;
    }

    // Derived from the id rather than mapped as a column; returns null instead of throwing when
    // the id is not set yet.
    @Transient
    public String getSerialNumber() {
        return this.id != null ? this.id.getSerialNumber() : null;
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(final String model) {
        this.model = model;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getColor() {
        return this.color;
    }

    public void setColor(final String color) {
        this.color = color;
    }

    public String getAssetTag() {
        return this.assetTag;
    }

    public void setAssetTag(final String assetTag) {
        this.assetTag = assetTag;
    }

    public String getProfileStatus() {
        return this.profileStatus;
    }

    public void setProfileStatus(final String profileStatus) {
        this.profileStatus = profileStatus;
    }

    public String getDeviceAssignedBy() {
        return this.deviceAssignedBy;
    }

    public void setDeviceAssignedBy(final String deviceAssignedBy) {
        this.deviceAssignedBy = deviceAssignedBy;
    }

    public Date getProfileAssignTime() {
        return this.profileAssignTime;
    }

    public void setProfileAssignTime(final Date profileAssignTime) {
        this.profileAssignTime = profileAssignTime;
    }

    public Date getProfilePushTime() {
        return this.profilePushTime;
    }

    public void setProfilePushTime(final Date profilePushTime) {
        this.profilePushTime = profilePushTime;
    }

    public Date getDeviceAssignedDate() {
        return this.deviceAssignedDate;
    }

    public void setDeviceAssignedDate(final Date deviceAssignedDate) {
        this.deviceAssignedDate = deviceAssignedDate;
    }

    // There is no matching setter, so the customer changes only by replacing the whole id through
    // setId.
    public Customer getCustomer() {
        return this.id != null ? this.id.getCustomer() : null;
    }

    public AppleDepProfile getDepProfile() {
        return this.depProfile;
    }

    public void setDepProfile(final AppleDepProfile depProfile) {
        this.depProfile = depProfile;
    }

    public String getDeviceFamily() {
        return this.deviceFamily;
    }

    public void setDeviceFamily(final String deviceFamily) {
        this.deviceFamily = deviceFamily;
    }

    public String getOs() {
        return this.os;
    }

    public void setOs(final String os) {
        this.os = os;
    }

    public Device getDevice() {
        return this.device;
    }

    public void setDevice(final Device device) {
        this.device = device;
    }

    // Each field is appended only when non-null, followed by ", ". For example, a row with only
    // model "X" and customer 7 prints "AppleDepDevice [model=X, customer=7]".
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("AppleDepDevice [");
        // The id is printed, using its own toString, only when the id exists and carries a serial
        // number.
        if (null != this.id && null != this.id.getSerialNumber()) {
            builder.append("id=");
            builder.append(this.id);
            builder.append(", ");
        }
        if (null != this.model) {
            builder.append("model=");
            builder.append(this.model);
            builder.append(", ");
        }
        if (null != this.description) {
            builder.append("description=");
            builder.append(this.description);
            builder.append(", ");
        }
        if (null != this.color) {
            builder.append("color=");
            builder.append(this.color);
            builder.append(", ");
        }
        if (null != this.assetTag) {
            builder.append("assetTag=");
            builder.append(this.assetTag);
            builder.append(", ");
        }
        if (null != this.profileStatus) {
            builder.append("profileStatus=");
            builder.append(this.profileStatus);
            builder.append(", ");
        }
        // The profile is shown as UUID, profile id and name joined by " - ", instead of printing
        // the whole related entity.
        if (null != this.depProfile) {
            builder.append("depProfile=");
            builder.append(this.depProfile.getProfileUUID());
            builder.append(" - ");
            builder.append(this.depProfile.getProfileId());
            builder.append(" - ");
            builder.append(this.depProfile.getProfileName());
            builder.append(", ");
        }
        if (null != this.profileAssignTime) {
            builder.append("profileAssignTime=");
            builder.append(this.profileAssignTime);
            builder.append(", ");
        }
        if (null != this.profilePushTime) {
            builder.append("profilePushTime=");
            builder.append(this.profilePushTime);
            builder.append(", ");
        }
        if (null != this.deviceAssignedDate) {
            builder.append("deviceAssignedDate=");
            builder.append(this.deviceAssignedDate);
            builder.append(", ");
        }
        if (null != this.deviceAssignedBy) {
            builder.append("deviceAssignedBy=");
            builder.append(this.deviceAssignedBy);
            builder.append(", ");
        }
        if (null != this.deviceFamily) {
            builder.append("deviceFamily=");
            builder.append(this.deviceFamily);
            builder.append(", ");
        }
        if (null != this.os) {
            builder.append("os=");
            builder.append(this.os);
            builder.append(", ");
        }
        // Customer and device are reduced to their numeric ids, so the eagerly loaded related
        // entities are not printed in full.
        if (null != this.id && null != this.id.getCustomer()) {
            builder.append("customer=");
            builder.append(this.id.getCustomer().getCustomerId());
        }
        if (null != this.device) {
            builder.append("device=");
            builder.append(this.device.getDeviceId());
        }
        builder.append("]");
        return builder.toString();
    }
}
