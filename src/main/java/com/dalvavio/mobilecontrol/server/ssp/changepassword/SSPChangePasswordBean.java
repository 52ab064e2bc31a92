/*
 * Serves a password reset request in two steps that share session-scoped state. validate() parses
 * the cid, uid, ut and t request values, answers 404 to the first missing or invalid one, resolves
 * the user through PasswordBean with the token, and then loads the customer and its password
 * policies. onChangePassword later reads the user and customer set there, so validate() must have
 * succeeded earlier in the same session. It checks the two entries, stores the new password, logs
 * the user in through the servlet container and redirects. After that, the passwordChangeSucceed
 * flag makes every later submission get 404.
 */
package com.dalvavio.mobilecontrol.server.ssp.changepassword;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.PasswordTooWeakException;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.session.password.PasswordBean;
import com.dalvavio.mobilecontrol.server.ssp.util.Utilities;

import java.io.IOException;
import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.enterprise.context.SessionScoped;
import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Bean for the user to create a new password.
 *
 */
@SessionScoped
@Named("sspChangePasswordBean")
public class SSPChangePasswordBean extends AbstractPasswordPolicies implements Serializable {

    private static final long serialVersionUID = -8107205878858830768L;
    private static final Logger LOGGER         = Logger.getLogger(SSPChangePasswordBean.class);
    /**
     * Placed between the display name and the customer name to build the container login name. For
     * example, "user1" and "acme" become "user1[@]acme". The brackets are literal characters here,
     * not a regex.
     */
    private static final String USER_CUSTOMER_SEPARATOR = "[@]";

    @Inject
    private PasswordBean    passwordBean;
    @Inject
    private CustomerDAO customerDAO;

    /**
     * Raw request values for the customer id, user id, user type and token. They stay as text
     * here; validate() parses and checks them.
     */
    private volatile String cid;
    private volatile String uid;
    private volatile String ut;
    private volatile String t;

    private volatile String password        = null;
    private volatile String passwordConfirm = null;
    /**
     * Set only by validate() once the token resolves to a user. Both are read by onChangePassword.
     */
    private volatile Customer customer;
    private volatile User user;
    /**
     * Turns true only after the password change, the login and the redirect have all succeeded.
     */
    private volatile boolean passwordChangeSucceed;

    @PostConstruct
    public void init() {
    }

    /**
     * Checks first that the two entries match and then that the password is not the display name
     * in any case, so "ADMIN" is rejected for display name "admin". Only then does it change the
     * password and log in. Each failure adds a localized error message and ends the action.
     */
    public String onChangePassword() {
        LOGGER.debug("onChangePassword()");

        if (passwordChangeSucceed) {
            // once the password has been changed, any further submission only gets HTTP 404
            sendNotFoundResponse();
            return "";
        }

        if (!password.equals(passwordConfirm)) {
            FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                    Utilities.getLocalizedMessage("pwd_dont_match"),
                    Utilities.getLocalizedMessage("pwd_dont_match")));
            return "";
        }

        if (password.equalsIgnoreCase(user.getDisplayName())) {
            FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                    Utilities.getLocalizedMessage("pwd_equals_username"),
                    Utilities.getLocalizedMessage("pwd_equals_username")));
            return "";
        }

        final String jsecUser = user.getDisplayName() + USER_CUSTOMER_SEPARATOR + customer.getName();
        HttpServletRequest request = (HttpServletRequest)FacesContext.getCurrentInstance().getExternalContext().getRequest();

        try {
            // Complexity is enforced inside changePasswordForInternalUser, which reports a weak
            // password through PasswordTooWeakException. The login comes after it, so it uses the
            // password that was just stored.
            passwordBean.changePasswordForInternalUser(password, user, customer);
            request.login(jsecUser, password);

            // log a new message with the new session ID
            final HttpSession session = request.getSession(false);
            LOGGER.info("Session with id=" + DigestUtils.sha256Hex(session.getId()) + " belongs to " + AdditionalStringUtils.obfuscate(jsecUser));
        } catch (final PasswordTooWeakException e) {
            LOGGER.debug(String.format("%s: %s", "password too weak for user " + user, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                    Utilities.getLocalizedMessage("pwd_no_matching_policies"),
                    Utilities.getLocalizedMessage("pwd_no_matching_policies")));
            return "";
        } catch (final Exception e) {
            LOGGER.info(String.format("%s: %s", "login with username \"" + AdditionalStringUtils.obfuscate(jsecUser) + "\" failed", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);

            FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                    Utilities.getLocalizedMessage("login_generalErrorOccured"),
                    Utilities.getLocalizedMessage("login_generalErrorOccured")));

            return "/login.xhtml?faces-redirect=true";
        } finally {
            password = null;
            passwordConfirm = null;
        }

        ExternalContext context = FacesContext.getCurrentInstance().getExternalContext();

        // On an IOException the method only logs and returns, and passwordChangeSucceed stays
        // false.
        try {
            context.redirect("");
        } catch (final IOException e) {
            LOGGER.info(String.format("%s: %s", "could not redirect to index page", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            return "";
        }

        passwordChangeSucceed = true;

        return "";
    }

    /**
     * A value such as "12a" in cid or uid throws NumberFormatException, which is logged at debug
     * level and leaves the id null, so the check below answers 404. Every later check also stops
     * at the first failure with a plain 404.
     */
    public void validate() {
        LOGGER.debug("validate()");

        Long customerId = null;
        try {
            customerId = Long.parseLong(cid);
        } catch (final Exception e) {
            LOGGER.debug("could not parse customerId from parameter value \"cid\"", e);
        }

        Long userId = null;
        try {
            userId = Long.parseLong(uid);
        } catch (final Exception e) {
            LOGGER.debug("could not parse userId from parameter value \"uid\"", e);
        }

        // check parameters
        if (customerId == null) {
            LOGGER.info("password reset request is missing parameter \"customerid\"");
            sendNotFoundResponse();
            return;
        }

        if (userId == null) {
            LOGGER.info("password reset request is missing parameter \"uid\"");
            sendNotFoundResponse();
            return;
        }

        if (StringUtils.isEmpty(t)) {
            LOGGER.info("password reset request is missing parameter \"t\"");
            sendNotFoundResponse();
            return;
        }

        if (StringUtils.isEmpty(ut)) {
            LOGGER.info("password reset request is missing parameter \"ut\"");
            sendNotFoundResponse();
            return;
        }

        // Accepts only the exact lowercase value "s"; "S" or any other value ends with 404.
        if (!"s".equals(ut)) {
            LOGGER.info("password reset request has invalid value \"" + ut + "\" for parameter \"ut\"");
            sendNotFoundResponse();
            return;
        }

        LOGGER.info("received password reset request for customer=\"" + customerId + "\", user=\"" + userId +
                "\", userType=\"" + ut + "\"");

        // check if user token is valid
        user = passwordBean.loadUser(customerId, userId, t);
        if (user == null) {
            LOGGER.info("could not find user for customerId=\"" + customerId + "\", user=\"" + userId + "\"");
            sendNotFoundResponse();
            return;
        }

        // load password policies
        customer = customerDAO.getById(customerId, Customer_.customerProperties);
        loadPasswordPolicies(customer);
    }

    /**
     * responseComplete tells JSF to skip the remaining lifecycle phases, so no page is rendered
     * after the 404. If sending the error fails, the error is only logged.
     */
    private void sendNotFoundResponse() {
        try {
            FacesContext facesContext = FacesContext.getCurrentInstance();
            facesContext.getExternalContext().responseSendError(HttpServletResponse.SC_NOT_FOUND, "Not Found");
            facesContext.responseComplete();
        } catch (final IOException e) {
            LOGGER.error("Could not respond to request", e);
        }
    }

    // getter / setter

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public String getPasswordConfirm() {
        return passwordConfirm;
    }

    public void setPasswordConfirm(final String passwordConfirm) {
        this.passwordConfirm = passwordConfirm;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(final String cid) {
        this.cid = cid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(final String uid) {
        this.uid = uid;
    }

    public String getUt() {
        return ut;
    }

    public void setUt(final String ut) {
        this.ut = ut;
    }

    public String getT() {
        return t;
    }

    public void setT(final String t) {
        this.t = t;
    }

    public User getUser() {
        return user;
    }

    public void setUser(final User user) {
        this.user = user;
    }
}
