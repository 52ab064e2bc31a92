/*
 * The base for cache values stored as strings. serializeToString encodes the object through
 * JSONTools.toJsonStringB64, and deserializeFromString rebuilds a direct subclass through
 * JSONTools.fromJsonB64.
 */
package com.dalvavio.mobilecontrol.server.commons.cache;

import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

import java.io.Serializable;

public abstract class CacheableAsString implements Serializable {

  private static final long serialVersionUID = -2290940317313417482L;

  public String serializeToString() {
    return JSONTools.toJsonStringB64(this);
  }

  public static CacheableAsString deserializeFromString(String value, Class<?> clazz) {
    // Either an instance comes back or the call throws IllegalArgumentException, whether the value
    // is null, the class fails the check or parsing yields null.
    if (value == null || !checkInheritance(clazz)) {
      throw new IllegalArgumentException();
    }
    CacheableAsString fromJsonB64 = (CacheableAsString) JSONTools.fromJsonB64(value, clazz);
    if (fromJsonB64 == null) {
      throw new IllegalArgumentException();
    }
    return fromJsonB64;
  }

  // only direct subclasses may be deserialized
  static boolean checkInheritance(Class<?> clazz) {
    return clazz != null && clazz.getSuperclass() != null && clazz.getSuperclass().equals(CacheableAsString.class);
  }

}
