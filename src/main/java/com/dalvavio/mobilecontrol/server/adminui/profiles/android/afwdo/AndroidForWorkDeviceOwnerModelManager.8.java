package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afwdo;

import com.dalvavio.mobilecontrol.android.profile.AppList;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationListJson;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Model manager for Android for Work device owner profiles. Among others it handles the
 * App Protection, App Control and Exchange ActiveSync account sections: it loads their
 * settings from a profile section, resets them to defaults, builds the section objects
 * again on save, and returns the user to the profile page.
 */
@ViewScoped
@Named("androidForWorkDeviceOwnerModelManager")
public class AndroidForWorkDeviceOwnerModelManager extends AndroidProfileBaseBean implements Serializable,
		HasScepRenewalBean, PageTitle {

	private static final Logger LOGGER = Logger.getLogger(AndroidForWorkDeviceOwnerModelManager.class);

	// config container
	protected SmcProfileContainer smcProfileContainer;
	/**
	 * Section being edited. When it is non-null, a save keeps its UUID, so the existing section is
	 * replaced rather than a second one added. Each save clears it afterwards.
	 */
	protected ProfileSectionExtended tmpProfileSectionExtended;
	protected String sectionType;

	// AppProtection config
	protected boolean appProtectionConfigured;
	protected Long appProtectionAppReputationSelected;
	protected AppReputation appProtectionAppReputation;
	protected String appProtectionPwdComplexity;
	protected String appProtectionMaxGracePeriod;
	protected boolean appProtectionAllowFingerprint;

	// AppControl config
	protected boolean appControlConfigured;
	protected Long appControlAppReputationSelected;
	protected AppReputation appControlAppReputation;

	// Exchange ActiveSync configuration parameter
	protected boolean easConfigured;
	protected String easDisplayName;
	protected String easEmailAddress;
	protected String easUser;
	protected String easServerPassword;
	protected String easSyncLookback;
	protected String easSenderName;
	protected String easServerAddress;
	protected String easIdentityCertificate;
	protected String easDefaultEmailSignature;

	protected List<SelectItem> selectableEasAuthenticationMethods;
	protected String easAuthenticationMethod;
	protected boolean easAllowUnmanagedAccounts;
	protected boolean easUseSsl;
	protected boolean easUseTls;
	protected boolean easAcceptAllCertificates;

	protected List<SelectItem> selectableEasSyncLookBacks;

	/**
	 * Copies App Protection settings from a stored section into the form fields. Parameters
	 * missing from the section leave the current field value untouched.
	 */
	protected void initAppProtectionFromProfile(ProfileSectionExtended pse) {
		LOGGER.debug("initAppProtectionFromProfile()");

		tmpProfileSectionExtended = pse;

		if (tmpProfileSectionExtended.getParameter("gracePeriod") != null) {
			appProtectionMaxGracePeriod = tmpProfileSectionExtended.getParameterValue("gracePeriod");
		}
		if (tmpProfileSectionExtended.getParameter("pwdComplexity") != null) {
			appProtectionPwdComplexity = tmpProfileSectionExtended.getParameterValue("pwdComplexity");
		}

		// Must match the property key written in onSaveAppProtection, or a saved reputation cannot
		// be found again on load.
		final String appReputationManagedObjectPropertyKey = "AppReputationIdForAppProtection";
		if (tmpProfileSectionExtended.getParameter("appList") != null
				&& ((AppList) tmpProfileSectionExtended.getParameter("appList")).getAppDescriptions() != null) {
			// The reputation is reloaded only when the section holds an app list with descriptions
			// and the profile records its id. Otherwise the selection keeps its previous value.
			if (profile.getPropertyValue(appReputationManagedObjectPropertyKey) != null) {
				appProtectionAppReputation = loadAppReputation(appReputationManagedObjectPropertyKey);

				if (appProtectionAppReputation != null) {
					appProtectionAppReputationSelected = appProtectionAppReputation.getAppReputationId();
				}
			}
		}

		// Boolean.valueOf yields false for any text other than "true" in any case.
		if (tmpProfileSectionExtended.getParameter("allowFingerPrint") != null) {
			appProtectionAllowFingerprint = Boolean.valueOf(
					tmpProfileSectionExtended.getParameterValue("allowFingerPrint"));
		}
	}

	/**
	 * Copies App Control settings from a stored section. The selection is restored only when a
	 * block list with descriptions and the profile property both exist.
	 */
	protected void initAppControlFromProfile(ProfileSectionExtended pse) {
		LOGGER.debug("initAppControlFromProfile()");

		tmpProfileSectionExtended = pse;

		// Must match the property key written in onSaveAppControl.
		final String appReputationManagedObjectPropertyKey = "AppReputationIdForAppControl";
		if (tmpProfileSectionExtended.getParameter("blockList") != null
				&& ((AppList) tmpProfileSectionExtended.getParameter("blockList")).getAppDescriptions() != null) {
			if (profile.getPropertyValue(appReputationManagedObjectPropertyKey) != null) {
				appControlAppReputation = loadAppReputation(appReputationManagedObjectPropertyKey);

				if (appControlAppReputation != null) {
					appControlAppReputationSelected = appControlAppReputation.getAppReputationId();
				}
			}
		}

	}

	protected void initAppProtectionDefault() {
		LOGGER.debug("initAppProtectionDefault()");

		appProtectionMaxGracePeriod = "5";
		appProtectionPwdComplexity = null;
		appProtectionAppReputation = null;
		appProtectionAppReputationSelected = null;
		appProtectionAllowFingerprint = true;

		// Sets the section type for a new App Protection section; initAppControlDefault sets a
		// different one.
		sectionType = "appProtection";
	}

	protected void initAppControlDefault() {
		LOGGER.debug("initAppControlDefault()");

		appControlAppReputation = null;
		appControlAppReputationSelected = null;

		sectionType = "applicationControl";
	}

	/**
	 * Builds a fresh App Protection section from the form fields and stores it in the container.
	 * Parameters that are not added again here are dropped from the section.
	 */
	public void onSaveAppProtection() {
		LOGGER.debug("onSaveAppProtection()");

		// The reputation field is overwritten before validation, so it changes even when the save
		// is rejected below.
		appProtectionAppReputation = loadAppReputation(appProtectionAppReputationSelected);
		AppReputationListJson appRepListJson = loadAppReputationListJson(appProtectionAppReputation);
		// A missing or empty app group aborts the save. The pending section and its UUID stay as
		// they were, so a corrected retry still replaces the same section.
		if (appRepListJson == null || appRepListJson.getApps().isEmpty()) {
			Utilities.addErrorToComponent("androidProfileForm:androidAppProtectionAppListSelectOneMenu",
					"javax.faces.component.UIInput.REQUIRED",
					"javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
			Utilities.addGlobalMessageToContext("general_app_group_required", FacesMessage.SEVERITY_ERROR);
			return;
		}

		// The section is rebuilt rather than modified, so stale parameters from the old section
		// never survive.
		if (tmpProfileSectionExtended != null) {
			tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(
					"appProtection", "1", tmpProfileSectionExtended.getUuid(), "App Protection Configuration"));
		} else {
			tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(
					"appProtection", "1", UUID.randomUUID().toString(), "App Protection Configuration"));
		}

		// Always written as "1"; this form offers no other mode.
		tmpProfileSectionExtended.addParameter("ap_mode", "1");

		if (appProtectionMaxGracePeriod != null) {
			tmpProfileSectionExtended.addParameter("gracePeriod", appProtectionMaxGracePeriod);
		}

		if (appProtectionPwdComplexity != null) {
			tmpProfileSectionExtended.addParameter("pwdComplexity", appProtectionPwdComplexity);
		}

		tmpProfileSectionExtended.addParameter("allowFingerPrint", String.valueOf(appProtectionAllowFingerprint));

		// App Reputation ID is managed by this Profile
		profile.setProperty("AppReputationIdForAppProtection", appProtectionAppReputation.getAppReputationId().toString());

		// Writes the reputation's apps into the section under "appList", the parameter
		// initAppProtectionFromProfile checks on load.
		AppReputationUtils.addAppReputationListAsAppDescriptionListToExtendedProfileSection(appRepListJson,
				tmpProfileSectionExtended, "appList");

		// The summary shows the app count, for example 12 apps gives "12 " followed by the
		// localized label.
		String details = String.valueOf(appRepListJson.getApps().size());
		tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage(
				"config_android_editConfiguration_generalAppProtection"));
		tmpProfileSectionExtended.setDescription(appProtectionAppReputation.getName());
		tmpProfileSectionExtended.setDetails(details + " " + Utilities.getLocalizedMessage(
				"config_android_editConfiguration_appProtection_protectedApps"));

		smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
		appProtectionConfigured = true;

		// Cleared so the next save without a loaded section gets a new random UUID.
		tmpProfileSectionExtended = null;

		changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
	}

	/**
	 * Same flow as onSaveAppProtection, but the apps go into "blockList" and the property key is
	 * the App Control one.
	 */
	public void onSaveAppControl() {
		LOGGER.debug("onSaveAppControl()");

		appControlAppReputation = loadAppReputation(appControlAppReputationSelected);
		AppReputationListJson appRepListJson = loadAppReputationListJson(appControlAppReputation);
		// A missing or empty app group aborts the save before anything is stored.
		if (appRepListJson == null || appRepListJson.getApps().isEmpty()) {
			Utilities.addErrorToComponent("androidProfileForm:androidAppControlAppListSelectOneMenu",
					"javax.faces.component.UIInput.REQUIRED",
					"javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
			Utilities.addGlobalMessageToContext("general_app_group_required", FacesMessage.SEVERITY_ERROR);
			return;
		}

		if (tmpProfileSectionExtended != null) {
			tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(
					"applicationControl", "1", tmpProfileSectionExtended.getUuid(), "App Control Configuration"));
		} else {
			tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(
					"applicationControl", "1", UUID.randomUUID().toString(), "App Control Configuration"));
		}

		// App Reputation ID is managed by this Profile
		profile.setProperty("AppReputationIdForAppControl",
				appControlAppReputation.getAppReputationId().toString());

		AppReputationUtils.addAppReputationListAsAppDescriptionListToExtendedProfileSection(appRepListJson,
				tmpProfileSectionExtended, "blockList");

		// The summary reuses the App Protection "protected apps" label.
		String details = String.valueOf(appRepListJson.getApps().size());
		tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage(
				"config_android_editConfiguration_generalAppControl"));
		tmpProfileSectionExtended.setDescription(appControlAppReputation.getName());
		tmpProfileSectionExtended.setDetails(details + " " + Utilities.getLocalizedMessage(
				"config_android_editConfiguration_appProtection_protectedApps"));

		smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
		appControlConfigured = true;

		tmpProfileSectionExtended = null;

		changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
	}

	/**
	 * Fills the choices for the sync period and the authentication method. The values "0" to "5"
	 * and "basic", "modern", "both" are what gets stored in syncLookback and auth_type.
	 */
	protected void initEasSelectables() {
		LOGGER.debug("initEasSelectables()");

		// eas sync look back periods
		selectableEasSyncLookBacks = new ArrayList<>();
		selectableEasSyncLookBacks.add(new SelectItem("0",
				Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_syncAll")));
		selectableEasSyncLookBacks.add(new SelectItem("1",
				Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_oneDay")));
		selectableEasSyncLookBacks.add(new SelectItem("2",
				Utilities.getLocalizedMessage("config_android_editConfiguration_eas_periodSyncEmails_settings_threeDays")));
		selectableEasSyncLookBacks.add(new SelectItem("3",
				Utilities.getLocalizedMessage("config_android_editConfiguration_eas_periodSyncEmails_settings_oneWeek")));
		selectableEasSyncLookBacks.add(new SelectItem("4",
				Utilities.getLocalizedMessage("config_android_editConfiguration_eas_periodSyncEmails_settings_twoWeeks")));
		selectableEasSyncLookBacks.add(new SelectItem("5",
				Utilities.getLocalizedMessage("config_android_editConfiguration_eas_periodSyncEmails_settings_oneMonths")));

		selectableEasAuthenticationMethods = new ArrayList<>();
		selectableEasAuthenticationMethods.add(new SelectItem("basic",
				Utilities.getLocalizedMessage("config_android_editConfiguration_eas_authenticationBasic")));
		selectableEasAuthenticationMethods.add(new SelectItem("modern",
				Utilities.getLocalizedMessage("config_android_editConfiguration_eas_authenticationModern")));
		selectableEasAuthenticationMethods.add(new SelectItem("both",
				Utilities.getLocalizedMessage("config_android_editConfiguration_eas_authenticationBasicAndModern")));
	}

	/**
	 * Loads Exchange ActiveSync settings from a stored section. Host and path prefix are joined
	 * again into one address field, undoing the split done in onSaveEas.
	 */
	protected void initEasFromProfile(ProfileSectionExtended pse) {
		LOGGER.debug("initEasFromProfile()");

		tmpProfileSectionExtended = pse;

		String tmpEasServerHost = null;

		if (tmpProfileSectionExtended.getParameter("displayName") != null) {
			easDisplayName = tmpProfileSectionExtended.getParameterValue("displayName");
		}

		if (tmpProfileSectionExtended.getParameter("emailAddress") != null) {
			easEmailAddress = tmpProfileSectionExtended.getParameterValue("emailAddress");
		}

		if (tmpProfileSectionExtended.getParameter("easUser") != null) {
			easUser = tmpProfileSectionExtended.getParameterValue("easUser");
		}

		if (tmpProfileSectionExtended.getParameter("syncLookback") != null) {
			easSyncLookback = tmpProfileSectionExtended.getParameterValue("syncLookback");
		}

		if (tmpProfileSectionExtended.getParameter("senderName") != null) {
			easSenderName = tmpProfileSectionExtended.getParameterValue("senderName");
		}

		final String tmpEasServerPathPrefix = tmpProfileSectionExtended.getParameterValue("serverPathPrefix");
		if (tmpProfileSectionExtended.getParameter("serverAddress") != null) {
			tmpEasServerHost = tmpProfileSectionExtended.getParameterValue("serverAddress");
		}

		easIdentityCertificate = tmpProfileSectionExtended.getParameterValue("clientCertificate");
		// Boolean.parseBoolean returns false for a missing parameter, so an older section without
		// useSsl loads with SSL off, although the default is on.
		easUseSsl = Boolean.parseBoolean(tmpProfileSectionExtended.getParameterValue("useSsl"));
		easUseTls = Boolean.parseBoolean(tmpProfileSectionExtended.getParameterValue("useTls"));
		easAcceptAllCertificates = Boolean.parseBoolean(tmpProfileSectionExtended.getParameterValue("acceptAllCertificates"));

		if (tmpProfileSectionExtended.getParameter("signature") != null) {
			easDefaultEmailSignature = tmpProfileSectionExtended.getParameterValue("signature");
		}

		if (tmpProfileSectionExtended.getParameter("auth_type") != null) {
			easAuthenticationMethod = tmpProfileSectionExtended.getParameterValue("auth_type");
		}

		easAllowUnmanagedAccounts = Boolean.parseBoolean(tmpProfileSectionExtended.getParameterValue("allowUnmanagedAccounts"));

		// For example, host "host" and prefix "a/b" give "host/a/b". Without a prefix, the host
		// alone is used.
		if (tmpEasServerPathPrefix != null) {
			easServerAddress = tmpEasServerHost + "/" + tmpEasServerPathPrefix;
		} else {
			easServerAddress = tmpEasServerHost;
		}
	}

	/**
	 * Defaults for a new account: SSL on, TLS off, and "modern" authentication. The email and user
	 * fields start with the placeholder strings shown.
	 */
	void initEasDefault() {
		LOGGER.debug("initEasDefault()");

		easDisplayName = null;
		easEmailAddress = "%_EMAILADDRESS_%";
		easUser = "%_USERNAME_%";
		easServerPassword = null;
		easSyncLookback = null;
		easSenderName = "%_EMAILADDRESS_%";
		easServerAddress = null;
		easIdentityCertificate = null;
		easUseSsl = true;
		easUseTls = false;
		easAcceptAllCertificates = false;
		easDefaultEmailSignature = null;
		easAuthenticationMethod = "modern";
		easAllowUnmanagedAccounts = false;
	}

	/**
	 * Builds a fresh Exchange account section. The display name serves as the section title and as
	 * its description.
	 */
	public void onSaveEas() {
		LOGGER.debug("onSaveEas()");

		final String sectionName = "exchangeAccount";

		if (tmpProfileSectionExtended != null) { // edit existing Section
			tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(
					sectionName, "1", tmpProfileSectionExtended.getUuid(), easDisplayName));
		} else { // create new section
			tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(
					sectionName, "1", UUID.randomUUID().toString(), easDisplayName));
		}

		String tmpEasServerHost;
		String tmpEasServerPathPrefix = null;

		// The scheme is matched case-insensitively and removed from the field itself, so the
		// stored address and the summary never carry it.
		if (easServerAddress.toLowerCase().startsWith("http://")) {
			easServerAddress = easServerAddress.substring("http://".length());
		} else if (easServerAddress.toLowerCase().startsWith("https://")) {
			easServerAddress = easServerAddress.substring("https://".length());
		}

		final String[] split = easServerAddress.split("/", 2);
		tmpEasServerHost = split[0];
		if (split.length > 1) {
			tmpEasServerPathPrefix = split[1];
		}

		tmpProfileSectionExtended.addParameter("displayName", easDisplayName);
		tmpProfileSectionExtended.addParameter("emailAddress", easEmailAddress);
		tmpProfileSectionExtended.addParameter("easUser", easUser);
		// Always written as empty; the form has no domain field.
		tmpProfileSectionExtended.addParameter("easDomain", "");
		tmpProfileSectionExtended.addParameter("syncLookback", easSyncLookback);
		tmpProfileSectionExtended.addParameter("senderName", easSenderName);

		tmpProfileSectionExtended.addParameter("serverAddress", tmpEasServerHost);

		if (StringUtils.isNotBlank(tmpEasServerPathPrefix)) {
			tmpProfileSectionExtended.addParameter("serverPathPrefix", tmpEasServerPathPrefix);
		}

		tmpProfileSectionExtended.addParameter("useSsl", String.valueOf(easUseSsl));
		tmpProfileSectionExtended.addParameter("useTls", String.valueOf(easUseTls));
		tmpProfileSectionExtended.addParameter("acceptAllCertificates", String.valueOf(easAcceptAllCertificates));

		// A blank certificate or " - - - " is treated as no certificate, and the parameter is left
		// out.
		if (StringUtils.isNotBlank(easIdentityCertificate) && !easIdentityCertificate.equals(" - - - ")) {
			tmpProfileSectionExtended.addParameter("clientCertificate", easIdentityCertificate);
		}

		tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage(
				"config_android_editConfiguration_generalEas"));
		tmpProfileSectionExtended.setDescription(easDisplayName);

		if (StringUtils.isNotBlank(easDefaultEmailSignature)) {
			tmpProfileSectionExtended.addParameter("signature", easDefaultEmailSignature);
		}

		tmpProfileSectionExtended.addParameter("allowUnmanagedAccounts", String.valueOf(easAllowUnmanagedAccounts));
		tmpProfileSectionExtended.addParameter("auth_type", easAuthenticationMethod);

		String ssl = "";
		if (easUseSsl) {
			ssl = ", SSL";
		}

		// Summary such as "host/a/b, user@domain, SSL". The SSL suffix appears only when SSL is
		// on.
		tmpProfileSectionExtended.setDetails(easServerAddress + ", " + easEmailAddress + ssl);
		smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
		easConfigured = true;

		tmpProfileSectionExtended = null;

		changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
	}

}
