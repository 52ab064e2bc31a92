/*
 * Base for the batched managed-configuration callbacks: it logs each result through the logger its
 * subclass supplies and records it in the shared StoreLayoutState under the product id. A failure
 * is pretty-printed into the error log and stored in the state's entity map, which may set the
 * retry flag. It is then passed to the error consumer with the customer id.
 */
package com.dalvavio.mobilecontrol.server.commons.afw.playstore;

import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.http.HttpHeaders;
import com.google.api.services.androidenterprise.model.ManagedConfiguration;
import com.dalvavio.mobilecontrol.server.commons.afw.AbstractAndroidForWorkConnectionManager;

import java.io.IOException;
import java.util.function.BiConsumer;

import org.jboss.logging.Logger;

/**
 * Base callback for requests that change managed configurations, during bulk sync.
 */
public abstract class ManagedConfigurationCallback extends JsonBatchCallback<ManagedConfiguration>
{
    /**
     * Primitive, so the Long constructor argument is unboxed and a null customer id throws
     * NullPointerException at construction.
     */
    private long customerId;
    private String userId;
    private String productId;
    private BiConsumer<Long, GoogleJsonError> errorConsumer;
    private StoreLayoutState state;

    public ManagedConfigurationCallback(Long customerId, String userId, String productId, BiConsumer<Long, GoogleJsonError> errorConsumer, StoreLayoutState state)
    {
        this.customerId = customerId;
        this.productId = productId;
        this.userId = userId;
        this.errorConsumer = errorConsumer;
        this.state = state;
    }

    @Override
    public void onSuccess(ManagedConfiguration response, HttpHeaders responseHeaders) throws IOException
    {
        getLogger().debug(state.obtainLogPrefix() + "successfully changed managed app configuration for user with id \"" + userId + "\" and customer with id " + customerId + " and app \"" + productId + "\"");
        // Stores status 200 under the product id, replacing any earlier entry for the same app.
        state.putSuccessfulEntityState(productId);
    }

    @Override
    public void onFailure(GoogleJsonError e, HttpHeaders responseHeaders) throws IOException
    {
        // The error is serialized here before anything is recorded, so an IOException from
        // toPrettyString leaves both the state and the consumer untouched.
        getLogger().error(state.obtainLogPrefix() + "failed to change managed app configuration for user with id " + "\"" + userId
                + "\" and customer with id " + customerId + " and app \"" + productId + "\""
                + " googleJsonError: " + AbstractAndroidForWorkConnectionManager.JSON_FACTORY.toPrettyString(e));

        state.putEntityState(productId, e);
        errorConsumer.accept(customerId, e);
    }

    /**
     * Lets each subclass log under its own class name.
     */
    protected abstract Logger getLogger();

    public long getCustomerId()
    {
        return customerId;
    }

    public String getUserId()
    {
        return userId;
    }

    public String getProductId()
    {
        return productId;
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
