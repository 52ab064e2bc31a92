/*
 * A view-scoped JSF bean behind a password-reset form. On creation it redirects to a configured
 * central logout URI when the backend runs in central mode, and it loads the reCAPTCHA site key
 * and disabled flag from system configuration. On submit, doResetPassword checks the posted
 * reCAPTCHA token unless checking is disabled. It then asks the user service to send a reset mail
 * for the entered customer and user, queues a global message and redirects to the login page. The
 * focusElements flag is exposed to the page and is cleared whenever a submit ends with a message.
 */
package com.dalvavio.mobilecontrol.server.adminui.login;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.recaptcha.ReCaptcha;
import com.dalvavio.mobilecontrol.server.commons.recaptcha.ReCaptchaException;
import com.dalvavio.mobilecontrol.server.commons.recaptcha.ReCaptchaResponse;
import com.dalvavio.mobilecontrol.server.session.service.mdmuser.MdmUserService;

import java.io.IOException;
import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

/**
 * ResetPasswordBean does password reset.
 */
@Named("resetPasswordBean")
@ViewScoped
public class ResetPasswordBean implements Serializable {

    private static final long serialVersionUID = -7362314122600290026L;

    private static final Logger LOGGER = Logger.getLogger(ResetPasswordBean.class);

    String customer;
    String user;
    String reCaptchaSiteKey;
    boolean reCaptchaDisabled;
    boolean focusElements = true;

    @Inject
    private MdmUserService mdmUserService;

    @Inject
    private SystemProperties systemProperties;

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private ReCaptcha reCaptcha;

    @PostConstruct
    public void init() {

        // Redirects the browser to the cloud own logout page
        if (isCloudMode()) {
            try {
                // If the redirect throws, the failure is logged at debug level only. Init then
                // carries on normally.
                FacesContext.getCurrentInstance().getExternalContext().redirect(
                                systemProperties.getProperty("central.logout.uri"));
            }
            catch (IOException e) {
                LOGGER.debug("Error redirecting to cloud login page", e);
            }
        }

        // These are read in both modes, because the cloud branch does not return after
        // redirecting.
        reCaptchaSiteKey = mdmSystemConfiguration.getCoreReCaptchaSiteKey();
        reCaptchaDisabled = mdmSystemConfiguration.getCoreReCaptchaDisabled();
    }

    /**
     * Do the reset password.
     * @return outcome
     */
    public String doResetPassword() {

        // When reCAPTCHA is disabled, no token is read and the request goes straight to the mail
        // step.
        if (!reCaptchaDisabled) {
            try {
                String recaptchaResponse = FacesContext.getCurrentInstance().getExternalContext()
                                .getRequestParameterMap()
                                .get("g-recaptcha-response");
                // A rejected token and a verification exception both add the same error message
                // and return an empty outcome, so no mail is sent.
                ReCaptchaResponse captchaResp = reCaptcha.verify(recaptchaResponse);
                if (!captchaResp.isSuccess()) {
                    focusElements = false;
                    Utilities.addGlobalMessageToContext("general_captcha_invalid", FacesMessage.SEVERITY_ERROR);
                    return "";
                }
            }
            catch (ReCaptchaException e) {
                LOGGER.warn("could not verify reCAPTCHA", e);
                focusElements = false;
                Utilities.addGlobalMessageToContext("general_captcha_invalid", FacesMessage.SEVERITY_ERROR);
                return "";
            }
        }

        // This is cleared before the service call, so it stays false whichever message follows.
        focusElements = false;
        // isLdapAdmin is only called when the mail call returns true. The error message appears
        // only for that combination. Every other result, including a false return, shows the
        // "email sent" info message.
        if (mdmUserService.sendResetPasswordMailForUserAndCustomerName(customer, user)
                        && mdmUserService.isLdapAdmin(user, customer)) {
            Utilities.addGlobalMessageToContext("login_resetPasswordFailedForLdapAdmin", FacesMessage.SEVERITY_ERROR);
        }
        else {
            Utilities.addGlobalMessageToContext("login_resetPasswordEmailSent", FacesMessage.SEVERITY_INFO);
        }

        // Redirect to the login page
        return "/login.xhtml?faces-redirect=true";
    }

    /**
     * @return recaptcha site key
     */
    public String getReCaptchaSiteKey() {
        return reCaptchaSiteKey;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Check whether running on cloud backend.
     * @return true if running on cloud backend
     */
    public boolean isCloudMode() {
        return systemProperties.isCentralBackend();
    }

    public boolean isReCaptchaDisabled() {
        return reCaptchaDisabled;
    }

    public boolean isFocusElements() {
        return focusElements;
    }

    public void setFocusElements(boolean focusElements) {
        this.focusElements = focusElements;
    }
}
