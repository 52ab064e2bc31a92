// Stands in for the Google Play EMM API client library (google-api-services-androidenterprise),
// which no Maven registry serves. Only the JSON fields that the project's code uses are written here.
package com.google.api.services.androidenterprise.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * JSON model Entitlement of the Google Play EMM API; each @Key field is a JSON member of the same name.
 */
public final class Entitlement extends GenericJson {

    /**
     * Unlike the library, clone() and set() here return GenericJson, not this type.
     */
    @Key
    private String productId;

    @Key
    private String reason;

    public String getProductId() {
        return productId;
    }

    public Entitlement setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getReason() {
        return reason;
    }

    public Entitlement setReason(String reason) {
        this.reason = reason;
        return this;
    }
}
