/*
 * Backs the admin pages that create, show, edit, duplicate and save a Chrome security policy, and
 * the one section type its handlers act on is web filtering. init reads request parameters to
 * choose create mode or existing-policy mode and checks rights. For an existing policy, init
 * decrypts the stored file with a customer-specific key and parses its JSON into
 * appConfigurationContainer. The page handlers edit secConfiguration and secWebfiltering in place,
 * and the sections list tracks whether web filtering is present. onSave turns the container back
 * into JSON, encrypts it into a new file on the policy and persists it, while changeCurrentPage
 * keeps currentPage and pageTitle in step.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.chrome;

import com.google.common.base.Splitter;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.chrome.AppConfigurationChrome;
import com.dalvavio.mobilecontrol.server.commons.chrome.AppConfigurationContainerChrome;
import com.dalvavio.mobilecontrol.server.commons.chrome.security.SecurityConfigurationChrome;
import com.dalvavio.mobilecontrol.server.commons.chrome.security.SecurityWebfilteringChrome;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AppConfigurationContainer;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.chrome.ChromePolicyConfigType;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ConfigurationAction;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.Url;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.WebflteringEventsConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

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
 * Holds all data necessary to show/edit a security policy.
 */
@Named("chromeSecurityPolicyModelManager")
@ViewScoped
public class ChromeSecurityPolicyModelManager extends ChromePolicyBaseBean implements Serializable, PageTitle {

    private static final long serialVersionUID = 6041056811818745082L;

    private static final Logger LOGGER = Logger.getLogger(ChromeSecurityPolicyModelManager.class);

    /**
     * MIME type given to the file built in onSave, whose content is the container's JSON text.
     */
    public static final String MIMETYPE_SMCPROFILE_V3 = "application/json";

    @Inject
    protected SystemProperties systemProperties;

    @Inject
    protected LocaleChanger localeChanger;

    /**
     * One entry per configured section shown on the overview page. init and
     * onSaveSecWebfilteringPolicy add the web filtering entry, and onDeleteSecConfig removes it by
     * type.
     */
    protected List<ProfileSection> sections;

    // security
    protected AppConfigurationContainerChrome appConfigurationContainer;
    /**
     * Security part of the container. It is attached to the container again in
     * onSaveSecWebfilteringPolicy so that onSave writes any edits made to it.
     */
    protected SecurityConfigurationChrome secConfiguration;
    /**
     * True while the policy holds a web filtering section; onSave refuses to save while it is
     * false, because that section is the only content checked.
     */
    protected boolean secWebfilteringConfigured;
    /**
     * Allow, warn and block choices for the web filtering page, rebuilt by
     * initWebfilteringPolicySelectables.
     */
    protected List<SelectItem> secWebfilteringSelectableOptions;
    private List<SelectItem> secWebfilteringEventConfigSelectableOptions;
    /**
     * Section being edited on the web filtering page; onSaveSecWebfilteringPolicy sets it back to
     * null once it has been stored.
     */
    protected SecurityWebfilteringChrome secWebfiltering;
    /**
     * Text area content with one URL per line, turned into Url objects by
     * onSaveSecWebfilteringPolicy.
     */
    protected String secWebfilteringWhitelist;
    protected String secWebfilteringBlacklist;
    protected boolean showConfirmDialog = false;
    /**
     * Set at the end of init: a version made only of digits, such as "3", makes this false, and
     * "1.2" or an empty version makes it true.
     */
    protected boolean versionEditable;
    /**
     * True in create mode; init passes it to initCustomersForMta.
     */
    protected boolean createNewParam;

    /**
     * Cached by changeCurrentPage so getPageTitle does not compute the title again on each render.
     */
    private String pageTitle;

    public void init() {
        LOGGER.debug("init()");

        // Applies the current locale again before any localized labels are built below.
        localeChanger.changeLocale(localeChanger.getCurrentLocale());

        // Without the license the method returns at once, so none of the lists or configuration
        // objects below are set up.
        if (!userBean.isSmSecLicenseAvailable(LOGGER, "/content/index.xhtml", "errordescr_server_missing_license_smSec")) {
            return;
        }

        // Session id of the policy to open, needed only when no new policy is being created.
        Long policyId = sessionInformation.getChromePolicyId();

        // Fresh lists on every init so that no entries from an earlier run of this view-scoped
        // bean remain.
        this.automaticallyAssignedCustomerIds = new ArrayList<>();
        this.sections = new ArrayList<>();

        // smc_param_createNew false means show or edit an existing policy, and true means create
        // one. Each rejected case logs the problem, shows an error and sends the user to the
        // policy list.
        if (!params.getParamAsBoolean("smc_param_createNew")) {
            if (policyId == null) {
                LOGGER.error("could not determine which mode is requested, rejecting access.");
                facesContextService.displayErrorOccuredMessage();
                facesContextService.navigateToPage("/content/profiles/chrome/listPolicies.xhtml");
                return;
            }

            // existing policy: edit or show mode
            editMode = params.getParamAsBoolean("smc_param_editMode");
            // Edit mode needs the update right and show mode needs the show right.
            if (editMode && !SecurityUtilities.hasUserSufficientRights("CHROME_POLICY_UPDATE", true)) {
                LOGGER.error("user has insufficient rights. could not start policy edit mode.");
                facesContextService.displayErrorOccuredMessage();
                facesContextService.navigateToPage("/content/profiles/chrome/listPolicies.xhtml");
                return;
            } else if (!editMode && !SecurityUtilities.hasUserSufficientRights("CHROME_POLICY_SHOW", true)) {
                LOGGER.error("user has insufficient rights. could not start policy show mode.");
                facesContextService.displayErrorOccuredMessage();
                facesContextService.navigateToPage("/content/profiles/chrome/listPolicies.xhtml");
                return;
            }

            try {
                // Loads the policy together with its customer, file and task bundles. The customer
                // of each task bundle is collected into automaticallyAssignedCustomerIds, which
                // onSave passes to addAssignedCustomers.
                policy = chromePolicyService.getWithCustomerObjectsMdmfileTaskbundle(policyId);

                List<TaskBundle> taskBundles = policy.getTaskBundles();
                for (TaskBundle tb : taskBundles) {
                    automaticallyAssignedCustomerIds.add(tb.getCustomer().getCustomerId());
                }

                // Editable copy of the name; onSave copies it onto the policy only after its
                // checks pass.
                tmpPolicyName = policy.getName();
            } catch (ObjectNotFoundException e1) {
                LOGGER.error(String.format("%s: %s", "could not find chrome policy with id " + policyId,
                        e1.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e1);
                facesContextService.displayCouldNotFindMessage();
                facesContextService.navigateToPage("/content/profiles/chrome/listPolicies.xhtml");
                return;
            } catch (PersistenceOperationException | NonUniqueException e1) {
                LOGGER.error("could not load chrome policy with id " + policyId + " - database error", e1);
                facesContextService.displayErrorOccuredMessage();
                facesContextService.navigateToPage("/content/profiles/chrome/listPolicies.xhtml");
                return;
            }

            chromePolicyType = policy.getChromePolicyType();

            MdmFileInputStream in = null;
            // Starts as an empty array so the finally block can clear it even when key generation
            // throws.
            byte[] decryptionKey = new byte[0];
            try {
                // The key is derived from the id of the customer that owns the policy; the stream
                // decrypts the policy file with it.
                decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(policy.getCustomer().getCustomerId());
                in = new MdmFileInputStream(policy.getCustomer(), policy.getMdmFile(), decryptionKey);
                // Reads the whole decrypted file into memory, then decodes it as UTF-8 JSON into
                // the Chrome container type.
                byte[] data = IOUtils.toByteArray(in);

                appConfigurationContainer = AppConfigurationContainer.fromJson(
                        new String(data, StandardCharsets.UTF_8),
                        AppConfigurationContainerChrome.class, true);

                // A stored container without a security configuration gets an empty one here, so
                // getWebfiltering below cannot fail on null.
                secConfiguration = appConfigurationContainer.getConfiguration().getSecurityConfiguration();
                if (secConfiguration == null) {
                    secConfiguration = new SecurityConfigurationChrome();
                }

                // webfiltering
                if (secConfiguration.getWebfiltering() != null) {
                    initWebfilteringPolicySelectables();
                    initWebfilteringPolicyDefault();

                    sections.add(new ProfileSection(
                            ChromePolicyConfigType.secWebfilteringPolicy.toString(),
                            "1",
                            ChromePolicyConfigType.secWebfilteringPolicy.toString(),
                            Utilities.getLocalizedMessage("config_android_editConfiguration_generalSmsecWebfiltering")));
                    secWebfilteringConfigured = true;
                }
            } catch (Exception e) {
                LOGGER.error("could not load policy from file \"" + policy.getMdmFile().getFileName() + "\"", e);
                facesContextService.displayErrorOccuredMessage();
                facesContextService.navigateToPage("/content/profiles/chrome/listPolicies.xhtml");
                return;
            } finally {
                // The key bytes are wiped and the stream closed whether loading worked or not; a
                // failed close is only logged.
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
            createNewParam = true;

            if (!SecurityUtilities.hasUserSufficientRights("CHROME_POLICY_CREATE", true)) {
                LOGGER.error("user has insufficient rights. could not start policy creation mode.");
                facesContextService.displayErrorOccuredMessage();
                facesContextService.navigateToPage("/content/profiles/chrome/listPolicies.xhtml");
                return;
            }
            // The parameter must be the exact name of a ChromePolicyType constant, or Enum.valueOf
            // throws.
            chromePolicyType = ChromePolicyType.valueOf(params.getAsStringParam("smc_param_chromePolicyType"));

            editMode = true;
            // A new policy starts at version "1". The container, AppConfigurationChrome and
            // security configuration are wired so that secConfiguration is the instance the
            // container holds.
            policy = chromePolicyService.create(chromePolicyType);
            policy.setVersion("1");
            policy.setDescription("Chrome Security");
            policy.setChromePolicyType(chromePolicyType);

            // prepare app configuration container and app configuration
            appConfigurationContainer = new AppConfigurationContainerChrome();
            AppConfigurationChrome appConfigurationChrome = new AppConfigurationChrome();

            appConfigurationContainer.setConfiguration(appConfigurationChrome);

            secConfiguration = new SecurityConfigurationChrome();
            appConfigurationChrome.setSecurityConfiguration(secConfiguration);
        }

        // Prepares the customer choices for MTA use, told whether a new policy is being created.
        super.initCustomersForMta(createNewParam);

        // Set after editMode is known, so the computed title picks edit or show correctly.
        changeCurrentPage("/content/profiles/chrome/security/showSecurityPolicy.xhtml");
        this.versionEditable = !NumberUtils.isDigits(policy.getVersion());
    }

    /**
     * Returns "" to stay on the page when checkDuplicatePolicy fails. Otherwise it returns the
     * list page whether the copy worked or not, and a message tells which.
     */
    public String onDuplicatePolicy() {
        LOGGER.debug("onDuplicatePolicy()");

        if (!checkDuplicatePolicy(false)) {
            return "";
        }

        try {
            // On success the info message shows the copy's name; a NonUniqueException gets the
            // name-exists message instead of the generic error.
            ChromePolicy copied = chromePolicyService.duplicate(this.policy);
            facesContextService.addGlobalMessageToContext(
                    "policy_duplicated",
                    new String[]{copied.getName()},
                    FacesMessage.SEVERITY_INFO);
        } catch (NonUniqueException e) {
            LOGGER.error(String.format("%s: %s", "could not duplicate " + this.policy + ": " + e.getMessage(),
                    e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.addGlobalMessageToContext("config_chrome_policy_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
        } catch (Exception e) {
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error("could not duplicate " + this.policy, e);
        }

        return "/content/profiles/chrome/listPolicies.xhtml";
    }

    /**
     * Opens the page listing the configurations that can be added, in edit mode.
     */
    public void onAddNewSecConfig() {
        LOGGER.debug("onAddNewSecConfig()");

        editMode = true;
        changeCurrentPage("/content/profiles/chrome/security/configs/generalConfig.xhtml");
    }

    /**
     * selectedConfigType must name a ChromePolicyConfigType constant. An empty value only shows a
     * warning and leaves state unchanged.
     */
    public void onSelectSecConfig(String selectedConfigType) {
        LOGGER.debug("onSelectSecConfig()");
        if (StringUtils.isNotEmpty(selectedConfigType)) {
            configType = ChromePolicyConfigType.valueOf(selectedConfigType);
        } else {
            facesContextService.addGlobalMessageToContext("general_no_configuration_selected", FacesMessage.SEVERITY_WARN);
            return;
        }

        // false marks the section as new, so onSaveSecWebfilteringPolicy adds a sections entry and
        // onCancelConfig goes back to the chooser page.
        modifyPayload = false;
        editMode = true;
        switch (configType) {
            case secWebfilteringPolicy: {
                initWebfilteringPolicySelectables();
                // A new section starts from an empty SecurityWebfilteringChrome and empty URL
                // text. Other types match no case and leave the current page as it is.
                initWebfilteringPolicyDefault();

                changeCurrentPage("/content/profiles/chrome/security/configs/securityWebfilteringPolicy.xhtml");
                break;
            }
            default: {
                // nothing
            }
        }
    }

    /**
     * Opens an existing section. modifyPayload true tells the save handler not to list the section
     * again and tells cancel to return to the overview page.
     */
    public void onShowSecConfig() {
        LOGGER.debug("onShowSecConfig()");

        // Both create-mode values are read before the request parameters are copied and are added
        // back afterwards when creating, so a policy not yet saved keeps its create mode.
        boolean tmpCreateNew = params.getParamAsBoolean("smc_param_createNew");
        String tmpPolicyType = params.getAsStringParam("smc_param_chromePolicyType");
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        if (tmpCreateNew) {
            params.addRequestParameter("smc_param_createNew", "1");
            params.addRequestParameter("smc_param_chromePolicyType", tmpPolicyType);
        }
        this.modifyPayload = true;

        String type = params.getAsStringParam("smc_param_objectId");
        editMode = params.getParamAsBoolean("smc_param_editMode");

        // webfiltering
        if (ChromePolicyConfigType.secWebfilteringPolicy.toString().equals(type)) {
            // Edits happen on the instance held by secConfiguration, so changes are live even
            // before saving.
            this.secWebfiltering = this.secConfiguration.getWebfiltering();

            // Each list is joined with CRLF, so entries a.com and b.com give "a.com\r\nb.com". A
            // null list leaves the text field holding its previous value.
            if (this.secWebfiltering.getBlackList() != null) {
                this.secWebfilteringBlacklist = this.secWebfiltering.getBlackList().stream()
                        .map(obj -> obj.getUrl())
                        .collect(Collectors.joining("\r\n"));
            }
            if (this.secWebfiltering.getWhiteList() != null) {
                this.secWebfilteringWhitelist = this.secWebfiltering.getWhiteList().stream()
                        .map(obj -> obj.getUrl())
                        .collect(Collectors.joining("\r\n"));
            }

            changeCurrentPage("/content/profiles/chrome/security/configs/securityWebfilteringPolicy.xhtml");
        }
    }

    /**
     * Removes web filtering from the container's security configuration and clears the flag, after
     * which onSave rejects the policy as empty.
     */
    public void onDeleteSecConfig() {
        LOGGER.debug("onDeleteSecConfig()");
        this.params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        String type = this.params.getAsStringParam("smc_param_objectId");

        // webfiltering
        if (ChromePolicyConfigType.secWebfilteringPolicy.toString().equals(type)) {
            this.secWebfilteringConfigured = false;
            this.appConfigurationContainer.getConfiguration()
                    .getSecurityConfiguration().setWebfiltering(null);

            // Only the first section entry of the web filtering type is removed; a missing entry
            // is ignored.
            Optional<ProfileSection> toRemove = this.sections.stream()
                    .filter(section -> ChromePolicyConfigType.secWebfilteringPolicy.toString().equals(section.getType()))
                    .findFirst();

            if (toRemove.isPresent()) {
                this.sections.remove(toRemove.get());
            }
        }
    }

    public void onCancelSelectSecConfig() {
        LOGGER.debug("onCancelSelectSecConfig()");
        changeCurrentPage("/content/profiles/chrome/security/showSecurityPolicy.xhtml");
    }

    /**
     * modifyPayload true means an existing section opened through onShowSecConfig, which returns
     * to the overview. Otherwise the section was being added, which returns to the chooser page.
     */
    public void onCancelConfig() {
        LOGGER.debug("onCancelConfig()");

        if (this.modifyPayload) {
            changeCurrentPage("/content/profiles/chrome/security/showSecurityPolicy.xhtml");
        } else {
            changeCurrentPage("/content/profiles/chrome/security/configs/generalConfig.xhtml");
        }
    }

    /**
     * Returns "" to stay on the page after any failed check or error, and a redirect to the policy
     * list after a successful save.
     */
    public String onSave() {
        LOGGER.debug("onSave()");

        if (!checkSave(false)) {
            return "";
        }

        // check policy name
        if (StringUtils.isBlank(this.tmpPolicyName)) {
            facesContextService.addErrorToComponent("chromePolicyFormV3:chromeSecPolicyName", "javax.faces.component.UIInput.REQUIRED");
            return "";
        }
        this.policy.setName(this.tmpPolicyName);

        // check if empty
        if (!this.secWebfilteringConfigured) {
            facesContextService.addGlobalMessageToContext("config_chrome_policy_is_empty", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // webfiltering
        if (this.secWebfilteringConfigured && !userBean.isSmSecAvailable()) {
            LOGGER.error("secWebfiltering cannot be configured, user has insufficient rights.");
            SecurityUtilities.rejectRequest();
            return "";
        } else {
            // Only a policy that is already stored, with a managed object id, gets the next
            // version number; a new one keeps the version it has.
            if (this.policy.getManagedObjectId() != null) {
                this.policy.setVersion(ManagedObjectUtils.getNextManagedObjectVersion(this.policy));
            }

            // When working in an MTA account, the assigned customers are reset to the current
            // customer, and addAssignedCustomers then adds the others.
            if (sessionInformation.isMtaWorkingInMtaAccount()) {
                LOGGER.debug("adding assigned customers to object");
                this.policy.getAssignedCustomers().clear();
                this.policy.getAssignedCustomers().add(sessionInformation.getCurrentCustomer());
                addAssignedCustomers(this.automaticallyAssignedCustomerIds, this.policy, this.customers);
            }

            byte[] encryptionKey = null;
            try {
                // The container's JSON, encoded as UTF-8, is encrypted with a key derived from the
                // current session customer's id. The file is named after the policy, for example
                // "Office.json" for a policy named Office.
                ByteArrayInputStream bis = new ByteArrayInputStream(this.appConfigurationContainer.toJson().getBytes(StandardCharsets.UTF_8));
                encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
                MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(
                        bis,
                        policy.getName() + ".json",
                        MIMETYPE_SMCPROFILE_V3,
                        encryptionKey,
                        systemProperties.isCentralBackend());
                policy.setMdmFile(mdmFile);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                facesContextService.displayErrorOccuredMessage();
                return "";
            } finally {
                // The key is wiped after the file is built and also when building it fails.
                CommonUtilities.clearByteArrays(encryptionKey);
            }

            try {
                // Persists the policy under the logged-in user's name.
                chromePolicyService.save(this.policy, sessionInformation.getLoggedInUserName());
            } catch (NonUniqueException e) {
                facesContextService.addGlobalMessageToContext(
                        "config_chrome_policy_name_alreadyExists",
                        FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (ConcurrentModificationException cme) {
                LOGGER.warn("could not save chrome policy \"" + this.policy + "\"", cme);

                try {
                    this.policy = chromePolicyService
                            .getByManagedObjectIdAndCustomerIdInAssignedCustomers(this.policy.getManagedObjectId(), false, false);
                } catch (ObjectNotFoundException e1) {
                    LOGGER.error(String.format("%s: %s",
                            "could not find chrome policy with id " + policy.getManagedObjectId(), e1.getMessage()));
                    LOGGER.debug("Stacktrace of caught error", e1);
                    facesContextService.displayCouldNotFindMessage();
                } catch (PersistenceOperationException | NonUniqueException e1) {
                    LOGGER.error("could not load chrome policy with id " + policy.getManagedObjectId() + " - database error", e1);
                    facesContextService.displayErrorOccuredMessage();
                }

                facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not save chrome policy with id " + policy.getManagedObjectId() + " - database error", e);
                facesContextService.displayErrorOccuredMessage();
                return "";
            }
            facesContextService.displayGeneralModificationsSavedMessage();
        }
        return "/content/profiles/chrome/listPolicies.xhtml?faces-redirect=true";
    }

    /* ------------------- WEBFILTERING ------------------- */

    void initWebfilteringPolicySelectables() {
        // Rebuilds both option lists on each call: the three actions with localized labels and one
        // option per WebflteringEventsConfiguration constant, labelled through its message key.
        LOGGER.debug("initWebfilteringSelectables()");

        this.secWebfilteringSelectableOptions = new ArrayList<>(3);
        this.secWebfilteringSelectableOptions.add(new SelectItem(ConfigurationAction.allow,
                Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_appReputation_off")));
        this.secWebfilteringSelectableOptions.add(new SelectItem(ConfigurationAction.warn,
                Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_appReputation_warn")));
        this.secWebfilteringSelectableOptions.add(new SelectItem(ConfigurationAction.block,
                Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_appReputation_block")));

        this.secWebfilteringEventConfigSelectableOptions = Arrays.stream(WebflteringEventsConfiguration.values())
                .map(val -> new SelectItem(val, Utilities.getLocalizedMessage(val.getMsgKey())))
                .collect(Collectors.toList());
    }

    void initWebfilteringPolicyDefault() {
        // Resets the section being edited to an empty object and both URL text fields to "", ready
        // for a new section.
        LOGGER.debug("initWebfilteringDefault()");

        this.secWebfiltering = new SecurityWebfilteringChrome();
        this.secWebfilteringWhitelist = "";
        this.secWebfilteringBlacklist = "";
    }

    public void onSaveSecWebfilteringPolicy() {
        LOGGER.debug("onSaveSecWebfilteringPolicy()");

        // Both lists are rebuilt from the text fields on every save. The text is split on CRLF, LF
        // or CR, each entry trimmed and blank lines dropped, so " a.com \r\n\r\nb.com" gives a.com
        // and b.com. Duplicates are kept.
        this.secWebfiltering.setBlackList(new ArrayList<Url>());
        Pattern splitPattern = Pattern.compile("\\r?\\n|\\r");
        Splitter splitter = Splitter.on(splitPattern).trimResults().omitEmptyStrings();

        Iterable<String> tmpBlacklist = splitter.split(this.secWebfilteringBlacklist);
        for (String url : tmpBlacklist) {
            this.secWebfiltering.getBlackList().add(new Url(url));
        }

        this.secWebfiltering.setWhiteList(new ArrayList<Url>());
        Iterable<String> tmpWhitelist = splitter.split(this.secWebfilteringWhitelist);
        for (String url : tmpWhitelist) {
            this.secWebfiltering.getWhiteList().add(new Url(url));
        }

        // Attaches the section and the security configuration to the container; when an existing
        // section was edited, these are the instances already there.
        this.secWebfilteringConfigured = true;
        this.secConfiguration.setWebfiltering(this.secWebfiltering);
        this.appConfigurationContainer.getConfiguration().setSecurityConfiguration(this.secConfiguration);

        // Only a section added through onSelectSecConfig gets a new sections entry, because an
        // edited one is listed already.
        if (!this.modifyPayload) {
            this.sections.add(new ProfileSection(
                    ChromePolicyConfigType.secWebfilteringPolicy.toString(),
                    "1",
                    ChromePolicyConfigType.secWebfilteringPolicy.toString(),
                    Utilities.getLocalizedMessage("config_android_editConfiguration_generalSmsecWebfiltering")));
        }
        // Cleared so the next visit starts either from onShowSecConfig or from
        // initWebfilteringPolicyDefault.
        this.secWebfiltering = null;

        changeCurrentPage("/content/profiles/chrome/security/showSecurityPolicy.xhtml");
    }

    /* ------------------- GETTER/SETTER ------------------- */

    public boolean isSecWebfilteringConfigured() {
        return secWebfilteringConfigured;
    }

    public void setSecWebfilteringConfigured(boolean secWebfilteringConfigured) {
        this.secWebfilteringConfigured = secWebfilteringConfigured;
    }

    public List<SelectItem> getSecWebfilteringSelectableOptions() {
        return secWebfilteringSelectableOptions;
    }

    public void setSecWebfilteringSelectableOptions(List<SelectItem> secWebfilteringSelectableOptions) {
        this.secWebfilteringSelectableOptions = secWebfilteringSelectableOptions;
    }

    public List<ProfileSection> getSections() {
        return sections;
    }

    public void setSections(List<ProfileSection> sections) {
        this.sections = sections;
    }

    public SecurityWebfilteringChrome getSecWebfiltering() {
        return secWebfiltering;
    }

    public void setSecWebfiltering(SecurityWebfilteringChrome secWebfiltering) {
        this.secWebfiltering = secWebfiltering;
    }

    public String getSecWebfilteringWhitelist() {
        return secWebfilteringWhitelist;
    }

    public void setSecWebfilteringWhitelist(String secWebfilteringWhitelist) {
        this.secWebfilteringWhitelist = secWebfilteringWhitelist;
    }

    public String getSecWebfilteringBlacklist() {
        return secWebfilteringBlacklist;
    }

    public void setSecWebfilteringBlacklist(String secWebfilteringBlacklist) {
        this.secWebfilteringBlacklist = secWebfilteringBlacklist;
    }

    public SecurityConfigurationChrome getSecConfiguration() {
        return secConfiguration;
    }

    public void setSecConfiguration(SecurityConfigurationChrome secConfiguration) {
        this.secConfiguration = secConfiguration;
    }

    public void setAppConfigurationContainer(AppConfigurationContainerChrome appConfigurationContainer) {
        this.appConfigurationContainer = appConfigurationContainer;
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

    public AppConfigurationContainerChrome getAppConfigurationContainer() {
        return appConfigurationContainer;
    }

    public boolean isShowConfirmDialog() {
        return showConfirmDialog;
    }

    public void setShowConfirmDialog(boolean showConfirmDialog) {
        this.showConfirmDialog = showConfirmDialog;
    }

    /**
     * Null until initWebfilteringPolicySelectables has run.
     */
    public List<SelectItem> getSecWebfilteringEventConfigSelectableOptions() {
        return secWebfilteringEventConfigSelectableOptions;
    }

    /**
     * Every page change recomputes the title, so editMode must already be set when this is called,
     * as each handler here does.
     */
    @Override
    public void changeCurrentPage(String page) {
        this.currentPage = page;
        this.pageTitle = calculatePageTitle();
    }

    String calculatePageTitle() {
        // The title is chosen by exact page path. The overview title depends on editMode, while
        // the container page, the network page and any other path get "".
        if (currentPage.contentEquals("/content/profiles/chrome/security/showSecurityPolicy.xhtml")) {
            if (editMode) {
                return Utilities.getLocalizedMessage("config_macos_editPolicy");
            } else {
                return Utilities.getLocalizedMessage("config_macos_showPolicy");
            }
        } else if (currentPage.contentEquals("/content/profiles/chrome/security/showSecurityPolicyContainer.xhtml")) {
            return "";
        } else if (currentPage.contentEquals("/content/profiles/chrome/security/configs/generalConfig.xhtml")) {
            return Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_availableConfigs");
        } else if (currentPage.contentEquals("/content/profiles/chrome/security/configs/securityWebfilteringPolicy.xhtml")) {
            return Utilities.getLocalizedMessage("config_android_editConfiguration_generalSmsecWebfiltering");
        } else if (currentPage.contentEquals("/content/profiles/chrome/security/configs/securityNetworkPolicy.xhtml")) {
            return "";
        }

        return "";
    }

    /**
     * Null until changeCurrentPage has run once.
     */
    @Override
    public String getPageTitle() {
        return this.pageTitle;
    }
}
