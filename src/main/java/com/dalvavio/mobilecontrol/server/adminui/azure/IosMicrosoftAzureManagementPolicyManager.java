/*
 * Backs the page that edits a single iOS app protection policy, holding it in the policy field
 * that init, the page and onSavePolicy share. init either builds a fresh policy with default
 * values or loads the one whose id the session holds, then calls extractTimeValues on the loaded
 * one. onSavePolicy runs the inherited checks and conversions, then sends the policy to the Graph
 * API client using the session's admin token. On success it redirects to the policy list; on any
 * failure it returns an empty outcome instead.
 */
package com.dalvavio.mobilecontrol.server.adminui.azure;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.IosManagedAppProtection;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiException;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiThrottlingException;

import java.io.IOException;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

/**
 * Management of Microsoft Azure App Protection Policies (Intune MAM) for iOS.
 */
@ViewScoped
@Named("iosMicrosoftAzureManagementPolicyManager")
public class IosMicrosoftAzureManagementPolicyManager extends AbstractMicrosoftAzureManagementPolicyManager {

    private static final long serialVersionUID = 5956843723453739984L;

    protected IosManagedAppProtection policy;

    @Override
    @PostConstruct
    public void init() {

        // When base validation fails, policy is never assigned and stays null.
        if (!super.initAndValidate()) {
            return;
        }

        final String policyId = sessionInformation.getPolicyId();

        // A new policy has no id, so a later onSavePolicy takes the create branch rather than
        // patch.
        if (createNewParam) {

            policy = new IosManagedAppProtection();
            initDefaultValues();
        } else {

            // loadPolicy only assigns policy when the fetch succeeds, so after a caught exception
            // the field is still null here.
            loadPolicy(policyId);

            if (policy == null) {
                // error handling is done by loadPolicy()
                return;
            }

            // Only a loaded policy goes through extractTimeValues; a new one keeps the default
            // strings set below.
            extractTimeValues(policy);
        }
    }

    @Override
    protected void initDefaultValues() {

        // default values for Microsoft Azure MAM iOS MAM policy
        policy.setMaximumPinRetries(1);
        policy.setMinimumPinLength(4);
        // An ISO-8601 duration of zero seconds.
        policy.setPeriodBeforePinReset("PT0S");

        policy.setPinCharacterSet("numeric");

        // These periods are kept as plain strings, and onSavePolicy passes the policy through
        // calculateTimeForValues before sending it.
        policy.setPeriodOnlineBeforeAccessCheck("30");
        policy.setPeriodOfflineBeforeAccessCheck("720");
        policy.setPeriodOfflineBeforeWipeIsEnforced("90");
    }

    @Override
    protected void loadPolicy(final String policyId) {

        try {

            setPolicy(graphApi.getIosManagedAppProtection(azureSession.getAdminToken(), policyId));

        } catch (MicrosoftGraphApiThrottlingException | MicrosoftGraphApiException | IOException e) {

            handleGraphApiExceptionsForLoadingPolicy(LOGGER, policyId, e);

        }
    }

    @Override
    public String onSavePolicy() {

        LOGGER.debug("onSave()");

        // If the check fails, nothing is sent, and the empty outcome replaces the list redirect.
        if (!checkSave(false)) {
            return "";
        }

        // Values are converted and the required fields are filled first, so the Graph API call
        // below receives the finished object.
        calculateTimeForValues(policy);
        checkAndSetRequiredValues(policy);

        try {

            // An id means the policy already exists remotely and is patched; a null id creates it.
            if (policy.getId() != null) {
                graphApi.patchIosManagedAppProtection(azureSession.getAdminToken(), policy);
            } else {
                graphApi.createIosManagedAppProtection(azureSession.getAdminToken(), policy);
            }

        } catch (MicrosoftGraphApiThrottlingException | MicrosoftGraphApiException | IOException e) {

            // The failure is handled here, and returning early skips the success message and the
            // redirect.
            handleGraphApiExceptionsForSavingPolicy(LOGGER, e, policy);

            return "";

        }

        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);

        return "/content/azure/mam/listMamPolicies.xhtml?faces-redirect=true";
    }

    public IosManagedAppProtection getPolicy() {
        return policy;
    }

    public void setPolicy(IosManagedAppProtection policy) {
        this.policy = policy;
    }
}
