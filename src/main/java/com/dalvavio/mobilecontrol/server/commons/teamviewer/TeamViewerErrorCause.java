package com.dalvavio.mobilecontrol.server.commons.teamviewer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Each cause pairs the "error" value found in a TeamViewer error body with a message key for
 * display. The two entries prefixed with dalvavioInternalError are set locally and never come from
 * the remote side.
 */
public enum TeamViewerErrorCause {

    TOKEN_EXPIRED("token_expired", "teamviewer_error_cause_token_expired"),

    TOKEN_REVOKED("invalid_token", "teamviewer_error_cause_invalid_token"),

    UNKNOWN_CLIENT_ID("invalid_client", "teamviewer_error_cause_invalid_client"),

    INVALID_REQUEST("invalid_request", "teamviewer_error_cause_invalid_request"),

    INTERNAL_ERROR("internal_error", "teamviewer_error_cause_internal_error"),

    BLOCKED("blocked", "teamviewer_error_cause_blocked"),

    RATE_LIMIT_REACHED("rate_limit_reached", "teamviewer_error_cause_rate_limit_reached"),

    EMAIL_IN_USE("email_in_use", "teamviewer_error_cause_email_in_use"),

    /** response body could not be parsed */
    RESPONSE_NOT_PARSEABLE("dalvavioInternalError_responseNotParseable", "teamviewer_error_cause_dalvavioInternalError_responseNotParseable"),

    /** anything that is currently unknown */
    UNKNOWN("dalvavioInternalError_unknown", "teamviewer_error_cause_dalvavioInternalError_unknown");

    private static Map<String, TeamViewerErrorCause> errorCodeToEnum;

    static {
        // Keyed by error key, so error keys must stay unique or class initialization fails.
        errorCodeToEnum =
                Arrays.stream(TeamViewerErrorCause.values()).collect(Collectors.toMap(TeamViewerErrorCause::getErrorKey, Function.identity()));
    }

    private String errorKey;

    private String messageKey;

    TeamViewerErrorCause(final String errorKey, final String messageKey) {
        this.errorKey = errorKey;
        this.messageKey = messageKey;
    }

    /**
     * Serializes the cause as its error key, for example TOKEN_REVOKED as "invalid_token".
     */
    @JsonValue
    public String getErrorKey() {
        return errorKey;
    }

    @JsonCreator
    public static TeamViewerErrorCause fromErrorCode(final String errorKey) {
        // Unmapped keys fall back to UNKNOWN instead of null.
        return errorCodeToEnum.getOrDefault(errorKey, UNKNOWN);
    }

    public String getMessageKey() {
        return messageKey;
    }

}
