/*
 * Android form of the shared SmSec network settings, bound by Jackson so that unknown input keys
 * are skipped and null values are left out when written.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.android;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecNetwork;

/**
 * SmSec network configuration for Android.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SmSecNetworkAndroid extends SmSecNetwork {
    public SmSecNetworkAndroid() {
        // empty default constructor
    }

    /**
     * Sets the inherited flag directly; a null argument leaves it unset, so it is not written.
     */
    public SmSecNetworkAndroid(Boolean manInTheMiddleProtection) {
        super();
        this.manInTheMiddleProtection = manInTheMiddleProtection;
    }
}
