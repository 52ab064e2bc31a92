package com.dalvavio.mobilecontrol.server.commons.filter;

import com.google.common.net.InetAddresses;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.io.Serializable;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Helper class to check address against whitelist.
 */
@ApplicationScoped
@Interceptors({ DebugMethodCallInterceptor.class })
public class IPAddressFilter implements Serializable {
	private static final long serialVersionUID = -6067079312673143717L;

	private static final Logger LOGGER = Logger.getLogger(IPAddressFilter.class);

	// Whitelists are rebuilt at most once per 60 seconds; the value is in milliseconds.
	private static final long CACHE_TTL = 60000L;

	private static final String SEPARATOR = ",";

	private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();

	private volatile long lastConfigRefresh;

	// An empty list permits every address and null permits none; see createWhitelist.
	private List<CIDRNotationAddress> whitelistAdmin;

	private List<CIDRNotationAddress> whitelistSsp;

	@Inject
	private MdmSystemConfiguration mdmConfig;

	/**
     * Target params for checking two different whitelist. This will enable to
     * check one component only, the other or both depending on check situation.
     */
	public enum FilterTargetComponent {
        /**
         * check ssp access
         */
        SSP, /**
         * check admin access
         */
        ADMIN
    }

	/**
     * This method reads the config and creates a list of allowed InetAddress
     * networks. As we will check this IPs with every request we will
     * cache them. First check if the config needs to be read again. After
     * that create the whitelists based on their configuration.
     */
	protected void readConfig() {
		// check if we need to read config again
		if (System.currentTimeMillis() - lastConfigRefresh > CACHE_TTL) {
			// The TTL is checked again here because accessAllowed tests it before taking the write
			// lock. A thread that waited for the lock finds the stamp fresh and skips the rebuild.
			lastConfigRefresh = System.currentTimeMillis();

			final String adminValue = this.mdmConfig.getGuiAccessIpWhitelist();
			final String sspValue = this.mdmConfig.getSspAccessIpWhitelist();

			this.whitelistAdmin = createWhitelist(adminValue, "admin UI");
			this.whitelistSsp = createWhitelist(sspValue, "ssp UI");
		}
	}

	/**
	 * Builds the whitelist for one UI from its configured value and logs the outcome.
	 * 
	 * @param value
	 *            configured, tokenized addresses
	 * @param uiName
	 *            name of the UI used in the log lines
	 * @return an empty list if nothing is configured, null if nothing configured is valid,
	 *         otherwise the valid addresses
	 */
	private List<CIDRNotationAddress> createWhitelist(final String value, final String uiName) {
		// with empty adresses keep the whitelist empty; an empty
		// whitelist permits all addresses
		if (StringUtils.isEmpty(value)) {
			LOGGER.debug("Created empty whitelist for " + uiName);
			return Collections.emptyList();
		}
		List<CIDRNotationAddress> whitelist = buildWhitelist(value);
		// A value made only of invalid tokens ends up here.
		if (whitelist.isEmpty()) {
			// configured without any valid entry: permit no address
			whitelist = null;
			LOGGER.warn("No valid entry in whitelist for " + uiName);
		}
		LOGGER.debug("Created new whitelist for " + uiName);
		return whitelist;
	}

	/**
     * This method will convert a tokenized (Separator ",") string to a list of
     * CIDRNotationAddresses. Tokens in an invalid format are logged and
     * skipped.
     * 
     * @param tokenizedList
     *            String with tokenized addresses
     * @return list of addresses
     */
	protected List<CIDRNotationAddress> buildWhitelist(final String tokenizedList) {
		final String[] tokens = tokenizedList.split(SEPARATOR);
		final List<CIDRNotationAddress> whitelist = new ArrayList<>(tokens.length);
		for (int i = 0; i < tokens.length; i++) {
			try {
				String token = tokens[i].trim();
				// for convenience allow single IP addresses
				if (!token.contains("/") && !token.contains(":")) {
					// assume taking an IPv4 address
					token = new StringBuilder(token).append("/32").toString();
				} else if (!token.contains("/") && token.contains(":")) {
					// A bare IPv6 address becomes a single-address /128 range.
					token = new StringBuilder(token).append("/128").toString();
				}

				// Throws IllegalArgumentException on a bad format. It is caught below, so one bad
				// token does not drop the rest.
				whitelist.add(new CIDRNotationAddress(token));
			} catch (final IllegalArgumentException e) {
				ExceptionConstants.handleKnownException(LOGGER, e,
						"Address in invalid format");
			}
		}
		return whitelist;
	}

	/**
	 * Execute the filter logic against the whitelist of the given target.
	 * 
	 * @param inetAddress
	 *            {@link InetAddress} which should be checked against the
	 *            whitelist
	 * @return true if address is permitted
	 */
	protected boolean checkAddress(final InetAddress inetAddress,
			FilterTargetComponent target) {
		boolean allowed = false;

		// Any other target leaves allowed false.
		if (target.equals(FilterTargetComponent.ADMIN)) {
			allowed = checkInetAddressWhitelisted(inetAddress, whitelistAdmin);
		} else if (target.equals(FilterTargetComponent.SSP)) {
			allowed = checkInetAddressWhitelisted(inetAddress, this.whitelistSsp);
		}

		return allowed;
	}

	/**
	 * Check against white-list.
	 *
	 * @param inetAddress
	 *            {@link InetAddress} which will be checked
	 * @return false if current address should denied
     * @param whitelist
     *            list of white listed {@link CIDRNotationAddress} which will be
     *            checked
	 */
	protected boolean checkInetAddressWhitelisted(final InetAddress inetAddress,
			final List<CIDRNotationAddress> whitelist) {

		// The address family must match the entry's, so an IPv4 client never matches an IPv6 range
		// and vice versa.
		final boolean isV4 = inetAddress instanceof Inet4Address;

		// a configured whitelist without valid entries permits nothing
		if (whitelist == null) {
			return false;
		}

		// if no whitelist exists then all is allowed at this point
		if (whitelist.isEmpty()) {
			return true;
		}

		for (final CIDRNotationAddress cidr : whitelist) {
			// just check if same scope here
			if (isV4 == cidr.isIpV4() && cidr.isInRange(inetAddress)) {
				return true;
			}
		}

		return false;
	}

	/**
     * Execute the filter logic. Loopback addresses are always permitted,
     * otherwise the address is checked against the whitelist of the target.
     * 
     * @param address
     *            IP address which will be checked
     * @param target
     *            target component for filtering
	 * @return true if address is permitted
	 */
	public boolean accessAllowed(final String address, FilterTargetComponent target) {

		boolean allowed = false;
		InetAddress addr;
		try {
			String correctedString;
			// ipv6 address with port? e.g. [2001:db8::1]:22
			if (address.contains("[")) {
				// "[2001:db8::1]:22" yields "2001:db8::1".
				correctedString = address.substring(1, address.indexOf(']'));
				// or ipv4 with port?
			} else if (address.contains(":") && address.split(":").length == 2) {
				correctedString = address.substring(0, address.indexOf(':'));
			} else {
				correctedString = address;
			}

			if (correctedString.contains("%")) {
				// Drops a zone id, e.g. "fe80::1%eth0" becomes "fe80::1".
				correctedString = correctedString.split("%")[0];
			}

			// Unparsable input throws IllegalArgumentException and is denied below.
			addr = InetAddresses.forString(correctedString);

			// allow loopback always
			if (addr.isLoopbackAddress()) {
				// Returns before the lock or the whitelists are touched.
				return true;
			}
		} catch (IllegalArgumentException e) {
			ExceptionConstants.handleKnownException(LOGGER, e, "Access not allowed");
			return false;
		}

		// check cache and read lock
		this.rwl.readLock().lock();

		// ReentrantReadWriteLock cannot upgrade a read lock to a write lock, so the read lock is
		// released first. Taking read before releasing write is the allowed downgrade, so this
		// thread holds read for the check and for the finally below.
		try {
			// if we need to refresh cache
			if (System.currentTimeMillis() - lastConfigRefresh > CACHE_TTL) {
				// unlock read for locking in write
				this.rwl.readLock().unlock();
				// lock write
				this.rwl.writeLock().lock();

				try {
					// Runs under the write lock, so no reader sees the lists half replaced.
					readConfig();
					// only lock read and then unlock write
					this.rwl.readLock().lock();
				} finally {
					// unlock write
					this.rwl.writeLock().unlock();
				}
			}

			// check address
			allowed = checkAddress(addr, target);
		} finally {
			// finally unlock read
			this.rwl.readLock().unlock();
		}

		return allowed;
	}

}
