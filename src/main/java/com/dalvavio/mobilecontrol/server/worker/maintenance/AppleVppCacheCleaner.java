/*
 * Removes cached VPP licenses whose s-token no customer holds any more. cleanUpAppleVppCache
 * decrypts every customer's stored s-token and collects Base64 SHA-256 hashes in the same format
 * AppleVppCacheBuilder keys the cache with. It then hands that set to
 * VppLicenseDAO.deleteUnusedLicenses.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance;

import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppLicenseDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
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
 * Collects the s-token hashes of all customers and removes cached licenses that belong to none of them
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class AppleVppCacheCleaner {

    private static final Logger LOGGER = Logger.getLogger(AppleVppCacheCleaner.class);

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @PersistenceContext
    private EntityManager em;

    @Inject
    private VppLicenseDAO vppLicenseDAO;

    /**
     * deletes cached vpp licenses that do not belong to any s-token currently defined.
     *
     * @throws DecryptionException
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void cleanUpAppleVppCache() throws DecryptionException {
        LOGGER.info("Cleaning Apple VPP Cache");

        // Uses the same query as the cache builder: index 0 is the customer id and index 1 the
        // encrypted s-token.
        List<Object[]> customerIdAndtockenHashes =
                em.createNamedQuery("CustomerProperty.select_all_apple_vpp_stokenhashes", Object[].class)
                        .getResultList();

        // Despite its name, this set holds token hashes, not s-tokens; customers sharing a token
        // collapse into one entry.
        Set<String> stokens = new HashSet<>();

        for (Object[] customerIdAndtockenHash : customerIdAndtockenHashes) {
            loadStokenHash(customerIdAndtockenHash, stokens);
        }

        LOGGER.debug(stokens.size() + " s-token found");

        // When no token is found, the delete is skipped, so cached licenses stay in place if no
        // customer has a non-blank token.
        if (!stokens.isEmpty()) {
            int deleted = vppLicenseDAO.deleteUnusedLicenses(stokens);
            LOGGER.info("deleted " + deleted + " unused VPP licenses");
        } else {
            LOGGER.info("finished without deleting unused VPP licenses");
        }
    }

    private void loadStokenHash(Object[] customerIdAndtockenHash, Set<String> stokenHashSet)
            throws DecryptionException {
        byte[] aesKey = null;
        String sToken = "";
        try {
            sToken = (String) customerIdAndtockenHash[1];
            if (StringUtils.isBlank(sToken)) {
                return;
            }
            aesKey = mdmSystemConfiguration.generateCustomerSpecificKey((Long) customerIdAndtockenHash[0]);

            // A DecryptionException here leaves cleanUpAppleVppCache before the delete, so nothing
            // is removed in that run.
            sToken = new String(AES.decodeAndDecrypt(sToken, aesKey), StandardCharsets.UTF_8);
            stokenHashSet.add(Base64.encodeBase64String(DigestUtils.sha256(sToken)));

        } finally {
            sToken = "";
            // The customer key bytes are zeroed whether decryption succeeds or throws.
            CommonUtilities.clearByteArrays(new byte[][]{aesKey});
        }
    }
}
