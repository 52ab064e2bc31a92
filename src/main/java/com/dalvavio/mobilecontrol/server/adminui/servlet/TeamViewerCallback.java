/*
 * Receives the browser's return from TeamViewer's authorization step and passes the code to
 * teamViewerService for the current customer. doGet applies the session check (401 on failure) and
 * the no-cache headers, then compares the returned state with the one held in
 * teamViewerSessionBean. Only on a match is the code either taken as a user refusal or exchanged,
 * together with the rebuilt redirect URI, through authorizeCustomer. Every path inside the try
 * ends in redirectToTeamViewerTab, which invalidates the session bean and redirects to the
 * TeamViewer tab of the setup page. Service exceptions choose a fatal, temporary or general
 * message from their error cause.
 */
package com.dalvavio.mobilecontrol.server.adminui.servlet;

import com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.DalvavioSetupTabsBean;
import com.dalvavio.mobilecontrol.server.adminui.settings.teamviewer.BasicTeamViewerSessionBean;
import com.dalvavio.mobilecontrol.server.adminui.settings.teamviewer.TeamViewerSessionBean;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.TeamViewerServiceException;
import com.dalvavio.mobilecontrol.server.commons.http.NextGenHttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.teamviewer.BasicTeamViewerService;
import com.dalvavio.mobilecontrol.server.commons.teamviewer.TeamViewerService;
import com.dalvavio.mobilecontrol.server.commons.teamviewer.TeamViewerUtils;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import javax.faces.application.FacesMessage;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.jboss.logging.Logger;

/**
 * This class receives the authorization code from teamviewer that has to be exchanged for the access
 * tokens.
 */
@WebServlet(displayName = "TeamViewerCallback", urlPatterns = { TeamViewerCallback.TEAMVIEWER_CALL_BACK_URL_PATTERN })
@Interceptors({DebugMethodCallInterceptor.class})
public class TeamViewerCallback extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(TeamViewerCallback.class);

    private static final long serialVersionUID = 1L;

    public static final String TEAMVIEWER_CALL_BACK_URL_PATTERN = "/teamviewercallback";

    // String.format templates; each takes a numeric device id for %d.
    public static final String REDIRECT_URL_DEVICE_ANDROID = "/admin/content/devices/showDevice/androidDevice.xhtml?id=%d";
    public static final String REDIRECT_URL_DEVICE_IOS = "/admin/content/devices/showDevice/iosDevice.xhtml?id=%d";
    public static final String REDIRECT_URL_DEVICE_MACOS = "/admin/content/devices/showDevice/macOsDevice.xhtml?id=%d";
    public static final String REDIRECT_URL_DEVICE_WIN_DESKTOP = "/admin/content/devices/showDevice/windowsDesktopDevice.xhtml?id=%d";

    // A code with this value and a matching state is treated as the user's refusal and is never
    // sent to the service.
    public static final String CODE_DENIED_BY_USER = "DENIED_BY_USER";

    public static final String REQUEST_PARAMETER_AUTHORIZATION_CODE = "code";
    public static final String REQUEST_PARAMETER_AUTHORIZATION_STATE = "state";

    public static final String REQUEST_PARAMETER_ERROR = "error";
    public static final String REQUEST_PARAMETER_ERROR_DESCRIPTION = "error_description";

    // The qualifier selects the basic service implementation; the same applies to the session bean
    // below.
    @Inject
    @BasicTeamViewerService
    private TeamViewerService teamViewerService;

    @Inject
    @BasicTeamViewerSessionBean
    private TeamViewerSessionBean teamViewerSessionBean;

    @Inject
    protected SessionInformation sessionInformation;

    @Inject
    protected NextGenHttpConnectionFactory ngHttpConnectionFactory;

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        LOGGER.trace("doGet()");
        if (!checkSession(req, resp)) {
            return;
        }
        // Runs after checkSession, so a 401 reply carries none of these headers.
        disableCache(resp);

        final String code = req.getParameter(REQUEST_PARAMETER_AUTHORIZATION_CODE);
        final String state = req.getParameter(REQUEST_PARAMETER_AUTHORIZATION_STATE);
        // Loaded outside the try, so an exception here is not handled by the catch blocks below
        // and no redirect is sent.
        final Customer customer = sessionInformation.getCurrentCustomerWithProperties();

        try {
            // The comparison is exact and case-sensitive. isNotBlank runs first, so a blank
            // returned state never matches, whatever is stored.
            if (StringUtils.isNotBlank(state) && state.equals(teamViewerSessionBean.getState())) {
                // The constant is on the left, so a null code does not throw here.
                if (CODE_DENIED_BY_USER.equals(code)) {
                    LOGGER.info("User denied permission grant on TeamViewer side.");
                    redirectToTeamViewerTab(resp);
                } else {
                    // The code goes to the service as a char array, along with the URI from
                    // extractFullURL.
                    teamViewerService.authorizeCustomer(
                        customer,
                        code.toCharArray(),
                        extractFullURL(req)
                    );
                    handleAuthorizationSuccess(req, resp);
                }
            } else {
                LOGGER.error("State validation failed. State is either blank or does not match.");
                redirectToTeamViewerTab(resp);
            }
        } catch (TeamViewerServiceException e) {
            // The cause's message key is localized for this request and becomes the single
            // argument of whichever message is chosen below.
            String[] errorCauseMsgs = {Utilities.getLocalizedMessage(e.getErrorCause().getMessageKey(), req)};

            // FATAL_ERROR is tested before TEMPORARY_ERROR, so a cause that matches both
            // predicates is reported as fatal.
            if (TeamViewerUtils.FATAL_ERROR.test(e.getErrorCause())) {
                LOGGER.fatal("A fatal error occurred. In this case you have to revoke the teamviewer provisioning, delete the application in the "
                    + "teamviewer management console and retry.", e);
                Utilities.addGlobalMessageToContextForServletContext(
                    req,
                    "user_settings_teamViewer_general_fatal_error_message",
                    errorCauseMsgs,
                    FacesMessage.SEVERITY_ERROR
                );
            } else if (TeamViewerUtils.TEMPORARY_ERROR.test(e.getErrorCause())) {
                LOGGER.error("A temporary error occurred. This could be resolved by executing the last action again.");
                Utilities.addGlobalMessageToContextForServletContext(
                    req,
                    "user_settings_teamViewer_authorization_failed_warn",
                    errorCauseMsgs,
                    FacesMessage.SEVERITY_WARN
                );
            } else {
                LOGGER.error("An indefinite error occurred.");
                Utilities.addGlobalMessageToContextForServletContext(
                    req,
                    "user_settings_teamViewer_general_error_message",
                    errorCauseMsgs,
                    FacesMessage.SEVERITY_ERROR
                );
            }

            redirectToTeamViewerTab(resp);
        } catch (Exception e) {
            // Logs only the exception message at error level; the full stack trace appears at
            // debug level.
            LOGGER.error(
                String.format("%s: %s", "TeamViewer callback caught unexpected error", e.getMessage())
            );
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContextForServletContext(
                req,
                "user_settings_teamViewer_access_token_failure",
                FacesMessage.SEVERITY_ERROR
            );
            redirectToTeamViewerTab(resp);
        }
    }

    // The token request must repeat the redirect URI of the authorization request exactly, as
    // TeamViewerSettingsBean.determineRedirectUri made it: "https://" + server name + this
    // servlet's path, without the code and state query.
    protected String extractFullURL(final HttpServletRequest request) {
        return "https://" + request.getServerName() + request.getRequestURI();
    }


    // Adds the info message before redirecting.
    void handleAuthorizationSuccess(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
        LOGGER.debug("handleAuthorizationSuccess()");
        Utilities.addGlobalMessageToContextForServletContext(req, "user_settings_teamViewer_authorization_successful", FacesMessage.SEVERITY_INFO);
        redirectToTeamViewerTab(resp);
    }

    /**
     * Handles API response code. <br>
     * <br>
     * Throws an {@link IOException} containing the response code that is not {@link HttpURLConnection#HTTP_OK}
     * or {@link HttpURLConnection#HTTP_NO_CONTENT} or {@link HttpURLConnection#HTTP_CREATED}.
     */
    void handleNotOk(final int responseCode, final HttpEntity entity) throws IOException {
        // Only 200, 201 and 204 pass. A 401, for example, throws an IOException ending in ": 401".
        // The body is read and logged only when an entity exists and debug is enabled; otherwise
        // it is left unread.
        if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_NO_CONTENT && responseCode != HttpURLConnection.HTTP_CREATED) {
            if (entity != null && LOGGER.isDebugEnabled()) {
                LOGGER.debug(IOUtils.toString(entity.getContent(), StandardCharsets.UTF_8));
            }
            throw new IOException("Error occurred while retrieving access token: " + responseCode);
        }
    }

    // Invalidation comes before the redirect attempt, so it happens even when sendRedirect fails,
    // which leaves a 500 status.
    void redirectToTeamViewerTab(final HttpServletResponse resp) {
        LOGGER.debug("redirectToTeamViewerTab()");
        try {
            teamViewerSessionBean.invalidateSession();
            resp.sendRedirect(buildRedirectToTeamViewerSettingsTab());
        } catch (IOException e) {
            LOGGER.error("Failed to send redirect");
            LOGGER.debug(e);
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    // Requires an existing HTTP session (none is created), a current customer id, and
    // isMtaWorkingInMtaAccount returning false. Otherwise it sets 401 and returns false.
    boolean checkSession(final HttpServletRequest req, final HttpServletResponse resp) {
        final HttpSession session = req.getSession(false);

        if (session == null || sessionInformation.getCurrentCustomerId() == null || sessionInformation.isMtaWorkingInMtaAccount()) {
            LOGGER.debug("Request not allowed, no valid session");
            resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            return false;
        }

        return true;
    }

    void disableCache(final HttpServletResponse resp) {
        resp.setHeader("Cache-Control", "no-cache, no-store, must-revalidate, private");
        resp.setHeader("Pragma", "no-cache");
        resp.setDateHeader("Expires", 0);
    }

    // Adds the TEAMVIEWER tab parameter and faces-redirect=true to the setup page path through
    // RequestUrlBuilder.
    protected String buildRedirectToTeamViewerSettingsTab() {
        LOGGER.debug("buildRedirectToTeamViewerSettingsTab()");

        final RequestUrlBuilder rub = new RequestUrlBuilder("/admin/content/settings/dalvavio_setup/showDalvavioSettingTabs.xhtml");
        rub.addParameter("tab", DalvavioSetupTabsBean.DalvavioSetupTabs.TEAMVIEWER.getUrlParam());
        rub.addParameter("faces-redirect", "true");

        return rub.buildUrl();
    }
}
