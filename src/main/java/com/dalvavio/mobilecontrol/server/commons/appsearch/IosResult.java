/*
 * Maps one entry of the iTunes search or lookup JSON with Jackson. With no property annotations,
 * each key binds through the setter of the same name, so the field names must match the API's keys
 * exactly, and all other keys are dropped. Every value is optional and stays null when the key is
 * missing.
 */
package com.dalvavio.mobilecontrol.server.commons.appsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * One app as returned by the iTunes search and lookup API (only the fields used here).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IosResult implements Serializable {

    private static final long serialVersionUID = -5290143622730880617L;

    private String trackId;

    private String trackName;

    private String bundleId;

    private String artistName;

    /**
     * Boxed Double, so a missing price stays null instead of becoming 0.0.
     */
    private Double price;

    private String currency;

    /**
     * Must keep this exact name, since it is the JSON key; renaming it breaks the binding.
     */
    private String artworkUrl60;

    private String trackViewUrl;

    private String primaryGenreName;

    /**
     * Both lists are null, not empty, when the response has no such array, so callers must check
     * for null before iterating.
     */
    private List<String> features;

    private List<String> supportedDevices;

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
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

    public String getArtworkUrl60() {
        return artworkUrl60;
    }

    public void setArtworkUrl60(String artworkUrl60) {
        this.artworkUrl60 = artworkUrl60;
    }

    public String getTrackViewUrl() {
        return trackViewUrl;
    }

    public void setTrackViewUrl(String trackViewUrl) {
        this.trackViewUrl = trackViewUrl;
    }

    public String getPrimaryGenreName() {
        return primaryGenreName;
    }

    public void setPrimaryGenreName(String primaryGenreName) {
        this.primaryGenreName = primaryGenreName;
    }

    public List<String> getFeatures() {
        return features;
    }

    public void setFeatures(List<String> features) {
        this.features = features;
    }

    public List<String> getSupportedDevices() {
        return supportedDevices;
    }

    public void setSupportedDevices(List<String> supportedDevices) {
        this.supportedDevices = supportedDevices;
    }

    @Override
    public String toString() {
        // Prints only the id, the name and the bundle id.
        return "IosResult [trackId=" + trackId + ", trackName=" + trackName + ", bundleId=" + bundleId + "]";
    }
}
