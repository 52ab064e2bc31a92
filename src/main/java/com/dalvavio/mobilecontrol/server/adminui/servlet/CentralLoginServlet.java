package com.dalvavio.mobilecontrol.server.adminui.servlet;

import com.dalvavio.mobilecontrol.server.commons.cache.Cache;
import com.dalvavio.mobilecontrol.server.commons.cache.CacheContainer;
import com.dalvavio.mobilecontrol.server.commons.cache.CloudLoginRedirect;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.locale.SupportedLocale;
import com.dalvavio.mobilecontrol.server.commons.login.BasicCloudSessionInformation;
import com.dalvavio.mobilecontrol.server.commons.login.CloudSessionInformation;
import com.dalvavio.mobilecontrol.server.commons.login.CloudSessionService;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUserDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser_;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.ManagedSecureRandom;
import com.dalvavio.mobilecontrol.server.commons.tools.login.SMCPrincipal;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * This servlet is invoked by the SMC Cloud providing a two-step login. It provides the following features:
 *
 * <ul>
 * <li>HTTP POST method: implements the first step, returns a URL with a one-time token</li>
 * <li>HTTP GET method: implements the second step, redirect to GUI</li>
 * <li>HTTP OPTIONS method: provides a way of knowing if the intended request method is allowed</li>
 * <li>All other HTTP methods will respond with 405 error status</li>
 * </ul>
 */
@RequestScoped
@WebServlet(displayName = "CentralLoginServlet", urlPatterns = "/sso")
@Interceptors(DebugMethodCallInterceptor.class)
public class CentralLoginServlet extends HttpServlet {
    private static final long serialVersionUID = -7563808290026544333L;
    private static final Logger LOGGER = Logger.getLogger( CentralLoginServlet.class);

    private static final int MAXIMUM_READ_BYTES = 512;

    private static final String REQUEST_PARAMETER_TOKEN = "t";

    static final int TOKEN_BYTES_LENGTH = 64;
    public static final String USER_CUSTOMER_SEPARATOR = "[@]";

    @Inject @BasicCloudSessionInformation
    private CloudSessionService cloudSessionService;
    @Inject
    private MdmUserDAO mdmUserDAO;
    @Inject
    private DeviceDAO deviceDAO;
    @Inject
    private CacheContainer cacheContainer;
    @Inject
    private SystemProperties systemProperties;

    /**
     * How long the token will be kept in cache.
     */
    static final long TOKEN_VALIDITY_SECONDS = 10L;

    /**
     * Check if the given request must be allowed.
     *
     * @param request
     * @return <code>true</code> if the given request must be allowed; <code>false</code> otherwise
     */
    protected boolean isAllowed(final HttpServletRequest request) {
        // Requests are refused unless this instance runs as the Central backend; the method name
        // does not change the result.
        boolean isAllowed = systemProperties.isCentralBackend();

        final String reqMethod = request.getMethod();
        if ("GET".equalsIgnoreCase(reqMethod) || "OPTIONS".equalsIgnoreCase(reqMethod) || "POST".equalsIgnoreCase(reqMethod)) {
            // OK
            isAllowed &= true;
        }

        return isAllowed;
    }

    /**
     * Parse and validate the request JSON.
     *
     * @param request
     * @return The request as JSON or {@code null} if errors occurred during processing.
     */
    protected CloudLoginRequestJson parseAndValidateRequestJson(final HttpServletRequest request) {
        try {
            // check if there is a body available
            if (request.getContentLength() < 1) {
                return null;
            }

            // read body with maximum allowed bytes
            final int bytes = Math.min(request.getContentLength(), MAXIMUM_READ_BYTES);
            final byte[] buffer = new byte[bytes];
            IOUtils.readFully(request.getInputStream(), buffer, 0, bytes);

            // unmarshall JSON
            final CloudLoginRequestJson requestJson = JSONTools.fromJson(buffer, CloudLoginRequestJson.class);

            // check the request parameters
            if (!CloudLoginRequestJson.isValid(requestJson.getTargetId())) {
                return null;
            }
            if (StringUtils.isEmpty(requestJson.getHmrToken()) || StringUtils.isEmpty(requestJson.getTargetId())) {
                return null;
            }
            // Only device and user targets need a cloudId; the other targets may leave it empty.
            if ((requestJson.getTargetId().equals("device") || requestJson.getTargetId().equals("user"))
                    && StringUtils.isEmpty(requestJson.getCloudId())) {
                return null;
            }

            return requestJson;
        } catch (Exception ex) {
            // error while reading JSON
            ExceptionConstants.handleKnownException(LOGGER, ex, "Failed to parse request");
            return null;
        }
    }

    @Override
    protected void doPost(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
        if (!isAllowed(req)) {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        final CloudLoginRequestJson requestJson = parseAndValidateRequestJson(req);
        if (requestJson == null) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        // get session information
        final CloudSessionInformation cloudSessionInformation = cloudSessionService.getCloudSessionInformation(requestJson.getHmrToken());
        if (cloudSessionInformation == null) {
            // HMR-Token is invalid
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        // fetch cloud admin
        MdmUser user = cloudSessionInformation.getMdmUser();

        if (user == null) {
            LOGGER.error("Login failed. There is no admin for this cloudAdminId ("
                    + cloudSessionInformation.getCloudUserId() + ") and customerId ("
                    + cloudSessionInformation.getCloudCustomerId() + ")");
            handleUnauthorizedStatus(resp);
            return;
        }

        //save cloudaccount info

        try {
            // The cloud admin is saved before any further checks, so the stored account reflects
            // the current session even if the login is rejected later on.
            user = mdmUserDAO.save(user, "system");
        } catch (Exception e) {
            LOGGER.error("Login failed. Could not save admin for this cloudAdminId ("
                    + cloudSessionInformation.getCloudUserId() + ") and customerId ("
                    + cloudSessionInformation.getCloudCustomerId() + ")");
            handleUnauthorizedStatus(resp);
            return;
        }

        final Customer customer = user.getCustomer();
        // A disabled customer is refused with 401 even though its HMR token was valid.
        if (user.getCustomer().getDisabled()) {
            LOGGER.info("customer \"" + customer.getCustomerId() + "\" is disabled");
            handleUnauthorizedStatus(resp);
            return;
        }

        // check access to specific resource with owner check
        String redirectUri = "/admin";
        try {
            if ("device".equals(requestJson.getTargetId())) {
                redirectUri += determineDeviceRedirectUri(requestJson, customer);
            } else if ("devicelist".equals(requestJson.getTargetId())) {
                redirectUri += "/content/devices/listDevices.xhtml";
            } else if ("enroll".equals(requestJson.getTargetId())) {
                redirectUri += "/content/index.xhtml?new=true";
            } else if ("settings_apple".equals(requestJson.getTargetId())) {
                redirectUri += "/content/settings/apple_setup/showAppleSettingTabs.xhtml" + getTabForSettingsFromAdditionalItems(requestJson.getAdditionalParams());
            } else if ("user".equals(requestJson.getTargetId())) {
                LOGGER.debug("Redirecting to user is currently not implemented");
                resp.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
                return;
            }
        }
        catch(final ObjectNotFoundException e){
        // For targets other than device, a missing entity returns 404; a missing device falls back
        // to the device list instead.
        if (!requestJson.getTargetId().equals("device")) {
            //Devices are going to be handled in a special way
            ExceptionConstants.handleKnownException(LOGGER, e, "Login failed. Unauthorized access to requested device/user for this customer");
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        } else {
            // if a device cannot be found we will fall back to the deviceList and leave it to the gui to show a warning
            redirectUri += "/content/devices/listDevices.xhtml";
        }
    }catch(
    final Exception e1)

    {
        LOGGER.error("Failed accessing database to check for target entity", e1);
        handleUnauthorizedStatus(resp);
        return;
    }


        try

    {
        String requestedLocale = requestJson.getLocale();
        LOGGER.debug("requestedLocale is: " + requestedLocale);
        if (StringUtils.isNotBlank(requestedLocale)) {
            String storedLocale = user.getPropertyValue("gui_locale");
            requestedLocale = SupportedLocale.getDefaultIfNotSupported(requestedLocale);

            // update only if it changed
            if (!requestedLocale.equals(storedLocale)) {
                user.setProperty("gui_locale", requestedLocale);
                this.mdmUserDAO.save(user, "system");
            }
        }
    }catch(
    final Exception e1)

    {
        LOGGER.error("Couldn't set locale for user: " + user, e1);
    }

        try

    {
        //generate a temporary one timeusable cachekey with a lifetime of 10 sec
        final byte[] randomToken = new byte[TOKEN_BYTES_LENGTH];
        ManagedSecureRandom.getInstance().nextBytes(randomToken);
        final String token = Base64.encodeBase64URLSafeString(randomToken);

        // May be null if the Origin header or source path is blank or the combined value fails the
        // whitelist; refreshSessionAttributes then removes the request-referer attribute.
        final String centralRefererUrl = acquireCentralRefererUrl(req, requestJson);

        final Cache<String, CloudLoginRedirect> cache = cacheContainer.getCache("adminAuthTokenCache", CloudLoginRedirect.class);
        final CloudLoginRedirect cacheEntry = new CloudLoginRedirect(customer.getCustomerId(), user.getUserId(), redirectUri, requestJson.getHmrToken(), centralRefererUrl);
        // The entry expires after TOKEN_VALIDITY_SECONDS (10 s), so the client must call the GET
        // step with the returned token within that time.
        cache.put(token, cacheEntry, TOKEN_VALIDITY_SECONDS, TimeUnit.SECONDS);

        // write URL with generated token to client
        resp.getWriter().println("/admin/sso?t=" + token);
        // return status code 200
        resp.setStatus(HttpServletResponse.SC_OK);
    }catch(
    final Exception e)

    {
        LOGGER.error("Error caching sso session", e);
        // return status code 500
        resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
}

    String acquireCentralRefererUrl(final HttpServletRequest request, final CloudLoginRequestJson loginRequestJson) {
        final String origin =  request.getHeader("Origin");
        final String sourcePath = loginRequestJson.getSourcePath();
        final Pattern whitelistPattern = systemProperties.getCentralRefererWhitelistPattern();
        if (StringUtils.isBlank(origin)) {
            LOGGER.error(String.format("Could not acquire Central referer URL, Origin header is blank"));
            return null;
        }
        if (StringUtils.isBlank(sourcePath)) {
            LOGGER.info(String.format("Could not acquire Central referer URL, source path is blank"));
            return null;
        }
        final String centralReferer = origin + sourcePath;
        if (!whitelistPattern.matcher(centralReferer).matches()) {
            LOGGER.error(String.format("Could not acquire Central referer URL, created referer '%s' does not match pattern '%s'", centralReferer, whitelistPattern.toString()));
            return null;
        }

        return centralReferer;
    }

/**
 * Sends 401 with a header that tells client-side filters not to start their authentication-expired
 * handling.
 */
protected void handleUnauthorizedStatus(final HttpServletResponse response)throws IOException
        {
        // client side filters check for $$noAuthIntercept header, and if it
        // is available no AuthenticationExpiredInterception is triggered in client side
        response.setHeader("$$noAuthIntercept","true");
        // return status code 401 -> basic auth must be used now
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        }

@Override
protected void doGet(final HttpServletRequest req,final HttpServletResponse resp)throws ServletException,IOException
        {
        if(!isAllowed(req)){
        // method is not allowed
        LOGGER.debug("Request not allowed");
        resp.sendError(HttpServletResponse.SC_FORBIDDEN);
        return;
        }

final String referer=req.getHeader("Referer");
        // The whole login flow runs only when the Referer matches the Central whitelist pattern;
        // otherwise the request ends with 403. The referer also supplies the protocol, host and
        // port of the error and logout URLs.
        if(!StringUtils.isEmpty(referer)&&
        systemProperties.getCentralRefererWhitelistPattern().matcher(referer).matches()){
// Both URLs take scheme, host and port from the referer and only the path from the configured URL,
// so redirects go back to the Central host that sent the browser here.
final String loginErrorURL=sanitizeURL(referer,
        systemProperties.getCentralLoginErrorURL());
final String logoutURL=sanitizeURL(referer,
        systemProperties.getCentralLogoutURL());

final String tokenParameter=req.getParameter(REQUEST_PARAMETER_TOKEN);
        if(StringUtils.isEmpty(tokenParameter)){
        // Token is missing
        LOGGER.debug("Token is missing");
        // in case of invalid request redirect to the login error URL
        resp.sendRedirect(loginErrorURL);
        return;
        }
        try{
final byte[]tokenBytes=Base64.decodeBase64(tokenParameter);
        // The token issued by doPost encodes exactly TOKEN_BYTES_LENGTH (64) random bytes, so any
        // other decoded length cannot be a token this servlet issued and is rejected before the
        // cache is touched.
        if(tokenBytes.length!=TOKEN_BYTES_LENGTH){
        // will never happen on normal service usage
        LOGGER.debug("Invalid token length");
        resp.sendRedirect(loginErrorURL);
        return;
        }
        }catch(final Exception e){
        // will never happen on normal service usage
        LOGGER.debug("Stacktrace of caught error",e);
        resp.sendRedirect(loginErrorURL);
        return;
        }

final Cache<String, CloudLoginRedirect> cache;
final CloudLoginRedirect cacheEntry;
        try{
        cache=cacheContainer.getCache("adminAuthTokenCache", CloudLoginRedirect.class);
        // remove() rather than get() makes the token single-use: a second GET with the same token
        // finds nothing and goes to the login error URL, as does any GET after the ten-second
        // cache lifetime.
        cacheEntry=cache.remove(tokenParameter);
        if(cacheEntry==null){
        // double access or cache will evict it in time
        LOGGER.debug("Cache entry not found");
        resp.sendRedirect(loginErrorURL);
        return;
        }
        }catch(final Exception e){
        LOGGER.error("Failed retrieving data from cache",e);
        resp.sendRedirect(loginErrorURL);
        return;
        }

HttpSession session=null;
        try{
        // everything checks out! now check that session is actually for the right admin
final MdmUser user=mdmUserDAO.getByIdWithOwnerCheck(cacheEntry.getAdminId(), cacheEntry.getCustomerId(), MdmUser_.mdmUserProperties);

        // we need to authenticate this admin against the current session
        session=req.getSession(false);
        if(session!=null){
        String username=null;
        if(req.getUserPrincipal()!=null){
        // an unauthenticated session will not have a user principal
        username=req.getUserPrincipal().getName();
        }
final String principalName=user.getLoginName()+USER_CUSTOMER_SEPARATOR+user.getCustomer().getCustomerId();
        // A session with no principal, or one logged in as someone else, is discarded so that the
        // cached admin is never attached to another user's session.
        if(StringUtils.isEmpty(username)||!username.equals(principalName)){
        try{
        // a different user is logged in; invalidate current session
        session.invalidate();
        }catch(final Exception e){
        LOGGER.debug("Stacktrace of caught error",e);
        }
        }else{
        refreshSessionAttributes(session,cacheEntry,logoutURL);
        resp.sendRedirect(cacheEntry.getResponseUri());
        return;
        }
        }
        // The session is created before login() so that refreshSessionAttributes and the session
        // id log below have a session to use.
        session=req.getSession(true);
        // start new server session for specific admin
        req.login(user.getUserId()+USER_CUSTOMER_SEPARATOR+user.getCustomer().getCustomerId(),cacheEntry.getHmrToken());

        refreshSessionAttributes(session,cacheEntry,logoutURL);
        LOGGER.info("Session with id="+DigestUtils.sha256Hex(session.getId())+" belongs to "+AdditionalStringUtils.obfuscate(((SMCPrincipal)req.getUserPrincipal()).getName()));
        // finally redirect to admin URI
        resp.sendRedirect(cacheEntry.getResponseUri());
        }catch(final Exception e){
        // Any failure after a session was obtained invalidates it, so a half-finished login does
        // not leave a usable session behind.
        if(session!=null){
        try{
        session.invalidate();
        }catch(final Exception ee){
        LOGGER.debug("Stacktrace of caught error",ee);
        }
        }
        ExceptionConstants.handleKnownException(LOGGER,e,"SMC in cloud login failed");
        resp.sendRedirect(loginErrorURL);
        }
        // Every path inside the whitelisted-referer branch has already sent a redirect; this
        // return keeps the 403 below from also being sent.
        return;
        }
        // will never happen on normal service usage
        LOGGER.info("referer "+referer+" does not match whitelist pattern "+systemProperties.getCentralRefererWhitelistPattern().toString());
        resp.sendError(HttpServletResponse.SC_FORBIDDEN);
        }

/**
 * The referer attribute holds the sanitized logout URL. The request-referer attribute is either
 * set or removed, so a value from an earlier login never stays on a reused session.
 */
void refreshSessionAttributes(final HttpSession session,final CloudLoginRedirect cacheEntry,final String logoutURL){
        // update referer attribute for session
        session.setAttribute("referer",logoutURL);
        final String centralRefererUrl=cacheEntry.getCentralRefererUrl();
        if(StringUtils.isNotBlank(centralRefererUrl)){
        session.setAttribute("request-referer",centralRefererUrl);
        }else{
        session.removeAttribute("request-referer");
        }
        }

        /**
         * Determines the redirect URI for a device using the "device" target.
         * Note that throws an Exception if the device is not assigned to the customer.
         *
         * @param requestJson
         *         the requestJson for the request
         * @param customer
         *         the {@link Customer}
         *
         * @return
         *         the redirect URI or the empty String if the device has no valid Endpoint type
         */
        String determineDeviceRedirectUri(final CloudLoginRequestJson requestJson, final Customer customer) {
// The lookup is scoped to the customer; a device of another customer leads to
// ObjectNotFoundException, which doPost maps to the device-list fallback.
final Device device=deviceDAO.getByCloudEndpointId(requestJson.getCloudId(),customer.getCustomerId());
        String redirectUri="";

        if(device.getOs().isIosPlatform()){
        redirectUri="/content/devices/showDevice/iosDevice.xhtml?id="+device.getDeviceId()+buildAdditionalParamsSuffixForDevice(requestJson.getAdditionalParams());
        }else if(device.getOs().isAndroidPlatform()){
        redirectUri="/content/devices/showDevice/androidDevice.xhtml?id="+device.getDeviceId()+buildAdditionalParamsSuffixForDevice(requestJson.getAdditionalParams());
        }else if(device.getOs().isWinPhonePlatform()){
        redirectUri="/content/devices/showDevice/windowsMobileDevice.xhtml?id="+device.getDeviceId()+buildAdditionalParamsSuffixForDevice(requestJson.getAdditionalParams());
        }else if(device.getOs().isWinDesktopPlatform()){
        redirectUri="/content/devices/showDevice/windowsDesktopDevice.xhtml?id="+device.getDeviceId()+buildAdditionalParamsSuffixForDevice(requestJson.getAdditionalParams());
        }else if(device.getOs().isMacOsPlatform()){
        redirectUri="/content/devices/showDevice/macOsDevice.xhtml?id="+device.getDeviceId()+buildAdditionalParamsSuffixForDevice(requestJson.getAdditionalParams());
        }else if(device.getOs().isChromePlatform()){
        redirectUri="/content/devices/showDevice/chromeDevice.xhtml?id="+device.getDeviceId()+buildAdditionalParamsSuffixForDevice(requestJson.getAdditionalParams());
        }
        // If device has no valid Endpoint type we will get to a dead end.
        return redirectUri;
        }

/**
 * Takes a referer and returns a URL with the same protocol, host, port and
 * of the given referer but with the path of the default URL. If the referer
 * is null or empty the default URL is returned. If the referer is malformed
 * the default URL is returned.
 *
 * @param referer
 * the referer header
 * @param defaultURL
 * the default URL to use
 *
 * @return a URL in the format of the given referer with its path set to the
 * path of the default URL or the default URL
 */
String sanitizeURL(final String referer,final URL defaultURL){
        // The default URL supplies the path in every case, so it must always be given.
        if(defaultURL==null){
        throw new IllegalArgumentException("defaultURL must not be null");
        }

        if(StringUtils.isNotBlank(referer)){
        try{
final URL refererURL=new URL(referer);
        return new URL(refererURL.getProtocol(),refererURL.getHost(),refererURL.getPort(),defaultURL.getPath()).toString();
        }catch(final MalformedURLException e){
        ExceptionConstants.handleKnownException(LOGGER,e,"Malformed referer: "+referer);
        }
        }
        return defaultURL.toString();
        }

String buildAdditionalParamsSuffixForDevice(final Map<String, Object> addtitionalParams) {
        final StringBuilder sb = new StringBuilder();

        // The tab parameter comes before the fromCentral flag; both start with & because the
        // device URI already carries ?id=.
        sb.append(getTabForDeviceFromAdditionalItems(addtitionalParams));
        sb.append(getFromCentralFlagFromAdditionalParams(addtitionalParams));

        return sb.toString();
        }

String getTabForDeviceFromAdditionalItems(final Map<String, Object> addtitionalParams) {
        if (MapUtils.isNotEmpty(addtitionalParams)) {
// A missing tab value gives an empty string, and a blank tab adds nothing to the URI.
final String tab=Objects.toString(addtitionalParams.get("tab"),"");
        if(StringUtils.isNotBlank(tab)){
        return"&tab="+tab;
        }
        }
        return"";
        }

String getTabForSettingsFromAdditionalItems(final Map<String, Object> addtitionalParams) {
        if (MapUtils.isNotEmpty(addtitionalParams)) {
final String tab=Objects.toString(addtitionalParams.get("tab"),"");
        if(StringUtils.isNotBlank(tab)){
        // Uses ? because the settings page URI has no query string before this parameter.
        return"?tab="+tab;
        }
        }
        return"";
        }

String getFromCentralFlagFromAdditionalParams(final Map<String, Object> addtitionalParams) {
        if(MapUtils.isNotEmpty(addtitionalParams)){
        // String.valueOf turns a missing value into "null", which is then parsed like any other
        // string.
        final boolean fromCentral=BooleanParser.isValueTrue(String.valueOf(addtitionalParams.get("fromCentral")));
        if(fromCentral){
        return"&fromCentral=true";
        }
        }
        return"";
        }

@Override
protected void doOptions(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
        // An allowed OPTIONS request gets an empty default response; only disallowed requests get
        // 403.
        if (!isAllowed(req)) {
        resp.sendError(HttpServletResponse.SC_FORBIDDEN);
        return;
        }
        }

@Override
protected void doHead(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
        // HEAD is refused explicitly, because HttpServlet would otherwise answer it through doGet.
        resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        }

@Override
protected void doPut(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
        resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        }

@Override
protected void doTrace(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
        resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        }

@Override
protected void doDelete(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
        resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        }
        }
