// Stands in for the Google Play EMM API client library (google-api-services-androidenterprise),
// which no Maven registry serves. Only the JSON fields that the project's code uses are written here.
package com.google.api.services.androidenterprise.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * JSON model DevicesListResponse of the Google Play EMM API; each @Key field is a JSON member of the same name.
 */
public final class DevicesListResponse extends GenericJson {

    /**
     * Unlike the library, clone() and set() here return GenericJson, not this type.
     */
    @Key
    private java.util.List<Device> device;

    public java.util.List<Device> getDevice() {
        return device;
    }

    public DevicesListResponse setDevice(java.util.List<Device> device) {
        this.device = device;
        return this;
    }
}
