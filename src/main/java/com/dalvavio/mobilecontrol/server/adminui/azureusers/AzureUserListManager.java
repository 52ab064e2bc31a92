/*
 * A view-scoped JSF bean backs the Azure user list page. init loads the stored external users and
 * the current customer, turns the view away unless the customer's user management mode is "azure",
 * and records the Apple VPP sync and token-expiry flags. Two flows work on this state: a confirm
 * dialog that registers and invites every listed user for Apple VPP, and a two-step wizard that
 * searches Microsoft Graph with an application token, lets one result be picked, then saves it as
 * an external user and invites it. The search, invite, apply and show actions each call a matching
 * check method first, and the wizard flags are kept in step by initWizard and
 * handleSearchAzureUserFlow.
 */
package com.dalvavio.mobilecontrol.server.adminui.azureusers;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppMultiRegistrationException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPWebserviceInterfaceException;
import com.dalvavio.mobilecontrol.server.commons.azure.AzureTokenResponse;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftAzureApplicationAuthenticationService;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftGraphAPI;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.AzureUser;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiException;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiThrottlingException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.applevpp.AppleVppService;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.user.external.ExternalUserService;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;
import org.primefaces.event.FlowEvent;

/**
 * Because the bean is view scoped, the search inputs, results, selection and wizard flags below
 * persist across the ajax requests of one page view and are dropped with it.
 */
@Named("azureUserListManager")
@ViewScoped
public class AzureUserListManager implements Serializable {

	private static final long serialVersionUID = -8017996008165076142L;

	private static final Logger LOGGER = Logger.getLogger(AzureUserListManager.class);

	@Inject
	private ExternalUserService externalUserService;

	@Inject
	private AppleVppService appleVppService;

	@Inject
	private CustomerService customerService;

	@Inject
	private SessionParams params;

	@Inject
	private SessionInformation sessionInfo;

	@Inject
	private UserBean userBean;

	@Inject
	private MdmSystemConfiguration config;

	@Inject
	private MicrosoftAzureApplicationAuthenticationService microsoftAzureApplicationAuthenticationService;

	@Inject
	private MicrosoftGraphAPI graphApi;

	@Inject
	protected FacesContextService facesContextService;

	@Inject
	protected PrimeFaces primeFaces;

	/**
	 * Stored external users for the current view, filled by init and replaced with an empty list
	 * on a database error, so checkSendMultipleVppInvitations, onSendMultipleVppInvitations and
	 * the duplicate check in onApplyAzureUser never see null after init.
	 */
	private List<ExternalUser> azureUsers;
	/**
	 * Set by onConfirmSendMultipleVppInvitations, cleared by onSendMultipleVppInvitations and
	 * onCancelDialogAction.
	 */
	private boolean showConfirmMultipleVppInvitationsDialog = false;

	/**
	 * Loaded in init; its id is used to fetch and invalidate the Graph token, and it is attached
	 * to each external user saved by onApplyAzureUser.
	 */
	private Customer customer;

	/**
	 * Both flags are computed in init only, so they change only when init runs again.
	 */
	private boolean vppStokenExpired;
	private boolean appleVppSyncInProgress;

	/**
	 * Compared with the FlowEvent's step ids in handleSearchAzureUserFlow; a transition between
	 * any other ids matches neither branch and is returned unchanged.
	 */
	static final String AZURE_WIZARD_TAB_FIRST = "enterUserSeachParameter";
	static final String AZURE_WIZARD_TAB_SECOND = "selectDataSet";

	/**
	 * Wizard search inputs; all four are passed to the Graph search as they stand, empty or null
	 * ones included, and at least one must be non-empty to leave the first tab.
	 */
	private String azureSearchParamUserName;
	private String azureSearchParamLastName;
	private String azureSearchParamFirstName;
	private String azureSearchParamEmailAddress;

	/**
	 * Results of the last search; when it returns exactly one user, that user is preselected so
	 * Apply works without a click.
	 */
	protected List<AzureUser> selectableAzureUsers;
	protected AzureUser selectedAzureUser;

	private boolean showSearchAzureUser;

	/**
	 * Button visibility for the wizard: Next on the first tab, Back and Apply on the second.
	 */
	private boolean showWizardBack;
	private boolean showWizardNext;
	private boolean showWizardApply;

	/**
	 * 0 while the first tab is shown and 1 on the second, exposed to the view through
	 * getStepsActiveIndex.
	 */
	private int searchUserActiveIndex = 0;

	/**
	 * Runs after injection and again from onApplyAzureUser to reload the list. The list is loaded
	 * before the mode check, so even a rejected view has a non-null azureUsers.
	 */
	@PostConstruct
	public void init() {

		LOGGER.debug("init()");

		try {

			this.azureUsers =  externalUserService.list();

		} catch (PersistenceOperationException e) {

			LOGGER.error("could not load azure user list for " + sessionInfo.obfuscateLoggedInUserName() + " - database error");
			LOGGER.debug(e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

			// The fallback keeps later isEmpty calls and loops from failing on null.
			this.azureUsers =  new ArrayList<>();
		}

		// The customer is fetched together with its customerProperties because the management mode
		// is read from those properties on the next line.
		this.customer = this.customerService.get(this.sessionInfo.getCurrentCustomerId(), Customer_.customerProperties);
		String userManagementMode = customer.getPropertyValue("general.usermanagement.mode");

		this.appleVppSyncInProgress = CustomerUtils.isVppUserSyncInProgress(this.customer);

		// Calling equals on the literal also rejects a missing mode: a null property value leads
		// to the error message and a redirect to the index page.
		if (!"azure".equals(userManagementMode)) {

			LOGGER.error("wrong management mode view requested. rejecting access.");
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			Utilities.navigateToPage("/content/index.xhtml?faces-redirect=true");
			return;
		}

		// Reset before the conditional so that an MTA working in an MTA account always reports the
		// token as not expired.
		this.vppStokenExpired = false;
		// token expiry is only checked when not working in an MTA account
		if (!sessionInfo.isMtaWorkingInMtaAccount()) {
			this.vppStokenExpired = CustomerUtils.isVppTokenExpired(this.customer, this.config);
		}
	}

	/**
	 * Authorization check
	 */
	public boolean checkShowAzureUser(boolean methodCallByUi, ExternalUser azureUser) {

		// A user is shown only with the AZURE_USER_SHOW right and a non-empty distinguished name.
		// With methodCallByUi true the method just answers, for rendering; with false a failed
		// check also calls rejectRequest.
		boolean status = SecurityUtilities.hasUserSufficientRights("AZURE_USER_SHOW")
				&& StringUtils.isNotEmpty(azureUser.getDistinguishedName());

		if (!status && !methodCallByUi) {
			SecurityUtilities.rejectRequest();
		}
		return status;
	}

	/**
	 * Request parameters are copied into the session params before the check, so they are copied
	 * even when the check fails. An empty outcome keeps the current page; otherwise the show view
	 * is opened by redirect.
	 */
	public String onShowAzureUser(final ExternalUser azureUser) {

		LOGGER.debug("onShowAzureUser()");

		// pass parameters into new view
		params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

		// authorization check
		if (!checkShowAzureUser(false, azureUser)) {
			return "";
		}

		return "/content/azure/users/showAzureUser.xhtml?faces-redirect=true";
	}

	/**
	 * Authorization check
	 */
	public boolean checkSendMultipleVppInvitations(boolean methodCallByUi) {

		// Needs all three VPP rights, an available VPP user, and at least one listed user, so an
		// empty list hides and blocks the bulk invitation.
		boolean status = (this.hasRightCreateUpdateBrowse()) &&
				(this.userBean.isVPPUserAvailable()) &&
				(!this.azureUsers.isEmpty());

		if (!status && !methodCallByUi) {
			SecurityUtilities.rejectRequest();
		}
		return status;
	}

	/**
	 * Only opens the confirmation dialog; the invitations are sent by
	 * onSendMultipleVppInvitations.
	 */
	public String onConfirmSendMultipleVppInvitations() {

		LOGGER.debug("onConfirmSendMultipleVppInvitations()");

		// authorization check; return if user has not sufficient rights
		if (!checkSendMultipleVppInvitations(false)) {
			return "";
		}

		// activate dialog
		this.setShowConfirmMultipleVppInvitationsDialog(true);

		return "";
	}

	/**
	 * The check runs again here, so sending stays guarded even when the confirm step is not used.
	 */
	public String onSendMultipleVppInvitations() {

		LOGGER.debug("onSendMultipleVppInvitations()");

		// authorization check; return if user has not sufficient rights
		if (!checkSendMultipleVppInvitations(false)) {
			return "";
		}

		// disable dialog
		this.setShowConfirmMultipleVppInvitationsDialog(false);

		// register and invite users
		try {
			// Registers and invites every user in azureUsers, not only a selection.
			appleVppService.registerAndInviteUserList(this.azureUsers);
		} catch (PersistenceOperationException e) {
			LOGGER.error("Database error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			return "";
		} catch (AppleVPPWebserviceInterfaceException e) {
			LOGGER.error("There is an error accessing the Apple VPP web service", e);
			Utilities.addGlobalMessageToContext("apple_vpp_error_client_error", FacesMessage.SEVERITY_ERROR);
			return "";
		} catch (AppleVppMultiRegistrationException e) {
			LOGGER.error("Could not send Apple VPP mails", e);
			// Unlike the other two failures this branch does not return, so its warning is
			// followed by the saved message from below.
			Utilities.addGlobalMessageToContext(e.getMessage(AppleVppMultiRegistrationException.VppInvitationType.MULIPLE), FacesMessage.SEVERITY_WARN);
		}

		Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
		return "";
	}

	/**
	 * All three rights are required; the chain stops at the first one the user lacks.
	 */
	private boolean hasRightCreateUpdateBrowse() {

		return SecurityUtilities.hasUserSufficientRights("VPP_USER_BROWSE") &&
				SecurityUtilities.hasUserSufficientRights("VPP_USER_UPDATE") &&
				SecurityUtilities.hasUserSufficientRights("VPP_USER_CREATE");
	}

	/**
	 * Delegates to the shared helper so the view can format a last-seen date.
	 */
	public String lastSeenStateFilter(Date lastSeenDate) {

		return Utilities.lastSeenStateFilter(lastSeenDate);
	}

	/**
	 * Closes the dialog without sending anything.
	 */
	public void onCancelDialogAction() {
		this.showConfirmMultipleVppInvitationsDialog = false;
	}

	/**
	 * Authorization check
	 */
	public boolean checkSearchAzureUserForVpp(boolean methodCallByUi) {

		// Same as the bulk check but without the non-empty list rule, so a search can start on an
		// empty list.
		boolean status = (this.hasRightCreateUpdateBrowse()) &&
				(this.userBean.isVPPUserAvailable());

		if (!status && !methodCallByUi) {
			SecurityUtilities.rejectRequest();
		}
		return status;
	}

	public void onSearchAzureUserForVpp() {

		LOGGER.debug("onSearchAzureUserForVpp()");

		// Called with true, so a failed check shows an error message instead of rejecting the
		// request.
		if (!checkSearchAzureUserForVpp(true)) {
			LOGGER.error("user has insufficient rights. could not start device creation mode.");
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			return;
		}

		initWizard();

	}

	/**
	 * Resets the wizard to the first tab with Next only and clears inputs and selection; the
	 * previous result list is left in selectableAzureUsers.
	 */
	void initWizard() {
		// activate search view
		this.setShowSearchAzureUser(true);

		this.setShowWizardApply(false);
		this.setShowWizardBack(false);
		this.setShowWizardNext(true);
		this.searchUserActiveIndex = 0;

		// reset inputs
		this.setAzureSearchParamEmailAddress(null);
		this.setAzureSearchParamFirstName(null);
		this.setAzureSearchParamLastName(null);
		this.setAzureSearchParamUserName(null);
		this.setSelectedAzureUser(null);
	}

	/**
	 * Clears inputs and selection but not the wizard flags or index; those are reset by initWizard
	 * the next time the search opens.
	 */
	public void onCloseSearchAzureUser() {

		LOGGER.debug("onCloseSearchAzureUser()");

		// disable search view
		this.setShowSearchAzureUser(false);

		// reset inputs
		this.setAzureSearchParamEmailAddress(null);
		this.setAzureSearchParamFirstName(null);
		this.setAzureSearchParamLastName(null);
		this.setAzureSearchParamUserName(null);
		this.setSelectedAzureUser(null);
	}

	/**
	 * Authorization check
	 */
	public boolean checkHandleSearchAzureUserFlow(boolean methodCallByUi) {

		// Needs only the three VPP rights, unlike the search start which also needs an available
		// VPP user.
		boolean status = (this.hasRightCreateUpdateBrowse());

		if (!status && !methodCallByUi) {
			SecurityUtilities.rejectRequest();
		}
		return status;
	}

	/**
	 * Wizard tab navigation.
	 */
	public String handleSearchAzureUserFlow(FlowEvent event) {

		// authorization check; return if user has not sufficient rights
		if (!checkHandleSearchAzureUserFlow(false)) {
			// checkHandleSearchAzureUserFlow(false) has already called rejectRequest here; the
			// error is also pushed to the growl and an empty step id is returned.
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			updateGlobalMessageGrowl();
			LOGGER.error("user has insufficient rights, action not allowed.");
			return "";
		}

		// The returned value is the step the wizard shows, so returning oldStep keeps the user on
		// the current tab.
		String oldStep = event.getOldStep();
		String newStep = event.getNewStep();

		if (oldStep.equals(AZURE_WIZARD_TAB_FIRST) &&
				newStep.equals(AZURE_WIZARD_TAB_SECOND)) {

			LOGGER.debug("handleSearchAzureUserFlow() - step 1 -> step 2");

			// check for search parameter input
			boolean valueSelected = false;
			// Any one non-empty input is enough; for example only a first name given passes, while
			// all four empty or null stops on the first tab with search_params_not_given.
			if (StringUtils.isNotEmpty(this.getAzureSearchParamUserName())) {
				valueSelected = true;
			}
			if (StringUtils.isNotEmpty(this.getAzureSearchParamEmailAddress())) {
				valueSelected = true;
			}
			if (StringUtils.isNotEmpty(this.getAzureSearchParamFirstName())) {
				valueSelected = true;
			}
			if (StringUtils.isNotEmpty(this.getAzureSearchParamLastName())) {
				valueSelected = true;
			}
			// no search input supplied
			if (!valueSelected) {
				LOGGER.debug("search parameters are not set");
				Utilities.addGlobalMessageToContext("search_params_not_given", FacesMessage.SEVERITY_ERROR);
				updateGlobalMessageGrowl();

				return oldStep;
			}

			try {

				// A token is requested for the current customer on every search.
				final AzureTokenResponse azureTokenResponse = microsoftAzureApplicationAuthenticationService.authenticate(customer.getCustomerId());

				// The result list replaces any earlier search; an empty list keeps the user on the
				// first tab.
				this.selectableAzureUsers = graphApi.listUser(azureTokenResponse.getAccessToken(),
						this.azureSearchParamUserName, this.azureSearchParamEmailAddress, this.azureSearchParamFirstName, this.azureSearchParamLastName);

				if (this.selectableAzureUsers.isEmpty()) {

					LOGGER.debug("no results found ");
					Utilities.addGlobalMessageToContext("ldap_results_not_found", FacesMessage.SEVERITY_ERROR);
					updateGlobalMessageGrowl();

					return oldStep;

				} else {

					// preselect the user if only one value is found
					if (this.selectableAzureUsers.size() == 1) {
						// With one result the selection is set here; with several,
						// selectedAzureUser stays as it was, which is null after initWizard or
						// after going back.
						this.setSelectedAzureUser(this.selectableAzureUsers.get(0));
					}
				}
			} catch (MicrosoftGraphApiThrottlingException e) {

				long retryAfterDate = e.getRetryAfterDateMillis();

				// The cast applies to the millisecond difference before the integer division; for
				// example a retry time 30500 ms ahead gives 30500 / 1000 = 30 seconds, and a time
				// already passed gives zero or a negative count.
				final int seconds = (int) (retryAfterDate - System.currentTimeMillis()) / 1000;

				LOGGER.error("could not load azure users - retry after " + seconds + " seconds", e);
				Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_throttling", new String[]{String.valueOf(seconds)}, FacesMessage.SEVERITY_ERROR);
				updateGlobalMessageGrowl();

				return oldStep;

			} catch (MicrosoftGraphApiException e) {

				final int responseCode = e.getResponseCode();

				LOGGER.error("could not load azure users - graph api exception with responsecode " + responseCode, e);

				// Lets the authentication service decide from the response code whether the
				// customer's token is invalidated before the error is shown.
				microsoftAzureApplicationAuthenticationService.checkResponseCodeAndInvalidateTokenIfNecessary(responseCode, customer.getCustomerId());

				Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_withResponseCode", new String[]{String.valueOf(responseCode)}, FacesMessage.SEVERITY_ERROR);
				updateGlobalMessageGrowl();

				return oldStep;

			} catch (IOException e) {

				LOGGER.error("could not load azure users - io exception", e);

				Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_io", FacesMessage.SEVERITY_ERROR);
				updateGlobalMessageGrowl();

				// IO and execution failures share the io message key and also show the generic
				// error message.
				facesContextService.displayErrorOccuredMessage();

				return oldStep;

			} catch (ExecutionException e) {

				LOGGER.error("could not load azure users - execution exception", e);

				Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_io", FacesMessage.SEVERITY_ERROR);
				updateGlobalMessageGrowl();

				facesContextService.displayErrorOccuredMessage();
				return oldStep;
			}

			// Reached only after a non-empty result: the second tab shows Back and Apply and the
			// index moves to 1.
			this.setShowWizardApply(true);
			this.setShowWizardBack(true);
			this.setShowWizardNext(false);

			this.searchUserActiveIndex = 1;

			return newStep;

		} else if (oldStep.equals(AZURE_WIZARD_TAB_SECOND) &&
				newStep.equals(AZURE_WIZARD_TAB_FIRST)) {

			// Going back clears the selection but keeps the inputs and the last results, so the
			// same search can be changed and run again.
			LOGGER.debug("handleSearchAzureUserFlow() - step 2 -> step 1");

			this.setShowWizardApply(false);
			this.setShowWizardBack(false);
			this.setShowWizardNext(true);
			this.setSelectedAzureUser(null);

			this.searchUserActiveIndex = 0;
		}

		// Other transitions, including staying on one tab, pass through with no flag changes.
		return newStep;
	}

	/**
	 * Authorization check
	 */
	public boolean checkApplyAzureUser(boolean methodCallByUi) {

		// Same rule as checkHandleSearchAzureUserFlow: all three VPP rights.
		boolean status = (this.hasRightCreateUpdateBrowse());

		if (!status && !methodCallByUi) {
			SecurityUtilities.rejectRequest();
		}
		return status;
	}

	/**
	 * User Interface: Apply button action.
	 */
	public void onApplyAzureUser() {

		// authorization check; return if user has not sufficient rights
		if (!checkApplyAzureUser(true)) {
			// The check ran with true, so no rejectRequest happened; only the message is shown.
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			LOGGER.error("user has insufficient rights, action not allowed.");
			return;
		}

		// validate input
		if (this.getSelectedAzureUser() == null) {
			// Apply without a chosen result stops here and leaves the wizard open.
			Utilities.addGlobalMessageToContext("ldap_result_not_selected", FacesMessage.SEVERITY_ERROR);
			return;
		} else {
			// check if user already exists
			for (final ExternalUser externalUser : this.azureUsers) {
				// The Graph id is compared with the stored guid; the match counts as a duplicate
				// only when that stored user already has an Apple VPP user, otherwise the stored
				// record is updated below.
				if (this.selectedAzureUser.getId().equals(externalUser.getGuid())) {
					if (externalUser.getAppleVppUser() != null) {
						Utilities.addGlobalMessageToContext("user_already_exists", FacesMessage.SEVERITY_ERROR);
						return;
					}
				}
			}
		}

		// persist user
		ExternalUser externalUser = null;
		try {
			// An existing record with this id is updated in place; ObjectNotFoundException means a
			// new record is built.
			externalUser = externalUserService.find(this.getSelectedAzureUser().getId());
		} catch (ObjectNotFoundException e) {
			externalUser = new ExternalUser();
		}

		// The Graph user principal name is stored as the distinguished name, which
		// checkShowAzureUser later requires to be non-empty.
		externalUser.setDistinguishedName(this.selectedAzureUser.getUserPrincipalName());
		externalUser.setDisplayName(this.selectedAzureUser.getDisplayName());
		// The display name also serves as the user name.
		externalUser.setUserName(this.selectedAzureUser.getDisplayName());
		externalUser.setGuid(this.selectedAzureUser.getId());
		// An empty or null mail falls back to the user principal name, so the stored email is
		// never empty while that name is set.
		externalUser.setEmail(StringUtils.isEmpty(this.selectedAzureUser.getMail()) ? this.selectedAzureUser.getUserPrincipalName() : this.selectedAzureUser.getMail());
		externalUser.setCustomer(customer);

		// A null given name or surname is stored as an empty string instead of null.
		if (this.selectedAzureUser.getGivenName() == null) {
			externalUser.setFirstName("");
		} else {
			externalUser.setFirstName(this.selectedAzureUser.getGivenName());
		}

		if (this.selectedAzureUser.getSurname() == null) {
			externalUser.setLastName("");
		} else {
			externalUser.setLastName(this.selectedAzureUser.getSurname());
		}

		// The user is saved before the invitation, so it stays stored even if the invitation
		// fails.
		externalUserService.save(externalUser);

		try {
			// The list-based invitation is reused with a single-element list.
			appleVppService.registerAndInviteUserList(Arrays.asList(externalUser));
			Utilities.addGlobalMessageToContext("apple_vpp_message_save_success", FacesMessage.SEVERITY_INFO);
		} catch (PersistenceOperationException e) {
			LOGGER.error("database error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		} catch (AppleVppMultiRegistrationException e) {
			LOGGER.error("Could not send Apple VPP mails",e);
			Utilities.addGlobalMessageToContext(e.getMessage(AppleVppMultiRegistrationException.VppInvitationType.SINGLE), FacesMessage.SEVERITY_ERROR);
		} catch (AppleVPPWebserviceInterfaceException e) {
			LOGGER.error("There is an error accessing the Apple VPP webservice", e);
			Utilities.addGlobalMessageToContext("apple_vpp_error_client_error", FacesMessage.SEVERITY_ERROR);
		}

		// reload user list
		this.init();

		// disable search view
		this.showSearchAzureUser = false;
	}

	/**
	 * Two localized headers, one per wizard tab.
	 */
	public List<String> getWizardSteps() {

		return Arrays.asList(Utilities.getLocalizedMessage("inv_devices_ldapUser_wizard_step_0_header"),
				Utilities.getLocalizedMessage("inv_devices_ldapUser_wizard_step_1_header")
				);
	}

	/**
	 * Update global messages growl component.
	 */
	protected void updateGlobalMessageGrowl() {

		// Re-renders the form holding the global messages so messages added during ajax wizard
		// events become visible.
		this.primeFaces.ajax().update(new String[]{":facesMessagesForm"});
	}

	/**
	 * Builds a tooltip from one message key, with the localized button label from the other key
	 * inserted as its single parameter.
	 */
	public String getInviteVppTooltipMessage(String ttMessageKey, String ttButtonMessageKey) {
		return Utilities.getLocalizedMessage(ttMessageKey, new String[]{
				Utilities.getLocalizedMessage(ttButtonMessageKey)});
	}

	public SessionParams getParams() {
		return params;
	}

	public void setParams(SessionParams params) {
		this.params = params;
	}

	public SessionInformation getSessionInfo() {
		return sessionInfo;
	}

	public void setSessionInfo(SessionInformation sessionInfo) {
		this.sessionInfo = sessionInfo;
	}

	public ExternalUserService getAzureUserService() {
		return externalUserService;
	}

	public void setAzureUserService(ExternalUserService externalUserService) {
		this.externalUserService = externalUserService;
	}

	public List<ExternalUser> getAzureUsers() {
		return azureUsers;
	}

	public void setAzureUsers(List<ExternalUser> azureUsers) {
		this.azureUsers = azureUsers;
	}

	public boolean isShowConfirmMultipleVppInvitationsDialog() {
		return showConfirmMultipleVppInvitationsDialog;
	}

	public void setShowConfirmMultipleVppInvitationsDialog(boolean showConfirmMultipleVppInvitationsDialog) {
		this.showConfirmMultipleVppInvitationsDialog = showConfirmMultipleVppInvitationsDialog;
	}

	public boolean isAppleVppSyncInProgress() {
		return appleVppSyncInProgress;
	}

	public boolean isVppStokenExpired() {
		return vppStokenExpired;
	}

	public String getAzureSearchParamUserName() {
		return azureSearchParamUserName;
	}

	public void setAzureSearchParamUserName(String azureSearchParamUserName) {
		this.azureSearchParamUserName = azureSearchParamUserName;
	}

	public String getAzureSearchParamLastName() {
		return azureSearchParamLastName;
	}

	public void setAzureSearchParamLastName(String azureSearchParamLastName) {
		this.azureSearchParamLastName = azureSearchParamLastName;
	}

	public String getAzureSearchParamFirstName() {
		return azureSearchParamFirstName;
	}

	public void setAzureSearchParamFirstName(String azureSearchParamFirstName) {
		this.azureSearchParamFirstName = azureSearchParamFirstName;
	}

	public String getAzureSearchParamEmailAddress() {
		return azureSearchParamEmailAddress;
	}

	public void setAzureSearchParamEmailAddress(String azureSearchParamEmailAddress) {
		this.azureSearchParamEmailAddress = azureSearchParamEmailAddress;
	}

	public boolean isShowSearchAzureUser() {
		return showSearchAzureUser;
	}

	public void setShowSearchAzureUser(boolean showSearchAzureUser) {
		this.showSearchAzureUser = showSearchAzureUser;
	}

	public boolean isShowWizardBack() {
		return showWizardBack;
	}

	public void setShowWizardBack(boolean showWizardBack) {
		this.showWizardBack = showWizardBack;
	}

	public boolean isShowWizardNext() {
		return showWizardNext;
	}

	public void setShowWizardNext(boolean showWizardNext) {
		this.showWizardNext = showWizardNext;
	}

	public boolean isShowWizardApply() {
		return showWizardApply;
	}

	public void setShowWizardApply(boolean showWizardApply) {
		this.showWizardApply = showWizardApply;
	}

	public List<AzureUser> getSelectableAzureUsers() {
		return selectableAzureUsers;
	}

	public void setSelectableAzureUsers(List<AzureUser> selectableAzureUsers) {
		this.selectableAzureUsers = selectableAzureUsers;
	}

	public AzureUser getSelectedAzureUser() {
		return selectedAzureUser;
	}

	public void setSelectedAzureUser(AzureUser selectedAzureUser) {
		this.selectedAzureUser = selectedAzureUser;
	}

	/**
	 * Returns the current wizard tab index, 0 or 1.
	 */
	public int getStepsActiveIndex() {
		return searchUserActiveIndex;
	}
}
