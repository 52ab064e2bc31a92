/*
 * Creates locate transitions for devices, each preceded by a stored privacy event recording who
 * asked for the location and why. locateDevice and locateDevices open a new transaction and
 * delegate to locateSingleDevice. locateSingleDevice loads the device and checks it belongs to the
 * caller's customer. It then writes the privacy event and builds the transition in STATE_NEW,
 * marking it completely failed if determineErrorCode reports a problem. Finally it persists the
 * transition and hands it to the state handler. Persistence failures are fired as an ErrorEvent
 * and rethrown as a PersistenceOperationException tagged with a random error id.
 */
package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.privacyevent.PrivacyEvent;
import com.dalvavio.mobilecontrol.server.commons.privacyevent.PrivacyEventSource;
import com.dalvavio.mobilecontrol.server.commons.privacyevent.PrivacyEventType;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtilsService;

import java.util.Date;
import java.util.List;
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

/**
 * This bean is responsible for creating transitions for locating a device. Each
 * locate request is also recorded as a privacy event.
 */
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Stateless
@Interceptors(DebugMethodCallInterceptor.class)
public class DeviceLocateWizard {
    private static final Logger LOGGER = Logger.getLogger(DeviceLockWizard.class);

    @PersistenceContext
    private EntityManager em;

    @Inject
    private Event<ErrorEvent> errorEvents;

    @Inject
    private TransitionStateHandler transitionStateHandler;

    @Inject
    protected TransitionUtilsService transitionUtilsService;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Handles one device in its own new transaction; the returned transition may already be
     * COMPLETELY_FAILED if validation rejected it.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Transition locateDevice(Long deviceID, Date scheduledDate, Long customerID, final String createdBy, TransitionCreator transitionCreator, String locateReason) throws PersistenceOperationException {
        return locateSingleDevice(deviceID, scheduledDate, customerID, createdBy, transitionCreator, locateReason);
    }

    /**
     * Calls locateSingleDevice directly rather than through the container, so all devices share
     * this one transaction. The first exception ends the loop and the remaining devices get no
     * transition.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void locateDevices(List<Device> devices, Date scheduledDate, Long customerID, final String createdBy, TransitionCreator transitionCreator, String locateReason) throws PersistenceOperationException {
        for (Device device : devices) {
            locateSingleDevice(device.getDeviceId(), scheduledDate, customerID, createdBy, transitionCreator, locateReason);
        }
    }

    /**
     * Declares no checked exception, so the PersistenceOperationException thrown from its catch
     * block must be unchecked.
     */
    protected Transition locateSingleDevice(Long deviceID, Date scheduledDate, Long customerID, final String createdBy, TransitionCreator transitionCreator, String locateReason) {

        LOGGER.debug("locateSingleDevice()");
        try {
            Device device = em.find(Device.class, deviceID);

            if (device == null) {
                // An unknown id stops here, before any privacy event is written.
                throw new ObjectNotFoundException("could not find device with id " + deviceID);
            }

            // make sure the device is in the range of the SessionContext's customer id
            if (!customerID.equals(device.getCustomer().getCustomerId())) {
                // Checked before the privacy event is created, so a request for another customer's
                // device leaves no privacy record.
                throw new SecurityException("could not create locate transition for " + device
                        + " with session customer id " + customerID);
            }

            // The privacy event is persisted before the transition exists, so it is written even
            // when the transition later ends up failed. getReference supplies the customer without
            // requiring the entity to be loaded.
            PrivacyEvent privacyEvent = createPrivacyEvent(createdBy, device,
                    em.getReference(Customer.class, device.getCustomer().getCustomerId()), locateReason, transitionCreator);
            em.persist(privacyEvent);

            Transition transition = TransitionUtils.createLocateTransition(device, scheduledDate, createdBy, transitionCreator);

            // Every transition first enters STATE_NEW with NO_ERROR, and any validation failure
            // moves it on afterwards, so both changes are reported through
            // transitionPerformanceEvents.
            transition.updateTransitionState(TransitionState.STATE_NEW,
                    TransitionErrorCodes.NO_ERROR, createdBy, transitionPerformanceEvents);


            int errorCode = determineErrorCode(transition, device);

            if (errorCode != TransitionErrorCodes.NO_ERROR) {
                // The failed state is recorded with createdBy as the actor.
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, errorCode, createdBy, transitionPerformanceEvents);
            }

            // Failed transitions are persisted as well, so the rejection and its error code are
            // kept.
            em.persist(transition);

            transitionStateHandler.handleTransitionState(transition);
            return transition;

        } catch (PersistenceException e) {
            // A fresh UUID links the fired ErrorEvent to the thrown exception, whose message reads
            // like "[id=<uuid>] could not create locate transition for device with id 7".
            String errid = UUID.randomUUID().toString();
            String msg = "could not create locate transition for device with id " + deviceID;
            errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null,
                    ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA, errid));
            throw new PersistenceOperationException("[id=" + errid + "] " + msg, e);
        }
    }

    /**
     * Service validation runs first, and the enrollment mode check runs only when the service
     * returned NO_ERROR, so a service error code always wins. For example, NO_ERROR from the
     * service plus an unsupported enrollment mode yields
     * ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE.
     */
    protected int determineErrorCode(final Transition transition, final Device device) {
        int errorCode;

        /* apply validation logic */
        errorCode = transitionUtilsService.determineLocateDeviceTransitionErrorCode(device, device.getCustomer(), transition.getTransitionCreator());


        // Passes an empty string as the user name to the enrollment mode check.
        if ((errorCode == TransitionErrorCodes.NO_ERROR) && (!TransitionUtils.validateTransitionForCurrentEnrollmentMode(transition, device, false, ""))) {
            errorCode = TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE;
        }
        return errorCode;
    }

    /**
     * Builds the event but does not persist it; locateSingleDevice persists it. The timestamp is
     * taken at creation time.
     */
    protected PrivacyEvent createPrivacyEvent(final String createdBy, final Device device, final Customer customer, final String locateReason, final TransitionCreator transitionCreator) {
        PrivacyEvent privacyEvent = new PrivacyEvent();
        privacyEvent.setCustomer(customer);
        privacyEvent.setUserName(createdBy);
        privacyEvent.setDeviceName(device.getName());
        privacyEvent.setDevice(device);
        privacyEvent.setTimestamp(new Date(System.currentTimeMillis()));
        privacyEvent.setPrivacyEventType(PrivacyEventType.LOCALIZATION);
        privacyEvent.setReason(locateReason);
        // admin maps to ADMIN_UI and ssp to SSP. Any other creator, including null, falls through
        // to UNKNOWN, because equals is called on the enum constant rather than on the argument.
        if (TransitionCreator.admin.equals(transitionCreator)) {
            privacyEvent.setSource(PrivacyEventSource.ADMIN_UI);
        } else if (TransitionCreator.ssp.equals(transitionCreator)) {
            privacyEvent.setSource(PrivacyEventSource.SSP);
        } else {
            privacyEvent.setSource(PrivacyEventSource.UNKNOWN);
        }
        return privacyEvent;
    }

}
