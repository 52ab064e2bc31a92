/*
 * Checked exception for reCAPTCHA verification failures, so callers must catch or declare it. Each
 * constructor passes its arguments unchanged to the matching Exception constructor.
 */
package com.dalvavio.mobilecontrol.server.commons.recaptcha;

public class ReCaptchaException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReCaptchaException() {
        super();
    }

    /**
     * Passing false for enableSuppression or writableStackTrace turns off suppressed exceptions or
     * stack trace capture, as in Exception.
     */
    public ReCaptchaException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public ReCaptchaException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReCaptchaException(String message) {
        super(message);
    }

    public ReCaptchaException(Throwable cause) {
        super(cause);
    }

}
