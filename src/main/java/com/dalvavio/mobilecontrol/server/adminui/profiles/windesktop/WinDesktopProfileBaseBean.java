package com.dalvavio.mobilecontrol.server.adminui.profiles.windesktop;

import com.dalvavio.mobilecontrol.server.adminui.profiles.ScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.CustomerAssignmentInterface;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.WindowsConfigType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.windesktop.WindowsDesktopConfig;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.windesktopprofile.WindowsDesktopProfileService;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.event.Event;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Shared state and permission checks for the Windows desktop profile pages. Each check method
 * returns false when the rights are missing and called from the UI, and rejects the request
 * through SecurityUtilities otherwise.
 */
public class WinDesktopProfileBaseBean implements CustomerAssignmentInterface
{
    private static final Logger LOGGER = Logger.getLogger(WinDesktopProfileBaseBean.class);

    @Inject
    protected SessionParams params;
    @Inject
    protected SessionInformation sessionInformation;

    @Inject
    protected Event<ErrorEvent> errorEvents;

    @Inject
    protected CustomerService customerService;

    protected List<Customer> customers;

    protected List<Long> selectedCustomerIds;


    protected List<SelectItem> selectableCustomers;

    @Inject
    protected MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    protected WindowsDesktopProfileService windowsDesktopProfileService;

    @Inject
    protected ScepRenewalBean scepRenewal;

    protected WindowsDesktopProfile profile;
    protected boolean editMode;
    protected String currentPage;
    protected String configOption;
    protected WindowsConfigType configType;
    protected boolean modifyPayload;
    protected WindowsDesktopConfig winDesktopConfig;

    protected String tmpProfileName;

    // ids of the customers assigned to the profile's task bundles; these cannot be deselected
    protected List<Long> automaticallyAssignedCustomerIds;


    /**
     * Fetch all customers for the MTA from the database. Prepare selection list in the UI
     * for selecting the customers.
     *
     * @param isNewProfile - Indicates whether the profile does not exist in the database yet
     */
    public void initCustomersForMta(final boolean isNewProfile)
    {
        // Only an MTA working in its own account gets the customer lists. For everyone else,
        // customers, selectableCustomers and selectedCustomerIds keep their previous values.
        if (sessionInformation.isMtaWorkingInMtaAccount())
        {
            try
            {
                customers = customerService.listAllNonMta();
            }
            catch (final PersistenceOperationException e)
            {
                LOGGER.error("could not load customers for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                // On a database error the page still renders, with an empty customer list after
                // the global error message.
                customers = new ArrayList<>();
            }

            // automaticallyAssignedCustomerIds is not created here, so it must be set before this
            // runs. IDs are appended, not replaced, so calling this twice with the same list adds
            // each ID again.
            if (!isNewProfile)
            {
                List<TaskBundle> taskBundles = profile.getTaskBundles();

                for (TaskBundle tb : taskBundles)
                {
                    for (Customer cus : tb.getAssignedCustomers())
                    {
                        automaticallyAssignedCustomerIds.add(cus.getCustomerId());
                    }
                }
            }

            /* build customer selection list for mta */
            selectableCustomers = new ArrayList<>(customers.size());
            for (final Customer cust : customers)
            {
                final SelectItem selectItem = new SelectItem(cust.getCustomerId(),
                        StringUtils.replace(cust.getName(), "\"", "''"), null, false, true);
                // Customers reached through one of the profile's task bundles are shown but cannot
                // be toggled off.
                selectItem.setDisabled(automaticallyAssignedCustomerIds.contains(cust.getCustomerId()));

                selectableCustomers.add(selectItem);
            }

            /* preselect profile customers */
            selectedCustomerIds = new ArrayList<>();
            // profile must be set even for a new profile, because its assigned customers are read
            // here.
            for (final Customer cust : profile.getAssignedCustomers())
            {
                selectedCustomerIds.add(cust.getCustomerId());
            }
        }
    }

    /**
     * Checks if the user has sufficient rights to create Windows desktop profiles
     *
     * @return true if the user has sufficient rights to create Windows desktop profiles, false otherwise
     * @throws SecurityException if the user hasn't sufficient rights and the method was not called
     *                           by the UI
     */
    public boolean checkDuplicateProfile(final boolean methodCallByUi)
    {
        final boolean status = SecurityUtilities.hasUserSufficientRights("WINDOWS_DESKTOP_PROFILE_CREATE");
        if (!status && !methodCallByUi)
        {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * Checks if the user has sufficient rights to switch to edit mode
     * If the method was not called by the UI (methodCallByUi is false), this method throws an
     * exception. Usually this indicates a severe bug. Call checkSwitchToEditMode before invoking
     * onSwitchToEditMode to avoid this exception!
     *
     * @return false or throws an exception, if the user does not have sufficient rights
     * @throws SecurityException if method was not called by UI and user hasn't sufficient rights
     */
    public boolean checkSwitchToEditMode(final boolean methodCallByUi)
    {
        // The MTA-account condition is checked first. Otherwise profile must be non-null and owned
        // by the current customer. For that second case, profile.getCustomer() must be non-null.
        final boolean status =
                SecurityUtilities.hasUserSufficientRights("WINDOWS_DESKTOP_PROFILE_UPDATE")
                        && !editMode
                        && (sessionInformation.isMtaWorkingInMtaAccount() || profile != null
                        && profile.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId()));
        if (!status && !methodCallByUi)
        {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * switch to edit mode
     *
     * @return empty string to stay in current page
     */
    public String onSwitchToEditMode()
    {
        LOGGER.debug("switchToEditMode()");
        // Passing false means a missing right rejects the request instead of just returning false.
        if (!checkSwitchToEditMode(false))
        {
            return "";
        }

        this.editMode = true;

        // reload current page
        changeCurrentPage(currentPage);

        return "";
    }

    /**
     * Changes the current page in edit mode
     *
     * @param page page to open
     */
    public void changeCurrentPage(final String page)
    {
        currentPage = page;
    }

    /**
     * On cancel go back to last screen
     *
     * @return string for navigation
     */
    public String onCancel()
    {
        LOGGER.debug("onCancel()");

        return "/content/profiles/windesktop/listProfiles.xhtml?faces-redirect=true";
    }

    /**
     * Checks if the user has sufficient rights for profile create/update.
     * If the method was not called by the UI (methodCallByUi is false), this method throws an
     * exception. Usually this indicates a severe bug. Call checkSave before invoking onSave to avoid
     * this exception!
     *
     * @return false or throws an exception, if the user does not have sufficient rights to create/update the profile.
     * @throws SecurityException if the method was not called by the UI (methodCallByUi is false) and
     *                           the user does not have sufficient rights
     */
    public boolean checkSave(final boolean methodCallByUi)
    {
        boolean status = false;
        // The smc_param_createNew request parameter decides whether create or update rights are
        // required. Outside edit mode neither branch applies and the check fails.
        if (editMode && !params.getParamAsBoolean("smc_param_createNew") && SecurityUtilities.hasUserSufficientRights("WINDOWS_DESKTOP_PROFILE_UPDATE"))
        {
            status = true;
        }
        else if (editMode && params.getParamAsBoolean("smc_param_createNew") && SecurityUtilities.hasUserSufficientRights("WINDOWS_DESKTOP_PROFILE_CREATE"))
        {
            status = true;
        }

        if (status)
        {
            // Rights alone are not enough: the profile must also belong to the current customer,
            // unless an MTA is working in its MTA account.
            status = sessionInformation.isMtaWorkingInMtaAccount()
                    || profile != null &&
                    profile.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId());
        }

        if (!status && !methodCallByUi)
        {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * Checks if the user has sufficient rights to transfer the profile.
     * If the method was not called by the UI (methodCallByUi is false), this method throws an
     * exception. Usually this indicates a severe bug. Call checkTransferProfile before invoking
     * onTransferProfile to avoid this exception!
     *
     * @return false or throws an exception, if the user does not have sufficient rights
     */
    public boolean checkTransferProfile(final boolean methodCallByUi)
    {
        // Transfer is denied to an MTA working in its MTA account, even when the right is held.
        // checkAssignProfile uses the same rule.
        final boolean status = SecurityUtilities.hasUserSufficientRights("WINDOWS_DESKTOP_PROFILE_TRANSFER")
                && !sessionInformation.isMtaWorkingInMtaAccount();

        if (!status && !methodCallByUi)
        {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Checks if the current user is allowed to assign a profile belonging to another customer to
     * one ore more customers. If the method was not called by the UI (methodCallByUi is false),
     * this method throws an exception. Usually this indicates a severe bug. Check user rights
     * before invoking onAssignProfile instead!
     *
     * @param methodCallByUi true, if the user interface called this method, false otherwise
     * @return true, if user is allowed to assign profile to another customers
     * @throws SecurityException if called directly by program and user hasn't sufficient rights
     */
    public boolean checkAssignProfile(final boolean methodCallByUi)
    {
        final boolean status = SecurityUtilities.hasUserSufficientRights("WINDOWS_DESKTOP_PROFILE_TRANSFER")
                && !sessionInformation.isMtaWorkingInMtaAccount();

        if (!status && !methodCallByUi)
        {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    // ************************************************************************************************************************** //

    /*
     * getter and setter
     */

    @Override
    public List<Long> getSelectedCustomerIds()
    {
        return selectedCustomerIds;
    }

    @Override
    public void setSelectedCustomerIds(List<Long> selectedCustomerIds)
    {
        // Task-bundle customers are always appended to the submitted selection, because their
        // disabled items are not submitted back. If an ID is both submitted and task-bundle
        // assigned, it appears twice. A null argument, or a null automaticallyAssignedCustomerIds,
        // throws NullPointerException.
        List<Long> allSelectedIds = new ArrayList<>();
        allSelectedIds.addAll(selectedCustomerIds);
        allSelectedIds.addAll(this.automaticallyAssignedCustomerIds);

        this.selectedCustomerIds = allSelectedIds;
    }

    @Override
    public List<SelectItem> getSelectableCustomers()
    {
        return selectableCustomers;
    }

    @Override
    public void setSelectableCustomers(List<SelectItem> selectableCustomers)
    {
        this.selectableCustomers = selectableCustomers;
    }

    public boolean isEditMode()
    {
        return editMode;
    }

    public void setEditMode(boolean editMode)
    {
        this.editMode = editMode;
    }

    public WindowsDesktopProfile getProfile()
    {
        return profile;
    }

    public void setProfile(WindowsDesktopProfile profile)
    {
        this.profile = profile;
    }

    public String getCurrentPage()
    {
        return currentPage;
    }

    public void setCurrentPage(String currentPage)
    {
        this.currentPage = currentPage;
    }

    public String getConfigOption()
    {
        return configOption;
    }

    public void setConfigOption(String configOption)
    {
        this.configOption = configOption;
    }

    public WindowsConfigType getConfigType()
    {
        return configType;
    }

    public void setConfigType(WindowsConfigType configType)
    {
        this.configType = configType;
    }

    public void setAutomaticallyAssignedCustomerIds(List<Long> automaticallyAssignedCustomerIds)
    {
        this.automaticallyAssignedCustomerIds = automaticallyAssignedCustomerIds;
    }

    public void setCustomers(List<Customer> customers)
    {
        this.customers = customers;
    }

    public String getTmpProfileName()
    {
        return tmpProfileName;
    }

    public void setTmpProfileName(String tmpProfileName)
    {
        this.tmpProfileName = tmpProfileName;
    }

    public ScepRenewalBean getScepRenewal()
    {
        return scepRenewal;
    }

    public void setScepRenewal(ScepRenewalBean scepRenewal)
    {
        this.scepRenewal = scepRenewal;
    }
}
