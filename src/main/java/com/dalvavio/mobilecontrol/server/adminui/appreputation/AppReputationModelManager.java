/*
 * Backs the pages that show, edit, create and CSV-import one app group (an AppReputation entity)
 * for the platform held in the session. init checks rights, then either creates a new entity or
 * loads one and decodes its Base64 JSON app list into appReputationListJson. That object is the
 * working copy that the add, edit, remove, clear and import handlers change in memory. onSave
 * encodes it back, recomputes size and checksum, persists the entity and, when the checksum
 * differs from the loaded one, may offer to reinstall affected Android or iOS profiles on devices.
 * Import runs in three calls on one bean: onPrepareImportAppReputationList,
 * onCheckImportAppReputationFile, then onImportAppReputations.
 */
package com.dalvavio.mobilecontrol.server.adminui.appreputation;

import com.dalvavio.mobilecontrol.server.adminui.comparators.AppReputationComparator;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.template.CustomerAssignmentInterface;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationJson;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationListJson;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationUtils;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation_;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.AssignedCustomerInconsistencyException;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.appreputationimport.AppReputationImportEntry;
import com.dalvavio.mobilecontrol.server.commons.tools.appreputationimport.AppReputationImportEntryComparator;
import com.dalvavio.mobilecontrol.server.commons.tools.appreputationimport.AppReputationImportErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.tools.appreputationimport.AppReputationImportParser;
import com.dalvavio.mobilecontrol.server.commons.windowsapp.AppDataResultJson;
import com.dalvavio.mobilecontrol.server.commons.windowsapp.WindowsAppSearch;
import com.dalvavio.mobilecontrol.server.commons.windowsapp.WindowsAppSearchException;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.afw.ApprovedAfwAppService;
import com.dalvavio.mobilecontrol.server.session.service.appreputation.AppReputationService;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.installprofile.InstallProfileWizardService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.app.AppService;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.file.UploadedFile;

/**
 * View scoped, so the working app list, dialog flags and import preview survive the ajax requests
 * of one view and are discarded once a handler returns a redirect outcome to the list page.
 */
@ViewScoped
@Named("appReputationModelManager")
public class AppReputationModelManager implements CustomerAssignmentInterface, Serializable, PageTitle {

	private static final long serialVersionUID = 4301626159751104643L;

	protected static final Logger LOGGER = Logger.getLogger(AppReputationModelManager.class);

	/**
	 * Needed to enter edit mode for an existing group in init, and checked again by checkSave and
	 * checkSwitchToEditMode.
	 */
	private static final String RIGHT_APP_GROUPS_UPDATE = "APP_GROUPS_UPDATE";

	// services
	@Inject
	private SessionParams params;

	@Inject
	private SessionInformation sessionInformation;

	@Inject
	private AppReputationService appReputationService;

	@Inject
	private DeviceService deviceService;

	@Inject
	private AppService applicationService;

	@Inject
	private ApprovedAfwAppService afwAppService;

	@Inject
	private CustomerService customerService;

	@Inject
	private UserBean userBean;
	
	@Inject 
	private PrimeFaces primeFaces;

	@Inject
	private WindowsAppSearch windowsAppSearch;

    @Inject
    protected InstallProfileWizardService installProfileWizard;

	@Inject
	private FacesContextService facesContextService;

	// customer selection
	protected List<Customer> customers;
	/**
	 * Customers the group is assigned to. init fills it from the stored assignment, the setter
	 * replaces it and appends every referenced customer id, and onSave reads it to rebuild the
	 * assignment.
	 */
	private List<Long> selectedCustomerIds;
	private List<SelectItem> selectableCustomers;
	/**
	 * Customers owning profiles or compliance criteria sets that use this group; their entries are
	 * disabled in the selection and are always added back by setSelectedCustomerIds, so they stay
	 * assigned.
	 */
	List<Long> referencedCustomerIds;

	/**
	 * Two choices for the add dialog: "0" picks an app from selectableApps, "1" takes a custom
	 * name, identifier and URL typed into tmpApplication.
	 */
	private List<SelectItem> selectableAppIdentifierTypes;
	/**
	 * Apps known to the server for this platform, built once in init; the item value is the app
	 * identifier used as key into the two maps below.
	 */
	private List<SelectItem> selectableApps;

	/**
	 * Holds "0" or "1" from selectableAppIdentifierTypes and decides which branch of
	 * onAddAppToList runs.
	 */
	protected String appSelectionType;
	protected SelectItem selectedApp;
	/**
	 * True while the add/edit dialog edits a row from the list instead of adding a new one.
	 */
	protected boolean editExistingApp;
	/**
	 * Controls whether the add/edit dialog is shown; set by onAddNewApp and onEditAppFromList,
	 * cleared on success or cancel.
	 */
	protected boolean selectAppEditAppDialog;
	/**
	 * Form data of the add/edit dialog; it is a separate object, so cancelling leaves the listed
	 * app untouched.
	 */
	protected AppReputationJson tmpApplication;
    /**
     * In-memory app list of the group; changes reach the entity only when onSave encodes it into
     * the app list field.
     */
    protected AppReputationListJson appReputationListJson;
	/**
	 * Identifier of the row being edited, used to find that row again in onAddAppToList; null when
	 * adding.
	 */
	protected String editExistingAppIdentifier;
	/**
	 * Both maps are filled in init by Utilities.getListOfUniqueApps and looked up by the selected
	 * app's identifier when an app is chosen from the list.
	 */
	private Map<String, String> mapIdentifierToName = new HashMap<>();
	private Map<String, String> mapIdentifierToFileUrl = new HashMap<>();

	/**
	 * Identifier the edited app had when the dialog opened; a duplicate check only runs when the
	 * new identifier differs from it ignoring case.
	 */
	protected String oldAppIdentifier;

	/**
	 * Rows currently shown by the table filter, set by the data table. While non-empty, row
	 * indexes from the table refer to this list and not to the full app list.
	 */
	protected List<AppReputationJson> filteredAppReputationList;

	/**
	 * Either the show page or the import page; both views use this bean and switch by this value.
	 */
	protected String currentPage;
	protected boolean editMode;
	/**
	 * True only when init ran with the create-new parameter; selects which right checkSave
	 * requires.
	 */
	protected boolean newAppReputation;

	/**
	 * Shows the confirmation dialog for clearing the whole app list.
	 */
	private boolean confirmClearAppListVisible;

	//customer inconsistency dialog
	private List<ManagedObject> customerInconsistencyManagedObjects;
	/**
	 * Objects and customers reported by AssignedCustomerInconsistencyException in onSave, sorted
	 * by name for the dialog and reset when it is confirmed.
	 */
	private List<Customer> customerInconsistencyCustomers;

	/**
	 * Entity being shown or edited; its app list field holds the Base64 text of the JSON list.
	 */
	protected AppReputation appReputation;

	private UploadedFile uploadedFile;
	/**
	 * Set by the preview; false if any entry failed a check there. checkAndValidateImportApps
	 * refuses the import while it is false.
	 */
	protected boolean appReputationImportValid;
	/**
	 * Raw bytes of the last uploaded file; replaced by an empty array when the preview finds no
	 * entries or too many.
	 */
	private byte[] appReputationDataToImport;
	protected List<AppReputationImportEntry> importedAppReputations;
	/**
	 * Number of preview entries carrying an error code, shown to the user next to the import
	 * table.
	 */
	private int invalidAppReputationImportEntriesCount;
	/**
	 * Checksum of the app list as loaded, or null for a new group; onSave compares it with the new
	 * checksum to decide whether devices may need an update.
	 */
	private Object oldApplistChecksum;

	/**
	 * 1024 * 1024 * 6 = 6,291,456 bytes; larger uploads are refused before any byte is read.
	 */
	private static final long MAX_APP_REPUTATION_IMPORT_FILE_SIZE = 1024 * 1024 * 6;

	//for auto update dialog
	private Map<Long, List<Long>> profileIdToDeviceIdsForAutoUpdate;
	
	/**
	 * False only for Chrome, whose import example also has no URL column.
	 */
	private boolean showFileUrl;

	/**
	 * Lines of the downloadable example CSV: semicolon-separated, CRLF line ends. Windows Phone
	 * requires the URL column, Chrome has none, all other platforms have it optional.
	 */
	private static final String IMPORT_APP_REPUTATION_EXAMPLE_FOR_WINPHONE_HEADER =	"Name;Identifier;URL\r\n";
	private static final String IMPORT_APP_REPUTATION_EXAMPLE_FOR_WINPHONE_LINE1 = 	"Adobe Reader Touch;06cc9656-54b9-490e-a119-93221850b3cf;https://www.microsoft.com/en-us/p/adobe-reader-touch/9wzdncrfj2gc\r\n";

	private static final String IMPORT_APP_REPUTATION_EXAMPLE_FOR_NOT_WINPHONE_HEADER =	"Name;Identifier;URL (optional for Android, Chrome and iOS)\r\n";
	private static final String IMPORT_APP_REPUTATION_EXAMPLE_FOR_NOT_WINPHONE_LINE1 = 	"name1;com.dalvavio.example1.name1;\r\n";
	private static final String IMPORT_APP_REPUTATION_EXAMPLE_FOR_NOT_WINPHONE_LINE2 = 	"name2;com.dalvavio.example2.name2;\r\n";

	private static final String IMPORT_APP_REPUTATION_EXAMPLE_FOR_CHROME_HEADER =	"Name;Identifier\r\n";
	private static final String IMPORT_APP_REPUTATION_EXAMPLE_FOR_CHROME_LINE1 = 	"name1;com.dalvavio.example1.name1\r\n";
	private static final String IMPORT_APP_REPUTATION_EXAMPLE_FOR_CHROME_LINE2 = 	"name2;com.dalvavio.example2.name2\r\n";

	/**
	 * Set by initPageTitle from currentPage and editMode.
	 */
	protected String pageTitle;

    /**
     * Selects the mode, checks rights and loads data once per view. Every failure before the
     * customer section adds an error, navigates to the list page and returns, leaving the
     * remaining fields unset.
     */
    @PostConstruct
	public void init() {

		LOGGER.debug("init()");

		// Both values come from the session, set by the page that opened this view; the platform
		// decides licences, the app list and the selectable apps.
		final Long appReputationId = sessionInformation.getAppReputationId();
		final OsPlatform platform = sessionInformation.getPlatform();

		this.showFileUrl = true;

		// Chrome needs one licence and hides the file URL; Android needs neither check here; every
		// other platform needs the other licence.
		if(OsPlatform.chrome.equals(platform)) {
			userBean.checkSmSecLicense(LOGGER);
			this.showFileUrl = false;
		} else if (!OsPlatform.android.equals(platform)) {
			userBean.checkSmcLicense(LOGGER);
		}

		selectableAppIdentifierTypes = new ArrayList<>();
		selectableAppIdentifierTypes.add(new SelectItem("0", Utilities.getLocalizedMessage("config_editConfiguration_appSelection_selectAppsFromList")));
		selectableAppIdentifierTypes.add(new SelectItem("1", Utilities.getLocalizedMessage("config_editConfiguration_appSelection_selectCustomApp")));

		// Create mode ignores any id in the session and builds a new, unsaved entity for the
		// platform with an empty app list.
		if (params.getParamAsBoolean("smc_param_createNew")) {

            // check rights
            if (!SecurityUtilities.hasUserSufficientRights("APP_GROUPS_CREATE", true)) {
                LOGGER.error("user has insufficient rights. could not start app reputation creation mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/settings/appreputation/showAppReputationList.xhtml");
                return;
            }

            // create mode
			oldApplistChecksum = null;
            newAppReputation = true;
            editMode = true;
			appReputation = appReputationService.create(platform);
			appReputationListJson = new AppReputationListJson();
		}
		else {

			// check id parameter
			if (appReputationId == null) {
				LOGGER.error("could not determine which mode is requested, rejecting access.");
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
				Utilities.navigateToPage("/content/settings/appreputation/showAppReputationList.xhtml");
				return;
			}

			// determine show or edit page requested
			editMode = params.getParamAsBoolean("smc_param_editMode");

			// in case of show/edit mode - check rights
            newAppReputation = false;
            // Edit mode and show mode need different rights; create mode has already checked its
            // own right above.
            if (editMode && !SecurityUtilities.hasUserSufficientRights(RIGHT_APP_GROUPS_UPDATE, true)) {
                LOGGER.error("user has insufficient rights. could not start app reputation edit mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/settings/appreputation/showAppReputationList.xhtml");
                return;
            } else if (!editMode && !SecurityUtilities.hasUserSufficientRights("APP_GROUPS_SHOW", true)) {
                LOGGER.error("user has insufficient rights. could not start app reputation show mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/settings/appreputation/showAppReputationList.xhtml");
                return;
            }

			// load app reputation object
			try {
				// The assigned customers are fetched with the entity, since the customer section
				// below and onSave read and change them.
				appReputation = appReputationService.get(appReputationId, AppReputation_.assignedCustomers);
				// Baseline for onSave; only groups loaded here can trigger the device update
				// dialog.
				oldApplistChecksum = appReputation.getApplistChecksum();
			} catch (ObjectNotFoundException e) {
				LOGGER.error(String.format("%s: %s", "could not find app reputation with id " + appReputationId, e.getMessage()));
				LOGGER.debug("Stacktrace of caught error", e);
				Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
				Utilities.navigateToPage("/content/settings/appreputation/showAppReputationList.xhtml");
				return;
			} catch (PersistenceOperationException | NonUniqueException e) {
				LOGGER.error(String.format("%s: %s", "could not find app reputation with id " + appReputationId + " - database error", e.getMessage()));
				LOGGER.debug("Stacktrace of caught error", e);
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
				Utilities.navigateToPage("/content/settings/appreputation/showAppReputationList.xhtml");
				return;
			}

			// load app list
			try {
				// The stored list is Base64 of UTF-8 JSON, the exact reverse of what onSave
				// writes.
				appReputationListJson = AppReputationListJson.readFromBytes(Base64.decodeBase64(appReputation.getAppList().getBytes(StandardCharsets.UTF_8)));
			} catch (ParseException e) {
				LOGGER.error(String.format("%s: %s", "could not read app reputation app list", e.getMessage()));
				LOGGER.debug("Stacktrace of caught error", e);
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
				Utilities.navigateToPage("/content/settings/appreputation/showAppReputationList.xhtml");
				return;
			}
		}

		// assigned customer selection only for MTA - can fail independently
		if (sessionInformation.isMtaWorkingInMtaAccount()) {

			// get all non-MTA customers from db
			try {
				// A failed load keeps the page usable with no selectable customers instead of
				// leaving the view.
				customers = customerService.listAllNonMta();
			} catch (PersistenceOperationException e1) {
				LOGGER.error(String.format("%s: %s", "could not load customer list for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e1.getMessage()));
				LOGGER.debug("Stacktrace of caught error", e1);
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
				customers = new ArrayList<>();
			}

			// Must run after appReputation is set, because the helper passes the field, not the
			// id, to the service queries.
			referencedCustomerIds = getAllReferencedCustomerIds(appReputation.getAppReputationId());

			// generate customer list - referenced customers cannot be deselected
			selectableCustomers = new ArrayList<>(customers.size());
			for (Customer cust : customers) {
				// SelectItem arguments are value, label, description, disabled and escape; double
				// quotes in names become two single quotes in the label.
				SelectItem selectItem = new SelectItem(cust.getCustomerId(), StringUtils.replace(cust.getName(), "\"", "''"), null, false, true);

				if (referencedCustomerIds.contains(cust.getCustomerId())) {
					// A referenced customer cannot be deselected, since profiles or criteria sets
					// of that customer use this group.
					selectItem.setDisabled(true);
				}

				selectableCustomers.add(selectItem);
			}

			// fetch currently assigned customers and collect IDs of selected customers to pre-select them in the dialog
			selectedCustomerIds = new ArrayList<>();
			// Pre-selects the stored assignment; for a new entity this is whatever create
			// returned.
			for (Customer cust : appReputation.getAssignedCustomers()) {
				selectedCustomerIds.add(cust.getCustomerId());
			}
		}

		// Fills mapIdentifierToName and mapIdentifierToFileUrl as a side effect; onAddAppToList
		// relies on them.
		selectableApps = Utilities.getListOfUniqueApps(deviceService, applicationService, afwAppService, platform, mapIdentifierToName, mapIdentifierToFileUrl);


		// there are two pages, the app list and the import page, which work with the same bean
		// but have different mode settings - import mode can only be if edit mode is active
		currentPage = "/content/settings/appreputation/showAppReputation.xhtml";

		// Runs last so the title reflects the final editMode and currentPage.
		this.initPageTitle();
	}

	/**
	 * Import page title wins over the mode; otherwise edit or show. Called after any change of
	 * currentPage or editMode that should update the title.
	 */
	protected void initPageTitle() {
		if("/content/settings/appreputation/showAppReputationImport.xhtml".equals(currentPage)) {
			this.pageTitle = facesContextService.getLocalizedMessage("app_reputation_importApps");
		} else if(editMode) {
			this.pageTitle = facesContextService.getLocalizedMessage("app_reputation_editAppGroup");
		} else {
			this.pageTitle = facesContextService.getLocalizedMessage("app_reputation_showAppGroup");
		}
	}

	/**
	 * Returns the customer id of each profile and each compliance criteria set that uses the
	 * group, in that order. An id can occur more than once, for example two profiles of customer 7
	 * give [7, 7]; callers only use contains, so duplicates do no harm.
	 */
	private List<Long> getAllReferencedCustomerIds(Long appReputationId) {
		if(appReputationId == null) {
			// An unsaved group has no id and so no references; the returned list is immutable.
			return Collections.emptyList();
		}

		// customers of profiles and compliance criteria sets referencing this app group
		final List<Long> tmpReferencedCustomerIds = appReputationService.selectProfileReferences(appReputation).stream()
				.map(p -> p.getCustomer().getCustomerId()).collect(Collectors.toList());
		tmpReferencedCustomerIds.addAll(appReputationService.selectComplianceCriteriaSetReferences(appReputation).stream()
				.map(ccs -> ccs.getCustomer().getCustomerId()).collect(Collectors.toList()));
		return tmpReferencedCustomerIds;
	}

	/**
	 * Opens the dialog for a new entry: clearing the edit identifiers makes onAddAppToList take
	 * its add path.
	 */
	public void onAddNewApp() {
		LOGGER.debug("onAddNewApp()");
		// List selection is the default unless the second licence is available without the first,
		// and Chrome always starts with the list.
		if((userBean.isSmcAvailable() || !userBean.isSmSecAvailable()) || isChrome() ) {
			appSelectionType = "0";
		} else {
			appSelectionType = "1";
		}
		tmpApplication = new AppReputationJson();
		selectAppEditAppDialog = true;
		editExistingApp = false;
		oldAppIdentifier = null;
		editExistingAppIdentifier = null;
	}

	/**
	 * Validates the dialog and adds or updates one entry in appReputationListJson. Any failure
	 * adds a message and returns with the dialog still open; on success the dialog closes, the
	 * list is sorted and the table filter reset.
	 */
	public void onAddAppToList() {

		LOGGER.debug("onAddAppToList()");

		if ("0".equals(appSelectionType) && selectedApp == null) {
			Utilities.addGlobalMessageToContext("app_not_given", FacesMessage.SEVERITY_ERROR);
			return;
		} else if("0".equals(appSelectionType) && selectedApp == null) {
			Utilities.addGlobalMessageToContext("app_not_given", FacesMessage.SEVERITY_ERROR);
			return;
		}

		// check if identifier already exists
		if ("0".equals(appSelectionType) && !editExistingApp && selectedApp != null) {

			String guid = null;
			// Windows Phone entries are identified by the store GUID, so it is looked up from the
			// app's store URL; without it the app cannot be added.
			if(OsPlatform.windowsphone.equals(sessionInformation.getPlatform())) {
				try {
					guid = getWinPhoneGuidFromUrl(mapIdentifierToFileUrl.get(selectedApp.getValue()));
				} catch (WindowsAppSearchException e) {
					LOGGER.error("could not retrieve GUID from URL", e);
				}

				if(guid == null) {
					Utilities.addGlobalMessageToContext("app_reputation_wp_guid_could_not_be_retrieved", FacesMessage.SEVERITY_ERROR);
					return;
				}

				if (appIdentifierAlreadyExists(guid)) {
					Utilities.addGlobalMessageToContext("app_identifier_already_exists", FacesMessage.SEVERITY_ERROR);
					return;
				}
			}

			// Identifiers compare case-insensitively, so "com.a.B" is refused when "com.a.b" is
			// already listed.
			final String identifierToCheck = guid != null ? guid : String.valueOf(selectedApp.getValue());
			if (appIdentifierAlreadyExists(identifierToCheck)) {
				Utilities.addGlobalMessageToContext("app_identifier_already_exists", FacesMessage.SEVERITY_ERROR);
				return;
			}

			// Name and URL come from the maps filled in init, keyed by the selected value as
			// string.
			appReputationListJson.getApps().add(new AppReputationJson(mapIdentifierToName.get(String.valueOf(selectedApp.getValue())),
					identifierToCheck,
					mapIdentifierToFileUrl.get(String.valueOf(selectedApp.getValue()))));
		}

		if ("1".equals(appSelectionType)) {

			// At least one of URL and identifier is required; both fields get the error so the
			// user sees either can be filled.
			if (StringUtils.isEmpty(tmpApplication.getFileUrl()) && StringUtils.isEmpty(tmpApplication.getIdentifier())) {
				facesContextService.addErrorToComponent("appReputationContainerForm:addAppDialog:customAppIdentifier", "app_reputation_wp_guid_and_url_not_given");
				facesContextService.addErrorToComponent("appReputationContainerForm:addAppDialog:customAppFileUrl", "app_reputation_wp_guid_and_url_not_given");
				return;
			}
			//Check if fileURL is valid
			try {
				if (StringUtils.isNotEmpty(tmpApplication.getFileUrl())) {
					new URL(tmpApplication.getFileUrl());
				}
			} catch (MalformedURLException mURLE) {
				LOGGER.error("App URL not valid");
				facesContextService.addErrorToComponent("appReputationContainerForm:addAppDialog:customAppFileUrl", "url_not_invalid");
				return;
			}

			// An empty identifier is derived from the store URL; a given one must be a valid GUID.
			if(isWinPhone()) {

				if(StringUtils.isEmpty(tmpApplication.getIdentifier())) {

					String guid = null;
					try {
						guid = getWinPhoneGuidFromUrl(tmpApplication.getFileUrl());
					} catch (WindowsAppSearchException e) {
						LOGGER.error("could not retrieve GUID from URL", e);
					}

					if(guid == null) {
						facesContextService.addErrorToComponent("appReputationContainerForm:addAppDialog:customAppFileUrl", "app_reputation_wp_guid_could_not_be_retrieved");
						return;
					}

					tmpApplication.setIdentifier(guid);
				}

				if(!CommonUtilities.isValidGuid(tmpApplication.getIdentifier())) {
					facesContextService.addErrorToComponent("appReputationContainerForm:addAppDialog:customAppIdentifier", "app_reputation_wp_guid_not_valid");
					return;
				}
			}

			// Edit path. The duplicate check is skipped when the identifier is unchanged ignoring
			// case, because the edited app itself would otherwise count as a duplicate.
			if(editExistingAppIdentifier != null) {
				if (oldAppIdentifier != null && !oldAppIdentifier.equalsIgnoreCase(tmpApplication.getIdentifier())) {
					if (appIdentifierAlreadyExists(tmpApplication.getIdentifier())) {
						Utilities.addGlobalMessageToContext("app_identifier_already_exists", FacesMessage.SEVERITY_ERROR);
						return;
					}
				}
				// Updates the first row matching the original identifier in place, ignoring case.
				for (AppReputationJson app : appReputationListJson.getApps()) {
					if (app.getIdentifier().equalsIgnoreCase(editExistingAppIdentifier)) {
						app.setName(tmpApplication.getName());
						app.setIdentifier(tmpApplication.getIdentifier());
						app.setFileUrl(tmpApplication.getFileUrl());
						// An empty string marks that the dialog's edit finished.
						oldAppIdentifier = "";
						break;
					}
				}
			} else {
				if (appIdentifierAlreadyExists(tmpApplication.getIdentifier())) {
					Utilities.addGlobalMessageToContext("app_identifier_already_exists", FacesMessage.SEVERITY_ERROR);
					return;
				}
				else {
					appReputationListJson.getApps().add(new AppReputationJson(tmpApplication.getName(), tmpApplication.getIdentifier(), tmpApplication.getFileUrl()));
					oldAppIdentifier = "";
				}
			}
		}

		// Resetting the filter after sorting keeps table row indexes aligned with the full list
		// for later edit and remove calls.
		selectAppEditAppDialog = false;

		// sort list
		Collections.sort(appReputationListJson.getApps(), new AppReputationComparator());

		// reset filtering
		resetTableFilter();
	}

	/**
	 * Asks the Windows app search for the store URL's data and returns its Windows Phone legacy
	 * id, or null when no data is found.
	 */
	protected String getWinPhoneGuidFromUrl(String url) throws WindowsAppSearchException {

		final AppDataResultJson appData = windowsAppSearch.getAppDataForAppStoreUrl(url);
		if(appData != null) {
			return appData.getWindowsPhoneLegacyId();
		}

		return null;
	}

	/**
	 * Copies the chosen row into tmpApplication and opens the dialog in custom mode, so
	 * onAddAppToList runs its edit path.
	 */
	public void onEditAppFromList(final int rowIndex) {

		LOGGER.debug("onEditAppFromList()");

		AppReputationJson tmpApp = null;
		// With an active filter the table's row index counts filtered rows; row 0 of a filter
		// matching two apps is the first match, not the first app in the list.
		if (CollectionUtils.isNotEmpty(filteredAppReputationList)) {
			tmpApp = filteredAppReputationList.get(rowIndex);
		} else {
			tmpApp = appReputationListJson.getApps().get(rowIndex);
		}

		editExistingAppIdentifier = tmpApp.getIdentifier();
		appSelectionType = "1";
		tmpApplication = new AppReputationJson();
		tmpApplication.setName(tmpApp.getName());
		tmpApplication.setIdentifier(tmpApp.getIdentifier());
		tmpApplication.setFileUrl(tmpApp.getFileUrl());
		selectAppEditAppDialog = true;
		editExistingApp = true;
		oldAppIdentifier = tmpApplication.getIdentifier();
	}

	/**
	 * Linear, case-insensitive scan over the working list; also the rule for duplicates when
	 * adding or editing.
	 */
	protected boolean appIdentifierAlreadyExists(final String identifier) {

		for (AppReputationJson app : appReputationListJson.getApps()) {
			if (app.getIdentifier().equalsIgnoreCase(identifier)) {
				return true;
			}
		}

		return false;
	}

	public void onCancelAddAppToList() {
		LOGGER.debug("onCancelAddAppToList()");
		selectAppEditAppDialog = false;
	}
	
	/**
	 * Enters the import page: clears any previous preview and counters, so the import stays
	 * disabled until a new file passes the preview.
	 */
	public void onPrepareImportAppReputationList() {

		LOGGER.debug("onPrepareImportAppReputationList()");
		
		// On failure checkPrepareImportApps only returns false and shows no message.
		if(!checkPrepareImportApps(false)) return;		

		importedAppReputations = null;
		appReputationImportValid = false;
		invalidAppReputationImportEntriesCount = 0;

		resetTableFilter();

		currentPage = "/content/settings/appreputation/showAppReputationImport.xhtml";
		initPageTitle();
	}

	/**
	 * Removes the row's object from the full list; the row is resolved through the filtered list
	 * when a filter is active, like in onEditAppFromList.
	 */
	public void onRemoveAppFromList(final int rowIndex) {

		LOGGER.debug("onRemoveAppFromList()");

		AppReputationJson tmpApp = null;
		if (CollectionUtils.isNotEmpty(filteredAppReputationList)) {
			tmpApp = filteredAppReputationList.get(rowIndex);
		} else {
			tmpApp = appReputationListJson.getApps().get(rowIndex);
		}

		// Removes the first element equal to the row's object, and the list stays sorted
		// afterwards.
		appReputationListJson.getApps().remove(tmpApp);

		// sort list
		Collections.sort(appReputationListJson.getApps(), new AppReputationComparator());

		// reset filtering
		resetTableFilter();
	}

	/**
	 * Switches the same view from show to edit without navigation; the empty outcome stays on the
	 * page.
	 */
	public String onSwitchToEditMode() {

		LOGGER.debug("switchToEditMode()");
		
		// Restores the platform from the entity when the session has lost it, so later platform
		// checks in this view have a value.
		if (sessionInformation.getPlatform() == null) {
			sessionInformation.setPlatform(appReputation.getPlatform());
		}
		
		if(!checkSwitchToEditMode(false)) return "";

		editMode = true;

		this.initPageTitle();

		return "";
	}

	/**
	 * Validates rights and the list, writes the working list into the entity and saves it. Every
	 * error adds a message and returns an empty outcome to stay on the page; a customer
	 * inconsistency opens a dialog instead. On success it either opens the device update dialog or
	 * redirects to the list.
	 */
	public String onSave() {

		LOGGER.debug("onSave()");

		if(!checkSave(false)) return "";
		
		// general check
		if (appReputation == null) {
			LOGGER.error("app reputation to be saved is null");
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			return "";
		}

		// application list
		if (CollectionUtils.isEmpty(appReputationListJson.getApps())) {
			LOGGER.error("app reputation list is empty");
			Utilities.addGlobalMessageToContext("general_empty_list_not_allowed", FacesMessage.SEVERITY_ERROR);
			return "";
		}

		// An empty list was refused just above; the upper bound is
		// AppReputation.MAX_APPS_PER_APP_REPUTATION.
		if (appReputationListJson.getApps().size() > AppReputation.MAX_APPS_PER_APP_REPUTATION) {
			LOGGER.error(String.format("app list for app reputation has more than %s apps set, that is not allowed", AppReputation.MAX_APPS_PER_APP_REPUTATION));
			Utilities.addGlobalMessageToContext("app_reputation_tooManyApps", FacesMessage.SEVERITY_ERROR);
			return "";
		}

		// add assigned customers
		if (sessionInformation.isMtaWorkingInMtaAccount()) {
			LOGGER.debug("adding assigned customers to object");

			// The assignment is rebuilt from scratch: the current customer first, then each loaded
			// customer whose id is selected.
			appReputation.getAssignedCustomers().clear();
			appReputation.getAssignedCustomers().add(sessionInformation.getCurrentCustomer());

			// Only customers loaded in init can be assigned; a selected id with no loaded customer
			// is ignored.
			for (Customer cust : customers) {
				if (selectedCustomerIds.contains(cust.getCustomerId())) {
					appReputation.getAssignedCustomers().add(cust);
				}
			}
		}

		// save object
		try {
			// Order matters: the checksum is computed from the Base64 text just set, so it must
			// follow setAppList.
			appReputation.setAppList(Base64.encodeBase64String(appReputationListJson.toJsonString().getBytes(StandardCharsets.UTF_8)));
			appReputation.setSize((long)appReputationListJson.getApps().size());
			appReputation.setApplistChecksum(AppReputationUtils.generateChecksum(appReputation.getAppList()));
			appReputationService.save(appReputation, sessionInformation.getLoggedInUserName());
		} catch (ConcurrentModificationException e) {
			LOGGER.error(String.format("%s: %s", "could not save app reputation with id " + appReputation.getAppReputationId() + " - Concurrency issue", e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			return "";
		} catch (PersistenceOperationException e) {
			LOGGER.error(String.format("%s: %s", "could not save app reputation with id " + appReputation.getAppReputationId() + " - database error", e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			return "";
		} catch (NonUniqueException e) {
			LOGGER.error(String.format("%s: %s", "could not save app reputation with id " + appReputation.getAppReputationId() + " - entity already exists", e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
			Utilities.addGlobalMessageToContext("app_reputation_already_exists", FacesMessage.SEVERITY_ERROR);
			return "";
		} catch (AssignedCustomerInconsistencyException e) {
			// No error message here; the dialog lists the objects and customers that conflict with
			// the chosen assignment.
			primeFaces.executeScript("PF('inconsistentCustomerAssignmentDialogWidgetVar').show()");
			this.customerInconsistencyManagedObjects = e.getManagedObjects().stream().sorted(HasName::compareTo).collect(Collectors.toList());
			this.customerInconsistencyCustomers = e.getCustomers().stream().sorted(HasName::compareTo).collect(Collectors.toList());
			return "";
		} catch (Exception e) {
			LOGGER.error("could not save app reputation with id " + appReputation.getAppReputationId(), e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			return "";
		}

		// show popup if device update is possible
		if(!sessionInformation.isMtaWorkingInMtaAccount() && oldApplistChecksum != null && !oldApplistChecksum.equals(appReputation.getApplistChecksum())) {
			// Only Android and iOS have an auto-update lookup; for other platforms the map keeps
			// its previous value.
			if(OsPlatform.android.equals(appReputation.getPlatform())) {
				profileIdToDeviceIdsForAutoUpdate = appReputationService.findDevicesAndAndroidProfilesForAutoUpdate(appReputation.getAppReputationId());
			} else if(OsPlatform.ios.equals(appReputation.getPlatform())) {
				profileIdToDeviceIdsForAutoUpdate = appReputationService.findDevicesAndIosProfilesForAutoUpdate(appReputation.getAppReputationId());
			}

			// A non-empty map opens the dialog and keeps the user on the page;
			// onConfirmAutoUpdateDevices or onCancelAutoUpdateDevices then leaves it.
			if(MapUtils.isNotEmpty(profileIdToDeviceIdsForAutoUpdate)) {
				primeFaces.executeScript("PF('updateProfilesOndevicesDialogWidgetVar').show();");
				return "";
			}
		}

		Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
		return "/content/settings/appreputation/showAppReputationList.xhtml?faces-redirect=true";
	}

	/**
	 * Closes the inconsistency dialog by dropping its data; nothing is saved.
	 */
	public String onConfirmCustomerAssignmentInconsistencyDialog() {
		LOGGER.debug("onConfirmCustomerAssignmentInconsistencyDialog()");

		customerInconsistencyManagedObjects = null;
		customerInconsistencyCustomers = null;

		return "";
	}

	public String onCancelAutoUpdateDevices() {
		LOGGER.debug("onCancelAutoUpdateDevices()");
		profileIdToDeviceIdsForAutoUpdate = null;
		return "/content/settings/appreputation/showAppReputationList.xhtml?faces-redirect=true";
	}

    /**
     * Creates one install task per profile for that profile's device ids, with the current time as
     * date, then returns to the list.
     */
    public String onConfirmAutoUpdateDevices() {
        LOGGER.debug("onConfirmAutoUpdateDevices()");

        if(MapUtils.isNotEmpty(profileIdToDeviceIdsForAutoUpdate)) {
            for(Map.Entry<Long, List<Long>> entry : profileIdToDeviceIdsForAutoUpdate.entrySet()) {
                installProfileWizard.installProfileForDevices(entry.getValue(), entry.getKey(), new Date());
            }
        }

        Utilities.addGlobalMessageToContext("general_tasks_created", FacesMessage.SEVERITY_INFO);
        return "/content/settings/appreputation/showAppReputationList.xhtml?faces-redirect=true";
    }

    /**
     * Total devices across all profiles; {10: [1, 2], 11: [3]} gives 2 + 1 = 3.
     */
    public int getDeviceCountForProfileAutoUpdate() {
	    if(MapUtils.isNotEmpty(profileIdToDeviceIdsForAutoUpdate)) {
	        return profileIdToDeviceIdsForAutoUpdate.entrySet().stream().mapToInt(e -> e.getValue().size()).sum();
        }

	    return 0;
    }

	/**
	 * Streams the example CSV for the session's platform as a download and ends the JSF response,
	 * so no page is rendered after it.
	 */
	public void onCreateImportExampleFile() {

		LOGGER.debug("onCreateImportExampleFile()");

		FacesContext context = FacesContext.getCurrentInstance();
		HttpServletResponse response = (HttpServletResponse) context.getExternalContext().getResponse();
		response.setContentType("text/csv");
		final String fileName = "importExample.csv";
		response.setHeader("Content-Disposition", "attachment;filename=\"" + fileName + "\"");

		OutputStream out = null;
		try {
			out = response.getOutputStream();
			// These three bytes are the UTF-8 byte order mark, which lets spreadsheet programs
			// detect the encoding.
			out.write(0xef);
			out.write(0xbb);
			out.write(0xbf);

			// Windows Phone is checked before Chrome; any other platform, including a null one,
			// gets the optional-URL example.
			if(isWinPhone()) {
				out.write(IMPORT_APP_REPUTATION_EXAMPLE_FOR_WINPHONE_HEADER.getBytes(StandardCharsets.UTF_8));
				out.write(IMPORT_APP_REPUTATION_EXAMPLE_FOR_WINPHONE_LINE1.getBytes(StandardCharsets.UTF_8));
			} else  if(isChrome()){
				out.write(IMPORT_APP_REPUTATION_EXAMPLE_FOR_CHROME_HEADER.getBytes(StandardCharsets.UTF_8));
				out.write(IMPORT_APP_REPUTATION_EXAMPLE_FOR_CHROME_LINE1.getBytes(StandardCharsets.UTF_8));
				out.write(IMPORT_APP_REPUTATION_EXAMPLE_FOR_CHROME_LINE2.getBytes(StandardCharsets.UTF_8));
			} else {
				out.write(IMPORT_APP_REPUTATION_EXAMPLE_FOR_NOT_WINPHONE_HEADER.getBytes(StandardCharsets.UTF_8));
				out.write(IMPORT_APP_REPUTATION_EXAMPLE_FOR_NOT_WINPHONE_LINE1.getBytes(StandardCharsets.UTF_8));
				out.write(IMPORT_APP_REPUTATION_EXAMPLE_FOR_NOT_WINPHONE_LINE2.getBytes(StandardCharsets.UTF_8));
			}
			out.flush();

		} catch (Exception e) {
			LOGGER.error("could not write csv example file", e);
		} finally {
			IOUtils.closeQuietly(out);
		}

		// Marks the response as complete so JSF does not render a view after the file bytes.
		FacesContext.getCurrentInstance().responseComplete();
	}

	public boolean isChrome() {
		return OsPlatform.chrome.equals(sessionInformation.getPlatform());
	}

	/**
	 * Merges the validated preview into the working list and returns to the show page. The rights
	 * and validity check rejects the request when it fails, so a preview with any flagged entry
	 * cannot be imported.
	 */
	public void onImportAppReputations() {

		LOGGER.debug("onImportAppReputations()");

		if(!checkAndValidateImportApps(false)) return;

		try {

			// A LinkedHashSet keeps insertion order: existing apps first, then imported ones in
			// preview order; an entry equal to one already present is not added twice.
			final LinkedHashSet<AppReputationJson> tmpList = new LinkedHashSet<>(appReputationListJson.getApps());

			for (AppReputationImportEntry app : importedAppReputations) {
				// Only entries the parser rejected for their token count are left out here.
				if (AppReputationImportErrorCodes.TOKEN_COUNT_INVALID == app.getErrorCode()) {
					continue;
				}

				tmpList.add(new AppReputationJson(app.getName(), app.getIdentifier(), app.getFileUrl()));
			}

			// The list is not resorted after the merge.
			appReputationListJson.setApps(new ArrayList<AppReputationJson>(tmpList));
			Utilities.addGlobalMessageToContext("app_reputation_import_entriesImported", FacesMessage.SEVERITY_INFO);
			LOGGER.debug("onImportAppReputations() finished");

			currentPage = "/content/settings/appreputation/showAppReputation.xhtml";
		} catch (Exception e) {
			LOGGER.error("could not import apps", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}
	}

	/**
	 * Reads the upload, parses it into a preview and leaves appReputationImportValid as the
	 * preview set it. Empty, oversized or unreadable files, no entries or too many entries add an
	 * error and leave the import disabled.
	 */
	public void onCheckImportAppReputationFile(FileUploadEvent event) {
		LOGGER.debug("onCheckImportAppReputationFile()");

		appReputationImportValid = false;
		uploadedFile = event.getFile();

		if (uploadedFile == null) {
			LOGGER.error("onUpload() - uploadedFile is null");
			return;
		}

		// Checked before reading so at most 6,291,456 bytes are buffered in memory.
		if (uploadedFile.getSize() == 0) {
			Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
			return;
		} else if (uploadedFile.getSize() > MAX_APP_REPUTATION_IMPORT_FILE_SIZE) {
			Utilities.addGlobalMessageToContext("app_reputation_import_fileTooBig", FacesMessage.SEVERITY_ERROR);
			return;
		}
		
		// The cast is within int range because of the size limit above.
		ByteArrayOutputStream out = new ByteArrayOutputStream((int)uploadedFile.getSize());
		InputStream in = null;
		try {

			in = new BufferedInputStream(uploadedFile.getInputStream());
			byte[] buffer = new byte[16384];

			int count;
			// read returns -1 at the end of the stream, so the loop copies all bytes in 16 KiB
			// chunks.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}

			appReputationDataToImport = out.toByteArray();

			try {
				importedAppReputations = previewData(appReputationDataToImport);
			} catch (Exception e) {
				Utilities.addGlobalMessageToContext("app_reputation_import_invalidFormat", FacesMessage.SEVERITY_ERROR);
				LOGGER.error("could not check app reputation import data", e);
				return;
			}

			// Both limits clear the preview and the stored bytes; appReputationImportValid may
			// still be true from the preview, so it is reset for the second case.
			if (importedAppReputations.isEmpty()) {
				Utilities.addGlobalMessageToContext("app_reputation_import_noEntries", FacesMessage.SEVERITY_ERROR);
				importedAppReputations.clear();
				appReputationDataToImport = new byte[0];
				return;
			} else if (importedAppReputations.size() > AppReputation.MAX_APPS_PER_APP_REPUTATION) {
				Utilities.addGlobalMessageToContext("app_reputation_import_tooManyEntries", FacesMessage.SEVERITY_ERROR);
				appReputationImportValid = false;
				importedAppReputations.clear();
				appReputationDataToImport = new byte[0];
				return;
			}

			// Sorted for display; onImportAppReputations adds entries in this order.
			Collections.sort(importedAppReputations, new AppReputationImportEntryComparator());

		} catch (Exception e) {
			LOGGER.error("could not check app import data", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			return;
		} finally {
			// The upload is dropped whether or not the preview succeeded; only the bytes and the
			// parsed entries are kept.
			uploadedFile = null;
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * Parses the CSV and validates each entry, setting error codes on the entries themselves.
	 * Resets and recomputes invalidAppReputationImportEntriesCount and appReputationImportValid.
	 * Throws when parsing fails; the caller reports that as an invalid format.
	 */
	protected List<AppReputationImportEntry> previewData(final byte[] data) throws WindowsAppSearchException, ParseException {

		LOGGER.debug("app reputation importer preview started");
		
		AppReputationImportParser parser = new AppReputationImportParser();
		List<AppReputationImportEntry> entries;

		// The second argument is false only for Chrome, the one platform whose example file has no
		// URL column.
		entries = parser.parseImport(data, !isChrome());

		LOGGER.debug("app reputation importer parsed " + entries.size() + " entries");

		// Validity starts true and is cleared by any entry that fails a check below.
		invalidAppReputationImportEntriesCount = 0;
		appReputationImportValid = true;

		Set<String>namesFound = new HashSet<>();
		for (AppReputationImportEntry entry : entries) {
			// Entries the parser already rejected are only counted here; they do not change
			// appReputationImportValid.
			if (entry.getErrorCode() != AppReputationImportErrorCodes.OK) {
				invalidAppReputationImportEntriesCount++;
				continue;
			}

			// Windows Phone needs name, URL and identifier; other platforms need name and
			// identifier.
			if (isWinPhone()) {
				if(StringUtils.isAnyEmpty(entry.getName(), entry.getFileUrl(), entry.getIdentifier())) {
					entry.setErrorCode(AppReputationImportErrorCodes.MANDATORY_VALUE_MISSING);
					appReputationImportValid = false;
					invalidAppReputationImportEntriesCount++;
					continue;
				} else if(StringUtils.isNotEmpty(entry.getFileUrl()) && StringUtils.isEmpty(entry.getIdentifier())) {

					final String guid = getWinPhoneGuidFromUrl(entry.getFileUrl());
					if(guid == null) {
						entry.setErrorCode(AppReputationImportErrorCodes.URL_NOT_VAILD);
						appReputationImportValid = false;
						invalidAppReputationImportEntriesCount++;
						break;
					}

					entry.setIdentifier(guid);
				} else {
					// check if provided identifier is valid guid
					if(StringUtils.isNotEmpty(entry.getIdentifier()) && !CommonUtilities.isValidGuid(entry.getIdentifier())) {
						// The error code set here is counted by the common check at the end of the
						// loop.
						entry.setErrorCode(AppReputationImportErrorCodes.GUID_NOT_VAILD);
					}
				}
			} else {
				// StringUtils.isAnyEmpty is true when any argument is null or "".
				if(StringUtils.isAnyEmpty(entry.getName(), entry.getIdentifier())) {
					entry.setErrorCode(AppReputationImportErrorCodes.MANDATORY_VALUE_MISSING);
					appReputationImportValid = false;
					invalidAppReputationImportEntriesCount++;
					continue;
				}
			}

			// check for same name
			if (namesFound.contains(entry.getName())) {
				// Names compare case-sensitively, so "Mail" and "mail" are both accepted, while a
				// second "Mail" is flagged.
				entry.setErrorCode(AppReputationImportErrorCodes.DUPLICATE_NAME_IN_IMPORT);
				appReputationImportValid = false;
				invalidAppReputationImportEntriesCount++;
				continue;
			}

			namesFound.add(entry.getName());

			//Check if fileURL is a valid URL
			try {
				if (StringUtils.isNotEmpty(entry.getFileUrl())) {
					new URL(entry.getFileUrl());
				}
			} catch (MalformedURLException mURLE) {
				entry.setErrorCode(AppReputationImportErrorCodes.URL_NOT_VAILD);
			}

			// Counts once any entry whose code changed in the checks above without being counted
			// yet, such as an invalid GUID or URL.
			if (entry.getErrorCode() != AppReputationImportErrorCodes.OK) {
				appReputationImportValid = false;
				invalidAppReputationImportEntriesCount++;
			}
		}

		return entries;
	}

    /**
     * Edit mode is required; an existing group needs the update right, a new one the create right.
     * With methodCallByUi false a failure rejects the request, with true it only returns false for
     * rendering.
     */
    public boolean checkSave(boolean methodCallByUi) {
        boolean status = false;

        if (editMode && !newAppReputation && SecurityUtilities.hasUserSufficientRights(RIGHT_APP_GROUPS_UPDATE)) {
            status = true;
        } else if (editMode && newAppReputation && SecurityUtilities.hasUserSufficientRights("APP_GROUPS_CREATE")) {
            status = true;
        }

        if(!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }
	
	/**
	 * Allowed only from show mode, with the update right, and only when the group belongs to the
	 * session's current customer.
	 */
	public boolean checkSwitchToEditMode(boolean methodCallByUi) {
		return SecurityUtilities.hasUserSufficientRights(RIGHT_APP_GROUPS_UPDATE, methodCallByUi) &&
				!editMode &&
				sessionInformation.getCurrentCustomerId().equals(appReputation.getCustomer().getCustomerId());
	}
	
	/**
	 * Needs the import right and edit mode; Windows desktop groups have no import.
	 */
	public boolean checkPrepareImportApps(boolean methodCallByUi) {
		
		if(SecurityUtilities.hasUserSufficientRights("APP_GROUPS_IMPORT", methodCallByUi) && 
				editMode &&
				!sessionInformation.getPlatform().equals(OsPlatform.windowsdesktop)
				) {
			return true;
		}

		return false;
	}
		
	/**
	 * Needs the import right and a preview whose entries all passed; rejects the request when
	 * called from a handler and the check fails.
	 */
	public boolean checkAndValidateImportApps(boolean methodCallByUi) {
		boolean status = SecurityUtilities.hasUserSufficientRights("APP_GROUPS_IMPORT", methodCallByUi) && appReputationImportValid;
		
		if(!status && !methodCallByUi) {
			SecurityUtilities.rejectRequest();
		}
		
		return status;
	}

	public String onCancel() {

		LOGGER.debug("onCancel()");
		
		if (sessionInformation.getPlatform() == null) {
			sessionInformation.setPlatform(appReputation.getPlatform());
		}

		return "/content/settings/appreputation/showAppReputationList.xhtml?faces-redirect=true";
	}

	public void onCancelImport() {
		LOGGER.debug("onCancelImport()");
		currentPage = "/content/settings/appreputation/showAppReputation.xhtml";
	}

	/**
	 * Needs the clear right and edit mode; onClearAppList only opens the confirmation,
	 * onConfirmClearAppList empties the list.
	 */
	public boolean checkClearAppList(boolean methodCallByUi) {
		return SecurityUtilities.hasUserSufficientRights("APP_GROUPS_CLEAR_APP_LIST", methodCallByUi) && editMode;
	}

	public void onClearAppList() {
		LOGGER.debug("onClearAppList()");

		if(!checkClearAppList(false)) return;

		confirmClearAppListVisible = true;
	}

	/**
	 * Empties the working list only; the change reaches the database only through onSave.
	 */
	public void onConfirmClearAppList() {
		LOGGER.debug("onConfirmClearAppList()");
		appReputationListJson.getApps().clear();
		// The filtered list is cleared as well, otherwise the table would keep showing removed
		// rows.
		if (filteredAppReputationList != null) {
			filteredAppReputationList.clear();
		}
		confirmClearAppListVisible = false;
	}

	public void onCancelClearAppList() {
		LOGGER.debug("onCancelClearAppList()");
		confirmClearAppListVisible = false;
        currentPage = "/content/settings/appreputation/showAppReputation.xhtml";
	}

	/**
	 * Clears the filter both in the browser table and here, so row indexes from the next table
	 * action refer to the full list.
	 */
	protected void resetTableFilter() {
		primeFaces.executeScript("PF('appReputationListTable').clearFilters()");
		filteredAppReputationList = null;
	}
	
	////////////////////////////////////////
	///////////// customer stuff ///////////
	////////////////////////////////////////

	@Override
	public List<Long> getSelectedCustomerIds() {
		return selectedCustomerIds;
	}

	@Override
	public void setSelectedCustomerIds(List<Long> selectedCustomerIds) {
		// Always appends every referenced customer id, since their disabled items are not
		// submitted by the selection; an id may appear twice, which onSave's contains check
		// tolerates.
		List<Long> allCustomerIds = new ArrayList<>();
		allCustomerIds.addAll(selectedCustomerIds);
		allCustomerIds.addAll(referencedCustomerIds);
		this.selectedCustomerIds = allCustomerIds;
	}

	@Override
	public List<SelectItem> getSelectableCustomers() {
		return selectableCustomers;
	}

	@Override
	public void setSelectableCustomers(List<SelectItem> selectableCustomers) {
		this.selectableCustomers = selectableCustomers;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public boolean isNewAppReputation() {
		return newAppReputation;
	}

	public String getCurrentPage() {
		return currentPage;
	}

	public AppReputation getAppReputation() {
		return appReputation;
	}

	public boolean isSelectAppEditAppDialog() {
		return selectAppEditAppDialog;
	}

	public void setSelectAppEditAppDialog(boolean selectAppEditAppDialog) {
		this.selectAppEditAppDialog = selectAppEditAppDialog;
	}

	public String getAppSelectionType() {
		return appSelectionType;
	}

	public void setAppSelectionType(String appSelectionType) {
		this.appSelectionType = appSelectionType;
	}

	public List<SelectItem> getSelectableAppIdentifierTypes() {
		return selectableAppIdentifierTypes;
	}

	public void setSelectableAppIdentifierTypes(List<SelectItem> selectableAppIdentifierTypes) {
		this.selectableAppIdentifierTypes = selectableAppIdentifierTypes;
	}

	public List<SelectItem> getSelectableApps() {
		return selectableApps;
	}

	public void setSelectableApps(List<SelectItem> selectableApps) {
		this.selectableApps = selectableApps;
	}

	public SelectItem getSelectedApp() {
		return selectedApp;
	}

	public void setSelectedApp(SelectItem selectedApp) {
		this.selectedApp = selectedApp;
	}

	public boolean isEditExistingApp() {
		return editExistingApp;
	}

	public void setEditExistingApp(boolean editExistingApp) {
		this.editExistingApp = editExistingApp;
	}

	public AppReputationJson getTmpApplication() {
		return tmpApplication;
	}

	public AppReputationListJson getAppReputationListJson() {
		return appReputationListJson;
	}

	/**
	 * False when the session has no platform.
	 */
	public boolean isWinPhone() {
		if(sessionInformation.getPlatform() != null) {
			return OsPlatform.windowsphone.equals(sessionInformation.getPlatform());
		}

		return false;
	}

	public boolean isAppReputationImportValid() {
		return appReputationImportValid;
	}

	public List<AppReputationImportEntry> getImportedAppReputations() {
		return importedAppReputations;
	}

	public int getInvalidAppReputationImportEntriesCount() {
		return invalidAppReputationImportEntriesCount;
	}

	/**
	 * Returns 0 before any preview has run, when the list is still null.
	 */
	public int getImportedAppReputationsSize() {
		if(importedAppReputations == null) {
			return 0;
		}

		return importedAppReputations.size();
	}

	public List<AppReputationJson> getFilteredAppReputationList() {
		return this.filteredAppReputationList;
	}

	public void setFilteredAppReputationList(List<AppReputationJson> filteredAppReputationList) {
		this.filteredAppReputationList = filteredAppReputationList;
	}

	public boolean isConfirmClearAppListVisible() {
		return confirmClearAppListVisible;
	}

	public void setConfirmClearAppListVisible(boolean confirmClearAppListVisible) {
		this.confirmClearAppListVisible = confirmClearAppListVisible;
	}
	
	public List<ManagedObject> getCustomerInconsistencyManagedObjects() {
		return customerInconsistencyManagedObjects;
	}

	public void setCustomerInconsistencyManagedObjects(List<ManagedObject> customerInconsistencyManagedObjects) {
		this.customerInconsistencyManagedObjects = customerInconsistencyManagedObjects;
	}

	public List<Customer> getCustomerInconsistencyCustomers() {
		return customerInconsistencyCustomers;
	}

	public void setCustomerInconsistencyCustomers(List<Customer> customerInconsistencyCustomers) {
		this.customerInconsistencyCustomers = customerInconsistencyCustomers;
	}

	public boolean isShowFileUrl() {
		return showFileUrl;
	}
	
	@Override
	public String getPageTitle() {
		return pageTitle;
	}
}
