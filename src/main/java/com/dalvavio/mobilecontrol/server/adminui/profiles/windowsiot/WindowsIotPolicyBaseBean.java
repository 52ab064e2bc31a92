package com.dalvavio.mobilecontrol.server.adminui.profiles.windowsiot;

import com.dalvavio.mobilecontrol.server.adminui.template.CustomerAssignmentInterface;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windowsiotpolicy.WindowsIotPolicy;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.WindowsConfigType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.windowsiot.WindowsIotConfig;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.windowsiotpolicy.WindowsIotPolicyService;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.event.Event;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.inject.Inject;

import org.jboss.logging.Logger;

public class WindowsIotPolicyBaseBean implements CustomerAssignmentInterface {

	/**
	 * Logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(WindowsIotPolicyBaseBean.class);

	@Inject
	protected SessionParams params;

	@Inject
	protected SessionInformation sessionInformation;

	@Inject
	protected Event<ErrorEvent> errorEvents;

	@Inject
	protected CustomerService customerService;

	/**
	 * Datamodel for listing customers.
	 */
	protected List<Customer> customers;

	/**
	 * Customer ids that where selected.
	 */
	protected List<Long> selectedCustomerIds;

	/**
	 * Selectable customers.
	 */
	protected List<SelectItem> selectableCustomers;

	@Inject
	protected MdmSystemConfiguration mdmSystemConfiguration;

	/**
	 * Service for windows iot policies.
	 */
	@Inject
	protected WindowsIotPolicyService windowsIotPolicyService;

	// fields

	/**
	 * Current policy.
	 */
	protected WindowsIotPolicy policy;

	/**
	 * Edit mode.
	 */
	protected boolean editMode;

	/**
	 * The name of the page to show on the right hand side of the view.
	 */
	protected String currentPage;

	/**
	 * Config option
	 */
	protected String configOption;

	/**
	 * Config type
	 */
	protected WindowsConfigType configType;

	/**
	 * Flag indicating if payload is to be (re)added or not.
	 */
	protected boolean modifyPayload;

	/**
	 * The WINDOWS_IOT config.
	 */
	protected WindowsIotConfig winIotConfig;
	/**
	 * Ids of customers which are already assigned automatically
	 */
	protected List<Long> automaticallyAssignedCustomerIds;

	/**
	 * Temporary profile name
	 */
	protected String tmpPolicyName;

	/**
	 * @param isNewProfile
	 */
	@SuppressWarnings("JavaDoc")
	public void initCustomersForMta(boolean isNewProfile) {
		// Customer selection is only prepared when an MTA works in its own MTA account; otherwise
		// the customer lists stay as they were.
		if (sessionInformation.isMtaWorkingInMtaAccount()) {
			automaticallyAssignedCustomerIds = new ArrayList<>();

			try {
				customers = customerService.listAllNonMta();
			} catch (PersistenceOperationException e) {
				LOGGER.error("could not load customers for " + sessionInformation.getLoggedInUserName() + " - database error", e);
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
				// On a database error the list is empty, so no customers can be selected, but the
				// bean keeps working.
				customers = new ArrayList<>();
			}

			// A new profile has no stored ID yet, so only existing profiles are checked for
			// customers that reference them.
			if (!isNewProfile) {
				List<Long> customerIds = windowsIotPolicyService.getCustomerIdsWithReferencedProfiles(sessionInformation.getWindowsIotPolicyId());
				for (Long id : customerIds) {
					automaticallyAssignedCustomerIds.add(id);
				}
			}

			selectableCustomers = new ArrayList<>(customers.size());
			for (Customer cust : customers) {
				SelectItem selectItem = new SelectItem(cust.getCustomerId(), cust.getName());
				// Customers already referencing this profile are shown but disabled, so they
				// cannot be deselected.
				selectItem.setDisabled(automaticallyAssignedCustomerIds.contains(cust.getCustomerId()));
				selectableCustomers.add(selectItem);
			}
			selectedCustomerIds = new ArrayList<>();
			for (Customer cust : policy.getAssignedCustomers()) {
				// IDs are kept as Longs, the values of the select items.
				selectedCustomerIds.add(cust.getCustomerId());
			}
		}
	}

	/**
	 * Check if a new profile should be created. Called from action of buttons
	 * or links.
	 *
	 * @param methodCallByUi True: Method called from a component view
	 * @return True if allowed, else false
	 */
	public boolean checkDuplicatePolicy(boolean methodCallByUi) {
		boolean status = SecurityUtilities.hasUserSufficientRights("WINDOWS_IOT_PROFILE_CREATE");
		// When called from a view, a missing right only hides or disables the control; any other
		// call rejects the request.
		if (!status && !methodCallByUi) {
			SecurityUtilities.rejectRequest();
		}
		return status;
	}

	/**
	 * Check for edit.
	 *
	 * @param methodCallByUi True: Method called from a component view
	 * @return True on success, else false
	 */
	public boolean checkSwitchToEditMode(boolean methodCallByUi) {
		// sufficient rights?

		boolean status = SecurityUtilities.hasUserSufficientRights("WINDOWS_IOT_PROFILE_UPDATE")
				&& !editMode;
		// or policy assigned to customer

		if (status) {
			// After the rights check passes, editing is also limited to MTA mode or a policy owned
			// by the current customer. With a null policy outside MTA mode, the result is false.
			status = sessionInformation.isMtaWorkingInMtaAccount()
					|| (policy != null && policy.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId()));
		}
		if (!status && !methodCallByUi) {
			SecurityUtilities.rejectRequest();
		}

		return status;
	}

	/**
	 * Action for switch to edit mode.
	 *
	 * @return The next page to be rendered
	 */
	public String onSwitchToEditMode() {
		LOGGER.debug("switchToEditMode()");

		if (!checkSwitchToEditMode(false)) {
			return "";
		}

		editMode = true;

		return "";
	}

	/**
	 * Action for cancel of edit mode.
	 *
	 * @return Next page to be rendered
	 */
	public String onCancel() {
		LOGGER.debug("onCancel()");
		return "/content/profiles/windows_iot/listProfiles.xhtml?faces-redirect=true";
	}

	/**
	 * Check for save.
	 *
	 * @param methodCallByUi True: Method called from a component view
	 * @return True on success, else false
	 */
	public boolean checkSave(boolean methodCallByUi) {
		boolean status = false;
		// Save is enabled in edit mode when the user has sufficient rights
		// for updating an existing or creating a new profile

		if (editMode && !params.getParamAsBoolean("smc_param_createNew")
				&& SecurityUtilities.hasUserSufficientRights("WINDOWS_IOT_PROFILE_UPDATE")) {
			status = true;
		} else if (editMode && params.getParamAsBoolean("smc_param_createNew")
				&& SecurityUtilities.hasUserSufficientRights("WINDOWS_IOT_PROFILE_CREATE")) {
			status = true;
		}
		if (status) {
			status = sessionInformation.isMtaWorkingInMtaAccount()
					|| (policy != null && policy.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId()));
		}
		if (!status && !methodCallByUi) {
			SecurityUtilities.rejectRequest();
		}

		return status;
	}

	/**
	 * Check for policy assignment
	 *
	 * @param methodCallByUi True: Method called from a component view
	 * @return True on success, else false
	 */
	public boolean checkAssignPolicy(boolean methodCallByUi) {
		// Transfer is refused in MTA mode even with sufficient rights.
		boolean status =
				SecurityUtilities.hasUserSufficientRights("WINDOWS_IOT_PROFILE_TRANSFER")
						&& !sessionInformation.isMtaWorkingInMtaAccount();

		if (!status && !methodCallByUi) {
			SecurityUtilities.rejectRequest();
		}

		return status;
	}

	// ------------------------------------------------------------------------
	// Customer assignment methods
	// ------------------------------------------------------------------------

	@Override
	public List<Long> getSelectedCustomerIds() {
		return this.selectedCustomerIds;
	}

	@Override
	public void setSelectedCustomerIds(final List<Long> customerIds) {
		// Copies the submitted IDs, since disabled items are not submitted from the view. Adding
		// the automatically assigned IDs keeps them selected, though an ID can then appear twice.
		List<Long> allSelectedIds = new ArrayList<>();
		allSelectedIds.addAll(customerIds);
		//add all already assigned automatically
		allSelectedIds.addAll(automaticallyAssignedCustomerIds);
		this.selectedCustomerIds = allSelectedIds;
	}

	@Override
	public List<SelectItem> getSelectableCustomers() {
		return selectableCustomers;
	}

	@Override
	public void setSelectableCustomers(List<SelectItem> customers) {
		this.selectableCustomers = customers;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public WindowsIotPolicy getPolicy() {
		return policy;
	}

	public void setPolicy(WindowsIotPolicy policy) {
		this.policy = policy;
	}

	public String getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}

	public String getConfigOption() {
		return configOption;
	}

	public void setConfigOption(String configOption) {
		this.configOption = configOption;
	}

	public WindowsConfigType getConfigType() {
		return configType;
	}

	public void setConfigType(WindowsConfigType configType) {
		this.configType = configType;
	}

	public void setCustomers(final List<Customer> customers) {
		this.customers = customers;
	}

	/**
	 * @return The name of the current policy which is currently edited
	 */
	public String getTmpPolicyName() {
		return tmpPolicyName;
	}

	/**
	 * @param tmpPolicyName The name of the current policy which is currently
	 *                      edited
	 */
	public void setTmpPolicyName(final String tmpPolicyName) {
		this.tmpPolicyName = tmpPolicyName;
	}

}
