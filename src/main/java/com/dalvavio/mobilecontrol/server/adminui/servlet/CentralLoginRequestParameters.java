/*
 * Defines the target ids and parameter names for requests that come from central login.
 * VALID_TARGETS collects the six target ids for membership checks, and the private constructor
 * keeps the class a constants holder.
 */
package com.dalvavio.mobilecontrol.server.adminui.servlet;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CentralLoginRequestParameters
{
    public static final String TARGET_ID_DASHBOARD = "dashboard";
    public static final String TARGET_ID_DEVICE = "device";
    public static final String TARGET_ID_DEVICE_LIST = "devicelist";
    public static final String TARGET_ID_USER = "user";
	public static final String TARGET_ID_ENROLL = "enroll";
    public static final String TARGET_ID_SETTINGS_APPLE = "settings_apple";

    public static final String PARAM_TAB = "tab";
    public static final String PARAM_FROM_CENTRAL = "fromCentral";

	/**
	 * Lookups are exact, case-sensitive string matches, so "Device" is not contained.
	 */
	public static final Set<String> VALID_TARGETS =
		new HashSet<String>(
			Arrays.asList(TARGET_ID_DASHBOARD, TARGET_ID_DEVICE, TARGET_ID_DEVICE_LIST, TARGET_ID_USER, TARGET_ID_ENROLL, TARGET_ID_SETTINGS_APPLE));

    private CentralLoginRequestParameters()
    {
        // should not be instantiated
    }
}
