/*
 * String keys under which extra inputs and results of a transition are kept as transition
 * properties. The keys are grouped by feature: enrollment, messages, lock and wipe, unlock, app
 * and profile installation, install polling, OS updates, macOS policies, AFW errors, remote
 * sessions, log collection and SSP configuration. Readers look values up by these strings, as
 * TransitionStateHandler does through Transition.getPropertyValue, so what has to match is the
 * string literal, not the constant name.
 */
package com.dalvavio.mobilecontrol.server.commons.transition;

/**
 * contains property-keys used for transitions
 *
 */
public final class TransitionPropertyKeys {
    /**
     * Private, so the class is never instantiated and only holds constants.
     */
    private TransitionPropertyKeys() {
    }

    /**
     * Enrollment inputs: credentials, user and account data, then flags that choose among the AFW,
     * container and iOS user enrollment variants.
     */
    public static final String ENROLLMENT_TOKEN = "enrollmentToken";
    public static final String ENROLLMENT_EMAIL = "enrollmentEmail";
    public static final String ENROLLMENT_PASSWORD = "enrollmentPassword";
    public static final String ENROLLMENT_USER = "enrollmentUser";
    public static final String ENROLLMENT_MANAGED_APPLE_ID = "managedAppleId";
    public static final String PRESERVE_DATA_PLAN = "pereserveDataPlan";
    public static final String DISALLOW_PROXIMITY_SETUP = "disallowProximitySetup";
    public static final String ENROLLMENT_IS_AFW_ENROLLMENT = "isAfwEnrollment";
    public static final String ENROLLMENT_AFW_EMM_MANAGED_USER_ENROLLMENT = "afwEmmManagedUserEnrollment";
    public static final String ENROLLMENT_AFW_DEVICE_OWNER_ENROLLMENT = "afwDeviceOwnerEnrollment";
    public static final String ENROLLMENT_DALVAVIO_CONTAINER_ENROLLMENT = "isDalvavioContainerEnrollment";
    public static final String ENROLLMENT_IOS_USER_ENROLLMENT = "isIosUserEnrollment";

    public static final String SEND_MESSAGE_CONTENT = "sendMessageContent";

    public static final String IOS_MDM_COMMAND_RESULTS = "iosMDMCommandResults";

    /**
     * Texts shown on the lock screen, and the PIN codes sent with lock and wipe commands.
     */
    public static final String LOCK_SCREEN_MESSAGE = "lockScreenMessage";
    public static final String LOCK_SCREEN_PHONENUMBER = "lockScreenPhonenumber";
    public static final String LOCK_SCREEN_FOOTNOTE = "lockScreenFootnote";
    public static final String LOCK_PINCODE = "lockPin";
    public static final String WIPE_PINCODE = "wipePin";

    public static final String UNLOCK_PASSCODE = "unlockPasscode";
    public static final String UNLOCK_PASSCODE_RESET_TOKEN = "unlockPasscodeResetToken";

    /**
     * The app to act on, and two keys choosing whether only managed settings are sent or the
     * settings together with the app.
     */
    public static final String APP_IDENTIFIER = "appIdentifier";
    public static final String APP_INSTALL_SEND_MANAGED_SETTINGS_ONLY = "appInstallSendManagedSettingsOnly";
    public static final String APP_INSTALL_SEND_MANAGED_SETTINGS_AND_APP = "appInstallSendManagedSettingsAndApp";

    public static final String APP_INSTALL_MANAGED_STATE = "managedState";
    public static final String APP_IS_CONTAINER_APP = "isContainerApp";
    public static final String APP_TYPE = "appType";
    public static final String APP_INSTALL_MANAGED_BUT_INSTALL_STATE = "ManagedButUninstalledState";

    /**
     * Profile install and removal data: identifier, names, and flags telling whether the profile
     * carries plain iOS or extended settings.
     */
    public static final String PROFILE_IDENTIFIER = "profileIdentifier";
    public static final String UNINSTALL_PROVISIONG_PROFILE = "uninstallProvisioningProfile";
    public static final String PROFILE_NAME = "profileName";
    public static final String PROVISIONING_PROFILE_NAME = "provisioningProfileName";
    public static final String PROFILE_CONTAINS_PLAIN_IOS_SETTINGS = "profileContainsPlainSettings";
    public static final String PROFILE_CONTAINS_EXTENDED_SETTINGS = "profileContainsExtendedSettings";

    /**
     * Bookkeeping for repeated polling of an app install: time of the last attempt, poll count,
     * failed authentication count and the VPP license assignment.
     */
    public static final String APP_INSTALL_LAST_POLL_ATTEMPT_TIMESTAMP = "appInstallLastPollAttemptTimestamp";
    public static final String APP_INSTALL_POLL_COUNT = "appInstallPollCount";
    public static final String APP_INSTALL_VPP_LICENSE_ASSIGNMENT = "appInstallVppLicenseAssignment";
    public static final String PROFILE_UUID = "profileUuid";
    public static final String AIRPLAY_DESTINATION = "airPlayDestination";
    public static final String AIRPLAY_DESTINATION_RESULT = "airPlayDestinationResult";
    public static final String APP_INSTALL_ITUNES_FAILED_AUTH_COUNT = "appInstallItunesFailedAuthCount";

    public static final String WINDOWS_ENROLLMENT_UUID = "windowsEnrollmentUUID";

    /**
     * Read by TransitionStateHandler when a task of a task bundle ends in STATE_COMPLETELY_FAILED.
     * The bundle goes on to its next task only if BooleanParser.isValueTrue accepts the value.
     * Otherwise the whole bundle fails and its inactive tasks are skipped.
     */
    public static final String CONTINUE_TASKBUNDLE_ON_FAILURE = "continueTaskbundleOnFailure";

    public static final String OS_SCHEDULE_UPDATE_STATUS = "scheduleUpdateStatus";

    public static final String MAC_OS_DEVICE_POLICY = "macOsDevicePolicy";
    public static final String MAC_OS_USER_POLICY = "macOsUserPolicy";

    public static final String NOTIFY_EXPIRY_DATE = "notifyExpiryDate";

    /**
     * Code, reason and message of an AFW error.
     */
    public static final String AFW_ERROR_CODE = "afwErrorCode";
    public static final String AFW_ERROR_REASON = "afwErrorReason";
    public static final String AFW_ERROR_MESSAGE = "afwErrorMessage";

    public static final String TEAMVIEWER_END_CUSTOMER_LINK = "teamViewerEndCustomerLink";
    public static final String TEAMVIEWER_SUPPORTER_LINK = "teamViewerSupporterLink";
    public static final String TEAMVIEWER_SESSION_CODE = "teamViewerSessionCode";
    public static final String TEAMVIEWER_END_CUSOTMER_EMAIL = "teamViewerEndCustomerEmail";
    public static final String TEAMVIEWER_WAITING_MESSAGE = "teamViewerWaitingMessage";

    /**
     * Log collection request: upload token, e-mail address and whether a bug report is included.
     */
    public static final String COLLECT_LOG_FILES_UPLOAD_TOKEN = "collectLogFilesUploadToken";
    public static final String COLLECT_LOG_FILES_EMAIL = "collectLogFilesEmail";
    public static final String COLLECT_LOG_FILES_INCLUDE_BUGREPORT = "collectLogFilesIncludeBugReport";

    public static final String SSP_CONFIGURATION_ID = "sspConfigurationId";

}
