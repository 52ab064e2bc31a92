/*
 * Describes a device group for the central export and refers to compliance criteria sets by export
 * UUID instead of by database id. fromEntity assigns a new random UUID and keeps the group's
 * database id as sourceId. It then resolves the corporate and employee sets by searching the
 * export being built for the entry whose sourceId equals each set's id. The compliance criteria
 * sets must therefore already be in the export before groups are converted. If either set is not
 * found, CentralExportUnresolvedReferenceException is thrown and nothing is returned. Unknown
 * properties are ignored when this class is read back.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.devicegroup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportUnresolvedReferenceException;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.compliance.CentralExportComplianceCriteriaSetJSON;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.util.Optional;
import java.util.UUID;

/**
 * Device group object for central data exchange.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportDeviceGroupJSON implements HasName {

    private String name;
    private String description;

    private String corporateComplianceCriteriaSetUuid;
    private String employeeComplianceCriteriaSetUuid;

    /**
     * Export-wide identifier by which other entries, such as an app's recommended device groups,
     * point to this group. It is a new random value on each conversion, so two exports of the same
     * group carry different UUIDs.
     */
    private String uuid;
    /**
     * Database id of the source group, kept so that later steps can translate entity references
     * into this entry's uuid.
     */
    private Long sourceId;

    public static CentralExportDeviceGroupJSON fromEntity(DeviceGroup deviceGroup, CentralExportJSON centralExportJSON) {
        CentralExportDeviceGroupJSON json = new CentralExportDeviceGroupJSON();

        json.setUuid(UUID.randomUUID().toString());
        json.setSourceId(deviceGroup.getDeviceGroupId());

        json.setDescription(deviceGroup.getDescription());
        json.setName(deviceGroup.getName());

        // Both compliance criteria sets are dereferenced without null checks, so a group must have
        // a corporate and an employee set.
        Long corporateCcsId = deviceGroup.getCorporateComplianceCriteriaSet().getComplianceCriteriaSetId();
        // If several entries share the sourceId, findFirst takes the first in list order. For
        // example, a set id of 7 matches the entry with sourceId 7, and that entry's uuid is
        // stored.
        Optional<CentralExportComplianceCriteriaSetJSON> corporateCcs = centralExportJSON.getComplianceCriterias().stream()
                .filter(ccs -> corporateCcsId.equals(ccs.getSourceId())).findFirst();
        if (corporateCcs.isPresent()) {
            json.setCorporateComplianceCriteriaSetUuid(corporateCcs.get().getUuid());
        } else {
            throw new CentralExportUnresolvedReferenceException(deviceGroup.getCustomer(), deviceGroup, "Can't resolve corporate compliance criteria set for device group",
                    String.valueOf(corporateCcsId));
        }

        // Same lookup as above for the employee set, so the two UUIDs may be equal when both roles
        // use one set.
        Long employeeCcsId = deviceGroup.getEmployeeComplianceCriteriaSet().getComplianceCriteriaSetId();
        Optional<CentralExportComplianceCriteriaSetJSON> personalCcs = centralExportJSON.getComplianceCriterias().stream()
                .filter(ccs -> employeeCcsId.equals(ccs.getSourceId())).findFirst();
        if (personalCcs.isPresent()) {
            json.setEmployeeComplianceCriteriaSetUuid(personalCcs.get().getUuid());
        } else {
            throw new CentralExportUnresolvedReferenceException(deviceGroup.getCustomer(), deviceGroup, "Can't resolve personal compliance criteria set for device group",
                    String.valueOf(employeeCcsId));
        }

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

    /**
     * The name is not printed raw but passed through the AdditionalStringUtils helper. The
     * description is left out, while the UUIDs and sourceId appear as they are.
     */
    @Override
    public String toString() {
        return "CentralExportDeviceGroupJSON [name="
                + AdditionalStringUtils.obfuscate(name)
                + ", corporateComplianceCriteriaSetUuid="
                + corporateComplianceCriteriaSetUuid
                + ", employeeComplianceCriteriaSetUuid="
                + employeeComplianceCriteriaSetUuid
                + ", uuid=" + uuid
                + ", sourceId=" + sourceId + "]";
    }
}
