package com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.authenticator;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Cred;

/**
 * Super class of all Authenticator with a factory method to get a instance of the correct Authenticator, based on the supplied credentials
 */
public abstract class Authenticator {
    /**
     * Splits username from password, and also ends the hashed part before the nonce in the MD5
     * scheme.
     */
    public static final String SEPARATOR = ":";
    public static final String AUTH_TYPE_BASIC = "syncml:auth-basic";
    public static final String AUTH_TYPE_MD5 = "syncml:auth-md5";
    public static final String AUTH_FORMAT_BASE64 = "b64";
    public static final String AUTH_FORMAT_CLEAR = "clear";

    /**
     * This factory method checks all supported auth-types against the one reported in the supplied Cred object and
     * returns an Authenticator instance that can validate credentials of that type
     */
    public static Authenticator getInstance(Cred cred) throws AuthenticationException {
        // A null Cred or null Meta ends in a NullPointerException here, not in an
        // AuthenticationException.
        String type = cred.getMeta().getType();
        if (type == null)
            throw new AuthenticationException("credentials don't contain auth-type information");
        // Matching is exact and case-sensitive, so "SyncML:Auth-Basic" falls through to the
        // exception below.
        if (type.equals(AUTH_TYPE_BASIC))
            return new BasicAuthenticator();
        else if (type.equals(AUTH_TYPE_MD5))
            return new Md5Authenticator();
        else
            throw new AuthenticationException("no Authenticator found for type=" + type);
    }

    /**
     * checks the login
     *
     * @return true if login is valid, else false
     */
    public abstract boolean login(Cred cred, Device device) throws AuthenticationException;
}
