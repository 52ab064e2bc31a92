/*
 * Represents one parsed date, datetime or time statement. initialize resolves the format style,
 * builds a localized DateTimeFormatter for the type, and parses the value into a ZonedDateTime.
 * process then formats that timestamp with the locale and zone from the caller's options, so
 * initialize must run before process. The instance holds this state between the two calls.
 */
package com.dalvavio.mobilecontrol.server.commons.api.dataformatter;

import com.dalvavio.mobilecontrol.server.commons.api.dataformatter.DataFormatterException.DataFormatterErrorType;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * Generic data formatter statement for {@link java.time.ZonedDateTime}s and the services that use them to process statements.
 */
public class DatetimeFormatterStatement implements DataFormatterStatement {

    private String rawStatement;
    private ZonedDateTime timestamp;
    private DateTimeFormatter dateTimeFormatter;

    @Override
    public DatetimeFormatterStatement initialize(String rawStatement, DataFormatterType type, String value,
            String formatStyleRaw)
            throws DataFormatterException {
        // The style is resolved first. With both a bad style and a bad value, for example
        // "datetime/notadate/huge", the error reported is FORMAT_STYLE_MALFORMED_DATETIME.
        final DateTimeFormatStyle formatStyle = DateTimeFormatStyle.fromTransferName(formatStyleRaw);

        if (DataFormatterType.DATETIME.equals(type)) {
            dateTimeFormatter = DateTimeFormatter.ofLocalizedDateTime(formatStyle.getFormatStyle());
        } else if (DataFormatterType.DATE.equals(type)) {
            dateTimeFormatter = DateTimeFormatter.ofLocalizedDate(formatStyle.getFormatStyle());
        } else if (DataFormatterType.TIME.equals(type)) {
            dateTimeFormatter = DateTimeFormatter.ofLocalizedTime(formatStyle.getFormatStyle());
        }
        this.rawStatement = rawStatement;
        try {
            // The value must be ISO-8601 with an offset or zone, such as
            // "2007-12-03T10:15:30+01:00". A plain "2007-12-03" fails here.
            timestamp = ZonedDateTime.parse(value);
        } catch (DateTimeParseException e) {
            throw new DataFormatterException("Could not parse timestamp", DataFormatterErrorType.VALUE_MALFORMED_DATETIME);
        }
        return this;
    }

    @Override
    public String process(DataFormatterOptions options) {
        // The override zone converts the instant to that zone. For example, 10:15:30+01:00
        // formatted with UTC shows 09:15:30.
        return dateTimeFormatter.withLocale(options.getLocale())
                .withZone(options.getTimezone())
                .format(timestamp);
    }

    @Override
    public String getRawStatement() {
        return rawStatement;
    }

    /**
     * @return the timestamp contained in the statement.
     */
    public ZonedDateTime getTimestamp() {
        return timestamp;
    }

    /**
     * @return the {@link DateTimeFormatter} that has been configured for processing this statement.
     */
    public DateTimeFormatter getDateTimeFormatter() {
        return dateTimeFormatter;
    }
}
