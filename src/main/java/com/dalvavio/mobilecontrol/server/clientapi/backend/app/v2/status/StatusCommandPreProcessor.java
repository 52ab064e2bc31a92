/*
 * Turns pending device transitions into Command objects for Android clients, such as lock, unlock,
 * locate, wipe, profile and app installs and removals, messages and container actions. Each
 * annotated public method reads transition properties or loads a revision through the entity
 * manager, then builds a command through the private helpers, all of which end in createCommand.
 * It then records the new transition state under the actor "system" with the shared event source;
 * most methods set STATE_EXPORTED, while sync sets STATE_RESULT_SUCCESSFUL and returns no command.
 * The bean demands an existing transaction, and profile personalization failures mark the
 * transition completely failed before rethrowing.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.status;

import com.dalvavio.mobilecontrol.server.clientapi.backend.ProfileTools;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.Command;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.exception.CascadedNotRollbackedException;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.MissingPlaceholderValueException;
import com.dalvavio.mobilecontrol.server.commons.exception.PlaceholderFormatException;
import com.dalvavio.mobilecontrol.server.commons.exception.ScepChallengeNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.ScepConnectionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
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

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Handles all functions which create {@link Command}s for the Android client.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.MANDATORY)
@Interceptors({DebugMethodCallInterceptor.class})
public class StatusCommandPreProcessor {

    // Used only for debug traces after each command has been built.
    private static final Logger LOGGER = Logger.getLogger(StatusCommandPreProcessor.class);
    // Loads raw profile bytes and replaces placeholders in them; only the install_profile path
    // uses it.
    @Inject
    private ProfileTools profileTools;
    // Loads AndroidProfileRevision and AppRevision rows by the transition's revision id, inside
    // the caller's transaction because the class requires MANDATORY.
    @PersistenceContext
    private EntityManager em;
    // Supplies the per-customer key for decrypting message text and the customer-specific server
    // URL for app download links.
    @Inject
    private MdmSystemConfiguration config;
    // Passed to every updateTransitionState call so each state change goes through the same event
    // source.
    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;


    // Builds a parameterless lock command; the transition is marked exported only after the
    // command object exists.
    @TransitionPreProcessMethod(type = TransitionType.lock, supportedOsPlatforms = {OsPlatform.android})
    public Command preProcessLockTransition(Transition transition, Device device) {
        // The transition id both becomes the command's reference id and forms the high half of its
        // UUID in createCommand.
        Command command = createLockDeviceCommand(transition.getTransitionId());
        transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        LOGGER.debug("created lock command for " + device);
        return command;
    }

    @TransitionPreProcessMethod(type = TransitionType.unlock, supportedOsPlatforms = {OsPlatform.android})
    public Command preProcessUnlockTransition(Transition transition, Device device) {
        // The passcode from the "unlockPasscode" property is forwarded unchanged as the command's
        // "password" parameter.
        String passcode = transition.getPropertyValue("unlockPasscode");
        Command command = createUnlockDeviceCommand(transition.getTransitionId(), passcode);
        transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        LOGGER.debug("created unlock command for " + device);
        return command;
    }

    // Unlike the other handlers, this annotation and the send_msg one give no supportedOsPlatforms
    // value.
    @TransitionPreProcessMethod(type = TransitionType.locate)
    public Command preProcessLocateTransition(Transition transition, Device device) {
        // The device receives "Locate" with no parameters.
        Command command = createCommand(transition.getTransitionId(), StatusCommandConstants.COMMAND_LOCATE, "Locate");
        transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        LOGGER.debug("created locate command for " + device);
        return command;
    }

    @TransitionPreProcessMethod(type = TransitionType.decommission, supportedOsPlatforms = {OsPlatform.android})
    public Command preProcessDecommissionTransition(Transition transition, Device device) {
        // Sends the "Decommission" command with no parameters.
        Command command = createCommand(transition.getTransitionId(), StatusCommandConstants.COMMAND_DECOMMISSION, "Decommission");
        transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        LOGGER.debug("created decommission command for " + device);
        return command;
    }

    @TransitionPreProcessMethod(type = TransitionType.wipe, supportedOsPlatforms = {OsPlatform.android})
    public Command preProcessWipeTransition(Transition transition, Device device) {
        // The wipe transition maps to the device command name "HardReset" and carries no
        // parameters.
        Command command = createCommand(transition.getTransitionId(), StatusCommandConstants.COMMAND_WIPE, "HardReset");
        transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        LOGGER.debug("created wipe command for " + device);
        return command;
    }

    // Works in two phases: loading the stored profile, then personalizing it and wrapping it as a
    // payload. Loading failures are rethrown without touching the transition state, while the
    // listed personalization failures set STATE_COMPLETELY_FAILED with a specific error code
    // first.
    @TransitionPreProcessMethod(type = TransitionType.install_profile, supportedOsPlatforms = {OsPlatform.android})
    public Command preProcessInstallProfileTransition(Transition transition, Device device) throws CascadedNotRollbackedException {
        Command command = null;
        ManagedObjectRevision revisionObject = transition.getManagedObjectRevision();
        AndroidProfileRevision profileRevision = null;
        byte[] profileData = null;
        try {
            // If em.find itself throws, profileRevision is still null, so the IOException and
            // generic messages can print "null" for the revision.
            profileRevision = em.find(AndroidProfileRevision.class, revisionObject.getManagedObjectRevisionId());
            profileData = profileTools.getProfileData(profileRevision);
        } catch (PersistenceException e) {
            String error = "could not load android profile revision with id " + revisionObject.getManagedObjectRevisionId();
            throw new CascadedNotRollbackedException(error, e);
        } catch (IOException e) {
            String error = "could not read profile data from " + profileRevision;
            throw new CascadedNotRollbackedException(error, e);
        } catch (Exception e) {
            String error = "could not parse profile data from " + profileRevision;
            throw new CascadedNotRollbackedException(error, e);
        }

        try {
            // The bytes are decoded as UTF-8 into a mutable builder so that personalizeData can
            // replace placeholders in place; the result is encoded back to UTF-8 for the payload.
            StringBuilder profile = new StringBuilder(new String(profileData, StandardCharsets.UTF_8));
            profileTools.personalizeData(profile, device, transition, Optional.empty());
            profileData = profile.toString().getBytes(StandardCharsets.UTF_8);
            command = createInstallProfileCommand(transition.getTransitionId(), profileData);
        } catch (UnsupportedEncodingException e) {
            String error = "could not create utf-8 string from profile data";
            throw new CascadedNotRollbackedException(error, e);
        } catch (PlaceholderFormatException e) {
            String error = "could not personalize profile, a placeholder is in wrong format";
            throw new CascadedNotRollbackedException(error, e);
        } catch (MissingPlaceholderValueException e) {
            String error = "could not personalize profile, a placeholder value is missing";
            // A missing value caused by ScepChallengeNotFoundException is reported as
            // ERROR_SCEP_PASSWORD_CACHE_FULL, and any other missing placeholder as
            // ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING.
            if (e.getCause() instanceof ScepChallengeNotFoundException) {
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_SCEP_PASSWORD_CACHE_FULL, "system", transitionPerformanceEvents);
            } else {
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING, "system", transitionPerformanceEvents);
            }
            // The state is updated before throwing, so the failure code is set even though the
            // exception propagates.
            throw new CascadedNotRollbackedException(error, e);
        } catch (ScepConnectionException e) {
            String error = "connection to SCEP server failed";
            // A failed SCEP connection marks the transition completely failed with its own code
            // before rethrowing.
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_SCEP_CONNECTION_FAILED, "system", transitionPerformanceEvents);
            throw new CascadedNotRollbackedException(error, e);
        } catch (LdapLookupException e) {
            String error = "could not look up user details for " + device;
            // LDAP lookup failures during personalization record ERROR_LDAP_UNAVAILABLE on the
            // transition.
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_LDAP_UNAVAILABLE, "system", transitionPerformanceEvents);
            throw new CascadedNotRollbackedException(error, e);
        }
        // Reached only when both phases succeeded and command holds the install payload.
        transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        LOGGER.debug("created install profile command for " + device);
        return command;
    }

    @TransitionPreProcessMethod(type = TransitionType.uninstall_profile, supportedOsPlatforms = {OsPlatform.android})
    public Command preProcessUninstallProfileTransition(Transition transition, Device device) {
        // The profile to remove is named by the transition's "profileUuid" property, sent to the
        // device under the key "uuid".
        String profileUuid = transition.getPropertyValue("profileUuid");
        Command command = createCommandWithSingleCommandParameter(transition.getTransitionId(), StatusCommandConstants.COMMAND_UNINSTALL_PROFILE,
                "removeConfigProfile", "uuid", profileUuid);
        transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        LOGGER.debug("created uninstall profile command for " + device);
        return command;
    }

    @TransitionPreProcessMethod(type = TransitionType.send_msg)
    public Command preProcessSendMessageTransition(Transition transition, Device device) throws CascadedNotRollbackedException {
        // The title is always a single space; only the message body comes from the transition.
        String title = " ";
        // The stored property holds encoded, encrypted text, not the readable message.
        String message = transition.getPropertyValue("sendMessageContent");
        // The key is derived from the customer reached through the device's group, so a message is
        // decrypted with the device owner's customer key.
        byte[] decryptionKey = config.generateCustomerSpecificKey(device.getDeviceGroup().getCustomer().getCustomerId());

        try {
            // Decrypted bytes are re-encoded as Base64, so the "text" parameter sent to the device
            // carries Base64, not plain text.
            byte[] decodedAndDecryptedMessage = AES.decodeAndDecrypt(message, decryptionKey);
            message = Base64.encodeBase64String(decodedAndDecryptedMessage);
        } catch (DecryptionException e) {
            String error = "could not decrypt message from " + transition + " for " + device;
            throw new CascadedNotRollbackedException(error, e);
        } finally{ //clear the key
            CommonUtilities.clearByteArrays(new byte[][]{decryptionKey});
        }

        Command command = createShowMessageDeviceCommand(transition.getTransitionId(), title, message);
        transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        LOGGER.debug("created send message command for " + device);
        return command;
    }

    // Sync builds no command: the transition goes straight to STATE_RESULT_SUCCESSFUL, and the
    // null return must be handled by callers.
    @TransitionPreProcessMethod(type = TransitionType.sync, supportedOsPlatforms = {OsPlatform.android})
    public Command preProcessSyncTransition(Transition transition, Device device) {
        transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        LOGGER.debug("created sync command for " + device);
        return null;
    }

    // Reads the revision's "AndroidAppContainerOnlyInstall" property through BooleanParser; the
    // result feeds the isContainerApp parameter of both install variants.
    private boolean isContainerOnlyApp(AppRevision rev) {
        return BooleanParser.isValueTrue(rev.getPropertyValue("AndroidAppContainerOnlyInstall"));
    }

    // Picks one of two install commands depending on whether the app revision has a file URL.
    @TransitionPreProcessMethod(type = TransitionType.install_app, supportedOsPlatforms = {OsPlatform.android})
    public Command preProcessInstallAppTransition(Transition transition, Device device) throws CascadedNotRollbackedException {
        Command command = null;
        AppRevision revisionObject = null;

        boolean isContainerOnlyApp = false;
        try {
            // The revision is loaded by the transition's revision id, and its container-only flag
            // is read right away inside the same try.
            revisionObject = em.find(AppRevision.class, transition.getManagedObjectRevision().getManagedObjectRevisionId());
            isContainerOnlyApp = isContainerOnlyApp(revisionObject);
        } catch (PersistenceException e) {
            String error = "could not load app revision with id " + transition.getManagedObjectRevision().getManagedObjectRevisionId();
            throw new CascadedNotRollbackedException(error, e);
        }

        if (StringUtils.isNotEmpty(revisionObject.getFileUrl())) {
            command = createInstallAppFromUrlCommand(transition.getTransitionId(), revisionObject, isContainerOnlyApp);
        } else {
            String appIdentifier = revisionObject.getIdentifier();
            // The server URL comes from the transition's customer, not from the device's group.
            String customerFqdn = config.getCustomerizedServerUrl(transition.getCustomer());
            // Passes the device id so the download link is tied to this device as well as this
            // transition.
            command = createInstallAppFromFileCommand(customerFqdn, transition.getTransitionId(), device.getDeviceId(), appIdentifier, isContainerOnlyApp);
        }

        transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        LOGGER.debug("created install app command for " + device);
        return command;
    }

    @TransitionPreProcessMethod(type = TransitionType.uninstall_app, supportedOsPlatforms = {OsPlatform.android})
    public Command preProcessUninstallAppTransition(Transition transition, Device device) {
        // The app to remove is taken from the transition's "appIdentifier" property and sent under
        // the key "sisFile".
        String appIdentifier = transition.getPropertyValue("appIdentifier");
        Command command = createCommandWithSingleCommandParameter(transition.getTransitionId(), StatusCommandConstants.COMMAND_UNINSTALL_APP,
                "removePackage", "sisFile", appIdentifier);
        // String.valueOf turns the parsed flag into "true" or "false" for the device.
        boolean isContainerApp = BooleanParser.isValueTrue(transition.getPropertyValue("isContainerApp"));
        Command.CommandParameter commandParam = new Command.CommandParameter("isContainerApp", String.valueOf(isContainerApp));
        // Appending works because createCommandWithSingleCommandParameter sets a fresh ArrayList,
        // which is mutable; "isContainerApp" ends up second after "sisFile".
        command.getCommandParameters().add(commandParam);
        transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        LOGGER.debug("created uninstall app command for " + device);
        return command;
    }

    @TransitionPreProcessMethod(type = TransitionType.reset_app_protection_password, supportedOsPlatforms = {OsPlatform.android})
    public Command preProcessResetAppProtectionPasswordTransition(Transition transition, Device device) {
        // Sends "resetAppProtectionPassword" with no parameters.
        Command command = createCommand(transition.getTransitionId(), StatusCommandConstants.COMMAND_RESET_APP_PROTECTION_PASSWORD, "resetAppProtectionPassword");
        transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        LOGGER.debug("created reset app protection password command for " + device);
        return command;
    }

    @TransitionPreProcessMethod(type = TransitionType.container_lock, supportedOsPlatforms = {OsPlatform.android})
    public Command preProcessContainerLockTransition(Transition transition, Device device) {
        // Sends "containerLock" with no parameters.
        Command command = createCommand(transition.getTransitionId(), StatusCommandConstants.COMMAND_CONTAINER_LOCK, "containerLock");
        transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        LOGGER.debug("created container lock command for " + device);
        return command;
    }

    @TransitionPreProcessMethod(type = TransitionType.container_unlock, supportedOsPlatforms = {OsPlatform.android})
    public Command preProcessContainerUnlockTransition(Transition transition, Device device) {
        // Sends "containerUnlock" with no parameters.
        Command command = createCommand(transition.getTransitionId(), StatusCommandConstants.COMMAND_CONTAINER_UNLOCK, "containerUnlock");
        transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        LOGGER.debug("created container unlock command for " + device);
        return command;
    }

    @TransitionPreProcessMethod(type = TransitionType.container_reset_password, supportedOsPlatforms = {OsPlatform.android})
    public Command preProcessContainerResetPasswordTransition(Transition transition, Device device) {
        // Sends "containerResetPassword" with no parameters.
        Command command = createCommand(transition.getTransitionId(), StatusCommandConstants.COMMAND_CONTAINER_RESET_PASSWORD, "containerResetPassword");
        transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        LOGGER.debug("created container reset password command for " + device);
        return command;
    }

    @TransitionPreProcessMethod(type = TransitionType.container_remove_all_settings, supportedOsPlatforms = {OsPlatform.android})
    public Command preProcessContainerRemoveAllSettingsTransition(Transition transition, Device device) {
        // Sends "containerRemoveAllSettings" with no parameters.
        Command command = createCommand(transition.getTransitionId(), StatusCommandConstants.COMMAND_CONTAINER_REMOVE_ALL_SETTINGS, "containerRemoveAllSettings");
        transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        LOGGER.debug("created container remove all settings command for " + device);
        return command;
    }

    /**
     * Creates the device lock command.
     *
     * @param transitionId the id of the current transition to be processed
     * @return the lock device command
     */
    private Command createLockDeviceCommand(Long transitionId) {
        // Uses COMMAND_LOCK for the low half of the UUID and "LockDevice" as the device command
        // name.
        return createCommand(transitionId, StatusCommandConstants.COMMAND_LOCK, "LockDevice");
    }

    /**
     * Creates the show message box command.
     *
     * @param transitionId      the id of the current transition to be processed
     * @param title             title of the message which should be displayed on the device
     * @param message           body of the message which should be displayed on the device
     * @return the show message box command
     */
    private Command createShowMessageDeviceCommand(Long transitionId, String title, String message) {
        // The UUID uses COMMAND_SEND_MSG, so a send_msg transition and a lock transition with the
        // same id still get distinct UUIDs if their constants differ.
        Command command = createCommand(transitionId, StatusCommandConstants.COMMAND_SEND_MSG, "ShowMsgBox");

        Command.CommandParameter titleParam = new Command.CommandParameter("title", title);
        Command.CommandParameter messageParam = new Command.CommandParameter("text", message);
        List<Command.CommandParameter> commandParameterList = new ArrayList<>();
        commandParameterList.add(titleParam);
        commandParameterList.add(messageParam);
        // Replaces any parameter list with a new one holding "title" then "text", in that order.
        command.setCommandParameters(commandParameterList);
        return command;
    }

    /**
     * Creates the unlock device command.
     *
     * @param transitionId      the id of the current transition to be processed
     * @param passcode          the passcode which should be set for the device
     * @return the unlock device command
     */
    private Command createUnlockDeviceCommand(Long transitionId, String passcode) {
        // The device command name is "androidSetPassword", so an unlock is sent as setting the
        // given password.
        Command command = createCommand(transitionId, StatusCommandConstants.COMMAND_UNLOCK, "androidSetPassword");

        Command.CommandParameter passcodeParam = new Command.CommandParameter("password", passcode);
        // "requiresEntry" is always the fixed string "1".
        Command.CommandParameter requiresEntryParam = new Command.CommandParameter("requiresEntry", "1");
        List<Command.CommandParameter> commandParameterList = new ArrayList<>();
        commandParameterList.add(passcodeParam);
        commandParameterList.add(requiresEntryParam);
        command.setCommandParameters(commandParameterList);
        return command;
    }

    /**
     * Creates the install app from url command.
     *
     * @param transitionId      the id of the current transition to be processed
     * @param appRevision       the app revision containing the url
     * @param isContainerApp    whether the app is a container app
     * @return the install app from url command
     */
    private Command createInstallAppFromUrlCommand(Long transitionId, AppRevision appRevision, boolean isContainerApp) {
        // The device receives "OpenUrl" with parameters url, title, type and isContainerApp, in
        // that order; type is always "install".
        Command command = createCommand(transitionId, StatusCommandConstants.COMMAND_INSTALL_APP_FROM_URL, "OpenUrl");
        Command.CommandParameter urlParam = new Command.CommandParameter("url", appRevision.getFileUrl());
        // The app revision's name serves as the display title.
        Command.CommandParameter titleParam = new Command.CommandParameter("title", appRevision.getName());
        Command.CommandParameter typeParam = new Command.CommandParameter("type", "install");
        Command.CommandParameter isContainerAppParam = new Command.CommandParameter("isContainerApp", String.valueOf(isContainerApp));
        List<Command.CommandParameter> commandParameterList = new ArrayList<>();
        commandParameterList.add(urlParam);
        commandParameterList.add(titleParam);
        commandParameterList.add(typeParam);
        commandParameterList.add(isContainerAppParam);
        command.setCommandParameters(commandParameterList);
        return command;
    }

    /**
     * Creates the install profile command.
     *
     * @param transitionId   the id of the current transition to be processed
     * @param commandPayload the payload of the command containing the android profile data
     * @return the install profile command
     */
    private Command createInstallProfileCommand(Long transitionId, byte[] commandPayload) throws UnsupportedEncodingException {
        Command command = createCommand(transitionId, StatusCommandConstants.COMMAND_INSTALL_PROFILE, "applyConfigProfile");
        // The personalized profile travels as the command payload, not as parameters, so no
        // parameter list is set.
        command.setCommandPayLoad(commandPayload);
        return command;
    }

    /**
     * Creates the install app from file command.
     *
     * @param customerFqdn   FQDN of the customer the device belongs to
     * @param transitionId   the id of the current transition to be processed
     * @param deviceId       the device id used to create the download link for the device
     * @param appIdentifier  the identifier of the app to be installed
     * @param isContainerApp whether the app is a container app
     * @return the install app from file command
     */
    private Command createInstallAppFromFileCommand(String customerFqdn, Long transitionId, Long deviceId,
                                                    String appIdentifier, boolean isContainerApp) {
        // Parameters are appIdentifier, isContainerApp and url, in that order.
        Command command = createCommand(transitionId, StatusCommandConstants.COMMAND_INSTALL_APP_FROM_FILE, "installPackage");
        Command.CommandParameter identifierParam = new Command.CommandParameter("appIdentifier", appIdentifier);
        Command.CommandParameter isContainerAppParam = new Command.CommandParameter("isContainerApp", String.valueOf(isContainerApp));
        // The url points back to the server: DownloadLinkBuilder combines the customer's server
        // URL, the transition id and the device id.
        Command.CommandParameter urlParam = new Command.CommandParameter("url", DownloadLinkBuilder.createLinkToDownloadTransitionData(customerFqdn, transitionId, deviceId));
        List<Command.CommandParameter> commandParameterList = new ArrayList<>();
        commandParameterList.add(identifierParam);
        commandParameterList.add(isContainerAppParam);
        commandParameterList.add(urlParam);
        command.setCommandParameters(commandParameterList);
        return command;
    }

    /**
     * Generic helper method to create a command with a single command parameter.
     *
     * @param transitionId      the id of the current transition to be processed
     * @param commandConstant   number identifying the command type, used for the command UUID
     * @param commandName       name of the command to be known by the device
     * @param parameterKey      key of the command parameter to be used for the device
     * @param parameterValue    value of the command parameter to be used for the device
     * @return the created command
     */
    private Command createCommandWithSingleCommandParameter(Long transitionId, Long commandConstant, String commandName,
                                                            String parameterKey, String parameterValue) {
        // Starts from the base command, then sets a one-element ArrayList, which callers may
        // extend afterwards.
        Command command = createCommand(transitionId, commandConstant, commandName);
        Command.CommandParameter commandParam = new Command.CommandParameter(parameterKey, parameterValue);
        List<Command.CommandParameter> commandParameterList = new ArrayList<>();
        commandParameterList.add(commandParam);
        command.setCommandParameters(commandParameterList);
        return command;
    }

    /**
     * Generic method to create a {@link Command}.
     *
     * @param transitionId          id of the transition connected to this command
     * @param commandConstant       the command constant which should be used for this specific command
     * @param commandName           the command name which should be filled with this specific command name
     * @return the generated command
     */
    private Command createCommand(Long transitionId, Long commandConstant, String commandName) {
        // The transition id fills the high 64 bits and the command constant the low 64 bits; for
        // example transitionId 1 and constant 2 give "00000000-0000-0001-0000-000000000002". The
        // same transition and constant always yield the same UUID, and a null transitionId throws
        // a NullPointerException when unboxed.
        String commandUUID = new UUID(transitionId, commandConstant).toString();
        Command command = new Command();
        command.setCommand(commandName);
        command.setCommandUuid(commandUUID);
        // The reference id is the transition id as decimal text, so transition 42 gives "42".
        command.setReferenceId(transitionId.toString());
        return command;
    }
}
