// Stands in for the Google Play EMM API client library (google-api-services-androidenterprise),
// which no Maven registry serves. Only the JSON fields that the project's code uses are written here.
package com.google.api.services.androidenterprise.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * JSON model Device of the Google Play EMM API; each @Key field is a JSON member of the same name.
 */
public final class Device extends GenericJson {

    /**
     * Unlike the library, clone() and set() here return GenericJson, not this type.
     */
    @Key
    private Policy policy;

    public Policy getPolicy() {
        return policy;
    }

    public Device setPolicy(Policy policy) {
        this.policy = policy;
        return this;
    }
}
