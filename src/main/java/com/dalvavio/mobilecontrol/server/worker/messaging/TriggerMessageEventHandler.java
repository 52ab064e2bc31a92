/*
 * Consumes TriggerMessage events and turns each one into a single push notification for the device
 * it names, sent over APNS, the Android notification service, FCM or WNS depending on the
 * message's trigger type. handleTriggerMessage loads the device, picks one consume method by
 * trigger type and, once that method returns, fires a CONSUMED_QUEUE_MESSAGE success event. Each
 * consume method calls one injected sender, logs the outcome and fires a success or failure
 * performance event for its channel. Most failures are only logged and counted. A connection
 * failure, and for Windows MDM also an unregistered or unknown result, is raised as
 * MessageRedeliveryException after the failure event, so the consumed-queue success event is then
 * skipped.
 */
package com.dalvavio.mobilecontrol.server.worker.messaging;

import com.dalvavio.mobilecontrol.server.commons.apns.APNSConnectionManagerForApp;
import com.dalvavio.mobilecontrol.server.commons.apns.APNSConnectionManagerForSmSecApp;
import com.dalvavio.mobilecontrol.server.commons.apns.AppApnsResult;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.Device_;
import com.dalvavio.mobilecontrol.server.commons.exception.MessageRedeliveryException;
import com.dalvavio.mobilecontrol.server.commons.exception.UnsupportedMessageException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.messaging.TriggerMessage;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.triggermessages.TriggerMessagePerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.triggermessages.TriggerMessagePerformanceEventType;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.triggermessages.TriggerMessagePerformanceMetricType;
import com.dalvavio.mobilecontrol.server.worker.androidnotify.AndroidNotificationResult;
import com.dalvavio.mobilecontrol.server.worker.androidnotify.AndroidNotificationService;
import com.dalvavio.mobilecontrol.server.worker.apns.APNSConnectionManager;
import com.dalvavio.mobilecontrol.server.worker.fcm.FcmNotificationService;
import com.dalvavio.mobilecontrol.server.worker.windowsappnotify.WindowsAppNotificationResult;
import com.dalvavio.mobilecontrol.server.worker.windowsappnotify.WindowsAppNotificationService;
import com.dalvavio.mobilecontrol.server.worker.wns.WNSConnectionManager;
import com.dalvavio.mobilecontrol.server.worker.wns.WNSTriggerResult;

import java.io.Serializable;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * A single application-wide instance, with each method call passed through
 * DebugMethodCallInterceptor. All fields are injected collaborators or constants, so calls share
 * no per-message state.
 */
@ApplicationScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class TriggerMessageEventHandler implements Serializable {

    private static final long serialVersionUID = -330797463490156895L;

    private static final Logger LOGGER = Logger.getLogger(TriggerMessageEventHandler.class);

    @Inject
    private DeviceDAO deviceDAO;

    @Inject
    private APNSConnectionManagerForApp apnsConnectionmanagerForApp;

    @Inject
    protected APNSConnectionManagerForSmSecApp apnsConnectionManagerForSmSecApp;

    @Inject
    private AndroidNotificationService androidNotificationService;

    @Inject
    private WNSConnectionManager wnsConnectionManager;

    @Inject
    private WindowsAppNotificationService windowsAppNotificationService;

    @Inject
    private APNSConnectionManager apnsConnectionManager;
    @Inject
    private FcmNotificationService fcmNotificationService;

    /**
     * Receives every performance event. A message that reaches a consume method normally produces
     * two: one for its channel and one CONSUMED_QUEUE_MESSAGE from handleTriggerMessage.
     */
    @Inject
    private Event<TriggerMessagePerformanceEvent> kpiEvents;

    /**
     * Called for each TriggerMessage event fired through CDI. A message without a device id is
     * dropped without any performance event. An exception thrown by a consume method propagates to
     * the code that fired the event, and the final success event below is then not fired.
     */
    public void handleTriggerMessage(@Observes final TriggerMessage triggerMessage) {

        LOGGER.debug("Handling " + triggerMessage);

        // Check for missing device
        if (triggerMessage.getDeviceId() == null) {
            LOGGER.info("DeviceId is missing, consuming message without making changes");
            return;
        }

        // Loads the device together with its deviceProperties attribute, which the iOS and macOS
        // MDM paths read directly for push token, magic value and profile identifier.
        final Device device = deviceDAO.getById(triggerMessage.getDeviceId(), Device_.deviceProperties);

        // Messages can trigger different device types
        if ("iosmdm".equals(triggerMessage.getTriggerType())) {
            consumeIosMdmTrigger(triggerMessage, device);
        } else if ("androidapp".equals(triggerMessage.getTriggerType())) {
            consumeAndroidAppTrigger(triggerMessage, device);
        } else if ("winmdm".equals(triggerMessage.getTriggerType())) {
            consumeWindowsMdmTrigger(triggerMessage, device);
        } else if ("winapp".equals(triggerMessage.getTriggerType())) {
            consumeWindowsAppTrigger(triggerMessage, device);
        } else if ("iosapp".equals(triggerMessage.getTriggerType())) {
            consumeIosAppTrigger(triggerMessage, device);
        } else if ("macosmdmdaemon".equals(triggerMessage.getTriggerType())) {
            consumeMacOsMdmDaemonTrigger(triggerMessage, device);
        } else if ("macosmdmagent".equals(triggerMessage.getTriggerType())) {
            consumeMacOsMdmAgentTrigger(triggerMessage, device);
        } else if ("iossmsecapp".equals(triggerMessage.getTriggerType())) {
            consumeIosSmSecAppTrigger(triggerMessage, device);
        } else if ("googlefcm".equals(triggerMessage.getTriggerType())) {
            consumeGoogleFcmTrigger(triggerMessage, device);
        } else {
            // An unknown type is counted as a failed consumption and then rejected with
            // UnsupportedMessageException rather than being dropped silently.
            LOGGER.error("Unknown trigger type rejecting " + triggerMessage);
            kpiEvents.fire(new TriggerMessagePerformanceEvent(
                    TriggerMessagePerformanceEventType.CONSUMED_QUEUE_MESSAGE,
                    TriggerMessagePerformanceMetricType.FAILED));
            throw new UnsupportedMessageException("Unknown trigger type for " + triggerMessage);
        }

        // Fired whenever a consume method returns normally, even when its push failed and was only
        // logged. It therefore counts consumed queue messages, not delivered pushes.
        kpiEvents.fire(new TriggerMessagePerformanceEvent(TriggerMessagePerformanceEventType.CONSUMED_QUEUE_MESSAGE,
                TriggerMessagePerformanceMetricType.SUCCESFUL));
    }

    /**
     * Sends an MDM push to an iOS device through APNSConnectionManager and records the result as
     * an IOS_MDM performance event.
     */
    void consumeIosMdmTrigger(TriggerMessage triggerMessage, Device device) {

        APNSConnectionManager.TriggerResult result;

        // Only the message type iosmdm.enforce makes this false; any other type, including null,
        // counts as a normal sync. The negated value is what gets passed on, so the sender's flag
        // is true only for enforce.
        final boolean isNormalSyncTriggerIos = !"iosmdm.enforce".equals(triggerMessage.getMessageType());

        // Use push token and magic from the message if both are present, otherwise those stored on the device
        if (StringUtils.isNotBlank(triggerMessage.getPushMagic())
                && StringUtils.isNotBlank(triggerMessage.getPushToken())) {
            // Both values from the message must be non-blank. If either is blank, token and magic
            // both come from the stored device properties and are never mixed. Example: a message
            // with a token but an empty magic uses the stored token and the stored magic.
            result = apnsConnectionManager.sendMDMPushNotification(device,
                    triggerMessage.getPushToken(),
                    triggerMessage.getPushMagic(),
                    device.getPropertyValue("iOS MDM profile identifier"),
                    device.getPropertyValue("Last Sync Trigger"),
                    !isNormalSyncTriggerIos,
                    true);
        } else {

            result = apnsConnectionManager.sendMDMPushNotification(device,
                    device.getPropertyValue("Apple push server token"),
                    device.getPropertyValue("iOS MDM Magic Value"),
                    device.getPropertyValue("iOS MDM profile identifier"),
                    device.getPropertyValue("Last Sync Trigger"),
                    !isNormalSyncTriggerIos,
                    true);
        }

        // Anything other than SUCCESSFUL, including a null result, is logged as an error and
        // counted as failed.
        if (result != null && (result == APNSConnectionManager.TriggerResult.SUCCESSFUL)) {
            logSuccess(triggerMessage, device);
            kpiEvents.fire(new TriggerMessagePerformanceEvent(TriggerMessagePerformanceEventType.IOS_MDM,
                                                              TriggerMessagePerformanceMetricType.SUCCESFUL));
        } else {
            // The log line carries the device, the result and the whole message so that a failure
            // can be traced back to its source.
            LOGGER.error("could not send ios mdm apns trigger for " + device + ", " + result + ", " + triggerMessage);

            kpiEvents.fire(new TriggerMessagePerformanceEvent(TriggerMessagePerformanceEventType.IOS_MDM,
                                                              TriggerMessagePerformanceMetricType.FAILED));
        }

        // Checked after the failure event has been fired, so a connection failure is both counted
        // and raised. Every other failure ends here, and the message counts as consumed.
        if (APNSConnectionManager.TriggerResult.CONNECTION_FAILED == result) {
            throw new MessageRedeliveryException( "Connection to APNS failed" );
        }

    }

    /**
     * Unlike the iOS path, token and magic always come from stored device properties. The sixth
     * argument is always true and the seventh always false.
     */
    void consumeMacOsMdmDaemonTrigger(TriggerMessage triggerMessage, Device device) {

        APNSConnectionManager.TriggerResult result = apnsConnectionManager.sendMDMPushNotification(device,
                device.getPropertyValue("Apple push server token"),
                device.getPropertyValue("macOS MDM Daemon Magic Value"),
                device.getPropertyValue("macOS MDM profile identifier"),
                device.getPropertyValue("Last Sync Trigger"),
                true,
                false);

        // Constant-first equals keeps a null result out of the success branch. This gives three
        // outcomes: success, a connection failure that is counted and then thrown, and any other
        // result, including null, that is only counted as failed.
        if (APNSConnectionManager.TriggerResult.SUCCESSFUL.equals(result)) {
            logSuccess(triggerMessage, device);
            kpiEvents.fire(new TriggerMessagePerformanceEvent(TriggerMessagePerformanceEventType.MAC_MDM_DAEMON,
                                                              TriggerMessagePerformanceMetricType.SUCCESFUL));
        } else if (APNSConnectionManager.TriggerResult.CONNECTION_FAILED.equals(result)) {
            LOGGER.error("could not send mac os mdm daemon apns trigger for " + device + ", " + result + ", "
                    + triggerMessage);
            kpiEvents.fire(new TriggerMessagePerformanceEvent(TriggerMessagePerformanceEventType.MAC_MDM_DAEMON,
                                                              TriggerMessagePerformanceMetricType.FAILED));
            throw new MessageRedeliveryException("Connection to APNS failed");
        } else {
            LOGGER.error("could not send mac os mdm daemon apns trigger for " + device + ", " + result + ", "
                    + triggerMessage);
            kpiEvents.fire(new TriggerMessagePerformanceEvent(TriggerMessagePerformanceEventType.MAC_MDM_DAEMON,
                                                              TriggerMessagePerformanceMetricType.FAILED));
        }
    }

    /**
     * Pushes to the macOS MDM agent of the user id carried in the message. No device property is
     * read here; the device is passed on whole.
     */
    void consumeMacOsMdmAgentTrigger(TriggerMessage triggerMessage, Device device) {

        APNSConnectionManager.TriggerResult result = apnsConnectionManager.sendMacOsMDMAgentPushNotification(device,
                                                                                                             triggerMessage.getMacOsMdmAgentUserId());

        // Same three-way outcome as the daemon path, with MAC_MDM_AGENT as the event type; a null
        // result lands in the final else.
        if (APNSConnectionManager.TriggerResult.SUCCESSFUL.equals(result)) {
            logSuccess(triggerMessage, device);
            kpiEvents.fire(new TriggerMessagePerformanceEvent(TriggerMessagePerformanceEventType.MAC_MDM_AGENT,
                                                              TriggerMessagePerformanceMetricType.SUCCESFUL));
        } else if (APNSConnectionManager.TriggerResult.CONNECTION_FAILED.equals(result)) {
            LOGGER.error("could not send mac os mdm agent apns trigger for " + device + ", " + result + ", "
                    + triggerMessage);
            kpiEvents.fire(new TriggerMessagePerformanceEvent(TriggerMessagePerformanceEventType.MAC_MDM_AGENT,
                                                              TriggerMessagePerformanceMetricType.FAILED));
            throw new MessageRedeliveryException("Connection to APNS failed");
        } else {
            LOGGER.error("could not send mac os mdm agent apns trigger for " + device + ", " + result + ", "
                    + triggerMessage);
            kpiEvents.fire(new TriggerMessagePerformanceEvent(TriggerMessagePerformanceEventType.MAC_MDM_AGENT,
                                                              TriggerMessagePerformanceMetricType.FAILED));
        }
    }

    /**
     * Maps the message type to one of six app notifications sent through the iOS app APNS manager.
     * A type that matches none leaves result null, which is logged and counted as failed without
     * an exception.
     */
    void consumeIosAppTrigger(TriggerMessage triggerMessage, Device device) {

        AppApnsResult result = null;

        if ("iosapp.certhash".equals(triggerMessage.getMessageType())) {
            result = apnsConnectionmanagerForApp.sendCertificateHashNotification(device);
        } else if ("iosapp.compliant".equals(triggerMessage.getMessageType())) {
            result = apnsConnectionmanagerForApp.sendNowCompliantPushNotification(device);
        } else if ("iosapp.noncompliant".equals(triggerMessage.getMessageType())) {
            result = apnsConnectionmanagerForApp.sendNowNonCompliantPushNotification(device);
        } else if ("iosapp.message".equals(triggerMessage.getMessageType())) {
            result = apnsConnectionmanagerForApp.sendMessageNotification(device);
        } else if ("iosapp.silent".equals(triggerMessage.getMessageType())) {
            // A silent push carrying the Synchronize command, with the two trailing arguments left
            // null.
            result = apnsConnectionmanagerForApp.sendSilentCommandPushNotification(device, "Synchronize", null, null);
        } else if ("iosmdm.startmigration".equals(triggerMessage.getMessageType())) {
            // This type uses the iosmdm prefix rather than iosapp, and the SmSec app path accepts
            // the same string.
            result = apnsConnectionmanagerForApp.sendStartMigrationPushNotification(device);
        }

        // Log success
        if (result != null && result == AppApnsResult.successful) {
            logSuccess(triggerMessage, device);
            kpiEvents.fire(new TriggerMessagePerformanceEvent(TriggerMessagePerformanceEventType.IOS_APP,
                                                              TriggerMessagePerformanceMetricType.SUCCESFUL));
        } else {
            LOGGER.error("could not send ios app apns trigger for " + device + ", " + result + ", " + triggerMessage);
            kpiEvents.fire(new TriggerMessagePerformanceEvent(TriggerMessagePerformanceEventType.IOS_APP,
                                                              TriggerMessagePerformanceMetricType.FAILED));
        }

        // Connection to APNS for app has failed, so retry
        if (AppApnsResult.connectionFailed == result) {
            throw new MessageRedeliveryException("Connection to APNS for app failed");
        }

    }

    /**
     * Same mapping as consumeIosAppTrigger, but through the SmSec app manager and with an extra
     * user activity verification type. Its performance events also use IOS_APP, so the metrics do
     * not separate the two apps.
     */
    void consumeIosSmSecAppTrigger(TriggerMessage triggerMessage, Device device) {

        AppApnsResult result = null;

        if ("iossmsecapp.certhash".equals(triggerMessage.getMessageType())) {
            result = apnsConnectionManagerForSmSecApp.sendCertificateHashNotification(device);
        } else if ("iossmsecapp.compliant".equals(triggerMessage.getMessageType())) {
            result = apnsConnectionManagerForSmSecApp.sendNowCompliantPushNotification(device);
        } else if ("iossmsecapp.noncompliant".equals(triggerMessage.getMessageType())) {
            result = apnsConnectionManagerForSmSecApp.sendNowNonCompliantPushNotification(device);
        } else if ("iossmsecapp.message".equals(triggerMessage.getMessageType())) {
            result = apnsConnectionManagerForSmSecApp.sendMessageNotification(device);
        } else if ("iossmsecapp.silent".equals(triggerMessage.getMessageType())) {
            result = apnsConnectionManagerForSmSecApp.sendSilentCommandPushNotification(device,
                                                                                        "Synchronize",
                                                                                        null,
                                                                                        null);
        } else if ("iossmsecapp.useractivityverification".equals(triggerMessage.getMessageType())) {
            // The verification id is taken from the message as it is, without being checked here.
            result = apnsConnectionManagerForSmSecApp.sendUserActivityVerificationNotification(device,
                                                                                               triggerMessage.getUserActivityVerificationId());
        } else if ("iosmdm.startmigration".equals(triggerMessage.getMessageType())) {
            result = apnsConnectionManagerForSmSecApp.sendStartMigrationPushNotification(device);
        }

        // Log success
        if (result != null && result == AppApnsResult.successful) {
            logSuccess(triggerMessage, device);
            kpiEvents.fire(new TriggerMessagePerformanceEvent(TriggerMessagePerformanceEventType.IOS_APP,
                                                              TriggerMessagePerformanceMetricType.SUCCESFUL));
        } else {
            // A null result from an unmatched message type also reaches this error branch.
            LOGGER.error("could not send ios SmSec app apns trigger for " + device + ", " + result + ", "
                                 + triggerMessage);
            kpiEvents.fire(new TriggerMessagePerformanceEvent(TriggerMessagePerformanceEventType.IOS_APP,
                                                              TriggerMessagePerformanceMetricType.FAILED));
        }

        // Connection to APNS for app has failed, so retry
        if (AppApnsResult.connectionFailed == result) {
            throw new MessageRedeliveryException("Connection to APNS for app failed");
        }

    }

    /**
     * Logs only at debug level, so a success leaves no trace at higher log levels.
     */
    void logSuccess(TriggerMessage triggerMessage, Device device) {

        LOGGER.debug("successfully send " + triggerMessage + "for " + device);
    }

    /**
     * Triggers a Windows MDM device through WNS. Logging splits three ways: not registered is
     * logged at debug, success is not logged here, and any other result is logged as an error.
     */
    void consumeWindowsMdmTrigger(TriggerMessage triggerMessage, Device device) {

        final WNSTriggerResult result = wnsConnectionManager.triggerDevice(device);
        if (result == WNSTriggerResult.FAILURE_DEVICE_NOT_REGISTERED) {
            LOGGER.debug("skip SMC wns trigger for " + device + ". It is not yet registered");
        } else if (result != WNSTriggerResult.SUCCESS_NOTIFICATION_RECEIVED) {
            LOGGER.error("could not send SMC wns trigger for " + device + ". Trigger result is " + result);
        }

        // Log success
        if (result == WNSTriggerResult.SUCCESS_NOTIFICATION_RECEIVED) {
            logSuccess(triggerMessage, device);
            kpiEvents.fire(new TriggerMessagePerformanceEvent(TriggerMessagePerformanceEventType.WINDOWS_MDM,
                                                              TriggerMessagePerformanceMetricType.SUCCESFUL));
        } else {
            // Every result other than SUCCESS_NOTIFICATION_RECEIVED counts as failed, including
            // not registered, which was only logged at debug above.
            kpiEvents.fire(new TriggerMessagePerformanceEvent(TriggerMessagePerformanceEventType.WINDOWS_MDM,
                                                              TriggerMessagePerformanceMetricType.FAILED));

        }

        // Trigger failed, so retry
        if (result == WNSTriggerResult.FAILURE_DEVICE_NOT_REGISTERED || result == WNSTriggerResult.FAILURE_UNKNOWN) {
            // Both not registered and FAILURE_UNKNOWN are raised, so an unregistered device does
            // not end as consumed. Other non-success results are only counted.
            throw new MessageRedeliveryException( "Connection to WNS failed" );
        }
    }

    /**
     * Only androidsmsecapp.useractivityverification selects the verification push; every other
     * message type, including null, sends a sync command. The app identifier and message id from
     * the message are passed in both cases.
     */
    void consumeAndroidAppTrigger(TriggerMessage triggerMessage, Device device) {

        AndroidNotificationResult result;
        if ("androidsmsecapp.useractivityverification".equals(triggerMessage.getMessageType())) {
            result = androidNotificationService.sendUserActivityVerificationNotification(device,
                                                                                         triggerMessage.getUserActivityVerificationId(),
                                                                                         triggerMessage.getAppIdentifier(),
                                                                                         triggerMessage.getMessageId());
        } else {
            result = androidNotificationService.sendSyncCommand(device,
                                                                     triggerMessage.getAppIdentifier(),
                                                                     triggerMessage.getMessageId());
        }

        // A null result or any non-success result is logged and counted as an ANDROID_APP failure.
        if (!AndroidNotificationResult.SUCCESSFUL.equals(result)) {
            LOGGER.error("could not send android push for " + device + ", " + result);
            kpiEvents.fire(new TriggerMessagePerformanceEvent(TriggerMessagePerformanceEventType.ANDROID_APP,
                                                              TriggerMessagePerformanceMetricType.FAILED));
        } else {
            logSuccess(triggerMessage, device);
            kpiEvents.fire(new TriggerMessagePerformanceEvent(TriggerMessagePerformanceEventType.ANDROID_APP,
                                                              TriggerMessagePerformanceMetricType.SUCCESFUL));
        }

        // Trigger failed, so retry
        if (result == AndroidNotificationResult.CONNECTION_FAILED) {
            // Only CONNECTION_FAILED is raised; any other failure ends with the message consumed.
            throw new MessageRedeliveryException( "Connection to FCM/Baidu failed" );
        }

    }

    /**
     * Sends either a sync trigger or a compliance toast to the Windows app, chosen by the message
     * types wns.sync and wns.compliance. Any other type leaves result null, which is counted as
     * failed but not thrown.
     */
    void consumeWindowsAppTrigger(TriggerMessage triggerMessage, Device device) {

        WindowsAppNotificationResult result = null;

        if ("wns.sync".equals(triggerMessage.getMessageType())) {
            result = windowsAppNotificationService.sendNotificationSyncTrigger(device);
        } else if ("wns.compliance".equals(triggerMessage.getMessageType())) {
            result = windowsAppNotificationService.sendToastNotificationCompliance(device);
        }

        // Log success
        if (!WindowsAppNotificationResult.SUCCESSFUL.equals(result)) {
            // Also reached when the type matched neither option, because result is then null and
            // fails the constant-first equals.
            LOGGER.error("could not send mpns trigger command for " + device + ", " + result + ", " + triggerMessage);
            kpiEvents.fire(new TriggerMessagePerformanceEvent(TriggerMessagePerformanceEventType.WINDOWS_APP,
                                                              TriggerMessagePerformanceMetricType.FAILED));
        } else {
            logSuccess(triggerMessage, device);
            kpiEvents.fire(new TriggerMessagePerformanceEvent(TriggerMessagePerformanceEventType.WINDOWS_APP,
                                                              TriggerMessagePerformanceMetricType.SUCCESFUL));
        }

        // Trigger failed, so retry
        if (result == WindowsAppNotificationResult.CONNECTION_FAILED) {
            throw new MessageRedeliveryException( "Connection to MPNS failed" );
        }
    }

    /**
     * Sends a sync command through FCM with the current time in milliseconds as the last argument.
     * Its performance events reuse ANDROID_APP, so FCM pushes and androidapp pushes are counted
     * together.
     */
    void consumeGoogleFcmTrigger(final TriggerMessage triggerMessage, final Device device) {

        AndroidNotificationResult result = fcmNotificationService.sendSyncCommand(device,
                                                                                   triggerMessage.getAppIdentifier(),
                                                                                   triggerMessage.getMessageId(),
                                                                                   System.currentTimeMillis());

        if (!AndroidNotificationResult.SUCCESSFUL.equals(result)) {
            LOGGER.error("could not send Google FCM sync command for " + device + ", " + result);
            kpiEvents.fire(new TriggerMessagePerformanceEvent(TriggerMessagePerformanceEventType.ANDROID_APP,
                                                              TriggerMessagePerformanceMetricType.FAILED));
        } else {
            logSuccess(triggerMessage, device);
            kpiEvents.fire(new TriggerMessagePerformanceEvent(TriggerMessagePerformanceEventType.ANDROID_APP,
                                                              TriggerMessagePerformanceMetricType.SUCCESFUL));

        }

        // Trigger failed, so retry
        if (result == AndroidNotificationResult.CONNECTION_FAILED) {
            // Raised only for CONNECTION_FAILED, after the failure event has already been fired.
            throw new MessageRedeliveryException( "Connection to FCM failed" );
        }

    }

}
