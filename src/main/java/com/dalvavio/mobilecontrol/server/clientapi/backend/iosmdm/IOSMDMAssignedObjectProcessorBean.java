/*
 * Drives a per-device queue of install and remove steps for user-enrollment iOS profiles, sending
 * one MDM command at a time. processAssignedObjects builds the queue from the device's assigned
 * objects and installed profiles, with installs ahead of removals, and returns the first command.
 * Each later command result comes in through handleAssignedObjectCommandResult, which records the
 * outcome on the assigned objects and takes the next entry. Between requests the queue lives in a
 * cache keyed by device id, and every dequeue is written back before the command goes out. The run
 * ends when the queue is empty or the device answers NotNow; the cache entry is then dropped, a
 * passcode-policy property is set and compliance is checked again.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.iosmdm;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dalvavio.mobilecontrol.server.clientapi.backend.ProfileTools;
import com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.NSObjectUtilities;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObject;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObjectError;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.cache.Cache;
import com.dalvavio.mobilecontrol.server.commons.cache.CacheContainer;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCheckerBean;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.MissingPlaceholderValueException;
import com.dalvavio.mobilecontrol.server.commons.exception.PlaceholderFormatException;
import com.dalvavio.mobilecontrol.server.commons.exception.PlaceholderReplacementException;
import com.dalvavio.mobilecontrol.server.commons.exception.ScepConnectionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMCommand;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMConstants;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMTools;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.GenericProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevisionService;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * This Bean acts as facade to Installing and Removing assigned objects for iOS devices with management
 * type <code>IOS_USER_ENROLLED</code>:
 * <ul>
 *     <li>Determine the profiles to be installed and removed
 *         (compare {@link #processAssignedObjects(Device)})
 *
 *     <li>Create the according MDM commands for installing or removing them
 *
 *     <li>Check if the commands were applied successfully
 *         (compare {@link #handleRemoveAssignedUserPolicyResult(Device, String, NSDictionary, Long)}
 *         and {@link #handleInstallAssignedUserPolicyResult(Device, String, Long)})
 *
 *     <li>End the handling if a command yielded the "NotNow" result
 *         (compare {@link #endHandleAssignedObjectsPhase(Device)})
 *
 *     <li>Determine to be removed profiles
 *         (compare {@link #findAssignedIosUserPoliciesToRemove(Device)})
 * </ul>
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
@LocalBean
public class IOSMDMAssignedObjectProcessorBean implements NSObjectUtilities {
    private static final Logger LOGGER = Logger.getLogger(IOSMDMAssignedObjectProcessorBean.class);

    @Inject
    protected ManagedObjectRevisionService managedObjectRevisionService;
    @Inject
    protected ProfileTools profileTools;
    /**
     * Source of the "iosMdmAssignedObjectStateCache" cache, which maps a device id to its pending
     * queue; loadStateContainer, storeStateContainer and endHandleAssignedObjectsPhase all go
     * through it.
     */
    @Inject
    protected CacheContainer iosMdmAssignedObjectStateCache;
    @Inject
    protected IosProfileDAO iosProfileDao;
    @Inject
    protected ComplianceCheckerBean complianceCheckerBean;
    /**
     * Used here only to look up the ScepRenewalDuration property of an applied profile.
     */
    @Inject
    protected GenericProfileDAO genericProfileDao;

    /**
     * Analyse if an assigned object handling is necessary for a user enrolled iOS device and start it.
     *
     * @param device for which this request gets processed
     * @return the first command of the assigned object handling, or an empty {@link CommandResultResponse}
     *         when nothing needs to be handled
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public CommandResultResponse processAssignedObjects(final Device device) {
        LOGGER.trace("processAssignedObjects()");
        CommandResultResponse response = new CommandResultResponse();
        // Devices of any other management type get the empty response, and the cache is not
        // touched.
        if (ManagementType.IOS_USER_ENROLLED.equals(device.getManagementType())) {
            // The queue is rebuilt from the current device state rather than loaded, so any older
            // cached queue for this device is overwritten once the first entry is dequeued and
            // stored.
            final IOSMDMAssignedObjectStateContainer stateContainer =
                prepareManagedObjectStateContainerForUserEnrolledDevice(device);
            // With nothing to install or remove, no phase starts and no compliance check runs.
            if (stateContainer.hasMoreObjectsToHandle()) {
                getLogger().debug(device + " has assigned object which needs to be handled");
                response = processAssignedObjectsForUserEnrolled(device, stateContainer);
            }
        }
        return response;
    }

    /**
     * Handle the arrival of a command result. If the <code>commandId</code> represents a Policy handling
     * (Installation/Removal) its result is evaluated. Afterwards the next assigned object gets handled,
     * unless the status is "NotNow".
     *
     * @param device           for which this handling takes place
     * @param status           status of the command result
     * @param result           the command result
     * @param commandId        separate which command was processed
     * @param assignedObjectId id of the assigned object the command was created for
     * @return an empty or specific {@link CommandResultResponse} to continue processing
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public CommandResultResponse handleAssignedObjectCommandResult(final Device device, final String status,
                                                                  final NSDictionary result, final Long commandId,
                                                                  final Long assignedObjectId) {
        LOGGER.trace("handleAssignedObjectCommandResult()");
        // Any command id other than these two skips result evaluation and only advances to the
        // next queued object.
        if (IOSMDMCommand.INSTALL_ASSIGNED_IOS_USER_ENROLLMENT_POLICY_ID == commandId.longValue()) {
            handleInstallAssignedUserPolicyResult(device, status, assignedObjectId);
        } else if (IOSMDMCommand.REMOVE_ASSIGNED_IOS_USER_ENROLLMENT_POLICY_ID == commandId.longValue()) {
            handleRemoveAssignedUserPolicyResult(device, status, result, assignedObjectId);
        }
        final CommandResultResponse response;
        // The result handlers above have already run at this point, so a NotNow install has
        // dropped its applying marker. The remaining queued entries are thrown away with the cache
        // entry, and the next processAssignedObjects call rebuilds them from the device state.
        if ("NotNow".equals(status)) {
            endHandleAssignedObjectsPhase(device);
            response = new CommandResultResponse();
        } else {
            // loadStateContainer returns an empty container when the cache has no entry, and
            // processing then ends the phase at once.
            final IOSMDMAssignedObjectStateContainer stateContainer = loadStateContainer(device);
            response = processAssignedObjectsForUserEnrolled(device, stateContainer);
        }
        return response;
    }

    /**
     * Pops one queued entry, saves the shorter queue, and turns the entry into a single command
     * response; an empty queue ends the phase and returns the empty response. Install entries
     * whose object is gone from the device, and installs whose profile cannot be generated, are
     * skipped by recursing, so one call may use up several entries. A state other than the two
     * known ones yields an empty response without ending the phase.
     */
    protected CommandResultResponse processAssignedObjectsForUserEnrolled(
        final Device device, final IOSMDMAssignedObjectStateContainer stateContainer) {
        LOGGER.trace("processAssignedObjectsForUserEnrolled()");
        CommandResultResponse response = new CommandResultResponse();
        if (stateContainer.hasMoreObjectsToHandle()) {
            final IOSMDMAssignedObjectStateContainer.IOSMDMAssignedObjectState nextObjectToHandle =
                stateContainer.getAndRemoveNextAssignedObjectToHandle();
            // Saving before the command is built means the entry is not retried if building fails;
            // the next result goes on with the following entry.
            storeStateContainer(device, stateContainer);
            if ("install_user_policy".equals(nextObjectToHandle.getState())) {
                // Install entries hold only an assigned object id, so the object is looked up
                // again on the device to get its current assignment.
                final Optional<AssignedObject> assignedObjectOptional = device.getAssignedObjects().stream()
                    .filter(ao -> ao.getAssignedObjectId().equals(nextObjectToHandle.getAssignedObjectId()))
                    .findAny();
                if (assignedObjectOptional.isPresent()) {
                    response = createInstallAssignedUserPolicyCommand(assignedObjectOptional.get(), device,
                        stateContainer);
                } else {
                    // assigned object not found, try the next entry:
                    response = processAssignedObjectsForUserEnrolled(device, stateContainer);
                }
            } else if ("remove_user_policy".equals(nextObjectToHandle.getState())) {
                // Remove entries carry the profile identifier themselves and need no device
                // lookup; the id is -1 for installed profiles that have no matching assigned
                // object.
                response = createRemoveAssignedUserPolicyCommand(nextObjectToHandle);
            }
        } else {
            endHandleAssignedObjectsPhase(device);
        }
        return response;
    }

    protected CommandResultResponse createRemoveAssignedUserPolicyCommand(
        final IOSMDMAssignedObjectStateContainer.IOSMDMAssignedObjectState nextObjectToHandle) {
        LOGGER.trace("createRemoveAssignedUserPolicyCommand()");
        return new CommandResultResponse(
            IOSMDMTools.createRemoveAssignedIosUserEnrollmentPolicyCommand(
                nextObjectToHandle.getAssignedObjectId(),
                nextObjectToHandle.getProfileIdentifier()));
    }

    /**
     * Loads the latest revision of the assigned profile, personalizes its payload for this device
     * and wraps it in an install command.
     */
    protected CommandResultResponse createInstallAssignedUserPolicyCommand(
        final AssignedObject assignedObject, final Device device,
        final IOSMDMAssignedObjectStateContainer stateContainer) {
        LOGGER.trace("createInstallAssignedUserPolicyCommand()");
        // The last revision is taken, not the one active before, so every install entry moves the
        // device to the newest revision.
        final IosProfileRevision revision = managedObjectRevisionService.getLastRevision(
            assignedObject.getAssigned().getManagedObjectId(), IosProfileRevision.class);
        CommandResultResponse response;
        try {
            final byte[] profileData = profileTools.getProfileData(revision);
            // The bytes are decoded as UTF-8 so that personalizeData can edit the payload as text
            // in the builder.
            final StringBuilder data = new StringBuilder(new String(profileData, StandardCharsets.UTF_8));
            profileTools.personalizeData(data, device, revision, Optional.empty());
            response = new CommandResultResponse(
                IOSMDMTools.createInstallAssignedIosUserEnrollmentPolicy(assignedObject.getAssignedObjectId(),
                data.toString()));
            // The revision is parked under the "currently applying" key;
            // handleInstallAssignedUserPolicyResult promotes it on Acknowledged and deletes that
            // key whatever the status.
            assignedObject.setActiveRevision(
                "native ios mdm user enrolled - currently applying", revision);
        } catch (PlaceholderReplacementException | LdapLookupException
                | IOException | ScepConnectionException e) {
            ExceptionConstants.handleKnownException(LOGGER, e,
                "could not generate mobile config to apply ios user enrolled policy revision " + assignedObject);
            // The error is recorded on the "native ios mdm user enrolled" entry, and the next
            // queued entry is tried, so one profile that fails to generate does not stall the rest
            // of the queue.
            setErrorCodeForAssignedObject(assignedObject, "native ios mdm user enrolled",
                e);
            response = processAssignedObjectsForUserEnrolled(device, stateContainer);
        }
        return response;
    }

    /**
     * Updates the assigned object's active entries from the device's answer to an install command.
     */
    protected void handleInstallAssignedUserPolicyResult(final Device device, final String status,
                                                         final Long commandResultAssignedObjectId) {
        LOGGER.trace("handleInstallAssignedUserPolicyResult()");
        final Optional<AssignedObject> assignedObjectOptional = device.getAssignedObjects().stream()
            .filter(ao -> commandResultAssignedObjectId.equals(ao.getAssignedObjectId()))
            .findAny();
        // No matching object means it left the device in the meantime, so there is nothing to
        // record.
        if (assignedObjectOptional.isEmpty()) {
            return;
        }
        final AssignedObject assignedObject = assignedObjectOptional.get();
        if ("Acknowledged".equals(status)) {
            LOGGER.debug("install profile command successful for " + device);
            // This is the entry set by createInstallAssignedUserPolicyCommand, holding the
            // revision that was sent.
            final ActiveAssignedObject activeApplying = assignedObject.getActiveAssignedObjects()
                .get("native ios mdm user enrolled - currently applying");
            if (assignedObject.getActiveAssignedObjects()
                .containsKey("native ios mdm user enrolled")) {
                final ActiveAssignedObject existingActive = assignedObject.getActiveAssignedObjects()
                    .get("native ios mdm user enrolled");
                // An existing entry is updated in place with its error cleared; otherwise a new
                // entry is created from the applying revision.
                existingActive.setActive(activeApplying.getActive());
                existingActive.setError(ActiveAssignedObjectError.NO_ERROR);
            } else {
                assignedObject.setActiveRevision("native ios mdm user enrolled",
                    activeApplying.getActive());
            }
            updateScepRenewalDateForDevice(device, activeApplying);
        } else if ("NotNow".equals(status)) {
            LOGGER.debug("install profile command was not successful for " + device + ", because of NotNow");
        } else {
            LOGGER.debug("install profile command was not successful for " + device + ", because of error status " + status);
            // Any other status, such as Error, is marked CLIENT_COULD_NOT_APPLY. A revision active
            // before is kept; with no entry yet, one is created with no revision.
            if (assignedObject.getActiveAssignedObjects()
                .containsKey("native ios mdm user enrolled")) {
                final ActiveAssignedObject existingActive = assignedObject.getActiveAssignedObjects()
                    .get("native ios mdm user enrolled");
                existingActive.setError(ActiveAssignedObjectError.CLIENT_COULD_NOT_APPLY);
            } else {
                assignedObject.setActiveRevision("native ios mdm user enrolled", null,
                    ActiveAssignedObjectError.CLIENT_COULD_NOT_APPLY);
            }
        }
        // Runs for every status, so the applying marker never lasts past one result.
        assignedObject.getActiveAssignedObjects()
            .remove("native ios mdm user enrolled - currently applying");
    }

    /**
     * Starts the SCEP renewal clock only when the applied profile has a ScepRenewalDuration
     * property for the device's customer; a null revision or a missing property changes nothing.
     */
    protected void updateScepRenewalDateForDevice(final Device device, final ActiveAssignedObject activeApplying) {
        if (activeApplying.getActive() != null) {
            final Long customerId = device.getCustomer().getCustomerId();
            Optional<String> scepRenewalDuration = genericProfileDao.getPropertyValueByManagedObjectIdAndPropertyKeyAndCustomerId(
                activeApplying.getActive().getManagedObjectId(), "ScepRenewalDuration", customerId);
            if (scepRenewalDuration.isPresent()) {
                DeviceUtils.setScepRenewalStartDate(device, activeApplying.getActive().getManagedObjectId());
            }
        }
    }

    protected void handleRemoveAssignedUserPolicyResult(
        final Device device, final String status, final NSDictionary result,
        final Long commandResultAssignedObjectId) {
        LOGGER.trace("handleRemoveAssignedUserPolicyResult()");
        // -1 means no code was read; non-Error statuses rely on the Acknowledged check alone.
        int errorCode = -1;
        if ("Error".equals(status)) {
            errorCode = extractErrorCodeFromResult(result);
        }
        // On success the assigned object is dropped from the device. On failure it stays, and a
        // later queue rebuild queues its removal again if it still has an active revision.
        if (checkRemoveProfileCommandIsSuccessfully(status, errorCode)) {
            LOGGER.debug("remove profile command successful for " + device);
            device.getAssignedObjects().removeIf(
                ao -> ao.getAssignedObjectId().equals(commandResultAssignedObjectId));
        }
    }

    protected void endHandleAssignedObjectsPhase(final Device device) {
        LOGGER.trace("endHandleAssignedObjectsPhase()");
        final Cache<Long, IOSMDMAssignedObjectStateContainer> cache = iosMdmAssignedObjectStateCache
            .getCache("iosMdmAssignedObjectStateCache", IOSMDMAssignedObjectStateContainer.class);
        // Once this entry is gone, a later command result loads an empty queue and ends the phase
        // again.
        cache.remove(device.getDeviceId());
        // True when any assigned object's active revision has PolicyPasscodeSettingsConfigured set
        // to true; objects without an active revision count as false.
        final boolean passcodePolicyApplied = device.getAssignedObjects().stream()
            .filter(ao -> ao.getActiveAssignedObjects().containsKey("native ios mdm user enrolled"))
            .map(ao -> ao.getActiveAssignedObjects().get("native ios mdm user enrolled"))
            .filter(aao -> aao.getActive() != null)
            .anyMatch(aao -> BooleanParser.isValueTrue(
                aao.getActive().getPropertyValue("PolicyPasscodeSettingsConfigured")));
        // Stored through BooleanParser.parseStringNumber before the compliance check, so the check
        // sees the updated value.
        device.setProperty("PasscodePolicyApplied",
            BooleanParser.parseStringNumber(passcodePolicyApplied), DevicePropertyType.device);
        complianceCheckerBean.checkDeviceCompliance(device);
    }

    protected IOSMDMAssignedObjectStateContainer prepareManagedObjectStateContainerForUserEnrolledDevice(
        final Device device) {
        LOGGER.trace("prepareManagedObjectStateContainerForUserEnrolledDevice()");
        final IOSMDMAssignedObjectStateContainer stateContainer =
            new IOSMDMAssignedObjectStateContainer(new ArrayList<>());
        // Install entries come before remove entries, so new profiles are sent before old ones are
        // removed.
        stateContainer.getIosMDMAssignedObjectStates().addAll(
            findAssignedIosUserPoliciesToInstall(device));
        stateContainer.getIosMDMAssignedObjectStates().addAll(
            findAssignedIosUserPoliciesToRemove(device));
        return stateContainer;
    }


    /**
     * Never returns null; a cache miss yields a new empty container that is not stored.
     */
    protected IOSMDMAssignedObjectStateContainer loadStateContainer(final Device device) {
        final Cache<Long, IOSMDMAssignedObjectStateContainer> cache = iosMdmAssignedObjectStateCache
            .getCache("iosMdmAssignedObjectStateCache", IOSMDMAssignedObjectStateContainer.class);
        IOSMDMAssignedObjectStateContainer stateContainer = cache.get(device.getDeviceId());
        if (stateContainer == null) {
            stateContainer = new IOSMDMAssignedObjectStateContainer(new ArrayList<>());
        }
        return stateContainer;
    }

    protected void storeStateContainer(final Device device,
                                       final IOSMDMAssignedObjectStateContainer stateContainer) {
        final Cache<Long, IOSMDMAssignedObjectStateContainer> cache = iosMdmAssignedObjectStateCache
            .getCache("iosMdmAssignedObjectStateCache", IOSMDMAssignedObjectStateContainer.class);
        // Overwrites any queue already cached for the device.
        cache.put(device.getDeviceId(), stateContainer);
    }

    protected List<IOSMDMAssignedObjectStateContainer.IOSMDMAssignedObjectState> findAssignedIosUserPoliciesToRemove(
        final Device device) {
        LOGGER.trace("findNextAssignedIosPoliciesToRemove()");
        final List<IOSMDMAssignedObjectStateContainer.IOSMDMAssignedObjectState>
            result = new LinkedList<>();
        // 1.) get all current profile identifiers which are installed on the device:
        final Set<String> profileIdentifiers = device.getInstalledProfiles().stream()
            .filter(ip -> !"com.mdm".equals(ip.getIdentifier()))
            .map(InstalledProfile::getIdentifier).collect(Collectors.toCollection(HashSet::new));
        // 2.) get all profile identifiers which should be installed on the device:
        final Set<String> assignedProfileIds = new HashSet<>();
        // For objects still assigned, only userConfiguration profile identifiers count as wanted,
        // so an installed profile of another type becomes a removal candidate.
        final Consumer<AssignedObject> addAssignedObjectsToRemove = ao -> {
            if (ao.getAssigned() != null) {
                final IosProfile iosProfile = (IosProfile) ao.getAssigned();
                if (IosProfileType.userConfiguration.equals(iosProfile.getIosProfileType())) {
                    assignedProfileIds.add(iosProfile.getIosProfileIdentifier());
                }
            } else {
                // nothing assigned anymore, the active profile (if there is one) needs to be removed:
                if (ao.getActiveAssignedObjects().containsKey("native ios mdm user enrolled")) {
                    final ActiveAssignedObject activeAssignedObject =
                        ao.getActiveAssignedObjects().get("native ios mdm user enrolled");
                    // An unassigned object with an active revision gets a removal entry with its
                    // own id. Its identifier is also added to the wanted set, so step 3 does not
                    // queue the same profile again with id -1.
                    if (activeAssignedObject.getActive() != null) {
                        final IosProfileRevision revision = (IosProfileRevision) activeAssignedObject.getActive();
                        assignedProfileIds.add(revision.getIosProfileIdentifier());
                        final IOSMDMAssignedObjectStateContainer.IOSMDMAssignedObjectState state =
                            new IOSMDMAssignedObjectStateContainer.IOSMDMAssignedObjectState();
                        state.setProfileIdentifier(revision.getIosProfileIdentifier());
                        state.setState("remove_user_policy");
                        state.setAssignedObjectId(ao.getAssignedObjectId());
                        result.add(state);
                    }
                }
            }
        };
        // Only iosProfile objects take part; other managed object types never add wanted
        // identifiers.
        device.getAssignedObjects().stream()
            .filter(ao -> ManagedObjectType.iosProfile.equals(ao.getManagedObjectType()))
            .forEach(addAssignedObjectsToRemove);
        // 3.) drop the assigned ids, the remaining installed ones are the removal candidates
        profileIdentifiers.removeAll(assignedProfileIds);
        // Example: installed {com.mdm, A, B, C}, A assigned, B active on an unassigned object.
        // Step 1 drops com.mdm, B is queued with its object id, A and B are removed from the set,
        // and C is queued with id -1. HashSet order decides the order of these entries.
        for (final String profileIdentifier : profileIdentifiers) {
            final IOSMDMAssignedObjectStateContainer.IOSMDMAssignedObjectState state =
                new IOSMDMAssignedObjectStateContainer.IOSMDMAssignedObjectState();
            state.setProfileIdentifier(profileIdentifier);
            state.setState("remove_user_policy");
            // -1 marks an installed profile that no assigned object accounts for.
            state.setAssignedObjectId(-1L);
            result.add(state);
        }
        return result;
    }

    protected List<IOSMDMAssignedObjectStateContainer.IOSMDMAssignedObjectState> findAssignedIosUserPoliciesToInstall(
        final Device device) {
        LOGGER.trace("findNextAssignedIosPolicyToInstall()");
        final List<IOSMDMAssignedObjectStateContainer.IOSMDMAssignedObjectState>
            result = new LinkedList<>();
        // Every installed identifier is kept here, com.mdm included; the set is only used for
        // membership checks.
        final Set<String> installedProfileIds = device.getInstalledProfiles().stream()
            .map(InstalledProfile::getIdentifier)
            .collect(Collectors.toSet());
        final Predicate<AssignedObject> assignedTypeIsIosProfile =
            assignedObject -> ManagedObjectType.iosProfile.equals(assignedObject.getManagedObjectType());
        final Predicate<AssignedObject> assignedIsNotNull = assignedObject -> assignedObject.getAssigned() != null;
        final Predicate<AssignedObject> assignedIsInstanceOfIosProfile =
            assignedObject -> IosProfile.class.isInstance(assignedObject.getAssigned());
        final Predicate<AssignedObject> assignedPolicyIsWantedType =
            assignedObject -> IosProfileType.userConfiguration.equals(
                IosProfile.class.cast(assignedObject.getAssigned()).getIosProfileType());
        // and() short-circuits in order, so the cast in assignedPolicyIsWantedType only runs once
        // the object is non-null and an IosProfile.
        final List<AssignedObject> matchingAssignedObjects = device.getAssignedObjects().stream()
            .filter(assignedIsNotNull.and(assignedTypeIsIosProfile.and(
                assignedIsInstanceOfIosProfile.and(assignedPolicyIsWantedType))))
            .collect(Collectors.toList());
        for (final AssignedObject ao : matchingAssignedObjects) {
            final ActiveAssignedObject activeIosProfile = ao
                .getActiveAssignedObjects().get("native ios mdm user enrolled");
            // When an update is needed the force flag is reset at once, so a repeated run does not
            // force it again; the install itself takes the latest revision.
            if (ManagedObjectUtils.isUpdateOfPolicyNeeded(activeIosProfile, ao)) {
                ManagedObjectUtils.resetForceUpdate(activeIosProfile);
                final IOSMDMAssignedObjectStateContainer.IOSMDMAssignedObjectState state =
                    new IOSMDMAssignedObjectStateContainer.IOSMDMAssignedObjectState();
                state.setState("install_user_policy");
                state.setAssignedObjectId(ao.getAssignedObjectId());
                result.add(state);
            } else {
                final IosProfileRevision activeRevision = (IosProfileRevision) activeIosProfile.getActive();
                // An active revision the device no longer reports is installed again. Clearing the
                // active revision records that the device lacks it, and it is set again when the
                // install is acknowledged.
                if (!installedProfileIds.contains(activeRevision.getIosProfileIdentifier())) {
                    // we have to re-apply the profile on the device:
                    activeIosProfile.setActive(null);
                    final IOSMDMAssignedObjectStateContainer.IOSMDMAssignedObjectState state =
                        new IOSMDMAssignedObjectStateContainer.IOSMDMAssignedObjectState();
                    state.setState("install_user_policy");
                    state.setAssignedObjectId(ao.getAssignedObjectId());
                    result.add(state);
                }
            }
        }
        return result;
    }

    /**
     * Keeps an existing entry's revision and only sets its error; without an entry, one is created
     * with no revision.
     */
    protected void setErrorCodeForAssignedObject(final AssignedObject assignedObject, final String componentName,
                                                 final Exception e) {
        final ActiveAssignedObjectError errorToSet = determineActiveAssignedObjectErrorCode(e);
        if (assignedObject.getActiveAssignedObjects().containsKey(componentName)) {
            assignedObject.getActiveAssignedObjects().get(componentName).setError(errorToSet);
        } else {
            assignedObject.setActiveRevision(componentName, null, errorToSet);
        }
    }

    protected ActiveAssignedObjectError determineActiveAssignedObjectErrorCode(final Exception e) {
        // IOException, ScepConnectionException and any other exception not matched below map to
        // UNKNOWN.
        ActiveAssignedObjectError errorToSet = ActiveAssignedObjectError.UNKNOWN;
        if (e instanceof PlaceholderFormatException) {
            errorToSet = ActiveAssignedObjectError.FILL_PLACEHOLDERS;
        } else if (e instanceof MissingPlaceholderValueException) {
            errorToSet = ActiveAssignedObjectError.MISSING_PLACEHOLDER;
        } else if (e instanceof LdapLookupException) {
            errorToSet = ActiveAssignedObjectError.LDAP_LOOKUP;
        }
        return errorToSet;
    }

    /**
     * A device reporting that the profile is already gone counts as success, because the goal of
     * the removal is met.
     */
    public boolean checkRemoveProfileCommandIsSuccessfully(final String status, final int errorCode) {
        return "Acknowledged".equals(status)
            // Error 12075: Profile already removed from device. Profile not present on device.
            || errorCode == IOSMDMConstants.ERROR_CODE_PROFILE_NOT_INSTALLED
            // Error 89: Profile info is not available, the profile is not installed.
            || errorCode == IOSMDMConstants.ERROR_CODE_PROFILE_NOT_FOUND;
    }

    protected int extractErrorCodeFromResult(final NSDictionary dict) {
        // A result without an ErrorChain yields -1, which checkRemoveProfileCommandIsSuccessfully
        // does not treat as success.
        final NSArray nsErrorChain = getElementFromNsDict(dict, "ErrorChain", NSArray.class);
        if (nsErrorChain == null) {
            getLogger().warn("could not extract error code from Apple MDM command result, could not find error chain element");
            return -1;
        }
        // Only the first dictionary in the chain is read; elements that are not dictionaries are
        // skipped, and a chain with no dictionary yields -1.
        for (final NSObject nsObject : getNullSafeNsObjectArray(nsErrorChain)) {
            if (nsObject instanceof NSDictionary) {
                final NSDictionary nsError = safeNsObjectCast(nsObject, NSDictionary.class);
                final NSNumber nsErrorCode = getElementFromNsDict(nsError, "ErrorCode", NSNumber.class);
                return nsErrorCode.intValue();
            }
        }
        getLogger().warn("could not extract error code from Apple MDM command result, could not find error chain element");
        return -1;
    }

    /**
     * Returns the class logger to the NSObjectUtilities helpers and to the warnings in this class.
     */
    @Override
    public Logger getLogger() {
        return LOGGER;
    }
}
