/*
 * Builds an activation lock bypass transition for one device, runs it through a fixed series of
 * eligibility checks, and stores it whatever the outcome. The customer of the device's group must
 * match the caller's customer id, otherwise a SecurityException stops the call before anything is
 * created. The transition starts as STATE_NEW, and the first failing check moves it to
 * STATE_COMPLETELY_FAILED with a matching error code, so later checks are skipped. In every case
 * the transition is persisted, passed to the state handler and returned. Only persistence failures
 * become exceptions, and each is first reported through an error event.
 */
package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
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

/**
 * Checks and creates an activation lock bypass transition for a device
 */
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Stateless
@Interceptors( DebugMethodCallInterceptor.class )
public class ActivationLockBypassWizard
{
    private static final Logger LOGGER = Logger.getLogger( ActivationLockBypassWizard.class );

    /**
     * Container-managed persistence context: the lookup and the persist in the business method
     * both run in that method's own new transaction.
     */
    @PersistenceContext
    private EntityManager em;

    /**
     * Receives one ErrorEvent for each persistence failure in the business method, fired before
     * the wrapping exception is thrown.
     */
    @Inject
    private Event<ErrorEvent> errorEvents;

    /**
     * Gets the transition only after it has been persisted, in whatever state the checks left it.
     */
    @Inject
    private TransitionStateHandler transitionStateHandler;

    /**
     * Passed to every updateTransitionState call, so the initial state change and each failure go
     * through the same event source.
     */
    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * create activation lock bypass transition for a device
     * 
     * @param deviceId
     *            id of device to remove ios device activation lock
     * @return created transition, cancelled if the device does not meet the requirements
     * @throws PersistenceOperationException
     */
    @TransactionAttribute( value = TransactionAttributeType.REQUIRES_NEW )
    public Transition activationLockBypassForDevice(
        Long deviceId,
        Date scheduledDate,
        Long customerId,
        String createdBy,
        TransitionCreator transitionCreator )
        throws PersistenceOperationException
    {
        // Only PersistenceException is caught; the SecurityException below and other runtime
        // errors leave the method unchanged.
        try
        {
            // The id must name an existing device, because find returns null for an unknown id and
            // the next line dereferences the result.
            Device device = em.find( Device.class, deviceId );

            // customerId must be non-null because equals is called on it; Long.equals compares
            // values, not references.
            if ( !customerId.equals( device.getDeviceGroup().getCustomer().getCustomerId() ) )
            {
                // Thrown before the transition exists, so nothing is persisted or handed to the
                // state handler; as a runtime exception it also makes the container roll back the
                // method's transaction.
                throw new SecurityException( "could not create activation lock bypass transition for " +
                    device + " with session customer id" + customerId );
            }

            // create transition
            Transition transition = TransitionUtils.createActivationLockBypassTransition(
                device,
                scheduledDate,
                createdBy,
                transitionCreator );
            // Every transition first enters STATE_NEW under createdBy; the checks below can only
            // move it on, always with the actor "system".
            transition.updateTransitionState( TransitionState.STATE_NEW, TransitionErrorCodes.NO_ERROR, createdBy, transitionPerformanceEvents );

            // check device
            if ( !device.getOs().isIosPlatform() )
            {
                LOGGER.info( "cancelling device activation lock bypass because " +
                    device + " is not a iOS device" );
                // The else-if chain stops at the first failed check, so a non-iOS device gets
                // ERROR_DEVICE_OS_WRONG even if it also lacks a bypass code or a serial number.
                transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG,
                    "system", transitionPerformanceEvents );

            }
            // check if a device is supervised, only supervised devices are supported
            else if ( !DeviceUtils.isIosDeviceSupervised( device ) )
            {
                LOGGER.info( "cancelling device activation lock bypass because " +
                    device + " is not supervised" );
                transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_NOT_SUPERVISED,
                    "system", transitionPerformanceEvents );
            }
            else if ( !DeviceUtils.isActivationLockBypassCodeAvailabale( device ) )
            {
                LOGGER.info( "cancelling device activation lock bypass because " +
                    device + " has not delivered a bypass code yet" );
                transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_BYPASS_CODE_NOT_FOUND,
                    "system", transitionPerformanceEvents );
            }
            // check serial number
            else if ( !DeviceUtils.isSerialAvailabale( device ) )
            {
                LOGGER.info( "cancelling device activation lock bypass because " +
                    device + " has not delivered a serial number yet" );
                // A missing serial number and a missing product name both map to ERROR_GENERAL;
                // only the log message tells the two cases apart.
                transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_GENERAL,
                    "system", transitionPerformanceEvents );
            }
            // check product name
            else if ( !DeviceUtils.isProductNameAvailabale( device ) )
            {
                LOGGER.info( "cancelling device activation lock bypass because " +
                    device + " has not delivered a product name yet" );
                transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_GENERAL,
                    "system", transitionPerformanceEvents );
            }
            // check if activation lock bypass is activated for the customer
            else if ( !CustomerUtils.isActivationLockBypassActivated( device.getDeviceGroup().getCustomer() ) )
            {
                LOGGER.info( "cancelling device activation lock bypass for " +
                    device + ", because activation lock bypass is not enabled for customer" );
                // Customer-level checks come after all device checks, so an unsupervised device of
                // a customer without the feature reports ERROR_DEVICE_NOT_SUPERVISED.
                transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED,
                    TransitionErrorCodes.ERROR_FEATURE_NOT_ACTIVATED, "system", transitionPerformanceEvents );
            }
            // check if a APNS certificate is installed
            else if ( !CustomerUtils.isApnsCertificateInstalled( device.getDeviceGroup().getCustomer() ) )
            {
                LOGGER.info( "cancelling device activation lock bypass for " +
                    device + ", because customer has no APNS certificate installed" );
                transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_IOS_DEVICE_APNS_NOT_AVAILABLE,
                    "system", transitionPerformanceEvents );
            }
            // check enrollment mode
            else if (
                !TransitionUtils.validateTransitionForCurrentEnrollmentMode( transition, device, false, createdBy ) )
            {
                LOGGER.info( MessageFormat.format(
                    "cancelling transition because {0} does not support the action due to its enrollment mode",
                    device ) );
                // Reached only when every earlier check has passed, because the enrollment mode
                // validation is the last condition in the chain.
                transition.updateTransitionState( TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE,
                    "system", transitionPerformanceEvents );
            }

            // Persisted in every outcome, so a rejected request still leaves a
            // STATE_COMPLETELY_FAILED transition carrying its error code instead of raising an
            // exception.
            em.persist( transition );

            // Called after persist so that the handler sees a stored transition; the same object,
            // now managed by em, is what the caller gets back.
            transitionStateHandler.handleTransitionState( transition );

            return transition;
        }
        catch ( PersistenceException e )
        {
            // A fresh random id links the fired ErrorEvent to the thrown exception. For device 42
            // the message becomes "[id=<that id>] could not create activation lock bypass
            // transition for device with id 42".
            final String errid = UUID.randomUUID().toString();
            final String msg = "could not create activation lock bypass transition for device with id " + deviceId;
            // The event goes out before the throw, so it is recorded even though the caller
            // receives only the wrapped exception.
            errorEvents.fire( new ErrorEvent(
                e,
                new Date(),
                null,
                createdBy,
                null,
                ErrorEvent.Severity.HIGH,
                msg,
                ErrorEvent.ErrorCategory.JPA,
                errid ) );
            throw new PersistenceOperationException( "[id=" + errid + "] " + msg, e );
        }
    }

}
