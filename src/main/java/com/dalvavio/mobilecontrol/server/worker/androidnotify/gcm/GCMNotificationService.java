/*
 * Sends a GCM "sync" push to one device, with every step inside sendSyncCommand. It returns
 * NO_SERVICE_DATA unless a server key is configured and the device holds a registration ID for the
 * app. It then builds the body with GCMMessageBuilder and POSTs it to the configured URL. A 200
 * reply is parsed by readGCMResponse with Jackson: a canonical ID replaces the stored registration
 * ID, and a MismatchSenderId or InvalidRegistration error flags the device for re-registration.
 * Every non-success path except a failed notification logs and fires a HIGH ErrorEvent in the GCM
 * category.
 */
package com.dalvavio.mobilecontrol.server.worker.androidnotify.gcm;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.worker.androidnotify.AbstractNotificationService;
import com.dalvavio.mobilecontrol.server.worker.androidnotify.AndroidNotificationResult;
import com.dalvavio.mobilecontrol.server.worker.androidnotify.gcm.request.GCMMessageBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.UUID;

import javax.enterprise.context.ApplicationScoped;
import javax.interceptor.Interceptors;
import javax.json.stream.JsonParsingException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@ApplicationScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class GCMNotificationService extends AbstractNotificationService {

    private static final long serialVersionUID = 4780442309920898943L;
    private static final Logger LOGGER = Logger.getLogger(GCMNotificationService.class);

    /**
     * These per-message error codes set the re-registration flag; they are compared ignoring case.
     */
    private static final String ERROR_MISMATCH_SENDER_ID = "MismatchSenderId";
    private static final String ERROR_INVALID_REGISTRATION = "InvalidRegistration";

    @Override
    public AndroidNotificationResult sendSyncCommand(Device device, String appIdentifier,
                                                     String messageId, Long messageTimestamp) {
        String errid;
        String msg;

        String serverKey = config.getCoreGCMServerKey();

        // A null or empty key stops the call before any device property is read or any connection
        // is opened.
        if (serverKey == null || serverKey.length() == 0) {

            errid = UUID.randomUUID().toString();
            msg = "cannot send gcm message to " + device + ", because gcm server key is unknown";
            LOGGER.error(msg);
            errorEvents.fire(new ErrorEvent(null, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg,
                ErrorEvent.ErrorCategory.GCM, errid));
            return AndroidNotificationResult.NO_SERVICE_DATA;

        } else {

            // Uses the same per-app naming as the FCM service, with "GCM Registration ID" as the
            // suffix.
            String registrationId = device
                    .getPropertyValue(appIdentifier + "GCM Registration ID");

            // A null or empty ID ends the call with NO_SERVICE_DATA, so no request is sent without
            // a target.
            if (StringUtils.isEmpty(registrationId)) {

                errid = UUID.randomUUID().toString();
                msg = "could not send gcm message to " + device + ", because device has no gcm registration id";
                LOGGER.error(msg);
                errorEvents.fire(new ErrorEvent(null, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg,
                    ErrorEvent.ErrorCategory.GCM, errid));
                return AndroidNotificationResult.NO_SERVICE_DATA;

            }

            GCMMessageBuilder messageBuilder = new GCMMessageBuilder();

            messageBuilder.to(registrationId);
            messageBuilder.addData("cmd", "sync");
            messageBuilder.addData("ts", messageTimestamp);
            messageBuilder.collapseKey(messageId);

            String certHashes = config.getCoreServerSSLCertificateHashes();

            // isNotEmpty sends the hashes under "ch" whenever the setting is non-empty, including
            // whitespace-only values.
            if (StringUtils.isNotEmpty(certHashes)) {

                messageBuilder.addData("ch", certHashes);

            }

            OutputStream out = null;
            InputStream in = null;

            try {

                HttpURLConnection connection = httpConnectionFactory.openHttpConnection(config.getCoreGCMConnectionUrl(), false);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                // Reuses the server key checked above instead of reading it from configuration
                // again.
                connection.setRequestProperty("Authorization", "key=" + serverKey);

                out = connection.getOutputStream();
                // Encodes the JSON body as UTF-8 with the commons-codec helper; getResponseCode
                // below then sends it and waits for the status.
                out.write(org.apache.commons.codec.binary.StringUtils.getBytesUtf8(messageBuilder.buildGCMMessageJson()));

                int responseCode = connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    LOGGER.debug("gcm message successfully send to gcm service, reading response");

                    in = connection.getInputStream();
                    GCMResult gcmResult = readGCMResponse(in);

                    LOGGER.debug("result is " + gcmResult);

                    // Exactly one canonical ID means the service reports a different registration
                    // ID. That ID is taken from the first result and stored under the same per-app
                    // property, and this happens before the success check.
                    if (gcmResult.getCanonicalIds() == 1) {

                        LOGGER.info("update gcm registration id for " + device);

                        String newRegistrationId = gcmResult.getResults().get(0).getRegistrationId();

                        device.setProperty(appIdentifier + "GCM Registration ID",
                                           newRegistrationId,
                                           DevicePropertyType.device);

                    }

                    // Any success count other than 1 is a failure. The first result's error string
                    // then decides whether re-registration is requested.
                    if (gcmResult.getSuccess() == 1) {

                        LOGGER.info("gcm notfication for " + device + " successful");

                        return AndroidNotificationResult.SUCCESSFUL;

                    } else {

                        String errorMsg = gcmResult.getResults().get(0).getError();
                        LOGGER.error("could not send GCM trigger to device \"" + device + "\", error is \"" + errorMsg + "\"");

                        if (ERROR_MISMATCH_SENDER_ID.equalsIgnoreCase(errorMsg)
                            || ERROR_INVALID_REGISTRATION.equalsIgnoreCase(errorMsg)) {

                            LOGGER.info("device will be told to re-register GCM on next sync \"" + device + "\"");

                            // The flag is a server-type device property, named by the app
                            // identifier followed by "GCM Re-registration needed" and set to "1".
                            // The call still returns NOTIFICATION_FAILED.
                            device.setProperty(
                                               appIdentifier + "GCM Re-registration needed",
                                               "1",
                                               DevicePropertyType.server);

                        }

                        return AndroidNotificationResult.NOTIFICATION_FAILED;

                    }

                } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {

                    // 400 here and 401 in the next branch run identical code, and both map to
                    // INTERNAL_ERROR as in the FCM service.
                    errid = UUID.randomUUID().toString();
                    msg = "gcm service replied status " + responseCode + " for " + device;
                    LOGGER.error(msg);
                    errorEvents.fire(new ErrorEvent(null, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg,
                        ErrorEvent.ErrorCategory.GCM, errid));
                    return AndroidNotificationResult.INTERNAL_ERROR;

                } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {

                    errid = UUID.randomUUID().toString();
                    msg = "gcm service replied status " + responseCode + " for " + device;
                    LOGGER.error(msg);
                    errorEvents.fire(new ErrorEvent(null, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg,
                        ErrorEvent.ErrorCategory.GCM, errid));
                    return AndroidNotificationResult.INTERNAL_ERROR;

                } else if (responseCode >= 500) {

                    // Unlike the FCM service, this branch has no upper bound, so any status from
                    // 500 upward, such as 503 or 600, gives SERVICE_ERROR.
                    errid = UUID.randomUUID().toString();
                    msg = "could not send gcm message for " + device
                        + ", result from gcm service is " + responseCode;
                    LOGGER.error(msg);
                    errorEvents.fire(new ErrorEvent(null, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg,
                        ErrorEvent.ErrorCategory.GCM, errid));
                    return AndroidNotificationResult.SERVICE_ERROR;

                } else {

                    // Remaining statuses, such as 204, 302 or 404, are treated as connection
                    // failures.
                    errid = UUID.randomUUID().toString();
                    msg = "gcm service replied unkown status " + responseCode + " for " + device;
                    LOGGER.error(msg);
                    errorEvents.fire(new ErrorEvent(null, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg,
                        ErrorEvent.ErrorCategory.GCM, errid));
                    return AndroidNotificationResult.CONNECTION_FAILED;

                }

            } catch (JsonParsingException e) {

                // This branch is reached through readGCMResponse, which wraps any failure while
                // reading the body. An unreadable reply therefore gives INTERNAL_ERROR instead of
                // CONNECTION_FAILED.
                errid = UUID.randomUUID().toString();
                msg = "could not read gcm response";
                LOGGER.error(String.format("%s: %s", msg, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                errorEvents.fire(new ErrorEvent(e, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.GCM, errid));
                return AndroidNotificationResult.INTERNAL_ERROR;

            } catch (HttpConnectionException | IOException e) {

                // Covers failures to open the connection, write the body or read the status.
                errid = UUID.randomUUID().toString();
                msg = "could not connect to gcm service";
                LOGGER.error(String.format("%s: %s", msg, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                errorEvents.fire(new ErrorEvent(e, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.GCM, errid));
                return AndroidNotificationResult.CONNECTION_FAILED;

            } finally {

                // closeQuietly skips the input stream when it was never opened and swallows close
                // errors, so the returned result stands.
                IOUtils.closeQuietly(out);
                IOUtils.closeQuietly(in);

            }

        }

    }

    /**
     * Creates a new Jackson ObjectMapper on each call and maps the body onto GCMResult.
     */
    protected GCMResult readGCMResponse(InputStream in) throws JsonParsingException {

        LOGGER.debug("readGcmResponse()");

        try {

            ObjectMapper om = new ObjectMapper();
            return om.readValue(in, GCMResult.class);

        } catch (Exception e) {
            // Any exception, including Jackson's own IOException, is rethrown as
            // JsonParsingException with no location. The caller's JSON branch then handles it
            // rather than the connection branch.
            throw new JsonParsingException("could not read gcm response", e, null);

        }

    }

}
