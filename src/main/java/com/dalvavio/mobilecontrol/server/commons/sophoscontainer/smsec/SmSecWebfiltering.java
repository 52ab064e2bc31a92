/*
 * Holds the web filtering settings that Jackson reads from and writes to JSON: two optional URL
 * lists, one item for malicious sites, fourteen category items and a setting for which filtering
 * events are reported. Each item starts from a default, so a freshly built object is already a
 * complete configuration: malicious sites are blocked, every category is allowed, and events are
 * off. Because of NON_NULL, a null field is left out of the output, so unset URL lists do not
 * appear at all. Unknown JSON keys are skipped rather than failing the read.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ConfigurationAction;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.Url;

import java.util.List;

/**
 * The root name "webfiltering" only takes effect when the ObjectMapper has root wrapping turned
 * on. Otherwise the object is written as a bare JSON object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonRootName("webfiltering")
public class SmSecWebfiltering {

    /**
     * A null list and an empty list are written differently. Null is omitted under NON_NULL, while
     * an empty list is written as [].
     */
    @JsonProperty(value = "whiteList", required = false)
    protected List<Url> whiteList = null;
    /**
     * Same null handling as whiteList. The two lists are independent fields, and nothing here
     * stops a URL from appearing in both.
     */
    @JsonProperty(value = "blackList", required = false)
    protected List<Url> blackList = null;

    /**
     * The JSON key is the "malicousSites" spelling held in WebFilteringConstants.MALICOUS_SITES,
     * not "maliciousSites", so renaming it would change the wire format. Jackson only enforces
     * required for creator properties, so with this field-bound class a missing key keeps the
     * block default rather than failing.
     */
    @JsonProperty(value = "malicousSites", required = true)
    protected SmSecWebfilteringItem malicousSitesConfiguration = new SmSecWebfilteringItem(ConfigurationAction.block);

    /**
     * The one-argument item constructor sets enabled to TRUE. Every category therefore defaults to
     * enabled with action allow, and the same applies to each category field below.
     */
    @JsonProperty(value = "categoryAdultSexuallyExplicit", required = true)
    protected SmSecWebfilteringItem categoryAdultSexuallyExplicit = new SmSecWebfilteringItem(ConfigurationAction.allow);

    @JsonProperty(value = "categoryAlcoholTabacco", required = true)
    protected SmSecWebfilteringItem categoryAlcoholTabacco = new SmSecWebfilteringItem(ConfigurationAction.allow);

    @JsonProperty(value = "categoryAnonymizerProxies", required = true)
    protected SmSecWebfilteringItem categoryAnonymizerProxies = new SmSecWebfilteringItem(ConfigurationAction.allow);

    @JsonProperty(value = "categoryTasteless", required = true)
    protected SmSecWebfilteringItem categoryTasteless = new SmSecWebfilteringItem(ConfigurationAction.allow);

    @JsonProperty(value = "categoryViolence", required = true)
    protected SmSecWebfilteringItem categoryViolence = new SmSecWebfilteringItem(ConfigurationAction.allow);

    @JsonProperty(value = "categoryGambling", required = true)
    protected SmSecWebfilteringItem categoryGambling = new SmSecWebfilteringItem(ConfigurationAction.allow);

    @JsonProperty(value = "categoryHacking", required = true)
    protected SmSecWebfilteringItem categoryHacking = new SmSecWebfilteringItem(ConfigurationAction.allow);

    @JsonProperty(value = "categoryIllegalDrugs", required = true)
    protected SmSecWebfilteringItem categoryIllegalDrugs = new SmSecWebfilteringItem(ConfigurationAction.allow);

    @JsonProperty(value = "categoryIntoleranceHate", required = true)
    protected SmSecWebfilteringItem categoryIntoleranceHate = new SmSecWebfilteringItem(ConfigurationAction.allow);

    @JsonProperty(value = "categoryCriminalActivity", required = true)
    protected SmSecWebfilteringItem categoryCriminalActivity = new SmSecWebfilteringItem(ConfigurationAction.allow);

    @JsonProperty(value = "categoryPhishingAndFraud", required = true)
    protected SmSecWebfilteringItem categoryPhishingAndFraud = new SmSecWebfilteringItem(ConfigurationAction.allow);

    @JsonProperty(value = "categorySpamUrls", required = true)
    protected SmSecWebfilteringItem categorySpamUrls = new SmSecWebfilteringItem(ConfigurationAction.allow);

    @JsonProperty(value = "categorySpyware", required = true)
    protected SmSecWebfilteringItem categorySpyware = new SmSecWebfilteringItem(ConfigurationAction.allow);

    @JsonProperty(value = "categoryWeapons", required = true)
    protected SmSecWebfilteringItem categoryWeapons = new SmSecWebfilteringItem(ConfigurationAction.allow);

    /**
     * The default NONE is also the value WebflteringEventsConfiguration.getByJsonValue falls back
     * to for unmatched strings. An absent key and an unrecognised value therefore end up the same.
     */
    @JsonProperty(value = "webfilteringEvents", required = false)
    protected WebflteringEventsConfiguration webfilteringEvents = WebflteringEventsConfiguration.NONE;

    /**
     * Returns the stored list reference itself. Changes made by the caller are visible in this
     * configuration.
     */
    public List<Url> getWhiteList() {
        return whiteList;
    }

    /**
     * Stores the given reference as is. Passing null removes the list from serialized output.
     */
    public void setWhiteList(List<Url> whiteList) {
        this.whiteList = whiteList;
    }

    public List<Url> getBlackList() {
        return blackList;
    }

    /**
     * Stores the given reference as is. Passing null drops blackList from the JSON, just as for
     * the whitelist.
     */
    public void setBlackList(List<Url> blackList) {
        this.blackList = blackList;
    }

    public SmSecWebfilteringItem getMalicousSitesConfiguration() {
        return malicousSitesConfiguration;
    }

    /**
     * Nothing rejects null here, so a null item is simply omitted from output even though the
     * property is marked required.
     */
    public void setMalicousSitesConfiguration(SmSecWebfilteringItem malicousSitesConfiguration) {
        this.malicousSitesConfiguration = malicousSitesConfiguration;
    }

    public SmSecWebfilteringItem getCategoryAdultSexuallyExplicit() {
        return categoryAdultSexuallyExplicit;
    }

    public void setCategoryAdultSexuallyExplicit(SmSecWebfilteringItem categoryAdultSexuallyExplicit) {
        this.categoryAdultSexuallyExplicit = categoryAdultSexuallyExplicit;
    }

    public SmSecWebfilteringItem getCategoryAlcoholTabacco() {
        return categoryAlcoholTabacco;
    }

    public void setCategoryAlcoholTabacco(SmSecWebfilteringItem categoryAlcoholTabacco) {
        this.categoryAlcoholTabacco = categoryAlcoholTabacco;
    }

    public SmSecWebfilteringItem getCategoryAnonymizerProxies() {
        return categoryAnonymizerProxies;
    }

    public void setCategoryAnonymizerProxies(SmSecWebfilteringItem categoryAnonymizerProxies) {
        this.categoryAnonymizerProxies = categoryAnonymizerProxies;
    }

    public SmSecWebfilteringItem getCategoryTasteless() {
        return categoryTasteless;
    }

    public void setCategoryTasteless(SmSecWebfilteringItem categoryTasteless) {
        this.categoryTasteless = categoryTasteless;
    }

    public SmSecWebfilteringItem getCategoryViolence() {
        return categoryViolence;
    }

    public void setCategoryViolence(SmSecWebfilteringItem categoryViolence) {
        this.categoryViolence = categoryViolence;
    }

    public SmSecWebfilteringItem getCategoryGambling() {
        return categoryGambling;
    }

    public void setCategoryGambling(SmSecWebfilteringItem categoryGambling) {
        this.categoryGambling = categoryGambling;
    }

    public SmSecWebfilteringItem getCategoryHacking() {
        return categoryHacking;
    }

    public void setCategoryHacking(SmSecWebfilteringItem categoryHacking) {
        this.categoryHacking = categoryHacking;
    }

    public SmSecWebfilteringItem getCategoryIllegalDrugs() {
        return categoryIllegalDrugs;
    }

    public void setCategoryIllegalDrugs(SmSecWebfilteringItem categoryIllegalDrugs) {
        this.categoryIllegalDrugs = categoryIllegalDrugs;
    }

    public SmSecWebfilteringItem getCategoryIntoleranceHate() {
        return categoryIntoleranceHate;
    }

    public void setCategoryIntoleranceHate(SmSecWebfilteringItem categoryIntoleranceHate) {
        this.categoryIntoleranceHate = categoryIntoleranceHate;
    }

    public SmSecWebfilteringItem getCategoryCriminalActivity() {
        return categoryCriminalActivity;
    }

    public void setCategoryCriminalActivity(SmSecWebfilteringItem categoryCriminalActivity) {
        this.categoryCriminalActivity = categoryCriminalActivity;
    }

    public SmSecWebfilteringItem getCategoryPhishingAndFraud() {
        return categoryPhishingAndFraud;
    }

    public void setCategoryPhishingAndFraud(SmSecWebfilteringItem categoryPhishingAndFraud) {
        this.categoryPhishingAndFraud = categoryPhishingAndFraud;
    }

    public SmSecWebfilteringItem getCategorySpamUrls() {
        return categorySpamUrls;
    }

    public void setCategorySpamUrls(SmSecWebfilteringItem categorySpamUrls) {
        this.categorySpamUrls = categorySpamUrls;
    }

    public SmSecWebfilteringItem getCategorySpyware() {
        return categorySpyware;
    }

    public void setCategorySpyware(SmSecWebfilteringItem categorySpyware) {
        this.categorySpyware = categorySpyware;
    }

    public SmSecWebfilteringItem getCategoryWeapons() {
        return categoryWeapons;
    }

    public void setCategoryWeapons(SmSecWebfilteringItem categoryWeapons) {
        this.categoryWeapons = categoryWeapons;
    }

    /**
     * Returns NONE unless a value was set or read from JSON.
     */
    public WebflteringEventsConfiguration getWebfilteringEvents() { return webfilteringEvents; }

    /**
     * Passing null leaves the key out of serialized output instead of writing "none".
     */
    public void setWebfilteringEvents(WebflteringEventsConfiguration webfilteringEvents) {this.webfilteringEvents = webfilteringEvents; }
}
