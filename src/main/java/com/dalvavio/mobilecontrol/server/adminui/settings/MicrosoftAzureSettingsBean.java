/*
 * View-scoped JSF bean backing the Azure settings tab of the system setup page. On construction it
 * reads the current customer's Azure properties, decrypts the stored keystore password with a
 * customer-specific AES key, opens the Base64 keystore and caches its certificate and SHA-1
 * fingerprint. Action methods are guarded by the show or update rights checks: they create or
 * renew the certificate, save the application id, redirect to the admin consent page, or delete
 * every Azure property on unbind. Dialog flags are raised by on* methods and cleared by the
 * matching confirm or cancel methods. The registration wizard saves the application id and creates
 * a certificate if none is cached before moving on to the API access step.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings;

import com.dalvavio.mobilecontrol.server.adminui.azure.MicrosoftAzureSessionBean;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftAzureAuthenticationService;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.KeyStoreUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.SecureRandomStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertTools;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;
import org.primefaces.event.FlowEvent;

/**
 * Bean for {@code showSettings.xhtml}, azure settings tab
 */
@Named("microsoftAzureSettingsBean")
@ViewScoped
public class MicrosoftAzureSettingsBean implements Serializable {
    private static final long serialVersionUID = -5142915150656471830L;

    private static final Logger LOGGER = Logger.getLogger(MicrosoftAzureSettingsBean.class);

    /**
     * Client ids of the tab and wizard inputs that receive the invalid-GUID error message.
     */
    private static final String SYSTEM_SETUP_TAB_VIEW_FORM_SYSTEM_SETUP_TAB_VIEW_MICROSOFT_AZURE_APPLICATION_ID_INPUT =
        "systemSetupTabViewForm:systemSetupTabView:microsoftAzureApplicationIdInput";
    private static final String SYSTEM_SETUP_TAB_VIEW_FORM_SYSTEM_SETUP_TAB_VIEW_MICROSOFT_AZURE_WIZARD_APPLICATION_ID_INPUT =
        "systemSetupTabViewForm:systemSetupTabView:wizardApplicationIdInput";
    /**
     * Component refreshed by ajax when a save or certificate creation runs from the wizard rather
     * than from the tab.
     */
    private static final String SYSTEM_SETUP_TAB_VIEW_FORM_SYSTEM_SETUP_TAB_VIEW_MICROSOFT_AZURE_TAB =
        "systemSetupTabViewForm:systemSetupTabView:azureSettingsContent";

    /**
     * Wizard step ids; only the move from the first to the second triggers saving and certificate
     * creation.
     */
    private static final String APPLICATION_ID_TAB = "applicationIdTab";
    private static final String API_ACCESS_TAB = "apiAccessTab";

    private static final String MSG_USER_SETTINGS_MICROSOFT_AZURE_APPLICATION_ID_INVALID =
        "user_settings_microsoft_azure_application_id_invalid";
    /**
     * Right names passed to SecurityUtilities; update covers saving, renewing, authorizing and
     * unbinding, while show covers loading and download.
     */
    private static final String MS_AZURE_REGISTER_RIGHT = "MS_AZURE_SETTINGS_UPDATE";
    private static final String MS_AZURE_SHOW_RIGHT = "MS_AZURE_SETTINGS_SHOW";
    /**
     * Alias the key pair is stored under; updateCertificateData reads the first alias instead of
     * looking this one up.
     */
    private static final String MS_AZURE_CERT_ALIAS = "smc-azure";

    /**
     * The four keys read in init; the keystore is stored as Base64 and its password AES-encrypted
     * under the customer-specific key.
     */
    static final List<String> AZURE_CUSTOMER_PROPERTY_KEYS = Collections
        .unmodifiableList(Arrays.asList("microsoft.azure.applicationid",
            "microsoft.azure.tenantid", "microsoft.azure.keystore",
            "microsoft.azure.keystore.password"));

    @Inject
    protected FacesContextService facesContextService;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private CustomerDAO customerDAO;

    @Inject
    private MicrosoftAzureAuthenticationService azureService;

    @Inject
    private MicrosoftAzureSessionBean azureSession;

    @Inject
    private UserBean userBean;

    /**
     * Uppercase hex SHA-1 of the certificate's DER encoding; it stays null until a keystore has
     * been opened.
     */
    private String certificateFingerprint;
    /**
     * Null means no key exists; it drives isKeyExists, the authorize requirements and certificate
     * creation in the wizard.
     */
    X509Certificate azureCertificate;
    /**
     * Bound to the input through the setter and validated as a GUID before it is stored or used
     * for consent.
     */
    String applicationId;
    private String tenantId;
    /**
     * Built in init from the request's server name and passed as the return address when building
     * the admin consent URL.
     */
    private String signOnUrl;

    private boolean showRenewCertificateDialog;
    private boolean showAuthorizeDialog;
    private boolean showUnbindDialog;

    /**
     * show azure app registration wizard dialogue
     */
    private boolean showAzureRegistrationWizardDialog;

    /**
     * Init the bean
     */
    @PostConstruct
    public void init() {
        LOGGER.trace("init()");

        // Without the show right nothing is loaded and every field stays null.
        if (!checkShowMicrosoftAzureSettings()) {
            return;
        }

        // Secrets are kept in arrays rather than Strings so that the finally block can wipe them.
        char[] keystorePw = null;

        byte[] keystorePwBytes = null;
        byte[] aesKey = null;

        try {
            // One query fetches all four keys; a key that is not stored gives null from get.
            Map<String, String> properties = customerDAO.listCustomerPropertiesByKeys(sessionInformation.getCurrentCustomerId(), AZURE_CUSTOMER_PROPERTY_KEYS);
            String keystorePwEnc = properties.get("microsoft.azure.keystore.password");

            // The keystore is opened only when an encrypted password is stored; otherwise the
            // certificate stays null while the application and tenant ids are still loaded.
            if(StringUtils.isNotEmpty(keystorePwEnc)) {
                // Same per-customer key that createCertificate uses to encrypt, so the stored
                // password decrypts to the one the keystore was written with.
                aesKey = config.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());

                String keystoreB64 = properties.get("microsoft.azure.keystore");

                keystorePwBytes = AES.decodeAndDecrypt(keystorePwEnc, aesKey);
                // UTF-8 conversion mirrors charsToBytes in createCertificate.
                keystorePw = CommonUtilities.bytesToChar(keystorePwBytes, StandardCharsets.UTF_8);

                updateCertificateData(KeyStoreUtils.openKeystoreB64(keystoreB64, keystorePw));
            }

            applicationId = properties.get("microsoft.azure.applicationid");
            tenantId = properties.get("microsoft.azure.tenantid");
            // The callback is https on the host name of the current request plus the path
            // /admin/azurecallback.
            signOnUrl = "https://"
                + facesContextService.getFacesContext().getExternalContext().getRequestServerName() + "/admin"
                + "/azurecallback";

        } catch (Exception e) {
            LOGGER.error("Failed to load azure settings", e);
            facesContextService.displayErrorOccuredMessage();
        } finally {
            // Runs on success and failure alike, wiping the AES key and password copies; when the
            // keystore branch was skipped the arrays are still null.
            CommonUtilities.clearByteArrays(aesKey, keystorePwBytes);
            CommonUtilities.clearCharArrays(keystorePw);
        }
    }

    /**
     * check if the user has rights to show azure settings
     *
     * @return true if the user has sufficient rights
     */
    public boolean checkShowMicrosoftAzureSettings() {
        // All three must hold: not the isMtaWorkingInMtaAccount case, the show right, and
        // userBean.isSmcAvailable().
        return !sessionInformation.isMtaWorkingInMtaAccount()
            && SecurityUtilities.hasUserSufficientRights(MS_AZURE_SHOW_RIGHT) && userBean.isSmcAvailable();
    }

    /**
     * check if the user has rights to update azure settings
     *
     * @return true if the user has sufficient rights
     */
    public boolean checkUpdateMicrosoftAzureSettings() {
        return !sessionInformation.isMtaWorkingInMtaAccount()
            && SecurityUtilities.hasUserSufficientRights(MS_AZURE_REGISTER_RIGHT) && userBean.isSmcAvailable();
    }

    /**
     * checks if all the conditions are met to authorize via azure
     *
     * @return true if all conditions are met
     */
    public boolean checkAuthorizeRequirements() {
        // Besides the update right, this needs a GUID-shaped application id and a loaded
        // certificate.
        return checkUpdateMicrosoftAzureSettings() && CommonUtilities.isValidGuid(applicationId)
            && azureCertificate != null;
    }

    /**
     * checks if all the conditions are met to unbind from azure
     *
     * @return true if all conditions are met
     */
    public boolean checkUnbindRequirements() {
        // The first operand is also checked inside checkAuthorizeRequirements, so the result
        // equals checkAuthorizeRequirements().
        return checkUpdateMicrosoftAzureSettings() && checkAuthorizeRequirements();
    }

    /**
     * create a new azure certificate
     *
     * @param fromUi if called from azure settings tab
     */
    public void createCertificate(boolean fromUi) {
        LOGGER.trace("createCertificate()");

        if (!checkUpdateMicrosoftAzureSettings()) {
            SecurityUtilities.rejectRequest();
        }

        char[] keystorePw = null;

        byte[] keystorePwBytes = null;
        byte[] aesKey = null;

        try {
            // Fresh 20-character alphanumeric password for every new keystore.
            keystorePw = SecureRandomStringUtils.randomAlphanumeric(20).toCharArray();

            KeyStore keystore = KeyStoreUtils.createNewKeystore(keystorePw);
            // Subject and issuer share one name: CN is the normalized customer name, OU and O are
            // fixed. Validity days and key size come from the system configuration.
            String distinguishedName = "CN="
                + CustomerUtils.normalizeCustomerNameForCertificateUsage(sessionInformation.getCurrentCustomerName())
                + ", OU=smc-azure, O=smc";

            CertTools.createNewKeyPair(keystore, MS_AZURE_CERT_ALIAS, distinguishedName, distinguishedName,
                config.getCoreMsAzureCertValidityDays(), keystorePw, config.getCoreMsAzureCertKeySize());

            Map<String, String> keyValuePairs = new HashMap<>();
            aesKey = config.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
            keystorePwBytes = CommonUtilities.charsToBytes(keystorePw, StandardCharsets.UTF_8);

            // Keystore and encrypted password are written together in the layout init expects;
            // this replaces any earlier keystore, which is how a renewal discards the old
            // certificate.
            keyValuePairs.put("microsoft.azure.keystore", KeyStoreUtils.keystoreToB64(keystore, keystorePw));
            keyValuePairs.put("microsoft.azure.keystore.password", AES.encryptAndEncode(keystorePwBytes, aesKey));

            customerDAO.insertOrUpdateCustomerProperties(sessionInformation.getCurrentCustomer(), keyValuePairs, sessionInformation.getLoggedInUserName());

            // Refreshes the cached certificate and fingerprint so the page shows the new key
            // without reloading the bean.
            updateCertificateData(keystore);

            // The tab call shows a saved message, while the wizard call instead re-renders the
            // Azure tab content by ajax.
            if(fromUi) {
                facesContextService.displayGeneralModificationsSavedMessage();
            } else {
                PrimeFaces.current().ajax().update(SYSTEM_SETUP_TAB_VIEW_FORM_SYSTEM_SETUP_TAB_VIEW_MICROSOFT_AZURE_TAB);
            }

        } catch (CertificateException e) {
            LOGGER.error("Failed creating new keystore for azure", e);
            facesContextService.displayErrorOccuredMessage();
        } catch (EncryptionException e) {
            LOGGER.error("Failed encrypting keystore password for azure", e);
            facesContextService.displayErrorOccuredMessage();
        } catch (KeyStoreException e) {
            LOGGER.error("Failed to get certificate of new keystore for azure", e);
            facesContextService.displayErrorOccuredMessage();
        } finally {
            CommonUtilities.clearByteArrays(aesKey, keystorePwBytes);
            CommonUtilities.clearCharArrays(keystorePw);
        }
    }

    /**
     * Offer certificate for download
     */
    public void onDownloadCertificate() {
        LOGGER.trace("onDownloadCertificate()");

        if (!checkShowMicrosoftAzureSettings()) {
            SecurityUtilities.rejectRequest();
        }

        if (azureCertificate != null) {
            HttpServletResponse response = (HttpServletResponse) facesContextService.getFacesContext()
                .getExternalContext().getResponse();
            FacesContext context = facesContextService.getFacesContext();

            // The DER bytes go straight into the servlet response, and responseComplete stops JSF
            // from rendering page markup after them.
            try (OutputStream out = response.getOutputStream()) {
                response.setContentType("application/x-x509-ca-cert");

                String dispo;
                // Cloud setups name the file microsoft_azure_central_<customer>.cer; other setups
                // add the server FQDN as microsoft_azure_<fqdn>_<customer>.cer.
                if (userBean.isSmcInCloud()) {
                    dispo = "attachment;filename=\"microsoft_azure_central_"
                        + sessionInformation.getCurrentCustomerName() + ".cer\"";
                } else {
                    dispo = "attachment;filename=\"microsoft_azure_" + config.getCoreServerFqdn() + "_"
                        + sessionInformation.getCurrentCustomerName() + ".cer\"";
                }

                response.setHeader("Content-Disposition", dispo);
                out.write(azureCertificate.getEncoded());

                context.responseComplete();
            } catch (Exception e) {
                LOGGER.error("could not offer microsoft azure certificate for download", e);
                facesContextService.displayErrorOccuredMessage();
            }
        } else {
            // No certificate is loaded, so there is nothing to download.
            facesContextService.displayErrorOccuredMessage();
        }
    }

    /**
     * Renew certificate. Called if the user presses the renew button
     */
    public void onRenewCertificate() {
        LOGGER.trace("onRenewCertificate()");

        if (!checkUpdateMicrosoftAzureSettings()) {
            SecurityUtilities.rejectRequest();
            return;
        }

        // Only opens the confirmation; the certificate is replaced in onConfirmRenewCertificate.
        showRenewCertificateDialog = true;
    }

    /**
     * Renew certificate. Called if the user accepted the confirmation.
     */
    public void onConfirmRenewCertificate() {
        LOGGER.trace("onConfirmRenewCertificate()");

        // Cleared before the rights check so the dialog closes even when the request is rejected.
        showRenewCertificateDialog = false;

        if (!checkUpdateMicrosoftAzureSettings()) {
            SecurityUtilities.rejectRequest();
            return;
        }

        // Passing true makes createCertificate show the saved message instead of an ajax tab
        // update.
        createCertificate(true);
    }

    /**
     * recertificate was cancelled
     */
    public void onCancelRenewCertificate() {
        LOGGER.trace("onCancelRenewCertificate()");
        showRenewCertificateDialog = false;
    }

    /**
     * saves the current azure settings
     *
     * @param fromUi if called from settings tab
     */
    public void onSaveMicrosoftAzureSettings(boolean fromUi) {
        LOGGER.trace("onSaveMicrosoftAzureSettings()");

        if (!checkUpdateMicrosoftAzureSettings()) {
            SecurityUtilities.rejectRequest();
            return;
        }

        // An invalid id is reported on the tab input and nothing is stored.
        if (!CommonUtilities.isValidGuid(applicationId)) {
            facesContextService.addErrorToComponent(
                SYSTEM_SETUP_TAB_VIEW_FORM_SYSTEM_SETUP_TAB_VIEW_MICROSOFT_AZURE_APPLICATION_ID_INPUT,
                MSG_USER_SETTINGS_MICROSOFT_AZURE_APPLICATION_ID_INVALID);
            return;
        }

        Map<String, String> keyValuePairs = new HashMap<>();

        // Only the application id is written; tenant id and keystore properties are left
        // untouched.
        keyValuePairs.put("microsoft.azure.applicationid", applicationId);

        try {
            customerDAO.insertOrUpdateCustomerProperties(sessionInformation.getCurrentCustomer(), keyValuePairs, sessionInformation.getLoggedInUserName());
            if(fromUi) {
                facesContextService.displayGeneralModificationsSavedMessage();
            } else {
                PrimeFaces.current().ajax().update(SYSTEM_SETUP_TAB_VIEW_FORM_SYSTEM_SETUP_TAB_VIEW_MICROSOFT_AZURE_TAB);
            }
        } catch (PersistenceOperationException | ConcurrentModificationException e) {
            LOGGER.error("could not save microsoft azure application id", e);
            facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * Show the authorization dialog if {@link #checkAuthorizeRequirements()} returns true. If you only want
     * to find out if you should call this method, call {@link #checkAuthorizeRequirements()}
     */
    public void onAuthorize() {
        LOGGER.trace("onAuthorize()");

        if (!checkUpdateMicrosoftAzureSettings()) {
            SecurityUtilities.rejectRequest();
        }

        // The dialog opens only when the id is a valid GUID and a certificate is loaded; otherwise
        // the call does nothing.
        if (checkAuthorizeRequirements()) {
            showAuthorizeDialog = true;
        }
    }

    /**
     * Authorize current application registration with azure
     *
     * @throws IOException if the redirect to the admin consent page fails
     */
    public void onConfirmAuthorize() throws IOException {
        LOGGER.trace("onConfirmAuthorize()");

        showAuthorizeDialog = false;

        if (!checkUpdateMicrosoftAzureSettings()) {
            SecurityUtilities.rejectRequest();
        }

        // Leaves the page for the consent URL built from the application id, a new state value
        // from the session bean and the computed callback URL.
        facesContextService.getFacesContext().getExternalContext().redirect(
            azureService.getAdminConsentUrl(applicationId, azureSession.createNewState(), signOnUrl));
    }

    /**
     * authorization was cancelled
     */
    public void onCancelAuthorize() {
        LOGGER.trace("onCancelAuthorize()");
        showAuthorizeDialog = false;
    }

    /**
     * Show the confirmation dialog for unbinding from azure.
     */
    public void onUnbind() {
        LOGGER.trace("onUnbind()");
        // No rights check here; it happens in onConfirmUnbind.
        showUnbindDialog = true;
    }

    public void onConfirmUnbind() {
        LOGGER.trace("onConfirmUnbind()");

        if(!checkUpdateMicrosoftAzureSettings()) {
            SecurityUtilities.rejectRequest();
            return;
        }

        // The flag is cleared only after the rights check passes.
        showUnbindDialog = false;

        try {
            // The LIKE pattern removes every customer property whose key starts with
            // "microsoft.azure.", which covers all four keys. The Azure session is then
            // invalidated, the user bean refreshed, and the view returns to the azure tab.
            customerDAO
                .deleteAllPropertiesLike(sessionInformation.getCurrentCustomerId(), "microsoft.azure.%");

            azureSession.invalidateSession();

            userBean.refresh();
            facesContextService.displayGeneralModificationsSavedMessage();
            Utilities.navigateToPageNoRedirect("/content/settings/system_setup/showSettings.xhtml?tab=azure");
        } catch (PersistenceOperationException | ConcurrentModificationException e) {
            LOGGER.error("Microsoft Azure unbind failed", e);
            facesContextService.displayErrorOccuredMessage();
        }
    }

    /**
     * unbind was cancelled
     */
    public void onCancelUnbind() {
        LOGGER.trace("onCancelUnbind()");
        showUnbindDialog = false;
    }

    /**
     * Updates certificate and fingerprint data
     *
     * @param keystore
     *            the keystore to update the data from
     *
     * @throws KeyStoreException
     * @throws CertificateEncodingException
     */
    void updateCertificateData(KeyStore keystore) throws KeyStoreException, CertificateEncodingException {
        // Takes the first alias from the enumeration; keystores created by createCertificate hold
        // only the one entry. An empty keystore makes nextElement throw.
        azureCertificate = (X509Certificate) keystore.getCertificate(keystore.aliases().nextElement());
        // Fingerprint is SHA-1 over the DER encoding, rendered as uppercase hex.
        certificateFingerprint = AdditionalStringUtils.byteToHexStr(DigestUtils.sha1(azureCertificate.getEncoded()))
            .toUpperCase();
    }

    /**
     * Strip the tenant id from a urlString consisting of something like https://xxx.yyy.zz/tenant-id/xxx/yyy/zz/
     * 
     * @param urlString
     * @return the tenant id
     * @throws MalformedURLException
     */
    String stripTenantId(String urlString) throws MalformedURLException {
        // Splitting the path "/abc/def/" on "/" gives ["", "abc", "def"], so index 1 is the first
        // segment "abc". A path of "" or "/" leaves no index 1 and throws
        // ArrayIndexOutOfBoundsException.
        return new URL(urlString).getPath().split("/")[1];
    }

    /**
     * Shows an wizard to setup Azure
     */
    public void onShowAzureRegistrationWizard() {
        showAzureRegistrationWizardDialog = true;
    }

    /**
     * Handle clicks on wizard next/back buttons
     * 
     * @param event
     *            the FlowEvent triggered by next/back buttons.
     * @return the step to show next
     */
    public String handleAzureRegistrationWizardFlow(FlowEvent event) {
        LOGGER.trace("handleAzureRegistrationWizardFlow()");

        // Only the forward move from the application id step to the API access step is
        // intercepted; back moves and other steps pass through unchanged.
        if(APPLICATION_ID_TAB.equals(event.getOldStep()) && API_ACCESS_TAB.equals(event.getNewStep())) {
            return handleStepAfterApplicationId(event);
        } else {
            return event.getNewStep();
        }
    }

    /**
     * Store the application id entered an generate certificate if not existing
     * @param event the wizard flow event
     * @return the old step if the application id is invalid, otherwise the new step
     */
    public String handleStepAfterApplicationId(FlowEvent event) {
        if (!CommonUtilities.isValidGuid(applicationId)) {
            facesContextService.addErrorToComponent(
                SYSTEM_SETUP_TAB_VIEW_FORM_SYSTEM_SETUP_TAB_VIEW_MICROSOFT_AZURE_WIZARD_APPLICATION_ID_INPUT,
                MSG_USER_SETTINGS_MICROSOFT_AZURE_APPLICATION_ID_INVALID);
            // Returning the old step keeps the wizard on the id page with the error shown.
            return event.getOldStep();
        }

        // Called with false, so success re-renders the tab by ajax. Its own GUID check passes,
        // since the id was just validated.
        onSaveMicrosoftAzureSettings(false);

        // If the key is not initially created, we create it now.
        if (azureCertificate == null) {
            // An existing certificate is kept; replacing it goes only through the renew dialog.
            createCertificate(false);
        }
        return event.getNewStep();
    }

    /**
     * Handle final button on app registration wizard. Simply close the dialogue and return back to system setup
     */
    public void onCloseAzureRegistrationWizard() {
        showAzureRegistrationWizardDialog = false;
    }

    /*
     * Getters/setters
     */

    public String getCertificateFingerprint() {
        return certificateFingerprint;
    }

    public boolean isKeyExists() {
        return azureCertificate != null;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * Both date getters return null when no certificate is loaded, so the view must handle null.
     */
    public Date getCertificateStartDate() {
        if (isKeyExists()) {
            return azureCertificate.getNotBefore();
        } else {
            return null;
        }
    }

    public Date getCertificateExpiryDate() {
        if (isKeyExists()) {
            return azureCertificate.getNotAfter();
        } else {
            return null;
        }
    }

    public String getSignOnUrl() {
        return signOnUrl;
    }

    /**
     * Overrides the callback URL computed in init; onConfirmAuthorize passes whatever value is
     * held here.
     */
    public void setSignOnUrl(String signOnUrl) {
        this.signOnUrl = signOnUrl;
    }

    public boolean isShowRenewCertificateDialog() {
        return showRenewCertificateDialog;
    }

    public void setShowRenewCertificateDialog(boolean showRenewCertificateDialog) {
        this.showRenewCertificateDialog = showRenewCertificateDialog;
    }

    public boolean isShowAuthorizeDialog() {
        return showAuthorizeDialog;
    }

    public void setShowAuthorizeDialog(boolean showAuthorizeDialog) {
        this.showAuthorizeDialog = showAuthorizeDialog;
    }

    public String getTenantId() {
        return tenantId;
    }

    public boolean isShowUnbindDialog() {
        return showUnbindDialog;
    }

    public void setShowUnbindDialog(boolean showUnbindDialog) {
        this.showUnbindDialog = showUnbindDialog;
    }

    public boolean isShowAzureRegistrationWizardDialog() {
        return showAzureRegistrationWizardDialog;
    }

    public void setShowAzureRegistrationWizardDialog(boolean showAzureRegistrationWizardDialog) {
        this.showAzureRegistrationWizardDialog = showAzureRegistrationWizardDialog;
    }
}
