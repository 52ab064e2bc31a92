/*
 * Holds the API error descriptions for failures while parsing inline data formatter statements.
 * Each constant carries a code, an error id and a message, and all of them share one documentation
 * link. The messages are built when the enum initializes, so the enums they quote are loaded at
 * that point.
 */
package com.dalvavio.mobilecontrol.server.commons.api.dataformatter;

import com.dalvavio.mobilecontrol.server.commons.api.ApiConstants;
import com.dalvavio.mobilecontrol.server.commons.api.ApiErrorInfo;

/**
 * DataFormatter API Error Information.
 */
public enum DataFormatterApiErrorInfo implements ApiErrorInfo {

    /**
     * The hint is the sorted transfer names joined with ", ", so this message ends with "date,
     * datetime, time".
     */
    INLINE_STATEMENT_TYPE_MALFORMED(
            "SMCDTFRMT0001", "dataFormatterInlineStatementTypeMalformed",
            "Message contains inline data formatter statement with malformed type, allowed are "
                    + DataFormatterType.getValidValuesHint()),
    INLINE_STATEMENT_DATETIME_VALUE_MALFORMED(
            "SMCDTFRMT0002", "dataFormatterInlineStatementValueMalformedDatetime",
            "Message contains inline data formatter statement with malformed value, allowed are "
                    + "values like '2007-12-03T10:15:30+01:00"),
    /**
     * Here the hint resolves to "full, long, medium, short".
     */
    INLINE_STATEMENT_DATETIME_FORMAT_STYLE_MALFORMED(
            "SMCDTFRMT0003", "dataFormatterInlineStatementFormatStyleMalformedDatetime",
            "Message contains inline data formatter statement with malformed format type, allowed are "
                    + DateTimeFormatStyle.getValidValuesHint()),
    INLINE_STATEMENT_STATEMENT_MALFORMED(
            "SMCDTFRMT0004", "dataFormatterInlineStatementStatementMalformed",
            "Message contains malformed inline data formatter statement, allowed are statements like "
                    + "${datetime/2009-01-01T12:00:00+01:00/medium}"),
    INLINE_STATEMENT_INTERNAL_ERROR(
            "SMCDTFRMT0005", "dataFormatterInlineStatementInternalError",
            "Message contains a valid inline data formatter statement, but there were internal server errors");

    /**
     * Set once by the constructor and only read afterwards.
     */
    private String code;
    private String errorId;
    private String message;

    private DataFormatterApiErrorInfo(String code, String errorId, String message) {
        this.code = code;
        this.errorId = errorId;
        this.message = message;
    }

    @Override
    public String getCode() {
        return code;
    }

    /**
     * Every constant returns the same shared link rather than an entry of its own.
     */
    @Override
    public String getDocUrl() {
        return ApiConstants.API_DOC_LINK;
    }

    @Override
    public String getErrorId() {
        return errorId;
    }

    @Override
    public String getMessage() {
        return message;
    }

}
