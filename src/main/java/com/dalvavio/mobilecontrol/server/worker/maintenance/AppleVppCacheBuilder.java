/*
 * Refreshes a local database cache of Apple VPP licenses and users for every customer whose stored
 * s-token is set. buildAppleVppCache reads and decrypts every customer's s-token with a
 * customer-specific key. For each distinct token it then loads the stored since-modified tokens
 * into a reused AppleVppStateDTO, fetches licenses and users from the VPP web service with them,
 * and merges both results and the tokens back through the DAOs. Cache rows and since-modified
 * tokens are keyed by a Base64 SHA-256 hash of the s-token, not by customer, so customers sharing
 * one token share one cache.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance;

import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppWebserviceInterface;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.SinceModifiedTokenForRequest;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.SinceModifiedTokenForRequestDAO;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.SinceModifiedTokenForRequestPK;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.SinceModifiedTokenRequest;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppLicenseDAO;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppUserDAO;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPHeavyLoadException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPWebserviceInterfaceException;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Iterates over all customers that have s-tokens and builds a local cache with license/user data
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class AppleVppCacheBuilder {

    private static final Logger LOGGER = Logger.getLogger(AppleVppCacheBuilder.class);

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private AppleVppWebserviceInterface appleVppInterface;

    @Inject
    private SinceModifiedTokenForRequestDAO mtokenGateway;

    @Inject
    private VppLicenseDAO licenseGateway;

    @Inject
    private VppUserDAO vppUserGateway;

    @PersistenceContext
    private EntityManager em;

    /**
     * updates the local vpp cache for all customers that have an apple vpp token defined.
     *
     * @throws DecryptionException
     */
    public void buildAppleVppCache() throws DecryptionException {

        LOGGER.info("Building Apple VPP cache");

        // Each row holds the customer id at index 0 and the encrypted s-token at index 1, as read
        // by loadStokenAndHash.
        List<Object[]> customerIdAndtockenHashes =
                em.createNamedQuery("CustomerProperty.select_all_apple_vpp_stokenhashes", Object[].class)
                        .getResultList();

        Map<Long, String> stokens = new HashMap<>();       // customer-id , s-token

        // Holds hashes of tokens whose refresh finished without error; a token that failed stays
        // out, so another customer with the same token tries it again.
        Set<String> doneStokenHashes = new HashSet<>();

        AppleVppStateDTO state = new AppleVppStateDTO();

        // All rows are decrypted before any refresh starts; a DecryptionException from any row
        // leaves this method, so no cache is refreshed in that run.
        for (Object[] customerIdAndtockenHash : customerIdAndtockenHashes) {
            loadStokenAndHash(customerIdAndtockenHash, stokens);
        }

        if (!stokens.isEmpty()) {

            for (Map.Entry<Long, String> sToken : stokens.entrySet()) {
                // Drops the previous token's since-modified tokens so they cannot be sent or
                // merged for this one.
                state.clearState();

                // Uses the same hash format as AppleVppCacheCleaner: a 32-byte SHA-256 digest in
                // Base64, 44 characters.
                final String sTokenHash = Base64.encodeBase64String(DigestUtils.sha256(sToken.getValue()));
                if (doneStokenHashes.contains(sTokenHash)) {
                    LOGGER.info("Skip for customerId=" + sToken.getKey() + " because sTokenHash=" + sTokenHash + " is already processed for different customer that is using the same sToken");
                    continue;
                }
                try {
                    // This must run first, because the license and user refreshes read the
                    // since-modified tokens it puts into state.
                    refreshSinceModifiedTokens(state, sTokenHash);
                    refreshLicenses(state, sToken.getValue(), sTokenHash);
                    refreshUsers(state, sToken.getValue(), sTokenHash);

                    doneStokenHashes.add(sTokenHash);

                } catch (Exception e) {
                    // A failure for one token is only logged, and the loop goes on with the next
                    // customer.
                    LOGGER.error("Failed building cache for sTokenHash=" + sTokenHash + " for customerId=" + sToken.getKey()
                            + ". " + e.getMessage());
                    LOGGER.trace("Stacktrace of caught error", e);
                }
            }
        }

        LOGGER.info("Finished building Apple VPP cache");
    }

    protected void refreshUsers(AppleVppStateDTO state, final String sToken, final String sTokenHash)
            throws AppleVPPWebserviceInterfaceException, AppleVPPException, AppleVPPHeavyLoadException {
        // Passes the users since-modified token to the web service and then merges that same
        // object, so whatever it holds after the call is stored under its USERS key.
        vppUserGateway.merge(appleVppInterface.getVppUsers(sToken, state.getmTokenForUsers()), sTokenHash);
        mtokenGateway.merge(state.getmTokenForUsers());
    }

    protected void refreshLicenses(AppleVppStateDTO state, final String sToken, final String sTokenHash)
            throws AppleVPPWebserviceInterfaceException, AppleVPPException, AppleVPPHeavyLoadException {
        // Follows the same pattern as refreshUsers, but uses the LICENSES since-modified token.
        licenseGateway.merge(appleVppInterface.getLicenses(sToken, null, true, state.getmTokenForLicenses()), sTokenHash);
        mtokenGateway.merge(state.getmTokenForLicenses());
    }

    private void refreshSinceModifiedTokens(AppleVppStateDTO state, final String sTokenHash) {
        // Looks up the stored token for the LICENSES request of this hash; when none exists, a new
        // token holding only the key is used, as on the first run for a token.
        SinceModifiedTokenForRequestPK key = new SinceModifiedTokenForRequestPK();
        key.setSinceModifiedTokenRequest(SinceModifiedTokenRequest.LICENSES);
        key.setsTokenHash(sTokenHash);

        SinceModifiedTokenForRequest token = mtokenGateway.find(key);
        if (token != null) {
            state.setmTokenForLicenses(token);
        } else {
            SinceModifiedTokenForRequest mTokenForLicenses = new SinceModifiedTokenForRequest();
            mTokenForLicenses.setId(key);
            state.setmTokenForLicenses(mTokenForLicenses);
        }

        // A fresh key is built because in the not-found case the first key is the id of the new
        // licenses token, and changing it would change that id.
        key = new SinceModifiedTokenForRequestPK();
        key.setSinceModifiedTokenRequest(SinceModifiedTokenRequest.USERS);
        key.setsTokenHash(sTokenHash);

        token = mtokenGateway.find(key);
        if (token != null) {
            state.setmTokenForUsers(token);
        } else {
            SinceModifiedTokenForRequest mTokenForUsers = new SinceModifiedTokenForRequest();
            mTokenForUsers.setId(key);
            state.setmTokenForUsers(mTokenForUsers);
        }
    }

    private void loadStokenAndHash(Object[] customerIdAndtockenHash, Map<Long, String> stokens)
            throws DecryptionException {
        // The key bytes are zeroed in finally whether decryption succeeds or throws.
        byte[] aesKey = null;
        String sToken = "";
        try {
            sToken = (String) customerIdAndtockenHash[1];
            // Rows with a blank s-token are skipped, so such customers get no map entry.
            if (StringUtils.isBlank(sToken)) {
                return;
            }

            aesKey = mdmSystemConfiguration.generateCustomerSpecificKey((Long) customerIdAndtockenHash[0]);
            // The map is keyed by customer id, so each customer contributes at most one token; the
            // decrypted bytes are read as UTF-8.
            stokens.put((Long) customerIdAndtockenHash[0], new String(AES.decodeAndDecrypt(sToken, aesKey),
                    StandardCharsets.UTF_8));
        } finally {
            sToken = "";
            CommonUtilities.clearByteArrays(new byte[][]{aesKey});
        }
    }

    /**
     * Holds the two since-modified tokens for the s-token being processed; buildAppleVppCache
     * reuses one instance and clears it per token.
     */
    static class AppleVppStateDTO {
        private SinceModifiedTokenForRequest mTokenForLicenses;
        private SinceModifiedTokenForRequest mTokenForUsers;

        public void clearState() {
            mTokenForLicenses = null;
            mTokenForUsers = null;
        }

        public SinceModifiedTokenForRequest getmTokenForLicenses() {
            return mTokenForLicenses;
        }

        public void setmTokenForLicenses(SinceModifiedTokenForRequest mTokenForLicenses) {
            this.mTokenForLicenses = mTokenForLicenses;
        }

        public SinceModifiedTokenForRequest getmTokenForUsers() {
            return mTokenForUsers;
        }

        public void setmTokenForUsers(SinceModifiedTokenForRequest mTokenForUsers) {
            this.mTokenForUsers = mTokenForUsers;
        }
    }
}
