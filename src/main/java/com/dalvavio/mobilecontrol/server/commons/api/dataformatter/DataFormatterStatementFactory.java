package com.dalvavio.mobilecontrol.server.commons.api.dataformatter;

import com.dalvavio.mobilecontrol.server.commons.api.dataformatter.DataFormatterException.DataFormatterErrorType;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jboss.logging.Logger;

/**
 * Factory for producing {@link DataFormatterStatement}s based on statement type.
 */
public class DataFormatterStatementFactory {
    private static final Logger LOGGER = Logger.getLogger(DataFormatterStatementFactory.class);

    /** Pattern to parse a rawStatement like 'datetime/2007-12-03T10:15:30+01:00/medium' */
    private static final Pattern STATEMENT_PATTERN = Pattern.compile("^(\\w+)/(.+)/(\\w+)$");
    public static final String COULD_NOT_INSTANTIATE_DATA_FORMATTER_STATEMENT_FOR_TYPE_S_S =
            "Could not instantiate DataFormatterStatement for type %s: %s";

    /**
     * Produces a {@link DataFormatterStatement} based on the raw statement text parsed and the type contained in it.
     *
     * @param rawStatement
     *            the raw statement like 'datetime/2007-12-03T10:15:30+01:00/medium' to be parsed.
     * @return the data formatter statement.
     * @throws DataFormatterException
     *             when the statement could not be produced.
     */
    public DataFormatterStatement produce(String rawStatement) throws DataFormatterException {
        Matcher matcher = STATEMENT_PATTERN.matcher(rawStatement);
        // The groupCount check always holds for this pattern; matching is what decides. The greedy
        // middle group means 'datetime/a/b/short' gives a value of 'a/b'.
        if (matcher.find() && matcher.groupCount() == 3) {
            // An unknown type throws TYPE_MALFORMED here, before any reflection is attempted.
            DataFormatterType formatterType = DataFormatterType.fromTransferName(matcher.group(1));
            try {
                Class<? extends DataFormatterStatement> statementType = formatterType.getStatementType();
                // Each statement class needs a public no-argument constructor, otherwise
                // NoSuchMethodException becomes INTERNAL_ERROR.
                Constructor<?> defaultConstructor = statementType.getConstructor();
                DataFormatterStatement statement = (DataFormatterStatement) defaultConstructor.newInstance();
                // A new instance is made per statement because initialize stores the parsed state
                // in the object.
                return statement.initialize(rawStatement,
                        formatterType,
                        matcher.group(2),
                        matcher.group(3));
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException | SecurityException | NoSuchMethodException e) {
                String error = String.format(COULD_NOT_INSTANTIATE_DATA_FORMATTER_STATEMENT_FOR_TYPE_S_S,
                        formatterType,
                        e.getMessage());
                LOGGER.error(error, e);
                throw new DataFormatterException(error, DataFormatterErrorType.INTERNAL_ERROR);
            }
        }
        throw new DataFormatterException("Could not parse formatter statement", DataFormatterErrorType.STATEMENT_MALFORMED);
    }
}
