package com.dalvavio.mobilecontrol.server.commons.afw;

/**
 * Holds string values as they appear in the Android Enterprise product properties, so comparisons
 * must use these exact spellings.
 */
public class AFWConstants {
    /* value of pricing property for paid apps */
    public static final String PRODUCT_PRICING_PAID = "paid";
    /* value of pricing property for free apps */
    public static final String PRODUCT_PRICING_FREE = "free";
    /* value of pricing property for free within in-app purchase apps */
    public static final String PRODUCT_PRICING_FREE_WITHIN_APP_PURCHASE = "freeWithInAppPurchase";
    /* value of pricing property for apps for which the pricing is not known */
    public static final String PRODUCT_PRICING_UNKNOWN = "unknown";

    /**
     * Distribution channel values a product can report; private channels cover apps not published
     * publicly.
     */
    public static final String DISTRIBUTION_CHANNEL_PRIVATE_GOOGLE_HOSTED = "privateGoogleHosted";
    public static final String DISTRIBUTION_CHANNEL_PRIVATE_SELF_HOSTED = "privateSelfHosted";
    public static final String DISTRIBUTION_CHANNEL_PUBLIC_GOOGLE_HOSTED = "publicGoogleHosted";

    private AFWConstants() {
    }
}
