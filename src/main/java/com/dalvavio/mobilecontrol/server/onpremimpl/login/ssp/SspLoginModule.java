/*
 * A JAAS login module for the SSP security domain that accepts a login name of the form
 * user[@]customer and leaves the credential check to an SspLoginBean found through JNDI. The
 * container drives it in JAAS order: initialize stores the subject and handler and starts an empty
 * principal set, login gathers name and password through callbacks and lets the bean fill that
 * set, and commit copies the set into the subject. abort or logout then take those principals out
 * again. The principal set is the state these calls share; clearing it sets the field to null, and
 * only initialize creates a new one.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.login.ssp;

import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;

import com.dalvavio.mobilecontrol.server.commons.tools.login.SMCGroup;

import java.security.Principal;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.naming.InitialContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.jboss.logging.Logger;

public class SspLoginModule implements LoginModule {

    private static final Logger LOGGER = Logger.getLogger(SspLoginModule.class);

    /**
     * Name of the rights to access the SSP user interface.
     */
    public static final String SSP_UI_RIGHT = "ssp_ui_right";

    /**
     * Name of the security domain represented by this login module.
     */
    public static final String SECURITY_DOMAIN = "smcSspJaas";

    public static final String PRINCIPAL_NAME_ROLE = "Roles";

    /**
     * Separator for user name and customer name
     */
    public static final String USER_CUSTOMER_SEPARATOR = "[@]";

    /**
     * Regex form of the separator for String.split, with the brackets escaped because an unescaped
     * "[@]" is a character class matching a lone "@"; indexOf in login treats
     * USER_CUSTOMER_SEPARATOR as literal text instead.
     */
    private static final String USER_CUSTOMER_SEPARATOR_SPLIT = "\\[@\\]";

    /**
     * Filled by SspLoginBean during login and grown by commit with group members, then copied into
     * the subject; clearSubject removes exactly these principals again.
     */
    private Set<Principal> principalList;
    private Subject subject;
    private CallbackHandler handler;
    /**
     * Result of the last login call; commit adds principals only while this is true.
     */
    private boolean loginSucceeded;
    private boolean loginCommitted;

    /*
     * (non-Javadoc)
     *
     * @see
     * javax.security.auth.spi.LoginModule#initialize(javax.security.auth.Subject
     * , javax.security.auth.callback.CallbackHandler, java.util.Map,
     * java.util.Map)
     */
    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState,
                           Map<String, ?> options) {
        this.subject = subject;
        this.handler = callbackHandler;
        this.loginCommitted = false;
        this.loginSucceeded = false;
        this.principalList = new HashSet<Principal>();
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.security.auth.spi.LoginModule#login()
     */
    @Override
    public boolean login() throws LoginException {

        LOGGER.debug("login()");

        // Reset first so that an exception below leaves commit seeing false rather than the
        // outcome of an earlier attempt.
        this.loginSucceeded = false;

        if (this.handler == null) {
            LOGGER.error("No CallbackHandler defined");
            throw new LoginException("No CallbackHandler defined");
        }

        Callback[] callbacks = new Callback[2];

        NameCallback nameCallback = new NameCallback("Username");
        PasswordCallback passwordCallback = new PasswordCallback("Password", false);

        callbacks[0] = nameCallback;
        callbacks[1] = passwordCallback;

        String loginData = null;
        String customername = null;
        String username = null;
        char[] password = null;

        try {
            this.handler.handle(callbacks);
            loginData = nameCallback.getName();
            // PasswordCallback.getPassword returns a copy, so clearPassword wipes only the
            // callback's own array, while the copy held in password stays until the finally block
            // after authentication.
            password = passwordCallback.getPassword();
            passwordCallback.clearPassword();
        } catch (Exception e) {
            LOGGER.error("could not handle login", e);
            throw new LoginException(e.toString());
        }

        // The index must be greater than 0, so the user part cannot be empty: "alice[@]acme" gives
        // 5 and splits into user "alice" and customer "acme", "[@]acme" gives 0 and is rejected,
        // and with "a[@]b[@]c" the customer is "b" and the rest is ignored.
        if (loginData.indexOf(USER_CUSTOMER_SEPARATOR) > 0) {
            String[] strArray = loginData.split(USER_CUSTOMER_SEPARATOR_SPLIT);
            username = strArray[0];
            customername = strArray[1];

            // Lookup the SspLoginBean to verify authentication
            SspLoginBean slb = null;
            String message;
            try {
                // Looked up anew on every login; a lookup failure ends the attempt with a
                // LoginException rather than a false result.
                slb = (SspLoginBean) new InitialContext().lookup("java:app/smc-onprem-impl/SspLoginBean");
            } catch (Exception e) {
                message = "could not retrieve SspLoginBean for login module";
                LOGGER.fatal(message, e);
                throw new LoginException(message);
            }

            try {
                LOGGER.info("try to login " + AdditionalStringUtils.obfuscate(username) + USER_CUSTOMER_SEPARATOR
                        + AdditionalStringUtils.obfuscate(customername));

                // The bean gets the split parts, the unsplit login name and the password, adds
                // principals to principalList itself, and its boolean becomes the return value of
                // login.
                this.loginSucceeded = slb.authenticateSspUser(customername, username, loginData, password,
                        this.principalList);
            } catch (Exception e) {
                message = "error occured while authenticating ssp user in SspLoginBean";
                LOGGER.fatal(message, e);
                throw new LoginException(message);
            } finally {
                // Wipes the password copy whether authentication returned or threw.
                CommonUtilities.clearCharArrays(password);
            }
            return this.loginSucceeded;
        } else {
            LOGGER.error("Could not extract customer name from user name \""
                    + AdditionalStringUtils.obfuscate(loginData) + "\"");
            throw new LoginException("Could not extract customer name from user name \""
                    + AdditionalStringUtils.obfuscate(loginData) + "\"");
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.security.auth.spi.LoginModule#commit()
     */
    @Override
    public boolean commit() throws LoginException {

        LOGGER.debug("commit()");

        if (this.loginSucceeded) {
            // Returns false when every principal was already in the subject, because addAll
            // reports only whether the set changed.
            // WildFly's JAAS realm takes the roles from the subject's own principals, so the members of
            // the groups go in too (and leave with the list on logout).
            new HashSet<>(this.principalList).stream().filter(SMCGroup.class::isInstance)
                .forEach(group -> this.principalList.addAll(Collections.list(((SMCGroup) group).members())));
            this.loginCommitted = this.subject.getPrincipals().addAll(this.principalList);
            return this.loginCommitted;
        }
        return false;

    }

    /*
     * (non-Javadoc)
     *
     * @see javax.security.auth.spi.LoginModule#abort()
     */
    @Override
    public boolean abort() throws LoginException {

        LOGGER.debug("abort()");

        // Runs clearSubject even when commit never ran; removing principals that are not in the
        // subject leaves it unchanged.
        clearSubject();
        return false;

    }

    /*
     * (non-Javadoc)
     *
     * @see javax.security.auth.spi.LoginModule#logout()
     */
    @Override
    public boolean logout() throws LoginException {

        LOGGER.debug("logout()");

        clearSubject();
        return true;

    }

    /**
     * Removes only the principals this module collected, so those placed in the subject by other
     * modules stay; the null check makes a second call, such as logout after abort, do nothing.
     */
    private void clearSubject() {
        LOGGER.debug("clearSubject()");
        if (null != this.principalList) {
            this.subject.getPrincipals().removeAll(this.principalList);
            this.principalList.clear();
            this.principalList = null;
        }
    }
}
