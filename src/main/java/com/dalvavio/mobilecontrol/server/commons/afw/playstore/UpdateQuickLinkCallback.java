/*
 * Records the outcome of one batched quick-link change on a store page in the sync's
 * StoreLayoutState. Success stores status 200 under the page id. A failure is logged, passed to
 * the error consumer with the customer id and then stored under the page id.
 */
package com.dalvavio.mobilecontrol.server.commons.afw.playstore;

import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.http.HttpHeaders;
import com.google.api.services.androidenterprise.model.StorePage;

import java.io.IOException;
import java.util.function.BiConsumer;

import org.jboss.logging.Logger;

/**
 * Handles insert requests for the quick links on the play store, during bulk sync.
 */
class UpdateQuickLinkCallback extends JsonBatchCallback<StorePage>
{
    private static final Logger LOGGER = Logger.getLogger(UpdateQuickLinkCallback.class);

    private String pageId;
    private Long customerId;
    private BiConsumer<Long, GoogleJsonError> errorConsumer;
    private StoreLayoutState state;

    public UpdateQuickLinkCallback(String pageId, Long customerId, BiConsumer<Long, GoogleJsonError> errorConsumer, StoreLayoutState state)
    {
        this.pageId = pageId;
        this.customerId = customerId;
        this.errorConsumer = errorConsumer;
        this.state = state;
    }

    @Override
    public void onSuccess(StorePage page, HttpHeaders headers) throws IOException
    {
        LOGGER.debug(state.obtainLogPrefix() + "successfully inserted quick links on page with id " + pageId + " for customer with id " + customerId);
        // A later result for the same page id overwrites this entry.
        state.putSuccessfulEntityState(pageId);
    }

    @Override
    public void onFailure(GoogleJsonError error, HttpHeaders headers) throws IOException
    {
        LOGGER.error(state.obtainLogPrefix() + "could not insert quick links on page with id " + pageId + " for customer with id " + customerId);
        errorConsumer.accept(customerId, error);
        // Recorded after the consumer runs; code 429 with reason rateLimitExceeded is stored as
        // 429 and sets the retry flag, while any other error is stored as -1.
        state.putEntityState(pageId, error);
    }

    public String getPageId()
    {
        return pageId;
    }

    public Long getCustomerId()
    {
        return customerId;
    }

    public BiConsumer<Long, GoogleJsonError> getErrorConsumer()
    {
        return errorConsumer;
    }

    /**
     * Returns the instance given to the constructor, not a copy.
     */
    public StoreLayoutState getState()
    {
        return state;
    }
}
