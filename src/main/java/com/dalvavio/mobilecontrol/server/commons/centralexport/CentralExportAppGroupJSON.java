/*
 * Carries one app reputation entry as an export record: a named app list for an OS platform, with
 * its size and checksum. fromEntity copies these fields and stores the entity's id as sourceId. It
 * never sets uuid, so uuid stays null until setUuid is called.
 * CentralExportComplianceCriteriaSetJSON finds a group by sourceId and then reads its uuid, so a
 * group must have its uuid set before compliance criteria sets are built.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.managedobject.HasNameAndOs;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportAppGroupJSON implements HasNameAndOs {

    private String name;
    private String appList;
    private OsPlatform osPlatform;
    private Long size;
    private String applistChecksum;
    private String uuid;
    /**
     * Holds the AppReputation id. It is the lookup key that maps a compliance criterion's app
     * reputation to this record's uuid.
     */
    private Long sourceId;

    /**
     * Copies every field except uuid. appReputationId becomes sourceId and getPlatform becomes
     * osPlatform.
     */
    public static CentralExportAppGroupJSON fromEntity(AppReputation entity) {
        CentralExportAppGroupJSON json = new CentralExportAppGroupJSON();
        json.setAppList(entity.getAppList());
        json.setApplistChecksum(entity.getApplistChecksum());
        json.setOsPlatform(entity.getPlatform());
        json.setSize(entity.getSize());
        json.setName(entity.getName());
        json.setSourceId(entity.getAppReputationId());
        return json;
    }

    public String getName() {
	return name;
    }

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
}
