package com.dalvavio.mobilecontrol.server.adminui.profiles.chrome;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.template.CustomerAssignmentInterface;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3UploadProgessEventListener;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.chrome.ChromePolicyConfigType;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.installprofile.InstallProfileWizardService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.chromepolicy.ChromePolicyService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.enterprise.event.Event;
import javax.faces.model.SelectItem;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * <p>
 * This bean is used to provide a base for all chrome policy beans.
 * </p>
 *
 */
@SuppressWarnings("WeakerAccess")
public class ChromePolicyBaseBean implements CustomerAssignmentInterface {
    private static final Logger LOGGER = Logger.getLogger(ChromePolicyBaseBean.class);

    @Inject
    protected SessionInformation sessionInformation;

    @Inject
    protected SessionParams params;

    @Inject
    protected Event<ErrorEvent> errorEvents;

    @Inject
    protected MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    protected InstallProfileWizardService installProfileWizard;

    @Inject
    protected DeviceService deviceService;

    @Inject
    protected UserBean userBean;

    @Inject
    protected S3UploadProgessEventListener uploadProgessEventListener;

    @Inject
    protected CustomerService customerService;

    @Inject
    protected ChromePolicyService chromePolicyService;

    @Inject
    protected FacesContextService facesContextService;

    protected List<Customer> customers;

    protected List<Long> selectedCustomerIds;
    protected List<SelectItem> selectableCustomers;

    protected String currentPage;

    protected boolean modifyPayload;

    protected ChromePolicy policy;
    protected ChromePolicyType chromePolicyType;

    protected ChromePolicyConfigType configType;

    protected boolean editMode;

    protected List<Long> automaticallyAssignedCustomerIds;

    protected String tmpPolicyName;

    /**
     * <p>
     * Fills {@link #customers} with non-mta customers if we are working in a mta account. Otherwise
     * nothing is done.
     * This method assumes that {@link #policy} was loaded and filled before calling this method.
     * This method must only be called for the MTA Gui.
     * All objects must be prepared for the MTA Gui before this method is called.
     * In view components there is a check if we're working in MTA to guarantee this.
     * If there is an error while loading customers it is printed in the log!
     * </p>
     *
     * @param isNewPolicy If false, adds all automatically assigned customers from the policy we're currently
     *                    editing. This means we mark them as "already selected" in the Ui elements. This is only
     *                    necessary if we are editing a profile.
     */
    public void initCustomersForMta(boolean isNewPolicy) {
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            try {
                customers = customerService.listAllNonMta();
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not load customers for " + sessionInformation.obfuscateLoggedInUserName()
                        + " - database error", e);
                facesContextService.displayErrorOccuredMessage();
                // On a database error the page still builds with an empty customer list instead of
                // failing, and the user only sees the generic error message.
                customers = new ArrayList<>();
            }

            if (!isNewPolicy) {
                //collect all customers the policy is automatically assigned to via its task bundles
                List<TaskBundle> taskBundles = policy.getTaskBundles();
                for (TaskBundle tb : taskBundles) {
                    for (Customer cus : tb.getAssignedCustomers()) {
                        // automaticallyAssignedCustomerIds is never created in this class, so it
                        // must be set before an existing policy is opened here, or this line
                        // throws a NullPointerException. Ids are appended without a duplicate
                        // check, so a customer reached through several task bundles is listed more
                        // than once. Calling this method twice on the same bean adds them again.
                        automaticallyAssignedCustomerIds.add(cus.getCustomerId());
                    }
                }
            }

            //prepare customers for UI
            selectableCustomers = new ArrayList<>(customers.size());
            for (Customer cust : customers) {
                // Double quotes in the name are replaced by two single quotes, so a name like Foo
                // "A" is shown as Foo ''A''. The last argument asks the UI to escape the label.
                SelectItem selectItem = new SelectItem(cust.getCustomerId(),
                    StringUtils.replace(cust.getName(), "\"", "''"), null, false, true);
                // A customer that already receives the policy through a task bundle is shown but
                // disabled, so it cannot be picked or dropped here. This call also reads
                // automaticallyAssignedCustomerIds for new policies, so the list must be non-null
                // even when isNewPolicy is true.
                selectItem.setDisabled(automaticallyAssignedCustomerIds.contains(cust.getCustomerId()));
                selectableCustomers.add(selectItem);
            }
            //fill with customers already assigned to the policy
            selectedCustomerIds = new ArrayList<>();
            // This rebuilds the selection from the stored policy, so selections already made in
            // the UI are lost when this method is called again. The policy must not be null here,
            // even for a new policy.
            policy.getAssignedCustomers().forEach(cust -> selectedCustomerIds.add(cust.getCustomerId()));
        }
    }

    /**
     * Checks if user is allowed to create new policy.
     * @param methodCallByUi set to true if this is called from UI component
     * @return true if user is allowed, false otherwise
     */
    public boolean checkDuplicatePolicy(boolean methodCallByUi) {
        final boolean status;

        status = SecurityUtilities.hasUserSufficientRights("CHROME_POLICY_CREATE");

        // UI components pass true so that a missing right only hides or disables an element.
        // Action methods pass false so that the request is rejected.
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Checks if user is allowed to switch to edit mode.
     * @param methodCallByUi set to true if this is called from UI component
     * @return true if user is allowed, false otherwise
     */
    public boolean checkSwitchToEditMode(boolean methodCallByUi) {
        final boolean status;

        // Because && binds tighter than ||, this reads: create-or-update right, not already
        // editing, and either the MTA account or a policy owned by the current customer. Outside
        // the MTA account a null policy denies the switch, and policy.getCustomer() must not be
        // null.
        status = SecurityUtilities.hasUserSufficientRights("CHROME_POLICY_UPDATE") && !editMode
            && (sessionInformation.isMtaWorkingInMtaAccount() || policy != null
            && policy.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId()));

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    public String onSwitchToEditMode() {
        LOGGER.debug("switchToEditMode()");

        if (!checkSwitchToEditMode(false)) {
            // An empty outcome keeps the user on the current view. If rejectRequest does not stop
            // the request, editMode stays false.
            return "";
        }

        editMode = true;

        // This keeps the page that is shown now. It passes through changeCurrentPage so subclasses
        // that override it can react to the change to edit mode.
        changeCurrentPage(currentPage);

        return "";
    }

    public void changeCurrentPage(String page) {
        currentPage = page;
    }

    public String onCancel() {
        LOGGER.debug("onCancel()");

        // faces-redirect makes the browser load the list page fresh instead of the server
        // forwarding to it.
        return "/content/profiles/chrome/listPolicies.xhtml?faces-redirect=true";
    }

    /**
     * Checks if user is allowed to save changes.
     * @param methodCallByUi set to true if this is called from UI component
     * @return true if user is allowed, false otherwise
     */
    public boolean checkSave(boolean methodCallByUi) {
        boolean status = false;

        // smc_param_createNew chooses which right is needed: update for an existing policy, create
        // for a new one. Outside edit mode saving is never allowed.
        if (editMode && !params.getParamAsBoolean("smc_param_createNew")
            && SecurityUtilities.hasUserSufficientRights("CHROME_POLICY_UPDATE")) {
            //Edit existing policy
            status = true;
        } else if (editMode && params.getParamAsBoolean("smc_param_createNew")
            && SecurityUtilities.hasUserSufficientRights("CHROME_POLICY_CREATE")) {
            //Create a new policy
            status = true;
        }

        if (status) {
            //when working in the MTA account saving is allowed
            //if we are using non mta and the policy we currently want to edit is not assigned
            //to current customer we don't allow setting data to persistence layer
            status = sessionInformation.isMtaWorkingInMtaAccount() || policy != null
                && policy.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId());
        }

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Checks if user is allowed to assign policy.
     * @param methodCallByUi set to true if this is called from UI component
     * @return true if user is allowed, false otherwise
     */
    public boolean checkAssignPolicy(boolean methodCallByUi) {
        // Assigning is only offered outside the MTA account, and only when isSmSecAvailable on the
        // user bean is true.
        boolean status = SecurityUtilities.hasUserSufficientRights("CHROME_POLICY_ASSIGN")
            && !sessionInformation.isMtaWorkingInMtaAccount() && userBean.isSmSecAvailable();

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    public String onAssignPolicy() {
        LOGGER.debug("onAssignPolicy()");

        if (!checkAssignPolicy(false)) {
            return "";
        }

        // The profile type must be set before the redirect, because the assignment page is shared
        // with other platforms.
        sessionInformation.setProfileType(OsPlatform.chrome);

        return "/content/profiles/chrome/assignPolicy.xhtml?faces-redirect=true";
    }

    /**
     * Get the current upload progress of document we have on S3 backend
     * @return progress in percent
     * @throws ExecutionException ExecutionException
     */
    public int getS3UploadProgress() throws ExecutionException {
        return uploadProgessEventListener.getCurrentUploadProgessInPercent(policy);
    }

    @Override
    public List<Long> getSelectedCustomerIds() {
        return selectedCustomerIds;
    }

    @Override
    public void setSelectedCustomerIds(List<Long> selectedCustomerIds) {
        this.selectedCustomerIds = selectedCustomerIds;
    }

    @Override
    public List<SelectItem> getSelectableCustomers() {
        return selectableCustomers;
    }

    @Override
    public void setSelectableCustomers(List<SelectItem> selectableCustomers) {
        this.selectableCustomers = selectableCustomers;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public boolean isModifyPayload() {
        return modifyPayload;
    }

    public void setModifyPayload(boolean modifyPayload) {
        this.modifyPayload = modifyPayload;
    }

    public ChromePolicy getPolicy() {
        return policy;
    }

    public void setPolicy(ChromePolicy policy) {
        this.policy = policy;
    }

    public ChromePolicyConfigType getConfigType() {
        return configType;
    }

    public void setConfigType(ChromePolicyConfigType configType) {
        this.configType = configType;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public String getTmpPolicyName() {
        return tmpPolicyName;
    }

    public void setTmpPolicyName(String tmpPolicyName) {
        this.tmpPolicyName = tmpPolicyName;
    }
}
