/*
 * Sends APNS push notifications to the SmSec app on an iOS device, using the same inherited
 * payload builders and sendAppPushNotification path as the core app manager. Each send method
 * reads its token from "smsec_app.APNS Device Token" instead of "APNS Device Token", so a device
 * can hold a token for one app and not the other. A missing or empty token gives
 * noDeviceAppApnsToken after an info log. The certificate alias and CN match the core app manager,
 * while the push URL comes from the SmSec setting in config. User activity verification is refused
 * outright.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.apns;

import com.dalvavio.mobilecontrol.server.commons.apns.APNSConnectionManagerForSmSecApp;
import com.dalvavio.mobilecontrol.server.commons.apns.AppApnsResult;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import javax.enterprise.context.ApplicationScoped;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@ApplicationScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class APNSConnectionManagerForSmSecImpl extends AbstractAPNSConnectionManagerForWhatever implements APNSConnectionManagerForSmSecApp {
    private static final Logger LOGGER = Logger.getLogger(APNSConnectionManagerForSmSecImpl.class);


    @Override
    public AppApnsResult sendMessageNotification(final Device device) {
        // The smsec_app. prefix keeps this token separate from the core app's token on the same
        // device, so a device that has only the core app token gets noDeviceAppApnsToken here.
        final String pushToken = device.getPropertyValue("smsec_app.APNS Device Token");

        // No push token is set ->
        if (StringUtils.isEmpty(pushToken)) {
            LOGGER.info("cannot send ios app apns message, because " + device + " has no smsec apns device token");
            return AppApnsResult.noDeviceAppApnsToken;
        }
        return sendAppPushNotification(device, createAppPushNotificationTextMessage(pushToken));
    }
    @Override
    public AppApnsResult sendSilentCommandPushNotification(final Device device, final String siCmd, final Long siTransitionRef, final Long siCommandRef) {
        final String pushToken = device.getPropertyValue("smsec_app.APNS Device Token");
        // No push token is set ->
        if (StringUtils.isEmpty(pushToken)) {
            LOGGER.info("cannot send ios app apns message, because " + device + " has no smsec apns device token");
            return AppApnsResult.noDeviceAppApnsToken;
        }
        return sendAppPushNotification(device, createAppPushNotificationSilentCommandMessage(pushToken, siCmd, siTransitionRef, siCommandRef));
    }

    @Override
    public AppApnsResult sendCertificateHashNotification(final Device device) {
        final String pushToken = device.getPropertyValue("smsec_app.APNS Device Token");
        // No push token is set ->
        if (StringUtils.isEmpty(pushToken)) {
            LOGGER.info("cannot send ios app apns message, because " + device + " has no smsec apns device token");
            return AppApnsResult.noDeviceAppApnsToken;
        }
        return sendAppPushNotification(device, createAppPushMessageCertificate(pushToken));
    }
    @Override
    public AppApnsResult sendNowNonCompliantPushNotification(final Device device) {
        final String pushToken = device.getPropertyValue("smsec_app.APNS Device Token");
        // No push token is set ->
        if (StringUtils.isEmpty(pushToken)) {
            // From here on the log text leaves out the word smsec that the three methods above
            // use, even though the token read is still the SmSec one, so search for both wordings
            // when tracing a missing token.
            LOGGER.info("cannot send ios app apns message, because " + device + " has no apns device token");
            return AppApnsResult.noDeviceAppApnsToken;
        }
        return sendAppPushNotification(device, createAppPushNotificationNowNonCompliantMessage(pushToken));
    }
    @Override
    public AppApnsResult sendNowCompliantPushNotification(final Device device) {

        final String pushToken = device.getPropertyValue("smsec_app.APNS Device Token");

        // No push token is set ->
        if (StringUtils.isEmpty(pushToken)) {
            LOGGER.info("cannot send ios app apns message, because " + device + " has no apns device token");
            return AppApnsResult.noDeviceAppApnsToken;
        }
        return sendAppPushNotification(device, createAppPushNotificationNowCompliantMessage(pushToken));
    }
    @Override
    public AppApnsResult sendStartMigrationPushNotification(final Device device) {
        final String pushToken = device.getPropertyValue("smsec_app.APNS Device Token");
        // No push token is set ->
        if (StringUtils.isEmpty(pushToken)) {
            LOGGER.info("cannot send ios app apns message, because " + device + " has no apns device token");
            return AppApnsResult.noDeviceAppApnsToken;
        }
        return sendAppPushNotification(device, createAppPushNotificationStartMigrationMessage(pushToken));
    }
    @Override
    String getAlias() {
        return "smc.dalvavio.com (dialogs certificate authority)";
    }

    @Override
    String getCn() {
        return "CN=smc.dalvavio.com";
    }

    @Override
    String getPushURL() {
        // Besides the token property and the refused verification method, this URL is the only
        // thing that sets this manager apart from the core app manager in what it sends.
        return config.getCoreSmSecApplePushServerUrl();
    }

    /**
     * Returns creatingMessageFailed on every call without reading the token or sending anything.
     * Callers get the same result as a failed payload build and cannot tell the refusal apart by
     * the result alone; only the warn log marks it.
     */
    @Override
    public AppApnsResult sendUserActivityVerificationNotification(Device device, String userAttestationId) {
        LOGGER.warn("UAV not allowed for onprem");
        return AppApnsResult.creatingMessageFailed;
    }


}
