/*
 * Reports the upcoming expiry of a customer's Apple VPP token. getExpiryDates reads the stoken
 * property, decrypts it with a customer-specific AES key and decodes the bytes as UTF-8 text. It
 * parses that text with VppSToken.fromJsonStringB64 and takes the expiry date in the system
 * default zone. The other methods give the notice offsets and the CUSTOMER_RENEW_APPLE_VPP_TOKEN
 * event.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance.expiryhandling.event;

import com.google.common.collect.Sets;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.VppSToken;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.EventType;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling.AbstractNonMtaExpiryHandler;
import com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling.CustomerExpiryHandler;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Set;

import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Singleton
@ApplicationScoped
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class AppleVppExpiryEventHandler extends AbstractNonMtaExpiryHandler implements CustomerExpiryHandler {

	private static final long serialVersionUID = 4519366150911841455L;

	private static final Logger LOGGER = Logger.getLogger(AppleVppExpiryEventHandler.class);

	@Inject
	MdmSystemConfiguration mdmSystemConfiguration;

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Set<LocalDate> getExpiryDates(Customer customer) {

		LocalDate result = null;
		String tmpVPPSToken = customer.getPropertyValue("apple.vpp.stoken");
		// The key is made before the try, even when the token is empty. An exception here is
		// therefore not caught in this method and reaches the per-handler catch in ExpiryWorker
		// instead.
		byte[] aesKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());

		try {

			// An absent or empty property skips parsing and leaves result null, so the returned
			// set holds only null and no event follows.
			if (StringUtils.isNotEmpty(tmpVPPSToken)) {
				tmpVPPSToken = new String(AES.decodeAndDecrypt(tmpVPPSToken, aesKey), StandardCharsets.UTF_8);
				VppSToken tmp = VppSToken.fromJsonStringB64(tmpVPPSToken);

				// Converts through the system default zone, the same zone ExpiryWorker uses to
				// turn dates back into instants, so the day compared is the server's local day.
				result = LocalDate.from(tmp.getExpiryDate().toInstant().atZone(ZoneId.systemDefault()));

			}
		} catch (DecryptionException e) {
			// Decryption failures are logged apart from parse and other errors; both leave result
			// null.
			LOGGER.error("could not decrypt stoken", e);
		} catch (Exception e) {
			LOGGER.error("could not read stoken", e);
		} finally {
			// Wipes the key bytes whatever the outcome, including when the token was empty.
			CommonUtilities.clearByteArrays(aesKey);
		}

		return Sets.newHashSet(result);
	}

	@Override
	public long[] getDurations() {
		// daysLeft values at which a notice is sent. With a token expiring 7 days from today, only
		// the entry 7 matches.
		return new long[]{90, 30, 7, 6, 5, 4, 3, 2, 1};
	}

	@Override
	protected EventData getEventData(Customer customer, Date expiryDate, long daysLeft) {
		return EventGenerator.generateExpiryEvent(EventType.CUSTOMER_RENEW_APPLE_VPP_TOKEN, customer, expiryDate, daysLeft);
	}

	@Override
	public String getClassName() {
		return "AppleVppExpiryEventHandler";
	}
}
