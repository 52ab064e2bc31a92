/*
 * Authenticates a self-service portal user of a named customer. The customer's
 * user-management-mode property picks one of three checks: a stored PBKDF2 password for internal
 * users, a directory search plus bind for LDAP users, or an Azure SAML state taken from a cache
 * and confirmed through Microsoft Graph. Each call first loads or creates a FailedLogin record
 * keyed by user and customer, and each rejection records a reason code on it. On success a caller
 * group and a right group are added to the caller's principal set. The main method runs in its own
 * new transaction, so changes to the FailedLogin record and to found user entities are written
 * when it commits.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.login.ssp;

import com.dalvavio.mobilecontrol.server.commons.azure.AzureTokenResponse;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftAzureApplicationAuthenticationService;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftGraphAPI;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.AzureUser;
import com.dalvavio.mobilecontrol.server.commons.cache.AzureSamlState;
import com.dalvavio.mobilecontrol.server.commons.cache.Cache;
import com.dalvavio.mobilecontrol.server.commons.cache.CacheContainer;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiException;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiThrottlingException;
import com.dalvavio.mobilecontrol.server.commons.exception.PasswordTooWeakException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupResult;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupService;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerConfig;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerType;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.failedlogin.FailedLogin;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.IntegerParser;
import com.dalvavio.mobilecontrol.server.commons.tools.UserPasswordUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.login.FailedLoginConstants;
import com.dalvavio.mobilecontrol.server.commons.tools.login.SMCPrincipal;
import com.dalvavio.mobilecontrol.server.commons.tools.login.ssp.SMCSspCallerGroup;
import com.dalvavio.mobilecontrol.server.commons.tools.login.ssp.SMCSspRightPrincipal;
import com.dalvavio.mobilecontrol.server.commons.tools.login.ssp.SMCSspRoleGroup;
import com.dalvavio.mobilecontrol.server.commons.user.UserUtils;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;
import com.dalvavio.mobilecontrol.server.onpremimpl.login.LdapAuthenticationResult;

import java.io.IOException;
import java.security.KeyStore;
import java.security.Principal;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.security.auth.login.LoginException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Class to login a user into the ssp.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class SspLoginBean {

    private static final Logger LOGGER = Logger.getLogger(SspLoginBean.class);

    /**
     * Used both for the FailedLogin record and for the user lookups; entities read through it
     * inside authenticateSspUser are managed, so setter calls on them below are persisted with
     * that method's transaction.
     */
    @PersistenceContext
    private EntityManager em;

    @Inject
    private CustomerDAO customerDAO;

    @Inject
    private MdmSystemConfiguration mdmSystemConfig;

    /**
     * Shared lookup service: authenticateLdapUser connects it, runs the searches, closes it, and
     * only then asks it to bind with the user's password.
     */
    @Inject
    private LdapLookupService ldapService;

    /**
     * Supplies the "sspAzureSamlCache" from which the Azure branch removes the SAML state for a
     * login.
     */
    @Inject
    private CacheContainer cacheContainer;

    /**
     * Issues the per-customer application token for Graph calls, and is told the Graph response
     * code on failure so it can invalidate that token.
     */
    @Inject
    private MicrosoftAzureApplicationAuthenticationService microsoftAzureApplicationAuthenticationService;

    @Inject
    private MicrosoftGraphAPI graphApi;

    /**
     * Consulted so that a customer whose central export has started cannot log in to the SSP.
     */
    @Inject
    private CentralExportDAO centralExportDAO;

    /**
     * Returns true only when one of the three mode branches authenticates the user; only then are
     * the two principal groups added to principalList. Every rejection sets a reason code on the
     * FailedLogin record and returns false. A LoginException is thrown when the FailedLogin record
     * cannot be loaded. On success no reason code is written.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public boolean authenticateSspUser(String customerName, String userName, String loginData, char[] password,
                                       Set<Principal> principalList) throws LoginException {
        boolean loginSucceeded = false;
        FailedLogin fl = null;
        // Key of the failed-login record, e.g. user "anna" of customer "acme" gives "anna[@]acme".
        String jsecuser = userName + "[@]" + customerName;
        try {
            fl = em.find(FailedLogin.class, jsecuser);
        } catch (Exception e) {
            String msg = "error occured while loading failed login for jsecuser \"" + jsecuser + "\"";
            ExceptionConstants.handleKnownException(LOGGER, e, msg);
            throw new LoginException(msg);
        }
        // The record is created and persisted before any check, so it exists for this key
        // afterwards whatever the outcome, with resource "sspgui" and the current insert date.
        if (fl == null) {
            fl = new FailedLogin();
            fl.setJsecUser(jsecuser);
            fl.setResource("sspgui");
            fl.setInsertDate(new Date());
            em.persist(fl);
        }

        // Passes the property and SSP group configuration attributes so both are available for the
        // checks that follow.
        Customer customer = customerDAO.getByName(customerName, Customer_.customerProperties, Customer_.sspGroupConfigs);

        // check for valid customer
        if (customer == null) {
            LOGGER.info("could not find customer \"" + AdditionalStringUtils.obfuscate(customerName) + "\"");
            fl.setReasonCode(FailedLoginConstants.REASON_CUSTOMER_UNKNOWN);
        } else if (CollectionUtils.isEmpty(customer.getSspGroupConfigs())) {
            LOGGER.info("customer has no SSP group configurations. Login denied.");
            fl.setReasonCode(FailedLoginConstants.REASON_NO_SSP_GROUP_CONFIGS);
        } else if (customer.getDisabled()) {
            LOGGER.info("customer \"" + AdditionalStringUtils.obfuscate(customerName) + "\" is disabled");
            fl.setReasonCode(FailedLoginConstants.REASON_CUSTOMER_DISABLED);
        } else if (customer.isMtaCustomer()) {
            LOGGER.warn("can't use SSP as super administrator.");
            fl.setReasonCode(FailedLoginConstants.REASON_CUSTOMER_DISABLED);
        } else if (centralExportDAO.isExportStarted(customer.getCustomerId())) {
            LOGGER.info("customer \"" + AdditionalStringUtils.obfuscate(customerName) + "\" has started migration");
            fl.setReasonCode(FailedLoginConstants.REASON_CUSTOMER_IN_MIGRATION);
        } else {

            // Only "internal", "external" and "azure" are handled; a missing property or any other
            // value ends with REASON_NO_LDAP_CONFIGURED.
            String managementMode = customer.getPropertyValue("general.usermanagement.mode");

            //check if management mode is set
            if (managementMode != null && managementMode != "none") {
                // Check if Customer is set to internal management mode
                if (managementMode.equals("internal")) {

                    // Null when the named query finds no user with this login for the customer's
                    // name.
                    InternalUser internalUser = findInternalUserByNameAndCustomer(userName, customer);

                    if (internalUser == null) {
                        LOGGER.info("could not find user \"" + AdditionalStringUtils.obfuscate(userName) + "\"");
                        fl.setReasonCode(FailedLoginConstants.REASON_USER_UNKNOWN);
                    } else {
                        // When the parser yields null, no attempt limit applies. With a limit of
                        // 5, a user whose counter is already 5 is refused before the password is
                        // checked, so the counter stops growing.
                        Integer maxFailedLogins = IntegerParser.parseInt(customer.getPropertyValue("pwdpolicy.maxFailedLogins"));
                        if (maxFailedLogins != null && internalUser.getFailedLoginAttempts() >= maxFailedLogins) {
                            LOGGER.info("user reached max failed login attempts");
                            fl.setReasonCode(FailedLoginConstants.REASON_MAX_ATTEMPTS_REACHED);
                        } else if (!UserPasswordUtils.verifyPasswordPBKDF2(password, internalUser.getPassword())) {
                            LOGGER.info("the password for this user is wrong");
                            internalUser.setFailedLoginAttempts(internalUser.getFailedLoginAttempts() + 1);
                            fl.setReasonCode(FailedLoginConstants.REASON_PASSWORD_WRONG);
                        } else {
                            // A correct password clears the attempt counter and removes any
                            // pending reset token.
                            internalUser.setFailedLoginAttempts(0);
                            internalUser.deleteProperty("resetToken");
                            // Starts as "1", so a password that fails the complexity rules keeps
                            // the change flag set through the catch below.
                            String isPasswordNeeded = "1";
                            try {
                                String previousPasswords = internalUser.getPropertyValue("pwd_previous_passwords");
                                if (previousPasswords == null) {
                                    previousPasswords = "";
                                }
                                // The current password is checked against the customer's
                                // complexity rules and previous passwords (empty string when none
                                // are stored); a PasswordTooWeakException jumps to the catch and
                                // forces a change.
                                UserPasswordUtils.checkPasswordComplexity(String.valueOf(password), customer, previousPasswords, false);
                                boolean isPasswordExpired = UserPasswordUtils.isPasswordExpired(customer, UserUtils.getPwdLastChange(internalUser));
                                // Even a strong password must be changed when it has expired or
                                // the user is already flagged; only otherwise is the flag cleared
                                // to "0".
                                if (isPasswordExpired || BooleanParser.isValueTrue(internalUser.getPropertyValue("pwd_needs_change"))) {
                                    isPasswordNeeded = "1";
                                } else {
                                    isPasswordNeeded = "0";
                                }
                            } catch (PasswordTooWeakException e) {
                                isPasswordNeeded = "1";
                            }
                            // The flag is stored on the user and also passed to the principal, so
                            // the portal sees the same change requirement.
                            internalUser.setProperty("pwd_needs_change", isPasswordNeeded);
                            // Principal carries user id, login data, customer id, login time, the
                            // password-change flag and the login name, with an empty distinguished
                            // name.
                            SMCPrincipal callerPrincipal = new SMCPrincipal(internalUser.getUserId(), loginData, internalUser.getCustomer().getCustomerId(), null, new Date(), BooleanParser.isValueTrue(isPasswordNeeded), userName, "");
                            SMCSspCallerGroup callerGroup = new SMCSspCallerGroup();
                            callerGroup.addMember(callerPrincipal);

                            // Each success path grants the same single right, "ssp_ui_right".
                            SMCSspRoleGroup rightPrincipalGroup = new SMCSspRoleGroup();
                            rightPrincipalGroup.addMember(new SMCSspRightPrincipal("ssp_ui_right"));

                            principalList.add(callerGroup);
                            principalList.add(rightPrincipalGroup);

                            loginSucceeded = true;
                            internalUser.setLastLoginDate(new Date(System.currentTimeMillis()));
                        }
                    }

                } else if (managementMode.equals("external")) {

                    // An empty login-group property disables the SSP for LDAP users; "*" lets any
                    // directory user in (see authenticateLdapUser).
                    String sspGroupName = customer.getPropertyValue("ldap.Ssp.LoginGroup");
                    if (StringUtils.isEmpty(sspGroupName)) {
                        LOGGER.error("SSP is disabled for this customer: " + AdditionalStringUtils.obfuscate(customer.getName()));
                        fl.setReasonCode(FailedLoginConstants.REASON_NO_LDAP_CONFIGURED);
                        return false;
                    }

                    // The user name is concatenated into LDAP search filters in
                    // authenticateLdapUser, so names with filter special characters are refused
                    // before any directory call.
                    if (userName.contains("|") || userName.contains("&") || userName.contains("(") || userName.contains(")")
                            || userName.contains("*") || userName.contains("<") || userName.contains(">") || userName.contains("~")) {
                        LOGGER.error("username contains at least one forbidden character: | & ( ) * < > ~ !");
                        fl.setReasonCode(FailedLoginConstants.REASON_LDAP_CREDENTIALS_WRONG);
                        return false;
                    }

                    // May be null: a directory user without a stored record can still log in, and
                    // the principal then carries a null user id.
                    ExternalUser externalUser = findExternalUserByNameAndCustomer(userName, customer);

                    // Any exception from the LDAP path, including LoginException and
                    // LdapLookupException, is recorded as REASON_LDAP_NOT_REACHABLE and the method
                    // returns false.
                    try {
                        LdapAuthenticationResult ldapResult = authenticateLdapUser(userName, customer, password);
                        if (ldapResult.isAuthenticated()) {

                            if (externalUser != null) {
                                externalUser.setLastLoginDate(new Date(System.currentTimeMillis()));
                                // The distinguished name found in the directory replaces the
                                // stored one on each successful login.
                                externalUser.setDistinguishedName(ldapResult.getDn());
                            }

                            // Uses the user name and distinguished name read from the directory
                            // entry rather than the typed name; the password-change flag is always
                            // false for directory users.
                            SMCPrincipal callerPrincipal = new SMCPrincipal(externalUser != null ? externalUser.getUserId() : null, loginData, customer.getCustomerId(), null, new Date(), false, ldapResult.getUsername(), ldapResult.getDn());
                            SMCSspCallerGroup callerGroup = new SMCSspCallerGroup();
                            callerGroup.addMember(callerPrincipal);
                            SMCSspRoleGroup rightPrincipalGroup = new SMCSspRoleGroup();
                            rightPrincipalGroup.addMember(new SMCSspRightPrincipal("ssp_ui_right"));

                            principalList.add(callerGroup);
                            principalList.add(rightPrincipalGroup);

                            loginSucceeded = true;
                        } else {
                            LOGGER.info("the credentials for this user are wrong");
                            fl.setReasonCode(FailedLoginConstants.REASON_LDAP_CREDENTIALS_WRONG);
                        }
                    } catch (Exception e) {
                        fl.setReasonCode(FailedLoginConstants.REASON_LDAP_NOT_REACHABLE);
                    }
                } else if (managementMode.equals("azure")) {
                    Cache<String, AzureSamlState> cache = cacheContainer.getCache("sspAzureSamlCache",
                            AzureSamlState.class);
                    // The state is taken out of the cache, so it serves one login only, and it holds for the
                    // user whose SAML response was validated with it.
                    AzureSamlState azureSamlState = cache.remove(new String(password));
                    // The state must exist and match the requested user id and the customer's
                    // configured tenant and application ids; a failure of any one gives
                    // REASON_AZURE_SSO_ERROR.
                    if (azureSamlState == null || !userName.equals(azureSamlState.getUserId()) ||
                            !azureSamlState.getAzureTenantId().equals(customer.getPropertyValue("microsoft.azure.tenantid")) ||
                            !azureSamlState.getAzureApplicationId().equals(customer.getPropertyValue("microsoft.azure.applicationid"))) {
                        LOGGER.info("the credentials for this user are wrong");
                        fl.setReasonCode(FailedLoginConstants.REASON_AZURE_SSO_ERROR);
                        return false;
                    }

                    try {
                        // An application token is obtained for the customer and the user is read
                        // from Graph with userName as the id.
                        AzureTokenResponse azureTokenResponse = microsoftAzureApplicationAuthenticationService.authenticate(customer.getCustomerId());
                        AzureUser azureUser = graphApi.getUserById(azureTokenResponse.getAccessToken(), userName);

                        // Only users of type "Member" are accepted, so guest accounts of the
                        // directory are refused.
                        if(!"Member".equals(azureUser.getUserType())) {
                            LOGGER.warn(azureUser.getId() + " is not a directory member. Rejecting login");
                            fl.setReasonCode(FailedLoginConstants.REASON_AZURE_SSO_ERROR);
                            return false;
                        }

                        // Falls back to the user principal name when Graph returns no mail, e.g.
                        // an empty mail and principal name "name@domain" give "name@domain".
                        String mailToConsider = StringUtils.isEmpty(azureUser.getMail()) ? azureUser.getUserPrincipalName() : azureUser.getMail();

                        // The Graph id is tried first; a record found only by mail gets the Graph
                        // id stored, so later logins match it by id.
                        ExternalUser externalUser = findExternalUserByGuidAndCustomer(azureUser.getId(), customer);
                        if (externalUser == null) {
                            externalUser = findExternalUserByMailAndCustomer(mailToConsider, customer); //A previous login may have been performed with the e-mail field
                            if (externalUser != null) {
                                externalUser.setGuid(azureUser.getId());
                            }
                        }

                        // The stored record is refreshed from Graph: the principal name becomes
                        // the distinguished name and the display name fills both display name and
                        // user name.
                        if (externalUser != null) {
                            externalUser.setLastLoginDate(new Date(System.currentTimeMillis()));
                            externalUser.setDistinguishedName(azureUser.getUserPrincipalName());
                            externalUser.setDisplayName(azureUser.getDisplayName());
                            externalUser.setUserName(azureUser.getDisplayName());
                            externalUser.setEmail(mailToConsider);
                        }

                        // For Azure users the display name is the principal's name and the Graph
                        // object id takes the distinguished-name slot.
                        SMCPrincipal callerPrincipal = new SMCPrincipal(externalUser != null ? externalUser.getUserId() : null, loginData, customer.getCustomerId(), null, new Date(), false, azureUser.getDisplayName(), azureUser.getId());
                        SMCSspCallerGroup callerGroup = new SMCSspCallerGroup();
                        callerGroup.addMember(callerPrincipal);
                        SMCSspRoleGroup rightPrincipalGroup = new SMCSspRoleGroup();
                        rightPrincipalGroup.addMember(new SMCSspRightPrincipal("ssp_ui_right"));

                        principalList.add(callerGroup);
                        principalList.add(rightPrincipalGroup);

                        loginSucceeded = true;
                    } catch (MicrosoftGraphApiThrottlingException exceptionWithRetry) {
                        long retryAfterDate = exceptionWithRetry.getRetryAfterDateMillis();
                        // Seconds until the allowed retry, for logging only: a retry time 30000 ms
                        // ahead gives 30.
                        int seconds = (int) (retryAfterDate - System.currentTimeMillis()) / 1000;
                        LOGGER.error("could not load azure users - retry after " + seconds + " seconds", exceptionWithRetry);
                        fl.setReasonCode(FailedLoginConstants.REASON_AZURE_GRAPH_API_ERROR);
                    } catch (MicrosoftGraphApiException graphException) {
                        int responseCode = graphException.getResponseCode();
                        LOGGER.error("could not load azure users - graph api exception with responsecode " + responseCode, graphException);
                        // The response code is passed on so the authentication service can drop
                        // the cached application token when the code calls for it.
                        microsoftAzureApplicationAuthenticationService.checkResponseCodeAndInvalidateTokenIfNecessary(responseCode, customer.getCustomerId());
                        fl.setReasonCode(FailedLoginConstants.REASON_AZURE_GRAPH_API_ERROR);
                    } catch (IOException ioException) {
                        LOGGER.error("could not load azure users - io exception", ioException);
                        fl.setReasonCode(FailedLoginConstants.REASON_AZURE_GRAPH_API_ERROR);
                    } catch (ExecutionException executionException) {
                        LOGGER.error("could not load azure users - execution exception", executionException);
                        fl.setReasonCode(FailedLoginConstants.REASON_AZURE_GRAPH_API_ERROR);
                    }
                } else {
                    // Mode set to a value this method does not know.
                    fl.setReasonCode(FailedLoginConstants.REASON_NO_LDAP_CONFIGURED);
                }
            } else {
                fl.setReasonCode(FailedLoginConstants.REASON_NO_LDAP_CONFIGURED);
            }
        }
        // False on every path that set a reason code above.
        return loginSucceeded;
    }

    /**
     * Matches by login and customer name; no match returns null, while more than one match makes
     * getSingleResult throw NonUniqueResultException.
     */
    private InternalUser findInternalUserByNameAndCustomer(String username, Customer customer) {
        TypedQuery<InternalUser> tq = em.createNamedQuery("InternalUser.getByLoginAndCustomer", InternalUser.class);
        tq.setParameter("param1", username);
        tq.setParameter("param2", customer.getName());

        try {
            return tq.getSingleResult();
        } catch (NoResultException e) {
            LOGGER.info("could not find a user with loginname " + AdditionalStringUtils.obfuscate(username));
            return null;
        }
    }

    /**
     * Same lookup for external users by login and customer name; a miss is logged at debug level
     * only and returns null.
     */
    protected ExternalUser findExternalUserByNameAndCustomer(String username, Customer customer) {
        TypedQuery<ExternalUser> tq = em.createNamedQuery("ExternalUser.getByLoginAndCustomer", ExternalUser.class);
        tq.setParameter("param1", username);
        tq.setParameter("param2", customer.getName());

        try {
            return tq.getSingleResult();
        } catch (NoResultException e) {
            LOGGER.debug("could not find a ldap user with loginname " + AdditionalStringUtils.obfuscate(username) +
                    "this ok. The user reference will be created if the user creates a device.");
            return null;
        }
    }

    /**
     * Unlike the name lookups, this one binds the customer id, not the customer name, as the
     * second parameter.
     */
    protected ExternalUser findExternalUserByMailAndCustomer(String email, Customer customer) {
        TypedQuery<ExternalUser> tq = em.createNamedQuery("ExternalUser.getByEmailAndCustomer", ExternalUser.class);
        tq.setParameter("param1", email);
        tq.setParameter("param2", customer.getCustomerId());

        try {
            return tq.getSingleResult();
        } catch (NoResultException e) {
            LOGGER.debug("could not find a external user with mail " + AdditionalStringUtils.obfuscate(email) +
                    "this ok. The user reference will be created if the user creates a device.");
            return null;
        }
    }

    /**
     * Finds the external user by its stored Graph object id within the customer id; null when none
     * matches.
     */
    protected ExternalUser findExternalUserByGuidAndCustomer(String guid, Customer customer) {
        TypedQuery<ExternalUser> tq = em.createNamedQuery("ExternalUser.getByGuid", ExternalUser.class);
        tq.setParameter("param1", guid);
        tq.setParameter("param2", customer.getCustomerId());

        try {
            return tq.getSingleResult();
        } catch (NoResultException e) {
            LOGGER.debug("could not find a external user with guid " + guid +
                    "this ok. The user reference will be created if the user creates a device.");
            return null;
        }
    }

    /**
     * Finds the user's directory entry by trying several search forms in turn, the first hit
     * winning, then checks membership of the SSP login group and binds with the password. Returns
     * an unauthenticated result when no entry is found, and an authenticated one only when both
     * the bind succeeds and the group check passes. Lookup errors are rethrown as they are; any
     * other error becomes a LoginException. The finally block wipes the customer key bytes and
     * drops the key-store references on every exit.
     */
    LdapAuthenticationResult authenticateLdapUser(String username, Customer customer, char[] password) throws LoginException, LdapLookupException {
        boolean inGroup = false;
        byte[] aesKey = null;
        KeyStore sslTrustStore = null;
        KeyStore sslKeyStore = null;
        String sslKeyStorePwd = null;
        LdapServerConfig ldapServerConfig = null;
        try {
            String sspGroupName = customer.getPropertyValue("ldap.Ssp.LoginGroup");

            // Customer-specific key handed to getLdapServerConfig and wiped in the finally block.
            aesKey = mdmSystemConfig.generateCustomerSpecificKey(customer.getCustomerId());
            sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customer, mdmSystemConfig);
            sslKeyStore = mdmSystemConfig.getCoreSSLKeyStoreKeyStore();
            sslKeyStorePwd = mdmSystemConfig.getCoreSSLKeyStorePassword();

            ldapServerConfig = CustomerUtils.getLdapServerConfig(customer, aesKey);

            // Connects with the core SSL key store and password together with the customer's trust
            // store; the same three are reused for the bind below.
            ldapService.connect(ldapServerConfig, sslKeyStore, sslKeyStorePwd, sslTrustStore);

            // An unknown or missing server type only logs a warning; such servers then go through
            // both the Active Directory and the other searches below.
            if ((ldapServerConfig.getType() == null) || ldapServerConfig.getType().equals(LdapServerType.Unknown)) {
                LOGGER.warn("The LDAP server type is unknown for " + customer +
                        ". Please choose a server type in the ldap configuration of the admin portal.");
            }
            // cn and uid on full dn typed. (search base is not needed)
            LdapLookupResult llr = null;
            // A name starting with "uid=" or "cn=" in any case is treated as a full DN and read
            // directly. If that fails, the connection is closed and the login fails without trying
            // other search forms.
            if ((username.toLowerCase().startsWith("uid=")) || (username.toLowerCase().startsWith("cn="))) {
                LOGGER.debug("login with fully entered dn");
                llr = ldapService.getDetailedByDN(username);
                // return empty if there is an user entered dn but no result was found.
                if (llr == null) {
                    ldapService.close();
                    return new LdapAuthenticationResult(false);
                }
            }

            //first we test Active Directory specific attributes
            if (llr == null && ((ldapServerConfig.getType() == null) || ldapServerConfig.getType().equals(LdapServerType.Unknown) ||
                    ldapServerConfig.getType().equals(LdapServerType.ActiveDirectory))) {
                LOGGER.debug("trying activeDirectory fields");

                if (Pattern.matches(".*@.*", username.toLowerCase())) {
                    LOGGER.debug("trying with dns");
                    llr = ldapService.getFreeSearchFirst("userPrincipalName=" + username);
                    if (llr == null) {
                        String[] splitted = username.split("@");
                        if (splitted.length == 2) {
                            llr = ldapService.getFreeSearchFirst("sAMAccountName=" + splitted[0]);
                        }
                    }
                } else if (Pattern.matches(".*\\\\.*", username.toLowerCase())) {
                    LOGGER.debug("login with fully entered netbios");
                    String[] splitted = username.split("\\\\");
                    if (splitted.length == 2) {
                        llr = ldapService.getFreeSearchFirst("sAMAccountName=" + splitted[1]);
                    }
                } else {
                    // A plain name is matched directly against sAMAccountName.
                    llr = ldapService.getFreeSearchFirst("sAMAccountName=" + username);
                }
            }

            //then, we try other fields for servers that are not Active Directory
            if (llr == null && (ldapServerConfig.getType() == null || !ldapServerConfig.getType().equals(LdapServerType.ActiveDirectory))) {
                LOGGER.debug("trying domino/edirectory/zimbra fields");
                if (Pattern.matches(".*\\\\.*", username.toLowerCase())) {
                    LOGGER.debug("login with fully entered netbios");
                    String[] splitted = username.split("\\\\");
                    if (splitted.length == 2) {
                        llr = ldapService.getFreeSearchFirst("uid=" + splitted[1]);
                    }
                }

                if (llr == null && username.contains("@")) {
                    LOGGER.debug("login with @");
                    String[] splitted = username.split("@");
                    if (splitted.length == 2) {
                        llr = ldapService.getFreeSearchFirst("uid=" + splitted[0]);
                    }
                }

                if (llr == null) {
                    LOGGER.debug("trying uid");
                    llr = ldapService.getFreeSearchFirst("uid=" + username);
                }

                if (llr == null) {
                    LOGGER.debug("trying cn");
                    llr = ldapService.getFreeSearchFirst("cn=" + username);
                }

                if (llr == null && StringUtils.isNotEmpty(ldapServerConfig.getFieldEmailAddress())) {
                    LOGGER.debug("trying email");
                    llr = ldapService.getFreeSearchFirst(ldapServerConfig.getFieldEmailAddress() + "=" + username);
                }
            }

            // The customer's alternative login attribute is the last resort for all server types.
            if (llr == null) {
                String alternativeField = customer.getPropertyValue("ldap.AlternativeLoginField");
                if (StringUtils.isNotEmpty(alternativeField)) {
                    llr = ldapService.getFreeSearchFirst(alternativeField + "=" + username);
                }
            }

            // The lookup connection is closed before the bind; authenticateUser receives the
            // server config and stores and makes its own bind.
            ldapService.close();

            if (llr != null) {

                // we allow every user
                if ("*".equals(sspGroupName)) {
                    inGroup = true;
                } else {
                    // check if the user is member of the required SSP login group
                    for (String group : llr.getMemberOfGroups()) {
                        if (group.equalsIgnoreCase(sspGroupName)) {
                            inGroup = true;
                        }
                    }
                }

                // The bind is attempted even when the group check failed, so a correct password
                // from a non-member can be logged as a group failure.
                boolean authenticated = ldapService.
                        authenticateUser(ldapServerConfig, llr.getDistinguishedName(), password, sslKeyStore, sslKeyStorePwd, sslTrustStore);

                if (authenticated && !inGroup) {
                    LOGGER.error("Login failed! " + AdditionalStringUtils.obfuscate(username) + " is not a member of the required ldap group");
                }

                // The result carries the entry's DN and user name, which the caller stores and
                // puts into the principal.
                return new LdapAuthenticationResult(inGroup && authenticated, llr.getDistinguishedName(), llr.getUsername());
            } else {
                return new LdapAuthenticationResult(false);
            }
        } catch (LdapLookupException e) {
            LOGGER.debug("Ldap lookup error:", e);
            throw e;
        } catch (Exception e) {
            String message = "could not authenticate ldap user";
            ExceptionConstants.handleKnownException(LOGGER, e, message);
            throw new LoginException(message);
        } finally {
            // Wipes the key bytes and drops references to the key stores and config whether the
            // method returns or throws.
            CommonUtilities.clearByteArrays(aesKey);
            sslTrustStore = null;
            sslKeyStore = null;
            sslKeyStorePwd = null;
            ldapServerConfig = null;
        }

    }
}
