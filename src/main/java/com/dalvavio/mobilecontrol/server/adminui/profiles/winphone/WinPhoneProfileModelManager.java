/*
 * Backs the pages for viewing, creating and editing a Windows phone profile. At startup it checks
 * the user's rights. It then either loads a stored profile, decrypting its file with a
 * customer-specific key and parsing the XML into one WindowsPhoneConfig, or starts a new one at
 * version 1. Payloads are edited in two steps: onSelectConfig or onShowConfig prepares a payload
 * and switches currentPage, then the matching onSave method writes it back, replacing the old
 * entry by payload UUID when modifyPayload is set. onSave encrypts the whole config into the
 * profile and persists it. Page switches go through changeCurrentPage so pageTitle follows
 * currentPage and editMode.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.winphone;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.profiles.ScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.CustomerAssignmentInterface;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationListJson;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3UploadProgessEventListener;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.AppRestrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.EasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Imap;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.PasswordPolicy;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Restrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Scep;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Wifi;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.WindowsConfigType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.winphone.WindowsPhoneConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.wlanprofile.WLANProfileHelper;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.appreputation.AppReputationService;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.winphoneprofile.WinPhoneProfileService;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.file.UploadedFile;

/**
 * View-scoped, so the form state kept in fields (winPhoneConfig, the tmp payloads, modifyPayload,
 * the SCEP alternative name list) lives across the requests of one view. The class is Serializable
 * as a bean in this passivating scope must be.
 */
@Named(value = "winPhoneProfileModelManager")
@ViewScoped
public class WinPhoneProfileModelManager implements CustomerAssignmentInterface, PageTitle, Serializable {

    private static final long     serialVersionUID = -8974782232230183314L;
    private Logger LOGGER = Logger.getLogger(WinPhoneProfileModelManager.class);

    private static final String MIMETYPE_FALLBACK = "application/octet-stream";

    /**
     * Values of the proxy selector. Only PROXY_TYPE_MANUAL makes onSaveWifi store a proxy host and
     * port on the Wi-Fi payload.
     */
    public static final String PROXY_TYPE_NONE   = "None";
    public static final String PROXY_TYPE_MANUAL = "Manual";

    /**
     * Values of selectedAppRestrictionsMode. ALLOWED turns the app list into an allow list on
     * save; any other value leaves it a deny list.
     */
    static final String APP_RESTRICTIONS_ALLOWED = "ALLOWED";
    static final String APP_RESTRICTIONS_DENIED = "DENIED";

    /**
     * Key sizes offered on the SCEP page; initScepDefault preselects 2048.
     */
    private static final int SCEP_KEY_LENGTH_1024 = 1024;
    private static final int SCEP_KEY_LENGTH_2048 = 2048;
    @Inject
    private S3UploadProgessEventListener uploadProgessEventListener;

    @Inject
    private SessionParams            params                                                              = null;
    @Inject
    private SessionInformation       sessionInformation                                                  = null;
    @Inject
    private ScepRenewalBean          scepRenewal                                                         = null;
    @Inject
    private CustomerService                       customerService;
    /**
     * Filled only when working in an MTA account. They hold the non-MTA customers, the ids
     * currently assigned to the profile, and the select items for the assignment widget built from
     * those customers.
     */
    private List<Customer>                        customers;
    private List<Long>                            selectedCustomerIds;
    private List<SelectItem>                      selectableCustomers;

    @Inject
    private MdmSystemConfiguration               mdmSystemConfiguration;
    @Inject
    private WinPhoneProfileService               winPhoneProfileService;
    @Inject
    private AppReputationService                 appReputationService;
    @Inject
    private UserBean                             userBean;
    @Inject
    private SystemProperties                     systemProperties;
    @Inject
    protected FacesContextService                facesContextService;

    /**
     * The profile entity being shown or edited. Its stored file holds the encrypted XML that init
     * parses into winPhoneConfig and that onSave writes back.
     */
    private WindowsPhoneProfile                  profile;

    /**
     * Chooses between the show and edit captions and gates the save and switch checks. It comes
     * from the request when a stored profile is loaded and is forced on for creation and for
     * onAddNewConfig.
     */
    private boolean                              editMode;
    private String pageTitle;
    /**
     * The page path shown inside the profile container. Code in this class changes it through
     * changeCurrentPage so that pageTitle is recomputed along with it.
     */
    private String                               currentPage                                         = null;
    private String                               configOption;
    /**
     * The payload type last chosen in onSelectConfig. onCancelConfig reads it to know which new
     * payload to discard.
     */
    private WindowsConfigType                    configType;

    /**
     * False after onSelectConfig starts a new payload and true after onShowConfig opens a stored
     * one. The onSave methods remove the stored entry with the same payload UUID only when it is
     * true, and onCancelConfig uses it to pick the page to return to.
     */
    boolean modifyPayload                                                              = false;

    /**
     * The parsed profile configuration that every payload flow edits. onSave serialises and
     * encrypts it into the profile.
     */
    private WindowsPhoneConfig                   winPhoneConfig                                      = null;

    private List<SelectItem>                     selectableForbidSystemTelemetryValues;
    private List<SelectItem>                     selectableSafeSearchPermissionValues;
    private List<SelectItem>                     selectablePasswordType;
    private List<SelectItem>					 selectablePasswordPolicyMinDevicePasswordComplexCharacters;
    private List<SelectItem>                     selectablePasswordPolicyMinDevicePasswordLength;
    private EasAccount                           tmpEasAccount;
    private List<SelectItem>                     selectableEasMailAgeFilter;
    private List<SelectItem>                     selectableEasSchedule;

    /**
     * Form state for the Wi-Fi page. onSaveWifi turns these fields into a WLAN profile on tmpWifi,
     * and initWifiSettings fills them back from a stored payload. They are shared by all Wi-Fi
     * payloads, so each open resets them first.
     */
    private Wifi									tmpWifi;
    private List<SelectItem>                     selectableWifiType;
    private String                               selectedWifiType;
    private List<SelectItem>                     selectableProxyType;
    private String                               selectedProxyType;
    private String                               wifiSsid;
    private boolean                              wifiAutoConnect;
    private boolean                              wifiHiddenNetwork;
    private String                               wifiPassword;
    private String                               wifiProxyServer;
    private String                               wifiProxyPort;
    private boolean                              showWifiPasscode;
    private boolean                              showProxyManually;

    /**
     * Form state for the SCEP page. onSaveScep folds the checkboxes into keyUsage and
     * hashAlgorithm and joins the alternative name list into one string; initScepSettings unfolds
     * them again.
     */
    private Scep                                tmpScep                                             = null;
    private boolean                              scepUseDigitalSignature;
    private boolean                              scepUseForKeyEncryption;
    private boolean                              scepHashAlgorithmSha1;
    private boolean                              scepHashAlgorithmSha2;
    private boolean                              scepHashAlgorithmSha3;
    private List<SelectItem> scepAlternativeSubjectTypeSelectables                               = null;
    private SubjectAlternativeName               scepSubjectAlternativeName                          = null;
    private List<SubjectAlternativeName>         scepSubjectAlternativeNames                         = null;
    private boolean                              scepAlternativeNameDialog;
    /**
     * Tells onApplySubjectAlternativeName whether the dialog holds a new entry to append or an
     * existing list element that was edited in place.
     */
    boolean newScepSubjectAlternativeName                                              = false;
    private List<SelectItem>                     scepKeyLengthSelectables;

    /**
     * The certificate payload being prepared. onUploadRootCertificate fills its hash, name and
     * encoding, and onSaveRootCertificate adds it to the config.
     */
    RootCertificate                              tmpRootCert                                         = null;

    UploadedFile                                 uploadedFile                                        = null;

    /**
     * The app group id picked in the selector. onSaveAppRestrictions loads the group from it, and
     * initAppRestrictions sets it from the stored profile property.
     */
    protected Long                               appRestrictionsAppReputationSelected;
    private AppReputation                        appRestrictionsAppReputation;
    private String                               selectedAppRestrictionsMode;

    protected List<SelectItem>                   appReputationsWinPhone;

    /**
     * versionEditable is computed once at the end of init. createNewParam records that init ran in
     * create mode.
     */
    boolean versionEditable                                                            = false;
    boolean createNewParam                                                             = false;
    /**
     * Customers that receive this profile through references rather than by direct choice. Their
     * select items are disabled, and setSelectedCustomerIds appends all of them to every submitted
     * selection.
     */
    protected List<Long> automaticallyAssignedCustomerIds;

    protected Imap                                tmpImap                                            = null;
    private List<SelectItem>                     selectableImapMailAgeFilter;

    private List<SelectItem>                     selectableImapSchedule;

    private List<SelectItem>                     selectableImapServiceType;
    /**
     * The name edited in the form. It is copied to the profile only in onSave, after the blank
     * check passes, so a rejected save leaves the entity name unchanged.
     */
    protected String                             tmpProfileName;

    /**
     * Runs once per view. Without the create flag it needs a profile id from the session and the
     * show or update right matching editMode; it then loads the profile with its properties and
     * assigned customers, and decrypts and parses its file. With the flag it needs the create
     * right and builds a fresh profile. Each failure logs, queues an error, navigates to the list
     * page and returns, so every later step, including page setup, is skipped.
     */
    @PostConstruct
    public void init() {
        userBean.checkSmcLicense(LOGGER);

        // The profile to show comes from the session; the request supplies only the mode flags.
        final Long profileId = sessionInformation.getWinPhoneProfileId();

        if (!params.getParamAsBoolean("smc_param_createNew")) {
            if (profileId == null) {
                LOGGER.error("could not determine which mode is requested, rejecting access.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/winphone/listProfiles.xhtml");

                return;
            }

            // In the load branch editMode comes from the request, so the same view serves both
            // viewing and editing a stored profile.
            editMode = params.getParamAsBoolean("smc_param_editMode");

            if (editMode && !SecurityUtilities.hasUserSufficientRights("WINDOWS_PHONE_PROFILE_UPDATE", true)) {
                LOGGER.error("user has insufficient rights. could not start profile edit mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/winphone/listProfiles.xhtml");

                return;
            }

            if (!editMode && !SecurityUtilities.hasUserSufficientRights("WINDOWS_PHONE_PROFILE_SHOW", true)) {
                LOGGER.error("user has insufficient rights. could not start profile show mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/winphone/listProfiles.xhtml");

                return;
            }

            try {
                profile = winPhoneProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(profileId, true, true, new Object[] {
                        WindowsPhoneProfile_.managedObjectProperties, WindowsPhoneProfile_.assignedCustomers });

                // The name is edited through tmpProfileName so that onSave can validate it before
                // touching the entity.
                tmpProfileName = profile.getName();

            } catch (ObjectNotFoundException e1) {
                LOGGER.error(String.format("%s: %s", "could not find profile with id " + profileId, e1.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e1);

                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/winphone/listProfiles.xhtml");

                return;
            } catch (PersistenceOperationException | NonUniqueException e1) {
                LOGGER.error("could not load profile with id " + profileId + " - database error", e1);

                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/winphone/listProfiles.xhtml");

                return;
            }

            MdmFileInputStream in = null;

            // Starts as an empty array so the finally block has something to clear even when key
            // generation throws.
            byte[] decryptionKey = new byte[] {};

            try {
                // The key is derived from the customer that owns the profile. onSave instead
                // encrypts with the key of the session's current customer.
                decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());

                in = new MdmFileInputStream(profile.getCustomer(), profile.getMdmFile(), decryptionKey);

                // Reads the whole decrypted file and decodes it as UTF-8 XML. setPayloadDetails
                // then fills the display name and details of each payload for the profile page.
                byte[] data = IOUtils.toByteArray(in);
                winPhoneConfig = WindowsPhoneConfig.fromXml(new String(data, StandardCharsets.UTF_8));

                setPayloadDetails();
            } catch (final Exception e) {
                // Any failure while creating the key, decrypting, reading or parsing ends up here
                // and aborts the page just as a missing profile does.
                LOGGER.error("could not load profile from file \"" + profile.getMdmFile().getFileName() + "\"", e);

                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/winphone/listProfiles.xhtml");

                return;
            } finally {
                // Overwrites the key bytes whether loading succeeded or not. The stream is closed
                // quietly so that a close error cannot replace the load result.
                CommonUtilities.clearByteArrays(new byte[][] { decryptionKey });

                if (in != null) {
                    IOUtils.closeQuietly(in);
                }
            }
        } else {
            // Records create mode for the view and for the customer block below. checkSave reads
            // the request flag instead of this field.
            createNewParam = true;
            if (!SecurityUtilities.hasUserSufficientRights("WINDOWS_PHONE_PROFILE_CREATE", true)) {
                LOGGER.error("user has insufficient rights. could not start profile creation mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/winphone/listProfiles.xhtml");

                return;
            }

            editMode = true;
            // The new profile gets version 1 and a localized default description. Because 1 is all
            // digits, versionEditable below comes out false for it.
            profile = winPhoneProfileService.create();
            profile.setVersion("1");

            profile.setDescription(Utilities.getLocalizedMessage("general_product_name"));

            winPhoneConfig = new WindowsPhoneConfig();

            // The customer lists built here are built again by the MTA block after this if-else,
            // which also disables the automatically assigned customers.
            if (sessionInformation.isMtaWorkingInMtaAccount()) {
                try {
                    customers = customerService.listAllNonMta();
                } catch (PersistenceOperationException e2) {
                    LOGGER.error("could not load customerList for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e2);
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    customers = new ArrayList<>();
                }
                selectableCustomers = new ArrayList<>(customers.size());

                for (Customer cust : customers) {
                    // Double quotes in customer names become two single quotes in the select
                    // label.
                    selectableCustomers.add(new SelectItem(cust.getCustomerId(), StringUtils.replace(cust.getName(), "\"", "''"), null, false, true));
                }

                selectedCustomerIds = new ArrayList<>();
                for (Customer cust : profile.getAssignedCustomers()) {
                    selectedCustomerIds.add(cust.getCustomerId());
                }

            }
        }
        // In an MTA account, customers that are reached through references are gathered first:
        // those returned for the profile's references, plus, for a stored profile, the customers
        // with referenced profiles. Their select items are disabled so the user cannot untick
        // them.
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            automaticallyAssignedCustomerIds = new ArrayList<>();

            List<Customer> referenceCustomers = winPhoneProfileService.getListOfSSPCustomerReferences(profile);
            automaticallyAssignedCustomerIds = referenceCustomers.stream().map(c -> c.getCustomerId()).collect(Collectors.toList());

            try {
                customers = customerService.listAllNonMta();
            } catch (PersistenceOperationException e2) {
                LOGGER.error("could not load customerList for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e2);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                customers = new ArrayList<>();
            }
            selectableCustomers = new ArrayList<>(customers.size());

            // Only a stored profile has an id to look up; in create mode profileId is whatever the
            // session held.
            if (!createNewParam) {
                List<Long> customerIds = winPhoneProfileService.getCustomerIdsWithReferencedProfiles(profileId);
                for (Long id : customerIds) {
                    automaticallyAssignedCustomerIds.add(id);
                }
            }

            for (Customer cust : customers) {
                SelectItem selectItem = new SelectItem(cust.getCustomerId(), StringUtils.replace(cust.getName(), "\"", "''"), null, false, true);
                selectItem.setDisabled(automaticallyAssignedCustomerIds.contains(cust.getCustomerId()));
                selectableCustomers.add(selectItem);
            }

            selectedCustomerIds = new ArrayList<>();
            for (Customer cust : profile.getAssignedCustomers()) {
                selectedCustomerIds.add(cust.getCustomerId());
            }

        }

        // These run last, so the app group selector, the SCEP renewal state and the page title are
        // ready for the first render.
        initAppReputation();

        scepRenewal.initScepRenewalDuration(profile);

        changeCurrentPage("/content/profiles/winphone/showProfile.xhtml");

        // NumberUtils.isDigits is true for "12", which locks the version field, and false for
        // "2.1", "v3" or an empty version, which makes it editable.
        versionEditable = !NumberUtils.isDigits(profile.getVersion());
    }

    /**
     * Maps the current page path to a localized caption by exact string comparison. The profile
     * page caption depends on editMode, so the title must be recomputed whenever editMode changes.
     * A null page or any unlisted path yields an empty title.
     */
    String calculatePageTitle() {
        if (currentPage == null) {
            return "";
        }
        if( currentPage.contentEquals("/content/profiles/winphone/configs/appRestrictions.xhtml")){
            return facesContextService.getLocalizedMessage("config_windowsphone_configurationGeneral_appRestrictions");
        }
        else if(currentPage.contentEquals("/content/profiles/winphone/configs/code.xhtml")){
            return facesContextService.getLocalizedMessage("config_windowsphone_configurationGeneral_code");
        }
        else if(currentPage.contentEquals("/content/profiles/winphone/configs/eas.xhtml")){
            return facesContextService.getLocalizedMessage("config_windowsphone_configurationGeneral_eas");
        }
        else if(currentPage.contentEquals("/content/profiles/winphone/configs/imap.xhtml")){
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_imap");
        }
        else if(currentPage.contentEquals("/content/profiles/winphone/configs/restrictions.xhtml")){
            return facesContextService.getLocalizedMessage("config_windowsphone_configurationGeneral_restrictions");
        }
        else if(currentPage.contentEquals("/content/profiles/winphone/configs/rootCert.xhtml")){
            return facesContextService.getLocalizedMessage("general_rootCertificate");
        }
        else if(currentPage.contentEquals("/content/profiles/winphone/configs/scep.xhtml")){
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_scep");
        }
        else if(currentPage.contentEquals("/content/profiles/winphone/configs/wifi.xhtml")){
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_wifi");
        }
        else if(currentPage.contentEquals("/content/profiles/winphone/configs/generalConfig.xhtml")){
            return facesContextService.getLocalizedMessage("config_windowsphone_configurationGeneral_availableConfigs");
        }
        else if(currentPage.contentEquals("/content/profiles/winphone/showProfileContainer.xhtml")){
            return facesContextService.getLocalizedMessage("config_editConfiguration_policySelection_selectPolicy") + " - "
                    + facesContextService.getLocalizedMessage("user_settings_windowsphone_platform_wd");
        }
        else if(currentPage.contentEquals("/content/profiles/winphone/showProfile.xhtml")){
            if(editMode){
                return facesContextService.getLocalizedMessage("config_windowsphone_editConfiguration_caption");
            }else{
                return facesContextService.getLocalizedMessage("config_windowsphone_showConfiguration_caption");
            }
        }
        return "";
    }

    /**
     * Pairs every page switch in this class with a title update, which keeps getPageTitle
     * consistent with the page shown.
     */
    void changeCurrentPage(String page){
        currentPage = page;
        pageTitle = calculatePageTitle();
    }

    /**
     * Builds the app group selector from all app reputations of the platform. On a database error
     * the selector is left empty and an error is queued, but the page still loads.
     */
    void initAppReputation() {
        List<AppReputation> appReps = null;

        try {
            appReps = appReputationService.listByPlatform(OsPlatform.windowsphone);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load android app reputation list for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e);

            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            appReps = new ArrayList<>();
        }

        appReputationsWinPhone = Utilities.generateAppReputationSelectItems(appReps);
    }

    /**
     * Allows saving only in edit mode, and only with the right that matches the request's create
     * flag: update for a stored profile, create for a new one. It also requires working in an MTA
     * account or a profile owned by the session's current customer. For example, a user with only
     * the update right who started in create mode gets false. UI calls just receive the answer;
     * server-side calls that get false also reject the request.
     */
    public boolean checkSave(boolean methodCallByUi) {
        boolean status = false;

        if (editMode && !params.getParamAsBoolean("smc_param_createNew") && SecurityUtilities.hasUserSufficientRights("WINDOWS_PHONE_PROFILE_UPDATE")) {
            status = true;
        } else if (editMode && params.getParamAsBoolean("smc_param_createNew") && SecurityUtilities.hasUserSufficientRights("WINDOWS_PHONE_PROFILE_CREATE")) {
            status = true;
        }

        if (status) {
            status = sessionInformation.isMtaWorkingInMtaAccount() || (profile != null && profile.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId()));
        }

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * New app restriction payloads start in allow mode.
     */
    private void initAppRestrictionsDefault() {
        LOGGER.debug("initAppRestrictionsDefault()");

        selectedAppRestrictionsMode = APP_RESTRICTIONS_ALLOWED;
    }

    /**
     * Restores the form for a stored app restriction payload. The app group is looked up from its
     * profile property only when the payload lists GUIDs. The mode defaults to denied and becomes
     * allowed only when the payload is an allow list.
     */
    public void initAppRestrictions() {
        String appReputationManagedObjectPropertyKey = "AppReputationIdForAppRestrictions";

        if (CollectionUtils.isNotEmpty(winPhoneConfig.getAppRestrictions().getGuids())) {
            appRestrictionsAppReputation = loadAppReputation(appReputationManagedObjectPropertyKey);

            if (appRestrictionsAppReputation != null) {
                appRestrictionsAppReputationSelected = appRestrictionsAppReputation.getAppReputationId();
            }
        }

        selectedAppRestrictionsMode = APP_RESTRICTIONS_DENIED;

        if (winPhoneConfig.getAppRestrictions().isAllowList()) {
            selectedAppRestrictionsMode = APP_RESTRICTIONS_ALLOWED;
        }
    }

    /**
     * Rebuilds the app restriction payload from the chosen app group. A missing or empty group
     * keeps the user on the page with an error. Otherwise the allow flag is set from the mode, the
     * group id is stored as a profile property, and the group's apps are added to the payload.
     */
    public void onSaveAppRestrictions() {
        LOGGER.debug("onSaveAppRestrictions()");

        appRestrictionsAppReputation = loadAppReputation(appRestrictionsAppReputationSelected);

        AppReputationListJson appRepListJson = loadAppReputationListJson(appRestrictionsAppReputation);

        if (appRepListJson == null || appRepListJson.getApps().isEmpty()) {
            Utilities.addGlobalMessageToContext("general_app_group_required", FacesMessage.SEVERITY_ERROR);
        } else {
            // Reset first so that switching from allow to deny mode takes effect.
            winPhoneConfig.getAppRestrictions().setAllowList(false);

            if (APP_RESTRICTIONS_ALLOWED.equals(selectedAppRestrictionsMode)) {
                winPhoneConfig.getAppRestrictions().setAllowList(true);
            }

            // Stored on the profile so that initAppRestrictions can find the group again when the
            // payload is reopened; onDeleteConfig removes it.
            profile.setProperty("AppReputationIdForAppRestrictions", appRestrictionsAppReputation.getAppReputationId().toString());

            AppReputationUtils.addAppReputationListAsAppRestrictions(appRepListJson, winPhoneConfig.getAppRestrictions());

            setDetailsForAppRestrictions();

            changeCurrentPage("/content/profiles/winphone/showProfile.xhtml");
        }
    }

    /**
     * Fills the display fields of the app restriction payload. The description names allow or deny
     * mode, and the details count the GUIDs; for example, three GUIDs give "3 " followed by the
     * localized caption.
     */
    void setDetailsForAppRestrictions() {
        winPhoneConfig.getAppRestrictions().setConfigName(Utilities.getLocalizedMessage("config_windowsphone_configurationGeneral_appRestrictions"));

        if (winPhoneConfig.getAppRestrictions().isAllowList()) {
            winPhoneConfig.getAppRestrictions().setDescription(Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_appRestrictions_whitelist"));
        } else {
            winPhoneConfig.getAppRestrictions().setDescription(Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_appRestrictions_blacklist"));
        }

        winPhoneConfig.getAppRestrictions().setDetails(String.valueOf(
                winPhoneConfig.getAppRestrictions().getGuids().size() + " " + Utilities.getLocalizedMessage("config_windowsphone_configurationGeneral_appRestrictions")));

        winPhoneConfig.getAppRestrictions().setType(WindowsConfigType.appRestrictions);
    }

    /**
     * Returns null for a null id and for an unknown one. The unknown case is only logged, so
     * callers get null without any message for the user.
     */
    AppReputation loadAppReputation(Long appReputationId) {
        AppReputation appRep = null;

        if (appReputationId != null) {
            try {
                appRep = appReputationService.get(appReputationId, new Object[] {});
            } catch (ObjectNotFoundException e) {
                LOGGER.error(String.format("%s: %s", "could not load app reputation for id " + appReputationId, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
            }
        }

        return appRep;
    }

    /**
     * Reads the app group id from a profile property. Long.parseLong throws NumberFormatException
     * for a missing (null) or non-numeric value; that case, like an unknown id, is logged,
     * reported to the user and returns null.
     */
    protected AppReputation loadAppReputation(String appReputationManagedObjectPropertyKey) {
        AppReputation returner = null;

        Long appReputationId = null;

        try {
            appReputationId = Long.parseLong(profile.getPropertyValue(appReputationManagedObjectPropertyKey));

            returner = appReputationService.get(appReputationId, new Object[] {});
        } catch (NumberFormatException | ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could read app reputation for " + appReputationManagedObjectPropertyKey, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);

            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }

        return returner;
    }

    /**
     * Delegates to AppReputationUtils. onSaveAppRestrictions treats a null result the same as an
     * empty group.
     */
    AppReputationListJson loadAppReputationListJson(AppReputation appRep) {
        return AppReputationUtils.loadAppReputationListJson(appRep);
    }

    /**
     * Persists the edited config. It checks rights, requires a non-blank name, bumps the version
     * only for a profile that already has an id, and rebuilds the assigned customers in MTA mode.
     * It then encrypts the config into the profile with the current customer's key, records
     * certificate expiry and SCEP renewal data, and saves. Each failure returns an empty outcome
     * so the view stays open; success redirects to the list.
     */
    public String onSave() {
        LOGGER.debug("onSave()");

        if (!checkSave(false)) {
            return "";
        }

        if (StringUtils.isBlank(tmpProfileName)) {
            Utilities.addErrorToComponent("winPhoneProfileForm:winPhoneProfileName", "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);

            return "";
        }
        profile.setName(tmpProfileName);

        // A new profile keeps the version set in init; a stored one gets the next version derived
        // from its current one.
        if (profile.getManagedObjectId() != null) {
            profile.setVersion(ManagedObjectUtils.getNextManagedObjectVersion(profile));
        }

        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            LOGGER.debug("adding assigned customers to object");

            // The assignment is rebuilt from scratch: the current customer first, then
            // addAssignedCustomers with the automatically assigned ids and the loaded customer
            // list.
            profile.getAssignedCustomers().clear();
            profile.getAssignedCustomers().add(sessionInformation.getCurrentCustomer());
            addAssignedCustomers(automaticallyAssignedCustomerIds, profile, customers);
        }

        // This is the session's current customer's key. The finally block below clears it whether
        // preparation succeeds or not.
        byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());

        try {
            // If preparing the file fails, an error is shown and nothing is saved. The
            // central-backend flag is passed through unchanged.
            ManagedObjectUtils.prepareWinPhoneProfileForSave(profile, winPhoneConfig, encryptionKey, systemProperties.isCentralBackend());
        } catch (final Exception e) {
            LOGGER.error(e.getMessage(), e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        } finally {
            CommonUtilities.clearByteArrays(new byte[][] { encryptionKey });
        }

        // Runs after preparation. Certificate expiry dates and the renewal duration are set on the
        // profile before it is saved.
        ManagedObjectUtils.initProfileCertExpiryDates(profile, winPhoneConfig);

        scepRenewal.setScepRenewalDuration(profile, winPhoneConfig);

        try {
            winPhoneProfileService.save(profile, sessionInformation.getLoggedInUserName());
            // Renewal device properties are cleaned up only when save returned without an
            // exception.
            scepRenewal.removeRenewalDevicePropertiesIfNeccessary(profile.getManagedObjectId(), winPhoneConfig);
        } catch (ConcurrentModificationException e) {
            // A concurrent change ends the save with a generic error. The user stays on the page
            // with the edits still in the bean.
            LOGGER.error(String.format("%s: %s", "could not save profile with name " + profile.getName() + " - concurrency issue", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);

            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not save profile with name " + profile.getName() + " - database error", e);

            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (NonUniqueException e) {
            LOGGER.error(String.format("%s: %s", "could not save profile with name " + profile.getName(), e.getMessage()));

            // A duplicate name keeps the user on the page, as do the other save errors.
            Utilities.addGlobalMessageToContext("config_windowsphone_profile_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // The message is queued before the redirect. The outcome carries faces-redirect, so the
        // list page is loaded by a new request.
        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);

        return "/content/profiles/winphone/listProfiles.xhtml?faces-redirect=true";
    }

    /**
     * Needs only the create right. Unlike checkSave it checks neither editMode nor which customer
     * owns the profile.
     */
    public boolean checkDuplicateProfile(boolean methodCallByUi) {
        boolean status = SecurityUtilities.hasUserSufficientRights("WINDOWS_PHONE_PROFILE_CREATE");

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Copies the profile through the service and reports the copy's name on success. A name clash
     * and any other failure each queue their own message. In all three cases the outcome is the
     * list page, without a redirect.
     */
    public String onDuplicateProfile() {
        LOGGER.debug("onDuplicateProfile()");

        if (!checkDuplicateProfile(false)) {
            return "";
        }

        try {
            WindowsPhoneProfile copied = winPhoneProfileService.duplicate(profile);

            Utilities.addGlobalMessageToContext("profile_duplicated", new String[] { copied.getName() }, FacesMessage.SEVERITY_INFO);
        }

        catch (NonUniqueException e) {
            LOGGER.error(String.format("%s: %s", "could not duplicate " + profile, e.getMessage()));

            Utilities.addGlobalMessageToContext("config_windowsphone_profile_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
        } catch (Exception e) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

            LOGGER.error("could not duplicate " + profile, e);
        }

        return "/content/profiles/winphone/listProfiles.xhtml";
    }

    /**
     * True only for a user with the update right who is not already editing, and only in an MTA
     * account or when the profile belongs to the session's current customer.
     */
    public boolean checkSwitchToEditMode(boolean methodCallByUi) {
        boolean status = SecurityUtilities.hasUserSufficientRights("WINDOWS_PHONE_PROFILE_UPDATE") && !editMode
                && (sessionInformation.isMtaWorkingInMtaAccount() || (profile != null && profile.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId())));

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    public String onSwitchToEditMode() {
        LOGGER.debug("switchToEditMode()");

        if (!checkSwitchToEditMode(false)) {
            return "";
        }

        // Calling changeCurrentPage again with the same page recomputes the title; on the profile
        // page that switches it from the show caption to the edit caption.
        editMode = true;
        changeCurrentPage(currentPage);

        return "";
    }

    /**
     * Leaves the view without writing anything, so all unsaved edits in winPhoneConfig are dropped
     * with the bean.
     */
    public String onCancel() {
        LOGGER.debug("onCancel()");

        return "/content/profiles/winphone/listProfiles.xhtml?faces-redirect=true";
    }

    /**
     * Clears the previous selection and opens the payload chooser. editMode is forced on so that
     * the chooser and the payload pages reached from it are editable.
     */
    public void onAddNewConfig() {
        LOGGER.debug("onAddNewConfig()");

        configOption = null;

        editMode = true;
        changeCurrentPage("/content/profiles/winphone/configs/generalConfig.xhtml");
    }

    /**
     * Starts a new payload of the chosen type. WindowsConfigType.valueOf throws
     * IllegalArgumentException for a name that is not a constant; an empty choice only queues a
     * warning. Password policy, restrictions and app restrictions are written straight into
     * winPhoneConfig, replacing any existing one. The other types are built in a tmp field and
     * reach the config only through their onSave method.
     */
    public void onSelectConfig(String configOption) {
        LOGGER.debug("onSelectConfig()");

        if (StringUtils.isNotEmpty(configOption)) {

            configType = WindowsConfigType.valueOf(configOption);

            // Marks the payload as new, so the save methods skip the search for an old copy and
            // onCancelConfig discards the payload.
            modifyPayload = false;

            switch (configType) {
            case easAccount:
                tmpEasAccount = new EasAccount();
                initEasSelectables();
                ManagedObjectUtils.initEasDefault(tmpEasAccount);

                // The account is prefilled with %_..._% placeholder tokens rather than literal
                // values; the IMAP case below uses the same tokens.
                tmpEasAccount.setEmailAddress("%_EMAILADDRESS_%");
                tmpEasAccount.setUserName("%_USERNAME_%");

                changeCurrentPage("/content/profiles/winphone/configs/eas.xhtml");

                break;

            case passwordPolicy:
                winPhoneConfig.setPasswordPolicy(new PasswordPolicy());
                initPasswordPolicySelectables();
                ManagedObjectUtils.initWinPhonePasswordPolicyDefault(winPhoneConfig.getPasswordPolicy());

                changeCurrentPage("/content/profiles/winphone/configs/code.xhtml");

                break;

            case restrictions:
                Restrictions restrictions = new Restrictions();
                // Defaults are applied before the object is attached, so the page starts from a
                // complete restrictions set.
                ManagedObjectUtils.initWinPhoneDefaultRestrictions(restrictions);
                winPhoneConfig.setRestrictions(restrictions);
                initRestrictionsSelectables();

                changeCurrentPage("/content/profiles/winphone/configs/restrictions.xhtml");

                break;

            case certificate:
                tmpRootCert = new RootCertificate();
                // Clears any file left from an earlier upload so that the certificate page starts
                // empty.
                uploadedFile = null;

                changeCurrentPage("/content/profiles/winphone/configs/rootCert.xhtml");
                break;

            case wifi:
                tmpWifi = new Wifi();
                // The Wi-Fi form fields are bean fields shared by every Wi-Fi payload, so they are
                // reset before the page is shown.
                initWifiDefault();
                initWifiSelectables();

                changeCurrentPage("/content/profiles/winphone/configs/wifi.xhtml");
                break;

            case scep:
                tmpScep = new Scep();
                initScepDefault();
                initScepSelectables();

                changeCurrentPage("/content/profiles/winphone/configs/scep.xhtml");
                break;

            case appRestrictions:
                winPhoneConfig.setAppRestrictions(new AppRestrictions());
                initAppRestrictionsDefault();

                changeCurrentPage("/content/profiles/winphone/configs/appRestrictions.xhtml");

                break;
            case imap:
                tmpImap = new Imap();
                initImapDefault();
                initImapSelectables();
                tmpImap.setReplyEmailAddress("%_EMAILADDRESS_%");
                tmpImap.setAuthName("%_USERNAME_%");

                changeCurrentPage("/content/profiles/winphone/configs/imap.xhtml");
                break;
            default:
                break;
            }

        } else {
            Utilities.addGlobalMessageToContext("general_no_configuration_selected", FacesMessage.SEVERITY_WARN);
        }
    }

    public void onCancelSelectConfig() {
        LOGGER.debug("onCancelSelectConfig()");

        changeCurrentPage("/content/profiles/winphone/showProfile.xhtml");
    }

    /**
     * Opens a stored payload, identified by type and payload UUID from the request, for viewing or
     * editing. The create flag is read before the request parameters are copied and added back
     * afterwards, so checkSave still sees create mode. For list payloads the tmp field is set to
     * the matching element itself, not a copy, so edits bound to it change winPhoneConfig
     * directly. If no UUID matches, the tmp field keeps its previous value.
     */
    public void onShowConfig() {
        LOGGER.debug("onShowConfig()");

        final boolean tmpCreateNew = params.getParamAsBoolean("smc_param_createNew");

        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        if (tmpCreateNew) {
            params.addRequestParameter("smc_param_createNew", "1");
        }

        // Marks the payload as stored, so the save methods replace the old entry by UUID and
        // onCancelConfig returns to the profile page.
        modifyPayload = true;

        final String uuid = params.getAsStringParam("smc_param_objectId");
        editMode = params.getParamAsBoolean("smc_param_editMode");

        final WindowsConfigType wpct = WindowsConfigType.valueOf(params.getAsStringParam("smc_param_profileConfigType"));

        switch (wpct) {
        case easAccount:
            initEasSelectables();
            for (final EasAccount eas : winPhoneConfig.getEasAccounts()) {
                if (eas.getPayloadUUID().equals(uuid)) {
                    tmpEasAccount = eas;
                    break;
                }
            }
            changeCurrentPage("/content/profiles/winphone/configs/eas.xhtml");
            break;

        case passwordPolicy:
            initPasswordPolicySelectables();

            changeCurrentPage("/content/profiles/winphone/configs/code.xhtml");

            break;

        case restrictions:
            initRestrictionsSelectables();
            ManagedObjectUtils.initWinPhoneDefaultRestrictions(winPhoneConfig.getRestrictions());

            changeCurrentPage("/content/profiles/winphone/configs/restrictions.xhtml");

            break;

        case certificate:
            for (final RootCertificate crt : winPhoneConfig.getRootCertificates()) {
                if (crt.getPayloadUUID().equals(uuid)) {
                    tmpRootCert = crt;
                    break;
                }
            }

            changeCurrentPage("/content/profiles/winphone/configs/rootCert.xhtml");
            break;

        case wifi:
            initWifiSelectables();
            // Defaults are set first and then overwritten by initWifiSettings for the matched
            // payload. Fields the payload lacks, such as a proxy, therefore keep their default
            // values.
            initWifiDefault();
            for (final Wifi wifi : winPhoneConfig.getWifis()) {
                if (wifi.getPayloadUUID().equals(uuid)) {
                    tmpWifi = wifi;
                    break;
                }
            }

            initWifiSettings();
            changeCurrentPage("/content/profiles/winphone/configs/wifi.xhtml");
            break;

        case scep:
            initScepSelectables();
            for (final Scep scep : winPhoneConfig.getSceps()) {
                if (scep.getPayloadUUID().equals(uuid)) {
                    tmpScep = scep;
                    break;
                }
            }

            // Unfolds the stored key usage, hash algorithms and alternative names into the
            // checkboxes and the list.
            initScepSettings();
            changeCurrentPage("/content/profiles/winphone/configs/scep.xhtml");

            break;

        case appRestrictions:

            changeCurrentPage("/content/profiles/winphone/configs/appRestrictions.xhtml");

            initAppRestrictions();

            break;
        case imap:
            initImapSelectables();
            for (final Imap imap : winPhoneConfig.getImaps()) {
                if (imap.getPayloadUUID().equals(uuid)) {
                    tmpImap = imap;
                    break;
                }
            }
            initImapSettings();
            changeCurrentPage("/content/profiles/winphone/configs/imap.xhtml");
            break;
        default:
            break;
        }
    }

    /**
     * Removes the payload named by the type and UUID in the request. Each list loop breaks right
     * after its remove, so the iterator is not advanced past the change. Deleting app restrictions
     * also drops the AppReputationIdForAppRestrictions property that initAppRestrictions reads.
     */
    public void onDeleteConfig() {
        LOGGER.debug("onDeleteConfig()");

        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        final WindowsConfigType wpct = WindowsConfigType.valueOf(params.getAsStringParam("smc_param_profileConfigType"));
        final String uuid = params.getAsStringParam("smc_param_objectId");

        switch (wpct) {
        case easAccount:
            for (final EasAccount eas : winPhoneConfig.getEasAccounts()) {
                if (eas.getPayloadUUID().equals(uuid)) {
                    winPhoneConfig.getEasAccounts().remove(eas);
                    break;
                }
            }
            break;

        case passwordPolicy:
            winPhoneConfig.setPasswordPolicy(null);
            break;

        case restrictions:
            winPhoneConfig.setRestrictions(null);
            break;

        case certificate:
            for (final RootCertificate crt : winPhoneConfig.getRootCertificates()) {
                if (crt.getPayloadUUID().equals(uuid)) {
                    // A root certificate is kept, and an error is queued instead, when any SCEP
                    // payload's CA thumbprint equals the certificate's SHA-1 hash.
                    boolean inScep = false;
                    if (winPhoneConfig.getSceps() != null) {
                        for (final Scep scep : winPhoneConfig.getSceps()) {
                            if (scep.getCaThumbprint().equals(crt.getCertificateHash())) {
                                inScep = true;
                                break;
                            }
                        }
                    }

                    if (!inScep) {
                        winPhoneConfig.getRootCertificates().remove(crt);
                    } else {
                        Utilities.addGlobalMessageToContext("config_windowsphone_editConfiguration_certificateInScep", FacesMessage.SEVERITY_ERROR);
                    }
                    break;
                }
            }
            break;

        case wifi:
            for (final Wifi wifi : winPhoneConfig.getWifis()) {
                if (wifi.getPayloadUUID().equals(uuid)) {
                    winPhoneConfig.getWifis().remove(wifi);
                    break;
                }
            }
            break;

        case scep:
            for (final Scep scep : winPhoneConfig.getSceps()) {
                if (scep.getPayloadUUID().equals(uuid)) {
                    winPhoneConfig.getSceps().remove(scep);
                    break;
                }
            }

            break;

        case appRestrictions:
            winPhoneConfig.setAppRestrictions(null);
            profile.removeProperty("AppReputationIdForAppRestrictions");
            break;
        case imap:
            for (final Imap imap : winPhoneConfig.getImaps()) {
                if (imap.getPayloadUUID().equals(uuid)) {
                    winPhoneConfig.getImaps().remove(imap);
                    break;
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * For a stored payload only the page changes. For a new one it returns to the chooser and
     * undoes onSelectConfig according to configType: tmp payloads are dropped, and the types
     * written straight into winPhoneConfig are set to null.
     */
    public void onCancelConfig() {
        LOGGER.debug("onCancelConfig()");

        if (modifyPayload) {
            changeCurrentPage("/content/profiles/winphone/showProfile.xhtml");
        } else {
            changeCurrentPage("/content/profiles/winphone/configs/generalConfig.xhtml");
            switch (configType) {
            case easAccount:
                tmpEasAccount = null;

                break;

            case passwordPolicy:
                winPhoneConfig.setPasswordPolicy(null);
                break;

            case restrictions:
                winPhoneConfig.setRestrictions(null);
                break;

            case certificate:
                tmpRootCert = null;

                break;

            case wifi:
                tmpWifi = null;

                break;

            case scep:
                tmpScep = null;

                break;
            case appRestrictions:
                winPhoneConfig.setAppRestrictions(null);

                break;
            case imap:
                tmpImap = null;
                break;
            default:
                break;
            }
        }
    }

    /**
     * Telemetry offers four levels as the strings "3" down to "0", and safe search offers two, in
     * the order they appear on the page. Labels come from message keys.
     */
    void initRestrictionsSelectables() {
        LOGGER.debug("initRestrictionsSelectables()");

        selectableForbidSystemTelemetryValues = new ArrayList<SelectItem>();
        selectableForbidSystemTelemetryValues.add(new SelectItem("3", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_restrictions_forbidSystemTelemetry_full")));
        selectableForbidSystemTelemetryValues
                .add(new SelectItem("2", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_restrictions_forbidSystemTelemetry_enhanced")));
        selectableForbidSystemTelemetryValues.add(new SelectItem("1", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_restrictions_forbidSystemTelemetry_basic")));
        selectableForbidSystemTelemetryValues
                .add(new SelectItem("0", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_restrictions_forbidSystemTelemetry_notAllowed")));

        selectableSafeSearchPermissionValues = new ArrayList<SelectItem>();
        selectableSafeSearchPermissionValues.add(new SelectItem("1", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_restrictions_safeSearchPermission_moderate")));
        selectableSafeSearchPermissionValues.add(new SelectItem("0", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_restrictions_safeSearchPermission_strict")));
    }

    /**
     * Minimum length options run from 4 to 16 inclusive, which gives 13 items; complex character
     * options run from 1 to 4. Each value and its label are the same decimal string.
     */
    void initPasswordPolicySelectables() {
        LOGGER.debug("initPasswordPolicySelectables()");

        selectablePasswordType = new ArrayList<SelectItem>();
        selectablePasswordType.add(new SelectItem("0", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_code_complexity_alphanumeric")));
        selectablePasswordType.add(new SelectItem("1", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_code_complexity_numericOrAlphabetic")));

        selectablePasswordPolicyMinDevicePasswordLength = new ArrayList<SelectItem>();
        for (int i=4;i<=16;i++){
            selectablePasswordPolicyMinDevicePasswordLength.add(new SelectItem(String.valueOf(i), String.valueOf(i)));
        }
        selectablePasswordPolicyMinDevicePasswordComplexCharacters = new ArrayList<SelectItem>();
        for (int i=1;i<=4;i++){
            selectablePasswordPolicyMinDevicePasswordComplexCharacters.add(new SelectItem(String.valueOf(i), String.valueOf(i)));
        }
    }

    /**
     * The policy object is already bound into winPhoneConfig, so saving only refreshes its display
     * details and returns to the profile page.
     */
    public void onSavePasswordPolicy() {
        LOGGER.debug("onSavePasswordPolicy()");

        setDetailsForPasswordPolicy();

        changeCurrentPage("/content/profiles/winphone/showProfile.xhtml");
    }

    /**
     * Forbidding Wi-Fi also forces the four Wi-Fi sub-restrictions on. Turning Wi-Fi back on does
     * not clear them.
     */
    public void onSaveRestrictions() {
        LOGGER.debug("onSaveRestrictions()");

        if (winPhoneConfig.getRestrictions().getForbidWifi()) {
            winPhoneConfig.getRestrictions().setForbidWifiAutoConnectToWiFiSenseHotSpots(true);
            winPhoneConfig.getRestrictions().setForbidWifiHotSpotReporting(true);
            winPhoneConfig.getRestrictions().setForbidWifiInternetSharing(true);
            winPhoneConfig.getRestrictions().setForbidWifiManualConfiguration(true);
        }

        setDetailsForRestrictions();

        changeCurrentPage("/content/profiles/winphone/showProfile.xhtml");
    }

    /**
     * Schedule values are minutes, with "-1" and "0" as the special choices named by their labels.
     * Mail age filter values are codes rather than day counts: "2" is labelled three days and "3"
     * one week.
     */
    void initEasSelectables() {
        LOGGER.debug("initEasSelectbales()");

        selectableEasSchedule = new ArrayList<SelectItem>();
        selectableEasSchedule.add(new SelectItem("-1", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_eas_syncInterval_settings_syncOnReceipt")));
        selectableEasSchedule.add(new SelectItem("0", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_eas_syncInterval_settings_manually")));
        selectableEasSchedule.add(new SelectItem("15", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_eas_syncInterval_settings_fifteenMinutes")));
        selectableEasSchedule.add(new SelectItem("30", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_eas_syncInterval_settings_thirtyMinute")));
        selectableEasSchedule.add(new SelectItem("60", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_eas_syncInterval_settings_sixtyMinutes")));

        selectableEasMailAgeFilter = new ArrayList<SelectItem>();
        selectableEasMailAgeFilter.add(new SelectItem("0", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_eas_mailAgeFilter_settings_none")));
        selectableEasMailAgeFilter.add(new SelectItem("2", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_eas_mailAgeFilter_settings_threeDays")));
        selectableEasMailAgeFilter.add(new SelectItem("3", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_eas_mailAgeFilter_settings_oneWeek")));
        selectableEasMailAgeFilter.add(new SelectItem("4", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_eas_mailAgeFilter_settings_twoWeeks")));
        selectableEasMailAgeFilter.add(new SelectItem("5", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_eas_mailAgeFilter_settings_oneMonth")));
    }

    /**
     * For a stored account the entry with the same UUID is removed first. tmpEasAccount may be
     * that same object, so removing it and adding it again leaves one copy. A new account is
     * simply added. The tmp field is then cleared so the next payload starts fresh.
     */
    public void onSaveEas() {
        LOGGER.debug("onSaveEas()");

        if (modifyPayload) {
            EasAccount tmpEas = null;

            for (final EasAccount eas : winPhoneConfig.getEasAccounts()) {
                if (eas.getPayloadUUID().equals(tmpEasAccount.getPayloadUUID())) {
                    tmpEas = eas;
                    break;
                }
            }

            if (tmpEas != null) {
                winPhoneConfig.getEasAccounts().remove(tmpEas);
            }
        }

        Utilities.setDetailsForEas(tmpEasAccount);

        winPhoneConfig.addEasAccount(tmpEasAccount);
        tmpEasAccount = null;

        changeCurrentPage("/content/profiles/winphone/showProfile.xhtml");
    }

    /**
     * The security values are the authentication strings that onSaveWifi switches on and that
     * setDetailsForWifi matches against a WLAN profile.
     */
    void initWifiSelectables() {
        LOGGER.debug("initWifiSelectables()");

        selectableWifiType = new ArrayList<SelectItem>();
        selectableWifiType.add(new SelectItem("open", Utilities.getLocalizedMessage("general_none")));
        selectableWifiType.add(new SelectItem("WPAPSK", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_wifi_wpapsk")));
        selectableWifiType.add(new SelectItem("WPA2PSK", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_wifi_wpa2psk")));

        selectableProxyType = new ArrayList<SelectItem>();
        selectableProxyType.add(new SelectItem(PROXY_TYPE_NONE, Utilities.getLocalizedMessage("general_noProxy")));
        selectableProxyType.add(new SelectItem(PROXY_TYPE_MANUAL, Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_manually")));
    }

    /**
     * Resets every Wi-Fi form field to an open network without a proxy, with the passcode and
     * proxy inputs hidden.
     */
    void initWifiDefault() {
        selectedWifiType = "open";
        selectedProxyType = PROXY_TYPE_NONE;

        wifiSsid = null;
        wifiAutoConnect = false;
        wifiHiddenNetwork = false;
        wifiPassword = null;
        wifiProxyServer = null;
        wifiProxyPort = null;

        showWifiPasscode = false;
        showProxyManually = false;
    }

    /**
     * Shows the passcode input only for the two PSK types; any other value hides it.
     */
    public void onChangeWifiType(ValueChangeEvent event) {
        LOGGER.debug("onChangeWifiType()");

        final String newValue = (String) event.getNewValue();

        showWifiPasscode = false;
        if (newValue.equals("WPAPSK") || newValue.equals("WPA2PSK")) {
            showWifiPasscode = true;
        }
    }

    /**
     * Shows the host and port inputs only for the manual proxy type; null or any other value hides
     * them.
     */
    public void onSelectProxyTyp(ValueChangeEvent event) {
        LOGGER.info("onSelectProxyTyp");

        final String newValue = (String) event.getNewValue();

        showProxyManually = false;

        if (PROXY_TYPE_MANUAL.equals(newValue)) {
            showProxyManually = true;
        }
    }

    /**
     * Copies a stored payload into the form. A non-empty proxy host switches the proxy to manual
     * and turns the stored port into a string. Auto connect is on only for connection mode "auto".
     * The passcode input is shown and filled only when the profile has a shared key.
     */
    void initWifiSettings() {
        if (tmpWifi != null) {

            if (StringUtils.isNotEmpty(tmpWifi.getProxyHost())) {
                selectedProxyType = PROXY_TYPE_MANUAL;
                showProxyManually = true;
                wifiProxyServer = tmpWifi.getProxyHost();
                wifiProxyPort = String.valueOf(tmpWifi.getProxyPort());
            }

            selectedWifiType = tmpWifi.getWlanProfile().getMsm().getSecurity().getAuthEncryption().getAuthentication();
            wifiSsid = tmpWifi.getWlanProfile().getName();
            wifiAutoConnect = false;
            if ("auto".equals(tmpWifi.getWlanProfile().getConnectionMode())) {
                wifiAutoConnect = true;
            }
            wifiHiddenNetwork = tmpWifi.getWlanProfile().getSsidConfig().isNonBroadcast();
            // Cleared first so that an open network does not show a password left over from an
            // earlier payload.
            wifiPassword = null;
            if (tmpWifi.getWlanProfile().getMsm().getSecurity().getSharedKey() != null) {
                showWifiPasscode = true;
                wifiPassword = tmpWifi.getWlanProfile().getMsm().getSecurity().getSharedKey().getKeyMaterial();
            }
        }
    }

    /**
     * Builds the WLAN profile from the form, and when editing replaces the old entry by UUID. The
     * manual proxy port is parsed before anything changes. A bad port, for example "80a" or an
     * empty field, therefore returns with an error and leaves winPhoneConfig as it was.
     */
    public void onSaveWifi() {
        LOGGER.debug("onSaveWifi()");

        int proxyPort = 0;
        if (PROXY_TYPE_MANUAL.equals(selectedProxyType)) {
            try {
                proxyPort = Integer.parseInt(wifiProxyPort);
            } catch (NumberFormatException e) {
                LOGGER.error("could not parse wifi proxy port", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return;
            }
        }

        if (modifyPayload) {
            Wifi wifiToRemove = null;

            for (final Wifi wifi : winPhoneConfig.getWifis()) {
                if (wifi.getPayloadUUID().equals(tmpWifi.getPayloadUUID())) {
                    wifiToRemove = wifi;
                    break;
                }
            }

            if (wifiToRemove != null) {
                winPhoneConfig.getWifis().remove(wifiToRemove);
            }
        }

        // A security type other than the three listed leaves tmpWifi's existing WLAN profile
        // unchanged.
        if ("open".equals(selectedWifiType)) {
            tmpWifi.setWlanProfile(WLANProfileHelper.createOpenWifi(wifiSsid, wifiAutoConnect, wifiHiddenNetwork));

        } else if ("WPAPSK".equals(selectedWifiType)) {
            tmpWifi.setWlanProfile(WLANProfileHelper.createWpaPskWifi(wifiSsid, wifiPassword, wifiAutoConnect, wifiHiddenNetwork));

        } else if ("WPA2PSK".equals(selectedWifiType)) {
            tmpWifi.setWlanProfile(WLANProfileHelper.createWpa2PskWifi(wifiSsid, wifiPassword, wifiAutoConnect, wifiHiddenNetwork));
        }

        if (PROXY_TYPE_MANUAL.equals(selectedProxyType)) {
            tmpWifi.setProxyHost(wifiProxyServer);
            // For a manual proxy the port was parsed above, before any payload was removed.
            // Without a proxy, host null and port 0 are stored.
            tmpWifi.setProxyPort(proxyPort);
        } else {
            tmpWifi.setProxyHost(null);
            tmpWifi.setProxyPort(0);
        }

        // Here the display details come from Utilities.setDetailsForWifi; setDetailsForWifi in
        // this class is used when a stored profile is loaded.
        Utilities.setDetailsForWifi(tmpWifi);

        winPhoneConfig.addWifi(tmpWifi);
        tmpWifi = null;

        changeCurrentPage("/content/profiles/winphone/showProfile.xhtml");
    }

    /**
     * Shows the security type by its label. initWifiSelectables rebuilds the options, and the
     * first option whose value equals the profile's authentication string supplies the label. With
     * no match the label stays empty, so the details end in a trailing space.
     */
    void setDetailsForWifi(Wifi tmpWifi) {
        tmpWifi.setConfigName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_wifi"));
        tmpWifi.setDescription(tmpWifi.getWlanProfile().getName());
        String securityType = "";
        String authentication = tmpWifi.getWlanProfile().getMsm().getSecurity().getAuthEncryption().getAuthentication();

        initWifiSelectables();
        for (SelectItem item : selectableWifiType) {
            if (item.getValue().equals(authentication)) {
                securityType = item.getLabel();
                break;
            }
        }
        tmpWifi.setDetails(Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_securityType") + " " + securityType);
        tmpWifi.setType(WindowsConfigType.wifi);
    }

    /**
     * A null certificate name means no upload succeeded, because onUploadRootCertificate sets the
     * name only after parsing and clears it on failure. A name already used by a payload with a
     * different UUID is refused. Both errors reset the form to an empty certificate.
     */
    public void onSaveRootCertificate() {
        LOGGER.debug("onSaveRootCertificate()");

        if (tmpRootCert.getCertificateName() == null) {
            LOGGER.info("certificate could not be/was not uploaded");
            Utilities.addGlobalMessageToContext("config_android_profile_certificate_upload_error", FacesMessage.SEVERITY_ERROR);

            tmpRootCert = new RootCertificate();
            uploadedFile = null;

            return;
        }

        if (winPhoneConfig.getRootCertificates() != null) {
            for (final RootCertificate cert : winPhoneConfig.getRootCertificates()) {
                // Names are compared, and they are truncated subjects. Two certificates whose
                // subjects share the same first 60 characters therefore count as duplicates.
                if (cert.getCertificateName().equals(tmpRootCert.getCertificateName()) && !cert.getPayloadUUID().equals(tmpRootCert.getPayloadUUID())) {
                    LOGGER.info("certificate already exists in profile");
                    Utilities.addGlobalMessageToContext("general_certificate_already_exists_in_profile", FacesMessage.SEVERITY_ERROR);

                    tmpRootCert = new RootCertificate();
                    uploadedFile = null;

                    return;
                }
            }
        }

        if (modifyPayload) {
            RootCertificate tmpCrt = null;

            for (final RootCertificate crt : winPhoneConfig.getRootCertificates()) {
                if (crt.getPayloadUUID().equals(tmpRootCert.getPayloadUUID())) {
                    tmpCrt = crt;
                    break;
                }
            }

            if (tmpCrt != null) {
                winPhoneConfig.getRootCertificates().remove(tmpCrt);
            }
        }

        setDetailsForRootCert(tmpRootCert);

        winPhoneConfig.addRootCertificate(tmpRootCert);
        tmpRootCert = null;

        changeCurrentPage("/content/profiles/winphone/showProfile.xhtml");
    }

    /**
     * Parses the uploaded file as one X.509 certificate. It stores on tmpRootCert the SHA-1
     * thumbprint, a display name taken from the subject, and the Base64 DER encoding. An empty
     * file only queues an error. A parse failure clears the name and encoding, which
     * onSaveRootCertificate treats as no upload. uploadedFile is set back to null after each parse
     * attempt.
     */
    public void onUploadRootCertificate(FileUploadEvent event) {
        LOGGER.debug("onUploadRootCertificate()");

        try {
            uploadedFile = event.getFile();

            if (uploadedFile == null) {
                return;
            }

            // A zero-byte upload returns before the parse block, so uploadedFile stays set and
            // tmpRootCert keeps its previous values.
            if (uploadedFile.getSize() == 0) {
                Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
                return;
            }

            String filename = uploadedFile.getFileName();

            // remove invalid filename chars
            filename = filename.replaceAll("[^a-zA-Z0-9.]", "_");

            String contentType = uploadedFile.getContentType();

            if (StringUtils.isEmpty(contentType)) {
                contentType = MIMETYPE_FALLBACK;
            }

            try (InputStream in = new BufferedInputStream(uploadedFile.getInputStream())) {

                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) cf.generateCertificate(in);

                // SHA-1 over the DER encoding. Each byte becomes two lowercase hex digits: adding
                // 0x100 forces a three-digit string and substring(1) drops the leading 1. For
                // example, byte 0x0a gives 266, then "10a", then "0a". Twenty bytes give a
                // 40-character hash, which onDeleteConfig compares with SCEP CA thumbprints.
                byte[] result = DigestUtils.sha1(cert.getEncoded());

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < result.length; i++) {
                    sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
                }

                tmpRootCert.setCertificateHash(sb.toString());

                String subjectDn = cert.getSubjectX500Principal().toString();

                // Control characters are stripped. A subject of 60 characters or more is cut to
                // its first 60 plus "...": 75 characters become 63, and a subject of exactly 60
                // also gains the dots.
                subjectDn = subjectDn.replaceAll("[\\p{Cntrl}]", "");

                if (subjectDn.length() >= 60) {
                    tmpRootCert.setCertificateName(subjectDn.substring(0, 60) + "...");
                } else {
                    tmpRootCert.setCertificateName(subjectDn);
                }

                tmpRootCert.setEncodedCertificate(Base64.encodeBase64String(cert.getEncoded()));
            } catch (Exception e) {
                LOGGER.warn("could not read x.509 certificate", e);
                Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);

                tmpRootCert.setCertificateName(null);
                tmpRootCert.setEncodedCertificate(null);

                return;
            } finally {
                uploadedFile = null;
            }

        } catch (Exception e) {
            // Reached by failures outside the inner parse block. It only logs and reports, leaving
            // tmpRootCert as it was.
            LOGGER.error("could not upload certificate", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * The truncated subject name doubles as the details line.
     */
    void setDetailsForRootCert(RootCertificate tmpCert) {
        tmpCert.setConfigName(Utilities.getLocalizedMessage("general_rootCertificate"));
        tmpCert.setDetails(tmpCert.getCertificateName());
        tmpCert.setType(WindowsConfigType.certificate);
    }

    /**
     * Alternative name types are offered as the string codes that verifySubjectAlternativeName
     * switches on and that onSaveScep writes before each "+". Key lengths are offered as int
     * values.
     */
    void initScepSelectables() {
        scepAlternativeSubjectTypeSelectables = new ArrayList<SelectItem>();
        scepAlternativeSubjectTypeSelectables.add(new SelectItem("2", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_rfc822Name")));
        scepAlternativeSubjectTypeSelectables.add(new SelectItem("3", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_dnsName")));
        scepAlternativeSubjectTypeSelectables.add(new SelectItem("7", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_scep_alternativeSubjectName_settings_url")));
        scepAlternativeSubjectTypeSelectables.add(new SelectItem("9", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_scep_alternativeSubjectName_settings_registeredId")));
        scepAlternativeSubjectTypeSelectables.add(new SelectItem("11", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_scep_alternativeSubjectName_settings_userPrincipalName")));

        scepKeyLengthSelectables = new ArrayList<SelectItem>();
        scepKeyLengthSelectables.add(new SelectItem(SCEP_KEY_LENGTH_1024, String.valueOf(SCEP_KEY_LENGTH_1024)));
        scepKeyLengthSelectables.add(new SelectItem(SCEP_KEY_LENGTH_2048, String.valueOf(SCEP_KEY_LENGTH_2048)));
    }

	/**
	 * Prefills a new SCEP payload with placeholder tokens for the URL, challenge and subject, the
	 * TPM-if-supported key protection constant, a fixed EKU OID and a 2048-bit key. SHA-2 is the
	 * only hash preselected. Both key usage boxes start unticked, so validateScepPayload rejects a
	 * save until one is chosen.
	 */
	void initScepDefault() {
        tmpScep.setServerURL("%_SCEPPROXYURL_%");
        tmpScep.setChallenge("%_CACHALLENGE_%");
        tmpScep.setKeyProtection(Scep.VALUE_KEYPROTECTION_TPM_IF_SUPPORTED);
        tmpScep.setSubjectName("CN=%_DEVPROP(UDID)_%");
        tmpScep.setEkuMapping("1.3.6.1.4.1.311.10.12.1");
        tmpScep.setKeyLength(SCEP_KEY_LENGTH_2048);

        scepUseForKeyEncryption   = false;
        scepUseDigitalSignature   = false;
        scepHashAlgorithmSha1     = false;
        scepHashAlgorithmSha2     = true;
        scepHashAlgorithmSha3     = false;
        scepAlternativeNameDialog = false;
        scepSubjectAlternativeName = new SubjectAlternativeName();
        scepSubjectAlternativeNames = null;
    }

    void initScepSettings() {
        LOGGER.debug("initScepSettings()");

        scepUseForKeyEncryption = false;
        scepUseDigitalSignature = false;
        scepSubjectAlternativeName = new SubjectAlternativeName();
        scepSubjectAlternativeNames = null;

        if (tmpScep != null) {
            // Alternative names are rebuilt only when some are stored. Otherwise the list stays
            // empty.
            if (StringUtils.isNotEmpty(tmpScep.getSubjectAlternativeNames())) {
                String[] altNames = tmpScep.getSubjectAlternativeNames().split(";");
                scepSubjectAlternativeNames = new ArrayList<SubjectAlternativeName>();
                for (final String altName : altNames) {
                    String[] tmp = altName.split("\\+");
                    scepSubjectAlternativeNames.add(new SubjectAlternativeName(tmp[0], tmp[1]));
                }
            }

            if (tmpScep.getKeyUsage() > 0) {
                if (tmpScep.getKeyUsage() == Scep.VALUE_KEYUSAGE_SIGN) {
                    scepUseForKeyEncryption = false;
                    scepUseDigitalSignature = true;
                } else if (tmpScep.getKeyUsage() == Scep.VALUE_KEYUSAGE_ENCRYPT) {
                    scepUseForKeyEncryption = true;
                    scepUseDigitalSignature = false;
                } else if (tmpScep.getKeyUsage() == Scep.VALUE_KEYUSAGE_ENCRYPTANDSIGN) {
                    scepUseForKeyEncryption = true;
                    scepUseDigitalSignature = true;
                }
            }

            // All three hash flags are cleared first, so an absent hashAlgorithm shows none ticked
            // rather than the SHA-2 default.
            scepHashAlgorithmSha1 = false;
            scepHashAlgorithmSha2 = false;
            scepHashAlgorithmSha3 = false;
            if (tmpScep.getHashAlgorithm() != null) {

                String[] hashAlgorithms = tmpScep.getHashAlgorithm().split("\\+");

                for (final String algo : hashAlgorithms) {
                    if ("SHA-1".equals(algo)) {
                        scepHashAlgorithmSha1 = true;
                    } else if ("SHA-2".equals(algo)) {
                        scepHashAlgorithmSha2 = true;
                    } else if ("SHA-3".equals(algo)) {
                        scepHashAlgorithmSha3 = true;
                    }
                }
            }
        }
    }

    /**
     * Opens the dialog in add mode, so that apply appends the form object to the list.
     */
    public void onAddScepAlternativeSubjectName() {
        LOGGER.debug("onAddScepAlternativeSubjectName");
        newScepSubjectAlternativeName = true;
        scepAlternativeNameDialog = true;
    }

    public void onCancelSubjectAlternativeName() {
        LOGGER.debug("onCancelSubjectAlternativeName()");
        scepAlternativeNameDialog = false;
        scepSubjectAlternativeName = new SubjectAlternativeName();
    }

    /**
     * Validates the form entry and, on failure, keeps the dialog open with the error. In add mode
     * the form object is appended to a list created on first use. In edit mode the form object
     * already is the list element, so nothing is added. In both cases a fresh form object follows.
     */
    public void onApplySubjectAlternativeName() {
        LOGGER.debug("onApplySubjectAlternativeName()");

        if (!verifySubjectAlternativeName()) {
            return;
        }

        scepAlternativeNameDialog = false;

        if (scepSubjectAlternativeNames == null) {
            scepSubjectAlternativeNames = new ArrayList<WinPhoneProfileModelManager.SubjectAlternativeName>();
        }

        if (newScepSubjectAlternativeName) {
            scepSubjectAlternativeNames.add(scepSubjectAlternativeName);
        }

        scepSubjectAlternativeName = new SubjectAlternativeName();
    }

    /**
     * Finds the list entry with equal type and value and makes it the form object, so the dialog
     * edits it in place. With no match the form object stays as it was.
     */
    public void onEditScepAlternativeName(SubjectAlternativeName san) {
        LOGGER.debug("onEditScepAlternativeName()");

        newScepSubjectAlternativeName = false;

        for (final SubjectAlternativeName altName : scepSubjectAlternativeNames) {
            if (altName.getType().equals(san.getType()) && altName.getValue().equals(san.getValue())) {
                scepSubjectAlternativeName = altName;
                break;
            }
        }

        scepAlternativeNameDialog = true;
    }

    /**
     * Removes the first entry with equal type and value. With no match, the current form object is
     * passed to remove, which changes the list only if that object is in it.
     */
    public void onDeleteScepAlternativeName(SubjectAlternativeName san) {
        LOGGER.debug("onDeleteScepAlternativeName()");

        for (final SubjectAlternativeName altName : scepSubjectAlternativeNames) {
            if (altName.getType().equals(san.getType()) && altName.getValue().equals(san.getValue())) {
                scepSubjectAlternativeName = altName;
                break;
            }
        }

        scepSubjectAlternativeNames.remove(scepSubjectAlternativeName);

        scepSubjectAlternativeName = new SubjectAlternativeName();
    }

    /**
     * Checks the value according to its type code and, on failure, adds an error to the
     * alternative name input. A type code other than the five listed returns false without a
     * message.
     */
    boolean verifySubjectAlternativeName() {
        if ("2".equals(scepSubjectAlternativeName.getType())) { // rfc822
            // The value fails only when it has neither "@" nor "." and is not the email
            // placeholder: "alice" fails, while "alice@host" and "a.b" pass.
            if (!scepSubjectAlternativeName.getValue().contains("@") && !scepSubjectAlternativeName.getValue().contains(".") && !"%_EMAILADDRESS_%".equals(scepSubjectAlternativeName.getValue())) {
                Utilities.addErrorToComponent("winPhoneProfileForm:scepAltName", "user_mgnt_import_invalidEntry_email", "user_mgnt_import_invalidEntry_email", FacesMessage.SEVERITY_ERROR);
                return false;
            }
            return true;
        } else if ("3".equals(scepSubjectAlternativeName.getType())) {
            // Matches one or more labels of 1 to 63 letters, digits or hyphens, none starting or
            // ending with a hyphen and each followed by a dot, then a final label of 2 to 6
            // letters. "mail.example.org" passes and "localhost" fails.
            Pattern domain = Pattern.compile("^((?!-)[A-Za-z0-9-]{1,63}(?<!-)\\.)+[A-Za-z]{2,6}$");
            if (!domain.matcher(scepSubjectAlternativeName.getValue()).find()) {
                Utilities.addErrorToComponent("winPhoneProfileForm:scepAltName", "config_windowsphone_editConfiguration_scep_alternativeSubjectName_error_dnsName",
                        "config_windowsphone_editConfiguration_scep_alternativeSubjectName_error_dnsName", FacesMessage.SEVERITY_ERROR);
                return false;
            }
            return true;
        } else if ("7".equals(scepSubjectAlternativeName.getType())) { // url
            try {
                new URL(scepSubjectAlternativeName.getValue());
            } catch (MalformedURLException mURLE) {
                Utilities.addErrorToComponent("winPhoneProfileForm:scepAltName", "url_not_invalid", "url_not_invalid", FacesMessage.SEVERITY_ERROR);
                return false;
            }
            return true;
        } else if ("9".equals(scepSubjectAlternativeName.getType())) { // registered ID
            // find() looks for at least two dot-separated digit groups anywhere in the value, so
            // "1.2.840" passes and "abc" fails.
            Pattern oid = Pattern.compile("\\d+(?:\\.\\d+)+");
            if (!oid.matcher(scepSubjectAlternativeName.getValue()).find()) {
                Utilities.addErrorToComponent("winPhoneProfileForm:scepAltName", "config_windowsphone_editConfiguration_scep_alternativeSubjectName_error_registeredId",
                        "config_windowsphone_editConfiguration_scep_alternativeSubjectName_error_registeredId", FacesMessage.SEVERITY_ERROR);
                return false;
            }
            return true;
        } else if ("11".equals(scepSubjectAlternativeName.getType())) { // user principal name
            // As for type 2 but without the placeholder exception: only a value with neither "@"
            // nor "." fails.
            if (!scepSubjectAlternativeName.getValue().contains("@") && !scepSubjectAlternativeName.getValue().contains(".")) {
                Utilities.addErrorToComponent("winPhoneProfileForm:scepAltName", "config_windowsphone_editConfiguration_scep_alternativeSubjectName_error_userPrincipalName",
                        "config_windowsphone_editConfiguration_scep_alternativeSubjectName_error_userPrincipalName", FacesMessage.SEVERITY_ERROR);
                return false;
            }
            return true;

        }
        return false;
    }

    /**
     * Runs every check and collects all errors before returning, so the user sees each problem at
     * once. A null subject passes; a set subject must contain "CN=". It requires at least one root
     * certificate with a CA thumbprint set, at least one key usage and at least one hash
     * algorithm.
     */
    boolean validateScepPayload() {
        boolean valid = true;

        if (tmpScep.getSubjectName() != null && !tmpScep.getSubjectName().contains("CN="))
             {
            Utilities.addErrorToComponent("winPhoneProfileForm:winPhoneProfileScepSubject", "config_windowsphone_editConfiguration_scep_scepSubjectMustContainCN",
                    "config_windowsphone_editConfiguration_scep_scepSubjectMustContainCN", FacesMessage.SEVERITY_ERROR);
            valid = false;
        }

        if (CollectionUtils.isEmpty(winPhoneConfig.getRootCertificates()) || StringUtils.isEmpty(tmpScep.getCaThumbprint())) {
            Utilities.addErrorToComponent("winPhoneProfileForm:winPhoneProfileScepCaCert", "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED",
                    FacesMessage.SEVERITY_ERROR);
            valid = false;
        }

        if (!scepUseDigitalSignature && !scepUseForKeyEncryption) {
            Utilities.addErrorToComponent("winPhoneProfileForm:winPhoneProfileScepUseDigitalSigantureChkBox", "config_windowsphone_editConfiguration_scep_selectAtLeastOneOption",
                    "config_windowsphone_editConfiguration_scep_selectAtLeastOneOption", FacesMessage.SEVERITY_ERROR);

            Utilities.addErrorToComponent("winPhoneProfileForm:winPhoneProfileScepUseForKeyEncryptionChkBox", "config_windowsphone_editConfiguration_scep_selectAtLeastOneOption",
                    "config_windowsphone_editConfiguration_scep_selectAtLeastOneOption", FacesMessage.SEVERITY_ERROR);
            valid = false;
        }

        if (!scepHashAlgorithmSha1 && !scepHashAlgorithmSha2 && !scepHashAlgorithmSha3) {
            Utilities.addErrorToComponent("winPhoneProfileForm:winPhoneProfileScepHashAlgorithmSha1", "config_windowsphone_editConfiguration_scep_selectAtLeastOneOption",
                    "config_windowsphone_editConfiguration_scep_selectAtLeastOneOption", FacesMessage.SEVERITY_ERROR);

            Utilities.addErrorToComponent("winPhoneProfileForm:winPhoneProfileScepHashAlgorithmSha2", "config_windowsphone_editConfiguration_scep_selectAtLeastOneOption",
                    "config_windowsphone_editConfiguration_scep_selectAtLeastOneOption", FacesMessage.SEVERITY_ERROR);

            Utilities.addErrorToComponent("winPhoneProfileForm:winPhoneProfileScepHashAlgorithmSha3", "config_windowsphone_editConfiguration_scep_selectAtLeastOneOption",
                    "config_windowsphone_editConfiguration_scep_selectAtLeastOneOption", FacesMessage.SEVERITY_ERROR);
            valid = false;
        }

        return valid;
    }

    public void onSaveScep() {
        LOGGER.debug("onSaveScep()");

        if (!validateScepPayload()) {
            return;
        }

        if (modifyPayload) {
            Scep scepToRemove = null;

            for (final Scep scep : winPhoneConfig.getSceps()) {
                if (scep.getPayloadUUID().equals(tmpScep.getPayloadUUID())) {
                    scepToRemove = scep;
                    break;
                }
            }

            if (scepToRemove != null) {
                winPhoneConfig.getSceps().remove(scepToRemove);
            }
        }

        if (CollectionUtils.isNotEmpty(scepSubjectAlternativeNames)) {
            StringBuilder sb_alt = new StringBuilder();

            for (final SubjectAlternativeName altName : scepSubjectAlternativeNames) {
                sb_alt.append(altName.getType());
                sb_alt.append("+");
                sb_alt.append(altName.getValue());
                sb_alt.append(";");
            }

            tmpScep.setSubjectAlternativeNames(sb_alt.substring(0, sb_alt.length() - 1));
        } else {
            tmpScep.setSubjectAlternativeNames(null);
        }

        // Key usage is encoded from the two checkboxes; the validation above already required at
        // least one of them.
        if (scepUseForKeyEncryption && scepUseDigitalSignature) {
            tmpScep.setKeyUsage(Scep.VALUE_KEYUSAGE_ENCRYPTANDSIGN);
        } else if (scepUseForKeyEncryption) {
            tmpScep.setKeyUsage(Scep.VALUE_KEYUSAGE_ENCRYPT);
        } else if (scepUseDigitalSignature) {
            tmpScep.setKeyUsage(Scep.VALUE_KEYUSAGE_SIGN);
        } else {
            tmpScep.setKeyUsage(0);
        }

        // The capacity of 17 is the length of "SHA-1+SHA-2+SHA-3". A "+" goes before an algorithm
        // only when an earlier one was appended, so SHA-1 with SHA-3 gives "SHA-1+SHA-3".
        StringBuilder sb = new StringBuilder(17);

        if (scepHashAlgorithmSha1) {
            sb.append("SHA-1");
        }

        if (scepHashAlgorithmSha2) {
            if (scepHashAlgorithmSha1) {
                sb.append("+");
            }
            sb.append("SHA-2");
        }

        if (scepHashAlgorithmSha3) {
            if (scepHashAlgorithmSha1 || scepHashAlgorithmSha2) {
                sb.append("+");
            }
            sb.append("SHA-3");
        }

        tmpScep.setHashAlgorithm(sb.toString());

        setDetailsForScep(tmpScep);

        winPhoneConfig.addScep(tmpScep);
        tmpScep = null;

        // The alternative name list belongs to the form, so it is cleared together with tmpScep
        // for the next SCEP page.
        scepSubjectAlternativeNames = null;

        changeCurrentPage("/content/profiles/winphone/showProfile.xhtml");
    }

    /**
     * The details show the server URL, and the description is the payload's display name.
     */
    void setDetailsForScep(Scep scep) {
        scep.setConfigName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_scep"));
        scep.setDetails(scep.getServerURL());
        scep.setDescription(scep.getDisplayName());
        scep.setType(WindowsConfigType.scep);
    }

    /**
     * Mail age values are day counts, with "-1" labelled all. Schedule values are minutes, with
     * "0" labelled manual. The service types are the strings IMAP4 and POP3.
     */
    void initImapSelectables() {
        selectableImapMailAgeFilter = new ArrayList<SelectItem>();
        selectableImapMailAgeFilter.add(new SelectItem("-1", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_imap_mailAgeFilter_settings_all")));
        selectableImapMailAgeFilter.add(new SelectItem("7", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_imap_mailAgeFilter_settings_oneWeek")));
        selectableImapMailAgeFilter.add(new SelectItem("14", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_imap_mailAgeFilter_settings_twoWeeks")));
        selectableImapMailAgeFilter.add(new SelectItem("30", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_imap_mailAgeFilter_settings_oneMonth")));

        selectableImapSchedule = new ArrayList<SelectItem>();
        selectableImapSchedule.add(new SelectItem("0", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_imap_syncInterval_settings_manually")));
        selectableImapSchedule.add(new SelectItem("15", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_imap_syncInterval_settings_fifteenMinutes")));
        selectableImapSchedule.add(new SelectItem("60", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_imap_syncInterval_settings_sixtyMinutes")));
        selectableImapSchedule.add(new SelectItem("120", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_imap_syncInterval_settings_twoHours")));

        selectableImapServiceType = new ArrayList<SelectItem>();
        selectableImapServiceType.add(new SelectItem("IMAP4", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_imap_service_type_imap")));
        selectableImapServiceType.add(new SelectItem("POP3", Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_imap_service_type_pop")));
    }

    void initImapDefault() {
    }

    void initImapSettings() {
        LOGGER.debug("initImapSettings()");
    }

    /**
     * The details show the email service name, and the description shows the incoming server and
     * port.
     */
    void setDetailsForImap(Imap imap) {
        imap.setConfigName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_imap"));
        imap.setDetails(imap.getEmailServiceName());
        imap.setDescription(imap.getIncomingServerNameAndPort());
        imap.setType(WindowsConfigType.imap);
    }

    /**
     * Follows the replace-by-UUID pattern of the other list payloads, then fills the display
     * details and adds tmpImap.
     */
    public void onSaveImap() {
        LOGGER.debug("onSaveImap()");

        if (modifyPayload) {
            Imap imapToRemove = null;

            for (final Imap imap : winPhoneConfig.getImaps()) {
                if (imap.getPayloadUUID().equals(tmpImap.getPayloadUUID())) {
                    imapToRemove = imap;
                    break;
                }
            }

            if (imapToRemove != null) {
                winPhoneConfig.getImaps().remove(imapToRemove);
            }
        }
        setDetailsForImap(tmpImap);
        winPhoneConfig.addImap(tmpImap);
        tmpImap = null;

        changeCurrentPage("/content/profiles/winphone/showProfile.xhtml");
    }

    /**
     * Fills the display fields of every payload present after a stored profile is parsed. Each
     * part is checked for null first, since the parsed config may lack any of them.
     */
    void setPayloadDetails() {

        if (winPhoneConfig.getPasswordPolicy() != null) {
            setDetailsForPasswordPolicy();
        }

        if (winPhoneConfig.getRestrictions() != null) {
            setDetailsForRestrictions();
        }

        if (winPhoneConfig.getAppRestrictions() != null) {
            setDetailsForAppRestrictions();
        }

        if (winPhoneConfig.getEasAccounts() != null) {
            for (final EasAccount eas : winPhoneConfig.getEasAccounts()) {
                setDetailsForEas(eas);
            }
        }

        if (winPhoneConfig.getRootCertificates() != null) {
            for (final RootCertificate crt : winPhoneConfig.getRootCertificates()) {
                setDetailsForRootCert(crt);
            }
        }

        if (winPhoneConfig.getWifis() != null) {
            for (final Wifi wifi : winPhoneConfig.getWifis()) {
                setDetailsForWifi(wifi);
            }
        }

        if (winPhoneConfig.getSceps() != null) {
            for (final Scep scep : winPhoneConfig.getSceps()) {
                setDetailsForScep(scep);
            }
        }

        if (winPhoneConfig.getImaps() != null) {
            for (final Imap imap : winPhoneConfig.getImaps()) {
                setDetailsForImap(imap);
            }
        }
    }

    /**
     * This helper and the two below delegate to Utilities. The password policy and restrictions
     * helpers work on the whole config rather than on one payload.
     */
    void setDetailsForRestrictions() {
        Utilities.setDetailsForWindowsPhoneRestrictions(winPhoneConfig);
    }

    void setDetailsForPasswordPolicy() {
        Utilities.setDetailsForWindowsPhonePasswordPolicy(winPhoneConfig);
    }

    void setDetailsForEas(EasAccount eas) {
        Utilities.setDetailsForEas(eas);
    }

    /**
     * Transfer needs its own right and is refused while working in an MTA account, the mode in
     * which customer assignment is offered instead.
     */
    public boolean checkAssignProfile(boolean methodCallByUi) {
        boolean status = SecurityUtilities.hasUserSufficientRights("WINDOWS_PHONE_PROFILE_TRANSFER") && !sessionInformation.isMtaWorkingInMtaAccount();

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    public String onAssignProfile() {
        LOGGER.debug("onAssignProfile()");

        if (!checkAssignProfile(false)) {
            return "";
        }

        // Records the platform in the session before redirecting to the transfer page.
        sessionInformation.setProfileType(OsPlatform.windowsphone);

        return "/content/profiles/winphone/transferProfile.xhtml?faces-redirect=true";
    }

    /**
     * Delegates to scepRenewal with the current config.
     */
    public boolean isScepRenewalDurationVisible() {
        return scepRenewal.hasScepPayload(winPhoneConfig);
    }

    /**
     * Reports the profile's upload progress from the injected listener; an ExecutionException from
     * the listener passes through.
     */
    public int getS3UploadProgress() throws ExecutionException {
        final int percent = uploadProgessEventListener.getCurrentUploadProgessInPercent(profile);

        return percent;
    }

    // #####################################################################################################################################
    // ##                                                        GETTER/SETTER FOLLOW                                                     ##
    // #####################################################################################################################################
    public WindowsPhoneProfile getProfile() {
        return profile;
    }

    public void setProfile(final WindowsPhoneProfile profile) {
        this.profile = profile;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Changing editMode here leaves pageTitle as it was computed for the previous mode until the
     * next changeCurrentPage.
     */
    public void setEditMode(final boolean editMode) {
        this.editMode = editMode;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    /**
     * Sets the page without recomputing pageTitle; navigation inside this class uses
     * changeCurrentPage instead.
     */
    public void setCurrentPage(final String currentPage) {
        this.currentPage = currentPage;
    }

    public String getConfigOption() {
        return configOption;
    }

    public void setConfigOption(final String configOption) {
        this.configOption = configOption;
    }

    public WindowsPhoneConfig getWinPhoneConfig() {
        return winPhoneConfig;
    }

    public void setWinPhoneConfig(WindowsPhoneConfig winPhoneConfig) {
        this.winPhoneConfig = winPhoneConfig;
    }

    public UploadedFile getUploadedFile() {
        return uploadedFile;
    }

    public void setUploadedFile(final UploadedFile uploadedFile) {
        this.uploadedFile = uploadedFile;
    }

    public RootCertificate getTmpRootCert() {
        return tmpRootCert;
    }

    public void setTmpRootCert(RootCertificate tmpRootCert) {
        this.tmpRootCert = tmpRootCert;
    }

    public EasAccount getTmpEasAccount() {
        return tmpEasAccount;
    }

    public void setTmpEasAccount(final EasAccount tmpEasAccount) {
        this.tmpEasAccount = tmpEasAccount;
    }

    public List<SelectItem> getSelectablePasswordType() {
        return selectablePasswordType;
    }

    public void setSelectablePasswordType(final List<SelectItem> selectablePasswordType) {
        this.selectablePasswordType = selectablePasswordType;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinDevicePasswordComplexCharacters() {
        return selectablePasswordPolicyMinDevicePasswordComplexCharacters;
    }

    public void setSelectablePasswordPolicyMinDevicePasswordComplexCharacters(List<SelectItem> selectablePasswordPolicyMinDevicePasswordComplexCharacters) {
        this.selectablePasswordPolicyMinDevicePasswordComplexCharacters = selectablePasswordPolicyMinDevicePasswordComplexCharacters;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinDevicePasswordLength() {
        return selectablePasswordPolicyMinDevicePasswordLength;
    }

    public void setSelectablePasswordPolicyMinDevicePasswordLength(List<SelectItem> selectablePasswordPolicyMinDevicePasswordLength) {
        this.selectablePasswordPolicyMinDevicePasswordLength = selectablePasswordPolicyMinDevicePasswordLength;
    }

    public List<SelectItem> getSelectableEasMailAgeFilter() {
        return selectableEasMailAgeFilter;
    }

    public void setSelectableEasMailAgeFilter(final List<SelectItem> selectableEasMailAgeFilter) {
        this.selectableEasMailAgeFilter = selectableEasMailAgeFilter;
    }

    public List<SelectItem> getSelectableEasSchedule() {
        return selectableEasSchedule;
    }

    public void setSelectableEasSchedule(final List<SelectItem> selectableEasSchedule) {
        this.selectableEasSchedule = selectableEasSchedule;
    }

    @Override
    public List<Long> getSelectedCustomerIds() {
        return selectedCustomerIds;
    }

    /**
     * Stores a new list holding the chosen ids followed by every automatically assigned id, so
     * those customers stay selected even though their options are disabled. An id that is both
     * chosen and automatic appears twice. init sets automaticallyAssignedCustomerIds only in an
     * MTA account.
     */
    @Override
    public void setSelectedCustomerIds(final List<Long> selectedCustomerIds) {
        List<Long> allSelectedIds = new ArrayList<>();
        allSelectedIds.addAll(selectedCustomerIds);
        allSelectedIds.addAll(automaticallyAssignedCustomerIds);

        this.selectedCustomerIds = allSelectedIds;
    }

    @Override
    public List<SelectItem> getSelectableCustomers() {
        return selectableCustomers;
    }

    @Override
    public void setSelectableCustomers(List<SelectItem> selectableCustomers) {
        this.selectableCustomers = selectableCustomers;
    }

    public List<SelectItem> getSelectableForbidSystemTelemetryValues() {
        return selectableForbidSystemTelemetryValues;
    }

    public void setSelectableForbidSystemTelemetryValues(final List<SelectItem> selectableForbidSystemTelemetryValues) {
        this.selectableForbidSystemTelemetryValues = selectableForbidSystemTelemetryValues;
    }

    public List<SelectItem> getSelectableSafeSearchPermissionValues() {
        return selectableSafeSearchPermissionValues;
    }

    public void setSelectableSafeSearchPermissionValues(final List<SelectItem> selectableSafeSearchPermissionValues) {
        this.selectableSafeSearchPermissionValues = selectableSafeSearchPermissionValues;
    }

    /**
     * Bound to a forbid checkbox but writes deviceEncryption directly, so ticking the box sets
     * deviceEncryption to true.
     */
    public void setForbidUnencryptedDevice(final boolean status) {
        winPhoneConfig.getRestrictions().setDeviceEncryption(status);
    }

    public boolean isForbidUnencryptedDevice() {
        return winPhoneConfig.getRestrictions().getDeviceEncryption();
    }

    /**
     * Inverts the stored flag: ticking forbid sets allowStorageCard to false, and the getter
     * negates it back.
     */
    public void setForbidStorageCard(final boolean status) {
        winPhoneConfig.getRestrictions().setAllowStorageCard(!status);
    }

    public boolean isForbidStorageCard() {
        return !winPhoneConfig.getRestrictions().getAllowStorageCard();
    }

    public List<SelectItem> getSelectableWifiType() {
        return selectableWifiType;
    }

    public void setSelectableWifiType(final List<SelectItem> selectableWifiType) {
        this.selectableWifiType = selectableWifiType;
    }

    public String getSelectedWifiType() {
        return selectedWifiType;
    }

    public void setSelectedWifiType(final String selectedWifiType) {
        this.selectedWifiType = selectedWifiType;
    }

    public List<SelectItem> getSelectableProxyType() {
        return selectableProxyType;
    }

    public void setSelectableProxyType(final List<SelectItem> selectableProxyType) {
        this.selectableProxyType = selectableProxyType;
    }

    public String getSelectedProxyType() {
        return selectedProxyType;
    }

    public void setSelectedProxyType(final String selectedProxyType) {
        this.selectedProxyType = selectedProxyType;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public void setWifiSsid(final String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public boolean isWifiAutoConnect() {
        return wifiAutoConnect;
    }

    public void setWifiAutoConnect(final boolean wifiAutoConnect) {
        this.wifiAutoConnect = wifiAutoConnect;
    }

    public boolean isWifiHiddenNetwork() {
        return wifiHiddenNetwork;
    }

    public void setWifiHiddenNetwork(final boolean wifiHiddenNetwork) {
        this.wifiHiddenNetwork = wifiHiddenNetwork;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void setWifiPassword(final String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public String getWifiProxyServer() {
        return wifiProxyServer;
    }

    public void setWifiProxyServer(final String wifiProxyServer) {
        this.wifiProxyServer = wifiProxyServer;
    }

    public String getWifiProxyPort() {
        return wifiProxyPort;
    }

    public void setWifiProxyPort(final String wifiProxyPort) {
        this.wifiProxyPort = wifiProxyPort;
    }

    public boolean isShowWifiPasscode() {
        return showWifiPasscode;
    }

    public void setShowWifiPasscode(final boolean showWifiPasscode) {
        this.showWifiPasscode = showWifiPasscode;
    }

    public boolean isShowProxyManually() {
        return showProxyManually;
    }

    public void setShowProxyManually(final boolean showProxyManually) {
        this.showProxyManually = showProxyManually;
    }

    public Scep getTmpScep() {
        return tmpScep;
    }

    public void setTmpScep(Scep tmpScep) {
        this.tmpScep = tmpScep;
    }

    public boolean isScepUseDigitalSignature() {
        return scepUseDigitalSignature;
    }

    public void setScepUseDigitalSignature(final boolean scepUseDigitalSignature) {
        this.scepUseDigitalSignature = scepUseDigitalSignature;
    }

    public boolean isScepUseForKeyEncryption() {
        return scepUseForKeyEncryption;
    }

    public void setScepUseForKeyEncryption(final boolean scepUseForKeyEncryption) {
        this.scepUseForKeyEncryption = scepUseForKeyEncryption;
    }

    public boolean isScepHashAlgorithmSha1() {
        return scepHashAlgorithmSha1;
    }

    public void setScepHashAlgorithmSha1(final boolean scepHashAlgorithmSha1) {
        this.scepHashAlgorithmSha1 = scepHashAlgorithmSha1;
    }

    public boolean isScepHashAlgorithmSha2() {
        return scepHashAlgorithmSha2;
    }

    public void setScepHashAlgorithmSha2(final boolean scepHashAlgorithmSha2) {
        this.scepHashAlgorithmSha2 = scepHashAlgorithmSha2;
    }

    public boolean isScepHashAlgorithmSha3() {
        return scepHashAlgorithmSha3;
    }

    public void setScepHashAlgorithmSha3(final boolean scepHashAlgorithmSha3) {
        this.scepHashAlgorithmSha3 = scepHashAlgorithmSha3;
    }

    public List<SelectItem> getScepAlternativeSubjectTypeSelectables() {
        return scepAlternativeSubjectTypeSelectables;
    }

    public void setScepAlternativeSubjectTypeSelectables(final List<SelectItem> scepAlternativeSubjectTypeSelectables) {
        this.scepAlternativeSubjectTypeSelectables = scepAlternativeSubjectTypeSelectables;
    }

    public SubjectAlternativeName getScepSubjectAlternativeName() {
        return scepSubjectAlternativeName;
    }

    public void setScepSubjectAlternativeName(final SubjectAlternativeName scepSubjectAlternativeName) {
        this.scepSubjectAlternativeName = scepSubjectAlternativeName;
    }

    public List<SubjectAlternativeName> getScepSubjectAlternativeNames() {
        return scepSubjectAlternativeNames;
    }

    public void setScepSubjectAlternativeNames(final List<SubjectAlternativeName> scepSubjectAlternativeNames) {
        this.scepSubjectAlternativeNames = scepSubjectAlternativeNames;
    }

    public boolean isScepAlternativeNameDialog() {
        return scepAlternativeNameDialog;
    }

    public void setScepAlternativeNameDialog(boolean scepAlternativeNameDialog) {
        this.scepAlternativeNameDialog = scepAlternativeNameDialog;
    }

    /**
     * One alternative name entry of the SCEP form: a type code from initScepSelectables and its
     * value. It defines no equals, so list removal matches by identity; this is why
     * onEditScepAlternativeName and onDeleteScepAlternativeName search by type and value first.
     */
    public static class SubjectAlternativeName {
        private String type;
        private String value;

        public SubjectAlternativeName(final String type, final String value) {
            this.type = type;
            this.value = value;
        }

        /**
         * No-argument constructor for the empty form object bound to the dialog.
         */
        public SubjectAlternativeName() {
        }

        public String getType() {
            return type;
        }

        public void setType(final String type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(final String value) {
            this.value = value;
        }
    }

    public Long getAppRestrictionsAppReputationSelected() {
        return appRestrictionsAppReputationSelected;
    }

    public void setAppRestrictionsAppReputationSelected(final Long appRestrictionsAppReputationSelected) {
        this.appRestrictionsAppReputationSelected = appRestrictionsAppReputationSelected;
    }

    public AppReputation getAppRestrictionsAppReputation() {
        return appRestrictionsAppReputation;
    }

    public void setAppRestrictionsAppReputation(final AppReputation appRestrictionsAppReputation) {
        this.appRestrictionsAppReputation = appRestrictionsAppReputation;
    }

    public List<SelectItem> getAppReputationsWinPhone() {
        return appReputationsWinPhone;
    }

    public String getSelectedAppRestrictionsMode() {
        return selectedAppRestrictionsMode;
    }

    public void setSelectedAppRestrictionsMode(final String selectedAppRestrictionsMode) {
        this.selectedAppRestrictionsMode = selectedAppRestrictionsMode;
    }

    public List<Customer> getCustomers() {
        return customers;
    }

    public void setCustomers(List<Customer> customers) {
        this.customers = customers;
    }

    public WindowsConfigType getConfigType() {
        return configType;
    }

    public Wifi getTmpWifi() {
        return tmpWifi;
    }

    public void setConfigType(WindowsConfigType configType) {
        this.configType = configType;
    }

    public void setTmpWifi(Wifi tmpWifi) {
        this.tmpWifi = tmpWifi;
    }

    public boolean isVersionEditable() {
        return versionEditable;
    }

    public boolean isCreateNewParam() {
        return createNewParam;
    }

    public void setCreateNewParam(boolean createNewParam) {
        this.createNewParam = createNewParam;
    }

    public List<SelectItem> getSelectableImapMailAgeFilter() {
        return selectableImapMailAgeFilter;
    }

    public List<SelectItem> getSelectableImapServiceType() {
        return selectableImapServiceType;
    }

    public Imap getTmpImap() {
        return tmpImap;
    }

    public List<SelectItem> getSelectableImapSchedule() {
        return selectableImapSchedule;
    }

    public String getTmpProfileName() {
        return tmpProfileName;
    }

    public void setTmpProfileName(String tmpProfileName) {
        this.tmpProfileName = tmpProfileName;
    }

    public ScepRenewalBean getScepRenewal() {
        return scepRenewal;
    }

    public void setScepRenewal(ScepRenewalBean scepRenewal) {
        this.scepRenewal = scepRenewal;
    }

    /**
     * Returns the value cached by changeCurrentPage rather than computing it on each call.
     */
    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    public List<SelectItem> getScepKeyLengthSelectables() {
        return scepKeyLengthSelectables;
    }

    public void setScepKeyLengthSelectables(List<SelectItem> scepKeyLengthSelectables) {
        this.scepKeyLengthSelectables = scepKeyLengthSelectables;
    }

}
