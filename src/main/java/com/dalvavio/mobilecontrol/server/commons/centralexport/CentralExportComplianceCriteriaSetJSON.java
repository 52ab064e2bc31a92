/*
 * Turns a ComplianceCriteriaSet into an export record, with per-platform enabled flags and nested
 * criteria and violation actions. Ids that point at other exported objects are swapped for the
 * uuids of those records in the CentralExportJSON. A criterion's app reputation becomes an app
 * group uuid. A transfer_taskbundle action's numeric value becomes a task bundle uuid. App groups
 * and task bundles must already be in the CentralExportJSON with uuids. If a lookup misses, the
 * app group uuid stays null and the action keeps its numeric value. Device group records later
 * find this set by sourceId.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteria;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaAction;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceViolationAction;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.math.NumberUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportComplianceCriteriaSetJSON implements HasName {

    private String name;
    private String description;
    private boolean androidEnabled;
    private boolean androidIotEnabled;
    private boolean iosEnabled;
    private boolean macOsEnabled;
    private boolean winphoneEnabled;
    private boolean windesktopEnabled;
    private boolean windowsIotEnabled;
    private List<CentralExportComplianceCriteriaJSON> complianceCriterias;
    private String uuid;
    /**
     * Holds the ComplianceCriteriaSet id. CentralExportDeviceGroupJSON matches its corporate and
     * employee set ids against this value.
     */
    private Long sourceId;

    public static CentralExportComplianceCriteriaSetJSON fromEntity(ComplianceCriteriaSet entity, CentralExportJSON centralExportJSON) {
	CentralExportComplianceCriteriaSetJSON json = new CentralExportComplianceCriteriaSetJSON();
	json.setSourceId(entity.getComplianceCriteriaSetId());
	json.setAndroidEnabled(entity.getAndroidEnabled());
	// The IoT flags go through Boolean.TRUE.equals, so a null value on the entity becomes false.
	json.setAndroidIotEnabled(Boolean.TRUE.equals(entity.getAndroidIotEnabled()));
	json.setDescription(entity.getDescription());
	json.setIosEnabled(entity.getIosEnabled());
	json.setMacOsEnabled(entity.getMacOsEnabled());
	json.setName(entity.getName());
	json.setWindesktopEnabled(entity.getWindesktopEnabled());
	json.setWinphoneEnabled(entity.getWinphoneEnabled());
	json.setWindowsIotEnabled(Boolean.TRUE.equals(entity.getWindowsIotEnabled()));

	List<CentralExportComplianceCriteriaJSON> criteriaJsons = new LinkedList<>();
	// The list is attached before the loop fills it, so every criterion added below ends up in
	// json.
	json.setComplianceCriterias(criteriaJsons);

	for (ComplianceCriteria criteria : entity.getComplianceCriterias()) {
	    // Criteria for the windowsphone platform are left out of the export, but winphoneEnabled
	    // is still copied above.
	    if (OsPlatform.windowsphone.equals(criteria.getPlatform())) {
		continue;
	    }
	    CentralExportComplianceCriteriaJSON criteriaJson = new CentralExportComplianceCriteriaJSON();
	    criteriaJson.setCriteriaKey(criteria.getCriteriaKey());
	    criteriaJson.setPlatform(criteria.getPlatform());
	    criteriaJson.setValue(criteria.getValue());
        if (criteria.getAppReputation() != null) {
            Long appGroupId = criteria.getAppReputation().getAppReputationId();
            // Calling equals on appGroupId means a group record with a null sourceId simply does
            // not match. The first match wins.
            Optional<CentralExportAppGroupJSON> referencedAppGroup = centralExportJSON.getAppGroups().stream().filter(ag -> appGroupId.equals(ag.getSourceId())).findFirst();
            if (referencedAppGroup.isPresent()) {
                criteriaJson.setAppGroupUuid(referencedAppGroup.get().getUuid());
            }
        }

	    List<CentralExportComplianceViolationActionJSON> criteriaActionJsons = new LinkedList<>();
	    criteriaJson.setComplianceViolationActions(criteriaActionJsons);

	    // The criterion is added before its actions are filled. Its action list is the same
	    // object, so actions added afterwards still appear.
	    criteriaJsons.add(criteriaJson);

	    for (ComplianceViolationAction criteriaAction : criteria.getComplianceViolationActions()) {
		CentralExportComplianceViolationActionJSON criteriaActionJson = new CentralExportComplianceViolationActionJSON();
		criteriaActionJson.setActionKey(criteriaAction.getActionKey());
		criteriaActionJson.setValue(criteriaAction.getValue());
                // Runs after setValue, so it can replace the raw value with a uuid.
                resolveTaskBundleUuid(centralExportJSON, criteriaAction, criteriaActionJson);
		criteriaActionJsons.add(criteriaActionJson);
	    }
	}

	return json;
    }

    /**
     * Acts only when the key is transfer_taskbundle and NumberUtils.isCreatable accepts the value.
     * For example, the value "42" becomes 42L. If a task bundle record has sourceId 42, the value
     * is replaced by that record's uuid. Otherwise "42" is kept. Non-numeric values are left as
     * they are.
     */
    private static void resolveTaskBundleUuid(CentralExportJSON centralExportJSON, ComplianceViolationAction criteriaAction, CentralExportComplianceViolationActionJSON criteriaActionJson) {
        if (ComplianceCriteriaAction.transfer_taskbundle.equals(criteriaAction.getActionKey()) && NumberUtils.isCreatable(criteriaAction.getValue())) {
            Long taskBundleId = NumberUtils.createLong(criteriaAction.getValue());
            Optional<CentralExportTaskbundleJSON> taskBundleJson = centralExportJSON.getTaskBundles().stream().filter(tb -> tb.getSourceId().equals(taskBundleId)).findFirst();
            if (taskBundleJson.isPresent()) {
                criteriaActionJson.setValue(taskBundleJson.get().getUuid());
            }
        }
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

    public boolean isAndroidEnabled() {
	return androidEnabled;
    }

    public void setAndroidEnabled(boolean androidEnabled) {
	this.androidEnabled = androidEnabled;
    }

    public boolean isAndroidIotEnabled() {
	return androidIotEnabled;
    }

    public void setAndroidIotEnabled(boolean androidIotEnabled) {
	this.androidIotEnabled = androidIotEnabled;
    }

    public boolean isIosEnabled() {
	return iosEnabled;
    }

    public void setIosEnabled(boolean iosEnabled) {
	this.iosEnabled = iosEnabled;
    }

    public boolean isMacOsEnabled() {
	return macOsEnabled;
    }

    public void setMacOsEnabled(boolean macOsEnabled) {
	this.macOsEnabled = macOsEnabled;
    }

    public boolean isWinphoneEnabled() {
	return winphoneEnabled;
    }

    public void setWinphoneEnabled(boolean winphoneEnabled) {
	this.winphoneEnabled = winphoneEnabled;
    }

    public boolean isWindesktopEnabled() {
	return windesktopEnabled;
    }

    public void setWindesktopEnabled(boolean windesktopEnabled) {
	this.windesktopEnabled = windesktopEnabled;
    }

    public boolean isWindowsIotEnabled() {
	return windowsIotEnabled;
    }

    public void setWindowsIotEnabled(boolean windowsIotEnabled) {
	this.windowsIotEnabled = windowsIotEnabled;
    }

    public List<CentralExportComplianceCriteriaJSON> getComplianceCriterias() {
	return complianceCriterias;
    }

    public void setComplianceCriterias(List<CentralExportComplianceCriteriaJSON> complianceCriterias) {
	this.complianceCriterias = complianceCriterias;
    }

    public String getUuid() {
	return uuid;
    }

    public void setUuid(String uuid) {
	this.uuid = uuid;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }
}
