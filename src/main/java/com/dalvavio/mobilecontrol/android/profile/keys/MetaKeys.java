package com.dalvavio.mobilecontrol.android.profile.keys;

/**
 * Meta groups data
 */
public interface MetaKeys {

    /**
     * Version of the profile.
     */
    String META_PARAM_VERSION = "version";
    /**
     * Description string.
     */
    String META_PARAM_DESCRIPTION = "description";

}
