/*
 * Pairs a nullable Integer reason code with free-text info for a login attempt. The no-argument
 * constructor leaves both fields null.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.login;

/**
 * Failed login entry, used for results of login attempts.
 *
 */
public class FailedLoginEntry {

    private Integer reasonCode;

    private String info;

    public FailedLoginEntry() {
    }

    public FailedLoginEntry(Integer reasonCode, String info) {
        this.reasonCode = reasonCode;
        this.info = info;
    }

    public Integer getReasonCode() {
        return reasonCode;
    }

    public String getInfo() {
        return info;
    }
}
