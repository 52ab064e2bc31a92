/*
 * Talks to Apple's VPP web service over HTTP with JSON bodies. Each public operation builds a
 * request object, sends it through requestAndMapResponse to an endpoint URL taken from a service
 * configuration that is fetched once and cached, and returns the mapped response. List operations
 * repeat requests, passing back each batch token until the service returns none. The license and
 * user listings also advance a caller-owned since-modified token, so that later calls can ask only
 * for changes. License management splits serial lists into batches sized by that configuration and
 * merges the per-batch results. Every exchange shares the same checks: Retry-After on 503 or 3xx
 * becomes AppleVPPHeavyLoadException, other non-200 codes and I/O failures become
 * AppleVPPWebserviceInterfaceException, and a service-reported error becomes AppleVPPException.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.SinceModifiedTokenForRequest;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPHeavyLoadException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPWebserviceInterfaceException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.AssociationType;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.DisassociationType;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.Status;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.AssetJson;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.ErrorCode;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.LicenseJson;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.ManageLicenseResult;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.ServiceConfig;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.VppUserJson;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.request.AssetsRequest;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.request.LicensesRequest;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.request.ManageLicensesRequest;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.request.RegisterVppUserRequest;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.request.Request;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.request.VppUserRequest;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.response.AssetsResponse;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.response.LicensesResponse;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.response.ManageLicensesResponse;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.response.Response;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.response.VppUserResponse;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.response.VppUsersResponse;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionException;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.jboss.resteasy.util.DateUtil;

/**
 * One application-scoped instance serves all callers, so the service configuration cache below is
 * shared by every request made through this bean.
 */
@ApplicationScoped
public class AppleVppWebserviceInterface implements Serializable {

    private static final long serialVersionUID = -8660402097001681271L;

    private static final Logger LOGGER = Logger.getLogger(AppleVppWebserviceInterface.class);

    /**
     * Read only by handleRetryAfterHeader, and only for 503 and 3xx responses.
     */
    private static final String RETRY_AFTER_HEADER_FIELD = "Retry-After";

    /**
     * The cache is only ever read and filled under this single key, so it holds at most one
     * ServiceConfig.
     */
    private static final String CACHE_ENTRY = "serviceConfig";

    @Inject
    private HttpConnectionFactory httpConnectionFactory;

    @Inject
    private MdmSystemConfiguration config;

    /**
     * Created in init rather than at declaration, so getServiceConfig depends on init having run
     * first. Entries expire one day after they are loaded, which makes endpoint URLs, batch limits
     * and error codes get refetched daily.
     */
    private transient Cache<String, ServiceConfig> serviceConfigCache;

    @PostConstruct
    void init() {
        serviceConfigCache = CacheBuilder.newBuilder()
                .expireAfterWrite(1, TimeUnit.DAYS)
                .build();
    }

    /**
     * Returns the cached configuration or loads it through queryServiceUrls. While one caller
     * loads it, Guava makes concurrent callers wait for that result rather than start their own
     * load. A failed load is not cached, so the next call tries again.
     */
    ServiceConfig getServiceConfig()
            throws AppleVPPWebserviceInterfaceException, AppleVPPHeavyLoadException {
        try {
            return serviceConfigCache
                    .get(CACHE_ENTRY,
                            () -> queryServiceUrls(config.getCoreAppleVppServiceConfigUrl()));
        } catch (ExecutionException | UncheckedExecutionException e) {
            LOGGER.error("Failed to load serviceConfig", e);
            // Guava wraps loader exceptions in ExecutionException (checked) or
            // UncheckedExecutionException. Unwrapping them lets callers still catch the heavy-load
            // case separately and schedule a retry, instead of getting a generic failure.
            if (e.getCause() instanceof AppleVPPWebserviceInterfaceException) {
                throw (AppleVPPWebserviceInterfaceException) e.getCause();
            }
            if (e.getCause() instanceof AppleVPPHeavyLoadException) {
                throw (AppleVPPHeavyLoadException) e.getCause();
            }
            throw new AppleVPPWebserviceInterfaceException("Failed to load service config", e);
        }
    }

    /**
     * Shared precondition of the two listing methods: they read the caller's token and write the
     * new one back into it, so a null holder is rejected before any request is sent.
     */
    void validateSinceModifiedTokenForRequest(SinceModifiedTokenForRequest token) {
        if (token == null) {
            throw new IllegalArgumentException("SinceModifiedTokenForRequest must not be null");
        }
    }

    /**
     * Unlike the other calls, this is a plain GET with no request body, and the whole response
     * body is mapped to ServiceConfig.
     */
    ServiceConfig queryServiceUrls(String serviceConfigUrl)
            throws AppleVPPWebserviceInterfaceException, AppleVPPHeavyLoadException {
        LOGGER.debug("Querying Apple VPP Service Config");
        InputStream in = null;
        try {
            HttpURLConnection conn = httpConnectionFactory
                    .openHttpConnection(serviceConfigUrl, false);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("accept", "application/json");
            conn.setUseCaches(false);
            final int responseCode = conn.getResponseCode();
            // Checked before the 302 handling: a 3xx response that carries Retry-After ends here
            // as a heavy-load exception. A 302 without the header is logged by handleHttpMovedTemp
            // and then rejected by the status check below.
            handleRetryAfterHeader(responseCode, conn);

            handleHttpMovedTemp(responseCode, conn);

            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new AppleVPPWebserviceInterfaceException(
                        "could not query service urls, response code is " + conn.getResponseCode());
            }
            in = conn.getInputStream();
            ServiceConfig serviceConfig = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(in,
                    ServiceConfig.class);
            conn.disconnect();
            return serviceConfig;
        } catch (IOException | HttpConnectionException e) {
            throw new AppleVPPWebserviceInterfaceException("could not query service urls", e);
        } finally {
            // Runs on every path. in is still null when the failure happened before the stream was
            // opened, and closeQuietly ignores a null stream.
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Collects all batches of licenses for the server token, optionally narrowed to one adamId and
     * to assigned licenses. The result is everything received across batches, in service order.
     * The caller's token object is updated at the end unless a license without any owner data was
     * seen.
     */
    public List<LicenseJson> getLicenses(String sToken, String adamId, boolean assignedOnly,
            SinceModifiedTokenForRequest mTokenForLicenses)
            throws AppleVPPWebserviceInterfaceException, AppleVPPException, AppleVPPHeavyLoadException {
        validateSinceModifiedTokenForRequest(mTokenForLicenses);

        List<LicenseJson> licenses = new ArrayList<>();
        String batchToken = null;
        boolean resetTokenIfInconsistent = false;
        // Kept in a local variable so later batch requests can use a newer token while the
        // caller's object stays unchanged until the whole loop has succeeded.
        String sinceModifiedToken = mTokenForLicenses.getSinceModifiedToken();
        do {

            // get next batch
            LicensesRequest req = new LicensesRequest(sToken, adamId, batchToken, sinceModifiedToken,
                    assignedOnly);

            // getServiceConfig is called once per batch, but the cache keeps it from refetching.
            // An exception in any batch leaves the caller's token untouched.
            LicensesResponse licenseList = requestAndMapResponse(req,
                    getServiceConfig().getGetLicensesSrvUrl(), "request licenses", LicensesResponse.class);

            if (licenseList.getLicenses() != null) {
                licenses.addAll(licenseList.getLicenses());
                // if any of the licenses are assigned but have neither userIdStr nor
                // serialNumber, we cannot detect whether such a license was assigned before
                // our last request of since modified token, we have to reset the token.
                for (LicenseJson json : licenseList.getLicenses()) {
                    if ("Associated".equalsIgnoreCase(json.getStatus())
                            && StringUtils.isBlank(json.getClientUserIdStr())
                            && StringUtils.isBlank(json.getSerialNumber())) {
                        resetTokenIfInconsistent = true;
                    }
                }
            }
            batchToken = licenseList.getBatchToken();
            // A new token is adopted only once at least one license has been collected. For
            // example, a first batch with no licenses and a token leaves the previous token in
            // use.
            if (licenseList.getSinceModifiedToken() != null && !licenses.isEmpty()) {
                sinceModifiedToken = licenseList.getSinceModifiedToken();
            }
        } while (batchToken != null);
        // If any associated license lacked both a client user id and a serial number, the old
        // token is kept, so the next call returns the same changes again instead of missing them.
        if (!resetTokenIfInconsistent) {
            mTokenForLicenses.setSinceModifiedToken(sinceModifiedToken);
        }
        return licenses;
    }

    /**
     * Collects all batches of VPP users. Unlike getLicenses, it writes a new since-modified token
     * into the caller's object as soon as a batch brings one, with users already collected. The
     * next batch request is built from that updated token, and an exception in a later batch
     * leaves the partly advanced token in place.
     */
    public List<VppUserJson> getVppUsers(String sToken, SinceModifiedTokenForRequest mTokenForUsers)
            throws AppleVPPWebserviceInterfaceException, AppleVPPException, AppleVPPHeavyLoadException {
        validateSinceModifiedTokenForRequest(mTokenForUsers);

        List<VppUserJson> users = new ArrayList<>();
        String batchToken = null;
        do {

            // get next batch.
            Request req = new Request(sToken, batchToken,
                    mTokenForUsers.getSinceModifiedToken());

            VppUsersResponse userList = requestAndMapResponse(req,
                    getServiceConfig().getGetUsersSrvUrl(), "request vpp users", VppUsersResponse.class);

            if (userList.getUsers() != null) {
                users.addAll(userList.getUsers());
            }
            batchToken = userList.getBatchToken();

            if (userList.getSinceModifiedToken() != null && !users.isEmpty()) {
                mTokenForUsers.setSinceModifiedToken(userList.getSinceModifiedToken());
            }
        } while (batchToken != null);
        return users;
    }

    /**
     * Has no since-modified token, so every call returns the full asset list, following batch
     * tokens until the service sends none.
     */
    public List<AssetJson> getAssets(String sToken, boolean includeLicenseCounts)
            throws AppleVPPWebserviceInterfaceException, AppleVPPException, AppleVPPHeavyLoadException {

        List<AssetJson> assets = new ArrayList<>();
        String batchToken = null;
        do {

            // get next batch
            AssetsRequest req = new AssetsRequest(sToken, includeLicenseCounts, batchToken);
            AssetsResponse assetsList = requestAndMapResponse(req,
                    getServiceConfig().getGetVPPAssetsSrvUrl(), "request assets", AssetsResponse.class);

            if (assetsList.getAssets() != null) {
                assets.addAll(assetsList.getAssets());
            }
            batchToken = assetsList.getBatchToken();
        } while (batchToken != null);

        return assets;
    }

    /**
     * Sends a getUser request.
     *
     * @param sToken ServerToken
     * @param clientUserIdStr client user id of the VPP user
     * @return VppUserJson Object
     * @throws AppleVPPWebserviceInterfaceException If the webservice request fails
     * @throws AppleVPPException If the response reports an error
     * @throws AppleVPPHeavyLoadException When Apples VPP WS is busy.
     */
    public VppUserJson getVppUser(String sToken, String clientUserIdStr)
            throws AppleVPPWebserviceInterfaceException, AppleVPPException, AppleVPPHeavyLoadException {
        // Looks up one user by the client user id. Returns whatever user the response carries; a
        // service-reported error has already been thrown by requestAndMapResponse.
        VppUserRequest req = new VppUserRequest(sToken, clientUserIdStr);
        VppUserResponse vppUserResponse = requestAndMapResponse(req,
                getServiceConfig().getGetUserSrvUrl(), "request vpp user", VppUserResponse.class);
        return vppUserResponse.getUser();
    }

    /**
     * Both overloads post to the same register endpoint; this one sends no managed Apple ID.
     */
    public VppUserJson registerVppUser(String sToken, String clientUserIdStr, String email)
            throws AppleVPPWebserviceInterfaceException, AppleVPPException, AppleVPPHeavyLoadException {
        RegisterVppUserRequest req = new RegisterVppUserRequest(sToken, clientUserIdStr, email);
        return requestAndMapResponse(req, getServiceConfig().getRegisterUserSrvUrl(),
                "register vpp user", VppUserResponse.class).getUser();
    }

    /**
     * Same as the shorter overload, but also passes the managed Apple ID into the request.
     */
    public VppUserJson registerVppUser(String sToken,
            String clientUserIdStr,
            String email, String managedAppleId)
            throws AppleVPPWebserviceInterfaceException, AppleVPPException, AppleVPPHeavyLoadException {
        RegisterVppUserRequest req = new RegisterVppUserRequest(sToken, clientUserIdStr, email,
                managedAppleId);
        return requestAndMapResponse(req, getServiceConfig().getRegisterUserSrvUrl(),
                "register vpp user", VppUserResponse.class).getUser();
    }

    /**
     * Uses the same request shape as getVppUser but posts it to the retire endpoint, returning the
     * user from the response.
     */
    public VppUserJson retireVppUser(String sToken, String clientUserIdStr)
            throws AppleVPPWebserviceInterfaceException, AppleVPPException, AppleVPPHeavyLoadException {
        VppUserRequest req = new VppUserRequest(sToken, clientUserIdStr);
        return requestAndMapResponse(req, getServiceConfig().getRetireUserSrvUrl(),
                "retire vpp user", VppUserResponse.class).getUser();
    }

    /**
     * Sends association and disassociation lists in paired batches, one request per pair. For
     * example, 25 serials to associate with a limit of 10 give batches of 10, 10 and 5, and 12 to
     * disassociate give 10 and 2. The requests then carry (10,10), (10,2) and (5,none). A null
     * list is treated like an empty one.
     */
    public List<ManageLicenseResult> manageLicenses(String sToken, String adamId, String pricingParam,
            AssociationType associationType, DisassociationType disassociationType,
            List<String> associateList, List<String> disassociateList)
            throws AppleVPPWebserviceInterfaceException, AppleVPPException, AppleVPPHeavyLoadException {

        List<ManageLicenseResult> results = new ArrayList<>();

        List<List<String>> associateBatches = new ArrayList<>();
        List<List<String>> disassociateBatches = new ArrayList<>();

        if (associateList != null) {
            // A non-empty list with type NONE is rejected before any request. So whenever a type
            // is NONE, its batch list is empty and its iterator has no elements.
            if (AssociationType.NONE == associationType && !associateList.isEmpty()) {
                throw new IllegalArgumentException(
                        "AssociationType is NONE and association list is not empty");
            }
            if (associateList.isEmpty()) {
                associateBatches = Collections.emptyList();
            } else {
                // Split list of serials to associate, maximum number is specified in getServiceConfig()
                associateBatches = Lists.partition(associateList,
                        getServiceConfig().getMaxBatchAssociateLicenseCount());
            }
        }

        if (disassociateList != null) {
            if (DisassociationType.NONE == disassociationType && !disassociateList.isEmpty()) {
                throw new IllegalArgumentException(
                        "DisassociationType is NONE and disassociation list is not empty");
            }
            if (disassociateList.isEmpty()) {
                disassociateBatches = Collections.emptyList();
            } else {
                // Split list of serials to disassociate, maximum number is specified in getServiceConfig()
                disassociateBatches = Lists.partition(disassociateList,
                        getServiceConfig().getMaxBatchDisassociateLicenseCount());
            }
        }

        Iterator<List<String>> associateIt = associateBatches.iterator();
        Iterator<List<String>> disassociateIt = disassociateBatches.iterator();
        // do-while rather than while, so the exit test is the empty check below. With both lists
        // empty or both types NONE, no request is sent and an empty result is returned.
        do {
            List<String> associateSubList = new ArrayList<String>();
            List<String> disassociateSubList = new ArrayList<String>();

            // retrieve next batch only if required
            if (!associationType.equals(AssociationType.NONE)) {
                associateSubList = getNextBatch(associateIt);
            }
            if (!disassociationType.equals(DisassociationType.NONE)) {
                disassociateSubList = getNextBatch(disassociateIt);
            }
            // exit loop if nothing more to do
            if (associateSubList.isEmpty() && disassociateSubList.isEmpty()) {
                break;
            }

            // perform VPP call
            ManageLicensesRequest request = new ManageLicensesRequest(sToken, adamId, pricingParam,
                    associationType, disassociationType, associateSubList,
                    disassociateSubList);
            ManageLicensesResponse response = requestAndMapResponse(request,
                    getServiceConfig().getManageVPPLicensesByAdamIdSrvUrl(),
                    "manage app licenses", ManageLicensesResponse.class);

            // Results from every batch are added to the same list in request order. An exception
            // in a later batch discards nothing already sent, but this method then returns
            // nothing.
            handleStatusLicensesNotChangedAsRequested(response, results);
        } while (associateIt.hasNext() || disassociateIt.hasNext());

        return results;
    }

    /**
     * An exhausted iterator yields an empty list, so the shorter side simply sends no serials in
     * the remaining requests.
     */
    private List<String> getNextBatch(Iterator<List<String>> it) {
        if (it.hasNext()) {
            return it.next();
        }
        return new ArrayList<String>();
    }

    /**
     * Associations are marked true and disassociations false before being appended, because both
     * kinds end up in one result list where this flag is the only way to tell them apart.
     */
    private void handleStatusLicensesNotChangedAsRequested(ManageLicensesResponse response,
            List<ManageLicenseResult> results) {
        // merge result lists
        if (response.getAssociations() != null) {
            for (ManageLicenseResult mlr : response.getAssociations()) {
                mlr.setAssociate(true);
                results.add(mlr);
            }
        }
        if (response.getDisassociations() != null) {
            for (ManageLicenseResult mlr : response.getDisassociations()) {
                mlr.setAssociate(false);
                results.add(mlr);
            }
        }
    }

    /**
     * Sets up an exchange that sends a JSON request body and reads a JSON response, with caching
     * off so every call reaches the service.
     */
    private HttpURLConnection openBidirectionalJsonHttpGetConnection(String serviceUrl)
            throws ProtocolException, HttpConnectionException {
        HttpURLConnection conn = httpConnectionFactory.openHttpConnection(serviceUrl, false);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("accept", "application/json");
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        return conn;
    }

    /**
     * Throws only when the status equals the error status and an error number is present; an error
     * number of 0 leaves the response to be returned as is. The thrown exception carries the
     * ErrorCode that the service configuration maps to that number, which may load the
     * configuration first.
     */
    void handleStatusError(int status, int errorNumber)
            throws AppleVPPException, AppleVPPWebserviceInterfaceException,
            AppleVPPHeavyLoadException {
        if (status == Status.STATUS_ERROR && errorNumber != 0) {
            ErrorCode ec = getServiceConfig().getErrorCodeByNumber(errorNumber);
            throw new AppleVPPException(ec);
        }
    }

    /**
     * Logs the body of a 302 (MOVED_TEMP) response and disconnects.
     *
     * @param responseCode ResponseCode from Apple VPP
     * @param conn connection of the request
     * @throws IOException if the response body cannot be read
     */
    private void handleHttpMovedTemp(int responseCode, HttpURLConnection conn) throws IOException {
        // Reads the whole body as UTF-8 in 1024-byte chunks, logs it, and disconnects. It throws
        // nothing for the 302 itself; the caller's following non-200 check does that.
        if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[1024];
            StringBuilder sb = new StringBuilder();
            int read = 0;
            while ((read = in.read(buf)) != -1) {
                sb.append(new String(buf, 0, read, StandardCharsets.UTF_8));
            }
            LOGGER.warn(
                    "Apple VPP Webservice responded with MOVED_TEMP (302) : " + sb.toString());
            conn.disconnect();
        }
    }

    /**
     * Handle received Retry-After header.
     *
     * @param responseCode the response code
     * @param conn connection used to send the request
     * @throws AppleVPPHeavyLoadException when load limit is reached, includes the retry timestamp
     */
    private void handleRetryAfterHeader(int responseCode, HttpURLConnection conn)
            throws AppleVPPHeavyLoadException {
        // Any 3xx code counts here, not only redirects. A response with another code, or without
        // the header, returns normally and leaves the decision to the caller.
        if ((responseCode == HttpURLConnection.HTTP_UNAVAILABLE) || (responseCode >= 300
                && responseCode < 400)) {
            final String headerValue = conn.getHeaderField(RETRY_AFTER_HEADER_FIELD);
            try {
                // Digits only means a delay in seconds. For example, "120" gives the current time
                // plus 120000 ms. A digit string too long for a long throws NumberFormatException
                // and falls to the one-minute fallback.
                if (headerValue != null && headerValue.matches("\\d+")) {
                    long deltaSeconds = Long.parseLong(headerValue);
                    final long retryAfterMillis =
                            System.currentTimeMillis() + (deltaSeconds * 1000L);
                    throw new AppleVPPHeavyLoadException(retryAfterMillis);
                } else if (headerValue != null) {
                    // Any other value is parsed as an HTTP date, and its absolute time becomes the
                    // retry point.
                    final long retryAfterMillis = DateUtil.parseDate(headerValue).getTime();
                    throw new AppleVPPHeavyLoadException(retryAfterMillis);
                }
            } catch (NumberFormatException | DateUtil.DateParseException e) {
                LOGGER.error("Failed parsing retry-header value, was: " + headerValue);
                LOGGER.info("Rejecting further request for 1 minute");
                throw new AppleVPPHeavyLoadException(System.currentTimeMillis() + 60_000L);
            }
        }
    }

    /**
     * Perform an Apple VPP-API request to the specified service URL and map the result json message to the expected return type.
     */
    @SuppressWarnings("unchecked")
    <T extends Response> T requestAndMapResponse(Request request, String serviceUrl,
            String nameForLog, Class<T> returnType)
            throws AppleVPPWebserviceInterfaceException, AppleVPPException,
            AppleVPPHeavyLoadException {
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            conn = openBidirectionalJsonHttpGetConnection(serviceUrl);
            // The request object is serialized as JSON into the request body before the response
            // code is read, which is what actually sends it.
            JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValue(conn.getOutputStream(), request);

            final int responseCode = conn.getResponseCode();
            handleRetryAfterHeader(responseCode, conn);

            handleHttpMovedTemp(responseCode, conn);
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new AppleVPPWebserviceInterfaceException(
                        "could not " + nameForLog + ", response code is " + conn.getResponseCode());
            }
            in = conn.getInputStream();
            T response;
            // With trace logging on, the body is buffered into a string so it can be logged and
            // then mapped; otherwise it is mapped straight from the stream.
            if (LOGGER.isTraceEnabled()) {
                String responseString = IOUtils.toString(conn.getInputStream(),
                        StandardCharsets.UTF_8);
                LOGGER.trace(responseString);
                response = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED
                        .readValue(responseString.getBytes(StandardCharsets.UTF_8), returnType);
            } else {
                response = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(in, returnType);
            }
            conn.disconnect();

            // Relies on the response's toString for the debug line.
            LOGGER.debug("received " + nameForLog + " \"" + response + "\"");

            // status -1 together with a non-zero error number is reported as an error
            handleStatusError(response.getStatus(), response.getErrorNumber());
            return response;

        } catch (IOException | HttpConnectionException e) {
            // Network and mapping failures, including unreadable JSON, become the interface
            // exception, named with the operation from nameForLog.
            throw new AppleVPPWebserviceInterfaceException("could not " + nameForLog, e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
}
