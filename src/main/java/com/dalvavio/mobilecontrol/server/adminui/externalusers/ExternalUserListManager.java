/*
 * Backs the external user list page as a view-scoped JSF bean: it loads the customer's external
 * users, guards each page action with a rights check, and drives a two-step LDAP search wizard.
 * The wizard opens either for Apple VPP (wizardForVpp true) or to migrate a listed user that has
 * no distinguished name. initWizard resets its state and loads the LDAP server config,
 * handleSearchLdapUserFlow runs the search on the step 1 to step 2 move, and onApplyLdapUser
 * writes the chosen LDAP entry into an external user. Bulk VPP invitations set a confirm dialog
 * flag before the service call, and after an apply, init runs again to reload the list and
 * customer.
 */
package com.dalvavio.mobilecontrol.server.adminui.externalusers;

import static com.dalvavio.mobilecontrol.server.adminui.util.Utilities.addGlobalMessageToContext;
import static com.dalvavio.mobilecontrol.server.adminui.util.Utilities.navigateToPage;

import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppMultiRegistrationException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppUser;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPWebserviceInterfaceException;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupResult;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupSearchFilter;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupService;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerConfig;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.user.User_;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.applevpp.AppleVppService;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.user.external.ExternalUserService;

import java.io.Serializable;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.enterprise.event.Event;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FlowEvent;

/**
 * View scope keeps the wizard fields, search results and dialog flags alive across the requests of
 * one page view. View scope is passivating, so the bean implements Serializable.
 */
@ViewScoped
@Named("externalUserListManager")
public class ExternalUserListManager implements Serializable {

    private static final long serialVersionUID = 1030241064899868561L;

    private static final Logger LOGGER = Logger.getLogger(ExternalUserListManager.class);

    @Inject
    private Event<ErrorEvent> errorEvents;
    @Inject
    private ExternalUserService externalUserService;
    @Inject
    private AppleVppService appleVppService;
    @Inject
    private CustomerService customerService;
    @Inject
    private MdmSystemConfiguration mdmSystemConfig;
    @Inject
    private SessionParams params;
    @Inject
    private SessionInformation sessionInfo;
    @Inject
    private UserBean userBean;
    /**
     * handleSearchLdapUserFlow connects this service, queries it once and closes it in a finally
     * block, so no connection outlives one wizard step.
     */
    @Inject
    private LdapLookupService lookup;
    /**
     * Same configuration type as mdmSystemConfig, injected a second time; only the token expiry
     * check in init reads this one, while key, keystore and password lookups use mdmSystemConfig.
     */
    @Inject
    private MdmSystemConfiguration config;

    /**
     * Set by init and never left null there, because a database failure yields an empty list. The
     * bulk invitation, its non-empty check and the GUID scan in onApplyLdapUser all read it.
     */
    private List<ExternalUser> externalUsers;

    private ExternalUser tmpExternalUser;

    /**
     * Rendered flag for the dialog that confirms inviting every listed user;
     * onConfirmSendMultipleVppInvitations sets it, and both the send action and the cancel button
     * clear it.
     */
    private boolean showConfirmMultipleVppInvitationsDialog = false;

    /**
     * Step ids compared against the FlowEvent's old and new step; the wizard runs FIRST (enter
     * search parameters), then SECOND (pick a result).
     */
    static final String LDAP_WIZARD_TAB_FIRST = "enterUserSeachParameter";
    static final String LDAP_WIZARD_TAB_SECOND = "selectDataSet";

    /**
     * Wrapped around each search value on both sides, so a value matches anywhere in the LDAP
     * attribute.
     */
    private static final String LDAPWILDCARD = "*";

    private String ldapSearchParamUserName;
    private String ldapSearchParamLastName;
    private String ldapSearchParamFirstName;
    private String ldapSearchParamEmailAddress;
    /**
     * Rebuilt on each successful search and holds only results with a non-empty GUID, so every
     * entry can be matched to external users by GUID.
     */
    private List<LdapLookupResult> selectableExternalLdapUsers;
    private LdapLookupResult selectedExternalLdapUser;
    /**
     * Loaded by initWizard from the customer's properties with a customer-specific key;
     * handleSearchLdapUserFlow connects with it.
     */
    private LdapServerConfig ldapServerConfig;

    private boolean showSearchLdapUser;

    /**
     * Button visibility for the wizard: step 0 shows only Next, step 1 shows Back and Apply.
     * initWizard and both step moves in handleSearchLdapUserFlow keep these three in step.
     */
    private boolean showWizardBack;
    private boolean showWizardNext;
    private boolean showWizardApply;

    /**
     * Picks the branch in onApplyLdapUser: true creates or updates a user by GUID and sends a VPP
     * invitation, false links the LDAP entry to the user being migrated.
     */
    boolean wizardForVpp;

    /**
     * Loaded in init with its properties; initWizard, the LDAP truststore lookup and
     * onApplyLdapUser all depend on init having set it.
     */
    private Customer customer;

    private boolean vppStokenExpired;

    private boolean appleVppSyncInProgress;

    /**
     * Active step shown by the wizard header, 0 for the search step and 1 for the result step;
     * getStepsActiveIndex returns it.
     */
    private int searchUserActiveIndex = 0;

    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        // A database failure is not fatal: the user sees a global error and the page gets an empty
        // list instead of null.
        try {
            externalUsers = externalUserService.list();
        } catch (PersistenceOperationException ex) {
            LOGGER.error("could not load external user list for " + sessionInfo.obfuscateLoggedInUserName()
                    + " - database error");
            LOGGER.debug(ex);
            addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            externalUsers = new ArrayList<>();
        }

        // The properties are fetched together with the customer because the mode, the sync state
        // and later the LDAP settings are read from them.
        customer = customerService.get(sessionInfo.getCurrentCustomerId(), Customer_.customerProperties);
        String userManagementMode = customer.getPropertyValue("general.usermanagement.mode");
        // Set before the mode check, so it holds a value even when access is rejected below.
        appleVppSyncInProgress = CustomerUtils.isVppUserSyncInProgress(customer);

        // check user management mode
        if (!"external".equals(userManagementMode)) {
            LOGGER.error("wrong management mode view requested. rejecting access.");
            addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            // Redirects to the start page and returns, leaving vppStokenExpired at its previous
            // value.
            navigateToPage("/content/index.xhtml?faces-redirect=true");
            return;
        }

        vppStokenExpired = false;

        // the token expiry is not checked when working in an MTA account
        if (!sessionInfo.isMtaWorkingInMtaAccount()) {
            // CustomerUtils decides expiry from the customer's token and the system configuration;
            // for an MTA working in an MTA account the flag stays false.
            vppStokenExpired = CustomerUtils.isVppTokenExpired(customer, config);
        }
    }

    /**
     * True only if the current user holds EXTERNAL_USER_SHOW and the given user has a
     * distinguished name. With methodCallByUi true the result is only returned, for rendering;
     * with false a failed check also calls SecurityUtilities.rejectRequest before returning false.
     * Every check method in this class follows this same pattern.
     */
    public boolean checkShowExternalUser(boolean methodCallByUi, ExternalUser externalUser) {

        boolean status = SecurityUtilities.hasUserSufficientRights("EXTERNAL_USER_SHOW")
                && StringUtils.isNotEmpty(externalUser.getDistinguishedName());

        if (status || methodCallByUi) {
            return status;
        } else {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    public String onShowExternalUser(ExternalUser externalUser) {
        LOGGER.debug("onShowExternalUser()");

        // Request parameters are copied into the session parameters first, so the detail page they
        // redirect to can read them; this happens even when the check below fails.
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext()
                .getRequestParameterMap());

        if (!checkShowExternalUser(false, externalUser)) {

            // An empty outcome keeps the browser on the current page.
            return "";

        }

        return "/content/externalusers/showExternalUser.xhtml?faces-redirect=true";
    }

    /**
     * Needs all three VPP rights, a VPP user and an LDAP email field available in the user bean,
     * and at least one listed external user; an empty list disables bulk invitation.
     */
    public boolean checkSendMultipleVppInvitations(boolean methodCallByUi) {

        // user must have right to create, update, and browse VPP users
        boolean status = hasRightCreateUpdateBrowse()
                && userBean.isVPPUserAvailable()
                && userBean.isLdapEmailFieldAvailable()
                && !externalUsers.isEmpty();

        if (status || methodCallByUi) {

            return status;

        } else {

            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Only opens the confirmation dialog; nothing is sent until onSendMultipleVppInvitations runs.
     */
    public String onConfirmSendMultipleVppInvitations() {
        LOGGER.debug("onConfirmSendMultipleVppInvitations()");

        if (!checkSendMultipleVppInvitations(false)) {
            return "";

        }

        setShowConfirmMultipleVppInvitationsDialog(true);

        return "";
    }

    public String onSendMultipleVppInvitations() {
        LOGGER.debug("onSendMultipleVppInvitations()");

        // Checked again with methodCallByUi false, because the send action can be posted without
        // the confirm step and must then be rejected.
        if (!checkSendMultipleVppInvitations(false)) {
            return "";
        }

        // The dialog is closed before the service call, so it is also closed on every error path
        // below.
        setShowConfirmMultipleVppInvitationsDialog(false);

        try {
            // Registers and invites every user in the loaded list in one service call.
            appleVppService.registerAndInviteUserList(externalUsers);
        } catch (PersistenceOperationException ex) {
            LOGGER.error("Database error", ex);
            addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (AppleVPPWebserviceInterfaceException ex) {
            LOGGER.error("There is an error accessing the Apple VPP web service", ex);
            addGlobalMessageToContext("apple_vpp_error_client_error", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (AppleVppMultiRegistrationException ex) {
            LOGGER.error("Could not send Apple VPP mails", ex);
            addGlobalMessageToContext(ex.getMessage(AppleVppMultiRegistrationException.VppInvitationType.MULIPLE),
                    FacesMessage.SEVERITY_WARN);
        }

        // also reached after failed invitation mails, in addition to the warning
        addGlobalMessageToContext("general_modifications_saved",
                FacesMessage.SEVERITY_INFO);
        return "";
    }

    /**
     * Same conditions as the bulk invitation check, but without needing a non-empty list, since
     * the wizard can add the first user.
     */
    public boolean checkSearchLdapUserForVpp(boolean methodCallByUi) {

        boolean status = hasRightCreateUpdateBrowse()
                && userBean.isVPPUserAvailable()
                && userBean.isLdapEmailFieldAvailable();

        if (status || methodCallByUi) {
            return status;
        } else {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    public void onSearchLdapUserForVpp() {
        LOGGER.debug("onSearchLdapUserForVpp()");

        // Passes true so a denied user gets an error message instead of rejectRequest, and the
        // wizard is not opened.
        if (!checkSearchLdapUserForVpp(true)) {
            LOGGER.error("user has insufficient rights. could not start device creation mode.");
            addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return;
        }

        wizardForVpp = true;
        initWizard();
    }

    /**
     * Migration is offered only for users without a distinguished name, that is, users not yet
     * linked to an LDAP entry.
     */
    public boolean checkSearchLdapUserForMigration(boolean methodCallByUi, ExternalUser externalUser) {

        boolean status = hasRightCreateUpdateBrowse()
                && StringUtils.isEmpty(externalUser.getDistinguishedName());

        if (status || methodCallByUi) {
            return status;
        } else {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    public void onSearchLdapUserForMigration(ExternalUser externalUser) {
        LOGGER.debug("onSearchLdapUserForMigration()");

        if (!checkSearchLdapUserForMigration(true, externalUser)) {
            LOGGER.error("user has insufficient rights. could not start device creation mode.");
            addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return;
        }

        wizardForVpp = false;
        initWizard();
    }

    /**
     * Resets the wizard to step 0 with empty search fields and no selection, then loads the LDAP
     * server config; both wizard entry points call it after setting wizardForVpp.
     */
    void initWizard() {

        setShowSearchLdapUser(true);
        setShowWizardApply(false);
        setShowWizardBack(false);
        setShowWizardNext(true);
        searchUserActiveIndex = 0;

        setLdapSearchParamEmailAddress(null);
        setLdapSearchParamFirstName(null);
        setLdapSearchParamLastName(null);
        setLdapSearchParamUserName(null);
        setSelectedExternalLdapUser(null);

        // get ldap config info
        byte[] customerAesKey = mdmSystemConfig.
                generateCustomerSpecificKey(customer.getCustomerId());

        // get config details
        try {

            // The config is decrypted with the customer-specific key derived from the customer id.
            setLdapServerConfig(CustomerUtils.getLdapServerConfig(customer, customerAesKey));

        } finally {

            // In finally, so the key bytes are wiped even if reading the config throws.
            CommonUtilities.clearByteArrays(customerAesKey);
        }
    }

    /**
     * Hides the wizard and drops the search input and selection; the previous result list stays
     * until the next search replaces it.
     */
    public void onCloseSearchLdapUser() {
        LOGGER.debug("onCloseSearchLdapUser()");

        setShowSearchLdapUser(false);

        setLdapSearchParamEmailAddress(null);
        setLdapSearchParamFirstName(null);
        setLdapSearchParamLastName(null);
        setLdapSearchParamUserName(null);
        setSelectedExternalLdapUser(null);
    }

    public boolean checkHandleSearchLdapUserFlow(boolean methodCallByUi) {
        boolean status = hasRightCreateUpdateBrowse();

        if (status || methodCallByUi) {
            return status;
        } else {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * All three VPP rights are required, and every wizard and invitation check builds on this.
     */
    private boolean hasRightCreateUpdateBrowse() {
        return SecurityUtilities.hasUserSufficientRights("VPP_USER_BROWSE")
                && SecurityUtilities.hasUserSufficientRights("VPP_USER_UPDATE")
                && SecurityUtilities.hasUserSufficientRights("VPP_USER_CREATE");
    }

    /**
     * Wizard flow listener: its return value is the step the wizard shows next, so returning
     * oldStep keeps the user on the current tab. Step 1 to 2 runs the LDAP search and advances
     * only when it returns results; step 2 to 1 clears the selection. Any other move is passed
     * through unchanged.
     */
    public String handleSearchLdapUserFlow(FlowEvent event) {

        // Called with false, so a denied user is also rejected through SecurityUtilities, and an
        // empty step is returned.
        if (!checkHandleSearchLdapUserFlow(false)) {

            addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("user has insufficient rights, action not allowed.");

            return "";
        }

        String oldStep = event.getOldStep();
        String newStep = event.getNewStep();

        // 1 > 2: search ldap using search parameter
        if (oldStep.equals(LDAP_WIZARD_TAB_FIRST) && newStep.equals(LDAP_WIZARD_TAB_SECOND)) {
            LOGGER.debug("handleSearchLdapUserFlow() - step 1 -> step 2");
            // At least one of the four search fields must be non-empty; an all-empty search is
            // refused before any LDAP connection.
            boolean valueSelected = false;

            if (StringUtils.isNotEmpty(getLdapSearchParamUserName())) {
                valueSelected = true;
            }
            if (StringUtils.isNotEmpty(getLdapSearchParamEmailAddress())) {
                valueSelected = true;
            }
            if (StringUtils.isNotEmpty(getLdapSearchParamFirstName())) {
                valueSelected = true;
            }
            if (StringUtils.isNotEmpty(getLdapSearchParamLastName())) {
                valueSelected = true;
            }

            if (!valueSelected) {

                LOGGER.debug("search parameters are not set");
                addGlobalMessageToContext("search_params_not_given", FacesMessage.SEVERITY_ERROR);
                // Stays on the search step so the user can fill in a field.
                return oldStep;
            }

            // The truststore is customer-specific, while the client keystore and its password come
            // from the core system configuration.
            try {
                // ssl keystores
                KeyStore sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customer, mdmSystemConfig);
                KeyStore sslKeyStore = mdmSystemConfig.getCoreSSLKeyStoreKeyStore();
                String sslKeyStorePwd = mdmSystemConfig.getCoreSSLKeyStorePassword();

                // Only non-empty fields go into the filter, each wrapped in wildcards; for
                // example, a user name of "mil" becomes "*mil*".
                LdapLookupSearchFilter filter = new LdapLookupSearchFilter();
                if (StringUtils.isNotEmpty(getLdapSearchParamUserName())) {
                    filter.setUsername(LDAPWILDCARD + getLdapSearchParamUserName() + LDAPWILDCARD);
                }
                if (StringUtils.isNotEmpty(getLdapSearchParamEmailAddress())) {
                    filter.setEmailAddress(LDAPWILDCARD + getLdapSearchParamEmailAddress() + LDAPWILDCARD);
                }
                if (StringUtils.isNotEmpty(getLdapSearchParamFirstName())) {
                    filter.setFirstName(LDAPWILDCARD + getLdapSearchParamFirstName() + LDAPWILDCARD);
                }
                if (StringUtils.isNotEmpty(getLdapSearchParamLastName())) {
                    filter.setLastName(LDAPWILDCARD + getLdapSearchParamLastName() + LDAPWILDCARD);
                }

                // Any failure from connect or getList, of any exception type, lands in the catch
                // block below.
                lookup.connect(getLdapServerConfig(), sslKeyStore, sslKeyStorePwd, sslTrustStore);

                LdapLookupResult[] results = lookup.getList(filter);

                // No results at all keeps the wizard on step 1 with an error message.
                if (ArrayUtils.isEmpty(results)) {
                    LOGGER.debug("no results found ");
                    addGlobalMessageToContext("ldap_results_not_found", FacesMessage.SEVERITY_ERROR);
                    return oldStep;
                } else {
                    // A fresh list replaces earlier results. If every result lacks a GUID, the
                    // list ends up empty but the wizard still advances to step 2.
                    setSelectableExternalLdapUsers(new ArrayList<LdapLookupResult>());
                    for (LdapLookupResult result : results) {
                        // entries without GUID are ignored
                        if (result.getGuid() == null || result.getGuid().length() == 0) {

                            LOGGER.debug("ignore result without GUID: " + result);

                        } else {
                            LOGGER.debug("found result: " + result);
                            getSelectableExternalLdapUsers().add(result);
                        }
                    }
                }

            } catch (Exception ex) {

                // ldap lookup failed
                String errid = UUID.randomUUID().toString();
                final String msg = "could not connect to ldap server";
                // The same random id goes into the log line and the ErrorEvent, so the two records
                // can be matched.
                LOGGER.error("[id=" + errid + "] " + msg, ex);
                errorEvents.fire(new ErrorEvent(ex,
                        new Date(),
                        sessionInfo.getLoggedInCustomerName(),
                        sessionInfo.getLoggedInUserName(),
                        null,
                        ErrorEvent.Severity.HIGH,
                        msg,
                        ErrorEvent.ErrorCategory.LDAP,
                        errid));

                // The user sees a generic LDAP-unavailable message and stays on the search step.
                addGlobalMessageToContext("errordescr_server_ldap_unavailable", FacesMessage.SEVERITY_ERROR);

                return oldStep;

            } finally {

                // A failing close is only logged, so it neither hides the lookup exception nor
                // changes the step already chosen.
                try {
                    lookup.close();
                } catch (Exception ex) {
                    LOGGER.warn("could not close ldap server connection", ex);
                }
            }

            // Reached only after a successful search: shows Back and Apply, hides Next and marks
            // step 1 active.
            setShowWizardApply(true);
            setShowWizardBack(true);
            setShowWizardNext(false);

            searchUserActiveIndex = 1;

            // all fine..
            return newStep;
        }

        // 2 > 1: go back to step 1
        if (oldStep.equals(LDAP_WIZARD_TAB_SECOND) && newStep.equals(LDAP_WIZARD_TAB_FIRST)) {
            // Going back clears the selection, so Apply cannot reuse a result from the old search.
            LOGGER.debug("handleSearchLdapUserFlow() - step 2 -> step 1");
            setShowWizardApply(false);
            setShowWizardBack(false);
            setShowWizardNext(true);
            setSelectedExternalLdapUser(null);

            searchUserActiveIndex = 0;

            // all fine..
            return newStep;
        }

        // Any other step pair is accepted without touching buttons, index or selection.
        return newStep;
    }

    /**
     * Needs only the three VPP rights; the selection is checked separately in onApplyLdapUser.
     */
    public boolean checkApplyLdapUser(boolean methodCallByUi) {
        boolean status = hasRightCreateUpdateBrowse();

        if (status || methodCallByUi) {
            return status;
        } else {

            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Applies the selected LDAP entry. It refuses when no entry is selected or when a listed user
     * with the same GUID already has a VPP user; it then takes the VPP or migration branch. Every
     * run that passes these checks ends by reloading through init and closing the wizard.
     */
    public void onApplyLdapUser() {

        if (!checkApplyLdapUser(true)) {
            addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("user has insufficient rights, action not allowed.");
            return;
        }

        // check if result is selected
        if (getSelectedExternalLdapUser() == null) {
            addGlobalMessageToContext("ldap_result_not_selected", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // Set to the listed user whose GUID equals the selected entry's; the migration branch
        // moves the VPP link onto that user.
        ExternalUser foundExternalUser = null;

        // check if user is already added to list
        for (ExternalUser externalUser : externalUsers) {

            // No break, so with duplicate GUIDs in the list the last match is kept.
            if (selectedExternalLdapUser.getGuid().equals(externalUser.getGuid())) {
                foundExternalUser = externalUser;
            }

            // A listed user with this GUID that already has a VPP user blocks the apply, in both
            // branches.
            if (selectedExternalLdapUser.getGuid().equals(externalUser.getGuid())
                    && externalUser.getAppleVppUser() != null) {
                addGlobalMessageToContext("user_already_exists", FacesMessage.SEVERITY_ERROR);
                return;
            }
        }

        if (wizardForVpp) {

            // load the existing external user or create a new one
            ExternalUser externalUser = null;

            try {

                // An existing record with this GUID is updated; ObjectNotFoundException means a
                // new external user is created instead.
                externalUser = externalUserService.find(getSelectedExternalLdapUser().getGuid());

            } catch (ObjectNotFoundException ex) {

                externalUser = new ExternalUser();
            }

            // The LDAP user name serves as both display name and user name; missing first and last
            // names become empty strings.
            externalUser.setDistinguishedName(getSelectedExternalLdapUser().getDistinguishedName());
            externalUser.setDisplayName(getSelectedExternalLdapUser().getUsername());
            externalUser.setUserName(getSelectedExternalLdapUser().getUsername());
            externalUser.setGuid(getSelectedExternalLdapUser().getGuid());
            externalUser.setEmail(getSelectedExternalLdapUser().getEmail());
            externalUser.setCustomer(customer);

            if (getSelectedExternalLdapUser().getFirstname() == null) {
                externalUser.setFirstName("");
            } else {
                externalUser.setFirstName(getSelectedExternalLdapUser().getFirstname());
            }

            if (getSelectedExternalLdapUser().getLastName() == null) {
                externalUser.setLastName("");
            } else {
                externalUser.setLastName(getSelectedExternalLdapUser().getLastName());
            }

            // setEmail above may have stored null; this replaces it with an empty string.
            if (getSelectedExternalLdapUser().getEmail() == null) {
                externalUser.setEmail("");
            }
            // Saved before the invitation, so an invitation error leaves the user saved and only
            // shows a message.
            externalUserService.save(externalUser);

            // invite user
            try {
                // A single-element list uses the same service call as the bulk invitation, with
                // SINGLE message texts on failure.
                appleVppService.registerAndInviteUserList(Arrays.asList(externalUser));
                addGlobalMessageToContext("apple_vpp_message_save_success", FacesMessage.SEVERITY_INFO);
            } catch (PersistenceOperationException ex) {
                LOGGER.error("database error", ex);
                addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            } catch (AppleVppMultiRegistrationException ex) {
                LOGGER.error("Could not send Apple VPP mails", ex);
                addGlobalMessageToContext(
                        ex.getMessage(AppleVppMultiRegistrationException.VppInvitationType.SINGLE),
                        FacesMessage.SEVERITY_ERROR);
            } catch (AppleVPPWebserviceInterfaceException ex) {
                LOGGER.error("There is an error accessing the Apple VPP webservice", ex);
                addGlobalMessageToContext("apple_vpp_error_client_error", FacesMessage.SEVERITY_ERROR);
            }
        } else {

            // The user to migrate is found through the user management id in the session, not
            // through the method arguments, and is loaded with its devices.
            ExternalUser externalUser = externalUserService.find(sessionInfo.getUserManagementId(), User_.devices);
            ExternalUser toBeSaved;

            if (foundExternalUser != null) {
                // existing external user takes over linked vpp user
                toBeSaved = externalUserService.find(foundExternalUser.getUserId());
                // The VPP user moves from the migrated user to the listed user with the same GUID
                // and is cleared on the migrated one, so only one of them holds it.
                AppleVppUser appleVppUser = externalUser.getAppleVppUser();
                toBeSaved.setAppleVppUser(appleVppUser);
                externalUser.setAppleVppUser(null);
            } else {
                toBeSaved = externalUser;
            }

            toBeSaved.setDistinguishedName(getSelectedExternalLdapUser().getDistinguishedName());
            toBeSaved.setDisplayName(getSelectedExternalLdapUser().getUsername());
            toBeSaved.setUserName(getSelectedExternalLdapUser().getUsername());
            toBeSaved.setGuid(getSelectedExternalLdapUser().getGuid());
            toBeSaved.setEmail(getSelectedExternalLdapUser().getEmail());
            toBeSaved.setCustomer(customer);

            if (getSelectedExternalLdapUser().getFirstname() == null) {
                toBeSaved.setFirstName("");
            } else {
                toBeSaved.setFirstName(getSelectedExternalLdapUser().getFirstname());
            }

            if (getSelectedExternalLdapUser().getLastName() == null) {
                toBeSaved.setLastName("");
            } else {
                toBeSaved.setLastName(getSelectedExternalLdapUser().getLastName());
            }

            if (getSelectedExternalLdapUser().getEmail() == null) {
                toBeSaved.setEmail("");
            }
            // With no GUID match the migrated user is simply saved; otherwise saveAndDeleteOld
            // receives the matching user with the moved link and the migrated user.
            if (foundExternalUser == null) {
                externalUserService.save(toBeSaved);
            } else {
                externalUserService.saveAndDeleteOld(toBeSaved, externalUser);
            }
        }

        // reload list and close dialog
        init();
        // Closes the wizard; the search fields and selection stay set until initWizard or
        // onCloseSearchLdapUser clears them.
        showSearchLdapUser = false;
    }

    /**
     * For Apple VPP invitation buttons in external users table
     *
     * @param ttMessageKey the message key for the hint
     * @param ttButtonMessageKey the message key for the button
     * @return the translated Message
     */
    public String getInviteVppTooltipMessage(String ttMessageKey, String ttButtonMessageKey) {
        // The button's text is localized first and passed as the parameter of the hint message, so
        // the hint can name the button, for example "Click {0} to invite".
        return Utilities.getLocalizedMessage(ttMessageKey, new String[]{
            Utilities.getLocalizedMessage(ttButtonMessageKey)
        });
    }

    /**
     * Delegates to the shared utility that maps a last-seen date to a display state.
     */
    public String lastSeenStateFilter(Date lastSeenDate) {
        return Utilities.lastSeenStateFilter(lastSeenDate);
    }

    /**
     * for "cancel" button in the dialog confirming multiple VPP invitations.
     */
    public void onCancelDialogAction() {
        // Closes the bulk invitation dialog without sending anything.
        showConfirmMultipleVppInvitationsDialog = false;
    }

    public List<String> getWizardSteps() {

        // The two headers are in step order, so index 0 and 1 from getStepsActiveIndex point at
        // the matching header.
        return Arrays.asList(Utilities.getLocalizedMessage("inv_devices_ldapUser_wizard_step_0_header"),
                Utilities.getLocalizedMessage("inv_devices_ldapUser_wizard_step_1_header"));
    }

    /**
     * 0 on the search step, 1 on the result step, as set by initWizard and
     * handleSearchLdapUserFlow.
     */
    public int getStepsActiveIndex() {
        return searchUserActiveIndex;
    }

    public SessionParams getParams() {
        return params;
    }

    public void setParams(SessionParams params) {
        this.params = params;
    }

    public SessionInformation getSessionInfo() {
        return sessionInfo;
    }

    public void setSessionInfo(SessionInformation sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public ExternalUserService getExternalUserService() {
        return externalUserService;
    }

    public void setExternalUserService(ExternalUserService externalUserService) {
        this.externalUserService = externalUserService;
    }

    /**
     * The list built by init, reloaded after each apply.
     */
    public List<ExternalUser> getExternalUsers() {
        return externalUsers;
    }

    public void setExternalUsers(List<ExternalUser> externalUsers) {
        this.externalUsers = externalUsers;
    }

    public ExternalUser getTmpExternalUser() {
        return tmpExternalUser;
    }

    public void setTmpExternalUser(ExternalUser tmpExternalUser) {
        this.tmpExternalUser = tmpExternalUser;
    }

    public boolean isShowConfirmMultipleVppInvitationsDialog() {
        return showConfirmMultipleVppInvitationsDialog;
    }

    public void setShowConfirmMultipleVppInvitationsDialog(boolean showConfirmMultipleVppInvitationsDialog) {
        this.showConfirmMultipleVppInvitationsDialog = showConfirmMultipleVppInvitationsDialog;
    }

    public LdapServerConfig getLdapServerConfig() {
        return ldapServerConfig;
    }

    public void setLdapServerConfig(LdapServerConfig ldapServerConfig) {
        this.ldapServerConfig = ldapServerConfig;
    }

    public String getLdapSearchParamUserName() {
        return ldapSearchParamUserName;
    }

    public void setLdapSearchParamUserName(String ldapSearchParamUserName) {
        this.ldapSearchParamUserName = ldapSearchParamUserName;
    }

    public String getLdapSearchParamFirstName() {
        return ldapSearchParamFirstName;
    }

    public void setLdapSearchParamFirstName(String ldapSearchParamFirstName) {
        this.ldapSearchParamFirstName = ldapSearchParamFirstName;
    }

    public String getLdapSearchParamLastName() {
        return ldapSearchParamLastName;
    }

    public void setLdapSearchParamLastName(String ldapSearchParamLastName) {
        this.ldapSearchParamLastName = ldapSearchParamLastName;
    }

    public String getLdapSearchParamEmailAddress() {
        return ldapSearchParamEmailAddress;
    }

    public void setLdapSearchParamEmailAddress(String ldapSearchParamEmailAddress) {
        this.ldapSearchParamEmailAddress = ldapSearchParamEmailAddress;
    }

    public List<LdapLookupResult> getSelectableExternalLdapUsers() {
        return selectableExternalLdapUsers;
    }

    public void setSelectableExternalLdapUsers(List<LdapLookupResult> selectableExternalLdapUsers) {
        this.selectableExternalLdapUsers = selectableExternalLdapUsers;
    }

    public LdapLookupResult getSelectedExternalLdapUser() {
        return selectedExternalLdapUser;
    }

    public void setSelectedExternalLdapUser(LdapLookupResult selectedExternalLdapUser) {
        this.selectedExternalLdapUser = selectedExternalLdapUser;
    }

    public boolean isShowSearchLdapUser() {
        return showSearchLdapUser;
    }

    public void setShowSearchLdapUser(boolean showSearchLdapUser) {
        this.showSearchLdapUser = showSearchLdapUser;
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

    /**
     * Read from the customer in init, even when that init ends in the wrong-mode redirect.
     */
    public boolean isAppleVppSyncInProgress() {
        return appleVppSyncInProgress;
    }

    /**
     * Always false for an MTA working in an MTA account, since init skips the check there.
     */
    public boolean isVppStokenExpired() {
        return vppStokenExpired;
    }
}
