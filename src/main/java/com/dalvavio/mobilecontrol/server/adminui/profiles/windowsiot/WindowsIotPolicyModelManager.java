/*
 * Backs the admin pages that create, view, edit, save and duplicate a Windows IoT policy. On
 * construction, init either loads the stored policy and decrypts its XML file into winIotConfig,
 * or starts a new policy with version "1" and an empty config. The field currentPage then picks
 * which sub-page is rendered: the profile overview, the config chooser, restrictions, root
 * certificate or wifi. Payload editing goes through temporary state (tmpWifi, tmpRootCert and the
 * wifi form fields) and the flag modifyPayload, which tells the save and cancel handlers whether
 * an existing payload, matched by payload UUID, is replaced or a new one is added. onSave
 * serializes winIotConfig back to XML, encrypts it with a customer-specific key into an MdmFile
 * and persists the policy, so nothing edited in the sub-pages reaches the database before it runs.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.windowsiot;

import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windowsiotpolicy.WindowsIotPolicy;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3UploadProgessEventListener;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Restrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Wifi;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.WindowsConfigType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.windowsiot.WindowsIotConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.wlanprofile.WLANProfileHelper;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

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
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.file.UploadedFile;

/**
 * View-scoped, so the policy, its config and every temporary payload field survive the postbacks
 * of one view while the sub-pages are swapped by changing currentPage.
 */
@ViewScoped
@Named("windowsIotPolicyModelManager")
public class WindowsIotPolicyModelManager extends WindowsIotPolicyBaseBean implements Serializable {

    // *****************************************************************************************************************

    // ************************************************* CONST *********************************************************

    private static final String GENERAL_NO_CONFIGURATION_SELECTED = "general_no_configuration_selected";

    private static final long serialVersionUID = -3883246175394056003L;

    private static final Logger LOGGER = Logger.getLogger(WindowsIotPolicyModelManager.class);
    
    /** The "normal" mime type that will also be stored in the database. */
    private static final String MIMETYPE_WINIOTPOLICY = "application/xml";

    /** Will be used if the type given by browser/jsf is null. */
    private static final String MIMETYPE_FALLBACK = "application/octet-stream";
    
    public static final String PROXY_TYPE_NONE = "None";
    
    public static final String PROXY_TYPE_MANUAL = "Manual";
    
    // *****************************************************************************************************************

    // ****************************************** MEMBERVARIABLES ******************************************************

    @Inject
    private S3UploadProgessEventListener uploadProgessEventListener;
    
    /**
     * Read only in onSave, where isCentralBackend is passed on when the encrypted MdmFile is
     * built.
     */
    @Inject
    private SystemProperties systemProperties;
    
    /**
     * Used once, at the start of init, for the license check that precedes any policy lookup.
     */
    @Inject
    private UserBean userBean;
    
    /**
     * Telemetry levels are stored in Restrictions as these digit strings. The order full,
     * enhanced, basic, security is also the order of the drop-down built in
     * initRestrictionsSelectables.
     */
    private static final String forbidSystemTelemetryFull = "3";
    private static final String forbidSystemTelemetryEnhanced = "2";
    private static final String forbidSystemTelemetryBasic = "1";
    private static final String forbidSystemTelemetrySecurity = "0";
    /**
     * Applied whenever the telemetry value is null, both in initRestrictionsDefault and in
     * countRestrictions. Since it equals the full level, a defaulted value never adds to the
     * restriction count.
     */
    private static final String forbidSystemTelemetryDefault = forbidSystemTelemetryFull;
    /**
     * Rebuilt on each call of initRestrictionsSelectables, so it stays null until a restrictions
     * page has been opened.
     */
    private List<SelectItem> selectableForbidSystemTelemetryValues;
    
    // wifi intermediate properties
    Wifi tmpWifi;
    /**
     * Holds the wifi type choices with values open, WPAPSK and WPA2PSK. These values are compared
     * with selectedWifiType in onSaveWifi and with the WLAN profile's authentication string in
     * setDetailsForWifi.
     */
    List<SelectItem> selectableWifiType;
    /**
     * The wifi form state is filled from defaults by initWifiDefault or from a stored profile by
     * initWifiSettings. It is turned into a new WLAN profile only in onSaveWifi.
     */
    String selectedWifiType;
    String wifiSsid;
    boolean wifiAutoConnect;
    boolean wifiHiddenNetwork;
    String wifiPassword;
    /**
     * Set true by onChangeWifiType for the PSK types and by initWifiSettings when the stored
     * profile has a shared key. Reset to false by initWifiDefault.
     */
    boolean showWifiPasscode;
    /**
     * The certificate payload being created or edited. onUploadRootCertificate writes hash, name
     * and encoding into it, and onSaveRootCertificate adds it to winIotConfig and then sets it to
     * null.
     */
    RootCertificate tmpRootCert;
    /**
     * Set from the upload event and cleared again in the finally block of onUploadRootCertificate.
     * It is also cleared when a certificate page is opened or a draft is rejected.
     */
    UploadedFile uploadedFile;

    /**
     * Computed at the end of init: false when the version consists only of digits, as the "1"
     * given to new policies does, and true otherwise, e.g. for "1.0".
     */
    boolean versionEditable;

    /**
     * a flag that trigger that parameter "createNew" was passed at system start
     */
    boolean createNewParam;

    // *****************************************************************************************************************

    // ****************************************** PUBLIC METHODS *******************************************************

    /**
     * Inits an existing policy from database or creates a new one.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        
        userBean.checkSmcLicense(LOGGER);

        // The id comes from the session, not from the request. Only the create-new branch may go
        // on when it is null.
        Long policyId = sessionInformation.getWindowsIotPolicyId();

        // in case openWindowsIotPolicy is called using URL parameter, will reject request when
        // either objectId was missing in request parameter or user has insufficient rights
        if (params.getParamAsBoolean("smc_param_createNew") == false) {

            // Without the create-new parameter a stored policy must be shown or edited, so a
            // missing id sends the user back to the list with an error. Every failure in this
            // branch does the same and returns before currentPage is set.
            if (policyId == null) {
                LOGGER.error("could not determine which mode is requested, rejecting access.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

                Utilities.navigateToPage("/content/profiles/windows_iot/listProfiles.xhtml");
                return;
            }

            // The edit flag chooses the required right: WINDOWS_IOT_PROFILE_UPDATE for editing,
            // WINDOWS_IOT_PROFILE_SHOW for viewing only.
            this.editMode = params.getParamAsBoolean("smc_param_editMode");
            if (editMode && !SecurityUtilities.hasUserSufficientRights("WINDOWS_IOT_PROFILE_UPDATE", true)) {
                LOGGER.error("user has insufficient rights. could not start policy edit mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

                Utilities.navigateToPage("/content/profiles/windows_iot/listProfiles.xhtml");
                return;
            }

            if (editMode == false && !SecurityUtilities.hasUserSufficientRights("WINDOWS_IOT_PROFILE_SHOW", true)) {
                LOGGER.error("user has insufficient rights. could not start policy show mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

                Utilities.navigateToPage("/content/profiles/windows_iot/listProfiles.xhtml");
                return;
            }

            try {
                // Loads the policy limited to the customers assigned to the current user, together
                // with its properties, assigned customers and assigned objects. tmpPolicyName
                // holds a copy of the name, so the name field can be edited and is written back to
                // the policy only in onSave.
                this.policy = windowsIotPolicyService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(policyId, true, 
                        true, new Object[] { ManagedObject_.managedObjectProperties, ManagedObject_.assignedCustomers, 
                        ManagedObject_.assignedObjects });
                this.tmpPolicyName = policy.getName();
            } catch (ObjectNotFoundException e1) {
                // A missing policy gets the could_not_find message, while database and uniqueness
                // errors get the generic error below.
                LOGGER.error(String.format("%s: %s", "could not find policy with id " + policyId, e1.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e1);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);

                Utilities.navigateToPage("/content/profiles/windows_iot/listProfiles.xhtml");
                return;
            } catch (PersistenceOperationException | NonUniqueException e1) {
                LOGGER.error(
                        "could not load policy with id " + policyId + " - database error", e1);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

                Utilities.navigateToPage("/content/profiles/windows_iot/listProfiles.xhtml");
                return;
            }

            MdmFileInputStream in = null;
            // Starts as an empty array so the finally block can always clear it, even when key
            // generation throws.
            byte[] decryptionKey = new byte[0];

            // The file is opened with a key derived from the policy's own customer, read
            // completely and parsed as UTF-8 XML into winIotConfig.
            try {
                // load policy file from database
                decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(policy.getCustomer().getCustomerId());
                in = new MdmFileInputStream(policy.getCustomer(), policy.getMdmFile(),
                        decryptionKey);
                byte[] data = IOUtils.toByteArray(in);
                // setPayloadDetails must follow the parse, because it fills the display fields
                // (config name, details, type) of every loaded payload.
                winIotConfig = WindowsIotConfig.fromXml(new String(data, StandardCharsets.UTF_8));

                // create payload configuration info's
                setPayloadDetails();
            } catch (Exception e) {
                // Any failure in reading, decrypting or parsing ends here, including one thrown by
                // setPayloadDetails.
                LOGGER.error("could not load policy from file \"" + policy.getMdmFile().getFileName() + "\"", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

                Utilities.navigateToPage("/content/profiles/windows_iot/listProfiles.xhtml");
                return;
            } finally {
                // The key bytes are wiped and the stream closed on every path, success or failure.
                CommonUtilities.clearByteArrays(decryptionKey);
                IOUtils.closeQuietly(in);
            }

        } else {
            // set createNewParam that it can be reseted when another profile is created after one
            createNewParam = true;
            // check rights in case some one switched back to this page
            if (!SecurityUtilities.hasUserSufficientRights("WINDOWS_IOT_PROFILE_CREATE", true)) {
                // Failing the create right returns before any new policy object is made.
                LOGGER.error("user has insufficient rights. could not start policy creation mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

                Utilities.navigateToPage("/content/profiles/windows_iot/listProfiles.xhtml");
                return;
            }
            // editmode is only possible when policy is created
            this.editMode = true;
            // A new policy is always in edit mode, starts at version "1" with the localized
            // product name as description, and gets an empty WindowsIotConfig. It has no managed
            // object id yet, which onSave uses to skip the version bump.
            this.policy = windowsIotPolicyService.create();
            this.policy.setVersion("1");
            // default policy description is the product name
            this.policy.setDescription(Utilities.getLocalizedMessage("general_product_name"));
            this.winIotConfig = new WindowsIotConfig();
        }
        
        // preselect customers once for management through a reseller
        initCustomersForMta(createNewParam);
        
        // Reached only when the policy was loaded or created. Every failure above returns first
        // and leaves currentPage as it was.
        currentPage = "/content/profiles/windows_iot/showProfile.xhtml";

        // For a new policy, "1" is all digits, so versionEditable becomes false.
        versionEditable = !NumberUtils.isDigits(this.policy.getVersion());
    }

    /**
     * Checks input set, generate new policy file and save policy to database.
     * 
     * @return the navigation target
     */
    public String onSave() {
        // Validation runs in order, checkSave first and then the name. Either failure returns an
        // empty outcome before anything on the policy is changed.
        LOGGER.debug("onSave()");

        // check if all need fields were entered from admin in views
        if (!checkSave(false)) {
            return "";
        }

        // check name, manual because define of message details
        if (StringUtils.isBlank(this.tmpPolicyName)) {
            // The required-field message is attached to the name input so it appears next to that
            // field.
            Utilities.addErrorToComponent("winIotPolicyForm:winIotPolicyName", "javax.faces.component.UIInput.REQUIRED",
                    "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // The edited name reaches the policy only after validation, and before the file name below
        // is built from it.
        this.policy.setName(this.tmpPolicyName);

        // set version
        if (this.policy.getManagedObjectId() != null) {
            // Only stored policies, which already have a managed object id, get their version
            // advanced. A new policy keeps the "1" set in init.
            this.policy.setVersion(ManagedObjectUtils.getNextManagedObjectVersion(policy));
        }

        // If MTA mode: automatically make sure that the assigned customer is set.
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            LOGGER.debug("adding assigned customers to object");

            // In an MTA account the assignment list is rebuilt from scratch: the current customer
            // first, then the customers chosen for automatic assignment.
            this.policy.getAssignedCustomers().clear();
            this.policy.getAssignedCustomers().add(sessionInformation.getCurrentCustomer());

            // add the selected customers to the policy object which should be assigned automatically
            addAssignedCustomers(automaticallyAssignedCustomerIds, this.policy, customers);
        }

        // create new MdmFile and save it to database
        byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(sessionInformation
                .getCurrentCustomerId());
        // The config is serialized to UTF-8 XML and packed into an encrypted MdmFile named after
        // the policy; e.g. the name Lobby gives Lobby.windowsiotconfig. The key is derived from
        // the current session customer's id.
        try {
            // it contains the byte array that will be stored in database
            byte[] policyData = WindowsIotConfig
                    .toXml(this.winIotConfig).getBytes(StandardCharsets.UTF_8);
            // now create a MdmFile from string
            ByteArrayInputStream bis = new ByteArrayInputStream(policyData);
            MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, this.policy.getName()
                    + ".windowsiotconfig", MIMETYPE_WINIOTPOLICY, encryptionKey, systemProperties.isCentralBackend());

            this.policy.setMdmFile(mdmFile);
        } catch (Exception e) {
            // A failure here returns to the list without saving, while the policy object in memory
            // already carries the new name and version.
            LOGGER.error(e.getMessage(), e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            
            return "/content/profiles/windows_iot/listProfiles.xhtml?faces-redirect=true";
        } finally {
            // The encryption key is cleared whether or not the file could be built.
            CommonUtilities.clearByteArrays(encryptionKey);
        }

        // init cert expiry dates
        ManagedObjectUtils.initProfileCertExpiryDates(this.policy, this.winIotConfig);

        // get user name
        String user = sessionInformation.getLoggedInUserName();
        // persist policy
        try {
            // Saves under the logged-in user's name. The certificate expiry dates were set on the
            // policy from winIotConfig just before.
            this.windowsIotPolicyService.save(this.policy, user);
        } catch (ConcurrentModificationException e) {
            LOGGER.error(String.format("%s: %s", "could not save policy with name " + policy.getName() + " - concurrency issue",
                    e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

            // Concurrency and database errors leave for the list. A duplicate name instead returns
            // an empty outcome so the user can choose another name.
            return "/content/profiles/windows_iot/listProfiles.xhtml?faces-redirect=true";
        } catch (PersistenceOperationException e) {
            LOGGER.error(
                    "could not save policy with name " + policy.getName() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

            return "/content/profiles/windows_iot/listProfiles.xhtml?faces-redirect=true";
        } catch (NonUniqueException e) {
            LOGGER.error(String.format("%s: %s", "could not save "
                    + policy, e.getMessage()));
            Utilities.addGlobalMessageToContext("config_windowsphone_profile_name_alreadyExists",
                    FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // Only a successful save shows this message before the redirect.
        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);

        // success: back to list profiles
        return "/content/profiles/windows_iot/listProfiles.xhtml?faces-redirect=true";
    }

    /**
     * Duplicates this policy into a new object
     * 
     * @return the navigation target
     */
    public String onDuplicatePolicy() {
        LOGGER.debug("onDuplicatePolicy()");

        // check if all need fields were entered from admin in views
        if (!checkDuplicatePolicy(false)) {
            return "";
        }

        try {
            // The service builds the copy from policy and returns it, and the copy's name is
            // placed into the success message.
            WindowsIotPolicy copied = windowsIotPolicyService.duplicate(policy);
            Utilities.addGlobalMessageToContext("policy_duplicated", new String[] { copied.getName() },
                    FacesMessage.SEVERITY_INFO);
        } catch (NonUniqueException e) {
            LOGGER.error(String.format("%s: %s", "could not duplicate "
                    + policy, e.getMessage()));
            Utilities.addGlobalMessageToContext("config_windowsphone_profile_name_alreadyExists",
                    FacesMessage.SEVERITY_ERROR);
        } catch (Exception e) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not duplicate " + policy, e);
        }

        // Every outcome after the check, success or either error, goes to the list page without a
        // redirect.
        return "/content/profiles/windows_iot/listProfiles.xhtml";
    }

    @Override
    public boolean checkSwitchToEditMode(boolean methodCallByUi) {

        // Switching needs the update right, a view that is not already editing, and either an MTA
        // account or a policy that belongs to the current customer. && binds tighter than ||, so
        // the null check and the customer comparison form one group. Example: a non-MTA user
        // viewing another customer's policy gets false.
        boolean status = SecurityUtilities.hasUserSufficientRights("WINDOWS_IOT_PROFILE_UPDATE") && !editMode
                && (sessionInformation.isMtaWorkingInMtaAccount() 
                || (policy != null) && policy.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId()));

        // A false result from a call not made by the UI rejects the request. UI calls only receive
        // the boolean.
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Initializes membervariables and moves page to generalConfig.xhtml. This method is called when user clicked
     * addConfiguration button.
     */
    public void onAddNewConfig() {
        LOGGER.debug("onAddNewConfig()");

        // Clears the previous choice so the chooser starts empty, and turns on editing because
        // adding a payload changes the policy.
        this.configOption = null;
        editMode = true;

        currentPage = "/content/profiles/windows_iot/configs/generalConfig.xhtml";
    }

    /**
     * Selects the correct view, depended on selected configuration. This method will be called when user clicks
     * nextButton on selectConfig.xhtml.
     */
    public void onSelectConfig() {
        LOGGER.debug("onSelectConfig()");

        // An empty choice only shows a warning and leaves currentPage unchanged.
        if (StringUtils.isNotEmpty(this.configOption)) {
            // valueOf needs the exact enum constant name. modifyPayload false marks the following
            // save or cancel as belonging to a new payload.
            this.configType = WindowsConfigType.valueOf(this.configOption);
            modifyPayload = false;
            switch (this.configType) {
                case restrictions:
                    // There is one restrictions object per config, so choosing it replaces any
                    // existing one with a fresh object, which initRestrictionsDefault then fills
                    // with defaults.
                    winIotConfig.setRestrictions(new Restrictions());
                    initRestrictionsSelectables();
                    initRestrictionsDefault();
                    currentPage = "/content/profiles/windows_iot/configs/restrictions.xhtml";
                    break;
                case certificate:
                    // Certificates and wifis are lists. A new entry lives only in tmpRootCert or
                    // tmpWifi until its save handler adds it.
                    tmpRootCert = new RootCertificate();
                    uploadedFile = null;
                    currentPage = "/content/profiles/windows_iot/configs/rootCert.xhtml";
                    break;
                case wifi:
                    tmpWifi = new Wifi();
                    // tmpWifi starts as a fresh Wifi and the form fields are reset, so nothing
                    // from a previously edited wifi carries over.
                    initWifiDefault();
                    initWifiSelectables();
                    currentPage = "/content/profiles/windows_iot/configs/wifi.xhtml";
                    break;
                default:
                    // Reached for enum constants that have no page here.
                    Utilities.addGlobalMessageToContext(GENERAL_NO_CONFIGURATION_SELECTED, FacesMessage.SEVERITY_WARN);
                    break;
            }
        } else {
            Utilities.addGlobalMessageToContext(GENERAL_NO_CONFIGURATION_SELECTED, FacesMessage.SEVERITY_WARN);
        }
    }

    /**
     * Returns back to showProfile.xhtml.
     */
    public void onCancelSelectConfig() {
        LOGGER.debug("onCancelSelectConfig(");

        // Goes back to the profile overview without touching winIotConfig.
        currentPage = "/content/profiles/windows_iot/showProfile.xhtml";
    }

    /**
     * Selects the correct view, depended on selected configuration. This method will be called when user clicks a
     * listedConfig on showProfile.xhtml.
     */
    public void onShowConfig() {
        LOGGER.debug("onShowConfig()");

        // The createNew flag is read before the request parameters are copied and is added again
        // as "1" afterwards. A profile being created therefore keeps that flag after one of its
        // payloads is opened.
        boolean tmpCreateNew = this.params.getParamAsBoolean("smc_param_createNew");
        this.params.copyRequestParameters(FacesContext
                .getCurrentInstance().getExternalContext().getRequestParameterMap());
        if (tmpCreateNew) {
            this.params.addRequestParameter("smc_param_createNew", "1");
        }

        // modifyPayload true marks an existing payload. Its UUID and the edit flag come from the
        // request, e.g. a clicked wifi row whose objectId is that wifi's payload UUID.
        modifyPayload = true;
        String uuid = this.params.getAsStringParam("smc_param_objectId");
        this.editMode = this.params.getParamAsBoolean("smc_param_editMode");
        WindowsConfigType wpct = WindowsConfigType.valueOf(this.params
                .getAsStringParam("smc_param_profileConfigType"));
        switch (wpct) {
            // Restrictions need no lookup because the single existing object is shown.
            // initRestrictionsDefault fills only values that are still null.
            case restrictions:
                initRestrictionsSelectables();
                initRestrictionsDefault();
                currentPage = "/content/profiles/windows_iot/configs/restrictions.xhtml";
                break;
            case certificate:
                // search payload and set it to tmpRootCert
                for (RootCertificate crt : winIotConfig.getRootCertificates()) {
                    // The list entry itself becomes tmpRootCert, not a copy, so changes made
                    // through it act on the stored payload.
                    if (crt.getPayloadUUID().equals(uuid)) {
                        tmpRootCert = crt;
                        break;
                    }
                }
                currentPage = "/content/profiles/windows_iot/configs/rootCert.xhtml";
                break;
            case wifi:
                // reset passsword show to false
                initWifiSelectables();
                // Defaults are reset first so initWifiSettings below can overwrite them from the
                // found wifi. If no UUID matches, tmpWifi keeps its earlier value.
                initWifiDefault();
                // search payload and set it to tmpWifi
                for (Wifi wifi : winIotConfig.getWifis()) {
                    if (wifi.getPayloadUUID().equals(uuid)) {
                        tmpWifi = wifi;
                        break;
                    }
                }
                // initWifiSettings reads the WLAN profile of tmpWifi, so it must run after the
                // lookup.
                initWifiSettings();
                currentPage = "/content/profiles/windows_iot/configs/wifi.xhtml";
                break;
            default:
                Utilities.addGlobalMessageToContext(GENERAL_NO_CONFIGURATION_SELECTED, FacesMessage.SEVERITY_WARN);
                break;
        }
    }

    /**
     * Removes config from config list.
     */
    public void onDeleteConfig() {
        LOGGER.debug("onDeleteConfig()");

        // The type and UUID of the payload to remove come from the clicked row's request
        // parameters.
        this.params.copyRequestParameters(FacesContext
                .getCurrentInstance().getExternalContext().getRequestParameterMap());
        WindowsConfigType wpct = WindowsConfigType.valueOf(this.params
                .getAsStringParam("smc_param_profileConfigType"));
        String uuid = this.params.getAsStringParam("smc_param_objectId");
        switch (wpct) {
            case restrictions:
                // The single restrictions object is removed by clearing it.
                winIotConfig.setRestrictions(null);
                break;
            case certificate:
                // search payload and remove it from list
                for (RootCertificate crt : winIotConfig.getRootCertificates()) {
                    if (crt.getPayloadUUID().equals(uuid)) {
                        // The loop stops right after removing, so iteration never continues over
                        // the changed list. The wifi case instead finds the entry first and
                        // removes it after the loop. An unmatched UUID removes nothing in either
                        // case.
                        winIotConfig.getRootCertificates().remove(crt);
                        break;
                    }
                }
                break;
            case wifi:
                Wifi foundWifi = null;
                for (Wifi wifi : winIotConfig.getWifis()) {
                    if (wifi.getPayloadUUID().equals(uuid)) {
                        foundWifi = wifi;
                        break;
                    }
                }
                // remove wifi if it was contained in list
                if (foundWifi != null) {
                    winIotConfig.getWifis().remove(foundWifi);
                }
                break;
            default:
                Utilities.addGlobalMessageToContext(GENERAL_NO_CONFIGURATION_SELECTED, FacesMessage.SEVERITY_WARN);
                break;
        }
    }

    /**
     * Resets all menbervariables related to configurations menus and returns to showProfiles.xhtml.
     */
    public void onCancelConfig() {
        LOGGER.debug("onCancelConfig()");

        // For an existing payload the overview is shown again, and the payload lists stay as they
        // are.
        if (modifyPayload) {
            currentPage = "/content/profiles/windows_iot/showProfile.xhtml";
        } else {
            currentPage = "/content/profiles/windows_iot/configs/generalConfig.xhtml";
            // For a new payload the chooser is shown again and the draft is dropped. New
            // restrictions are removed from winIotConfig, since onSelectConfig already placed them
            // there, while a draft certificate or wifi lives only in its tmp field.
            switch (this.configType) {
                case restrictions:
                    winIotConfig.setRestrictions(null);
                    break;
                case certificate:
                    tmpRootCert = null;
                    break;
                case wifi:
                    tmpWifi = null;
                    break;
                default:
                    break;
            }
        }
    }

    // --------------------------------- RESTRICTIONS ---------------------------------------------------------------

    /**
     * Inits membervariables forRestrictions.xhtml page.
     */
    void initRestrictionsSelectables() {
        LOGGER.debug("initRestrictionsSelectables()");

        // Values are the telemetry strings and labels are localized. A new list is built on each
        // call.
        this.selectableForbidSystemTelemetryValues = new ArrayList<>();
        this.selectableForbidSystemTelemetryValues.add(new SelectItem(forbidSystemTelemetryFull,
                Utilities
                        .getLocalizedMessage("config_windowsphone_editConfiguration_restrictions_forbidSystemTelemetry_full")));
        this.selectableForbidSystemTelemetryValues.add(new SelectItem(forbidSystemTelemetryEnhanced,
                Utilities
                        .getLocalizedMessage("config_windowsphone_editConfiguration_restrictions_forbidSystemTelemetry_enhanced")));
        this.selectableForbidSystemTelemetryValues.add(new SelectItem(forbidSystemTelemetryBasic,
                Utilities
                        .getLocalizedMessage("config_windowsphone_editConfiguration_restrictions_forbidSystemTelemetry_basic")));
        this.selectableForbidSystemTelemetryValues.add(new SelectItem(forbidSystemTelemetrySecurity,
                Utilities
                        .getLocalizedMessage("config_windowsphone_editConfiguration_restrictions_forbidSystemTelemetry_security")));
    }

    /**
     * Inits membervariables forRestrictions.xhtml page.
     */
    void initRestrictionsDefault() {
        LOGGER.debug("initRestrictionsDefault()");

        // Expects the restrictions to exist, which onSelectConfig and the restrictions branch of
        // onShowConfig provide. Only null values are replaced, so saved choices survive. The
        // defaults are: storage card allowed, no encryption demanded, no other forbid flag set,
        // and telemetry at the full level.
        Restrictions tmpRest = winIotConfig.getRestrictions();
        if (tmpRest.getAllowStorageCard() == null) {
            tmpRest.setAllowStorageCard(true);
        }
        if (tmpRest.getDeviceEncryption() == null) {
            tmpRest.setDeviceEncryption(false);
        }
        if (tmpRest.getForbidAppMgmtDeveloperUnlock() == null) {
            tmpRest.setForbidAppMgmtDeveloperUnlock(false);
        }
        if (tmpRest.getForbidCamera() == null) {
            tmpRest.setForbidCamera(false);
        }
        if (tmpRest.getForbidSystemTelemetry() == null) {
            tmpRest.setForbidSystemTelemetry(forbidSystemTelemetryDefault);
        }
        if (tmpRest.getForbidWifiInternetSharing() == null) {
            tmpRest.setForbidWifiInternetSharing(false);
        }
        if (tmpRest.getForbidWifiAutoConnectToWiFiSenseHotSpots() == null) {
            tmpRest.setForbidWifiAutoConnectToWiFiSenseHotSpots(false);
        }
        if (tmpRest.getForbidConnectivityBluetooth() == null) {
            tmpRest.setForbidConnectivityBluetooth(false);
        }
    }

    /**
     * Sets details for the restrictions payload and returns to showProfile.xhtml.
     */
    public void onSaveRestrictions() {
        LOGGER.debug("onSaveRestrictions()");

        // The restriction setters of this bean write straight into winIotConfig, so saving only
        // refreshes the details before the overview is shown.
        setDetailsForRestrictions();

        currentPage = "/content/profiles/windows_iot/showProfile.xhtml";
    }

    /**
     * Sets details string for restrictions payload.
     */
    void setDetailsForRestrictions() {
        // Details read as the restriction count followed by the localized restrictions label, e.g.
        // 2 and the label when two restrictions apply. The description is always empty.
        Restrictions tmpRestrictions = winIotConfig.getRestrictions();
        tmpRestrictions.setConfigName(Utilities
                .getLocalizedMessage("config_windowsphone_configurationGeneral_restrictions"));
        tmpRestrictions.setDescription("");
        tmpRestrictions.setDetails(countRestrictions() + " "
                + Utilities.getLocalizedMessage("config_windowsphone_configurationGeneral_restrictions"));
        tmpRestrictions.setType(WindowsConfigType.restrictions);
    }

    /**
     * Count the number of restrictions by invoking the getters of the restrictions object via reflection
     * 
     * @return number of configured restrictions
     */
    int countRestrictions() {
        int count = 0;

        // getDeclaredMethods returns only the methods declared in Restrictions itself, in no fixed
        // order. The count does not depend on that order.
        Method[] methods = Restrictions.class.getDeclaredMethods();
        // first retrieve all of the methods of the class and then search for methods that match the type
        for (Method method : methods) {
            try {
                // Boolean getters named getForbid… count when they return TRUE.
                // getForbidSystemTelemetry returns a String, so it fails this test and is handled
                // by the third branch. getDeviceEncryption matches no branch and never counts.
                if ( (method.getName().startsWith("getForbid")) && method.getReturnType().equals(Boolean.class)) {
                    if ( (Boolean) method.invoke(winIotConfig.getRestrictions()) != null
                            && (Boolean) method.invoke(winIotConfig.getRestrictions())) {
                        ++count;
                    }
                } else if ("getAllowStorageCard".equals(method.getName())
                        && method.getReturnType().equals(Boolean.class)) {
                    // The storage card setting is an allow flag, so it counts when it is FALSE.
                    if ( (Boolean) method.invoke(winIotConfig.getRestrictions()) != null
                            && !(Boolean) method.invoke(winIotConfig.getRestrictions())) {
                        ++count;
                    }
                } else if ("getForbidSystemTelemetry".equals(method.getName())
                        && method.getReturnType().equals(String.class)) {
                    // A null telemetry value is set to the default and not counted. Among set
                    // values only basic, enhanced and security count; full does not. Example:
                    // forbidCamera TRUE, allowStorageCard FALSE and telemetry "1" give 3.
                    Object returner = method.invoke(winIotConfig.getRestrictions());
                    if (returner == null) {
                        winIotConfig.getRestrictions().setForbidSystemTelemetry(forbidSystemTelemetryDefault);
                    } else {
                        if ( ((String) returner).equals(forbidSystemTelemetryBasic)
                                || ((String) returner).equals(forbidSystemTelemetryEnhanced)
                                || ((String) returner).equals(forbidSystemTelemetrySecurity)) {
                            ++count;
                        }
                    }
                }
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                // A failing getter is logged and reported, and the loop goes on with the remaining
                // methods. The returned count then covers only the getters that succeeded.
                LOGGER.error("could not count restrictions", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            }
        }

        return count;
    }

    // ------------------------------------- WIFI -------------------------------------------------------------------

    /**
     * Inits membervariables for wifi.xhtml page.
     */
    void initWifiSelectables() {
        LOGGER.debug("initWifiSelectables()");

        // The open choice is labelled with the general none text. A new list is built on each
        // call.
        this.selectableWifiType = new ArrayList<>();
        this.selectableWifiType.add(new SelectItem("open", Utilities.getLocalizedMessage("general_none")));
        this.selectableWifiType.add(new SelectItem("WPAPSK",
                Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_wifi_wpapsk")));
        this.selectableWifiType.add(new SelectItem("WPA2PSK",
                Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_wifi_wpa2psk")));
    }

    /**
     * Inits membervariables for wifi.xhtml page.
     */
    void initWifiDefault() {
        // Resets every wifi form field, so no values from another wifi remain when a wifi page
        // opens.
        this.selectedWifiType = "None";
        this.wifiSsid = null;
        this.wifiAutoConnect = false;
        this.wifiHiddenNetwork = false;
        this.wifiPassword = null;
        this.showWifiPasscode = false;
    }

    /**
     * Method will be called when value of selectableWifiType changed.
     * 
     * @param event the value change event carrying the new wifi type
     */
    public void onChangeWifiType(ValueChangeEvent event) {
        LOGGER.debug("onChangeWifiType()");

        // The passcode field is shown only for WPAPSK and WPA2PSK; switching to open, for example,
        // hides it again.
        String newValue = (String) event.getNewValue();
        showWifiPasscode = false;
        if (newValue.equals("WPAPSK") || newValue.equals("WPA2PSK")) {
            showWifiPasscode = true;
        }
    }

    /**
     * Inits membervariables for wifi.xhtml page from stored values.
     */
    void initWifiSettings() {
        // Maps the stored WLAN profile back to the form: the authentication string to
        // selectedWifiType, the profile name to wifiSsid, connection mode auto to wifiAutoConnect,
        // and the non-broadcast flag to wifiHiddenNetwork. tmpWifi must be set before this runs.
        selectedWifiType = this.tmpWifi.getWlanProfile().getMsm().getSecurity().getAuthEncryption()
                .getAuthentication();
        this.wifiSsid = this.tmpWifi.getWlanProfile().getName();
        wifiAutoConnect = false;
        if ("auto".equals(this.tmpWifi.getWlanProfile().getConnectionMode())) {
            wifiAutoConnect = true;
        }
        wifiHiddenNetwork = this.tmpWifi.getWlanProfile().getSsidConfig().isNonBroadcast();
        wifiPassword = null;
        // A shared key shows the passcode field filled with its key material. Without one, the
        // password stays null.
        if (this.tmpWifi.getWlanProfile().getMsm().getSecurity().getSharedKey() != null) {
            this.showWifiPasscode = true;
            wifiPassword = this.tmpWifi.getWlanProfile().getMsm().getSecurity().getSharedKey().getKeyMaterial();
        }
    }

    /**
     * Sets all informations from menbervariables on local wifi.
     */
    public void onSaveWifi() {
        LOGGER.debug("onSaveWifi()");

        // if extingting wifi is changed, search for wifi and remove from list
        if (modifyPayload) {
            // When editing, the stored entry with the same payload UUID is removed first, so
            // adding tmpWifi below leaves one entry for that UUID instead of two.
            Wifi wifiToRemove = null;
            // search if wifi with same uuid exists, marks to remove it
            for (Wifi wifi : winIotConfig.getWifis()) {
                if (wifi.getPayloadUUID().equals(this.tmpWifi.getPayloadUUID())) {
                    wifiToRemove = wifi;
                    break;
                }
            }
            if (wifiToRemove != null) {
                winIotConfig.getWifis().remove(wifiToRemove);
            }
        }

        // set wpa profile
        if ("open".equals(this.selectedWifiType)) {
            // A fresh WLAN profile is built from the form fields for the chosen type, and the
            // password is passed only for the PSK types. When selectedWifiType matches none of the
            // three values, tmpWifi keeps the profile it already has.
            this.tmpWifi.setWlanProfile(WLANProfileHelper.createOpenWifi(this.wifiSsid, this.wifiAutoConnect,
                    this.wifiHiddenNetwork));
        } else if ("WPAPSK".equals(this.selectedWifiType)) {
            this.tmpWifi.setWlanProfile(WLANProfileHelper.createWpaPskWifi(this.wifiSsid, this.wifiPassword,
                    this.wifiAutoConnect, this.wifiHiddenNetwork));
        } else if ("WPA2PSK".equals(this.selectedWifiType)) {
            this.tmpWifi.setWlanProfile(WLANProfileHelper.createWpa2PskWifi(this.wifiSsid, this.wifiPassword,
                    this.wifiAutoConnect, this.wifiHiddenNetwork));
        }
        // set details and add payload to list.
        setDetailsForWifi(this.tmpWifi);
        // Details are set before the wifi is added, since they are derived from the new profile's
        // authentication.
        winIotConfig.addWifi(this.tmpWifi);

        // tmpWifi is cleared once the list holds the entry, so the page no longer refers to the
        // stored wifi.
        this.tmpWifi = null;
        currentPage = "/content/profiles/windows_iot/showProfile.xhtml";
    }

    /**
     * This method set the details string of given wifi.
     * 
     * @param tmpWifi which will be saved on payload list.
     */
    void setDetailsForWifi(Wifi tmpWifi) {
        // The description is the SSID taken from the WLAN profile, and the details name the
        // security type.
        tmpWifi.setConfigName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_wifi"));
        tmpWifi.setDescription(tmpWifi.getWlanProfile().getName());
        String securityType = "";
        String authentication = tmpWifi.getWlanProfile().getMsm().getSecurity().getAuthEncryption()
                .getAuthentication();
        // The selectables are rebuilt here because this method also runs from setPayloadDetails
        // during init, before any wifi page has created the list.
        initWifiSelectables();
        // The label is found by matching the profile's authentication string with the item values;
        // e.g. WPA2PSK gives the label of the WPA2PSK item. An unmatched value leaves the security
        // type empty.
        for (SelectItem item : this.selectableWifiType) {
            if (item.getValue().equals(authentication)) {
                securityType = item.getLabel();
                break;
            }
        }
        tmpWifi.setDetails(Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_securityType") + " "
                + securityType);
        tmpWifi.setType(WindowsConfigType.wifi);
    }

    // -------------------------------- CERTIFICATE -----------------------------------------------------------------
    /**
     * Sets all informations from menbervariables on local rootCertificate.
     */
    public void onSaveRootCertificate() {
        LOGGER.debug("onSaveRootCertificate()");

        // if no certificate was uploaded, resets whole certificate.
        if (tmpRootCert.getCertificateName() == null) {
            // A null certificate name means no readable certificate was uploaded, because
            // onUploadRootCertificate sets the name only after a successful parse. The draft is
            // reset so the page starts over.
            LOGGER.info("certificate could not be/was not uploaded");
            Utilities.addGlobalMessageToContext("config_android_profile_certificate_upload_error",
                    FacesMessage.SEVERITY_ERROR);
            tmpRootCert = new RootCertificate();
            uploadedFile = null;
            return;
        }

        // check certificate name / file name
        if (winIotConfig.getRootCertificates() != null) {
            // Certificate names must be unique within the policy. The same name is allowed only on
            // the entry with the same payload UUID, which is the payload being edited. For
            // example, uploading an already listed certificate again as a new payload is rejected
            // and the draft reset.
            for (RootCertificate cert : winIotConfig.getRootCertificates()) {
                if (cert.getCertificateName().equals(tmpRootCert.getCertificateName())
                        && !cert.getPayloadUUID().equals(tmpRootCert.getPayloadUUID())) {
                    LOGGER.info("certificate already exists in policy");
                    Utilities.addGlobalMessageToContext("general_certificate_already_exists_in_profile",
                            FacesMessage.SEVERITY_ERROR);
                    tmpRootCert = new RootCertificate();
                    uploadedFile = null;
                    return;
                }
            }
        }

        // Editing replaces the stored entry with the same UUID, as in onSaveWifi.
        if (modifyPayload) {
            // search for the existing payload and remove it from list
            RootCertificate tmpCrt = null;
            for (RootCertificate crt : winIotConfig.getRootCertificates()) {
                if (crt.getPayloadUUID().equals(tmpRootCert.getPayloadUUID())) {
                    tmpCrt = crt;
                    break;
                }
            }
            if (tmpCrt != null) {
                winIotConfig.getRootCertificates().remove(tmpCrt);
            }
        }
        // set details and save cert to list
        setDetailsForRootCert(tmpRootCert);
        // Details are set before the draft is added. Afterwards tmpRootCert is cleared and the
        // overview is shown.
        winIotConfig.addRootCertificate(tmpRootCert);
        // back to config overview page
        tmpRootCert = null;
        currentPage = "/content/profiles/windows_iot/showProfile.xhtml";
    }

    /**
     * Lets upload RootCertificate.
     * 
     * @param event the file upload event
     */
    public void onUploadRootCertificate(FileUploadEvent event) {
        LOGGER.debug("onUploadRootCertificate()");

        try {
            // Only a non-empty file is parsed. A null file returns silently, and a zero-size one
            // shows file_size_0.
            uploadedFile = event.getFile();

            if (uploadedFile == null) {
                return;
            }

            if (uploadedFile.getSize() == 0) {
                Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
                return;
            }
            String filename = uploadedFile.getFileName();
            filename = filename.replaceAll("[^a-zA-Z0-9.]", "_");

            // If the content type is null, we ues a fallback to allow to continue to
            // be able to support all kinds of updates.
            String contentType = uploadedFile.getContentType();
            if (StringUtils.isEmpty(contentType)) {
                contentType = MIMETYPE_FALLBACK;
            }

            // if uploaded certificate can not be readed, show message and reset all.
            try (InputStream in = new BufferedInputStream(uploadedFile.getInputStream())) {
                // The stream is parsed as an X.509 certificate, and any read or parse error goes
                // to the inner catch. tmpRootCert must already be set, by onSelectConfig or
                // onShowConfig.
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) cf.generateCertificate(in);
                // The fingerprint is the SHA-1 of the DER encoding, written as 40 lowercase hex
                // digits. Adding 0x100 forces three hex digits, so substring(1) keeps two with any
                // leading zero: byte 0x0A gives 10a and then 0a, and byte 0xFF gives 1ff and then
                // ff.
                byte[] result = DigestUtils.sha1(cert.getEncoded());
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < result.length; i++) {
                    sb.append(Integer.toString( (result[i] & 0xff) + 0x100, 16).substring(1));
                }
                tmpRootCert.setCertificateHash(sb.toString());
                // the principal name can contain control characters (e.g. TAB); those are removed
                String subjectDn = cert.getSubjectX500Principal().toString();
                // Control characters are stripped before the length check, so the cut counts only
                // the remaining characters.
                subjectDn = subjectDn.replaceAll("[\\p{Cntrl}]", "");
                // cut string to maximum 60 characters and put three dots at the end
                if (subjectDn.length() >= 60) {
                    // A subject of 60 or more characters is cut to its first 60 plus three dots;
                    // e.g. 75 characters become 63. Shorter subjects are kept whole.
                    tmpRootCert.setCertificateName(subjectDn.substring(0, 60) + "...");
                } else {
                    tmpRootCert.setCertificateName(subjectDn);
                }
                // The whole DER-encoded certificate is stored as Base64 text.
                tmpRootCert.setEncodedCertificate(Base64.encodeBase64String(cert.getEncoded()));
            } catch (Exception e) {
                LOGGER.warn("could not read x.509 certificate", e);
                Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
                // Clearing the name makes onSaveRootCertificate reject this draft.
                tmpRootCert.setCertificateName(null);
                tmpRootCert.setEncodedCertificate(null);
            } finally {
                // The upload reference is dropped whether or not parsing succeeded. Only the
                // values copied into tmpRootCert remain.
                uploadedFile = null;
            }

        } catch (Exception e) {
            // Errors raised before parsing, or while the inner catch resets the draft, end here
            // with the generic message.
            LOGGER.error("could not upload certificate", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * Sets details string for given rootcert payload.
     * 
     * @param tmpCert the root certificate payload
     */
    void setDetailsForRootCert(RootCertificate tmpCert) {
        // The list entry shows the stored certificate name, which is already shortened for long
        // subjects.
        tmpCert.setConfigName(Utilities.getLocalizedMessage("general_rootCertificate"));
        tmpCert.setDetails(tmpCert.getCertificateName());
        tmpCert.setType(WindowsConfigType.certificate);
    }

    // ---------------------------------------------------------------------------------------------------------------

    /**
     * Set config data such as type, details and display names.
     */
    void setPayloadDetails() {
        // Each section is null-checked because a loaded config may lack restrictions, certificates
        // or wifis. countRestrictions, reached through setDetailsForRestrictions, also fills a
        // null telemetry value with the default.
        if (winIotConfig.getRestrictions() != null) {
            setDetailsForRestrictions();
        }

        if (winIotConfig.getRootCertificates() != null) {
            // handle all certs
            for (RootCertificate crt : winIotConfig.getRootCertificates()) {
                setDetailsForRootCert(crt);
            }
        }
        if (winIotConfig.getWifis() != null) {
            // handle all wifis
            for (Wifi wifi : winIotConfig.getWifis()) {
                setDetailsForWifi(wifi);
            }
        }
    }

    public int getS3UploadProgress() throws ExecutionException {
        // Returns the S3 upload progress for this policy in percent, as reported by the injected
        // listener. An ExecutionException from the listener is passed on.
        return this.uploadProgessEventListener.getCurrentUploadProgessInPercent(policy);
    }

    /**
     * Sets the profile type and navigates to the transfer profile page.
     * 
     */
    public String onAssignPolicy() {
        LOGGER.debug("onAssignPolicy()");

        // The platform is stored in the session before the redirect to the transfer page.
        sessionInformation.setProfileType(OsPlatform.windowsiot);
        return "/content/profiles/windows_iot/transferProfile.xhtml?faces-redirect=true";
    }

    // *****************************************************************************************************************

    // ***************************************** GETTER / SETTER *******************************************************

    public WindowsIotConfig getWinIotConfig() {
        return winIotConfig;
    }

    public void setWinIotConfig(WindowsIotConfig winIotConfig) {
        this.winIotConfig = winIotConfig;
    }
    
    public UploadedFile getUploadedFile() {
        return uploadedFile;
    }

    public void setUploadedFile(UploadedFile uploadedFile) {
        this.uploadedFile = uploadedFile;
    }

    public RootCertificate getTmpRootCert() {
        return tmpRootCert;
    }

    public void setTmpRootCert(RootCertificate tmpRootCert) {
        this.tmpRootCert = tmpRootCert;
    }

    public List<SelectItem> getSelectableForbidSystemTelemetryValues() {
        return selectableForbidSystemTelemetryValues;
    }

    public void setSelectableForbidSystemTelemetryValues(List<SelectItem> selectableForbidSystemTelemetryValues) {
        this.selectableForbidSystemTelemetryValues = selectableForbidSystemTelemetryValues;
    }

    public void setForbidUnencryptedDevice(boolean status) {
        // Maps straight to deviceEncryption, without inversion.
        winIotConfig.getRestrictions().setDeviceEncryption(status);
    }

    public boolean isForbidUnencryptedDevice() {
        // Unboxes the stored flag, so it must not be null; initRestrictionsDefault supplies a
        // value when the restrictions page is opened.
        return winIotConfig.getRestrictions().getDeviceEncryption();
    }

    public void setForbidStorageCard(boolean status) {
        // Inverts the stored allow flag: forbidding the storage card stores allowStorageCard
        // false, and isForbidStorageCard inverts it back.
        winIotConfig.getRestrictions().setAllowStorageCard(!status);
    }

    public boolean isForbidStorageCard() {
        // Unboxing needs a non-null allowStorageCard, which initRestrictionsDefault sets to true
        // when it is missing.
        return !winIotConfig.getRestrictions().getAllowStorageCard();
    }

    public List<SelectItem> getSelectableWifiType() {
        return selectableWifiType;
    }

    public void setSelectableWifiType(List<SelectItem> selectableWifiType) {
        this.selectableWifiType = selectableWifiType;
    }

    public String getSelectedWifiType() {
        return selectedWifiType;
    }

    public void setSelectedWifiType(String selectedWifiType) {
        this.selectedWifiType = selectedWifiType;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public boolean isWifiAutoConnect() {
        return wifiAutoConnect;
    }

    public void setWifiAutoConnect(boolean wifiAutoConnect) {
        this.wifiAutoConnect = wifiAutoConnect;
    }

    public boolean isWifiHiddenNetwork() {
        return wifiHiddenNetwork;
    }

    public void setWifiHiddenNetwork(boolean wifiHiddenNetwork) {
        this.wifiHiddenNetwork = wifiHiddenNetwork;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public boolean isShowWifiPasscode() {
        return showWifiPasscode;
    }

    public void setShowWifiPasscode(boolean showWifiPasscode) {
        this.showWifiPasscode = showWifiPasscode;
    }

    public void setTmpWifi(Wifi wifi) {
        this.tmpWifi = wifi;
    }

    public Wifi getTmpWifi() {
        return this.tmpWifi;
    }

    // *****************************************************************************************************************

    public boolean isVersionEditable() {
        return versionEditable;
    }

    public boolean isCreateNewParam() {
        return createNewParam;
    }

    public void setCreateNewParam(boolean createNewParam) {
        this.createNewParam = createNewParam;
    }

}
