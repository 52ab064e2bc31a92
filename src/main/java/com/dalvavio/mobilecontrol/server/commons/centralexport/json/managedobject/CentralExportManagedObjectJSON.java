/*
 * Turns a managed-object entity into its central-export JSON form, giving it a fresh random uuid
 * and keeping the entity id as sourceId so that other exported objects can point to it. fromEntity
 * copies the plain fields and then calls copyPropertiesWithResolvedAppGroups, which the revision
 * export also uses. That helper replaces each app-group id in a property value with the uuid of
 * the matching app group already in the CentralExportJSON. The app groups must therefore be in the
 * export before any object that refers to them is converted.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject;

import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportUnresolvedReferenceException;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportPropertyJSON;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;
import com.dalvavio.mobilecontrol.server.commons.managedobject.HasProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.IsProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectPropertyKeys;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public abstract class CentralExportManagedObjectJSON implements HasName {
    private String name;
    private String description;
    private String version;
    private String checksum;
    private String profileContentB64;
    private String mdmFileName;
    private String mdmFileMimeType;

    private ManagedObjectType managedObjectType;

    private List<CentralExportPropertyJSON> managedObjectProperties = new LinkedList<>();

    private Long sourceId;
    private String uuid;

    public static void fromEntity(final ManagedObject managedObject, final CentralExportManagedObjectJSON json,
            CentralExportJSON exportJSON) {
        // The uuid is new on every export, so references can only be resolved within one export
        // run through the uuids held in CentralExportJSON.
        json.setUuid(UUID.randomUUID().toString());
        // sourceId keeps the entity id, so that referencing objects can find this entry and swap
        // the id for the uuid above.
        json.setSourceId(managedObject.getManagedObjectId());

        json.setChecksum(managedObject.getChecksum());
        json.setDescription(managedObject.getDescription());
        json.setManagedObjectType(managedObject.getManagedObjectType());
        json.setVersion(managedObject.getVersion());
        json.setName(managedObject.getName());

        // The properties are appended to the list already held by json, which starts empty; a
        // second call on the same json would add every property twice.
        copyPropertiesWithResolvedAppGroups(exportJSON, managedObject,
                json.getManagedObjectProperties());

    }

    /**
     * Copies every property of object into properties as key/value pairs, rewriting app-group
     * references as it goes. Keys that do not name an app group are copied unchanged. An app-group
     * id that cannot be resolved throws for a ManagedObject and drops the property for a
     * ManagedObjectRevision. For an object of neither type the unresolved id is written unchanged.
     */
    public static void copyPropertiesWithResolvedAppGroups(CentralExportJSON exportJSON, HasProperties object,
            List<CentralExportPropertyJSON> properties) {
        for (final Map.Entry<String, IsProperty> entry : object.getProperties().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue().getValue();
            // This key holds several app-group ids separated by semicolons, so it is rewritten
            // token by token instead of by the single-id lookup below.
            if ("AppReputationIdIosNetworkUsageRules".equals(key)) {
                value = CentralExportManagedObjectJSON.handleAppReputationRefForNetworkUsage(exportJSON, value, object);
            } else if (ManagedObjectPropertyKeys.APP_REPUTATION_ID_PROPERTIES_SINGLE_ID_ONLY.contains(key)) {
                String appGroupId = entry.getValue().getValue();
                // The match compares the property string with String.valueOf(sourceId). For
                // example, the value "42" matches an app group with sourceId 42 and is replaced by
                // that group's uuid, but "042" matches nothing.
                Optional<String> referenceUUID = exportJSON.getAppGroups().stream()
                        .filter(group -> String.valueOf(group.getSourceId()).equals(appGroupId))
                        .map(g -> g.getUuid()).findFirst();
                if (referenceUUID.isPresent()) {
                    value = referenceUUID.get();
                } else {
                    if (object instanceof ManagedObject) {
                        throw new CentralExportUnresolvedReferenceException(object.getCustomer(), object,
                                "Can't resolve app group for policy", appGroupId);
                    }
                    // The skip happens before the add at the end of the loop, so the revision is
                    // exported without this property at all.
                    if (object instanceof ManagedObjectRevision) {
                        // found no app group. Skip this revision property.
                        continue;
                    }
                }
            }
            properties.add(new CentralExportPropertyJSON(key, value));
        }
    }

    /**
     * Maps a semicolon-separated list of app-group ids to a list of their uuids. For example, with
     * group 12 exported as uuid a and group 34 missing, the value "12;34" becomes "a" for a
     * revision but throws for a ManagedObject.
     */
    static String handleAppReputationRefForNetworkUsage(CentralExportJSON exportJSON,
            String value, HasProperties object) {
        // A null or empty value is returned as it is, with no lookup.
        if (StringUtils.isNotEmpty(value)) {
            List<String> appGroupIds = new LinkedList<>();
            // StringTokenizer skips empty tokens, so "12;;34" gives two ids, not three.
            StringTokenizer tokens = new StringTokenizer(value, ";");
            while (tokens.hasMoreTokens()) {
                String appGropuId = tokens.nextToken();
                Optional<String> referenceUUID = exportJSON.getAppGroups().stream()
                        .filter(g -> String.valueOf(g.getSourceId()).equals(appGropuId))
                        .map(g -> g.getUuid()).findFirst();
                if (referenceUUID.isPresent()) {
                    appGroupIds.add(referenceUUID.get());
                } else {
                    if (object instanceof ManagedObject) {
                        throw new CentralExportUnresolvedReferenceException(object.getCustomer(), object,
                                "Can't resolve app group for policy", appGropuId);
                    }
                    // unresolved ids of other objects (e.g. revisions) are dropped
                }
            }
            // If no id resolves, for a non-ManagedObject, the result is the empty string rather
            // than the original value.
            return appGroupIds.stream().collect(Collectors.joining(";"));
        }
        return value;
    }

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

    public String getMdmFileMimeType() {
        return mdmFileMimeType;
    }

    public void setMdmFileMimeType(String mdmFileMimeType) {
        this.mdmFileMimeType = mdmFileMimeType;
    }

    public String getMdmFileName() {
        return mdmFileName;
    }

    public void setMdmFileName(String mdmFileName) {
        this.mdmFileName = mdmFileName;
    }

    @Override
    public String toString() {
        return "CentralExportManagedObjectJSON [name=" + AdditionalStringUtils.obfuscate(name) + ", sourceId="
                + sourceId + ", uuid=" + uuid + ", managedObjectType=" + managedObjectType + ", checksum=" + checksum
                + ", version=" + version + "]";
    }
}
