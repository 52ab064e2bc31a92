/*
 * Keeps a fixed set of four account names and checks input against it case-insensitively,
 * rejecting null or blank input before lower-casing it.
 */
package com.dalvavio.mobilecontrol.server.commons.properties;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class CentralAwsAccounts {

    public static final String INF = "inf";
    public static final String DEV = "dev";
    public static final String QA = "qa";
    public static final String PROD = "prod";

    private static final Set<String> VALID_ACCOUNTS = new HashSet<>(
            Arrays.asList(INF, DEV, QA, PROD));

    private CentralAwsAccounts() {
    }

    public static boolean isValid(String account) {
        if (StringUtils.isBlank(account)) {
            return false;
        }
        return VALID_ACCOUNTS.contains(account.toLowerCase());
    }

    public static String[] getAccounts() {
        // A new array is returned on each call, and because the names come from a HashSet their
        // order is unspecified.
        return VALID_ACCOUNTS.toArray(new String[VALID_ACCOUNTS.size()]);
    }
}
