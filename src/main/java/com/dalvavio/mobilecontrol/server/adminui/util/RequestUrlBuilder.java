package com.dalvavio.mobilecontrol.server.adminui.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Helper Class for building xhtml GET url parameter.
 */
public class RequestUrlBuilder {

  //  base url of the request
  private String base;
  //  paramater of an uri request
  private Map<String, String> requestParameter;

  /**
   * Constructor to add the base uri for further request.
   *
   * @param base
   *     A {@link String} of the base request.
   */
  public RequestUrlBuilder(String base) {
    this.base = base;
    // HashMap gives no parameter order, so built URLs may list parameters in any order.
    this.requestParameter = new HashMap<>();
  }

  /**
   * Adds a parameter to the request.
   *
   * @param key
   *     The parameter key.
   * @param value
   *     The parameter value.
   */
  public void addParameter(String key, String value) {
    // Adding the same key again replaces its earlier value.
    requestParameter.put(key, value);
  }

  /**
   * Builds the complete URL from the base url and all parameters.
   *
   * @return The URL as {@link String}.
   */
  public String buildUrl() {
    StringBuilder sb = new StringBuilder();
    sb.append(base);
    if (!requestParameter.isEmpty()) {
      // With no parameters the base is returned unchanged, with no trailing "?".
      sb.append("?");
    }

    Iterator<Map.Entry<String, String>> entryIt = requestParameter.entrySet().iterator();
    while (entryIt.hasNext()) {
      Map.Entry<String, String> keyEntry = entryIt.next();
      sb.append(keyEntry.getKey());
      sb.append("=");
      // Keys and values are appended without URL encoding, so callers must pass URL-safe text.
      sb.append(keyEntry.getValue());
      if (entryIt.hasNext()) {
        sb.append("&");
      }
    }
    return sb.toString();
  }

}
