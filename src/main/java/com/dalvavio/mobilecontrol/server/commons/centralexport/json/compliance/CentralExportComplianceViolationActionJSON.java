/*
 * Holds one violation action of an exported compliance criterion: its key and a value that, for
 * transfer_taskbundle, holds the task bundle's export uuid once
 * CentralExportComplianceCriteriaSetJSON has resolved it.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.compliance;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaAction;

public class CentralExportComplianceViolationActionJSON {

    private String value;
    private ComplianceCriteriaAction actionKey;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ComplianceCriteriaAction getActionKey() {
        return actionKey;
    }

    public void setActionKey(ComplianceCriteriaAction actionKey) {
        this.actionKey = actionKey;
    }

    @Override
    public String toString() {
        // Only transfer_taskbundle actions print their key and value; a null actionKey also prints
        // [] because equals is called on the constant.
        if (ComplianceCriteriaAction.transfer_taskbundle.equals(actionKey)) {
            return "CentralExportComplianceViolationActionJSON [value=" + value + ", actionKey=" + actionKey + "]";
        }

        // any other action is printed as []
        return "[]";
    }

}
