/*
 * Checked exception holding a message and an optional cause. Because it is marked rollback=true,
 * an EJB container passes it to the caller unwrapped and rolls back the active transaction.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep.exception;

import javax.ejb.ApplicationException;

@ApplicationException(rollback=true)
public class AppleDepPublicKeyCreationException extends Exception {
    
    private static final long serialVersionUID = 8419434364824736192L;

    public AppleDepPublicKeyCreationException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
    
    
    public AppleDepPublicKeyCreationException(String msg) {
        super(msg);
    }

}
