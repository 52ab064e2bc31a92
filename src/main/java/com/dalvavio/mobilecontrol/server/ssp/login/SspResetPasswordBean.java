/*
 * Backs the self-service password-reset form for one view. init reads the reCAPTCHA site key and
 * disabled flag from system configuration once. doResetPassword then checks the reCAPTCHA token
 * unless checking is disabled and refuses customers whose user management mode is external or
 * azure. Otherwise it asks the internal user service for a reset mail. Every path returns an empty
 * outcome, so the same view is shown again with a message.
 */
package com.dalvavio.mobilecontrol.server.ssp.login;

import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.recaptcha.ReCaptcha;
import com.dalvavio.mobilecontrol.server.commons.recaptcha.ReCaptchaException;
import com.dalvavio.mobilecontrol.server.commons.recaptcha.ReCaptchaResponse;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.user.internal.InternalUserService;
import com.dalvavio.mobilecontrol.server.ssp.util.Utilities;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

@Named("sspResetPasswordBean")
@ViewScoped
public class SspResetPasswordBean implements Serializable {

    private static final long serialVersionUID = 8070165962468257130L;
    private static final Logger LOGGER = Logger.getLogger(SspResetPasswordBean.class);

    @Inject
    private InternalUserService internalUserService;
    @Inject
    private CustomerService customerService;
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;
    @Inject
    private ReCaptcha reCaptcha;

    /**
     * Customer and user names bound from the form before doResetPassword runs.
     */
    private String customer;
    private String user;
    /**
     * Exposed to the page for the reCAPTCHA widget; there is no setter, so it comes only from
     * configuration.
     */
    private String reCaptchaSiteKey;
    protected boolean reCaptchaDisabled;

    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        reCaptchaSiteKey = mdmSystemConfiguration.getCoreReCaptchaSiteKey();
        reCaptchaDisabled = mdmSystemConfiguration.getCoreReCaptchaDisabled();

    }

    public String doResetPassword() {
        LOGGER.debug("doResetPassword()");

        // The token check runs before the customer lookup, so a failed check never reaches the
        // customer or user services.
        if (!reCaptchaDisabled) {
            // A rejected token and a verification error lead to the same message; only the error
            // is also logged as a warning.
            try {
                // Get reCAPTCHA response token
                final String recaptchaResponse = FacesContext.getCurrentInstance().getExternalContext()
                        .getRequestParameterMap().get("g-recaptcha-response");

                // Verify token with reCAPTCHA
                final ReCaptchaResponse captchaResp = reCaptcha.verify(recaptchaResponse);

                if (!captchaResp.isSuccess()) {
                    Utilities.addMessageToContext(null, "general_captcha_invalid", FacesMessage.SEVERITY_ERROR);
                    return "";
                }
            } catch (ReCaptchaException e) {
                LOGGER.warn("could not verify reCAPTCHA", e);
                Utilities.addMessageToContext(null, "general_captcha_invalid", FacesMessage.SEVERITY_ERROR);
                return "";
            }
        }

        // The mode checks call equals on the literals, so a null mode falls through to the reset
        // request just like the internal mode.
        final String ldapMode = customerService.userManagementModeOfCustomerName(customer);

        if ("external".equals(ldapMode)
                || "azure".equals(ldapMode)) {
            Utilities.addMessageToContext(null, "login_reset_pwd_not_supported", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // The service's result only changes the log line; the user sees the same "email sent"
        // message either way.
        if (internalUserService.sendResetPasswordMailForUserAndCustomerName(customer, user)) {
            LOGGER.info("successfully sent reset password mail for " + user + " of customer " + customer);
        } else {
            LOGGER.info("password reset request for " + user + " of customer " + customer);
        }

        Utilities.addMessageToContext(null, "login_reset_pwd_email_sent", FacesMessage.SEVERITY_INFO);

        return "";
    }

    // --- getter / setter ---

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

    public boolean isReCaptchaDisabled() {
        return reCaptchaDisabled;
    }

}
