/*
 * Rollback-marked checked exception that carries an HTTP status code and an error key alongside
 * the message. Both are filled in after construction through setters that return this, so they can
 * be chained inside a throw expression.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep.exception;

import javax.ejb.ApplicationException;

@ApplicationException(rollback=true)
public class AppleDepWebserviceException extends Exception {
    
    private static final long serialVersionUID = 9070857259844522222L;

    private int httpStatusCode;

    private String appleErrorKey;

    public AppleDepWebserviceException() {
    }

    public AppleDepWebserviceException(String message) {
        super(message);
    }

    public AppleDepWebserviceException(String message, Throwable throwable) {
        super(message, throwable);
    }

    /**
     * Returns 0 if setHttpStatusCode was never called, because the int field keeps its default;
     * getAppleErrorKey likewise returns null until set.
     */
    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public AppleDepWebserviceException setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
        return this;
    }

    public String getAppleErrorKey() {
        return appleErrorKey;
    }

    public AppleDepWebserviceException setAppleErrorKey(String appleErrorKey) {
        this.appleErrorKey = appleErrorKey;
        return this;
    }

}
