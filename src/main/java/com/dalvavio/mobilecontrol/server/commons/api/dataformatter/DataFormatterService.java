package com.dalvavio.mobilecontrol.server.commons.api.dataformatter;

/**
 * Provides functionality related to the dataformatter some of which is accessed by the Api the rest can be used by the server tier directly.
 * <p>
 * This is to give {@link DataFormatterService} the ability to control formatting for example of dates based on inline tags of cloud messages.
 */
public interface DataFormatterService {

    /**
     * Validates the message for malformed statements.
     * 
     * @param message
     *            the message to be processed.
     * @throws DataFormatterException
     *             if there were errors.
     */
    void validateMessage(String message) throws DataFormatterException;

    /**
     * Processes the message and puts the values into the message.
     * 
     * @param message
     *            the message to be processed.
     * @param options
     *            {@link DataFormatterOptions} containing locale and timezone for datetime processing (other types of data formatter statements will ignore it).
     * @return the message with the valid data inside.
     * @throws DataFormatterException
     *             if there were errors.
     */
    String processMessage(String message, DataFormatterOptions options) throws DataFormatterException;
}
