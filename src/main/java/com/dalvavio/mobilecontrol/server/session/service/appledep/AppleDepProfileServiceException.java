/*
 * Checked exception for Apple DEP profile service failures, so callers must declare or catch it.
 * Each constructor only forwards its arguments to the matching Exception constructor.
 */
package com.dalvavio.mobilecontrol.server.session.service.appledep;

public class AppleDepProfileServiceException extends Exception {

    private static final long serialVersionUID = 6638037128960978161L;

    public AppleDepProfileServiceException() {

    }

    public AppleDepProfileServiceException(String message) {
        super(message);

    }

    public AppleDepProfileServiceException(Throwable cause) {
        super(cause);

    }

    public AppleDepProfileServiceException(String message, Throwable cause) {
        super(message, cause);

    }

    public AppleDepProfileServiceException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);

    }

}
