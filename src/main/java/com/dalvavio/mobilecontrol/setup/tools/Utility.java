/*
 * Derives key material with SHA-256: an AES key from a timestamp and license id, a
 * customer-specific variant that also mixes in a customer id, and a 16-byte IV from the license id
 * alone.
 */
package com.dalvavio.mobilecontrol.setup.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang3.StringUtils;

public class Utility {

	public static byte[] generateAesKey(String initTimeStamp, String licenseId) {

		byte[] key = null;

		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			key = md.digest(getAesKeyData(initTimeStamp, licenseId));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("Could not create SHA-256 Key" + e);
		}

		return key;
	}

	/**
	 * Concatenates the timestamp bytes with the bytes of the reversed license id, both in the
	 * platform default charset; a null argument throws a NullPointerException.
	 */
	public static byte[] getAesKeyData(String initTimeStamp, String licenseId) {

		byte s1[] = initTimeStamp.getBytes();
		byte s2[] = StringUtils.reverse(licenseId).getBytes();

		byte keyData[] = new byte[s1.length + s2.length];

		System.arraycopy(s1, 0, keyData, 0, s1.length);
		System.arraycopy(s2, 0, keyData, s1.length, s2.length);

		return keyData;

	}

	public static byte[] generateCustomerSpecificKey(Long customerId, String initTimeStamp, String licenseId) {

		byte aesKeyData[] = getAesKeyData(initTimeStamp, licenseId);

		byte cooSpecificKey[] = new byte[aesKeyData.length + 8];

		System.arraycopy(aesKeyData, 0, cooSpecificKey, 0, aesKeyData.length);
		for (int i = 0; i < 8; i++) {
			// Writes the id big-endian into the last 8 bytes: i = 0 puts the lowest byte last, so
			// id 258 ends in 0x01 0x02.
			cooSpecificKey[cooSpecificKey.length - 1 - i] = (byte) ((customerId >>> (8 * i)) & 0xFF);
		}

		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			cooSpecificKey = md.digest(cooSpecificKey);
		} catch (NoSuchAlgorithmException e) {
			System.out.println("could not create SHA-256 Key" + e);
		}

		return cooSpecificKey;
	}

	public static byte[] getAesInitVector(String licenseId) {
		MessageDigest md = null;
		byte aesInitVector[] = null;

		try {
			md = MessageDigest.getInstance("SHA-256");
			// The IV is the first 16 of the 32 digest bytes; any exception, including one from a
			// null id, is printed and null is returned.
			byte[] tmp = md.digest(licenseId.getBytes("UTF-8"));

			aesInitVector = new byte[16];
			System.arraycopy(tmp, 0, aesInitVector, 0, 16);
		} catch (Exception e) {
			System.out.println("could not generate aesInitVector" + e);
		}

		return aesInitVector;
	}
}
