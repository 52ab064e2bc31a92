/*
 * Holds the resolver switch and four long-valued timing settings as a plain bean for Jackson
 * binding. Extra JSON fields are skipped when the bean is deserialized, so a payload with more
 * properties than these still binds.
 */
package com.dalvavio.mobilecontrol.server.legacymigration.reap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReapConfigResponseJson {
    private boolean resolverEnabled;
    private long maxCacheListTime;
    private long refreshListInterval;
    private long resolveCacheTime;
    private long maxResolveCacheTime;

    public boolean isResolverEnabled() {
        return resolverEnabled;
    }

    /**
     * The JSON property takes its name from the setter, resolverEnabled, not from this parameter
     * name.
     */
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
}
