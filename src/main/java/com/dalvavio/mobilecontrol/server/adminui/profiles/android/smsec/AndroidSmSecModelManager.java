/*
 * Backs the JSF pages that create, show, edit, duplicate and save an Android profile whose payload
 * is an SmSec configuration with up to three parts: scanner, webfiltering and network. init either
 * decrypts the stored profile file and parses its JSON into appConfigurationContainer, or builds a
 * new container that already holds a network part. The sections list and the three configured
 * flags record which parts exist, and the handlers move the view between the overview, a chooser
 * for adding a part, and one editor page per part. Each per-part save handler writes the editor
 * state back into smSecConfiguration and returns to the overview. onSave then serializes the
 * container, encrypts it into an MdmFile and persists the profile. init must run first, because
 * every handler reads smSecConfiguration, appConfigurationContainer and sections.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.android.smsec;

import com.google.common.base.Splitter;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationListJson;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3UploadProgessEventListener;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileConfigType;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.AppConfigurationContainerAllApps;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ConfigurationAction;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.Url;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.android.AppConfigurationAndroid;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.android.AppConfigurationContainerAndroid;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.CustomSmSecNetworkProperty;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecNetwork;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecScanner;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecWebfiltering;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.WebflteringEventsConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.android.SmSecConfigurationAndroid;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.android.SmSecNetworkAndroid;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.android.SmSecScannerAndroid;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.android.SmSecWebfilteringAndroid;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;

/**
 * View scoped, so editor state such as the working custom property list and the dialog buffers
 * lives across the ajax requests of one view; Serializable lets the container passivate or
 * serialize the bean with the view state.
 */
@ViewScoped
@Named(value = "androidSmSecModelManager")
public class AndroidSmSecModelManager extends AndroidProfileBaseBean implements Serializable, PageTitle {

    /**
     * Queried only by getS3UploadProgress, which reports the upload progress of the current
     * profile's file.
     */
    @Inject
    private S3UploadProgessEventListener uploadProgessEventListener;
    /**
     * Read only in onSave, where isCentralBackend is passed on when the profile file is built.
     */
    @Inject
    private SystemProperties systemProperties;
    @Inject
    protected LocaleChanger localeChanger;
    @Inject
    protected FacesContextService facesContextService;
    /**
     * Used to run the client script that returns focus to the page after the custom property
     * dialog closes.
     */
    @Inject
    protected PrimeFaces primeFaces;

    private static final long serialVersionUID = -3070717035794453462L;

    private static final Logger LOGGER = Logger.getLogger(AndroidSmSecModelManager.class);

    /**
     * Select item value for the online scan mode that also appears as a literal default; the
     * middle option, "notOnRoaming", is inlined in initSMSecScannerPolicySelectables.
     */
    private static final String SMSEC_ONLINE_SCAN_MODE_ALWAYS = "always";

    private static final String SMSEC_ONLINE_SCAN_MODE_WIFIONLY = "wiFiOnly";

    /**
     * MIME type stored with the MdmFile that onSave builds; the bytes it describes are the JSON
     * produced by appConfigurationContainer.toJson().
     */
    public static final String MIMETYPE_SMCPROFILE_V3 = "application/json";

    /**
     * Holds one entry per configured part, keyed by the AndroidProfileConfigType name. init adds
     * entries for the parts it finds, each per-part save adds one only in add mode (modifyPayload
     * false), and onDeleteSmSecConfig removes the matching one.
     */
    protected List<ProfileSection> sections;

    /**
     * Whole payload serialized by onSave. In create mode its configuration holds the same object
     * as smSecConfiguration; after loading a file with no SmSec part, init creates a detached
     * smSecConfiguration that is attached only when a per-part save calls setSmSecConfiguration.
     */
    protected AppConfigurationContainerAndroid appConfigurationContainer;

    /**
     * Working SmSec configuration that all editors write into; scanner, webfiltering and network
     * parts are null while not configured.
     */
    protected SmSecConfigurationAndroid smSecConfiguration;

    /**
     * Set when a scanner part exists. isConfigurationAvailableToAdd reads it, onSave uses it to
     * decide whether the SmSec license check applies, and onDeleteSmSecConfig clears it.
     */
    @SuppressWarnings("squid:S2065")
    boolean smsecScannerConfigured;

    /**
     * App reputation id chosen in the scanner editor; onSaveSMSecScannerPolicy resolves it to
     * smsecAppReputation, and onShowSmSecConfig fills it from the profile property.
     */
    private Long smsecAppReputationSelected;

    /**
     * Resolved app reputation whose id is written to the profile property AppReputationIdForSmSec
     * when its list is not empty.
     */
    private AppReputation smsecAppReputation;

    private List<SelectItem> smsecSelectableOnlineScanModes;

    private List<SelectItem> smsecSelectableScanIntervals;

    private List<SelectItem> smsecSelectableAppReputationModes;

    /**
     * Scanner being edited: a fresh object from initSMSecScannerPolicyDefault or the stored one
     * bound by onShowSmSecConfig; onSaveSMSecScannerPolicy sets it to null once it has been
     * stored.
     */
    private SmSecScannerAndroid smSecScanner;

    /**
     * Defaults for scheduled scan, LRA and PUA detection are set in initSMSecScannerPolicyDefault
     * and exposed to the page through getters and setters.
     */
    private SmSecScanner.ScheduledScan scheduledScan;

    private SmSecScanner.LraDetection lraDetection;

    private SmSecScanner.PuaDetection puaDetection;

    /**
     * Allow list attached to the scanner on save; it is reset to empty when the chosen app
     * reputation yields no apps.
     */
    private List<SmSecScanner.SmSecAllowListEntry> allowList;

    @SuppressWarnings("squid:S2065")
    boolean smsecWebfilteringConfigured;

    private List<SelectItem> smsecWebfilteringSelectableOptions;

    private List<SelectItem> smsecWebfilteringEventConfigSelectableOptions;

    /**
     * Webfiltering part being edited; like smSecScanner it is set to null after its save handler
     * stores it.
     */
    protected SmSecWebfilteringAndroid smSecWebfiltering;

    /**
     * Text form of the URL lists, one URL per line. onShowSmSecConfig joins the stored URLs with
     * CRLF and onSaveSMSecWebfilteringPolicy splits the text back into Url objects.
     */
    private String smsecWebfilteringWhitelist;

    private String smsecWebfilteringBlacklist;

    /**
     * Set when a network part exists; create mode sets it at once because a new profile starts
     * with a network part.
     */
    protected boolean smSecNetworkConfigured;

    /**
     * Network part being edited; in edit or show mode it is bound only when onShowSmSecConfig
     * opens the network page.
     */
    protected SmSecNetworkAndroid network;


    /**
     * Flags and buffers for the custom property dialog. The key and value buffers are reset to
     * empty strings for a new entry and to null after apply or cancel.
     */
    protected boolean showEditCustomSmSecNetworkPropertyDialog = false;
    protected boolean addNewCustomSmSecNetworkProperty;
    protected String tmpSmSecCustomNetworkPropertyKey;
    protected String tmpSmSecCustomNetworkPropertyValue;
    protected boolean showConfirmDialog = false;
    /**
     * Computed once at the end of init from the profile version; see the example there.
     */
    private boolean versionEditable;
    /**
     * Sorted working copy of the configuration's custom network properties. Edits change only this
     * list until onSaveSMSecNetworkPolicy writes it back as a map.
     */
    protected List<CustomSmSecNetworkProperty> customSmSecNetworkProperties;

    /**
     * Chooses create, edit or show mode from the session profile id and the request parameters,
     * checks rights for that mode, and builds the payload and sections. Every failure path adds an
     * error message, navigates to the profile list and returns early, so fields set before that
     * point stay partly initialized.
     */
    public void init() {
        LOGGER.debug("init()");
        // Reapplies the current locale so the localized section captions and select labels built
        // below use it.
        localeChanger.changeLocale(localeChanger.getCurrentLocale());

        // The SmSec license is checked before any profile data is read.
        userBean.checkSmSecLicense(LOGGER, "/content/profiles/android/listProfiles.xhtml", "errordescr_server_missing_license_smSec");

        Long profileId = sessionInformation.getAndroidProfileId();
        // Reset on every init and filled with the customer id of each task bundle of a loaded
        // profile; onSave hands it to addAssignedCustomers.
        automaticallyAssignedCustomerIds = new ArrayList<>();

        // init all members (AppReputation)
        super.initAppReputation();

        // Rebuilt from scratch so that re-running init does not add duplicate sections.
        sections = new ArrayList<>();

        // Without the create-new parameter, an existing profile must be named by the session
        // profile id; otherwise access is rejected in the else branch below.
        if (!params.getParamAsBoolean("smc_param_createNew")) {
            if (profileId != null) {
                // Edit mode requires ANDROID_PROFILE_UPDATE and show mode requires
                // ANDROID_PROFILE_SHOW; each check stops init before the profile is loaded.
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
                    // The customer, the MdmFile and the task bundles of this profile are all read
                    // further down, so the profile is loaded together with them.
                    this.profile = androidProfileService.getWithCustomerObjectsMdmfileTaskbundle(profileId);

                    List<TaskBundle> taskBundles = this.profile.getTaskBundles();
                    // One entry per task bundle; two bundles of the same customer add that
                    // customer id twice.
                    for (TaskBundle tb : taskBundles) {
                        automaticallyAssignedCustomerIds.add(tb.getCustomer().getCustomerId());
                    }

                    // The name field edits this copy; onSave copies it back to the profile after
                    // checking that it is not blank.
                    tmpProfileName = this.profile.getName();
                } catch (ObjectNotFoundException e1) {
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

                androidProfileType = profile.getAndroidProfileType();

                // Declared outside the try so that the finally block can close the stream and wipe
                // the key on every path.
                MdmFileInputStream in = null;
                // Starts as a zero-length array so the finally block has a non-null array to clear
                // even if key generation throws.
                byte[] decryptionKey = new byte[0];
                try {
                    // get file content and build configuration
                    decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());
                    in = new MdmFileInputStream(profile.getCustomer(), profile.getMdmFile(), decryptionKey);
                    // The decrypted file is read fully into memory and decoded as UTF-8 before
                    // JSON parsing.
                    byte[] data = IOUtils.toByteArray(in);

                    // Parses the JSON into the Android container type; any parse error falls into
                    // the catch below and sends the user back to the list.
                    appConfigurationContainer = AppConfigurationContainerAllApps.fromJson(new String(data, StandardCharsets.UTF_8), AppConfigurationContainerAndroid.class, true);
                    smSecConfiguration = appConfigurationContainer.getConfiguration().getSmSecConfiguration();
                    // A file without an SmSec part yields an empty configuration, so later code
                    // can call its getters without a null check.
                    if (smSecConfiguration == null) {
                        smSecConfiguration = new SmSecConfigurationAndroid();
                    }

                    // For each part found, the editor selects and defaults are prepared, a section
                    // is added and the flag set. The defaults replace smSecScanner with an empty
                    // object; the stored scanner is bound only when onShowSmSecConfig opens it.
                    if (smSecConfiguration.getScanner() != null) {
                        initSMSecScannerPolicySelectables();
                        initSMSecScannerPolicyDefault();
                        sections.add(new ProfileSection(AndroidProfileConfigType.scannerPolicy.toString(), "1", AndroidProfileConfigType.scannerPolicy.toString(), Utilities.getLocalizedMessage("config_android_editConfiguration_generalSmsecScannerPolicy")));
                        smsecScannerConfigured = true;
                    }

                    if (smSecConfiguration.getWebfiltering() != null) {
                        initWebfilteringPolicySelectables();
                        initWebfilteringPolicyDefault();
                        sections.add(new ProfileSection(AndroidProfileConfigType.webfilteringPolicy.toString(), "1", AndroidProfileConfigType.webfilteringPolicy.toString(), Utilities.getLocalizedMessage("config_android_editConfiguration_generalSmsecWebfiltering")));
                        smsecWebfilteringConfigured = true;
                    }

                    // The network part needs no editor setup here; its object is bound when
                    // onShowSmSecConfig opens the network page.
                    if (smSecConfiguration.getNetwork() != null) {
                        sections.add(new ProfileSection(AndroidProfileConfigType.smSecNetworkPolicy.toString(), "1", AndroidProfileConfigType.smSecNetworkPolicy.toString(), Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_networkPolicy")));
                        smSecNetworkConfigured = true;
                    }

                    // Built whether or not a network part exists, so the working list mirrors the
                    // stored map from the start.
                    initCustomSmSecNetworkProperties();

                } catch (Exception e) {
                    LOGGER.error("could not load profile from file \"" + profile.getMdmFile().getFileName() + "\"", e);
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                    return;
                } finally {
                    // The key bytes are wiped and the stream closed on success and failure alike;
                    // a failing close is only logged and does not change the outcome.
                    CommonUtilities.clearByteArrays(decryptionKey);
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            LOGGER.warn("could not close input stream ", e);
                        }
                    }
                }
            } else {
                // No profile id and no create-new flag: the requested mode cannot be determined.
                LOGGER.error("could not determine which mode is requested, rejecting access.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }
        } else {
            // Recorded before the rights check so that initCustomersForMta later knows this view
            // is in create mode.
            createNewParam = true;
            if (!SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_CREATE", true)) {
                LOGGER.error("user has insufficient rights. could not start profile creation mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            // AndroidProfileType.valueOf throws IllegalArgumentException for an unknown name and
            // NullPointerException for a missing one; neither is caught here.
            androidProfileType = AndroidProfileType.valueOf(params.getAsStringParam("smc_param_androidProfileType"));
            editMode = true;
            profile = androidProfileService.create(androidProfileType);
            // New profiles start at version "1", which makes versionEditable false for them, since
            // "1" is all digits.
            profile.setVersion("1");
            profile.setDescription("Mobile Threat Defense");
            profile.setAndroidProfileType(androidProfileType);

            // Builds the container, its Android configuration and the SmSec configuration so that
            // all three are linked before any editor writes into them.
            appConfigurationContainer = new AppConfigurationContainerAndroid();
            AppConfigurationAndroid appConfigurationAndroid = new AppConfigurationAndroid();
            appConfigurationContainer.setConfiguration(appConfigurationAndroid);

            smSecConfiguration = new SmSecConfigurationAndroid();
            appConfigurationAndroid.setSmSecConfiguration(smSecConfiguration);

            // create new network SmSec per default
            network = new SmSecNetworkAndroid(true);
            // Every new profile starts with a network part, which is why its section is added and
            // smSecNetworkConfigured set right here.
            smSecConfiguration.setNetwork(network);

            sections.add(new ProfileSection(AndroidProfileConfigType.smSecNetworkPolicy.toString(), "1", AndroidProfileConfigType.smSecNetworkPolicy.toString(), Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_networkPolicy")));

            // for a new object initialize some values (network)
            initCustomSmSecNetworkProperties();
            smSecNetworkConfigured = true;
        }

        // Reached only in create mode or after a successful load; every failure path returned
        // earlier.
        super.initCustomersForMta(createNewParam);

        // Going through changeCurrentPage also computes the page title for the overview page.
        changeCurrentPage("/content/profiles/android/smsec/showSmSecProfile.xhtml");

        // The version is editable only when it is not a plain digit string. Example: "1" gives
        // isDigits true, so not editable; "1.2" contains '.', so editable; a null or empty version
        // also gives isDigits false, so editable.
        versionEditable = !NumberUtils.isDigits(profile.getVersion());
    }

    /**
     * check if sub-configuration is already configured
     *
     * @return true if sub-configuration can be add
     */
    public boolean isConfigurationAvailableToAdd() {
        // True while at least one of the three parts is missing. Example: scanner and network
        // configured but no webfiltering returns true; all three configured returns false.
        return !smSecNetworkConfigured || !smsecScannerConfigured || !smsecWebfilteringConfigured;
    }

    @Override
    public void changeCurrentPage(String page) {
        // All navigation in this bean goes through here, which keeps pageTitle in step with
        // currentPage.
        this.currentPage = page;
        pageTitle = this.calculatePageTitle();
    }

    /**
     * The page title is calculated from the current page content.
     */
    protected String calculatePageTitle() {
        // The title comes from an exact match on the page path. The overview page picks its
        // caption by editMode, and any other path gives an empty title.
        if ("/content/profiles/android/smsec/configs/smsecWebfilteringPolicy.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalSmsecWebfiltering");
        } else if ("/content/profiles/android/smsec/configs/smsecScannerPolicy.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalSmsecScannerPolicy");
        } else if ("/content/profiles/android/smsec/configs/smsecNetworkPolicy.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_smsec_networkPolicy");
        } else if ("/content/profiles/android/smsec/configs/generalConfig.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAvailableConfigurations");
        } else if ("/content/profiles/android/smsec/showSmSecProfile.xhtml".equals(currentPage)) {
            if(editMode) {
                return facesContextService.getLocalizedMessage("config_general_dalvavioContainer_editPolicy_caption");
            } else {
                return facesContextService.getLocalizedMessage("config_general_dalvavioContainer_showPolicy_caption");
            }
        } else {
            return "";
        }
    }

    /**
     * init values needed to administrate the list of custom properties for the smSec configuration network
     */
    public void initCustomSmSecNetworkProperties() {
        LOGGER.debug("initCustomSmSecNetworkProperties()");

        // Rebuilt from the stored map on each call, so unsaved edits to the working list are
        // discarded. A null map gives an empty list, and entries are sorted by the natural
        // ordering of CustomSmSecNetworkProperty.
        customSmSecNetworkProperties = new ArrayList<>();
        if (smSecConfiguration.getCustomSmSecNetworkProperties() != null) {
            customSmSecNetworkProperties = smSecConfiguration.getCustomSmSecNetworkProperties().entrySet()
                    .stream()
                    .map(entry -> new CustomSmSecNetworkProperty(entry.getKey(), entry.getValue()))
                    .sorted()
                    .collect(Collectors.toList());
        }
    }

    /**
     * Duplicates the currently processed profile and navigates user to the profile overview.
     */
    public String onDuplicateProfile() {
        // Returns "" to stay on the page when checkDuplicateProfile refuses. Otherwise the outcome
        // is the list page whether duplication succeeded or failed, and the message added here
        // tells which.
        LOGGER.debug("onDuplicateProfile()");

        if (!checkDuplicateProfile(false)) {
            return "";
        }

        try {
            AndroidProfile copied = androidProfileService.duplicate(this.profile);
            Utilities.addGlobalMessageToContext("profile_duplicated", new String[]{copied.getName()},
                    FacesMessage.SEVERITY_INFO);
        } catch (NonUniqueException e) {
            LOGGER.error(String.format("%s: %s", "could not duplicate " + this.profile + ": " + e.getMessage(), e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("config_android_profile_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
        } catch (Exception e) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not duplicate " + this.profile, e);
        }
        return "/content/profiles/android/listProfiles.xhtml";
    }


    /**
     * show dialog to add new smSec configuration
     */
    public void onAddNewSmSecConfig() {
        LOGGER.debug("onAddNewSmSecConfig()");

        // Clears the previous choice and switches to edit mode, then shows the chooser page that
        // lists the parts that can be added.
        configOption = null;
        editMode = true;
        changeCurrentPage("/content/profiles/android/smsec/configs/generalConfig.xhtml");
    }

    /**
     * set up dialog to add a new custom admin sm sec properties network property
     */
    public void onNewCustomSmSecNetworkProperty() {
        LOGGER.debug("onNewCustomSmSecNetworkProperty()");

        // Add mode: the buffers start as empty strings so the dialog inputs render blank, and
        // onApplyCustomSmSecNetworkProperty will append a new entry.
        showEditCustomSmSecNetworkPropertyDialog = true;
        addNewCustomSmSecNetworkProperty = true;
        tmpSmSecCustomNetworkPropertyKey = "";
        tmpSmSecCustomNetworkPropertyValue = "";
    }

    /**
     * close dialog to edit a custom admin sm sec network property
     */
    public void onCancelEditCustomSmSecNetworkProperty() {
        LOGGER.debug("onCancelEditCustomSmSecNetworkProperty()");

        // Cancel discards the buffered input without touching the working list.
        showEditCustomSmSecNetworkPropertyDialog = false;
        tmpSmSecCustomNetworkPropertyKey = null;
        tmpSmSecCustomNetworkPropertyValue = null;

        primeFaces.executeScript("setNextFocusElementActive(true);");
    }

    /**
     * set up dialog to edit a custom admin sm sec network property
     *
     * @param propertyKey sm sec network property key
     */
    public void onEditCustomSmSecNetworkProperty(String propertyKey) {
        // Edit mode: the buffers are filled from the first entry whose key matches ignoring case.
        // If no entry matches, the buffers keep whatever they held before.
        LOGGER.debug("onEditCustomSmSecNetworkProperty()");

        showEditCustomSmSecNetworkPropertyDialog = true;
        addNewCustomSmSecNetworkProperty = false;

        for (CustomSmSecNetworkProperty prop : customSmSecNetworkProperties) {
            if (propertyKey.equalsIgnoreCase(prop.getKey())) {
                tmpSmSecCustomNetworkPropertyKey = prop.getKey();
                tmpSmSecCustomNetworkPropertyValue = prop.getValue();
                break;
            }
        }
    }

    /**
     * request deletion of a custom admin sm sec network property by showing the confirm dialog
     *
     * @param propertyKey sm sec network property key
     */
    public void onDeleteCustomSmSecNetworkProperty(String propertyKey) {
        LOGGER.debug("onDeleteCustomSmSecNetworkProperty()");

        // Only the key is buffered here; the entry is removed after the user confirms in the
        // dialog that this flag opens.
        tmpSmSecCustomNetworkPropertyKey = propertyKey;
        showConfirmDialog = true;
    }

    /**
     * process delete custom admin sm sec network property
     */
    public void onDeleteCustomSmSecNetworkPropertyConfirmed() {
        // Builds a property from both buffers and removes the first list element equal to it. The
        // change reaches the configuration only when onSaveSMSecNetworkPolicy runs, and the
        // profile only when onSave runs.
        customSmSecNetworkProperties.remove(new CustomSmSecNetworkProperty(tmpSmSecCustomNetworkPropertyKey, tmpSmSecCustomNetworkPropertyValue));
        tmpSmSecCustomNetworkPropertyKey = null;

        facesContextService.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);

        showConfirmDialog = false;
    }

    public void onCloseDeleteCustomSmSecNetworkPropertyDialog() {
        // Closes the confirm dialog without removing anything; the key buffer keeps its value.
        showConfirmDialog = false;
    }

    /**
     * create or update a custom sm sec network property
     */
    public void onApplyCustomSmSecNetworkProperty() {
        // Applies the dialog buffers either as a new entry (add mode) or as a new value for an
        // existing key (edit mode).
        LOGGER.debug("onApplyCustomSmSecNetworkProperty()");
        // A match counts as a duplicate only in add mode; in edit mode the same key is expected to
        // be found.
        boolean duplicate = customSmSecNetworkProperties.contains(new CustomSmSecNetworkProperty(tmpSmSecCustomNetworkPropertyKey, tmpSmSecCustomNetworkPropertyValue)) && addNewCustomSmSecNetworkProperty;

        if (duplicate) {
            // On a duplicate the error is attached to the key input, and the dialog stays open
            // with its buffers kept.
            facesContextService.addErrorToComponent("androidProfileFormV3:customSmSecNetworkPropertyName", "propertykey_duplicate");
        } else {
            if (!this.addNewCustomSmSecNetworkProperty) {
                for (CustomSmSecNetworkProperty prop : this.customSmSecNetworkProperties) {
                    // Only the value changes in edit mode; the key is matched ignoring case
                    // against the first entry, so a key cannot be renamed here.
                    if (this.tmpSmSecCustomNetworkPropertyKey.equalsIgnoreCase(prop.getKey())) {
                        prop.setValue(this.tmpSmSecCustomNetworkPropertyValue);
                        break;
                    }
                }
            } else {
                this.customSmSecNetworkProperties.add(new CustomSmSecNetworkProperty(tmpSmSecCustomNetworkPropertyKey, tmpSmSecCustomNetworkPropertyValue));
                // Re-sorted after the append so the list keeps the order that
                // initCustomSmSecNetworkProperties produces.
                Collections.sort(customSmSecNetworkProperties);
            }

            // Nothing is persisted yet; the message asks the user to save the profile.
            facesContextService.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);

            showEditCustomSmSecNetworkPropertyDialog = false;
            tmpSmSecCustomNetworkPropertyKey = null;
            tmpSmSecCustomNetworkPropertyValue = null;

            // Same focus script as on cancel, run only on the success path because a duplicate
            // leaves the dialog open.
            primeFaces.executeScript("setNextFocusElementActive(true);");
        }
    }

    /**
     * select the new smSec configuration to add
     *
     * @param configOption to be added
     */
    public void onSelectSmSecConfig(String configOption) {
        LOGGER.debug("onSelectSmSecConfig()");

        // An empty choice only shows a warning. A non-empty choice must be an
        // AndroidProfileConfigType name, otherwise valueOf throws.
        if (StringUtils.isNotEmpty(configOption)) {
            this.configType = AndroidProfileConfigType.valueOf(configOption);
            // Add mode: the per-part save will append a section, and onCancelConfig returns to the
            // chooser.
            modifyPayload = false;
            editMode = true;
            switch (this.configType) {
                // The scanner and webfiltering editors start from fresh defaults, so nothing from
                // an earlier edit leaks into the new part.
                case scannerPolicy:
                    initSMSecScannerPolicySelectables();
                    initSMSecScannerPolicyDefault();
                    changeCurrentPage("/content/profiles/android/smsec/configs/smsecScannerPolicy.xhtml");
                    break;
                case webfilteringPolicy:
                    initWebfilteringPolicySelectables();
                    initWebfilteringPolicyDefault();
                    changeCurrentPage("/content/profiles/android/smsec/configs/smsecWebfilteringPolicy.xhtml");
                    break;
                case smSecNetworkPolicy:
                    // initialize admin network configuration for smsec
                    initCustomSmSecNetworkProperties();
                    network = new SmSecNetworkAndroid(true);
                    smSecConfiguration.setNetwork(network);
                    changeCurrentPage("/content/profiles/android/smsec/configs/smsecNetworkPolicy.xhtml");
                    break;
                // Other config types leave the page and the configuration unchanged.
                default:
                    break;
            }
        } else {
            Utilities.addGlobalMessageToContext("general_no_configuration_selected", FacesMessage.SEVERITY_WARN);
        }
    }

    /**
     * show the smSec configuration for means of modification or removal
     */
    public void onShowSmSecConfig() {
        LOGGER.debug("onShowSmSecConfig()");

        // Both parameters are read before the request map is copied in and re-added afterwards
        // when set, so a create-mode view keeps its create-new and profile-type parameters.
        boolean tmpCreateNew = params.getParamAsBoolean("smc_param_createNew");
        String tmpProfileType = params.getAsStringParam("smc_param_androidProfileType");

        this.params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        if (tmpCreateNew) {
            // restore "create-new" param
            this.params.addRequestParameter("smc_param_createNew", "1");
            this.params.addRequestParameter("smc_param_androidProfileType", tmpProfileType);
        }

        // Modify mode: the per-part save will not add a second section, and onCancelConfig returns
        // to the overview.
        modifyPayload = true;
        // The object id parameter carries the AndroidProfileConfigType name of the part to open.
        String type = params.getAsStringParam("smc_param_objectId");
        editMode = params.getParamAsBoolean("smc_param_editMode");

        if (AndroidProfileConfigType.scannerPolicy.toString().equals(type)) {
            // The editor is bound to the stored scanner object itself, so edits made on the page
            // change the configuration in place even before the save handler runs.
            smSecScanner = smSecConfiguration.getScanner();
            // The selected app reputation is reloaded only when the allow list is not empty and
            // the profile carries the property; otherwise smsecAppReputationSelected keeps its
            // previous value.
            if (CollectionUtils.isNotEmpty(smSecScanner.getAllowList())
                    && profile.getPropertyValue("AppReputationIdForSmSec") != null) {
                smsecAppReputation = loadAppReputation("AppReputationIdForSmSec");
                if (smsecAppReputation != null) {
                    smsecAppReputationSelected = smsecAppReputation.getAppReputationId();
                } else {
                    smsecAppReputationSelected = null;
                }
            }
            changeCurrentPage("/content/profiles/android/smsec/configs/smsecScannerPolicy.xhtml");
        } else if (AndroidProfileConfigType.webfilteringPolicy.toString().equals(type)) {
            smSecWebfiltering = smSecConfiguration.getWebfiltering();
            // Stored URLs are turned into text, one per line. Example: URLs a.com and b.org give
            // "a.com\r\nb.org". A null list leaves the text field as it was.
            if (smSecWebfiltering.getBlackList() != null) {
                smsecWebfilteringBlacklist = smSecWebfiltering.getBlackList()
                        .stream()
                        .map(Url::getUrl)
                        .collect(Collectors.joining("\r\n")
                        );
            }
            if (smSecWebfiltering.getWhiteList() != null) {
                smsecWebfilteringWhitelist = smSecWebfiltering.getWhiteList()
                        .stream()
                        .map(Url::getUrl)
                        .collect(Collectors.joining("\r\n")
                        );
            }
            changeCurrentPage("/content/profiles/android/smsec/configs/smsecWebfilteringPolicy.xhtml");
        } else if (AndroidProfileConfigType.smSecNetworkPolicy.toString().equals(type)) {
            // Reloads the working property list from the stored map, discarding unsaved dialog
            // edits, and binds the editor to the stored network object.
            initCustomSmSecNetworkProperties();
            network = smSecConfiguration.getNetwork();
            changeCurrentPage("/content/profiles/android/smsec/configs/smsecNetworkPolicy.xhtml");
        }
    }

    /**
     * remove the selected smSec configuration from the payload
     */
    public void onDeleteSmSecConfig() {
        // Removes one part from the payload, clears its flag and drops its section; an unknown
        // type changes nothing.
        LOGGER.debug("onDeleteSmSecConfig()");

        // The object id parameter carries the AndroidProfileConfigType name of the part to remove.
        this.params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        String type = params.getAsStringParam("smc_param_objectId");

        if (AndroidProfileConfigType.scannerPolicy.toString().equals(type)) {
            // Removing the scanner also drops the app reputation property from the profile, since
            // it belongs to the scanner's allow list.
            smsecScannerConfigured = false;
            appConfigurationContainer.getConfiguration().getSmSecConfiguration().setScanner(null);
            profile.removeProperty("AppReputationIdForSmSec");
            ProfileSection toRemove = null;
            for (ProfileSection ps : this.sections) {
                if (ps.getType().equals(AndroidProfileConfigType.scannerPolicy.toString())) {
                    toRemove = ps;
                    break;
                }
            }
            // Removes the first section of this type; when none exists, toRemove stays null and
            // removing null from the list changes nothing.
            this.sections.remove(toRemove);
        } else if (AndroidProfileConfigType.webfilteringPolicy.toString().equals(type)) {
            smsecWebfilteringConfigured = false;
            appConfigurationContainer.getConfiguration().getSmSecConfiguration().setWebfiltering(null);
            ProfileSection toRemove = null;
            for (ProfileSection ps : this.sections) {
                if (ps.getType().equals(AndroidProfileConfigType.webfilteringPolicy.toString())) {
                    toRemove = ps;
                    break;
                }
            }
            this.sections.remove(toRemove);
        } else if (AndroidProfileConfigType.smSecNetworkPolicy.toString().equals(type)) {
            smSecNetworkConfigured = false;
            appConfigurationContainer.getConfiguration().getSmSecConfiguration().setNetwork(null);
            // Looks up the first network section; the list changes only if one is found.
            Optional<ProfileSection> toRemove = this.sections.stream()
                    .filter(section -> AndroidProfileConfigType.smSecNetworkPolicy.toString().equals(section.getType()))
                    .findFirst();

            if (toRemove.isPresent()) {
                this.sections.remove(toRemove.get());
            }
        }
        // no other cases
    }

    /**
     * Cancels the current smSec configuration creation
     */
    public void onCancelSelectSmSecConfig() {
        LOGGER.debug("onCancelSelectSmSecConfig()");

        // Returns to the overview; parts already stored stay as they are.
        changeCurrentPage("/content/profiles/android/smsec/showSmSecProfile.xhtml");
    }

    /**
     * Cancels the current smSec configuration modification
     */
    public void onCancelConfig() {
        LOGGER.debug("onCancelConfig()");

        // modifyPayload records whether the editor was opened from the overview (true) or from the
        // chooser (false), and the cancel target follows it.
        if (modifyPayload) {
            // dialog was opened with modification in mind
            changeCurrentPage("/content/profiles/android/smsec/showSmSecProfile.xhtml");
        } else {
            // dialog was opened to add a new configuration
            changeCurrentPage("/content/profiles/android/smsec/configs/generalConfig.xhtml");
        }
    }

    /**
     * Runs the checks in order, from the base class check and the name through the SmSec license
     * for each configured part. It then advances the version, marks the profile, sets the
     * customers, builds the encrypted file and persists it. Each failure returns "" to stay on the
     * page; success redirects to the list.
     */
    public String onSave() {
        LOGGER.debug("onSave()");

        if (!this.checkSave(false)) {
            return "";
        }

        // A blank name is reported on the name input with the standard JSF required message.
        if (StringUtils.isBlank(tmpProfileName)) {
            // set focus and show error message
            Utilities.addErrorToComponent("androidProfileFormV3:androidSmSecProfileName", "javax.faces.component.UIInput.REQUIRED",
                    "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // Copied before the file is built because the file name is derived from the profile name.
        profile.setName(tmpProfileName);

        // Each configured part needs the SmSec license; a configured part without it rejects the
        // whole request and nothing is saved.
        if (smsecScannerConfigured && !userBean.isSmSecAvailable()) {
            LOGGER.error("smsecScannerPolicy cannot be configured, user has insufficient rights.");
            SecurityUtilities.rejectRequest();
            return "";
        }

        if (smsecWebfilteringConfigured && !userBean.isSmSecAvailable()) {
            LOGGER.error("smsecWebfiltering cannot be configured, user has insufficient rights.");
            SecurityUtilities.rejectRequest();
            return "";
        }

        if (smSecNetworkConfigured && !userBean.isSmSecAvailable()) {
            LOGGER.error("smSecNetwork cannot be configured, user has insufficient rights.");
            SecurityUtilities.rejectRequest();
            return "";
        }

        // Only profiles that already carry a managed object id get a new version from
        // ManagedObjectUtils; a new profile keeps the "1" set in init.
        if (profile.getManagedObjectId() != null) {
            profile.setVersion(ManagedObjectUtils.getNextManagedObjectVersion(profile));
        }

        // Set on every save, so any profile saved here carries the SmSec marker property.
        profile.setProperty("DalvavioContainerSmsecConfigured", "true");

        // In an MTA account the assigned customers are replaced: first the current customer, then
        // the automatically assigned ids and the selected customers are added by
        // addAssignedCustomers.
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            LOGGER.debug("adding assigned customers to object");
            profile.getAssignedCustomers().clear();
            profile.getAssignedCustomers().add(sessionInformation.getCurrentCustomer());
            addAssignedCustomers(automaticallyAssignedCustomerIds, profile, customers);
        }

        byte[] encryptionKey = null;
        try {
            // The whole container is serialized to UTF-8 JSON in memory and encrypted with a key
            // for the current session customer.
            ByteArrayInputStream bis = new ByteArrayInputStream(appConfigurationContainer.toJson().getBytes(StandardCharsets.UTF_8));
            encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
            // The file is named after the profile name plus ".json" and tagged with the JSON MIME
            // type.
            MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, profile.getName() + ".json", MIMETYPE_SMCPROFILE_V3, encryptionKey, systemProperties.isCentralBackend());
            profile.setMdmFile(mdmFile);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        } finally {
            // Wipes the key bytes whether building the file succeeded or failed.
            CommonUtilities.clearByteArrays(encryptionKey);
        }

        try {
            // The save is attributed to the logged-in user; each exception type below maps to its
            // own message.
            androidProfileService.save(this.profile, sessionInformation.getLoggedInUserName());
        } catch (NonUniqueException e) {
            Utilities.addGlobalMessageToContext("config_android_profile_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (ConcurrentModificationException cme) {
            LOGGER.warn("could not save android profile \"" + profile + "\"", cme);
            try {
                profile = androidProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(profile.getManagedObjectId(), false, false);
            } catch (ObjectNotFoundException e1) {
                LOGGER.error(String.format("%s: %s", "could not find android profile with id " + this.profile.getManagedObjectId(), e1.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e1);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            } catch (PersistenceOperationException | NonUniqueException e1) {
                LOGGER.error("could not load android profile with id " + this.profile.getManagedObjectId() + " - database error", e1);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            }
            Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not save android profile with id " + this.profile.getManagedObjectId() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        // Redirects so the list page is loaded with a fresh GET request after the save.
        return "/content/profiles/android/listProfiles.xhtml?faces-redirect=true";
    }

    /**
     * set up the selectable options of the smSec scanner policy
     */
    void initSMSecScannerPolicySelectables() {
        // Builds the select lists of the scanner editor. The values chosen from these lists are
        // what gets stored in the scanner configuration.
        LOGGER.debug("initSMSecScannerPolicySelectables()");

        this.smsecSelectableOnlineScanModes = new ArrayList<>(3);
        this.smsecSelectableOnlineScanModes.add(new SelectItem(SMSEC_ONLINE_SCAN_MODE_ALWAYS, Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_onlineScanMode_always")));
        this.smsecSelectableOnlineScanModes.add(new SelectItem("notOnRoaming", Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_onlineScanMode_notRoaming")));
        this.smsecSelectableOnlineScanModes.add(new SelectItem(SMSEC_ONLINE_SCAN_MODE_WIFIONLY, Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_onlineScanMode_wifiOnly")));

        this.smsecSelectableScanIntervals = new ArrayList<>(6);
        // Each interval value is paired with a localized label; 0 is labelled never, and -24 is
        // the only negative value offered.
        this.smsecSelectableScanIntervals.add(new SelectItem(0, Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_scanInterval_never")));
        this.smsecSelectableScanIntervals.add(new SelectItem(6, Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_scanInterval_6hours")));
        this.smsecSelectableScanIntervals.add(new SelectItem(12, Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_scanInterval_12hours")));
        this.smsecSelectableScanIntervals.add(new SelectItem(24, Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_scanInterval_24hours")));
        this.smsecSelectableScanIntervals.add(new SelectItem(-24, Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_scanInterval_24hours_charge")));
        this.smsecSelectableScanIntervals.add(new SelectItem(48, Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_scanInterval_48hours")));
        this.smsecSelectableScanIntervals.add(new SelectItem(72, Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_scanInterval_72hours")));
        this.smsecSelectableScanIntervals.add(new SelectItem(168, Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_scanInterval_weekly")));

        this.smsecSelectableAppReputationModes = new ArrayList<>(3);
        // The app reputation modes use the allow, warn and block actions, with allow labelled as
        // off.
        this.smsecSelectableAppReputationModes.add(new SelectItem(ConfigurationAction.allow, Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_appReputation_off")));
        this.smsecSelectableAppReputationModes.add(new SelectItem(ConfigurationAction.warn, Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_appReputation_warn")));
        this.smsecSelectableAppReputationModes.add(new SelectItem(ConfigurationAction.block, Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_appReputation_block")));
    }

    /**
     * set up the initial state of the smSec scanner policy
     */
    void initSMSecScannerPolicyDefault() {
        LOGGER.debug("initSMSecScannerPolicyDefault()");

        // A fresh scanner object, so no state from an earlier edit survives into a new scanner
        // part.
        this.smSecScanner = new SmSecScannerAndroid();

        // Default scheduled scan is enabled with interval -24, which is also the default item in
        // the interval list above.
        this.scheduledScan = new SmSecScanner.ScheduledScan(true, -24);

        this.lraDetection = new SmSecScanner.LraDetection(true, ConfigurationAction.allow);

        this.puaDetection = new SmSecScanner.PuaDetection(true, false);

        // The app reputation selection is cleared together with the allow list so a new scanner
        // part starts without one.
        this.allowList = new ArrayList<>();
        smsecAppReputation = null;
        smsecAppReputationSelected = null;
    }

    /**
     * Normalizes the scheduled scan, attaches the allow list built from the chosen app reputation,
     * stores the scanner and returns to the overview.
     */
    public void onSaveSMSecScannerPolicy() {
        LOGGER.debug("onSaveSMSecScannerPolicy()");

        // Enabled for any positive interval or exactly -24. Example: 12 enables, 0 disables, -24
        // enables, and -12 disables.
        if (smSecScanner.getScheduledScan().getInterval() > 0 || smSecScanner.getScheduledScan().getInterval() == -24) {
            smSecScanner.getScheduledScan().setEnabled(true);
        } else {
            // disable if interval is not valid
            smSecScanner.getScheduledScan().setEnabled(false);
        }

        // Resolves the selected id and loads its app list; the profile property and the allow list
        // then follow whether that list has any apps.
        smsecAppReputation = loadAppReputation(smsecAppReputationSelected);
        AppReputationListJson appRepListJson = loadAppReputationListJson(smsecAppReputation);

        // No list or an empty list removes the property and resets the allow list to empty, so the
        // scanner is stored without allow entries.
        if (appRepListJson == null || appRepListJson.getApps().isEmpty()) {
            profile.removeProperty("AppReputationIdForSmSec");
            allowList = new ArrayList<>();
        } else {
            // Otherwise the app reputation id is recorded on the profile, and the list entries are
            // added to allowList by AppReputationUtils.
            profile.setProperty("AppReputationIdForSmSec", smsecAppReputation.getAppReputationId().toString());
            AppReputationUtils.addAppReputationListToSmSecConfiguration(appRepListJson, allowList);
        }

        smsecScannerConfigured = true;
        // The order is allow list into scanner, scanner into configuration, configuration into
        // container. The last step also attaches a configuration that init created because the
        // loaded file had none.
        smSecScanner.setAllowList(allowList);
        smSecConfiguration.setScanner(smSecScanner);
        appConfigurationContainer.getConfiguration().setSmSecConfiguration(smSecConfiguration);

        // A section is added only in add mode, which keeps one section per part when an existing
        // scanner is saved again.
        if (!modifyPayload) {
            sections.add(new ProfileSection(AndroidProfileConfigType.scannerPolicy.toString(), "1", AndroidProfileConfigType.scannerPolicy.toString(), Utilities.getLocalizedMessage("config_android_editConfiguration_generalSmsecScannerPolicy")));
        }

        // Clears the editor object; the stored configuration keeps its own reference to the
        // scanner.
        smSecScanner = null;

        changeCurrentPage("/content/profiles/android/smsec/showSmSecProfile.xhtml");
    }

    /**
     * set up the class for selecting the webfiltering policy
     */
    void initWebfilteringPolicySelectables() {
        // Builds the select lists of the webfiltering editor: the same three actions and labels as
        // the app reputation modes, plus one event option for each WebflteringEventsConfiguration
        // constant.
        LOGGER.debug("initWebfilteringSelectables()");

        this.smsecWebfilteringSelectableOptions = new ArrayList<>(3);
        smsecWebfilteringSelectableOptions.add(new SelectItem(ConfigurationAction.allow, Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_appReputation_off")));
        smsecWebfilteringSelectableOptions.add(new SelectItem(ConfigurationAction.warn, Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_appReputation_warn")));
        smsecWebfilteringSelectableOptions.add(new SelectItem(ConfigurationAction.block, Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_appReputation_block")));
        smsecWebfilteringEventConfigSelectableOptions = Arrays.stream(WebflteringEventsConfiguration.values())
                .map(val -> new SelectItem(val, Utilities.getLocalizedMessage(val.getMsgKey())))
                .collect(Collectors.toList());
    }

    /**
     * set up the initial state of the webfiltering policy
     */
    void initWebfilteringPolicyDefault() {
        LOGGER.debug("initWebfilteringDefault()");

        // A fresh webfiltering part with empty URL text, so a newly added part starts with no
        // URLs.
        smSecWebfiltering = new SmSecWebfilteringAndroid();

        smsecWebfilteringWhitelist = "";
        smsecWebfilteringBlacklist = "";
    }

    /**
     * Rebuilds both URL lists from the text fields, stores the webfiltering part and returns to
     * the overview.
     */
    public void onSaveSMSecWebfilteringPolicy() {
        LOGGER.debug("onSaveSMSecWebfilteringPolicy()");

        // The blacklist is replaced rather than appended to, so removed lines disappear from the
        // stored part.
        smSecWebfiltering.setBlackList(new ArrayList<>());
        // Lines are split on CRLF, LF or CR, each line is trimmed, and blank lines are dropped.
        // Example: " a.com \r\n\r\nb.org\n" gives a.com and b.org.
        Pattern splitPattern = Pattern.compile("\\r?\\n|\\r");
        Splitter splitter = Splitter.on(splitPattern)
                .trimResults()
                .omitEmptyStrings();

        // create url objects only when we got URLs.
        Iterable<String> tmpBlacklist = splitter.split(smsecWebfilteringBlacklist);
        for (String url : tmpBlacklist) {
            smSecWebfiltering.getBlackList().add(new Url(url));
        }

        // The whitelist follows the same rules as the blacklist, starting from a new empty list.
        Iterable<String> tmpWhitelist = splitter.split(smsecWebfilteringWhitelist);
        smSecWebfiltering.setWhiteList(new ArrayList<>());
        for (String url : tmpWhitelist) {
            smSecWebfiltering.getWhiteList().add(new Url(url));
        }

        smsecWebfilteringConfigured = true;
        // Storing the part and reattaching the configuration to the container mirrors the scanner
        // save.
        smSecConfiguration.setWebfiltering(smSecWebfiltering);
        appConfigurationContainer.getConfiguration().setSmSecConfiguration(smSecConfiguration);

        // A section is added only in add mode.
        if (!modifyPayload) {
            sections.add(new ProfileSection(AndroidProfileConfigType.webfilteringPolicy.toString(), "1", AndroidProfileConfigType.webfilteringPolicy.toString(), Utilities.getLocalizedMessage("config_android_editConfiguration_generalSmsecWebfiltering")));
        }

        smSecWebfiltering = null;
        changeCurrentPage("/content/profiles/android/smsec/showSmSecProfile.xhtml");
    }

    /**
     * Stores the network part, adds its section in add mode, and writes the working custom
     * property list back into the configuration.
     */
    public void onSaveSMSecNetworkPolicy() {
        LOGGER.debug("onSaveSMSecNetworkPolicy()");

        smSecNetworkConfigured = true;
        // Reattaching the configuration to the container covers a configuration created by init
        // for a file with no SmSec part.
        smSecConfiguration.setNetwork(network);
        appConfigurationContainer.getConfiguration().setSmSecConfiguration(smSecConfiguration);

        if (!modifyPayload) {
            sections.add(new ProfileSection(AndroidProfileConfigType.smSecNetworkPolicy.toString(), "1",
                    AndroidProfileConfigType.smSecNetworkPolicy.toString(),
                    Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_networkPolicy")));
        }

        // Only the editor reference is cleared; the configuration already holds the network
        // object.
        network = null;

        // set sm sec custom network properties
        this.smSecConfiguration.setAllCustomSmSecNetworkProperties(customSmSecNetworkProperties.stream().collect(Collectors.toMap(CustomSmSecNetworkProperty::getKey, CustomSmSecNetworkProperty::getValue)));

        changeCurrentPage("/content/profiles/android/smsec/showSmSecProfile.xhtml");
    }

    /**
     * Upload progress of the current profile's file in percent, as reported by the injected
     * listener; an ExecutionException from the listener propagates to the caller.
     */
    public int getS3UploadProgress() throws ExecutionException {
        return uploadProgessEventListener.getCurrentUploadProgessInPercent(profile);
    }

    /**
     * Read by the overview page together with the section list; onSave checks it for the license
     * rule.
     */
    public boolean isSmsecScannerConfigured() {
        return smsecScannerConfigured;
    }

    public void setSmsecScannerConfigured(boolean smsecScannerConfigured) {
        this.smsecScannerConfigured = smsecScannerConfigured;
    }

    public Long getSmsecAppReputationSelected() {
        return smsecAppReputationSelected;
    }

    public void setSmsecAppReputationSelected(Long smsecAppReputationSelected) {
        this.smsecAppReputationSelected = smsecAppReputationSelected;
    }

    public AppReputation getSmsecAppReputation() {
        return smsecAppReputation;
    }

    public void setSmsecAppReputation(AppReputation smsecAppReputation) {
        this.smsecAppReputation = smsecAppReputation;
    }

    public List<SelectItem> getSmsecSelectableOnlineScanModes() {
        return smsecSelectableOnlineScanModes;
    }

    public void setSmsecSelectableOnlineScanModes(List<SelectItem> smsecSelectableOnlineScanModes) {
        this.smsecSelectableOnlineScanModes = smsecSelectableOnlineScanModes;
    }

    public List<SelectItem> getSmsecSelectableScanIntervals() {
        return smsecSelectableScanIntervals;
    }

    public void setSmsecSelectableScanIntervals(List<SelectItem> smsecSelectableScanIntervals) {
        this.smsecSelectableScanIntervals = smsecSelectableScanIntervals;
    }

    public List<SelectItem> getSmsecSelectableAppReputationModes() {
        return smsecSelectableAppReputationModes;
    }

    public void setSmsecSelectableAppReputationModes(List<SelectItem> smsecSelectableAppReputationModes) {
        this.smsecSelectableAppReputationModes = smsecSelectableAppReputationModes;
    }

    public boolean isSmsecWebfilteringConfigured() {
        return smsecWebfilteringConfigured;
    }

    public void setSmsecWebfilteringConfigured(boolean smsecWebfilteringConfigured) {
        this.smsecWebfilteringConfigured = smsecWebfilteringConfigured;
    }

    public List<SelectItem> getSmsecWebfilteringSelectableOptions() {
        return smsecWebfilteringSelectableOptions;
    }

    public void setSmsecWebfilteringSelectableOptions(List<SelectItem> smsecWebfilteringSelectableOptions) {
        this.smsecWebfilteringSelectableOptions = smsecWebfilteringSelectableOptions;
    }

    /**
     * Returns the editor object, which is null after a scanner save.
     */
    public SmSecScanner getSmSecScanner() {
        return smSecScanner;
    }

    public void setSmSecScanner(SmSecScannerAndroid smSecScanner) {
        this.smSecScanner = smSecScanner;
    }

    public SmSecScanner.ScheduledScan getScheduledScan() {
        return this.scheduledScan;
    }

    public void setScheduledScan(SmSecScanner.ScheduledScan scheduledScan) {
        this.scheduledScan = scheduledScan;
    }

    public SmSecScanner.LraDetection getLraDetection() {
        return lraDetection;
    }

    public void setLraDetection(SmSecScanner.LraDetection lraDetection) {
        this.lraDetection = lraDetection;
    }

    public SmSecScanner.PuaDetection getPuaDetection() {
        return puaDetection;
    }

    public void setPuaDetection(SmSecScanner.PuaDetection puaDetection) {
        this.puaDetection = puaDetection;
    }

    /**
     * Section entries shown on the overview, one for each configured part.
     */
    public List<ProfileSection> getSections() {
        return sections;
    }

    public void setSections(List<ProfileSection> sections) {
        this.sections = sections;
    }

    /**
     * Returns the webfiltering editor object, which is null after its save handler has stored it.
     */
    public SmSecWebfiltering getSmSecWebfiltering() {
        return smSecWebfiltering;
    }

    public void setSmSecWebfiltering(SmSecWebfilteringAndroid smSecWebfiltering) {
        this.smSecWebfiltering = smSecWebfiltering;
    }

    public String getSmsecWebfilteringWhitelist() {
        return smsecWebfilteringWhitelist;
    }

    public void setSmsecWebfilteringWhitelist(String smsecWebfilteringWhitelist) {
        this.smsecWebfilteringWhitelist = smsecWebfilteringWhitelist;
    }

    public String getSmsecWebfilteringBlacklist() {
        return smsecWebfilteringBlacklist;
    }

    public void setSmsecWebfilteringBlacklist(String smsecWebfilteringBlacklist) {
        this.smsecWebfilteringBlacklist = smsecWebfilteringBlacklist;
    }

    /**
     * Exposes the working configuration that all editors write into.
     */
    public SmSecConfigurationAndroid getSmSecConfiguration() {
        return smSecConfiguration;
    }

    public void setSmSecConfiguration(SmSecConfigurationAndroid smSecConfiguration) {
        this.smSecConfiguration = smSecConfiguration;
    }

    public void setAppConfigurationContainer(AppConfigurationContainerAndroid appConfigurationContainer) {
        this.appConfigurationContainer = appConfigurationContainer;
    }

    public void setAllowList(List<SmSecScanner.SmSecAllowListEntry> allowList) {
        this.allowList = allowList;
    }

    public List<SmSecScanner.SmSecAllowListEntry> getAllowList() {
        return allowList;
    }

    /**
     * Lets the page decide whether the version field can be changed; computed once in init.
     */
    public boolean isVersionEditable() {
        return versionEditable;
    }

    /**
     * True only when init ran the create branch; passed to initCustomersForMta.
     */
    private boolean createNewParam;

    public boolean isCreateNewParam() {
        return createNewParam;
    }

    public void setCreateNewParam(boolean createNewParam) {
        this.createNewParam = createNewParam;
    }

    public boolean isSmSecNetworkConfigured() {
        return smSecNetworkConfigured;
    }

    /**
     * Returns the network editor object, which is null after onSaveSMSecNetworkPolicy.
     */
    public SmSecNetwork getNetwork() {
        return network;
    }

    public void setSmSecNetworkConfigured(boolean smSecNetworkConfigured) {
        this.smSecNetworkConfigured = smSecNetworkConfigured;
    }

    /**
     * The same container that onSave serializes into the profile file.
     */
    public AppConfigurationContainerAndroid getAppConfigurationContainer() {
        return appConfigurationContainer;
    }

    public boolean isShowEditCustomSmSecNetworkPropertyDialog() {
        return showEditCustomSmSecNetworkPropertyDialog;
    }

    public void setShowEditCustomSmSecNetworkPropertyDialog(boolean showEditCustomSmSecNetworkPropertyDialog) {
        this.showEditCustomSmSecNetworkPropertyDialog = showEditCustomSmSecNetworkPropertyDialog;
    }

    public boolean isAddNewCustomSmSecNetworkProperty() {
        return addNewCustomSmSecNetworkProperty;
    }

    public void setAddNewCustomSmSecNetworkProperty(boolean addNewCustomSmSecNetworkProperty) {
        this.addNewCustomSmSecNetworkProperty = addNewCustomSmSecNetworkProperty;
    }

    public String getTmpSmSecCustomNetworkPropertyKey() {
        return tmpSmSecCustomNetworkPropertyKey;
    }

    public void setTmpSmSecCustomNetworkPropertyKey(String tmpSmSecCustomNetworkPropertyKey) {
        this.tmpSmSecCustomNetworkPropertyKey = tmpSmSecCustomNetworkPropertyKey;
    }

    public String getTmpSmSecCustomNetworkPropertyValue() {
        return tmpSmSecCustomNetworkPropertyValue;
    }

    public void setTmpSmSecCustomNetworkPropertyValue(String tmpSmSecCustomNetworkPropertyValue) {
        this.tmpSmSecCustomNetworkPropertyValue = tmpSmSecCustomNetworkPropertyValue;
    }

    public boolean isShowConfirmDialog() {
        return showConfirmDialog;
    }

    public void setShowConfirmDialog(boolean showConfirmDialog) {
        this.showConfirmDialog = showConfirmDialog;
    }

    /**
     * Working list shown in the custom property table; it is not stored until
     * onSaveSMSecNetworkPolicy runs.
     */
    public List<CustomSmSecNetworkProperty> getCustomSmSecNetworkProperties() {
        return customSmSecNetworkProperties;
    }

    public void setCustomSmSecNetworkProperties(List<CustomSmSecNetworkProperty> customSmSecNetworkProperties) {
        this.customSmSecNetworkProperties = customSmSecNetworkProperties;
    }

    /**
     * One select item per webfiltering events constant, built in
     * initWebfilteringPolicySelectables.
     */
    public List<SelectItem> getSmsecWebfilteringEventConfigSelectableOptions() {
        return smsecWebfilteringEventConfigSelectableOptions;
    }

    /**
     * Recalculated by changeCurrentPage on each navigation; null until the first call.
     */
    private String pageTitle;

    @Override
    public String getPageTitle() {
        // Returns the cached title rather than recalculating it, so it reflects the last page set
        // through changeCurrentPage.
        return pageTitle;
    }
}
