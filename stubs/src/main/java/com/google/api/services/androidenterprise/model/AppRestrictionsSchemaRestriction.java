// Stands in for the Google Play EMM API client library (google-api-services-androidenterprise),
// which no Maven registry serves. Only the JSON fields that the project's code uses are written here.
package com.google.api.services.androidenterprise.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * JSON model AppRestrictionsSchemaRestriction of the Google Play EMM API; each @Key field is a JSON member of the same name.
 */
public final class AppRestrictionsSchemaRestriction extends GenericJson {

    /**
     * Unlike the library, clone() and set() here return GenericJson, not this type.
     */
    @Key
    private String key;

    @Key
    private String restrictionType;

    @Key
    private java.util.List<String> entry;

    @Key
    private java.util.List<String> entryValue;

    @Key
    private AppRestrictionsSchemaRestrictionRestrictionValue defaultValue;

    @Key
    private java.util.List<AppRestrictionsSchemaRestriction> nestedRestriction;

    public String getKey() {
        return key;
    }

    public AppRestrictionsSchemaRestriction setKey(String key) {
        this.key = key;
        return this;
    }

    public String getRestrictionType() {
        return restrictionType;
    }

    public AppRestrictionsSchemaRestriction setRestrictionType(String restrictionType) {
        this.restrictionType = restrictionType;
        return this;
    }

    public java.util.List<String> getEntry() {
        return entry;
    }

    public AppRestrictionsSchemaRestriction setEntry(java.util.List<String> entry) {
        this.entry = entry;
        return this;
    }

    public java.util.List<String> getEntryValue() {
        return entryValue;
    }

    public AppRestrictionsSchemaRestriction setEntryValue(java.util.List<String> entryValue) {
        this.entryValue = entryValue;
        return this;
    }

    public AppRestrictionsSchemaRestrictionRestrictionValue getDefaultValue() {
        return defaultValue;
    }

    public AppRestrictionsSchemaRestriction setDefaultValue(AppRestrictionsSchemaRestrictionRestrictionValue defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public java.util.List<AppRestrictionsSchemaRestriction> getNestedRestriction() {
        return nestedRestriction;
    }

    public AppRestrictionsSchemaRestriction setNestedRestriction(java.util.List<AppRestrictionsSchemaRestriction> nestedRestriction) {
        this.nestedRestriction = nestedRestriction;
        return this;
    }
}
