/*
 * Records the outcome of one batched store-cluster delete in the sync's StoreLayoutState. The
 * batch calls either onSuccess or onFailure, and either way the cluster id becomes a key in the
 * state's entity map. Failures are also logged and handed to the error consumer together with the
 * customer id.
 */
package com.dalvavio.mobilecontrol.server.commons.afw.playstore;

import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.http.HttpHeaders;

import java.io.IOException;
import java.util.function.BiConsumer;

import org.jboss.logging.Logger;

/**
 * Handles delete requests for store clusters on the play store application list, during bulk sync.
 */
class DeleteStoreClusterCallback extends JsonBatchCallback<Void>
{
    private static final Logger LOGGER = Logger.getLogger(DeleteStoreClusterCallback.class);

    private String clusterId;
    private Long customerId;
    private BiConsumer<Long, GoogleJsonError> errorConsumer;
    private StoreLayoutState state;

    public DeleteStoreClusterCallback(String clusterId, Long customerId, BiConsumer<Long, GoogleJsonError> errorConsumer, StoreLayoutState state)
    {
        this.clusterId = clusterId;
        this.customerId = customerId;
        this.errorConsumer = errorConsumer;
        this.state = state;
    }

    @Override
    public void onSuccess(Void result, HttpHeaders headers) throws IOException
    {
        LOGGER.debug(state.obtainLogPrefix() + "successfully removed store cluster with id " + clusterId);
        // Stores status 200 under the cluster id; a later result for the same id replaces it.
        state.putSuccessfulEntityState(clusterId);
    }

    @Override
    public void onFailure(GoogleJsonError error, HttpHeaders headers) throws IOException
    {
        LOGGER.error(state.obtainLogPrefix() + "could not remove store cluster with id " + clusterId + " for customer with id " + customerId);
        errorConsumer.accept(customerId, error);
        // A 429 error whose reasons include rateLimitExceeded is stored as 429 and sets the
        // state's retry flag; any other error, say a 404, is stored as -1.
        state.putEntityState(clusterId, error);
    }

    public String getClusterId()
    {
        return clusterId;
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
