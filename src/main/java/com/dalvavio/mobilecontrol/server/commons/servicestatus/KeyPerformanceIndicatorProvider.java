package com.dalvavio.mobilecontrol.server.commons.servicestatus;

import javax.json.Json;
import javax.json.JsonObject;

/**
 * Implementers are picked up automatically by {@link KeyPerformanceLogger} and
 * {@link PerformanceBeanTimer}; only beans annotated as {@code @ApplicationScoped}
 * are handled, so any class that implements this interface must hold the
 * ApplicationScoped annotation.
 */
public interface KeyPerformanceIndicatorProvider {

    /**
     * A descriptive name for your key performance indicators. Can be used to distinguish the
     * performance values of the various implementers. Use e.g. the bean name here.
     *
     * @return the context name
     */
    String getContextName();

    /**
     * @return {@code true} if this provider is enabled and should be updated and logged
     */
    boolean isEnabled();

    /**
     * Implement special business logic here that needs to be performed hourly
     */
    void updateHourly();

    /**
     * @return should the log text of this Provider be included in the regular info logger output
     */
    boolean isLoggable();

    /**
     * @param subTypeName filter metrics by sub type
     * @return a JsonObject containing all current key performance values of the specific
     *         implementation
     */
    default JsonObject getKeyPerformanceIndicators(String subTypeName) {

        // Default yields the context name mapped to an empty object and ignores subTypeName.
        return Json.createObjectBuilder().add(getContextName(), Json.createObjectBuilder().build()).build();
    }

    /**
     * may contain all metrics that will be added to the server log file.
     * To reduce the size of the log file, be sure to select those metrics carefully
     * 
     * @return the list of metrics as single line
     */
    default String getLogText() {
        // Empty by default, so a loggable provider that does not override this logs an empty line.
        return "";
    }
}
