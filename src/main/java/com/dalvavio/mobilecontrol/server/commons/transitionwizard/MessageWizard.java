/*
 * Creates send-message transitions whose text is encrypted under a key generated per customer. The
 * key bytes are cleared after each transition, whether creation succeeds or not.
 * sendMessageToDevice handles one device in its own transaction. sendMessageToDevicesSynchronously
 * handles a list in one REQUIRED transaction. sendMessageToDevices runs that list asynchronously
 * in a new transaction and only logs failures. The list path calls createSendMessageTransition
 * directly, so all devices share one transaction, and the first exception stops the remaining ids.
 */
package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtilsService;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.ejb.Asynchronous;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class MessageWizard
{

    private final static Logger LOGGER = Logger.getLogger(MessageWizard.class);

    @PersistenceContext
    private EntityManager em;

    @Inject
    private Event<ErrorEvent> errorEvents;

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private TransitionStateHandler transitionStateHandler;

    @Inject
    protected TransitionUtilsService transitionUtilsService;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * The call below is a plain call on this, so its REQUIRED attribute is not applied separately
     * and all the work runs in this new transaction. Any exception is logged and swallowed, so the
     * asynchronous caller never sees it.
     */
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void sendMessageToDevices(List<Long> deviceIds,
                                     String message,
                                     Date scheduledDate,
                                     Long customerId,
                                     String createdBy,
                                     TransitionCreator transitionCreator)
    {
        try
        {
            sendMessageToDevicesSynchronously(deviceIds, message, scheduledDate, customerId, createdBy, transitionCreator);
        }
        catch (Exception e)
        {
            String msg = "could not create sending message transitions for multiple devices";
            LOGGER.error(msg, e);
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void sendMessageToDevicesSynchronously(List<Long> deviceIds, String message, Date scheduledDate, Long customerId, String createdBy, TransitionCreator transitionCreator) throws EncryptionException
    {
        // No per-device handling: the first failing id ends the loop and propagates out of this
        // method.
        for (Long deviceId : deviceIds)
        {
            createSendMessageTransition(deviceId, message, scheduledDate, customerId, createdBy, transitionCreator);
        }
    }

    /**
     * REQUIRES_NEW commits the single transition independently of any caller transaction.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Transition sendMessageToDevice(Long deviceId,
                                          String message,
                                          Date scheduledDate,
                                          Long customerId,
                                          String createdBy,
                                          TransitionCreator transitionCreator) throws EncryptionException
    {
        return createSendMessageTransition(deviceId, message, scheduledDate, customerId, createdBy, transitionCreator);
    }

    /**
     * Not called through the proxy, so it runs in whatever transaction its caller has.
     */
    protected Transition createSendMessageTransition(Long deviceId,
                                                     String message,
                                                     Date scheduledDate,
                                                     Long customerId,
                                                     String createdBy,
                                                     TransitionCreator transitionCreator) throws PersistenceOperationException, EncryptionException
    {
        LOGGER.debug("createSendMessageTransition()");
        // Declared outside the try so the finally block can clear it. It stays null if an
        // exception comes before the key is generated.
        byte[] aesKey = null;
        try
        {
            Device device = em.find(Device.class, deviceId);
            // Unlike the enrollment and lost-mode wizards, an unknown id is reported explicitly
            // instead of failing on a null device.
            if (null == device)
            {
                throw new ObjectNotFoundException("device with id " + deviceId + " not found");
            }
            // Ownership is checked through the device's own customer, not through its device
            // group.
            if (!customerId.equals(device.getCustomer().getCustomerId()))
            {
                throw new SecurityException("could not create sending message transition for " + device + " with session customer id" + customerId);
            }

            // The message is encoded as UTF-8 before encryption, so a null message throws
            // NullPointerException here. Only the encrypted, encoded text reaches the transition.
            aesKey = config.generateCustomerSpecificKey(customerId);
            String encryptedMsg = AES.encryptAndEncode(message.getBytes(StandardCharsets.UTF_8), aesKey);
            Transition transition = TransitionUtils.createSendMessageTransition(device, encryptedMsg, scheduledDate, createdBy, transitionCreator);
            transition.updateTransitionState(TransitionState.STATE_NEW,
                    TransitionErrorCodes.NO_ERROR,
                    createdBy,
                    transitionPerformanceEvents);

            // The service decides whether the device can receive a message. Any code other than
            // NO_ERROR is recorded as "system" and fails the transition, which is still persisted.
            int errorCode = transitionUtilsService.determineSendMessageTransitionErrorCode(device);
            if (errorCode != TransitionErrorCodes.NO_ERROR)
            {
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        errorCode, "system",
                        transitionPerformanceEvents);
            }
            em.persist(transition);
            transitionStateHandler.handleTransitionState(transition);

            return transition;
        }
        catch (PersistenceException e)
        {
            // One generated id links the fired error event and the rethrown exception's message.
            String errid = UUID.randomUUID().toString();
            String msg = "could not create sending message transition for device with id " + deviceId;
            errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA,
                    errid));
            throw new PersistenceOperationException("[id=" + errid + "] " + msg, e);
        }
        finally
        {
            // Runs on success and on every exception, so the key bytes do not outlive the call.
            CommonUtilities.clearByteArrays(new byte[][]{aesKey});
        }
    }
    
    /**
     * Replaces the injected entity manager. Every method reads em on each call, so the replacement
     * applies to all later calls.
     */
    public void setEm(EntityManager em) {
        this.em = em;
    }
}
