package com.dalvavio.mobilecontrol.server.legacymigration.iosmdm;

import com.dalvavio.mobilecontrol.server.commons.cache.Cache;
import com.dalvavio.mobilecontrol.server.commons.cache.CacheContainer;
import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceMapping;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.redirectrule.RedirectRule;

import java.io.Serializable;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * class for lookup requests to ios mdm endpoints.
 */
@ApplicationScoped
public class IOSMDMRedirectCache implements Serializable
{
    private static final long serialVersionUID = 3587621284819000212L;
    private static final Logger LOGGER = Logger.getLogger(IOSMDMRedirectCache.class);

    @PersistenceContext
    EntityManager em;

    @Inject
    private CacheContainer mdmSystemCacheContainer;

    Cache<String, String> mdmRedirectUrls;
    Cache<String, String> checkinRedirectUrls;
    Cache<String, Long> deviceIdCache;

    @PostConstruct
    protected void init()
    {
        // The three caches must be bound before any fill step runs, because every fill method
        // writes into them.
        LOGGER.debug("init()");
        mdmRedirectUrls = mdmSystemCacheContainer.getCache("udidMdmRedirectUrlCache", String.class);
        checkinRedirectUrls = mdmSystemCacheContainer.getCache("udidCheckinRedirectUrlCache", String.class);
        deviceIdCache = mdmSystemCacheContainer.getCache("udidToDeviceIdCache", Long.class);

        // Fill order matters: central export mappings are loaded last, so for a udid present in
        // both sources their device id overwrites the legacy enrolled one.
        fillUdidToDeviceIdCache();
        fillFromRedirectUrl();
        fillUdidToDeviceIdCacheWithMCentralMigrationData();
    }

    /**
     * method for filling the device id cache with the ios central export device mappings.
     */
    void fillUdidToDeviceIdCacheWithMCentralMigrationData()
    {
        TypedQuery<CentralExportDeviceMapping> tq = em.createNamedQuery("CentralExportDeviceMapping.NQ_SELECT_ALL_WITH_UDID_BY_PLATFORM", CentralExportDeviceMapping.class);
        tq.setParameter("param1", OsPlatform.ios);
        tq.getResultList().forEach(v -> deviceIdCache.put(v.getUdid(), v.getDeviceId()));
    }

    /**
     * method for filling the udid to device id cache with devices enrolled via the legacy ios mdm interface
     */
    void fillUdidToDeviceIdCache()
    {
        LOGGER.debug("fillUdidToDeviceIdCache()");
        try
        {

            TypedQuery<DeviceProperty> tq = em.createNamedQuery("DeviceProperty.selectAllByPropKey",
                                                                DeviceProperty.class);
            tq.setParameter("param1", "legacyIosMdmEnrolled");
            List<DeviceProperty> result = tq.getResultList();
            LOGGER.info("found " + result.size() + " device with old ios mdm interface configured");
            for (DeviceProperty devProp : result)
            {
                // For this property key the property value is the device udid, so it becomes the
                // cache key.
                deviceIdCache.put(devProp.getValue(), devProp.getDevice().getDeviceId());
            }
        }
        catch (Exception e)
        {
            LOGGER.error("could not read legacy ios mdm enrolled devices", e);
            // Rethrown as IllegalStateException, a failed database read aborts bean initialisation
            // instead of leaving a half filled cache.
            throw new IllegalStateException(e);
        }

    }

    /**
     * method for filling the udid to mdm cache with data from available redirect rules
     */
    void fillFromRedirectUrl()
    {
        LOGGER.debug("fillFromRedirectUrl()");
        try
        {
            TypedQuery<RedirectRule> tq = em.createNamedQuery("redirectrule.selectAll", RedirectRule.class);
            List<RedirectRule> rules = tq.getResultList();
            LOGGER.info("redirect rule contains " + rules.size() + " entries");

            for (RedirectRule rule : rules)
            {
                // Rules are keyed by serial number, while lookups use the udid parsed from the
                // request, so a rule only matches when its serial number equals that udid.
                mdmRedirectUrls.put(rule.getSerialNumber(), rule.getTarget());
                String checkInTarget = StringUtils
                        .replace(rule.getTarget(), "IOSMDMServlet", "IOSMDMCheckinServlet");
                checkinRedirectUrls.put(rule.getSerialNumber(), checkInTarget);
            }
        }
        catch (Exception e)
        {
            LOGGER.error("could not read redirect rules", e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * fetch the redirect url for a given udid for mdm requests
     * @param udid the udid of the device that wants to communicate
     * @return the url or null if the device is not legacy migrated
     */
    public String getMdmRedirectUrl(String udid)
    {
        // Null means no redirect rule exists for this udid, and the caller then handles the
        // request locally.
        return mdmRedirectUrls.get(udid);
    }
    /**
     * fetch the redirect url for a given udid for checkin requests
     * @param udid the udid of the device that wants to communicate
     * @return the url or null if the device is not legacy migrated
     */
    public String getCheckinRedirectUrl(String udid)
    {
        return checkinRedirectUrls.get(udid);
    }

    /**
     * fetch the device id for the given udid
     * @param udid the udid of the device that wants to communicate
     * @return the device id or null if the device unknown
     */
    public Long getDeviceIdFromUdid(String udid)
    {
        // A cache miss falls back to the database, so devices mapped after startup are still found
        // and then cached.
        Long entry = deviceIdCache.get(udid);
        if (entry == null)
        {
            // not cached, look it up in the central export device mappings
            TypedQuery<CentralExportDeviceMapping> tq = em.createNamedQuery("CentralExportDeviceMapping.NQ_SELECT_ALL_BY_PLATFORM_AND_UDID", CentralExportDeviceMapping.class);
            tq.setParameter("param1", OsPlatform.ios);
            tq.setParameter("param2", udid);
            List<CentralExportDeviceMapping> resultList = tq.getResultList();
            if (!resultList.isEmpty())
            {
                // Only the first matching mapping is used; any further rows for the same udid are
                // ignored.
                CentralExportDeviceMapping centralExportDeviceMapping = resultList.get(0);
                deviceIdCache.put(centralExportDeviceMapping.getUdid(), centralExportDeviceMapping.getDeviceId());
                entry = centralExportDeviceMapping.getDeviceId();
            }
        }
        // Null means the udid is unknown to both the cache and the mappings; callers answer such
        // devices with 401.
        return entry;
    }
}
