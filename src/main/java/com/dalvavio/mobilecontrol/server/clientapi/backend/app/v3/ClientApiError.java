/*
 * Builds the fixed error bodies of the v3 client API: the private constructor leaves the static
 * build methods as the only way to get one, and each pairs one HTTP status number with one
 * ClientApiConstants localization key. Several methods share a status and differ only in the key;
 * buildDeviceNotFound, buildClientCertificateNotFound and buildReferenceNotFound all give 404. The
 * fields are final, so a built error can't change, and Jackson writes them as error_code and
 * error_localization_key.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Error body of the client API v3: the HTTP status the error stands for and the key of its
 * localized message (see ClientApiConstants).
 */
public class ClientApiError {

    /**
     * This class only puts the number into the JSON body; it does not set the status of any HTTP
     * response.
     */
    @JsonProperty(value = "error_code", required = true)
    private final int errorCode;

    @JsonProperty(value = "error_localization_key", required = true)
    private final String errorLocalizationKey;

    /**
     * Private, so no code outside this class can pair a status with an arbitrary key.
     */
    private ClientApiError(int errorCode, String errorLocalizationKey) {
        this.errorCode = errorCode;
        this.errorLocalizationKey = errorLocalizationKey;
    }

    /**
     * Two 400 errors exist, this one for a bad body parameter and the next for a bad
     * authentication parameter; a client tells them apart only by the key.
     */
    public static ClientApiError buildBadBodyParameter() {
        return new ClientApiError(400, ClientApiConstants.ERROR_LOCALIZATION_KEY_REQUEST_400_BAD_BODY_PARAMETER);
    }

    public static ClientApiError buildBadAuthenticationParameter() {
        return new ClientApiError(400, ClientApiConstants.ERROR_LOCALIZATION_KEY_REQUEST_400_BAD_AUTHENTICATION_PARAMETER);
    }

    /**
     * The generic 401 key; buildUnauthorizedBecauseUserCannotAuthenticate keeps the same status
     * but names the failed user authentication.
     */
    public static ClientApiError buildUnauthorized() {
        return new ClientApiError(401, ClientApiConstants.ERROR_LOCALIZATION_KEY_REQUEST_401_UNAUTHORIZED);
    }

    public static ClientApiError buildUnauthorizedBecauseUserCannotAuthenticate() {
        return new ClientApiError(401, ClientApiConstants.ERROR_LOCALIZATION_KEY_REQUEST_401_CANNOT_AUTHENTICATE_USER);
    }

    public static ClientApiError buildForbiddenDueToDisabledCustomer() {
        return new ClientApiError(403, ClientApiConstants.ERROR_LOCALIZATION_KEY_REQUEST_403_CUSTOMER_DISABLED);
    }

    public static ClientApiError buildForbiddenDueToNotManagedDevice() {
        return new ClientApiError(403, ClientApiConstants.ERROR_LOCALIZATION_KEY_REQUEST_403_DEVICE_NOT_MANAGED);
    }

    public static ClientApiError buildForbiddenDueToNotEnrolledApp() {
        return new ClientApiError(403, ClientApiConstants.ERROR_LOCALIZATION_KEY_REQUEST_403_APP_NOT_ENROLLED);
    }

    public static ClientApiError buildForbiddenDueToUserNotAssignedToDevice() {
        return new ClientApiError(403, ClientApiConstants.ERROR_LOCALIZATION_KEY_REQUEST_403_GIVEN_USER_NOT_ASSIGNED_TO_DEVICE);
    }

    public static ClientApiError buildForbiddenDueToWrongUserManagementMode() {
        return new ClientApiError(403, ClientApiConstants.ERROR_LOCALIZATION_KEY_REQUEST_403_WRONG_USER_MANAGEMENT_MODE);
    }

    public static ClientApiError buildDeviceNotFound() {
        return new ClientApiError(404, ClientApiConstants.ERROR_LOCALIZATION_KEY_REQUEST_404_DEVICE_NOT_FOUND);
    }

    public static ClientApiError buildClientCertificateNotFound() {
        return new ClientApiError(404, ClientApiConstants.ERROR_LOCALIZATION_KEY_REQUEST_404_CLIENT_CERTIFICATE_NOT_FOUND);
    }

    public static ClientApiError buildReferenceNotFound() {
        return new ClientApiError(404, ClientApiConstants.ERROR_LOCALIZATION_KEY_REQUEST_404_REFERENCE_NOT_FOUND);
    }

    public static ClientApiError buildMethodNotAcceptable() {
        return new ClientApiError(406, ClientApiConstants.ERROR_LOCALIZATION_KEY_REQUEST_406_METHOD_NOT_ACCEPTABLE);
    }

    /**
     * Example: the body becomes {"error_code":500,"error_localization_key": value of
     * ERROR_LOCALIZATION_KEY_REQUEST_500}.
     */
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
