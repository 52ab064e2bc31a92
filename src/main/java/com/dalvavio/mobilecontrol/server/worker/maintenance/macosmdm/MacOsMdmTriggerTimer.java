/*
 * Every minute at second 0, on the master node only, this timer sends an immediate MDM daemon
 * trigger to managed macOS devices of customers with valid APNs settings. A device is chosen when
 * its native sync date is older than about 95% of the device info update interval and its last
 * trigger is older than the minimum attempt gap. The sync cut-off is compared as a Date against
 * the device's lastNativeSyncDate field, while the trigger gap is compared as a string against the
 * "Last Sync Trigger" property. Just before sending, each device's customer certificate is checked
 * again, and the property is updated after each successful send.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance.macosmdm;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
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
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.MessagingException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.messaging.Messaging;
import com.dalvavio.mobilecontrol.server.commons.messaging.TriggerMessage;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.os.Os_;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.APNSKeystoreTools;
import com.dalvavio.mobilecontrol.server.worker.apns.APNSConnectionManager;
import com.dalvavio.mobilecontrol.server.worker.cluster.ClusterNodeController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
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
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;

/**
 * Timer to send sync triggers for mac os mdm devices whose last sync is older than the update interval.
 */
@Singleton
@Startup
@DependsOn({
        "MdmSystemConfiguration",
        "ClusterNodeController",
        "APNSConnectionManager"
})
@Interceptors({
        DebugMethodCallInterceptor.class
})
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
public class MacOsMdmTriggerTimer implements Serializable {
    private static final long serialVersionUID = 2463072522477349778L;

    private static final Logger LOGGER = Logger.getLogger(MacOsMdmTriggerTimer.class);

    // Maximum number of devices handled per run. Devices left over are picked up in later minutes.
    static final Integer MAX_DEVICES_PER_ITERATION = 100;

    @Inject
    MdmSystemConfiguration config;

    @Inject
    ClusterNodeController clusterNodeController;

    @Inject
    APNSConnectionManager apnsConnectionManager;

    @Inject
    Messaging messagingService;

    @PersistenceContext
    EntityManager em;

    @Inject
    private CustomerDAO customerDAO;

    // Runs at second 0 of every minute, not persistent, each run in its own new transaction, which
    // commits the trigger property updates.
    @Schedule(minute = "*/1", second = "0", hour = "*", persistent = false)
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void doWork() {
        if (!clusterNodeController.isMasterNode()) {
            LOGGER.debug("skipping macos mdm trigger timer, because this is not the master node");
            return;
        }
        // device info update interval in milliseconds
        long updateInterval =
                (long) config.getCoreMacOsMdmDeviceInfoUpdateInterval() * 1000 * 60;
        // use 95% of the interval as grace period
        updateInterval = (long) (updateInterval * 0.95);
        // last macos mdm trigger ends at this date, last sync must be older than that
        Long lastSyncMaxAge = System.currentTimeMillis();
        // subtract update interval
        lastSyncMaxAge -= updateInterval;
        // add one minute grace period
        lastSyncMaxAge += 60 * 1000;
        // For example, a 30 minute interval gives 1800000 ms; 95% of that is 1710000, so the
        // cut-off is now − 1710000 + 60000 = now − 1650000. Devices last synced more than 27.5
        // minutes ago qualify.
        Date maxLastSynchronistation = new Date(lastSyncMaxAge);

        // The minimum gap is subtracted from now. Devices whose "Last Sync Trigger" value is at or
        // below this number are outside the gap and can be triggered again.
        long lastTriggerAttempt =
                System.currentTimeMillis() - config.getCoreMinApnsTriggerAttemptGap();

        // get all customers with valid apns certificates
        List<Long> customerIds = null;
        try {
            customerIds = loadCustomers();
        } catch (PersistenceException e) {
            LOGGER.error("could not load customer with valid apns certificate", e);
            return;
        }
        // An empty list ends the run. loadDevices would also return an empty list, but without
        // logging.
        if (customerIds.isEmpty()) {
            LOGGER.debug("did not find any customers with valid apns certifcate");
            return;
        }

        LOGGER.debug("getting all macos devices with last macos sync date older than "
                + maxLastSynchronistation + " and last trigger attempt is lower than "
                + lastTriggerAttempt);
        List<Device> devices = null;
        try {
            devices = loadDevices(customerIds,
                    maxLastSynchronistation,
                    lastTriggerAttempt);
        } catch (PersistenceException e) {
            LOGGER.error("could not load devices for daily macos mdm synchronization", e);
            return;
        }
        LOGGER.debug("found " + devices.size() + " matching devices for this iteration");

        for (Device device : devices) {
            Customer customer = device.getCustomer();

            // The certificate is checked per device, against that device's own customer. Skipped
            // devices keep their old trigger timestamp, so they still match in later runs.
            if (APNSKeystoreTools.isCertExpired(customer)
                    || APNSKeystoreTools.isCertRevoked(customer)) {
                // skip customers whose apns certificate has become expired or revoked
                continue;
            }

            try {
                // A delay of 0 is passed, unlike the agent timer's delay of 300.
                messagingService.sendTriggerMessage(TriggerMessage
                        .buildMacOsMdmDaemonTriggerMessage(device.getDeviceId(), 0));
                // This is written only after the send succeeds, so the gap check can hold the
                // device back from the next runs.
                device.setProperty("Last Sync Trigger",
                        String.valueOf(System.currentTimeMillis()),
                        DevicePropertyType.server);
            } catch (MessagingException e) {
                // The failure is handed to the shared known-exception handler, and the loop
                // continues with the next device.
                ExceptionConstants.handleKnownException(LOGGER, e, "Trigger failed");
            }
        }
    }

    // PersistenceException from the DAO is not caught here; doWork catches it and ends the run.
    List<Long> loadCustomers() {
        LOGGER.debug("loadCustomers()");

        List<Long> customerIds =
                customerDAO.listAllNonMtaIdsWithValidApnsSettings();
        LOGGER.debug("found " + customerIds.size() + " customers with valid apns certificate");

        return customerIds;
    }

    List<Device> loadDevices(List<Long> customerIds,
                             Date maxLastSynchronistation,
                             Long lastTriggerAttempt) {
         LOGGER.debug("loadDevices()");

        // A null or empty list returns early without a query, so no empty IN clause is built.
        if (CollectionUtils.isEmpty(customerIds)) {
            return Collections.emptyList();
        }

        CriteriaBuilder cb = em.getCriteriaBuilder();

        CriteriaQuery<Device> cq = cb.createQuery(Device.class);

        Root<Device> root = cq.from(Device.class);

        List<Predicate> predicates = new ArrayList<>();

        predicates.add(cb.equal(root.get(Device_.os).get(Os_.platform),
                OsPlatform.macos));

        predicates.add(cb.and(cb.equal(root.get(Device_.managedState),
                ManagedState.managed)));

        predicates.add(cb.and(root.get(Device_.deviceGroup).get(
                DeviceGroup_.customer).get(Customer_.customerId).in(customerIds)));

        // last sync date is lower than max timestamp
        predicates.add(cb.and(cb.lessThanOrEqualTo(
                root.get(Device_.lastNativeSyncDate),
                maxLastSynchronistation)));

        // last sync trigger must be older than the minimum trigger attempt gap
        Join<Device, DeviceProperty> lastTriggerJoin = root.join(Device_.deviceProperties);
        // This is an inner join on the "Last Sync Trigger" key, so devices without that property
        // are never selected. The value is compared as a string, as in the agent timer.
        predicates.add(cb.and(cb.equal(lastTriggerJoin.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey),
                "Last Sync Trigger")));
        predicates.add(cb.and(cb.lessThanOrEqualTo(lastTriggerJoin.get(DeviceProperty_.value),
                String.valueOf(lastTriggerAttempt))));

        cq.select(root).where(predicates.toArray(new Predicate[predicates.size()]));

        TypedQuery<Device> query = em.createQuery(cq);

        // The result is capped at 100 devices with no ordering, so which devices are returned
        // first is left to the database.
        return query.setMaxResults(MAX_DEVICES_PER_ITERATION).getResultList();
    }
}
