/*
 * Backs the view-scoped TeamViewer settings page. On creation it loads the customer's stored
 * client id, client secret, email and access token, and derives two flags: whether client data is
 * set and whether the connection is configured. Those flags, combined with the user's rights,
 * decide which buttons the page shows. A three-step wizard moves between the account registration,
 * app registration and finish tabs, keeping the button flags and a step index in sync. Finishing
 * saves the account data, stores a new state in the session bean and redirects the browser to the
 * configured authorization endpoint. Revoking calls the TeamViewer service, deletes the stored
 * properties and redirects back to the settings tab.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.teamviewer;

import com.dalvavio.mobilecontrol.server.adminui.customer.CustomerProvider;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.DalvavioSetupTabsBean;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.TeamViewerServiceException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.teamviewer.BasicTeamViewerService;
import com.dalvavio.mobilecontrol.server.commons.teamviewer.TeamViewerService;
import com.dalvavio.mobilecontrol.server.commons.teamviewer.TeamViewerUtils;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FlowEvent;

@Named( "teamViewerSettingsBean" )
@ViewScoped
public class TeamViewerSettingsBean
    implements Serializable
{
    private static final long serialVersionUID = 7090172893520457701L;

    private static final Logger LOGGER = Logger.getLogger( TeamViewerSettingsBean.class );

    /**
     * Right names checked through SecurityUtilities. The show right gates the whole page; every
     * changing action and action button also needs the update right.
     */
    protected static final String TEAMVIEWER_SHOW_RIGHT = "TEAMVIEWER_SETTINGS_SHOW";
    protected static final String TEAMVIEWER_UPDATE_RIGHT = "TEAMVIEWER_SETTINGS_UPDATE";
    /**
     * Tab ids of the three wizard steps. handleTeamViewerConfigurationFlow compares flow event
     * steps against them, and the view reads them through the static getters further down.
     */
    private static final String ACCOUNT_REGISTRATION_ID_TAB = "teamViewerAccountRegistrationTab";
    private static final String APP_REGISTRATION_ID_TAB = "teamViewerAppRegistrationTab";
    private static final String FINISH_CONFIGURATION_ID_TAB = "teamViewerFinishConfigurationTab";
    
    /**
     * Scheme prefix used by determineRedirectUri.
     */
    protected static final String HTTPS = "https://";
    
    @Inject 
    private CustomerService customerService;
    @Inject
    private SessionInformation sessionInformation;
    @Inject
    private FacesContextService facesContextService;
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;
    /**
     * The qualifiers select the basic implementations. teamViewerSessionBean is session scoped, so
     * the state it holds outlives this view-scoped bean and its page.
     */
    @Inject @BasicTeamViewerService
    private TeamViewerService teamViewerService;
    @Inject @BasicTeamViewerSessionBean
    private TeamViewerSessionBean teamViewerSessionBean;
    @Inject
    private CustomerProvider customerProvider;
    @Inject
    private UserBean userBean;
    
    
    protected Customer customer;
    protected TeamViewerUtils teamViewerUtils;
    
    /**
     * Form-bound values: checkTeamViewerConfiguration fills them from customer properties, and the
     * page may overwrite them through the setters before a save or finish.
     */
    protected String clientId;
    protected String clientSecret;
    protected String redirectUri;
    protected String userEmailAddress;
    protected String accessToken;
    
    
    /**
     * Derived once in checkTeamViewerConfiguration. clientDataSet needs a non-blank client id and
     * secret; teamViewerConfigured additionally needs a non-blank access token. As loaded,
     * configured therefore implies that data is set.
     */
    protected boolean clientDataSet;
    protected boolean teamViewerConfigured;
    
    /**
     * Dialog and wizard button visibility flags, read by the view and changed by the wizard and
     * revoke handlers below.
     */
    protected boolean showRevokeDialog;
    protected boolean showTeamViewerConfigurationWizardDialog;
    protected boolean showWizardBackButton;
    protected boolean showWizardNextButton;
    protected boolean showWizardFinishButton;
    protected boolean showLastStep;
    
    /**
     * Starts on the first wizard tab; onShowTeamViewerConfigurationWizard moves it to the finish
     * tab when the wizard opens on its last step.
     */
    protected String wizardStep = ACCOUNT_REGISTRATION_ID_TAB;
    
    protected boolean finishConfigurationButton;
    protected boolean showRevokeButton;
    
    /**
     * Zero-based index into getWizardSteps: 0 is account registration, 1 is app registration and 2
     * is finish.
     */
    protected int stepsActiveIndex;
    
    
    /**
     * Runs once per view after injection. Without the show right, the early return leaves every
     * field at its initializer or default value; for example, redirectUri and teamViewerUtils stay
     * null and showWizardNextButton stays false.
     */
    @PostConstruct
    public void init()
    {
        LOGGER.debug("init()");
        
        if( !checkShowTeamViewerSettings() )
        {
            // User may not see the TeamViewer settings here,
            // don't load anything because view will not be displayed
            // for this user anyway
            return;
        }
        
        checkTeamViewerConfiguration();
        // The redirect URI is built from the server name of the request that creates this view.
        redirectUri = determineRedirectUri();
        teamViewerUtils = new TeamViewerUtils();
        showWizardNextButton = true;
        stepsActiveIndex = 0;
    }

    protected void checkTeamViewerConfiguration()
    {
        clientId = customerProvider.getPropertyValue("teamViewer.clientId");
        clientSecret = getCurrentClientSecret();
        userEmailAddress = customerProvider.getPropertyValue("teamViewer.email");
        accessToken = customerProvider.getPropertyValue("teamViewer.accessTokenJson");
        
        // isAnyBlank is true if either value is null, empty or whitespace. Example: client id abc
        // with an empty secret leaves both flags false. Both values present with an empty access
        // token sets only clientDataSet.
        if( !StringUtils.isAnyBlank(clientId, clientSecret) )
        {
            clientDataSet = true;
            if( StringUtils.isNotBlank(accessToken) )
            {
                teamViewerConfigured = true;
            }
        }
    }

    /**
     * Reads the secret through CustomerUtils for the provider's current customer and the system
     * configuration. A null result becomes an empty string, which the blank checks then treat as
     * missing.
     */
    protected String getCurrentClientSecret()
    {
        char[] tmpClientSecretAsChar = CustomerUtils.getTeamViewerClientSecret(
                        customerProvider.get(),
                        mdmSystemConfiguration);
        if( tmpClientSecretAsChar != null)
        {
            return new String(tmpClientSecretAsChar);
        }
        return "";
    }

    protected String determineRedirectUri()
    {
        return HTTPS + this.facesContextService.getFacesContext().getExternalContext().getRequestServerName()
               + "/admin/teamviewercallback";
    }
    
    
    
    /**
     * All three conditions must hold: the session is not an MTA working in the MTA account, the
     * user holds the show right, and the user bean reports SMC as available.
     */
    public boolean checkShowTeamViewerSettings()
    {
        LOGGER.debug("checkShowTeamViewerSettings()");
        
        boolean notMtaInMtaAccount = !this.sessionInformation.isMtaWorkingInMtaAccount();
        boolean hasUserSufficientRights = SecurityUtilities.hasUserSufficientRights(TEAMVIEWER_SHOW_RIGHT);
        boolean smcAvailable = this.userBean.isSmcAvailable();
        
        return notMtaInMtaAccount && hasUserSufficientRights
                && smcAvailable;
    }
    
    
    /**
     * Update requires every show condition plus the update right, so losing the show right also
     * disables all changes.
     */
    public boolean checkUpdateTeamViewerSettings()
    {
        return checkShowTeamViewerSettings() && SecurityUtilities.hasUserSufficientRights(TEAMVIEWER_UPDATE_RIGHT);
    }
    
    
    /**
     * Returns the registration page from the system configuration, used as the action outcome.
     */
    public String redirectToRegistrationPage()
    {
        LOGGER.debug("redirectToRegistrationPage()");
        
        return this.mdmSystemConfiguration.getCoreTeamViewerRegistrationPage();  
    }
    
    
    /**
     * Does nothing unless both client id and secret are non-blank; the stored values are trimmed
     * first.
     */
    public void onSaveAccountData()
    {
        if( StringUtils.isNotBlank(clientId) && StringUtils.isNotBlank(clientSecret) )
        {
            // All writes go to the session's current customer loaded with its properties.
            // customerService.save then persists that customer once at the end.
            Customer currentCustomer = sessionInformation.getCurrentCustomerWithProperties();
            currentCustomer.setProperty("teamViewer.clientId", clientId.trim());
            try
            {
                // The secret is handed to CustomerUtils together with the system configuration
                // rather than set as a plain property; this call can throw EncryptionException.
                CustomerUtils.setTeamViewerClientSecret(currentCustomer, mdmSystemConfiguration, clientSecret.trim());
            }
            catch( EncryptionException e )
            {
                // After logging and showing the error, execution continues, so the client id and
                // email are still saved in that case.
                LOGGER.error("Could not encrypt client secret for customer: " + currentCustomer.getCustomerId());
                LOGGER.debug(e);
                
                Utilities.addGlobalMessageToContext("user_settings_teamViewer_general_error_message",
                                          FacesMessage.SEVERITY_ERROR);
            }
            // A blank email leaves any previously stored email untouched rather than clearing it.
            if( StringUtils.isNotBlank(userEmailAddress) )
            {
                currentCustomer.setProperty("teamViewer.email", userEmailAddress.trim());
            }
            this.customerService.save(currentCustomer);
        }
    }
    
    public void onShowRevokeDialog()
    {
        // Without the update right the dialog flag stays as it was.
        if( !checkUpdateTeamViewerSettings() )
        {
            // User misses permission
            return;
        }
        
        showRevokeDialog = true;
    }
    
    public String onConfirmRevoke()
    {
        // The dialog is closed before the permission check, so it is hidden even when that check
        // fails.
        showRevokeDialog = false;
        
        if( !checkUpdateTeamViewerSettings() )
        {
            // User misses permission
            return "";
        }
        
        try
        {
            // Only a connection with an access token at load time is revoked at the service;
            // otherwise only the local properties are deleted.
            if( isTeamViewerConfigured() )
            {
                Customer currentCustomer = sessionInformation.getCurrentCustomerWithProperties();
                if( isTeamViewerConfigured() )
                {
                    teamViewerService.revokeCustomer(currentCustomer);
                }
            }
            
            // Reached only if revokeCustomer did not throw. A TeamViewerServiceException jumps to
            // the catch block, so these properties stay stored in that case.
            customerService.deleteAllPropertiesLike(sessionInformation.getCurrentCustomerId(), "teamViewer.clientId");
            customerService.deleteAllPropertiesLike(sessionInformation.getCurrentCustomerId(), "teamViewer.clientSecret");
            customerService.deleteAllPropertiesLike(sessionInformation.getCurrentCustomerId(), "teamViewer.email");
            
            Utilities.addGlobalMessageToContext("user_settings_teamViewer_configuration_revoke_success",
                                      FacesMessage.SEVERITY_INFO);
            
            // Reloads the provider's customer so later reads see the deletions. It then builds the
            // settings tab URL with faces-redirect=true, so JSF issues a browser redirect instead
            // of a forward.
            customerProvider.reloadCustomer();
            RequestUrlBuilder rub = new RequestUrlBuilder( "/content/settings/dalvavio_setup/showDalvavioSettingTabs.xhtml");
            rub.addParameter( "tab", DalvavioSetupTabsBean.DalvavioSetupTabs.TEAMVIEWER.getUrlParam());
            rub.addParameter("faces-redirect", "true");
            
            return rub.buildUrl();
        }
        catch( TeamViewerServiceException e )
        {
            // The error cause's message key is localized and passed as the only parameter of
            // whichever global message is chosen below.
            String[] errorCauseMsgs = { facesContextService.getLocalizedMessage(e.getErrorCause().getMessageKey()) };
            
            // Causes are checked as fatal first, then temporary, with everything else getting the
            // general error. Every branch ends in an empty outcome instead of the settings URL.
            if( TeamViewerUtils.FATAL_ERROR.test(e.getErrorCause()) )
            {
                LOGGER.fatal("A fatal error occurred. In this case you have to revoke the teamviewer provisioning and delete the application in the teamviewer management console.");
                LOGGER.debug(e);
                
                Utilities.addGlobalMessageToContext("user_settings_teamViewer_general_fatal_error_message",
                                          errorCauseMsgs, FacesMessage.SEVERITY_ERROR);
            }
            else if( TeamViewerUtils.TEMPORARY_ERROR.test(e.getErrorCause()) )
            {
                LOGGER.error("A temporary error occurred. This could be resolved by executing the last action again.");
                
                Utilities.addGlobalMessageToContext("user_settings_teamViewer_configuration_revoke_failed_warn",
                                          errorCauseMsgs, FacesMessage.SEVERITY_WARN);
            }
            else
            {
                LOGGER.error("An indefinite error occurred.");
                
                Utilities.addGlobalMessageToContext("user_settings_teamViewer_general_error_message",
                                          errorCauseMsgs, FacesMessage.SEVERITY_ERROR);
            }
            return "";
        }
    }
    
    public void onCancelRevoke()
    {
        showRevokeDialog = false;
    }
    
    /**
     * Opens the wizard. With isLastStep false, the button flags, step index and wizardStep keep
     * their current values. With true, the wizard jumps to the finish tab at index 2 and shows
     * only the finish button.
     */
    public void onShowTeamViewerConfigurationWizard(boolean isLastStep)
    {
        LOGGER.debug("showTeamViewerConfigurationWizard()");
        
        showTeamViewerConfigurationWizardDialog = true;
        
        if( isLastStep )
        {
            showLastStep = isLastStep;
            showWizardBackButton = false;
            showWizardNextButton = false;
            showWizardFinishButton = true;
            stepsActiveIndex = 2;
            wizardStep = FINISH_CONFIGURATION_ID_TAB;
        }
    }
    
    /**
     * Flow listener for the wizard: the returned id is the tab shown next. Only the four adjacent
     * moves are accepted. For example, a jump from account registration straight to finish falls
     * through to the last branch and returns the old step, keeping the wizard in place.
     */
    public String handleTeamViewerConfigurationFlow(FlowEvent event)
    {
        String oldStep = event.getOldStep();
        String newStep = event.getNewStep();
        if( ACCOUNT_REGISTRATION_ID_TAB.equals(oldStep) && APP_REGISTRATION_ID_TAB.equals(newStep) )
        {
            showWizardBackButton = true;
            showWizardNextButton = true;
            showWizardFinishButton = false;
            stepsActiveIndex = 1;
            
            // Clears the error marks on the named client id and secret inputs when moving forward.
            Utilities.removeErrorFromComponent(
                            "dalvavioSettingsForm:dalvavioSetupTabView:teamViewerClientIdInput");
            Utilities.removeErrorFromComponent(
                            "dalvavioSettingsForm:dalvavioSetupTabView:teamViewerClientSecretInput");
    
            return newStep;
        }
        else if( APP_REGISTRATION_ID_TAB.equals(oldStep) && FINISH_CONFIGURATION_ID_TAB.equals(newStep) )
        {
            showWizardBackButton = true;
            showWizardNextButton = false;
            showWizardFinishButton = true;
            stepsActiveIndex = 2;
            
            Utilities.removeErrorFromComponent(
                            "dalvavioSettingsForm:dalvavioSetupTabView:teamViewerClientIdInputFinish");
            Utilities.removeErrorFromComponent(
                            "dalvavioSettingsForm:dalvavioSetupTabView:teamViewerClientSecretInputFinish");
    
            
            return newStep;
        }
        else if( FINISH_CONFIGURATION_ID_TAB.equals(oldStep) && APP_REGISTRATION_ID_TAB.equals(newStep) )
        {
            showWizardBackButton = true;
            showWizardNextButton = true;
            showWizardFinishButton = false;
            stepsActiveIndex = 1;
    
            return newStep;
        }
        else if( APP_REGISTRATION_ID_TAB.equals(oldStep) && ACCOUNT_REGISTRATION_ID_TAB.equals(newStep) )
        {
            showWizardBackButton = false;
            showWizardNextButton = true;
            showWizardFinishButton = false;
            stepsActiveIndex = 0;
    
            return newStep;
        }
        else
        {
            return oldStep;
        }
    }
    
    public void onCloseTeamViewerConfigurationWizardDialog()
    {
        LOGGER.debug("onCloseTeamViewerConfigurationWizardDialog()");
        
        showTeamViewerConfigurationWizardDialog = false;
    }
    
    /**
     * The page stays the same bean instance until the browser follows the redirect, so the steps
     * after it still run on this view.
     */
    public void onFinishConfiguration() throws IOException
    {
        LOGGER.debug("onFinishConfiguration()");
        
        // Persists the account data, subject to the same non-blank checks, before leaving the page
        // for authorization.
        onSaveAccountData();
        
        // The redirect URI is encoded with UTF-8 so it can be embedded as a parameter value inside
        // the authorization URL.
        String redirectUriFormatted = URLEncoder.encode(redirectUri, StandardCharsets.UTF_8);

        // A new state replaces any earlier one in the session bean, so only the latest attempt's
        // state is kept there.
        String state = teamViewerSessionBean.createNewState();
        
        // The configured endpoint is a format template filled positionally with the client id, the
        // encoded redirect URI and the state, in that order.
        String authUrl = String.format(mdmSystemConfiguration.getCoreTeamViewerAuthorizationEndpoint(),
                                       clientId, redirectUriFormatted, state);
        
        // ExternalContext.redirect may throw IOException, which propagates to the caller and skips
        // closing the dialog flag on the next line.
        facesContextService.getFacesContext().getExternalContext().redirect(authUrl);
        onCloseTeamViewerConfigurationWizardDialog();
    }
    
    
    /**
     * Uses the same blank check as checkTeamViewerConfiguration, but on the current, possibly
     * edited, form values rather than the loaded flags.
     */
    public boolean checkTeamViewerRequirements()
    {
        return !StringUtils.isAnyBlank(clientId, clientSecret);
    }
    
    public boolean renderRemoveButton()
    {
        // True when client data is stored but no access token exists and the user may update;
        // checkShowFinishWizardButton uses the same condition.
        return !teamViewerConfigured && clientDataSet && checkUpdateTeamViewerSettings();
    }
    
    public boolean checkShowWizardButton()
    {
        // Shown only before any client id and secret are stored.
        return !clientDataSet && checkUpdateTeamViewerSettings();
    }
    
    public boolean checkShowRevokeDialogButton()
    {
        // Shown only once an access token exists.
        return teamViewerConfigured
               && checkUpdateTeamViewerSettings();
    }
    
    public boolean checkShowFinishWizardButton()
    {
        return clientDataSet && !teamViewerConfigured
               && checkUpdateTeamViewerSettings();
    }

    
    public String getClientId()
    {
        return clientId;
    }


    public void setClientId( String clientId )
    {
        this.clientId = clientId;
    }


    public String getClientSecret()
    {
        return clientSecret;
    }


    public void setClientSecret( String clientSecret )
    {
        this.clientSecret = clientSecret;
    }


    public boolean isClientDataSet()
    {
        return clientDataSet;
    }


    public void setClientDataSet( boolean clientDataSet )
    {
        this.clientDataSet = clientDataSet;
    }
    
    
    public boolean isShowRevokeDialog()
    {
        return showRevokeDialog;
    }

    
    public void setShowRevokeDialog( boolean showRevokeDialog )
    {
        this.showRevokeDialog = showRevokeDialog;
    }

    
    public String getRedirectUri()
    {
        return redirectUri;
    }

    
    public void setRedirectUri( String redirectUri )
    {
        this.redirectUri = redirectUri;
    }

    
    public boolean isShowTeamViewerConfigurationWizardDialog()
    {
        return showTeamViewerConfigurationWizardDialog;
    }

    
    public void setShowTeamViewerConfigurationWizardDialog( boolean showTeamViewerConfigurationWizardDialog )
    {
        this.showTeamViewerConfigurationWizardDialog = showTeamViewerConfigurationWizardDialog;
    }

    
    public String getUserEmailAddress()
    {
        return userEmailAddress;
    }

    
    public void setUserEmailAddress( String userEmailAddress )
    {
        this.userEmailAddress = userEmailAddress;
    }

    
    /**
     * The static getters give the view the same tab id strings that
     * handleTeamViewerConfigurationFlow compares against.
     */
    public static String getAccountRegistrationIdTab()
    {
        return ACCOUNT_REGISTRATION_ID_TAB;
    }

    
    public static String getAppRegistrationIdTab()
    {
        return APP_REGISTRATION_ID_TAB;
    }
    
    public static String getFinishConfigurationIdTab()
    {
        return FINISH_CONFIGURATION_ID_TAB;
    }

    
    public boolean isShowWizardBackButton()
    {
        return showWizardBackButton;
    }

    
    public void setShowWizardBackButton( boolean showWizardBackButton )
    {
        this.showWizardBackButton = showWizardBackButton;
    }

    
    public boolean isShowWizardNextButton()
    {
        return showWizardNextButton;
    }

    
    public void setShowWizardNextButton( boolean showWizardNextButton )
    {
        this.showWizardNextButton = showWizardNextButton;
    }

    
    public boolean isShowWizardFinishButton()
    {
        return showWizardFinishButton;
    }

    
    public void setShowWizardFinishButton( boolean showWizardFinishButton )
    {
        this.showWizardFinishButton = showWizardFinishButton;
    }

    
    public String getWizardStep()
    {
        return wizardStep;
    }

    
    public void setWizardStep( String wizardStep )
    {
        this.wizardStep = wizardStep;
    }

    
    public boolean isShowRevokeButton()
    {
        return showRevokeButton;
    }

    
    public void setShowRevokeButton( boolean showRevokeButton )
    {
        this.showRevokeButton = showRevokeButton;
    }

    
    public boolean isFinishConfigurationButton()
    {
        return finishConfigurationButton;
    }

    
    public void setFinishConfigurationButton( boolean finishConfigurationButton )
    {
        this.finishConfigurationButton = finishConfigurationButton;
    }

    
    public String getAccessToken()
    {
        return accessToken;
    }

    
    public void setAccessToken( String accessToken )
    {
        this.accessToken = accessToken;
    }

    
    public boolean isTeamViewerConfigured()
    {
        return teamViewerConfigured;
    }

    
    public void setTeamViewerConfigured( boolean teamViewerConfigured )
    {
        this.teamViewerConfigured = teamViewerConfigured;
    }

    
    public boolean isShowLastStep()
    {
        return showLastStep;
    }

    
    public void setShowLastStep( boolean showLastStep )
    {
        this.showLastStep = showLastStep;
    }

    
    public int getStepsActiveIndex()
    {
        return stepsActiveIndex;
    }
    
    /**
     * Labels are localized on each call, in the order that matches stepsActiveIndex values 0, 1
     * and 2.
     */
    public List<String> getWizardSteps()
    {
        return Arrays.asList(facesContextService.getLocalizedMessage("user_settings_teamViewer_configuration_wizard_tab_accountRegistration"),
            facesContextService.getLocalizedMessage("user_settings_teamViewer_configuration_wizard_tab_appRegistration"),
            facesContextService.getLocalizedMessage("user_settings_teamViewer_configuration_wizard_tab_finishConfiguration"));
    }
    
}
