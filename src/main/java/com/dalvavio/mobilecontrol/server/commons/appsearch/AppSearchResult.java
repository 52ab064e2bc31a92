/*
 * Holds one app store search hit in a store-neutral form, filled through setters. Identity rests
 * on appId alone: equals and hashCode ignore name, price and the rest, so a set keeps only the
 * first of several results that share an id. Serializable lets instances be serialized as they
 * are.
 */
package com.dalvavio.mobilecontrol.server.commons.appsearch;

import java.io.Serializable;
import java.util.Objects;

/**
 * An app found in an app store search; results are the same when they have the same app id.
 */
public class AppSearchResult implements Serializable {

    private static final long serialVersionUID = 6127385079463118342L;

    private String appId;

    private String name;

    private String developer;

    /**
     * Boxed, so it may be null when no price is set, which is not the same as 0.0.
     */
    private Double price;

    private String currency;

    private String iconSource;

    private String storeLink;

    private String genre;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getIconSource() {
        return iconSource;
    }

    public void setIconSource(String iconSource) {
        this.iconSource = iconSource;
    }

    public String getStoreLink() {
        return storeLink;
    }

    public void setStoreLink(String storeLink) {
        this.storeLink = storeLink;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null appId, so every result without an id shares one hash
        // and, by equals, counts as the same result.
        return Objects.hashCode(appId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Example: results with appId 123 and prices 0.99 and 1.99 are equal, so when both are
        // added to a HashSet only the first stays.
        return Objects.equals(appId, ((AppSearchResult) obj).appId);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [appId=" + appId + ", name=" + name + ", developer=" + developer + ", storeLink=" + storeLink + "]";
    }
}
