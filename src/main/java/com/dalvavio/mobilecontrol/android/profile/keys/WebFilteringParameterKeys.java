/*
 * Lists the keys of the web filtering policy: one overall mode key, fourteen per-category mode
 * keys, and the whitelist and blacklist keys. It also holds the three mode values that such
 * settings take.
 */
package com.dalvavio.mobilecontrol.android.profile.keys;

public interface WebFilteringParameterKeys
{
	String SECTION_TYPE_WEBFILTERING = "webfilteringPolicy";

	// possible status values for webfiltering mode
	String VALUE_MODE_ALLOW = "0";
	String VALUE_MODE_WARN = "1";
	String VALUE_MODE_BLOCK = "2";

	/**
	 * The overall key sits directly under smsec.android, while each category key below adds a
	 * webfilter segment, for example smsec.android.webfilter.gambling.
	 */
	String SMSEC_ANDROID_WF_MODE = "smsec.android.webfilteringMode";
	String SMSEC_ANDROID_WF_ALCOHOL_MODE = "smsec.android.webfilter.alcoholAndTobacco";
	String SMSEC_ANDROID_WF_PROXIES_MODE = "smsec.android.webfilter.anonymizerProxies";
	String SMSEC_ANDROID_WF_TASTELESS_MODE = "smsec.android.webfilter.tastelessAndOffensive";
	String SMSEC_ANDROID_WF_VIOLENCE_MODE = "smsec.android.webfilter.violence";
	String SMSEC_ANDROID_WF_GAMBLING_MODE = "smsec.android.webfilter.gambling";
	String SMSEC_ANDROID_WF_HACKING_MODE = "smsec.android.webfilter.hacking";
	String SMSEC_ANDROID_WF_DRUGS_MODE = "smsec.android.webfilter.illegalDrugs";
	String SMSEC_ANDROID_WF_HATE_MODE = "smsec.android.webfilter.intoleranceAndHate";
	String SMSEC_ANDROID_WF_CRIME_MODE = "smsec.android.webfilter.criminalActivity";
	String SMSEC_ANDROID_WF_PHISHING_MODE = "smsec.android.webfilter.phishingAndFraud";
	String SMSEC_ANDROID_WF_PORN_MODE = "smsec.android.webfilter.adultSexuallyExplicit";
	String SMSEC_ANDROID_WF_SPAM_MODE = "smsec.android.webfilter.spamUrls";
	String SMSEC_ANDROID_WF_SPYWARE_MODE = "smsec.android.webfilter.spyware";
	String SMSEC_ANDROID_WF_WEAPONS_MODE = "smsec.android.webfilter.weapons";

	String SMSEC_ANDROID_WF_WHITELIST = "smsec.android.webfilter.whitelist";
	String SMSEC_ANDROID_WF_BLACKLIST = "smsec.android.webfilter.blacklist";
}
