/*
 * A view-scoped JSF backing bean lists the current customer's Chrome policies and handles show,
 * edit, assign, duplicate and delete on them. init loads the list from ChromePolicyService after a
 * license check, and each action method runs a rights check first, returning an empty outcome when
 * it fails. Deleting takes two requests: onDeletePolicy loads the policy with its relations into
 * tmpPolicy and opens one of four dialogs, and onConfirmDeletePolicy then deletes tmpPolicy. The
 * dialog flags are read by the page and reset by onConfirmNotDeletableDialog or
 * onCancelDialogAction. After a delete or a duplicate, the list is reloaded from the service.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.chrome;

import com.dalvavio.mobilecontrol.server.adminui.converters.ChromePolicyTypeToStringConverter;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectHasAssignedObjectsException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyType;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.installprofile.InstallProfileWizardService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.chromepolicy.ChromePolicyService;

import java.io.Serializable;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;

/**
 * Because the bean is view scoped, fields such as tmpPolicy and the dialog flags survive between
 * the Ajax requests of one page view, which the two-step delete relies on.
 */
@Named("chromePolicyListManager")
@ViewScoped
public class ChromePolicyListManager implements Serializable
{

    private static final long serialVersionUID = 1298847755945959443L;

    private static final Logger LOGGER = Logger.getLogger(ChromePolicyListManager.class);

    @Inject
    private SessionParams params;

    @Inject
    private SessionInformation sessionInfo;

    @Inject
    private ChromePolicyService chromePolicyService;

    @Inject
    private UserBean userBean;

    @Inject
    protected InstallProfileWizardService installProfileWizard;

    @Inject
    protected LocaleChanger localeChanger;

    @Inject
    private PrimeFaces primeFaces;

    /**
     * Rows shown in the table; stays null when init stops at the license check or the first load
     * fails.
     */
    private List<ChromePolicy> policies;

    /**
     * Filtered subset supplied through its setter; this class never fills it itself.
     */
    private List<ChromePolicy> filteredPolicies;

    /**
     * Policy picked by onDeletePolicy or onDuplicatePolicy, kept so that a later request (the
     * delete confirmation) can act on it.
     */
    private ChromePolicy tmpPolicy;

    /**
     * Read by the page through its getter to render the delete confirmation dialog; the three
     * flags below work the same way for the not-deletable dialogs.
     */
    protected boolean showDeleteDialog = false;

    protected boolean showNotDeletableAssignedObjectsDialog = false;

    protected boolean showNotDeletablePartOfTaskBundleDialog = false;

    protected boolean showNotDeletablePartOfThirdPartyEnrollment = false;

    public ChromePolicyListManager()
    {
        super();
    }

    public void init()
    {
        LOGGER.debug("init()");
        // Re-applies the current locale so messages added below use it.
        localeChanger.changeLocale(localeChanger.getCurrentLocale());

        // The method gets a fallback page and a message key; when it returns false, the list is
        // not loaded.
        if (!userBean.isSmSecLicenseAvailable(LOGGER, "/content/index.xhtml", "errordescr_server_missing_license_smSec"))
        {
            return;
        }

        try
        {
            // On a database error the list keeps its old value (null on a first load) and a global
            // error message is shown instead.
            this.policies = chromePolicyService.list();
        }
        catch (PersistenceOperationException e)
        {
            LOGGER.error("could not load Chrome profiles for " + sessionInfo.obfuscateLoggedInUserName() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    public boolean checkCreatePolicy(boolean methodCallByUi)
    {
        return SecurityUtilities.hasUserSufficientRights("CHROME_POLICY_CREATE", methodCallByUi);
    }

    public boolean checkShowPolicy(boolean methodCallByUi)
    {
        return SecurityUtilities.hasUserSufficientRights("CHROME_POLICY_SHOW", methodCallByUi);
    }

    /**
     * Unlike the other checks, this one passes true to its sub-checks.
     */
    public boolean checkShowOrEditPolicy(boolean methodCallByUi, ChromePolicy policy) {
        boolean status = false;
        // Both checks are always evaluated with true, so neither can reject the request by
        // itself. The request is rejected only when both fail on an action call.
        boolean checkShowPolicy = checkShowPolicy(true);
        boolean checkEditPolicy = checkEditPolicy(true, policy);

        if (checkShowPolicy || checkEditPolicy) {
            status = true;
        }
        else if (!methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    public boolean checkBrowsePolicy(boolean methodCallByUi)
    {
        return SecurityUtilities.hasUserSufficientRights("CHROME_POLICY_BROWSE", methodCallByUi);
    }

    /**
     * Editing needs the update right and a policy owned by the current customer. A null policy
     * always fails, and with methodCallByUi false a failure also calls rejectRequest.
     */
    public boolean checkEditPolicy(boolean methodCallByUi, ChromePolicy policy)
    {
        boolean matchesCustomerIdFromPolicy = matchesCustomerIdFromPolicy(policy);
        boolean status = SecurityUtilities.hasUserSufficientRights("CHROME_POLICY_UPDATE") && matchesCustomerIdFromPolicy;
        if (!status && !methodCallByUi)
        {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    public boolean checkDeletePolicy(boolean methodCallByUi, ChromePolicy policy)
    {
        boolean matchesCustomerIdFromPolicy = matchesCustomerIdFromPolicy(policy);
        boolean status = SecurityUtilities.hasUserSufficientRights("CHROME_POLICY_DELETE") && matchesCustomerIdFromPolicy;
        if (!status && !methodCallByUi)
        {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * Even with the assign right, assigning is refused while an MTA works in the MTA account.
     */
    public boolean checkAssignPolicy(boolean methodCallByUi)
    {
        boolean mtaWorkingInMtaAccount = sessionInfo.isMtaWorkingInMtaAccount();
        boolean status = SecurityUtilities.hasUserSufficientRights("CHROME_POLICY_ASSIGN") && !mtaWorkingInMtaAccount;
        if (!status && !methodCallByUi)
        {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * Duplicating is gated by the create right, since it creates a new policy.
     */
    public boolean checkDuplicatePolicy(boolean methodCallByUi)
    {
        boolean status = SecurityUtilities.hasUserSufficientRights("CHROME_POLICY_CREATE");
        if (!status && !methodCallByUi)
        {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * Only the policy is null-checked; its customer and customer id must be set. Example: policy
     * customer id 42 and session customer id 42 gives true, 43 gives false.
     */
    protected boolean matchesCustomerIdFromPolicy(ChromePolicy policy) {
        return policy != null && policy.getCustomer().getCustomerId().equals(sessionInfo.getCurrentCustomerId());
    }

    /**
     * Every check is made with true, so none rejects the request. The result is true as soon as
     * any single action is allowed, for example only assign.
     */
    public boolean isAnyPolicyOptionAvailable(ChromePolicy policy) {
        boolean checkShowPolicy = checkShowPolicy(true);
        boolean checkEditPolicy = checkEditPolicy(true, policy);
        boolean checkDeletePolicy = checkDeletePolicy(true, policy);
        boolean checkAssignPolicy = checkAssignPolicy(true);
        boolean checkDuplicatePolicy = checkDuplicatePolicy(true);

        return checkShowPolicy || checkEditPolicy || checkDeletePolicy || checkAssignPolicy
            || checkDuplicatePolicy;
    }

    public String onShowPolicy(ChromePolicy policy)
    {
        LOGGER.debug("onShowPolicy()");

        // The request parameters are copied into the session params first, so the mode flags read
        // below come from this request.
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        // createNew takes precedence over editMode, and when neither is set the show right is
        // checked. Example: createNew false, editMode true, and a policy of another customer gives
        // an empty outcome.
        if (params.getParamAsBoolean("smc_param_createNew"))
        {
            if (! checkCreatePolicy(true)) {
                return "";
            }
        }
        else
        {
            if (params.getParamAsBoolean("smc_param_editMode"))
            {
                if (! checkEditPolicy(true, policy)) {
                    return "";
                }

            }
            else
            {
                if (! checkShowPolicy(true)) {
                    return "";
                }
            }
        }
        
        return generateNavigationString();

    }
    
    /**
     * Create, edit and show share one target page; the mode travels in the copied session params.
     */
    String generateNavigationString() {
        return "/content/profiles/chrome/security/showSecurityPolicyContainer.xhtml?faces-redirect=true";
    }

    public String onAssignPolicy()
    {
        LOGGER.debug("onAssignPolicy()");

        // Passing false means a refused check also calls rejectRequest.
        if (! checkAssignPolicy(false)) {
            return "";
        }

        // The platform is stored in the session before navigating so the assign page knows the
        // profile type.
        sessionInfo.setProfileType(OsPlatform.chrome);
        return "/content/profiles/chrome/assignPolicy.xhtml?faces-redirect=true";
    }

    public String onDeletePolicy(Long id)
    {
        LOGGER.debug("onDeletePolicy");

        // A null id returns without loading anything or opening a dialog.
        if (id == null)
        {
            return "";
        }

        try
        {
            // the assigned objects, task bundles and enrollment packages decide which dialog is shown
            tmpPolicy = chromePolicyService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id,
                    false, false, ManagedObject_.assignedObjects, ManagedObject_.taskBundles, ManagedObject_.thirdPartyEnrollmentPackages);

            // The check runs after loading because the customer match needs the loaded policy. A
            // null result fails it, since matchesCustomerIdFromPolicy returns false for null.
            if (! checkDeletePolicy(false, tmpPolicy)) {
                    return "";
            }

            // Only the first matching reason opens a dialog, checked in this order: assigned
            // objects, then task bundles, then third-party enrollment packages. A policy with both
            // assigned objects and task bundles shows only the assigned-objects dialog.
            if (CollectionUtils.isNotEmpty(tmpPolicy.getAssignedObjects()))
            {
                showNotDeletableAssignedObjectsDialog = true;
                primeFaces.executeScript("PF('notDeletableAssignedObjectsDialogWidgetVar').show();");
            }
            else {
                if (CollectionUtils.isNotEmpty(tmpPolicy.getTaskBundles()))
                {
                    showNotDeletablePartOfTaskBundleDialog = true;
                    primeFaces.executeScript("PF('notDeletableTaskBundleDialogWidgetVar').show();");
                }
                else {
                    if(CollectionUtils.isNotEmpty(tmpPolicy.getThirdPartyEnrollmentPackages())){
                        showNotDeletablePartOfThirdPartyEnrollment = true;
                        primeFaces.executeScript("PF('notDeletablePartOfThirdPartyEnrollmentDialogWidgetVar').show();");
                    }
                    else {
                        showDeleteDialog = true;
                        // The dialog is re-rendered before it is shown, then the confirm button
                        // gets focus.
                        primeFaces.ajax().update("listChromePoliciesForm:chromePolicyDeleteDialog");
                        primeFaces.executeScript("PF('deleteDialog').show();");
                        primeFaces.focus("listChromePoliciesForm:dialogConfirmBtn");
                    }
                }
            }

        }
        catch (PersistenceOperationException e)
        {
            // This path is reached only when loading the policy failed, so nothing was deleted.
            LOGGER.error(String.format("%s: %s", "could not delete Chrome policy with id " + id, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("could_not_delete_item", FacesMessage.SEVERITY_ERROR);
        }

        return "";
    }

    /**
     * All four flags are cleared, whichever dialog was open.
     */
    public String onConfirmNotDeletableDialog() {
        LOGGER.debug("onConfirmNotDeletableDialog()");
        showDeleteDialog = false;
        showNotDeletableAssignedObjectsDialog = false;
        showNotDeletablePartOfTaskBundleDialog = false;
        showNotDeletablePartOfThirdPartyEnrollment = false;
        return "";
    }

    public String onConfirmDeletePolicy()
    {
        LOGGER.debug("onConfirmDeletePolicy()");
        // The flag is cleared before the rights check, so the dialog closes even when the check
        // fails.
        showDeleteDialog = false;

        // The check is repeated because tmpPolicy came from an earlier request.
        if (! checkDeletePolicy(false, tmpPolicy)) {
            return "";
        }

        if (tmpPolicy != null)
        {
            try
            {
                // Each caught failure leaves tmpPolicy set and returns an empty outcome.
                chromePolicyService.delete(tmpPolicy);
            }
            catch (ConcurrentModificationException e)
            {
                LOGGER.error(String.format("%s: %s", "could not delete Chrome policy with id " + tmpPolicy
                        .getChromePolicyIdentifier() + " - concurrency issue", e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "";
            }
            catch (PersistenceOperationException e)
            {
                LOGGER.error("could not delete Chrome policy with id " + tmpPolicy
                        .getChromePolicyIdentifier() + " - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (ManagedObjectHasAssignedObjectsException e) {
                LOGGER.error(String.format("%s: %s", "could not delete policy with id " + tmpPolicy
                        .getName() +
                        " - it has assigned objects", e.getMessage()));
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (ManagedObjectPartOfTaskBundleException e) {
                LOGGER.error(String.format("%s: %s", "could not delete policy with id " + tmpPolicy
                        .getName() +
                        " - it is part of taskbundle", e.getMessage()));
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "";
            }
        }

        // Cleared only after a successful delete or when there was nothing to delete.
        tmpPolicy = null;

        try
        {
            // The deletion has already succeeded, so a reload failure only adds an error message
            // and the success message is still added below.
            policies = chromePolicyService.list();
        }
        catch (PersistenceOperationException e)
        {
            LOGGER.error("could not load Chrome policies for " + sessionInfo.obfuscateLoggedInUserName() + " - database error",
                    e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
        Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_INFO);
        
        // Redirects to the list page, which rebuilds the view.
        return "/content/profiles/chrome/listPolicies.xhtml?faces-redirect=true";
    }

    public String onDuplicatePolicy(Long id)
    {
        LOGGER.debug("onDuplicatePolicy()");

        if (! checkDuplicatePolicy(false)) {
            return "";
        }

        ChromePolicy copied;
        try
        {
            // No relations are requested here, unlike in onDeletePolicy. tmpPolicy is the same
            // field the delete flow uses, so this replaces any policy chosen there.
            tmpPolicy = chromePolicyService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id,
                    false, false);
            // The success message carries the name of the new copy, not the source name.
            copied = chromePolicyService.duplicate(tmpPolicy);
            Utilities.addGlobalMessageToContext("policy_duplicated", new String[]{ copied.getName() }, FacesMessage.SEVERITY_INFO);
        }
        catch (NonUniqueException e)
        {
            LOGGER.error(String.format("%s: %s", "could not duplicate " + tmpPolicy, e.getMessage()));
            Utilities.addGlobalMessageToContext("config_chrome_policy_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
            return "";
        }
        catch (Exception e)
        {
            LOGGER.error("could not duplicate " + tmpPolicy, e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        try
        {
            // Reloads so the new copy appears; the outcome stays empty either way.
            policies = chromePolicyService.list();
        }
        catch (PersistenceOperationException e)
        {
            LOGGER.error("could not load Chrome policies for " + sessionInfo.obfuscateLoggedInUserName() + " - database error",
                    e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
        return "";
    }

    public void onCancelDialogAction()
    {
        // Only the delete flag is reset; the not-deletable flags are cleared by
        // onConfirmNotDeletableDialog.
        showDeleteDialog = false;
    }

    public String chromePolicyTypeFilter(ChromePolicyType type)
    {
        // The converter is called with a null context and component, so it may only read the type
        // argument.
        ChromePolicyTypeToStringConverter converter = new ChromePolicyTypeToStringConverter();
        return converter.getAsString(null, null, type);
    }

    public List<ChromePolicy> getPolicies()
    {
        return policies;
    }

    public void setPolicies(List<ChromePolicy> policies)
    {
        this.policies = policies;
    }

    public List<ChromePolicy> getFilteredPolicies()
    {
        return filteredPolicies;
    }

    public void setFilteredPolicies(List<ChromePolicy> filteredPolicies)
    {
        this.filteredPolicies = filteredPolicies;
    }

    public ChromePolicy getTmpPolicy()
    {
        return tmpPolicy;
    }

    public void setTmpPolicy(ChromePolicy tmpPolicy)
    {
        this.tmpPolicy = tmpPolicy;
    }

    public boolean isShowDeleteDialog()
    {
        return showDeleteDialog;
    }

    public void setShowDeleteDialog(boolean showDeleteDialog)
    {
        this.showDeleteDialog = showDeleteDialog;
    }

    public boolean isShowNotDeletableAssignedObjectsDialog() {
        return showNotDeletableAssignedObjectsDialog;
    }

    public void setShowNotDeletableAssignedObjectsDialog(boolean showNotDeletableAssignedObjectsDialog) {
        this.showNotDeletableAssignedObjectsDialog = showNotDeletableAssignedObjectsDialog;
    }

    public boolean isShowNotDeletablePartOfTaskBundleDialog() { return showNotDeletablePartOfTaskBundleDialog; }

    public void setShowNotDeletablePartOfTaskBundleDialog(boolean showNotDeletablePartOfTaskBundleDialog) { this.showNotDeletablePartOfTaskBundleDialog = showNotDeletablePartOfTaskBundleDialog; }

    /**
     * Getters expose the injected services and session objects to the pages.
     */
    public SessionParams getParams()
    {
        return params;
    }

    public SessionInformation getSessionInfo()
    {
        return sessionInfo;
    }

    public ChromePolicyService getChromePolicyService()
    {
        return chromePolicyService;
    }

    public UserBean getUserBean()
    {
        return userBean;
    }

    public InstallProfileWizardService getInstallProfileWizard()
    {
        return installProfileWizard;
    }

    public boolean isShowNotDeletablePartOfThirdPartyEnrollment() { return showNotDeletablePartOfThirdPartyEnrollment; }

    public void setShowNotDeletablePartOfThirdPartyEnrollment(boolean showNotDeletablePartOfThirdPartyEnrollment) { this.showNotDeletablePartOfThirdPartyEnrollment = showNotDeletablePartOfThirdPartyEnrollment; }
}
