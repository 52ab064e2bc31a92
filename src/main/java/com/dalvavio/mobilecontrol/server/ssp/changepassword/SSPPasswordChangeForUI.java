/*
 * Lets a logged-in user change their own password within one view. init() opens a modal that
 * cannot be dismissed when the session bean flags a forced change, and loads the session's
 * customer and its password policies. onChangePassword first runs validateInput. It then checks
 * the old password against the stored PBKDF2 hash, unless a change is forced, and checks
 * complexity against the customer and the password history. Finally it stores the new hash, its
 * timestamp and history entry, clears the forced-change flag, saves the user and redirects to the
 * index page with the messages kept across the redirect.
 */
package com.dalvavio.mobilecontrol.server.ssp.changepassword;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.PasswordTooWeakException;
import com.dalvavio.mobilecontrol.server.commons.tools.UserPasswordUtils;
import com.dalvavio.mobilecontrol.server.commons.user.UserUtils;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser_;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.user.internal.InternalUserService;
import com.dalvavio.mobilecontrol.server.ssp.util.SspUserBean;
import com.dalvavio.mobilecontrol.server.ssp.util.Utilities;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;

/**
 * Bean to change users own password.
 *
 */
@Named("sspPasswordChangeForUI")
@ViewScoped
public class SSPPasswordChangeForUI extends AbstractPasswordPolicies implements Serializable {

    private static final long serialVersionUID = 2266663702341560623L;
    private static final Logger LOGGER = Logger.getLogger(SSPPasswordChangeForUI.class);

    @Inject
    private SessionInformation sessionInfo;
    @Inject
    private CustomerService customerService;
    @Inject
    private InternalUserService internalUserService;
    @Inject
    private SspUserBean sspUserBean;
    @Inject
    protected PrimeFaces primeFaces;

    private String oldPassword;
    private String newPassword;
    private String newPasswordConfirm;

    private Customer customer;

    /**
     * The static backdrop keeps the Bootstrap modal from closing on a click outside it. The
     * customer loaded afterwards is kept for the complexity check in onChangePassword.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        if (sspUserBean.isNeedsPasswordChange()) {
            primeFaces.executeScript("jQuery('#forcePasswordChange').modal({'backdrop': 'static'})");
        }

        customer = customerService.get(sessionInfo.getCurrentCustomerId(), Customer_.customerProperties);
        loadPasswordPolicies(customer);
    }

    /**
     * The index redirect is chosen after the save block, so a failed save still redirects and
     * carries its error message. Only input, old-password and complexity failures keep the user on
     * the form.
     */
    public String onChangePassword() {
        if (validateInput()) {
            // load the logged in user together with its properties
            final InternalUser user = internalUserService.get(sessionInfo.getLoggedInUserId(), InternalUser_.userProperties);
            // When a change is forced, the old password is not verified. Otherwise oldPassword
            // must match the stored PBKDF2 hash.
            if( ! sspUserBean.isNeedsPasswordChange() &&
                ! UserPasswordUtils.verifyPasswordPBKDF2(oldPassword, user.getPassword())) {
                FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                        Utilities.getLocalizedMessage("userData_invalidPW"),
                        Utilities.getLocalizedMessage("userData_invalidPW")));
                return "";
            }

            try {
                // Passes the stored pwd_previous_passwords value to the complexity check together
                // with the customer. A PasswordTooWeakException keeps the user on the form with an
                // error.
                final String previousPasswords = user.getPropertyValue("pwd_previous_passwords");
                UserPasswordUtils.checkPasswordComplexity(newPassword, customer, previousPasswords, true);
            } catch (final PasswordTooWeakException e) {
                LOGGER.debug(String.format("%s: %s", "password too weak", e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                        Utilities.getLocalizedMessage("pwd_no_matching_policies"),
                        Utilities.getLocalizedMessage("pwd_no_matching_policies")));
                return "";
            }

            LOGGER.info("password changed, setting new value");
            try {
                final String hash = UserPasswordUtils.hashPasswordPBKDF2(newPassword);
                user.setPassword(hash);
                // Stored as epoch milliseconds in decimal text.
                user.setProperty("pwd_last_change", String.valueOf(new Date().getTime()));
                // Adds the new hash to the history, not the plain password.
                UserUtils.addPreviousPassword(user, hash);

                // close dialog for new password
                if (sspUserBean.isNeedsPasswordChange()) {
                    primeFaces.executeScript("jQuery('#forcePasswordChange').modal('hide')");
                }
                // Cleared in the session bean and in the user property, so init() does not open
                // the forced dialog again in a later view of this session.
                sspUserBean.setNeedsPasswordChange(false);
                user.setProperty("pwd_needs_change", "0");

                internalUserService.save(user);
                // The plain-text fields are nulled only on the success path; if the save throws,
                // they keep their values.
                newPassword = null;
                newPasswordConfirm = null;
                oldPassword = null;
                sspUserBean.refresh();
                FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO,
                        Utilities.getLocalizedMessage("general_modifications_saved"),
                        Utilities.getLocalizedMessage("general_modifications_saved")));
            } catch (final Exception e) {
                LOGGER.error("could not save user", e);
                FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                        Utilities.getLocalizedMessage("error_occurred"),
                        Utilities.getLocalizedMessage("error_occurred")));
            }

            // Runs after both the success branch and the failure branch of the save.
            primeFaces.executeScript("enableButtons();");
            // the messages go along with the redirect to the home page
            FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
            return "/content/index.xhtml?faces-redirect=true";
        }

        return "";
    }

    /**
     * Rejects a new password that differs from its confirmation, or one that equals the logged-in
     * user name in any case. It adds one localized error for the first rule broken.
     */
    private boolean validateInput() {
        if (!newPassword.equals(newPasswordConfirm)) {
            FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                            Utilities.getLocalizedMessage("pwd_dont_match"),
                            Utilities.getLocalizedMessage("pwd_dont_match")));
            return false;
        }

        if (newPassword.equalsIgnoreCase(sessionInfo.getLoggedInUserName())) {
            FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                            Utilities.getLocalizedMessage("pwd_equals_username"),
                            Utilities.getLocalizedMessage("pwd_equals_username")));
            return false;
        }

        return true;
    }

    // getter / setter

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getNewPasswordConfirm() {
        return newPasswordConfirm;
    }

    public void setNewPasswordConfirm(String newPasswordConfirm) {
        this.newPasswordConfirm = newPasswordConfirm;
    }
}
