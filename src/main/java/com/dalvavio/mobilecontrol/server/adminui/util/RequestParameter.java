package com.dalvavio.mobilecontrol.server.adminui.util;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import javax.enterprise.context.RequestScoped;
import javax.faces.context.FacesContext;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;

/**
 * Class for holding request parameters. With this class it is possible to add all parameters
 * to a central class with related information.
 */
@Named("requestParameter")
@RequestScoped
public class RequestParameter {

  /**
   * Parameter to select a specific element by his id.
   */
  public static final String ID = "id";

  /**
   * Parameter to check if we add a new element.
   */
  public static final String NEW = "new";

  /**
   * Value paired with flags such as NEW or FACES_REDIRECT.
   */
  public static final String VALUE_TRUE = "true";

  /**
   * Parameter to switch to specific tabs.
   */
  public static final String TAB = "tab";

  /**
   * Value for tabChangeListener to open the compliance tab.
   */
  public static final String TAB_VALUE_COMPLIANCE = "compliance";

  /**
   * Value for tabChangeListener to open the task tab.
   */
  public static final String TAB_VALUE_TASK = "task";

  /**
   * Value for tabChangeListener to open the android policies tab.
   */
  public static final String TAB_VALUE_ANDROID_POLICIES = "androidPolicies";

  /**
   * Value for tabChangeListener to open the ios policies tab.
   */
  public static final String TAB_VALUE_IOS_POLICIES = "iosPolicies";

  /**
   * Value for tabChangeListener to open the macos policies tab.
   */
  public static final String TAB_VALUE_MACOS_POLICIES = "macosPolicies";

  /**
   * Value for tabChangeListener to open the windowsMobile policies tab.
   */
  public static final String TAB_VALUE_WINDOWSMOBILE_POLICIES = "windowsMobilePolicies";

  /**
   * Value for tabChangeListener to open the windowsDesktop policies tab.
   */
  public static final String TAB_VALUE_WINDOWSDESKTOP_POLICIES = "windowsDesktopPolicies";

  /**
   * Value for tabChangeListener to open the chrome policies tab.
   */
  public static final String TAB_VALUE_CHROME_POLICIES = "chromePolicies";

  /**
   * Value for tabChangeListener to open the scanResult tab.
   */
  public static final String TAB_VALUE_SCANRESULT = "scanResultTab";

  /**
   * Value for tabChangeListener to open the installed certificates tab.
   */
  public static final String TAB_VALUE_CERTIFICATES = "installedCertificatesTab";

  /**
   * Parameter to check if we edit an existing element.
   */
  public static final String EDIT = "edit";

  /**
   * Parameter for "faces-redirect".
   */
  public static final String FACES_REDIRECT = "faces-redirect";

  /**
   * Parameter for the serialNumber.
   */
  public static final String SERIAL_NUMBER = "serialNumber";

  /**
   * the parameter can contain a key, which value will serve as redirect url.
   */
  public static final String REDIRECT_TO_REFERER = "redirectToReferer";

  /**
   * Parameter for android for work enterprise token.
   */
  public static final String AFW_ENTERPRISE_TOKEN = "enterpriseToken";

  /**
   * Returns the {@link RequestParameter#ID} value.
   *
   * @return {@link RequestParameter#ID} value.
   */
  public String getId() {
    // Instance getters expose the constant names to EL via the requestParameter bean.
    return ID;
  }

  /**
   * Returns the {@link RequestParameter#NEW} value.
   *
   * @return {@link RequestParameter#NEW} value.
   */
  public String getNew() {
    return NEW;
  }

  /**
   * Returns the {@link RequestParameter#TAB} value.
   *
   * @return {@link RequestParameter#TAB} value.
   */
  public String getTab() {
    return TAB;
  }

  /**
   * Returns the {@link RequestParameter#TAB_VALUE_COMPLIANCE} value.
   *
   * @return {@link RequestParameter#TAB_VALUE_COMPLIANCE} value.
   */
  public String getTabValueCompliance() {
    return TAB_VALUE_COMPLIANCE;
  }

  /**
   * Returns the {@link RequestParameter#TAB_VALUE_TASK} value.
   *
   * @return {@link RequestParameter#TAB_VALUE_TASK} value.
   */
  public String getTabValueTask() {
    return TAB_VALUE_TASK;
  }

  /**
   * Returns the {@link RequestParameter#TAB_VALUE_ANDROID_POLICIES} value.
   *
   * @return {@link RequestParameter#TAB_VALUE_ANDROID_POLICIES} value.
   */
  public String getTabValueAndroidPolicies() {
    return TAB_VALUE_ANDROID_POLICIES;
  }

  /**
   * Returns the {@link RequestParameter#TAB_VALUE_IOS_POLICIES} value.
   *
   * @return {@link RequestParameter#TAB_VALUE_IOS_POLICIES} value.
   */
  public String getTabValueIosPolicies() {
    return TAB_VALUE_IOS_POLICIES;
  }

  /**
   * Unlike its neighbours this getter is static.
   */
  public static String getTabValueMacOsPolicies() {
    return TAB_VALUE_MACOS_POLICIES;
  }

  /**
   * Returns the {@link RequestParameter#EDIT} value.
   *
   * @return {@link RequestParameter#EDIT} value.
   */
  public String getEdit() {
    return EDIT;
  }

  /**
   * Returns the {@link RequestParameter#VALUE_TRUE} value.
   *
   * @return {@link RequestParameter#VALUE_TRUE} value.
   */
  public String getValueTrue() {
    return VALUE_TRUE;
  }

  /**
   * Returns the {@link RequestParameter#FACES_REDIRECT} value.
   *
   * @return {@link RequestParameter#FACES_REDIRECT} value.
   */
  public String getFacesRedirect() {
    return FACES_REDIRECT;
  }

  /**
   * Returns the {@link RequestParameter#SERIAL_NUMBER} value.
   *
   * @return {@link RequestParameter#SERIAL_NUMBER} value.
   */
  public String getSerialNumber() {
    return SERIAL_NUMBER;
  }


  /**
   * Receives the request parameter with the given name.
   *
   * @param key
   *     the key of the request parameter.
   * @return the value of the request parameter.
   */
  public static String getRequestParameter(String key) {
    HttpServletRequest request =
        (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
    // Returns null when the parameter is absent.
    return request.getParameter(key);
  }

  /**
   * Receives the mdmrequest parameter with the given name as a long.
   *
   * @param key
   *     the key of the request parameter.
   * @return the value of the request parameter as long. Null if no value available.
   */
  public static Long getRequestParameterAsLong(String key) {
    // A missing or non-numeric value gives null, since Long.valueOf(null) throws
    // NumberFormatException.
    try {
      return Long.valueOf(getRequestParameter(key));
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Receives the mdmrequest parameter with the given name as a boolean.
   *
   * @param key
   *     the key of the request parameter.
   * @return the value of the request parameter as boolean. False if no value available.
   */
  public static Boolean getRequestParameterAsBoolean(String key) {
    try {
      // Boolean.valueOf never throws here; null or anything but "true" ignoring case gives false.
      return Boolean.valueOf(getRequestParameter(key));
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Serves the given request parameter as an operating system.
   *
   * @param key
   *     The key of the request parameter
   *
   * @return The request parameter value as an operating system if the given key exists and
   * equals an existing operating system, otherwise <code>null</code>
   */
  public static OsPlatform getRequestParameterAsOs(final String key) {
    try {
      // The value must equal an enum constant name exactly, case included; null and unknown names
      // yield null.
      return OsPlatform.valueOf(getRequestParameter(key));
    } catch (final Exception ex) {
      return null;
    }
  }

}
