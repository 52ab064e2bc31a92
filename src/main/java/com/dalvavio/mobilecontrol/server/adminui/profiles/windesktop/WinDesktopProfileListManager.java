/*
 * View-scoped JSF backing bean for the Windows desktop profile list page. It loads the profile
 * list when constructed, checks user rights before each show, create, edit, delete, duplicate or
 * transfer action, and reloads the list after a change. Deletion takes two requests:
 * onDeleteProfile stores the chosen profile in tmpProfile and opens one of three dialogs, then
 * onConfirmDeleteProfile deletes that stored profile. Duplication also overwrites tmpProfile, so a
 * duplicate between the two delete steps changes which profile a confirm would target. The three
 * show-flags hold dialog state between requests until a confirm or cancel handler clears them.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.windesktop;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectHasAssignedObjectsException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile_;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.windesktopprofile.WindowsDesktopProfileService;

import java.io.Serializable;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;

/**
 * Manager class for windows desktop profile list.
 */
@ViewScoped
@Named("winDesktopProfileListManager")
public class WinDesktopProfileListManager implements Serializable, PageTitle {
	private static final long serialVersionUID = -880839363733437839L;
	private static final Logger LOGGER = Logger.getLogger(WinDesktopProfileListManager.class);

	@Inject
	private SessionParams params;

	@Inject
	private SessionInformation sessionInfo;

	@Inject
	private WindowsDesktopProfileService windowsDesktopProfileService;

	@Inject
	private UserBean userBean;

	@Inject
	private PrimeFaces primeFaces;

	@Inject
	protected FacesContextService facesContextService;

	/**
	 * Stays null if the first load in init fails, and keeps its previous contents when a later
	 * reload fails.
	 */
	private List<WindowsDesktopProfile> profiles;
	/**
	 * Only set and read through its getter and setter; no method here reads it.
	 */
	private List<WindowsDesktopProfile> filteredprofiles;
	/**
	 * Selection shared across requests: set by onDeleteProfile and onDuplicateProfile, read by
	 * onConfirmDeleteProfile, and cleared after a deletion attempt that does not end in an
	 * assigned-objects or task-bundle exception.
	 */
	private WindowsDesktopProfile tmpProfile;
	private boolean showDeleteDialog = false;
	private boolean showNotDeletableAssignedObjectsDialog = false;
	private boolean showNotDeletablePartOfTaskBundleDialog = false;
	private String pageTitle;

	@PostConstruct
	public void init() {
		LOGGER.debug("init()");
		// The license check runs before anything is loaded.
		userBean.checkSmcLicense(LOGGER);
		try {
			// On a persistence error the page still builds, showing a global error message, and
			// the title is still set below.
			profiles = windowsDesktopProfileService.list();
		} catch (PersistenceOperationException e) {
			LOGGER.error("could not load windows desktop profile list for " + sessionInfo.obfuscateLoggedInUserName() + " - database error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}
		// The title is two localized messages joined by " - ".
		pageTitle = facesContextService.getLocalizedMessage("config_general_showPolicies_caption") + " - " + facesContextService.getLocalizedMessage("general_tblhdr_windowsDesktop");
	}

	public List<WindowsDesktopProfile> getProfiles() {
		return profiles;
	}

	public void setProfiles(final List<WindowsDesktopProfile> profiles) {
		this.profiles = profiles;
	}

	public boolean checkShowProfile(final boolean methodCallByUi) {
		// Only the show right is checked; unlike edit and delete, this check does not compare
		// customers.
		return SecurityUtilities.hasUserSufficientRights("WINDOWS_DESKTOP_PROFILE_SHOW", methodCallByUi);
	}

	public boolean checkEditProfile(final boolean methodCallByUi, final WindowsDesktopProfile profile) {
		// The conditions short-circuit, so a null profile never reaches getCustomer(). For
		// example, with the update right granted, a profile of customer 7 viewed while the
		// session's current customer is 5 yields false.
		boolean status = SecurityUtilities.hasUserSufficientRights("WINDOWS_DESKTOP_PROFILE_UPDATE")
				&& profile != null
				&& profile.getCustomer().getCustomerId().equals(sessionInfo.getCurrentCustomerId());
		// Server-side calls (methodCallByUi false) are rejected outright; UI calls just receive
		// false, for example to hide a control.
		if (!status && !methodCallByUi) {
			SecurityUtilities.rejectRequest();
		}
		return status;
	}

	public boolean checkCreateProfile(final boolean methodCallByUi) {
		return SecurityUtilities.hasUserSufficientRights("WINDOWS_DESKTOP_PROFILE_CREATE", methodCallByUi);
	}

	public String onShowProfile(final WindowsDesktopProfile winDesktopProfile) {
		LOGGER.debug("onShowProfile()");

		// The request parameters must be copied first, because the flags below are read from
		// params.
		params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

		// Page authorization
		if (params.getParamAsBoolean("smc_param_createNew")) {
			// Create mode takes precedence over edit mode if both flags are set. An empty outcome
			// keeps the user on the current page.
			if (!checkCreateProfile(false)) {
				return "";
			}
		} else if (params.getParamAsBoolean("smc_param_editMode")) {
			// The passed profile is used only here, for the customer ownership check.
			if (!checkEditProfile(false, winDesktopProfile)) {
				return "";
			}
		} else if (!params.getParamAsBoolean("smc_param_createNew") && !params.getParamAsBoolean("smc_param_editMode")) {
			// Reached when neither flag is set, so plain viewing needs only the show right.
			if (!checkShowProfile(false)) {
				return "";
			}
		}
		return "/content/profiles/windesktop/showProfileContainer.xhtml?faces-redirect=true";
	}

	public boolean checkDeleteProfile(final boolean methodCallByUi, final WindowsDesktopProfile profile) {
		// Same rule as checkEditProfile, but with the delete right.
		boolean status = SecurityUtilities.hasUserSufficientRights("WINDOWS_DESKTOP_PROFILE_DELETE") && profile != null
				&& profile.getCustomer().getCustomerId().equals(sessionInfo.getCurrentCustomerId());
		if (!status && !methodCallByUi) {
			SecurityUtilities.rejectRequest();
		}
		return status;

	}

	public String onDeleteProfile(final Long id) {
		LOGGER.debug("onDeleteProfile");
		if (id == null) {
			return "";
		}

		Long numberOfAssignedObjects = 0L;
		// get the object to delete
		try {
			// The taskBundles attribute is passed so that the emptiness check on getTaskBundles()
			// below works on this loaded instance. tmpProfile is assigned before the rights check,
			// so it holds this profile even when the rights check rejects the request.
			tmpProfile = windowsDesktopProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id, false, false, WindowsDesktopProfile_.taskBundles);
			// count the assigned objects
			numberOfAssignedObjects = windowsDesktopProfileService.countAssignedObjectsByManagedObjectIdAndCustomerId(id);
			// The rights check comes after the load because it needs the profile's customer.
			if (!checkDeleteProfile(false, tmpProfile)) {
				return "";
			}

		} catch (ObjectNotFoundException e) {
			LOGGER.error(String.format("%s: %s", "could not load windows desktop profile with id " + id, e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);

			Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
			return "";
		} catch (PersistenceOperationException | NonUniqueException e) {
			LOGGER.error("could not load windows desktop profile with id " + id + " - database error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			return "";
		}

		// check whether the profile can be deleted
		if (numberOfAssignedObjects > 0) {
			showNotDeletableAssignedObjectsDialog = true;
			primeFaces.executeScript("PF('notDeletableAssignedObjectsDialogWidgetVar').show();");
		} else if (CollectionUtils.isNotEmpty(tmpProfile.getTaskBundles())) {
			showNotDeletablePartOfTaskBundleDialog = true;
			primeFaces.executeScript("PF('notDeletableTaskBundleDialogWidgetVar').show();");
		} else {
			showDeleteDialog = true;
			// The dialog is re-rendered before it is shown so that it reflects the newly selected
			// tmpProfile.
			primeFaces.ajax().update("listWinDesktopProfilesForm:winDesktopProfileDeleteDialog");
			// open the dialog
			primeFaces.executeScript("PF('deleteDialog').show();");
			primeFaces.focus("listWinDesktopProfilesForm:dialogConfirmBtn");
		}

		return "";
	}

	public String onConfirmNotDeletableDialog() {
		LOGGER.debug("onConfirmNotDeletableDialog()");

		// Clears all three flags, so any open dialog state is reset by this single handler.
		showDeleteDialog = false;
		showNotDeletableAssignedObjectsDialog = false;
		showNotDeletablePartOfTaskBundleDialog = false;

		return "";
	}

	public String onConfirmDeleteProfile() {
		LOGGER.debug("onConfirmDeleteProfile()");
		showDeleteDialog = false;

		// The rights check is repeated because the confirm arrives as a separate request. A null
		// tmpProfile fails this check and leads to rejectRequest.
		if (!checkDeleteProfile(false, tmpProfile)) {
			return "";
		}

		if (tmpProfile != null) {
			// delete the currently selected profile
			try {
				// Concurrency and persistence errors only log and add an error message; execution
				// then continues to the clear, reload and redirect below.
				windowsDesktopProfileService.delete(tmpProfile);
			} catch (ConcurrentModificationException e) {
				LOGGER.error(String.format("%s: %s", "could not delete windows desktop profile with name " + tmpProfile.getName() + " - concurrency issue", e.getMessage()));
				LOGGER.debug("Stacktrace of caught error", e);
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			} catch (PersistenceOperationException e) {
				LOGGER.error("could not delete windows desktop profile with name " + tmpProfile.getName() + " - database error", e);
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			} catch (ManagedObjectHasAssignedObjectsException e) {
				LOGGER.error(String.format("%s: %s", "could not delete app with id " + tmpProfile.getName() + " - it has assigned objects",
						e.getMessage()));
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
				// These two cases return without clearing tmpProfile or reloading the list.
				return "";
			} catch (ManagedObjectPartOfTaskBundleException e) {
				LOGGER.error(String.format("%s: %s", "could not delete profile with id " + tmpProfile.getName() + " - it is part of taskbundle",
						e.getMessage()));
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
				return "";
			}

		}
		tmpProfile = null;

		// read list again
		try {
			// The list is reloaded so that the redirected page no longer shows the deleted
			// profile.
			profiles = windowsDesktopProfileService.list();
		} catch (PersistenceOperationException e) {
			LOGGER.error("could not load windows desktop profile list for " + sessionInfo.obfuscateLoggedInUserName() + " - database error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}
		Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_INFO);
		return "/content/profiles/windesktop/listProfiles.xhtml?faces-redirect=true";
	}

	public boolean checkDuplicateProfile(final boolean methodCallByUi) {
		// Only the create right is needed; the loaded profile's customer is not compared with the
		// session's.
		boolean status = SecurityUtilities.hasUserSufficientRights("WINDOWS_DESKTOP_PROFILE_CREATE");
		if (!status && !methodCallByUi) {
			SecurityUtilities.rejectRequest();
		}
		return status;
	}

	public String onDuplicateProfile(final Long id) {
		LOGGER.debug("onDuplicateProfile()");

		if (!checkDuplicateProfile(false)) {
			return "";
		}

		// get profile
		try {
			// No task bundle attribute is passed here, unlike in the delete lookup. A failed
			// lookup is handled by the generic Exception branch.
			tmpProfile = windowsDesktopProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id, false, false);

			WindowsDesktopProfile copied = windowsDesktopProfileService.duplicate(tmpProfile);

			// The copy's name is passed as the message argument.
			Utilities.addGlobalMessageToContext("profile_duplicated", new String[] { copied.getName() }, FacesMessage.SEVERITY_INFO);

		} catch (NonUniqueException e) {
			// tmpProfile may still hold an earlier profile or null if the lookup itself failed, so
			// the logged value is whatever was last assigned.
			LOGGER.error(String.format("%s: %s", "could not duplicate " + tmpProfile, e.getMessage()));
			Utilities.addGlobalMessageToContext("config_windowsphone_profile_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
			return "";
		} catch (Exception e) {
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			LOGGER.error("could not duplicate " + tmpProfile, e);
			return "";
		}

		// read the list again
		try {
			profiles = windowsDesktopProfileService.list();
		} catch (PersistenceOperationException e) {
			LOGGER.error("could not load windows desktop profile list for " + sessionInfo.obfuscateLoggedInUserName() + " - database error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}
		// The page stays in place; only the reloaded list changes.
		return "";
	}

	public boolean checkAssignProfile(final boolean methodCallByUi) {
		boolean status = SecurityUtilities.hasUserSufficientRights("WINDOWS_DESKTOP_PROFILE_TRANSFER")
				&& !sessionInfo.isMtaWorkingInMtaAccount();
		if (!status && !methodCallByUi) {
			SecurityUtilities.rejectRequest();
		}
		return status;
	}

	public String onAssignProfile() {
		LOGGER.debug("onAssignProfile()");

		if (!checkAssignProfile(false)) {
			return "";
		}

		// The windowsdesktop platform is stored in the session before the redirect to the transfer
		// page.
		sessionInfo.setProfileType(OsPlatform.windowsdesktop);

		return "/content/profiles/windesktop/transferProfile.xhtml?faces-redirect=true";
	}

	public void onCancelDialogAction() {
		// Only the delete dialog flag is cleared; the two not-deletable flags are reset only by
		// onConfirmNotDeletableDialog.
		showDeleteDialog = false;
	}

	public List<WindowsDesktopProfile> getFilteredprofiles() {
		return filteredprofiles;
	}

	public void setFilteredprofiles(final List<WindowsDesktopProfile> filteredprofiles) {
		this.filteredprofiles = filteredprofiles;
	}

	public WindowsDesktopProfile getTmpProfile() {
		return tmpProfile;
	}

	public void setTmpProfile(final WindowsDesktopProfile tmpProfile) {
		this.tmpProfile = tmpProfile;
	}

	public boolean isShowDeleteDialog() {
		return showDeleteDialog;
	}

	public boolean isShowNotDeletableAssignedObjectsDialog() {
		return showNotDeletableAssignedObjectsDialog;
	}

	public boolean isShowNotDeletablePartOfTaskBundleDialog() {
		return showNotDeletablePartOfTaskBundleDialog;
	}

	@Override
	public String getPageTitle() {
		// Returns the title built in init; it is null if called before init has run.
		return pageTitle;
	}
}
