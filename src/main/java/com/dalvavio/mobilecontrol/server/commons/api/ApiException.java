package com.dalvavio.mobilecontrol.server.commons.api;

/**
 * Interface to be implemented by all exceptions that can be mapped to API REST responses.
 *
 */
public interface ApiException {

    /**
     * Returns the corresponding {@link ApiErrorInfo} for the error information. It defines more details of the error.
     *
     * @return the error info.
     */
    ApiErrorInfo getError();

    /**
     * Returns the corresponding http status code for this error.
     *
     * @return http status code for this errors.
     */
    int getStatusCode();

    /**
     * Returns the time in seconds the client should wait until a retry of the erroneous API request will be successful.
     *
     * @return seconds to wait.
     */
    long getRetryAfterSeconds();
}
