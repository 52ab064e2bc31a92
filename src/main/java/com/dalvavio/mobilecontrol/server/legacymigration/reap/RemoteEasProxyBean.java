/*
 * Authenticates requests from remote EAS proxies by the fingerprint of the signing certificate and
 * answers them with the ActiveSync IDs to allow or deny, in one of three wire formats.
 * handleRemoteEasproxyRequest checks the protocol version and maps the fingerprint to customer
 * IDs. Versions 1 and 2 try SHA-256 first, then legacy SHA-1 with migration; version 3 uses a
 * signature embedded in the body. It then records the proxy's version per customer and dispatches
 * the command. List and resolve commands end in getActiveSyncIdsWithStatus, which runs an allowed
 * and a denied query, merges them into sets, lets denial win and renders the format of the
 * caller's version. Version 1 and 2 signers that match no customer are remembered in a shared
 * cache for a day and rejected without a query.
 */
package com.dalvavio.mobilecontrol.server.legacymigration.reap;

import com.dalvavio.mobilecontrol.server.commons.cache.CacheContainer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.SignatureTools;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Class-level NOT_SUPPORTED makes methods run outside a transaction unless they declare otherwise,
 * and the entry point handleRemoteEasproxyRequest declares REQUIRES_NEW, so the version writes and
 * fingerprint migration happen in a transaction of their own.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class RemoteEasProxyBean {

    private static final Logger LOGGER = Logger.getLogger(RemoteEasProxyBean.class);

    /**
     * Name of a parameter in a query with CustomerId.
     */
    public static final String PARAM_CUSTOMER_IDS = "paramCustomerIds";

    /**
     * Name of a parameter in a query with EasStates.
     */
    public static final String PARAM_EAS_STATES = "paramEasStates";

    /**
     * Name of a parameter in a query with OsPlatform.
     */
    public static final String PARAM_OS_PLATFORMS = "paramOsPlatforms";

    /**
     * Joined directly to the SHA-256 fingerprint, with no separator, to form the key of a rejected
     * signer in the "mdmSystemConfigStringCache" cache.
     */
    private static final String REAP_CACHE_PREFIX = "reap";

    /**
     * List with all allowed EAS states.
     */
    public static final List<EASState> ALLOWED_EAS_STATES = Collections.unmodifiableList(
            Arrays.asList(
                    EASState.ALLOWED_BY_ADMIN,
                    EASState.ALLOWED_BY_COMPLIANCE
            )
    );

    /**
     * List with all denied EAS states.
     */
    public static final List<EASState> DENIED_EAS_STATES = Collections.unmodifiableList(
            Arrays.asList(
                    EASState.DENIED_BY_ADMIN,
                    EASState.DENIED_BY_COMPLIANCE
            )
    );

    /**
     * List with all OS platform that are used for EAS proxy.
     */
    public static final List<OsPlatform> EAS_PROXY_PLATFORMS = Collections.unmodifiableList(
            Arrays.asList(
                    OsPlatform.android,
                    OsPlatform.ios,
                    OsPlatform.windowsdesktop,
                    OsPlatform.windowsphone
            )
    );

    /**
     * Query to get customer IDs of customers using a v2 (SHA-256) eas certificate fingerprint.
     */
    public static final String SELECT_CUSTOMERIDS_WITH_EASCERT_FINGERPRINT_V2 = "SELECT DISTINCT (this.customer.customerId) FROM CustomerProperty this"
            + " WHERE this.id.propertyKey LIKE 'reap.cert.v2.fingerprint.%'"
            + " AND this.value=:param1";

    /**
     * Query to get customer IDs of customers using a legacy v1 (SHA-1) eas certificate fingerprint.
     * Fingerprints found this way are migrated to v2.
     */
    public static final String SELECT_CUSTOMERIDS_WITH_EASCERT_LEGACY_FINGERPRINT_V1 = "SELECT DISTINCT (this.customer.customerId) FROM CustomerProperty this"
            + " WHERE this.id.propertyKey LIKE 'reap.cert.fingerprint.%'"
            + " AND this.value=:param1";

    /**
     * Query to get the ActiveSync IDs of allowed devices of the given customers and {@link OsPlatform}s.
     * The selection respects the REAP_ALLOW_SSE_ONLY option of each customer.
     */
    public static final String SELECT_ALL_ACTIVE_SYNC_PROPERTIES_FOR_CUSTOMER_ALLOWED =
            "SELECT dp.value FROM DeviceProperty dp "
                    + "WHERE (dp.device.deviceGroup.customer.customerId "
                    + "IN (SELECT c.customerId FROM Customer c WHERE c.customerId IN :" + PARAM_CUSTOMER_IDS + " "
                    + "AND (NOT EXISTS (SELECT cp.customer.customerId FROM CustomerProperty cp WHERE cp.customer.customerId = c.customerId "
                    + " AND cp.id.propertyKey=com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys.REAP_ALLOW_SSE_ONLY) "
                    + " OR EXISTS (SELECT cp.customer.customerId FROM CustomerProperty cp WHERE cp.customer.customerId = c.customerId"
                    + " AND cp.id.propertyKey=com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys.REAP_ALLOW_SSE_ONLY "
                    + " AND (cp.value='false' OR cp.value='0')))) "
                    + "AND dp.device.easState IN (com.dalvavio.mobilecontrol.server.commons.device.EASState.ALLOWED_BY_ADMIN, com.dalvavio.mobilecontrol.server.commons.device.EASState.ALLOWED_BY_COMPLIANCE) "
                    + " OR dp.device.deviceGroup.customer.customerId "
                    + "IN (SELECT c.customerId FROM Customer c WHERE c.customerId IN :" + PARAM_CUSTOMER_IDS + " "
                    + "AND EXISTS (SELECT cp.customer.customerId FROM CustomerProperty cp WHERE cp.customer.customerId = c.customerId "
                    + " AND cp.id.propertyKey=com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys.REAP_ALLOW_SSE_ONLY"
                    + " AND (cp.value='true' OR cp.value='1'))) "
                    + " AND dp.device.easState IN (com.dalvavio.mobilecontrol.server.commons.device.EASState.ALLOWED_BY_ADMIN, com.dalvavio.mobilecontrol.server.commons.device.EASState.ALLOWED_BY_COMPLIANCE) "
                    + " AND dp.value LIKE 'soph%' )"
                    + " AND dp.device.os.platform IN :" + PARAM_OS_PLATFORMS
                    + " AND dp.id.propertyKey LIKE 'ActiveSync ID%'"
                    + " AND dp.value IS NOT NULL "
                    + " AND dp.value <> ''";

    /**
     * Query to get the ActiveSync IDs of denied devices of the given customers and {@link OsPlatform}s.
     * The selection respects the REAP_ALLOW_SSE_ONLY option of each customer.
     */
    public static final String SELECT_ALL_ACTIVE_SYNC_PROPERTIES_FOR_CUSTOMER_DENIED =
            "SELECT dp.value FROM DeviceProperty dp "
                    + "WHERE (dp.device.deviceGroup.customer.customerId "
                    + "IN (SELECT c.customerId FROM Customer c WHERE c.customerId IN :" + PARAM_CUSTOMER_IDS + " "
                    + "AND (NOT EXISTS (SELECT cp.customer.customerId FROM CustomerProperty cp WHERE cp.customer.customerId = c.customerId "
                    + " AND cp.id.propertyKey=com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys.REAP_ALLOW_SSE_ONLY) "
                    + " OR EXISTS (SELECT cp.customer.customerId FROM CustomerProperty cp WHERE cp.customer.customerId = c.customerId "
                    + " AND cp.id.propertyKey=com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys.REAP_ALLOW_SSE_ONLY "
                    + " AND (cp.value='false' OR cp.value='0')))) "
                    + "AND dp.device.easState IN (com.dalvavio.mobilecontrol.server.commons.device.EASState.DENIED_BY_ADMIN, com.dalvavio.mobilecontrol.server.commons.device.EASState.DENIED_BY_COMPLIANCE) "
                    + "OR dp.device.deviceGroup.customer.customerId "
                    + "IN (SELECT c.customerId FROM Customer c WHERE c.customerId IN :" + PARAM_CUSTOMER_IDS + " "
                    + "AND EXISTS (SELECT cp.customer.customerId FROM CustomerProperty cp WHERE cp.customer.customerId = c.customerId "
                    + " AND cp.id.propertyKey=com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys.REAP_ALLOW_SSE_ONLY"
                    + " AND (cp.value='true' OR cp.value='1'))) "
                    + " AND (dp.device.easState IN (com.dalvavio.mobilecontrol.server.commons.device.EASState.DENIED_BY_ADMIN, com.dalvavio.mobilecontrol.server.commons.device.EASState.DENIED_BY_COMPLIANCE) "
                    + " OR dp.value NOT LIKE 'soph%') )"
                    + " AND dp.device.os.platform IN :" + PARAM_OS_PLATFORMS
                    + " AND dp.id.propertyKey LIKE 'ActiveSync ID%'"
                    + " AND dp.value IS NOT NULL "
                    + " AND dp.value <> ''";
    /**
     * Query to get the ActiveSync IDs of allowed devices of all customers for the given {@link OsPlatform}s.
     * The selection respects the REAP_ALLOW_SSE_ONLY option of the MTA customer.
     */
    public static final String SELECT_ALL_ACTIVE_SYNC_PROPERTIES_ALLOWED =
            "SELECT dp.value FROM DeviceProperty dp "
                    + "WHERE (dp.device.deviceGroup.customer.customerId "
                    + "IN (SELECT c.customerId FROM Customer c WHERE "
                    + "NOT EXISTS (SELECT cp.customer.customerId FROM CustomerProperty cp WHERE cp.customer.customerId=0 "
                    + " AND cp.id.propertyKey=com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys.REAP_ALLOW_SSE_ONLY) "
                    + " OR EXISTS (SELECT cp.customer.customerId FROM CustomerProperty cp WHERE cp.customer.customerId=0 "
                    + " AND cp.id.propertyKey=com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys.REAP_ALLOW_SSE_ONLY "
                    + " AND (cp.value='false' OR cp.value='0'))) "
                    + "AND dp.device.easState IN (com.dalvavio.mobilecontrol.server.commons.device.EASState.ALLOWED_BY_ADMIN, com.dalvavio.mobilecontrol.server.commons.device.EASState.ALLOWED_BY_COMPLIANCE) "
                    + " OR dp.device.deviceGroup.customer.customerId "
                    + "IN (SELECT c.customerId FROM Customer c WHERE "
                    + " EXISTS (SELECT cp.customer.customerId FROM CustomerProperty cp WHERE cp.customer.customerId=0 "
                    + " AND cp.id.propertyKey=com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys.REAP_ALLOW_SSE_ONLY"
                    + " AND (cp.value='true' OR cp.value='1'))) "
                    + " AND dp.device.easState IN (com.dalvavio.mobilecontrol.server.commons.device.EASState.ALLOWED_BY_ADMIN, com.dalvavio.mobilecontrol.server.commons.device.EASState.ALLOWED_BY_COMPLIANCE) "
                    + " AND dp.value LIKE 'soph%' )"
                    + " AND dp.device.os.platform IN :" + PARAM_OS_PLATFORMS
                    + " AND dp.id.propertyKey LIKE 'ActiveSync ID%'"
                    + " AND dp.value IS NOT NULL "
                    + " AND dp.value <> ''";
    /**
     * Query to get the ActiveSync IDs of denied devices of all customers for the given {@link OsPlatform}s.
     * The selection respects the REAP_ALLOW_SSE_ONLY option of the MTA customer.
     */
    public static final String SELECT_ALL_ACTIVE_SYNC_PROPERTIES_DENIED =
            "SELECT dp.value FROM DeviceProperty dp "
                    + "WHERE (dp.device.deviceGroup.customer.customerId "
                    + "IN (SELECT c.customerId FROM Customer c WHERE "
                    + "NOT EXISTS (SELECT cp.customer.customerId FROM CustomerProperty cp WHERE cp.customer.customerId=0 "
                    + " AND cp.id.propertyKey=com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys.REAP_ALLOW_SSE_ONLY) "
                    + " OR EXISTS (SELECT cp.customer.customerId FROM CustomerProperty cp WHERE cp.customer.customerId=0 "
                    + " AND cp.id.propertyKey=com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys.REAP_ALLOW_SSE_ONLY "
                    + " AND (cp.value='false' OR cp.value='0')) ) "
                    + "AND dp.device.easState IN (com.dalvavio.mobilecontrol.server.commons.device.EASState.DENIED_BY_ADMIN, com.dalvavio.mobilecontrol.server.commons.device.EASState.DENIED_BY_COMPLIANCE) "
                    + "OR dp.device.deviceGroup.customer.customerId "
                    + "IN (SELECT c.customerId FROM Customer c WHERE "
                    + " EXISTS (SELECT cp.customer.customerId FROM CustomerProperty cp WHERE cp.customer.customerId=0 "
                    + " AND cp.id.propertyKey=com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys.REAP_ALLOW_SSE_ONLY"
                    + " AND (cp.value='true' OR cp.value='1'))) "
                    + " AND (dp.device.easState IN (com.dalvavio.mobilecontrol.server.commons.device.EASState.DENIED_BY_ADMIN, com.dalvavio.mobilecontrol.server.commons.device.EASState.DENIED_BY_COMPLIANCE) "
                    + " OR dp.value NOT LIKE 'soph%') )"
                    + " AND dp.device.os.platform IN :" + PARAM_OS_PLATFORMS
                    + " AND dp.id.propertyKey LIKE 'ActiveSync ID%'"
                    + " AND dp.value IS NOT NULL "
                    + " AND dp.value <> ''";

    /**
     * Compared with equals against the whole command. In version 1 the raw body must be exactly
     * "list", so a body of "list" plus a newline is treated as unknown and answered with 400.
     */
    private static final String CMD_LIST = "list";

    /**
     * Version 1 matches this by prefix and reads the parameters from the following lines; versions
     * 2 and 3 compare it for equality with the cmd field of the JSON request.
     */
    private static final String CMD_RESOLVE = "resolve";

    /**
     * Section markers of the version 1 plain-text list body, written in the order Config, Allow,
     * Deny.
     */
    private static final String REAP_HEADER_ALLOW = "---Allow---";
    private static final String REAP_HEADER_DENY = "---Deny---";
    private static final String REAP_HEADER_CONFIG = "---Config---";
    /**
     * Each key already ends in "=", and the configured value is printed right after it, so a line
     * reads like "maxCacheListTime=" followed by the number.
     */
    private static final String REAP_CONFIG_KEY_MAX_CACHE_LIST_TIME = "maxCacheListTime=";
    private static final String REAP_CONFIG_KEY_REFRESH_LIST_INTERVAL = "refreshListInterval=";
    private static final String REAP_CONFIG_KEY_RESOLVE_CACHE_TIME = "resolveCacheTime=";
    private static final String REAP_CONFIG_KEY_MAX_RESOLVE_CACHE_TIME = "maxResolveCacheTime=";
    private static final String REAP_CONFIG_KEY_RESOLVE_ENABLED = "resolverEnabled=";

    // Commands are sent as plain text, responses are plain text
    public static final String PROTO_VERSION_1 = "1";
    // Requests and responses are Base64 encoded JSON
    public static final String PROTO_VERSION_2 = "2";
    // The signature is embedded in the request data; adds the config command
    public static final String PROTO_VERSION_3 = "3";

    /**
     * Name of the response header set on every successful reply, carrying the protocol version the
     * body is written in.
     */
    public static final String HEADER_PROTO_VERSION = "mdm-proto-version";

    /**
     * Supplies the resolver on/off switch, the username property key handed to the resolver, and
     * the cache and refresh times sent to the proxy.
     */
    @Inject
    protected MdmSystemConfiguration config;

    /**
     * Used to write the per-customer version property and to migrate legacy SHA-1 fingerprints to
     * v2.
     */
    @Inject
    protected CustomerDAO customerDao;

    /**
     * Runs the fingerprint lookups and the ActiveSync ID queries.
     */
    @PersistenceContext
    protected EntityManager em;

    /**
     * Called by the resolve command in all three protocol versions.
     */
    @Inject
    protected ActiveSyncIdResolver activeSyncIdResolver;

    /**
     * Holds the one-day entries for version 1 and 2 signers that matched no customer.
     */
    @Inject
    private CacheContainer cacheContainer;

    /**
     * Consulted only to decide whether to log a warning about the older protocol versions.
     */
    @Inject
    private SystemProperties systemProperties;

    /**
     * Returns 400 for a missing or unknown version, 403 when the signer can't be identified or
     * matches no customer, and 500 when a legacy fingerprint can't be migrated. Otherwise it
     * returns the result of the command. mdmSignature is used only for versions 1 and 2; version 3
     * reads its signature from requestData.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response handleRemoteEasproxyRequest(String protoVersion, String mdmSignature, byte[] requestData) {
        LOGGER.debug("handleRemoteEasproxyRequest()");

        // StringUtils.equals accepts null, so a missing version header ends here with 400. The
        // later protoVersion.equals calls depend on this check having ruled out null.
        if (!StringUtils.equals(protoVersion, PROTO_VERSION_1) && !StringUtils.equals(protoVersion, PROTO_VERSION_2) && !StringUtils.equals(protoVersion, PROTO_VERSION_3)) {
            LOGGER.error("Protocol version header missing/wrong");
            return Response.status(Response.Status.BAD_REQUEST).build();
        }

        // Version 3 carries its signature inside the body, so it leaves before the
        // header-signature steps. It therefore skips the negative cache and the SHA-1 fallback
        // below.
        if (StringUtils.equals(protoVersion, PROTO_VERSION_3)) {
            return handleProtocolVersion3(requestData);
        }

        // The fingerprint is derived from mdmSignature over requestData; an empty or null result
        // is treated as an unidentifiable signer and rejected.
        String fingerprintSha256 = extractSha256Fingerprint(mdmSignature, requestData);
        if (StringUtils.isEmpty(fingerprintSha256)) {
            LOGGER.info("could not retrieve signer fingerprint from remote eas proxy request");
            return Response.status(Response.Status.FORBIDDEN).build();
        }

        // A nonblank entry means this fingerprint matched no customer when it was put there at the
        // lookup miss below, within the last day. The request is rejected without touching the
        // database; the stored value is only a marker.
        if (StringUtils.isNotBlank(cacheContainer.<String, String>getCache("mdmSystemConfigStringCache", String.class).get(REAP_CACHE_PREFIX + fingerprintSha256))) {
            LOGGER.debug("Rejecting cached fingerprint");
            return Response.status(Response.Status.FORBIDDEN).build();
        }

        // DISTINCT keeps each customer once; several customers can come back when they registered
        // the same certificate.
        List<Long> customerIds = findCustomerIdByFingerprintV2(fingerprintSha256);

        // The SHA-1 fallback runs only when the SHA-256 lookup found nothing. Its fingerprint is
        // computed from the same signature and data.
        if (customerIds.isEmpty()) {
            String fingerprintSha1 = extractSha1Fingerprint(mdmSignature, requestData);
            if (StringUtils.isEmpty(fingerprintSha1)) {
                LOGGER.info("could not retrieve signer legacyFingerprint from remote eas proxy request");
                return Response.status(Response.Status.FORBIDDEN).build();
            }

            // This may also be empty. Migration is then skipped and the check after this block
            // rejects the request.
            customerIds = findCustomerIdByLegacyFingerprintV1(fingerprintSha1);
            try {
                if (!customerIds.isEmpty()) {
                    // Customers found through the legacy key are migrated, so their next request
                    // is matched by the SHA-256 query. If migration throws, the request ends with
                    // 500 even though customers matched.
                    customerDao.migrateREAPFingerprintToV2(customerIds);
                }
            } catch (Exception e) {
                LOGGER.error("could not migrate eas certificate fingerprint \"" + fingerprintSha1 + "\"", e);
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
            }
        }

        // Reached when both lookups found nothing. The SHA-256 fingerprint, not the SHA-1 one, is
        // cached for one day with the current date as text. Until that entry expires or is
        // removed, every version 1 or 2 request from this signer stops at the cache check, even if
        // a customer registers the fingerprint in the meantime.
        if (customerIds.isEmpty()) {
            LOGGER.info("could not find a customer with eas certificate fingerprint \"" + fingerprintSha256 + "\"");
            cacheContainer.getCache("mdmSystemConfigStringCache", String.class).put(REAP_CACHE_PREFIX + fingerprintSha256, new Date().toString(), 1L, TimeUnit.DAYS);
            return Response.status(Response.Status.FORBIDDEN).build();
        }

        // update version of remote eas proxy
        updateEasProxyVersionByFingerprint(customerIds, protoVersion, fingerprintSha256);

        // At this point the version property has already been written for each matched customer,
        // before the command is parsed, so a request later rejected with 400 still updates it. The
        // warning is logged only outside a central backend, and the old protocol is still served.
        if (!systemProperties.isCentralBackend()) {
            LOGGER.warn("RemoteEasProxy using old protocol version " + protoVersion + ". Consider updating the RemoteEasProxy. Fingerprint: " + fingerprintSha256);
        }

        // Any value other than "1" here is "2", because version 3 returned earlier.
        if (protoVersion.equals(PROTO_VERSION_1)) {
            return processProtocolVersion1(requestData, customerIds, protoVersion);
        } else {
            return processProtocolVersion2(requestData, customerIds, protoVersion);
        }
    }

    /**
     * The body is Base64 text; the decoded bytes are checked with a SHA-256 signature, which
     * yields both the signer's fingerprint and the signed payload. Only the v2 fingerprint query
     * is used: there is no legacy fallback and no negative cache. The version property is still
     * written before the command is processed.
     */
    Response handleProtocolVersion3(byte[] requestData) {

        // A null result means the signature could not be verified, and the request is rejected
        // with 403.
        SignatureTools.FingerprintAndData fpAndData = SignatureTools.verifySignatursAndExtractFingerprintAndData(Base64.decodeBase64(requestData), "SHA-256");
        if (fpAndData == null) {
            LOGGER.info("could not verify signature from remote eas proxy request");
            return Response.status(Response.Status.FORBIDDEN).build();
        }

        // An empty result gives 403 and, unlike versions 1 and 2, caches nothing.
        List<Long> customerIds = findCustomerIdByFingerprintV2(fpAndData.getFingerprint());

        if (customerIds.isEmpty()) {
            LOGGER.info("could not find a customer with eas certificate fingerprint \"" + fpAndData.getFingerprint() + "\"");
            return Response.status(Response.Status.FORBIDDEN).build();
        }

        // update version of remote eas proxy
        updateEasProxyVersionByFingerprint(customerIds, PROTO_VERSION_3, fpAndData.getFingerprint());

        // Read out cmd/config/etc. from JSON data.
        return processProtocolVersion3(fpAndData.getVerifiedData(), customerIds, PROTO_VERSION_3);
    }

    /**
     * Used for the current fingerprint lookup and as the key of the negative cache.
     */
    String extractSha256Fingerprint(String mdmSignature, byte[] requestData) {
        return SignatureTools.retrieveSignersFingerprint(mdmSignature, requestData, "SHA-256");
    }

    /**
     * Computed only when the SHA-256 lookup failed, to find customers still registered with a
     * legacy fingerprint.
     */
    String extractSha1Fingerprint(String mdmSignature, byte[] requestData) {
        return SignatureTools.retrieveSignersFingerprint(mdmSignature, requestData, "SHA-1");
    }

    /**
     * Find the customer id by the fingerprint of his eas certificate
     *
     * @param fingerprint the fingerprint of the eas certificate
     * @return a list of customer ids, if found or an empty list, if not
     */
    List<Long> findCustomerIdByFingerprintV2(String fingerprint) {
        LOGGER.debug("findCustomerByFingerprint()");
        // Matches any customer property whose key starts with "reap.cert.v2.fingerprint." and
        // whose value equals the fingerprint string exactly. The stored form must therefore match
        // what SignatureTools produces, character for character.
        TypedQuery<Long> tq = em.createQuery(SELECT_CUSTOMERIDS_WITH_EASCERT_FINGERPRINT_V2, Long.class);
        tq.setParameter("param1", fingerprint);
        List<Long> queryResult = tq.getResultList();

        LOGGER.debug("found " + queryResult.size() + " customers with matching eas proxy certificate fingerprint");
        return queryResult;
    }

    /**
     * The body is read as UTF-8 text holding Base64-encoded JSON. The request is parsed, then its
     * timestamp is checked, then the command is chosen.
     */
    protected Response processProtocolVersion2(byte[] requestData, List<Long> customerIds, String protoVersion) {
        ReapRequestJson request = JSONTools.fromJsonB64(new String(requestData, StandardCharsets.UTF_8),
                ReapRequestJson.class);
        // A body the parser can't turn into a request gives null, answered with 400.
        if (request == null) {
            LOGGER.error("Failed parsing ReapRequestJson");
            return Response.status(Response.Status.BAD_REQUEST).build();
        }

        // MINUTES.between counts whole minutes and drops the remainder. A timestamp 65 minutes
        // behind gives -65, whose absolute value 65 is over 60 and is rejected. One 60 minutes 59
        // seconds ahead gives 60 and is accepted. The window is the same in both directions.
        if (Math.abs(ChronoUnit.MINUTES.between(ZonedDateTime.now(), ZonedDateTime.parse(request.getTimestamp()))) > 60) {
            LOGGER.error("Time difference of timestamp exceeds 60 minutes. Rejecting request");
            return Response.status(400).build();
        }

        if (CMD_LIST.equals(request.getCmd())) {
            LOGGER.debug("handling update list command");
            return getActiveSyncIdsWithStatus(customerIds, protoVersion);

        } else if (CMD_RESOLVE.equals(request.getCmd())) {
            // The resolver runs only when enabled, and either way the reply is the same full list
            // response. The proxy cannot tell from this reply whether a resolution was attempted.
            if (config.isEasActiveSyncIdResolverEnabled()) {
                LOGGER.debug("handling resolve active sync id command");
                LOGGER.info("trying to resolve eas id \"" + request.getActiveSyncId() + "\" with username \""
                        + AdditionalStringUtils.obfuscate(request.getUsername()) + "\", travelerSupport is "
                        + request.isSupportTraveler());
                String usernamePropertyKey = config.getEasActiveSyncUsernameProperty();

                // The resolver's return value is not used in version 2. It receives the whole
                // request, every matched customer ID and the configured username property key.
                activeSyncIdResolver.resolveActiveSyncId(request, customerIds, usernamePropertyKey);
            }

            return getActiveSyncIdsWithStatus(customerIds, protoVersion);

        } else {
            // This covers any cmd other than "list" and "resolve", including a missing one.
            LOGGER.warn("received command \"" + request.getCmd() + "\" is unknown");
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
    }

    /**
     * requestData is the payload whose signature was verified, and it is itself Base64 JSON as
     * UTF-8 text. Compared with version 2, this version adds a "config" command, and "resolve"
     * returns the resolver's own result instead of the list.
     */
    protected Response processProtocolVersion3(byte[] requestData, List<Long> customerIds, String protoVersion) {
        ReapRequestJson request = JSONTools.fromJsonB64(new String(requestData, StandardCharsets.UTF_8),
                ReapRequestJson.class);
        if (request == null) {
            LOGGER.error("Failed parsing ReapRequestJson");
            return Response.status(Response.Status.BAD_REQUEST).build();
        }

        // This applies the same 60-minute tolerance as version 2.
        if (Math.abs(ChronoUnit.MINUTES.between(ZonedDateTime.now(), ZonedDateTime.parse(request.getTimestamp()))) > 60) {
            LOGGER.error("Time difference of timestamp exceeds 60 minutes. Rejecting request");
            return Response.status(400).build();
        }

        LOGGER.debug("REAP version: " + request.getVersion());

        // In version 3 the list reply carries only the ID sets; the configuration values come from
        // the separate "config" command.
        if (CMD_LIST.equals(request.getCmd())) {
            LOGGER.debug("handling update list command");
            return getActiveSyncIdsWithStatus(customerIds, protoVersion);

        } else if (CMD_RESOLVE.equals(request.getCmd())) {
            if (config.isEasActiveSyncIdResolverEnabled()) {
                LOGGER.debug("handling resolve active sync id command");
                LOGGER.info("trying to resolve eas id \"" + request.getActiveSyncId() + "\" with username \""
                        + AdditionalStringUtils.obfuscate(request.getUsername()) + "\", travelerSupport is "
                        + request.isSupportTraveler());
                String usernamePropertyKey = config.getEasActiveSyncUsernameProperty();

                // The resolver's result is serialized unchanged as the reply.
                ReapActiveSyncIdResolveResponseJson response = activeSyncIdResolver.resolveActiveSyncId(request, customerIds, usernamePropertyKey);

                return buildResolveResponseProtoVersion3(response);
            } else {
                // A disabled resolver still gives 200, with result "error" and a message, so the
                // proxy always receives a parseable resolve reply.
                ReapActiveSyncIdResolveResponseJson response = new ReapActiveSyncIdResolveResponseJson();
                response.setResult("error");
                response.setErrorMessage("Active Sync id Resolver disabled on Mobile server");
                return buildResolveResponseProtoVersion3(response);
            }
        } else if ("config".equals(request.getCmd())) {
            // Returns the same five values that versions 1 and 2 embed in every list reply.
            ReapConfigResponseJson response = new ReapConfigResponseJson();
            response.setResolverEnabled(config.isEasActiveSyncIdResolverEnabled());
            response.setMaxCacheListTime(config.getEasReapMaxCacheListTime());
            response.setMaxResolveCacheTime(config.getEasReapMaxResolveCacheTime());
            response.setRefreshListInterval(config.getEasReapRefreshListInterval());
            response.setResolveCacheTime(config.getEasReapResolveCacheTime());
            CacheControl cacheControl = CacheControl.valueOf("private");
            return Response.ok(JSONTools.toJsonStringB64(response)).header(HEADER_PROTO_VERSION, PROTO_VERSION_3).cacheControl(cacheControl).build();
        } else {
            LOGGER.warn("received command \"" + request.getCmd() + "\" is unknown");
            return Response.status(Response.Status.BAD_REQUEST).build();
        }

    }

    /**
     * The whole body is a UTF-8 command string, either "list" or a multi-line "resolve" command.
     */
    protected Response processProtocolVersion1(byte[] requestData, List<Long> customerIds, String protoVersion) {
        String command = new String(requestData, StandardCharsets.UTF_8);

        if (CMD_LIST.equals(command)) {
            LOGGER.debug("handling update list command");
            return getActiveSyncIdsWithStatus(customerIds, protoVersion);

        } else if (command.startsWith(CMD_RESOLVE)) {
            if (config.isEasActiveSyncIdResolverEnabled()) {
                LOGGER.debug("handling resolve active sync id command");
                // The expected form is "resolve", the username, the ActiveSync ID and the traveler
                // flag, one per line. split drops trailing empty strings, so one trailing newline
                // still gives 4 parts. With "\r\n" line endings the leftover "\r" is removed by
                // trim on parts 1 to 3.
                String[] split = command.split("\n");

                // A command without the traveler line gives 3 parts, and one with an extra
                // non-empty line gives 5; both are rejected with 400.
                if (split.length != 4) {
                    LOGGER.warn("could not handle \"resolve\" command, param size does not match (" + command + ")");
                    return Response.status(Response.Status.BAD_REQUEST).build();
                }

                String propertyValue = split[1].trim();
                String activeSyncId = split[2].trim();

                // Boolean.valueOf is true only for "true" in any letter case, so "1" or "yes" give
                // false.
                boolean travelerSupport = Boolean.valueOf(split[3].trim());

                LOGGER.info("trying to resolve eas id \"" + activeSyncId + "\" with username \""
                        + AdditionalStringUtils.obfuscate(propertyValue) + "\", travelerSupport is "
                        + travelerSupport);
                String usernamePropertyKey = config.getEasActiveSyncUsernameProperty();

                // The parsed lines are wrapped in a ReapRequestJson so the resolver gets the same
                // input type as in versions 2 and 3. Its timestamp and cmd stay unset.
                ReapRequestJson req = new ReapRequestJson();
                req.setActiveSyncId(activeSyncId);
                req.setUsername(propertyValue);
                req.setSupportTraveler(travelerSupport);
                activeSyncIdResolver.resolveActiveSyncId(req, customerIds, usernamePropertyKey);
            }

            return getActiveSyncIdsWithStatus(customerIds, protoVersion);

        } else {
            LOGGER.warn("received command \"" + command + "\" is unknown");
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
    }

    /**
     * When the MTA customer ID is among the matched IDs, every other ID in the list is ignored and
     * the devices of all customers are returned.
     */
    protected Response getActiveSyncIdsWithStatus(List<Long> customerIds, String protoVersion) {
        LOGGER.debug("getActiveSyncIdsWithStatus()");
        if (customerIds.contains(Customer.MTA_CUSTOMER_ID)) {
            // in case API call belongs to MTA customer id, collect all devices belonging to any customer, using
            // a specific query
            return getAllDevicePermissions(protoVersion);
        } else {
            return getDevicePermissionsOfCustomers(customerIds, protoVersion);
        }
    }

    /**
     * The result covers every customer, limited to the platforms in EAS_PROXY_PLATFORMS, and is
     * rendered in the format of protoVersion.
     */
    protected Response getAllDevicePermissions(String protoVersion) {
        LOGGER.debug("getAllDevicePermissions()");
        List<String> allowedProperties;
        List<String> deniedProperties;
        Set<String> allowed = new HashSet<>();
        Set<String> denied = new HashSet<>();

        // Selects non-empty values of properties whose key starts with "ActiveSync ID", on devices
        // in an allowed state. The customer subqueries test only customer 0's REAP_ALLOW_SSE_ONLY,
        // never c itself, so customer 0's setting applies to all customers. If the property is
        // absent or set to 'false' or '0', any ID qualifies. If it is set to 'true' or '1', only
        // IDs starting with "soph" qualify. Any other value selects nothing.
        TypedQuery<String> tq = em.createQuery(
                SELECT_ALL_ACTIVE_SYNC_PROPERTIES_ALLOWED,
                String.class);
        tq.setParameter(PARAM_OS_PLATFORMS, EAS_PROXY_PLATFORMS);

        allowedProperties = tq.getResultList();

        // The denied query takes devices in a denied state. When customer 0's property is 'true'
        // or '1', it also takes devices whose ID does not start with "soph", including allowed
        // ones.
        tq = em.createQuery(
                SELECT_ALL_ACTIVE_SYNC_PROPERTIES_DENIED,
                String.class);
        tq.setParameter(PARAM_OS_PLATFORMS, EAS_PROXY_PLATFORMS);

        deniedProperties = tq.getResultList();

        // Copying into HashSets removes duplicates, such as one ID stored on two devices.
        allowed.addAll(allowedProperties);
        denied.addAll(deniedProperties);

        // This runs after both sets are filled, so an ID returned by both queries ends up only in
        // the denied set.
        cleanupAllowedAndDenied(allowed, denied);

        // "1" gives the plain text format and "2" gives JSON with the configuration values. Any
        // other value gives the version 3 format; the callers pass only these three.
        if (protoVersion.equals(PROTO_VERSION_1)) {
            return buildResponseProtoVersion1(allowed, denied);
        } else if (protoVersion.equals(PROTO_VERSION_2)) {
            return buildResponseProtoVersion2(allowed, denied);
        } else {
            return buildListResponseProtoVersion3(allowed, denied);
        }
    }

    /**
     * Works like getAllDevicePermissions, but each listed customer is judged by its own
     * REAP_ALLOW_SSE_ONLY property. A customer whose property holds a value other than
     * true/1/false/0 contributes to neither set.
     */
    protected Response getDevicePermissionsOfCustomers(List<Long> customerIds, String protoVersion) {
        LOGGER.debug("getDevicePermissionsOfCustomers()");
        List<String> allowedProperties;
        List<String> deniedProperties;
        Set<String> allowed = new HashSet<>();
        Set<String> denied = new HashSet<>();

        TypedQuery<String> tq = em.createQuery(
                SELECT_ALL_ACTIVE_SYNC_PROPERTIES_FOR_CUSTOMER_ALLOWED,
                String.class);
        // The IN list is never empty here, because both handlers return 403 before reaching this
        // point when no customer matched.
        tq.setParameter(PARAM_CUSTOMER_IDS, customerIds);
        tq.setParameter(PARAM_OS_PLATFORMS, EAS_PROXY_PLATFORMS);

        allowedProperties = tq.getResultList();

        // This is the denied counterpart. For a customer with REAP_ALLOW_SSE_ONLY set to 'true' or
        // '1', it also includes that customer's allowed devices whose ID does not start with
        // "soph".
        tq = em.createQuery(
                SELECT_ALL_ACTIVE_SYNC_PROPERTIES_FOR_CUSTOMER_DENIED,
                String.class);
        tq.setParameter(PARAM_CUSTOMER_IDS, customerIds);
        tq.setParameter(PARAM_OS_PLATFORMS, EAS_PROXY_PLATFORMS);

        deniedProperties = tq.getResultList();

        allowed.addAll(allowedProperties);
        denied.addAll(deniedProperties);

        cleanupAllowedAndDenied(allowed, denied);

        if (protoVersion.equals(PROTO_VERSION_1)) {
            return buildResponseProtoVersion1(allowed, denied);
        } else if (protoVersion.equals(PROTO_VERSION_2)) {
            return buildResponseProtoVersion2(allowed, denied);
        } else {
            return buildListResponseProtoVersion3(allowed, denied);
        }
    }

    /**
     * Removes any value equal to the name of a ManagedState constant from both sets, then removes
     * every denied ID from the allowed set. For example, allowed {a, b} and denied {b, c} become
     * allowed {a} and denied {b, c}.
     */
    protected void cleanupAllowedAndDenied(Set<String> allowed, Set<String> denied) {
        for (ManagedState state : ManagedState.values()) {
            allowed.remove(state.toString());
            denied.remove(state.toString());
        }
        allowed.removeAll(denied);
    }

    /**
     * The body is "---Config---", five key=value lines, "---Allow---" with one ID per line,
     * "---Deny---" with one ID per line, and a final empty line. IDs follow HashSet iteration
     * order, which is unspecified. Line breaks use the platform line separator written by println.
     */
    private Response buildResponseProtoVersion1(Set<String> allowed, Set<String> denied) {
        StringWriter sw = new StringWriter();
        try {
            PrintWriter pw = new PrintWriter(sw);
            pw.println(REAP_HEADER_CONFIG);
            pw.print(REAP_CONFIG_KEY_RESOLVE_ENABLED);
            pw.println(config.isEasActiveSyncIdResolverEnabled());
            pw.print(REAP_CONFIG_KEY_MAX_CACHE_LIST_TIME);
            pw.println(config.getEasReapMaxCacheListTime());
            pw.print(REAP_CONFIG_KEY_REFRESH_LIST_INTERVAL);
            pw.println(config.getEasReapRefreshListInterval());
            pw.print(REAP_CONFIG_KEY_RESOLVE_CACHE_TIME);
            pw.println(config.getEasReapResolveCacheTime());
            pw.print(REAP_CONFIG_KEY_MAX_RESOLVE_CACHE_TIME);
            pw.println(config.getEasReapMaxResolveCacheTime());
            pw.println(REAP_HEADER_ALLOW);

            int allowCounter = 0;
            for (String allow : allowed) {
                // Empty strings are skipped, and the counters only count IDs that were actually
                // written.
                if (allow.isEmpty()) {
                    continue;
                }
                allowCounter++;
                pw.println(allow);
            }
            LOGGER.debug(allowCounter + " ids are allowed");

            pw.println(REAP_HEADER_DENY);
            int denyCounter = 0;
            for (String deny : denied) {
                if (deny.isEmpty()) {
                    continue;
                }
                denyCounter++;
                pw.println(deny);
            }
            LOGGER.debug(denyCounter + " ids are denied");

            // The empty line closes the body after the last denied ID.
            pw.println();
            pw.flush();
        } finally {
            // Closing a StringWriter has no effect, so sw.toString() still returns the full text
            // after this block.
            IOUtils.closeQuietly(sw);
        }
        // The "private" directive tells shared caches not to store the reply.
        CacheControl cacheControl = CacheControl.valueOf("private");
        return Response.ok(sw.toString()).header(HEADER_PROTO_VERSION, PROTO_VERSION_1).cacheControl(cacheControl).build();
    }

    /**
     * Version 2 repeats the five configuration values in every list reply, next to the allowed and
     * denied sets.
     */
    private Response buildResponseProtoVersion2(Set<String> allowed, Set<String> denied) {
        ReapResponseJson response = new ReapResponseJson();
        response.setResolverEnabled(config.isEasActiveSyncIdResolverEnabled());
        response.setMaxCacheListTime(config.getEasReapMaxCacheListTime());
        response.setMaxResolveCacheTime(config.getEasReapMaxResolveCacheTime());
        response.setRefreshListInterval(config.getEasReapRefreshListInterval());
        response.setResolveCacheTime(config.getEasReapResolveCacheTime());
        response.setAllowed(allowed);
        response.setDenied(denied);
        CacheControl cacheControl = CacheControl.valueOf("private");
        return Response.ok(JSONTools.toJsonStringB64(response)).header(HEADER_PROTO_VERSION, PROTO_VERSION_2).cacheControl(cacheControl).build();
    }

    /**
     * The configuration fields are left unset here; version 3 proxies obtain them with the
     * "config" command.
     */
    private Response buildListResponseProtoVersion3(Set<String> allowed, Set<String> denied) {
        ReapResponseJson response = new ReapResponseJson();
        response.setAllowed(allowed);
        response.setDenied(denied);
        CacheControl cacheControl = CacheControl.valueOf("private");
        return Response.ok(JSONTools.toJsonStringB64(response)).header(HEADER_PROTO_VERSION, PROTO_VERSION_3).cacheControl(cacheControl).build();
    }

    /**
     * Serves both resolver results and the disabled-resolver error reply for version 3.
     */
    private Response buildResolveResponseProtoVersion3(ReapActiveSyncIdResolveResponseJson entity) {
        CacheControl cacheControl = CacheControl.valueOf("private");
        return Response.ok(JSONTools.toJsonStringB64(entity)).header(HEADER_PROTO_VERSION, PROTO_VERSION_3).cacheControl(cacheControl).build();
    }

    /**
     * The key pattern "reap.cert.fingerprint.%" requires "fingerprint." right after "reap.cert.",
     * so v2 keys of the form "reap.cert.v2.fingerprint..." are not matched by it.
     */
    protected List<Long> findCustomerIdByLegacyFingerprintV1(String fingerprint) {
        LOGGER.debug("findCustomerByFingerprint()");
        TypedQuery<Long> tq = em.createQuery(SELECT_CUSTOMERIDS_WITH_EASCERT_LEGACY_FINGERPRINT_V1, Long.class);
        tq.setParameter("param1", fingerprint);
        List<Long> queryResult = tq.getResultList();

        LOGGER.debug("found " + queryResult.size() + " customers with matching eas proxy certificate fingerprint");
        return queryResult;
    }

    /**
     * Each customer gets one property per certificate, "reap.version." followed by the
     * fingerprint, overwritten on every request with the current version. A customer served by two
     * certificates therefore holds two entries. "system" is passed as the last argument in every
     * case.
     */
    protected void updateEasProxyVersionByFingerprint(List<Long> customerIds, String protoVersion, String certificateFingerprint) {
        for (Long customerId : customerIds) {
            customerDao.insertOrUpdateCustomerProperty(customerId, "reap.version." + certificateFingerprint, protoVersion, "system");
        }
    }

}
