/*
 * Reports an upcoming APNS certificate expiry per customer. getExpiryDates supplies the single
 * date that APNSTools reads from the customer and the system configuration. getDurations gives the
 * day offsets at which a notice is due, and getEventData builds the
 * CUSTOMER_RENEW_APNS_CERTIFICATE event from the date and the days left. Only getExpiryDates joins
 * a transaction; the rest of the bean runs without one.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance.expiryhandling.event;

import com.google.common.collect.Sets;
import com.dalvavio.mobilecontrol.server.commons.apns.APNSTools;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.EventType;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling.AbstractNonMtaExpiryHandler;
import com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling.CustomerExpiryHandler;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.time.LocalDate;
import java.util.Date;
import java.util.Set;

import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

@Singleton
@ApplicationScoped
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class APNSExpiryEventHandler extends AbstractNonMtaExpiryHandler implements CustomerExpiryHandler {

	private static final long serialVersionUID = -5608618360404491355L;

	private static final Logger LOGGER = Logger.getLogger(APNSExpiryEventHandler.class);

	@Inject
	MdmSystemConfiguration config;

	@Override
	public long[] getDurations() {
		// ExpiryWorker acts on an offset d only when today plus d equals the expiry date. A
		// certificate expiring in 30 days therefore triggers once with daysLeft 30, one expiring
		// in 20 days triggers nothing, and the last week is covered daily.
		return new long[]{90, 30, 7, 6, 5, 4, 3, 2, 1};
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Set<LocalDate> getExpiryDates(Customer customer) {
		// Wraps the single date in a set. A null date becomes a set holding null, which
		// ExpiryWorker skips.
		return Sets.newHashSet(APNSTools.getExpiryDate(customer, config, LOGGER));
	}

	@Override
	protected EventData getEventData(Customer customer, Date expirationDate, long daysLeft) {
		return EventGenerator.generateExpiryEvent(EventType.CUSTOMER_RENEW_APNS_CERTIFICATE, customer, expirationDate, daysLeft);
	}

	@Override
	public String getClassName() {
		// Fixed name that ExpiryWorker prints in its per-handler timing log.
		return "APNSExpiryEventHandler";
	}
}
