package com.dalvavio.mobilecontrol.server.commons.api.dataformatter;

import com.dalvavio.mobilecontrol.server.commons.api.dataformatter.DataFormatterException.DataFormatterErrorType;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Types supported for data formatting options.
 */
public enum DataFormatterType {
    /**
     * Format as a value representing a point on the timeline like a nice string representation of java.time.ZonedDateTime
     */
    DATETIME("datetime", DatetimeFormatterStatement.class),
    /**
     * Same as {@link #DATETIME} but without the time part.
     */
    DATE("date", DatetimeFormatterStatement.class),
    /**
     * Same as {@link #DATETIME} but without the date part.
     */
    TIME("time", DatetimeFormatterStatement.class);

    private Class<? extends DataFormatterStatement> statementType;
    private String transferName;
    /**
     * Built once at class load; duplicate transfer names would make toMap throw and stop the enum
     * from loading.
     */
    private static Map<String, DataFormatterType> nameToValueMap = Arrays.stream(DataFormatterType.values()).collect(Collectors.toMap(DataFormatterType::getTransferName, Function.identity()));
    /**
     * Sorted so the hint is stable, e.g. "date, datetime, time".
     */
    private static String validValuesHint = nameToValueMap.keySet().stream().sorted().collect(Collectors.joining(", "));

    private DataFormatterType(String transferName, Class<? extends DataFormatterStatement> statementType) {
        this.transferName = transferName;
        this.statementType = statementType;
    }

    /**
     * @return a short name for this value to be used in message input and more.
     */
    public String getTransferName() {
        return transferName;
    }

    /**
     * @return the human readable set of all possible names of this enum.
     */
    public static String getValidValuesHint() {
        return validValuesHint;
    }

    /**
     * @return the class implementing the data formatter statement for this type.
     */
    public Class<? extends DataFormatterStatement> getStatementType() {
        return statementType;
    }

    /**
     * Finds the {@link DataFormatterType} to ve used by the provided name.
     *
     * @param name
     *            the transfer name of the {@link DataFormatterType}.
     * @return the value with that transfer name.
     * @throws DataFormatterException
     *             if the provided name has no matching {@link DataFormatterType}.
     */
    public static DataFormatterType fromTransferName(String name) throws DataFormatterException {
        // Matching is exact and case sensitive, so "DateTime" is rejected.
        if (name != null && nameToValueMap.containsKey(name)) {
            return nameToValueMap.get(name);
        } else {
            throw new DataFormatterException("Could not find data formatter type", DataFormatterErrorType.TYPE_MALFORMED);
        }
    }
}
