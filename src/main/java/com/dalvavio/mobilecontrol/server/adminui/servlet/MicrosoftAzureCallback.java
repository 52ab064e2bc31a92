/*
 * Handles the browser's returns from Azure for the current customer session. A GET carries the
 * admin-consent result: after admin_consent, state and a GUID tenant are checked against the state
 * held in azureSession, the tenant id is stored as a customer property, the user bean is refreshed
 * and the browser goes to the Azure settings tab. A POST carries an authorization code, which
 * azureSession exchanges for an access token before the browser is sent to the target that
 * azureSession supplies. Both handlers answer 401 when there is no usable session, set no-cache
 * headers, and send provider errors to handleErrorMessage, which reports them and redirects to the
 * settings tab.
 */
package com.dalvavio.mobilecontrol.server.adminui.servlet;

import com.dalvavio.mobilecontrol.server.adminui.azure.MicrosoftAzureSessionBean;
import com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.DalvavioSetupTabsBean;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.IOException;

import javax.faces.application.FacesMessage;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * This class receives callbacks from Microsoft Azure for the admin consent (tenant id) and the authorization code
 * that is exchanged for an access token.
 * Furthermore it also processes denied requests from Microsoft Azure.
 */
@WebServlet(displayName = "AzureCallback", urlPatterns = { MicrosoftAzureCallback.AZURE_CALLBACK })
@Interceptors({DebugMethodCallInterceptor.class})
public class MicrosoftAzureCallback extends HttpServlet {

    @Inject
    protected MdmSystemConfiguration config;

    @Inject
    private CustomerDAO customerDAO;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private UserBean userBean;

    // Holds the expected state, the redirect target and the callback data. Both handlers read it,
    // and the redirecting paths clear its callback data.
    @Inject
    private MicrosoftAzureSessionBean azureSession;

    private static final long serialVersionUID = 1912373427322499965L;

    private static final Logger LOGGER = Logger.getLogger(MicrosoftAzureCallback.class);

    // Mapped path of this servlet; doPost also appends it to the https origin to rebuild the
    // redirect URI that is sent with the token exchange.
    public static final String AZURE_CALLBACK = "/azurecallback";

    // Parameter names read from the callback request; a non-empty error sends either handler down
    // the refusal path.
    static final String REQUEST_PARAMETER_TENANT = "tenant";
    static final String REQUEST_PARAMETER_CODE = "code";
    static final String REQUEST_PARAMETER_STATE = "state";
    static final String REQUEST_PARAMETER_ADMIN_CONSENT = "admin_consent";
    static final String REQUEST_PARAMETER_ERROR = "error";
    static final String REQUEST_PARAMETER_ERROR_DESCRIPTION = "error_description";

    // Fixed link to the Azure tab of the setup page, built once from the tab enum's URL parameter;
    // sendRedirect resolves a leading slash against the server root.
    @SuppressWarnings("deprecation")
    static final String REDIRECT_URL_SETTING_TAB_AZURE = "/admin/content/settings/dalvavio_setup/showDalvavioSettingTabs.xhtml?tab="
        + DalvavioSetupTabsBean.DalvavioSetupTabs.AZURE.getUrlParam();

    @Override
    protected void doPost(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
        // checkSession has already written the 401, so returning is enough.
        if (!checkSession(req, resp)) {
            return;
        }

        final String code = req.getParameter(REQUEST_PARAMETER_CODE);
        final String state = req.getParameter(REQUEST_PARAMETER_STATE);
        final String stateFromParams = azureSession.getState();
        final String error = req.getParameter(REQUEST_PARAMETER_ERROR);
        final String errorDescription = req.getParameter(REQUEST_PARAMETER_ERROR_DESCRIPTION);

        // Set before any branch, so both the redirects and the error responses carry the no-cache
        // headers.
        disableCache(resp);

        // The exchange runs only when no error came back, a code is present and the returned state
        // matches the stored one ignoring case. A mismatch without an error reaches
        // handleErrorMessage with a null description, which logs the generic line and redirects.
        if (StringUtils.isEmpty(error) && StringUtils.isNotBlank(code)
            && StringUtils.isNotBlank(state) && state.equalsIgnoreCase(stateFromParams)) {

            try {
                azureSession.aquireAccessToken(code, "https://" + req.getServerName() + req.getContextPath() + AZURE_CALLBACK);

                resp.sendRedirect(azureSession.getRedirectTarget());

                // sendRedirect only commits the response, so the clearing still runs. If the
                // exchange or the redirect throws, the catch path clears the data through
                // redirectToSettings.
                azureSession.clearCallbackData();
            } catch (Exception e) {
                LOGGER.error("Failed aquiring access token", e);
                Utilities.addGlobalMessageToContextForServletContext(req, "user_settings_microsoft_azure_acquire_token_error", FacesMessage.SEVERITY_ERROR);

                redirectToSettings(resp);
            }
        } else {
            handleErrorMessage(req, resp, error, errorDescription);
        }
    }

    @Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
        if (!checkSession(req, resp)) {
            return;
        }

        final String tenant = req.getParameter(REQUEST_PARAMETER_TENANT);
        final String state = req.getParameter(REQUEST_PARAMETER_STATE);
        final String adminConsent = req.getParameter(REQUEST_PARAMETER_ADMIN_CONSENT);
        final String error = req.getParameter(REQUEST_PARAMETER_ERROR);
        final String errorDescription = req.getParameter(REQUEST_PARAMETER_ERROR_DESCRIPTION);

        disableCache(resp);

        // A non-empty error wins over any tenant or consent parameters that also arrived.
        if (StringUtils.isEmpty(error)) {
            // A failed validation answers 400 without a redirect and leaves the callback data in
            // place.
            if (!validateParametersForApprovedRequest(tenant, state, adminConsent, azureSession.getState())) {
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }

            // Stores the tenant for the current customer under a fixed property key and attributes
            // the change to the logged-in user name.
            customerDAO.insertOrUpdateCustomerProperty(
                sessionInformation.getCurrentCustomerId(),
                "microsoft.azure.tenantid",
                tenant,
                sessionInformation.getLoggedInUserName()
            );

            userBean.refresh();

            Utilities.addGlobalMessageToContextForServletContext(req, "user_settings_microsoft_azure_authorize_successful", FacesMessage.SEVERITY_INFO);

            redirectToSettings(resp);
        } else {
            handleErrorMessage(req, resp, error, errorDescription);
        }
    }

    // Requires an existing HTTP session (getSession(false) never creates one), a current customer
    // id, and isMtaWorkingInMtaAccount returning false. Otherwise it sets 401 and returns false,
    // and the caller must stop.
    boolean checkSession(final HttpServletRequest req, final HttpServletResponse resp) {
        final HttpSession session = req.getSession(false);

        if (session == null || sessionInformation.isMtaWorkingInMtaAccount() || sessionInformation.getCurrentCustomerId() == null) {
            LOGGER.debug("Request not allowed, no valid session");
            resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            return false;
        }

        return true;
    }

    // Decides only whether the refusal details are shown; a null or empty description counts as
    // missing.
    boolean validateParametersForErrorRequest(final String errorDescription) {
        if (StringUtils.isEmpty(errorDescription)) {
            LOGGER.debug("errorDescription is missing");
            return false;
        }
        return true;
    }

    // Checks run in order and stop at the first failure: admin_consent must parse as true, state
    // and tenant must be non-empty, tenant must be a valid GUID, and state must equal
    // stateFromParams ignoring case. The emptiness check keeps state non-null for the final
    // comparison.
    boolean validateParametersForApprovedRequest(final String tenant, final String state, final String adminConsent, final String stateFromParams) {
        if (!BooleanParser.isValueTrue(adminConsent)) {
            LOGGER.debug("adminConsent is not true");
            return false;
        }
        if (StringUtils.isEmpty(state)) {
            LOGGER.debug("state is missing");
            return false;
        }
        if (StringUtils.isEmpty(tenant)) {
            LOGGER.debug("tenant is missing");
            return false;
        }

        if (!CommonUtilities.isValidGuid(tenant)) {
            LOGGER.debug("guid is not valid");
            return false;
        }

        if (!state.equalsIgnoreCase(stateFromParams)) {
            LOGGER.debug("state is wrong");
            return false;
        }
        return true;
    }

    // The callback data is cleared before the redirect, so it is cleared even when sendRedirect
    // throws; in that case the status falls back to 500.
    void redirectToSettings(final HttpServletResponse resp) {
        try {
            azureSession.clearCallbackData();
            resp.sendRedirect(REDIRECT_URL_SETTING_TAB_AZURE);
        } catch (IOException e) {
            LOGGER.error("Failed to send redirect", e);
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    // With a description, the log line and the message both carry error and description as two
    // arguments. Without one, only a generic line is logged and no message is added. Both branches
    // redirect.
    void handleErrorMessage(HttpServletRequest req, HttpServletResponse resp, String error, String errorDescription) {
        if (validateParametersForErrorRequest(errorDescription)) {
            LOGGER.error("Azure permission not granted. " + error + ", " + errorDescription);
            Utilities.addGlobalMessageToContextForServletContext(req, "user_settings_microsoft_azure_authorize_error", new String[]{error, errorDescription},
                FacesMessage.SEVERITY_ERROR);

            redirectToSettings(resp);
        } else {
            LOGGER.error("Azure permission not granted.");
            redirectToSettings(resp);
        }
    }

    void disableCache(final HttpServletResponse resp) {
        resp.setHeader("Cache-Control", "no-cache, no-store, must-revalidate, private");
        resp.setHeader("Pragma", "no-cache");
        resp.setDateHeader("Expires", 0);
    }
}
