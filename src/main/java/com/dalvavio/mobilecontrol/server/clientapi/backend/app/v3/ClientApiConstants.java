/*
 * Holds the string constants the client API shares: accepted API versions, the enrollment server
 * version prefix, localization keys for error responses, resource suffixes and app identifiers.
 * The class has only static fields and a private constructor, so it is never instantiated.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3;

public class ClientApiConstants {

  private ClientApiConstants() {
  }

  /**
   * Version labels accepted by the API; the array holds a single entry, v3.
   */
  public static final String[] SUPPORTED_API_VERSIONS = {"v3"};

  /**
   * Ends in a space, so anything appended to it stays separated from SMC.
   */
  public static final String ENROLLMENT_SERVER_VERSION_PREFIX = "SMC ";

  /**
   * Each key names the HTTP status and reason it stands for and is looked up for localized text
   * rather than shown as is; err_request_401 and err_request_500 carry no reason suffix.
   */
  public static final String ERROR_LOCALIZATION_KEY_REQUEST_400_BAD_BODY_PARAMETER = "err_request_400_bad_body_parameter";
  public static final String ERROR_LOCALIZATION_KEY_REQUEST_400_BAD_AUTHENTICATION_PARAMETER = "err_request_400_bad_authentication_parameter";
  public static final String ERROR_LOCALIZATION_KEY_REQUEST_401_UNAUTHORIZED = "err_request_401";
  public static final String ERROR_LOCALIZATION_KEY_REQUEST_404_DEVICE_NOT_FOUND = "err_request_404_device_not_found";
  public static final String ERROR_LOCALIZATION_KEY_REQUEST_404_CLIENT_CERTIFICATE_NOT_FOUND = "err_request_404_client_certificate_not_found";
  public static final String ERROR_LOCALIZATION_KEY_REQUEST_404_REFERENCE_NOT_FOUND = "err_request_404_reference_not_found";
  public static final String ERROR_LOCALIZATION_KEY_REQUEST_406_METHOD_NOT_ACCEPTABLE = "err_request_406_method_not_acceptable";
  public static final String ERROR_LOCALIZATION_KEY_REQUEST_500 = "err_request_500";
  public static final String ERROR_LOCALIZATION_KEY_REQUEST_403_CUSTOMER_DISABLED = "err_request_403_customer_disabled";
  public static final String ERROR_LOCALIZATION_KEY_REQUEST_403_DEVICE_NOT_MANAGED = "err_request_403_device_not_managed";
  public static final String ERROR_LOCALIZATION_KEY_REQUEST_403_APP_NOT_ENROLLED = "err_request_403_app_not_enrolled";
  public static final String ERROR_LOCALIZATION_KEY_REQUEST_403_WRONG_USER_MANAGEMENT_MODE = "err_request_403_wrong_user_management_mode";
  public static final String ERROR_LOCALIZATION_KEY_REQUEST_403_GIVEN_USER_NOT_ASSIGNED_TO_DEVICE =
          "err_request_403_given_user_not_assigned_to_device";
  public static final String ERROR_LOCALIZATION_KEY_REQUEST_401_CANNOT_AUTHENTICATE_USER = "err_request_401_cannot_authenticate_user";
  public static final String ERROR_LOCALIZATION_KEY_REQUEST_400_DEVICE_MIGRATED = "err_request_400_device_migrated";

  // client api resources
  public static final String CLIENT_API_RESOURCE_SUFFIX_SMSEC = "smsec";
  /**
   * Each resource suffix equals the app identifier of the same name except for the Chrome
   * extension, chromeextension without an underscore versus chrome_extension below.
   */
  public static final String CLIENT_API_RESOURCE_SUFFIX_SSW = "ssw";
  public static final String CLIENT_API_RESOURCE_SUFFIX_SSE = "sse";
  public static final String CLIENT_API_RESOURCE_SUFFIX_3RD_PARTY = "3rd";
  public static final String CLIENT_API_RESOURCE_SUFFIX_CHROME_EXTENSION = "chromeextension";

  // app identifiers
  public static final String APP_IDENTIFIER_SMC = "smc";
  /**
   * UnenrollBean passes the literals smc and sse, which equal these values, rather than the
   * constants; dalvavio_container has no matching resource suffix.
   */
  public static final String APP_IDENTIFIER_SMSEC = "smsec";
  public static final String APP_IDENTIFIER_SSW = "ssw";
  public static final String APP_IDENTIFIER_SSE = "sse";
  public static final String APP_IDENTIFIER_3RD_PARTY = "3rd";
  public static final String APP_IDENTIFIER_CHROME_EXTENSION = "chrome_extension";
  public static final String APP_IDENTIFIER_DALVAVIO_CONTAINER = "dalvavio_container";
}
