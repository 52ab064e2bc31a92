package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.autoconfigured;

import static com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.NONE;
import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.chrome.security.ChromeDetails;

import java.util.Arrays;

/**
 * This class reflects the request body for a "check in" request.
 */
@JsonAutoDetect(getterVisibility = NONE, isGetterVisibility = NONE)
@JsonInclude(NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AutoConfiguredCheckinRequestJson {

    @JsonProperty("platform")
    private String platform;

    @JsonProperty("app_installation_id")
    private String appInstallationId;

    @JsonProperty("app_identifier")
    private String appIdentifier;

    /**
     * This holds a JSON array of strings. An absent key leaves the field null, not an empty array,
     * so callers must handle both.
     */
    @JsonProperty("supported_enrollment_types")
    private String[] supportedEnrollmentTypes;

    @JsonProperty("external_device_id")
    private String externalDeviceId;

    @JsonProperty("external_device_name")
    private String externalDeviceName;

    @JsonProperty("user_email")
    private String userEmail;

    /**
     * This is bound to ChromeDetails. Its field mapping comes from that class, not from this one.
     */
    @JsonProperty("chrome_details")
    private ChromeDetails chromeDetails;

    /**
     * The JSON key says "smc" while the field name keeps "Smc". Renaming the field does not change
     * the wire name, because the annotation fixes it.
     */
    @JsonProperty("currently_enrolled_smc_device_id")
    private String currentlyEnrolledSmcDeviceId;

    /**
     * @return the platform
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * @param platform the platform to set
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * @return the app installation id
     */
    public String getAppInstallationId() {
        return appInstallationId;
    }

    /**
     * @param appInstallationId the app installation id to set
     */
    public void setAppInstallationId(String appInstallationId) {
        this.appInstallationId = appInstallationId;
    }

    /**
     * @return the app identifier
     */
    public String getAppIdentifier() {
        return appIdentifier;
    }

    /**
     * @param appIdentifier the app identifier to set
     */
    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    /**
     * @return the supported enrollment types
     */
    public String[] getSupportedEnrollmentTypes() {
        // The stored array itself is returned, so a caller writing into it changes this request's
        // contents.
        return supportedEnrollmentTypes;
    }

    /**
     * @param supportedEnrollmentTypes the supported enrollment types to set
     */
    public void setSupportedEnrollmentTypes(String[] supportedEnrollmentTypes) {
        // The given array is kept as is, not copied. Later changes by the caller show up here.
        this.supportedEnrollmentTypes = supportedEnrollmentTypes;
    }

    /**
     * @return the external device id
     */
    public String getExternalDeviceId() {
        return externalDeviceId;
    }

    /**
     * @param externalDeviceId the external device id to set
     */
    public void setExternalDeviceId(String externalDeviceId) {
        this.externalDeviceId = externalDeviceId;
    }

    /**
     * @return the external device name
     */
    public String getExternalDeviceName() {
        return externalDeviceName;
    }

    /**
     * @param externalDeviceName the external device name to set
     */
    public void setExternalDeviceName(String externalDeviceName) {
        this.externalDeviceName = externalDeviceName;
    }

    /**
     * @return the user email
     */
    public String getUserEmail() {
        return userEmail;
    }

    /**
     * @param userEmail the user email to set
     */
    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }


    /**
     * @return the currently enrolled smc device id
     */
    public String getCurrentlyEnrolledSmcDeviceId() {
        return currentlyEnrolledSmcDeviceId;
    }

    /**
     * @param currentlyEnrolledSmcDeviceId the currently enrolled smc device id to set
     */
    public void setCurrentlyEnrolledSmcDeviceId(String currentlyEnrolledSmcDeviceId) {
        this.currentlyEnrolledSmcDeviceId = currentlyEnrolledSmcDeviceId;
    }

    /**
     * @return the chrome details
     */
    public ChromeDetails getChromeDetails() {
        return chromeDetails;
    }

    /**
     * @param chromeDetails the chrome details to set
     */
    public void setChromeDetails(ChromeDetails chromeDetails) {
        this.chromeDetails = chromeDetails;
    }

    /**
     * Every field is printed, including userEmail and the identifiers. Null fields print as "null"
     * rather than being skipped.
     */
    @Override
    public String toString() {
        return "AutoConfiguredCheckinRequestJson [platform=" + platform
                + ", appInstallationId=" + appInstallationId + ", appIdentifier="
                + appIdentifier + ", supportedEnrollmentTypes="
                + Arrays.toString(supportedEnrollmentTypes) + ", externalDeviceId="
                + externalDeviceId + ", externalDeviceName=" + externalDeviceName
                + ", userEmail=" + userEmail + ", chromeDetails=" + chromeDetails
                + ", currentlyEnrolledSmcDeviceId=" + currentlyEnrolledSmcDeviceId + "]";
    }
}
