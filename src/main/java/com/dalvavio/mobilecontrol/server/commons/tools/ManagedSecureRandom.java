/*
 * Hands out a new SecureRandom on each getInstance call; the private constructor keeps the class
 * from being instantiated.
 */
package com.dalvavio.mobilecontrol.server.commons.tools;

import java.security.SecureRandom;

public class ManagedSecureRandom {

    public final static SecureRandom getInstance() {
        return new SecureRandom();
    }

    private ManagedSecureRandom() {
        // do not use
    }
}
