/*
 * Handles the SSP username/password login through the servlet container. init runs the shared base
 * init, then forces the configured default customer and reads whether the reset-password link
 * shows. doLogin joins user and customer into one login name, replaces the session, logs in via
 * the request and clears the password. It then reads the failed-login service entry for that name
 * to choose between a redirect to the content index and an error message. checkFailedLoginReason
 * turns each reason code into a log line, a message and sometimes an ErrorEvent.
 */
package com.dalvavio.mobilecontrol.server.ssp.login;

import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.failedlogin.FailedLogin;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.login.FailedLoginConstants;
import com.dalvavio.mobilecontrol.server.session.service.mdmuser.failedlogin.FailedLoginService;
import com.dalvavio.mobilecontrol.server.ssp.util.Utilities;

import java.io.Serializable;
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

@Named("sspUserLoginBean")
@RequestScoped
public class SspUserLoginBean extends SspLoginBaseBean implements Serializable {

    private static final long serialVersionUID = -5110282642405582894L;
    private static final Logger LOGGER = Logger.getLogger(SspUserLoginBean.class);


    /**
     * Used as a plain literal in concatenation, so user "user1" of customer "cust1" logs in as
     * "user1[@]cust1".
     */
    private static final String USER_CUSTOMER_SEPARATOR = "[@]";
    private static final String FAILED_ATTEMPT_FOR = "failed login attempt for ";
    private static final String WRONG_CREDENTIALS = ": wrong credentials";
    private static final String LOGIN_WITH_USERNAME = "login with username \"";
    private static final String FAILED_WRONG_CREDENTIALS = "\" failed - wrong credentials";

    /**
     * Shared by wrong password, unknown user, unknown customer and wrong LDAP credentials, so
     * these cases look the same to the user.
     */
    private static final String INVALID_CREDENTIALS_MESSAGE = "login_invalidcredentials";

    @Inject
    protected FailedLoginService fls;

    @Inject
    protected Event<ErrorEvent> errorEvents;

    protected String userName;
    protected String password;
    protected boolean passwordResetVisible;

    @Override
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        super.init();

        // Runs after super.init, so a configured default customer overrides the customer request
        // parameter read there.
        checkShowChangeCustomer();
        passwordResetVisible = mdmSystemConfig.getSspPasswordResetOnLoginPage();
    }


    /**
     * check customer property if we can edit/show customer name
     */
    public void checkShowChangeCustomer() {
        String defaultCustomerName = mdmSystemConfig.getSspDefaultCustomer();

        // No preselected customer is considered here; with no default the name stays editable and
        // keeps the value from the request.
        customerVisibleAndEditable = true;
        if (StringUtils.isNotEmpty(defaultCustomerName)) {
            customerName = defaultCustomerName;
            customerVisibleAndEditable = false;
        }
    }


    /**
     * do the login with jsec
     */
    public String doLogin() {
        LOGGER.debug("doLogin()");

        // Re-read at action time: a non-blank customer parameter on the form post replaces
        // customerName, even a configured default set in init.
        externalContext = FacesContext.getCurrentInstance().getExternalContext();
        requestParamMap = externalContext.getRequestParameterMap();

        // CustomerName
        if(StringUtils.isNotBlank(requestParamMap.get(CUSTOMER))) {
            customerName = requestParamMap.get(CUSTOMER);
        }
        // Replaces the injected request with the FacesContext's current request object, which
        // processLogin then uses.
        request = (HttpServletRequest) externalContext.getRequest();
        HttpSession session = request.getSession(false);

        // append the customer name to the user name
        String jsecUser = userName + USER_CUSTOMER_SEPARATOR + customerName;

        // invalidate any existing session before the login
        invalidateSession(session);

        // A fresh session is made after the old one is dropped; its id is what the success log
        // line hashes.
        session = request.getSession(true);

        boolean loginSucceeded = processLogin(jsecUser);

        // clear the password
        password = null;

        // failed Login Service Objekt holen
        final FailedLogin fl = fls.getAndRemove(jsecUser);
        // No entry, or an entry without a reason code, counts as a successful login when the
        // container login itself succeeded.
        if (fl == null || fl.getReasonCode() == null) {
            // With no reason recorded, only processLogin's result counts: false gives the generic
            // invalid-credentials message and fires no ErrorEvent.
            if (!loginSucceeded) {
                Utilities.addMessageToContext(null, INVALID_CREDENTIALS_MESSAGE,
                        FacesMessage.SEVERITY_ERROR);
                return "";
            }

            LOGGER.info("Session with id=" + DigestUtils.sha256Hex(session.getId()) + " belongs to "
                    + AdditionalStringUtils.obfuscate(jsecUser));

            return "/content/index.xhtml?faces-redirect=true";
        } else {
            // Fehlermeldungen

            checkFailedLoginReason(jsecUser, fl);

            // A recorded reason code wins even when processLogin returned true; the page is shown
            // again with that reason's message.
            return "";
        }
    }


    protected void checkFailedLoginReason(String jsecUser, FailedLogin fl) {
        // reason codes as reported by the failed login service
        switch (fl.getReasonCode()) {
        case FailedLoginConstants.REASON_PASSWORD_WRONG:
            LOGGER.info(FAILED_ATTEMPT_FOR + AdditionalStringUtils.obfuscate(jsecUser) + WRONG_CREDENTIALS);
            errorEvents.fire(new ErrorEvent(null, new Date(), customerName, userName, null, ErrorEvent.Severity.LOW,
                    LOGIN_WITH_USERNAME + AdditionalStringUtils.obfuscate(jsecUser) + FAILED_WRONG_CREDENTIALS,
                    ErrorEvent.ErrorCategory.LOGIN_ERROR_SSP, null));
            Utilities.addMessageToContext(null, INVALID_CREDENTIALS_MESSAGE,
                    FacesMessage.SEVERITY_ERROR);
            break;
        // A disabled user and a disabled customer get their own messages and fire no event.
        case FailedLoginConstants.REASON_USER_DISABLED:
            LOGGER.info(FAILED_ATTEMPT_FOR + AdditionalStringUtils.obfuscate(jsecUser) + ": user disabled");
            Utilities.addMessageToContext(null, "login_userdisabled", FacesMessage.SEVERITY_ERROR);
            break;
        case FailedLoginConstants.REASON_CUSTOMER_DISABLED:
            LOGGER.info(FAILED_ATTEMPT_FOR + AdditionalStringUtils.obfuscate(jsecUser) + ": customer disabled");
            Utilities.addMessageToContext(null, "login_customerdisabled",
                    FacesMessage.SEVERITY_ERROR);
            break;
        case FailedLoginConstants.REASON_CUSTOMER_UNKNOWN:
            LOGGER.info(FAILED_ATTEMPT_FOR + AdditionalStringUtils.obfuscate(jsecUser) + WRONG_CREDENTIALS);
            errorEvents.fire(new ErrorEvent(null, new Date(), customerName, userName, null, ErrorEvent.Severity.LOW,
                    LOGIN_WITH_USERNAME + AdditionalStringUtils.obfuscate(jsecUser)
                            + FAILED_WRONG_CREDENTIALS,
                    ErrorEvent.ErrorCategory.LOGIN_ERROR_SSP, null));
            Utilities.addMessageToContext(null, INVALID_CREDENTIALS_MESSAGE,
                    FacesMessage.SEVERITY_ERROR);
            break;
        case FailedLoginConstants.REASON_USER_UNKNOWN:
            LOGGER.info(FAILED_ATTEMPT_FOR + AdditionalStringUtils.obfuscate(jsecUser) + WRONG_CREDENTIALS);
            errorEvents.fire(new ErrorEvent(null, new Date(), customerName, userName, null, ErrorEvent.Severity.LOW,
                    LOGIN_WITH_USERNAME + AdditionalStringUtils.obfuscate(jsecUser)
                            + FAILED_WRONG_CREDENTIALS,
                    ErrorEvent.ErrorCategory.LOGIN_ERROR_SSP, null));
            Utilities.addMessageToContext(null, INVALID_CREDENTIALS_MESSAGE,
                    FacesMessage.SEVERITY_ERROR);
            break;
        // Too many attempts is logged and shown, but no ErrorEvent is fired.
        case FailedLoginConstants.REASON_MAX_ATTEMPTS_REACHED:
            LOGGER.info(
                    FAILED_ATTEMPT_FOR + AdditionalStringUtils.obfuscate(jsecUser) + ": max attempts reached");
            Utilities.addMessageToContext(null, "login_maxAttemptsReached",
                    FacesMessage.SEVERITY_ERROR);
            break;
        // Logs the wrong-credentials text, yet shows the no-LDAP message and fires no event.
        case FailedLoginConstants.REASON_NO_LDAP_CONFIGURED:
            LOGGER.info(FAILED_ATTEMPT_FOR + AdditionalStringUtils.obfuscate(jsecUser) + WRONG_CREDENTIALS);
            Utilities.addMessageToContext(null, "login_noLdap", FacesMessage.SEVERITY_ERROR);
            break;
        case FailedLoginConstants.REASON_LDAP_CREDENTIALS_WRONG:
            LOGGER.info(FAILED_ATTEMPT_FOR + AdditionalStringUtils.obfuscate(jsecUser) + WRONG_CREDENTIALS);
            errorEvents.fire(new ErrorEvent(null, new Date(), customerName, userName, null, ErrorEvent.Severity.LOW,
                    LOGIN_WITH_USERNAME + AdditionalStringUtils.obfuscate(jsecUser)
                            + "\" failed - wrong credentials",
                    ErrorEvent.ErrorCategory.LOGIN_ERROR_SSP, null));
            Utilities.addMessageToContext(null, INVALID_CREDENTIALS_MESSAGE,
                    FacesMessage.SEVERITY_ERROR);
            break;
        // The only case logged at error level and the only one with a HIGH-severity LDAP event,
        // whose description text omits the login name.
        case FailedLoginConstants.REASON_LDAP_NOT_REACHABLE:
            LOGGER.error(FAILED_ATTEMPT_FOR + AdditionalStringUtils.obfuscate(jsecUser)
                    + ": ldap not reachable");
            errorEvents.fire(new ErrorEvent(null, new Date(), customerName, userName, null, ErrorEvent.Severity.HIGH,
                    "ldap not reachable", ErrorEvent.ErrorCategory.LDAP, null));
            Utilities.addMessageToContext(null, "login_ldapUnreachable",
                    FacesMessage.SEVERITY_ERROR);
            break;
        case FailedLoginConstants.REASON_NO_SSP_GROUP_CONFIGS:
            LOGGER.info(FAILED_ATTEMPT_FOR + AdditionalStringUtils.obfuscate(jsecUser)
                    + ": no SSP group configuration found");
            Utilities.addMessageToContext(null, "login_customerHasNoSspConfigs",
                    FacesMessage.SEVERITY_ERROR);
            break;
        // A customer in migration gets the central_export_started message key.
        case FailedLoginConstants.REASON_CUSTOMER_IN_MIGRATION:
            LOGGER.info(FAILED_ATTEMPT_FOR + AdditionalStringUtils.obfuscate(jsecUser)
                    + ": customer migration started");
            Utilities.addMessageToContext(null, "central_export_started",
                    FacesMessage.SEVERITY_ERROR);
            break;
        default:
            // nothing to do
            break;
        }
    }


    /**
     * Errors are logged and swallowed; the caller learns the reason only from the failed-login
     * service entry. Returns whether the container login succeeded.
     */
    protected boolean processLogin(String jsecUser) {
        // The logout and the login sit in one try, so a failing logout also ends in false without
        // a login attempt.
        try {
            // A request that still carries the login of the ended session is logged out first;
            // otherwise the container refuses the new login.
            request.logout();
            // jsec: username and password
            request.login(jsecUser, password);
        } catch (Exception e) {
            // Only the exception message goes to info level; the stack trace is kept for debug.
            LOGGER.info(String.format("%s: %s",
                    LOGIN_WITH_USERNAME + AdditionalStringUtils.obfuscate(jsecUser) + "\" failed",
                    e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            return false;
        }
        return true;
    }


    /**
     * redirect to specific login page
     *
     * @return the navigation outcome of the login page
     */
    public String redirectToLoginPage() {
        LOGGER.debug("redirectToLoginPage()");

        // Navigation outcome with faces-redirect, so the browser is redirected to the login page
        // rather than forwarded.
        return "/login.xhtml?faces-redirect=true";
    }


    // getter and setter
    public String getUserName() {
        return userName;
    }


    public void setUserName(String userName) {
        this.userName = userName;
    }


    public String getPassword() {
        return password;
    }


    /**
     * Bound from the form before doLogin, which sets it back to null after the login attempt.
     */
    public void setPassword(String password) {
        this.password = password;
    }


    public boolean isPasswordResetVisible() {
        return passwordResetVisible;
    }


    public void setPasswordResetVisible(boolean passwordResetVisible) {
        this.passwordResetVisible = passwordResetVisible;
    }

}
