/*
 * Update variant of the managed-configuration callback: it adds no behavior of its own and only
 * supplies a logger, so the base class handles successes and failures.
 */
package com.dalvavio.mobilecontrol.server.commons.afw.playstore;

import com.google.api.client.googleapis.json.GoogleJsonError;

import java.util.function.BiConsumer;

import org.jboss.logging.Logger;

/**
 * Handles update requests for managed configurations, during bulk sync.
 */
class UpdateManagedConfigurationCallback extends ManagedConfigurationCallback
{
    /**
     * Gives log lines this class's name.
     */
    private static final Logger LOGGER = Logger.getLogger(UpdateManagedConfigurationCallback.class);

    public UpdateManagedConfigurationCallback(Long customerId, String userId, String productId, BiConsumer<Long, GoogleJsonError> errorConsumer, StoreLayoutState state)
    {
        super(customerId, userId, productId, errorConsumer, state);
    }

    @Override
    protected Logger getLogger()
    {
        return LOGGER;
    }
}
