/*
 * Backs the Windows IoT profile list page as a view-scoped, serializable bean. It loads the
 * profile list once at construction and exposes it, with a filtered list, to the page. It also
 * routes the show, delete, duplicate and transfer actions. Each action first runs a matching check
 * method: when methodCallByUi is false, a failed check calls SecurityUtilities.rejectRequest,
 * while the page can call the same check with true just to get the boolean. Deletion takes two
 * steps: onDeletePolicy loads the profile into tmpPolicy and raises one dialog flag, then
 * onConfirmDeletePolicy deletes that stored tmpPolicy, so the calls must come in that order.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.windowsiot;

import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectHasAssignedObjectsException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windowsiotpolicy.WindowsIotPolicy;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.windowsiotpolicy.WindowsIotPolicyService;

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

/**
 * list and action window of WindowsIOT profiles
 */
@ViewScoped
@Named("windowsIotPolicyListManager")
public class WindowsIotPolicyListManager implements Serializable {

	/**
	 * Kept because the bean implements Serializable, which view-scoped beans need.
	 */
	private static final long serialVersionUID = -6177159918753855916L;

	private static final Logger	LOGGER					= Logger.getLogger(WindowsIotPolicyListManager.class);


	/**
	 * Filled from the request in onShowPolicy and read there as flags that choose which right to
	 * check.
	 */
	@Inject
	private SessionParams							params;

	/**
	 * Supplies the current customer id for ownership checks and the user name for log messages,
	 * and receives the profile type before a transfer.
	 */
	@Inject
	private SessionInformation						sessionInfo;

	@Inject
	private WindowsIotPolicyService 				windowsIotPolicyService;

	@Inject
	private UserBean								userBean;


	/**
	 * Set in init and reloaded after delete and duplicate; it stays null if the first load fails.
	 */
	private List<WindowsIotPolicy>	policies;

	/**
	 * Only read and written through its accessors in this class.
	 */
	private List<WindowsIotPolicy>	filteredpolicies;

	/**
	 * Profile picked for delete or duplicate. onDeletePolicy fills it and onConfirmDeletePolicy
	 * reads it, clearing it once the delete path reaches the reload.
	 */
	private WindowsIotPolicy		tmpPolicy;

	/**
	 * onDeletePolicy raises at most one of these dialog flags, and onConfirmNotDeletableDialog
	 * lowers all four.
	 */
	private boolean								showDeleteDialog								= false;

	private boolean								showNotDeletableAssignedObjectsDialog			= false;

	private boolean								showNotDeletablePartOfTaskBundleDialog			= false;

	/**
	 * Changed only through its setter; no action method here sets it.
	 */
	private boolean								showNotDeletablePartOfSspGroupSettingDialog	= false;

	/**
	 * Only read and written through its accessors in this class.
	 */
	private List<Customer>                      referenceCustomers;

	@PostConstruct
	public void init() {
		LOGGER.debug("init()");
		// Runs before any data is loaded.
		userBean.checkSmcLicense(LOGGER);

		try {
				// On a database error the field keeps its previous value, null on a fresh bean,
				// and a global error message replaces the list.
				this.policies = windowsIotPolicyService.list();
		} catch (PersistenceOperationException e) {
			LOGGER.error("could not load windows iot profile list for " + sessionInfo.getLoggedInUserName() + " - database error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}

	}

	public List<WindowsIotPolicy>  getPolicies() {
		return this.policies;
	}

	/**
	 * Named setPolicys, so under bean naming rules it forms a property "policys" separate from the
	 * read-only "policies".
	 */
	public void setPolicys(List<WindowsIotPolicy>  policies) {
		this.policies = policies;
	}


	/**
	 * show policy
	 *
	 * @param methodCallByUi
	 * @return
	 */
	public boolean checkShowPolicy(boolean methodCallByUi) {
		// Passes methodCallByUi on to SecurityUtilities, whereas the edit and delete checks call
		// rejectRequest themselves.
		return SecurityUtilities.hasUserSufficientRights("WINDOWS_IOT_PROFILE_SHOW", methodCallByUi);
	}

	/**
	 * edit policy
	 *
	 * @param methodCallByUi
	 * @return
	 */
	public boolean checkEditPolicy(boolean methodCallByUi, WindowsIotPolicy profile) {
		// Needs the update right and a profile owned by the current customer. A null profile
		// yields false before getCustomer is reached because && short-circuits. Example: a profile
		// of customer 7 in a session for customer 9 yields false.
		boolean status = SecurityUtilities.hasUserSufficientRights("WINDOWS_IOT_PROFILE_UPDATE") && profile != null
				&& profile.getCustomer().getCustomerId().equals(this.sessionInfo.getCurrentCustomerId());

		// Only server-side calls (methodCallByUi false) are rejected; UI calls simply get false.
		if (!status && !methodCallByUi) {
			SecurityUtilities.rejectRequest();
		}

		return status;
	}

	/**
	 * add policy
	 *
	 * @param methodCallByUi
	 * @return
	 */
	public boolean checkCreatePolicy(boolean methodCallByUi) {
		return SecurityUtilities.hasUserSufficientRights("WINDOWS_IOT_PROFILE_CREATE", methodCallByUi);
	}

	public String onShowPolicy(final WindowsIotPolicy  policy) {
		LOGGER.debug("onShowPolicy()");

		// Copies this request's parameters so the flags below reflect the current request.
		this.params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

		// createNew is tested first, so a request with both flags set needs only the create right.
		if (this.params.getParamAsBoolean("smc_param_createNew")) {
			if (!checkCreatePolicy(false)) {
				return "";
			}
		} else if (this.params.getParamAsBoolean("smc_param_editMode")) {
			if (!checkEditPolicy(false, policy)) {
				return "";
			}
		} else {
			// Always true in this branch, because both flags were already found false above; it
			// leads to the show-right check.
			if (!this.params.getParamAsBoolean("smc_param_createNew") && !this.params.getParamAsBoolean("smc_param_editMode")) {
				if (!checkShowPolicy(false)) {
					return "";
				}
			}
		}

		// The policy argument serves only the edit check; the redirect makes the container page
		// load in a fresh request.
		return "/content/profiles/windows_iot/showProfileContainer.xhtml?faces-redirect=true";
	}


	/**
	 * delete policy
	 *
	 * @param methodCallByUi
	 * @return
	 */
	public boolean checkDeletePolicy(boolean methodCallByUi, WindowsIotPolicy profile) {
		boolean status = SecurityUtilities.hasUserSufficientRights("WINDOWS_IOT_PROFILE_DELETE") && profile != null
				&& profile.getCustomer().getCustomerId().equals(this.sessionInfo.getCurrentCustomerId());

		if (!status && !methodCallByUi) {
			SecurityUtilities.rejectRequest();
		}

		return status;
	}

	public String onDeletePolicy(final Long policyId) {
		LOGGER.debug("onDeletePolicy");

		if (policyId == null) {
			return "";
		}

		try {
			// Passes the taskBundles and assignedObjects attributes, which the emptiness tests
			// below then read.
			this.tmpPolicy = this.windowsIotPolicyService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(policyId, false, false, new Object[] { ManagedObject_.taskBundles, ManagedObject_.assignedObjects });

			// The id comes from the request, so ownership is checked on the loaded object.
			if (!checkDeletePolicy(false, this.tmpPolicy)) {
				return "";
			}

		} catch (final ObjectNotFoundException e) {
			LOGGER.error(String.format("%s: %s","could not load windows iot profile with id " + policyId, e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
			Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
			return "";
		} catch (PersistenceOperationException | NonUniqueException e) {
			LOGGER.error("could not load windows iot profile with id " + policyId + " - database error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			return "";
		}

		// Assigned objects are tested first, so a profile with both assigned objects and task
		// bundles shows only the assigned-objects dialog. Only a profile with neither opens the
		// delete confirmation.
		if (CollectionUtils.isNotEmpty(this.tmpPolicy.getAssignedObjects())) {
			this.showNotDeletableAssignedObjectsDialog = true;
		} else if (CollectionUtils.isNotEmpty(this.tmpPolicy.getTaskBundles())) {
			this.showNotDeletablePartOfTaskBundleDialog = true;
		} else {
			this.showDeleteDialog = true;
		}

		return "";
	}

	/**
	 * close dialog for not deletable objects
	 *
	 * @return
	 */
	public String onConfirmNotDeletableDialog() {
		LOGGER.debug("onConfirmNotDeletableDialog()");
		// Lowers every flag, so this one method closes whichever dialog is open.
		this.showDeleteDialog = false;
		this.showNotDeletableAssignedObjectsDialog = false;
		this.showNotDeletablePartOfTaskBundleDialog = false;
		this.showNotDeletablePartOfSspGroupSettingDialog = false;
		return "";
	}


	public String onConfirmDeletePolicy() {
		LOGGER.debug("onConfirmDeletePolicy()");
		// Lowered first so the dialog stays hidden even when the check or delete below fails.
		this.showDeleteDialog = false;

		// Checked again at confirm time because tmpPolicy was stored by an earlier request.
		if (!checkDeletePolicy(false, this.tmpPolicy)) {
			return "";
		}

		if (this.tmpPolicy != null) {
			try {
				this.windowsIotPolicyService.delete(this.tmpPolicy);
			} catch (ConcurrentModificationException e) {
				LOGGER.error(String.format("%s: %s","could not delete windows iot profile with name " + this.tmpPolicy.getName() + " - concurrency issue", e.getMessage()));
				LOGGER.debug("Stacktrace of caught error", e);
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			} catch (PersistenceOperationException e) {
				LOGGER.error("could not delete windows iot profile with name " + this.tmpPolicy.getName() + " - database error", e);
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			} catch (final ManagedObjectHasAssignedObjectsException e) {
				LOGGER.trace(e);
				LOGGER.error(String.format("%s: %s","could not delete app with id " +
						   this.tmpPolicy.getName() + " - it has assigned objects", e.getMessage()));
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
				return "";
			} catch (final ManagedObjectPartOfTaskBundleException e) {
				LOGGER.trace(e);
				LOGGER.error(String.format("%s: %s","could not delete profile with id " +
						   this.tmpPolicy.getName() + " - it is part of taskbundle", e.getMessage()));
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
				return "";
			}
		}

		// Cleared so a later confirm finds null and fails the delete check.
		this.tmpPolicy = null;

		try {
			// Reloaded so the list reflects the deletion; a load failure adds an error message and
			// keeps the old list.
			this.policies = windowsIotPolicyService.list();
		} catch (PersistenceOperationException e) {
			LOGGER.error("could not load windows iot profile list for " + sessionInfo.getLoggedInUserName() + " - database error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}

		Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_INFO);

		// The redirect loads the list page in a new request.
		return "/content/profiles/windows_iot/listProfiles.xhtml?faces-redirect=true";
	}



	public boolean checkDuplicatePolicy(boolean methodCallByUi) {
		// Follows the same pattern as the other checks: a false result rejects the request only
		// when methodCallByUi is false.
		boolean status = SecurityUtilities.hasUserSufficientRights("WINDOWS_IOT_PROFILE_CREATE");

		if (!status && !methodCallByUi) {
			SecurityUtilities.rejectRequest();
		}

		return status;
	}

	public String onDuplicatePolicy(final Long policyId) {
		LOGGER.debug("onDuplicatePolicy()");

		if (!checkDuplicatePolicy(false)) {
			return "";
		}

		try {
			// Passes an empty attribute array, since this path reads neither task bundles nor
			// assigned objects.
			this.tmpPolicy = this.windowsIotPolicyService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(policyId, false, false, new Object[] {});

			// The returned copy's name fills the success message.
			WindowsIotPolicy copied = this.windowsIotPolicyService.duplicate(this.tmpPolicy);

			Utilities.addGlobalMessageToContext("profile_duplicated", new String[] { copied.getName() }, FacesMessage.SEVERITY_INFO);
		} catch (NonUniqueException e) {
			LOGGER.error(String.format("%s: %s","could not duplicate " + this.tmpPolicy, e.getMessage()));
			Utilities.addGlobalMessageToContext("config_windowsphone_profile_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
			return "";
		} catch (Exception e) {
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			LOGGER.error("could not duplicate " + this.tmpPolicy, e);
			return "";
		}

		try {
			// Reloaded so the new copy appears; the empty outcome keeps the user on the same page.
			this.policies = this.windowsIotPolicyService.list();
		} catch (PersistenceOperationException e) {
			LOGGER.error("could not load windows iot profile list for " + sessionInfo.getLoggedInUserName() + " - database error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}

		return "";
	}

	public boolean checkAssignPolicy(boolean methodCallByUi) {
		// Needs the transfer right, and isMtaWorkingInMtaAccount must be false.
		boolean status =  SecurityUtilities.hasUserSufficientRights("WINDOWS_IOT_PROFILE_TRANSFER")
				&& !sessionInfo.isMtaWorkingInMtaAccount();

		if (!status && !methodCallByUi) {
			SecurityUtilities.rejectRequest();
		}

		return status;
	}

	/**
	 * assign a profile to another customer
	 *
	 * @return
	 */
	public String onAssignPolicy() {
		LOGGER.debug("onAssignPolicy()");

		if (!this.checkAssignPolicy(false)) {
			return "";
		}

		// Stores the platform on the session before redirecting, since the transfer page loads in
		// a new request.
		this.sessionInfo.setProfileType(OsPlatform.windowsiot);

		return "/content/profiles/windows_iot/transferProfile.xhtml?faces-redirect=true";
	}

	/**
	 * Lowers only the confirm-delete flag; tmpPolicy keeps the loaded profile until it is
	 * replaced.
	 */
	public void onCancelDialogAction() {
		this.showDeleteDialog = false;
	}


	public List<WindowsIotPolicy>  getFilteredpolicies() {
		return filteredpolicies;
	}

	public void setFilteredpolicies(List<WindowsIotPolicy>  filteredpolicies) {
		this.filteredpolicies = filteredpolicies;
	}

	public WindowsIotPolicy getTmpPolicy() {
		return tmpPolicy;
	}

	public void setTmpPolicy(WindowsIotPolicy tmpPolicy) {
		this.tmpPolicy = tmpPolicy;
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

	public boolean isShowNotDeletablePartOfSspGroupSettingDialog() {
		return showNotDeletablePartOfSspGroupSettingDialog;
	}

	/**
	 * The only place in this class that changes this flag.
	 */
	public void setShowNotDeletablePartOfSspGroupSettingDialog(boolean showNotDeletablePartOfSsp) {
		this.showNotDeletablePartOfSspGroupSettingDialog = showNotDeletablePartOfSsp;
	}

	public List<Customer> getReferenceCustomers() {
		return referenceCustomers;
	}

	public void setReferenceCustomers(List<Customer> referenceCustomers) {
		this.referenceCustomers = referenceCustomers;
	}
}
