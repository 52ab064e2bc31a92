/*
 * Runs the admin console's wizard for enrolling and unenrolling the current customer in Android
 * enterprise management, and edits the customer's factory reset protection settings. On
 * construction the bean loads the customer with its properties and copies the enrollment and
 * protection properties into fields. Every action that changes enrollment then reloads the
 * customer, refreshes those fields and refreshes the user bean, so the view matches the database.
 * Two enrollment paths share the wizard. The older path collects domain, email, token and an
 * uploaded service-account JSON into the afwTmp fields and hands them to the enrollment service.
 * The newer path redirects to a sign-up URL and completes when a later request carries an
 * enterpriseToken parameter. handleAfwEnrollmentFlow picks the wizard tab and sets the showWizard
 * flags that decide which buttons appear.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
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
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerProperty;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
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
 * Backing-Bean of admin console.
 *
 * Handles all actions and logic for the AndroidForWork enrollment wizard.
 *
 */
@Named(value = "afwEnrollmentWizard")
@ViewScoped
public class AfwEnrollmentWizard implements Serializable
{
    private static final long serialVersionUID = 4031768641583004729L;
    private static final Logger LOGGER = Logger.getLogger(AfwEnrollmentWizard.class);
    /**
     * Values of enrollmentOption, which handleAfwEnrollmentFlow compares to choose between the
     * token-based tab and the sign-up tab.
     */
    private static final String WIZARD_ENROLLMENT_OPTION_OLD = "old";
    private static final String WIZARD_ENROLLMENT_OPTION_NEW = "new";
    /**
     * Tab ids that handleAfwEnrollmentFlow compares with the FlowEvent steps and returns as the
     * next step, so they must equal the step ids the wizard reports.
     */
    private static final String WIZARD_TAB_ENROLLMENT_METHOD = "afwEnrollmentMethod";
    private static final String WIZARD_TAB_ENROLLMENT_METHOD_OLD = "afwEnrollmentMethodOld";
    private static final String WIZARD_TAB_ENROLLMENT_SIGNUP_URL_REQUEST = "afwEnrollmentSignUpUrlRequest";
    private static final String WIZARD_TAB_ENROLLMENT_COMPLETION = "afwEnrollementCompletion";

    /**
     * Keys read from the uploaded service-account JSON in onUploadAfwAccountJson; a missing key
     * leaves the matching afwTmp field null.
     */
    public static final String SERVICE_ACCOUNT_PROPERTY = "client_email";
    public static final String AFW_PROJECT_ID = "project_id";
    public static final String AFW_PRIV_KEY_ID = "private_key_id";
    public static final String AFW_PRIV_KEY = "private_key";
    public static final String AFW_CLIENT_ID = "client_id";

    @javax.inject.Inject
    protected UserBean userBean;
    @javax.inject.Inject
    protected SessionInformation sessionInformation;

    @javax.inject.Inject
    protected AndroidForWorkEnrollmentService afwService;
    @javax.inject.Inject
    protected EnrollmentService enrollmentService;
    @javax.inject.Inject
    protected CustomerService customerService;
    @javax.inject.Inject
    protected FacesContextService facesContextService;

    /**
     * Mirrors of persisted customer properties, filled by refreshAfwSettings; afwConfigured is
     * true exactly when the enterprise id property is non-blank.
     */
    protected boolean afwConfigured;
    protected String afwDomain;
    protected String afwServiceAccount;
    protected String afwEmail;
    protected String afwProjectId;
    protected String afwPrivKeyId;
    protected String afwEnterpriseId;
    protected String afwPrivKey;
    protected String afwClientId;
    /**
     * Dialog visibility flags; refreshAfwSettings closes both dialogs and reopens the enrollment
     * dialog only after a successful sign-up completion.
     */
    protected boolean afwShowEnrollmentDialog;
    protected boolean afwShowUnenrollmentDialog;
    /**
     * Email read from the customer properties and passed to enrollmentService.onCompleteEnrollment
     * by the Finish step.
     */
    protected String afwUsedEmail;
    /**
     * Factory reset protection state, loaded by refreshFactoryResetProtection and written back by
     * onSave.
     */
    protected boolean frpEnabled;
    protected List<String> frpGooglePlusIdList;

    /**
     * Form and upload input for the token-based path. Both the finally block of
     * onEnrollAfwCustomerOld and closeWizard clear these fields, and the uploaded bytes go with
     * them.
     */
    protected byte[] afwTmpUploadedAccountJsonData;
    protected String afwTmpEnrollmentToken;
    protected UploadedFile afwUploadedAccountJson;
    protected String afwTmpDomain;
    protected String afwTmpServiceAccount;
    protected String afwTmpEmail;
    protected String afwTmpProjectId;
    protected String afwTmpPrivKeyId;
    protected String afwTmpPrivKey;
    protected String afwTmpClientId;
    /**
     * Set by onEnrollAfwCustomerOld once validation passes and reset in its finally block after
     * the enrollment call.
     */
    protected boolean isAfwEnrolling;
    /**
     * Sign-up URL returned by requestSignUpUrl, and the enterpriseToken request parameter read by
     * refreshAfwSettings.
     */
    protected String mgaEnrollmentUrl;
    protected String mgaEnterpriseToken;
    /**
     * Chosen from the stored enrollment type when the customer is configured; it decides which
     * service unenrolls the customer.
     */
    protected boolean enrollmentTypeMga = false;
    /**
     * Set when completing a sign-up from the enterpriseToken parameter fails, and cleared at the
     * start of each refreshAfwSettings.
     */
    protected boolean enrollmentError = false;

    protected boolean hasAfwEnrollingRight;
    /**
     * Defaults to the sign-up path, so leaving the first tab without picking an option leads to
     * the sign-up tab.
     */
    protected String enrollmentOption = WIZARD_ENROLLMENT_OPTION_NEW;
    protected String wizardStep = WIZARD_TAB_ENROLLMENT_METHOD;
    /**
     * Initial button state of the first tab: only Next is shown.
     */
    protected boolean showWizardBack = false;
    protected boolean showWizardNext = true;
    protected boolean showWizardEnrollOld = false;
    protected boolean showWizardFinish = false;
    protected boolean showWizardRegisterAfwAccount = false;

    /**
     * Replaced by each successful loadCustomer; refreshAfwSettings, refreshFactoryResetProtection
     * and onSave read every property from it.
     */
    protected Customer customer;

    protected AndroidAutoEnrollmentSettings tmpAndroidKMESettings;
    protected AndroidAutoEnrollmentSettings tmpAndroidZeroTouchSettings;

    /**
     * loadCustomer must run first because refreshAfwSettings reads the customer's properties.
     */
    @PostConstruct
    public void init()
    {
        loadCustomer();
        refreshAfwSettings();
    }

    /**
     * Fetches the current session's customer and passes the customerProperties metamodel attribute
     * with the request, because later reads go through getPropertyValue and getProperty. If the
     * customer is not found, the method shows a message, navigates to the index page and
     * invalidates the session. On a persistence error it only shows a generic error, and customer
     * keeps its previous value.
     */
    protected void loadCustomer()
    {
        try
        {
            customer = customerService.get(sessionInformation.getCurrentCustomerId(),
                                           Customer_.customerProperties);
        } catch (ObjectNotFoundException ex)
        {
            LOGGER.error(String.format("%s: %s",
                                       "could not find customer with id " + sessionInformation.getCurrentCustomerId(), ex
                                       .getMessage()));
            LOGGER.debug("Stacktrace of caught error", ex);
            facesContextService.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);

            facesContextService.navigateToPage("/content/index.xhtml");
            facesContextService.invalidateSession();
        } catch (PersistenceOperationException e)
        {
            LOGGER.error("could not find customer with id " + sessionInformation.getCurrentCustomerId() +
                         " - database error", e);
            facesContextService.displayErrorOccuredMessage();
        }
    }

    /**
     * Separate hook used after every change to the enrollment or settings; it currently only
     * repeats loadCustomer.
     */
    protected void reloadCustomer()
    {
        loadCustomer();
    }

    /**
     * Opens the enrollment dialog with the first tab's button state and clears any earlier sign-up
     * error. It leaves wizardStep and enrollmentOption as they are; closeWizard is what resets
     * them.
     */
    public void onShowAfwEnrollmentWizard()
    {
        LOGGER.debug("onShowAfwEnrollmentWizard()");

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
    }

    /**
     * Fails at once when the user lacks the rights or the dialog is not open. Otherwise it checks
     * all three inputs without stopping at the first blank one, so each blank field gets its own
     * required-field error on its component.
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
            facesContextService.addErrorToComponent(
                                                    "systemSetupTabViewForm:systemSetupTabView:afwDomain",
                                                    "javax.faces.component.UIInput.REQUIRED");
            result = false;
        }
        if (StringUtils.isBlank(afwTmpEmail))
        {
            facesContextService.addErrorToComponent(
                                                    "systemSetupTabViewForm:systemSetupTabView:afwEmail",
                                                    "javax.faces.component.UIInput.REQUIRED");
            result = false;
        }
        if (StringUtils.isBlank(afwTmpEnrollmentToken))
        {
            facesContextService.addErrorToComponent(
                                                    "systemSetupTabViewForm:systemSetupTabView:afwEnrollmentToken",
                                                    "javax.faces.component.UIInput.REQUIRED");
            result = false;
        }
        return result;
    }

    /**
     * Enrolls through the token-based path using the typed domain, email and token, which are
     * trimmed, and the service-account values parsed from the upload, which are passed as parsed.
     * Each service exception maps to its own message. Success and failure both clear the temporary
     * input, so a failed attempt needs the file and fields entered again.
     */
    public void onEnrollAfwCustomerOld()
    {
        LOGGER.debug("onEnrollAfwCustomerOldConfirmed()");

        if (!validateEnrollAfwCustomerOld())
        {
            return;
        }

        isAfwEnrolling = true;

        //Verify that the file was given
        if (ArrayUtils.isEmpty(afwTmpUploadedAccountJsonData))
        {
            facesContextService.addGlobalMessageToContext("file_not_given", FacesMessage.SEVERITY_ERROR);
            return;
        }

        //Enroll customer
        try
        {
            afwService.enrollCustomer(sessionInformation.getCurrentCustomerId(),
                                      afwTmpDomain.trim(), afwTmpEmail.trim(),
                                      afwTmpServiceAccount, afwTmpProjectId,
                                      afwTmpPrivKeyId, afwTmpPrivKey, afwTmpClientId,
                                      afwTmpEnrollmentToken.trim());
            facesContextService
                    .addGlobalMessageToContext("user_settings_android_afw_enrollment_success",
                                               FacesMessage.SEVERITY_INFO);
        } catch (AFWOperationFailedException e)
        {
            LOGGER.error("error occured while enrolling afw customer", e);
            facesContextService.addGlobalMessageToContext("errordescr_server_general", FacesMessage.SEVERITY_ERROR);
        } catch (AFWDomainAlreadyEnrolledException e)
        {
            LOGGER.warn("domain already enrolled", e);
            facesContextService.addGlobalMessageToContext("user_settings_android_afw_domain_already_enrolled",
                                                          FacesMessage.SEVERITY_WARN);
        } catch (AFWIncorrectDataException e)
        {
            LOGGER.warn("Data is incorrect", e);
            facesContextService.addGlobalMessageToContext("user_settings_android_afw_incorrect_data",
                                                          FacesMessage.SEVERITY_WARN);
        } finally
        {
            //Clean up all temporary members
            afwTmpDomain = null;
            afwTmpServiceAccount = null;
            afwTmpUploadedAccountJsonData = null;
            afwTmpEnrollmentToken = null;
            afwTmpEmail = null;
            afwTmpProjectId = null;
            afwTmpPrivKey = null;
            afwTmpPrivKeyId = null;
            afwTmpClientId = null;

            // Runs after the enrollment call whatever its outcome.
            isAfwEnrolling = false;
        }

        //Reload settings
        reloadCustomer();
        refreshAfwSettings();
        // The user bean is refreshed as well, since checkShowAfwTab and the rights checks read
        // from it.
        userBean.refresh();
    }

    /**
     * Reads the whole upload into afwTmpUploadedAccountJsonData, then parses it with Jackson as a
     * flat map and copies the five service-account keys into the afwTmp fields. An empty or absent
     * file is ignored, and any earlier upload stays in place. A read or parse failure is only
     * logged; bytes read before a parse failure remain stored.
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
            InputStream in = null;

            try
            {
                in = afwUploadedAccountJson.getInputStream();
                afwTmpUploadedAccountJsonData = IOUtils.toByteArray(in);

                //Parse service account json
                ObjectMapper om = new ObjectMapper();
                Map<String, String> parsedData = om.readValue(afwTmpUploadedAccountJsonData, Map.class);

                this.afwTmpServiceAccount = parsedData.get(SERVICE_ACCOUNT_PROPERTY);
                this.afwTmpProjectId = parsedData.get(AFW_PROJECT_ID);
                this.afwTmpPrivKeyId = parsedData.get(AFW_PRIV_KEY_ID);
                this.afwTmpPrivKey = parsedData.get(AFW_PRIV_KEY);
                this.afwTmpClientId = parsedData.get(AFW_CLIENT_ID);

            } catch (Exception e)
            {
                LOGGER.error("could not read uploaded file", e);
            } finally
            {
                // closeQuietly accepts a null stream, which covers a failure in getInputStream.
                IOUtils.closeQuietly(in);
            }
        }
    }

    /**
     * Only opens the confirmation dialog; onUnenrollAfwCustomerConfirmed does the work.
     */
    public void onUnenrollAfwCustomer()
    {
        LOGGER.debug("onUnenrollAfwCustomer()");

        if (!checkUpdateAfwTab(false))
        {
            return;
        }
        this.afwShowUnenrollmentDialog = true;
    }

    public void onCancelUnenrollAfwCustomer()
    {
        LOGGER.debug("onUnenrollAfwCustomerCanceled()");
        this.afwShowUnenrollmentDialog = false;
    }

    /**
     * Unenrolls through the service that matches how the customer was enrolled. A failure shows a
     * generic error, but the customer is reloaded in both cases. It returns a faces-redirect
     * outcome to the settings page on the enrollment tab, so the browser loads a new view. When
     * the rights check fails it returns an empty outcome and stays on the page.
     */
    public String onUnenrollAfwCustomerConfirmed()
    {
        if (!checkUpdateAfwTab(false))
        {
            return "";
        }
        LOGGER.debug("onUnenrollAfwCustomerConfirmed()");

        //Unenroll the customer
        try
        {
            // Managed-account enrollments go through enrollmentService; the rest go through
            // afwService.
            if (enrollmentTypeMga)
            {
                enrollmentService.unenrollAfw(sessionInformation.getCurrentCustomerId());
            } else
            {
                afwService.unenrollCustomer(sessionInformation.getCurrentCustomerId());
            }
            facesContextService.addGlobalMessageToContext("user_settings_android_afw_unenrollment_success",
                                                          FacesMessage.SEVERITY_INFO);
        } catch (AFWOperationFailedException e)
        {
            LOGGER.error("could not unenroll customer", e);
            facesContextService.displayErrorOccuredMessage();
        }

        //Reload settings
        reloadCustomer();
        refreshAfwSettings();
        userBean.refresh();

        this.afwShowUnenrollmentDialog = false;

        RequestUrlBuilder rub = new RequestUrlBuilder("/content/settings/system_setup/showSettings.xhtml");
        rub.addParameter("tab", SystemSettingsSetupTab.AFW.getUrlParam());
        rub.addParameter("faces-redirect", "true");
        return rub.buildUrl();
    }

    /**
     * checks if current user is allowed to view update the afw setup tab.
     *
     * @return <code>true</code> if current user has the right to view and update the afw setup tab, <code>false</code> else.
     *
     */
    public boolean checkUpdateAfwTab(boolean methodCallByUi)
    {
        return (SecurityUtilities.hasUserSufficientRights("ANDROID_FOR_WORK_ENROLLMENT", methodCallByUi) && checkShowAfwTab());
    }

    /**
     * Checks if AndroidForWork tab should be displayed to currently logged in user.
     *
     * @return if AndroidForWork tab should be displayed or not.
     */
    public boolean checkShowAfwTab()
    {
        boolean platformAndroidActive = userBean.isPlatformAndroidActive();
        boolean internalUserAvailable = userBean.isInternalUserAvailable();
        boolean externalUserAvailable = this.userBean.isExternalUserAvailable();
        boolean cloudUserAvailable = userBean.isCloudUserAvailable();
        boolean smcAvailable = userBean.isSmcAvailable();

        return (platformAndroidActive && smcAvailable && (internalUserAvailable || externalUserAvailable || cloudUserAvailable));
    }

    /**
     * Determines whether the enrollment view should be rendered.
     *
     * User needs to have the corresponding role and Android for Work should be configured.
     *
     * @return <code>true</code> if the enrollment view should be rendered, else <code>false</code>.
     */
    public boolean checkAfwEnrollment()
    {
        // checkAfwEnrollment and checkAfwConfiguration differ only in the afwConfigured test. When
        // the rights check passes exactly one of them is true; when it fails, neither is.
        return checkUpdateAfwTab(true) && this.isAfwConfigured();
    }

    /**
     * Determines whether the configure button should be rendered.
     *
     * User needs to have the corresponding role and Android for Work should not be configured.
     *
     * @return <code>true</code> if the configure button should be rendered, else <code>false</code>.
     */
    public boolean checkAfwConfiguration()
    {
        return checkUpdateAfwTab(true) && !this.isAfwConfigured();
    }

    /**
     * Clears the typed and uploaded input and the sign-up URL and token, resets the option to the
     * sign-up path and the step to the first tab, then hides the dialog. The showWizard flags are
     * left alone; onShowAfwEnrollmentWizard sets them when the wizard is reopened.
     */
    public void closeWizard()
    {
        LOGGER.debug("closeWizard()");
        this.afwTmpDomain = null;
        this.afwTmpEnrollmentToken = null;
        this.afwTmpUploadedAccountJsonData = null;
        this.afwTmpServiceAccount = null;
        this.afwTmpEmail = null;
        this.afwTmpProjectId = null;
        this.afwTmpPrivKey = null;
        this.afwTmpPrivKeyId = null;
        this.afwTmpClientId = null;
        this.enrollmentOption = WIZARD_ENROLLMENT_OPTION_NEW;
        this.mgaEnterpriseToken = null;
        this.mgaEnrollmentUrl = null;
        this.wizardStep = WIZARD_TAB_ENROLLMENT_METHOD;
        this.afwShowEnrollmentDialog = false;
    }

    /**
     * Completes the enrollment process of an user.
     */
    public void onCompleteEnrollment()
    {
        if (!checkUpdateAfwTab(false))
        {
            return;
        }

        try
        {
            enrollmentService.onCompleteEnrollment(sessionInformation.getCurrentCustomerId(),
                                                   afwUsedEmail);
            this.closeWizard();
            reloadCustomer();
            refreshAfwSettings();
            userBean.refresh();
            facesContextService.addGlobalMessageToContext("user_settings_android_afw_enrollment_success",
                                                          FacesMessage.SEVERITY_INFO);
        } catch (AFWOperationFailedException e)
        {
            LOGGER.error("could not recreate service account for customer with id "
                         + sessionInformation.getCurrentCustomerId() + ", caused by: "
                         + e.getMessage());
            LOGGER.debug(e);
            // A failure triggers an attempt to undo the binding through unenrollAfw with the
            // loaded customer's id; if that attempt also fails, it is only logged.
            Utilities.addGlobalMessageToContext("user_settings_android_afw_enrollment_connection_error",
                                                FacesMessage.SEVERITY_ERROR);
            try
            {
                enrollmentService.unenrollAfw(this.customer.getCustomerId());
            } catch (AFWOperationFailedException e1)
            {
                LOGGER.error("could not unbind service account for customer with id "
                             + sessionInformation.getCurrentCustomerId());
                LOGGER.debug(e);
            }
        }
    }

    /**
     * Sets afwConfigured from the enterprise id property. When the id is blank, only afwDomain is
     * cleared and the other mirrored fields keep their values. For managed-account enrollments
     * domain and email are not read. After that, a non-blank enterpriseToken request parameter
     * completes the sign-up and opens the wizard on the completion tab with only Finish shown.
     * Because this runs from init, a page load that carries the parameter completes the sign-up.
     */
    protected void refreshAfwSettings()
    {
        String tmpAfwId = customer.getPropertyValue("android.afw.enterpriseId");

        enrollmentError = false;
        if (StringUtils.isBlank(tmpAfwId))
        {
            afwConfigured = false;
            afwDomain = null;
        } else
        {
            afwConfigured = true;
            enrollmentTypeMga = "Managed Google Accounts".equals(customer
                    .getPropertyValue("android.afw.enrollmentType"));
            if (!enrollmentTypeMga)
            {
                afwDomain = customer.getPropertyValue("android.afw.domain");
                afwEmail = customer.getPropertyValue("android.afw.email");
            }
            afwServiceAccount = customer.getPropertyValue("android.afw.serviceAccount");
            afwProjectId = customer.getPropertyValue("android.afw.projectId");
            afwPrivKeyId = customer.getPropertyValue("android.afw.privateKeyId");
            afwClientId = customer.getPropertyValue("android.afw.clientId");
            afwEnterpriseId = customer.getPropertyValue("android.afw.enterpriseId");
            afwUsedEmail = customer.getPropertyValue("android.afw.used.email");
        }

        // The dialog is closed before the token check, so it stays open only when completeSignUp
        // succeeds.
        this.afwShowEnrollmentDialog = false;
        mgaEnterpriseToken = facesContextService.getRequestParameter("enterpriseToken");

        if (StringUtils.isNotBlank(mgaEnterpriseToken))
        {
            try
            {
                enrollmentService.completeSignUp(sessionInformation.getCurrentCustomerId(), mgaEnterpriseToken);
                afwShowEnrollmentDialog = true;
                this.wizardStep = WIZARD_TAB_ENROLLMENT_COMPLETION;
                showWizardBack = false;
                showWizardNext = false;
                showWizardEnrollOld = false;
                showWizardFinish = true;
            } catch (AFWOperationFailedException e)
            {
                LOGGER.error("could not complete sign up for customer with id " + sessionInformation.getCurrentCustomerId());
                LOGGER.debug(e);
                enrollmentError = true;
            }
        }
        afwShowUnenrollmentDialog = false;

        refreshFactoryResetProtection();
    }

    /**
     * The stored flag goes through BooleanParser. The id list is stored as a Base64 JSON form of
     * FactoryResetProtectionDTO. A blank list property gives an empty list rather than null, so
     * the list is never null after loading.
     */
    protected void refreshFactoryResetProtection()
    {
        frpEnabled = BooleanParser.isValueTrue(customer.getPropertyValue("android.afw.factoryResetProtection.enabled"));

        // Load Google IDs from database.
        String frpIds = customer.getPropertyValue("android.afw.factoryResetProtection.idList");
        if (StringUtils.isNotBlank(frpIds))
        {
            frpGooglePlusIdList = JSONTools.fromJsonB64(frpIds, FactoryResetProtectionDTO.class).getGoogleIds();
        } else
        {
            frpGooglePlusIdList = new ArrayList<>(0);
        }
    }

    /**
     * Handles flow from one step of the wizard to the nect.
     *
     * @param event The event from the flow.
     * @return The step/tab to which the flow went.
     */
    public String handleAfwEnrollmentFlow(FlowEvent event)
    {
        LOGGER.debug("handleAfwEnrollmentFlow()");

        final String oldStep = event.getOldStep();
        final String newStep = event.getNewStep();

        if (WIZARD_TAB_ENROLLMENT_METHOD.equals(oldStep) && !WIZARD_TAB_ENROLLMENT_METHOD.equals(newStep)
            && WIZARD_ENROLLMENT_OPTION_OLD.equals(enrollmentOption))
        {
            showWizardBack = true;
            showWizardNext = false;
            showWizardEnrollOld = true;
            showWizardFinish = false;
            showWizardRegisterAfwAccount = false;
            return WIZARD_TAB_ENROLLMENT_METHOD_OLD;
        }
        if (WIZARD_TAB_ENROLLMENT_METHOD.equals(oldStep) && !WIZARD_TAB_ENROLLMENT_METHOD.equals(newStep)
            && WIZARD_ENROLLMENT_OPTION_NEW.equals(enrollmentOption))
        {
            showWizardBack = true;
            showWizardNext = false;
            showWizardEnrollOld = false;
            showWizardFinish = false;
            showWizardRegisterAfwAccount = true;
            return WIZARD_TAB_ENROLLMENT_SIGNUP_URL_REQUEST;
        }
        if (WIZARD_TAB_ENROLLMENT_METHOD.equals(oldStep) && StringUtils.isBlank(enrollmentOption))
        {
            facesContextService.addGlobalMessageToContext("general_no_configuration_selected", FacesMessage.SEVERITY_ERROR);
            showWizardBack = false;
            showWizardNext = true;
            showWizardEnrollOld = false;
            showWizardFinish = false;
            showWizardRegisterAfwAccount = false;
            return WIZARD_TAB_ENROLLMENT_METHOD;
        }
        // Going back from the token tab clears the typed fields and their errors. The uploaded
        // file data and parsed service-account values are kept.
        if (WIZARD_TAB_ENROLLMENT_METHOD_OLD.equals(oldStep) && WIZARD_TAB_ENROLLMENT_METHOD.equals(newStep))
        {
            //Clear tmp properties
            facesContextService.removeErrorFromComponent("systemSetupTabViewForm:systemSetupTabView:afwDomain");
            facesContextService.removeErrorFromComponent("systemSetupTabViewForm:systemSetupTabView:afwEmail");
            facesContextService.removeErrorFromComponent("systemSetupTabViewForm:systemSetupTabView:afwEnrollmentToken");

            this.afwTmpDomain = null;
            this.afwTmpEmail = null;
            this.afwTmpEnrollmentToken = null;
            showWizardBack = false;
            showWizardNext = true;
            showWizardEnrollOld = false;
            showWizardFinish = false;
            showWizardRegisterAfwAccount = false;
            return WIZARD_TAB_ENROLLMENT_METHOD;
        }
        // Leaving the sign-up tab in either direction returns to the first tab.
        if (WIZARD_TAB_ENROLLMENT_SIGNUP_URL_REQUEST.equals(oldStep)
            && !WIZARD_TAB_ENROLLMENT_SIGNUP_URL_REQUEST.equals(newStep))
        {
            showWizardBack = false;
            showWizardNext = true;
            showWizardEnrollOld = false;
            showWizardFinish = false;
            showWizardRegisterAfwAccount = false;
            return WIZARD_TAB_ENROLLMENT_METHOD;
        }

        return oldStep;
    }

    /**
     * requests the redirect url for Google to start the enrollment process
     */
    public void requestRedirectUrl()
    {
        final String callbackUrl =
                "https://" + facesContextService.getFacesContext().getExternalContext().getRequestServerName()
                + facesContextService.getFacesContext().getExternalContext().getRequestContextPath()
                + facesContextService.getFacesContext().getExternalContext().getRequestServletPath()
                + "?tab=" + SystemSettingsSetupTab.AFW.getUrlParam();
        try
        {
            mgaEnrollmentUrl = enrollmentService.requestSignUpUrl(sessionInformation.getCurrentCustomerId(), callbackUrl);
            facesContextService.getFacesContext().getExternalContext().redirect(mgaEnrollmentUrl);
        } catch (AFWOperationFailedException e)
        {
            LOGGER.error("could not retrieve sign up url from google for customerid"
                         + sessionInformation.getCurrentCustomerId());
            LOGGER.debug(e);
            facesContextService.displayErrorOccuredMessage();
        } catch (IOException e)
        {
            // A failed redirect shows the generic error without logging.
            facesContextService.displayErrorOccuredMessage();
        }
    }

    /**
     * Add Google user ids by autocomplete.
     *
     * @param query the query to autocomplete.
     * @return the autocompleted suggestions.
     */
    public List<String> completeFrpGooglePlusId(final String query)
    {
        final List<String> results = new ArrayList<String>();

        int discarded = Utilities.countStrictPolicyDiscarded(query);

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
     * Saves the settings of system setup for android for work tab
     *
     * @return the page to redirect to in case of success, an <code>empty String</code> to stay on page
     */
    public String onSave()
    {
        LOGGER.debug("onSave()");

        if (!checkUpdateAfwTab(false))
        {
            return "";
        }

        boolean frpGoogleListEmpty = CollectionUtils.isEmpty(frpGooglePlusIdList);

        if (this.frpEnabled && frpGoogleListEmpty)
        {
            Utilities.addGlobalMessageToContext("general_empty_list_not_allowed", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        CustomerProperty protectionEnabled = customer.getProperty("android.afw.factoryResetProtection.enabled");
        if (protectionEnabled == null)
        {
            protectionEnabled = customerService.createCustomerProperty("android.afw.factoryResetProtection.enabled");
        }

        // The boolean is stored in the number form produced by BooleanParser.parseStringNumber,
        // which refreshFactoryResetProtection reads back through isValueTrue.
        protectionEnabled.setValue(BooleanParser.parseStringNumber(frpEnabled));
        saveCustomerProperty(protectionEnabled);

        CustomerProperty protectionIdList = customer.getProperty("android.afw.factoryResetProtection.idList");
        if (CollectionUtils.isNotEmpty(frpGooglePlusIdList))
        {
            if (protectionIdList == null)
            {
                protectionIdList = customerService.createCustomerProperty("android.afw.factoryResetProtection.idList");
            }
            protectionIdList.setValue(JSONTools.toJsonStringB64(new FactoryResetProtectionDTO(frpGooglePlusIdList)));
            saveCustomerProperty(protectionIdList);
        } else
        {
            if (protectionIdList != null)
            {
                customerService.deleteCustomerProperty(protectionIdList);
            }
        }

        facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);

        //Load the data again that was worked with, to ensure database is in same state as object.
        reloadCustomer();

        //Go to tab
        RequestUrlBuilder rub = new RequestUrlBuilder("/content/settings/system_setup/showSettings.xhtml");
        rub.addParameter("tab", SystemSettingsSetupTab.AFW.getUrlParam());
        rub.addParameter("faces-redirect", "true");

        return rub.buildUrl();
    }

    /**
     * Saves the given customer property or displays an error message on failure.
     *
     * @param prop the customer property to save
     * @return <code>true</code> if the property was saved, else <code>false</code>.
     */
    protected boolean saveCustomerProperty(CustomerProperty prop)
    {
        try
        {
            customerService.saveCustomerProperty(prop);
            return true;
        } catch (Exception cme)
        {
            LOGGER.warn(String.format("%s: %s", "could not save customer \"" + customer + "\"", cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);

            //There was an error, reload data from db, so that the page content is synced to the db.
            loadCustomer();
            return false;
        }
    }

    public SessionInformation getSessionInformation()
    {
        return sessionInformation;
    }

    public void setSessionInformation(SessionInformation sessionInformation)
    {
        this.sessionInformation = sessionInformation;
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

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getAfwTmpUploadedAccountJsonData()
    {
        return afwTmpUploadedAccountJsonData;
    }

    public void setAfwTmpUploadedAccountJsonData(
                                                 byte[] afwTmpUploadedAccountJsonData)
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

    /**
     * The JavaBeans property for isAfwEnrolling is afwEnrolling, so the view binds to that name
     * rather than to the field name.
     */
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

    /**
     * Stores whatever step the view writes; closeWizard and refreshAfwSettings are the places that
     * set it in code.
     */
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
     * Returns the list field itself, so a component bound to it edits the same list that onSave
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
}
