/*
 * Records the outcome of one batched store-cluster insert in the sync's StoreLayoutState. On
 * success or failure the page id is written to the state's entity map. Failures are also logged
 * with the cluster name and passed to the error consumer together with the customer id.
 */
package com.dalvavio.mobilecontrol.server.commons.afw.playstore;

import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.http.HttpHeaders;
import com.google.api.services.androidenterprise.model.StoreCluster;

import java.io.IOException;
import java.util.function.BiConsumer;

import org.jboss.logging.Logger;

/**
 * Handles insert requests for store clusters on the play store application list, during bulk sync.
 */
class InsertStoreClusterCallback extends JsonBatchCallback<StoreCluster>
{
    private static final Logger LOGGER = Logger.getLogger(InsertStoreClusterCallback.class);

    /**
     * Used in log messages and returned by its getter; the entity map is keyed by page id instead.
     */
    private String clusterName;
    private String pageId;
    private Long customerId;
    private BiConsumer<Long, GoogleJsonError> errorConsumer;
    private StoreLayoutState state;

    public InsertStoreClusterCallback(String pageId, Long customerId, String clusterName, BiConsumer<Long, GoogleJsonError> errorConsumer, StoreLayoutState state)
    {
        this.pageId = pageId;
        this.customerId = customerId;
        this.clusterName = clusterName;
        this.errorConsumer = errorConsumer;
        this.state = state;
    }

    @Override
    public void onSuccess(StoreCluster cluster, HttpHeaders headers) throws IOException
    {
        LOGGER.debug(state.obtainLogPrefix() + "successfully inserted store cluster with name \"" + clusterName + "\"on page with id " + pageId + " for customer with id " + customerId);
        // Keyed by page id, so when several clusters are inserted on one page the map keeps a
        // single entry for that page, holding whichever result was recorded last.
        state.putSuccessfulEntityState(pageId);
    }

    @Override
    public void onFailure(GoogleJsonError error, HttpHeaders headers) throws IOException
    {
        LOGGER.error(state.obtainLogPrefix() + "could not insert store cluster with name \"" + clusterName + "\"on page with id " + pageId + " for customer with id " + customerId);
        errorConsumer.accept(customerId, error);
        // The error is stored as 429 and sets the retry flag only for code 429 with reason
        // rateLimitExceeded; otherwise it is stored as -1.
        state.putEntityState(pageId, error);
    }

    public String getClusterName()
    {
        return clusterName;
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

    public StoreLayoutState getState()
    {
        return state;
    }
}
