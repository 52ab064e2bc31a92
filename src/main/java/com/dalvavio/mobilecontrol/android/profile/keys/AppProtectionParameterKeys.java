/*
 * Defines the app protection section keys and their coded values, all stored as decimal strings.
 */
package com.dalvavio.mobilecontrol.android.profile.keys;

public interface AppProtectionParameterKeys {

    String SECTION_TYPE_APPPROTECTION = "appProtection";

    String APP_PROTECTION_MODE = "ap_mode";
    String VALUE_MODE_NONE = "0";
    String VALUE_MODE_ALLOW = "1";
    String VALUE_MODE_BLOCK = "2";

    String APP_LIST = "appList";

    String GRACE_PERIOD = "gracePeriod";

    String PWD_COMPLEXITY = "pwdComplexity";
    String VALUE_PWD_COMPLEXITY_NONE = "0";
    /**
     * The codes are positions, not sizes: the 6-digit PIN is "2" and the 10-character password is
     * "5".
     */
    String VALUE_PWD_COMPLEXITY_4_DIGIT_PIN = "1";
    String VALUE_PWD_COMPLEXITY_6_DIGIT_PIN = "2";
    String VALUE_PWD_COMPLEXITY_6_CHAR_PWD = "3";
    String VALUE_PWD_COMPLEXITY_8_CHAR_PWD = "4";
    String VALUE_PWD_COMPLEXITY_10_CHAR_PWD = "5";

    String PWD_MIN_LENGTH = "pwdMinLength";
    /**
     * A minimum length of "0" means no minimum is set.
     */
    String VALUE_PWD_MIN_LENGTH_NOT_SET = "0";

    String VALUE_ALLOW_FINGERPRINT = "allowFingerPrint";

}
