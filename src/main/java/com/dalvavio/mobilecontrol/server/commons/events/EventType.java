/*
 * Catalogues the event kinds the server records, pairing each with a camel-case transfer name (its
 * toString and parse form), a message string and a severity resolver. Fixed-level entries pass an
 * EventSeverity constant, which resolves to itself. The others pass one of EventSeverity's shared
 * resolvers, so their level is computed from event data through getSeverityCalculated. A static
 * map keyed by transfer name backs isValid and fromString. Callers must know which kind an entry
 * is: getSeverity works only for fixed levels, because the data-dependent resolvers throw
 * IllegalStateException on null.
 */
package com.dalvavio.mobilecontrol.server.commons.events;

import java.util.HashMap;
import java.util.Map;

public enum EventType {
    CUSTOMER_NO_APNS_CERTIFICATE("customerNoApnsCertificate", EventSeverity.LOW,
                                 "event_type_customer_no_apns_certificate"),

    /**
     * TIME_DEPENDENT entries expect a Long count of days left: 7 or fewer (including negatives)
     * gives HIGH, 8 to 30 gives MEDIUM, and more than 30 gives LOW; an Integer or other type fails
     * the cast with ClassCastException.
     */
    CUSTOMER_RENEW_APNS_CERTIFICATE("customerRenewApnsCertificate", EventSeverity.TIME_DEPENDENT,
                                    "event_type_customer_renew_apns_certificate"),

    CUSTOMER_RENEW_SMC_LICENSE("customerRenewSmcLicense", EventSeverity.TIME_DEPENDENT,
                               "event_type_customer_renew_smc_license"),

    CUSTOMER_RENEW_APPLE_DEP_TOKEN("customerRenewDepToken", EventSeverity.TIME_DEPENDENT,
                                   "event_type_customer_renew_dep_license"),

    CUSTOMER_RENEW_APPLE_VPP_TOKEN("customerRenewVppToken", EventSeverity.TIME_DEPENDENT,
                                   "event_type_customer_renew_vpp_license"),

    CUSTOMER_RENEW_KNOX_LICENSE("customerRenewKnoxLicense", EventSeverity.TIME_DEPENDENT,
                                "event_type_customer_renew_knox_license"),

    CUSTOMER_RENEW_SSL_SERVER_CERT("customerRenewSslServerCert", EventSeverity.TIME_DEPENDENT,
                                "event_type_customer_renew_ssl_server_cert"),

    CUSTOMER_APNS_EXPIRED("customerApnsExpired", EventSeverity.HIGH,
                          "event_type_customer_apns_expired"),

    CUSTOMER_APNS_RENEWED("customerApnsRenewed", EventSeverity.LOW,
                          "event_type_customer_apns_renewed"),

    CUSTOMER_APNS_REVOKED("customerApnsRevoked", EventSeverity.HIGH,
                          "event_type_customer_apns_revoked"),

    DEVICE_RENEW_INSTALLED_CERTIFICATE("mobileRenewCertificate", EventSeverity.TIME_DEPENDENT,
                                       "event_type_device_renew_certificate"),

    PROFILE_RENEW_INSTALLED_CERTIFICATE("profileRenewCertificate", EventSeverity.TIME_DEPENDENT,
                                        "event_type_profile_renew_certificate"),

    DEVICE_ADDED("mobileAdded", EventSeverity.LOW,
                 "event_type_device_added"),

    DEVICE_WIPED("mobileWiped", EventSeverity.LOW,
                 "event_type_device_wiped"),

    DEVICE_LOCKED("mobileLocked", EventSeverity.LOW,
                  "event_type_device_locked"),

    DEVICE_LOCATED("mobileLocated", EventSeverity.LOW,
                   "event_type_device_located"),

    DEVICE_PW_RESET("mobilePwReset", EventSeverity.LOW,
                    "event_type_device_pw_reset"),

    DEVICE_FIRST_TIME_ENROLLED("mobileEnrolled", EventSeverity.LOW,
                               "event_type_device_first_time_enrolled"),

    DEVICE_SECONDARY_ENROLLED("mobileAppEnrolled", EventSeverity.LOW,
                              "event_type_device_secondary_enrolled"),

    DEVICE_UNENROLLED("mobileUnenrolled", EventSeverity.LOW,
                      "event_type_device_unenrolled"),

    /**
     * COMPLIANCE_VIOLATION_DEPENDENT expects a ComplianceViolationSeverity value; COMPLIANT yields
     * LOW, and a value outside the listed cases throws IllegalStateException.
     */
    DEVICE_NOW_COMPLIANT("mobileNowCompliant", EventSeverity.COMPLIANCE_VIOLATION_DEPENDENT,
                         "event_type_device_now_compliant"),

    DEVICE_COMPLIANCE_VIOLATION_DETECTED("mobileNowNonCompliant", EventSeverity.COMPLIANCE_VIOLATION_DEPENDENT,
                         "event_type_device_now_non_compliant"),

    DEVICE_TASK_SUCCEEDED("mobileActionSucceeded", EventSeverity.LOW,
                          "event_type_device_task_succeeded"),

    DEVICE_TASK_CANCELLED("mobileActionCancelled", EventSeverity.LOW,
                          "event_type_device_task_cancelled"),

    DEVICE_TASK_SKIPPED("mobileActionSkipped", EventSeverity.LOW,
                          "event_type_device_task_skipped"),

    DEVICE_TASK_FAILED("mobileActionFailed", EventSeverity.MEDIUM,
                       "event_type_device_task_failed"),

    /**
     * THREAT_TYPE_DEPENDENT expects a ThreatType: lowrep gives LOW, pua and suspicious give
     * MEDIUM, and any other threat type gives HIGH.
     */
    SMSEC_THREAT_DETECTED("smsecThreatDetected", EventSeverity.THREAT_TYPE_DEPENDENT,
                          "event_type_smsec_threat_detected"),

    SMSEC_THREAT_CLEANED_UP("smsecThreatCleanedUp", EventSeverity.LOW,
                            "event_type_smsec_threat_cleaned_up"),

    SMSEC_LOW_REP_APP_DETECTED("smsecLraDetected", EventSeverity.THREAT_TYPE_DEPENDENT,
                            "event_type_smsec_low_rep_app_detected"),

    SMSEC_LOW_REP_APP_CLEANED_UP("smsecLraCleanedUp", EventSeverity.LOW,
                              "event_type_smsec_low_rep_app_cleaned_up"),

    SMSEC_PUA_DETECTED("smsecPuaDetected", EventSeverity.THREAT_TYPE_DEPENDENT,
                            "event_type_smsec_pua_detected"),

    SMSEC_PUA_CLEANED_UP("smsecPuaCleanedUp", EventSeverity.LOW,
                              "event_type_smsec_pua_cleaned_up"),

    SMSEC_WEB_CONTROL_VIOLATION("smsecWebControlViolation", EventSeverity.THREAT_TYPE_DEPENDENT,
                         "event_type_smsec_web_control_violation"),

    USER_EMAIL_MISSING("userEmailMissing", EventSeverity.LOW,
                       "event_type_user_email_missing"),

    PLACEHOLDER_MISSING("placeholderMissing", EventSeverity.LOW,
                        "event_type_placeholder_missing"),

    CUSTOMER_AFW_ENTERPRISE_NOT_ENROLLED("afwEnterpriseNotEnrolled", EventSeverity.HIGH,
                                         "event_type_customer_afw_enterprise_not_enrolled"),

    DEVICE_TEM_THRESHOLD_EXCEEDED("deviceTemThresholdExceeded", EventSeverity.MEDIUM,
                                         "event_type_device_tem_threshold_exceeded"),

    AFW_UNAPPROVED_APP_USED_IN_OTHER_OBJECT("afwUnapprovedAppUsedInOtherObject", EventSeverity.MEDIUM,
                                  "event_type_afw_unapproved_app_used_in_other_object"),

    AFW_CLIENT_CONNECTION_ERROR("afwClientConnectionError", EventSeverity.HIGH,
                                "event_type_afw_client_connection_error"),

    CUSTOMER_DEP_REQUIRES_ACCEPTING_TERMS_OF_USE("customerDepRequiresAcceptingTermsOfUse", EventSeverity.HIGH,
                                                 "event_type_customer_dep_requires_accepting_terms_of_use"),

    VPP_USER_MULTIINVITE_FAILED("vppUserMultiInviteFailed", EventSeverity.MEDIUM,
                                "event_type_vpp_user_multiinvite_registration_failed"),

    AFW_REQUIRED_APP_NOT_APPROVED("afwRequiredAppNotApproved", EventSeverity.MEDIUM,
                                "event_type_afw_required_app_not_approved"),

    /**
     * Data must be a WebFilteringAction, whose own getSeverity supplies the level; any other
     * object type throws IllegalStateException.
     */
    WEB_FILTERING("webFiltering", EventSeverity.WEB_FILTERING_ACTION_DEPENDENT,
                  "event_type_web_filtering"),

    MAN_IN_THE_MIDDLE_ATTACK_DETECTED("manInTheMiddleAttackDetected", EventSeverity.HIGH,
                  "event_type_man_in_the_middle_attack_detected"),

    /**
     * Its transfer name is "unknown", and getSeverity on it returns EventSeverity.UNKNOWN.
     */
    UNKNOWN("unknown", EventSeverity.UNKNOWN, "general_unknown");

    /**
     * Filled once during class initialisation, after all constants exist. Transfer names must stay
     * unique: on a duplicate key, put overwrites the earlier entry, so fromString could never
     * return that entry.
     */
    private static final Map<String, EventType> MAP = new HashMap<>();

    static {
        for (EventType eventType : values()) {
            MAP.put(eventType.toString(), eventType);
        }
    }

    private final String           transferName;
    private final String           message;
    private final EventSeverityResolver severityResolver;

    /**
     * Parameter order differs from field order: the resolver sits between transfer name and
     * message, matching the constant list above.
     */
    EventType(String transferName, EventSeverityResolver severityResolver, String message) {
        this.transferName = transferName;
        this.message = message;
        this.severityResolver = severityResolver;
    }

    /**
     * Null gives false at once; matching is exact and case-sensitive, so "mobileAdded" is valid
     * but "MobileAdded" is not.
     */
    public static boolean isValid(String name) {
        return (name != null) && MAP.containsKey(name);
    }

    /**
     * Null or unmatched input, e.g. "mobileRemoved", throws IllegalArgumentException rather than
     * returning UNKNOWN.
     */
    public static EventType fromString(String str) throws IllegalArgumentException {
        EventType result = MAP.get(str);
        if (result != null) {
            return result;
        }

        throw new IllegalArgumentException("No matching EventType for " + str);
    }

    @Override
    public String toString() {
        return transferName;
    }

    public String getMessage() {
        return message;
    }

    /**
     * returns severity of event if severity does not depend on data value. otherwise an IllegalStateException will be thrown.
     * @return  severity of event
     */
    public EventSeverity getSeverity() {
        // Because null is passed, a fixed-level entry such as DEVICE_ADDED returns LOW, while a
        // data-dependent one such as CUSTOMER_RENEW_SMC_LICENSE throws IllegalStateException from
        // its resolver.
        return severityResolver.resolve(null);
    }

    /**
     * Fixed-level entries ignore the data, so DEVICE_TASK_FAILED gives MEDIUM for any argument,
     * even null. For data-dependent entries the argument type must match the resolver, e.g.
     * CUSTOMER_RENEW_APNS_CERTIFICATE with 20L gives MEDIUM, since 20 exceeds 7 but not 30.
     */
    public EventSeverity getSeverityCalculated(final Object data) {
        return severityResolver.resolve(data);
    }

    public static final String EVENT_TYPE_KEY = "EVENT_TYPE_KEY";
}
