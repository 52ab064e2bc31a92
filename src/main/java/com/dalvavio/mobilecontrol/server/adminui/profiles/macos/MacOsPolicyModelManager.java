/*
 * Backs the admin pages for creating, showing and editing one macOS configuration profile, keeping
 * both the stored policy record and its decoded MacOsMobileConfig for the lifetime of the view.
 * init decides between create mode and show/edit mode from session and request parameters, checks
 * the matching right, and then either builds an empty config or decrypts and parses the stored
 * one. Each payload page is driven by a helper object wrapped around mobileConfig. onSelectConfig
 * creates one for a new payload and onShowConfig creates one for an existing payload; the matching
 * save or cancel handler commits or discards it, clears the field and switches page. The
 * modifyPayload flag, the shared certificate select lists and the currentPage/pageTitle pair link
 * these steps. onSave then encrypts the whole config back into the policy and persists it.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.macos;

import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.AirPrintPayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.AppStorePayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.CalDavPayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.CardDavPayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.ClientCertificatePayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.DirectoryServicePayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.EasAccountPayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.FirewallPayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.GlobalProxyPayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.ImapPayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.KernelExtensionPolicyPayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.LdapPayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.ManagedDomainsPayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.PasswordPolicyPayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.PrivacyPreferencesPolicyControlPayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.RestrictionPayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.RootCertificatePayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.ScepPayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.SystemPolicyControlPayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.VpnPayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.WebContentFilterPayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.WebclipPayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.WifiPayload;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationJson;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationListJson;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3UploadProgessEventListener;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsAirPrint;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsAppStore;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsCalDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsCardDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsDirectoryService;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsEasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsFirewall;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsFirewallEntry;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsIMAP;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsKernelExtensionPolicy;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsLdap;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsPkcs12Certificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsPolicyConfigType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsPrivacyPreferencesPolicyControl;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsRestrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsRootCertificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsSystemPolicyControl;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsVpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsWebContentFilter;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsWebclip;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsWifi;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;

/**
 * View scope keeps the policy, the config and the open payload helper across postbacks of the same
 * view, which is why the class and everything it holds must be Serializable.
 */
@Named("macOsPolicyModelManager")
@ViewScoped
public class MacOsPolicyModelManager extends MacOsPolicyBaseBean implements Serializable,
        HasScepRenewalBean, PageTitle {

    private static final Logger LOGGER = Logger.getLogger(MacOsPolicyModelManager.class);

    private static final long serialVersionUID = 195467056675605229L;

    public static final String FILE_SIZE_0_MSG = "file_size_0";

    /**
     * Used only by getS3UploadProgress, which asks it for the upload percentage of the current
     * policy.
     */
    @Inject
    private S3UploadProgessEventListener uploadProgessEventListener;

    /**
     * Read in onSave, where isCentralBackend is passed into prepareMacOsPolicyForSave.
     */
    @Inject
    private SystemProperties systemProperties;

    protected boolean showConfiguration;

    protected boolean editConfiguration;

    /**
     * The in-memory profile that every payload helper is built around and edits. It is created
     * empty in create mode, decoded from the policy's stored file by loadMobileConfig otherwise,
     * and encrypted back into the policy by onSave.
     */
    protected MacOsMobileConfig mobileConfig;

    /**
     * True when the stored version string is not made of digits only, computed at the end of init;
     * "1" gives false, while "1.2" or "beta" give true because of the dot or letters.
     */
    protected boolean versionEditable;

    /**
     * Set only on the create path of init and passed to initCustomersForMta so the base class can
     * tell a new policy from an existing one.
     */
    protected boolean createNewParam;

    /**
     * Cached title of the current page, recomputed by changeCurrentPage each time the page changes
     * and returned unchanged by getPageTitle in between.
     */
    private String pageTitle;

    List<SelectItem> selectableAppsMacOs;

    /**
     * Starts empty and is handed to Utilities.getListOfUniqueApps together with the app list built
     * in initSelelectableAppsMacOs.
     */
    protected Map<String, String> mapIdentifierToName = new HashMap<>();

    /**
     * Payload types offered on the catalogue page, taken from MacOsPolicyUtils for the policy type
     * in initSelectItems.
     */
    protected List<SelectItem> selectableConfigGeneral;

    //client certificate - selection
    List<SelectItem> policyClientCertificates;

    //root certificate - selection
    List<SelectItem> policyRootCertificates;

    /**
     * Each payload helper field below holds the editor for the payload page currently open and is
     * null otherwise; onSelectConfig or onShowConfig fills it, and the matching save or cancel
     * handler sets it back to null.
     */
    protected PasswordPolicyPayload passwordPolicyPayload;

    protected RestrictionPayload restrictionPayload;

    protected DirectoryServicePayload directoryServicePayload;

    protected SystemPolicyControlPayload systemPolicyControlPayload;

    protected EasAccountPayload easAccountPayload;

    protected WifiPayload wifiPayload;

    protected VpnPayload vpnPayload;

    protected WebclipPayload webclipPayload;

    protected GlobalProxyPayload globalProxyPayload;

    protected RootCertificatePayload rootCertificatePayload;

    protected ClientCertificatePayload clientCertificatePayload;

    protected CalDavPayload calDavPayload;

    protected CardDavPayload cardDavPayload;

    protected ImapPayload imapPayload;

    protected ScepPayload scepPayload;

    protected ManagedDomainsPayload managedDomainsPayload;

    protected WebContentFilterPayload webContentFilterPayload;

    /**
     * Choices for the web content filter traffic dropdown, built in init with the three keys
     * webkit_filter, socket_filter and webkit_and_socket_filter.
     */
    protected List<SelectItem> webContentFilterTrafficFilterSettings;

    /**
     * Selected traffic key; onTrafficSettingsChange turns it into the filter's two booleans, and
     * onShowConfig derives it back from them. An empty string means neither is set.
     */
    protected String webContentFilterTrafficFilterSetting;

    protected LdapPayload ldapPayload;

    /**
     * These four fields lack the Payload suffix, but their getters and setters use the same short
     * names, so pages bind to them as airPrint, appStore, firewall and kernelExtensionPolicy.
     */
    protected AirPrintPayload airPrint;

    protected AppStorePayload appStore;

    protected FirewallPayload firewall;

    protected KernelExtensionPolicyPayload kernelExtensionPolicy;

    protected PrivacyPreferencesPolicyControlPayload privacyPreferencesPolicyControlPayload;

    @PostConstruct
    public void init() {

        LOGGER.debug("init()");

        // The license check comes before any session or database access.
        userBean.checkSmcLicense(LOGGER);
        // Base-class app reputation setup runs before any payload helper is created; the firewall
        // helper later takes appReputationsMacOs.
        super.initAppReputation();

        // The policy id and type travel between pages in the session, not as request parameters.
        final Long policyId = sessionInformation.getMacOsPolicyId();
        macOsPolicyType = sessionInformation.getMacOsPolicyType();
        // Filled only on the show/edit path with customers reached through the policy's task
        // bundles, and read again in onSave.
        automaticallyAssignedCustomerIds = new ArrayList<>();

        initSelelectableAppsMacOs();

        // Without a policy type neither the catalogue of payload types nor a new policy can be
        // built, so access is refused.
        if (macOsPolicyType == null) {
            LOGGER.error("missing url parameter 'smc_param_macOsPolicyType', rejecting access.");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

            Utilities.navigateToPage("/content/profiles/macos/listPolicies.xhtml");
            return;
        }

        // Fills the type-specific catalogue and both certificate dropdowns with a single blank
        // entry; the show/edit path replaces the dropdowns later.
        initSelectItems(macOsPolicyType);

        // Create mode requires MACOS_PROFILE_CREATE; show and edit of an existing policy are
        // checked further down against MACOS_PROFILE_SHOW or MACOS_PROFILE_UPDATE.
        if (params.getParamAsBoolean("smc_param_createNew")) {
            // create new policy

            //test, whether user has access - if not, put message and return
            if (!SecurityUtilities.hasUserSufficientRights("MACOS_PROFILE_CREATE", true)) {
                LOGGER.error("user has insufficient rights. could not start profile creation mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

                Utilities.navigateToPage("/content/profiles/macos/listPolicies.xhtml");
                return;
            }

            // A new policy always opens editable, and createNewParam later tells
            // initCustomersForMta that there is no stored record yet.
            createNewParam = true;
            editMode = true;

            // A new policy starts at version "1" with the localized product name as description.
            // Its config is created in memory for the current customer, and the certificate lists
            // keep only their blank entries because nothing has been imported yet.
            policy = macOsPolicyService.create(macOsPolicyType);
            policy.setVersion("1");
            policy.setDescription(Utilities.getLocalizedMessage("general_product_name"));

            mobileConfig = ManagedObjectUtils.createMacOsMobileConfig(policy, macOsPolicyType,
                    userBean.getCurrentCustomerName());

        } else {

            // Neither create mode nor a policy id in the session means the request cannot be
            // served.
            if (policyId == null) {
                // could not determine what to do
                LOGGER.error("could not determine which mode is requested, rejecting access.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

                Utilities.navigateToPage("/content/profiles/macos/listPolicies.xhtml");
                return;
            } else {
                // edit or show existing policy

                //test, whether user has access - if not, put message and return

                editMode = params.getParamAsBoolean("smc_param_editMode");

                if (editMode && !SecurityUtilities.hasUserSufficientRights("MACOS_PROFILE_UPDATE",
                        true)) {
                    LOGGER.error("user has insufficient rights. could not start profile edit mode.");
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

                    Utilities.navigateToPage("/content/profiles/macos/listPolicies.xhtml");
                    return;
                } else if (!editMode && !SecurityUtilities.hasUserSufficientRights("MACOS_PROFILE_SHOW",
                        true)) {
                    LOGGER.error("user has insufficient rights. could not start profile show mode.");
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

                    Utilities.navigateToPage("/content/profiles/macos/listPolicies.xhtml");
                    return;
                }

                try {

                    // The lookup is restricted to the customer's assigned customers; the metamodel
                    // attributes name the assigned customers and managed object properties as
                    // associations requested together with the policy.
                    policy = macOsPolicyService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(policyId, true,
                            true, new Object[] {
                                    MacOsPolicy_.assignedCustomers, MacOsPolicy_.managedObjectProperties });

                    // remember the customers assigned through task bundles
                    List<TaskBundle> taskBundles = policy.getTaskBundles();

                    // Customers assigned through any task bundle are remembered so onSave can hand
                    // them to addAssignedCustomers. Since this is a List, a customer reached
                    // through two bundles is added twice.
                    for (TaskBundle tb : taskBundles) {
                        for (Customer cus : tb.getAssignedCustomers()) {
                            automaticallyAssignedCustomerIds.add(cus.getCustomerId());
                        }
                    }

                    // The name is edited in tmpPolicyName and copied back to the policy only after
                    // onSave has validated it.
                    tmpPolicyName = policy.getName();

                } catch (ObjectNotFoundException e) {

                    // A missing policy shows could_not_find, while database or uniqueness errors
                    // show the generic error_occurred; both return to the list.
                    LOGGER.error(String.format("%s: %s", "could not find macos profile with id " + policyId, e
                            .getMessage()));
                    LOGGER.debug("Stacktrace of caught error", e);

                    Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                    Utilities.navigateToPage("/content/profiles/macos/listPolicies.xhtml");
                    return;

                } catch (PersistenceOperationException | NonUniqueException e) {

                    LOGGER.error("could not find macos profile with id " + policyId + " - database error", e);
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    Utilities.navigateToPage("/content/profiles/macos/listPolicies.xhtml");
                    return;
                }
            }

            // The stored policy's type overrides the type from the session, so the payload
            // catalogue and later decisions follow the record itself.
            macOsPolicyType = policy.getMacOsPolicyType();

            // On any read or decode failure loadMobileConfig queues an error and navigation, but
            // it returns only from itself, so init goes on with the statements below.
            loadMobileConfig();

            // The lists from initSelectItems are replaced by fresh ones without the blank entry,
            // which are then filled from the certificates found in the loaded config.
            policyClientCertificates = new ArrayList<>();
            policyRootCertificates = new ArrayList<>();

            MacOsPolicyUtils.setUpCertificateLists(mobileConfig, policyClientCertificates, policyRootCertificates);
            MacOsPolicyUtils.setDescriptionsForPayload(mobileConfig);
        }

        // Runs on both paths, after createNewParam has its final value.
        super.initCustomersForMta(createNewParam);

        // Needs policy, so it comes after both the create and the load branch.
        scepRenewal.initScepRenewalDuration(policy);

        // The title for showPolicy depends on editMode, so the page is set only after editMode has
        // been decided on both paths.
        changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");

        // Example: the new policy's version "1" makes the version field read-only, while a stored
        // version such as "2.0" stays editable.
        versionEditable = !NumberUtils.isDigits(policy.getVersion());

        //populate traffic filter selection for the web content filter
        webContentFilterTrafficFilterSetting = "";
        webContentFilterTrafficFilterSettings = new ArrayList<>();
        webContentFilterTrafficFilterSettings.add(new SelectItem("webkit_filter",
                Utilities.getLocalizedMessage("config_macos_editConfiguration_webcontentfilter_filterBrowsers")));
        webContentFilterTrafficFilterSettings.add(new SelectItem("socket_filter",
                Utilities.getLocalizedMessage("config_macos_editConfiguration_webcontentfilter_filterSockets")));
        webContentFilterTrafficFilterSettings.add(new SelectItem("webkit_and_socket_filter",
                Utilities.getLocalizedMessage("config_macos_editConfiguration_webcontentfilter_browser_and_socket")));
    }

    private void initSelectItems(final MacOsPolicyType type) {

        // The blank first entry lets a dropdown show that no certificate is chosen;
        // isPolicyClientCertificatesEmpty treats a list holding only that entry as empty.
        selectableConfigGeneral = MacOsPolicyUtils.getSelectableConfigGeneral(type);
        policyClientCertificates = new ArrayList<>();
        policyClientCertificates.add(new SelectItem("", ""));
        policyRootCertificates = new ArrayList<>();
        policyRootCertificates.add(new SelectItem("", ""));
    }

    protected void initSelelectableAppsMacOs() {

        // Builds the app dropdown for macOS from the device and application services; the two null
        // arguments are passed through as given.
        selectableAppsMacOs = Utilities.getListOfUniqueApps(deviceService, applicationService, null, OsPlatform.macos,
                mapIdentifierToName, null);
    }

    /**
     * Saves the modifications into this object.
     *
     * @return a String to navigate to the next page
     */
    public String onSave() {

        // Save stops at the first failed check and returns an empty outcome, which keeps the user
        // on the same page with the queued messages.
        LOGGER.debug("save()");

        // Base-class pre-save check; when it fails it decides on its own messages.
        if (!checkSave(false)) {
            return "";
        }

        // A blank name attaches the standard JSF required message to the name input field itself
        // instead of adding a global message.
        if (StringUtils.isBlank(tmpPolicyName)) {
            Utilities.addErrorToComponent("macOsPolicyForm:macOsPolicyName", "javax.faces.component.UIInput.REQUIRED",
                    "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        //save name of policy
        policy.setName(tmpPolicyName);

        // assign policy to customer for customer accounts
        if (sessionInformation.isMtaWorkingInMtaAccount()) {

            LOGGER.debug("adding assigned customers to object");

            // in case there were already assigned customer, reset it
            policy.getAssignedCustomers().clear();

            policy.getAssignedCustomers().add(sessionInformation.getCurrentCustomer());

            addAssignedCustomers(automaticallyAssignedCustomerIds, policy, customers);
        }

        // Only stored policies get their version advanced; a new policy has no managed object id
        // yet and keeps "1".
        if (policy.getManagedObjectId() != null) {
            policy.setVersion(ManagedObjectUtils.getNextManagedObjectVersion(policy));
        }

        // A config with no payloads is never persisted.
        if (mobileConfig == null || mobileConfig.isEmpty()) {
            LOGGER.info("could not save macos policy, because it is empty");
            Utilities.addGlobalMessageToContext("config_macos_policy_is_empty", FacesMessage.SEVERITY_ERROR);

            return "";
        }

        // The key is derived for the session's current customer and wiped in the finally block
        // whether encryption succeeds or fails.
        final byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(sessionInformation
                .getCurrentCustomerId());
        try {
            // Serializes and encrypts mobileConfig into the policy; an IO or encryption failure
            // aborts the save before anything is written to the database.
            ManagedObjectUtils.prepareMacOsPolicyForSave(policy, mobileConfig, encryptionKey, systemProperties
                    .isCentralBackend());
        } catch (IOException | EncryptionException e) {
            LOGGER.error(e.getMessage(), e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        } finally {
            CommonUtilities.clearByteArrays(encryptionKey);
        }

        // Certificate expiry dates, per-app VPN data and the SCEP renewal duration are all derived
        // from mobileConfig and set on the policy before it is persisted, so they are stored
        // together with it.
        ManagedObjectUtils.initPolicyCertExpiryDates(policy, mobileConfig);

        ManagedObjectUtils.initPerAppVpnsMacOs(policy, mobileConfig);

        scepRenewal.setScepRenewalDuration(policy, mobileConfig);

        try {

            // Device renewal properties are cleaned up only after a successful save, when the
            // managed object id also exists for a new policy.
            macOsPolicyService.save(policy, sessionInformation.getLoggedInUserName());
            scepRenewal.removeRenewalDevicePropertiesIfNeccessary(policy.getManagedObjectId(), mobileConfig);

        } catch (NonUniqueException e) {

            // A uniqueness violation is reported as a duplicate policy name and keeps the user on
            // the page with their edits intact.
            Utilities.addGlobalMessageToContext("config_macos_policy_name_alreadyExists",
                    FacesMessage.SEVERITY_ERROR);
            return "";

        } catch (ConcurrentModificationException cme) {

            // Another user saved first; the latest version is reloaded together with its config,
            // which replaces the unsaved edits in this view, and the user stays on the page with
            // could_not_save.
            LOGGER.warn(String.format("%s: %s", "could not save macos policy \"" + policy + "\"", cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);

            //load latest version and put errormessage
            try {

                policy = macOsPolicyService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(
                        policy.getManagedObjectId(), false, false);
                loadMobileConfig();

            } catch (ObjectNotFoundException ex) {

                LOGGER.info(String.format("%s: %s", "macos policy is deleted " + policy, ex.getMessage()));
                LOGGER.debug("Stacktrace of caught error", ex);

                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                // The policy was deleted in the meantime, so there is nothing to show and the user
                // is redirected to the start page.
                return "/content/index.xhtml?faces-redirect=true";

            } catch (PersistenceOperationException | NonUniqueException e) {

                LOGGER.error("could not find macos policy with id " + policy.getManagedObjectId()
                        + " - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "/content/index.xhtml?faces-redirect=true";
            }

            Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
            return "";

        } catch (PersistenceOperationException e) {
            // Any other persistence failure during save sends the user to the start page.
            LOGGER.error("could not save macos policy with id " + policy.getManagedObjectId() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

            return "/content/index.xhtml?faces-redirect=true";
        }

        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        // The redirect makes the browser request the list freshly, so a reload does not resubmit
        // the save.
        return "/content/profiles/macos/listPolicies.xhtml" + "?faces-redirect=true";
    }

    public void onTrafficSettingsChange() {
        // Maps the dropdown key to the two flags: webkit_filter sets browsers only, socket_filter
        // sets sockets only, webkit_and_socket_filter sets both, and any other value, including
        // the empty default, clears both. The field must not be null, since equals is called on
        // it.
        if (webContentFilterTrafficFilterSetting.equals("webkit_filter")) {
            //only Browsers
            webContentFilterPayload.getTmpWebContentFilter().setFilterBrowsers(true);
            webContentFilterPayload.getTmpWebContentFilter().setFilterSockets(false);

        } else if (webContentFilterTrafficFilterSetting.equals("socket_filter")) {
            //only Sockets
            webContentFilterPayload.getTmpWebContentFilter().setFilterBrowsers(false);
            webContentFilterPayload.getTmpWebContentFilter().setFilterSockets(true);

        } else if (webContentFilterTrafficFilterSetting.equals("webkit_and_socket_filter")) {
            //one configuration of both Sockets and Browsers
            webContentFilterPayload.getTmpWebContentFilter().setFilterBrowsers(true);
            webContentFilterPayload.getTmpWebContentFilter().setFilterSockets(true);

        } else {
            webContentFilterPayload.getTmpWebContentFilter().setFilterBrowsers(false);
            webContentFilterPayload.getTmpWebContentFilter().setFilterSockets(false);
        }

    }

    public void onAddNewConfig() {
        // Opens the payload catalogue for the policy type, where onSelectConfig is triggered.
        LOGGER.debug("onAddNewConfig()");

        setCurrentPageToPayloadConfiguration();
    }

    @Override
    public void changeCurrentPage(String page) {
        // Every page switch should go through here so that pageTitle stays in step with
        // currentPage.
        currentPage = page;
        pageTitle = calculatePageTitle();
    }

    public void onSelectConfig(String configOption) {

        LOGGER.debug("onSelectConfig()");

        // configOption must be an enum constant name; valueOf throws IllegalArgumentException for
        // any other non-empty string.
        if (!StringUtils.isEmpty(configOption)) {

            configType = MacOsPolicyConfigType.valueOf(configOption);
            // False marks the payload as new, so its cancel handler removes it from mobileConfig
            // and returns to the catalogue instead of showPolicy.
            modifyPayload = false;

            switch (configType) {
            case calDAV:
                // Multi-instance payloads are built around a fresh empty object and filled with
                // defaults by initDefault before the page opens.
                calDavPayload = new CalDavPayload(mobileConfig, new MacOsCalDAV());
                calDavPayload.initDefault();

                changeCurrentPage("/content/profiles/macos/configs/calDav.xhtml");
                break;
            case cardDAV:
                cardDavPayload = new CardDavPayload(mobileConfig, new MacOsCardDAV());
                cardDavPayload.initDefault();

                changeCurrentPage("/content/profiles/macos/configs/cardDav.xhtml");
                break;
            case easAccount:
                easAccountPayload = new EasAccountPayload(mobileConfig, new MacOsEasAccount());
                easAccountPayload.initDefault();

                changeCurrentPage("/content/profiles/macos/configs/eas.xhtml");
                break;
            case imap:
                imapPayload = new ImapPayload(mobileConfig, new MacOsIMAP());
                imapPayload.initDefault();

                changeCurrentPage("/content/profiles/macos/configs/imap.xhtml");
                break;
            case managedDomains:
                // Managed domains, global proxy and password policy are single-instance payloads
                // and are built from mobileConfig alone.
                managedDomainsPayload = new ManagedDomainsPayload(mobileConfig);
                managedDomainsPayload.init();
                changeCurrentPage("/content/profiles/macos/configs/managedDomains.xhtml");
                break;
            case globalProxy:
                globalProxyPayload = new GlobalProxyPayload(mobileConfig);
                changeCurrentPage("/content/profiles/macos/configs/globalProxy.xhtml");
                break;
            case passwordPolicy:
                passwordPolicyPayload = new PasswordPolicyPayload(mobileConfig);
                passwordPolicyPayload.initDefault();

                changeCurrentPage("/content/profiles/macos/configs/passwordPolicies.xhtml");
                break;
            case pkcs12Certificate:
                // Certificate-aware helpers receive the shared certificate dropdown lists instead
                // of copies, so they all work on the same lists this bean exposes.
                clientCertificatePayload = new ClientCertificatePayload(mobileConfig, new MacOsPkcs12Certificate(),
                        policyClientCertificates);
                clientCertificatePayload.initDefault();

                changeCurrentPage("/content/profiles/macos/configs/clientCert.xhtml");
                break;
            case restrictions:
                restrictionPayload = new RestrictionPayload(mobileConfig, new MacOsRestrictions());
                // Restriction defaults are set through MacOsPolicyUtils on the helper's working
                // copy rather than by an initDefault call.
                MacOsPolicyUtils.setRestrictionsDefaultValues(restrictionPayload.getTmpRestrictions());

                changeCurrentPage("/content/profiles/macos/configs/restrictions.xhtml");
                break;
            case directoryService:
                directoryServicePayload = new DirectoryServicePayload(mobileConfig, new MacOsDirectoryService());
                directoryServicePayload.initDefault();
                changeCurrentPage("/content/profiles/macos/configs/directoryService.xhtml");
                break;
            case systemPolicyControl:
                systemPolicyControlPayload = new SystemPolicyControlPayload(mobileConfig,
                        new MacOsSystemPolicyControl());
                systemPolicyControlPayload.initDefault();

                changeCurrentPage("/content/profiles/macos/configs/systemPolicyControl.xhtml");
                break;
            case rootCertificate:
                rootCertificatePayload = new RootCertificatePayload(mobileConfig, new MacOsRootCertificate(),
                        policyRootCertificates);
                rootCertificatePayload.initDefault();

                changeCurrentPage("/content/profiles/macos/configs/rootCert.xhtml");
                break;
            case scep:
                scepPayload = new ScepPayload(mobileConfig, policyClientCertificates);
                scepPayload.init();
                changeCurrentPage("/content/profiles/macos/configs/scep.xhtml");
                break;
            case vpn:
                vpnPayload = new VpnPayload(mobileConfig, new MacOsVpn(), policyClientCertificates);
                vpnPayload.init();

                changeCurrentPage("/content/profiles/macos/configs/vpn.xhtml");
                break;
            case webClip:
                webclipPayload = new WebclipPayload(mobileConfig, new MacOsWebclip());
                webclipPayload.init();

                changeCurrentPage("/content/profiles/macos/configs/webclip.xhtml");
                break;
            case webContentFilter:
                webContentFilterPayload = new WebContentFilterPayload(mobileConfig, new MacOsWebContentFilter());
                webContentFilterPayload.init();

                changeCurrentPage("/content/profiles/macos/configs/webContentFilter.xhtml");
                break;
            case wifi:
                wifiPayload = new WifiPayload(mobileConfig, new MacOsWifi(), policyRootCertificates,
                        policyClientCertificates);
                wifiPayload.initDefault();

                changeCurrentPage("/content/profiles/macos/configs/wifi.xhtml");
                break;
            case ldap:
                ldapPayload = new LdapPayload(mobileConfig, new MacOsLdap());
                ldapPayload.initDefault();

                changeCurrentPage("/content/profiles/macos/configs/ldap.xhtml");
                break;
            case airPrint:
                // AirPrint, App Store, firewall, kernel extension policy and privacy preferences
                // get no default initialisation here.
                airPrint = new AirPrintPayload(mobileConfig, new MacOsAirPrint());

                changeCurrentPage("/content/profiles/macos/configs/airprint.xhtml");
                break;
            case appStore:
                appStore = new AppStorePayload(mobileConfig, new MacOsAppStore());

                changeCurrentPage("/content/profiles/macos/configs/appStore.xhtml");
                break;

            case firewall:
                // The firewall helper takes the base class's app reputation list so the page can
                // offer app groups.
                firewall = new FirewallPayload(mobileConfig, new MacOsFirewall(), appReputationsMacOs);

                changeCurrentPage("/content/profiles/macos/configs/firewall.xhtml");
                break;
            case kernelExtensionPolicy:
                kernelExtensionPolicy = new KernelExtensionPolicyPayload(mobileConfig, new MacOsKernelExtensionPolicy(), params);
                changeCurrentPage("/content/profiles/macos/configs/kernelExtensionPolicy.xhtml");
                break;
            case privacyPreferencesPolicyControlPayload:
                privacyPreferencesPolicyControlPayload = new PrivacyPreferencesPolicyControlPayload(mobileConfig, new MacOsPrivacyPreferencesPolicyControl(), params);
                // The anti-virus settings option is switched on only for a newly selected privacy
                // preferences payload; onShowConfig leaves it as the helper sets it.
                privacyPreferencesPolicyControlPayload.setDalvavioAntiVirusSettingsEnabled(true);
                changeCurrentPage("/content/profiles/macos/configs/privacyPreferencesPolicyControl.xhtml");
                break;
            default:
                // do nothing
                break;
            }
        } else {

            // An empty selection leaves the current page and all helpers unchanged.
            Utilities.addGlobalMessageToContext("general_no_configuration_selected", FacesMessage.SEVERITY_WARN);
        }
    }

    public void onCancelSelectConfig() {
        LOGGER.debug("onCancelSelectConfig()");

        // Only the page changes; no helper is cleared.
        changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
    }

    /**
     * Show configuration from config list
     */
    public void onShowConfig() {

        LOGGER.debug("onShowConfig()");

        // The create flag is read before the request parameters are copied and added back
        // afterwards, so create mode survives the copy.
        boolean tmpCreateNew = params.getParamAsBoolean("smc_param_createNew");
        Map<String, String> paramMap = FacesContext.getCurrentInstance().getExternalContext()
                .getRequestParameterMap();
        params.copyRequestParameters(paramMap);

        if (tmpCreateNew) {
            params.addRequestParameter("smc_param_createNew", "1");
        }

        // True means an existing payload is being edited, so cancelling returns to showPolicy
        // without removing anything from mobileConfig.
        modifyPayload = true;
        final String uuid = params.getAsStringParam("smc_param_objectId");
        editMode = params.getParamAsBoolean("smc_param_editMode");
        String tmpConfigType = params.getAsStringParam("smc_param_profileConfigType");

        // The payload type string picks the branch. A switch on a null String throws
        // NullPointerException, so the parameter must be present; an unmatched type does nothing.
        switch (tmpConfigType) {
        case "com.apple.caldav.account":

            // Multi-instance payloads are found by PayloadUUID; if no entry matches, no helper is
            // created and the page stays as it was.
            for (MacOsCalDAV calDAV : mobileConfig.getCalDAVs()) {
                if (calDAV.getPayloadUUID().equals(uuid)) {
                    calDavPayload = new CalDavPayload(mobileConfig, calDAV);
                    calDavPayload.prepareEdit();

                    changeCurrentPage("/content/profiles/macos/configs/calDav.xhtml");
                    // This break leaves only the for loop; the break after the loop leaves the
                    // switch.
                    break;
                }
            }
            break;
        case "com.apple.carddav.account":

            for (MacOsCardDAV cardDAV : mobileConfig.getCardDAVs()) {
                if (cardDAV.getPayloadUUID().equals(uuid)) {
                    cardDavPayload = new CardDavPayload(mobileConfig, cardDAV);
                    cardDavPayload.prepareEdit();

                    changeCurrentPage("/content/profiles/macos/configs/cardDav.xhtml");
                    break;
                }
            }
            break;
        case "com.apple.ews.account":

            for (MacOsEasAccount eas : mobileConfig.getEasAccounts()) {
                if (eas.getPayloadUUID().equals(uuid)) {
                    // EAS, VPN, Wi-Fi, LDAP, restrictions, directory service and system policy
                    // control are edited on a getClone copy. CalDAV, CardDAV, IMAP, certificates,
                    // web clips and content filters are wrapped as the stored object itself.
                    easAccountPayload = new EasAccountPayload(mobileConfig, eas.getClone());
                    easAccountPayload.prepareEdit();

                    changeCurrentPage("/content/profiles/macos/configs/eas.xhtml");
                    break;
                }
            }
            break;
        case "com.apple.mail.managed":

            for (MacOsIMAP imap : mobileConfig.getIMAPs()) {
                if (imap.getPayloadUUID().equals(uuid)) {
                    imapPayload = new ImapPayload(mobileConfig, imap);
                    // The IMAP helper needs its select options filled before prepareEdit loads the
                    // stored values.
                    imapPayload.initSelectables();
                    imapPayload.prepareEdit();

                    changeCurrentPage("/content/profiles/macos/configs/imap.xhtml");
                    break;
                }
            }
            break;
        case "com.apple.proxy.http.global":

            // Single-instance payloads need no UUID lookup; the helper reads them directly from
            // mobileConfig.
            globalProxyPayload = new GlobalProxyPayload(mobileConfig);
            changeCurrentPage("/content/profiles/macos/configs/globalProxy.xhtml");
            break;
        case "com.apple.domains":

            managedDomainsPayload = new ManagedDomainsPayload(mobileConfig);
            managedDomainsPayload.init();
            changeCurrentPage("/content/profiles/macos/configs/managedDomains.xhtml");
            break;
        case "com.apple.mobiledevice.passwordpolicy":

            passwordPolicyPayload = new PasswordPolicyPayload(mobileConfig);
            changeCurrentPage("/content/profiles/macos/configs/passwordPolicies.xhtml");
            break;
        case "com.apple.security.pkcs12":

            for (MacOsPkcs12Certificate pkcs12Certificate : mobileConfig.getPkcs12Certificates()) {
                if (pkcs12Certificate.getPayloadUUID().equals(uuid)) {
                    clientCertificatePayload = new ClientCertificatePayload(mobileConfig, pkcs12Certificate,
                            policyClientCertificates);
                    clientCertificatePayload.prepareEdit();

                    changeCurrentPage("/content/profiles/macos/configs/clientCert.xhtml");
                    break;
                }
            }
            break;
        case "com.apple.applicationaccess":

            restrictionPayload = new RestrictionPayload(mobileConfig, mobileConfig.getRestrictions().getClone());
            changeCurrentPage("/content/profiles/macos/configs/restrictions.xhtml");
            break;
        case "com.apple.DirectoryService.managed":

            directoryServicePayload = new DirectoryServicePayload(mobileConfig, mobileConfig.getDirectoryService()
                    .getClone());
            // Unlike the other edit paths, the directory service clone gets initDefault instead of
            // prepareEdit.
            directoryServicePayload.initDefault();
            changeCurrentPage("/content/profiles/macos/configs/directoryService.xhtml");
            break;
        case "com.apple.systempolicy.control":

            systemPolicyControlPayload = new SystemPolicyControlPayload(mobileConfig, mobileConfig
                    .getSystemPolicyControl().getClone());
            systemPolicyControlPayload.prepareEdit();

            changeCurrentPage("/content/profiles/macos/configs/systemPolicyControl.xhtml");
            break;
        case "com.apple.security.root":

            for (MacOsRootCertificate rootCertificate : mobileConfig.getRootCertificates()) {
                if (rootCertificate.getPayloadUUID().equals(uuid)) {
                    rootCertificatePayload = new RootCertificatePayload(mobileConfig, rootCertificate,
                            policyRootCertificates);
                    rootCertificatePayload.prepareEdit();

                    changeCurrentPage("/content/profiles/macos/configs/rootCert.xhtml");
                    break;
                }
            }
            break;
        case "com.apple.security.scep":

            scepPayload = new ScepPayload(mobileConfig, policyClientCertificates);
            scepPayload.init();
            changeCurrentPage("/content/profiles/macos/configs/scep.xhtml");
            break;
        case "com.apple.vpn.managed":

            for (MacOsVpn vpn : mobileConfig.getVpns()) {
                if (vpn.getPayloadUUID().equals(uuid)) {
                    vpnPayload = new VpnPayload(mobileConfig, vpn.getClone(), policyClientCertificates);
                    vpnPayload.init();
                    vpnPayload.prepareEdit();

                    changeCurrentPage("/content/profiles/macos/configs/vpn.xhtml");
                    break;
                }
            }
            break;
        case "com.apple.webClip.managed":

            for (MacOsWebclip webclip : mobileConfig.getWebclips()) {
                if (webclip.getPayloadUUID().equals(uuid)) {
                    // The web clip's stored icon is passed to the helper separately and no further
                    // preparation is called.
                    webclipPayload = new WebclipPayload(mobileConfig, webclip, webclip.getIcon());

                    changeCurrentPage("/content/profiles/macos/configs/webclip.xhtml");
                    break;
                }
            }
            break;
        case "com.apple.webcontent-filter": {

            for (MacOsWebContentFilter webContentFilter : mobileConfig.getWebContentFilters()) {

                // Unlike the other lookups this loop has no break, so it goes on checking the
                // remaining filters after a match.
                if (webContentFilter.getPayloadUUID().equals(uuid)) {

                    webContentFilterPayload = new WebContentFilterPayload(mobileConfig, webContentFilter);
                    webContentFilterPayload.init();
                    webContentFilterPayload.prepareEdit();

                    //populate webContentFilterTrafficFilterSetting
                    boolean trafficBrowser = webContentFilterPayload.getTmpWebContentFilter().getFilterBrowsers();
                    boolean trafficSocket = webContentFilterPayload.getTmpWebContentFilter().getFilterSockets();
                    if (trafficBrowser && !trafficSocket) {
                        webContentFilterTrafficFilterSetting = "webkit_filter";
                    } else if (!trafficBrowser && trafficSocket) {
                        webContentFilterTrafficFilterSetting = "socket_filter";
                    } else if (trafficBrowser && trafficSocket) {
                        webContentFilterTrafficFilterSetting = "webkit_and_socket_filter";
                    } else {
                        webContentFilterTrafficFilterSetting = "";
                    }

                    changeCurrentPage("/content/profiles/macos/configs/webContentFilter.xhtml");
                }
            }
            break;
        }
        case "com.apple.wifi.managed":

            for (MacOsWifi wifi : mobileConfig.getWifis()) {
                if (wifi.getPayloadUUID().equals(uuid)) {
                    wifiPayload = new WifiPayload(mobileConfig, wifi.getClone(), policyRootCertificates,
                            policyClientCertificates);
                    wifiPayload.initSelectables();
                    wifiPayload.prepareEdit();

                    changeCurrentPage("/content/profiles/macos/configs/wifi.xhtml");
                    break;
                }
            }
            break;
        case "com.apple.ldap.account":

            for (MacOsLdap ldap : mobileConfig.getMacOsLdaps()) {
                if (ldap.getPayloadUUID().equals(uuid)) {
                    ldapPayload = new LdapPayload(mobileConfig, ldap.getClone());
                    ldapPayload.initSelectables();
                    ldapPayload.prepareEdit();

                    changeCurrentPage("/content/profiles/macos/configs/ldap.xhtml");
                    break;
                }
            }
            break;
        case "com.apple.airprint":

            airPrint = new AirPrintPayload(mobileConfig, mobileConfig.getAirPrint());

            changeCurrentPage("/content/profiles/macos/configs/airprint.xhtml");
            break;
        case "com.apple.appstore":

            appStore = new AppStorePayload(mobileConfig, mobileConfig.getAppStore());

            changeCurrentPage("/content/profiles/macos/configs/appStore.xhtml");
            break;
        case "com.apple.security.firewall":

            // After the helper is built, initFirewall restores the app groups that were chosen
            // earlier from the policy's properties.
            firewall = new FirewallPayload(mobileConfig, mobileConfig.getFirewall(), appReputationsMacOs);
            initFirewall();

            changeCurrentPage("/content/profiles/macos/configs/firewall.xhtml");
            break;
        case "com.apple.syspolicy.kernel-extension-policy":
            // Kernel extension and privacy preferences wrap the stored object directly and also
            // receive the request parameters.
            kernelExtensionPolicy = new KernelExtensionPolicyPayload(mobileConfig, mobileConfig.getKernelExtensionPolicy(), params);

            changeCurrentPage("/content/profiles/macos/configs/kernelExtensionPolicy.xhtml");
            break;
        case "com.apple.TCC.configuration-profile-policy":
            privacyPreferencesPolicyControlPayload = new PrivacyPreferencesPolicyControlPayload(mobileConfig, mobileConfig.getPrivacyPreferencesPolicyControl(), params);

            changeCurrentPage("/content/profiles/macos/configs/privacyPreferencesPolicyControl.xhtml");
            break;
        default:
            break;
        }
    }

    void loadMobileConfig() {
        // The key starts as an empty array so the finally block always has something to clear,
        // even when key generation throws.
        MdmFileInputStream in = null;
        byte[] decryptionKey = new byte[]{};

        try {
            // The key belongs to the policy's own customer, which can differ from the session
            // customer used when saving.
            decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(policy.getCustomer()
                    .getCustomerId());

            in = new MdmFileInputStream(policy.getCustomer(), policy.getMdmFile(), decryptionKey);

            // The whole decrypted file is read into memory and parsed as a property list.
            byte[] data = IOUtils.toByteArray(in);

            mobileConfig = MacOsMobileConfig.fromPlist(data);
            // The description lives on the policy record and is copied into the config, so the
            // policy is the source for it.
            mobileConfig.setDescription(policy.getDescription());

        } catch (Exception e) {

            LOGGER.error("could not load macos policy from file \"" + policy.getMdmFile().getFileName() + "\"", e);

            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

            Utilities.navigateToPage("/content/profiles/macos/listPolicies.xhtml");
            return;
        } finally {
            // The key is wiped and the stream is closed quietly whether or not loading succeeded.
            CommonUtilities.clearByteArrays(decryptionKey);
            if (in != null) {
                IOUtils.closeQuietly(in);
            }
        }
    }

    public void onCancelConfig() {
        LOGGER.debug("onCancelConfig()");

        // A generic cancel clears most helpers but leaves the password policy, global proxy,
        // client certificate, SCEP and managed domain helpers set, and it never removes anything
        // from mobileConfig.
        easAccountPayload = null;
        rootCertificatePayload = null;
        vpnPayload = null;
        webclipPayload = null;
        webContentFilterPayload = null;
        wifiPayload = null;

        calDavPayload = null;
        cardDavPayload = null;
        imapPayload = null;
        ldapPayload = null;

        restrictionPayload = null;
        directoryServicePayload = null;
        systemPolicyControlPayload = null;

        airPrint = null;

        appStore = null;

        firewall = null;
        kernelExtensionPolicy = null;
        privacyPreferencesPolicyControlPayload = null;

        // Editing an existing payload returns to the policy page; abandoning a new one returns to
        // the catalogue.
        if (modifyPayload) {

            changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");

        } else {

            setCurrentPageToPayloadConfiguration();
        }
    }

    /**
     * Delete configuration from config list
     */
    public void onDeleteConfig() {
        LOGGER.debug("onDeleteConfig()");

        // The request parameters are copied in the same way as in onShowConfig, and the same type
        // string and UUID identify the payload.
        Map<String, String> paramMap = FacesContext.getCurrentInstance().getExternalContext()
                .getRequestParameterMap();
        params.copyRequestParameters(paramMap);

        final String uuid = params.getAsStringParam("smc_param_objectId");
        String tmpConfigType = params.getAsStringParam("smc_param_profileConfigType");

        switch (tmpConfigType) {
        case "com.apple.caldav.account":
            // Multi-instance payloads are removed by UUID through their helper's static remover;
            // single-instance ones need only mobileConfig.
            CalDavPayload.removeCalDAV(mobileConfig, uuid);
            break;
        case "com.apple.carddav.account":
            CardDavPayload.removeCardDAV(mobileConfig, uuid);
            break;
        case "com.apple.ews.account":
            EasAccountPayload.removeEasAccount(mobileConfig, uuid);
            break;
        case "com.apple.mail.managed":
            ImapPayload.removeIMAP(mobileConfig, uuid);
            break;
        case "com.apple.proxy.http.global":
            GlobalProxyPayload.removeGlobalProxy(mobileConfig);
            break;
        case "com.apple.domains":
            ManagedDomainsPayload.removeManagedDomains(mobileConfig);
            break;
        case "com.apple.mobiledevice.passwordpolicy":
            PasswordPolicyPayload.removePasswordPolicy(mobileConfig);
            break;
        case "com.apple.security.pkcs12":
            // Certificate removals also receive both dropdown lists, together with the UUID.
            ClientCertificatePayload.removeClientCert(mobileConfig, policyClientCertificates, policyRootCertificates,
                    uuid);
            break;
        case "com.apple.applicationaccess":
            RestrictionPayload.removeRestrictions(mobileConfig);
            break;
        case "com.apple.DirectoryService.managed":
            DirectoryServicePayload.removeDirectoryService(mobileConfig);
            break;
        case "com.apple.systempolicy.control":
            SystemPolicyControlPayload.removeSystemPolicyControl(mobileConfig);
            break;
        case "com.apple.security.root":
            RootCertificatePayload.removeRootCert(mobileConfig, policyClientCertificates, policyRootCertificates,
                    uuid);
            break;
        case "com.apple.security.scep":
            ScepPayload.removeScep(mobileConfig, policyClientCertificates);
            break;
        case "com.apple.vpn.managed":
            VpnPayload.removeVpn(mobileConfig, uuid);
            break;
        case "com.apple.webClip.managed":
            WebclipPayload.removeWebclip(mobileConfig, uuid);
            break;
        case "com.apple.webcontent-filter":
            WebContentFilterPayload.removeWebContentFilter(mobileConfig, uuid);
            break;
        case "com.apple.wifi.managed":
            WifiPayload.removeWifi(mobileConfig, uuid);
            break;
        case "com.apple.ldap.account":
            LdapPayload.removeLdap(mobileConfig, uuid);
            break;
        case "com.apple.airprint":
            // These single-instance payloads are removed by setting their slot in mobileConfig to
            // null. The page is not changed afterwards.
            mobileConfig.setAirPrint(null);
            break;
        case "com.apple.appstore":
            mobileConfig.setAppStore(null);
            break;
        case "com.apple.security.firewall":
            mobileConfig.setFirewall(null);
            break;
        case "com.apple.syspolicy.kernel-extension-policy":
            mobileConfig.setKernelExtensionPolicy(null);
            break;
        case "com.apple.TCC.configuration-profile-policy":
            mobileConfig.setPrivacyPreferencesPolicyControl(null);
            break;
        default:
            break;
        }
    }

    public boolean isPolicyClientCertificatesEmpty() {

        // Counts a list holding only the blank placeholder as empty: [("","")] gives true, while
        // [("",""), ("abc","Cert")] gives false.
        return policyClientCertificates.isEmpty() ||
                (policyClientCertificates.size() == 1 && policyClientCertificates.get(0).getValue().toString()
                        .isEmpty());
    }

    /* ###########################################
     * methods for payload - onSave
     * ###########################################
     */

    protected void setCurrentPageToPayloadConfiguration() {

        // Only the device type opens the device catalogue; any other value, including null, opens
        // the user catalogue.
        if (MacOsPolicyType.device.equals(macOsPolicyType)) {
            changeCurrentPage("/content/profiles/macos/configs/generalConfigDevice.xhtml");
        } else {
            changeCurrentPage("/content/profiles/macos/configs/generalConfigUser.xhtml");
        }
    }

    public void onSavePasswordPolicies() {

        LOGGER.debug("onSavePasswordPolicies()");

        // The typical save step: the helper writes its working values into mobileConfig, then the
        // field is cleared and showPolicy opens again. Nothing reaches the database until onSave.
        passwordPolicyPayload.onSave();
        passwordPolicyPayload = null;

        changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
    }

    public void onCancelPasswordPolicies() {

        LOGGER.debug("onCancelPasswordPolicies()");

        // The typical cancel step: an edit only closes the page, while a newly selected payload is
        // removed from mobileConfig so nothing of it stays, and the catalogue opens again.
        if (modifyPayload) {

            changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
            passwordPolicyPayload = null;

        } else {

            setCurrentPageToPayloadConfiguration();
            PasswordPolicyPayload.removePasswordPolicy(mobileConfig);
            passwordPolicyPayload = null;
        }
    }

    public void onSaveRestrictions() {

        LOGGER.debug("onSaveRestrictions()");

        restrictionPayload.onSave();
        restrictionPayload = null;

        changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
    }

    public void onCancelRestrictions() {

        LOGGER.debug("onCancelRestrictions()");

        if (modifyPayload) {

            changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
            restrictionPayload = null;

        } else {

            setCurrentPageToPayloadConfiguration();
            RestrictionPayload.removeRestrictions(mobileConfig);
            restrictionPayload = null;

        }
    }

    public void onSaveDirectoryService() {

        LOGGER.debug("onSaveDirectoryService()");

        directoryServicePayload.onSave();
        directoryServicePayload = null;

        changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
    }

    public void onCancelDirectoryService() {

        LOGGER.debug("onCancelDirectoryService()");

        if (modifyPayload) {

            changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
            directoryServicePayload = null;

        } else {

            setCurrentPageToPayloadConfiguration();
            DirectoryServicePayload.removeDirectoryService(mobileConfig);
            directoryServicePayload = null;
        }
    }

    public void onSaveSystemPolicyControl() {

        LOGGER.debug("onSaveSystemPolicyControl()");

        systemPolicyControlPayload.onSave();
        systemPolicyControlPayload = null;

        changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
    }

    public void onCancelSystemPolicyControl() {

        LOGGER.debug("onCancelDirectoryService()");

        if (modifyPayload) {

            changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
            systemPolicyControlPayload = null;

        } else {

            setCurrentPageToPayloadConfiguration();
            SystemPolicyControlPayload.removeSystemPolicyControl(mobileConfig);
            systemPolicyControlPayload = null;
        }
    }

    public void onSaveEas() {

        LOGGER.debug("onSaveEas()");

        // modifyPayload is passed on so the helper knows whether it is replacing an existing entry
        // or adding a new one.
        easAccountPayload.onSave(modifyPayload);
        easAccountPayload = null;

        changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
    }

    public void onSaveWifi() {

        LOGGER.debug("onSaveWifi()");

        // The Wi-Fi helper returns false when it rejects the input; the helper and the page then
        // stay open so the user can correct it.
        if (wifiPayload.onSave(modifyPayload)) {

            wifiPayload = null;
            changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
        }
    }

    public void onSaveVpn() {

        LOGGER.debug("onSaveVpn()");

        // Same rule as for Wi-Fi: the page is left only when the VPN helper accepts the save.
        if (vpnPayload.onSave(modifyPayload)) {

            vpnPayload = null;
            changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
        }
    }

    public void onSaveWebclip() {

        LOGGER.debug("onSaveWebclip()");

        webclipPayload.onSave(modifyPayload);
        webclipPayload = null;

        changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
    }

    public void onSaveGlobalProxy() {

        LOGGER.debug("onSaveGlobalProxy()");

        globalProxyPayload.onSave();
        globalProxyPayload = null;

        changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
    }

    public void onCancelGlobalProxy() {

        LOGGER.debug("onCancelGlobalProxy()");

        if (modifyPayload) {

            changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
            globalProxyPayload = null;

        } else {

            setCurrentPageToPayloadConfiguration();
            GlobalProxyPayload.removeGlobalProxy(mobileConfig);
            globalProxyPayload = null;
        }
    }

    public void onSaveRootCertificate() {

        LOGGER.debug("onSaveRootCertificate()");

        // Certificate saves can be refused by the helper, and in that case the certificate page
        // stays open.
        if (rootCertificatePayload.onSave(modifyPayload)) {

            rootCertificatePayload = null;
            changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
        }
    }

    public void onSaveClientCertificate() {

        LOGGER.debug("onSaveClientCertificate()");

        if (clientCertificatePayload.onSave(modifyPayload)) {

            clientCertificatePayload = null;
            changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
        }
    }

    public void onSaveCalDAV() {

        LOGGER.debug("onSaveCalDAV()");

        calDavPayload.onSave(modifyPayload);
        calDavPayload = null;

        changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
    }

    public void onSaveCardDAV() {

        LOGGER.debug("onSaveCardDAV()");

        cardDavPayload.onSave(modifyPayload);
        cardDavPayload = null;

        changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
    }

    public void onSaveIMAP() {

        LOGGER.debug("onSaveIMAP()");

        imapPayload.onSave(modifyPayload);
        imapPayload = null;

        changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
    }

    public void onSaveLdap() {

        LOGGER.debug("onSaveLdap()");

        // LDAP follows the same accept-or-stay rule as Wi-Fi, VPN and the certificates.
        if (ldapPayload.onSave(modifyPayload)) {

            ldapPayload = null;
            changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
        }
    }

    public void onSaveScep() {

        LOGGER.debug("onSaveScep()");

        // The SCEP helper's save takes no modifyPayload flag, since there is only one SCEP
        // payload.
        scepPayload.onSave();
        scepPayload = null;

        changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
    }

    public void onCancelScep() {

        LOGGER.debug("onCancelScep()");

        if (modifyPayload) {

            changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
            scepPayload = null;

        } else {

            setCurrentPageToPayloadConfiguration();
            // Removing a new SCEP payload also updates the shared client certificate list that the
            // remover receives.
            ScepPayload.removeScep(mobileConfig, policyClientCertificates);
            scepPayload = null;
        }
    }

    public void onSaveAirPrint() {

        LOGGER.debug("onSaveAirPrint()");

        airPrint.onSave();
        airPrint = null;

        changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
    }

    public void onCancelAirPrint() {

        LOGGER.debug("onCancelAirPrint()");

        if (modifyPayload) {

            changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");

        } else {
            // For a new AirPrint payload the device catalogue opens regardless of policy type, and
            // the AirPrint slot in mobileConfig is cleared.
            changeCurrentPage("/content/profiles/macos/configs/generalConfigDevice.xhtml");
            mobileConfig.setAirPrint(null);
            airPrint = null;
        }
    }

    public void onSaveAppStore() {

        LOGGER.debug("onSaveAppStore()");

        appStore.onSave();
        appStore = null;

        changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
    }

    public void onCancelAppStore() {

        LOGGER.debug("onCancelAppStore()");

        if (modifyPayload) {

            changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
            appStore = null;

        } else {

            setCurrentPageToPayloadConfiguration();
            AppStorePayload.removeAppStore(mobileConfig);
            appStore = null;
        }
    }

    public void initFirewall() {
        // allowed
        if (policy.getPropertyValue("AppReputationIdMacosFirewallAllowedConnections") != null) {
            AppReputation tmp = loadAppReputation("AppReputationIdMacosFirewallAllowedConnections");

            if (tmp != null) {
                firewall.setAllowedAppGroupIdSelected(tmp.getAppReputationId());
            }
        }

        // forbidden
        if (policy.getPropertyValue("AppReputationIdMacosFirewallForbiddenConnections") != null) {
            AppReputation tmp = loadAppReputation("AppReputationIdMacosFirewallForbiddenConnections");

            if (tmp != null) {
                firewall.setForbiddenAppGroupIdSelected(tmp.getAppReputationId());
            }
        }
    }

    public void onSaveFirewall() {

        LOGGER.debug("onSaveFirewall()");
        // The application list is built from the chosen app groups before the helper's save, so
        // the save takes it along.
        buildFirewallApplicationList();

        firewall.onSave();
        firewall = null;

        changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
    }

    protected void buildFirewallApplicationList() {
        List<MacOsFirewallEntry> applications = new ArrayList<>();

        // Each selected app group id is resolved to its reputation, and its JSON app list is
        // loaded for the steps below.
        AppReputation tmpAllowed = loadAppReputation(firewall.getAllowedAppGroupIdSelected());
        AppReputation tmpForbidden = loadAppReputation(firewall.getForbiddenAppGroupIdSelected());

        AppReputationListJson tmpListJsonAllowed = AppReputationUtils.loadAppReputationListJson(tmpAllowed);
        AppReputationListJson tmpListJsonDenied = AppReputationUtils.loadAppReputationListJson(tmpForbidden);

        // Every app of the allowed group becomes an entry with allowed true and its identifier as
        // bundle id. The group id is stored as a policy property so initFirewall can preselect it
        // next time; an empty or missing group removes the property.
        if (tmpListJsonAllowed != null && !tmpListJsonAllowed.getApps().isEmpty()) {
            for (AppReputationJson app : tmpListJsonAllowed.getApps()) {
                MacOsFirewallEntry tmpEntry = new MacOsFirewallEntry();
                tmpEntry.setAllowed(true);
                tmpEntry.setBundleId(app.getIdentifier());

                applications.add(tmpEntry);
            }

            policy.setProperty("AppReputationIdMacosFirewallAllowedConnections", firewall
                    .getAllowedAppGroupIdSelected().toString());
        } else {
            policy.removeProperty("AppReputationIdMacosFirewallAllowedConnections");
        }

        // Forbidden apps are appended after the allowed ones with allowed false. Example: two
        // allowed apps and one forbidden app give three entries, the two allowed first.
        if (tmpListJsonDenied != null && !tmpListJsonDenied.getApps().isEmpty()) {
            for (AppReputationJson app : tmpListJsonDenied.getApps()) {
                MacOsFirewallEntry tmpEntry = new MacOsFirewallEntry();
                tmpEntry.setAllowed(false);
                tmpEntry.setBundleId(app.getIdentifier());

                applications.add(tmpEntry);
            }

            policy.setProperty("AppReputationIdMacosFirewallForbiddenConnections", firewall
                    .getForbiddenAppGroupIdSelected().toString());
        } else {
            policy.removeProperty("AppReputationIdMacosFirewallForbiddenConnections");
        }

        // The helper's application list is replaced only when at least one entry was built; with
        // both groups empty the previous list is left as it was.
        if (!applications.isEmpty()) {
            firewall.getTmpFirewall().setApplications(applications);
        }
    }

    public void onCancelFirewall() {

        LOGGER.debug("onCancelFirewall()");
        if (modifyPayload) {

            changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
            firewall = null;

        } else {
            setCurrentPageToPayloadConfiguration();
            // A new firewall payload that is cancelled is removed through the helper's static
            // remover before the catalogue opens.
            FirewallPayload.removeFirewall(mobileConfig);
            firewall = null;
        }
    }

    public void onSaveManagedDomains() {

        LOGGER.debug("onSaveManagedDomains()");

        // Managed domains are left only when the helper accepts the input.
        if (managedDomainsPayload.onSave()) {

            managedDomainsPayload = null;
            changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
        }
    }

    public void onCancelManagedDomains() {
        LOGGER.debug("onCancelManagedDomains()");

        if (modifyPayload) {

            changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
            managedDomainsPayload = null;
        } else {
            setCurrentPageToPayloadConfiguration();
            ManagedDomainsPayload.removeManagedDomains(mobileConfig);
            managedDomainsPayload = null;
        }
    }

    public void onSaveKernelExtensionPolicy() {
        LOGGER.debug("onSaveKernelExtensionPolicy");
        kernelExtensionPolicy.onSave();
        kernelExtensionPolicy = null;
        changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
    }

    public void onCancelKernelExtensionPolicy() {
        if (modifyPayload) {

            changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
            kernelExtensionPolicy = null;
        } else {
            setCurrentPageToPayloadConfiguration();
            // Cancelling a new kernel extension policy removes it from mobileConfig through the
            // helper's static remover.
            KernelExtensionPolicyPayload.removeKernelExtensionPolicy(mobileConfig);
            kernelExtensionPolicy = null;
        }
    }

    public void onSavePrivacyPreferencesPolicyControlPayload() {
        LOGGER.debug("onSavePrivacyPreferencesPolicyControl");
        privacyPreferencesPolicyControlPayload.onSave();
        privacyPreferencesPolicyControlPayload = null;
        changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
    }

    public void onCancelPrivacyPreferencesPolicyControlPayload() {
        if (modifyPayload) {

            changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
            privacyPreferencesPolicyControlPayload = null;
        } else {
            setCurrentPageToPayloadConfiguration();
            // The privacy preferences payload is removed by clearing its slot directly instead of
            // through a helper remover.
            mobileConfig.setPrivacyPreferencesPolicyControl(null);
            privacyPreferencesPolicyControlPayload = null;
        }
    }

    public void onSaveWebContentFilter() {

        LOGGER.debug("onSaveWebContentFilter()");
        // The content filter's save result is not checked, so the page always returns to
        // showPolicy.
        webContentFilterPayload.onSave(modifyPayload);
        webContentFilterPayload = null;

        changeCurrentPage("/content/profiles/macos/showPolicy.xhtml");
    }

    /* ###########################################
     * Methods for duplication of profile
     * ###########################################
     */
    public String onDuplicatePolicy() {

        LOGGER.debug("onDuplicatePolicy()");

        // A failed base-class check keeps the user on the page with an empty outcome.
        if (!checkDuplicatePolicy(false)) {
            return "";
        }

        try {
            // The stored policy is duplicated through the service; the success message names the
            // copy.
            final MacOsPolicy copied = macOsPolicyService.duplicate(policy);

            Utilities.addGlobalMessageToContext("policy_duplicated", new String[] { copied.getName() },
                    FacesMessage.SEVERITY_INFO);
        } catch (NonUniqueException e) {

            LOGGER.error("Policy could not be saved. A policy with this name and version already exists.");
            Utilities.addGlobalMessageToContext("config_macos_policy_name_alreadyExists",
                    FacesMessage.SEVERITY_ERROR);
        } catch (Exception e) {
            // Any other failure shows the generic error, and only the message text is logged,
            // without the stack trace.
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not duplicate " + policy + ": " + e.getMessage());
        }
        // Success and failure alike end on the policy list, without a redirect, so the queued
        // messages are shown there.
        return "/content/profiles/macos/listPolicies.xhtml";
    }

    /* ###########################################
     * getter & setter
     * ###########################################
     */

    @Override
    public boolean isScepRenewalDurationVisible() {
        // The renewal duration field is shown only while mobileConfig contains a SCEP payload.
        return scepRenewal.hasScepPayload(mobileConfig);
    }

    public MacOsMobileConfig getMobileConfig() {
        return mobileConfig;
    }

    public void setMobileConfig(MacOsMobileConfig mobileConfig) {
        this.mobileConfig = mobileConfig;
    }

    public boolean isVersionEditable() {
        return versionEditable;
    }

    public void setVersionEditable(boolean versionEditable) {
        this.versionEditable = versionEditable;
    }

    public List<SelectItem> getSelectableConfigGeneral() {
        return selectableConfigGeneral;
    }

    public void setSelectableConfigGeneral(List<SelectItem> selectableConfigGeneral) {
        this.selectableConfigGeneral = selectableConfigGeneral;
    }

    public PasswordPolicyPayload getPasswordPolicyPayload() {
        return passwordPolicyPayload;
    }

    public void setPasswordPolicyPayload(PasswordPolicyPayload passwordPolicyPayload) {
        this.passwordPolicyPayload = passwordPolicyPayload;
    }

    public List<SelectItem> getPolicyClientCertificates() {
        return policyClientCertificates;
    }

    public void setPolicyClientCertificates(List<SelectItem> policyClientCertificates) {
        this.policyClientCertificates = policyClientCertificates;
    }

    public List<SelectItem> getPolicyRootCertificates() {
        return policyRootCertificates;
    }

    public void setPolicyRootCertificates(List<SelectItem> policyRootCertificates) {
        this.policyRootCertificates = policyRootCertificates;
    }

    public RootCertificatePayload getRootCertificatePayload() {
        return rootCertificatePayload;
    }

    public void setRootCertificatePayload(RootCertificatePayload rootCertificatePayload) {
        this.rootCertificatePayload = rootCertificatePayload;
    }

    public RestrictionPayload getRestrictionPayload() {
        return restrictionPayload;
    }

    public void setRestrictionPayload(RestrictionPayload restrictionPayload) {
        this.restrictionPayload = restrictionPayload;
    }

    public DirectoryServicePayload getDirectoryServicePayload() {
        return directoryServicePayload;
    }

    public void setDirectoryServicePayload(DirectoryServicePayload directoryServicePayload) {
        this.directoryServicePayload = directoryServicePayload;
    }

    public SystemPolicyControlPayload getSystemPolicyControlPayload() {
        return systemPolicyControlPayload;
    }

    public void setSystemPolicyControlPayload(SystemPolicyControlPayload systemPolicyControlPayload) {
        this.systemPolicyControlPayload = systemPolicyControlPayload;
    }

    public EasAccountPayload getEasAccountPayload() {
        return easAccountPayload;
    }

    public void setEasAccountPayload(EasAccountPayload easAccountPayload) {
        this.easAccountPayload = easAccountPayload;
    }

    public WifiPayload getWifiPayload() {
        return wifiPayload;
    }

    public void setWifiPayload(WifiPayload wifiPayload) {
        this.wifiPayload = wifiPayload;
    }

    public VpnPayload getVpnPayload() {
        return vpnPayload;
    }

    public void setVpnPayload(VpnPayload vpnPayload) {
        this.vpnPayload = vpnPayload;
    }

    public List<SelectItem> getSelectableAppsMacOs() {
        return selectableAppsMacOs;
    }

    public void setSelectableAppsMacOs(List<SelectItem> selectableAppsMacOs) {
        this.selectableAppsMacOs = selectableAppsMacOs;
    }

    public WebclipPayload getWebclipPayload() {
        return webclipPayload;
    }

    public void setWebclipPayload(WebclipPayload webclipPayload) {
        this.webclipPayload = webclipPayload;
    }

    public ClientCertificatePayload getClientCertificatePayload() {
        return clientCertificatePayload;
    }

    public void setClientCertificatePayload(ClientCertificatePayload clientCertificatePayload) {
        this.clientCertificatePayload = clientCertificatePayload;
    }

    public GlobalProxyPayload getGlobalProxyPayload() {
        return globalProxyPayload;
    }

    public void setGlobalProxyPayload(GlobalProxyPayload globalProxyPayload) {
        this.globalProxyPayload = globalProxyPayload;
    }

    public CalDavPayload getCalDavPayload() {
        return calDavPayload;
    }

    public void setCalDavPayload(CalDavPayload calDavPayload) {
        this.calDavPayload = calDavPayload;
    }

    public CardDavPayload getCardDavPayload() {
        return cardDavPayload;
    }

    public void setCardDavPayload(CardDavPayload cardDavPayload) {
        this.cardDavPayload = cardDavPayload;
    }

    public ImapPayload getImapPayload() {
        return imapPayload;
    }

    public void setImapPayload(ImapPayload imapPayload) {
        this.imapPayload = imapPayload;
    }

    public ScepPayload getScepPayload() {
        return scepPayload;
    }

    public void setScepPayload(ScepPayload scepPayload) {
        this.scepPayload = scepPayload;
    }

    public ManagedDomainsPayload getManagedDomainsPayload() {
        return managedDomainsPayload;
    }

    public void setManagedDomainsPayload(ManagedDomainsPayload managedDomainsPayload) {
        this.managedDomainsPayload = managedDomainsPayload;
    }

    public int getS3UploadProgress() throws ExecutionException {
        // Upload progress of the current policy's file in percent; an ExecutionException from the
        // listener is passed on to the caller.
        return uploadProgessEventListener.getCurrentUploadProgessInPercent(policy);
    }

    public WebContentFilterPayload getWebContentFilterPayload() {
        return webContentFilterPayload;
    }

    public void setWebContentFilterPayload(WebContentFilterPayload webContentFilterPayload) {
        this.webContentFilterPayload = webContentFilterPayload;
    }

    public LdapPayload getLdapPayload() {
        return ldapPayload;
    }

    public void setLdapPayload(LdapPayload ldapPayload) {
        this.ldapPayload = ldapPayload;
    }

    public List<SelectItem> getWebContentFilterTrafficFilterSettings() {
        return webContentFilterTrafficFilterSettings;
    }

    public void setWebContentFilterTrafficFilterSettings(List<SelectItem> webContentFilterTrafficFilterSettings) {
        this.webContentFilterTrafficFilterSettings = webContentFilterTrafficFilterSettings;
    }

    public String getWebContentFilterTrafficFilterSetting() {
        return webContentFilterTrafficFilterSetting;
    }

    public void setWebContentFilterTrafficFilterSetting(String webContentFilterTrafficFilterSetting) {
        this.webContentFilterTrafficFilterSetting = webContentFilterTrafficFilterSetting;
    }

    public AirPrintPayload getAirPrint() {
        return airPrint;
    }

    public void setAirPrint(AirPrintPayload airPrint) {
        this.airPrint = airPrint;
    }

    public AppStorePayload getAppStore() {
        return appStore;
    }

    public void setAppStore(AppStorePayload appStore) {
        this.appStore = appStore;
    }

    public FirewallPayload getFirewall() {
        return firewall;
    }

    public void setFirewall(FirewallPayload firewall) {
        this.firewall = firewall;
    }

    public KernelExtensionPolicyPayload getKernelExtensionPolicy() {
        return kernelExtensionPolicy;
    }

    public void setKernelExtensionPolicy(KernelExtensionPolicyPayload kernelExtensionPolicy) {
        this.kernelExtensionPolicy = kernelExtensionPolicy;
    }

    String calculatePageTitle() {
        // Maps the exact page path to a localized title; a null page or any path not listed gives
        // an empty title.
        if (currentPage != null) {
            if (currentPage.contentEquals("/content/profiles/macos/showPolicy.xhtml")) {
                // The policy page title depends on editMode as it was when the page was last set.
                if (editMode) {
                    return Utilities.getLocalizedMessage("config_macos_editPolicy");
                } else {
                    return Utilities.getLocalizedMessage("config_macos_showPolicy");
                }
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/generalConfigDevice.xhtml")) {
                // Both general config pages, device and user, share one title key.
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_availableConfigs");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/generalConfigUser.xhtml")) {
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_availableConfigs");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/passwordPolicies.xhtml")) {
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_code");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/restrictions.xhtml")) {
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_restrictions");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/directoryService.xhtml")) {
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_directoryService");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/systemPolicyControl.xhtml")) {
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_systemPolicyControl");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/eas.xhtml")) {
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_eas");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/wifi.xhtml")) {
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_wifi");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/vpn.xhtml")) {
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_vpn");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/perappvpn.xhtml")) {
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_perAppVpn");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/webclip.xhtml")) {
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_webclip");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/globalProxy.xhtml")) {
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_globalProxy");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/rootCert.xhtml")) {
                return Utilities.getLocalizedMessage("general_rootCertificate");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/clientCert.xhtml")) {
                return Utilities.getLocalizedMessage("general_clientCertificate");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/calDav.xhtml")) {
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_calDAV");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/cardDav.xhtml")) {
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_cardDAV");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/imap.xhtml")) {
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_imap");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/scep.xhtml")) {
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_scep");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/managedDomains.xhtml")) {
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_managedDomains");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/webContentFilter.xhtml")) {
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_webContentFilter");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/ldap.xhtml")) {
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_ldap");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/airprint.xhtml")) {
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_airPrint");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/appStore.xhtml")) {
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_appStore");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/firewall.xhtml")) {
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_firewall");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/kernelExtensionPolicy.xhtml")) {
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_kernelExtensionPolicy");
            }
            if (currentPage.contentEquals("/content/profiles/macos/configs/privacyPreferencesPolicyControl.xhtml")) {
                return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_privacyPreferencesPolicyControlPayload");
            }
        }
        return "";
    }

    @Override
    public String getPageTitle() {
        // Returns the value cached by the last changeCurrentPage; a later change to editMode alone
        // does not update it until the page changes again.
        return pageTitle;
    }

    public PrivacyPreferencesPolicyControlPayload getPrivacyPreferencesPolicyControlPayload() {
        return privacyPreferencesPolicyControlPayload;
    }

    public void setPrivacyPreferencesPolicyControlPayload(PrivacyPreferencesPolicyControlPayload privacyPreferencesPolicyControlPayload) {
        this.privacyPreferencesPolicyControlPayload = privacyPreferencesPolicyControlPayload;
    }
}
