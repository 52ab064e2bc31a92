/*
 * Manages the customer's Knox Mobile Enrollment record, building on the shared Android
 * auto-enrollment base that holds tmpSettings, enabled, customJsonData and the device group and
 * task bundle choices. init loads the record by customer and type. refresh decrypts its payload
 * with a customer-specific AES key into customJsonData and derives mdmUri; when no record exists,
 * the feature is shown as disabled. onEnableKnoxMobileEnrollment creates a record with a fresh
 * UUID and an encrypted payload, onSave stores the chosen group, bundles and authentication flag,
 * and onConfirmRevoke deletes the record. Each mutating action first checks the update right and
 * calls refresh after changing tmpSettings.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.android_setup;

import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentSettings;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.jboss.logging.Logger;

@Named("knoxMobileEnrollmentSettingsBean")
@ViewScoped
public class KnoxMobileEnrollmentSettingsBean extends AbstractAndroidAutoEnrollmentSettingsBean implements Serializable {

    private static final long serialVersionUID = 4465674660832980759L;

    private static final Logger LOGGER = Logger.getLogger(KnoxMobileEnrollmentSettingsBean.class);

    private static final String KNOX_MOBILE_ENROLLMENT_SETTINGS_SHOW_RIGHT = "KNOX_MOBILE_ENROLLMENT_SETTINGS_SHOW";
    private static final String KNOX_MOBILE_ENROLLMENT_UPDATE_RIGHT = "KNOX_MOBILE_ENROLLMENT_SETTINGS_UPDATE";

    /**
     * Shown as enabled only when the stored flag is set and requireAuthCondition holds; onSave
     * writes this value back as given.
     */
    protected boolean requireUserAuthentication;

    /**
     * Returns before any loading when the user may not see these settings, so tmpSettings and
     * enabled keep their base-class values.
     */
    @PostConstruct
    void init() {
        if (!checkShowKnoxMobileEnrollmentSettings()) {
            return;
        }
        LOGGER.debug("init()");

        mdmAgentUri = config.getCoreKnoxMobileEnrollmentClientApk();

        try {
            tmpSettings = androidAutoEnrollmentSettingsDAO.getByCustomerAndType(sessionInformation.getCurrentCustomer(),
                    AndroidAutoEnrollmentType.KNOX_MOBILE_ENROLLMENT);

            refresh();
        } catch (ObjectNotFoundException e) {
            LOGGER.trace(e);
            tmpSettings = null;
        }
    }

    /**
     * Sets enabled before decrypting, so it stays true even if decryption or the group and bundle
     * setup below fails. The key is cleared in finally on both success and failure.
     */
    void refresh() {
        if (tmpSettings != null) {
            byte[] aesKey = null;
            try {
                aesKey = config.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
                this.enabled = true;

                this.customJsonData = new String(AES.decodeAndDecrypt(tmpSettings.getPayload(), aesKey), StandardCharsets.UTF_8);
                this.mdmUri = generateMdmUri(tmpSettings.getIdentifier().toString());
                this.requireUserAuthentication = tmpSettings.getRequireUserAuthentication() && requireAuthCondition();

                // Runs after mdmUri and the authentication flag are set; these calls fill the
                // base-class device group and task bundle choices.
                initDeviceGroups();
                initTaskBundles();
            } catch (Exception e) {
                ExceptionConstants.handleKnownException(LOGGER, e, "Failed loading KME settings");
                facesContextService.displayErrorOccuredMessage();
            } finally {
                CommonUtilities.clearByteArrays(aesKey);
            }

            LOGGER.debug("processed KME settings");
        } else {
            LOGGER.debug("KME disabled");
            this.enabled = false;
        }
    }

    public boolean checkShowKnoxMobileEnrollmentSettings() {
        return !this.sessionInformation.isMtaWorkingInMtaAccount()
                && userBean.isPlatformAndroidActive()
                && userBean.isSmcAvailable()
                && SecurityUtilities.hasUserSufficientRights(KNOX_MOBILE_ENROLLMENT_SETTINGS_SHOW_RIGHT);
    }

    public boolean checkUpdateKnoxMobileEnrollmentSettings() {
        return !this.sessionInformation.isMtaWorkingInMtaAccount()
                && userBean.isPlatformAndroidActive()
                && userBean.isSmcAvailable()
                && SecurityUtilities.hasUserSufficientRights(KNOX_MOBILE_ENROLLMENT_UPDATE_RIGHT);
    }

    /**
     * The save button appears only for an existing record and a user with the update right.
     */
    public boolean checkSaveButton() {
        return enabled && checkUpdateKnoxMobileEnrollmentSettings();
    }

    /**
     * True when at least one of the four user sources is available; otherwise user authentication
     * cannot be kept on.
     */
    public boolean requireAuthCondition() {
        return userBean.isInternalUserAvailable()
                || userBean.isExternalUserAvailable()
                || userBean.isCloudUserAvailable()
                || userBean.isAzureUserAvailable();
    }

    /**
     * Rejects the request without the update right. tmpSettings must already hold a record, which
     * enable or init creates.
     */
    public void onSave() {
        if (!checkUpdateKnoxMobileEnrollmentSettings()) {
            SecurityUtilities.rejectRequest();
            return;
        }

        try {
            tmpSettings.setDeviceGroup(deviceGroupDAO.getById(deviceGroup));

            // -1 means no bundle is selected. The work-profile bundle is stored only when
            // authentication is required, and cleared otherwise even if one was chosen.
            if (taskBundleAfwDeviceOwner != -1 && requireUserAuthentication) {
                tmpSettings.setTaskBundleForAfw(taskBundleDAO.getById(taskBundleAfwDeviceOwner));
            } else {
                tmpSettings.setTaskBundleForAfw(null);
            }
            if (taskBundleWithoutAfw != -1) {
                tmpSettings.setTaskBundleNonAfw(taskBundleDAO.getById(taskBundleWithoutAfw));
            } else {
                tmpSettings.setTaskBundleNonAfw(null);
            }

            tmpSettings.setRequireUserAuthentication(requireUserAuthentication);

            // The merged instance replaces tmpSettings, so refresh then reads the persisted state.
            tmpSettings = androidAutoEnrollmentSettingsDAO.persistOrMerge(tmpSettings, sessionInformation.getLoggedInUserName());

            refresh();
            facesContextService.displayGeneralModificationsSavedMessage();
            LOGGER.debug("KME saved");
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Failed saving KME settings");
            facesContextService.displayErrorOccuredMessage();
        }
    }

    /**
     * Builds a new record in memory, with user authentication on by default, and persists it only
     * after the payload is encrypted and refresh has filled the page fields.
     */
    public void onEnableKnoxMobileEnrollment() {
        if (!checkUpdateKnoxMobileEnrollmentSettings()) {
            SecurityUtilities.rejectRequest();
            return;
        }

        byte[] aesKey = null;

        try {
            tmpSettings = new AndroidAutoEnrollmentSettings();
            tmpSettings.setIdentifier(UUID.randomUUID());
            tmpSettings.setType(AndroidAutoEnrollmentType.KNOX_MOBILE_ENROLLMENT);
            tmpSettings.setCustomer(sessionInformation.getCurrentCustomer());
            tmpSettings.setRequireUserAuthentication(true);


            aesKey = config.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());

            StringBuilder customJsonBuilder = new StringBuilder();
            // Payload JSON has the form {"h":<CA hash>,"t":<security token>}; the values are
            // inserted as text without JSON escaping.
            customJsonBuilder.append("{\"h\":\"")
                    .append(handleCustomerCaHash(aesKey))
                    .append("\",\"t\":\"")
                    .append(CustomerUtils.generateSecurityToken())
                    .append("\"}");

            // UTF-8 bytes are encrypted and encoded with the customer key; refresh uses the same
            // key derivation to decrypt them.
            tmpSettings.setPayload(AES.encryptAndEncode(customJsonBuilder.toString().getBytes(StandardCharsets.UTF_8), aesKey));
            refresh();
            tmpSettings = androidAutoEnrollmentSettingsDAO.persistOrMerge(tmpSettings, sessionInformation.getLoggedInUserName());
            LOGGER.debug("KME enabled");
        } catch (Exception e) {
            // On any failure, tmpSettings is reset so a half-built record is not saved later.
            tmpSettings = null;
            ExceptionConstants.handleKnownException(LOGGER, e, "Failed enabling KME");
            facesContextService.displayErrorOccuredMessage();
        } finally {
            CommonUtilities.clearByteArrays(aesKey);
        }
    }

    /**
     * The revoke dialog closes before the delete, so it closes even when the delete fails. refresh
     * with a null tmpSettings then sets enabled to false.
     */
    public void onConfirmRevoke() {
        if (!checkUpdateKnoxMobileEnrollmentSettings()) {
            SecurityUtilities.rejectRequest();
            return;
        }

        showRevokeDialog = false;
        try {
            androidAutoEnrollmentSettingsDAO.delete(tmpSettings, sessionInformation.getLoggedInUserName());
            tmpSettings = null;
            refresh();
            LOGGER.debug("KME disabled");
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Failed disabling KME");
            facesContextService.displayErrorOccuredMessage();
        }
    }

    public boolean getRequireUserAuthentication() {
        return requireUserAuthentication;
    }

    public void setRequireUserAuthentication(boolean requireUserAuthentication) {
        this.requireUserAuthentication = requireUserAuthentication;
    }
}
