/*
 * Encrypts and decrypts byte arrays with AES and adds Base64 wrappers for text. encrypt always
 * writes the _SMC_02 form with a fresh random IV. decrypt picks the scheme from the leading bytes:
 * no _SMC_ prefix means legacy CBC with the IV set through setLegacyIV, _SMC_02 means GCM, and
 * _SMC_01 means CBC with the IV stored after the header. The legacy IV is process-wide state, so
 * setLegacyIV must run before unprefixed data is decrypted.
 */
package com.dalvavio.mobilecontrol.setup.tools;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 for the setup tools, in the server's stored format: new data is written as
 * "_SMC_02" + 12 byte IV + AES/GCM cipher text (header as associated data, 128 bit tag);
 * "_SMC_01" + 16 byte IV + AES/CBC data and unprefixed legacy AES/CBC data (with the legacy IV)
 * are read as well.
 */
public class AES {

    /**
     * SMC_PREFIX only tells prefixed data from legacy data; the two seven-byte headers then pick
     * the version, and SMC_02_HEADER also serves as the GCM associated data.
     */
    private static final byte[] SMC_PREFIX = "_SMC_".getBytes(StandardCharsets.UTF_8);
    private static final byte[] SMC_01_HEADER = "_SMC_01".getBytes(StandardCharsets.UTF_8);
    private static final byte[] SMC_02_HEADER = "_SMC_02".getBytes(StandardCharsets.UTF_8);

    private static final int CBC_IV_LENGTH = 16;
    private static final int GCM_IV_LENGTH = 12;
    private static final int GCM_TAG_BITS = 128;

    /**
     * One shared generator supplies the IV for each encrypt call, because GCM needs a distinct IV
     * for every message under the same key.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    // IV of the unprefixed legacy data
    private static byte[] legacyIv = new byte[CBC_IV_LENGTH];

    private AES() {
    }

    /**
     * Copies the first 16 bytes into the existing array, so a shorter argument throws and longer
     * input is cut; decrypt reads this array on each legacy call.
     */
    public static synchronized void setLegacyIV(byte[] iv) {
        System.arraycopy(iv, 0, legacyIv, 0, CBC_IV_LENGTH);
    }

    public static byte[] encrypt(final byte[] clear, final byte[] key) throws EncryptionException {
        try {
            final byte[] iv = new byte[GCM_IV_LENGTH];
            RANDOM.nextBytes(iv);
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(GCM_TAG_BITS, iv));
            cipher.updateAAD(SMC_02_HEADER);
            // doFinal appends the 16-byte tag to the cipher text; for 10 clear bytes the result is
            // 7 header + 12 IV + 26 = 45 bytes.
            final byte[] encrypted = cipher.doFinal(clear);

            final byte[] result = new byte[SMC_02_HEADER.length + iv.length + encrypted.length];
            System.arraycopy(SMC_02_HEADER, 0, result, 0, SMC_02_HEADER.length);
            System.arraycopy(iv, 0, result, SMC_02_HEADER.length, iv.length);
            System.arraycopy(encrypted, 0, result, SMC_02_HEADER.length + iv.length, encrypted.length);
            return result;
        } catch (Exception e) {
            throw new EncryptionException("encryption failed", e);
        }
    }

    public static byte[] decrypt(final byte[] ciphertext, final byte[] key) throws DecryptionException {
        try {
            // Data without the _SMC_ prefix is taken as legacy CBC over the whole array.
            if (!startsWith(ciphertext, SMC_PREFIX)) {
                return decryptCbc(ciphertext, 0, key, legacyIv);
            }
            if (startsWith(ciphertext, SMC_02_HEADER)) {
                final int offset = SMC_02_HEADER.length;
                final byte[] iv = Arrays.copyOfRange(ciphertext, offset, offset + GCM_IV_LENGTH);
                final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(GCM_TAG_BITS, iv));
                // The header must be fed as associated data exactly as encrypt did; otherwise the
                // tag check fails and doFinal throws, which is wrapped below.
                cipher.updateAAD(SMC_02_HEADER);
                return cipher.doFinal(ciphertext, offset + GCM_IV_LENGTH, ciphertext.length - offset - GCM_IV_LENGTH);
            }
            if (startsWith(ciphertext, SMC_01_HEADER)) {
                final int offset = SMC_01_HEADER.length;
                final byte[] iv = Arrays.copyOfRange(ciphertext, offset, offset + CBC_IV_LENGTH);
                return decryptCbc(ciphertext, offset + CBC_IV_LENGTH, key, iv);
            }
        } catch (Exception e) {
            throw new DecryptionException("decryption failed", e);
        }
        // Reached for an _SMC_ prefix with an unknown version. This throw is outside the try, so
        // it carries no cause, and the message shows the first seven bytes.
        throw new DecryptionException("Unsupported SMC encryption scheme version: "
                + new String(Arrays.copyOfRange(ciphertext, 0, SMC_02_HEADER.length), StandardCharsets.UTF_8));
    }

    public static byte[] decodeAndDecrypt(final String encryptedB64, final byte[] key) throws DecryptionException {
        final byte[] decoded;
        try {
            decoded = new BASE64Decoder().decodeBuffer(encryptedB64);
        } catch (IOException e) {
            throw new DecryptionException("Decoding failed", e);
        }
        return decrypt(decoded, key);
    }

    public static String encryptAndEncode(final byte[] clear, final byte[] key) throws EncryptionException {
        return new BASE64Encoder().encode(encrypt(clear, key));
    }

    private static byte[] decryptCbc(final byte[] data, final int offset, final byte[] key, final byte[] iv) throws Exception {
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data, offset, data.length - offset);
    }

    private static boolean startsWith(final byte[] data, final byte[] prefix) {
        // The length check comes first, because Arrays.copyOf pads short data and the comparison
        // would otherwise run against that padding.
        return data.length >= prefix.length && Arrays.equals(Arrays.copyOf(data, prefix.length), prefix);
    }
}
