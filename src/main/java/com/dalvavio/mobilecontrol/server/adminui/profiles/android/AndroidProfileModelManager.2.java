package com.dalvavio.mobilecontrol.server.adminui.profiles.android;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileUtils;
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

/**
 * View-scoped backing bean for the Android profile page. It holds the parsed profile container
 * plus per-section display state, and hands section parsing to the injected restriction, password,
 * Wi-Fi and EAS beans.
 */
@ViewScoped
@Named("androidProfileModelManager")
public class AndroidProfileModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

    private static final Logger LOGGER = Logger.getLogger(AndroidProfileModelManager.class);

    @Inject
    private AndroidProfileRestrictionsBean restrictionsBean;
    @Inject
    private AndroidProfilePasswordPolicyBean passwordBean;
    @Inject
    private AndroidProfileWifiBean wifiBean;
    @Inject
    private AndroidProfileEasBean easBean;

    /**
     * Used when creating a new profile.
     */
    private SMCProfile smcProfile;
    /**
     * The complete SMC profile configuration via editor panel
     */
    protected SmcProfileContainer smcProfileContainer;
    /**
     * contains currently edited section
     */
    protected ProfileSectionExtended tmpProfileSectionExtended;

    private String sectionType;
    /**
     * indicates, if application protection policy is configured
     */
    protected boolean appProtectionConfigured;

    /**
     * contains application protection policy
     */
    protected AppReputation appProtectionAppReputation;

    /**
     * indicates, if application control policy is configured
     */
    protected boolean appControlConfigured;

    /**
     * contains application control policy
     */
    protected AppReputation appControlAppReputation;

    protected List<SelectItem> selectableVpnTypes;

    protected String vpnType;

    protected String vpnName;

    protected String vpnHost;

    protected String certificateName;
    protected boolean showContainerProfileLicenseWarning;
    protected boolean showContainerProfileLicenseMtaHint;

    /**
     * the checksum of the original profile before edit
     */
    protected String oldProfileChecksum;

    /**
     * SCEP data
     */
    protected String scepCertificateAlias;
    protected String scepUrl;

    protected String apn;
    /**
     * The device owner identifier of kiosk mode.
     */
    protected String kioskModeIdentifier;
    /**
     * indicates, if the kiosk mode is configured
     */
    protected boolean kioskModeConfigured;

    protected boolean versionEditable;
    
    protected boolean createNewParam;

    protected boolean appRuntimePermissionsConfigured;

    private Customer currentCustomer;

    /**
     * Runs once per view. It either loads an existing profile (edit or show mode) or builds a new
     * one (create mode), checking the matching right first. On any failure it posts a global error
     * and navigates to the profile list instead of throwing.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        currentCustomer = getCurrentCustomerWithProperties();

        final Long profileId = sessionInformation.getAndroidProfileId();
        // Created before any early return, so the field is never null once init has run.
        automaticallyAssignedCustomerIds = new ArrayList<Long>();

        // Builds the AppReputation with groups/apps
        super.initAppReputation();


        // Only an explicit true for smc_param_createNew takes the creation branch; any other value
        // takes the edit/show branch, which needs a profile id already stored in the session.
        if (params.getParamAsBoolean("smc_param_createNew") == false) {
            if (profileId == null) {
                LOGGER.error("could not determine which mode is requested, rejecting access.");
                // Without a profile id there is nothing to load, so the user is sent back to the
                // list.
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            // get edit mode (edit or show)
            editMode = params.getParamAsBoolean("smc_param_editMode");

            // check rights for the selected operation
            if (editMode && !SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_UPDATE", true)) {
                LOGGER.error("user has insufficient rights. could not start profile edit mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            } else if (!editMode && !SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_SHOW", true)) {
                LOGGER.error("user has insufficient rights. could not start profile show mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            // The lookup also takes the assigned customers and managed object properties, which
            // are read after this call.
            try {
                profile = androidProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(profileId, true, true,
                        AndroidProfile_.assignedCustomers, AndroidProfile_.managedObjectProperties);

                //get all customers to which this profile is automatically assigned to
                List<TaskBundle> taskBundles = profile.getTaskBundles();
                // A customer reached through several task bundles is added once per bundle; the
                // list does not remove duplicates.
                for (TaskBundle tb : taskBundles) {
                    for (Customer cus : tb.getAssignedCustomers()) {
                        automaticallyAssignedCustomerIds.add(cus.getCustomerId());
                    }
                }
                // remember the old checksum
                oldProfileChecksum = profile.getChecksum();
                tmpProfileName = profile.getName();
            } catch (ObjectNotFoundException e1) {
                // Logs only the exception message at error level; the stack trace goes to debug.
                LOGGER.error(String.format("%s: %s", "could not find android profile with id " + profileId, e1.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e1);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            } catch (PersistenceOperationException | NonUniqueException e1) {
                LOGGER.error("could not load android profile with id " + profileId + " - database error", e1);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            // keep profilType state
            androidProfileType = profile.getAndroidProfileType();
            // Set before the section loop, so each sub-bean already holds the profile type when
            // its init methods run below.
            restrictionsBean.setAndroidProfileType(androidProfileType);
            passwordBean.setAndroidProfileType(androidProfileType);
            wifiBean.setAndroidProfileType(androidProfileType);
            easBean.setAndroidProfileType(androidProfileType);

            MdmFileInputStream in = null;
            // Starts as an empty array so the finally block always has a non-null array to clear,
            // even if key generation throws.
            byte[] decryptionKey = new byte[0];

            // retrieve the SMC profile XML
            try {
                decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());

                in = new MdmFileInputStream(profile.getCustomer(), profile.getMdmFile(), decryptionKey);
                // The decrypted file is read fully into memory and parsed from the byte copy. The
                // stream itself is closed in the finally block.
                byte[] data = IOUtils.toByteArray(in);
                Serializer serializer = new SafePersister();
                SMCProfile loadedProfile = serializer.read(SMCProfile.class, new ByteArrayInputStream(data));

                smcProfileContainer = new SmcProfileContainer(loadedProfile);

                // analyse all profile sections and create data strings as well
                // as set corresponding booleans
                for (ProfileSection section : loadedProfile.getProfileSections()) {
                    ProfileSectionExtended pse = new ProfileSectionExtended(section);

                    if (pse.getType().equals("passwordPolicy")
                            || pse.getType().equals("passwordPolicyKnox")) {
                        // The container gets the parsed pse, while tmpProfileSectionExtended gets
                        // the section returned by the password bean.
                        tmpProfileSectionExtended = passwordBean.initCodeFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalCode"));
                        pse.setDetails(passwordBean.getDetailsForProfileSection());
                        smcProfileContainer.addProfileSectionExtended(pse);
                        passwordBean.setCodeConfigured(true);
                    } else if (pse.getType().equals("restrictions")
                            || pse.getType().equals("restrictionsKnox")) {
                        // Defaults are reset before the profile values are applied, so nothing is
                        // carried over from earlier state in the bean.
                        sectionType = restrictionsBean.initRestrictionsDefault();
                        restrictionsBean.initRestrictionsFromProfile(pse, profile);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));
                        pse.setDetails(restrictionsBean.countRestrictions() + " "
                                + Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        restrictionsBean.setRestrictionsConfigured(true);
                    } else if (pse.getType().equals("premiumRestrictions")) {
                        restrictionsBean.initPremiumRestrictionsFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalPremiumRestrictions"));
                        pse.setDetails(restrictionsBean.countForPremiumRestrictions() + " "
                                + Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        restrictionsBean.setPremiumRestrictionsConfigured(true);
                    } else if (pse.getType().equals("appProtection")) {
                        initAppProtectionFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppProtection"));
                        pse.setDescription(appProtectionAppReputation.getName());
                        pse.setDetails(appProtectionAppReputation.getSize() + " "
                                + Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_protectedApps"));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        appProtectionConfigured = true;
                    } else if (pse.getType().equals("applicationControl")) {
                        initAppControlFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppControl"));
                        pse.setDescription(appControlAppReputation.getName());
                        pse.setDetails(appControlAppReputation.getSize() + " "
                                + Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_protectedApps"));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        appControlConfigured = true;
                    } else if (pse.getType().equals("runtime_permissions")) {
                        // The default init runs before the from-profile init, so the values read
                        // from the section are applied last.
                        initAppRuntimePermissionsDefault();
                        initAppRuntimePermissionsFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppPermissions"));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        appRuntimePermissionsConfigured = true;
                    } else if (pse.getType().equals("exchangeAccount")
                            || pse.getType().equals("exchangeAccountKnox")) {
                        easBean.setAndroidProfileType(androidProfileType);
                        tmpProfileSectionExtended = easBean.initEasFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalEas"));
                        pse.setDescription(easBean.getEasDisplayName());
                        String ssl = "";
                        if (easBean.isEasUseSsl()) {
                            ssl = ", SSL";
                        }
                        pse.setDetails(easBean.getEasServerAddress() + ", " + easBean.getEasEmailAddress() + ssl);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("wifi")) {
                        wifiBean.initWifiSelectables();
                        wifiBean.initWifiFromProfile(pse);
                        tmpProfileSectionExtended = pse;
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("vpn")) {
                        initVpnSelectables();
                        initVpnFromProfile(pse);
                        String vpnConnectionType = "";
                        // If no entry matches vpnType the label stays empty. If several match, the
                        // last one wins.
                        for (SelectItem item : selectableVpnTypes) {
                            if (item.getValue().equals(vpnType)) {
                                vpnConnectionType = item.getLabel();
                            }
                        }
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalVpn"));
                        pse.setDescription(vpnName);
                        // For the "Cisco" type only the connection label is shown, without the
                        // host. Example: "L2TP, vpn.host" versus "Cisco".
                        pse.setDetails(vpnConnectionType + ("Cisco".equals(vpnType) ? "" : ", " + vpnHost));
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("certificate") &&
                            pse.getParameterValue("type").equals("certificate")) {
                        initCertificateFromProfile(pse);
                        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("general_rootCertificate"));
                        tmpProfileSectionExtended.setDetails(certificateName);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("certificate") &&
                            pse.getParameterValue("type").equals("pkcs12")) {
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
                    }
                    else if (pse.getType().equals("apn")) {
                        // Defaults first, then the section values, as with the other sections that
                        // carry defaults.
                        initApnDefault();
                        initApnFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_apn"));
                        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_apn"));
                        tmpProfileSectionExtended.setDescription(apn);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("kioskmode")) {
                        // Defaults first, then the section values. kioskModeConfigured is set only
                        // after both calls succeed.
                        initKioskModeDefault();
                        initKioskModeFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalKioskMode"));
                        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalKioskMode"));
                        tmpProfileSectionExtended.setDescription(kioskModeIdentifier);
                        smcProfileContainer.addProfileSectionExtended(pse);
                        kioskModeConfigured = true;
                    }
                }
            } catch (Exception e) {
                LOGGER.error("could not load profile from file \"" + profile.getMdmFile().getFileName() + "\"", e);
                // show error message
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            } finally {
                // clear decryption key array
                CommonUtilities.clearByteArrays(decryptionKey);
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        LOGGER.warn("could not close input stream ", e);
                    }
                }
            }

            // check if the user is allowed to create a new profile - else redirect to profile list
        } else {
            // Passed to initCustomersForMta below, which is shared by both branches.
            createNewParam = true;
            if (!SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_CREATE", true)) {
                LOGGER.error("user has insufficient rights. could not start profile creation mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            } else {
                // Enum.valueOf throws for a missing or unknown type name, and nothing here catches
                // it.
                androidProfileType = AndroidProfileType.valueOf(params.getAsStringParam("smc_param_androidProfileType"));
                restrictionsBean.setAndroidProfileType(androidProfileType);
                passwordBean.setAndroidProfileType(androidProfileType);
                wifiBean.setAndroidProfileType(androidProfileType);
                easBean.setAndroidProfileType(androidProfileType);

                editMode = true;
                profile = androidProfileService.create(androidProfileType);
                // "1" is all digits, so versionEditable ends up false for every newly created
                // profile.
                profile.setVersion("1");
                profile.setDescription(Utilities.getLocalizedMessage("general_product_name"));

                // create a minimum profile structure and add it to the profile container class
                smcProfile = ManagedObjectUtils.createSMCProfile(profile, androidProfileType);
                smcProfileContainer = new SmcProfileContainer(smcProfile);
                // The field is cleared once the container holds the profile, so during editing
                // only smcProfileContainer carries the profile data.
                smcProfile = null;
            }
        }

        // Reached only by the two successful paths. Every failure above returns before this point.
        super.initCustomersForMta(createNewParam);

        // Needs the profile field, which both branches have filled by now.
        scepRenewal.initScepRenewalDuration(profile);

        // set current page in context
        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
        initializeContainerProfileHints();

        // disable edit text field for profile version only if the version is a numeric value
        versionEditable = !NumberUtils.isDigits(profile.getVersion());
    }

    /**
     * Sets the two container hint flags. For a non-container profile, or a container profile whose
     * customer has the license key, neither flag is changed here.
     */
    protected void initializeContainerProfileHints() {
        // show the warning if the current profile is a container profile and there is no license key available
        // but only if the current session is not working in the MTA account
        if (AndroidProfileUtils.isContainerProfile(androidProfileType)
                && sessionInformation.isMtaWorkingInMtaAccount()) {
            showContainerProfileLicenseWarning = false;
            showContainerProfileLicenseMtaHint = true;
        } else if (AndroidProfileUtils.isContainerProfile(androidProfileType)) {
            try {
                // The customer is loaded with its properties so that getPropertyValue can read the
                // license key.
                Customer customer = customerService.get(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);
                String knoxLicenseKey = customer.getPropertyValue("samsung.knox.licenseKey");
                // Only an absent property (null) counts as missing. Any stored value, whatever its
                // content, hides the warning.
                if (knoxLicenseKey == null) {
                    // no Knox license key property found for the customer
                    showContainerProfileLicenseWarning = true;
                    showContainerProfileLicenseMtaHint = false;
                }
            } catch (ObjectNotFoundException e) {
                LOGGER.error(String.format("%s: %s", "could not find customer with id " + sessionInformation.getCurrentCustomerId(), e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                // show error message
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not load customer with id " + sessionInformation.getCurrentCustomerId(), e);
                // show error message
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }
        }
    }

}
