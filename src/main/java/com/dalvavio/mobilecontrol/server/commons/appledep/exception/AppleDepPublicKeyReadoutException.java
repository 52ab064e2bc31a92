/*
 * Checked exception that only carries a message and an optional cause. Its ApplicationException
 * rollback marking makes an EJB container rethrow it as is and roll back the current transaction.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep.exception;

import javax.ejb.ApplicationException;

@ApplicationException(rollback=true)
public class AppleDepPublicKeyReadoutException extends Exception {
    
    private static final long serialVersionUID = -714720845598585995L;

    public AppleDepPublicKeyReadoutException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
    
    
    public AppleDepPublicKeyReadoutException(String msg) {
        super(msg);
    }

}
