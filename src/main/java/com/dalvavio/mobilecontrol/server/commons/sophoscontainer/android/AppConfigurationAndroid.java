/*
 * Binds the generic AppConfiguration base to the Android-specific smsec, general, sse, ssw and ssb
 * section types, plus the shared client certificate, root certificate and SCEP types, so that
 * Jackson has concrete classes for every section of an Android configuration. The class adds no
 * members of its own; unknown JSON properties are skipped on read and null fields are left out on
 * write.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.android;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.AppConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.clientcertificates.ClientCertificate;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.rootcertificates.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.scep.Scep;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.android.SmSecConfigurationAndroid;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssb.android.SsbConfigurationAndroid;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse.android.SseConfigurationAndroid;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw.android.SswConfigurationAndroid;

/**
 * Ignoring unknown properties lets a payload with extra keys still deserialize, while NON_NULL
 * keeps unset sections out of the serialized JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AppConfigurationAndroid extends AppConfiguration< SmSecConfigurationAndroid, AppConfigurationGeneralAndroid, SseConfigurationAndroid, SswConfigurationAndroid, SsbConfigurationAndroid, ClientCertificate, RootCertificate, Scep > {
}
