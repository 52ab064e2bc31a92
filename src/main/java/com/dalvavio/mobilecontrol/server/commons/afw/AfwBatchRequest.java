package com.dalvavio.mobilecontrol.server.commons.afw;

import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.services.androidenterprise.AndroidEnterpriseRequest;

/**
 * AfwBatchRequest contains the AndroidEnterpriseRequest to be executed in a batch request and the corresponding
 * JsonBatchCallback that handles the result of the request.
 */
public class AfwBatchRequest {
    /**
     * Stored with wildcards but returned as raw types, so the request and callback response types
     * are not checked against each other at compile time.
     */
    private AndroidEnterpriseRequest<?> request;
    private JsonBatchCallback<?> callback;

    public AfwBatchRequest(AndroidEnterpriseRequest request, JsonBatchCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    public AndroidEnterpriseRequest getRequest() {
        return request;
    }

    public JsonBatchCallback getCallback() {
        return callback;
    }
}
