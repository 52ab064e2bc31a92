/*
 * Plain checked exception offering the five standard Exception constructors, each passing straight
 * to the superclass. It has no ApplicationException marking, so under EJB defaults a checked
 * exception like this reaches the caller without forcing a transaction rollback.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep.exception;

public class AppleDepServiceException extends Exception {
    
    private static final long serialVersionUID = -2345909845425780274L;

    public AppleDepServiceException() {
        super();
    }

    
    public AppleDepServiceException(String message) {
        super(message);
    }

    
    public AppleDepServiceException(Throwable cause) {
        super(cause);
    }

    
    public AppleDepServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    
    public AppleDepServiceException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
