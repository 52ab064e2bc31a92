package com.dalvavio.mobilecontrol.server.commons.compliance;

/**
 * Possible action when a compliance violation occurs
 */
public enum ComplianceCriteriaAction {
    /**
     * The constant names are the stored string values, so renaming one changes how existing rows
     * map.
     */
    disallow_eas_traffic, //NOSONAR
    email_admin, //NOSONAR
    transfer_taskbundle, //NOSONAR
    disallow_network_access, //NOSONAR
    disallow_document_access, //NOSONAR
    /**
     * Fallback used by the converter for values that match no constant.
     */
    unknown //NOSONAR
}
