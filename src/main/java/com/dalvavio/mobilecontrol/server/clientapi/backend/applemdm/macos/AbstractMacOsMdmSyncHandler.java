/*
 * Helpers for macOS MDM sync handlers. They read command results that the device sends back as
 * property-list dictionaries, pick the assigned macOS policy to install or remove next, build the
 * remove command, sign profile data and record install outcomes on the device's assigned objects.
 * Per-policy state lives in each assigned object's map of active entries, keyed by component name.
 * An install in progress sits under the component name plus " - currently applying" until
 * handleInstallAssignedObjectResult moves it to the plain key or drops it. Command results are
 * kept as a JSON list in a transition property, which addCommandResult reads and rewrites whole.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dalvavio.mobilecontrol.server.clientapi.backend.ProfileTools;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObject;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObjectError;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.MissingPlaceholderValueException;
import com.dalvavio.mobilecontrol.server.commons.exception.PlaceholderFormatException;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMCommandResult;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.GenericProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevisionService;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.messaging.Messaging;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.SignatureTools;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.inject.Inject;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Abstract class with different utility methods for the macOs specific apple mdm sync commands.
 *
 */
public abstract class AbstractMacOsMdmSyncHandler extends AbstractMacOsMdmBean {

    public static final int APNS_TRIGGER_DELAY = 10;

    @Inject
    protected ManagedObjectRevisionService managedObjectRevisionService;

    @Inject
    protected ProfileTools profileTools;

    @Inject
    protected MdmSystemConfiguration mdmSystemConfig;

    @Inject
    protected Messaging messagingService;

    /**
     * Used only to look up the ScepRenewalDuration property of a managed object once a device has
     * applied it.
     */
    @Inject
    private GenericProfileDAO genericProfileDAO;

    /**
     * Returns a transition only when exactly one matches the device, one of the given types and an
     * active state. It returns null both when none match and when several match, so callers cannot
     * tell an ambiguous state from an absent one.
     */
    protected Transition findActiveTransition(Device device, Collection<TransitionType> transitionTypes) {
        getLogger().trace("findActiveTransition()");
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.find_all_for_device_with_status_and_types",
                Transition.class);
        tq.setParameter("param1", device.getDeviceId());
        tq.setParameter("param2", transitionTypes);
        tq.setParameter("param3", TransitionState.ACTIVE_TRANSITION_STATES);

        List<Transition> result = tq.getResultList();
        if (CollectionUtils.size(result) == 1) {
            return result.get(0);
        } else {
            return null;
        }
    }

    /**
     * Parses the profile list command result provided from apple devices.
     */
    protected List<String> parseProfileListCommandResult(NSDictionary dict, String status) {
        getLogger().trace("parseProfileListCommandResult()");
        List<String> installedProfileIds = new ArrayList<>();
        // Only an Acknowledged result is read for a profile list; any other status gives an empty
        // list. Passed to updateAssignedPolicyStatus, an empty list would make every assigned
        // macOS policy count as not installed.
        if ("Acknowledged".equals(status)) {
            NSArray profileList = getElementFromNsDict(dict, "ProfileList", NSArray.class);
            for (NSObject obj : getNullSafeNsObjectArray(profileList)) {
                NSDictionary profile = safeNsObjectCast(obj, NSDictionary.class);
                // Identifiers are collected in the device's list order, and duplicates are kept.
                installedProfileIds.add(
                        getStringValueFromNsString(getElementFromNsDict(profile, "PayloadIdentifier",
                        NSString.class)
                        , ""));
            }
        }
        return installedProfileIds;
    }

    protected void updateAssignedPolicyStatus(Device device, List<String> installedProfileIds,
            String componentName) {
        getLogger().trace("updateAssignedPolicyStatus()");
        // Entries are only ever removed here, never added. With installed ids ["a"] and assigned
        // policies "a" and "b", only b's entry for this component is dropped. Assigned objects
        // with no policy or of another type are skipped.
        for (AssignedObject ao : device.getAssignedObjects()) {
            if (ao.getAssigned() != null && ManagedObjectType.macosPolicy.equals(ao.getManagedObjectType()) && MacOsPolicy.class.isInstance(ao.getAssigned())) {
                MacOsPolicy policy = MacOsPolicy.class.cast(ao.getAssigned());
                if (!installedProfileIds.contains(policy.getMacOsPolicyIdentifier())) {
                    ao.getActiveAssignedObjects().remove(componentName);
                }
            }
        }
    }

    /**
     * Checks if there is a assigned macosPolicy to remove from device. Return the AssignedObject.
     */
    protected Optional<AssignedObject> checkAssignedMacOsPolicyToRemove(Device device, String componentName) {
        getLogger().trace("checkAssignedMacOsPolicyToRemove()");
        Set<AssignedObject> assignedObjects = device.getAssignedObjects();
        // A macOS-policy entry whose assigned policy is null but which still records an active
        // revision for this component is the kind that gets picked for removal.
        Predicate<AssignedObject> assignedIsNull = assignedObject -> assignedObject.getAssigned() == null;
        Predicate<AssignedObject> assignedTypeIsMacOsPolicy = assignedObject -> ManagedObjectType.macosPolicy.
                equals(assignedObject.getManagedObjectType());
        Predicate<AssignedObject> activeContainsMdmComponent = assignedObject -> assignedObject.getActiveAssignedObjects().
                containsKey(componentName);
        // This dereference relies on activeContainsMdmComponent being checked first in the
        // and-chain; a null value stored under the key would still throw here.
        Predicate<AssignedObject> activeRevisionIsNotNull = assignedObject -> assignedObject.getActiveAssignedObjects().get(componentName).
                getActive() != null;
        // The stream comes from a Set, so when several entries qualify, the set's iteration order
        // decides which one is returned; one entry is handled per call.
        return assignedObjects.stream().filter(assignedIsNull.and(assignedTypeIsMacOsPolicy).
                and(activeContainsMdmComponent).and(activeRevisionIsNotNull)).findFirst();
    }

    /**
     * Creates a remove profile command.
     */
    protected MacOsMdmResponse createRemoveAssignedObjectCommand(Device device, AssignedObject toRemove, String componentName) {
        getLogger().debug("create remove profile command for " + device + " and " + toRemove);
        // Requires an active entry for the component holding a MacOsPolicyRevision, as
        // checkAssignedMacOsPolicyToRemove ensures. Without it, the next lines throw.
        ActiveAssignedObject activeObject = toRemove.getActiveAssignedObjects().get(componentName);
        MacOsPolicyRevision revision = (MacOsPolicyRevision) activeObject.getActive();
        // The identifier comes from the active revision rather than the assigned policy, because
        // the assigned policy is null for entries chosen for removal.
        String policyId = revision.getMacOsPolicyIdentifier();
        final String cmdPlist = MacOsMdmCommandBuilder.createRemoveAssignedProfileCommand(toRemove.getAssignedObjectId(), policyId);
        return new MacOsMdmResponse(buildResponseOkMediaTypeApplicationXml(cmdPlist));
    }

    /**
     * Checks if there is a assigned macosPolicy of the given type. Return the AssignedObject.
     */
    protected Optional<AssignedObject> checkAssignedMacOsPolicyToInstall(Device device, MacOsPolicyType type, String componentName) {
        getLogger().trace("checkAssignedMacOsPolicyToInstall()");
        Predicate<AssignedObject> assignedTypeIsMacOsPolicy = assignedObject -> ManagedObjectType.macosPolicy.
                equals(assignedObject.getManagedObjectType());
        Predicate<AssignedObject> assignedIsNotNull = assignedObject -> assignedObject.getAssigned() != null;
        Predicate<AssignedObject> assignedIsInstanceOfMacOsPolicy = assignedObject -> MacOsPolicy.class.isInstance(assignedObject.getAssigned());
        // This cast is reached only after the non-null and instance checks before it in the
        // and-chain have passed, so the order of the predicates matters.
        Predicate<AssignedObject> assigendPolicyIsWantedType = assignedObject -> type.equals(MacOsPolicy.class.cast(assignedObject.getAssigned()).
                getMacOsPolicyType());
        // Only the first assigned policy of the wanted type is considered. If it needs no update,
        // the result is empty even when another object of the same type exists.
        Optional<AssignedObject> matchingAssigendObject = device.getAssignedObjects().stream().
                filter(assignedIsNotNull.and(assignedTypeIsMacOsPolicy.and(assignedIsInstanceOfMacOsPolicy.
                        and(assigendPolicyIsWantedType)))).
                findFirst();
        if (matchingAssigendObject.isPresent()) {
            AssignedObject assignedMacOsPolicy = matchingAssigendObject.get();
            // May be null when nothing has yet been applied for this component; it is passed to
            // isUpdateOfPolicyNeeded as it is.
            ActiveAssignedObject activeMacOsPolicy = assignedMacOsPolicy.getActiveAssignedObjects().get(componentName);
            if (ManagedObjectUtils.isUpdateOfPolicyNeeded(activeMacOsPolicy, assignedMacOsPolicy)) {
                // The check itself changes the active entry here, before the match is returned, so
                // a repeated call may not return the same object.
                ManagedObjectUtils.resetForceUpdate(activeMacOsPolicy);
                return matchingAssigendObject;
            }
        }
        return Optional.empty();
    }

    protected byte[] signPolicyData(Device device, byte[] profileData)
            throws SignatureException {
        Customer customer = device.getDeviceGroup().getCustomer();
        // The key is derived from the customer id of the device group's customer, so profiles are
        // signed per customer.
        byte[] customerKey = mdmSystemConfig
                .generateCustomerSpecificKey(customer.getCustomerId());

        try {
            return SignatureTools.signDataWithCustomerCa(profileData, customer,
                    customerKey);
        } finally {
            // Clearing happens in finally, so the key bytes are wiped even when signing throws.
            CommonUtilities.clearByteArrays(customerKey);
        }
    }

    protected int extractErrorCodeFromResult(NSDictionary dict) {
        // Only the first dictionary in ErrorChain counts. For a chain [{ErrorCode 12075},
        // {ErrorCode 89}] the result is 12075. The result is -1 when the chain is missing or holds
        // no dictionary.
        int errorCode;
        // Try to read the error from the Command-Result / IOSMDMCommandResult.errorChain
        NSArray nsErrorChain = getElementFromNsDict(dict, "ErrorChain", NSArray.class);
        if (nsErrorChain == null) {
            getLogger().warn(
                    "could not extract error code from Apple MDM command result, could not find error chain element");
            return -1;
        }

        for (NSObject nsObject : getNullSafeNsObjectArray(nsErrorChain)) {
            if (nsObject instanceof NSDictionary) {
                NSDictionary nsError = safeNsObjectCast(nsObject, NSDictionary.class);
                NSNumber nsErrorCode = getElementFromNsDict(nsError, "ErrorCode", NSNumber.class);
                errorCode = nsErrorCode.intValue();
                return errorCode;
            }
        }

        getLogger().warn(
                "could not extract error code from Apple MDM command result, could not find error chain element");
        return -1;
    }

    /**
     * Builds one segment per dictionary in ErrorChain. A missing chain gives an empty string.
     */
    public String readErrorChain(NSDictionary dict) {
        StringBuilder sb = new StringBuilder();

        // Try to read the error from the Command-Result / IOSMDMCommandResult.errorChain
        NSArray nsErrorChain = getElementFromNsDict(dict, "ErrorChain", NSArray.class);
        if (nsErrorChain == null) {
            getLogger()
                    .warn("could not extract error chain from Apple MDM command result, could not find error chain element");
            return sb.toString();
        }

        for (NSObject obj : getNullSafeNsObjectArray(nsErrorChain)) {
            if (obj instanceof NSDictionary) {
                NSDictionary nsError = safeNsObjectCast(obj, NSDictionary.class);
                sb.append("[");
                // A missing key is appended as the text "null", because
                // StringBuilder.append(Object) is used. Error code 89 with domain D and an English
                // description X gives "[89][D]X ".
                sb.append(nsError.get("ErrorCode"));
                sb.append("]");

                sb.append("[");
                sb.append(nsError.get("ErrorDomain"));
                sb.append("]");

                // USEnglishDescription is preferred, and LocalizedDescription is used only when it
                // is absent.
                if (nsError.get("USEnglishDescription") != null) {
                    sb.append(nsError.get("USEnglishDescription"));
                } else {
                    sb.append(nsError.get("LocalizedDescription"));
                }

                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Reads the {@link IOSMDMCommandResult} objects from a {@link Transition}, stores them in a list, but
     * does not write to the transition!
     */
    protected List<IOSMDMCommandResult> readCommandResultsFromTranstion(Transition transition) {

        // Parses the JSON list kept under iosMDMCommandResults. addCommandResult appends to the
        // returned list, so it relies on this list being modifiable.
        return JSONTools
                .<IOSMDMCommandResult>listFromJson(transition.getPropertyValue("iosMDMCommandResults"),
                        IOSMDMCommandResult.class);
    }

    /**
     * Adds a result {@link IOSMDMCommandResult} to the existing list of results in a transition.
     */
    protected void addCommandResult(Transition transition, String commandName, String status, NSDictionary dict) {
        // Read-modify-write of the whole stored list: the new result is appended to every earlier
        // one, and the complete list is serialized again.
        List<IOSMDMCommandResult> commandResults = readCommandResultsFromTranstion(transition);

        String errorChain = null;
        // Error text is stored only for an Error status; for other statuses the result's error
        // chain stays null.
        if ("Error".equals(status)) {
            errorChain = readErrorChain(dict);
        }
        IOSMDMCommandResult commandResult =
                new IOSMDMCommandResult(commandName, status, errorChain, new Date());

        // Add our new result to the existing list
        commandResults.add(commandResult);

        // Write the whole list back to the transition object
        String json = JSONTools.<IOSMDMCommandResult>toJsonString(commandResults);
        // The key must match the one read in readCommandResultsFromTranstion, or earlier results
        // would be lost on the next read.
        transition.setProperty("iosMDMCommandResults", json);
    }

    /**
     * Determine the active assigned object error code, that matches the root cause.
     */
    protected ActiveAssignedObjectError determineActiveAssignedObjectErrorCode(Exception e) {
        // Only the exception's own type is tested, not its cause, so a wrapped placeholder or LDAP
        // failure maps to UNKNOWN.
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
     * Set the detected error for the given assigned object.
     * If there is already an active assigned object, the error is set on it directly.
     */
    protected void setErrorCodeForAssignedObject(AssignedObject toInstall, String componentName, Exception e) {
        ActiveAssignedObjectError errorToSet = determineActiveAssignedObjectErrorCode(e);

        // An existing entry keeps its active revision and only gets the new error. Otherwise an
        // entry is created with a null revision that carries the error.
        if (toInstall.getActiveAssignedObjects().containsKey(componentName)) {
            toInstall.getActiveAssignedObjects().get(componentName).setError(errorToSet);
        } else {
            toInstall.setActiveRevision(componentName, null, errorToSet);
        }
    }

    protected void handleInstallAssignedObjectResult(Device device, NSDictionary dict, String status, UUID commandUUID,
            String componentName) {
        // The assigned object id is taken from the upper 64 bits of the command UUID. A UUID whose
        // high half is 42 selects the assigned object with id 42.
        final Long assignedObjectId = commandUUID.getMostSignificantBits();
        Optional<AssignedObject> assigendObjectOptional = device.getAssignedObjects().stream()
                .filter(ao -> ao.getAssignedObjectId().equals(assignedObjectId)).findFirst();
        // The command result can arrive after the assigned object has been deleted; that case
        // fails here instead of recording a result on nothing.
        if (!assigendObjectOptional.isPresent()) {
            throw new IllegalArgumentException("the assigned object wich is now installed on the device, was removed from the database");
        }
        AssignedObject assignedObject = assigendObjectOptional.get();
        if ("Acknowledged".equals(status)) {
            getLogger().debug("install profile command successful for " + device);
            // On Acknowledged, this entry must exist, because activeApplying is dereferenced below
            // without a null check.
            ActiveAssignedObject activeApplying = assignedObject.getActiveAssignedObjects().
                    get(componentName + " - currently applying");

            // Check if we already have an entry for this object in our active revisions. If so, we don't create
            // a new entry, but just modify the existing one
            if (assignedObject.getActiveAssignedObjects().containsKey(componentName)) {
                final ActiveAssignedObject existingActive =
                        assignedObject.getActiveAssignedObjects().get(componentName);
                // The existing entry is reused, and its error is reset, so a success clears an
                // earlier CLIENT_COULD_NOT_APPLY.
                existingActive.setActive(activeApplying.getActive());
                existingActive.setError(ActiveAssignedObjectError.NO_ERROR);
            } else {
                // Simply put the updated policy object in as active revision
                assignedObject.setActiveRevision(componentName, activeApplying.getActive());
            }
            // If the applied object has a SCEP renewal duration, start the SCEP renewal tracking
            if (activeApplying.getActive() != null) {
                // SCEP renewal tracking starts only when the applied managed object has a
                // ScepRenewalDuration property for this device's customer.
                final Long customerId = device.getDeviceGroup().getCustomer().getCustomerId();
                final Optional<String> scepRenewalDuration = genericProfileDAO
                        .getPropertyValueByManagedObjectIdAndPropertyKeyAndCustomerId(
                                activeApplying.getActive().getManagedObjectId(),
                                "ScepRenewalDuration", customerId);
                if (scepRenewalDuration.isPresent()) {
                    DeviceUtils.setScepRenewalStartDate(device,
                            activeApplying.getActive().getManagedObjectId());

                }
            }
            // Each of the three branches removes the applying entry, so no status leaves it
            // behind.
            assignedObject.getActiveAssignedObjects().
                    remove(componentName + " - currently applying");
        } else if ("NotNow".equals(status)) {
            getLogger().debug("install profile command was not successful for " + device + ", because of NotNow");
            assignedObject.getActiveAssignedObjects().
                    remove(componentName + " - currently applying");
        } else {
            getLogger().debug("install profile command was not successful for " + device
                    + ", because of error status " + status);
            // The dictionary may be null here, in which case only the debug line records the
            // failure.
            if (dict != null) {
                getLogger().error("Failed to install profile for " + device + ". Reported errors: " + readErrorChain(dict));
            }

            // Again: Add to active policy instead of creating a new one
            if (assignedObject.getActiveAssignedObjects().containsKey(componentName)) {
                final ActiveAssignedObject existingActive =
                        assignedObject.getActiveAssignedObjects().get(componentName);
                existingActive.setError(ActiveAssignedObjectError.CLIENT_COULD_NOT_APPLY);
            } else {
                assignedObject.setActiveRevision(componentName, null, ActiveAssignedObjectError.CLIENT_COULD_NOT_APPLY);
            }
            assignedObject.getActiveAssignedObjects().
                    remove(componentName + " - currently applying");
        }
    }

    /**
     * Check if the CommandStatus is Acknowledged, or the error code is 12075 or 89.
     */
    public boolean checkRemoveProfileCommandIsSuccessfully(String status, int errorCode) {
        // Not-installed and not-found error codes count as success because the profile is absent
        // from the device either way. With status Error and errorCode -1 from
        // extractErrorCodeFromResult, the result is false.
        return "Acknowledged".equals(status) ||
                errorCode == MacOsMdmConstant.ERROR_CODE_PROFILE_NOT_INSTALLED || errorCode == MacOsMdmConstant.ERROR_CODE_PROFILE_NOT_FOUND;
    }
}
