package com.dalvavio.mobilecontrol.server.commons.api.dataformatter;

/**
 * Contract for {@link DataFormatterStatement}s and the services that use them to process messages.
 */
public interface DataFormatterStatement {

    /**
     * Initializes a new {@link DataFormatterStatement}.
     *
     * @param rawStatement
     *            the raw statement which was parsed by this {@link DataFormatterStatement}.
     * @param type
     *            the type contained in the statement.
     * @param value
     *            the value after the type in the statement.
     * @param formatStyleRaw
     *            the raw format style in the statement.
     * @return the data formatter statement.
     * @throws DataFormatterException if the {@link DataFormatterStatement} could not be initialized correctly.
     */
    public DataFormatterStatement initialize(String rawStatement, DataFormatterType type, String value, String formatStyleRaw) throws DataFormatterException;

    /**
     * Processes the currently initialized statements with the given {@link DataFormatterOptions}.
     *
     * @param options
     *            {@link DataFormatterOptions} containing locale and timezone for datetime processing (other types of data formatter statements will ignore it).
     * @return the processed value.
     * @throws DataFormatterException
     *             if the data can not be processed.
     */
    public String process(DataFormatterOptions options) throws DataFormatterException;

    /**
     * @return the raw statement.
     */
    public String getRawStatement();
}
