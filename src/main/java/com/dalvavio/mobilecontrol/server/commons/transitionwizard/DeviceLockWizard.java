/*
 * Creates device lock transitions for one device or, in the background, for a list of devices. A
 * lock can carry a PIN encrypted with a customer-specific AES key. lockDevices calls lockDevice
 * once per id through the container proxy, and lockDevice hands the work to lockSingleDevice.
 * lockSingleDevice loads the device, checks that it belongs to the session customer, builds the
 * transition and marks it new, then downgrades it to completely failed if the platform, the
 * managed state or the enrollment mode rule the lock out. The transition is persisted and passed
 * to the transition state handler whether or not a check failed, and persistence and encryption
 * failures are fired as error events.
 */
package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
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
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;
import javax.ejb.Asynchronous;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * The NOT_SUPPORTED default applies to business methods without their own attribute; both public
 * entry points override it with REQUIRES_NEW.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class DeviceLockWizard {

    private static final Logger LOGGER = Logger.getLogger(DeviceLockWizard.class);

    @PersistenceContext
    private EntityManager em;

    /**
     * Gives access to this bean's own container proxy; calling lockDevice through it, rather than
     * through this, is what lets lockDevice's REQUIRES_NEW attribute take effect.
     */
    @Resource
    private SessionContext sessionContext;

    @Inject
    private Event<ErrorEvent> errorEvents;

    @Inject
    private TransitionStateHandler transitionStateHandler;

    /**
     * Supplies the customer-specific AES key used to encrypt a lock PIN.
     */
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Runs in the background and returns immediately. Each lock is created through lockDevice in
     * its own new transaction, so a failing device does not undo the locks of the others.
     */
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void lockDevices(List<Long> deviceIds, Date scheduledDate, Long customerId, String createdBy, String lockMessage,
                            String phonenumber, String pin, TransitionCreator transitionCreator) {
        // A failure for one device, such as a persistence error or a device of another customer, is
        // only logged, so the loop continues with the rest of the list.
        for (Long deviceId : deviceIds) {
            try {
                // A direct this call would run inside the loop's own transaction; going through
                // the business object sends each call through the container instead.
                sessionContext.getBusinessObject(DeviceLockWizard.class)
                        .lockDevice(deviceId, scheduledDate, customerId, createdBy, lockMessage, phonenumber, pin, transitionCreator);
            } catch (RuntimeException e) {
                // The failure is only logged here; lockSingleDevice may already have fired an
                // ErrorEvent for it.
                String msg = "could not create lock transition for device with id " + deviceId;
                LOGGER.error(msg, e);
            }
        }
    }

    /**
     * Returns the persisted transition, whose state may already be completely failed, or null when
     * the PIN could not be encrypted.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Transition lockDevice(Long deviceId, Date scheduledDate, Long customerId, String createdBy, String lockMessage,
                                 String phonenumber, String pin, TransitionCreator transitionCreator)
        throws PersistenceOperationException {

        return this.lockSingleDevice(deviceId, scheduledDate, customerId, createdBy, lockMessage, phonenumber, pin, transitionCreator);
    }

    /**
     * Only PersistenceException and EncryptionException are caught, so the SecurityException for a
     * device of another customer passes straight to the caller.
     */
    private Transition lockSingleDevice(Long deviceId, Date scheduledDate, Long customerId, String createdBy, String lockMessage,
                        String phonenumber, String pin, TransitionCreator transitionCreator) throws PersistenceOperationException {

        LOGGER.debug("lockSingleDevice()");

        try {

            // find returns null for an unknown id, which is reported as a PersistenceException.
            Device device = em.find(Device.class, deviceId);
            if (device == null) {
                throw new EntityNotFoundException("no device with id " + deviceId);
            }

            // check if customer belongs to session
            if (!customerId.equals(device.getDeviceGroup().getCustomer().getCustomerId())) {
                throw new SecurityException("could not create lock transition for " + device + " with session customer id" + customerId);
            }

            Transition transition = null;
            // A null, empty or whitespace-only PIN builds the lock transition with a null code;
            // only a PIN with visible content is encrypted.
            if(StringUtils.isNotBlank(pin)) {
                transition = this.encryptPinCodeAndCreateTransition(device, lockMessage, phonenumber, pin, scheduledDate,
                        createdBy, transitionCreator);
            } else {
                transition = TransitionUtils.createLockTransition(device, lockMessage, phonenumber,null, scheduledDate, createdBy, transitionCreator);
            }

            // Every transition starts as STATE_NEW, attributed to createdBy; the checks below can
            // overwrite this with STATE_COMPLETELY_FAILED, attributed to "system".
            transition.updateTransitionState(TransitionState.STATE_NEW, TransitionErrorCodes.NO_ERROR, createdBy, transitionPerformanceEvents);

            // The checks form an else-if chain, so only the first failing one sets the error code.
            // For example, an unmanaged device on a platform other than Android, iOS, Windows
            // Phone or macOS gets ERROR_DEVICE_OS_WRONG, not ERROR_DEVICE_NOT_MANAGED.
            if(!device.getOs().isAndroidPlatform() && !device.getOs().isIosPlatform() && !device.getOs().isWinPhonePlatform() && !device.getOs().isMacOsPlatform()) {
                LOGGER.info("cancelling transition because " + device + " has wrong OsPlatform");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG,
                        "system", transitionPerformanceEvents);
            } else if (device.getManagedState() != ManagedState.managed) {
                LOGGER.info("cancelling device lock because " + device + " is not managed");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED,
                        "system", transitionPerformanceEvents);
            } else if (!TransitionUtils.validateTransitionForCurrentEnrollmentMode(transition, device, false, createdBy)) {
                LOGGER.info(MessageFormat.format("cancelling transition because {0} does not support the action due to its enrollment mode", device));
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE,
                    "system", transitionPerformanceEvents);
            }

            // Failed transitions are persisted and handed on too, so a refused lock is still
            // stored with its error code.
            em.persist(transition);
            transitionStateHandler.handleTransitionState(transition);

            return transition;

        } catch (PersistenceException e) {

            // The random id links the fired event to the thrown exception, whose message carries
            // the id as an [id=...] prefix.
            String errid = UUID.randomUUID().toString();
            String msg = "could not create lock transition for device with id " + deviceId;

            errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null, ErrorEvent.Severity.HIGH,
                    msg, ErrorEvent.ErrorCategory.JPA, errid));

            throw new PersistenceOperationException("[id="+errid+"] "+msg, e);

        } catch(EncryptionException e) {

            // This branch does not rethrow: the method falls through to return null. The event
            // carries an empty user rather than createdBy.
            String errid = UUID.randomUUID().toString();
            String msg = "could not encrypt message for for device with id " + deviceId;

            LOGGER.error(String.format("%s: %s", "[id="+errid+"] "+msg, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);

            errorEvents.fire(new ErrorEvent(e, new Date(), null, "", null, ErrorEvent.Severity.HIGH,
                    msg, ErrorEvent.ErrorCategory.OTHER, errid));

        }

        return null;
    }

    /**
     * Derives the key from the device's customer, encrypts the PIN's UTF-8 bytes and builds the
     * lock transition with the encoded result.
     */
    Transition encryptPinCodeAndCreateTransition(final Device device, String lockMsg, String phonenumber, String pin, Date scheduledDate, String createdBy, TransitionCreator transitionCreator) throws EncryptionException {

        byte[] aesKey = null;
        try {

            aesKey = mdmSystemConfiguration.generateCustomerSpecificKey(device.getCustomer().getCustomerId());
            final String encrypted = AES.encryptAndEncode(pin.getBytes(StandardCharsets.UTF_8), aesKey);
            return TransitionUtils.createLockTransition(device, lockMsg, phonenumber, encrypted, scheduledDate, createdBy, transitionCreator);

        } catch (EncryptionException e) {
            throw e;
        } finally {
            // The key bytes are cleared on both success and failure, so the key does not stay in
            // the array after the call.
            CommonUtilities.clearByteArrays(aesKey);
        }

    }

}
