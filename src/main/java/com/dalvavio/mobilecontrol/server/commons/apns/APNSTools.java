package com.dalvavio.mobilecontrol.server.commons.apns;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.UserPasswordUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.APNSKeystoreTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Tools for Apple Push Notification Service.
 */
public class APNSTools
{
    /**
     * command type push
     */
    private static final byte COMMAND_TYPE_PUSH = (byte) 0;
    /**
     * MDM push command.
     */
    private static final String MDM_PUSH_COMMAND = "mdm";

    /**
     * APNS errors.
     */
    private static final String APNS_CERT_REVOKED = "certificate_revoked";
    private static final String APNS_CERT_UNKNOWN = "certificate_unknown";


    /**
     * private constructor, this is a util class
     */
    private APNSTools()
    {
    }

    /**
     * Get the expire date of the configured APNS certificate
     *
     * @param customer           Customer
     * @param config             MdmSystemConfiguration
     * @param apnsCertificateLog Logger for apns error/info
     * @return the Expire date in default zone if a keystore is configured and could be read, null otherwise
     */
    public static LocalDate getExpiryDate(Customer customer, MdmSystemConfiguration config, Logger apnsCertificateLog)
    {
        // Nothing is read unless the customer has a stored PKCS12 keystore. A blank or missing
        // property leaves the expiry date null.
        String keystore = customer.getPropertyValue("APPLE_PUSHSERVER_PKCS12_KEYSTORE");

        LocalDate apnsTokenExpiryDate = null;

        if (StringUtils.isNotBlank(keystore))
        {
            // The keystore is opened inside the customer key callback. Any failure goes to the
            // certificate logger, and the result is cast to LocalDate.
            apnsTokenExpiryDate = (LocalDate) UserPasswordUtils.doSaveKeyGeneration(config, customer.getCustomerId(),
                    customerKey -> {
                        APNSKeystoreTools apnsTools = new APNSKeystoreTools(customer, customerKey);
                        // The instant is turned into a date in the server's default zone. Servers
                        // in different zones can therefore report expiry dates one day apart for
                        // the same certificate.
                        return apnsTools.getValidTo().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    },
                    e -> apnsCertificateLog.error("could not read out server token and/or account information for apns", e));
        }
        return apnsTokenExpiryDate;
    }

    /**
     * create a APNS MDM push notification message.
     *
     * @param deviceToken MDM device token of the device
     * @param magicValue  MDM magic value
     * @param MDMLog      logger for MDM
     * @return an MDM push notification message
     */
    public static byte[] createMDMPushNotificationMessage(String deviceToken, String magicValue, Logger MDMLog)
    {
        try (ByteArrayOutputStream byteStream = new ByteArrayOutputStream())
        {
            // The binary frame starts with the push command byte, then the token and payload
            // fields.
            byteStream.write(COMMAND_TYPE_PUSH);

            // device token
            byte[] tokenBytes = AdditionalStringUtils.hexStringToByteArray(deviceToken);

            int len = tokenBytes.length;
            byteStream.write(((byte) (len & 0xff00)) >> 8);
            byteStream.write((byte) (len & 0xff));
            byteStream.write(tokenBytes);

            // push message
            String pushMessage = "{\"" + MDM_PUSH_COMMAND + "\":\"" + magicValue + "\"}";
            // Encoded as UTF-8 so the length written next counts bytes, not characters.
            byte[] pushMessageBytes = pushMessage.getBytes(StandardCharsets.UTF_8);


            len = pushMessageBytes.length;
            byteStream.write(((byte) (len & 0xff00)) >> 8);
            byteStream.write((byte) (len & 0xff));
            byteStream.write(pushMessageBytes);

            return byteStream.toByteArray();
        }
        catch (IOException e)
        {
            MDMLog.error("could not create MDM push notification message", e);
            // On failure callers get a zero-length array rather than an exception, so they must
            // check the length before sending.
            return new byte[0];
        }
    }

    /**
     * Check recursive if a APNS revoked certificate exception is set
     *
     * @param throwable Throwable to check
     * @return true if APNS revoked certificate exception, false otherwise
     */
    public static boolean isAPNSCertificateRevokedException(Throwable throwable)
    {
        // APNS rejects revoked or unknown certificates with these texts in the message. Either one
        // counts, and a null message is skipped instead of matched.
        if (throwable.getMessage() != null && (throwable.getMessage().contains(APNS_CERT_REVOKED) || throwable.getMessage().contains(APNS_CERT_UNKNOWN)))
        {
            return true;
        }

        if (throwable.getCause() != null)
        {
            // The cause chain is searched because the TLS error is usually wrapped by the
            // connection layer.
            return isAPNSCertificateRevokedException(throwable.getCause());
        }

        return false;
    }

    /**
     * Check recursive if a APNS socket error is set
     *
     * @param throwable Throwable to check
     * @return true if APNS socket error, false otherwise
     */
    public static boolean isAPNSSocketError(Throwable throwable)
    {
        // Connection reset or broken pipe text anywhere in the chain means the socket dropped.
        if (throwable.getMessage() != null && (throwable.getMessage().contains("Connection reset") || throwable.getMessage().contains("Broken pipe")))
        {
            return true;
        }

        // Any SocketException counts as well, even without a matching message.
        if (throwable instanceof SocketException)
        {
            return true;
        }

        if (throwable.getCause() != null)
        {
            // Causes are walked until one matches or the chain ends.
            return isAPNSSocketError(throwable.getCause());
        }

        return false;
    }
}
