/*
 * Authenticates administration-interface logins for a customer and, on success, adds a caller
 * group and a rights group to the principal set it is given. authenticateAdminUser drives the
 * flow. It first loads or creates a FailedLogin record through prepareFailedLoginData and stamps a
 * reason code on it at the rejection points. It then verifies the user either locally with PBKDF2
 * or, in external user-management mode, through authenticateLdapUser, which searches the directory
 * for the entry and then checks the password against its distinguished name.
 * checkMaxFailedLoginAttemptsReached limits local users by the customer's failed-login setting,
 * and the per-user counter it reads goes up on wrong passwords and is reset on success.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.login.admin;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.PasswordTooWeakException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupResult;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupService;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerConfig;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerType;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUserDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUserUtils;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser_;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.failedlogin.FailedLogin;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.role.MdmRight;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.UserPasswordUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.login.FailedLoginConstants;
import com.dalvavio.mobilecontrol.server.commons.tools.login.SMCPrincipal;
import com.dalvavio.mobilecontrol.server.commons.tools.login.admin.SMCAdminCallerGroup;
import com.dalvavio.mobilecontrol.server.commons.tools.login.admin.SMCAdminRightPrincipal;
import com.dalvavio.mobilecontrol.server.commons.tools.login.admin.SMCAdminRoleGroup;
import com.dalvavio.mobilecontrol.server.onpremimpl.login.LdapAuthenticationResult;

import java.security.KeyStore;
import java.security.Principal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.security.auth.login.LoginException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;

/**
 * This class handles user authentication and authorization for the administration interface of
 * Mobile Control. It uses mdm user data provided by {@link MdmUserDAO} for authentication. If an
 * ldap server exists and the mode is external it uses ldap for authentication information.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class AdminLoginBean {
    private static final Logger LOGGER = Logger.getLogger(AdminLoginBean.class);

    // Compared against the lower-cased username, so a login name that starts with these prefixes
    // in any letter case is treated as a full distinguished name.
    protected static final String DN_PREFIX_1 = "uid=";
    protected static final String DN_PREFIX_2 = "cn=";
    private static final String SAMACCOUNTNAME_FIELD = "sAMAccountName";
    private static final String USERPRINCIPALNAME_FIELD = "userPrincipalName";
    // Matches any string that contains a backslash, as in a DOMAIN\name login, and is only used
    // with Pattern.matches on the lower-cased username.
    private static final String NETBIOS_REGEX =".*\\\\.*";
    // Matches any string that contains an at sign, as in a name@domain login.
    private static final String DNS_REGEX =".*@.*";


    // Right names withheld from the rights group while the customer is locked for migration; every
    // other right of the role, plus the fixed admin and MTA rights, is still granted.
    // Arrays.asList gives a fixed-size list, so entries cannot be added or removed at runtime.
    static final List<String> DENIED_MIGRATION_RIGHTS = Arrays.asList("SOFTWARE_UPDATE",
            "SOFTWARE_DELETE",
            "SOFTWARE_INSTALL",
            "SOFTWARE_UNINSTALL",
            "DEVICE_UPDATE",
            "DEVICEGROUP_UPDATE",
            "DEVICEGROUP_DELETE",
            "USER_DELETE",
            "USER_UPDATE",
            "TEXTSMS_CREATE",
            "IPHONE_PROFILE_UPDATE",
            "IPHONE_PROFILE_DELETE",
            "IPHONE_PROFILE_TRANSFER",
            "IPHONE_PROFILE_UNINSTALL",
            "DEVICE_IMPORT",
            "TASKBUNDLE_UPDATE",
            "TASKBUNDLE_DELETE",
            "TASKBUNDLE_TRANSFER",
            "COMPLIANCECRITERIASET_UPDATE",
            "COMPLIANCECRITERIASET_DELETE",
            "INTERNAL_USER_UPDATE",
            "INTERNAL_USER_DELETE",
            "DEVICE_SYNC",
            "UPDATE_EMAILHREF_SETTINGS",
            "ANDROID_PROFILE_UPDATE",
            "ANDROID_PROFILE_DELETE",
            "ANDROID_PROFILE_TRANSFER",
            "ANDROID_PROFILE_UNINSTALL",
            "VPP_USER_UPDATE",
            "VPP_USER_DELETE",
            "MODIFY_EAS_PERMISSION",
            "DEVICE_UPDATE_DEVICEGROUP",
            "UPDATE_ADVANCED_LICENSE",
            "AUTO_ENROLLMENT_UPDATE",
            "DEVICE_ENROLL",
            "MANAGED_DOCUMENTS_UPDATE",
            "MANAGED_DOCUMENTS_DELETE",
            "DEVICE_RECONFIGURE_SMC_APP",
            "UPDATE_DEVICE_PROPERTY_TEMPLATE_SETTINGS",
            "DEVICE_PERFORM_ACTIVATION_LOCK_BYPASS",
            "APP_GROUPS_UPDATE",
            "APP_GROUPS_DELETE",
            "DEVICE_SMSEC_SCAN_NOW",
            "ANDROID_POLICY_ASSIGNMENT",
            "IPHONE_POLICY_ASSIGNMENT",
            "UPDATE_APPLE_DEP_SETTINGS",
            "UPDATE_APPLE_DEP_PROFILE_SETTINGS",
            "APPLE_DEP_DEVICE_DEP_PROFILE_ASSIGNMENT",
            "APPLE_DEP_DEVICE_DEP_PROFILE_REMOVE_ASSIGNMENT",
            "WINDOWS_DESKTOP_PROFILE_DELETE",
            "WINDOWS_DESKTOP_PROFILE_UPDATE",
            "WINDOWS_DESKTOP_PROFILE_TRANSFER",
            "ENFORCE_OS_UPDATE",
            "MULTIACTION_INSTALL_PROFILE",
            "MULTIACTION_INSTALL_SOFTWARE",
            "MACOS_PROFILE_UPDATE",
            "MACOS_PROFILE_DELETE",
            "MACOS_PROFILE_TRANSFER",
            "MACOS_PROFILE_UNINSTALL",
            "DEVICE_SCREAM",
            "SSP_GROUPCONFIG_SETTINGS_EDIT",
            "SSP_GROUPCONFIG_SETTINGS_DELETE",
            "SSP_GROUPCONFIG_SETTINGS_TEXTTEMPLATE_EDIT",
            "SSP_GROUPCONFIG_SETTINGS_TEXTTEMPLATE_DELETE",
            "CHROME_POLICY_UPDATE",
            "CHROME_POLICY_DELETE",
            "CHROME_POLICY_ASSIGN");


    @Inject
    private MdmSystemConfiguration mdmSystemConfig;

    // Used only for FailedLogin records in prepareFailedLoginData; users and customers are read
    // through the DAOs.
    @PersistenceContext
    private EntityManager em;

    @Inject
    private CustomerDAO customerDAO;

    @Inject
    private MdmUserDAO mdmUserDAO;

    // authenticateLdapUser drives this in a connect, search, close order without passing a
    // connection handle, so that order must be kept.
    @Inject
    private LdapLookupService ldapService;


    /**
     * This method authenticates a MDM user. Internal users are authenticated with PBKDF2.
     * Users with a guid, or users not known internally, are authenticated via ldap lookup. That
     * is only the case if the customer has set the userManagementMode to "external".
     *
     * @param customerName  the name of the customer the user belongs to
     * @param user          the username the client has entered on login
     * @param loginData     the called user data like ip address
     * @param password      the password the client has entered
     * @param principalList receives the caller and right principals on successful login
     * @return true if the login was successful
     * @throws LoginException
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public boolean authenticateAdminUser(String customerName,
                                         String user,
                                         String loginData,
                                         char[] password,
                                         Set<Principal> principalList) throws LoginException {
        boolean authenticated = false;
        // Created or loaded before any check so that every rejection below can record its reason;
        // a database error here throws LoginException and aborts the login.
        FailedLogin fl = prepareFailedLoginData(user, customerName);
        // Stays null on the LDAP path; the local path sets "1" or "0", which later becomes the
        // password-change flag of the caller principal.
        String isPasswordNeeded = null;
        LdapAuthenticationResult authResult = null;

        // Fetched together with its properties, from which the failed-login limit and the
        // alternative LDAP login field are read later.
        Customer customer = customerDAO.getByName(customerName, Customer_.customerProperties);

        if (customer == null) {
            LOGGER.info("could not find customer \"" + AdditionalStringUtils.obfuscate(customerName) + "\"");
            fl.setReasonCode(FailedLoginConstants.REASON_CUSTOMER_UNKNOWN);
            return false;
        }

        // A disabled customer rejects all of its users before any user lookup.
        if (customer.getDisabled()) {
            LOGGER.info("customer \"" + customer.getCustomerId() + "\" is disabled");
            fl.setReasonCode(FailedLoginConstants.REASON_CUSTOMER_DISABLED);
            return false;
        }

        // LDAP is consulted only in external mode; any other mode value keeps every user on local
        // password checks.
        boolean externalUserManagement = "external".equals(CustomerUtils.getUserManagementMode(customer));

        //only block certain characters in the username if external user management is enabled
        if (externalUserManagement && (user.contains("|") || user.contains("&") || user.contains("(") || user.contains(")") ||
                user.contains("*") || user.contains("<") || user.contains(">") || user.contains("~"))) {
            // These characters carry meaning in LDAP search filter syntax, and the username is
            // later concatenated into filters such as sAMAccountName=name; in local mode the name
            // never reaches LDAP, so no such restriction applies there.
            LOGGER.error("username contains at least one forbidden character: | & ( ) * < > ~");
            fl.setReasonCode(FailedLoginConstants.REASON_LDAP_CREDENTIALS_WRONG);
            return false;
        }

        // Looked up by username; in external mode a miss falls through to the directory, where the
        // user may still exist.
        MdmUser admUser = mdmUserDAO.getByUserNameAndCustomerName(user, customerName, MdmUser_.mdmUserProperties);

        //this is a user from ldap that is not known internally, search via ldap
        if (admUser == null && externalUserManagement) {
            try {
                // A directory match is resolved back to a local user by its guid, so a renamed
                // directory account still finds its record; a failed or unmatched search leaves
                // admUser null, and the login ends below as an unknown user.
                authResult = authenticateLdapUser(user, customer, password);
                authenticated = authResult.isAuthenticated();
                if (authenticated) {
                    //the username may have changed in ldap; look up the internal user by its guid
                    admUser = mdmUserDAO.getByUserGuidAndCustomerId(authResult.getGuid(), customer.getCustomerId(), MdmUser_.mdmUserProperties);
                }
            } catch (Exception e) {
                // Any failure, including the LoginException that wraps non-lookup errors, is
                // reported as LDAP not reachable rather than as wrong credentials.
                LOGGER.error("error searching via ldap", e);
                fl.setReasonCode(FailedLoginConstants.REASON_LDAP_NOT_REACHABLE);
                return false;
            }
        }

        // Reached for an unknown user in local mode, and in external mode also when the directory
        // search or password check failed or the guid matched no local record.
        if (admUser == null) {
            LOGGER.info("could not find user \"" + AdditionalStringUtils.obfuscate(user) + "\"");

            fl.setReasonCode(FailedLoginConstants.REASON_USER_UNKNOWN);
            return false;
        }

        // Checked before any password verification, so once the limit is hit even a correct
        // password is refused, because the counter reset on the success path below can no longer
        // be reached for this user.
        if (checkMaxFailedLoginAttemptsReached(customer, admUser, externalUserManagement)) {
            LOGGER.info("user reached max failed login attempts");
            fl.setReasonCode(FailedLoginConstants.REASON_MAX_ATTEMPTS_REACHED);
            return false;
        }

        //the user is known in the local db with a guid and user management is external: authenticate via ldap
        if (!authenticated && (StringUtils.isNotEmpty(admUser.getGuid()) && externalUserManagement)) {
            // Together with the branch above, authenticateLdapUser runs at most once per call:
            // that branch either succeeds, which skips this one, or ends the login at the
            // unknown-user check.
            try {
                authResult = authenticateLdapUser(user, customer, password);
                authenticated = authResult.isAuthenticated();
            } catch (Exception e) {
                LOGGER.error("error searching via ldap", e);
                fl.setReasonCode(FailedLoginConstants.REASON_LDAP_NOT_REACHABLE);
                return false;
            }
        }


        //old user...ldap authentication
        if (StringUtils.isNotEmpty(admUser.getGuid()) && externalUserManagement && authResult != null) {
            // Compares the guids case-insensitively and also checks the customer. Example: a
            // search that found no entry yields a result whose guid is null, so equalsIgnoreCase
            // is false and the login ends as user unknown without counting an attempt; only a
            // found entry with a rejected password raises the counter.
            boolean validGuid = admUser.getGuid().equalsIgnoreCase(authResult.getGuid()) && customer.getCustomerId().equals(admUser.getCustomer().getCustomerId());
            if (validGuid) {
                if (!authenticated) {
                    LOGGER.info("ldap credentials wrong for " + AdditionalStringUtils.obfuscate(user));
                    // The counter still grows for directory users, although
                    // checkMaxFailedLoginAttemptsReached ignores it for them while external mode
                    // is on.
                    admUser.setFailedLoginAttempts(admUser.getFailedLoginAttempts() + 1);
                    fl.setReasonCode(FailedLoginConstants.REASON_LDAP_CREDENTIALS_WRONG);

                    return false;
                }
            } else {
                //we found a db entry with a different guid for a known user
                LOGGER.error("fetched guids of " + AdditionalStringUtils.obfuscate(user) + "are different to our db reference");
                fl.setReasonCode(FailedLoginConstants.REASON_USER_UNKNOWN);
                return false;
            }


        } else {
            //old/internal user - local password authentication
            if (UserPasswordUtils.verifyPasswordPBKDF2(password, admUser.getPassword())) {
                // Reached by users without a guid, or by any user when external mode is off, which
                // includes guid users once the customer is back in local mode; the stored value is
                // the PBKDF2 hash that the entered characters were checked against.
                authenticated = true;
                // A successful login invalidates any pending password-reset token.
                admUser.deleteProperty("resetToken");

                //force a password change unless the checks below pass
                isPasswordNeeded = "1";

                try {
                    String previousPasswords = admUser.getPropertyValue("pwd_previous_passwords");
                    // Re-checks the entered password against the customer's current complexity
                    // rules and password history. Example: if the policy was tightened after this
                    // password was set, the check throws and the flag becomes "1" even though the
                    // password has not expired.
                    UserPasswordUtils.checkPasswordComplexity(String.valueOf(password), customer, previousPasswords, false);

                    // Expiry comes from the user's last-change time and the customer's policy; an
                    // expired password or an explicit pwd_needs_change flag keeps the value at
                    // "1".
                    boolean isPasswordExpired = UserPasswordUtils.isPasswordExpired(customer, MdmUserUtils.getPwdLastChange(admUser));
                    if (isPasswordExpired || BooleanParser.isValueTrue(admUser.getPropertyValue("pwd_needs_change"))) {
                        isPasswordNeeded = "1";
                    } else {
                        isPasswordNeeded = "0";
                    }
                } catch (PasswordTooWeakException e) {
                    isPasswordNeeded = "1";
                }

                // Stored on the user, so a pending change is still requested at the next login;
                // only a later login whose checks all pass writes "0" here.
                admUser.setProperty("pwd_needs_change", isPasswordNeeded);

            } else {
                LOGGER.info("the password for this user is wrong");
                // Wrong local passwords count toward the pwdpolicy.maxFailedLogins limit checked
                // by checkMaxFailedLoginAttemptsReached.
                admUser.setFailedLoginAttempts(admUser.getFailedLoginAttempts() + 1);
                fl.setReasonCode(FailedLoginConstants.REASON_PASSWORD_WRONG);
                return false;
            }
        }


        if (authenticated) {
            boolean isMigrationLocked = CustomerUtils.isLockedForMigration(customer);
            // Resets the counter for local and directory users alike on success.
            admUser.setFailedLoginAttempts(0);
            //the userId represents the unique key of the user
            SMCPrincipal callerPrincipal = new SMCPrincipal(admUser.getUserId(), loginData, admUser.getCustomer().getCustomerId(),
                    admUser.getMdmRole().getRoleId(), new Date(), BooleanParser.isValueTrue(isPasswordNeeded), "", "");
            // The caller principal holds the user id, login data, customer and role ids, login
            // time and the password-change flag from isPasswordNeeded, and it sits in a group of
            // its own.
            SMCAdminCallerGroup callerGroup = new SMCAdminCallerGroup();
            callerGroup.addMember(callerPrincipal);

            Set<MdmRight> mdmRights = admUser.getMdmRole().getMdmRights();
            SMCAdminRoleGroup rightPrincipalGroup = new SMCAdminRoleGroup();
            // admin_ui_right is granted to every authenticated admin, whatever the role or
            // migration lock.
            rightPrincipalGroup.addMember(new SMCAdminRightPrincipal("admin_ui_right"));

            for (MdmRight mdmRight : mdmRights) {
                //When lock for migration feature is enabled non-read rights
                // should not be granted
                if (isMigrationLocked && DENIED_MIGRATION_RIGHTS.contains(mdmRight.getName())) {
                    // Example: with the migration lock on, a role holding USER_UPDATE and a right
                    // not in the list ends up with only that right plus admin_ui_right.
                    continue;
                }

                rightPrincipalGroup.addMember(new SMCAdminRightPrincipal(mdmRight.getName()));
            }

            if (admUser.getCustomer().isMtaCustomer()) {
                // Depends on the customer flag rather than the role, and is added even under a
                // migration lock.
                rightPrincipalGroup.addMember(new SMCAdminRightPrincipal("mta_right"));
            }

            // The groups are added only here, after all checks pass, so a rejected login leaves
            // principalList unchanged.
            principalList.add(callerGroup);
            principalList.add(rightPrincipalGroup);
            admUser.setLastLoginDate(new Date(System.currentTimeMillis()));

            return true;
        } else {
            return false;
        }
    }


    // Loads the FailedLogin record keyed by the username and the customer joined with "[@]",
    // creating and persisting one for the admin GUI resource when none exists. Example: user
    // "admin" and customer "acme" give the key "admin[@]acme". A failure to load or to save is
    // logged and turned into a LoginException, which aborts the whole login.
    FailedLogin prepareFailedLoginData(String jsecUserWithoutCustomerId, String customerId) throws LoginException {
        LOGGER.debug("prepareFailedLoginData()");
        FailedLogin fl = null;
        String jsecuser = jsecUserWithoutCustomerId + "[@]" + customerId;

        try {
            fl = em.find(FailedLogin.class, jsecuser);
        } catch (Exception e) {
            String msg = "error occured while loading failed login for jsecuser \"" + AdditionalStringUtils.obfuscate(jsecuser) + "\"";
            ExceptionConstants.handleKnownException(LOGGER, e, msg);
            throw new LoginException(msg);
        }

        if (fl == null) {
            fl = new FailedLogin();
            fl.setJsecUser(jsecuser);
            fl.setResource("admingui");
            fl.setInsertDate(new Date());

            try {
                em.persist(fl);
            } catch (Exception e) {
                String msg = "error occured while saving failed login for jsecuser \"" + AdditionalStringUtils.obfuscate(jsecuser) + "\"";
                ExceptionConstants.handleKnownException(LOGGER, e, msg);
                throw new LoginException(msg);
            }
        }

        return fl;
    }


    /**
     * Authenticates a user via ldap
     *
     * @param username
     * @param customer
     * @param password
     * @return
     * @throws LoginException
     */
    protected LdapAuthenticationResult authenticateLdapUser(String username, Customer customer, char[] password) throws LoginException, LdapLookupException {
        // Declared outside the try so the finally block can clear the key bytes on every exit,
        // including the early return after a failed DN lookup.
        byte[] aesKey = null;
        LdapServerConfig ldapServerConfig = null;
        KeyStore sslTrustStore = null;
        KeyStore sslKeyStore = null;
        String sslKeyStorePwd = null;

        try {
            // The customer-specific key is passed to getLdapServerConfig to build the server
            // settings; the core key store and the customer trust store serve both the search
            // connection and the later password check.
            aesKey = mdmSystemConfig.generateCustomerSpecificKey(customer.getCustomerId());
            sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customer, mdmSystemConfig);
            sslKeyStore = mdmSystemConfig.getCoreSSLKeyStoreKeyStore();
            sslKeyStorePwd = mdmSystemConfig.getCoreSSLKeyStorePassword();

            ldapServerConfig = CustomerUtils.getLdapServerConfig(customer, aesKey);

            ldapService.connect(ldapServerConfig, sslKeyStore, sslKeyStorePwd, sslTrustStore);

            // A missing or Unknown type only produces a warning; the searches below then try both
            // the Active Directory and the uid-based attributes.
            if (ldapServerConfig.getType() == null || ldapServerConfig.getType().equals(LdapServerType.Unknown)) {
                LOGGER.warn("The LDAP server type is unknown for " + customer + ". Please choose a server type in the ldap configuration of the admin portal.");
            }

            LdapLookupResult llr = null;

            // A name that starts with uid= or cn= in any letter case is used directly as a
            // distinguished name; if no entry exists there, the login fails at once without the
            // attribute searches.
            if (username.toLowerCase().startsWith(DN_PREFIX_1) || username.toLowerCase().startsWith(DN_PREFIX_2)) {
                LOGGER.debug("login with fully entered dn");
                //maybe somebody has entered the dn
                llr = ldapService.getDetailedByDN(username);
                if (llr == null) {
                    //maybe somebody didn't take care about the real ldap user we want to search
                    ldapService.close();
                    return new LdapAuthenticationResult(false);
                }
            }


            //first search for active directory fields
            if (llr == null && (ldapServerConfig.getType() == null ||
                    ldapServerConfig.getType().equals(LdapServerType.Unknown) ||
                    ldapServerConfig.getType().equals(LdapServerType.ActiveDirectory))) {
                // Runs for Active Directory and for an unset or Unknown type. Example:
                // "name@domain" is searched as userPrincipalName=name@domain and, failing that, as
                // sAMAccountName=name; "DOMAIN\name" is searched as sAMAccountName=name; a plain
                // name goes straight to sAMAccountName.
                LOGGER.debug("trying activeDirectory fields");
                if (Pattern.matches(DNS_REGEX, username.toLowerCase())) {
                    LOGGER.debug("trying with dns");
                    //search via userPrincipalName first, then via sAMAccountName
                    llr = ldapService.getFreeSearchFirst(USERPRINCIPALNAME_FIELD + "=" + username);
                    if (llr == null) {
                        // split drops trailing empty strings, so "name@" gives one part and a name
                        // with two at signs gives three; neither case is searched by
                        // sAMAccountName.
                        String[] splitted = username.split("@");

                        if (splitted.length == 2) {
                            //search via sAMAccountName, take the first part
                            llr = ldapService.getFreeSearchFirst(SAMACCOUNTNAME_FIELD + "=" + splitted[0]);
                        }
                    }
                } else if (Pattern.matches(NETBIOS_REGEX, username.toLowerCase())) {
                    LOGGER.debug("login with fully entered netbios");
                    // The regex is a single escaped backslash, so "DOMAIN\name" splits into two
                    // parts and only the second is searched.
                    String[] splitted = username.split("\\\\");
                    if (splitted.length == 2) {
                        llr = ldapService.getFreeSearchFirst(SAMACCOUNTNAME_FIELD + "=" + splitted[1]);
                    }
                } else {
                    //this is the only way we also get the sAMAccountName on login with no special characters
                    llr = ldapService.getFreeSearchFirst(SAMACCOUNTNAME_FIELD + "=" + username);
                }
            }


            //search for uid based fields
            if (llr == null && !LdapServerType.ActiveDirectory.equals(ldapServerConfig.getType())) {
                // Runs for every type except Active Directory, so unset and Unknown servers get
                // both sets of searches. The searches go in a fixed order and stop at the first
                // hit: the part after a backslash as uid, the part before an at sign as uid, the
                // whole name as uid, then as cn, then the configured email attribute.
                LOGGER.debug("trying domino/edirectory/zimbra fields");

                if (Pattern.matches(NETBIOS_REGEX, username.toLowerCase())) {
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
                    //search for bare uid
                    LOGGER.debug("trying uid");
                    llr = ldapService.getFreeSearchFirst("uid=" + username);
                }

                if (llr == null) {
                    LOGGER.debug("trying cn");
                    llr = ldapService.getFreeSearchFirst("cn=" + username);
                }

                // The email attribute name comes from the server configuration, and this search is
                // skipped when that name is empty.
                if (llr == null && StringUtils.isNotEmpty(ldapServerConfig.getFieldEmailAddress())) {
                    LOGGER.debug("trying email");
                    llr = ldapService.getFreeSearchFirst(ldapServerConfig.getFieldEmailAddress() + "=" + username);
                }
            }


            //last try: the alternative login field configured for the customer
            if (llr == null) {
                // The customer's alternative login attribute is tried for every server type once
                // all earlier searches miss.
                String alternativeField = customer.getPropertyValue("ldap.AlternativeLoginField");
                if (StringUtils.isNotEmpty(alternativeField)) {
                    llr = ldapService.getFreeSearchFirst(alternativeField + "=" + username);
                }
            }


            // The search connection is closed before the password check; authenticateUser receives
            // the server configuration and key stores itself.
            ldapService.close();

            if (llr == null) {
                return new LdapAuthenticationResult(false);
            }

            // The password is checked against the distinguished name of the entry found, and the
            // entry's guid is returned whether or not the password was accepted, which lets the
            // caller tell a wrong password from a guid mismatch.
            return new LdapAuthenticationResult(ldapService.authenticateUser(ldapServerConfig, llr.getDistinguishedName(), password,
                    sslKeyStore, sslKeyStorePwd, sslTrustStore), llr.getGuid());

        } catch (LdapLookupException e) {
            // Lookup exceptions pass through unchanged; the caller maps them, like the
            // LoginException below, to LDAP not reachable.
            LOGGER.debug("Ldap lookup exception:", e);
            throw e;

        } catch (Exception e) {
            final String message = "could not authenticate ldap user";
            ExceptionConstants.handleKnownException(LOGGER, e, message);
            // Other failures become a LoginException with a fixed message after
            // handleKnownException has logged them.
            throw new LoginException(message);

        } finally {
            // Zeroes the key bytes on every exit path.
            CommonUtilities.clearByteArrays(aesKey);
            sslTrustStore = null;
            sslKeyStore = null;
            sslKeyStorePwd = null;
            ldapServerConfig = null;
        }
    }


    // Returns whether the user's failed-attempt counter has reached the customer's
    // pwdpolicy.maxFailedLogins limit; users with a guid are never limited while external mode is
    // on. A missing or non-numeric limit falls back to Integer.MAX_VALUE, which in practice
    // disables the check. Example: a limit of "3" and a counter of 3 give true, so the login is
    // refused before the password is checked.
    protected boolean checkMaxFailedLoginAttemptsReached(Customer customer, MdmUser user, boolean externalUserManagement) {
        if (StringUtils.isNotEmpty(user.getGuid()) && externalUserManagement) {
            //user management is external and user's guid is set. Don't check failed login attempt
            return false;
        } else {
            //user comes from internal user management, guid is not set
            int maxFailedLoginAttempts = NumberUtils.toInt(customer.getPropertyValue("pwdpolicy.maxFailedLogins"), Integer.MAX_VALUE);
            return user.getFailedLoginAttempts() >= maxFailedLoginAttempts;
        }
    }

}
