package com.dalvavio.mobilecontrol.server.commons.exception;

import javax.ejb.ApplicationException;

/**
 * Exception thrown when a {@link com.dalvavio.mobilecontrol.server.commons.entity.TaskBundle} or
 * {@link com.dalvavio.mobilecontrol.server.commons.entity.spi.ManagedObjectBundle} should be removed
 * which is still part of a {@link com.dalvavio.mobilecontrol.server.commons.entity.MasterSettings}.
 *
 */
@ApplicationException(rollback = true)
public class ManagedObjectPartOfTaskBundleException extends Exception {

    /**
     * Serialization id; changing it breaks deserializing instances written by an older build of
     * this class.
     */
    private static final long serialVersionUID = 7845273276709253154L;

    public ManagedObjectPartOfTaskBundleException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public ManagedObjectPartOfTaskBundleException(String msg) {
        super(msg);
    }
}
