/*
 * Lists the outcomes a web filtering event can have. Each outcome carries its JSON string, the
 * event severity it is logged with, and the key of its message template. Jackson writes the JSON
 * string and reads it back through getByJsonValue. Any string that does not match, including null,
 * becomes UNKNOWN.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.dalvavio.mobilecontrol.server.commons.events.EventSeverity;

import java.util.Arrays;
import java.util.Optional;

public enum WebFilteringAction {

    /**
     * The constructor arguments are ordered as JSON value, severity, then template key. BLOCKED
     * and PROCEEDED share MEDIUM severity, while WARNED is LOW.
     */
    BLOCKED("blocked",EventSeverity.MEDIUM,"event_type_web_filtering_blocked"),
    WARNED("warned",EventSeverity.LOW,"event_type_web_filtering_warned"),
    PROCEEDED("proceeded",EventSeverity.MEDIUM,"event_type_web_filtering_proceeded"),
    UNKNOWN("unknown",EventSeverity.UNKNOWN,"event_type_web_filtering_unknown");

    private String jsonValue;
    private String msgTemplateKey;
    private EventSeverity severity;

    WebFilteringAction(String jsonValue, EventSeverity severity,String msgTemplateKey) {
        this.jsonValue = jsonValue;
        this.severity = severity;
        this.msgTemplateKey = msgTemplateKey;
    }

    @JsonValue
    public String getJsonValue() {
        return jsonValue;
    }

    public EventSeverity getSeverity() {
        return severity;
    }

    public String getMsgTemplateKey() {
        return msgTemplateKey;
    }

    /**
     * Scans the constants in declaration order and compares each one's stored string with the
     * input. It calls equals on the constant's value, so a null input matches nothing and yields
     * UNKNOWN instead of throwing. For example, "warned" gives WARNED, while "Warned" gives
     * UNKNOWN because the match is case-sensitive.
     */
    @JsonCreator
    public static WebFilteringAction getByJsonValue(String value) {
        Optional<WebFilteringAction> webFilteringAction =
                Arrays.stream(WebFilteringAction.values()).filter(status -> status.getJsonValue().equals(value)).
                        findFirst();
        return webFilteringAction.orElse(UNKNOWN);
    }
}
