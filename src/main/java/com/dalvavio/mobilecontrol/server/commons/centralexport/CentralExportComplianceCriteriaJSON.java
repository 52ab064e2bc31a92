/*
 * Holds one compliance criterion in export form: its key, raw value and platform, its violation
 * actions, and optionally the uuid of an app group record. It has no fromEntity of its own.
 * CentralExportComplianceCriteriaSetJSON.fromEntity creates and fills it.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaType;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.util.List;

public class CentralExportComplianceCriteriaJSON {

    private ComplianceCriteriaType criteriaKey;
    private String value;
    private OsPlatform platform;
    /**
     * The set's fromEntity sets this to a fresh list before appending the actions.
     */
    private List<CentralExportComplianceViolationActionJSON> complianceViolationActions;
    /**
     * Holds the uuid of the referenced CentralExportAppGroupJSON. It stays null when the criterion
     * has no app reputation or when no group record has a matching sourceId.
     */
    private String appGroupUuid;

    public ComplianceCriteriaType getCriteriaKey() {
	return criteriaKey;
    }

    public void setCriteriaKey(ComplianceCriteriaType criteriaKey) {
	this.criteriaKey = criteriaKey;
    }

    public String getValue() {
	return value;
    }

    public void setValue(String value) {
	this.value = value;
    }

    public OsPlatform getPlatform() {
	return platform;
    }

    public void setPlatform(OsPlatform platform) {
	this.platform = platform;
    }

    public List<CentralExportComplianceViolationActionJSON> getComplianceViolationActions() {
	return complianceViolationActions;
    }

    public void setComplianceViolationActions(List<CentralExportComplianceViolationActionJSON> complianceViolationActions) {
	this.complianceViolationActions = complianceViolationActions;
    }

    public String getAppGroupUuid() {
        return appGroupUuid;
    }

    public void setAppGroupUuid(String appGroupUuid) {
        this.appGroupUuid = appGroupUuid;
    }
}
