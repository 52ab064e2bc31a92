/*
 * Static password helpers. Hashing uses PBKDF2 with HMAC-SHA256, stored as uppercase hex
 * "salt:iterations:hash". Verification parses that string and uses its stored salt and iteration
 * count, so hashes made with an older iteration count still verify. checkPasswordComplexity reads
 * policy limits from customer properties, gathers every violation and throws once. The history
 * check verifies the candidate against each comma-separated stored hash. The rest builds random
 * initial passwords, reset tokens and links, and hands a generated customer key to a callback,
 * then clears it.
 */
package com.dalvavio.mobilecontrol.server.commons.tools;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.PasswordTooWeakException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.jboss.logging.Logger;

public class UserPasswordUtils {
    private static final Logger LOGGER = Logger.getLogger(UserPasswordUtils.class);

    /** number of special character to be used for a generated password. */
    private static final int NUMBER_OF_SPECIAL_CHARACTER = 0;
    /** number of digits to use. */
    private static final int COUNT_OF_NUMBER = 6;
    /** number of upper case characters to use. */
    private static final int NUMBER_OF_UPPER_CASE = 6;
    /** number of lower case characters to use. */
    private static final int NUMBER_OF_LOWERCASE = 6;

    /** number of PBKDF2 iterations to use. */
    public static final int PBKDF2_ITERATIONS = 100_000;

    /** placeholder constant to be replaced by assign password reset token link. */
    public static final String PLACEHOLDER_RESET_TOKEN_LINK = "_RESET_TOKEN_LINK_";
    /** placeholder constant to be replaced by new password. */
    public static final String PLACEHOLDER_NEW_PASSWORD = "_NEW_PASSWORD_";
    /** placeholder constant to be replaced by firstname. */
    public static final String PLACEHOLDER_FIRSTNAME = "_FIRSTNAME_";
    /** placeholder constant to be replaced by lastname. */
    public static final String PLACEHOLDER_LASTNAME = "_LASTNAME_";
    /** placeholder constant to be replaced by loginname. */
    public static final String PLACEHOLDER_LOGIN_NAME = "_LOGINNAME_";
    /** placeholder constant to be replaced by customer name. */
    public static final String PLACEHOLDER_CUSTOMER_NAME = "_CUSTOMERNAME_";
    public static final String PARAM_CUSTOMERID = "" ;
    public static final String PARAM_USERID = "" ;
    public static final String PARAM_TOKEN = "" ;
    public static final String PARAM_USERTYPE = "" ;
    public static final String USERTYPE_ADMIN = "" ;
    public static final String USERTYPE_SSP= "" ;
    /**
     * A comma can never occur inside a stored hash, whose characters are hex digits and colons, so
     * splitting on it is unambiguous.
     */
    private static final String PREVIOUS_PASSWORD_DELIM = ",";

    /**
     * Only static members; the class is never instantiated.
     */
    private UserPasswordUtils() { }

    /**
     * Reports every problem by returning false, never by throwing, so callers treat a malformed
     * stored hash like a wrong password.
     */
    public static boolean verifyPasswordPBKDF2(final char[] enteredClear, final String expectedHash) {
        if (ArrayUtils.isEmpty(enteredClear)) {
            LOGGER.info("password verification failed, password is empty");
            return false;
        }
        if (StringUtils.isEmpty(expectedHash)) {
            LOGGER.error("expected hash data is empty, password verification failed");
            return false;
        }
        // String.split drops trailing empty parts, so "AB:100000:" yields two parts and is
        // rejected here rather than failing in decodeHex.
        String[] split = expectedHash.split(":");
        if (ArrayUtils.getLength(split) != 3) {
            LOGGER.error("expected hash data does not have correct format, password verification failed");
            return false;
        }
        final byte[] salt;
        final int iterations;
        final byte[] hash;
        try {
            // Hex.decodeHex throws DecoderException for odd-length input or non-hex characters.
            // Both upper and lower case digits are accepted.
            salt = Hex.decodeHex(split[0].toCharArray());
            iterations = Integer.parseInt(split[1]);
            hash = Hex.decodeHex(split[2].toCharArray());
        } catch (DecoderException e) {
            LOGGER.error("expected hash or salt data does not have correct format, password verification failed");
            LOGGER.debug(e);
            return false;
        } catch (NumberFormatException e) {
            LOGGER.error("expected hash does not have correct iterations format, password verification failed");
            LOGGER.debug(e);
            return false;
        }
        byte[] calculatedHash = calculatePBKDF2Hash(enteredClear, salt, iterations);
        // Arrays.equals also returns false when the lengths differ, for example when the stored
        // hash is not 32 bytes.
        return Arrays.equals(calculatedHash, hash);
    }

    /**
     * Asks the generator for 256 bits, so the result is always 32 bytes. The same password, salt
     * and iteration count always give the same bytes, which is what verification relies on.
     */
    public static byte[] calculatePBKDF2Hash(final char[] password, final byte[] salt, final int iterations) {
        PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(new SHA256Digest());
        gen.init(PBEParametersGenerator.PKCS5PasswordToBytes(password), salt, iterations);
        return ((KeyParameter)gen.generateDerivedParameters(256)).getKey();
    }

    public static String hashPasswordPBKDF2(final String password) {
        // Each call draws a fresh 32-byte salt, so hashing one password twice gives two different
        // strings; both still verify.
        SecureRandom sr = ManagedSecureRandom.getInstance();
        byte[] salt = new byte[32];
        sr.nextBytes(salt);
        return hashPasswordPBKDF2(password, salt);
    }

    /**
     * Hex.encodeHex with false writes uppercase digits. A 32-byte salt and 32-byte hash give 64 +
     * 1 + 6 + 1 + 64 = 136 characters. Null or empty input throws IllegalArgumentException instead
     * of returning.
     */
    public static String hashPasswordPBKDF2(final String password, final byte[] saltBytes) {
        if (StringUtils.isEmpty(password)) {
            throw new IllegalArgumentException("cannot hash password with emtpy password value");
        }
        if (ArrayUtils.isEmpty(saltBytes)) {
            throw new IllegalArgumentException("cannot hash password with emtpy salt value");
        }
        StringBuilder hashStringBuilder = new StringBuilder();
        hashStringBuilder.append(Hex.encodeHex(saltBytes, false));
        hashStringBuilder.append(":");

        // add number of iterations
        hashStringBuilder.append(PBKDF2_ITERATIONS);
        hashStringBuilder.append(":");

        //calculate and add calculate hash
        byte[] pbkdf2Hash = UserPasswordUtils.calculatePBKDF2Hash(password.toCharArray(), saltBytes, PBKDF2_ITERATIONS);
        hashStringBuilder.append(Hex.encodeHex(pbkdf2Hash, false));
        return hashStringBuilder.toString();
    }

    /**
     * checks if the clear text password matches one of the previous password hashes.
     * Each hash is verified in turn, which is a time consuming task for long histories.
     * @param clear the clear text to search for.
     * @param previousPasswords the list of previous password hashes.
     * @return the position of the first matching hash, or Integer.MAX_VALUE if none matches.
     */
    private static int findPreviousPasswordPosition(final String clear, final List<String> previousPasswords) {
        // Returns the zero-based index in list order. The Integer.MAX_VALUE sentinel keeps the
        // history test "lastUsed < historyLength" false whenever nothing matches.
        int pos = 0;
        for (String previous : previousPasswords) {
            if (isPreviousPasswordPBKDF2(clear,  previous)) {
                return pos;
            }
            pos++;
        }
        return Integer.MAX_VALUE;
    }

    private static boolean isPreviousPasswordPBKDF2(final String clear, final String previous) {
        // Malformed entries just fail to match, because verifyPasswordPBKDF2 returns false instead
        // of throwing.
        return verifyPasswordPBKDF2(clear, previous);
    }

    /**
     * Null or empty input returns false before toCharArray could be called.
     */
    public static boolean verifyPasswordPBKDF2(final String enteredClear, final String expectedHash) {
        if (StringUtils.isEmpty(enteredClear)) {
            LOGGER.info("password verification failed, password is empty");
            return false;
        }
        return verifyPasswordPBKDF2(enteredClear.toCharArray(), expectedHash);
    }

    /**
     * Checks, that the password matches the requirement
     * If any requirement is violated it throws a PasswordTooWeakException listing all violations.
     * 
     * @param password The password
     * @param customer The customer
     * @param previousPasswordsString a String containing all previous passwords.
     * @param checkHistory indicates whether or not the history length shall be checked.
     * @throws PasswordTooWeakException PasswordTooWeakException
     */
    public static void checkPasswordComplexity(final String password, final Customer customer, final String previousPasswordsString,
            final boolean checkHistory)
    throws PasswordTooWeakException {
        // Maps each violated rule's constant to the required value. Every rule is checked before
        // the single throw, so the exception lists all violations at once.
        Map<Integer, Integer> violatedRestrictions = new HashMap<>();
        // Each limit is applied only when IntegerParser returns a non-null value; a null limit
        // skips that rule entirely.
        Integer minLength = IntegerParser.parseInt(
                customer.getPropertyValue("pwdpolicy.minLength"));
        Integer minLowerCase = IntegerParser.parseInt(
                customer.getPropertyValue("pwdpolicy.minLowerCase"));
        Integer minUpperCase = IntegerParser.parseInt(
                customer.getPropertyValue("pwdpolicy.minUpperCase"));
        Integer minDigits = IntegerParser.parseInt(
                customer.getPropertyValue("pwdpolicy.minDigits"));
        Integer minLetters = IntegerParser.parseInt(
                customer.getPropertyValue("pwdpolicy.minLetters"));
        Integer minSymbols = IntegerParser.parseInt(
                customer.getPropertyValue("pwdpolicy.minSymbols"));
        Integer historyLength = IntegerParser.parseInt(
                customer.getPropertyValue("pwdpolicy.historyLength"));

        if (minLength != null && password.length() < minLength) {
            violatedRestrictions.put(PasswordTooWeakException.MIN_LENGTH, minLength);
        }
        if (minLowerCase != null) {
            int lowerCase = 0;
            // Counts are over UTF-16 chars, so a character outside the BMP is counted as two
            // surrogate chars. Neither half counts as a letter or digit.
            for (int i = 0; i < password.length(); i++) {
                if (Character.isLowerCase(password.charAt(i))) {
                    lowerCase++;
                }
            }
            if (lowerCase < minLowerCase) {
                violatedRestrictions.put(PasswordTooWeakException.MIN_LOWERCASE, minLowerCase);
            }
        }
        if (minUpperCase != null) {
            int upperCase = 0;
            for (int i = 0; i < password.length(); i++) {
                if (Character.isUpperCase(password.charAt(i))) {
                    upperCase++;
                }
            }
            if (upperCase < minUpperCase) {
                violatedRestrictions.put(PasswordTooWeakException.MIN_UPPERCASE, minUpperCase);
            }
        }
        if (minDigits != null) {
            int digits = 0;
            for (int i = 0; i < password.length(); i++) {
                if (Character.isDigit(password.charAt(i))) {
                    digits++;
                }
            }
            if (digits < minDigits) {
                violatedRestrictions.put(PasswordTooWeakException.MIN_DIGITS, minDigits);
            }
        }
        // Letter is e.g. 'a', 'A', 'ä', 'Ä' or 'ß'.
        // Symbol is anything that is neither letter nor digit, e.g. '%' or '+'.
        if (minLetters != null) {
            int letters = 0;
            for (int i = 0; i < password.length(); i++) {
                if (Character.isLetter(password.charAt(i))) {
                    letters++;
                }
            }

            if (letters < minLetters) {
                violatedRestrictions.put(PasswordTooWeakException.MIN_LETTERS, minLetters);
            }
        }
        if (minSymbols != null) {
            int symbols = 0;
            for (int i = 0; i < password.length(); i++) {
                // Anything that is neither a letter nor a digit counts, including spaces and
                // control characters.
                if (!Character.isLetterOrDigit(password.charAt(i))) {
                    symbols++;
                }
            }

            if (symbols < minSymbols) {
                violatedRestrictions.put(PasswordTooWeakException.MIN_SYMBOLS, minSymbols);
            }
        }

        // Example: with historyLength 3, a password matching the hash at index 2 is rejected (2 <
        // 3), while one matching at index 3 is accepted. An empty history string gives a
        // one-element list [""], which never verifies, so no violation follows.
        if (checkHistory && historyLength != null) {
            List<String> previousPasswords = getPreviousPasswordsAsList(previousPasswordsString);
            int lastUsed = 0;
            if (CollectionUtils.isNotEmpty(previousPasswords)) {
                lastUsed = findPreviousPasswordPosition(password, previousPasswords);
                if (lastUsed < historyLength) {
                    violatedRestrictions.put(PasswordTooWeakException.HISTORY, historyLength);
                }
            }
        }

        if (!violatedRestrictions.isEmpty()) {
            throw new PasswordTooWeakException("password does not satisfy the password policy of customer \"" + customer + "\"",
                    violatedRestrictions);
        }
    }

    private static List<String> getPreviousPasswordsAsList(final String previousPasswordsString) {
        List<String> previousPwds = new ArrayList<>();

        // A null history gives an empty list, which skips the history check above.
        if (previousPasswordsString == null) {
            return previousPwds;
        }

        String[] passwords = previousPasswordsString.split(PREVIOUS_PASSWORD_DELIM);
        for (String password: passwords) {
            previousPwds.add(password);
        }
        return previousPwds;
    }

    /**
     * Returns true if the password must be changed.
     * @param customer The customer
     * @param lastChange Timestamp of last password change
     * @return true if the password must be changed
     */
    public static boolean isPasswordExpired(final Customer customer, final Date lastChange) {
        // A missing interval or a value below 1 means passwords never expire.
        Integer changeInterval = IntegerParser.parseInt(customer.getPropertyValue("pwdpolicy.changeIntervalDays"));
        if (changeInterval != null && changeInterval >= 1) {
            long timestamp;
            if (lastChange == null) {
                // A missing last-change date counts from the epoch, so the password is treated as
                // expired.
                timestamp = 0L;
            } else {
                timestamp = lastChange.getTime();
            }
            // The successive divisions truncate to whole days. With an interval of 30, an age of
            // 30.9 days gives 30 and is not expired; expiry starts at 31 full days. A last change
            // in the future gives a negative age and never expires.
            long age = System.currentTimeMillis() - timestamp;
            age = age / 1000;
            age = age / 60;
            age = age / 60;
            age = age / 24;
            return age > changeInterval;
        }
        else {
            return false;
        }
    }

    /**
     * Generates a random generated initial password.
     * @return generated password
     */
    public static String generateInitialPassword() {
        // Each pass picks one of four categories at random. A pick whose quota is used up appends
        // nothing and the loop tries again. The result is exactly 6 digits, 6 uppercase and 6
        // lowercase ASCII letters, in random order.
        StringBuilder initialPassword = new StringBuilder();
        int numberOfLowerCase = NUMBER_OF_LOWERCASE;
        int numberOfUpperCase = NUMBER_OF_UPPER_CASE;
        int numberOfNumber = COUNT_OF_NUMBER;
        int numberOfSpecial = NUMBER_OF_SPECIAL_CHARACTER;
        int lengthOfPw = numberOfLowerCase + numberOfUpperCase + numberOfNumber + numberOfSpecial;

        SecureRandom rand = ManagedSecureRandom.getInstance();
        while (initialPassword.length() < lengthOfPw) {
            int choice = rand.nextInt(4);
            int pickedNumber;
            switch (choice) {
                case 0:
                    if (numberOfNumber > 0) {
                        pickedNumber = rand.nextInt(10) + 48; // ASCII range 48 - 57 digits 0-9
                        initialPassword.append(String.valueOf((char)pickedNumber));
                        --numberOfNumber;
                    }
                    break;
                case 1:
                    if (numberOfUpperCase > 0) {
                        pickedNumber = rand.nextInt(26) + 65; // ASCII range 65 - 90 uppercase letters
                        initialPassword.append(String.valueOf((char)pickedNumber));
                        --numberOfUpperCase;
                    }
                    break;
                case 2:
                    if (numberOfLowerCase > 0) {
                        pickedNumber = rand.nextInt(26) + 97;  // ASCII range 97 - 122 lowercase letters
                        initialPassword.append(String.valueOf((char)pickedNumber));
                        --numberOfLowerCase;
                    }
                    break;
                case 3:
                    if (numberOfSpecial > 0) {
                        int choiceOfSpecialCharacter = rand.nextInt(4);
                        switch (choiceOfSpecialCharacter) {
                            // Together the four ranges cover the printable ASCII characters that
                            // are not letters or digits: 33-47, 58-64, 91-96 and 123-126.
                            case 0: // !"#$%&'()*+,-./
                                pickedNumber = rand.nextInt(15) + 33;
                                initialPassword.append(String.valueOf((char)pickedNumber));
                                break;
                            case 1: // :;<=>?@
                                pickedNumber = rand.nextInt(7) + 58;
                                initialPassword.append(String.valueOf((char)pickedNumber));
                                break;
                            case 2: // [\]^_`
                                pickedNumber = rand.nextInt(6) + 91;
                                initialPassword.append(String.valueOf((char)pickedNumber));
                                break;
                            case 3: // {|}~
                                pickedNumber = rand.nextInt(4) + 123;
                                initialPassword.append(String.valueOf((char)pickedNumber));
                                break;
                            default:
                                continue;
                        }
                        --numberOfSpecial;
                    }
                    break;
                default:
                    break;
            }
        }
        return initialPassword.toString();
    }

    public static String generateResetToken() {
        // A random UUID in its 36-character text form.
        return UUID.randomUUID().toString();
    }

    public static String generateResetPasswordLink(final String resetToken, final Long userId, final String serverFqdn, final Long customerId, final String type) {
        // The query string starts right after serverFqdn, and values are appended without URL
        // encoding. A null argument appears as the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append(serverFqdn);
        sb.append("?customerId=");
        sb.append("" + customerId);
        sb.append("&uid=");
        sb.append("" + userId);
        sb.append("&t=");
        sb.append("" + resetToken);
        sb.append("&ut=");
        sb.append("" + type);
        return sb.toString();
    }

    /**
     * Receives the very array that doSaveKeyGeneration clears once perform returns.
     * Implementations must copy any key bytes they keep.
     */
    public interface SuccessAction {
        Object perform(byte[] key) throws Exception;
    }

    public interface ErrorAction {
        void perform(Exception e);
    }

    /**
     * Returns the result of successAction. If key generation or successAction throws, it calls
     * errorAction and returns null. The finally block passes the key to
     * CommonUtilities.clearByteArrays in every case. If generation itself fails, that is still the
     * initial empty array.
     */
    public static Object doSaveKeyGeneration(MdmSystemConfiguration config, long customerId, SuccessAction successAction, ErrorAction errorAction) {
        byte[] customerKey = new byte[0];
        try {
            customerKey = config.generateCustomerSpecificKey(customerId);
            return successAction.perform(customerKey);
        } catch (Exception e) {
            errorAction.perform(e);
        } finally {
            CommonUtilities.clearByteArrays(customerKey);
        }
        return null;
    }
}
