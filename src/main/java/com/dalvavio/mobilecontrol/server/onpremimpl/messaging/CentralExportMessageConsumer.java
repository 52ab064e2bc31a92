/*
 * Takes string messages from a JMS queue, decrypts and verifies each body with the inherited
 * cryptography, decodes the result from Base64 JSON into an ExportMessage, and fires it as a CDI
 * event. Failures are logged and the container transaction is marked for rollback.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.messaging;

import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.messaging.AbstractMessageCryptography;
import com.dalvavio.mobilecontrol.server.commons.messaging.ExportMessage;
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

@MessageDriven(name = "ExportMigrationQueue", activationConfig = {
        @ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
        @ActivationConfigProperty(propertyName = "destination", propertyValue = "java:/jms/queue/ExportMigrationQueue"),
        @ActivationConfigProperty(propertyName = "acknowledgeMode", propertyValue = "Auto-acknowledge") })
public class CentralExportMessageConsumer extends AbstractMessageCryptography implements MessageListener {

    private static final Logger LOGGER = Logger.getLogger(CentralExportMessageConsumer.class);

    @Inject
    private Event<ExportMessage> exportMessages;

    @Resource
    private MessageDrivenContext context;

    public void onMessage(Message message) {
        try {
            // Observers run synchronously during fire, so any checked exceptions they throw reach
            // this method wrapped in ObserverException.
            exportMessages.fire(JSONTools.fromJsonB64(decryptAndVerifyMessage(message.getBody(String.class)), ExportMessage.class));
        } catch (ObserverException e) {
            // Passes the cause, not the wrapper, so the handler sees the observer's own exception.
            ExceptionConstants.handleKnownException(LOGGER, e.getCause(), "Error consuming CentralExportMessage");
            // Rolling back the container transaction keeps a failed message from counting as
            // consumed.
            context.setRollbackOnly();
        } catch (Exception e) {
            // Covers failures in decryption, verification or JSON decoding, which happen before
            // any observer runs.
            ExceptionConstants.handleKnownException(LOGGER, e, "Error consuming CentralExportMessage");
            context.setRollbackOnly();
        }
    }

}
