/*
 * JSF backing bean for a settings tab that configures LDAP user authentication for the current
 * customer through a three-step wizard. refreshSettings loads the stored configuration into
 * ldapServerConfig and the display fields. onEditLdapConfiguration copies those display fields
 * into the entered* form fields and opens the wizard. handleExternalLdapFlow then drives the tab
 * changes: step one validates and test-connects the URLs, importing ldaps certificates, and lists
 * naming contexts; step two sets the search base and collects attribute names from the lookup
 * user's entry; step three picks the mail attribute. An apply method marks saveSettings, and
 * onSaveLdapUserAuthLdapSettings encrypts the lookup password with a customer-specific key and
 * persists everything in one customer save, while removal goes through a confirmation dialog.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupHelper;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupService;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerConfig;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.x509.CertImporter;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;
import org.primefaces.event.FlowEvent;

/**
 * View-scoped, so the wizard state kept in these fields lasts across the Ajax requests of one
 * view; fields marked transient are not written when the bean is serialized.
 */
@Named("ldapUserAuthSettingsBean")
@ViewScoped
public class LdapUserAuthSettingsBean extends AbstractSettingsBean implements Serializable {

    private static final long serialVersionUID = -2349560073596036061L;

    private static final Logger LOGGER = Logger.getLogger(LdapUserAuthSettingsBean.class);

    /**
     * Tab ids of the three wizard steps; handleExternalLdapFlow compares the FlowEvent's old and
     * new step against them, so they must equal the tab ids used in the view.
     */
    public static final String LDAP_WIZARD_TAB_FIRST  = "ladpUserAuthServerSettingsTab";
    public static final String LDAP_WIZARD_TAB_SECOND = "ladpUserAuthLdapSearchBaseTab";
    public static final String LDAP_WIZARD_TAB_THIRD  = "ladpUserAuthLdapEnterFieldsTab";

    /**
     * Client id prefix of the wizard; ":" plus a component id is appended to it to attach errors
     * or values to a single input.
     */
    public static final String WIZARD_FORM = "dalvavioSettingsForm:dalvavioSetupTabView";

    /**
     * Attribute name preselected in step three when the directory search returned it and no mail
     * field is stored yet.
     */
    public static final String DEFAULT_LDAP_MAIL_FIELD = "mail";

    @Inject
    private SessionInformation        sessionInformation;
    @Inject
    private LdapLookupService         ldapLookupService;
    @Inject
    private CertImporter              certImporter;
    @Inject
    private MdmSystemConfiguration    mdmSystemConfiguration;
    @Inject
    private FacesContextService       facesContextService;
    @Inject
    protected PrimeFaces              primeFaces;

    /**
     * Attribute chosen in step three for the user's e-mail address; it reaches ldapServerConfig
     * only through onApplyExternalLdapSearchBaseSettings.
     */
    protected String                  ldapFieldMail;

    /**
     * Form input of the wizard; onEditLdapConfiguration fills the URL, user and search base fields
     * from the display values, and they reach ldapServerConfig only after the step-one connection
     * test passes.
     */
    protected String                  enteredLdapUserName;
    protected String                  enteredLdapUserPwd;
    protected String                  enteredLdapPrimaryUrl;
    protected String                  enteredLdapBackupUrl;
    protected String                  enteredLdapSearchBase;

    protected boolean                 ldapUserAuthConfigured;
    protected String                  ldapUserName;
    protected String                  ldapPrimaryUrl;
    protected String                  ldapBackupUrl;
    protected String                  ldapSearchBase;
    /**
     * Attribute names found on the lookup user's entry, used by completeLdapFields; null until
     * step two has run in this view.
     */
    protected transient List<SelectItem>      selectableLdapFields;
    /**
     * Naming contexts read from the server by querySearchBase, offered as search bases in step
     * two.
     */
    protected transient List<SelectItem>      selectableSearchbases;
    /**
     * Working configuration shared by every wizard step and by the save; refreshSettings replaces
     * it, so unsaved wizard input is dropped whenever settings are refreshed.
     */
    protected transient LdapServerConfig      ldapServerConfig;

    /**
     * showWizard opens the wizard, saveSettings records that an apply happened and the next save
     * must persist, and the three showWizard* button flags choose which buttons the current step
     * shows.
     */
    protected boolean                 showWizard;
    protected boolean                 showRemoveSettingsDialog;
    protected boolean                 saveSettings;
    protected boolean                 showWizardNext;
    protected boolean                 showWizardBack;
    protected boolean                 showWizardApply;

    /**
     * Options for the none/external choice, built in init.
     */
    protected transient List<SelectItem>      selectableLdapSettings;
    protected String                  selectedLadpConfiguration;

    /**
     * Highlighted step, 0 to 2, matching the order of the labels from getWizardSteps.
     */
    private int                       stepsActiveIndex;

    @Override
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        super.init();
        refreshSettings();
        // The option values "none" and "external" are the same strings that refreshSettings
        // assigns and the save compares against selectedLadpConfiguration.
        selectableLdapSettings = new ArrayList<>();
        selectableLdapSettings.add(new SelectItem("none", Utilities.getLocalizedMessage("user_settings_systemSetup_tab_ldapUserAuthentication_ldapConfig_none")));
        selectableLdapSettings.add(new SelectItem("external", Utilities.getLocalizedMessage("customer_mgnt_ldapConfig_external")));
        stepsActiveIndex = 0;
    }

    /**
     * True only when the user holds the update right and the tab is visible; the save calls this
     * with methodCallByUi false, and that flag is passed on to the rights check.
     */
    public boolean checkUpdateLdapUserAuthTab(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("UPDATE_LDAP_USER_AUTH_SETTINGS", methodCallByUi) && checkShowLdapUserAuthTab();
    }

    /**
     * The result comes only from session and user state, never from a stored LDAP setting, and all
     * four conditions below must hold.
     */
    public boolean checkShowLdapUserAuthTab() {
        // not editable for feature instances on top of MTA
        return !sessionInformation.isMtaWorkingInMtaAccount()
                // only Android or iOS can use LDAP settings
                && (userBean.isPlatformIosActive() || userBean.isPlatformAndroidActive())
                // only a Cloud customer or Azure tenants can use LDAP settings
                && (userBean.isSmcInCloud() || userBean.isAzureUserAvailable())
                // no LDAP configuration in Multi SMC
                && userBean.isSmcAvailable();
    }

    /**
     * Clearing saveSettings means a later save reports no change until an apply is done again; the
     * entered values stay in their fields.
     */
    public void closeWizard() {
        LOGGER.debug("closeWizard()");
        this.showWizard = false;
        this.saveSettings = false;
    }

    /**
     * Apply used when step two is the last step: stores the entered search base in the working
     * configuration, refreshes the display values and closes the wizard. Nothing is persisted
     * until onSaveLdapUserAuthLdapSettings runs, and a blank search base returns with no message.
     */
    public void onApplyExternalLdapSettings() {
        LOGGER.debug("onApplyExternalLdapSettings()");

        if(StringUtils.isBlank(enteredLdapSearchBase)) {
            // enter mandatory field
            return;
        }

        ldapServerConfig.setLookupSearchBase(enteredLdapSearchBase);
        fillLdapDetails();
        showWizard = false;
        saveSettings = true;
        // Set before saving so the tab already shows a configured state; refreshSettings after a
        // save or removal recomputes it from the stored property.
        ldapUserAuthConfigured = true;

        facesContextService.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
    }

    /**
     * Apply from step three; a blank mail attribute puts the standard JSF required message on the
     * mail input and leaves the wizard open. Otherwise, like the step-two apply, it only prepares
     * the values for a later save.
     */
    public void onApplyExternalLdapSearchBaseSettings() {
        LOGGER.debug("onApplyExternalLdapSearchBaseSettings()");

        if(StringUtils.isBlank(ldapFieldMail)) {
            facesContextService.addErrorToComponent(WIZARD_FORM + ":ladpUserAuthLdapFieldMail", "javax.faces.component.UIInput.REQUIRED");
            return;
        }

        ldapServerConfig.setFieldEmailAddress(ldapFieldMail);
        fillLdapDetails();
        showWizard = false;
        saveSettings = true;
        ldapUserAuthConfigured = true;

        facesContextService.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
    }

    /**
     * The stored "ldap.user.auth" property decides the mode. When it is true, a key derived for
     * this customer is used to load the stored configuration and fill the display fields.
     * Otherwise an empty configuration is started and the display fields are cleared.
     */
    protected void refreshSettings() {
        LOGGER.debug("refreshSettings()");
        ldapUserAuthConfigured = BooleanParser.isValueTrue(customerProvider.getPropertyValue("ldap.user.auth"));
        if (ldapUserAuthConfigured) {
            selectedLadpConfiguration = "external";
            byte[] customerKey = mdmSystemConfiguration.generateCustomerSpecificKey(customerProvider.getCustomerId());
            try {
                ldapServerConfig = CustomerUtils.getLdapServerConfig(customerProvider.get(), customerKey);
                fillLdapDetails();
            } finally {
                // The key bytes are wiped in finally, so they are cleared even when loading the
                // configuration throws.
                CommonUtilities.clearByteArrays(customerKey);
            }
        } else {
            selectedLadpConfiguration = "none";
            // A fresh empty configuration gives the wizard an object to fill; the display fields
            // are nulled so the tab shows nothing configured.
            ldapServerConfig = new LdapServerConfig();
            ldapBackupUrl = null;
            ldapPrimaryUrl = null;
            ldapUserName = null;
            ldapSearchBase = null;
        }
    }

    protected void fillLdapDetails() {
        ldapPrimaryUrl = ldapServerConfig.getPrimaryUrl().replaceAll("ldaps://", "");
        if (LdapLookupService.checkIsBackupUrlConfigured(ldapServerConfig)) {
            ldapBackupUrl = ldapServerConfig.getBackupUrl().replaceAll("ldaps://", "");
        }
        ldapUserName = ldapServerConfig.getLookupUser();
        ldapSearchBase = ldapServerConfig.getLookupSearchBase();
    }

    /**
     * Opens the wizard at step one, prefilled from the display values; enteredLdapUserPwd is not
     * touched here and keeps whatever was last entered.
     */
    public void onEditLdapConfiguration() {
        LOGGER.debug("onEditLdapConfiguration()");
        // Editing invalidates any earlier apply, so saving before applying again reports no
        // change.
        saveSettings = false;
        enteredLdapBackupUrl = ldapBackupUrl;
        enteredLdapPrimaryUrl = ldapPrimaryUrl;
        enteredLdapUserName = ldapUserName;
        enteredLdapSearchBase = ldapSearchBase;
        showWizardNext = true;
        showWizardBack = false;
        showWizardApply = false;
        showWizard = true;
        selectedLadpConfiguration = "external";
        stepsActiveIndex = 0;
    }

    /**
     * The rights check here is the programmatic one (false). After it, three outcomes follow: a
     * confirmation for removal, persisting an applied external configuration, or a "no data
     * changed" message.
     */
    public void onSaveLdapUserAuthLdapSettings() {
        LOGGER.debug("onSaveLdapUserAuthLdapSettings()");
        if (!checkUpdateLdapUserAuthTab(false)) {
            return;
        }

        // Choosing "none" while a configuration is stored does not delete anything yet; it opens
        // the confirmation dialog by script and focuses its confirm button, and removal happens in
        // onConfirmRemoveLdapUserAuthLdapSettings.
        if ("none".equals(selectedLadpConfiguration) && ldapUserAuthConfigured) {
            showRemoveSettingsDialog = true;
            primeFaces.executeScript("PF('confirmRemoveLdapUserAuthLdapSettingsDialogWidgetVar').show();");
            primeFaces.focus(WIZARD_FORM + ":confirmRemoveLdapUserAuthLdapSettingsDialogConfirmSingleActionBtn");
            return;
        }

        // Persists only when "external" is selected and an apply set saveSettings; every other
        // case, including "none" with nothing stored, ends in the "no data changed" message.
        if ("external".equals(selectedLadpConfiguration) && saveSettings) {

            ldapServerConfig.setDisplayName("LDAP on " + ldapServerConfig.getPrimaryUrl());
            ldapServerConfig.setSspLoginGroup("*");

            // stash old value of truststore property
            String tmpSslTruststore = customerProvider.getPropertyValue("config.SSLTrustStore");

            // Per-customer key used to encrypt the lookup password; it is wiped in finally on
            // every path.
            byte[] key = mdmSystemConfiguration.generateCustomerSpecificKey(customerProvider.getCustomerId());

            try {
                // Requires a non-null lookup password; the encrypted, encoded text is kept as a
                // char array so it can be wiped once the save has run.
                char[] lookupPw = AES.encryptAndEncode(ldapServerConfig.getLookupPassword().getBytes(StandardCharsets.UTF_8), key).toCharArray();

                // One save writes the configuration with the encrypted password, writes back the
                // truststore property value read before this save, and sets the enable flag "1"
                // that refreshSettings checks.
                customerProvider.save(customer -> {
                    CustomerUtils.setLdapServerConfig(customer, ldapServerConfig, lookupPw);
                    customer.setProperty("config.SSLTrustStore", tmpSslTruststore);
                    customer.setProperty("ldap.user.auth", "1");
                });

                // After wiping the password copy, refreshSettings reloads from the stored values,
                // so the tab shows what was actually persisted.
                CommonUtilities.clearCharArrays(lookupPw);
                saveSettings = false;
                refreshSettings();
                facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
            } catch (EncryptionException e) {
                facesContextService.displayErrorOccuredMessage();
                LOGGER.error("could not store LDAP user auth settings for " + customerProvider.get() + ".[" + e.getMessage() + "]");
                LOGGER.debug(e);
            } finally {
               CommonUtilities.clearByteArrays(key);
            }
        } else {
            facesContextService.addGlobalMessageToContext("general_no_data_changed", FacesMessage.SEVERITY_INFO);
        }
    }

    /**
     * Removes the stored configuration and the enable flag in a single save; the following refresh
     * falls to "none" with an empty working configuration.
     */
    public void onConfirmRemoveLdapUserAuthLdapSettings() {
        LOGGER.debug("onConfirmRemoveLdapUserAuthSettings()");
        customerProvider.save(customer -> {
            CustomerUtils.removeLdapServerConfig(customer);
            customer.deleteProperty("ldap.user.auth");
        });
        saveSettings = false;
        showRemoveSettingsDialog = false;
        refreshSettings();
        facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
    }

    /**
     * Cancelling the removal changes nothing stored; selectedLadpConfiguration stays "none", so
     * the next save opens the dialog again.
     */
    public void onCloseRemoveSettingsDialog() {
        showRemoveSettingsDialog = false;
    }

    /**
     * The returned step id is the tab shown next, and returning the old step keeps the user where
     * they are. Forward moves go to the validating handlers, while backward moves only reset the
     * buttons and the step index. Any other pair, such as first straight to third, lands on the
     * first tab.
     */
    public String handleExternalLdapFlow(FlowEvent event) {
        if (LDAP_WIZARD_TAB_FIRST.equals(event.getOldStep()) && LDAP_WIZARD_TAB_SECOND.equals(event.getNewStep())) {
            return handleLdapServerDetailsEntered(event);
        }
        else if (LDAP_WIZARD_TAB_SECOND.equals(event.getOldStep()) && LDAP_WIZARD_TAB_FIRST.equals(event.getNewStep())) {
            showWizardBack = false;
            showWizardApply = false;
            showWizardNext = true;
            stepsActiveIndex = 0;
            // Drops a leftover error on the search base input so it does not reappear when the
            // user returns to step two.
            Utilities.removeErrorFromComponent(WIZARD_FORM + ":ldapUserAuthLdapSearchBase");
            return event.getNewStep();
        }
        else if(LDAP_WIZARD_TAB_SECOND.equals(event.getOldStep()) && LDAP_WIZARD_TAB_THIRD.equals(event.getNewStep())) {
            return handleLdapSearchBaseEntered(event);
        }
        else if(LDAP_WIZARD_TAB_THIRD.equals(event.getOldStep()) && LDAP_WIZARD_TAB_SECOND.equals(event.getNewStep())) {
            showWizardBack = true;
            showWizardApply = false;
            showWizardNext = true;
            stepsActiveIndex = 1;
            return event.getNewStep();
        }
        else {
            // fallback to initial wizard step in case of a corrupt state.
            return LDAP_WIZARD_TAB_FIRST;
        }
    }

    /**
     * Moving from step two to step three stores the search base. It then connects with the working
     * configuration and searches below that base for the lookup user's entry. Every attribute name
     * returned is collected for the mail field choice, and a blank search base keeps the user on
     * step two.
     */
    protected String handleLdapSearchBaseEntered(FlowEvent event) {
        if (StringUtils.isBlank(enteredLdapSearchBase)) {
            // enter mandatory field
            return event.getOldStep();
        }

        ldapServerConfig.setLookupSearchBase(enteredLdapSearchBase);

        // load and prepare LDAP fields for auto completion
        selectableLdapFields = new ArrayList<>();
        List<String> tmpSelectableFieldValues = new ArrayList<>();
        // "*" asks for all user attributes, and subtree scope searches every level below the
        // search base.
        String[] returnAttrs = {"*"};
        SearchControls sc = new SearchControls();
        sc.setReturningAttributes(returnAttrs);
        sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
        LdapContext ctx = null;
        try {
            KeyStore sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customerProvider.get(), mdmSystemConfiguration);
            KeyStore sslKeyStore = mdmSystemConfiguration.getCoreSSLKeyStoreKeyStore();
            String sslKeyStorePwd = mdmSystemConfiguration.getCoreSSLKeyStorePassword();
            ctx = ldapLookupService.connect(ldapServerConfig, sslKeyStore, sslKeyStorePwd, sslTrustStore);

            String filter = "";
            // A non-null value means the lookup user has account-name form, and the filter then
            // matches either sAMAccountName or cn; a value "jdoe" gives
            // "(&(objectClass=person)(|(sAMAccountName=jdoe)(cn=jdoe)))".
            String sAMAccountName = getSamAccountName(ldapServerConfig.getLookupUser());
            if (sAMAccountName != null) {
                filter = "(&(objectClass=person)(|(sAMAccountName=" + sAMAccountName + ")(cn=" + sAMAccountName + ")))";
            } else {
                // Otherwise the lookup user is treated as a DN; for "cn=admin,dc=example" only
                // "cn=admin" is kept, and it is encoded before being placed in the filter.
                String filterUsername = ldapServerConfig.getLookupUser();
                if (filterUsername.contains(",")) {
                    // only use first part of DN
                    filterUsername = filterUsername.split(",")[0];
                }

                // construct filter to select only persons with the entered account name (cn=<user>)
                filter = "(&(objectClass=person)(" + LdapLookupHelper.encodeForLDAP(filterUsername, false) + "))";
            }

            // Names are appended for each matched entry without removing duplicates, so an
            // attribute present on two matched entries is listed twice.
            NamingEnumeration<SearchResult> results = ctx.search(ldapServerConfig.getLookupSearchBase(), filter,  sc);
            while (results.hasMore()) {
                SearchResult sr = results.next();
                Attributes attrs = sr.getAttributes();
                if (attrs == null) {
                    continue;
                }
                NamingEnumeration<?> ae = attrs.getAll();
                while (ae.hasMore()) {
                    Attribute attr = (Attribute) ae.next();
                    tmpSelectableFieldValues.add(attr.getID());
                }
            }
        } catch (NamingException e) { // NOSONAR
            // if we cannot catch the error, the fields are simply not prepared for auto completion
        } catch (LdapLookupException e) {
            // A failed connect keeps the user on step two with a misconfiguration message.
            LOGGER.warn("could not connect to ldap server with entered data \"" + ldapServerConfig + "\"" + ": " + e.getMessage());
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("ldap_misconfigured", FacesMessage.SEVERITY_ERROR);
            return event.getOldStep();
        } catch (Exception e) { // NOSONAR
            LOGGER.error("could not load ssl key store", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return event.getOldStep();
        } finally {
            // Closing in finally covers the early returns from the catch blocks too.
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException e) {
                    LOGGER.error("could not close ldap connection", e);
                }
            }
        }

        // Natural String order is case-sensitive, so "Mail" sorts before "cn".
        Collections.sort(tmpSelectableFieldValues);
        for (String s : tmpSelectableFieldValues) {
            selectableLdapFields.add(new SelectItem(s, s));
        }

        // prefill mail field or use standard mail field for convenience
        if(ldapServerConfig.getFieldEmailAddress() != null) {
            // A stored mail attribute takes precedence, then "mail" if the search found it,
            // otherwise an empty value.
            ldapFieldMail = ldapServerConfig.getFieldEmailAddress();
        } else if(tmpSelectableFieldValues.contains(DEFAULT_LDAP_MAIL_FIELD)) {
            ldapFieldMail = DEFAULT_LDAP_MAIL_FIELD;
        } else {
            ldapFieldMail = "";
        }
        if (ldapFieldMail != null) {
            // Writes the value straight into the input component so the rendered field shows it on
            // step three.
            Utilities.setValueToComponent(WIZARD_FORM + ":ladpUserAuthLdapFieldMail", ldapFieldMail);
        }

        // Step three shows Apply in place of Next; Back keeps the value it had when step two was
        // entered.
        showWizardApply = true;
        showWizardNext = false;
        showWizardApply = true;
        stepsActiveIndex = 2;
        return event.getNewStep();
    }

    /**
     * Moving from step one to step two first rejects a backslash in either URL, marking each
     * offending input. The connection test then runs on a temporary configuration, so the working
     * one is untouched when it fails. On success the same values are copied over and the naming
     * contexts are loaded.
     */
    protected String handleLdapServerDetailsEntered(FlowEvent event) {
        LOGGER.debug("handleLdapServerDetailsEntered()");

        boolean urlInvalid = false;

        // Check if primary ldap url contains backslash
        if (StringUtils.contains(enteredLdapPrimaryUrl, "\\")) {
            facesContextService.addErrorToComponent(WIZARD_FORM + ":ldapUserAuthLdapPrimaryUrl", "ldap_misconfigured");
            urlInvalid = true;
        }

        // Check if backup url contains backslash
        if (StringUtils.contains(enteredLdapBackupUrl, "\\")) {
            facesContextService.addErrorToComponent(WIZARD_FORM + ":ldapUserAuthLdapBackupUrl", "ldap_misconfigured");
            urlInvalid = true;
        }

        if (urlInvalid) {
            LOGGER.error("ldap url format mismatch");
            return event.getOldStep();
        }

        LdapServerConfig tmpTestConfig = new LdapServerConfig();
        tmpTestConfig.setPrimaryUrl(adjustLdapUrlPrefix(enteredLdapPrimaryUrl));
        tmpTestConfig.setBackupUrl(adjustLdapUrlPrefix(enteredLdapBackupUrl));
        tmpTestConfig.setLookupUser(enteredLdapUserName);
        tmpTestConfig.setLookupPassword(enteredLdapUserPwd);

        // test LDAP connection and import SSL certs if SSL is configured
        if (!testLdapConfiguration(tmpTestConfig)) {
            return event.getOldStep();
        }

        // initialize server config with entered data
        ldapServerConfig.setPrimaryUrl(adjustLdapUrlPrefix(enteredLdapPrimaryUrl));
        ldapServerConfig.setBackupUrl(adjustLdapUrlPrefix(enteredLdapBackupUrl));
        ldapServerConfig.setLookupUser(enteredLdapUserName);
        ldapServerConfig.setLookupPassword(enteredLdapUserPwd);

        try {
            // load list of search bases
            selectableSearchbases = querySearchBase();

            showWizardBack = true;

            // For a cloud user, step two is the last step: Apply replaces Next, so applying there
            // goes through onApplyExternalLdapSettings and skips the field step.
            if(userBean.isCloudUserAvailable()) {
                showWizardNext = false;
                showWizardApply = true;
            } else {
                showWizardNext = true;
                showWizardApply = false;
            }

            stepsActiveIndex = 1;

            return event.getNewStep();
        } catch (LdapLookupException e) {
            LOGGER.error("could not get list of search base", e);
            facesContextService.displayConcurrentModification();
            return event.getOldStep();
        }
    }

    /**
     * Connects with the working configuration, the customer truststore and the core SSL keystore.
     * Every failure is rethrown as LdapLookupException with its cause; the second catch covers
     * keystore loading and other unexpected errors.
     */
    protected LdapContext openLdapConnection() throws LdapLookupException {
        LOGGER.debug("openLdapConnection()");
        try {
            KeyStore sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customerProvider.get(), mdmSystemConfiguration);
            KeyStore sslKeyStore = mdmSystemConfiguration.getCoreSSLKeyStoreKeyStore();
            String sslKeyStorePwd = mdmSystemConfiguration.getCoreSSLKeyStorePassword();
            return ldapLookupService.connect(ldapServerConfig, sslKeyStore, sslKeyStorePwd, sslTrustStore);
        } catch (NamingException | LdapLookupException e) {
            throw new LdapLookupException("could not connect to LDAP", e);
        } catch (Exception e) { // NOSONAR rethrown
            throw new LdapLookupException("could not connect to LDAP. Most likely an SSL truststore error", e);
        }
    }

    /**
     * Accepts null and only logs errors on close, so it can run in finally without hiding the
     * original exception.
     */
    protected void closeLdapConnection(LdapContext ctx) {
        if (ctx != null) {
            try {
                ctx.close();
            } catch (NamingException e) {
                LOGGER.error("could not close LDAP connection", e);
            }
        }
    }

    /**
     * Reads the root entry (empty name) for "namingContexts", the server's top-level contexts, and
     * turns each into an option whose value and label are the same. Any failure, including a
     * server that returns no such attribute, becomes an LdapLookupException carrying only the
     * message, and the connection is closed in finally.
     */
    protected List<SelectItem> querySearchBase() throws LdapLookupException {
        LOGGER.debug("querySearchBase()");
        LdapContext ctx = null;
        try {
            ctx = openLdapConnection();

            ArrayList<SelectItem> searchBases = new ArrayList<>();
            Attributes attributes = ctx.getAttributes("", new String[] { "namingContexts" });
            Attribute attribute = attributes.get("namingContexts");
            NamingEnumeration<?> all = attribute.getAll();
            while (all.hasMoreElements()) {
                String next = all.nextElement().toString();
                searchBases.add(new SelectItem(next, next));
            }
            return searchBases;
        } catch (Exception e) { // NOSONAR rethrowing exception - this is okay
            throw new LdapLookupException("could not query search base [" + e.getMessage() + "]");
        } finally {
            closeLdapConnection(ctx);
        }
    }

    /**
     * Try to connect and authenticate at the given ldap servers with the administrative user.
     */
    protected boolean testLdapConfiguration(LdapServerConfig testLdapServerConfig) {
        boolean success = true;
        try {
            // Try to connect to primary server and potential backup server
            success = testLdapConnection(testLdapServerConfig.getPrimaryUrl(), testLdapServerConfig.getLookupUser(), testLdapServerConfig.getLookupPassword());
            if (LdapLookupService.checkIsBackupUrlConfigured(testLdapServerConfig)) {
                success &= testLdapConnection(testLdapServerConfig.getBackupUrl(), testLdapServerConfig.getLookupUser(), testLdapServerConfig.getLookupPassword());
            }
        } catch (AuthenticationException e) {
            LOGGER.warn("could not connect to ldap server with entered data \"" + ldapServerConfig + "\"" + ": " + e.getMessage());
            // write stacktrace on more verbose log level
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.addGlobalMessageToContext("ldap_invalidCredentials", FacesMessage.SEVERITY_ERROR);
            success = false;
        } catch (NamingException e) {
            LOGGER.warn("could not connect to ldap server with entered data \"" + ldapServerConfig + "\"" + ": " + e.getMessage());
            // write stacktrace on more verbose log level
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
     * Try to connect and authenticate at the given ldap server.
     *
     * @return <code>true</code> if the connection to LDAP server was successfully established.
     * @throws KeyStoreException if certificates could not be imported into trust store.
     * @throws NamingException if connection to LDAP service could not be established.
     */
    protected boolean testLdapConnection(String ldapUrl, String username, String password) throws NamingException, KeyStoreException {
        if (ldapUrl.startsWith("ldaps://")) {
            try {
                importCertificate(ldapUrl);
            } catch (KeyStoreException e) {
                LOGGER.warn("could not check or trust SSL certificates for host=\"" + ldapUrl + "\"", e);
                facesContextService.addGlobalMessageToContext("ldap_tls_error", FacesMessage.SEVERITY_ERROR);
                return false;
            }
        }

        LdapContext ctx = null;
        String sslKeyStorePwd = null;
        try {
            KeyStore sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customerProvider.get(), mdmSystemConfiguration);
            KeyStore sslKeyStore = mdmSystemConfiguration.getCoreSSLKeyStoreKeyStore();
            sslKeyStorePwd = mdmSystemConfiguration.getCoreSSLKeyStorePassword();
            ctx = ldapLookupService.connect(ldapUrl, username, password, sslKeyStore, sslKeyStorePwd, sslTrustStore);
            return true;
        } catch (ServiceUnavailableException e) {
            LOGGER.warn("could not connect to ldap server with url \"" + ldapUrl + "\"" + ": " + e.getMessage());
            // write stacktrace on more verbose log level
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.addGlobalMessageToContext("ldap_service_unavailable", FacesMessage.SEVERITY_ERROR);
        } catch (CommunicationException e) {
            LOGGER.warn("could not connect to ldap server with url \"" + ldapUrl + "\"", e);
            facesContextService.addGlobalMessageToContext("ldap_communication_error", FacesMessage.SEVERITY_ERROR);
        } catch (NamingException e) {
            throw e;
        } catch (Exception e) { // NOSONAR
            throw new KeyStoreException("could not load ssl trust store", e);
        } finally {
            // Drops only the local reference; the String itself cannot be wiped.
            sslKeyStorePwd = null; // NOSONAR use of sensitive data ends
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (Exception e) { // NOSONAR
                    LOGGER.error("could not close ldap connection", e);
                    facesContextService.displayErrorOccuredMessage();
                }
            }
        }
        return false;
    }

    /**
     * Adjust the URL prefix to <b>ldaps://</b>.
     *
     * @param enteredLdapUrl url that may start with <b>ldap://</b> or <b>ldaps://</b>.
     * @return url starting with <b>ldaps://</b> only
     */
    protected String adjustLdapUrlPrefix(String enteredLdapUrl) {
        String tmpUrl = enteredLdapUrl.toLowerCase();
        if (tmpUrl.startsWith("ldap://")) {
            tmpUrl = tmpUrl.replaceFirst("ldap://", "ldaps://");
        } else if (!tmpUrl.startsWith("ldaps://")) {
            tmpUrl = "ldaps://" + tmpUrl;
        }
        return tmpUrl;
    }

    /**
     * Import and trust certificates from the LDAP host.
     *
     * @param url The LDAP server url.
     * @throws KeyStoreException if certificate could not be imported or retrieved.
     */
    protected void importCertificate(String url) throws KeyStoreException {
        String hostAndPort = url.substring("ldaps://".length());
        String[] split = hostAndPort.split(":");
        String host = split[0];
        int port = NumberUtils.toInt(split.length > 1 ? split[1] : "636", 636);
        try {
            KeyStore sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customerProvider.get(), mdmSystemConfiguration);
            CertImporter.X509CertificateInfo[] certs = certImporter.getCertDetails(host, port, sslTrustStore, false);
            for (CertImporter.X509CertificateInfo certInfo : certs) {
                if (!certInfo.isTrusted()) {
                    certImporter.addCertIntoCustomerTruststore(certInfo.getCertificate(), certInfo.getAlias() + "-ldap", sslTrustStore, customerProvider.get());
                }
            }
        } catch (Exception e) { // NOSONAR
            // CertImporter or trust store may be misconfigured or not available
            throw new KeyStoreException("could not import certificate from url + \"" + hostAndPort + "\" to trust store for " + customerProvider.get(), e);
        }
    }

    /**
     * Simulates a dropdown list with auto completion.
     *
     * @param input Part of the string that was entered.
     * @return List of matching options. May be empty.
     */
    public List<String> completeLdapFields(String input) {
        List<String> result = new ArrayList<>();
        for (SelectItem item : selectableLdapFields) {
            if (StringUtils.containsIgnoreCase(item.getLabel(), input)) {
                result.add(item.getLabel());
            }
        }
        return result;
    }

    /**
     * handleLdapSearchBaseEntered treats a null result as meaning the user name is DN-style.
     */
    public String getSamAccountName(String username) {
        return LdapLookupHelper.extractAndEncodeSamAccountName(username);
    }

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

    public boolean isLdapUserAuthConfigured() {
        return ldapUserAuthConfigured;
    }

    public void setLdapUserAuthConfigured(boolean ldapUserAuthConfigured) {
        this.ldapUserAuthConfigured = ldapUserAuthConfigured;
    }

    public List<SelectItem> getSelectableLdapSettings() {
        return selectableLdapSettings;
    }

    public void setSelectableLdapSettings(List<SelectItem> selectableLdapSettings) {
        this.selectableLdapSettings = selectableLdapSettings;
    }

    public String getSelectedLadpConfiguration() {
        return selectedLadpConfiguration;
    }

    public void setSelectedLadpConfiguration(String selectedLadpConfiguration) {
        this.selectedLadpConfiguration = selectedLadpConfiguration;
    }

    public String getLdapFieldMail() {
        return ldapFieldMail;
    }

    public void setLdapFieldMail(String ldapFieldMail) {
        this.ldapFieldMail = ldapFieldMail;
    }

    public List<SelectItem> getSelectableLdapFields() {
        return selectableLdapFields;
    }

    public void setSelectableLdapFields(List<SelectItem> selectableLdapFields) {
        this.selectableLdapFields = selectableLdapFields;
    }

    public int getStepsActiveIndex() {
        return stepsActiveIndex;
    }

    /**
     * The labels are resolved on each call; their order matches step indices 0, 1 and 2 and the
     * three tab ids.
     */
    public List<String> getWizardSteps() {
        return Arrays.asList(
                facesContextService.getLocalizedMessage("customer_mgnt_editCustomer_ldapServerDetails"),
                facesContextService.getLocalizedMessage("customer_mgnt_editCustomer_ldapSearchBase"),
                facesContextService.getLocalizedMessage("customer_mgnt_editCustomer_ldapSearchFields"));
    }
}
