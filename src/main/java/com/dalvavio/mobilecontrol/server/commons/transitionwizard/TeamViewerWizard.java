/*
 * Creates a request-remote-control transition for one device and stores TeamViewer session data on
 * it. The public entry point opens a new transaction and delegates to remoteDevice. That method
 * checks the device exists and belongs to the caller's customer, encrypts the supporter link,
 * end-customer link and session code with a customer-specific AES key, and stores them alongside
 * the plain email and waiting message. The transition enters STATE_NEW, is failed at once for an
 * unsupported OS or an unmanaged device, and is persisted and passed to the TransitionStateHandler
 * in every case. Persistence errors become ErrorEvents and are rethrown, and the key bytes are
 * cleared on exit.
 */
package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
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

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.UUID;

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

@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Stateless
@Interceptors(DebugMethodCallInterceptor.class)
public class TeamViewerWizard {
    private static final Logger LOGGER = Logger.getLogger(TeamViewerWizard.class);

    // The entity manager
    @PersistenceContext
    private EntityManager em;

    @Inject
    private TransitionStateHandler transitionStateHandler;

    @Inject
    private MdmSystemConfiguration mdmConfig;

    @Inject
    private Event<ErrorEvent> errorEvents;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * REQUIRES_NEW makes the persist below commit when this method returns, independent of any
     * caller transaction. remoteDevice is called directly, so it runs inside this same new
     * transaction.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Transition requestRemotControl(Long deviceId, Date scheduledDate, Long customerId, String createdBy, String supporterLink, String endCustomerLink,
            String endCustomerEmail, String sessionCode, String waitingMessage, TransitionCreator transitionCreator) throws EncryptionException {

        return remoteDevice(deviceId, scheduledDate, customerId, createdBy, supporterLink, endCustomerLink, endCustomerEmail, sessionCode, waitingMessage,
                transitionCreator);
    }

    protected Transition remoteDevice(Long deviceId, Date scheduledDate, Long customerId, String createdBy, String supporterLink, String endCustomerLink,
            String endCustomerEmail, String sessionCode, String waitingMessage, TransitionCreator transitionCreator) throws EncryptionException {
        LOGGER.debug("remoteDevice()");
        // Declared outside the try so that the finally block can clear it; it stays null if the
        // method fails before the key is generated.
        byte aesKey[] = null;

        try {
            Device device = em.find(Device.class, deviceId);
            if (device == null) {
                throw new ObjectNotFoundException("device with id " + deviceId + " not found");
            }

            // The device group's customer must equal the session customer, otherwise no transition
            // is created. customerId must be non-null, because equals is called on it.
            if (!customerId.equals(device.getDeviceGroup().getCustomer().getCustomerId())) {
                throw new SecurityException("could not create lock transition for " + device + " with session customer id" + customerId);
            }

            // The key is generated for the session customer only after the ownership check has
            // passed.
            aesKey = mdmConfig.generateCustomerSpecificKey(customerId);

            // Each of the three secret values is UTF-8 encoded before encryption and must be
            // non-null; the email and the waiting message are stored unencrypted.
            String supporterLinkEncrypted = AES.encryptAndEncode(supporterLink.getBytes(StandardCharsets.UTF_8), aesKey);
            String endCustomerLinkEncrypted = AES.encryptAndEncode(endCustomerLink.getBytes(StandardCharsets.UTF_8), aesKey);
            String sessionCodeEncrypted = AES.encryptAndEncode(sessionCode.getBytes(StandardCharsets.UTF_8), aesKey);

            Transition transition = TransitionUtils.createRequestRemoteControlTransition(device, scheduledDate, createdBy, transitionCreator);
            transition.setProperty("teamViewerSupporterLink", supporterLinkEncrypted);
            transition.setProperty("teamViewerEndCustomerLink", endCustomerLinkEncrypted);
            transition.setProperty("teamViewerEndCustomerEmail", endCustomerEmail);
            transition.setProperty("teamViewerWaitingMessage", waitingMessage);
            transition.setProperty("teamViewerSessionCode", sessionCodeEncrypted);

            // Every transition first enters STATE_NEW with the caller as actor. The checks below
            // may then move it straight to STATE_COMPLETELY_FAILED under the actor "system".
            transition.updateTransitionState(TransitionState.STATE_NEW, TransitionErrorCodes.NO_ERROR, createdBy, transitionPerformanceEvents);

            // if the transition is not for an android or iOS device then cancel it
            // immediately
            if (!device.getOs().isAndroidPlatform() && !device.getOs().isIosPlatform()) {

                LOGGER.info("cancelling transition because " + device + " has wrong OsPlatform");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG, "system", transitionPerformanceEvents);

            } else if (device.getManagedState() == ManagedState.notManaged) {

                // Reached only for Android or iOS devices, because the OS check takes priority. So
                // an unmanaged Windows device fails with ERROR_DEVICE_OS_WRONG, while an unmanaged
                // Android device fails with ERROR_DEVICE_NOT_MANAGED.
                LOGGER.info("cancelling request remote control because " + device + " is not managed");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED, "system",
                        transitionPerformanceEvents);

            }

            // Persisted even when it was failed above, so a rejected request is still recorded.
            em.persist(transition);

            // Called after persist, so the handler receives the persisted transition in whatever
            // state was set above.
            transitionStateHandler.handleTransitionState(transition);

            return transition;

        } catch (PersistenceException e) {
            // The error id appears both in the fired event and as the prefix of the rethrown
            // exception's message, which links the two.
            String errorId = UUID.randomUUID().toString();
            String msg = "could not create request remote control transition for device with id " + deviceId;
            errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA, errorId));

            throw new PersistenceOperationException("[id=" + errorId + "] " + msg, e);
        } finally {
            // Runs on every exit, including the ObjectNotFoundException and SecurityException
            // thrown above, which this method does not catch.
            CommonUtilities.clearByteArrays(aesKey);
        }
    }
}
