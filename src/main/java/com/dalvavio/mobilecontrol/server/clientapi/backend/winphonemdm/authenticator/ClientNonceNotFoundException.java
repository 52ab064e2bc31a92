/*
 * Signals that a device has no stored client nonce, which the MD5 check needs; callers can catch
 * it apart from other authentication errors or as an AuthenticationException.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.authenticator;

public class ClientNonceNotFoundException extends AuthenticationException {

    private static final long serialVersionUID = 1049701128631277414L;

    public ClientNonceNotFoundException() {
        super();
    }

    public ClientNonceNotFoundException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public ClientNonceNotFoundException(String message) {
        super(message);
    }

    public ClientNonceNotFoundException(Throwable throwable) {
        super(throwable);
    }

}
