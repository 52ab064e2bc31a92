/*
 * Backs the admin pages that create, show and edit one Windows desktop profile. init loads the
 * profile's encrypted payload file into a WindowsDesktopConfig, or starts an empty one, and onSave
 * encrypts that config back into the profile and persists it. In between, the UI moves currentPage
 * between the profile overview and one editor page per payload kind. onSelectConfig starts a new
 * payload with modifyPayload false, onShowConfig opens an existing one with modifyPayload true,
 * the matching onSave method stores it and onCancelConfig leaves the editor. Every page change
 * recomputes the cached pageTitle.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.windesktop;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3UploadProgessEventListener;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.AssignedAccess;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.DeviceGuard;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.EasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Imap;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.PasswordPolicy;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Pkcs12Certificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Restrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Scep;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Wifi;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.WindowsConfigType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.windesktop.WindowsDesktopConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.wlanprofile.UploadedWLANProfile;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.wlanprofile.WLANProfileHelper;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.XMLTools;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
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
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.file.UploadedFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * View-scoped and Serializable: the loaded config and every editor field below persist across the
 * requests of one view. PageTitle is served by getPageTitle, and HasScepRenewalBean by
 * isScepRenewalDurationVisible together with the inherited scepRenewal helper.
 */
@ViewScoped
@Named("winDesktopProfileModelManager")
public class WinDesktopProfileModelManager extends WinDesktopProfileBaseBean
		implements Serializable, HasScepRenewalBean, PageTitle {

	private final static Logger LOGGER = Logger.getLogger(WinDesktopProfileModelManager.class);
	private static final long serialVersionUID = -2180800158244413606L;

	private final static String MIMETYPE_FALLBACK = "application/octet-stream";

	public static final String PROXY_TYPE_NONE = "None";
	public static final String PROXY_TYPE_MANUAL = "Manual";



	/**
	 * Reports upload progress for the profile's payload file; in this class it is read only by
	 * getS3UploadProgress.
	 */
	@Inject
	private S3UploadProgessEventListener uploadProgessEventListener;

	/**
	 * Consulted in onSave to pass the central-backend flag into payload preparation.
	 */
	@Inject
	private SystemProperties systemProperties;

	/**
	 * Used at the very start of init for the license check, before any mode or rights decision.
	 */
	@Inject
	private UserBean userBean;

	/**
	 * Source of the localized page titles built by calculatePageTitle.
	 */
	@Inject
	protected FacesContextService facesContextService;

	/**
	 * Values offered for the telemetry restriction, from "3" down to "0".
	 * initRestrictionsSelectables lists them in that order, and the default is the highest value,
	 * "3".
	 */
	public final static String FORBID_SYSTEM_TELEMETRY_FULL = "3";
	public final static String FORBID_SYSTEM_TELEMETRY_ENHANCED = "2";
	public final static String FORBID_SYSTEM_TELEMETRY_BASIC = "1";
	public final static String FORBID_SYSTEM_TELEMETRY_SECURITY = "0";
	public final static String FORBID_SYSTEM_TELEMETRY_DEFAULT = FORBID_SYSTEM_TELEMETRY_FULL;

	/**
	 * Values of wifiConfigSelectionType. "0" means the Wi-Fi is built from the form fields and "1"
	 * means it comes from an uploaded profile XML; onSaveWifiProfile dispatches on these values.
	 */
	public static final String MANUAL_WIFI_CONFIG_SELECTED = "0";
	public static final String FILE_WIFI_CONFIG_SELECTED = "1";


	/**
	 * Safe-search values: moderate "1" is the default and strict "0" the alternative. Only these
	 * two are offered by initRestrictionsSelectables.
	 */
	private final static String SAFE_SEARCH_PERMISSION_MODERATE = "1";
	public final static String SAFE_SEARCH_PERMISSION_STRICT = "0";
	public final static String SAFE_SEARCH_PERMISSION_DEFAULT = SAFE_SEARCH_PERMISSION_MODERATE;

	/**
	 * Key lengths offered in the SCEP editor; initScepDefault presets 2048.
	 */
	private final static int SCEP_KEY_LENGTH_1024 = 1024;
	private final static int SCEP_KEY_LENGTH_2048 = 2048;

	/**
	 * Option lists for the restrictions editor, rebuilt by initRestrictionsSelectables each time
	 * that editor opens.
	 */
	private List<SelectItem> selectableForbidSystemTelemetryValues;
	private List<SelectItem> selectableSafeSearchPermissionValues;

	private List<SelectItem> selectablePasswordType; // 0 ... alphanumeric, 1 ... numeric or alphabetical
	/**
	 * Built by initPasswordPolicySelectables: complex-character counts 1 to 3 and minimum lengths
	 * 4 to 16.
	 */
	private List<SelectItem> selectablePasswordPolicyMinDevicePasswordComplexCharacters;
	private List<SelectItem> selectablePasswordPolicyMinDevicePasswordLength;

	/**
	 * Wi-Fi being edited. Its form values live in the separate fields below, not in the Wifi
	 * itself. onSaveWifiManual turns those fields into a WLAN profile, and initWifiSettings fills
	 * them back from one.
	 */
	private Wifi tmpWifi;
	private List<SelectItem> selectableWifiType;
	private String selectedWifiType;
	private String wifiSsid;
	private boolean wifiAutoConnect;
	private boolean wifiHiddenNetwork;
	private String wifiPassword;
	private boolean showWifiPasscode;
	/**
	 * Which Wi-Fi mode the form shows, one of the two selection constants; it is reset to manual
	 * by init and initWifiDefault.
	 */
	protected String wifiConfigSelectionType;
	private List<SelectItem> selectableWifiConfigTypes;

	/**
	 * Holds the upload only while onUploadWifiProfile runs; it is set back to null once parsing
	 * ends.
	 */
	UploadedFile uploadedWiFiProfileFile;

	/**
	 * Base64 of the uploaded profile XML and the SSID read from it. onSaveWifiProfileFile stores
	 * both in an UploadedWLANProfile and refuses to save while the SSID is empty.
	 */
	protected String uploadedWiFiProfileB64;
	protected String uploadedWiFiProfileSsid;

	/**
	 * SCEP payload being edited. The key-usage and hash checkboxes are kept as booleans here and
	 * are encoded into tmpScep only in onSaveScep; initScepSettings decodes them back.
	 */
	private Scep tmpScep;
	private boolean scepUseDigitalSignature;
	private boolean scepUseForKeyEncryption;
	private boolean scepHashAlgorithmSha1;
	private boolean scepHashAlgorithmSha2;
	private boolean scepHashAlgorithmSha3;

	/**
	 * scepSubjectAlternativeName is the entry bound to the dialog and scepSubjectAlternativeNames
	 * is the working list that onSaveScep serialises. scepAlternativeNameDialog shows the dialog.
	 * newScepSubjectAlternativeName tells onApplySubjectAlternativeName whether to append the
	 * entry or leave an edited one in place.
	 */
	private List<SelectItem> scepAlternativeSubjectTypeSelectables;
	private SubjectAlternativeName scepSubjectAlternativeName;
	private List<SubjectAlternativeName> scepSubjectAlternativeNames;
	private boolean scepAlternativeNameDialog;
	boolean newScepSubjectAlternativeName;

	/**
	 * Filled by initScepSelectables with the two key lengths as int values.
	 */
	protected List<SelectItem> scepKeyLengthSelectables;

	/**
	 * Root certificate being edited, filled in by onUploadRootCertificate. uploadedFile is shared
	 * by the root and client certificate uploads and is cleared after each read.
	 */
	RootCertificate tmpRootCert;
	UploadedFile uploadedFile;

	/**
	 * tmpClientCertificate is filled in two steps. onUploadClientCertificate keeps the raw
	 * keystore in uploadedKeyStoreBytes and raises the password dialog.
	 * onConfirmClientCertPassword then opens those bytes with tmpClientCertificatePassword.
	 */
	private Pkcs12Certificate tmpClientCertificate;
	private String tmpClientCertificatePassword;
	private boolean showClientCertPasswordDialog;
	private byte[] uploadedKeyStoreBytes;
	private List<SelectItem> selectableClientCertificateTargetStore;
	private List<SelectItem> selectableClientCertificateKeyLocation;

	private String tmpKeyLocation;


	/**
	 * EAS account being edited. It joins the config only in onSaveEas, unless it is already the
	 * stored object opened by onShowConfig.
	 */
	private EasAccount tmpEasAccount;

	private List<SelectItem> selectableEasMailAgeFilter;
	private List<SelectItem> selectableEasSchedule;

	/**
	 * IMAP account being edited, handled like tmpEasAccount but stored through onSaveImap.
	 */
	protected Imap tmpImap;

	private List<SelectItem> selectableImapMailAgeFilter;
	private List<SelectItem> selectableImapSchedule;
	private List<SelectItem> selectableImapServiceType;

	/**
	 * Option lists for the device guard editor, built by initDeviceGuardSelectables.
	 */
	List<SelectItem> selectableDeviceGuardRequirePlatformSecurityFeaturesValues;
	List<SelectItem> selectableDeviceGuardLsaCfgFlags;

	/**
	 * versionEditable is true when the stored version is not purely digits. createNewParam records
	 * that init ran in create mode.
	 */
	boolean versionEditable;
	boolean createNewParam;

	/**
	 * Cached result of calculatePageTitle, refreshed after every assignment to currentPage.
	 */
	private String pageTitle;

	/**
	 * Runs once per view after injection and picks one of three modes. It is create when
	 * smc_param_createNew is set, otherwise edit or show for the profile id held in the session.
	 * Each failure adds a global message, navigates to the profile list and returns early, so the
	 * shared setup after the branches runs only once a profile and config exist.
	 */
	@PostConstruct
	public void init() {
		LOGGER.debug("init()");

		userBean.checkSmcLicense(LOGGER);

		Long profileId = sessionInformation.getWinDesktopProfileId();

		if (!params.getParamAsBoolean("smc_param_createNew")) {
			// no creation of new profile: either edit or show

			if (profileId == null) {
				// Without a profile id in the session there is nothing to edit or show.
				LOGGER.error("could not determine which mode is requested, rejecting access.");
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
				Utilities.navigateToPage("/content/profiles/windesktop/listProfiles.xhtml");
				return;
			}

			// The edit flag comes from the request, and each mode is then checked against its own
			// right, so a user with only the show right cannot open the editor.
			editMode = params.getParamAsBoolean("smc_param_editMode");
			if (editMode && (!SecurityUtilities.hasUserSufficientRights("WINDOWS_DESKTOP_PROFILE_UPDATE", true))) {
				LOGGER.error("user has insufficient rights. could not start profile edit mode.");
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
				Utilities.navigateToPage("/content/profiles/windesktop/listProfiles.xhtml");
				return;
			}
			if (!editMode && (!SecurityUtilities.hasUserSufficientRights("WINDOWS_DESKTOP_PROFILE_SHOW", true))) {
				LOGGER.error("user has insufficient rights. could not start profile show mode.");
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
				Utilities.navigateToPage("/content/profiles/windesktop/listProfiles.xhtml");
				return;
			}

			try {
				// Fetches the profile by id together with its managed-object properties and
				// assigned customers. A missing profile and database errors are reported with
				// different messages below.
				profile = windowsDesktopProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(
					profileId, true, true,
					new Object[] { WindowsDesktopProfile_.managedObjectProperties,
							WindowsDesktopProfile_.assignedCustomers });
				// automaticallyAssignedCustomerIds ends up empty here because the list it is
				// mapped from is empty; onSave later passes it to addAssignedCustomers.
				List<Customer> referenceCustomers = Collections.emptyList();

				automaticallyAssignedCustomerIds = referenceCustomers.stream().map(c -> c.getCustomerId())
						.collect(Collectors.toList());

				// The name is edited through tmpProfileName and copied back to the profile only in
				// onSave, after the blank check.
				tmpProfileName = profile.getName();
			} catch (ObjectNotFoundException e1) {
				LOGGER.error(String.format("%s: %s", "could not find profile with id " + profileId, e1.getMessage()));
				LOGGER.debug("Stacktrace of caught error", e1);
				Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
				Utilities.navigateToPage("/content/profiles/windesktop/listProfiles.xhtml");
				return;
			} catch (PersistenceOperationException | NonUniqueException e1) {
				LOGGER.error("could not load profile with id " + profileId + " - database error", e1);
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
				Utilities.navigateToPage("/content/profiles/windesktop/listProfiles.xhtml");
				return;
			}

			{
				// retrieve mdm payload
				MdmFileInputStream in = null;
				// Starts as an empty array so the finally block always has something to clear,
				// even when key generation throws.
				byte[] decryptionKey = new byte[0];
				try {
					// The payload file is read with a key derived for the profile's customer. The
					// bytes are decoded as UTF-8 XML into winDesktopConfig, and setPayloadDetails
					// then fills the display fields of every payload.
					decryptionKey = mdmSystemConfiguration
							.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());
					in = new MdmFileInputStream(profile.getCustomer(), profile.getMdmFile(),
							decryptionKey);
					byte[] data = IOUtils.toByteArray(in);
					winDesktopConfig = WindowsDesktopConfig.fromXml(new String(data, StandardCharsets.UTF_8));
					setPayloadDetails();
				} catch (Exception e) {
					LOGGER.error("could not load profile from file \"" + profile.getMdmFile().getFileName() + "\"", e);
					Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
					Utilities.navigateToPage("/content/profiles/windesktop/listProfiles.xhtml");
					return;
				} finally {
					// The key bytes are wiped whether loading worked or not.
					CommonUtilities.clearByteArrays(decryptionKey);
					if (in != null) {
						IOUtils.closeQuietly(in);
					}
				}
			}
		} else {
			// profile creation

			createNewParam = true;

			// Creating needs its own right, checked before anything is built.
			if (!SecurityUtilities.hasUserSufficientRights("WINDOWS_DESKTOP_PROFILE_CREATE", true)) {
				LOGGER.error("user has insufficient rights. could not start profile creation mode.");
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
				Utilities.navigateToPage("/content/profiles/windesktop/listProfiles.xhtml");
				return;
			}

			// A new profile starts in edit mode, with version "1", the localized product name as
			// description and an empty config. It is not persisted until onSave.
			automaticallyAssignedCustomerIds = new ArrayList<Long>();
			editMode = true;
			profile = windowsDesktopProfileService.create();
			profile.setVersion("1");

			profile.setDescription(Utilities.getLocalizedMessage("general_product_name"));
			winDesktopConfig = new WindowsDesktopConfig();
		}

		// Runs for every mode and receives whether this is a new profile.
		super.initCustomersForMta(createNewParam);

		scepRenewal.initScepRenewalDuration(profile);

		// Every mode starts on the profile overview page.
		currentPage = "/content/profiles/windesktop/showProfile.xhtml";
		pageTitle = calculatePageTitle();

		// NumberUtils.isDigits is true only for a non-empty string of digits. A version such as
		// "3" is read-only, and onSave replaces it with the next managed-object version; a version
		// such as "1.0" stays editable.
		versionEditable = !NumberUtils.isDigits(profile.getVersion());

		// Options for the Wi-Fi mode switch, manual first, then "from existing connection". They
		// are built once per view, unlike the per-editor lists.
		selectableWifiConfigTypes = new ArrayList<>();
		selectableWifiConfigTypes.add(new SelectItem(MANUAL_WIFI_CONFIG_SELECTED,
				Utilities.getLocalizedMessage("config_windowsdesktop_editConfiguration_wifi_configType_manually")));
		selectableWifiConfigTypes.add(new SelectItem(FILE_WIFI_CONFIG_SELECTED,
				Utilities.getLocalizedMessage(
						"config_windowsdesktop_editConfiguration_wifi_configType_fromExistingConnection")));

		// The Wi-Fi editor starts in manual mode with no uploaded SSID.
		wifiConfigSelectionType = MANUAL_WIFI_CONFIG_SELECTED;
		uploadedWiFiProfileSsid = "";
	}

	/**
	 * Validates the page, writes the editing state back into the profile, encrypts
	 * winDesktopConfig into its payload and persists the profile. Any failure returns an empty
	 * outcome so the user stays on the page; success redirects to the profile list.
	 */
	public String onSave() {
		LOGGER.debug("onSave()");

		if (!checkSave(false)) {
			return "";
		}

		// The blank-name check comes after checkSave and before anything on the profile changes,
		// so a blank name leaves the profile untouched and marks the name field as required.
		if (StringUtils.isBlank(tmpProfileName)) {
			Utilities.addErrorToComponent("winDesktopProfileForm:winDesktopProfileName",
				"javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED",
					FacesMessage.SEVERITY_ERROR);
			return "";
		}

		profile.setName(tmpProfileName);
		// Only a profile that already has a managed-object id gets a new version; a new profile
		// keeps the "1" set in init.
		if (profile.getManagedObjectId() != null) {
			profile.setVersion(ManagedObjectUtils.getNextManagedObjectVersion(profile));
		}

		// In MTA mode the assigned customers are rebuilt from scratch. The list is cleared, then
		// the current customer is added, then addAssignedCustomers adds entries from
		// automaticallyAssignedCustomerIds and the customers selection.
		if (sessionInformation.isMtaWorkingInMtaAccount()) {
			LOGGER.debug("adding assigned customers to object");

			profile.getAssignedCustomers().clear();

			// add current customer as assigned customer
			profile.getAssignedCustomers().add(sessionInformation.getCurrentCustomer());

			addAssignedCustomers(automaticallyAssignedCustomerIds, profile, customers);
		}

		// The key is derived from the current session customer, while init decrypted with the
		// profile's own customer. It is wiped in finally whether preparation succeeds or not.
		byte[] encryptionKey = mdmSystemConfiguration
			.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
		try {
			// prepare payload

			ManagedObjectUtils.prepareWindowsDesktopProfileForSave(profile, winDesktopConfig, encryptionKey,
					systemProperties.isCentralBackend());
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			return "";
		} finally {
			CommonUtilities.clearByteArrays(encryptionKey);
		}

		// init cert expiry dates
		ManagedObjectUtils.initProfileCertExpiryDates(profile, winDesktopConfig);
		// Expiry dates and the SCEP renewal duration are taken from the prepared config before
		// saving, so they are persisted in the same save.
		scepRenewal.setScepRenewalDuration(profile, winDesktopConfig);
		try {
			windowsDesktopProfileService.save(profile, sessionInformation.getLoggedInUserName());
			// Renewal device properties are cleaned up only after the save succeeded, using the
			// profile's id as it stands after saving.
			scepRenewal.removeRenewalDevicePropertiesIfNeccessary(profile.getManagedObjectId(), winDesktopConfig);
		} catch (ConcurrentModificationException e) {
			LOGGER.error(String.format("%s: %s", "could not save profile with name " + profile.getName()
					+ " - concurrency issue", e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			return "";
		} catch (PersistenceOperationException e) {
			LOGGER.error("could not save profile with name " + profile.getName() + " - database error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			return "";
		} catch (NonUniqueException e) {
			LOGGER.error(String.format("%s: %s", "could not save " + profile, e.getMessage()));
			Utilities.addGlobalMessageToContext("config_windowsphone_profile_name_alreadyExists",
					FacesMessage.SEVERITY_ERROR);
			// Every save error keeps the user on the page.
			return "";
		}

		// The success message is added before the redirect to the list page.
		Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);

		return "/content/profiles/windesktop/listProfiles.xhtml?faces-redirect=true";
	}

	/**
	 * Duplicates the shown profile through the service and reports the copy's name. Success and
	 * both failure paths return the list page outcome without a redirect, so the message added
	 * here travels with that navigation.
	 */
	public String onDuplicateProfile() {
		LOGGER.debug("onDuplicateProfile()");
		if (!checkDuplicateProfile(false)) {
			return "";
		}

		try {
			WindowsDesktopProfile copied = windowsDesktopProfileService.duplicate(profile);
			Utilities.addGlobalMessageToContext("profile_duplicated", new String[] { copied.getName() },
					FacesMessage.SEVERITY_INFO);
		} catch (NonUniqueException e) {
			LOGGER.error(String.format("%s: %s", "could not duplicate " + profile, e.getMessage()));
			Utilities.addGlobalMessageToContext("config_windowsphone_profile_name_alreadyExists",
					FacesMessage.SEVERITY_ERROR);
		} catch (Exception e) {
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			LOGGER.error("could not duplicate " + profile, e);
		}
		return "/content/profiles/windesktop/listProfiles.xhtml";
	}

	/**
	 * Edit mode may be entered only by a user with the update right, only while not already
	 * editing, and only in the MTA account or for a profile owned by the current customer. A UI
	 * call just receives the answer. Any other caller that fails the check has the request
	 * rejected.
	 */
	@Override
	public boolean checkSwitchToEditMode(boolean methodCallByUi) {
		boolean status = SecurityUtilities.hasUserSufficientRights("WINDOWS_DESKTOP_PROFILE_UPDATE")
				&& !editMode && (sessionInformation.isMtaWorkingInMtaAccount()
						|| (profile != null && profile.getCustomer().getCustomerId()
								.equals(sessionInformation.getCurrentCustomerId())));
		if (!status && !methodCallByUi) {
			SecurityUtilities.rejectRequest();
		}
		return status;
	}

	/**
	 * Opens the page listing payload kinds to add; editing is switched on because adding changes
	 * the config.
	 */
	public void onAddNewConfig() {
		LOGGER.debug("onAddNewConfig()");

		editMode = true;
		currentPage = "/content/profiles/windesktop/configs/generalConfig.xhtml";
		pageTitle = calculatePageTitle();
	}

	/**
	 * Starts a new payload of the chosen kind. Password policy, restrictions, assigned access and
	 * device guard are placed into winDesktopConfig at once. List payloads are built in a tmp
	 * object that joins the config only when saved, and modifyPayload false tells onCancelConfig
	 * to undo either.
	 */
	public void onSelectConfig(String configOption) {
		LOGGER.debug("onSelectConfig()");

		// go to suitable page according to config option
		if (StringUtils.isNotEmpty(configOption)) {
			// configType is kept for onCancelConfig; valueOf throws for a name that is not a
			// WindowsConfigType constant.
			configType = WindowsConfigType.valueOf(configOption);
			modifyPayload = false;
			switch (configType) {
			case passwordPolicy:
				// Replaces any existing password policy with a fresh one, which is then set to
				// defaults.
				winDesktopConfig.setPasswordPolicy(new PasswordPolicy());
				initPasswordPolicySelectables();
				ManagedObjectUtils
						.initWinDesktopPasswordPolicyDefault(winDesktopConfig.getPasswordPolicy());
				currentPage = "/content/profiles/windesktop/configs/code.xhtml";
				pageTitle = calculatePageTitle();
				break;
			case restrictions:
				Restrictions restrictions = new Restrictions();
				ManagedObjectUtils.initWinDesktopDefaultRestrictions(restrictions);
				winDesktopConfig.setRestrictions(restrictions);
				initRestrictionsSelectables();
				currentPage = "/content/profiles/windesktop/configs/restrictions.xhtml";
				pageTitle = calculatePageTitle();
				break;
			case certificate:
				tmpRootCert = new RootCertificate();
				// Cleared so that a previous upload does not carry over into the new certificate.
				uploadedFile = null;
				currentPage = "/content/profiles/windesktop/configs/rootCert.xhtml";
				pageTitle = calculatePageTitle();
				break;
			case pkcs12:
				tmpClientCertificate = new Pkcs12Certificate();
				uploadedFile = null;
				// Defaults are set before the selectables so the form opens on user store and
				// software key location.
				initClientCertificateDefaults();
				initClientCertificateSelectables();
				currentPage = "/content/profiles/windesktop/configs/clientCert.xhtml";
				pageTitle = calculatePageTitle();
				break;
			case wifi:
				tmpWifi = new Wifi();
				initWifiDefault();
				initWifiSelectables();
				currentPage = "/content/profiles/windesktop/configs/wifi.xhtml";
				pageTitle = calculatePageTitle();
				break;
			case scep:
				tmpScep = new Scep();
				initScepDefault();
				initScepSelectables();
				currentPage = "/content/profiles/windesktop/configs/scep.xhtml";
				pageTitle = calculatePageTitle();
				break;
			case easAccount:
				tmpEasAccount = new EasAccount();
				ManagedObjectUtils.initEasDefault(tmpEasAccount);
				initEasSelectables();
				// Set after initEasDefault, so these two tokens override whatever it puts into the
				// address and user name.
				tmpEasAccount.setEmailAddress("%_EMAILADDRESS_%");
				tmpEasAccount.setUserName("%_USERNAME_%");
				currentPage = "/content/profiles/windesktop/configs/eas.xhtml";
				pageTitle = calculatePageTitle();
				break;
			case imap:
				tmpImap = new Imap();
				initImapDefault();
				initImapSelectables();
				// Set after initImapDefault, so these tokens are what a new IMAP account always
				// starts with.
				tmpImap.setReplyEmailAddress("%_EMAILADDRESS_%");
				tmpImap.setAuthName("%_USERNAME_%");
				currentPage = "/content/profiles/windesktop/configs/imap.xhtml";
				pageTitle = calculatePageTitle();
				break;
			case assignedAccess:
				// Replaces any existing assigned access; onCancelConfig removes it again if the
				// user backs out.
				winDesktopConfig.setAssignedAccess(new AssignedAccess());
				currentPage = "/content/profiles/windesktop/configs/assignedAccess.xhtml";
				pageTitle = calculatePageTitle();
				break;
			case deviceGuard:
				winDesktopConfig.setDeviceGuard(new DeviceGuard());
				initDeviceGuardSelectables();
				currentPage = "/content/profiles/windesktop/configs/deviceGuard.xhtml";
				pageTitle = calculatePageTitle();
				break;
			default:
				break;
			}
		} else {
			// An empty choice only warns and keeps the current page.
			Utilities.addGlobalMessageToContext("general_no_configuration_selected", FacesMessage.SEVERITY_WARN);
		}
	}

	public void onCancelSelectConfig() {
		LOGGER.debug("onCancelSelectConfig()");

		// Nothing was created yet, so cancelling only returns to the overview.
		currentPage = "/content/profiles/windesktop/showProfile.xhtml";
		pageTitle = calculatePageTitle();
	}

	/**
	 * Opens the editor for an existing payload named by smc_param_profileConfigType and
	 * smc_param_objectId, in edit or show mode per smc_param_editMode. List payloads are found by
	 * payload UUID, and the found object itself becomes the tmp object. modifyPayload true makes
	 * the save methods replace that entry and onCancelConfig leave the config as it is.
	 */
	@SuppressWarnings("incomplete-switch")
	public void onShowConfig() {
		LOGGER.debug("onShowConfig()");

		// keep the create-new flag across copying the request parameters
		boolean tmpCreateNew = params.getParamAsBoolean("smc_param_createNew");
		// Request parameters are copied into params first, so the type, UUID and edit flag read
		// below are taken after this request's values were applied.
		params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
		if(tmpCreateNew){
			params.addRequestParameter("smc_param_createNew", "1");
		}
		modifyPayload = true;
		// Selects the entry within list payloads; single payloads ignore it.
		String uuid = params.getAsStringParam("smc_param_objectId");
		editMode = params.getParamAsBoolean("smc_param_editMode");

		// valueOf throws for a missing or unknown type name before any page change.
		WindowsConfigType wpct = WindowsConfigType
				.valueOf(params.getAsStringParam("smc_param_profileConfigType"));

		switch (wpct) {
		case passwordPolicy:
			initPasswordPolicySelectables();
			currentPage = "/content/profiles/windesktop/configs/code.xhtml";
			pageTitle = calculatePageTitle();
			break;
		case restrictions:
			initRestrictionsSelectables();
			ManagedObjectUtils.initWinDesktopDefaultRestrictions(winDesktopConfig.getRestrictions());
			currentPage = "/content/profiles/windesktop/configs/restrictions.xhtml";
			pageTitle = calculatePageTitle();
			break;
		case certificate:
			for (RootCertificate crt : winDesktopConfig.getRootCertificates()) {
				if (crt.getPayloadUUID().equals(uuid)) {
					tmpRootCert = crt;
					break;
				}
			}
			currentPage = "/content/profiles/windesktop/configs/rootCert.xhtml";
			pageTitle = calculatePageTitle();
			break;
		case pkcs12:
			for (Pkcs12Certificate crt : winDesktopConfig.getPkcs12Certificates()) {
				if (crt.getPayloadUUID().equals(uuid)) {
					tmpClientCertificate = crt;
					break;
				}
			}
			currentPage = "/content/profiles/windesktop/configs/clientCert.xhtml";
			pageTitle = calculatePageTitle();
			initClientCertificateSelectables();
			break;
		case wifi:
			initWifiSelectables();
			// Resetting the form first means fields that initWifiSettings does not set for this
			// Wi-Fi start blank instead of keeping values from an earlier edit.
			initWifiDefault();
			for (Wifi wifi : winDesktopConfig.getWifis()) {
				if (wifi.getPayloadUUID().equals(uuid)) {
					tmpWifi = wifi;

					// A stored WLAN profile means the Wi-Fi was built from the form; otherwise it
					// holds an uploaded profile.
					if(tmpWifi.getWlanProfile() != null) {
						wifiConfigSelectionType = MANUAL_WIFI_CONFIG_SELECTED;
					} else {
						wifiConfigSelectionType = FILE_WIFI_CONFIG_SELECTED;
					}

					break;
				}
			}

			// initWifiSettings reads tmpWifi, so it has to run after the lookup.
			initWifiSettings();
			currentPage = "/content/profiles/windesktop/configs/wifi.xhtml";
			pageTitle = calculatePageTitle();
			break;
		case scep:
			initScepSelectables();
			for (Scep scep : winDesktopConfig.getSceps()) {
				if (scep.getPayloadUUID().equals(uuid)) {
					tmpScep = scep;
					break;
				}
			}
			// Decodes the found SCEP's stored strings into the checkbox and alternative-name
			// state, so it also runs after the lookup.
			initScepSettings();
			currentPage = "/content/profiles/windesktop/configs/scep.xhtml";
			pageTitle = calculatePageTitle();
			break;
		case easAccount:
			initEasSelectables();
			for (EasAccount eas : winDesktopConfig.getEasAccounts()) {
				if (eas.getPayloadUUID().equals(uuid)) {
					tmpEasAccount = eas;
					break;
				}
			}

			currentPage = "/content/profiles/windesktop/configs/eas.xhtml";
			pageTitle = calculatePageTitle();
			break;
		case imap:
			initImapSelectables();
			for (Imap imap : winDesktopConfig.getImaps()) {
				if (imap.getPayloadUUID().equals(uuid)) {
					tmpImap = imap;
					break;
				}
			}
			// Called for symmetry with the other editors; it does no work beyond logging.
			initImapSettings();
			currentPage = "/content/profiles/windesktop/configs/imap.xhtml";
			pageTitle = calculatePageTitle();
			break;
		case assignedAccess:
			currentPage = "/content/profiles/windesktop/configs/assignedAccess.xhtml";
			pageTitle = calculatePageTitle();
			break;
		case deviceGuard:
			initDeviceGuardSelectables();
			currentPage = "/content/profiles/windesktop/configs/deviceGuard.xhtml";
			pageTitle = calculatePageTitle();
			break;
		}
	}

	/**
	 * Removes the payload named by the request parameters from winDesktopConfig. Single payloads
	 * are set to null, and list entries are removed by payload UUID. An unknown UUID removes
	 * nothing, and root certificates can be refused.
	 */
	public void onDeleteConfig() {
		LOGGER.debug("onDeleteConfig()");

		// remove config from payload

		params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
		WindowsConfigType wpct = WindowsConfigType
				.valueOf(params.getAsStringParam("smc_param_profileConfigType"));
		String uuid = params.getAsStringParam("smc_param_objectId");

		switch (wpct) {
		case passwordPolicy:
			winDesktopConfig.setPasswordPolicy(null);
			break;
		case restrictions:
			winDesktopConfig.setRestrictions(null);
			break;
		case certificate:
			for (RootCertificate crt : winDesktopConfig.getRootCertificates()) {
				if (crt.getPayloadUUID().equals(uuid)) {
					// check if root certificate is used in a Scep
					boolean inScep = false;
					// A root certificate stays while any SCEP payload's CA thumbprint equals its
					// certificate hash; the user gets an error instead of the removal.
					if (winDesktopConfig.getSceps() != null) {
						for (Scep scep : winDesktopConfig.getSceps()) {
							if (scep.getCaThumbprint().equals(crt.getCertificateHash())) {
								inScep = true;
								break;
							}
						}
					}
					if (!inScep) {
						// The removal is followed at once by break, so the loop never advances its
						// iterator over the changed list.
						winDesktopConfig.getRootCertificates().remove(crt);
					} else {
						Utilities.addGlobalMessageToContext(
								"config_windowsphone_editConfiguration_certificateInScep",
								FacesMessage.SEVERITY_ERROR);
					}
					break;
				}
			}
			break;
		case pkcs12:
			// The match is found first and removed after the loop, so the list is not changed
			// while it is being iterated.
			Pkcs12Certificate foundPkcs12 = null;
			for (Pkcs12Certificate crt : winDesktopConfig.getPkcs12Certificates()) {
				if (crt.getPayloadUUID().equals(uuid)) {
					foundPkcs12 = crt;
					break;
				}
			}
			if (foundPkcs12 != null) {
				winDesktopConfig.getPkcs12Certificates().remove(foundPkcs12);
			}
			break;
		case wifi:
			Wifi foundWifi = null;
			for (Wifi wifi : winDesktopConfig.getWifis()) {
				if (wifi.getPayloadUUID().equals(uuid)) {
					foundWifi = wifi;
					break;
				}
			}
			if (foundWifi != null) {
				winDesktopConfig.getWifis().remove(foundWifi);
			}
			break;
		case scep:
			for (Scep scep : winDesktopConfig.getSceps()) {
				if (scep.getPayloadUUID().equals(uuid)) {
					// Removing inside the loop is safe here only because break follows
					// immediately; the same holds for the IMAP case below.
					winDesktopConfig.getSceps().remove(scep);
					break;
				}
			}
			break;
		case easAccount:
			EasAccount foundEasAccount = null;
			for (EasAccount eas : winDesktopConfig.getEasAccounts()) {
				if (eas.getPayloadUUID().equals(uuid)) {
					foundEasAccount = eas;
					break;
				}
			}
			if (foundEasAccount != null) {
				winDesktopConfig.getEasAccounts().remove(foundEasAccount);
			}
			break;
		case imap:
			for (Imap imap : winDesktopConfig.getImaps()) {
				if (imap.getPayloadUUID().equals(uuid)) {
					winDesktopConfig.getImaps().remove(imap);
					break;
				}
			}
			break;
		case assignedAccess:
			winDesktopConfig.setAssignedAccess(null);
			break;
		case deviceGuard:
			winDesktopConfig.setDeviceGuard(null);
			break;
		}
	}

	/**
	 * Leaves an editor without saving. For an existing payload nothing is undone. For a new one,
	 * the single payload placed into the config by onSelectConfig is removed, or the tmp object
	 * that never joined the config is dropped, and the page returns to the list of payload kinds.
	 */
	public void onCancelConfig() {
		LOGGER.debug("onCancelConfig()");

		if (modifyPayload) {
			// modify existing payload -> nothing to do
			currentPage = "/content/profiles/windesktop/showProfile.xhtml";
			pageTitle = calculatePageTitle();
		} else {
			currentPage = "/content/profiles/windesktop/configs/generalConfig.xhtml";
			pageTitle = calculatePageTitle();
			// add new payload, cancel -> remove incomplete payload
			switch (configType) {
			case passwordPolicy:
				winDesktopConfig.setPasswordPolicy(null);
				break;
			case restrictions:
				winDesktopConfig.setRestrictions(null);
				break;
			case certificate:
				tmpRootCert = null;
				break;
			case pkcs12:
				tmpClientCertificate = null;
				// The raw keystore from an earlier upload is dropped as well.
				uploadedKeyStoreBytes = null;
				break;
			case wifi:
				tmpWifi = null;
				break;
			case scep:
				tmpScep = null;
				break;
			case easAccount:
				tmpEasAccount = null;
				break;
			case imap:
				tmpImap = null;
				break;
			case assignedAccess:
				winDesktopConfig.setAssignedAccess(null);
				break;
			case deviceGuard:
				winDesktopConfig.setDeviceGuard(null);
				break;
			}
		}
	}

	/**
	 * Builds the telemetry options from full down to security and the safe-search options moderate
	 * then strict, each with a localized label. It runs whenever the restrictions editor opens.
	 */
	void initRestrictionsSelectables() {
		LOGGER.debug("initRestrictionsSelectables()");

		selectableForbidSystemTelemetryValues = new ArrayList<>();
		selectableForbidSystemTelemetryValues.add(
				new SelectItem(FORBID_SYSTEM_TELEMETRY_FULL,
					Utilities.getLocalizedMessage(
						"config_windowsphone_editConfiguration_restrictions_forbidSystemTelemetry_full")));
		selectableForbidSystemTelemetryValues.add(
				new SelectItem(FORBID_SYSTEM_TELEMETRY_ENHANCED,
					Utilities.getLocalizedMessage(
						"config_windowsphone_editConfiguration_restrictions_forbidSystemTelemetry_enhanced")));
		selectableForbidSystemTelemetryValues
				.add(new SelectItem(FORBID_SYSTEM_TELEMETRY_BASIC,
					Utilities.getLocalizedMessage(
						"config_windowsphone_editConfiguration_restrictions_forbidSystemTelemetry_basic")));
		selectableForbidSystemTelemetryValues.add(
				new SelectItem(FORBID_SYSTEM_TELEMETRY_SECURITY,
					Utilities.getLocalizedMessage(
						"config_windowsphone_editConfiguration_restrictions_forbidSystemTelemetry_security")));

		selectableSafeSearchPermissionValues = new ArrayList<>();
		selectableSafeSearchPermissionValues
				.add(new SelectItem(SAFE_SEARCH_PERMISSION_MODERATE,
					Utilities.getLocalizedMessage(
						"config_windowsphone_editConfiguration_restrictions_safeSearchPermission_moderate")));
		selectableSafeSearchPermissionValues.add(
				new SelectItem(SAFE_SEARCH_PERMISSION_STRICT,
					Utilities.getLocalizedMessage(
						"config_windowsphone_editConfiguration_restrictions_safeSearchPermission_strict")));
	}

	/**
	 * Fills the lists for the password editor: two password types, 13 minimum lengths from 4 to 16
	 * and complex-character counts 1 to 3. Each value is sent as its decimal string.
	 */
	void initPasswordPolicySelectables() {
		LOGGER.debug("initPasswordPolicySelectables()");

		// Password options (0 ... alphanumeric, 1 ... numeric or alphabetical)
		selectablePasswordType = new ArrayList<>();
		selectablePasswordType.add(new SelectItem("0",
				Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_code_complexity_alphanumeric")));
		selectablePasswordType.add(new SelectItem("1",
				Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_code_complexity_numericOrAlphabetic")));

		selectablePasswordPolicyMinDevicePasswordLength = new ArrayList<>();
		for (int i = 4; i <= 16; i++) {
			selectablePasswordPolicyMinDevicePasswordLength
					.add(new SelectItem(String.valueOf(i), String.valueOf(i)));
		}

		selectablePasswordPolicyMinDevicePasswordComplexCharacters = new ArrayList<>();
		for (int i = 1; i <= 3; i++) {
			selectablePasswordPolicyMinDevicePasswordComplexCharacters
					.add(new SelectItem(String.valueOf(i), String.valueOf(i)));
		}
	}

	/**
	 * The policy object already sits in the config from onSelectConfig or from loading, so saving
	 * only refreshes its display details and returns to the overview.
	 */
	public void onSavePasswordPolicy() {
		LOGGER.debug("onSavePasswordPolicy()");

		setDetailsForPasswordPolicy();
		currentPage = "/content/profiles/windesktop/showProfile.xhtml";
		pageTitle = calculatePageTitle();
	}

	/**
	 * Like the password policy, assigned access is edited in place in the config, so saving only
	 * sets its details.
	 */
	public void onSaveAssignedAccess() {
		LOGGER.debug("onSaveAssignedAccess()");

		setDetailsForAssignedAccess();
		currentPage = "/content/profiles/windesktop/showProfile.xhtml";
		pageTitle = calculatePageTitle();
	}

	/**
	 * Fills the display fields of the config's assigned access with the localized config name, the
	 * AUMID as details and the payload type. It needs getAssignedAccess to be non-null, which
	 * setPayloadDetails checks before calling it.
	 */
	void setDetailsForAssignedAccess() {
		AssignedAccess tmpAssignedAccess = winDesktopConfig.getAssignedAccess();
		tmpAssignedAccess
				.setConfigName(Utilities.getLocalizedMessage("config_windowsphone_configurationGeneral_assignedAccess"));
		String details = winDesktopConfig.getAssignedAccess().getAumid();
		tmpAssignedAccess.setDetails(details);
		tmpAssignedAccess.setType(WindowsConfigType.assignedAccess);
	}

	public void onSaveDeviceGuard() {
		LOGGER.debug("onSaveDeviceGuard()");

		setDetailsForDeviceGuard();
		currentPage = "/content/profiles/windesktop/showProfile.xhtml";
		pageTitle = calculatePageTitle();
	}

	/**
	 * Sets name and type only; device guard gets no details text.
	 */
	void setDetailsForDeviceGuard() {
		DeviceGuard tmpDeviceGuard = winDesktopConfig.getDeviceGuard();
		tmpDeviceGuard.setConfigName(Utilities.getLocalizedMessage("config_windowsphone_configurationGeneral_deviceGuard"));
		tmpDeviceGuard.setType(WindowsConfigType.deviceGuard);
	}

	/**
	 * Offers LSA values "0", "1" and "2" and platform-security values "1" and "3", each labelled
	 * by its localized key; "2" is not offered for the platform-security features.
	 */
	void initDeviceGuardSelectables() {
		LOGGER.debug("initDeviceGuardSelectables()");

		selectableDeviceGuardLsaCfgFlags = new ArrayList<>();
		selectableDeviceGuardLsaCfgFlags
				.add(new SelectItem("0", Utilities.getLocalizedMessage("config_windowsdesktop_editConfiguration_deviceGuard_lsaCfgFlags_disabled")));
		selectableDeviceGuardLsaCfgFlags
				.add(new SelectItem("1", Utilities.getLocalizedMessage("config_windowsdesktop_editConfiguration_deviceGuard_lsaCfgFlags_enabledWithUefiLock")));
		selectableDeviceGuardLsaCfgFlags
				.add(new SelectItem("2", Utilities.getLocalizedMessage("config_windowsdesktop_editConfiguration_deviceGuard_lsaCfgFlags_enabledWithoutLock")));

		selectableDeviceGuardRequirePlatformSecurityFeaturesValues = new ArrayList<>();
		selectableDeviceGuardRequirePlatformSecurityFeaturesValues
				.add(new SelectItem("1", Utilities.getLocalizedMessage(
						"config_windowsdesktop_editConfiguration_deviceGuard_requirePlatformSecurityFeatures_enablewithSecureBoot")));
		selectableDeviceGuardRequirePlatformSecurityFeaturesValues
				.add(new SelectItem("3", Utilities.getLocalizedMessage(
						"config_windowsdesktop_editConfiguration_deviceGuard_requirePlatformSecurityFeatures_enablewithSecureBootAndDma")));
	}

	/**
	 * When Wi-Fi is forbidden altogether, the four finer Wi-Fi restrictions are forced on as well
	 * before details are computed. They are not switched off again when Wi-Fi is allowed later.
	 */
	public void onSaveRestrictions() {
		LOGGER.debug("onSaveRestrictions()");

		if (winDesktopConfig.getRestrictions().getForbidWifi()) {
			winDesktopConfig.getRestrictions().setForbidWifiAutoConnectToWiFiSenseHotSpots(true);
			winDesktopConfig.getRestrictions().setForbidWifiHotSpotReporting(true);
			winDesktopConfig.getRestrictions().setForbidWifiInternetSharing(true);
			winDesktopConfig.getRestrictions().setForbidWifiManualConfiguration(true);
		}
		setDetailsForRestrictions();
		currentPage = "/content/profiles/windesktop/showProfile.xhtml";
		pageTitle = calculatePageTitle();
	}

	/**
	 * Builds the EAS sync-interval and mail-age lists, whose values are strings; mail-age value
	 * "1" is not offered.
	 */
	void initEasSelectables() {
		LOGGER.debug("initEasSelectbales()");

		// syncInterval: 0-manual, 15-fifteen minutes, 30-thirty minutes, 60-hour, -1 on receipt
		selectableEasSchedule = new ArrayList<>();
		selectableEasSchedule
				.add(new SelectItem("-1", Utilities.getLocalizedMessage(
						"config_windowsphone_editConfiguration_eas_syncInterval_settings_syncOnReceipt")));
		selectableEasSchedule.add(new SelectItem("0",
				Utilities.getLocalizedMessage(
						"config_windowsphone_editConfiguration_eas_syncInterval_settings_manually")));
		selectableEasSchedule.add(new SelectItem("15",
				Utilities.getLocalizedMessage(
						"config_windowsphone_editConfiguration_eas_syncInterval_settings_fifteenMinutes")));
		selectableEasSchedule.add(new SelectItem("30",
				Utilities.getLocalizedMessage(
						"config_windowsphone_editConfiguration_eas_syncInterval_settings_thirtyMinute")));
		selectableEasSchedule.add(new SelectItem("60",
				Utilities.getLocalizedMessage(
						"config_windowsphone_editConfiguration_eas_syncInterval_settings_sixtyMinutes")));

		// mailAgeFilter: 0-No Limit, 2-three Days, 3-OneWeek, 4-twoWeeks, 5-oneMonth
		selectableEasMailAgeFilter = new ArrayList<>();
		selectableEasMailAgeFilter.add(new SelectItem("0",
				Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_eas_mailAgeFilter_settings_none")));
		selectableEasMailAgeFilter.add(new SelectItem("2", Utilities.getLocalizedMessage(
				"config_windowsphone_editConfiguration_eas_mailAgeFilter_settings_threeDays")));
		selectableEasMailAgeFilter.add(new SelectItem("3", Utilities.getLocalizedMessage(
				"config_windowsphone_editConfiguration_eas_mailAgeFilter_settings_oneWeek")));
		selectableEasMailAgeFilter.add(new SelectItem("4", Utilities.getLocalizedMessage(
				"config_windowsphone_editConfiguration_eas_mailAgeFilter_settings_twoWeeks")));
		selectableEasMailAgeFilter.add(new SelectItem("5", Utilities.getLocalizedMessage(
				"config_windowsphone_editConfiguration_eas_mailAgeFilter_settings_oneMonth")));
	}

	/**
	 * Replace-by-UUID save. In modify mode the stored entry with tmpEasAccount's UUID is removed,
	 * and then tmpEasAccount gets its details and is added again through addEasAccount. It is
	 * cleared afterwards so the next editor starts clean.
	 */
	public void onSaveEas() {
		LOGGER.debug("onSaveEas()");

		if (modifyPayload) {
			// modify existing payload, remove payload from configList
			EasAccount tmpEas = null;
			for (EasAccount eas : winDesktopConfig.getEasAccounts()) {
				if (eas.getPayloadUUID().equals(tmpEasAccount.getPayloadUUID())) {
					tmpEas = eas;
					break;
				}
			}
			if (tmpEas != null) {
				winDesktopConfig.getEasAccounts().remove(tmpEas);
			}
		}

		// set details
		setDetailsForEas(tmpEasAccount);

		// add new payload, include in configList
		winDesktopConfig.addEasAccount(tmpEasAccount);

		tmpEasAccount = null;
		currentPage = "/content/profiles/windesktop/showProfile.xhtml";
		pageTitle = calculatePageTitle();
	}

	/**
	 * Values "open", "WPAPSK" and "WPA2PSK" are the exact strings that onChangeWifiType and
	 * onSaveWifiManual test.
	 */
	void initWifiSelectables() {
		LOGGER.debug("initWifiSelectables()");

		selectableWifiType = new ArrayList<>();
		selectableWifiType.add(new SelectItem("open", Utilities.getLocalizedMessage("general_none")));
		selectableWifiType.add(new SelectItem("WPAPSK",
				Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_wifi_wpapsk")));
		selectableWifiType.add(new SelectItem("WPA2PSK",
				Utilities.getLocalizedMessage("config_windowsphone_editConfiguration_wifi_wpa2psk")));
	}

	/**
	 * Clears the manual form fields and the uploaded SSID and selects manual mode. It is called
	 * before a new Wi-Fi is shown and before an existing one is loaded.
	 */
	void initWifiDefault() {
		selectedWifiType = "None";
		wifiSsid = null;
		wifiAutoConnect = false;
		wifiHiddenNetwork = false;
		wifiPassword = null;
		showWifiPasscode = false;
		uploadedWiFiProfileSsid = "";
		wifiConfigSelectionType = MANUAL_WIFI_CONFIG_SELECTED;
	}

	/**
	 * The passcode field is shown only for the two PSK types; any other value, including "open",
	 * hides it.
	 */
	public void onChangeWifiType(ValueChangeEvent event) {
		LOGGER.debug("onChangeWifiType()");

		String newValue = (String) event.getNewValue();
		showWifiPasscode = false;
		if (newValue.equals("WPAPSK") || newValue.equals("WPA2PSK")) {
			showWifiPasscode = true;
		}
	}

	/**
	 * Copies a stored Wi-Fi back into the form. With a WLAN profile, its authentication value
	 * becomes the selected type and its name the SSID. Connection mode "auto" turns auto-connect
	 * on, non-broadcast sets hidden, and a shared key shows and fills the passcode. Without a WLAN
	 * profile only the uploaded profile's SSID is shown, so an uploaded profile must then be
	 * present.
	 */
	void initWifiSettings() {
		if(tmpWifi.getWlanProfile() != null) {
			wifiConfigSelectionType = MANUAL_WIFI_CONFIG_SELECTED;

			selectedWifiType = tmpWifi.getWlanProfile().getMsm().getSecurity().getAuthEncryption().getAuthentication();
			wifiSsid = tmpWifi.getWlanProfile().getName();
			wifiAutoConnect = false;
			if ("auto".equals(tmpWifi.getWlanProfile().getConnectionMode())) {
				wifiAutoConnect = true;
			}

			wifiHiddenNetwork = tmpWifi.getWlanProfile().getSsidConfig().isNonBroadcast();
			wifiPassword = null;
			if (tmpWifi.getWlanProfile().getMsm().getSecurity().getSharedKey() != null) {
				showWifiPasscode = true;
				wifiPassword = tmpWifi.getWlanProfile().getMsm().getSecurity().getSharedKey().getKeyMaterial();
			}
		} else {
			wifiConfigSelectionType = FILE_WIFI_CONFIG_SELECTED;
			uploadedWiFiProfileSsid = tmpWifi.getUploadedWLANProfile().getSsid();
		}
	}

	/**
	 * Saves a Wi-Fi from an uploaded profile. It refuses when no SSID was read, replaces the
	 * stored entry in modify mode and sets fixed details with the SSID as description. It keeps
	 * only the uploaded profile by clearing the WLAN profile.
	 */
	void onSaveWifiProfileFile() {
		LOGGER.debug("onSaveWifiProfileFile()");

		// Empty until onUploadWifiProfile read an SSID, and reset to empty again by
		// initWifiDefault.
		if (uploadedWiFiProfileSsid.isEmpty()) {
			Utilities.addGlobalMessageToContext("file_not_given", FacesMessage.SEVERITY_ERROR);
			return;
		}

		if (modifyPayload) {
			// modify existing payload, remove payload from configList
			Wifi wifiToRemove = null;
			for (Wifi wifi : winDesktopConfig.getWifis()) {
				if (wifi.getPayloadUUID().equals(tmpWifi.getPayloadUUID())) {
					wifiToRemove = wifi;
					break;
				}
			}
			if (wifiToRemove != null) {
				winDesktopConfig.getWifis().remove(wifiToRemove);
			}
		}

		// set details
		tmpWifi.setConfigName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_wifi"));
		tmpWifi.setDescription(uploadedWiFiProfileSsid);
		tmpWifi.setDetails("uploaded profile");
		tmpWifi.setType(WindowsConfigType.wifi);

		// With the WLAN profile cleared, onShowConfig and initWifiSettings treat this Wi-Fi as
		// uploaded when it is opened again.
		tmpWifi.setWlanProfile(null);
		tmpWifi.setUploadedWLANProfile(new UploadedWLANProfile(uploadedWiFiProfileB64, uploadedWiFiProfileSsid));

		// add new payload, include in configList
		winDesktopConfig.addWifi(tmpWifi);

		tmpWifi = null;
		currentPage = "/content/profiles/windesktop/showProfile.xhtml";
		pageTitle = calculatePageTitle();
	}

	/**
	 * Dispatches on the mode chosen in the form; any other value saves nothing and keeps the
	 * editor open.
	 */
	public void onSaveWifiProfile() {
		if (MANUAL_WIFI_CONFIG_SELECTED.equals(wifiConfigSelectionType)) {
			onSaveWifiManual();
		} else if (FILE_WIFI_CONFIG_SELECTED.equals(wifiConfigSelectionType)) {
			onSaveWifiProfileFile();
		}
	}

	/**
	 * Builds a WLAN profile from the form with the helper that matches selectedWifiType; the
	 * password is passed only for the PSK types. For any other type the Wi-Fi keeps the WLAN
	 * profile it had. The uploaded profile is cleared afterwards, so after this save the Wi-Fi
	 * holds no uploaded profile.
	 */
	void onSaveWifiManual() {
		LOGGER.debug("onSaveWifiManual()");

		if (modifyPayload) {
			// modify existing payload, remove payload from configList
			Wifi wifiToRemove = null;
			for (Wifi wifi : winDesktopConfig.getWifis()) {
				if (wifi.getPayloadUUID().equals(tmpWifi.getPayloadUUID())) {
					wifiToRemove = wifi;
					break;
				}
			}
			if (wifiToRemove != null) {
				winDesktopConfig.getWifis().remove(wifiToRemove);
			}
		}

		if ("open".equals(selectedWifiType)) {
			tmpWifi.setWlanProfile(WLANProfileHelper.createOpenWifi(wifiSsid, wifiAutoConnect, wifiHiddenNetwork));
		} else if ("WPAPSK".equals(selectedWifiType)) {
			tmpWifi.setWlanProfile(WLANProfileHelper.createWpaPskWifi(wifiSsid, wifiPassword, wifiAutoConnect, wifiHiddenNetwork));
		} else if ("WPA2PSK".equals(selectedWifiType)) {
			tmpWifi.setWlanProfile(WLANProfileHelper.createWpa2PskWifi(wifiSsid, wifiPassword, wifiAutoConnect, wifiHiddenNetwork));
		}

		// set details
		Utilities.setDetailsForWifi(tmpWifi);
		tmpWifi.setUploadedWLANProfile(null);

		// add new payload, include in configList
		winDesktopConfig.addWifi(tmpWifi);

		tmpWifi = null;
		currentPage = "/content/profiles/windesktop/showProfile.xhtml";
		pageTitle = calculatePageTitle();
	}

	/**
	 * Saves only after a successful upload has set the certificate name. Another certificate with
	 * the same name but a different payload UUID is refused, while re-saving the same entry passes
	 * because its UUID matches. Both refusals reset the form to an empty certificate.
	 */
	public void onSaveRootCertificate() {
		LOGGER.debug("onSaveRootCertificate()");

		if (tmpRootCert.getCertificateName() == null) {
			LOGGER.info("certificate could not be/was not uploaded");
			Utilities.addGlobalMessageToContext("config_android_profile_certificate_upload_error",
					FacesMessage.SEVERITY_ERROR);
			tmpRootCert = new RootCertificate();
			uploadedFile = null;
			return;
		}

		// check if certificate is already in the list
		if (winDesktopConfig.getRootCertificates() != null) {
			for (RootCertificate cert : winDesktopConfig.getRootCertificates()) {
				if (cert.getCertificateName().equals(tmpRootCert.getCertificateName()) &&
						!cert.getPayloadUUID().equals(tmpRootCert.getPayloadUUID())) {
					LOGGER.info("certificate already exists in profile");
					Utilities.addGlobalMessageToContext("general_certificate_already_exists_in_profile",
							FacesMessage.SEVERITY_ERROR);
					tmpRootCert = new RootCertificate();
					uploadedFile = null;
					return;
				}
			}
		}

		// In modify mode tmpRootCert is the object onShowConfig found in the list, so the lookup
		// by UUID finds that same entry and it is re-added after its details are refreshed.
		if (modifyPayload) {
			// modify existing payload, remove payload from configList
			RootCertificate tmpCrt = null;
			for (RootCertificate crt : winDesktopConfig.getRootCertificates()) {
				if (crt.getPayloadUUID().equals(tmpRootCert.getPayloadUUID())) {
					tmpCrt = crt;
					break;
				}
			}
			if (tmpCrt != null) {
				winDesktopConfig.getRootCertificates().remove(tmpCrt);
			}
		}

		// set details
		setDetailsForRootCert(tmpRootCert);

		// add new payload, include in configList
		winDesktopConfig.addRootCertificate(tmpRootCert);

		tmpRootCert = null;
		currentPage = "/content/profiles/windesktop/showProfile.xhtml";
		pageTitle = calculatePageTitle();
	}

	/**
	 * Parses the upload as XML with a hardened DocumentBuilderFactory, keeps the raw bytes as
	 * Base64 and reads the text of the name child of each SSID element, the last one winning. The
	 * SSID is reset to empty first, so a failed or empty upload leaves nothing that
	 * onSaveWifiProfileFile would accept.
	 */
	public void onUploadWifiProfile(FileUploadEvent event) {
		LOGGER.debug("onUploadWifiProfile()");

		uploadedWiFiProfileSsid = "";
		uploadedWiFiProfileFile = null;

		try {
			uploadedWiFiProfileFile = event.getFile();
			if (uploadedWiFiProfileFile == null) {
				return;
			}

			// A zero-byte file is reported and ignored before any parsing.
			if (uploadedWiFiProfileFile.getSize() == 0) {
				Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
				return;
			}

			byte[] shortenedData = uploadedWiFiProfileFile.getContent();

			try (ByteArrayInputStream bais = new ByteArrayInputStream(shortenedData)) {
				DocumentBuilderFactory dbFactory = XMLTools.getHardenedDocumentBuilderFactory();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				// parse the uploaded Wifi-Profile to make sure it is valid and to read its SSID
				Document doc = dBuilder.parse(new InputSource(bais));

				NodeList nodeList = doc.getElementsByTagName("SSID");

				uploadedWiFiProfileB64 = Base64.encodeBase64String(shortenedData);

				for (int ssidPos = 0; ssidPos < nodeList.getLength(); ssidPos++) {
					Node nNode = nodeList.item(ssidPos);

					if (nNode.getNodeType() == Node.ELEMENT_NODE) {
						Element eElement = (Element) nNode;
						// An SSID element without a name child makes item(0) null, and the call
						// throws, which the catch reports as an unreadable profile.
						String ssid = eElement.getElementsByTagName("name").item(0).getTextContent();

						// use the last found SSID
						if (ssid != null) {
							uploadedWiFiProfileSsid = ssid;
						}
					}
				}
			} catch (Exception e) {
				LOGGER.warn("could not read windows wifi profile", e);
				Utilities.addGlobalMessageToContext(
						"config_windowsdesktop_editConfiguration_wifi_configType_fromExistingConnection_file_error",
						FacesMessage.SEVERITY_ERROR);
				return;
			} finally {
				// The upload reference is dropped whether parsing succeeded or not; only the
				// Base64 copy and the SSID remain.
				uploadedWiFiProfileFile = null;
			}
		} catch (Exception e) {
			LOGGER.error("could not upload wifi profile file", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}
	}

	/**
	 * Reads one X.509 certificate from the upload and fills tmpRootCert with its SHA-256 hash, a
	 * display name from the subject and the Base64 of its encoding. On a parse error the name and
	 * encoding are cleared, so onSaveRootCertificate refuses to save.
	 */
	public void onUploadRootCertificate(FileUploadEvent event) {
		LOGGER.debug("onUploadRootCertificate()");

		try {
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
			String contentType = uploadedFile.getContentType();
			if (StringUtils.isEmpty(contentType)) {
				contentType = MIMETYPE_FALLBACK;
			}
			try (InputStream in = new BufferedInputStream(uploadedFile.getInputStream())) {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				X509Certificate cert = (X509Certificate) cf.generateCertificate(in);

				// calculate SHA-256 sum
				byte[] result = DigestUtils.sha256(cert.getEncoded());
				// Hex-encodes the digest with two digits per byte. Adding 0x100 forces three hex
				// digits and substring(1) drops the leading 1, which keeps leading zeros. Byte
				// 0x0a gives 10 + 256 = 266, then "10a", then "0a"; 32 bytes give 64 characters.
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < result.length; i++) {
					sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
				}
				// This hash is what onDeleteConfig compares with the CA thumbprints of SCEP
				// payloads.
				tmpRootCert.setCertificateHash(sb.toString());

				// Control characters are stripped from the subject before it is shown as the name.
				String subjectDn = cert.getSubjectX500Principal().toString();
				// strip control characters
				subjectDn = subjectDn.replaceAll("[\\p{Cntrl}]", "");
				// truncate subject name
				if (subjectDn.length() >= 60) {
					// A subject of 60 or more characters is cut to its first 60 and gets "...", so
					// a 75-character subject becomes 63 characters; one of exactly 60 also gains
					// the suffix.
					tmpRootCert.setCertificateName(subjectDn.substring(0, 60) + "...");
				} else {
					tmpRootCert.setCertificateName(subjectDn);
				}
				tmpRootCert.setEncodedCertificate(Base64.encodeBase64String(cert.getEncoded()));
			} catch (Exception e) {
				LOGGER.warn("could not read x.509 certificate", e);
				Utilities.addGlobalMessageToContext("x509_cert_not_readable",
						FacesMessage.SEVERITY_ERROR);
				// Clearing the name is what makes the later save refuse this certificate.
				tmpRootCert.setCertificateName(null);
				tmpRootCert.setEncodedCertificate(null);
				return;
			} finally {
				uploadedFile = null;
			}
		} catch (Exception e) {
			LOGGER.error("could not upload certificate", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}
	}

	/**
	 * The certificate name doubles as the details text shown in the overview.
	 */
	void setDetailsForRootCert(RootCertificate tmpCert) {
		tmpCert.setConfigName(Utilities.getLocalizedMessage("general_rootCertificate"));
		tmpCert.setDetails(tmpCert.getCertificateName());
		tmpCert.setType(WindowsConfigType.certificate);
	}

	/**
	 * Item values are the Pkcs12Certificate enum constants themselves, two target stores and four
	 * key locations, each with a localized label.
	 */
	void initClientCertificateSelectables() {
		LOGGER.debug("initClientCertificateSelectables()");

		// targetStore: - USER - DEVICE - as localized messages
		selectableClientCertificateTargetStore = new ArrayList<>();
		selectableClientCertificateTargetStore
				.add(new SelectItem(Pkcs12Certificate.TargetStore.USER, Utilities.getLocalizedMessage(
						"config_windowsphone_editConfiguration_clientcert_targetStore_user")));
		selectableClientCertificateTargetStore
				.add(new SelectItem(Pkcs12Certificate.TargetStore.DEVICE, Utilities.getLocalizedMessage(
						"config_windowsphone_editConfiguration_clientcert_targetStore_device")));

		// keyLocation: - SOFTWARE - TPM_OR_SOFTWARE - TPM - WINDOWS_HELLO - as localized messages
		selectableClientCertificateKeyLocation = new ArrayList<>();
		selectableClientCertificateKeyLocation
				.add(new SelectItem(Pkcs12Certificate.KeyLocation.SOFTWARE, Utilities.getLocalizedMessage(
						"config_windowsphone_editConfiguration_clientcert_keyLocation_software")));
		selectableClientCertificateKeyLocation
				.add(new SelectItem(Pkcs12Certificate.KeyLocation.TPM_OR_SOFTWARE,
						Utilities.getLocalizedMessage(
								"config_windowsphone_editConfiguration_clientcert_keyLocation_tpmOrSoftware")));
		selectableClientCertificateKeyLocation
				.add(new SelectItem(Pkcs12Certificate.KeyLocation.TPM, Utilities.getLocalizedMessage(
						"config_windowsphone_editConfiguration_clientcert_keyLocation_tpm")));
		selectableClientCertificateKeyLocation
				.add(new SelectItem(Pkcs12Certificate.KeyLocation.WINDOWS_HELLO,
						Utilities.getLocalizedMessage(
								"config_windowsphone_editConfiguration_clientcert_keyLocation_windowsHello")));
	}

	/**
	 * Every new or reset client certificate starts with user store, software key location and a
	 * non-exportable key.
	 */
	void initClientCertificateDefaults() {
		// set default values for displaying
		tmpClientCertificate.setTargetStore(Pkcs12Certificate.TargetStore.USER);
		tmpClientCertificate.setKeyLocation(Pkcs12Certificate.KeyLocation.SOFTWARE);
		tmpClientCertificate.setKeyExportable(false);
	}

	/**
	 * Saves a client certificate only after onConfirmClientCertPassword set its name and the
	 * Windows Hello container check passed. A duplicate name under another UUID is refused as for
	 * root certificates, and the form is reset to defaults.
	 */
	public void onSaveClientCertificate() {
		LOGGER.debug("onSaveClientCertificate()");

		if (tmpClientCertificate.getCertificateName() == null) {
			LOGGER.info("certificate could not be/was not uploaded");
			Utilities.addGlobalMessageToContext("config_android_profile_certificate_upload_error",
					FacesMessage.SEVERITY_ERROR);
			tmpClientCertificate = new Pkcs12Certificate();
			uploadedFile = null;
			initClientCertificateDefaults();
			return;
		}

		if (!validateClientCertificatePayload()) {
			return;
		}

		// check if certificate is already in the list
		if (winDesktopConfig.getPkcs12Certificates() != null) {
			for (Pkcs12Certificate cert : winDesktopConfig.getPkcs12Certificates()) {
				if (cert.getCertificateName().equals(tmpClientCertificate.getCertificateName())
						&& !cert.getPayloadUUID().equals(tmpClientCertificate.getPayloadUUID())) {
					LOGGER.info("certificate already exists in profile");
					Utilities.addGlobalMessageToContext("general_certificate_already_exists_in_profile",
							FacesMessage.SEVERITY_ERROR);
					tmpClientCertificate = new Pkcs12Certificate();
					uploadedFile = null;
					initClientCertificateDefaults();
					return;
				}
			}
		}

		// Only a software key location can be exportable, matching
		// isShowClientCertificateKeyExportable, so any other location forces the flag off even if
		// it was ticked before the location changed.
		if (tmpClientCertificate.getKeyLocation() != Pkcs12Certificate.KeyLocation.SOFTWARE) {
			tmpClientCertificate.setKeyExportable(false);
		}

		if (modifyPayload) {
			// modify existing payload, remove payload from configList
			Pkcs12Certificate tmpCrt = null;
			for (Pkcs12Certificate crt : winDesktopConfig.getPkcs12Certificates()) {
				if (crt.getPayloadUUID().equals(tmpClientCertificate.getPayloadUUID())) {
					tmpCrt = crt;
					break;
				}
			}
			if (tmpCrt != null) {
				winDesktopConfig.getPkcs12Certificates().remove(tmpCrt);
			}
		}

		// set details
		setDetailsForClientCert(tmpClientCertificate);

		// add new payload, include in configList
		winDesktopConfig.addPkcs12Certificate(tmpClientCertificate);

		tmpClientCertificate = null;
		currentPage = "/content/profiles/windesktop/showProfile.xhtml";
		pageTitle = calculatePageTitle();
	}

	/**
	 * Keeps the raw bytes of the upload without parsing them, since a PKCS12 keystore can only be
	 * opened with its password. The password dialog is raised, and onConfirmClientCertPassword
	 * does the reading.
	 */
	public void onUploadClientCertificate(FileUploadEvent event) {
		LOGGER.debug("onUploadClientCertificate()");

		try {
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
			String contentType = uploadedFile.getContentType();
			if (StringUtils.isEmpty(contentType)) {
				contentType = MIMETYPE_FALLBACK;
			}
			InputStream in = null;
			try {
				in = new BufferedInputStream(uploadedFile.getInputStream());
				uploadedKeyStoreBytes = IOUtils.toByteArray(in);

				// Pop open password dialog
				showClientCertPasswordDialog = true;
			} finally {
				uploadedFile = null;
				if (in != null) {
					IOUtils.closeQuietly(in);
				}
			}
		} catch (Exception e) {
			LOGGER.error("could not upload client certificate", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}
	}

	/**
	 * Opens the kept bytes as a PKCS12 keystore with the entered password and takes the
	 * certificate of the first alias. It stores the whole keystore as Base64 together with the
	 * password, not just the certificate, plus a SHA-1 thumbprint hex-encoded the same way as root
	 * certificate hashes.
	 */
	public void onConfirmClientCertPassword() {
		LOGGER.debug("onConfirmClientCertPassword()");

		// An empty password is refused on the password field and the dialog stays open.
		if (StringUtils.isEmpty(tmpClientCertificatePassword)) {
			Utilities.addErrorToComponent("winDesktopProfileForm:winDesktopProfileClientCertPassword",
				"config_general_addClientCertificate_passcodeRequired",
					"config_general_addClientCertificate_passcodeRequired",
					FacesMessage.SEVERITY_ERROR);
			return;
		}

		InputStream in = null;
		try {
			in = new ByteArrayInputStream(uploadedKeyStoreBytes);
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, tmpClientCertificatePassword.toCharArray());
			// Only the first alias is used; a keystore with no aliases makes nextElement throw,
			// which ends in the catch.
			Enumeration<String> aliases = ks.aliases();
			Certificate cert = ks.getCertificate(aliases.nextElement());
			X509Certificate x509cert = (X509Certificate) cert;

			String subjectDn = x509cert.getSubjectX500Principal().toString();
			// strip control characters
			subjectDn = subjectDn.replaceAll("[\\p{Cntrl}]", "");
			// Same rule as for root certificates: 60 or more characters are cut to 60 and gain
			// "...".
			if (subjectDn.length() >= 60) {
				tmpClientCertificate.setCertificateName(subjectDn.substring(0, 60) + "...");
			} else {
				tmpClientCertificate.setCertificateName(subjectDn);
			}

			// SHA-1 thumbprint
			byte[] result = DigestUtils.sha1(cert.getEncoded());
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < result.length; i++) {
				sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
			}
			tmpClientCertificate.setCertificateHash(sb.toString());
			tmpClientCertificate.setCertificatePassword(tmpClientCertificatePassword);
			tmpClientCertificate.setEncodedCertificate(Base64.encodeBase64String(uploadedKeyStoreBytes));
		} catch (Exception e) {
			LOGGER.warn("could not read pkcs12 certificate", e);
			Utilities.addGlobalMessageToContext("pkcs12_keystore_not_readable",
					FacesMessage.SEVERITY_ERROR);
			tmpClientCertificate.setCertificateName(null);
			tmpClientCertificate.setEncodedCertificate(null);
			tmpClientCertificate.setCertificatePassword(null);
			tmpClientCertificatePassword = null;
			showClientCertPasswordDialog = false;
			return;
		} finally {
			// The dialog closes on success as well as on failure.
			showClientCertPasswordDialog = false;
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * Clears the same fields as a failed read; the raw bytes in uploadedKeyStoreBytes are kept.
	 */
	public void onCancelClientCertPassword() {
		LOGGER.debug("onCancelClientCertPassword()");

		tmpClientCertificate.setCertificateName(null);
		tmpClientCertificate.setEncodedCertificate(null);
		tmpClientCertificate.setCertificatePassword(null);
		tmpClientCertificatePassword = null;
		showClientCertPasswordDialog = false;
	}

	void setDetailsForClientCert(Pkcs12Certificate tmpCert) {
		tmpCert.setConfigName(Utilities.getLocalizedMessage("general_clientCertificate"));
		tmpCert.setDetails(tmpCert.getCertificateName());
		tmpCert.setType(WindowsConfigType.pkcs12);
	}

	/**
	 * Shows the container name field only for Windows Hello, the one location for which
	 * validateClientCertificatePayload requires it.
	 */
	public boolean isShowClientCertificateContainerName() {
		return tmpClientCertificate.getKeyLocation() == Pkcs12Certificate.KeyLocation.WINDOWS_HELLO;
	}

	public boolean isShowClientCertificateKeyExportable() {
		return tmpClientCertificate.getKeyLocation() == Pkcs12Certificate.KeyLocation.SOFTWARE;
	}

	/**
	 * Returns false and marks the container name field when Windows Hello is chosen without a
	 * container name; other locations always pass.
	 */
	boolean validateClientCertificatePayload() {

		boolean valid = true;

		if (tmpClientCertificate.getKeyLocation() == Pkcs12Certificate.KeyLocation.WINDOWS_HELLO
				&& StringUtils.isEmpty(tmpClientCertificate.getContainerName())) {
			Utilities.addErrorToComponent("winDesktopProfileForm:winDesktopProfileClientCertContainerName",
				"javax.faces.component.UIInput.REQUIRED",
					"javax.faces.component.UIInput.REQUIRED",
					FacesMessage.SEVERITY_ERROR);
			valid = false;
		}

		return valid;
	}

	/**
	 * Subject alternative name types are offered as the codes "2", "3", "7", "9" and "11",
	 * labelled by their localized keys; verifySubjectAlternativeName checks values by the same
	 * codes.
	 */
	void initScepSelectables() {

		// alternative subject name selectables
		scepAlternativeSubjectTypeSelectables = new ArrayList<>();
		scepAlternativeSubjectTypeSelectables.add(new SelectItem("2",
				Utilities.getLocalizedMessage(
						"config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_rfc822Name")));
		scepAlternativeSubjectTypeSelectables.add(new SelectItem("3",
				Utilities.getLocalizedMessage(
						"config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_dnsName")));
		scepAlternativeSubjectTypeSelectables.add(new SelectItem("7",
				Utilities.getLocalizedMessage(
						"config_windowsphone_editConfiguration_scep_alternativeSubjectName_settings_url")));
		scepAlternativeSubjectTypeSelectables
				.add(new SelectItem("9",
						Utilities.getLocalizedMessage(
								"config_windowsphone_editConfiguration_scep_alternativeSubjectName_settings_registeredId")));
		scepAlternativeSubjectTypeSelectables
				.add(new SelectItem("11",
						Utilities.getLocalizedMessage(
								"config_windowsphone_editConfiguration_scep_alternativeSubjectName_settings_userPrincipalName")));

		scepKeyLengthSelectables = new ArrayList<>();
		scepKeyLengthSelectables.add(new SelectItem(SCEP_KEY_LENGTH_1024, String.valueOf(SCEP_KEY_LENGTH_1024)));
		scepKeyLengthSelectables.add(new SelectItem(SCEP_KEY_LENGTH_2048, String.valueOf(SCEP_KEY_LENGTH_2048)));
	}

	/**
	 * Presets a new SCEP payload. Server URL, challenge and subject use %_..._% tokens, key
	 * protection is TPM if supported, and the key length is 2048. Only the SHA-2 hash is ticked,
	 * and key usage starts unticked, so validateScepPayload makes the user choose one.
	 */
	void initScepDefault() {
		tmpScep.setServerURL("%_SCEPPROXYURL_%");
		tmpScep.setChallenge("%_CACHALLENGE_%");
		tmpScep.setKeyProtection(Scep.VALUE_KEYPROTECTION_TPM_IF_SUPPORTED);
		tmpScep.setSubjectName("CN=%_DEVPROP(UDID)_%");
		tmpScep.setEkuMapping("1.3.6.1.4.1.311.10.12.1");
		tmpScep.setKeyLength(SCEP_KEY_LENGTH_2048);

		// set display values
		scepUseForKeyEncryption = false;
		scepUseDigitalSignature = false;
		scepHashAlgorithmSha1 = false;
		scepHashAlgorithmSha2 = true;
		scepHashAlgorithmSha3 = false;

		scepAlternativeNameDialog = false;
		scepSubjectAlternativeName = new SubjectAlternativeName();
		scepSubjectAlternativeNames = null;
	}

	/**
	 * Decodes a stored SCEP into the form state: alternative names from their
	 * "type+value;type+value" string, key usage from the three constants and hash algorithms from
	 * a "+"-joined list. For example "2+v1;3+v2" gives two entries, (2, v1) and (3, v2).
	 */
	void initScepSettings() {
		LOGGER.debug("initScepSettings()");

		// reset display values
		scepUseForKeyEncryption = false;
		scepUseDigitalSignature = false;

		scepSubjectAlternativeName = new SubjectAlternativeName();
		scepSubjectAlternativeNames = null;

		if (tmpScep != null) {
			// init subjectAlternativeNames (parse the string from
			// tmpScep.subjectAlternativeNames):
			if (StringUtils.isNotEmpty(tmpScep.getSubjectAlternativeNames())) {
				String[] altNames = tmpScep.getSubjectAlternativeNames().split(";");
				scepSubjectAlternativeNames = new ArrayList<>();
				for (String altName : altNames) {
					String[] tmp = altName.split("\\+");
					scepSubjectAlternativeNames.add(new SubjectAlternativeName(tmp[0], tmp[1]));
				}
			}

			// init keyUsage and hashAlgorithm (parse int/plus separated string):
			if (tmpScep.getKeyUsage() > 0) {
				// A key usage that matches none of the three constants leaves both boxes unticked,
				// as does a value of 0 or below.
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
			// All hash boxes are cleared and then ticked per listed name. Unknown names are
			// ignored, and a null string leaves all three unticked.
			scepHashAlgorithmSha1 = false;
			scepHashAlgorithmSha2 = false;
			scepHashAlgorithmSha3 = false;

			if (tmpScep.getHashAlgorithm() != null) {
				String[] hashAlgorithms = tmpScep.getHashAlgorithm().split("\\+");
				for (String algo : hashAlgorithms) {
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
	 * Opens the dialog for a new entry; scepSubjectAlternativeName is the empty object left by the
	 * last apply, cancel or delete.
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
	 * Verifies the dialog entry and closes the dialog only when it is valid. A new entry is
	 * appended, while an edited entry is already the listed object, so nothing needs replacing. A
	 * fresh object is then set for the next dialog.
	 */
	public void onApplySubjectAlternativeName() {
		LOGGER.debug("onApplySubjectAlternativeName()");

		if (!verifySubjectAlternativeName()) {
			return;
		}

		scepAlternativeNameDialog = false;

		if (scepSubjectAlternativeNames == null) {
			scepSubjectAlternativeNames = new ArrayList<>();
		}

		if (newScepSubjectAlternativeName) {
			scepSubjectAlternativeNames.add(scepSubjectAlternativeName);
		}

		scepSubjectAlternativeName = new SubjectAlternativeName();
	}

	/**
	 * Finds the listed entry with the same type and value and opens it in the dialog, so the
	 * dialog edits that stored instance directly.
	 */
	public void onEditScepAlternativeName(SubjectAlternativeName san) {
		LOGGER.debug("onEditScepAlternativeName()");

		newScepSubjectAlternativeName = false;
		for (SubjectAlternativeName altName : scepSubjectAlternativeNames) {
			if (altName.getType().equals(san.getType()) && altName.getValue().equals(san.getValue())) {
				scepSubjectAlternativeName = altName;
				break;
			}
		}
		scepAlternativeNameDialog = true;
	}

	/**
	 * List.remove relies on equals, which SubjectAlternativeName does not override. The stored
	 * instance itself is therefore looked up by type and value before it is removed.
	 */
	public void onDeleteScepAlternativeName(SubjectAlternativeName san) {
		LOGGER.debug("onDeleteScepAlternativeName()");

		for (SubjectAlternativeName altName : scepSubjectAlternativeNames) {
			if (altName.getType().equals(san.getType()) && altName.getValue().equals(san.getValue())) {
				scepSubjectAlternativeName = altName;
				break;
			}
		}

		scepSubjectAlternativeNames.remove(scepSubjectAlternativeName);
		scepSubjectAlternativeName = new SubjectAlternativeName();
	}

	/**
	 * Checks the dialog entry according to its type code and adds an error on the alt-name field
	 * when the value fails. An unknown or null type returns false without a message.
	 */
	boolean verifySubjectAlternativeName() {
		if ("2".equals(scepSubjectAlternativeName.getType())) {
			// verify if it is an email address (very simple verification)
			if (!scepSubjectAlternativeName.getValue().contains("@")
					&& !scepSubjectAlternativeName.getValue().contains(".")
					&& !"%_EMAILADDRESS_%".equals(scepSubjectAlternativeName.getValue())) {
				Utilities.addErrorToComponent("winDesktopProfileForm:scepAltName",
					"user_mgnt_import_invalidEntry_email",
						"user_mgnt_import_invalidEntry_email", FacesMessage.SEVERITY_ERROR);
				return false;
			}
		} else if ("3".equals(scepSubjectAlternativeName.getType())) {
			// put a regular expression for the pattern
			Pattern domain = Pattern.compile("^((?!-)[A-Za-z0-9-]{1,63}(?<!-)\\.)+[A-Za-z]{2,6}$");
			// verifies if a String is part of the pattern
			if (!domain.matcher(scepSubjectAlternativeName.getValue()).find()) {
				// The anchored pattern needs one or more labels of 1 to 63 letters, digits or
				// hyphens, each not starting or ending with a hyphen and followed by a dot, then 2
				// to 6 final letters. "mail.example.org" matches; "localhost" and "-a.org" do not.
				Utilities.addErrorToComponent("winDesktopProfileForm:scepAltName",
					"config_windowsphone_editConfiguration_scep_alternativeSubjectName_error_dnsName",
					"config_windowsphone_editConfiguration_scep_alternativeSubjectName_error_dnsName",
						FacesMessage.SEVERITY_ERROR);
				return false;
			}
		} else if ("7".equals(scepSubjectAlternativeName.getType())) {
			// create a java.net.URL object
			try {
				@SuppressWarnings("unused")
				URL url = new URL(scepSubjectAlternativeName.getValue());
			} catch (MalformedURLException mURLE) {
				Utilities.addErrorToComponent("winDesktopProfileForm:scepAltName",
					"url_not_invalid",
						"url_not_invalid", FacesMessage.SEVERITY_ERROR);
				return false;
			}
		} else if ("9".equals(scepSubjectAlternativeName.getType())) {
			// put a regular expression for the pattern
			Pattern oid = Pattern.compile("\\d+(?:\\.\\d+)+");
			// verifies if a String is part of the pattern
			if (!oid.matcher(scepSubjectAlternativeName.getValue()).find()) {
				// The OID pattern is unanchored and used with find, so any run of two or more
				// dot-separated numbers in the value is enough: "1.2.3" passes, and so does a
				// longer value that contains "1.2".
				Utilities.addErrorToComponent("winDesktopProfileForm:scepAltName",
					"config_windowsphone_editConfiguration_scep_alternativeSubjectName_error_registeredId",
					"config_windowsphone_editConfiguration_scep_alternativeSubjectName_error_registeredId",
						FacesMessage.SEVERITY_ERROR);
				return false;
			}
		} else if ("11".equals(scepSubjectAlternativeName.getType())) {
			// verify if it is a user principal name (very simple verification)
			if (!scepSubjectAlternativeName.getValue().contains("@")
					&& !scepSubjectAlternativeName.getValue().contains(".")) {
				Utilities.addErrorToComponent("winDesktopProfileForm:scepAltName",
					"config_windowsphone_editConfiguration_scep_alternativeSubjectName_error_userPrincipalName",
					"config_windowsphone_editConfiguration_scep_alternativeSubjectName_error_userPrincipalName",
						FacesMessage.SEVERITY_ERROR);
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Runs every check and reports all failing fields at once instead of stopping at the first. A
	 * null subject passes, while a non-null one must contain "CN=". A CA thumbprint and at least
	 * one root certificate in the config are required, and at least one key usage and one hash
	 * algorithm must be ticked.
	 */
	boolean validateScepPayload() {
		boolean valid = true;

		if (tmpScep.getSubjectName() != null && !tmpScep.getSubjectName().contains("CN=")) {
			Utilities.addErrorToComponent("winDesktopProfileForm:winDesktopProfileScepSubject",
				"config_windowsphone_editConfiguration_scep_scepSubjectMustContainCN",
				"config_windowsphone_editConfiguration_scep_scepSubjectMustContainCN",
					FacesMessage.SEVERITY_ERROR);
			valid = false;
		}

		if (CollectionUtils.isEmpty(winDesktopConfig.getRootCertificates())
				|| StringUtils.isEmpty(tmpScep.getCaThumbprint())) {
			Utilities.addErrorToComponent("winDesktopProfileForm:winDesktopProfileScepCaCert",
				"javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED",
					FacesMessage.SEVERITY_ERROR);
			valid = false;
		}

		if (!scepUseDigitalSignature && !scepUseForKeyEncryption) {
			Utilities.addErrorToComponent("winDesktopProfileForm:winDesktopProfileScepUseDigitalSigantureChkBox",
				"config_windowsphone_editConfiguration_scep_selectAtLeastOneOption",
				"config_windowsphone_editConfiguration_scep_selectAtLeastOneOption",
					FacesMessage.SEVERITY_ERROR);
			Utilities.addErrorToComponent("winDesktopProfileForm:winDesktopProfileScepUseForKeyEncryptionChkBox",
				"config_windowsphone_editConfiguration_scep_selectAtLeastOneOption",
				"config_windowsphone_editConfiguration_scep_selectAtLeastOneOption",
					FacesMessage.SEVERITY_ERROR);
			valid = false;
		}
		if (!scepHashAlgorithmSha1 && !scepHashAlgorithmSha2 && !scepHashAlgorithmSha3) {
			Utilities.addErrorToComponent("winDesktopProfileForm:winDesktopProfileScepHashAlgorithmSha1",
				"config_windowsphone_editConfiguration_scep_selectAtLeastOneOption",
				"config_windowsphone_editConfiguration_scep_selectAtLeastOneOption",
					FacesMessage.SEVERITY_ERROR);
			Utilities.addErrorToComponent("winDesktopProfileForm:winDesktopProfileScepHashAlgorithmSha2",
				"config_windowsphone_editConfiguration_scep_selectAtLeastOneOption",
				"config_windowsphone_editConfiguration_scep_selectAtLeastOneOption",
					FacesMessage.SEVERITY_ERROR);
			Utilities.addErrorToComponent("winDesktopProfileForm:winDesktopProfileScepHashAlgorithmSha3",
				"config_windowsphone_editConfiguration_scep_selectAtLeastOneOption",
				"config_windowsphone_editConfiguration_scep_selectAtLeastOneOption",
					FacesMessage.SEVERITY_ERROR);
			valid = false;
		}
		return valid;
	}

	/**
	 * Encodes the form state back into tmpScep after validation, then replaces or adds it by
	 * payload UUID like the other list payloads.
	 */
	public void onSaveScep() {
		LOGGER.debug("onSaveScep()");

		if (!validateScepPayload()) {
			return;
		}

		if (modifyPayload) {
			// modify existing payload, remove payload from configList
			Scep scepToRemove = null;
			for (Scep scep : winDesktopConfig.getSceps()) {
				if (scep.getPayloadUUID().equals(tmpScep.getPayloadUUID())) {
					scepToRemove = scep;
					break;
				}
			}
			if (scepToRemove != null) {
				winDesktopConfig.getSceps().remove(scepToRemove);
			}
		}

		if (CollectionUtils.isNotEmpty(scepSubjectAlternativeNames)) {
			// Serialises entries as type+value joined by ";" and then drops the trailing ";".
			// Entries (2, v1) and (3, v2) give "2+v1;3+v2", the format initScepSettings splits.
			StringBuilder sb_alt = new StringBuilder();
			for (SubjectAlternativeName altName : scepSubjectAlternativeNames) {
				sb_alt.append(altName.getType()).append("+").append(altName.getValue()).append(";");
			}
			tmpScep.setSubjectAlternativeNames(sb_alt.substring(0, sb_alt.length() - 1));
		} else {
			tmpScep.setSubjectAlternativeNames(null);
		}

		// The final branch stores 0, a case validateScepPayload has already ruled out.
		if (scepUseForKeyEncryption && scepUseDigitalSignature) {
			tmpScep.setKeyUsage(Scep.VALUE_KEYUSAGE_ENCRYPTANDSIGN);
		} else if (scepUseForKeyEncryption) {
			tmpScep.setKeyUsage(Scep.VALUE_KEYUSAGE_ENCRYPT);
		} else if (scepUseDigitalSignature) {
			tmpScep.setKeyUsage(Scep.VALUE_KEYUSAGE_SIGN);
		} else {
			tmpScep.setKeyUsage(0);
		}

		// Capacity 17 is the length of "SHA-1+SHA-2+SHA-3", the longest possible result. A "+" is
		// written before an entry only when an earlier one was written, so SHA-1 and SHA-3 give
		// "SHA-1+SHA-3".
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
		winDesktopConfig.addScep(tmpScep);
		tmpScep = null;
		// Clearing the list keeps these names out of the next SCEP editor.
		scepSubjectAlternativeNames = null;
		currentPage = "/content/profiles/windesktop/showProfile.xhtml";
		pageTitle = calculatePageTitle();
	}

	/**
	 * Maps the current page path to its localized title by exact comparison. The overview title
	 * depends on editMode, and the container page joins two messages with " - ". An unlisted path,
	 * or no page at all, gives an empty title.
	 */
	String calculatePageTitle() {
		if (currentPage == null) {
			return "";
		}
		if (currentPage.contentEquals("/content/profiles/windesktop/configs/code.xhtml")) {
			return facesContextService.getLocalizedMessage("config_windowsphone_configurationGeneral_code");
		} else if (currentPage.contentEquals("/content/profiles/windesktop/configs/restrictions.xhtml")) {
			return facesContextService.getLocalizedMessage("config_windowsphone_configurationGeneral_restrictions");
		} else if (currentPage.contentEquals("/content/profiles/windesktop/configs/rootCert.xhtml")) {
			return facesContextService.getLocalizedMessage("general_rootCertificate");
		} else if (currentPage.contentEquals("/content/profiles/windesktop/configs/clientCert.xhtml")) {
			return facesContextService.getLocalizedMessage("general_clientCertificate");
		} else if (currentPage.contentEquals("/content/profiles/windesktop/configs/wifi.xhtml")) {
			return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_wifi");
		} else if (currentPage.contentEquals("/content/profiles/windesktop/configs/scep.xhtml")) {
			return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_scep");
		} else if (currentPage.contentEquals("/content/profiles/windesktop/configs/eas.xhtml")) {
			return facesContextService.getLocalizedMessage("config_windowsphone_configurationGeneral_eas");
		} else if (currentPage.contentEquals("/content/profiles/windesktop/configs/imap.xhtml")) {
			return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_imap");
		} else if (currentPage.contentEquals("/content/profiles/windesktop/configs/assignedAccess.xhtml")) {
			return facesContextService.getLocalizedMessage("config_windowsphone_configurationGeneral_assignedAccess");
		} else if (currentPage.contentEquals("/content/profiles/windesktop/configs/deviceGuard.xhtml")) {
			return facesContextService.getLocalizedMessage("config_windowsphone_configurationGeneral_deviceGuard");
		} else if (currentPage.contentEquals("/content/profiles/windesktop/configs/generalConfig.xhtml")) {
			return facesContextService.getLocalizedMessage("config_windowsphone_configurationGeneral_availableConfigs");
		} else if (currentPage.contentEquals("/content/profiles/windesktop/showProfileContainer.xhtml")) {
			return facesContextService.getLocalizedMessage("config_editConfiguration_policySelection_selectPolicy")
					   + " - " + facesContextService.getLocalizedMessage("user_settings_windowsphone_platform_wd");
		} else if (currentPage.contentEquals("/content/profiles/windesktop/showProfile.xhtml")) {
			if (editMode) {
				return facesContextService.getLocalizedMessage("config_windowsphone_editConfiguration_caption");
			} else {
				return facesContextService.getLocalizedMessage("config_windowsphone_showConfiguration_caption");
			}
		}
		return "";
	}

	/**
	 * Keeps pageTitle in step when the page is changed from outside these handlers.
	 */
	@Override
	public void changeCurrentPage(String page) {
		currentPage = page;
		pageTitle = calculatePageTitle();
	}

	/**
	 * One subject alternative name in the SCEP dialog: type is one of the codes from
	 * initScepSelectables, and value is the text verifySubjectAlternativeName checks. Without
	 * equals, lookups in this class compare getType and getValue by hand.
	 */
	public static class SubjectAlternativeName {

		private String type;
		private String value;

		public SubjectAlternativeName(String type, String value) {
			this.type = type;
			this.value = value;
		}

		/**
		 * Used for the empty entry the dialog binds to; both fields start null.
		 */
		public SubjectAlternativeName() {
			// Default constructor
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * The server URL becomes the details text and the display name the description in the
	 * overview.
	 */
	void setDetailsForScep(Scep scep) {
		scep.setConfigName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_scep"));
		scep.setDetails(scep.getServerURL());
		scep.setDescription(scep.getDisplayName());
		scep.setType(WindowsConfigType.scep);
	}

	/**
	 * Builds the IMAP mail-age, sync-interval and service-type lists; all values are strings, and
	 * the service type is "IMAP4" or "POP3".
	 */
	void initImapSelectables() {

		// mailAgeFilter: -1-All, 7-OneWeek, 14-twoWeeks, 30-oneMonth
		selectableImapMailAgeFilter = new ArrayList<>();
		selectableImapMailAgeFilter
				.add(new SelectItem("-1", Utilities.getLocalizedMessage(
						"config_windowsphone_editConfiguration_imap_mailAgeFilter_settings_all")));
		selectableImapMailAgeFilter.add(new SelectItem("7", Utilities.getLocalizedMessage(
				"config_windowsphone_editConfiguration_imap_mailAgeFilter_settings_oneWeek")));
		selectableImapMailAgeFilter.add(new SelectItem("14", Utilities.getLocalizedMessage(
				"config_windowsphone_editConfiguration_imap_mailAgeFilter_settings_twoWeeks")));
		selectableImapMailAgeFilter.add(new SelectItem("30", Utilities.getLocalizedMessage(
				"config_windowsphone_editConfiguration_imap_mailAgeFilter_settings_oneMonth")));

		// syncInterval: 0-manual, 15-fifteen minutes, 60-one hour, 120-two hours
		selectableImapSchedule = new ArrayList<>();
		selectableImapSchedule.add(new SelectItem("0",
				Utilities.getLocalizedMessage(
						"config_windowsphone_editConfiguration_imap_syncInterval_settings_manually")));
		selectableImapSchedule.add(new SelectItem("15",
				Utilities.getLocalizedMessage(
						"config_windowsphone_editConfiguration_imap_syncInterval_settings_fifteenMinutes")));
		selectableImapSchedule.add(new SelectItem("60",
				Utilities.getLocalizedMessage(
						"config_windowsphone_editConfiguration_imap_syncInterval_settings_sixtyMinutes")));
		selectableImapSchedule.add(new SelectItem("120",
				Utilities.getLocalizedMessage(
						"config_windowsphone_editConfiguration_imap_syncInterval_settings_twoHours")));

		// serviceType: IMAP or POP
		selectableImapServiceType = new ArrayList<>();
		selectableImapServiceType.add(new SelectItem("IMAP4",
				Utilities.getLocalizedMessage(
						"config_windowsphone_editConfiguration_imap_service_type_imap")));
		selectableImapServiceType.add(new SelectItem("POP3",
				Utilities.getLocalizedMessage(
						"config_windowsphone_editConfiguration_imap_service_type_pop")));
	}

	void initImapDefault() {
		// nothing to default yet
	}

	void initImapSettings() {
		LOGGER.debug("initImapSettings()");

		// nothing to do yet
	}

	/**
	 * Same replace-by-UUID save as onSaveEas, with no validation step before it.
	 */
	public void onSaveImap() {
		LOGGER.debug("onSaveImap()");

		if (modifyPayload) {
			// modify existing payload, remove payload from configList
			Imap imapToRemove = null;
			for (Imap imap : winDesktopConfig.getImaps()) {
				if (imap.getPayloadUUID().equals(tmpImap.getPayloadUUID())) {
					imapToRemove = imap;
					break;
				}
			}
			if (imapToRemove != null) {
				winDesktopConfig.getImaps().remove(imapToRemove);
			}
		}

		// set details
		setDetailsForImap(tmpImap);

		// add new payload, include in configList
		winDesktopConfig.addImap(tmpImap);

		tmpImap = null;
		currentPage = "/content/profiles/windesktop/showProfile.xhtml";
		pageTitle = calculatePageTitle();
	}

	/**
	 * The service name becomes the details text and the incoming server with port the description.
	 */
	void setDetailsForImap(Imap imap) {
		imap.setConfigName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_imap"));
		imap.setDetails(imap.getEmailServiceName());
		imap.setDescription(imap.getIncomingServerNameAndPort());
		imap.setType(WindowsConfigType.imap);
	}

	/**
	 * Fills the display fields of every payload present in the config, skipping single payloads
	 * and lists that are null. init calls it once after loading the stored XML.
	 */
	void setPayloadDetails() {

		if (winDesktopConfig.getPasswordPolicy() != null) {
			setDetailsForPasswordPolicy();
		}
		if (winDesktopConfig.getRestrictions() != null) {
			setDetailsForRestrictions();
		}

		if (winDesktopConfig.getRootCertificates() != null) {
			for (RootCertificate crt : winDesktopConfig.getRootCertificates()) {
				setDetailsForRootCert(crt);
			}
		}

		if (winDesktopConfig.getPkcs12Certificates() != null) {
			for (Pkcs12Certificate crt : winDesktopConfig.getPkcs12Certificates()) {
				setDetailsForClientCert(crt);
			}
		}

		if (winDesktopConfig.getWifis() != null) {
			for (Wifi wifi : winDesktopConfig.getWifis()) {
				setDetailsForWifi(wifi);
			}
		}

		if (winDesktopConfig.getSceps() != null) {
			for (Scep scep : winDesktopConfig.getSceps()) {
				setDetailsForScep(scep);
			}
		}
		if (winDesktopConfig.getEasAccounts() != null) {
			for (EasAccount eas : winDesktopConfig.getEasAccounts()) {
				setDetailsForEas(eas);
			}
		}

		if (winDesktopConfig.getImaps() != null) {
			for (Imap imap : winDesktopConfig.getImaps()) {
				setDetailsForImap(imap);
			}
		}

		if (winDesktopConfig.getAssignedAccess() != null) {
			setDetailsForAssignedAccess();
		}

		if (winDesktopConfig.getDeviceGuard() != null) {
			setDetailsForDeviceGuard();
		}
	}

	/**
	 * The details for these four payload kinds come from shared Utilities helpers;
	 * onSaveWifiManual calls the Wi-Fi helper directly.
	 */
	void setDetailsForRestrictions() {
		Utilities.setDetailsForWindowsDesktopRestrictions(winDesktopConfig);
	}

	void setDetailsForEas(EasAccount eas) {
		Utilities.setDetailsForEas(eas);
	}

	void setDetailsForPasswordPolicy() {
		Utilities.setDetailsForWindowsDesktopPasswordPolicy(winDesktopConfig);
	}

	void setDetailsForWifi(Wifi wifi) {
		Utilities.setDetailsForWifi(wifi);
	}

	// ----- begin getter - setter -----

	public int getS3UploadProgress() throws ExecutionException {
		// Upload progress in percent for this profile's payload file, as the listener reports it.
		return uploadProgessEventListener.getCurrentUploadProgessInPercent(profile);
	}

	@Override
	public boolean isScepRenewalDurationVisible() {
		// The renewal duration field appears only while the config holds a SCEP payload.
		return scepRenewal.hasScepPayload(winDesktopConfig);
	}

	public String onAssignProfile() {
		LOGGER.debug("onAssignProfile()");
		// Records the Windows desktop platform in the session, then redirects to the transfer
		// page.
		sessionInformation.setProfileType(OsPlatform.windowsdesktop);
		return "/content/profiles/windesktop/transferProfile.xhtml?faces-redirect=true";
	}

	public WindowsDesktopConfig getWinDesktopConfig() {
		return winDesktopConfig;
	}

	public void setWinDesktopConfig(WindowsDesktopConfig winDesktopConfig) {
		this.winDesktopConfig = winDesktopConfig;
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

	public List<SelectItem> getSelectablePasswordType() {
		return selectablePasswordType;
	}

	public void setSelectablePasswordType(List<SelectItem> selectablePasswordType) {
		this.selectablePasswordType = selectablePasswordType;
	}

	public List<SelectItem> getSelectablePasswordPolicyMinDevicePasswordComplexCharacters() {
		return selectablePasswordPolicyMinDevicePasswordComplexCharacters;
	}

	public void setSelectablePasswordPolicyMinDevicePasswordComplexCharacters(
			List<SelectItem> selectablePasswordPolicyMinDevicePasswordComplexCharacters) {
		this.selectablePasswordPolicyMinDevicePasswordComplexCharacters = selectablePasswordPolicyMinDevicePasswordComplexCharacters;
	}

	public List<SelectItem> getSelectablePasswordPolicyMinDevicePasswordLength() {
		return selectablePasswordPolicyMinDevicePasswordLength;
	}

	public void setSelectablePasswordPolicyMinDevicePasswordLength(
			List<SelectItem> selectablePasswordPolicyMinDevicePasswordLength) {
		this.selectablePasswordPolicyMinDevicePasswordLength = selectablePasswordPolicyMinDevicePasswordLength;
	}

	public List<SelectItem> getSelectableForbidSystemTelemetryValues() {
		return selectableForbidSystemTelemetryValues;
	}

	public void setSelectableForbidSystemTelemetryValues(List<SelectItem> selectableForbidSystemTelemetryValues) {
		this.selectableForbidSystemTelemetryValues = selectableForbidSystemTelemetryValues;
	}

	public List<SelectItem> getSelectableSafeSearchPermissionValues() {
		return selectableSafeSearchPermissionValues;
	}

	public void setSelectableSafeSearchPermissionValues(List<SelectItem> selectableSafeSearchPermissionValues) {
		this.selectableSafeSearchPermissionValues = selectableSafeSearchPermissionValues;
	}

	public void setForbidUnencryptedDevice(boolean status) {
		// This property and the next pair read and write the config's restrictions directly, so
		// they need restrictions to be non-null, as they are once the restrictions editor is open.
		winDesktopConfig.getRestrictions().setDeviceEncryption(status);
	}

	public boolean isForbidUnencryptedDevice() {
		return winDesktopConfig.getRestrictions().getDeviceEncryption();
	}

	public void setForbidStorageCard(boolean status) {
		// The form asks whether the storage card is forbidden while the restrictions store whether
		// it is allowed, so both directions negate the value.
		winDesktopConfig.getRestrictions().setAllowStorageCard(!status);
	}

	public boolean isForbidStorageCard() {
		return !winDesktopConfig.getRestrictions().getAllowStorageCard();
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

	public EasAccount getTmpEasAccount() {
		return tmpEasAccount;
	}

	public List<SelectItem> getSelectableEasMailAgeFilter() {
		return selectableEasMailAgeFilter;
	}

	public List<SelectItem> getSelectableEasSchedule() {
		return selectableEasSchedule;
	}

	public void setTmpWifi(Wifi wifi) {
		tmpWifi = wifi;
	}

	public Wifi getTmpWifi() {
		return tmpWifi;
	}

	public void setTmpEasAccount(EasAccount tmpEasAccount) {
		this.tmpEasAccount = tmpEasAccount;
	}

	public boolean isVersionEditable() {
		return this.versionEditable;
	}

	public boolean isCreateNewParam() {
		return this.createNewParam;
	}

	public void setCreateNewParam(boolean createNewParam) {
		this.createNewParam = createNewParam;
	}

	public List<SelectItem> getSelectableImapServiceType() {
		return selectableImapServiceType;
	}

	public Imap getTmpImap() {
		return tmpImap;
	}

	public List<SelectItem> getSelectableImapMailAgeFilter() {
		return selectableImapMailAgeFilter;
	}

	public List<SelectItem> getSelectableImapSchedule() {
		return selectableImapSchedule;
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

	public void setScepUseDigitalSignature(boolean scepUseDigitalSignature) {
		this.scepUseDigitalSignature = scepUseDigitalSignature;
	}

	public boolean isScepUseForKeyEncryption() {
		return scepUseForKeyEncryption;
	}

	public void setScepUseForKeyEncryption(boolean scepUseForKeyEncryption) {
		this.scepUseForKeyEncryption = scepUseForKeyEncryption;
	}

	public boolean isScepHashAlgorithmSha1() {
		return scepHashAlgorithmSha1;
	}

	public void setScepHashAlgorithmSha1(boolean scepHashAlgorithmSha1) {
		this.scepHashAlgorithmSha1 = scepHashAlgorithmSha1;
	}

	public boolean isScepHashAlgorithmSha2() {
		return scepHashAlgorithmSha2;
	}

	public void setScepHashAlgorithmSha2(boolean scepHashAlgorithmSha2) {
		this.scepHashAlgorithmSha2 = scepHashAlgorithmSha2;
	}

	public boolean isScepHashAlgorithmSha3() {
		return scepHashAlgorithmSha3;
	}

	public void setScepHashAlgorithmSha3(boolean scepHashAlgorithmSha3) {
		this.scepHashAlgorithmSha3 = scepHashAlgorithmSha3;
	}

	public List<SelectItem> getScepAlternativeSubjectTypeSelectables() {
		return scepAlternativeSubjectTypeSelectables;
	}

	public void setScepAlternativeSubjectTypeSelectables(List<SelectItem> scepAlternativeSubjectTypeSelectables) {
		this.scepAlternativeSubjectTypeSelectables = scepAlternativeSubjectTypeSelectables;
	}

	public SubjectAlternativeName getScepSubjectAlternativeName() {
		return scepSubjectAlternativeName;
	}

	public void setScepSubjectAlternativeName(SubjectAlternativeName scepSubjectAlternativeName) {
		this.scepSubjectAlternativeName = scepSubjectAlternativeName;
	}

	public List<SubjectAlternativeName> getScepSubjectAlternativeNames() {
		return scepSubjectAlternativeNames;
	}

	public void setScepSubjectAlternativeNames(List<SubjectAlternativeName> scepSubjectAlternativeNames) {
		this.scepSubjectAlternativeNames = scepSubjectAlternativeNames;
	}

	public boolean isScepAlternativeNameDialog() {
		return scepAlternativeNameDialog;
	}

	public void setScepAlternativeNameDialog(boolean scepAlternativeNameDialog) {
		this.scepAlternativeNameDialog = scepAlternativeNameDialog;
	}

	public Pkcs12Certificate getTmpClientCertificate() {
		return tmpClientCertificate;
	}

	public void setTmpClientCertificate(Pkcs12Certificate tmpClientCertificate) {
		this.tmpClientCertificate = tmpClientCertificate;
	}

	public boolean isShowClientCertPasswordDialog() {
		return showClientCertPasswordDialog;
	}

	public void setShowClientCertPasswordDialog(boolean showClientCertPasswordDialog) {
		this.showClientCertPasswordDialog = showClientCertPasswordDialog;
	}

	public String getTmpClientCertificatePassword() {
		return tmpClientCertificatePassword;
	}

	public void setTmpClientCertificatePassword(String tmpClientCertificatePassword) {
		this.tmpClientCertificatePassword = tmpClientCertificatePassword;
	}

	public List<SelectItem> getSelectableClientCertificateTargetStore() {
		return selectableClientCertificateTargetStore;
	}

	public List<SelectItem> getSelectableClientCertificateKeyLocation() {
		return selectableClientCertificateKeyLocation;
	}

	public List<SelectItem> getSelectableDeviceGuardRequirePlatformSecurityFeaturesValues() {
		return selectableDeviceGuardRequirePlatformSecurityFeaturesValues;
	}

	public void setSelectableDeviceGuardRequirePlatformSecurityFeaturesValues(
			List<SelectItem> selectableDeviceGuardRequirePlatformSecurityFeaturesValues) {
		this.selectableDeviceGuardRequirePlatformSecurityFeaturesValues = selectableDeviceGuardRequirePlatformSecurityFeaturesValues;
	}

	public List<SelectItem> getSelectableDeviceGuardLsaCfgFlags() {
		return selectableDeviceGuardLsaCfgFlags;
	}

	public void setSelectableDeviceGuardLsaCfgFlags(List<SelectItem> selectableDeviceGuardLsaCfgFlags) {
		this.selectableDeviceGuardLsaCfgFlags = selectableDeviceGuardLsaCfgFlags;
	}

	public String getTmpKeyLocation() {
		return tmpKeyLocation;
	}

	public void setTmpKeyLocation(String tmpKeyLocation) {
		this.tmpKeyLocation = tmpKeyLocation;
	}

	public String getWifiConfigSelectionType() {
		return wifiConfigSelectionType;
	}

	public void setWifiConfigSelectionType(String wifiConfigSelectionType) {
		this.wifiConfigSelectionType = wifiConfigSelectionType;
	}

	public List<SelectItem> getSelectableWifiConfigTypes() {
		return selectableWifiConfigTypes;
	}

	public void setSelectableWifiConfigTypes(List<SelectItem> selectableWifiConfigTypes) {
		this.selectableWifiConfigTypes = selectableWifiConfigTypes;
	}

	public UploadedFile getUploadedWiFiProfileFile() {
		return uploadedWiFiProfileFile;
	}

	public void setUploadedWiFiProfileFile(UploadedFile uploadedWiFiProfileFile) {
		this.uploadedWiFiProfileFile = uploadedWiFiProfileFile;
	}

	public String getUploadedWiFiProfileSsid() {
		return uploadedWiFiProfileSsid;
	}

	public void setUploadedWiFiProfileSsid(String uploadedWiFiProfileSsid) {
		this.uploadedWiFiProfileSsid = uploadedWiFiProfileSsid;
	}

	@Override
	public String getPageTitle() {
		// Returns the cached title rather than computing it, so it changes only when currentPage
		// is assigned through these handlers.
		return pageTitle;
	}

	public List<SelectItem> getScepKeyLengthSelectables() {
		return scepKeyLengthSelectables;
	}

	public void setScepKeyLengthSelectables(List<SelectItem> scepKeyLengthSelectables) {
		this.scepKeyLengthSelectables = scepKeyLengthSelectables;
	}
	// ----- end getter - setter -----
}
