/*
 * Periodically finds managed Windows desktop devices whose next MDM sync trigger time has passed
 * and whose last trigger attempt is at least a day old. It sends each one a trigger message and
 * stamps the attempt time. A non-persistent single-action timer is created at startup and re-armed
 * after every run, so runs are one minute apart, counted from the end of the previous run. Every
 * node keeps the timer going, but only the cluster master node does the work. Each run handles at
 * most MAX_DEVICES_PER_ITERATION devices inside its own new transaction.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance.windows;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyPK_;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty_;
import com.dalvavio.mobilecontrol.server.commons.device.Device_;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.MessagingException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.messaging.Messaging;
import com.dalvavio.mobilecontrol.server.commons.messaging.TriggerMessage;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.os.Os_;
import com.dalvavio.mobilecontrol.server.worker.cluster.ClusterNodeController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.jboss.logging.Logger;

/**
 * DependsOn makes the named singletons initialise before init creates the first timer; with
 * container-managed concurrency a singleton's methods default to a write lock, so timeout runs
 * never overlap.
 */
@Singleton
@Startup
@DependsOn({"MdmSystemConfiguration", "ClusterNodeController"})
@Interceptors({DebugMethodCallInterceptor.class})
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
public class WindowsMdmTriggerTimer implements Serializable {

    private static final long serialVersionUID = 7139879038270617889L;

    public static final Logger LOGGER = Logger.getLogger(WindowsMdmTriggerTimer.class);

    public static final String TIMER_NAME = "Windows_MDM_Trigger_timer";
    // Caps one run's query; devices beyond the cap still match on later runs because their
    // last-attempt property stays old until they are triggered.
    public static final Integer MAX_DEVICES_PER_ITERATION = 100;

    @Resource
    protected transient TimerService timerService;

    @Inject
    protected ClusterNodeController clusterNodeController;

    @Inject
    protected Messaging messagingService;

    @PersistenceContext
    protected EntityManager em;

    @PostConstruct
    public void init() {
        // Creates the first timer, so the first run happens one minute after the singleton is
        // created.
        scheduleNextTimerRun();
    }

    @Timeout
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    protected void timeout() {
        try {
            // Mastership is checked on every tick, so a node that becomes master starts working on
            // its next run without restarting its timer.
            if (clusterNodeController.isMasterNode()) {
                doWork();
            }
        } catch (RuntimeException e) {
            // doWork declares no checked exceptions, so catching RuntimeException covers every
            // failure that can come out of it.
            LOGGER.error("windows mdm trigger run failed", e);
        } finally {
            // Runtime exceptions are caught so that the transaction commits and the timer
            // scheduled here survives; the timer is non-persistent, so the chain restarts only
            // through init.
            scheduleNextTimerRun();
        }
    }

    /**
     * Looks for all Windows devices which need to be triggered (next trigger is now and last trigger attempt was a
     * while ago). For all matching devices it will send a trigger message and update its last trigger attempt.
     */
    protected void doWork() {
        // if the next sync trigger is now (or a time ago) and if the last sync trigger is longer ago than
        // one day. device last trigger always has to be a time ago, so here is the current time used.
        Long nextScheduledTrigger = System.currentTimeMillis();
        // Cutoff for the last attempt; with now at 1,000,000,000,000 ms it is 999,913,600,000,
        // which is 86,400,000 ms (one day) earlier.
        Long lastTriggerAttempt = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
        LOGGER.debug("getting all windows devices with next scheduled trigger lower than "
                + nextScheduledTrigger + " and last trigger lower than " + lastTriggerAttempt);

        // Empty result means the loop does nothing and the run ends with just the reschedule.
        List<Device> devices = loadDevices(nextScheduledTrigger, lastTriggerAttempt);

        for (Device device : devices) {
            try {
                // The second argument is five minutes in seconds, 300.
                messagingService.sendTriggerMessage(TriggerMessage.buildWindowsMdmTriggerMessage(
                        device.getDeviceId(), (int) TimeUnit.MINUTES.toSeconds(5)));
                // Stamped only after the send succeeds; the new value is newer than the one-day
                // cutoff, so the device stops matching for a day, while a failed send leaves it to
                // be retried on the next run.
                device.setProperty("Last Windows MDM Sync Trigger", String.valueOf(System.currentTimeMillis()),
                        DevicePropertyType.server);
            } catch (MessagingException e) {
                // A messaging failure is handled per device, so the loop goes on with the
                // remaining devices.
                ExceptionConstants.handleKnownException(LOGGER, e,
                        "scheduled Windows MDM trigger failed [" + e.getMessage() + "]");
            }
        }
    }

    // Builds a query over devices that must own two distinct property rows, one per key, each with
    // a value at or below its limit; property values are strings, so both limits are passed in as
    // text.
    protected List<Device> loadDevices(Long nextScheduledTrigger, Long lastTriggerAttempt) {
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<Device> cq = cb.createQuery(Device.class);
        Root<Device> root = cq.from(Device.class);

        List<Predicate> predicates = new ArrayList<>();

        predicates.add(cb.equal(root.get(Device_.os).get(Os_.platform), OsPlatform.windowsdesktop));
        // and() over a single predicate simply wraps it; the where clause ANDs all entries anyway.
        predicates.add(cb.and(cb.equal(root.get(Device_.managedState), ManagedState.managed)));

        // Left outer join; its key and value conditions sit in the where clause, so only devices
        // that have a matching next-trigger row are returned.
        Join<Device, DeviceProperty> nextSyncTriggerJoin = (Join) root.join(Device_.deviceProperties, JoinType.LEFT);
        Predicate nextSyncTriggerKey = cb.equal(nextSyncTriggerJoin
                        .get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey),
                "Next Windows MDM Sync Trigger");
        Predicate nextSyncTriggerValue = cb.lessThanOrEqualTo(nextSyncTriggerJoin
                .get(DeviceProperty_.value), String.valueOf(nextScheduledTrigger));
        predicates.add(cb.and(nextSyncTriggerKey, nextSyncTriggerValue));

        // A second, separate join is required: one joined row cannot carry both property keys, so
        // each key needs its own alias.
        Join<Device, DeviceProperty> lastTriggerAttemptJoin = (Join) root.join(Device_.deviceProperties);
        Predicate lastTriggerAttemptKey = cb.equal(lastTriggerAttemptJoin
                        .get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey),
                "Last Windows MDM Sync Trigger");
        Predicate lastTriggerAttemptValue = cb.lessThanOrEqualTo(lastTriggerAttemptJoin
                        .get(DeviceProperty_.value), String.valueOf(lastTriggerAttempt));
        predicates.add(cb.and(lastTriggerAttemptKey, lastTriggerAttemptValue));

        // where(Predicate...) combines all predicates with AND.
        cq.select(root).where(predicates.toArray(new Predicate[predicates.size()]));

        TypedQuery<Device> query = em.createQuery(cq);
        // No ordering is set, so which devices fill the 100 slots is left to the database.
        return query.setMaxResults(MAX_DEVICES_PER_ITERATION).getResultList();
    }

    protected void scheduleNextTimerRun() {
        // Fires once after 60,000 ms; the false in TimerConfig makes it non-persistent, so it does
        // not survive a server restart.
        Timer timer = timerService.createSingleActionTimer(
                TimeUnit.MINUTES.toMillis(1),
                new TimerConfig(TIMER_NAME, false));
        LOGGER.debug("next windows mdm trigger timer is scheduled at " + timer.getNextTimeout());
    }
}
