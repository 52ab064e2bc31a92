/*
 * Checked exception that carries a DataFormatterErrorType next to its message. Each error type
 * wraps exactly one DataFormatterApiErrorInfo, so a caller can map a failure to an API error
 * through getErrorType().getErrorInfo().
 */
package com.dalvavio.mobilecontrol.server.commons.api.dataformatter;

/**
 * Exception is raised when a {@link DataFormatterService} encounters an error.
 */
public class DataFormatterException extends Exception {
    private static final long serialVersionUID = -7395945939897850739L;

    /**
     * Enum for type of error.
     */
    public enum DataFormatterErrorType {
        /**
         * Each of the five error types points to a different one of the five
         * DataFormatterApiErrorInfo constants.
         */
        TYPE_MALFORMED(
                DataFormatterApiErrorInfo.INLINE_STATEMENT_TYPE_MALFORMED),
        VALUE_MALFORMED_DATETIME(
                DataFormatterApiErrorInfo.INLINE_STATEMENT_DATETIME_VALUE_MALFORMED),
        FORMAT_STYLE_MALFORMED_DATETIME(
                DataFormatterApiErrorInfo.INLINE_STATEMENT_DATETIME_FORMAT_STYLE_MALFORMED),
        STATEMENT_MALFORMED(
                DataFormatterApiErrorInfo.INLINE_STATEMENT_STATEMENT_MALFORMED),
        INTERNAL_ERROR(
                DataFormatterApiErrorInfo.INLINE_STATEMENT_INTERNAL_ERROR);

        private DataFormatterApiErrorInfo errorInfo;

        private DataFormatterErrorType(DataFormatterApiErrorInfo errorInfo) {
            this.errorInfo = errorInfo;
        }

        public DataFormatterApiErrorInfo getErrorInfo() {
            return errorInfo;
        }
    }

    private DataFormatterErrorType errorType;

    /**
     * The message holds internal detail such as the reason a lookup or parse failed. The
     * API-facing text comes from the error type.
     */
    public DataFormatterException(final String message, DataFormatterErrorType errorType) {
        super(message);
        this.errorType = errorType;
    }

    public DataFormatterErrorType getErrorType() {
        return errorType;
    }
}
