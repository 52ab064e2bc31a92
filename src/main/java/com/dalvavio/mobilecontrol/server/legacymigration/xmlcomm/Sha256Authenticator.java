package com.dalvavio.mobilecontrol.server.legacymigration.xmlcomm;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.legacymigration.RC4;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.jboss.logging.Logger;

/**
 * Checks legacy XmlComm credentials. The expected value is b64(sha256(b64(sha256(user + ":" +
 * pwd)) + ":" + nonceBytes)), compared as text against the data sent by the client.
 */
public class Sha256Authenticator
{

    public static final String PROPERTY_XMLCOMM_CLIENT_USERNAME = "XmlCommunicationClientUsername";

    public static final String PROPERTY_XMLCOMM_CLIENT_PASSWORD = "XmlCommunicationClientPassword";

    public static final String PROPERTY_XMLCOMM_CLIENT_NONCE = "XmlCommunicationClientNonce";

    private final static Logger LOGGER = Logger.getLogger(Sha256Authenticator.class);

    private final static String SEPARATOR = ":";

    /**
     * login and check if the device is allowed to access resources.
     * <p>
     * @param data credentialdata in form hash of user:pwd + sep + nonce
     * @param device device which wants to login
     * @return true if the credentials are correct
     */
    public boolean login(String data, Device device)
    {

        /**
         * outline:
         * get user, password and nonce from the device properties
         * check if this combination is ok
         */

        MessageDigest sha256 = DigestUtils.getSha256Digest();

        String expectedUsername = device.getPropertyValue(PROPERTY_XMLCOMM_CLIENT_USERNAME);
        String expectedPassword = device.getPropertyValue(PROPERTY_XMLCOMM_CLIENT_PASSWORD);
        // The password is stored encrypted and must be decrypted first, because the hash covers
        // the plain password.
        expectedPassword = RC4.decryptValue(expectedPassword);
        String clientNonce = device.getPropertyValue(PROPERTY_XMLCOMM_CLIENT_NONCE);

        // get nonce
        byte[] expectedNonce = Base64.decodeBase64(clientNonce);
        // A device that has no stored nonce yet always fails here. The caller then issues a new
        // nonce as a challenge.
        if (expectedNonce == null) {
            return false; // no validly stored nonce, cannot authenticate
        }

        // concat user and pwd
        byte[] userAndPwd = (expectedUsername + SEPARATOR + expectedPassword).getBytes(StandardCharsets.UTF_8);

        // hash user and pwd
        byte[] userAndPwdHashB64 = (Base64.encodeBase64String(sha256.digest(userAndPwd)) + SEPARATOR).getBytes(StandardCharsets.UTF_8);

        // concat b64(hash(user[:pwd]) + : + nonce
        byte[] completed = new byte[userAndPwdHashB64.length + expectedNonce.length];
        // The nonce is appended as raw decoded bytes, not as its base64 text. Reusing the digest
        // for the second hash works because MessageDigest.digest() resets it.
        System.arraycopy(userAndPwdHashB64, 0, completed, 0, userAndPwdHashB64.length);
        System.arraycopy(expectedNonce, 0, completed, userAndPwdHashB64.length, expectedNonce.length);

        // compute fully hashed result
        String computed = Base64.encodeBase64String(sha256.digest(completed));
        // This is an exact string comparison including base64 padding, so null data never matches.
        boolean matches = computed.equals(data);
        LOGGER.debug("received cred " + (matches ? "matches" : "does not match") + " computed cred");
        return matches;
    }

}
