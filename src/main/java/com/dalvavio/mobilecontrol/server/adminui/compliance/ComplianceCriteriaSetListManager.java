package com.dalvavio.mobilecontrol.server.adminui.compliance;

import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet_;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.compliance.ComplianceCriteriaSetService;
import com.dalvavio.mobilecontrol.server.session.service.devicegroup.DeviceGroupService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * View-scoped backing bean for the compliance criteria set list: holds the loaded sets, the state
 * of the delete dialog and the set chosen to take over device groups from a deleted set.
 */
@Named("complianceCriteriaSetListManager")
@ViewScoped
public class ComplianceCriteriaSetListManager implements Serializable {

	private static final long serialVersionUID = -5876119315595237680L;

	private static final Logger LOGGER = Logger.getLogger(ComplianceCriteriaSetListManager.class);
	
	
	@Inject
	private SessionInformation sessionInformation;

	@Inject
	private ComplianceCriteriaSetService complianceCriteriaSetService;

	@Inject
	private DeviceGroupService deviceGroupService;

	@Inject
	private SessionParams params;
	
	@Inject
	private UserBean userBean;

	private List<ComplianceCriteriaSet> complianceCriteriaSets;

	private List<ComplianceCriteriaSet> filteredComplianceCriteriaSets;

	// to store device groups, released by criteria set to delete
	Set<DeviceGroup> tmpEmployeeDeviceGroups;
	Set<DeviceGroup> tmpCorporateDeviceGroups;
	
	private List<SelectItem> selectableComplianceCriteriaSets;

	/**
	 * Id of the set that receives the device groups of the deleted set; defaults to the first
	 * selectable entry.
	 */
	private Long selectedComplianceCriteraSet;

	ComplianceCriteriaSet tmpComplianceCriteriaSet;

	// if true, show delete dialog box
	private boolean showDeleteDialog = false;
	
	
	
	/**
	 * Loads entries to show in compliance criteria set list.
	 */
	@PostConstruct
	public void init() {
		LOGGER.debug("init()");

		// On a database error the list stays null, so later size() calls in
		// checkDeleteComplianceCriteriaSet would throw.
		try {
			complianceCriteriaSets = complianceCriteriaSetService.list();
		} catch (PersistenceOperationException e) {
			LOGGER.error(String.format("%s: %s", "could not load complianceList - Database error", e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
		}
	}

	/**
	 * Checks if the current user has the necessary rights to update a compliance criteria set.
	 * 
	 * @param methodCallByUi
	 *            - {@code true} if the method is directly called by an UI component, {@code false} otherwise
	 * @return {@code true} if the user has the necessary rights, {@code false} otherwise
	 */
	public boolean checkUpdateComplianceCriteriaSet(boolean methodCallByUi) {
		return SecurityUtilities.hasUserSufficientRights("COMPLIANCECRITERIASET_UPDATE", methodCallByUi);
	}
	
	/**
	 * Checks if the current user has the necessary rights to delete a compliance criteria set
	 * and more than one compliance criteria set exists.
	 * 
	 * @param methodCallByUi
	 *            - {@code true} if the method is directly called by an UI component, {@code false} otherwise
	 * @return {@code true} if deletion is allowed, {@code false} otherwise
	 */
	public boolean checkDeleteComplianceCriteriaSet(boolean methodCallByUi) {
		// At least two sets must exist, so the last remaining set can never be deleted and a
		// replacement is always available for its device groups.
		return SecurityUtilities.hasUserSufficientRights("COMPLIANCECRITERIASET_DELETE", methodCallByUi) && complianceCriteriaSets.size() > 1;
	}

	/**
	 * Loads the compliance criteria set to delete, collects the replacement candidates for its
	 * assigned device groups and opens the delete confirmation dialog.
	 */
	public String onDeleteComplianceCriteriaSet(Long id) {
		LOGGER.debug("onDeleteComplianceCriteriaSet()");

		// Rights are checked again here because the action can be invoked without the UI having
		// hidden the button.
		if (!checkDeleteComplianceCriteriaSet(false)) {
			return StringUtils.EMPTY;
		}

		if (id == null) {
			return StringUtils.EMPTY;
		}

		try {
			// Both device group associations are fetched eagerly because they are read after the
			// load, in this and the confirm request.
			tmpComplianceCriteriaSet = complianceCriteriaSetService.get(id, true, new Object[]{ComplianceCriteriaSet_.employeeDeviceGroups, ComplianceCriteriaSet_.corporateDeviceGroups});

			tmpCorporateDeviceGroups = tmpComplianceCriteriaSet.getCorporateDeviceGroups();
			tmpEmployeeDeviceGroups = tmpComplianceCriteriaSet.getEmployeeDeviceGroups();
			
			selectableComplianceCriteriaSets = new ArrayList<>();
			
			// A replacement list is only built when some device group still uses this set;
			// otherwise the dialog opens with an empty list.
			if(!tmpCorporateDeviceGroups.isEmpty() || !tmpEmployeeDeviceGroups.isEmpty()) {
				
				for (ComplianceCriteriaSet set : complianceCriteriaSetService.list()) {
				
					if(!tmpComplianceCriteriaSet.getComplianceCriteriaSetId().equals(set.getComplianceCriteriaSetId())) {
				
						// Double quotes in names become two single quotes, e.g. 'A "B"' shows as
						// "A ''B''", so the label cannot break quoted markup or script.
						selectableComplianceCriteriaSets.add(new SelectItem(set.getComplianceCriteriaSetId(), StringUtils.replace(set.getName(), "\"", "''"), null, false, true));
					}
				}
				
				// Safe to take index 0 only because the delete check guaranteed another set
				// exists; if list() returned only this set, get(0) would throw.
				selectedComplianceCriteraSet = (Long) selectableComplianceCriteriaSets.get(0).getValue();
			
			}
			
			// Opened only after loading succeeded; on an exception the dialog stays closed and an
			// error message is shown instead.
			showDeleteDialog = true;

		} catch (ObjectNotFoundException e) {

			LOGGER.error(String.format("%s: %s", "could not find compliance criteria set with id " + id, e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);

			Utilities.addGlobalMessageToContext("could_not_delete_item", FacesMessage.SEVERITY_ERROR);

		} catch (PersistenceOperationException poe) {

			LOGGER.error(String.format("%s: %s", "could not find compliance criteria set with id " + id + ". There is something wrong with the database", poe.getMessage()));
			LOGGER.debug("Stacktrace of caught error", poe);

			Utilities.addGlobalMessageToContext("could_not_delete_item", FacesMessage.SEVERITY_ERROR);
		}

		return StringUtils.EMPTY;
	}
	
	/**
	 * Deletes the compliance criteria set in the deletion view and reloads the
	 * list of compliance criteria sets.
	 *
	 */
	public String onConfirmDeleteComplianceCriteriaSet() {

		LOGGER.info("onConfirmDeleteComplianceCriteriaSet()");

		// The dialog is closed first so that it does not reopen on any of the early returns below.
		showDeleteDialog = false;
		
		
		if (!checkDeleteComplianceCriteriaSet(false)) {
			return StringUtils.EMPTY;
		}

		List<Long> corporateIds = new ArrayList<>();
		List<Long> employeeIds = new ArrayList<>();

		// Relies on onDeleteComplianceCriteriaSet having run in the same view; otherwise these
		// sets are null.
		for (DeviceGroup group : tmpCorporateDeviceGroups) {
			corporateIds.add(group.getDeviceGroupId());
		}
		
		for (DeviceGroup group : tmpEmployeeDeviceGroups) {
			employeeIds.add(group.getDeviceGroupId());
		}

		try {
			
			// Device groups are reassigned before the delete so no group is left pointing at a
			// removed set.
			if (!corporateIds.isEmpty()) {
				deviceGroupService.changeCorporateComplianceCriteriaSetForDeviceGroups(corporateIds, selectedComplianceCriteraSet);
			}
			
			if (!employeeIds.isEmpty()) {
				deviceGroupService.changeEmployeeComplianceCriteriaSetForDeviceGroups(employeeIds, selectedComplianceCriteraSet);
			}
			
			// Reloaded after reassignment so the entity passed to delete reflects the changed
			// associations and current version.
			tmpComplianceCriteriaSet = complianceCriteriaSetService.get(tmpComplianceCriteriaSet.getComplianceCriteriaSetId());

		} catch (ObjectNotFoundException onf) {
			
			LOGGER.error(String.format("%s: %s", "could not delete complianceCriteriaSet - the entity does not exist", onf.getMessage()));
			LOGGER.debug("Stacktrace of caught error", onf);

			Utilities.addGlobalMessageToContext("action_not_executed", FacesMessage.SEVERITY_ERROR);

			return StringUtils.EMPTY;
			
		} catch (PersistenceOperationException | NonUniqueException poe) {
			// If reassignment fails nothing is deleted; groups reassigned before the failure keep
			// their new set.
			return logActionNotExecuted(poe);
		}catch (ConcurrentModificationException cme) {

			LOGGER.error(String.format("%s: %s", "could not delete compliance criteria set with id. Concurrency issue", cme.getMessage()));
			LOGGER.debug("Stacktrace of caught error", cme);

			Utilities.addGlobalMessageToContext("could_not_delete_item", FacesMessage.SEVERITY_ERROR);

			return StringUtils.EMPTY;
		}
			
		try {

			complianceCriteriaSetService.delete(tmpComplianceCriteriaSet);

		} catch (ConcurrentModificationException cme) {
			
			LOGGER.error(String.format("%s: %s", "could not delete complianceCriteriaSet - already deleted in other transaction", cme.getMessage()));
			LOGGER.debug("Stacktrace of caught error", cme);

			Utilities.addGlobalMessageToContext("could_not_delete_item", FacesMessage.SEVERITY_ERROR);

			return StringUtils.EMPTY;
			
		} catch (PersistenceOperationException poe) {
			return logActionNotExecuted(poe);
		}

		// Cleared so a later confirm in the same view cannot act on the deleted set.
		tmpComplianceCriteriaSet = null;

		// reload complianceSet list
		try {
			// A failed reload keeps the old list, but the success message and redirect still
			// follow because the delete itself succeeded.
			complianceCriteriaSets = complianceCriteriaSetService.list();
		} catch (PersistenceOperationException e) {
			LOGGER.error(String.format("%s: %s", "could not load complianceList - Database error", e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
		}

		Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_INFO);

		return "/content/compliance/listComplianceCriteriaSets.xhtml?faces-redirect=true";

	}
	
	/**
	 * Shared handler for database and uniqueness failures during delete; always returns an empty
	 * outcome so the page stays.
	 */
	private String logActionNotExecuted(RuntimeException poe) {
		LOGGER.error(String.format("%s: %s", "could not delete complianceCriteriaSet - there is something wrong with the database", poe.getMessage()));
		LOGGER.debug("Stacktrace of caught error", poe);

		Utilities.addGlobalMessageToContext("action_not_executed", FacesMessage.SEVERITY_ERROR);

		return StringUtils.EMPTY;
	}

	/**
	 * Close dialog without deleting
	 */
	public void onCancelDeleteDialog() {
		showDeleteDialog = false;
	}
	
	/**
	 * Duplicates a compliance criteria set identified by id.
	 * 
	 * @return Either empty string or the redirect to the compliance criteria set list page.
	 */
	public String onDuplicateComplianceCriteriaSet(Long id) {

		LOGGER.debug("onDuplicateTaskBundle()");

		if (!checkComplianceCriteriaSetCreate(false)) {
			return StringUtils.EMPTY;
		}

		try {
			tmpComplianceCriteriaSet = complianceCriteriaSetService.get(id, true, new Object[]{ComplianceCriteriaSet_.complianceCriterias, ComplianceCriteriaSet_.corporateDeviceGroups, ComplianceCriteriaSet_.employeeDeviceGroups});
		} catch (ObjectNotFoundException e1) {
			LOGGER.error(String.format("%s: %s", "could not find compliance criteria set with id " + id, e1.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e1);

			Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);

			return StringUtils.EMPTY;
		} catch (PersistenceOperationException e1) {
			LOGGER.error(String.format("%s: %s", "could not load compliance criteria set for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e1.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e1);

			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

			return StringUtils.EMPTY;
		}

		try {

			// A name clash of the copy is reported as NonUniqueException and shown as its own
			// message; any other failure falls through to the generic handler.
			ComplianceCriteriaSet copied = complianceCriteriaSetService.duplicate(tmpComplianceCriteriaSet);

			Utilities.addGlobalMessageToContext("compliance_criteria_set_duplicated", new String[]{copied.getName()}, FacesMessage.SEVERITY_INFO);
		} catch (NonUniqueException e) {
			Utilities.addGlobalMessageToContext("compliance_name_already_exists", FacesMessage.SEVERITY_ERROR);

			LOGGER.info(String.format("%s: %s", "could not save compianceCriteriaSet, its name is not unique.", e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);

			return StringUtils.EMPTY;
		} catch (Exception e) {
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			LOGGER.error("could not duplicate " + tmpComplianceCriteriaSet, e);
			return StringUtils.EMPTY;
		}

		// reload complianceSet list
		try {
			complianceCriteriaSets = complianceCriteriaSetService.list();
		} catch (PersistenceOperationException e) {
			LOGGER.error(String.format("%s: %s", "could not load complianceList - Database error", e.getMessage()));
			LOGGER.error("Stacktrace of caught error", e);
		}

		return "/content/compliance/listComplianceCriteriaSets.xhtml?faces-redirect=true";
	}

	/**
	 * Checks if the current user has the necessary rights to create a compliance criteria set.
	 * 
	 * @param methodCallByUi
	 *            - {@code true} if the method is directly called by an UI component, {@code false} otherwise
	 * @return {@code true} if the user has the necessary rights, {@code false} otherwise
	 */
	public boolean checkComplianceCriteriaSetCreate(boolean methodCallByUi) {
		return SecurityUtilities.hasUserSufficientRights("COMPLIANCECRITERIASET_CREATE", methodCallByUi);
	}
	
	/**
	 * Checks if the current user has the necessary rights to show a compliance criteria set.
	 * 
	 * @param methodCallByUi
	 *            - {@code true} if the method is directly called by an UI component, {@code false} otherwise
	 * @return {@code true} if the user has the necessary rights, {@code false} otherwise
	 */
	public boolean checkComplianceCriteriaSetShow(boolean methodCallByUi) {		
		return SecurityUtilities.hasUserSufficientRights("COMPLIANCECRITERIASET_SHOW", methodCallByUi);
	}

	/**
	 * Checks if the current user has the necessary rights to update a compliance criteria set.
	 * 
	 * @param methodCallByUi
	 *            - {@code true} if the method is directly called by an UI component, {@code false} otherwise
	 * @return {@code true} if the user has the necessary rights, {@code false} otherwise
	 */
	public boolean checkComplianceCriteriaSetUpdate(boolean methodCallByUi) {		
		return SecurityUtilities.hasUserSufficientRights("COMPLIANCECRITERIASET_UPDATE", methodCallByUi);
	}
	
	/**
	 * Opens the page where the user can create, show or edit a compliance criteria set.
	 *
	 */
	public String onShowComplianceCriteriaSet() {

		LOGGER.debug("onShowComplianceCriteriaSet()");

		// Request parameters are copied into the session parameters so the target page can read
		// them after the redirect.
		params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
		
		Long comlianceSetId = sessionInformation.getComplianceCriteriaSetId();
		Boolean editMode = params.getParamAsBoolean("smc_param_editMode");
		
		// Which right is required depends on the request: update for edit mode on an existing set,
		// show for viewing, create for a new set.
		if((comlianceSetId != null) && editMode) {
			if (!checkComplianceCriteriaSetUpdate(false)) {
				return StringUtils.EMPTY;
			}
		}else if((comlianceSetId != null) && !editMode) {
			if (!checkComplianceCriteriaSetShow(false)) {
				return StringUtils.EMPTY;
			}
		}else if (params.getParamAsBoolean("smc_param_createNew")) {
			if (!checkComplianceCriteriaSetCreate(false)) {
				return StringUtils.EMPTY;
			}
		}

		return "/content/compliance/showComplianceCriteriaSetContainer.xhtml?faces-redirect=true";
	}
	
	/**
	 * Checks if devices may be checked immediately, which is not the case while an MTA
	 * is working in the MTA account.
	 * 
	 * @param methodCallByUi
	 *            - {@code true} if the method is directly called by an UI component, {@code false} otherwise
	 * @return {@code true} if the check is allowed, {@code false} otherwise
	 */
	public boolean checkCheckDevicesNow(boolean methodCallByUi) {
		// methodCallByUi is ignored; only the MTA state decides.
		return !sessionInformation.isMtaWorkingInMtaAccount();
	}

	/**
	 * Starts the immediate compliance check for all devices of the active
	 * customer.
	 *
	 */
	public void onCheckDevicesNow() {
		LOGGER.debug("onCheckDevicesNow()");

		if (!checkCheckDevicesNow(false)) {
			return;
		}

		complianceCriteriaSetService.checkDevicesForCustomer();

		Utilities.addGlobalMessageToContext("compliance_settings_checkNow_msg", FacesMessage.SEVERITY_INFO);
	}

	/**
	 * Checks if the android tab should be rendered in the compliance criteria set page.
	 * 
	 * @param ccs
	 *            - the compliance criteria set to check
	 * @return {@code true} if the tab should be rendered, {@code false} otherwise
	 */
	public boolean checkAndroidActive(ComplianceCriteriaSet ccs) {
		// The enabled flags are unboxed; a null flag would throw here.
		return ccs.getAndroidEnabled();
	}
	
	/**
	 * Checks if the chrome tab should be rendered in the compliance criteria set page.
	 * 
	 * @param ccs
	 *            - the compliance criteria set to check
	 * @return {@code true} if the tab should be rendered, {@code false} otherwise
	 */
	public boolean checkChromeActive(ComplianceCriteriaSet ccs) {
		return ccs.getChromeEnabled();
	}
	
	/**
	 * Checks if the ios tab should be rendered in the compliance criteria set page.
	 * 
	 * @param ccs
	 *            - the compliance criteria set to check
	 * @return {@code true} if the tab should be rendered, {@code false} otherwise
	 */
	public boolean checkIosActive(ComplianceCriteriaSet ccs) {
		return ccs.getIosEnabled();
	}
	
	/**
	 * Checks if the macos tab should be rendered in the compliance criteria set page.
	 * 
	 * @param ccs
	 *            - the compliance criteria set to check
	 * @return {@code true} if the tab should be rendered, {@code false} otherwise
	 */
	public boolean checkMacOsActive(ComplianceCriteriaSet ccs) {
		return ccs.getMacOsEnabled();
	}
	
	/**
	 * Checks if the windows phone tab should be rendered in the compliance criteria set page.
	 * 
	 * @param ccs
	 *            - the compliance criteria set to check
	 * @return {@code true} if the tab should be rendered, {@code false} otherwise
	 */
	public boolean checkWinPhoneActive(ComplianceCriteriaSet ccs) {
		return ccs.getWinphoneEnabled();
	}
	
	/**
	 * Checks if the windows desktop tab should be rendered in the compliance criteria set page.
	 * 
	 * @param ccs
	 *            - the compliance criteria set to check
	 * @return {@code true} if the tab should be rendered, {@code false} otherwise
	 */
	public boolean checkWinDesktopActive(ComplianceCriteriaSet ccs) {
		return ccs.getWindesktopEnabled();
	}

	public List<ComplianceCriteriaSet> getComplianceCriteriaSets() {
		return complianceCriteriaSets;
	}

	public void setComplianceCriteriaSets(List<ComplianceCriteriaSet> complianceCriteriaSets) {
		this.complianceCriteriaSets = complianceCriteriaSets;
	}

	public List<ComplianceCriteriaSet> getFilteredComplianceCriteriaSets() {
		return filteredComplianceCriteriaSets;
	}

	public void setFilteredComplianceCriteriaSets(List<ComplianceCriteriaSet> filteredComplianceCriteriaSets) {
		this.filteredComplianceCriteriaSets = filteredComplianceCriteriaSets;
	}

	public ComplianceCriteriaSet getTmpComplianceCriteriaSet() {
		return tmpComplianceCriteriaSet;
	}

	public void setTmpComplianceCriteriaSet(ComplianceCriteriaSet tmpComplianceCriteriaSet) {
		this.tmpComplianceCriteriaSet = tmpComplianceCriteriaSet;
	}

	public boolean isShowDeleteDialog() {
		return showDeleteDialog;
	}

	public void setShowDeleteDialog(boolean showDeleteDialog) {
		this.showDeleteDialog = showDeleteDialog;
	}
	
	public List<SelectItem> getSelectableComplianceCriteriaSets() {
		return selectableComplianceCriteriaSets;
	}

	public void setSelectableComplianceCriteriaSets(List<SelectItem> selectableComplianceCriteriaSets) {
		this.selectableComplianceCriteriaSets = selectableComplianceCriteriaSets;
	}

	public Long getSelectedComplianceCriteraSet() {
		return selectedComplianceCriteraSet;
	}

	public void setSelectedComplianceCriteraSet(Long selectedComplianceCriteraSet) {
		this.selectedComplianceCriteraSet = selectedComplianceCriteraSet;
	}

	public boolean getIsPlatformAndroidActive() {
		return userBean.isPlatformAndroidActive();
	}

	public boolean getIsPlatformChromeActive() {
		return userBean.isPlatformChromeActive();
	}
	
	public boolean getIsPlatformIosActive() {
		return userBean.isPlatformIosActive();
	}
	
	public boolean getIsPlatformMacOsActive() {
		return userBean.isPlatformMacOsActive();
	}
	
	public boolean getIsPlatformWindowsPhoneActive() {
		return userBean.isPlatformWindowsPhoneActive();
	}
	
	public boolean getIsPlatformWindowsDesktopActive() {
		return userBean.isPlatformWindowsDesktopActive();
	}
}
