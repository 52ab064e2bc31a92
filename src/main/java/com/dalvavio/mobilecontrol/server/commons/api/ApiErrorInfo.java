package com.dalvavio.mobilecontrol.server.commons.api;

import org.owasp.html.Sanitizers;

/**
 * Interface used for defining the MDM API errors link to the documentation.
 *
 */
public interface ApiErrorInfo {

    /**
     * enum with common error scenarios.
     *
     */
    public enum CommonError implements ApiErrorInfo {
        INTERNAL_ERROR("MOBCOM0001", "internalError",
                "An unknown error occured", "");

        private String error;
        private String message;
        private String code;
        private String docUrl;

        CommonError(final String code, final String error, final String message, final String docUrl) {
            this.code = code;
            this.error = error;
            this.message = message;
            this.docUrl = docUrl;
        }

        @Override
        public String getErrorId() {
            return error;
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public String getCode() {
            return code;
        }

        @Override
        public String getDocUrl() {
            return docUrl;
        }
    }

    /**
     * Creates a modified version of the ApiErrorInfo using the given error message parameter.
     *
     * @param params
     *            set of parameters used to create the modified message.
     * @return a modified version of the ApiErrorInfo using the given error message parameter.
     */
    default ApiErrorInfo buildWithMessageParam(Object... params) {
        // The values are read once here, so the returned object keeps the ones this instance had
        // at the time of the call.
        final String message = getMessage();
        final String errorId = getErrorId();
        final String docUrl = getDocUrl();
        final String code = getCode();

        // Escape given parameters by policy.
        final Object[] sanitizedParams = new Object[params.length];
        // Only String parameters are passed through the formatting sanitizer; other types go into
        // the message unchanged.
        for (int i = 0; i < params.length; i++) {
            if (params[i] instanceof String) {
                sanitizedParams[i] = Sanitizers.FORMATTING.sanitize((String)params[i]);
            } else {
                sanitizedParams[i] = params[i];
            }
        }

        return new ApiErrorInfo() {

            @Override
            public String getMessage() {
                // Formatting happens on each call; a message with more placeholders than
                // parameters makes String.format throw.
                return String.format(message, sanitizedParams);
            }

            @Override
            public String getErrorId() {
                return errorId;
            }

            @Override
            public String getDocUrl() {
                return docUrl;
            }

            @Override
            public String getCode() {
                return code;
            }
        };
    }

    /**
     * Returns the error Id.
     * @return the error Id.
     */
    public String getErrorId();

    /**
     * Returns the error message.
     * @return the error message.
     */
    public String getMessage();

    /**
     * Returns the error code.
     * @return the error code.
     */
    public String getCode();

    /**
     * Returns the documentation link.
     * @return the documentation link.
     */
    public String getDocUrl();
}
