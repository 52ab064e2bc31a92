package com.dalvavio.mobilecontrol.server.commons.exception;

/**
 * Exception which should be thrown if a JMS message should be redelivered on current JMS server node.
 *
 * @see javax.jms.JMSRuntimeException
 */
public class MessageRedeliveryException extends RuntimeException {
    /**
     * Unchecked, so it can leave message listener methods that do not declare checked exceptions.
     */
    private static final long serialVersionUID = 2652011768507944563L;

    public MessageRedeliveryException(String message) {
        super(message);
    }
}
