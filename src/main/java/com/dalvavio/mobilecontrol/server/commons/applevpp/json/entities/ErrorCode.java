/*
 * Error entry that Jackson reads from JSON, holding a number and a message; unknown JSON
 * properties are ignored. ServiceConfig keeps a list of these, and AppleVPPException carries one
 * and uses its toString in the exception message.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorCode {

    /**
     * Plain int constants for comparing with getErrorNumber(); Jackson does not bind static
     * fields, so they never change with the JSON.
     */
    public static final int LOGIN_REQUIRED = 9601;
    public static final int NO_LICENSE_TO_ASSOCIATE_OR_DISASSOCIATE = 9602;
    public static final int INTERNAL_ERROR = 9603;
    public static final int RESULT_NOT_FOUND = 9604;
    public static final int LICENSE_IRREVOCABLE = 9607;
    public static final int REGISTERED_USER_NOT_FOUND = 9609;
    public static final int LICENSE_NOT_FOUND = 9610;
    public static final int LICENSE_ALREADY_ASSIGNED = 9616;
    public static final int USER_ALREADY_RETIRED = 9618;
    public static final int LICENSE_NOT_ASSOCIATED = 9619;
    public static final int USER_ALREADY_DELETED = 9620;
    public static final int STOKEN_EXPIRED = 9621;
    public static final int INVALID_STOKEN = 9622;
    public static final int LICENSE_REFUNDED_AND_INVALID = 9624;
    public static final int STOKEN_REVOKED = 9625;
    public static final int LICENSE_ASSIGNED_TO_OTHER_USER = 9626;
    private String errorMessage;
    private int errorNumber;

    public int getErrorNumber() {
        return this.errorNumber;
    }

    public void setErrorNumber(final int errorNumber) {
        this.errorNumber = errorNumber;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // Renders as "number : message", for example "9603 : " followed by the text, with "null"
        // when no message was set.
        return this.errorNumber + " : " + this.errorMessage;
    }
}
