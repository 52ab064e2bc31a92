/*
 * Runs the scheduled maintenance once a day at a configured hour and minute. At startup, init runs
 * either the central or the on-premises startup work, then arms a single-action timer. Each expiry
 * calls timeout, which runs ScheduledMaintenance.doWork and then arms the next timer, so each
 * timer chains to the following day's run.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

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
@DependsOn({"MdmSystemConfiguration"})
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
@ConcurrencyManagement(value = ConcurrencyManagementType.CONTAINER)
public class MaintenanceTimerService implements Serializable {

  private static final long serialVersionUID = -8064609252982398574L;

  private static final Logger LOGGER = Logger.getLogger(MaintenanceTimerService.class);

  public static final String SCHEDULED_MAINTENANCE = "SCHEDULED_MAINTENANCE";

  @Resource
  private TimerService timerService;

  @Inject
  private MdmSystemConfiguration config;

  @Inject
  private ScheduledMaintenance scheduledMaintenance;

  @Inject
  private SystemProperties systemProperties;


  // Timers are created non-persistent, so none survive a restart; this startup call is what
  // re-arms the chain each time the server starts.
  @PostConstruct
  public void init() {
    if (systemProperties.isCentralBackend()) {
      scheduledMaintenance.doCentralStartupWork();
    } else {
      scheduledMaintenance.doOnpremStartupWork();
    }

    // schedule the first/next maintenance
    scheduleNextMaintenance(calculateNextScheduleAtTime(
        config.getCoreMaintenanceTimeHours(),
        config.getCoreMaintenanceTimeMinutes())
    );
  }

  // The rescheduling sits in finally, so an exception from doWork still leads to the next run. The
  // configuration is read again here, so changed hours and minutes take effect from the next
  // scheduled run.
  @Timeout
  protected void timeout(Timer timer) {
    Serializable s = timer.getInfo();
    LOGGER.debug("received timeout for " + s);
    try {
      scheduledMaintenance.doWork();
    } catch (Exception e) {
      LOGGER.error("scheduled maintenance failed", e);
    } finally {
      scheduleNextMaintenance(calculateNextScheduleAtTime(
          config.getCoreMaintenanceTimeHours(),
          config.getCoreMaintenanceTimeMinutes())
      );
    }
  }

  // Example: at 14:30 with 3 and 0 configured, 03:00 today is before now, so the result is 03:00
  // tomorrow; with 15 and 0, it is 15:00 today. Calendar.add carries over month and year ends.
  Date calculateNextScheduleAtTime(int hours, int minutes) {
    // set the current time
    Calendar calendarCurrent = Calendar.getInstance();
    calendarCurrent.setTimeInMillis(System.currentTimeMillis());

    // set the expected schedule time
    Calendar calendarSchedule = Calendar.getInstance();
    calendarSchedule.setTimeInMillis(System.currentTimeMillis());
    calendarSchedule.set(Calendar.HOUR_OF_DAY, hours);
    calendarSchedule.set(Calendar.MINUTE, minutes);
    calendarSchedule.set(Calendar.SECOND, 0);
    calendarSchedule.set(Calendar.MILLISECOND, 0);

    // if the current time is later then do one day later
    if (calendarSchedule.before(calendarCurrent)) {
      calendarSchedule.add(Calendar.DATE, 1);
    }

    return calendarSchedule.getTime();
  }

  void scheduleNextMaintenance(Date expirationDate) {
    // The TimerConfig info is the SCHEDULED_MAINTENANCE string that timeout logs, and false makes
    // the timer non-persistent.
    Timer t = timerService.createSingleActionTimer(expirationDate, new TimerConfig(SCHEDULED_MAINTENANCE, false));

    LOGGER.info("next scheduled maintenance is scheduled at " + t.getNextTimeout());
  }

}
