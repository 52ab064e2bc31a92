package com.dalvavio.mobilecontrol.server.commons.api.dataformatter;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({ DebugMethodCallInterceptor.class })
public class DataFormatterServiceImpl implements DataFormatterService {

    private static final String FORMATTER_STATEMENT_OPEN = "${";
    private static final String FORMATTER_STATEMENT_CLOSE = "}";

    /** Factory for producing {@link DataFormatterStatement}s based on statement type. */
    static final DataFormatterStatementFactory FACTORY = new DataFormatterStatementFactory();

    /**
     * Returns the {@link DataFormatterStatement}s contained in the message using the {@link #getFactory()} method to parse them.
     *
     * @param message
     *            the message to parse for {@link DataFormatterStatement}s.
     * @return the list of {@link DataFormatterStatement}s contained in the message using the {@link #getFactory()} method to parse them.
     * @throws DataFormatterException
     *             if there were errors with the {@link DataFormatterStatement}s.
     */
    protected List<DataFormatterStatement> listStatements(String message) throws DataFormatterException {
        DataFormatterStatementFactory statementFactory = getFactory();
        // Returns null when the message has no complete ${...} pair, and null for a null message
        // too, so both yield an empty list. Nested or unclosed openers are not handled as a unit.
        String[] dataFormatterRawStatements = StringUtils.substringsBetween(message, FORMATTER_STATEMENT_OPEN, FORMATTER_STATEMENT_CLOSE);
        if (dataFormatterRawStatements == null) {
            return Collections.emptyList();
        }
        List<DataFormatterStatement> statements = new ArrayList<>(dataFormatterRawStatements.length);
        for (String rawStatement : dataFormatterRawStatements) {
            // The first malformed statement aborts the whole list with its exception.
            statements.add(statementFactory.produce(rawStatement));
        }
        return statements;
    }

    /**
     * @return the {@link DataFormatterStatementFactory}
     */
    DataFormatterStatementFactory getFactory() {
        return FACTORY;
    }

    @Override
    public void validateMessage(String message) throws DataFormatterException {
        // Validation just parses every statement and discards the result; any parse error is
        // thrown to the caller.
        listStatements(message);
    }

    @Override
    public String processMessage(String message, DataFormatterOptions options) throws DataFormatterException {
        String result = message;

        List<DataFormatterStatement> statements = listStatements(message);
        for (DataFormatterStatement statement : statements) {
            // The delimiters are added back so the exact text from the message is matched and
            // replaced.
            String fullRawStatement = FORMATTER_STATEMENT_OPEN + statement.getRawStatement() + FORMATTER_STATEMENT_CLOSE;
            // All copies of a repeated statement are replaced on its first pass; later duplicates
            // find nothing left to replace.
            result = StringUtils.replace(result, fullRawStatement, statement.process(options));
        }
        return result;
    }

}
