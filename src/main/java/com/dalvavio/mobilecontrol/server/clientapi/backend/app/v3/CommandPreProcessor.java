/*
 * Turns server-side transitions and device state into CommandJson objects that are sent to
 * devices. It is an abstract base class: subclasses supply only the logger, and the injected
 * configuration, DAOs, JWT key provider and performance-event channel are shared by every method.
 * Every command is built by createCommand, which derives a deterministic UUID from a reference id
 * and a command constant; the helper builders then attach parameter lists. Each
 * preProcess…Transition method builds its command first and only then moves the transition to
 * STATE_EXPORTED. If building fails, the transition keeps its previous state.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3;

import com.auth0.jwt.interfaces.DecodedJWT;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.TransitionPreProcessMethod;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.CommandJson;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportUtils;
import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceMapping;
import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceMappingDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.CascadedNotRollbackedException;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.MigrationJwtProcessingException;
import com.dalvavio.mobilecontrol.server.commons.jwk.CentralMigrationJsonWebKeyProvider;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.enterprise.event.Event;
import javax.inject.Inject;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

public abstract class CommandPreProcessor {

    @Inject
    protected MdmSystemConfiguration config;

    @Inject
    protected CentralExportDeviceMappingDAO deviceMappingDAO;

    @Inject
    protected CustomerDAO customerDAO;

    /**
     * Validates the customer's migration JWT in preProcessChangeMobileServerTransition; the
     * migration server host comes from that JWT.
     */
    @Inject
    protected CentralMigrationJsonWebKeyProvider publicKeyProvider;

    /**
     * Passed to every updateTransitionState call here, so each state change also publishes a
     * performance event.
     */
    @Inject
    protected Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Subclasses supply the logger used by every log statement in this class.
     */
    public abstract Logger getLogger();

    /**
     * The command has no parameters. Its UUID comes from the transition id and
     * COMMAND_DECOMMISSION, so processing the same transition again gives the same UUID.
     */
    public CommandJson preProcessDecommissionTransition(Transition transition, Device device) {
        CommandJson command = createCommand(transition.getTransitionId(), CommandConstants.COMMAND_DECOMMISSION, "Decommission");
        transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        getLogger().info("created decommission command for " + device);
        return command;
    }

    /**
     * The message is stored encrypted in the transition property. It is decrypted with a key
     * derived per customer, re-encoded as Base64 and sent as the text parameter. The config
     * parameter hides the injected field, so the key comes from the caller's configuration object.
     */
    public CommandJson preProcessSendMessageTransition(Transition transition, Device device, MdmSystemConfiguration config) throws CascadedNotRollbackedException {
        // The title is fixed to a single space, so only the text parameter carries content.
        final String title = " ";
        String message = transition.getPropertyValue("sendMessageContent");
        // The key is derived from the customer of the device's group, so a message encrypted for a
        // different customer cannot be decrypted here.
        byte[] decryptionKey = config.generateCustomerSpecificKey(device.getDeviceGroup().getCustomer().getCustomerId());

        try {
            byte[] decodedAndDecryptedMessage = AES.decodeAndDecrypt(message, decryptionKey);
            message = Base64.encodeBase64String(decodedAndDecryptedMessage);
        } catch (DecryptionException e) {
            final String error = "could not decrypt message from " + transition + " for " + device;
            throw new CascadedNotRollbackedException(error, e);
        } finally {
            // Runs on both success and failure, so the key bytes are cleared whether or not
            // decryption worked.
            CommonUtilities.clearByteArrays(decryptionKey);
        }
        CommandJson command = createShowMessageDeviceCommand(transition.getTransitionId(), title, message, device.getOs());
        transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        getLogger().debug("created send message command for " + device);
        return command;
    }

    /**
     * Always adds title and text parameters. Only Android devices also get timeSent, the current
     * UTC time in ZonedDateTime's ISO-8601 form ending in "Z".
     */
    protected CommandJson createShowMessageDeviceCommand(Long transitionId, String title, String message, Os os) {
        CommandJson command = createCommand(transitionId, CommandConstants.COMMAND_SEND_MSG, "ShowMsgBox");
        CommandJson.CommandParameter titleParam = new CommandJson.CommandParameter("title", title);
        CommandJson.CommandParameter messageParam = new CommandJson.CommandParameter("text", message);
        List<CommandJson.CommandParameter> commandParameterList = new ArrayList<>();
        commandParameterList.add(titleParam);
        commandParameterList.add(messageParam);
        if (os.isAndroidPlatform()) {
            CommandJson.CommandParameter sentTimeParam = new CommandJson.CommandParameter("timeSent", ZonedDateTime.now(ZoneOffset.UTC).toString());
            commandParameterList.add(sentTimeParam);
        }
        command.setCommandParameters(commandParameterList);
        return command;
    }

    /**
     * Wraps one key/value pair in a one-element parameter list on a command built by
     * createCommand.
     */
    public CommandJson createCommandWithSingleCommandParameter(Long referenceId, Long commandConstant, String commandName,
                                                               String parameterKey, String parameterValue) {

        CommandJson command = createCommand(referenceId, commandConstant, commandName);
        CommandJson.CommandParameter commandParam = new CommandJson.CommandParameter(parameterKey, parameterValue);
        List<CommandJson.CommandParameter> commandParameterList = new ArrayList<>();
        commandParameterList.add(commandParam);
        command.setCommandParameters(commandParameterList);
        return command;
    }

    /**
     * The UUID uses referenceId as its high 64 bits and commandConstant as its low 64 bits. For
     * example, 42 and 7 give "00000000-0000-002a-0000-000000000007". The same pair always gives
     * the same UUID, and a null referenceId throws NullPointerException on unboxing.
     */
    public CommandJson createCommand(Long referenceId, Long commandConstant, String commandName) {
        String commandUUID = new UUID(referenceId, commandConstant).toString();
        CommandJson command = new CommandJson();
        command.setCommand(commandName);
        command.setCommandUuid(commandUUID);
        command.setReferenceId(referenceId.toString());
        return command;
    }

    /**
     * The five parameters are added in a fixed order. askUserForInstall is turned into text by
     * BooleanParser.parseStringText.
     */
    public CommandJson createActivateDalvavioAppCommand(Long identifier, String url, String appIdentifier,
                                                      final String title, boolean askUserForInstall, String type) {
        CommandJson command = createCommand(identifier, CommandConstants.COMMAND_ACTIVATE_DALVAVIO_APP, "activateDalvavioApp");
        List<CommandJson.CommandParameter> commandParameterList = new ArrayList<>();
        commandParameterList.add(new CommandJson.CommandParameter("url", url));
        commandParameterList.add(new CommandJson.CommandParameter("appIdentifier", appIdentifier));
        commandParameterList.add(new CommandJson.CommandParameter("title", title));
        commandParameterList.add(new CommandJson.CommandParameter("askUserForInstall", BooleanParser.parseStringText(askUserForInstall)));
        commandParameterList.add(new CommandJson.CommandParameter("type", type));
        command.setCommandParameters(commandParameterList);
        return command;
    }

    /**
     * Walks the device's assigned objects and creates at most one activation command each for
     * SMSec, SSW and SSE. The three flags stop a second command for an app once one assigned
     * object has matched. Each app is considered only while its DeviceUtils check says activation
     * is needed. The result is empty when there are no assigned objects or nothing matches.
     */
    public List<CommandJson> preProcessActivateDalvavioAppCommands(Device device) {
        List<CommandJson> commands = new ArrayList<>();
        CommandJson command = null;

        boolean smsecCmdGenerated = false;
        boolean sswCmdGenerated = false;
        boolean sseCmdGenerated = false;

        for (AssignedObject assignedObject : device.getAssignedObjects()) {
            // SMSec needs an assigned object with SMSec-specific payload.
            if (!smsecCmdGenerated && DeviceUtils.isSmSecActivationNeeded(device)) {
                if (assignedObject.getAssigned() != null
                    && ManagedObjectUtils.containsSmsecSpecificPayload(assignedObject.getAssigned())
                ) {
                    if (device.getOs().isAndroidPlatform()) {
                        // The askUserForInstall argument repeats the condition that led here, so
                        // for SMSec it is true.
                        command = createActivateDalvavioAppCommand(CommandConstants.COMMAND_REFERENCE_ID_SMSEC, config.getAndroidSmsecUrl(),
                                config.getAndroidSmsecId(), config.getAndroidSmsecTitle(), ManagedObjectUtils.containsSmsecSpecificPayload(assignedObject.getAssigned()), "activate");
                    } else if (device.getOs().isIosPlatform()) {
                        command = createActivateDalvavioAppCommand(CommandConstants.COMMAND_REFERENCE_ID_SMSEC, config.getIosSmsecUrl(),
                                config.getIosSmsecId(), config.getIosSmsecTitle(), ManagedObjectUtils.containsSmsecSpecificPayload(assignedObject.getAssigned()), "activate");
                    }
                    commands.add(command);
                    getLogger().info("created activate SMSec command for " + device);
                    smsecCmdGenerated = true;
                }
            }
            // SSW is gated on container configuration relevant to SSW. askUserForInstall, however,
            // reflects SSW-specific payload, so an object with only container configuration yields
            // false.
            if (!sswCmdGenerated && DeviceUtils.isSswActivationNeeded(device)) {
                if (assignedObject.getAssigned() != null
                    && ManagedObjectUtils.containsDalvavioContainerConfigRelevantToSsw(assignedObject.getAssigned())
                ) {
                    if (device.getOs().isAndroidPlatform()) {
                        command = createActivateDalvavioAppCommand(CommandConstants.COMMAND_REFERENCE_ID_SSW, config.getAndroidSswUrl(),
                                config.getAndroidSswId(), config.getAndroidSswTitle(), ManagedObjectUtils.containsSswSpecificPayload(assignedObject.getAssigned()), "activate");
                    } else if (device.getOs().isIosPlatform()) {
                        command = createActivateDalvavioAppCommand(CommandConstants.COMMAND_REFERENCE_ID_SSW, config.getIosSswUrl(),
                                config.getIosSswId(), config.getIosSswTitle(), ManagedObjectUtils.containsSswSpecificPayload(assignedObject.getAssigned()), "activate");
                    }
                    commands.add(command);
                    getLogger().info("created activate SSW command for " + device);
                    sswCmdGenerated = true;
                }
            }

            // Same pattern as SSW: container configuration relevant to SSE gates the command, and
            // SSE-specific payload decides askUserForInstall.
            if (!sseCmdGenerated && DeviceUtils.isSseActivationNeeded(device)) {
                if (assignedObject.getAssigned() != null
                    && ManagedObjectUtils.containsDalvavioContainerConfigRelevantToSse(assignedObject.getAssigned())
                ) {
                    if (device.getOs().isAndroidPlatform()) {
                        command = createActivateDalvavioAppCommand(CommandConstants.COMMAND_REFERENCE_ID_SSE, config.getAndroidSseUrl(),
                                config.getAndroidSseId(), config.getAndroidSseTitle(), ManagedObjectUtils.containsSseSpecificPayload(assignedObject.getAssigned()), "activate");
                    } else if (device.getOs().isIosPlatform()) {
                        command = createActivateDalvavioAppCommand(CommandConstants.COMMAND_REFERENCE_ID_SSE, config.getIosSseUrl(),
                                config.getIosSseId(), config.getIosSseTitle(), ManagedObjectUtils.containsSseSpecificPayload(assignedObject.getAssigned()), "activate");
                    }
                    commands.add(command);
                    getLogger().info("created activate SSE command for " + device);
                    sseCmdGenerated = true;
                }
            }
        }
        return commands;
    }

    /**
     * Only Android devices get trigger commands. The SSE command, if needed, comes before the SSW
     * command, so the list holds zero, one or two entries.
     */
    public List<CommandJson> preProcessTriggerDalvavioAppCommands(Device device) {
        boolean androidPlatform = device.getOs().isAndroidPlatform();
        List<CommandJson> commands = new ArrayList<>();

        if (androidPlatform && DeviceUtils.isSseTriggerNeeded(device)) {
            CommandJson command = createTriggerDalvavioAppCommand(CommandConstants.COMMAND_REFERENCE_ID_SSE, config.getAndroidSseId());
            commands.add(command);
            getLogger().debug("created trigger SSE command for " + device);
        }

        if (androidPlatform && DeviceUtils.isSswTriggerNeeded(device)) {
            CommandJson command = createTriggerDalvavioAppCommand(CommandConstants.COMMAND_REFERENCE_ID_SSW, config.getAndroidSswId());
            commands.add(command);
            getLogger().debug("created trigger SSW command for " + device);
        }

        return commands;
    }

    /**
     * The trigger command carries only the app identifier. Its UUID combines the app's reference
     * id with COMMAND_TRIGGER_DALVAVIO_APP.
     */
    protected CommandJson createTriggerDalvavioAppCommand(Long identifier, String appIdentifier) {
        CommandJson command = createCommand(identifier, CommandConstants.COMMAND_TRIGGER_DALVAVIO_APP, "triggerDalvavioApp");
        List<CommandJson.CommandParameter> commandParameterList = new ArrayList<>();
        commandParameterList.add(new CommandJson.CommandParameter("appIdentifier", appIdentifier));
        command.setCommandParameters(commandParameterList);
        return command;
    }

    /**
     * Parameter order follows the map's iteration order. Callers here pass a HashMap, so the order
     * is not fixed.
     */
    public CommandJson createCommandWithMultipleCommandParameter(Long referenceId, Long commandConstant, String commandName,
                                                                 Map<String, String> commandParameters) {

        CommandJson command = createCommand(referenceId, commandConstant, commandName);
        List<CommandJson.CommandParameter> commandParameterList = new ArrayList<>(commandParameters.size());
        commandParameters.entrySet()
                .forEach(parameter -> commandParameterList.add(new CommandJson.CommandParameter(parameter.getKey(), parameter.getValue())));

        command.setCommandParameters(commandParameterList);
        return command;
    }

    /**
     * Builds a command only while the transition is in STATE_WAIT_FOR_APP_CENTRAL_MIGRATE_SYNC. In
     * any other state it returns null and leaves the transition unchanged, so callers must handle
     * null.
     */
    public CommandJson preProcessChangeMobileServerTransition(Transition transition, Device device)
            throws MigrationJwtProcessingException {

        CommandJson command = null;

        if (transition.getStatus().equals(TransitionState.STATE_WAIT_FOR_APP_CENTRAL_MIGRATE_SYNC)) {
            Map<String, String> commandParameterMap = new HashMap<>();
            // The export mapping supplies both the central device id sent to the device and the
            // customer whose migration JWT is checked.
            CentralExportDeviceMapping deviceMapping = deviceMappingDAO.getByDeviceId(device.getId());

            commandParameterMap.put("deviceId", String.valueOf(deviceMapping.getCentralSmcDeviceId()));
            Customer customer = deviceMapping.getCustomer();
            // If JWT decryption or validation fails, the exception propagates before any state
            // change, so the transition stays in its waiting state.
            DecodedJWT trustedJwt = CustomerUtils.decryptValidatedMigrationJwt(config, publicKeyProvider, customer);
            String url = "https://" + CentralExportUtils.buildCentralMigrationServerFqdn(trustedJwt)
                    + "/client-api" + "/" + deviceMapping.getCentralSmcDeviceId();
            if (OsPlatform.chrome.equals(device.getOs().getPlatform())) {
                url += "/chromeextension";
            }
            commandParameterMap.put("url", url);
            commandParameterMap.put("deactivateCertificatePinning", "true");

            command = createCommandWithMultipleCommandParameter(transition.getTransitionId(), CommandConstants.COMMAND_CHANGE_MOBILE_SERVER,
                    "changeMobileServer", commandParameterMap);
            transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        }

        return command;
    }

    /**
     * The annotation registers this method for collect_client_log_files transitions on Android,
     * Chrome and iOS, for the primary app only.
     */
    @TransitionPreProcessMethod(type = TransitionType.collect_client_log_files, supportedOsPlatforms = {OsPlatform.android, OsPlatform.chrome, OsPlatform.ios}, primaryAppOnly = true)
    public CommandJson preProcessCollectLogFilesTransition(Transition transition, Device device) {
        Map<String, String> commandParameterMap = new HashMap<>();

        // The upload URL combines the customer's core.ServerFqdn property (mapped through the
        // configuration), the device id and the upload token from the transition.
        final String uploadToken = transition.getPropertyValue("collectLogFilesUploadToken");
        final String includeBugreport = transition.getPropertyValue("collectLogFilesIncludeBugReport");
        final Long customerId = device.getDeviceGroup().getCustomer().getCustomerId();
        final String serverFqdn = customerDAO.getCustomerPropertyValue(customerId, "core.ServerFqdn");
        final String customerizedServerUrl = config.getCustomerizedServerUrl(serverFqdn);
        final String uploadDeviceFileUrl = TransitionUtils.generateUploadDeviceFileUrl(customerizedServerUrl, device.getDeviceId(), uploadToken);

        commandParameterMap.put("url", uploadDeviceFileUrl);
        // Null or empty values leave out includeBugreport, so only a set value is forwarded.
        if (StringUtils.isNotEmpty(includeBugreport)) {
            commandParameterMap.put("includeBugreport", includeBugreport);
        }

        CommandJson command = createCommandWithMultipleCommandParameter(transition.getTransitionId(), CommandConstants.COMMAND_COLLECT_LOG_FILES, "collectLogFiles", commandParameterMap);
        transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        return command;
    }
}
