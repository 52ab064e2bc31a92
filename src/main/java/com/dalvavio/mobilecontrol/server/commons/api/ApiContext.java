package com.dalvavio.mobilecontrol.server.commons.api;

/**
 * Provides API context information for the current thread or request.
 *
 */
public class ApiContext {

    /**
     * Each thread sees only its own value, so pooled threads keep a stale id unless remove is
     * called when the request ends.
     */
    private static ThreadLocal<String> threadLocalCorrelationId = new ThreadLocal<>();

    /**
     * Returns the correlation id for the current thread / request.
     *
     * @return the correlation id for the current thread / request.
     */
    public static String getCorrelationId() {
        // Returns null if nothing was set on this thread, or after remove.
        return threadLocalCorrelationId.get();
    }

    /**
     * Stores the correlation id for the current thread / request.
     *
     * @param correlationId the correlation id for the current thread / request.
     */
    public static void setCorrelationId(String correlationId) {
        threadLocalCorrelationId.set(correlationId);
    }

    /**
     * Removes the stored data for the current thread.
     */
    public static void remove() {
        // Call this at the end of a request so a reused pool thread does not carry the id into the
        // next request.
        threadLocalCorrelationId.remove();
    }
}
