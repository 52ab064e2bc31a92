package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.android;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecConfiguration;

/**
 * SmSec configuration for Android.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SmSecConfigurationAndroid
        extends SmSecConfiguration<SmSecScannerAndroid, SmSecWebfilteringAndroid, SmSecNetworkAndroid, SmSecSmsFilteringAndroid> {

}
