/*
 * Consumes the JMS TriggerQueue and turns each text message into a TriggerMessage CDI event. The
 * body is decrypted and verified with the inherited decryptAndVerifyMessage, decoded by
 * JSONTools.fromJsonB64, and then fired, and observers run before fire returns. Errors are logged
 * through ExceptionConstants.handleKnownException and the transaction is marked rollback-only, so
 * onMessage does not rethrow them.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.messaging;

import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.messaging.AbstractMessageCryptography;
import com.dalvavio.mobilecontrol.server.commons.messaging.TriggerMessage;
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

@MessageDriven(name = "TriggerQueue", activationConfig = {@ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
        @ActivationConfigProperty(propertyName = "destination", propertyValue = "java:/jms/queue/TriggerQueue"),
        @ActivationConfigProperty(propertyName = "acknowledgeMode", propertyValue = "Auto-acknowledge")})
public class TriggerMessageConsumer extends AbstractMessageCryptography implements MessageListener {

    private static final Logger LOGGER = Logger.getLogger(TriggerMessageConsumer.class);

    @Inject
    private Event<TriggerMessage> triggerMessages;

    @Resource
    private MessageDrivenContext context;

    @Override
    public void onMessage(Message message) {
        try {
            triggerMessages.fire(JSONTools.fromJsonB64(decryptAndVerifyMessage(message.getBody(String.class)), TriggerMessage.class));
        } catch (ObserverException e) {
            // Observer failures arrive wrapped in ObserverException, and logging the cause shows
            // the observer's own error.
            ExceptionConstants.handleKnownException(LOGGER, e.getCause(), "Error consuming TriggerMessage");
            // Rollback-only undoes the transaction the container opened for this delivery, so the
            // message is not treated as successfully consumed.
            context.setRollbackOnly();
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Error sending TriggerMessage");
            context.setRollbackOnly();
        }
    }

}
