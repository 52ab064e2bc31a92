package com.dalvavio.mobilecontrol.server.commons.tools.aes;

import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.tools.ManagedSecureRandom;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.AEADBlockCipher;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.Arrays;

/**
 * Class AES provides methods to de/encrypt byte arrays with AES256.
 */
public class AES {

    // CBC-IV used for legacy (unprefixed) cipher texts
    private static byte[] legacyIv = new byte[16];

    /**
     * Every SMC cipher text starts with these five bytes, followed by a two-character version
     * ("01" or "02"); their absence marks legacy data.
     */
    private static final byte[] SMC_PREFIX = "_SMC_".getBytes(StandardCharsets.UTF_8);
    /**
     * Header length: 5 prefix bytes plus 2 version bytes gives 7, the same span the error messages
     * copy when reporting an unknown version.
     */
    private static final int PREFIX_TOTAL_LEN = SMC_PREFIX.length + "01".length();
    /**
     * Full seven-byte header of the CBC scheme; it is followed by a 16-byte random IV and the
     * padded cipher text.
     */
    private static final byte[] SMC_01_AES_256_CBC_RANDOM_IV = Arrays.concatenate(SMC_PREFIX, "01".getBytes(StandardCharsets.UTF_8));
    /**
     * Full seven-byte header of the GCM scheme; it also opens the GCM associated data, so altering
     * the header breaks tag verification.
     */
    private static final byte[] SMC_02_AES_256_GCM_RANDOM_IV = Arrays.concatenate(SMC_PREFIX, "02".getBytes(StandardCharsets.UTF_8));

    private AES() {
        // this class should not be instantiated
    }

    /**
     * Sets the legacy IV.
     *
     * Warning: This method is only for backward compatibility. DO NOT USE for other purposes!
     *
     * @deprecated Use specific legacy methods instead.
     * @param iv new IV
     */
    @Deprecated
    public static synchronized void setLegacyIV(byte[] iv) {
        // Copies exactly 16 bytes into the shared array, so iv must hold at least 16 bytes; the
        // synchronized lock covers only this write, not the reads in decrypt.
        System.arraycopy(iv, 0, legacyIv, 0, 16);
    }

    /**
     * Encrypts the given byte array according to SMC-02-AES/GCM-Scheme
     *
     * @param clear the byte array to be encrypted
     * @param key key bytes to use for the AES algorithm
     * @return encrypted byte array
     * @throws EncryptionException Something went wrong during encryption process
     */
    public static byte[] encrypt(final byte[] clear, final byte[] key) throws EncryptionException {
        // A null associated text means the GCM associated data is just the header.
        return smc02Encrypt(clear, key, null);
    }

    /**
     * Encrypts the given byte array according to SMC-02-AES/GCM-Scheme, including {@code associatedText}
     *
     * @param clear the byte array to be encrypted
     * @param key key bytes to use for the AES algorithm
     * @param associatedText plain text to be considered part of the cipher text
     * @return encrypted byte array
     * @throws EncryptionException Something went wrong during encryption process
     */
    public static byte[] encryptWithAssociatedText(final byte[] clear, final byte[] key, final String associatedText) throws EncryptionException {
        // Rejected because buildAssociatedText treats empty like null, which would produce the
        // same output as plain encrypt.
        if (StringUtils.isEmpty(associatedText)) {
            throw new IllegalArgumentException("associatedText null/empty");
        }

        return smc02Encrypt(clear, key, associatedText.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decrypts the given byte array according to detected version via prefix. Also supports legacy encrypted byte array
     * (without prefix).
     *
     * @param ciphertext the byte array to be decrypted
     * @param key key bytes to use for the AES algorithm
     * @return decrypted byte array
     * @throws DecryptionException Something went wrong during decryption process
     */
    public static byte[] decrypt(final byte[] ciphertext, final byte[] key) throws DecryptionException {
        // Without the prefix the data is taken as legacy CBC under the shared legacy IV;
        // hasSmcPrefix reads five bytes unchecked, so inputs shorter than that fail with an index
        // exception.
        if (!hasSmcPrefix(ciphertext)) {
            return legacyDecrypt(ciphertext, key, legacyIv);
        }

        // GCM is tested first; the branch compares only the two version bytes after the prefix.
        if (isSmcVersion(ciphertext, SMC_02_AES_256_GCM_RANDOM_IV)) {
            return smc02decrypt(ciphertext, key, null);
        } else if (isSmcVersion(ciphertext, SMC_01_AES_256_CBC_RANDOM_IV)) {
            return smc01decrypt(ciphertext, key);
        }

        // Only reached for an SMC prefix with an unknown version; the message copies the seven
        // header bytes.
        throw new DecryptionException("Unsupported SMC encryption scheme version: " + new String(Arrays.copyOfRange(ciphertext, 0, 7), StandardCharsets.UTF_8));
    }

    /**
     * Decrypts a byte array according to SMC-AES/GCM-Scheme
     *
     * @param ciphertext the byte array to be decrypted
     * @param key key bytes to use for the AES algorithm
     * @param associatedText plain text to be used in addition to header and iv
     * @return decrypted byte array
     * @throws DecryptionException Something went wrong during decryption process
     */
    public static byte[] decryptWithAssociatedText(final byte[] ciphertext, final byte[] key, final byte[] associatedText) throws DecryptionException {
        // Only GCM data can carry associated text, so legacy and SMC-01 input are refused here.
        if (!hasSmcPrefix(ciphertext)) {
            throw new IllegalArgumentException("Prefix missing");
        }

        if (isSmcVersion(ciphertext, SMC_02_AES_256_GCM_RANDOM_IV)) {
            // The associated text must equal the bytes used at encryption time, or the tag check
            // in doFinal fails.
            return smc02decrypt(ciphertext, key, associatedText);
        }

        throw new DecryptionException("Unsupported SMC encryption scheme version: " + new String(Arrays.copyOfRange(ciphertext, 0, 7), StandardCharsets.UTF_8));
    }

    /**
     * Decodes and decrypts the given base64 encoded byte array according to detected version.
     *
     * @param encryptedB64 the b64 encoded byte array to be decrypted
     * @param key key bytes to use for the AES algorithm
     * @return decrypted byte array
     * @throws DecryptionException Something went wrong during decryption process
     */
    public static byte[] decodeAndDecrypt(final String encryptedB64, final byte[] key) throws DecryptionException {
        try {
            // An IllegalArgumentException thrown inside decrypt, such as a missing prefix, is also
            // reported as a decoding failure.
            return AES.decrypt(Base64.decodeBase64(encryptedB64), key);
        } catch (IllegalArgumentException e) {
            throw new DecryptionException("Decoding failed", e);
        }
    }

    /**
     * Decodes and decrypts the given base64 encoded byte array according to SMC-AES/GCM-Scheme.
     * @param encryptedB64 the b64 encoded byte array to be decrypted
     * @param key key bytes to use for the AES algorithm
     * @param associatedText plain text to be used in addition to header and iv
     * @return decrypted byte array
     * @throws DecryptionException Something went wrong during decryption process
     */
    public static byte[] decodeAndDecryptWithAssociatedText(final String encryptedB64, final byte[] key, final String associatedText) throws DecryptionException {
        try {
            // A null associatedText throws a NullPointerException here, which this catch does not
            // turn into a DecryptionException.
            return AES.decryptWithAssociatedText(Base64.decodeBase64(encryptedB64), key, associatedText.getBytes(StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            throw new DecryptionException("Decoding failed / wrong format", e);
        }
    }

    /**
     * Allows decryption of audit log entries whose detailed logs where encrypted with AES/CBC/PKCS5Padding with varying IV.
     * Use with caution! Only for migration purposes.
     *
     * @param logDataFull audit log entry <code>String</code> to be decrypted, can be prefixed with B64 encoded IV, delimiter is :
     * @param key key to use for AES decryption
     * @return decrypted String
     * @throws DecryptionException Something went wrong during decrypting the audit log entry
     */
    public static String decodeAndDecryptAuditLog(final String logDataFull, final byte[] key) throws DecryptionException {
        try {
            // Input without a colon is treated as an ordinary encoded cipher text, including
            // SMC-versioned data.
            if (!logDataFull.contains(":")) {
                return new String(decodeAndDecrypt(logDataFull, key), StandardCharsets.UTF_8);
            }

            // Expects "base64(iv):base64(ciphertext)"; any text after a second colon is ignored.
            final String[] logDataSplitted = logDataFull.split(":");
            final byte[] tmpInitVector = Base64.decodeBase64(logDataSplitted[0]);

            return new String(legacyDecrypt(Base64.decodeBase64(logDataSplitted[1]), key, tmpInitVector), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new DecryptionException("Decoding failed / wrong format", e);
        }
    }

    /**
     * Encrypts & encodes a given byte array according to SMC-02-AES/GCM-Scheme.
     *
     * @param clear the byte array to be encrypted & encoded
     * @param key key bytes to use for encryption
     * @return AES256 SMC-02 encrypted & Base64 encoded byte array
     * @throws EncryptionException Something went wrong during encryption process
     */
    public static String encryptAndEncode(final byte[] clear, final byte[] key) throws EncryptionException {
        return Base64.encodeBase64String(encrypt(clear, key));
    }

    /**
     * Encrypts & encodes a given byte array according to SMC-02-AES/GCM-Scheme, incl. {@code associatedText}.
     *
     * @param clear the byte array to be encrypted & encoded
     * @param key key bytes to use for encryption
     * @param associatedText plain text to be used in addition to header and iv
     * @return AES256 SMC-02 encrypted & Base64 encoded byte array
     * @throws EncryptionException Something went wrong during encryption process
     */
    public static String encryptAndEncodeWithAssociatedText(final byte[] clear, final byte[] key, final String associatedText) throws EncryptionException {
        return Base64.encodeBase64String(encryptWithAssociatedText(clear, key, associatedText));
    }


    /**
     * Assumes the prefix is already verified and the array holds at least seven bytes; only the
     * two version bytes are compared.
     */
    static boolean isSmcVersion(final byte[] ciphertext, final byte[] prefix) {
        final int i = SMC_PREFIX.length;
        return ciphertext[i] == prefix[i] && ciphertext[i + 1] == prefix[i + 1];
    }

    /**
     * Checks if provided byte array starts with well known SMC prefix.
     */
    public static boolean hasSmcPrefix(final byte[] clear) {
        // Loops over the prefix length, not the input length, so input shorter than five bytes
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < SMC_PREFIX.length; i++) {
            if (clear[i] != SMC_PREFIX[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Decrypts the byte array using AES/CBC/PKCS5Padding algorithm.
     *
     * Warning: This method is only for backward compatibility. DO NOT USE for other purposes!
     *
     * @deprecated Pls decode and decrypt use GCM encoded data from beginning on.
     *
     * @param encrypted the encrypted byte array
     * @param key key bytes to use for the AES algorithm
     * @param initVector used for CBC redundancy
     * @return decrypted data, byte array
     * @throws DecryptionException Something went wrong during decryption process
     */
    @Deprecated
    public static byte[] legacyDecrypt(final byte[] encrypted, final byte[] key, final byte[] initVector)
            throws DecryptionException {

        final PaddedBufferedBlockCipher aes = new PaddedBufferedBlockCipher(new CBCBlockCipher(
                new AESEngine()));
        final CipherParameters ivAndKey = new ParametersWithIV(new KeyParameter(key), initVector);

        aes.init(false, ivAndKey);
        try {
            // getOutputSize gives an upper bound; the real length is known only after doFinal
            // strips the padding.
            final byte[] block = new byte[aes.getOutputSize(encrypted.length)];
            int length1 = aes.processBytes(encrypted, 0, encrypted.length, block, 0);
            // doFinal verifies and removes PKCS padding, so a wrong key or IV usually fails here.
            int length2 = aes.doFinal(block, length1);
            // remove padding
            byte[] decrypted = new byte[length1 + length2];
            System.arraycopy(block, 0, decrypted, 0, decrypted.length);
            return decrypted;
        } catch (Exception e) {
            throw new DecryptionException(e);
        }
    }

    /**
     * Loads an AES-CBC Cipher.
     *
     * Warning: This method is only for backward compatibility. DO NOT USE for other purposes!
     *
     * @deprecated Only for SMC-01 data
     *
     * @param key key to use
     * @param initVector initial vector to use for CBC redundancy
     * @param encryptOrDecrypt true for encryption, false for decryption
     * @return the Cipher
     */
    @Deprecated
    public static PaddedBufferedBlockCipher getSmc01Cipher(final byte[] key, final byte[] initVector,
                                              final boolean encryptOrDecrypt) {

        final PaddedBufferedBlockCipher aes = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        final CipherParameters ivAndKey = new ParametersWithIV(new KeyParameter(key), initVector);

        aes.init(encryptOrDecrypt, ivAndKey);
        return aes;
    }

    /**
     * Encrypts a given byte array with SMC01 encryption scheme
     *
     * @param clear the byte array to be encrypted.
     * @param key   key bytes to use for encryption
     * @return AES256 SMC01 encrypted byte array
     */
    @Deprecated
    static byte[] smc01Encrypt(final byte[] clear, final byte[] key)
            throws EncryptionException {
        try {
            final byte[] iv = new byte[16];
            ManagedSecureRandom.getInstance().nextBytes(iv);

            final PaddedBufferedBlockCipher aes = getSmc01Cipher(key, iv, true);
            final byte[] block = new byte[aes.getOutputSize(clear.length)];
            int length1 = aes.processBytes(clear, 0, clear.length, block, 0);
            // The padded output fills the buffer exactly, so the whole block is returned without
            // trimming.
            aes.doFinal(block, length1);
            // Layout: 7-byte header, 16-byte IV, cipher text; smc01decrypt reads these same
            // offsets.
            return Arrays.concatenate(SMC_01_AES_256_CBC_RANDOM_IV, iv, block);
        } catch (Exception e) {
            throw new EncryptionException(e);
        }
    }

    /**
     * Decrypts a byte array according to SMC-01-AES/CBC-Scheme
     *
     * @param headerAndIvAndCipher Full byte array, includes header (SMC_PREFIX + version) and IV)
     * @param key key bytes to use for the AES algorithm
     * @return decrypted byte array
     * @throws DecryptionException Something went wrong during decryption process
     */
    static byte[] smc01decrypt(final byte[] headerAndIvAndCipher, final byte[] key)
            throws DecryptionException {
        final int prefixLength = SMC_01_AES_256_CBC_RANDOM_IV.length;
        final byte[] iv = new byte[16];
        // For input shorter than 23 bytes the length is negative and a NegativeArraySizeException
        // is thrown before the try.
        final byte[] encrypted = new byte[headerAndIvAndCipher.length - iv.length - prefixLength];
        final int cipherTextLength = encrypted.length;

        // extract IV from provided byte array
        System.arraycopy(headerAndIvAndCipher, prefixLength, iv, 0, 16);

        // extract cipher text from provided byte array
        System.arraycopy(headerAndIvAndCipher, prefixLength + iv.length, encrypted, 0, encrypted.length);

        try {
            final PaddedBufferedBlockCipher aes = getSmc01Cipher(key, iv, false);
            final byte[] block = new byte[aes.getOutputSize(cipherTextLength)];
            int length1 = aes.processBytes(encrypted, 0, cipherTextLength, block, 0);
            int length2 = aes.doFinal(block, length1);
            // remove padding
            byte[] decrypted = new byte[length1 + length2];
            System.arraycopy(block, 0, decrypted, 0, decrypted.length);
            return decrypted;
        } catch (Exception e) {
            throw new DecryptionException(e);
        }
    }

    /**
     * Loads an AES256-GCM Cipher.
     *
     * @param key key to use
     * @param iv initial vector to use for GCM redundancy
     * @param associatedText additional text to be considered part of cipher text
     * @param encryptOrDecrypt true for encryption, false for decryption
     * @return the Cipher
     */
    public static AEADBlockCipher getSmc02Cipher(final byte[] key, final byte[] iv, final byte[] associatedText, final boolean encryptOrDecrypt) {
        final AEADBlockCipher aes = new GCMBlockCipher(new AESEngine());
        // 128 is the tag length in bits; the tag is 16 bytes at the end of the cipher text and
        // checked on decryption.
        AEADParameters params = new AEADParameters(new KeyParameter(key), 128, iv, associatedText);
        aes.init(encryptOrDecrypt, params);
        return aes;
    }

    /**
     * Encrypts a given byte array according to SMC-02-AES/GCM-Scheme, incl. {@code associatedText}.
     *
     * @param clear the byte array to be encrypted
     * @param key key bytes to use for the AES algorithm
     * @param associatedText plain text to be used in addition to header and iv
     * @return AES256 SMC-02 encrypted byte array, byte array length is {@code PREFIX_TOTAL_LEN + associatedText.length + 12 + cipherText}
     */
    static byte[] smc02Encrypt(final byte[] clear, final byte[] key, final byte[] associatedText)
            throws EncryptionException {
        try {
            // The header, plus any caller text, is authenticated so a changed version or context
            // is detected on decryption.
            final byte[] at = buildAssociatedText(SMC_02_AES_256_GCM_RANDOM_IV, associatedText);
            // A 12-byte random nonce per message; reusing a nonce with the same key would break
            // GCM.
            final byte[] iv = new byte[12];
            ManagedSecureRandom.getInstance().nextBytes(iv);
            final AEADBlockCipher aes = getSmc02Cipher(key, iv, at, true);
            final byte[] block = new byte[aes.getOutputSize(clear.length)];
            int length1 = aes.processBytes(clear, 0, clear.length, block, 0);
            aes.doFinal(block, length1);
            // The caller's associated text is written out in clear between header and IV; for 5
            // bytes of text and 10 clear bytes the length is 7+5+12+10+16 = 50.
            return Arrays.concatenate(at, iv, block);
        } catch (Exception e) {
            throw new EncryptionException(e);
        }
    }

    /**
     * Decrypts a byte array according to SMC-02-AES/GCM-Scheme variant.
     *
     * @param headerAndIvAndCipher complete encrypted byte array, includes header (SMC_PREFIX + version), IV and cipher
     *        text
     * @param key key bytes to use for the AES algorithm
     * @param associatedText plain text to be used in addition to header and iv
     * @return decrypted byte array
     * @throws DecryptionException Something went wrong during decryption process
     */
    static byte[] smc02decrypt(final byte[] headerAndIvAndCipher, final byte[] key, final byte[] associatedText)
            throws DecryptionException {
        try {
            // Rebuilt from the caller's text, so its length decides where the IV starts; wrong
            // text shifts the offsets and the tag check fails.
            final byte[] at = buildAssociatedText(SMC_02_AES_256_GCM_RANDOM_IV, associatedText);
            final byte[] iv = new byte[12];
            // The length must cover header, associated text, IV and tag, or the allocation or
            // doFinal throws, which is reported as a DecryptionException.
            final byte[] encrypted = new byte[headerAndIvAndCipher.length - iv.length - at.length];
            // extract IV from provided byte array
            System.arraycopy(headerAndIvAndCipher, at.length, iv, 0, iv.length);
            // extract cipher text from provided byte array
            System.arraycopy(headerAndIvAndCipher, at.length + iv.length, encrypted, 0, encrypted.length);
            final AEADBlockCipher aes = getSmc02Cipher(key, iv, at, false);
            final byte[] block = new byte[aes.getOutputSize(encrypted.length)];
            int length1 = aes.processBytes(encrypted, 0, encrypted.length, block, 0);
            // Tag verification happens here; no plaintext is returned unless it succeeds.
            int length2 = aes.doFinal(block, length1);
            // trim to actual output length
            byte[] decrypted = new byte[length1 + length2];
            System.arraycopy(block, 0, decrypted, 0, decrypted.length);
            return decrypted;
        } catch (Exception e) {
            throw new DecryptionException(e);
        }
    }

    /**
     * Returns the prefix array itself when there is no extra text, so callers must not modify the
     * result.
     */
    static byte[] buildAssociatedText(final byte[] prefix, final byte[] associatedText) {
        if (ArrayUtils.isEmpty(associatedText)) {
            return prefix;
        } else {
            return Arrays.concatenate(prefix, associatedText);
        }
    }
}
