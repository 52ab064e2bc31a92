/*
 * Creates enrollment and app-reconfiguration transitions for devices, each carrying a fresh
 * enrollment token. A token is redrawn until the stored transitions return no match for it. The
 * asynchronous batch methods call the single-device methods through the container proxy from the
 * SessionContext. They themselves run without a transaction, so each device's REQUIRED call starts
 * and commits its own. The single-device methods check customer ownership and build the
 * transition. They mark it new, then failed if a precondition fails, and persist it and pass it to
 * the state handler. Android auto-enrollment needs the caller's transaction, skips the ownership
 * and precondition checks, starts at the notified state and sets the device to enrolling.
 */
package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.SecureRandomStringUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtilsService;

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
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;
import javax.persistence.TypedQuery;

import org.jboss.logging.Logger;

/**
 * Without a transaction by default; the methods that need one state their own attribute.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class EnrollmentWizard
{

    private final static Logger LOGGER = Logger.getLogger(EnrollmentWizard.class);

    /**
     * Shared alphabet of 22 lowercase letters for enrollment tokens and Windows enrollment
     * passwords. The letters i, j, l and o are not in it.
     */
    private static final char[] PASSWORD_CHARS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'k', 'm', 'n', 'p', 'q', 'r', 's', 't', 'u',
            'v', 'w', 'x', 'y', 'z'};

    @PersistenceContext
    private EntityManager em;
    @Inject
    protected MdmSystemConfiguration config;
    @Inject
    @OnPremEvent
    @CentralEvent
    protected Event<EventData> eventDataEvents;

    /**
     * Calls through sc.getBusinessObject go through the container, so the target method's
     * transaction attribute applies. A plain call on this would run inside the current context
     * unchanged.
     */
    @Resource
    private SessionContext sc;

    @Inject
    private TransitionStateHandler transitionStateHandler;

    @Inject
    private SystemProperties systemProperties;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    @Inject
    private TransitionUtilsService transitionUtilsService;

    /**
     * Runs asynchronously, each device in its own transaction; a failure for one device is logged and the loop
     * goes on with the next, so one bad id, or a device of another customer, does not stop the
     * batch.
     */
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void enrollDevices(List<Long> deviceIds,
                              Date scheduledDate,
                              Long customerId,
                              String createdBy,
                              TransitionCreator transitionCreator,
                              boolean dalvavioContainerManagement)
    {
        // A null list throws NullPointerException before any device is processed.
        for (Long deviceId : deviceIds)
        {
            try
            {
                // Batch enrollment never uses iOS user enrollment, passes no managed Apple ID, and
                // goes through the overload that sets no SSP configuration id.
                sc.getBusinessObject(EnrollmentWizard.class).enrollDevice(deviceId, scheduledDate, customerId, createdBy, transitionCreator, dalvavioContainerManagement, false, null);
            }
            catch (RuntimeException e)
            {
                String msg = "could not create enrollment transitions for multiple devices";
                LOGGER.error(msg, e);
            }
        }
    }

    /**
     * Six letters from PASSWORD_CHARS followed by two digits, for example "kpxamr47". That gives
     * 22^6 × 100 = 11,337,990,400 possible tokens. The method is static, so it can be called
     * without a bean instance.
     */
    public static String generateEnrollmentToken ()
    {
        return SecureRandomStringUtils.random(6, PASSWORD_CHARS) + SecureRandomStringUtils.randomNumeric(2);
    }

    /**
     * MANDATORY makes the container reject the call when no transaction is active. The persist and
     * the managed-state change then belong to the caller's transaction.
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public Transition autoEnrollAndroidDevice(Device device)
    {
        if (device == null)
        {
            throw new IllegalArgumentException("Device must not be null");
        }
        if (!device.getOs().isAndroidPlatform())
        {
            throw new IllegalArgumentException("Device platform is not android");
        }
        LOGGER.debug("starting autoenrollment of " + device);

        String enrollmentToken;
        boolean alreadyExists;
        // The lookup goes through the proxy, and its REQUIRED attribute joins the current
        // transaction. The loop ends only when no stored transition matches the drawn token.
        do
        {
            enrollmentToken = generateEnrollmentToken();
            alreadyExists = !sc.getBusinessObject(EnrollmentWizard.class).getTransitionsForEnrollmentToken(enrollmentToken).isEmpty();
        } while (alreadyExists);

        // The transition is scheduled for now and recorded as created by the system. The
        // central-backend flag from the system properties is passed through as in the other
        // methods.
        Transition transition = TransitionUtils.createEnrollmentTransition(device,
                enrollmentToken,
                new Date(), "system", TransitionCreator.system, systemProperties.isCentralBackend());
        // Goes straight to NOTIFIED. It skips the NEW state and the already-managed and
        // enrollment-error checks that enrollDevice applies.
        transition.updateTransitionState(
                TransitionState.STATE_NOTIFIED,
                TransitionErrorCodes.NO_ERROR,
                "system",
                transitionPerformanceEvents);

        em.persist(transition);
        transitionStateHandler.handleTransitionState(transition);
        // Set on the device object that was passed in, after the handler has run. It is stored
        // only if that object is managed by the caller's persistence context.
        device.setManagedState(ManagedState.enrolling);
        return transition;
    }

    /**
     * Delegates with a null SSP configuration id, so no sspConfigurationId property is set.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Transition enrollDevice(Long deviceId,
                                   Date scheduledDate,
                                   Long customerId,
                                   String createdBy,
                                   TransitionCreator transitionCreator,
                                   boolean dalvavioContainerManagement,
                                   boolean iosUserEnrollment,
                                   String managedAppleId) throws PersistenceOperationException
    {
        return enrollDevice(deviceId, scheduledDate, customerId, createdBy, transitionCreator, dalvavioContainerManagement,
                iosUserEnrollment, managedAppleId, null);
    }

    /**
     * REQUIRED joins the caller's transaction if one exists and otherwise starts one. The batch
     * methods rely on the second case.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Transition enrollDevice(Long deviceId,
                                   Date scheduledDate,
                                   Long customerId,
                                   String createdBy,
                                   TransitionCreator transitionCreator,
                                   boolean dalvavioContainerManagement,
                                   boolean iosUserEnrollment,
                                   String managedAppleId,
                                   Long sspConfigurationId) throws PersistenceOperationException
    {
        try
        {
            Device device = em.find(Device.class, deviceId);

            LOGGER.debug("starting enrollment of " + device);

            // An unknown id leaves device null, so this line throws NullPointerException. The
            // debug log above only prints "null".
            if (!customerId.equals(device.getDeviceGroup().getCustomer().getCustomerId()))
            {
                throw new SecurityException("could not create enrollment transition for " + device + " with session customer id" + customerId);
            }

            String enrollmentToken;
            boolean alreadyExists;
            do
            {
                enrollmentToken = generateEnrollmentToken();
                alreadyExists = !sc.getBusinessObject(EnrollmentWizard.class).getTransitionsForEnrollmentToken(enrollmentToken).isEmpty();
            } while (alreadyExists);

            Transition transition = TransitionUtils.createEnrollmentTransition(device,
                    enrollmentToken,
                    scheduledDate, createdBy, transitionCreator, systemProperties.isCentralBackend());

            // Flags are stored as the string "1". Each property is set only when its parameter
            // asks for it.
            if (sspConfigurationId != null)
            {
                transition.setProperty("sspConfigurationId", String.valueOf(sspConfigurationId));
            }
            if (dalvavioContainerManagement)
            {
                transition.setProperty("isDalvavioContainerEnrollment", "1");
            }
            if (iosUserEnrollment)
            {
                // Stored as passed, even when iosUserEnrollment is true and managedAppleId is
                // null.
                transition.setProperty("managedAppleId", managedAppleId);
                transition.setProperty("isIosUserEnrollment", "1");
            }
            // Both Windows Phone and Windows desktop devices get generated enrollment credentials
            // on the transition.
            if (device.getOs().isWinPhonePlatform() || device.getOs().isWinDesktopPlatform())
            {
                handleWindowsTransitions(device, transition);
            }

            transition.updateTransitionState(TransitionState.STATE_NEW,
                    TransitionErrorCodes.NO_ERROR,
                    createdBy,
                    transitionPerformanceEvents);

            // Unlike the checks in handlePotentialEnrollmentErrors, this failure is recorded under
            // createdBy, not "system". The other checks are skipped.
            if (ManagedState.managed.equals(device.getManagedState()))
            {
                LOGGER.info("cancelling device enrollment because " + device + " is already managed");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_DEVICE_ALREADY_ENROLLED,
                        createdBy, transitionPerformanceEvents);
            }
            else
            {
                handlePotentialEnrollmentErrors(device, transition, createdBy);
            }

            // Persisted whether the transition is new or already failed.
            em.persist(transition);
            transitionStateHandler.handleTransitionState(transition);

            return transition;
        }
        catch (PersistenceException e)
        {
            throw new PersistenceOperationException("could not create enrollment transition for device with id " + deviceId, e);
        }
    }

    /**
     * Package-private. It adds an 8-letter password from PASSWORD_CHARS and a user name. The name
     * is the assigned user's display name, or six random digits when the device has no user. It
     * also adds a random UUID.
     */
    void handleWindowsTransitions(Device device, Transition transition)
    {
        transition.setProperty("enrollmentPassword", SecureRandomStringUtils.random(8, PASSWORD_CHARS));
        if (device.getUser() != null)
        {
            transition.setProperty("enrollmentUser", device.getUser().getDisplayName());
        }
        else
        {
            transition.setProperty("enrollmentUser", SecureRandomStringUtils.randomNumeric(6));
        }
        transition.setProperty("windowsEnrollmentUUID", UUID.randomUUID().toString());
    }

    /**
     * The reverse of enrollment's rule: the device must already be managed. Only Windows Phone and
     * iOS platforms are accepted.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Transition reconfigureSmcApp(Long deviceId,
                                        Date scheduledDate,
                                        Long customerId,
                                        String createdBy,
                                        TransitionCreator transitionCreator) throws PersistenceOperationException
    {
        try
        {
            Device device = em.find(Device.class, deviceId);
            if (!customerId.equals(device.getDeviceGroup().getCustomer().getCustomerId()))
            {
                throw new SecurityException("could not create reconfigure smc app transition for " + device + " with session customer id" + customerId);
            }
            String enrollmentToken;
            boolean alreadyExists;
            do
            {
                enrollmentToken = generateEnrollmentToken();
                alreadyExists = !sc.getBusinessObject(EnrollmentWizard.class).getTransitionsForEnrollmentToken(enrollmentToken).isEmpty();
            } while (alreadyExists);

            Transition transition = TransitionUtils.createReconfigureSMCAppTransition(device,
                    enrollmentToken,
                    scheduledDate, createdBy, transitionCreator, systemProperties.isCentralBackend());
            transition.updateTransitionState(TransitionState.STATE_NEW,
                    TransitionErrorCodes.NO_ERROR,
                    createdBy,
                    transitionPerformanceEvents);

            // A non-managed Android device fails here with ERROR_DEVICE_OS_WRONG; the
            // managed-state check is never reached.
            if (!device.getOs().isWinPhonePlatform() && !device.getOs().isIosPlatform())
            {
                LOGGER.info("cancelling transition because " + device + " has wrong OsPlatform");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_DEVICE_OS_WRONG,
                        "system", transitionPerformanceEvents);

            }
            else if (!ManagedState.managed.equals(device.getManagedState()))
            {
                LOGGER.info("cancel reconfigure smc app because " + device + " is not managed");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED,
                        "system", transitionPerformanceEvents);
            }
            else
            {
                // Only devices that passed both checks above get the shared enrollment-error
                // checks.
                handlePotentialEnrollmentErrors(device, transition, createdBy);
            }
            em.persist(transition);
            transitionStateHandler.handleTransitionState(transition);
            return transition;
        }
        catch (PersistenceException e)
        {
            throw new PersistenceOperationException("could not create reconfigure smc app transition for device with id " + deviceId, e);
        }
    }

    /**
     * The service first computes an error code for the device. Any code other than NO_ERROR is
     * handed to the service together with the transition. Only when there is no error does the
     * enrollment-mode check run, so at most one of the two can fail the transition.
     */
    protected void handlePotentialEnrollmentErrors(Device device, Transition transition, String createdBy)
    {
        int errorCode = transitionUtilsService.determineEnrollmentAndReconfigureSmcTransitionErrorCode(device);
        if (TransitionErrorCodes.NO_ERROR != errorCode)
        {
            transitionUtilsService.handleInvalidEnrollmentTransition(device, transition, errorCode, createdBy);
        }
        else if (!TransitionUtils.validateTransitionForCurrentEnrollmentMode(transition, device, false, createdBy))
        {
            LOGGER.info(MessageFormat.format("cancelling transition because {0} does not support the action due to its enrollment mode", device));
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                    TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE,
                    "system", transitionPerformanceEvents);
        }
    }

    /**
     * Like enrollDevices, logs and skips a device that fails and goes on with the remaining ids.
     */
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void reconfigureSmcAppForDevices(List<Long> deviceIds,
                                            Date scheduledDate,
                                            Long customerId,
                                            String createdBy,
                                            TransitionCreator transitionCreator)
    {
        // Each id gets its own REQUIRED transaction through the proxy. A failure is logged with
        // the device id and the loop continues.
        for (Long deviceId : deviceIds)
        {
            try
            {
                sc.getBusinessObject(EnrollmentWizard.class).reconfigureSmcApp(deviceId, scheduledDate, customerId, createdBy, transitionCreator);
            }
            catch (RuntimeException e)
            {
                String msg = "could not create enrollment transition for device " + deviceId;
                LOGGER.error(msg, e);
            }
        }
    }

    /**
     * Runs the named query with the property name "enrollmentToken" and the token as its two
     * parameters. The callers treat a non-empty result as meaning the token is taken.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<Transition> getTransitionsForEnrollmentToken(String enrollmentToken)
    {
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.selectAllWithProps", Transition.class);
        tq.setParameter("param1", "enrollmentToken");
        tq.setParameter("param2", enrollmentToken);
        return tq.getResultList();
    }

}
