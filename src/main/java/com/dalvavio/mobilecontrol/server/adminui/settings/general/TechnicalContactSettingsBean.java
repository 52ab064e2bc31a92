/*
 * View-scoped bean for editing the customer's technical contact. It holds six text fields that
 * init loads from the "tc.*" customer properties. onSaveTechnicalContact writes all six back in
 * one customerProvider.save callback, but only for users with the USER_UPDATE right. The phone and
 * mobile numbers are trimmed on save and the other fields are stored exactly as entered.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.general;

import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.jboss.logging.Logger;

@Named("technicalContactSettingsBean")
@ViewScoped
public class TechnicalContactSettingsBean extends AbstractSettingsBean
        implements Serializable {

    private static final long serialVersionUID = -2342951807757022190L;

    private static final Logger LOGGER = Logger.getLogger(TechnicalContactSettingsBean.class);

    private String tcFirstName;

    private String tcLastName;

    private String tcEmail;

    private String tcPhone;

    private String tcMobile;

    private String tcInfo;


    @PostConstruct
    public void init() {
        super.init();

        // Each field is copied from its own "tc.*" property; the save writes back under the same
        // keys.
        tcFirstName = customerProvider.getPropertyValue("tc.firstName");
        tcLastName = customerProvider.getPropertyValue("tc.lastName");
        tcEmail = customerProvider.getPropertyValue("tc.email");
        tcPhone = customerProvider.getPropertyValue("tc.phone");
        tcMobile = customerProvider.getPropertyValue("tc.mobile");
        tcInfo = customerProvider.getPropertyValue("tc.info");
    }


    public boolean checkSaveTechnicalContact(boolean methodCallByUi) {
        // Saving is governed by the general USER_UPDATE right, not by a contact-specific one.
        return SecurityUtilities.hasUserSufficientRights("USER_UPDATE",methodCallByUi);
    }

    public boolean checkShowTechnicalContact() {
        // The contact section is shown regardless of rights; only saving is restricted.
        return true;
    }

    /**
     * Save technical contact of customer.
     */
    public void onSaveTechnicalContact() {
        LOGGER.debug("onSaveTechnicalContact()");
        // Without the right the method returns silently, with no message and no write.
        if (!checkSaveTechnicalContact(false)) {
            return;
        }

        // All six properties are set in one callback; no success message is added here.
        customerProvider.save((Customer customer) -> {
            customer.setProperty("tc.firstName", tcFirstName);
            customer.setProperty("tc.lastName", tcLastName);
            customer.setProperty("tc.email", tcEmail);
            // trimming the phone numbers
            customer.setProperty("tc.phone", tcPhone.trim());
            customer.setProperty("tc.mobile", tcMobile.trim());

            customer.setProperty("tc.info", tcInfo);
            }
        );
    }
    // getter & setters

    public String getTcFirstName() {
        return tcFirstName;
    }

    public void setTcFirstName(String tcFirstName) {
        this.tcFirstName = tcFirstName;
    }

    public String getTcLastName() {
        return tcLastName;
    }

    public void setTcLastName(String tcLastName) {
        this.tcLastName = tcLastName;
    }

    public String getTcEmail() {
        return tcEmail;
    }

    public void setTcEmail(String tcEmail) {
        this.tcEmail = tcEmail;
    }

    public String getTcPhone() {
        return tcPhone;
    }

    public void setTcPhone(String tcPhone) {
        this.tcPhone = tcPhone;
    }

    public String getTcMobile() {
        return tcMobile;
    }

    public void setTcMobile(String tcMobile) {
        this.tcMobile = tcMobile;
    }

    public String getTcInfo() {
        return tcInfo;
    }

    public void setTcInfo(String tcInfo) {
        this.tcInfo = tcInfo;
    }

}
