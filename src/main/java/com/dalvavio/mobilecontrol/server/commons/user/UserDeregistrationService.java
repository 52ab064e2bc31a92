/*
 * Removes a customer's users from the Apple VPP service and from the Android enterprise, then
 * drops cached VPP data stored under a hash of the customer's decrypted token and unbinds the
 * customer's Android account. deregisterUsers is the entry point: when the customer has a VPP
 * token it starts VPP retirement asynchronously through the container proxy, then deletes the
 * managed Android users in batches on the calling thread. The token is kept encrypted in a
 * customer property and is decrypted with a customer-specific key. Errors are mostly logged and
 * swallowed; only a VPP heavy-load answer is rethrown, as a runtime exception.
 */
package com.dalvavio.mobilecontrol.server.commons.user;

import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.services.androidenterprise.AndroidEnterprise;
import com.google.api.services.androidenterprise.AndroidEnterpriseRequest;
import com.dalvavio.mobilecontrol.server.commons.afw.AbstractAndroidForWorkConnectionManager;
import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppWebserviceInterface;
import com.dalvavio.mobilecontrol.server.commons.applevpp.applevppuser.AppleVppUserDAO;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.SinceModifiedTokenForRequestDAO;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppLicenseDAO;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppUserDAO;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPHeavyLoadException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPRuntimeException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPWebserviceInterfaceException;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDeletionService;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.annotation.Resource;
import javax.ejb.Asynchronous;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Business methods run with any caller transaction suspended (NOT_SUPPORTED), and each call
 * through the container passes DebugMethodCallInterceptor.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class UserDeregistrationService extends AbstractAndroidForWorkConnectionManager {

    private static final Logger LOGGER = Logger.getLogger(UserDeregistrationService.class);

    /**
     * Used only to obtain the container proxy of this bean for self-invocation.
     */
    @Resource
    private SessionContext sessionContext;

    @Inject
    private VppLicenseDAO vppLicenseDAO;

    @Inject
    private VppUserDAO vppUserDAO;

    @Inject
    private SinceModifiedTokenForRequestDAO mtokenDAO;

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private AppleVppWebserviceInterface appleVppInterface;

    @Inject
    private CustomerDeletionService customerDeletionService;

    @Inject
    private CustomerDAO customerDAO;

    @Inject
    private AppleVppUserDAO appleVppUserDAO;

    @Inject
    private UserDAO userDAO;

    /**
     * Carries both event qualifiers and is handed to the superclass through getEventQueue.
     */
    @Inject
    @OnPremEvent
    @CentralEvent
    protected Event<EventData> eventDataEvents;

    /**
     * Loads the customer with its properties, since both flows read tokens and ids from customer
     * properties. The VPP part runs only when a VPP token exists, and because it goes through the
     * asynchronous proxy, Android deregistration starts without waiting for it; the Android part
     * runs even when the user list is empty.
     */
    public void deregisterUsers(long customerId) {
        final Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        if (CustomerUtils.isVPPtokenExists(customer)) {

            final List<String> vppUsers = appleVppUserDAO.findClientIdUserStrsByCustomerId(customerId);

            // call through the business object so that @Asynchronous and the interceptors take effect
            getForSelfInvocation().deregisterVppUsers(customer, vppUsers);
        }
        final List<String> afwUsers = userDAO.listAllGoogleUserIdsForManagedUsers(customerId);
        deregisterAfwUsers(customer, afwUsers);
    }

    /**
     * Runs on a container thread, so the caller gets no exception back from it. A missing or
     * undecryptable token returns before any call, which leaves the cached data untouched.
     */
    @Asynchronous
    public void deregisterVppUsers(Customer customer, List<String> vppUsers) {
        final Long customerId = customer.getCustomerId();
        final String encryptedStoken = customer.getPropertyValue("apple.vpp.stoken");

        // decryptStoken returns null on failure, so an empty property and a failed decryption both
        // end at the early return below.
        final String decryptedStoken = StringUtils.isNotEmpty(encryptedStoken) ? decryptStoken(customerId, encryptedStoken) : null;

        if (StringUtils.isEmpty(decryptedStoken)) return;

        // One failed retirement ends the loop: the remaining users are not retired, but the cached
        // rows below are still deleted.
        try {
            for (final String clientIdStr : vppUsers) {
                appleVppInterface.retireVppUser(decryptedStoken, clientIdStr);
            }
        } catch (AppleVPPWebserviceInterfaceException | AppleVPPException e) {
            LOGGER.info(e);
        } catch (AppleVPPHeavyLoadException e) {
            LOGGER.info(e);
            throw new AppleVPPRuntimeException(new AppleVPPWebserviceInterfaceException("Webservice answered with retry-after header"));
        }
        // Cached users, licenses and modified-since tokens are deleted by the same token hash.
        final String stokenHash = StringUtils.isNotEmpty(decryptedStoken) ? hashStoken(decryptedStoken) : null;

        if (StringUtils.isNotEmpty(stokenHash)) {
            vppUserDAO.deleteBySTokenHash(stokenHash);
            vppLicenseDAO.deleteBySTokenHash(stokenHash);
            mtokenDAO.deleteBySTokenHash(stokenHash);
        }
    }

    /**
     * Package-private, so deregisterUsers calls it directly and it runs synchronously. Deletes are
     * queued into a batch, which is sent once it reaches MAX_BATCH_REQUEST_COUNT and is then
     * replaced by a fresh one; the final executeBatch sends the remainder. An exception anywhere,
     * including while building the client, is logged at debug level, and the Android account is
     * unbound afterwards either way.
     */
    void deregisterAfwUsers(Customer customer, List<String> afwUsers) {
        final String enterpriseId = customer.getPropertyValue("android.afw.enterpriseId");

        try {
            AndroidEnterprise enterprise = buildAndroidEnterprise(customer);
            BatchRequest batch = getBatch(enterprise);

            for (String googleUserId : afwUsers) {
                AndroidEnterprise.Users.Delete deleteRequest = enterprise.users().delete(enterpriseId, googleUserId);
                try {
                    queueRequestToBatch(deleteRequest, batch, new JsonBatchCallback<AndroidEnterprise.Users.Delete>() {
                        @Override
                        public void onSuccess(AndroidEnterprise.Users.Delete deleteResponse, HttpHeaders responseHeaders) {
                        }

                        // Logs the error, then rethrows it as a response exception that carries
                        // the HTTP status code and the response headers.
                        @Override
                        public void onFailure(GoogleJsonError e, HttpHeaders responseHeaders) throws IOException {
                            handleGoogleJsonError(e, customer.getCustomerId());
                            throw new GoogleJsonResponseException(new HttpResponseException.Builder(e.getCode(), e.getMessage(), responseHeaders), e);
                        }
                    });

                    if (batch.size() >= MAX_BATCH_REQUEST_COUNT) {
                        executeBatch(batch, customer);
                        batch = getBatch(enterprise);
                    }
                } catch (GoogleJsonResponseException e) {
                    // A 404 only logs a warning and moves on to the next user. Any other status is
                    // rethrown to the outer catch, which ends the loop and skips the final batch.
                    if (HttpStatusCodes.STATUS_CODE_NOT_FOUND == e.getStatusCode()) {
                        LOGGER.warn("could delete EMM managed AFW user, response code is " + e.getStatusCode() + ", maybe user is already deleted on Google side");
                    } else {
                        throw e;
                    }
                }
            }

            executeBatch(batch, customer);
        } catch (Exception e) {
            LOGGER.debug("Error while afw user deregistration: " + e.getMessage());
        }
        customerDeletionService.unbindCustomerAfwAccount(customer.getCustomerId());
    }

    /**
     * Derives the per-customer AES key, decrypts the stored value and reads the result as UTF-8.
     * Any failure is logged and returns null.
     */
    protected String decryptStoken(Long customerId, String encryptedStoken) {

        // Starts as an empty array so the finally block always has a non-null array to clear, even
        // when key generation throws.
        byte[] aesKey = new byte[0];

        try {
            aesKey = config.generateCustomerSpecificKey(customerId);
            return new String(AES.decodeAndDecrypt(encryptedStoken, aesKey), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOGGER.error("Could not decrypt stoken", e);
            return null;
        } finally {
            // Wipes the key bytes whether decryption succeeded or not.
            CommonUtilities.clearByteArrays(aesKey);
        }
    }

    /**
     * SHA-256 of the token's UTF-8 bytes, Base64-encoded: the 32-byte digest always becomes a
     * 44-character string ending in one padding character.
     */
    protected String hashStoken(String decryptedStoken) {
        return Base64.encodeBase64String(DigestUtils.sha256(decryptedStoken));
    }

    /**
     * This override and the dependency getters below hand the logger, configuration, DAO and event
     * queue to the superclass.
     */
    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    @Override
    public void handleGoogleIOException(IOException e, Long customerId) {
        LOGGER.debug("GoogleIOException occured for customer " + customerId + ": " + e.getMessage());
    }

    @Override
    public void handleGoogleJsonError(GoogleJsonError e, Long customerId) {
        LOGGER.debug("GoogleJsonError occured for customer " + customerId + ": " + e);
    }

    /**
     * Returns the container proxy of this bean; deregisterUsers uses it for the asynchronous VPP
     * call.
     */
    UserDeregistrationService getForSelfInvocation() {
        return sessionContext.getBusinessObject(UserDeregistrationService.class);
    }

    @Override
    protected MdmSystemConfiguration getMdmSystemConfiguration() {
        return config;
    }

    @Override
    protected AndroidEnterprise buildAndroidEnterprise(Customer customer) throws IOException {
        return super.buildAndroidEnterprise(customer);
    }

    @Override
    public CustomerDAO getCustomerDAO() {
        return customerDAO;
    }

    @Override
    public Event<EventData> getEventQueue() {
        return eventDataEvents;
    }
}
