/*
 * Creates one transition that removes a device's lock code using the given password. The public
 * method opens a new transaction and delegates to a private worker, which checks the device's
 * customer, builds the transition through TransitionUtils and records it as new. It marks the
 * transition completely failed when the platform is not iOS, Windows Phone or Android, the device
 * is not managed, or the enrollment mode rejects the action. The transition is persisted and
 * handed to the state handler in each of these cases. A JPA failure is reported as an ErrorEvent
 * and rethrown with a random id.
 */
package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;

import java.text.MessageFormat;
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

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class RemoveLockCodeWizard {

    private static final Logger LOGGER = Logger.getLogger(RemoveLockCodeWizard.class);

    @PersistenceContext
    private EntityManager em;

    @Inject
    private Event<ErrorEvent> errorEvents;
    @Inject
    private TransitionStateHandler transitionStateHandler;
    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    // Runs in its own transaction and returns the transition even when it is marked completely
    // failed; a rejected check shows only in its state, not as an exception.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Transition removeLockCode( Long deviceId, String password, Date scheduledDate, Long customerId, String createdBy, TransitionCreator transitionCreator ) throws PersistenceOperationException {
        return removeLockCodeSingleDevice( deviceId, password, scheduledDate, customerId, createdBy, transitionCreator );
    }

    private Transition removeLockCodeSingleDevice( Long deviceId, String password, Date scheduledDate, Long customerId, String createdBy, TransitionCreator transitionCreator ) throws PersistenceOperationException {

        LOGGER.debug("removeLockCodeSingleDevice()");

        try{
            Device device = em.find( Device.class, deviceId );
            // A device of another customer raises an unchecked SecurityException before any
            // transition exists. A missing device id fails here with a NullPointerException.
            if ( !customerId.equals(device.getDeviceGroup().getCustomer().getCustomerId()) ) {
                throw new SecurityException("could not create remove lock code transition for "
                        + device
                        + " with session customer id"
                        + customerId);
            }

            Transition transition = TransitionUtils.createUnlockTransition( device, password, scheduledDate, createdBy, transitionCreator );

            transition.updateTransitionState(
                    TransitionState.STATE_NEW, TransitionErrorCodes.NO_ERROR, createdBy, transitionPerformanceEvents
            );


            // Only the first failing check sets an error, in the order platform, management,
            // enrollment mode. An unmanaged device on another platform therefore reports
            // ERROR_DEVICE_OS_WRONG.
            if ( device.getOs().isIosPlatform() || device.getOs().isWinPhonePlatform() || device.getOs().isAndroidPlatform() ) {

                if ( device.getManagedState() != ManagedState.managed ) {

                    LOGGER.info("cancelling device remove lock code because " + device + " is not managed");
                    transition.updateTransitionState(
                            TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED, "system", transitionPerformanceEvents
                    );

                } else if ( !TransitionUtils.validateTransitionForCurrentEnrollmentMode(transition, device, false, createdBy ) ) {

                    LOGGER.info( MessageFormat.format( "cancelling transition because {0} does not support the action due to its enrollment mode", device ) );
                    transition.updateTransitionState(
                            TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE, "system", transitionPerformanceEvents
                    );

                }

            } else {

                LOGGER.info("cancelling transition because " + device + " has wrong OsPlatform");
                transition.updateTransitionState(
                        TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG, "system", transitionPerformanceEvents
                );

            }

            // Persisted whatever its state, so rejected requests are recorded as well.
            em.persist( transition );

            transitionStateHandler.handleTransitionState(transition);

            return transition;

        }catch( PersistenceException e ) {

            // The same random id goes into the ErrorEvent and the exception message, so the two
            // can be matched.
            String errid = UUID.randomUUID().toString();
            String msg = "could not create remove lock code transition for device with id " + deviceId;

            errorEvents.fire(
                    new ErrorEvent(
                            e,
                            new Date(),
                            null,
                            createdBy,
                            null,
                            ErrorEvent.Severity.HIGH,
                            msg,
                            ErrorEvent.ErrorCategory.JPA,
                            errid
                    )
            );

            throw new PersistenceOperationException( "[id=" + errid + "] " + msg, e );
        }
    }
}
