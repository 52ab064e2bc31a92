/*
 * Session-scoped JSF bean that holds the logged-in self-service portal user's profile and
 * configuration for the views. On creation, init takes the password-change flag from the session
 * information, calls refresh, caches whether the group configuration offers enrollment
 * configurations and stores the session idle timeout in milliseconds. refresh loads the customer,
 * reads its user management mode to pick LDAP, Azure or local data as the source of name and
 * email, and resolves the user's SSP group configuration; failures there are logged rather than
 * thrown. Platform checks, device limits and the help URL delegate to injected services using the
 * cached customer and group configuration, so they depend on refresh having run.
 */
package com.dalvavio.mobilecontrol.server.ssp.util;

import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppUser;
import com.dalvavio.mobilecontrol.server.commons.azure.AzureTokenResponse;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftAzureApplicationAuthenticationService;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftGraphAPI;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.AzureUser;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupResult;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupService;
import com.dalvavio.mobilecontrol.server.commons.locale.SupportedLocale;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.UserBasedActionService;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.ssp.locale.LocaleChanger;

import java.io.IOException;
import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.enterprise.context.SessionScoped;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Named("sspUserBean")
@SessionScoped
public class SspUserBean implements Serializable {
	private static final long serialVersionUID = 1535022190722904337L;

	private static final Logger LOGGER = Logger.getLogger(SspUserBean.class);

	/**
	 * Marker inside the configured help link that getHelpUrl replaces with the mapped help locale;
	 * String.replace swaps every occurrence.
	 */
	private static final String LOCALE_PLACECOLDER = "XX";

	@Inject
	private CustomerService customerService;
	@Inject
	private SessionInformation sessionInfo;

	@Inject
	private MdmSystemConfiguration mdmSystemConfiguration;

	@Inject
	private LocaleChanger localeChangerBean;

	@Inject
	private LdapLookupService ldapLookup;

	@Inject
	private UserBasedActionService userBasedActionService;

	@Inject
	private MicrosoftAzureApplicationAuthenticationService microsoftAzureApplicationAuthenticationService;

	@Inject
	private MicrosoftGraphAPI graphApi;

	/**
	 * Both flags come from one mode value, so at most one of them is true; when both are false the
	 * user is treated as local.
	 */
	protected volatile boolean isExternalUser;
	protected volatile boolean isAzureUser;

	/**
	 * emailAddress, firstName and lastName are filled by receiveDataFromCurrentlyLoggedInUser and
	 * keep their previous values (null at first) if the lookup fails.
	 */
	private volatile String emailAddress;

	private volatile String firstName;

	private volatile String lastName;

	protected volatile Customer customer;
	protected volatile User user;

	private volatile boolean needsPasswordChange;
	private volatile boolean reconfigureDevice;
	private volatile Long deviceIdForWizard;
	/**
	 * Idle timeout in milliseconds, taken once in init from the HTTP session.
	 */
	private volatile long maxInactiveInterval;
	private volatile Long deviceIdForReconfigureSmcApp;
	private volatile String timeZone;

	/**
	 * Set by refresh; the enrollment configuration below is only ever set through its setter.
	 */
	protected volatile SspGroupConfiguration currentSspGroupConfig;
	protected volatile SspEnrollmentConfiguration currentSspEnrollmentConfig;
	protected volatile boolean sspGroupConfigHasEnrollmentConfigs;
	protected volatile AppleVppUser vppUser;
	/**
	 * loadAndCheckAppleVppUser sets these two only when a non-blank managed Apple ID exists and
	 * never clears them, so a value found earlier stays after a later refresh without one.
	 */
	protected volatile boolean managedAppleIdAvailable;
	protected volatile String iosManagedAppleId;

	@PostConstruct
	public void init() {
		LOGGER.debug("init()");

		reconfigureDevice = false;
		needsPasswordChange = sessionInfo.isNeedsPasswordChange();
		// refresh must come first because containGroupConfigAnyEnrollmentPackages reads
		// currentSspGroupConfig, which refresh assigns.
		refresh();
		this.sspGroupConfigHasEnrollmentConfigs = containGroupConfigAnyEnrollmentPackages();

		HttpServletRequest request = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext()
				.getRequest();

		// getSession(false) returns the existing session without creating one, so init expects a
		// session to be present. The seconds value is multiplied as an int and then widened, e.g.
		// 1800 seconds becomes 1800000.
		HttpSession session = request.getSession(false);
		// convert to milliseconds
		maxInactiveInterval = session.getMaxInactiveInterval() * 1000;

		deviceIdForReconfigureSmcApp = null;
	}

	/**
	 * Synchronized so that two refresh calls on the same session bean cannot interleave their
	 * updates of customer, user and the derived fields.
	 */
	public synchronized void refresh() {
		LOGGER.debug("refresh()");

		// The customer is fetched together with the metamodel attributes for its properties and
		// SSP group configurations, which later calls read from this instance.
		customer = this.customerService.get(sessionInfo.getCurrentCustomerId(),
				new Object[] { Customer_.customerProperties, Customer_.sspGroupConfigs });

		user = sessionInfo.getCurrentlyLoggedInUser();

		// For example, a mode of "azure" gives isAzureUser true and isExternalUser false; null or
		// any other value leaves both false.
		String mode = customer.getPropertyValue("general.usermanagement.mode");
		isExternalUser = "external".equals(mode);
		isAzureUser = "azure".equals(mode);

		// Called outside the try, so an exception here propagates out of refresh and skips the
		// group configuration lookup.
		loadAndCheckAppleVppUser();

		try {
			// Group configuration and profile data are loaded in one try: any exception, including
			// a declared LdapLookupException, is logged, and refresh returns normally with the
			// earlier values left in place.
			this.currentSspGroupConfig = this.userBasedActionService.obtainUsersSspGroupConfig(user, customer);

			receiveDataFromCurrentlyLoggedInUser();

			LOGGER.info("Applied ssp config " + currentSspGroupConfig.getName() + " to user "
					+ sessionInfo.obfuscateLoggedInUserName());

		} catch (Exception e) {
			LOGGER.error("Failed loading SSP Config for groups", e);
		}
	}

	protected void loadAndCheckAppleVppUser() {
		// vppUser is overwritten every time, possibly with null.
		vppUser = user.getAppleVppUser();
		if (vppUser != null && StringUtils.isNotBlank(vppUser.getManagedAppleId())) {
			managedAppleIdAvailable = true;
			iosManagedAppleId = vppUser.getManagedAppleId();
		}
	}

	/**
	 * loads extended user data either from azure or ldap
	 *
	 * @throws LdapLookupException
	 */
	protected void receiveDataFromCurrentlyLoggedInUser() throws LdapLookupException {

		// External mode: connects to the customer's LDAP and reads the entry by the user's
		// distinguished name; closeQuietly in finally releases the connection on success and on
		// failure.
		if (isExternalUser) {
			ExternalUser externalUser = (ExternalUser) sessionInfo.getCurrentlyLoggedInUser();
			try {
				ldapLookup.connect(this.customer);

				LdapLookupResult selectedExternalLdapUser = ldapLookup
						.getDetailedByDN(externalUser.getDistinguishedName());

				emailAddress = selectedExternalLdapUser.getEmail();
				firstName = selectedExternalLdapUser.getFirstname();
				lastName = selectedExternalLdapUser.getLastName();

			} catch (Exception e) {
				LOGGER.error("Failed loading external user data", e);
			} finally {
				ldapLookup.closeQuietly();
			}
		} else if (isAzureUser) {
			// Azure mode: obtains an application token for the customer and passes the user's
			// distinguished name to Graph as the user id.
			ExternalUser externalUser = (ExternalUser) sessionInfo.getCurrentlyLoggedInUser();
			try {
				AzureTokenResponse azureTokenResponse = microsoftAzureApplicationAuthenticationService
						.authenticate(customer.getCustomerId());

				AzureUser azureUser = graphApi.getUserById(azureTokenResponse.getAccessToken(),
						externalUser.getDistinguishedName());

				emailAddress = azureUser.getMail();
				firstName = azureUser.getGivenName();
				lastName = azureUser.getSurname();
			} catch (MicrosoftGraphApiException e) {
				// Hands the Graph response code to the authentication service, which decides
				// whether the customer's cached token must be invalidated before the error is
				// logged.
				microsoftAzureApplicationAuthenticationService.checkResponseCodeAndInvalidateTokenIfNecessary(
						e.getResponseCode(), customer.getCustomerId());
				LOGGER.error("Failed loading external user data", e);
			} catch (Exception e) {
				LOGGER.error("Failed loading external user data", e);
			}
		} else {
			// local user mail address
			emailAddress = sessionInfo.getCurrentlyLoggedInUser().getEmail();
			// Local mode reads the fields straight from the session user with no remote call.
			firstName = sessionInfo.getCurrentlyLoggedInUser().getFirstName();
			lastName = sessionInfo.getCurrentlyLoggedInUser().getLastName();
		}
	}

	/**
	 * returns true if the current SSP group configuration contains any enrollment packages
	 */
	protected boolean containGroupConfigAnyEnrollmentPackages() {
		// True only when the collection is non-null and non-empty.
		return CollectionUtils.isNotEmpty(this.currentSspGroupConfig.getSupportedSspEnrollmentConfigurations());
	}

	/**
	 * If the user is idle (times out) its session is cleared and the user is redirected to the login page.
	 * 
	 * @throws IOException
	 */
	public void onIdle() throws IOException {
		// The session is invalidated before the redirect, so the login page starts with a fresh
		// session.
		FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
		FacesContext.getCurrentInstance().getExternalContext().redirect("/login.xhtml");
	}

	/**
	 * Performs logout for azure/non-azure users.
	 *
	 * @return logout page redirect for azure users, login page redirect otherwise
	 */
	public String doLogout() {
		LOGGER.info("logout " + AdditionalStringUtils
				.obfuscate(FacesContext.getCurrentInstance().getExternalContext().getUserPrincipal().getName()));

		String returnUrl;

		// Azure users go to the logout page, everyone else to the login page; faces-redirect=true
		// makes JSF send a client redirect instead of a forward.
		if (isAzureUser) {
			returnUrl = "/logout.xhtml?faces-redirect=true";
		} else {
			returnUrl = "/login.xhtml?faces-redirect=true";
		}

		// Invalidating here, before returning the outcome, means navigation runs after the session
		// is gone.
		FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
		return returnUrl;
	}

	public boolean isExternalUser() {
		return this.isExternalUser;
	}

	public boolean isAndroidEnabled() {
		// Each platform check passes the cached group configuration and customer, so it reflects
		// the state as of the last refresh.
		return userBasedActionService.isPlatformEnabled(currentSspGroupConfig, customer, OsPlatform.android);
	}

	public boolean isIosEnabled() {
		return userBasedActionService.isPlatformEnabled(currentSspGroupConfig, customer, OsPlatform.ios);
	}

	public boolean isMacOsEnabled() {
		return userBasedActionService.isPlatformEnabled(currentSspGroupConfig, customer, OsPlatform.macos);
	}

	public boolean isWindowsphoneEnabled() {
		return userBasedActionService.isPlatformEnabled(currentSspGroupConfig, customer, OsPlatform.windowsphone);
	}

	public boolean isWindowsdesktopEnabled() {
		return userBasedActionService.isPlatformEnabled(currentSspGroupConfig, customer, OsPlatform.windowsdesktop);
	}

	public boolean isChromeEnabled() {
		return userBasedActionService.isPlatformEnabled(currentSspGroupConfig, customer, OsPlatform.chrome);
	}

	public int getMaxAllowedDevices() {
		return userBasedActionService.getMaxAllowedDevices(currentSspGroupConfig);
	}

	public boolean isNetworkAccessConfigured() {
		return userBasedActionService.isNetworkAccessConfigured(customer);
	}

	public boolean isMailProvidedByLdap() {
		// Email counts as provided by LDAP when the customer has a non-empty mapping property for
		// the email field.
		return StringUtils.isNotEmpty(this.customer.getPropertyValue("ldap.Field.EmailAddress"));
	}

	public boolean isDalvavioContainerDocsAvailable() {
		return CustomerUtils.isDalvavioContainerDocsAvailable(this.customer);
	}

	public String getHelpUrl() {
		String helpUrl;
		// A link ending in "pdf" (any case) is used unchanged; otherwise the page's context id is
		// appended, e.g. "help/XX/index" on the change password page becomes
		// "help/XX/index?contextId=changepassword" before XX is replaced by the help locale.
		if (mdmSystemConfiguration.getSspDesktopHelpLink().toLowerCase().endsWith("pdf")) {
			helpUrl = mdmSystemConfiguration.getSspDesktopHelpLink();
		} else {
			helpUrl = mdmSystemConfiguration.getSspDesktopHelpLink() + "?contextId=" + ViewIdConverter.getConvertedId();
		}

		String helpLocale = SupportedLocale.mapHelpLocale(this.localeChangerBean.getCurrentLocale());
		helpUrl = helpUrl.replace(LOCALE_PLACECOLDER, helpLocale);

		return helpUrl;
	}

	public int getDeviceListPollIntervalSeconds() {
		// Converts the configured poll interval to an int.
		return mdmSystemConfiguration.getSspDeviceListPollInterval().intValue();
	}

	public String getUserName() {
		return sessionInfo.getLoggedInUserName();
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public boolean isNeedsPasswordChange() {
		return this.needsPasswordChange;
	}

	public void setNeedsPasswordChange(boolean needsPasswordChange) {
		this.needsPasswordChange = needsPasswordChange;
	}

	public boolean isReconfigureDevice() {
		return this.reconfigureDevice;
	}

	public void setReconfigureDevice(boolean reconfigureDevice) {
		this.reconfigureDevice = reconfigureDevice;
	}

	public Long getDeviceIdForWizard() {
		return deviceIdForWizard;
	}

	public void setDeviceIdForWizard(Long deviceIdForWizard) {
		this.deviceIdForWizard = deviceIdForWizard;
	}

	public long getSessionMaxInactiveInterval() {
		return maxInactiveInterval;
	}

	public Long getDeviceIdForReconfigureSmcApp() {
		return deviceIdForReconfigureSmcApp;
	}

	public void setDeviceIdForReconfigureSmcApp(Long deviceIdForReconfigureSmcApp) {
		this.deviceIdForReconfigureSmcApp = deviceIdForReconfigureSmcApp;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
		// The new time zone is also pushed to the locale changer so displayed times use it.
		localeChangerBean.setTimeZoneForDisplay(this.timeZone);
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public SspGroupConfiguration getCurrentSspGroupConfig() {
		return currentSspGroupConfig;
	}

	public SspEnrollmentConfiguration getCurrentSspEnrollmentConfig() {
		return currentSspEnrollmentConfig;
	}

	public void setCurrentSspEnrollmentConfig(SspEnrollmentConfiguration currentSspEnrollmentConfig) {
		this.currentSspEnrollmentConfig = currentSspEnrollmentConfig;
	}

	public boolean isSspGroupConfigHasEnrollmentConfigs() {
		return sspGroupConfigHasEnrollmentConfigs;
	}

	public void setSspGroupConfigHasEnrollmentConfigs(boolean sspGroupConfigHasEnrollmentConfigs) {
		// Overrides the value computed once in init.
		this.sspGroupConfigHasEnrollmentConfigs = sspGroupConfigHasEnrollmentConfigs;
	}

	public boolean isAzureUser() {
		return isAzureUser;
	}

	public AppleVppUser getVppUser() {
		return vppUser;
	}

	public void setVppUser(AppleVppUser vppUser) {
		this.vppUser = vppUser;
	}

	public boolean isManagedAppleIdAvailable() {
		return managedAppleIdAvailable;
	}

	public void setManagedAppleIdAvailable(boolean managedAppleIdAvailable) {
		this.managedAppleIdAvailable = managedAppleIdAvailable;
	}

	public String getIosManagedAppleId() {
		return iosManagedAppleId;
	}

	public void setIosManagedAppleId(String iosManagedAppleId) {
		this.iosManagedAppleId = iosManagedAppleId;
	}

}
