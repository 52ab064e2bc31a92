package com.dalvavio.mobilecontrol.server.adminui.adminusers;

import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUserUtils;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.mdmuser.MdmUserService;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * View scoped, so the admin list, the MTA count and the pending delete target survive postbacks of
 * the same view. They must stay Serializable.
 */
@Named("adminUserListManager")
@ViewScoped
public class AdminUserListManager implements Serializable {
	private static final long serialVersionUID = -5349839549831667687L;

	private static final Logger LOGGER = Logger.getLogger(AdminUserListManager.class);

	@Inject
	private MdmUserService adminUserService;

	@Inject
	private SessionParams params;

	@Inject
	private SessionInformation sessionInfo;

	@Inject
	private SystemProperties systemProperties;

	// adminUser list
	private List<MdmUser> adminUsers;
	// filter for adminUsers
	private List<MdmUser> filteredAdminUser;
	
	// number of non external users; needed for MTA accounts
	protected long numberOfNonExternalUsersForMta;

	// the adminUser to be deleted
	private MdmUser tmpAdminUser;

	// delete dialog
	private boolean showDeleteDialog = false;

	/**
	 * Init-Method to set the page-data
	 */
	@PostConstruct
	public void init() {
		LOGGER.debug("init()");

		// navigate to the index page when running in central UI
		if (systemProperties.isCentralUI()) {
			Utilities.navigateToPage("/content/index.xhtml");
		}

		// If loading fails, adminUsers stays null and numberOfNonExternalUsersForMta stays 0. The
		// last-local-admin check then never sees a count of 1.
		try {
			this.adminUsers = adminUserService.list();
			// The count must be recomputed whenever the list is loaded, because
			// checkDeleteAdminUser relies on it to protect the last local admin.
			this.numberOfNonExternalUsersForMta = MdmUserUtils.countNonExternalAdminUsers(adminUsers);
		} catch (PersistenceOperationException e) {
			LOGGER.error(String.format("%s: %s", "database error while loading adminUserList", e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}
	}

	public boolean checkAdminUserCreate(boolean methodCallByUi) {
		return SecurityUtilities.hasUserSufficientRights("USER_CREATE", methodCallByUi);
	}

	public boolean checkAdminUserShow(boolean methodCallByUi) {
		return SecurityUtilities.hasUserSufficientRights("USER_SHOW", methodCallByUi);
	}

	public boolean checkAdminUserUpdate(boolean methodCallByUi) {
		return SecurityUtilities.hasUserSufficientRights("USER_UPDATE", methodCallByUi);
	}

	/**
	 * EventListener to handle a click on a cell on the adminUserTable
	 * 
	 * @return nextPage
	 */
	public String onShowAdminUser() {
		LOGGER.debug("onShowAdminUser()");

		params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
		Long adminUserId = params.getParamAsLong("smc_param_objectId");
		Boolean editMode = params.getParamAsBoolean("smc_param_editMode");

		// check the user rights to the given mode
		if (adminUserId != null && editMode) {
			// editMode
			if (!checkAdminUserUpdate(false)) {
				return "";
			}
		} else if (adminUserId != null && !editMode) {
			// show mode
			if (!checkAdminUserShow(false)) {
				return "";
			}
		} else if (params.getParamAsBoolean("smc_param_createNew")) {
			// create mode
			if (!checkAdminUserCreate(false)) {
				return "";
			}
		}

		// Reached when the rights check for the chosen mode passes, and also when none of the
		// three modes matched.
		return "/content/adminusers/showAdminUser.xhtml?faces-redirect=true";
	}

	/**
	 * Check if the current user has the requested and sufficient rights to delete an adminUser
	 * 
	 * @param methodCallByUi Is this method called by UI
	 * @param id Id of adminuser to be deleted
	 * @param guid guid of adminUser to be deleted
	 * @return True if current user can delete user
	 */
	public boolean checkDeleteAdminUser(boolean methodCallByUi, Long id, String guid) {
		if (!SecurityUtilities.hasUserSufficientRights("USER_DELETE", methodCallByUi)) {
			return false;
		}

		// An admin may never delete their own account, whatever rights they hold.
		if (id.equals(sessionInfo.getLoggedInUserId())) {
			// an admin must not delete himself
			return false;
		}

		boolean lastLocalAdmin = false;
		// A blank guid marks a local, non-external admin. Only local admins fall under the
		// last-admin rule below.
		boolean adminToDeleteLocal = StringUtils.isBlank(guid);

		// The last-local-admin rule applies only while working in an MTA account. Elsewhere the
		// count is ignored.
		if (sessionInfo.isMtaWorkingInMtaAccount()) {
			// in MTA the last local (non external) admin must not be deleted
			lastLocalAdmin = numberOfNonExternalUsersForMta == 1;
		}

		// With the rights check passed and not deleting oneself, an external admin can always be
		// deleted. A local one can be deleted unless it is the last local admin in MTA.
		if (adminToDeleteLocal) {
			return !lastLocalAdmin;
		} else {
			return true;
		}
	}

	/**
	 * EventListener to handle a click on a cell on the adminUserTable to delete a user
	 * 
	 * @param id Id of adminuser to be deleted
	 * @param guid guid of adminUser to be deleted
	 * @return nextPage
	 */
	public String onDeleteAdminUser(Long id, String guid) {
		LOGGER.debug("onDeleteAdminUser()");

		// An empty outcome keeps the current page. Rights are checked before anything is loaded.
		if (!checkDeleteAdminUser(false, id, guid)) {
			return "";
		}

		if (id == null) {
			return "";
		}

		try {
			// The loaded user is kept in view scope so the confirmation handler deletes exactly
			// this object.
			this.tmpAdminUser = adminUserService.get(id);
		} catch (ObjectNotFoundException e) {
			LOGGER.error(String.format("%s: %s", "could not find user with id " + id, e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
			Utilities.addGlobalMessageToContext("could_not_delete", FacesMessage.SEVERITY_ERROR);
			return "";
		}

		// The dialog opens only after the user was found, so confirming always has a target.
		this.showDeleteDialog = true;
		return "";
	}

	/**
	 * EventListener to handle a confirmation from the DeleteDialog for a adminUser
	 * 
	 * @return nextPage
	 */
	public String onConfirmDeleteAdminUser() {
		LOGGER.debug("onConfirmDeleteAdminUser()");
		// The dialog is closed first, so any of the failures below still leaves it hidden.
		showDeleteDialog = false;
		try {
			this.adminUserService.delete(this.tmpAdminUser);
		} catch (ConcurrentModificationException e) {
			LOGGER.error(String.format("%s: %s", "concurrency issue while saving adminUser with name "
					+ this.tmpAdminUser.getLoginName(), e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		} catch (PersistenceOperationException e) {
			LOGGER.error(String.format("%s: %s", "database error while saving adminUser with name "
					+ this.tmpAdminUser.getLoginName(), e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		} catch (ObjectNotFoundException e) {
			LOGGER
					.error(String
							.format(
									"%s: %s",
									"database error while saving. maybe the adminUser has been deleted in the meanwhile "
											+ this.tmpAdminUser.getLoginName(), e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}
		// The pending target is cleared after every attempt, successful or not.
		tmpAdminUser = null;
		// reloadData
		try {
			// Reload so the list and the local-admin count reflect the deletion before the next
			// delete check.
			this.adminUsers = adminUserService.list();
			this.numberOfNonExternalUsersForMta = MdmUserUtils.countNonExternalAdminUsers(adminUsers);
		} catch (PersistenceOperationException e) {
			LOGGER.error(String.format("%s: %s", "database error while loading adminUserList", e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}

		Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_INFO);

		return "/content/adminusers/listAdminUsers.xhtml?faces-redirect=true";
	}

	/**
	 * Generates the lastSeen status label
	 * 
	 * @param lastSeenDate Date of last seen
	 * @return lastSeen status label
	 */
	public String lastSeenStateFilter(Date lastSeenDate) {
		return Utilities.lastSeenStateFilter(lastSeenDate);
	}

	/**
	 * Invoked if Cancel options in delete dialog was clicked
	 */
	public void onCancelDeleteDialog() {
		showDeleteDialog = false;
	}

	// getter and setter
	public SessionParams getParams() {
		return params;
	}

	public void setParams(SessionParams params) {
		this.params = params;
	}

	public List<MdmUser> getAdminUsers() {
		return adminUsers;
	}

	public void setAdminUsers(List<MdmUser> adminUsers) {
		this.adminUsers = adminUsers;
	}

	public List<MdmUser> getFilteredAdminUser() {
		return filteredAdminUser;
	}

	public void setFilteredAdminUser(List<MdmUser> filteredAdminUser) {
		this.filteredAdminUser = filteredAdminUser;
	}

	public MdmUser getTmpAdminUser() {
		return tmpAdminUser;
	}

	public void setTmpAdminUser(MdmUser tmpAdminUser) {
		this.tmpAdminUser = tmpAdminUser;
	}

	public boolean isShowDeleteDialog() {
		return showDeleteDialog;
	}

	public void setShowDeleteDialog(boolean showDeleteDialog) {
		this.showDeleteDialog = showDeleteDialog;
	}

	/**
	 * This exposes the MTA local-admin count, refreshed on every list load.
	 */
	public long getNumberOfNonExternalUsers() {
		return numberOfNonExternalUsersForMta;
	}
}
