/*
 * Android subtype of AppConfigurationGeneral with no added members, used as the general-section
 * type argument in AppConfigurationAndroid.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.android;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.AppConfigurationGeneral;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AppConfigurationGeneralAndroid extends AppConfigurationGeneral {
}
