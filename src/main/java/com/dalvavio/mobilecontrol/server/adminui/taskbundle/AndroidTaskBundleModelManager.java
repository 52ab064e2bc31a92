/*
 * Backs the Android task bundle editor dialogs in a view-scoped bean. init() works out which
 * features the current customer has (Knox, Android for Work (AfW), SMSec) and whether the bundle
 * is bound to Knox Mobile Enrollment (KME), zero-touch (ZTE) or an SSP AfW config.
 * onShowTaskBundleTask opens a dialog for one transition type, loads its choice lists and restores
 * the earlier selection of an existing task. onConfirmDialog then validates that selection, writes
 * it into tmpTask, appends new tasks to tmpTaskBundle and hands over to the superclass.
 * Consistency checks keep AfW and regular policies or apps from being mixed in one bundle.
 */
package com.dalvavio.mobilecontrol.server.adminui.taskbundle;

import com.dalvavio.mobilecontrol.server.adminui.settings.SspSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.ProfileContainer;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwApp;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentSettings;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentSettingsDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.customer.sspconfig.SSPProvisioningConfig;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppContainer;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.component.datatable.DataTable;

/**
 * Registered under an EL name and view scoped, so the selections held in fields survive the
 * separate requests that open and then confirm a dialog, but not a move to another view.
 */
@Named("androidTaskBundleModelManager")
@ViewScoped
public class AndroidTaskBundleModelManager extends AbstractTaskBundleModelManager {

	private static final long serialVersionUID = 1603931611662820658L;

	private static final Logger LOGGER_SUB = Logger.getLogger(AndroidTaskBundleModelManager.class);

	/**
	 * Choices for the install-profile dialog; rebuilt each time showTaskBundleTaskInstallProfile
	 * runs and searched by managed object id to restore an edited task's profile.
	 */
	protected List<AndroidProfile> androidProfilesToInstall;
	/**
	 * Unique profiles found on devices of this platform; filled in init and again when the
	 * uninstall-profile dialog opens, and searched by identifier both to restore a selection and
	 * to turn an identifier into a name.
	 */
	protected List<ProfileContainer> androidProfilesToRemove;

	/**
	 * Selections for the two profile dialogs; the confirm methods store them in tmpTask and then
	 * set them back to null.
	 */
	protected AndroidProfile selectedAndroidProfileToInstall;
	protected ProfileContainer selectedAndroidProfileToRemove;

	/**
	 * Approved AfW apps; loaded only when the install-app dialog opens with afwApp set, and
	 * searched by managed object id when an existing task is restored.
	 */
	protected List<ApprovedAfwApp> afwAppsToInstall;
	protected ApprovedAfwApp selectedAndroidAfwAppToInstall;

	/**
	 * Set in init when the session works in the MTA account or the customer has AfW configured;
	 * init never sets it back to false.
	 */
	protected boolean afwAvailable;

	/**
	 * Source of the SSP provisioning configs scanned in isTaskBundleAfwTaskBundleAndInUse.
	 */
	@Inject
	protected SspSettingsBean sspSettingsBean;

	/**
	 * Reads the auto-enrollment settings that link customers to this bundle as KME or zero-touch.
	 */
	@Inject
	private AndroidAutoEnrollmentSettingsDAO androidAutoEnrollmentSettingsDAO;

	/**
	 * True only when there are SSP customers and the bundle holds an AfW policy task and is named
	 * by an SSP provisioning config; it locks the last AfW policy task against deletion.
	 */
	protected boolean usedAsSspAfwTaskBundle;

	/**
	 * Only read and written through its accessors in this class.
	 */
	protected boolean isAfwTaskBundle;

	/**
	 * Each flag is set in init when the session works in the MTA account or the customer holds the
	 * matching license; otherwise it stays false.
	 */
	protected boolean knoxAvailable = false;
	protected boolean smSecAvailable = false;

	/**
	 * Regular app chosen in the install dialog when afwApp is false, and device app chosen in
	 * uninstall mode "0"; each is cleared after its confirm.
	 */
	protected App selectedAndroidAppToInstall;
	protected AppContainer selectedAndroidAppToRemove;

	/**
	 * Ids of customers whose auto-enrollment settings mark this bundle as KME; built in
	 * buildAutomaticallyAssignedCustomerIdsList and null until that runs.
	 */
	private Set<Long> knoxMobileEnrollmentCustomers;

	/**
	 * Set in init when a setting of the current customer marks this bundle as KME; AfW policies
	 * are then hidden from the install-profile list and the last AfW policy task cannot be
	 * deleted.
	 */
	private boolean usedAsKME;

	/**
	 * Ids of customers whose settings mark this bundle as zero-touch; init reads it to derive
	 * usedAsZTE on the MTA and unsaved-bundle path.
	 */
	private Set<Long> zeroTouchEnrollmentCustomers;

	/**
	 * Set in init from the zero-touch settings; like usedAsKME it locks the last AfW policy task.
	 */
	private boolean usedAsZTE;

	/**
	 * Runs once after injection. tmpTaskBundle, sspCustomers and the zero-touch customer set are
	 * only read after initializeExistingTaskBundles has run. usedAsSspAfwTaskBundle is computed
	 * last, because its check depends on the task list of tmpTaskBundle.
	 */
	@PostConstruct
	public void init() {
		LOGGER_SUB.debug("init()");
		// ensure these are correctly initialized before calling other initialization methods
		this.usedAsKME = false;
		this.usedAsZTE = false;
		initializeExistingTaskBundles();

		this.usedAsSspAfwTaskBundle = false;

		// The customer is loaded once and reused for the three feature checks and for the
		// auto-enrollment lookup below.
		Customer tmpCustomer = customerService.get(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);

		// An MTA working in its own account gets every feature; anyone else gets a feature only
		// when the customer's license or configuration allows it.
		if (sessionInformation.isMtaWorkingInMtaAccount() || CustomerUtils.isKnoxLicenseAvailable(tmpCustomer)) {
			knoxAvailable = true;
		}

		if (sessionInformation.isMtaWorkingInMtaAccount() || CustomerUtils.isAfwConfigured(tmpCustomer)) {
			afwAvailable = true;
		}

		if (sessionInformation.isMtaWorkingInMtaAccount() || CustomerUtils.isSmSecAvailable(tmpCustomer)) {
			smSecAvailable = true;
		}

		// Get a list of all unique profiles of all devices
		androidProfilesToRemove = Utilities.getListOfAllUniqueProfiles(deviceService,
				androidProfileService, iosProfileService, this.platform, false);

		// In the MTA account, or for a bundle without a managed object id, KME is not derived at
		// all, and ZTE comes from the assigned customers: the first one found in
		// zeroTouchEnrollmentCustomers sets usedAsZTE and stops the loop. A null set leaves the
		// flag false.
		if (sessionInformation.isMtaWorkingInMtaAccount() || tmpTaskBundle.getManagedObjectId() == null) {
			for (Customer customer : tmpTaskBundle.getAssignedCustomers()) {
				if (zeroTouchEnrollmentCustomers != null && zeroTouchEnrollmentCustomers.contains(customer.getId())) {
					this.usedAsZTE = true;
					break;
				}
			}
		} else {
			// Otherwise each setting of the current customer for this bundle is checked; a setting
			// counts as KME first and as zero-touch only if it is not KME, so one setting raises
			// at most one flag, while several settings can raise both.
			for (AndroidAutoEnrollmentSettings androidAutoEnrollmentSettings :
					androidAutoEnrollmentSettingsDAO.listByCustomerAndTaskBundle(tmpCustomer, tmpTaskBundle)) {
				if (androidAutoEnrollmentSettings.isKME()) {
					this.usedAsKME = true;
				} else if (androidAutoEnrollmentSettings.isZeroTouch()) {
					this.usedAsZTE = true;
				}
			}
		}


		// The sspCustomers check short-circuits, so the SSP config scan runs only when SSP
		// customers exist.
		this.usedAsSspAfwTaskBundle = !sspCustomers.isEmpty() && isTaskBundleAfwTaskBundleAndInUse();
	}

	/**
	 * Collects the customers whose auto-enrollment settings point at this bundle into a KME set
	 * and a zero-touch set, then adds both to automaticallyAssignedCustomerIds before the
	 * superclass adds its own. The sets are recreated on every call and stay empty for an unsaved
	 * bundle (null id). Example: settings for customer 7 (KME) and customer 9 (zero-touch) give
	 * {7} and {9}, and both ids are added.
	 */
	@Override
	protected void buildAutomaticallyAssignedCustomerIdsList() {
		this.knoxMobileEnrollmentCustomers = new HashSet<>();
		this.zeroTouchEnrollmentCustomers = new HashSet<>();
		if (this.tmpTaskBundle.getId() != null) {
			for (AndroidAutoEnrollmentSettings settings : androidAutoEnrollmentSettingsDAO
					.listByTaskBundleReferences(tmpTaskBundle)) {
				if (settings.isKME()) {
					this.knoxMobileEnrollmentCustomers.add(settings.getCustomer().getCustomerId());
				} else if (settings.isZeroTouch()) {
					this.zeroTouchEnrollmentCustomers.add(settings.getCustomer().getCustomerId());
				}
			}
		}
		automaticallyAssignedCustomerIds.addAll(knoxMobileEnrollmentCustomers);
		automaticallyAssignedCustomerIds.addAll(zeroTouchEnrollmentCustomers);
		super.buildAutomaticallyAssignedCustomerIdsList();
	}

	/**
	 * Opens the task dialog for the transition named by taskType; TransitionType.valueOf throws
	 * IllegalArgumentException for a name that is not a constant. Simple tasks only create or load
	 * tmpTask under a localized name key. Profile, app and message tasks also load their choice
	 * lists and restore the earlier selection. Unsupported types are only logged. Always returns
	 * an empty string.
	 */
	public String onShowTaskBundleTask(String taskType) {
		LOGGER_SUB.debug("onShowTaskBundleTask(" + taskType + ")");
		// Kept in a field because onConfirmDialog, validateSelection, the restore methods and
		// initializeTaskTableVariable switch on it in later calls.
		selectedTransitionType = TransitionType.valueOf(taskType);

		switch (selectedTransitionType) {
			case enroll:
				createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_enroll", selectedTransitionType);
				break;

			case install_profile:
				showTaskBundleTaskInstallProfile();
				break;

			case uninstall_profile:
				showTaskBundleTaskUninstallProfile();
				break;

			case install_app:
				showTaskBundleTaskInstallApp();
				break;

			case uninstall_app:
				showTaskBundleTaskUninstallApp();
				break;

			case send_msg:
				showTaskBundleTaskSendMessage();
				break;

			case decommission:
				createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_decommission", selectedTransitionType);
				break;

			case wipe:
				createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_wipe", selectedTransitionType);
				break;

			case container_lock:
				createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_container_lock", selectedTransitionType);
				break;

			case container_unlock:
				createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_container_unlock", selectedTransitionType);
				break;

			case container_remove_all_settings:
				createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_container_remove_all_settings",
						selectedTransitionType);
				break;

			case container_reset_password:
				createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_container_reset_password",
						selectedTransitionType);
				break;

			case trigger_smsec_scan_now:
				createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_trigger_smsec_scan", selectedTransitionType);
				break;

			default:
				LOGGER_SUB.warn("Transition type \"" + selectedTransitionType + "\" is not supported in TaskBundle");
				break;
		}

		return "";
	}


	/**
	 * Validation runs before any change, so a rejected selection leaves tmpTask and the bundle
	 * untouched. Each case writes the dialog state into tmpTask and, for a new task, appends it to
	 * the bundle. super.onConfirmDialog runs only while checkVal stays true; only the
	 * install-profile uniqueness check can clear it. A blank message and a failed validation
	 * return early, without calling super.
	 */
	@Override
	public void onConfirmDialog() {
		boolean checkVal = true;

		if (validateSelection() == false) {
			return;
		}

		// Manipulate the data in the dialog
		switch (selectedTransitionType) {
			case enroll:
				onConfirmDialogEnroll();
				break;

			case install_profile:
				checkVal = onConfirmDialogInstallProfile();
				break;

			case uninstall_profile:
				onConfirmDialogUninstallProfile();
				break;

			case install_app:
				onConfirmDialogInstallApp();
				break;

			case uninstall_app:
				onConfirmDialogUninstallApp();
				break;

			case send_msg:
				// null, empty and whitespace-only text are all rejected before anything is stored.
				if (StringUtils.isBlank(tmpSendMessage)) {
					Utilities.addGlobalMessageToContext("message_empty", FacesMessage.SEVERITY_ERROR);
					return;
				}
				onConfirmDialogSendMessage();
				break;

			case decommission:
				onConfirmDialogDecommission();
				break;

			case wipe:
				onConfirmDialogWipe();
				break;

			// These types carry no extra data, so confirming only appends a new task.
			case container_lock:
			case container_unlock:
			case container_reset_password:
			case trigger_smsec_scan_now:
				onConfirmDialogContainer();
				break;

			case container_remove_all_settings:
				onConfirmDialogContainerRemoveAllSettings();
				break;

			default:
				break;
		}

		if (checkVal) {
			super.onConfirmDialog();
		}
	}

	/**
	 * The first task cannot be deleted while the bundle is an SSP enrollment package. When the
	 * bundle is used for SSP AfW, KME or ZTE, the only remaining AfW policy task is locked too.
	 * Example: two AfW policy tasks give count 2, so either can be deleted; once one is gone,
	 * count is 1 and the other is locked. index must lie within the task list, and it must not be
	 * null, since it is unboxed.
	 */
	public boolean isTaskDeleteDisabled(Integer index) {

		if (index == 0 && usedAsSspEnrollmentPackage) {
			return true;
		}

		if (usedAsSspAfwTaskBundle || usedAsKME || usedAsZTE) {

			// Counts the tasks whose managed object is an AfW profile owner or device owner
			// configuration.
			long count = tmpTaskBundle.takeTaskBundleTasksList().stream()
					.filter(t -> t.getManagedObject() != null && t.getManagedObject() instanceof AndroidProfile)
					.map(t -> (AndroidProfile) t.getManagedObject()).filter(prof -> AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(prof.getAndroidProfileType())
							|| AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(prof.getAndroidProfileType()))
					.count();

			TaskBundleTask task = tmpTaskBundle.takeTaskBundleTasksList().get(index);

			if (task.getManagedObject() != null && task.getManagedObject() instanceof AndroidProfile &&
					((AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(((AndroidProfile) task.getManagedObject()).getAndroidProfileType())
							|| AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(((AndroidProfile) task.getManagedObject()).getAndroidProfileType()))
							&& count == 1)) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Shared append step for the confirm paths: a new task gets its position and is added to the
	 * bundle. An edited task is not added again.
	 */
	protected void onConfirmDialogContainer() {

		if (this.isNewTask) {
			setPositionForNewTask();
			tmpTaskBundle.addTaskBundleTask(tmpTask);
		}

	}

	/**
	 * For a new task this also raises containerRemoveAllSettingsSet; confirming an edited task
	 * leaves the flag as it was.
	 */
	protected void onConfirmDialogContainerRemoveAllSettings() {

		if (this.isNewTask) {
			setPositionForNewTask();
			tmpTaskBundle.addTaskBundleTask(tmpTask);
			this.containerRemoveAllSettingsSet = true;
		}
	}

	/**
	 * The wipe, decommission and enroll confirms follow the same pattern, each raising its own
	 * flag only for a new task.
	 */
	protected void onConfirmDialogWipe() {
		if (this.isNewTask) {
			setPositionForNewTask();
			tmpTaskBundle.addTaskBundleTask(tmpTask);
			this.isWipeSet = true;
		}

	}

	protected void onConfirmDialogDecommission() {
		if (this.isNewTask) {
			setPositionForNewTask();
			tmpTaskBundle.addTaskBundleTask(tmpTask);
			this.isDecommissionSet = true;
		}

	}

	/**
	 * setSendMsgContent copies the message into the task before the append step; tmpSendMessage is
	 * then cleared, so the next dialog does not show old text.
	 */
	protected void onConfirmDialogSendMessage() {
		setSendMsgContent();

		onConfirmDialogContainer();

		// Release contents
		tmpSendMessage = null;
	}

	/**
	 * selectionType "0" means an app picked from the apps found on devices, "1" a typed identifier
	 * with a container flag. Either way, the identifier and the flag go into task properties,
	 * passed with the logged-in user's name, and any other value writes nothing. Afterwards the
	 * selection and the custom inputs go back to their defaults.
	 */
	protected void onConfirmDialogUninstallApp() {
		// Manipulate the data in the dialog
		if (("0").equals(selectionType)) {
			tmpTask.setProperty("appIdentifier", selectedAndroidAppToRemove.getIdentifier(),
					sessionInformation.getLoggedInUserName());
			tmpTask.setProperty("isContainerApp", String.valueOf(selectedAndroidAppToRemove.isContainerApp()),
					sessionInformation.getLoggedInUserName());
		} else if (("1").equals(selectionType)) {
			tmpTask.setProperty("appIdentifier", tmpCustomIdentifier, sessionInformation.getLoggedInUserName());
			tmpTask.setProperty("isContainerApp", String.valueOf(tmpCustomContainerFlag), sessionInformation.getLoggedInUserName());
		}

		onConfirmDialogContainer();

		// Release selection
		selectedAndroidAppToRemove = null;
		tmpCustomIdentifier = null;
		tmpCustomContainerFlag = false;

		selectionType = ("0");
	}

	/**
	 * Which selection is stored depends on afwApp; validateSelectionInstallApp has already checked
	 * that it is set. Both selections are cleared afterwards.
	 */
	protected void onConfirmDialogInstallApp() {
		if (afwApp) {
			tmpTask.setManagedObject(selectedAndroidAfwAppToInstall);
		} else {
			tmpTask.setManagedObject(selectedAndroidAppToInstall);
		}

		onConfirmDialogContainer();

		// Release selection
		selectedAndroidAppToInstall = null;
		selectedAndroidAfwAppToInstall = null;
	}

	/**
	 * For a profile picked from the device list, both identifier and name are stored. A typed
	 * identifier stores only profileIdentifier, so getProfileNameByIdentifier finds a name only
	 * when that identifier appears in androidProfilesToRemove.
	 */
	protected void onConfirmDialogUninstallProfile() {
		// Manipulate the data in the dialog
		if (("0").equals(selectionType)) {
			tmpTask.setProperty("profileIdentifier", selectedAndroidProfileToRemove.getIdentifier(),
					sessionInformation.getLoggedInUserName());
			tmpTask.setProperty("profileName", selectedAndroidProfileToRemove.getName(),
					sessionInformation.getLoggedInUserName());
		} else if (("1").equals(selectionType)) {
			tmpTask.setProperty("profileIdentifier", tmpCustomIdentifier, sessionInformation.getLoggedInUserName());
		}

		onConfirmDialogContainer();

		// Release selection
		selectedAndroidProfileToRemove = null;
		tmpCustomIdentifier = null;

		selectionType = ("0");
	}

	/**
	 * The profile is set on tmpTask before the uniqueness check, because that check reads the
	 * task's managed object. On failure an error is shown and false makes onConfirmDialog skip
	 * super; the selection is not cleared, so the user can pick again.
	 */
	protected boolean onConfirmDialogInstallProfile() {
		tmpTask.setManagedObject(selectedAndroidProfileToInstall);

		if (!checkAssignmentUniquenessOfContainerPolicies(tmpTask)) {
			Utilities.addGlobalMessageToContext("taskbundles_bundles_error_multiple_policies_of_same_kind", FacesMessage.SEVERITY_ERROR);
			return false;
		}

		onConfirmDialogContainer();

		// Release selection
		selectedAndroidProfileToInstall = null;

		return true;
	}

	protected void onConfirmDialogEnroll() {

		if (this.isNewTask) {
			setPositionForNewTask();
			tmpTaskBundle.addTaskBundleTask(tmpTask);
			this.isEnrollSet = true;
		}
	}

	/**
	 * An existing task shows its stored message text; a new task starts with an empty string.
	 */
	protected void showTaskBundleTaskSendMessage() {

		createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_message", selectedTransitionType);
		if (isNewTask == false) {
			this.tmpSendMessage = getSendMsgContent(tmpTask);
		} else {
			this.tmpSendMessage = "";
		}
	}

	/**
	 * The selection modes and the custom inputs are reset before an existing task is restored,
	 * because setSelectedAndroidAppFromTask may overwrite selectionType, tmpCustomIdentifier and
	 * tmpCustomContainerFlag.
	 */
	protected void showTaskBundleTaskUninstallApp() {
		createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_appRemove", selectedTransitionType);

		// Select items for the kind of app selection
		selectableAppIdentifierTypes = new ArrayList<SelectItem>();

		// Apps that are already installed on a device
		selectableAppIdentifierTypes.add(new SelectItem("0", Utilities.getLocalizedMessage("general_apps")));

		// Custom identifier
		selectableAppIdentifierTypes
				.add(new SelectItem("1", Utilities.getLocalizedMessage("general_tblhdr_identifier")));

		// Set default selection
		selectionType = ("0");
		tmpCustomIdentifier = "";
		tmpCustomContainerFlag = false;

		// Get a list of all apps installed on devices of this platform
		List<InstalledApp> installedApps = deviceService.listInstalledAppsByPlatform(this.platform);

		// appsToRemove must be filled before setSelectedAndroidAppFromTask runs, since the restore
		// searches it for the stored identifier.
		appsToRemove = appService.getListOfAllUniqueApps(this.platform, installedApps);

		if (isNewTask == false) {
			setSelectedAndroidAppFromTask();
		} else {
			selectedAndroidAppToRemove = null;
		}
	}

	/**
	 * With afwApp set, the approved AfW apps are listed and the task name is set to the AfW
	 * install text, for new and existing tasks alike; otherwise the platform's apps are listed.
	 * The list matching afwApp is loaded first, because the restore searches it by managed object
	 * id.
	 */
	protected void showTaskBundleTaskInstallApp() {
		createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_appInstall", selectedTransitionType);

		// Get a list of all available apps to be installed in this platform
		if (afwApp) {
			this.afwAppsToInstall = afwAppService.list();
			this.tmpTask.setName(Utilities.getLocalizedMessage("taskbundles_bundles_typeDescr_afwAppInstall"));
		} else {
			appsToInstall = appService.listByPlatform(this.platform);
		}

		if (isNewTask == false) {
			setSelectedAndroidAppFromTask();
		} else {
			selectedAndroidAppToInstall = null;
		}
	}

	/**
	 * Same layout as the uninstall-app dialog, without the container flag. The profile list is
	 * reloaded here so that it holds the device profiles present when the dialog opens, and it has
	 * to be there before setSelectedAndroidProfileFromTask searches it.
	 */
	protected void showTaskBundleTaskUninstallProfile() {
		createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_profileRemove", selectedTransitionType);

		// Select items for the kind of profile selection
		selectableAppIdentifierTypes = new ArrayList<>();

		// Profiles that are known on devices
		selectableAppIdentifierTypes
				.add(new SelectItem("0", Utilities.getLocalizedMessage("taskbundles_task_profiles")));

		// Custom identifier
		selectableAppIdentifierTypes
				.add(new SelectItem("1", Utilities.getLocalizedMessage("general_tblhdr_identifier")));

		// Set default selection
		selectionType = ("0");
		tmpCustomIdentifier = "";

		// Get a list of all unique profiles of all devices
		androidProfilesToRemove = Utilities.getListOfAllUniqueProfiles(deviceService,
				androidProfileService, iosProfileService, this.platform, false);

		if (!isNewTask) {
			setSelectedAndroidProfileFromTask();
		} else {
			selectedAndroidProfileToRemove = null;
		}
	}

	protected void showTaskBundleTaskInstallProfile() {
		createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_profileInstallAssign", selectedTransitionType);

		// With a Dalvavio container enrollment, only container and SMSec policies may be offered.
		if (!this.isDalvavioContainerEnrollmentExisting()) {
			androidProfilesToInstall = androidProfileService.list();
		} else {
			// Dalvavio container enrollment is set as enroll task, do not allow other policies
			// apart from Dalvavio Container Policy and Sec policy.
			androidProfilesToInstall = androidProfileService.listByType(Arrays.asList(
					AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION,
					AndroidProfileType.SMSEC_CONFIGURATION));
		}

		// For a KME bundle both AfW policy types are removed from whichever list was loaded. An
		// edited task's profile is restored only if it is still in the list.
		if (this.usedAsKME) {
			androidProfilesToInstall = androidProfilesToInstall.stream().filter(a ->
					AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION != a.getAndroidProfileType() &&
							AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION != a.getAndroidProfileType()
			).collect(Collectors.toList());
		}

		if (isNewTask == false) {
			setSelectedAndroidProfileFromTask();
		} else {
			selectedAndroidProfileToInstall = null;
		}
	}

	/**
	 * Returns the name of the first device profile with this identifier, or the identifier itself
	 * when none matches. Example: an identifier "a.b" with no matching entry returns "a.b".
	 */
	protected String getProfileNameByIdentifier(String identifier) {
		Optional<ProfileContainer> result = androidProfilesToRemove.stream()
				.filter(prof -> prof.getIdentifier().equals(identifier))
				.findFirst();
		if (result.isPresent()) {
			return result.get().getName();
		}

		return identifier;
	}

	/**
	 * type is compared with the string form of the TransitionType constants; uninstall_profile and
	 * uninstall_app map to the profile and app lookups, and any other type, including null,
	 * returns the identifier unchanged.
	 */
	@Override
	public String getNameByIdentifier(String type, String identifier) {
		if (TransitionType.uninstall_profile.toString().equals(type)) {
			return getProfileNameByIdentifier(identifier);
		} else if (TransitionType.uninstall_app.toString().equals(type)) {
			return getAppNameByIdentifier(identifier);
		}
		return identifier;
	}

	/**
	 * Only the four selection dialogs are validated; every other transition passes. A failing
	 * check adds a global error message and returns false, and onConfirmDialog then returns
	 * without changes.
	 */
	protected boolean validateSelection() {
		switch (selectedTransitionType) {
			case install_profile:
				return validateSelectionInstallProfile();
			case uninstall_profile:
				return validateSelectionUninstallProfile();
			case install_app:
				return validateSelectionInstallApp();
			case uninstall_app:
				return validateSelectionUninstallApp();
			default:
				return true;

		}
	}

	/**
	 * Only mode "0" needs a picked app; a typed identifier in mode "1" is not checked here.
	 */
	protected boolean validateSelectionUninstallApp() {
		// Check if user has selected an app
		if (("0").equals(selectionType)
				&& selectedAndroidAppToRemove == null) {
			Utilities.addGlobalMessageToContext("app_not_given", FacesMessage.SEVERITY_ERROR);
			return false;
		}
		return true;
	}

	/**
	 * The selection that has to be present follows afwApp: the AfW app in AfW mode, the regular
	 * app otherwise.
	 */
	protected boolean validateSelectionInstallApp() {
		// Check if user has selected an available app
		if ((!afwApp && selectedAndroidAppToInstall == null) ||
				(afwApp && selectedAndroidAfwAppToInstall == null)) {
			Utilities.addGlobalMessageToContext("app_not_given", FacesMessage.SEVERITY_ERROR);
			return false;
		}
		return true;
	}

	protected boolean validateSelectionUninstallProfile() {
		// Check if user has selected a profile
		if (("0").equals(selectionType)
				&& selectedAndroidProfileToRemove == null) {
			Utilities.addGlobalMessageToContext("profile_not_given", FacesMessage.SEVERITY_ERROR);
			return false;
		}
		return true;
	}

	protected boolean validateSelectionInstallProfile() {
		// Check if user has selected a profile
		if (selectedAndroidProfileToInstall == null) {
			Utilities.addGlobalMessageToContext("profile_not_given", FacesMessage.SEVERITY_ERROR);
			return false;
		}
		return true;
	}

	/**
	 * Checks if the task bundle has an afw policy task and the task bundle
	 * is used in a ssp provisioning config.
	 *
	 * @return true if the task bundle contains an afw policy task and is used in a ssp provisioning config
	 */
	protected boolean isTaskBundleAfwTaskBundleAndInUse() {
		boolean used = false;
		Predicate<TaskBundleTask> isAfwPolicyTask = t -> ((t.getManagedObject() != null) && (t.getManagedObject() instanceof AndroidProfile)
				&& (AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(((AndroidProfile) t.getManagedObject()).getAndroidProfileType())
				|| AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION
				.equals(((AndroidProfile) t.getManagedObject()).getAndroidProfileType())));
		// The SSP configs are scanned only when the bundle holds an AfW policy task; without one
		// the result is false.
		boolean containsAfwTask = tmpTaskBundle.takeTaskBundleTasksList().stream().anyMatch(isAfwPolicyTask);

		if (containsAfwTask) {
			// A config without a corporate or personal bundle id does not match that kind; the
			// personal check runs first.
			Predicate<SSPProvisioningConfig> isUsedAsCorporate = cfg -> cfg.getAndroidTaskBundleIdCorporate() != null
					&& cfg.getAndroidTaskBundleIdCorporate().equals(tmpTaskBundle.getManagedObjectId());
			Predicate<SSPProvisioningConfig> isUsedAsPersonal = cfg -> cfg.getAndroidTaskBundleIdPersonal() != null
					&& cfg.getAndroidTaskBundleIdPersonal().equals(tmpTaskBundle.getManagedObjectId());
			// True when any provisioning config names this bundle's managed object id as its
			// personal or corporate Android bundle; an empty config list gives false.
			used = sspSettingsBean.getSspProvisioningConfigs().stream()
					.anyMatch(isUsedAsPersonal.or(isUsedAsCorporate));
		}
		return used;
	}

	/**
	 * Restores the dialog selection from the stored task: install uses the task's managed object
	 * id (null when the task has no object), uninstall uses the appIdentifier and isContainerApp
	 * properties. All three are read up front, but only what the transition needs is used.
	 */
	protected void setSelectedAndroidAppFromTask() {
		LOGGER_SUB.info("setSelectedAndroidAppFromTask()");

		Long managedObjectId = null;
		if (tmpTask.getManagedObject() != null) {
			managedObjectId = tmpTask.getManagedObject().getManagedObjectId();
		}

		String identifier = tmpTask.getPropertyValue("appIdentifier");
		String isContainerApp = tmpTask.getPropertyValue("isContainerApp");

		switch (selectedTransitionType) {
			case install_app:
				selectedAndroidAppFromTaskInstallApp(managedObjectId);
				break;
			case uninstall_app:
				selectedAndroidAppFromTaskUninstallApp(identifier, isContainerApp);
				break;
			default:
				break;
		}
	}

	/**
	 * A stored identifier that matches an app found on devices selects that app in mode "0".
	 * Otherwise mode "1" is chosen, and the identifier and the container flag parsed by
	 * BooleanParser fill the custom inputs. A null identifier is only logged, leaving the defaults
	 * set by showTaskBundleTaskUninstallApp.
	 */
	protected void selectedAndroidAppFromTaskUninstallApp(String identifier, String isContainerApp) {
		if (identifier != null) {
			Optional<AppContainer> result = appsToRemove.stream()
					.filter(app -> app.getIdentifier().equals(identifier))
					.findFirst();
			if (result.isPresent()) {
				selectedAndroidAppToRemove = result.get();
				selectionType = "0";
			} else {
				selectionType = "1";
				tmpCustomIdentifier = identifier;
				tmpCustomContainerFlag = BooleanParser.isValueTrue(isContainerApp);
			}
		} else {
			LOGGER_SUB.error("identifier for android uninstall app is null, task bundle task id: "
					+ tmpTask.getTaskBundleTaskId());
		}
	}

	/**
	 * Picks the app with the same managed object id from the list matching afwApp; with no match,
	 * including a null id, the selection keeps its previous value.
	 */
	protected void selectedAndroidAppFromTaskInstallApp(Long managedObjectId) {
		if (afwApp) {
			Optional<ApprovedAfwApp> result = afwAppsToInstall.stream()
					.filter(app -> app.getManagedObjectId().equals(managedObjectId))
					.findFirst();
			if (result.isPresent()) {
				selectedAndroidAfwAppToInstall = result.get();
			}
		} else {
			Optional<App> result = appsToInstall.stream()
					.filter(app -> app.getManagedObjectId().equals(managedObjectId))
					.findFirst();
			if (result.isPresent()) {
				selectedAndroidAppToInstall = result.get();
			}
		}
	}

	/**
	 * Same split as setSelectedAndroidAppFromTask: install restores by managed object id,
	 * uninstall by the profileIdentifier property.
	 */
	protected void setSelectedAndroidProfileFromTask() {
		LOGGER_SUB.info("setSelectedAndroidProfileFromTask()");

		Long managedObjectId = null;
		if (tmpTask.getManagedObject() != null) {
			managedObjectId = tmpTask.getManagedObject().getManagedObjectId();
		}

		String identifier = tmpTask.getPropertyValue("profileIdentifier");

		switch (selectedTransitionType) {
			case install_profile:
				selectedAndroidProfileFromTaskInstallProfile(managedObjectId);
				break;
			case uninstall_profile:
				selectedAndroidProfileFromTaskUninstallProfile(identifier);
				break;
			default:
				break;
		}
	}

	/**
	 * A stored identifier that matches a device profile selects it in mode "0"; otherwise mode "1"
	 * shows it as a custom identifier. A null identifier is only logged.
	 */
	protected void selectedAndroidProfileFromTaskUninstallProfile(String identifier) {
		if (identifier != null) {

			Optional<ProfileContainer> result = androidProfilesToRemove.stream()
					.filter(profile -> profile.getIdentifier().equals(identifier))
					.findFirst();
			if (result.isPresent()) {
				selectedAndroidProfileToRemove = result.get();
				selectionType = "0";
			} else {
				selectionType = "1";
				tmpCustomIdentifier = identifier;
			}
		} else {
			LOGGER_SUB.error("identifier for android uninstall profile task is null, task bundle task id: "
					+ tmpTask.getTaskBundleTaskId());
		}
	}

	/**
	 * Only a profile still in androidProfilesToInstall can be restored; with no match the
	 * selection keeps its previous value.
	 */
	protected void selectedAndroidProfileFromTaskInstallProfile(Long managedObjectId) {
		Optional<AndroidProfile> result = androidProfilesToInstall.stream()
				.filter(profile -> profile.getManagedObjectId().equals(managedObjectId))
				.findFirst();
		if (result.isPresent()) {
			selectedAndroidProfileToInstall = result.get();
		}
	}

	/**
	 * With a Dalvavio container enrollment, only the dedicated check decides. Otherwise tasks are
	 * counted by kind, and the bundle passes only if it does not mix AfW tasks with non-AfW tasks,
	 * does not assign both a device owner and a profile owner AfW policy, has no approved AfW app
	 * under a non-AfW enrollment and no regular app under an AfW enrollment. Example: one AfW
	 * policy and one regular app give counts 1 and 1, so the mix rule fails and an error is shown.
	 */
	@Override
	protected boolean checkTaskbundleConsistency() {
		boolean status = true;

		// Dalvavio container enrollment bundles are checked by their own rules instead of the
		// Android Enterprise mix rules.
		if (isDalvavioContainerEnrollmentExisting()) {
			status = checkTaskbundleConsistencyForDalvavioContainerEnrollment();
		} else {
			// Predicate and mapper for each kind of task to filter on them
			Predicate<TaskBundleTask> managedObjectNotNull = tbt ->
					tbt.getManagedObject() != null;

			// Tasks without a managed object match none of these predicates and are never counted.
			Predicate<TaskBundleTask> isApprovedAfwAppTask = managedObjectNotNull.and(tbt ->
					ManagedObjectType.afwapprovedapp.equals(tbt.getManagedObject().getManagedObjectType()));
			Predicate<TaskBundleTask> isAppTask = managedObjectNotNull.and(tbt ->
					ManagedObjectType.app.equals(tbt.getManagedObject().getManagedObjectType()));
			Predicate<TaskBundleTask> isAndroidProfileTask = managedObjectNotNull.and(tbt ->
					tbt.getManagedObject() instanceof AndroidProfile);
			Function<TaskBundleTask, AndroidProfile> androidProfileMapper = mo ->
					(AndroidProfile) mo.getManagedObject();
			Predicate<AndroidProfile> isAfwPolicy = ap -> AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(ap.getAndroidProfileType()) ||
					AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(ap.getAndroidProfileType());


			// Check that the bundle does not contain both afw and non-afw tasks
			long afwPolicyTaskCount = tmpTaskBundle.takeTaskBundleTasksList().stream()
					.filter(isAndroidProfileTask)
					.map(androidProfileMapper)
					.filter(isAfwPolicy)
					.count();
			long nonAfwPolicyTaskCount = tmpTaskBundle.takeTaskBundleTasksList().stream()
					.filter(isAndroidProfileTask)
					.map(androidProfileMapper)
					.filter(isAfwPolicy.negate())
					.count();
			long approvedAfwAppTaskCount = tmpTaskBundle.takeTaskBundleTasksList().stream()
					.filter(isApprovedAfwAppTask)
					.count();
			long appTaskCount = tmpTaskBundle.takeTaskBundleTasksList().stream()
					.filter(isAppTask)
					.count();

			// AfW policies and approved AfW apps form one group; regular apps and other Android
			// policies form the other.
			boolean containsAfwTask = afwPolicyTaskCount > 0 || approvedAfwAppTaskCount > 0;
			boolean containsNonAfwTasks = appTaskCount > 0 || nonAfwPolicyTaskCount > 0;

			// Passes when at most one group is present; a bundle with neither passes too.
			boolean afwConsistency = !containsAfwTask || !containsNonAfwTasks;

			// Each further rule is ANDed in as "condition false or rule holds", so it applies only
			// when its condition holds, and one failing rule is enough to make the result false.
			afwConsistency &= !isAssignAfwDeviceOwnerPolicyTaskExisting() || !isAssignAfwProfileOwnerPolicyTaskExisting();
			afwConsistency &= !isNonAfwEnrollment() || approvedAfwAppTaskCount <= 0;
			afwConsistency &= !isAfwEnrollment() || appTaskCount <= 0;

			if (!afwConsistency) {
				Utilities.addGlobalMessageToContext(
						"taskbundles_bundles_error_inconsistency_tasks_mixedAfw",
						FacesMessage.SEVERITY_ERROR);
			}

			status = afwConsistency;
		}
		return status;
	}

	/**
	 * True when any task matches the TransitionUtils test for an Android Dalvavio container policy
	 * assignment; false for an empty bundle.
	 */
	@Override
	public boolean isDalvavioContainerPolicyAssignmentExisting() {
		return tmpTaskBundle.takeTaskBundleTasksList().stream().anyMatch(TransitionUtils.IS_DALVAVIO_CONTAINER_POLICY_ASSIGNMENT_ANDROID);
	}

	/**
	 * A task is invalid next to a Dalvavio container enrollment when either TransitionUtils test
	 * matches it: the general incompatible-task test or the Android incompatible-object test.
	 */
	@Override
	protected boolean isTaskInvalidForDalvavioContainerEnrollment(TaskBundleTask task) {
		return (TransitionUtils.IS_DALVAVIO_CONTAINER_INCOMPATIBLE_TASK.test(task)
				|| TransitionUtils.IS_DALVAVIO_CONTAINER_INCOMPATIBLE_OBJECT_ANDROID.test(task));
	}

	/**
	 * Only one Dalvavio container policy and one SMSec policy may be assigned per bundle; the task
	 * itself is skipped by equals so re-confirming an edited task is not rejected. Tasks without
	 * an object or that are not profile installs always pass.
	 */
	@Override
	boolean checkAssignmentUniquenessOfContainerPolicies(TaskBundleTask task) {
		ManagedObject taskObj = task.getManagedObject();
		if (taskObj != null && TransitionType.install_profile.equals(task.getTransitionType())) {
			if (ManagedObjectType.androidProfile.equals(taskObj.getManagedObjectType())
					&& !AndroidProfileType.SMSEC_CONFIGURATION.equals(((AndroidProfile) taskObj).getAndroidProfileType())
					&& !AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(((AndroidProfile) taskObj).getAndroidProfileType())) {
				// Other policies are not filtered
				return true;
			}
			// Only pairs of the same type fail. Example: with an SMSec policy task already in the
			// bundle, a second SMSec task is rejected, while a container policy task is still
			// accepted.
			for (TaskBundleTask t : tmpTaskBundle.takeTaskBundleTasksList()) {
				ManagedObject oldObj = t.getManagedObject();
				if (oldObj != null && ManagedObjectType.androidProfile.equals(oldObj.getManagedObjectType())) {
					if (!task.equals(t)
							&& ((AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(((AndroidProfile) oldObj).getAndroidProfileType())
							&& AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(((AndroidProfile) taskObj).getAndroidProfileType()))
							|| (AndroidProfileType.SMSEC_CONFIGURATION.equals(((AndroidProfile) oldObj).getAndroidProfileType())
							&& AndroidProfileType.SMSEC_CONFIGURATION.equals(((AndroidProfile) taskObj).getAndroidProfileType())))) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public List<AndroidProfile> getAndroidProfilesToInstall() {
		return androidProfilesToInstall;
	}

	public void setAndroidProfilesToInstall(List<AndroidProfile> androidProfilesToInstall) {
		this.androidProfilesToInstall = androidProfilesToInstall;
	}

	public List<ProfileContainer> getAndroidProfilesToRemove() {
		return androidProfilesToRemove;
	}

	public void setAndroidProfilesToRemove(List<ProfileContainer> androidProfilesToRemove) {
		this.androidProfilesToRemove = androidProfilesToRemove;
	}

	public AndroidProfile getSelectedAndroidProfileToInstall() {
		return selectedAndroidProfileToInstall;
	}

	public void setSelectedAndroidProfileToInstall(AndroidProfile selectedAndroidProfileToInstall) {
		this.selectedAndroidProfileToInstall = selectedAndroidProfileToInstall;
	}

	public ProfileContainer getSelectedAndroidProfileToRemove() {
		return selectedAndroidProfileToRemove;
	}

	public void setSelectedAndroidProfileToRemove(ProfileContainer selectedAndroidProfileToRemove) {
		this.selectedAndroidProfileToRemove = selectedAndroidProfileToRemove;
	}

	public List<ApprovedAfwApp> getAfwAppsToInstall() {
		return afwAppsToInstall;
	}

	public void setAfwAppsToInstall(List<ApprovedAfwApp> afwAppsToInstall) {
		this.afwAppsToInstall = afwAppsToInstall;
	}

	public ApprovedAfwApp getSelectedAndroidAfwAppToInstall() {
		return selectedAndroidAfwAppToInstall;
	}

	public void setSelectedAndroidAfwAppToInstall(ApprovedAfwApp selectedAndroidAfwAppToInstall) {
		this.selectedAndroidAfwAppToInstall = selectedAndroidAfwAppToInstall;
	}

	public boolean isAfwAvailable() {
		return afwAvailable;
	}

	public void setAfwAvailable(boolean afwAvailable) {
		this.afwAvailable = afwAvailable;
	}

	public boolean isUsedAsSspAfwTaskBundle() {
		return usedAsSspAfwTaskBundle;
	}

	public void setUsedAsSspAfwTaskBundle(boolean usedAsSspAfwTaskBundle) {
		this.usedAsSspAfwTaskBundle = usedAsSspAfwTaskBundle;
	}

	/**
	 * Exposed as the bean property afwTaskBundle, since the accessor names drop the field's is
	 * prefix.
	 */
	public boolean isAfwTaskBundle() {
		return isAfwTaskBundle;
	}

	public void setAfwTaskBundle(boolean isAfwTaskBundle) {
		this.isAfwTaskBundle = isAfwTaskBundle;
	}

	public boolean isKnoxAvailable() {
		return knoxAvailable;
	}

	public void setKnoxAvailable(boolean knoxAvailable) {
		this.knoxAvailable = knoxAvailable;
	}

	public boolean isSmSecAvailable() {
		return smSecAvailable;
	}

	public void setSmSecAvailable(boolean smSecAvailable) {
		this.smSecAvailable = smSecAvailable;
	}

	public App getSelectedAndroidAppToInstall() {
		return selectedAndroidAppToInstall;
	}

	public void setSelectedAndroidAppToInstall(App selectedAndroidAppToInstall) {
		this.selectedAndroidAppToInstall = selectedAndroidAppToInstall;
	}

	public AppContainer getSelectedAndroidAppToRemove() {
		return selectedAndroidAppToRemove;
	}

	public void setSelectedAndroidAppToRemove(AppContainer selectedAndroidAppToRemove) {
		this.selectedAndroidAppToRemove = selectedAndroidAppToRemove;
	}

	/**
	 * Points dialogTable at the data table of the open dialog, looked up by client id in the
	 * current view, so it needs a current FacesContext. install_app picks the AfW or the regular
	 * apps table by afwApp. For other transitions dialogTable keeps its previous value, and an id
	 * that is not found gives null.
	 */
	@Override
	void initializeTaskTableVariable() {
		switch (selectedTransitionType) {
			case install_profile:
				dialogTable = (DataTable) FacesContext.getCurrentInstance().getViewRoot().
						findComponent("showTaskBundleDialogForm:installAndroidProfileTable");
				break;
			case uninstall_profile:
				dialogTable = (DataTable) FacesContext.getCurrentInstance().getViewRoot().
						findComponent("showTaskBundleDialogForm:removeAndroidProfileTable");
				break;
			case install_app:
				if (afwApp) {
					dialogTable = (DataTable) FacesContext.getCurrentInstance().getViewRoot().
							findComponent("showTaskBundleDialogForm:installAndroidAfwAppsTable");
				} else {
					dialogTable = (DataTable) FacesContext.getCurrentInstance().getViewRoot().
							findComponent("showTaskBundleDialogForm:installAndroidAppsTable");
				}
				break;
			case uninstall_app:
				dialogTable = (DataTable) FacesContext.getCurrentInstance().getViewRoot().
						findComponent("showTaskBundleDialogForm:removeAndroidAppTable");
				break;
			default:
		}
	}

	/**
	 * Both flags are computed in init and only read afterwards.
	 */
	public boolean isUsedAsKME() {
		return this.usedAsKME;
	}

	public boolean isUsedAsZTE() {
		return this.usedAsZTE;
	}
}
