/*
 * Backs a settings tab and a two-step wizard that set up or remove an external LDAP server for the
 * current customer in the central UI. refreshSettings loads the customer and its stored
 * LdapServerConfig into the display fields, and onEditLdapConfiguration copies them into the
 * entered* fields and opens the wizard. handleExternalLdapFlow checks the entered URLs and tests
 * them against the server, importing untrusted server certificates into the customer truststore,
 * then writes them into ldapServerConfig and lists the server's naming contexts.
 * onApplyExternalLdapSettings adds the chosen search base and marks the change as pending, and
 * onSaveCloudAppleDepLdapSettings persists it or opens the removal dialog. The customer,
 * ldapServerConfig and the saveSettings flag carry state between these calls, so a save only
 * writes after an apply in the same view.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupService;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerConfig;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.x509.CertImporter;

import java.io.Serializable;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FlowEvent;

/**
 * A named, view-scoped bean, so its fields live as long as the page view; view scope is a
 * passivating scope, which is why the class is Serializable.
 */
@Named("centralAppleDepUserManagementBean")
@ViewScoped
public class CentralAppleDepUserManagementBean implements Serializable {
    private static final long serialVersionUID = -2349560073596036061L;

    private static final Logger LOGGER = Logger.getLogger(CentralAppleDepUserManagementBean.class);

    /**
     * Tab ids compared with the old and new steps of each FlowEvent in handleExternalLdapFlow;
     * they must match the tab ids used in the view.
     */
    public static final String LDAP_WIZARD_TAB_FIRST = "cloudAppleLadpServerSettingsTab";
    public static final String LDAP_WIZARD_TAB_SECOND = "cloudAppleDepLdapSearchBaseTab";

    /**
     * Client-id prefix of the wizard; ":cloudAppleDepLdapPrimaryUrl" or
     * ":cloudAppleDepLdapBackupUrl" is appended to it to attach error messages to a single input
     * field.
     */
    public static final String WIZARD_FORM = "systemSetupTabViewForm:systemSetupTabView";

    @Inject
    private SessionInformation sessionInformation;
    @Inject
    private CustomerService customerService;
    @Inject
    private LdapLookupService ldapLookupService;
    @Inject
    private SystemProperties systemProperties;
    @Inject
    private CertImporter certImporter;
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;
    @Inject
    private FacesContextService facesContextService;
    @Inject
    private UserBean userBean;

    /**
     * Wizard input is kept apart from the ldap* display fields, which change only through
     * fillLdapDetails or refreshSettings.
     */
    protected String enteredLdapUserName;
    protected String enteredLdapUserPwd;
    protected String enteredLdapPrimaryUrl;
    protected String enteredLdapBackupUrl;
    protected String enteredLdapSearchBase;
    /**
     * True when either customer property "cloud.dep.ldap" or "ldap.user.auth" parses as true, and
     * also after an apply; when it is true, saving with "none" selected opens the removal dialog.
     */
    protected boolean cloudDepLdapConfigured;

    protected String ldapUserName;
    protected String ldapPrimaryUrl;
    protected String ldapBackupUrl;
    protected String ldapSearchBase;
    /**
     * Filled by querySearchBase after step one succeeds; when the list is not empty, an empty
     * entry comes first.
     */
    protected List<SelectItem> selectableSearchbases;

    /**
     * Loaded in refreshSettings and reloaded with findCustomerToEdit before a save or removal; its
     * truststore is used for every LDAP connection and certificate import.
     */
    protected Customer customer;
    /**
     * Working config: loaded from the customer or created empty, given URL, user and password by
     * the wizard's first step and the search base by apply, then persisted by save.
     */
    protected LdapServerConfig ldapServerConfig;
    protected boolean showWizard;
    // show remove settings dialog
    protected boolean showRemoveSettingsDialog;
    // whether applied settings are pending to be saved
    protected boolean saveSettings;
    /**
     * Wizard button flags: step one shows only Next, step two shows Back and Apply.
     */
    protected boolean showWizardNext;
    protected boolean showWizardBack;
    protected boolean showWizardApply;

    /**
     * Holds the two options, "none" and "external"; selectedLadpConfiguration holds the chosen
     * value, which the save logic compares by string.
     */
    protected List<SelectItem> selectableLdapSettings;
    protected String selectedLadpConfiguration;

    @PostConstruct
    public void init() {
        // Runs first so that customer, ldapServerConfig and selectedLadpConfiguration are set
        // before the view renders.
        refreshSettings();

        selectableLdapSettings = new ArrayList<>();
        selectableLdapSettings.add(new SelectItem("none", Utilities.getLocalizedMessage("cloudAppleDepUserMngmt_ldapConfig_none")));
        selectableLdapSettings.add(new SelectItem("external", Utilities.getLocalizedMessage("customer_mgnt_ldapConfig_external")));
    }

    public boolean checkUpdateCentralAppleDepLdapTab(boolean methodCallByUi) {
        // Combines the right check with tab visibility; save passes false for methodCallByUi
        // because it is called as an action rather than for rendering.
        return SecurityUtilities.hasUserSufficientRights("UPDATE_APPLE_DEP_PROFILE_SETTINGS", methodCallByUi) && checkShowCentralAppleDepLdapTab();
    }

    public boolean checkShowCentralAppleDepLdapTab() {
        // The tab shows only outside MTA account mode, with at least one of the two platforms
        // active, and with the SMC both in cloud and available; all four conditions must hold.
        return !sessionInformation.isMtaWorkingInMtaAccount() &&
                (userBean.isPlatformIosActive() || userBean.isPlatformAndroidActive()) &&
                userBean.isSmcInCloud() &&
                userBean.isSmcAvailable();
    }

    public void closeWizard() {
        LOGGER.debug("closeWizard()");
        // Only flags change: the entered* fields and whatever step one wrote into ldapServerConfig
        // stay as they are.
        showWizard = false;
        saveSettings = false;
    }

    /**
     * Final wizard action: stores the chosen search base in the working config and marks it for
     * saving, without touching the database.
     */
    public void onApplyExternalLdapSettings() {
        LOGGER.debug("onApplyExternalLdapSettings()");

        // A null, empty or whitespace-only search base returns silently and leaves the wizard
        // open.
        if (StringUtils.isBlank(enteredLdapSearchBase)) {
            // no search base selected
            return;
        }

        ldapServerConfig.setLookupSearchBase(enteredLdapSearchBase);

        // Refreshes the display fields so the tab shows the new values before they are saved.
        fillLdapDetails();

        showWizard = false;
        // saveSettings true is the only way to reach the persisting branch of
        // onSaveCloudAppleDepLdapSettings.
        saveSettings = true;
        cloudDepLdapConfigured = true;
        facesContextService.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
    }

    protected void refreshSettings() {
        LOGGER.debug("refreshSettings()");

        // Outside the central UI nothing is loaded and every field keeps its current value,
        // including a null customer.
        if (systemProperties.isCentralUI()) {
            customer = customerService.get(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);

            // Either property counts; a save writes "ldap.user.auth" as "1" and deletes
            // "cloud.dep.ldap", so after a save the first property carries the state.
            cloudDepLdapConfigured = BooleanParser.isValueTrue(customer.getPropertyValue("cloud.dep.ldap")) ||
                    BooleanParser.isValueTrue(customer.getPropertyValue("ldap.user.auth"));
            if (cloudDepLdapConfigured) {
                selectedLadpConfiguration = "external";
                // The customer-specific key is passed to getLdapServerConfig and wiped in the
                // finally block, even if reading the config throws.
                byte[] customerKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());
                try {
                    ldapServerConfig = CustomerUtils.getLdapServerConfig(customer, customerKey);
                    fillLdapDetails();
                } finally {
                    CommonUtilities.clearByteArrays(customerKey);
                }

            } else {
                // With no LDAP configured, a fresh empty config gives the wizard an object to fill
                // and all display fields are cleared.
                selectedLadpConfiguration = "none";
                ldapServerConfig = new LdapServerConfig();
                ldapBackupUrl = null;
                ldapPrimaryUrl = null;
                ldapUserName = null;
                ldapSearchBase = null;
            }
        }
    }

    /**
     * Updates the displayed information with info from the current ldapServerConfig.
     */
    protected void fillLdapDetails() {
        ldapPrimaryUrl = ldapServerConfig.getPrimaryUrl().replaceAll("ldaps://", "");
        // The backup URL is shown only when checkIsBackupUrlConfigured accepts it; otherwise it is
        // set to null.
        if (LdapLookupService.checkIsBackupUrlConfigured(ldapServerConfig)) {
            ldapBackupUrl = ldapServerConfig.getBackupUrl().replaceAll("ldaps://", "");
        } else {
            ldapBackupUrl = null;
        }
        ldapUserName = ldapServerConfig.getLookupUser();
        ldapSearchBase = ldapServerConfig.getLookupSearchBase();
    }

    public void onEditLdapConfiguration() {
        LOGGER.debug("onEditLdapConfiguration()");

        saveSettings = false;

        enteredLdapBackupUrl = ldapBackupUrl;
        enteredLdapPrimaryUrl = ldapPrimaryUrl;
        // The password is not copied from anywhere here, so enteredLdapUserPwd keeps whatever
        // value it last had.
        enteredLdapUserName = ldapUserName;
        enteredLdapSearchBase = ldapSearchBase;

        showWizardNext = true;
        showWizardBack = false;
        showWizardApply = false;
        showWizard = true;

        // Editing always switches the selection to "external", so a later save takes the external
        // branch.
        selectedLadpConfiguration = "external";
    }

    /**
     * Three cases: "none" while configured opens the removal dialog; "external" with an applied
     * change persists it; anything else only reports that nothing changed.
     */
    public void onSaveCloudAppleDepLdapSettings() {
        LOGGER.debug("onSaveCloudAppleDepLdapSettings()");

        if (!checkUpdateCentralAppleDepLdapTab(false)) {
            // insufficient rights
            return;
        }

        // Deletion is not done here; it waits for onConfirmRemoveCloudDepLdapSettings.
        if ("none".equals(selectedLadpConfiguration) && cloudDepLdapConfigured) {
            showRemoveSettingsDialog = true;
        } else if ("external".equals(selectedLadpConfiguration) && saveSettings) {

            ldapServerConfig.setDisplayName("LDAP on " + ldapServerConfig.getPrimaryUrl());

            // keep the current truststore value and set it into the reloaded customer
            String tmpSslTruststore = customer.getPropertyValue("config.SSLTrustStore");

            // The reload replaces the bean's customer instance, so the truststore value read just
            // above comes from the instance used during the wizard.
            customer = customerService.findCustomerToEdit(customer.getCustomerId());
            customer.setProperty("config.SSLTrustStore", tmpSslTruststore);

            // Turns LDAP authentication on and removes the other flag, leaving one property to
            // mark the configuration.
            customer.setProperty("ldap.user.auth", "1");
            customer.deleteProperty("cloud.dep.ldap");

            // update customer
            byte[] key = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());
            try {
                // The lookup password is encoded as UTF-8, encrypted with the customer key, and
                // passed as a char array next to the config; it must be non-null, which the
                // wizard's first step ensures.
                CustomerUtils.setLdapServerConfig(customer, ldapServerConfig, com.dalvavio.mobilecontrol.server.commons.tools.aes.AES.encryptAndEncode(ldapServerConfig.getLookupPassword().getBytes(java.nio.charset.StandardCharsets.UTF_8), key).toCharArray());
                customerService.save(customer);
                saveSettings = false;
                // Reloads the customer and the display fields from what was just saved, so the tab
                // matches the stored state.
                refreshSettings();
                facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
            } catch (EncryptionException e1) {
                facesContextService.displayErrorOccuredMessage();
                LOGGER.error("could not store Cloud Apple DEP LDAP settings for " + customer + ".[" + e1.getMessage() + "]");
                LOGGER.debug(e1); // log full stacktrace only on debug level
            } finally {
                // The key is wiped on success, on failure and on any other exception.
                CommonUtilities.clearByteArrays(key);
            }
        } else {
            // Reached when "external" is selected with no applied change, or when "none" is
            // selected and nothing is configured.
            facesContextService.addGlobalMessageToContext("general_no_data_changed", FacesMessage.SEVERITY_INFO);
        }
    }

    public void onConfirmRemoveCloudDepLdapSettings() {
        LOGGER.debug("onConfirmRemoveCloudDepLdapSettings()");

        // after save we reset all data
        customer = customerService.findCustomerToEdit(customer.getCustomerId());
        // Removes the stored server config and both flags, so refreshSettings afterwards falls
        // into its "none" branch.
        CustomerUtils.removeLdapServerConfig(customer);
        customer.deleteProperty("cloud.dep.ldap");
        customer.deleteProperty("ldap.user.auth");
        customerService.save(customer);

        saveSettings = false;
        showRemoveSettingsDialog = false;
        refreshSettings();
        facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
    }

    public void onCloseRemoveSettingsDialog() {
        // Closing the dialog deletes nothing; selectedLadpConfiguration stays "none" until the
        // user changes it.
        showRemoveSettingsDialog = false;
    }

    public String handleExternalLdapFlow(FlowEvent event) {
        // Moving forward from tab one validates and tests the input, and moving back from tab two
        // only resets the buttons; any other combination, such as an unknown step id, returns the
        // first tab.
        if (LDAP_WIZARD_TAB_FIRST.equals(event.getOldStep()) &&
                LDAP_WIZARD_TAB_SECOND.equals(event.getNewStep())) {
            // server data form was filled
            return handleLdapServerDetailsEntered(event);
        } else if (LDAP_WIZARD_TAB_SECOND.equals(event.getOldStep()) &&
                LDAP_WIZARD_TAB_FIRST.equals(event.getNewStep())) {
            showWizardBack = false;
            showWizardApply = false;
            showWizardNext = true;
            return event.getNewStep();
        } else {
            // Returning the first tab's id keeps or sends the wizard to step one.
            return LDAP_WIZARD_TAB_FIRST;
        }
    }

    /**
     * Handles the server details step within the ldap flow of the external ldap wizard.
     *
     * @param event the flow event
     * @return the next step identifier
     */
    protected String handleLdapServerDetailsEntered(final FlowEvent event) {
        LOGGER.debug("handleLdapServerDetailsEntered()");

        {
            // Each URL field with a backslash gets its own error before returning, so both can be
            // flagged at once; StringUtils.contains returns false for null, so an empty backup
            // field passes.
            boolean urlInvalid = false;
            if (StringUtils.contains(enteredLdapPrimaryUrl, "\\")) {
                facesContextService.addErrorToComponent(WIZARD_FORM + ":cloudAppleDepLdapPrimaryUrl", "ldap_misconfigured");
                urlInvalid = true;
            }
            if (StringUtils.contains(enteredLdapBackupUrl, "\\")) {
                facesContextService.addErrorToComponent(WIZARD_FORM + ":cloudAppleDepLdapBackupUrl", "ldap_misconfigured");
                urlInvalid = true;
            }
            if (urlInvalid) {
                LOGGER.error("ldap url format mismatch");
                return event.getOldStep();
            }
        }

        // test connection
        LdapServerConfig tmpTestConfig = new LdapServerConfig();
        // Tests a temporary config first, so ldapServerConfig stays unchanged when the test fails.
        tmpTestConfig.setPrimaryUrl(adjustLdapUrlPrefix(enteredLdapPrimaryUrl));
        tmpTestConfig.setBackupUrl(adjustLdapUrlPrefix(enteredLdapBackupUrl));
        tmpTestConfig.setLookupUser(enteredLdapUserName);
        tmpTestConfig.setLookupPassword(enteredLdapUserPwd);
        // testLdapConfiguration has already added the messages, so this only keeps the wizard on
        // step one.
        if (!testLdapConfiguration(tmpTestConfig)) return event.getOldStep();

        // Must come before querySearchBase, which connects through openLdapConnection using
        // ldapServerConfig.
        ldapServerConfig.setPrimaryUrl(adjustLdapUrlPrefix(enteredLdapPrimaryUrl));
        ldapServerConfig.setBackupUrl(adjustLdapUrlPrefix(enteredLdapBackupUrl));
        ldapServerConfig.setLookupUser(enteredLdapUserName);
        ldapServerConfig.setLookupPassword(enteredLdapUserPwd);

        // get list of search bases
        try {
            // On success the buttons switch to step two; on a lookup failure the wizard stays on
            // step one.
            selectableSearchbases = querySearchBase();

            // forward to next step
            showWizardBack = true;
            showWizardNext = false;
            showWizardApply = true;
            return event.getNewStep();
        } catch (LdapLookupException e) {
            LOGGER.error("could not get list of search base", e);
            facesContextService.displayConcurrentModification();
            return event.getOldStep();
        }
    }

    /**
     * Opens a connection to the LDAP server using the current ldap server config.
     * Initiated from different actions to do different operations on the LDAP.
     * <p>
     * Always use this method to open a connection to the LDAP server.
     * <b>Remember to close the connection after you used it.</b>
     * </p>
     *
     * @return the created ctx that represents the connection to the server
     * @throws LdapLookupException if any error occurs
     */
    protected LdapContext openLdapConnection() throws LdapLookupException {
        LOGGER.debug("openLdapConnection()");

        try {
            // The truststore comes from the customer, while the keystore and its password come
            // from the system configuration.
            KeyStore sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customer, mdmSystemConfiguration);
            KeyStore sslKeyStore = mdmSystemConfiguration.getCoreSSLKeyStoreKeyStore();
            String sslKeyStorePwd = mdmSystemConfiguration.getCoreSSLKeyStorePassword();
            return ldapLookupService.connect(ldapServerConfig, sslKeyStore, sslKeyStorePwd, sslTrustStore);
        } catch (NamingException | LdapLookupException e) {
            throw new LdapLookupException("could not connect to LDAP", e);
        } catch (Exception e) {
            throw new LdapLookupException("could not connect to LDAP. Most likely an SSL truststore error", e);
        }
    }

    protected void closeLdapConnection(LdapContext ctx) {
        // Null-safe, and a failure to close is only logged, so a caller's finally block cannot
        // hide its original exception.
        if (ctx != null) {
            try {
                ctx.close();
            } catch (NamingException e) {
                LOGGER.error("could not close LDAP connection", e);
            }
        }
    }

    /**
     * Reads the "namingContexts" attribute of the directory entry with an empty name (the root
     * DSE) and turns each value into an option. Example: contexts "dc=a" and "o=b" give the
     * options "", "dc=a", "o=b".
     */
    protected List<SelectItem> querySearchBase() throws LdapLookupException {
        LOGGER.debug("querySearchBase()");

        LdapContext ctx = null;
        try {
            ctx = openLdapConnection();
            ArrayList<SelectItem> searchBases = new ArrayList<>();
            Attributes attributes = ctx.getAttributes("", new String[]{"namingContexts"});
            Attribute attribute = attributes.get("namingContexts");
            for (NamingEnumeration<?> all = attribute.getAll(); all.hasMoreElements(); ) {
                String next = all.nextElement().toString();
                searchBases.add(new SelectItem(next, next));
            }

            // The blank option is added only when at least one context was found; an empty list is
            // returned as it is.
            if (!searchBases.isEmpty()) {
                // allow to choose no searchbase in general
                searchBases.add(0, new SelectItem("", ""));
            }

            return searchBases;
        } catch (Exception e) {
            throw new LdapLookupException("could not query search base [" + e.getMessage() + "]");
        } finally {
            // The connection is closed on every path, including failure.
            closeLdapConnection(ctx);
        }
    }

    /**
     * Tests if connection can be established successfully to all slots.
     * Will return false if one of the lookups failed.
     *
     * @param testLdapServerConfig the server to test
     * @return true if connection could be established successfully to all LDAP servers
     */
    protected boolean testLdapConfiguration(LdapServerConfig testLdapServerConfig) {
        boolean success = true;
        try {
            success = testLdapConnection(testLdapServerConfig.getPrimaryUrl(),
                    testLdapServerConfig.getLookupUser(),
                    testLdapServerConfig.getLookupPassword(),
                    WIZARD_FORM + ":cloudAppleDepLdapPrimaryUrl");
            if (LdapLookupService.checkIsBackupUrlConfigured(testLdapServerConfig)) {
                success &= testLdapConnection(testLdapServerConfig.getBackupUrl(),
                        testLdapServerConfig.getLookupUser(),
                        testLdapServerConfig.getLookupPassword(),
                        WIZARD_FORM + ":cloudAppleDepLdapBackupUrl");
            }
        } catch (AuthenticationException e) {
            LOGGER.warn(String.format("%s: %s",
                    "could not connect to ldap server with entered data \"" + ldapServerConfig + "\"",
                    e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.addGlobalMessageToContext("ldap_invalidCredentials", FacesMessage.SEVERITY_ERROR);
            success = false;
        } catch (NamingException e) {
            LOGGER.warn(String.format("%s: %s",
                    "could not connect to ldap server with entered data \"" + ldapServerConfig + "\"",
                    e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.addGlobalMessageToContext("ldap_misconfigured", FacesMessage.SEVERITY_ERROR);
            success = false;
        } catch (KeyStoreException e) {
            LOGGER.error("could not load ssl trust store", e);
            facesContextService.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            success = false;
        }
        return success;
    }

    /**
     * Tests if connection can be established successfully with given credentials.
     *
     * @param ldapUrl           the ldaps:// based URL to the LDAP server
     * @param username          the username or cn or similar
     * @param password          the password
     * @param facesComponentId  the faces component id of the primary or backup url field
     * @return true if connection could be established successfully
     * @throws NamingException                if an error occurred
     * @throws java.security.KeyStoreException if an SSL error occurred and the server certificate could not be added to the truststore
     */
    protected boolean testLdapConnection(String ldapUrl, String username, String password, String facesComponentId) throws NamingException, KeyStoreException {
        if (ldapUrl.startsWith("ldaps://")) {
            try {
                importCertificate(ldapUrl);
            } catch (KeyStoreException e) {
                LOGGER.warn("could not check or trust SSL certificates for host=\"" + ldapUrl + "\"", e);
                facesContextService.addErrorToComponent(facesComponentId, "ldap_could_not_connect", new String[]{ldapUrl});
                // A failed import becomes a field error and false, not an exception.
                return false;
            }
        }

        LdapContext ctx = null;
        String sslKeyStorePwd = null;
        try {
            KeyStore sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customer, mdmSystemConfiguration);
            KeyStore sslKeyStore = mdmSystemConfiguration.getCoreSSLKeyStoreKeyStore();
            sslKeyStorePwd = mdmSystemConfiguration.getCoreSSLKeyStorePassword();
            ctx = ldapLookupService.connect(ldapUrl, username, password, sslKeyStore, sslKeyStorePwd, sslTrustStore);
        } catch (ServiceUnavailableException e) {
            LOGGER.warn(String.format("%s: %s",
                    "could not connect to ldap server with url \"" + ldapUrl + "\"",
                    e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.addErrorToComponent(facesComponentId, "ldap_could_not_connect", new String[]{ldapUrl});
            return false;
        } catch (CommunicationException e) {
            LOGGER.warn("could not connect to ldap server with url \"" + ldapUrl + "\"", e);
            facesContextService.addErrorToComponent(facesComponentId, "ldap_could_not_connect", new String[]{ldapUrl});
            return false;
        } catch (NamingException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure while loading the stores or connecting is turned into a
            // KeyStoreException, which the caller reports as a general error.
            throw new KeyStoreException("could not load ssl trust store", e);
        } finally {
            sslKeyStorePwd = null;

            if (ctx != null) {
                try {
                    ctx.close();
                } catch (Exception e) {
                    LOGGER.error("could not close ldap connection", e);
                    facesContextService.displayErrorOccuredMessage();
                }
            }
        }

        // Reached only when connect returned a context without throwing.
        return true;
    }

    /**
     * Checks if the url starts with ldaps:// if given url starts with ldap:// it will be changed.
     * If the url contains neither ldap prefix the ldaps prefix will be prepended.
     *
     * @param enteredLdapUrl the url entered in the faces component
     * @return the url which should be used internally
     */
    protected String adjustLdapUrlPrefix(final String enteredLdapUrl) {
        String tmpUrl = enteredLdapUrl.toLowerCase();

        if (tmpUrl.startsWith("ldap://")) {
            // replace simple ldap prefix
            tmpUrl = tmpUrl.replaceFirst("ldap://", "ldaps://");
        } else if (!tmpUrl.startsWith("ldaps://")) {
            // prepend ldaps prefix
            tmpUrl = "ldaps://" + tmpUrl;
        }
        return tmpUrl;
    }

    /**
     * Imports the certificate given by the url into the ssl trust store of the
     * current customer. If the url does not point to any resource or is nor accessible
     * the method fails.
     *
     * @param url the ldaps url. The URI prefix will be omitted
     * @throws KeyStoreException if truststore could not be loaded, url is unreachable or host does not have any
     *                           certificates to add.
     */
    protected void importCertificate(String url) throws KeyStoreException {
        String hostAndPort = url.substring("ldaps://".length());
        String[] split = hostAndPort.split(":");
        String host = split[0];
        int port = NumberUtils.toInt(split.length > 1 ? split[1] : "636", 636);

        try {
            KeyStore sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customer, mdmSystemConfiguration);
            // Each certificate the host presents that is not yet trusted is added to the customer
            // truststore under its alias with "-ldap" appended; trusted ones are skipped.
            CertImporter.X509CertificateInfo[] certs = certImporter.getCertDetails(host, port, sslTrustStore, false);
            for (CertImporter.X509CertificateInfo certInfo : certs) {
                if (!certInfo.isTrusted()) {
                    certImporter.addCertIntoCustomerTruststore(certInfo.getCertificate(), certInfo.getAlias() + "-ldap", sslTrustStore, customer);
                }
            }
        } catch (Exception e) {
            // Every failure, including an unreachable host, is wrapped into a KeyStoreException,
            // which testLdapConnection turns into a field error.
            throw new KeyStoreException("could not import certificate from url + \"" + hostAndPort + "\" to trust store for " + customer, e);
        }
    }

    /**
     * Plain accessors for the view bindings; the setters store values without any validation.
     */
    public LdapLookupService getLdapLookupService() {
        return ldapLookupService;
    }

    public void setLdapLookupService(LdapLookupService ldapLookupService) {
        this.ldapLookupService = ldapLookupService;
    }

    public String getEnteredLdapUserName() {
        return enteredLdapUserName;
    }

    public void setEnteredLdapUserName(String enteredLdapUserName) {
        this.enteredLdapUserName = enteredLdapUserName;
    }

    public String getEnteredLdapUserPwd() {
        return enteredLdapUserPwd;
    }

    public void setEnteredLdapUserPwd(String enteredLdapUserPwd) {
        this.enteredLdapUserPwd = enteredLdapUserPwd;
    }

    public String getEnteredLdapPrimaryUrl() {
        return enteredLdapPrimaryUrl;
    }

    public void setEnteredLdapPrimaryUrl(String enteredLdapPrimaryUrl) {
        this.enteredLdapPrimaryUrl = enteredLdapPrimaryUrl;
    }

    public String getEnteredLdapBackupUrl() {
        return enteredLdapBackupUrl;
    }

    public void setEnteredLdapBackupUrl(String enteredLdapBackupUrl) {
        this.enteredLdapBackupUrl = enteredLdapBackupUrl;
    }

    public String getEnteredLdapSearchBase() {
        return enteredLdapSearchBase;
    }

    public void setEnteredLdapSearchBase(String enteredLdapSearchBase) {
        this.enteredLdapSearchBase = enteredLdapSearchBase;
    }

    public String getLdapUserName() {
        return ldapUserName;
    }

    public void setLdapUserName(String ldapUserName) {
        this.ldapUserName = ldapUserName;
    }

    public String getLdapPrimaryUrl() {
        return ldapPrimaryUrl;
    }

    public void setLdapPrimaryUrl(String ldapPrimaryUrl) {
        this.ldapPrimaryUrl = ldapPrimaryUrl;
    }

    public String getLdapBackupUrl() {
        return ldapBackupUrl;
    }

    public void setLdapBackupUrl(String ldapBackupUrl) {
        this.ldapBackupUrl = ldapBackupUrl;
    }

    public String getLdapSearchBase() {
        return ldapSearchBase;
    }

    public void setLdapSearchBase(String ldapSearchBase) {
        this.ldapSearchBase = ldapSearchBase;
    }

    public List<SelectItem> getSelectableSearchbases() {
        return selectableSearchbases;
    }

    public void setSelectableSearchbases(List<SelectItem> selectableSearchbases) {
        this.selectableSearchbases = selectableSearchbases;
    }

    /**
     * Returns the working config object itself, so changes made through it affect what a later
     * save persists.
     */
    public LdapServerConfig getLdapServerConfig() {
        return ldapServerConfig;
    }

    public void setLdapServerConfig(LdapServerConfig ldapServerConfig) {
        this.ldapServerConfig = ldapServerConfig;
    }

    public boolean isShowWizard() {
        return showWizard;
    }

    public void setShowWizard(boolean showWizard) {
        this.showWizard = showWizard;
    }

    public boolean isShowWizardNext() {
        return showWizardNext;
    }

    public void setShowWizardNext(boolean showWizardNext) {
        this.showWizardNext = showWizardNext;
    }

    public boolean isShowWizardBack() {
        return showWizardBack;
    }

    public void setShowWizardBack(boolean showWizardBack) {
        this.showWizardBack = showWizardBack;
    }

    public boolean isShowWizardApply() {
        return showWizardApply;
    }

    public void setShowWizardApply(boolean showWizardApply) {
        this.showWizardApply = showWizardApply;
    }

    public boolean isShowRemoveSettingsDialog() {
        return showRemoveSettingsDialog;
    }

    public void setShowRemoveSettingsDialog(boolean showRemoveSettingsDialog) {
        this.showRemoveSettingsDialog = showRemoveSettingsDialog;
    }

    public boolean isCloudDepLdapConfigured() {
        return cloudDepLdapConfigured;
    }

    public void setCloudDepLdapConfigured(boolean cloudDepLdapConfigured) {
        this.cloudDepLdapConfigured = cloudDepLdapConfigured;
    }

    public List<SelectItem> getSelectableLdapSettings() {
        return selectableLdapSettings;
    }

    public void setSelectableLdapSettings(List<SelectItem> selectableLdapSettings) {
        this.selectableLdapSettings = selectableLdapSettings;
    }

    /**
     * Holds "none" or "external"; onSaveCloudAppleDepLdapSettings compares it with these exact
     * strings.
     */
    public String getSelectedLadpConfiguration() {
        return selectedLadpConfiguration;
    }

    public void setSelectedLadpConfiguration(String selectedLadpConfiguration) {
        this.selectedLadpConfiguration = selectedLadpConfiguration;
    }
}
