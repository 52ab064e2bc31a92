// Stands in for the Google Play EMM API client library (google-api-services-androidenterprise),
// which no Maven registry serves. Only the JSON fields that the project's code uses are written here.
package com.google.api.services.androidenterprise.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * JSON model Policy of the Google Play EMM API; each @Key field is a JSON member of the same name.
 */
public final class Policy extends GenericJson {

    /**
     * Unlike the library, clone() and set() here return GenericJson, not this type.
     */
    @Key
    private String autoUpdatePolicy;

    @Key
    private String productAvailabilityPolicy;

    public String getAutoUpdatePolicy() {
        return autoUpdatePolicy;
    }

    public Policy setAutoUpdatePolicy(String autoUpdatePolicy) {
        this.autoUpdatePolicy = autoUpdatePolicy;
        return this;
    }

    public String getProductAvailabilityPolicy() {
        return productAvailabilityPolicy;
    }

    public Policy setProductAvailabilityPolicy(String productAvailabilityPolicy) {
        this.productAvailabilityPolicy = productAvailabilityPolicy;
        return this;
    }
}
