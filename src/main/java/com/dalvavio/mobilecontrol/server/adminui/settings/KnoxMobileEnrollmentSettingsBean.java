/*
 * Manages the current customer's Knox Mobile Enrollment settings, kept as an
 * AndroidAutoEnrollmentSettings record of type KNOX_MOBILE_ENROLLMENT in tmpSettings. init loads
 * the record, and refresh derives the view state from it: it decrypts the payload with a key
 * generated for the customer, builds the MDM URI from the record identifier and fills device
 * groups and task bundles. onEnableKnoxMobileEnrollment creates and stores a new record, onSave
 * writes the view choices back, and onConfirmRevoke deletes it. Each of them runs refresh so the
 * view matches tmpSettings, and each rejects the request unless the update check passes.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings;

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
	 * refresh only sets this true when the record asks for it and requireAuthCondition holds.
	 */
	protected boolean requireUserAuthentication;

	@PostConstruct
	void init() {
		// Without show rights, or in an MTA account session, nothing is loaded and tmpSettings is
		// left unchanged.
		if (!checkShowKnoxMobileEnrollmentSettings()) {
			return;
		}

		LOGGER.debug("init()");

		mdmAgentUri = config.getCoreKnoxMobileEnrollmentClientApk();

		try {
			tmpSettings = androidAutoEnrollmentSettingsDAO.getByCustomerAndType(
					sessionInformation.getCurrentCustomer(),
					AndroidAutoEnrollmentType.KNOX_MOBILE_ENROLLMENT);
			refresh();
		} catch (ObjectNotFoundException e) {
			LOGGER.trace(e);
			tmpSettings = null;
		}
	}

	void refresh() {
		if (tmpSettings != null) {
			byte[] aesKey = null;

			try {
				aesKey = config.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
				// enabled is set before decryption, so a record whose payload fails to decrypt
				// still counts as enabled while an error message is shown.
				enabled = true;
				customJsonData = new String(AES.decodeAndDecrypt(tmpSettings.getPayload(), aesKey), StandardCharsets.UTF_8);
				mdmUri = generateMdmUri(tmpSettings.getIdentifier().toString());
				requireUserAuthentication = tmpSettings.getRequireUserAuthentication() && requireAuthCondition();

				initDeviceGroups();
				initTaskBundles();
			} catch (Exception e) {
				ExceptionConstants.handleKnownException(LOGGER, e, "Failed loading KME settings");
				facesContextService.displayErrorOccuredMessage();
			} finally {
				// The customer key is wiped in every case, including on failure.
				CommonUtilities.clearByteArrays(aesKey);
			}

			LOGGER.debug("processed KME settings");
		} else {
			LOGGER.debug("KME disabled");
			enabled = false;
		}
	}

	public boolean checkShowKnoxMobileEnrollmentSettings() {
		// Hides the settings in MTA account sessions and needs an active Android platform and SMC;
		// the update check is the same except for the right it tests.
		return !sessionInformation.isMtaWorkingInMtaAccount()
				&& userBean.isPlatformAndroidActive()
				&& userBean.isSmcAvailable()
				&& SecurityUtilities.hasUserSufficientRights(KNOX_MOBILE_ENROLLMENT_SETTINGS_SHOW_RIGHT);
	}

	public boolean checkUpdateKnoxMobileEnrollmentSettings() {
		return !sessionInformation.isMtaWorkingInMtaAccount()
				&& userBean.isPlatformAndroidActive()
				&& userBean.isSmcAvailable()
				&& SecurityUtilities.hasUserSufficientRights(KNOX_MOBILE_ENROLLMENT_UPDATE_RIGHT);
	}

	public boolean checkSaveButton() {
		return enabled && checkUpdateKnoxMobileEnrollmentSettings();
	}

	/**
	 * True if internal, external or cloud users are available; when none are, refresh reports
	 * requireUserAuthentication as false whatever the record says.
	 */
	public boolean requireAuthCondition() {
		return userBean.isInternalUserAvailable() || userBean.isExternalUserAvailable() || userBean.isCloudUserAvailable();
	}

	public void onSave() {
		if (!checkUpdateKnoxMobileEnrollmentSettings()) {
			SecurityUtilities.rejectRequest();
			return;
		}

		try {
			tmpSettings.setDeviceGroup(deviceGroupDAO.getById(deviceGroup));

			// -1 means no task bundle was chosen. The AFW bundle is kept only when user
			// authentication is required, so turning authentication off clears it on save.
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
			// Keeps the merged instance and runs refresh, so the view shows the stored values.
			tmpSettings = androidAutoEnrollmentSettingsDAO.persistOrMerge(tmpSettings, sessionInformation.getLoggedInUserName());
			refresh();

			facesContextService.displayGeneralModificationsSavedMessage();

			LOGGER.debug("KME saved");
		} catch (Exception e) {
			ExceptionConstants.handleKnownException(LOGGER, e, "Failed saving KME settings");
			facesContextService.displayErrorOccuredMessage();
		}
	}

	@SuppressWarnings("oracle.jdeveloper.java.popular-null-stored-reference")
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

			// The payload is a JSON object holding an "h" value from handleCustomerCaHash and a
			// "t" security token, encrypted with the customer-specific key before it is stored.
			StringBuilder customJsonBuilder = new StringBuilder();
			customJsonBuilder.append("{\"h\":\"")
					.append(handleCustomerCaHash(aesKey))
					.append("\",\"t\":\"")
					.append(CustomerUtils.generateSecurityToken())
					.append("\"}");

			tmpSettings.setPayload(AES.encryptAndEncode(customJsonBuilder.toString().getBytes(StandardCharsets.UTF_8), aesKey));

			// refresh runs before persisting, so the view state comes from the new record; if the
			// persist then fails, the catch resets tmpSettings to null.
			refresh();
			tmpSettings = androidAutoEnrollmentSettingsDAO.persistOrMerge(tmpSettings, sessionInformation.getLoggedInUserName());
			LOGGER.debug("KME enabled");
		} catch (Exception e) {
			tmpSettings = null;
			ExceptionConstants.handleKnownException(LOGGER, e, "Failed enabling KME");
			facesContextService.displayErrorOccuredMessage();
		} finally {
			CommonUtilities.clearByteArrays(aesKey);
		}
	}

	public void onConfirmRevoke() {
		if (!checkUpdateKnoxMobileEnrollmentSettings()) {
			SecurityUtilities.rejectRequest();
			return;
		}

		// The dialog is closed before the delete, so it also closes when the delete fails.
		showRevokeDialog = false;
		try {
			androidAutoEnrollmentSettingsDAO.delete(tmpSettings, sessionInformation.getLoggedInUserName());
			// Clearing tmpSettings makes refresh switch the view to disabled.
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
