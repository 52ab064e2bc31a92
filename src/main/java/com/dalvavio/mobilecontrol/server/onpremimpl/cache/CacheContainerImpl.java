/*
 * Builds one cache wrapper per name in the CacheNames catalog at startup, each backed by the
 * Infinispan container looked up by JNDI, then hands them out by name and stops them all on
 * shutdown. The @PostConstruct init fills the map before any getCache call can reach the bean.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.cache;

import com.dalvavio.mobilecontrol.server.commons.cache.Cache;
import com.dalvavio.mobilecontrol.server.commons.cache.CacheContainer;
import com.dalvavio.mobilecontrol.server.commons.cache.CacheNames;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.interceptor.Interceptors;

@Startup
@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@Interceptors(DebugMethodCallInterceptor.class)
public class CacheContainerImpl implements CacheContainer, Serializable {

    private static final long serialVersionUID = 2673960213755722328L;

    private static final String CACHE_CONTAINER_URI = "java:jboss/infinispan/container/mdmSystem";

    /**
     * The container injects this before init runs, and init needs it to create every wrapper.
     */
    @Resource(lookup = CACHE_CONTAINER_URI)
    private org.infinispan.manager.CacheContainer mdmSystemCacheContainer;
    private Map<String, Cache> caches;

    @PostConstruct
    void init() {
        caches = new ConcurrentHashMap<>();
        CacheNames.getAllCacheNames().forEach(cacheName ->
                caches.put(cacheName, new CacheImpl<>(mdmSystemCacheContainer.getCache(cacheName))));
    }

    @PreDestroy
    void destroy() {
        // The cast holds because init is the only place that writes to the map, and it stores only
        // CacheImpl instances.
        caches.entrySet().forEach(e -> ((CacheImpl) e.getValue()).stop());
    }

    @Override
    public <K, V> Cache<K, V> getCache(String cacheName, Class<?> clazz) {
        // A name that passes isValid but was not returned by getAllCacheNames during init gives
        // null here rather than an exception.
        if (CacheNames.isValid(cacheName)) {
            return caches.get(cacheName);
        } else {
            throw new ObjectNotFoundException("Cache resource not found: " + cacheName);
        }
    }
}
