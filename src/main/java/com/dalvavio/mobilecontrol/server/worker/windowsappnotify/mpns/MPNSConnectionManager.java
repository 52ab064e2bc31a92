/*
 * Builds toast notifications for a device's app and sends them as an XML envelope by HTTP POST to
 * the configured core MPNS URL. The two public methods each make a toast whose parameter is "?t="
 * plus a kind key, wrap it in an MPNSNotification, and pass it to sendMPNSPushNotification. That
 * method checks the input, fills the envelope with the customer, the device's MPNS URI, the target
 * and class header values and the Base64 of the notification's own XML, then maps the outcome to a
 * WindowsAppNotificationResult. Each failure also fires an ErrorEvent and writes a log line that
 * share one random UUID, so the two can be matched.
 */
package com.dalvavio.mobilecontrol.server.worker.windowsappnotify.mpns;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;
import com.dalvavio.mobilecontrol.server.worker.windowsappnotify.WindowsAppNotificationResult;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Date;
import java.util.UUID;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * bean to manage sending windows app notifications via message passing notification services (mpns)
 */
@ApplicationScoped
@Interceptors({DebugMethodCallInterceptor.class})
public class MPNSConnectionManager {

    // logging
    private static final Logger LOGGER = Logger.getLogger(MPNSConnectionManager.class);

    // notification texts and message keys
    private static final String COMPLIANCE_NOTIFICATION_TITLE = "Compliance changed";
    // Empty, so the compliance toast carries only its title.
    private static final String COMPLIANCE_NOTIFICATION_SUBTITLE = "";
    // Message keys resolved per device language through MessageUtils in
    // sendMPNSToastNotificationSyncTrigger.
    private static final String MSG_KEY_SYNC_TITLE = "winPhone_mpns_sync_trigger_title";
    private static final String MSG_KEY_SYNC_SUBTITLE = "winPhone_mpns_sync_trigger_subtitle";

    // MPNS keys
    private static final String MPNS_KEY_TYPE = "t";
    // Values of the "t" parameter; for example a compliant device yields the toast parameter
    // "?t=c" and a sync trigger yields "?t=s".
    private static final String MPNS_KEY_COMPLIANT = "c";
    private static final String MPNS_KEY_NON_COMPLIANT = "nc";
    private static final String MPNS_KEY_SYNC_TRIGGER = "s";

    // MPNS send XML parameter handling
    private static final int MAX_PARAM = 6;
    // Each index selects both a slot in the param array and the matching {n} placeholder in
    // MPNS_XML, so MAX_PARAM must be the highest index plus one (5 + 1 = 6).
    private static final int PARAM_CUSTOMER_ID = 0;
    private static final int PARAM_CUSTOMER_NAME = 1;
    private static final int PARAM_MPNS_URL = 2;
    private static final int PARAM_HEADER_TYPE = 3;
    private static final int PARAM_HEADER_CLASS = 4;
    private static final int PARAM_PUSH_MESSAGE = 5;

    // MessageFormat template filled from the param array; the customer name and MPNS URI are
    // XML-escaped before insertion, and the Base64 message holds no XML-special characters.
    private static final String MPNS_XML = "<?xml version=\"1.0\"?>\n" +
            "<smsdc>\n" +
            "<header>\n" +
            "<Account>{" + PARAM_CUSTOMER_ID + "}.{" + PARAM_CUSTOMER_NAME + "}</Account>\n" +
            "</header>\n" +
            "<mpns>\n" +
            "<destinationUrl>{" + PARAM_MPNS_URL + "}</destinationUrl>\n" +
            "<typeHeader>\n" +
            "<name>X-WindowsPhone-Target</name>\n" +
            "<value>{" + PARAM_HEADER_TYPE + "}</value>\n" +
            "</typeHeader>\n" +
            "<classHeader>\n" +
            "<name>X-NotificationClass</name>\n" +
            "<value>{" + PARAM_HEADER_CLASS + "}</value>\n" +
            "</classHeader>" +
            "<mMsg>{" + PARAM_PUSH_MESSAGE + "}</mMsg>\n" +
            "</mpns>\n" +
            "</smsdc>\n";

    // Every failure path in sendMPNSPushNotification fires exactly one ErrorEvent here before
    // returning.
    @Inject
    private Event<ErrorEvent> errorEvents;

    // Supplies the core MPNS URL the envelope is posted to and the server FQDN sent as a request
    // header.
    @Inject
    private MdmSystemConfiguration config;

    // Opens the HTTP connection to the core MPNS URL.
    @Inject
    private HttpConnectionFactory httpConnectionFactory;

    /**
     * Sends a MPNS message with toast notification for compliance status changed.
     *
     * @param device the device to send the message to
     * @return result of the job
     */
    public WindowsAppNotificationResult sendMPNSToastNotificationCompliance(Device device) {
        // set parameter
        String parameter = "?" + MPNS_KEY_TYPE + "=";

        // Picks the kind key from the compliance flag: "c" when compliant, "nc" otherwise.
        if (device.getCompliant()) {
            parameter += MPNS_KEY_COMPLIANT;
        } else {
            parameter += MPNS_KEY_NON_COMPLIANT;
        }

        // set text
        MPNSToastNotification toast = new MPNSToastNotification();
        // Fixed English title, unlike the localized sync-trigger texts.
        toast.setTitle(COMPLIANCE_NOTIFICATION_TITLE);
        toast.setSubtitle(COMPLIANCE_NOTIFICATION_SUBTITLE);
        toast.setParameter(parameter);

        // Only the toast is set, so the send step chooses the "toast" target and class "2".
        MPNSNotification pushNotification = new MPNSNotification();
        pushNotification.setMpnsToastNotification(toast);

        return sendMPNSPushNotification(device, pushNotification);
    }

    /**
     * This sends a toast notification with the sync trigger parameter to a MPNS client.
     *
     * @param device the device to send the message to
     * @return result of the job
     */
    public WindowsAppNotificationResult sendMPNSToastNotificationSyncTrigger(Device device) {
        // set parameter
        String parameter = "?" + MPNS_KEY_TYPE + "=" + MPNS_KEY_SYNC_TRIGGER;
        // Only null falls back to "en-US"; an empty string is passed to MessageUtils unchanged.
        String deviceLang = device.getPropertyValue("Device language");

        // language must be provided, otherwise default to US english
        if (deviceLang == null) {
            deviceLang = "en-US";
        }

        // Resolves both message keys in the device's language.
        MessageUtils msgUtils = new MessageUtils(deviceLang);

        // set text
        String title = msgUtils.getLocalizedMessage(MSG_KEY_SYNC_TITLE);
        String subtitle = msgUtils.getLocalizedMessage(MSG_KEY_SYNC_SUBTITLE);

        MPNSToastNotification toast = new MPNSToastNotification();
        toast.setTitle(title);
        toast.setSubtitle(subtitle);
        toast.setParameter(parameter);

        MPNSNotification pushNotification = new MPNSNotification();
        pushNotification.setMpnsToastNotification(toast);

        // The result of the send step is returned unchanged.
        return sendMPNSPushNotification(device, pushNotification);
    }

    /**
     * Sends a MPNS message to the given device.
     *
     * @param device           the device to send the message to
     * @param pushNotification the notification to sent
     * @return result of the sending
     */
    private WindowsAppNotificationResult sendMPNSPushNotification(Device device,
                                                                  MPNSNotification pushNotification) {

        // Declared before the checks so the try block can assign it.
        OutputStream out = null;

        // at least one notification type is required
        if ((pushNotification.getMpnsTileNotification() == null)
                && (pushNotification.getMpnsToastNotification() == null)) {
            // This UUID goes into both the event and the log line.
            String errid = UUID.randomUUID().toString();
            String msg = "could not send MPNS app notification because no notification type is given";

            // A missing payload type is reported with HIGH severity and logged at error level,
            // while a missing URI below is LOW and debug.
            errorEvents.fire(new ErrorEvent(null,
                    new Date(),
                    null,
                    null,
                    device,
                    ErrorEvent.Severity.HIGH,
                    msg,
                    ErrorEvent.ErrorCategory.MPNS,
                    errid));

            LOGGER.error("[id=" + errid + "] " + msg);

            return WindowsAppNotificationResult.INTERNAL_ERROR;
        }

        // check if there is a MPNS URL
        String mpnsURI = device.getPropertyValue("MPNS Device URI");

        // isEmpty lets a whitespace-only URI through to the send step.
        if (StringUtils.isEmpty(mpnsURI)) {
            String errid = UUID.randomUUID().toString();
            String msg = "could not send MPNS app notification because \"" + device
                    + "\" has no MPNS URI";

            errorEvents.fire(new ErrorEvent(null,
                    new Date(),
                    null,
                    null,
                    device,
                    ErrorEvent.Severity.LOW,
                    msg,
                    ErrorEvent.ErrorCategory.MPNS,
                    errid));

            LOGGER.debug("[id=" + errid + "] " + msg);

            // Returned before any network call is made.
            return WindowsAppNotificationResult.NO_CONNECTION_DATA;
        }

        BufferedWriter bufferedOutWriter = null;

        // Everything that can throw (customer lookup, serialization, connection, writing) is
        // inside this try, and any exception is turned into CONNECTION_FAILED.
        try {
            Object[] param = new Object[MAX_PARAM];

            // add customer id and name
            Customer customer = device.getDeviceGroup().getCustomer();
            // The customer ID is inserted as is, while the name is escaped because it lands in
            // element text.
            param[PARAM_CUSTOMER_ID] = customer.getCustomerId();
            param[PARAM_CUSTOMER_NAME] = StringEscapeUtils.escapeXml10(customer.getName());

            // add MPNS URL of device
            param[PARAM_MPNS_URL] = StringEscapeUtils.escapeXml10(mpnsURI);

            // set headers, tile takes precedence over toast
            if (pushNotification.getMpnsTileNotification() != null) {
                // When both payloads are set the tile wins: target "token" and class "1"; a toast
                // alone gives "toast" and "2".
                param[PARAM_HEADER_TYPE] = "token";
                param[PARAM_HEADER_CLASS] = "1";
            } else if (pushNotification.getMpnsToastNotification() != null) {
                param[PARAM_HEADER_TYPE] = "toast";
                param[PARAM_HEADER_CLASS] = "2";
            }

            // set MPNS raw message
            param[PARAM_PUSH_MESSAGE] = Base64.encodeBase64String(pushNotification.toXml().getBytes(StandardCharsets.UTF_8));

            // create XML for sending
            String data = new MessageFormat(MPNS_XML).format(param);

            // The logged envelope includes the customer name and device URI.
            LOGGER.debug("generated mpns message: " + data);

            // send to the configured MPNS URL
            String mpnsURL = config.getCoreMpnsUrl();
            // The connection goes to the configured URL, not to the device URI, which travels only
            // inside the envelope.
            HttpURLConnection conn = httpConnectionFactory.openHttpConnection(mpnsURL,
                    false,
                    "mc-gateway.example (example certificate authority)",
                    "CN=mc-gateway.example");

            // No caching and no redirects, so each send reaches the configured URL itself.
            conn.setUseCaches(false);
            conn.setDefaultUseCaches(false);
            conn.setInstanceFollowRedirects(false);
            conn.setAllowUserInteraction(false);
            // Output lets the envelope be written as the body; input lets the response code be
            // read.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Setting Content type to text/xml makes sure that the entity body will not be
            // encoded as application/x-www-form-urlencoded.
            conn.setRequestProperty("Content-Type", "text/xml");
            // Headers naming the sending server and its version.
            conn.setRequestProperty("X-Dalvavio-MC-Server", config.getCoreServerFqdn());
            conn.setRequestProperty("X-Dalvavio-MC-Server-Version", MdmSystemConfiguration.getSmcVersionFromResources());
            conn.setRequestMethod("POST");

            conn.connect();

            // send xml string
            out = conn.getOutputStream();
            // The envelope is written as UTF-8 text.
            bufferedOutWriter = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
            bufferedOutWriter.write(data);
            // Flushing pushes the buffered body into the stream before getResponseCode completes
            // the request.
            bufferedOutWriter.flush();

            int httpStatusCode = conn.getResponseCode();
            // Only exactly 200 counts as success; for example 201 or 204 also gives
            // CONNECTION_FAILED.
            if (httpStatusCode != 200) {
                conn.disconnect();

                // send has failed, notification of device is impossible
                String errid = UUID.randomUUID().toString();
                String msg = "could not send MPNS push notification, status code = \"" + httpStatusCode + "\"";

                errorEvents.fire(new ErrorEvent(null,
                        new Date(),
                        null,
                        null,
                        device,
                        ErrorEvent.Severity.HIGH,
                        msg,
                        ErrorEvent.ErrorCategory.MPNS,
                        errid));
                LOGGER.error("[id=" + errid + "] " + msg);

                return WindowsAppNotificationResult.CONNECTION_FAILED;
            }

            // Success path: the connection is released before SUCCESSFUL is returned.
            conn.disconnect();

        } catch (Exception e) {
            // sending failed
            String errid = UUID.randomUUID().toString();
            String msg = "could not send app MPNS push notification for " + device;

            errorEvents.fire(new ErrorEvent(null,
                    new Date(),
                    null,
                    null,
                    device,
                    ErrorEvent.Severity.HIGH,
                    msg,
                    ErrorEvent.ErrorCategory.MPNS,
                    errid));
            // Unlike the status-code case, the exception is logged with its stack trace.
            LOGGER.error("[id=" + errid + "] " + msg, e);

            return WindowsAppNotificationResult.CONNECTION_FAILED;
        } finally {
            // Runs on every exit, including the early returns; closeQuietly ignores a null writer
            // and errors while closing.
            IOUtils.closeQuietly(bufferedOutWriter);
        }

        return WindowsAppNotificationResult.SUCCESSFUL;
    }
}
