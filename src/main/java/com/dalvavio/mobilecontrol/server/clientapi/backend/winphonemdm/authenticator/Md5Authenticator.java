/*
 * Checks a SyncML MD5 credential by recomputing the expected digest from the device's stored
 * username, password and client nonce. The Base64 text of that digest is compared with the
 * received content. A missing nonce throws ClientNonceNotFoundException, and a missing username or
 * password returns false. Other failures are wrapped in an AuthenticationException.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.authenticator;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Cred;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.jboss.logging.Logger;

public class Md5Authenticator extends Authenticator {

    private static Logger LOGGER = Logger.getLogger(Md5Authenticator.class);

    /**
     * Authentication with syncml:auth-md5
     * The expected value is B64(MD5(B64(MD5(<Username>:<Password>)):<Nonce>))
     */
    @Override
    public boolean login(Cred cred, Device device) throws AuthenticationException {
        String data = cred.getData().getContent();

		/* the format is optional, but if present it must be base64 */
        if (cred.getMeta().getFormat() != null && !cred.getMeta().getFormat().equals(AUTH_FORMAT_BASE64)) {
            throw new AuthenticationException("format of credential must be \"" + AUTH_FORMAT_BASE64 + "\", but is " +
                    "\"" + cred.getMeta().getFormat() + "\"" );
        }
        try {
            // One digest instance serves both hashes; digest() resets it after each call, so the
            // second hash does not include the first input.
            MessageDigest md5 = DigestUtils.getMd5Digest();

            String expectedUsername = device.getPropertyValue("OmaDmClientUsername");
            String expectedPassword = device.getPropertyValue("OmaDmClientPassword");
            String clientNonce = device.getPropertyValue("OmaDmClientNonce");

            // The nonce is required because it goes into the hash. Without a stored username and
            // password the device cannot authenticate.
            if (clientNonce == null)
                throw new ClientNonceNotFoundException("could not find client nonce in database for device=\"" + device + "\"");
            // This runs after the nonce check, so a device without a nonce throws even when it
            // also has no credentials.
            if (expectedUsername == null || expectedPassword == null)
                return false;

            // The nonce is stored as Base64 and goes into the hash as raw bytes.
            byte[] expectedNonce = Base64.decodeBase64(clientNonce);
            byte[] userAndPwd = (expectedUsername + SEPARATOR + expectedPassword).getBytes(StandardCharsets.UTF_8);
            // The 16-byte MD5 becomes 24 Base64 characters, plus the separator gives 25 bytes,
            // which the raw nonce bytes then follow.
            byte[] userAndPwdhashB64 = (Base64.encodeBase64String(md5.digest(userAndPwd)) + SEPARATOR).getBytes(StandardCharsets.UTF_8);
            byte[] concatenated = new byte[userAndPwdhashB64.length + expectedNonce.length];
            System.arraycopy(userAndPwdhashB64, 0, concatenated, 0, userAndPwdhashB64.length);
            System.arraycopy(expectedNonce, 0, concatenated, userAndPwdhashB64.length, expectedNonce.length );
            // The received data is never decoded; the Base64 strings must match exactly.
            String computed = Base64.encodeBase64String(md5.digest(concatenated));

            LOGGER.debug("computed cred: " + computed + " , received cred: " + data);

            return computed.equals(data);
        } catch (ClientNonceNotFoundException e) {
            // Rethrown unchanged so it is not wrapped by the general handler below.
            throw e;
        } catch (Exception e) {
            throw new AuthenticationException("could not query credentials from database", e);
        }
    }
}
