/*
 * Shared time-gap constants: string keys that name each gap for display and message lookup, and
 * millisecond lengths built up from one hour.
 */
package com.dalvavio.mobilecontrol.server.commons.tools;

/**
 * Class to collect all needed timestamps so there is global access for all needed timestamps
 */
public class TimestampConstants {
    private TimestampConstants() {
    }

    ////////////////////////////////////////////////
    // Keys for displayable names of timestamps
    ////////////////////////////////////////////////
    public static final String TIMESTAMP_GAP_FIVE_MINUTES = "timestamp_gap_five_minutes";
    public static final String TIMESTAMP_GAP_FEW_MINUTES = "timestamp_gap_few_minutes";
    public static final String TIMESTAMP_GAP_1_HOUR = "timestamp_gap_1_hour";
    public static final String TIMESTAMP_GAP_12_HOURS = "timestamp_gap_12_hours";
    public static final String TIMESTAMP_GAP_1_DAY = "timestamp_gap_1_day";
    public static final String TIMESTAMP_GAP_3_DAYS = "timestamp_gap_3_days";
    public static final String TIMESTAMP_GAP_1_WEEK = "timestamp_gap_1_week";
    public static final String TIMESTAMP_GAP_1_MONTH = "timestamp_gap_1_month";
    public static final String TIMESTAMP_GAP_3_MONTH = "timestamp_gap_3_month";
    public static final String TIMESTAMP_GAP_LESS_3_MONTH = "timestamp_gap_less_3_month";
    public static final String TIMESTAMP_GAP_6_MONTHS = "timestamp_gap_6_months";
    public static final String TIMESTAMP_GAP_12_MONTHS = "timestamp_gap_12_months";
    public static final String TIMESTAMP_GAP_18_MONTHS = "timestamp_gap_18_months";
    public static final String TIMESTAMP_GAP_24_MONTHS = "timestamp_gap_24_months";
    public static final String TIMESTAMP_GAP_30_MONTHS = "timestamp_gap_30_months";
    public static final String TIMESTAMP_GAP_36_MONTHS = "timestamp_gap_36_months";
    public static final String TIMESTAMP_GAP_NEVER = "timestamp_gap_never";

    public static final String TIMESTAMP_LAST_15_MINS = "timestamp_last_15_mins";
    public static final String TIMESTAMP_LAST_1_HOUR = "timestamp_last_1_hour";
    public static final String TIMESTAMP_LAST_12_HOUR = "timestamp_last_12_hours";
    public static final String TIMESTAMP_LAST_1_DAY = "timestamp_last_1_day";
    public static final String TIMESTAMP_LAST_3_DAYS = "timestamp_last_3_days";
    public static final String TIMESTAMP_LAST_7_DAYS = "timestamp_last_7_days";
    public static final String TIMESTAMP_LAST_30_DAYS = "timestamp_last_30_days";
    public static final String TIMESTAMP_LAST_90_DAYS = "timestamp_last_90_days";

    public static final String MSG_6_MONTH = "general_6_month";
    public static final String MSG_12_MONTH = "general_12_month";
    public static final String MSG_18_MONTH = "general_18_month";
    public static final String MSG_24_MONTH = "general_24_month";
    public static final String MSG_30_MONTH = "general_30_month";
    public static final String MSG_36_MONTH = "general_36_month";

    ////////////////////////////////////////////////
    // VALUES IN MILLISECONDS
    ////////////////////////////////////////////////
    public static final Long GAP_FEW_MINUTES = 300000L; // 5 min in milliseconds
    /**
     * Each derived value below is built from ones declared above it, and moving a derived line
     * above its base is rejected by the compiler as an illegal forward reference. These are boxed
     * Long values, so compare them with equals or after unboxing. This one is 3,600,000.
     */
    public static final Long GAP_1_HOUR = 60L * 60L * 1000L; // 1 hour in milliseconds
    /**
     * 3,600,000 / 4 = 900,000.
     */
    public static final Long GAP_15_MIN = GAP_1_HOUR / 4L; // 15 min in milliseconds
    public static final Long GAP_12_HOURS = 12L * GAP_1_HOUR; // 12 hours in milliseconds
    /**
     * 2 × 43,200,000 = 86,400,000.
     */
    public static final Long GAP_1_DAY = 2L * GAP_12_HOURS; // 1 day in milliseconds
    public static final Long GAP_3_DAYS = 3L * GAP_1_DAY; // 3 days in milliseconds
    /**
     * 7 × 86,400,000 = 604,800,000.
     */
    public static final Long GAP_1_WEEK = 7L * GAP_1_DAY; // 1 week in milliseconds

    /**
     * 30 × 86,400,000 = 2,592,000,000, which is above the int maximum of 2,147,483,647, so this
     * and the later values need the long type. A month here is a flat 30 days, and the month
     * values below are multiples of it rather than calendar lengths.
     */
    public static final Long GAP_1_MONTH = 30L * GAP_1_DAY; // 1 month (30 days) in milliseconds
    public static final Long GAP_3_MONTH = 3L * GAP_1_MONTH; // 3 month in milliseconds
    public static final Long GAP_6_MONTHS = 6L * GAP_1_MONTH; // 6 month in milliseconds
    /**
     * 2 × 15,552,000,000 = 31,104,000,000, which is 360 days.
     */
    public static final Long GAP_12_MONTHS = 2L * GAP_6_MONTHS; // 12 month in milliseconds
    public static final Long GAP_18_MONTHS = 3L * GAP_6_MONTHS; // 18 month in milliseconds
    /**
     * 2 × 31,104,000,000 = 62,208,000,000, which is 720 days.
     */
    public static final Long GAP_24_MONTHS = 2L * GAP_12_MONTHS; // 24 month in milliseconds
    public static final Long GAP_30_MONTHS = 5L * GAP_6_MONTHS; // 30 month in milliseconds
    /**
     * 6 × 15,552,000,000 = 93,312,000,000, which is 1,080 days.
     */
    public static final Long GAP_36_MONTHS = 6L * GAP_6_MONTHS; // 36 month in milliseconds


}
