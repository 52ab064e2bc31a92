/*
 * Maps a device's EAS state and ActiveSync ID to the string verdict "allowed" or "denied" that is
 * sent back to the caller, with an optional error message alongside it. Unknown JSON properties
 * are ignored when the object is read.
 */
package com.dalvavio.mobilecontrol.server.legacymigration.reap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReapActiveSyncIdResolveResponseJson {

    public static final String RESULT_ALLOWED = "allowed";
    public static final String RESULT_DENIED = "denied";
    public static final String RESULT_ERROR = "error";
    private String result;
    private String errorMessage;

    /**
     * When sseOnly is set, an ID without the hard-coded prefix is denied before the state is
     * checked. Otherwise only the two ALLOWED_* states give allowed, and every other state, null
     * included, gives denied. Example: sseOnly false with ALLOWED_BY_COMPLIANCE gives allowed. A
     * null activeSyncId throws NullPointerException.
     */
    public void determineAndSetResult(EASState easState, String activeSyncId, boolean sseOnly) {
        boolean startsWithSophPrefix = activeSyncId.startsWith("soph");

        if (sseOnly && !startsWithSophPrefix) {
            result = RESULT_DENIED;
        } else {
            if (EASState.ALLOWED_BY_ADMIN.equals(easState) || EASState.ALLOWED_BY_COMPLIANCE.equals(easState)) {
                result = RESULT_ALLOWED;
            } else if (EASState.DENIED_BY_ADMIN.equals(easState) || EASState.DENIED_BY_COMPLIANCE.equals(easState)) {
                result = RESULT_DENIED;
            } else {
                result = RESULT_DENIED;
            }
        }

    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
