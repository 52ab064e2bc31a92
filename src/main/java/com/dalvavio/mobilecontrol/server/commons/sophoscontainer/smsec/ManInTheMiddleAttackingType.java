/*
 * Enumerates the kinds of man-in-the-middle attack and pairs each with a lowercase JSON string and
 * a message key for event text. Jackson writes a constant as its JSON string through getJsonValue
 * and reads one back through getByJsonValue. Reading never fails: any string that matches no
 * constant resolves to UNKNOWN.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum ManInTheMiddleAttackingType {
    ARP_SPOOFING("arpspoofing", "event_type_man_in_the_middle_attack_detected_type_arpspoofing"),
    CONTENT_MANIPULATION("contentmanipulation", "event_type_man_in_the_middle_attack_detected_type_contentmanipulation"),
    SSL_STRIPPING("sslstripping", "event_type_man_in_the_middle_attack_detected_type_sslstripping"),
    SSL_INTERCEPTION("sslinterception", "event_type_man_in_the_middle_attack_detected_type_sslinterception"),
    DODGY_WIFI("dodgywifi", "event_type_man_in_the_middle_attack_detected_type_dodgywifi"),
    /**
     * UNKNOWN is both a real value and the fallback that getByJsonValue returns for unmatched
     * input.
     */
    UNKNOWN("unknown", "event_type_man_in_the_middle_attack_detected_type_unknown");


    /**
     * Set once by the constructor and never reassigned in this enum.
     */
    private String jsonValue;
    private String msgKey;

    ManInTheMiddleAttackingType(String jsonValue, String msgKey) {
        this.jsonValue = jsonValue;
        this.msgKey = msgKey;
    }

    /**
     * Serialized form, e.g. SSL_STRIPPING is written as "sslstripping".
     */
    @JsonValue
    public String getJsonValue() {
        return jsonValue;
    }

    /**
     * Key for looking up the event message text; it is not part of the JSON form.
     */
    public String getMsgKey() {
        return msgKey;
    }

    /**
     * Linear scan over values() with a case-sensitive equals: "dodgywifi" gives DODGY_WIFI, while
     * "DodgyWifi", an unlisted string or null gives UNKNOWN, because equals(null) is false for
     * every constant.
     */
    @JsonCreator
    public static ManInTheMiddleAttackingType getByJsonValue(String value) {
        return Arrays.stream(values())
                .filter(status -> status.getJsonValue().equals(value))
                .findFirst().orElse(UNKNOWN);
    }
}
