package com.dalvavio.mobilecontrol.server.adminui.login;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.failedlogin.FailedLogin;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.login.FailedLoginConstants;
import com.dalvavio.mobilecontrol.server.session.service.mdmuser.failedlogin.FailedLoginService;

import java.io.IOException;
import java.util.Date;

import javax.annotation.PostConstruct;
import javax.enterprise.context.RequestScoped;
import javax.enterprise.event.Event;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * LoginBean handles the admin UI login.
 */
@Named(value = "loginBean")
@RequestScoped
public class LoginBean {
    private static final Logger LOGGER = Logger.getLogger(LoginBean.class);

    /**
     * Separator for customer and user name.
     */
    public static final String USER_CUSTOMER_SEPARATOR = "[@]";

    @Inject
    private Event<ErrorEvent> errorEvents;

    @Inject
    private FailedLoginService fls;

    @Inject
    private SystemProperties systemProperties;

    @Inject
    protected MdmSystemConfiguration mdmSystemConfig;

    private String customer;
    private String user;
    private String password;
    private String error;
    private String noCookieMsg;
    private boolean focusElements = true;

    /**
     * Constructor automatically called by CDI container.
     */
    public LoginBean() {
        // constructor is automatically called by CDI container.
    }

    @PostConstruct
    public void init() {
        // The "timeout" request parameter is true only for a case-insensitive "true". A missing or
        // other value leaves the timeout message unset.
        Boolean timeout = false;
        FacesContext facesContext = FacesContext.getCurrentInstance();
        String passedParam = facesContext.getExternalContext().getRequestParameterMap().get("timeout");
        if (passedParam != null) {
            timeout = Boolean.parseBoolean(passedParam);
        }

        if (timeout) {
            error = Utilities.getLocalizedMessage("login_sessiontimedout");
        }

        // Redirects the browser to the cloud own login page
        if (isCloudMode()) {
            // In cloud mode the browser is sent to the configured invalidation URI. A failed
            // redirect is only logged at debug level, and the local login page renders.
            try {
                facesContext.getExternalContext().redirect(systemProperties.getProperty(
                                "central.session.invalidation.uri"));
            }
            catch (IOException e) {
                LOGGER.debug("Error redirecting to cloud login page", e);
            }
        }
        else {
            // The preselected customer is only applied when it is not empty, so an empty setting
            // leaves the field blank.
            String preselectedCustomerName = mdmSystemConfig.getGuiLoginPreselectedCustomer();
            if (StringUtils.isNotEmpty(preselectedCustomerName)) {
                customer = preselectedCustomerName;
            }
        }
    }

    /**
     * Invoked to process the submitted login.
     * @return outcome
     */
    public String doLogin() {
        // The cloud login page handles authentication, so a submit here does nothing and stays on
        // the page.
        if (isCloudMode()) {
            return "";
        }

        LOGGER.debug("doLogin()");
        error = "";

        // The container login name is user, the literal separator "[@]", then customer, e.g.
        // "admin[@]acme". A null user or customer becomes the text "null" here.
        String jsecUser = user + USER_CUSTOMER_SEPARATOR + customer;
        FailedLogin fl = null;

        HttpServletRequest request = (HttpServletRequest)FacesContext.getCurrentInstance().getExternalContext()
                        .getRequest();
        HttpSession session = request.getSession(false);

        // Any session from before the login is dropped and a fresh one created below, so the
        // authenticated user never inherits a session id that existed before authentication.
        if (session != null) {
            try {
                session.invalidate();
            }
            catch (Exception e) {
                /*
                 * We got an exception when invalidating the session. This seems weird since we just fetched it from the
                 * request. So we have to assume that the session has expired after fetching it from the request.
                 */
                LOGGER.debug("Stacktrace of caught error", e);
            }
        }

        // Created before request.login so the login result is bound to this new session; its id is
        // logged hashed further down.
        session = request.getSession(true);

        boolean loginFailed = false;
        try {
            // A failed login is logged and remembered here. The reason for the failure is read back
            // from the failed-login entry below; without such an entry a generic error is shown.
            // A request that still carries the login of the ended session is logged out first;
            // otherwise the container refuses the new login.
            request.logout();
            request.login(jsecUser, password);
        }
        catch (Exception e) {
            LOGGER.info("login with username \"" + AdditionalStringUtils.obfuscate(jsecUser) + "\" failed");
            loginFailed = true;
        }

        try {
            // The entry is removed as it is read, so each recorded failure yields a message once.
            // If the lookup throws, fl stays null and the outcome rests on the login result alone.
            fl = fls.getAndRemove(jsecUser);
        }
        catch (PersistenceOperationException e) {
            /*
             * Something went wrong trying to delete/check the failed login entry - so no change in the error
             * message handling here
             */
            LOGGER.error("login with username \"" + AdditionalStringUtils.obfuscate(jsecUser)
                            + "\" failed - database error", e);
        }
        catch (ConcurrentModificationException e) {
            /*
             * Something went wrong trying to delete/check the failed login entry - so no change in the error
             * message handling here
             */
            ExceptionConstants.handleKnownException(LOGGER, e, "login with username \""
                            + AdditionalStringUtils.obfuscate(jsecUser) + "\" failed - concurrency issue");
        }

        // A failed-login entry with a reason code ends the request on the login page. An entry
        // with a null reason code is treated like no entry at all.
        if (fl != null && fl.getReasonCode() != null) {
            final int reasonCode = fl.getReasonCode();

            // Set to false so the view does not refocus the input fields while an error message is
            // shown.
            focusElements = false;
            switch (reasonCode) {
                case FailedLoginConstants.REASON_MAX_ATTEMPTS_REACHED:
                    error = Utilities.getLocalizedMessage("login_maxAttemptsReached");
                    Utilities.addGlobalMessageToContext("login_maxAttemptsReached", FacesMessage.SEVERITY_ERROR);
                    break;
                // Codes 1, 4, 5 and 8 all show the same invalid-credentials text and fire the same
                // low-severity event, so the user cannot tell which part of the login was wrong.
                case FailedLoginConstants.REASON_PASSWORD_WRONG:
                    error = Utilities.getLocalizedMessage("login_invalidcredentials");
                    errorEvents.fire(new ErrorEvent(null, new Date(System.currentTimeMillis()), customer, user, null,
                                    ErrorEvent.Severity.LOW, "login with username \""
                                    + AdditionalStringUtils.obfuscate(jsecUser) + "\" failed - wrong credentials",
                                    ErrorEvent.ErrorCategory.LOGIN_ERROR_ADMINUI, null));
                    Utilities.addGlobalMessageToContext("login_invalidcredentials", FacesMessage.SEVERITY_ERROR);
                    break;
                // Codes 2, 3 and 6 show their own message but fire no error event.
                case FailedLoginConstants.REASON_USER_DISABLED:
                    error = Utilities.getLocalizedMessage("login_userdisabled");
                    Utilities.addGlobalMessageToContext("login_userdisabled", FacesMessage.SEVERITY_ERROR);
                    break;
                case FailedLoginConstants.REASON_CUSTOMER_DISABLED:
                    error = Utilities.getLocalizedMessage("login_customerdisabled");
                    Utilities.addGlobalMessageToContext("login_customerdisabled", FacesMessage.SEVERITY_ERROR);
                    break;
                case FailedLoginConstants.REASON_CUSTOMER_UNKNOWN:
                    error = Utilities.getLocalizedMessage("login_invalidcredentials");
                    errorEvents.fire(new ErrorEvent(null, new Date(System.currentTimeMillis()), customer, user, null,
                                    ErrorEvent.Severity.LOW, "login with username \""
                                    + AdditionalStringUtils.obfuscate(jsecUser) + "\" failed - wrong credentials",
                                    ErrorEvent.ErrorCategory.LOGIN_ERROR_ADMINUI, null));
                    Utilities.addGlobalMessageToContext("login_invalidcredentials", FacesMessage.SEVERITY_ERROR);
                    break;
                case FailedLoginConstants.REASON_USER_UNKNOWN:
                    error = Utilities.getLocalizedMessage("login_invalidcredentials");
                    errorEvents.fire(new ErrorEvent(null, new Date(System.currentTimeMillis()), customer, user, null,
                                    ErrorEvent.Severity.LOW, "login with username \""
                                    + AdditionalStringUtils.obfuscate(jsecUser) + "\" failed - wrong credentials",
                                    ErrorEvent.ErrorCategory.LOGIN_ERROR_ADMINUI, null));
                    Utilities.addGlobalMessageToContext("login_invalidcredentials", FacesMessage.SEVERITY_ERROR);
                    break;
                case FailedLoginConstants.REASON_LDAP_CREDENTIALS_WRONG:
                    error = Utilities.getLocalizedMessage("login_invalidcredentials");
                    errorEvents.fire(new ErrorEvent(null, new Date(System.currentTimeMillis()), customer, user, null,
                                    ErrorEvent.Severity.LOW, "login with username \""
                                    + AdditionalStringUtils.obfuscate(jsecUser) + "\" failed - wrong credentials",
                                    ErrorEvent.ErrorCategory.LOGIN_ERROR_ADMINUI, null));
                    Utilities.addGlobalMessageToContext("login_invalidcredentials", FacesMessage.SEVERITY_ERROR);
                    break;
                // An unreachable LDAP server is reported as a high-severity LDAP event, not as a
                // login error.
                case FailedLoginConstants.REASON_LDAP_NOT_REACHABLE:
                    error = Utilities.getLocalizedMessage("login_ldapUnreachable");
                    errorEvents.fire(
                                    new ErrorEvent(null, new Date(System.currentTimeMillis()), customer, user, null,
                                                    ErrorEvent.Severity.HIGH, "ldap not reachable",
                                                    ErrorEvent.ErrorCategory.LDAP, null));
                    Utilities.addGlobalMessageToContext("login_ldapUnreachable", FacesMessage.SEVERITY_ERROR);
                    break;
                // An unknown code leaves error empty and adds no message, but the user still stays
                // on the login page.
                default:
                    break;
            }
            return "";
        }

        if (loginFailed) {
            focusElements = false;
            error = Utilities.getLocalizedMessage("login_invalidcredentials");
            Utilities.addGlobalMessageToContext("login_invalidcredentials", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // The password is cleared only on success. On every early return it stays in this
        // request-scoped bean until the request ends.
        password = null;

        LOGGER.info("Session with id=" + DigestUtils.sha256Hex(session.getId()) + " belongs to "
                        + AdditionalStringUtils.obfuscate(jsecUser));

        /* Redirect to the index page and switch to the GET */
        return "/content/index.xhtml?faces-redirect=true";
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Set error message if no cookies are available.
     * @param noCookieMsg noCookieMsg
     */
    public void setNoCookieMsg(String noCookieMsg) {
        this.noCookieMsg = noCookieMsg;
    }

    /**
     * Get error message if no cookies are available.
     * @return noCookieMsg
     */
    public String getNoCookieMsg() {
        return noCookieMsg;
    }

    /**
     * Check whether running on cloud backend.
     * @return true if running on cloud backend
     */
    public boolean isCloudMode() {
        return systemProperties.isCentralBackend();
    }

    public boolean isFocusElements() {
        return focusElements;
    }

    public void setFocusElements(boolean focusElements) {
        this.focusElements = focusElements;
    }
}
