package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;

import com.dalvavio.mobilecontrol.server.adminui.profiles.ScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.CustomerAssignmentInterface;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationListJson;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.IosProfileConfigType;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.appreputation.AppReputationService;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.installprofile.InstallProfileWizardService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.app.AppService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.iosprofile.IosProfileService;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.event.Event;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Shared state and permission checks for iOS profile pages; each check rejects the request itself
 * when not called from the UI.
 */
public class IosProfileBaseBean implements CustomerAssignmentInterface {

    private static final Logger LOGGER = Logger.getLogger(IosProfileBaseBean.class);

    @Inject
    protected SessionInformation sessionInformation;

    @Inject
    protected SessionParams params;

    @Inject
    protected Event<ErrorEvent> errorEvents;

    @Inject
    protected IosProfileService iosProfileService;

    @Inject
    protected MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    protected InstallProfileWizardService installProfileWizard;

    @Inject
    protected DeviceService deviceService;

    @Inject
    protected AppService applicationService;

    @Inject
    protected AppReputationService appReputationService;

    @Inject
    protected UserBean userBean;

    @Inject
    protected ScepRenewalBean scepRenewal;
    @Inject
    protected CustomerService customerService;
    /**
     * containing all customers accessible by MTA administration.
     */
    protected List<Customer> customers;

    protected List<Long> selectedCustomerIds;
    protected List<SelectItem> selectableCustomers;

    protected String currentPage;

    // the selected configuration option
    protected String configOption;

    // set if the configuration was modified after the initial creation
    protected boolean modifyPayload;

    // indicates the type of configuration
    protected IosProfileConfigType configType;

    // the currently selected iOS profile
    protected IosProfile profile;

    // profile type
    protected IosProfileType iosProfileType;

    // in editMode a selected profile can be edited, otherwise the
    // view mode is active
    protected boolean editMode;

    protected List<Long> automaticallyAssignedCustomerIds;

    protected List<SelectItem> appReputationsIos;

    protected String tmpProfileName;

    /**
     * loads the available app reputations
     */
    protected void initAppReputation() {
        List<AppReputation> appReps = null;
        try {
            // Only iOS reputations are listed, so the select items never offer other platforms.
            appReps = appReputationService.listByPlatform(OsPlatform.ios);
        } catch (PersistenceOperationException e) {
            LOGGER.error(
                "could not load ios app reputation list for " + sessionInformation.obfuscateLoggedInUserName() +
                    " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            // On a database error the list falls back to empty, so the page renders with no
            // options and an error message instead of failing.
            appReps = new ArrayList<>(); // avoid NPE on return
        }
        appReputationsIos = Utilities.generateAppReputationSelectItems(appReps);
    }

    /**
     * loads the customers for MTA
     * 
     * @param isNewProfile indicates whether this is a new profile or not
     */
    public void initCustomersForMta(boolean isNewProfile) {
        // Customer assignment is only prepared while the MTA works in its own account; otherwise
        // the customer lists keep their previous values.
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            // load list of all customers for MTA assignment
            try {
                customers = customerService.listAllNonMta();
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not load customers for " + sessionInformation.obfuscateLoggedInUserName() +
                    " - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                customers = new ArrayList<>(); // avoid NPE on rendering
            }

            // hold customer items which are assigned via the profile's task bundles
            if (!isNewProfile) {
                // Requires profile and automaticallyAssignedCustomerIds to be set beforehand; a
                // null in either throws here.
                List<TaskBundle> taskBundles = profile.getTaskBundles();
                for (TaskBundle tb : taskBundles) {
                    for (Customer cus : tb.getAssignedCustomers()) {
                        // Customers reached through several task bundles are added once per
                        // bundle, so this list can hold duplicates.
                        automaticallyAssignedCustomerIds.add(cus.getCustomerId());
                    }
                }
            }
            // Customers from the task bundles are shown but disabled, so the user cannot untick an
            // assignment that comes from a task bundle.
            selectableCustomers = new ArrayList<>(customers.size());
            for (Customer cust : customers) {
                SelectItem selectItem = new SelectItem(cust.getCustomerId(),
                    StringUtils.replace(cust.getName(), "\"", "''"), null, false, true);
                selectItem.setDisabled(automaticallyAssignedCustomerIds.contains(cust.getCustomerId()));
                selectableCustomers.add(selectItem);
            }
            selectedCustomerIds = new ArrayList<>();
            // Also runs for new profiles, so profile must be non-null even when isNewProfile is
            // true.
            for (Customer cust : profile.getAssignedCustomers()) {
                selectedCustomerIds.add(cust.getCustomerId());
            }
        }
    }

    /**
     * Checks whether the current user has sufficient rights to duplicate profiles.
     * 
     * @param methodCallByUi if the caller of the method is the UI, set true; otherwise a failed check rejects the
     *            request
     * @return the result of the check
     */
    public boolean checkDuplicateProfile(final boolean methodCallByUi) {

        // determine whether sufficient rights exist
        boolean status = SecurityUtilities.hasUserSufficientRights("IPHONE_PROFILE_CREATE");

        // UI callers only get false to hide controls; direct calls with a failed check reject the
        // request.
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Checks whether the user is entitled to switch to the edit mode of the profile.
     * 
     * @param methodCallByUi if the method is called by the UI, this boolean is set to true; otherwise a failed check
     *            rejects the request
     * @return true if the user is entitled to switch to the edit mode, else false
     */
    public boolean checkSwitchToEditMode(final boolean methodCallByUi) {

        // first check, if user has sufficient rights to switch to edit mode of profile and
        // if edit mode is currently not active
        boolean status = SecurityUtilities.hasUserSufficientRights("IPHONE_PROFILE_UPDATE") && !editMode;

        // additional check if the MTA works in the MTA account or the profile belongs to the current customer
        if (status) {
            // Outside the MTA account a profile may only be edited by its own customer; a null
            // profile denies access.
            status = sessionInformation.isMtaWorkingInMtaAccount() ||
                (profile != null && profile.getCustomer().getCustomerId().equals(
                    sessionInformation.getCurrentCustomerId()));
        }

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * switch from current mode (must be view mode) to edit mode
     * 
     * @return navigation
     */
    public String onSwitchToEditMode() {
        LOGGER.debug("switchToEditMode()");
        // Passing false makes a failed check reject the request rather than just return false.
        if (!checkSwitchToEditMode(false)) {
            return "";
        }

        editMode = true;

        // Reassigns the same page so the view re-renders it in edit mode.
        changeCurrentPage(currentPage);

        return "";
    }

    /**
     * Sets the passed page as new value.
     * 
     * @param page the name of the page to navigate to
     */
    public void changeCurrentPage(final String page) {
        this.currentPage = page;
    }

    /**
     * return to list page
     * 
     * @return navigation
     */
    public String onCancel() {
        LOGGER.debug("onCancel()");
        return "/content/profiles/ios/listProfiles.xhtml?faces-redirect=true";
    }

    /**
     * Checks if the user is entitled to save the managed object values.
     * 
     * @param methodCallByUi if the method is called by the UI, this boolean is set to true; otherwise a failed check
     *            rejects the request
     * @return true if the user is entitled, else false
     */
    public boolean checkSave(final boolean methodCallByUi) {

        // flag for return value
        boolean status = false;

        // The smc_param_createNew parameter picks which right applies: UPDATE for an existing
        // profile, CREATE for a new one. Both need edit mode.
        if (editMode && !params.getParamAsBoolean("smc_param_createNew") &&
            SecurityUtilities.hasUserSufficientRights("IPHONE_PROFILE_UPDATE")) {
            // profile update
            status = true;
        } else if (editMode && params.getParamAsBoolean("smc_param_createNew") &&
            SecurityUtilities.hasUserSufficientRights("IPHONE_PROFILE_CREATE")) {
            // create
            status = true;
        }

        if (status) {
            // Same ownership rule as for switching to edit mode: the MTA account, or the customer
            // that owns the profile.
            status = sessionInformation.isMtaWorkingInMtaAccount() ||
                (profile != null && profile.getCustomer().getCustomerId().equals(
                    sessionInformation.getCurrentCustomerId()));
        }

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * checks if the user is entitled to transfer an selected profile.
     * 
     * @param methodCallByUi if the method is called by the UI, this boolean is set to true; otherwise a failed check
     *            rejects the request
     * @return true if user is entitled to transfer a profile to another customer, otherwise false
     */
    public boolean checkTransferProfile(final boolean methodCallByUi) {

        // Transfers are refused while the MTA works in its MTA account.
        boolean status = SecurityUtilities.hasUserSufficientRights("IPHONE_PROFILE_TRANSFER") &&
            !sessionInformation.isMtaWorkingInMtaAccount();

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * checks if logged in user is entitled to assign profiles to devices
     * 
     * @param methodCallByUi if the method is called by the UI, this boolean is set to true; otherwise a failed check
     *            rejects the request
     * @return true if user is entitled to assign profiles to iOS devices, otherwise false
     */
    public boolean checkAssignProfile(final boolean methodCallByUi) {

        // Assignment additionally needs at least one of the two container features to be available
        // for the user.
        boolean status = SecurityUtilities.hasUserSufficientRights("IPHONE_POLICY_ASSIGNMENT") &&
            (userBean.isDalvavioContainerAvailable() || userBean.isSmSecAvailable()) &&
            !sessionInformation.isMtaWorkingInMtaAccount();

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * event handler - called to transfer a profile to another customer, redirects the web client to the corresponding
     * page
     * 
     * @return navigation
     */
    public String onTransferProfile() {
        LOGGER.debug("onTransferProfile()");

        // check rights for transfer action
        if (!checkTransferProfile(false)) {
            return "";
        }
        // Marks the platform for the shared transfer page before redirecting.
        sessionInformation.setProfileType(OsPlatform.ios);
        return "/content/profiles/ios/transferProfile.xhtml?faces-redirect=true";
    }

    /**
     * loads an app reputation per id
     * 
     * @param appReputationId the id of the app reputation to load
     * @return the loaded app reputation
     */
    protected AppReputation loadAppReputation(final Long appReputationId) {
        // A null id or an unknown id both yield null; an unknown id is only logged, with no
        // message shown to the user.
        AppReputation appRep = null;
        if (appReputationId != null) {
            try {
                appRep = appReputationService.get(appReputationId);
            } catch (ObjectNotFoundException e) {
                LOGGER.error("could not load app reputation for id " + appReputationId, e);
            }
        }
        return appRep;
    }

    /**
     * loads an app reputation from the current managed object and it's properties
     * 
     * @param appReputationManagedObjectPropertyKey the name of the managed object property which holds the id of the
     *            app reputation
     * @return the loaded app reputation or null
     */
    protected AppReputation loadAppReputation(final String appReputationManagedObjectPropertyKey) {
        final AppReputation returner;
        Long appReputationId = null;

        try {
            // A missing or non-numeric property value ends in NumberFormatException and a null
            // result with an error message.
            appReputationId = Long.parseLong(profile.getPropertyValue(appReputationManagedObjectPropertyKey));
            returner = appReputationService.get(appReputationId);
        } catch (NumberFormatException | ObjectNotFoundException e) {
            // The full stack trace is only logged at debug level; error level gets the message
            // alone.
            LOGGER.error(String.format("%s: %s", "could read app reputation for " +
                appReputationManagedObjectPropertyKey, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

            return null;
        }

        return returner;
    }

    /**
     * loads an app reputation list json
     * 
     * @param appRep the app reputation where to load the list json
     * @return the loaded list json or null
     */
    protected AppReputationListJson loadAppReputationListJson(final AppReputation appRep) {
        return AppReputationUtils.loadAppReputationListJson(appRep);
    }

    @Override
    public List<Long> getSelectedCustomerIds() {
        return selectedCustomerIds;
    }

    @Override
    public void setSelectedCustomerIds(final List<Long> selectedCustomerIds) {
        // Task bundle customers are always merged back in, so a UI submission can never drop them;
        // an id sent in both lists appears twice.
        final List<Long> allSelectedIds = new ArrayList<>();
        allSelectedIds.addAll(selectedCustomerIds);
        allSelectedIds.addAll(automaticallyAssignedCustomerIds);
        this.selectedCustomerIds = allSelectedIds;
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

    public void setEditMode(final boolean editMode) {
        this.editMode = editMode;
    }

    public IosProfile getProfile() {
        return profile;
    }

    public void setProfile(final IosProfile profile) {
        this.profile = profile;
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

    public void setConfigOption(final String configOption) {
        this.configOption = configOption;
    }

    public IosProfileConfigType getConfigType() {
        return configType;
    }

    /**
     * @param configType the configType to set
     */
    public void setConfigType(IosProfileConfigType configType) {
        this.configType = configType;
    }

    public List<SelectItem> getAppReputationsIos() {
        return appReputationsIos;
    }

    public void setAppReputationsIos(List<SelectItem> appReputationsIos) {
        this.appReputationsIos = appReputationsIos;
    }

    public void setCustomers(List<Customer> customers) {
        this.customers = customers;
    }

    public List<Long> getAutomaticallyAssignedCustomerIds() {
        return automaticallyAssignedCustomerIds;
    }

    public void setAutomaticallyAssignedCustomerIds(List<Long> automaticallyAssignedCustomerIds) {
        this.automaticallyAssignedCustomerIds = automaticallyAssignedCustomerIds;
    }

    public String getTmpProfileName() {
        return tmpProfileName;
    }

    public void setTmpProfileName(String tmpProfileName) {
        this.tmpProfileName = tmpProfileName;
    }

    public boolean isModifyPayload() {
        return modifyPayload;
    }

    public ScepRenewalBean getScepRenewal() {
        return scepRenewal;
    }

    public void setScepRenewal(ScepRenewalBean scepRenewal) {
        this.scepRenewal = scepRenewal;
    }
}
