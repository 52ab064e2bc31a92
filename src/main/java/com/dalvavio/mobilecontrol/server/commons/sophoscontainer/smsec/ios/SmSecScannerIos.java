package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.ios;

import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecScanner;

/**
 * SmSec scanner configuration for iOS.
 */
public class SmSecScannerIos extends SmSecScanner {

}
