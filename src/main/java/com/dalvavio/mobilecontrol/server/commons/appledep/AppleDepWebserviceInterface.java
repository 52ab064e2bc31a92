package com.dalvavio.mobilecontrol.server.commons.appledep;

import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepInvalidServerTokenException;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepSessionExpiredException;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepWebserviceDeviceQueryCursorException;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepWebserviceException;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.AccountDetails;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.DepDevice;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.DepProfile;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.DetailedDepDevice;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.SyncedDepDevice;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.request.AssignProfileRequest;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.request.DeviceRequest;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.request.LimitableRequest;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.response.DefineAndAssignProfileResponse;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.response.DeviceDetailsResponse;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.response.DevicesResponse;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.response.ProfileResponse;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.response.SyncedDevicesResponse;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionException;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * This class provides the interface to the Apple DEP Webservice.
 */
@Stateless
@Interceptors(DebugMethodCallInterceptor.class)
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class AppleDepWebserviceInterface {

    private static final Logger LOGGER = Logger.getLogger(AppleDepWebserviceInterface.class);

    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_X_ADM_AUTH_SESSION = "X-ADM-Auth-Session";
    private static final String HEADER_X_SERVER_PROTOCOL_VERSION = "X-Server-Protocol-Version";
    /**
     * Sent on every request as the DEP server protocol version header.
     */
    private static final String X_SERVER_PROTOCOL_VERSION = "2";
    private static final String CONTENT_TYPE = "application/json;charset=UTF8";

    /**
     * These are the raw error bodies the DEP service returns for cursor problems; handleNotOk
     * compares them for exact equality.
     */
    public static final String DEVICE_QUERY_CURSOR_INVALID = "INVALID_CURSOR";
    public static final String DEVICE_QUERY_CURSOR_EXHAUSTED = "EXPIRED_CURSOR";
    public static final String DEVICE_QUERY_CURSOR_REQUIRED = "CURSOR_REQUIRED";
    /**
     * Compared ignoring case, and only together with HTTP 401.
     */
    public static final String SESSION_EXPIRED = "UNAUTHORIZED";

    @Inject
    private HttpConnectionFactory httpConnectionFactory;

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    protected CustomerDAO customerDAO;

    /**
     * <p>
     * Retrieve account information.
     * </p>
     *
     * @param authDTO Authentication DTO for the Dep service
     * @return An response object containing the results of the requested operation
     */
    public AccountDetails getAccountDetails(final AuthDTO authDTO)
            throws AppleDepInvalidServerTokenException, AppleDepWebserviceException, AppleDepSessionExpiredException {
        checkToken(authDTO);

        return requestAndMapResponse(authDTO, null, "GET", config.getCoreAppleDepAccountUrl(), "account details", AccountDetails.class);
    }

    /**
     * Obtain the list of devices associated with a DEP-enabled MDM server.
     *
     * @param authDTO The authentication token to use.
     * @return A list of devices and the cursor for the next list of elements
     * @throws AppleDepInvalidServerTokenException if the access is denied by this token
     * @throws AppleDepWebserviceException         if a generic error occurs.
     */
    public DepDevicesWithCursor<DepDevice> fetchDevices(final AuthDTO authDTO)
            throws AppleDepInvalidServerTokenException, AppleDepWebserviceException, AppleDepSessionExpiredException {
        checkToken(authDTO);
        // The token has already been checked, so this simply runs the cursor variant with a null
        // cursor, i.e. the first page.
        return fetchDevices(authDTO, null);
    }

    /**
     * Obtain the list of devices associated with a DEP-enabled MDM server.
     *
     * @param authDTO The authentication token to use.
     * @param cursor  The last cursor or null for the first request.
     * @return A list of devices and the cursor for the next list of elements
     * @throws AppleDepInvalidServerTokenException if the access is denied by this token
     * @throws AppleDepWebserviceException         if a generic error occurs.
     */
    public DepDevicesWithCursor<DepDevice> fetchDevices(final AuthDTO authDTO, final String cursor)
            throws AppleDepInvalidServerTokenException, AppleDepWebserviceException, AppleDepSessionExpiredException {
        checkToken(authDTO);

        final List<DepDevice> depDevices = new ArrayList<>();
        LimitableRequest request = new LimitableRequest();
        DevicesResponse response = null;

        if (cursor != null) {
            request.setCursor(cursor);
        }
        // The page size comes from configuration; the cursor is sent only when one is given.
        request.setLimit(config.getCoreAppleDepResponseEntryLimit());
        response = requestAndMapResponse(authDTO, request, "POST", config.getCoreAppleDepFetchDevicesUrl(), "devices", DevicesResponse.class);

        if (response.getDevices() != null) {
            depDevices.addAll(response.getDevices());
        }

        // The cursor and the more-to-follow flag are passed back so the caller can request the
        // next page.
        return new DepDevicesWithCursor<>(depDevices, response.getCursor(), response.isMoreToFollow());
    }

    /**
     * Synchronize the list of devices associated with a DEP-enabled MDM server.
     *
     * @param authDTO The authentication token to use.
     * @param cursor  The last cursor or null for the first request.
     * @return A list of devices and the cursor for the next list of elements
     * @throws AppleDepInvalidServerTokenException if the access is denied by this token
     * @throws AppleDepWebserviceException         if a generic error occurs.
     */
    public DepDevicesWithCursor<SyncedDepDevice> syncDevices(final AuthDTO authDTO, final String cursor)
            throws AppleDepInvalidServerTokenException, AppleDepWebserviceException, AppleDepSessionExpiredException {
        checkToken(authDTO);

        final List<SyncedDepDevice> depDevices = new ArrayList<>();
        LimitableRequest request = new LimitableRequest();
        SyncedDevicesResponse response = null;

        request.setLimit(config.getCoreAppleDepResponseEntryLimit());
        // Unlike fetchDevices, the cursor is always set here, even when it is null.
        request.setCursor(cursor);
        response = requestAndMapResponse(authDTO, request, "POST", config.getCoreAppleDepSyncDevicesUrl(), "synced devices", SyncedDevicesResponse.class);

        if (response.getDevices() != null) {
            depDevices.addAll(response.getDevices());
        }

        return new DepDevicesWithCursor<>(depDevices, response.getCursor(), response.isMoreToFollow());
    }

    /**
     * Obtain a list of devices and their corresponding details.
     *
     * @param authDTO           The authentication token to use.
     * @param devicesSerialNumbers a List with serial numbers of devices to get details from Apple
     * @return A map of serial numbers and details of the devices.
     * @throws AppleDepInvalidServerTokenException if the access is denied by this token
     * @throws AppleDepWebserviceException         if a generic error occurs.
     */
    public Map<String, DetailedDepDevice> getDetailedDevices(final AuthDTO authDTO, final List<String> devicesSerialNumbers)
            throws AppleDepInvalidServerTokenException, AppleDepWebserviceException, AppleDepSessionExpiredException {
        checkToken(authDTO);

        final DeviceRequest request = new DeviceRequest(devicesSerialNumbers);
        final DeviceDetailsResponse response = requestAndMapResponse(authDTO, request, "POST", config.getCoreAppleDepDevicesUrl(), "detailed devices",
                DeviceDetailsResponse.class);
        // May be null if the response has no devices map; callers must check.
        return response.getDevices();
    }

    /**
     * Define a new profile using the attributes passed in {@code depProfile}.
     *
     * @param authDTO    The authentication token to use.
     * @param depProfile The profile to define
     * @throws AppleDepInvalidServerTokenException if the access is denied by this token
     * @throws AppleDepWebserviceException         if a generic error occurs.
     */
    public DefineAndAssignProfileResponse defineProfile(final AuthDTO authDTO, final DepProfile depProfile)
            throws AppleDepInvalidServerTokenException, AppleDepWebserviceException, AppleDepSessionExpiredException {
        checkToken(authDTO);
        return requestAndMapResponse(authDTO, depProfile, "POST", config.getCoreAppleDepProfileUrl(), "define profile", DefineAndAssignProfileResponse.class);
    }

    /**
     * Assign an existing profile to a set of devices.
     *
     * @param authDTO               The authentication token to use.
     * @param profileUUID           The already defined profile to assign.
     * @param devicesSerialNumbers  The devices to assign the profile to.
     * @throws AppleDepInvalidServerTokenException if the access is denied by this token
     * @throws AppleDepWebserviceException         if a generic error occurs.
     */
    public DefineAndAssignProfileResponse assignProfile(final AuthDTO authDTO, final String profileUUID, final List<String> devicesSerialNumbers)
            throws AppleDepInvalidServerTokenException, AppleDepWebserviceException, AppleDepSessionExpiredException {
        checkToken(authDTO);
        final AssignProfileRequest request = new AssignProfileRequest(profileUUID, devicesSerialNumbers);
        return requestAndMapResponse(authDTO, request, "PUT", config.getCoreAppleDepAssignProfileUrl(), "assign profile", DefineAndAssignProfileResponse.class);
    }

    /**
     * Fetch details of a defined profile.
     *
     * @param authDTO     The authentication token to use.
     * @param profileUUID The profile UUID to get details from.
     * @throws AppleDepWebserviceException         if a generic error occurs.
     * @throws AppleDepInvalidServerTokenException if the access is denied by this token
     */
    public DepProfile fetchProfile(final AuthDTO authDTO, final String profileUUID)
            throws AppleDepWebserviceException, AppleDepInvalidServerTokenException, AppleDepSessionExpiredException {
        checkToken(authDTO);
        // The uuid is appended unencoded, so it must not contain URL-reserved characters.
        return requestAndMapResponse(authDTO, null, "GET", config.getCoreAppleDepProfileUrl() + "?profile_uuid=" + profileUUID, "fetch profile", DepProfile.class);
    }

    /**
     * Remove the profile assignment from a list of devices.
     *
     * @param authDTO            The authentication token to use.
     * @param devicesSerialNumbers The devices to remove the profile from.
     * @throws AppleDepInvalidServerTokenException if the access is denied by this token
     * @throws AppleDepWebserviceException         if a generic error occurs.
     */
    public ProfileResponse removeProfile(final AuthDTO authDTO, final List<String> devicesSerialNumbers)
            throws AppleDepInvalidServerTokenException, AppleDepWebserviceException, AppleDepSessionExpiredException {
        checkToken(authDTO);
        final DeviceRequest request = new DeviceRequest(devicesSerialNumbers);
        return requestAndMapResponse(authDTO, request, "DELETE", config.getCoreAppleDepAssignProfileUrl(), "remove profile", ProfileResponse.class);
    }

    public void checkToken(final AuthDTO authDTO) throws AppleDepInvalidServerTokenException {
        // Blank tokens are rejected, and so are tokens the DTO itself reports as not valid,
        // including ones replaced with "invalid" after a 401.
        if (authDTO == null || StringUtils.isBlank(authDTO.getAcessToken()) || !authDTO.isValid()) {
            throw new AppleDepInvalidServerTokenException();
        }
    }

    protected HttpURLConnection openBidirectionalJsonHttpGetConnection(final AuthDTO authDTO, final String serviceUrl) throws HttpConnectionException {
        final HttpURLConnection conn = httpConnectionFactory.openHttpConnection(serviceUrl, false);
        conn.setRequestProperty(HEADER_CONTENT_TYPE, CONTENT_TYPE);
        conn.setRequestProperty(HEADER_X_SERVER_PROTOCOL_VERSION, X_SERVER_PROTOCOL_VERSION);
        // The current session token is sent on every call; replaceAuthTokenFromHeader may change
        // it after each response.
        conn.setRequestProperty(HEADER_X_ADM_AUTH_SESSION, authDTO.getAcessToken());
        conn.setUseCaches(false);
        conn.setDoInput(true);
        // Output is enabled even for GET and DELETE; a body is written only when a request object
        // exists.
        conn.setDoOutput(true);
        return conn;
    }

    protected String contentToString(final InputStream in) throws IOException {
        // the error stream is null when the server sent no body
        if (in == null) {
            return "";
        }
        try {
            // Bytes are decoded in 1024-byte chunks, so a multi-byte UTF-8 character that is split
            // across a chunk boundary is decoded wrongly.
            final byte[] buf = new byte[1024];
            final StringBuilder sb = new StringBuilder();

            int read = 0;
            while ((read = in.read(buf)) != -1) {
                sb.append(new String(buf, 0, read, StandardCharsets.UTF_8));
            }
            return sb.toString();
        } finally {
            // The stream is always closed, even when reading fails.
            IOUtils.closeQuietly(in);
        }
    }

    protected void handleUnauthorized(final AuthDTO authDTO, final int responseCode) {
        //mark access token as invalid so structures which hold authdtos will know this one needs to be refreshed
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // Only 401 invalidates the token, and this happens before handleNotOk, so the DTO is
            // marked even when an exception is thrown next.
            authDTO.updateAccessToken("invalid");
        }
    }

    protected void replaceAuthTokenFromHeader(final AuthDTO authDTO, final HttpURLConnection conn) {
        final String xAuthHeader = conn.getHeaderField(HEADER_X_ADM_AUTH_SESSION);
        // The service may rotate the session token; a blank header keeps the current one.
        if (StringUtils.isNotBlank(xAuthHeader)) {
            //update access token
            authDTO.updateAccessToken(xAuthHeader);
        }
    }

    protected void handleNotOk(final int responseCode, final HttpURLConnection conn, final String nameForLog)
            throws AppleDepWebserviceException, IOException, AppleDepSessionExpiredException {
        if (responseCode != HttpURLConnection.HTTP_OK) {
            String responseBody = contentToString(conn.getErrorStream());
            final String message = "could not " + nameForLog + ": " + responseCode + " " + responseBody;
            // Cursor errors are recognised by the body alone, whatever the status code, and are
            // wrapped so callers can restart paging.
            if (DEVICE_QUERY_CURSOR_EXHAUSTED.equals(responseBody)
                    || DEVICE_QUERY_CURSOR_INVALID.equals(responseBody)
                    || DEVICE_QUERY_CURSOR_REQUIRED.equals(responseBody)) {
                throw new AppleDepWebserviceException(message,
                        new AppleDepWebserviceDeviceQueryCursorException("could not " + nameForLog + ": " + responseCode, responseBody))
                        .setHttpStatusCode(responseCode)
                        .setAppleErrorKey(responseBody);
            }

            // Checked after the cursor keys, so a cursor key never gets reported as an expired
            // session.
            if (SESSION_EXPIRED.equalsIgnoreCase(responseBody) && responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new AppleDepSessionExpiredException();
            }

            // Every other non-200 status, including other 2xx codes, is treated as a failure.
            throw new AppleDepWebserviceException(message).setHttpStatusCode(responseCode).setAppleErrorKey(responseBody);
        }
    }

    protected <T> T requestAndMapResponse(final AuthDTO authDTO, final Object request, final String httpMethod, final String serviceUrl, final String nameForLog, final Class<T> returnType) throws AppleDepWebserviceException, AppleDepSessionExpiredException {
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            conn = this.openBidirectionalJsonHttpGetConnection(authDTO, serviceUrl);
            conn.setRequestMethod(httpMethod);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("request with json: " + request);
            }

            if (request != null) {
                // The request is serialised straight into the connection stream; getResponseCode
                // below sends it.
                JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValue(conn.getOutputStream(), request);
            }
            int responseCode = conn.getResponseCode();
            handleUnauthorized(authDTO, responseCode);
            // Must run before getInputStream, which would throw IOException on an error status and
            // lose the error body.
            handleNotOk(responseCode, conn, nameForLog);

            in = conn.getInputStream();
            T response = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(in, returnType);

            // The token is replaced only after a successful parse, so a failed response never
            // rotates the token.
            replaceAuthTokenFromHeader(authDTO, conn);
            conn.disconnect();
            LOGGER.debug("received " + nameForLog + " \"" + response + "\"");
            return response;
        } catch (IOException | HttpConnectionException e) {
            // Connection and parse failures are wrapped; disconnect is skipped on every error
            // path.
            throw new AppleDepWebserviceException("could not perform request for " + nameForLog, e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
}
