/*
 * Android variant of the policy page. On construction it either builds a new
 * AndroidManagedAppProtection with defaults, or loads one by the id held in the session and
 * converts its durations into the form's minute and day values. Saving converts them back, patches
 * a policy that has an id or creates one that has none, and returns to the policy list on success.
 */
package com.dalvavio.mobilecontrol.server.adminui.azure;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.AndroidManagedAppProtection;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiException;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiThrottlingException;

import java.io.IOException;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

@ViewScoped
@Named(value = "androidMicrosoftAzureManagementPolicyManager")
public class AndroidMicrosoftAzureManagementPolicyManager extends AbstractMicrosoftAzureManagementPolicyManager {

    /**
     * Placeholder found in an unset patch version field; initDateValues maps it to null so the
     * field shows as empty.
     */
    protected static final String DATE_NULL_DEFAULT_VALUE = "0000-00-00";

    private static final long serialVersionUID = 4751482977428893592L;

    protected AndroidManagedAppProtection policy;

    /**
     * Returns at once when validation fails, because that path has already queued a message or
     * redirected.
     */
    @PostConstruct
    public void init() {
        if (!super.initAndValidate()) {
            return;
        }

        String policyId = sessionInformation.getPolicyId();

        if (createNewParam) {
            policy = new AndroidManagedAppProtection();
            initDefaultValues();
        } else {
            // On a Graph API failure the handler has already redirected and policy stays null, so
            // the conversions below are skipped.
            loadPolicy(policyId);
            if (policy == null) {
                return;
            }
            extractTimeValues(policy);
            initDateValues();
        }
    }

    protected void initDateValues() {
        if (DATE_NULL_DEFAULT_VALUE.equals(policy.getMinimumRequiredPatchVersion())) {
            policy.setMinimumRequiredPatchVersion(null);
        }
        if (DATE_NULL_DEFAULT_VALUE.equals(policy.getMinimumWarningPatchVersion())) {
            policy.setMinimumWarningPatchVersion(null);
        }
    }

    /**
     * Time defaults are in the form's units (minutes and days), because onSavePolicy converts them
     * before sending. "PT0S" for the PIN reset is already a duration and is not touched by those
     * conversions.
     */
    protected void initDefaultValues() {
        policy.setMaximumPinRetries(1);
        policy.setMinimumPinLength(4);
        policy.setPeriodBeforePinReset("PT0S");
        policy.setPinCharacterSet("numeric");
        policy.setPeriodOnlineBeforeAccessCheck("30"); // set in minutes
        policy.setPeriodOfflineBeforeAccessCheck("720"); // set in minutes
        policy.setPeriodOfflineBeforeWipeIsEnforced("90"); // set in days
    }

    protected void loadPolicy(String policyId) {
        try {
            setPolicy(graphApi.getAndroidManagedAppProtection(azureSession.getAdminToken(), policyId));
        } catch (MicrosoftGraphApiThrottlingException | MicrosoftGraphApiException | IOException e) {
            handleGraphApiExceptionsForLoadingPolicy(LOGGER, policyId, e);
        }
    }

    public String onSavePolicy() {
        LOGGER.debug("onSave()");
        if (!checkSave(false)) {
            return "";
        }

        // Converts the time fields in place right before the call; if the call fails, the handler
        // converts them back for the form.
        calculateTimeForValues(policy);
        checkAndSetRequiredValues(policy);

        try {
            // A policy with an id is patched; one without an id, such as a newly built default
            // policy, is created.
            if (policy.getId() != null) {
                graphApi.patchAndroidManagedAppProtection(azureSession.getAdminToken(), policy);
            } else {
                graphApi.createAndroidManagedAppProtection(azureSession.getAdminToken(), policy);
            }
        } catch (MicrosoftGraphApiThrottlingException | MicrosoftGraphApiException | IOException e) {
            handleGraphApiExceptionsForSavingPolicy(LOGGER, e, policy);
            return "";
        }

        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        return "/content/azure/mam/listMamPolicies.xhtml?faces-redirect=true";
    }

    public AndroidManagedAppProtection getPolicy() {
        return policy;
    }

    public void setPolicy(AndroidManagedAppProtection policy) {
        this.policy = policy;
    }
}
