/*
 * Provides stateless static helpers for OMA-DM messages. One pair of methods builds a Get for the
 * OS version with command id 1, then finds the reply to that id. createServerCred builds a basic
 * or MD5 server credential from device properties. The remaining methods filter node URIs and
 * classify OS version strings by their prefix.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.AbstractCommand;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Cred;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Data;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Get;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Item;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Meta;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Results;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Target;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.jboss.logging.Logger;

/**
 * Utility Class for Windows MDM Protocol
 *
 */
public class WindowsMdmUtilities {
    private static final Logger LOGGER = Logger.getLogger(WindowsMdmUtilities.class);

    /**
     * Extracts the os version from the result to the corresponding CMDREF command
     *
     * @param resultList the results received from the device
     * @return the os version, or null if not contained
     */
    public static String getOsVersionFromResultList(List<Results> resultList) {
        for (Results result : resultList) {
            // "1" is the id set by getOsVersionCommnd, so only the reply to that Get is examined.
            if (result.getCmdRef().equals("1")) {
                List<Item> items = result.getItems();
                for (Item item : items) {
                    // Within that reply, only the item whose source is the software-version node
                    // supplies the result.
                    if (item.getSource().getLocURI().equals("./DevDetail/SwV")) {
                        return item.getData().getContent();
                    }
                }
                // Only one result can carry CmdRef "1". If none of its items matches, the search
                // ends here and returns null. An empty list also returns null.
                break;
            }
        }
        return null;
    }

    /**
     * Creates a standard get command to get the windows version number
     *
     * @return the get command
     */
    public static AbstractCommand getOsVersionCommnd() {
        // Command id 1 is the CmdRef that getOsVersionFromResultList looks for.
        Get getCmd = new Get(Long.valueOf("1"));
        Item getItem = new Item();
        getItem.setTarget(new Target("./DevDetail/SwV"));
        getCmd.addItem(getItem);

        return getCmd;
    }


    /**
     * Generate basic or MD5 digest CRED
     * MD5: MD5(B64(MD5(username:password)) ":" nonce)
     *
     * @param device               the device to create the server cred
     * @param preferedAuthTypeList The acceptable authentication type
     * @return server cred
     */
    public static Cred createServerCred(Device device, String preferedAuthTypeList) {
        try {
            LOGGER.debug("createServerCred()");
            // Both values come from device properties. If either is null or empty, the method
            // returns null and builds no credential.
            String strUsername = device.getPropertyValue("OmaDmServerId");
            String strPassword = device.getPropertyValue("OmaDmServerPassword");

            if (strUsername == null || strUsername.length() == 0 || strPassword == null || strPassword.length() == 0) {
                LOGGER.info("no server credentials stored for device \"" + device + "\"");
                return null;
            } else {
                // Nonce: used to create a hash of the "client credentials" during authentication.
                String strNonce = device.getPropertyValue("OmaDmServerNonce");
                // If no nonce set, md5 uses an empty nonce
                if (strNonce == null && preferedAuthTypeList.equals("syncml:auth-md5")) {
                    // An empty nonce decodes to zero bytes, so the MD5 input is just the encoded
                    // digest followed by ':'.
                    strNonce = "";
                }

                byte[] binaryNonce = Base64.decodeBase64(strNonce);

                LOGGER.debug("nonce: " + strNonce);

                // An auth type other than basic or MD5 matches neither branch and falls through to
                // return null.
                if (preferedAuthTypeList.equals("syncml:auth-basic")) {
                    LOGGER.debug("using authentication type: " + preferedAuthTypeList);
                    String strBasicPassword = strUsername + ":" + strPassword;
                    // For basic auth, "user:pw" is Base64-encoded as UTF-8 and sent in b64 format.
                    strBasicPassword = Base64.encodeBase64String(strBasicPassword.getBytes(StandardCharsets.UTF_8));

                    Meta meta = new Meta();
                    meta.setType(preferedAuthTypeList);
                    meta.setFormat("b64");
                    return new Cred(meta, new Data(strBasicPassword));
                } else if (preferedAuthTypeList.equals("syncml:auth-md5")) {
                    LOGGER.debug("using authentication type: " + preferedAuthTypeList);
                    // MessageDigest.digest resets the digest after each call. This lets the same
                    // instance compute the inner hash and the outer hash in turn.
                    final MessageDigest md5 = DigestUtils.getMd5Digest();

                    byte[] clientCredentials = (strUsername + ":" + strPassword).getBytes(StandardCharsets.UTF_8);
                    // The inner hash is MD5 over "user:pw". Its Base64 text plus ":" becomes the
                    // first part of the outer input.
                    byte[] b64 = (Base64.encodeBase64String(md5.digest(clientCredentials)) + ":").
                            getBytes(StandardCharsets.UTF_8);
                    // fill final with b64 code and nonce
                    byte[] md5Input = new byte[b64.length + binaryNonce.length];
                    System.arraycopy(b64, 0, md5Input, 0, b64.length);
                    // The decoded nonce bytes follow the encoded digest. For example, a 25-byte
                    // prefix and a 16-byte nonce give a 41-byte array. The MD5 of that array,
                    // Base64-encoded, is the credential.
                    System.arraycopy(binaryNonce, 0, md5Input, b64.length, binaryNonce.length);
                    String strResult = Base64.encodeBase64String(md5.digest(md5Input));

                    Meta meta = new Meta();
                    meta.setType(preferedAuthTypeList);
                    meta.setFormat("b64");

                    return new Cred(meta, new Data(strResult));
                }
            }

        } catch (Exception e) {
            // Any exception, including one from reading the properties, is logged and turned into
            // a null credential rather than passed on.
            LOGGER.warn("could not query server credentials from database for " + device, e);
        }

        return null;
    }

    /**
     * Returns true for node URIs that match one of the listed fixed suffixes or substrings. The
     * AccountType and WiFi hotspot suffixes count only when the device OS version passes
     * isWin10OrHigher.
     */
    public static boolean isNodeToIgnore(String node, Device device) {
        return node.contains("/Options/ContentTypes/") ||
                node.endsWith("/Password") ||
                node.endsWith("/RequireDeviceEncryption") ||
                node.endsWith("/WlanXml") ||
                node.contains("/My/SCEP/") ||
                node.endsWith("/EncodedCertificate") ||
                (isWin10OrHigher(device.getOs().getVersion()) &&
                        (node.endsWith("/AccountType") || node.endsWith("/WiFi/AllowWiFiHotSpotReporting"))) ||
                node.endsWith("%7D/AUTHSECRET") ||
                node.endsWith("%7D/NAME") ||
                node.endsWith("%7D/ACCOUNTTYPE") ||
                node.endsWith("%7D/SYNCINGCONTENTTYPES");
    }

    /**
     * Returns true if the URI ends with Schedule, MailAgeFilter or Logging, or contains
     * ContentTypes anywhere.
     */
    public static boolean isUserConfiguredItems(String uri) {
        return uri.endsWith(WindowsMdmConstants.EAS_USER_CONFIGURED_NODE_SCHEDULE) ||
                uri.endsWith(WindowsMdmConstants.EAS_USER_CONFIGURED_NODE_MAILAGEFILTER) ||
                uri.endsWith(WindowsMdmConstants.EAS_USER_CONFIGURED_NODE_LOGGING) ||
                uri.contains(WindowsMdmConstants.EAS_USER_CONFIGURED_NODE_CONTENT_TYPES);
    }

    public static boolean isWinPhone81OrHigher(String version) {
        // every version not starting with 8.0 counts as 8.1 or higher
        return !version.startsWith("8.0");
    }

    public static boolean isWin10OrHigher(String version) {
        // Any version not starting with "8." or "9." counts: "8.1" gives false and "10.0.15063"
        // gives true.
        return !version.startsWith("8.") && !version.startsWith("9.");
    }
}
