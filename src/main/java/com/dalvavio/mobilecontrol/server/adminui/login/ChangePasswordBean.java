/*
 * Handles a password reset reached through request parameters cid, uid, ut and t. validate checks
 * the parameters, finds the user by id, customer and t, and loads the customer's password policy
 * values for display. onChangePassword then stores the new password, logs the user in with it and
 * redirects to the application root. Both steps share the session-scoped user and customer, so
 * validate must succeed first, and every rejected request gets a 404. In central-backend mode,
 * both steps return at once and init redirects to the central logout URI.
 */
package com.dalvavio.mobilecontrol.server.adminui.login;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.PasswordTooWeakException;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUserDAO;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.session.service.password.PasswordBeanService;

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

@SessionScoped
@Named("changePasswordBean")
public class ChangePasswordBean implements Serializable {

  private static final long    serialVersionUID      = 1218906167950168427L;
  private static final Logger  LOGGER                = Logger.getLogger(ChangePasswordBean.class);
  /**
   * Placed between the login name and the customer name to form the container login name. For user
   * admin of customer demo, the result is admin[@]demo, with the brackets kept as literal text.
   */
  public static final String   USER_CUSTOMER_SEPARATOR = "[@]";

  @Inject
  private PasswordBeanService  passwordBean;
  @Inject
  private CustomerDAO          customerDAO;
  @Inject
  private MdmUserDAO           mdmUserDAO;
  @Inject
  private SystemProperties     systemProperties;

  /**
   * These hold the raw request values set by the setters. validate parses cid and uid as numbers,
   * requires ut to be exactly a, and passes t to the user lookup together with both ids.
   */
  private volatile String      cid;
  private volatile String      uid;
  private volatile String      ut;
  private volatile String      t;

  private volatile String      password;
  private volatile String      passwordConfirm;

  /**
   * loadPasswordpolicies fills these from the customer's properties and keeps them as strings.
   * This class only exposes them and never checks the new password against them.
   */
  private volatile String      pwdMinLength;
  private volatile String      pwdMinLowerCase;
  private volatile String      pwdMinUpperCase;
  private volatile String      pwdMinDigits;
  private volatile String      pwdMinSymbols;
  private volatile String      pwdChangeIntervalDays;
  private volatile String      pwdHistoryLength;
  private volatile String      pwdMaxFailedLogins;

  /**
   * validate sets these after a successful lookup. onChangePassword dereferences both, so it
   * depends on validate having succeeded earlier in the same session.
   */
  private volatile Customer    customer;
  private volatile MdmUser     user;

  /**
   * Becomes true only after the password has been stored, the login has succeeded and the redirect
   * has been sent; while it is true, further submissions get a 404.
   */
  private volatile boolean     passwordChangeSucceed;

  /**
   * The constructor.
   */
  public ChangePasswordBean() {
    super();
  }

  /**
   * The init.
   */
  @PostConstruct
  public void init() {
    // In central-backend mode, the user is sent to the central.logout.uri property, and a failed
    // redirect is only logged at debug level.
    if (isCloudMode()) {
      try {
        FacesContext.getCurrentInstance().getExternalContext().redirect(systemProperties.getProperty("central.logout.uri"));
      } catch (IOException e) {
        LOGGER.debug("Error redirecting to cloud login page", e);
      }
    }
  }

  public String onChangePassword() {
    // This is the same central-backend guard as in validate: nothing changes and the empty outcome
    // is returned.
    if (systemProperties.isCentralBackend()) {
      return "";
    }

    LOGGER.debug("onChangePassword()");

    if (passwordChangeSucceed) {
      // a completed password change must not be submitted again
      sendNotFoundResponse();
      return "";
    }

    // These checks run before anything is stored: first that the two entries match, then that the
    // password does not equal the login name, ignoring case. Each failure adds an error message
    // and leaves the stored password unchanged.
    if(!password.equals(passwordConfirm)) {
      Utilities.addGlobalMessageToContext("user_changePassword_passwords_dont_match", FacesMessage.SEVERITY_ERROR);
      return "";
    }

    if(password.equalsIgnoreCase(user.getLoginName())) {
      Utilities.addGlobalMessageToContext("user_changePassword_password_equals_username", FacesMessage.SEVERITY_ERROR);
      return "";
    }

    String jsecUser = user.getLoginName() + ChangePasswordBean.USER_CUSTOMER_SEPARATOR + customer.getName();
    HttpServletRequest request = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
    // The new password is stored first and then used for a container login under jsecUser. A
    // PasswordTooWeakException from the store step skips the login and shows the policy message.
    // Any other failure, including a rejected login, is logged at info level with no message added
    // for the user.
    try {
      passwordBean.changePasswordForMdmUser(password, user, customer);
      request.login(jsecUser, password);  // throws exception on failed login
      HttpSession session = request.getSession(false);
      // The log line ties the session to the login name using the SHA-256 hex digest of the
      // session id instead of the id itself.
      LOGGER.info("Session with id=" + DigestUtils.sha256Hex(session.getId()) + " belongs to " + jsecUser);
    } catch(PasswordTooWeakException e) {
      Utilities.addGlobalMessageToContext("user_changePassword_no_matching_policies", FacesMessage.SEVERITY_ERROR);
      return "";
    } catch(Exception e) {
      LOGGER.info("login with username \"" + AdditionalStringUtils.obfuscate(jsecUser) + "\" failed");
      return "";
    } finally {
      // now that password was loaded to user for a password reset request,
      // it or its hash should be removed as soon as possible
      password = null;
      passwordConfirm = null;
    }

    // redirect to index page
    ExternalContext context = FacesContext.getCurrentInstance().getExternalContext();
    try {
      context.redirect(context.getRequestContextPath() + "/");
      Utilities.addGlobalMessageToContext("login_changePassword_successful", FacesMessage.SEVERITY_INFO);
    } catch (IOException e) {
      LOGGER.info("could not redirect to index page");
      return "";
    }

    passwordChangeSucceed = true;
    return "";
  }

  /**
   * Validates the request parameters of a password reset request. If the request
   * is valid, the customer's password policies are loaded; otherwise a 404 response
   * is sent.
   */
  public void validate() {
    if (systemProperties.isCentralBackend()) {
      return;
    }

    LOGGER.debug("validate()");

    // Each id stays null when its parameter is missing or not a whole number, because
    // Long.parseLong throws for null or for text such as 12x; the checks below turn that null into
    // a 404.
    Long customerId = null;
    try {
      customerId = Long.parseLong(cid);
    } catch (Exception e) {
      LOGGER.debug("could not parse customerId from parameter value \"cid\"");
    }
    Long userId = null;
    try {
      userId = Long.parseLong(uid);
    } catch (Exception e) {
      LOGGER.debug("could not parse customerId from parameter value \"uid\"");
    }

    // check parameters for correct values
    if(customerId == null) {
      LOGGER.info("password reset request is missing parameter \"cid\"");
      sendNotFoundResponse();
      return;
    }
    if(userId == null) {
      LOGGER.info("password reset request is missing parameter \"uid\"");
      sendNotFoundResponse();
      return;
    }
    if(StringUtils.isBlank(t)) {
      LOGGER.info("password reset request is missing parameter \"t\"");
      sendNotFoundResponse();
      return;
    }
    if(StringUtils.isBlank(ut)) {
      LOGGER.info("password reset request is missing parameter \"ut\"");
      sendNotFoundResponse();
      return;
    }
    if(!"a".equals(ut)) {
      LOGGER.info("password reset request has invalid value \"" + ut + "\" for parameter \"ut\"");
      sendNotFoundResponse();
      return;
    }

    LOGGER.info("received password reset request for customer=\"" + customerId + "\", user=\"" + userId + "\", userType=\"" + ut + "\"");
    // User id, customer id and t must all match together. A null result, whatever the mismatch,
    // ends in the same 404 as a malformed request.
    user = mdmUserDAO.getByUserIdAndCustomerIdAndPwResetToken(userId, customerId, t);
    if(user == null) {
      LOGGER.info("could not find user for customerId=\"" + customerId + "\", user=\"" + userId + "\"");
      sendNotFoundResponse();
      return;
    }
    // The customer is fetched with the customerProperties attribute named, and
    // loadPasswordpolicies reads property values from it next. The customer is never loaded when
    // the user lookup fails.
    customer = customerDAO.getById(customerId, Customer_.customerProperties);
    loadPasswordpolicies();
  }

  /**
   * Requires customer to be set. Each field receives the customer's value for one pwdpolicy key,
   * whatever getPropertyValue returns when a key is absent.
   */
  protected void loadPasswordpolicies() {
    pwdMinLength = customer.getPropertyValue("pwdpolicy.minLength");
    pwdMinLowerCase = customer.getPropertyValue("pwdpolicy.minLowerCase");
    pwdMinUpperCase = customer.getPropertyValue("pwdpolicy.minUpperCase");
    pwdMinDigits = customer.getPropertyValue("pwdpolicy.minDigits");
    pwdMinSymbols = customer.getPropertyValue("pwdpolicy.minSymbols");
    pwdChangeIntervalDays = customer.getPropertyValue("pwdpolicy.changeIntervalDays");
    pwdHistoryLength = customer.getPropertyValue("pwdpolicy.historyLength");
    pwdMaxFailedLogins = customer.getPropertyValue("pwdpolicy.maxFailedLogins");
  }

  /**
   * Sends a 404 with the text Not Found, then calls responseComplete so JSF skips the remaining
   * lifecycle phases. If sending fails, the error is logged and responseComplete is not called.
   */
  protected void sendNotFoundResponse () {
    try {
      FacesContext facesContext = FacesContext.getCurrentInstance();
      facesContext.getExternalContext().responseSendError(HttpServletResponse.SC_NOT_FOUND, "Not Found");
      facesContext.responseComplete();
    } catch (IOException e) {
      LOGGER.error("Could not response to request", e);
    }
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getPasswordConfirm() {
    return passwordConfirm;
  }

  public void setPasswordConfirm(String passwordConfirm) {
    this.passwordConfirm = passwordConfirm;
  }

  public String getCid() {
    return cid;
  }

  public void setCid(String customerId) {
    this.cid = customerId;
  }

  public String getUid() {
    return uid;
  }

  public void setUid(String userId) {
    this.uid = userId;
  }

  public String getUt() {
    return ut;
  }

  public void setUt(String userType) {
    this.ut = userType;
  }

  public String getT() {
    return t;
  }

  public void setT(String token) {
    this.t = token;
  }

  public String getPwdMinLength() {
    return pwdMinLength;
  }

  public void setPwdMinLength(String pwdMinLength) {
    this.pwdMinLength = pwdMinLength;
  }

  public String getPwdMinLowerCase() {
    return pwdMinLowerCase;
  }

  public void setPwdMinLowerCase(String pwdMinLowerCase) {
    this.pwdMinLowerCase = pwdMinLowerCase;
  }

  public String getPwdMinUpperCase() {
    return pwdMinUpperCase;
  }

  public void setPwdMinUpperCase(String pwdMinUpperCase) {
    this.pwdMinUpperCase = pwdMinUpperCase;
  }

  public String getPwdMinDigits() {
    return pwdMinDigits;
  }

  public void setPwdMinDigits(String pwdMinDigits) {
    this.pwdMinDigits = pwdMinDigits;
  }

  public String getPwdMinSymbols() {
    return pwdMinSymbols;
  }

  public void setPwdMinSymbols(String pwdMinSymbols) {
    this.pwdMinSymbols = pwdMinSymbols;
  }

  public String getPwdChangeIntervalDays() {
    return pwdChangeIntervalDays;
  }

  public void setPwdChangeIntervalDays(String pwdChangeIntervalDays) {
    this.pwdChangeIntervalDays = pwdChangeIntervalDays;
  }

  public String getPwdHistoryLength() {
    return pwdHistoryLength;
  }

  public void setPwdHistoryLength(String pwdHistoryLength) {
    this.pwdHistoryLength = pwdHistoryLength;
  }

  public String getPwdMaxFailedLogins() {
    return pwdMaxFailedLogins;
  }

  public void setPwdMaxFailedLogins(String pwdMaxFailedLogins) {
    this.pwdMaxFailedLogins = pwdMaxFailedLogins;
  }

  public MdmUser getUser() {
    return user;
  }

  public void setUser(MdmUser user) {
    this.user = user;
  }

  public Customer getCustomer() {
    return customer;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  /**
   * Returns true when the system properties report a central backend; init, onChangePassword and
   * validate all guard on this same condition.
   */
  public boolean isCloudMode() {
    return systemProperties.isCentralBackend();
  }
}
