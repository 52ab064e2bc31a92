/*
 * Copies a managed object entity into an export bean, swapping app group ids found in property
 * values for the uuids those app groups carry in the same export. fromEntity first sets the base
 * fields. For profiles it then derives the MDM file suffix and mime type. Last, it walks every
 * property and sends app reputation references through handleAppReputationRefForNetworkUsage or a
 * single-id lookup. Both lookups read exportJSON.getAppGroups(), so app groups must already be in
 * the export, with uuids, before fromEntity runs.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportPropertyJSON;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;
import com.dalvavio.mobilecontrol.server.commons.managedobject.IsProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectPropertyKeys;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the fields shared by exported managed objects; being abstract, callers hand fromEntity an
 * instance of a concrete subclass to fill.
 */
public abstract class CentralExportManagedObjectJSON implements HasName {
    
    /**
     * Fills json from mo in place and does not set uuid or profileContentB64. Properties are
     * appended to json's existing list, so filling the same bean twice lists each property twice.
     */
    public static void fromEntity(ManagedObject mo, CentralExportManagedObjectJSON json, CentralExportJSON exportJSON) {
        json.setSourceId(mo.getManagedObjectId());
        json.setChecksum(mo.getChecksum());
        json.setDescription(mo.getDescription());
        json.setManagedObjectType(mo.getManagedObjectType());
        json.setVersion(mo.getVersion());
        json.setName(mo.getName());
        // Only profiles carry an MDM file, so suffix and mime type stay null for other managed
        // objects.
        if (mo instanceof IsProfile) {
            MdmFile mdmFile = ((IsProfile) mo).getMdmFile();
            String mdmFileName = mdmFile.getFileName();

            // A name without a dot leaves the suffix null, while the mime type below is still
            // copied.
            if (StringUtils.isNotEmpty(mdmFileName) && mdmFileName.contains(".")) {
                String[] nameAndSuffix = mdmFileName.split("\\.");
                // split drops trailing empty parts: "cert.pem" and ".pem" both give two parts and
                // suffix "pem", while "a.b.pem" (three parts) and "name." (one part) store the
                // whole file name.
                if (nameAndSuffix.length == 2) { // there was a dot only in the filename otherwise > 2
                    json.setMdmFileNameSuffix(nameAndSuffix[1]);
                } else {
                    json.setMdmFileNameSuffix(mdmFileName); // fallback solution
                }
            }
            json.setMdmFileMimeType(mdmFile.getMimeType());
        }
        for (Map.Entry<String, ManagedObjectProperty> moProperty : mo.getManagedObjectProperties().entrySet()) {
            String key = moProperty.getKey();
            String value = moProperty.getValue().getValue();

            // Tested before the single-id set, so this key always takes the ';'-separated list
            // path even if the set also holds it.
            if ("AppReputationIdIosNetworkUsageRules".equals(key)) {
                value = handleAppReputationRefForNetworkUsage(exportJSON, value);
            } else if (ManagedObjectPropertyKeys.APP_REPUTATION_ID_PROPERTIES_SINGLE_ID_ONLY.contains(key)) {
                // Compares the app group's source id as a decimal string, so value "42" matches
                // source id 42 but "042" or " 42" does not.
                Optional<String> referenceUUID = exportJSON.getAppGroups()
                        .stream().filter(appGroup -> String.valueOf(appGroup.getSourceId()).equals(moProperty.getValue().getValue()))
                        .map(CentralExportAppGroupJSON::getUuid)
                        .findFirst();
                if (referenceUUID.isPresent()) {
                    value = referenceUUID.get();
                } else {
                    // An unmatched id, and likewise a null or empty value, becomes an empty string
                    // instead of the raw source id.
                    value = "";
                }
            }

            json.getManagedObjectProperties().add(new CentralExportPropertyJSON(key, value));
        }
    }

    /**
     * Rewrites a ';'-separated list of app group source ids into the matching uuids, keeping token
     * order. StringTokenizer skips empty tokens and unmatched ids are dropped. With groups 5→"u5"
     * and 9→"u9", "5;;7;9" yields "u5;u9" and "7" yields "". A null or empty value comes back
     * unchanged.
     */
    public static String handleAppReputationRefForNetworkUsage(CentralExportJSON exportJSON, String value) {
        if (StringUtils.isNotEmpty(value)) {
            List<String> appGroupIds = new LinkedList<>();
            StringTokenizer tokens =  new StringTokenizer(value, ";");
            while (tokens.hasMoreTokens()) {
                String appGropuId = tokens.nextToken();
                Optional<String> referenceUUID = exportJSON.getAppGroups()
                        .stream().filter(appGroup -> String.valueOf(appGroup.getSourceId()).equals(appGropuId))
                        .map(CentralExportAppGroupJSON::getUuid)
                        .findFirst();
                if (referenceUUID.isPresent()) {
                    appGroupIds.add(referenceUUID.get());
                }
            }
            return appGroupIds.stream().collect(Collectors.joining(";"));
        } else {
            return value;
        }
    }

    /**
     * The entity's managedObjectId as copied by fromEntity.
     */
    private Long sourceId;

    private String uuid;

    private String name;

    private String description;
    private String version;
    private String checksum;
    private String profileContentB64;
    private String mdmFileNameSuffix;
    private String mdmFileMimeType;
    private ManagedObjectType managedObjectType;
    /**
     * Starts empty so fromEntity can append to it directly.
     */
    private List<CentralExportPropertyJSON> managedObjectProperties = new LinkedList<>();

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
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

    public ManagedObjectType getManagedObjectType() {
        return managedObjectType;
    }

    public void setManagedObjectType(ManagedObjectType managedObjectType) {
        this.managedObjectType = managedObjectType;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public List<CentralExportPropertyJSON> getManagedObjectProperties() {
        return managedObjectProperties;
    }

    public void setManagedObjectProperties(List<CentralExportPropertyJSON> managedObjectProperties) {
        this.managedObjectProperties = managedObjectProperties;
    }

    public String getProfileContentB64() {
        return profileContentB64;
    }

    public void setProfileContentB64(String profileContentB64) {
        this.profileContentB64 = profileContentB64;
    }

    public String getMdmFileNameSuffix() {
        return mdmFileNameSuffix;
    }

    public void setMdmFileNameSuffix(String mdmFileNameSuffix) {
        this.mdmFileNameSuffix = mdmFileNameSuffix;
    }

    public String getMdmFileMimeType() {
        return mdmFileMimeType;
    }

    public void setMdmFileMimeType(String mdmFileMimeType) {
        this.mdmFileMimeType = mdmFileMimeType;
    }
}
