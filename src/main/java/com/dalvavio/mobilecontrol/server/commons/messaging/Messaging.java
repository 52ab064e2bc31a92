/*
 * Declares one send operation per message type, plus list variants for policy assignments and
 * customer expiry checks; every operation reports failure through MessagingException.
 */
package com.dalvavio.mobilecontrol.server.commons.messaging;

import com.dalvavio.mobilecontrol.server.commons.exception.MessagingException;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.json.MTDRequestMessage;

import java.util.List;

public interface Messaging {

    void sendTriggerMessage(TriggerMessage message) throws MessagingException;

    void sendComplianceCheckMessage(ComplianceCheckMessage message) throws MessagingException;

    void sendTransitionMessage(TransitionMessage message) throws MessagingException;

    void sendUpdateEndpointMessage(UpdateEndpointMessage message) throws MessagingException;

    void sendMTDRequestMessage(MTDRequestMessage message) throws MessagingException;

    void sendAssignPolicyMessage(AssignPolicyMessage message) throws MessagingException;

    void sendAssignPolicyMessages(List<AssignPolicyMessage> messages) throws MessagingException;

    /**
     * Expiry checks have only this list variant, and their messages carry the FifoMessage
     * deduplication id.
     */
    void sendCustomerExpiryCheckMessages(List<CustomerExpiryCheckMessage> messages) throws MessagingException;

    void sendExportMessage(ExportMessage message) throws MessagingException;

    void sendImportMessage(ImportMessage message) throws MessagingException;

}
