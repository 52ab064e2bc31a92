package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afw;
import com.dalvavio.mobilecontrol.android.profile.AppRuntimePermissions;
import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemComparator;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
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
import java.util.Collections;
import java.util.List;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.simpleframework.xml.Serializer;

@Named("androidForWorkModelManager")
@ViewScoped
public class AndroidForWorkModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {
	private static final Logger LOGGER = Logger.getLogger(AndroidForWorkModelManager.class);

	protected SMCProfile smcProfile;

	protected SmcProfileContainer smcProfileContainer;
	protected ProfileSectionExtended tmpProfileSectionExtended;

	private String sectionType;

	protected List<SelectItem> profileClientCertificates;
	protected List<SelectItem> profileRootCertificates;

	protected AppRuntimePermissions tmpAppRuntimePermissions;

	@Inject
	private SystemProperties systemProperties;

	protected String appSelectionType;
	protected boolean selectAppEditAppDialog;
	protected boolean editExistingApp;
	protected SelectItem selectedApp;

	public String onSave() {
		LOGGER.debug("onSave()");

		if (!checkSave(false)) {
			return "";
		}

		// Check necessary parameter
		if (StringUtils.isBlank(tmpProfileName)) {
			Utilities.addErrorToComponent("androidProfileForm:androidProfileName", "javax.faces.component.UIInput.REQUIRED",
					"javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
			return "";
		}

		profile.setName(tmpProfileName);

		if (sessionInformation.isMtaWorkingInMtaAccount()) {
			LOGGER.debug("adding assigned customers to object");
			profile.getAssignedCustomers().clear();
			profile.getAssignedCustomers().add(sessionInformation.getCurrentCustomer());
			// add additional assigned customers
			addAssignedCustomers(automaticallyAssignedCustomerIds, profile, customers);

		}

		refreshCertificatePurposes();

		if (profile.getManagedObjectId() != null) {
			profile.setVersion(ManagedObjectUtils.getNextManagedObjectVersion(profile));
		}

		smcProfile = smcProfileContainer.getSmcProfile();
		smcProfile.getMeta().addParameter("version", profile.getVersion());
		smcProfile.getMeta().addParameter("description", profile.getDescription());
		smcProfile.setFormatVersion("1");
		// This is not the description - this is the name.
		smcProfile.setName(profile.getName() + " (" + profile.getVersion() + ")");

		smcProfile.getProfileSections().clear();
		scepRenewal.setScepRenewalDuration(profile, smcProfileContainer);

		byte[] encryptionKey = null;
		/*
		 * Time to create the MDMFile
		 */
		try {
			if (profile.getManagedObjectId() == null) {
				smcProfile.setIdentifier(profile.getAndroidProfileIdentifier());
			}

			for (ProfileSectionExtended pse : smcProfileContainer.getExtendedProfileSections()) {
				smcProfile.addProfileSection(pse.getSection());
			}

			Serializer serializer = new SafePersister();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			serializer.write(smcProfile, out);

			ByteArrayInputStream bis = new ByteArrayInputStream(out.toByteArray());
			encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
			MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, profile.getName() + ".smcprofile", "application/xml",
					encryptionKey, systemProperties.isCentralBackend());
			profile.setMdmFile(mdmFile);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			return "";
		} finally {
			CommonUtilities.clearByteArrays(encryptionKey);
		}
		/*
		 * Save the profile and report the result
		 */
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
			LOGGER.warn("could not save android profile \"" + profile + "\"", cme);
			try {

				profile = androidProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(profile.getManagedObjectId(), true,
						true, ManagedObject_.assignedCustomers, ManagedObject_.managedObjectProperties);

			} catch (ObjectNotFoundException oNFE) {
				LOGGER.debug(oNFE);
				LOGGER.error("could not find android profile with id " + profile.getManagedObjectId());
				Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
			} catch (PersistenceOperationException | NonUniqueException e) {
				LOGGER.debug(e);
				LOGGER.error("could not load android profile with id " + profile.getManagedObjectId() + " - database error");
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			} catch (ConcurrentModificationException cME) {
				LOGGER.debug(cME);
				LOGGER.error("could not load android profile with id " + profile.getManagedObjectId() + " - concurrency issue");
				Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
			}
			Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
			return "";
		} catch (PersistenceOperationException pOE) {
			LOGGER.debug(pOE);
			LOGGER.error("could not save android profile with id " + profile.getManagedObjectId() + " - database error");
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}

		Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
		return "/content/profiles/android/listProfiles.xhtml?faces-redirect=true";
	}

	public void refreshCertificatePurposes() {
		for (ProfileSectionExtended pse : smcProfileContainer.getExtendedProfileSections()) {
			if (AndroidProfileConfigType.pkcs12.toString().equals(pse.getType())
					|| AndroidProfileConfigType.certificate.toString().equals(pse.getType())) {
				String certName = pse.getSection().getParameterValue("name");

				pse.addParameter("certificatePurposeSystem", "false");
				pse.addParameter("certificatePurposeVpn", "false");
				pse.addParameter("certificatePurposeWifi", "false");
				pse.addParameter("certificatePurposeEmail", "false");

				if (pse.getParameterValue("type").equals("certificate")) {
					pse.addParameter("certificatePurposeSystem", "true");
				}

				for (ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections()) {
					String type = section.getType();
					if (AndroidProfileConfigType.pkcs12.toString().equals(type)
							|| AndroidProfileConfigType.certificate.toString().equals(type)) {
						// certificate sections do not use other certificates
					} else if (AndroidProfileConfigType.exchangeAccount.toString().equals(type)) {
						if (certName.equals(section.getParameterValue("clientCertificate"))) {
							pse.addParameter("certificatePurposeEmail", "true");
						}
					} else if (AndroidProfileConfigType.vpn.toString().equals(type)) {
						if (certName.equals(section.getParameterValue("caCertificate"))
								|| certName.equals(section.getParameterValue("userCertificate"))) {
							pse.addParameter("certificatePurposeVpn", "true");
						}
					} else if (AndroidProfileConfigType.wifi.toString().equals(type)) {
						if (certName.equals(section.getParameterValue("caCertificate"))
								|| certName.equals(section.getParameterValue("clientCertification"))) {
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
			final AndroidProfile copied = androidProfileService.duplicate(profile);
			Utilities.addGlobalMessageToContext("profile_duplicated", new String[] { copied.getName() }, FacesMessage.SEVERITY_INFO);
		} catch (NonUniqueException e) {
			LOGGER.error("could not duplicate " + profile + ": " + e.getMessage());
			Utilities.addGlobalMessageToContext("config_android_profile_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
		} catch (Exception e) {
			LOGGER.error("could not duplicate " + profile + ": " + e.getMessage());
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}

		return "/content/profiles/android/listProfiles.xhtml";
	}

	public void onAddNewApp() {
		if (!userBean.isSmcAvailable() && userBean.isSmSecAvailable()) {
			appSelectionType = "1";
		} else {
			appSelectionType = "0";
		}

		selectAppEditAppDialog = true;
		editExistingApp = false;
	}

	public void onAddAppToList() {
		LOGGER.debug("onAddAppToList()");

		tmpAppRuntimePermissions.setIdentifier(String.valueOf(selectedApp.getValue()));

		selectAppEditAppDialog = false;
	}

	public void onCancelAddAppToList() {
		LOGGER.debug("onCancelAddAppToList()");

		selectAppEditAppDialog = false;
	}

	public void onAddNewConfig() {
		LOGGER.debug("onAddNewConfig()");
		editMode = true;

		initProfileCertificates();

		changeCurrentPage("/content/profiles/android/afw/configs/generalConfig.xhtml");
	}

	protected void initProfileCertificates() {
		LOGGER.debug("initProfileCertificates()");
		profileClientCertificates = new ArrayList<>();
		profileRootCertificates = new ArrayList<>();

		for (final ProfileSectionExtended pse : smcProfileContainer.getExtendedProfileSections()) {
			if (pse.getType().equals("certificate")) {
				String certName = pse.getParameterValue("name");
				if (pse.getParameterValue("type").equals("certificate")) {
					profileRootCertificates.add(new SelectItem(certName, certName));
				} else {
					profileClientCertificates.add(new SelectItem(certName, certName));
				}
			} else if (pse.getType().equals("scep")) {
				String alias = pse.getParameterValue("alias");
				profileClientCertificates.add(new SelectItem(alias, alias));
			}
		}
		Collections.sort(profileClientCertificates, new SelectItemComparator());
		Collections.sort(profileRootCertificates, new SelectItemComparator());

		profileClientCertificates.add(0, new SelectItem("", Utilities.getLocalizedMessage("general_none")));

	}

	public void onSelectConfig(String configOption) {
		LOGGER.debug("onSelectConfig()");

		if (StringUtils.isNotBlank(configOption)) {
			configType = AndroidProfileConfigType.valueOf(configOption);
			tmpProfileSectionExtended = null;
			modifyPayload = false;
			editMode = true;

			String newPage = "";
			switch (configType) {
			case passwordPolicy:
				initCodeSelectables();
				initCodeDefault();
				newPage = "/content/profiles/android/afw/configs/code.xhtml";
				break;

			case afw:
				initRestrictionsDefault();
				newPage = "/content/profiles/android/afw/configs/restrictions.xhtml";
				break;

			case afw_runtime_permissions:
				initAppRuntimePermissionsSelectables();
				initAppRuntimePermissionsDefault();
				newPage = "/content/profiles/android/afw/configs/permissions.xhtml";
				break;
			case appProtection:
				initAppProtectionSelectables();
				initAppProtectionDefault();
				newPage = "/content/profiles/android/afw/configs/appProtection.xhtml";
				break;
			case applicationControl:
				initAppControlDefault();
				newPage = "/content/profiles/android/afw/configs/appControl.xhtml";
				break;
			case exchangeAccount:
				initEasSelectables();
				initEasDefault();
				newPage = "/content/profiles/android/afw/configs/eas.xhtml";
				break;
			case certificate:
				initCertificateDefault();
				newPage = "/content/profiles/android/afw/configs/rootCert.xhtml";
				break;
			case pkcs12:
				initCertificateDefault();
				newPage = "/content/profiles/android/afw/configs/clientCert.xhtml";
				break;
			case scep:
				initScepDefault();
				initScepSelectables();
				newPage = "/content/profiles/android/afw/configs/scep.xhtml";
				break;
			case afw_work_challenge:
				initCodeSelectables();
				initAfwChallengeDefault();
				newPage = "/content/profiles/android/afw/configs/challenge.xhtml";
				break;
			case wifi:
				initWifiSelectables();
				initWifiDefault();
				newPage = "/content/profiles/android/afw/configs/wifi.xhtml";
				break;
			case afw_vpn:
				initVpnDefault();
				newPage = "/content/profiles/android/afw/configs/vpn.xhtml";
				break;
			case afw_playstore:
				initPlaystoreSelectables();
				initPlaystoreDefault();
				newPage = "/content/profiles/android/afw/configs/playstore.xhtml";
				break;
			default:
				break;
			}

			changeCurrentPage(newPage);

		} else {
			Utilities.addGlobalMessageToContext("general_no_configuration_selected", FacesMessage.SEVERITY_WARN);
		}
	}

	public void onCancelSelectConfig() {
		LOGGER.debug("onCancelSelectConfig()");

		changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
	}

	public void onShowConfig() {
		LOGGER.debug("onShowConfig()");
		boolean tmpCreateNew = params.getParamAsBoolean("smc_param_createNew");
		String tmpProfileType = params.getAsStringParam("smc_param_androidProfileType");

		/*
		 * Update our copy of the request parameters
		 */
		params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

		if (tmpCreateNew) {
			params.addRequestParameter("smc_param_createNew", "1");
			params.addRequestParameter("smc_param_androidProfileType", tmpProfileType);
		}

		modifyPayload = true;

		String uuid = params.getAsStringParam("smc_param_objectId");
		editMode = params.getParamAsBoolean("smc_param_editMode");

		tmpProfileSectionExtended = smcProfileContainer.getProfileSectionExtended(uuid);

		AndroidProfileConfigType ct = AndroidProfileConfigType.valueOf(tmpProfileSectionExtended.getType());
		if (ct.equals(AndroidProfileConfigType.certificate) && tmpProfileSectionExtended.getParameterValue("type").equals("pkcs12"))
			ct = AndroidProfileConfigType.pkcs12;

		initProfileCertificates();
		String newPage = "";
		switch (ct) {
		case passwordPolicy:
			initCodeSelectables();
			newPage = "/content/profiles/android/afw/configs/code.xhtml";
			break;
		case afw:
			newPage = "/content/profiles/android/afw/configs/restrictions.xhtml";
			break;
		case afw_runtime_permissions:
			initAppRuntimePermissionsSelectables();
			newPage = "/content/profiles/android/afw/configs/permissions.xhtml";
			break;
		case appProtection:
			initAppProtectionSelectables();
			newPage = "/content/profiles/android/afw/configs/appProtection.xhtml";
			sectionType = "appProtection";
			initAppProtectionFromProfile(tmpProfileSectionExtended);
			break;
		case applicationControl:
			newPage = "/content/profiles/android/afw/configs/appControl.xhtml";
			sectionType = "applicationControl";
			initAppControlFromProfile(tmpProfileSectionExtended);
			break;
		case exchangeAccount:
			initEasSelectables();
			initEasFromProfile(tmpProfileSectionExtended);
			newPage = "/content/profiles/android/afw/configs/eas.xhtml";
			break;
		case certificate:
			initCertificateFromProfile(tmpProfileSectionExtended);
			newPage = "/content/profiles/android/afw/configs/rootCert.xhtml";
			break;
		case pkcs12:
			initCertificateFromProfile(tmpProfileSectionExtended);
			newPage = "/content/profiles/android/afw/configs/clientCert.xhtml";
			break;
		case scep:
			initScepFromProfile(tmpProfileSectionExtended);
			newPage = "/content/profiles/android/afw/configs/scep.xhtml";
			break;
		case afw_work_challenge:
			initCodeSelectables();
			newPage = "/content/profiles/android/afw/configs/challenge.xhtml";
			break;
		case wifi:
			initWifiSelectables();
			initWifiDefault();
			initWifiFromProfile(tmpProfileSectionExtended);
			newPage = "/content/profiles/android/afw/configs/wifi.xhtml";
			break;

		case afw_vpn:
			initVpnFromProfile(tmpProfileSectionExtended);
			newPage = "/content/profiles/android/afw/configs/vpn.xhtml";
			break;
		case afw_playstore:
			initPlaystoreSelectables();
			initPlaystoreFromProfile(tmpProfileSectionExtended);
			newPage = "/content/profiles/android/afw/configs/playstore.xhtml";
			break;
		case passwordPolicyKnox:
			initCodeSelectables();
			newPage = "/content/profiles/android/afw/configs/code.xhtml";
			break;
		default:
			break;
		}

		changeCurrentPage(newPage);
	}

}
