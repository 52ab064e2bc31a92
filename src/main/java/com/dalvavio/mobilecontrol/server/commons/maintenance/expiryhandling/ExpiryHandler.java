package com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling;

import java.io.Serializable;

/**
 * Handles expiration of dates.
 */
public interface ExpiryHandler extends Serializable {
    /**
     * Get the durations before the expiration date when this should run in days.
     *
     * @return durations in days.
     */
    long[] getDurations();

    /**
     * Get the name of the implementing class for this handler.
     *
     * @return class name as string
     */
    String getClassName();

}
