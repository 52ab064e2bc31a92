// Stands in for the Google Play EMM API client library (google-api-services-androidenterprise),
// which no Maven registry serves. Only the JSON fields that the project's code uses are written here.
package com.google.api.services.androidenterprise.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * JSON model ServiceAccountKey of the Google Play EMM API; each @Key field is a JSON member of the same name.
 */
public final class ServiceAccountKey extends GenericJson {

    /**
     * Unlike the library, clone() and set() here return GenericJson, not this type.
     */
    @Key
    private String data;

    @Key
    private String id;

    @Key
    private String type;

    public String getData() {
        return data;
    }

    public ServiceAccountKey setData(String data) {
        this.data = data;
        return this;
    }

    public String getId() {
        return id;
    }

    public ServiceAccountKey setId(String id) {
        this.id = id;
        return this;
    }

    public String getType() {
        return type;
    }

    public ServiceAccountKey setType(String type) {
        this.type = type;
        return this;
    }
}
