/*
 * Integer codes for authentication states. The missing-credentials and invalid-credentials codes
 * equal HTTP 407 and 401.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm;

public interface AuthState {
    public static final int AUTH_STATE_UNAUTHENTICATED = 0;
    public static final int AUTH_STATE_MISSING_CREDENTIALS = 407;
    public static final int AUTH_STATE_INVALID_CREDENTIALS = 401;
    public static final int AUTH_STATE_AUTHENTICATED = 212; 
}
