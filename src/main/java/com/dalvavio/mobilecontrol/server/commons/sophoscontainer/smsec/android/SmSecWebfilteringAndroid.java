package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.android;

import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecWebfiltering;

/**
 * Webfiltering configuration for Android
 */
public class SmSecWebfilteringAndroid extends SmSecWebfiltering {

}
