package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw.ios;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw.SswConfiguration;

/**
 * iOS ssw configuration.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SswConfigurationIos extends SswConfiguration {
}
