/*
 * Backs a view-scoped form that changes the logged-in user's password, with two entry points: a
 * forced change that asks for no old password, and a settings change that first verifies the
 * current password. Both run validate for the confirmation and login-name checks, load the user,
 * and check complexity against the customer and the stored previous passwords. They then hash with
 * PBKDF2, reset the password-related user properties and save. refreshPolicies loads the customer
 * once at construction, both flows reuse it, and its policy values are exposed for display. Three
 * boolean flags tell the page which check failed.
 */
package com.dalvavio.mobilecontrol.server.adminui.user;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PasswordTooWeakException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUserUtils;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser_;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.IntegerParser;
import com.dalvavio.mobilecontrol.server.commons.tools.UserPasswordUtils;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.mdmuser.MdmUserService;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

@Named("changePassword")
@ViewScoped
public class ChangePassword implements Serializable {
	private static final long serialVersionUID = -2299476053325374679L;
	private static final Logger LOGGER = Logger.getLogger(ChangePassword.class);
	@Inject private SessionInformation sessionInformation;
	@Inject private CustomerService customerService;
	@Inject private MdmUserService mdmUserService;
	@Inject private SystemProperties systemProperties;

	/**
	 * Current password typed by the user. Only the settings flow reads it, to verify against the
	 * stored hash, and that flow nulls it after a successful save.
	 */
	private String password;
	private String passwordNew;
	private String passwordConfirm;
	/**
	 * Policy limits parsed from the customer's pwdpolicy.* properties for display. The complexity
	 * check receives the customer object itself, not these fields.
	 */
	private Integer pwdPolicyMinLength;
	private Integer pwdPolicyMinLowerCase;
	private Integer pwdPolicyMinUpperCase;
	private Integer pwdPolicyMinDigits;
	private Integer pwdPolicyMinSymbols;
	private Integer pwdPolicyHistoryLength;
	/**
	 * Result flags for the page, all reset by validate on each attempt. validate sets at most one
	 * of the first two; the policy flag is set after the complexity check.
	 */
	private boolean changePasswordEqualLoginName;
	private boolean changePasswordNotMatchingPolicies;	
	private boolean changePasswordDontMatch;
	/**
	 * Customer loaded by refreshPolicies and handed to the complexity check. It stays null if the
	 * lookup fails during construction.
	 */
	private Customer customer;
	/**
	 * Copied from SystemProperties.isCentralUI in refreshPolicies. When true,
	 * checkUpdateChangePwdTab returns false and the settings flow does nothing.
	 */
	private boolean runningInCloudMode;

	@PostConstruct
	public void init() {
		LOGGER.debug("init()");
		refreshPolicies();
	}
	
	/**
	 * Reloads the current customer with its properties and re-reads the policy values. On a
	 * missing customer or a database error it shows a global message and returns early, keeping
	 * whatever customer and policy values the bean already had.
	 */
	public void refreshPolicies() {
		try {
			customer = customerService.get(sessionInformation.getCurrentCustomerId(), 
					new Object[] {Customer_.customerProperties});
		} catch (ObjectNotFoundException e) {
			LOGGER.error(String.format("%s: %s","could not find customer with id " + sessionInformation.getCurrentCustomerId(), e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
			Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
			return;
		} catch (PersistenceOperationException e) {		
			LOGGER.error("could not find customer with id " + sessionInformation.getCurrentCustomerId() + " - database error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			return;
		}
		pwdPolicyMinLength     = IntegerParser.parseInt(customer.getPropertyValue("pwdpolicy.minLength"));
		pwdPolicyMinLowerCase  = IntegerParser.parseInt(customer.getPropertyValue("pwdpolicy.minLowerCase"));
		pwdPolicyMinUpperCase  = IntegerParser.parseInt(customer.getPropertyValue("pwdpolicy.minUpperCase"));
		pwdPolicyMinDigits     = IntegerParser.parseInt(customer.getPropertyValue("pwdpolicy.minDigits"));
		pwdPolicyMinSymbols    = IntegerParser.parseInt(customer.getPropertyValue("pwdpolicy.minSymbols"));
		pwdPolicyHistoryLength = IntegerParser.parseInt(customer.getPropertyValue("pwdpolicy.historyLength"));
		// Set only after a successful lookup, so a failed lookup leaves the previous value, which
		// is false on a new bean.
		runningInCloudMode = systemProperties.isCentralUI();
	}

	/**
	 * Forced-change flow with no old-password check. Once validation passes, every path navigates
	 * to the index page except a weak password, which stays on the page, and a deleted user, whose
	 * session ends.
	 */
	public void onPasswordChange() {		
		LOGGER.debug("onPasswordChange");
		if (validate()) {
			MdmUser user = null;
			try {
				user = mdmUserService.get(sessionInformation.getLoggedInUserId(),
						new Object[] { MdmUser_.mdmUserProperties });
			} catch (ObjectNotFoundException onf) {
				LOGGER.error(String.format("%s: %s", "user is deleted " + user, onf.getMessage()));
				LOGGER.debug("Stacktrace of caught error", onf);
				Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
				// A missing user queues navigation to the index page, then ends the session.
				Utilities.navigateToPage("/content/index.xhtml");
				FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
				return;
			}
			try {
				// The user's stored previous passwords go into the complexity check together with
				// the customer, so one call applies both.
				String previousPasswords = user.getPropertyValue("pwd_previous_passwords");
				UserPasswordUtils.checkPasswordComplexity(passwordNew, customer, previousPasswords, true);
			} catch (PasswordTooWeakException e) {
				// Only the flag is set and no global message is added, so the page itself must
				// render the failure. The user stays on the page.
				changePasswordNotMatchingPolicies = true;
				return;
			}			
			LOGGER.info("password changed, setting new value");	
			// The needs-change flag is cleared in the session and on the user entity. The entity
			// change is persisted only by the save below.
			sessionInformation.setNeedsPasswordChange(false);
			user.setProperty("pwd_needs_change","0");
			changePasswordNotMatchingPolicies = false;
			changePasswordEqualLoginName = false;
			changePasswordDontMatch = false;	
			try {
				// Hashes with PBKDF2, stores the change time in epoch milliseconds, resets the
				// failed-login counter and adds the hash through MdmUserUtils. One save call
				// persists all of this.
				String hash = UserPasswordUtils.hashPasswordPBKDF2(passwordNew);
				user.setPassword(hash);	
				user.setProperty("pwd_last_change", String.valueOf(new Date().getTime()));
				user.setProperty("pwd_failed_login_count", "0");
				MdmUserUtils.addPreviousPassword(user, hash);
				mdmUserService.save(user);
				// Only the new password is cleared here; the confirmation value stays in the bean.
				passwordNew = null;
				Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
			} catch (ConcurrentModificationException cme) {
				LOGGER.warn(String.format("%s: %s","could not save user \"" + user + "\"", cme.getMessage()));
				LOGGER.debug("Stacktrace of caught error", cme);
				// The reload only tells a deleted user apart from a concurrent edit. If the user
				// is gone the session ends; otherwise could_not_save is shown and the change is
				// not retried.
				try {
					user = mdmUserService.get(user.getUserId(), new Object[]{MdmUser_.mdmUserProperties});
				} catch (ObjectNotFoundException ex) {
					LOGGER.error(String.format("%s: %s", "user is deleted " + user, ex.getMessage()));
					LOGGER.debug("Stacktrace of caught error", ex);
					Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
					Utilities.navigateToPage("/content/index.xhtml");
					FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
					return;
				}
				Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
				LOGGER.warn("could not save user " + user);
			} catch (Exception e) {
				LOGGER.error("could not save user", e);
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			}
			// Reached after a successful save, after a concurrent edit and after any other save
			// error.
			Utilities.navigateToPage("/content/index.xhtml");
		}
	}
	
	/**
	 * True only when the user is not an LDAP admin, the server is not in cloud mode, and either
	 * isMtaWorkingInMtaAccount is true or the account is not an MTA account. For example, an MTA
	 * account whose working flag is false gets false.
	 */
	public boolean checkUpdateChangePwdTab(boolean methodCallByUi) {
		return !sessionInformation.isLdapAdmin() && (sessionInformation.isMtaWorkingInMtaAccount() || !sessionInformation.isMtaAccount()) && !runningInCloudMode;
	}
	
	/**
	 * Settings flow that does nothing when checkUpdateChangePwdTab is false. It differs from
	 * onPasswordChange by verifying the current password first, clearing all three inputs on
	 * success and not navigating away.
	 */
	public void onPasswordChangeFromSettings() {
		LOGGER.debug("onChangePasswordFromSettings()");
		if(!checkUpdateChangePwdTab(false)) {
			return;
		}
		if (validate()) {
			MdmUser user = null;
			try {
				user = mdmUserService.get(sessionInformation.getLoggedInUserId(),
						new Object[] { MdmUser_.mdmUserProperties });
			} catch (ObjectNotFoundException onf) {
				LOGGER.error(String.format("%s: %s", "user is deleted " + user, onf.getMessage()));
				LOGGER.debug("Stacktrace of caught error", onf);
				Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
				Utilities.navigateToPage("/content/index.xhtml");
				FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
				return;
			}
			// A wrong current password attaches userData_invalidPW to the old-password input by
			// its full client id. Renaming the form, tab view or input in the page must be
			// mirrored here.
			if(!UserPasswordUtils.verifyPasswordPBKDF2(password, user.getPassword())) {
				Utilities.addErrorToComponent("generalSettingsForm:generalTabView:settingsGeneralChangePwdOldPwd", 
						"userData_invalidPW", 
						"userData_invalidPW", 
						FacesMessage.SEVERITY_ERROR);
				return;
			}
			try {
				String previousPasswords = user.getPropertyValue("pwd_previous_passwords");
				UserPasswordUtils.checkPasswordComplexity(passwordNew, customer, previousPasswords, true);
			} catch (PasswordTooWeakException e) {
				changePasswordNotMatchingPolicies = true;
				return;
			}			
			LOGGER.info("password changed, setting new value");	
			sessionInformation.setNeedsPasswordChange(false);
			user.setProperty("pwd_needs_change","0");
			changePasswordNotMatchingPolicies = false;
			changePasswordEqualLoginName = false;
			changePasswordDontMatch = false;	
			try {
				String hash = UserPasswordUtils.hashPasswordPBKDF2(passwordNew);
				user.setPassword(hash);
				user.setProperty("pwd_last_change", String.valueOf(new Date().getTime()));
				user.setProperty("pwd_failed_login_count", "0");
				MdmUserUtils.addPreviousPassword(user, hash);
				mdmUserService.save(user);
				passwordNew = null;
				passwordConfirm = null;
				password = null;
				Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
			} catch (Exception e) {
				LOGGER.error("could not save user", e);
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			}
		}		
	}
	
	/**
	 * Resets all three flags first so an earlier failure does not linger. It then checks that the
	 * new password equals the confirmation, then that it differs from the login name; the
	 * comparison is case-sensitive, so "Admin" passes for login "admin". Requires passwordNew to
	 * be non-null.
	 */
	protected boolean validate() {
		changePasswordNotMatchingPolicies = false;
		changePasswordDontMatch = false;
		changePasswordEqualLoginName = false;
		if (!passwordNew.equals(passwordConfirm)) {
			changePasswordDontMatch = true;
			return false;
		}
		if (passwordNew.equals(sessionInformation.getLoggedInUserName())) {
			changePasswordEqualLoginName = true;
			return false;
		}		
		return true;
	}
	
	/**
	 * The policy getters and setters serve the page; the save flows pass the customer object to
	 * the complexity check instead.
	 */
	public Integer getPwdPolicyMinLength() {
		return pwdPolicyMinLength;
	}

	public void setPwdPolicyMinLength(Integer pwdPolicyMinLength) {
		this.pwdPolicyMinLength = pwdPolicyMinLength;
	}

	public Integer getPwdPolicyMinLowerCase() {
		return pwdPolicyMinLowerCase;
	}

	public void setPwdPolicyMinLowerCase(Integer pwdPolicyMinLowerCase) {
		this.pwdPolicyMinLowerCase = pwdPolicyMinLowerCase;
	}

	public Integer getPwdPolicyMinUpperCase() {
		return pwdPolicyMinUpperCase;
	}

	public void setPwdPolicyMinUpperCase(Integer pwdPolicyMinUpperCase) {
		this.pwdPolicyMinUpperCase = pwdPolicyMinUpperCase;
	}

	public Integer getPwdPolicyMinDigits() {
		return pwdPolicyMinDigits;
	}

	public void setPwdPolicyMinDigits(Integer pwdPolicyMinDigits) {
		this.pwdPolicyMinDigits = pwdPolicyMinDigits;
	}

	public Integer getPwdPolicyMinSymbols() {
		return pwdPolicyMinSymbols;
	}

	public void setPwdPolicyMinSymbols(Integer pwdPolicyMinSymbols) {
		this.pwdPolicyMinSymbols = pwdPolicyMinSymbols;
	}

	public Integer getPwdPolicyHistoryLength() {
		return pwdPolicyHistoryLength;
	}
	
	public void setPwdPolicyHistoryLength(Integer pwdPolicyHistoryLength) {
		this.pwdPolicyHistoryLength = pwdPolicyHistoryLength;
	}
	
	public String getPasswordNew() {
		return passwordNew;
	}

	public void setPasswordNew(String passwordNew) {
		this.passwordNew = passwordNew;
	}

	public String getPasswordConfirm() {
		return passwordConfirm;
	}

	public void setPasswordConfirm(String passwordConfirm) {
		this.passwordConfirm = passwordConfirm;
	}
	
	/**
	 * Read by the page after a submit. Each flag reflects only the latest attempt, because
	 * validate resets them.
	 */
	public boolean isChangePasswordEqualLoginName() {
		return changePasswordEqualLoginName;
	}
		
	public void setChangePasswordEqualLoginName(boolean changePasswordEqualLoginName) {
		this.changePasswordEqualLoginName = changePasswordEqualLoginName;
	}
	
	public boolean isChangePasswordNotMatchingPolicies() {
		return changePasswordNotMatchingPolicies;
	}
	
	public void setChangePasswordNotMatchingPolicies(boolean changePasswordNotMatchingPolicies) {
		this.changePasswordNotMatchingPolicies = changePasswordNotMatchingPolicies;
	}
	
	public boolean isChangePasswordDontMatch() {
		return changePasswordDontMatch;
	}

	public void setChangePasswordDontMatch(boolean changePasswordDontMatch) {
		this.changePasswordDontMatch = changePasswordDontMatch;
	}
	
	/**
	 * Bound from the settings form's current-password field and nulled after a successful settings
	 * save.
	 */
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * Read-only for the page; its value comes only from SystemProperties in refreshPolicies.
	 */
	public boolean isRunningInCloudMode() {
		return runningInCloudMode;
	}
}
