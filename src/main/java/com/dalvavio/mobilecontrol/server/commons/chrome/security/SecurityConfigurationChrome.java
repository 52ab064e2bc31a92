/*
 * Binds the shared SmSecConfiguration to the Chrome versions of its scanner, web filtering,
 * network and SMS filtering sections. Null sections are omitted from the output, and unknown keys
 * are ignored on read.
 */
package com.dalvavio.mobilecontrol.server.commons.chrome.security;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecConfiguration;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SecurityConfigurationChrome extends SmSecConfiguration<SecurityScannerChrome, SecurityWebfilteringChrome, SecurityNetworkChrome, SecuritySmsFilteringChrome> {
}
