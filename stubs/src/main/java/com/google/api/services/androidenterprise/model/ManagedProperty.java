// Stands in for the Google Play EMM API client library (google-api-services-androidenterprise),
// which no Maven registry serves. Only the JSON fields that the project's code uses are written here.
package com.google.api.services.androidenterprise.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * JSON model ManagedProperty of the Google Play EMM API; each @Key field is a JSON member of the same name.
 */
public final class ManagedProperty extends GenericJson {

    /**
     * Unlike the library, clone() and set() here return GenericJson, not this type.
     */
    @Key
    private String key;

    @Key
    private Boolean valueBool;

    @Key
    private ManagedPropertyBundle valueBundle;

    @Key
    private java.util.List<ManagedPropertyBundle> valueBundleArray;

    @Key
    private Integer valueInteger;

    @Key
    private String valueString;

    @Key
    private java.util.List<String> valueStringArray;

    public String getKey() {
        return key;
    }

    public ManagedProperty setKey(String key) {
        this.key = key;
        return this;
    }

    public Boolean getValueBool() {
        return valueBool;
    }

    public ManagedProperty setValueBool(Boolean valueBool) {
        this.valueBool = valueBool;
        return this;
    }

    public ManagedPropertyBundle getValueBundle() {
        return valueBundle;
    }

    public ManagedProperty setValueBundle(ManagedPropertyBundle valueBundle) {
        this.valueBundle = valueBundle;
        return this;
    }

    public java.util.List<ManagedPropertyBundle> getValueBundleArray() {
        return valueBundleArray;
    }

    public ManagedProperty setValueBundleArray(java.util.List<ManagedPropertyBundle> valueBundleArray) {
        this.valueBundleArray = valueBundleArray;
        return this;
    }

    public Integer getValueInteger() {
        return valueInteger;
    }

    public ManagedProperty setValueInteger(Integer valueInteger) {
        this.valueInteger = valueInteger;
        return this;
    }

    public String getValueString() {
        return valueString;
    }

    public ManagedProperty setValueString(String valueString) {
        this.valueString = valueString;
        return this;
    }

    public java.util.List<String> getValueStringArray() {
        return valueStringArray;
    }

    public ManagedProperty setValueStringArray(java.util.List<String> valueStringArray) {
        this.valueStringArray = valueStringArray;
        return this;
    }
}
