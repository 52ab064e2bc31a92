/*
 * Backs a view-scoped cloud user list page for the current customer. init loads the users, sends
 * anyone whose customer is not in "cloud" user management mode back to the index page, and works
 * out the VPP token-expiry and sync-in-progress flags. Two flows reuse the same list. A bulk VPP
 * invitation first sets a dialog flag, then sends invitations to every listed user. A two-step
 * wizard picks one user, saves and invites them, and reloads the page state through init. Each
 * action has a check method for rights; passing false to it calls rejectRequest on denial, while
 * passing true only returns false.
 */
package com.dalvavio.mobilecontrol.server.adminui.clouduser;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppMultiRegistrationException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPWebserviceInterfaceException;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.user.BasicUserService;
import com.dalvavio.mobilecontrol.server.commons.user.UserDTO;
import com.dalvavio.mobilecontrol.server.commons.user.UserService;
import com.dalvavio.mobilecontrol.server.commons.user.cloud.CloudUser;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.applevpp.AppleVppService;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.user.cloud.CloudUserService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FlowEvent;

@ViewScoped
@Named(value = "cloudUserListManager")
@Interceptors(DebugMethodCallInterceptor.class)
public class CloudUserListManager implements Serializable {

    private static final long serialVersionUID = 7235788432123662166L;

    private static final Logger LOGGER = Logger.getLogger(CloudUserListManager.class);

    /**
     * Step ids that handleSearchUserFlow compares against the FlowEvent's old and new step; the
     * first matches stepsActiveIndex 0 and the second index 1.
     */
    static final String LDAP_WIZARD_TAB_FIRST = "enterUserSeachParameter";
    static final String LDAP_WIZARD_TAB_SECOND = "selectDataSet";

    @Inject
    private CloudUserService cloudUserService;

    @Inject
    private SessionInformation sessionInfo;

    @Inject
    private AppleVppService appleVppService;

    @Inject
    private UserBean userBean;

    @Inject
    private CustomerService customerService;

    @Inject
    protected FacesContextService facesContextService;

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    @BasicUserService
    UserService userService;

    /**
     * Set on every init, to the service list or to an empty list after a database error; it is
     * sent as a whole to registerAndInviteUserList and must be non-empty for the bulk invitation.
     */
    List<CloudUser> cloudUser;
    private List<CloudUser> filteredCloudUser;

    /**
     * Set by onConfirmSendMultipleVppInvitations and cleared by onSendMultipleVppInvitations and
     * onCancelDialogAction.
     */
    protected boolean showConfirmMultipleVppInvitationsDialog = false;

    /**
     * Reset to null when the wizard starts and when it goes back to the first step; onApplyUser
     * needs it non-null with a non-blank email.
     */
    protected UserDTO selectedCloudUser;

    /**
     * Wizard button flags: on the first step only Next is shown, on the second Back and Apply;
     * initWizard and handleSearchUserFlow always set all three together.
     */
    private boolean showSearchUser;
    private boolean showWizardBack;
    private boolean showWizardNext;
    private boolean showWizardApply;

    /**
     * Loaded in init after the user list; left unchanged when that list fails to load, since init
     * returns early.
     */
    Customer customer;

    /**
     * Stays false unless the session is not an MTA working in the MTA account and the customer's
     * VPP token has expired.
     */
    private boolean vppStokenExpired;

    private boolean appleVppSyncInProgress;

    // active tab of the search user wizard
    protected int stepsActiveIndex;

    /**
     * load cloud user list for current customer
     */
    @PostConstruct
    public void init() {
        // On failure the list becomes empty and init returns before the customer, mode check and
        // token flag are handled.
        try {
            cloudUser = cloudUserService.list();
        }
        catch (PersistenceOperationException e) {
            LOGGER.error("could not load cloud user list for " + sessionInfo.obfuscateLoggedInUserName() + " - database error");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

            cloudUser = new ArrayList<>();

            return;
        }

        customer = customerService.get(sessionInfo.getCurrentCustomerId(), Customer_.customerProperties);

        String userManagementMode = customer.getPropertyValue("general.usermanagement.mode");

        // Computed before the mode check, so it is set even when access is rejected and the page
        // redirects.
        appleVppSyncInProgress = CustomerUtils.isVppUserSyncInProgress(customer);


        // The literal comes first so a missing mode property (null) is rejected as well instead of
        // throwing.
        if (!"cloud".equals(userManagementMode)) {
            LOGGER.error("wrong management mode view requested. rejecting access.");

            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/index.xhtml?faces-redirect=true");
            return;
        }

        // Reset explicitly because onApplyUser calls init again on the same bean, and a stale true
        // would otherwise survive.
        vppStokenExpired = false;

        if (!sessionInfo.isMtaWorkingInMtaAccount()) {
            vppStokenExpired = CustomerUtils.isVppTokenExpired(customer, config);
        }
    }

    /**
     * check if user is allowed to load cloud user
     *
     * @param methodCallByUi true if activity is requested via UI
     * @return true if allowed
     */
    public boolean checkShowCloudUser(boolean methodCallByUi) {
        // Both the rights check and the choice to reject are handed to the two-argument overload,
        // unlike the other checks here, which call rejectRequest themselves.
        return SecurityUtilities.hasUserSufficientRights("INTERNAL_USER_SHOW", methodCallByUi);
    }

    /**
     * navigation method to the show cloud user page
     *
     * @return navigation information
     */
    public String onShowCloudUser() {
        // false is passed so that a denied call from the action is rejected rather than just
        // returning false.
        if (!checkShowCloudUser(false)) {
            return "";
        }

        return "/content/clouduser/showCloudUser.xhtml?faces-redirect=true";
    }

    /**
     * checks the rights, to send multiple cloud vpp invitation emails
     *
     * @param methodCallByUi true if activity is requested via UI
     * @return true if allowed
     */
    public boolean checkSendMultipleVppInvitations(boolean methodCallByUi) {
        // Uses &= so every rights check runs; the result is true only with all three rights, an
        // available VPP user and at least one cloud user, so an empty list gives false even with
        // full rights.
        boolean status = SecurityUtilities.hasUserSufficientRights("VPP_USER_BROWSE");
        status &= SecurityUtilities.hasUserSufficientRights("VPP_USER_UPDATE");
        status &= SecurityUtilities.hasUserSufficientRights("VPP_USER_CREATE");
        status &= userBean.isVPPUserAvailable();
        status &= !cloudUser.isEmpty();

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * First half of the bulk invitation: only opens the confirmation dialog; the sending happens
     * in onSendMultipleVppInvitations.
     */
    public String onConfirmSendMultipleVppInvitations() {

        if (!checkSendMultipleVppInvitations(false)) {
            return "";
        }

        showConfirmMultipleVppInvitationsDialog = true;
        return "";
    }

    /**
     * method to send multiple vpp invitations emails
     *
     * @return an empty string
     */
    public String onSendMultipleVppInvitations() {

        if (!checkSendMultipleVppInvitations(false)) {
            return "";
        }

        // The dialog is closed before sending, so it stays closed whether the call below succeeds
        // or fails.
        showConfirmMultipleVppInvitationsDialog = false;

        try {
            // Each failure type shows its own message and returns early, so the "saved" message
            // appears only when no exception was thrown.
            appleVppService.registerAndInviteUserList(cloudUser);
        } catch (PersistenceOperationException e) {
            LOGGER.error("Database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (AppleVPPWebserviceInterfaceException e) {
            LOGGER.error(e);
            Utilities.addGlobalMessageToContext("apple_vpp_error_client_error", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (AppleVppMultiRegistrationException e) {
            LOGGER.error(e);
            // The message key comes from the exception itself for the multiple-invitation case and
            // is shown as a warning rather than an error.
            Utilities.addGlobalMessageToContext(e.getMessage(AppleVppMultiRegistrationException.VppInvitationType.MULIPLE), FacesMessage.SEVERITY_WARN);
            return "";
        }

        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        return "";
    }

    /**
     * checks the rights, to send vpp invitation emails
     *
     * @param methodCallByUi true if activity is requested via UI
     * @return true if allowed
     */
    public boolean checkSearchUserForVpp(boolean methodCallByUi) {

        // Unlike the bulk check, the list may be empty here, and && stops at the first failing
        // condition.
        boolean status = SecurityUtilities.hasUserSufficientRights("VPP_USER_BROWSE")
                && SecurityUtilities.hasUserSufficientRights("VPP_USER_UPDATE")
                && SecurityUtilities.hasUserSufficientRights("VPP_USER_CREATE")
                && userBean.isVPPUserAvailable();

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * start wizard to select a user for the vpp invitation
     */
    public void onSearchUserForVpp() {
        LOGGER.debug("onSearchLdapUserForVpp()");

        // true is passed, so a denial does not call rejectRequest; the method shows an error
        // message and leaves the wizard closed.
        if (!checkSearchUserForVpp(true)) {
            LOGGER.error("user has insufficient rights. could not start device creation mode.");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return;
        }

        initWizard();
    }

    /**
     * init wizard for the selection of the search result
     */
    void initWizard() {
        // Puts the wizard at step 0 with only Next shown and no selection carried over from an
        // earlier run.
        setShowSearchUser(true);
        setShowWizardApply(false);
        setShowWizardBack(false);
        setShowWizardNext(true);
        setSelectedCloudUser(null);

        setStepsActiveIndex(0);
    }

    /**
     * closes the search user dialog window
     */
    public void onCloseSearchUser() {
        LOGGER.debug("onCloseSearchUser()");

        setShowSearchUser(false);
    }


    /**
     * checks the rights to handle wizard flow
     *
     * @param methodCallByUi true if activity is requested via UI
     * @return true if allowed
     */
    public boolean checkHandleSearchUserFlow(boolean methodCallByUi) {

        // Needs the same three VPP rights as checkApplyUser but, unlike checkSearchUserForVpp, not
        // an available VPP user.
        boolean status = SecurityUtilities.hasUserSufficientRights("VPP_USER_BROWSE")
                && SecurityUtilities.hasUserSufficientRights("VPP_USER_UPDATE")
                && SecurityUtilities.hasUserSufficientRights("VPP_USER_CREATE");

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * handles state flow of the wizard dialog, which looks for a cloud user account.
     *
     * @param event the wizard flow event
     * @return the state of the new step
     */
    public String handleSearchUserFlow(FlowEvent event) {
        // The check runs with false, so a denial calls rejectRequest and also adds an error
        // message; the empty string is returned as the step.
        if (!checkHandleSearchUserFlow(false)) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("user has insufficient rights, action not allowed.");
            return "";
        }

        String oldStep = event.getOldStep();
        String newStep = event.getNewStep();

        // Forward move, e.g. from "enterUserSeachParameter" to "selectDataSet": shows Back and
        // Apply, hides Next and sets index 1.
        if (oldStep.equals(LDAP_WIZARD_TAB_FIRST) && newStep.equals(LDAP_WIZARD_TAB_SECOND)) {

            LOGGER.debug("handleSearchUserFlow() - step 1 -> step 2");

            setShowWizardApply(true);
            setShowWizardBack(true);
            setShowWizardNext(false);
            setStepsActiveIndex(1);

            return newStep;
        }

        // Backward move: restores the first-step buttons and drops the selection, so Apply cannot
        // use a user picked earlier.
        if (oldStep.equals(LDAP_WIZARD_TAB_SECOND) && newStep.equals(LDAP_WIZARD_TAB_FIRST)) {

            LOGGER.debug("handleSearchUserFlow() - step 2 -> step 1");

            setShowWizardApply(false);
            setShowWizardBack(false);
            setShowWizardNext(true);
            setStepsActiveIndex(0);
            setSelectedCloudUser(null);

        }

        // Any other pair of steps returns the requested step without changing flags or the index.
        return newStep;
    }

    /**
     * checks, if user is allowed to apply the selected user as cloud user with vpp invitation
     *
     * @param methodCallByUi true if activity is requested via UI
     * @return true if allowed
     */
    public boolean checkApplyUser(boolean methodCallByUi) {

        boolean status = SecurityUtilities.hasUserSufficientRights("VPP_USER_BROWSE")
                && SecurityUtilities.hasUserSufficientRights("VPP_USER_UPDATE")
                && SecurityUtilities.hasUserSufficientRights("VPP_USER_CREATE");

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * save cloud user and send vpp invitations emails
     *
     */
    public void onApplyUser() {
        // Called with true, so a denial adds a message and returns instead of calling
        // rejectRequest.
        if (!checkApplyUser(true)) {
            facesContextService.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("user has insufficient rights, action not allowed.");
            return;
        }

        // cloud user validation

        if (selectedCloudUser == null) {
            facesContextService.addGlobalMessageToContext("ldap_result_not_selected", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // The email is checked before anything is saved, so a user without one is never stored.
        if (StringUtils.isBlank(selectedCloudUser.getEmail())) {
            // cloud user must have a valid email
            facesContextService.addGlobalMessageToContext("email_invalid", FacesMessage.SEVERITY_ERROR);
            return;
        }

        try {
            boolean registerOk = false;
            // Builds the user entity from the current customer and the selected DTO; the result is
            // cast to CloudUser.
            CloudUser userByUserDTO = (CloudUser) userService.getUserByUserDTO(customer, selectedCloudUser);

            // Saved before registering; if registerOk is never set, the finally block deletes the
            // user again, so a failed invitation leaves no stored user.
            cloudUserService.save(userByUserDTO);

            try {
                appleVppService.registerAndInviteUserList(Arrays.asList(userByUserDTO));
                // Set only after registration returns, so any exception from that call, caught
                // here or not, leads to the delete in finally.
                registerOk = true;
                Utilities.addGlobalMessageToContext("apple_vpp_message_save_success", FacesMessage.SEVERITY_INFO);
            } catch (PersistenceOperationException e) {
                LOGGER.error("database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            } catch (AppleVppMultiRegistrationException e) {
                LOGGER.error("Could not send Apple VPP mails", e);
                Utilities.addGlobalMessageToContext(e.getMessage(AppleVppMultiRegistrationException.VppInvitationType.SINGLE), FacesMessage.SEVERITY_ERROR);
            } catch (AppleVPPWebserviceInterfaceException e) {
                LOGGER.error("There is an error accessing the Apple VPP webservice", e);
                Utilities.addGlobalMessageToContext("apple_vpp_error_client_error", FacesMessage.SEVERITY_ERROR);
            } finally {
                // remove the saved user again if the vpp registration failed
                if (!registerOk) {
                    // A failed delete is caught, logged and reported, so it does not hide the
                    // message already shown for the registration error.
                    try {
                        cloudUserService.delete(userByUserDTO);
                    } catch (Exception e2) {
                        LOGGER.error("database error", e2);
                        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    }
                }
            }
        } catch (ExternalServicePreconditionException e) {
            LOGGER.error("could not load user for " + sessionInfo.obfuscateLoggedInUserName() + " - external service error", e);
            facesContextService.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // Reached after a successful registration and also after a failed, rolled-back one: init
        // reloads the list and flags, then the wizard is closed.
        init();
        showSearchUser = false;
    }

    /**
     * return localized vpp invitation tooltip message
     *
     * @param ttMessageKey       key of tooltip message
     * @param ttButtonMessageKey key of tooltip button message
     *
     * @return localized tooltip message
     */
    public String getInviteVppTooltipMessage(String ttMessageKey, String ttButtonMessageKey) {
        // The button key is localized first and passed in as the argument of the tooltip message.
        return Utilities.getLocalizedMessage(ttMessageKey, new String[]{Utilities.getLocalizedMessage(ttButtonMessageKey)});
    }

    /**
     * Method is called on Cancel-button of the multiple vpp invitations confirmation dialog.
     */
    public void onCancelDialogAction() {
        this.showConfirmMultipleVppInvitationsDialog = false;
    }

    public List<CloudUser> getFilteredCloudUser() {
        return filteredCloudUser;
    }

    public void setFilteredCloudUser(List<CloudUser> filteredCloudUser) {
        this.filteredCloudUser = filteredCloudUser;
    }

    public List<CloudUser> getCloudUser() {
        return cloudUser;
    }

    public boolean isShowConfirmMultipleVppInvitationsDialog() {
        return showConfirmMultipleVppInvitationsDialog;
    }

    public boolean isShowWizardBack() {
        return showWizardBack;
    }

    public void setShowWizardBack(boolean showWizardBack) {
        this.showWizardBack = showWizardBack;
    }

    public boolean isShowWizardNext() {
        return showWizardNext;
    }

    public void setShowWizardNext(boolean showWizardNext) {
        this.showWizardNext = showWizardNext;
    }

    public boolean isShowWizardApply() {
        return showWizardApply;
    }

    public void setShowWizardApply(boolean showWizardApply) {
        this.showWizardApply = showWizardApply;
    }

    public UserDTO getSelectedCloudUser() {
        return selectedCloudUser;
    }

    public void setSelectedCloudUser(UserDTO selectedCloudUser) {
        this.selectedCloudUser = selectedCloudUser;
    }

    public boolean isShowSearchUser() {
        return showSearchUser;
    }

    public void setShowSearchUser(boolean showSearchUser) {
        this.showSearchUser = showSearchUser;
    }

    public boolean isAppleVppSyncInProgress() {
        return appleVppSyncInProgress;
    }

    public boolean isVppStokenExpired() {
        return vppStokenExpired;
    }

    public int getStepsActiveIndex() {
        return stepsActiveIndex;
    }

    public void setStepsActiveIndex(int stepsActiveIndex) {
        this.stepsActiveIndex = stepsActiveIndex;
    }

    /**
     * Builds a new list on each call with labels in step order, so index 0 and 1 line up with
     * stepsActiveIndex.
     */
    public List<String> getWizardSteps() {
        List<String> steps = new ArrayList<String>();

        steps.add(facesContextService.getLocalizedMessage("user_mgnt_vpp_showUsers_invite_wizard_tab_Search"));
        steps.add(facesContextService.getLocalizedMessage("user_mgnt_vpp_showUsers_invite_wizard_tab_Select"));

        return steps;
    }

}
