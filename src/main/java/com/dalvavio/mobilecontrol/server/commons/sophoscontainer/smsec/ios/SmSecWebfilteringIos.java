package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.ios;

import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecWebfiltering;

/**
 * Webfiltering configuration for iOS
 */
public class SmSecWebfilteringIos extends SmSecWebfiltering {

}
