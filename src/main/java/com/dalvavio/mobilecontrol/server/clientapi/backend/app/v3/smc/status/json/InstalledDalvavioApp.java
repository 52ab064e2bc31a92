package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Wire names of Dalvavio apps a device reports. Jackson writes each constant as its lower-case name
 * through jsonValue, and fromString maps that name back to the constant.
 */
public enum InstalledDalvavioApp {
    SMSEC("smsec"),
    SSE("sse"),
    SSW("ssw");

    /**
     * Keyed by toString(), so lookups match the lower-case wire name ("smsec"), not the constant
     * name ("SMSEC"). Changing toString changes every lookup.
     */
    private static final Map<String, InstalledDalvavioApp> MAP = new HashMap<>();
    static {
        for (InstalledDalvavioApp app : values()) {
            MAP.put(app.toString(), app);
        }
    }

    private final String appName;

    private InstalledDalvavioApp(String appName) {
        this.appName = appName;
    }

    /**
     * Returns false for null or any unknown name, so callers can check a name before calling
     * fromString without catching an exception.
     */
    public static boolean isValid(String appName) {
        return appName != null && MAP.containsKey(appName);
    }

    /**
     * Matching is exact and case-sensitive: "SMSEC" or " smsec" throws. A null name also throws,
     * because HashMap.get(null) returns null here.
     */
    public static InstalledDalvavioApp fromString(String appName) throws IllegalArgumentException {
        InstalledDalvavioApp app = MAP.get(appName);
        if (app != null) {
            return app;
        }
        throw new IllegalArgumentException("No matching InstalledDalvavioApp for " + appName);
    }

    @Override
    public String toString() {
        return appName;
    }

    @JsonValue
    public String jsonValue() {
        return appName;
    }
}
