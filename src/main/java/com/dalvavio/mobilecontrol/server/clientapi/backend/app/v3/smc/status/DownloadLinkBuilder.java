package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status;

/**
 * This class provides static methods to create the URLs for
 * downloads on the client-api.
 */
public final class DownloadLinkBuilder {

  private DownloadLinkBuilder() {
    // do not construct this utility class
  }

  /**
   * Create a URL for installing an app.
   * @param customerFqdn The fully qualified domain name of the customer
   * @param managedObjectId The ID of the app to deploy
   * @param deviceId The deviceID to download the app to
   * @param securityToken The security token for downloading the app
   * @return The URL as String
   */
  public static String createLinkForDownloadApp(String customerFqdn, Long managedObjectId, Long deviceId,
                                                String securityToken) {
    // Arguments go in unescaped, so the token and FQDN must already be URL-safe; a null argument
    // is rendered as the text "null" rather than failing.
    return String.format(
            "https://%s/client-api/download/app/%s?deviceId=%s&deviceToken=%s",
            customerFqdn,
            managedObjectId,
            deviceId,
            securityToken
    );
  }

  /**
   * Create a URL for installing a managed required app.
   * @param customerFqdn The fully qualified domain name of the customer
   * @param managedObjectId The ID of the app to deploy
   * @param deviceId The deviceID to download the app to
   * @param deviceToken The security token for downloading the app
   * @return The URL as String
   */
  public static String createLinkManagedRequiredApp(String customerFqdn, Long managedObjectId, Long deviceId,
                                                String deviceToken) {
    return String.format(
            "https://%s/client-api/download/app/%s/managed?deviceId=%s&deviceToken=%s&task=1",
            customerFqdn,
            managedObjectId,
            deviceId,
            deviceToken
    );
  }


  /**
   * Builds the link the device uses to fetch the uploaded app file for a transition; no token is
   * added, unlike the app links above.
   */
  public static String createLinkToDownloadTransitionData(String customerFqdn, Long transitionId, Long deviceId) {
    return String.format(
            "https://%s/client-api/download/transition/%s?deviceId=%s",
            customerFqdn,
            transitionId,
            deviceId);
  }
}
