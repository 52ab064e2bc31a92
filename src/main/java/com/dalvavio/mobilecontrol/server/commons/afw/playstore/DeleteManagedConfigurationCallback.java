package com.dalvavio.mobilecontrol.server.commons.afw.playstore;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.http.HttpHeaders;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwApp;

import java.io.IOException;
import java.util.function.BiConsumer;

import org.jboss.logging.Logger;

/**
 * Handles delete requests for managed configurations, during bulk sync.
 * On failure the app is marked so that its restrictions schema gets removed on the next sync.
 */
class DeleteManagedConfigurationCallback extends ManagedConfigurationCallback
{
    private static final Logger LOGGER = Logger.getLogger(DeleteManagedConfigurationCallback.class);

    /**
     * The app whose property is changed on failure; never null when a delete fails, or onFailure
     * throws.
     */
    private ApprovedAfwApp app;

    /**
     * Same arguments as the base callback, plus the app that gets the remove-on-next-sync mark.
     */
    public DeleteManagedConfigurationCallback(Long customerId, String userId, String productId, BiConsumer<Long, GoogleJsonError> errorConsumer, StoreLayoutState state, ApprovedAfwApp app)
    {
        super(customerId, userId, productId, errorConsumer, state);
        this.app = app;
    }

    @Override
    public void onFailure(GoogleJsonError error, HttpHeaders headers) throws IOException
    {
        // The flag is set before the shared failure handling, so the app is marked even if logging
        // or the error consumer throws.
        app.setProperty("AndroidForWorkAppRestrictionsSchemaRemoveOnNextSync", "1");
        super.onFailure(error, headers);
    }

    @Override
    protected Logger getLogger()
    {
        return LOGGER;
    }

    public ApprovedAfwApp getApp()
    {
        return app;
    }
}
