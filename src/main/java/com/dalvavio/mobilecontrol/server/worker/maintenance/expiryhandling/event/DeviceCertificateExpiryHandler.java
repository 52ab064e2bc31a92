/*
 * Warns about certificates installed on a customer's devices before they expire. ExpiryWorker
 * first asks getSignificantObjects for the customer's devices via DeviceDAO, then asks
 * getExpirationInfos for each device's certificates that are still valid and not excluded. For
 * each matching offset from getDurations it calls handleExpiration, which fires an
 * installed-certificate event through the CDI Event qualified as on-prem and central. Only the two
 * lookup methods join a transaction.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance.expiryhandling.event;

import com.beust.jcommander.internal.Sets;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling.CustomerDependentObjectExpiryHandler;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.collections4.CollectionUtils;

@Singleton
@ApplicationScoped
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class DeviceCertificateExpiryHandler implements CustomerDependentObjectExpiryHandler<Device> {

	private static final long serialVersionUID = -1462153494198075547L;

	/**
	 * Certificates whose subject DN contains this text are never reported.
	 */
	public static final String EXCLUDED_CERT = "*.api.service.example";

	@Inject
	@OnPremEvent
	@CentralEvent
	Event<EventData> eventDataEvents;

	@Inject
	DeviceDAO deviceDAO;

	@Inject
	SystemProperties properties;

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Set<ExpirationInfo> getExpirationInfos(Device device, Customer customer) {
		// A device with no installed certificates, or a null collection, gets an empty set and so
		// produces no events.
		if (!CollectionUtils.isEmpty(device.getInstalledCertificates())) {
			// A single timestamp serves the whole device, so every certificate's expiry is
			// compared against the same moment.
			Date now = new Date();
			return device.getInstalledCertificates()
					.stream()

					// filter out excluded cert
					.filter(ic -> !ic.getSubjectDN().contains(EXCLUDED_CERT))

					// filter out certificates which already expired
					.filter(ic -> ic.getValidTo().after(now))

					// get a set of expiration infos
					.map(ic -> new ExpirationInfo(ic.getValidTo(), ic.getCommonName()))

					.collect(Collectors.toSet());
		}
		return Sets.newHashSet();
	}

	@Override
	public long[] getDurations() {
		return new long[]{90, 30, 7, 6, 5, 4, 3, 2, 1};
	}

	@Override
	public void handleExpiration(Device device, ExpirationInfo expirationInfo, long daysLeft) {
		Customer customer = device.getDeviceGroup().getCustomer();
		// Devices of the MTA customer are skipped when this backend is the central one. Other
		// customers, and the MTA customer on a non-central backend, still get events. The customer
		// is taken from the device's group, not from the customer ExpiryWorker is processing.
		if (Customer.MTA_CUSTOMER_ID.equals(customer.getId()) && properties.isCentralBackend()) {
			return;
		}

		eventDataEvents.fire(EventGenerator
				.generateInstalledCertificateAboutToExpireEvent(device, customer, expirationInfo.getDate(), expirationInfo.getName(), daysLeft));
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public List<Device> getSignificantObjects(Customer customer) {
		// Whatever the DAO returns, getExpirationInfos still drops expired and excluded
		// certificates one by one.
		return deviceDAO.listDevicesHavingInstalledCertificateNotExpired(customer);
	}

	@Override
	public String getClassName() {
		return "DeviceCertificateExpiryHandler";
	}

}
