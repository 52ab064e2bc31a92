/*
 * Turns a DeviceGroup into an export record. Its corporate and employee compliance criteria set
 * references are replaced with the uuids of the matching set records in the CentralExportJSON.
 * Compliance criteria sets must be exported, with uuids, before device groups. A set with no
 * matching record leaves its uuid null. CentralExportAppJSON later finds this record by sourceId
 * to link recommended device groups.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;

import java.util.Optional;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportDeviceGroupJSON implements HasName {

    private String name;
    private String description;
    private String corporateComplianceCriteriaSetUuid;
    private String employeeComplianceCriteriaSetUuid;
    private String uuid;
    /**
     * Holds the DeviceGroup id. CentralExportAppJSON.updateAssignedRecommendedDeviceGroups
     * compares DeviceGroup.getId() against this value.
     */
    private Long sourceId;

    public static CentralExportDeviceGroupJSON fromEntity(DeviceGroup entity, CentralExportJSON centralExportJSON) {
	CentralExportDeviceGroupJSON json = new CentralExportDeviceGroupJSON();
	json.setSourceId(entity.getDeviceGroupId());
	json.setDescription(entity.getDescription());
	json.setName(entity.getName());

	// The entity must have a corporate set. A null set throws a NullPointerException here, and the
	// same applies to the employee set below.
	Long corporateCcsId = entity.getCorporateComplianceCriteriaSet().getComplianceCriteriaSetId();
	// Looks up the corporate set's record by its sourceId. The first match supplies the uuid.
	Optional<CentralExportComplianceCriteriaSetJSON> corporateCcs = centralExportJSON.getComplianceCriterias().stream().filter(ccs -> corporateCcsId.equals(ccs.getSourceId())).findFirst();
	if (corporateCcs.isPresent()) {
	    json.setCorporateComplianceCriteriaSetUuid(corporateCcs.get().getUuid());
	}

	Long employeeCcsId = entity.getEmployeeComplianceCriteriaSet().getComplianceCriteriaSetId();
	// Looks up the employee set's record the same way. The uuid stays null if nothing matches.
	Optional<CentralExportComplianceCriteriaSetJSON> personalCcs = centralExportJSON.getComplianceCriterias().stream().filter(ccs -> employeeCcsId.equals(ccs.getSourceId())).findFirst();
	if (personalCcs.isPresent()) {
	    json.setEmployeeComplianceCriteriaSetUuid(personalCcs.get().getUuid());
	}

	return json;
    }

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

    public String getCorporateComplianceCriteriaSetUuid() {
	return corporateComplianceCriteriaSetUuid;
    }

    public void setCorporateComplianceCriteriaSetUuid(String corporateComplianceCriteriaSetUuid) {
	this.corporateComplianceCriteriaSetUuid = corporateComplianceCriteriaSetUuid;
    }

    public String getEmployeeComplianceCriteriaSetUuid() {
	return employeeComplianceCriteriaSetUuid;
    }

    public void setEmployeeComplianceCriteriaSetUuid(String employeeComplianceCriteriaSetUuid) {
	this.employeeComplianceCriteriaSetUuid = employeeComplianceCriteriaSetUuid;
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
