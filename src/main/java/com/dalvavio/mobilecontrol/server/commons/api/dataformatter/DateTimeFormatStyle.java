package com.dalvavio.mobilecontrol.server.commons.api.dataformatter;

import com.dalvavio.mobilecontrol.server.commons.api.dataformatter.DataFormatterException.DataFormatterErrorType;

import java.time.format.FormatStyle;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Values of {@link FormatStyle} publishable as enum values.
 */
public enum DateTimeFormatStyle {
    FULL("full", FormatStyle.FULL),
    LONG("long", FormatStyle.LONG),
    MEDIUM("medium", FormatStyle.MEDIUM),
    SHORT("short", FormatStyle.SHORT);

    private String transferName;
    private FormatStyle formatStyle;
    /**
     * Transfer names must be unique, otherwise toMap throws while the class loads.
     */
    private static Map<String, DateTimeFormatStyle> nameToValueMap = Arrays.stream(DateTimeFormatStyle.values()).collect(Collectors.toMap(DateTimeFormatStyle::getTransferName, Function.identity()));
    /**
     * Sorted alphabetically: "full, long, medium, short".
     */
    private static String validValuesHint = nameToValueMap.keySet().stream().sorted().collect(Collectors.joining(", "));

    private DateTimeFormatStyle(String transferName, FormatStyle formatStyle) {
        this.transferName = transferName;
        this.formatStyle = formatStyle;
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
     * @return the format style from {@link java.time} which is the base of the {@link DateTimeFormatStyle}.
     */
    public FormatStyle getFormatStyle() {
        return formatStyle;
    }

    /**
     * Finds the {@link DateTimeFormatStyle} to ve used by the provided name.
     *
     * @param name
     *            the transfer name of the {@link DateTimeFormatStyle}.
     * @return the value with that transfer name.
     * @throws DataFormatterException
     *             if the provided name has no matching {@link DateTimeFormatStyle}.
     */
    public static DateTimeFormatStyle fromTransferName(String name) throws DataFormatterException {
        // Blank and unknown names are both rejected with the same error type; matching is case
        // sensitive.
        if (StringUtils.isBlank(name) || !nameToValueMap.containsKey(name)) {
            throw new DataFormatterException("Could not find date time format style",
                    DataFormatterErrorType.FORMAT_STYLE_MALFORMED_DATETIME);
        } else {
            return nameToValueMap.get(name);
        }
    }
}
