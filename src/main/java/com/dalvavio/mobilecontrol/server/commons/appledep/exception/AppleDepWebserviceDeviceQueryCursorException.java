/*
 * Rollback-marked checked exception that pairs a message or cause with an optional error key
 * string. The key is final, so it is fixed when the exception is built. The four constructors
 * differ only in which of message, cause and key they take.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep.exception;

import javax.ejb.ApplicationException;

@ApplicationException(rollback=true)
public class AppleDepWebserviceDeviceQueryCursorException extends Exception {

    private static final long serialVersionUID = 1903067877875138094L;
    
    /**
     * if possible the Abstract Apple DEP Webservice Result error key
     */
    private final String errorKey;

    public AppleDepWebserviceDeviceQueryCursorException(String msg, Throwable throwable, String errorkey) {
        super(msg, throwable);
        this.errorKey = errorkey;
    }
    
    
    public AppleDepWebserviceDeviceQueryCursorException(Throwable throwable, String errorkey) {
        super(throwable);
        this.errorKey = errorkey;
    }
    
    
    public AppleDepWebserviceDeviceQueryCursorException(String msg) {
        super(msg);
        this.errorKey = null;
    }
    
    
    public AppleDepWebserviceDeviceQueryCursorException(String msg, String errorKey) {
        super(msg);
        this.errorKey = errorKey;
    }


    /**
     * Returns null when the exception was built with the single-String constructor. Otherwise it
     * returns whatever key was passed in, which may itself be null.
     */
    public String getErrorKey() {
        return errorKey;
    }
    

}
