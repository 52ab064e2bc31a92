/*
 * A checked exception that implements ApiException, carrying a status code, a retry-after delay in
 * seconds and an ApiErrorInfo. Each constructor takes its message from error.getMessage(), so
 * error must not be null or a NullPointerException is thrown before the fields are set.
 */
package com.dalvavio.mobilecontrol.server.commons.useractivityverification;

import com.dalvavio.mobilecontrol.server.commons.api.ApiErrorInfo;
import com.dalvavio.mobilecontrol.server.commons.api.ApiException;

public class UserActivityVerificationServiceException extends Exception implements ApiException {
    
    private static final long serialVersionUID = -6450918398838855148L;
    private int statusCode;
    private long retryAfterSeconds;
    private ApiErrorInfo error;

    /**
     * Only this constructor sets retryAfterSeconds.
     */
    public UserActivityVerificationServiceException(ApiErrorInfo error, int statusCode, long retryAfterSeconds) {
        super(error.getMessage());
        this.statusCode = statusCode;
        this.retryAfterSeconds = retryAfterSeconds;
        this.error = error;
    }
    

    /**
     * retryAfterSeconds keeps its default of 0 here.
     */
    public UserActivityVerificationServiceException(ApiErrorInfo error, int statusCode) {
        super(error.getMessage());
        this.statusCode = statusCode;
        this.error = error;
    }
    
    /**
     * Keeps t as the cause, so the stack trace shows the underlying failure; retryAfterSeconds
     * stays 0.
     */
    public UserActivityVerificationServiceException(Throwable t, int statusCode, ApiErrorInfo error) {
        super(error.getMessage(), t);
        this.statusCode = statusCode;
        this.error = error;
    }
    
    @Override
    public int getStatusCode() {
        return statusCode;
    }
    
    @Override
    public long getRetryAfterSeconds() {
        return retryAfterSeconds;
    }

    @Override
    public ApiErrorInfo getError() {
        return error;
    }
    
}
