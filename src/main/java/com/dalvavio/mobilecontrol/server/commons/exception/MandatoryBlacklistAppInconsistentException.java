/*
 * Signals a compliance-setting inconsistency tied to one app, keeping the app's name and
 * identifier beside the platform held by the parent exception, so a handler can point to the
 * offending entry.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

public class MandatoryBlacklistAppInconsistentException extends InconsistentComplianceSettingException {

    private static final long serialVersionUID = 4103712815887286415L;
    private final String appName;
    private final String appIdentifier;

    public MandatoryBlacklistAppInconsistentException(String msg, OsPlatform platform, String appName, String appIdentifier) {
        super(msg, platform);
        this.appName = appName;
        this.appIdentifier = appIdentifier;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }
}
