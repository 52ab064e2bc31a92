/*
 * Runs the admin settings page that binds the current customer to an Android work enterprise, by
 * one of two paths. The older path takes a domain, an email, a token and an uploaded service
 * account file. The newer path redirects to a sign-up URL and completes the binding when the
 * request comes back carrying an enterprise token. refreshAfwSettings runs at init and after each
 * enrollment change; it reloads the enterprise state and the factory reset protection list from
 * customer properties and can reopen the wizard on its last step. The temporary afwTmp fields
 * gather wizard input across requests and are cleared after an enrollment attempt or when the
 * wizard closes. The state-changing actions first pass checkUpdateAfwTab, and most end by
 * reloading the customer and returning a redirect back to the AFW tab.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.android_setup;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.afw.AFWOperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.afw.FactoryResetProtectionDTO;
import com.dalvavio.mobilecontrol.server.commons.afw.customerenrollment.AFWDomainAlreadyEnrolledException;
import com.dalvavio.mobilecontrol.server.commons.afw.customerenrollment.AFWIncorrectDataException;
import com.dalvavio.mobilecontrol.server.commons.afw.customerenrollment.AndroidForWorkEnrollmentService;
import com.dalvavio.mobilecontrol.server.commons.afw.managedgoogleplayaccount.EnrollmentService;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentSettings;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerProperty;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.centralexport.CentralExportManagerService;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.event.FlowEvent;
import org.primefaces.model.file.UploadedFile;

/**
 * The bean is view scoped, so the temporary wizard fields and button flags survive between the
 * AJAX requests of one visit to the page. It is Serializable, and the uploaded file and FRP list
 * are transient.
 */
@Named("afwSettingsBean")
@ViewScoped
public class AfwSettingsBean extends AbstractSettingsBean implements Serializable
{

    private static final long serialVersionUID = 4031768641583004729L;

    private static final Logger LOGGER = Logger.getLogger(AfwSettingsBean.class);

    /**
     * These are the client ids of the three inputs on the old-method step. Validation errors are
     * attached to them, and handleAfwEnrollmentFlow removes those errors when the user steps back.
     */
    private static final String CMP_ENROLLMENT_TOKEN = "androidSettingsForm:afwEnrollmentToken";

    private static final String CMP_AFW_EMAIL = "androidSettingsForm:afwEmail";

    private static final String CMP_AFWDOMAIN = "androidSettingsForm:afwDomain";

    /**
     * These are the values enrollmentOption can take on the first wizard step;
     * handleAfwEnrollmentFlow branches on them.
     */
    private static final String WIZARD_ENROLLMENT_OPTION_OLD = "old";

    private static final String WIZARD_ENROLLMENT_OPTION_NEW = "new";

    /**
     * These step ids are compared with the FlowEvent steps, and one of them is returned as the
     * step the wizard shows.
     */
    private static final String WIZARD_TAB_ENROLLMENT_METHOD = "afwEnrollmentMethod";

    private static final String WIZARD_TAB_ENROLLMENT_METHOD_OLD = "afwEnrollmentMethodOld";

    private static final String WIZARD_TAB_ENROLLMENT_SIGNUP_URL_REQUEST = "afwEnrollmentSignUpUrlRequest";

    private static final String WIZARD_TAB_ENROLLMENT_COMPLETION = "afwEnrollementCompletion";

    /**
     * These are the JSON keys onUploadAfwAccountJson reads from the uploaded service account file
     * into the matching afwTmp fields.
     */
    public static final String SERVICE_ACCOUNT_PROPERTY = "client_email";

    public static final String AFW_PROJECT_ID = "project_id";

    public static final String AFW_PRIV_KEY_ID = "private_key_id";

    public static final String AFW_PRIV_KEY = "private_key";

    public static final String AFW_CLIENT_ID = "client_id";

    /**
     * This is the highlighted entry of getWizardSteps: 0 selects the mode, 1 registers the account
     * and 2 finishes the registration.
     */
    protected int stepsActiveIndex;

    @Inject
    protected SessionInformation sessionInformation;

    @Inject
    protected AndroidForWorkEnrollmentService afwService;

    @Inject
    protected EnrollmentService enrollmentService;

    @Inject
    protected CustomerService customerService;

    @Inject
    protected FacesContextService facesContextService;

    @Inject
    protected CentralExportManagerService centralExportManagerService;

    @Inject
    protected DeviceDAO deviceDao;

    /**
     * True when the customer's enterprise id property is non-blank; only refreshAfwSettings or the
     * setter changes it.
     */
    protected boolean afwConfigured;

    /**
     * True when a central export exists for the current customer; while it is true,
     * checkAfwConfiguration returns false.
     */
    protected boolean centralExportStarted;

    protected String afwDomain;

    protected String afwServiceAccount;

    protected String afwEmail;

    protected String afwProjectId;

    protected String afwPrivKeyId;

    protected String afwEnterpriseId;

    protected String afwPrivKey;

    protected String afwClientId;

    protected boolean afwShowEnrollmentDialog;

    protected boolean afwShowUnenrollmentDialog;

    protected String afwUsedEmail;

    protected boolean frpEnabled;

    /**
     * The FRP ids are edited in memory by the add, remove and autocomplete methods, and only
     * onSave writes them to customer properties.
     */
    protected transient List<String> frpGooglePlusIdList;

    /**
     * These are the raw bytes of the uploaded service account file; onEnrollAfwCustomerOld refuses
     * to enroll while this is null or empty.
     */
    protected byte[] afwTmpUploadedAccountJsonData;

    protected String afwTmpEnrollmentToken;

    protected transient UploadedFile afwUploadedAccountJson;

    protected String afwTmpDomain;

    protected String afwTmpServiceAccount;

    protected String afwTmpEmail;

    protected String afwTmpProjectId;

    protected String afwTmpPrivKeyId;

    protected String afwTmpPrivKey;

    protected String afwTmpClientId;

    /**
     * Set to true before the old-method enrollment call and reset to false in that call's finally
     * block.
     */
    protected boolean isAfwEnrolling;

    protected String mgaEnrollmentUrl;

    /**
     * Read anew from the enterpriseToken request parameter on every refresh, so it stays null on
     * requests that lack the parameter.
     */
    protected String mgaEnterpriseToken;

    /**
     * Chooses which service onUnenrollAfwCustomerConfirmed calls. While it is true,
     * refreshAfwSettings skips loading the domain and email.
     */
    protected boolean enrollmentTypeMga = false;

    protected boolean enrollmentError = false;

    protected boolean hasAfwEnrollingRight;

    /**
     * Defaults to the new method, so the first step starts with a choice already selected and
     * closeWizard restores this default.
     */
    protected String enrollmentOption = WIZARD_ENROLLMENT_OPTION_NEW;

    protected String wizardStep = WIZARD_TAB_ENROLLMENT_METHOD;

    /**
     * The five showWizard flags decide which buttons the wizard renders. Each transition in
     * handleAfwEnrollmentFlow sets all five together, so no button from an earlier step stays
     * visible.
     */
    protected boolean showWizardBack = false;

    protected boolean showWizardNext = true;

    protected boolean showWizardEnrollOld = false;

    protected boolean showWizardFinish = false;

    protected boolean showWizardRegisterAfwAccount = false;

    protected AndroidAutoEnrollmentSettings tmpAndroidKMESettings;

    protected AndroidAutoEnrollmentSettings tmpAndroidZeroTouchSettings;

    protected String frpGooglePlusNewEntry;

    /**
     * True only when the count of AFW device-owned and profile-owned managed devices for the
     * customer is zero.
     */
    protected boolean unbindAvailable;

    @PostConstruct
    @Override
    public void init()
    {
        LOGGER.debug("init()");
        // Base class setup runs first, because refreshAfwSettings reads customerProvider and
        // userBean, which this class inherits rather than declares.
        super.init();
        refreshAfwSettings();
    }

    /**
     * Opens the wizard on its first step with only Next visible, and clears any earlier enrollment
     * error. Without rights the method returns and the dialog stays closed.
     */
    public void onShowAfwEnrollmentWizard()
    {
        LOGGER.debug("onShowAfwEnrollmentWizard()");
        // Every action here passes false; only the view checks checkAfwEnrollment and
        // checkAfwConfiguration pass true.
        if (!checkUpdateAfwTab(false))
        {
            return;
        }

        afwShowEnrollmentDialog = true;
        showWizardNext = true;
        showWizardBack = false;
        showWizardEnrollOld = false;
        showWizardFinish = false;
        showWizardRegisterAfwAccount = false;
        enrollmentError = false;
        stepsActiveIndex = 0;
    }

    /**
     * Returns false without any field message when rights fail or the dialog is not open.
     * Otherwise all three fields are checked rather than stopping at the first, so every blank
     * field gets its own required message in one pass.
     */
    protected boolean validateEnrollAfwCustomerOld()
    {
        boolean result = true;

        if (!checkUpdateAfwTab(false) || !afwShowEnrollmentDialog)
        {
            return false;
        }

        if (StringUtils.isBlank(afwTmpDomain))
        {
            facesContextService.addErrorToComponent(CMP_AFWDOMAIN, "javax.faces.component.UIInput.REQUIRED");
            result = false;
        }

        if (StringUtils.isBlank(afwTmpEmail))
        {
            facesContextService.addErrorToComponent(CMP_AFW_EMAIL, "javax.faces.component.UIInput.REQUIRED");
            result = false;
        }

        if (StringUtils.isBlank(afwTmpEnrollmentToken))
        {
            facesContextService.addErrorToComponent(CMP_ENROLLMENT_TOKEN, "javax.faces.component.UIInput.REQUIRED");
            result = false;
        }

        return result;
    }

    /**
     * Enrolls by the old method. It returns "" to stay on the page when validation fails or no
     * file was uploaded. Once the service is called, it clears the input, reloads and redirects to
     * the AFW tab whether the call succeeded or threw one of the three handled exceptions.
     */
    public String onEnrollAfwCustomerOld()
    {
        LOGGER.debug("onEnrollAfwCustomerOldConfirmed()");

        if (!validateEnrollAfwCustomerOld())
        {
            return "";
        }

        isAfwEnrolling = true;

        // This check runs only after all three fields passed, so a missing file is reported alone
        // and never beside field errors.
        if (ArrayUtils.isEmpty(afwTmpUploadedAccountJsonData))
        {
            facesContextService.addGlobalMessageToContext("file_not_given", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        try
        {
            // The domain, email and token are trimmed; the service account, project, key and
            // client values go through as parsed from the file.
            afwService.enrollCustomer(sessionInformation.getCurrentCustomerId(), afwTmpDomain.trim(),
                    afwTmpEmail.trim(), afwTmpServiceAccount, afwTmpProjectId, afwTmpPrivKeyId, afwTmpPrivKey,
                    afwTmpClientId, afwTmpEnrollmentToken.trim());
            facesContextService.addGlobalMessageToContext("user_settings_android_afw_enrollment_success",
                    FacesMessage.SEVERITY_INFO);
        }
        catch (AFWOperationFailedException e)
        {
            // Each failure gets its own message: a general operation failure is logged as an
            // error, while an already enrolled domain or incorrect data is logged as a warning.
            LOGGER.error("error occured while enrolling afw customer", e);
            facesContextService.addGlobalMessageToContext("errordescr_server_general", FacesMessage.SEVERITY_ERROR);
        }
        catch (AFWDomainAlreadyEnrolledException e)
        {
            LOGGER.warn("domain already enrolled", e);
            facesContextService.addGlobalMessageToContext("user_settings_android_afw_domain_already_enrolled",
                    FacesMessage.SEVERITY_WARN);
        }
        catch (AFWIncorrectDataException e)
        {
            LOGGER.warn("Data is incorrect", e);
            facesContextService.addGlobalMessageToContext("user_settings_android_afw_incorrect_data",
                    FacesMessage.SEVERITY_WARN);
        }
        finally
        {
            // Clears every temporary value, including the private key read from the file, whether
            // the enrollment succeeded or threw a handled exception.
            afwTmpDomain = null;
            afwTmpServiceAccount = null;
            afwTmpUploadedAccountJsonData = null;
            afwTmpEnrollmentToken = null;
            afwTmpEmail = null;
            afwTmpProjectId = null;
            afwTmpPrivKey = null;
            afwTmpPrivKeyId = null;
            afwTmpClientId = null;
            isAfwEnrolling = false;
        }

        // reload all objects
        customerProvider.reloadCustomer();

        // The customer is reloaded on the line before, so this refresh reads the properties just
        // written by the enrollment and sets afwConfigured to match.
        refreshAfwSettings();
        userBean.refresh();

        // Builds the settings tabs page URL with tab set to the AFW parameter and
        // faces-redirect=true, which makes JSF send a redirect instead of rendering the result in
        // place.
        RequestUrlBuilder rub = new RequestUrlBuilder("/content/settings/google_setup/showGoogleSettingTabs.xhtml");
        rub.addParameter("tab", AndroidSetupTabsBean.AndroidSetupTabs.AFW.getUrlParam());
        rub.addParameter("faces-redirect", "true");
        return rub.buildUrl();
    }


    /**
     * Reads the whole upload into memory and parses it as a JSON map of the five known keys. An
     * absent or zero-size file leaves all earlier values as they were. Any read or parse failure
     * is only logged, and afwTmpUploadedAccountJsonData may then already hold the new bytes.
     */
    public void onUploadAfwAccountJson(FileUploadEvent event)
    {
        if (!checkUpdateAfwTab(false))
        {
            return;
        }

        LOGGER.debug("onUploadAfwAccountJson()");
        afwUploadedAccountJson = event.getFile();
        if (afwUploadedAccountJson != null && afwUploadedAccountJson.getSize() > 0)
        {
            try (InputStream in = afwUploadedAccountJson.getInputStream())
            {
                afwTmpUploadedAccountJsonData = IOUtils.toByteArray(in);
                @SuppressWarnings("rawtypes") final Map parsedData = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED
                        .readValue(afwTmpUploadedAccountJsonData, Map.class);
                // A key missing from the file gives null. A non-string value throws
                // ClassCastException, which the catch below logs like any other read failure.
                afwTmpServiceAccount = (String) parsedData.get(SERVICE_ACCOUNT_PROPERTY);
                afwTmpProjectId = (String) parsedData.get(AFW_PROJECT_ID);
                afwTmpPrivKeyId = (String) parsedData.get(AFW_PRIV_KEY_ID);
                afwTmpPrivKey = (String) parsedData.get(AFW_PRIV_KEY);
                afwTmpClientId = (String) parsedData.get(AFW_CLIENT_ID);
            }
            catch (Exception e)
            {
                LOGGER.error("could not read uploaded file", e);
            }
        }
    }

    /**
     * Only opens the confirmation dialog; the actual unenrollment happens in
     * onUnenrollAfwCustomerConfirmed.
     */
    public void onUnenrollAfwCustomer()
    {
        LOGGER.debug("onUnenrollAfwCustomer()");
        if (!checkUpdateAfwTab(false))
        {
            return;
        }

        afwShowUnenrollmentDialog = true;
    }

    public void onCancelUnenrollAfwCustomer()
    {
        LOGGER.debug("onUnenrollAfwCustomerCanceled()");
        afwShowUnenrollmentDialog = false;
    }

    /**
     * Picks the service from enrollmentTypeMga as the last refresh loaded it. A failure shows a
     * generic error, and the method still reloads, closes the dialog and redirects to the AFW tab.
     */
    public String onUnenrollAfwCustomerConfirmed()
    {
        if (!checkUpdateAfwTab(false))
        {
            return "";
        }
        LOGGER.debug("onUnenrollAfwCustomerConfirmed()");
        try
        {
            if (enrollmentTypeMga)
            {
                enrollmentService.unenrollAfw(sessionInformation.getCurrentCustomerId());
            }
            else
            {
                afwService.unenrollCustomer(sessionInformation.getCurrentCustomerId());
            }
            facesContextService.addGlobalMessageToContext("user_settings_android_afw_unenrollment_success",
                    FacesMessage.SEVERITY_INFO);
        }
        catch (AFWOperationFailedException e)
        {
            LOGGER.error("could not unenroll customer", e);
            facesContextService.displayErrorOccuredMessage();
        }

        // reload all objects
        customerProvider.reloadCustomer();
        refreshAfwSettings();
        userBean.refresh();

        afwShowUnenrollmentDialog = false;

        RequestUrlBuilder rub = new RequestUrlBuilder("/content/settings/google_setup/showGoogleSettingTabs.xhtml");
        rub.addParameter("tab", AndroidSetupTabsBean.AndroidSetupTabs.AFW.getUrlParam());
        rub.addParameter("faces-redirect", "true");
        return rub.buildUrl();
    }

    public boolean checkUpdateAfwTab(boolean methodCallByUi)
    {
        // Both the named right and the tab visibility must hold, and methodCallByUi is handed
        // through unchanged to the rights check.
        return SecurityUtilities.hasUserSufficientRights("ANDROID_FOR_WORK_ENROLLMENT", methodCallByUi) && checkShowAfwTab();
    }

    public boolean checkShowAfwTab()
    {
        // The tab shows only when all of these hold: the Android platform is active, SMC is
        // available, the session is not an MTA working in an MTA account, and at least one of the
        // four user sources is available.
        return userBean.isPlatformAndroidActive()
                && userBean.isSmcAvailable() &&
                !sessionInformation.isMtaWorkingInMtaAccount() &&
                (userBean.isInternalUserAvailable() || userBean.isExternalUserAvailable() || userBean.isCloudUserAvailable() || userBean.isAzureUserAvailable());
    }

    public boolean checkAfwEnrollment()
    {
        // The view uses this to offer the enrolled state and unenrollment: rights hold and an
        // enterprise id is stored.
        return checkUpdateAfwTab(true) && isAfwConfigured();
    }

    public boolean checkAfwConfiguration()
    {
        // Configuration is offered only when rights hold, no enterprise is bound and no central
        // export has started.
        return checkUpdateAfwTab(true) && !isAfwConfigured() && !centralExportStarted;
    }

    /**
     * Restores the wizard's input, option, token, URL and step to their start values and hides the
     * dialog. It leaves the button flags and stepsActiveIndex alone, and onShowAfwEnrollmentWizard
     * sets those again when the wizard reopens.
     */
    public void closeWizard()
    {
        LOGGER.debug("closeWizard()");
        afwTmpDomain = null;
        afwTmpEnrollmentToken = null;
        afwTmpUploadedAccountJsonData = null;
        afwTmpServiceAccount = null;
        afwTmpEmail = null;
        afwTmpProjectId = null;
        afwTmpPrivKey = null;
        afwTmpPrivKeyId = null;
        afwTmpClientId = null;
        enrollmentOption = WIZARD_ENROLLMENT_OPTION_NEW;
        mgaEnterpriseToken = null;
        mgaEnrollmentUrl = null;
        wizardStep = WIZARD_TAB_ENROLLMENT_METHOD;
        afwShowEnrollmentDialog = false;
    }

    /**
     * Final step of the sign-up path: hands afwUsedEmail, as loaded by the last refresh, to the
     * completion call. On failure it logs, shows a connection error and unenrolls the customer; if
     * that unenroll also fails, it only logs. It redirects to the AFW tab in every case that
     * passed the rights check.
     */
    public String onCompleteEnrollment()
    {
        if (!checkUpdateAfwTab(false))
        {
            return "";
        }

        try
        {
            enrollmentService.onCompleteEnrollment(sessionInformation.getCurrentCustomerId(), afwUsedEmail);

            // Closing the wizard before the refresh means the refresh starts from the method step
            // with empty input, unless the request again carries an enterprise token.
            closeWizard();

            // reload all objects
            customerProvider.reloadCustomer();
            refreshAfwSettings();
            userBean.refresh();
            facesContextService.addGlobalMessageToContext("user_settings_android_afw_enrollment_success",
                    FacesMessage.SEVERITY_INFO);
        }
        catch (AFWOperationFailedException e)
        {
            LOGGER.error("could not recreate service account for customer with id " + sessionInformation
                    .getCurrentCustomerId() + ", caused by: " + e.getMessage());
            LOGGER.error(e);
            Utilities.addGlobalMessageToContext("user_settings_android_afw_enrollment_connection_error", FacesMessage.SEVERITY_ERROR);
            try
            {
                enrollmentService.unenrollAfw(customerProvider.getCustomerId());
            }
            catch (AFWOperationFailedException e1)
            {
                LOGGER.error("could not unbind service account for customer with id " + sessionInformation
                        .getCurrentCustomerId());
                LOGGER.error(e1);
            }
        }

        RequestUrlBuilder rub = new RequestUrlBuilder("/content/settings/google_setup/showGoogleSettingTabs.xhtml");
        rub.addParameter("tab", AndroidSetupTabsBean.AndroidSetupTabs.AFW.getUrlParam());
        rub.addParameter("faces-redirect", "true");
        return rub.buildUrl();
    }

    protected void refreshAfwSettings()
    {
        // A blank enterprise id means nothing is bound: afwConfigured becomes false and the domain
        // is cleared. The other stored values and enrollmentTypeMga keep whatever they held
        // before.
        String tmpAfwId = customerProvider.getPropertyValue("android.afw.enterpriseId");
        enrollmentError = false;

        if (StringUtils.isBlank(tmpAfwId))
        {
            afwConfigured = false;
            afwDomain = null;
        }
        else
        {
            afwConfigured = true;

            // Only the exact stored value "Managed Google Accounts" sets the MGA type. Any other
            // value or a missing property counts as the domain-based type, whose domain and email
            // are then loaded.
            enrollmentTypeMga = "Managed Google Accounts"
                    .equals(customerProvider.getPropertyValue("android.afw.enrollmentType"));
            if (!enrollmentTypeMga)
            {
                afwDomain = customerProvider.getPropertyValue("android.afw.domain");
                afwEmail = customerProvider.getPropertyValue("android.afw.email");
            }

            afwServiceAccount = customerProvider
                    .getPropertyValue("android.afw.serviceAccount");
            afwProjectId = customerProvider.getPropertyValue("android.afw.projectId");
            afwPrivKeyId = customerProvider.getPropertyValue("android.afw.privateKeyId");
            afwClientId = customerProvider.getPropertyValue("android.afw.clientId");
            afwEnterpriseId = customerProvider.getPropertyValue("android.afw.enterpriseId");
            afwUsedEmail = customerProvider.getPropertyValue("android.afw.used.email");
        }

        // The dialog is hidden on each refresh unless the token branch below reopens it.
        afwShowEnrollmentDialog = false;

        mgaEnterpriseToken = facesContextService.getRequestParameter("enterpriseToken");

        // Sign-up completes here only for a non-blank enterpriseToken request parameter and
        // sufficient rights; otherwise the token is held but not used.
        if (StringUtils.isNotBlank(mgaEnterpriseToken) && checkUpdateAfwTab(false))
        {
            try
            {
                enrollmentService.completeSignUp(sessionInformation.getCurrentCustomerId(), mgaEnterpriseToken);
                // reopen the wizard on the completion step
                afwShowEnrollmentDialog = true;
                // Jumps straight to the completion step with only Finish shown; index 2 highlights
                // the third label of getWizardSteps.
                wizardStep = WIZARD_TAB_ENROLLMENT_COMPLETION;
                showWizardBack = false;
                showWizardNext = false;
                showWizardEnrollOld = false;
                showWizardFinish = true;
                stepsActiveIndex = 2;
            }
            catch (AFWOperationFailedException e)
            {
                LOGGER.error("could not complete sign up for customer with id " + sessionInformation
                        .getCurrentCustomerId());
                LOGGER.error(e);
                // On failure the wizard stays closed, and enrollmentError, reset at the start of
                // each refresh, lets the view show the problem.
                enrollmentError = true;
            }
        }
        // An export counts as started when the Optional returned for the current customer is
        // present.
        centralExportStarted = centralExportManagerService.getExportForCurrentCustomer().isPresent();
        afwShowUnenrollmentDialog = false;
        refreshFactoryResetProtection();
        // Example: one remaining AFW profile-owned device gives a count of 1, so unbind is
        // unavailable; only a count of exactly 0 makes it true.
        unbindAvailable = 0L == deviceDao.countManagedDevicesByManagementTypes(sessionInformation.getCurrentCustomerId(),
                Arrays.asList(ManagementType.AFW_DEVICE_OWNED, ManagementType.AFW_PROFILE_OWNED));
    }

    /**
     * Loads the enabled flag and the id list. The list property holds base64 JSON of a
     * FactoryResetProtectionDTO. A blank property gives a new empty ArrayList, so the add and
     * remove methods have a list to work on.
     */
    protected void refreshFactoryResetProtection()
    {
        frpEnabled = customerProvider.getPropertyValueAsBoolean(
                "android.afw.factoryResetProtection.enabled");

        final String frpIds = customerProvider.getPropertyValue(
                "android.afw.factoryResetProtection.idList");

        if (StringUtils.isNotBlank(frpIds))
        {
            frpGooglePlusIdList = JSONTools.fromJsonB64(frpIds, FactoryResetProtectionDTO.class).getGoogleIds();
        }
        else
        {
            frpGooglePlusIdList = new ArrayList<>(0);
        }
    }

    /**
     * The wizard calls this on each step change, and the returned id is the step it shows. The
     * rules are tried in order, and anything unmatched keeps oldStep. Example: oldStep is the
     * method step, newStep is any other step and the option is "old"; the first rule returns the
     * old-parameters step with Back and Enroll visible and index 1.
     */
    public String handleAfwEnrollmentFlow(FlowEvent event)
    {
        LOGGER.debug("handleAfwEnrollmentFlow()");

        String oldStep = event.getOldStep();
        String newStep = event.getNewStep();

        // old enrollment method selected
        if (WIZARD_TAB_ENROLLMENT_METHOD.equals(oldStep)
                && !WIZARD_TAB_ENROLLMENT_METHOD.equals(newStep)
                && WIZARD_ENROLLMENT_OPTION_OLD.equals(enrollmentOption))
        {
            // go to step "enter old parameters"
            showWizardBack = true;
            showWizardNext = false;
            showWizardEnrollOld = true;
            showWizardFinish = false;
            showWizardRegisterAfwAccount = false;
            stepsActiveIndex = 1;
            return WIZARD_TAB_ENROLLMENT_METHOD_OLD;
        }

        // new enrollment method selected
        if (WIZARD_TAB_ENROLLMENT_METHOD.equals(oldStep)
                && !WIZARD_TAB_ENROLLMENT_METHOD.equals(newStep) &&
                WIZARD_ENROLLMENT_OPTION_NEW.equals(enrollmentOption))
        {
            showWizardBack = true;
            showWizardNext = false;
            showWizardEnrollOld = false;
            showWizardFinish = false;
            showWizardRegisterAfwAccount = true;
            stepsActiveIndex = 1;
            // go to step "ask google for redirect url for sign up"
            return WIZARD_TAB_ENROLLMENT_SIGNUP_URL_REQUEST;
        }

        // same step as before, no selection of method done!
        if (WIZARD_TAB_ENROLLMENT_METHOD.equals(oldStep) && StringUtils.isBlank(enrollmentOption))
        {
            // Reached only when the option is blank. A non-blank option other than old or new
            // matches no rule and falls through to return oldStep.
            facesContextService.addGlobalMessageToContext("general_no_configuration_selected",
                    FacesMessage.SEVERITY_ERROR);
            showWizardBack = false;
            showWizardNext = true;
            showWizardEnrollOld = false;
            showWizardFinish = false;
            showWizardRegisterAfwAccount = false;
            return WIZARD_TAB_ENROLLMENT_METHOD;
        }

        // ongoing from old arguments step to method selection step
        if (WIZARD_TAB_ENROLLMENT_METHOD_OLD.equals(oldStep) && WIZARD_TAB_ENROLLMENT_METHOD.equals(newStep))
        {
            // clear validation errors and entered values
            facesContextService.removeErrorFromComponent(CMP_AFWDOMAIN);
            // The uploaded file bytes and the service account values parsed from it are kept; only
            // the three typed fields are cleared.
            facesContextService.removeErrorFromComponent(CMP_AFW_EMAIL);
            facesContextService.removeErrorFromComponent(CMP_ENROLLMENT_TOKEN);
            afwTmpDomain = null;
            afwTmpEmail = null;
            afwTmpEnrollmentToken = null;

            showWizardBack = false;
            showWizardNext = true;
            showWizardEnrollOld = false;
            showWizardFinish = false;
            showWizardRegisterAfwAccount = false;
            stepsActiveIndex = 0;
            return WIZARD_TAB_ENROLLMENT_METHOD;
        }

        // ongoing from redirect url request to method selection
        if (WIZARD_TAB_ENROLLMENT_SIGNUP_URL_REQUEST.equals(oldStep) && !WIZARD_TAB_ENROLLMENT_SIGNUP_URL_REQUEST.equals(
                newStep))
        {
            // Any move away from the sign-up step, whatever its target, lands on the method step
            // with the index reset to 0.
            showWizardBack = false;
            showWizardNext = true;
            showWizardEnrollOld = false;
            showWizardFinish = false;
            showWizardRegisterAfwAccount = false;
            stepsActiveIndex = 0;
            return WIZARD_TAB_ENROLLMENT_METHOD;
        }

        return oldStep;
    }

    public void requestRedirectUrl()
    {
        if (!checkUpdateAfwTab(false))
        {
            return;
        }

        final String callbackUrl = "https://" + facesContextService.getFacesContext().getExternalContext()
                .getRequestServerName() + facesContextService.getFacesContext().getExternalContext()
                .getRequestContextPath() + facesContextService.getFacesContext().getExternalContext()
                .getRequestServletPath() + "?tab=" + AndroidSetupTabsBean.AndroidSetupTabs.AFW
                .getUrlParam();

        try
        {
            mgaEnrollmentUrl = enrollmentService.requestSignUpUrl(sessionInformation.getCurrentCustomerId(), callbackUrl);
            // redirect only instructs the response; a failure to send it arrives as IOException
            // and is handled below with a generic message.
            facesContextService.getFacesContext().getExternalContext().redirect(mgaEnrollmentUrl);
        }
        catch (AFWOperationFailedException e)
        {
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error("could not retrieve sign up url from google for customerid " + sessionInformation
                    .getCurrentCustomerId());
            LOGGER.error(e);
        }
        catch (IOException e)
        {
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error("could not redirect to AFW enrollment url", e);
        }
    }

    /**
     * Autocomplete for a new FRP id: the only suggestion is the typed query itself. It is offered
     * when the query has no characters discarded by the strict policy and is not already in the
     * list; otherwise the list is empty. A null FRP list is replaced by an empty one first.
     */
    public List<String> completeFrpGooglePlusId(String query)
    {
        final List<String> results = new ArrayList<>();
        final int discarded = Utilities.countStrictPolicyDiscarded(query);
        if (discarded > 0)
        {
            return results;
        }

        if (frpGooglePlusIdList == null)
        {
            frpGooglePlusIdList = new ArrayList<>();
        }

        if (!frpGooglePlusIdList.contains(query))
        {
            results.add(query);
        }

        return results;
    }

    /**
     * Saves factory reset protection. Enabling it with an empty list is rejected before anything
     * is written. The enabled flag is always written, and the id list is written when non-empty or
     * its property deleted when empty. Then the customer is reloaded and the method redirects to
     * the AFW tab.
     */
    public String onSave()
    {
        LOGGER.debug("onSave()");

        if (!checkUpdateAfwTab(false))
        {
            return "";
        }

        // Example: enabled with an empty list shows an error and stores nothing. Disabled with an
        // empty list saves the flag and deletes any existing id list property.
        final boolean frpGoogleListEmpty = CollectionUtils.isEmpty(frpGooglePlusIdList);

        if (frpEnabled && frpGoogleListEmpty)
        {
            Utilities.addGlobalMessageToContext("general_empty_list_not_allowed", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // set prop enabled and save it
        CustomerProperty protectionEnabled = customerProvider.getProperty(
                "android.afw.factoryResetProtection.enabled");
        if (protectionEnabled == null)
        {
            // A missing property is created here, so the flag is saved for customers who never had
            // it.
            protectionEnabled = customerService
                    .createCustomerProperty("android.afw.factoryResetProtection.enabled");
        }

        // The boolean is stored in the string form BooleanParser.parseStringNumber produces, the
        // same property refreshFactoryResetProtection reads back as a boolean.
        protectionEnabled.setValue(BooleanParser.parseStringNumber(frpEnabled));
        saveCustomerProperty(protectionEnabled);

        // set prop google ids and save them

        CustomerProperty protectionIdList = customerProvider.getProperty(
                "android.afw.factoryResetProtection.idList");

        if (CollectionUtils.isNotEmpty(frpGooglePlusIdList))
        {
            if (protectionIdList == null)
            {
                protectionIdList = customerService
                        .createCustomerProperty("android.afw.factoryResetProtection.idList");
            }
            // Serialized the same way refreshFactoryResetProtection decodes it: a
            // FactoryResetProtectionDTO as base64 JSON.
            protectionIdList
                    .setValue(JSONTools.toJsonStringB64(new FactoryResetProtectionDTO(frpGooglePlusIdList)));
            saveCustomerProperty(protectionIdList);
        }
        else if (protectionIdList != null)
        {
            customerService.deleteCustomerProperty(protectionIdList);
        }

        facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);

        // Reloading makes the next refresh on the redirected page read the values just stored.
        customerProvider.reloadCustomer();

        RequestUrlBuilder rub = new RequestUrlBuilder("/content/settings/google_setup/showGoogleSettingTabs.xhtml");
        rub.addParameter("tab", AndroidSetupTabsBean.AndroidSetupTabs.AFW.getUrlParam());
        rub.addParameter("faces-redirect", "true");
        return rub.buildUrl();
    }

    /**
     * Returns true when the service stores the property. On any exception it logs a warning with
     * the customer and the message, logs the stack only at debug level, shows could_not_save,
     * reloads the customer and returns false.
     */
    protected boolean saveCustomerProperty(final CustomerProperty prop)
    {
        try
        {
            customerService.saveCustomerProperty(prop);
            return true;
        }
        catch (Exception cme)
        {
            LOGGER.warn(String
                    .format("%s: %s", "could not save customer \"" + customerProvider.get() + "\"", cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);

            // reload
            customerProvider.reloadCustomer();
        }
        return false;
    }

    public void onRemoveFrpGoogleId(final Integer index)
    {
        LOGGER.debug("onRemoveEmailRecipient()");
        // A null index is ignored, leaving the list and messages unchanged.
        if (index == null)
        {
            return;
        }
        // intValue() selects List.remove(int), which removes by position. Passing the Integer
        // itself would call remove(Object) and match no String entry.
        frpGooglePlusIdList.remove(index.intValue());
        Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
    }


    /**
     * Adds the pending entry only if it is not already present, then clears the input and asks the
     * user to save. Like removal, the change stays in memory until onSave.
     */
    public void onAddNewFrpGoogleId()
    {
        LOGGER.debug("onAddNewFrpGoogleId()");
        if (!frpGooglePlusIdList.contains(frpGooglePlusNewEntry))
        {
            frpGooglePlusIdList.add(frpGooglePlusNewEntry);
        }
        frpGooglePlusNewEntry = "";
        Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
    }


    public SessionInformation getSessionInformation()
    {
        return sessionInformation;
    }

    public boolean isAfwConfigured()
    {
        return afwConfigured;
    }

    public void setAfwConfigured(boolean afwConfigured)
    {
        this.afwConfigured = afwConfigured;
    }

    public String getAfwDomain()
    {
        return afwDomain;
    }

    public void setAfwDomain(String afwDomain)
    {
        this.afwDomain = afwDomain;
    }

    public String getAfwServiceAccount()
    {
        return afwServiceAccount;
    }

    public void setAfwServiceAccount(String afwServiceAccount)
    {
        this.afwServiceAccount = afwServiceAccount;
    }

    public String getAfwEmail()
    {
        return afwEmail;
    }

    public void setAfwEmail(String afwEmail)
    {
        this.afwEmail = afwEmail;
    }

    public String getAfwProjectId()
    {
        return afwProjectId;
    }

    public void setAfwProjectId(String afwProjectId)
    {
        this.afwProjectId = afwProjectId;
    }

    public String getAfwPrivKeyId()
    {
        return afwPrivKeyId;
    }

    public void setAfwPrivKeyId(String afwPrivKeyId)
    {
        this.afwPrivKeyId = afwPrivKeyId;
    }

    public String getAfwPrivKey()
    {
        return afwPrivKey;
    }

    public void setAfwPrivKey(String afwPrivKey)
    {
        this.afwPrivKey = afwPrivKey;
    }

    public String getAfwClientId()
    {
        return afwClientId;
    }

    public void setAfwClientId(String afwClientId)
    {
        this.afwClientId = afwClientId;
    }

    public boolean isAfwShowEnrollmentDialog()
    {
        return afwShowEnrollmentDialog;
    }

    public void setAfwShowEnrollmentDialog(boolean afwShowEnrollmentDialog)
    {
        this.afwShowEnrollmentDialog = afwShowEnrollmentDialog;
    }

    public String getAfwTmpEnrollmentToken()
    {
        return afwTmpEnrollmentToken;
    }

    public void setAfwTmpEnrollmentToken(String afwTmpEnrollmentToken)
    {
        this.afwTmpEnrollmentToken = afwTmpEnrollmentToken;
    }

    public UploadedFile getAfwUploadedAccountJson()
    {
        return afwUploadedAccountJson;
    }

    public void setAfwUploadedAccountJson(UploadedFile afwUploadedAccountJson)
    {
        this.afwUploadedAccountJson = afwUploadedAccountJson;
    }

    public boolean isAfwShowUnenrollmentDialog()
    {
        return afwShowUnenrollmentDialog;
    }

    public void setAfwShowUnenrollmentDialog(boolean afwShowUnenrollmentDialog)
    {
        this.afwShowUnenrollmentDialog = afwShowUnenrollmentDialog;
    }

    public byte[] getAfwTmpUploadedAccountJsonData()
    {
        return afwTmpUploadedAccountJsonData;
    }

    public void setAfwTmpUploadedAccountJsonData(byte[] afwTmpUploadedAccountJsonData)
    {
        this.afwTmpUploadedAccountJsonData = afwTmpUploadedAccountJsonData;
    }

    public String getAfwTmpDomain()
    {
        return afwTmpDomain;
    }

    public void setAfwTmpDomain(String afwTmpDomain)
    {
        this.afwTmpDomain = afwTmpDomain;
    }

    public String getAfwTmpServiceAccount()
    {
        return afwTmpServiceAccount;
    }

    public void setAfwTmpServiceAccount(String afwTmpServiceAccount)
    {
        this.afwTmpServiceAccount = afwTmpServiceAccount;
    }

    public String getAfwTmpEmail()
    {
        return afwTmpEmail;
    }

    public void setAfwTmpEmail(String afwTmpEmail)
    {
        this.afwTmpEmail = afwTmpEmail;
    }

    public String getAfwTmpProjectId()
    {
        return afwTmpProjectId;
    }

    public void setAfwTmpProjectId(String afwTmpProjectId)
    {
        this.afwTmpProjectId = afwTmpProjectId;
    }

    public String getAfwTmpPrivKeyId()
    {
        return afwTmpPrivKeyId;
    }

    public void setAfwTmpPrivKeyId(String afwTmpPrivKeyId)
    {
        this.afwTmpPrivKeyId = afwTmpPrivKeyId;
    }

    public String getAfwTmpPrivKey()
    {
        return afwTmpPrivKey;
    }

    public void setAfwTmpPrivKey(String afwTmpPrivKey)
    {
        this.afwTmpPrivKey = afwTmpPrivKey;
    }

    public String getAfwTmpClientId()
    {
        return afwTmpClientId;
    }

    public void setAfwTmpClientId(String afwTmpClientId)
    {
        this.afwTmpClientId = afwTmpClientId;
    }

    public boolean isAfwEnrolling()
    {
        return isAfwEnrolling;
    }

    public void setAfwEnrolling(boolean isAfwEnrolling)
    {
        this.isAfwEnrolling = isAfwEnrolling;
    }

    public boolean isHasAfwEnrollingRight()
    {
        return hasAfwEnrollingRight;
    }

    public void setHasAfwEnrollingRight(boolean hasAfwEnrollingRight)
    {
        this.hasAfwEnrollingRight = hasAfwEnrollingRight;
    }

    public String getEnrollmentOption()
    {
        return enrollmentOption;
    }

    public void setEnrollmentOption(String enrollmentOption)
    {
        this.enrollmentOption = enrollmentOption;
    }

    public boolean isShowWizardBack()
    {
        return showWizardBack;
    }

    public void setShowWizardBack(boolean showWizardBack)
    {
        this.showWizardBack = showWizardBack;
    }

    public boolean isShowWizardNext()
    {
        return showWizardNext;
    }

    public void setShowWizardNext(boolean showWizardNext)
    {
        this.showWizardNext = showWizardNext;
    }

    public boolean isShowWizardEnrollOld()
    {
        return showWizardEnrollOld;
    }

    public void setShowWizardEnrollOld(boolean showWizardEnrollOld)
    {
        this.showWizardEnrollOld = showWizardEnrollOld;
    }

    public String getMgaEnrollmentUrl()
    {
        return mgaEnrollmentUrl;
    }

    public void setMgaEnrollmentUrl(String mgaEnrollmentUrl)
    {
        this.mgaEnrollmentUrl = mgaEnrollmentUrl;
    }

    public String getWizardStep()
    {
        return wizardStep;
    }

    public void setWizardStep(String wizardStep)
    {
        this.wizardStep = wizardStep;
    }

    public String getMgaEnterpriseToken()
    {
        return mgaEnterpriseToken;
    }

    public void setMgaEnterpriseToken(String mgaEnterpriseToken)
    {
        this.mgaEnterpriseToken = mgaEnterpriseToken;
    }

    public boolean isEnrollmentTypeMga()
    {
        return enrollmentTypeMga;
    }

    public void setEnrollmentTypeMga(boolean enrollmentTypeMga)
    {
        this.enrollmentTypeMga = enrollmentTypeMga;
    }

    public boolean isShowWizardFinish()
    {
        return showWizardFinish;
    }

    public void setShowWizardFinish(boolean showWizardFinish)
    {
        this.showWizardFinish = showWizardFinish;
    }

    public boolean isEnrollmentError()
    {
        return enrollmentError;
    }

    public void setEnrollmentError(boolean enrollmentError)
    {
        this.enrollmentError = enrollmentError;
    }

    public boolean isShowWizardRegisterAfwAccount()
    {
        return showWizardRegisterAfwAccount;
    }

    public void setShowWizardRegisterAfwAccount(boolean showWizardRegisterAfwAccount)
    {
        this.showWizardRegisterAfwAccount = showWizardRegisterAfwAccount;
    }

    public String getAfwEnterpriseId()
    {
        return afwEnterpriseId;
    }

    public void setAfwEnterpriseId(String afwEnterpriseId)
    {
        this.afwEnterpriseId = afwEnterpriseId;
    }

    public String getAfwUsedEmail()
    {
        return afwUsedEmail;
    }

    public void setAfwUsedEmail(String afwUsedEmail)
    {
        this.afwUsedEmail = afwUsedEmail;
    }

    public boolean isFrpEnabled()
    {
        return frpEnabled;
    }

    public void setFrpEnabled(boolean frpEnabled)
    {
        this.frpEnabled = frpEnabled;
    }

    /**
     * Returns the field itself, so edits the view makes through it are the same list that onSave
     * persists.
     */
    public List<String> getFrpGooglePlusIdList()
    {
        return frpGooglePlusIdList;
    }

    public void setFrpGooglePlusIdList(List<String> frpGooglePlusIdList)
    {
        this.frpGooglePlusIdList = frpGooglePlusIdList;
    }

    public String getFrpGooglePlusNewEntry()
    {
        return frpGooglePlusNewEntry;
    }

    public void setFrpGooglePlusNewEntry(String frpGooglePlusNewEntry)
    {
        this.frpGooglePlusNewEntry = frpGooglePlusNewEntry;
    }

    /**
     * There is no setter; only the wizard methods and refreshAfwSettings move the index.
     */
    public int getStepsActiveIndex()
    {
        return stepsActiveIndex;
    }

    /**
     * Labels for the step indicator, in the order stepsActiveIndex counts from 0 to 2. They are
     * rebuilt from localized messages on each call, so they follow the current locale.
     */
    public List<String> getWizardSteps()
    {
        List<String> steps = new ArrayList<>();
        steps.add(facesContextService.getLocalizedMessage("user_settings_systemSetup_tab_afw_newEnrollment_wizard_tab_select_mode"));
        steps.add(facesContextService.getLocalizedMessage("user_settings_systemSetup_tab_afw_newEnrollment_wizard_tab_register_account"));
        steps.add(facesContextService.getLocalizedMessage("user_settings_systemSetup_tab_afw_newEnrollment_wizard_tab_finish_registration"));

        return steps;
    }

    /**
     * Computed by refreshAfwSettings from the managed device count; a value set through the setter
     * lasts only until the next refresh.
     */
    public boolean isUnbindAvailable()
    {
        return unbindAvailable;
    }

    public void setUnbindAvailable(boolean unbindAvailable)
    {
        this.unbindAvailable = unbindAvailable;
    }
}
