package com.dalvavio.mobilecontrol.server.commons.tools;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.exception.MissingPlaceholderValueException;
import com.dalvavio.mobilecontrol.server.commons.exception.PlaceholderFormatException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Contains the logic of the personalization of profiles by placeholders.
 *
 */
public final class ProfilePersonalizer {

  public static final String USER_PROP_PLACEHOLDER_EMAIL_ADDRESS = "%_EMAILADDRESS_%";

  public static final String USER_PROP_PLACEHOLDER_USERNAME = "%_USERNAME_%";

  //begin for placeholder %_DEVPROP(key)_%
  public static final String PLACEHOLDER_DEVPROP_START = "%_DEVPROP(";

  public static final String PLACEHOLDER_DEVPROP_END = ")_%";

  public static final String PLACEHOLDER_CUSTPROP_START = "%_CUSTPROP(";

  public static final String PLACEHOLDER_CUSTPROP_END = ")_%";

  public static final String PLACEHOLDER_USER_CERT_P12 = "USERCERTP12DATA=";

  public static final String PLACEHOLDER_USER_CERT_P12_PASSWORD = "";

  public static final String PLACEHOLDER_SCEP_PROXY_URL = "%_SCEPPROXYURL_%";

  public static final String PLACEHOLDER_CA_CHALLENGE = "%_CACHALLENGE_%";

  public static final String PLACEHOLDER_CA_CHALLENGE_LEGACY = "%_CACHALLENGE(";

  public static final String PLACEHOLDER_SME_MCM_USERNAME = "%_SME_MCM_USERNAME_%";

  public static final String PLACEHOLDER_SME_MCM_PASSWORD = "%_SME_MCM_PASSWORD_%";

  public static final String PLACEHOLDER_SME_MCM_URL = "%_SME_MCM_URL_%";

  public static final String PLACEHOLDER_ACTIVE_SYNC_ID_SSE = "%_ACTIVESYNCIDSSE_%";

  public static final String PLACEHOLDER_DUO_SCEP_PROXY_URL = "%_DUO_SCEPPROXYURL_%";

  public static final String PLACEHOLDER_DUO_CA_CHALLENGE = "%_DUO_CACHALLENGE_%";

  private ProfilePersonalizer() {}

  /**
   * Replaces the placeholder for the email address and the username by the given inputs of the string builder.
   * @param data the string builder to be edited
   * @param username the value of the username placeholder to be replaced in the string builder
   * @param email the value of the email address placeholder to be replaced in the string builder
   * @throws MissingPlaceholderValueException if the placeholder is in the string builder, but no values given for these placeholders
   */
  public static void replaceUserPropsPlaceholder(StringBuilder data, String username,
      String email) throws MissingPlaceholderValueException {

      replacePlaceholder(data, USER_PROP_PLACEHOLDER_EMAIL_ADDRESS,
              StringUtils.trimToEmpty(JSONTools.isJsonValid(data.toString()) ? email : escapeXml(email)));
      replacePlaceholder(data, USER_PROP_PLACEHOLDER_USERNAME, StringUtils.trimToEmpty(username));
  }

  public static void replaceCaChallengePlaceholder(StringBuilder data, String challenge) throws MissingPlaceholderValueException {
    replacePlaceholder(data, PLACEHOLDER_CA_CHALLENGE, challenge);
  }

  public static void replaceScepProxyUrlPlaceholder(StringBuilder data, String scepProxyUrl) throws MissingPlaceholderValueException {
    replacePlaceholder(data, PLACEHOLDER_SCEP_PROXY_URL, scepProxyUrl);
  }

  public static void replaceDuoCaChallengePlaceholder(StringBuilder data, String challenge) throws MissingPlaceholderValueException {
    replacePlaceholder(data, PLACEHOLDER_DUO_CA_CHALLENGE, challenge);
  }

  public static void replaceDuoScepProxyUrlPlaceholder(StringBuilder data, String scepProxyUrl) throws MissingPlaceholderValueException {
    replacePlaceholder(data, PLACEHOLDER_DUO_SCEP_PROXY_URL, scepProxyUrl);
  }

  public static void replaceUserCertificatePlaceholder(StringBuilder data, byte[] certificateData, String pwd) throws MissingPlaceholderValueException {
    replacePlaceholder(data, PLACEHOLDER_USER_CERT_P12, Base64.encodeBase64String(certificateData));
    replacePlaceholder(data, PLACEHOLDER_USER_CERT_P12_PASSWORD, pwd);
  }

  /**
   * Replaces all placeholder for device properties in an given data string builder
   * @param data the string builder to be edited
   * @param device the device who contains all property values to be replaced in the string builder
   * @param escapeXml will data be encoded for xml?
   * @throws MissingPlaceholderValueException if the placeholder is in the string builder, but no values given for these placeholders
   * @throws PlaceholderFormatException if the input data is malformed
   */
  public static void replaceDevicePropsPlaceholder(StringBuilder data, Device device,
      boolean escapeXml) throws MissingPlaceholderValueException, PlaceholderFormatException {
      String propertyName;
      int start, end, pos = 0, check;
      Map<String, String> replacements = new HashMap<String, String>();

    while (true) {
      //Find start and end placeholder
      start = data.indexOf(PLACEHOLDER_DEVPROP_START, pos);
      end = data.indexOf(PLACEHOLDER_DEVPROP_END, start);

      if (start != -1 && end != -1) {
        //Check if the input is valid
        check = data.indexOf(PLACEHOLDER_DEVPROP_START, start + 1);
        if (check > 0 && check < end) {
          throw new PlaceholderFormatException("input is malformed, an end tag (\")_%\") is missing");
        }

        //Get the key name
        start += PLACEHOLDER_DEVPROP_START.length();
        if (start == end) {
          throw new PlaceholderFormatException("input is malformed, no property name is given inside placeholder");
        }

        propertyName = data.substring(start, end);
        if (escapeXml) {
            replacements.put(PLACEHOLDER_DEVPROP_START + propertyName + PLACEHOLDER_DEVPROP_END, escapeXml(device.getPropertyValue(propertyName)));
        } else {
            replacements.put(PLACEHOLDER_DEVPROP_START + propertyName + PLACEHOLDER_DEVPROP_END, device.getPropertyValue(propertyName));
        }

        pos = end;
      } else {
        break;
      }
    }

    //Replace existing placeholder
    for (Map.Entry<String, String> entry : replacements.entrySet()) {
      replacePlaceholder(data, entry.getKey(), entry.getValue());
    }
  }

  /**
   * Replaces the placeholder for SSE active sync id.
   * @param data the string builder to be edited
   * @param activeSyncId the value of the active sync id to be replaced in the string builder
   * @throws MissingPlaceholderValueException if the placeholder is in the string builder, but no values given for these placeholders
   * @throws PlaceholderFormatException if the input data is malformed
   */
  public static void replaceSSEActiveSyncIdPlaceholder(StringBuilder data, String activeSyncId)
      throws MissingPlaceholderValueException, PlaceholderFormatException {
    replacePlaceholder(data, PLACEHOLDER_ACTIVE_SYNC_ID_SSE, activeSyncId);
  }

  /**
   * Replaces all placeholders for the sme MCM information.
   * @param data the string builder to be edited
   * @param serverUrl the url of the sme MCM server
   * @param username the username to connect to the MCM server
   * @param password the password to connect to the MCM server
   * @throws MissingPlaceholderValueException if the placeholder is in the string builder, but no values given for these placeholders
   * @throws PlaceholderFormatException if the input data is malformed
   */
  public static void replaceSMEManagedDocPlaceholders(StringBuilder data, String serverUrl,
      String username, String password) throws MissingPlaceholderValueException, PlaceholderFormatException {
    replacePlaceholder(data, PLACEHOLDER_SME_MCM_URL, serverUrl);
    replacePlaceholder(data, PLACEHOLDER_SME_MCM_USERNAME, username);
    replacePlaceholder(data, PLACEHOLDER_SME_MCM_PASSWORD, password);
  }

  /**
   * Replaces all placeholder for customer properties in an given data string builder
   * @param data the string builder to be edited
   * @param customer the customer who contains all property values to be replaced in the string builder
   * @param escapeXml will data be encoded for xml?
   * @throws MissingPlaceholderValueException if the placeholder is in the string builder, but no values given for these placeholders
   * @throws PlaceholderFormatException if the input data is malformed
   */
  public static void replaceCustomerPropsPlaceholder(StringBuilder data, Customer customer,
      boolean escapeXml) throws MissingPlaceholderValueException, PlaceholderFormatException {
      String propertyName;
      int start, end, pos = 0, check;
      Map<String, String> replacements = new HashMap<String, String>();

    while (true) {
      //Find start and end placeholder
      start = data.indexOf(PLACEHOLDER_CUSTPROP_START, pos);
      end = data.indexOf(PLACEHOLDER_CUSTPROP_END, start);

      if (start != -1 && end != -1) {
        //Check if the input is valid
        check = data.indexOf(PLACEHOLDER_CUSTPROP_START, start + 1);
        if (check > 0 && check < end) {
          throw new PlaceholderFormatException("input is malformed, an end tag (\")_%\") is missing");
        }

        //Get the key name
        start += PLACEHOLDER_CUSTPROP_START.length();
        if (start == end) {
          throw new PlaceholderFormatException("input is malformed, no property name is given inside placeholder");
        }

        propertyName = data.substring(start, end);
        if (escapeXml) {
            replacements.put(PLACEHOLDER_CUSTPROP_START + propertyName + PLACEHOLDER_CUSTPROP_END, escapeXml(customer.getPropertyValue(propertyName)));
        } else {
            replacements.put(PLACEHOLDER_CUSTPROP_START + propertyName + PLACEHOLDER_CUSTPROP_END, customer.getPropertyValue(propertyName));
        }

        pos = end;
      } else {
        break;
      }
    }

    //Replace existing placeholder
    for (Map.Entry<String, String> entry : replacements.entrySet()) {
      replacePlaceholder(data, entry.getKey(), entry.getValue());
    }
  }

  /**
   * Looks if the string builder content include a placeholder for the username or email address
   * @param data the string builder to be parsed
   * @return true if the string builder contains one of the afore mentioned placeholders
   */
  public static boolean containsUserPropsPlaceholder(StringBuilder data) {
    return (data.indexOf(USER_PROP_PLACEHOLDER_EMAIL_ADDRESS) != -1 || data
        .indexOf(USER_PROP_PLACEHOLDER_USERNAME) != -1);
  }

  /**
   * Looks if the string builder content includes the CA challenge placeholder for a DUO implementation
   * @param data the string builder to be parsed
   * @return true if the string builder contains the the CA challenge placeholder
   */
  public static boolean containsDuoCaChallengePlaceholder(StringBuilder data) {
    return (data.indexOf(PLACEHOLDER_DUO_CA_CHALLENGE) != -1);
  }

  /**
   * Looks if the string builder content includes the SCEP proxy url placeholder for a DUO implementation
   * @param data the string builder to be parsed
   * @return true if the string builder contains the the SCEP proxy url placeholder
   */
  public static boolean containsDuoScepProxyUrlPlaceholder(StringBuilder data) {
    return (data.indexOf(PLACEHOLDER_DUO_SCEP_PROXY_URL) != -1);
  }

  /**
   * Looks if the string builder content includes the CA challenge placeholder
   * @param data the string builder to be parsed
   * @return true if the string builder contains the the CA challenge placeholder
   */
  public static boolean containsCaChallengePlaceholder(StringBuilder data) {
    return (data.indexOf(PLACEHOLDER_CA_CHALLENGE) != -1);
  }

  /**
   * Looks if the string builder content includes the SCEP proxy url placeholder
   * @param data the string builder to be parsed
   * @return true if the string builder contains the the SCEP proxy url placeholder
   */
  public static boolean containsScepProxyUrlPlaceholder(StringBuilder data) {
    return (data.indexOf(PLACEHOLDER_SCEP_PROXY_URL) != -1);
  }

  /**
   * Looks if the string builder content includes the CA challenge legacy placeholder
   * @param data the string builder to be parsed
   * @return true if the string builder contains the the CA challenge legacy placeholder
   */
  public static boolean containsLegacyCaChallengePlaceholder(StringBuilder data) {
    return (data.indexOf(PLACEHOLDER_CA_CHALLENGE_LEGACY) != -1);
  }

  /**
   * Looks if the string builder content include a placeholder for a device property
   * @param data the string builder to be parsed
   * @return true if the string builder contains one of the afore mentioned placeholders
   */
  public static boolean containsDevicePropsPlaceholder(StringBuilder data) {
    return (data.indexOf(PLACEHOLDER_DEVPROP_START) != -1);
  }

  /**
   * Looks if the string builder contains the placeholders for the sme MCM server connection
   * @param data the string builder to be parsed
   * @return true if the string builder contains all of the afore mentioned placeholders
   */
  public static boolean containsSMEManagedDocPlaceholders(StringBuilder data) {
    return (data.indexOf(PLACEHOLDER_SME_MCM_URL) != -1
      && data.indexOf(PLACEHOLDER_SME_MCM_USERNAME) != -1
      && data.indexOf(PLACEHOLDER_SME_MCM_PASSWORD) != -1);
  }

  /**
   * Looks if the string builder content include a placeholder for a customer property
   * @param data the string builder to be parsed
   * @return true if the string builder contains one of the afore mentioned placeholders
   */
  public static boolean containsCustomerPropsPlaceholder(StringBuilder data) {
    return (data.indexOf(PLACEHOLDER_CUSTPROP_START) != -1);
  }

  /**
   * Looks if the string builder content include a placeholder for the user certificate
   * @param profile the string builder to be parsed
   * @return true if the string builder contains one of the afore mentioned placeholders
   */
  public static boolean containsUserCertificatePlaceholder(StringBuilder profile) {
    return (profile.indexOf(PLACEHOLDER_USER_CERT_P12) != -1);
  }

  /**
   * Looks if the string builder contains the placeholder for an active sync cloud id
   * @param profile the string builder to be parsed
   * @return true if the string builder contains the afore mentioned placeholder
   */
  public static boolean containsSSEActiveSyncIdPlaceholder(StringBuilder profile) {
    return (profile.indexOf(PLACEHOLDER_ACTIVE_SYNC_ID_SSE) != -1);
  }

  /**
   * Replace all placeholders in given STringBuilder by given replacement
   * @param data the string builder to be edited
   * @param placeholder the string which will be replaced in the string builder
   * @param value the value which the placeholder will be replaced by in the string builder
   * @throws MissingPlaceholderValueException if the placeholder is in the string builder, but no values given for these placeholders
   */
  public static void replacePlaceholder(StringBuilder data, String placeholder, String value) throws MissingPlaceholderValueException {
    int index = data.indexOf(placeholder);
    if (data.indexOf(placeholder) != -1 && StringUtils.isEmpty(value)) {
        throw new MissingPlaceholderValueException(
                "could not replace placeholder \"" + placeholder + "\", because no value is given")
                        .setPlaceholder(placeholder);
    }

      String sanitizedValue = value;
    // If data is json object escape value
    if (JSONTools.isJsonValid(data.toString())) {
        sanitizedValue = StringEscapeUtils.escapeJson(value);
    }

    while (index != -1) {
      data.replace(index, index + placeholder.length(), sanitizedValue);
      index += sanitizedValue.length();
      index = data.indexOf(placeholder, index);
    }
  }

    protected static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        String escaped = s.replaceAll("&", "&amp;");
        escaped = escaped.replaceAll("<", "&lt;");
        escaped = escaped.replaceAll(">", "&gt;");
        return escaped;
    }
}
