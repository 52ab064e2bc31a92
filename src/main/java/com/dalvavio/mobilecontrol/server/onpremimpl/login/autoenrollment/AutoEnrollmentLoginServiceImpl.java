package com.dalvavio.mobilecontrol.server.onpremimpl.login.autoenrollment;

import com.dalvavio.mobilecontrol.server.commons.azure.AzureTokenResponse;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftAzureApplicationAuthenticationService;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftGraphAPI;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.AzureUser;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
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
import com.dalvavio.mobilecontrol.server.commons.tools.login.autoenrollment.AutoEnrollmentLoginService;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.UserUtils;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;

import java.io.IOException;
import java.security.KeyStore;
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
import javax.persistence.NonUniqueResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.security.auth.login.LoginException;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * This service only authenticates a user against their given credentials as set in Mobile Control.
 * Device or user is not enrolled on success.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class AutoEnrollmentLoginServiceImpl implements AutoEnrollmentLoginService {

    private static final Logger LOGGER = Logger.getLogger(AutoEnrollmentLoginServiceImpl.class);
    private static final String USER_CUSTOMER_SEPARATOR_SPLIT = "\\[@\\]";

    @PersistenceContext
    private EntityManager em;

    @Inject
    private MdmSystemConfiguration mdmSystemConfig;

    @Inject
    private LdapLookupService ldapService;

    @Inject
    private MicrosoftAzureApplicationAuthenticationService microsoftAzureApplicationAuthenticationService;

    @Inject
    private MicrosoftGraphAPI graphApi;

    /**
     * Looks up the user with username in the given customer and tries to authenticate
     * with the given password. If successful the user will be added to the given user set.
     *
     * @param customer  the customer which is used for user authentication
     * @param username  the username of the user
     * @param password  the users password in plain text
     * @param userSet   the Set of users which got verified
     * @return true if authentication succeeded, otherwise false
     * @throws LoginException occurs when an unexpected error occurs
     */
   @Override
   @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
   public boolean authenticateUser(Customer customer, String username, char[] password, Set<User> userSet) throws LoginException {
		FailedLogin fl = null;
		boolean loginSucceeded = false;
		// The key joins username and customer name with the literal regex text "\\[@\\]" (the
		// string is never used as a pattern here), so "alice" in customer "acme" gives
		// "alice\[@\]acme"; the same spelling must be used wherever FailedLogin rows are looked
		// up.
		String jsecuser = username + USER_CUSTOMER_SEPARATOR_SPLIT + customer.getName();
		
		try {
			// A missing row yields null rather than an exception; any failure here aborts the
			// login with a LoginException instead of proceeding without a failed-login record.
			fl = em.find(FailedLogin.class, jsecuser);		
		} catch (Exception e){
			final String msg = "error occured while loading failed login for jsecuser \"" + jsecuser + "\"";
			LOGGER.fatal(msg, e);
			throw new LoginException(msg);
		}
		
		// find or create failed login entry
		if (fl == null){
			fl = new FailedLogin();
			fl.setJsecUser(jsecuser);
			fl.setResource("sspgui");
			fl.setInsertDate(new Date());
			// The new entry is persisted before the outcome is known, so a row exists for every
			// attempt, including successful ones, which leave the reason code unset.
			em.persist(fl);
		}
		
		// set specific reason codes
		if (customer.getDisabled()) {
			LOGGER.info("customer \"" + AdditionalStringUtils.obfuscate(customer.getName()) +"\" is disabled");
			fl.setReasonCode(FailedLoginConstants.REASON_CUSTOMER_DISABLED);
		} else {
			final String managementMode = customer.getPropertyValue("general.usermanagement.mode");
            // The comparison with "none" is by reference, so a value read from the customer
            // properties only matches when it is the same String instance; a "none" that does not
            // match falls through the other branches and still ends with reason code 7.
            if (managementMode == null || managementMode == "none") {
                fl.setReasonCode(FailedLoginConstants.REASON_NO_LDAP_CONFIGURED);
            } else if (managementMode.equals("internal")) {
				final InternalUser internalUser = findInternalUserByNameAndCustomer(username, customer);
				
				if (internalUser == null){
					LOGGER.info("could not find user \"" + AdditionalStringUtils.obfuscate(username) + "\"");
					fl.setReasonCode(FailedLoginConstants.REASON_USER_UNKNOWN);
				} else {
					// A missing or unparsable policy value gives null, which disables the lockout
					// check entirely.
					final Integer maxFailedLogins = IntegerParser.parseInt(customer.getPropertyValue("pwdpolicy.maxFailedLogins"));
					// The lockout check runs before the password check, so a locked user is
					// refused even with the correct password and the counter is not raised
					// further.
					if (maxFailedLogins != null && internalUser.getFailedLoginAttempts() >= maxFailedLogins) {
						LOGGER.info("user reached max failed login attempts");
						fl.setReasonCode(FailedLoginConstants.REASON_MAX_ATTEMPTS_REACHED);
					} else if (!UserPasswordUtils.verifyPasswordPBKDF2(password, internalUser.getPassword())) {
						LOGGER.info("the password for this user is wrong");
						// Only a wrong password increments the counter; unknown users and locked
						// users leave it unchanged.
						internalUser.setFailedLoginAttempts(internalUser.getFailedLoginAttempts()+1);
						fl.setReasonCode(FailedLoginConstants.REASON_PASSWORD_WRONG);
					} else {
						// username and password matched
						internalUser.setFailedLoginAttempts(0);
						// Remove the reset token to prevent further usage
						internalUser.deleteProperty("resetToken");
						
						// Starts as expired so that any path which does not complete both checks
						// leaves the login unsuccessful.
						boolean isPasswordExpired = true;
						try {
							String previousPasswords = internalUser.getPropertyValue("pwd_previous_passwords");
							if (previousPasswords == null) {
								previousPasswords = "";
							}
							// A current password that no longer meets the customer's complexity
							// policy is treated like an expired one, so the user is still added to
							// userSet but the method returns false.
							UserPasswordUtils.checkPasswordComplexity(String.valueOf(password), customer, previousPasswords, false);
							isPasswordExpired = UserPasswordUtils.isPasswordExpired(customer, UserUtils.getPwdLastChange(internalUser));
						} catch (PasswordTooWeakException e) {
							LOGGER.error(String.format("%s: %s", "password too weak", e.getMessage()));
							LOGGER.debug("Stacktrace of caught error", e);
							isPasswordExpired = true;
						}
						// The user is added even when the password is expired or too weak; callers
						// must look at the return value, not only at userSet, to decide whether
						// the login succeeded.
						userSet.add(internalUser);
						loginSucceeded = !isPasswordExpired;
						
						// Update user's last login date
						internalUser.setLastLoginDate(new Date(System.currentTimeMillis()));
					}
				}
			} else if (managementMode.equals("external")) {
                try {
                    // Returns null for wrong credentials, an unknown account or a user outside the
                    // required group; all three are reported as reason code 8.
                    LdapLookupResult lookupResult = authenticateLdapUser(username, customer, password);
                    if (lookupResult != null) {
                        ExternalUser externalUser = findExternalUserByGuidAndCustomer(lookupResult.getGuid(), customer);
                        if (externalUser == null) {
                            // The new user is not persisted here; it only becomes a managed entity
                            // if the caller persists it.
                            externalUser = newExternalUser(customer);
                        }
                        updateExternalUser(externalUser, lookupResult);
                        userSet.add(externalUser);
                        loginSucceeded = true;
                    } else {
                        LOGGER.info("the credentials for this user are wrong");
                        fl.setReasonCode(FailedLoginConstants.REASON_LDAP_CREDENTIALS_WRONG);
                    }
                } catch (javax.persistence.NonUniqueResultException e) {
                    // duplicate users are not handled here and are passed on to the caller
                    throw e;
                } catch (Exception e) {
                    // Any other failure, including a LoginException from the LDAP lookup, is
                    // recorded as reason code 9 and the method returns false rather than throwing.
                    fl.setReasonCode(FailedLoginConstants.REASON_LDAP_NOT_REACHABLE);
                }
            } else if (managementMode.equals("azure")
                    && BooleanParser.isValueTrue(customer.getPropertyValue("ldap.user.auth"))) {
                try {
                    // Authentication is done against the LDAP configured for the customer
                    LdapLookupResult lookupResult = authenticateLdapUser(username, customer, password);

                    if (lookupResult == null) {
                        LOGGER.info("the credentials for this user are wrong");
                        fl.setReasonCode(FailedLoginConstants.REASON_LDAP_CREDENTIALS_WRONG);
                        // Returns false early; the failed-login entry persisted above still
                        // carries the reason code.
                        return loginSucceeded;
                    }

                    if (StringUtils.isEmpty(lookupResult.getEmail())) {
                        // if we don't have an email address nothing else will work
                        LOGGER.info("the ldap user has no email configured");
                        fl.setReasonCode(FailedLoginConstants.REASON_NO_LDAP_EMAIL);
                        return loginSucceeded;
                    }

                    // get azure token
                    AzureTokenResponse azureTokenResponse = microsoftAzureApplicationAuthenticationService.authenticate(customer.getCustomerId());

                    // Lookup the user on azure side by using the e-mail address of the lookup result above.
                    AzureUser azureUser = graphApi.getUserByEmail(azureTokenResponse.getAccessToken(), lookupResult.getEmail());
                    // Azure may return an empty mail attribute, in which case the user principal
                    // name serves as the address used for matching.
                    String mailToConsider = StringUtils.isEmpty(azureUser.getMail()) ? azureUser.getUserPrincipalName() : azureUser.getMail();

                    // now look for a corresponding external user on server side in database
                    ExternalUser externalUser = findExternalUserByGuidAndCustomer(azureUser.getId(), customer);
                    // Matching is by Azure object id first and by mail address second, so an
                    // existing user whose guid came from LDAP is re-keyed to the Azure id instead
                    // of being duplicated.
                    if (externalUser == null) {
                        // Check if there is already a user with same mail address. In this case we modify him
                        externalUser = findExternalUserByMailAndCustomer(mailToConsider, customer);
                        if (externalUser != null) {
                            // In this case we realign the guid of this user and update the rest of its data
                            externalUser.setGuid(azureUser.getId());
                        } else {
                            externalUser = newExternalUser(customer);
                        }
                    }

                    updateExternalUserFromAzureUser(externalUser, azureUser);

                    userSet.add(externalUser);
                    loginSucceeded = true;
                } catch (MicrosoftGraphApiThrottlingException microsoftGraphApiThrottlingException) {
                    long retryAfterDate = microsoftGraphApiThrottlingException.getRetryAfterDateMillis();
                    // The cast applies before the division, so the millisecond difference is
                    // truncated to int first; e.g. a retry point 30500 ms ahead logs 30 seconds.
                    int seconds = (int) (retryAfterDate - System.currentTimeMillis()) / 1000;
                    LOGGER.error("could not load azure user - retry after " + seconds + " seconds", microsoftGraphApiThrottlingException);
                    fl.setReasonCode(FailedLoginConstants.REASON_AZURE_GRAPH_API_ERROR);
                } catch (MicrosoftGraphApiException microsoftGraphApiException) {
                    // depending on the response code the stored token is invalidated
                    int responseCode = microsoftGraphApiException.getResponseCode();
                    LOGGER.error("could not load azure user - graph api exception with responsecode " + responseCode, microsoftGraphApiException);
                    // Lets the authentication service drop its cached token for response codes it
                    // considers token-related, so the next attempt fetches a new one.
                    microsoftAzureApplicationAuthenticationService.checkResponseCodeAndInvalidateTokenIfNecessary(responseCode, customer.getCustomerId());
                    fl.setReasonCode(FailedLoginConstants.REASON_AZURE_GRAPH_API_ERROR);
                } catch (IOException ioException) {
                    LOGGER.error("could not load azure user - io exception", ioException);
                    fl.setReasonCode(FailedLoginConstants.REASON_AZURE_GRAPH_API_ERROR);
                } catch (ExecutionException executionException) {
                    LOGGER.error("could not load azure user - execution exception", executionException);
                    fl.setReasonCode(FailedLoginConstants.REASON_AZURE_GRAPH_API_ERROR);
                } catch (javax.persistence.NonUniqueResultException e) {
                    // duplicate users are not handled here and are passed on to the caller
                    throw e;
                } catch (Exception e) {
                    fl.setReasonCode(FailedLoginConstants.REASON_LDAP_NOT_REACHABLE);
                }
            } else {
                fl.setReasonCode(FailedLoginConstants.REASON_NO_LDAP_CONFIGURED);
            }
        }
        return loginSucceeded;
    }

    /**
     * Updates the given ExternalUser with the data from the AzureUser.
     *
     * @param externalUser the existing externalUser
     * @param azureUser the azureUser
     * @return externalUser the updated external user
     */
    protected ExternalUser updateExternalUserFromAzureUser(ExternalUser externalUser, AzureUser azureUser) {
        // A null id means the user has never been persisted, so only existing users are marked as
        // updated by the system.
        if (externalUser.getUserId() != null) {
            // Mark this as system update if external user already exists on server side
            externalUser.setUpdatedBy("system");
        }

        externalUser.setDistinguishedName(azureUser.getUserPrincipalName());
        externalUser.setDisplayName(azureUser.getDisplayName());
        // The user name is taken from the Azure display name, not from the principal name.
        externalUser.setUserName(azureUser.getDisplayName());
        externalUser.setGuid(azureUser.getId());
        // Uses the same mail fallback as the lookup in authenticateUser, so the stored address
        // matches the one used for searching.
        externalUser.setEmail(StringUtils.isEmpty(azureUser.getMail())? azureUser.getUserPrincipalName() : azureUser.getMail());

        // Missing names are stored as empty strings rather than null.
        if (azureUser.getGivenName() == null) {
            externalUser.setFirstName("");
        } else {
            externalUser.setFirstName(azureUser.getGivenName());
        }
        if (azureUser.getSurname() == null) {
            externalUser.setLastName("");
        } else {
            externalUser.setLastName(azureUser.getSurname());
        }
        return externalUser;
    }

    /**
     * This is a factory method for an empty Externaluser.
     *
     * @param customer the customer to associate the user with
     * @return a non persistent empty externaluser object
     */
    protected ExternalUser newExternalUser(Customer customer) {
        ExternalUser externalUser = new ExternalUser();
        externalUser.setInsertedBy("system");
        externalUser.setCustomer(customer);
        return externalUser;
    }

    /**
     * updates the given user with the data from the LDAP lookup result
     *
     * @param externalUser the external user to update
     * @param lookupResult the result of the ldap lookup
     */
    protected void updateExternalUser(ExternalUser externalUser, LdapLookupResult lookupResult) {
        if (externalUser.getUserId() != null) {
            // Mark this as system update if external user already exists on server side
            externalUser.setUpdatedBy("system");
        }
        // Unlike the Azure path, the LDAP update also sets the last login date.
        externalUser.setLastLoginDate(new Date(System.currentTimeMillis()));
        externalUser.setDistinguishedName(lookupResult.getDistinguishedName());
        externalUser.setDisplayName(lookupResult.getUsername());
        externalUser.setUserName(lookupResult.getUsername());
        externalUser.setGuid(lookupResult.getGuid());
        externalUser.setEmail(lookupResult.getEmail());

        if (lookupResult.getFirstname() == null) {
            externalUser.setFirstName("");
        } else {
            externalUser.setFirstName(lookupResult.getFirstname());
        }
        if (lookupResult.getLastName() == null) {
            externalUser.setLastName("");
        } else {
            externalUser.setLastName(lookupResult.getLastName());
        }
        // Replaces a null email, set just above, with an empty string so the entity never holds
        // null here.
        if (lookupResult.getEmail() == null) {
            externalUser.setEmail("");
        }

    }

    /**
     * Loads a user with username + customer
     *
     * @param username the username to search for
     * @param customer the customer to search for
     * @return the {@link InternalUser} or null if not found
     */
    protected InternalUser findInternalUserByNameAndCustomer(String username, Customer customer) {
        TypedQuery<InternalUser> tq = em.createNamedQuery("InternalUser.getByLoginAndCustomer", InternalUser.class);
        tq.setParameter("param1", username);
        tq.setParameter("param2", customer.getName());
        try {
            // NonUniqueResultException is not caught and propagates to the caller.
            return tq.getSingleResult();
        } catch (NoResultException e) {
            LOGGER.info("could not find a user with loginname " + AdditionalStringUtils.obfuscate(username));
            return null;
        }
    }

    /**
     * Loads the external user by his guid.
     *
     * @param guid the guid to search for
     * @param customer the customer of the user
     * @return the found external user or null
     */
    protected ExternalUser findExternalUserByGuidAndCustomer(String guid, Customer customer) {
        TypedQuery<ExternalUser> tq = em.createNamedQuery("ExternalUser.getByGuid", ExternalUser.class);
        tq.setParameter("param1", guid);
        tq.setParameter("param2", customer.getCustomerId());
        try {
            // NonUniqueResultException propagates; authenticateUser rethrows it deliberately.
            return tq.getSingleResult();
        } catch (NoResultException e) {
            LOGGER.debug("could not find a user with guid " + guid);
            return null;
        }
    }

    /**
     * Loads the external user by his mail and customer. Returns null if not found
     *
     * @param email the mail to search for
     * @param customer the customer of the user
     * @return the found external user or null
     */
    protected ExternalUser findExternalUserByMailAndCustomer(String email, Customer customer) {
        TypedQuery<ExternalUser> tq = em.createNamedQuery("ExternalUser.getByEmailAndCustomer", ExternalUser.class);
        tq.setParameter("param1", email);
        tq.setParameter("param2", customer.getCustomerId());
        try {
            // NonUniqueResultException propagates when several users share the address in one
            // customer.
            return tq.getSingleResult();
        } catch (NoResultException e) {
            LOGGER.debug("could not find a external user with mail " + AdditionalStringUtils.obfuscate(email) + "this ok. The user reference will be created if the user creates a device.");
            return null;
        }
    }

    /**
     * Tries to authenticate the user by using the ldap properties of the given customer
     *
     * @param username username to be verified and sent to ldap. This can be a dn, a mail address etc. This is the user input.
     * @param customer the customer settings to use
     * @param password the users password
     * @return the lookup result if the user was authenticated AND is in the ldap group (even by wildcard), null otherwise
     * @throws LoginException something went wrong (keystore, error looking up ldap user etc)
     */
    protected LdapLookupResult authenticateLdapUser(String username, Customer customer, char[] password) throws LoginException, LdapLookupException {

        byte[] aesKey = null;
        KeyStore sslTrustStore = null;
        KeyStore sslKeyStore = null;
        String sslKeyStorePwd = null;
        LdapServerConfig ldapServerConfig = null;
        boolean authenticated = false;
        boolean inGroup = false;
        LdapLookupResult lookupResult = null;

        try {
            String sspGroupName = customer.getPropertyValue("ldap.Ssp.LoginGroup"); // can also be a wildcard

            // load the customer specific stuff
            aesKey = mdmSystemConfig.generateCustomerSpecificKey(customer.getCustomerId()); // needed to decrypt the stored ldap password
            sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customer, mdmSystemConfig);
            sslKeyStore = mdmSystemConfig.getCoreSSLKeyStoreKeyStore();
            sslKeyStorePwd = mdmSystemConfig.getCoreSSLKeyStorePassword();
            ldapServerConfig = CustomerUtils.getLdapServerConfig(customer, aesKey);

            // connect, lookup, disconnect
            ldapService.connect(ldapServerConfig, sslKeyStore, sslKeyStorePwd, sslTrustStore);

            // An unknown or missing type only logs a warning; both lookup blocks below then run,
            // so every filter variant is tried.
            if (ldapServerConfig.getType() == null || ldapServerConfig.getType().equals(LdapServerType.Unknown)) {
                LOGGER.warn("The LDAP server type is unknown for " + customer + ". Please choose a server type in the ldap configuration of the admin portal.");
            }

            // Try first to find account in LDAP by using DN
            if (username.toLowerCase().startsWith("uid=") || username.toLowerCase().startsWith("cn=")) {
                LOGGER.debug("login with fully entered dn");
                lookupResult = ldapService.getDetailedByDN(username);
                if (lookupResult == null) {
                    // fail, account not found
                    ldapService.close();
                    return null;
                }

            }

            // The lookup by ActiveDirectory user data can be skipped if we know it is an non-ActiveDirectory server
            if (lookupResult == null && (ldapServerConfig.getType() == null
                    || ldapServerConfig.getType().equals(LdapServerType.Unknown)
                    || ldapServerConfig.getType().equals(LdapServerType.ActiveDirectory))) {
                LOGGER.debug("trying activeDirectory fields");

                // For "jane@corp" the userPrincipalName is tried first, then sAMAccountName
                // "jane"; a name with more than one "@" skips the second search.
                if (Pattern.matches(".*@.*", username.toLowerCase())) {
                    LOGGER.debug("trying with dns");
                    lookupResult = ldapService.getFreeSearchFirst("userPrincipalName=" + escapeLdapFilterValue(username));

                    if (lookupResult == null) {
                        String[] splitted = username.split("@");
                        if (splitted.length == 2) {
                            lookupResult = ldapService.getFreeSearchFirst("sAMAccountName=" + escapeLdapFilterValue(splitted[0]));
                        }
                    }

                } else if (Pattern.matches(".*\\\\.*", username.toLowerCase())) {
                    LOGGER.debug("login with fully entered netbios");
                    // For "CORP\jane" only the part after the backslash, "jane", is searched; more
                    // than one backslash skips the search.
                    String[] splitted = username.split("\\\\");
                    if (splitted.length == 2) {
                        lookupResult = ldapService.getFreeSearchFirst("sAMAccountName=" + escapeLdapFilterValue(splitted[1]));
                    }
                } else {
                    lookupResult = ldapService.getFreeSearchFirst("sAMAccountName=" + escapeLdapFilterValue(username));
                }
            }


            // Runs for every non-Active-Directory type and also after a failed AD search when the
            // type is unknown or missing.
            if (lookupResult == null && !LdapServerType.ActiveDirectory.equals(ldapServerConfig.getType())) {
                LOGGER.debug("trying domino/edirectory/zimbra fields");

                if (Pattern.matches(".*\\\\.*", username.toLowerCase())) {
                    LOGGER.debug("login with fully entered netbios");
                    String[] splitted = username.split("\\\\");
                    if (splitted.length == 2) {

                        lookupResult = ldapService.getFreeSearchFirst("uid=" + escapeLdapFilterValue(splitted[1]));
                    }
                }

                // login with uid@domain
                if (lookupResult == null && username.contains("@")) {
                    LOGGER.debug("login with @");
                    String[] splitted = username.split("@");
                    if (splitted.length == 2) {
                        lookupResult = ldapService.getFreeSearchFirst("uid=" + escapeLdapFilterValue(splitted[0]));
                    }
                }

                if (lookupResult == null) {
                    // No account found yet. Fallback to uid-only and cn-only login variants.
                    LOGGER.debug("trying uid");
                    lookupResult = ldapService.getFreeSearchFirst("uid=" + escapeLdapFilterValue(username));
                }
                if (lookupResult == null) {
                    LOGGER.debug("trying cn");
                    lookupResult = ldapService.getFreeSearchFirst("cn=" + escapeLdapFilterValue(username));
                }
                if (lookupResult == null && StringUtils.isNotEmpty(ldapServerConfig.getFieldEmailAddress())) {
                    LOGGER.debug("trying email");
                    // The configured attribute name is inserted unescaped; only the user input is
                    // escaped.
                    lookupResult = ldapService.getFreeSearchFirst(ldapServerConfig.getFieldEmailAddress() + "=" + escapeLdapFilterValue(username));
                }
            }

            if (lookupResult == null) {
                String alternativeField = customer.getPropertyValue("ldap.AlternativeLoginField");
                if (StringUtils.isNotEmpty(alternativeField)) {
                    // Last resort, tried for every server type when all other searches found
                    // nothing.
                    lookupResult = ldapService.getFreeSearchFirst(alternativeField + "=" + escapeLdapFilterValue(username));
                }
            }

            if (lookupResult == null) {
                // fail, account not found
                ldapService.close();
                return null;
            }

            // now we can continue authentication and group lookup
            // first, check group

            if ("*".equals(sspGroupName)) {
                // no groupsearch, everybody is allowed
                inGroup = true;
            } else {
                for (String group : lookupResult.getMemberOfGroups()) {
                    if (group.equalsIgnoreCase(sspGroupName)) {
                        inGroup = true;
                    }
                }
            }

            // The search connection is closed before the bind, which authenticates with the user's
            // own DN and password.
            ldapService.close();

            // now we know all informations, therefore authenticate user
            authenticated = ldapService.authenticateUser(ldapServerConfig, lookupResult.getDistinguishedName(),
                    password, sslKeyStore, sslKeyStorePwd, sslTrustStore);

        } catch (LdapLookupException ldapLookupException) {
            LOGGER.debug(ldapLookupException);
            throw ldapLookupException;
        } catch (Exception exception) {
            String message = "could not authenticate ldap user";
            LOGGER.fatal(message, exception);
            throw new LoginException(message);
        } finally {
            // Clears the key bytes on every exit path, including the early returns.
            CommonUtilities.clearByteArrays(new byte[][]{aesKey});
            sslTrustStore = null;
            sslKeyStore = null;
            sslKeyStorePwd = null;
            ldapServerConfig = null;
        }

        if (authenticated && !inGroup) {
            LOGGER.error("Login failed! " + AdditionalStringUtils.obfuscate(username) + " is not a member of the required ldap group");
        }

        // A successful bind outside the required group still returns null, so callers cannot tell
        // it apart from wrong credentials.
        return authenticated && inGroup ? lookupResult : null;
    }

    /**
     * Escapes the special characters of a value used in an LDAP search filter (RFC 4515).
     *
     * @param value the raw value
     * @return the escaped value
     */
    private static String escapeLdapFilterValue(String value) {
        // Escapes backslash, asterisk, parentheses and NUL as hex pairs, so "a*b" becomes "a\2ab"
        // and user input cannot widen or change the filter; the backslash must be handled as its
        // own case so escapes are never doubled.
        StringBuilder escaped = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\':
                    escaped.append("\\5c");
                    break;
                case '*':
                    escaped.append("\\2a");
                    break;
                case '(':
                    escaped.append("\\28");
                    break;
                case ')':
                    escaped.append("\\29");
                    break;
                case '\0':
                    escaped.append("\\00");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }

}
