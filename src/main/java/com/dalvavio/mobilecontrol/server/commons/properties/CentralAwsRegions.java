/*
 * Keeps a fixed set of four region identifiers and checks input against it after lower-casing, so
 * "EU-WEST-1" is accepted while null, empty or whitespace-only input returns false.
 */
package com.dalvavio.mobilecontrol.server.commons.properties;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class CentralAwsRegions {

    public static final String EU_CENTRAL_1 = "eu-central-1";
    public static final String EU_WEST_1 = "eu-west-1";
    public static final String US_EAST_2 = "us-east-2";
    public static final String US_WEST_2 = "us-west-2";

    private static final Set<String> VALID_REGIONS = new HashSet<>(
            Arrays.asList(EU_CENTRAL_1, EU_WEST_1, US_EAST_2, US_WEST_2));

    private CentralAwsRegions() {
    }

    public static boolean isValid(String region) {
        if (StringUtils.isBlank(region)) {
            return false;
        }
        return VALID_REGIONS.contains(region.toLowerCase());
    }

    public static String[] getRegions() {
        // A new array is returned on each call, and because the names come from a HashSet their
        // order is unspecified.
        return VALID_REGIONS.toArray(new String[VALID_REGIONS.size()]);
    }
}
