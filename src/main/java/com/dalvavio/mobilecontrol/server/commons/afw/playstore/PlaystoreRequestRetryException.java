package com.dalvavio.mobilecontrol.server.commons.afw.playstore;

import javax.ejb.ApplicationException;

/**
 * This exception indicates, that the currently running asynchronous task has to be retried again at a later
 * point in time, due to some play store related reason.
 * <p>
 * It does not cause transaction rollback.
 */
@ApplicationException(rollback = false)
public class PlaystoreRequestRetryException extends Exception
{
    private static final long serialVersionUID = 2767585081321672456L;

    /**
     * True when the task gave up because no retries are left, false when it should be scheduled
     * again.
     */
    private boolean retryLimitExceeded;

    public PlaystoreRequestRetryException(boolean retryLimitExceeded)
    {
        this.retryLimitExceeded = retryLimitExceeded;
    }

    public boolean isRetryLimitExceeded()
    {
        return retryLimitExceeded;
    }
}
