/*
 * Backs the admin page for QR-code Android Enterprise auto-enrollment of the current customer.
 * loadAutoEnrollmentSetting fetches the customer's QR_CODE setting into tmpSettings, and refresh
 * then decrypts its payload with a customer-specific AES key, renders the QR code from that JSON,
 * parses it into configuredEnrollmentSettings and sets the group and task bundle selections and
 * the enabled flag. The two-step wizard edits that data, or builds a new unsaved setting when
 * refresh leaves the page disabled. Finishing normalizes the Wi-Fi and locale fields, re-encrypts
 * the data into the payload, persists it and reloads; revoking deletes the setting and resets the
 * shared state.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.android_setup;

import com.dalvavio.mobilecontrol.server.adminui.util.StreamedQrCodeBean;
import com.dalvavio.mobilecontrol.server.commons.afw.AfwOwnerMode;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentSettings;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidEnterpriseQrCodeEnrollmentData;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FlowEvent;

@Named("androidEnterpriseQrCodeEnrollmentSettingsBean")
@ViewScoped
public class AndroidEnterpriseQrCodeEnrollmentSettingsBean extends AbstractAndroidAutoEnrollmentSettingsBean implements Serializable {

    private static final long serialVersionUID = 7756372357637149095L;

    public static final Logger LOGGER = Logger.getLogger(AndroidEnterpriseQrCodeEnrollmentSettingsBean.class);

    /**
     * Wi-Fi types offered in the wizard. NONE is only a UI value: finishing stores it as a null
     * type with the SSID kept, and refresh turns a stored SSID without a type back into NONE.
     */
    public static final String WIFI_SECURITY_WEP = "WEP";
    public static final String WIFI_SECURITY_WPA = "WPA";
    public static final String WIFI_SECURITY_NONE = "NONE";

    /**
     * Matched against FlowEvent.getOldStep() in handleConfigurationWizardFlow to decide which step
     * the wizard is leaving.
     */
    public static final String WIZARD_STEP_CONFIGURE_QR_CODE = "configureQrCode";
    public static final String WIZARD_STEP_CONFIGURE_ENROLLMENT_BUNDLE = "configureEnrollmentBundle";

    /**
     * SHOW gates whether the page appears at all; UPDATE gates configuring, finishing and
     * revoking.
     */
    public static final String AE_QR_CODE_ENROLLMENT_SHOW_RIGHT = "AE_QR_CODE_ENROLLMENT_SETTINGS_SHOW";
    public static final String AE_QR_CODE_ENROLLMENT_UPDATE_RIGHT = "AE_QR_CODE_ENROLLMENT_SETTINGS_UPDATE";

    @Inject
    protected StreamedQrCodeBean streamedQrCodeBean;
    /**
     * Transient, so these lists are not written when the view-scoped bean is serialized; only init
     * fills them.
     */
    protected transient List<SelectItem> locales;

    /**
     * Decrypted, editable form of tmpSettings' payload; null after a revoke, after a failed
     * creation and before anything is loaded.
     */
    protected AndroidEnterpriseQrCodeEnrollmentData configuredEnrollmentSettings;
    /**
     * Set to -1 by refresh when no setting is stored.
     */
    protected Long selectedDeviceGroupId;
    protected Long selectedTaskBundleId;

    protected boolean showConfigureAndroidEnterpriseQrCodeEnrollmentWizard;
    /**
     * 0 is the QR code step and 1 the enrollment bundle step; the wizard button checks and
     * passedStep all derive from this value.
     */
    protected int activeWizardStep;
    protected transient List<SelectItem> selectableWifiTypes;

    @PostConstruct
    protected void init() {
        LOGGER.trace("init()");

        List<Locale> availableLocales = Arrays.asList(Locale.getAvailableLocales());

        // Keeps only locales that have both a language and a country, filters them through
        // distinctByKey on the "language_country" key, and sorts the resulting items by label.
        locales =
            availableLocales
                .stream()
                .filter(x -> !x.getLanguage().isEmpty() && !x.getCountry().isEmpty())
                .filter(distinctByKey(x -> x.getLanguage() + "_" + x.getCountry()))
                .map(this::createSelectItemFromLocale)
                .distinct()
                .sorted((i1, i2) -> i1.getLabel().compareTo(i2.getLabel()))
                .collect(Collectors.toList());

        // WIFI TYPES
        selectableWifiTypes = new ArrayList<>();
        // The null-valued first entry means no provisioning Wi-Fi; on finish an empty type clears
        // every Wi-Fi field.
        selectableWifiTypes.add(new SelectItem(null, facesContextService.getLocalizedMessage("user_settings_systemSetup_tab_androidEnterpriseQrCodeEnrollment_provisioningWifi_notConfigured")));
        selectableWifiTypes.add(new SelectItem(WIFI_SECURITY_NONE, facesContextService.getLocalizedMessage("user_settings_systemSetup_tab_androidEnterpriseQrCodeEnrollment_provisioningWifi_securityNone")));
        selectableWifiTypes.add(new SelectItem(WIFI_SECURITY_WPA, facesContextService.getLocalizedMessage("user_settings_systemSetup_tab_androidEnterpriseQrCodeEnrollment_provisioningWifi_securityWpa")));
        selectableWifiTypes.add(new SelectItem(WIFI_SECURITY_WEP, facesContextService.getLocalizedMessage("user_settings_systemSetup_tab_androidEnterpriseQrCodeEnrollment_provisioningWifi_securityWep")));

        // Loading must come first, because refresh works only from tmpSettings.
        loadAutoEnrollmentSetting();
        refresh();
    }

    /**
     * A customer without a stored QR_CODE setting raises ObjectNotFoundException; tmpSettings then
     * becomes null, which sends refresh into its disabled branch.
     */
    protected void loadAutoEnrollmentSetting() {
        try {
            tmpSettings = androidAutoEnrollmentSettingsDAO.getByCustomerAndType(sessionInformation.getCurrentCustomer(), AndroidAutoEnrollmentType.QR_CODE);
        } catch (ObjectNotFoundException e) {
            LOGGER.trace(e);
            tmpSettings = null;
        }
    }

    /**
     * On a decryption failure this returns early and skips initTaskBundles, leaving enabled and
     * the previously loaded fields as they were.
     */
    protected void refresh() {

        if (tmpSettings != null) {

            byte[] aesKey = null;

            try {
                aesKey = config.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
                // The key is derived from the current customer id, matching the key
                // onFinishAndroidEnterpriseQrCodeEnrollmentWizard encrypts with.
                customJsonData = new String(AES.decodeAndDecrypt(tmpSettings.getPayload(), aesKey), StandardCharsets.UTF_8);
            } catch (DecryptionException e) {
                ExceptionConstants
                    .handleKnownException(LOGGER, e, "Failed loading Android Enterprise QR code enrollment settings");
                facesContextService.displayErrorOccuredMessage();
                return;
            }

            // The QR code is built from the decrypted JSON itself, so it carries exactly the
            // stored enrollment data.
            streamedQrCodeBean.generateQrCodeForAndroidEnterpriseQrCodeEnrollment(customJsonData);

            configuredEnrollmentSettings = JSONTools.fromJson(customJsonData, AndroidEnterpriseQrCodeEnrollmentData.class);
            selectedDeviceGroupId = tmpSettings.getDeviceGroup().getDeviceGroupId();
            selectedTaskBundleId = tmpSettings.getTaskBundleForAfw().getManagedObjectId();

            // Finishing stores no type for an open network, so a stored SSID such as "Lobby" with
            // a null type is shown again as NONE.
            if (StringUtils.isEmpty(configuredEnrollmentSettings.getWifiSecurityType())
                    && StringUtils.isNotEmpty(configuredEnrollmentSettings.getWifiSsid())) {
                configuredEnrollmentSettings.setWifiSecurityType(WIFI_SECURITY_NONE);
            }

            enabled = true;

            initDeviceGroups();
        } else {
            selectedDeviceGroupId = -1L;
            enabled = false;
        }

        // Runs in both branches, so the task bundle choices and taskBundleAfwDeviceOwner follow
        // the state just loaded.
        initTaskBundles();
    }

    /**
     * Reloads first, so the choice between editing and creating is made on the stored state.
     * Nothing new is persisted here; a created setting exists only in this bean until finish.
     */
    public void onOpenConfigureAndroidEnterpriseQrCodeEnrollmentWizard() {
        LOGGER.trace("onConfigureAndroidEnterpriseQrCodeEnrollment()");

        loadAutoEnrollmentSetting();
        refresh();

        if (!enabled) {
            byte[] aesKey = null;
            try {
                tmpSettings = new AndroidAutoEnrollmentSettings();
                tmpSettings.setType(AndroidAutoEnrollmentType.QR_CODE);
                // The random identifier is passed to generateMdmUri, so the URI in the admin
                // extras is tied to this setting.
                tmpSettings.setIdentifier(UUID.randomUUID());
                tmpSettings.setRequireUserAuthentication(true);
                tmpSettings.setCustomer(sessionInformation.getCurrentCustomer());

                configuredEnrollmentSettings = new AndroidEnterpriseQrCodeEnrollmentData();
                configuredEnrollmentSettings.setAdminComponentName(config.getCoreAfwQrCodeEnrollmentAdminComponentName());
                configuredEnrollmentSettings.setAdminPackageChecksum(config.getCoreAfwQrCodeEnrollmentComponentChecksum());
                configuredEnrollmentSettings
                        .setAdminPackageDownloadLocation(config.getCoreAfwQrCodeEnrollmentDownloadLocation());

                final AndroidEnterpriseQrCodeEnrollmentData.AdminExtraBundle adminExtraBundle = new AndroidEnterpriseQrCodeEnrollmentData.AdminExtraBundle();
                adminExtraBundle.setMdmUri(
                    generateMdmUri(tmpSettings.getIdentifier().toString()));

                // The customer key feeds handleCustomerCaHash and is cleared in the finally block
                // on every path.
                aesKey = config.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
                adminExtraBundle.setHash(handleCustomerCaHash(aesKey));

                adminExtraBundle.setToken(CustomerUtils.generateSecurityToken());
                configuredEnrollmentSettings.setAdminExtraBundle(adminExtraBundle);
            } catch (GeneralSecurityException e) {
                // Both fields are reset and the method returns before the wizard flag is set, so a
                // failed creation never opens the wizard.
                tmpSettings = null;
                configuredEnrollmentSettings = null;
                ExceptionConstants
                    .handleKnownException(
                        LOGGER,
                        e,
                        "Failed to create new Android enterprise QR code enrollment setting");
                facesContextService.displayErrorOccuredMessage();
                return;
            } finally {
                CommonUtilities.clearByteArrays(
                    aesKey);
            }
        }

        initDeviceGroups();
        initTaskBundles();

        // The wizard always opens on the QR code step.
        activeWizardStep = 0;
        showConfigureAndroidEnterpriseQrCodeEnrollmentWizard = true;
    }

    public void onCloseConfigureAndroidEnterpriseQrCodeEnrollmentWizard() {
        LOGGER.trace("onCloseConfigureAndroidEnterpriseQrCodeEnrollmentWizard()");

        loadAutoEnrollmentSetting();
        refresh();

        showConfigureAndroidEnterpriseQrCodeEnrollmentWizard = false;
    }

    /**
     * Returns before closing the wizard when the user lacks the update right. On success the
     * stored setting is reloaded; on an encryption failure tmpSettings is dropped, and in both
     * cases the wizard closes.
     */
    public void onFinishAndroidEnterpriseQrCodeEnrollmentWizard() {
        LOGGER.debug("onFinishAndroidEnterpriseQrCodeEnrollmentWizard()");

        if (!facesContextService.checkUserRightAndRejectRequest(AE_QR_CODE_ENROLLMENT_UPDATE_RIGHT)) {
            return;
        }

        byte[] aesKey = null;

        try {

            aesKey = config.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());

            // An empty type means no Wi-Fi: every Wi-Fi field is dropped. NONE keeps the SSID and
            // hidden flag but stores neither type nor password.
            if (StringUtils.isEmpty(configuredEnrollmentSettings.getWifiSecurityType())) {
                configuredEnrollmentSettings.setWifiSecurityType(null);
                configuredEnrollmentSettings.setWifiSsid(null);
                configuredEnrollmentSettings.setWifiPassword(null);
                configuredEnrollmentSettings.setWifiHidden(null);
            } else if (WIFI_SECURITY_NONE.equals(configuredEnrollmentSettings.getWifiSecurityType())) {
                configuredEnrollmentSettings.setWifiSecurityType(null);
                configuredEnrollmentSettings.setWifiPassword(null);
            }

            // A blank locale such as "  " is stored as null rather than as whitespace.
            if (StringUtils.isBlank(configuredEnrollmentSettings.getProvisioningLocale())) {
                configuredEnrollmentSettings.setProvisioningLocale(null);
            }

            // The payload holds the AES-encrypted JSON of the edited data; refresh reverses this
            // with the same customer key.
            tmpSettings.setPayload(AES.encryptAndEncode(JSONTools.toJsonAsByteArray(configuredEnrollmentSettings), aesKey));

            // Both lookups take the current customer id along with the ids from the form.
            tmpSettings.setDeviceGroup(deviceGroupDAO.getByIdWithOwnerCheck(selectedDeviceGroupId, sessionInformation.getCurrentCustomerId()));
            tmpSettings.setTaskBundleForAfw(
                taskBundleDAO.getByManagedObjectIdAndCustomerIdInAssignedCustomers(
                    selectedTaskBundleId,
                    sessionInformation.getCurrentCustomerId(),
                    false,
                    false));

            androidAutoEnrollmentSettingsDAO.persistOrMerge(tmpSettings, sessionInformation.getLoggedInUserName());
            LOGGER.info("Android enterprise QR code enrollment data saved");
            facesContextService.displayGeneralModificationsSavedMessage();
            // Reloading sets enabled and regenerates the QR code from what was actually saved.
            loadAutoEnrollmentSetting();
            refresh();

        } catch (EncryptionException e) {
            tmpSettings = null;
            ExceptionConstants.handleKnownException(LOGGER, e, "Failed to save Android enterprise QR code enrollment setting");
            facesContextService.displayErrorOccuredMessage();
        } finally {
            CommonUtilities.clearByteArrays(
                aesKey);
        }

        showConfigureAndroidEnterpriseQrCodeEnrollmentWizard = false;
    }

    /**
     * Lists the customer's Android task bundles, skips any that has a task with the enroll
     * transition, and offers the rest only when their owner mode is AFW_DEVICE_OWNED. In labels,
     * double quotes are replaced by two apostrophes, and items are created enabled with escaping
     * on.
     */
    @Override
    protected void initTaskBundles() {
        List<TaskBundle> taskBundles =
                taskBundleDAO.listWithTaskBundleTasks(sessionInformation.getCurrentCustomerId(), OsPlatform.android);

        selectableTaskBundlesAfwDeviceOwner = new ArrayList<>();
        for (TaskBundle taskBundle : taskBundles) {
            if (taskBundle.takeTaskBundleTasksList().stream()
                    .noneMatch(task -> TransitionType.enroll.equals(task.getTransitionType()))) {

                final AfwOwnerMode afwOwnerMode = taskBundleDAO
                        .getAfwOwnerModeForTaskBundle(sessionInformation.getCurrentCustomerId(), taskBundle.getManagedObjectId());

                if (AfwOwnerMode.AFW_DEVICE_OWNED.equals(afwOwnerMode)) {
                    selectableTaskBundlesAfwDeviceOwner
                            .add(new SelectItem(taskBundle.getManagedObjectId(),
                                    StringUtils.replace(taskBundle.getName(), "\"", "''"), null, false, true));
                }
            }
        }

        // Preselects the stored bundle, or -1 when nothing is stored.
        if (tmpSettings != null && tmpSettings.getTaskBundleForAfw() != null) {
            taskBundleAfwDeviceOwner = tmpSettings.getTaskBundleForAfw().getManagedObjectId();
        } else {
            taskBundleAfwDeviceOwner = -1L;
        }
    }

    public boolean showWizardNextButton() {
        return activeWizardStep == 0;
    }

    public boolean showWizardBackButton() {
        return activeWizardStep == 1;
    }

    public boolean showWizardFinishButton() {
        return activeWizardStep == 1;
    }

    /**
     * Step 0 counts as passed on both steps, while step 1 counts only once the wizard is on it.
     */
    public boolean passedStep(int step) {
        return step <= activeWizardStep;
    }

    /**
     * Leaving the QR step moves to step 1 and leaving the bundle step moves back to 0, with the
     * requested new step returned. Any other old step returns the old step, so the wizard stays
     * where it is.
     */
    public String handleConfigurationWizardFlow(FlowEvent event) {
        if (WIZARD_STEP_CONFIGURE_QR_CODE.equals(event.getOldStep())) {
            activeWizardStep = 1;
            return event.getNewStep();
        } else if (WIZARD_STEP_CONFIGURE_ENROLLMENT_BUNDLE.equals(event.getOldStep())) {
            activeWizardStep = 0;
            return event.getNewStep();
        }
        return event.getOldStep();
    }

    /**
     * Deletes the stored setting and clears both fields, so refresh takes its disabled branch and
     * sets selectedDeviceGroupId to -1.
     */
    public void onConfirmRevoke() {

        if (!facesContextService.checkUserRightAndRejectRequest(AE_QR_CODE_ENROLLMENT_UPDATE_RIGHT)) {
            return;
        }

        androidAutoEnrollmentSettingsDAO.delete(tmpSettings, sessionInformation.getLoggedInUserName());
        tmpSettings = null;
        configuredEnrollmentSettings = null;

        refresh();
        facesContextService.displayGeneralModificationsSavedMessage();
        LOGGER.info("Android Enterprise Qr Code enrollment disabled");

        showRevokeDialog = false;
    }

    public boolean isWifiConfigured() {
        return configuredEnrollmentSettings != null
                && StringUtils.isNotEmpty(configuredEnrollmentSettings.getWifiSsid());
    }

    /**
     * True only for WPA or WEP; NONE or no type yields false.
     */
    public boolean isWifiSecurityTypeConfigured() {
        return configuredEnrollmentSettings != null && StringUtils
                .equalsAny(configuredEnrollmentSettings.getWifiSecurityType(), WIFI_SECURITY_WPA, WIFI_SECURITY_WEP);
    }

    /**
     * Expects configuredEnrollmentSettings to be non-null; any type other than WEP or WPA, null
     * included, gets the "none" label.
     */
    public String convertWifiSecurityType() {
        if (WIFI_SECURITY_WEP.equals(configuredEnrollmentSettings.getWifiSecurityType())) {
            return facesContextService
                    .getLocalizedMessage(
                            "user_settings_systemSetup_tab_androidEnterpriseQrCodeEnrollment_provisioningWifi_securityWep");
        } else if (WIFI_SECURITY_WPA.equals(configuredEnrollmentSettings.getWifiSecurityType())) {
            return facesContextService
                    .getLocalizedMessage(
                            "user_settings_systemSetup_tab_androidEnterpriseQrCodeEnrollment_provisioningWifi_securityWpa");
        }
        return facesContextService
                .getLocalizedMessage(
                        "user_settings_systemSetup_tab_androidEnterpriseQrCodeEnrollment_provisioningWifi_securityNone");
    }

    /**
     * All three conditions must hold for the page to be shown.
     */
    public boolean checkShowAndroidEnterpriseQrCodeEnrollmentSettings() {
        return userBean.isSmcAvailable()
                && userBean.isAfwManagedGoogleAccount()
                && facesContextService.hasUserSufficientRights(AE_QR_CODE_ENROLLMENT_SHOW_RIGHT);
    }

    /**
     * Configuring is offered only when initTaskBundles found at least one eligible device-owner
     * task bundle.
     */
    public boolean checkShowConfigureButton() {
        return !selectableTaskBundlesAfwDeviceOwner.isEmpty()
                && facesContextService.hasUserSufficientRights(AE_QR_CODE_ENROLLMENT_UPDATE_RIGHT);
    }

    public boolean checkShowRevokeButton() {
        return enabled && facesContextService.hasUserSufficientRights(AE_QR_CODE_ENROLLMENT_UPDATE_RIGHT);
    }

    /**
     * Labels for the two wizard steps in the order of activeWizardStep 0 and 1.
     */
    public List<String> getQrCodeSettingsSteps() {
        return Arrays.asList(
            facesContextService
                .getLocalizedMessage("user_settings_systemSetup_tab_androidEnterpriseQrCodeEnrollment_step_qrCode"),
            facesContextService
                .getLocalizedMessage("user_settings_systemSetup_tab_androidEnterpriseQrCodeEnrollment_step_provisioningBundle"));
    }

    public AndroidEnterpriseQrCodeEnrollmentData getConfiguredEnrollmentSettings() {
        return configuredEnrollmentSettings;
    }

    public void setConfiguredEnrollmentSettings(AndroidEnterpriseQrCodeEnrollmentData configuredEnrollmentSettings) {
        this.configuredEnrollmentSettings = configuredEnrollmentSettings;
    }

    public boolean isShowConfigureAndroidEnterpriseQrCodeEnrollmentWizard() {
        return showConfigureAndroidEnterpriseQrCodeEnrollmentWizard;
    }

    public void setShowConfigureAndroidEnterpriseQrCodeEnrollmentWizard(boolean showConfigureAndroidEnterpriseQrCodeEnrollmentWizard) {
        this.showConfigureAndroidEnterpriseQrCodeEnrollmentWizard = showConfigureAndroidEnterpriseQrCodeEnrollmentWizard;
    }

    public List<SelectItem> getLocales() {
        return locales;
    }

    public void setLocales(List<SelectItem> locales) {
        this.locales = locales;
    }

    public int getActiveWizardStep() {
        return activeWizardStep;
    }

    public void setActiveWizardStep(int activeWizardStep) {
        this.activeWizardStep = activeWizardStep;
    }

    public Long getSelectedDeviceGroupId() {
        return selectedDeviceGroupId;
    }

    public void setSelectedDeviceGroupId(Long selectedDeviceGroupId) {
        this.selectedDeviceGroupId = selectedDeviceGroupId;
    }

    public Long getSelectedTaskBundleId() {
        return selectedTaskBundleId;
    }

    public void setSelectedTaskBundleId(Long selectedTaskBundleId) {
        this.selectedTaskBundleId = selectedTaskBundleId;
    }

    public List<SelectItem> getSelectableWifiTypes() {
        return selectableWifiTypes;
    }

    public void setSelectableWifiTypes(List<SelectItem> selectableWifiTypes) {
        this.selectableWifiTypes = selectableWifiTypes;
    }


}
