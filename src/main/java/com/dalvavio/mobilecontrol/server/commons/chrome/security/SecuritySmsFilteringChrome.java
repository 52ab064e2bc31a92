/*
 * Chrome SMS filtering section that adds nothing to SmSecSmsFiltering.
 */
package com.dalvavio.mobilecontrol.server.commons.chrome.security;

import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecSmsFiltering;

public class SecuritySmsFilteringChrome extends SmSecSmsFiltering {
}
