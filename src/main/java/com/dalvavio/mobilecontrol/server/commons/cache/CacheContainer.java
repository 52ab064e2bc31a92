/*
 * Hands out a Cache by name for a given value type.
 */
package com.dalvavio.mobilecontrol.server.commons.cache;

public interface CacheContainer {

    <K,V> Cache<K,V> getCache(String cacheName, Class<?> valueType);
}
