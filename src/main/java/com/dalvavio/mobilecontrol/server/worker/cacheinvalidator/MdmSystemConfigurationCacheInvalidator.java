/*
 * On the master node only, compares once a minute the MDM system update token stored in the
 * database with the copy in "mdmSystemConfigStringCache". When they differ, it drops the
 * refreshable configuration cache entries and caches the new token. The first run that finds no
 * cached token only stores it, so eviction needs a later change. init hands MdmSystemConfiguration
 * to the inherited buildFieldMap after injection.
 */
package com.dalvavio.mobilecontrol.server.worker.cacheinvalidator;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.AbstractConfigurationCacheBean;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.worker.cluster.ClusterNodeController;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * MdmSystemConfigurationCacheInvalidator checks for changed cache entries and evicts this cache entries if necessary.
 */
@Singleton
@Interceptors(DebugMethodCallInterceptor.class)
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class MdmSystemConfigurationCacheInvalidator extends AbstractConfigurationCacheBean implements Serializable {

    private static final long serialVersionUID = 3973721598963685978L;

    private static final Logger LOGGER = Logger.getLogger(MdmSystemConfigurationCacheInvalidator.class);

    /**
     * Serves both as the database configuration key and as the cache key for the token.
     */
    protected static final String CORE_LAST_MDM_SYSTEM_UPDATE_TOKEN = "core.lastMdmSystemUpdateToken";

    /**
     * information about master node and node list
     */
    @Inject
    private ClusterNodeController clusterNodeController;

    @PostConstruct
    protected void init() {
        buildFieldMap(MdmSystemConfiguration.class);
    }

    /**
     * Check method for to decide if a cache invalidation should be performed
     */
    @Schedule(hour = "*", minute = "*/1", persistent = false)
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    protected void invalidateCacheIfNecessary() {
        // Only the master node invalidates the cache
        if (clusterNodeController.isMasterNode()) {

            // A null or empty token ends the run, so nothing is cached or evicted until the token
            // holds a value.
            String dbEntry = loadMdmSystemOrCreateNew(CORE_LAST_MDM_SYSTEM_UPDATE_TOKEN, "system").getValue();
            if (StringUtils.isEmpty(dbEntry)) {
                LOGGER.debug("Token not set in DB");
                return;
            }

            // The cache maps String keys to String values; only the token entry is read here.
            String cacheEntry = mdmSystemCacheContainer.<String, String>getCache("mdmSystemConfigStringCache", String.class).get(CORE_LAST_MDM_SYSTEM_UPDATE_TOKEN);

            // token not cached yet: store it and stop here
            if (StringUtils.isEmpty(cacheEntry)) {
                LOGGER.debug("Value does not exist in cache. Set it and return");
                // Seeds the cache with the current token so later runs have something to compare
                // against.
                mdmSystemCacheContainer.getCache("mdmSystemConfigStringCache", String.class).put(CORE_LAST_MDM_SYSTEM_UPDATE_TOKEN, dbEntry);
                return;
            }

            // value different? Evict it.
            if (!dbEntry.equals(cacheEntry)) {
                LOGGER.info("update token of mdm system configuration has changed, reload of configuration is mandatory");
                // Eviction runs before the new token is stored; if it throws, the old token stays
                // cached and the next run tries again.
                removeRefreshableCacheEntries();
                mdmSystemCacheContainer.getCache("mdmSystemConfigStringCache", String.class).put(CORE_LAST_MDM_SYSTEM_UPDATE_TOKEN, dbEntry);
            }
        }
    }
}
