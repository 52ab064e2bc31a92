/*
 * Processes results that the smc app reports for commands sent to a device, with one method per
 * command, each tagged with the command id and name it answers. Every handler first turns the
 * reported result into a status via the inherited getResultStatus. On the no-error code it applies
 * that command's effects to the device and marks the transition successful; otherwise it passes
 * the status to the inherited handleErrorResults. The methods share the injected profile DAO and
 * the event and performance-event sources from the base class. Profile install and uninstall keep
 * the device's SCEP renewal start date in step for a profile identifier.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.results;

import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.CommandResultHandler;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.ResultHandlerMethod;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.json.CommandResultJson;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.EventType;
import com.dalvavio.mobilecontrol.server.commons.exception.CascadedNotRollbackedException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.GenericProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.ByteArrayInputStream;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;
import org.simpleframework.xml.Serializer;

/**
 * MANDATORY makes the container reject any call made without an active transaction, so these
 * handlers only ever join a transaction the caller already holds.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.MANDATORY)
@Interceptors(DebugMethodCallInterceptor.class)
public class SmcCommandResultsHandler extends CommandResultHandler {

    private static final Logger LOGGER = Logger.getLogger(SmcCommandResultsHandler.class);

    /**
     * Used only for installed profiles, to check whether the profile's managed object defines a
     * SCEP renewal duration for the device's customer.
     */
    @Inject
    private GenericProfileDAO genericProfileDAO;

    @SuppressWarnings({"unused", "EJBProhibitedPackageUsageInspection", "UnusedReturnValue"})
    @ResultHandlerMethod(commandId = CommandConstants.COMMAND_WIPE, commandName = "HardReset")
    public Response handleResultWipeTransition(final Transition transition, final Device device,
                                               final CommandResultJson command)
            throws CascadedNotRollbackedException {

        final Long resultStatus = getResultStatus(command);
        if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_NO_ERROR) {
            DeviceUtils.resetAllDeviceData(device, ManagedState.wiped);
            transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
            eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device, "smc"));
            eventDataEventsOnPremOnly.fire(EventGenerator.generateDeviceEvent(device,
                    device.getDeviceGroup().getCustomer(), EventType.DEVICE_WIPED));
            LOGGER.debug(device + " successfully wiped");
        } else {
            handleErrorResults(transition, device, resultStatus);
        }

        // The response is 200 OK in both branches unless an exception escapes, so the outcome of
        // the command is not carried in the response.
        return Response.ok().build();
    }

    @SuppressWarnings({"unused", "EJBProhibitedPackageUsageInspection", "UnusedReturnValue"})
    @ResultHandlerMethod(commandId = CommandConstants.COMMAND_DECOMMISSION, commandName = "Decommission")
    public Response handleResultDecommissionTransition(final Transition transition, final Device device,
                                                       final CommandResultJson command)
            throws CascadedNotRollbackedException {

        final Long resultStatus = getResultStatus(command);
        if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_NO_ERROR) {
            DeviceUtils.resetAllDeviceData(device, ManagedState.decommissioned);
            transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
            eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device, "smc"));
            LOGGER.debug(device + " successfully decommissioned");
        } else {
            handleErrorResults(transition, device, resultStatus);
        }
        return Response.ok().build();
    }

    @SuppressWarnings({"unused", "EJBProhibitedPackageUsageInspection", "UnusedReturnValue"})
    @ResultHandlerMethod(commandId = CommandConstants.COMMAND_INSTALL_PROFILE, commandName = "applyConfigProfile")
    public Response handleResultInstallProfileTransition(final Transition transition, final Device device,
                                                         final CommandResultJson command)
            throws CascadedNotRollbackedException {

        final Long resultStatus = getResultStatus(command);
        if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_NO_ERROR) {

            // The id is present only when the transition carries a managed object revision.
            // Without one, the SCEP renewal lookup is skipped, but the payload is still parsed.
            Optional<Long> managedObjectId = Optional.empty();
            if (transition.getManagedObjectRevision() != null) {
                managedObjectId = Optional.of(transition.getManagedObjectRevision().getManagedObjectId());
            }

            // Runs before the transition is marked successful, so a payload that cannot be
            // processed throws here and the successful state is never set by this method.
            handleInstalledProfile(device, command, managedObjectId);

            transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        } else {
            handleErrorResults(transition, device, resultStatus);
        }

        return Response.ok().build();
    }

    @SuppressWarnings({"unused", "EJBProhibitedPackageUsageInspection", "UnusedReturnValue"})
    @ResultHandlerMethod(commandId = CommandConstants.COMMAND_UNINSTALL_PROFILE, commandName = "removeConfigProfile")
    public Response handleResultUninstallProfileTransition(final Transition transition, final Device device,
                                                           final CommandResultJson command)
            throws CascadedNotRollbackedException {

        final Long resultStatus = getResultStatus(command);
        if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_NO_ERROR) {
            // The profile identifier stored on the transition selects which SCEP renewal start
            // date to drop, matching the date that handleInstalledProfile sets under the parsed
            // profile's identifier.
            String profileIdentifier = transition.getPropertyValue("profileIdentifier");
            DeviceUtils.removeScepRenewalStartDate(device, profileIdentifier);
            transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        } else {
            handleErrorResults(transition, device, resultStatus);
        }

        return Response.ok().build();
    }

    @SuppressWarnings({"unused", "EJBProhibitedPackageUsageInspection", "UnusedReturnValue"})
    @ResultHandlerMethod(commandId = CommandConstants.COMMAND_OPEN_TEAMVIEWER_SESSION, commandName = "openTeamViewerSession")
    public Response handleResultOpenTeamViewerSessionTransition(final Transition transition, final Device device,
                                                                final CommandResultJson command)
            throws CascadedNotRollbackedException {

        // Success needs no change to the device, only the transition update; failures take the
        // same shared error path as the other commands.
        final Long resultStatus = getResultStatus(command);
        if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_NO_ERROR) {
            transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);

        } else {
            handleErrorResults(transition, device, resultStatus);
        }

        return Response.ok().build();
    }

    /**
     * Parses the installed profile from the command payload and, if the profile defines a SCEP renewal duration,
     * sets the SCEP renewal start date on the device.
     *
     * @param device                 the device to process the results for; this device is assumed to be the owner of
     *                               the installed profile
     * @param command                the command result information sent from the device
     * @param managedObjectIdOpt     optional ID of managed object of profile
     * @throws CascadedNotRollbackedException if the command payload could not be processed
     */
    private void handleInstalledProfile(final Device device,
                                        final CommandResultJson command,
                                        final Optional<Long> managedObjectIdOpt)
            throws CascadedNotRollbackedException {

        // The payload is read as XML into an SMCProfile through the simpleframework Serializer
        // interface.
        Serializer serializer = new SafePersister();
        try {
            // A null payload already fails in the ByteArrayInputStream constructor and ends in the
            // same wrapped exception as a malformed document.
            SMCProfile smcProfile = serializer.read(SMCProfile.class, new ByteArrayInputStream(command.getCommandPayLoad()));
            Long customerId = device.getDeviceGroup().getCustomer().getCustomerId();

            // Example: if the transition's revision names managed object 42 and that object has a
            // ScepRenewalDuration property for the device's customer, the renewal start date is
            // set under the parsed profile identifier. If the property is absent, the device is
            // left unchanged.
            if (managedObjectIdOpt.isPresent()) {
                Optional<String> scepRenewalDuration =
                        genericProfileDAO.getPropertyValueByManagedObjectIdAndPropertyKeyAndCustomerId(managedObjectIdOpt.get(), "ScepRenewalDuration", customerId);
                if (scepRenewalDuration.isPresent()) {
                    DeviceUtils.setScepRenewalStartDate(device, smcProfile.getIdentifier());
                }
            }

        } catch (Exception e) {
            final String error = "delivered command payload could not be parsed";
            throw new CascadedNotRollbackedException(error, e);
        }
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    @Override
    public String getAppIdentifier() {
        // The same "smc" string is used as the source tag of the unenroll events fired by the wipe
        // and decommission handlers.
        return "smc";
    }

    @Override
    public String getAssignedObjectKey(final OsPlatform platform) {
        // Returns null for every platform.
        return null;
    }

}
