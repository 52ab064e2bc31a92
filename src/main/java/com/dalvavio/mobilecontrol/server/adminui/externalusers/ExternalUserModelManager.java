/*
 * View-scoped JSF bean behind a page that shows one externally managed user and can switch into
 * editing. init loads the user whose id the session holds and prepares its device list. It then
 * checks that the customer's user management mode is "external" and picks the page title. Each
 * action (switch to edit, save) first runs a check method that can reject the request. Save hands
 * the actual submit to the appleVppUserManager bean and then redirects to the user list.
 */
package com.dalvavio.mobilecontrol.server.adminui.externalusers;

import com.dalvavio.mobilecontrol.server.adminui.applevpp.AppleVppUserManager;
import com.dalvavio.mobilecontrol.server.adminui.devices.DeviceListLoader;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.user.AbstractUserModelManager;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.user.User_;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.applevpp.AppleVppService;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.user.external.ExternalUserService;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

@ViewScoped
@Named( "externalUserModelManager" )
public class ExternalUserModelManager extends AbstractUserModelManager implements Serializable, PageTitle
{
	private static final long serialVersionUID = -1539476159897533376L;

	private static final Logger LOGGER = Logger.getLogger( ExternalUserModelManager.class );

	@Inject
	private ExternalUserService externalUserService;

	@Inject
	private FacesContextService facesContextService;

	private ExternalUser externalUser;

	@Inject
	private CustomerService customerService;

    @Inject
    private AppleVppService appleVppService;

	@Inject
	private SessionInformation sessionInfo;

	//this ui is used for both viewing and editing. default mode is viewing.
	boolean editMode;

	private Customer customer;

	private String pageTitle;

	@PostConstruct
	public void init()
	{
		LOGGER.debug( "init()" );

		// The user to show comes from the session, not from a request parameter; the same id
		// appears in both error logs below.
		final Long userId = sessionInfo.getUserManagementId();
		try
		{
			// Loads the user with its devices association (User_.devices) fetched. The device list
			// is then keyed by the user's own id and its count is preloaded before initHasDevices
			// runs.
			externalUser = externalUserService.find(userId, User_.devices);
			devices.setUserId(externalUser.getUserId());
			devices.preLoadCount();
			initHasDevices();
		}
		catch( ObjectNotFoundException ex )
		{
			LOGGER.error( String.format( "%s: %s", "could not find external user with id " + userId, ex.getMessage() ) );
			LOGGER.debug( "Stacktrace of caught error", ex );
            // Not-found sends the browser to the list of external users.
            Utilities.navigateToPage("/content/externalusers/listExternalUsers.xhtml?faces-redirect=true");
		}
		catch( PersistenceOperationException e )
		{
			LOGGER.error( "could not find external user with id " + userId + " - database error", e );
			// A database failure does not redirect; the page stays and shows the generic error
			// message.
			Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );
		}

		// The customer is loaded with its properties fetched so that the mode property can be read
		// from it.
		customer = customerService.get(sessionInfo.getCurrentCustomerId(), Customer_.customerProperties);

		String userManagementMode = customer.getPropertyValue( "general.usermanagement.mode" );
		// Any mode other than "external" rejects access, including a missing property (null). The
		// return skips setting the page title.
		if( !"external".equals( userManagementMode ) )
		{
			LOGGER.error( "wrong management mode view requested. rejecting access." );
			Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );
			Utilities.navigateToPage( "/content/index.xhtml?faces-redirect=true" );
			return;
		}

			// init runs once per view before any action, so editMode is still false here and the
			// show caption is chosen.
			pageTitle = editMode ? facesContextService.getLocalizedMessage("user_mgnt_editUser_caption")
					: facesContextService.getLocalizedMessage("user_mgnt_showUser_caption");
	}

	/**
	 * Returns true only when the user has the VPP_USER_UPDATE role, the page is not yet in edit
	 * mode and the Apple VPP service reports a token. With methodCallByUi true the result is only
	 * reported; with false a failing check also calls SecurityUtilities.rejectRequest.
	 */
	public boolean checkSwitchToEditMode( boolean methodCallByUi)
	{
		boolean status = SecurityUtilities.hasUserSufficientRights( "VPP_USER_UPDATE" )
						&& !editMode
						&& appleVppService.hasStoken();

		if( !status && !methodCallByUi )
		{
			SecurityUtilities.rejectRequest();
		}

		return status;
	}

	public String onSwitchToEditMode()
	{
		LOGGER.debug( "switchToEditMode()" );

		// Passing false makes a failed check reject the request; the empty outcome keeps the
		// current view in either case.
		if( !checkSwitchToEditMode( false) )
		{
			return "";
		}

		editMode = true;

		return "";
	}

	public boolean checkSave( boolean methodCallByUi)
	{
		boolean status = false;
		// Saving needs edit mode to be on already and the VPP_USER_UPDATE role; the flag works as
		// in checkSwitchToEditMode.
		if (editMode && SecurityUtilities.hasUserSufficientRights("VPP_USER_UPDATE"))
		{
			status = true;
		}

		if( !status && !methodCallByUi )
		{
			SecurityUtilities.rejectRequest();
		}

		return status;
	}

	public String onSave()
	{
		LOGGER.debug( "onSave()" );

		if( !checkSave(false) )
		{
			return "";
		}

		// The VPP user bean is resolved by its EL name from the current FacesContext rather than
		// injected.
		FacesContext ctx = FacesContext.getCurrentInstance();
        AppleVppUserManager vppBean = ctx.getApplication().evaluateExpressionGet(ctx,
				"#{appleVppUserManager}", AppleVppUserManager.class);
		String returnString = "";

		// Submit runs only when that bean has both a token and a VPP user; otherwise returnString
		// stays empty.
		if (vppBean.isHasStoken() && vppBean.isHasVppUser()) {
			returnString = vppBean.onSubmit();
		}

		// An empty outcome becomes a redirect to the external user list, whether the submit was
		// skipped or onSubmit itself returned empty; any other outcome is passed through.
		return "".equals(returnString) ? "/content/externalusers/listExternalUsers.xhtml?faces-redirect=true" : returnString;
	}

	public String onCancel()
	{
		LOGGER.debug( "onCancel()" );
		// Drops the loaded user before leaving; nothing is saved.
		externalUser = null;
		return "/content/externalusers/listExternalUsers.xhtml?faces-redirect=true";
	}

	public ExternalUser getExternalUser()
	{
		return externalUser;
	}

	public DeviceListLoader getDevices()
	{
		return devices;
	}

	public boolean isEditMode()
	{
		return editMode;
	}

	@Override
	public String getPageTitle()
	{
		return pageTitle;
	}
}
