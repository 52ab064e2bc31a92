/*
 * Holds the keys of two password sections, passwordPolicy and passwordPolicyKnox. They cover
 * minimum length, character-class minimums, history length, expiration timeout, maximum time to
 * lock and the device wipe threshold. There is also a complexity level drawn from a fixed set of
 * values, and three biometric keys.
 */
package com.dalvavio.mobilecontrol.android.profile.keys;

public interface PasswordParameterKeys {

    // keys for profile parameter in group [passwordPolicy]
    public static final String SECTION_TYPE_PASSWORD = "passwordPolicy";
    public static final String SECTION_TYPE_PASSWORD_KNOX = "passwordPolicyKnox";
    public static final String PARAM_PASSWORD_WIPE_THRESHOLD = "deviceWipeThreshold";
    public static final String PARAM_PASSWORD_COMPLEXITY = "complexity";
    // valid values for complexity
    public static final String VALUE_PASSWORD_COMPLEXITY_NONE = "-1";
    public static final String VALUE_PASSWORD_COMPLEXITY_ALPHANUMERIC = "0";
    public static final String VALUE_PASSWORD_COMPLEXITY_PIN = "1";
    public static final String VALUE_PASSWORD_COMPLEXITY_ANY = "2";
    public static final String VALUE_PASSWORD_COMPLEXITY_ALPHABETIC = "3";
    public static final String VALUE_PASSWORD_COMPLEXITY_COMPLEX = "4";
    public static final String VALUE_PASSWORD_COMPLEXITY_BIOMETRIC_WEAK = "5";
    public static final String PARAM_PASSWORD_MINIMUM_LENGTH = "minimumLength";
    public static final String PARAM_PASSWORD_MAXIMUM_TIME_TO_LOCK = "maximumTimeToLock";
    public static final String PARAM_PASSWORD_EXPIRATION_TIME = "expirationTimeout";
    public static final String PARAM_PASSWORD_MINIMUM_LETTER = "minimumLetters";
    public static final String PARAM_PASSWORD_MINIMUM_LOWER_CASE = "minimumLowerCase";
    public static final String PARAM_PASSWORD_MINIMUM_NON_LETTER = "minimumNonLetter";
    public static final String PARAM_PASSWORD_MINIMUM_NUMERIC = "minimumNumeric";
    public static final String PARAM_PASSWORD_MINIMUM_SYMBOLS = "minimumSymbols";
    public static final String PARAM_PASSWORD_MINIMUM_UPPER_CASE = "minimumUpperCase";
    public static final String PARAM_PASSWORD_HISTORY_LENGTH = "historyLength";
    /**
     * These three biometric keys have a KNOX prefix in their Java names, unlike the rest of the
     * list; nothing in this interface says which of the two sections reads them.
     */
    public static final String PARAM_KNOX_PASSWORD_BIOMETRIC_FINGERPRINT = "biometricFingerPrint";
    public static final String PARAM_KNOX_PASSWORD_BIOMETRIC_Iris = "biometricIris";
    public static final String PARAM_KNOX_PASSWORD_BIOMETRIC_FACE = "biometricFace";
}
