/*
 * Read-only carrier for installed-profile metadata without the payload, built by JPA constructor
 * expressions so a query can return a profile's details without loading its payload. Every field
 * is final and set once through the single constructor. Its parameter order must match the select
 * list of any query that uses it. The device stays an entity reference, and toString prints only
 * its device id.
 */
package com.dalvavio.mobilecontrol.server.commons.device.installedprofile;

import com.dalvavio.mobilecontrol.server.commons.device.Device;

import java.io.Serializable;
import java.util.Date;

/**
 * An installed profile without its payload, as selected by the InstalledProfile DTO queries.
 */
public class InstalledProfileWithoutPayloadDTO implements Serializable {

    private static final long serialVersionUID = -7745029175383517220L;

    private final Long installedProfileId;

    private final String uuid;

    private final String identifier;

    private final String name;

    private final String version;

    private final String description;

    /**
     * The Date object is stored as passed, not copied.
     */
    private final Date expiryDate;

    /**
     * These are boxed Booleans, so a null column value arrives as null, and a caller that unboxes
     * one must check it first.
     */
    private final Boolean provisioningProfile;

    private final Boolean isManaged;

    private final Boolean encrypted;

    private final Boolean hasRemovalPasscode;

    private final Boolean containerProfile;

    /**
     * The entity as selected by the query. toString reads only its device id from it.
     */
    private final Device device;

    // argument order as in the constructor expressions of the InstalledProfile named queries
    public InstalledProfileWithoutPayloadDTO(Long installedProfileId,
            String uuid,
            String identifier,
            String name,
            String version,
            String description,
            Date expiryDate,
            Boolean provisioningProfile,
            Boolean isManaged,
            Boolean encrypted,
            Boolean hasRemovalPasscode,
            Boolean containerProfile,
            Device device) {
        this.installedProfileId = installedProfileId;
        this.uuid = uuid;
        this.identifier = identifier;
        this.name = name;
        this.version = version;
        this.description = description;
        this.expiryDate = expiryDate;
        this.provisioningProfile = provisioningProfile;
        this.isManaged = isManaged;
        this.encrypted = encrypted;
        this.hasRemovalPasscode = hasRemovalPasscode;
        this.containerProfile = containerProfile;
        this.device = device;
    }

    public Long getInstalledProfileId() {
        return installedProfileId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public Boolean getProvisioningProfile() {
        return provisioningProfile;
    }

    /**
     * Because the getter is named getIsManaged, bean-based tools see the property as isManaged.
     */
    public Boolean getIsManaged() {
        return isManaged;
    }

    public Boolean getEncrypted() {
        return encrypted;
    }

    public Boolean getHasRemovalPasscode() {
        return hasRemovalPasscode;
    }

    public Boolean getContainerProfile() {
        return containerProfile;
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public String toString() {
        // Prints only some fields: description, expiry date, the encryption, removal-passcode and
        // container flags are left out, and a null device prints as null.
        return "InstalledProfileWithoutPayloadDTO [installedProfileId=" + installedProfileId + ", uuid=" + uuid + ", identifier=" + identifier
                + ", name=" + name + ", version=" + version + ", provisioningProfile=" + provisioningProfile + ", isManaged=" + isManaged
                + ", deviceId=" + (device != null ? device.getDeviceId() : null) + "]";
    }
}
