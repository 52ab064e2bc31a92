package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.android;

import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecSmsFiltering;

/**
 * The sms filtering configuration for Android.
 */
public class SmSecSmsFilteringAndroid extends SmSecSmsFiltering {

}
