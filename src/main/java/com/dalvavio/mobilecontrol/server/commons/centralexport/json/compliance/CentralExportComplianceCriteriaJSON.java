/*
 * Holds one compliance criterion of an exported criteria set: its type key, value, platform, its
 * violation actions and, when it points at an app group, that group's export uuid in place of a
 * database id. CentralExportComplianceCriteriaSetJSON.fromEntity fills it, and the class has no
 * behaviour beyond accessors and a toString that prints full detail only for criteria that carry a
 * reference.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.compliance;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaAction;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaType;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CentralExportComplianceCriteriaJSON {

    private ComplianceCriteriaType criteriaKey;
    private String value;
    private OsPlatform platform;
    private List<CentralExportComplianceViolationActionJSON> complianceViolationActions;

    /**
     * Set only when the source criterion has an app reputation; it then holds the uuid of the
     * matching CentralExportAppGroupJSON, otherwise it stays null.
     */
    private String appGroupUuid;

    // getter, setter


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

    @Override
    public String toString() {

        // A null action list counts as having no transfer action instead of failing.
        boolean containsTaskbundleTransfer = false;
        if (complianceViolationActions != null) {
            containsTaskbundleTransfer = complianceViolationActions.stream().anyMatch((ca) -> ComplianceCriteriaAction.transfer_taskbundle.equals(ca.getActionKey()));
        }

        // An empty uuid counts as absent just like null, so a criterion with appGroupUuid "" and
        // only non-transfer actions prints []; nested actions print through their own toString,
        // which also reduces non-transfer actions to [].
        if (StringUtils.isNotEmpty(appGroupUuid) || containsTaskbundleTransfer) {
            return "CentralExportComplianceCriteriaJSON [criteriaKey=" + criteriaKey + ", value=" + value + ", platform=" + platform + ", appGroupUuid="
                    + appGroupUuid + ", complianceViolationActions=" + complianceViolationActions + "]";
        }
        // criteria without app group and without task bundle transfer are printed as []
        return "[]";
    }

}
