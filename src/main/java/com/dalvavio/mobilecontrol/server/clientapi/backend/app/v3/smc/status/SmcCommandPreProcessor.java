/*
 * Turns pending device transitions into CommandJson commands for Android and iOS clients, one
 * handler method per transition type, each tagged with @TransitionPreProcessMethod naming the type
 * and, for most, the OS platforms it serves. Nearly every handler follows the same path: read
 * transition properties or load a managed object revision through the EntityManager, build the
 * command with the inherited createCommand helpers plus private builders below, mark the
 * transition STATE_EXPORTED, log and return the command. A null return means no command is sent,
 * as for sync, some locate cases or a refused profile install. Load and personalization failures
 * are wrapped in CascadedNotRollbackedException, several of them after the transition has been set
 * to STATE_COMPLETELY_FAILED with a specific error code.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status;

import com.dalvavio.mobilecontrol.server.clientapi.backend.ProfileTools;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandPreProcessor;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.TransitionPreProcessMethod;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.CommandJson;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.exception.CascadedNotRollbackedException;
import com.dalvavio.mobilecontrol.server.commons.exception.MigrationJwtProcessingException;
import com.dalvavio.mobilecontrol.server.commons.exception.MissingPlaceholderValueException;
import com.dalvavio.mobilecontrol.server.commons.exception.PlaceholderFormatException;
import com.dalvavio.mobilecontrol.server.commons.exception.ScepChallengeNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.ScepConnectionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * MANDATORY means each call must join a transaction the caller already opened; without one the EJB
 * container refuses the call, so the em.find lookups and every updateTransitionState below commit
 * or roll back with the caller's work.
 */
@Stateless
@TransactionAttribute(value = TransactionAttributeType.MANDATORY)
@Interceptors(DebugMethodCallInterceptor.class)
public class SmcCommandPreProcessor extends CommandPreProcessor {

  /**
   * Returned by getLogger so code inherited from CommandPreProcessor logs under this class's
   * category as well.
   */
  private static final Logger LOGGER = Logger.getLogger(SmcCommandPreProcessor.class);

  /**
   * Used only by the install-profile handler, first to read the stored profile bytes and then to
   * fill in device and user placeholders.
   */
  @Inject
  private ProfileTools profileTools;

  /**
   * Loads AndroidProfileRevision and AppRevision entities by the ID of the transition's managed
   * object revision.
   */
  @PersistenceContext
  private EntityManager em;


  @Override
  public Logger getLogger() {
    return LOGGER;
  }


  /**
   * Lock for Android: the optional lockScreenMessage property becomes a lockDeviceMessage
   * parameter only when it is not blank, see createLockDeviceCommand.
   */
  @TransitionPreProcessMethod(type= TransitionType.lock, supportedOsPlatforms = OsPlatform.android)
  public CommandJson preProcessLockTransition(Transition transition, Device device) {
    String lockScreenMassage = transition.getPropertyValue("lockScreenMessage");

    CommandJson command = SmcCommandPreProcessor.this.createLockDeviceCommand(transition.getTransitionId(), lockScreenMassage);

    // update transition state to "Command created"
    transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);

    LOGGER.debug("created lock command for " + device);
    return command;
  }

  /**
   * Unlock for Android: the passcode is always sent, while the reset token is appended only when
   * the unlockPasscodeResetToken property is non-empty.
   */
  @TransitionPreProcessMethod(type= TransitionType.unlock, supportedOsPlatforms = OsPlatform.android)
  public CommandJson preProcessUnlockTransition(Transition transition, Device device) {
    String passcode = transition.getPropertyValue("unlockPasscode");
    String passcodeResetToken = transition.getPropertyValue("unlockPasscodeResetToken");
    CommandJson command = SmcCommandPreProcessor.this.createUnlockDeviceCommand(transition.getTransitionId(), passcode, passcodeResetToken);

    // update transition state to "Command created"
    transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);

    LOGGER.debug("created unlock command for " + device);
    return command;
  }


  /**
   * No platform restriction here, so this handler serves every OS; the two DeviceUtils checks
   * decide whether a locate command is produced at all.
   */
  @TransitionPreProcessMethod(type= TransitionType.locate)
  public CommandJson preProcessLocateTransition(Transition transition, Device device) {

    boolean iOSLostMode = DeviceUtils.isIosDeviceLostModeEnabled(device);
    boolean isWin10 = DeviceUtils.isWindowsMajorVersionOver10(device);

    // Only when both checks are false is a command built; for a Windows 10+ device or an iOS
    // device in lost mode the method returns null and leaves the transition state unchanged.
    if (!isWin10 && !iOSLostMode) {
      CommandJson command = createCommand(transition.getTransitionId(), CommandConstants.COMMAND_LOCATE, "Locate");
      // update transition state to "Command created"
      transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);

      LOGGER.debug("created locate command for " + device);
      return command;
    }

    // no locate command for Windows 10+ devices or iOS devices in lost mode

    return null;
  }


  /**
   * Delegates unchanged to the superclass; the override exists so the annotation can limit
   * decommission handling to Android and iOS.
   */
  @Override
  @TransitionPreProcessMethod(type= TransitionType.decommission, supportedOsPlatforms ={OsPlatform.android, OsPlatform.ios})
  public CommandJson preProcessDecommissionTransition(Transition transition, Device device) {
    return super.preProcessDecommissionTransition(transition, device);
  }

  /**
   * Wipe for Android with three outcomes chosen in order: FRP deactivated by the admin gives
   * disableFrp=true, otherwise a device-owner enrolment gives disableFrp=false, otherwise
   * HardReset carries no parameter.
   */
  @TransitionPreProcessMethod(type = TransitionType.wipe, supportedOsPlatforms = OsPlatform.android)
  public CommandJson preProcessWipeTransition(final Transition transition, final Device device) {

    CommandJson command = null;
    // This check runs first, so a device-owner device whose FRP the admin deactivated still gets
    // disableFrp=true rather than false.
    if (DeviceUtils.isFactoryResetProtectionDeactivatedByAdmin(device)) {
      // disable Factory Reset Protection
      command = createCommandWithSingleCommandParameter(transition.getTransitionId(), CommandConstants.COMMAND_WIPE, "HardReset", "disableFrp", "true");
    } else if (DeviceUtils.isAfwDeviceOwnerEnrolled(device)) {
      // wipe device owner device
      command = createCommandWithSingleCommandParameter(transition.getTransitionId(), CommandConstants.COMMAND_WIPE, "HardReset", "disableFrp", "false");
    } else {
      // plain wipe without Factory Reset Protection parameter
      command = super.createCommand(transition.getTransitionId(), CommandConstants.COMMAND_WIPE, "HardReset");
    }
    // update transition state to "Command created"
    transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);

    LOGGER.debug("created wipe command for " + device);
    return command;
  }


  /**
   * Pipeline: refuse work-profile-enrolled devices, load the profile revision and its bytes,
   * decode as UTF-8, personalize placeholders, re-encode and attach the result as the command
   * payload.
   */
  @TransitionPreProcessMethod(type= TransitionType.install_profile, supportedOsPlatforms = OsPlatform.android)
  public CommandJson preProcessInstallProfileTransition(Transition transition, Device device) throws CascadedNotRollbackedException {
    // If device has Android for Work profile, cancel transition and
    // set transition to error state
    boolean afwDevice = DeviceUtils.isAfwEnrolled(device);
    // The transition is marked completely failed with a dedicated error code before returning
    // null, so it ends failed rather than staying pending with no command.
    if (afwDevice) {
      transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_AFW_ENROLLED_DEVICE_PROFILE_INSTALLATION_NOT_PERMITTED, "system", transitionPerformanceEvents);
      LOGGER.error("cancel install profile transition because " + device + " is Android for Work-enrolled"
        + " but install profile transition was triggered.");
      return null;
    }

    // The revision ID from the transition is the primary key used for the AndroidProfileRevision
    // lookup below.
    ManagedObjectRevision revisionObject = transition.getManagedObjectRevision();

    AndroidProfileRevision profileRevision = null;
    byte[] profileData = null;
    CommandJson command;

    // These three catches rethrow without touching the transition state; the catch order matters,
    // since the generic Exception branch only receives what is neither a PersistenceException nor
    // an IOException.
    try {
      profileRevision
        = em.find(AndroidProfileRevision.class, revisionObject.getManagedObjectRevisionId());
      profileData = profileTools.getProfileData(profileRevision);
    } catch (PersistenceException e) {
      String error = "could not load android profile revision with id "
        + revisionObject.getManagedObjectRevisionId();
      throw new CascadedNotRollbackedException(error, e);
    }  catch (IOException e) {
      String error = "could not read profile data from " + profileRevision;
      throw new CascadedNotRollbackedException(error, e);
    } catch (Exception e) {
      // Anything else thrown while loading, including runtime exceptions from getProfileData, is
      // reported as a parse failure.
      String error = "could not parse profile data from " + profileRevision;
      throw new CascadedNotRollbackedException(error, e);
    }

    try {
      // The bytes are decoded into a mutable builder because personalizeData edits the profile
      // text in place and the result is read back from the same builder.
      StringBuilder profile
        = new StringBuilder(new String(profileData, StandardCharsets.UTF_8));

      profileTools.personalizeData(profile, device, transition, Optional.empty());

      // Re-encoding with the same UTF-8 charset keeps the payload's byte form consistent with how
      // it was decoded above.
      profileData = profile.toString().getBytes(StandardCharsets.UTF_8);
      command = SmcCommandPreProcessor.this.createInstallProfileCommand(transition.getTransitionId(), profileData);
    } catch (UnsupportedEncodingException e) {
      String error = "could not create utf-8 string from profile data";
      throw new CascadedNotRollbackedException(error, e);
    } catch (PlaceholderFormatException e) {
      String error = "could not personalize profile, a placeholder is in wrong format";
      throw new CascadedNotRollbackedException(error, e);
    } catch (MissingPlaceholderValueException e) {
      String error = "could not personalize profile, a placeholder value is missing";
      // The cause decides the error code: a missing SCEP challenge is recorded as
      // ERROR_SCEP_PASSWORD_CACHE_FULL, any other missing placeholder value as
      // ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING.
      if (e.getCause() instanceof ScepChallengeNotFoundException) {
        transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
          TransitionErrorCodes.ERROR_SCEP_PASSWORD_CACHE_FULL, "system", transitionPerformanceEvents);
      } else {
        transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
          TransitionErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING, "system", transitionPerformanceEvents);
      }
      throw new CascadedNotRollbackedException(error, e);
    } catch (ScepConnectionException e) {
      String error = "connection to SCEP server failed";
      transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
        TransitionErrorCodes.ERROR_SCEP_CONNECTION_FAILED, "system", transitionPerformanceEvents);
      throw new CascadedNotRollbackedException(error, e);
    } catch (LdapLookupException e) {
      String error = "could not look up user details for " + device;
      transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
        TransitionErrorCodes.ERROR_LDAP_UNAVAILABLE, "system", transitionPerformanceEvents);
      throw new CascadedNotRollbackedException(error, e);
    }

    // update transition state to "Command created"
    transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);

    LOGGER.debug("created install profile command for " + device);
    return command;
  }

  /**
   * The profileUuid property is passed through as the uuid parameter of removeConfigProfile
   * without any check for null or empty.
   */
  @TransitionPreProcessMethod(type= TransitionType.uninstall_profile, supportedOsPlatforms = OsPlatform.android)
  public CommandJson preProcessUninstallProfileTransition(Transition transition, Device device) {
    String profileUuid = transition.getPropertyValue("profileUuid");
    CommandJson command = createCommandWithSingleCommandParameter(transition.getTransitionId(), CommandConstants.COMMAND_UNINSTALL_PROFILE, "removeConfigProfile", "uuid", profileUuid);

    // update transition state to "Command created"
    transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);

    LOGGER.debug("created uninstall profile command for " + device);
    return command;
  }

  /**
   * Passes the inherited config along, which the superclass variant with three arguments needs.
   */
  @TransitionPreProcessMethod(type= TransitionType.send_msg)
  public CommandJson preProcessSendMessageTransition(Transition transition, Device device) throws CascadedNotRollbackedException {
    return super.preProcessSendMessageTransition(transition, device, config);
  }


  /**
   * Sync is a handshake only and never returns a command; e.g. an Android device or an iOS device
   * with DALVAVIO_CONTAINER_ONLY is marked successful at once, while any other iOS device returns
   * null with its state untouched.
   */
  @TransitionPreProcessMethod(type= TransitionType.sync, supportedOsPlatforms ={OsPlatform.android, OsPlatform.ios})
  public CommandJson preProcessSyncTransition(Transition transition, Device device) {
    // handshake only for sync transition, return no command during sync.

    // iOS devices are left untouched unless they are container-only managed
    if (device.getOs().isIosPlatform()
      && !ManagementType.DALVAVIO_CONTAINER_ONLY.equals(device.getManagementType())) {
      return null;
    }

    // update transition state to done success
    transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);

    LOGGER.debug("synchronized successfully: " + device);

    return null;
  }


  /**
   * The AndroidAppContainerOnlyInstall property is read as text and interpreted by BooleanParser,
   * so a missing or non-true value gives false.
   */
  private boolean isContainerOnlyApp(final AppRevision rev) {
    final String isContainerOnly =
        rev.getPropertyValue("AndroidAppContainerOnlyInstall");
    return BooleanParser.isValueTrue(isContainerOnly);
  }


  /**
   * Wraps the Android builder and turns a PersistenceException from the revision lookup into
   * CascadedNotRollbackedException naming the revision ID.
   */
  @TransitionPreProcessMethod(type= TransitionType.install_app, supportedOsPlatforms = OsPlatform.android)
  public CommandJson preProcessInstallAppTransition(Transition transition, Device device) throws CascadedNotRollbackedException {
    CommandJson command = null;
    try {
      command = this.preProcessInstallAppForAndroid(transition, device);

      // The state update and info log run only for a non-null command.
      if (command != null) {
        transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        LOGGER.info("created install app command for " + device);
      }
    } catch (PersistenceException e) {
      String error = "could not load app revision with id "
        + transition.getManagedObjectRevision().getManagedObjectRevisionId();
      throw new CascadedNotRollbackedException(error, e);
    }

    return command;
  }

  /**
   * Create the install app command, either from the app's file URL or from the uploaded app file.
   */

  protected CommandJson preProcessInstallAppForAndroid(Transition transition, Device device) throws CascadedNotRollbackedException {
    final AppRevision revisionObject;
    final boolean isContainerOnlyApp;
    // always create command
    CommandJson command;
    // Loads the app revision by the transition's managed object revision ID; its fileUrl decides
    // which kind of install command is built.
    revisionObject
        = em.find(AppRevision.class, transition.getManagedObjectRevision().getManagedObjectRevisionId());
    isContainerOnlyApp = isContainerOnlyApp(revisionObject);

    // A non-empty fileUrl yields an OpenUrl command pointing straight at that URL; otherwise an
    // installPackage command is built whose url downloads the uploaded file through the
    // client-api.
    if (StringUtils.isNotEmpty(revisionObject.getFileUrl())) {
      command = this.createInstallAppFromUrlCommand(
              transition.getTransitionId(),
              revisionObject,
              isContainerOnlyApp);
    } else {
      String appIdentifier = revisionObject.getIdentifier();
      // The customerized server URL for the transition's customer becomes the host part of the
      // download link built in createInstallAppFromFileCommand.
      String customerFqdn = config.getCustomerizedServerUrl(transition.getCustomer());
      command = this.createInstallAppFromFileCommand(
              customerFqdn,
              transition.getTransitionId(),
              device.getDeviceId(),
              appIdentifier,
              isContainerOnlyApp);
    }

    // update transition state to "Command created"
    transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);

    return command;
  }

  /**
   * Uninstall for Android: appIdentifier goes into the sisFile parameter of removePackage, then an
   * isContainerApp flag is appended.
   */
  @TransitionPreProcessMethod(type= TransitionType.uninstall_app, supportedOsPlatforms = OsPlatform.android)
  public CommandJson preProcessUninstallAppTransition(Transition transition, Device device) {
    String appIdentifier = transition.getPropertyValue("appIdentifier");
    CommandJson command = createCommandWithSingleCommandParameter(transition.getTransitionId(), CommandConstants.COMMAND_UNINSTALL_APP, "removePackage", "sisFile", appIdentifier);


    // BooleanParser turns a missing or non-true property into false, so the parameter value is
    // always the string "true" or "false".
    boolean isContainerApp = BooleanParser.isValueTrue(transition.getPropertyValue("isContainerApp"));
    CommandJson.CommandParameter commandParam = new CommandJson.CommandParameter("isContainerApp", String.valueOf(isContainerApp));
    // Appends to the list returned by getCommandParameters, which relies on the list set by
    // createCommandWithSingleCommandParameter accepting additions.
    command.getCommandParameters().add(commandParam);

    // update transition state to "Command created"
    transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);

    LOGGER.debug("created uninstall app command for " + device);
    return command;
  }


  /**
   * Plain command without parameters; the transition is exported as soon as it is built.
   */
  @TransitionPreProcessMethod(type= TransitionType.reset_app_protection_password, supportedOsPlatforms = OsPlatform.android)
  public CommandJson preProcessResetAppProtectionPasswordTransition(Transition transition, Device device) {
    CommandJson command = createCommand(transition.getTransitionId(), CommandConstants.COMMAND_RESET_APP_PROTECTION_PASSWORD, "resetAppProtectionPassword");

    // update transition state to "Command created"
    transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);

    LOGGER.debug("created reset app protection password command for " + device);
    return command;
  }


  /**
   * The container lock, unlock, reset-password and remove-all-settings handlers below share one
   * shape: one fixed command type and name, no parameters, then export.
   */
  @TransitionPreProcessMethod(type= TransitionType.container_lock, supportedOsPlatforms = OsPlatform.android)
  public CommandJson preProcessKnoxContainerLockTransition(Transition transition, Device device) {
    CommandJson command = createCommand(transition.getTransitionId(), CommandConstants.COMMAND_KNOX_CONTAINER_LOCK, "containerLock");
    // update transition state to "Command created"
    transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);

    LOGGER.debug("created container lock command for " + device);
    return command;
  }


  @TransitionPreProcessMethod(type= TransitionType.container_unlock, supportedOsPlatforms = OsPlatform.android)
  public CommandJson preProcessKnoxContainerUnlockTransition(Transition transition, Device device) {
    CommandJson command = createCommand(transition.getTransitionId(), CommandConstants.COMMAND_KNOX_CONTAINER_UNLOCK, "containerUnlock");
    // update transition state to "Command created"
    transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);

    LOGGER.debug("created container unlock command for " + device);
    return command;
  }


  @TransitionPreProcessMethod(type= TransitionType.container_reset_password, supportedOsPlatforms = OsPlatform.android)
  public CommandJson preProcessKnoxContainerResetPasswordTransition(Transition transition, Device device) {
    CommandJson command = createCommand(transition.getTransitionId(), CommandConstants.COMMAND_KNOX_CONTAINER_RESET_PASSWORD, "containerResetPassword");
    // update transition state to "Command created"
    transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);

    LOGGER.debug("created container reset password command for " + device);
    return command;
  }


  @TransitionPreProcessMethod(type= TransitionType.container_remove_all_settings, supportedOsPlatforms = OsPlatform.android)
  public CommandJson preProcessKnoxContainerRemoveAllSettingsTransition(Transition transition, Device device) {
    CommandJson command = createCommand(transition.getTransitionId(), CommandConstants.COMMAND_KNOX_CONTAINER_REMOVE_ALL_SETTINGS, "containerRemoveAllSettings");

    // update transition state to "Command created"
    transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);

    LOGGER.debug("created container remove all settings command for " + device);
    return command;
  }


  /**
   * Serves Android and iOS: two encrypted transition properties are decrypted with the inherited
   * config and sent as url and sessionCode parameters.
   */
  @TransitionPreProcessMethod(type = TransitionType.open_teamviewer_session, supportedOsPlatforms = {OsPlatform.android, OsPlatform.ios})
  public CommandJson preProcessOpenTeamViewerTransition(final Transition transition, final Device device) {
    char[] url = TransitionUtils.decryptTransitionProperty(
            transition,
            "teamViewerEndCustomerLink",
            config
    );
    char[] sessionCode = TransitionUtils.decryptTransitionProperty(
            transition,
            "teamViewerSessionCode",
            config
    );

    // setCommandParameters below replaces any parameter list from createCommand with exactly these
    // two entries, url first.
    CommandJson command = createCommand(transition.getTransitionId(), CommandConstants.COMMAND_OPEN_TEAMVIEWER_SESSION, "openTeamViewerSession");
    CommandJson.CommandParameter urlParam = new CommandJson.CommandParameter(
            "url", new String(url)
    );
    CommandJson.CommandParameter sessionCodeParam = new CommandJson.CommandParameter(
            "sessionCode", new String(sessionCode)
    );
    List<CommandJson.CommandParameter> commandParameterList
            = new ArrayList<>(2);
    commandParameterList.add(urlParam);
    commandParameterList.add(sessionCodeParam);

    command.setCommandParameters(commandParameterList);

    // update transition state to "Command created"
    transition.updateTransitionState(
            TransitionState.STATE_EXPORTED,
            TransitionErrorCodes.NO_ERROR,
            "system",
            transitionPerformanceEvents);

    LOGGER.debug("created open TeamViewer session command for " + device);
    return command;
  }


  /**
   * A blank or whitespace-only message adds no parameter, so the device receives a bare LockDevice
   * command.
   */
  private CommandJson createLockDeviceCommand(Long referenceId, String lockScreenMassage) {
    CommandJson command = createCommand(referenceId, CommandConstants.COMMAND_LOCK, "LockDevice");
    if (StringUtils.isNotBlank(lockScreenMassage)) {
      CommandJson.CommandParameter lockScreenMassageParam = new CommandJson.CommandParameter("lockDeviceMessage", lockScreenMassage);
      List<CommandJson.CommandParameter> commandParameterList = new ArrayList<>();
      commandParameterList.add(lockScreenMassageParam);
      command.setCommandParameters(commandParameterList);
    }

    return command;
  }


  /**
   * Parameter order is password, requiresEntry fixed at "1", then the optional passwordResetToken;
   * the password is added even when the property was null.
   */
  private CommandJson createUnlockDeviceCommand(Long referenceId, String passcode, String passcodeResetToken) {
    CommandJson command = createCommand(referenceId, CommandConstants.COMMAND_UNLOCK, "androidSetPassword");
    CommandJson.CommandParameter passcodeParam = new CommandJson.CommandParameter("password", passcode);
    CommandJson.CommandParameter requiresEntryParam = new CommandJson.CommandParameter("requiresEntry", "1");
    CommandJson.CommandParameter passwordResetTokenParam = null;

    List<CommandJson.CommandParameter> commandParameterList = new ArrayList<>();
    commandParameterList.add(passcodeParam);
    commandParameterList.add(requiresEntryParam);

    // the reset token is optional and only sent when present
    if (StringUtils.isNotEmpty(passcodeResetToken)) {
      passwordResetTokenParam = new CommandJson.CommandParameter("passwordResetToken", passcodeResetToken);
      commandParameterList.add(passwordResetTokenParam);
    }

    command.setCommandParameters(commandParameterList);

    return command;

  }



  /**
   * Builds OpenUrl with four parameters: the revision's fileUrl, its name as title, type fixed to
   * "install", and the container-only flag as "true" or "false".
   */
  private CommandJson createInstallAppFromUrlCommand( Long referenceId, AppRevision appRevision, boolean isContainerOnlyApp) {
    CommandJson command = createCommand(referenceId, CommandConstants.COMMAND_INSTALL_APP_FROM_URL, "OpenUrl");
    CommandJson.CommandParameter urlParam
      = new CommandJson.CommandParameter("url", appRevision.getFileUrl());
    CommandJson.CommandParameter titleParam
      = new CommandJson.CommandParameter("title", appRevision.getName());
    CommandJson.CommandParameter typeParam
      = new CommandJson.CommandParameter("type", "install");
    CommandJson.CommandParameter isContainerAppParam
      = new CommandJson.CommandParameter("isContainerApp", String.valueOf(isContainerOnlyApp));

    List<CommandJson.CommandParameter> commandParameterList
          = new ArrayList<>();
    commandParameterList.add(urlParam);
    commandParameterList.add(titleParam);
    commandParameterList.add(typeParam);
    commandParameterList.add(isContainerAppParam);
    command.setCommandParameters(commandParameterList);
    return command;
  }

  /**
   * The personalized profile bytes are set unchanged as the command payload under
   * applyConfigProfile.
   */
  private CommandJson createInstallProfileCommand(
            Long referenceId, byte[] commandPayload) throws UnsupportedEncodingException {
    CommandJson command = createCommand(referenceId, CommandConstants.COMMAND_INSTALL_PROFILE, "applyConfigProfile");
    command.setCommandPayLoad(commandPayload);
    return command;
  }

  private CommandJson createInstallAppFromFileCommand(
      String customerFqdn,
      Long referenceId,
      Long deviceId,
      String identifier,
      boolean isContainerOnlyApp) {

    // Builds installPackage with appIdentifier, isContainerApp and a url parameter; e.g.
    // transition 42 on device 7 gives a url ending in
    // /client-api/download/transition/42?deviceId=7 on the customer's host.
    CommandJson command = super.createCommand(referenceId, CommandConstants.COMMAND_INSTALL_APP_FROM_FILE, "installPackage");

    CommandJson.CommandParameter identifierParam = new CommandJson.CommandParameter("appIdentifier", identifier);
    CommandJson.CommandParameter isContainerAppParam
        = new CommandJson.CommandParameter("isContainerApp", String.valueOf(isContainerOnlyApp));
    // referenceId is used as the transition ID in the download link, so both must stay equal.
    CommandJson.CommandParameter urlParam = new CommandJson.CommandParameter(
            "url",
            DownloadLinkBuilder.createLinkToDownloadTransitionData(customerFqdn, referenceId, deviceId));
    
    List<CommandJson.CommandParameter> commandParameterList = new ArrayList<>();
    commandParameterList.add(identifierParam);
    commandParameterList.add(isContainerAppParam);
    commandParameterList.add(urlParam);
    command.setCommandParameters(commandParameterList);

    return command;
  }

  /**
   * Delegates unchanged to the superclass; the override only attaches the migrate_device
   * annotation for Android and iOS and declares MigrationJwtProcessingException.
   */
  @Override
  @TransitionPreProcessMethod(type= TransitionType.migrate_device, supportedOsPlatforms ={OsPlatform.android, OsPlatform.ios})
  public CommandJson preProcessChangeMobileServerTransition(Transition transition, Device device) throws MigrationJwtProcessingException {
    return super.preProcessChangeMobileServerTransition(transition, device);
  }
}
