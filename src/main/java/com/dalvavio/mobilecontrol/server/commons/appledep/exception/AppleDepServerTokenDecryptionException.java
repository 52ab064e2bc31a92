/*
 * Message-and-cause checked exception marked rollback=true. An EJB business method throwing it
 * therefore reaches its caller unwrapped while the container marks the running transaction for
 * rollback.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep.exception;

import javax.ejb.ApplicationException;

@ApplicationException(rollback=true)
public class AppleDepServerTokenDecryptionException extends Exception {
    
    private static final long serialVersionUID = 1903067877875138094L;

    public AppleDepServerTokenDecryptionException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
    
    
    public AppleDepServerTokenDecryptionException(String msg) {
        super(msg);
    }

}
