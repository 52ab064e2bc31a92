/*
 * Removes scan results that no device refers to, choosing among three paths: it stops when there
 * are no scan results, deletes all of them when there are no devices or none is linked to a
 * device, and otherwise hands the still-linked IDs to DeviceDAO for a selective delete. Each path
 * checks counts through DeviceDAO first and logs how many rows were removed. The bean runs without
 * a container transaction, and any caller's transaction is suspended.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance;

import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class OrphanedScanResultsCleaner {
    private static final Logger LOGGER = Logger.getLogger(AppleVppCacheCleaner.class);

    @PersistenceContext
    private EntityManager em;

    @Inject
    private DeviceDAO deviceDAO;

    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void cleanUpScanResults() {
        LOGGER.info("Cleaning orphaned scan results");
        int scanResultCount = deviceDAO.countScanResults().intValue();

        // Counts come back as numbers, so anything below one means empty.
        if (scanResultCount < 1) {
            LOGGER.info("Found no scan results at all, nothing to clean");
            return;
        }

        int deviceCount = deviceDAO.countDevices().intValue();

        if (deviceCount < 1) {
            LOGGER.info("Found no devices, cleaning all scan results");

            int deletedCount = deviceDAO.deleteAllScanResults();
            logDeletionCount(deletedCount);

            return;
        }

        List<Long> notOrphanedScanResults = deviceDAO.selectScanResultIdsWithDeviceRelation();

        // An empty list means no scan result is linked to a device, so nothing needs keeping.
        if (notOrphanedScanResults.isEmpty()) {
            LOGGER.info("Found device and scan results, but no relations, cleaning all scan results");

            int deletedCount = deviceDAO.deleteAllScanResults();
            logDeletionCount(deletedCount);

            return;
        }

        LOGGER.info("Cleaning only orphaned scan results");

        // Passes the IDs to keep, not the IDs to delete.
        int deletedCount = deviceDAO.deleteOrphanedScanResults(notOrphanedScanResults);
        logDeletionCount(deletedCount);
    }

    void logDeletionCount(int deletedCount) {
        LOGGER.info(String.format("Cleaned %s scan results", deletedCount));
    }
}
