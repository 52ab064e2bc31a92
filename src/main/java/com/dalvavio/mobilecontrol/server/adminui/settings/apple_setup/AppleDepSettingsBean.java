/*
 * Backs the admin settings tab for Apple device enrollment. On view creation it decrypts the
 * stored server token and account details from customer properties with a customer-specific AES
 * key, parses the token's access-token expiry and lets the session bean check the token. Uploading
 * a token file has the service decrypt it, then re-encrypts it and freshly fetched account details
 * into pending fields and flags a new token. Saving writes those pending values into the customer
 * properties and redirects back to the tab. Unbinding delegates to the customer service and
 * re-reads the state, and rights checks guard each action and decide tab visibility.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.apple_setup;

import com.dalvavio.mobilecontrol.server.adminui.appledep.AppleDepSessionBean;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepWebserviceInterface;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepInvalidServerTokenException;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepPublicKeyCreationException;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepPublicKeyReadoutException;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepServerTokenDecryptionException;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepSessionExpiredException;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepWebserviceException;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.AccountDetails;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.ServerToken;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.appledep.AppleDepService;
import com.dalvavio.mobilecontrol.server.session.service.centralexport.CentralExportWriteLockInterceptor;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.Date;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;

@Named("appleDepSettingsBean")
@ViewScoped
public class AppleDepSettingsBean extends AbstractSettingsBean implements Serializable {
	private static final long serialVersionUID = -5659901650711164991L;
	private static final Logger LOGGER = Logger.getLogger(AppleDepSettingsBean.class);

	private static final String APPLE_DEP_PORTAL_URL = "https://business.apple.com";

	@Inject
	private MdmSystemConfiguration mdmSystemConfiguration;

	@Inject
	private SessionInformation sessionInformation;

	@Inject
	private CustomerService customerService;
	
	@Inject
	protected FacesContextService facesContextService;
	
	@Inject
	private AppleDepSessionBean depSession;
	
	@Inject
	private AppleDepWebserviceInterface appleDepWebserviceInterface;
	
	@Inject
	private AppleDepService appleDepService;

	/**
	 * Decrypted account details shown on the tab; null when nothing could be read, and replaced
	 * right after a successful upload, before saving.
	 */
	private transient AccountDetails appleDepAccountDetails;

	/**
	 * Parsed from the token's access-token expiry; together with the account details it decides
	 * isAppleDepConfigured.
	 */
	private Date appleDepServerExpiryDate;

	/**
	 * Token as last read from or saved to the customer; its being non-null is what lets the
	 * profiles tab show.
	 */
	transient ServerToken appleDepServerToken;
	
	/**
	 * Token decrypted from the latest upload, held until save copies it into appleDepServerToken;
	 * reset to null at the start of each upload and on most failures.
	 */
	private transient ServerToken tempAppleDepServerToken;
	/**
	 * True from a fully successful upload until save, which hides the unbind button while an
	 * unsaved token is pending.
	 */
	private boolean newToken;

	/**
	 * Copied from the session bean's invalid flag after a refresh or a re-authentication.
	 */
	boolean appleDepServerTokenInvalid = false;

	/**
	 * Copied from the session bean, and also forced to true when decrypting the stored values
	 * fails.
	 */
	private boolean appleDepServerTokenBroken = false;

	/**
	 * Set by {@link #onUploadAppleDepServerToken(org.primefaces.event.FileUploadEvent)} and kept until it is written by {@link #onSaveAppleDEPSettings()}
	 */
	private String appleDepEncryptedAccountDataForProps;
	
	/**
	 * Set by {@link #onUploadAppleDepServerToken(org.primefaces.event.FileUploadEvent)} and kept until it is written by {@link #onSaveAppleDEPSettings()}
	 */
	private String appleDepEncryptedForProps;

	/**
	 * Re-read on every refresh; checkUpdateAppleDEPTab requires it, so no update action runs
	 * without an installed APNs certificate.
	 */
	protected boolean apnsCertInstalled;
	

	@Override
	@PostConstruct
	public void init() {
		LOGGER.debug("init()");
		super.init();
		refreshAppleDep();
	}

	/**
	 * If either encrypted property is missing, it returns after updating only the APNs flag,
	 * leaving the token, expiry and details fields as they were.
	 */
	public void refreshAppleDep() {
		LOGGER.debug("refreshAppleDep()");

		this.apnsCertInstalled = CustomerUtils.isApnsCertificateInstalled(customerProvider.get());

		String accountInformationEnc = customerProvider.getPropertyValueOrDefault("apple.dep.accountDetails", null);
		String serverTokenEnc = customerProvider.getPropertyValueOrDefault("apple.dep.serverToken", null);
		if (serverTokenEnc == null || accountInformationEnc == null) {
			return;
		}

		// Starts as an empty array so the finally block always has something to clear, even if key
		// generation throws.
		byte[] customerKey = new byte[0];
		try {
			customerKey = mdmSystemConfiguration.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());

			byte[] serverTokenDec = AES.decodeAndDecrypt(serverTokenEnc, customerKey);
			this.appleDepServerToken = JSONTools.fromJson(serverTokenDec, ServerToken.class);

			// The expiry string must parse as a zoned date-time with an offset; a parse failure
			// lands in the generic catch and shows an error message.
			this.appleDepServerExpiryDate = Date.from(ZonedDateTime.parse(appleDepServerToken.getAccessTokenExpiry()).toInstant());

			byte[] accountInformationDec = AES.decodeAndDecrypt(accountInformationEnc, customerKey);
			this.appleDepAccountDetails = JSONTools.fromJson(accountInformationDec, AccountDetails.class);

			// The token is checked only when the session has no access token yet, so later
			// refreshes reuse the existing session instead of authenticating again.
			if(depSession.getAccessToken() == null) {
				depSession.checkAnyToken(appleDepServerToken);
			}

			appleDepServerTokenInvalid = depSession.isServerTokenInvalid();
			appleDepServerTokenBroken = depSession.isServerTokenBroken();

			if(depSession.isAcceptTermsRequired()) {
				Utilities.addGlobalMessageToContext("apple_dep_accept_terms_and_conditions", FacesMessage.SEVERITY_ERROR);
			}

		} catch (DecryptionException e) {
			// A decryption failure marks the token broken and shows no message, while any other
			// failure shows a generic error and leaves the broken flag as the session bean set it.
			appleDepServerExpiryDate = null;
			appleDepAccountDetails = null;
			appleDepServerTokenBroken = true;
			LOGGER.error("could not read out server token and/or account information for apple dep", e);
		} catch (Exception e){
			appleDepServerExpiryDate = null;
			appleDepAccountDetails = null;
			LOGGER.error("could not read out server token and/or account information for apple dep", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		} finally {
			// Key bytes are wiped whether or not decryption succeeded.
			CommonUtilities.clearByteArrays(customerKey);
		}
	}

	/**
	 * An update needs the named right, a visible tab and an installed APNs certificate;
	 * methodCallByUi is only passed through to the rights check.
	 */
	public boolean checkUpdateAppleDEPTab(boolean methodCallByUi) {
		return SecurityUtilities.hasUserSufficientRights("UPDATE_APPLE_DEP_SETTINGS", methodCallByUi)
				&& checkShowAppleDEPTab()
				&& isApnsCertInstalled();
	}

	public boolean checkShowAppleDEPTab() {
		return !sessionInformation.isMtaWorkingInMtaAccount()
				&& isApplePlatformAvailable()
				&& userBean.isSmcAvailable();
	}

	/**
	 * Runs under the central export write-lock interceptor and returns an empty outcome (no
	 * navigation) without rights. Blank pending values are skipped, so saving without an upload
	 * keeps the stored properties, but the terms-acceptance lock property is deleted on every
	 * save.
	 */
	@Interceptors(CentralExportWriteLockInterceptor.class)
	public String onSaveAppleDEPSettings() {
		LOGGER.debug("onSaveAppleDEPSettings()");

		if(!this.checkUpdateAppleDEPTab(false)) {
			return "";
		}
		// Reloads first so the save lambda changes the current customer data, not a stale copy.
		customerProvider.reloadCustomer();
		customerProvider.save(customer -> {
			if(StringUtils.isNotBlank(appleDepEncryptedForProps)) {
				customer.setProperty("apple.dep.serverToken",this.appleDepEncryptedForProps);
			}
			if(StringUtils.isNotBlank(appleDepEncryptedAccountDataForProps)) {
				customer.setProperty("apple.dep.accountDetails",this.appleDepEncryptedAccountDataForProps);
			}
			customer.deleteProperty("event.lock.depAcceptingTermsRequired");
		});
		if(this.tempAppleDepServerToken != null) {
			//only store local if successfully stored
			this.appleDepServerToken = this.tempAppleDepServerToken;
		}
		// Pending state is cleared after the save, so a second save writes no token values again.
		this.newToken = false;
		
		this.appleDepEncryptedForProps=null;
		this.appleDepEncryptedAccountDataForProps=null;

		// faces-redirect=true makes JSF redirect to the tabs page, with the tab parameter
		// selecting the DEP tab.
		RequestUrlBuilder rub = new RequestUrlBuilder("/content/settings/apple_setup/showAppleSettingTabs.xhtml");
		rub.addParameter("tab", AppleSetupTabsBean.AppleSetupTabs.DEP.getUrlParam());
		rub.addParameter("faces-redirect", "true");
		return rub.buildUrl();

	}

	public boolean isApplePlatformAvailable() {
		// True when either the iOS pair or the macOS pair of inherited checks both hold.
		return (isPlatformIosAvailable() && isPlatformIos()) || (isPlatformMacOsAvailable() && isPlatformMacOs());
	}

	/**
	 * Streams the customer's public key as a PEM download. responseComplete stops JSF from
	 * rendering a page after the raw file is written; errors are reported as faces messages
	 * instead. For example, FQDN "srv" and customer "demo" give apple_dep_srv_demo_kpub.pem.
	 */
	public void onGetAppleDEPCertificate() {
		LOGGER.debug("onGetAppleDEPCertificate()");

		if(!this.checkUpdateAppleDEPTab(true)) {
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			LOGGER.error("user has insufficient rights, action not allowed.");
			return;
		}
		FacesContext context = facesContextService.getFacesContext();
		HttpServletResponse response = (HttpServletResponse) context.getExternalContext().getResponse();
		try (OutputStream out = response.getOutputStream()) {

			response.setContentType("application/x-pem-file");
			String fileName = "apple_dep_" + mdmSystemConfiguration.getCoreServerFqdn() + "_" + customerProvider.get().getName() + "_kpub.pem";

			response.setHeader("Content-Disposition", "attachment;filename=\"" + fileName + "\"");
			appleDepService.writeAppleDepPublicKeyToOutputStreamPEMFormat(customerProvider.get(), out);
			context.responseComplete();
		} catch (AppleDepPublicKeyCreationException e) {
			LOGGER.error(String.format("%s: %s", "could not create apple dep key", e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		} catch (AppleDepPublicKeyReadoutException e) {
			LOGGER.error(String.format("%s: %s", "could not read out apple dep key", e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		} catch (Exception e) {
			LOGGER.error("could not write smc PEM file", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}
	}

	/**
	 * Returns the redirect to the DEP tab even when unbinding fails, so the page always reloads
	 * with the resulting message.
	 */
	public String onConfirmUnbindAppleDepServerToken() {
		LOGGER.debug("onConfirmUnbindAppleDepServerToken()");

		if(!this.checkUpdateAppleDEPTab(false)) {
			return "";
		}

		try {

			this.appleDepAccountDetails = null;
			this.customerService.unbindAppleDep(customerProvider.get());
			customerProvider.reloadCustomer();
			// Re-reads after the reload so the flags follow the customer state after unbinding.
			refreshAppleDep();

			Utilities.addGlobalMessageToContext("apple_dep_reset_successfully", FacesMessage.SEVERITY_INFO);

		} catch (Exception e) {
			LOGGER.error("Error occured while unbinding Apple DEP",e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}

		RequestUrlBuilder rub = new RequestUrlBuilder("/content/settings/apple_setup/showAppleSettingTabs.xhtml");
		rub.addParameter("tab", AppleSetupTabsBean.AppleSetupTabs.DEP.getUrlParam());
		rub.addParameter("faces-redirect", "true");
		return rub.buildUrl();
	}

	public boolean isUnbindAppleDepTokenButtonAvailable() {
		// Unbind is offered only while a token is stored and no uploaded token is waiting to be
		// saved.
		return !newToken && customerProvider.getProperty("apple.dep.serverToken") != null;
	}

	public void onUploadAppleDepServerToken(FileUploadEvent event) {
		LOGGER.debug("onUploadAppleDepServerToken()");

		if(!this.checkUpdateAppleDEPTab(false)) {
			return;
		}

		// Null and empty uploads are rejected before any key material is generated.
		if (event.getFile() == null) {
			LOGGER.error("onUploadAppleDepServerToken() - uploadedFile is null");
			return;
		}

		if (event.getFile().getSize() == 0) {
			Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
			return;
		}

		byte[] customerKey = null;
		// Cleared first so a failed upload cannot leave an earlier token for save to copy.
		this.tempAppleDepServerToken=null;
		
		try (InputStream inputStream = event.getFile().getInputStream()) {
			if (inputStream == null) {
				LOGGER.error("Uploaded filestream is null");
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
				return;
			}
			customerKey = mdmSystemConfiguration.generateCustomerSpecificKey(customerProvider.getCustomerId());
			// Decryption failures raise AppleDepServerTokenDecryptionException, which is handled
			// by its own catch below.
			this.tempAppleDepServerToken = appleDepService.decryptServerToken(inputStream, customerProvider.get());

			// The token is encrypted at once into the pending property value, before the session
			// check.
			this.appleDepEncryptedForProps = AES.encryptAndEncode(JSONTools.toJsonString(this.tempAppleDepServerToken).getBytes(StandardCharsets.UTF_8), customerKey);

			// Clearing the session makes the check run against the new token, not an access token
			// left from the old one.
			depSession.clearSession();
			depSession.checkAnyToken(this.tempAppleDepServerToken);
			// When terms must be accepted it returns with the encrypted token still pending but
			// without new account details and without setting newToken.
			if(depSession.isAcceptTermsRequired()) {
				Utilities.addGlobalMessageToContext("apple_dep_accept_terms_and_conditions", FacesMessage.SEVERITY_ERROR);
				return;
			}

			// Fetches with the new session's access token and retries once if that session has
			// expired.
			AccountDetails accountDetailsTmp = getAccountDetails();

			this.appleDepEncryptedAccountDataForProps = AES.encryptAndEncode(JSONTools.toJsonString(accountDetailsTmp).getBytes(StandardCharsets.UTF_8), customerKey);
			this.appleDepAccountDetails = accountDetailsTmp;

			this.appleDepServerExpiryDate = Date.from(ZonedDateTime.parse(this.tempAppleDepServerToken.getAccessTokenExpiry()).toInstant());

			Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
			
			// Set last, so it becomes true only when every earlier step succeeded.
			this.newToken = true;

		} catch (AppleDepInvalidServerTokenException | AppleDepWebserviceException wsEx) {
			// Webservice and invalid-token failures discard all pending values, so a later save
			// writes no token values.
			LOGGER.error("onUploadAppleDepServerToken() - Exception occurred while requesting account details: ", wsEx);
			this.tempAppleDepServerToken = null;
			this.appleDepEncryptedForProps = null;
			this.appleDepEncryptedAccountDataForProps = null;
			Utilities.addGlobalMessageToContext("user_settings_apple_dep_exception_accountDetails", FacesMessage.SEVERITY_ERROR);

		} catch (AppleDepServerTokenDecryptionException stDecEx) {
			// This branch logs only the message at error level and does not clear the pending
			// encrypted values.
			LOGGER.error(String.format("%s: %s", "onUploadAppleDepServerToken() - Exception occurred while decrypting server token ", stDecEx.getMessage()));
			LOGGER.debug("Stacktrace of caught error", stDecEx);
			Utilities.addGlobalMessageToContext("user_settings_apple_dep_exception_decryptServerToken", FacesMessage.SEVERITY_ERROR);

		} catch (Exception e) {
			LOGGER.error("onUploadAppleDepServerToken() - Exception occurred: ", e);
			this.tempAppleDepServerToken = null;
			this.appleDepEncryptedForProps = null;
			this.appleDepEncryptedAccountDataForProps = null;
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

		} finally {
			// Wipes the key on every path; it is still null if the stream failed to open.
			CommonUtilities.clearByteArrays(customerKey);
		}
	}

	/**
	 * On session expiry it invalidates the access token, authenticates again, refreshes both flags
	 * and retries once; a second expiry propagates to the caller, which in the upload path is
	 * caught as a generic error.
	 */
	private AccountDetails getAccountDetails() throws AppleDepInvalidServerTokenException, AppleDepWebserviceException, AppleDepSessionExpiredException {
		AccountDetails accountDetailsTmp;
		try {
			accountDetailsTmp = appleDepWebserviceInterface.getAccountDetails(depSession.getAccessToken());
		} catch(AppleDepSessionExpiredException e) {
			ExceptionConstants.handleKnownException(LOGGER, e, "session expired - will retry again");
			depSession.invalidateAccessToken();
			depSession.authenticate();
			appleDepServerTokenInvalid = depSession.isServerTokenInvalid();
			appleDepServerTokenBroken = depSession.isServerTokenBroken();

			//Try again
			accountDetailsTmp = appleDepWebserviceInterface.getAccountDetails(depSession.getAccessToken());
		}
		return accountDetailsTmp;
	}

	public boolean checkUpdateAppleDEPProfilesTab(boolean methodCallByUi) {
		LOGGER.trace("checkUpdateAppleDEPProfilesTab()");
		// Profile updates need their own right plus a visible profiles tab.
		return SecurityUtilities.hasUserSufficientRights("UPDATE_APPLE_DEP_PROFILE_SETTINGS", methodCallByUi) && checkShowAppleDEPProfilesTab();
	}

	public boolean checkShowAppleDEPProfilesTab() {
		LOGGER.trace("checkUpdateAppleDEPProfilesTab()");
		// The profiles tab requires a saved token, so it stays hidden after an upload until save
		// copies the pending token.
		return !this.sessionInformation.isMtaWorkingInMtaAccount() && this.appleDepServerToken != null && isApplePlatformAvailable();
	}

	public String getAppleDepPortalUrl() {
		return APPLE_DEP_PORTAL_URL;
	}

	public boolean isAppleDepConfigured(){
		// Configured means both account details and an expiry date were read or uploaded.
		return (getAppleDepAccountDetails() != null && getAppleDepServerExpiryDate() != null);
	}

	public boolean getAppleDepServerTokenInvalid() {
		return this.appleDepServerTokenInvalid;
	}
	public boolean getAppleDepServerTokenBroken() {
		return this.appleDepServerTokenBroken;
	}
	
	public Date getAppleDepServerExpiryDate() {
		return appleDepServerExpiryDate;
	}
	
	public AccountDetails getAppleDepAccountDetails() {
		return appleDepAccountDetails;
	}
	
	public boolean isApnsCertInstalled() {
		return apnsCertInstalled;
	}

}
