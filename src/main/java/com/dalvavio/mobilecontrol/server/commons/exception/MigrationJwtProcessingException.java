package com.dalvavio.mobilecontrol.server.commons.exception;

/**
 * Exception used for JWT processing errors.
 * @see com.dalvavio.mobilecontrol.server.commons.util.jwtservice.MigrationJwt
 */
public class MigrationJwtProcessingException extends Exception {

    /**
     * The wrapped Throwable becomes the cause, and its toString() becomes this exception's
     * message.
     */
    private static final long serialVersionUID = 3743837970710709219L;

    /**
     * Constructor.
     * @param t The original {@link Throwable} that was thrown.
     */
    public MigrationJwtProcessingException(Throwable t) {
        super(t);
    }
}
