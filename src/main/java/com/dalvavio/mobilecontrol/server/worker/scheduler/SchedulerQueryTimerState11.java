/*
 * Calls SchedulerWorker.handleQueryTimer11 on each tick of a non-persistent interval timer created
 * in init, but only while legacy transitions are enabled or some customer is in active migration.
 * The container keeps firing the timer however a run ends, so nothing here reschedules it.
 */
package com.dalvavio.mobilecontrol.server.worker.scheduler;

import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDAO;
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
 * DependsOn makes the configuration ready before init reads the interval. NOT_SUPPORTED runs
 * timeouts without a container transaction, and the default write lock under container-managed
 * concurrency keeps runs from overlapping.
 */
@Singleton
@Startup
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@DependsOn("MdmSystemConfiguration")
@Interceptors( { DebugMethodCallInterceptor.class })
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
public class SchedulerQueryTimerState11 implements Serializable {

    private static final long serialVersionUID = 8790293688950413665L;

    private static final Logger LOGGER = Logger.getLogger(SchedulerQueryTimerState11.class);

    public static final String QUERY_TIMER_11_NAME = "QUERY_TIMER_STATE_11";

    @Resource
    private TimerService timerService;

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private SchedulerWorker schedulerWorker;

    @Inject
    private CentralExportDAO centralExportDAO;

    @PostConstruct
    public void init() {

        final long interval = config.getCoreQueryInterval11();

        LOGGER.info("creating timer \"" + QUERY_TIMER_11_NAME + "\" with " + interval + "ms interval");

        // The first expiry and the period both use interval: 60,000 gives runs at 60 s, 120 s and
        // so on after startup. The timer is not persisted, so it does not survive a restart and
        // each startup creates a fresh one.
        timerService.createIntervalTimer(interval, interval, new TimerConfig(QUERY_TIMER_11_NAME, false));
        LOGGER.info("timer \"" + QUERY_TIMER_11_NAME + "\" created");

    }

    @Timeout
    protected void timeout(final Timer timer) {

        // A skipped tick costs only this check; the timer keeps its period and checks again on the
        // next tick.
        if (!config.getTransitionsLegacyLevel() &&
                !centralExportDAO.isAnyCustomerInActiveMigration()) {
            return;
        }

        // Retrieve holdout transitions from DB
        schedulerWorker.handleQueryTimer11();

    }

}
