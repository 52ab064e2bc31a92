/*
 * Backs the NAC settings tab with a view-scoped JSF bean that keeps a working copy of one
 * customer's NAC settings: the NAC type, Cisco ISE and Check Point credentials, and a list of NAC
 * certificates. refreshNac loads these from customer properties into fields. The page edits the
 * fields, and the upload and remove handlers change the certificate list in memory.
 * onSaveNACSettings first runs both password validations, which set the flags the page reads, and
 * then writes the selected type's data through customerProvider. The upload, remove and save
 * handlers each start with checkEditNacTab, which combines a rights check with the tab-visibility
 * rule.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.UserPasswordUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertInfo;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertTools;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.mdmsystem.MdmSystemConfigurationService;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;

/**
 * ViewScoped is a passivating CDI scope, so the bean keeps its state across requests of the same
 * view and it and its fields must be Serializable.
 */
@ViewScoped
@Named("nacSettingsBean")
public class NacSettingsBean extends AbstractSettingsBean implements Serializable {

    private static final long serialVersionUID = 638188828700911610L;
    private static final Logger LOGGER = Logger.getLogger(LicenseSettingsBean.class);

    /**
     * Client ids of the password inputs, used to attach validation messages to them; they must
     * match the form, tab view and input ids in the page.
     */
    private static final String CMP_PWFIELDCISCOCHANGE1 = "dalvavioSettingsForm:dalvavioSetupTabView:pwfieldciscochange1";
    private static final String CMP_PWFIELDCISCOCHANGE2 = "dalvavioSettingsForm:dalvavioSetupTabView:pwfieldciscochange2";
    private static final String CMP_PWFIELDCHECKPOINTCHANGE2 = "dalvavioSettingsForm:dalvavioSetupTabView:pwfieldcheckpointchange2";
    private static final String CMP_PWFIELDCHECKPOINTCHANGE1 = "dalvavioSettingsForm:dalvavioSetupTabView:pwfieldcheckpointchange1";
    /**
     * Text that the issuer of an uploaded certificate must contain; it may appear anywhere in the
     * issuer, not only at the start.
     */
    private static final String PREFIX_SMCNAC = "SMCNAC";

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;
    @Inject
    private MdmSystemConfigurationService configService;
    @Inject
    private SessionInformation sessionInformation;

    // NAC properties
    private List<SelectItem> selectableNacTypes;
    /**
     * Holds the stored or user-chosen NAC type; the code compares it with "custom", "cisco_ise",
     * "checkpoint" and "dalvavio_utm".
     */
    private String selectedNacType;
    /**
     * Working list of certificates; upload and remove change only this list, and it is written to
     * the customer only when saving with type "custom".
     */
    private List<CertInfo> nacCertificates;

    /**
     * Cisco ISE form fields; the new and confirm passwords are plain input, and only their hash is
     * stored.
     */
    protected String ciscoUsername;
    protected String ciscoPasswordNew;
    protected String ciscoPasswordConfirm;
    protected String ciscoRedirectUrl;
    /**
     * Result flags set by validateInputForCiscoISE and read by the page to show which check
     * failed.
     */
    protected boolean ciscoPasswordDontMatch;
    protected boolean ciscoPasswordEqualLoginName;
    protected boolean ciscoPasswordNotSet;
    protected boolean isCiscoPasswordPresent;
    protected boolean ciscoRedirectUrlNotSet;
    /**
     * Starts true so the first refreshNac loads the stored type; any failed Cisco validation sets
     * it to false.
     */
    protected boolean ciscoValid = true;
    /**
     * Holds the stored password property, which save writes as a PBKDF2 hash, never the plain
     * password.
     */
    protected String ciscoOldPwd;
    /**
     * Check Point fields and flags mirror the Cisco ones, without a redirect URL.
     */
    protected String checkpointUsername;
    protected String checkpointPasswordNew;
    protected String checkpointPasswordConfirm;
    protected boolean checkpointPasswordDontMatch;
    protected boolean checkpointPasswordEqualLoginName;
    protected boolean checkpointPasswordNotSet;
    protected boolean isCheckpointPasswordPresent;
    /**
     * Starts true for the same reason as ciscoValid.
     */
    protected boolean checkpointValid = true;
    protected String checkpointOldPwd;

    // read once in init() instead of on every call
    private boolean smcaas;

    /**
     * This method is called after construction of this bean.
     */
    @Override
    @PostConstruct
    public void init() {

        LOGGER.debug("init()");
        super.init();

        // Cached so isSmcaaS, called from checkShowNacTab, does not query the configuration again.
        this.smcaas = mdmSystemConfiguration.getCoreSMCaaS();

        // The offered NAC types depend on whether SMC runs in the cloud.
        this.selectableNacTypes = Utilities.generateNacTypeSelectItems(userBean.isSmcInCloud());

        refreshNac();
    }

    /**
     * This method loads all customer properties for the nac types from the database and refreshes the showed views.
     * <p>
     * <b>This method has to be called after every update of the related entity in the database.</b>
     */
    public void refreshNac() {

        LOGGER.debug("refreshNac()");


        // After a failed validation the user's unsaved choice is kept instead of being overwritten
        // by the stored type. Both validations run on each save, so choosing "custom" with empty
        // Cisco fields sets ciscoValid to false, and a later refresh keeps "custom" on screen.
        if (this.ciscoValid && this.checkpointValid) {
            this.selectedNacType = customerProvider.getPropertyValue("nac.type");
        }

        this.ciscoUsername = customerProvider.getPropertyValue("nac.ciscoise.username");
        this.ciscoOldPwd = customerProvider.getPropertyValue("nac.ciscoise.password");
        this.ciscoRedirectUrl = customerProvider.getPropertyValue("nac.ciscoise.redirectUrl");
        // Any non-null value, even an empty string, counts as a stored password; the flag lets the
        // page show that one exists.
        if (this.ciscoOldPwd != null) {
            // is maintained only for using the ui properly
            this.isCiscoPasswordPresent = true;
        } else {
            this.isCiscoPasswordPresent = false;
        }

        this.checkpointUsername = customerProvider.getPropertyValue("nac.checkpoint.username");
        this.checkpointOldPwd = customerProvider.getPropertyValue("nac.checkpoint.password");
        if (this.checkpointOldPwd != null) {
            this.isCheckpointPasswordPresent = true;
        } else {
            this.isCheckpointPasswordPresent = false;
        }

        // nac certificates, only set on type custom
        this.nacCertificates = new ArrayList<>();
        // Certificates are read from consecutive indexes starting at 0 until the first missing or
        // empty entry. With entries at 0, 1 and 3, only 0 and 1 are loaded.
        int index = 0;
        String dataAsB64;

        dataAsB64 = customerProvider.getPropertyValue("nac.cert.b64data." + index);
        while (StringUtils.isNotEmpty(dataAsB64)) {
            try {
                CertInfo info = CertInfo.readCertificate(dataAsB64);
                this.nacCertificates.add(info);
            } catch (Exception e) {
                LOGGER.warn("could not read NAC certificate (index=" + index + ")", e);
                Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
                // A single unreadable entry empties the whole list and stops reading, so the page
                // never shows a partial set.
                this.nacCertificates.clear();
                break;
            }

            index++;

            dataAsB64 = customerProvider.getPropertyValue("nac.cert.b64data." + index);
        }
    }

    /**
     * Handles the upload of the NAC CA certificate.
     */
    public void onUploadNACCertificate(FileUploadEvent event) {
        LOGGER.debug("onUploadNACCertificate()");

        // Nothing changes when the user lacks the rights or the tab is hidden.
        if (!this.checkEditNacTab(false)) {
            return;
        }

        // A missing file is only logged; the user gets no message.
        if (event.getFile() == null) {
            LOGGER.error("onUploadNACCertificate() - uploadedFile is null");
            return;
        }

        // return if file is empty
        if (event.getFile().getSize() == 0) {
            // Zero-byte files are rejected before any parsing.
            Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
            return;
        }

        try {
            // The stream is closed by try-with-resources; the outer catch turns any read or parse
            // failure into a generic error message.
            try (InputStream in = event.getFile().getInputStream()) {
                // An empty Optional means the bytes could not be read as a certificate, which is
                // reported separately from exceptions.
                Optional<CertInfo> optionalCertInfo = CertTools.readUploadedCertificate(event.getFile().getSize(), in);
                CertInfo info = null;
                if (optionalCertInfo.isPresent()) {
                    info = optionalCertInfo.get();
                } else {
                    // could not read certificate
                    Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
                    return;
                }

                // For example, issuers "CN=SMCNAC Root" and "O=Acme, CN=MySMCNAC" both pass,
                // because only containment is checked.
                if (!info.getIssuer().contains(PREFIX_SMCNAC)) {
                    LOGGER.warn("certificate issuer does not starts with \"" + PREFIX_SMCNAC + "\"");
                    Utilities.addGlobalMessageToContext("x509_cert_not_start_with_smcnac", FacesMessage.SEVERITY_ERROR);
                    return;
                }

                // Duplicates are found by fingerprint against the working list, so an unsaved
                // earlier upload also counts.
                for (CertInfo tmp : this.nacCertificates) {
                    if (tmp.getFingerprint().equals(info.getFingerprint())) {
                        Utilities.addGlobalMessageToContext("certificate_alreadyExists", FacesMessage.SEVERITY_ERROR);
                        return;
                    }
                }

                // In memory only; the info message tells the user to save, which writes it only
                // for type "custom".
                this.nacCertificates.add(info);

                Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);

            }
        } catch (Exception e) {
            LOGGER.error("onUploadNACCertificate() - Exception occurred: ", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * The index is a position in the working list as currently shown.
     */
    public void onRemoveNACCertificate(Integer index) {
        LOGGER.debug("onRemoveNACCertificate()");

        if (!this.checkEditNacTab(false)) {
            return;
        }

        if (index == null) {
            return;
        }

        // intValue() selects List.remove(int), which removes by position and shifts later entries
        // down; remove(Integer) would remove by object equality instead.
        this.nacCertificates.remove(index.intValue());

        Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
    }

    /**
     * This method validates the password for input Cisco ISE
     *
     * @return true if the password is valid, otherwise false
     */
    protected boolean validateInputForCiscoISE() {

        // Reset flags so that left values will not be used from last calls.
        this.ciscoPasswordDontMatch = false;
        this.ciscoPasswordEqualLoginName = false;
        this.ciscoPasswordNotSet = false;
        this.ciscoRedirectUrlNotSet = false;
        this.ciscoValid = false;

        // Checks run in a fixed order, and the first failure returns with exactly one flag set.
        // For example, new "abc" with confirm "abd" sets only ciscoPasswordDontMatch, even if the
        // redirect URL is also empty.
        if (!StringUtils.isEmpty(this.ciscoPasswordNew) && !StringUtils.isEmpty(this.ciscoPasswordConfirm)) {
            if (!this.ciscoPasswordNew.equals(this.ciscoPasswordConfirm)) {
                this.ciscoPasswordDontMatch = true;
                Utilities.addErrorToComponent(CMP_PWFIELDCISCOCHANGE2, "user_changePassword_passwords_dont_match", FacesMessage.SEVERITY_ERROR);
                return false;
            }
            // The new password may not equal the Cisco username entered in the form.
            if (this.ciscoPasswordNew.equals(this.ciscoUsername)) {
                this.ciscoPasswordEqualLoginName = true;
                Utilities.addErrorToComponent(CMP_PWFIELDCISCOCHANGE1, "user_changePassword_password_equals_username", FacesMessage.SEVERITY_ERROR);
                return false;
            }
            // A missing redirect URL gets no component message, only the flag, so the page must
            // show it from isCiscoRedirectUrlNotSet.
            if (StringUtils.isEmpty(this.ciscoRedirectUrl)) {
                this.ciscoRedirectUrlNotSet = true;
                return false;
            }
            // ciscoValid is true only when all checks pass, which lets refreshNac reload the
            // stored type again.
            this.ciscoValid = true;
            return true;
        } else {
            // at least one field is empty, the second or both
            this.ciscoPasswordNotSet = true;
            if (StringUtils.isEmpty(this.ciscoPasswordNew)) {
                Utilities.addErrorToComponent(CMP_PWFIELDCISCOCHANGE1, "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            }
            if (StringUtils.isEmpty(this.ciscoPasswordConfirm)) {
                Utilities.addErrorToComponent(CMP_PWFIELDCISCOCHANGE2, "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            }
            return false;
        }
    }

    /**
     * This method validates the password for input Check Point
     *
     * @return true if the password is valid, otherwise false
     */
    protected boolean validateInputForCheckPoint() {

        // Reset flags so that left values will not be used from last calls.
        this.checkpointPasswordDontMatch = false;
        this.checkpointPasswordEqualLoginName = false;
        this.checkpointPasswordNotSet = false;
        this.checkpointValid = false;

        // Same order as the Cisco checks, minus the redirect URL check.
        if (!StringUtils.isEmpty(this.checkpointPasswordNew) && !StringUtils.isEmpty(this.checkpointPasswordConfirm)) {
            if (!this.checkpointPasswordNew.equals(this.checkpointPasswordConfirm)) {
                this.checkpointPasswordDontMatch = true;
                Utilities.addErrorToComponent(CMP_PWFIELDCHECKPOINTCHANGE2, "user_changePassword_passwords_dont_match", FacesMessage.SEVERITY_ERROR);
                return false;
            }
            if (this.checkpointPasswordNew.equals(this.checkpointUsername)) {
                this.checkpointPasswordEqualLoginName = true;
                Utilities.addErrorToComponent(CMP_PWFIELDCHECKPOINTCHANGE1, "user_changePassword_password_equals_username", FacesMessage.SEVERITY_ERROR);
                return false;
            }

            // Only full success restores checkpointValid, which refreshNac needs before it reloads
            // the stored type.
            this.checkpointValid = true;
            return true;
        } else {
            // at least one field is empty, the second or both
            if (StringUtils.isEmpty(this.checkpointPasswordNew)) {
                Utilities.addErrorToComponent(CMP_PWFIELDCHECKPOINTCHANGE1, "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            }
            if (StringUtils.isEmpty(this.checkpointPasswordConfirm)) {
                Utilities.addErrorToComponent(CMP_PWFIELDCHECKPOINTCHANGE2, "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            }
            // Set after the messages here, unlike the Cisco version; the result is the same
            // because only the final flag values are read.
            this.checkpointPasswordNotSet = true;
            return false;
        }
    }

    /**
     * Saves the NAC settings entered by the administrator in the database.
     */
    public void onSaveNACSettings() {
        LOGGER.debug("onSaveNACSettings()");

        if (!this.checkEditNacTab(false)) {
            return;
        }

        // Stops before anything is written when the selected type's credentials fail validation.
        if (this.isPasswordNotValid()) {
            return;
        }

        // All property changes for this save happen inside this one callback on the customer.
        this.customerProvider.save(customer -> {
            // store nac type
            customer.setProperty("nac.type", this.selectedNacType);

            // check selected nac type
            if (this.selectedNacType.equals("custom")) {
                saveNacTypeCustom(customer);
            } else if (this.selectedNacType.equals("cisco_ise")) {
                // Only the PBKDF2 hash of the new password is stored; the plain input stays in the
                // bean field.
                String newHash = UserPasswordUtils.hashPasswordPBKDF2(this.ciscoPasswordNew);
                customer.setProperty("nac.ciscoise.password", newHash);
                customer.setProperty("nac.ciscoise.redirectUrl", this.ciscoRedirectUrl);
                // Keeps the fields in step with what was just written, so the page shows a stored
                // password without a refresh.
                this.ciscoOldPwd = newHash;
                this.isCiscoPasswordPresent = true;

            } else if (this.selectedNacType.equals("checkpoint")) {
                // Same as the Cisco branch but without a redirect URL.
                String newHash = UserPasswordUtils.hashPasswordPBKDF2(this.checkpointPasswordNew);
                customer.setProperty("nac.checkpoint.password", newHash);
                this.checkpointOldPwd = newHash;
                this.isCheckpointPasswordPresent = true;
            }

        });

        // update MTA config if necessary
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            // dalvavio_utm also counts as configured, although no type-specific data is saved for
            // it. Any other selected value gives false.
            boolean nacConfigured = false;
            if (this.selectedNacType.equals("cisco_ise") || this.selectedNacType.equals("dalvavio_utm")
                    || this.selectedNacType.equals("custom") || this.selectedNacType.equals("checkpoint")) {
                nacConfigured = true;
            }
            // The boolean is converted by BooleanParser before the config service stores it.
            configService.setNacMtaConfigured(BooleanParser.parseStringNumber(nacConfigured));
        }
    }

    /**
     * Writes the working list to indexes 0..n-1, storing a v2 fingerprint and base64 DER data for
     * each, then deletes leftover entries from an earlier longer list. An empty list writes
     * nothing and clears all entries from index 0 on.
     */
    private void saveNacTypeCustom(Customer customer) {
        int index = 0;
        for (CertInfo cert : this.nacCertificates) {
            customer.setProperty("nac.cert.v2.fingerprint." + index, cert.getFingerprint());
            customer.setProperty("nac.cert.b64data." + index, cert.getB64ASN1DER());
            index++;
        }

        // Remove rest of certificates if available
        String fingerprint = customer.getPropertyValue("nac.cert.v2.fingerprint." + index);
        while (StringUtils.isNotEmpty(fingerprint)) {
            // The key without "v2" is deleted at the same index as well.
            customer.deleteProperty("nac.cert.fingerprint." + index);
            customer.deleteProperty("nac.cert.v2.fingerprint." + index);
            customer.deleteProperty("nac.cert.b64data." + index);

            index++;
            fingerprint = customer.getPropertyValue("nac.cert.v2.fingerprint." + index);
        }
    }

    /**
     * Validates the Cisco ISE and Check Point passwords and checks the resulting flags of the selected NAC type.
     */
    private boolean isPasswordNotValid() {
        // general value if nac type has changed
        this.validateInputForCiscoISE();
        this.validateInputForCheckPoint();

        // Only the selected type's flags decide: "custom" and "dalvavio_utm" are never blocked
        // here, and a Check Point failure does not block "cisco_ise".
        if (((this.selectedNacType.equals("cisco_ise") &&
                (this.ciscoPasswordDontMatch || this.ciscoPasswordEqualLoginName || this.ciscoPasswordNotSet
                        || this.ciscoRedirectUrlNotSet))) ||
                (this.selectedNacType.equals("checkpoint") &&
                        (this.checkpointPasswordDontMatch || this.checkpointPasswordEqualLoginName || this.checkpointPasswordNotSet))) {
            return true;
        }
        return false;
    }

    /**
     * Permission method to edit NAC settings. Checks if the tab is shown and the current user has the permission to edit this tab
     *
     * @param methodCallByUi if method was invoked from a template (e.g. rendered="#{bean.checkEditNacTab(true)}")
     * @return true if the current user has the permission to edit NAC settings, otherwise false
     */
    public boolean checkEditNacTab(boolean methodCallByUi) {
        // Short-circuits, so tab visibility is evaluated only when the rights check passes.
        return SecurityUtilities.hasUserSufficientRights("EDIT_NAC_SETTINGS", methodCallByUi)
                && this.checkShowNacTab();
    }

    /**
     * Permission method for the tab visibility. Requires SMC or SMSec to be available and the installation type
     * (SMCaaS or SMC in cloud) to fit whether the MTA works in its MTA account.
     *
     * @return true if the tab will be shown, otherwise false
     */
    public boolean checkShowNacTab() {
        // && binds tighter than ||, so the tab needs SMC or SMSec and then either a cloud setup
        // (SMCaaS or SMC in cloud) without the MTA working in its MTA account, or a non-cloud
        // setup with the MTA working there. For example, SMCaaS with the MTA in its account hides
        // the tab.
        return (this.userBean.isSmcAvailable() || this.userBean.isSmSecAvailable())
                && ((isSmcaaS() || this.userBean.isSmcInCloud()) && !sessionInformation.isMtaWorkingInMtaAccount()
                || !isSmcaaS() && !this.userBean.isSmcInCloud() && sessionInformation.isMtaWorkingInMtaAccount());
    }

    public String getSelectedNacType() {
        return selectedNacType;
    }

    public void setSelectedNacType(String selectedNacType) {
        this.selectedNacType = selectedNacType;
    }

    public List<SelectItem> getSelectableNacTypes() {
        return selectableNacTypes;
    }

    public List<CertInfo> getNacCertificates() {
        return nacCertificates;
    }

    /**
     * Replaces the working list; later uploads and removals act on the list passed in.
     */
    public void setNacCertificates(List<CertInfo> nacCertificates) {
        this.nacCertificates = nacCertificates;
    }

    public String getCiscoUsername() {
        return ciscoUsername;
    }

    public void setCiscoUsername(String ciscoUsername) {
        this.ciscoUsername = ciscoUsername;
    }

    public String getCiscoPasswordNew() {
        return ciscoPasswordNew;
    }

    public void setCiscoPasswordNew(String ciscoPasswordNew) {
        this.ciscoPasswordNew = ciscoPasswordNew;
    }

    public String getCiscoPasswordConfirm() {
        return ciscoPasswordConfirm;
    }

    public void setCiscoPasswordConfirm(String ciscoPasswordConfirm) {
        this.ciscoPasswordConfirm = ciscoPasswordConfirm;
    }

    public String getCiscoRedirectUrl() {
        return ciscoRedirectUrl;
    }

    public void setCiscoRedirectUrl(String ciscoRedirectUrl) {
        this.ciscoRedirectUrl = ciscoRedirectUrl;
    }

    public boolean isCiscoPasswordDontMatch() {
        return ciscoPasswordDontMatch;
    }

    public void setCiscoPasswordDontMatch(boolean ciscoPasswordDontMatch) {
        this.ciscoPasswordDontMatch = ciscoPasswordDontMatch;
    }

    public boolean isCiscoPasswordEqualLoginName() {
        return ciscoPasswordEqualLoginName;
    }

    public void setCiscoPasswordEqualLoginName(boolean ciscoPasswordEqualLoginName) {
        this.ciscoPasswordEqualLoginName = ciscoPasswordEqualLoginName;
    }

    public boolean isCiscoPasswordNotSet() {
        return ciscoPasswordNotSet;
    }

    public void setCiscoPasswordNotSet(boolean ciscoPasswordNotSet) {
        this.ciscoPasswordNotSet = ciscoPasswordNotSet;
    }

    public boolean isCiscoRedirectUrlNotSet() {
        return ciscoRedirectUrlNotSet;
    }

    public void setCiscoRedirectUrlNotSet(boolean ciscoRedirectUrlNotSet) {
        this.ciscoRedirectUrlNotSet = ciscoRedirectUrlNotSet;
    }

    public boolean isCiscoValid() {
        return ciscoValid;
    }

    public void setCiscoValid(boolean ciscoValid) {
        this.ciscoValid = ciscoValid;
    }

    public String getCiscoOldPwd() {
        return ciscoOldPwd;
    }

    public void setCiscoOldPwd(String ciscoOldPwd) {
        this.ciscoOldPwd = ciscoOldPwd;
    }

    public String getCheckpointUsername() {
        return checkpointUsername;
    }

    public void setCheckpointUsername(String checkpointUsername) {
        this.checkpointUsername = checkpointUsername;
    }

    public String getCheckpointPasswordNew() {
        return checkpointPasswordNew;
    }

    public void setCheckpointPasswordNew(String checkpointPasswordNew) {
        this.checkpointPasswordNew = checkpointPasswordNew;
    }

    public String getCheckpointPasswordConfirm() {
        return checkpointPasswordConfirm;
    }

    public void setCheckpointPasswordConfirm(String checkpointPasswordConfirm) {
        this.checkpointPasswordConfirm = checkpointPasswordConfirm;
    }

    public boolean isCheckpointPasswordDontMatch() {
        return checkpointPasswordDontMatch;
    }

    public void setCheckpointPasswordDontMatch(boolean checkpointPasswordDontMatch) {
        this.checkpointPasswordDontMatch = checkpointPasswordDontMatch;
    }

    public boolean isCheckpointPasswordEqualLoginName() {
        return checkpointPasswordEqualLoginName;
    }

    public void setCheckpointPasswordEqualLoginName(boolean checkpointPasswordEqualLoginName) {
        this.checkpointPasswordEqualLoginName = checkpointPasswordEqualLoginName;
    }

    public boolean isCheckpointPasswordNotSet() {
        return checkpointPasswordNotSet;
    }

    public void setCheckpointPasswordNotSet(boolean checkpointPasswordNotSet) {
        this.checkpointPasswordNotSet = checkpointPasswordNotSet;
    }

    public boolean isCheckpointValid() {
        return checkpointValid;
    }

    public void setCheckpointValid(boolean checkpointValid) {
        this.checkpointValid = checkpointValid;
    }

    public String getCheckpointOldPwd() {
        return checkpointOldPwd;
    }

    public void setCheckpointOldPwd(String checkpointOldPwd) {
        this.checkpointOldPwd = checkpointOldPwd;
    }

    public boolean isCiscoPasswordPresent() {
        return isCiscoPasswordPresent;
    }

    public void setCiscoPasswordPresent(boolean isCiscoPasswordPresent) {
        this.isCiscoPasswordPresent = isCiscoPasswordPresent;
    }

    public boolean isCheckpointPasswordPresent() {
        return isCheckpointPasswordPresent;
    }

    public void setCheckpointPasswordPresent(boolean isCheckpointPasswordPresent) {
        this.isCheckpointPasswordPresent = isCheckpointPasswordPresent;
    }

    /**
     * Returns the value cached in init, so it does not follow configuration changes during the
     * lifetime of the view.
     */
    public boolean isSmcaaS() {
        return this.smcaas;
    }

}
