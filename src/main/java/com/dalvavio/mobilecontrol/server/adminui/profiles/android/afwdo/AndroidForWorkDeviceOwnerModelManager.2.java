package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afwdo;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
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
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.simpleframework.xml.Serializer;

/**
 * View-scoped backing bean for the Android for Work device-owner profile page. One instance lives
 * for the page's view, so the fields below hold the state between requests on that page.
 */
@ViewScoped
@Named("androidForWorkDeviceOwnerModelManager")
public class AndroidForWorkDeviceOwnerModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

    private static final Logger LOGGER = Logger.getLogger(AndroidForWorkDeviceOwnerModelManager.class);

    /**************************************************************************************************************************************************************
     * View fields
     *************************************************************************************************************************************************************/

    protected SMCProfile smcProfile;
    protected SmcProfileContainer smcProfileContainer;
    /**
     * The certificate and kiosk-mode branches of init write their section name and details to this
     * field rather than to the section they add.
     */
    protected ProfileSectionExtended tmpProfileSectionExtended;


    /**************************************************************************************************************************************************************
     * Code fields
     *************************************************************************************************************************************************************/

    protected boolean codeConfigured;
    /**
     * Password policy values are kept as strings as read from the profile section; they are not
     * parsed as numbers here.
     */
    protected String passwordType;
    protected String passwordPolicyMinLength;
    protected String passwordPolicyMinHistoryLength;
    protected String passwordPolicyMaxFailedAttempts;


    /**************************************************************************************************************************************************************
     * Restrictions fields
     *************************************************************************************************************************************************************/

    protected boolean restrictionsConfigured;
    
    
    /**************************************************************************************************************************************************************
     * App Protection fields
     *************************************************************************************************************************************************************/

    protected boolean appProtectionConfigured;
    protected AppReputation appProtectionAppReputation;

    
    /**************************************************************************************************************************************************************
     * App Control fields
     *************************************************************************************************************************************************************/

    protected boolean appControlConfigured;
    protected AppReputation appControlAppReputation;

    
    /**************************************************************************************************************************************************************
     * EAS fields
     *************************************************************************************************************************************************************/

    protected boolean easConfigured;
    protected String easDisplayName;
    protected String easEmailAddress;
    protected String easServerAddress;
    protected boolean easUseSsl;


    /**************************************************************************************************************************************************************
     * WiFi fields
     *************************************************************************************************************************************************************/
    
    protected String wifiSSID;
    protected String wifiSecurityType;
    /**
     * Filled by initWifiSelectables before it is searched.
     */
    protected List<SelectItem> selectableWifiSecurityTypes;

    
    /**************************************************************************************************************************************************************
     * VPN fields
     *************************************************************************************************************************************************************/
    
    protected boolean vpnConfigured;

    
    /**************************************************************************************************************************************************************
     * Certificate fields
     *************************************************************************************************************************************************************/
    
    protected String certificateName;

    
    /**************************************************************************************************************************************************************
     * SCEP fields
     *************************************************************************************************************************************************************/
    
    protected String scepCertificateAlias;
    protected String scepUrl;

    
    /**************************************************************************************************************************************************************
     * KioskMode fields
     *************************************************************************************************************************************************************/

    protected String kioskModeIdentifier;
    protected boolean kioskModeConfigured;

    /**
     * False when the stored version is digits only; computed at the end of init.
     */
    protected boolean versionEditable;

    /*
     * True, if a new parameter 'createNew' has been supplied.
     * Differentiates between cases where a new profile should be created and one where an existing profile should be edited.
     */
    protected boolean createNewParam;
    /**
     * Set only when an "afw_runtime_permissions" section is loaded.
     */
    boolean appRuntimepermissionsConfigured;
    protected boolean globalProxyConfigured;
    private List<SelectItem> selectableAppIdentifierTypes;
    protected boolean playstoreConfigured;

    /**
     * Sets up the page in one of three ways: show, edit, or create. Every failure adds a global
     * error message, navigates to the profile list and returns, leaving the bean only partly
     * initialised.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        Long profileId = sessionInformation.getAndroidProfileId();
        
        // The list is created before any early return, so it is non-null even when init aborts.
        automaticallyAssignedCustomerIds = new ArrayList<>();

        // Value "0" selects apps from the list and "1" enters a custom app.
        selectableAppIdentifierTypes = new ArrayList<>();
        selectableAppIdentifierTypes.add(new SelectItem("0", Utilities.getLocalizedMessage("config_editConfiguration_appSelection_selectAppsFromList")));
        selectableAppIdentifierTypes.add(new SelectItem("1", Utilities.getLocalizedMessage("config_editConfiguration_appSelection_selectCustomApp")));

        initAppReputation();

        // Without smc_param_createNew, an existing profile is shown or edited; the id comes from
        // the session, not from a request parameter.
        if (!params.getParamAsBoolean("smc_param_createNew")) {

            if (profileId == null) {
                LOGGER.error("could not determine which mode is requested, rejecting access.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            editMode = params.getParamAsBoolean("smc_param_editMode");

            // Edit mode needs ANDROID_PROFILE_UPDATE, show mode needs ANDROID_PROFILE_SHOW, and
            // creation needs ANDROID_PROFILE_CREATE; each mode checks only its own right.
            if (editMode && !SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_UPDATE", true)) {
                LOGGER.error("user has insufficient rights. could not start policy edit mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            if (!editMode && !SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_SHOW", true)) {
                LOGGER.error("user has insufficient rights. could not start policy show mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            try {
                profile = (AndroidProfile) androidProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(profileId, true, true, new Object[] {
                        ManagedObject_.assignedCustomers, ManagedObject_.managedObjectProperties });

                // Customers come from every task bundle of the profile with no duplicate check. A
                // customer assigned through two bundles appears twice in the list.
                List<TaskBundle> taskBundles = profile.getTaskBundles();
                for (TaskBundle tb : taskBundles) {
                    for (Customer cus : tb.getAssignedCustomers()) {
                        automaticallyAssignedCustomerIds.add(cus.getCustomerId());
                    }
                }

                tmpProfileName = profile.getName();
            } catch (ObjectNotFoundException e) {
                LOGGER.error("could not find android profile with id " + profileId + ": " + e.getMessage());
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            } catch (PersistenceOperationException | NonUniqueException e) {
                LOGGER.error("could not load android profile with id " + profileId + " - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            } catch (ConcurrentModificationException e) {
                LOGGER.error("could not load android profile with id " + profileId + " - concurrency issue", e);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            // On the load path the type comes from the stored profile; on the create path it comes
            // from smc_param_androidProfileType.
            androidProfileType = profile.getAndroidProfileType();

            // Declared outside the try so the finally block can close it on every path.
            MdmFileInputStream in = null;

            // import data from profile file
            byte[] decryptionKey = new byte[0];
            try {
                decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());
                in = new MdmFileInputStream(profile.getCustomer(), profile.getMdmFile(), decryptionKey);

                // The whole file is read into memory before parsing, so the stream can be closed
                // independently of the XML reader.
                byte[] data = IOUtils.toByteArray(in);
                // Simple XML deserializer used to turn the decrypted bytes into an SMCProfile.
                Serializer serializer = new SafePersister();
                SMCProfile loadedProfile = (SMCProfile) serializer.read(SMCProfile.class, new ByteArrayInputStream(data));

                smcProfileContainer = new SmcProfileContainer(loadedProfile);

                // Each known section type is converted into a display entry and added to
                // smcProfileContainer. A type matching no branch is never added, so it does not
                // show on the page.
                for (ProfileSection section : loadedProfile.getProfileSections()) {
                    ProfileSectionExtended pse = new ProfileSectionExtended(section);
                    // The details line always starts with the code type; the minimum length is
                    // appended only when it is non-null, e.g. "<type label> <type>, <length label>
                    // 6".
                    if (pse.getType().equals("passwordPolicy")) {
                        initCodeFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalCode"));
                        // A history length of "0" is treated like an unset one and adds nothing to
                        // the details.
                        pse.setDetails(Utilities.getLocalizedMessage("config_android_editConfiguration_code_type") + " " + getPasswordDetailType(passwordType)
                                + (passwordPolicyMinLength != null ? ", " + Utilities.getLocalizedMessage("config_android_editConfiguration_code_minimumPasscodeLength") + " "
                                        + passwordPolicyMinLength : "")
                                + (passwordPolicyMinLength != null && passwordPolicyMinHistoryLength != null && !"0".equals(passwordPolicyMinHistoryLength)
                                        ? ", " + Utilities.getLocalizedMessage("config_android_editConfiguration_code_passwordPolicyMaxFailedAttempts") + " " + passwordPolicyMaxFailedAttempts : ""));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        codeConfigured = true;
                    } else if (pse.getType().equals("afw_do")) {
                        initRestrictionsSelectables();
                        initRestrictionsFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));
                        pse.setDetails(countRestrictions() + " " + Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        restrictionsConfigured = true;
                    } else if (pse.getType().equals("appProtection")) {
                        initAppProtectionFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppProtection"));
                        pse.setDescription(appProtectionAppReputation.getName());
                        pse.setDetails(appProtectionAppReputation.getSize() + " " + Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_protectedApps"));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        appProtectionConfigured = true;
                    } else if (pse.getType().equals("applicationControl")) {
                        initAppControlFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppControl"));
                        pse.setDescription(appControlAppReputation.getName());
                        pse.setDetails(appControlAppReputation.getSize() + " " + Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_protectedApps"));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        appControlConfigured = true;
                    } else if (pse.getType().equals("exchangeAccount")) {
                        initEasFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalEas"));
                        pse.setDescription(easDisplayName);
                        // Details read "server, address" or, with SSL enabled, "server, address,
                        // SSL".
                        String ssl = "";
                        if (easUseSsl) {
                            ssl = ", SSL";
                        }
                        pse.setDetails(easServerAddress + ", " + easEmailAddress + ssl);
                        smcProfileContainer.addProfileSectionExtended(pse);
                        easConfigured = true;
                    } else if (pse.getType().equals("wifi")) {
                        // The selectables must be filled before the lookup loop below, which reads
                        // them.
                        initWifiSelectables();
                        initWifiFromProfile(pse);

                        String securityType = "";
                        // Finds the label for the stored security type. The EAP variants use their
                        // own localized text, and other types use the selectable's label. With no
                        // match, securityType stays empty and the details end with the label and a
                        // trailing space.
                        for (SelectItem item : selectableWifiSecurityTypes) {
                            if (item.getValue().equals(wifiSecurityType)) {
                                if (item.getValue().equals("eap-peap")) {
                                    securityType = Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapPeap");
                                } else if (item.getValue().equals("eap-tls")) {
                                    securityType = Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapTls");
                                } else if (item.getValue().equals("eap-ttls")) {
                                    securityType = Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapTtls");
                                } else {
                                    securityType = item.getLabel();
                                }
                                break;
                            }
                        }

                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalWifi"));
                        pse.setDescription(wifiSSID);
                        pse.setDetails(Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_securityType") + " " + securityType);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("vpn")) {
                        // Sections of type "vpn" are dropped from the view; only "afw_vpn"
                        // sections set vpnConfigured.
                        continue;
                    } else if (pse.getType().equals("certificate") && pse.getParameterValue("type").equals("certificate")) {
                        initCertificateFromProfile(pse);
                        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("general_rootCertificate"));
                        tmpProfileSectionExtended.setDetails(certificateName);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("certificate") && pse.getParameterValue("type").equals("pkcs12")) {
                        initCertificateFromProfile(pse);
                        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("general_clientCertificate"));
                        tmpProfileSectionExtended.setDetails(certificateName);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("scep")) {
                        initScepSelectables();
                        initScepFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_scep"));
                        pse.setDescription(scepCertificateAlias);
                        pse.setDetails(scepUrl);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("kioskmode")) {
                        initKioskModeDefault();
                        initKioskModeFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalKioskMode"));
                        // For kiosk mode, both the new section and tmpProfileSectionExtended get
                        // the kiosk section name; only the latter gets the identifier as its
                        // description.
                        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalKioskMode"));
                        tmpProfileSectionExtended.setDescription(kioskModeIdentifier);
                        smcProfileContainer.addProfileSectionExtended(pse);
                        kioskModeConfigured = true;
                    } else if (pse.getType().equals("afw_runtime_permissions")) {
                        initAppRuntimePermissionsDefault();
                        initAppRuntimePermissionsFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAfwAppPermissions"));
                        pse.setDetails(Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_defaultPermissionPolicyForDetails") + " "
                                + getDefaultPermissionTypeForDetails());
                        smcProfileContainer.addProfileSectionExtended(pse);
                        appRuntimepermissionsConfigured = true;
                    } else if (pse.getType().equals("afw_do_global_proxy")) {
                        initGlobalProxyDefault();
                        initGlobalProxyFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_globalProxy"));
                        pse.setDetails(getGlobalProxyDetails());
                        smcProfileContainer.addProfileSectionExtended(pse);
                        globalProxyConfigured = true;
                    } else if (pse.getType().equals("afw_vpn")) {
                        initVpnFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalVpn"));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        vpnConfigured = true;
                    } else if (pse.getType().equals("afw_playstore")) {
                        initPlaystoreFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalPlaystore"));
                        pse.setDetails(getPlaystoreDetails());
                        smcProfileContainer.addProfileSectionExtended(pse);
                        playstoreConfigured = true;
                    }
                }
            } catch (Exception e) {
                // Catch all other exceptions that may be thrown. All other NullPointer-, RuntimeExceptions may occur here.
                LOGGER.error("could not load profile from file \"" + profile.getMdmFile().getFileName() + "\"", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            } finally {
                // The key is wiped here on every exit from the try, including the return inside
                // the catch-all. It starts as an empty array so this call always gets a non-null
                // array, even when generateCustomerSpecificKey throws.
                CommonUtilities.clearByteArrays(new byte[][] { decryptionKey });
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        LOGGER.warn("could not close input stream ", e);
                    }
                }
            }

        } else {
            // Set before the rights check, so it is true even when creation is then refused.
            createNewParam = true;
            if (!SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_CREATE", true)) {
                LOGGER.error("user has insufficient rights. could not start policy creation mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            // Enum.valueOf throws IllegalArgumentException for an unknown name and
            // NullPointerException for a missing parameter. Neither is caught here.
            androidProfileType = AndroidProfileType.valueOf(params.getAsStringParam("smc_param_androidProfileType"));

            // Its a profile creation, set edit mode to true
            editMode = true;

            // Create a new empty profile
            profile = androidProfileService.create(androidProfileType);
            // A digit-only version, so versionEditable ends up false for a new profile.
            profile.setVersion("1");
            profile.setDescription(Utilities.getLocalizedMessage("config_android_editConfiguration_afw"));

            // Create a new empty smc profile
            smcProfile = new SMCProfile("", profile.getAndroidProfileIdentifier());
            // The identifier is set both as the constructor's second argument and through the
            // setter, while the name stays empty.
            smcProfile.setIdentifier(profile.getAndroidProfileIdentifier());
            // True only for CONTAINER_CONFIGURATION; every other type gives a non-container
            // profile.
            smcProfile.setIsContainerProfile(AndroidProfileType.CONTAINER_CONFIGURATION.equals(androidProfileType));
            smcProfileContainer = new SmcProfileContainer(smcProfile);

            // The default section uses type "afw_do", the same type the load path treats as
            // restrictions. Its version is "1" and it gets a fresh random UUID, so each new
            // profile gets a distinct section id.
            String sectionName = "afw_do";
            String name = "SMC Restriction";

            ProfileSectionExtended pse = new ProfileSectionExtended(new ProfileSection(sectionName, "1", UUID.randomUUID().toString(), name));
            // Defaults are written into the section first, so that initRestrictionsFromProfile
            // reads them back into the bean's restriction fields.
            setDefaultRestrictions(pse);
            initRestrictionsFromProfile(pse);
            initRestrictionsSelectables();
            pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));
            pse.setDetails(countRestrictions() + " " + Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));
            smcProfileContainer.addProfileSectionExtended(pse);
            restrictionsConfigured = true;

            // From here on, smcProfile is null on the create path, and the load path never assigns
            // it, so code after init must work through smcProfileContainer rather than smcProfile.
            smcProfile = null;
        }

        // Runs for both the load and create paths, but is never reached after an early return.
        super.initCustomersForMta(createNewParam);

        /* Init the SCEP renewal */
        scepRenewal.initScepRenewalDuration(profile);

        // Set the calling page
        changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");

        /* Check, if this version is editable in UI. */
        versionEditable = !NumberUtils.isDigits(profile.getVersion());
    }

}
