/*
 * Fixes the shared container base to AppConfigurationAndroid, so the container deserializes its
 * entries as Android configurations; it adds nothing else.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.android;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.AppConfigurationContainerAllApps;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AppConfigurationContainerAndroid extends AppConfigurationContainerAllApps<AppConfigurationAndroid> {
}
