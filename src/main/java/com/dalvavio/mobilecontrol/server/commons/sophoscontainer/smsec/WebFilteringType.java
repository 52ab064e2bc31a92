/*
 * Maps each web filtering menu entry to its JSON string and the message key of its label. The
 * entries are the fourteen categories, malicious sites, the two URL lists, and an UNKNOWN
 * fallback. The static lookup map is built once the constants exist, then gets an extra alias so
 * the older "malicousSites" spelling reads as MALICIOUS_SITES. Reading from JSON goes through that
 * map. Writing always uses the constant's own jsonValue.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Keys for the additional web filtering menu entries.
 */
public enum WebFilteringType {

    // Key to Menu Option labels
    CATEGORY_ADULTSEXUALLYEXPLICIT(WebFilteringConstants.CATEGORY_ADULTSEXUALLYEXPLICIT,"config_android_editConfiguration_smsec_webfilter_adultSexuallyExplicit"),
    CATEGORY_ALCOHOLTABACCO(WebFilteringConstants.CATEGORY_ALCOHOLTABACCO,"config_android_editConfiguration_smsec_webfilter_alcoholAndTobacco"),
    CATEGORY_ANONYMIZERPROXIES(WebFilteringConstants.CATEGORY_ANONYMIZERPROXIES,"config_android_editConfiguration_smsec_webfilter_anonymizerProxies"),
    CATEGORY_TASTELESS(WebFilteringConstants.CATEGORY_TASTELESS,"config_android_editConfiguration_smsec_webfilter_tastelessAndOffensive"),
    CATEGORY_VIOLENCE(WebFilteringConstants.CATEGORY_VIOLENCE,"config_android_editConfiguration_smsec_webfilter_violence"),
    CATEGORY_GAMBLING(WebFilteringConstants.CATEGORY_GAMBLING,"config_android_editConfiguration_smsec_webfilter_gambling"),
    CATEGORY_HACKING(WebFilteringConstants.CATEGORY_HACKING,"config_android_editConfiguration_smsec_webfilter_hacking"),
    CATEGORY_ILLEGALDRUGS(WebFilteringConstants.CATEGORY_ILLEGALDRUGS,"config_android_editConfiguration_smsec_webfilter_illegalDrugs"),
    CATEGORY_INTOLERANCEHATE(WebFilteringConstants.CATEGORY_INTOLERANCEHATE,"config_android_editConfiguration_smsec_webfilter_intoleranceAndHate"),
    CATEGORY_CRIMINALACTIVITY(WebFilteringConstants.CATEGORY_CRIMINALACTIVITY,"config_android_editConfiguration_smsec_webfilter_criminalActivity"),
    CATEGORY_PHISHINGANDFRAUD(WebFilteringConstants.CATEGORY_PHISHINGANDFRAUD,"config_android_editConfiguration_smsec_webfilter_phishingAndFraud"),
    CATEGORY_SPAMURLS(WebFilteringConstants.CATEGORY_SPAMURLS,"config_android_editConfiguration_smsec_webfilter_spamUrls"),
    CATEGORY_SPYWARE(WebFilteringConstants.CATEGORY_SPYWARE,"config_android_editConfiguration_smsec_webfilter_spyware"),
    CATEGORY_WEAPONS(WebFilteringConstants.CATEGORY_WEAPONS,"config_android_editConfiguration_smsec_webfilter_weapons"),
    /**
     * Its JSON value is "maliciousSites", the spelling that serialization produces. The alias
     * added in the static block covers reading the other spelling.
     */
    MALICIOUS_SITES(WebFilteringConstants.MALICIOUS_SITES,"config_android_editConfiguration_smsec_webfilterMode"),
    WHITE_LIST(WebFilteringConstants.WHITE_LIST,"config_android_editConfiguration_smsec_webfilter_whitelist"),
    BLACK_LIST(WebFilteringConstants.BLACK_LIST,"config_android_editConfiguration_smsec_webfilter_blacklist"),

    /**
     * UNKNOWN is a key in the lookup map too, so the string "unknown" resolves to it directly as
     * well as by fallback.
     */
    UNKNOWN("unknown","config_android_editConfiguration_smsec_webfilter_unknown");

    private String jsonValue; // transferred type in JSON
    private String msgKey; // key to label string
    /**
     * Built by a static initializer, which runs after every enum constant has been constructed, so
     * values() is complete at this point. Collectors.toMap throws IllegalStateException on a
     * duplicate key, so adding a constant that reuses an existing jsonValue makes class
     * initialization fail.
     */
    private static Map<String,WebFilteringType> JSON_VALUE_TO_ENUM = Arrays.stream(values()).
            collect(Collectors.toMap(WebFilteringType::getJsonValue, Function.identity()));

    static {
        // Adds a second key for the same constant, so the map has one more entry than there are
        // constants. The reverse direction is not affected: MALICIOUS_SITES still serializes as
        // "maliciousSites".
        JSON_VALUE_TO_ENUM.put(WebFilteringConstants.MALICOUS_SITES, MALICIOUS_SITES);
    }

    private WebFilteringType(String jsonValue, String msgKey) {
        this.jsonValue = jsonValue;
        this.msgKey = msgKey;
    }

    @JsonValue
    public String getJsonValue() {
        return jsonValue;
    }

    public String getMsgKey() {
        return msgKey;
    }

    /**
     * Looks the value up in the map, falling back to UNKNOWN. For example, "malicousSites" and
     * "maliciousSites" both give MALICIOUS_SITES, while "maliciousites" gives UNKNOWN.
     */
    @JsonCreator
    public static WebFilteringType getByJsonValue(String value) {
        return JSON_VALUE_TO_ENUM.getOrDefault(value,UNKNOWN);
    }
}
