/*
 * Carries no message or cause; only its type distinguishes it.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep.exception;

public class AppleDepSessionExpiredException extends Exception {
    
    private static final long serialVersionUID = 3641482398627388200L;

}
