/*
 * Builds the export form of an installed profile: fromEntity copies the profile's descriptive
 * fields and flags one to one, then decides how the payload is carried. For Android and Windows
 * desktop devices, the stored payload string goes through AES.decodeAndDecrypt with the customer
 * key, and the returned bytes are re-encoded as Base64. For every other platform the stored string
 * is passed on unchanged. The rest of the class is a bean of nullable fields exposed through
 * getters and setters.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.device;

import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.util.Date;

import org.apache.commons.codec.binary.Base64;

/**
 * Central export json entity for installed profiles.
 */
public class CentralExportInstalledProfileJSON {

    private String uuid;
    private String identifier;
    private String name;
    private String version;
    private String description;
    private Date expiryDate;
    /**
     * Which form this holds depends on the device platform, and this object does not record that
     * platform. For Android and Windows desktop it is the Base64 of the decrypted bytes; otherwise
     * it is the stored payload as is.
     */
    private String payload;
    private Boolean provisioningProfile;
    private Boolean isManaged;
    private Boolean encrypted;
    private Boolean hasRemovalPasscode;
    private Boolean containerProfile;

    /**
     * customerKey is only used for Android and Windows desktop profiles. getDevice() and getOs()
     * are dereferenced with no checks, so both must be non-null even for platforms whose payload
     * is left untouched. If decryption fails, the exception propagates and no object is returned.
     */
    public static CentralExportInstalledProfileJSON fromEntity(InstalledProfile installedProfile, byte[] customerKey) throws DecryptionException {
        CentralExportInstalledProfileJSON installedProfileJSON = new CentralExportInstalledProfileJSON();

        installedProfileJSON.setContainerProfile(installedProfile.getContainerProfile());
        installedProfileJSON.setDescription(installedProfile.getDescription());
        installedProfileJSON.setEncrypted(installedProfile.getEncrypted());
        installedProfileJSON.setExpiryDate(installedProfile.getExpiryDate());
        installedProfileJSON.setHasRemovalPasscode(installedProfile.getHasRemovalPasscode());
        installedProfileJSON.setIdentifier(installedProfile.getIdentifier());
        installedProfileJSON.setIsManaged(installedProfile.getIsManaged());
        installedProfileJSON.setName(installedProfile.getName());
        installedProfileJSON.setProvisioningProfile(installedProfile.getProvisioningProfile());
        installedProfileJSON.setUuid(installedProfile.getUuid());
        installedProfileJSON.setVersion(installedProfile.getVersion());

        String payload = installedProfile.getPayload();

        OsPlatform platform = installedProfile.getDevice().getOs().getPlatform();
        // Comparing constant to value means a null platform gives false and falls through to the
        // unchanged path instead of throwing.
        if (OsPlatform.android.equals(platform) || OsPlatform.windowsdesktop.equals(platform)) {
            byte[] decrypted = AES.decodeAndDecrypt(payload, customerKey);
            // encodeBase64String produces one unbroken line, so the bytes 0x01 0x02 0x03 become
            // "AQID".
            payload = Base64.encodeBase64String(decrypted);
        }

        installedProfileJSON.setPayload(payload);

        return installedProfileJSON;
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

    public void setIsManaged(Boolean isManaged) {
        this.isManaged = isManaged;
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

    public void setContainerProfile(Boolean containerProfile) {
        this.containerProfile = containerProfile;
    }
}
