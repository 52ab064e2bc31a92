/*
 * Consumes the encrypted messages MessagingImpl.sendComplianceCheckMessage places on
 * ComplianceCheckQueue: it decrypts and verifies the string body with the inherited cryptography,
 * decodes the Base64 JSON into a ComplianceCheckMessage and fires it as a CDI event, so the
 * observers run inside this delivery. On an exception it logs and marks the transaction
 * rollback-only rather than letting the exception escape onMessage.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.messaging;

import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.messaging.AbstractMessageCryptography;
import com.dalvavio.mobilecontrol.server.commons.messaging.ComplianceCheckMessage;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

import javax.annotation.Resource;
import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.ejb.MessageDrivenContext;
import javax.enterprise.event.Event;
import javax.enterprise.event.ObserverException;
import javax.inject.Inject;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.jboss.logging.Logger;

@MessageDriven(name = "ComplianceCheckQueue", activationConfig = {
        @ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
        @ActivationConfigProperty(propertyName = "destination", propertyValue = "java:/jms/queue/ComplianceCheckQueue"),
        @ActivationConfigProperty(propertyName = "acknowledgeMode", propertyValue = "Auto-acknowledge") })
public class ComplianceCheckMessageConsumer extends AbstractMessageCryptography implements MessageListener {

    private static final Logger LOGGER = Logger.getLogger(ComplianceCheckMessageConsumer.class);

    @Inject
    private Event<ComplianceCheckMessage> complianceCheckMessages;

    @Resource
    private MessageDrivenContext context;

    @Override
    public void onMessage(Message message) {
        try {
            // getBody(String.class) needs a text body; other message types throw here and end in
            // the generic catch below.
            String decryptAndVerifyMessage = super.decryptAndVerifyMessage(message.getBody(String.class));
            this.complianceCheckMessages.fire(
                    JSONTools.fromJsonB64(decryptAndVerifyMessage, ComplianceCheckMessage.class));
        } catch (ObserverException e) {
            // ObserverException only wraps what an observer threw, so the cause is passed on to
            // get the real error logged.
            ExceptionConstants.handleKnownException(LOGGER, e.getCause(), "Error consuming ComplianceCheckMessage");
            this.context.setRollbackOnly();
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Error consuming ComplianceCheckMessage");
            this.context.setRollbackOnly();
        }
    }
}
