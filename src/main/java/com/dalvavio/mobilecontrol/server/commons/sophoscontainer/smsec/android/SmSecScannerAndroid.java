package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.android;

import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecScanner;

/**
 * SmSec scanner configuration for Android.
 */
public class SmSecScannerAndroid extends SmSecScanner {

}
