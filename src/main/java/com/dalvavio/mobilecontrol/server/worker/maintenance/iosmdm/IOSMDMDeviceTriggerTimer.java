/*
 * Timer that runs every minute at second 45, starts with the application and depends on the three
 * named beans being ready. Work happens only on the cluster master node. doWork builds three time
 * cutoffs, loads the ids of non-MTA customers with valid APNs settings, and then loads up to
 * MAX_DEVICES_PER_ITERATION managed iOS devices that are due. A device is due when it is overdue
 * for native sync or its "Next iOS MDM Sync Trigger" has passed, its last trigger is old enough,
 * and it has a push token. Each device then gets an iOS MDM trigger message, and its "Last Sync
 * Trigger" property is set, which the next run's query reads back.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance.iosmdm;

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
import javax.persistence.PersistenceException;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;

/**
 * triggers iOS devices that have ios mdm management configured and which have not sent a synchronization for a long time.
 * TODO what about devices which should receive a certain policy and which matches this?
 *
 */
@Singleton
@Startup
@DependsOn({"MdmSystemConfiguration", "ClusterNodeController", "APNSConnectionManager"})
@Interceptors(DebugMethodCallInterceptor.class)
@ConcurrencyManagement(value = ConcurrencyManagementType.CONTAINER)
public class IOSMDMDeviceTriggerTimer implements Serializable {

	private static final long serialVersionUID = -744532243050477706L;
	private static final Logger LOGGER = Logger.getLogger(IOSMDMDeviceTriggerTimer.class);

	// Caps each run's query through setMaxResults; devices beyond the cap can be picked up in
	// later runs.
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

	/**
	 * TODO make interval a property
	 */
	@Schedule(minute="*/1", second="45", hour="*", persistent=false)
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void doWork() {

		// Every node runs the schedule, but only the master node proceeds.
		if (!clusterNodeController.isMasterNode()) {
			LOGGER.debug("skipping ios mdm trigger timer, because this is not the master node");
			return;
		}

		// The configured interval is in minutes and becomes milliseconds here. For example, 1440
		// minutes gives 86,400,000 ms.
		long updateInterval = config.getCoreIosMdmDeviceInfoUpdateInterval() * 1000L * 60L;

		// reduce the update interval by 5% and check the last synchronisation with a one minute gap
		updateInterval *= 0.95;

		// Cutoff equals now minus 95% of the interval plus one minute. With 86,400,000 ms the *=
		// truncates 82,080,000.0 to 82,080,000, so devices whose last native sync is at or before
		// now minus 82,020,000 ms qualify.
		Long lastSyncMaxAge = System.currentTimeMillis();
		lastSyncMaxAge -= updateInterval;
		lastSyncMaxAge += 60 * 1000L;
		final Date maxLastSynchronistation = new Date(lastSyncMaxAge);
		// The gap is subtracted from a millisecond clock, so it is treated as milliseconds. Only
		// devices whose "Last Sync Trigger" is at or before this instant qualify.
		final long lastTriggerAttempt = System.currentTimeMillis() - config.getCoreMinApnsTriggerAttemptGap();

		List<Long> customerIds = null;
		// A persistence failure ends this run without touching any device; the next minute's
		// schedule tries again.
		try {
			customerIds = loadCustomers();
		} catch (PersistenceException e) {
			LOGGER.error("could not load customer with valid apns certificate", e);
			return;
		}
		// No eligible customers means nothing can be triggered, and loadDevices would return empty
		// anyway.
		if (customerIds.isEmpty()) {
			LOGGER.debug("did not find any customers with valid apns certifcate");
			return;
		}

		// A "Next iOS MDM Sync Trigger" value at or before this moment makes a device due, even if
		// its last sync is recent.
		final long nextIosMdmSyncTrigger = System.currentTimeMillis();

		// TODO what about unmanaged mode with NSP?
		LOGGER.debug("getting all ios devices with last ios sync date older than "
				+ maxLastSynchronistation + " or 'Next iOS MDM Sync Trigger' lower than "
				+ nextIosMdmSyncTrigger
				+ " and last trigger attempt is lower than "
				+ lastTriggerAttempt);

		List<Device> devices = null;
		try {
			devices = loadDevices(customerIds,
					maxLastSynchronistation,
					lastTriggerAttempt,
					nextIosMdmSyncTrigger);
		} catch (PersistenceException e) {
			// don't change state
			LOGGER.error("could not load devices for daily ios mdm synchronization", e);
			return;
		}
		LOGGER.debug("found " + devices.size() + " matching devices for this iteration");

		for (Device device:devices) {
			Customer customer = device.getCustomer();
			// The customer filter was applied when the run started, but each device's customer
			// certificate is checked again before sending.
			if (APNSKeystoreTools.isCertExpired(customer) || APNSKeystoreTools.isCertRevoked(customer)) {
				// no connection possible
				continue;
			}

			try {
				// The trigger carries 300 seconds, derived from 5 minutes. If sending throws, the
				// property below is not written, so the device stays eligible in the next run.
				messagingService.sendTriggerMessage(TriggerMessage.buildIosMdmTriggerMessage(device.getDeviceId(),
						(int) TimeUnit.MINUTES.toSeconds(5),
						true));
				// remember the trigger attempt so the device is not triggered again too soon
				// TODO change to deviceDAO
				device.setProperty("Last Sync Trigger", String.valueOf(System.currentTimeMillis()), DevicePropertyType.server);
			} catch (MessagingException e) {
				// The failure is logged through the shared handler and the loop moves on to the
				// next device.
				ExceptionConstants.handleKnownException(LOGGER, e, "Trigger failed");
			}
		}

	}

	List<Long> loadCustomers() {
		LOGGER.debug("loadCustomers()");
		// The DAO returns only ids, which feed the IN predicate in loadDevices.
		List<Long> customerIds = customerDAO.listAllNonMtaIdsWithValidApnsSettings();
		LOGGER.debug("found " + customerIds.size() + " customers with valid apns certificate");
		return customerIds;
	}

	List<Device> loadDevices(List<Long> customerIds,
			Date maxLastSynchronistation, Long lastTriggerAttempt,
			Long nextIosMdmSyncTrigger) {

		LOGGER.debug("loadDevices()");

		// Returns early on a null or empty list, so no query runs with an empty IN clause.
		if (CollectionUtils.isEmpty(customerIds)) {
			return Collections.emptyList();
		}

		CriteriaBuilder cb = em.getCriteriaBuilder();
		CriteriaQuery<Device> cq = cb.createQuery(Device.class);
		Root<Device> root = cq.from(Device.class);

		List<Predicate> predicates = new ArrayList<>();

		// All entries in predicates are ANDed together by where(); each cb.and wraps a single
		// condition.
		predicates.add(cb.equal(root.get(Device_.os).get(Os_.platform), OsPlatform.ios));

		// managed mode
		predicates.add(cb.and(cb.equal(root.get(Device_.managedState), ManagedState.managed)));

		// only devices of customers with valid apns settings
		predicates.add(cb.and(root.get(Device_.deviceGroup).get(DeviceGroup_.customer).get(Customer_.customerId).in(customerIds)));

		// Last Sync Date
		Predicate maxLastSynchronistationPredicate = cb.lessThanOrEqualTo(root.get(Device_.lastNativeSyncDate), maxLastSynchronistation);


		// A left join lets devices without a next-trigger property still match through the last
		// native sync date branch of the OR.
		Join<Device, DeviceProperty> nextSyncTriggerJoin = root.join(Device_.deviceProperties, JoinType.LEFT);
		Predicate nextSyncTriggerKey = cb.equal(nextSyncTriggerJoin.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey), "Next iOS MDM Sync Trigger");
		// The value is compared as a string, which follows numeric order only when both sides have
		// the same digit count, as equal-length millisecond timestamps do.
		Predicate nextSyncTriggerValue = cb.lessThanOrEqualTo(nextSyncTriggerJoin.get(DeviceProperty_.value), String.valueOf(nextIosMdmSyncTrigger));

		Predicate nextSyncTriggerPredicate = cb.and(nextSyncTriggerKey, nextSyncTriggerValue);

		// ((maxLastSynchronistationPredicate or nextSyncTriggerPredicate) and lastSyncTriggerPredicate))
		Predicate timestampPredicate = cb.or(maxLastSynchronistationPredicate, nextSyncTriggerPredicate);
		predicates.add(cb.and(timestampPredicate));

		// don't load devices, which have been triggered / tried to trigger within the minimum trigger attempt gap.
		Join<Device, DeviceProperty> lastSyncJoin = root.join(Device_.deviceProperties);
		// This is an inner join, so a device qualifies only if it has a "Last Sync Trigger"
		// property whose value is at or before lastTriggerAttempt.
		Predicate lastSyncKey = cb.equal(lastSyncJoin.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey), "Last Sync Trigger");
		Predicate lastSyncValue = cb.lessThanOrEqualTo(lastSyncJoin.get(DeviceProperty_.value), String.valueOf(lastTriggerAttempt));
		predicates.add(cb.and(lastSyncKey, lastSyncValue));

		// don't load devices which do not have a push token (ever)
		Join<Device, DeviceProperty> apnsTokenJoin = root.join(Device_.deviceProperties);
		// An inner join requiring a non-null, non-empty token, since a device without one cannot
		// be reached through APNs.
		Predicate apnsTokenKey = cb.equal(apnsTokenJoin.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey), "Apple push server token");
		Predicate apnsTokenValue = cb.and(cb.isNotNull(apnsTokenJoin.get(DeviceProperty_.value)),
											cb.notEqual(apnsTokenJoin.get(DeviceProperty_.value), "")
											);
		predicates.add(cb.and(apnsTokenKey, apnsTokenValue));

		// where
		cq.distinct(true);
		// The three joins to device properties can return a device once per matching property
		// combination, and the distinct set just above collapses these to one row per device.
		cq.select(root).where(predicates.toArray(new Predicate[predicates.size()]));

		// TODO sort by lastNativeSyncDate
		TypedQuery<Device> query = em.createQuery(cq);
		// No ordering is set, so which 100 devices come back when more match is left to the
		// database.
		List<Device> devices = query.setMaxResults(MAX_DEVICES_PER_ITERATION).getResultList();

		return devices;
	}

}
