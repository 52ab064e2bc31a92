/*
 * Mirrors AppConfigurationAndroid for iOS: it binds the generic AppConfiguration base to the iOS
 * smsec, general, sse, ssw and ssb types while reusing the same certificate and SCEP types as
 * Android. No members are added; unknown JSON keys are ignored on read and null sections are
 * omitted on write.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ios;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.AppConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.clientcertificates.ClientCertificate;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.rootcertificates.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.scep.Scep;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.ios.SmSecConfigurationIos;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssb.ios.SsbConfigurationIos;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse.ios.SseConfigurationIos;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw.ios.SswConfigurationIos;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AppConfigurationIos extends AppConfiguration< SmSecConfigurationIos, AppConfigurationGeneralIos, SseConfigurationIos, SswConfigurationIos, SsbConfigurationIos, ClientCertificate, RootCertificate, Scep > {
}
