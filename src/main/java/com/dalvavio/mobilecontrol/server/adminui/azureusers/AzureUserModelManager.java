package com.dalvavio.mobilecontrol.server.adminui.azureusers;

import com.dalvavio.mobilecontrol.server.adminui.applevpp.AppleVppUserManager;
import com.dalvavio.mobilecontrol.server.adminui.devices.DeviceListLoader;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.user.AbstractUserModelManager;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.user.User_;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.applevpp.AppleVppService;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.user.external.ExternalUserService;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

@Named("azureUserModelManager")
@ViewScoped
public class AzureUserModelManager extends AbstractUserModelManager implements Serializable, PageTitle {

    private static final long serialVersionUID = 3546772986989960977L;

    private final static Logger LOGGER = Logger.getLogger(AzureUserModelManager.class);

    @Inject
    private ExternalUserService externalUserService;
    private ExternalUser azureUser;

    @Inject
    private CustomerService customerService;

    @Inject
    private AppleVppService appleVppService;

    @Inject
    private SessionInformation sessionInfo;

    private Customer customer;
    private String pageTitle;
    boolean editMode;

    /**
     * Init method which needs to be executed on view creation. Fetches the azure user and device list.
     * If the azure user can't be found, an error is logged and using Utilities we navigate to
     * the external user list page.
     * Furthermore it is checked if the current management mode fits this page.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        Long userId = sessionInfo.getUserManagementId();

        try {
            // The lookup also fetches the user's devices, so the device list below can be set up
            // from the loaded entity.
            azureUser = externalUserService.find(userId, User_.devices);
            // Reached only if find succeeded; on either exception azureUser stays unset and the
            // device loader is never given a user id.
            devices.setUserId(azureUser.getUserId());
            devices.preLoadCount();
            initHasDevices();

        } catch (ObjectNotFoundException ex) {
            LOGGER.error(String.format("%s: %s", "could not find azure user with id " + userId, ex.getMessage()));
            LOGGER.debug("Stacktrace of caught error", ex);
            // Navigation is requested but init keeps running, so the customer lookup and mode
            // check below still execute after a missing user.
            Utilities.navigateToPage("/content/externalusers/listExternalUsers.xhtml?faces-redirect=true");

        } catch (PersistenceOperationException e) {
            LOGGER.error("could not find azure user with id " + userId + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }

        // Runs even after a failed user lookup, so a wrong management mode is still reported and
        // redirected.
        customer = customerService.get(sessionInfo.getCurrentCustomerId(), Customer_.customerProperties);

        String userManagementMode = customer.getPropertyValue("general.usermanagement.mode");

        // Comparing from the literal side keeps a missing mode property (null) on the rejecting
        // path instead of throwing.
        if (!"azure".equals(userManagementMode)) {
            LOGGER.error("wrong management mode view requested. rejecting access.");

            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/index.xhtml?faces-redirect=true");
            // Returning here leaves pageTitle null for the rejected view.
            return;
        }

        calculatePageTitle();
    }

    /**
     * Method to set the correct page title depending on the edit mode.
     */
    private void calculatePageTitle() {
        // Called again after every switch to edit mode, since the title is cached in a field
        // rather than computed in the getter.
        if (editMode) {
            pageTitle = Utilities.getLocalizedMessage("user_mgnt_editUser_caption");
        } else {
            pageTitle = Utilities.getLocalizedMessage("user_mgnt_showUser_caption");
        }
    }

    /**
     * Check if we can switch to the edit mode.
     *
     * @param methodCallByUi true if activity is requested via UI
     * @return true if we can switch
     */
    public boolean checkSwitchToEditMode(boolean methodCallByUi) {
        // Already being in edit mode counts as a refusal, so a second switch request is rejected
        // rather than ignored.
        boolean status = SecurityUtilities.hasUserSufficientRights("VPP_USER_UPDATE")
                && !editMode
                && appleVppService.hasStoken();

        // UI calls only query visibility; a false result from an action method instead rejects the
        // whole request.
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Method invoked when the edit mode is selected in the UI.
     *
     * @return Returns an empty string because we don't navigate to a new page.
     */
    public String onSwitchToEditMode() {
        LOGGER.debug("switchToEditMode()");

        // Passing false makes a disallowed call reject the request, not merely return.
        if (!checkSwitchToEditMode(false)) {
            return "";
        }

        editMode = true;
        calculatePageTitle();

        return "";
    }

    /**
     * Check if we can save the changes.
     *
     * @param methodCallByUi true if activity is requested via UI
     * @return true if we are allowed to save.
     */
    public boolean checkSave(boolean methodCallByUi) {
        boolean status = false;
        // Saving is allowed only after a successful switch to edit mode; rights alone are not
        // enough.
        if (editMode) {
            if (SecurityUtilities.hasUserSufficientRights("VPP_USER_UPDATE")) {
                status = true;
            }
        }
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * If there is a valid Stoken and a valid Apple vpp user account available, we store the data.
     *
     * @return The navigation result of the vpp bean, or the azure user list page if that is empty.
     */
    public String onSave() {
        LOGGER.debug("onSave()");

        if (!checkSave(false)) {
            return "";
        }

        FacesContext ctx = FacesContext.getCurrentInstance();
        // The VPP bean is resolved through EL at call time so the instance bound to the current
        // view is the one submitted.
        AppleVppUserManager vppBean = ctx.getApplication()
                .evaluateExpressionGet(ctx, "#{appleVppUserManager}", AppleVppUserManager.class);

        String returnString = "";

        // Without both a token and a VPP account nothing is submitted, and the empty result leads
        // to the list page.
        if (vppBean.isHasStoken() && vppBean.isHasVppUser()) {
            returnString = vppBean.onSubmit();
        }

        // An empty navigation result from the VPP bean is turned into a redirect to the azure user
        // list.
        return "".equals(returnString) ? "/content/azure/users/listAzureUsers.xhtml?faces-redirect=true" : returnString;
    }

    /**
     * Cancel method for edit mode. Returns back to overview.
     *
     * @return String stating the overview page
     */
    public String onCancel() {
        LOGGER.debug("onCancel()");

        // Clears the loaded user so the view holds no stale entity after leaving.
        azureUser = null;

        return "/content/azure/users/listAzureUsers.xhtml?faces-redirect=true";
    }

    public ExternalUser getAzureUser() {
        return azureUser;
    }

    public DeviceListLoader getDevices() {
        return devices;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }
}
