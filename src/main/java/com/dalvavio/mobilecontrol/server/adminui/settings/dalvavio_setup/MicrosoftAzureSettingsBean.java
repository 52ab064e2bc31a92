/*
 * Backs the admin UI view where a customer's Microsoft Azure integration is set up. When the view
 * is created, it reads the customer's stored application id, tenant id and encrypted keystore. On
 * request it generates and persists a new key pair, offers the certificate for download, saves the
 * application id, redirects to the admin consent page, or deletes all Azure properties to unbind.
 * Each change is gated by the update right, while dialogs are driven by boolean fields the view
 * reads through getters. The wizard flow handler tracks the step index and button visibility; when
 * leaving the application id step it validates and saves the id and creates a certificate if none
 * exists. The keystore password is random and stored AES-encrypted with a customer-specific key,
 * and plaintext key and password arrays are wiped in finally blocks.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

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
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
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
import java.util.ArrayList;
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

@Named("microsoftAzureSettingsBean")
@ViewScoped
public class MicrosoftAzureSettingsBean implements Serializable
{
    private static final long serialVersionUID = -5142915150656471830L;
    private static final Logger LOGGER = Logger.getLogger(MicrosoftAzureSettingsBean.class);

    /**
     * Client id of the application id input on the main settings tab; onSaveMicrosoftAzureSettings
     * attaches the invalid-id error here, while the wizard uses its own input id below.
     */
    private static final String SYSTEM_SETUP_TAB_VIEW_FORM_SYSTEM_SETUP_TAB_VIEW_MICROSOFT_AZURE_APPLICATION_ID_INPUT =
            "dalvavioSettingsForm:dalvavioSetupTabView:microsoftAzureApplicationIdInput";

    /**
     * Client ID of the application id input within the wizard.
     */
    public static final String SYSTEM_SETUP_TAB_VIEW_FORM_SYSTEM_SETUP_TAB_VIEW_MICROSOFT_AZURE_WIZARD_APPLICATION_ID_INPUT =
            "dalvavioSettingsForm:dalvavioSetupTabView:wizardApplicationIdInput";

    /**
     * Client id of the Azure settings container that is refreshed by ajax when a save or
     * certificate creation is triggered from the wizard rather than directly from the UI.
     */
    private static final String SYSTEM_SETUP_TAB_VIEW_FORM_SYSTEM_SETUP_TAB_VIEW_MICROSOFT_AZURE_TAB =
            "dalvavioSettingsForm:dalvavioSetupTabView:azureSettingsContent";

    /**
     * IDs of the azure wizard tabs.
     * These ids are linked with entries in the message bundle. When changing IDs,
     * please ensure that the entry in the message bundle still matches.
     */
    public static final String APP_REG_TAB = "appRegistrationTab";
    /**
     * The remaining step ids are compared with FlowEvent steps in
     * handleAzureRegistrationWizardFlow, where they map in order to stepsActiveIndex values 0 to
     * 4.
     */
    private static final String APPLICATION_ID_TAB = "applicationIdTab";
    private static final String API_ACCESS_TAB = "apiAccessTab";
    private static final String FEDERATED_USER_LOGIN_TAB = "federatedUserLoginTab";
    private static final String PERMISSIONS_TAB = "permissionsTab";

    /**
     * Localized messages
     */
    private static final String MSG_USER_SETTINGS_MICROSOFT_AZURE_APPLICATION_ID_INVALID = "user_settings_microsoft_azure_application_id_invalid";

    /**
     * Administrator rights
     */
    private static final String MS_AZURE_REGISTER_RIGHT = "MS_AZURE_SETTINGS_UPDATE";
    /**
     * Needed to view the settings; every change additionally requires the update right above.
     */
    private static final String MS_AZURE_SHOW_RIGHT = "MS_AZURE_SETTINGS_SHOW";

    /**
     * Alias under which createCertificate stores the key pair; updateCertificateData takes the
     * first alias listed rather than looking up this name.
     */
    private static final String MS_AZURE_CERT_ALIAS = "smc-azure";

    /**
     * The four customer property keys loaded in init; createCertificate writes the two keystore
     * keys and onSaveMicrosoftAzureSettings writes the application id. Wrapped as unmodifiable so
     * callers can't change the key set.
     */
    static final List<String> AZURE_CUSTOMER_PROPERTY_KEYS = Collections.unmodifiableList(
            Arrays.asList(
                    "microsoft.azure.applicationid",
                    "microsoft.azure.tenantid",
                    "microsoft.azure.keystore",
                    "microsoft.azure.keystore.password"
            )
    );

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

    @Inject
    private PrimeFaces primeFaces;

    @Inject
    private SystemProperties systemProperties;

    /**
     * Upper-case hex SHA-1 of the DER-encoded certificate, set together with azureCertificate by
     * updateCertificateData.
     */
    private String certificateFingerprint;
    /**
     * Null means no key exists yet, which makes checkAuthorizeRequirements false and makes the
     * wizard create a certificate.
     */
    X509Certificate azureCertificate;
    /**
     * Bound to the application id inputs; it must be a valid GUID before it is saved or used to
     * build the consent URL.
     */
    String applicationId;
    private String tenantId;
    /**
     * Return address passed to the consent URL in onConfirmAuthorize, built in init from the
     * request host.
     */
    private String signOnUrl;
    private String federatedSsoUrl;
    private boolean showRenewCertificateDialog;
    private boolean showAuthorizeDialog;
    private boolean showUnbindDialog;
    private boolean showUnbindNotPossibleDialog;
    private boolean showAzureRegistrationWizardDialog;
    /**
     * Cached in init; in the central UI the federated login step is left out, which shifts the
     * permissions step index and shortens getWizardSteps.
     */
    private boolean isCentralUI;

    private boolean showWizardBack;
    private boolean showWizardNext;
    /**
     * Zero-based index of the highlighted entry in getWizardSteps, so each value set here must
     * match a position in that list.
     */
    protected int stepsActiveIndex;

    /**
     * Loads the customer's Azure settings once per view. When the user lacks the show right it
     * returns at once and leaves every field at its default. If an encrypted password is stored,
     * it is decrypted with the customer-specific AES key and used to open the base64 keystore,
     * which fills the certificate and fingerprint. The application id and tenant id are read even
     * when there is no keystore. Any failure is logged and shown as a generic error, and the key
     * and password arrays are wiped whether or not an error occurs.
     */
    @PostConstruct
    public void init()
    {
        LOGGER.trace("init()");

        if (!checkShowMicrosoftAzureSettings())
        {
            return;
        }

        isCentralUI = systemProperties.isCentralUI();

        char[] keystorePw = null;
        byte[] keystorePwBytes = null;
        byte[] aesKey = null;
        try
        {
            Map<String, String> properties = customerDAO.listCustomerPropertiesByKeys(sessionInformation.getCurrentCustomerId(), AZURE_CUSTOMER_PROPERTY_KEYS);

            String keystorePwEnc = properties.get("microsoft.azure.keystore.password");
            // The keystore is opened only when a password is stored; isNotEmpty treats a missing
            // and an empty value alike, so either case leaves azureCertificate null.
            if (StringUtils.isNotEmpty(keystorePwEnc))
            {
                // decrypt keystore password
                aesKey = config.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());

                String keystoreB64 = properties.get("microsoft.azure.keystore");
                keystorePwBytes = AES.decodeAndDecrypt(keystorePwEnc, aesKey);
                // The KeyStore API takes the password as chars, so the decrypted UTF-8 bytes are
                // converted before opening.
                keystorePw = CommonUtilities.bytesToChar(keystorePwBytes, StandardCharsets.UTF_8);

                updateCertificateData(KeyStoreUtils.openKeystoreB64(keystoreB64, keystorePw));
            }

            applicationId = properties.get("microsoft.azure.applicationid");
            tenantId = properties.get("microsoft.azure.tenantid");

            // Both URLs take the host name from the current request, so they follow whatever host
            // the admin used to reach the UI; the scheme is always https.
            signOnUrl = "https://" + facesContextService.getFacesContext().getExternalContext().getRequestServerName() + "/admin/azurecallback";
            federatedSsoUrl = "https://" + facesContextService.getFacesContext().getExternalContext().getRequestServerName() + "/azure-assertions";
        }
        catch (Exception e)
        {
            LOGGER.error("Failed to load azure settings", e);
            facesContextService.displayErrorOccuredMessage();
        }
        finally
        {
            // The clear helpers run even when the arrays are still null, as happens when no
            // password is stored.
            CommonUtilities.clearByteArrays(aesKey, keystorePwBytes);
            CommonUtilities.clearCharArrays(keystorePw);
        }

        // Each new view starts the wizard indicator at its first step.
        stepsActiveIndex = 0;
    }

    public String getFederatedSsoUrl()
    {
        return federatedSsoUrl;
    }

    public void setFederatedSsoUrl(String federatedSsoUrl)
    {
        this.federatedSsoUrl = federatedSsoUrl;
    }

    /**
     * Checks if the current session is allowed to show any data.
     *
     * @return true when user is allowed to see the data
     */
    public boolean checkShowMicrosoftAzureSettings()
    {
        // Denied whenever isMtaWorkingInMtaAccount is true, regardless of the user's rights;
        // checkUpdateMicrosoftAzureSettings applies the same condition.
        return !sessionInformation.isMtaWorkingInMtaAccount() && SecurityUtilities.hasUserSufficientRights(MS_AZURE_SHOW_RIGHT);
    }

    /**
     * Checks if the current session is allowed to save changes.
     *
     * @return true when user is allowed to save changes
     */
    public boolean checkUpdateMicrosoftAzureSettings()
    {
        return !sessionInformation.isMtaWorkingInMtaAccount() && SecurityUtilities.hasUserSufficientRights(MS_AZURE_REGISTER_RIGHT);
    }

    /**
     * True only with the update right, a GUID application id and a loaded certificate; for
     * example, a valid id with no certificate yet gives false.
     */
    public boolean checkAuthorizeRequirements()
    {
        return checkUpdateMicrosoftAzureSettings() && CommonUtilities.isValidGuid(applicationId) && azureCertificate != null;
    }

    /**
     * Gives the same result as checkAuthorizeRequirements, since that method already includes the
     * update-right check.
     */
    public boolean checkUnbindRequirements()
    {
        return checkUpdateMicrosoftAzureSettings() && checkAuthorizeRequirements();
    }

    /**
     * Builds a fresh keystore with a 20-character random alphanumeric password and adds a key pair
     * under the alias, using validity days and key size from config. It then stores the base64
     * keystore and the AES-encrypted password as customer properties in one call. This replaces
     * any stored keystore, which is how renewal works. fromUi chooses between a saved message and
     * an ajax refresh of the settings tab for wizard calls. The password and key arrays are wiped
     * in finally.
     */
    public void createCertificate(boolean fromUi)
    {
        LOGGER.trace("createCertificate()");

        if (!checkUpdateMicrosoftAzureSettings())
        {
            // The request is rejected and nothing is created.
            SecurityUtilities.rejectRequest();
            return;
        }

        char[] keystorePw = null;
        byte[] keystorePwBytes = null;
        byte[] aesKey = null;
        try
        {
            // create new password
            keystorePw = SecureRandomStringUtils.randomAlphanumeric(20).toCharArray();

            // create new keystore
            KeyStore keystore = KeyStoreUtils.createNewKeystore(keystorePw);

            // create new certificate within the keystore
            String distinguishedName = "CN=" + CustomerUtils.normalizeCustomerNameForCertificateUsage(sessionInformation.getCurrentCustomerName()) + ", OU=smc-azure, O=smc";

            CertTools.createNewKeyPair(keystore, MS_AZURE_CERT_ALIAS, distinguishedName,
                    distinguishedName, config.getCoreMsAzureCertValidityDays(), keystorePw,
                    config.getCoreMsAzureCertKeySize());

            // store new keystore to database
            Map<String, String> keyValuePairs = new HashMap<>();

            // encrypt keystore password
            aesKey = config.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
            // Encoded as UTF-8, the same charset init uses when converting the decrypted bytes
            // back to chars.
            keystorePwBytes = CommonUtilities.charsToBytes(keystorePw, StandardCharsets.UTF_8);

            keyValuePairs.put("microsoft.azure.keystore", KeyStoreUtils.keystoreToB64(keystore, keystorePw));
            keyValuePairs.put("microsoft.azure.keystore.password", AES.encryptAndEncode(keystorePwBytes, aesKey));

            // Keystore and encrypted password are written in one call, so the stored password
            // belongs to the stored keystore.
            customerDAO.insertOrUpdateCustomerProperties(sessionInformation.getCurrentCustomer(), keyValuePairs, sessionInformation.getLoggedInUserName());

            // refresh UI
            updateCertificateData(keystore);
            if (fromUi)
            {
                facesContextService.displayGeneralModificationsSavedMessage();
            }
            else
            {
                primeFaces.ajax().update(SYSTEM_SETUP_TAB_VIEW_FORM_SYSTEM_SETUP_TAB_VIEW_MICROSOFT_AZURE_TAB);
            }
        }
        catch (CertificateException e)
        {
            LOGGER.error("Failed creating new keystore for azure", e);
            facesContextService.displayErrorOccuredMessage();
        }
        catch (EncryptionException e)
        {
            LOGGER.error("Failed encrypting keystore password for azure", e);
            facesContextService.displayErrorOccuredMessage();
        }
        catch (KeyStoreException e)
        {
            LOGGER.error("Failed to get certificate of new keystore for azure", e);
            facesContextService.displayErrorOccuredMessage();
        }
        finally
        {
            CommonUtilities.clearByteArrays(aesKey, keystorePwBytes);
            CommonUtilities.clearCharArrays(keystorePw);
        }
    }

    /**
     * Writes the DER-encoded certificate straight to the servlet response as a .cer attachment.
     * The file name contains the customer name, plus the server FQDN when not running in the
     * cloud. Without a certificate, only a generic error message is shown.
     */
    public void onDownloadCertificate()
    {
        LOGGER.trace("onDownloadCertificate()");
        if (!checkShowMicrosoftAzureSettings())
        {
            SecurityUtilities.rejectRequest();
        }
        if (azureCertificate != null)
        {
            HttpServletResponse response = (HttpServletResponse) facesContextService.getFacesContext().getExternalContext().getResponse();

            FacesContext context = facesContextService.getFacesContext();
            try (OutputStream out = response.getOutputStream())
            {
                response.setContentType("application/x-x509-ca-cert");
                final String dispo;
                if (userBean.isSmcInCloud())
                {
                    dispo = "attachment;filename=\"microsoft_azure_central_" + sessionInformation.getCurrentCustomerName() + ".cer\"";
                }
                else
                {
                    dispo = "attachment;filename=\"microsoft_azure_" + config.getCoreServerFqdn() + "_" + sessionInformation.getCurrentCustomerName() + ".cer\"";
                }
                response.setHeader("Content-Disposition", dispo);

                out.write(azureCertificate.getEncoded());
                // this is the important part, otherwise faces servlet wants to navigate
                // and throws an unavoidable FacesException (causing stack traces in logs)
                context.responseComplete();
            }
            catch (Exception e)
            {
                LOGGER.error("could not offer microsoft azure certificate for download", e);
                facesContextService.displayErrorOccuredMessage();
            }
        }
        else
        {
            facesContextService.displayErrorOccuredMessage();
        }
    }

    /**
     * Only opens the confirmation dialog; the actual renewal happens in onConfirmRenewCertificate.
     */
    public void onRenewCertificate()
    {
        LOGGER.trace("onRenewCertificate()");
        if (!checkUpdateMicrosoftAzureSettings())
        {
            SecurityUtilities.rejectRequest();
            return;
        }

        showRenewCertificateDialog = true;
    }

    public void onConfirmRenewCertificate()
    {
        LOGGER.trace("onConfirmRenewCertificate()");
        // The flag is reset before the rights check, so the dialog closes even when the request is
        // rejected.
        showRenewCertificateDialog = false;

        if (!checkUpdateMicrosoftAzureSettings())
        {
            SecurityUtilities.rejectRequest();
            return;
        }

        // Renewal is a full new certificate creation that overwrites the stored keystore and
        // password.
        createCertificate(true);
    }

    public void onCancelRenewCertificate()
    {
        LOGGER.trace("onCancelRenewCertificate()");
        showRenewCertificateDialog = false;
    }

    /**
     * Persists only the application id; the tenant id is never written here. An invalid GUID adds
     * an error to the settings-tab input and saves nothing. fromUi has the same meaning as in
     * createCertificate. Save failures become a global could_not_save message instead of
     * propagating.
     */
    public void onSaveMicrosoftAzureSettings(boolean fromUi)
    {
        LOGGER.trace("onSaveMicrosoftAzureSettings()");

        if (!checkUpdateMicrosoftAzureSettings())
        {
            SecurityUtilities.rejectRequest();
            return;
        }

        // check received application id if valid
        if (!CommonUtilities.isValidGuid(applicationId))
        {
            facesContextService.addErrorToComponent(SYSTEM_SETUP_TAB_VIEW_FORM_SYSTEM_SETUP_TAB_VIEW_MICROSOFT_AZURE_APPLICATION_ID_INPUT, MSG_USER_SETTINGS_MICROSOFT_AZURE_APPLICATION_ID_INVALID);
            return;
        }

        Map<String, String> keyValuePairs = new HashMap<>();
        keyValuePairs.put("microsoft.azure.applicationid", applicationId);

        try
        {
            customerDAO.insertOrUpdateCustomerProperties(sessionInformation.getCurrentCustomer(), keyValuePairs, sessionInformation.getLoggedInUserName());

            // refresh UI
            if (fromUi)
            {
                facesContextService.displayGeneralModificationsSavedMessage();
            }
            else
            {
                primeFaces.ajax().update(SYSTEM_SETUP_TAB_VIEW_FORM_SYSTEM_SETUP_TAB_VIEW_MICROSOFT_AZURE_TAB);
            }
        }
        catch (PersistenceOperationException | ConcurrentModificationException e)
        {
            LOGGER.error("could not save microsoft azure application id", e);
            facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * Opens the consent dialog only when checkAuthorizeRequirements holds; otherwise nothing
     * visible changes.
     */
    public void onAuthorize()
    {
        LOGGER.trace("onAuthorize()");

        if (!checkUpdateMicrosoftAzureSettings())
        {
            SecurityUtilities.rejectRequest();
        }

        // check application id and certificate
        if (checkAuthorizeRequirements())
        {
            showAuthorizeDialog = true;
        }
    }

    /**
     * Repeats the rights and requirement checks, since confirmation arrives as a separate request.
     * It then redirects the browser to the admin consent URL, built from the application id, a new
     * state value from the Azure session bean, and signOnUrl as the return address. An IOException
     * from the redirect propagates to the caller.
     */
    public void onConfirmAuthorize() throws IOException
    {
        LOGGER.trace("onConfirmAuthorize()");
        showAuthorizeDialog = false;

        if (!checkUpdateMicrosoftAzureSettings())
        {
            SecurityUtilities.rejectRequest();
            return;
        }

        // check application id and certificate
        if (!checkAuthorizeRequirements())
        {
            return;
        }

        // redirect to the Microsoft admin consent page
        facesContextService.getFacesContext().getExternalContext().redirect(azureService.getAdminConsentUrl(applicationId, azureSession.createNewState(), signOnUrl));
    }

    public void onCancelAuthorize()
    {
        LOGGER.trace("onCancelAuthorize()");
        showAuthorizeDialog = false;
    }

    /**
     * When userBean reports an available Azure user, shows the not-possible dialog instead of the
     * confirmation, so unbinding can be confirmed only when no such user exists.
     */
    public void onUnbind()
    {
        LOGGER.trace("onUnbind()");

        if (userBean.isAzureUserAvailable())
        {
            showUnbindNotPossibleDialog = true;
        }
        else
        {
            showUnbindDialog = true;
        }
    }

    /**
     * Deletes the customer's Azure properties, invalidates the Azure session and refreshes the
     * user bean so the change is visible. It then navigates back to the Azure tab of the setup
     * page. Unlike the other confirm handlers, the dialog flag is cleared only after the rights
     * check passes.
     */
    public void onConfirmUnbind()
    {
        LOGGER.trace("onConfirmUnbind()");

        if (!checkUpdateMicrosoftAzureSettings())
        {
            SecurityUtilities.rejectRequest();
            return;
        }

        showUnbindDialog = false;

        try
        {
            // The % wildcard pattern matches all four keys in AZURE_CUSTOMER_PROPERTY_KEYS and any
            // other property under that prefix.
            customerDAO.deleteAllPropertiesLike(sessionInformation.getCurrentCustomerId(), "microsoft.azure.%");

            azureSession.invalidateSession();
            userBean.refresh();

            facesContextService.displayGeneralModificationsSavedMessage();

            Utilities.navigateToPageNoRedirect("/content/settings/dalvavio_setup/showDalvavioSettingTabs.xhtml?tab=" + DalvavioSetupTabsBean.DalvavioSetupTabs.AZURE.getUrlParam());
        }
        catch (PersistenceOperationException | ConcurrentModificationException e)
        {
            LOGGER.error("Microsoft Azure unbind failed", e);
            facesContextService.displayErrorOccuredMessage();
        }
    }

    public void onCancelUnbind()
    {
        LOGGER.trace("onCancelUnbind()");
        showUnbindDialog = false;
        showUnbindNotPossibleDialog = false;
    }

    // package visibility for unit tests
    void updateCertificateData(KeyStore keystore) throws KeyStoreException, CertificateEncodingException
    {
        azureCertificate = (X509Certificate) keystore.getCertificate(keystore.aliases().nextElement());
        certificateFingerprint = AdditionalStringUtils.byteToHexStr(DigestUtils.sha1(azureCertificate.getEncoded())).toUpperCase();
    }

    // package visibility for unit tests
    String stripTenantId(String urlString) throws MalformedURLException
    {
        return new URL(urlString).getPath().split("/")[1];
    }

    /**
     * Opens the wizard with only Next visible, matching the first step.
     */
    public void onShowAzureRegistrationWizard()
    {
        showAzureRegistrationWizardDialog = true;

        showWizardNext = true;
        showWizardBack = false;
    }

    /**
     * Called by the PrimeFaces wizard on each step change. It sets button visibility and the step
     * index for the new step, then returns the step to show. Only the move from the application id
     * step to the API access step goes through handleStepAfterApplicationId, which can keep the
     * user on the old step. Returning to the first step also clears any leftover application id
     * error.
     */
    public String handleAzureRegistrationWizardFlow(FlowEvent event)
    {
        LOGGER.trace("handleAzureRegistrationWizardFlow()");

        if (APP_REG_TAB.equals(event.getNewStep()))
        {
            showWizardNext = true;
            showWizardBack = false;
            stepsActiveIndex = 0;

            // the appid might have been filled in wrong the last time
            facesContextService.removeErrorFromComponent(SYSTEM_SETUP_TAB_VIEW_FORM_SYSTEM_SETUP_TAB_VIEW_MICROSOFT_AZURE_WIZARD_APPLICATION_ID_INPUT);
        }
        else if (APPLICATION_ID_TAB.equals(event.getNewStep()))
        {
            showWizardNext = true;
            showWizardBack = true;
            stepsActiveIndex = 1;
        }
        else if (API_ACCESS_TAB.equals(event.getNewStep()))
        {
            showWizardNext = true;
            showWizardBack = true;
            stepsActiveIndex = 2;
            // Runs a client-side function that must exist on the page, moving focus to the
            // certificate download button.
            primeFaces.executeScript("setNextFocusElement('dalvavioSettingsForm:dalvavioSetupTabView:azureDownloadCertButton')");
        }
        else if (FEDERATED_USER_LOGIN_TAB.equals(event.getNewStep()))
        {
            showWizardNext = true;
            showWizardBack = true;
            stepsActiveIndex = 3;
        }
        else if (PERMISSIONS_TAB.equals(event.getNewStep()))
        {
            showWizardNext = false;
            showWizardBack = true;
            // the federated user login step is not shown in the central UI
            if (isCentralUI())
            {
                // Index 3 is the last entry when getWizardSteps omits the federated step, so the
                // indicator and the step list stay aligned.
                stepsActiveIndex = 3;
            }
            else
            {
                stepsActiveIndex = 4;
            }
            primeFaces.executeScript("setNextFocusElement('dalvavioSettingsForm:dalvavioSetupTabView:wizardAuthorizeBtn')");
        }

        // The index has already been set to 2 for the API access step, so the decrement on failure
        // brings it back to 1.
        if (APPLICATION_ID_TAB.equals(event.getOldStep()) && API_ACCESS_TAB.equals(event.getNewStep()))
        {
            return handleStepAfterApplicationId(event);
        }

        return event.getNewStep();
    }

    /**
     * The application id was entered in the previous step. This currently seems to be the only
     * step that needs special treatment.
     *
     * @param event the flow event
     * @return usually next step, except on error, when it will be the previous step
     */
    public String handleStepAfterApplicationId(FlowEvent event)
    {
        // An invalid id keeps the wizard on the old step, shows the error on the wizard input, and
        // moves the index from 2 back to 1.
        if (!CommonUtilities.isValidGuid(applicationId))
        {
            facesContextService.addErrorToComponent(SYSTEM_SETUP_TAB_VIEW_FORM_SYSTEM_SETUP_TAB_VIEW_MICROSOFT_AZURE_WIZARD_APPLICATION_ID_INPUT, MSG_USER_SETTINGS_MICROSOFT_AZURE_APPLICATION_ID_INVALID);
            stepsActiveIndex--;
            return event.getOldStep();
        }

        // save the application id
        onSaveMicrosoftAzureSettings(false);

        // ensure we have a certificate
        if (azureCertificate == null)
        {
            // Created only when missing, so rerunning the wizard keeps an existing certificate,
            // unlike renewal.
            createCertificate(false);
        }
        return event.getNewStep();
    }

    /**
     * Resets the buttons to the first-step state; stepsActiveIndex is reset by the flow handler
     * when the first step is shown again.
     */
    public void onCloseAzureRegistrationWizard()
    {
        showAzureRegistrationWizardDialog = false;

        // reset the next and back
        showWizardNext = true;
        showWizardBack = false;
    }

    public String getCertificateFingerprint()
    {
        return certificateFingerprint;
    }

    public boolean isKeyExists()
    {
        return azureCertificate != null;
    }

    public String getApplicationId()
    {
        return applicationId;
    }

    public void setApplicationId(String applicationId)
    {
        this.applicationId = applicationId;
    }

    /**
     * Returns null when no certificate is loaded, so the view can leave the field empty;
     * getCertificateExpiryDate follows the same rule.
     */
    public Date getCertificateStartDate()
    {
        if (isKeyExists())
        {
            return azureCertificate.getNotBefore();
        }
        else
        {

            return null;
        }
    }

    public Date getCertificateExpiryDate()
    {
        if (isKeyExists())
        {
            return azureCertificate.getNotAfter();
        }
        else
        {
            return null;
        }
    }

    public String getSignOnUrl()
    {
        return signOnUrl;
    }

    public void setSignOnUrl(String signOnUrl)
    {
        this.signOnUrl = signOnUrl;
    }

    public boolean isShowRenewCertificateDialog()
    {
        return showRenewCertificateDialog;
    }

    public void setShowRenewCertificateDialog(boolean showRenewCertificateDialog)
    {
        this.showRenewCertificateDialog = showRenewCertificateDialog;
    }

    public boolean isShowAuthorizeDialog()
    {
        return showAuthorizeDialog;
    }

    public void setShowAuthorizeDialog(boolean showAuthorizeDialog)
    {
        this.showAuthorizeDialog = showAuthorizeDialog;
    }

    public String getTenantId()
    {
        return tenantId;
    }

    public boolean isShowUnbindDialog()
    {
        return showUnbindDialog;
    }

    public void setShowUnbindDialog(boolean showUnbindDialog)
    {
        this.showUnbindDialog = showUnbindDialog;
    }

    public boolean isShowAzureRegistrationWizardDialog()
    {
        return showAzureRegistrationWizardDialog;
    }

    public void setShowAzureRegistrationWizardDialog(boolean showAzureRegistrationWizardDialog)
    {
        this.showAzureRegistrationWizardDialog = showAzureRegistrationWizardDialog;
    }

    public boolean isCentralUI()
    {
        return isCentralUI;
    }

    public boolean isShowUnbindNotPossibleDialog()
    {
        return showUnbindNotPossibleDialog;
    }

    public boolean isShowWizardBack()
    {
        return showWizardBack;
    }

    public boolean isShowWizardNext()
    {
        return showWizardNext;
    }

    public int getStepsActiveIndex()
    {
        return stepsActiveIndex;
    }

    /**
     * Localized step titles in wizard order: five entries, or four in the central UI where the
     * federated login title is left out. Positions must match the stepsActiveIndex values set in
     * handleAzureRegistrationWizardFlow.
     */
    public List<String> getWizardSteps()
    {
        List<String> steps = new ArrayList<>();
        steps.add(facesContextService.getLocalizedMessage("user_settings_microsoft_azure_registration_wizard_tab_appRegistrationTitle"));
        steps.add(facesContextService.getLocalizedMessage("user_settings_microsoft_azure_registration_wizard_tab_applicationIdTitle"));
        steps.add(facesContextService.getLocalizedMessage("user_settings_microsoft_azure_registration_wizard_tab_apiAccessTitle"));
        if (!isCentralUI())
        {
            steps.add(facesContextService.getLocalizedMessage("user_settings_microsoft_azure_registration_wizard_tab_federatedUserLoginTitle"));
        }
        steps.add(facesContextService.getLocalizedMessage("user_settings_microsoft_azure_registration_wizard_tab_permissionsTitle"));
        return steps;
    }
}
