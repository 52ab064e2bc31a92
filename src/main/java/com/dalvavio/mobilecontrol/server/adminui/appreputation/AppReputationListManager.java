package com.dalvavio.mobilecontrol.server.adminui.appreputation;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation_;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteria;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.exception.AppReputationIsAssignedToComplianceCriteriaSetException;
import com.dalvavio.mobilecontrol.server.commons.exception.AppReputationIsAssignedToProfileException;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.appreputation.AppReputationService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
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
 * View-scoped, so tmpAppReputation and the two dialog lists survive the postbacks within one view.
 * The delete flow relies on this: onDeleteAppReputation fills them and
 * onConfirmDeleteAppReputation reads them later.
 */
@ViewScoped
@Named("appReputationListManager")
public class AppReputationListManager implements Serializable, PageTitle {

    /**
     * default serialVersionUID
     */
    private static final long serialVersionUID = 1616269439936900742L;


    private static final Logger LOGGER = Logger.getLogger(AppReputationListManager.class);


    @Inject
    private SessionParams params;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private AppReputationService appReputationService;


    @Inject
    private UserBean userBean;


    @Inject
    private FacesContextService facesContextService;

    @Inject
    private PrimeFaces primeFaces;


    /**
     * used to keep a list of all AppReputations
     */
    private List<AppReputation> appReputations;
    private List<AppReputation> filteredAppReputations;

    /**
     * After init() at most one of these flags is true, the one matching the session platform. For
     * a null or unlisted platform all of them stay false.
     */
    protected boolean showAndroid;
    protected boolean showIos;
    protected boolean showMacOs;
    protected boolean showWinPhone;
    protected boolean showWinDesktop;
    protected boolean showChrome;

    // used for keeping which app reputation the user wants to delete
    // -> set for delete dialog
    private AppReputation tmpAppReputation;


    /**
     * used in delete dialog
     */
    private HashSet<ComplianceCriteriaSet> complianceRulesReferencingAppReputation = null;


    /**
     * used in delete dialog
     */
    private List<ManagedObject> profilesReferencingTemporaryAppReputation = null;

    private String pageTitle;

    /**
     * CDI needs a public no-argument constructor. Dependencies arrive by field injection, so
     * nothing can be set up here.
     */
    public AppReputationListManager() {}

    /**
     * Fills the platform flag, the page title and the list. The list is never left null: a
     * database error leaves it empty and adds an error message.
     */
    public void init() {
        LOGGER.debug("init()");

        //check, if menu entry should be available
        final OsPlatform platform = this.sessionInformation.getPlatform();
        if (OsPlatform.android.equals(platform)) {
            this.showAndroid = true;
        } else {
            if (OsPlatform.ios.equals(platform)) {
                // Each non-Android platform runs its license check before its flag is set. Android
                // needs no check, and Chrome uses the SmSec check instead of the Smc one.
                this.userBean.checkSmcLicense(LOGGER);
                this.showIos = true;
            } else {
                if (OsPlatform.macos.equals(platform)) {
                    this.userBean.checkSmcLicense(LOGGER);
                    this.showMacOs = true;
                } else {
                    if (OsPlatform.windowsphone.equals(platform)) {
                        this.userBean.checkSmcLicense(LOGGER);
                        this.showWinPhone = true;
                    } else if (OsPlatform.windowsdesktop.equals(platform)) {
                        this.userBean.checkSmcLicense(LOGGER);
                        this.showWinDesktop = true;
                    } else if (OsPlatform.chrome.equals(platform)) {
                        this.userBean.checkSmSecLicense(LOGGER);
                        this.showChrome = true;
                    }
                }
            }
        }


        initPageTitle();


        try {
            this.appReputations = this.appReputationService.listByPlatform(platform);

        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load app reputation list for " + this.sessionInformation.obfuscateLoggedInUserName() + " - database error", e);

            // inform user
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

            // fall back to empty list
            this.appReputations = new ArrayList<AppReputation>();
        }
    }


    protected void initPageTitle() {
        OsPlatform platform = this.sessionInformation.getPlatform();

        // Without a platform the title is the bare menu text, with no " - platform" suffix.
        if (platform == null) {
            this.pageTitle = this.facesContextService.getLocalizedMessage("menu_appGroups");
            return;
        }

        String platformMsgKey;
        switch (platform) {
            case android:
                platformMsgKey = "general_tblhdr_android";
                break;
            case chrome:
                platformMsgKey = "general_tblhdr_chrome";
                break;
            case ios:
                platformMsgKey = "platform_ios";
                break;
            case macos:
                platformMsgKey = "general_tblhdr_macos_short";
                break;
            case windowsphone:
                platformMsgKey = "general_tblhdr_windowsMobile";
                break;
            case windowsdesktop:
                platformMsgKey = "general_tblhdr_windowsDesktop";
                break;
            // Any platform not listed above still gets a suffix, from the unknown key.
            default:
                platformMsgKey = "general_tblhdr_unknown_short";
                break;
        }

        // For example, the Android title is the menu_appGroups text, then " - ", then the
        // general_tblhdr_android text.
        this.pageTitle = this.facesContextService.getLocalizedMessage("menu_appGroups") + " - " +
                this.facesContextService.getLocalizedMessage(platformMsgKey);
    }


    /**
     * this method does some ACL checks and copies the request parameters into the session params
     *
     * @param customerId the ID of current customer
     * @return "" if an error occurred or "/content/settings/appreputation/showAppReputationContainer.xhtml?faces-redirect=true" of no error occurred
     */
    public String onShowAppReputation(Long customerId) {
        LOGGER.debug("onShowAppReputation()");

        // the request contains several parameters that we need to find out whether the user wants to create, edit or just view an existing AppReputation
        this.params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        Long appReputationId = this.sessionInformation.getAppReputationId();
        // This is unboxed below whenever an app reputation id is present, so the request must then
        // carry smc_param_editMode.
        final Boolean editMode = this.params.getParamAsBoolean("smc_param_editMode");

        if (appReputationId != null && editMode) {
            // the users wants to edit an existing AppReputation

            // check, if the user is allowed to change a reputation
            if (!checkAppReputationUpdate(false, customerId)) {
                return "";
            }
        } else if (appReputationId != null && !editMode) {
            // the user wants to see an existing AppReputation

            // check, if the user is allowed to see the AppReputation
            if (!checkAppReputationShow(false)) {
                return "";
            }
        } else if (this.params.getParamAsBoolean("smc_param_createNew")) {
            // create a new AppReputation -> parameter is set

            // check if the user is allowed to create a new AppReputation
            if (!checkAppReputationCreate(false)) {
                return "";
            }
        }

        // the given user has sufficient rights - redirecting to showAppReputationContainer.xhtml
        return "/content/settings/appreputation/showAppReputationContainer.xhtml?faces-redirect=true";
    }

    /**
     * Opens exactly one of three dialogs. The compliance-rule dialog takes precedence over the
     * profile dialog, and the confirmation dialog opens only when neither kind of reference
     * exists. The permission check runs before the id is examined.
     */
    public void onDeleteAppReputation(Long id, Long customerId) {
        LOGGER.debug("onDeleteAppReputation()");

        if (!checkDeleteAppReputation(false, customerId)) {
            return;
        }

        if (id == null) {
            return;
        }

        try {
            // Compliance criteria are requested with the entity because they are read right below.
            tmpAppReputation = this.appReputationService.get(id, AppReputation_.complianceCriteria);
        } catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not find app reputation with id " + id, e.getMessage()));

            // for debugging
            LOGGER.debug("Stacktrace of caught error", e);

            // inform user
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);

            return;
        } catch (PersistenceOperationException | NonUniqueException e) {
            LOGGER.error("could not find app reputation with id " + id + " - database error", e);

            // inform user
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // -> a not deletable group is shown in dialog
        if (CollectionUtils.isNotEmpty(tmpAppReputation.getComplianceCriteria())) {
            // A set collapses duplicates when several criteria belong to the same compliance
            // criteria set, so each set appears once in the dialog.
            complianceRulesReferencingAppReputation = new HashSet<ComplianceCriteriaSet>();

            // find all compliance rule sets that reference the app group
            for (ComplianceCriteria compCrit : tmpAppReputation.getComplianceCriteria()) {
                complianceRulesReferencingAppReputation.add(compCrit.getComplianceCriteriaSet());
            }
            // Returning here keeps the confirmation dialog from opening as well.
            primeFaces.executeScript("PF('notDeletablePartOfComplianceRuleDialog').show();");
            return;
        } else {//find all profiles that contain the app group
            // Profiles are counted first, and the list is loaded only when at least one references
            // this app reputation.
            if (appReputationService.countProfileReferences(tmpAppReputation) > 0) {

                profilesReferencingTemporaryAppReputation = this.appReputationService.selectProfileReferences(tmpAppReputation);

                primeFaces.executeScript("PF('notDeletableReferencingProfilesDialogWidgetVar').show();");
                return;
            }
        }

        // show confirmation dialog
        primeFaces.executeScript("PF('deleteDialogWidgetVar').show();");
    }

    /**
     * Deletes the app reputation that onDeleteAppReputation stored earlier in the same view.
     * Permissions are checked again because this is a separate request.
     */
    public String onConfirmDeleteAppReputation(Long customerId) {
        LOGGER.debug("onConfirmDeleteAppReputation()");

        if (!checkDeleteAppReputation(false, customerId)) {
            return "";
        }

        if (tmpAppReputation != null) {
            try {
                // note that tmpAppReputation is already set from onDeleteAppReputation(), which is called before this method
                this.appReputationService.delete(tmpAppReputation);
            } catch (ConcurrentModificationException e) {
                // Every failure returns "" before tmpAppReputation is cleared, so it stays set
                // after an error.
                LOGGER.error(String.format("%s: %s", "could not delete app reputation with id " + tmpAppReputation.getAppReputationId() + " - concurrency issue", e.getMessage()));

                // for debugging
                LOGGER.debug("Stacktrace of caught error", e);

                // inform user
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

                return "";
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not delete app reputation with id " + tmpAppReputation.getAppReputationId() + " - database error", e);

                // inform user
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

                return "";
            } catch (AppReputationIsAssignedToProfileException e) {
                LOGGER.error(String.format("%s: %s", "could not delete app reputation with id " + tmpAppReputation.getAppReputationId() + " - it is assigned to profiles", e.getMessage()));

                // for debugging
                LOGGER.debug("Stacktrace of caught error", e);

                // inform user
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

                return "";
            } catch (AppReputationIsAssignedToComplianceCriteriaSetException e) {
                LOGGER.error(String.format("%s: %s", "could not delete app reputation with id " + tmpAppReputation.getAppReputationId() + " - it is assigned to compliance criteria sets", e.getMessage()));

                // for debugging
                LOGGER.debug("Stacktrace of caught error", e);

                // inform user
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

                return "";
            }
        }
        // Reached after a successful delete or when nothing was stored.
        tmpAppReputation = null;

        try {
            // The list is reloaded so it no longer holds the deleted entry. If the reload fails,
            // the delete has still happened and the success message below is still added.
            this.appReputations = this.appReputationService.listByPlatform(this.sessionInformation.getPlatform());
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load app reputation list for " + this.sessionInformation.obfuscateLoggedInUserName() + " - database error", e);

            // inform user
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

            // fall back to empty list
            this.appReputations = new ArrayList<AppReputation>();
        }

        Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_INFO);
        return "/content/settings/appreputation/showAppReputationList.xhtml?faces-redirect=true";
    }


    public String onConfirmNotDeletableDialog() {
        LOGGER.debug("onConfirmNotDeletableDialog()");

        // user just wants to close the dialog and stays on the same page
        return "";
    }

    /**
     * This method does the ACL check for creating an APPGROUP
     *
     * @return true if the user has the necessary permissions i.e. APP_GROUPS_CREATE, else false
     */
    public boolean checkAppReputationCreate(boolean methodCallByUi) {
        // check, if user is allowed to create an app group
        return SecurityUtilities.hasUserSufficientRights("APP_GROUPS_CREATE", methodCallByUi);
    }

    /**
     * This method does the ACL check for showing an APPGROUP
     *
     * @return true if the user has the necessary permissions for showing an APPGROUP, else false
     */
    public boolean checkAppReputationShow(boolean methodCallByUi) {
        // check, if user is allowed to see an app group
        return SecurityUtilities.hasUserSufficientRights("APP_GROUPS_SHOW", methodCallByUi);
    }

    /**
     * This method does the ACL and customer check for updating an APPGROUP
     *
     * @return true if the user has the necessary permissions for updating an APPGROUP, else false
     */
    public boolean checkAppReputationUpdate(boolean methodCallByUi, Long customerId) {
        // check, if user is allowed to update an app group of the current customer
        boolean status = (SecurityUtilities.hasUserSufficientRights("APP_GROUPS_UPDATE")
                && (customerId != null)
                && this.sessionInformation.getCurrentCustomerId().equals(customerId));

        // Only server-side calls (methodCallByUi == false) reject the request. UI calls just get
        // false back so the UI can decide what to show.
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * This method does the ACL and customer check for deleting an APPGROUP
     *
     * @return true, if we can delete an APPGROUP, else it return false
     */
    public boolean checkDeleteAppReputation(boolean methodCallByUi, Long customerId) {
        // Unlike the update check, customerId is not tested for null here. equals(null) is false,
        // so a null id is still refused.
        boolean status = false;

        // check, if user is allowed to delete an app group of the current customer
        if (SecurityUtilities.hasUserSufficientRights("APP_GROUPS_DELETE")
                && this.sessionInformation.getCurrentCustomerId().equals(customerId)) {
            status = true;
        }

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    public List<AppReputation> getAppReputations() {
        return this.appReputations;
    }


    public void setAppReputations(List<AppReputation> appReputations) {
        this.appReputations = appReputations;
    }

    public List<AppReputation> getFilteredAppReputations() {
        return filteredAppReputations;
    }

    public void setFilteredAppReputations(List<AppReputation> filteredAppReputations) {
        this.filteredAppReputations = filteredAppReputations;
    }

    public boolean isShowAndroid() {
        return this.showAndroid;
    }

    public boolean isShowIos() {
        return this.showIos;
    }

    public boolean isShowMacOs() {
        return this.showMacOs;
    }

    public boolean isShowWinPhone() {
        return this.showWinPhone;
    }

    public AppReputation getTmpAppReputation() {
        return tmpAppReputation;
    }

    public List<ManagedObject> getProfilesReferencingTemporaryAppReputation() {
        return profilesReferencingTemporaryAppReputation;
    }

    public HashSet<ComplianceCriteriaSet> getComplianceRulesReferencingAppReputation() {
        return complianceRulesReferencingAppReputation;
    }

    public boolean isShowWinDesktop() {
        return this.showWinDesktop;
    }

    public boolean isShowChrome() {
        return showChrome;
    }


    /**
     * Needs the browse right and a platform flag set by init(), so it is false for a null or
     * unlisted platform. Passing true means a missing right never rejects the request.
     */
    public boolean checkListAppGroups() {
        boolean hasUserSufficientRights = SecurityUtilities.hasUserSufficientRights("APP_GROUPS_BROWSE", true);
        return hasUserSufficientRights && (this.showAndroid || this.showChrome || this.showIos || this.showMacOs || this.showWinPhone || this.showWinDesktop);
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }
}
