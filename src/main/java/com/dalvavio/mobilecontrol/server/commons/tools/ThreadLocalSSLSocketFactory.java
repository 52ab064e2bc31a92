/*
 * Gives each thread its own socket factory: set stores it for the calling thread, getDefault
 * returns it, and remove clears it.
 */
package com.dalvavio.mobilecontrol.server.commons.tools;

import javax.net.SocketFactory;

public abstract class ThreadLocalSSLSocketFactory extends SocketFactory {

    private static ThreadLocal<SocketFactory> threadLocal = new ThreadLocal<>();


    /**
     * Hides SocketFactory.getDefault, so calls made through this class name get the current
     * thread's factory. Throws IllegalStateException until set has run on this thread.
     */
    public static SocketFactory getDefault() {
        SocketFactory socketFactory = threadLocal.get();
        if (socketFactory == null) {
            throw new IllegalStateException("There is no socketFactory, it has to be set first");
        }
        return socketFactory;
    }

    public static void set(SocketFactory socketFactory) {
        if (socketFactory == null) {
            throw new IllegalArgumentException("SocketFactory must not be null");
        }
        threadLocal.set(socketFactory);
    }

    /**
     * A reused thread, such as one in a pool, keeps its factory until this runs, so call it once
     * the work that needed the factory ends.
     */
    public static void remove() {
        threadLocal.remove();
    }

}
