/*
 * Backs the page that lists the current customer's internal users and runs the actions started
 * from that list: showing, creating or editing a user, deleting one, sending Apple VPP invitations
 * to every listed user, importing users and browsing groups. init loads the user list and the
 * customer settings once for each view. Each action method checks a right first, then returns
 * either a redirect outcome or an empty string, which keeps the browser on the current page.
 * Deletion takes two requests: onDeleteInternalUser stores the target user, a localized message
 * and a dialog flag, and onConfirmDeleteInternalUser consumes that state. The VPP invitation flow
 * also opens a confirmation dialog before it sends, and onCancelDialogAction closes every dialog.
 */
package com.dalvavio.mobilecontrol.server.adminui.internalusers;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppMultiRegistrationException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPRuntimeException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPWebserviceInterfaceException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.ErrorCode;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerProperty;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.user.User_;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.applevpp.AppleVppService;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.user.internal.InternalUserService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

/**
 * Pages reach the bean as internalUserListManager. View scope keeps the list, the pending user and
 * the dialog flags across the postbacks of one view, and both two-request flows need that. The
 * bean is Serializable so the scope can store it with the view state.
 */
@Named( "internalUserListManager" )
@ViewScoped
public class InternalUserListManager implements Serializable {

    private static final long    serialVersionUID       = -2300413611909711163L;
    private static final Logger  LOGGER                 = Logger.getLogger( InternalUserListManager.class );

    @Inject
    private InternalUserService  internalUserService;

    @Inject
    private SessionParams        params;

    @Inject
    private SessionInformation   sessionInfo;

    @Inject
    private AppleVppService      appleVppService;

    @Inject
    private UserBean             userBean;

    @Inject
    private CustomerService      customerService;

    /**
     * Read only in init, where it is passed to the VPP token expiry check.
     */
    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private DeviceService           deviceService;

    /**
     * Supplies the localized texts for the delete dialogs and for the management type list built
     * in init.
     */
    @Inject
    private FacesContextService      facesContextService;


    /**
     * Rows of the table. They also feed the VPP invitations and the non-empty test in
     * checkSendMultipleVppInvitations, which dereferences this field, so every loading path stores
     * a list and never null.
     */
    private List<InternalUser>   internalUsers;
    private List<InternalUser>   filteredInternalUser;

    /**
     * The user picked for deletion. onDeleteInternalUser sets it and onConfirmDeleteInternalUser
     * reads it, then clears it.
     */
    private InternalUser         tmpInternalUser;

    /**
     * Flags for the three dialogs. The page reads them through their getters; onCancelDialogAction
     * resets all three.
     */
    protected boolean            showDeleteDialog       = false;
    private boolean              showNotDeletableDialog = false;
    private boolean              showConfirmMultipleVppInvitationsDialog;

    /**
     * Set in init. While true, onConfirmDeleteInternalUser refuses to delete.
     */
    private boolean              vppStokenExpired;
    private boolean              appleVppSyncInProgress;

    /**
     * deleteUserMsg holds the localized text for whichever delete dialog is open.
     * deleteDialogManagementTypes holds the quoted management type list built at the end of init.
     */
    String deleteUserMsg;
    String deleteDialogManagementTypes;

    /**
     * Runs once when the view creates the bean. It loads the users, then the customer, rejects
     * views whose user management mode is not internal, and finally prepares the VPP flag and the
     * management type text.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug( "init()" );

        // On a database error the list becomes empty instead of null, so the page still renders
        // and later size checks do not fail.
        try {
            internalUsers = internalUserService.list();
        } catch ( PersistenceOperationException e ) {
            LOGGER.error( "could not load internal user list for " + sessionInfo.obfuscateLoggedInUserName() + " - database error", e );
            Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );
            internalUsers = new ArrayList<InternalUser>();
        }

        // The customerProperties attribute is passed along with the id, and the property reads
        // below use those properties.
        Customer customer = customerService.get( sessionInfo.getCurrentCustomerId(), Customer_.customerProperties );

        final String userManagementMode = customer.getPropertyValue( "general.usermanagement.mode" );
        appleVppSyncInProgress = CustomerUtils.isVppUserSyncInProgress(customer);

        // Any mode other than exactly "internal", including a missing one, adds an error and
        // redirects to the index page. The early return leaves vppStokenExpired false and
        // deleteDialogManagementTypes null, but appleVppSyncInProgress has already been set.
        if ( !"internal".equals( userManagementMode ) ) {
            LOGGER.error( "wrong management mode view requested. rejecting access." );
            Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );
            Utilities.navigateToPage( "/content/index.xhtml?faces-redirect=true" );
            return;
        }

        // The VPP token expiry is not checked while an MTA works in the MTA account.
        vppStokenExpired = false;
        // The false default above is what remains when the check is skipped, so in that case
        // deletion is never blocked by the token.
        if ( !sessionInfo.isMtaWorkingInMtaAccount() ) {
            vppStokenExpired = CustomerUtils.isVppTokenExpired( customer, config );
        }

        // Each type becomes its localized name followed by its localized short platform names in
        // parentheses, wrapped in quotes, and the entries are joined with ", ". For example, a
        // type named M supporting platforms A and B becomes "M (A, B)". The result fills the
        // second placeholder of the not-deletable message.
        deleteDialogManagementTypes = ManagementType.USER_REQUIRED_MANAGEMENT_TYPES.stream()
                .map(type -> {
                    String managementType = facesContextService.getLocalizedMessage(type.getMessageKey());
                    String platforms = type.getSupportedPlatforms().stream()
                            .map(platform -> facesContextService.getLocalizedMessage(platform.getMessageKeyShort()))
                            .collect(Collectors.joining(", "));

                    return "\"" + managementType + " (" + platforms + ")\"";
                })
                .collect(Collectors.joining(", "));
    }

    // ======================================================================================
    // show user
    // ======================================================================================

    public boolean checkShowInternalUser( final boolean methodCallByUi ) {
        // The check methods pass methodCallByUi straight to SecurityUtilities. The action methods
        // of this class always call them with false, while the page passes its own value.
        return SecurityUtilities.hasUserSufficientRights( "INTERNAL_USER_SHOW", methodCallByUi );
    }

    public boolean checkEditInternalUser( final boolean methodCallByUi ) {
        return SecurityUtilities.hasUserSufficientRights( "INTERNAL_USER_UPDATE", methodCallByUi );
    }

    public boolean checkCreateInternalUser( final boolean methodCallByUi ) {
        return SecurityUtilities.hasUserSufficientRights( "INTERNAL_USER_CREATE", methodCallByUi );
    }

    /**
     * Copies the request parameters into the session parameters, then checks the right that
     * matches the requested mode before redirecting to the detail page. If both flags are set, the
     * create right wins over the edit right.
     */
    public String onShowInternalUser() {
        LOGGER.debug( "onShowInternalUser()" );

        // The copy has to happen before the flag reads below, because they read from params and
        // not from the request.
        params.copyRequestParameters( FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap() );

        // check rights for editing request
        if ( params.getParamAsBoolean( "smc_param_createNew" ) ) {
            if ( !checkCreateInternalUser( false ) ) {
                return "";
            }
        } else if ( params.getParamAsBoolean( "smc_param_editMode" ) ) {
            if ( !checkEditInternalUser( false ) ) {
                return "";
            }
        } else if ( !params.getParamAsBoolean( "smc_param_createNew" ) && !params.getParamAsBoolean( "smc_param_editMode" ) ) {
            if ( !checkShowInternalUser( false ) ) {
                return "";
            }
        }

        // A redirect outcome, so the browser issues a new request for the detail page.
        return "/content/internalusers/showInternalUser.xhtml?faces-redirect=true";
    }

    // ======================================================================================
    // delete user
    // ======================================================================================

    public boolean checkDeleteInternalUser( final boolean methodCallByUi ) {
        // Also rechecked inside onConfirmDeleteInternalUser, because the confirmation arrives as a
        // separate request.
        return SecurityUtilities.hasUserSufficientRights( "INTERNAL_USER_DELETE", methodCallByUi );
    }

    /**
     * Picks the dialog text from the customer's user.deletion.behavior property and the user's
     * devices. The order of the branches matters: "delete.device" is tested before the device
     * count, so users with devices can still be deleted under that behavior. Under any other
     * value, or when the property is missing, a user with a device in a user-required management
     * type gets the not-deletable dialog. For example, behavior "decomission.device" with two such
     * devices is refused, and the same behavior with zero devices gets the unenroll message.
     */
    public String onDeleteInternalUser( final Long id ) {
        LOGGER.debug( "onDeleteInternalUser()" );

        if ( !checkDeleteInternalUser( false ) ) {
            return "";
        }

        // A missing id returns before any lookup and opens no dialog.
        if ( id == null ) {
            return "";
        }

        try {
            final Optional<CustomerProperty> optionalProp = customerService
                    .getCustomerPropertyByCustomerIdAndPropertyKey( sessionInfo.getCurrentCustomerId(), "user.deletion.behavior" );

            // A missing property becomes null, which matches neither string, so it ends at the
            // device check and then at the plain delete message.
            final String userDeletionBehavior = optionalProp.isPresent() ? optionalProp.get().getValue() : null;

            if ( "delete.device".equals( userDeletionBehavior ) ) {
                initDeletionDialog(id, "user_mgnt_deleteUserWithDevices" );

            } else if ( deviceService.countDevicesOfUserAndInManagementTypes(id, ManagementType.USER_REQUIRED_MANAGEMENT_TYPES) > 0 ) {
                // Loaded here only to read the login name. The user also stays in tmpInternalUser,
                // but no delete dialog is opened for it.
                tmpInternalUser = internalUserService.get( id );

                // The two values fill the placeholders of the prohibition message in this order:
                // login name, then the management type list built in init.
                String[] values = new String[]{ tmpInternalUser.getLoginName(), getDeleteDialogManagementTypes() };
                deleteUserMsg = facesContextService.getLocalizedMessage("user_mgnt_deleteUserProhibited", values);

                // Only the not-deletable flag is set; this path returns before showDeleteDialog is
                // set.
                showNotDeletableDialog = true;
                return "";

            } else if ( "decomission.device".equals( userDeletionBehavior ) ) {
                initDeletionDialog(id, "user_mgnt_deleteUserWithUnenroll" );

            } else {
                initDeletionDialog(id, "user_mgnt_deleteUser" );
            }

        } catch ( final ObjectNotFoundException e ) {
            // An unknown id, raised by either lookup, shows "could_not_delete" and opens no
            // dialog.
            LOGGER.error( String.format( "%s: %s", "could not find user with id " + id, e.getMessage() ) );
            LOGGER.debug( "Stacktrace of caught error", e );
            Utilities.addGlobalMessageToContext( "could_not_delete", FacesMessage.SEVERITY_ERROR );
            return "";
        } catch ( final PersistenceOperationException e ) {
            LOGGER.error( "could not find user with id " + id + " - database error", e );
            Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );

            return "";
        }

        // This is set on every path that prepared a deletion; the not-deletable branch returns
        // before it. onCancelDialogAction clears both dialog flags.
        showDeleteDialog = true;

        return "";
    }

    /**
     * Shared by the three deletable branches. It sets the dialog message and loads the user with
     * its devices attribute requested. Lookup exceptions are not caught here, so they reach the
     * catch blocks of onDeleteInternalUser.
     */
    void initDeletionDialog(final Long userId, final String messageKey) {
        deleteUserMsg = facesContextService.getLocalizedMessage(messageKey);
        tmpInternalUser = internalUserService.get(userId, User_.devices);
    }

    /**
     * Second step of deletion. It rechecks the right, refuses while the VPP token is flagged as
     * expired, and deletes the stored user. Apple VPP login, token and unrecognized errors return
     * early with tmpInternalUser still set, so confirming again retries the same user. Other
     * failures are logged, and the flow continues to reload the list and redirect.
     */
    public String onConfirmDeleteInternalUser() {
        LOGGER.debug( "onConfirmDeleteInternalUser()" );

        if ( !checkDeleteInternalUser( false ) ) {
            return "";
        }

        // This check comes before the delete call, so no VPP work starts while the token is
        // flagged. The dialog is closed and the user stays stored.
        if ( isVppStokenExpired() ) {
            // Delete is prohibited as VPP stoken is expired.
            Utilities.addGlobalMessageToContext( "user_mgnt_deleteUserProhibitedDueToExpiredVppToken", FacesMessage.SEVERITY_ERROR );
            showDeleteDialog=false;
            return "";
        }

        showDeleteDialog = false;

        // Null when no delete was prepared in this view or the previous confirmation finished. The
        // list is then only reloaded.
        if ( tmpInternalUser != null ) {
            try {

                internalUserService.delete( tmpInternalUser );
            } catch ( final ObjectNotFoundException e ) {
                // user has already been deleted => nothing to do
                LOGGER.trace( e );
            } catch ( final AppleVPPRuntimeException appleRuntimeException ) {
                // The VPP runtime exception is a wrapper; the branch taken depends on its cause.
                // Only an AppleVPPException carries an error code.
                if ( appleRuntimeException.getCause() instanceof AppleVPPException ) {
                    final AppleVPPException e = (AppleVPPException) appleRuntimeException.getCause();

                    // Login and token errors each have their own message and stop here. Already
                    // retired and already deleted accounts count as done, and every other code
                    // shows the generic client error.
                    if ( e.getErrorCode().getErrorNumber() == ErrorCode.LOGIN_REQUIRED ) {
                        // user needs to log in as administrator
                        LOGGER.error( String.format( "%s: %s", "The Apple VPP service requires a login from the administrator", e.getMessage() ) );
                        LOGGER.debug( "Stacktrace of caught error", e );
                        Utilities.addGlobalMessageToContext( "apple_vpp_error_login_required", FacesMessage.SEVERITY_ERROR );
                        return "";
                    } else if ( e.getErrorCode().getErrorNumber() == ErrorCode.INVALID_STOKEN || e.getErrorCode().getErrorNumber() == ErrorCode.STOKEN_EXPIRED ) {
                        // missing valid s-token
                        LOGGER.error( String.format( "%s: %s", "The Apple VPP service requires a valid s-token", e.getMessage() ) );
                        LOGGER.debug( "Stacktrace of caught error", e );
                        Utilities.addGlobalMessageToContext( "apple_vpp_error_token_invalid", FacesMessage.SEVERITY_ERROR );
                        return "";
                    } else if ( e.getErrorCode().getErrorNumber() == ErrorCode.USER_ALREADY_RETIRED ) {
                        // account is already retired - nothing to do
                        LOGGER.debug( "Apple VPP user already retired", e );
                    } else if ( e.getErrorCode().getErrorNumber() == ErrorCode.USER_ALREADY_DELETED ) {
                        // account is already deleted - nothing to do
                        LOGGER.debug( "Apple VPP user already deleted", e );
                    } else {
                        // An unrecognized error code falls through to here. The code is written
                        // into the log, and the user sees only the generic message.
                        LOGGER.error( "Failed retiring vpp user: " + e.getErrorCode() + " " + e.getMessage() );
                        Utilities.addGlobalMessageToContext( "apple_vpp_error_client_error", FacesMessage.SEVERITY_ERROR );
                        return "";
                    }
                } else if ( appleRuntimeException.getCause() instanceof AppleVPPWebserviceInterfaceException ) {
                    // The cause is a failure to reach the webservice, so no error code exists to
                    // inspect.
                    final AppleVPPWebserviceInterfaceException e = (AppleVPPWebserviceInterfaceException) appleRuntimeException.getCause();
                    LOGGER.error( "There is an error accessing the Apple VPP webservice", e );
                    Utilities.addGlobalMessageToContext( "apple_vpp_error_client_error", FacesMessage.SEVERITY_ERROR );
                    return "";
                } else {
                    // generic error
                    LOGGER.error( "Failed retiring vpp user", appleRuntimeException.getCause() );
                    // Any other cause, including none, gets the generic client error.
                    Utilities.addGlobalMessageToContext( "apple_vpp_error_client_error", FacesMessage.SEVERITY_ERROR );
                    return "";
                }
            } catch ( final PersistenceOperationException e ) {
                // something failed during deletion => ignore
                LOGGER.error( "database error", e );
            } catch ( ConcurrentModificationException e ) {
                LOGGER.error( String.format( "%s: %s", "already deleted by another transaction", e.getMessage() ) );
                LOGGER.debug( "Stacktrace of caught error", e );
            }
            // Reached after success or after a tolerated error, so a later confirmation does not
            // repeat the delete.
            tmpInternalUser = null;
        }

        try {
            // Reloads the list so the table reflects the deletion. A failure falls back to an
            // empty list, as in init.
            internalUsers = internalUserService.list();
        } catch ( PersistenceOperationException e ) {
            LOGGER.error( "could not load internal user list for " + sessionInfo.obfuscateLoggedInUserName() + " - database error" );
            Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );
            internalUsers = new ArrayList<InternalUser>();
        }

        // Added on every path that reaches this point, including the tolerated errors above.
        // Because it is a global message, it is shown after the redirect.
        Utilities.addGlobalMessageToContext( "general_object_deleted", FacesMessage.SEVERITY_INFO );

        // The redirect opens a new view, so a fresh bean instance runs init again.
        return "/content/internalusers/listInternalUsers.xhtml?faces-redirect=true";
    }

    // ======================================================================================
    // Send multiple Apple VPP invitations
    // ======================================================================================

    public boolean checkSendMultipleVppInvitations( final boolean methodCallByUi ) {
        // Needs the browse, update and create VPP rights, an available VPP user, and at least one
        // listed user. Unlike the other check methods, this one calls rejectRequest itself when
        // the result is false and the call does not come from the UI.
        boolean status = SecurityUtilities.hasUserSufficientRights( "VPP_USER_BROWSE" ) && SecurityUtilities.hasUserSufficientRights( "VPP_USER_UPDATE" ) && SecurityUtilities.hasUserSufficientRights( "VPP_USER_CREATE" )
                && userBean.isVPPUserAvailable() && !internalUsers.isEmpty();
        if ( !status && !methodCallByUi ) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * Opens the confirmation dialog for sending Apple VPP invitations to all listed users.
     */
    public String onConfirmSendMultipleVppInvitations() {
        LOGGER.debug( "onConfirmSendMultipleVppInvitations()" );

        // Rechecked here because the button may have been rendered while the conditions still
        // held.
        if ( !checkSendMultipleVppInvitations( false ) ) {
            return "";
        }

        // Opens only the dialog. The invitations are sent by onSendMultipleVppInvitations once the
        // user confirms.
        showConfirmMultipleVppInvitationsDialog = true;

        return "";
    }

    /**
     * Registers all listed users at Apple VPP and sends them invitations.
     */
    public String onSendMultipleVppInvitations() {
        LOGGER.debug( "onSendMultipleVppInvitations()" );

        // Rechecked again on the second request, since the list or the rights may have changed
        // between the two requests.
        if ( !checkSendMultipleVppInvitations( false ) ) {
            return "";
        }

        // Cleared before sending, so the dialog closes even when sending fails below.
        showConfirmMultipleVppInvitationsDialog = false;

        try {
            // Passes the whole loaded list, not the filtered list held in filteredInternalUser.
            appleVppService.registerAndInviteUserList(internalUsers);

        } catch ( PersistenceOperationException e ) {
            LOGGER.error( "Database errpr", e );
            Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );
            return "";

        } catch ( AppleVPPWebserviceInterfaceException e ) {
            LOGGER.error( "There was an error accessing the Apple VPP webservice", e );
            Utilities.addGlobalMessageToContext( "apple_vpp_error_client_error", FacesMessage.SEVERITY_ERROR );
            return "";

        } catch ( AppleVppMultiRegistrationException e ) {
            LOGGER.error( "Could not send Apple VPP mail", e );
            // The text comes from the exception itself, chosen for the multiple-invitation case,
            // and is shown as a warning rather than an error.
            Utilities.addGlobalMessageToContext(
                    e.getMessage( AppleVppMultiRegistrationException.VppInvitationType.MULIPLE ), FacesMessage.SEVERITY_WARN );
            return "";
        }

        // Only reached when no exception was thrown; the empty outcome keeps the list page open.
        Utilities.addGlobalMessageToContext( "general_modifications_saved", FacesMessage.SEVERITY_INFO );

        return "";
    }

    // ======================================================================================
    // import user
    // ======================================================================================

    public boolean checkPrepareImportUsers( final boolean methodCallByUi ) {
        return SecurityUtilities.hasUserSufficientRights( "INTERNAL_USER_IMPORT", methodCallByUi );
    }

    /**
     * Rights check, then a redirect to the import page. The empty outcome keeps the list page when
     * the right is missing.
     */
    public String onPrepareImportUsers() {
        LOGGER.debug( "onPrepareImportUsers()" );

        if ( !checkPrepareImportUsers( false ) ) {
            return "";
        }

        return "/content/internalusers/importInternalUsers.xhtml?faces-redirect=true";
    }

    public boolean checkShowGroups( final boolean methodCallByUi ) {
        // Group browsing is guarded by the internal user browse right, not by a separate group
        // right.
        return SecurityUtilities.hasUserSufficientRights( "INTERNAL_USER_BROWSE", methodCallByUi );
    }

    /**
     * Same pattern as onPrepareImportUsers, redirecting to the group list page.
     */
    public String onShowGroups() {
        LOGGER.debug( "onShowGroups()" );

        if ( !checkShowGroups( false ) ) {
            return "";
        }

        return "/content/internalusers/listInternalGroups.xhtml?faces-redirect=true";
    }

    /**
     * Closes whichever dialog is open. tmpInternalUser and deleteUserMsg are left in place and are
     * overwritten by the next delete request.
     */
    public void onCancelDialogAction() {
        showConfirmMultipleVppInvitationsDialog = false;
        showDeleteDialog = false;
        showNotDeletableDialog = false;
    }

    /**
     * The filter for the last seen information.
     * @param lastSeenDate the last seen date.
     * @return the value matching the last seen date.
     */
    public String lastSeenStateFilter(Date lastSeenDate) {
        // Delegates to Utilities so the table can call the filter through this bean.
        return Utilities.lastSeenStateFilter(lastSeenDate);
    }

    public String getInviteVppTooltipMessage(String ttMessageKey, String ttButtonMessageKey) {
        // Localizes the button key first, then inserts it as the single placeholder of the tooltip
        // message. For example, a tooltip text "Press {0}" with a button text "Invite" becomes
        // "Press Invite".
        return Utilities.getLocalizedMessage(ttMessageKey, new String[]{Utilities.getLocalizedMessage(ttButtonMessageKey)});
    }

    // ======================================================================================
    // getter and setter
    // ======================================================================================

    public SessionParams getParams() {
        return params;
    }

    public void setParams( final SessionParams params ) {
        this.params = params;
    }

    public SessionInformation getSessionInfo() {
        return sessionInfo;
    }

    public void setSessionInfo( final SessionInformation sessionInfo ) {
        this.sessionInfo = sessionInfo;
    }

    /**
     * True from a prepared deletion until it is confirmed, refused or cancelled.
     */
    public boolean isShowDeleteDialog() {
        return showDeleteDialog;
    }

    public InternalUserService getInternalUserService() {
        return internalUserService;
    }

    public void setInternalUserService( final InternalUserService internalUserService ) {
        this.internalUserService = internalUserService;
    }

    public List<InternalUser> getInternalUsers() {
        return internalUsers;
    }

    /**
     * Replacing the list also changes which users receive VPP invitations and whether the
     * invitation check passes.
     */
    public void setInternalUsers( final List<InternalUser> internalUsers ) {
        this.internalUsers = internalUsers;
    }

    public List<InternalUser> getFilteredInternalUser() {
        return filteredInternalUser;
    }

    public void setFilteredInternalUser( final List<InternalUser> filteredInternalUser ) {
        this.filteredInternalUser = filteredInternalUser;
    }

    public InternalUser getTmpInternalUser() {
        return tmpInternalUser;
    }

    public void setTmpInternalUser( final InternalUser tmpInternalUser ) {
        this.tmpInternalUser = tmpInternalUser;
    }

    public boolean isShowConfirmMultipleVppInvitationsDialog() {
        return showConfirmMultipleVppInvitationsDialog;
    }

    public boolean isVppStokenExpired() {
        return vppStokenExpired;
    }

    /**
     * Overrides the value computed in init and decides whether onConfirmDeleteInternalUser refuses
     * to delete.
     */
    public void setVppStokenExpired( final boolean vppStokenExpired ) {
        this.vppStokenExpired = vppStokenExpired;
    }

    /**
     * Computed once in init from the customer and not refreshed during the view.
     */
    public boolean isAppleVppSyncInProgress() {
        return appleVppSyncInProgress;
    }

    public String getDeleteUserMsg() {
        return deleteUserMsg;
    }

    public boolean isShowNotDeletableDialog() {
        return showNotDeletableDialog;
    }

    /**
     * Null when init redirected because of a wrong management mode.
     */
    public String getDeleteDialogManagementTypes() {
        return deleteDialogManagementTypes;
    }

}
