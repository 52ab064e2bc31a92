/*
 * Holds the string keys shared by the web filtering menu types and the JSON model. The class is
 * abstract and has only static constants. The category strings are the same text as the
 * @JsonProperty names in SmSecWebfiltering, so changing one without the other breaks the match.
 * The malicious sites entry has two spellings. WebFilteringType accepts both when reading, but
 * writes only MALICIOUS_SITES.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec;

public abstract class WebFilteringConstants {

    /**
     * These values are written out as JSON by WebFilteringType. Each one must be distinct, because
     * building its lookup map fails on duplicate keys.
     */
    public final static String CATEGORY_ADULTSEXUALLYEXPLICIT = "categoryAdultSexuallyExplicit";
    public final static String CATEGORY_ALCOHOLTABACCO = "categoryAlcoholTabacco";
    public final static String CATEGORY_ANONYMIZERPROXIES = "categoryAnonymizerProxies";
    public final static String CATEGORY_TASTELESS = "categoryTasteless";
    public final static String CATEGORY_VIOLENCE = "categoryViolence";
    public final static String CATEGORY_GAMBLING = "categoryGambling";
    public final static String CATEGORY_HACKING = "categoryHacking";
    public final static String CATEGORY_ILLEGALDRUGS = "categoryIllegalDrugs";
    public final static String CATEGORY_INTOLERANCEHATE = "categoryIntoleranceHate";
    public final static String CATEGORY_CRIMINALACTIVITY = "categoryCriminalActivity";
    public final static String CATEGORY_PHISHINGANDFRAUD = "categoryPhishingAndFraud";
    public final static String CATEGORY_SPAMURLS = "categorySpamUrls";
    public final static String CATEGORY_SPYWARE = "categorySpyware";
    public final static String CATEGORY_WEAPONS = "categoryWeapons";

    // Own strings for Menu options
    // MALICOUS_SITES is the misspelled variant of MALICIOUS_SITES.
    public final static String MALICOUS_SITES = "malicousSites";
    /**
     * The spelling WebFilteringType.MALICIOUS_SITES uses as its own JSON value.
     */
    public final static String MALICIOUS_SITES = "maliciousSites";
    /**
     * Same text as the whiteList and blackList property names in SmSecWebfiltering.
     */
    public final static String WHITE_LIST = "whiteList";
    public final static String BLACK_LIST = "blackList";

}
