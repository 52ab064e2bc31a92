/*
 * Sends a raw sync notification to a device's app by packing the device's app push channel URI, a
 * base64 payload and WNS headers into a JSON message, then POSTing that JSON to the configured
 * push service URL. sendWnsRawNotificationSyncTrigger reads the device property and returns
 * NO_CONNECTION_DATA when it is blank, without any network call. Otherwise sendWnsRawMessage
 * builds the JSON with WnsSmcServicesMessageBuilder and hands it to sendWnsMessage. sendWnsMessage
 * posts the JSON and maps the outcome: a non-200 reply gives INTERNAL_ERROR, an I/O or connection
 * failure gives CONNECTION_FAILED, and anything else gives SUCCESSFUL. Both failure paths log and
 * fire an ErrorEvent.
 */
package com.dalvavio.mobilecontrol.server.worker.windowsappnotify.wns;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionException;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.worker.windowsappnotify.WindowsAppNotificationResult;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.UUID;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@ApplicationScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class AppWNSConnectionManager {
    private static final Logger LOGGER = Logger.getLogger(AppWNSConnectionManager.class);

    @Inject
    protected Event<ErrorEvent> errorEvents;

    @Inject
    protected MdmSystemConfiguration config;

    @Inject
    protected HttpConnectionFactory httpConnectionFactory;

    public static final String COMPLIANCE_NOTIFICATION_TITLE = "Compliance changed";
    public static final String COMPLIANCE_NOTIFICATION_SUBTITLE = "";
    
    public static final String MSG_KEY_SYNC_TITLE = "winPhone_mpns_sync_trigger_title";
    public static final String MSG_KEY_SYNC_SUBTITLE = "winPhone_mpns_sync_trigger_subtitle";

    public WindowsAppNotificationResult sendWnsRawNotificationSyncTrigger(final Device device) {
        final String wnsUri = device.getPropertyValue("App Push channel URI");

        // isBlank treats null, empty and whitespace-only values alike, so each of them stops here.
        if(StringUtils.isBlank(wnsUri)){
            LOGGER.error("could not send wns sync raw notification for " + device + "reason: no wns uri");
            return WindowsAppNotificationResult.NO_CONNECTION_DATA;
        }

        final WindowsAppNotificationResult result = sendWnsRawMessage(wnsUri, device);
        return  result;
    }

    protected WindowsAppNotificationResult sendWnsRawMessage(final String wnsUri, final Device device) {
        final WnsSmcServicesMessageBuilder builder = new WnsSmcServicesMessageBuilder();
        builder.setWnsUri(wnsUri);
        // The builder base64-encodes this text. The two headers go into the JSON's wns_headers
        // map, not onto the HTTP request sent below.
        builder.setWnsData("no content");
        builder.addHeader("X-WNS-Type", "wns/raw");
        builder.addHeader("X-WNS-Cache-Policy", "cache");

        final String messageJson = builder.buildMessageJson();

        return sendWnsMessage(messageJson, device);
    }

    protected WindowsAppNotificationResult sendWnsMessage(final String message, final Device device) {

        try {
            // The request goes to the configured push service, not to the device's WNS URI, which
            // travels only inside the JSON body.
            final HttpURLConnection connection = httpConnectionFactory.openHttpConnection(config.getCoreWnsPushServiceUrl(), false, "smc.vendor.example (vendor certificate authority)", "CN=smc.vendor.example");

            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            // Redirects are not followed, so a 3xx reply is seen as a non-200 status and gives
            // INTERNAL_ERROR.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");

            // set additional http header
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            connection.setRequestProperty("X-Dalvavio-MC-Server", config.getCoreServerFqdn());
            connection.setRequestProperty("X-Dalvavio-MC-Server-Version", MdmSystemConfiguration.getSmcVersionFromResources());

            // try-with-resources closes the stream before the response code is read, which
            // completes the request body.
            try (final OutputStream out  = connection.getOutputStream()) {
                out.write(message.getBytes(StandardCharsets.UTF_8)); // send request
            } // get output stream AND write message to output stream

            final int responseCode = connection.getResponseCode(); // get response code
            // Only 200 counts as success, so a 201 or 204 reply is reported as INTERNAL_ERROR too.
            if (responseCode != 200) { //if responce code is not OK ->  error

                // The random id goes into the ErrorEvent so the event can be told apart from
                // others with the same message.
                String errid = UUID.randomUUID().toString();
                String msg = "wns service replied status " + responseCode + " for " + device;
                LOGGER.error(msg);
                errorEvents.fire(new ErrorEvent(null, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.WNS, errid));

                return WindowsAppNotificationResult.INTERNAL_ERROR;
            }
        } catch (IOException|HttpConnectionException e) {
            String errid = UUID.randomUUID().toString();
            String msg = "could not connect to wns service, Reason: " + e.getMessage();
            LOGGER.error(msg);
            LOGGER.debug("Stacktrace of caught error", e);
            errorEvents.fire(new ErrorEvent(null, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.WNS, errid));

            return WindowsAppNotificationResult.CONNECTION_FAILED;
        }
        return WindowsAppNotificationResult.SUCCESSFUL;
    }
}
