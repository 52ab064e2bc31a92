/*
 * Drains the in-memory audit log queue into the database in periodic batches on each node. At
 * startup, after the beans named in DependsOn exist, init creates an AuditLogEntryConsumer over
 * the AuditLogger queue and starts a chain of single-action timers. Each timeout runs one batch
 * when the queue is not empty and then schedules the next timer, so the chain keeps going while
 * the bean lives. When audit logging is disabled at startup, no consumer and no timer are created.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance;

import com.dalvavio.mobilecontrol.server.commons.auditlog.AuditLogDatabaseHandler;
import com.dalvavio.mobilecontrol.server.commons.auditlog.AuditLogEntryConsumer;
import com.dalvavio.mobilecontrol.server.commons.auditlog.AuditLogger;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;
import javax.ejb.TimerService;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * This class schedules a timer which inserts auditlog entries into the database.
 * Every node starts its own non-persistent timer.
 * <p/>
 */
@Singleton
@Startup
@DependsOn({"ClusterNodeController", "MdmSystemConfiguration", "AuditLogger"})
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
public class AuditLogTimerService implements Serializable {

    /**
     * Class version ID
     */
    private static final long serialVersionUID = 2756103694793394536L;

    private static final Logger LOGGER = Logger.getLogger(AuditLogTimerService.class);

    private static final String SCHEDULED_AUDIT_LOG_BATCH = "SCHEDULED_AUDIT_LOG_BATCH";

    /**
     * The database handler is used to persist the audit log entries.
     */
    @Inject
    private AuditLogDatabaseHandler auditLogDatabaseHandler;

    @Inject
    private AuditLogger auditLogger;

    /**
     * The container injected reference to the TimerService interface.
     */
    @Resource
    private TimerService timerService;

    @Inject
    private MdmSystemConfiguration config;

    // This is set only in init when audit logging is enabled; timeout reaches it only through a
    // timer that init or timeout created, so it is not null there.
    private AuditLogEntryConsumer logEntryConsumer;

    @PostConstruct
    public void init() {

        boolean auditLogEnabled = auditLogger.isAuditLogEnabled();

        if (auditLogEnabled) {
            logEntryConsumer = new AuditLogEntryConsumer(auditLogger.getEntryQueue(), config, auditLogDatabaseHandler);
            // The configured batch interval is multiplied by 1000 to get the millisecond delay, so
            // a value of 30 gives 30000 ms.
            scheduleNextAuditLogBatch(config.getCoreAuditLogBatchInterval() * 1000L);
        }
    }

    /**
     * Create a single-action timer after timeout milliseconds
     *
     * @param nextScheduledBatch delay in milliseconds until the next batch
     */
    private void scheduleNextAuditLogBatch(final long nextScheduledBatch) {
        // The false flag makes the timer non-persistent, so it is not kept across server restarts
        // and each node runs its own.
        Timer t = timerService.createSingleActionTimer(nextScheduledBatch, new TimerConfig(
                SCHEDULED_AUDIT_LOG_BATCH, false));
        LOGGER.debug("next scheduled audit log batch is scheduled at " + t.getNextTimeout());
    }

    @Timeout
    private void timeout(Timer timer) {
        Serializable s = timer.getInfo();

        LOGGER.debug("received timeout for " + s);
        // Timers carrying any other info are ignored and not rescheduled.
        if (SCHEDULED_AUDIT_LOG_BATCH.equals(s)) {
            try {
                if (!auditLogger.getEntryQueue().isEmpty()) {
                    logEntryConsumer.batchEntries();
                }
            } catch (Exception e) {
                LOGGER.error("audit log batch failed", e);
            } finally {
                // Rescheduling in finally keeps the chain going after a failed batch; without it,
                // one exception would stop all later batches.
                scheduleNextAuditLogBatch(config.getCoreAuditLogBatchInterval() * 1000L);
            }
        }
    }
}
