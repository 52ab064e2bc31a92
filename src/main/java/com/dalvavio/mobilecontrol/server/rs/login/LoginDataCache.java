/*
 * Holds the application-wide cache in which LoginBean stores each auth token mapped to its
 * LoginData as a JSON string. The cache is fetched once in init after injection, so getLoginCache
 * returns null if called before init runs.
 */
package com.dalvavio.mobilecontrol.server.rs.login;

import com.dalvavio.mobilecontrol.server.commons.cache.Cache;
import com.dalvavio.mobilecontrol.server.commons.cache.CacheContainer;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.jboss.logging.Logger;

/**
 * This cache is used to hold a reference to the temporary stored server auth
 * tokens.
 */
@ApplicationScoped
public class LoginDataCache implements Serializable {
    private static final Logger LOGGER = Logger.getLogger(LoginDataCache.class);

    private static final long serialVersionUID = -8431438164130399182L;

    @Inject
    private CacheContainer mdmSystemCacheContainer;

    private Cache<String, String> loginCache;

    @PostConstruct
    public void init() {
        LOGGER.info("init()");
        // Every bean that injects LoginDataCache shares this one cache instance, so a token stored
        // at login is visible to later authorize and logout calls.
        this.loginCache = mdmSystemCacheContainer.getCache("RsWsLoginCache", String.class);
    }

    public Cache<String, String> getLoginCache() {
        return loginCache;
    }

}
