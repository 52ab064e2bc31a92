/*
 * Mutable bean describing one detected threat of a device scan for the central export. The static
 * fromEntity copies the eight fields of a ScanDetail entity one to one: the item's name,
 * identifier and version, the threat's name, id, type and link, and the quarantine date. The
 * getters and setters then expose those fields.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.device;

import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ScanDetail;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ThreatType;

import java.util.Date;

/**
 * JSON object for one detail (a detected threat) of a scan result.
 */
public class CentralExportScanDetailJSON {

    private String name;
    private String identifier;
    private String version;
    private String threatName;
    private String threatId;
    private ThreatType threatType;
    private String threatLink;
    /**
     * setAddedToQuarantine and getAddedToQuarantine store and return the Date object itself, not a
     * copy, so a caller that mutates it changes this bean too.
     */
    private Date addedToQuarantine;

    /**
     * There is no null check here, unlike CentralExportOsJSON.fromEntity, so a null scanDetail
     * throws a NullPointerException at the first getter.
     */
    public static CentralExportScanDetailJSON fromEntity(ScanDetail scanDetail) {
        CentralExportScanDetailJSON detailJSON = new CentralExportScanDetailJSON();
        detailJSON.setName(scanDetail.getName());
        detailJSON.setIdentifier(scanDetail.getIdentifier());
        detailJSON.setVersion(scanDetail.getVersion());
        detailJSON.setThreatName(scanDetail.getThreatName());
        detailJSON.setThreatId(scanDetail.getThreatId());
        detailJSON.setThreatType(scanDetail.getThreatType());
        detailJSON.setThreatLink(scanDetail.getThreatLink());
        detailJSON.setAddedToQuarantine(scanDetail.getAddedToQuarantine());
        return detailJSON;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getThreatName() {
        return threatName;
    }

    public void setThreatName(String threatName) {
        this.threatName = threatName;
    }

    public String getThreatId() {
        return threatId;
    }

    public void setThreatId(String threatId) {
        this.threatId = threatId;
    }

    public ThreatType getThreatType() {
        return threatType;
    }

    public void setThreatType(ThreatType threatType) {
        this.threatType = threatType;
    }

    public String getThreatLink() {
        return threatLink;
    }

    public void setThreatLink(String threatLink) {
        this.threatLink = threatLink;
    }

    public Date getAddedToQuarantine() {
        return addedToQuarantine;
    }

    public void setAddedToQuarantine(Date addedToQuarantine) {
        this.addedToQuarantine = addedToQuarantine;
    }
}
