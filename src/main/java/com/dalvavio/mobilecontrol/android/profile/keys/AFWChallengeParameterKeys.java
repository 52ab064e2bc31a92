/*
 * Names the string keys of the work challenge section, "afw_work_challenge", whose parameters set
 * the work profile password policy. As interface fields they are implicitly public static final,
 * so any class implementing the interface can use them without qualification.
 */
package com.dalvavio.mobilecontrol.android.profile.keys;

public interface AFWChallengeParameterKeys {

    String SECTION_TYPE_WORK_CHALLENGED = "afw_work_challenge";

    /*
     * These Keys are used to define password settings for the work profile password.
     */

    String PARAM_PASSWORD_WIPE_THRESHOLD = "deviceWipeThreshold";

    String PARAM_PASSWORD_COMPLEXITY = "complexity";

    /**
     * The complexity codes are the decimal strings 0 to 5 and are compared as text, so a stored
     * integer 4 must become "4" to match VALUE_PASSWORD_COMPLEXITY_COMPLEX.
     */
    String VALUE_PASSWORD_COMPLEXITY_ALPHANUMERIC = "0";
    String VALUE_PASSWORD_COMPLEXITY_PIN = "1";
    String VALUE_PASSWORD_COMPLEXITY_ANY = "2";
    String VALUE_PASSWORD_COMPLEXITY_ALPHABETIC = "3";
    String VALUE_PASSWORD_COMPLEXITY_COMPLEX = "4";
    String VALUE_PASSWORD_COMPLEXITY_BIOMETRIC_WEAK = "5";

    String PARAM_PASSWORD_MINIMUM_LENGTH = "minimumLength";

    String PARAM_PASSWORD_MAXIMUM_TIME_TO_LOCK = "maximumTimeToLock";

    String PARAM_PASSWORD_EXPIRATION_TIME = "expirationTimeout";

    String PARAM_PASSWORD_MINIMUM_LETTER = "minimumLetters";

    String PARAM_PASSWORD_MINIMUM_LOWER_CASE = "minimumLowerCase";

    String PARAM_PASSWORD_MINIMUM_NON_LETTER = "minimumNonLetter";

    String PARAM_PASSWORD_MINIMUM_NUMERIC = "minimumNumeric";

    String PARAM_PASSWORD_MINIMUM_SYMBOLS = "minimumSymbols";

    String PARAM_PASSWORD_MINIMUM_UPPER_CASE = "minimumUpperCase";

    String PARAM_PASSWORD_HISTORY_LENGTH = "historyLength";
}
