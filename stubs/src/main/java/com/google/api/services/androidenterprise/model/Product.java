// Stands in for the Google Play EMM API client library (google-api-services-androidenterprise),
// which no Maven registry serves. Only the JSON fields that the project's code uses are written here.
package com.google.api.services.androidenterprise.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * JSON model Product of the Google Play EMM API; each @Key field is a JSON member of the same name.
 */
public final class Product extends GenericJson {

    /**
     * Unlike the library, clone() and set() here return GenericJson, not this type.
     */
    @Key
    private String productId;

    @Key
    private String title;

    @Key
    private String productPricing;

    @Key
    private String detailsUrl;

    @Key
    private String workDetailsUrl;

    @Key
    private String distributionChannel;

    public String getProductId() {
        return productId;
    }

    public Product setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Product setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getProductPricing() {
        return productPricing;
    }

    public Product setProductPricing(String productPricing) {
        this.productPricing = productPricing;
        return this;
    }

    public String getDetailsUrl() {
        return detailsUrl;
    }

    public Product setDetailsUrl(String detailsUrl) {
        this.detailsUrl = detailsUrl;
        return this;
    }

    public String getWorkDetailsUrl() {
        return workDetailsUrl;
    }

    public Product setWorkDetailsUrl(String workDetailsUrl) {
        this.workDetailsUrl = workDetailsUrl;
        return this;
    }

    public String getDistributionChannel() {
        return distributionChannel;
    }

    public Product setDistributionChannel(String distributionChannel) {
        this.distributionChannel = distributionChannel;
        return this;
    }
}
