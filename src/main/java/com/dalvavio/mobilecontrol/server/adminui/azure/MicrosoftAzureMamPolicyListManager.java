/*
 * Backs the page that lists mobile app management policies, reading and writing them through
 * MicrosoftGraphAPI with the admin token held by azureSession. It loads the policy list, sends the
 * user to the iOS or Android detail page, and runs three dialog workflows: delete, assign apps and
 * assign groups. Each workflow has a show step and a confirm step. The show step fetches data,
 * stores the target policy in tmpPolicy and raises a dialog flag. The confirm step reads
 * tmpPolicy, and for assignments selectedMobileApps or groups, so it must follow its show step on
 * the same view. Rights are checked through SecurityUtilities before each read and write, and
 * Graph API failures are logged and turned into global faces messages, either inline or through
 * handleExceptions.
 */
package com.dalvavio.mobilecontrol.server.adminui.azure;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftGraphAPI;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.Group;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.GroupAssignment;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.ManagedAppPolicy;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.MobileApp;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.MobileAppAssignment;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiException;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiThrottlingException;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;

import java.io.IOException;
import java.io.Serializable;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;

/**
 * View scope keeps tmpPolicy, the loaded lists and the dialog flags alive across the ajax requests
 * of one page, which the show and confirm pairs depend on; Serializable lets the bean be stored
 * with the view.
 */
@ViewScoped
@Named("microsoftAzureMamPolicyListManager")
public class MicrosoftAzureMamPolicyListManager implements Serializable {

    private static final long serialVersionUID = -8819873567032888527L;

    private static final Logger LOGGER = Logger.getLogger(MicrosoftAzureMamPolicyListManager.class);

    /**
     * Resets the client-side filter of the group table; it runs on confirm and on cancel so a
     * reopened dialog starts with all rows visible.
     */
    protected static final String PF_GROUP_TABLE_CLEAR_FILTERS = "PF('groupTable').clearFilters()";

    /**
     * Same as the group table script, but for the app table of the assign-apps dialog.
     */
    protected static final String PF_APP_TABLE_CLEAR_FILTERS = "PF('appTable').clearFilters()";

    /**
     * Permission key checked by both confirm steps before app or group assignments are written.
     */
    protected static final String MS_AZURE_MAM_POLICY_UPDATE = "MS_AZURE_MAM_POLICY_UPDATE";

    /**
     * Client id of the policy table, updated by ajax after an app assignment so the changed
     * deployed-app count is shown without a reload.
     */
    protected static final String LIST_MAM_POLICIES_AZURE_MAM_POLICY_DATA_TABLE = "listMamPolicies:azureMamPolicyDataTable";

    /**
     * Selection states of a GroupViewModel. onShowAssignGroups derives them from existing
     * assignments, and onConfirmAssignGroups leaves unconsidered groups out and turns include into
     * an assignment and exclude into an exclusion.
     */
    protected static final String GROUP_ASSIGNMENT_UNCONSIDERED = "0";
    protected static final String GROUP_ASSIGNMENT_EXCLUDE = "2";
    protected static final String GROUP_ASSIGNMENT_INCLUDE = "1";

    /**
     * Log prefixes; each is followed by the logged-in user name from sessionInformation and the
     * failure detail.
     */
    private static final String COULD_NOT_LOAD_POLICIES = "could not load azure policies for ";

    private static final String COULD_NOT_LOAD_POLICY_TO_DELETE = "could not load azure policy to delete for ";

    private static final String COULD_NOT_DELETE_POLICIES = "could not delete azure policy for ";

    @Inject
    private SessionParams params;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private MicrosoftAzureSessionBean azureSession;

    @Inject
    private MicrosoftGraphAPI graphApi;

    @Inject
    private FacesContextService facesContextService;

    @Inject
    protected PrimeFaces primeFaces;

    /* general */
    private List<ManagedAppPolicy> policies;
    /**
     * Filtered subset of policies, held only for the data table through its getter and setter.
     */
    private List<ManagedAppPolicy> filteredPolicies;

    /* app assignment */
    private List<MobileApp> mobileApps;
    /**
     * Starts out as the apps already assigned to tmpPolicy; onConfirmAssignApps sends exactly this
     * list, so whatever selection ends up here is what gets assigned.
     */
    protected List<MobileApp> selectedMobileApps;
    private List<MobileApp> filteredMobileApps;

    /* group assignment */
    private List<GroupViewModel> groups;
    private List<GroupViewModel> filteredGroups;

    /* general */
    protected ManagedAppPolicy tmpPolicy;

    /* dialog */
    private boolean showDeleteDialog;
    /**
     * Visibility flags read by the page; each show step sets its flag to true, and the matching
     * confirm or cancel step sets it back to false.
     */
    private boolean showAssignAppsDialog;
    private boolean showAssignGroupsDialog;

    /**
     * tmpPolicy is given an empty policy before any early return, so getters such as
     * defineAssignMamPolicyAppsDialogHeader have an object to work on. When the session check
     * fails, policies stays null.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        tmpPolicy = new ManagedAppPolicy();

        if (!azureSession.checkSession()) {
            return;
        }

        // isMtaWorkingInMtaAccount -> reject
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            // A user working in an MTA account gets an error message and is redirected to the
            // index page, and the list is never loaded.
            LOGGER.error("user has insufficient rights. rejecting access.");
            facesContextService.displayErrorOccuredMessage();
            Utilities.navigateToPage("/content/index.xhtml");
            return;
        }

        loadListOfPolicies();

    }

    /**
     * Replaces policies with the full list from the Graph API. On any of the three caught failures
     * it sets an empty list instead, so the table shows no rows rather than stale data or a null
     * list.
     */
    protected void loadListOfPolicies() {
        try {
            policies = graphApi.listManagedAppPolicies(azureSession.getAdminToken());
        }
        catch (MicrosoftGraphApiThrottlingException e) {
            long retryAfterDate = e.getRetryAfterDateMillis();
            // The millisecond difference is cast to int before the division. Example: a retry time
            // 12,500 ms from now gives 12500 / 1000 = 12 seconds, because integer division
            // truncates.
            int seconds = (int) (retryAfterDate - System.currentTimeMillis()) / 1000;
            LOGGER.error(COULD_NOT_LOAD_POLICIES + sessionInformation.obfuscateLoggedInUserName() + " - retry after "
                    + seconds + " seconds", e);
            Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_throttling",
                    new String[] { String.valueOf(seconds) }, FacesMessage.SEVERITY_ERROR);
            policies = new ArrayList<>();
        }
        catch (MicrosoftGraphApiException e) {
            int responseCode = e.getResponseCode();
            LOGGER.error(COULD_NOT_LOAD_POLICIES + sessionInformation.obfuscateLoggedInUserName()
                    + " - graph api exception with responsecode " + responseCode, e);
            Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_withResponseCode",
                    new String[] { String.valueOf(responseCode) }, FacesMessage.SEVERITY_ERROR);
            policies = new ArrayList<>();
        }
        catch (IOException e) {
            LOGGER.error(COULD_NOT_LOAD_POLICIES + sessionInformation.obfuscateLoggedInUserName() + " - io exception",
                    e);
            // The IO branch adds two messages: the Azure-specific io message and the general error
            // message.
            Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_io", FacesMessage.SEVERITY_ERROR);
            facesContextService.displayErrorOccuredMessage();
            policies = new ArrayList<>();
        }
    }

    /**
     * Passes methodCallByUi through to SecurityUtilities. Action methods call it with false, while
     * true is used by the create-new branch of onShowPolicy.
     */
    public boolean checkCreateNewAzurePolicy(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("MS_AZURE_MAM_POLICY_CREATE",
                methodCallByUi);
    }

    /**
     * Copies the request parameters into params so the target page can read them, then compares os
     * case-insensitively with the OsPlatform names. Missing rights or an unknown os returns an
     * empty outcome instead of a page.
     */
    public String onCreateNewAzurePolicy(String os) {
        LOGGER.debug("onCreateNewDevice()");
        // rights check
        if (!checkCreateNewAzurePolicy(false)) {
            return "";
        }

        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext()
                .getRequestParameterMap());

        if (OsPlatform.ios.toString().equalsIgnoreCase(os)) {
            return "/content/azure/mam/ios/showPolicy.xhtml?faces-redirect=true";
        }
        else if (OsPlatform.android.toString().equalsIgnoreCase(os)) {
            return "/content/azure/mam/android/showPolicy.xhtml?faces-redirect=true";
        }
        else {
            return "";
        }
    }

    public boolean checkShowPolicy(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("MS_AZURE_MAM_POLICY_SHOW",
                methodCallByUi);
    }

    /**
     * The branches are checked in order. Edit mode is rejected first. Next, the create-new flag
     * combined with create rights skips the show-rights check, because a new policy has nothing
     * stored to show yet. Every other case needs show rights.
     */
    public String onShowPolicy(ManagedAppPolicy policy) {
        LOGGER.debug("onShowPolicy()");
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext()
                .getRequestParameterMap());

        /*
         * check rights and params
         *
         * allow show, if...
         * - user has proper rights
         * - "smc_param_createNew" is set to "true" and user has rights to create policies
         *   (special case, new Data isn't available in DB yet)
         */
        if (params.getParamAsBoolean("smc_param_editMode")) {
            SecurityUtilities.rejectRequest();
        }
        else if (params.getParamAsBoolean("smc_param_createNew") && checkCreateNewAzurePolicy(true)) {
            return generateNavigationString(policy);
        }
        else if (!checkShowPolicy(false)) {
            return "";
        }

        return generateNavigationString(policy);
    }

    /**
     * Navigation is only allowed in edit mode, with update rights and a non-null policy.
     * checkEditPolicy rejects the request itself when those are missing, because it is called with
     * methodCallByUi false.
     */
    public String onEditPolicy(ManagedAppPolicy policy) {
        LOGGER.debug("onEditPolicy()");
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext()
                .getRequestParameterMap());
        if (params.getParamAsBoolean("smc_param_editMode")) {
            if (!checkEditPolicy(false, policy)) {
                return "";
            }
        }
        else {
            SecurityUtilities.rejectRequest();
        }
        return generateNavigationString(policy);
    }

    /**
     * The status is false for a null policy even when the user has update rights. The request is
     * rejected only for non-UI calls, so the page can call this with true to decide what to render
     * without triggering a rejection.
     */
    public boolean checkEditPolicy(boolean methodCallByUi, ManagedAppPolicy policy) {
        boolean status = SecurityUtilities.hasUserSufficientRights("MS_AZURE_MAM_POLICY_UPDATE")
                && policy != null;
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * First step of a delete. The policy is fetched again by id from the Graph API, with the
     * platform endpoint chosen from the odata type, so the dialog and the later delete act on the
     * current server object. A null id or odata, an odata type of neither platform, or any failure
     * returns without opening the dialog.
     */
    public String onDeletePolicy(String id, String odata) {
        LOGGER.debug("onDeletePolicy");
        if (id == null || odata == null) {
            return "";
        }

        try {
            // Case-insensitive substring matches; "ios" is tested first, so a type string that
            // contains both names is treated as iOS.
            if (odata.toLowerCase().contains("ios")) {
                tmpPolicy = graphApi.getIosManagedAppProtection(azureSession.getAdminToken(), id);
            }
            else if (odata.toLowerCase().contains("android")) {
                tmpPolicy = graphApi.getAndroidManagedAppProtection(azureSession.getAdminToken(),
                        id);
            }
            else {
                // neither Android nor iOS policy
                return "";
            }

            // security check
            if (!checkDeletePolicy(false, tmpPolicy)) {
                return "";
            }
        }
        catch (MicrosoftGraphApiThrottlingException e) {
            long retryAfterDate = e.getRetryAfterDateMillis();
            int seconds = (int) (retryAfterDate - System.currentTimeMillis()) / 1000;
            LOGGER.error(COULD_NOT_LOAD_POLICY_TO_DELETE
                    + sessionInformation.obfuscateLoggedInUserName() + " - retry after "
                    + seconds + " seconds", e);
            Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_throttling",
                    new String[] { String.valueOf(seconds) }, FacesMessage.SEVERITY_ERROR);
            return "";
        }
        catch (MicrosoftGraphApiException e) {
            int responseCode = e.getResponseCode();
            LOGGER.error(COULD_NOT_LOAD_POLICY_TO_DELETE
                    + sessionInformation.obfuscateLoggedInUserName()
                    + " - graph api exception with responsecode " + responseCode, e);
            // A 404 means the policy id no longer exists, so the user gets the not-found message
            // instead of the response code.
            if (responseCode == 404) {
                facesContextService.displayCouldNotFindMessage();
            }
            else {
                Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_withResponseCode",
                        new String[] { String.valueOf(responseCode) }, FacesMessage.SEVERITY_ERROR);
            }
            return "";
        }
        catch (IOException e) {
            LOGGER.error(COULD_NOT_LOAD_POLICY_TO_DELETE
                    + sessionInformation.obfuscateLoggedInUserName() + " - io exception", e);
            Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_io",
                    FacesMessage.SEVERITY_ERROR);
            facesContextService.displayErrorOccuredMessage();
            return "";
        }

        showDeleteDialog = true;
        return "";
    }

    /**
     * Second step of the delete, acting on the tmpPolicy stored by onDeletePolicy. The dialog flag
     * is cleared before the rights check, so the dialog closes even when the request is rejected.
     */
    public String onConfirmDeletePolicy() {
        LOGGER.debug("onConfirmDeletePolicy()");

        showDeleteDialog = false;

        // security check
        if (!checkDeletePolicy(false, tmpPolicy)) {
            return "";
        }

        try {
            graphApi.deleteManagedAppPolicy(azureSession.getAdminToken(), tmpPolicy.getId());
            Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_INFO);
        }
        catch (MicrosoftGraphApiThrottlingException e) {
            long retryAfterDate = e.getRetryAfterDateMillis();
            int seconds = (int) (retryAfterDate - System.currentTimeMillis()) / 1000;
            LOGGER.error(COULD_NOT_DELETE_POLICIES
                    + sessionInformation.obfuscateLoggedInUserName() + " and policyId: "
                    + tmpPolicy.getId() + " - retry after " + seconds + " seconds", e);
            Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_throttling",
                    new String[] { String.valueOf(seconds) }, FacesMessage.SEVERITY_ERROR);
            policies = new ArrayList<>();
        }
        catch (MicrosoftGraphApiException e) {
            int responseCode = e.getResponseCode();
            LOGGER.error(COULD_NOT_DELETE_POLICIES + sessionInformation.obfuscateLoggedInUserName()
                    + " and policyId: " + tmpPolicy.getId()
                    + " - graph api exception with responsecode " + responseCode, e);
            if (responseCode == 404) {
                facesContextService.displayCouldNotFindMessage();
            }
            else {
                Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_withResponseCode",
                        new String[] { String.valueOf(responseCode) }, FacesMessage.SEVERITY_ERROR);
            }
            policies = new ArrayList<>();
        }
        catch (IOException e) {
            LOGGER.error(COULD_NOT_DELETE_POLICIES + sessionInformation.obfuscateLoggedInUserName()
                    + " and policyId: " + tmpPolicy.getId() + " - io exception", e);
            Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_io",
                    FacesMessage.SEVERITY_ERROR);
            facesContextService.displayErrorOccuredMessage();
            policies = new ArrayList<>();
        }
        // Clearing tmpPolicy makes a repeated confirm fail checkDeletePolicy and be rejected. The
        // list is then reloaded whether or not the delete succeeded, and the page is redirected to
        // the list.
        tmpPolicy = null;
        loadListOfPolicies();

        return "/content/azure/mam/listMamPolicies.xhtml?faces-redirect=true";

    }

    /**
     * Same pattern as checkEditPolicy: delete rights and a non-null policy are both required, and
     * only non-UI calls are rejected.
     */
    public boolean checkDeletePolicy(boolean methodCallByUi, ManagedAppPolicy policy) {
        boolean status = SecurityUtilities.hasUserSufficientRights("MS_AZURE_MAM_POLICY_DELETE")
                && policy != null;
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * Maps an odata type to a short localized platform label, using the same case-insensitive
     * substring order as the delete and navigation code. A type of neither platform gives an empty
     * string.
     */
    public String getPlatformMessageFromOdataType(String odata) {
        if (odata.toLowerCase().contains("ios")) {
            return Utilities.getLocalizedMessage("platform_ios_short");
        }
        else if (odata.toLowerCase().contains("android")) {
            return Utilities.getLocalizedMessage("platform_android_short");
        }
        return "";
    }

    /**
     * The policy id is written into sessionInformation before the page is chosen, so the detail
     * page knows which policy to load. The id is also stored when the type matches neither
     * platform, and "" is returned in that case. A null policy or null type stores nothing.
     */
    protected String generateNavigationString(ManagedAppPolicy policy) {
        if (policy != null && policy.getOdataType() != null) {
            sessionInformation.setPolicyId(policy.getId());
            if (policy.getOdataType().toLowerCase().contains("ios")) {
                return "/content/azure/mam/ios/showPolicy.xhtml?faces-redirect=true";
            }
            else if (policy.getOdataType().toLowerCase().contains("android")) {
                return "/content/azure/mam/android/showPolicy.xhtml?faces-redirect=true";
            }
        }
        return "";
    }

    /**
     * Loads every app of the policy's platform together with the current app assignments, then
     * preselects the apps whose appIdentifier is among the assigned ones. Example: apps A, B and C
     * with assignment B give selectedMobileApps = [B]. The lists are reset to empty first, so a
     * policy of neither platform opens with empty lists.
     */
    public void onShowAssignApps(ManagedAppPolicy policy) {
        try {
            if (checkShowPolicy(false)) {
                tmpPolicy = policy;
                mobileApps = Collections.emptyList();
                List<MobileAppAssignment> assignedApps = Collections.emptyList();
                selectedMobileApps = Collections.emptyList();
                if (tmpPolicy.isIos()) {
                    mobileApps = graphApi.getIosMobileApps(azureSession.getAdminToken());
                    assignedApps = graphApi.getIosManagedAppProtectionPolicyApps(
                            azureSession.getAdminToken(), tmpPolicy.getId());
                }
                else if (tmpPolicy.isAndroid()) {
                    mobileApps = graphApi.getAndroidMobileApps(azureSession.getAdminToken());
                    assignedApps = graphApi.getAndroidManagedAppProtectionPolicyApps(
                            azureSession.getAdminToken(), tmpPolicy.getId());
                }
                // Collects the assigned identifiers into a set so that the filter below tests
                // membership per app without scanning the assignment list.
                Set<String> assignedSet = assignedApps.stream()
                        .map(MobileAppAssignment::getAppIdentifier)
                        .collect(Collectors.toSet());
                selectedMobileApps = mobileApps.stream()
                        .filter(c -> assignedSet.contains(c.getAppIdentifier()))
                        .collect(Collectors.toList());
                showAssignAppsDialog = true;
            }
        }
        catch (IOException | MicrosoftGraphApiException | MicrosoftGraphApiThrottlingException e) {
            // On failure the dialog flag stays false, so the dialog does not open.
            handleExceptions(e, "Could not load MobileApps", tmpPolicy.getId());
        }
    }

    /**
     * Builds one assignment per selected app, tagged with the platform of tmpPolicy, and sends the
     * whole selection to that platform's endpoint. Without update rights the dialog just closes
     * and nothing is sent.
     */
    public void onConfirmAssignApps() {
        showAssignAppsDialog = false;
        if (SecurityUtilities.hasUserSufficientRights(MS_AZURE_MAM_POLICY_UPDATE)) {
            try {
                List<MobileAppAssignment> assignList = new ArrayList<>();
                for (MobileApp ma : selectedMobileApps) {
                    MobileAppAssignment mobileAppAssignment = new MobileAppAssignment();
                    mobileAppAssignment.setAppIdentifier(ma.getAppIdentifier());
                    if (tmpPolicy.isAndroid()) {
                        mobileAppAssignment.setAndroid();
                    }
                    else if (tmpPolicy.isIos()) {
                        mobileAppAssignment.setIos();
                    }
                    assignList.add(mobileAppAssignment);
                }

                if (tmpPolicy.isAndroid()) {
                    graphApi.androidAppProtectionAppAssignment(azureSession.getAdminToken(),
                            tmpPolicy.getId(), assignList);
                }
                else if (tmpPolicy.isIos()) {
                    graphApi.iosAppProtectionAppAssignment(azureSession.getAdminToken(),
                            tmpPolicy.getId(), assignList);
                }
                // update assignment counter in gui
                tmpPolicy.setDeployedAppCount(assignList.size());

                primeFaces.ajax().update(LIST_MAM_POLICIES_AZURE_MAM_POLICY_DATA_TABLE);

                primeFaces.executeScript(PF_APP_TABLE_CLEAR_FILTERS);
                facesContextService.displayGeneralModificationsSavedMessage();
            }
            catch (IOException | MicrosoftGraphApiException
                    | MicrosoftGraphApiThrottlingException e) {
                handleExceptions(e, "Could not assign MobileApps", tmpPolicy.getId());

            }
        }
    }

    /**
     * Closes the dialog without sending anything; the selection stays in selectedMobileApps until
     * the next show step resets it.
     */
    public void onCancelAssignApps() {
        primeFaces.executeScript(PF_APP_TABLE_CLEAR_FILTERS);
        showAssignAppsDialog = false;
    }

    /**
     * Builds a fresh GroupViewModel for every group returned by getGroups, each with a state taken
     * from the policy's current assignments. A group found among the inclusions is marked include
     * before exclusions are tested, so include wins if an id appears in both sets.
     */
    public void onShowAssignGroups(ManagedAppPolicy policy) {
        try {
            if (checkShowPolicy(false)) {
                tmpPolicy = policy;
                List<GroupAssignment> groupAssignments = Collections.emptyList();
                groups = new ArrayList<>();
                if (policy.isAndroid()) {
                    groupAssignments = graphApi.getAndroidAppProtectionGroupAssignments(
                            azureSession.getAdminToken(), tmpPolicy.getId());
                }
                else if (policy.isIos()) {
                    groupAssignments = graphApi.getIosAppProtectionGroupAssignments(
                            azureSession.getAdminToken(), tmpPolicy.getId());
                }
                Set<String> includedGroups = groupAssignments.stream()
                        .filter(GroupAssignment::isAssignment)
                        .map(GroupAssignment::getGroupId)
                        .collect(Collectors.toSet());
                Set<String> excludedGroups = groupAssignments.stream()
                        .filter(GroupAssignment::isExclusion)
                        .map(GroupAssignment::getGroupId)
                        .collect(Collectors.toSet());
                for (Group g : graphApi.getGroups(azureSession.getAdminToken())) {
                    if (includedGroups.contains(g.getId())) {
                        groups.add(new GroupViewModel(GROUP_ASSIGNMENT_INCLUDE, g));
                    }
                    else if (excludedGroups.contains(g.getId())) {
                        groups.add(new GroupViewModel(GROUP_ASSIGNMENT_EXCLUDE, g));
                    }
                    else {
                        groups.add(new GroupViewModel(GROUP_ASSIGNMENT_UNCONSIDERED, g));
                    }
                }
                showAssignGroupsDialog = true;
            }
        }
        catch (IOException | MicrosoftGraphApiException | MicrosoftGraphApiThrottlingException e) {
            handleExceptions(e, "Could not load groups", tmpPolicy.getId());
        }
    }

    /**
     * Turns the dialog rows back into assignments. Example: rows in states 1, 0 and 2 produce two
     * entries, one assignment and one exclusion, and the unconsidered row is dropped. Without
     * update rights only the dialog closes.
     */
    public void onConfirmAssignGroups() {
        showAssignGroupsDialog = false;
        if (SecurityUtilities.hasUserSufficientRights(MS_AZURE_MAM_POLICY_UPDATE)) {
            try {
                List<GroupAssignment> assignList = new ArrayList<>();
                for (GroupViewModel gv : groups) {
                    if (GROUP_ASSIGNMENT_UNCONSIDERED.equals(gv.getSelectionState())) {
                        continue;
                    }
                    GroupAssignment ga = new GroupAssignment();
                    ga.setGroupId(gv.getGroup().getId());
                    // Any state other than include reaches this point only after the unconsidered
                    // check above, so it becomes an exclusion.
                    if (GROUP_ASSIGNMENT_INCLUDE.equals(gv.getSelectionState())) {
                        ga.setAssignment();
                    }
                    else {
                        ga.setExclusion();
                    }
                    assignList.add(ga);
                }
                if (tmpPolicy.isAndroid()) {
                    graphApi.androidAppProtectionGroupAssignment(azureSession.getAdminToken(),
                            tmpPolicy.getId(), assignList);
                }
                else if (tmpPolicy.isIos()) {
                    graphApi.iosAppProtectionGroupAssignment(azureSession.getAdminToken(),
                            tmpPolicy.getId(), assignList);
                }
                primeFaces.executeScript(PF_GROUP_TABLE_CLEAR_FILTERS);
                facesContextService.displayGeneralModificationsSavedMessage();
            }
            catch (IOException | MicrosoftGraphApiException
                    | MicrosoftGraphApiThrottlingException e) {
                handleExceptions(e, "Could not assign groups", tmpPolicy.getId());
            }
        }
    }

    /**
     * Closes the dialog without writing; the edited states stay in groups until the next show step
     * rebuilds the list.
     */
    public void onCancelAssignGroups() {
        primeFaces.executeScript(PF_GROUP_TABLE_CLEAR_FILTERS);
        showAssignGroupsDialog = false;
    }

    /**
     * Parses a date-time string with an offset, in the ISO-8601 format that ZonedDateTime.parse
     * expects, into a Date for display. Null or empty input, and any parse failure, which is also
     * logged, give null.
     */
    public Date getDateFromPolicy(String datetimeOffset) {

        if (StringUtils.isEmpty(datetimeOffset)) {
            return null;
        }

        try {
            ZonedDateTime zdt = ZonedDateTime.parse(datetimeOffset);
            return Date.from(zdt.toInstant());
        }
        catch (Exception e) {
            LOGGER.error("could not parse dateTime for string " + datetimeOffset, e);
            return null;
        }
    }

    /**
     * Shared error handler for the app and group workflows, with the same three-way split as the
     * inline catches. The IO branch adds only the io message, without the general error message,
     * and exception types outside the three produce no log or message. Throttling is tested first,
     * so it always gets its own branch.
     */
    protected void handleExceptions(Exception e, String errorDescription, String policyId) {
        if (e instanceof MicrosoftGraphApiThrottlingException) {
            long retryAfterDate = ((MicrosoftGraphApiThrottlingException) e)
                    .getRetryAfterDateMillis();
            // Same truncating seconds computation as in loadListOfPolicies; the message shows the
            // whole seconds left until the retry time.
            int seconds = (int) (retryAfterDate - System.currentTimeMillis()) / 1000;
            LOGGER.error(errorDescription + sessionInformation.obfuscateLoggedInUserName()
                    + " and policyId: " + policyId + " - retry after " + seconds + " seconds", e);
            Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_throttling",
                    new String[] { String.valueOf(seconds) }, FacesMessage.SEVERITY_ERROR);
        }
        else if (e instanceof MicrosoftGraphApiException) {
            int responseCode = ((MicrosoftGraphApiException) e).getResponseCode();
            LOGGER.error(
                    errorDescription + sessionInformation.obfuscateLoggedInUserName()
                            + " and policyId: " + policyId
                            + " - graph api exception with responsecode " + responseCode,
                    e);
            if (responseCode == 404) {
                facesContextService.displayCouldNotFindMessage();
            }
            else {
                Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_withResponseCode",
                        new String[] { String.valueOf(responseCode) }, FacesMessage.SEVERITY_ERROR);
            }
        }
        else if (e instanceof IOException) {
            LOGGER.error(errorDescription + sessionInformation.obfuscateLoggedInUserName()
                    + " and policyId: " + policyId + " - io exception", e);
            Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_io",
                    FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * Thin pass-through so the page can reach the Utilities helper through this bean.
     */
    public String generateSearchFieldExceptionMessage(boolean sr, String field1, String field2,
            String field3) {
        return Utilities.generateSearchFieldExceptionMessage(sr, field1, field2, field3);
    }

    /**
     * Picks the app dialog caption from the platform of tmpPolicy and returns an empty string for
     * neither platform. It relies on tmpPolicy being non-null when the page renders the header.
     */
    public String defineAssignMamPolicyAppsDialogHeader() {
        if (tmpPolicy.isAndroid()) {

            return facesContextService
                    .getLocalizedMessage("microsoft_azure_policy_list_assign_apps_dialog_androidCaption");
        }
        else if (tmpPolicy.isIos()) {
            return facesContextService
                    .getLocalizedMessage("microsoft_azure_policy_list_assign_apps_dialog_iosCaption");
        }
        else {
            return "";
        }
    }

    /**
     * Only hides the dialog; tmpPolicy keeps the fetched policy until another step replaces or
     * clears it.
     */
    public void onCancelDeleteDialog() {
        showDeleteDialog = false;
    }

    public List<ManagedAppPolicy> getFilteredPolicies() {
        return filteredPolicies;
    }

    public void setFilteredPolicies(List<ManagedAppPolicy> filteredPolicies) {
        this.filteredPolicies = filteredPolicies;
    }

    public ManagedAppPolicy getTmpPolicy() {
        return tmpPolicy;
    }

    public void setTmpPolicy(ManagedAppPolicy tmpPolicy) {
        this.tmpPolicy = tmpPolicy;
    }

    public boolean isShowDeleteDialog() {
        return showDeleteDialog;
    }

    public void setShowDeleteDialog(boolean showDeleteDialog) {
        this.showDeleteDialog = showDeleteDialog;
    }

    public List<ManagedAppPolicy> getPolicies() {
        return policies;
    }

    public void setPolicies(List<ManagedAppPolicy> policies) {
        this.policies = policies;
    }

    public boolean isShowAssignAppsDialog() {
        return showAssignAppsDialog;
    }

    public void setShowAssignAppsDialog(boolean b) {
        showAssignAppsDialog = b;
    }

    public List<MobileApp> getMobileApps() {
        return mobileApps;
    }

    public void setMobileApps(List<MobileApp> mobileApps) {
        this.mobileApps = mobileApps;
    }

    public List<MobileApp> getFilteredMobileApps() {
        return filteredMobileApps;
    }

    public void setFilteredMobileApps(List<MobileApp> filteredMobileApps) {
        this.filteredMobileApps = filteredMobileApps;
    }

    public List<MobileApp> getSelectedMobileApps() {
        return selectedMobileApps;
    }

    public void setSelectedMobileApps(List<MobileApp> selectedMobileApps) {
        this.selectedMobileApps = selectedMobileApps;
    }

    public boolean isShowAssignGroupsDialog() {
        return showAssignGroupsDialog;
    }

    public void setShowAssignGroupsDialog(boolean showAssignGroupsDialog) {
        this.showAssignGroupsDialog = showAssignGroupsDialog;
    }

    /**
     * Rows of the group dialog. onConfirmAssignGroups reads the selection state back from these
     * same objects, so replacing the list between the show and confirm steps changes what gets
     * written.
     */
    public List<GroupViewModel> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupViewModel> groups) {
        this.groups = groups;
    }

    public List<GroupViewModel> getFilteredGroups() {
        return filteredGroups;
    }

    public void setFilteredGroups(List<GroupViewModel> filteredGroups) {
        this.filteredGroups = filteredGroups;
    }

}
