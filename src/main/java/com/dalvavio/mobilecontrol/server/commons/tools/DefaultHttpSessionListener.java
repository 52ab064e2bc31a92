package com.dalvavio.mobilecontrol.server.commons.tools;

import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.commons.codec.digest.DigestUtils;
import org.jboss.logging.Logger;

/**
 * Default HTTP session listener that is inherited by the concrete implementations.
 * It performs a logging and sets the max inactive interval for user sessions.
 */
public abstract class DefaultHttpSessionListener implements HttpSessionListener {

    /**
     * Number of user sessions.
     */
    private final AtomicLong sessionCounter = new AtomicLong(0L);

    /**
     * Returns the logger.
     *
     * @return the logger.
     */
    protected abstract Logger getLogger();

    /**
     * Gets the name of the security domain.
     *
     * @return Name of security domain.
     */
    protected abstract String getSecurityDomain();

    /**
     * Gets maximal inactive interval (in seconds).
     *
     * @return Maximal inactive interval (in seconds).
     */
    protected abstract int getMaxInactiveInterval();

    /**
     * The counter increments on every created session, so the logged count only stays accurate if
     * the container reports every destroy as well.
     */
    @Override
    public void sessionCreated(HttpSessionEvent httpSessionEvent) {
        // The raw session id is never logged, only its SHA-256 hex digest. Entries for the same
        // session still correlate, because the same id always gives the same hash.
        getLogger().info("Created session with id=" + DigestUtils.sha256Hex(httpSessionEvent.getSession().getId()) + ", new number of sessions is " + sessionCounter.incrementAndGet());
        // The interval is in seconds. A value of zero or less means the session never times out.
        httpSessionEvent.getSession().setMaxInactiveInterval(getMaxInactiveInterval());
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent httpSessionEvent) {
        // If a destroy arrives without a matching create, the count can go negative.
        getLogger().info("Destroyed session with id=" + DigestUtils.sha256Hex(httpSessionEvent.getSession().getId()) + ", new number of sessions is " + sessionCounter.decrementAndGet());
    }
}
