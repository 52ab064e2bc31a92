/*
 * Backs a view-scoped JSF page that shows a single cloud-managed user and lets an authorised admin
 * switch it into edit mode and save Apple VPP changes. After injection, init loads the current
 * customer and sends the browser back to the start page unless its user management mode is
 * "cloud". It then loads the user whose id is held in the session, together with its devices, and
 * primes the inherited device loader. Saving is handed to the separate appleVppUserManager bean,
 * which is looked up through EL. In the central UI's dev environment, extra handlers send user
 * activity verification test questions to the shown user and reset that user's rate limit.
 */
package com.dalvavio.mobilecontrol.server.adminui.clouduser;

import com.dalvavio.mobilecontrol.server.adminui.applevpp.AppleVppUserManager;
import com.dalvavio.mobilecontrol.server.adminui.devices.DeviceListLoader;
import com.dalvavio.mobilecontrol.server.adminui.user.AbstractUserModelManager;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.user.User_;
import com.dalvavio.mobilecontrol.server.commons.user.cloud.CloudUser;
import com.dalvavio.mobilecontrol.server.commons.useractivityverification.UserActivityVerificationPayload;
import com.dalvavio.mobilecontrol.server.commons.useractivityverification.UserActivityVerificationService;
import com.dalvavio.mobilecontrol.server.commons.useractivityverification.UserActivityVerificationServiceException;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.applevpp.AppleVppService;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.user.cloud.CloudUserService;

import java.io.Serializable;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

/**
 * JSF view-scoped beans can be serialized with the view state, which is why this class implements
 * Serializable and every injected field is itself a proxy or serializable bean.
 */
@ViewScoped
@Named ( "cloudUserModelManager" )
public class CloudUserModelManager extends AbstractUserModelManager
        implements Serializable
{
    private static final long serialVersionUID = 3085135183276345041L;

    private static final Logger LOGGER = Logger.getLogger(CloudUserModelManager.class );

    @Inject
    private CloudUserService cloudUserService;

    // The user shown by the page, loaded in init with its devices association; it stays null when
    // no user id was in the session or loading failed, and onCancel clears it. The test handlers
    // read its cloud id.
    protected CloudUser cloudUser;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private CustomerService customerService;

    @Inject
    private AppleVppService appleVppService;

    @Inject
    private SystemProperties systemProperties;

    @Inject
    private UserActivityVerificationService uavService;

    // Loaded in init with its properties association, so the user management mode can be read from
    // it straight away.
    Customer customer;

    // Starts false and is set to true only by onSwitchToEditMode; nothing in this class sets it
    // back, so once true, checkSwitchToEditMode reports false for the rest of the view.
    boolean editMode;

    // Computed once in init; every test handler below does nothing unless it is true.
    private boolean develop;

    @PostConstruct
    public void init()
    {
        LOGGER.debug( "init()" );

        // A null id means no user was chosen; init then falls through to the rejection at its end.
        Long cloudUserId = sessionInformation.getUserManagementId();

        // test actions are only available in the central UI's dev environment
        develop = systemProperties.isCentralUI() && "dev".equalsIgnoreCase(
                systemProperties.getProperty( "smc.central.environment" ) );

        try
        {
            // The customer comes from the session's current customer id, not from the user being
            // shown.
            customer = customerService.get( sessionInformation.getCurrentCustomerId(),
                                            new Object[] { Customer_.customerProperties } );

            String userManagementMode = customer.getPropertyValue(
                    "general.usermanagement.mode" );

            // Calling equals on the literal also covers a missing property: a null mode counts as
            // "not cloud" and is rejected.
            if ( !"cloud".equals( userManagementMode ) )
            {
                LOGGER.error( "wrong management mode view requested. rejecting access." );

                Utilities.addGlobalMessageToContext( "error_occurred",
                                                     FacesMessage.SEVERITY_ERROR );
                Utilities.navigateToPage(
                        "/content/index.xhtml?faces-redirect=true" );
                return;
            }
        }
        catch ( ObjectNotFoundException ex )
        {
            LOGGER.error( "could not find customer with id " + sessionInformation.getCurrentCustomerId(),
                          ex );

            Utilities.addGlobalMessageToContext( "could_not_find", FacesMessage.SEVERITY_ERROR );

            // This branch has no return, so after the session is invalidated, init still goes on
            // to the user lookup below.
            Utilities.navigateToPage( "/content/index.xhtml" );

            FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
        }
        catch ( PersistenceOperationException e )
        {
            LOGGER.error( "could not find customer with id " + sessionInformation.getCurrentCustomerId() +
                          " - database error", e );

            // A database error only queues a message; init still goes on to the user lookup with
            // customer unset.
            Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );
        }

        if ( cloudUserId != null )
        {
            // The right is checked before any user data is loaded, so a user without it never gets
            // cloudUser filled in.
            if ( !SecurityUtilities.hasUserSufficientRights( "INTERNAL_USER_SHOW",
                                                             true ) )
            {
                LOGGER.error( "user has insufficient rights. could not start user show mode." );

                Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );

                Utilities.navigateToPage( "/content/clouduser/listCloudUser.xhtml" );
                return;
            }

            try
            {
                // The devices association is requested together with the user, because the device
                // loader and the device flag are set up right after.
                cloudUser = cloudUserService.get( cloudUserId, new Object[] { User_.devices } );

                // Order matters here: the loader needs the user id before it can preload its
                // count, and initHasDevices runs only after that count is loaded; the test
                // handlers read hasDevices.
                devices.setUserId( cloudUser.getUserId() );
                devices.preLoadCount();
                initHasDevices();

                // Returning here skips the generic rejection at the end of init, which is meant
                // only for the case with no id.
                return;
            }
            catch ( ObjectNotFoundException e )
            {
                LOGGER.error( "could not find internal user with id " + cloudUserId, e );
                Utilities.navigateToPage( "/content/clouduser/listCloudUser.xhtml" );

                return;
            }
            catch ( PersistenceOperationException e )
            {
                LOGGER.error( "could not find internalUser with id + " + cloudUserId + " - database error", e );
                Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );

                // A database error while loading the user sends the browser to the internal users
                // list, not the cloud user list used by the other branches.
                Utilities.navigateToPage( "/content/internalusers/listInternalUsers.xhtml" );

                return;
            }
        }

        // Reached only when the session held no user id.
        LOGGER.error( "could not determine which mode is requested, rejecting access." );

        Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );
        Utilities.navigateToPage( "/content/clouduser/listCloudUser.xhtml" );
    }


    // All three conditions must hold: the VPP update right, not already editing, and an sToken
    // reported by the VPP service. With methodCallByUi true, a failed check just returns false for
    // the page to use; with false, it also calls SecurityUtilities.rejectRequest. For example,
    // when editMode is already true, a call with false is rejected.
    public boolean checkSwitchToEditMode( boolean methodCallByUi )
    {
        boolean status = SecurityUtilities.hasUserSufficientRights( "VPP_USER_UPDATE" ) &&
                         !editMode &&
                         appleVppService.hasStoken();

        if ( !status && !methodCallByUi )
        {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }


    public String onSwitchToEditMode()
    {
        LOGGER.debug( "switchToEditMode()" );
        // The check is repeated on the server with false, so a request that reaches this action
        // while the button should be unavailable is rejected instead of only ignored.
        if ( !checkSwitchToEditMode( false ) )
        {
            return "";
        }

        // Both paths return the same empty outcome; they differ only in whether this flag changes.
        editMode = true;

        return "";
    }


    /**
     * checks whether saving is possible, i.e. the VPP bean has an sToken and a VPP user.
     *
     * @param  methodCallByUi  True if check is from outside (like UI), false if from with-in this class
     *
     * @return  true if saving is possible
     */
    public boolean checkSave( boolean methodCallByUi )
    {
        boolean status = false;

        // The VPP bean is resolved through EL on every call, so it is whatever instance the EL
        // resolver gives for the current request, not a field of this bean.
        FacesContext ctx = FacesContext.getCurrentInstance();

        AppleVppUserManager vppBean = ctx.getApplication()
                                                               .evaluateExpressionGet(
                                                                       ctx, "#{appleVppUserManager}",
                                                                       AppleVppUserManager.class );

        // Whether saving is possible depends only on the VPP bean's state; editMode is not looked
        // at here.
        if ( hasStokenAndVppUser( vppBean ) )
        {
            status = true;
        }

        if ( !status && !methodCallByUi )
        {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }


    public String onSave()
    {
        LOGGER.debug( "save()" );

        // Same server-side guard as in onSwitchToEditMode: a failing check calls rejectRequest
        // before anything is submitted.
        if ( !checkSave( false ) )
        {
            return "";
        }

        FacesContext ctx = FacesContext.getCurrentInstance();

        AppleVppUserManager vppBean = ctx.getApplication()
                                                               .evaluateExpressionGet(
                                                                       ctx, "#{appleVppUserManager}",
                                                                       AppleVppUserManager.class );

        String returnString = "";

        // This repeats the condition checkSave has just passed, so onSubmit runs whenever this
        // point is reached.
        if ( hasStokenAndVppUser( vppBean ) )
        {
            returnString = vppBean.onSubmit();
        }
        // The saved message is queued whatever outcome onSubmit returned.
        Utilities.addGlobalMessageToContext( "general_modifications_saved", FacesMessage.SEVERITY_INFO );
        // An empty outcome from the VPP bean means "go back to the list": "" becomes the cloud
        // user list redirect, while a non-empty outcome such as "x" is returned unchanged.
        return returnString.isEmpty() ? "/content/clouduser/listCloudUser.xhtml?faces-redirect=true" :
                returnString;
    }


    // Protected, so subclasses can share or override the condition used by both checkSave and
    // onSave; it needs both flags, for example a VPP user without an sToken gives false.
    protected boolean hasStokenAndVppUser( AppleVppUserManager vppBean )
    {
        return vppBean.isHasStoken() && vppBean.isHasVppUser();
    }


    public String onCancel()
    {
        LOGGER.debug( "onCancel()" );

        // Dropping the user before redirecting leaves nothing shown if the view is reused; the
        // redirect itself leaves this view.
        cloudUser = null;

        return "/content/clouduser/listCloudUser.xhtml?faces-redirect=true";
    }


    // Dev-only test that sends a question with a caption and text but no answer options to the
    // shown user's devices. When develop is false, the method does nothing and shows no message.
    public void onClickPqUavTest()
    {
        if ( this.develop )
        {
            if ( hasDevices )
            {
                UserActivityVerificationPayload polarQuestion = new UserActivityVerificationPayload();
                // A fresh random reference is used on every click, so each sent question can be
                // told apart from earlier ones.
                polarQuestion.setReference( UUID.randomUUID().toString() );
                polarQuestion.setCaptionMessageKey( "caption1" );
                polarQuestion.setQuestionMessageKey( "question1" );
                // 900 seconds, that is 15 minutes, for the user to answer.
                polarQuestion.setTimeoutSeconds( 900L );
                Map<String, String> enMessages = new HashMap<>();
                Map<String, String> deMessages = new HashMap<>();

                enMessages.put( "caption1", "Test question" );
                // The text embeds yesterday's and the current UTC time in ZonedDateTime's
                // ISO-style toString form, so each sent question differs in content.
                enMessages.put(
                        "question1", "This is a testdate " + ZonedDateTime.now( ZoneOffset.UTC ).minusDays(
                                1 ) + ". Are you happy to see a test question? " +
                                     "Another test date " + ZonedDateTime.now( ZoneOffset.UTC ) );

                deMessages.put( "caption1", "Test Frage" );
                deMessages.put(
                        "question1", "Das ist ein Test Datum " + ZonedDateTime
                                .now( ZoneOffset.UTC ).minusDays( 1 ) + " Freust du dich eine Test Frage zu sehen? " +
                                     "Ein weiteres Test Datum " + ZonedDateTime.now( ZoneOffset.UTC ) );

                // The message map is keyed by language code, then by message key; each language
                // map must hold every key named on the payload, here caption1 and question1.
                Map<String, Map<String, String>> messages = new HashMap<>();

                messages.put( "en", enMessages );
                messages.put( "de", deMessages );

                polarQuestion.setMessages( messages );

                try
                {

                    // The question is addressed by the user's cloud id, not by the local user id.
                    uavService.sendUserActivityVerification( cloudUser.getCloudId(), polarQuestion );
                    FacesContext.getCurrentInstance().addMessage( null,
                                                                  new FacesMessage( "Successful",
                                                                                    "Successful" ) );

                }
                catch ( UserActivityVerificationServiceException e )
                {
                    // Only a 429 status with a positive retry-after gets the wait hint; for
                    // example, retry-after 30 gives the exception message followed by " please
                    // wait 30 seconds". Any other failure shows the exception message alone.
                    if ( 429 == e.getStatusCode() && e.getRetryAfterSeconds() > 0 )
                    {
                        FacesContext.getCurrentInstance().addMessage( null,
                                                                      new FacesMessage( "Error",
                                                                                        e.getMessage() +
                                                                                        " please wait " +
                                                                                        e.getRetryAfterSeconds() +
                                                                                        " seconds" ) );
                    }
                    else
                    {
                        FacesContext.getCurrentInstance().addMessage( null, new FacesMessage( "Error",
                                                                                              e.getMessage() ) );

                    }
                }
            }
            else
            {
                // Without devices nothing is sent, and only this message is shown.
                FacesContext.getCurrentInstance().addMessage( null, new FacesMessage( "No devices",
                                                                                      "No devices" ) );
            }
        }
    }


    // Dev-only multiple-choice variant of onClickPqUavTest: the same flow and error handling, but
    // with four answer options and separate message keys (caption2, question2).
    public void onClickMcUavTest()
    {
        if ( this.develop )
        {
            if ( hasDevices )
            {
                UserActivityVerificationPayload choicesQuestion = new UserActivityVerificationPayload();
                choicesQuestion.setReference( UUID.randomUUID().toString() );
                choicesQuestion.setCaptionMessageKey( "caption2" );
                choicesQuestion.setQuestionMessageKey( "question2" );
                // Each option key here must also have a text in every language map below; both en
                // and de define button1 to button4.
                choicesQuestion.setOptionMessageKeys( Arrays.asList( "button1", "button2", "button3", "button4" ) );
                choicesQuestion.setTimeoutSeconds( 900L );
                Map<String, String> enMessages2 = new HashMap<>();
                Map<String, String> deMessages2 = new HashMap<>();

                enMessages2.put( "caption2", "Test question" );
                enMessages2.put(
                        "question2", "This is a testdate " + ZonedDateTime.now( ZoneOffset.UTC ).minusDays(
                                1 ) + ". Are you happy to see a test question? " +
                                     "Another test date " + ZonedDateTime.now( ZoneOffset.UTC ) );
                enMessages2.put( "button1", "yes" );
                enMessages2.put( "button2", "no" );
                enMessages2.put( "button3", "I don't know" );
                enMessages2.put( "button4", "help me" );

                deMessages2.put( "caption2", "Test Frage" );
                // The German text is built the same way as the English one, with yesterday's and
                // the current UTC time.
                deMessages2.put(
                        "question2", "Das ist ein Test Datum " + ZonedDateTime
                                .now( ZoneOffset.UTC ).minusDays( 1 ) + " Freust du dich eine Test Frage zu sehen? " +
                                     " Ein weiteres Test Datum " + ZonedDateTime.now( ZoneOffset.UTC ) );
                deMessages2.put( "button1", "Ja" );
                deMessages2.put( "button2", "Nein" );
                deMessages2.put( "button3", "Ich bin mir unsicher" );
                deMessages2.put( "button4", "Ich benötige Hilfe" );

                Map<String, Map<String, String>> messages2 = new HashMap<>();

                messages2.put( "en", enMessages2 );
                messages2.put( "de", deMessages2 );

                choicesQuestion.setMessages( messages2 );

                try
                {

                    // A failure here is reported in the same way as in onClickPqUavTest, including
                    // the wait hint for a 429 status.
                    uavService.sendUserActivityVerification( cloudUser.getCloudId(), choicesQuestion );
                    FacesContext.getCurrentInstance().addMessage( null,
                                                                  new FacesMessage( "Successful",
                                                                                    "Successful" ) );

                }
                catch ( UserActivityVerificationServiceException e )
                {
                    if ( 429 == e.getStatusCode() && e.getRetryAfterSeconds() > 0 )
                    {
                        FacesContext.getCurrentInstance().addMessage( null,
                                                                      new FacesMessage( "Error",
                                                                                        e.getMessage() +
                                                                                        " please wait " +
                                                                                        e.getRetryAfterSeconds() +
                                                                                        " seconds" ) );
                    }
                    else
                    {
                        FacesContext.getCurrentInstance().addMessage( null, new FacesMessage( "Error",
                                                                                              e.getMessage() ) );

                    }
                }
            }
            else
            {
                FacesContext.getCurrentInstance().addMessage( null, new FacesMessage( "No devices",
                                                                                      "No devices" ) );
            }
        }
    }


    // Dev-only handler that clears the user activity verification rate limit for the shown user's
    // cloud id, for example after the test sends get a 429. Unlike the send handlers, it does not
    // check hasDevices.
    public void onClickResetRateLimit()
    {
        if ( this.develop )
        {
            try
            {
                uavService.resetUserRateLimit( cloudUser.getCloudId() );
                FacesContext.getCurrentInstance().addMessage( null,
                                                              new FacesMessage( "Successful",
                                                                                "Successful" ) );
            }
            catch ( UserActivityVerificationServiceException e )
            {
                // Any failure shows the exception message; there is no special handling for a 429
                // status here.
                FacesContext.getCurrentInstance().addMessage( null,
                                                              new FacesMessage( "Error",
                                                                                e.getMessage() ) );
            }
        }
    }

    public CloudUser getCloudUser()
    {
        return cloudUser;
    }


    // Exposes the inherited device loader that init gave this user's id and preloaded count.
    public DeviceListLoader getDevices()
    {
        return devices;
    }


    public boolean isEditMode()
    {
        return editMode;
    }


    // Reports the flag computed in init; the test handlers check it themselves as well.
    public boolean isDevelop()
    {
        return develop;
    }
}
