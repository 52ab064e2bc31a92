/*
 * Proxies Exchange ActiveSync traffic from devices to the configured Exchange server and can gate
 * each request by a per-device permission. Each of doGet, doOptions and doPost first runs
 * checkConfiguration. When verification is enabled, it then extracts a device ID and asks
 * getTrafficPermission, which checks the permission cache, then the database, then optionally the
 * ActiveSync ID resolver, and caches and access-logs the result. An allowed request is forwarded
 * through a connection built by createExchangeConnection, and POST bodies are streamed by
 * copyStreams. handleExchangeResponse then maps the Exchange status, copies headers through
 * transferHeaders, and either streams the body, sends 449, or sends an empty body.
 */
package com.dalvavio.mobilecontrol.easproxy.easproxyservlet;

import com.dalvavio.mobilecontrol.easproxy.easproxyservlet.accesslog.AccessLogger;
import com.dalvavio.mobilecontrol.easproxy.easproxyservlet.dbaccess.DatabaseAccess;
import com.dalvavio.mobilecontrol.easproxy.easproxyservlet.permissioncache.PermissionCache;
import com.dalvavio.mobilecontrol.easproxy.easproxyservlet.permissioncache.TrafficPermission;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.ManagedSecureRandom;
import com.dalvavio.mobilecontrol.server.commons.tools.WrappedSSLSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * servlet that proxies exchange active sync requests
 */
@RequestScoped
@WebServlet(name = "ProxyServlet", urlPatterns = { "/*" })
public class ProxyServlet extends HttpServlet {

    private static final long serialVersionUID = -537983227649452911L;

    private static final Logger LOGGER = Logger.getLogger(ProxyServlet.class);

    // Lookup table for getHexString: a nibble value from 0 to 15 indexes the matching uppercase
    // hex digit.
    private static final String HEXES = "0123456789ABCDEF";

    private static final String DISPLAY_NAME = "Exchange ActiveSync Proxy";

    // Query parameter read by extractDeviceIdAsString whenever the request does not have exactly
    // one parameter.
    private static final String REQUEST_PARAM_DEVICEID = "DeviceId";

    // position of the byte that holds the length of the device ID
    private final static int BASE64_POSITION_DEVICEID_LENGTH = 4;

    // position where the bytes of the device ID are stored
    private final static int BASE64_POSITION_DEVICEID = 5;

    // retry after sending provision status code
    protected static final int STATUS_CODE_MS_RETRY_PROVISION_COMMAND = 449;

    // okay status code
    protected static final int STATUS_CODE_OKAY = 200;

    // name of the header that specifies how the transfered content is encoded
    public static final String RESPONSE_HEADER_TRANSFER_ENCODING = "Transfer-Encoding";

    public static final String RESPONSE_HEADER_CONTENT_ENCODING = "Content-Encoding";

    // the server header
    public static final String RESPONSE_HEADER_SERVER = "Server";

    // the active sync server header
    public static final String RESPONSE_HEADER_MS_SERVER_ACTIVE_SYNC = "MS-Server-ActiveSync";

    // Header names are written in lowercase; HttpServletRequest.getHeader matches header names
    // case-insensitively, so the device's own capitalisation does not matter.
    private static final String REQUEST_HEADER_ACTIVESYNC_PROTO_VERSION = "ms-asprotocolversion";

    private static final String REQUEST_HEADER_USERAGENT = "user-agent";

    private static final String REQUEST_HEADER_AUTHORIZATION = "authorization";

    // Query parameter checked first by extractUserNameFromRequest, before the authorization header
    // is used.
    private static final String REQUEST_PARAMETER_USER = "User";

    private static final String REQUEST_PARAMETER_DEVICETYPE = "DeviceType";

    // Matched with contains(), so it may appear anywhere in the header value; only its first
    // occurrence is removed before the remainder is base64-decoded.
    private static final String BASIC_AUTHORIZATION = "Basic";

    // Only the first occurrence splits the decoded credentials, so a password that contains this
    // character stays whole in the second part.
    private static final String USERNAME_PASSWORD_SEPERATOR = ":";

    // ActiveSync ID that getTrafficPermission allows without touching the cache, database or
    // resolver.
    protected static final String ACTIVESYNCID_VALIDATE = "validate";

    // Body that doGet writes when verification is on and no device ID can be found, for example a
    // plain GET with no query.
    private static final String DO_GET_TEST_MSG = "<html lang=\"en\"><head><title>" + DISPLAY_NAME + "</title></head><body>"
        + DISPLAY_NAME + " running.</body></html>";

    // Written only by doGet when checkConfiguration fails; doOptions and doPost just set a 500
    // status on that path.
    private static final String DO_GET_TEST_MSG_CONFIG_INCOMPLETE = "<html lang=\"en\"><head><title>" + DISPLAY_NAME
        + "</title></head><body>" + DISPLAY_NAME + " running. The configuration is incomplete</body></html>";

    // Supplies the Exchange URL, the response codes, timeouts, TLS keystore, password and feature
    // flags. It is queried on each request rather than copied into fields.
    @Inject
    MdmSystemConfiguration config;

    @Inject
    DatabaseAccess dbAccess;

    // Checked first by getTrafficPermission. A null result means there is no entry and triggers
    // the database lookup.
    @Inject
    PermissionCache permissionCache;

    // Called only when the database reports UNKNOWN_ACTIVE_SYNC_ID and the resolver flag is
    // enabled.
    @Inject
    ActiveSyncIdResolver resolver;

    // Provides the TLS protocol list that createExchangeConnection hands to
    // WrappedSSLSocketFactory.
    @Inject
    SystemProperties systemProperties;

    @Override
    public void init() throws ServletException {

        super.init();

    }

    boolean checkConfiguration() {

        String exchangeUrl = config.getEasExchangeUrl();

        if (StringUtils.isBlank(exchangeUrl)) {
            LOGGER.error("required configuration \"config.eas.exchangeUrl\" is missing");
            return false;
        }

        if (!exchangeUrl.toLowerCase().startsWith("http://") && !exchangeUrl.toLowerCase().startsWith("https://")) {
            LOGGER.error("the protocol for configuration \"config.eas.exchangeUrl\" is not allowed");
            return false;
        }

        if (config.isEasActiveSyncIdResolverEnabled() && StringUtils.isBlank(config.getEasActiveSyncUsernameProperty())) {
            LOGGER.error("required configuration \"config.eas.activeSyncUsernameProperty\" is missing");
            return false;
        }

        return true;
    }

    // A missing device ID here yields the test page together with the internal-error code. GET
    // forwards no body, and the Exchange response is relayed by handleExchangeResponse.
    @Override
    protected void doGet(final HttpServletRequest deviceRequest, final HttpServletResponse deviceResponse) throws ServletException {

        LOGGER.debug("doGet()");

        // Clears the container's default content type; receiveResponseCodeFromExchange and
        // transferHeaders later set it from the Exchange reply.
        deviceResponse.setContentType("");

        if (!checkConfiguration()) {
            LOGGER.error("cannot proceed eas get request because configuration is not completed");
            // The writer is used only on paths that return immediately, because
            // handleStatusCodeOkay later needs getOutputStream, and a servlet response cannot use
            // both.
            writeToResponse(deviceResponse, DO_GET_TEST_MSG_CONFIG_INCOMPLETE);
            deviceResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }

        // extract device Id
        String deviceId = null;

        // try to get a permission
        if (config.getEasVerificationEnabled()) {

            // Filled only when verification is enabled; with verification off, deviceId stays null
            // and every request is forwarded unchecked.
            TrafficPermission permission = null;

            try {
                deviceId = extractDeviceIdFromRequest(deviceRequest);

                if (deviceId != null) {

                    permission = getTrafficPermission(deviceId, deviceRequest);

                    // INTERNAL_ERROR maps to the configured internal-error code; any other result
                    // that is not TRAFFIC_ALLOWED maps to the access-denied code, and the request
                    // never reaches Exchange.
                    if (TrafficPermission.INTERNAL_ERROR == permission) {
                        deviceResponse.setStatus(config.getEasResponseCodeInternalError());
                        return;
                    } else if (TrafficPermission.TRAFFIC_ALLOWED != permission) {
                        // send defined response
                        deviceResponse.setStatus(config.getEasResponseCodeAccessDenied());
                        return;
                    }
                }

            } catch (DeviceIdNotFoundException e) {
                // Only logged at trace level, because a missing ID is expected for simple probes
                // of the proxy address.
                LOGGER.trace(e);

                writeToResponse(deviceResponse, DO_GET_TEST_MSG);
                deviceResponse.setStatus(config.getEasResponseCodeInternalError());
                return;
            }
        }

        HttpURLConnection exchangeConnection = null;

        try {

            // createExchangeConnection only builds and configures the connection; nothing goes
            // over the network until connect() below.
            exchangeConnection = createExchangeConnection(deviceRequest);

            // no output necessary
            exchangeConnection.setDoOutput(false);
            // but we need the response
            exchangeConnection.setDoInput(true);

            exchangeConnection.setUseCaches(false);

            LOGGER.debug("try to open connection to exchange");
            // A TLS setup failure is wrapped as an IOException inside createExchangeConnection, so
            // it also lands in this catch and yields the internal-error code.
            exchangeConnection.connect();
            LOGGER.debug("connection to exchange established");
        } catch (IOException e) {
            LOGGER.error("could not connect to '" + config.getEasExchangeUrl() + "'", e);
            deviceResponse.setStatus(config.getEasResponseCodeInternalError());
            return;
        }

        // handle error messages and transfer exchange response to device
        handleExchangeResponse(deviceId, exchangeConnection, deviceResponse);
    }

    // Matches doGet, with two differences: marked test requests are rejected with 400, and a
    // missing device ID does not stop the request. The catch only logs it, so the request is
    // forwarded with a null deviceId and logs show "[null]".
    @Override
    protected void doOptions(final HttpServletRequest deviceRequest, final HttpServletResponse deviceResponse)
        throws ServletException {

        LOGGER.debug("doOptions()");

        // test requests are marked with this header and are dropped
        String testRequest = deviceRequest.getHeader("X-SMC-REQUEST");
        // Calling equals on the constant keeps a missing header (null) from throwing.
        if ("testRequest".equals(testRequest)) {
            LOGGER.warn("received request is smc test request. drop this request");
            deviceResponse.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        deviceResponse.setContentType("");

        if (!checkConfiguration()) {
            LOGGER.error("cannot proceed eas get request because configuration is not completed");
            deviceResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }

        // extract device Id
        String deviceId = null;

        // Same permission gate as doGet. A denied or failed permission still ends the request
        // before any connection is opened.
        if (config.getEasVerificationEnabled()) {

            TrafficPermission permission = null;

            try {
                deviceId = extractDeviceIdFromRequest(deviceRequest);

                if (deviceId != null) {

                    permission = getTrafficPermission(deviceId, deviceRequest);

                    if (TrafficPermission.INTERNAL_ERROR == permission) {
                        deviceResponse.setStatus(config.getEasResponseCodeInternalError());
                        return;
                    } else if (TrafficPermission.TRAFFIC_ALLOWED != permission) {
                        deviceResponse.setStatus(config.getEasResponseCodeAccessDenied());
                        return;
                    }
                }

            } catch (DeviceIdNotFoundException e) {
                // Falls through to forwarding instead of returning, unlike doGet and doPost.
                LOGGER.trace(e);
            }
        }

        HttpURLConnection exchangeConnection = null;

        try {

            exchangeConnection = createExchangeConnection(deviceRequest);

            // no output necessary
            exchangeConnection.setDoOutput(false);
            // but we need the response
            exchangeConnection.setDoInput(true);

            exchangeConnection.setUseCaches(false);

            LOGGER.debug("try to open connection to exchange");
            exchangeConnection.connect();
            LOGGER.debug("connection to exchange established");
        } catch (IOException e) {
            LOGGER.error("could not connect to '" + config.getEasExchangeUrl() + "'", e);
            deviceResponse.setStatus(config.getEasResponseCodeInternalError());
            return;
        }

        // handle error messages and transfer exchange response to device
        handleExchangeResponse(deviceId, exchangeConnection, deviceResponse);

    }

    // Unlike doGet, a missing device ID yields only the internal-error status with no body. The
    // device's request body is streamed to Exchange before the response is read.
    @Override
    protected void doPost(final HttpServletRequest deviceRequest, final HttpServletResponse deviceResponse) throws ServletException {

        LOGGER.debug("doPost()");

        deviceResponse.setContentType("");

        if (!checkConfiguration()) {
            LOGGER.error("cannot proceed eas get request because configuration is not completed");
            deviceResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }

        // extract device Id
        String deviceId = null;

        // try to get a permission
        if (config.getEasVerificationEnabled()) {

            TrafficPermission permission = null;

            try {
                deviceId = extractDeviceIdFromRequest(deviceRequest);

                if (deviceId != null) {

                    permission = getTrafficPermission(deviceId, deviceRequest);

                    if (TrafficPermission.INTERNAL_ERROR == permission) {
                        deviceResponse.setStatus(config.getEasResponseCodeInternalError());
                        return;
                    } else if (TrafficPermission.TRAFFIC_ALLOWED != permission) {
                        // send defined response
                        deviceResponse.setStatus(config.getEasResponseCodeAccessDenied());
                        return;
                    }
                }

            } catch (DeviceIdNotFoundException e) {
                LOGGER.trace(e);

                deviceResponse.setStatus(config.getEasResponseCodeInternalError());
                return;
            }
        }

        HttpURLConnection exchangeConnection = null;

        try {

            // The device headers, including Content-Length, are copied here, before the body is
            // written below.
            exchangeConnection = createExchangeConnection(deviceRequest);

            // output necessary
            exchangeConnection.setDoOutput(true);
            // and input
            exchangeConnection.setDoInput(true);

            // Only POST enables caches and sets an accept header. The accept header is set after
            // createExchangeConnection has copied the device headers, so it is applied last.
            exchangeConnection.setUseCaches(true);
            exchangeConnection.setRequestProperty("accept", "*/*");

            LOGGER.debug("try to open connection to exchange");
            exchangeConnection.connect();
            LOGGER.debug("connection to exchange established");
        } catch (IOException e) {
            LOGGER.error("could not connect to '" + config.getEasExchangeUrl() + "'", e);
            deviceResponse.setStatus(config.getEasResponseCodeInternalError());
            return;
        }

        // transfer device request to exchange
        try {
            // copyStreams closes both streams. Closing the Exchange output stream ends the request
            // body before handleExchangeResponse asks for the response code. The kB figure uses
            // integer division: 1500 bytes logs 1 kB, and 800 bytes logs 0 kB.
            long dataSize = this.copyStreams(deviceRequest.getInputStream(), exchangeConnection.getOutputStream());

            LOGGER.info("[" + deviceId + "] transferred " + dataSize / 1024 + " kB to exchange");

        } catch (IOException e) {
            LOGGER.error(String.format("%s: %s", "could not send data to '"
                + config.getEasExchangeUrl() + "' " + e.getMessage(), e.getMessage()));
            // The full stack trace goes to debug only; the error line carries just the messages.
            LOGGER.debug("Stacktrace of caught error", e);

            deviceResponse.setStatus(config.getEasResponseCodeInternalError());
            return;
        }

        // handle error messages and transfer exchange response to device
        handleExchangeResponse(deviceId, exchangeConnection, deviceResponse);

    }

    /**
     * Transfers response from exchange to device
     * 
     */
    protected void handleStatusCodeOkay(HttpURLConnection exchangeConnection, HttpServletResponse deviceResponse, String deviceId)
        throws IOException {

        // Called from handleExchangeResponse only after setStatus and transferHeaders. Closing the
        // servlet output stream inside copyStreams commits the response, so nothing can be changed
        // after this.
        LOGGER.debug("handleStatusCodeOkay()");

        long dataSize = this.copyStreams(exchangeConnection.getInputStream(), deviceResponse.getOutputStream());
        // Same integer kB rounding as doPost; bodies smaller than 1024 bytes log 0 kB.
        LOGGER.info("[" + deviceId + "] transferred " + dataSize / 1024 + " kB to device");

    }

    /**
     * sends the retry provision command status code to the device
     */
    protected void handleRetryAfterSendingProvisionCommandStatus(HttpServletResponse deviceResponse) throws IOException {

        LOGGER.debug("handleRetryAfterSendingProvisioningCommandStatus()");

        LOGGER.debug("overriding header: 'Content-Length' with value '0'");

        // Passing a null message still commits the response with status 449. The headers already
        // copied by transferHeaders stay in place, apart from the two encoding headers it skipped
        // for this code.
        deviceResponse.sendError(STATUS_CODE_MS_RETRY_PROVISION_COMMAND, null);

    }

    // Only the string form decides whether the ID is missing, so the hex form is tried only after
    // the string form succeeded. For a request with several parameters such as DeviceId=ABC123,
    // the hex form is null and "ABC123" is returned. For a single base64 parameter, the hex of the
    // raw ID bytes replaces the string form. A hex failure is logged and falls back to the string
    // form.
    protected String extractDeviceIdFromRequest(HttpServletRequest request) throws DeviceIdNotFoundException {

        LOGGER.debug("extractDeviceIdFromRequest()");

        String deviceId = extractDeviceIdAsString(request);

        if (null == deviceId || deviceId.length() < 1) {
            throw new DeviceIdNotFoundException("could not find device id in request");
        }

        String hexDeviceId = extractDeviceIdAsHex(request);

        if (hexDeviceId != null && hexDeviceId.length() > 0) {
            deviceId = hexDeviceId;
        }

        LOGGER.debug("extractDeviceIdFromRequest() returns " + deviceId);

        return deviceId;
    }

    /**
     * reads the device id from the DeviceId parameter or, if the request has a single
     * parameter, from the base64 encoded query
     */
    protected String extractDeviceIdAsString(final HttpServletRequest request) {

        // With zero parameters or two or more, getParameter returns the DeviceId value, or null
        // when it is absent. With exactly one parameter, that parameter's name is the whole
        // base64-encoded query.
        LOGGER.debug("extractDeviceIdAsString()");

        String deviceId = null;

        if (request.getParameterMap().size() != 1) {
            deviceId = request.getParameter(REQUEST_PARAM_DEVICEID);
        } else {

            Enumeration<String> params = request.getParameterNames();

            // Safe to call without hasMoreElements, because the map was just checked to hold
            // exactly one entry.
            String param = params.nextElement();

            if (param != null) {

                StringBuilder sb = new StringBuilder();
                // Form decoding of the query turns '+' into spaces, so spaces are turned back into
                // '+' before base64 decoding. The regex " " matches a single literal space.
                sb.append(param.replaceAll(Matcher.quoteReplacement(" "), Matcher.quoteReplacement("+")));

                // Restores stripped base64 padding. For example, a 22-character value gets "=="
                // and becomes 24 characters, and a 23-character value gets one "=".
                while (sb.length() % 4 != 0) {
                    sb.append('=');
                }

                try {
                    String decoded = new String(Base64.decodeBase64(sb.toString()), StandardCharsets.UTF_8);

                    // The char value itself is the length. For example, a char with value 3 makes
                    // the substring below cover indexes 5 to 7. Any out-of-range index is caught
                    // below and leaves deviceId null.
                    int deviceIdLength = decoded.charAt(BASE64_POSITION_DEVICEID_LENGTH);

                    deviceId = decoded.substring(BASE64_POSITION_DEVICEID, BASE64_POSITION_DEVICEID + deviceIdLength);
                } catch (Exception e) {
                    LOGGER.error("could not get device id from base64 encoded request", e);
                }
            }
        }

        LOGGER.debug("extractDeviceIdAsString returns '" + deviceId + "'");

        return deviceId;
    }

    // Repeats the decoding of extractDeviceIdAsString on raw bytes instead of a UTF-8 string. For
    // example, length byte 2 followed by 0x1A and 0xFF returns "1AFF". Java bytes are signed, so a
    // length byte of 0x80 or more reads as negative; new byte[] then throws, and the catch returns
    // null.
    private String extractDeviceIdAsHex(final HttpServletRequest request) {

        LOGGER.debug("extractDeviceIdAsHex()");

        String deviceId = null;

        // Requests with any other parameter count return null, so the caller keeps the string
        // form.
        if (request.getParameterMap().size() == 1) {

            Enumeration<String> params = request.getParameterNames();

            String param = params.nextElement();

            if (param != null) {

                StringBuilder sb = new StringBuilder();
                sb.append(param.replaceAll(Matcher.quoteReplacement(" "), Matcher.quoteReplacement("+")));

                while (sb.length() % 4 != 0) {
                    sb.append('=');
                }

                try {
                    byte[] decoded = Base64.decodeBase64(sb.toString());

                    int deviceIdLength = decoded[BASE64_POSITION_DEVICEID_LENGTH];

                    byte[] tmpId = new byte[deviceIdLength];
                    System.arraycopy(decoded, BASE64_POSITION_DEVICEID, tmpId, 0, deviceIdLength);

                    deviceId = getHexString(tmpId);
                } catch (Exception e) {
                    LOGGER.error("could not get hex decimal deviceid from base64 encoded request", e);
                }
            }
        }

        LOGGER.debug("extractDeviceIdAsHex returns '" + deviceId + "'");

        return deviceId;
    }

    /**
     * verifies whether access to exchange for given device id should be granted or not
     * 
     * @param activeSyncId
     * @param request
     */
    protected TrafficPermission getTrafficPermission(final String activeSyncId, HttpServletRequest request) {

        LOGGER.debug("getTrafficPermission()");

        // central migration requires to open all connections for the selected server
        if (config.isAllowAllEasTrafficForCentralMigration()) {
            // Returns before any lookup, so nothing is cached or access-logged while the migration
            // flag is set.
            return TrafficPermission.TRAFFIC_ALLOWED;
        }

        // the "validate" device id is always let through
        if (ACTIVESYNCID_VALIDATE.equals(activeSyncId)) {

            LOGGER.info("returning traffic allowed for active sync id '" + activeSyncId + "'");

            return TrafficPermission.TRAFFIC_ALLOWED;
        }

        // Extracted before the cache lookup, although on a cache hit it is used only in the log
        // line below.
        String username = this.extractUserNameFromRequest(request);

        String deviceType = request.getParameter(REQUEST_PARAMETER_DEVICETYPE);

        String protoVersion = request.getHeader(REQUEST_HEADER_ACTIVESYNC_PROTO_VERSION);

        String userAgent = request.getHeader(REQUEST_HEADER_USERAGENT);

        LOGGER.info("[" + activeSyncId + "] verify user '" + AdditionalStringUtils.obfuscate(username) + "' with active sync id '"
            + activeSyncId + "', deviceType is '" + deviceType + "', user-agent is '" + userAgent
            + "', protocol version is '" + protoVersion + "', request method is '" + request.getMethod() + "'");

        // The ID string is used as the cache key exactly as extracted, so the hex form and the
        // string form of one device are separate entries.
        TrafficPermission permission = permissionCache.getTrafficPermission(activeSyncId);

        if (null == permission) {

            permission = dbAccess.lookUpPermissionForActiveSyncId(activeSyncId);

            // UNKNOWN_ACTIVE_SYNC_ID is the only database result that triggers the resolver. The
            // constant's equals is used, so a null result from the database does not throw.
            if (TrafficPermission.UNKNOWN_ACTIVE_SYNC_ID.equals(permission) && config.isEasActiveSyncIdResolverEnabled()) {

                // The resolver's boolean reports whether it wrote to the database. Only true leads
                // to a second lookup; false leaves the permission as UNKNOWN_ACTIVE_SYNC_ID.
                boolean writeDb = resolver.resolveActiveSyncId(username, activeSyncId, config.getEasActiveSyncUsernameProperty());

                if (writeDb) {
                    // lookup again in local database
                    permission = dbAccess.lookUpPermissionForActiveSyncId(activeSyncId);
                }
            }

            // Whatever the final result is gets cached, including UNKNOWN_ACTIVE_SYNC_ID or
            // INTERNAL_ERROR, so later requests for this ID take the cache-hit branch.
            permissionCache.updateTrafficPermission(activeSyncId, permission);

            // write access info to the access log
            AccessLogger.logAccess(activeSyncId, username, permission);
        } else {
            LOGGER.debug("[" + activeSyncId + "] found cached permission " + permission);
        }

        return permission;
    }

    /**
     * retrieve the logon user name
     * 
     * @param request - http servlet request, given by the lower layer to the doGet/doPost callbacks
     */
    protected String extractUserNameFromRequest(HttpServletRequest request) {

        LOGGER.debug("extractUserNameFromRequest()");

        // first try the User parameter
        LOGGER.debug("try to retrieve username from User parameter");

        String username = request.getParameter(REQUEST_PARAMETER_USER);

        // if there is no username in the user parameter
        if (null == username || username.trim().length() == 0) {

            // try again in the authorization header
            LOGGER.debug("try to retrieve username from authorization header");

            // extract the authorization header, which uses base64
            String encoded = request.getHeader(REQUEST_HEADER_AUTHORIZATION);

            if (encoded != null && encoded.contains(BASIC_AUTHORIZATION)) {

                try {
                    // replaceFirst removes the first occurrence of the scheme word, and trim drops
                    // the space that followed it, leaving only the base64 payload.
                    encoded = encoded.replaceFirst(BASIC_AUTHORIZATION, "").trim();

                    final String decoded = new String(Base64.decodeBase64(encoded), StandardCharsets.UTF_8);

                    // Any exception in this block is caught below. username then keeps the value
                    // the User parameter held, which is either null or blank.
                    if (!decoded.contains(USERNAME_PASSWORD_SEPERATOR)) {
                        throw new IllegalArgumentException(
                            "authorization header does not contain username and password seperator");
                    }

                    final String[] split = decoded.split(USERNAME_PASSWORD_SEPERATOR, 2);

                    if (null == split || split.length < 1) {
                        throw new IllegalArgumentException("failed to seperate username and password");
                    }

                    // never log the password here
                    username = split[0];

                } catch (Exception e) {
                    LOGGER.error("failed to extract username from authorization header", e);
                }
            } else {
                LOGGER.error("could not retrieve username from authorization header");
            }
        }

        // Also applies to a name taken from the User parameter, not only to one from the header.
        if (username != null && username.contains("\\")) {
            LOGGER.debug("remove domain from username");

            String[] splited = username.split("\\\\");

            if (splited != null && splited.length == 2) {
                username = splited[1];
            } else {
                LOGGER.error("failed to remove domain from username");

                username = null;
            }

        }

        return username;

    }

    /**
     * creates a http uri connection to the exchange server
     * 
     * @param deviceRequest - the device request
     * @return - connection to the exchange server
     * @throws IOException
     */
    protected HttpURLConnection createExchangeConnection(final HttpServletRequest deviceRequest) throws MalformedURLException,
        IOException {

        LOGGER.debug("createExchangeConnection()");

        // get the exchange url from the configuration
        String configExchangeUrl = config.getEasExchangeUrl();

        StringBuilder urlBuilder = new StringBuilder(configExchangeUrl);

        // get the query string from the devicerequest
        String queryString = deviceRequest.getQueryString();

        // append query string
        if (queryString != null) {
            urlBuilder.append("?");
            urlBuilder.append(queryString);
        } else if ("POST".equalsIgnoreCase(deviceRequest.getMethod()) && !configExchangeUrl.endsWith("/")) {
            // for a POST without query string, add a / if the configExchangeUrl does not end with one
            urlBuilder.append("/");
        }

        URL exchangeUrl = new URL(urlBuilder.toString());
        HttpURLConnection exchangeConnection = null;

        // check if the url protocol is https
        if (exchangeUrl.toString().toLowerCase().startsWith("https://")) {

            // initialize a secure tls connection
            try {

                exchangeConnection = (HttpsURLConnection) exchangeUrl.openConnection();

                // The same KeyStore serves as the trust anchors and as the client key material,
                // which the configured password unlocks. Any client certificate it holds can
                // therefore be presented to Exchange.
                KeyStore trustStore = config.getEasSslTruststoreKeystore();

                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(trustStore);

                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(trustStore, config.getEasSslTruststorePwd());

                SSLContext context = SSLContext.getInstance("TLS");
                context.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(),
                    ManagedSecureRandom.getInstance());

                // make sure that only valid protocols are used
                ((HttpsURLConnection) exchangeConnection).setSSLSocketFactory(new WrappedSSLSocketFactory(context.getSocketFactory(),
                    systemProperties.getProperty("smc.easproxy.tls.protocols")));
            } catch (Exception e) {

                LOGGER.error("could not open ssl connection", e);

                // Every TLS setup failure, including a missing keystore or a wrong password, is
                // rethrown as an IOException, so the callers' IOException handling returns the
                // internal-error code.
                throw new IOException("could not open ssl connection", e);
            }

        } else {
            // if https protocol not set, initialize a simple http connection
            exchangeConnection = (HttpURLConnection) exchangeUrl.openConnection();
        }

        // set the request method to the same method the device used
        exchangeConnection.setRequestMethod(deviceRequest.getMethod());

        LOGGER.debug("---------------------------------------------");

        // copy content type
        if (deviceRequest.getContentType() != null && deviceRequest.getContentType().length() > 0) {

            // Set explicitly here, and skipped in the header loop below, so the header goes out
            // exactly once.
            exchangeConnection.setRequestProperty("content-type", deviceRequest.getContentType());

            LOGGER.debug("adding header: 'content-type' with value '" + deviceRequest.getContentType() + "'");
        } else {
            // When the device sends no content type, a single space is sent rather than leaving
            // the header out.
            exchangeConnection.setRequestProperty("content-type", " ");

            LOGGER.debug("adding header: 'content-type' with value ' '");
        }

        // copy content length
        if (deviceRequest.getContentLength() >= 0) {
            // getContentLength returns -1 when the length is unknown, for example for chunked
            // uploads, and in that case no length header is copied.
            exchangeConnection.setRequestProperty("Content-Length", String.valueOf(deviceRequest.getContentLength()));

            LOGGER.debug("adding header: 'Content-Length' with value '" + String.valueOf(deviceRequest.getContentLength()) + "'");
        }

        Enumeration<String> deviceRequestHeaders = deviceRequest.getHeaderNames();

        // Copies every remaining header with addRequestProperty. getHeader returns only the first
        // value, so a header the device sent several times is forwarded with its first value only.
        // Authorization values are kept out of the debug log.
        while (deviceRequestHeaders.hasMoreElements()) {
            String header = deviceRequestHeaders.nextElement();
            // content type and length were copied above, once
            if ("Content-Length".equalsIgnoreCase(header) || "Content-Type".equalsIgnoreCase(header)) {
                continue;
            }

            exchangeConnection.addRequestProperty(header, deviceRequest.getHeader(header));

            if (!REQUEST_HEADER_AUTHORIZATION.equalsIgnoreCase(header)) {
                LOGGER.debug("adding header: '" + header + "' with value '" + deviceRequest.getHeader(header) + "'");
            }

        }

        // The connect timeout setting is in seconds and is multiplied by 1000. The read timeout
        // value is passed unchanged to setReadTimeout, which takes milliseconds.
        exchangeConnection.setConnectTimeout(config.getEasExchangeConnectTimeout() * 1000);
        exchangeConnection.setReadTimeout(config.getEasExchangeHttpListenerReadTimeout());

        LOGGER.debug("---------------------------------------------");

        return exchangeConnection;

    }

    /**
     * transferes headers of exchange response to device with exchange status code except transfer and content encoding headers
     */
    protected void transferHeaders(HttpURLConnection exchangeConnection, HttpServletResponse deviceResponse, int statusCode) {

        LOGGER.debug("transferHeaders()");

        String contentType = exchangeConnection.getContentType();

        if (StringUtils.isEmpty(contentType)) {
            contentType = "*/*";
        }

        deviceResponse.setContentType(contentType);

        String server = exchangeConnection.getHeaderField(RESPONSE_HEADER_SERVER);
        String msServerActiveSync = exchangeConnection.getHeaderField(RESPONSE_HEADER_MS_SERVER_ACTIVE_SYNC);

        LOGGER.info("received from exchange header 'Server' = '" + server + "' and header 'MS-Server-ActiveSync' = '"
            + msServerActiveSync + "'");

        Map<String, List<String>> exchangeConnectionHeaderFields = exchangeConnection.getHeaderFields();

        Set<Map.Entry<String, List<String>>> exchangeConnectionHeaderFieldsEntrySet = exchangeConnectionHeaderFields.entrySet();

        LOGGER.debug("---------------------------------------------");

        for (Map.Entry<String, List<String>> entry : exchangeConnectionHeaderFieldsEntrySet) {

            String key = entry.getKey();

            // HttpURLConnection lists the status line under a null key; it is skipped because it
            // is not a header.
            if (null == key) {
                continue;
            }

            // remove headers in this case
            if (key.equalsIgnoreCase(RESPONSE_HEADER_TRANSFER_ENCODING) && statusCode == STATUS_CODE_MS_RETRY_PROVISION_COMMAND) {

                LOGGER.debug("statuscode is '" + statusCode + "', ignore header '" + key + "'");

                continue;
            } else if (key.equalsIgnoreCase(RESPONSE_HEADER_CONTENT_ENCODING) && statusCode == STATUS_CODE_MS_RETRY_PROVISION_COMMAND) {

                LOGGER.debug("statuscode is '" + statusCode + "', ignore header '" + key + "'");

                continue;
            }

            List<String> values = entry.getValue();
            StringBuilder sb = new StringBuilder();

            Iterator<String> iter = values.iterator();

            // Joins several values for one name with commas. For example, two values "a" and "b"
            // are sent as "a,b".
            while (iter.hasNext()) {
                sb.append(iter.next());

                if (iter.hasNext()) {
                    sb.append(",");
                }
            }

            LOGGER.debug("setting header: '" + key + "' with value '" + sb.toString() + "'");

            // we only set the header if it is not already set
            if (deviceResponse.getHeader(key) == null) {
                deviceResponse.setHeader(key, sb.toString());
            }

        }

        LOGGER.debug("---------------------------------------------");

    }

    /**
     * Reads the response code of the exchange server and sets the response
     * content type to the content type of the exchange response.
     * 
     * @throws IOException
     */
    protected int receiveResponseCodeFromExchange(HttpURLConnection exchangeConnection, HttpServletResponse response, String deviceId)
        throws IOException {

        LOGGER.debug("receiveResponseCodeFromExchange()");

        LOGGER.debug("setContentType");
        response.setContentType(exchangeConnection.getContentType());

        int exchangeConnectionResponseCode = exchangeConnection.getResponseCode();

        LOGGER.info("[" + deviceId + "] received response code from exchange is " + exchangeConnectionResponseCode);

        // getResponseCode returns -1 when the reply has no readable HTTP status. The configured
        // internal-error code is substituted, and handleExchangeResponse then treats it like any
        // other code.
        if (-1 == exchangeConnectionResponseCode) {

            exchangeConnectionResponseCode = config.getEasResponseCodeInternalError();

            LOGGER.error("[" + deviceId + "] received responsecode -1, sending internalerror '" + exchangeConnectionResponseCode
                + "' back");

        }

        return exchangeConnectionResponseCode;

    }

    /**
     * get hexstring on byte array
     */
    protected String getHexString(final byte[] raw) {

        LOGGER.debug("getHexString()");

        if (raw == null) {
            return null;
        }

        final StringBuilder hex = new StringBuilder(2 * raw.length);

        for (final byte b : raw) {
            hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
        }

        return hex.toString();

    }

    /**
     * Copies the input stream to the output stream and closes both.
     * 
     * @param input
     * @param output
     * @return number of copied bytes
     * @throws IOException
     */
    protected long copyStreams(InputStream input, OutputStream output) throws IOException {
        try {
            return IOUtils.copyLarge(input, output);
        } catch (Exception e) {
            LOGGER.error("An error occurred while reading and writing to streams. " + e.getMessage());
            throw new IOException("An error occurred while reading and writing to streams", e);
        } finally {
            IOUtils.closeQuietly(output);
            IOUtils.closeQuietly(input);
        }
    }

    /**
     * writes a message to the response writer.
     * 
     * @param deviceResponse
     * @param output
     */
    protected void writeToResponse(final HttpServletResponse deviceResponse, final String output) {

        try {
            deviceResponse.getWriter().write(output);
        } catch (IOException e) {
            LOGGER.error("unable to write message.", e);
        }
    }

    // Runs in a fixed order: read the status code, copy the headers, then act on the code. Status
    // 449 goes to sendError with no body. Status 200 sets the status and streams the Exchange
    // body. Any other code, for example 401, sets that status and a zero Content-Length, and the
    // Exchange body is never read.
    protected void handleExchangeResponse(String deviceId, final HttpURLConnection exchangeConnection,
        final HttpServletResponse deviceResponse) {
        // handle response code
        int responseCode;

        try {
            responseCode = receiveResponseCodeFromExchange(exchangeConnection, deviceResponse, deviceId);

        } catch (IOException ioex) {

            LOGGER.error("[" + deviceId + "] could not transfer response code, " + ioex.getClass().getName() + ", " + ioex.getMessage());

            LOGGER.debug("[" + deviceId + "] could not transferResponse()", ioex);

            // Only the status is set; no headers or body from Exchange reach the device on this
            // path.
            deviceResponse.setStatus(config.getEasResponseCodeInternalError());

            return;
        }

        // Runs before setStatus and sendError below, so the copied headers are in place before the
        // response is committed.
        transferHeaders(exchangeConnection, deviceResponse, responseCode);

        if (responseCode == STATUS_CODE_MS_RETRY_PROVISION_COMMAND) {
            // set special headers
            try {

                handleRetryAfterSendingProvisionCommandStatus(deviceResponse);

            } catch (IOException e) {

                LOGGER.error("[" + deviceId + "] handle retry after sending provision command status failed", e);

                // Once sendError has committed the response, the container may ignore this status
                // change.
                deviceResponse.setStatus(config.getEasResponseCodeInternalError());

                return;

            }

        } else {
            // transfer status code
            deviceResponse.setStatus(responseCode);

            if (responseCode == STATUS_CODE_OKAY) {
                try {
                    // transfer data from exchange to device
                    handleStatusCodeOkay(exchangeConnection, deviceResponse, deviceId);
                } catch (IOException e) {

                    LOGGER.error("[" + deviceId + "] failed sending ok to device. " + e.getMessage());
                    LOGGER.debug("Stacktrace of caught error", e);

                    // If some of the body was already streamed, the response is committed and this
                    // status change may have no effect.
                    deviceResponse.setStatus(config.getEasResponseCodeInternalError());

                    return;
                }
            } else {
                // no body is transferred for other status codes
                deviceResponse.setHeader("Content-Length", "0");
            }
        }
    }
}
