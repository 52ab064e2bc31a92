/*
 * Builds binary push frames for devices and posts them to a push relay over HTTP. Each create
 * method writes a frame into a ByteArrayOutputStream. writeCommandAndPushToken writes a command
 * byte and the length-prefixed token. writePushMessage then appends a length-prefixed UTF-8 JSON
 * payload, filled from one of the MessageFormat templates with the timestamp from getUTCTimestamp
 * and the certificate hashes from the injected configuration. sendAppPushNotification
 * Base64-encodes a frame, wraps it with customer and UDID data in an XML body and POSTs it to the
 * URL a subclass supplies through getPushURL, getAlias and getCn.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.apns;

import com.dalvavio.mobilecontrol.server.commons.apns.AppApnsResult;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Date;

import javax.inject.Inject;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Subclasses supply the target URL and the alias and cn passed to the connection factory; the
 * frame layout and the templates are shared by all of them.
 */
public abstract class AbstractAPNSConnectionManagerForWhatever {

    private static final Logger LOGGER = Logger
            .getLogger(AbstractAPNSConnectionManagerForWhatever.class);

    /**
     * Fixed loc-key values placed inside the alert object of the alert templates below.
     */
    static final String APNS_LOC_KEY_TEXT_MESSAGE = "TXT";
    static final String APNS_LOC_KEY_NOW_COMPLIANT_MESSAGE = "NOW_COMPLIANT";
    static final String APNS_LOC_KEY_NOW_NONCOMPLIANT_MESSAGE = "NOW_NONCOMPLIANT";
    static final String APNS_LOC_KEY_START_MIGRATION_MESSAGE = "START_MIGRATION";

    /**
     * Keys for the top-level payload fields that sit beside the aps object.
     */
    static final String APNS_KEY_TIMESTAMP = "ts";
    static final String APNS_KEY_MESSAGE = "msg";
    static final String APNS_KEY_COMMAND = "cmd";
    static final String APNS_KEY_TRANSITIONREF = "tref";
    static final String APNS_KEY_COMMANDREF = "cref";
    static final String APNS_KEY_CERTIFICATE_HASH = "ch";

    static final String APS_PUSH_COMMAND = "aps";

    /**
     * First byte of every frame written by writeCommandAndPushToken;
     * ByteArrayOutputStream.write(int) keeps only its low eight bits.
     */
    static final byte COMMAND_TYPE_PUSH = 0;

    /**
     * Sizes the shared argument array so every index from 0 to 9 is valid. Each template names
     * only some slots and leaves the rest null, and MessageFormat never reads a slot that has no
     * placeholder.
     */
    static final int MAX_PARAM = 10;
    static final int PARAM_CUSTOMER_ID = 0;
    static final int PARAM_CUSTOMER_NAME = 1;
    static final int PARAM_TOKEN = 2;
    static final int PARAM_PUSH_MESSAGE = 3;
    static final int PARAM_UTC_TIMESTAMP = 4;
    static final int PARAM_TEXT_MESSAGE = 5;
    static final int PARAM_COMMAND = 6;
    static final int PARAM_TRANSITIONREF = 7;
    static final int PARAM_COMMANDREF = 8;
    static final int PARAM_CERTIFICATE_HASH = 9;

    static final String APNS_CREATE_MESSAGE_ERROR =
        "Could not create app apns push notification message";

    /**
     * XML envelope for sendAppPushNotification, filled from slots 0 to 3. The Account element
     * joins customer id and name with a dot, so id 7 and name Sales give 7.Sales.
     */
    static final String APNS_XML = "<?xml version=\"1.0\"?>\n"
            + "<smsdc>\n" + "<header>\n" + "<Account>{" + PARAM_CUSTOMER_ID + "}."
            + "{" + PARAM_CUSTOMER_NAME + "}</Account>\n" + "</header>\n" + "<apns>\n"
            + "<AdC>{" + PARAM_TOKEN + "}</AdC>\n"
            + "<aMsg>{" + PARAM_PUSH_MESSAGE + "}</aMsg>\n" + "</apns>\n" + "</smsdc>\n";

    /**
     * In MessageFormat a brace inside single quotes is a literal, so '{' and '}' emit JSON braces
     * while unquoted {n} are placeholders. Formatted, this gives
     * {"aps":{"alert":{"loc-key":"TXT"},"sound":"default"},"msg":"...","ts":"...","ch":"..."}.
     */
    static final String APNS_TEXT_PUSH_MESSAGE =
            "'{'\"" + AbstractAPNSConnectionManagerForWhatever.APS_PUSH_COMMAND
            + "\":" + "'{'"
            + "\"alert\":" + "'{'"
            + "\"loc-key\":\"" + AbstractAPNSConnectionManagerForWhatever.
            APNS_LOC_KEY_TEXT_MESSAGE + "\""
            + "'}'"
            + "," + "\"sound\":\"default\"" + "'}'"
            + "," + "\""
            + AbstractAPNSConnectionManagerForWhatever.APNS_KEY_MESSAGE   + "\":\"{"
            + PARAM_TEXT_MESSAGE + "}\","
            + "\"" + AbstractAPNSConnectionManagerForWhatever.APNS_KEY_TIMESTAMP + "\":\"{"
            + PARAM_UTC_TIMESTAMP + "}\","
            + "\"" + AbstractAPNSConnectionManagerForWhatever.APNS_KEY_CERTIFICATE_HASH + "\":\"{"
            + PARAM_CERTIFICATE_HASH + "}\""
            + "'}'";

    /**
     * The "aps" object holds only the "content-available":1 entry, as in the certificate hash
     * template below.
     */
    static final String APNS_SILENT_COMMAND_PUSH_MESSAGE =
            "'{'\""
                    + AbstractAPNSConnectionManagerForWhatever.APS_PUSH_COMMAND + "\":" + "'{'"
                    + "\"content-available\":1" + "'}',"
                    + "\""
                    + AbstractAPNSConnectionManagerForWhatever.APNS_KEY_COMMAND + "\":\"{"
                    + PARAM_COMMAND + "}\","
                    + "\"" + AbstractAPNSConnectionManagerForWhatever.APNS_KEY_TRANSITIONREF + "\":\"{"
                    + PARAM_TRANSITIONREF + "}\","
                    + "\"" + AbstractAPNSConnectionManagerForWhatever.APNS_KEY_COMMANDREF + "\":\"{"
                    + PARAM_COMMANDREF + "}\","
                    + "\"" + AbstractAPNSConnectionManagerForWhatever.APNS_KEY_TIMESTAMP + "\":\"{"
                    + PARAM_UTC_TIMESTAMP + "}\","
                    + "\"" + AbstractAPNSConnectionManagerForWhatever.APNS_KEY_CERTIFICATE_HASH + "\":\"{"
                    + PARAM_CERTIFICATE_HASH + "}\""
                    + "'}'";

    /**
     * Silent payload carrying only the certificate hashes from slot 9; it has no ts placeholder,
     * so its creator fills no timestamp.
     */
    static final String APNS_CERTIFICATE_HASH_PUSH_MESSAGE =
            "'{'\""
            + AbstractAPNSConnectionManagerForWhatever.APS_PUSH_COMMAND + "\":" + "'{'"
            + "\"content-available\":1" + "'}',"
            + "\"" + AbstractAPNSConnectionManagerForWhatever.APNS_KEY_CERTIFICATE_HASH + "\":\"{"
            + PARAM_CERTIFICATE_HASH + "}\""
            + "'}'";

    /**
     * Alert payload with the NOW_COMPLIANT loc-key plus ts and ch; unlike the two templates below,
     * it has no action-loc-key.
     */
    private static final String APNS_NOW_COMPLIANT_PUSH_MESSAGE =
            "'{'\"" + AbstractAPNSConnectionManagerForWhatever.APS_PUSH_COMMAND
            + "\":" + "'{'"
            + "\"alert\":" + "'{'"
            + "\"loc-key\":\"" + AbstractAPNSConnectionManagerForWhatever.
            APNS_LOC_KEY_NOW_COMPLIANT_MESSAGE + "\""
            + "'}',"
            + "\"sound\":\"default\"" + "'}',"
            + "\"" + AbstractAPNSConnectionManagerForWhatever.APNS_KEY_TIMESTAMP + "\":\"{"
            + PARAM_UTC_TIMESTAMP + "}\","
            + "\"" + AbstractAPNSConnectionManagerForWhatever.APNS_KEY_CERTIFICATE_HASH + "\":\"{"
            + PARAM_CERTIFICATE_HASH + "}\""
            + "'}'";

    /**
     * Adds an action-loc-key of View inside alert next to the NOW_NONCOMPLIANT loc-key; the other
     * fields match the compliant template.
     */
    private static final String APNS_NOW_NONCOMPLIANT_PUSH_MESSAGE =
            "'{'\""
            + AbstractAPNSConnectionManagerForWhatever.APS_PUSH_COMMAND + "\":" + "'{'"
            + "\"alert\":" + "'{'"
            + "\"action-loc-key\":\"View\","
            + "\"loc-key\":\""
            + AbstractAPNSConnectionManagerForWhatever.APNS_LOC_KEY_NOW_NONCOMPLIANT_MESSAGE + "\""
            + "'}',"
            + "\"sound\":\"default\"" + "'}',"
            + "\"" + AbstractAPNSConnectionManagerForWhatever.APNS_KEY_TIMESTAMP + "\":\"{"
            + PARAM_UTC_TIMESTAMP + "}\","
            + "\"" + AbstractAPNSConnectionManagerForWhatever.APNS_KEY_CERTIFICATE_HASH + "\":\"{"
            + PARAM_CERTIFICATE_HASH + "}\""
            + "'}'";

    /**
     * Same structure as the non-compliant template; only the loc-key differs.
     */
    private static final String APNS_START_MIGRATION_PUSH_MESSAGE =
            "'{'\""
            + AbstractAPNSConnectionManagerForWhatever.APS_PUSH_COMMAND + "\":" + "'{'"
            + "\"alert\":" + "'{'"
            + "\"action-loc-key\":\"View\","
            + "\"loc-key\":\""
            + AbstractAPNSConnectionManagerForWhatever.APNS_LOC_KEY_START_MIGRATION_MESSAGE + "\""
            + "'}',"
            + "\"sound\":\"default\"" + "'}',"
            + "\"" + AbstractAPNSConnectionManagerForWhatever.APNS_KEY_TIMESTAMP + "\":\"{"
            + PARAM_UTC_TIMESTAMP + "}\","
            + "\"" + AbstractAPNSConnectionManagerForWhatever.APNS_KEY_CERTIFICATE_HASH + "\":\"{"
            + PARAM_CERTIFICATE_HASH + "}\""
            + "'}'";

    /**
     * Source of the certificate hashes put into the payloads and of the server FQDN sent as a
     * request header.
     */
    @Inject
    MdmSystemConfiguration config;

    /**
     * Opens the connection in sendAppPushNotification from the URL plus the subclass's alias and
     * cn.
     */
    @Inject
    private HttpConnectionFactory httpConnectionFactory;

    /**
     * write command type and device token to aps message
     *
     * @param byteStream
     *            stream to write device token to
     * @param pushToken
     *            Push token that will be written
     * @throws IOException
     *             Exception while accessing target stream
     */
    void writeCommandAndPushToken(final ByteArrayOutputStream byteStream, final String pushToken) throws
            IOException {

        //write command type

        byteStream.write(COMMAND_TYPE_PUSH);

        //write token length
        final byte[] tokenBytes = AdditionalStringUtils.hexStringToByteArray(pushToken);

        // The length written is that of the converted byte array, not of the pushToken string.
        final int tokenLength = tokenBytes.length;

        // The length goes out big-endian in two bytes, high byte first. Only the low 16 bits are
        // kept, so 32 bytes give 0x00 0x20 and a length of 65536 would be written as 0x00 0x00.
        byteStream.write((byte) ((tokenLength & 0xFF00) >> 8));

        byteStream.write((byte) (tokenLength & 0xFF));

        //write device token
        byteStream.write(tokenBytes);
    }

    /**
     * writes push message to PushByteStream
     *
     * @param byteStream
     *            Target stream
     * @param pushMessage
     *            Push message that will be written
     * @throws IOException
     *             Occurs if error accessing stream occurs
     */
    void writePushMessage(final ByteArrayOutputStream byteStream, final String pushMessage) throws
            IOException {

        // The payload length counts UTF-8 bytes, not characters, so a multi-byte character adds
        // more than one. It uses the same two-byte big-endian prefix, so 300 bytes give 0x01 0x2C.
        final byte[] pushMessageBytes = pushMessage.getBytes(StandardCharsets.UTF_8);
        final int pushMessageLength = pushMessageBytes.length;

        byteStream.write((byte) ((pushMessageLength & 0xFF00) >> 8));
        byteStream.write((byte) (pushMessageLength & 0xFF));

        byteStream.write(pushMessageBytes);

    }

    /**
     * Creates a text apns message.
     *
     * @param pushToken
     *            token of the device to write message for
     * @return app push message as byte array
     */
    byte[] createAppPushNotificationTextMessage(final String pushToken) {
        LOGGER.debug("createAppPushNotificationTextMessage()");

        // The array is taken inside the block, before try-with-resources closes the stream.
        try (ByteArrayOutputStream byteStream = new ByteArrayOutputStream()) {

            // The token header must come before the payload because the frame layout is
            // positional: command byte, token length, token, payload length, payload.
            writeCommandAndPushToken(byteStream, pushToken);

            final Object[] param = new Object[MAX_PARAM];

            // Fixed text; slots not named by the text template stay null.
            param[PARAM_TEXT_MESSAGE] = "New Message available";
            param[PARAM_UTC_TIMESTAMP] = getUTCTimestamp();
            param[PARAM_CERTIFICATE_HASH] = config.getCoreServerSSLCertificateHashes();

            // A new MessageFormat is built on each call, and writePushMessage length-prefixes the
            // formatted JSON.
            writePushMessage(byteStream, new MessageFormat(APNS_TEXT_PUSH_MESSAGE).format(param));

            return byteStream.toByteArray();

        } catch (final IOException e) {
            // A stream error goes to handleKnownException; if that returns, control falls through
            // to the fallback below.
            ExceptionConstants.handleKnownException(LOGGER, e, APNS_CREATE_MESSAGE_ERROR);
        }

        // The fallback is a one-byte array holding 0, not a frame; every create method returns
        // this same value on failure.
        return new byte[] { 0 };
    }


    /**
     * Creates an apns command message to send through apns
     *
     * @param pushToken
     *            token of the device to write message for
     * @param command
     *            command to execute
     * @param transitionRef
     *            ref
     * @param commandRef
     *            ref
     * @return command push message as byte array
     */
    byte[] createAppPushNotificationSilentCommandMessage(final String pushToken, final String command,
            final Long transitionRef, final Long commandRef) {
        LOGGER.debug("createAppPushNotificationSilentCommandMessage()");

        try (ByteArrayOutputStream byteStream = new ByteArrayOutputStream()) {

            writeCommandAndPushToken(byteStream, pushToken);

            final Object[] param = new Object[MAX_PARAM];

            param[PARAM_COMMAND] = command;
            // Converting to String keeps MessageFormat from formatting the Long as a number with
            // locale grouping, such as 1234567 as 1,234,567. A null Long becomes the text null, so
            // the payload then holds "tref":"null".
            param[PARAM_TRANSITIONREF] = String.valueOf(transitionRef);
            param[PARAM_COMMANDREF] = String.valueOf(commandRef);
            param[PARAM_UTC_TIMESTAMP] = getUTCTimestamp();
            param[PARAM_CERTIFICATE_HASH] = config.getCoreServerSSLCertificateHashes();

            writePushMessage(byteStream, new MessageFormat(APNS_SILENT_COMMAND_PUSH_MESSAGE).format(param));

            return byteStream.toByteArray();

        } catch (IOException e) {
            ExceptionConstants.handleKnownException(LOGGER, e, APNS_CREATE_MESSAGE_ERROR);
        }

        return new byte[] { 0 };
    }


    /**
     * Creates an apns message to pass on the server certificate hashes
     *
     * @param pushToken
     *            token of the device to write message for
     * @return command push message as byte array
     */
    byte[] createAppPushMessageCertificate(final String pushToken) {
        LOGGER.debug("createAppPushMessageCertificate()");

        try (ByteArrayOutputStream byteStream = new ByteArrayOutputStream()) {

            writeCommandAndPushToken(byteStream, pushToken);

            final Object[] param = new Object[MAX_PARAM];

            // Only the hash slot is filled, because the certificate template has no ts, msg or
            // command placeholders.
            param[PARAM_CERTIFICATE_HASH] = config.getCoreServerSSLCertificateHashes();

            writePushMessage(byteStream, new MessageFormat(APNS_CERTIFICATE_HASH_PUSH_MESSAGE).format(param));

            return byteStream.toByteArray();

        } catch (IOException e) {
            ExceptionConstants.handleKnownException(LOGGER, e, APNS_CREATE_MESSAGE_ERROR);
        }

        return new byte[] { 0 };
    }

    /**
     * Creates a message to inform the app about a device being now
     * compliant.
     *
     * @param pushToken
     *            token of the device to write message for
     * @return command push message as byte array
     */
    byte[] createAppPushNotificationNowCompliantMessage(final String pushToken) {
        LOGGER.debug("createAppPushNotificationNowCompliantMessage()");

        try (ByteArrayOutputStream byteStream = new ByteArrayOutputStream()) {

            writeCommandAndPushToken(byteStream, pushToken);

            final Object[] param = new Object[MAX_PARAM];

            // Timestamp and hashes are the only arguments; the loc-key is fixed in the template.
            param[PARAM_UTC_TIMESTAMP] = getUTCTimestamp();
            param[PARAM_CERTIFICATE_HASH] = config.getCoreServerSSLCertificateHashes();

            writePushMessage(byteStream, new MessageFormat(APNS_NOW_COMPLIANT_PUSH_MESSAGE).format(param));

            return byteStream.toByteArray();

        } catch (IOException e) {
            ExceptionConstants.handleKnownException(LOGGER, e, APNS_CREATE_MESSAGE_ERROR);
        }

        return new byte[] { 0 };
    }

    /**
     * Creates a message to inform the app about a device being now
     * not compliant.
     *
     * @param pushToken
     *            token of the device to write message for
     * @return command push message as byte array
     */
    byte[] createAppPushNotificationNowNonCompliantMessage(final String pushToken) {
        LOGGER.debug("createAppPushNotificationNowNonCompliantMessage()");

        try (ByteArrayOutputStream byteStream = new ByteArrayOutputStream()) {

            writeCommandAndPushToken(byteStream, pushToken);

            final Object[] param = new Object[MAX_PARAM];

            param[PARAM_UTC_TIMESTAMP] = getUTCTimestamp();
            param[PARAM_CERTIFICATE_HASH] = config.getCoreServerSSLCertificateHashes();

            // The template differs from the compliant one only in its alert content; the argument
            // slots are the same.
            writePushMessage(byteStream, new MessageFormat(APNS_NOW_NONCOMPLIANT_PUSH_MESSAGE).format(param));

            return byteStream.toByteArray();

        } catch (IOException e) {
            ExceptionConstants.handleKnownException(LOGGER, e, APNS_CREATE_MESSAGE_ERROR);
        }

        return new byte[] { 0 };
    }

    /**
     * Creates a message asking the app to start a migration.
     *
     * @param pushToken
     *            token of the device to write message for
     * @return command push message as byte array
     */
    byte[] createAppPushNotificationStartMigrationMessage(final String pushToken) {
        LOGGER.debug("createAppPushNotificationStartMigrationMessage()");

        try (ByteArrayOutputStream byteStream = new ByteArrayOutputStream()) {

            writeCommandAndPushToken(byteStream, pushToken);

            final Object[] param = new Object[MAX_PARAM];

            param[PARAM_UTC_TIMESTAMP] = getUTCTimestamp();
            param[PARAM_CERTIFICATE_HASH] = config.getCoreServerSSLCertificateHashes();

            // Uses the same two slots as the compliant and non-compliant messages.
            writePushMessage(byteStream, new MessageFormat(APNS_START_MIGRATION_PUSH_MESSAGE).format(param));

            return byteStream.toByteArray();

        } catch (IOException e) {
            ExceptionConstants.handleKnownException(LOGGER, e, APNS_CREATE_MESSAGE_ERROR);
        }

        return new byte[] { 0 };
    }

    String getUTCTimestamp() {
        // Milliseconds since the epoch as a decimal string, so 1500 ms gives 1500. Returning a
        // String keeps MessageFormat from adding grouping separators.
        return Long.toString(new Date().getTime());
    }

    /**
     * Sends a push notification to the apns
     *
     * @param device
     *            device to send notification to
     * @param pushNotification
     *            bytes for notification
     * @return status
     */
    AppApnsResult sendAppPushNotification(final Device device, final byte[] pushNotification) {
        LOGGER.debug("sendAppPushNotification()");

        final String appApnsURL = this.getPushURL();
        // Without a URL nothing is sent and the device is never read; null and empty URLs both
        // take this path.
        if (StringUtils.isEmpty(appApnsURL)) {
            LOGGER.info("cannot send ios app apns message because app apns url is not set");
            return AppApnsResult.noAppApnsData;
        } else {
            String udid = device.getPropertyValue("UDID");

            // A missing UDID is replaced by the fixed text not_available, so the AdC element
            // always has content.
            if (StringUtils.isEmpty(udid)) {
                LOGGER.debug(device + " has no udid, using placeholder");
                udid = "not_available";
            }
            BufferedWriter bufferedOutWriter = null;

            try {
                final String data;

                final Object[] param = new Object[MAX_PARAM];

                // This call is inside the try, so a device whose group is null fails with
                // connectionFailed through the catch below.
                final Customer cutomer = device.getDeviceGroup().getCustomer();

                param[PARAM_CUSTOMER_ID] = cutomer.getCustomerId();
                // Name and UDID are XML-escaped because they go into element text. The Base64
                // payload needs no escaping, since its alphabet has no XML special characters.
                param[PARAM_CUSTOMER_NAME] = StringEscapeUtils.escapeXml10(cutomer.getName());
                param[PARAM_TOKEN] = StringEscapeUtils.escapeXml10(udid);
                // The whole binary frame, including the token header, is Base64-encoded so it can
                // travel as the aMsg text.
                param[PARAM_PUSH_MESSAGE] = Base64.encodeBase64String(pushNotification);

                data = new MessageFormat(APNS_XML).format(param);

                final HttpURLConnection conn =
                        httpConnectionFactory.openHttpConnection(appApnsURL, false, this.getAlias(),
                                this.getCn());

                conn.setUseCaches(false);
                conn.setDefaultUseCaches(false);
                // Redirects are not followed, so a 3xx reply reaches the status check below and
                // counts as a failure.
                conn.setInstanceFollowRedirects(false);
                conn.setAllowUserInteraction(false);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Content-Type", "text/xml");
                conn.setRequestProperty("X-Dalvavio-MC-Server", config.getCoreServerFqdn());
                conn.setRequestProperty("X-Dalvavio-MC-Server-Version",
                        MdmSystemConfiguration.getSmcVersionFromResources());

                conn.setRequestMethod("POST");
                conn.connect();

                bufferedOutWriter =
                        new BufferedWriter(
                                new OutputStreamWriter(conn.getOutputStream(),
                                        StandardCharsets.UTF_8));
                // The writer is flushed, not closed, before getResponseCode sends the request and
                // reads the reply; the finally block closes it.
                bufferedOutWriter.write(data);
                bufferedOutWriter.flush();

                // Only 200 counts as success; any other code, including 201 or 204, returns
                // connectionFailed.
                final int httpStatusCode = conn.getResponseCode();
                if (httpStatusCode != HttpURLConnection.HTTP_OK) {
                    // close connection
                    conn.disconnect();
                    LOGGER.error("Could not send app apns push notification, status code = "
                            + "\"" + httpStatusCode + "\"");
                    return AppApnsResult.connectionFailed;
                } else {
                    // close connection
                    conn.disconnect();
                }
            } catch (Exception e) {
                // Any exception from building the body, opening the connection, writing or reading
                // the status ends here with connectionFailed.
                LOGGER.error("Could not send app apns push notification for " + device, e);
                return AppApnsResult.connectionFailed;
            } finally {
                // Runs on every path inside the URL branch and closes the writer quietly; the
                // writer is still null if the failure came before getOutputStream.
                IOUtils.closeQuietly(bufferedOutWriter);
            }
        }

        // Reached when the URL is set and the relay answered 200.
        return AppApnsResult.successful;
    }


    /**
     * The alias and cn go to openHttpConnection; getPushURL gives the target, and an empty value
     * makes sendAppPushNotification return noAppApnsData.
     */
    abstract String getAlias();
    abstract String getCn();
    abstract String getPushURL();
}
