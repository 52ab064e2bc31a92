/*
 * iOS form of the shared SSB settings with no fields of its own; the annotations only make Jackson
 * skip unknown keys and drop nulls.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssb.ios;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssb.SsbConfiguration;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SsbConfigurationIos extends SsbConfiguration {

}
