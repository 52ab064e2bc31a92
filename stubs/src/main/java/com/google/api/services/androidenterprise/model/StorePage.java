// Stands in for the Google Play EMM API client library (google-api-services-androidenterprise),
// which no Maven registry serves. Only the JSON fields that the project's code uses are written here.
package com.google.api.services.androidenterprise.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * JSON model StorePage of the Google Play EMM API; each @Key field is a JSON member of the same name.
 */
public final class StorePage extends GenericJson {

    /**
     * Unlike the library, clone() and set() here return GenericJson, not this type.
     */
    @Key
    private String id;

    @Key
    private java.util.List<String> link;

    @Key
    private java.util.List<LocalizedText> name;

    public String getId() {
        return id;
    }

    public StorePage setId(String id) {
        this.id = id;
        return this;
    }

    public java.util.List<String> getLink() {
        return link;
    }

    public StorePage setLink(java.util.List<String> link) {
        this.link = link;
        return this;
    }

    public java.util.List<LocalizedText> getName() {
        return name;
    }

    public StorePage setName(java.util.List<LocalizedText> name) {
        this.name = name;
        return this;
    }
}
