package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afw;

import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;
import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.simpleframework.xml.Serializer;

@Named("androidForWorkModelManager")
@ViewScoped
public class AndroidForWorkModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean,
        PageTitle {
    private static final Logger LOGGER = Logger.getLogger(AndroidForWorkModelManager.class);
    protected SMCProfile smcProfile;
    protected SmcProfileContainer smcProfileContainer;
    /**
     * Temporary instance of {@link ProfileSectionExtended} used to manipulate and temporarily save profile sections.
     */
    protected ProfileSectionExtended tmpProfileSectionExtended;
    protected boolean codeConfigured;
    protected String passwordType;
    protected String passwordPolicyMinLength;
    protected String passwordPolicyMinHistoryLength;
    protected String passwordPolicyMaxFailedAttempts;
    protected boolean appProtectionConfigured;
    protected AppReputation appProtectionAppReputation;
    protected boolean appControlConfigured;
    protected AppReputation appControlAppReputation;
    /**
     * Alias of the scep certificate.
     */
    protected String scepCertificateAlias;
    /**
     * URL used to obtain scep certificate.
     */
    protected String scepUrl;
    /**
     * Name of imported certificate.
     */
    protected String certificateName;
    protected boolean restrictionsConfigured;
    protected boolean easConfigured;
    protected String easDisplayName;
    protected String easEmailAddress;
    protected String easServerAddress;
    protected boolean easUseSsl;
    boolean appRuntimepermissionsConfigured;
    protected boolean afwChallengeConfigured;
    protected String afwChallengeType;
    protected String afwChallengePolicyMinLength;
    protected String afwChallengePolicyMinHistoryLength;
    protected String afwChallengePolicyMaxFailedAttempts;
    protected String wifiSSID;
    protected String wifiSecurityType;
    protected List<SelectItem> selectableWifiSecurityTypes;
    protected boolean vpnConfigured;
    @Inject
    protected FacesContextService facesContextService;
    private boolean versionEditable;
    /**
     * Indicates whether a new profile is being created. Set from the smc_param_createNew request parameter.
     */
    protected boolean createNewParam;
    private List<SelectItem> selectableAppIdentifierTypes;
    private List<SelectItem> selectableAppsAppSelect;
    protected boolean playstoreConfigured;
    private String pageTitle;

    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        Long profileId = sessionInformation.getAndroidProfileId();
        automaticallyAssignedCustomerIds = new ArrayList<>();
        selectableAppIdentifierTypes = new ArrayList<SelectItem>();
        selectableAppIdentifierTypes.add(new SelectItem("0",
                Utilities.getLocalizedMessage("config_editConfiguration_appSelection_selectAppsFromList")));
        selectableAppIdentifierTypes.add(new SelectItem("1",
                Utilities.getLocalizedMessage("config_editConfiguration_appSelection_selectCustomApp")));
        selectableAppsAppSelect = new ArrayList<SelectItem>();
        super.initAppReputation();

        if (!params.getParamAsBoolean("smc_param_createNew")) {

            if (profileId == null) {
                LOGGER.error("could not determine which mode is requested, rejecting access.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            editMode = params.getParamAsBoolean("smc_param_editMode");

            if (editMode && !SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_UPDATE", true)) {
                LOGGER.error("user has insufficient rights. could not start profile edit mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            if (!editMode && !SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_SHOW", true)) {
                LOGGER.error("user has insufficient rights. could not start profile show mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            try {
                profile = (AndroidProfile) androidProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(
                        profileId, true, true, new Object[]{ManagedObject_.assignedCustomers,
                                ManagedObject_.managedObjectProperties});

                List<TaskBundle> taskBundles = profile.getTaskBundles();

                for (TaskBundle tb : taskBundles) {

                    for (Customer cus : tb.getAssignedCustomers()) {
                        automaticallyAssignedCustomerIds.add(cus.getCustomerId());
                    }
                }

                tmpProfileName = profile.getName();
            } catch (ObjectNotFoundException e1) {
                LOGGER.error("could not find android profile with id " + profileId, e1);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            } catch (PersistenceOperationException | NonUniqueException e1) {
                LOGGER.error("could not load android profile with id " + profileId + " - database error", e1);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            } catch (ConcurrentModificationException e1) {
                LOGGER.error("could not load android profile with id " + profileId + " - concurrency issue", e1);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            androidProfileType = profile.getAndroidProfileType();
            MdmFileInputStream in = null;
            byte decryptionKey[] = new byte[0];

            try {
                decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer()
                        .getCustomerId());
                in = new MdmFileInputStream(profile.getCustomer(), profile.getMdmFile(), decryptionKey);
                byte data[] = IOUtils.toByteArray(in);
                Serializer serializer = new SafePersister();
                SMCProfile loadedProfile = serializer.read(SMCProfile.class, new ByteArrayInputStream(data));
                smcProfileContainer = new SmcProfileContainer(loadedProfile);

                for (ProfileSection section : loadedProfile.getProfileSections()) {
                    ProfileSectionExtended pse = new ProfileSectionExtended(section);

                    // Code
                    if (pse.getType().equals("passwordPolicy")) {
                        this.initCodeFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAfwCode"));
                        pse.setDetails(Utilities.getLocalizedMessage("config_android_editConfiguration_code_type")
                                + " " + this.getPasswordDetailType(passwordType)
                                + (passwordPolicyMinLength != null ? ", "
                                        + Utilities.getLocalizedMessage("config_android_editConfiguration_code_minimumPasscodeLength")
                                        + " " + passwordPolicyMinLength : "")
                                + (passwordPolicyMinLength != null && passwordPolicyMinHistoryLength != null
                                        && !"0".equals(passwordPolicyMinHistoryLength) ? ", "
                                        + Utilities.getLocalizedMessage("config_android_editConfiguration_code_passwordPolicyMaxFailedAttempts")
                                        + " " + passwordPolicyMaxFailedAttempts : ""));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        codeConfigured = true;
                    }
                    // Restrictions
                    else if (pse.getType().equals("afw")) {
                        this.initRestrictionsDefault();
                        this.initRestrictionsFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));
                        pse.setDetails(countRestrictions()
                                + " "
                                + Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        restrictionsConfigured = true;
                    }
                    // Permissions
                    else if (pse.getType().equals("afw_runtime_permissions")) {
                        this.initAppRuntimePermissionsDefault();
                        this.initAppRuntimePermissionsFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAfwAppPermissions"));
                        pse.setDetails(Utilities
                                        .getLocalizedMessage("config_android_editConfiguration_afw_restrictions_defaultPermissionPolicyForDetails")
                                + " " + this.getDefaultPermissionTypeForDetails());
                        smcProfileContainer.addProfileSectionExtended(pse);
                        appRuntimepermissionsConfigured = true;
                    } else if (pse.getType().equals("appProtection")) {
                        this.initAppProtectionFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppProtection"));
                        pse.setDescription(appProtectionAppReputation.getName());
                        pse.setDetails(appProtectionAppReputation.getSize()
                                + " "
                                + Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_protectedApps"));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        appProtectionConfigured = true;
                    } else if (pse.getType().equals("applicationControl")) {
                        this.initAppControlFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppControl"));
                        pse.setDescription(appControlAppReputation.getName());
                        pse.setDetails(appControlAppReputation.getSize()
                                + " "
                                + Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_protectedApps"));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        appControlConfigured = true;
                    } else if (pse.getType().equals("exchangeAccount")) { // EAS
                        this.initEasFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalEas"));
                        pse.setDescription(easDisplayName);
                        String ssl = "";

                        if (easUseSsl) {
                            ssl = ", SSL";
                        }

                        pse.setDetails(easServerAddress + ", " + easEmailAddress + ssl);
                        smcProfileContainer.addProfileSectionExtended(pse);
                        easConfigured = true;
                    } else if (pse.getType().equals("certificate") && pse.getParameterValue("type").equals("certificate")) {// Root
                        // certificate

                        this.initCertificateFromProfile(pse);
                        tmpProfileSectionExtended.setSectionName(Utilities
                                .getLocalizedMessage("general_rootCertificate"));
                        tmpProfileSectionExtended.setDetails(certificateName);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("certificate") && pse.getParameterValue("type").equals("pkcs12")) {// Client
                        // certificate

                        this.initCertificateFromProfile(pse);
                        tmpProfileSectionExtended.setSectionName(Utilities
                                .getLocalizedMessage("general_clientCertificate"));
                        tmpProfileSectionExtended.setDetails(certificateName);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("scep")) { // Scep
                        this.initScepSelectables();
                        this.initScepFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_scep"));
                        pse.setDescription(scepCertificateAlias);
                        pse.setDetails(scepUrl);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("afw_work_challenge")) { // Work challenge
                        this.initAfwChallengeFromProfile(pse);
                        pse.setSectionName(Utilities
                                .getLocalizedMessage("config_android_editConfiguration_generalAfwChallenge"));
                        pse.setDetails(Utilities.getLocalizedMessage("config_android_editConfiguration_code_type")
                                + " " + this.getPasswordDetailType(afwChallengeType)
                                + (afwChallengePolicyMinLength != null ? ", "
                                        + Utilities.getLocalizedMessage("config_android_editConfiguration_code_minimumPasscodeLength")
                                        + " " + afwChallengePolicyMinLength : "")
                                + (afwChallengePolicyMinLength != null && afwChallengePolicyMinHistoryLength != null
                                        && !"0".equals(afwChallengePolicyMinHistoryLength) ? ", "
                                        + Utilities.getLocalizedMessage("config_android_editConfiguration_code_passwordPolicyMaxFailedAttempts")
                                        + " " + afwChallengePolicyMaxFailedAttempts : ""));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        afwChallengeConfigured = true;
                    } else if (pse.getType().equals("wifi")) { // WIFI
                        this.initWifiSelectables();
                        this.initWifiFromProfile(pse);
                        String securityType = "";

                        for (SelectItem item : selectableWifiSecurityTypes) {

                            if (item.getValue().equals(wifiSecurityType)) {

                                if (item.getValue().equals("eap-peap")) { // EAP PEAP
                                    securityType = Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapPeap");

                                } else if (item.getValue().equals("eap-tls")) { // EAP TLS
                                    securityType = Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapTls");

                                } else if (item.getValue().equals("eap-ttls")) { // EAP TTLS
                                    securityType = Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapTtls");
                                } else {
                                    securityType = item.getLabel();
                                }

                                break;
                            }
                        }

                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalWifi"));
                        pse.setDescription(wifiSSID);
                        pse.setDetails(Utilities
                                .getLocalizedMessage("config_android_editConfiguration_wifi_securityType")
                                + " " + securityType);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("afw_vpn")) {
                        initVpnFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalVpn"));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        vpnConfigured = true;
                    } else if (pse.getType().equals("afw_playstore")) {
                        initPlaystoreFromProfile(pse);
                        pse.setSectionName(Utilities
                                .getLocalizedMessage("config_android_editConfiguration_generalPlaystore"));
                        pse.setDetails(getPlaystoreDetails());
                        smcProfileContainer.addProfileSectionExtended(pse);
                        playstoreConfigured = true;
                    }
                }
            } catch (Exception e) {
                LOGGER.error("could not load profile from file \"" + profile.getMdmFile().getFileName() + "\"", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            } finally {
                CommonUtilities.clearByteArrays(decryptionKey);

                try {

                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    LOGGER.warn("could not close input stream ", e);
                }
            }
        } else { // Create new profile
            createNewParam = true;

            if (!SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_CREATE", true)) {
                LOGGER.error("user has insufficient rights. could not start profile creation mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            androidProfileType = AndroidProfileType.valueOf(params
                    .getAsStringParam("smc_param_androidProfileType"));
            editMode = true;
            profile = androidProfileService.create(androidProfileType);
            profile.setVersion("1"); // default value after initial profile creation
            profile.setDescription(Utilities
                    .getLocalizedMessage("config_android_editConfiguration_afw"));
            smcProfile = new SMCProfile("", profile.getAndroidProfileIdentifier());
            smcProfile.setIdentifier(profile.getAndroidProfileIdentifier());
            smcProfile.setIsContainerProfile(AndroidProfileType.CONTAINER_CONFIGURATION == androidProfileType);
            smcProfileContainer = new SmcProfileContainer(smcProfile);
            this.initRestrictionsDefault();
            this.onSaveRestrictions();
            restrictionsConfigured = true;
            smcProfile = null;
        }

        super.initCustomersForMta(createNewParam);
        scepRenewal.initScepRenewalDuration(profile);
        // set up current page
        this.changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
        versionEditable = !NumberUtils.isDigits(profile.getVersion());

    }

    @Override
    public void changeCurrentPage(String page) {
        currentPage = page;
        pageTitle = calculatePageTitle();
    }

    protected String calculatePageTitle() {

        if ("/content/profiles/android/afw/configs/appControl.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAppControl");
        }
        if ("/content/profiles/android/afw/configs/appProtection.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAppProtection");
        }
        if ("/content/profiles/android/afw/configs/challenge.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAfwChallenge");
        }
        if ("/content/profiles/android/afw/configs/clientCert.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("general_clientCertificate");
        }
        if ("/content/profiles/android/afw/configs/code.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAfwCode");
        }
        if ("/content/profiles/android/afw/configs/eas.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalEas");
        }
        if ("/content/profiles/android/afw/configs/generalConfig.xhtml".equals(currentPage)) {
            return facesContextService
                    .getLocalizedMessage("config_android_editConfiguration_generalAvailableConfigurations");
        }
        if ("/content/profiles/android/afw/configs/permissions.xhtml".equals(currentPage)) {
            return facesContextService
                    .getLocalizedMessage("config_android_editConfiguration_generalAfwAppPermissions");
        }
        if ("/content/profiles/android/afw/configs/restrictions.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalRestrictions");
        }
        if ("/content/profiles/android/afw/configs/rootCert.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("general_rootCertificate");
        }
        if ("/content/profiles/android/afw/configs/scep.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_scep");
        }
        if ("/content/profiles/android/afw/configs/vpn.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalVpn");
        }
        if ("/content/profiles/android/afw/configs/wifi.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalWifi");
        }
        if ("/content/profiles/android/afw/configs/playstore.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalPlaystore");
        }
        if ("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml".equals(currentPage)) {
            if (editMode) {
                return facesContextService.getLocalizedMessage("config_general_dalvavioContainer_editPolicy_caption");
            } else {
                return facesContextService.getLocalizedMessage("config_general_dalvavioContainer_showPolicy_caption");
            }
        }

        return "";
    }

}
