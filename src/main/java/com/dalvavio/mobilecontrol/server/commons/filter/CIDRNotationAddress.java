package com.dalvavio.mobilecontrol.server.commons.filter;

import com.google.common.net.InetAddresses;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;

import org.bouncycastle.util.IPAddress;

/**
 * Helper class to check for address in a given net. Therefore this class
 * accepts a CIDR-Notation and is able to check an address whether in this
 * range/net.
 */
public class CIDRNotationAddress {
	private static final byte[] IP_V4_ALL_ADDRESS_BITS = { (byte) 0xFF,
			(byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
	private static final byte[] IP_V6_ALL_ADDRESS_BITS = { (byte) 0xFF,
			(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
			(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
			(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
	private BigInteger subnetMask;
	private BigInteger netAddress;
	private BigInteger lastAddress;
	private boolean ipV4;

	/**
	 * Constructor with given CIDR-Notation. If the given String is no valid
	 * notation, this will raise an exception.
	 * 
	 * @param address
	 *            address in CIDR notation
	 */
	public CIDRNotationAddress(final String address) {
		// check if valid address
		if (!(IPAddress.isValidIPv4WithNetmask(address) || IPAddress
				.isValidIPv6WithNetmask(address))) {
			throw new IllegalArgumentException("invalid adddress format: "
					+ address);
		}

		// get mask and inetaddress
		final String[] addressSplit = address.split("/");
		// Guava parses the literal only and does no host name lookup.
		final InetAddress netAddr = InetAddresses.forString(addressSplit[0]);
		// Signum 1 reads the bytes as unsigned, so addresses such as 255.x stay positive.
		this.netAddress = new BigInteger(1, netAddr.getAddress());

		final int maskbits = Integer.parseInt(addressSplit[1]);

		if (netAddr instanceof Inet4Address) {
			// Example /24: 0xFFFFFFFF shifted right by 24 is 0xFF. not() gives -256, whose low
			// bits act as the mask 255.255.255.0.
			this.subnetMask = new BigInteger(1, IP_V4_ALL_ADDRESS_BITS)
					.shiftRight(maskbits).not();
			this.ipV4 = true;
		} else {
			this.subnetMask = new BigInteger(1, IP_V6_ALL_ADDRESS_BITS)
					.shiftRight(maskbits).not();
		}

		// clear the host bits so the range starts at the network address
		this.netAddress = netAddress.and(subnetMask);
		this.lastAddress = netAddress.add(subnetMask.not());

	}

	/**
	 * Check if given address is in range, i.e. between the network address
	 * and the last address of the net (both inclusive).
	 * 
	 * @param address
	 *            {@link InetAddress} which will be used for check
	 * @return true if address is in range
	 */
	public boolean isInRange(final InetAddress address) {
		// Compares numbers only, not address families. Callers check isIpV4 first so an IPv6 value
		// is never tested against an IPv4 range.
		final BigInteger addr = new BigInteger(1, address.getAddress());
		return addr.compareTo(netAddress) >= 0
				&& addr.compareTo(lastAddress) <= 0;
	}

	/**
	 * @return true if address is IPv4
	 */
	public boolean isIpV4() {
		return ipV4;
	}
}
