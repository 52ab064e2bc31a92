package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import java.io.Serializable;

/**
 * One key of the managed app configuration of an iOS app, with the value as entered and the type
 * the value is sent as.
 */
public class IOSManagedAppConfigurationParam implements Serializable {

    private static final long serialVersionUID = 5178640264893137301L;

    /**
     * The plist type of the value.
     */
    public enum ParamType {
        /**
         * JSON mapping of an enum uses the constant name by default, so renaming a lower case
         * constant breaks values already stored under the old name.
         */
        string, bool, integer, real
    }

    private ParamType type;

    private String paramKey;

    /**
     * Kept as text for every type; nothing here checks that it parses as the chosen type.
     */
    private String paramValue;

    public IOSManagedAppConfigurationParam() {
        // for JSON mapping and the admin UI dialog
    }

    public IOSManagedAppConfigurationParam(ParamType type, String paramKey, String paramValue) {
        this.type = type;
        this.paramKey = paramKey;
        this.paramValue = paramValue;
    }

    public ParamType getType() {
        return type;
    }

    public void setType(ParamType type) {
        this.type = type;
    }

    public String getParamKey() {
        return paramKey;
    }

    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    @Override
    public String toString() {
        return "IOSManagedAppConfigurationParam [type=" + type + ", paramKey=" + paramKey + ", paramValue=" + paramValue + "]";
    }
}
