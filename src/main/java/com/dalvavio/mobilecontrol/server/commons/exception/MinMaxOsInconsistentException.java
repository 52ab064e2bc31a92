package com.dalvavio.mobilecontrol.server.commons.exception;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

/**
 * Exception thrown when trying to save a {@link com.dalvavio.mobilecontrol.server.commons.entity.compliance.CompliancePolicy}
 * with inconsistent MinMaxOSPolicy and AndroidOsVersionPolicy (only needed for managed devices)
 * or if both are used but there is no matching entry in BlacklistAppPolicy / WhitelistAppPolicy to block the Managed Google Play Store
 */
public class MinMaxOsInconsistentException extends InconsistentComplianceSettingException {
    /**
     * Raised for the MinMaxOS and Android OS version combination described above; the platform
     * identifies which OS the policy concerns.
     */
    private static final long serialVersionUID = 6486282244147878032L;

    public MinMaxOsInconsistentException(String msg, OsPlatform platform) {
        super(msg, platform);
    }
}
