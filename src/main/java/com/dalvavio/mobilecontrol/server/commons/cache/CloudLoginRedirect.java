/*
 * A cached cloud login redirect that holds customer and admin ids, a response URI, a token and a
 * referer URL. Because it is a direct CacheableAsString subclass, it passes the deserialization
 * check.
 */
package com.dalvavio.mobilecontrol.server.commons.cache;

public class CloudLoginRedirect extends CacheableAsString {

  private static final long serialVersionUID = -2148024402404635987L;

  private String hmrToken;
  /**
   * Boxed Longs, so these stay null when the object is built with the no-argument constructor.
   */
  private Long customerId;
  private Long adminId;
  private String responseUri;
  private String centralRefererUrl;

  public CloudLoginRedirect() {
  }

  /**
   * The hammerToken argument is stored in hmrToken and read back through getHmrToken.
   */
  public CloudLoginRedirect(Long customerId, Long adminId, String responseUri, String hammerToken, String centralRefererUrl) {
    this.customerId = customerId;
    this.adminId = adminId;
    this.responseUri = responseUri;
    this.hmrToken = hammerToken;
    this.centralRefererUrl = centralRefererUrl;
  }

  public Long getCustomerId() {
    return customerId;
  }

  public Long getAdminId() {
    return adminId;
  }

  public String getResponseUri() {
    return responseUri;
  }

  public String getHmrToken() {
    return hmrToken;
  }

  public String getCentralRefererUrl() {
    return centralRefererUrl;
  }
}
