/*
 * Mirrors an installed-profile entity as a REST record of its identifiers, descriptive text,
 * expiry date, raw payload and five Boolean flags. The constructor copies each value from the
 * entity's getters unchanged. Alternatively, the no-argument constructor and the setters let a
 * framework build and fill an instance. Unlike the neighbouring records, it carries no
 * XmlRootElement or JsonIgnoreProperties annotation, so only the field-level XmlElement settings
 * describe it.
 */
package com.dalvavio.mobilecontrol.server.rs.device.attributes;

import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;

public class RSDeviceProfile {

    /**
     * The only non-nillable element; every other field may be null, including all five flags,
     * since they are boxed Booleans.
     */
    @XmlElement(required = true, nillable = false)
    protected Long installedProfileId;

    @XmlElement(required = true, nillable = true)
    protected String uuid;

    @XmlElement(required = true, nillable = true)
    protected String identifier;

    @XmlElement(required = true, nillable = true)
    protected String name;

    @XmlElement(required = true, nillable = true)
    protected String version;

    @XmlElement(required = true, nillable = true)
    protected String description;

    @XmlElement(required = true, nillable = true)
    protected Date expiryDate;

    /**
     * Holds the profile payload as a string, copied without parsing.
     */
    @XmlElement(required = true, nillable = true)
    protected String payload;

    @XmlElement(required = true, nillable = true)
    protected Boolean provisioningProfile;

    /**
     * Keeps the is prefix in the field name, so its accessors are getIsManaged and setIsManaged
     * rather than the usual isManaged pair.
     */
    @XmlElement(required = true, nillable = true)
    protected Boolean isManaged;

    @XmlElement(required = true, nillable = true)
    protected Boolean encrypted;

    @XmlElement(required = true, nillable = true)
    protected Boolean hasRemovalPasscode;

    @XmlElement(required = true, nillable = true)
	protected Boolean containerProfile;

	/**
	 * Copies field by field with no null checks or conversion, so the argument must be non-null
	 * and any null values pass straight through.
	 */
	public RSDeviceProfile(InstalledProfile installedProfile) {
        this.installedProfileId = installedProfile.getInstalledProfileId();
        this.uuid = installedProfile.getUuid();
        this.identifier = installedProfile.getIdentifier();
        this.name = installedProfile.getName();
        this.version = installedProfile.getVersion();
        this.description = installedProfile.getDescription();
        this.expiryDate = installedProfile.getExpiryDate();
        this.payload = installedProfile.getPayload();
        this.provisioningProfile = installedProfile.getProvisioningProfile();
        this.isManaged = installedProfile.getIsManaged();
        this.encrypted = installedProfile.getEncrypted();
        this.hasRemovalPasscode = installedProfile.getHasRemovalPasscode();
        this.containerProfile = installedProfile.getContainerProfile();
    }

    /**
     * Leaves all thirteen fields null for a framework to fill.
     */
    public RSDeviceProfile() {
    }

    public Long getInstalledProfileId() {
        return installedProfileId;
    }

    public void setInstalledProfileId(Long installedProfileId) {
        this.installedProfileId = installedProfileId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public Boolean getProvisioningProfile() {
        return provisioningProfile;
    }

    public void setProvisioningProfile(Boolean provisioningProfile) {
        this.provisioningProfile = provisioningProfile;
    }

    public Boolean getIsManaged() {
        return isManaged;
    }

    /**
     * Assigns without this. because the parameter is named managed, not isManaged.
     */
    public void setIsManaged(Boolean managed) {
        isManaged = managed;
    }

    public Boolean getEncrypted() {
        return encrypted;
    }

    public void setEncrypted(Boolean encrypted) {
        this.encrypted = encrypted;
    }

    public Boolean getHasRemovalPasscode() {
        return hasRemovalPasscode;
    }

    public void setHasRemovalPasscode(Boolean hasRemovalPasscode) {
        this.hasRemovalPasscode = hasRemovalPasscode;
    }

    public Boolean getContainerProfile() {
        return containerProfile;
    }

    /**
     * Like the other flag setters, it accepts null, which the nillable element allows.
     */
    public void setContainerProfile(Boolean containerProfile) {
        this.containerProfile = containerProfile;
    }
}
