/*
 * Orders enrollment configurations by name using String.compareTo, which is case-sensitive, so
 * uppercase names sort before lowercase ones.
 */
package com.dalvavio.mobilecontrol.server.ssp.util;

import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspEnrollmentConfiguration;

import java.util.Comparator;

public class SspEnrollmentConfigNameComparator implements Comparator<SspEnrollmentConfiguration> {

	@Override
	public int compare(final SspEnrollmentConfiguration config1, final SspEnrollmentConfiguration config2) {
		return config1.getName().compareTo(config2.getName());
	}
}
