/*
 * Runs the recurring maintenance pass and the startup work of a server node, calling many injected
 * cleaners, updaters and services in a fixed order. Almost every step in doWork sits in its own
 * try/catch, so a failing task is logged and the later ones still run. Diagnostic logging and log
 * archiving happen before the master-node check; everything after it runs only where
 * isMasterNode() is true. Most tasks are also gated on systemProperties.isCentralBackend(), which
 * splits work between central and on-premise installs. The central branch adds batched soft and
 * hard deletion of customers.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance;

import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepDeviceSynchronizationService;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.ScheduledCustomerDeletionService;
import com.dalvavio.mobilecontrol.server.commons.diagnostic.DiagnosticLogger;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.maintenance.MissingConfigurationResolver;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3ObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.worker.cluster.ClusterNodeController;
import com.dalvavio.mobilecontrol.server.worker.maintenance.expiryhandling.ExpiryWorkerController;
import com.dalvavio.mobilecontrol.server.worker.maintenance.migration.ProfileCertExpiryDateMigrator;
import com.dalvavio.mobilecontrol.server.worker.maintenance.usagereport.UsageReporter;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.ejb.AccessTimeout;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * The Maintenance Singleton EJB
 */
@Singleton
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@DependsOn(value = {"MdmSystemConfiguration",
        "ClusterNodeController",
        "LogArchiver",
        "AppleDepDeviceSynchronizationService"})
@Interceptors(DebugMethodCallInterceptor.class)
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
public class ScheduledMaintenance implements Serializable {

    private static final long serialVersionUID = 5156593741450431095L;
    private static final Logger LOGGER = Logger.getLogger(ScheduledMaintenance.class);

    @Inject
    private DiagnosticLogger diagnosticLogger;

    @Inject
    private RevisionCleaner revisionCleaner;
    @Inject
    private TransitionCleaner transitionCleaner;
    @Inject
    private AuditLogCleaner auditLogCleaner;
    @Inject
    private ModelMappingUpdater modelMappingUpdater;
    @Inject
    private UsageReporter usageReporter;
    @Inject
    private LogArchiver logArchiver;
    @Inject
    private ExpiryWorkerController expiryWorker;
    @Inject
    private MDMFileCleaner mdmFileCleaner;
    @Inject
    private ClusterNodeController clusterNodeController;
    @Inject
    private DalvavioMessageMaintenance dalvavioMessageMaintenance;
    @Inject
    private AppleVppCacheCleaner appleVppCacheCleaner;
    @Inject
    private AppleVppCacheBuilder appleVppCacheBuilder;
    @Inject
    private MdmSystemConfiguration config;
    @Inject
    private AppleDepDeviceSynchronizationService appleDepDeviceSynchronizationService;
    @Inject
    private EventLockService eventLockService;
    @Inject
    private SystemProperties systemProperties;
    @Inject
    private MissingConfigurationResolver missingConfigResolver;
    @Inject
    private EventHistoryCleaner eventHistoryCleaner;
    @Inject
    private ProfileCertExpiryDateMigrator profileCertExpiryDateMigrator;
    @Inject
    private AppleTruststoreUpdater appleTruststoreUpdater;
    @Inject
    private S3ObjectDAO s3ObjectDAO;
    @Inject
    private ScheduledCustomerDeletionService customerDeletionService;
    @Inject
    private CustomerDAO customerDAO;
    @Inject
    private DeletedDeviceCleaner deletedDeviceCleaner;

    /**
     * Runs the periodic maintenance tasks, e.g. removes unnecessary revisions and transitions.
     * Most tasks are only executed on the master node.
     */
    public void doWork() {

        // These two steps come before the master check, so every node logs diagnostics and
        // archives its own local logs; on a central backend both are skipped.
        try {
            if (!systemProperties.isCentralBackend()) {
                diagnosticLogger.logAllCustomerData();
            }
        } catch (Exception e) {
            LOGGER.error("Diagnostic logger failed.", e);
        }

        try {
            if (!systemProperties.isCentralBackend()) {
                // --- Archive old logs in local file system ---
                logArchiver.archiveLogs();
            }
        } catch (Exception e) {
            LOGGER.error("Log archive failed.", e);
        }

        // ==== exit execution here if this is not the master node ====
        if (!clusterNodeController.isMasterNode()) {
            // Non-master nodes end the pass here, so the database-wide cleanups below run only
            // where isMasterNode() returned true.
            return;
        }

        // --- Remove unneeded transitions and revisions ---
        try {
            transitionCleaner.cleanUpTransitions();
        } catch (Exception e) {
            LOGGER.error("Transition cleaner failed.", e);
        }

        try {
            revisionCleaner.cleanUpRevisions();
        } catch (Exception e) {
            LOGGER.error("Revision cleaner failed.", e);
        }

        try {
            // Audit log cleanup runs only on-premise, while the S3 orphan cleanup below runs only
            // on a central backend.
            if (!systemProperties.isCentralBackend()) {
                // Remove old logs from database
                auditLogCleaner.cleanUpLogs();
            }
        } catch (Exception e) {
            LOGGER.error("AuditLog cleaner failed.", e);
        }

        try {
            mdmFileCleaner.cleanUpMdmFiles();
        } catch (Exception e) {
            LOGGER.error("could not clean up mdm files", e);
        }

        try {
            if (systemProperties.isCentralBackend()) {
                s3ObjectDAO.cleanUpOrphanedS3Objects();
            }
        } catch (Exception e) {
            LOGGER.error("could not clean up orphaned S3 objects", e);
        }

        try {
            modelMappingUpdater.updateModels();
        } catch (Exception e) {
            LOGGER.error("Model mapping updater failed.", e);
        }

        try {
            usageReporter.reportUsage();
        } catch (Exception e) {
            LOGGER.error("Usage reporter failed.", e);
        }

        // No try/catch is needed here because handleCentralCustomerDeletion catches and logs its
        // own exceptions.
        if (systemProperties.isCentralBackend()) {
            handleCentralCustomerDeletion();
        }

        try {
            if (!systemProperties.isCentralBackend()) {
                LOGGER.debug("Migrating expiry dates from profiles");
                this.profileCertExpiryDateMigrator.doWork();
            }
        } catch (Exception e) {
            // Only the exception message is logged at error level; the full stack trace appears
            // only when debug logging is on.
            LOGGER.error(String.format("%s: %s", "Migration of expiry dates from profiles failed", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }

        try {
            this.expiryWorker.doWork();
        } catch (Exception e) {
            LOGGER.error("expiration mailer failed", e);
        }

        try {
            if (systemProperties.isCentralBackend()) {
                eventLockService.doWork();
            }
        } catch (Exception e) {
            LOGGER.error("Event lock service failed.", e);
        }

        try {
            if (!systemProperties.isCentralBackend()) {
                // request Dalvavio system messages
                dalvavioMessageMaintenance.doWork();
            }
        } catch (Exception e) {
            LOGGER.error("could not request dalvavio messages", e);
        }

        try {
            LOGGER.debug("setting initial update timestamp for system messages");
            // Runs on every master pass and on both backend types, so the stored timestamp is
            // refreshed after the on-premise message request above.
            setSystemMessageUpdateTimestamp();
        } catch (Exception e) {
            LOGGER.error("setting of initial update timestamp for system messages failed", e);
        }

        try {
            // The cache is built before it is cleaned up, and each step is caught separately, so a
            // failed build does not stop the cleanup.
            this.appleVppCacheBuilder.buildAppleVppCache();
        } catch (Exception e) {
            LOGGER.error(String.format("%s: %s", "Failed building Apple VPP Cache", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }

        try {
            this.appleVppCacheCleaner.cleanUpAppleVppCache();
        } catch (Exception e) {
            LOGGER.error(String.format("%s: %s", "Failed cleaning up Apple VPP Cache", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }

        try {
            LOGGER.debug("Synchronizing all Apple DEP devices for all customers");
            appleDepDeviceSynchronizationService.synchronizeAppleDepDevices();
        } catch (Exception e) {
            LOGGER.error(String.format("%s: %s", "Synchronization of all Apple DEP devices for all customers failed", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }

        try {
            LOGGER.debug("Deleting old EventHistories");
            eventHistoryCleaner.doWork();
        } catch (Exception e) {
            LOGGER.error(String.format("%s: %s", "Deletion of old EventHistories failed", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }

        this.appleTruststoreUpdater.updateAppleTruststore();

        try {
            // Only the message is logged here, without the debug stack trace that the other steps
            // log.
            this.deletedDeviceCleaner.doWork();
        } catch (Exception e) {
            LOGGER.error(String.format("%s: %s", "Failed cleaning up deleted devices entities", e.getMessage()));
        }
    }

    // Reads the batch size once and uses it for both phases: soft deletion of customers marked
    // with cloud.delete.softly runs first, then hard deletion of customers without
    // cloud.customer.id. Both calls share one try, so an exception that escapes the soft phase
    // skips the hard phase for this pass. Such an exception can come from its count query, or from
    // a null batch size during unboxing.
    void handleCentralCustomerDeletion() {
        Long batchSize = config.getCoreCustomerDeletionBatchSize();

        try {
            handleCentralCustomerSoftDelete(batchSize);
            handleCentralCustomerHardDelete(batchSize);
        } catch (Exception e) {
            LOGGER.error(String.format("%s: %s", "Central Customer deletion attempt failed", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }
    }

    void handleCentralCustomerHardDelete(Long batchSize) {
        LOGGER.debug("Deleting obsolete Customers for Central using batch size: " + batchSize);
        List<Long> customerIdList = Collections.emptyList();
        // The count is taken once, before any deletion, and fixes how many passes the loop makes;
        // customers that gain or lose the property meanwhile do not change it.
        long hardDeleteCustomerCount = customerDAO.countCustomerIdsWherePropertyKeyNotExists("cloud.customer.id");
        // Each pass asks for the first batchSize matching ids rather than an offset, so progress
        // depends on the previous batch having been deleted. With 250 matching customers and a
        // batch size of 100, customersProcessed takes 0, 100 and 200, giving three passes. The
        // counter advances even when a batch fails, so the loop still ends, and customers that
        // failed may be listed again in a later pass.
        for (long customersProcessed = 0; customersProcessed < hardDeleteCustomerCount; customersProcessed += batchSize) {
            try {
                customerIdList = customerDAO.listCustomerIdsWherePropertyKeyDoesNotExist("cloud.customer.id", batchSize.intValue());
                customerDeletionService.cleanUpMassDataForObsoleteCustomers(customerIdList);
                // Mass data for the listed ids is cleaned up before the customers themselves are
                // deleted, both for the same id list.
                customerDeletionService.deleteNextCustomers(customerIdList);
            } catch (Exception e) {
                // If the listing call itself threw, customerIdList still holds the previous pass's
                // ids, or is empty on the first pass, so the logged ids may not be those of the
                // failing batch.
                String customerIdStr = customerIdList.stream().map(l -> String.valueOf(l)).collect(Collectors.joining("-", "[", "]"));
                // The reported position is the index of the batch's first customer, not a batch
                // number: the second batch of 100 out of 250 logs 101/250.
                long currentProcessedForLog = customersProcessed + 1;
                String message = String.format("Deletion of obsolete Central Customers failed (batch %s/%s, customerIds: %s)", currentProcessedForLog, hardDeleteCustomerCount, customerIdStr);
                LOGGER.error(String.format("%s: %s", message, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
            }

        }
    }

    void handleCentralCustomerSoftDelete(Long batchSize) {
        LOGGER.debug("Soft delete marked Customers for Central using batch size: " + batchSize);
        List<Long> customerIdList = Collections.emptyList();
        // Same scheme as the hard delete: one count up front, then count divided by batchSize
        // passes, rounded up. Each pass lists the first batchSize ids still carrying
        // cloud.delete.softly, so the next listing only moves on if softDeleteNextCustomers clears
        // that marker.
        long softDeleteCustomerCount = customerDAO.countCustomerIdsWherePropertyKeyExists("cloud.delete.softly");
        for (long customersProcessed = 0; customersProcessed < softDeleteCustomerCount; customersProcessed += batchSize) {
            try {
                customerIdList = customerDAO.listCustomerIdsWherePropertyKeyExists("cloud.delete.softly", batchSize.intValue());
                customerDeletionService.softDeleteNextCustomers(customerIdList);
            } catch (Exception e) {
                String customerIdStr = customerIdList.stream().map(l -> String.valueOf(l)).collect(Collectors.joining("-", "[", "]"));
                long currentProcessedForLog = customersProcessed + 1;
                String message = String.format("Soft deletion of marked Central Customers failed (batch %s/%s, customerIds: %s)", currentProcessedForLog ,softDeleteCustomerCount, customerIdStr);
                LOGGER.error(String.format("%s: %s", message, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
            }

        }
    }

    // Stores the current epoch time in milliseconds, as a decimal string, under
    // config.systemmessage.lastUpdateTimeStamp, passing system as the third argument of
    // setConfiguration.
    public void setSystemMessageUpdateTimestamp() {
        config.setConfiguration("config.systemmessage.lastUpdateTimeStamp",
                String.valueOf(new Date().getTime()), "system");
    }

    // With container-managed concurrency, a caller waits up to ten minutes for the singleton's
    // lock before the container gives up with a concurrent access timeout.
    @AccessTimeout(value=10, unit=TimeUnit.MINUTES)
    public void doOnpremStartupWork() {
        // On-premise only: every node logs customer diagnostics, and only the master resolves
        // missing configuration and then sets the system message timestamp.
        if (!systemProperties.isCentralBackend() ) {
            diagnosticLogger.logAllCustomerData();
            if (clusterNodeController.isMasterNode()) {
                missingConfigResolver.resolve();

                LOGGER.debug("setting update timestamp for system messages");
                setSystemMessageUpdateTimestamp();
            }
        }
    }

    @AccessTimeout(value=10, unit=TimeUnit.MINUTES)
    public void doCentralStartupWork() {
        try {
            // Runs only on a central backend when the cluster controller reports post-deployment
            // work outstanding; missing configuration is resolved before the timestamp is set and
            // the event lock service runs.
            if (systemProperties.isCentralBackend() && clusterNodeController.isPostDeploymentWorkRequired()) {
                missingConfigResolver.resolve();

                LOGGER.debug("setting update timestamp for system messages");
                setSystemMessageUpdateTimestamp();

                try {
                    // The event lock failure is caught separately so the post-deployment work is
                    // still marked finished afterwards.
                    eventLockService.doWork();
                } catch (Exception e) {
                    LOGGER.error("Event lock service failed.", e);
                }

                clusterNodeController.finishCentralPostDeploymentWork();
            }
        } catch (Exception e) {
            LOGGER.error(String.format("%s: %s", "Central post deployment work failed", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            // Any other failure in this block clears the post-deployment flag instead of finishing
            // the work.
            clusterNodeController.removeCentralPostDeploymentWorkFlag();
        }
    }
}
