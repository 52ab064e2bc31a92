package com.dalvavio.mobilecontrol.easproxy.easproxyservlet.permissioncache;

import com.dalvavio.mobilecontrol.server.commons.cache.Cache;
import com.dalvavio.mobilecontrol.server.commons.cache.CacheContainer;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.jboss.logging.Logger;

/**
 * <p>
 * Cache for fast permission checks of ActiveSync devices. The permission data is used to determine if a device is
 * allowed to send traffic to the EAS server. The associated data is stored inside this cache.
 * </p>
 * <p> In addition to the enums {@link TrafficPermission#TRAFFIC_ALLOWED} and {@link TrafficPermission#TRAFFIC_DENIED}
 * a device can be classified as 'unknown' if the device hasn't checked in the MDM Control server yet.
 * </p>
 *
 */
@ApplicationScoped
public class PermissionCache implements Serializable {

    private static final long serialVersionUID = -5361467179270946573L;

    private static final Logger LOGGER = Logger.getLogger(PermissionCache.class);

    @Inject
    CacheContainer easSystemCacheContainer;

    @Inject
    MdmSystemConfiguration config;

    private Cache<String, TrafficPermission> permissionCache;

    /**
     * <p>
     * Obtains the traffic permission cache from the cache container.
     * </p>
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        // The cache must be obtained here rather than in the constructor, because the injected
        // container is only set after construction.
        this.permissionCache = this.easSystemCacheContainer.getCache("trafficPermission", TrafficPermission.class);
    }

    /**
     * <p>
     * Returns the stored permission for the ActiveSync device.
     * </p>
     *
     * @param activeSyncId an active sync device id
     * @return the permission for the given Active Sync ID in case it is in the cache
     */
    public TrafficPermission getTrafficPermission(String activeSyncId) {
        // The result can be null when the device was never stored or its entry expired, which
        // callers must tell apart from an explicit permission.
        return this.permissionCache.get(activeSyncId);
    }

    /**
     * <p>
     * Stores the {@link TrafficPermission} for the given ActiveSync ID inside the cache. Depending if the
     * permission is allowed or not different expiration times are taken into account.
     * </p>
     *
     * @param activeSyncId an active sync device id
     * @param permission   the traffic permission for the given ActiveSync ID
     */
    public void updateTrafficPermission(String activeSyncId, TrafficPermission permission) {
        LOGGER.debug("updateTrafficPermission()");
        // Only TRAFFIC_ALLOWED gets the allowed timeout; denied, unknown, internal error and a
        // null permission all fall to the denied timeout, since the constant is the receiver of
        // equals.
        if (TrafficPermission.TRAFFIC_ALLOWED.equals(permission)) {
            // Both timeouts are read from the configuration on every call, so a changed setting
            // applies to the next stored entry without a restart.
            this.permissionCache.put(activeSyncId, permission, this.config.getEasPermissionAllowedCacheTimeout(), TimeUnit.SECONDS);
        } else {
            this.permissionCache.put(activeSyncId, permission, this.config.getEasPermissionDeniedCacheTimeout(), TimeUnit.SECONDS);
        }
    }

}
