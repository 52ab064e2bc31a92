package com.dalvavio.mobilecontrol.server.commons.exception;

// Sending a message (mail, push, queue) failed.
public class MessagingException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The only constructor; the message is cause.toString(), or null for a null cause.
     */
    public MessagingException(final Throwable cause) {
        super(cause);
    }
}
