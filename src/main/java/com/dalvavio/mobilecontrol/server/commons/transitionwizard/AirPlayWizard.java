/*
 * Creates a request-AirPlay transition for one device, carrying the caller's destination JSON, and
 * checks whether the device can accept it. After a customer ownership check, the transition is set
 * to STATE_NEW. It is then failed by the first of three checks that does not pass: iOS platform,
 * managed state, then enrollment mode. The transition is persisted and handed to the state handler
 * in every outcome, and persistence errors are rethrown as PersistenceOperationException.
 */
package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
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
 * With this class default, methods run without a transaction unless they declare their own, as
 * requestAirPlay does with REQUIRES_NEW.
 */
@TransactionAttribute( value = TransactionAttributeType.NOT_SUPPORTED )
@Stateless
@Interceptors( DebugMethodCallInterceptor.class )
public class AirPlayWizard
{
    private static final Logger LOGGER = Logger.getLogger( AirPlayWizard.class );

    @PersistenceContext
    private EntityManager em;

    @Inject
    private TransitionStateHandler transitionStateHandler;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    @TransactionAttribute( value = TransactionAttributeType.REQUIRES_NEW )
    public Transition requestAirPlay(
        Long deviceId,
        String airplayDestinationJson,
        Date scheduledDate,
        Long customerId,
        String createdBy,
        TransitionCreator transitionCreator )
        throws PersistenceOperationException
    {
        // This is a plain in-bean call, so the helper runs inside the new transaction opened for
        // requestAirPlay and passes through no further interceptor.
        return requestAirPlayForSingleDevice(
            deviceId,
            airplayDestinationJson,
            scheduledDate,
            customerId,
            createdBy,
            transitionCreator );
    }

    private Transition requestAirPlayForSingleDevice(
        final Long deviceId,
        final String airplayDestinationJson,
        final Date scheduledDate,
        final Long customerId,
        final String createdBy,
        final TransitionCreator transitionCreator )
        throws PersistenceOperationException
    {
        LOGGER.debug( "requestAirPlayForSingleDevice()" );
        try
        {
            // deviceId must refer to an existing device and customerId must be non-null, because
            // both are dereferenced right away.
            Device device = em.find( Device.class, deviceId );

            if ( !customerId.equals( device.getDeviceGroup().getCustomer().getCustomerId() ) )
            {
                // Thrown before any transition exists, so a customer mismatch leaves nothing
                // persisted, and the runtime exception rolls back the new transaction.
                throw new SecurityException( "could not create request AirPlay transition for " +
                    device + " with session customer id" + customerId );
            }

            // create transition
            Transition transition = TransitionUtils.createRequestAirPlayTransition(
                device,
                airplayDestinationJson,
                scheduledDate,
                createdBy,
                transitionCreator );

            // STATE_NEW is set under createdBy before any check; airplayDestinationJson is never
            // inspected here, only passed to the factory above.
            transition.updateTransitionState( TransitionState.STATE_NEW, TransitionErrorCodes.NO_ERROR, createdBy, transitionPerformanceEvents );

            // check device
            if ( !device.getOs().isIosPlatform() )
            {
                LOGGER.info( "cancelling transition because " +
                    device + " has wrong OsPlatform" );
                transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG,
                    "system", transitionPerformanceEvents );

            }
            else if ( device.getManagedState() != ManagedState.managed )
            {
                // The enum is compared by identity, so any state other than managed, null
                // included, fails with ERROR_DEVICE_NOT_MANAGED.
                LOGGER.info( "cancelling device request AirPlay because " +
                    device + " is not managed" );
                transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED,
                    "system", transitionPerformanceEvents );
            }
            // check enrollment mode
            else if (
                !TransitionUtils.validateTransitionForCurrentEnrollmentMode( transition, device, false, createdBy ) )
            {
                LOGGER.info( MessageFormat.format(
                    "cancelling transition because {0} does not support the action due to its enrollment mode",
                    device ) );
                // Reached only for managed iOS devices, because the first failed check ends the
                // chain.
                transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE,
                    "system", transitionPerformanceEvents );
            }

            // Failed transitions are stored too, so callers learn the outcome from the returned
            // transition's state rather than from an exception.
            em.persist( transition );

            transitionStateHandler.handleTransitionState( transition );

            return transition;

        }
        catch ( PersistenceException e )
        {
            // No error event is fired and no error id is added here; for device 7 the message
            // reads "could not create request AirPlay transition for device with id 7".
            throw new PersistenceOperationException(
                "could not create request AirPlay transition for device with id " + deviceId,
                e );
        }
    }

}
