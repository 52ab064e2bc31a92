/*
 * Receives requests to put a profile or policy onto devices and carries each one out in one of two
 * ways. Android and iOS configuration profiles become persisted install-profile transitions.
 * Windows, macOS, Chrome, Android IoT, Android and iOS policies are written straight onto the
 * device's assignment records, or queued as AssignPolicyMessages, and a push trigger may follow.
 * Group entry points query devices by platform and group ids, skip devices whose management type
 * does not fit, and then call a per-device method. Each per-device method loads the Device and
 * ManagedObject through the entity manager and checks that the session customer owns the device.
 * On a JPA failure it fires an ErrorEvent and throws a PersistenceOperationException; both carry
 * the same random error id. SCEP renewal picks one of these paths from the managed object's
 * subclass.
 */
package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.google.common.collect.Lists;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.MessagingException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevisionService;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.messaging.AssignPolicyMessage;
import com.dalvavio.mobilecontrol.server.commons.messaging.Messaging;
import com.dalvavio.mobilecontrol.server.commons.messaging.TriggerMessage;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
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
import javax.persistence.TypedQuery;

import org.jboss.logging.Logger;

/**
 * Methods without their own attribute run with no transaction, so every method that writes
 * entities carries REQUIRES_NEW or is reached from one that does. These EJB annotations act only
 * on calls that go through the container; the many calls inside this class are plain Java calls
 * and run in the caller's transaction and thread.
 */
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Stateless
@Interceptors(DebugMethodCallInterceptor.class)
public class InstallProfileWizard
{
    /**
     * Batch size for queued AssignPolicyMessages, and the initial capacity of the reused message
     * list; for example, 2500 device ids go out as batches of 1000, 1000 and 500.
     */
    private static final int PARTITION_SIZE = 1000;
    private final static Logger LOGGER = Logger.getLogger(InstallProfileWizard.class);

    /**
     * Entities loaded through this context are managed, so changes made to a Device, such as
     * adding or removing assigned objects or setting properties, are written when the surrounding
     * transaction commits, without an explicit persist.
     */
    @PersistenceContext
    private EntityManager em;

    @Inject
    protected Messaging messagingService;

    /**
     * Fired on every PersistenceException, with severity HIGH and category JPA; the event's error
     * id matches the "[id=...]" prefix of the exception that follows, so a log line can be matched
     * to its event.
     */
    @Inject
    private Event<ErrorEvent> errorEvents;
    @Inject
    private ManagedObjectRevisionService revisionService;
    @Inject
    private TransitionStateHandler transitionStateHandler;
    /**
     * Passed into every updateTransitionState call so each state change of a transition is
     * reported through this event.
     */
    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Runs on its own thread with a new transaction; the caller gets no result and no exception,
     * and failures are only logged.
     */
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void installProfileForGroups(List<Long> deviceGroupIds, Long managedObjectId, Date scheduledDate, Long customerId, String createdBy, TransitionCreator transitionCreator)
    {
        /*
         * Add transition for each device in selected device groups and managedObject platform
         */
        try
        {
            // The latest revision, not the current ManagedObject row, supplies both the platform
            // used in the device query and the type used to filter management types.
            ManagedObjectRevision managedObjectRevision = revisionService.getLastRevision(managedObjectId);
            OsPlatform platform = managedObjectRevision.getOsPlatform();
            ManagedObjectType type = managedObjectRevision.getManagedObjectType();
            // Without a platform the device query cannot be built, so no transition is created for
            // any device.
            if (platform == null)
            {
                LOGGER.warn("cancelling install profile transition because managed object platform is null");
            } else
            {
                // param1 is the list of group ids and param2 the platform, so only devices of the
                // revision's platform come back.
                TypedQuery<Device> tq = em.createNamedQuery("Device.select_all_by_platform_and_in_device_groups", Device.class);
                tq.setParameter("param1", deviceGroupIds);
                tq.setParameter("param2", platform);
                List<Device> resultList = tq.getResultList();
                boolean anyMatchingDevice = false;
                for (Device device : resultList)
                {
                    // Devices whose management type the object's type rejects are skipped with no
                    // failed transition, unlike the checks inside createInstallProfileTransition,
                    // which persist a failed one.
                    if (type.isValidManagementType(device.getManagementType()))
                    {
                        // A PersistenceOperationException on one device ends the loop, and devices
                        // later in the list get no transition; a SecurityException for a device of
                        // another customer is not caught here and leaves the method.
                        createInstallProfileTransition(device.getDeviceId(), managedObjectId, scheduledDate, customerId, createdBy, transitionCreator);
                        anyMatchingDevice = true;
                    }
                }
                // The flag only decides this log line; it says nothing about whether the created
                // transitions later succeed.
                if (!anyMatchingDevice)
                {
                    LOGGER.info("cancelling install profile transition because selected groups do not contain any devices");
                }
            }
        }
        catch (PersistenceOperationException e)
        {
            String msg = "could not create install profile transitions for multiple devices";
            LOGGER.error(msg, e);
        }
    }

    /**
     * Synchronous single-device variant; the created transition is dropped and exceptions reach
     * the caller.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void installProfileForDevice(Long deviceId, Long managedObjectId, Date scheduledDate, Long customerId,
                                        String createdBy, TransitionCreator transitionCreator) throws PersistenceOperationException
    {
        createInstallProfileTransition(deviceId, managedObjectId, scheduledDate, customerId, createdBy, transitionCreator);
    }

    /**
     * Same as installProfileForDevice but hands back the persisted transition, whose state is
     * already NEW or COMPLETELY_FAILED.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Transition installProfileForDeviceAndGetTransition(Long deviceId, Long managedObjectId, Date scheduledDate, Long customerId,
                                        String createdBy, TransitionCreator transitionCreator) throws PersistenceOperationException
    {
        return createInstallProfileTransition(deviceId, managedObjectId, scheduledDate, customerId, createdBy, transitionCreator);
    }

    /**
     * Asynchronous list variant; a null list returns at once, an empty list does nothing, and the
     * first persistence failure ends the loop with only a log entry.
     */
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void installProfileForDevices(List<Long> deviceIds, Long managedObjectId, Date scheduledDate, Long customerId, String createdBy, TransitionCreator transitionCreator)
    {
        if (deviceIds == null)
        {
            return;
        }

        try
        {
            for (Long deviceId : deviceIds)
            {
                createInstallProfileTransition(deviceId, managedObjectId, scheduledDate, customerId, createdBy, transitionCreator);
            }
        }
        catch (PersistenceOperationException e)
        {
            String msg = "could not create install profile transitions for multiple devices";
            LOGGER.error(msg, e);
        }
    }

    /**
     * The device list must not be null. An IllegalArgumentException or SecurityException from
     * assignWinProfileToDevice is not caught and ends the whole batch.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void assignWinProfileForDevices(List<Long> deviceIds, Long managedObjectId, Long customerId,
                                                 String createdBy, boolean trigger, ManagedObjectType managedObjectType)
    {
        try
        {
            for (Long deviceId : deviceIds)
            {
                assignWinProfileToDevice(deviceId, managedObjectId, customerId, createdBy, trigger, managedObjectType);
            }
        }
        catch (PersistenceOperationException e)
        {
            String msg = "could not assign profile for multiple devices";
            LOGGER.error(msg, e);
        }
    }

    /**
     * Unlike installProfileForGroups, the platform comes from the current ManagedObject rather
     * than its last revision.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void assignWinProfileForDeviceGroups(List<Long> deviceGroupIds, Long managedObjectId, Long customerId,
                                                String createdBy, boolean trigger, ManagedObjectType managedObjectType)
    {
        try
        {
            ManagedObject managedObject = em.find(ManagedObject.class, managedObjectId);

            OsPlatform platform = managedObject.getOsPlatform();

            TypedQuery<Device> tq = em.createNamedQuery("Device.select_all_by_platform_and_in_device_groups", Device.class);
            tq.setParameter("param1", deviceGroupIds);
            tq.setParameter("param2", platform);
            List<Device> resultList = tq.getResultList();

            boolean anyMatchingDevice = false;
            for (Device device : resultList)
            {
                // This pre-filter uses the caller's managedObjectType, and
                // assignWinProfileToDevice runs the same management-type check again per device.
                if (managedObjectType.isValidManagementType(device.getManagementType()))
                {
                    assignWinProfileToDevice(device.getDeviceId(), managedObjectId, customerId, createdBy, trigger, managedObjectType);
                    anyMatchingDevice = true;
                }
            }

            if (!anyMatchingDevice)
            {
                LOGGER.info("cancelling profile/policy assignment because selected groups do not contain any matching devices");
            }
        }
        catch (PersistenceOperationException e)
        {
            String msg = "could not assign profile for multiple devices";
            LOGGER.error(msg, e);
        }
    }

    /**
     * Only queues AssignPolicyMessages; no entity is changed here. With no attribute of its own it
     * runs outside any transaction. Enums are sent by name: OsPlatform.android becomes the string
     * "android".
     */
    @Asynchronous
    public void assignAndroidPolicyForDevices(List<Long> deviceIds, Long managedObjectId, Long customerId,
                                                  String createdBy, AndroidProfileType type, boolean trigger)
    {
        policyAssignmentForMultipleDevices(
                deviceIds,
                managedObjectId,
                customerId,
                createdBy,
                type.name(),
                OsPlatform.android.name(),
                trigger);
    }

    /**
     * Runs outside any transaction and only reads device ids before queuing messages.
     */
    @Asynchronous
    public void assignAndroidPolicyForDeviceGroups(List<Long> deviceGroupIds, Long managedObjectId, Long customerId,
                                                   String createdBy, AndroidProfileType type, boolean trigger)
    {
        try
        {
            // param3 passes the managed object id, so the result depends on that object as well as
            // on platform and groups.
            TypedQuery<Long> tq = em.createNamedQuery("Device.select_all_ids_by_platform_and_in_device_groups_without_assigned_object", Long.class);
            tq.setParameter("param1", deviceGroupIds);
            tq.setParameter("param2", OsPlatform.android);
            tq.setParameter("param3", managedObjectId);

            // A direct call: the messages are built and sent on this method's own asynchronous
            // thread, not on a further one.
            assignAndroidPolicyForDevices(tq.getResultList(), managedObjectId, customerId, createdBy, type, trigger);
        }
        catch (PersistenceOperationException e)
        {
            String msg = "could not assign profile for multiple devices";
            LOGGER.error(msg, e);
        }
    }

    /**
     * iOS counterpart of assignAndroidPolicyForDevices; the type and the "ios" platform name are
     * sent as strings.
     */
    @Asynchronous
    public void assignIosPolicyForDevices(List<Long> deviceIds, Long managedObjectId, Long customerId,
                                              String createdBy, IosProfileType type, boolean trigger)
    {
        policyAssignmentForMultipleDevices(
                deviceIds,
                managedObjectId,
                customerId,
                createdBy,
                type.name(),
                OsPlatform.ios.name(),
                trigger);
    }

    @Asynchronous
    public void assignIosPolicyForDeviceGroups(List<Long> deviceGroupIds, Long managedObjectId, Long customerId,
                                               String createdBy, IosProfileType type, boolean trigger)
    {
        try
        {
            // Same query as the Android group variant, with OsPlatform.ios as the platform.
            TypedQuery<Long> tq = em.createNamedQuery("Device.select_all_ids_by_platform_and_in_device_groups_without_assigned_object", Long.class);
            tq.setParameter("param1", deviceGroupIds);
            tq.setParameter("param2", OsPlatform.ios);
            tq.setParameter("param3", managedObjectId);

            assignIosPolicyForDevices(tq.getResultList(), managedObjectId, customerId, createdBy, type, trigger);
        }
        catch (PersistenceOperationException e)
        {
            String msg = "could not assign profile for multiple devices";
            LOGGER.error(msg, e);
        }
    }

    /**
     * deviceIds must not be null, since size() is read first. An empty list sends nothing but
     * still logs both debug lines with a count of 0.
     */
    void policyAssignmentForMultipleDevices(List<Long> deviceIds, Long managedObjectId, Long customerId, String createdBy, String type, String platform, boolean trigger)
    {
        try
        {
            LOGGER.debug("Sending " + deviceIds.size() + " AssignPolicyMessages to queue");

            // Lists.partition cuts the list into consecutive views of at most PARTITION_SIZE ids;
            // only the last one can be shorter.
            List<List<Long>> partition = Lists.partition(deviceIds, PARTITION_SIZE);
            List<AssignPolicyMessage> messagesToSend = new ArrayList<>(PARTITION_SIZE);
            for (List<Long> deviceIdPartition : partition)
            {
                for (Long device : deviceIdPartition)
                {
                    messagesToSend.add(AssignPolicyMessage.buildAssignPolicyMessage(
                            device,
                            managedObjectId,
                            customerId,
                            createdBy,
                            type,
                            trigger,
                            platform));
                }

                // A batch that fails to send is logged inside sendAssignPolicyMessages and the
                // loop goes on with the next batch, so one lost batch does not stop the rest.
                sendAssignPolicyMessages(messagesToSend);
                // The list is reused across batches; clearing it after each send keeps one
                // partition's messages from being sent again with the next.
                messagesToSend.clear();
            }

            LOGGER.debug("Sent " + deviceIds.size() + " AssignPolicyMessages to queue");
        }
        catch (PersistenceOperationException e)
        {
            LOGGER.error("could not assign policy for multiple devices", e);
        }
    }

    /**
     * Creates the transition with state NEW. Then the first failing check in the else-if chain,
     * whether OS platform, managed state or enrollment mode, moves it to COMPLETELY_FAILED with
     * "system" as actor. It is persisted in either case and then passed to the state handler, so a
     * rejected device still leaves a failed transition record. Example: an iOS device with an
     * Android revision fails the platform check with ERROR_DEVICE_OS_WRONG.
     */
    Transition createInstallProfileTransition(Long deviceId, Long managedObjectId, Date scheduledDate, Long customerId, String createdBy, TransitionCreator transitionCreator)
                                              throws PersistenceOperationException
    {
        LOGGER.debug("createInstallProfileTransition()");
        try
        {
            // An unknown id makes find return null, and the customer check below then throws a
            // NullPointerException.
            Device device = em.find(Device.class, deviceId);

            // customerId must not be null, because equals is called on it. A mismatch throws
            // SecurityException, which the PersistenceException handler below does not catch.
            if (!customerId.equals(device.getDeviceGroup().getCustomer().getCustomerId()))
            {
                throw new SecurityException("could not create install profile transition for " + device + " with session customer id" + customerId);
            }

            // The transition is tied to the latest revision at this moment, not to the current
            // ManagedObject row.
            ManagedObjectRevision managedObjectRevision = revisionService.getLastRevision(managedObjectId);

            Transition transition = TransitionUtils.createInstallProfileTransition(device, managedObjectRevision, scheduledDate, createdBy, transitionCreator);
            // NEW is recorded with the requesting user before any check, so a failed transition
            // shows both states.
            transition.updateTransitionState(TransitionState.STATE_NEW, TransitionErrorCodes.NO_ERROR, createdBy, transitionPerformanceEvents);

            // check for correct os platform
            if (!(device.getOs().isAndroidPlatform() || device.getOs().isIosPlatform()) ||
                    !(device.getOs().getPlatform().equals(managedObjectRevision.getOsPlatform())))
            {
                // Only Android and iOS devices qualify, and the device's platform must equal the
                // revision's platform.
                LOGGER.info("cancelling transition because " + device + " has wrong OsPlatform");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG, "system", transitionPerformanceEvents);
            }

            // check for managed state
            else if (device.getManagedState() != ManagedState.managed)
            {
                LOGGER.info("cancelling install profile transition because " + device + " is not managed");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED, "system", transitionPerformanceEvents);
            }

            // check for enrollment mode restrictions
            else if (!TransitionUtils.validateTransitionForCurrentEnrollmentMode(transition, device, false, createdBy))
            {
                LOGGER.info(MessageFormat.format("cancelling transition because {0} does not support the action due to its enrollment mode", device));
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE, "system", transitionPerformanceEvents);
            }

            // Persisted after the checks, so the stored row already holds its first outcome.
            em.persist(transition);

            // Called for new and failed transitions alike; it runs in the caller's transaction
            // after persist.
            transitionStateHandler.handleTransitionState(transition);

            return transition;
        }
        catch (PersistenceException e)
        {
            // Only JPA failures reach this block. The UUID appears both in the event and as the
            // "[id=...]" prefix of the exception message.
            String errid = UUID.randomUUID().toString();
            String msg = "could not create install profile transition for device with id " + deviceId;
            errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA, errid));
            throw new PersistenceOperationException("[id=" + errid + "] " + msg, e);
        }
    }

    /**
     * The steps run in this order: load entities, check the customer, check the type, then leave
     * silently on a management-type or platform mismatch. Next it adds the assignment if missing,
     * prunes other assignments of the same type, and optionally triggers. No persist is issued;
     * the changes are made on the managed Device.
     */
    protected void assignWinProfileToDevice(Long deviceId, Long managedObjectId, Long customerId, String createdBy, boolean trigger, ManagedObjectType managedObjectType)
            throws PersistenceOperationException
    {
        LOGGER.debug("assignWinProfileToDevice()");
        try
        {
            Device device = em.find(Device.class, deviceId);
            ManagedObject managedObject = em.find(ManagedObject.class, managedObjectId);

            if (!customerId.equals(device.getDeviceGroup().getCustomer().getCustomerId()))
            {
                throw new SecurityException("could not assign profile for " + device + " with session customer id" + customerId);
            }

            // Only the Windows profile and policy types are accepted. The type check comes after the
            // tenant check, so a foreign device reports a SecurityException first.
            if (managedObjectType == null ||
                    (!managedObjectType.equals(ManagedObjectType.winphoneProfile) && !managedObjectType.equals(ManagedObjectType.windesktopProfile)
                            && !managedObjectType.equals(ManagedObjectType.windowsIotPolicy)))
            {
                throw new IllegalArgumentException("managedObjectType is null or contains wrong type");
            }

            // check for management type
            if (!managedObjectType.isValidManagementType(device.getManagementType())) {
                // A device with an unsuitable management type is left unchanged without an error
                // or trigger.
                return;
            }

            // check for correct os platform
            if (!ManagedObjectUtils.isOsPlatformSupported(device.getOs().getPlatform(), managedObject))
            {
                return;
            }

            // Because the type check above admits only the three Windows types, one of the
            // branches below always sets the key.
            String assignedObjectKey = null;
            if (ManagedObjectType.winphoneProfile.equals(managedObjectType))
            {
                assignedObjectKey = "native windows phone client";
            }
            else if (ManagedObjectType.windesktopProfile.equals(managedObjectType))
            {
                assignedObjectKey = "native windows desktop client";
            }
            else if (ManagedObjectType.windowsIotPolicy.equals(managedObjectType))
            {
                assignedObjectKey = "native windows iot client";
            }

            // add managed object to device
            createNewAssignedObjectIfNeeded(managedObjectType, device, managedObject, assignedObjectKey);

            unassignedAssignedObjects(managedObjectId, managedObjectType, device, assignedObjectKey);

            if (trigger)
            {
                // sendTriggerMessage sends this only when the device is in the managed state,
                // after a 5-second delay.
                sendTriggerMessage(TriggerMessage.buildWindowsMdmTriggerMessage(device.getDeviceId()), device);
            }
        }
        catch (PersistenceException e)
        {
            String errid = UUID.randomUUID().toString();
            String msg = "could not create install profile transition for device with id " + deviceId;
            errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA, errid));
            throw new PersistenceOperationException("[id=" + errid + "] " + msg, e);
        }
    }

    /**
     * Unlike the Windows, macOS and Chrome methods, the management-type and platform checks come
     * before the customer check here, so an unsuitable device of another customer returns silently
     * instead of throwing. The customer check also requires the managed object to be assigned to
     * the session customer.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void assignAndroidPolicyToDevice(Long deviceId, Long managedObjectId, Long customerId,
                                            String createdBy, AndroidProfileType type, boolean trigger)
            throws PersistenceOperationException
    {
        LOGGER.debug("assignAndroidPolicyToDevice()");
        try
        {
            Device device = em.find(Device.class, deviceId);
            ManagedObject managedObject = em.find(ManagedObject.class, managedObjectId);

            // check for management type
            if (!type.isValidManagementType(device.getManagementType())) {
                return;
            }

            // check for correct os platform
            if (!ManagedObjectUtils.isOsPlatformSupported(device.getOs().getPlatform(), managedObject)) {
                return;
            }

            // Either condition alone throws: the device belongs to another customer, or no
            // assigned customer of the managed object has the session customer id.
            if (!customerId.equals(device.getDeviceGroup().getCustomer().getCustomerId()) ||
                managedObject.getAssignedCustomers().stream().noneMatch(c -> c.getCustomerId().equals(customerId)))
            {
                throw new SecurityException("could not assign profile for " + device + " with session customer id" + customerId);
            }

            // Both server-side properties are reset to "0" after the assignment, in the same
            // transaction.
            DeviceUtils.assignManagedObjectToDevice(device, managedObject, createdBy);

            // Reset decommission-triggered flags
            device.setProperty("sse_app.dalvavioContainer_decommissionTriggered", "0", DevicePropertyType.server);
            device.setProperty("ssw_app.dalvavioContainer_decommissionTriggered", "0", DevicePropertyType.server);
            
            if (trigger)
            {
                // The SmSec push and the SMC check are independent, so one assignment can send
                // both triggers.
                if (AndroidProfileType.SMSEC_CONFIGURATION.equals(type) && DeviceUtils.isSmSecAppEnrolled(device))
                {
                    triggerSmSecViaGcm(device);
                }

                triggerSmcIfNeeded(device, managedObject);
            }
        }
        catch (PersistenceException e)
        {
            String errid = UUID.randomUUID().toString();
            String msg = "could not assign profile for device with id " + deviceId;
            errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA, errid));
            throw new PersistenceOperationException("[id=" + errid + "] " + msg, e);
        }
    }

    /**
     * Only the first branch whose condition holds decides. A payload branch holds only when the
     * matching app is not enrolled, so a SmSec payload on a device with SmSec enrolled falls
     * through to the SSW check. For an Android-for-Work profile the result is whether the device
     * is enrolled for it. A push is sent only for Android or iOS devices.
     */
    public void triggerSmcIfNeeded(Device device, ManagedObject managedObject)
    {
        boolean triggerSmc = false;
        if (ManagedObjectUtils.containsSmsecSpecificPayload(managedObject) && !DeviceUtils.isSmSecAppEnrolled(device))
        {
            triggerSmc = true;
        }
        else if (ManagedObjectUtils.containsDalvavioContainerConfigRelevantToSsw(managedObject) && !DeviceUtils.isSswAppEnrolled(device))
        {
            triggerSmc = true;
        }
        else if (ManagedObjectUtils.containsDalvavioContainerConfigRelevantToSse(managedObject) && !DeviceUtils.isSseAppEnrolled(device))
        {
            triggerSmc = true;
        }
        else if (managedObject instanceof AndroidProfile &&
                (AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(((AndroidProfile) managedObject).getAndroidProfileType()) ||
                 AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(((AndroidProfile) managedObject).getAndroidProfileType()))) {
            triggerSmc = DeviceUtils.isAfwEnrolled(device);
        }

        if (triggerSmc)
        {
            if (device.getOs().isAndroidPlatform())
            {
                // Android devices get the trigger through the GCM builder.
                triggerSmcViaGcm(device);
            }

            if (device.getOs().isIosPlatform())
            {
                // A direct call, so the @Asynchronous on triggerSmcViaApns does not apply and it
                // runs on this thread.
                triggerSmcViaApns(device);
            }
        }
    }

    public void triggerSmSecViaGcm(Device device)
    {
        // Like every trigger here, this is sent only if the device is in the managed state.
        TriggerMessage triggerMessage = TriggerMessage.buildAndroidSmSecTriggerMessage(device.getDeviceId());
        sendTriggerMessage(triggerMessage, device);
    }

    void triggerSmSecViaApns(Device device)
    {
        // The silent-push category string is passed as given to the iOS SmSec message builder.
        sendTriggerMessage(TriggerMessage.buildIosSmSecAppTriggerMessage(device.getDeviceId(), "iossmsecapp.silent"), device);
    }

    public void triggerSmcViaGcm(Device device)
    {
        TriggerMessage triggerMessage = TriggerMessage.buildAndroidSmcTriggerMessage(device.getDeviceId());
        sendTriggerMessage(triggerMessage, device);
    }

    public void triggerChromeSecurityExtension(Device device)
    {
        // Builds an FCM trigger with the given string prefix and sends it through the same
        // managed-state gate as the other triggers.
        TriggerMessage triggerMessage = TriggerMessage.buildGoogleFcmTriggerMessage(device.getDeviceId(), "chrome_extension_app.");
        sendTriggerMessage(triggerMessage, device);
    }

    @Asynchronous
    public void triggerSmcViaApns(Device device)
    {
        // Only this trigger gets an explicit message id before sending.
        TriggerMessage triggerMessage = TriggerMessage.buildIosAppTriggerMessage(device.getDeviceId(), "iosapp.silent");
        triggerMessage.setMessageId("Synchronize");
        sendTriggerMessage(triggerMessage, device);
    }

    /**
     * There is no throws clause, yet PersistenceOperationException is thrown below; the compiler
     * only allows this for an unchecked exception, so callers of any method here are never forced
     * to catch it.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void assignIosPolicyToDevice(Long deviceId, Long managedObjectId, Long customerId,
                                        String createdBy, IosProfileType type, boolean trigger)
    {
        LOGGER.debug("assignIosPolicyToDevice()");
        try
        {
            Device device = em.find(Device.class, deviceId);
            ManagedObject managedObject = em.find(ManagedObject.class, managedObjectId);

            // check for management type
            if (!type.isValidManagementType(device.getManagementType())) {
                return;
            }

            // check for correct os platform
            if (!ManagedObjectUtils.isOsPlatformSupported(device.getOs().getPlatform(), managedObject))
            {
                return;
            }

            // Same customer and assigned-customer checks as the Android variant, and likewise
            // after the silent returns.
            if (!customerId.equals(device.getDeviceGroup().getCustomer().getCustomerId()) ||
                    managedObject.getAssignedCustomers().stream().noneMatch(c -> c.getCustomerId().equals(customerId)))
            {
                throw new SecurityException("could not assign profile for " + device + " with session customer id" + customerId);
            }

            DeviceUtils.assignManagedObjectToDevice(device, managedObject, createdBy);

            // Reset decommission-triggered flags
            device.setProperty("sse_app.dalvavioContainer_decommissionTriggered", "0", DevicePropertyType.server);
            device.setProperty("ssw_app.dalvavioContainer_decommissionTriggered", "0", DevicePropertyType.server);

            if (trigger)
            {
                // Unlike the Android variant, the SmSec push and the SMC check exclude each other.
                // A device enrolled only for SmSec, or an smsec-type profile on a device with the
                // SmSec app, gets only the SmSec push.
                if (DeviceUtils.isSmSecOnlyEnrolled(device)
                        || (IosProfileType.smsec.equals(type) && DeviceUtils.isSmSecAppEnrolled(device)))
                {
                    triggerSmSecViaApns(device);
                }
                else
                {
                    triggerSmcIfNeeded(device, managedObject);
                }
            }
        }
        catch (PersistenceException e)
        {
            String errid = UUID.randomUUID().toString();
            String msg = "could not assign for device with id " + deviceId;
            errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA, errid));
            throw new PersistenceOperationException("[id=" + errid + "] " + msg, e);
        }
    }

    /**
     * Mutates the passed message by setting a 5-second delay before sending. A MessagingException
     * is logged and swallowed, so the assignment that requested the trigger still goes through.
     */
    private void sendTriggerMessage(TriggerMessage triggerMessage, Device device)
    {
        try
        {
            // Devices that are not in the managed state get no message, only an info log.
            if (ManagedState.managed.equals(device.getManagedState()))
            {
                triggerMessage.setDelayInSeconds(5);
                messagingService.sendTriggerMessage(triggerMessage);
            }
            else
            {
                LOGGER.info("Skip sending trigger because device is not managed " + device);
            }
        }
        catch (MessagingException e)
        {
            LOGGER.error(String.format("%s: %s", "could not send " + triggerMessage + " to worker for " + device,e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }
    }

    /**
     * One messaging call per batch. A failure drops that batch, logs it and returns normally, so
     * the caller goes on to the next batch.
     */
    void sendAssignPolicyMessages(List<AssignPolicyMessage> messagesToSend)
    {
        try
        {
            messagingService.sendAssignPolicyMessages(messagesToSend);
        }
        catch (MessagingException e)
        {
            LOGGER.error(String.format("%s: %s", "could not send multiple messages to worker",e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }
    }

    /**
     * An entry counts as present only if its assigned object is non-null and has the same managed
     * object id. An entry kept earlier with assigned set to null for the same object does not
     * count, so assigning it again adds a second entry.
     */
    protected void createNewAssignedObjectIfNeeded(ManagedObjectType managedObjectType, Device device, ManagedObject managedObject, String assignedObjectKey)
    {
        Optional<AssignedObject> found = device.getAssignedObjects().stream()
                .filter(ao ->   ao.getAssigned() != null
                        && ao.getAssigned().getManagedObjectId().equals(managedObject.getManagedObjectId()))
                .findFirst();

        if (!found.isPresent())
        {
            AssignedObject newAssignment = new AssignedObject();
            newAssignment.setAssigned(managedObject);
            newAssignment.setDevice(device);
            newAssignment.setManagedObjectType(managedObjectType);
            // The new entry gets an active revision under the per-type key with a null value;
            // unassignedAssignedObjects later reads this key when deciding whether to keep an
            // entry.
            newAssignment.setActiveRevision(assignedObjectKey, null);

            device.getAssignedObjects().add(newAssignment);
        }
    }

    /**
     * Only entries of the same type that point to a different object, or to none, are touched:
     * their link is cleared and they are removed unless still active under the key. Example:
     * assigning D among winphone A (active), winphone B (inactive) and windesktop C clears A but
     * keeps it, removes B, and leaves C and D unchanged.
     */
    protected void unassignedAssignedObjects(Long managedObjectId, ManagedObjectType managedObjectType, Device device, String assignedObjectKey)
    {
        List<AssignedObject> toRemove = new ArrayList<>();

        for (AssignedObject currentAssignedObjectEntry : device.getAssignedObjects())
        {
            // Entries of the same type whose assigned is already null pass this test, so they are
            // dropped once the key no longer reports them active.
            if (!managedObjectType.equals(currentAssignedObjectEntry.getManagedObjectType()) ||
                    (currentAssignedObjectEntry.getAssigned() != null && currentAssignedObjectEntry.getAssigned().getManagedObjectId().equals(managedObjectId)))
            {
                continue;
            }

            // set "assigned" to NULL
            currentAssignedObjectEntry.setAssigned(null);

            // check if assigned policy is already active on device
            if (currentAssignedObjectEntry.getActiveAssignedObjects().containsKey(assignedObjectKey) &&
                    currentAssignedObjectEntry.getActiveAssignedObjects().get(assignedObjectKey).getActive() != null) {

                // keep the entry while it is still active
                continue;
            }

            // collect for removal; cannot be removed while iterating
            toRemove.add(currentAssignedObjectEntry);
        }

        // remove collected entries from the device's assigned objects
        device.getAssignedObjects().removeAll(toRemove);
    }

    /**
     * The platform is fixed to macOS, and assignMacOsPolicyToDevice repeats the management-type
     * check for each device.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void assignMacOsPolicyForDeviceGroups(List<Long> deviceGroupIds, Long managedObjectId, Long customerId,
                                                   String createdBy, boolean trigger)
    {
        try
        {
            TypedQuery<Device> tq = em.createNamedQuery("Device.select_all_by_platform_and_in_device_groups", Device.class);
            tq.setParameter("param1", deviceGroupIds);
            tq.setParameter("param2", OsPlatform.macos);
            List<Device> resultList = tq.getResultList();

            boolean anyMatchingDevice = false;
            for (Device device : resultList)
            {
                // An exception thrown for one device ends the loop, and the remaining devices stay
                // unassigned.
                if (ManagedObjectType.macosPolicy.isValidManagementType(device.getManagementType()))
                {
                    assignMacOsPolicyToDevice(device.getDeviceId(), managedObjectId, customerId, createdBy, trigger);
                    anyMatchingDevice = true;
                }
            }

            if (!anyMatchingDevice)
            {
                LOGGER.info("cancelling profile/policy assignment because selected groups do not contain any matching devices");
            }
        }
        catch (PersistenceOperationException e)
        {
            String msg = "could not assign policy for multiple devices";
            LOGGER.error(msg, e);
        }
    }

    /**
     * Chrome counterpart of the macOS group method; assignChromePolicyToDevice sends no trigger.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void assignChromePolicyForDeviceGroups(List<Long> deviceGroupIds, Long managedObjectId, Long customerId,
                                                  String createdBy, boolean trigger)
    {
        try
        {
            TypedQuery<Device> tq = em.createNamedQuery("Device.select_all_by_platform_and_in_device_groups", Device.class);
            tq.setParameter("param1", deviceGroupIds);
            tq.setParameter("param2", OsPlatform.chrome);
            List<Device> resultList = tq.getResultList();

            boolean anyMatchingDevice = false;
            for (Device device : resultList)
            {
                // Devices whose management type does not fit the Chrome policy type are skipped
                // here.
                if (ManagedObjectType.chromePolicy.isValidManagementType(device.getManagementType()))
                {
                    assignChromePolicyToDevice(device.getDeviceId(), managedObjectId, customerId, createdBy, trigger);
                    anyMatchingDevice = true;
                }
            }

            if (!anyMatchingDevice)
            {
                LOGGER.info("cancelling profile/policy assignment because selected groups do not contain any matching devices");
            }
        }
        catch (PersistenceOperationException e)
        {
            String msg = "could not assign policy for multiple devices";
            LOGGER.error(msg, e);
        }
    }

    /**
     * The device list must not be null. A persistence failure stops the loop and is only logged,
     * while a SecurityException leaves the method.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void assignMacOsPolicyForDevices(List<Long> deviceIds, Long managedObjectId, Long customerId,
                                               String createdBy, boolean trigger)
    {
        try
        {
            for (Long deviceId : deviceIds)
            {
                assignMacOsPolicyToDevice(deviceId, managedObjectId, customerId, createdBy, trigger);
            }
        }
        catch (PersistenceOperationException e)
        {
            String msg = "could not assign policy for multiple devices";
            LOGGER.error(msg, e);
        }
    }

    /**
     * Same loop for Chrome; each device is checked again for customer, management type and
     * platform.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void assignChromePolicyForDevices(List<Long> deviceIds, Long managedObjectId, Long customerId,
                                             String createdBy, boolean trigger)
    {
        try
        {
            for (Long deviceId : deviceIds)
            {
                assignChromePolicyToDevice(deviceId, managedObjectId, customerId, createdBy, trigger);
            }
        }
        catch (PersistenceOperationException e)
        {
            String msg = "could not assign policy for multiple devices";
            LOGGER.error(msg, e);
        }
    }

    /**
     * All devices are handled in this one new transaction, one after another.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void assignAndroidIotPolicyForDevices(List<Long> deviceIds, Long managedObjectId, Long customerId,
                                                 String createdBy, boolean trigger)
    {
        try
        {
            for (Long deviceId : deviceIds)
            {
                assignAndroidIotPolicyToDevice(deviceId, managedObjectId, customerId, createdBy, trigger);
            }
        }
        catch (PersistenceOperationException e)
        {
            String msg = "could not assign policy for multiple devices";
            LOGGER.error(msg, e);
        }
    }

    // One android iot policy per device: a new assignment replaces the previous one, which stays
    // listed under the "android iot policy" key until the device no longer reports it active.
    protected void assignAndroidIotPolicyToDevice(Long deviceId, Long managedObjectId, Long customerId,
                                                  String createdBy, boolean trigger)
            throws PersistenceOperationException
    {
        // The customer check comes first, so a device of another customer throws even if its type
        // would have been skipped.
        LOGGER.debug("assignAndroidIotPolicyToDevice()");
        try
        {
            Device device = em.find(Device.class, deviceId);
            ManagedObject managedObject = em.find(ManagedObject.class, managedObjectId);

            if (!customerId.equals(device.getDeviceGroup().getCustomer().getCustomerId()))
            {
                throw new SecurityException("could not assign policy for " + device + " with session customer id" + customerId);
            }

            // check for management type
            if (!ManagedObjectType.androidIotPolicy.isValidManagementType(device.getManagementType())) {
                return;
            }

            // check for correct os platform
            if (!ManagedObjectUtils.isOsPlatformSupported(device.getOs().getPlatform(), managedObject))
            {
                return;
            }

            // Both calls use the same fixed key, so the activity check while pruning reads the key
            // that new entries are created under.
            createNewAssignedObjectIfNeeded(ManagedObjectType.androidIotPolicy, device, managedObject, "android iot policy");

            unassignedAssignedObjects(managedObjectId, ManagedObjectType.androidIotPolicy, device, "android iot policy");

            if (trigger)
            {
                // Always the GCM SMC trigger, without the payload checks in triggerSmcIfNeeded,
                // but still only for a managed device.
                triggerSmcViaGcm(device);
            }
        }
        catch (PersistenceException e)
        {
            String errid = UUID.randomUUID().toString();
            String msg = "could not create assign policy for device with id " + deviceId;
            errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA, errid));
            throw new PersistenceOperationException("[id=" + errid + "] " + msg, e);
        }
    }

    /**
     * Checks only the device's customer, not the managed object's assigned customers as the
     * Android and iOS methods do.
     */
    protected void assignMacOsPolicyToDevice(Long deviceId, Long managedObjectId, Long customerId,
                                                String createdBy, boolean trigger)
            throws PersistenceOperationException
    {
        LOGGER.debug("assignMacOsPolicyToDevice()");
        try
        {
            Device device = em.find(Device.class, deviceId);
            ManagedObject managedObject = em.find(ManagedObject.class, managedObjectId);

            if (!customerId.equals(device.getDeviceGroup().getCustomer().getCustomerId()))
            {
                throw new SecurityException("could not assign policy for " + device + " with session customer id" + customerId);
            }

            // check for management type
            if (!ManagedObjectType.macosPolicy.isValidManagementType(device.getManagementType())) {
                return;
            }

            // check for correct os platform
            if (!ManagedObjectUtils.isOsPlatformSupported(device.getOs().getPlatform(), managedObject))
            {
                return;
            }

            DeviceUtils.assignManagedObjectToDevice(device, managedObject, createdBy);

            if (trigger)
            {
                // A push leaves only if triggerSmcIfNeeded finds a need and the device's OS
                // reports Android or iOS platform.
                triggerSmcIfNeeded(device, managedObject);
            }
        }
        catch (PersistenceException e)
        {
            String errid = UUID.randomUUID().toString();
            String msg = "could not create assign policy for device with id " + deviceId;
            errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA, errid));
            throw new PersistenceOperationException("[id=" + errid + "] " + msg, e);
        }
    }

    /**
     * Assigns like the macOS method but sends no trigger of any kind.
     */
    protected void assignChromePolicyToDevice(Long deviceId, Long managedObjectId, Long customerId,
                                              String createdBy, boolean trigger)
            throws PersistenceOperationException
    {
        LOGGER.debug("assignChromePolicyToDevice()");
        try
        {
            Device device = em.find(Device.class, deviceId);
            ManagedObject managedObject = em.find(ManagedObject.class, managedObjectId);

            if (!customerId.equals(device.getDeviceGroup().getCustomer().getCustomerId()))
            {
                throw new SecurityException("could not assign policy for " + device + " with session customer id" + customerId);
            }

            // check for management type
            if (!ManagedObjectType.chromePolicy.isValidManagementType(device.getManagementType())) {
                return;
            }

            // check for correct os platform
            if (!ManagedObjectUtils.isOsPlatformSupported(device.getOs().getPlatform(), managedObject))
            {
                return;
            }

            DeviceUtils.assignManagedObjectToDevice(device, managedObject, createdBy);
        }
        catch (PersistenceException e)
        {
            String errid = UUID.randomUUID().toString();
            String msg = "could not create assign policy for device with id " + deviceId;
            errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA, errid));
            throw new PersistenceOperationException("[id=" + errid + "] " + msg, e);
        }
    }

    /**
     * Chooses a path from the loaded object's subclass. Android DEVICE_CONFIGURATION and iOS
     * configuration profiles get a new install transition. The listed policy-like types are first
     * flagged for forced update and then assigned again with trigger on. Any other type, or an
     * unknown id that makes find return null, does nothing. All calls are direct and share this
     * method's new transaction.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void installAnyProfileOrPolicyForScepRenewal(Long deviceId, Long managedObjectId, Date scheduledDate, Long customerId,
                                                          String createdBy, TransitionCreator transitionCreator)
    {
        ManagedObject managedObject = em.find(ManagedObject.class, managedObjectId);

        if (managedObject instanceof AndroidProfile) {
            AndroidProfile androidProfile = (AndroidProfile) managedObject;
            if (AndroidProfileType.DEVICE_CONFIGURATION.equals(androidProfile.getAndroidProfileType()))
            {
                installProfileForDevice(deviceId, managedObjectId, scheduledDate, customerId, createdBy, transitionCreator);
            }
            else if (AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(androidProfile.getAndroidProfileType()) ||
                     AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(androidProfile.getAndroidProfileType()) ||
                     AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(androidProfile.getAndroidProfileType()))
            {
                // The bulk update runs in the database before the assignment; as with any JPA bulk
                // update, entities already loaded in this context do not show the new flag.
                setForceUpdate(deviceId, managedObjectId);
                assignAndroidPolicyToDevice(deviceId, managedObjectId, customerId, createdBy, androidProfile.getAndroidProfileType(), true);
            }
        }
        else if (managedObject instanceof IosProfile) {
            IosProfile iosProfile = (IosProfile) managedObject;
            if (IosProfileType.configuration.equals(iosProfile.getIosProfileType()))
            {
                installProfileForDevice(deviceId, managedObjectId, scheduledDate, customerId, createdBy, transitionCreator);
            }
            else if (IosProfileType.dalvavioContainerConfiguration.equals(iosProfile.getIosProfileType()))
            {
                setForceUpdate(deviceId, managedObjectId);
                assignIosPolicyToDevice(deviceId, managedObjectId, customerId, createdBy, iosProfile.getIosProfileType(), true);
            }
        }
        else if (managedObject instanceof MacOsPolicy) {
            setForceUpdate(deviceId, managedObjectId);
            assignMacOsPolicyToDevice(deviceId, managedObjectId, customerId, createdBy, true);
        }
        else if (managedObject instanceof WindowsDesktopProfile) {
            setForceUpdate(deviceId, managedObjectId);
            assignWinProfileToDevice(deviceId, managedObjectId, customerId, createdBy, true, ManagedObjectType.windesktopProfile);
        }
        else if (managedObject instanceof WindowsPhoneProfile) {
            setForceUpdate(deviceId, managedObjectId);
            assignWinProfileToDevice(deviceId, managedObjectId, customerId, createdBy, true, ManagedObjectType.winphoneProfile);
        }
        else if (managedObject instanceof ChromePolicy) {
            setForceUpdate(deviceId, managedObjectId);
            assignChromePolicyToDevice(deviceId, managedObjectId, customerId, createdBy, true);
        }
    }

    /**
     * executeUpdate needs an active transaction, so this must be reached from a method such as
     * installAnyProfileOrPolicyForScepRenewal that has one. param1 is the device id and param2 the
     * managed object id.
     */
    void setForceUpdate(Long deviceId, Long managedObjectId)
    {
        em.createNamedQuery("ActiveAssignedObject.NQ_UPDATE_SET_FORCEUPDATE_TRUE_BY_DEVICEID_AND_MANAGEDOBJECTID")
                .setParameter("param1", deviceId)
                .setParameter("param2", managedObjectId)
                .executeUpdate();
    }
}
