package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaAction;

/**
 * One violation action, exported as its action key plus a value that may have been rewritten to a
 * task bundle uuid.
 */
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
}
