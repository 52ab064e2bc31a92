/*
 * View-scoped bean for the client app settings tab. It edits the custom SMC app title and its
 * activation flag, which live in the system-wide MdmSystemConfiguration, and the per-customer
 * denial of user-initiated unenrollment. init loads the title values from the system configuration
 * and the denial flag from a customer property. onSaveGeneralClientConfig checks rights again and
 * writes the title entries only for an MTA working in the MTA account. It then always saves the
 * customer property and reports success or a persistence error as a global message.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.general;

import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.LengthValidationConstants;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.validation.constraints.Size;

import org.jboss.logging.Logger;

@Named("smcAppSettingsBean")
@ViewScoped
public class SmcAppSettingsBean extends AbstractSettingsBean implements
        Serializable {
    private static final long serialVersionUID = -3668532407586926241L;

    private static final Logger LOGGER = Logger.getLogger(SmcAppSettingsBean.class);

    @Inject
    private MdmSystemConfiguration mdmSystemConfig;

    @Inject
    private SessionInformation sessionInformation;

    private boolean generalClientCustomAppTitleActivated;

    /**
     * Bean validation rejects titles longer than MAX_CUSTOM_APP_TITLE; getMaxCustomAppTitleLength
     * exposes the same limit to the page.
     */
    @Size(max = LengthValidationConstants.MAX_CUSTOM_APP_TITLE)
    private String generalClientCustomAppTitle;

    private boolean denyUserInitiatedUnenrollment;


    @PostConstruct
    public void init() {
        super.init();
        generalClientCustomAppTitleActivated = mdmSystemConfig
                .isCustomSmcAppTitleActivated();
        generalClientCustomAppTitle = mdmSystemConfig.getCustomSmcAppTitle();
        // Stored as a text property on the customer and converted to and from boolean here and in
        // the save.
        denyUserInitiatedUnenrollment = customerProvider.getPropertyValueAsBoolean("client.features.userInitiatedUnenrollmentDenial");
    }

    public boolean checkUpdateGeneralClientAppConfigTab(
            boolean methodCallByUi) {
        // Editing needs the UPDATE_CLIENT_APP_CONFIG right and that the tab is visible at all.
        return SecurityUtilities.hasUserSufficientRights("UPDATE_CLIENT_APP_CONFIG", methodCallByUi)
                && checkShowGeneralClientAppConfigTab();
    }

    public boolean checkShowGeneralClientAppConfigTab() {
        // Visible when at least one of Windows Phone, iOS or Android is available and either SMC
        // is available or an MTA is working in the MTA account.
        return (isPlatformWinPhoneAvailable() || isPlatformIosAvailable() || isPlatformAndroidAvailable())
                && (userBean.isSmcAvailable() || sessionInformation.isMtaWorkingInMtaAccount());
    }

    /**
     * Save General Client Configuration (custom App title).
     */

    public void onSaveGeneralClientConfig() {
        LOGGER.debug("onSaveGeneralClientConfig()");
        // Checked again on the server when saving; without the right the method returns with no
        // message and nothing is written.
        if (!checkUpdateGeneralClientAppConfigTab(false)) {
            return;
        }

        try {
            // The title is system-wide configuration, so only an MTA in the MTA account writes it;
            // other users' edits to the title fields are not saved.
            if (sessionInformation.isMtaWorkingInMtaAccount()) {
                mdmSystemConfig.setConfiguration(
                        "config.core.customSmcAppTitleActivated",
                        BooleanParser.parseStringText(generalClientCustomAppTitleActivated),
                        sessionInformation.getLoggedInUserName());

                mdmSystemConfig.setConfiguration(
                        "config.core.customSmcAppTitle",
                        generalClientCustomAppTitle,
                        sessionInformation.getLoggedInUserName());
            }
            // The lambda sets only the unenrollment-denial property on the customer passed to
            // save.
            customerProvider.save(((Customer customer) -> {
                customer.setProperty("client.features.userInitiatedUnenrollmentDenial",
                        BooleanParser.parseStringText(denyUserInitiatedUnenrollment));
            }));
            Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        } catch (PersistenceOperationException e) {
            LOGGER.error("database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * Returns the maximum length for the custom app title.
     */

    public String getMaxCustomAppTitleLength() {
        // Returned as a String for use as a page attribute value.
        return String.valueOf(LengthValidationConstants.MAX_CUSTOM_APP_TITLE);
    }

    public boolean isDenyUserInitiatedUnenrollment() {
        return denyUserInitiatedUnenrollment;
    }

    public void setDenyUserInitiatedUnenrollment(boolean denyUserInitiatedUnenrollment) {
        this.denyUserInitiatedUnenrollment = denyUserInitiatedUnenrollment;
    }

    // getter & setter
    public boolean isGeneralClientCustomAppTitleActivated() {
        return generalClientCustomAppTitleActivated;
    }

    public void setGeneralClientCustomAppTitleActivated(
            boolean generalClientCustomAppTitleActivated) {
        this.generalClientCustomAppTitleActivated = generalClientCustomAppTitleActivated;
    }

    public String getGeneralClientCustomAppTitle() {
        return generalClientCustomAppTitle;
    }

    public void setGeneralClientCustomAppTitle(
            String generalClientCustomAppTitle) {
        this.generalClientCustomAppTitle = generalClientCustomAppTitle;
    }

}
