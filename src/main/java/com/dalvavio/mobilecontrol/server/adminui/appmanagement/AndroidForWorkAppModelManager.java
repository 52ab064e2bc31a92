/*
 * Backs the page that shows or edits one approved managed Google Play app. init loads the app and
 * reads its restrictions schema and any stored managed configuration with a customer-specific key
 * that is wiped afterwards. It then spreads the values into per-type maps, keyed by escaped
 * restriction keys, that the page binds to. Bundle-array dialogs edit a temporary Bundle that is
 * written back into those maps on apply. onSave reverses the flow: it rebuilds a
 * ManagedConfiguration from the maps, stores it in app properties, persists the app and then sends
 * license assignment changes computed against the snapshot taken in initLicenseAssignment. Saving,
 * switching to edit mode and unapproving each recheck user rights before acting.
 */
package com.dalvavio.mobilecontrol.server.adminui.appmanagement;

import com.google.api.services.androidenterprise.model.AppRestrictionsSchema;
import com.google.api.services.androidenterprise.model.AppRestrictionsSchemaRestriction;
import com.google.api.services.androidenterprise.model.ManagedConfiguration;
import com.google.api.services.androidenterprise.model.ManagedProperty;
import com.google.api.services.androidenterprise.model.ManagedPropertyBundle;
import com.dalvavio.mobilecontrol.server.adminui.appmanagement.afw.AFWUIAppRestrictionsGenerator;
import com.dalvavio.mobilecontrol.server.adminui.appmanagement.afw.AppRestrictionBundles;
import com.dalvavio.mobilecontrol.server.adminui.appmanagement.afw.Bundle;
import com.dalvavio.mobilecontrol.server.adminui.appmanagement.afw.BundleValue;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.afw.AFWAppAssignedUser;
import com.dalvavio.mobilecontrol.server.commons.afw.AFWAppLicenseInformation;
import com.dalvavio.mobilecontrol.server.commons.afw.AFWOperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.afw.AFWUtils;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwApp;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.afw.ApprovedAfwAppService;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;

/**
 * One instance lives per page view, so its fields hold the working copy of a single app across
 * Ajax requests. The class is Serializable so the view scope can store it between requests.
 */
@ViewScoped
@Named( "androidForWorkAppModelManager" )
public class AndroidForWorkAppModelManager implements Serializable, PageTitle {
    private static final Logger LOGGER = Logger.getLogger( AndroidForWorkAppModelManager.class );
    private static final long serialVersionUID = -4_485_357_205_138_096_947L;
    private static final String ERROR_OCCURRED = "error_occurred";
    /**
     * Client id of the panel group holding the restriction inputs. The dialogs variant appends a
     * suffix to the same id, so renaming the form or panel in the page must be mirrored here.
     */
    public static final String APP_RESTRICTION_PANEL_GROUP_ID = "showapprovedAfwApplicationsForm:appRestrictionsPanelgroup";
    public static final String APP_RESTRICTION_DIALOGS_PANEL_GROUP_ID = APP_RESTRICTION_PANEL_GROUP_ID + "ForDialogs";
    @Inject
    private SessionParams params;
    @Inject
    private SessionInformation sessionInformation;
    @Inject
    private ApprovedAfwAppService approvedAfwAppService;
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    // data from database
    protected ApprovedAfwApp app;

    /**
     * Set from the product id near the end of init and only read afterwards.
     */
    protected boolean webApp;

    /**
     * Set in checkForGmailApp. A Gmail app without a stored configuration also gets its settings
     * switched off there.
     */
    protected boolean gmailApp;

    /**
     * Read from the smc_param_editMode request parameter in init. onSwitchToEditMode can turn it
     * on later; only the setter can turn it off.
     */
    private boolean editMode;

    private String pageTitle;

    // license customer assignment
    protected Integer availableLicenses;

    /**
     * Kept as a string of purchased minus provisioned, or null when the purchased count is null.
     */
    private String unusedLicenses;

    private Integer usedLicenses;

    private List<AFWAppAssignedUser> selectableAfwUsers;

    private List<AFWAppAssignedUser> filteredSelectableAfwUsers;

    /**
     * Snapshot of each user's assigned flag, keyed by internal id and taken when licenses are
     * loaded. saveLicenseChanges diffs the current flags against it, so it must not be refreshed
     * between load and save.
     */
    protected Map<String, Boolean> selectableAfwUsersOriginal;

    private boolean showLicenseAssignmentDialog = false;

    /**
     * Turned on in init for paid apps and turned off by initLicenseAssignment whether loading
     * succeeds or fails.
     */
    private boolean showLicenseAssignmentLoadingSpinner;

    private boolean licenseAssignmentDisabledBecauseOfError;

    // guards the license assignment values: they are loaded and saved
    // while the selection can still change
    protected Object licenseLock;

    /**
     * Becomes true only after a successful license load, and gates whether saveLicenseChanges
     * sends anything to the service.
     */
    private boolean licenseAssignmentInitialized = false;

    private boolean showUnapproveDialog = false;

    private boolean showNotDeletablePartOfTaskBundleDialog = false;

    /**
     * Per-type value maps bound by the page, each keyed by the escaped restriction key. The
     * generator fills them in createAppRestrictionMapValues, and setManagedPropertyForRestrictions
     * reads them back by escaped key when saving.
     */
    protected Map<String, String> appRestrictionsString = new HashMap<>();
    protected Map<String, String> appRestrictionsHidden = new HashMap<>();
    protected Map<String, String> appRestrictionsChoice = new HashMap<>();
    protected Map<String, Boolean> appRestrictionsBoolean = new HashMap<>();
    protected Map<String, Integer> appRestrictionsInteger = new HashMap<>();
    protected Map<String, String[]> appRestrictionsStringCollection = new HashMap<>();
    /**
     * One entry per bundleArray restriction, holding its list of Bundle rows and its dialog flag.
     */
    protected Map<String, AppRestrictionBundles> appRestrictionsBundleArray = new HashMap<>();
    protected Map<String, String> appRestrictionsBundle = new HashMap<>();
    /**
     * Two-way mapping between schema keys and the escaped keys used in the maps. Output properties
     * always carry the original key, translated back through these maps.
     */
    protected Map<String, String> escapedKeyToOriginalKey = new HashMap<>();
    protected Map<String, String> originalKeyToEscapedKey = new HashMap<>();

    /**
     * Defaults to appSettingsAvailable when the enabled property is absent. onSave writes it back
     * and uses it to decide between storing and dropping the configuration.
     */
    protected boolean enableAppSettings;

    /**
     * True when the schema has at least one restriction; checkForGmailApp may force it to false.
     */
    protected boolean appSettingsAvailable;

    private List<SelectItem> selectablePages;

    /**
     * Stays null when the app has no stored configuration property, and is passed to the generator
     * as is.
     */
    protected ManagedConfiguration appRestrictionsConfiguration;

    /**
     * The bundle shown in the bundle dialog. In edit mode it is the same object as the row in the
     * list; in add mode it is a fresh default bundle.
     */
    protected Bundle tmpBundle;

    /**
     * Chooses between the append branch and the replace-by-uuid branch in
     * onApplyManagedSettingsDialog.
     */
    protected boolean addNewBundle;

    protected AppRestrictionsSchema schema;

    protected AppRestrictionsSchemaRestriction tmpRestriction;

    protected boolean showAppRestrictionBundleDialog;

    /**
     * Component id of the table to refresh after applying the dialog, always the passed id plus
     * ":table".
     */
    protected String tmpTableId;

    @PostConstruct
    public void init() {
        LOGGER.debug( "init()" );
        // The id comes from the session, not from a request parameter, so the page only shows the
        // app chosen earlier in the session.
        final Long managedObjectId = this.sessionInformation.getApprovedAfwManagedObjectId();
        this.editMode = this.params.getParamAsBoolean( "smc_param_editMode" );

        // Created before the rights checks so the lock exists even if init returns early.
        this.licenseLock = new Object();

        // Edit mode requires SOFTWARE_UPDATE and show mode requires SOFTWARE_SHOW. On failure the
        // user gets an error message and is sent back to the list, and the remaining fields stay
        // uninitialised.
        if ( this.editMode && !SecurityUtilities.hasUserSufficientRights( "SOFTWARE_UPDATE", true ) ) {
            LOGGER.error( "user has insufficient rights. could not start approved afw app edit mode." );
            Utilities.addGlobalMessageToContext( ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR );
            Utilities.navigateToPage( "/content/appmanagement/listApprovedAfwApplications.xhtml" );
            return;
        }

        if ( !this.editMode && !SecurityUtilities.hasUserSufficientRights( "SOFTWARE_SHOW", true ) ) {
            LOGGER.error( "user has insufficient rights. could not start approved afw app show mode." );
            Utilities.addGlobalMessageToContext( ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR );
            Utilities.navigateToPage( "/content/appmanagement/listApprovedAfwApplications.xhtml" );
            return;
        }

        try {
            // Fetching properties and task bundles here lets later calls such as getPropertyValue
            // and getTaskBundles in onUnapproveApp work on this loaded instance.
            this.app = this.approvedAfwAppService.get( managedObjectId, ManagedObject_.managedObjectProperties, ManagedObject_.taskBundles );
        } catch ( final ObjectNotFoundException ex ) {
            LOGGER.error( "could not find approved afw app with id " + managedObjectId );
            Utilities.addGlobalMessageToContext( "could_not_find", FacesMessage.SEVERITY_ERROR );
            Utilities.navigateToPage( "/content/appmanagement/listApprovedAfwApplications.xhtml" );
            return;
        } catch ( final PersistenceOperationException e ) {
            LOGGER.trace( e );
            LOGGER.error( "could not find approved afw app with id " + managedObjectId + " - database error" );
            Utilities.addGlobalMessageToContext( ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR );
            Utilities.navigateToPage( "/content/appmanagement/listApprovedAfwApplications.xhtml" );
            return;
        }

        // The key is derived per customer and wiped in the finally block whether reading the
        // schema succeeds or throws.
        byte[] decryptionKey = this.mdmSystemConfiguration.generateCustomerSpecificKey( this.app.getCustomer().getCustomerId() );
        try {
            this.schema = AFWUtils.getAppRestrictionsSchema( this.app, decryptionKey );
            this.appSettingsAvailable = CollectionUtils.isNotEmpty( this.schema.getRestrictions() );
            // Example: if the enabled property is missing and the schema has three restrictions,
            // settings start enabled; if the schema has no restrictions, they start disabled.
            this.enableAppSettings = BooleanParser.isValueTrueOrDefault( this.app.getPropertyValue( "AndroidForWorkAppRestrictionsSchemaEnabled" ), this.appSettingsAvailable );
            // The stored configuration is read only when its property is non-empty; otherwise
            // appRestrictionsConfiguration stays null and the maps are filled from the schema
            // alone.
            if ( StringUtils.isNotEmpty( this.app.getPropertyValue( "AndroidForWorkAppRestrictionsConfig" ) ) ) {
                this.appRestrictionsConfiguration = AFWUtils.getAppRestrictionsConfiguration( this.app, decryptionKey );
            }
            this.createAppRestrictionMapValues();
        } catch ( IOException e ) {
            LOGGER.error( "could not retrieve app restrictions map", e );
            return;
        } finally {
            CommonUtilities.clearByteArrays( decryptionKey );
        }

        this.initPageSelectables();

        // For paid apps this only arms the spinner. The actual load happens in
        // initLicenseAssignment, which clears the spinner again.
        if ( this.checkLicenseAssignment( false ) ) {
            this.showLicenseAssignmentLoadingSpinner = true;
            this.licenseAssignmentDisabledBecauseOfError = false;
        }

        this.webApp = AFWUtils.isAfwWebAppProductIdentifier( this.app.getProductId() );

        // This must run after appRestrictionsConfiguration has been loaded, because it checks
        // whether that field is null.
        checkForGmailApp();

        this.calculatePageTitel();
    }

    /**
     * Sets gmailApp from the product id. For a Gmail app with no stored configuration, it forces
     * both the available and enabled settings flags to false, overriding the values init derived
     * from the schema.
     */
    protected void checkForGmailApp() {
        this.gmailApp = AFWUtils.isAfwAppGmailProductIdentifier(this.app.getProductId());
        if (gmailApp && appRestrictionsConfiguration == null) {
            this.appSettingsAvailable = false;
            this.enableAppSettings = false;
        }
    }

    /**
     * Picks the localized caption by editMode. onSwitchToEditMode calls it again so the title
     * follows the mode change.
     */
    public void calculatePageTitel() {
        if ( this.editMode ) {
            this.pageTitle = Utilities.getLocalizedMessage( "appl_software_afw_caption_editApprovedApp" );
        } else {
            this.pageTitle = Utilities.getLocalizedMessage( "appl_software_afw_caption_showApprovedApp" );
        }
    }

    /**
     * Rebuilds the list from scratch with eleven fixed page ids, which the page shows in this
     * order.
     */
    protected void initPageSelectables() {
        this.selectablePages = new ArrayList<>();
        this.selectablePages.add( generateSelectItem( "android.afw.pageid.enterprise" ) );
        this.selectablePages.add( generateSelectItem( "android.afw.pageid.business" ) );
        this.selectablePages.add( generateSelectItem( "android.afw.pageid.travel" ) );
        this.selectablePages.add( generateSelectItem( "android.afw.pageid.productivity" ) );
        this.selectablePages.add( generateSelectItem( "android.afw.pageid.communication" ) );
        this.selectablePages.add( generateSelectItem( "android.afw.pageid.financial" ) );
        this.selectablePages.add( generateSelectItem( "android.afw.pageid.media" ) );
        this.selectablePages.add( generateSelectItem( "android.afw.pageid.social" ) );
        this.selectablePages.add( generateSelectItem( "android.afw.pageid.education" ) );
        this.selectablePages.add( generateSelectItem( "android.afw.pageid.utilities" ) );
        this.selectablePages.add( generateSelectItem( "android.afw.pageid.other" ) );
    }

    /**
     * The item value is the raw page id, and the label is the localized message for that page.
     */
    protected SelectItem generateSelectItem( String page ) {
        return new SelectItem( page, Utilities.getLocalizedMessage( AFWUtils.getMessageKeyForPage( page ) ) );
    }

    /**
     * The maps are filled only when the schema has restrictions; otherwise they stay empty and the
     * save step emits nothing from them.
     */
    protected void createAppRestrictionMapValues() {
        if (this.appSettingsAvailable) {
            new AFWUIAppRestrictionsGenerator().generateMapsForUI( this.schema, this.appRestrictionsString, appRestrictionsHidden, appRestrictionsChoice, this.appRestrictionsBoolean, this.appRestrictionsInteger, this.appRestrictionsStringCollection, appRestrictionsConfiguration, appRestrictionsBundleArray, appRestrictionsBundle, this.escapedKeyToOriginalKey, this.originalKeyToEscapedKey );
        }
    }

    /**
     * Pairs the parallel entry and entryValue lists by index, using entry as the label and
     * entryValue as the submitted value. Example: entries Low and High with values 1 and 2 give
     * the items 1/Low and 2/High. A null entry list yields an empty list.
     */
    public List<SelectItem> selectablesForRestriction( AppRestrictionsSchemaRestriction restriction ) {
        final List<SelectItem> selectables = new ArrayList<>();
        if ( restriction.getEntry() == null ) {
            return selectables;
        }
        int index = 0;
        for ( final String entry : restriction.getEntry() ) {
            final SelectItem selectItem = new SelectItem( restriction.getEntryValue().get( index ), entry );
            selectables.add( selectItem );
            index++;
        }
        return selectables;
    }

    /**
     * Each call overwrites the stored selection under level plus key with the schema's default
     * multiselect values, or with null when there is no default, and returns what it stored.
     */
    public String[] selectedListForMultiSelect( String level, AppRestrictionsSchemaRestriction restriction ) {
        if ( restriction.getDefaultValue() != null && restriction.getDefaultValue().getValueMultiselect() != null ) {
            this.appRestrictionsStringCollection.put( level + restriction.getKey(), restriction.getDefaultValue().getValueMultiselect().toArray( new String[restriction.getDefaultValue().getValueMultiselect().size()] ) );
        } else {
            this.appRestrictionsStringCollection.put( level + restriction.getKey(), null );
        }
        return this.appRestrictionsStringCollection.get( level + restriction.getKey() );
    }


    /**
     * Stores the passed bundle reference itself, so the dialog's inputs operate on the row already
     * in the list.
     */
    public void onEditBundleArray( AppRestrictionsSchemaRestriction restriction, Bundle bundle, String tableId ) {
        LOGGER.debug( "onEditBundleArray()" );
        this.tmpTableId = tableId + ":table";
        this.tmpRestriction = restriction;
        this.showAppRestrictionBundleDialog = true;
        this.tmpBundle = bundle;
        this.addNewBundle = false;
    }

    /**
     * In edit mode this finds the row whose uuid matches tmpBundle's, ignoring case, and copies
     * tmpBundle's values into it. In add mode it appends the result of copyBundle to the list for
     * the key. Either way it closes the dialog and refreshes the table through an Ajax update.
     */
    public void onApplyManagedSettingsDialog( String key ) {
        LOGGER.debug( "onApplyManagedSettingsDialog()" );

        if ( !this.addNewBundle ) {
            for ( final Bundle bundle : this.appRestrictionsBundleArray.get( key ).getMapBundles() ) {
                if ( this.tmpBundle.getUuid().equalsIgnoreCase( bundle.getUuid() ) ) {
                    bundle.setBundlevalues( this.tmpBundle.getBundlevalues() );
                    break;
                }
            }
        } else {
            this.appRestrictionsBundleArray.get( key ).getMapBundles().add( this.tmpBundle.copyBundle( this.tmpBundle ) );

        }
        this.showAppRestrictionBundleDialog = false;
        PrimeFaces.current().ajax().update( this.tmpTableId );
    }

    /**
     * Only clears the per-key dialog flag; tmpBundle and the bundle list are left as they are.
     */
    public void onCancelManagedSettingsDialog( String key ) {
        LOGGER.debug( "onCancelManagedSettingsDialog()" );
        this.appRestrictionsBundleArray.get( key ).setShowDialog( false );
    }

    /**
     * Closes the bundle dialog and drops tmpRestriction, leaving tmpBundle and addNewBundle
     * unchanged until the next edit or add.
     */
    public void onCancelBundleArrayDialog() {
        LOGGER.debug( "onCancelManagedSettingsDialog()" );
        this.showAppRestrictionBundleDialog = false;
        this.tmpRestriction = null;
    }

    /**
     * The uuid match here is case-sensitive, unlike the one in onApplyManagedSettingsDialog. The
     * removal happens after the loop because removing from the list while iterating over it would
     * throw. An unknown uuid leaves the list unchanged.
     */
    public void onRemoveBundle( String key, String uuid ) {
        LOGGER.debug( "onRemoveBundle()" );
        Bundle toRemove = null;
        final AppRestrictionBundles bundles = this.appRestrictionsBundleArray.get( key );
        for ( final Bundle bundle : bundles.getMapBundles() ) {
            if ( uuid.equals( bundle.getUuid() ) ) {
                toRemove = bundle;
                break;
            }
        }
        if ( toRemove != null ) {
            bundles.getMapBundles().remove( toRemove );
        }
    }

    /**
     * The generator builds the default bundle from the restriction and the key map. If it returns
     * null, no dialog opens, but tmpRestriction and tmpTableId have already been replaced.
     */
    public void onAddNewBundle( AppRestrictionsSchemaRestriction restriction, String tableId ) {
        LOGGER.debug( "onAddNewBundle(restriction)" );
        this.tmpRestriction = restriction;
        this.tmpTableId = tableId + ":table";
        this.tmpBundle = new AFWUIAppRestrictionsGenerator().createDefaultBundleForArray( this.tmpRestriction, this.originalKeyToEscapedKey );
        if ( this.tmpBundle != null ) {
            this.addNewBundle = true;
            this.showAppRestrictionBundleDialog = true;
        }
    }

    /**
     * Returns true only when the user holds SOFTWARE_UPDATE and the page is not already in edit
     * mode. The flag is passed through to the rights check.
     */
    public boolean checkSwitchToEditMode( boolean methodCallByUi ) {
        return SecurityUtilities.hasUserSufficientRights( "SOFTWARE_UPDATE", methodCallByUi ) && !this.editMode;
    }

    public void onSwitchToEditMode() {
        LOGGER.debug( "switchToEditMode()" );

        // Passing false here means the rights check itself treats this as an action call rather
        // than a UI rendering check.
        if ( !this.checkSwitchToEditMode( false ) ) {
            return;
        }

        this.editMode = true;
        this.calculatePageTitel();
    }

    public String onCancel() {
        LOGGER.debug( "onCancel()" );
        // The redirect parameter makes the browser issue a fresh GET for the list page.
        return "/content/appmanagement/listApprovedAfwApplications.xhtml?faces-redirect=true";
    }

    /**
     * With methodCallByUi false, a failed check also calls rejectRequest. UI rendering calls pass
     * true and just get false back.
     */
    public boolean checkSave( boolean methodCallByUi ) {
        boolean status = false;

        if ( this.editMode && SecurityUtilities.hasUserSufficientRights( "SOFTWARE_UPDATE" ) ) {
            status = true;
        }

        if ( !status && !methodCallByUi ) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * Every failure path returns an empty outcome instead of the redirect to the list.
     */
    public String onSave() {
        LOGGER.debug( "onSave()" );

        if ( !this.checkSave( false ) ) {
            return "";
        }

        // The configuration is built from the maps before the flags are written, even when
        // settings end up disabled.
        ManagedConfiguration managedConfiguration = this.createManagedConfiguration();
        // Both flags are stored as string numbers through BooleanParser.
        this.app.setProperty( "AndroidForWorkAppRestrictionsSchemaAvailable", BooleanParser.parseStringNumber( this.appSettingsAvailable ) );
        this.app.setProperty( "AndroidForWorkAppRestrictionsSchemaEnabled", BooleanParser.parseStringNumber( this.enableAppSettings ) );
        // When enabled, the configuration is stored with a fresh customer key that is wiped in
        // finally. A write error is only logged, and the save continues. Any pending removal
        // marker is then cleared.
        if ( this.enableAppSettings ) {
            byte[] key = this.mdmSystemConfiguration.generateCustomerSpecificKey( this.app.getCustomer().getCustomerId() );
            try {
                AFWUtils.setAppRestrictionsConfiguration( this.app, managedConfiguration, key );
            } catch ( IOException e ) {
                LOGGER.error( "could not write json string", e );
            } finally {
                CommonUtilities.clearByteArrays( key );
            }
            this.app.removeProperty( "AndroidForWorkAppRestrictionsSchemaRemoveOnNextSync" );
        } else if ( this.app.getPropertyValue( "AndroidForWorkAppRestrictionsConfig" ) != null ) {
            this.app.setProperty( "AndroidForWorkAppRestrictionsSchemaRemoveOnNextSync", "1" );
            this.app.removeProperty( "AndroidForWorkAppRestrictionsConfig" );
        }

        try {
            // The app is persisted first. A persistence exception skips the license changes
            // entirely, while license changes only run after a successful save.
            this.approvedAfwAppService.save( this.app, this.sessionInformation.getLoggedInUserName() );
            // saveLicenseChanges returns true on every path, so the flow continues to the success
            // message even when the license service call failed.
            if ( !this.saveLicenseChanges() ) {
                return "";
            }
        } catch ( ConcurrentModificationException e ) {
            LOGGER.error( "could not save approved afw app with id " + this.app.getId() + " - Concurrency issue", e );
            Utilities.addGlobalMessageToContext( ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR );
            return "";
        } catch ( PersistenceOperationException e ) {
            LOGGER.error( "could not save approved afw app with id " + this.app.getId() + " - database error", e );
            Utilities.addGlobalMessageToContext( ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR );
            return "";
        } catch ( NonUniqueException e ) {
            LOGGER.error( "could not save app with id " + this.app.getId() + " - entity already exists", e );
            Utilities.addGlobalMessageToContext( "app_already_exists_name_version_platform", FacesMessage.SEVERITY_ERROR );
            return "";
        }

        // success
        Utilities.addGlobalMessageToContext( "general_modifications_saved", FacesMessage.SEVERITY_INFO );
        return "/content/appmanagement/listApprovedAfwApplications.xhtml?faces-redirect=true";
    }

    /**
     * Starts with an empty property list and fills it from the top-level schema restrictions.
     */
    protected ManagedConfiguration createManagedConfiguration() {
        final ManagedConfiguration managedConfiguration = new ManagedConfiguration().setManagedProperty( new ArrayList<>() );
        this.setManagedPropertyForRestrictions( this.schema.getRestrictions(), managedConfiguration.getManagedProperty() );
        return managedConfiguration;
    }

    /**
     * Walks the restrictions recursively and appends one ManagedProperty per restriction that has
     * a value in the matching map. Values are looked up by escaped key, but the property is
     * written with the original schema key. Restrictions of any type not handled below are
     * skipped.
     */
    private void setManagedPropertyForRestrictions( List<AppRestrictionsSchemaRestriction> restrictions, List<ManagedProperty> managedProperty ) {
        for ( final AppRestrictionsSchemaRestriction restriction : restrictions ) {
            // A null entry means the user set no value, so no property is sent for it.
            if ( "bool".equals( restriction.getRestrictionType() ) ) {
                if ( this.appRestrictionsBoolean.get( this.getEscapedKey( restriction.getKey() ) ) == null ) {
                    continue;
                }
                managedProperty.add( new ManagedProperty().setKey( restriction.getKey() ).setValueBool( this.appRestrictionsBoolean.get( this.getEscapedKey( restriction.getKey() ) ) ) );
            } else if ( "choice".equals( restriction.getRestrictionType() ) ) {
                // Choice, string and hidden values are skipped when null or empty, so an empty
                // text field removes the setting rather than sending an empty string.
                if ( StringUtils.isEmpty( this.appRestrictionsChoice.get( this.getEscapedKey( restriction.getKey() ) ) ) ) {
                    continue;
                }
                managedProperty.add( new ManagedProperty().setKey( restriction.getKey() ).setValueString( this.appRestrictionsChoice.get( this.getEscapedKey( restriction.getKey() ) ) ) );
            } else if ( "integer".equals( restriction.getRestrictionType() ) ) {
                if ( this.appRestrictionsInteger.get( this.getEscapedKey( restriction.getKey() ) ) == null ) {
                    continue;
                }
                managedProperty.add( new ManagedProperty().setKey( restriction.getKey() ).setValueInteger( this.appRestrictionsInteger.get( this.getEscapedKey( restriction.getKey() ) ) ) );
            } else if ( "multiselect".equals( restriction.getRestrictionType() ) ) {
                // A null or zero-length multiselect array is skipped.
                if ( ArrayUtils.isEmpty( this.appRestrictionsStringCollection.get( this.getEscapedKey( restriction.getKey() ) ) ) ) {
                    continue;
                }
                managedProperty.add( new ManagedProperty().setKey( restriction.getKey() ).setValueStringArray( Arrays.asList( this.appRestrictionsStringCollection.get( this.getEscapedKey( restriction.getKey() ) ) ) ) );
            } else if ( "string".equals( restriction.getRestrictionType() ) ) {
                if ( StringUtils.isEmpty( this.appRestrictionsString.get( this.getEscapedKey( restriction.getKey() ) ) ) ) {
                    continue;
                }
                managedProperty.add( new ManagedProperty().setKey( restriction.getKey() ).setValueString( this.appRestrictionsString.get( this.getEscapedKey( restriction.getKey() ) ) ) );
            } else if ( "hidden".equals( restriction.getRestrictionType() ) ) {
                if ( StringUtils.isEmpty( this.appRestrictionsHidden.get( this.getEscapedKey( restriction.getKey() ) ) ) ) {
                    continue;
                }
                managedProperty.add( new ManagedProperty().setKey( restriction.getKey() ).setValueString( this.appRestrictionsHidden.get( this.getEscapedKey( restriction.getKey() ) ) ) );
            } else if ( "bundle".equals( restriction.getRestrictionType() ) ) {
                final ManagedProperty bundleManagedProperty = new ManagedProperty().setKey( restriction.getKey() );
                bundleManagedProperty.setValueBundle( new ManagedPropertyBundle().setManagedProperty( new ArrayList<>() ) );
                managedProperty.add( bundleManagedProperty );
                if ( restriction.getNestedRestriction() != null ) {
                    this.setManagedPropertyForRestrictions( restriction.getNestedRestriction(), bundleManagedProperty.getValueBundle().getManagedProperty() );
                }
            } else if ( "bundleArray".equals( restriction.getRestrictionType() ) ) {
                // A bundleArray with no map entry or with an empty row list is skipped entirely.
                if ( this.appRestrictionsBundleArray.get( this.getEscapedKey( restriction.getKey() ) ) == null || this.appRestrictionsBundleArray.get( this.getEscapedKey( restriction.getKey() ) ).getMapBundles().isEmpty() ) {
                    continue;
                }
                final ManagedProperty mp = new ManagedProperty().setKey( restriction.getKey() );
                final List<ManagedPropertyBundle> valueBundleArray = new ArrayList<>();
                // Each Bundle row becomes one ManagedPropertyBundle. Example: two rows, each with
                // a string name and an integer port, give two bundles of two properties each.
                for ( final Bundle bundle : this.appRestrictionsBundleArray.get( this.getEscapedKey( restriction.getKey() ) ).getMapBundles() ) {
                    final ManagedPropertyBundle managedPropBundle = new ManagedPropertyBundle();
                    final List<ManagedProperty> managedPropertyList = new ArrayList<>();
                    for ( final Map.Entry<String, BundleValue> bundleEntry : bundle.getBundlevalues().entrySet() ) {

                        // Bundle values are keyed by escaped key, so the key is translated back to
                        // the schema key. A value whose type is not one of the six handled below
                        // is added with only its key set.
                        final ManagedProperty mpInBundle = new ManagedProperty().setKey( this.escapedKeyToOriginalKey.get( bundleEntry.getKey() ) );
                        if ( "string".equals( bundleEntry.getValue().getType() ) || "hidden".equals( bundleEntry.getValue().getType() ) || "choice".equals( bundleEntry.getValue().getType() ) ) {
                            mpInBundle.setValueString( bundleEntry.getValue().getStringValue() );
                        } else if ( "integer".equals( bundleEntry.getValue().getType() ) ) {
                            mpInBundle.setValueInteger( bundleEntry.getValue().getIntegerValue() );
                        } else if ( "multiselect".equals( bundleEntry.getValue().getType() ) ) {
                            mpInBundle.setValueStringArray( Arrays.asList( bundleEntry.getValue().getCollectionValue() ) );
                        } else if ( "bool".equals( bundleEntry.getValue().getType() ) ) {
                            mpInBundle.setValueBool( bundleEntry.getValue().getBooleanValue() );
                        }
                        managedPropertyList.add( mpInBundle );
                    }
                    managedPropBundle.setManagedProperty( managedPropertyList );
                    valueBundleArray.add( managedPropBundle );
                }
                mp.setValueBundleArray( valueBundleArray );
                managedProperty.add( mp );

            }

        }
    }

    /**
     * Checks only the ANDROID_FOR_WORK_APP_UNAPPROVE right and does not depend on editMode. With
     * methodCallByUi false, a failure also rejects the request.
     */
    public boolean checkUnapproveApp( boolean methodCallByUi ) {
        boolean status = false;

        if ( SecurityUtilities.hasUserSufficientRights( "ANDROID_FOR_WORK_APP_UNAPPROVE" ) ) {
            status = true;
        }

        if ( !status && !methodCallByUi ) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Passes true, so a missing right just returns without rejecting. An app referenced by task
     * bundles gets the not-deletable dialog instead of the confirmation dialog.
     */
    public void onUnapproveApp() {
        LOGGER.debug( "onUnapproveApp()" );

        if ( !this.checkUnapproveApp( true ) ) {
            return;
        }

        if ( CollectionUtils.isNotEmpty( this.app.getTaskBundles() ) ) {
            this.showNotDeletablePartOfTaskBundleDialog = true;
        } else {
            this.showUnapproveDialog = true;
        }
    }

    public void onCancelUnapproveApp() {
        LOGGER.debug( "onCancelUnapproveApp()" );
        this.showUnapproveDialog = false;
    }

    public void onConfirmNotDeletableDialog() {
        LOGGER.debug( "onConfirmNotDeletableDialog()" );
        this.showNotDeletablePartOfTaskBundleDialog = false;
    }

    public String onUnapproveAppConfirmed() {
        LOGGER.debug( "onUnapproveAppConfirmed()" );

        // Rights are checked again with rejection, because this is the action that actually
        // changes state.
        if ( !this.checkUnapproveApp( false ) ) {
            return "";
        }

        try {
            this.approvedAfwAppService.unapproveApp( this.app );
        } catch ( ManagedObjectPartOfTaskBundleException e ) {
            LOGGER.info( "could not unapprove app with id " + this.app.getId() + " - part of task bundle" );
            LOGGER.trace( e );
            Utilities.addGlobalMessageToContext( "appl_software_afw_unapprove_not_successful", FacesMessage.SEVERITY_WARN );
            return "";
        } catch ( AFWOperationFailedException e ) {
            LOGGER.error( "could not unapprove app with id " + this.app.getId() + " - AFW operation failed", e );
            Utilities.addGlobalMessageToContext( "appl_software_afw_unapprove_not_successful", FacesMessage.SEVERITY_ERROR );
            return "";
        }

        // success
        Utilities.addGlobalMessageToContext( "appl_software_afw_unapprove_successful", FacesMessage.SEVERITY_INFO );
        return "/content/appmanagement/listApprovedAfwApplications.xhtml?faces-redirect=true";
    }

    public boolean isMissingApp() {
        // Delegates entirely to the service for the loaded app.
        return this.approvedAfwAppService.isMissingApp( this.app );
    }

    /**
     * On a database error the suggestions fall back to an empty list. A non-blank query that is
     * not already present is put first, so the user can keep the typed category. Example: query
     * Sales with the result Sales Tools gives the list Sales, Sales Tools.
     */
    public List<String> getCategorySuggestions( String query ) {
        List<String> sugesstions = null;
        try {
            sugesstions = this.approvedAfwAppService.listApprovedAfwAppCategorySuggestions( query );
        } catch ( final PersistenceOperationException e ) {
            LOGGER.trace( e );
            sugesstions = new ArrayList<>();
        }

        if ( StringUtils.isNotBlank( query ) && !sugesstions.contains( query ) ) {
            sugesstions.add( 0, query );
        }

        return sugesstions;
    }

    public boolean checkLicenseAssignment( boolean methodCallByUi ) {
        // Only the pricing value "paid" enables license assignment; any other value, including
        // null, returns false.
        if ( "paid".equals( this.app.getProductPricing() ) ) {
            return true;
        }

        return false;
    }

    /**
     * Loads the license data under the lock, so a concurrent save cannot diff against a half-built
     * snapshot.
     */
    public void initLicenseAssignment() {
        LOGGER.debug( "initLicenseAssignment()" );
        synchronized ( licenseLock ) {
            AFWAppLicenseInformation afwappLicenseInformation;

            try {
                afwappLicenseInformation = this.approvedAfwAppService.getAfwAppLicenseInformation( this.app.getProductId() );
                // The current user list and the original-flag snapshot are built from the same
                // response, so each user has an entry in the snapshot.
                this.selectableAfwUsers = afwappLicenseInformation.getAssignedUser();

                this.selectableAfwUsersOriginal = new HashMap<>();
                for ( final AFWAppAssignedUser afwAppAssignedUser : this.selectableAfwUsers ) {
                    this.selectableAfwUsersOriginal.put( afwAppAssignedUser.getInternalAfwId(), afwAppAssignedUser.isAssigned() );
                }

                // Example: 10 purchased and 3 provisioned give an unusedLicenses of "7". A null
                // purchased count gives null, regardless of the provisioned count.
                this.usedLicenses = afwappLicenseInformation.getGroupLicense().getNumProvisioned();
                this.availableLicenses = afwappLicenseInformation.getGroupLicense().getNumPurchased();
                if ( this.availableLicenses != null ) {
                    this.unusedLicenses = String.valueOf( this.availableLicenses.intValue() - this.usedLicenses.intValue() );
                } else {
                    this.unusedLicenses = null;
                }

                // This is reached only when every step above succeeded; a service error leaves the
                // flag false, so nothing is sent on save.
                this.licenseAssignmentInitialized = true;
            } catch ( IOException e ) {
                LOGGER.error( "There is an error accessing the Google AfW web service", e );
                Utilities.addGlobalMessageToContext( "appl_software_afw_error_connection", FacesMessage.SEVERITY_ERROR );
            }
        }
        // The spinner is cleared outside the lock, on both the success and the error paths.
        this.showLicenseAssignmentLoadingSpinner = false;
    }

    /**
     * Computes the users to remove and add by comparing the current assigned flags with the
     * load-time snapshot, then sends both lists in a single service call.
     */
    protected boolean saveLicenseChanges() {
        synchronized ( licenseLock ) {

            final List<String> associateUserList = new ArrayList<>();
            final List<String> disassociateUserList = new ArrayList<>();
            // If licenses were never loaded successfully, no service call is made and the method
            // still returns true.
            if ( this.licenseAssignmentInitialized ) {
                // Example: user A was assigned and is now unchecked, so A is disassociated; user B
                // was unassigned and is now checked, so B is associated while availableLicenses is
                // null or above zero, and is skipped when it is 0. Removals happen regardless of
                // the license count.
                for ( final AFWAppAssignedUser userForApp : this.selectableAfwUsers ) {
                    // remove
                    if ( !userForApp.isAssigned() && this.selectableAfwUsersOriginal.get( userForApp.getInternalAfwId() ).booleanValue() ) {
                        disassociateUserList.add( userForApp.getInternalAfwId() );
                    }
                    // add, only while licenses are left
                    else if ( ( this.availableLicenses == null || this.availableLicenses.intValue() > 0 ) && userForApp.isAssigned() && !this.selectableAfwUsersOriginal.get( userForApp.getInternalAfwId() ).booleanValue() ) {
                        associateUserList.add( userForApp.getInternalAfwId() );
                    }
                }

                try {
                    // The call is made even when both lists are empty. A service error is logged
                    // and shown as a message without stopping the save.
                    this.approvedAfwAppService.changeAppLicenseAssignment( this.app.getProductId(), disassociateUserList, associateUserList );
                } catch ( IOException e ) {
                    LOGGER.error( "There is an error accessing the Google AfW web service", e );
                    Utilities.addGlobalMessageToContext( "appl_software_afw_error_connection", FacesMessage.SEVERITY_ERROR );
                }
            }
        }

        // The result is true on every path, including a failed service call.
        return true;
    }

    public void onShowlicenseAssignment() {
        LOGGER.debug( "onShowlicenseAssignment()" );
        // Only opens the dialog; the user list must already have been loaded by
        // initLicenseAssignment.
        this.showLicenseAssignmentDialog = true;
    }

    public void onCancelLicenseAssignment() {
        LOGGER.debug( "onCancelLicenseAssignment()" );
        this.showLicenseAssignmentDialog = false;
    }

    public void onApplyLicenseAssignment() {
        LOGGER.debug( "onApplyLicenseAssignment()" );
        // Only closes the dialog. The selections are sent to the service when onSave runs
        // saveLicenseChanges.
        this.showLicenseAssignmentDialog = false;
        Utilities.addGlobalMessageToContext( "new_value_set_please_save", FacesMessage.SEVERITY_INFO );
    }

    public ApprovedAfwApp getApp() {
        return this.app;
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    /**
     * Sets the mode directly without the rights check that onSwitchToEditMode performs, and does
     * not recompute the page title.
     */
    public void setEditMode( boolean editMode ) {
        this.editMode = editMode;
    }

    public ApprovedAfwAppService getApprovedAfwAppService() {
        return this.approvedAfwAppService;
    }

    public void setApprovedAfwAppService( ApprovedAfwAppService approvedAfwAppService ) {
        this.approvedAfwAppService = approvedAfwAppService;
    }

    public Integer getAvailableLicenses() {
        return this.availableLicenses;
    }

    /**
     * Changing this value changes the limit that saveLicenseChanges applies to new assignments.
     */
    public void setAvailableLicenses( Integer availableLicenses ) {
        this.availableLicenses = availableLicenses;
    }

    public Integer getUsedLicenses() {
        return this.usedLicenses;
    }

    public void setUsedLicenses( Integer usedLicenses ) {
        this.usedLicenses = usedLicenses;
    }

    public boolean isShowLicenseAssignmentDialog() {
        return this.showLicenseAssignmentDialog;
    }

    public void setShowLicenseAssignmentDialog( boolean showLicenseAssignmentDialog ) {
        this.showLicenseAssignmentDialog = showLicenseAssignmentDialog;
    }

    public boolean isShowLicenseAssignmentLoadingSpinner() {
        return this.showLicenseAssignmentLoadingSpinner;
    }

    public void setShowLicenseAssignmentLoadingSpinner( boolean showLicenseAssignmentLoadingSpinner ) {
        this.showLicenseAssignmentLoadingSpinner = showLicenseAssignmentLoadingSpinner;
    }

    public boolean isLicenseAssignmentDisabledBecauseOfError() {
        return this.licenseAssignmentDisabledBecauseOfError;
    }

    public void setLicenseAssignmentDisabledBecauseOfError( boolean licenseAssignmentDisabledBecauseOfError ) {
        this.licenseAssignmentDisabledBecauseOfError = licenseAssignmentDisabledBecauseOfError;
    }

    public boolean isLicenseAssignmentInitialized() {
        return this.licenseAssignmentInitialized;
    }

    /**
     * Setting this true without a prior load would make saveLicenseChanges iterate over whatever
     * user list and snapshot are present.
     */
    public void setLicenseAssignmentInitialized( boolean licenseAssignmentInitialized ) {
        this.licenseAssignmentInitialized = licenseAssignmentInitialized;
    }

    public List<AFWAppAssignedUser> getSelectableAfwUsers() {
        return this.selectableAfwUsers;
    }

    public void setSelectableAfwUsers( List<AFWAppAssignedUser> selectableAfwUsers ) {
        this.selectableAfwUsers = selectableAfwUsers;
    }

    public List<AFWAppAssignedUser> getFilteredSelectableAfwUsers() {
        return this.filteredSelectableAfwUsers;
    }

    public void setFilteredSelectableAfwUsers( List<AFWAppAssignedUser> filteredSelectableAfwUsers ) {
        this.filteredSelectableAfwUsers = filteredSelectableAfwUsers;
    }

    public String getUnusedLicenses() {
        return this.unusedLicenses;
    }

    public void setUnusedLicenses( String unusedLicenses ) {
        this.unusedLicenses = unusedLicenses;
    }

    public Map<String, String> getAppRestrictionsString() {
        return appRestrictionsString;
    }


    /**
     * Replaces the whole map that setManagedPropertyForRestrictions reads on save, including any
     * values the generator filled in.
     */
    public void setAppRestrictionsString( Map<String, String> appRestirctionsString ) {
        this.appRestrictionsString = appRestirctionsString;
    }


    public Map<String, Boolean> getAppRestrictionsBoolean() {
        return appRestrictionsBoolean;
    }


    public void setAppRestrictionsBoolean( Map<String, Boolean> appRestrictionsBoolean ) {
        this.appRestrictionsBoolean = appRestrictionsBoolean;
    }


    public Map<String, Integer> getAppRestrictionsInteger() {
        return appRestrictionsInteger;
    }


    public void setAppRestrictionsInteger( Map<String, Integer> appRestrictionsInteger ) {
        this.appRestrictionsInteger = appRestrictionsInteger;
    }


    public Map<String, String[]> getAppRestrictionsStringCollection() {
        return appRestrictionsStringCollection;
    }


    public void setAppRestrictionsStringCollection( Map<String, String[]> appRestrictionsStringCollection ) {
        this.appRestrictionsStringCollection = appRestrictionsStringCollection;
    }


    public List<SelectItem> getSelectablePages() {
        return selectablePages;
    }


    public void setSelectablePages( List<SelectItem> selectablePages ) {
        this.selectablePages = selectablePages;
    }


    public Map<String, String> getAppRestrictionsChoice() {
        return appRestrictionsChoice;
    }


    public void setAppRestrictionsChoice( Map<String, String> appRestrictionsChoice ) {
        this.appRestrictionsChoice = appRestrictionsChoice;
    }


    public Map<String, String> getAppRestrictionsHidden() {
        return appRestrictionsHidden;
    }


    public void setAppRestrictionsHidden( Map<String, String> appRestrictionsHidden ) {
        this.appRestrictionsHidden = appRestrictionsHidden;
    }


    public Map<String, AppRestrictionBundles> getAppRestrictionsBundleArray() {
        return appRestrictionsBundleArray;
    }


    /**
     * Replacing this map also replaces the lists that the bundle dialog handlers look up by key.
     */
    public void setAppRestrictionsBundleArray( Map<String, AppRestrictionBundles> appRestrictionsBundleArray ) {
        this.appRestrictionsBundleArray = appRestrictionsBundleArray;
    }


    public Bundle getTmpBundle() {
        return tmpBundle;
    }


    public void setTmpBundle( Bundle tmpBundle ) {
        this.tmpBundle = tmpBundle;
    }


    public Map<String, String> getAppRestrictionsBundle() {
        return appRestrictionsBundle;
    }


    public void setAppRestrictionsBundle( Map<String, String> appRestrictionsBundle ) {
        this.appRestrictionsBundle = appRestrictionsBundle;
    }


    public boolean isShowUnapproveDialog() {
        return showUnapproveDialog;
    }


    public void setShowUnapproveDialog( boolean showUnapproveDialog ) {
        this.showUnapproveDialog = showUnapproveDialog;
    }


    public boolean isShowNotDeletablePartOfTaskBundleDialog() {
        return showNotDeletablePartOfTaskBundleDialog;
    }


    public void setShowNotDeletablePartOfTaskBundleDialog( boolean showNotDeletablePartOfTaskBundleDialog ) {
        this.showNotDeletablePartOfTaskBundleDialog = showNotDeletablePartOfTaskBundleDialog;
    }


    public boolean isEnableAppSettings() {
        return enableAppSettings;
    }


    public void setEnableAppSettings( boolean enableAppSettings ) {
        this.enableAppSettings = enableAppSettings;
    }

    public boolean isAppSettingsAvailable() {
        return appSettingsAvailable;
    }

    public AppRestrictionsSchema getSchema() {
        return schema;
    }

    public AppRestrictionsSchemaRestriction getTmpRestriction() {
        return tmpRestriction;
    }

    public void setTmpRestriction( AppRestrictionsSchemaRestriction tmpRestriction ) {
        this.tmpRestriction = tmpRestriction;
    }

    public boolean isShowAppRestrictionBundleDialog() {
        return showAppRestrictionBundleDialog;
    }

    public void setShowAppRestrictionBundleDialog( boolean showAppRestrictionBundleDialog ) {
        this.showAppRestrictionBundleDialog = showAppRestrictionBundleDialog;
    }

    /**
     * Returns null for keys the generator did not register. Map lookups with that null key then
     * find nothing, so the restriction is skipped on save.
     */
    public String getEscapedKey( String key ) {
        return this.originalKeyToEscapedKey.get( key );
    }

    public String getTmpTableId() {
        return tmpTableId;
    }

    public boolean isWebApp() {
        return webApp;
    }

    @Override
    public String getPageTitle() {
        // Set by calculatePageTitel. It stays null when init returned before reaching that call.
        return pageTitle;
    }

    public boolean isGmailApp() {
        return gmailApp;
    }

    /**
     * Only sets the flag; it does not repeat the settings switch-off done in checkForGmailApp.
     */
    public void setGmailApp(boolean gmailApp) {
        this.gmailApp = gmailApp;
    }
}
