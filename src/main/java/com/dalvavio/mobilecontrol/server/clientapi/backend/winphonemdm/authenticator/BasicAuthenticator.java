/*
 * Checks a SyncML basic credential against the username and password stored as properties of the
 * device. The credential content is Base64-decoded into UTF-8 text and split once on the separator
 * into user and password. Both parts must equal the stored values exactly. A format other than
 * base64 raises an AuthenticationException, and so does any failure while reading the device
 * properties.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.authenticator;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Cred;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;
import org.jboss.logging.Logger;

/**
 * This is the Authenticator for the authtype "syncml:auth-basic". This is the scheme where password, and username are just base64 encoded
 */
public class BasicAuthenticator extends Authenticator {

    private static Logger LOGGER = Logger.getLogger(BasicAuthenticator.class);

    @Override
    public boolean login(Cred cred, Device device) throws AuthenticationException {
        String data = cred.getData().getContent();

        /* the format is optional, but if present it must be base64 */
        if (cred.getMeta().getFormat() != null && !cred.getMeta().getFormat().equals(AUTH_FORMAT_BASE64)) {
            throw new AuthenticationException("format of credential must be \"" + AUTH_FORMAT_BASE64 + "\", but is " +
                    "\"" + cred.getMeta().getFormat() + "\"");
        }
        try {
            // Decoding to text is needed before the separator can be found.
            data = new String(Base64.decodeBase64(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AuthenticationException("could not base64 decode credentials, data=" +
                    "\"" + AdditionalStringUtils.obfuscate(data) + "\"");
        }
        // the Authentication string is just "username" + SEPARATOR + "password"
        String[] tokens = data.split(SEPARATOR, 2);
        // The split limit of 2 keeps later colons in the password, so "user:pa:ss" gives ["user",
        // "pa:ss"]; text with no separator gives one token and fails without an exception.
        if (tokens.length != 2) {
            return false;
        }

        try {
            String expectedUsername = device.getPropertyValue("OmaDmClientUsername");
            String expectedPassword = device.getPropertyValue("OmaDmClientPassword");

            LOGGER.debug("received user:" + tokens[0]);
            LOGGER.debug("database user:" + AdditionalStringUtils.obfuscate(expectedUsername));

            // equals is called on the received tokens, so a stored value that is null simply
            // yields false.
            return tokens[0].equals(expectedUsername) && tokens[1].equals(expectedPassword);
        } catch (Exception e) {
            // Any failure here, such as a property lookup error, is logged and wrapped.
            LOGGER.debug("Stacktrace of caught error", e);
            throw new AuthenticationException("could not query credentials from database", e);
        }
    }
}
