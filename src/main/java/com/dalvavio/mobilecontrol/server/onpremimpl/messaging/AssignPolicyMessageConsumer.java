/*
 * Receives from AssignPolicyQueue the messages that MessagingImpl's assign-policy send methods put
 * there and turns them back into AssignPolicyMessage CDI events. The text body goes through the
 * inherited decryptAndVerifyMessage and then Base64 JSON decoding, and the result is fired to the
 * observers within this delivery. A failure is logged and the container transaction set
 * rollback-only instead of an exception leaving onMessage.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.messaging;

import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.messaging.AbstractMessageCryptography;
import com.dalvavio.mobilecontrol.server.commons.messaging.AssignPolicyMessage;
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

@MessageDriven(name = "AssignPolicyQueue", activationConfig = {
        @ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
        @ActivationConfigProperty(propertyName = "destination", propertyValue = "java:/jms/queue/AssignPolicyQueue"),
        @ActivationConfigProperty(propertyName = "acknowledgeMode", propertyValue = "Auto-acknowledge") })
public class AssignPolicyMessageConsumer extends AbstractMessageCryptography implements MessageListener {

    private static final Logger LOGGER = Logger.getLogger(AssignPolicyMessageConsumer.class);

    @Inject
    private Event<AssignPolicyMessage> assignPolicyMessages;

    @Resource
    private MessageDrivenContext context;

    @Override
    public void onMessage(Message message) {
        try {
            String decryptAndVerifyMessage = super.decryptAndVerifyMessage(message.getBody(String.class));
            this.assignPolicyMessages
                    .fire(JSONTools.fromJsonB64(decryptAndVerifyMessage, AssignPolicyMessage.class));
        } catch (ObserverException e) {
            // Observer failures arrive wrapped in ObserverException, so its cause is logged to
            // show the observer's own error.
            ExceptionConstants.handleKnownException(LOGGER, e.getCause(), "Error consuming AssignPolicyMessage");
            this.context.setRollbackOnly();
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Error sending AssignPolicyMessage");
            // With the default container-managed transaction of a message-driven bean, this rolls
            // back the delivery rather than completing it.
            this.context.setRollbackOnly();
        }
    }
}
