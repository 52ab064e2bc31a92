package com.dalvavio.mobilecontrol.server.commons.exception;

/**
 * Generic exception for all azure related errors that can occur during send message to queue operation.
 */
public class AzureMtdQueueException extends Exception {

    /**
     * Checked wrapper for queue send failures; it offers only message and cause constructors.
     */
    private static final long serialVersionUID = 6418524039563780339L;

    public AzureMtdQueueException(String message) {
        super(message);
    }

    public AzureMtdQueueException(Throwable cause) {
        super(cause);
    }

    public AzureMtdQueueException(String message, Throwable cause) {
        super(message, cause);
    }
}
