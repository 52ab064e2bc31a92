/*
 * Authenticates SMC admins through JAAS. initialize stores the subject and callback handler and
 * starts an empty principal set. login asks the handler for a name and password, splits the name
 * at "[@]" into user and customer, and hands the check to an AdminLoginBean found through JNDI;
 * that bean fills the principal set. commit copies those principals, plus the members of any
 * SMCGroup among them, into the subject. abort and logout take them out again and drop the set.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.login.admin;

import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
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

/**
 * <p>
 * Login module for SMC admins. The login name has the form
 * <code>username[@]customername</code>; authentication is delegated to the {@link AdminLoginBean},
 * whose principals are added to the subject on commit.
 * </p>
 */
public class AdminLoginModule implements LoginModule {
  private static final Logger LOGGER = Logger.getLogger(AdminLoginModule.class);

  /**
   * Used literally with indexOf; the split form escapes the brackets because split takes a regex,
   * where "[@]" alone would match a bare "@". For example, "alice[@]acme" splits into "alice" and
   * "acme".
   */
  public static final String USER_CUSTOMER_SEPARATOR = "[@]";
  private static final String USER_CUSTOMER_SEPARATOR_SPLIT = "\\[@\\]";

  public static final String ADMIN_UI_RIGHT = "admin_ui_right";
  public static final String MTA_RIGHT = "mta_right";

  public static final String SECURITY_DOMAIN = "smcAdminJaas";
  public static final String PRINCIPAL_NAME_ROLE = "Roles";

  private Subject subject;
  private CallbackHandler handler;
  private boolean loginSucceeded;
  private boolean loginCommitted;
  /**
   * Filled by AdminLoginBean during login and added to the subject on commit; clearSubject sets it
   * to null.
   */
  private Set<Principal> principalList;

  @Override
  public void initialize(Subject subj, CallbackHandler cbHandler, Map<String, ?> sharedState,
    Map<String, ?> options)
  {
    LOGGER.debug("initialize()");
    subject = subj;
    handler = cbHandler;
    loginCommitted = false;
    loginSucceeded = false;
    // A fresh set per initialize, so each login starts with no principals.
    principalList = new HashSet<>();

  }

  @Override
  public boolean login() throws LoginException {
    LOGGER.debug("login()");
    // Reset first, so a login that throws later leaves commit returning false.
    loginSucceeded = false;

    if (handler == null) {
      LOGGER.error("No CallbackHandler defined");
      throw new LoginException("No CallbackHandler defined");
    }

    // Name callback first, then password; the reads below depend on this order.
    Callback[] callbacks = new Callback[2];
    NameCallback nameCallback = new NameCallback("Username");
    PasswordCallback passwordCallback =
      new PasswordCallback("Password", false);
    callbacks[0] = nameCallback;
    callbacks[1] = passwordCallback;

    String loginData = null;
    String customername = null;
    String username = null;
    char[] password = null;

    try {
      handler.handle(callbacks);
      loginData = nameCallback.getName();
      password = passwordCallback.getPassword();
      // Clear the password copy held by the callback
      passwordCallback.clearPassword();
    } catch (Exception e) {
      LOGGER.error("could not handle login", e);
      throw new LoginException(e.toString());
    }

    // The check is > 0, so a name that starts with the separator, such as "[@]acme", also goes to
    // the error branch.
    if (loginData.indexOf(USER_CUSTOMER_SEPARATOR) > 0) {
      String[] strArray = loginData.split(USER_CUSTOMER_SEPARATOR_SPLIT);
      username = strArray[0];
      customername = strArray[1];
      AdminLoginBean alm = null;
      try {
        // The bean is looked up through JNDI on every login rather than held in a field.
        alm = (AdminLoginBean) new InitialContext().lookup("java:app/smc-onprem-impl/AdminLoginBean");
      } catch (Exception e) {
        String message = "could not retrieve AdminLoginBean for login module";
        ExceptionConstants.handleKnownException(LOGGER, e, message);
        throw new LoginException(message);
      }
      try {
        LOGGER.info("try to login " + AdditionalStringUtils.obfuscate(username) + USER_CUSTOMER_SEPARATOR
          + AdditionalStringUtils.obfuscate(customername));
        // The bean gets the split parts and the full login string, and adds the granted principals
        // to principalList.
        loginSucceeded = alm.authenticateAdminUser(customername, username, loginData, password, principalList);
      } catch (Exception e) {
        String msg = "error occured while authenticating admin user in AdminLoginBean";
        ExceptionConstants.handleKnownException(LOGGER, e, msg);
        throw new LoginException(msg);
      } finally {
        // Runs on success and on failure, so the local password copy is cleared either way.
        CommonUtilities.clearCharArrays(new char[][] { password });
      }
      return loginSucceeded;
    } else {
      // A malformed name always throws, so login returns false only when the bean itself rejects
      // the user.
      LOGGER.error("Could not extract customer name from user name \"" + AdditionalStringUtils.obfuscate(loginData) + "\"");
      throw new LoginException("Could not extract customer name from user name \""
          + AdditionalStringUtils.obfuscate(loginData) + "\"");
    }
  }

  @Override
  public boolean commit() throws LoginException {
    LOGGER.debug("commit()");
    // Group members are added while streaming over a copy of the set, because adding to
    // principalList while streaming it directly would break the iteration. Only one level is
    // expanded: members that are groups themselves are not opened.
    if (loginSucceeded) {
      // Committed is true only when the subject's principal set actually changed, so an empty or
      // already present list commits as false.
      // WildFly's JAAS realm takes the roles from the subject's own principals, so the members of
      // the groups go in too (and leave with the list on logout).
      new HashSet<>(principalList).stream().filter(SMCGroup.class::isInstance)
          .forEach(group -> principalList.addAll(Collections.list(((SMCGroup) group).members())));
      loginCommitted = subject.getPrincipals().addAll(principalList);
      return loginCommitted;
    } else {
      return false;
    }
  }

  @Override
  public boolean abort() throws LoginException {
    LOGGER.debug("abort()");
    // Removing principals that commit never added changes nothing in the subject.
    clearSubject();
    return false;
  }

  @Override
  public boolean logout() throws LoginException {
    LOGGER.debug("logout()");
    clearSubject();
    return true;
  }

  private void clearSubject() {
    LOGGER.debug("clearSubject()");
    // The null check makes a second clear a no-op. Removal from the subject must come before
    // clearing the list, or nothing would be removed.
    if (principalList != null) {
      subject.getPrincipals().removeAll(principalList);
      principalList.clear();
      // A new set exists only after initialize runs again.
      principalList = null;
    }
  }

}
