/*
 * Creates uninstall-profile transitions for devices and removes policy assignments from devices.
 * Every uninstall entry point funnels into createUninstallProfileTransition, whether it takes one
 * device, a list of device ids, the matching devices of groups or a list of installed profiles.
 * That method checks the device's customer, picks the profile id by platform, names, persists and
 * dispatches the transition. The asynchronous bulk methods log a PersistenceOperationException and
 * stop, while the single-device method lets it propagate. The unassign methods clear one
 * AssignedObject's managed object and SCEP renewal start date, drop its inactive components and
 * detach it once none remain.
 */
package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device_;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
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
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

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

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * The class default is NOT_SUPPORTED, and each public entry point opens its own transaction with
 * REQUIRES_NEW. The helpers createUninstallProfileTransition and unassignPolicyForDevice are
 * called directly from inside the bean, so they run in that caller's transaction rather than under
 * the class default.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class ProfileUninstallWizard {

    private static final Logger LOGGER = Logger.getLogger(ProfileUninstallWizard.class);

    @PersistenceContext
    private EntityManager em;

    // Fired once for each persistence failure in createUninstallProfileTransition, carrying the
    // same random id as the rethrown exception.
    @Inject
    private Event<ErrorEvent> errorEvents;
    @Inject
    private TransitionStateHandler transitionStateHandler;
    @Inject
    private DeviceDAO deviceDAO;
    // Handed to every updateTransitionState call made in this bean.
    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;


    // Runs asynchronously, so the caller gets neither result nor exception. The target devices
    // come from the given groups; installedProfile's own device only supplies the platform to
    // match.
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void uninstallProfileForGroups( List<Long> deviceGroupIds, InstalledProfile installedProfile, Date scheduledDate, Long customerId, String createdBy, TransitionCreator transitionCreator ) {
        try {
            List<Device> selectedDeviceFromGroup = new ArrayList<>();
            for (Long groupId : deviceGroupIds) {
                // An unknown group id makes find return null, and the resulting
                // NullPointerException is not caught here.
                DeviceGroup deviceGroup = em.find( DeviceGroup.class, groupId );
                for ( Device device : deviceGroup.getDevices() ) {
                    // Keeps devices on the same platform as the device the profile was read from
                    // and skips iOS user-enrolled devices. A device found in two groups is added
                    // twice and gets two transitions.
                    if ( device.getOs().getPlatform().equals( installedProfile.getDevice().getOs().getPlatform() ) &&
                            !ManagementType.IOS_USER_ENROLLED.equals( device.getManagementType() ) ) {
                        selectedDeviceFromGroup.add( device );
                    }
                }
            }
            // Nothing is created when no group yields a matching device, including when
            // deviceGroupIds is empty.
            if( selectedDeviceFromGroup.isEmpty() ) {
                LOGGER.info( "cancelling uninstall profile transition because selected groups do not contain any devices" );
                return;
            }
            // Transitions are created one at a time, and the first PersistenceOperationException
            // ends the loop, so the devices after it get none.
            for( Device device : selectedDeviceFromGroup ){
                createUninstallProfileTransition( device.getDeviceId(), installedProfile, scheduledDate, customerId, createdBy, transitionCreator );
            }
        } catch (PersistenceOperationException e) {
            String msg = "could not create uninstall profile transitions for multiple devices";
            LOGGER.error(msg, e);
        }
    }

    // Synchronous counterpart for one device: both the PersistenceOperationException and the
    // customer-check SecurityException reach the caller.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void uninstallProfileForDevice( Long deviceId, InstalledProfile installedProfile, Date scheduledDate, Long customerId, String createdBy, TransitionCreator transitionCreator ) throws PersistenceOperationException {

        createUninstallProfileTransition(deviceId, installedProfile, scheduledDate, customerId, createdBy, transitionCreator);
    }

    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void uninstallProfileForDevices( List<Long> deviceIds, InstalledProfile installedProfile, Date scheduledDate, Long customerId, String createdBy, TransitionCreator transitionCreator ) {
        try {
            // The first failing device stops the loop and later ids are skipped; the error is only
            // logged.
            for (Long deviceId : deviceIds) {
                createUninstallProfileTransition(deviceId, installedProfile, scheduledDate, customerId, createdBy, transitionCreator);
            }
        } catch (PersistenceOperationException e) {
            String msg = "could not create uninstall profile transitions for multiple devices";
            LOGGER.error(msg, e);
        }
    }

    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void uninstallProfiles( List<InstalledProfile> installedProfileList, Date scheduledDate, Long customerId, String createdBy, TransitionCreator transitionCreator ) {
        try {
            // Each profile is uninstalled from the device it is recorded on, so the list may span
            // several devices.
            for (InstalledProfile installedProfile : installedProfileList) {
                createUninstallProfileTransition(installedProfile.getDevice().getDeviceId(), installedProfile, scheduledDate, customerId, createdBy, transitionCreator);
            }
        } catch (PersistenceOperationException e) {
            String msg = "could not create uninstall profile transitions for multiple installed profiles";
            LOGGER.error(msg, e);
        }
    }

    // Builds, validates, persists and dispatches one uninstall transition and returns it, even
    // when it was already marked completely failed. Only a JPA PersistenceException is turned into
    // a PersistenceOperationException; other exceptions pass through unchanged.
    Transition createUninstallProfileTransition( Long deviceId, InstalledProfile installedProfile, Date scheduledDate, Long customerId, String createdBy, TransitionCreator transitionCreator ) throws PersistenceOperationException {

        LOGGER.debug("createUninstallProfileTransition()");

        try{
            Device device = em.find( Device.class, deviceId );
            // A device whose group belongs to another customer is rejected with an unchecked
            // SecurityException before anything is built. A missing device id fails here with a
            // NullPointerException instead.
            if ( !customerId.equals(device.getDeviceGroup().getCustomer().getCustomerId()) ) {
                throw new SecurityException("could not create uninstall profile transition for "
                        + device
                        + " with session customer id"
                        + customerId);
            }

            // Android and iOS provisioning profiles are addressed by UUID, other iOS and macOS
            // profiles by identifier. The provisioning test must come before the plain iOS branch.
            // On any other platform profileId stays null and the transition fails below with
            // ERROR_DEVICE_OS_WRONG.
            String profileId = null;
            boolean uninstallProvisioningProfile = false;
            if ( device.getOs().isAndroidPlatform() ) {
                profileId = installedProfile.getUuid();
            } else if ( device.getOs().isIosPlatform() && installedProfile.getProvisioningProfile() ) {
                profileId = installedProfile.getUuid();
                uninstallProvisioningProfile = true;
            } else if ( device.getOs().isIosPlatform() ) {
                profileId = installedProfile.getIdentifier();
            }else if( device.getOs().isMacOsPlatform() ){
                profileId = installedProfile.getIdentifier();
            }

            Transition transition = TransitionUtils.createUninstallProfileTransition( device, profileId, uninstallProvisioningProfile, scheduledDate, createdBy, transitionCreator );

            // Appends the version in parentheses unless it is empty or the name already ends with
            // it. Name "VPN" with version "2" gives "VPN (2)", while "VPN (2)" with version "2"
            // stays unchanged.
            StringBuilder sb = new StringBuilder();
            sb.append( installedProfile.getName() );
            if( StringUtils.isNotEmpty( installedProfile.getVersion() ) && !installedProfile.getName().endsWith(installedProfile.getVersion() + ")") ) {
                sb.append( " (" + installedProfile.getVersion() + ")" );
            }
            transition.setName( sb.toString() );
            // Recorded first as new under createdBy. A later check may move it to completely
            // failed under the actor "system"; when no check fails it stays new.
            transition.updateTransitionState(
                    TransitionState.STATE_NEW, TransitionErrorCodes.NO_ERROR, createdBy, transitionPerformanceEvents
            );

            // Android, iOS and macOS go on to the state checks; any other platform is cancelled
            // with -64.
            if ( device.getOs().isAndroidPlatform() || device.getOs().isIosPlatform() || device.getOs().isMacOsPlatform() ) {

                // Management is checked before the enrollment mode, so an unmanaged device reports
                // ERROR_DEVICE_NOT_MANAGED even if its enrollment mode would also reject it.
                if ( device.getManagedState() != ManagedState.managed ) {

                    LOGGER.info("cancelling uninstall profile transition because " + device + " is not managed");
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

            // Failed transitions are persisted too, so each request that gets this far leaves a
            // record before the state handler sees it.
            em.persist( transition );

            transitionStateHandler.handleTransitionState(transition);

            return transition;

        }catch( PersistenceException e ) {

            // The random id links the ErrorEvent to the rethrown exception's message, for example
            // "[id=<uuid>] could not create uninstall profile transition for device with id 42".
            String errid = UUID.randomUUID().toString();
            String msg = "could not create uninstall profile transition for device with id " + deviceId;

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

    // Looks the entry up by its AssignedObject id, unlike unassignPolicyForDevice, which matches
    // the assigned managed object id. The device is loaded through the DAO's owner check with the
    // given customer.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void unassignPolicy(final Long deviceId, final Long assignedObejctId, final Long customerId) {

        final Device device = deviceDAO.getByIdWithOwnerCheck(deviceId, customerId, Device_.assignedObjects);

        final Set<AssignedObject> assignedObjects = device.getAssignedObjects();
        final Predicate<AssignedObject> assignedEqualsId = ao -> ao.getAssignedObjectId().equals(assignedObejctId);
        // Only the first matching entry is handled; when none matches, the method does nothing.
        final Optional<AssignedObject> objectToUnassignAsOptional = assignedObjects.stream().filter(assignedEqualsId).findFirst();

        if (objectToUnassignAsOptional.isPresent()) {
            final AssignedObject objectToUnassign = objectToUnassignAsOptional.get();

            // The SCEP renewal start date is keyed by the managed object id, so it is removed
            // before assigned is cleared and that id is lost.
            if (objectToUnassign.getAssigned() != null) {
                DeviceUtils.removeScepRenewalStartDate(device, objectToUnassign.getAssigned().getManagedObjectId());
                objectToUnassign.setAssigned(null);
            }

            // Components are collected first and removed afterwards, so the map is not changed
            // while its values are streamed. Only entries whose active value is null are removed.
            final List<String> componentsToRemove = objectToUnassign.getActiveAssignedObjects().values().stream()
                    .filter(aao -> aao.getActive() == null)
                    .map(aao -> aao.getComponent())
                    .collect(Collectors.toList());

            componentsToRemove.forEach(component -> objectToUnassign.getActiveAssignedObjects().remove(component));
            // With components A (active null) and B (active set), B is left, so the entry stays on
            // the device with assigned null. With only A, the entry is removed from the device.
            if (MapUtils.isEmpty(objectToUnassign.getActiveAssignedObjects())) {
                device.getAssignedObjects().remove(objectToUnassign);
            }
        }

    }

    // Runs asynchronously and handles the devices in order in one new transaction; no exception is
    // caught here.
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void unassignPolicyForDevices(List<Long> deviceIds, Long managedObjectId, Long currentCustomerId) {
        for (Long deviceId : deviceIds) {
            unassignPolicyForDevice(deviceId, managedObjectId, currentCustomerId);
        }
    }

    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void unassignPolicyForGroups(List<Long> deviceGroupIds, Long managedObjectId, Long customerId, OsPlatform platform) {
        try {
            // The managed object decides the filter: for an iOS profile, its profile type narrows
            // the devices by management type.
            ManagedObject managedObject = em.find(ManagedObject.class, managedObjectId);
            // Stays null for anything that is not an iOS profile; then only the platform filter
            // below applies.
            IosProfileType iOSProfiletype = null;
            if (ManagedObjectType.iosProfile.equals(managedObject.getManagedObjectType())) {
                iOSProfiletype = IosProfile.class.cast(managedObject).getIosProfileType();
            }
            List<Device> selectedDeviceFromGroup = new ArrayList<>();
            for (Long groupId : deviceGroupIds) {
                DeviceGroup deviceGroup = em.find(DeviceGroup.class, groupId);
                for(Device device : deviceGroup.getDevices()) {
                    // Only devices on the given platform are chosen, and for an iOS profile only
                    // those whose management type suits its type. A device in several groups is
                    // handled more than once; later passes find nothing to remove.
                    if (device.getOs().getPlatform().equals(platform) && (iOSProfiletype == null || iOSProfiletype.isValidManagementType(device.getManagementType()))) {
                        selectedDeviceFromGroup.add(device);
                    }
                }
            }
            // Nothing is unassigned when no group yields a matching device.
            if (selectedDeviceFromGroup.isEmpty()) {
                LOGGER.info("cancelling unassigning policy because selected groups do not contain any devices");
                return;
            }
            for (Device device : selectedDeviceFromGroup) {
                unassignPolicyForDevice(device.getDeviceId(), managedObjectId, customerId);
            }
        } catch (PersistenceOperationException e) {
            String msg = "could not unassign policies for multiple devices";
            LOGGER.error(msg, e);
        }
    }

    // Matches the entry whose assigned managed object has the given id, skipping entries with
    // nothing assigned, then clears it the same way as unassignPolicy.
    protected void unassignPolicyForDevice(Long deviceId, Long managedObjectId, Long currentCustomerId) {
        final Device device = deviceDAO.getByIdWithOwnerCheck(deviceId, currentCustomerId, Device_.assignedObjects);

        final Set<AssignedObject> assignedObjects = device.getAssignedObjects();
        final Predicate<AssignedObject> assignedEqualsId = ao -> ao.getAssigned() != null && ao.getAssigned().getManagedObjectId().equals(managedObjectId);
        final Optional<AssignedObject> objectToUnassignAsOptional = assignedObjects.stream().filter(assignedEqualsId).findFirst();

        if (objectToUnassignAsOptional.isPresent()) {
            final AssignedObject objectToUnassign = objectToUnassignAsOptional.get();

            if (objectToUnassign.getAssigned() != null) {
                DeviceUtils.removeScepRenewalStartDate(device, objectToUnassign.getAssigned().getManagedObjectId());
                objectToUnassign.setAssigned(null);
            }

            final List<String> componentsToRemove = objectToUnassign.getActiveAssignedObjects().values().stream()
                    .filter(aao -> aao.getActive() == null)
                    .map(aao -> aao.getComponent())
                    .collect(Collectors.toList());

            componentsToRemove.forEach(component -> objectToUnassign.getActiveAssignedObjects().remove(component));
            if (MapUtils.isEmpty(objectToUnassign.getActiveAssignedObjects())) {
                device.getAssignedObjects().remove(objectToUnassign);
            }
        }
    }

}
