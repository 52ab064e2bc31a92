package com.dalvavio.mobilecontrol.server.commons.interceptors;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.messaging.Messaging;
import com.dalvavio.mobilecontrol.server.commons.messaging.TransitionMessage;
import com.dalvavio.mobilecontrol.server.commons.messaging.UpdateEndpointMessage;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.TransactionSynchronizationRegistry;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.EmptyInterceptor;
import org.hibernate.Transaction;
import org.hibernate.resource.transaction.spi.TransactionStatus;
import org.hibernate.type.Type;
import org.jboss.logging.Logger;

/**
 * Records transition and device changes during a session and sends worker messages only after the
 * transaction commits. The queues live on this instance until afterTransactionCompletion clears
 * them.
 */
@SuppressWarnings({"squid:S1948", "squid:S2226", "squid:S00116", "squid:S2187", "squid:S2057"})
public class NotifyWorkerInterceptor extends EmptyInterceptor {

    private static final Logger LOGGER = Logger.getLogger(NotifyWorkerInterceptor.class);
    private static final long serialVersionUID = -1553969053133300620L;

    // messages to worker that should be sent after transaction completion
    private List<Transition> transitionsToNotify = new ArrayList<>();
    // A set, so a device flushed several times in one transaction is notified only once.
    private Set<Long> endpointsToNotify = new HashSet<>();
    // endpoints saved or deleted in this transaction; no update message is sent for them
    private List<Device> endpointsToIgnore = new ArrayList<>();

    @Override
    public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
        // Saved devices are marked so that no update message is sent for them. Returning false
        // means the entity state is never changed.
        if (entity instanceof Device) {
            endpointsToIgnore.add((Device)entity);
        }

        if (entity instanceof Transition) {
            handleOnSaveTransition((Transition)entity);
        }
        return false;
    }

    @Override
    public void onDelete(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
        if (entity instanceof Device) {
            endpointsToIgnore.add((Device)entity);
        }
    }

    @Override
    public boolean onFlushDirty(Object entity, Serializable id, Object[] currentState,
            Object[] previousState, String[] propertyNames, Type[] types) {
        if (entity instanceof Device) {
            handleOnSaveEndpoints((Device)entity);
        }
        return false;
    }

    @Override
    public void afterTransactionCompletion(Transaction tx) {

        // Most transactions queue nothing; they need no outcome, so no registry lookup is made.
        if (transitionsToNotify.isEmpty() && endpointsToNotify.isEmpty()) {
            endpointsToIgnore.clear();
            return;
        }

        // A container-managed (JTA) session hands no Transaction object here; the outcome is then
        // read from the container's transaction registry. With neither, nothing is sent and the
        // queues are left as they are.
        final TransactionStatus status = tx != null ? tx.getStatus() : jtaTransactionStatus();
        if (status == null) {
            return;
        }

        // remove all notifications for ignored endpoints:
        for (Device endpoint : endpointsToIgnore) {
            endpointsToNotify.remove(endpoint.getId());
        }
        endpointsToIgnore.clear();

        if (!transitionsToNotify.isEmpty() || !endpointsToNotify.isEmpty()) {
            // there are messages to send to the worker
            // and the transaction is successful persisted in the database:
            if (TransactionStatus.COMMITTED.equals(status)) {
                // If the Messaging lookup fails, the error is logged and the queues keep their
                // entries.
                try {
                    // look up the messaging service via CDI
                    InitialContext initialContext = new InitialContext();
                    BeanManager beanManager = (BeanManager)initialContext.lookup("java:comp/BeanManager");
                    Set<Bean<?>> embeans = beanManager.getBeans(Messaging.class, new Annotation[] {});
                    Bean<?> bean = beanManager.resolve(embeans);
                    CreationalContext<?> creationalContext = beanManager.createCreationalContext(bean);
                    Messaging messagingService =
                            (Messaging)beanManager.getReference(bean, Messaging.class, creationalContext);

                    // dispatch messages to make the worker execute the change...
                    for (Transition transition : transitionsToNotify) {
                        sendTransitionMessage(transition.getTransitionId(), messagingService);
                    }
                    // Each send method catches its own failures, so the loop always finishes and
                    // every entry is cleared, including entries whose message failed to send.
                    transitionsToNotify.clear();
                    // dispatch messages to make the worker execute the change...
                    for (Long endpointId : endpointsToNotify) {
                        sendEndpointMessage(endpointId, messagingService);
                    }
                    endpointsToNotify.clear();
                } catch (Exception e) {
                    LOGGER.error("Could not lookup system properties", e);
                }
            } else {
                transitionsToNotify.clear();
                endpointsToNotify.clear();
            }
        }
    }

    private static TransactionStatus jtaTransactionStatus() {
        try {
            final TransactionSynchronizationRegistry registry = (TransactionSynchronizationRegistry) new InitialContext()
                    .lookup("java:jboss/TransactionSynchronizationRegistry");
            return registry.getTransactionStatus() == Status.STATUS_COMMITTED ? TransactionStatus.COMMITTED
                    : TransactionStatus.NOT_ACTIVE;
        } catch (NamingException e) {
            LOGGER.debug("no transaction registry", e);
            return null;
        }
    }

    /**
     * Queues new transitions without an executor node for notification of the worker.
     *
     * @param transition
     *            the transition being saved
     */
    private void handleOnSaveTransition(Transition transition) {

        // Only new transitions (no id yet) that have no executor node are queued.
        if (transition.getId() == null && StringUtils.isEmpty(transition.getExecutorNode())) {
            this.transitionsToNotify.add(transition);
        }
    }

    /**
     * Queues an update notification for an already persisted endpoint.
     *
     * @param entity
     *            the endpoint being flushed
     */
    private void handleOnSaveEndpoints(Device entity) {

        // Only devices that already have an id, that is, persisted ones, are queued for an update
        // message.
        if (entity.getId() != null) {
            this.endpointsToNotify.add(entity.getDeviceId());
        }

    }

    /**
     * Sends a transition message to the worker.
     *
     * @param transitionId
     * @param messagingService
     */
    private void sendTransitionMessage(Long transitionId, Messaging messagingService) {
        // A send failure is logged, with the message at error level and the stack trace at debug
        // level, and is not rethrown, so the remaining messages are still sent.
        TransitionMessage transitionMessage = TransitionMessage.buildTransitionMessage(transitionId);
        try {
            messagingService.sendTransitionMessage(transitionMessage);
            LOGGER.debug("send " + transitionMessage + " to worker");
        } catch (Exception e) {
            LOGGER.error(String.format("%s: %s", "could not send " + transitionMessage + " to worker",
                    e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }
    }

    /**
     * Sends an endpoint update message to the worker.
     *
     * @param deviceId
     *            id of the updated device
     * @param messagingService
     */
    private void sendEndpointMessage(Long deviceId, Messaging messagingService) {
        // A send failure is logged and not rethrown, so the remaining endpoint messages are still
        // sent.
        UpdateEndpointMessage updateEndpointMessage = UpdateEndpointMessage.buildUpdateEndpointMessage(deviceId);
        try {
            messagingService.sendUpdateEndpointMessage(updateEndpointMessage);
            LOGGER.debug("send " + updateEndpointMessage + " to worker");
        } catch (Exception e) {
            LOGGER.error(String.format("%s: %s", "could not send " + updateEndpointMessage + " to worker",
                    e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }
    }

}
