// Stands in for the Google Play EMM API client library (google-api-services-androidenterprise),
// which no Maven registry serves. Only the JSON fields that the project's code uses are written here.
package com.google.api.services.androidenterprise.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * JSON model LocalizedText of the Google Play EMM API; each @Key field is a JSON member of the same name.
 */
public final class LocalizedText extends GenericJson {

    /**
     * Unlike the library, clone() and set() here return GenericJson, not this type.
     */
    @Key
    private String locale;

    @Key
    private String text;

    public String getLocale() {
        return locale;
    }

    public LocalizedText setLocale(String locale) {
        this.locale = locale;
        return this;
    }

    public String getText() {
        return text;
    }

    public LocalizedText setText(String text) {
        this.text = text;
        return this;
    }
}
