/*
 * iOS subtype of AppConfigurationGeneral with no added members, used as the general-section type
 * argument in AppConfigurationIos.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ios;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.AppConfigurationGeneral;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AppConfigurationGeneralIos extends AppConfigurationGeneral {
}
