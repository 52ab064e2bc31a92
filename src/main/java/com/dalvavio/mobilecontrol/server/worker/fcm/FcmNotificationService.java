package com.dalvavio.mobilecontrol.server.worker.fcm;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.worker.androidnotify.AbstractNotificationService;
import com.dalvavio.mobilecontrol.server.worker.androidnotify.AndroidNotificationResult;
import com.dalvavio.mobilecontrol.server.worker.fcm.request.FcmMessageBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.UUID;

import javax.enterprise.context.ApplicationScoped;
import javax.interceptor.Interceptors;
import javax.json.stream.JsonParsingException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * The notification service.
 * <p>
 * It triggers a device by creating an FCM JSON message and sending this message to the FCM service. The
 * FCM service will send the trigger/command to the app.
 * </p>
 */
@ApplicationScoped
@Interceptors({DebugMethodCallInterceptor.class})
public class FcmNotificationService extends AbstractNotificationService implements Serializable {

    private static final long   serialVersionUID = 7287078716772872436L;

    private static final Logger LOGGER           =
            Logger.getLogger(FcmNotificationService.class);

    /**
     * Create and send FCM message.
     *
     * @param device          Device
     * @param messageId       message id of the sync command, can be a transition id or the message id for the inbox
     *                        service
     * @param messageTimestamp issue time of the corresponding message
     *
     * @return result of the notification
     */
    @Override
    public AndroidNotificationResult sendSyncCommand(Device device, String appInformationPrefix, String messageId,
                                                     Long messageTimestamp) {

        // get registration id (refreshed automatically during communication)
        String registrationId = device.getPropertyValue(appInformationPrefix + "FCM Registration ID");

        // does the device already contain the FCM registration id?
        if (StringUtils.isBlank(registrationId)) {
            // Without a stored registration id no message can be addressed, so nothing is sent.
            return AndroidNotificationResult.NO_SERVICE_DATA;
        }

        FcmMessageBuilder messageBuilder = new FcmMessageBuilder();
        messageBuilder.to(registrationId);
        messageBuilder.addData("cmd", "sync");
        // The message timestamp is sent as data beside the sync command.
        messageBuilder.addData("ts", messageTimestamp);

        // add the ids as collapse keys
        messageBuilder.collapseKey(messageId);

        // Certificate hashes are added only when configured, so a blank setting leaves the ch key
        // out of the message.
        String certHashes = config.getCoreServerSSLCertificateHashes();

        if (StringUtils.isNotBlank(certHashes)) {
            messageBuilder.addData("ch", certHashes);
        }

        // send message to FCM cloud/service
        return sendFcmMessage(device, appInformationPrefix, messageBuilder.buildMessageJson());
    }

    public AndroidNotificationResult sendUserActivityVerificationNotification(Device device,
                                                                              String userAttestationId,
                                                                              String appInformationPrefix,
                                                                              String messageId) {
        String registrationId = device.getPropertyValue(appInformationPrefix + "FCM Registration ID");

        // A user attestation message is sent only when both the registration id and the
        // attestation id are present.
        if (StringUtils.isBlank(registrationId) || StringUtils.isBlank(userAttestationId)) {
            return AndroidNotificationResult.NO_SERVICE_DATA;
        }

        FcmMessageBuilder messageBuilder = new FcmMessageBuilder();
        messageBuilder.to(registrationId);
        messageBuilder.addData("attestation-id", userAttestationId);
        // Because the text for the app is linked to the resource
        // file of the app, there are only placeholder keys here
        messageBuilder.addData("body-loc-key", "UserAttestationDefaultBody");
        messageBuilder.addData("title-loc-key", "UserAttestationDefaultTitle");

        // The message id is used as the collapse key, as in sendSyncCommand.
        messageBuilder.collapseKey(messageId);

        return sendFcmMessage(device, appInformationPrefix, messageBuilder.buildMessageJson());
    }

    /**
     * Send an FCM message to the FCM service.
     *
     * @param device          Device
     * @param fcmMessage      FCM json message
     *
     * @return result of the notification
     *
     */
    protected AndroidNotificationResult sendFcmMessage(Device device, String appInformationPrefix, String fcmMessage) {

        OutputStream out = null;
        InputStream in = null;

        try {
            // open connection to the FCM service
            HttpURLConnection connection = httpConnectionFactory.openHttpConnection(config.getCoreFCMConnectionUrl(),
                                                                                    false);

            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");

            // set content type to "application/json"
            connection.setRequestProperty("Content-Type", "application/json");
            // FCM authenticates the server with the configured server key in the key= form.
            connection.setRequestProperty("Authorization", "key=" + config.getCoreFCMServerKey());

            // write json data to connection
            out = connection.getOutputStream();
            // The JSON body is written as UTF-8 to match the declared content type.
            out.write(fcmMessage.getBytes(StandardCharsets.UTF_8));

            // check the response code
            int responseCode = connection.getResponseCode();

            // Only a 200 response body is parsed as an FCM result. Every other status is
            // classified by its code alone.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();
                return handleHttpOkayCode(device, appInformationPrefix, in);
            }

            return handleHttpErrorCode(responseCode, device);
        } catch (HttpConnectionException | IOException e) {
            // A random error id is generated for each failure and passed with the error event.
            String errid = UUID.randomUUID().toString();
            String msg = "could not connect to FCM service";
            LOGGER.error(String.format("%s: %s", msg, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            errorEvents.fire(new ErrorEvent(e,
                                            new Date(),
                                            null,
                                            null,
                                            device,
                                            ErrorEvent.Severity.HIGH,
                                            msg,
                                            ErrorEvent.ErrorCategory.GCM,
                                            errid));
            return AndroidNotificationResult.CONNECTION_FAILED;
        } finally {
            // Both streams are closed quietly here, also on the early returns. Either may still be
            // null when the failure came before it was opened.
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Handles HTTP response code 200.
     *
     * @param device Device
     * @param in     Result
     */
    @SuppressWarnings("squid:S1192")
    protected AndroidNotificationResult handleHttpOkayCode(Device device, String appInformationPrefix,
                                                           InputStream in) {
        LOGGER.trace("handleHttpOkayCode()");

        LOGGER.debug("FCM message successfully send to FCM service, reading response");
        // read result from FCM service
        FcmResult result = readFcmResponse(in);

        LOGGER.debug("result is " + result);

        // When FCM reports exactly one canonical id, the first result's registration id replaces
        // the stored one, so later messages go to the current id. This runs before the success
        // check, so it also happens on a failed send.
        if ((result.getCanonicalIds() != null) && result.getCanonicalIds().equals(1) &&
            CollectionUtils.isNotEmpty(result.getResults())) {
            LOGGER.info("update FCM registration id for " + device);

            // set new registration id
            String newRegistrationId = result.getResults().get(0).getRegistrationId();
            device.setProperty(appInformationPrefix + "FCM Registration ID", newRegistrationId,
                               DevicePropertyType.device);
        }

        // a success value of 1 means the message was accepted
        if ((result.getSuccess() != null) && result.getSuccess().equals(1)) {
            LOGGER.debug("FCM notfication for " + device + " successful");
            return AndroidNotificationResult.SUCCESSFUL;
        }

        // Only the first result's error is logged, because a message has a single recipient.
        if (CollectionUtils.isNotEmpty(result.getResults())) {
            String errorMsg = result.getResults().get(0).getError();
            LOGGER.error("could not send FCM trigger to device \"" +
                         device +
                         "\", error is \"" +
                         errorMsg +
                         "\"");
        }

        // A 200 response without success is reported as NOTIFICATION_FAILED, not as a connection
        // or service error.
        return AndroidNotificationResult.NOTIFICATION_FAILED;
    }

    /**
     * Handle the error codes sent by the FCM service.
     *
     * @param statusCode Status Response Code
     * @param device     Device
     *
     * @return {@link AndroidNotificationResult}
     */
    protected AndroidNotificationResult handleHttpErrorCode(int statusCode, Device device) {
        LOGGER.trace("handleHttpErrorCode()");

        String erroMsg;
        AndroidNotificationResult notificationResult;

        // error code 400/401: request or authorization rejected
        if ((statusCode == HttpURLConnection.HTTP_BAD_REQUEST)
            || (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)) {
            erroMsg = "FCM service replied status " + statusCode + " for " + device;
            notificationResult = AndroidNotificationResult.INTERNAL_ERROR;

            // error code 5xx: FCM service error
        } else if ((statusCode >= HttpURLConnection.HTTP_INTERNAL_ERROR) &&
                   (statusCode < 600)) {
            erroMsg = "could not send FCM message for " +
                      device +
                      ", result " +
                      "from FCM service is " +
                      statusCode;
            notificationResult = AndroidNotificationResult.SERVICE_ERROR;
        } else { // not expected error code
            erroMsg = "FCM service replied unkown status " +
                      statusCode +
                      " for " +
                      device;
            // Any other status, including 3xx and other 4xx codes, is reported as
            // CONNECTION_FAILED.
            notificationResult = AndroidNotificationResult.CONNECTION_FAILED;
        }

        LOGGER.error(erroMsg);
        String errid = UUID.randomUUID().toString();
        // Every non-200 status fires a HIGH severity error event with no exception attached.
        errorEvents.fire(new ErrorEvent(null,
                                        new Date(),
                                        null,
                                        null,
                                        device,
                                        ErrorEvent.Severity.HIGH,
                                        erroMsg,
                                        ErrorEvent.ErrorCategory.GCM,
                                        errid));
        return notificationResult;
    }

    /**
     * Read the FCM result/error messages from HTTP Response.
     *
     * @param in Input Stream
     *
     * @return {@link FcmResult}
     *
     * @throws JsonParsingException
     */
    protected FcmResult readFcmResponse(InputStream in) throws JsonParsingException {
        LOGGER.trace("readFcmResponse()");

        // get the json object
        return JSONTools.fromJson(in, FcmResult.class);
    }
}
