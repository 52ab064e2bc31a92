package com.dalvavio.mobilecontrol.server.commons.afw.playstore;

import com.google.api.client.googleapis.json.GoogleJsonError;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Represents the internal state of a processing asynchronous store layout bulk sync task.
 */
class StoreLayoutState implements Serializable
{
    private static final long serialVersionUID = -855892931623519946L;

    /**
     * Error identifiers that cause the current ongoing request to be retried via exponential backoff.
     */
    public static final List<String> RETRY_BACKOFF_ERROR_REASONS = List.of("rateLimitExceeded");

    /**
     * Http error code that causes the current ongoing request to be retried via exponential backoff.
     */
    public static final int ERROR_CODE_RETRY = 429;

    /**
     * Http error code that represents the "ok" state.
     */
    public static final int ERROR_CODE_OK = 200;

    /**
     * Status code that represents the "no retry needed" state.
     */
    public static final int ERROR_CODE_NO_RETRY = -1;

    /**
     * List of HTTP error codes that cause the current ongoing request to be retried via exponential backoff.
     */
    public static final List<Integer> RETRY_BACKOFF_ERROR_CODES = List.of(ERROR_CODE_RETRY);

    /**
     * Multiplicator for the exponential backoff delays.
     */
    public static final float RETRY_DELAY_MULTIPLICATOR = 1.5F;

    /**
     * Maximum count of retries.
     */
    public static final int MAX_RETRIES = 5;

    private final long customerId;

    private int retryCount = 0;
    private StoreLayoutStatePhase currentPhase = StoreLayoutStatePhase.SEND_MANAGED_SETTINGS;
    /**
     * Initial backoff delay of 2 minutes.
     */
    private long currentDelayInMillis = 2 * 60 * 1000L;
    /**
     * Concurrent map because batch callbacks write into it; cleared when a phase finishes.
     */
    private Map<String, Integer> entityStates = new ConcurrentHashMap<>();
    private boolean retryRequired = false;

    private UUID trackingId;

    public StoreLayoutState(long customerId)
    {
        this.trackingId = UUID.randomUUID();
        this.customerId = customerId;
    }

    /**
     * Returns the delay before the next attempt. The first retry keeps the initial 2 minutes; each
     * later one multiplies by 1.5: 120000, 180000, 270000, 405000, 607500 ms.
     */
    public long markRetry()
    {
        if (retryCount > 0)
        {
            currentDelayInMillis = (long) (currentDelayInMillis * RETRY_DELAY_MULTIPLICATOR);
        }
        retryCount++;
        // The flag is cleared so results of the retried batch decide afresh whether another retry
        // is needed.
        retryRequired = false;
        return currentDelayInMillis;
    }
    public void markCurrentPhaseAsFinished()
    {
        // A null phase means all phases are done; finishing again is then a no-op.
        if (currentPhase != null)
        {
            retryRequired = false;
            entityStates.clear();
            currentPhase = currentPhase.getNext();
        }
    }

    public void putSuccessfulEntityState(String id)
    {
        putEntityState(id, null);
    }

    public void putEntityState(String id, GoogleJsonError error)
    {
        entityStates.put(id, processGoogleJsonError(error));
    }

    public int processGoogleJsonError(GoogleJsonError error)
    {
        int state = determineStatusCode(error);
        // Or-assigned so one rate-limited entity keeps the whole batch marked for retry.
        retryRequired |= RETRY_BACKOFF_ERROR_CODES.contains(state);
        return state;
    }

    /**
     * A null error maps to 200. A 429 maps to 429 only if some error item has the reason
     * rateLimitExceeded; any other error, including a 429 without that reason, maps to -1 and is
     * not retried.
     */
    protected int determineStatusCode(GoogleJsonError error)
    {
        int state = ERROR_CODE_NO_RETRY;
        if (error == null)
        {
            state = ERROR_CODE_OK;
        }
        else if (RETRY_BACKOFF_ERROR_CODES.contains(error.getCode()))
        {
            // Items with a null reason are filtered out first.
            boolean rateLimitExceeded = error.getErrors().stream()
                    .filter(errorInfo -> errorInfo.getReason() != null)
                    .anyMatch(errorInfo -> RETRY_BACKOFF_ERROR_REASONS.contains(errorInfo.getReason()));

            if (rateLimitExceeded)
            {
                state = ERROR_CODE_RETRY;
            }
        }
        return state;
    }

    public String obtainLogPrefix()
    {
        return "[" + trackingId.toString() + "] ";
    }

    public boolean hasRetriesLeft()
    {
        // With MAX_RETRIES 5, retries are allowed while the count is 0 to 4.
        return retryCount < MAX_RETRIES;
    }

    public long getCurrentDelayInMillis()
    {
        return currentDelayInMillis;
    }

    public long getCustomerId()
    {
        return customerId;
    }

    public StoreLayoutStatePhase getCurrentPhase()
    {
        return currentPhase;
    }

    public Map<String, Integer> getEntityStates()
    {
        return entityStates;
    }

    public boolean isRetryRequired()
    {
        return retryRequired;
    }

    public int getRetryCount()
    {
        return retryCount;
    }
}
