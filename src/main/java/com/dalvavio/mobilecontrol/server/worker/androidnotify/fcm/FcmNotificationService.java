/*
 * Sends an FCM "sync" push to one device and turns the HTTP outcome into an
 * AndroidNotificationResult. sendSyncCommand builds the JSON body with FcmMessageBuilder and POSTs
 * it using the connection factory and configuration from the base class. A 200 reply goes to
 * handleHttpOkayCode, which parses it through readFcmResponse; any other status goes to
 * handleHttpErrorCode. Connection failures and error statuses both fire an ErrorEvent on the
 * inherited errorEvents channel. The registration ID is kept in a device property named after the
 * app identifier, and a canonical ID in the reply overwrites that property.
 */
package com.dalvavio.mobilecontrol.server.worker.androidnotify.fcm;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.worker.androidnotify.AbstractNotificationService;
import com.dalvavio.mobilecontrol.server.worker.androidnotify.AndroidNotificationResult;
import com.dalvavio.mobilecontrol.server.worker.androidnotify.fcm.request.FcmMessageBuilder;
import com.dalvavio.mobilecontrol.server.worker.fcm.FcmResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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

@ApplicationScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class FcmNotificationService extends AbstractNotificationService {

    private static final long serialVersionUID = 7287078716772872436L;
    private static final Logger LOGGER = Logger.getLogger(FcmNotificationService.class);

    @Override
    public AndroidNotificationResult sendSyncCommand(Device device, String appIdentifier,
                                                     String messageId, Long messageTimestamp) {

        // The property name is the app identifier followed directly by "FCM Registration ID", so
        // each app on a device keeps its own token. handleHttpOkayCode writes back to this same
        // name.
        String registrationId = device.getPropertyValue(appIdentifier + "FCM Registration ID");

        FcmMessageBuilder messageBuilder = new FcmMessageBuilder();

        messageBuilder.to(registrationId);
        messageBuilder.addData("cmd", "sync");
        messageBuilder.addData("ts", messageTimestamp);
        // The message ID also serves as the collapse key, so the service can fold pending pushes
        // that share an ID into one.
        messageBuilder.collapseKey(messageId);

        String certHashes = config.getCoreServerSSLCertificateHashes();

        // The certificate hashes go out under "ch" only when the configured value contains
        // non-whitespace text; a blank or null setting leaves the key out entirely.
        if (StringUtils.isNotBlank(certHashes)) {
            messageBuilder.addData("ch", certHashes);
        }

        OutputStream out = null;
        InputStream in = null;

        try {

            HttpURLConnection connection = httpConnectionFactory.openHttpConnection(
                    config.getCoreFCMConnectionUrl(), false);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            // The server key is read from configuration on every call and sent in the "key=<server
            // key>" form.
            connection.setRequestProperty("Authorization", "key=" + config.getCoreFCMServerKey());

            out = connection.getOutputStream();
            out.write(messageBuilder.buildMessageJson().getBytes(StandardCharsets.UTF_8));

            // getResponseCode sends the request and blocks until the status arrives. An
            // IOException raised here or while writing the body falls into the catch below and
            // yields CONNECTION_FAILED.
            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                in = connection.getInputStream();
                return handleHttpOkayCode(device, appIdentifier, in);

            } else {

                return handleHttpErrorCode(responseCode, device);

            }

        } catch (HttpConnectionException | IOException e) {

            // A random UUID gives each error event its own ID, and FCM errors are still filed
            // under the GCM category.
            String errid = UUID.randomUUID().toString();
            String msg = "could not connect to FCM service";
            LOGGER.error(String.format("%s: %s", msg, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            errorEvents.fire(new ErrorEvent(e, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg,
                ErrorEvent.ErrorCategory.GCM, errid));
            return AndroidNotificationResult.CONNECTION_FAILED;

        } finally {

            // closeQuietly skips null streams, which covers non-200 replies where the input stream
            // is never opened. It also swallows close errors, so they cannot replace the returned
            // result.
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(in);

        }

    }

    /**
     * Parses a 200 reply and decides the result from its counts. Only the first entry of the
     * results list is read, since one message targets one registration ID.
     */
    protected AndroidNotificationResult handleHttpOkayCode(Device device, String appIdentifier,
                                                           InputStream in) {

        LOGGER.trace("handleHttpOkayCode()");

        LOGGER.debug("FCM message successfully send to FCM service, reading response");

        FcmResult result = readFcmResponse(in);

        LOGGER.debug("result is " + result);

        // Integer.valueOf(1).equals treats a null count as "not 1". The update runs before the
        // success check, so a new canonical ID is stored whatever the success count is. For
        // example, canonicalIds=1 with results=[{registrationId:"B"}] replaces the stored ID with
        // "B".
        if (Integer.valueOf(1).equals(result.getCanonicalIds())
            && CollectionUtils.isNotEmpty(result.getResults())) {

            LOGGER.info("update FCM registration id for " + device);

            String newRegistrationId = result.getResults().get(0).getRegistrationId();

            device.setProperty(appIdentifier + "FCM Registration ID",
                               newRegistrationId,
                               DevicePropertyType.device);

        }

        // Success must be exactly 1; a null, 0 or any other count gives NOTIFICATION_FAILED.
        if (Integer.valueOf(1).equals(result.getSuccess())) {

            LOGGER.debug("FCM notfication for " + device + " successful");

            return AndroidNotificationResult.SUCCESSFUL;

        } else {

            // When the results list is null or empty, the failure is returned without logging any
            // error text.
            if (CollectionUtils.isNotEmpty(result.getResults())) {

                String errorMsg = result.getResults().get(0).getError();
                LOGGER.error("could not send FCM trigger to device \"" + device + "\", error is \"" + errorMsg + "\"");

            }

            return AndroidNotificationResult.NOTIFICATION_FAILED;

        }

    }

    /**
     * Maps a non-200 status to a result and reports it. For example, 401 gives INTERNAL_ERROR, 503
     * gives SERVICE_ERROR, and 404 or 302 give CONNECTION_FAILED. Every branch logs the message
     * and fires one HIGH ErrorEvent that carries no cause.
     */
    protected AndroidNotificationResult handleHttpErrorCode(int statusCode, Device device) {

        LOGGER.trace("handleHttpErrorCode()");

        final String erroMsg;
        final AndroidNotificationResult notificationResult;

        // A 400 or 401 reply counts as an internal error rather than a service error.
        if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST
            || statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {

            erroMsg = "FCM service replied status " + statusCode + " for " + device;
            notificationResult = AndroidNotificationResult.INTERNAL_ERROR;

        } else if (statusCode >= 500 && statusCode < 600) {

            // Only the range 500 to 599 counts as a service error; a status of 600 or above falls
            // through to the last branch.
            erroMsg = "could not send FCM message for " + device
                + ", result from FCM service is " + statusCode;
            notificationResult = AndroidNotificationResult.SERVICE_ERROR;

        } else {

            erroMsg = "FCM service replied unkown status " + statusCode + " for " + device;
            notificationResult = AndroidNotificationResult.CONNECTION_FAILED;

        }

        LOGGER.error(erroMsg);

        String errid = UUID.randomUUID().toString();

        errorEvents.fire(new ErrorEvent(null, new Date(), null, null, device, ErrorEvent.Severity.HIGH, erroMsg,
            ErrorEvent.ErrorCategory.GCM, errid));

        return notificationResult;

    }

    /**
     * Deserialises the reply body into FcmResult with JSONTools and leaves parse failures to the
     * caller as the declared JsonParsingException.
     */
    protected FcmResult readFcmResponse(InputStream in) throws JsonParsingException {

        LOGGER.trace("readFcmResponse()");

        return JSONTools.fromJson(in, FcmResult.class);

    }

}
