// Stands in for the Google Play EMM API client library (google-api-services-androidenterprise),
// which no Maven registry serves. Only the JSON fields that the project's code uses are written here.
package com.google.api.services.androidenterprise.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * JSON model StoreCluster of the Google Play EMM API; each @Key field is a JSON member of the same name.
 */
public final class StoreCluster extends GenericJson {

    /**
     * Unlike the library, clone() and set() here return GenericJson, not this type.
     */
    @Key
    private String id;

    @Key
    private java.util.List<LocalizedText> name;

    @Key
    private String orderInPage;

    @Key
    private java.util.List<String> productId;

    public String getId() {
        return id;
    }

    public StoreCluster setId(String id) {
        this.id = id;
        return this;
    }

    public java.util.List<LocalizedText> getName() {
        return name;
    }

    public StoreCluster setName(java.util.List<LocalizedText> name) {
        this.name = name;
        return this;
    }

    public String getOrderInPage() {
        return orderInPage;
    }

    public StoreCluster setOrderInPage(String orderInPage) {
        this.orderInPage = orderInPage;
        return this;
    }

    public java.util.List<String> getProductId() {
        return productId;
    }

    public StoreCluster setProductId(java.util.List<String> productId) {
        this.productId = productId;
        return this;
    }
}
