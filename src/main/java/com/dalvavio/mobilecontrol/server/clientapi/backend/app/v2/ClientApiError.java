/*
 * Builds the error bodies of the client API v2, which Jackson serializes. The constructor is
 * private, so each error comes from one of the static factories, which pair a status number with
 * its localization key. The fields are final and have no setters, so an error cannot change once
 * built.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Error body of the client API v2: the HTTP status the error stands for and the key of its
 * localized message (see ClientApiConstants).
 */
public class ClientApiError {

    @JsonProperty(value = "error_code", required = true)
    private final int errorCode;

    @JsonProperty(value = "error_localization_key", required = true)
    private final String errorLocalizationKey;

    private ClientApiError(int errorCode, String errorLocalizationKey) {
        this.errorCode = errorCode;
        this.errorLocalizationKey = errorLocalizationKey;
    }

    /**
     * Two factories share code 400 and are told apart only by their keys: this one marks a bad
     * body parameter, the next a bad authentication parameter.
     */
    public static ClientApiError buildBadBodyParameter() {
        return new ClientApiError(400, ClientApiConstants.ERROR_LOCALIZATION_KEY_REQUEST_400_BAD_BODY_PARAMETER);
    }

    public static ClientApiError buildBadAuthenticationParameter() {
        return new ClientApiError(400, ClientApiConstants.ERROR_LOCALIZATION_KEY_REQUEST_400_BAD_AUTHENTICATION_PARAMETER);
    }

    public static ClientApiError buildUnauthorized() {
        return new ClientApiError(401, ClientApiConstants.ERROR_LOCALIZATION_KEY_REQUEST_401_UNAUTHORIZED);
    }

    /**
     * This is the only factory that yields 403, and it is tied to the platform not allowed key.
     */
    public static ClientApiError buildForbiddenDueToPlatformError() {
        return new ClientApiError(403, ClientApiConstants.ERROR_LOCALIZATION_KEY_REQUEST_403_PLATFORM_NOT_ALLOWED);
    }

    public static ClientApiError buildDeviceNotFound() {
        return new ClientApiError(404, ClientApiConstants.ERROR_LOCALIZATION_KEY_REQUEST_404_DEVICE_NOT_FOUND);
    }

    public static ClientApiError buildInternalServerError() {
        return new ClientApiError(500, ClientApiConstants.ERROR_LOCALIZATION_KEY_REQUEST_500);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorLocalizationKey() {
        return errorLocalizationKey;
    }

    @Override
    public String toString() {
        return "ClientApiError [errorCode=" + errorCode + ", errorLocalizationKey=" + errorLocalizationKey + "]";
    }
}
