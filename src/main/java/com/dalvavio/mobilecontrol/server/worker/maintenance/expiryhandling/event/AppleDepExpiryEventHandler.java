/*
 * Reports the upcoming expiry of a customer's Apple DEP server token. getExpiryDates reads the
 * encrypted token from a customer property, decrypts it with a customer-specific key, parses the
 * JSON and takes the date of the access token expiry. getDurations and getEventData then supply
 * the notice offsets and the CUSTOMER_RENEW_APPLE_DEP_TOKEN event. Any failure while reading the
 * token is only logged and yields no date.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance.expiryhandling.event;

import com.google.common.collect.Sets;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.ServerToken;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.EventType;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling.AbstractNonMtaExpiryHandler;
import com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling.CustomerExpiryHandler;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.time.LocalDate;
import java.time.ZonedDateTime;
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
public class AppleDepExpiryEventHandler extends AbstractNonMtaExpiryHandler implements CustomerExpiryHandler {

	private static final long serialVersionUID = -5052668106690475490L;

	private static final Logger LOGGER = Logger.getLogger(AppleDepExpiryEventHandler.class);

	@Inject
	MdmSystemConfiguration mdmSystemConfiguration;

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Set<LocalDate> getExpiryDates(Customer customer) {
		// Stays null when the property is absent or reading fails. The returned set then holds
		// only null, which ExpiryWorker skips, so no event follows.
		LocalDate result = null;

		String serverTokenEnc = CustomerUtils.getPropertyValueOrDefault(customer,
				"apple.dep.serverToken",
				null);

		if (serverTokenEnc != null) {
			// Starts as an empty array so the finally block has something to clear even when key
			// generation itself throws.
			byte[] customerKey = new byte[0];
			try {
				customerKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());
				byte[] serverTokenDec = AES.decodeAndDecrypt(serverTokenEnc, customerKey);

				ServerToken appleDepServerToken = JSONTools.fromJson(serverTokenDec, ServerToken.class);
				// The expiry text is parsed as a zoned timestamp, and its date is taken in the
				// token's own zone, not the system default zone. A time near midnight can
				// therefore fall on a different day than the server's local day.
				result = LocalDate.from(ZonedDateTime.parse(appleDepServerToken.getAccessTokenExpiry()));

			} catch (Exception e) {
				LOGGER.error("could not read out server token and/or account information for apple dep", e);
			} finally {
				// Wipes the key bytes after success or failure alike, once decryption no longer
				// needs them.
				CommonUtilities.clearByteArrays(customerKey);
			}
		}

		return Sets.newHashSet(result);
	}

	@Override
	public long[] getDurations() {
		// Notices fall 90 and 30 days ahead, then daily from 7 down to 1 day left.
		return new long[]{90, 30, 7, 6, 5, 4, 3, 2, 1};
	}

	@Override
	protected EventData getEventData(Customer customer, Date expiryDate, long daysLeft) {
		return EventGenerator.generateExpiryEvent(EventType.CUSTOMER_RENEW_APPLE_DEP_TOKEN, customer, expiryDate, daysLeft);
	}

	@Override
	public String getClassName() {
		return "AppleDepExpiryEventHandler";
	}

}
