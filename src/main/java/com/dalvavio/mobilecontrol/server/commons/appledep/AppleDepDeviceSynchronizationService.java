package com.dalvavio.mobilecontrol.server.commons.appledep;

import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepServiceException;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepWebserviceDeviceQueryCursorException;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepWebserviceException;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.ServerToken;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;

import javax.ejb.Asynchronous;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Apple DEP Synchronization service
 */
@Singleton
@DependsOn("MdmSystemConfiguration")
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
public class AppleDepDeviceSynchronizationService implements Serializable {

	private static final long serialVersionUID = -6861757390033340177L;
	private static final Logger LOGGER = Logger.getLogger(AppleDepDeviceSynchronizationService.class);
	private static final String COULD_NOT_FETCH_APPLE_DEP_DEVICES_FOR_CUSTOMER_0 = "could not fetch Apple DEP devices for customer {0}";
	private static final String COULD_NOT_SYNC_APPLE_DEP_DEVICES_FOR_CUSTOMER_0 = "could not sync Apple DEP devices for customer {0}";
	private static final String NO_CURSOR_GIVEN = "no cursor given";

	@Inject
	private MdmSystemConfiguration config;
	@Inject
	private CustomerDAO customerDAO;
	@Inject
	private AppleDepDeviceService appleDepDeviceService;
	@Inject
	private AppleDepWebserviceInterface appleDepWebservice;
	@Inject
	private AppleDepAuthenticationService authService;
	@PersistenceContext
	private EntityManager em;

	/**
	 * Synchronizes Apple DEP Devices for all configured Apple DEP customers.
	 * 
	 * <h2>Apple API</h2> Fetching already enrolled and processed devices,
	 * devices exist already, their data will be updated, otherwise device
	 * objects get created <br/>
	 * <br/>
	 * Fetching the devices is done 1<sup>st</sup> by the use of
	 * the cursor markup we received the last time from Apple or
	 * 2<sup>nd</sup>, in case Apple erased the cursor for some reason, by
	 * fetching the device list from the very beginning.
	 */
	public void synchronizeAppleDepDevices() {

		LOGGER.debug("Synchronizing Apple DEP devices");

		TypedQuery<Customer> tq = em.createNamedQuery("Customer.selectAllByPropertyNotEmpty", Customer.class);
		tq.setParameter("param1", "apple.dep.serverToken");

		// Each customer is synchronized in turn with the progress flag set; failures are caught
		// per customer, so one customer's error does not stop the loop for the others.
		tq.getResultList().forEach(cust -> synchronizeAppleDepDevicesForCustomer(cust, true));
	}

	/**
	 * Synchronize apple DEP devices of a single customer
	 * 
	 * @param customer ({@link Customer} for which we want to synchronize its Apple
	 *                 DEP devices
	 * @param setProgressData set to <code>true</code> to set "synchronization in
	 *                        progress"-flag and to set the current timestamp.
	 */
	public void synchronizeAppleDepDevicesForCustomer(Customer customer, boolean setProgressData) {
		LOGGER.debug("Apple DEP device synchronization for customer " + customer + " has been started");
		if (setProgressData) {
			// The timestamp and the in-progress flag are written before authentication, so they
			// are set even when the sync is skipped or fails; the finally block always removes the
			// in-progress flag.
			setLastSyncTimestamp(customer);
		}
		// Declared outside the try so the cursor-recovery path in the catch can reuse it; it stays
		// null if reading or authenticating the server token throws.
		AuthDTO authDTO = null;
		try {
			// check if the given token is ok
			ServerToken serverTokenFromCustomer = authService.getServerTokenFromCustomer(customer.getCustomerId());
			authDTO = authService.authenticate(serverTokenFromCustomer);

			// first, make sure that an existing default profile is still available
			String defaultProfileUUID = appleDepDeviceService.verifyDefaultProfileConsistency(authDTO, customer,
					"apple.dep.defaultProfile");

			// Both default profiles are checked before the terms and validity checks, so these
			// calls run even when the sync is skipped afterwards.
			String defaultMacProfileUUID = appleDepDeviceService.verifyDefaultProfileConsistency(authDTO, customer,
					"apple.dep.defaultMacOsProfile");

			if (authDTO.isHasToAcceptTerms()) {
				authService.fireEventForAcceptingTermsOfUse(customer.getCustomerId());
			}

			// Needing to accept terms both fires the event and skips the sync, so nothing is
			// fetched until the terms are accepted.
			if (!authDTO.isValid() || authDTO.isExpired() || authDTO.isHasToAcceptTerms()) {
				LOGGER.warn("Skipping DEP device sync - DEP authentication failed for " + customer);
			} else {

				// Fetching the devices is done 1st by the use of the cursor markup we
				// received the last time from Apple or 2nd, in case Apple erased the
				// cursor for some reason, by fetching the device list from the very beginning.
				String cursor = customerDAO.getCustomerPropertyValueByCustomerIdAndPropKey(customer.getCustomerId(),
						"apple.dep.deviceSyncCursor");
				// Starts true so the loop body runs at least once with the stored cursor.
				boolean moreToFollow = true;

				// An empty or missing sync cursor is thrown as a cursor exception on purpose, so
				// the catch below falls back to a full fetch without a cursor.
				if (StringUtils.isEmpty(cursor)) {
					throw new AppleDepWebserviceException(NO_CURSOR_GIVEN,
							new AppleDepWebserviceDeviceQueryCursorException(NO_CURSOR_GIVEN));
				}
				// each loop returns false if there are no more device to fetch
				while (moreToFollow) {
					// The service persists the new cursor itself, so the loop reads it back from
					// the customer properties instead of getting it as a return value.
					moreToFollow = appleDepDeviceService.synchronizeNextAmountOfAppleDepDevices(authDTO, customer,
							cursor, defaultProfileUUID, defaultMacProfileUUID);
					// now get the cursor refreshed - it will have been updated by the last device
					// synchronizing operation, therefore we have to fetch it again
					cursor = customerDAO.getCustomerPropertyValueByCustomerIdAndPropKey(customer.getCustomerId(),
							"apple.dep.deviceSyncCursor");
				}
			}
		} catch (AppleDepWebserviceException webserviceException) {
			// check whether it's a "No cursor as present (anymore), then lets re-fetch the
			// complete device list
			if (webserviceException.getCause() != null
					&& webserviceException.getCause() instanceof AppleDepWebserviceDeviceQueryCursorException) {
				// okay, we do have a cursor problem
				try {
					// authDTO may still be null here if the failure came before authentication;
					// checkToken then receives null.
					synchronizeAppleDepDevicesWithoutCursor(customer, authDTO);
				} catch (Exception e) {
					// Failures of the fallback are only logged, so the caller never sees an
					// exception from a customer sync.
					LOGGER.error(MessageFormat.format(COULD_NOT_FETCH_APPLE_DEP_DEVICES_FOR_CUSTOMER_0, customer)
							+ ": " + e.getMessage());
					LOGGER.debug("Stacktrace of caught error", e);
				}
			} else {
				LOGGER.error(MessageFormat.format(COULD_NOT_SYNC_APPLE_DEP_DEVICES_FOR_CUSTOMER_0, customer) + ": "
						+ webserviceException.getMessage());
				LOGGER.debug("Stacktrace of caught error", webserviceException);
			}
		} catch (Exception exc) {
			LOGGER.error(MessageFormat.format(COULD_NOT_SYNC_APPLE_DEP_DEVICES_FOR_CUSTOMER_0, customer) + ": "
					+ exc.getMessage());
			LOGGER.debug("Stacktrace of caught error", exc);
		} finally {
			// Runs on success, skip and every error, so the in-progress flag never outlives this
			// call, even when the async variant did not set it.
			customerDAO.deleteAllPropertiesLike(customer.getCustomerId(),
					"apple.dep.deviceSyncInProgress");
		}
	}

	/**
	 * Synchronizes the list of DEP devices in case we lost our cursor due some
	 * error
	 * 
	 * @param authDTO The {@link AuthDTO} object to use for authentication
	 * 
	 * @param customer The {@link Customer} for which the DEP devices have to be
	 *                 fetched
	 * @throws Exception in case the token check or the fetching of the devices fails
	 */
	public void synchronizeAppleDepDevicesWithoutCursor(Customer customer, AuthDTO authDTO) throws Exception {
		// check token
		appleDepWebservice.checkToken(authDTO);

		// The full fetch keeps its own cursor property, separate from the sync cursor, so an
		// interrupted full fetch can resume where it stopped.
		boolean moreToFollow = true;
		String defaultProfileUUID = appleDepDeviceService.verifyDefaultProfileConsistency(authDTO, customer,
				"apple.dep.defaultProfile");

		String defaultMacProfileUUID = appleDepDeviceService.verifyDefaultProfileConsistency(authDTO, customer,
				"apple.dep.defaultMacOsProfile");

		String cursor = customerDAO.getCustomerPropertyValueByCustomerIdAndPropKey(customer.getCustomerId(),
				"apple.dep.deviceFetchCursor");
		// Only a null cursor means a fresh start; an empty string is passed on unchanged and does
		// not clear existing devices.
		if (cursor == null) {
			// if we don't have a cursor, we have to clean up the data here as we re-fetch
			// the entire list anyway
			appleDepDeviceService.deleteAllForCustomer(customer);
		}
		while (moreToFollow) {
			// The loop ends only when the service reports no more devices; each pass reloads the
			// fetch cursor it stored.
			moreToFollow = appleDepDeviceService.fetchNextAmountOfAppleDepDevice(authDTO, customer, cursor,
					defaultProfileUUID, defaultMacProfileUUID);
			// now get the cursor refreshed - it will have been updated by the last device
			// synchronizing operation, therefore we have to fetch it again
			cursor = customerDAO.getCustomerPropertyValueByCustomerIdAndPropKey(customer.getCustomerId(),
					"apple.dep.deviceFetchCursor");
		}
	}

	/**
	 * Sets the "apple.dep.deviceSyncLastTimestamp" and the
	 * "apple.dep.deviceSyncInProgress" properties for selected {@link Customer}
	 * 
	 * @param customer The {@link Customer} to set property value for
	 */
	public void setLastSyncTimestamp(Customer customer) {
		// Errors are logged and swallowed, so a failed property write never stops the
		// synchronization that follows.
		try {
			appleDepDeviceService.setCustomerProperty(customer.getCustomerId(),
					"apple.dep.deviceSyncLastTimestamp", String.valueOf(System.currentTimeMillis()));
			appleDepDeviceService.setCustomerProperty(customer.getCustomerId(),
					"apple.dep.deviceSyncInProgress", "true");
		} catch (Exception exc) {
			// Note that the in-progress flag may stay unset if the first write succeeded and the
			// second failed.
			LOGGER.error(MessageFormat.format("could not save sync timestamp for customer {0}", customer), exc);
		}

	}

	/**
	 * Asynchronous synchronization of apple DEP devices of a single customer
	 * 
	 * @param customer A {@link Customer} for which the Apple DEP devices shall be
	 *                 synchronized
	 * 
	 */
	@Asynchronous
	public void synchronizeAppleDepDevicesForCustomerAsync(Customer customer) {
		// Passes false, so an async run neither refreshes the timestamp nor sets the in-progress
		// flag, but the finally block still clears that flag.
		synchronizeAppleDepDevicesForCustomer(customer, false);
	}

	/**
	 * Tries to read out the customers server token and return the unencrypted
	 * object
	 * 
	 * @param customer our {@link Customer}
	 * 
	 * @return unencrypted {@link ServerToken} - <code>null</code> in case there is
	 *         no server token stored
	 * 
	 * @throws AppleDepServiceException in case anything went horribly wrong
	 */
	protected ServerToken getServerTokenFromCustomer(Customer customer) throws AppleDepServiceException {
		byte[] decryptionKey = null;
		ServerToken serverToken = null;
		String serverTokenString = null;

		try {
			serverTokenString = customerDAO.getCustomerPropertyValueByCustomerIdAndPropKey(customer.getCustomerId(),
					"apple.dep.serverToken");

			// A null or empty stored token returns null rather than throwing.
			if (StringUtils.isNotEmpty(serverTokenString)) {
				// The key is derived per customer, so a token stored for one customer cannot be
				// decrypted with another customer's key.
				decryptionKey = config.generateCustomerSpecificKey(customer.getCustomerId());

				String serverTokenJson = new String(
						AES.decodeAndDecrypt(serverTokenString, decryptionKey),
						StandardCharsets.UTF_8);

				serverToken = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED
						.readValue(serverTokenJson, ServerToken.class);
			}
		} catch (Exception exc) {
			LOGGER.error("Could not read out server token for customer " + customer, exc);
			// Every failure, including decryption and JSON parsing errors, is wrapped in
			// AppleDepServiceException with the original cause kept.
			throw new AppleDepServiceException("Could not read out server token for customer " + customer, exc);
		} finally {
			// The derived key bytes are cleared on every path once decryption has run or failed.
			CommonUtilities.clearByteArrays(decryptionKey);
			serverTokenString = null;
		}

		return serverToken;
	}
}
