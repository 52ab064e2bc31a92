/*
 * Unchecked exception whose only constructor wraps the Throwable that stopped keystore creation.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

public class KeystoreCreationServiceException extends RuntimeException {


    private static final long serialVersionUID = 7943824825839480310L;

    public KeystoreCreationServiceException(final Throwable t) {
        super(t);
    }

}
