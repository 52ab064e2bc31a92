package com.dalvavio.mobilecontrol.server.commons.exception;

import javax.ws.rs.WebApplicationException;

import org.jboss.logging.Logger;

/**
 * Utility methods for exception handling/conversion
 *
 */

public class ExceptionUtilities {

    /**
     * Static helpers only, so the constructor is private.
     */
    private ExceptionUtilities() {}

    /**
     * Logs the given message as error and converts an ObjectNotFoundException into a WebApplicationException with http
     * status 404.
     */
    public static WebApplicationException handleObjectNotFoundExceptionForWebservices(final ObjectNotFoundException exception,
                                                                                      final String message,
                                                                                      final Logger logger) {
        // Only the caller's message is logged; the exception and its trace are dropped.
        logger.error(message);
        // The result is returned, not thrown, so the caller has to throw it.
        return new WebApplicationException(404);
    }

}
