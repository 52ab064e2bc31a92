/*
 * Sends APNS push notifications to the core app on an iOS device and extends
 * AbstractAPNSConnectionManagerForWhatever. Each public send method reads the device's "APNS
 * Device Token" property. If the token is missing, it logs at info level and returns
 * noDeviceAppApnsToken. Otherwise it builds a payload with an inherited create method, passes it
 * to the inherited sendAppPushNotification and returns that result unchanged. The three
 * package-private overrides give the base class the certificate alias, the subject CN and the push
 * server URL, and the URL is taken from the inherited config field.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.apns;

import com.dalvavio.mobilecontrol.server.commons.apns.APNSConnectionManagerForApp;
import com.dalvavio.mobilecontrol.server.commons.apns.AppApnsResult;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import javax.enterprise.context.ApplicationScoped;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@ApplicationScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class APNSConnectionManagerForAppImpl extends AbstractAPNSConnectionManagerForWhatever implements APNSConnectionManagerForApp {

    private static final Logger LOGGER = Logger.getLogger(APNSConnectionManagerForAppImpl.class);

    @Override
    public AppApnsResult sendMessageNotification(final Device device) {
        // StringUtils.isEmpty below counts both a missing property (null) and an empty string as
        // no token, but a token made only of spaces passes the check and is sent as it is.
        final String pushToken = device.getPropertyValue("APNS Device Token");

        // No push token is set ->
        if (StringUtils.isEmpty(pushToken)) {
            LOGGER.info("cannot send ios app apns message, because " + device + " has no apns device token");
            return AppApnsResult.noDeviceAppApnsToken;
        }
        return sendAppPushNotification(device, createAppPushNotificationTextMessage(pushToken));
    }

    @Override
    public AppApnsResult sendNowNonCompliantPushNotification(final Device device) {
        final String pushToken = device.getPropertyValue("APNS Device Token");
        // No push token is set ->
        if (StringUtils.isEmpty(pushToken)) {
            LOGGER.info("cannot send ios app apns message, because " + device + " has no apns device token");
            return AppApnsResult.noDeviceAppApnsToken;
        }
        return sendAppPushNotification(device, createAppPushNotificationNowNonCompliantMessage(pushToken));
    }

    @Override
    public AppApnsResult sendStartMigrationPushNotification(final Device device) {
        final String pushToken = device.getPropertyValue("APNS Device Token");
        // No push token is set ->
        if (StringUtils.isEmpty(pushToken)) {
            LOGGER.info("cannot send ios app apns message, because " + device + " has no apns device token");
            return AppApnsResult.noDeviceAppApnsToken;
        }
        return sendAppPushNotification(device, createAppPushNotificationStartMigrationMessage(pushToken));
    }

    @Override
    public AppApnsResult sendNowCompliantPushNotification(final Device device) {
        final String pushToken = device.getPropertyValue("APNS Device Token");

        // No push token is set ->
        if (StringUtils.isEmpty(pushToken)) {
            LOGGER.info("cannot send ios app apns message, because " + device + " has no apns device token");
            return AppApnsResult.noDeviceAppApnsToken;
        }
        return sendAppPushNotification(device, createAppPushNotificationNowCompliantMessage(pushToken));
    }

    /**
     * The three silent-command values go into the payload builder unchanged and are not checked
     * for null here, so a null siTransitionRef or siCommandRef reaches
     * createAppPushNotificationSilentCommandMessage as null.
     */
    @Override
    public AppApnsResult sendSilentCommandPushNotification(final Device device, final String siCmd, final Long siTransitionRef, final Long siCommandRef) {
        final String pushToken = device.getPropertyValue("APNS Device Token");
        // No push token is set ->
        if (StringUtils.isEmpty(pushToken)) {
            LOGGER.info("cannot send ios app apns message, because " + device + " has no apns device token");
            return AppApnsResult.noDeviceAppApnsToken;
        }
        return sendAppPushNotification(device, createAppPushNotificationSilentCommandMessage(pushToken, siCmd, siTransitionRef, siCommandRef));
    }

    @Override
    public AppApnsResult sendCertificateHashNotification(final Device device) {
        final String pushToken = device.getPropertyValue("APNS Device Token");
        // No push token is set ->
        if (StringUtils.isEmpty(pushToken)) {
            LOGGER.info("cannot send ios app apns message, because " + device + " has no apns device token");
            return AppApnsResult.noDeviceAppApnsToken;
        }
        return sendAppPushNotification(device, createAppPushMessageCertificate(pushToken));
    }



    /**
     * The SmSec manager returns the same alias and CN, so both managers use one certificate
     * identity and differ in the push URL and the token property they read.
     */
    @Override
    String getAlias() {
        return "smc.dalvavio.com (dialogs certificate authority)";
    }

    @Override
    String getCn() {
        return "CN=smc.dalvavio.com";
    }

    /**
     * Read from config on each call rather than stored in this class.
     */
    @Override
    String getPushURL() {
        return config.getCoreAppApplePushServerUrl();
    }
}
