package com.dalvavio.mobilecontrol.server.worker.albp;

/**
 * Representation of the possible results for the Clear Activation Lock web service call.
 * 
 */
public enum ALBPServiceResult {
    /** (response code 200), Web service call was successful. */
    successful("Successful"),
    /** (response code 400), Web service could not process the request. */
    badRequest("Malformed request query or body"),
    /** (response code 404), The device could not be found by web service or the escrow key is invalid. */
    notFoundOrEscrowKeyInvalid("Device is not found or EscrowKey is invalid"),
    /**
     * (response code 500), Unexpected error occurred on server side.
     */
    serverError("Unexpected server error"),
    /**
     * Internal connection error occurred, APNS certificate is revoked.
     */
    apnsCertRevoked("APNS certificate is revoked"),
    /**
     * Internal connection error occurred, APNS certificate is expired.
     */
    apnsCertExpired("APNS certificate is expired"),
    /** Unknown connection error occurred. */
    connectionFailed("Connection failed");

    /**
     * Fixed text per constant, set only through the constructor.
     */
    private final String _description;

    private ALBPServiceResult(String description) {
        this._description = description;
    }

    /**
     * @return The human readable error description for this result code.
     */
    public String getDescription() {
        return _description;
    }
}
