/*
 * A key-value cache contract offering get, remove, a plain or timed put, and a timed putIfAbsent
 * that returns a boolean.
 */
package com.dalvavio.mobilecontrol.server.commons.cache;

import java.util.concurrent.TimeUnit;

public interface Cache<K,V> {

    V put(K key, V value);
    V get(K key);
    V remove(K key);
    V put(K key, V value, long timeout, TimeUnit timeUnit);
    boolean putIfAbsent(K key, V value, long timeout, TimeUnit timeUnit);
}
