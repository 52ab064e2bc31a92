/*
 * Receives messages from the JMS TransitionQueue and republishes each one as a CDI
 * TransitionMessage event. The String body goes through the inherited decryptAndVerifyMessage, and
 * JSONTools.fromJsonB64 then builds the TransitionMessage that is fired to observers. Any failure
 * on that path is logged and marks the container transaction rollback-only, instead of escaping
 * onMessage.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.messaging;

import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.messaging.AbstractMessageCryptography;
import com.dalvavio.mobilecontrol.server.commons.messaging.TransitionMessage;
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

@MessageDriven(name = "TransitionQueue", activationConfig = {@ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
        @ActivationConfigProperty(propertyName = "destination", propertyValue = "java:/jms/queue/TransitionQueue"),
        @ActivationConfigProperty(propertyName = "acknowledgeMode", propertyValue = "Auto-acknowledge")})
public class TransitionMessageConsumer extends AbstractMessageCryptography implements MessageListener {

    private static final Logger LOGGER = Logger.getLogger(TransitionMessageConsumer.class);

    @Inject
    private Event<TransitionMessage> transitionMessages;

    @Resource
    private MessageDrivenContext context;

    @Override
    public void onMessage(Message message) {
        try {
            // Decryption and verification must come before decoding. Because fire runs the
            // observers synchronously, their exceptions reach the catch blocks below.
            transitionMessages.fire(JSONTools.fromJsonB64(decryptAndVerifyMessage(message.getBody(String.class)), TransitionMessage.class));
        } catch (ObserverException e) {
            // CDI wraps an observer's checked exception in ObserverException, so the cause is
            // logged instead of the wrapper.
            ExceptionConstants.handleKnownException(LOGGER, e.getCause(), "Error consuming TransitionMessage");
            context.setRollbackOnly();
        } catch (Exception e) {
            // Any other exception comes from reading, decrypting or decoding the body.
            ExceptionConstants.handleKnownException(LOGGER, e, "Error parsing TransitionMessage");
            context.setRollbackOnly();
        }
    }

}
