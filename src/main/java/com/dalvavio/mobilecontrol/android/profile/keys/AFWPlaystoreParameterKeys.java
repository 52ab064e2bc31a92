/*
 * Holds the key of the Play Store section, "afw_playstore", and its policy parameter.
 */
package com.dalvavio.mobilecontrol.android.profile.keys;

public interface AFWPlaystoreParameterKeys {
    String SECTION_TYPE_PLAYSTORE = "afw_playstore";

    String PARAM_PLAYSTORE_POLICY = "playstorePolicy";
}
