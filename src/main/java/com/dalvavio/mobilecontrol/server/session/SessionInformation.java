/*
 * Session-scoped CDI bean that records, once per session, who logged in and for which customer,
 * and also holds per-session UI selection state. At construction, init reads the container Subject
 * through JACC and walks its principals until it reaches an admin or SSP caller group that
 * contains an SMCPrincipal. It then fills the login fields from that principal and from the user
 * and customer DAOs. The current customer starts equal to the logged-in customer and changes only
 * through refreshCurrentCustomer, which is limited to MTA accounts. The many id and type fields
 * are plain get/set holders. All fields are volatile and the two refresh methods are synchronized.
 */
package com.dalvavio.mobilecontrol.server.session;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerInitializer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUserDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser_;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.login.SMCPrincipal;
import com.dalvavio.mobilecontrol.server.commons.tools.login.admin.SMCAdminCallerGroup;
import com.dalvavio.mobilecontrol.server.commons.tools.login.ssp.SMCSspCallerGroup;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.UserDAO;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;
import com.dalvavio.mobilecontrol.server.session.password.PasswordBean;

import java.io.Serializable;
import java.security.Principal;
import java.util.Date;
import java.util.Enumeration;

import javax.annotation.PostConstruct;
import javax.enterprise.context.SessionScoped;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.security.auth.Subject;
import javax.security.jacc.PolicyContext;
import javax.security.jacc.PolicyContextException;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * The current session information
 *
 * Depending on the calling subject the information on login is taken from {@link SMCAdminCallerGroup} xor
 * {@link SMCSspCallerGroup}; the first caller group holding an {@link SMCPrincipal} is used.
 *
 * All information can be considered to be the same for the duration a session has, except:
 * <ul>
 * <li>{@link #currentCustomerId} etc. which can change if an MTA user switches it's customer via UI</li>
 * </ul>
 * <strong>This information is not synchronized with the currently logged in
 * user information.</strong>
 */
@SessionScoped
@Named(value = "sessionInformation")
@Interceptors({ DebugMethodCallInterceptor.class })
public class SessionInformation implements Serializable {
    // Session-scoped beans must be serializable so the container can passivate them. The fixed
    // value keeps serialized sessions readable after the class changes.
    private static final long serialVersionUID = -7463570981378160074L;

    private static final Logger LOGGER = Logger.getLogger(SessionInformation.class);

    // The regex matches the literal text "[@]"; the brackets are escaped because they are regex
    // metacharacters. A principal name "jdoe[@]acme" splits into ["jdoe", "acme"], and init takes
    // index 1 as the customer name.
    private static final String USER_CUSTOMER_SEPARATOR_SPLIT = "\\[@\\]";

    // For admin logins this holds the email or the login name, depending on isCentralUI. For SSP
    // logins it starts as the shortened username, and refreshLoggedInUser replaces it with the
    // display name when a matching user is found.
    protected volatile String loggedInUserName;

    private volatile String loggedInCustomerName;
    private volatile Long loggedInCustomerId;

    // It can be null after refreshLoggedInUser finds no match. getCurrentlyLoggedInUser depends on
    // that null to fall back to the LDAP DN.
    protected volatile Long loggedInUserId;

    protected volatile Date loginDate;

    // It is set from the principal for admin logins and forced to null for SSP logins.
    private volatile Long loggedInRoleId;
    // Only the SSP branch of init sets this. getCurrentlyLoggedInUser uses it to build an
    // ExternalUser when no user id is known.
    protected volatile String loggedInLdapDn;

    // It gates refreshCurrentCustomer and isMtaWorkingInMtaAccount. It stays false for SSP logins
    // and when init fails before reading the customer.
    protected volatile boolean mtaAccount;

    private volatile boolean needsPasswordChange;
    private volatile boolean ldapAdmin;

    // Selection and navigation state kept for the session. This class only stores these values; it
    // applies no validation and no cross-checks between them.
    private volatile Integer deviceTabsActiveIndex;
    private volatile Long deviceGroupId;
    private volatile Long complianceCriteriaSetId;
    private volatile Long androidProfileId;
    private volatile Long iosProfileId;
    private volatile Long macOsPolicyId;
    private volatile Long winPhoneProfileId;
    private volatile Long winDesktopProfileId;
    private volatile Long installedProfileId;
    private volatile Long chromePolicyId;
    private volatile Long androidIotPolicyId;
    private volatile Long windowsIotPolicyId;
    private volatile Long taskBundleId;
    private volatile Long userManagementId;
    private volatile Long applicationId;
    private volatile Long transitionId;
    private volatile Long managedDocumentId;
    private volatile Long appReputationId;

    private volatile Long approvedAfwManagedObjectId;
    private volatile OsPlatform appType;
    private volatile OsPlatform profileType;
    private volatile OsPlatform platform;
    private volatile MacOsPolicyType macOsPolicyType;
    private volatile ChromePolicyType chromePolicyType;

    // Set to admin or ssp by the caller-group branch that matched in init. It stays null if no
    // group held an SMCPrincipal or init returned early.
    private volatile TransitionCreator transitionCreator;

    // Falls back to the customer name when the display name is blank. refreshCurrentCustomer
    // updates only currentCustomerName, so this field changes after init only through its setter.
    private volatile String currentCustomerDisplayName;
    private volatile String currentCustomerName;

    /**
     * If the user is MTA, every change in this field should trigger a refresh of the current customer name. This
     * {@link #currentCustomerId} cannot be changed for non-mta logins.
     */
    protected volatile Long currentCustomerId;

    private volatile String policyId;
    protected volatile Long sspTextTemplateId;
    protected volatile Long sspGroupConfigId;
    protected volatile String deviceDetailsReferer;

    protected volatile boolean migrationCodeVerified;
    protected volatile String migrationCode;

    // Container-managed persistence context. refreshLoggedInUser runs its named query here, and
    // the SSP branch of init clears it first.
    @PersistenceContext
    private EntityManager em;

    @Inject
    private PasswordBean passwordBean;

    @Inject
    private CustomerDAO customerDAO;

    @Inject
    private MdmUserDAO mdmUserDAO;

    @Inject
    private SystemProperties systemProperties;

    @Inject
    private UserDAO userDAO;

    @Inject
    private CustomerInitializer customerInitializer;

    /**
     * Reads the login information from the first caller group of the container subject that holds an
     * {@link SMCPrincipal}.
     */
    @PostConstruct
    protected void init() {
        // Every exception in the principal walk is caught and logged, so bean construction never
        // fails. Fields assigned before the failure keep their values, and the rest stay null or
        // false.
        try {
            SMCPrincipal smcPrincipal = null;

            final Subject subject = getSubject();
            // The first principal that is a caller group yielding an SMCPrincipal wins. A group
            // without one is skipped, and the walk moves on to the next principal.
            for (Principal element : subject.getPrincipals()) {
                if (element instanceof SMCAdminCallerGroup) {
                    @SuppressWarnings("unchecked")
                    final SMCAdminCallerGroup callerGroup = (SMCAdminCallerGroup)element;
                    Enumeration<? extends Principal> callerPrincipals = callerGroup.members();
                    while (callerPrincipals.hasMoreElements()) {
                        Principal tmp = callerPrincipals.nextElement();
                        if (tmp instanceof SMCPrincipal) {
                            smcPrincipal = (SMCPrincipal)tmp;
                            // Admin branch: user data comes from the MdmUser entity, and the
                            // customer comes from the principal's customer id.
                            loginDate = smcPrincipal.getLoginDate();
                            loggedInUserId = smcPrincipal.getUserId();
                            // The user is loaded together with its mdmUserProperties attribute, so
                            // the pwd_needs_change property can be read below.
                            MdmUser user = mdmUserDAO.getById(loggedInUserId, MdmUser_.mdmUserProperties);

                            // In central UI mode the email serves as the visible user name;
                            // otherwise the login name does.
                            loggedInUserName = systemProperties.isCentralUI()
                                            ? user.getEmail() : user.getLoginName();
                            loggedInRoleId = smcPrincipal.getRoleId();
                            loggedInCustomerId = smcPrincipal.getCustomerId();
                            // The current customer starts as the login customer. Only
                            // refreshCurrentCustomer moves it afterwards.
                            currentCustomerId = loggedInCustomerId;
                            needsPasswordChange = BooleanParser.isValueTrue(user.getPropertyValue("pwd_needs_change"));
                            // A user counts as an LDAP admin when it carries a non-blank GUID.
                            ldapAdmin = StringUtils.isNotBlank(user.getGuid());

                            Customer customer;
                            try {
                                // Either failure returns from init entirely. User id, name and
                                // role stay set, but the customer names, mtaAccount and
                                // transitionCreator stay unset, and no further principals are
                                // examined.
                                customer = customerDAO.getById(loggedInCustomerId, Customer_.customerProperties);
                            } catch (ObjectNotFoundException e) {
                                LOGGER.error(String.format(
                                                "%s: %s",
                                                "could not find customer with id " + loggedInCustomerId,
                                                e.getMessage()));
                                LOGGER.debug("Stacktrace of caught error", e);
                                return;
                            } catch (PersistenceOperationException e) {
                                LOGGER.error("could not find customer with id "
                                                + loggedInCustomerId
                                                + " - database error", e);
                                return;
                            }

                            loggedInCustomerName = customer.getName();
                            currentCustomerName = customer.getName();
                            currentCustomerDisplayName = StringUtils.isBlank(customer.getDisplayname())
                                                ? currentCustomerName : customer.getDisplayname();

                            mtaAccount = customer.isMtaCustomer();
                            transitionCreator = TransitionCreator.admin;

                            // When the customer's cloud.never.logged.in property parses as true,
                            // the customer initializer runs during this session's construction.
                            final boolean firstLoginInCentral = BooleanParser.isValueTrue(
                                customer.getPropertyValue("cloud.never.logged.in")
                            );
                            if (firstLoginInCentral) {
                                customerInitializer.initializeCustomer(customer.getCustomerId(), true);
                            }

                            // Leaves the member loop. The check below then leaves the principal
                            // loop, so later groups are not read.
                            break;
                        }
                    }
                    if (smcPrincipal != null) {
                        break;
                    }

                } else if (element instanceof SMCSspCallerGroup) {
                    @SuppressWarnings("unchecked")
                    final SMCSspCallerGroup callerGroup = (SMCSspCallerGroup)element;
                    Enumeration<? extends Principal> callerPrincipals = callerGroup.members();
                    while (callerPrincipals.hasMoreElements()) {
                        final Principal tmp = callerPrincipals.nextElement();
                        if (tmp instanceof SMCPrincipal) {
                            smcPrincipal = (SMCPrincipal)tmp;
                            // SSP branch: the user is resolved by name within the customer rather
                            // than taken from MdmUser.
                            loggedInCustomerId = smcPrincipal.getCustomerId();
                            currentCustomerId = loggedInCustomerId;

                            // Unlike the admin branch, lookup failures here are not caught
                            // locally. They reach the generic catch and leave the remaining fields
                            // unset.
                            final Customer customer = customerDAO.getById(loggedInCustomerId, Customer_.customerProperties);

                            // Only customers whose user management mode is exactly "internal" load
                            // the internal SSP user to read the password-change flag. For other
                            // modes needsPasswordChange stays false.
                            final String managementMode = customer.getPropertyValue("general.usermanagement.mode");
                            loggedInUserId = smcPrincipal.getUserId();
                            if (managementMode != null && managementMode.equals("internal")) {
                                loggedInUserId = smcPrincipal.getUserId();
                                final InternalUser user = passwordBean.loadInternalSSPUser(loggedInUserId);
                                needsPasswordChange = BooleanParser.isValueTrue(user.getPropertyValue("pwd_needs_change"));
                            }
                            loginDate = smcPrincipal.getLoginDate();
                            loggedInUserName = smcPrincipal.getShortenedUsername();
                            // If the principal name lacks the "[@]" separator, index 1 throws
                            // ArrayIndexOutOfBoundsException. The generic catch below then handles
                            // it.
                            loggedInCustomerName = smcPrincipal.getName().split(USER_CUSTOMER_SEPARATOR_SPLIT)[1];
                            loggedInLdapDn = smcPrincipal.getLdapDn();
                            // Clearing detaches every managed entity, so the query in
                            // refreshLoggedInUser loads fresh rows instead of instances cached in
                            // this persistence context.
                            em.clear();
                            // This overwrites the user id taken from the principal. The id becomes
                            // null if no user matches the name and customer pair, and on a match
                            // the user name becomes the display name.
                            refreshLoggedInUser();

                            currentCustomerName = customer.getName();
                            currentCustomerDisplayName = StringUtils.isBlank(customer.getDisplayname()) ? currentCustomerName
                                            : customer.getDisplayname();

                            // SSP logins carry no admin role.
                            loggedInRoleId = null;
                            loggedInCustomerId = smcPrincipal.getCustomerId();

                            // SSP logins are never MTA, which blocks refreshCurrentCustomer for
                            // them.
                            mtaAccount = false;
                            transitionCreator = TransitionCreator.ssp;

                            break;
                        }
                    }
                    if (smcPrincipal != null) {
                        break;
                    }
                }
            }
        } catch (final PolicyContextException e) {
            // Thrown by getSubject when the JACC context cannot be obtained. The session then
            // keeps all login fields unset.
            LOGGER.error("could not get policy context \"javax.security.auth.Subject.container\"", e);
        } catch (final Exception e) {
            LOGGER.error("could not initialize session information bean", e);
        }
    }

    protected Subject getSubject() throws PolicyContextException {
        // JACC key for the authenticated caller's Subject in the current request. If this returns
        // null, the principal walk in init throws, and the generic catch logs it.
        return (Subject)PolicyContext.getContext("javax.security.auth.Subject.container");
    }

    // The id is cleared first, so a failed lookup leaves it null. The query uses the current
    // loggedInUserName, which a successful run replaces with the display name, so a later call
    // queries by that value.
    public synchronized void refreshLoggedInUser() {
        User tempUser = null;
        loggedInUserId = null;

        // getSingleResult throws NoResultException when nothing matches; only that exception is
        // caught. Other query exceptions, including several matches, propagate to the caller.
        final TypedQuery<User> tq = em.createNamedQuery("User.getByUserAndCustomerName", User.class);
        tq.setParameter("userName", loggedInUserName);
        tq.setParameter("customerName", loggedInCustomerName);

        try {
            tempUser = tq.getSingleResult();
            // Routes a null result into the same not-found handling as an empty result.
            if (tempUser == null) {
                throw new NoResultException();
            }
            loggedInUserId = tempUser.getUserId();
            loggedInUserName = tempUser.getDisplayName();

        } catch (final NoResultException e) {
            LOGGER.trace(e);
            LOGGER.debug(String.format(
                    "%s: %s",
                    "could not find a user with loginname " + AdditionalStringUtils.obfuscate(loggedInUserName),
                    e.getMessage()));
        }
    }

    /**
     * Refreshes the current customer for mta users. Throws a {@link SecurityException} for non-mta users.
     *
     * @param customerId
     *            The customer ID to set as current one.
     */
    public synchronized void refreshCurrentCustomer(Long customerId) {
        // The id must be assigned before getCurrentCustomer, because that lookup reads
        // currentCustomerId. The display name is left unchanged.
        if (isMtaAccount()) {
            this.currentCustomerId = customerId;
            this.currentCustomerName = getCurrentCustomer().getName();
        } else {
            // Unchecked, so callers that do not catch it fail the current request.
            throw new SecurityException("cannot change current customer for non mta account");
        }
    }

    public String getLoggedInUserName() {
        return loggedInUserName;
    }

    // Masked form of the name, for use in log messages.
    public String obfuscateLoggedInUserName() {
        return AdditionalStringUtils.obfuscate(loggedInUserName);
    }

    public String getLoggedInCustomerName() {
        return loggedInCustomerName;
    }

    // Returns the value just stored, which lets a caller set and use it in one expression.
    public String setLoggedInCustomerName( String loggedInCustomerName ) {
        this.loggedInCustomerName = loggedInCustomerName;
        return this.loggedInCustomerName;
    }

    public Date getLoginDate() {
        // Returns a copy so callers cannot change the stored date. It throws NullPointerException
        // if init never set loginDate.
        return (Date)loginDate.clone();
    }

    public boolean isMtaAccount() {
        return mtaAccount;
    }

    public Long getLoggedInUserId() {
        return loggedInUserId;
    }

    public Long getLoggedInRoleId() {
        return loggedInRoleId;
    }

    public boolean isNeedsPasswordChange() {
        return needsPasswordChange;
    }

    public void setNeedsPasswordChange(boolean needsPasswordChange) {
        this.needsPasswordChange = needsPasswordChange;
    }

    /**
     * Convenience method. Only true if {@link #isMtaAccount()} returns true and the current customer ID is the MTA
     * customer ID.
     *
     * @return True, if MTA is working in it's own customer context. False otherwise.
     */
    public boolean isMtaWorkingInMtaAccount() {
        // The equals call runs on the constant, so a null currentCustomerId yields false instead
        // of an exception.
        return isMtaAccount() && Customer.MTA_CUSTOMER_ID.equals(this.currentCustomerId);
    }

    // The names are masked so that log lines do not expose them; the ids are printed unmasked.
    @Override public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("SessionInformation [userName=");
        builder.append(AdditionalStringUtils.obfuscate(loggedInUserName));
        builder.append(", customerName=");
        builder.append(AdditionalStringUtils.obfuscate(loggedInCustomerName));
        builder.append(", customerId=");
        builder.append(this.loggedInCustomerId);
        builder.append(", userId=");
        builder.append(this.loggedInUserId);
        builder.append(", roleId=");
        builder.append(this.loggedInRoleId);
        builder.append("]");
        return builder.toString();
    }

    public Long getDeviceGroupId() {
        return deviceGroupId;
    }

    public void setDeviceGroupId(Long deviceGroupId) {
        this.deviceGroupId = deviceGroupId;
    }

    public Long getComplianceCriteriaSetId() {
        return complianceCriteriaSetId;
    }

    public void setComplianceCriteriaSetId(Long complianceCriteriaSetId) {
        this.complianceCriteriaSetId = complianceCriteriaSetId;
    }

    public Long getAndroidProfileId() {
        return androidProfileId;
    }

    public void setAndroidProfileId(Long androidProfileId) {
        this.androidProfileId = androidProfileId;
    }

    public Long getIosProfileId() {
        return iosProfileId;
    }

    public void setIosProfileId(Long iosProfileId) {
        this.iosProfileId = iosProfileId;
    }

    public Long getWinPhoneProfileId() {
        return winPhoneProfileId;
    }

    public void setWinPhoneProfileId(Long winPhoneProfileId) {
        this.winPhoneProfileId = winPhoneProfileId;
    }

    public Long getWinDesktopProfileId() {
        return winDesktopProfileId;
    }

    public void setWinDesktopProfileId(Long winDesktopProfileId) {
        this.winDesktopProfileId = winDesktopProfileId;
    }

    public Long getUserManagementId() {
        return userManagementId;
    }

    public void setUserManagementId(Long userManagementId) {
        this.userManagementId = userManagementId;
    }

    public Long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(Long applicationId) {
        this.applicationId = applicationId;
    }

    public Long getTransitionId() {
        return transitionId;
    }

    public void setTransitionId(Long transitionId) {
        this.transitionId = transitionId;
    }

    public OsPlatform getAppType() {
        return appType;
    }

    public void setAppType(OsPlatform appType) {
        this.appType = appType;
    }

    public Integer getDeviceTabsActiveIndex() {
        return deviceTabsActiveIndex;
    }

    public void setDeviceTabsActiveIndex(Integer deviceTabsActiveIndex) {
        this.deviceTabsActiveIndex = deviceTabsActiveIndex;
    }

    public OsPlatform getProfileType() {
        return profileType;
    }

    public void setProfileType( OsPlatform profileType ) {
        this.profileType = profileType;
    }

    public OsPlatform getPlatform() {
        return platform;
    }

    public void setPlatform(OsPlatform platform) {
        this.platform = platform;
    }

    public Long getTaskBundleId() {
        return taskBundleId;
    }

    public void setTaskBundleId( Long taskBundleId ) {
        this.taskBundleId = taskBundleId;
    }

    public Long getManagedDocumentId() {
        return managedDocumentId;
    }

    public void setManagedDocumentId( Long managedDocumentId ) {
        this.managedDocumentId = managedDocumentId;
    }

    public TransitionCreator getTransitionCreator() {
        return transitionCreator;
    }

    public String getLoggedInLdapDn() {
        return this.loggedInLdapDn;
    }

    public boolean isLdapAdmin() {
        return ldapAdmin;
    }

    public Long getAppReputationId() {
        return appReputationId;
    }

    public void setAppReputationId( Long appReputationId ) {
        this.appReputationId = appReputationId;
    }

    public String getCurrentCustomerName() {
        return currentCustomerName;
    }

    public String setCurrentCustomerName( String currentCustomerName ) {
        this.currentCustomerName = currentCustomerName;
        return currentCustomerName;
    }

    public Long getCurrentCustomerId() {
        return currentCustomerId;
    }

    /**
     * The current customer of a session. Starts as the logged in customer and is changed by
     * {@link #refreshCurrentCustomer(Long)}.
     *
     * @return The current customer details.
     */
    public Customer getCurrentCustomer() {
        // Each call queries through the DAO; this bean keeps no customer instance. The result
        // follows currentCustomerId, so it changes after refreshCurrentCustomer.
        return customerDAO.getById(currentCustomerId);
    }

    /**
     * Loads the current customer eagerly together with its customer properties.
     */
    public Customer getCurrentCustomerWithProperties() {
        // Same lookup as getCurrentCustomer, but it passes the customerProperties attribute as
        // init does.
        return customerDAO.getById(currentCustomerId, Customer_.customerProperties);
    }

    public Long getChromePolicyId() {
        return chromePolicyId;
    }

    public void setChromePolicyId( Long chromePolicyId ) {
        this.chromePolicyId = chromePolicyId;
    }

    public User getCurrentlyLoggedInUser() {
        // Three cases: a known id loads the stored user; otherwise an LDAP DN yields a transient
        // external user; otherwise the session is invalidated.
        if (loggedInUserId != null) {
            return userDAO.getById(loggedInUserId);
        } else if (loggedInLdapDn != null) {
            // The ExternalUser is built in memory from the DN and name only; nothing is loaded
            // from or saved to the database here.
            final ExternalUser externalUser = new ExternalUser();
            externalUser.setDistinguishedName(loggedInLdapDn);
            externalUser.setUserName(loggedInUserName);
            return externalUser;
        } else {
            // This needs a current FacesContext with a user principal, so outside a JSF request
            // this branch throws NullPointerException.
            LOGGER.error(
                "forced logout " + AdditionalStringUtils.obfuscate(FacesContext.getCurrentInstance().getExternalContext()
                        .getUserPrincipal().getName()) + " - user/session is invalid");
            // Invalidation ends the HTTP session that holds this bean. Callers must handle the
            // null return.
            FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
            return null;
        }
    }

    public Long getApprovedAfwManagedObjectId() {
        return approvedAfwManagedObjectId;
    }

    public void setApprovedAfwManagedObjectId( Long approvedAfwManagedObjectId ) {
        this.approvedAfwManagedObjectId = approvedAfwManagedObjectId;
    }

    // The name set here is the one the next refreshLoggedInUser call queries by.
    public void setLoggedInUserName( String loggedInUserName ) {
        this.loggedInUserName = loggedInUserName;
    }

    public Long getMacOsPolicyId() {
        return macOsPolicyId;
    }

    public void setMacOsPolicyId( Long macOsPolicyId ) {
        this.macOsPolicyId = macOsPolicyId;
    }

    public Long getAndroidIotPolicyId() {
        return androidIotPolicyId;
    }

    public void setAndroidIotPolicyId( Long androidIotPolicyId ) {
        this.androidIotPolicyId = androidIotPolicyId;
    }

    public Long getWindowsIotPolicyId() {
        return windowsIotPolicyId;
    }

    public void setWindowsIotPolicyId( Long windowsIotPolicyId ) {
        this.windowsIotPolicyId = windowsIotPolicyId;
    }

    public Long getInstalledProfileId() {
        return installedProfileId;
    }

    public void setInstalledProfileId( Long installedProfileId ) {
        this.installedProfileId = installedProfileId;
    }

    public MacOsPolicyType getMacOsPolicyType() {
        return macOsPolicyType;
    }

    public void setMacOsPolicyType( MacOsPolicyType macOsPolicyType ) {
        this.macOsPolicyType = macOsPolicyType;
    }

    // A String, unlike the Long ids above.
    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId( String policyId ) {
        this.policyId = policyId;
    }

    public Long getSspTextTemplateId() {
        return sspTextTemplateId;
    }

    public void setSspTextTemplateId( Long sspTextTemplateId ) {
        this.sspTextTemplateId = sspTextTemplateId;
    }

    public Long getSspGroupConfigId() {
        return sspGroupConfigId;
    }

    public void setSspGroupConfigId( Long sspGroupConfigId ) {
        this.sspGroupConfigId = sspGroupConfigId;
    }

    public String getCurrentCustomerDisplayName() {
        return currentCustomerDisplayName;
    }

    // This setter is the only path besides init that changes the display name, since
    // refreshCurrentCustomer leaves it as it was.
    public void setCurrentCustomerDisplayName( String currentCustomerDisplayName ) {
        this.currentCustomerDisplayName = currentCustomerDisplayName;
    }

    public ChromePolicyType getChromePolicyType() {
        return chromePolicyType;
    }

    public void setChromePolicyType( ChromePolicyType chromePolicyType ) {
        this.chromePolicyType = chromePolicyType;
    }

    public String getDeviceDetailsReferer() {
        return deviceDetailsReferer;
    }

    public void setDeviceDetailsReferer( String deviceDetailsReferer ) {
        this.deviceDetailsReferer = deviceDetailsReferer;
    }

    // This flag and migrationCode are only stored and returned here; this class does not compare
    // them with each other.
    public boolean isMigrationCodeVerified() {
        return migrationCodeVerified;
    }

    public void setMigrationCodeVerified( boolean migrationCodeVerified ) {
        this.migrationCodeVerified = migrationCodeVerified;
    }

    public String getMigrationCode() {
        return migrationCode;
    }

    public void setMigrationCode( String migrationCode ) {
        this.migrationCode = migrationCode;
    }

}
