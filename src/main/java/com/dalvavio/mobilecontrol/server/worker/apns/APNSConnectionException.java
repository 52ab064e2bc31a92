package com.dalvavio.mobilecontrol.server.worker.apns;

/**
 * Checked exception for failures on the APNS connection. Callers must catch it or declare it.
 */
public class APNSConnectionException extends Exception {
//  ================================================================================================================================================
//  Konstanten

    private static final long serialVersionUID = 540454246631189810L;

//  ================================================================================================================================================
//  Konstruktoren

    /**
     * Creates a new {@link APNSConnectionException} instance.
     *
     */
    public APNSConnectionException() {
        super();
    }

    /**
     * Creates a new {@link APNSConnectionException} instance.
     *
     * @param message
     * @param cause
     * @param enableSuppression
     * @param writableStackTrace
     */
    public APNSConnectionException( String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super( message, cause, enableSuppression, writableStackTrace);
    }

    /**
     * Creates a new {@link APNSConnectionException} instance.
     *
     * @param message
     * @param cause
     */
    public APNSConnectionException( String message, Throwable cause) {
        super( message, cause);
    }

    /**
     * Creates a new {@link APNSConnectionException} instance.
     *
     * @param message
     */
    public APNSConnectionException( String message) {
        super( message);
    }

    /**
     * Creates a new {@link APNSConnectionException} instance.
     *
     * @param cause
     */
    public APNSConnectionException( Throwable cause) {
        super( cause);
    }

}
