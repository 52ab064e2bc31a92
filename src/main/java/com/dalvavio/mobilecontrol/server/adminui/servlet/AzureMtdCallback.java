/*
 * Handles the POST callback at /mtdcallback after the Azure authorization step. It turns the
 * outcome into a global UI message and a redirect to the Azure MTD settings tab. doPost answers
 * 401 unless an HTTP session exists, a current customer id is set and isMtaWorkingInMtaAccount()
 * is false. It then disables caching and branches on whether an "error" parameter is present. On
 * success, the id_token goes to the injected AzureMtdSessionBean to acquire the tenant id, and
 * provisioning failures are mapped by response code to message keys. Both branches end in
 * redirectToSettings, which clears the bean's callback data before redirecting.
 */
package com.dalvavio.mobilecontrol.server.adminui.servlet;

import com.auth0.jwk.JwkException;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.dalvavio.mobilecontrol.server.adminui.mobilethreatdefense.AzureMtdSessionBean;
import com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.DalvavioSetupTabsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.registration.AzureMtdProvisioningException;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.IOException;

import javax.faces.application.FacesMessage;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@WebServlet(displayName = "MobileThreatDefenseCallback", urlPatterns = {AzureMtdCallback.MTD_CALL_BACK_URL_PATTERN})
@Interceptors(DebugMethodCallInterceptor.class)
public class AzureMtdCallback extends HttpServlet
{
    private static final Logger LOGGER = Logger.getLogger(AzureMtdCallback.class);
    private static final long serialVersionUID = -2224117757491739517L;

    // The @WebServlet annotation uses this constant as its mapping, so the two cannot drift apart.
    public static final String MTD_CALL_BACK_URL_PATTERN = "/mtdcallback";
    // The tab query value comes from the AZURE_MTD enum entry, so changing that entry's URL
    // parameter changes this redirect target.
    public static final String REDIRECT_URL_SETTING_TAB_AZURE_MTD = "/admin/content/settings/dalvavio_setup/showDalvavioSettingTabs.xhtml?tab=" + DalvavioSetupTabsBean.DalvavioSetupTabs.AZURE_MTD.getUrlParam();
    public static final String REQUEST_PARAMETER_ID_TOKEN = "id_token";
    public static final String REQUEST_PARAMETER_ERROR = "error";
    public static final String REQUEST_PARAMETER_ERROR_DESCRIPTION = "error_description";

    // Compared against AzureMtdProvisioningException.getResponseCode() in handleSuccess. Both
    // codes choose their own log text, but only 409 chooses its own message key.
    public static final int CASL_RESPONSE_CODE_STATIC_PROVISIONING_IN_CODE = 403;
    public static final int CASL_RESPONSE_CODE_CUSTOMER_ALREADY_PROVISIONED = 409;

    @Inject
    protected AzureMtdSessionBean mtdSessionBean;

    @Inject
    protected SessionInformation sessionInformation;

    @Override protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        LOGGER.trace("doPost()");
        // checkSession has already set status 401, so returning here leaves an unauthorized
        // response with no redirect and no message.
        if (!checkSession(req, resp)) {
            return;
        }
        // This runs only after the session check, so a rejected request gets no cache headers.
        disableCache(resp);

        String error = req.getParameter(REQUEST_PARAMETER_ERROR);
        // A non-blank error parameter takes precedence, and any id_token sent with it is ignored.
        if (StringUtils.isNotBlank(error)) {
            handleErrorMessage(req, resp, error);
        } else {
            handleSuccess(req, resp);
        }
    }

    // A missing id_token reaches aquireTenantId as null. Every caught failure adds an error
    // message and still falls through to the redirect. Exceptions outside the caught types
    // propagate and skip the redirect and the callback cleanup.
    void handleSuccess(HttpServletRequest req, HttpServletResponse resp)
    {
        String idToken = req.getParameter(REQUEST_PARAMETER_ID_TOKEN);
        try {
            mtdSessionBean.aquireTenantId(idToken);
            addGlobalMessage(req, "user_settings_microsoft_azure_authorize_successful", FacesMessage.SEVERITY_INFO);
        } catch (AzureMtdProvisioningException e) {
            // For example, code 409 gives the already-provisioned key, while 403 or 500 both give
            // the generic registration_failed key and differ only in the log line.
            if (CASL_RESPONSE_CODE_STATIC_PROVISIONING_IN_CODE == e.getResponseCode()) {
                LOGGER.error("could not register customer for Azure MTD, there is a static provisioning in the code " + e.getMessage(), e);
                addGlobalMessage(req, "user_settings_microsoft_azure_mtd_registration_failed", FacesMessage.SEVERITY_ERROR);
            } else if (CASL_RESPONSE_CODE_CUSTOMER_ALREADY_PROVISIONED == e.getResponseCode()){
                LOGGER.error("could not register customer for Azure MTD, already provisioned on a different customer " + e.getMessage(), e);
                addGlobalMessage(req, "user_settings_microsoft_azure_mtd_registration_failed_customer_already_provisioned", FacesMessage.SEVERITY_ERROR);
            } else {
                LOGGER.error("could not register customer for Azure MTD, response is code: " + e.getResponseCode() + " " + e.getMessage(), e);
                addGlobalMessage(req, "user_settings_microsoft_azure_mtd_registration_failed", FacesMessage.SEVERITY_ERROR);
            }
        } catch (JWTVerificationException | IllegalArgumentException | JwkException e) {
            LOGGER.error("could not register customer for Azure MTD, response is code: " + e.getMessage(), e);
            addGlobalMessage(req, "user_settings_microsoft_azure_mtd_registration_failed", FacesMessage.SEVERITY_ERROR);
        }
        // This is reached after success and after every caught failure, so the message added above
        // appears on the settings page.
        redirectToSettings(resp);
    }

    // A protected wrapper over the static Utilities call gives subclasses one point to override.
    // handleErrorMessage calls Utilities directly and does not go through it.
    protected void addGlobalMessage(HttpServletRequest req, String messageKey, FacesMessage.Severity severity)
    {
        Utilities.addGlobalMessageToContextForServletContext(req, messageKey, severity);
    }

    boolean checkSession(HttpServletRequest req, HttpServletResponse resp)
    {
        // Passing false means no new session is created for a request that has none.
        HttpSession session = req.getSession(false);
        // All three must hold: an existing HTTP session, a customer id in the injected
        // SessionInformation, and isMtaWorkingInMtaAccount() returning false.
        if ((session != null) && (sessionInformation.getCurrentCustomerId() != null) && !sessionInformation.isMtaWorkingInMtaAccount()) {
            return true;
        } else {
            LOGGER.debug("Request not allowed, no valid session");
            resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            return false;
        }
    }

    void redirectToSettings(HttpServletResponse resp)
    {
        try {
            // Callback data is cleared before the redirect is attempted, so it is gone even when
            // sendRedirect throws.
            mtdSessionBean.clearCallbackData();
            resp.sendRedirect(REDIRECT_URL_SETTING_TAB_AZURE_MTD);
        } catch (IOException e) {
            LOGGER.error("Failed to send redirect", e);
            // If the redirect fails, the response falls back to status 500 with no redirect.
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    void handleErrorMessage(final HttpServletRequest req, final HttpServletResponse resp, String error)
    {
        String errorDescription = req.getParameter(REQUEST_PARAMETER_ERROR_DESCRIPTION);
        LOGGER.error("Azure MTD permission not granted. Error: " + error + ", error description: " + errorDescription);
        // A blank description is replaced by "", so the message always gets two arguments: the
        // error first, the description second.
        if (StringUtils.isBlank(errorDescription)) {
            Utilities.addGlobalMessageToContextForServletContext(req, "user_settings_microsoft_azure_mtd_authorize_error", new String[] { error, "" }, FacesMessage.SEVERITY_ERROR);
        } else {
            Utilities.addGlobalMessageToContextForServletContext(req, "user_settings_microsoft_azure_mtd_authorize_error", new String[] { error, errorDescription}, FacesMessage.SEVERITY_ERROR);
        }
        redirectToSettings(resp);
    }

    void disableCache(HttpServletResponse resp)
    {
        resp.setHeader("Cache-Control", "no-cache, no-store, must-revalidate, private"); // HTTP 1.1.
        resp.setHeader("Pragma", "no-cache");                                            // HTTP 1.0.
        resp.setDateHeader("Expires", 0);                                                // Proxies.
    }
}
