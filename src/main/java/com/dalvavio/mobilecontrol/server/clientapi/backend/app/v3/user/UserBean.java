/*
 * Handles three signed client-API calls per device: issuing a short-lived one-time secret,
 * checking a user's password against the customer's LDAP directory with that secret, and returning
 * the user assigned to the device. Each public method first runs the inherited validateInput,
 * loadDevice, validateSignature and parseData steps in that order. getAuthUserSecret stores the
 * secret, AES-encrypted with a customer-specific key, together with a timestamp in device
 * properties under an app-specific prefix, and sends it RSA-encrypted to the client.
 * authenticateUser reads and removes these properties, enforces the 30-second window, decrypts the
 * password, resolves the user's DN through LDAP searches and then binds. Rejections are thrown as
 * ClientApiOperationNoRollbackException carrying a JSON error body with HTTP status 200.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.user;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.AppBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ClientApiError;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.user.json.AuthUserRequestJSON;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.user.json.AuthUserSecretResponseJSON;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.user.json.UserInformationResponseJSON;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.user.json.UserInterfaceSimpleRequestJSON;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationNoRollbackException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupResult;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupService;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerConfig;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerType;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.ManagedSecureRandom;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Bean to authenticate user who is assign to a particular device identified by the given input data.
 */
@Stateless
@LocalBean
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class UserBean extends AppBean {

    /**
     * Lifetime of a one-time secret in milliseconds; the secret is accepted only while its age is
     * strictly below this. For example, a secret stored at 1000 passes at 30999 (age 29999) and
     * fails at 31000 (age 30000).
     */
    protected static final long SECRET_MAX_INTERVAL = 30000L;
    private static final Logger LOGGER = Logger.getLogger(UserBean.class);

    /**
     * Supplies the customer-specific AES keys, which protect the stored secret and the LDAP
     * configuration, and the core SSL keystore used for LDAP connections.
     */
    @Inject
    private MdmSystemConfiguration mdmSystemConfig;

    /**
     * Used with state: connect opens a lookup connection, the search methods run on it, and close
     * must follow before the separate authenticateUser bind.
     */
    @Inject
    private LdapLookupService ldapService;

    /**
     * Authenticate user who is assign to device specified by the given deviceId.
     * @param deviceId the device id
     * @param signature the signature
     * @param data the data
     * @return response information as HTTP response
     * @throws ClientApiOperationNoRollbackException thrown if the request is rejected (without rollback)
     * @throws ClientApiOperationException thrown if operation failed due to an technical error
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response authenticateUser(Long deviceId, String signature, @ObscureToLog byte[] data)
            throws ClientApiOperationNoRollbackException, ClientApiOperationException {
        // The signature is checked against the raw bytes before parsing, so a payload is never
        // parsed for a device whose signature fails.
        validateInput(deviceId, signature, data);
        Device device = loadDevice(deviceId);
        validateSignature(device, data, signature);
        AuthUserRequestJSON jsonData = parseData(data, device, AuthUserRequestJSON.class);

        String devicePropertyKeyPrefix = null;

        // A missing body or app identifier is a bad body parameter; otherwise the identifier
        // selects which app's stored secret is used.
        if (jsonData == null || jsonData.getAppIdentifier() == null) {
            throw logErrorAndRejectRequest("wrong data delivered for device " + deviceId,
                    ClientApiError.buildBadBodyParameter());
        } else {
            // AuthUserRequestJSON must be a UserInterfaceSimpleRequestJSON for this call to
            // compile, so both request types share the same identifier-to-prefix mapping.
            devicePropertyKeyPrefix = getDevicePropertyPrefixForApp(jsonData);
            if (devicePropertyKeyPrefix == null) {
                final String error = "unknown app identifier";
                LOGGER.warn(error);
                // Unknown identifiers are logged at warn level and rejected directly rather than
                // through logErrorAndRejectRequest, which logs at info.
                Response response = Response.ok(ClientApiError.buildBadBodyParameter(),
                        "application/json").build();
                throw new ClientApiOperationNoRollbackException(error, response);
            }
        }
        // Both values are read before the removal below, because the removal would otherwise erase
        // what has to be checked.
        final String secretEncrypted = device.getPropertyValue(devicePropertyKeyPrefix + "clientApi_authUserSecret");
        final Long secretTimestamp = getSecretTimestamp(device, devicePropertyKeyPrefix);


        // in any case remove latest generated secret
        device.removeProperty(devicePropertyKeyPrefix + "clientApi_authUserSecret");
        // The removal comes before every check, so no rejection path below leaves the device
        // object still holding the secret.
        device.removeProperty(devicePropertyKeyPrefix + "clientApi_authUserSecretTimestamp");

        final Customer customer = device.getDeviceGroup().getCustomer();
        // Read here but only checked after the validation chain, so the other rejections take
        // precedence over a wrong management mode.
        String managementMode = customer.getPropertyValue("general.usermanagement.mode");
        // The chain stops at the first failing rule, in this order: incomplete auth data, missing
        // secret, missing or expired timestamp, disabled customer, unmanaged device, app not
        // enrolled, user not assigned to the device.
        if (jsonData.getAuthData() == null || jsonData.getAuthData().getUser() == null
                || jsonData.getAuthData().getPassword() == null
                || jsonData.getAuthData().getPasswordInitVector() == null) {
            throw logErrorAndRejectRequest("wrong auth data delivered for device " + deviceId,
                    ClientApiError.buildBadBodyParameter());
        } else if (StringUtils.isEmpty(secretEncrypted)) {
            throw logErrorAndRejectRequest("no one time secret could be found, secret has to be generated before",
                    ClientApiError.buildUnauthorized());
        } else if (secretTimestamp == null || (getCurrentMilliseconds() - secretTimestamp) >= SECRET_MAX_INTERVAL) {
            // A null timestamp also covers a stored value that getSecretTimestamp could not parse,
            // so a corrupted timestamp is treated like an expired secret.
            throw logErrorAndRejectRequest("one time secret has no creation timestamp or " 
                    + "it is expired, secret has to be re-generated",
                    ClientApiError.buildUnauthorized());
        } else if (customer.getDisabled()) {
            throw logErrorAndRejectRequest("customer \"" + customer.getCustomerId() + "\" is disabled",
                    ClientApiError.buildForbiddenDueToDisabledCustomer());
        } else if (!ManagedState.managed.equals(device.getManagedState())) {
            throw logErrorAndRejectRequest("device with id \"" + deviceId + "\" is not managed",
                    ClientApiError.buildForbiddenDueToNotManagedDevice());
        } else if ("sse".equals(jsonData.getAppIdentifier())
                && !DeviceUtils.isSseAppEnrolled(device)) {
            // Each of the three known identifiers is checked with its own enrollment helper; any
            // other identifier was already rejected when no prefix was found.
            throw logErrorAndRejectRequest("app not enrolled, with app identifier \""
                    + jsonData.getAppIdentifier() + "\"",
                    ClientApiError.buildForbiddenDueToNotEnrolledApp());
        } else if ("ssw".equals(jsonData.getAppIdentifier())
                && !DeviceUtils.isSswAppEnrolled(device)) {
            throw logErrorAndRejectRequest("app not enrolled, with app identifier \""
                    + jsonData.getAppIdentifier() + "\"",
                    ClientApiError.buildForbiddenDueToNotEnrolledApp());
        } else if ("smsec".equals(jsonData.getAppIdentifier())
                && !DeviceUtils.isSmSecAppEnrolled(device)) {
            throw logErrorAndRejectRequest("app not enrolled, with app identifier \""
                    + jsonData.getAppIdentifier() + "\"",
                    ClientApiError.buildForbiddenDueToNotEnrolledApp());
        } else if (device.getUser() == null || device.getUser().getDisplayName() == null
                || !device.getUser().getDisplayName().equals(jsonData.getAuthData().getUser())) {
            // The delivered user name must equal the assigned user's display name exactly,
            // including case, before any LDAP work is done.
            throw logErrorAndRejectRequest("delivered user not assigned to requesting device, with app identifier \""
                    + jsonData.getAppIdentifier() + "\"",
                    ClientApiError.buildForbiddenDueToUserNotAssignedToDevice());
        }
        // Only customers whose user management mode is exactly "external" may authenticate; an
        // absent property is rejected as well.
        if (!(managementMode != null && "external".equals(managementMode))) {
            throw logErrorAndRejectRequest("wrong user management mode, with app identifier \""
                    + jsonData.getAppIdentifier() + "\"",
                    ClientApiError.buildForbiddenDueToWrongUserManagementMode());
        }

        // Declared outside the try so that the finally block can wipe the plain password even when
        // the LDAP check throws a rejection.
        char[] password = null;
        try {
            // A decryption failure throws here with an internal-server-error body instead of being
            // reported as unauthorized.
            password = getPassword(device, secretEncrypted,
                    jsonData.getAuthData().getPassword(), jsonData.getAuthData().getPasswordInitVector());
            // authenticateLdapUser turns every lookup or connection error into false, so LDAP
            // outages also reach the client as an authentication failure.
            if (!authenticateLdapUser(jsonData.getAuthData().getUser(), customer, password)) {
                throw logErrorAndRejectRequest("delivered user cannot authenticate against ldap, "
                        + "with app identifier \"" + jsonData.getAppIdentifier() + "\"",
                        ClientApiError.buildUnauthorizedBecauseUserCannotAuthenticate());
            }
        } finally {
            CommonUtilities.clearCharArrays(password);
        }
        // Success is signalled by an empty 200 response; a failure is always an exception carrying
        // an error body.
        return Response.ok().build();
    }

    /**
     * Get user information coming with the given signature and data.
     * @param deviceId the device id
     * @param signature the signature
     * @param data the data
     * @return response information as HTTP response
     * @throws ClientApiOperationNoRollbackException thrown if the request is rejected (without rollback)
     * @throws ClientApiOperationException thrown if operation failed due to an technical error
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response getUserInformation(Long deviceId, String signature, byte[] data)
            throws ClientApiOperationNoRollbackException, ClientApiOperationException {
        validateInput(deviceId, signature, data);
        Device device = loadDevice(deviceId);
        validateSignature(device, data, signature);
        UserInterfaceSimpleRequestJSON jsonData = parseData(data, device, UserInterfaceSimpleRequestJSON.class);

        // The app identifier is not mapped to a prefix here, so any identifier is accepted and
        // echoed back unchanged in the response.
        if (device.getUser() == null || device.getUser().getDisplayName() == null) {
            throw logErrorAndRejectRequest("device has no valid user assigned, with app identifier \""
                    + jsonData.getAppIdentifier() + "\"", ClientApiError.buildReferenceNotFound());
        }
        final UserInformationResponseJSON responseJson = new UserInformationResponseJSON();
        responseJson.setUser(device.getUser().getDisplayName());
        responseJson.setAppIdentifier(jsonData.getAppIdentifier());
        final Response response = Response.ok(responseJson).build();
        return response;
    }

    /**
     * Generate new secret for the given data which is used to authenticate the user.
     * @param deviceId the device id
     * @param signature the signature
     * @param data the data
     * @return response information as HTTP response
     * @throws ClientApiOperationNoRollbackException thrown if the request is rejected (without rollback)
     * @throws ClientApiOperationException thrown if operation failed due to an technical error
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response getAuthUserSecret(Long deviceId, String signature, byte[] data)
            throws ClientApiOperationNoRollbackException, ClientApiOperationException {
        validateInput(deviceId, signature, data);
        Device device = loadDevice(deviceId);
        validateSignature(device, data, signature);
        UserInterfaceSimpleRequestJSON jsonData = parseData(data, device, UserInterfaceSimpleRequestJSON.class);
        String devicePropertyKeyPrefix = null;
        // Uses the same mapping as authenticateUser, so the secret is stored under the keys that
        // authenticateUser later reads and removes.
        devicePropertyKeyPrefix = getDevicePropertyPrefixForApp(jsonData);
        if (devicePropertyKeyPrefix == null) {
            final String error = "unknown app identifier";
            LOGGER.warn(error);
            Response response = Response.ok(ClientApiError.buildBadBodyParameter(),
                    "application/json").build();
            throw new ClientApiOperationNoRollbackException(error, response);
        }
        Response response = Response.serverError().build();
        // The plain secret is 32 bytes; it is encoded twice below and wiped afterwards.
        byte[] secret = generateEncryptionKey();
        try {
            // The client receives the secret encrypted with its certificate's public key, while
            // the server keeps its own copy encrypted with the customer-specific key;
            // authenticateUser decrypts the server copy in getPassword.
            byte[] secretForClient = encryptSecretForResponse(device, secret);
            String secretForDeviceProps = encryptSecretForDeviceProperties(device, secret);
            device.setProperty(devicePropertyKeyPrefix + "clientApi_authUserSecret",
                    secretForDeviceProps, DevicePropertyType.server);
            // Stored as decimal epoch milliseconds, the form getSecretTimestamp parses back; both
            // sides use getCurrentMilliseconds as the clock.
            device.setProperty(devicePropertyKeyPrefix + "clientApi_authUserSecretTimestamp",
                    String.valueOf(getCurrentMilliseconds()), DevicePropertyType.server);
            final AuthUserSecretResponseJSON responseJson = new AuthUserSecretResponseJSON();
            responseJson.setSecret(secretForClient);
            responseJson.setAppIdentifier(jsonData.getAppIdentifier());
            response = Response.ok(responseJson).build();
        } finally {
            // Only the plain secret is wiped; the two encrypted forms stay in the response and in
            // the device properties.
            CommonUtilities.clearByteArrays(secret);
        }
        return response;
    }

    /**
     * Gives the inherited helpers the same logger that this class uses.
     */
    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    /**
     * The single clock for storing and checking secret timestamps; because it is protected, a
     * subclass can override it with a fixed time.
     */
    protected Long getCurrentMilliseconds() {
        return Long.valueOf(System.currentTimeMillis());
    }

    /**
     * Returns the stored timestamp as a Long, or null when the property is absent or not a decimal
     * number. For example "123456" gives 123456 and "12a" gives null.
     */
    protected Long getSecretTimestamp(Device device, String devicePropertyKeyPrefix) {
        Long returner = null;
        String secretTimestamp = device.getPropertyValue(devicePropertyKeyPrefix 
                + "clientApi_authUserSecretTimestamp");
        try {
            returner = Long.valueOf(secretTimestamp);
        } catch (Exception e) {
            // ignore, a null or non-parsable string yields null
        }
        return returner;
    }

    /**
     * Decrypts in two stages: the stored secret is decrypted with the customer-specific key, then
     * the client's password is decrypted with that secret and the delivered init vector. The
     * returned array belongs to the caller, who must wipe it, as authenticateUser does in its
     * finally block.
     */
    protected char[] getPassword(Device device, String encryptedSecret,
            byte[] encryptedPassword, byte[] passwordInitVector) throws ClientApiOperationNoRollbackException {
        byte[] decryptionKey = null;
        byte[] secret = null;
        byte[] passwordAsByteArray = null;
        char[] password = null;
        try {
            decryptionKey = mdmSystemConfig.generateCustomerSpecificKey(device.getDeviceGroup()
                    .getCustomer().getCustomerId());
            secret = AES.decodeAndDecrypt(encryptedSecret, decryptionKey);
            passwordAsByteArray = AES.legacyDecrypt(encryptedPassword, secret, passwordInitVector);
            Charset charset = StandardCharsets.UTF_8;
            // A decoder obtained from newDecoder reports malformed input by default, so bytes that
            // are not valid UTF-8 throw, and the catch below handles that.
            CharsetDecoder decoder = charset.newDecoder();
            ByteBuffer srcBuffer = ByteBuffer.wrap(passwordAsByteArray);
            CharBuffer resBuffer = decoder.decode(srcBuffer);
            // the backing array may be larger than the decoded content
            password = new char[resBuffer.remaining()];
            resBuffer.get(password);
            // Wipes the decoded characters left in the buffer's backing array once they have been
            // copied into the exact-size result.
            CommonUtilities.clearCharArrays(resBuffer.array());
        } catch (Exception e) {
            // Any failure, whether in key derivation, AES decryption or UTF-8 decoding, is sent to
            // the client as the same internal server error.
            String errorMessage = "error while decrypting the delivered password with the given one time key";
            LOGGER.error(errorMessage, e);
            Response response = Response.ok(ClientApiError.buildInternalServerError(), 
                "application/json").build();
            throw new ClientApiOperationNoRollbackException(errorMessage, response);
        } finally {
            // The key, the secret and the plaintext bytes are wiped on both the success path and
            // the failure path.
            CommonUtilities.clearByteArrays(secret, decryptionKey, passwordAsByteArray);
        }
        return password;
    }

    /**
     * Returns the exception instead of throwing it, so callers write throw
     * logErrorAndRejectRequest(...) and the compiler sees that the branch ends. Rejections are
     * logged at info level only.
     */
    protected ClientApiOperationNoRollbackException logErrorAndRejectRequest(String errorMessage,
            ClientApiError clientApiError) {
        LOGGER.info(errorMessage);
        final Response response = Response.ok(clientApiError,
                "application/json").build();
        return new ClientApiOperationNoRollbackException(errorMessage, response);
    }

    /**
     * Works in two phases: it opens a lookup connection, searches for the user's distinguished
     * name with a series of filters until one returns a result, and closes that connection; then
     * it binds with the found DN and the password. The lookupConnectionOpen flag records whether
     * the finally block still has to close the lookup connection.
     */
    protected boolean authenticateLdapUser(String username, Customer customer, char[] password) {
        byte[] aesKey = null;
        KeyStore sslTrustStore = null;
        KeyStore sslKeyStore = null;
        String sslKeyStorePwd = null;
        LdapServerConfig ldapServerConfig = null;
        boolean authenticated = false;
        boolean lookupConnectionOpen = false;
        try {            
            // The customer key is needed to read the stored LDAP server configuration through
            // getLdapServerConfig.
            aesKey = mdmSystemConfig.generateCustomerSpecificKey(customer.getCustomerId());
            sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customer, mdmSystemConfig);
            sslKeyStore = mdmSystemConfig.getCoreSSLKeyStoreKeyStore();
            sslKeyStorePwd = mdmSystemConfig.getCoreSSLKeyStorePassword();
            ldapServerConfig = CustomerUtils.getLdapServerConfig(customer, aesKey);
            ldapService.connect(ldapServerConfig, sslKeyStore, sslKeyStorePwd, sslTrustStore);
            lookupConnectionOpen = true;
            // An unknown or missing server type only causes a warning; the search continues, and
            // both the Active Directory filters and the generic filters below are then tried.
            if (ldapServerConfig.getType() == null || ldapServerConfig.getType().equals(LdapServerType.Unknown)) {
                LOGGER.warn("The LDAP server type is unknown for " + customer
                        + ". Please choose a server type in the ldap configuration of the admin portal.");
            }
            LdapLookupResult llr = null;
            // Input starting with "uid=" or "cn=", in any case, is treated as a complete DN; if it
            // is not found the method returns false at once without trying the searches below.
            if (username.toLowerCase().startsWith("uid=") || username.toLowerCase().startsWith("cn=")) {
                LOGGER.debug("login with fully entered dn");
                llr = ldapService.getDetailedByDN(username);
                if (llr == null) {
                    lookupConnectionOpen = false;
                    ldapService.close();
                    return false;
                }
            }
            // Active Directory filters run when the type is Active Directory, unknown or missing.
            // For example "user1@domain" first tries userPrincipalName=user1@domain and then
            // sAMAccountName=user1.
            if (llr == null && (ldapServerConfig.getType() == null
                    || ldapServerConfig.getType().equals(LdapServerType.Unknown) || ldapServerConfig.getType().equals(LdapServerType.ActiveDirectory))) {
                LOGGER.debug("trying activeDirectory fields");
                if (Pattern.matches(".*@.*", username.toLowerCase())) {
                    LOGGER.debug("trying with dns");
                    llr = ldapService.getFreeSearchFirst("userPrincipalName=" + escapeFilterValue(username));
                    if (llr == null) {
                        String[] splitted = username.split("@");
                        // split drops trailing empty strings, so "user1@" gives one part and
                        // "a@b@c" gives three; neither case falls back to sAMAccountName.
                        if (splitted.length == 2) {
                            llr = ldapService.getFreeSearchFirst("sAMAccountName=" + escapeFilterValue(splitted[0]));
                        }
                    }
                } else if (Pattern.matches(".*\\\\.*", username.toLowerCase())) {
                    LOGGER.debug("login with fully entered netbios");
                    String[] splitted = username.split("\\\\");
                    if (splitted.length == 2) {
                        llr = ldapService.getFreeSearchFirst("sAMAccountName=" + escapeFilterValue(splitted[1]));
                    }
                } else {
                    llr = ldapService.getFreeSearchFirst("sAMAccountName=" + escapeFilterValue(username));
                }
            }

            // Runs for every type except Active Directory, so with an unknown type it is tried
            // after the Active Directory filters have failed.
            if (llr == null && !LdapServerType.ActiveDirectory.equals(ldapServerConfig.getType())) {
                LOGGER.debug("trying domino/edirectory/zimbra fields");
                if (Pattern.matches(".*\\\\.*", username.toLowerCase())) {
                    LOGGER.debug("login with fully entered netbios");
                    String[] splitted = username.split("\\\\");
                    if (splitted.length == 2) {
                        llr = ldapService.getFreeSearchFirst("uid=" + escapeFilterValue(splitted[1]));
                    }
                }

                // Only the local part before the @ is tried as uid; the full address is tried
                // later as uid, cn and the configured email field.
                if (llr == null && username.contains("@")) {
                    LOGGER.debug("login with @");
                    String[] splitted = username.split("@");
                    if (splitted.length == 2) {
                        llr = ldapService.getFreeSearchFirst("uid=" + escapeFilterValue(splitted[0]));
                    }
                }

                if (llr == null) {
                    LOGGER.debug("trying uid");
                    llr = ldapService.getFreeSearchFirst("uid=" + escapeFilterValue(username));
                }
                if (llr == null) {
                    LOGGER.debug("trying cn");
                    llr = ldapService.getFreeSearchFirst("cn=" + escapeFilterValue(username));
                }
                // The email attribute name comes from the LDAP configuration and is skipped when
                // empty; only the value is escaped.
                if (llr == null && StringUtils.isNotEmpty(ldapServerConfig.getFieldEmailAddress())) {
                    LOGGER.debug("trying email");
                    llr = ldapService.getFreeSearchFirst(
                            ldapServerConfig.getFieldEmailAddress() + "=" + escapeFilterValue(username));
                }
            }
            if (llr == null) {
                // A customer-specific attribute is the last attempt, for any server type, once
                // every other filter has found nothing.
                String alternativeField = customer.getPropertyValue("ldap.AlternativeLoginField");
                if (StringUtils.isNotEmpty(alternativeField)) {
                    llr = ldapService.getFreeSearchFirst(alternativeField + "=" + escapeFilterValue(username));
                }
            }

            // The flag is cleared before each explicit close so that the finally block does not
            // close the connection a second time.
            if (llr == null) {
                lookupConnectionOpen = false;
                ldapService.close();
                return false;
            }


            lookupConnectionOpen = false;
            ldapService.close();
            // The bind uses the DN found by the lookup, not the name the user entered, with the
            // same SSL stores as the lookup connection.
            authenticated =  ldapService.authenticateUser(ldapServerConfig, 
                    llr.getDistinguishedName(), password, sslKeyStore, sslKeyStorePwd, sslTrustStore);


        } catch (LdapLookupException e) {
            // Lookup errors are logged at info level and any other error at fatal level; both end
            // in false, never in an exception.
            String message = "could not lookup ldap user";
            LOGGER.info(message, e);
            authenticated = false;
        } catch (Exception e) {
            String message = "could not authenticate ldap user";
            LOGGER.fatal(message, e);
            authenticated = false;
        } finally {
            // Only the derived AES key is wiped; the other references are simply released.
            CommonUtilities.clearByteArrays(aesKey);
            sslTrustStore = null;
            sslKeyStore = null;
            sslKeyStorePwd = null;
            ldapServerConfig = null;
            // Still true only when an exception was raised after connect and before one of the
            // explicit close calls.
            if (lookupConnectionOpen) {
                ldapService.closeQuietly();
            }
        }
        return authenticated;
    }

    /**
     * Escapes the characters that are special in LDAP filter values as a backslash followed by two
     * hex digits, for example "a*(b)" becomes "a\2a\28b\29". Each character is handled once, so
     * the backslashes that this method adds are never escaped again.
     */
    private static String escapeFilterValue(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '*':
                    sb.append("\\2a");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Maps the three known app identifiers, case-sensitively, to device property prefixes and
     * returns null for any other value, including null. For example "sse" leads to the key
     * "sse_app.clientApi_authUserSecret".
     */
    protected String getDevicePropertyPrefixForApp(UserInterfaceSimpleRequestJSON jsonData) {
        String devicePropertyKeyPrefix = null;
        if ("ssw".equals(jsonData.getAppIdentifier())) {
            devicePropertyKeyPrefix = "ssw_app.";
        } else if ("sse".equals(jsonData.getAppIdentifier())) {
            devicePropertyKeyPrefix = "sse_app.";
        } else if ("smsec".equals(jsonData.getAppIdentifier())) {
            devicePropertyKeyPrefix = "smsec_app.";
        }
        return devicePropertyKeyPrefix;
    }

    protected byte[] encryptSecretForResponse(Device device, byte[] secret)
            throws ClientApiOperationNoRollbackException, ClientApiOperationException {
        // The certificate lookup is inherited and may itself throw before any cipher is created.
        Certificate clientCert = loadClientCertificate(device);
        try {
            // RSA with PKCS#1 v1.5 padding from the "BC" provider; the 32-byte secret is far below
            // the size limit of any usual RSA key.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
            cipher.init(Cipher.ENCRYPT_MODE, clientCert.getPublicKey());
            return cipher.doFinal(secret);
        } catch (NoSuchAlgorithmException | NoSuchProviderException | NoSuchPaddingException | InvalidKeyException e) {
            final String error = "could not create \"RSA/ECB/PKCS1Padding\" cipher";
            LOGGER.error(error, e);
            Response response = Response.ok(ClientApiError.buildInternalServerError(),
                    "application/json").build();

            throw new ClientApiOperationNoRollbackException(error, response);
        } catch (Exception e) {
            final String error = "could not encrypt one time secret for device: " + device;
            LOGGER.error(error, e);
            Response response = Response.ok(ClientApiError.buildInternalServerError(),
                    "application/json").build();

            throw new ClientApiOperationNoRollbackException(error, response);
        }
    }

    protected String encryptSecretForDeviceProperties(Device device, byte[] secret)
            throws ClientApiOperationNoRollbackException {
        // Derived the same way as in getPassword, so the encoded value stored here can be
        // decrypted there; it is wiped in the finally block on both paths.
        byte[] encryptionKey = mdmSystemConfig.generateCustomerSpecificKey(device.getDeviceGroup()
                .getCustomer().getCustomerId());
        try {
            return AES.encryptAndEncode(secret, encryptionKey);
        } catch (Exception e) {
            String error = "could not encrypt generated secret for related customer";
            LOGGER.error(error, e);
            Response response = Response.ok(ClientApiError.buildInternalServerError(), 
                "application/json").build();
            throw new ClientApiOperationNoRollbackException(error, response);
        } finally {
            CommonUtilities.clearByteArrays(encryptionKey);
        }
    }

    protected byte[] generateEncryptionKey() throws ClientApiOperationNoRollbackException {
        // 64 random bytes are hashed with SHA-256, so the result is always 32 bytes, and it serves
        // as the AES key for the password.
        byte[] generatedKey = new byte[64];
        ManagedSecureRandom.getInstance().nextBytes(generatedKey);
        return DigestUtils.sha256(generatedKey);
    }
}
