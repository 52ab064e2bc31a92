/*
 * Two container timers fire once a minute, at second 15 and second 45, and send SmSec app trigger
 * messages to managed devices, but only on the master node. Each timer builds a JPA criteria query
 * that picks managed devices by device properties holding epoch-millisecond strings. It then sends
 * a TriggerMessage through the messaging service and, on success, writes the current time back
 * into a Last… property. That write keeps a device out of later runs until the configured gap has
 * passed. Both timers run in their own new transaction and cap the result list by a configured
 * per-iteration limit.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance;

import com.dalvavio.mobilecontrol.server.commons.apns.APNSConnectionManagerForSmSecApp;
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
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.messaging.Messaging;
import com.dalvavio.mobilecontrol.server.commons.messaging.TriggerMessage;
import com.dalvavio.mobilecontrol.server.worker.androidnotify.AndroidNotificationService;
import com.dalvavio.mobilecontrol.server.worker.cluster.ClusterNodeController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.ejb.Startup;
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
 * The SmSecAppDeviceTriggerTimer Singleton EJB, which periodically sends
 * synchronization triggers to the SmSec app on managed devices.
 */
@Singleton
@Startup
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@DependsOn(value = {"MdmSystemConfiguration", "ClusterNodeController"})
@Interceptors(DebugMethodCallInterceptor.class)
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
public class SmSecAppDeviceTriggerTimer implements Serializable {

    private static final long serialVersionUID = 7441449788998337350L;

    private static final Logger LOGGER = Logger.getLogger(SmSecAppDeviceTriggerTimer.class);

    @Inject
    MdmSystemConfiguration config;

    @Inject
    ClusterNodeController clusterNodeController;

    @PersistenceContext
    EntityManager em;

    @Inject
    AndroidNotificationService androidNotificationService;

    @Inject
    APNSConnectionManagerForSmSecApp apnsConnectionManagerForSmSecApp;

    @Inject
    Messaging messagingService;

    // Non-persistent, so firings missed while the server is down are not replayed; REQUIRES_NEW
    // gives each run its own transaction, and a system exception during a run rolls back that
    // run's work.
    @Schedule(minute = "*/1", second = "15", hour = "*", persistent = false)
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public void triggerActively() {

        if (!clusterNodeController.isMasterNode()) {
            LOGGER.debug("skipping active smsec app trigger timer, because this is not the master node");
            return;
        }

        // Cutoff for the last trigger: a device qualifies only if it was last triggered at or
        // before now minus the configured minimum gap. With now 9,000,000 and a gap of 3,000,000
        // the cutoff is 6,000,000, so a device triggered at 7,000,000 is skipped and one at
        // 5,000,000 is picked.
        long lastTriggerAttempt = this.getCurrentTimeMillis() - this.config.getCoreMinSmSecAppTriggerAttemptGap();
        // Devices are due when their Next SmSec App Sync Trigger is at or before this moment,
        // which is read from the clock separately from the cutoff above.
        long nextSyncTrigger = this.getCurrentTimeMillis();

        LOGGER.debug("getting all devices for smsec app synchronization trigger " +
                "(Next SmSec App Sync Trigger lower equal than " + nextSyncTrigger +
                ", Last SmSec App Sync Trigger lower equal than " + lastTriggerAttempt + ")");

        List<Device> devices = loadDevicesForActiveTrigger(lastTriggerAttempt, nextSyncTrigger);

        LOGGER.debug("found " + devices.size() + " matching devices for this iteration");

        for (Device device : devices) {
            TriggerMessage triggerMessage = null;

            // Android and iOS get different message builders; devices on any other platform are
            // skipped and keep their properties, so they match again on later runs.
            if (device.getOs().isAndroidPlatform()) {
                triggerMessage = TriggerMessage.buildAndroidSmSecTriggerMessage(device.getDeviceId());
            } else if (device.getOs().isIosPlatform()) {
                triggerMessage = TriggerMessage.buildIosSmSecAppTriggerMessage(device.getDeviceId(), "iossmsecapp.message");
            } else {
                // unknown platform
                continue;
            }

            triggerMessage.setDelayInSeconds((int) TimeUnit.MINUTES.toSeconds(5));

            try {
                messagingService.sendTriggerMessage(triggerMessage);
                // The timestamp is written only after a successful send, so a MessagingException
                // leaves the device eligible again in the next minute's run.
                device.setProperty("Last SmSec App Sync Trigger", String.valueOf(this.getCurrentTimeMillis()), DevicePropertyType.server);
            } catch (MessagingException e) {
                // Only MessagingException is handled per device; any other exception leaves the
                // loop and ends the run.
                ExceptionConstants.handleKnownException(LOGGER, e, "Trigger failed");
            }
        }

    }

    @Schedule(minute = "*/1", second = "45", hour = "*", persistent = false)
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public void triggerSilently() {

        if (!clusterNodeController.isMasterNode()) {
            LOGGER.debug("skipping silent smsec app trigger timer, because this is not the master node");
            return;
        }

        // Same cutoff as the active timer but with the silent gap, and with no Next… condition: a
        // device is selected once its Last SmSec App Silent Sync Trigger is old enough.
        long lastTriggerAttempt = this.getCurrentTimeMillis() - this.config.getCoreSmSecAppSilentTriggerAttemptGap();

        LOGGER.debug("getting all devices for smsec app silent synchronization trigger" +
                "Last SmSec App Silent Sync Trigger lower equal than " + lastTriggerAttempt + ")");

        List<Device> devices = loadDevicesForSilentTrigger(lastTriggerAttempt);

        LOGGER.debug("found " + devices.size() + " matching devices for this iteration");

        for (Device device : devices) {

            // silent triggers are only sent to iOS devices
            if (device.getOs().isIosPlatform()) {
                // Non-iOS devices matched by the query get no message and no new timestamp, so
                // they stay in every later result and count against the per-iteration limit.
                TriggerMessage triggerMessage = TriggerMessage.buildIosSmSecAppTriggerMessage(device.getDeviceId(), "iossmsecapp.silent");

                triggerMessage.setDelayInSeconds((int) TimeUnit.MINUTES.toSeconds(5));

                try {
                    messagingService.sendTriggerMessage(triggerMessage);
                    device.setProperty("Last SmSec App Silent Sync Trigger", String.valueOf(this.getCurrentTimeMillis()), DevicePropertyType.server);
                } catch (MessagingException e) {
                    ExceptionConstants.handleKnownException(LOGGER, e, "Trigger failed");
                }
            }
        }
    }

    // Protected, so a subclass can supply a fixed clock; every timestamp in both timers comes from
    // here.
    protected long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    // Both value comparisons work on the property's string value, so they follow string ordering,
    // which agrees with numeric order only while both sides have the same number of digits.
    protected List<Device> loadDevicesForActiveTrigger(Long lastTriggerAttempt, Long nextSyncTrigger) {
        LOGGER.debug("loadDevices()");

        CriteriaBuilder cb = this.em.getCriteriaBuilder();
        CriteriaQuery<Device> cq = cb.createQuery(Device.class);
        Root<Device> root = cq.from(Device.class);
        List<Predicate> predicates = new ArrayList<>();

        // add filter for managed devices
        predicates.add(cb.and(cb.equal(root.get(Device_.managedState), ManagedState.managed)));

        // filter for Next Sync Trigger
        Join<Device, DeviceProperty> triggerJoin = root.join(Device_.deviceProperties, JoinType.INNER);

        // The inner join requires a Next SmSec App Sync Trigger property; each cb.and wraps a
        // single condition, so all predicates end up ANDed in the where clause.
        predicates.add(cb.and(cb.equal(triggerJoin.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey), "Next SmSec App Sync Trigger")));
        predicates.add(cb.and(cb.lessThanOrEqualTo(triggerJoin.get(DeviceProperty_.value), String.valueOf(nextSyncTrigger))));

        // filter for Last Sync Trigger
        Join<Device, DeviceProperty> lastTriggerJoin = root.join(Device_.deviceProperties, JoinType.LEFT);

        // Although this join is LEFT, its key and value conditions sit in the where clause, so
        // only devices that already have a Last SmSec App Sync Trigger at or before the cutoff are
        // returned.
        predicates.add(cb.and(cb.equal(lastTriggerJoin.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey), "Last SmSec App Sync Trigger")));
        predicates.add(cb.and(cb.lessThanOrEqualTo(lastTriggerJoin.get(DeviceProperty_.value), String.valueOf(lastTriggerAttempt))));

        cq.select(root).where(predicates.toArray(new Predicate[predicates.size()]));

        TypedQuery<Device> query1 = this.em.createQuery(cq);

        // A limit of zero or below means no cap; otherwise at most that many devices are handled
        // per run, and the same setting applies to the silent query.
        int limit = this.config.getSmSecAppDeviceTriggerMaxDevicesPerIteration();

        if (limit > 0) {
            query1.setMaxResults(limit);
        }

        List<Device> deviceList = query1.getResultList();

        return deviceList;
    }

    protected List<Device> loadDevicesForSilentTrigger(Long lastTriggerAttempt) {
        LOGGER.debug("loadDevices()");

        CriteriaBuilder cb = this.em.getCriteriaBuilder();
        CriteriaQuery<Device> cq = cb.createQuery(Device.class);
        Root<Device> root = cq.from(Device.class);
        List<Predicate> predicates = new ArrayList<>();

        // add filter for managed devices

        predicates.add(cb.and(cb.equal(root.get(Device_.managedState), ManagedState.managed)));

        // One inner join carries both conditions, so devices without a Last SmSec App Silent Sync
        // Trigger property are never selected here.
        Join<Device, DeviceProperty> lastTriggerJoin = root.join(Device_.deviceProperties, JoinType.INNER);

        predicates.add(cb.and(cb.equal(lastTriggerJoin.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey), "Last SmSec App Silent Sync Trigger")));
        predicates.add(cb.and(cb.lessThanOrEqualTo(lastTriggerJoin.get(DeviceProperty_.value), String.valueOf(lastTriggerAttempt))));

        cq.select(root).where(predicates.toArray(new Predicate[predicates.size()]));

        TypedQuery<Device> query1 = this.em.createQuery(cq);

        int limit = this.config.getSmSecAppDeviceTriggerMaxDevicesPerIteration();

        // No ordering is set, so when the cap applies the database decides which of the matching
        // devices are returned.
        if (limit > 0) {
            query1.setMaxResults(limit);
        }

        List<Device> deviceList = query1.getResultList();

        return deviceList;
    }


}
