/*
 * Removes a customer's users from Apple VPP and from Android for Work managed Google accounts.
 * deregisterAsync loads the customer and, for each service the customer has configured, collects
 * the remote user ids and passes them on. VPP retirement is called through the bean's own business
 * proxy, so its @Asynchronous method runs in the background. AFW deletion runs in the caller's
 * thread, but it submits each Google delete request asynchronously through that same proxy and
 * then waits for all of them. The bean runs without a transaction, so no remote call holds one
 * open. Afterwards, cached VPP data matching the token's hash is deleted and the customer's AFW
 * account is unbound.
 */
package com.dalvavio.mobilecontrol.server.commons.user;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.services.androidenterprise.AndroidEnterprise;
import com.dalvavio.mobilecontrol.server.commons.afw.AbstractAndroidForWorkConnectionManager;
import com.dalvavio.mobilecontrol.server.commons.afw.AfwUserDeleteFailedException;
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
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.annotation.Resource;
import javax.ejb.AsyncResult;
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

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class AsyncUserDeregistrationService extends AbstractAndroidForWorkConnectionManager {

    private static final Logger LOGGER = Logger.getLogger(AsyncUserDeregistrationService.class);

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

    @Inject
    @OnPremEvent
    @CentralEvent
    protected Event<EventData> eventDataEvents;

    /**
     * Asynchronously deregisters all app apple vpp and afw users.
     * Do not call interface methods that need transaction before all remote invocations are done!
     *
     * @param customerId id of the customer whose users are deregistered
     */
    public void deregisterAsync(long customerId) {
        // Loads the customer together with its customerProperties, because both checks below and
        // both deregistration methods read customer properties.
        final Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        if (CustomerUtils.isVPPtokenExists(customer)) {
            final List<String> vppUserClientIds = appleVppUserDAO.findClientIdUserStrsByCustomerId(customerId);
            // Going through the proxy instead of this lets the container apply @Asynchronous, so
            // this call returns before any VPP user is retired. It also passes along the list that
            // was just read.
            getForSelfInvocation()
                    .deregisterVppUsers(customer, vppUserClientIds);
        }

        if (CustomerUtils.isAfwManagedGoogleAccountsConfigured(customer)) {
            final List<String> googleUserIds = userDAO.listAllGoogleUserIdsForManagedUsers(customerId);
            // A direct call, so it blocks until every Google deletion has finished. An
            // AfwUserDeleteFailedException from it reaches the caller of deregisterAsync.
            deregisterAfwUsers(customer, googleUserIds);
        }
    }


    @Asynchronous
    public void deregisterVppUsers(Customer customer, List<String> vppUserClientIds) {

        final Long customerId = customer.getCustomerId();

        String encryptedStoken = customer.getPropertyValue("apple.vpp.stoken");
        // decryptStoken returns null on any failure. A missing, empty or undecryptable token ends
        // the method below, with no user retired and no cache deleted.
        String decryptedStoken = StringUtils.isNotEmpty(encryptedStoken) ? decryptStoken(customerId, encryptedStoken) : null;

        if (StringUtils.isEmpty(decryptedStoken)) {
            return;
        }

        // A failure on one user ends the loop for the remaining users. Webservice and VPP errors
        // are only logged, and the cache cleanup below still runs. A heavy-load answer is rethrown
        // as AppleVPPRuntimeException, which skips the cleanup.
        try {
            for (String clientIdStr : vppUserClientIds) {
                appleVppInterface.retireVppUser(decryptedStoken, clientIdStr);
            }
        } catch (AppleVPPWebserviceInterfaceException | AppleVPPException e) {
            LOGGER.info(e);
        } catch (AppleVPPHeavyLoadException e) {
            LOGGER.info(e);
            throw new AppleVPPRuntimeException(new AppleVPPWebserviceInterfaceException("Webservice answered with retry-after header"));
        }

        // The cached VPP users, licenses and since-modified tokens are selected by the Base64
        // SHA-256 hash of the plain token, so this hash picks out the rows to delete.
        final String stokenHash = StringUtils.isNotEmpty(decryptedStoken)
                ? hashStoken(decryptedStoken)
                : null;
        if (StringUtils.isNotEmpty(stokenHash)) {
            vppUserDAO.deleteBySTokenHash(stokenHash);
            vppLicenseDAO.deleteBySTokenHash(stokenHash);
            mtokenDAO.deleteBySTokenHash(stokenHash);
        }
    }

    /**
     * Delete all google managed android users
     *
     * @param customer       customer bound to the google account
     * @param googleUserIds user Google Ids
     */
    void deregisterAfwUsers(Customer customer, List<String> googleUserIds) {

        // The same enterprise id is used for every delete request.
        final String enterpriseId = customer.getPropertyValue("android.afw.enterpriseId");

        // The futures are kept so that every submitted deletion can be awaited after the loop.
        List<Future<Void>> deleteInvocations = new LinkedList<>();
        try {
            // If building the client throws, no request is submitted and the error is only logged.
            // The wait loop then has nothing to check, and the unbind at the end still runs.
            final AndroidEnterprise enterprise = buildAndroidEnterprise(customer);
            for (String googleUserId : googleUserIds) {
                final AndroidEnterprise.Users.Delete deleteRequest = enterprise.users()
                        .delete(enterpriseId, googleUserId);

                // Called through the proxy, so the request runs asynchronously and its failures,
                // a 404 included, arrive through the future awaited below. A failure while building
                // the request is caught below and only logged, and the loop stops early.
                deleteInvocations.add(getForSelfInvocation().executeRequestAsync(deleteRequest, customer));
            }
        } catch (Exception e) {
            LOGGER.error("Error while afw user deregistration: " + e.getMessage());
        }
        // Any failed or interrupted deletion, other than a 404 for an already deleted user, throws,
        // so the unbind below only happens when every submitted request succeeded.
        for (Future<Void> deleteInvocation : deleteInvocations) {
            try {
                deleteInvocation.get();
            } catch (InterruptedException | ExecutionException e) {
                // ExecutionException carries the exception thrown by executeRequestAsync, so its
                // cause can be the GoogleJsonResponseException. An InterruptedException has no
                // such cause and always falls to the else branch.
                if (e.getCause() instanceof GoogleJsonResponseException
                        && HttpStatusCodes.STATUS_CODE_NOT_FOUND == ((GoogleJsonResponseException) e.getCause()).getStatusCode()) {
                    LOGGER.warn("could delete EMM managed AFW user, response code is " + ((GoogleJsonResponseException) e.getCause()).getStatusCode() + ", maybe user is already deleted on Google side");
                } else {
                    throw new AfwUserDeleteFailedException("Error occured while unbinding Afw user", e);
                }
            }
        }

        // Runs only after every awaited request has either succeeded or answered 404.
        customerDeletionService.unbindCustomerAfwAccount(customer.getCustomerId());
    }

    // Runs the inherited executeRequest on a container thread and wraps the result in AsyncResult
    // for the caller's Future. An IOException thrown here surfaces to the caller as the cause of
    // the ExecutionException from Future.get.
    @Asynchronous
    public <T> Future<T> executeRequestAsync(AbstractGoogleJsonClientRequest<T> request, Customer customer) throws IOException {
        return new AsyncResult<>(executeRequest(request, customer));
    }

    // The key is derived per customer from the system configuration. aesKey starts as an empty
    // array so that the finally block has an array to clear even when key generation throws. On
    // any failure the method logs and returns null instead of throwing.
    protected String decryptStoken(Long customerId, String encryptedStoken) {
        byte[] aesKey = new byte[0];
        try {
            aesKey = config.generateCustomerSpecificKey(customerId);
            return new String(AES.decodeAndDecrypt(encryptedStoken, aesKey), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOGGER.error("Could not decrypt stoken", e);
            return null;
        } finally {
            // Overwrites the key bytes after use, on both success and failure.
            CommonUtilities.clearByteArrays(new byte[][]{aesKey});
        }
    }


    // DigestUtils.sha256 hashes the UTF-8 bytes of the token into 32 bytes. Base64 with padding
    // turns those into a 44-character string.
    protected String hashStoken(String decryptedStoken) {
        return Base64.encodeBase64String(DigestUtils.sha256(decryptedStoken));
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    // Google I/O failures reported by the base class are only logged at debug level, with the
    // customer id.
    @Override
    public void handleGoogleIOException(IOException exception, Long customerId) {
        LOGGER.debug("GoogleIOException occured for customer " + customerId + ": " + exception.getMessage());
    }

    // This getter, the event queue and the configuration below supply the collaborators the base
    // class needs to build and run Google requests.
    @Override
    public CustomerDAO getCustomerDAO() {
        return customerDAO;
    }

    @Override
    public Event<EventData> getEventQueue() {
        return eventDataEvents;
    }

    @Override
    public void handleGoogleJsonError(GoogleJsonError error, Long customerId) {
        LOGGER.debug("GoogleJsonError occured for customer " + customerId + ": " + error);
    }

    // Returns the container proxy of this bean. Calls through it pass interceptors and
    // @Asynchronous handling, which calls on this skip.
    AsyncUserDeregistrationService getForSelfInvocation() {
        return sessionContext.getBusinessObject(AsyncUserDeregistrationService.class);
    }

    @Override
    protected MdmSystemConfiguration getMdmSystemConfiguration() {
        return config;
    }

    // Delegates unchanged to the base class.
    @Override
    protected AndroidEnterprise buildAndroidEnterprise(Customer customer) throws IOException {
        return super.buildAndroidEnterprise(customer);
    }
}
