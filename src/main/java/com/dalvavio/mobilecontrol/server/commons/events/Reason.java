/*
 * Names why an enrollment failed, pairing the string Jackson writes for each reason with a key for
 * looking up its display message.
 */
package com.dalvavio.mobilecontrol.server.commons.events;

import com.fasterxml.jackson.annotation.JsonValue;

public enum Reason {

    EXISTING_MDM_ENROLLMENT_INCOMPATIBLE("existingMdmEnrollmentIncompatible", "event_type_uem_enrollment_failed_reason_existing_mdm_enrollment_incompatible"),
    EXISTING_MDM_ENROLLMENT_INCONSISTENT("existingMdmEnrollmentInconsistent", "event_type_uem_enrollment_failed_reason_existing_mdm_enrollment_inconsistent");

    private String transferName;
    private String messageKey;

    /**
     * The first argument becomes the serialized transfer name, not the enum's own name.
     */
    Reason(String name, String messageKey) {
        this.transferName = name;
        this.messageKey = messageKey;
    }

    @JsonValue
    public String getTransferName() {
        return transferName;
    }

    public String getMessageKey() {
        return messageKey;
    }
}
