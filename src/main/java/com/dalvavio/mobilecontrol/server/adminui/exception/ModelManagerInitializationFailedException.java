/*
 * Checked exception with the usual constructors taking a message, a cause, or both, and adding no
 * state of its own.
 */
package com.dalvavio.mobilecontrol.server.adminui.exception;

public class ModelManagerInitializationFailedException extends Exception {

    private static final long serialVersionUID = 8374740775081522292L;

    public ModelManagerInitializationFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    public ModelManagerInitializationFailedException(String message) {
        super(message);
    }

    public ModelManagerInitializationFailedException(Throwable cause) {
        super(cause);
    }

}
