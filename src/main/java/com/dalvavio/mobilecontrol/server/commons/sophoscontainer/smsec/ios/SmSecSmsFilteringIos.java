package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.ios;

import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecSmsFiltering;

/**
 * The sms filtering configuration for iOS.
 */
public class SmSecSmsFilteringIos extends SmSecSmsFiltering {

}
