/*
 * Adapts an Infinispan cache to the application's Cache interface by passing each call straight to
 * the wrapped cache. The one exception is putIfAbsent, which turns the returned previous value
 * into a flag.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.cache;

import com.dalvavio.mobilecontrol.server.commons.cache.Cache;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class CacheImpl<K, V> implements Cache<K, V>, Serializable {

    private static final long serialVersionUID = 2491311938653452865L;

    private org.infinispan.Cache<K, V> underlayingCache;

    public CacheImpl(org.infinispan.Cache<K, V> underlayingCache) {
        this.underlayingCache = underlayingCache;
    }

    public V put(K key, V value) {
        return underlayingCache.put(key, value);
    }

    @Override
    public V get(K key) {
        return underlayingCache.get(key);
    }

    public V remove(K key) {
        return underlayingCache.remove(key);
    }

    public V put(K key, V value, long lifespan, TimeUnit unit) {
        return underlayingCache.put(key, value, lifespan, unit);
    }

    public boolean putIfAbsent(K key, V value, long lifespan, TimeUnit unit) {
        // Infinispan returns the existing value when the key is already present and null
        // otherwise, so true means this call stored the value with the given lifespan.
        return underlayingCache.putIfAbsent(key, value, lifespan, unit) == null;
    }

    /**
     * CacheContainerImpl.destroy calls this for every wrapper when the container bean is shut
     * down.
     */
    public void stop() {
        underlayingCache.stop();
    }

}
