package com.dalvavio.mobilecontrol.server.commons.messaging;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

/**
 * A trigger message that tells a device or app of a given trigger type to act.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TriggerMessage {

    /**
     * Trigger type values written into triggerType; each builder picks exactly one. These strings
     * go over the wire, so renaming a value breaks any consumer matching on it.
     */
    public static final String TRIGGER_TYPE_WINDOWS_MDM = "winmdm";
    public static final String TRIGGER_TYPE_WINDOWS_APP = "winapp";
    public static final String TRIGGER_TYPE_IOS_MDM = "iosmdm";
    public static final String TRIGGER_TYPE_IOS_APP = "iosapp";
    public static final String TRIGGER_TYPE_IOS_SMSEC_APP = "iossmsecapp";
    public static final String TRIGGER_TYPE_ANDROID_APP = "androidapp";
    public static final String TRIGGER_TYPE_MACOS_MDM_DAEMON = "macosmdmdaemon";
    public static final String TRIGGER_TYPE_MACOS_MDM_AGENT = "macosmdmagent";
    public static final String TRIGGER_TYPE_GOOGLE_FCM = "googlefcm";

    /**
     * Message type values written into messageType. Each one starts with its platform prefix, so
     * the iOS app and smsec app sets stay distinct even for the same action.
     */
    public static final String MESSAGE_TYPE_MPNS_TOAST_COMPLIANCE = "wns.compliance";
    public static final String MESSAGE_TYPE_MPNS_TOAST_SYNC = "wns.sync";
    public static final String MESSAGE_TYPE_IOS_APP_MESSAGE_NOTIFICATION = "iosapp.message";
    public static final String MESSAGE_TYPE_IOS_APP_NON_COMPLIANT = "iosapp.noncompliant";
    public static final String MESSAGE_TYPE_IOS_APP_COMPLIANT = "iosapp.compliant";
    public static final String MESSAGE_TYPE_IOS_APP_SILENT = "iosapp.silent";
    public static final String MESSAGE_TYPE_IOS_APP_CERT_HASH = "iosapp.certhash";
    public static final String MESSAGE_TYPE_IOS_MDM_ENFORCE = "iosmdm.enforce";
    public static final String MESSAGE_TYPE_IOS_MDM_START_MIGRATION = "iosmdm.startmigration";
    public static final String MESSAGE_TYPE_IOS_SMSEC_APP_SILENT = "iossmsecapp.silent";
    public static final String MESSAGE_TYPE_IOS_SMSEC_APP_MESSAGE_NOTIFICATION = "iossmsecapp.message";
    public static final String MESSAGE_TYPE_IOS_SMSEC_APP_CERT_HASH = "iossmsecapp.certhash";
    public static final String MESSAGE_TYPE_IOS_SMSEC_APP_NON_COMPLIANT = "iossmsecapp.noncompliant";
    public static final String MESSAGE_TYPE_IOS_SMSEC_APP_COMPLIANT = "iossmsecapp.compliant";
    public static final String MESSAGE_TYPE_IOS_SMSEC_APP_USER_ACTIVITY_VERIFICATION = "iossmsecapp.useractivityverification";
    public static final String MESSAGE_TYPE_ANDROID_SMSEC_APP_USER_ACTIVITY_VERIFICATION = "androidsmsecapp.useractivityverification";

    /**
     * Every instance, including one built by a builder, gets a fresh random uuid here. During
     * deserialization Jackson sets the field afterwards, so a received message keeps the sender's
     * uuid.
     */
    @JsonProperty(required = true)
    private String uuid = UUID.randomUUID().toString();

    @JsonProperty(required = true)
    private Long deviceId;

    /**
     * Jackson does not apply defaultValue when reading, so a missing delay stays null here. The
     * iOS and macOS MDM builders and the two-argument Windows MDM builder also pass the caller's
     * value through, which may be null.
     */
    @JsonProperty(defaultValue = "0")
    private Integer delayInSeconds;

    @JsonProperty(required = true)
    private String triggerType;

    /**
     * Optional fields. Each builder sets only the ones its trigger type uses and leaves the rest
     * null.
     */
    private String messageType;
    private String appIdentifier;
    private String messageId;
    private String message;
    private String macOsMdmAgentUserId;
    private String pushToken;
    private String pushMagic;
    private String userBehaviorVerificationId;

    public TriggerMessage() {
    }

    @Override
    public String toString() {
        // The log form leaves out message, macOsMdmAgentUserId, pushToken, pushMagic and
        // userBehaviorVerificationId.
        return "TriggerMessage " + uuid +
                " [deviceId=" + deviceId +
                ", delayInSeconds=" + delayInSeconds +
                ", triggerType=" + triggerType +
                ", messageType=" + messageType +
                ", appIdentifier=" + appIdentifier +
                ", messageId=" + messageId + "]";
    }

    /**
     * Build a trigger message for ios devices with mdm profiles
     *
     * @param deviceId
     * @param delayInSeconds
     * @param enforce
     * @return a TriggerMessage
     */
    public static TriggerMessage buildIosMdmTriggerMessage(Long deviceId, Integer delayInSeconds, boolean enforce) {
        TriggerMessage triggerMessage = new TriggerMessage();

        triggerMessage.setDeviceId(deviceId);
        triggerMessage.setDelayInSeconds(delayInSeconds);
        // Without enforce, messageType stays null, and that null is what tells this trigger apart
        // from the enforce variant.
        if (enforce) {
            triggerMessage.setMessageType(TriggerMessage.MESSAGE_TYPE_IOS_MDM_ENFORCE);
        }
        triggerMessage.setTriggerType(TriggerMessage.TRIGGER_TYPE_IOS_MDM);

        return triggerMessage;
    }

    /**
     * Same fields as buildIosMdmTriggerMessage, plus pushToken and pushMagic carried in the
     * message itself.
     */
    public static TriggerMessage buildIosGoodByeMdmTriggerMessage(Long deviceId, String pushToken, String pushMagic, Integer delayInSeconds, boolean enforce) {
        TriggerMessage triggerMessage = new TriggerMessage();

        triggerMessage.setDeviceId(deviceId);
        triggerMessage.setDelayInSeconds(delayInSeconds);
        if (enforce) {
            triggerMessage.setMessageType(TriggerMessage.MESSAGE_TYPE_IOS_MDM_ENFORCE);
        }
        triggerMessage.setTriggerType(TriggerMessage.TRIGGER_TYPE_IOS_MDM);
        triggerMessage.setPushMagic(pushMagic);
        triggerMessage.setPushToken(pushToken);

        return triggerMessage;
    }

    /**
     * Build a trigger message for the ios rest app
     *
     * @param deviceId
     * @return a TriggerMessage
     */
    public static TriggerMessage buildIosAppTriggerMessage(Long deviceId, String messageType) {
        TriggerMessage triggerMessage = new TriggerMessage();

        triggerMessage.setDeviceId(deviceId);
        triggerMessage.setMessageType(messageType);
        // App triggers are always sent with no delay. The messageType comes from the caller and is
        // not checked against the iOS app constants.
        triggerMessage.setDelayInSeconds(0);
        triggerMessage.setTriggerType(TriggerMessage.TRIGGER_TYPE_IOS_APP);

        return triggerMessage;
    }

    /**
     * Build a trigger message for the ios smsec app
     *
     * @param deviceId
     * @return a TriggerMessage
     */
    public static TriggerMessage buildIosSmSecAppTriggerMessage(Long deviceId, String messageType) {
        TriggerMessage triggerMessage = new TriggerMessage();

        triggerMessage.setDeviceId(deviceId);
        triggerMessage.setMessageType(messageType);
        triggerMessage.setDelayInSeconds(0);
        // Shares the shape of the iOS app builder and differs only in trigger type. A caller
        // should pass one of the iossmsecapp message types.
        triggerMessage.setTriggerType(TriggerMessage.TRIGGER_TYPE_IOS_SMSEC_APP);

        return triggerMessage;
    }

    /**
     * Build a trigger message for the android rest app
     *
     * @param deviceId
     * @return a TriggerMessage
     */
    public static TriggerMessage buildAndroidSmcTriggerMessage(Long deviceId) {
        TriggerMessage triggerMessage = new TriggerMessage();

        // An empty appIdentifier, together with the same android trigger type, is what separates
        // this app from the smsec app built below.
        triggerMessage.setAppIdentifier("");
        triggerMessage.setDeviceId(deviceId);
        // Android and FCM system triggers always use the fixed messageId "system".
        triggerMessage.setMessageId("system");
        triggerMessage.setDelayInSeconds(0);
        triggerMessage.setTriggerType(TriggerMessage.TRIGGER_TYPE_ANDROID_APP);

        return triggerMessage;
    }

    /**
     * Build a trigger message for the android smsec app
     *
     * @param deviceId
     * @return a TriggerMessage
     */
    public static TriggerMessage buildAndroidSmSecTriggerMessage(Long deviceId) {
        TriggerMessage triggerMessage = new TriggerMessage();

        // The "smsec_app." prefix sets the smsec app apart under the shared android trigger type.
        // The user activity verification builder uses the same prefix.
        triggerMessage.setAppIdentifier("smsec_app.");
        triggerMessage.setDeviceId(deviceId);
        triggerMessage.setMessageId("system");
        triggerMessage.setDelayInSeconds(0);
        triggerMessage.setTriggerType(TriggerMessage.TRIGGER_TYPE_ANDROID_APP);

        return triggerMessage;
    }

    /**
     * Build a trigger message for the google fcm device
     *
     * @param deviceId
     * @return a TriggerMessage
     */
    public static TriggerMessage buildGoogleFcmTriggerMessage(Long deviceId, String appInformationPrefix) {
        TriggerMessage triggerMessage = new TriggerMessage();

        // The caller's prefix goes straight into appIdentifier without any check, so null is
        // stored as given.
        triggerMessage.setAppIdentifier(appInformationPrefix);
        triggerMessage.setDeviceId(deviceId);
        triggerMessage.setMessageId("system");
        triggerMessage.setDelayInSeconds(0);
        triggerMessage.setTriggerType(TriggerMessage.TRIGGER_TYPE_GOOGLE_FCM);

        return triggerMessage;
    }

    /**
     * Build a trigger message for windows mdm devices
     *
     * @param deviceId
     * @return a TriggerMessage
     */
    public static TriggerMessage buildWindowsMdmTriggerMessage(Long deviceId, Integer delayInSeconds) {
        TriggerMessage triggerMessage = new TriggerMessage();

        triggerMessage.setDeviceId(deviceId);
        triggerMessage.setDelayInSeconds(delayInSeconds);
        triggerMessage.setTriggerType(TriggerMessage.TRIGGER_TYPE_WINDOWS_MDM);

        return triggerMessage;
    }

    /**
     * Convenience overload that sends the Windows MDM trigger with a delay of 0.
     */
    public static TriggerMessage buildWindowsMdmTriggerMessage(Long deviceId) {
        return buildWindowsMdmTriggerMessage(deviceId, 0);
    }

    /**
     * Build a trigger message for the windows rest app
     *
     * @param deviceId
     * @return a TriggerMessage
     */
    public static TriggerMessage buildWindowsAppTriggerMessage(Long deviceId, String messageType) {
        TriggerMessage triggerMessage = new TriggerMessage();

        triggerMessage.setDeviceId(deviceId);
        triggerMessage.setDelayInSeconds(0);
        triggerMessage.setTriggerType(TriggerMessage.TRIGGER_TYPE_WINDOWS_APP);
        // The messageType from the caller is meant to be one of the wns constants, but it is not
        // checked.
        triggerMessage.setMessageType(messageType);

        return triggerMessage;
    }

    /**
     * Build a trigger message for the macos mdm daemon
     *
     * @param deviceId
     * @return a TriggerMessage
     */
    public static TriggerMessage buildMacOsMdmDaemonTriggerMessage(Long deviceId, Integer delayInSeconds) {
        TriggerMessage triggerMessage = new TriggerMessage();

        triggerMessage.setDeviceId(deviceId);
        triggerMessage.setDelayInSeconds(delayInSeconds);
        triggerMessage.setTriggerType(TriggerMessage.TRIGGER_TYPE_MACOS_MDM_DAEMON);

        return triggerMessage;
    }

    /**
     * Build a trigger message for the macos mdm agent
     *
     * @param deviceId
     * @param userId
     * @param delayInSeconds
     * @return a TriggerMessage
     */
    public static TriggerMessage buildMacOsMdmAgentTriggerMessage(Long deviceId, String userId, Integer delayInSeconds) {
        TriggerMessage triggerMessage = new TriggerMessage();

        triggerMessage.setDeviceId(deviceId);
        triggerMessage.setDelayInSeconds(delayInSeconds);
        triggerMessage.setTriggerType(TriggerMessage.TRIGGER_TYPE_MACOS_MDM_AGENT);
        // Only the agent trigger carries a user id. The daemon builder above is per device.
        triggerMessage.setMacOsMdmAgentUserId(userId);

        return triggerMessage;
    }

    /**
     * Build a trigger message for the iOS user activity verification
     *
     * @param deviceId
     * @param userAttestationId
     * @return a TriggerMessage
     */
    public static TriggerMessage buildIosUserActivityVerificationAppTriggerMessage(Long deviceId, String userAttestationId) {
        // delayInSeconds is not set here, so it stays null, unlike the other app builders, which
        // set 0.
        TriggerMessage triggerMessage = new TriggerMessage();

        triggerMessage.setDeviceId(deviceId);
        // Uses the iOS smsec trigger type, with the messageType marking this as user activity
        // verification.
        triggerMessage.setTriggerType(TriggerMessage.TRIGGER_TYPE_IOS_SMSEC_APP);
        triggerMessage.setUserActivityVerificationId(userAttestationId);
        triggerMessage.setMessageType(TriggerMessage.MESSAGE_TYPE_IOS_SMSEC_APP_USER_ACTIVITY_VERIFICATION);

        return triggerMessage;
    }

    /**
     * Build a trigger message for the android user activity verification
     *
     * @param deviceId
     * @param userAttestationId
     * @return a TriggerMessage
     */
    public static TriggerMessage buildAndroidUserActivityVerificationAppTriggerMessage(Long deviceId, String userAttestationId) {
        // delayInSeconds is left null here, as in the iOS variant.
        TriggerMessage triggerMessage = new TriggerMessage();

        triggerMessage.setDeviceId(deviceId);
        triggerMessage.setTriggerType(TriggerMessage.TRIGGER_TYPE_ANDROID_APP);
        triggerMessage.setUserActivityVerificationId(userAttestationId);
        triggerMessage.setMessageType(TriggerMessage.MESSAGE_TYPE_ANDROID_SMSEC_APP_USER_ACTIVITY_VERIFICATION);
        // Same appIdentifier prefix as buildAndroidSmSecTriggerMessage, so the trigger goes to the
        // smsec app.
        triggerMessage.setAppIdentifier("smsec_app.");

        return triggerMessage;
    }

    /**
     * @return the deviceId
     */
    public Long getDeviceId() {
        return deviceId;
    }

    /**
     * @param deviceId the deviceId to set
     */
    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * @return the triggerType
     */
    public String getTriggerType() {
        return triggerType;
    }

    /**
     * @param triggerType the triggerType to set
     */
    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    /**
     * @return the delayInSeconds
     */
    public Integer getDelayInSeconds() {
        return delayInSeconds;
    }

    /**
     * @param delayInSeconds the delayInSeconds to set
     */
    public void setDelayInSeconds(Integer delayInSeconds) {
        this.delayInSeconds = delayInSeconds;
    }

    /**
     * @return the messageType
     */
    public String getMessageType() {
        return messageType;
    }

    /**
     * @param messageType the messageType to set
     */
    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /**
     * @return the appIdentifier
     */
    public String getAppIdentifier() {
        return appIdentifier;
    }

    /**
     * @param appIdentifier the appIdentifier to set
     */
    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    /**
     * @return the messageId
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * @param messageId the messageId to set
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public String getMacOsMdmAgentUserId() {
        return macOsMdmAgentUserId;
    }

    public void setMacOsMdmAgentUserId(String macOsMdmAgentUserId) {
        this.macOsMdmAgentUserId = macOsMdmAgentUserId;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getPushMagic() {
        return pushMagic;
    }

    public void setPushMagic(String pushMagic) {
        this.pushMagic = pushMagic;
    }

    /**
     * The accessor name differs from the field userBehaviorVerificationId. Jackson names the
     * property from the getter and setter, so it is serialized as "userActivityVerificationId".
     */
    public String getUserActivityVerificationId() {
        return userBehaviorVerificationId;
    }

    public void setUserActivityVerificationId(String userAttestationId) {
        this.userBehaviorVerificationId = userAttestationId;
    }

}
