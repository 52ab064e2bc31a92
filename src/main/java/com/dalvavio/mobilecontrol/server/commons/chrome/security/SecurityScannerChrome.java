/*
 * Chrome scanner section that adds nothing to SmSecScanner.
 */
package com.dalvavio.mobilecontrol.server.commons.chrome.security;

import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecScanner;

public class SecurityScannerChrome extends SmSecScanner {
}
