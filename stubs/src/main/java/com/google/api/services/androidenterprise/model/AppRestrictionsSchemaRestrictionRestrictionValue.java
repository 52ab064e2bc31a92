// Stands in for the Google Play EMM API client library (google-api-services-androidenterprise),
// which no Maven registry serves. Only the JSON fields that the project's code uses are written here.
package com.google.api.services.androidenterprise.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * JSON model AppRestrictionsSchemaRestrictionRestrictionValue of the Google Play EMM API; each @Key field is a JSON member of the same name.
 */
public final class AppRestrictionsSchemaRestrictionRestrictionValue extends GenericJson {

    /**
     * Unlike the library, clone() and set() here return GenericJson, not this type.
     */
    @Key
    private Boolean valueBool;

    @Key
    private Integer valueInteger;

    @Key
    private java.util.List<String> valueMultiselect;

    @Key
    private String valueString;

    public Boolean getValueBool() {
        return valueBool;
    }

    public AppRestrictionsSchemaRestrictionRestrictionValue setValueBool(Boolean valueBool) {
        this.valueBool = valueBool;
        return this;
    }

    public Integer getValueInteger() {
        return valueInteger;
    }

    public AppRestrictionsSchemaRestrictionRestrictionValue setValueInteger(Integer valueInteger) {
        this.valueInteger = valueInteger;
        return this;
    }

    public java.util.List<String> getValueMultiselect() {
        return valueMultiselect;
    }

    public AppRestrictionsSchemaRestrictionRestrictionValue setValueMultiselect(java.util.List<String> valueMultiselect) {
        this.valueMultiselect = valueMultiselect;
        return this;
    }

    public String getValueString() {
        return valueString;
    }

    public AppRestrictionsSchemaRestrictionRestrictionValue setValueString(String valueString) {
        this.valueString = valueString;
        return this;
    }
}
