package com.dalvavio.mobilecontrol.server.ciscoise.mdm;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Response envelope of the MDM info query: where the API lives, the page size of the batch queries,
 * the redirect URL for unregistered devices and the product and API versions.
 */
@Root(name = "ise_api", strict = false)
public class MDMInfoResponse {

  /**
   * Only the writing constructor sets the name; a response built with the no-arg constructor has
   * none until read.
   */
  private static final String NAME_MDMINFO = "mdminfo";

  @Element(name = "name")
  private String name;

  @Element(name = "api_version")
  private String apiVersion;

  @Element(name = "api_path", required = false)
  private String apiPath;

  @Element(name = "redirect_url", required = false)
  private String redirectUrl;

  /**
   * A primitive int, so an unset size stays 0; reading a response without query_max_size fails.
   */
  @Element(name = "query_max_size")
  private int queryMaxSize;

  @Element(name = "product_version", required = false)
  private String productVersion;

  /**
   * Used by Simple XML when reading; fields are then filled from the XML.
   */
  public MDMInfoResponse() {
  }

  /**
   * The name is always mdminfo here. The arguments run redirect URL, then API path; both are
   * strings, so swapping them compiles silently.
   */
  public MDMInfoResponse(String redirectUrl, String apiPath, int queryMaxSize, String productVersion, String apiVersion) {
    this.name = NAME_MDMINFO;
    this.redirectUrl = redirectUrl;
    this.apiPath = apiPath;
    this.queryMaxSize = queryMaxSize;
    this.productVersion = productVersion;
    this.apiVersion = apiVersion;
  }

  public String getName() {
    return name;
  }

  public String getApiVersion() {
    return apiVersion;
  }

  public String getApiPath() {
    return apiPath;
  }

  public String getRedirectUrl() {
    return redirectUrl;
  }

  public int getQueryMaxSize() {
    return queryMaxSize;
  }

  public String getProductVersion() {
    return productVersion;
  }
}
