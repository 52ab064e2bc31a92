/*
 * Bundles the same resolver switch and timing settings as the config bean with two string
 * collections, one of allowed entries and one of denied entries. Everything is exposed through
 * plain getters and setters for JSON mapping. Unlike the config bean, this class has no annotation
 * that skips unknown properties.
 */
package com.dalvavio.mobilecontrol.server.legacymigration.reap;

import java.util.Collection;

public class ReapResponseJson {
    private boolean resolverEnabled;
    private long maxCacheListTime;
    private long refreshListInterval;
    private long resolveCacheTime;
    private long maxResolveCacheTime;
    /**
     * Both collections stay null until they are set. The setters store the reference passed in, so
     * later changes the caller makes to that collection show through the getters.
     */
    private Collection<String> allowed;
    private Collection<String> denied;

    public boolean isResolverEnabled() {
        return resolverEnabled;
    }

    public void setResolverEnabled(boolean activeSyncResolverEnabled) {
        this.resolverEnabled = activeSyncResolverEnabled;
    }

    public long getMaxCacheListTime() {
        return maxCacheListTime;
    }

    public void setMaxCacheListTime(long maxCacheListTime) {
        this.maxCacheListTime = maxCacheListTime;
    }

    public long getRefreshListInterval() {
        return refreshListInterval;
    }

    public void setRefreshListInterval(long refreshListInterval) {
        this.refreshListInterval = refreshListInterval;
    }

    public long getResolveCacheTime() {
        return resolveCacheTime;
    }

    public void setResolveCacheTime(long resolveCacheTime) {
        this.resolveCacheTime = resolveCacheTime;
    }

    public long getMaxResolveCacheTime() {
        return maxResolveCacheTime;
    }

    public void setMaxResolveCacheTime(long maxResolveCacheTime) {
        this.maxResolveCacheTime = maxResolveCacheTime;
    }

    public Collection<String> getAllowed() {
        return allowed;
    }

    public void setAllowed(Collection<String> allowed) {
        this.allowed = allowed;
    }

    public Collection<String> getDenied() {
        return denied;
    }

    public void setDenied(Collection<String> denied) {
        this.denied = denied;
    }
}
