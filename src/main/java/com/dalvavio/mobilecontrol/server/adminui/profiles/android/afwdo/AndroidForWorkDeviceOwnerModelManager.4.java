package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afwdo;
import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemComparator;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileConfigType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * View-scoped editor for the sections of an Android device owner profile. It must stay
 * Serializable because a view-scoped bean can be stored with the view state between requests. The
 * *Configured flags are cleared here when the matching section is deleted.
 */
@ViewScoped
@Named("androidForWorkDeviceOwnerModelManager")
public class AndroidForWorkDeviceOwnerModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

    private static final Logger LOGGER = Logger.getLogger(AndroidForWorkDeviceOwnerModelManager.class);

    protected SmcProfileContainer smcProfileContainer;

    protected ProfileSectionExtended tmpProfileSectionExtended;

    protected String sectionType;

    protected boolean codeConfigured;

    protected boolean restrictionsConfigured;

    protected boolean appProtectionConfigured;

    protected Long appProtectionAppReputationSelected;

    protected AppReputation appProtectionAppReputation;

    protected boolean appControlConfigured;

    protected Long appControlAppReputationSelected;

    protected AppReputation appControlAppReputation;

    protected boolean easConfigured;

    protected boolean vpnConfigured;

    protected List<SelectItem> profileClientCertificates;

    protected List<SelectItem> profileRootCertificates;

    protected String scepAlternativeSubjectType;
    protected List<SelectItem> selectableScepAlternativeSubjectType;
    protected boolean scepAlternativeSubjectTypeNone;
	protected String scepCaCertificate;
	protected String scepChallenge;
	protected String scepCertificateAlias;
	protected String scepSubject;
	protected String scepKeySize;
	protected List<SelectItem> selectableScepKeySize;
	protected String scepUrl;
	protected String scepSubjectAltName;
	protected String scepSubjectAltNtUserName;
	protected boolean scepUseForKeyEncryption;
	protected boolean scepUseDigitalSignature;
	
    protected boolean kioskModeConfigured;

    boolean appRuntimepermissionsConfigured;

    protected boolean globalProxyConfigured;

    protected boolean playstoreConfigured;

    /**
     * Rebuilds both certificate lists from the profile's sections. Named certificates whose "type"
     * is "certificate" go to the root list, and all other certificate types go to the client list.
     * Each scep section adds its alias as a selectable client certificate.
     */
    protected void initProfileCertificates() {
        LOGGER.debug("initProfileCertificates()");

        profileClientCertificates = new ArrayList<>();
        profileRootCertificates = new ArrayList<>();

        for (ProfileSectionExtended pse : smcProfileContainer.getExtendedProfileSections()) {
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

        // sort root and client certificates
        Collections.sort(this.profileClientCertificates, new SelectItemComparator());
        Collections.sort(this.profileRootCertificates, new SelectItemComparator());

        // Added after sorting so that the empty "none" choice stays first. Only the client list
        // offers "none", so the root list has no empty entry.
        this.profileClientCertificates.add(0, new SelectItem("", Utilities.getLocalizedMessage("general_none")));
    }

    /**
     * Prepares a new, unsaved section of the chosen type. A blank option only shows a warning and
     * leaves state unchanged.
     */
    public void onSelectConfig(String configOption) {
        LOGGER.debug("onSelectConfig()");

        if (StringUtils.isNotBlank(configOption)) {
            // Enum.valueOf throws IllegalArgumentException for a name that is not an
            // AndroidProfileConfigType constant.
            configType = AndroidProfileConfigType.valueOf(configOption);

            tmpProfileSectionExtended = null;

            // false marks a new section. Cancelling then returns to generalConfig instead of the
            // profile overview.
            modifyPayload = false;

            editMode = true;

            switch (configType) {
                case passwordPolicy:
                	initCodeSelectables();
                	initCodeDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/code.xhtml");
                    break;

                case afw_do:
                    initRestrictionsSelectables();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/restrictions.xhtml");
                    break;

                case afw_runtime_permissions:
                    initAppRuntimePermissionsSelectables();
                    initAppRuntimePermissionsDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/permissions.xhtml");
                    break;

                case appProtection:
                    initAppProtectionSelectables();
                    initAppProtectionDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/appProtection.xhtml");
                    break;

                case applicationControl:
                    initAppControlDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/appControl.xhtml");
                    break;

                case exchangeAccount:
                    initEasSelectables();
                    initEasDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/eas.xhtml");
                    break;

                case wifi:
                	initWifiSelectables();
                	initWifiDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/wifi.xhtml");
                    break;

                case afw_vpn:
                	initVpnDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/vpn.xhtml");
                    break;

                case certificate:
                	initCertificateDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/rootCert.xhtml");
                    break;

                case pkcs12:
                	initCertificateDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/clientCert.xhtml");
                    break;
                    
                case scep:
                    initScepDefault();
                    initScepSelectables();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/scep.xhtml");
                    break;

                case kioskmode:
                	initKioskModeSelectables();
                	initKioskModeDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/kioskMode.xhtml");
                    break;

                case afw_do_global_proxy:
                    initGlobalProxySelectables();
                	initGlobalProxyDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/globalProxy.xhtml");
                    break;

                case afw_playstore:
                    initPlaystoreSelectables();
                    initPlaystoreDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/playstore.xhtml");
                    break;

                // Other types still set configType and editMode, but the current page does not
                // change.
                default:
                    break;
            }
        } else {
            Utilities.addGlobalMessageToContext("general_no_configuration_selected", FacesMessage.SEVERITY_WARN);
        }
    }

    public void onCancelSelectConfig() {
        LOGGER.debug("onCancelSelectConfig()");
        changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
    }

    public void onShowConfig() {
        LOGGER.debug("onShowConfig()");

        boolean tmpCreateNew = params.getParamAsBoolean("smc_param_createNew");
        String tmpProfileType = params.getAsStringParam("smc_param_androidProfileType");

        // Copying the request map can overwrite smc_param_createNew and
        // smc_param_androidProfileType. Both were read into locals above for that reason and are
        // put back below, but only when a new profile is being created.
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        if (tmpCreateNew) {
            // copyRequestParameters may have overwritten the param - reset it by hand
            params.addRequestParameter("smc_param_createNew", "1");
            params.addRequestParameter("smc_param_androidProfileType", tmpProfileType);
        }

        // true marks an existing section being opened. onCancelConfig then returns to the profile
        // overview instead of the config chooser.
        modifyPayload = true;

        String uuid = params.getAsStringParam("smc_param_objectId");
        editMode = params.getParamAsBoolean("smc_param_editMode");

        tmpProfileSectionExtended = smcProfileContainer.getProfileSectionExtended(uuid);
        AndroidProfileConfigType ct = AndroidProfileConfigType.valueOf(tmpProfileSectionExtended.getType());

        // sonst wird pkcs12 nicht korrekt initialisiert
        if (ct.equals(AndroidProfileConfigType.certificate)) {
            if (tmpProfileSectionExtended.getParameterValue("type").equals("pkcs12")) {
                ct = AndroidProfileConfigType.pkcs12;
            }
        }

        // Built before the switch so that pages referring to certificates by name find the current
        // root and client lists.
        initProfileCertificates();
        
        switch (ct) {
            case passwordPolicy:
            	initCodeSelectables();
            	// do not call initCodeDefaults -> all data is in the profile
                changeCurrentPage("/content/profiles/android/afwdo/configs/code.xhtml");
                break;

            case afw_do:
                changeCurrentPage("/content/profiles/android/afwdo/configs/restrictions.xhtml");
                break;

            case afw_runtime_permissions:
                initAppRuntimePermissionsSelectables();
                changeCurrentPage("/content/profiles/android/afwdo/configs/permissions.xhtml");
                break;

            case appProtection:
                initAppProtectionSelectables();
                changeCurrentPage("/content/profiles/android/afwdo/configs/appProtection.xhtml");
                sectionType = "appProtection";
                initAppProtectionFromProfile(tmpProfileSectionExtended);
                break;

            case applicationControl:
                changeCurrentPage("/content/profiles/android/afwdo/configs/appControl.xhtml");
                sectionType = "applicationControl";
                initAppControlFromProfile(tmpProfileSectionExtended);
                break;

            case exchangeAccount:
                initEasSelectables();
                initEasFromProfile(tmpProfileSectionExtended);
                changeCurrentPage("/content/profiles/android/afwdo/configs/eas.xhtml");
                break;

            case wifi:
            	initWifiSelectables();
            	// Defaults are loaded first and the stored section is applied over them. Any
            	// parameter the section lacks keeps its default value.
            	initWifiDefault();
                initWifiFromProfile(tmpProfileSectionExtended);
                changeCurrentPage("/content/profiles/android/afwdo/configs/wifi.xhtml");
                break;

            case afw_vpn:
                initVpnFromProfile(tmpProfileSectionExtended);
                changeCurrentPage("/content/profiles/android/afwdo/configs/vpn.xhtml");
                break;

            case certificate:
                initCertificateFromProfile(tmpProfileSectionExtended);
                changeCurrentPage("/content/profiles/android/afwdo/configs/rootCert.xhtml");
                break;

            case pkcs12:
                initCertificateFromProfile(tmpProfileSectionExtended);
                changeCurrentPage("/content/profiles/android/afwdo/configs/clientCert.xhtml");
                break;
                
            case scep:
            	initScepFromProfile(tmpProfileSectionExtended);
            	changeCurrentPage("/content/profiles/android/afwdo/configs/scep.xhtml");
            	break;

            case kioskmode:
            	initKioskModeSelectables();
            	// do not call init defaults, all data is from profile 
                changeCurrentPage("/content/profiles/android/afwdo/configs/kioskMode.xhtml");
                break;

            case afw_do_global_proxy:
                initGlobalProxySelectables();
                initGlobalProxyFromProfile(tmpProfileSectionExtended);
                changeCurrentPage("/content/profiles/android/afwdo/configs/globalProxy.xhtml");
                break;

            case afw_playstore:
                initPlaystoreSelectables();
                initPlaystoreFromProfile(tmpProfileSectionExtended);
                changeCurrentPage("/content/profiles/android/afwdo/configs/playstore.xhtml");
                break;

            // This type can only be opened from an existing section. onSelectConfig has no case
            // for it.
            case afw_work_challenge:
                initCodeSelectables();
                changeCurrentPage("/content/profiles/android/afwdo/configs/challenge.xhtml");
                break;

            default:
                break;
        }
    }

    /**
     * Clears the configured flag and any app reputation property tied to the section's type, then
     * removes the section. Section types not listed are removed without other changes.
     */
    public void onDeleteConfig() {
        LOGGER.debug("onDeleteConfig()");

        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        String uuid = params.getAsStringParam("smc_param_objectId");

        // bei dem Löschen von besonderen Payloads muss eventuell noch geschaut werden, ob der block wieder aktiviert werden muss oder ob das
        // restlos löschen reicht
        String type = smcProfileContainer.getProfileSectionExtended(uuid).getType();
        // Types are compared by enum constant name, so this matches what getType() returns for
        // stored sections.
        if (type.equals(AndroidProfileConfigType.passwordPolicy.toString())) {
            codeConfigured = false;
        } else if (type.equals(AndroidProfileConfigType.restrictions.toString())) {
            restrictionsConfigured = false;
            profile.removeProperty("AppReputationIdRestrictionsBlackWhiteList");
        } else if (type.equals(AndroidProfileConfigType.afw_runtime_permissions.toString())) {
            appRuntimepermissionsConfigured = false;
        } else if (type.equals(AndroidProfileConfigType.restrictionsKnox.toString())) {
            profile.removeProperty("AppReputationIdContainerBlackWhiteList");
        } else if (type.equals(AndroidProfileConfigType.appProtection.toString())) {
            appProtectionConfigured = false;
            profile.removeProperty("AppReputationIdForAppProtection");
            appProtectionAppReputation = null;
            appProtectionAppReputationSelected = null;
        } else if (type.equals(AndroidProfileConfigType.applicationControl.toString())) {
            appControlConfigured = false;
            profile.removeProperty("AppReputationIdForAppControl");
            appControlAppReputation = null;
            appControlAppReputationSelected = null;
        } else if (type.equals(AndroidProfileConfigType.pkcs12.toString())) {
            // prüfen ob referenziert
            ProfileSectionExtended pse = smcProfileContainer.getProfileSectionExtended(uuid);
            // A referenced certificate is kept. The method returns before
            // removeProfileSectionExtended, so the section stays and only an error message is
            // shown.
            if (isCertReferencedInPayload(pse)) {
                Utilities.addGlobalMessageToContext("config_general_dalvavioContainer_dalvavioContainerGeneral_certificate_certificateInPayload", FacesMessage.SEVERITY_ERROR);
                return;
            }
        } else if (type.equals(AndroidProfileConfigType.certificate.toString())) {
            // prüfen ob referenziert
            ProfileSectionExtended pse = smcProfileContainer.getProfileSectionExtended(uuid);
            if (isCertReferencedInPayload(pse)) {
                Utilities.addGlobalMessageToContext("config_general_dalvavioContainer_dalvavioContainerGeneral_certificate_certificateInPayload", FacesMessage.SEVERITY_ERROR);
                return;
            }
        } else if (type.equals(AndroidProfileConfigType.kioskmode.toString())) {
            kioskModeConfigured = false;
            profile.removeProperty("AppReputationIdAfwKioskMode");
        } else if (type.equals(AndroidProfileConfigType.afw_do_global_proxy.toString())) {
            globalProxyConfigured = false;
        } else if (type.equals(AndroidProfileConfigType.exchangeAccount.toString())) {
            easConfigured = false;
        } else if (type.equals(AndroidProfileConfigType.afw_vpn.toString())) {
            vpnConfigured = false;
        } else if (type.equals(AndroidProfileConfigType.afw_playstore.toString())) {
            playstoreConfigured = false;
        }
        smcProfileContainer.removeProfileSectionExtended(uuid);
    }

    public void onCancelConfig() {
        LOGGER.debug("onCancelConfig()");

        if (modifyPayload) {
            changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
        } else {
            changeCurrentPage("/content/profiles/android/afwdo/configs/generalConfig.xhtml");
        }
    }

    /**
     * Returns true if an exchange, scep or wifi section names this certificate, matching on its
     * "name" parameter.
     */
    protected boolean isCertReferencedInPayload(ProfileSectionExtended pse) {
        String certName = pse.getSection().getParameterValue("name");

        for (ProfileSectionExtended sect : smcProfileContainer.getExtendedProfileSections()) {
            String type = sect.getType();

            // Certificate sections never reference each other, so they are skipped. Types not
            // listed below never count as a reference.
            if (AndroidProfileConfigType.pkcs12.toString().equals(type) || AndroidProfileConfigType.certificate.toString().equals(type)) {
                continue;
            }

            if (AndroidProfileConfigType.exchangeAccount.toString().equals(type)) {
                if (certName.equals(sect.getParameterValue("clientCertificate"))) {
                    return true;
                }
            } else if (AndroidProfileConfigType.scep.toString().equals(type)) {
                // A scep section counts as a reference only when both its caAlias and its name
                // equal the certificate name.
                if (certName.equals(sect.getParameterValue("caAlias")) && certName.equals(sect.getParameterValue("name"))) {
                    return true;
                }
            } else if (AndroidProfileConfigType.wifi.toString().equals(type)) {
                if (certName.equals(sect.getParameterValue("caCertificate")) || certName.equals(sect.getParameterValue("clientCertification"))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Rebuilt on every call, so repeated calls do not duplicate entries. The values "none",
     * "rfc822", "dns" and "uri" must match those set in initScepFromProfile.
     */
    protected void initScepSelectables() {
		selectableScepAlternativeSubjectType = new ArrayList<>();
		selectableScepAlternativeSubjectType.add(new SelectItem("none", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_none")));
		selectableScepAlternativeSubjectType.add(new SelectItem("rfc822", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_rfc822Name")));
		selectableScepAlternativeSubjectType.add(new SelectItem("dns", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_dnsName")));
		selectableScepAlternativeSubjectType.add(new SelectItem("uri", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_uniformResourceIdentifier")));
		
		selectableScepKeySize = new ArrayList<>();
		// Only these two sizes can be selected. The default of "2048" in initScepDefault must be
		// one of these values.
		selectableScepKeySize.add(new SelectItem("1024", "1024"));
		selectableScepKeySize.add(new SelectItem("2048", "2048"));
	}

	/**
	 * Each field is assigned only when its parameter exists. A missing parameter leaves whatever
	 * value the field already held, so "keyUsage" absent leaves both usage flags unchanged.
	 */
	protected void initScepFromProfile(ProfileSectionExtended pse) {
		LOGGER.debug("initScepFromProfile()");
		
		tmpProfileSectionExtended = pse;
		
		// init fields with existing section
		if (pse.getParameter("caAlias") != null) {
			scepCaCertificate = pse.getParameterValue("caAlias");
		}
		if (pse.getParameter("subject") != null) {
			scepSubject = pse.getParameterValue("subject");
		}
		if (pse.getParameter("url") != null) {
			scepUrl = pse.getParameterValue("url");
		}
		if (pse.getParameter("challenge") != null) {
			scepChallenge = pse.getParameterValue("challenge");
		}
		if (pse.getParameter("alias") != null) {
			scepCertificateAlias = pse.getParameterValue("alias");
		}
		if (pse.getParameter("keySize") != null) {
			scepKeySize = pse.getParameterValue("keySize");
		}
		scepAlternativeSubjectType = "none";
		// These checks are not exclusive, so the last one present wins. If both rfc822Name and
		// uniformResourceIdentifier are set, the result is "uri" with the URI value.
		if (pse.getParameter("rfc822Name") != null) {
			scepSubjectAltName = pse.getParameterValue("rfc822Name");
			scepAlternativeSubjectType = "rfc822";
		}
		if (pse.getParameter("dNSName") != null) {
			scepSubjectAltName = pse.getParameterValue("dNSName");
			scepAlternativeSubjectType = "dns";
		}
		if (pse.getParameter("uniformResourceIdentifier") != null) {
			scepSubjectAltName = pse.getParameterValue("uniformResourceIdentifier");
			scepAlternativeSubjectType = "uri";
		}
		if (pse.getParameter("ntPrincipalName") != null) {
			scepSubjectAltNtUserName = pse.getParameterValue("ntPrincipalName");
		}
		
		// now the drop downs
		scepAlternativeSubjectTypeNone = false;
		if (scepAlternativeSubjectType.equals("none")) {
			scepAlternativeSubjectTypeNone = true;
		}
		
		// keyUsage combines the two flags: "1" means digital signature only, "4" means key
		// encryption only, and "5" (1 + 4) means both. Any other value clears both flags.
		if (pse.getParameter("keyUsage") != null) {
			if ("1".equals(pse.getParameterValue("keyUsage"))) {
				scepUseForKeyEncryption = false;
				scepUseDigitalSignature = true;
				
			} else if ("4".equals(pse.getParameterValue("keyUsage"))) {
				scepUseForKeyEncryption = true;
				scepUseDigitalSignature = false;
				
			} else if ("5".equals(pse.getParameterValue("keyUsage"))) {	
				scepUseForKeyEncryption = true;
				scepUseDigitalSignature = true;
				
			} else {
				scepUseForKeyEncryption = false;
				scepUseDigitalSignature = false;
			}
		}
	}


	/**
	 * Resets the SCEP form for a new section. The URL, challenge and subject start as %_..._%
	 * tokens rather than literal values. Both key usage flags start off.
	 */
	protected void initScepDefault() {
		LOGGER.debug("initScepDefault()");

		this.scepAlternativeSubjectTypeNone = true;
		this.scepAlternativeSubjectType = "none";
		this.scepCertificateAlias = null;
		this.scepKeySize = "2048";
		this.scepSubjectAltName = null;
		this.scepCaCertificate = null;
		this.scepUseDigitalSignature = false;
		this.scepUseForKeyEncryption = false;
		this.scepUrl = "%_SCEPPROXYURL_%";
		this.scepChallenge = "%_CACHALLENGE_%";
		this.scepSubject = "CN=%_DEVPROP(serial_number)_%";
	}
	
	/**
	 * Reacts to a change of the selected alternative subject type; choosing "none"
	 * clears the alternative subject name fields.
	 */
	public void onSelectScepAlternativeSubjectType(ValueChangeEvent event) {
		LOGGER.info("onSelectScepAlternativeSubjectType");
		String newValue = (String) event.getNewValue();
		
		// Any type other than "none" keeps the name values already entered.
		this.scepAlternativeSubjectTypeNone = false;
		if (newValue.equals("none")) {
			this.scepAlternativeSubjectTypeNone = true;
			this.scepSubjectAltName = null;
			this.scepSubjectAltNtUserName = null;
		}
	}
}
