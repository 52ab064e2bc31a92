/*
 * Builds an application-wide lookup from a device's unique identifier string to its internal
 * device id, used to recognise devices on the legacy Windows Phone path. After injection, the init
 * hook gets the named cache from the shared container and loads it once from the database. From
 * then on, getDeviceId only reads from the cache.
 */
package com.dalvavio.mobilecontrol.server.legacymigration.wpmdm;

import com.dalvavio.mobilecontrol.server.commons.cache.Cache;
import com.dalvavio.mobilecontrol.server.commons.cache.CacheContainer;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty;

import java.io.Serializable;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.jboss.logging.Logger;

@ApplicationScoped
public class WinPhoneMDMLegacyInterfaceCache implements Serializable {

    private static final long serialVersionUID = 4856930794268539628L;
    private static final Logger LOGGER = Logger.getLogger(WinPhoneMDMLegacyInterfaceCache.class);

    @PersistenceContext
    EntityManager em;
    @Inject
    private CacheContainer mdmSystemCacheContainer;
    private Cache<String, Long> udidDeviceIdCache;

    @PostConstruct
    protected void init() {
        LOGGER.debug("init()");
        udidDeviceIdCache = mdmSystemCacheContainer.getCache("legacyWinPhoneMdmRedirectUrlCache", Long.class);

        fillLegacyIdCache();
    }

    /**
     * Runs two queries on device properties: first for the legacy-enrollment key, then for the
     * unique-device-id key. Each property value is stored against its device's id. If a value is
     * found by both queries, the second query's mapping is the one that stays. Any exception is
     * logged and stops loading, but entries already stored remain in the cache.
     */
    void fillLegacyIdCache() {
        LOGGER.debug("fillLegacyIdCache()");
        try {
            TypedQuery<DeviceProperty> tq = em.createNamedQuery("DeviceProperty.selectAllByPropKey", DeviceProperty.class);
            tq.setParameter("param1", "legacyWinPhoneMdmEnrolled");
            List<DeviceProperty> result = tq.getResultList();
            LOGGER.info("found " + result.size() + " devices with legacy windows phone mdm interface configured");
            for (DeviceProperty devProp : result) {
                udidDeviceIdCache.put(devProp.getValue(), devProp.getDevice().getDeviceId());
            }

            tq = em.createNamedQuery("DeviceProperty.selectAllByPropKey", DeviceProperty.class);
            tq.setParameter("param1", "Unique device id");
            result = tq.getResultList();
            LOGGER.info("found " + result.size() + " migrated devices with urn:uuid pattern id");
            for (DeviceProperty devProp : result) {
                udidDeviceIdCache.put(devProp.getValue(), devProp.getDevice().getDeviceId());
            }
        } catch (Exception e) {
            LOGGER.error("could not read legacy windows phone mdm enrolled devices", e);
        }
    }

    /**
     * Returns whatever the cache holds for the udid; the caller treats null as an unknown device.
     */
    public Long getDeviceId(String udid) {
        return udidDeviceIdCache.get(udid);
    }

}
