/*
 * Turns each encrypted message on CustomerExpiryCheckQueue, as sent by
 * MessagingImpl.sendCustomerExpiryCheckMessages, back into a CustomerExpiryCheckMessage and fires
 * it as a CDI event. Decryption with signature check, Base64 JSON decoding and firing happen in
 * that order within one delivery. Observer errors and all other failures are logged the same way
 * and both mark the container transaction rollback-only instead of throwing.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.messaging;

import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.messaging.AbstractMessageCryptography;
import com.dalvavio.mobilecontrol.server.commons.messaging.CustomerExpiryCheckMessage;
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

@MessageDriven(name = "CustomerExpiryCheckQueue", activationConfig = {
                @ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
                @ActivationConfigProperty(propertyName = "destination", propertyValue = "java:/jms/queue/CustomerExpiryCheckQueue"),
                @ActivationConfigProperty(propertyName = "acknowledgeMode", propertyValue = "Auto-acknowledge") })
public class CustomerExpiryCheckMessageConsumer extends AbstractMessageCryptography implements MessageListener {

    private static final Logger LOGGER = Logger.getLogger(CustomerExpiryCheckMessageConsumer.class);

    @Inject
    private Event<CustomerExpiryCheckMessage> customerExpiryCheckMessages;

    @Resource
    private MessageDrivenContext context;

    @Override
    public void onMessage(Message message) {
        try {
            // Decryption, verification and decoding complete before the event is fired, so a
            // message that fails any of them never reaches the observers.
            CustomerExpiryCheckMessage customerExpiryCheckMessage = (CustomerExpiryCheckMessage) JSONTools.fromJsonB64(
                    super.decryptAndVerifyMessage((String) message.getBody(String.class)),
                    CustomerExpiryCheckMessage.class);

            this.customerExpiryCheckMessages.fire(customerExpiryCheckMessage);
        } catch (ObserverException e) {
            // The cause of ObserverException is the exception the observer itself threw, and that
            // is what gets logged.
            ExceptionConstants.handleKnownException(LOGGER, e.getCause(), "Error consuming CustomerExpiryCheckMessage");
            this.context.setRollbackOnly();
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Error consuming CustomerExpiryCheckMessage");
            // Marking rollback-only instead of rethrowing keeps the bean instance while the
            // container rolls back the delivery.
            this.context.setRollbackOnly();
        }
    }
}
