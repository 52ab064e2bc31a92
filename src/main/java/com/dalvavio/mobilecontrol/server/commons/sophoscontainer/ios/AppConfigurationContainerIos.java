/*
 * Fixes the shared container base to AppConfigurationIos, so the container deserializes its
 * entries as iOS configurations; it adds nothing else.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ios;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.AppConfigurationContainerAllApps;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AppConfigurationContainerIos extends AppConfigurationContainerAllApps<AppConfigurationIos> {
}
