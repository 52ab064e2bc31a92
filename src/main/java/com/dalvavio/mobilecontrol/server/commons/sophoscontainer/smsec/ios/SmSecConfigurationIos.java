package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.ios;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecConfiguration;

/**
 * SmSec configuration for iOS.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SmSecConfigurationIos
        extends SmSecConfiguration<SmSecScannerIos, SmSecWebfilteringIos, SmSecNetworkIos, SmSecSmsFilteringIos> {

}
