/*
 * Generic container for the smsec settings: the scanner, web filtering, network and SMS filtering
 * sections, each typed by a parameter so platform subclasses can supply their own section classes.
 * Jackson fills the four named sections from matching keys. Other keys go through the any-setter
 * into a string map, and the any-getter writes that map back out as top-level properties beside
 * the named sections.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonRootName("smsec")
public class SmSecConfiguration< SMSECSCANNERTYPE extends SmSecScanner, SMSECWEBFILTERINGTYPE extends SmSecWebfiltering, SMSECNETWORKTYPE extends SmSecNetwork, SMSECSMSFILTERINGTYPE extends SmSecSmsFiltering > {

    @JsonProperty(value = "scanner", required = false )
    protected SMSECSCANNERTYPE scanner;

    @JsonProperty(value = "webfiltering", required = false )
    protected SMSECWEBFILTERINGTYPE webfiltering;

    @JsonProperty(value = "network", required = false )
    protected SMSECNETWORKTYPE network;

    @JsonProperty(value = "smsfiltering", required = false )
    protected SMSECSMSFILTERINGTYPE smsfiltering;

    /**
     * Holds every property that does not map to a named section. It starts empty, so serialization
     * adds no extra keys unless something has been put into it.
     */
    protected Map<String, String> customSmSecNetworkProperties = new HashMap<>();

    /**
     * No-arg constructor for Jackson; all four sections stay null until set.
     */
    public SmSecConfiguration() {};
    /**
     * Leaves network and smsfiltering null; with NON_NULL they are then absent from the written
     * JSON.
     */
    public SmSecConfiguration(SMSECSCANNERTYPE scanner, SMSECWEBFILTERINGTYPE webfiltering)
    {
        this.scanner = scanner;
        this.webfiltering = webfiltering;
    }

    /**
     * Sets three sections; smsfiltering stays null and is omitted on write.
     */
    public SmSecConfiguration(SMSECSCANNERTYPE scanner, SMSECWEBFILTERINGTYPE webfiltering, SMSECNETWORKTYPE network)
    {
        this.scanner = scanner;
        this.webfiltering = webfiltering;
        this.network = network;
    }

    public SMSECSCANNERTYPE getScanner() {
        return scanner;
    }

    public void setScanner(SMSECSCANNERTYPE scanner) {
        this.scanner = scanner;
    }

    public SMSECWEBFILTERINGTYPE getWebfiltering() {
        return webfiltering;
    }

    public void setWebfiltering(SMSECWEBFILTERINGTYPE webfiltering) {
        this.webfiltering = webfiltering;
    }

    public SMSECNETWORKTYPE getNetwork() {
        return network;
    }

    public void setNetwork(SMSECNETWORKTYPE network) {
        this.network = network;
    }

    /**
     * Returns the live map rather than a copy. Jackson writes each entry as its own property, so
     * an entry named "foo" with value "bar" appears as "foo": "bar" at the same level as
     * "scanner".
     */
    @JsonAnyGetter
    public Map<String, String> getCustomSmSecNetworkProperties() {
        return customSmSecNetworkProperties;
    }

    /**
     * Called by Jackson once for each JSON key that does not map to a named property. A repeated
     * key overwrites the earlier value.
     */
    @JsonAnySetter
    public void setCustomSmSecNetworkProperty(String name, String value) {
        this.customSmSecNetworkProperties.put(name, value);
    }

    /**
     * Replaces the map reference itself, so later any-setter calls add to the caller's map.
     */
    public void setAllCustomSmSecNetworkProperties(Map<String, String> customSmSecNetworkProps) {
        this.customSmSecNetworkProperties = customSmSecNetworkProps;
    }

    public SMSECSMSFILTERINGTYPE getSmsfiltering() {
        return smsfiltering;
    }
    public void setSmsfiltering(SMSECSMSFILTERINGTYPE smsfiltering) {
        this.smsfiltering = smsfiltering;
    }
}
