/*
 * Carries one app group, built from an AppReputation entity, as a JSON bean for the central
 * export, and ignores unknown JSON properties when read back. fromEntity copies the app list,
 * checksum, platform, size and name, stamps a fresh random uuid and keeps the entity id as
 * sourceId. Other export beans find this group by matching sourceId and then refer to it by uuid,
 * so a group must already be in the export's app group list before a compliance criteria set that
 * references it is converted.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.appgroup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.managedobject.HasNameAndOs;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportAppGroupJSON implements HasNameAndOs {

    private String name;
    private String appList;
    private OsPlatform osPlatform;
    private Long size;
    private String applistChecksum;
    /**
     * Random per conversion and not derived from the entity, so exporting the same group twice
     * gives two different uuids; references from other beans point at this value.
     */
    private String uuid;

    // the source id is used to resolve references to this bean
    private Long sourceId;

    /**
     * Reads only getters of the entity and generates the uuid here, so calling it twice for one
     * entity yields two distinct identities; only the bean that is placed in the export's app
     * group list can be matched by sourceId later.
     */
    public static CentralExportAppGroupJSON fromEntity(AppReputation appReputation) {
        CentralExportAppGroupJSON json = new CentralExportAppGroupJSON();
        json.setAppList(appReputation.getAppList());
        json.setApplistChecksum(appReputation.getApplistChecksum());
        json.setOsPlatform(appReputation.getPlatform());
        json.setSize(appReputation.getSize());
        json.setName(appReputation.getName());
        json.setUuid(UUID.randomUUID().toString());
        // Keeps the database id so CentralExportComplianceCriteriaSetJSON can map a criterion's
        // app reputation id to this bean's uuid.
        json.setSourceId(appReputation.getAppReputationId());
        return json;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getAppList() {
        return appList;
    }

    public void setAppList(String appList) {
        this.appList = appList;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getApplistChecksum() {
        return applistChecksum;
    }

    public void setApplistChecksum(String applistChecksum) {
        this.applistChecksum = applistChecksum;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public OsPlatform getOsPlatform() {
        return osPlatform;
    }

    public void setOsPlatform(OsPlatform osPlatform) {
        this.osPlatform = osPlatform;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Leaves out appList and applistChecksum, and the name goes through AdditionalStringUtils
     * before it is printed.
     */
    @Override
    public String toString() {
        return "CentralExportAppGroupJSON [name=" + AdditionalStringUtils.obfuscate(name) + ", osPlatform=" + osPlatform + ", size=" + size
                + ", uuid=" + uuid + ", sourceId=" + sourceId + "]";
    }
}
