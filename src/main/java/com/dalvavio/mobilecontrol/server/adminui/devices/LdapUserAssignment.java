/*
 * Runs a two-step PrimeFaces wizard that links a user to a device, choosing its path from the
 * customer's user-management mode that init reads: internal users, external LDAP, cloud, or Azure
 * through Microsoft Graph. init must run first, because it sets the customer, the device and the
 * mode flags that every other method reads. assignLdapUser resets the wizard and, for external
 * LDAP, loads the server config that the later search uses. handleSearchLdapUserFlow checks
 * permission on each step change and hands off to handleFlowStep1Next, which searches, or to
 * handleFlowStep2Back, which clears the selection. onApplyLdapUser copies the chosen result onto
 * the device without saving it, and refreshLdapUserData re-reads an assigned external user from
 * LDAP by GUID.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.azure.AzureTokenResponse;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftAzureApplicationAuthenticationService;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftGraphAPI;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.AzureUser;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiException;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiThrottlingException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupResult;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupSearchFilter;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupService;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerConfig;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.user.BasicUserService;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.UserDTO;
import com.dalvavio.mobilecontrol.server.commons.user.UserService;
import com.dalvavio.mobilecontrol.server.commons.user.User_;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.user.cloud.CloudUserService;
import com.dalvavio.mobilecontrol.server.session.service.user.external.ExternalUserService;
import com.dalvavio.mobilecontrol.server.session.service.user.internal.InternalUserService;

import java.io.IOException;
import java.io.Serializable;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import javax.enterprise.context.Dependent;
import javax.enterprise.event.Event;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;
import org.primefaces.event.FlowEvent;

/**
 * This CDI bean handles the workflow to assign a user (internal, external LDAP, cloud or Azure) to a device.
 *
 */
@Dependent
public class LdapUserAssignment implements Serializable {
    private static final long serialVersionUID = 5072094674748056620L;

    private static final Logger LOGGER = Logger.getLogger(LdapUserAssignment.class);

    /**
     * Wizard step ids that handleSearchLdapUserFlow compares against the FlowEvent's old and new
     * step. The first step has a separate id in cloud mode, and both first-step ids lead to the
     * same second step.
     */
    protected static final String LDAP_WIZARD_TAB_FIRST = "enterUserSeachParameter";

    protected static final String LDAP_WIZARD_TAB_FIRST_CLOUD = "enterUserSeachParameterCloud";

    protected static final String LDAP_WIZARD_TAB_SECOND = "selectDataSet";

    /**
     * wildcard for ldap search
     */
    protected static final String LDAPWILDCARD = "*";

    /**
     * Supplies the customer-specific key given to CustomerUtils.getLdapServerConfig. It also
     * supplies the core SSL keystore and its password, which the external LDAP search uses to
     * connect.
     */
    @Inject
    protected MdmSystemConfiguration mdmSystemConfig;

    /**
     * Supplies the rights that the check methods test. rejectRequest is called whenever a public
     * action fails its check.
     */
    @Inject
    protected DeviceSecurityContext deviceSecurityContext;

    /**
     * Queues global messages by key. The wizard shows them through updateGlobalMessageGrowl.
     */
    @Inject
    protected FacesContextService facesContextService;

    @Inject
    protected InternalUserService internalUserService;

    @Inject
    protected ExternalUserService externalUserService;

    @Inject
    protected CloudUserService cloudUserService;

    /**
     * Gives the logged-in customer and user names that are written into each ErrorEvent fired by
     * the LDAP error paths.
     */
    @Inject
    protected SessionInformation sessionInfo;

    @Inject
    protected SystemProperties systemProperties;

    /**
     * Each event carries a random error id that is also written into the matching log line, so the
     * two can be matched.
     */
    @Inject
    private Event<ErrorEvent> errorEvents;

    /**
     * Holds one connection per operation. Both the refresh and the external search close it in a
     * finally block and only log a warning if closing fails.
     */
    @Inject
    private LdapLookupService lookup;

    /**
     * Queried with an access token that the Azure authentication service gets for the current
     * customer.
     */
    @Inject
    private MicrosoftGraphAPI graphApi;

    /**
     * Authenticates per customer id. After a Graph error it is also given the response code so it
     * can decide whether to invalidate the customer's token.
     */
    @Inject
    private MicrosoftAzureApplicationAuthenticationService microsoftAzureApplicationAuthenticationService;

    /**
     * Used only to re-render the messages form after a wizard step change.
     */
    @Inject
    private PrimeFaces primeFaces;

    /**
     * Resolves the cloud UserDTO chosen in the wizard into a User entity when the selection is
     * applied.
     */
    @Inject
    @BasicUserService
    UserService userService;

    /**
     * Customer of the assigned device.
     */
    protected Customer customer;

    /**
     * The device to which the user is assigned.
     */
    protected Device device;

    /**
     * Show search LDAP user dialog/MessageDialog.
     */
    protected boolean showSearchLdapUser = false;

    /**
     * Show back button.
     */
    protected boolean showWizardBack = false;

    /**
     * Show next button.
     */
    protected boolean showWizardNext = false;

    /**
     * Show apply button.
     */
    protected boolean showWizardApply = false;

    /**
     * Attribute ldapSearchParamUserName.
     */
    protected String ldapSearchParamUserName;

    /**
     * Attribute ldapSearchParamLastName.
     */
    protected String ldapSearchParamLastName;

    /**
     * Attribute ldapSearchParamFirstName.
     */
    protected String ldapSearchParamFirstName;

    /**
     * Attribute ldapSearchParamEmailAddress.
     */
    protected String ldapSearchParamEmailAddress;

    /**
     * Is internal Ldap.
     */
    protected boolean isInternalLdap = true;

    /**
     * Is cloud management.
     */
    protected boolean isCloudManagement = true;

    /**
     * Is external Ldap.
     */
    protected boolean isExternalLdap = true;

    /**
     * Is azure user management mode.
     */
    protected boolean isAzureUserManagement = true;

    /**
     * Is ldap none.
     */
    protected boolean ldapNone = false;

    /**
     * Attribute selectableInternalLdapUsers.
     */
    protected List<InternalUser> selectableInternalLdapUsers;

    /**
     * Attribute selectableExternalLdapUsers.
     */
    protected List<LdapLookupResult> selectableExternalLdapUsers;

    /**
     * Attribute selectableLdapEmails.
     */
    protected List<SelectItem> selectableLdapEmails;

    /**
     * Attribute selectableLdapUsers.
     */
    protected List<SelectItem> selectableLdapUsers;

    /**
     * Attribute selectedLdapEmail.
     */
    protected String selectedLdapEmail;

    /**
     * Attribute selectedLdapUser.
     */
    protected String selectedLdapUser;

    /**
     * Attribute selectedInternalLdapUser.
     */
    protected InternalUser selectedInternalLdapUser;

    /**
     * Selected cloud user.
     */
    protected UserDTO selectedCloudUser;

    /**
     * Selected External Ldap User.
     */
    protected LdapLookupResult selectedExternalLdapUser;

    /**
     * Internal ssp user
     */
    protected InternalUser tmpInternalSspUser;

    /**
     * Attribute addLdapLinkAvailable.
     */
    protected boolean addLdapLinkAvailable;

    /**
     * Attribute removeLdapLinkAvailable.
     */
    protected boolean removeLdapLinkAvailable;

    /**
     * Attribute mdmProfiles.
     */
    protected List<InstalledProfile> mdmProfiles;

    /**
     * Attribute provisioningProfiles.
     */
    protected List<InstalledProfile> provisioningProfiles;

    /**
     * Attribute ldapConfig.
     */
    protected LdapServerConfig ldapServerConfig;

    /**
     * Selectable Azure Users
     */
    protected List<AzureUser> selectableAzureUsers;

    /**
     * Selected Azure User
     */
    protected AzureUser selectedAzureUser;

    /**
     * Indicates whether an iOS User Enrolled was selected
     */
    protected boolean iosUserEnrolledDevice;

    /**
     * indicates whether AfW Enrolled device selected
     */
    protected boolean afwEnrolledDevice;

    /**
     * Set initializations here.
     *
     * @param customerParam ManagedObject customer
     * @param deviceParam   ManagedObject device
     */
    protected void init(final Customer customerParam, final Device deviceParam) {

        // The customer and device must be set before the mode lookup and the enrolment checks
        // below, which read them.
        this.customer = customerParam;
        this.device = deviceParam;

        // Before init runs, four mode flags default to true. Afterwards at most one of the five
        // flags is true, and a null or unrecognised mode leaves all five false, because equals is
        // called on the literal.
        String userManagementMode = this.customer.getPropertyValue("general.usermanagement.mode");
        this.isInternalLdap = "internal".equals(userManagementMode);
        this.isCloudManagement = "cloud".equals(userManagementMode);
        this.isExternalLdap = "external".equals(userManagementMode);
        this.isAzureUserManagement = "azure".equals(userManagementMode);
        this.ldapNone = "none".equals(userManagementMode);

        // The add and remove links are enabled only for the four assignable modes. For "none" or
        // an unknown value they keep their false default, so checkApplyLdapUser,
        // checkAssignLdapUser and checkHandleSearchLdapUserFlow all return false.
        if ("external".equals(userManagementMode) || "internal".equals(userManagementMode)
        || "cloud".equals(userManagementMode) || "azure".equals(userManagementMode)) {
            this.removeLdapLinkAvailable = true;
            this.addLdapLinkAvailable = true;
        }
        // The wizard always starts on the first step, index 0 in getldapWizardSteps.
        stepsActiveIndex = 0;

        // These enrolment flags are cached for checkRemoveLdapLink and checkReassignLdapUser,
        // which refuse both actions on iOS user-enrolled or AfW-enrolled devices.
        iosUserEnrolledDevice = DeviceUtils.isIosUserEnrolled(device);
        afwEnrolledDevice = DeviceUtils.isAfwEnrolled(device);
    }

    /**
     * remove ldap user from the actual device.
     */
    protected void removeLdapLink() {
        // Clears only the link held on the device object. No permission check runs here;
        // checkRemoveLdapLink holds the matching rule.
        LOGGER.debug("removeLdapLink()");
        this.device.setEmail(null);
        this.device.setUser(null);
    }

    /**
     * the user wants to reassign another ldap/ssp user for the same device. So the old email address needs to be removed
     * first.
     */
    public void onReassignLdapUser() {
        LOGGER.debug("onReassignLdapUser()");

        // The email is cleared so the next assignment does not keep the previous user's address.
        // checkReassignLdapUser looks at device.getUser(), which is still set at this point.
        this.device.setEmail(null);

        if (!checkReassignLdapUser()) {
            LOGGER.error("user does not have permission to reassign ldap user");
            deviceSecurityContext.rejectRequest();
            return;
        }

        // Goes straight to the shared reset instead of onAssignLdapUser, whose check requires the
        // device to have no user and would reject a reassignment.
        assignLdapUser();
    }

    /**
     * refreshes the LDAP data of the assigned users.
     */
    public void onRefreshLdapUserData() {
        LOGGER.debug("onRefreshLdapUserData()");

        // Requires external LDAP mode and an assigned user with a non-null id.
        if (!checkRefreshLdapUserData()) {
            LOGGER.error("user does not have permission to refresh ldap user");
            deviceSecurityContext.rejectRequest();
            return;
        }

        refreshLdapUserData();
    }

    /**
     * refreshes ldap user data.
     */
    protected void refreshLdapUserData() {
        // Runs only for external LDAP with an assigned user that has an id. Otherwise nothing
        // happens and no message is queued.
        if (this.isExternalLdap && this.device.getUser() != null && this.device.getUser().getUserId() != null) {
            byte[] encKey = null;
            ExternalUser externalUser = null;
            LdapLookupResult ldapResult = null;

            try {
                // The key is needed to read the LDAP server config, and it is wiped in the finally
                // block however the try ends.
                encKey = this.mdmSystemConfig.generateCustomerSpecificKey(this.customer.getCustomerId());
                final LdapServerConfig ldapConfig = CustomerUtils.getLdapServerConfig(this.customer, encKey);

                // The user is loaded together with its devices and userProperties attributes; its
                // GUID is the lookup key below.
                externalUser = externalUserService.find(device.getUser().getUserId(), User_.devices, User_.userProperties);
                // Connects using the customer's own settings, then looks the user up by GUID with
                // the alternative GUID attribute from the config.
                lookup.connect(this.customer);
                ldapResult = lookup.getDetailedByGuid(externalUser.getGuid(), ldapConfig.getAlternativeGUID());

                // When the user is found, the stored user is updated and loaded again, so the
                // device holds the refreshed entity and the LDAP email. When the user is not
                // found, the device loses both its user and its email.
                if (ldapResult != null) {
                    externalUserService.updateExternalUserFromLdap(externalUser, ldapResult, this.customer.getCustomerId());
                    externalUser = externalUserService.find(this.device.getUser().getUserId(), User_.devices, User_.userProperties);
                    this.device.setUser(externalUser);
                    this.device.setEmail(ldapResult.getEmail());
                    this.facesContextService.addGlobalMessageToContext("inv_devices_refreshLdapUserData_successfully", FacesMessage.SEVERITY_INFO);
                } else {
                    this.device.setUser(null);
                    this.device.setEmail(null);
                    this.facesContextService.addGlobalMessageToContext("inv_devices_refreshLdapUserData_notFound", FacesMessage.SEVERITY_ERROR);
                }
            } catch (Exception e) {
                // Any failure, from the key, the database or LDAP, is reported as LDAP
                // unavailable, under one random id shared by the log line and the ErrorEvent.
                String errid = UUID.randomUUID().toString();
                String msg = "could not connect to ldap server";
                LOGGER.error("[id=" + errid + "] " + msg, e);

                this.errorEvents.fire(new ErrorEvent(e, new Date(),
                        this.sessionInfo.getLoggedInCustomerName(), this.sessionInfo.getLoggedInUserName(), this.device,
                        ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.LDAP, errid));

                this.facesContextService.addGlobalMessageToContext("errordescr_server_ldap_unavailable",
                        FacesMessage.SEVERITY_ERROR);
            } finally {
                // The key is wiped before the connection is closed. A failure while closing is
                // only logged, so it cannot replace an earlier exception or message.
                CommonUtilities.clearByteArrays(encKey);

                try {
                    this.lookup.close();
                } catch (final Exception e) {
                    LOGGER.warn("could not close ldap server connection", e);
                }
            }
        }
    }

    /**
     * Assign ldap/ssp user to actual device
     */
    public void onAssignLdapUser() {
        LOGGER.debug("onAssignLdapUser()");

        // Assigning is allowed only with the update-LDAP right, the add link enabled, and no user
        // on the device yet.
        if (!checkAssignLdapUser()) {
            LOGGER.error("user does not have permission to assign ldap user");
            deviceSecurityContext.rejectRequest();
            return;
        }

        assignLdapUser();
    }

    /**
     * assign user to device
     */
    protected void assignLdapUser() {
        // Reset field
        this.showSearchLdapUser = true;
        // Opens the dialog with only Next visible, and clears the search fields and the internal
        // and external selections left from an earlier run.
        this.showWizardApply = false;
        this.showWizardBack = false;
        this.showWizardNext = true;

        this.ldapSearchParamEmailAddress = null;
        this.ldapSearchParamFirstName = null;
        this.ldapSearchParamLastName = null;
        this.ldapSearchParamUserName = null;

        this.selectedInternalLdapUser = null;
        this.selectedExternalLdapUser = null;

        // Only external LDAP, or a mode with no matching flag, loads the server config.
        // handleFlowStep1Next's external search reads it from ldapServerConfig, so that search
        // depends on this method having run first. The key is wiped even if loading throws.
        if (!isCloudManagement && !isInternalLdap && !isAzureUserManagement) {
            byte[] aesKey = mdmSystemConfig.generateCustomerSpecificKey(customer.getCustomerId());
            try {
                ldapServerConfig = CustomerUtils.getLdapServerConfig(customer, aesKey);
            } finally {
                CommonUtilities.clearByteArrays(aesKey);
            }
        }
    }

    /**
     * Close the select ldap user step.
     */
    public void onCloseSearchLdapUser() {

        // Hides the dialog, clears the search fields and resets the step index. Result lists and
        // selections stay until the next assignLdapUser or a step back.
        this.showSearchLdapUser = false;

        this.ldapSearchParamEmailAddress = null;
        this.ldapSearchParamFirstName = null;
        this.ldapSearchParamLastName = null;
        this.ldapSearchParamUserName = null;
        this.stepsActiveIndex = 0;
    }

    /**
     * Wizard flow handle event.
     *
     * @param event A flow event.
     * @return String the step to show next.
     */
    public String handleSearchLdapUserFlow(FlowEvent event) {
        // Without permission the request is rejected and the wizard stays on its current step.
        if(!checkHandleSearchLdapUserFlow()) {
            // Returning the old step keeps the wizard where it was.
            LOGGER.error("user does not have permission to use ldap assignment wizard");
            deviceSecurityContext.rejectRequest();
            return event.getOldStep();
        }
        // Only the change from a step-1 id to step 2 and the change from step 2 back to a step-1
        // id run logic. Any other change passes through unchanged.
        final String oldStep = event.getOldStep();
        final String newStep = event.getNewStep();

        // Step 1 -> step 2
        if ((oldStep.equals(LDAP_WIZARD_TAB_FIRST) || oldStep.equals(LDAP_WIZARD_TAB_FIRST_CLOUD))
                && newStep.equals(LDAP_WIZARD_TAB_SECOND)) {

            // May return oldStep, which keeps the user on step 1 with an error message queued.
            String nextStep = handleFlowStep1Next(oldStep, newStep);

            // show the growl messages
            updateGlobalMessageGrowl();

            return nextStep;
        }
        // Step 2 -> Step 1
        else if (oldStep.equals(LDAP_WIZARD_TAB_SECOND)
                && (newStep.equals(LDAP_WIZARD_TAB_FIRST) || newStep.equals(LDAP_WIZARD_TAB_FIRST_CLOUD))) {

            // Always returns newStep after clearing every selection.
            final String nextStep = handleFlowStep2Back(oldStep, newStep);

            // show the growl messages
            updateGlobalMessageGrowl();

            return nextStep;
        }

        // Transitions not matched above go through with no side effects and no message refresh.
        return newStep;
    }

    /**
     * Action of LDAP wizard flow from step 1 to step 2.
     *
     * @param oldStep String old step value (from).
     * @param newStep String new step value (to).
     *
     * @return String nextt step value.
     */
    protected String handleFlowStep1Next(final String oldStep, final String newStep) {
        // Validates input and runs the search for the current mode. Each return of oldStep keeps
        // step 1 with a message queued; only reaching the end switches the buttons to Back and
        // Apply and advances stepsActiveIndex. Cloud mode, and any mode with no branch here, skip
        // straight to the end without searching.
        LOGGER.debug("handleSearchLdapUserFlow() - step 1 -> step 2");

        // This test calls isEmpty on all four fields, so all four must be non-null. The search
        // proceeds when at least one of them is non-empty.
        if (this.isInternalLdap) {
            // check if the search parameters are set
            if (this.ldapSearchParamUserName.isEmpty() && this.ldapSearchParamLastName.isEmpty()
                    && this.ldapSearchParamFirstName.isEmpty() && this.ldapSearchParamEmailAddress.isEmpty()) {
                LOGGER.debug("search parameters are not set");
                this.facesContextService.addGlobalMessageToContext("search_params_not_given",
                        FacesMessage.SEVERITY_ERROR);
                return oldStep;
            }

            // perform the list-query
            try {
                // The four entered values are passed in the order user name, first name, last
                // name, email.
                this.selectableInternalLdapUsers = internalUserService.list(
                        this.ldapSearchParamUserName, this.ldapSearchParamFirstName,
                        this.ldapSearchParamLastName, this.ldapSearchParamEmailAddress);

                // if only one result set the value
                if (this.selectableInternalLdapUsers != null && this.selectableInternalLdapUsers.size() == 1) {
                    setSelectedInternalLdapUser(this.selectableInternalLdapUsers.get(0));
                }

            } catch (PersistenceOperationException e) {
                LOGGER.error("database error while loading users", e);
                this.facesContextService.displayErrorOccuredMessage();
                return oldStep;
            }

            // if no results found, stay on first tab
            if (CollectionUtils.isEmpty(this.selectableInternalLdapUsers)) {
                LOGGER.debug("no results found ");
                this.facesContextService.addGlobalMessageToContext("ldap_results_not_found",
                        FacesMessage.SEVERITY_ERROR);
                return oldStep;
            }
        } else if (!isCloudManagement) {
            if(isExternalLdap) {
                // Uses checkValueSelected, which handles null fields, unlike the internal branch.
                if (!checkValueSelected()) {
                    LOGGER.debug("search parameters are not set");
                    this.facesContextService.addGlobalMessageToContext("search_params_not_given",
                            FacesMessage.SEVERITY_ERROR);
                    return oldStep;
                }
                try {
                    // The customer's trust store, the core client keystore and its password are
                    // all passed to connect below.
                    final KeyStore sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(this.customer,
                            this.mdmSystemConfig);
                    final KeyStore sslKeyStore = mdmSystemConfig.getCoreSSLKeyStoreKeyStore();
                    final String sslKeyStorePwd = mdmSystemConfig.getCoreSSLKeyStorePassword();

                    final LdapLookupSearchFilter filter = new LdapLookupSearchFilter();
                    // Each non-empty field becomes a substring match: a user-name entry "jo"
                    // becomes "*jo*". Empty fields add no criterion at all.
                    if (StringUtils.isNotEmpty(ldapSearchParamUserName)) {
                        filter.setUsername(LDAPWILDCARD + ldapSearchParamUserName + LDAPWILDCARD);
                    }
                    if (StringUtils.isNotEmpty(ldapSearchParamEmailAddress)) {
                        filter.setEmailAddress(LDAPWILDCARD + ldapSearchParamEmailAddress + LDAPWILDCARD);
                    }
                    if (StringUtils.isNotEmpty(ldapSearchParamFirstName)) {
                        filter.setFirstName(LDAPWILDCARD + ldapSearchParamFirstName + LDAPWILDCARD);
                    }
                    if (StringUtils.isNotEmpty(ldapSearchParamLastName)) {
                        filter.setLastName(LDAPWILDCARD + ldapSearchParamLastName + LDAPWILDCARD);
                    }

                    // Uses the ldapServerConfig that assignLdapUser loaded.
                    lookup.connect(ldapServerConfig, sslKeyStore, sslKeyStorePwd, sslTrustStore);
                    final LdapLookupResult[] results = lookup.getList(filter);

                    // A null or empty array stays on step 1 with "not found".
                    if (ArrayUtils.isEmpty(results)) {
                        LOGGER.debug("no results found ");
                        this.facesContextService.addGlobalMessageToContext("ldap_results_not_found",
                                FacesMessage.SEVERITY_ERROR);
                        return oldStep;
                    } else {
                        // The list is rebuilt on each search, and results without a GUID are left
                        // out, because refresh later finds the user by GUID. For example, three
                        // results with one missing a GUID leave two entries and no pre-selection.
                        this.selectableExternalLdapUsers = new ArrayList<>();
                        for(final LdapLookupResult result : results) {
                            if(StringUtils.isEmpty(result.getGuid())) {
                                LOGGER.debug("ignore result without GUID: " + result);
                            } else {
                                LOGGER.debug("found result: " + result);
                                selectableExternalLdapUsers.add(result);
                            }
                        }
                        // The single-entry test is applied after filtering, so one usable result
                        // out of several raw results is still pre-selected.
                        if (this.selectableExternalLdapUsers.size() == 1) {
                            setSelectedExternalLdapUser(this.selectableExternalLdapUsers.get(0));
                        }
                    }
                } catch (Exception e) {
                    // Any exception, from the keystores, connecting or searching, is logged and
                    // fired with one random id and keeps step 1.
                    String errid = UUID.randomUUID().toString();
                    String msg = "could not connect to ldap server";
                    LOGGER.error("[id=" + errid + "] " + msg, e);

                    this.errorEvents.fire(new ErrorEvent(e, new Date(),
                            this.sessionInfo.getLoggedInCustomerName(), this.sessionInfo.getLoggedInUserName(), this.device,
                            ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.LDAP, errid));

                    this.facesContextService.addGlobalMessageToContext("errordescr_server_ldap_unavailable",
                            FacesMessage.SEVERITY_ERROR);

                    return oldStep;
                } finally {
                    // Runs on every exit from the try, including the early "not found" return.
                    try {
                        this.lookup.close();
                    } catch (final Exception e) {
                        LOGGER.warn("could not close ldap server connection", e);
                    }
                }
            } else if(isAzureUserManagement) {
                // The Azure search needs at least one non-empty field, tested the same way as
                // external LDAP.
                if (!checkValueSelected()) {
                    LOGGER.debug("search parameters are not set");
                    facesContextService.addGlobalMessageToContext("search_params_not_given",
                            FacesMessage.SEVERITY_ERROR);
                    return oldStep;
                }
                try {
                    // A token is fetched for the customer on each search. listUser takes the
                    // fields in the order user name, email, first name, last name.
                    final AzureTokenResponse azureTokenResponse = microsoftAzureApplicationAuthenticationService.authenticate(this.customer.getCustomerId());
                    this.selectableAzureUsers = graphApi.listUser(azureTokenResponse.getAccessToken(), this.ldapSearchParamUserName, this.ldapSearchParamEmailAddress, this.ldapSearchParamFirstName, this.ldapSearchParamLastName);
                    // A single Azure match is pre-selected, as in the other modes.
                    if (this.selectableAzureUsers.size() == 1) {
                        setSelectedAzureUser(selectableAzureUsers.get(0));
                    }
                } catch (MicrosoftGraphApiThrottlingException e) {
                    long retryAfterDate = e.getRetryAfterDateMillis();
                    // The remaining wait in seconds is shown in the message: a retry time 30 000
                    // ms from now gives 30.
                    int seconds = (int) (retryAfterDate - System.currentTimeMillis()) / 1000;
                    LOGGER.error("could not load azure users - retry after " + seconds + " seconds", e);
                    Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_throttling", new String[]{String.valueOf(seconds)}, FacesMessage.SEVERITY_ERROR);
                    return oldStep;
                } catch (MicrosoftGraphApiException e) {
                    int responseCode = e.getResponseCode();
                    LOGGER.error("could not load azure users - graph api exception with responsecode " + responseCode, e);
                    // The response code lets the auth service decide whether to drop the
                    // customer's cached token before the next attempt.
                    microsoftAzureApplicationAuthenticationService.checkResponseCodeAndInvalidateTokenIfNecessary(responseCode, this.customer.getCustomerId());
                    Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_withResponseCode", new String[]{String.valueOf(responseCode)}, FacesMessage.SEVERITY_ERROR);
                    return oldStep;
                } catch (IOException e) {
                    // IO and execution failures share one message key, and a generic error is
                    // added as well.
                    LOGGER.error("could not load azure users - io exception", e);
                    Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_io", FacesMessage.SEVERITY_ERROR);
                    this.facesContextService.displayErrorOccuredMessage();
                    return oldStep;
                } catch (ExecutionException e) {
                    LOGGER.error("could not load azure users - execution exception", e);
                    Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_io", FacesMessage.SEVERITY_ERROR);
                    this.facesContextService.displayErrorOccuredMessage();
                    return oldStep;
                }
            }
        }
        // display apply button
        this.showWizardApply = true;
        this.showWizardBack = true;
        this.showWizardNext = false;
        // Keeps the step indicator in line with the wizard: 0 on step 1 and 1 on step 2.
        // handleFlowStep2Back undoes this.
        stepsActiveIndex++;
        return newStep;
    }

    /**
     * Check if at least one field is edited for search of external ldap user
     * @return true, if at least one search value is available; false otherwise
     */
    private boolean checkValueSelected() {
        // True as soon as any field is non-null and non-empty. Whitespace counts as a value, since
        // "  " is not empty.
        boolean valueSelected = false;
        if (StringUtils.isNotEmpty(ldapSearchParamUserName)) {
            valueSelected = true;
        }
        if (StringUtils.isNotEmpty(ldapSearchParamEmailAddress)) {
            valueSelected = true;
        }
        if (StringUtils.isNotEmpty(ldapSearchParamFirstName)) {
            valueSelected = true;
        }
        if (StringUtils.isNotEmpty(ldapSearchParamLastName)) {
            valueSelected = true;
        }
        return valueSelected;
    }

    /**
     * Action of LDAP wizard flow from step 2 to step 1.
     *
     * @param oldStep String old step value (from).
     * @param newStep String new step value (to).
     *
     * @return String nextt step value.
     */
    protected String handleFlowStep2Back(final String oldStep, final String newStep) {
        // Puts the buttons back to Next only and clears the selections for all four modes, so step
        // 2 cannot keep a choice from an earlier search. Result lists are kept.
        LOGGER.debug("handleSearchLdapUserFlow() - step 2 -> step 1");
        // display next button
        this.showWizardApply = false;
        this.showWizardBack = false;
        this.showWizardNext = true;

        // reset selected values
        this.selectedInternalLdapUser = null;
        this.selectedExternalLdapUser = null;
        this.selectedCloudUser = null;
        this.selectedAzureUser = null;
        // Returns the indicator from 1 to 0.
        stepsActiveIndex--;

        return newStep;
    }

    /**
     * apply ldap user to current device (set/save ldap data)
     */
    public void onApplyLdapUser() {
        // Applying needs the update-LDAP right and the add link that init enables.
        if(!checkApplyLdapUser()) {
            LOGGER.error("user does not have permission to apply ldap user to device");
            deviceSecurityContext.rejectRequest();
            return;
        }
        if (this.isInternalLdap) {
            // check if result is selected
            if (this.selectedInternalLdapUser == null) {
                this.facesContextService.addGlobalMessageToContext("ldap_result_not_selected",
                        FacesMessage.SEVERITY_ERROR);
                return;
            }

            // The selected entity's display name is overwritten with its login name before it is
            // put on the device.
            selectedInternalLdapUser.setDisplayName(selectedInternalLdapUser.getLoginName());
            this.device.setEmail(selectedInternalLdapUser.getEmail());
            this.device.setUser(selectedInternalLdapUser);
        } else if(isCloudManagement) {
            // check if result is selected
            if (this.selectedCloudUser == null) {
                facesContextService.addGlobalMessageToContext("ldap_result_not_selected",
                        FacesMessage.SEVERITY_ERROR);
                return;
            } else {
                // isBlank rejects whitespace-only emails as well as null and empty ones.
                if(StringUtils.isBlank(this.selectedCloudUser.getEmail())) {
                    facesContextService.addGlobalMessageToContext("email_invalid",
                            FacesMessage.SEVERITY_ERROR);
                    return;
                }

                try {
                    // Email and user are set only after the DTO resolves, so a failure leaves the
                    // device unchanged.
                    User userByUserDTO = userService.getUserByUserDTO(this.customer, this.selectedCloudUser);
                    device.setEmail(selectedCloudUser.getEmail());
                    device.setUser(userByUserDTO);
                } catch (ExternalServicePreconditionException e) {
                    LOGGER.error("could not load user for " + sessionInfo.obfuscateLoggedInUserName() + " - external service error", e);
                    facesContextService.addGlobalMessageToContext("error_occurred",
                            FacesMessage.SEVERITY_ERROR);
                    return;
                }

            }
        } else if(isExternalLdap) {
            // check if result is selected
            if (selectedExternalLdapUser == null) {
                facesContextService.addGlobalMessageToContext("ldap_result_not_selected",
                        FacesMessage.SEVERITY_ERROR);
                return;
            }

            // Builds a new, unsaved ExternalUser from the LDAP result. The GUID copied here is
            // what refreshLdapUserData looks up later.
            ExternalUser externalUser = new ExternalUser();

            externalUser.setDistinguishedName(this.selectedExternalLdapUser.getDistinguishedName());
            externalUser.setDisplayName(this.selectedExternalLdapUser.getUsername());
            externalUser.setUserName(this.selectedExternalLdapUser.getUsername());
            externalUser.setGuid(this.selectedExternalLdapUser.getGuid());
            externalUser.setEmail(this.selectedExternalLdapUser.getEmail());

            // Null names become empty strings on the user.
            if (this.selectedExternalLdapUser.getFirstname() == null) {
                externalUser.setFirstName("");
            } else {
                externalUser.setFirstName(this.selectedExternalLdapUser.getFirstname());
            }

            if (this.selectedExternalLdapUser.getLastName() == null) {
                externalUser.setLastName("");
            } else {
                externalUser.setLastName(this.selectedExternalLdapUser.getLastName());
            }

            // A null LDAP email becomes "" on the user, while the device email is overwritten only
            // when the LDAP email is non-empty.
            if (this.selectedExternalLdapUser.getEmail() == null) {
                externalUser.setEmail("");
            }
            if (StringUtils.isNotEmpty(this.selectedExternalLdapUser.getEmail())) {
                device.setEmail(this.selectedExternalLdapUser.getEmail());
            }
            this.device.setUser(externalUser);
        } else if (isAzureUserManagement) {
            // check if result is selected
            if (selectedAzureUser == null) {
                facesContextService.addGlobalMessageToContext("ldap_result_not_selected",
                        FacesMessage.SEVERITY_ERROR);
                return;
            }
            // The Azure user is mapped onto an ExternalUser: the UPN becomes the distinguished
            // name, the Azure id becomes the GUID, and the display name fills both the display
            // name and the user name.
            ExternalUser externalUser = new ExternalUser();

            externalUser.setDistinguishedName(this.selectedAzureUser.getUserPrincipalName());
            externalUser.setDisplayName(this.selectedAzureUser.getDisplayName());
            externalUser.setUserName(this.selectedAzureUser.getDisplayName());
            externalUser.setGuid(this.selectedAzureUser.getId());
            // When mail is null or empty, the user principal name is used as the email.
            externalUser.setEmail(StringUtils.isEmpty(this.selectedAzureUser.getMail()) ? this.selectedAzureUser.getUserPrincipalName() : this.selectedAzureUser.getMail());

            if (this.selectedAzureUser.getGivenName() == null) {
                externalUser.setFirstName("");
            } else {
                externalUser.setFirstName(this.selectedAzureUser.getGivenName());
            }

            if (this.selectedAzureUser.getSurname() == null) {
                externalUser.setLastName("");
            } else {
                externalUser.setLastName(this.selectedAzureUser.getSurname());
            }

            // Reads the email already resolved on the new user, so the UPN fallback reaches the
            // device too.
            if (StringUtils.isNotEmpty(externalUser.getEmail())) {
                device.setEmail(externalUser.getEmail());
            }
            device.setUser(externalUser);
        }

        // Only the dialog closes. Nothing is persisted here, and the queued info message asks the
        // user to save.
        this.showSearchLdapUser = false;

        this.facesContextService.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
    }

    /**
     * Returns a navigation outcome. An empty string is returned when the right is missing, instead
     * of a page path.
     */
    public String onShowInternalSspUser() {
        LOGGER.debug("onShowInternalSspUser()");
        if(!checkShowInternalSspUser()) {
            return "";
        }

        // Internal users and cloud users each have their own page. Every other mode, Azure
        // included, goes to the external user page, and each path asks for a redirect.
        if (this.isInternalLdap) {
            return "/content/internalusers/showInternalUser.xhtml?faces-redirect=true";
        } else if(this.isCloudManagement) {
            return "/content/clouduser/showCloudUser.xhtml?faces-redirect=true";
        }else {
            return "/content/externalusers/showExternalUser.xhtml?faces-redirect=true";
        }
    }

    /**
     * Step changes and applying share one rule: the update-LDAP right plus the add link that init
     * enables.
     */
    public boolean checkHandleSearchLdapUserFlow() {
        return deviceSecurityContext.hasUpdateLdapRight() && isAddLdapLinkAvailable();
    }

    public boolean checkApplyLdapUser() {
        return deviceSecurityContext.hasUpdateLdapRight() && isAddLdapLinkAvailable();
    }


    /**
     * Assigning is for a device without a user; reassigning, below, needs one.
     */
    public boolean checkAssignLdapUser() {
        return deviceSecurityContext.hasUpdateLdapRight() && isAddLdapLinkAvailable() && device.getUser() == null;
    }

    /**
     * Removing and reassigning both need an assigned user and are refused on iOS user-enrolled and
     * AfW-enrolled devices.
     */
    public boolean checkRemoveLdapLink() {
        return deviceSecurityContext.hasUpdateLdapRight() && isRemoveLdapLinkAvailable() && device.getUser() != null
                && !this.iosUserEnrolledDevice && !this.afwEnrolledDevice;
    }

    public boolean checkReassignLdapUser() {
        return deviceSecurityContext.hasUpdateLdapRight() && isAddLdapLinkAvailable() && device.getUser() != null
                && !this.iosUserEnrolledDevice && !this.afwEnrolledDevice;
    }

    public boolean checkRefreshLdapUserData() {
        // Refreshing is offered only in external LDAP mode and for a user that already has an id.
        return deviceSecurityContext.hasUpdateLdapRight() && device.getUser() != null && device.getUser().getUserId() != null && isExternalLdap;
    }

    public boolean checkShowInternalSspUser() {
        // Internal mode needs the internal-user right; every other mode needs the external-user
        // right.
        if (isInternalLdap()) {
            return deviceSecurityContext.hasShowInternalUserRight();
        }

        return deviceSecurityContext.hasShowExternalUserRight();
    }

    public boolean checkSmcInCloud() {
        // Taken straight from the central-UI system property.
        return systemProperties.isCentralUI();
    }

    /**
     * Update global message growl
     */
    protected void updateGlobalMessageGrowl() {
        // Re-renders the component with id ":facesMessagesForm" so that messages queued during an
        // ajax wizard step become visible.
        primeFaces.ajax().update(":facesMessagesForm");
    }

    /**
     * Getter of ldapSearchParamUserName.
     *
     * @return the ldapSearchParamUserName
     */
    public String getLdapSearchParamUserName() {
        return this.ldapSearchParamUserName;
    }

    /**
     * Setter of ldapSearchParamUserName.
     *
     * @param ldapSearchParamUserName to set
     */

    public void setLdapSearchParamUserName(final String ldapSearchParamUserName) {
        this.ldapSearchParamUserName = ldapSearchParamUserName;
    }

    /**
     * Getter of ldapSearchParamLastName.
     *
     * @return the ldapSearchParamLastName
     */
    public String getLdapSearchParamLastName() {
        return this.ldapSearchParamLastName;
    }

    /**
     * Setter of ldapSearchParamLastName.
     *
     * @param ldapSearchParamLastName to set
     */
    public void setLdapSearchParamLastName(final String ldapSearchParamLastName) {
        this.ldapSearchParamLastName = ldapSearchParamLastName;
    }

    /**
     * Getter of ldapSearchParamFirstName.
     *
     * @return the ldapSearchParamFirstName
     */
    public String getLdapSearchParamFirstName() {
        return this.ldapSearchParamFirstName;
    }

    /**
     * Setter of ldapSearchParamFirstName.
     *
     * @param ldapSearchParamFirstName to set
     */
    public void setLdapSearchParamFirstName(final String ldapSearchParamFirstName) {
        this.ldapSearchParamFirstName = ldapSearchParamFirstName;
    }

    /**
     * Getter of ldapSearchParamEmailAddress.
     *
     * @return the ldapSearchParamEmailAddress
     */
    public String getLdapSearchParamEmailAddress() {
        return this.ldapSearchParamEmailAddress;
    }

    /**
     * Setter of ldapSearchParamEmailAddress.
     *
     * @param ldapSearchParamEmailAddress to set
     */
    public void setLdapSearchParamEmailAddress(final String ldapSearchParamEmailAddress) {
        this.ldapSearchParamEmailAddress = ldapSearchParamEmailAddress;
    }

    /**
     * @return the internalLdap
     */
    public boolean isInternalLdap() {
        return this.isInternalLdap;
    }

    /**
     * @param internalLdap the internalLdap to set
     */
    public void setInternalLdap(final boolean internalLdap) {
        // Changes only this flag; the other mode flags keep the values init gave them.
        this.isInternalLdap = internalLdap;
    }

    /**
     * Getter of ldapConfig.
     *
     * @return the ldapConfig
     */
    public LdapServerConfig getLdapServerConfig() {
        return this.ldapServerConfig;
    }

    /**
     * Setter of ldapConfig.
     *
     * @param ldapServerConfig to set
     */
    public void setLdapServerConfig(final LdapServerConfig ldapServerConfig) {
        // The external search connects with whatever config is held here, so replacing it changes
        // the server used by the next search.
        this.ldapServerConfig = ldapServerConfig;
    }

    /**
     * @return the showWizardBack
     */
    public boolean isShowWizardBack() {
        return this.showWizardBack;
    }

    /**
     * @param showWizardBack the showWizardBack to set
     */
    public void setShowWizardBack(final boolean showWizardBack) {
        this.showWizardBack = showWizardBack;
    }

    /**
     * @return the showWizardNext
     */
    public boolean isShowWizardNext() {
        return this.showWizardNext;
    }

    /**
     * @param showWizardNext the showWizardNext to set
     */
    public void setShowWizardNext(final boolean showWizardNext) {
        this.showWizardNext = showWizardNext;
    }

    /**
     * @return the showWizardApply
     */
    public boolean isShowWizardApply() {
        return this.showWizardApply;
    }

    /**
     * @param showWizardApply the showWizardApply to set
     */
    public void setShowWizardApply(final boolean showWizardApply) {
        this.showWizardApply = showWizardApply;
    }

    /**
     * Getter of showSearchLdapUser.
     *
     * @return the showSearchLdapUser
     */
    public boolean isShowSearchLdapUser() {
        return this.showSearchLdapUser;
    }

    /**
     * Setter of showSearchLdapUser.
     *
     * @param showSearchLdapUser to set
     */
    public void setShowSearchLdapUser(final boolean showSearchLdapUser) {
        this.showSearchLdapUser = showSearchLdapUser;
    }

    /**
     * Getter of selectableInternalLdapUsers.
     *
     * @return the selectableInternalLdapUsers
     */
    public List<InternalUser> getSelectableInternalLdapUsers() {
        // Filled by the internal search on step 1; step 2 lists these users for selection.
        return this.selectableInternalLdapUsers;
    }

    /**
     * Setter of selectableInternalLdapUsers.
     *
     * @param selectableInternalLdapUsers to set
     */
    public void setSelectableInternalLdapUsers(final List<InternalUser> selectableInternalLdapUsers) {
        this.selectableInternalLdapUsers = selectableInternalLdapUsers;
    }

    /**
     * Getter of selectableExternalLdapUsers.
     *
     * @return the selectableExternalLdapUsers
     */
    public List<LdapLookupResult> getSelectableExternalLdapUsers() {
        // Holds only results with a GUID, as filtered by handleFlowStep1Next.
        return this.selectableExternalLdapUsers;
    }

    /**
     * Setter of selectableExternalLdapUsers.
     *
     * @param selectableExternalLdapUsers to set
     */
    public void setSelectableExternalLdapUsers(final List<LdapLookupResult> selectableExternalLdapUsers) {
        this.selectableExternalLdapUsers = selectableExternalLdapUsers;
    }

    /**
     * Getter of selectableLdapEmails.
     *
     * @return the selectableLdapEmails
     */
    public List<SelectItem> getSelectableLdapEmails() {
        return this.selectableLdapEmails;
    }

    /**
     * Setter of selectableLdapEmails.
     *
     * @param selectableLdapEmails to set
     */
    public void setSelectableLdapEmails(final List<SelectItem> selectableLdapEmails) {
        this.selectableLdapEmails = selectableLdapEmails;
    }

    /**
     * Getter of selectableLdapUsers.
     *
     * @return the selectableLdapUsers
     */
    public List<SelectItem> getSelectableLdapUsers() {
        return this.selectableLdapUsers;
    }

    /**
     * Setter of selectableLdapUsers.
     *
     * @param selectableLdapUsers to set
     */
    public void setSelectableLdapUsers(final List<SelectItem> selectableLdapUsers) {
        this.selectableLdapUsers = selectableLdapUsers;
    }

    /**
     * Getter of selectedLdapEmail.
     *
     * @return the selectedLdapEmail
     */
    public String getSelectedLdapEmail() {
        return this.selectedLdapEmail;
    }

    /**
     * Setter of selectedLdapEmail.
     *
     * @param selectedLdapEmail to set
     */
    public void setSelectedLdapEmail(final String selectedLdapEmail) {
        this.selectedLdapEmail = selectedLdapEmail;
    }

    /**
     * Getter of selectedLdapUser.
     *
     * @return the selectedLdapUser
     */
    public String getSelectedLdapUser() {
        return this.selectedLdapUser;
    }

    /**
     * Setter of selectedLdapUser.
     *
     * @param selectedLdapUser to set
     */
    public void setSelectedLdapUser(final String selectedLdapUser) {
        this.selectedLdapUser = selectedLdapUser;
    }

    /**
     * Getter of selectedInternalLdapUser.
     *
     * @return the selectedInternalLdapUser
     */
    public InternalUser getSelectedInternalLdapUser() {
        return this.selectedInternalLdapUser;
    }

    /**
     * Setter of selectedInternalLdapUser.
     *
     * @param selectedInternalLdapUser to set
     */
    public void setSelectedInternalLdapUser(final InternalUser selectedInternalLdapUser) {
        // Also called by the internal search to pre-select a single match.
        this.selectedInternalLdapUser = selectedInternalLdapUser;
    }

    /**
     * Getter of selectedExternalLdapUser.
     *
     * @return LdapLookupResult the selectedExternalLdapUser
     */
    public LdapLookupResult getSelectedExternalLdapUser() {
        return this.selectedExternalLdapUser;
    }

    /**
     * Setter of selectedExternalLdapUser.
     *
     * @param selectedExternalLdapUser to set
     */
    public void setSelectedExternalLdapUser(final LdapLookupResult selectedExternalLdapUser) {
        // Also called by the external search to pre-select a single GUID-bearing result.
        this.selectedExternalLdapUser = selectedExternalLdapUser;
    }

    /**
     * Getter of addLdapLinkAvailable.
     *
     * @return the addLdapLinkAvailable
     */
    public boolean isAddLdapLinkAvailable() {
        // Set to true by init for the four assignable modes; several check methods read it.
        return this.addLdapLinkAvailable;
    }

    /**
     * Setter of addLdapLinkAvailable.
     *
     * @param addLdapLinkAvailable to set
     */
    public void setAddLdapLinkAvailable(final boolean addLdapLinkAvailable) {
        this.addLdapLinkAvailable = addLdapLinkAvailable;
    }

    /**
     * Getter of removeLdapLinkAvailable.
     *
     * @return the removeLdapLinkAvailable
     */
    public boolean isRemoveLdapLinkAvailable() {
        // Set by init together with the add flag; checkRemoveLdapLink reads it.
        return this.removeLdapLinkAvailable;
    }

    /**
     * Setter of removeLdapLinkAvailable.
     *
     * @param removeLdapLinkAvailable to set
     */
    public void setRemoveLdapLinkAvailable(final boolean removeLdapLinkAvailable) {
        this.removeLdapLinkAvailable = removeLdapLinkAvailable;
    }

    /**
     * Getter of ldapNone.
     *
     * @return boolean ldapNone
     */
    public boolean isLdapNone() {
        return this.ldapNone;
    }

    /**
     * Getter of cloudManagement.
     *
     * @return the cloudManagement
     */
    public boolean isCloudManagement() {
        return this.isCloudManagement;
    }

    /**
     * @return the selectedCloudUser
     */
    public UserDTO getSelectedCloudUser() {
        // The cloud step runs no search in this class, so this value comes only through the setter
        // below.
        return this.selectedCloudUser;
    }

    /**
     * @param selectedCloudUser the selectedCloudUser to set
     */
    public void setSelectedCloudUser(UserDTO selectedCloudUser) {
        this.selectedCloudUser = selectedCloudUser;
    }

    public List<AzureUser> getSelectableAzureUsers() {
        // Filled by the Azure search through Microsoft Graph.
        return selectableAzureUsers;
    }

    public void setSelectableAzureUsers(List<AzureUser> selectableAzureUsers) {
        this.selectableAzureUsers = selectableAzureUsers;
    }

    public AzureUser getSelectedAzureUser() {
        return selectedAzureUser;
    }

    public void setSelectedAzureUser(AzureUser selectedAzureUser) {
        // Also called by the Azure search to pre-select a single match.
        this.selectedAzureUser = selectedAzureUser;
    }

    public boolean isAzureUserManagement() {
        return this.isAzureUserManagement;
    }

    /**
     * Getter of external Ldap flag.
     */
    public boolean isExternalLdap() {
        return this.isExternalLdap;
    }

    /**
     * Index of the current wizard step: set to 0 by init and onCloseSearchLdapUser, and moved up
     * and down by the two step handlers.
     */
    private int stepsActiveIndex;

    public int getStepsActiveIndex() {
        return this.stepsActiveIndex;
    }

    public void setStepsActiveIndex(int stepsActiveIndex) {
        this.stepsActiveIndex = stepsActiveIndex;
    }

    public List<String> getldapWizardSteps() {
        // Two localized labels whose order matches stepsActiveIndex: 0 for entering search values
        // and 1 for choosing a result.
        return Arrays.asList(Utilities.getLocalizedMessage("inv_devices_ldapUser_wizard_enterUserParameters"),
                Utilities.getLocalizedMessage("inv_devices_ldapUser_wizard_select_data_set"));
    }
}
