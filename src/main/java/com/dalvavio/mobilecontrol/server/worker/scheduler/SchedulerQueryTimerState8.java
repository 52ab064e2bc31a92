/*
 * Creates, at deployment and after the system configuration bean, an interval timer for query
 * state 8 and hands each expiry to the scheduler worker. Expiries run without a transaction and
 * return early unless the activation condition in the timeout method holds.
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

@Singleton
@Startup
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@DependsOn(value = "MdmSystemConfiguration")
@Interceptors(DebugMethodCallInterceptor.class)
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
public class SchedulerQueryTimerState8 implements Serializable
{

    private static final long serialVersionUID = 444450950873397705L;

    private static final Logger LOGGER = Logger.getLogger(SchedulerQueryTimerState8.class);
    /**
     * Passed to the timer as its info object.
     */
    public static final String QUERY_TIMER_8_NAME = "QUERY_TIMER_STATE_8";

    @Resource
    private TimerService timerService;

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private SchedulerWorker schedulerWorker;

    @Inject
    private CentralExportDAO centralExportDAO;

    @PostConstruct
    public void init()
    {
        // Used as both initial delay and period in milliseconds, so 60000 fires first after one
        // minute and then every minute.
        final long interval = this.config.getCoreQueryInterval8();

        LOGGER.info("creating timer \"" + QUERY_TIMER_8_NAME + "\" with " + interval + "ms interval");

        // The false flag makes the timer non-persistent, so it does not survive a restart and is
        // created again here on each startup.
        this.timerService.createIntervalTimer(interval, interval, new TimerConfig(QUERY_TIMER_8_NAME, false));

        LOGGER.info("timer \"" + QUERY_TIMER_8_NAME + "\" created");

    }

    /**
     * Without a lock annotation, container-managed concurrency takes the default write lock, so
     * expiries run one at a time.
     */
    @Timeout
    protected void timeout(final Timer timer)
    {
        // only handled while legacy transitions are enabled or a customer migration is active
        if (!this.config.getTransitionsLegacyLevel() && !centralExportDAO.isAnyCustomerInActiveMigration())
        {
            return;
        }
        this.schedulerWorker.handleQueryTimer8();
    }

}
