/*
 * Provides the admin pages for creating, showing, editing and duplicating an iOS SmSec profile.
 * The profile's payload is a JSON app configuration stored encrypted inside the profile. init
 * either starts create mode or loads an existing profile; it checks rights, decrypts the stored
 * JSON into appConfigurationContainer and its SmSecConfigurationIos, and adds one overview section
 * for each configured sub-configuration (network, webfiltering, SMS filtering). Each
 * sub-configuration is edited on its own page through working fields, and its save handler copies
 * them back into smSecConfiguration, which the container also holds. onSave fills in the name,
 * version and customers, encrypts the serialized container into the profile's file and persists
 * the profile.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.ios.smsec;

import com.google.common.base.Splitter;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.profiles.ios.IosProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3UploadProgessEventListener;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.IosProfileConfigType;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.AppConfigurationContainerAllApps;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ConfigurationAction;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.Url;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ios.AppConfigurationContainerIos;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ios.AppConfigurationIos;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.CustomSmSecNetworkProperty;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.WebflteringEventsConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.ios.SmSecConfigurationIos;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.ios.SmSecNetworkIos;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.ios.SmSecSmsFilteringIos;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.ios.SmSecWebfilteringIos;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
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
 * The view scope keeps the working fields of the dialogs and sub-configuration pages between
 * requests made on the same view, so a handler can rely on state left by an earlier handler, such
 * as onEditSmsFilteringDomain before onConfirmSmsFilteringDomain.
 */
@Named("iosSmSecModelManager")
@ViewScoped
public class IosSmSecModelManager extends IosProfileBaseBean
    implements Serializable, PageTitle {

    private static final long serialVersionUID = -5586051043327253270L;

    private static final Logger LOGGER = Logger.getLogger(IosSmSecModelManager.class);

    /**
     * mime type for profile files v3.
     */
    public static final String MIMETYPE_SMCPROFILE_V3 = "application/json";

    /**
     * Client id of the SMS filtering domain input; every validation error from
     * validateSmsFilteringDomain is attached to this component so it shows next to the field.
     */
    private static final String CMP_DOMAIN_INPUT = "iosProfileFormV3:filterDomainInput";

    /**
     * Accepts lowercase host names with at least one dot and a final label of two or more letters,
     * and allows single hyphens only between alphanumeric runs. For example "mail.example.com" and
     * "my-host.de" match, while "Example.com" (uppercase), "localhost" (no dot), "a--b.com"
     * (double hyphen) and "example.c" (one-letter ending) do not.
     */
    private static final Pattern DOMAIN_PATTERN =
        Pattern.compile("^([a-z0-9]+(-[a-z0-9]+)*\\.)+[a-z]{2,}$");

    /**
     * Orders SMS filtering domains by plain String.compareTo on their text, so "a.com" sorts
     * before "b.com" and "b.com" before "b.org"; the list is re-sorted after every confirmed add
     * or edit and when an existing configuration is opened.
     */
    private static final Comparator<Url> SMS_FILTERING_DOMAIN_COMPARATOR =
        (Url url1, Url url2) -> url1.getUrl().compareTo(url2.getUrl());

    @Inject
    private S3UploadProgessEventListener uploadProgessEventListener;

    @Inject
    private SystemProperties systemProperties;

    @Inject
    protected FacesContextService facesContextService;

    @Inject
    protected LocaleChanger localeChanger;

    @Inject
    protected PrimeFaces primeFaces;

    /**
     * Rows of the profile overview, one per configured sub-configuration; loadPolicy/decryptPolicy
     * and the save handlers append to it, and onDeleteSmSecConfig removes from it by section type.
     */
    protected List<ProfileSection> sections;

    /**
     * Root object that encryptPolicy serializes to JSON; its configuration holds the same
     * SmSecConfigurationIos instance as smSecConfiguration once a sub-configuration has been
     * saved.
     */
    protected AppConfigurationContainerIos appConfigurationContainer;

    /**
     * Stays null when init fails to set up a profile, and init uses that to stop early.
     */
    protected SmSecConfigurationIos smSecConfiguration;

    /**
     * Each ...Configured flag records whether the matching sub-configuration is present; together
     * they drive isConfigurationAvailableToAdd and the save-time network check.
     */
    protected boolean smSecNetworkConfigured;

    //
    // dialog backing beans for smsec network
    //
    protected SmSecNetworkIos network;

    //
    // dialog backing beans for smsec webfiltering
    //

    protected boolean smsecWebfilteringConfigured;

    /**
     * Allow, warn and block choices for the webfiltering page, filled by
     * initWebfilteringPolicySelectables.
     */
    protected List<SelectItem> smsecWebfilteringSelectableOptions;

    private List<SelectItem> smsecWebfilteringEventConfigSelectableOptions;

    /**
     * Working copy edited on the webfiltering page; its black and white lists are rebuilt from the
     * two text fields below when the page is saved.
     */
    protected SmSecWebfilteringIos smSecWebfiltering;

    /**
     * Text area content with one URL per line; it is split back into Url objects by
     * onSaveSMSecWebfilteringPolicy.
     */
    protected String smsecWebfilteringWhitelist;

    protected String smsecWebfilteringBlacklist;

    //
    // dialog backing beans for smsec sms filtering
    //

    protected boolean smsecSmsFilteringConfigured;

    /**
     * Working copy edited on the SMS filtering page; its domain list is changed directly by the
     * domain dialog handlers.
     */
    protected SmSecSmsFilteringIos smSecSmsFiltering;

    /**
     * Tells onConfirmSmsFilteringDomain whether to append currentSmsFilteringDomain to the list or
     * only update it in place.
     */
    protected boolean newSmsFilteringDomain;

    /**
     * For an edit this is the list element itself, so confirming changes the entry in place; for a
     * delete it is the entry that onConfirmDeleteFilteringDomain removes.
     */
    protected Url currentSmsFilteringDomain;

    /**
     * Text bound to the domain input. It is copied into currentSmsFilteringDomain only after
     * validation, so cancelling leaves the stored domain unchanged.
     */
    protected String smsFilteringDomain;

    protected boolean smsFilteringDomainDialogVisible;

    protected boolean smsFilteringDeleteDomainConfirmDialogVisible;

    /**
     * True when the stored version is not purely digits; init computes it.
     */
    protected boolean versionEditable;

    protected boolean createNewParam;

    protected boolean showEditCustomSmSecNetworkPropertyDialog = false;

    /**
     * Distinguishes add mode from edit mode in onApplyCustomSmSecNetworkProperty: the duplicate
     * check and the list insert apply only in add mode.
     */
    protected boolean addNewCustomSmSecNetworkProperty;

    /**
     * Key and value typed into the custom network property dialog; they are reset to empty on open
     * and to null on cancel or apply.
     */
    protected String tmpSmSecCustomNetworkPropertyKey;

    protected String tmpSmSecCustomNetworkPropertyValue;

    protected boolean showConfirmDialog = false;

    /**
     * Sorted working list for the custom property data table; onSaveSMSecNetworkPolicy turns it
     * back into the configuration's map.
     */
    protected List<CustomSmSecNetworkProperty> customSmSecNetworkProperties;

    /**
     * Cached title, recomputed on every changeCurrentPage so getPageTitle does no lookup.
     */
    private String pageTitle;

    /**
     * initializes the manager either in create mode or for an existing policy.
     * - system is in create mode if the parameter <tt>smc_param_createNew</tt> is set.
     * - otherwise the policy id stored in the session information is loaded.
     */
    public void init() {
        // Sequence: set the locale, check the license, reset the collections that loading fills,
        // choose a mode, then stop if no configuration could be built. Otherwise prepare the
        // property table and customers and show the profile page.
        LOGGER.debug("init()");
        localeChanger.changeLocale(localeChanger.getCurrentLocale());

        // check license and redirect if there is no smSec license
        userBean.checkSmSecLicense(LOGGER,
            "/content/profiles/ios/listProfiles.xhtml",
            "errordescr_server_missing_license_smSec");

        // Taken from the session; it is used only when the request is not in create mode.
        Long policyId = sessionInformation.getIosProfileId();
        // Both lists must be fresh before either init path runs, because loadPolicy adds task
        // bundle customers to the first and decryptPolicy or initManagerForNewEntity add sections
        // to the second.
        automaticallyAssignedCustomerIds = new ArrayList<>();
        sections = new ArrayList<>();

        // Create mode takes precedence: if the create parameter is set, any profile id in the
        // session is ignored.
        createNewParam = params.getParamAsBoolean("smc_param_createNew");
        if (createNewParam) {
            initManagerForNewEntity();
        } else if (policyId != null) {
            initManagerForExistingEntity(policyId);
        } else {
            logErrorAndRedirect("/content/profiles/ios/listProfiles.xhtml",
                "could not determine which mode is requested, rejecting access.");
            return;
        }

        // When the profile could not be set up, the user has already been redirected.
        if (smSecConfiguration == null) {
            return;
        }

        initCustomSmSecNetworkProperties();

        // editMode has already been set by the chosen init path here, so changeCurrentPage
        // computes the correct edit or show title.
        initCustomersForMta(createNewParam);
        changeCurrentPage("/content/profiles/ios/smsec/showSmSecProfile.xhtml");
        // For example, version "1" gives false (not editable), while "1.0", an empty string or
        // null gives true, since NumberUtils.isDigits accepts only non-empty all-digit strings.
        versionEditable = !NumberUtils.isDigits(profile.getVersion());
    }

    /**
     * returns <code>true</code> if there is at least one more configuration to configure.
     *
     * @return <code>true</code> if there is at least one more configuration to configure.
     */
    public boolean isConfigurationAvailableToAdd() {
        // False only when all three sub-configurations are present; a single missing one is enough
        // to offer the add page.
        return !smSecNetworkConfigured
            || !smsecSmsFilteringConfigured
            || !smsecWebfilteringConfigured;
    }

    /**
     * converts custom network properties map (<String, String>) to a list
     * for drawing in the data table.
     */
    public void initCustomSmSecNetworkProperties() {
        // Rebuilds the table from the configuration map every time it is called, so any unsaved
        // edits to the table are discarded.
        LOGGER.debug("initCustomSmSecNetworkProperties()");
        customSmSecNetworkProperties = new ArrayList<>();
        if (smSecConfiguration.getCustomSmSecNetworkProperties() != null) {
            // Each map entry becomes a table row, and the rows are sorted by the property class's
            // natural order, the same order Collections.sort keeps after an add.
            customSmSecNetworkProperties =
                smSecConfiguration.getCustomSmSecNetworkProperties().entrySet()
                    .stream()
                    .map(entry -> new CustomSmSecNetworkProperty(entry.getKey(), entry.getValue()))
                    .sorted()
                    .collect(Collectors.toList());
        }
    }

    /**
     * opens the editor dialog for custom smsec network properties and inits it for adding a new
     * object.
     */
    public void onNewCustomSmSecNetworkProperty() {
        LOGGER.debug("onNewCustomSmSecNetworkProperty()");
        // Empty strings rather than null are used here so the dialog inputs open blank for a new
        // entry.
        showEditCustomSmSecNetworkPropertyDialog = true;
        addNewCustomSmSecNetworkProperty = true;
        tmpSmSecCustomNetworkPropertyKey = "";
        tmpSmSecCustomNetworkPropertyValue = "";
    }

    public void onCancelEditCustomSmSecNetworkProperty() {
        LOGGER.debug("onCancelEditCustomSmSecNetworkProperty()");
        showEditCustomSmSecNetworkPropertyDialog = false;
        tmpSmSecCustomNetworkPropertyKey = null;
        tmpSmSecCustomNetworkPropertyValue = null;
        // The script call hands focus back to the page after the dialog closes.
        primeFaces.executeScript("setNextFocusElementActive(true);");
    }

    /**
     * opens the editor dialog for custom smsec network properties and inits it for editing the
     * existing entry with the given key.
     */
    public void onEditCustomSmSecNetworkProperty(String propertyKey) {
        LOGGER.debug("onEditCustomSmSecNetworkProperty()");
        showEditCustomSmSecNetworkPropertyDialog = true;
        addNewCustomSmSecNetworkProperty = false;

        // The key lookup ignores case and stops at the first match. If no key matches, the
        // temporary key and value keep whatever they held before.
        for (CustomSmSecNetworkProperty prop : customSmSecNetworkProperties) {
            if (propertyKey.equalsIgnoreCase(prop.getKey())) {
                tmpSmSecCustomNetworkPropertyKey = prop.getKey();
                tmpSmSecCustomNetworkPropertyValue = prop.getValue();
                break;
            }
        }
    }

    /**
     * opens the confirm dialog before deleting an entry from the data table of custom
     * smsec network properties.
     */
    public void onDeleteCustomSmSecNetworkProperty(String propertyKey) {
        LOGGER.debug("onDeleteCustomSmSecNetworkProperty()");
        // Only the key is remembered here; the confirm handler builds the entry to remove from the
        // temporary key and value fields.
        tmpSmSecCustomNetworkPropertyKey = propertyKey;
        showConfirmDialog = true;
    }

    /**
     * removes the property from list and closes the confirmation dialog.
     */
    public void onDeleteCustomSmSecNetworkPropertyConfirmed() {
        // Only the table list changes; the configuration map is rebuilt from this list on the next
        // network save, so the message asks the user to save.
        customSmSecNetworkProperties.remove(
            new CustomSmSecNetworkProperty(tmpSmSecCustomNetworkPropertyKey,
                tmpSmSecCustomNetworkPropertyValue));
        tmpSmSecCustomNetworkPropertyKey = null;
        facesContextService
            .addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
        showConfirmDialog = false;
    }

    /**
     * closes confirmation dialog on smsecNetworkPolicy.xhtml tab.
     */
    public void onCloseDeleteCustomSmSecNetworkPropertyDialog() {
        showConfirmDialog = false;
    }

    /**
     * checks the property entered in the dialog, inserts modifications to data table,
     * closes the dialog if no errors occur.
     */
    public void onApplyCustomSmSecNetworkProperty() {
        LOGGER.debug("onApplyCustomSmSecNetworkProperty()");

        CustomSmSecNetworkProperty tmpProp = new CustomSmSecNetworkProperty(
            tmpSmSecCustomNetworkPropertyKey,
            tmpSmSecCustomNetworkPropertyValue);

        // The contains check runs only when adding. In edit mode the entry being edited is already
        // in the list, so a match there is expected rather than a duplicate.
        boolean duplicate = customSmSecNetworkProperties.contains(tmpProp)
            && addNewCustomSmSecNetworkProperty;

        // On a duplicate the dialog stays open, with the error attached to the key input.
        if (duplicate) {
            facesContextService
                .addErrorToComponent("iosProfileFormV3:customSmSecNetworkPropertyName", "propertykey_duplicate");
        } else {
            // In edit mode only the value of the first key match (ignoring case) is replaced; the
            // key and the list order stay as they were.
            if (!addNewCustomSmSecNetworkProperty) {
                for (CustomSmSecNetworkProperty prop : customSmSecNetworkProperties) {
                    if (tmpSmSecCustomNetworkPropertyKey.equalsIgnoreCase(prop.getKey())) {
                        prop.setValue(tmpSmSecCustomNetworkPropertyValue);

                        break;
                    }
                }
            } else {
                customSmSecNetworkProperties.add(new CustomSmSecNetworkProperty(
                    tmpSmSecCustomNetworkPropertyKey,
                    tmpSmSecCustomNetworkPropertyValue)
                );
                // Re-sorting after each insert keeps the table in the order
                // initCustomSmSecNetworkProperties produces.
                Collections.sort(customSmSecNetworkProperties);
            }

            facesContextService
                .addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
            // The dialog closes and its fields are cleared only on success; after a duplicate
            // error the typed values remain for correction.
            showEditCustomSmSecNetworkPropertyDialog = false;
            tmpSmSecCustomNetworkPropertyKey = null;
            tmpSmSecCustomNetworkPropertyValue = null;
            primeFaces.executeScript("setNextFocusElementActive(true);");
        }
    }

    /**
     * checks name of the current profile and duplicates the profile if there is no profile in
     * database with the same name.
     *
     * @return name of next view or an empty string if the duplicate check fails
     */
    public String onDuplicatePolicy() {
        LOGGER.debug("onDuplicateProfile()");

        // When the name check fails the method returns an empty outcome, and no copy is attempted.
        if (!checkDuplicateProfile(false)) {
            return StringUtils.EMPTY;
        }

        try {
            // The service creates the copy from the current in-memory profile; on success the
            // copy's name is shown in the confirmation message.
            IosProfile copied = iosProfileService.duplicate(profile);
            Utilities.addGlobalMessageToContext("profile_duplicated",
                new String[] { copied.getName() },
                FacesMessage.SEVERITY_INFO);
        } catch (NonUniqueException e) {
            LOGGER.error(String.format("%s: %s", "could not duplicate " + profile, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("config_ios_profile_name_alreadyExists",
                FacesMessage.SEVERITY_ERROR);

        } catch (Exception e) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not duplicate " + profile, e);
        }

        return "/content/profiles/ios/listProfiles.xhtml";
    }

    //
    // event handlers generalConfig
    //

    /**
     * switches to the facelet
     * <tt>content/profiles/ios/smsec/configs/generalConfig.xhtml</tt> for selecting a
     * configuration to add.
     */
    public void onAddNewSmSecConfig() {
        LOGGER.debug("onAddNewSmSecConfig()");
        // editMode is set before changeCurrentPage so that the title and the later pages treat the
        // profile as being edited.
        editMode = true;
        changeCurrentPage("/content/profiles/ios/smsec/configs/generalConfig.xhtml");
    }

    /**
     * handles the selection of a configuration on facelet
     * <tt>content/profiles/ios/smsec/configs/generalConfig.xhtml</tt>.
     * redirects to specific edit configuration facelet.
     */
    public void onSelectSmSecConfig(String selectedConfigOption) {
        LOGGER.debug("onSelectSmSecConfig()");

        if (StringUtils.isNotEmpty(selectedConfigOption)) {
            // valueOf throws IllegalArgumentException for a string that is not a constant name, so
            // the page must post exact enum names.
            configType = IosProfileConfigType.valueOf(selectedConfigOption);
            // modifyPayload false marks a newly added sub-configuration, so its save handler
            // appends an overview section and its cancel returns to the selection page.
            modifyPayload = false;
            editMode = true;

            // Each case resets the working copy to defaults before switching pages; webfiltering
            // also builds its select lists, which that page needs.
            switch (configType) {
                case smSecNetworkPolicy:
                    initSmSecNetworkPolicyDefault();
                    initCustomSmSecNetworkProperties();
                    changeCurrentPage("/content/profiles/ios/smsec/configs/smsecNetworkPolicy.xhtml");
                    break;
                case webfilteringPolicy:
                    initWebfilteringPolicySelectables();
                    initWebfilteringPolicyDefault();
                    changeCurrentPage("/content/profiles/ios/smsec/configs/smsecWebfilteringPolicy.xhtml");
                    break;
                case smSecSmsFilteringPolicy:
                    initSmsFilteringPolicyDefault();
                    changeCurrentPage("/content/profiles/ios/smsec/configs/smsecSmsFilteringPolicy.xhtml");
                    break;
                default:
                    break;
            }
        } else {
            Utilities.addGlobalMessageToContext("general_no_configuration_selected", FacesMessage.SEVERITY_WARN);
        }
    }

    protected void initSmSecNetworkPolicyDefault() {
        LOGGER.debug("initSMSecScannerPolicyDefault()");
        // The working network starts from the true-argument constructor, the same default used for
        // a new profile.
        network = new SmSecNetworkIos(true);
    }

    /**
     * show configuration details in view mode / edit configuration details of the configuration
     * given by the request parameters.
     * details will be load into managers model structure and required pages for rendering it.
     */
    public void onShowSmSecConfig() {
        LOGGER.debug("onShowSmSecConfig()");

        // save session parameters arrived through jump to edit or show profile modes
        boolean tmpCreateNew = params.getParamAsBoolean("smc_param_createNew");
        // Create mode and profile type are captured before the request map is copied in and then
        // re-added afterwards, so that a profile still in create mode keeps that mode after
        // showing a sub-configuration.
        String tmpProfileType = params.getAsStringParam("smc_param_iosProfileType");

        params.copyRequestParameters(
            FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        // re-init parameters
        reInitializeSessionParameters(tmpCreateNew, tmpProfileType);

        // modifyPayload true marks an existing sub-configuration, so saving does not add a second
        // overview section and cancelling returns to the profile page.
        modifyPayload = true;
        String type = params.getAsStringParam("smc_param_objectId");
        editMode = params.getParamAsBoolean("smc_param_editMode");

        // The working fields are set to the objects stored in smSecConfiguration, not to copies,
        // so edits on the page change the configuration directly.
        if (IosProfileConfigType.smSecNetworkPolicy.toString().equals(type)) {
            initCustomSmSecNetworkProperties();
            network = smSecConfiguration.getNetwork();
            changeCurrentPage("/content/profiles/ios/smsec/configs/smsecNetworkPolicy.xhtml");
        } else if (IosProfileConfigType.webfilteringPolicy.toString().equals(type)) {
            smSecWebfiltering = smSecConfiguration.getWebfiltering();

            // The stored lists are joined with CRLF into one line per URL for the text areas, the
            // inverse of the split in onSaveSMSecWebfilteringPolicy. A null list leaves the text
            // field as it was.
            if (smSecWebfiltering.getBlackList() != null) {
                smsecWebfilteringBlacklist = smSecWebfiltering.getBlackList().stream()
                    .map(Url::getUrl)
                    .collect(Collectors.joining("\r\n"));
            }

            if (smSecWebfiltering.getWhiteList() != null) {
                smsecWebfilteringWhitelist = smSecWebfiltering.getWhiteList().stream()
                    .map(Url::getUrl)
                    .collect(Collectors.joining("\r\n"));
            }

            changeCurrentPage("/content/profiles/ios/smsec/configs/smsecWebfilteringPolicy.xhtml");
        } else if (IosProfileConfigType.smSecSmsFilteringPolicy.toString().equals(type)) {
            smSecSmsFiltering = smSecConfiguration.getSmsfiltering();
            // The stored domains are sorted on opening so the table uses the same order as after a
            // confirmed edit.
            sortSmsFilteringDomains();
            changeCurrentPage("/content/profiles/ios/smsec/configs/smsecSmsFilteringPolicy.xhtml");
        }
    }

    /**
     * Puts the create flag back as "1" with the profile type only in create mode; in show or edit
     * mode nothing is added.
     */
    protected void reInitializeSessionParameters(boolean tmpCreateNew,
                                                 String tmpProfileType) {

        if (tmpCreateNew) {
            params.addRequestParameter("smc_param_createNew", "1");
            params.addRequestParameter("smc_param_iosProfileType", tmpProfileType);
        }
    }

    /**
     * removes the configuration given by the request parameters from the profile and its
     * section from the overview.
     */
    public void onDeleteSmSecConfig() {
        LOGGER.debug("onDeleteSmSecConfig()");

        // The sub-configuration type comes from the request parameter smc_param_objectId, which is
        // copied in first.
        params.copyRequestParameters(
            FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        String type = params.getAsStringParam("smc_param_objectId");

        if (IosProfileConfigType.smSecNetworkPolicy.toString().equals(type)) {
            // Each branch applies the same three steps to its type: clear the flag, null that part
            // of the configuration inside the container, and drop the first overview section of
            // that type. An unknown type changes nothing.
            smSecNetworkConfigured = false;
            appConfigurationContainer.getConfiguration()
                .getSmSecConfiguration().setNetwork(null);

            Optional<ProfileSection> toRemove = sections.stream().filter(
                section -> IosProfileConfigType.smSecNetworkPolicy.toString().equals(
                    section.getType())).findFirst();

            if (toRemove.isPresent()) {
                sections.remove(toRemove.get());
            }
        } else if (IosProfileConfigType.webfilteringPolicy.toString().equals(type)) {
            smsecWebfilteringConfigured = false;
            appConfigurationContainer.getConfiguration()
                .getSmSecConfiguration().setWebfiltering(null);

            Optional<ProfileSection> toRemove = sections.stream().filter(
                section -> IosProfileConfigType.webfilteringPolicy.toString().equals(
                    section.getType())).findFirst();

            if (toRemove.isPresent()) {
                sections.remove(toRemove.get());
            }
        } else if (IosProfileConfigType.smSecSmsFilteringPolicy.toString().equals(type)) {
            smsecSmsFilteringConfigured = false;
            appConfigurationContainer.getConfiguration()
                .getSmSecConfiguration().setSmsfiltering(null);

            Optional<ProfileSection> toRemove = sections.stream().filter(
                section -> IosProfileConfigType.smSecSmsFilteringPolicy.toString().equals(
                    section.getType())).findFirst();

            if (toRemove.isPresent()) {
                sections.remove(toRemove.get());
            }
        }
    }

    /**
     * go back to profile form on click <b>Cancel</b> button on
     * content/profiles/ios/smsec/configs/generalConfig.xhtml.
     */
    public void onCancelSelectSmSecConfig() {
        LOGGER.debug("onCancelSelectSmSecConfig()");
        changeCurrentPage("/content/profiles/ios/smsec/showSmSecProfile.xhtml");
    }

    /**
     * this method handles clicks on <b>cancel</b> buttons located on specified configuration
     * pages, and redirects to profile edit page or to the configuration selection page.
     */
    public void onCancelConfig() {
        LOGGER.debug("onCancelConfig()");

        // modifyPayload tells where the user came from: an existing sub-configuration returns to
        // the profile, a newly chosen one returns to the selection page.
        if (modifyPayload) {
            changeCurrentPage("/content/profiles/ios/smsec/showSmSecProfile.xhtml");
        } else {
            changeCurrentPage("/content/profiles/ios/smsec/configs/generalConfig.xhtml");
        }
    }

    //
    // save and cancel buttons from profile main tab of facelet card
    //
    /**
     * saves the current profile.
     */
    public String onSave() {
        // Order matters: metadata must be filled before encryption, because the encrypted file is
        // named after profile.getName(), which fillProfileMetaData sets from tmpProfileName. Any
        // failed step returns an empty outcome and skips the rest.
        LOGGER.debug("onSave()");

        if (!checkSavePreRequirements()) {
            return StringUtils.EMPTY;
        }

        fillProfileMetaData();
        setContainingWebfilteringProperty();

        if (!encryptPolicy()) {
            return StringUtils.EMPTY;
        }

        if (!savePolicy()) {
            return StringUtils.EMPTY;
        }

        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        // The redirect flag makes the browser load the list page with a fresh request after
        // saving.
        return "/content/profiles/ios/listProfiles.xhtml" + "?faces-redirect=true";
    }

    /**
     * Sets or removes a profile property that records whether webfiltering is configured, so it
     * always matches the current flag when saving.
     */
    protected void setContainingWebfilteringProperty() {
        if (smsecWebfilteringConfigured) {
            profile.setProperty("IosSmSecPolicyContainsWebFiltering", "true");
        } else {
            profile.removeProperty("IosSmSecPolicyContainsWebFiltering");
        }
    }
    //
    // methods for managing smSec network policy
    //

    /**
     * handles the save of the dialog
     * <tt>content/profiles/ios/smsec/configs/smsecNetworkPolicy.xhtml</tt>. stores the
     * network configuration initialized in the dialog in the smSecConfiguration object of the
     * profile model.
     */
    public void onSaveSMSecNetworkPolicy() {
        LOGGER.debug("onSaveSMSecNetworkPolicy()");
        // The working network is placed into smSecConfiguration, and that object is put into the
        // container, so a configuration that decryptPolicy created as a new empty object becomes
        // part of what gets serialized.
        smSecNetworkConfigured = true;
        smSecConfiguration.setNetwork(network);
        appConfigurationContainer.getConfiguration()
            .setSmSecConfiguration(smSecConfiguration);

        // A section is appended only for a newly chosen configuration; an existing one already has
        // its row.
        if (!modifyPayload) {
            sections.add(new ProfileSection(IosProfileConfigType.smSecNetworkPolicy.toString(), "1",
                IosProfileConfigType.smSecNetworkPolicy.toString(),
                Utilities.getLocalizedMessage("config_ios_editConfiguration_smsecNetworkPolicy")));
        }

        network = null;
        // The table list is written back as a key-to-value map. Collectors.toMap throws
        // IllegalStateException if two rows share a key, which the duplicate check in the add
        // dialog is meant to prevent.
        smSecConfiguration.setAllCustomSmSecNetworkProperties(customSmSecNetworkProperties.stream()
            .collect(Collectors.toMap(CustomSmSecNetworkProperty::getKey,
                CustomSmSecNetworkProperty::getValue)));

        changeCurrentPage("/content/profiles/ios/smsec/showSmSecProfile.xhtml");
    }

    //
    // methods for managing smSec webfiltering policy
    //

    void initWebfilteringPolicySelectables() {
        LOGGER.debug("initWebfilteringSelectables()");
        // The order of these three entries is the order the page shows; their labels use the
        // Android message keys.
        smsecWebfilteringSelectableOptions = new ArrayList<>(3);
        smsecWebfilteringSelectableOptions.add(new SelectItem(ConfigurationAction.allow,
            Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_appReputation_off")));
        smsecWebfilteringSelectableOptions.add(new SelectItem(ConfigurationAction.warn,
            Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_appReputation_warn")));
        smsecWebfilteringSelectableOptions.add(new SelectItem(ConfigurationAction.block,
            Utilities.getLocalizedMessage("config_android_editConfiguration_smsec_appReputation_block")));

        // init config webfiltering events selection list

        smsecWebfilteringEventConfigSelectableOptions =
            Arrays.stream(WebflteringEventsConfiguration.values())
                .map(val -> new SelectItem(val, Utilities.getLocalizedMessage(val.getMsgKey())))
                .collect(Collectors.toList());
    }

    /**
     * Resets the webfiltering page to an empty policy with empty URL text areas.
     */
    void initWebfilteringPolicyDefault() {
        LOGGER.debug("initWebfilteringDefault()");
        smSecWebfiltering = new SmSecWebfilteringIos();
        smsecWebfilteringWhitelist = "";
        smsecWebfilteringBlacklist = "";
    }

    //
    // methods for managing smSec sms filtering policy
    //
    void initSmsFilteringPolicyDefault() {
        LOGGER.debug("initSmsFilteringPolicyDefault()");
        // An empty, mutable domain list is needed because the dialog handlers add to it and sort
        // it in place.
        smSecSmsFiltering = new SmSecSmsFilteringIos();
        smSecSmsFiltering.setDomains(new ArrayList<>());
    }

    /**
     * handles the save of the dialog
     * <tt>content/profiles/ios/smsec/configs/smsecWebfilteringPolicy.xhtml</tt>. stores the
     * webfiltering configuration initialized in the dialog in the smSecConfiguration object of
     * the profile model. parses whitelist and blacklist.
     */
    public void onSaveSMSecWebfilteringPolicy() {
        LOGGER.debug("onSaveSMSecWebfilteringPolicy()");

        // Both lists are rebuilt from scratch on every save, so removing a line in the text area
        // drops that URL.
        smSecWebfiltering.setBlackList(new ArrayList<>());
        Pattern splitPattern = Pattern.compile("\\r?\\n|\\r");
        // Splits on CRLF, LF or lone CR, trims each line and drops blank ones. For example,
        // "a.com\r\n\r\n  b.com \r" yields "a.com" and "b.com".
        Splitter splitter = Splitter.on(splitPattern).trimResults().omitEmptyStrings();
        Iterable<String> tmpBlacklist = splitter.split(smsecWebfilteringBlacklist);

        for (String url : tmpBlacklist) {
            smSecWebfiltering.getBlackList().add(new Url(url));
        }

        smSecWebfiltering.setWhiteList(new ArrayList<>());
        Iterable<String> tmpWhitelist = splitter.split(smsecWebfilteringWhitelist);

        for (String url : tmpWhitelist) {
            smSecWebfiltering.getWhiteList().add(new Url(url));
        }

        smsecWebfilteringConfigured = true;
        smSecConfiguration.setWebfiltering(smSecWebfiltering);
        appConfigurationContainer.getConfiguration()
            .setSmSecConfiguration(smSecConfiguration);

        if (!modifyPayload) {
            sections.add(new ProfileSection(IosProfileConfigType.webfilteringPolicy.toString(), "1",
                IosProfileConfigType.webfilteringPolicy.toString(),
                Utilities.getLocalizedMessage("config_android_editConfiguration_generalSmsecWebfiltering")));
        }

        smSecWebfiltering = null;

        changeCurrentPage("/content/profiles/ios/smsec/showSmSecProfile.xhtml");
    }

    public void onAddNewSmsFilteringDomain() {
        LOGGER.debug("onAddSmsFilteringDomain()");
        // A fresh, detached Url is edited; it joins the list only when the confirm step finds
        // newSmsFilteringDomain set.
        currentSmsFilteringDomain = new Url("");
        smsFilteringDomain = StringUtils.EMPTY;
        smsFilteringDomainDialogVisible = true;
        newSmsFilteringDomain = true;
    }

    public void onEditSmsFilteringDomain(Url url) {
        LOGGER.debug("onEditSmsFilteringDomain()");
        currentSmsFilteringDomain = url;
        // The dialog edits a copy of the text, so the list entry changes only when the user
        // confirms.
        smsFilteringDomain = currentSmsFilteringDomain.getUrl();
        smsFilteringDomainDialogVisible = true;
        newSmsFilteringDomain = false;
    }

    public void onConfirmSmsFilteringDomain() {
        LOGGER.debug("onConfirmSmsFilteringDomain()");

        if (validateSmsFilteringDomain()) {
            // For edits this mutates the list element directly, since currentSmsFilteringDomain is
            // that element.
            currentSmsFilteringDomain.setUrl(smsFilteringDomain);

            if (newSmsFilteringDomain) {
                smSecSmsFiltering.getDomains().add(currentSmsFilteringDomain);
            }

            // The list is re-sorted because a new entry or a changed name can break the order; the
            // dialog stays open if validation failed.
            sortSmsFilteringDomains();
            smsFilteringDomainDialogVisible = false;
        }
    }

    /**
     * Runs three checks in turn: non-blank, pattern match, then uniqueness. Each failure attaches
     * its own message to the domain input and returns false. The trimmed text is stored back, so
     * the confirmed value is the trimmed one.
     */
    private boolean validateSmsFilteringDomain() {
        if (StringUtils.isBlank(smsFilteringDomain)) {
            Utilities.addErrorToComponent(CMP_DOMAIN_INPUT, "javax.faces.component.UIInput.REQUIRED",
                FacesMessage.SEVERITY_ERROR);

            return false;
        } else {
            smsFilteringDomain = smsFilteringDomain.trim();
            Matcher matcher = DOMAIN_PATTERN.matcher(smsFilteringDomain);

            if (!matcher.matches()) {
                Utilities.addErrorToComponent(CMP_DOMAIN_INPUT,
                    "config_ios_editConfiguration_smsecSmsFilteringPolicy_domain_invalid",
                    FacesMessage.SEVERITY_ERROR);

                return false;
            }

            // The entry being edited is skipped by reference, so saving a domain unchanged passes.
            // For example, with "a.com" and "b.com" in the list, renaming "a.com" to "b.com" is
            // rejected while keeping it as "a.com" is accepted.
            Optional<String> domainAlreadyExists = smSecSmsFiltering.getDomains().stream()
                .filter(url -> url != currentSmsFilteringDomain)
                .map(url -> url.getUrl())
                .filter(url -> url.equals(smsFilteringDomain))
                .findFirst();

            if (domainAlreadyExists.isPresent()) {
                Utilities.addErrorToComponent(CMP_DOMAIN_INPUT,
                    "config_ios_editConfiguration_smsecSmsFilteringPolicy_domain_exists",
                    FacesMessage.SEVERITY_ERROR);

                return false;
            }
        }

        return true;
    }

    void sortSmsFilteringDomains() {
        smSecSmsFiltering.getDomains().sort(SMS_FILTERING_DOMAIN_COMPARATOR);
    }

    public void onCancelSmsFilteringDomain() {
        LOGGER.debug("onCancelSmsFilteringDomain()");
        smsFilteringDomainDialogVisible = false;
    }

    public void onDeleteFilteringDomain(Url urltoDelete) {
        LOGGER.debug("onCancelSmsFilteringDomain()");
        // Only records the target and opens the confirmation; nothing is removed until
        // onConfirmDeleteFilteringDomain.
        currentSmsFilteringDomain = urltoDelete;
        smsFilteringDeleteDomainConfirmDialogVisible = true;
    }

    public void onCancelDeleteFilteringDomain() {
        LOGGER.debug("onCancelSmsFilteringDomain()");
        smsFilteringDeleteDomainConfirmDialogVisible = false;
    }

    public void onConfirmDeleteFilteringDomain() {
        LOGGER.debug("onCancelSmsFilteringDomain()");
        smSecSmsFiltering.getDomains().remove(currentSmsFilteringDomain);
        smsFilteringDeleteDomainConfirmDialogVisible = false;
    }

    /**
     * handles the save of the dialog
     * <tt>content/profiles/ios/smsec/configs/smsecSmsFilteringPolicy.xhtml</tt>. stores the
     * sms filtering configuration initialized in the dialog in the smSecConfiguration object of
     * the profile model. at least one domain is required.
     */
    public void onSaveSmSecSmsFilteringPolicy() {
        LOGGER.debug("onSaveSmSecSmsFilteringPolicy()");

        // A null or empty domain list is refused with a global error; the page stays open and the
        // configured flag does not change.
        if (CollectionUtils.isEmpty(smSecSmsFiltering.getDomains())) {
            Utilities.addGlobalMessageToContext("config_ios_editConfiguration_smsecSmsFilteringPolicy_at_least_one_entry_error",
                FacesMessage.SEVERITY_ERROR);
            return;
        }

        smsecSmsFilteringConfigured = true;
        // As with the other save handlers, the configuration is placed back into the container so
        // that it is serialized on the next profile save.
        smSecConfiguration.setSmsfiltering(smSecSmsFiltering);
        appConfigurationContainer.getConfiguration()
            .setSmSecConfiguration(smSecConfiguration);

        if (!modifyPayload) {
            sections.add(new ProfileSection(IosProfileConfigType.smSecSmsFilteringPolicy.toString(), "1",
                IosProfileConfigType.smSecSmsFilteringPolicy.toString(),
                Utilities.getLocalizedMessage("config_ios_editConfiguration_smsecSmsFilteringPolicy")));
        }

        smSecSmsFiltering = null;

        changeCurrentPage("/content/profiles/ios/smsec/showSmSecProfile.xhtml");
    }

    /**
     * adds assigned customer to the current profile and assign new name from tmp field
     * managed by manager.
     */
    protected void fillProfileMetaData() {
        profile.setName(tmpProfileName);

        // Only a profile that has already been stored (it has a managed object id) gets its
        // version advanced; a new profile keeps the "1" set in initManagerForNewEntity.
        if (profile.getManagedObjectId() != null) {
            profile.setVersion(ManagedObjectUtils.getNextManagedObjectVersion(profile));
        }

        // This marker property is set on every save.
        profile.setProperty("DalvavioContainerSmsecConfigured", "true");

        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            LOGGER.debug("adding assigned customers to object");
            // In this mode the assigned customers are rebuilt: cleared, the current customer
            // added, then the customers collected from task bundles in loadPolicy are added
            // through addAssignedCustomers.
            profile.getAssignedCustomers().clear();
            profile.getAssignedCustomers().add(sessionInformation.getCurrentCustomer());
            addAssignedCustomers(automaticallyAssignedCustomerIds, profile, customers);
        }
    }

    /**
     * saves the current profile.
     *
     * @return <tt>true</tt> if the profile was saved, otherwise <tt>false</tt>
     */
    protected boolean savePolicy() {
        // Catches only the three listed persistence exceptions; each one shows a global message
        // and returns false, and any other runtime exception propagates to the caller.
        boolean success = false;

        try {
            iosProfileService.save(profile, sessionInformation.getLoggedInUserName());
            success = true;
        } catch (NonUniqueException e) {
            LOGGER.trace("could not save ios policy \"" + profile + "\"", e);
            Utilities.addGlobalMessageToContext("config_android_profile_name_alreadyExists",
                FacesMessage.SEVERITY_ERROR);
        } catch (ConcurrentModificationException cme) {
            LOGGER.warn("could not save ios smsec policy \"" + profile + "\"", cme);
            Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
            // After a concurrent change, the stored copy is reloaded into profile and
            // tmpProfileName, so the form shows what was saved by others.
            loadPolicy(profile.getManagedObjectId());
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not save ios smsec policy with id " + profile.getManagedObjectId()
                + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }

        return success;
    }

    protected boolean encryptPolicy() {
        boolean success = false;
        byte[] encryptionKey = null;
        ByteArrayInputStream bis = null;

        try {
            // The whole container is serialized to UTF-8 JSON and packed into a new file named
            // "<profile name>.json" with the JSON MIME type. The key is derived from the session's
            // current customer id, whereas decryptPolicy derives it from the profile's own
            // customer.
            bis = new ByteArrayInputStream(
                appConfigurationContainer.toJson().getBytes(StandardCharsets.UTF_8));
            encryptionKey =
                mdmSystemConfiguration.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
            MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, profile.getName() + ".json",
                MIMETYPE_SMCPROFILE_V3, encryptionKey, systemProperties.isCentralBackend());
            profile.setMdmFile(mdmFile);
            success = true;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            // On any failure a global error is shown and false is returned; the finally block
            // still runs before the method returns.
            return success;
        } finally {
            // The finally block hands the key array to clearByteArrays and closes the stream, on
            // both success and failure.
            CommonUtilities.clearByteArrays(encryptionKey);
            IOUtils.closeQuietly(bis);
        }

        return success;
    }

    /**
     * checks constraints for pushing changes to profile.
     *
     * @return <tt>true</tt> if checks successfully passed. otherwise <tt>false</tt>
     */
    protected boolean checkSavePreRequirements() {
        // Checks run in order and stop at the first failure: the base save check, SmSec
        // availability for a configured network, then a non-blank name.
        boolean saveAllowed = true;

        if (!checkSave(false)) {
            saveAllowed = false;
        } else if (!isSmSecNetworkPayloadValid()) {
            LOGGER.error("smSecNetworkConfigured cannot be configured, user has insufficient rights.");
            // A configured network without SmSec availability is handled as a rights violation:
            // the request is rejected, not just given a form message.
            SecurityUtilities.rejectRequest();
            saveAllowed = false;
        } else if (!isPolicyNameValid(tmpProfileName)) {
            // Profilename is empty
            Utilities.addErrorToComponent("iosProfileFormV3:iosSmSecProfileName",
                "javax.faces.component.UIInput.REQUIRED",
                "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            saveAllowed = false;
        }

        return saveAllowed;
    }

    protected boolean isPolicyNameValid(String profileName) {
        return !StringUtils.isBlank(profileName);
    }

    protected boolean isSmSecNetworkPayloadValid() {
        // Passes when no network is configured, or when the user has SmSec available.
        return !smSecNetworkConfigured || userBean.isSmSecAvailable();
    }

    /**
     * loads an existing policy or initializes manage ui for it.
     * current user will be checked for right to edit or display the policy.
     *
     * @param profileId database id of the profile to edit / display
     */
    protected void initManagerForExistingEntity(Long profileId) {
        // The required right depends on the mode: edit mode needs the update right, show mode the
        // show right. A failed check redirects and leaves smSecConfiguration null for init to
        // detect.
        editMode = params.getParamAsBoolean("smc_param_editMode");

        if (editMode && (!verifyUserRightAndRedirectOnError("IPHONE_PROFILE_UPDATE",
            "/content/profiles/ios/listProfiles.xhtml",
            "user has insufficient rights. could not start policy edit mode."))) {
            return;
        }

        if (!editMode && (!verifyUserRightAndRedirectOnError("IPHONE_PROFILE_SHOW",
            "/content/profiles/ios/listProfiles.xhtml",
            "user has insufficient rights. could not start policy show mode."))) {
            return;
        }

        // Decryption runs only after a successful load, because it reads the loaded profile's
        // customer and file.
        if (loadPolicy(profileId)) {
            iosProfileType = IosProfileType.smsec;
            decryptPolicy();
        }
    }

    /**
     * initializes policy manager model structure for create profile mode.
     * current user will be checked for right to create profile.
     */
    protected void initManagerForNewEntity() {
        // Set here as well, because this method can be called without init having read the
        // parameter.
        createNewParam = true;

        if (!verifyUserRightAndRedirectOnError("IPHONE_PROFILE_CREATE",
            "/content/profiles/ios/listProfiles.xhtml",
            "user has insufficient rights. could not start policy creation mode.")) {
            return;
        }

        iosProfileType = IosProfileType.smsec;
        editMode = true;
        // A new profile starts at version "1" in edit mode, with an enabled default network
        // configuration already attached, so its overview opens with one network section.
        profile = iosProfileService.create(iosProfileType);
        profile.setVersion("1");
        profile.setDescription("Mobile Threat Defense");
        profile.setIosProfileType(iosProfileType);

        appConfigurationContainer = new AppConfigurationContainerIos();
        appConfigurationContainer.setConfiguration(new AppConfigurationIos());
        smSecConfiguration = new SmSecConfigurationIos();
        // apply default value
        network = new SmSecNetworkIos(true);
        smSecConfiguration.setNetwork(network);
        appConfigurationContainer.getConfiguration()
            .setSmSecConfiguration(smSecConfiguration);
        sections.add(new ProfileSection(IosProfileConfigType.smSecNetworkPolicy.toString(), "1",
            IosProfileConfigType.smSecNetworkPolicy.toString(),
            Utilities.getLocalizedMessage("config_ios_editConfiguration_smsecNetworkPolicy")));
        smSecNetworkConfigured = true;
    }

    protected void decryptPolicy() {
        MdmFileInputStream in = null;
        // Starts as an empty array rather than null, so the finally block always passes a non-null
        // array to clearByteArrays, even if key generation fails.
        byte[] decryptionKey = new byte[] {};

        try {
            // The key comes from the profile's own customer, and the file is read fully before the
            // JSON is parsed into the container.
            decryptionKey =
                mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());
            in = new MdmFileInputStream(profile.getCustomer(), profile.getMdmFile(), decryptionKey);
            byte[] data = IOUtils.toByteArray(in);
            appConfigurationContainer = AppConfigurationContainerAllApps.fromJson(data,
                AppConfigurationContainerIos.class);
            smSecConfiguration =
                appConfigurationContainer.getConfiguration()
                    .getSmSecConfiguration();

            // A payload without an SmSec part gets a new, empty configuration. It is not attached
            // to the container until one of the save handlers puts it there.
            if (smSecConfiguration == null) {
                smSecConfiguration = new SmSecConfigurationIos();
            }

            if (smSecConfiguration.getNetwork() != null) {
                sections.add(new ProfileSection(IosProfileConfigType.smSecNetworkPolicy.toString(), "1",
                    IosProfileConfigType.smSecNetworkPolicy.toString(),
                    Utilities.getLocalizedMessage("config_ios_editConfiguration_smsecNetworkPolicy")));
                smSecNetworkConfigured = true;
            }

            // The select lists are built here because onShowSmSecConfig does not build them. The
            // default reset is later replaced by the stored object when the configuration is
            // opened.
            if (smSecConfiguration.getWebfiltering() != null) {
                initWebfilteringPolicySelectables();
                initWebfilteringPolicyDefault();
                sections.add(new ProfileSection(IosProfileConfigType.webfilteringPolicy.toString(), "1",
                    IosProfileConfigType.webfilteringPolicy.toString(),
                    Utilities.getLocalizedMessage("config_android_editConfiguration_generalSmsecWebfiltering")));
                smsecWebfilteringConfigured = true;
            }

            if (smSecConfiguration.getSmsfiltering() != null) {
                initSmsFilteringPolicyDefault();
                sections.add(new ProfileSection(IosProfileConfigType.smSecSmsFilteringPolicy.toString(),
                    "1", IosProfileConfigType.smSecSmsFilteringPolicy.toString(),
                    Utilities.getLocalizedMessage("config_ios_editConfiguration_smsecSmsFilteringPolicy")));
                smsecSmsFilteringConfigured = true;
            }
        } catch (Exception e) {
            String message = String.format("%s: %s", "could not load profile JSON from \"" + profile + "\"",
                e.getMessage());
            logErrorAndRedirect("/content/profiles/ios/listProfiles.xhtml", message, "error_occurred", e);
        } finally {
            CommonUtilities.clearByteArrays(decryptionKey);
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * loads policy form database with a given id and sets it in execution context to use in
     * connection with other methods in this class to show or edit / delete or duplicate.
     *
     * @param profileId   id of the policy (managed object id) to modify
     * @return <tt>true</tt> if loading the profile was successful otherwise <tt>false</tt>
     */
    protected boolean loadPolicy(Long profileId) {
        try {
            // Every task bundle's customer id is collected for addAssignedCustomers during save,
            // and the form's name field is seeded from the stored profile.
            profile = iosProfileService.getByIdWithAllReferences(profileId);
            List<TaskBundle> taskBundles = profile.getTaskBundles();

            for (TaskBundle tb : taskBundles) {
                automaticallyAssignedCustomerIds.add(tb.getCustomer().getCustomerId());
            }

            tmpProfileName = profile.getName();

            return true;
        } catch (ObjectNotFoundException e1) {
            String message = String.format("%s: %s", "could not find ios smsec policy with id " + profileId,
                e1.getMessage());
            logErrorAndRedirect("/content/profiles/ios/listProfiles.xhtml", message, "could_not_find", e1);
            return false;
        } catch (RuntimeException e1) {
            String message = "could not load ios smsec policy with id " + profileId + " - database error";
            logErrorAndRedirect("/content/profiles/ios/listProfiles.xhtml", message, "error_occurred", e1);
            return false;
        }
    }

    protected boolean verifyUserRightAndRedirectOnError(String right, String redirectPage,
                                                        String errorMessage, Throwable exception) {

        // On missing rights the user is redirected and false is returned, so callers must stop
        // their own setup.
        if (!SecurityUtilities.hasUserSufficientRights(right, true)) {
            logErrorAndRedirect(redirectPage, errorMessage, "error_occured", exception);
            return false;
        }

        return true;
    }

    protected boolean verifyUserRightAndRedirectOnError(String right, String redirectPage, String errorMessage) {
        return verifyUserRightAndRedirectOnError(right, redirectPage, errorMessage, null);
    }

    protected void logErrorAndRedirect(String redirectPage, String errorMessage,
                                       String growlMessage, Throwable exception) {
        // The message goes to the error log, the stack trace only to the debug log, the page gets
        // the generic error_occurred message, and then navigation to the target page happens.
        LOGGER.error(errorMessage);

        if (exception != null) {
            LOGGER.debug("Stacktrace of caught error", exception);
        }

        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        Utilities.navigateToPage(redirectPage);
    }

    protected void logErrorAndRedirect(String redirectPage, String errorMessage) {
        logErrorAndRedirect(redirectPage, errorMessage, "error_occured", null);
    }

    public int getS3UploadProgress() throws ExecutionException {
        // Percentage of the current profile's file upload, as reported by the injected listener.
        return uploadProgessEventListener.getCurrentUploadProgessInPercent(profile);
    }

    //
    // getters and setters
    //
    public List<ProfileSection> getSections() {
        return sections;
    }

    public AppConfigurationContainerIos getAppConfigurationContainer() {
        return appConfigurationContainer;
    }

    public SmSecConfigurationIos getSmSecConfiguration() {
        return smSecConfiguration;
    }

    public SmSecNetworkIos getNetwork() {
        return network;
    }

    public boolean isVersionEditable() {
        return versionEditable;
    }

    public boolean isCreateNewParam() {
        return createNewParam;
    }

    public boolean isSmSecNetworkConfigured() {
        return smSecNetworkConfigured;
    }

    public S3UploadProgessEventListener getUploadProgessEventListener() {
        return uploadProgessEventListener;
    }

    public SystemProperties getSystemProperties() {
        return systemProperties;
    }

    public void setModifyPayload(boolean modifyPayload) {
        this.modifyPayload = modifyPayload;
    }

    public IosProfileType getIosProfileType() {
        return iosProfileType;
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

    public List<CustomSmSecNetworkProperty> getCustomSmSecNetworkProperties() {
        return customSmSecNetworkProperties;
    }

    public void setCustomSmSecNetworkProperties(List<CustomSmSecNetworkProperty> customSmSecNetworkProperties) {
        this.customSmSecNetworkProperties = customSmSecNetworkProperties;
    }

    public void setSmSecConfiguration(SmSecConfigurationIos smSecConfiguration) {
        this.smSecConfiguration = smSecConfiguration;
    }

    public List<SelectItem> getSmsecWebfilteringSelectableOptions() {
        return smsecWebfilteringSelectableOptions;
    }

    public void setSmsecWebfilteringSelectableOptions(List<SelectItem> smsecWebfilteringSelectableOptions) {
        this.smsecWebfilteringSelectableOptions = smsecWebfilteringSelectableOptions;
    }

    public SmSecWebfilteringIos getSmSecWebfiltering() {
        return smSecWebfiltering;
    }

    public void setSmSecWebfiltering(SmSecWebfilteringIos smSecWebfiltering) {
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

    public boolean isSmsecWebfilteringConfigured() {
        return smsecWebfilteringConfigured;
    }

    public boolean isSmsFilteringDomainDialogVisible() {
        return smsFilteringDomainDialogVisible;
    }

    public boolean isSmsecSmsFilteringConfigured() {
        return smsecSmsFilteringConfigured;
    }

    public SmSecSmsFilteringIos getSmSecSmsFiltering() {
        return smSecSmsFiltering;
    }

    public String getSmsFilteringDomain() {
        return smsFilteringDomain;
    }

    public void setSmsFilteringDomain(String smsFilteringDomain) {
        this.smsFilteringDomain = smsFilteringDomain;
    }

    public boolean isNewSmsFilteringDomain() {
        return newSmsFilteringDomain;
    }

    public boolean isSmsFilteringDeleteDomainConfirmDialogVisible() {
        return smsFilteringDeleteDomainConfirmDialogVisible;
    }

    public Url getCurrentSmsFilteringDomain() {
        return currentSmsFilteringDomain;
    }

    public List<SelectItem> getSmsecWebfilteringEventConfigSelectableOptions() {
        return smsecWebfilteringEventConfigSelectableOptions;
    }

    @Override
    public void changeCurrentPage(String page) {
        // Every page switch goes through here so the title stays in step with the page. editMode
        // must already be set, because the profile page title depends on it.
        this.currentPage = page;
        this.pageTitle = calculatePageTitle();
    }


    String calculatePageTitle() {
        // Exact string comparison against the known page paths; a path not in this list gets an
        // empty title.
        if (currentPage.contentEquals("/content/profiles/ios/smsec/showSmSecProfile.xhtml")) {
            // The same profile page has two titles, one for edit mode and one for show mode.
            if (editMode) {
                return Utilities.getLocalizedMessage("config_appleiphone_editProfile_caption");
            } else {
                return Utilities.getLocalizedMessage("config_appleiphone_showProfile_caption");
            }
        } else if (currentPage.contentEquals("/content/profiles/ios/smsec/showSmSecProfileContainer.xhtml")) {
            return Utilities.getLocalizedMessage("");
        } else if (currentPage.contentEquals("/content/profiles/ios/smsec/configs/generalConfig.xhtml")) {
            return Utilities.getLocalizedMessage("config_ios_editConfiguration_generalAvailableConfigurations");
        } else if (currentPage.contentEquals("/content/profiles/ios/smsec/configs/smsecNetworkPolicy.xhtml")) {
            return Utilities.getLocalizedMessage("config_ios_editConfiguration_smsecNetworkPolicy");
        } else if (currentPage.contentEquals("/content/profiles/ios/smsec/configs/smsecWebfilteringPolicy.xhtml")) {
            return Utilities.getLocalizedMessage("config_android_editConfiguration_generalSmsecWebfiltering");
        } else if (currentPage.contentEquals("/content/profiles/ios/smsec/configs/smsecSmsFilteringPolicy.xhtml")) {
            return Utilities.getLocalizedMessage("config_ios_editConfiguration_smsecSmsFilteringPolicy");
        }

        return StringUtils.EMPTY;
    }

    @Override
    public String getPageTitle() {
        // Returns the title cached by the last changeCurrentPage; it is null until the first page
        // change.
        return this.pageTitle;
    }
}
