/*
 * Singleton sending side of the application's messaging. For JMS it serializes a message to Base64
 * JSON, wraps it with the inherited createEncryptedMessageWithOptionalSignature and sends it
 * through the shared JMSContext to the queue the matching consumer bean listens on; failures are
 * logged and rethrown as MessagingException. MTD requests instead go, signed via
 * createMessageWithSignature, to AzureQueueService, and import messages are fired as a local CDI
 * event. Bean-managed concurrency means the container does not serialize calls, and the
 * class-level NOT_SUPPORTED runs sends outside any caller transaction, except
 * sendAssignPolicyMessages, which gets a new one.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.messaging;

import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.MessagingException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.messaging.AbstractMessageCryptography;
import com.dalvavio.mobilecontrol.server.commons.messaging.AssignPolicyMessage;
import com.dalvavio.mobilecontrol.server.commons.messaging.ComplianceCheckMessage;
import com.dalvavio.mobilecontrol.server.commons.messaging.CustomerExpiryCheckMessage;
import com.dalvavio.mobilecontrol.server.commons.messaging.ExportMessage;
import com.dalvavio.mobilecontrol.server.commons.messaging.ImportMessage;
import com.dalvavio.mobilecontrol.server.commons.messaging.Messaging;
import com.dalvavio.mobilecontrol.server.commons.messaging.TransitionMessage;
import com.dalvavio.mobilecontrol.server.commons.messaging.TriggerMessage;
import com.dalvavio.mobilecontrol.server.commons.messaging.UpdateEndpointMessage;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.json.MTDRequestMessage;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.onpremimpl.mobilethreatdefense.queue.AzureQueueService;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Resource;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.jms.JMSConnectionFactory;
import javax.jms.JMSContext;
import javax.jms.JMSProducer;
import javax.jms.Queue;

import org.jboss.logging.Logger;

@Singleton
@Interceptors(DebugMethodCallInterceptor.class)
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class MessagingImpl extends AbstractMessageCryptography implements Messaging, Serializable {

    private static final long serialVersionUID = -3552127526508971740L;

    private static final Logger LOGGER = Logger.getLogger(MessagingImpl.class);

    /**
     * One context shared by all send methods; each send creates its own producer from it, so
     * settings such as a delivery delay stay with that one send.
     */
    @Inject
    @JMSConnectionFactory("java:/JmsXA")
    private JMSContext context;

    /**
     * These JNDI names must match the destination settings of the consumer beans, for example
     * java:/jms/queue/AssignPolicyQueue in AssignPolicyMessageConsumer, or sent messages are never
     * consumed.
     */
    @Resource(mappedName = "java:/jms/queue/TriggerQueue")
    private Queue triggerQueue;

    @Resource(mappedName = "java:/jms/queue/ComplianceCheckQueue")
    private Queue complianceCheckQueue;

    @Resource(mappedName = "java:/jms/queue/TransitionQueue")
    private Queue transitionQueue;

    @Resource(mappedName = "java:/jms/queue/AssignPolicyQueue")
    private Queue assignPolicyQueue;

    @Resource(mappedName = "java:/jms/queue/CustomerExpiryCheckQueue")
    private Queue customerExpiryCheckQueue;

    @Resource(mappedName = "java:/jms/queue/ExportMigrationQueue")
    private Queue exportMigrationQueue;

    @Inject
    private Event<ImportMessage> importMessages;

    @Inject
    private AzureQueueService azureQueueService;

    /*
     * (non-Javadoc)
     *
     * @see com.dalvavio.mobilecontrol.server.commons.messaging.Messaging#
     * sendTriggerMessage
     * (com.dalvavio.mobilecontrol.server.commons.messaging.TriggerMessage)
     */
    @Override
    public void sendTriggerMessage(TriggerMessage triggerMessage) throws MessagingException {
        // The null check sits outside the try so callers get an IllegalArgumentException rather
        // than one wrapped in MessagingException.
        if (null == triggerMessage) {
            throw new IllegalArgumentException("TriggerMessage must not be null");
        }
        try {
            LOGGER.debug("sending trigger message to worker " + triggerMessage);
            // The delay is set in milliseconds and the long literal makes the multiplication long,
            // so a 90 second delay becomes 90000 ms without any risk of int overflow for large
            // values.
            this.context.createProducer().setDeliveryDelay(triggerMessage.getDelayInSeconds() * 1000L)
                    .send(this.triggerQueue, createEncryptedMessageWithOptionalSignature(JSONTools.toJsonStringB64(triggerMessage), false));
        } catch (Exception e) {
            // handleKnownException logs with the message's toString, then the wrapping leaves
            // callers with MessagingException as the single failure type.
            ExceptionConstants.handleKnownException(LOGGER, e, "Sending " + triggerMessage + " failed");
            throw new MessagingException(e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dalvavio.mobilecontrol.server.commons.messaging.Messaging#
     * sendComplianceCheckMessage(com.dalvavio.mobilecontrol.server.commons.
     * messaging.ComplianceCheckMessage)
     */
    @Override
    public void sendComplianceCheckMessage(ComplianceCheckMessage complianceCheckMessage) throws MessagingException {
        if (null == complianceCheckMessage) {
            throw new IllegalArgumentException("ComplianceCheckMessage must not be null");
        }
        try {
            // No delivery delay here: the fresh producer sends immediately.
            this.context.createProducer().send(this.complianceCheckQueue,
                    createEncryptedMessageWithOptionalSignature(JSONTools.toJsonStringB64(complianceCheckMessage), false));
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Sending " + complianceCheckMessage + " failed");
            throw new MessagingException(e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dalvavio.mobilecontrol.server.commons.messaging.Messaging#
     * sendTransitionMessage(com.dalvavio.mobilecontrol.server.commons.messaging.
     * TransitionMessage)
     */
    @Override
    public void sendTransitionMessage(TransitionMessage transitionMessage) throws MessagingException {
        if (null == transitionMessage) {
            throw new IllegalArgumentException("TransitionMessage must not be null");
        }
        try {
            this.context.createProducer().send(this.transitionQueue,
                    createEncryptedMessageWithOptionalSignature(JSONTools.toJsonStringB64(transitionMessage), false));
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Sending " + transitionMessage + " failed");
            throw new MessagingException(e);
        }
    }

    @Override
    public void sendUpdateEndpointMessage(UpdateEndpointMessage endpointMessage) throws MessagingException {

    }

    @Override
    public void sendMTDRequestMessage(MTDRequestMessage mtdRequest) throws MessagingException {
        if (null == mtdRequest) {
            throw new IllegalArgumentException("MTDRequestMessage must not be null");
        }
        try {
            // MTD requests bypass JMS and the encrypted envelope: the Base64 JSON only gets a
            // signature before the Azure queue service takes it.
            this.azureQueueService.sendMtdRequestMessageToQueue(super.createMessageWithSignature(JSONTools.toJsonStringB64(mtdRequest)));
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Sending " + mtdRequest + " failed");
            throw new MessagingException(e);
        }
    }

    /*
    * (non-Javadoc)
    *
    * @see com.dalvavio.mobilecontrol.server.commons.messaging.Messaging#
    * sendAssignPolicyMessage(com.dalvavio.mobilecontrol.server.commons.
    * messaging.AssignPolicyMessage)
    */
    @Override
    public void sendAssignPolicyMessage(AssignPolicyMessage assignPolicyMessage) throws MessagingException {
        if (null == assignPolicyMessage) {
            throw new IllegalArgumentException("AssignPolicyMessage must not be null");
        }
        try {
            this.context.createProducer().send(this.assignPolicyQueue,
                    createEncryptedMessageWithOptionalSignature(JSONTools.toJsonStringB64(assignPolicyMessage), false));
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Sending " + assignPolicyMessage + " failed");
            throw new MessagingException(e);
        }
    }

    /*
    * (non-Javadoc)
    *
    * @see com.dalvavio.mobilecontrol.server.commons.messaging.Messaging#
    * sendAssignPolicyMessages(List<AssignPolicyMessage>)
    */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    @Override
    public void sendAssignPolicyMessages(List<AssignPolicyMessage> assignPolicyMessages) throws MessagingException {
        if (null == assignPolicyMessages) {
            throw new IllegalArgumentException("AssignPolicyMessages must not be null");
        }
        try {
            // One producer serves the whole list; an empty list sends nothing, and an exception at
            // one message stops the loop, so the later messages are not sent by this call.
            JMSProducer producer = this.context.createProducer();
            for (AssignPolicyMessage msg : assignPolicyMessages) {
                producer.send(this.assignPolicyQueue,
                        createEncryptedMessageWithOptionalSignature(JSONTools.toJsonStringB64(msg), false));
            }
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Sending " + assignPolicyMessages + " failed");
            throw new MessagingException(e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dalvavio.mobilecontrol.server.commons.messaging.Messaging#
     * sendCustomerExpiryCheckMessages
     * (java.util.List<com.dalvavio.mobilecontrol.server.commons.messaging.
     * CustomerExpiryCheckMessage>)
     */
    @Override
    public void sendCustomerExpiryCheckMessages(List<CustomerExpiryCheckMessage> customerExpiryCheckMessages)
            throws MessagingException {
        if (null == customerExpiryCheckMessages) {
            throw new IllegalArgumentException("CustomerExpiryCheckMessages must not be null");
        }
        try {
            // Unlike sendAssignPolicyMessages this loop has no transaction of its own and runs
            // under the class-level NOT_SUPPORTED.
            JMSProducer producer = this.context.createProducer();
            for (CustomerExpiryCheckMessage msg : customerExpiryCheckMessages) {
                producer.send(this.customerExpiryCheckQueue,
                        createEncryptedMessageWithOptionalSignature(JSONTools.toJsonStringB64(msg), false));
            }
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Sending " + customerExpiryCheckMessages + " failed");
            throw new MessagingException(e);
        }
    }

    /**
     * Goes to the ExportMigrationQueue, whose consumer (CentralExportMessageConsumer) fires it as a
     * CDI ExportMessage event.
     */
    @Override
    public void sendExportMessage(ExportMessage exportMessage) throws MessagingException {
        if (null == exportMessage) {
            throw new IllegalArgumentException("ExportMessage must not be null");
        }
        try {
            this.context.createProducer().send(this.exportMigrationQueue,
                    createEncryptedMessageWithOptionalSignature(JSONTools.toJsonStringB64(exportMessage), false));
        } catch (Exception e) {
            // The log names only the customer id instead of the whole message.
            ExceptionConstants.handleKnownException(LOGGER, e, "Sending export message for customer " + exportMessage.getCustomerId() + " failed");
            throw new MessagingException(e);
        }
    }

    /**
     * On-premise there is no import queue: the message is fired directly as the CDI ImportMessage
     * event that CentralImportMessageEventHandler observes, so the import runs before this returns.
     */
    @Override
    public void sendImportMessage(ImportMessage importMessage) throws MessagingException {
        if (null == importMessage) {
            throw new IllegalArgumentException("ImportMessage must not be null");
        }
        try {
            // Observers are called synchronously, so an exception they throw lands in the catch
            // below and reaches the caller as MessagingException.
            this.importMessages.fire(importMessage);
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Sending " + importMessage + " failed");
            throw new MessagingException(e);
        }
    }
}
