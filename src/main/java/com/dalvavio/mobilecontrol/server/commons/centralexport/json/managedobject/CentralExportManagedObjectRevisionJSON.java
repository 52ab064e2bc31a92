/*
 * Converts one revision of a policy or profile into JSON for the central export. The serialized
 * form carries a type name, so on reading Jackson picks the matching platform subclass. fromEntity
 * copies the revision's metadata and gives it a new uuid, which it also stores back on the
 * revision entity. It rewrites the app-group references in the properties through
 * CentralExportManagedObjectJSON's shared helper. It then embeds the revision's MDM file content
 * as Base64. The app groups in the CentralExportJSON must already be filled before this runs.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportPropertyJSON;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.managedobject.HasMdmFile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.json.JsonException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonSubTypes({
        // Each name here must equal the matching JSON_TYPE constant, since the annotation refers
        // to those constants.
        @JsonSubTypes.Type(value = CentralExportAndroidProfileRevisionJSON.class,
                name = CentralExportManagedObjectRevisionJSON.JSON_TYPE_ANDROIDPROFILEREVISION),
        @JsonSubTypes.Type(value = CentralExportChromePolicyRevisionJSON.class,
                name = CentralExportManagedObjectRevisionJSON.JSON_TYPE_CHROMEPOLICYREVISION),
        @JsonSubTypes.Type(value = CentralExportIosProfileRevisionJSON.class,
                name = CentralExportManagedObjectRevisionJSON.JSON_TYPE_IOSPROFILEREVISION),
        @JsonSubTypes.Type(value = CentralExportMacOsPolicyRevisionJSON.class,
                name = CentralExportManagedObjectRevisionJSON.JSON_TYPE_MACOSPOLICYREVISION),
        @JsonSubTypes.Type(value = CentralExportWindowsDesktopProfileRevisionJSON.class,
                name = CentralExportManagedObjectRevisionJSON.JSON_TYPE_WINDOWSDESKTOPPROFILEREVISION),
        // add new types here
})
public class CentralExportManagedObjectRevisionJSON {
    // JSON type names of the revision subtypes (lowercased class names)
    public static final String JSON_TYPE_ANDROIDPROFILEREVISION = "androidprofilerevision";
    public static final String JSON_TYPE_CHROMEPOLICYREVISION = "chromepolicyrevision";
    public static final String JSON_TYPE_IOSPROFILEREVISION = "iosprofilerevision";
    public static final String JSON_TYPE_MACOSPOLICYREVISION = "macospolicyrevision";
    public static final String JSON_TYPE_WINDOWSDESKTOPPROFILEREVISION = "windowsdesktopprofilerevision";

    protected String uuid;
    protected String name;
    protected String description;
    protected String version;
    protected Long revision;
    protected String checksum;

    protected ManagedObjectType managedObjectType;

    protected List<CentralExportPropertyJSON> managedRevisionProperties;

    protected String profileContentB64;

    private String mdmFileName;
    private String mdmFileMimeType;

    // Fills and returns the caller-supplied subtype instance, so the caller gets its concrete type
    // back without a cast. The revision entity is changed as a side effect through the property
    // set below.
    public static <T extends CentralExportManagedObjectRevisionJSON> T fromEntity(CentralExportJSON exportJSON,
            byte[] customerKey, Customer customer, final ManagedObjectRevision revision, T json) {
        // The property key depends on the customer id, so the uuid recorded on the revision
        // belongs to this customer's export.
        String key = ManagedObjectUtils.buildExportMigrationFlagPropertyKey(customer.getCustomerId());
        String revisionUuid = UUID.randomUUID().toString();
        // The same generated uuid goes on both the entity and the JSON, which links the exported
        // revision to its source revision.
        revision.setProperty(key, revisionUuid);
        json.setUuid(revisionUuid);

        json.setName(revision.getName());
        json.setDescription(revision.getDescription());
        json.setVersion(revision.getVersion());
        json.setRevision(revision.getRevision());
        json.setChecksum(revision.getChecksum());
        json.setManagedObjectType(revision.getManagedObjectType());
        // Only the file name and mime type depend on this check. The content step below casts to
        // HasMdmFile without a check.
        if (revision instanceof HasMdmFile) {
            MdmFile mdmFile = ((HasMdmFile) revision).getMdmFile();
            json.setMdmFileName(mdmFile.getFileName());
            json.setMdmFileMimeType(mdmFile.getMimeType());
        }

        List<CentralExportPropertyJSON> managedRevisionProperties = new ArrayList<>();
        // Revisions whose app group cannot be found lose that property instead of failing the
        // export, as handled in the shared helper.
        CentralExportManagedObjectJSON.copyPropertiesWithResolvedAppGroups(exportJSON, revision,
                managedRevisionProperties);
        json.setManagedRevisionProperties(managedRevisionProperties);

        // This runs last, so any metadata or property failure above stops the export before the
        // file is read.
        setProfileContentAsB64(customerKey, revision, json);
        return json;
    }

    // The revision must implement HasMdmFile, or the cast on the next line throws
    // ClassCastException. The whole file content is read into memory and Base64-encoded into
    // profileContentB64.
    static void setProfileContentAsB64(byte[] customerKey, final ManagedObjectRevision managedObjectRevision,
            CentralExportManagedObjectRevisionJSON json) {
        HasMdmFile hasFile = (HasMdmFile) managedObjectRevision;
        // The stream is opened with the revision's customer and the customer key, and
        // try-with-resources closes it even when reading fails.
        try (MdmFileInputStream in = new MdmFileInputStream(managedObjectRevision.getCustomer(),
                hasFile.getMdmFile(),
                customerKey)) {
            byte[] data = IOUtils.toByteArray(in);
            json.setProfileContentB64(Base64.encodeBase64String(data));
        } catch (IOException e) {
            // The checked IOException is wrapped in the unchecked JsonException, so a failed read
            // aborts the whole revision conversion.
            throw new JsonException(
                    "Error occured while decypting policy content for CentralExportManagedObjectRevisionJSON", e);
        }
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Long getRevision() {
        return revision;
    }

    public void setRevision(Long revision) {
        this.revision = revision;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public ManagedObjectType getManagedObjectType() {
        return managedObjectType;
    }

    public void setManagedObjectType(ManagedObjectType managedObjectType) {
        this.managedObjectType = managedObjectType;
    }

    public List<CentralExportPropertyJSON> getManagedRevisionProperties() {
        return managedRevisionProperties;
    }

    public void setManagedRevisionProperties(List<CentralExportPropertyJSON> managedRevisionProperties) {
        this.managedRevisionProperties = managedRevisionProperties;
    }

    public String getProfileContentB64() {
        return profileContentB64;
    }

    public void setProfileContentB64(String profileContentB64) {
        this.profileContentB64 = profileContentB64;
    }

    public String getMdmFileName() {
        return mdmFileName;
    }

    public void setMdmFileName(String mdmFileName) {
        this.mdmFileName = mdmFileName;
    }

    public String getMdmFileMimeType() {
        return mdmFileMimeType;
    }

    public void setMdmFileMimeType(String mdmFileMimeType) {
        this.mdmFileMimeType = mdmFileMimeType;
    }

    @Override
    public String toString() {
        return "CentralExportManagedObjectRevisionJSON [uuid=" + uuid + ", name="
                + AdditionalStringUtils.obfuscate(name) + ", version=" + version + ", revision=" + revision
                + ", checksum=" + checksum + "]";
    }
}
