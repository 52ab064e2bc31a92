/*
 * Every minute at second 30, on the master cluster node only, this timer finds up to 100 managed
 * macOS devices whose MDM agent is due for a sync and queues a delayed agent trigger message for
 * each. doWork loads the customer ids that have valid APNs settings and derives three millisecond
 * cut-offs: sync age, trigger gap and now. It passes these to loadDevices, which builds a criteria
 * query over the device's string-valued properties. After each successful send, the device's "Last
 * MDM agent sync trigger" property is set to the current time, so the gap check keeps that device
 * out of the following runs.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance.macosmdm;

import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyPK_;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty_;
import com.dalvavio.mobilecontrol.server.commons.device.Device_;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup_;
import com.dalvavio.mobilecontrol.server.commons.exception.MessagingException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.messaging.Messaging;
import com.dalvavio.mobilecontrol.server.commons.messaging.TriggerMessage;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.os.Os_;
import com.dalvavio.mobilecontrol.server.worker.cluster.ClusterNodeController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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
import javax.persistence.PersistenceException;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.jboss.logging.Logger;

/**
 * Timer to send trigger messages to the mac os mdm agent of managed mac os devices.
 */
@Singleton
@Startup
@DependsOn({"MdmSystemConfiguration", "ClusterNodeController"})
@Interceptors({
        DebugMethodCallInterceptor.class
})
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
public class MacOsMdmAgentTriggerTimer implements Serializable {
    private static final long serialVersionUID = 8691491700365906972L;

    private static final Logger LOGGER = Logger.getLogger(MacOsMdmAgentTriggerTimer.class);

    // Caps the query result for one run. Devices that are not reached wait for later runs, since
    // devices already sent a message get a fresh trigger timestamp.
    public static final Integer MAX_DEVICES_PER_ITERATION = 100;

    // Evaluates to 300 and is passed as the delay argument of every agent trigger message.
    public static final int TRIGGER_MESSAGE_DELAY = 5 * 60;

    @Inject
    MdmSystemConfiguration config;

    @Inject
    ClusterNodeController clusterNodeController;

    @Inject
    Messaging messagingService;

    @PersistenceContext
    EntityManager em;

    @Inject
    protected CustomerDAO customerDAO;

    // Runs every minute at second 30. Because the timer is not persistent, runs missed while the
    // server is down are not replayed. REQUIRES_NEW gives each run its own transaction, and that
    // transaction commits the property changes made on the loaded devices.
    @Schedule(minute = "*/1", second = "30", hour = "*", persistent = false)
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void doWork() {
        // Only the master node sends triggers, so other cluster nodes do not trigger the same
        // devices again.
        if (!clusterNodeController.isMasterNode()) {
            LOGGER.debug("skipping macos mdm agent trigger timer, because this is not the master node");
            return;
        }

        // get all customers with valid apns certificates
        List<Long> customerIds;
        try {
            customerIds = customerDAO.listAllNonMtaIdsWithValidApnsSettings();
            LOGGER.debug("found " + customerIds.size() + " customers with valid apns certificate");
        } catch (PersistenceException e) {
            LOGGER.error("could not load customer with valid apns certificate", e);
            return;
        }
        // An empty list ends the run before any query is built, which also avoids an empty IN
        // clause.
        if (customerIds.isEmpty()) {
            LOGGER.debug("did not find any customers with valid apns certifcate");
            return;
        }

        long maxLastSynchronistation = calculateMaxSynchronizationDate();

        // A device qualifies only if its last trigger timestamp is at or below this value. For
        // example, with a gap of 600000 ms and now at 1000000000, the cut-off is 999400000.
        long lastTriggerAttempt = System.currentTimeMillis() - config.getCoreMinApnsTriggerAttemptGap();

        // The current time is used as the cut-off for the "Next macOS MDM Sync Trigger" property,
        // so any scheduled trigger time that has already passed matches.
        long nextScheduledTrigger = System.currentTimeMillis();

        LOGGER.debug("getting all macos devices with last macos mdm agent sync date older than "
                + maxLastSynchronistation + " or nex scheduled macos mdm trigger lower than "
                + nextScheduledTrigger + " and last trigger attempt is lower than "
                + lastTriggerAttempt);
        List<Device> devices;
        try {
            devices = loadDevices(customerIds,
                    maxLastSynchronistation,
                    lastTriggerAttempt,
                    nextScheduledTrigger);
        } catch (PersistenceException e) {
            LOGGER.error("could not load devices for daily macos mdm agent synchronization", e);
            return;
        }
        LOGGER.debug("found " + devices.size() + " matching devices for this iteration");

        for (Device device : devices) {
            TriggerMessage triggerMessage = TriggerMessage.buildMacOsMdmAgentTriggerMessage(device.getDeviceId(),
                    device.getPropertyValue("Last MDM agent user id"),
                    TRIGGER_MESSAGE_DELAY);
            try {
                messagingService.sendTriggerMessage(triggerMessage);
                // This runs only after sendTriggerMessage returns without an exception. The change
                // is made on a managed entity and is written when the run's transaction commits.
                device.setProperty("Last MDM agent sync trigger",
                        String.valueOf(System.currentTimeMillis()),
                        DevicePropertyType.server);
            } catch (MessagingException e) {
                // A failed send is logged and the loop moves on. The trigger property stays as it
                // was, so the device matches again in the next run.
                LOGGER.error("could not queue macOS MDM agent trigger message for " + device, e);
            }
        }
    }

    // Works out the newest agent sync time that still counts as due: now minus 95% of the agent
    // info update interval (given in minutes), plus one minute. For example, 60 minutes gives
    // 3600000 ms; 95% of that is 3420000, so the cut-off is now − 3420000 + 60000 = now − 3360000.
    // Any sync older than 56 minutes qualifies.
    protected long calculateMaxSynchronizationDate() {
        // agent info update interval in milliseconds
        long updateInterval =
                (long) config.getCoreMacOsMdmAgentInfoUpdateInterval() * 1000 * 60;
        // use 95% of the interval as grace period
        updateInterval = (long) (updateInterval * 0.95);

        // last macos mdm trigger ends at this date, last sync must be older than that
        Long lastSyncMaxAge = System.currentTimeMillis();
        // subtract update interval
        lastSyncMaxAge -= updateInterval;
        // add one minute grace period
        lastSyncMaxAge += 60 * 1000;
        return lastSyncMaxAge;
    }

    // All predicates are ANDed together. Each of the three joins on the device property collection
    // is filtered by its own property key, so one property row takes part in each condition.
    List<Device> loadDevices(List<Long> customerIds,
                             long maxLastSynchronistation,
                             long lastTriggerAttempt,
                             long nextScheduledTrigger) {
        LOGGER.debug("loadDevices()");
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<Device> cq = cb.createQuery(Device.class);

        Root<Device> root = cq.from(Device.class);

        List<Predicate> predicates = new ArrayList<>();

        predicates.add(cb.equal(root.get(Device_.os).get(Os_.platform),
                OsPlatform.macos));

        // Wrapping a single predicate in cb.and does not change its meaning. The same holds for
        // the other one-argument and calls below.
        predicates.add(cb.and(cb.equal(root.get(Device_.managedState),
                ManagedState.managed)));

        predicates.add(cb.and(root.get(Device_.deviceGroup).get(
                DeviceGroup_.customer).get(Customer_.customerId).in(customerIds)));

        // either macos  agent  update interval reached

        // last agent sync date is lower than max timestamp
        Join<Device, DeviceProperty> lastSyncJoin = root.join(Device_.deviceProperties);
        // Property values are strings, so lessThanOrEqualTo compares them as text. This gives
        // numeric order only when both values have the same number of digits, as epoch-millisecond
        // timestamps of the same length do.
        Predicate lastSyncKey = cb.equal(lastSyncJoin.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey),
                "Last MDM agent synchronization");
        Predicate lastSyncValue = cb.lessThanOrEqualTo(lastSyncJoin.get(DeviceProperty_.value),
                String.valueOf(maxLastSynchronistation));
        Predicate maxLastSynchronistationPredicate = cb.and(lastSyncKey, lastSyncValue);

        // or it is time for trigger
        // next scheduled trigger is lower than time now which means an agent trigger is necessary
        Join<Device, DeviceProperty> nextSyncTriggerJoin = root.join(Device_.deviceProperties, JoinType.LEFT);
        // This join is a left join, but the key equality in the OR branch still requires a
        // matching property row for this branch to be true. Devices without the property can still
        // qualify through the last-sync branch.
        Predicate nextSyncTriggerKey = cb.equal(nextSyncTriggerJoin.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey),
                "Next macOS MDM Sync Trigger");
        Predicate nextSyncTriggerValue = cb.lessThanOrEqualTo(nextSyncTriggerJoin.get(DeviceProperty_.value),
                String.valueOf(nextScheduledTrigger));
        Predicate nextSyncTriggerPredicate = cb.and(nextSyncTriggerKey, nextSyncTriggerValue);

        // connect via OR
        Predicate timestampPredicate = cb.or(maxLastSynchronistationPredicate, nextSyncTriggerPredicate);
        // Either a stale agent sync or a due scheduled trigger is enough to select the device.
        predicates.add(cb.and(timestampPredicate));

        // agent sync gap check
        // last agent sync trigger must be older than the minimum trigger attempt gap
        Join<Device, DeviceProperty> lastTriggerJoin = root.join(Device_.deviceProperties);
        // This is an inner join, so only devices that already carry a "Last MDM agent sync
        // trigger" property are selected.
        predicates.add(cb.and(cb.equal(lastTriggerJoin.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey),
                "Last MDM agent sync trigger")));

        predicates.add(cb.and(cb.lessThanOrEqualTo(lastTriggerJoin.get(DeviceProperty_.value),
                String.valueOf(lastTriggerAttempt))));
        // The three joins on the property collection can produce several rows per device; distinct
        // returns each device only once.
        cq.distinct(true);
        cq.select(root).where(predicates.toArray(new Predicate[predicates.size()]));

        TypedQuery<Device> query = em.createQuery(cq);

        // No ordering is set, so the database decides which 100 matching devices are returned.
        return query.setMaxResults(MAX_DEVICES_PER_ITERATION).getResultList();
    }
}
