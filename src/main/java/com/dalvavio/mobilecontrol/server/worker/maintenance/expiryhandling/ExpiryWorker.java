package com.dalvavio.mobilecontrol.server.worker.maintenance.expiryhandling;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling.CustomerDependentObjectExpiryHandler;
import com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling.CustomerExpiryHandler;
import com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling.ExpiryHandler;

import java.io.Serializable;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.Singleton;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.jboss.logging.Logger;

/**
 * Processes one customer per call, running every injected ExpiryHandler against the date on which
 * the call starts.
 */
@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@Interceptors(DebugMethodCallInterceptor.class)
public class ExpiryWorker implements Serializable {

	private static final long serialVersionUID = -6614295657165177141L;

	private static final Logger LOGGER = Logger.getLogger(ExpiryWorker.class);

	@PersistenceContext
	EntityManager em;

	@Inject
	Instance<ExpiryHandler> expiryHandlers;

	/**
	 * Main routine to process a customer given by its customerId. All customer dependent ExpiryHandler
	 * registered via CDI (as Beans of type ExpiryHandler) are called.
	 *
	 * @param customerId The id of customer to check for expiring objects
	 */
	public void processCustomer(Long customerId) {

		LOGGER.debug("Handling customerId=" + customerId);

		// An unknown id is only logged at debug level and ends the call without running any
		// handler.
		Customer customer = em.find(Customer.class, customerId);
		if (customer == null) {
			LOGGER.debug("Customer not found");
			return;
		}

		// Taken once so that every handler sees the same day, even if the run crosses midnight.
		LocalDate currentDate = LocalDate.now();

		long startAllExpiryHandlersForCustomer = System.currentTimeMillis();
		// Handlers that are neither CustomerExpiryHandler nor CustomerDependentObjectExpiryHandler
		// are iterated and timed but do nothing.
		for (ExpiryHandler expiryHandler : expiryHandlers) {

			long startSingleExpiryHandlersForCustomer = System.currentTimeMillis();
			processExpiryHandler(currentDate, customer, expiryHandler);
			LOGGER.debug("Processed expiry handler " + expiryHandler.getClassName() + " for customerId " + customer.getCustomerId() +
					" took " + Long.toString(System.currentTimeMillis() - startSingleExpiryHandlersForCustomer) + " ms");

		}
		LOGGER.debug("Processed all expiry handlers for customerId " + customer.getCustomerId() +
				" took " + Long.toString(System.currentTimeMillis() - startAllExpiryHandlersForCustomer) + " ms");

	}

	/**
	 * Process a single ExpiryHandler.
	 *
	 * @param currentDate   date to be used for processing the customer
	 * @param customer      the customer to be processed
	 * @param expiryHandler the expiry handler to be used
	 */
	private void processExpiryHandler(LocalDate currentDate, Customer customer, ExpiryHandler expiryHandler) {
		// Each handler is isolated: an exception is logged and the loop moves on to the next
		// handler, and only the message is logged at error level.
		try {
			if (expiryHandler instanceof CustomerExpiryHandler) {
				handlePerCustomerExpiry(currentDate, customer, (CustomerExpiryHandler) expiryHandler);
			} else if (expiryHandler instanceof CustomerDependentObjectExpiryHandler) {
				handlePerCustomerDependentObjectExpiry(currentDate, customer, (CustomerDependentObjectExpiryHandler) expiryHandler);
			}
		} catch (Exception e) {
			LOGGER.error("expiry handler failed: " + e.getMessage());
			LOGGER.debug(e);
		}
	}

	/**
	 * Handling for an ExpiryHandler of type CustomerExpiryHandler
	 */
	private void handlePerCustomerExpiry(LocalDate currentDate, Customer customer, CustomerExpiryHandler expiryHandler) {
		Set<LocalDate> expiryDates = expiryHandler.getExpiryDates(customer);
		if (expiryDates != null) {
			for (LocalDate expiryDate : expiryDates) {
				if (expiryDate == null) {
					// expiry date not set for this object, skip
					continue;
				}
				// Midnight of the expiry day in the system zone; this is the Date passed to
				// handleExpiration.
				Instant instant = expiryDate.atTime(0, 0).atZone(ZoneId.systemDefault()).toInstant();
				// A handler fires only on exact matches. With durations {90, 30, 7} and an expiry
				// ten days away, nothing happens today. Nine days later, currentDate + 1 is not in
				// the list either, so a date is reported only on the listed day counts.
				Arrays.stream(expiryHandler.getDurations())
						// remaining days from the current date
						.filter(daysLeft -> {
							LocalDate translatedDate = currentDate.plusDays(daysLeft);
							return translatedDate.isEqual(expiryDate);
						})
						.forEach(daysLeft -> {
							Date expiryDateAsDate = Date.from(instant);
							expiryHandler.handleExpiration(customer, expiryDateAsDate, daysLeft);
						});

			}
		}
	}

	/**
	 * Handling for an ExpiryHandler of type CustomerDependentObjectExpiryHandler
	 */
	private <E> void handlePerCustomerDependentObjectExpiry(LocalDate currentDate, Customer customer, CustomerDependentObjectExpiryHandler<E> expiryHandler) {

		List<E> significantObjects = expiryHandler.getSignificantObjects(customer);

		// A null list is treated like an empty one.
		if (significantObjects == null) {
			// no significant objects for this customer, skip
			return;
		}

		for (E object : significantObjects) {
			Set<CustomerDependentObjectExpiryHandler.ExpirationInfo> expiryDates = expiryHandler.getExpirationInfos(object, customer);
			if (expiryDates == null) {
				continue;
			}
			for (CustomerDependentObjectExpiryHandler.ExpirationInfo expirationInfo : expiryDates) {
				if (expirationInfo == null) {
					// expiry date not set for this object, skip
					continue;
				}
				// Converts via the system default zone, so the day compared can differ from the
				// day in UTC near midnight.
				LocalDate localDate = LocalDate.from(expirationInfo.getDate().toInstant().atZone(ZoneId.systemDefault()));
				// The same exact-day matching as for customer handlers, applied per expiration
				// info. A duplicate value in durations would fire twice.
				Arrays.stream(expiryHandler.getDurations())
						// remaining days from the current date
						.filter(daysLeft -> {
							LocalDate translatedDate = currentDate.plusDays(daysLeft);
							return translatedDate.isEqual(localDate);
						})
						.forEach(daysLeft -> expiryHandler.handleExpiration(object, expirationInfo, daysLeft));
			}
		}
	}

}
