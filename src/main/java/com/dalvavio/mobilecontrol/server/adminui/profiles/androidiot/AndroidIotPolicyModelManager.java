/*
 * Backs the admin pages that create, show, edit, duplicate and assign an Android IoT policy whose
 * payload is an encrypted XML profile made of configuration sections; wifi is the only section
 * type this code builds. init picks create mode or show/edit mode from session params, checks
 * rights, and then either decrypts and parses the stored file into smcProfileContainer or starts
 * an empty container. Section editing goes through tmpProfileSectionExtended and the wifi* fields:
 * onSelectConfig or onShowConfig fill them, the wifi page edits them, and onSaveWifi writes them
 * back into the container. onSave rebuilds the profile from the container, serializes and encrypts
 * it into the policy's file, and persists the policy. currentPage names the fragment the view
 * renders, and each action switches it.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.androidiot;

import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.template.CustomerAssignmentInterface;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidiotpolicy.AndroidIotPolicy;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3UploadProgessEventListener;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileConfigType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.androidiotpolicy.AndroidIotPolicyService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import javax.annotation.PostConstruct;
import javax.enterprise.event.Event;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * The Android Iot Policy manager. Handles all GUI actions for android iot
 * policy management.
 */

@Named(value = "androidIotPolicyModelManager")
@ViewScoped
public class AndroidIotPolicyModelManager implements CustomerAssignmentInterface, Serializable {

    /**
     * The corresponding serialVersion
     */
    private static final long serialVersionUID = -1975629322925056876L;

    private static final Logger LOGGER = Logger.getLogger(AndroidIotPolicyModelManager.class);

    /**
     * The version param name in smc policy file
     */
    private static final String SMCPOLICY_PARAM_VERSION = "version";

    /**
     * The description param name in smc policy file
     */
    private static final String SMCPOLICY_PARAM_DESCRIPTION = "description";

    /**
     * The format version written into the smc policy object.
     */
    private static final String FORMAT_VERSION = "1";

    /**
     * The mime type of smc policy files.
     */
    public static final String MIMETYPE_SMCPOLICY = "application/xml";

    /**
     * Placeholder certificate value. onSaveWifi leaves out the clientCertification and
     * caCertificate parameters when the chosen value equals this placeholder or is blank.
     */
    private static final String NO_CERT = " - - - ";

    /**
     * The error events
     */
    @Inject
    protected Event<ErrorEvent> errorEvents;

    /**
     * The Android IOT policy service
     */
    @Inject
    protected AndroidIotPolicyService androidIotPolicyService;

    /**
     * The SessionInformation
     */
    @Inject
    protected SessionInformation sessionInformation;

    /**
     * The SystemProperties
     */
    @Inject
    protected SystemProperties systemProperties;

    /**
     * The system configuration, used to generate the customer specific keys
     */
    @Inject
    protected MdmSystemConfiguration mdmSystemConfiguration;

    /**
     * The session params
     */
    @Inject
    protected SessionParams params;

    /**
     * The customer service
     */
    @Inject
    protected CustomerService customerService;

    /**
     * The S3 upload progress listener
     */
    @Inject
    protected S3UploadProgessEventListener uploadProgessEventListener;

    /**
     * Used for global messages, localized labels and navigation. Every rejection path in init
     * reports through it and sends the user back to the policy list page.
     */
    @Inject
    protected FacesContextService facesContextService;

    /**
     * The smc profile object
     */
    protected SMCProfile smcProfile;

    /**
     * The smcProfile container object
     */
    protected SmcProfileContainer smcProfileContainer;

    /**
     * Profile Section to create or edit, before to add to smc profile
     */
    protected ProfileSectionExtended tmpProfileSectionExtended;

    /**
     * The profile section type which is going to be added to smc profile
     */
    protected String sectionType;

    /**
     * The android iot policy model object
     */
    protected AndroidIotPolicy policy;

    /**
     * Name of current page, used to select the correct jsf fragment to display
     */
    protected String currentPage;

    /**
     * the selected configuration option
     */
    protected String configOption;

    /**
     * The smc configuration type
     */
    protected AndroidProfileConfigType configType;

    /**
     * determine, whether the user wants to edit existing policy payload
     */
    protected boolean modifyPayload;

    /**
     * Showing current page in edit mode
     */
    protected boolean editMode;

    /**
     * The old checksum
     */
    protected String oldProfileChecksum;

    /**
     * List of available customers - used by MTA
     */
    protected List<Customer> customers;

    /**
     * The selectable customers
     */
    protected List<SelectItem> selectableCustomers;

    /**
     * The selected customers
     */
    protected List<Long> selectedCustomerIds;

    // --- Wifi section related part ---

    /**
     * the ssid of wifi config section
     */
    protected String wifiSSID;

    /**
     * the private key of an EAP-TLS setup, as loaded from the policy.
     */
    protected String wifiPasswordEap;

    /**
     * the anonymous identity for EAP authentication.
     */
    protected String wifiAnonymousIdentity;

    /**
     * the ca certificate.
     */
    protected String wifiCaCertificate;

    /**
     * the client certificate.
     */
    protected String wifiClientCertificate;

    /**
     * the EAP phase 2 authentication type.
     */
    protected String wifiPhase2AuthType;

    /**
     * the private key for EAP-TLS setup.
     */
    protected String wifiPrivateKeyForEapTls;

    /**
     * The security type of the wifi network.
     * Possible values:
     * - none
     * - wep
     * - psk
     * - eap-tls
     * - eap-peap
     * - eap-ttls
     */
    protected String wifiSecurityType;

    /**
     * the User identity to login at EAP-*** authentication.
     */
    protected String wifiUserIdentityForEap;

    /**
     * the index of wep key for WEP authentication, default is 0.
     */
    protected String wifiWepKeyIndex = "0";

    /**
     * the wifi password to authentication in case of eap.
     */
    protected String wifiPasswordForEap;

    /**
     * the wifi password.
     * in this modeling this is used for: wep|psk
     */
    protected String wifiPassword;

    /**
     * whether to show input masks for EAP-*
     */
    protected boolean showWifiEap = false;

    /**
     * whether to show new password input mask for psk and wep
     */
    protected boolean showWifiCodeForPskAndWep = false;

    /**
     * whether to show the phase 2 input mask for eap-ttls authentication
     */
    protected boolean showWifiPhase2 = false;

    /**
     * whether to show the option input mask to select security type for EAP-PEAP
     */
    protected boolean showPhase2ForEapPeap = false;

    /**
     * The selectable ca certificates
     */
    protected List<SelectItem> wifiCaCertificates;

    /**
     * possible security types
     */
    protected List<SelectItem> selectableWifiSecurityTypes;

    /**
     * possible EAP phase2 authentication types
     */
    protected List<SelectItem> selectableWifiPhase2AuthType;

    /**
     * possible EAP PEAP phase2 authentication types
     */
    protected List<SelectItem> selectableWifiPhase2EapPeapAuthType;

    /**
     * These values are stored in a wifi section's "security" parameter and compared in
     * initWifiFromPolicy, onSaveWifi and onChangeWifiSecurityType. initWifiSelectables offers only
     * none, wep and psk as choices.
     */
    protected static final String WIFI_SECURITY_TYP_NONE = "none";

    protected static final String WIFI_SECURITY_TYP_WEP = "wep";

    protected static final String WIFI_SECURITY_TYP_PSK = "psk";

    protected static final String WIFI_SECURITY_TYP_EAP_PEAP = "eap-peap";

    protected static final String WIFI_SECURITY_TYP_EAP_TLS = "eap-tls";

    protected static final String WIFI_SECURITY_TYP_EAP_TTLS = "eap-ttls";

    /**
     * Flag whether the version is editable (non numeric)
     */
    boolean versionEditable;

    /**
     * Flag for differentiating between new policy creation and edit mode
     */
    boolean createNewParam;

    /**
     * Ids of customers, which are automatically added to the selected customers list, but cannot
     * be unassigned. Used by the MTA to determine for which sub-accounts the MTA has access to a
     * profile, but cannot unassign them from the profile.
     */
    protected List<Long> automaticallyAssignedCustomerIds;

    /**
     * The name bound to the form. onSave copies it into policy only after checking that it is not
     * blank, so the policy's own name stays as loaded until a save passes that check.
     */
    protected String tmpPolicyName;

    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        // The id chosen on the list page. Only the show/edit branch needs it.
        Long policyId = sessionInformation.getAndroidIotPolicyId();

        // The session parameter smc_param_createNew selects the branch: false shows or edits an
        // existing policy, true creates a new one.
        if (!params.getParamAsBoolean("smc_param_createNew")) {
            // showing existing policy

            if (policyId == null) {
                // Without an id there is nothing to load. This early return, and each later one in
                // init, skips initCustomersForMta and the versionEditable assignment, so those
                // fields stay unset.
                LOGGER.error("could not determine which mode is requested, rejecting access.");
                facesContextService.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                facesContextService.navigateToPage("/content/profiles/android_iot/listPolicies.xhtml");
                return;
            }

            // Edit and show need different rights: UPDATE when edit mode is requested, SHOW
            // otherwise. Each refusal logs, shows a generic error and navigates to the list.
            editMode = params.getParamAsBoolean("smc_param_editMode");
            if (editMode && !SecurityUtilities.hasUserSufficientRights("ANDROID_IOT_PROFILE_UPDATE", true)) {
                LOGGER.error("user has insufficient rights. could not start android iot policy edit mode.");
                facesContextService.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                facesContextService.navigateToPage("/content/profiles/android_iot/listPolicies.xhtml");
                return;
            } else if (!editMode && !SecurityUtilities.hasUserSufficientRights("ANDROID_IOT_PROFILE_SHOW", true)) {
                LOGGER.error("user has insufficient rights. could not start android iot policy show mode.");
                facesContextService.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                facesContextService.navigateToPage("/content/profiles/android_iot/listPolicies.xhtml");
                return;
            }

            // Loads the policy by id and passes the metamodel attributes for assigned customers,
            // assigned objects and managed-object properties. initCustomersForMta later reads the
            // assigned customers. tmpPolicyName is seeded from the result so the form starts with
            // the stored name.
            policy = androidIotPolicyService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(policyId, true, true, ManagedObject_.assignedCustomers, ManagedObject_.assignedObjects, ManagedObject_.managedObjectProperties);
            tmpPolicyName = policy.getName();
            MdmFileInputStream in = null;
            // Starts as an empty array so that the finally block always has a non-null array to
            // clear, even when key generation throws.
            byte[] decryptionKey = new byte[0];
            try {
                // The stored file is decrypted with a key generated for the customer that owns the
                // policy (policy.getCustomer()). onSave generates its encryption key from the
                // session's current customer id.
                decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(policy.getCustomer().getCustomerId());

                in = new MdmFileInputStream(policy.getCustomer(), policy.getMdmFile(), decryptionKey);
                // The whole decrypted stream is read into memory before parsing, so the stream can
                // be closed independently of the parser.
                byte[] data = IOUtils.toByteArray(in);

                // The Simple XML Persister maps the XML onto SMCProfile. Any parse error lands in
                // the catch block below.
                Serializer serializer = new Persister();
                SMCProfile loadedProfile = serializer.read(SMCProfile.class, new ByteArrayInputStream(data));
                smcProfileContainer = new SmcProfileContainer(loadedProfile);

                // Only sections whose type is "wifi" are wrapped, labelled and passed to
                // addProfileSectionExtended. This loop hands sections of any other type to
                // nothing.
                for(ProfileSection section : loadedProfile.getProfileSections()) {
                    ProfileSectionExtended pse  = new ProfileSectionExtended(section);
                    if (pse.getType().equals("wifi")) {
                        // initWifiFromPolicy fills the wifi fields from this section and also sets
                        // tmpProfileSectionExtended to it, so after init these fields hold the
                        // last wifi section read. The selectables must exist first, because the
                        // label lookup below iterates selectableWifiSecurityTypes.
                        initWifiSelectables();
                        initWifiFromPolicy(pse);
                        String securityType = "";
                        // Finds the display label for the stored security value; for example,
                        // "psk" yields the localized psk label. A value that has no entry among
                        // none, wep and psk leaves securityType empty.
                        for(SelectItem item : selectableWifiSecurityTypes) {
                            if (item.getValue().equals(wifiSecurityType)) {
                                securityType = item.getLabel();
                                break;
                            }
                        }
                        // Section name, SSID and "security type + label" are the three texts the
                        // policy page lists for a section. onSaveWifi builds the same three for
                        // sections it writes.
                        pse.setSectionName(facesContextService.getLocalizedMessage("config_android_editConfiguration_generalWifi"));
                        pse.setDescription(wifiSSID);
                        pse.setDetails(facesContextService.getLocalizedMessage("config_android_editConfiguration_wifi_securityType") + " " + securityType);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    }
                }
            } catch (Exception e) {
                // Any failure in key generation, decryption, reading or parsing ends up here: the
                // error is logged with the file name, a generic message is shown, and the user is
                // sent back to the list.
                LOGGER.error("could not load android iot policy from file \"" + policy.getMdmFile().getFileName() + "\"", e);
                facesContextService.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                facesContextService.navigateToPage("/content/profiles/android_iot/listPolicies.xhtml");
                return;
            } finally {
                // Runs on success and on failure alike, so the key bytes are cleared however the
                // try block exits. The stream is closed afterwards, and a failure to close it is
                // only logged.
                CommonUtilities.clearByteArrays(decryptionKey);
                if (in != null){
                    try {
                        in.close();
                    } catch (Exception e) {
                        LOGGER.warn("could not close input stream ", e);
                    }
                }
            }
        } else {
            // Remembered so that initCustomersForMta skips looking up customers that reference an
            // existing policy.
            createNewParam = true;

            // Creation needs the CREATE right. editMode becomes true only after this check passes.
            if (!SecurityUtilities.hasUserSufficientRights("ANDROID_IOT_PROFILE_CREATE", true)) {
                LOGGER.error("user has insufficient rights. could not start android iot policy creation mode.");
                facesContextService.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                facesContextService.navigateToPage("/content/profiles/android_iot/listPolicies.xhtml");
                return;
            }

            editMode = true;
            // this is a new policy
            policy = androidIotPolicyService.create();
            policy.setVersion(FORMAT_VERSION);
            policy.setDescription(Utilities.getLocalizedMessage("general_product_name"));

            // A fresh profile with an empty name carries the policy's identifier and is wrapped in
            // the container. The field is then reset to null, so onSave takes the profile from the
            // container. The existing-policy branch never assigns smcProfile either.
            smcProfile = new SMCProfile("", policy.getAndroidIotPolicyIdentifier());
            smcProfile.setIdentifier(policy.getAndroidIotPolicyIdentifier());
            smcProfile.setIsContainerProfile(false);
            smcProfileContainer = new SmcProfileContainer(smcProfile);
            smcProfile = null;
        }

        // Reached in both modes, but only when no rejection returned early.
        initCustomersForMta();
        currentPage = "/content/profiles/android_iot/showPolicy.xhtml";
        // NumberUtils.isDigits is true only for a non-empty string made entirely of digits. So "1"
        // or "42" make the version read-only, while "1.2" or "beta" make it editable.
        versionEditable = !NumberUtils.isDigits(policy.getVersion());
    }

    /**
     * Initializes the selectable customer lists if the MTA is working on its own account
     */
    public void initCustomersForMta() {
        // Does nothing unless the MTA works in its own account. In that case it rebuilds
        // customers, selectableCustomers, automaticallyAssignedCustomerIds and
        // selectedCustomerIds, and setSelectedCustomerIds depends on
        // automaticallyAssignedCustomerIds having been created here.
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            automaticallyAssignedCustomerIds = new ArrayList<Long>();

            try {
                // On a database error the list falls back to empty and an error message is shown,
                // so the page still renders, just with no customers to choose.
                customers = customerService.listAllNonMta();
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not load customerList for " + sessionInformation.getLoggedInUserName() + " - database error", e);
                facesContextService.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                customers = new ArrayList<Customer>();
            }

            selectableCustomers = new ArrayList<SelectItem>(customers.size());

            // customers which already reference an existing profile cannot be deselected
            if (!createNewParam) {
                // For an existing policy, every customer id returned for the session's policy id
                // becomes a fixed id. A new policy starts with an empty fixed list.
                List<Long> customerIds = androidIotPolicyService.getCustomerIdsWithReferencedProfiles(sessionInformation.getAndroidIotPolicyId());
                for (Long customerId : customerIds) {
                    automaticallyAssignedCustomerIds.add(customerId);
                }
            }
            for(Customer cust : customers) {
                SelectItem selectItem = new SelectItem(cust.getCustomerId(), cust.getName());
                // A customer is always listed but is disabled when its id is among the fixed ids.
                // For example, fixed ids [7] disable the item for customer 7 while every other
                // customer stays selectable.
                selectItem.setDisabled(automaticallyAssignedCustomerIds.contains(cust.getCustomerId()));
                selectableCustomers.add(selectItem);
            }

            selectedCustomerIds = new ArrayList<Long>();

            // The initial selection mirrors the customers currently assigned to the policy.
            for(Customer cust : policy.getAssignedCustomers()) {
                selectedCustomerIds.add(cust.getCustomerId());
            }
        }
    }

    /**
     * Save the android iot policy. This is triggered by user with 'PROFILE_CREATE'
     * or 'PROFILE_UPDATE' rights.
     *
     * @return next page afterwards
     */
    public String onSave() {
        LOGGER.debug("onSave()");

        // checkSave(false) rejects the request itself when the check fails, so this line only
        // returns the empty outcome to stay on the page.
        if (!checkSave(false)) {
            return "";
        }

        // A blank name raises the standard JSF required message on the name field and keeps the
        // page; the policy is left untouched.
        if (StringUtils.isBlank(tmpPolicyName)) {
            Utilities.addErrorToComponent("androidIotPolicyForm:androidIotPolicyName", "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            return "";
        }
        policy.setName(tmpPolicyName);

        // In the MTA's own account the assignment list is rebuilt: it is cleared, the current
        // customer is added, and then addAssignedCustomers is called with the fixed ids, the
        // policy and the loaded customers.
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            LOGGER.debug("adding assigned customers to object");
            policy.getAssignedCustomers().clear();
            policy.getAssignedCustomers().add(sessionInformation.getCurrentCustomer());
            addAssignedCustomers(automaticallyAssignedCustomerIds, policy, customers);
        }

        // Only a stored policy (one with a managed-object id) gets the next version from
        // ManagedObjectUtils. A new policy keeps the version set in init.
        if (policy.getManagedObjectId() != null) {
            policy.setVersion(ManagedObjectUtils.getNextManagedObjectVersion(policy));
        }

        // From here on, smcProfile refers to the container's profile, and its meta, name and
        // sections are changed in place.
        smcProfile = smcProfileContainer.getSmcProfile();

        // Version and description go into the profile's meta parameters. The profile name combines
        // name and version; for example, "Lobby" with version "3" gives "Lobby (3)".
        smcProfile.getMeta().addParameter(SMCPOLICY_PARAM_VERSION, policy.getVersion());
        smcProfile.getMeta().addParameter(SMCPOLICY_PARAM_DESCRIPTION, policy.getDescription());
        smcProfile.setFormatVersion(FORMAT_VERSION);
        smcProfile.setName(policy.getName() + " (" + policy.getVersion() + ")");
        // The section list is emptied and rebuilt from the container below. The saved XML
        // therefore holds exactly the sections the container holds at save time.
        smcProfile.getProfileSections().clear();

        byte[] encryptionKey = null;
        try {
            // The identifier is written again only for a new policy; a stored policy keeps the
            // identifier read from its file.
            if (policy.getManagedObjectId() == null) {
                smcProfile.setIdentifier(policy.getAndroidIotPolicyIdentifier());
            }

            // now add container list to rebuild smc profile xml
            smcProfileContainer.getExtendedProfileSections().stream().forEach(pse -> {
                // Every section gets a new random UUID on every save, so the section UUIDs in the
                // stored file differ from the ones used while editing.
                ProfileSection profileSection = pse.getSection();
                profileSection.setUuid(UUID.randomUUID().toString());
                smcProfile.addProfileSection(profileSection);
            });

            // The profile is serialized to XML in memory. Those bytes become the input stream for
            // the encrypted file.
            Serializer serializer = new Persister();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            serializer.write(smcProfile, out);
            ByteArrayInputStream bis = new ByteArrayInputStream(out.toByteArray());


            // The file is named after the policy with the ".smcpolicy" suffix, uses MIME type
            // application/xml, and is encrypted with the key for the session's current customer
            // id; the central-backend flag is passed through as well.
            encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
            MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, policy.getName() + ".smcpolicy", MIMETYPE_SMCPOLICY, encryptionKey, systemProperties.isCentralBackend());
            policy.setMdmFile(mdmFile);
        } catch (Exception e) {
            // Any serialization or file failure logs the error, shows a generic message and
            // returns before the service save, so nothing is persisted.
            LOGGER.error(e.getMessage(), e);
            facesContextService.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        } finally {
            // Runs on every exit from the try block, including the early return in the catch block
            // above.
            CommonUtilities.clearByteArrays(encryptionKey);
        }

        // save
        try {
            // either an insert or update of an existing file
            androidIotPolicyService.save(policy, sessionInformation.getLoggedInUserName());
        } catch (NonUniqueException e) {
            // A name clash is reported with its own message, and the page stays open for a new
            // name.
            LOGGER.error(String.format("%s: %s", "could not save android iot policy \"" + policy + "\" - not unique", e.getMessage()));
            facesContextService.addGlobalMessageToContext("config_android_iot_policy_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (ConcurrentModificationException cme) {
            // On a concurrent modification, the policy field is replaced by the stored copy,
            // reloaded without the metamodel attributes used in init, and the user sees
            // could_not_save. smcProfileContainer and tmpPolicyName keep the user's edits.
            LOGGER.warn(String.format("%s: %s", "could not save android iot policy \"" + policy + "\"", cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);

            //reload current modified android iot policy in case of concurrent modification
            try {
                policy = androidIotPolicyService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(policy.getManagedObjectId(), false, false);
            } catch (ObjectNotFoundException e) {
                // If the reload fails as well, its own message is shown instead of could_not_save.
                LOGGER.error(String.format("%s: %s", "could not find android iot policy with id " + policy.getManagedObjectId(), e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                facesContextService.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (PersistenceOperationException | NonUniqueException e) {
                LOGGER.error("could not load android iot policy with id " + policy.getManagedObjectId() + " - database error", e);
                facesContextService.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "";
            }

            facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not save android iot policy with id " + policy.getManagedObjectId() + " - database error", e);
            facesContextService.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // Only a completed service save reaches this point. It shows the success message and
        // redirects to the list page.
        facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        return "/content/profiles/android_iot/listPolicies.xhtml?faces-redirect=true";
    }

    /**
     * Check whether user may save the policy
     *
     * @return true if user has sufficient rights
     */
    public boolean checkSave(boolean methodCallByUi) {
        // There are two routes to true: edit mode on an existing policy with the UPDATE right, or
        // edit mode on a new policy with the CREATE right. Either route is then narrowed by
        // ownership below. For example, outside MTA mode, editing a policy owned by another
        // customer gives false. With methodCallByUi true the method only reports the result;
        // otherwise a false result also rejects the request.
        boolean status = false;
        if (editMode
                && !params.getParamAsBoolean("smc_param_createNew")
                && SecurityUtilities.hasUserSufficientRights("ANDROID_IOT_PROFILE_UPDATE")) {
            status = true;
        } else if (editMode && params.getParamAsBoolean("smc_param_createNew")
                && SecurityUtilities.hasUserSufficientRights("ANDROID_IOT_PROFILE_CREATE")) {
            status = true;
        }

        if (status) {
            // && binds tighter than ||, so this reads: MTA in its own account, OR (policy is not
            // null AND the policy's owner equals the current customer).
            status = sessionInformation.isMtaWorkingInMtaAccount() || policy != null && policy.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId());
        }

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Check whether user may duplicate a smc policy
     *
     * @return true if the user is allowed to duplicate a policy
     */
    public boolean checkDuplicatePolicy(boolean methodCallByUi) {
        // Duplication needs only the CREATE right. Unlike checkSave, it checks neither edit mode
        // nor ownership.
        boolean status = SecurityUtilities.hasUserSufficientRights("ANDROID_IOT_PROFILE_CREATE");

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Duplicates a smc policy object
     *
     * @return target page to be loaded subsequently
     */
    public String onDuplicatePolicy() {
        LOGGER.debug("onDuplicatePolicy()");

        if (!checkDuplicatePolicy(false)) {
            return "";
        }

        try {
            // The service builds the copy from the current policy, and the copy's name fills the
            // info message.
            final AndroidIotPolicy copied = androidIotPolicyService.duplicate(policy);
            facesContextService.addGlobalMessageToContext("policy_duplicated", new String[]{copied.getName()}, FacesMessage.SEVERITY_INFO);
            // Returns the list outcome without faces-redirect, unlike onSave and onCancel.
            return "/content/profiles/android_iot/listPolicies.xhtml";
        } catch (NonUniqueException e) {
            LOGGER.error("could not duplicate " + policy + ": " + e.getMessage());
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.addGlobalMessageToContext("config_android_iot_policy_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (Exception e) {
            facesContextService.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not duplicate " + policy, e);
            return "";
        }
    }

    /**
     * Opens the section-type chooser. configOption is cleared so no type is preselected, and edit
     * mode is switched on.
     */
    public void onAddNewConfig() {
        LOGGER.debug("onAddNewConfig()");

        configOption = null;
        editMode = true;
        currentPage = "/content/profiles/android_iot/configs/generalConfig.xhtml";
    }

    /**
     * Starts the configuration of the selected section type.
     */
    public void onSelectConfig() {
        LOGGER.debug("onSelectConfig()");

        // An empty choice only shows a warning and leaves the page unchanged.
        if (StringUtils.isNotEmpty(configOption)) {
            // valueOf throws IllegalArgumentException for a value that is not a constant of
            // AndroidProfileConfigType.
            configType = AndroidProfileConfigType.valueOf(configOption);
            // A null tmpProfileSectionExtended marks a new section, so onSaveWifi generates a
            // fresh UUID. modifyPayload false makes onCancelConfig return to the chooser.
            tmpProfileSectionExtended = null;
            modifyPayload = false;
            editMode = true;

            // create temp section
            switch (configType) {
                case wifi:
                    initWifiSelectables();
                    initWifiDefault();
                    currentPage = "/content/profiles/android_iot/configs/wifi.xhtml";
                    break;
                // Types other than wifi leave currentPage unchanged.
                default:
                    break;
            }
        } else {
            facesContextService.addGlobalMessageToContext("general_no_configuration_selected", FacesMessage.SEVERITY_WARN);
        }
    }

    /**
     * Leaves the chooser without picking a type; no section state changes.
     */
    public void onCancelSelectConfig() {
        LOGGER.debug("onCancelSelectConfig(");
        currentPage = "/content/profiles/android_iot/showPolicy.xhtml";
    }

    /**
     * Opens an existing section from the policy page, either for viewing or for editing.
     */
    public void onShowConfig() {
        LOGGER.debug("onShowConfig()");

        // copy the request parameters into the session params
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        // modifyPayload true makes onCancelConfig return to the policy page instead of the
        // chooser.
        modifyPayload = true;
        // smc_param_objectId carries the section UUID. editMode also comes from the request, so
        // the same fragment can show a section read-only or editable.
        String uuid = params.getAsStringParam("smc_param_objectId");
        editMode = params.getParamAsBoolean("smc_param_editMode");

        // The section must exist in the container, because its type is read straight away; the
        // type must also be a constant of AndroidProfileConfigType.
        tmpProfileSectionExtended = smcProfileContainer.getProfileSectionExtended(uuid);
        AndroidProfileConfigType ct = AndroidProfileConfigType.valueOf(tmpProfileSectionExtended.getType());
        switch (ct) {
            case wifi:
                initWifiSelectables();
                // initWifiFromPolicy keeps this section in tmpProfileSectionExtended, so
                // onSaveWifi reuses its UUID when it writes the section back.
                initWifiFromPolicy(tmpProfileSectionExtended);
                currentPage = "/content/profiles/android_iot/configs/wifi.xhtml";
                break;
            default:
                break;
        }
    }

    public void onDeleteConfig() {
        LOGGER.debug("onDeleteConfig()");

        // Request parameters are copied first so that the UUID of the clicked row can be read from
        // the session params.
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        String uuid = params.getAsStringParam("smc_param_objectId");
        // Removes the section with that UUID from the container. The stored file changes only on
        // the next onSave.
        smcProfileContainer.removeProfileSectionExtended(uuid);
    }

    public void onCancelConfig() {
        LOGGER.debug("onCancelConfig()");

        // modifyPayload records where the section editor was opened from: the policy page
        // (existing section) or the chooser (new section).
        if (modifyPayload) {
            currentPage = "/content/profiles/android_iot/showPolicy.xhtml";
        } else {
            currentPage = "/content/profiles/android_iot/configs/generalConfig.xhtml";
        }
    }

    /**
     * Discards unsaved changes and redirects to the list.
     */
    public String onCancel() {
        LOGGER.debug("onCancel()");
        return "/content/profiles/android_iot/listPolicies.xhtml?faces-redirect=true";
    }

    /**
     * Check whether the smcpolicy can be assigned o a platform
     *
     * @return true if the user can assign the smcpolicy
     */
    public boolean checkAssignPolicy(boolean methodCallByUi) {
        // Assigning needs the TRANSFER right and is refused while the MTA works in its own
        // account.
        boolean status = SecurityUtilities.hasUserSufficientRights("ANDROID_IOT_PROFILE_TRANSFER") && !sessionInformation.isMtaWorkingInMtaAccount();

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Assigns a smcpolicy to a device platform. It is switched to assign sub-page
     *
     * @return target page to be loaded subsequently
     */
    public String onAssignPolicy() {
        LOGGER.debug("onAssignPolicy()");

        if (!checkAssignPolicy(false)) {
            return "";
        }

        // Stores the androidiot platform in the session before redirecting to the assign page.
        sessionInformation.setProfileType(OsPlatform.androidiot);
        return "/content/profiles/android_iot/assignPolicy.xhtml?faces-redirect=true";
    }

    /**
     * Switches to edit mode for the smcpolicy
     *
     * @return target page to be loaded subsequently
     */
    public String onSwitchToEditMode() {
        LOGGER.debug("switchToEditMode()");

        // On success the empty outcome re-renders the same page, now in edit mode.
        if (!checkSwitchToEditMode(false)) {
            return "";
        }

        editMode = true;
        return "";
    }

    // --- Wifi setup section ---

    protected void initWifiSelectables() {
        // Builds the option lists. Security types offer none, wep and psk; phase 2 offers PAP,
        // CHAP, MSCHAP and MSCHAPV2; PEAP phase 2 offers none or MSCHAPV2. initWifiFromPolicy and
        // onSaveWifi both iterate selectableWifiSecurityTypes, so it must be built before either
        // runs.
        LOGGER.debug("initWifiSelectables()");

        // security types
        selectableWifiSecurityTypes = new ArrayList<SelectItem>();
        selectableWifiSecurityTypes.add(new SelectItem(WIFI_SECURITY_TYP_NONE, facesContextService.getLocalizedMessage("general_none")));
        selectableWifiSecurityTypes.add(new SelectItem(WIFI_SECURITY_TYP_WEP, facesContextService.getLocalizedMessage("config_android_editConfiguration_wifi_wep")));
        selectableWifiSecurityTypes.add(new SelectItem(WIFI_SECURITY_TYP_PSK, facesContextService.getLocalizedMessage("config_android_editConfiguration_wifi_psk")));

        // auth type
        selectableWifiPhase2AuthType = new ArrayList<SelectItem>();
        selectableWifiPhase2AuthType.add(new SelectItem("PAP", facesContextService.getLocalizedMessage("config_android_editConfiguration_wifi_pap")));
        selectableWifiPhase2AuthType.add(new SelectItem("CHAP", facesContextService.getLocalizedMessage("config_android_editConfiguration_wifi_chap")));
        selectableWifiPhase2AuthType.add(new SelectItem("MSCHAP", facesContextService.getLocalizedMessage("config_android_editConfiguration_wifi_mschap")));
        selectableWifiPhase2AuthType.add(new SelectItem("MSCHAPV2", facesContextService.getLocalizedMessage("config_android_editConfiguration_wifi_mschapv2")));

        // eap peap phase 2 selection is either none or mschapv2
        selectableWifiPhase2EapPeapAuthType = new ArrayList<SelectItem>();
        selectableWifiPhase2EapPeapAuthType.add(new SelectItem("none", facesContextService.getLocalizedMessage("general_none")));
        selectableWifiPhase2EapPeapAuthType.add(new SelectItem("MSCHAPV2", facesContextService.getLocalizedMessage("config_android_editConfiguration_wifi_mschapv2")));
    }

    /**
     * Clears every wifi field, the certificate list and all display flags. wifiWepKeyIndex is set
     * to null here, replacing the field's initial "0".
     */
    protected void initWifiDefault() {
        LOGGER.debug("initWifiDefault()");

        // init masks
        wifiSSID = null;
        wifiPasswordEap = null;
        wifiAnonymousIdentity = null;
        wifiCaCertificate = null;
        wifiClientCertificate = null;
        wifiPhase2AuthType = null;
        wifiPrivateKeyForEapTls = null;
        wifiSecurityType = null;
        wifiUserIdentityForEap = null;
        wifiWepKeyIndex = null;
        wifiPasswordForEap = null;
        wifiPassword = null;
        showWifiEap = false;
        showWifiCodeForPskAndWep = false;
        showWifiPhase2 = false;
        showPhase2ForEapPeap = false;
        wifiCaCertificates = null;
    }

    protected void initWifiFromPolicy(ProfileSectionExtended pse) {
        LOGGER.debug("initWifiFromPolicy()");

        // Resets first so that values from an earlier section never carry over when this section
        // lacks a parameter.
        initWifiDefault();

        tmpProfileSectionExtended = pse;

        // init masks
        if (tmpProfileSectionExtended.getParameter("ssid") != null) {
            wifiSSID = tmpProfileSectionExtended.getParameterValue("ssid");
        }

        if (tmpProfileSectionExtended.getParameter("security") != null) {
            wifiSecurityType = tmpProfileSectionExtended.getParameterValue("security");
        }

        // wifiSecurityType must be non-null here, so this method needs a section that carries a
        // "security" parameter. psk reads the password from "psk" and wep reads it from "wepKey1";
        // both turn on the shared password input.
        if (wifiSecurityType.equals(WIFI_SECURITY_TYP_PSK)) {
            if (tmpProfileSectionExtended.getParameter("psk") != null) {
                wifiPassword = tmpProfileSectionExtended.getParameterValue("psk");
            }

            showWifiCodeForPskAndWep = true;
        } else if (wifiSecurityType.equals(WIFI_SECURITY_TYP_WEP)) {
            if (tmpProfileSectionExtended.getParameter("wepKey1") != null) {
                wifiPassword = tmpProfileSectionExtended.getParameterValue("wepKey1");
            }

            showWifiCodeForPskAndWep = true;
        } else if (!wifiSecurityType.equals(WIFI_SECURITY_TYP_NONE)) {
            showWifiEap = true;
            showWifiPhase2 = false;
            showPhase2ForEapPeap = false;

            if (tmpProfileSectionExtended.getParameter("userIdentity") != null) {
                wifiUserIdentityForEap = tmpProfileSectionExtended.getParameterValue("userIdentity");
            }

            if (tmpProfileSectionExtended.getParameter("anonymousIdentity") != null) {
                wifiAnonymousIdentity = tmpProfileSectionExtended.getParameterValue("anonymousIdentity");
            }

            if (tmpProfileSectionExtended.getParameter("clientCertification") != null) {
                wifiClientCertificate = tmpProfileSectionExtended.getParameterValue("clientCertification");
            }

            if (tmpProfileSectionExtended.getParameter("caCertificate") != null) {
                wifiCaCertificate = tmpProfileSectionExtended.getParameterValue("caCertificate");
            }

            if (wifiSecurityType.equals(WIFI_SECURITY_TYP_EAP_TLS)) {
                if (tmpProfileSectionExtended.getParameter("privateKey") != null) {
                    wifiPasswordForEap = tmpProfileSectionExtended.getParameterValue("privateKey");
                }
            } else if (wifiSecurityType.equals(WIFI_SECURITY_TYP_EAP_TTLS)) {
                if (tmpProfileSectionExtended.getParameter("phase2") != null) {
                    wifiPhase2AuthType = tmpProfileSectionExtended.getParameterValue("phase2");
                }

                if (tmpProfileSectionExtended.getParameter("password") != null) {
                    wifiPasswordForEap = tmpProfileSectionExtended.getParameterValue("password");
                }

                showWifiPhase2 = true;
            } else if (wifiSecurityType.equals(WIFI_SECURITY_TYP_EAP_PEAP)) {
                if (tmpProfileSectionExtended.getParameter("phase2") != null) {
                    wifiPhase2AuthType = tmpProfileSectionExtended.getParameterValue("phase2");
                }

                if (tmpProfileSectionExtended.getParameter("password") != null) {
                    wifiPasswordForEap = tmpProfileSectionExtended.getParameterValue("password");
                }

                showPhase2ForEapPeap = true;
            } else {
                if (tmpProfileSectionExtended.getParameter("password") != null) {
                    wifiPasswordForEap = tmpProfileSectionExtended.getParameterValue("password");
                }
            }
        }
    }

    public void onSaveWifi() {
        LOGGER.debug("onSaveWifi()");

        // Editing keeps the UUID of the section being edited, while a new section gets a random
        // one. Either way a new ProfileSection is built, so any parameter not written below is
        // left out of the result.
        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("wifi", FORMAT_VERSION, tmpProfileSectionExtended.getUuid(), wifiSSID));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("wifi", FORMAT_VERSION, UUID.randomUUID().toString(), wifiSSID));
        }

        // ssid and security are written for every type, and the branches below add the
        // type-specific parameters.
        tmpProfileSectionExtended.addParameter("ssid", wifiSSID);
        tmpProfileSectionExtended.addParameter("security", wifiSecurityType);

        if (wifiSecurityType.equals(WIFI_SECURITY_TYP_PSK)) {
            tmpProfileSectionExtended.addParameter("psk", wifiPassword);
        } else if (wifiSecurityType.equals(WIFI_SECURITY_TYP_WEP)) {
            // For WEP the key id is always written as "0", and the password goes into "wepKey1",
            // the parameter initWifiFromPolicy reads back.
            tmpProfileSectionExtended.addParameter("wepKeyId", "0");
            tmpProfileSectionExtended.addParameter("wepKey1", wifiPassword);
        } else if (!wifiSecurityType.equals(WIFI_SECURITY_TYP_NONE)) {
            // For EAP types both identities are always written, and certificates only when one was
            // actually chosen.
            tmpProfileSectionExtended.addParameter("userIdentity", wifiUserIdentityForEap);
            tmpProfileSectionExtended.addParameter("anonymousIdentity", wifiAnonymousIdentity);

            if (StringUtils.isNotBlank(wifiClientCertificate) && !wifiClientCertificate.equals(NO_CERT)) {
                tmpProfileSectionExtended.addParameter("clientCertification", wifiClientCertificate);
            }

            if (StringUtils.isNotBlank(wifiCaCertificate) && !wifiCaCertificate.equals(NO_CERT)) {
                tmpProfileSectionExtended.addParameter("caCertificate", wifiCaCertificate);
            }

            if (wifiSecurityType.equals(WIFI_SECURITY_TYP_EAP_TLS)) {
                // For EAP-TLS, the privateKey parameter is taken from wifiPasswordForEap. On load,
                // initWifiFromPolicy reads the same parameter back into wifiPasswordForEap.
                tmpProfileSectionExtended.addParameter("privateKey", wifiPasswordForEap);
            } else if (wifiSecurityType.equals(WIFI_SECURITY_TYP_EAP_TTLS)) {
                tmpProfileSectionExtended.addParameter("phase2", wifiPhase2AuthType);
                tmpProfileSectionExtended.addParameter("password", wifiPasswordForEap);
            } else if (wifiSecurityType.equals(WIFI_SECURITY_TYP_EAP_PEAP)) {
                // PEAP writes phase2 only when it is not "none". On reload a missing phase2 leaves
                // wifiPhase2AuthType null.
                if (!"none".equals(wifiPhase2AuthType)) {
                    tmpProfileSectionExtended.addParameter("phase2", wifiPhase2AuthType);
                }

                tmpProfileSectionExtended.addParameter("password", wifiPasswordForEap);
            } else {
                tmpProfileSectionExtended.addParameter("password", wifiPasswordForEap);
            }

        }

        // The label comes from the matching entry of selectableWifiSecurityTypes; eap-peap,
        // eap-tls and eap-ttls matches use their own message keys. If no entry matches,
        // securityType stays empty and the details text ends with the prefix only.
        String securityType = "";
        for(SelectItem item : selectableWifiSecurityTypes) {
            if (item.getValue().equals(wifiSecurityType)) {
                if (item.getValue().equals("eap-peap")) {
                    securityType = facesContextService.getLocalizedMessage("config_android_editConfiguration_wifi_eapPeap");
                } else if (item.getValue().equals("eap-tls")) {
                    securityType = facesContextService.getLocalizedMessage("config_android_editConfiguration_wifi_eapTls");
                } else if (item.getValue().equals("eap-ttls")) {
                    securityType = facesContextService.getLocalizedMessage("config_android_editConfiguration_wifi_eapTtls");
                } else {
                    securityType = item.getLabel();
                }
                break;
            }
        }
        tmpProfileSectionExtended.setSectionName(facesContextService.getLocalizedMessage("config_android_editConfiguration_generalWifi"));
        tmpProfileSectionExtended.setDescription(wifiSSID);
        tmpProfileSectionExtended.setDetails(facesContextService.getLocalizedMessage("config_android_editConfiguration_wifi_securityType") + " " + securityType);

        // The section is added to the container, or replaces the one already held. tmp is then
        // cleared so the next onSelectConfig or onShowConfig starts clean.
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
        tmpProfileSectionExtended = null;

        currentPage = "/content/profiles/android_iot/showPolicy.xhtml";
    }

    public void onChangeWifiSecurityType(ValueChangeEvent event) {
        LOGGER.debug("onChangeWifiSecurityType()");

        // The new value must be non-null, since contains is called on it next.
        String newValue = (String) event.getNewValue();

        // All four flags are reset first so that only the masks for the new value show. For
        // example, "eap-peap" turns on showWifiEap and showPhase2ForEapPeap, "wep" turns on
        // showWifiCodeForPskAndWep, and "none" leaves all four false. Any value containing "eap"
        // counts as EAP.
        showWifiEap = false;
        showWifiCodeForPskAndWep = false;
        showWifiPhase2 = false;
        showPhase2ForEapPeap = false;

        if (newValue.contains("eap")) { // whether it is eap
            showWifiEap = true;
            if (newValue.contains("eap-ttls")) { // whether select phase 2 auth type
                showWifiPhase2 = true;
            } else if (newValue.contains("eap-peap")) { // whether select phase 2 auth type for PEAP-MSCHAPv2
                showPhase2ForEapPeap = true;
            }
        } else if (!WIFI_SECURITY_TYP_NONE.equals(newValue)) { // whether it is wep/psk
            showWifiCodeForPskAndWep = true;
        }
    }

    /**
     * Check whether the policy can be edited
     *
     * @return true if the smcpolicy can be edited
     */
    public boolean checkSwitchToEditMode(boolean methodCallByUi) {
        // Needs the UPDATE right and must not already be in edit mode; it also needs
        // MTA-own-account or a policy owned by the current customer. The switch is therefore
        // offered only in show mode.
        boolean status = SecurityUtilities.hasUserSufficientRights("ANDROID_IOT_PROFILE_UPDATE") && !editMode && (sessionInformation.isMtaWorkingInMtaAccount() || policy != null && policy.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId()));

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Return the upload progress of current smcpolicy in percent.
     *
     * @return percentage of upload progress
     */
    public int getS3UploadProgress() throws ExecutionException {
        // Delegates to the listener with the current policy, and ExecutionException passes through
        // to the caller.
        return uploadProgessEventListener.getCurrentUploadProgessInPercent(policy);
    }

    public SmcProfileContainer getSmcProfileContainer() {
        return smcProfileContainer;
    }

    public void setSmcProfileContainer(SmcProfileContainer smcProfileContainer) {
        this.smcProfileContainer = smcProfileContainer;
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }

    public String getWifiPasswordEap() {
        return wifiPasswordEap;
    }

    public void setWifiPasswordEap(String wifiPasswordEap) {
        this.wifiPasswordEap = wifiPasswordEap;
    }

    public String getWifiAnonymousIdentity() {
        return wifiAnonymousIdentity;
    }

    public void setWifiAnonymousIdentity(String wifiAnonymousIdentity) {
        this.wifiAnonymousIdentity = wifiAnonymousIdentity;
    }

    public String getWifiCaCertificate() {
        return wifiCaCertificate;
    }

    public void setWifiCaCertificate(String wifiCaCertificate) {
        this.wifiCaCertificate = wifiCaCertificate;
    }

    public String getWifiClientCertificate() {
        return wifiClientCertificate;
    }

    public void setWifiClientCertificate(String wifiClientCertificate) {
        this.wifiClientCertificate = wifiClientCertificate;
    }

    public String getWifiPhase2AuthType() {
        return wifiPhase2AuthType;
    }

    public void setWifiPhase2AuthType(String wifiPhase2AuthType) {
        this.wifiPhase2AuthType = wifiPhase2AuthType;
    }

    public String getWifiPrivateKeyForEapTls() {
        return wifiPrivateKeyForEapTls;
    }

    public void setWifiPrivateKeyForEapTls(String wifiPrivateKeyForEapTls) {
        this.wifiPrivateKeyForEapTls = wifiPrivateKeyForEapTls;
    }

    public String getWifiSecurityType() {
        return wifiSecurityType;
    }

    public void setWifiSecurityType(String wifiSecurityType) {
        this.wifiSecurityType = wifiSecurityType;
    }

    public String getWifiUserIdentityForEap() {
        return wifiUserIdentityForEap;
    }

    public void setWifiUserIdentityForEap(String wifiUserIdentityForEap) {
        this.wifiUserIdentityForEap = wifiUserIdentityForEap;
    }

    public String getWifiWepKeyIndex() {
        // Holds "0" until initWifiDefault sets it to null. onSaveWifi writes the key id without
        // reading this field.
        return wifiWepKeyIndex;
    }

    public void setWifiWepKeyIndex(String wifiWepKeyIndex) {
        this.wifiWepKeyIndex = wifiWepKeyIndex;
    }

    public String getWifiPasswordForEap() {
        return wifiPasswordForEap;
    }

    public void setWifiPasswordForEap(String wifiPasswordForEap) {
        this.wifiPasswordForEap = wifiPasswordForEap;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public List<SelectItem> getWifiCaCertificates() {
        return wifiCaCertificates;
    }

    public void setWifiCaCertificates(List<SelectItem> wifiCaCertificates) {
        this.wifiCaCertificates = wifiCaCertificates;
    }

    public List<SelectItem> getSelectableWifiSecurityTypes() {
        return selectableWifiSecurityTypes;
    }

    public void setSelectableWifiSecurityTypes(List<SelectItem> selectableWifiSecurityTypes) {
        this.selectableWifiSecurityTypes = selectableWifiSecurityTypes;
    }

    public boolean isShowWifiEap() {
        return showWifiEap;
    }

    public void setShowWifiEap(boolean showWifiEap) {
        this.showWifiEap = showWifiEap;
    }

    public boolean isShowWifiCodeForPskAndWep() {
        return showWifiCodeForPskAndWep;
    }

    public void setShowWifiCodeForPskAndWep(boolean showWifiCodeForPskAndWep) {
        this.showWifiCodeForPskAndWep = showWifiCodeForPskAndWep;
    }

    public boolean isShowWifiPhase2() {
        return showWifiPhase2;
    }

    public void setShowWifiPhase2(boolean showWifiPhase2) {
        this.showWifiPhase2 = showWifiPhase2;
    }

    public List<SelectItem> getSelectableWifiPhase2AuthType() {
        return selectableWifiPhase2AuthType;
    }

    public void setSelectableWifiPhase2AuthType(List<SelectItem> selectableWifiPhase2AuthType) {
        this.selectableWifiPhase2AuthType = selectableWifiPhase2AuthType;
    }

    public boolean isShowPhase2ForEapPeap() {
        return showPhase2ForEapPeap;
    }

    public void setShowPhase2ForEapPeap(boolean showPhase2ForEapPeap) {
        this.showPhase2ForEapPeap = showPhase2ForEapPeap;
    }

    public List<SelectItem> getSelectableWifiPhase2EapPeapAuthType() {
        return selectableWifiPhase2EapPeapAuthType;
    }

    public void setSelectableWifiPhase2EapPeapAuthType(List<SelectItem> selectableWifiPhase2EapPeapAuthType) {
        this.selectableWifiPhase2EapPeapAuthType = selectableWifiPhase2EapPeapAuthType;
    }

    public String getSectionType() {
        return sectionType;
    }

    public void setSectionType(String sectionType) {
        this.sectionType = sectionType;
    }

    public SMCProfile getSmcProfile() {
        // smcProfile stays null after init in both modes; onSave assigns it the container's
        // profile.
        return smcProfile;
    }

    public void setSmcProfile(SMCProfile smcProfile) {
        this.smcProfile = smcProfile;
    }

    public ProfileSectionExtended getTmpProfileSectionExtended() {
        return tmpProfileSectionExtended;
    }

    public void setTmpProfileSectionExtended(ProfileSectionExtended tmpProfileSectionExtended) {
        this.tmpProfileSectionExtended = tmpProfileSectionExtended;
    }

    public AndroidIotPolicy getPolicy() {
        return policy;
    }

    public void setPolicy(AndroidIotPolicy policy) {
        this.policy = policy;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public String getConfigOption() {
        return configOption;
    }

    public void setConfigOption(String configOption) {
        this.configOption = configOption;
    }

    public AndroidProfileConfigType getConfigType() {
        return configType;
    }

    public void setConfigType(AndroidProfileConfigType configType) {
        this.configType = configType;
    }

    public boolean isModifyPayload() {
        return modifyPayload;
    }

    public void setModifyPayload(boolean modifyPayload) {
        this.modifyPayload = modifyPayload;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public List<SelectItem> getSelectableCustomers() {
        return selectableCustomers;
    }

    @Override
    public void setSelectableCustomers(List<SelectItem> selectableCustomers) {
        this.selectableCustomers = selectableCustomers;
    }

    @Override
    public List<Long> getSelectedCustomerIds() {
        return selectedCustomerIds;
    }

    @Override
    public void setSelectedCustomerIds(List<Long> selectedCustomerIds) {
        // Merges the UI selection with the fixed ids so that disabled customers stay assigned. For
        // example, a selection of [3] with fixed ids [7] gives [3, 7], and an id present in both
        // lists appears twice. Requires automaticallyAssignedCustomerIds, which only
        // initCustomersForMta creates.
        List<Long> allSelectedIds = new ArrayList<Long>();
        allSelectedIds.addAll(selectedCustomerIds);
        allSelectedIds.addAll(automaticallyAssignedCustomerIds);
        this.selectedCustomerIds = allSelectedIds;
    }

    public boolean isVersionEditable() {
        // Computed once in init from the loaded or new version; it is not recomputed after onSave
        // changes the version.
        return versionEditable;
    }

    public String getTmpPolicyName() {
        return tmpPolicyName;
    }

    public void setTmpPolicyName(String tmpPolicyName) {
        this.tmpPolicyName = tmpPolicyName;
    }
}
