/*
 * Creates wipe-style transitions for one device or a list of devices, choosing the kind by the
 * device's management type. Container-only devices get a decommission, SMSEC-only devices a
 * secondary-app decommission, and any other device a wipe that may carry an encrypted wipe code.
 * wipeSingleDevice does the work for every entry point: it loads the device, checks the session
 * customer, builds the transition, records the data-plan and proximity-setup flags as properties,
 * and runs the platform, managed-state and enrollment checks. When the device is managed and
 * passes the enrollment check, its unfinished transitions are cancelled. The new transition is
 * then persisted and passed to the transition state handler.
 */
package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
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
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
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

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class DeviceWipeWizard {

    private static final Logger LOGGER = Logger.getLogger(DeviceWipeWizard.class);

    @PersistenceContext
    private EntityManager em;

    @Inject
    private Event<ErrorEvent> errorEvents;

    @Inject
    private TransitionStateHandler transitionStateHandler;

    /**
     * Supplies the customer-specific AES key used to encrypt a wipe code.
     */
    @Inject
    protected MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Runs in the background in one new transaction. Because wipeSingleDevice is called directly
     * rather than through the container, all devices of the list share that transaction, and an
     * exception for one device ends the loop before the remaining ids.
     */
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void wipeDevices(List<Long> deviceIds, Date scheduledDate, Long customerId, String createdBy,
                            TransitionCreator transitionCreator, boolean preserveDataPlan, boolean disallowProximitySetup)
        throws PersistenceOperationException
    {
        for (Long deviceId : deviceIds) {
            // The list variant passes a null wipe code, so none of its wipes carries an encrypted
            // code.
            this.wipeSingleDevice(deviceId, scheduledDate, customerId, createdBy, transitionCreator,
                null, preserveDataPlan, disallowProximitySetup);
        }
    }

    /**
     * Overload without a code; it delegates with a null wipe code.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Transition wipeDevice(Long deviceId, Date scheduledDate, Long customerId, String createdBy,
                                                 TransitionCreator transitionCreator, boolean preserveDataPlan,
                                                 boolean disallowProximitySetup)
        throws PersistenceOperationException
    {

        return this.wipeSingleDevice(deviceId, scheduledDate, customerId, createdBy, transitionCreator, null, preserveDataPlan, disallowProximitySetup);
    }

    /**
     * The macOsCode becomes the wipe code for wipeSingleDevice.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Transition wipeDevice(Long deviceId, Date scheduledDate, Long customerId, String createdBy,
                                                 TransitionCreator transitionCreator, String macOsCode,
                                                 boolean preserveDataPlan, boolean disallowProximitySetup)
            throws PersistenceOperationException {

        return this.wipeSingleDevice(deviceId, scheduledDate, customerId, createdBy, transitionCreator, macOsCode, preserveDataPlan, disallowProximitySetup);
    }

    /**
     * Returns the persisted transition, possibly already failed, or null when the wipe code could
     * not be encrypted. A SecurityException is not caught and reaches the caller.
     */
    private Transition wipeSingleDevice(Long deviceId, Date scheduledDate, Long customerId, String createdBy,
                                        TransitionCreator transitionCreator, String wipeCode,
                                        boolean preserveDataPlan, boolean disallowProximitySetup)
        throws PersistenceOperationException {

        LOGGER.debug("wipeSingleDevice()");

        try {

            final Device device = em.find(Device.class, deviceId);

            // check if customer belongs to session
            if (!customerId.equals(device.getDeviceGroup().getCustomer().getCustomerId())) {
                throw new SecurityException("could not create wipe transition for " + device + " with session customer id" + customerId);
            }

            Transition transition = null;
            // The management type is checked before the wipe code. For example, a SMSEC_ONLY
            // device given a wipe code still gets a decommission_smsec transition, and the code is
            // not used.
            if (ManagementType.DALVAVIO_CONTAINER_ONLY.equals(device.getManagementType())) {
                transition = TransitionUtils.createDecommissionTransition(device, scheduledDate, createdBy,
                    transitionCreator);
            } else if (ManagementType.SMSEC_ONLY.equals(device.getManagementType())) {
                transition = TransitionUtils.createDecommissionSecondaryAppTransition(device, scheduledDate, createdBy,
                    transitionCreator, TransitionType.decommission_smsec);
            } else if(StringUtils.isNotBlank(wipeCode)) {
                transition = this.encryptWipeCodeAndCreateTransition(scheduledDate, createdBy, transitionCreator, wipeCode, device);
            } else {
                transition = TransitionUtils.createWipeTransition(device, null, scheduledDate, createdBy, transitionCreator);
            }

            transition.updateTransitionState(TransitionState.STATE_NEW, TransitionErrorCodes.NO_ERROR, createdBy, transitionPerformanceEvents);

            // Each flag is stored as a property with the value "1" only when true; a false flag
            // adds no property at all.
            if(preserveDataPlan) {
                transition.setProperty("pereserveDataPlan", "1");
            }

            if(disallowProximitySetup) {
                transition.setProperty("disallowProximitySetup", "1");
            }

            // This platform check stands apart from the chain below. An unmanaged device on an
            // unsupported platform is therefore updated twice, first with ERROR_DEVICE_OS_WRONG
            // and then with ERROR_DEVICE_NOT_MANAGED.
            if (!device.getOs().isAndroidPlatform() && !device.getOs().isIosPlatform() && !device.getOs().isWinPhonePlatform()
                && !device.getOs().isWinDesktopPlatform() && !device.getOs().isMacOsPlatform()) {
                LOGGER.info("cancelling transition because " + device + " has wrong OsPlatform");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG,
                    "system", transitionPerformanceEvents);
            }

            // A failed enrollment check counts only when the transition type is not plain
            // decommission, so decommission_smsec and wipe transitions can still fail on it. The
            // validation call itself runs first in every case.
            if (device.getManagedState() != ManagedState.managed) {
                LOGGER.info("cancelling device wipe because " + device + " is not managed");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED,
                    "system", transitionPerformanceEvents);
            } else if (!TransitionUtils.validateTransitionForCurrentEnrollmentMode(transition, device, false, createdBy)
                       && !TransitionType.decommission.equals(transition.getTransitionType())) {

                LOGGER.info(MessageFormat.format("cancelling transition because {0} does not support the action due to its enrollment mode", device));
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE,
                    "system", transitionPerformanceEvents);

            } else {

                /*
                 * cancel not yet started transitions, i.e. those which have not reached a
                 * final transition state
                 */
                device.getTransitions().stream().forEach(tranTmp -> {
                    // Only transitions whose status lies outside FINAL_TRANSITON_STATES are failed
                    // with ERROR_CANCEL; finished ones keep their state. Because the platform
                    // check is separate, this branch also runs when the new transition has already
                    // failed on its platform.
                    if (!TransitionState.FINAL_TRANSITON_STATES.contains(tranTmp.getStatus())) {
                        tranTmp.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_CANCEL,
                            "system", transitionPerformanceEvents);
                    }
                });
            }

            // The transition is persisted even when failed, so the refusal is recorded with its
            // error code.
            em.persist(transition);
            transitionStateHandler.handleTransitionState(transition);

            return transition;

        } catch (PersistenceException e) {

            String errid = UUID.randomUUID().toString();
            String msg = "could not create wipe transition for device with id " + deviceId;

            LOGGER.error("[id=" + errid + "] " + msg, e);

            errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null, ErrorEvent.Severity.HIGH,
                msg, ErrorEvent.ErrorCategory.JPA, errid));

            // Unlike the log line, this message carries no [id=...] prefix, so the error id
            // appears only in the log and the fired event.
            throw new PersistenceOperationException(msg, e);

        } catch (EncryptionException e) {

            // The encryption failure is only logged and fired as an event with an empty user; the
            // method then returns null.
            String errid = UUID.randomUUID().toString();
            String msg = "could not encrypt message for for device with id " + deviceId;

            LOGGER.error(String.format("%s: %s", "[id=" + errid + "] " + msg, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);

            errorEvents.fire(new ErrorEvent(e, new Date(), null, "", null, ErrorEvent.Severity.HIGH,
                msg, ErrorEvent.ErrorCategory.OTHER, errid));

        }

        return null;
    }

    /**
     * Derives the key from the device's customer, encrypts the code's UTF-8 bytes and builds a
     * wipe transition carrying the encoded result. The finally block clears the key array on every
     * exit.
     */
    Transition encryptWipeCodeAndCreateTransition(Date scheduledDate, String createdBy, TransitionCreator transitionCreator,
                                                   String wipeCode, final Device device) throws EncryptionException {

        byte[] aesKey = null;
        try {

            aesKey = mdmSystemConfiguration.generateCustomerSpecificKey(device.getCustomer().getCustomerId());
            final String encrypted = AES.encryptAndEncode(wipeCode.getBytes(StandardCharsets.UTF_8), aesKey);
            return TransitionUtils.createWipeTransition(device, encrypted, scheduledDate, createdBy, transitionCreator);

        } catch (EncryptionException e) {
            throw e;
        } finally {
            CommonUtilities.clearByteArrays(aesKey);
        }

    }
}
