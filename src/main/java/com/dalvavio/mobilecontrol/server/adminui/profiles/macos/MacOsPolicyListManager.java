package com.dalvavio.mobilecontrol.server.adminui.profiles.macos;

import com.dalvavio.mobilecontrol.server.adminui.converters.MacOsPolicyTypeToString;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectHasAssignedObjectsException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.installprofile.InstallProfileWizardService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.macospolicy.MacOsPolicyService;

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
import org.primefaces.PrimeFaces;

@Named("macOsPolicyListManager")
@ViewScoped
public class MacOsPolicyListManager implements Serializable, PageTitle {
  private static final long serialVersionUID = -6676074604169380377L;

  private static final Logger LOGGER = Logger.getLogger(MacOsPolicyListManager.class);

  @Inject
  private SessionParams params;

  @Inject
  private SessionInformation sessionInfo;

  @Inject
  private MacOsPolicyService macOsPolicyService;

  @Inject
  private UserBean userBean;

  @Inject
  protected InstallProfileWizardService installProfileWizard;

  @Inject
  protected FacesContextService facesContextService;

  @Inject
  private PrimeFaces primeFaces;

  private List<MacOsPolicy> policies;

  private List<MacOsPolicy> filteredPolicies;

  private MacOsPolicy tmpPolicy;

  protected boolean showDeleteDialog = false;

  protected boolean showNotDeletableAssignedObjectsDialog = false;

  protected boolean showNotDeletablePartOfTaskBundleDialog = false;

  private String pageTitle;

  @PostConstruct
  public void init() {
    LOGGER.debug("init()");
    // The license is checked before any policy data is loaded.
    userBean.checkSmcLicense(LOGGER);

    try {
      // If loading fails, policies stays null and an error message is queued. The page title is
      // still set.
      policies = macOsPolicyService.list();
    } catch (PersistenceOperationException e) {
      LOGGER.error("could not load macos profiles for " + sessionInfo.obfuscateLoggedInUserName() + " - database error", e);
      Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
    }
    pageTitle = facesContextService.getLocalizedMessage("config_general_showPolicies_caption") +
            " - " + facesContextService.getLocalizedMessage("general_tblhdr_macos_short");
  }

  /**
   * Checks if user has sufficient rights to assign a policy.
   *
   * @param methodCallByUi TRUE if method will be executed by UI.
   * @return returns true if user has sufficient rights, otherwise false.
   */
  public boolean checkAssignPolicy(final boolean methodCallByUi) {
    // The transfer right alone is not enough. An MTA working inside an MTA account is always
    // refused.
    final boolean status = SecurityUtilities.hasUserSufficientRights("MACOS_PROFILE_TRANSFER") &&
            !sessionInfo.isMtaWorkingInMtaAccount();

    // UI calls only ask whether the action is allowed. Calls from actions are rejected outright
    // when it is not.
    if (!status && !methodCallByUi) {
      SecurityUtilities.rejectRequest();
    }

    return status;
  }

  /**
   * Navigates to the page for assigning macOS policies
   */
  public String onAssignPolicy() {
    LOGGER.debug("onAssignPolicy()");
    if (!checkAssignPolicy(false)) {
      return "";
    }
    sessionInfo.setProfileType(OsPlatform.macos);
    return "/content/profiles/macos/assignPolicy.xhtml?faces-redirect=true";
  }

  /**
   * Check if user has the rights to view a profile in view mode
   *
   * @param methodCallByUi true if method will be executed by UI
   * @return returns true if user has sufficient rights, otherwise false
   */
  public boolean checkShowPolicy(boolean methodCallByUi) {
    // The flag is passed through, so the rejection for non-UI calls happens inside
    // SecurityUtilities.
    return SecurityUtilities.hasUserSufficientRights("MACOS_PROFILE_SHOW", methodCallByUi);
  }

  /**
   * Check if user has the required rights to modify policies
   *
   * @param methodCallByUi Flag determines if this method was called by UI
   * @param policy         macOS profile or policy
   * @return returns <code>true</code> if user has sufficient rights, else <code>false</code>
   */
  public boolean checkEditPolicy(final boolean methodCallByUi, final MacOsPolicy policy) {
    final boolean status = SecurityUtilities.hasUserSufficientRights("MACOS_PROFILE_UPDATE") && matchesCustomerIdFromPolicy(policy);

    // The same pattern applies here: a UI check returns false, while an action call is rejected.
    if (!status && !methodCallByUi) {
      SecurityUtilities.rejectRequest();
    }

    return status;
  }

  /**
   * Check if currently selected customer is equal to customer of further policy/profile
   *
   * @param policy MacOsPolicy
   * @return returns <code>true</code> if selected customer is similar to customer of policy/profile, else <code>false</code>
   */
  protected boolean matchesCustomerIdFromPolicy(final MacOsPolicy policy) {
    // A null policy never matches, so edit and delete are refused for a policy that could not be
    // loaded.
    return policy != null && policy.getCustomer().getCustomerId().equals(sessionInfo.getCurrentCustomerId());
  }

  /**
   * Check if user has the rights to create profiles
   *
   * @param methodCallByUi true if method will be executed by UI
   * @return returns true if user has sufficient rights, otherwise false
   */
  public boolean checkCreatePolicy(boolean methodCallByUi) {
    return SecurityUtilities.hasUserSufficientRights("MACOS_PROFILE_CREATE", methodCallByUi);
  }

  /**
   * Called if user wants to create a new policy or edit an existing one
   *
   * @param macOsPolicy new policy or existing policy
   */
  public String onShowPolicy(final MacOsPolicy macOsPolicy) {
    LOGGER.debug("onShowPolicy()");
    // The flags are copied from the current request into the session parameters before they are
    // read below.
    params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
    // createNew takes precedence over editMode. The view right is checked only when neither flag
    // is set, so create and edit do not also require the view right.
    if (params.getParamAsBoolean("smc_param_createNew")) {
      if (!checkCreatePolicy(false)) {
        return "";
      }
    } else if (params.getParamAsBoolean("smc_param_editMode")) {
      if (!checkEditPolicy(false, macOsPolicy)) {
        return "";
      }
    } else if (!params.getParamAsBoolean("smc_param_createNew") &&
            !params.getParamAsBoolean("smc_param_editMode") &&!checkShowPolicy(false)) {
      return "";
    }

    return generateNavigationString();
  }

  /**
   * This is package-private and separate from onShowPolicy, so the target can be swapped without
   * touching the rights checks.
   */
  String generateNavigationString() {
    return "/content/profiles/macos/showPolicyContainer.xhtml?faces-redirect=true";
  }

  /**
   * Check if user has the rights to delete policies
   *
   * @param methodCallByUi Flag determines if this method was called by UI
   * @param policy         macOS profile or policy
   * @return returns <code>true</code> if user has sufficient rights, else <code>false</code>
   */
  public boolean checkDeletePolicy(final boolean methodCallByUi, final MacOsPolicy policy) {
    final boolean status = SecurityUtilities.hasUserSufficientRights("MACOS_PROFILE_DELETE" ) && matchesCustomerIdFromPolicy(policy);

    if (!status && !methodCallByUi) {
      SecurityUtilities.rejectRequest();
    }

    return status;
  }

  /**
   * Remove macos policy
   *
   * @param id - Id of selected macos policy
   */
  public String onDeletePolicy(final Long id) {
    // Every early return here yields an empty outcome, so the user stays on the list page. All
    // results are shown through the dialog flags and script calls, never through navigation.
    LOGGER.debug("onDeletePolicy");
    if (id == null) {
      return "";
    }
    // The count starts at zero, so the variable has a value even if a service call throws.
    Long numberOfAssignedObjects = 0L;
    try {
      //Will return the policy correctly if access is allowed
      tmpPolicy = macOsPolicyService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id, false, false, ManagedObject_.taskBundles);
      numberOfAssignedObjects = macOsPolicyService.countAssignedObjectsByManagedObjectIdAndCustomerId(id);

      // The rights check runs after loading because the customer comparison needs the loaded
      // policy. If the lookup yields null, matchesCustomerIdFromPolicy returns false and the
      // request is rejected.
      if (!checkDeletePolicy(false, tmpPolicy)) {
        return "";
      }
      // Assigned objects are checked before task bundles. Only one dialog is ever opened per call,
      // even if both conditions hold.
      if (numberOfAssignedObjects > 0) {
        // the profile cannot be deleted because it has assigned entities
        showNotDeletableAssignedObjectsDialog = true;
        primeFaces.executeScript("PF('notDeletableAssignedObjectsDialogWidgetVar').show();");
      } else if (CollectionUtils.isNotEmpty(tmpPolicy.getTaskBundles())) {
        // the profile cannot be deleted because it is part of at least one task bundle
        showNotDeletablePartOfTaskBundleDialog = true;
        primeFaces.executeScript("PF('notDeletableTaskBundleDialogWidgetVar').show();");
      } else {
        showDeleteDialog = true;
        // The delete dialog is re-rendered before it is shown, so that it reflects the tmpPolicy
        // just stored.
        primeFaces.ajax().update("listMacOsPoliciesForm:macOsPolicyDeleteDialog");
        primeFaces.executeScript("PF('deleteDialog').show();");
        primeFaces.focus("listMacOsPoliciesForm:dialogConfirmBtn");
      }

      return "";
    } catch (PersistenceOperationException e) {
      // Only the message is logged at error level. The full stack trace is logged at debug level
      // on the next line.
      LOGGER.error(String.format("%s: %s", "could not delete macos policy with id " + id, e.getMessage()));
      LOGGER.debug("Stacktrace of caught error", e);
      Utilities.addGlobalMessageToContext("could_not_delete_item", FacesMessage.SEVERITY_ERROR);
    }

    return "";
  }

  /**
   * User has confirmed ok button of Not-Deletable dialog. All dialog flags are reset.
   */
  public String onConfirmNotDeletableDialog() {
    // All three flags are reset, because this one confirm handler closes both not-deletable
    // dialogs.
    LOGGER.debug("onConfirmNotDeletableDialog()");
    showDeleteDialog = false;
    showNotDeletableAssignedObjectsDialog = false;
    showNotDeletablePartOfTaskBundleDialog = false;

    return "";
  }

  /**
   * Method executed after user has confirmed deletion
   */
  public String onConfirmDeletePolicy() {
    // This acts on the tmpPolicy kept from onDeletePolicy in this view, not on a request
    // parameter.
    LOGGER.debug("onConfirmDeletePolicy()");
    // The flag is cleared before the rights check, so the dialog is closed even when the request
    // is rejected.
    showDeleteDialog = false;
    // Rights are checked again because the stored policy and the user's rights may have changed
    // since the dialog was opened.
    if (!checkDeletePolicy(false, tmpPolicy)) {
      return "";
    }

    if (tmpPolicy != null) {
      try {
        macOsPolicyService.delete(tmpPolicy);
      } catch (ConcurrentModificationException e) {
        LOGGER.error(String.format("%s: %s", "could not delete macos policy with id " +
                tmpPolicy.getMacOsPolicyIdentifier() + " - concurrency issue", e.getMessage()));
        LOGGER.debug("Stacktrace of caught error", e);
        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        return "";
      } catch (PersistenceOperationException e) {
        LOGGER.error("could not delete macos policy with id " + tmpPolicy.getMacOsPolicyIdentifier() + " - database error", e);
        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        return "";
      } catch (ManagedObjectHasAssignedObjectsException e) {
        LOGGER.error(String.format("%s: %s", "could not delete policy with id " + tmpPolicy.getName() + " - it has assigned objects", e.getMessage()));
        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        return "";
      } catch (ManagedObjectPartOfTaskBundleException e) {
        LOGGER.error(String.format("%s: %s", "could not delete policy with id " + tmpPolicy.getName() + " - it is part of taskbundle", e.getMessage()));
        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        return "";
      }
    }

    // tmpPolicy is cleared only after a delete attempt that did not throw.
    tmpPolicy = null;
    try {
      policies = macOsPolicyService.list();
    } catch (PersistenceOperationException e) {
      LOGGER.error("could not load macos policies for " + sessionInfo.obfuscateLoggedInUserName() + " - database error", e);
      Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
    }
    // This message is added even if the reload just above failed, so both messages can appear
    // together.
    Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_INFO);
    // A redirect to the list page creates a new view, so init() runs again there.
    return "/content/profiles/macos/listPolicies.xhtml?faces-redirect=true";
  }

  /**
   * Check if user has the rights to duplicate policies
   *
   * @param methodCallByUi Flag determines if this method was called by UI
   * @return returns <code>true</code> if user has sufficient rights, else <code>false</code>
   */
  public boolean checkDuplicatePolicy(final boolean methodCallByUi) {
    // Duplicating needs the create right, because it produces a new policy.
    final boolean status = SecurityUtilities.hasUserSufficientRights("MACOS_PROFILE_CREATE" );

    if (!status && !methodCallByUi) {
      SecurityUtilities.rejectRequest();
    }

    return status;
  }

  /**
   * Duplicate macos policy
   *
   * @param id - Id of selected macos policy
   */
  public String onDuplicatePolicy(final Long id) {
    LOGGER.debug("onDuplicatePolicy()");
    if (!checkDuplicatePolicy(false)) {
      return "";
    }
    try {
      //Will return the policy correctly if access is allowed
      tmpPolicy = macOsPolicyService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id, false, false);
      // Unlike delete, duplicate has no customer-match check. Only the create right, tested above,
      // is required.
      final MacOsPolicy copied = macOsPolicyService.duplicate(tmpPolicy);
      Utilities.addGlobalMessageToContext("policy_duplicated", new String[] { copied.getName() }, FacesMessage.SEVERITY_INFO);
    } catch (final NonUniqueException e) {
      // tmpPolicy can still hold an earlier value, or null, if the lookup itself threw.
      LOGGER.error(String.format("%s: %s", "could not duplicate " + tmpPolicy, e.getMessage()));
      Utilities.addGlobalMessageToContext("config_macos_policy_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
      return "";
    } catch (final Exception e) { // NOSONAR
      LOGGER.error("could not duplicate " + tmpPolicy, e);
      Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
      return "";
    }
    try {
      policies = macOsPolicyService.list();
    } catch (PersistenceOperationException e) {
      LOGGER.error("could not load macos policies for " + sessionInfo.obfuscateLoggedInUserName() + " - database error", e);
      Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
    }

    return "";
  }

  /**
   * Cancel action of dialog (aka "Cancel" button of dialog has been clicked)
   */
  public void onCancelDialogAction() {
    // Only the delete flag is reset. The not-deletable dialogs are closed through
    // onConfirmNotDeletableDialog instead.
    showDeleteDialog = false;
  }

  /**
   * Transforms Enum MacOsPolicyType to string representation
   *
   * @param type of policy
   * @return localized string representation of type
   */
  public String macOsPolicyTypeFilter(final MacOsPolicyType type) {
    // A new converter is made on each call. Null is passed for the context and component, so
    // getAsString must not depend on them.
    final MacOsPolicyTypeToString converter = new MacOsPolicyTypeToString();
    return converter.getAsString(null, null, type);
  }

  /**
   * @return the params
   */
  public SessionParams getParams() {
    return params;
  }

  /**
   * @param params the params to set
   */
  public void setParams(SessionParams params) {
    this.params = params;
  }

  /**
   * @return the sessionInfo
   */
  public SessionInformation getSessionInfo() {
    return sessionInfo;
  }

  /**
   * @param sessionInfo the sessionInfo to set
   */
  public void setSessionInfo(SessionInformation sessionInfo) {
    this.sessionInfo = sessionInfo;
  }

  /**
   * @return the policies
   */
  public List<MacOsPolicy> getPolicies() {
    return policies;
  }

  /**
   * @param policies the policies to set
   */
  public void setPolicies(List<MacOsPolicy> policies) {
    this.policies = policies;
  }

  /**
   * @return the filteredPolicies
   */
  public List<MacOsPolicy> getFilteredPolicies() {
    return filteredPolicies;
  }

  /**
   * @param filteredPolicies the filteredPolicies to set
   */
  public void setFilteredPolicies(List<MacOsPolicy> filteredPolicies) {
    this.filteredPolicies = filteredPolicies;
  }

  public boolean isShowDeleteDialog() {
    return showDeleteDialog;
  }

  public MacOsPolicy getTmpPolicy() {
    return tmpPolicy;
  }

  public void setTmpPolicy(MacOsPolicy tmpPolicy) {
    this.tmpPolicy = tmpPolicy;
  }

  public boolean isShowNotDeletableAssignedObjectsDialog() {
    return showNotDeletableAssignedObjectsDialog;
  }

  public boolean isShowNotDeletablePartOfTaskBundleDialog() {
    return showNotDeletablePartOfTaskBundleDialog;
  }

  @Override
  public String getPageTitle() {
    return pageTitle;
  }
}
