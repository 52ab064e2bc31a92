package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afwdo;

import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileConfigType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.simpleframework.xml.Serializer;

/**
 * Manages the model of an Android for Work device owner profile.
 */
@ViewScoped
@Named("androidForWorkDeviceOwnerModelManager")
public class AndroidForWorkDeviceOwnerModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

	private static final Logger LOGGER = Logger.getLogger(AndroidForWorkDeviceOwnerModelManager.class);

	@Inject
	protected FacesContextService facesContextService;

	@Inject
	private SystemProperties systemProperties;

	protected SMCProfile smcProfile = null;

	protected SmcProfileContainer smcProfileContainer = null;

	protected List<SelectItem> appReputationsAndroidForPermittedServices = null;

	// used by dialog "addNewApp"
	protected String appSelectionType = null;

	// used by dialog "addNewApp"
	protected boolean selectAppEditAppDialog;
	protected boolean editExistingApp = false;

	private String pageTitle;

	protected void setDefaultRestrictions(ProfileSectionExtended pse) {
		pse.addParameter("disallowAppsControl", "false");
		pse.addParameter("disallowConfigBluetooth", "false");
		pse.addParameter("disallowConfigCellBroadcasts", "false");
		pse.addParameter("disallowConfigCredentials", "false");
		pse.addParameter("disallowConfigMobileNetworks", "false");
		pse.addParameter("disallowConfigTethering", "false");
		pse.addParameter("disallowConfigVpn", "false");
		pse.addParameter("disallowConfigWifi", "false");
		pse.addParameter("disallowDataRoaming", "false");
		// Debugging and installing from unknown sources are the only restrictions enabled by
		// default; all other switches start as false.
		pse.addParameter("disallowDebugging", "true");
		pse.addParameter("disallowFactoryReset", "false");
		pse.addParameter("disallowInstallUnknownSources", "true");
		pse.addParameter("disallowModifyAccounts", "false");
		pse.addParameter("allowManagingGoogleAccounts", "false");
		pse.addParameter("disallowPhysicalMedia", "false");
		pse.addParameter("disallowNetworkReset", "false");
		pse.addParameter("disallowOutgoingBeam", "false");
		pse.addParameter("disallowOutgoingCalls", "false");
		pse.addParameter("disallowSafeBoot", "false");
		pse.addParameter("disallowSetUserIcon", "false");
		pse.addParameter("disallowSetWallpaper", "false");
		pse.addParameter("disallowShareLocation", "false");
		pse.addParameter("disallowSms", "false");
		pse.addParameter("disallowUninstallApps", "false");
		pse.addParameter("disallowUnmuteMicrophone", "false");
		pse.addParameter("ensureVerifyApps", "false");
		pse.addParameter("setAutoTimeRequired", "false");
		pse.addParameter("disallowCamera", "false");
		pse.addParameter("disallowFingerprintLockscreen", "false");
		pse.addParameter("disallowTrustAgentsLockscreen", "false");
		pse.addParameter("disallowUnredactedNotifications", "false");
		pse.addParameter("disallowScreenCapture", "false");
		pse.addParameter("setStorageEncryption", "false");
		pse.addParameter("disallowUsbFileTransfer", "false");
		pse.addParameter("disallowUsbMassStorage", "false");
		// The system update policy starts at 0.
		pse.addParameter("systemUpdatePolicy", String.valueOf(0));
		// Short and long support message both default to the same localized text.
		pse.addParameter("supportMessageShort",
				Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_supportMessageDefault"));
		pse.addParameter("supportMessageLong",
				Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_supportMessageDefault"));
		pse.addParameter("enableSystemApps", "false");
	}

	@Override
	protected void initAppReputation() {
		List<AppReputation> appReps = null;
		try {
			appReps = appReputationService.listByPlatform(OsPlatform.android);
		} catch (PersistenceOperationException e) {
			LOGGER.error("could not load android app reputation list for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			appReps = new ArrayList<>();
		}
		// On a database error the list falls back to empty, so both select lists are still built
		// and the page can render.
		this.appReputationsAndroid = new ArrayList<SelectItem>(appReps.size());
		this.appReputationsAndroidForPermittedServices = new ArrayList<>(appReps.size());
		// The permitted-services list has two fixed leading entries, null for all available
		// services and -1 for all system apps, so with n app reputations it holds n + 2 items.
		appReputationsAndroidForPermittedServices.add(new SelectItem(null, Utilities.getLocalizedMessage(
				"config_android_editConfiguration_afw_restrictions_setPermittedAccessibilityServices_allAvailable")));
		appReputationsAndroidForPermittedServices.add(new SelectItem(-1, Utilities.getLocalizedMessage(
				"config_android_editConfiguration_afw_restrictions_setPermittedAccessibilityServices_allSystemApps")));

		for (AppReputation appRep : appReps) {
			appReputationsAndroidForPermittedServices.add(new SelectItem(appRep.getAppReputationId(), appRep.getName()));
			appReputationsAndroid.add(new SelectItem(appRep.getAppReputationId(), appRep.getName()));
		}
	}

	/**
	 * Changes the path of the currently active content page/ form
	 *
	 * @param page
	 */
	@Override
	public void changeCurrentPage(String page) {
		// The title is cached on every page change, so pageTitle is only current if pages are
		// changed through this method.
		currentPage = page;
		pageTitle = calculatePageTitle();
	}

	protected String calculatePageTitle() {
		if ("/content/profiles/android/afwdo/configs/appControl.xhtml".equals(currentPage))
			return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAppControl");

		if ("/content/profiles/android/afwdo/configs/appProtection.xhtml".equals(currentPage))
			return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAppProtection");

		if ("/content/profiles/android/afwdo/configs/challenge.xhtml".equals(currentPage))
			return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAfwChallenge");

		if ("/content/profiles/android/afwdo/configs/clientCert.xhtml".equals(currentPage))
			return facesContextService.getLocalizedMessage("general_clientCertificate");

		if ("/content/profiles/android/afwdo/configs/code.xhtml".equals(currentPage))
			return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAfwCode");

		if ("/content/profiles/android/afwdo/configs/eas.xhtml".equals(currentPage))
			return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalEas");

		if ("/content/profiles/android/afwdo/configs/generalConfig.xhtml".equals(currentPage))
			return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAvailableConfigurations");

		if ("/content/profiles/android/afwdo/configs/globalProxy.xhtml".equals(currentPage))
			return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_globalProxy");

		if ("/content/profiles/android/afwdo/configs/kioskMode.xhtml".equals(currentPage))
			return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalKioskMode");

		if ("/content/profiles/android/afwdo/configs/permissions.xhtml".equals(currentPage))
			return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAfwAppPermissions");

		if ("/content/profiles/android/afwdo/configs/restrictions.xhtml".equals(currentPage))
			return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalRestrictions");

		if ("/content/profiles/android/afwdo/configs/rootCert.xhtml".equals(currentPage))
			return facesContextService.getLocalizedMessage("general_rootCertificate");

		if ("/content/profiles/android/afwdo/configs/scep.xhtml".equals(currentPage))
			return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_scep");

		if ("/content/profiles/android/afwdo/configs/vpn.xhtml".equals(currentPage))
			return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalVpn");

		if ("/content/profiles/android/afwdo/configs/wifi.xhtml".equals(currentPage))
			return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalWifi");

		if ("/content/profiles/android/afwdo/configs/playstore.xhtml".equals(currentPage))
			return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalPlaystore");

		// The profile overview page is the only one whose title depends on editMode.
		if ("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml".equals(currentPage)) {
			if (editMode)
				return facesContextService.getLocalizedMessage("config_general_dalvavioContainer_editPolicy_caption");
			else
				return facesContextService.getLocalizedMessage("config_general_dalvavioContainer_showPolicy_caption");
		}

		// Any page not listed above gets an empty title.
		return "";
	}

	/**
	 * Save the current profile under it's unique name to database. Opens the
	 * profile list.
	 */
	public String onSave() {
		LOGGER.debug("onSave()");

		// A failed pre-save check or a blank name returns "" so JSF stays on the current page with
		// the messages shown.
		if (!checkSave(false)) {
			return "";
		}

		if (StringUtils.isBlank(tmpProfileName)) {
			Utilities.addErrorToComponent("androidProfileForm:androidProfileName", "javax.faces.component.UIInput.REQUIRED",
					"javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
			return "";
		}

		profile.setName(tmpProfileName);

		if (sessionInformation.isMtaWorkingInMtaAccount()) {
			LOGGER.debug("adding assigned customers to object");
			// The assigned customers are rebuilt from scratch: the current customer first, then
			// every customer that is either automatically assigned or selected, each added at most
			// once by the else-if.
			profile.getAssignedCustomers().clear();
			profile.getAssignedCustomers().add(sessionInformation.getCurrentCustomer());

			for (Customer cust : customers) {
				if (automaticallyAssignedCustomerIds.contains(cust.getCustomerId())) {
					profile.getAssignedCustomers().add(cust);
				} else if (selectedCustomerIds.contains(cust.getCustomerId())) {
					profile.getAssignedCustomers().add(cust);
				}
			}
		}

		// This must run before the sections are serialized below, so that the purpose flags
		// written into each certificate section match the current configuration.
		refreshCertificatePurposes();

		// Only a profile that is already persisted gets a new version; a new profile keeps its
		// current version.
		if (profile.getManagedObjectId() != null) {
			profile.setVersion(ManagedObjectUtils.getNextManagedObjectVersion(profile));
		}

		smcProfile = smcProfileContainer.getSmcProfile();

		smcProfile.getMeta().addParameter("version", profile.getVersion());
		smcProfile.getMeta().addParameter("description", profile.getDescription());

		smcProfile.setFormatVersion("1");
		// The device-side name carries the version, e.g. name "Corp" at version 3 becomes "Corp
		// (3)".
		smcProfile.setName(profile.getName() + " (" + profile.getVersion() + ")");

		// The sections are cleared and rebuilt from the extended sections on every save, so
		// repeated saves from the same view never add a section twice.
		smcProfile.getProfileSections().clear();

		byte[] encryptionKey = null;

		try {
			// The identifier is only assigned to a new profile; an existing profile keeps the
			// identifier already stored in the SMC profile.
			if (profile.getManagedObjectId() == null) {
				smcProfile.setIdentifier(profile.getAndroidProfileIdentifier());
			}

			for (ProfileSectionExtended pse : smcProfileContainer.getExtendedProfileSections()) {
				smcProfile.addProfileSection(pse.getSection());
			}

			Serializer serializer = new SafePersister();
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			// create smcprofile file from extended profile sections
			serializer.write(smcProfile, out);

			ByteArrayInputStream bis = new ByteArrayInputStream(out.toByteArray());

			// generate key for the encryption of the mdmfile
			encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());

			MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, profile.getName() + ".smcprofile", "application/xml",
					encryptionKey, systemProperties.isCentralBackend());

			profile.setMdmFile(mdmFile);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			return "";
		} finally {
			// The customer-specific key is wiped whether encryption succeeded or failed, so it
			// does not stay in memory after this method.
			CommonUtilities.clearByteArrays(encryptionKey);
		}

		// Expiry dates and SCEP renewal duration are derived from the SMC profile and container
		// built above, so they must follow the file generation and precede the save.
		ManagedObjectUtils.initProfileCertExpiryDates(profile, smcProfile);

		scepRenewal.setScepRenewalDuration(profile, smcProfileContainer);

		return saveProfile();
	}

	protected String saveProfile() {
		try {
			androidProfileService.save(profile, sessionInformation.getLoggedInUserName());
			scepRenewal.removeRenewalDevicePropertiesIfNeccessary(profile.getManagedObjectId(), smcProfileContainer);
		} catch (NonUniqueException e) {
			LOGGER.debug(e);
			Utilities.addGlobalMessageToContext("config_android_profile_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
			return "";
		} catch (ConcurrentModificationException cme) {
			LOGGER.warn("could not save android profile \"" + this.profile + "\"", cme);
			try {
				profile = (AndroidProfile) androidProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(profile.getManagedObjectId(),
						true, true, new Object[] { ManagedObject_.assignedCustomers, ManagedObject_.managedObjectProperties });
			} catch (ObjectNotFoundException oNFE) {
				LOGGER.debug(oNFE);
				LOGGER.error("could not find android profile with id " + this.profile.getManagedObjectId());
				Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
			} catch (PersistenceOperationException | NonUniqueException e) {
				LOGGER.debug(e);
				LOGGER.error("could not load android profile with id " + this.profile.getManagedObjectId() + " - database error");
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			} catch (ConcurrentModificationException cME) {
				LOGGER.debug(cME);
				LOGGER.error("could not load android profile with id " + this.profile.getManagedObjectId() + " - concurrency issue");
				Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
			}
			Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);

			return "";
		} catch (PersistenceOperationException pOE) {
			LOGGER.debug(pOE);
			LOGGER.error("could not save android profile with id " + this.profile.getManagedObjectId() + " - database error");
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			return "";
		}
		Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
		// Only a successful save redirects to the profile list; every failure returns "" and keeps
		// the current view.
		return "/content/profiles/android/listProfiles.xhtml?faces-redirect=true";
	}

	public void refreshCertificatePurposes() {

		for (ProfileSectionExtended pse : smcProfileContainer.getExtendedProfileSections()) {

			if (AndroidProfileConfigType.pkcs12.toString().equals(pse.getType()) || AndroidProfileConfigType.certificate.toString().equals(pse.getType())) {
				String certName = pse.getSection().getParameterValue("name");

				// All four purposes are reset to false first, so a certificate that is no longer
				// referenced by any section loses its purpose on this save.
				pse.addParameter("certificatePurposeSystem", "false");
				pse.addParameter("certificatePurposeVpn", "false");
				pse.addParameter("certificatePurposeWifi", "false");
				pse.addParameter("certificatePurposeEmail", "false");

				// A plain certificate is always usable system-wide; a PKCS#12 section only gets
				// the purposes derived from the references below.
				if (pse.getParameterValue("type").equals("certificate")) {
					pse.addParameter("certificatePurposeSystem", "true");
				}

				// The inner pass skips certificate sections and only marks a purpose when an
				// Exchange, VPN or Wi-Fi section names this certificate in one of the listed
				// parameters.
				for (ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections()) {
					String type = section.getType();
					if (!AndroidProfileConfigType.pkcs12.toString().equals(type) && !AndroidProfileConfigType.certificate.toString().equals(type)) {
						if (AndroidProfileConfigType.exchangeAccount.toString().equals(type)) {
							if (certName.equals(section.getParameterValue("clientCertificate")))
								pse.addParameter("certificatePurposeEmail", "true");

						} else if (AndroidProfileConfigType.vpn.toString().equals(type)) {
							if (certName.equals(section.getParameterValue("caCertificate")) || certName.equals(section.getParameterValue("userCertificate")))
								pse.addParameter("certificatePurposeVpn", "true");

						} else if (AndroidProfileConfigType.wifi.toString().equals(type)) {
							if (certName.equals(section.getParameterValue("caCertificate"))
									|| certName.equals(section.getParameterValue("clientCertification")))
								pse.addParameter("certificatePurposeWifi", "true");
						}
					}
				}
			}
		}
	}

	public String onDuplicateProfile() {
		LOGGER.debug("onDuplicateProfile()");

		if (!checkDuplicateProfile(false)) {
			return "";
		}

		try {
			AndroidProfile copied = (AndroidProfile) androidProfileService.duplicate(profile);

			Utilities.addGlobalMessageToContext("profile_duplicated", new String[] { copied.getName() }, FacesMessage.SEVERITY_INFO);
		} catch (NonUniqueException e) {
			LOGGER.error("could not duplicate " + profile + ": " + e.getMessage());
			LOGGER.debug("Stacktrace of caught error", e);
			Utilities.addGlobalMessageToContext("config_android_profile_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
		} catch (Exception e) {
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			LOGGER.error("could not duplicate " + profile, e);
		}

		// The list page is returned whether or not the duplicate was created; failures are
		// reported only through the global message.
		return "/content/profiles/android/listProfiles.xhtml";
	}

	/**
	 * Initialisation method to add a new config item.
	 */
	public void onAddNewConfig() {
		LOGGER.debug("onAddNewConfig()");

		// Resetting the option and reloading the profile certificates gives the general config
		// page a clean state for the new item.
		this.configOption = null;
		this.editMode = true;
		initProfileCertificates();

		changeCurrentPage("/content/profiles/android/afwdo/configs/generalConfig.xhtml");
	}

	/**
	 * Initialisation method to trigger the dialogue to add an app.
	 */
	public void onAddNewApp() {

		// if the user only has SM Sec available, preselect selection type "1"
		if (!userBean.isSmcAvailable() && userBean.isSmSecAvailable()) {
			// Type "1" is preselected only when SMC is unavailable and SM Sec is available; every
			// other combination preselects "0".
			this.appSelectionType = "1";
		} else {
			this.appSelectionType = "0";
		}

		this.selectAppEditAppDialog = true;
		// The dialog opens for a new app, not for editing an existing one.
		this.editExistingApp = false;
	}

}
