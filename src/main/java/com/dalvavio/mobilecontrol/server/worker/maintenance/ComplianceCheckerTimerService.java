package com.dalvavio.mobilecontrol.server.worker.maintenance;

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
 * This timer service periodically triggers the scheduled compliance check.
 * The interval is the configured core compliance check interval (in seconds).
 *
 */
@Singleton
@Startup
@DependsOn("MdmSystemConfiguration")
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
public class ComplianceCheckerTimerService implements Serializable
{
    private static final long                serialVersionUID                     = -8020050973903587743L;
    private static final Logger              LOGGER                               = Logger.getLogger(ComplianceCheckerTimerService.class);

    public static final String               SCHEDULED_COMPLIANCE_CHECK           = "SCHEDULED_COMPLIANCE_CHECK";


    /**
     * Not referenced in this class: init() passes 300000 ms as a literal, so changing this
     * constant alone does not move the first run.
     */
    public static final long                 SCHEDULED_COMPLIANCE_CHECK_DELAY     = 300;

    @Resource
    private TimerService                     timerService;

    @Inject
    private MdmSystemConfiguration           config;

    @Inject
    private ScheduledComplianceChecker       scheduledComplianceChecker;

    @PostConstruct
    public void init()
    {
        // schedule first run after 5 minutes
        scheduleNextComplianceCheck(300000);
    }

    /**
     * Schedules the next compliance check in the next 'nextScheduledComplianceCheck' milliseconds.
     * <b>Note:</b> this method does not check whether a check is already in progress or not.
     * @param nextScheduledComplianceCheck
     */
    protected void scheduleNextComplianceCheck(long nextScheduledComplianceCheck)
    {
        // The timer is non-persistent (second TimerConfig argument false), so a pending check is
        // lost on restart and init() schedules a fresh first run after 5 minutes.
        Timer t = timerService.createSingleActionTimer(nextScheduledComplianceCheck, new TimerConfig(SCHEDULED_COMPLIANCE_CHECK, false));
        LOGGER.debug("next scheduled compliance check is scheduled at " + t.getNextTimeout());
    }

    @Timeout
    protected void timeout(Timer timer)
    {
        Serializable s = timer.getInfo();
        LOGGER.debug("received timeout for " + s);

        // Only timers tagged with SCHEDULED_COMPLIANCE_CHECK trigger work; any other info value is
        // just logged.
        if (SCHEDULED_COMPLIANCE_CHECK.equals(s))
        {
            try
            {
                // A failing doWork() is logged, so the timeout ends normally and the finally
                // block queues exactly one next run.
                scheduledComplianceChecker.doWork();
            }
            catch (Exception e)
            {
                LOGGER.error("scheduled compliance check failed", e);
            }
            finally
            {
                // always try to reschedule next compliance check
                scheduleNextComplianceCheck(config.getCoreComplianceCheckInterval() * 1000L);
            }
        }
    }

}
