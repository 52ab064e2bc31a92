package com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol;

/**
 * Exception class. Will be thrown in the case an exception occurs while creating
 * a security token in the WinPhoneSecurityTokenFactory.
 */
public class WinPhoneSecurityTokenFactoryException extends Exception {

    /**
     * Fixed at 1. Changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1;

    /**
     * Default constructor for the WinPhoneSecurityTokenFactoryException exception
     */
    public WinPhoneSecurityTokenFactoryException() {}
    
    /**
     * Constructor for the WinPhoneSecurityTokenFactoryException exception with a 
     * message describing the error condition as well as the original cause.
     * 
     * @param message Message describing the error condition
     * @param cause Original cause for the exception
     */
    public WinPhoneSecurityTokenFactoryException(String message, Throwable cause) {
        // Used by the token factory to wrap every construction failure. The original exception
        // stays available through getCause.
        super(message, cause);
    }

    /**
     * Constructor for the WinPhoneSecurityTokenFactoryException exception
     * 
     * @param message message describing the error condition
     */
    public WinPhoneSecurityTokenFactoryException(String message) {
        super(message);
    }

    /**
     * Constructor for the WinPhoneSecurityTokenFactoryException exception containing the 
     * original cause for the exception.
     * 
     * @param cause Original cause for the exception
     */
    public WinPhoneSecurityTokenFactoryException(Throwable cause) {
        super(cause);
    }

}
