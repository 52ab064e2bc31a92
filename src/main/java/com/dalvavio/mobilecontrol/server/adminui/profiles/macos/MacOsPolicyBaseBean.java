/*
 * Supports the admin UI for viewing, editing and assigning macOS policies. It keeps the current
 * policy, the page and edit-mode state, the customer selection used when working in an MTA
 * account, and the select items for macOS app reputations. Each check method computes whether the
 * logged-in user may do an action. Called with methodCallByUi true, it only returns the answer,
 * for example to enable controls. Called with false, it also calls SecurityUtilities.rejectRequest
 * when the answer is no. The on-action methods call their check with false before acting and
 * return a navigation outcome, where an empty string keeps the current view.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.macos;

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
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsPolicyConfigType;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.appreputation.AppReputationService;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.installprofile.InstallProfileWizardService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.app.AppService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.macospolicy.MacOsPolicyService;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.event.Event;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Subclasses are expected to set policy, and to set automaticallyAssignedCustomerIds to a list,
 * before calling initCustomersForMta or setSelectedCustomerIds, because both use these fields
 * directly.
 */
public class MacOsPolicyBaseBean implements CustomerAssignmentInterface
{
    private static final Logger LOGGER = Logger.getLogger(MacOsPolicyBaseBean.class);
    @Inject protected SessionInformation sessionInformation;
    @Inject protected SessionParams params;
    @Inject protected Event<ErrorEvent> errorEvents;
    @Inject protected MacOsPolicyService  macOsPolicyService;
    @Inject protected MdmSystemConfiguration mdmSystemConfiguration;
    @Inject protected InstallProfileWizardService installProfileWizard;
    @Inject protected DeviceService deviceService;
    @Inject protected AppService applicationService;
    @Inject protected AppReputationService appReputationService;
    @Inject protected UserBean userBean;
    @Inject protected ScepRenewalBean scepRenewal;
    @Inject protected CustomerService customerService;

    /**
     * Filled only in an MTA account with every non-MTA customer, or with an empty list after a
     * database error.
     */
    protected List<Customer> customers;
    protected List<Long> selectedCustomerIds;
    /**
     * One item per entry in customers, disabled where the customer is already assigned through one
     * of the policy's task bundles.
     */
    protected List<SelectItem> selectableCustomers;

    protected String currentPage;
    protected boolean modifyPayload;
    protected MacOsPolicyConfigType configType;
    protected MacOsPolicy policy;
    protected MacOsPolicyType macOsPolicyType;
    protected boolean editMode;
    /**
     * Ids of customers assigned through the policy's task bundles; setSelectedCustomerIds always
     * adds them back to the selection.
     */
    protected List<Long> automaticallyAssignedCustomerIds;
    protected List<SelectItem> appReputationsMacOs;
    protected String tmpPolicyName;

    /**
     * Builds appReputationsMacOs from the macOS app reputations; on a database error the user gets
     * a global error message and the list is built from no entries.
     */
    protected void initAppReputation()
    {
        List<AppReputation> appReps = null;

        try
        {
            appReps = appReputationService.listByPlatform(OsPlatform.macos);
        }
        catch (PersistenceOperationException e)
        {
            MacOsPolicyBaseBean.LOGGER.error("could not load macos app reputation list for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            // Falling back to an empty list lets the select items still be generated, so the page
            // renders without options instead of failing.
            appReps = new ArrayList<>();
        }

        appReputationsMacOs = Utilities.generateAppReputationSelectItems(appReps);
    }

    /**
     * Does nothing outside an MTA account; otherwise it loads the customers, collects the ids
     * locked by task bundles, builds the select items and preselects the customers the policy is
     * assigned to.
     */
    public void initCustomersForMta(boolean isNewPolicy)
    {
        if (sessionInformation.isMtaWorkingInMtaAccount())
        {
            try
            {
                customers = customerService.listAllNonMta();
            }
            catch (PersistenceOperationException e)
            {
                MacOsPolicyBaseBean.LOGGER.error("could not load customers for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                customers = new ArrayList<>();
            }

            // A new policy has no task bundles yet, so nothing is locked; for an existing one
            // every customer of every task bundle is added, even if it repeats.
            if (!isNewPolicy)
            {
                List<TaskBundle> taskBundles = policy.getTaskBundles();
                for (TaskBundle tb : taskBundles)
                {
                    for (Customer cus : tb.getAssignedCustomers())
                    {
                        automaticallyAssignedCustomerIds.add(cus.getCustomerId());
                    }
                }
            }

            // This runs after the task bundle ids are collected, because setDisabled depends on
            // them.
            selectableCustomers = new ArrayList<>(customers.size());
            for (Customer cust : customers)
            {
                // Double quotes in the name are replaced by two single quotes, so a label such as
                // a"b becomes a''b.
                SelectItem selectItem = new SelectItem(cust.getCustomerId(),
                        StringUtils.replace(cust.getName(), "\"", "''"),
                        null, false, true);
                selectItem.setDisabled(automaticallyAssignedCustomerIds.contains(cust.getCustomerId()));
                selectableCustomers.add(selectItem);
            }

            // A fresh list is built from the policy's own assignments, not through
            // setSelectedCustomerIds, so locked ids are not merged in at this point.
            selectedCustomerIds = new ArrayList<>();
            policy.getAssignedCustomers().forEach(cust -> selectedCustomerIds.add(cust.getCustomerId()));

        }
    }

    /**
     * Despite its name, this tests only the create right and does not compare policies.
     */
    public boolean checkDuplicatePolicy(boolean methodCallByUi)
    {
        boolean status = SecurityUtilities.hasUserSufficientRights("MACOS_PROFILE_CREATE");
        if ((!status) && (!methodCallByUi)) SecurityUtilities.rejectRequest();
        return status;
    }

    /**
     * Allowed only with the update right and while not already in edit mode. The policy must also
     * belong to the current customer, unless the user works in an MTA account.
     */
    public boolean checkSwitchToEditMode(boolean methodCallByUi)
    {
        // The MTA test is evaluated first, so in an MTA account policy can be null without
        // policy.getCustomer() being called.
        boolean status = SecurityUtilities.hasUserSufficientRights("MACOS_PROFILE_UPDATE") && (!editMode)
                && (sessionInformation.isMtaWorkingInMtaAccount()
                || (policy != null && policy.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId())));
        if ((!status) && (!methodCallByUi)) SecurityUtilities.rejectRequest();
        return status;
    }

    public String onSwitchToEditMode()
    {
        MacOsPolicyBaseBean.LOGGER.debug("switchToEditMode()");

        // The check runs with false, so a user without the right is rejected rather than left on a
        // silently unchanged page.
        if (!checkSwitchToEditMode(false)) return "";

        editMode = true;
        // Sets the page to its own value, so the current page is kept while the view switches to
        // edit mode.
        changeCurrentPage(currentPage);

        return "";
    }

    public void changeCurrentPage(String page)
    {
        currentPage = page;
    }

    public String onCancel()
    {
        MacOsPolicyBaseBean.LOGGER.debug("onCancel()");
        // The redirect flag makes the browser load the policy list with a new request.
        return "/content/profiles/macos/listPolicies.xhtml?faces-redirect=true";
    }

    /**
     * The right needed depends on the smc_param_createNew request parameter. Saving a new policy
     * needs the create right, and saving an existing one needs the update right. Both cases
     * require edit mode.
     */
    public boolean checkSave(boolean methodCallByUi)
    {
        boolean status = false;

        // Example: editMode true, createNew true and only the update right gives false here,
        // because the second branch asks for the create right.
        if (editMode && (!params.getParamAsBoolean("smc_param_createNew")) &&
                SecurityUtilities.hasUserSufficientRights("MACOS_PROFILE_UPDATE"))
            status = true;
        else if (editMode && params.getParamAsBoolean("smc_param_createNew") &&
                SecurityUtilities.hasUserSufficientRights("MACOS_PROFILE_CREATE"))
            status = true;

        // Ownership is checked only after a right has matched, with the same MTA-or-own-customer
        // rule as checkSwitchToEditMode.
        if (status) status = (sessionInformation.isMtaWorkingInMtaAccount() || (policy != null &&
                policy.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId())));

        if ((!status) && (!methodCallByUi)) SecurityUtilities.rejectRequest();

        return status;
    }

    public boolean checkAssignPolicy(boolean methodCallByUi)
    {
        // Assigning is refused in an MTA account even with the transfer right.
        boolean status = SecurityUtilities.hasUserSufficientRights("MACOS_PROFILE_TRANSFER") && (!sessionInformation.isMtaWorkingInMtaAccount());

        if ((!status) && (!methodCallByUi)) SecurityUtilities.rejectRequest();

        return status;
    }

    public String onAssignPolicy()
    {
        MacOsPolicyBaseBean.LOGGER.debug("onAssignPolicy()");

        if (!checkAssignPolicy(false)) return "";

        // Records the platform in the session before redirecting, so the assign page knows it is
        // handling a macOS profile.
        sessionInformation.setProfileType(OsPlatform.macos);
        return "/content/profiles/macos/assignPolicy.xhtml?faces-redirect=true";
    }

    /**
     * Funktion zum Laden der App-Reputation mittels der übergebenen id.
     * Im Fehlerfall wird null zurückgeben.
     * @param appReputationId die id der zu ladenden App-Reputation
     * @return die App-Reputation oder null bei einem Fehler
     */
    protected AppReputation loadAppReputation(Long appReputationId)
    {
        AppReputation appRep = null;
        // A null id skips the lookup and returns null. A missing object is only logged, with no
        // message shown to the user, unlike the String overload.
        if (appReputationId != null)
        {
            try
            {
                appRep = appReputationService.get(appReputationId);
            }
            catch (ObjectNotFoundException e)
            {
                MacOsPolicyBaseBean.LOGGER.error("could not load app reputation for id " + appReputationId, e);
            }
        }
        return appRep;
    }

    /**
     * Funktion zum Laden der App-Reputation aus den EditierAttributen
     * anhand des übergebenen Key.
     * Dieser Key muss teil des policy Objekts sein.
     * Im Fehlerfall wird null zurückgegeben.
     * @param appReputationManagedObjectPropertyKey der key des Objekts in policy
     * @return die geladene App-Reputation oder null bei einem Fehler beim laden.
     */
    protected AppReputation loadAppReputation(String appReputationManagedObjectPropertyKey)
    {
        AppReputation returner = null;
        Long appReputationId   = null;
        try
        {
            // Long.parseLong throws NumberFormatException for a null or non-numeric property
            // value, so a missing key ends in the same catch as an unknown id.
            appReputationId = Long.parseLong(policy.getPropertyValue(appReputationManagedObjectPropertyKey));
            returner        = appReputationService.get(appReputationId);
        }
        catch (NumberFormatException | ObjectNotFoundException e)
        {
            String errorMsg = "could not read app reputation for " + appReputationManagedObjectPropertyKey;
            // Only the message goes to the error log; the full stack trace is written at debug
            // level.
            LOGGER.error(String.format("%s: %s", errorMsg, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
        return returner;
    }

    /**
     * Funktion zum Laden der App-Reputation Liste in Form von JSON
     * aus der übergebenen App-Reputation.
     *
     * @param appRep Die App-Reputation anhand der die Liste ermittelt werden soll.
     * @return Ein initiiertes App-Reputation JSON Listen Objekt.
     */
    protected AppReputationListJson loadAppReputationListJson(AppReputation appRep)
    {
        // Only forwards to AppReputationUtils, so subclasses can call it without importing the
        // helper.
        return AppReputationUtils.loadAppReputationListJson(appRep);
    }

    @Override
    public List<Long> getSelectedCustomerIds() {
        return this.selectedCustomerIds;
    }

    @Override
    public void setSelectedCustomerIds(List<Long> selectedCustomerIds) {
        // The submitted ids come first, followed by every automatically assigned id. The locked
        // customers stay selected whatever the form sends, and an id found in both lists is kept
        // twice.
        List<Long> allSelectedIds = new ArrayList<>();
        allSelectedIds.addAll(selectedCustomerIds);
        allSelectedIds.addAll(this.automaticallyAssignedCustomerIds);
        this.selectedCustomerIds = allSelectedIds;
    }

    @Override
    public List<SelectItem> getSelectableCustomers() {
        return this.selectableCustomers;
    }

    @Override
    public void setSelectableCustomers(List<SelectItem> selectableCustomers) {
        this.selectableCustomers = selectableCustomers;
    }

    public String getCurrentPage()
    {
        return currentPage;
    }

    public void setCurrentPage(String currentPage)
    {
        this.currentPage = currentPage;
    }

    public boolean isModifyPayload()
    {
        return modifyPayload;
    }

    public void setModifyPayload(boolean modifyPayload)
    {
        this.modifyPayload = modifyPayload;
    }

    public MacOsPolicyConfigType getConfigType()
    {
        return configType;
    }

    public void setConfigType(MacOsPolicyConfigType configType)
    {
        this.configType = configType;
    }

    public boolean isEditMode()
    {
        return editMode;
    }

    public void setEditMode(boolean editMode)
    {
        this.editMode = editMode;
    }

    public List<Long> getAutomaticallyAssignedCustomerIds()
    {
        return automaticallyAssignedCustomerIds;
    }

    public void setAutomaticallyAssignedCustomerIds(List<Long> automaticallyAssignedCustomerIds)
    {
        this.automaticallyAssignedCustomerIds = automaticallyAssignedCustomerIds;
    }

    public String getTmpPolicyName()
    {
        return tmpPolicyName;
    }

    public void setTmpPolicyName(String tmpPolicyName)
    {
        this.tmpPolicyName = tmpPolicyName;
    }

    public MacOsPolicy getPolicy()
    {
        return policy;
    }

    public void setPolicy(MacOsPolicy policy)
    {
        this.policy = policy;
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
