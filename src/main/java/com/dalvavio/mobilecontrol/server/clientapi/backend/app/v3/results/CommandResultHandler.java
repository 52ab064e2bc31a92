/*
 * Processes the results that the client app reports back for commands the server sent to a device.
 * Subclasses supply the logger, an app identifier for log text and the key for each platform into
 * an assigned object's active map. Each handler gets the status, and usually a reference id, from
 * CommandResultJson through parseNumber. It then updates the Device's assigned objects or
 * server-side properties, or a Transition's state, and returns 200 OK unless it throws. The
 * config-policy handlers share one convention: the revision being rolled out sits under "<key> -
 * currently applying", and on success it moves to the plain key. Transition results go through
 * handleResultTransition and handleErrorResults, and findActiveTransitions needs a transaction
 * already open.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ClientApiError;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.DeviceDecommissionService;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.DeviceTriggerService;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.json.CommandResultJson;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObject;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObjectError;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.EventType;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.CascadedNotRollbackedException;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.GenericProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.messaging.TriggerMessage;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event.MTDRequestEvent;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Abstract base class for handling execution results of commands send to the client app.
 * Based on the current transaction state contained in the received JSON object.
 * Annotate each method with {@link ResultHandlerMethod} to identify if and on which OS commands are supported.
 * The basic findActiveTransitions method loads all active transitions from database to find the appropriate transition,
 * that has to be updated.
 *
 */
public abstract class CommandResultHandler {

    /**
     * Every log line in these handlers goes through this logger, so each subclass chooses its own
     * category.
     */
    public abstract Logger getLogger();

    /**
     * Used only inside log messages here, to name which app reported the result.
     */
    public abstract String getAppIdentifier();

    /**
     * Key into AssignedObject.getActiveAssignedObjects() for the given platform; the same key with
     * the suffix " - currently applying" marks the revision that is still pending on the device.
     */
    public abstract String getAssignedObjectKey(OsPlatform platform);

    /**
     * Used only by findActiveTransitions to run the named Transition query.
     */
    @PersistenceContext
    protected EntityManager em;

    @Inject
    @OnPremEvent
    @CentralEvent
    protected Event<EventData> eventDataEvents;

    @Inject
    protected Event<MTDRequestEvent> mtdRequestMessageEvent;

    /**
     * Channel used by fireEvent for the device events that follow a successful transition.
     */
    @Inject
    @OnPremEvent
    protected Event<EventData> eventDataEventsOnPremOnly;

    /**
     * Passed into every updateTransitionState call made by handleResultTransition and
     * handleErrorResults.
     */
    @Inject
    protected Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Read by setScepRenewalFlag to check whether a profile defines a SCEP renewal duration.
     */
    @Inject
    private GenericProfileDAO genericProfileDAO;

    /**
     * Sends the delayed iOS MDM trigger after a web-filtering iOS profile is applied on a
     * supervised device.
     */
    @Inject
    private DeviceTriggerService deviceTriggerService;

    /**
     * Performs the server-side decommission once the client confirms the container decommission
     * command.
     */
    @Inject
    protected DeviceDecommissionService deviceDecommissionService;

    /**
     * Here the reference id is a revision id. On success, the matching pending revision becomes
     * the active revision for the platform key. On failure, the currently active entry is marked
     * CLIENT_COULD_NOT_APPLY.
     */
    @ResultHandlerMethod(commandId = CommandConstants.COMMAND_APPLY_APP_CONFIG, commandName = "applyAppConfig", isTransitionBasedCommand = false, supportedOsPlatforms = {OsPlatform.android,
            OsPlatform.ios,
            OsPlatform.windowsphone,
            OsPlatform.chrome})
    public Response handleResultApplyConfigProfile(Device device, CommandResultJson command) throws CascadedNotRollbackedException {
        // Both parses throw CascadedNotRollbackedException on non-numeric or null text, so neither
        // value is ever null below.
        Long resultStatus = getResultStatus(command);
        Long revisionId = getReferenceId(command);

        // Matches only an assigned object whose pending entry under the platform key holds exactly
        // this revision; a revision that was already promoted is not found.
        AssignedObject assignedObject = findAssignedObjectByRevisionId(device, revisionId);

        final String assignedObjectKey = getAssignedObjectKey(device.getOs().getPlatform());

        // resultStatus is a boxed Long compared to a primitive constant, so it is unboxed;
        // getResultStatus never returns null because parseNumber throws instead.
        if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_NO_ERROR && assignedObject != null) {
            getLogger().info(device + ": " + getAppIdentifier() + " successfully applied for " + assignedObject);
            // The get() below cannot return null, because the lookup above only returns objects
            // whose pending entry exists under this same key and holds a non-null revision; for a
            // platform key "K" the entry is "K - currently applying".
            final String keyForApplyingObject = assignedObjectKey + " - currently applying";
            ManagedObjectRevision active = assignedObject.getActiveAssignedObjects().get(keyForApplyingObject).getActive();
            // Promotes the pending revision to the plain key and records NO_ERROR for it.
            assignedObject.setActiveRevision(assignedObjectKey, active, ActiveAssignedObjectError.NO_ERROR);
            // Removing the pending entry after promotion means a repeated result for the same
            // revision no longer matches any object, so it only logs the warning below.
            assignedObject.getActiveAssignedObjects().remove(keyForApplyingObject);

            // The getAssigned() null check guards the property lookup. The trigger is sent only
            // for iOS profiles whose policy has the web-filtering property set to true, and only
            // to supervised devices.
            if (assignedObject.getAssigned() != null
                    && ManagedObjectType.iosProfile.equals(assignedObject.getManagedObjectType())) {
                if (BooleanParser.isValueTrue(assignedObject.getAssigned().getPropertyValue("IosSmSecPolicyContainsWebFiltering")) ) {
                    if (DeviceUtils.isIosDeviceSupervised(device)) {
                        // Uses the service's 10-second delay constant for the trigger message.
                        deviceTriggerService.sendTriggerMessage(TriggerMessage.buildIosMdmTriggerMessage(device.getDeviceId(),DeviceTriggerService.APNS_TRIGGER_DELAY_10_SEC,true), device);
                    }
                }
            }
            // Runs with the revision just promoted, so the renewal start date is tied to that
            // revision's profile.
            this.setScepRenewalFlag(device, active);
        } else {
            // No assigned object matched the revision, so nothing is changed and only a warning is
            // logged, whatever the status was.
            if (assignedObject == null) {
                getLogger().warn(device + ": successfully applied app config policy, but there is no more assigned object for revision id " + revisionId + ", result code delivered by client was \"" + resultStatus + "\"");
            } else {
                getLogger().info(device + ": could not apply config policy, error code delivered by client was \"" + resultStatus + "\"");
                // The error goes on the entry under the plain key, the one that was active before;
                // the pending entry is left in place.
                ActiveAssignedObject activeAssignedObject = assignedObject.getActiveAssignedObjects().get(assignedObjectKey);
                if (activeAssignedObject != null) {
                    activeAssignedObject.setError(ActiveAssignedObjectError.CLIENT_COULD_NOT_APPLY);
                }
            }
        }
        return Response.ok().build();
    }

    /**
     * Only the presence of the "ScepRenewalDuration" property on the profile for the device's
     * customer matters; its value is ignored. When present, the renewal start date is recorded for
     * that profile id.
     */
    protected void setScepRenewalFlag(Device device, ManagedObjectRevision active){

        Long profileId = active.getManagedObjectId();
        // The customer is reached through the device group, so the device must belong to a group
        // with a customer.
        Long customerId = device.getDeviceGroup().getCustomer().getCustomerId();

        Optional<String> propertyValueOptional = genericProfileDAO.getPropertyValueByManagedObjectIdAndPropertyKeyAndCustomerId(profileId, "ScepRenewalDuration", customerId);
        if (propertyValueOptional.isPresent()) {
            DeviceUtils.setScepRenewalStartDate( device , profileId);
        }
    }

    /**
     * Here the reference id is an assigned object id, not a revision id, so the lookup is by id.
     * Success clears the active revision and may drop the whole assigned object from the device.
     */
    @ResultHandlerMethod(commandId = CommandConstants.COMMAND_REMOVE_APP_CONFIG, commandName = "applyAppConfig", isTransitionBasedCommand = false, supportedOsPlatforms = {OsPlatform.android,
            OsPlatform.ios,
            OsPlatform.windowsphone,
            OsPlatform.chrome})
    public Response handleResultRemoveConfigProfile(Device device, CommandResultJson command) throws CascadedNotRollbackedException {
        Long resultStatus = getResultStatus(command);
        Long assignedObjectId  = getReferenceId(command);

        AssignedObject assignedObject = findAssignedObject(device, assignedObjectId);
        final String assignedObjectKey = getAssignedObjectKey(device.getOs().getPlatform());
        // The pending key is built up front because the success path removes it even though this
        // command carries no revision.
        final String keyForApplyingObject = assignedObjectKey + " - currently applying";

        if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_NO_ERROR && assignedObject != null) {
            getLogger().info(device + ": " + getAppIdentifier() + " successfully applied empty policy for " + assignedObject);
            // Passing null clears the active revision stored under the platform key.
            assignedObject.setActiveRevision(assignedObjectKey, null);
            assignedObject.getActiveAssignedObjects().remove(keyForApplyingObject);

            // The object is removed only when it is no longer assigned and no entry in its active
            // map still holds a revision. If another key, for example an AFW key, still holds one,
            // the object stays.
            if (assignedObject.getAssigned() == null) {
                boolean remove = true;
                for (ActiveAssignedObject active : assignedObject.getActiveAssignedObjects().values()) {
                    if (active != null && active.getActive() != null) {
                        remove = false;
                        break;
                    }
                }
                if (remove) {
                    getLogger().info(device + ": remove " + assignedObject + ", because nothing is active anymore");
                    // Taking the object out of the device's collection is the only removal done
                    // here.
                    device.getAssignedObjects().remove(assignedObject);
                }
            }
        } else {
            if (assignedObject == null) {
                getLogger().warn(device + ": successfully applied empty config policy, but there is no more assigned object with id " + assignedObjectId + ", result code delivered by client was \"" + resultStatus + "\"");
            } else {
                getLogger().info(device + ": could not apply empty config policy for " + getAppIdentifier() + ", error code delivered by client was \"" + resultStatus + "\"");
                // On failure the active entry under the platform key gets CLIENT_COULD_NOT_APPLY;
                // nothing is cleared or removed.
                ActiveAssignedObject activeAssignedObject = assignedObject.getActiveAssignedObjects().get(assignedObjectKey);
                if (activeAssignedObject != null) {
                    activeAssignedObject.setError(ActiveAssignedObjectError.CLIENT_COULD_NOT_APPLY);
                }
            }
        }
        return Response.ok().build();
    }

    /**
     * Same flow as handleResultApplyConfigProfile, but keyed by the AFW assigned-object key. It
     * has no web-filtering trigger step.
     */
    @ResultHandlerMethod(commandId = CommandConstants.COMMAND_APPLY_AFW_CONFIG, commandName = "applyAfwConfig", isTransitionBasedCommand = false, supportedOsPlatforms = {OsPlatform.android})
    public Response handleResultApplyAfwConfigProfile(Device device, CommandResultJson command) throws CascadedNotRollbackedException {
        Long resultStatus = getResultStatus(command);
        Long revisionId = getReferenceId(command);

        // The AFW key replaces the platform key; if it is empty, the platform key is used for the
        // lookup and for the updates below.
        final String afwAssignedObjectKey = getAssignedObjectKeyOrPlatformKey(device, DeviceUtils.getAfwAssignedObjectKey(device));
        // The lookup receives the key already resolved, so it checks the pending entry under the
        // same key that is read and updated below.
        final AssignedObject assignedObject = findAssignedObjectByRevisionIdWithOptionalAssignedObjectKey(device, revisionId, afwAssignedObjectKey);

        if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_NO_ERROR && assignedObject != null) {
            getLogger().info(device + ": " + getAppIdentifier() + " successfully applied for " + assignedObject);
            // The get() below finds an entry because the lookup matched on this exact pending key
            // with a non-null revision.
            final String keyForApplyingObject = afwAssignedObjectKey + " - currently applying";
            ManagedObjectRevision active = assignedObject.getActiveAssignedObjects().get(keyForApplyingObject).getActive();
            assignedObject.setActiveRevision(afwAssignedObjectKey, active, ActiveAssignedObjectError.NO_ERROR);
            assignedObject.getActiveAssignedObjects().remove(keyForApplyingObject);
            setScepRenewalFlag(device, active);
        } else {
            if (assignedObject == null) {
                getLogger().warn(device + ": successfully applied afw config policy, but there is no more assigned object for revision id " + revisionId + ", result code delivered by client was \"" + resultStatus + "\"");
            } else {
                getLogger().info(device + ": could not apply afw config policy, error code delivered by client was \"" + resultStatus + "\"");
                // The failure marks the entry under the resolved key, which is the AFW key unless
                // that was empty.
                ActiveAssignedObject activeAssignedObject = assignedObject.getActiveAssignedObjects().get(afwAssignedObjectKey);
                if (activeAssignedObject != null) {
                    activeAssignedObject.setError(ActiveAssignedObjectError.CLIENT_COULD_NOT_APPLY);
                }
            }
        }
        return Response.ok().build();
    }

    /**
     * Linear scan that returns the first object whose id equals the given id, or null if none
     * does; a null id matches nothing.
     */
    protected AssignedObject findAssignedObject(Device device, Long assignedObjectId) {
        for (AssignedObject obj : device.getAssignedObjects()) {
            if (obj.getAssignedObjectId().equals(assignedObjectId)) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Attention: works for config policies only
     */
    protected AssignedObject findAssignedObjectByRevisionId(Device device, Long managedObjectRevisionId) {
        // A null key makes the lookup fall back to the platform key from getAssignedObjectKey.
        return findAssignedObjectByRevisionIdWithOptionalAssignedObjectKey(device, managedObjectRevisionId, null);
    }

    /**
     * Attention: works for config policies only
     */
     protected AssignedObject findAssignedObjectByRevisionIdWithOptionalAssignedObjectKey(Device device, Long managedObjectRevisionId, String optionalAssignedObjectKey) {

         // Resolves a null or empty key to the platform key before scanning.
         final String assignedObjectKey = getAssignedObjectKeyOrPlatformKey(device, optionalAssignedObjectKey);

        for (AssignedObject assignedObject : device.getAssignedObjects()) {
            // Only the pending entry is inspected; an object without a pending entry, or whose
            // pending entry holds no revision, is skipped.
            ActiveAssignedObject active = assignedObject.getActiveAssignedObjects().get(assignedObjectKey + " - currently applying");
            ManagedObjectRevision revision = active != null ? active.getActive() : null;
            // The revision id comes from parseNumber and is never null, so equals is called on a
            // non-null value; the first match wins.
            if (revision != null && managedObjectRevisionId.equals(revision.getManagedObjectRevisionId())) {
                return assignedObject;
            }
        }
        return null;
    }

    /**
     * StringUtils.isEmpty treats both null and "" as empty; a whitespace-only key is returned as
     * is.
     */
    private String getAssignedObjectKeyOrPlatformKey(Device device, String optionalAssignedObjectKey) {
        return StringUtils.isEmpty(optionalAssignedObjectKey) ? getAssignedObjectKey(device.getOs().getPlatform()) : optionalAssignedObjectKey;
    }

    /**
     * Success sets the server-side lock-state property to LOCKED; failure only logs and leaves the
     * property unchanged.
     */
    @ResultHandlerMethod(commandId = CommandConstants.COMMAND_CONTAINER_LOCK, commandName = "containerLock", isTransitionBasedCommand = false, supportedOsPlatforms = {OsPlatform.android,
            OsPlatform.ios,
            OsPlatform.windowsphone})
    public Response handleResultContainerLock(Device device, CommandResultJson command) throws CascadedNotRollbackedException {
        Long resultStatus = getResultStatus(command);

        if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_NO_ERROR) {
            device.setProperty("dalvavioContainer_lockState", "dalvavioContainer_lockState_LOCKED", DevicePropertyType.server);
            getLogger().info(device + " - container successfully locked");
        } else {
            getLogger().info(device + ": could not lock container, error code delivered by client was \"" + resultStatus + "\"");
        }
        return Response.ok().build();
    }

    /**
     * Mirror of the lock handler: success sets the lock-state property to UNLOCKED, and failure
     * only logs.
     */
    @ResultHandlerMethod(commandId = CommandConstants.COMMAND_CONTAINER_UNLOCK, commandName = "containerUnlock", isTransitionBasedCommand = false, supportedOsPlatforms = {OsPlatform.android,
            OsPlatform.ios,
            OsPlatform.windowsphone})
    public Response handleResultContainerUnlock(Device device, CommandResultJson command) throws CascadedNotRollbackedException {
        Long resultStatus = getResultStatus(command);

        if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_NO_ERROR) {
            device.setProperty("dalvavioContainer_lockState", "dalvavioContainer_lockState_UNLOCKED", DevicePropertyType.server);
            getLogger().info(device + " - container successfully unlocked");
        } else {
            getLogger().info(device + ": could not unlock container, error code delivered by client was \"" + resultStatus + "\"");
        }
        return Response.ok().build();
    }

    /**
     * Success resets the server-side "SME reset" property to "0"; failure only logs.
     */
    @ResultHandlerMethod(commandId = CommandConstants.COMMAND_DALVAVIO_CONTAINER_RESET_PASSWORD, commandName = "containerResetPassword", isTransitionBasedCommand = false, supportedOsPlatforms = {OsPlatform.android,
            OsPlatform.ios,
            OsPlatform.windowsphone})
    public Response handleResultDalvavioContainerResetPassword(Device device, CommandResultJson command) throws CascadedNotRollbackedException {
        Long resultStatus = getResultStatus(command);

        if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_NO_ERROR) {
            device.setProperty("SME reset", "0", DevicePropertyType.server);
            getLogger().info(device + " - Dalvavio container password successfully reset");
        } else {
            getLogger().info(device + ": could not reset password for Dalvavio container, error code delivered by client was \"" + resultStatus + "\"");
        }
        return Response.ok().build();
    }

    /**
     * Success hands the device to DeviceDecommissionService; failure only logs. No other state is
     * touched here.
     */
    public Response handleDecommissionDalvavioContainer(Device device, CommandResultJson command) throws CascadedNotRollbackedException {
        Long resultStatus = getResultStatus(command);
        if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_NO_ERROR) {
            deviceDecommissionService.decommissionDalvavioContainer(device);
        } else {
            getLogger().info(device + ": could not decommission Dalvavio Container, error code delivered by client was \"" + resultStatus + "\"");
        }

        return Response.ok().build();
    }

    /**
     * Basic handler for command transitions, that could have an associated result from client app.
     * resultStatus: 0 <=> successful, -1 transition active on device,
     *                         -2 transition aborted on device, -3 client failed to execute command
     * @return 200 result handled successful
     */
    public Response handleResultTransition(Transition transition, Device device, CommandResultJson command) throws CascadedNotRollbackedException {
        Long resultStatus = getResultStatus(command);

        // The transition state is updated before fireEvent, so any listener already sees the
        // successful state. Every non-zero status goes to handleErrorResults.
        if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_NO_ERROR) {
            transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
            fireEvent(transition, device);
        } else {
            handleErrorResults(transition, device, resultStatus);
        }

        return Response.ok().build();
    }

    /**
     * Only lock, locate and unlock transitions produce an event, and unlock reports
     * DEVICE_PW_RESET. Other transition types fire nothing, and events go only to the on-prem-only
     * channel.
     */
    protected void fireEvent(Transition transition, Device device) {
        Customer customer = device.getDeviceGroup().getCustomer();
        if(TransitionType.lock.equals(transition.getTransitionType())) {
            eventDataEventsOnPremOnly.fire(EventGenerator.generateDeviceEvent(device, customer, EventType.DEVICE_LOCKED));
        } else if(TransitionType.locate.equals(transition.getTransitionType())) {
            eventDataEventsOnPremOnly.fire(EventGenerator.generateDeviceEvent(device, customer, EventType.DEVICE_LOCATED));
        } else if(TransitionType.unlock.equals(transition.getTransitionType())) {
            eventDataEventsOnPremOnly.fire(EventGenerator.generateDeviceEvent(device, customer, EventType.DEVICE_PW_RESET));
        }
    }

    /**
     * Maps a non-success status code to a transition state and error code. Every branch except
     * PENDING marks the transition STATE_COMPLETELY_FAILED. Callers must handle NO_ERROR first,
     * since a success code passed here would fall through to the unknown-status branch.
     */
    public void handleErrorResults(Transition transition, Device device, Long resultStatus) {

        if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_NOT_FOUND) {

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_NOT_FOUND, "system", transitionPerformanceEvents);

        } else if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_ERROR_GENERAL) {

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_GENERAL, "system", transitionPerformanceEvents);

        } else if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_ERROR_CANCEL) {

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_CANCEL, "system", transitionPerformanceEvents);

        } else if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_ERROR_OUT_OF_MEMORY) {

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_OUT_OF_MEMORY, "system", transitionPerformanceEvents);

        } else if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_ERROR_NOT_SUPPORTED) {

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_NOT_SUPPORTED, "system", transitionPerformanceEvents);

        } else if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_ERROR_WRONG_ARGUMENT) {

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_WRONG_ARGUMENT, "system", transitionPerformanceEvents);

        } else if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_ERROR_ALREADY_EXIST) {

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_ALREADY_EXIST, "system", transitionPerformanceEvents);

        } else if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_ERROR_IN_USE) {

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_IN_USE, "system", transitionPerformanceEvents);

        } else if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_ERROR_COMPLETION) {

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_COMPLETION, "system", transitionPerformanceEvents);

        } else if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_ERROR_NOT_READY) {

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_NOT_READY, "system", transitionPerformanceEvents);

        } else if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_ERROR_UNKNOWN) {

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_UNKNOWN, "system", transitionPerformanceEvents);

        } else if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_ERROR_CORRUPT) {

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_CORRUPT, "system", transitionPerformanceEvents);

        } else if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_ERROR_ACCESS_DENIED) {

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_ACCESS_DENIED, "system", transitionPerformanceEvents);

        } else if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_ERROR_LOCKED) {

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_LOCKED, "system", transitionPerformanceEvents);

        } else if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_ERROR_WRITE) {

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_WRITE, "system", transitionPerformanceEvents);

        } else if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_ERROR_UNKNOWN_COMMAND) {

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_COMMAND_UNKNOWN, "system", transitionPerformanceEvents);

        } else if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_ERROR_TIMED_OUT) {

            // A client-side timeout maps to ERROR_TIMEOUT_CLIENT_COMMAND, which has its own name,
            // not one taken from the status code.
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_TIMEOUT_CLIENT_COMMAND, "system", transitionPerformanceEvents);

        } else if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_ERROR_COMMAND_FAILED_MULTIPLE_TIMES) {

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_COMMAND_FAILED_MULTIPLE_TIMES, "system", transitionPerformanceEvents);

        } else if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_ERROR_PERMISSION_DENIED) {

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_PERMISSION_DENIED, "system", transitionPerformanceEvents);

        } else if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_ERROR_CONTAINER_COULD_NOT_BE_FOUND_OR_CREATED) {

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_CONTAINER_COULD_NOT_BE_FOUND_OR_CREATED, "system", transitionPerformanceEvents);

        } else if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_ERROR_HASH_CHECKSUM_MISMATCH) {

            // A checksum mismatch is reported as ERROR_INSTALL_PACKAGE_NOT_VERIFIED.
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_INSTALL_PACKAGE_NOT_VERIFIED, "system", transitionPerformanceEvents);

        } else if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_ERROR_PENDING) {

            // PENDING is the one non-failure outcome: the transition waits for user interaction
            // and keeps NO_ERROR, so it stays open.
            transition.updateTransitionState(TransitionState.STATE_WAITS_FOR_USER_INTERACTION, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);

        } else if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_ERROR_INTERNAL) {

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_INTERNAL_ERROR, "system", transitionPerformanceEvents);

        } else if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_ERROR_CANCELLED_BY_USER) {

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_CANCELLED_BY_USER, "system", transitionPerformanceEvents);

        } else {
            // Any status without a branch is logged at error level and treated as an internal
            // error, so every call leaves the transition in a defined state.
            getLogger().error("delivered result status \"" + resultStatus + "\" is currently unknown and therefore marked as internal error, for " + transition);
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_INTERNAL_ERROR, "system", transitionPerformanceEvents);
        }
    }

    /**
     * The status is taken from the JSON "result" field and parsed as a Long.
     */
    public Long getResultStatus(CommandResultJson command) throws CascadedNotRollbackedException {
        return parseNumber(command.getResult(), "resultStatus");
    }

    /**
     * The reference id's meaning depends on the handler: a revision id, an assigned object id or
     * an app constant.
     */
    public Long getReferenceId(CommandResultJson command) throws CascadedNotRollbackedException {
        return parseNumber(command.getReferenceId(), "referenceId");
    }

    /**
     * Long.parseLong rejects null, empty text, whitespace and decimals with NumberFormatException;
     * that exception is logged and rethrown as CascadedNotRollbackedException, so this method
     * never returns null. Example: "abc" for resultStatus gives the message "delivered
     * resultStatus is not valid: abc".
     */
    public Long parseNumber(String numberStr, String fieldName) throws CascadedNotRollbackedException {
        Long numberParsed = null;

        try {
            numberParsed = Long.parseLong(numberStr);
        } catch (NumberFormatException e) {
            String error = "delivered " + fieldName + " is not valid: " + numberStr;
            getLogger().error(String.format("%s: %s",error, e.getMessage()));
            throw new CascadedNotRollbackedException(error, e);
        }

        return numberParsed;
    }

    /**
     * MANDATORY means the container throws if no transaction is active when this is called. The
     * query gets the device id and the collection of active transition states.
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public List<Transition> findActiveTransitions(Device device) {
        getLogger().debug("findActiveTransitions(Device)");
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.selectByDeviceAndStatus", Transition.class);
        tq.setParameter("param1", device.getDeviceId());
        tq.setParameter("param2", TransitionState.ACTIVE_TRANSITION_STATES);
        return tq.getResultList();
    }

    /**
     * The reference id selects one of four app constants. It is parsed locally so that a bad value
     * gets a ClientApiOperationException carrying a bad-body-parameter response. The status is
     * parsed first, so a bad status throws before the reference id is checked.
     */
    @ResultHandlerMethod(commandId = CommandConstants.COMMAND_ACTIVATE_DALVAVIO_APP, commandName = "activateDalvavioApp", isTransitionBasedCommand = false)
    public Response handleResultActivateDalvavioAppCommand(Device device, CommandResultJson command) throws CascadedNotRollbackedException, ClientApiOperationException {
        Long resultStatus = getResultStatus(command);
        // The initial 0L is always either overwritten by the parse or abandoned by the throw.
        Long appConstant = 0L;
        try {
            appConstant = Long.parseLong(command.getReferenceId());
        } catch (Exception e) {
            String message = "client side delivered wrong type of reference id, expected Long, received: \"" + command.getReferenceId() + "\"";
            getLogger().error(String.format("%s: %s", message, e.getMessage()));
            Response response = Response.ok(ClientApiError.buildBadBodyParameter(), "application/json").build();
            throw new ClientApiOperationException(message, response);
        }
        String appIdentifier;
        String devicePropertyKeyForActivatedState;
        String devicePropertyKeyForActivatedDate;
        // equals on the boxed constant compares values, so a parsed 5 matches a constant of 5.
        if(CommandConstants.COMMAND_REFERENCE_ID_SMSEC.equals(appConstant)) {
            appIdentifier = "smsec";
            devicePropertyKeyForActivatedState = "smsec_app.activated";
            devicePropertyKeyForActivatedDate = "smsec_app.lastActivationAttempt";
        } else if(CommandConstants.COMMAND_REFERENCE_ID_SSW.equals(appConstant)) {
            appIdentifier = "ssw";
            devicePropertyKeyForActivatedState = "ssw_app.activated";
            devicePropertyKeyForActivatedDate = "ssw_app.lastActivationAttempt";
        } else if(CommandConstants.COMMAND_REFERENCE_ID_SSE.equals(appConstant)) {
            appIdentifier = "sse";
            devicePropertyKeyForActivatedState = "sse_app.activated";
            devicePropertyKeyForActivatedDate = "sse_app.lastActivationAttempt";
        } else if(CommandConstants.COMMAND_REFERENCE_ID_SMC.equals(appConstant)) {
            appIdentifier = "smc";
            devicePropertyKeyForActivatedState = "smc_app.activated";
            devicePropertyKeyForActivatedDate = "smc_app.lastActivationAttempt";
            // For this app the activation-triggered property is removed before the status is
            // checked, so a failed result clears it too.
            device.removeProperty("smc_app.activationTriggered");
        } else {
            String message = "client side delivered wrong type of reference id, expected Long, received: \"" + command.getReferenceId() + "\"";
            getLogger().error(message);
            Response response = Response.ok(ClientApiError.buildReferenceNotFound(), "application/json").build();
            throw new ClientApiOperationException(message, response);
        }

        // The attempt time is stored as epoch milliseconds for both success and failure, because
        // it is written before the status check.
        device.setProperty(devicePropertyKeyForActivatedDate, String.valueOf(new Date().getTime()), DevicePropertyType.server);

        // Success sets the activated property to "true"; failure leaves any earlier value in
        // place.
        if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_NO_ERROR) {
            device.setProperty(devicePropertyKeyForActivatedState, "true", DevicePropertyType.server);
            getLogger().info(device + " - " + appIdentifier + " successfully activated");
        } else {
            getLogger().info(device + ": could not activate " + appIdentifier + ", error code delivered by client was \"" + resultStatus + "\"");
        }
        return Response.ok().build();
    }

    /**
     * Only two app constants are accepted here. Success clears the trigger-needed property by
     * setting it to "false", and failure leaves it as it was.
     */
    @ResultHandlerMethod(commandId = CommandConstants.COMMAND_TRIGGER_DALVAVIO_APP, commandName = "triggerDalvavioApp", isTransitionBasedCommand = false)
    public Response handleResultTriggerDalvavioAppCommand(Device device, CommandResultJson command) throws CascadedNotRollbackedException, ClientApiOperationException {
        Long resultStatus = getResultStatus(command);
        Long appConstant = 0L;
        try {
            appConstant = Long.parseLong(command.getReferenceId());
        } catch (Exception e) {
            String message = "client side delivered wrong type of reference id, expected Long, received: \"" + command.getReferenceId() + "\"";
            getLogger().error(String.format("%s: %s", message, e.getMessage()));
            Response response = Response.ok(ClientApiError.buildBadBodyParameter(), "application/json").build();
            throw new ClientApiOperationException(message, response);
        }
        // The empty defaults are overwritten in every branch that does not throw.
        String appIdentifier = "";
        String devicePropertyKeyForTriggerState = "";
        if(CommandConstants.COMMAND_REFERENCE_ID_SSW.equals(appConstant)) {
            appIdentifier = "ssw";
            devicePropertyKeyForTriggerState = "ssw_app.triggerNeeded";
        } else if(CommandConstants.COMMAND_REFERENCE_ID_SSE.equals(appConstant)) {
            appIdentifier = "sse";
            devicePropertyKeyForTriggerState = "sse_app.triggerNeeded";
        } else {
            String message = "client side delivered wrong type of reference id, expected Long, received: \"" + command.getReferenceId() + "\"";
            getLogger().error(message);
            Response response = Response.ok(ClientApiError.buildReferenceNotFound(), "application/json").build();
            throw new ClientApiOperationException(message, response);
        }


        if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_NO_ERROR) {
            device.setProperty(devicePropertyKeyForTriggerState, "false", DevicePropertyType.server);
            getLogger().info(device + " - " + appIdentifier + " successfully triggered");
        } else {
            getLogger().info(device + ": could not trigger " + appIdentifier + ", error code delivered by client was \"" + resultStatus + "\"");
        }
        return Response.ok().build();
    }
}
