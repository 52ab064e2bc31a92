package com.dalvavio.mobilecontrol.server.commons.applevpp;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPHeavyLoadException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPWebserviceInterfaceException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.AssetJson;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.VppSToken;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Loads and caches the list of Apple VPP adam ids per customer.
 */
@ApplicationScoped
public class AppleVppAdamIdCache implements Serializable {

	private static final long serialVersionUID = 5383189610179521048L;
	private static final Logger LOGGER = Logger.getLogger(AppleVppAdamIdCache.class);

	@Inject
	protected AppleVppWebserviceInterface vppWebService;

	@Inject
	protected CustomerDAO customerDao;

	@Inject
	protected Event<ErrorEvent> errorEvents;

	@Inject
	protected MdmSystemConfiguration mdmSystemConfiguration;

	/**
	 * Keys are customer ids
	 */
	protected Cache<Long, List<String>> adamIdCache;

	/**
	 * Entries expire 30 minutes after they are written, so new assets or a changed sToken show up
	 * at the latest after that time.
	 */
	@PostConstruct
	void init() {
		adamIdCache = CacheBuilder.newBuilder().expireAfterWrite(30L, TimeUnit.MINUTES).build();
	}

	/**
	 * Returns the list of Adam Ids that are available.
	 * If no valid sToken exists or an exception occurs while the VPP service is queried,
	 * an empty list is returned.
	 * 
	 * @param customerId
	 *         id of the customer
	 * @return
	 *         list of adam ids
	 */
	public List<String> listAdamIds(Long customerId) {
		// Guava runs the loader once per missing key and stores what it returns. Empty lists from
		// queryAdamIds are cached as well, so an outage or missing token hides the ids for up to
		// 30 minutes. An ExecutionException is not cached, so the next call tries again.
		try {
			return adamIdCache.get(customerId, () -> queryAdamIds(customerId));
		} catch (ExecutionException e) {
			LOGGER.error("failed to query vpp adam ids for cusomer with id " + customerId, e);
			return Collections.emptyList();
		}
	}


	/**
	 * Never throws on a VPP error. It returns an empty list, and on heavy load it stores the
	 * retry-after time in milliseconds as the customer property "apple.vpp.retryAfter".
	 */
	protected List<String> queryAdamIds(Long customerId) {
		LOGGER.trace("queryAdamIds()");
		String vppsToken = loadValidStoken(customerId);
		if (StringUtils.isNotBlank(vppsToken)) {
			try {
				List<AssetJson> assets = vppWebService.getAssets(vppsToken, false);
				return assets.stream().map(AssetJson::getAdamIdStr).collect(Collectors.toList());
			} catch (AppleVPPWebserviceInterfaceException | AppleVPPException e) {
				LOGGER.error("An error occurred while query vpp adam ids", e);
				errorEvents.fire(new ErrorEvent(e, new Date(), null, null, null, ErrorEvent.Severity.HIGH, "There is an error with the Apple VPP service", ErrorEvent.ErrorCategory.VPP, UUID.randomUUID().toString()));
			} catch (AppleVPPHeavyLoadException e) {
				// This branch fires no ErrorEvent, because heavy load is treated as a wait rather
				// than a fault.
				LOGGER.error("Apple Vpp wants us to wait because of heavy load. We retry after " + new Date(e.getRetryAfterDateMillis()));
				customerDao.insertOrUpdateCustomerPropertyInRunningTransaction(customerId, "apple.vpp.retryAfter", String.valueOf(e.getRetryAfterDateMillis()), "system");
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Validates the given customer's sToken
	 * 
	 * @return `null` if the sToken is not set for the customer, cannot be decrypted or has expired. Returns the decrypted sToken otherwise.
	 */
	protected String loadValidStoken(Long customerId) {
		// Retrieve the sToken from the database
		String vppsTokenEncrypted = customerDao.getCustomerPropertyValue(customerId, "apple.vpp.stoken");
		if (StringUtils.isNotBlank(vppsTokenEncrypted)) {
			// The key is derived per customer and is zeroed in the finally block once decryption
			// is done, whatever the outcome.
			byte[] aesKey = mdmSystemConfiguration.generateCustomerSpecificKey(customerId);

			try {
				// Decrypt the sToken and convert it from JSON to an object
				String vppsToken = new String(AES.decodeAndDecrypt(vppsTokenEncrypted, aesKey), StandardCharsets.UTF_8);
				// The decrypted text is Base64 JSON; the raw string, not the parsed object, is
				// returned as the token.
				VppSToken stoken = JSONTools.fromJsonB64(vppsToken, VppSToken.class);
				LocalDateTime expiry = LocalDateTime.ofInstant(stoken.getExpiryDate().toInstant(), ZoneId.systemDefault());
				// The expiry is compared in the system time zone; a token at exactly its expiry
				// instant counts as expired.
				if (LocalDateTime.now().isBefore(expiry)) {
					return vppsToken;
				}
				// There is a sToken in the database but it has expired
				return null;
			} catch (DecryptionException e) {
				// There is a sToken in the database but it cannot be decrypted
				LOGGER.error("Failed to decrypt Apple VPP sToken for customer with id " + customerId + ". " + e.getMessage());
				LOGGER.debug("Stacktrace of caught error", e);
			} finally {
				CommonUtilities.clearByteArrays(aesKey);
			}
		}
		// There is no usable sToken for the customer
		return null;
	}
}
