/*
 * Backs a settings tab for SCEP server settings that are stored as customer properties: two URLs,
 * a challenge user and an encrypted challenge password. init delegates to refreshDuoScep, which
 * loads the values and decrypts the password with a customer-specific key. onSaveDuoSCEPSettings
 * trims and checks the URL prefixes, then probes both servers through isDuoServerAvailable, which
 * may import untrusted https certificates into the customer trust store. It then encrypts the
 * password and writes all four properties through the inherited customerProvider. Each use of the
 * AES key generates it fresh and clears it in a finally block.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.x509.CertImporter;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * backing bean for the Duo SCEP settings tab
 *
 */
@ViewScoped
@Named("duoSettingsBean")
public class DuoSettingsBean extends AbstractSettingsBean implements Serializable {

	private static final long serialVersionUID = -7554825252585341950L;

	private static final Logger LOGGER = Logger.getLogger(DuoSettingsBean.class);

	/**
	 * Both prefixes are compared against the lowercased input when saving.
	 */
	private static final String HTTP = "http://";

	private static final String HTTPS = "https://";

	/**
	 * Appended to the alias of each certificate imported during the availability check.
	 */
	private static final String ALIAS_SUFFIX = "-duo";

	/**
	 * Client ids of the two URL inputs, so prefix errors are attached to the failing field.
	 */
	private static final String CMP_DUO_CHALLENGE_URL = "dalvavioSettingsForm:dalvavioSetupTabView:settingsSystemSetupDuoChallengeUrl";

	private static final String CMP_DUO_SERVER_URL = "dalvavioSettingsForm:dalvavioSetupTabView:settingsSystemSetupDuoServerUrl";

	@Inject
	private MdmSystemConfiguration mdmSystemConfiguration;

	@Inject
	private SessionInformation sessionInformation;

	@Inject
	private CertImporter certImporter;

	@Inject
	private HttpConnectionFactory httpConnectionFactory;

	// --------------------
	// Data
	// --------------------
	// duo scep config
	private String duoScepServerUrl;

	private String duoScepServerChallengeUrl;

	private String duoScepChallengeUser;

	/**
	 * Holds the plaintext after refresh, is replaced by the ciphertext during save, and is set to
	 * null once saved.
	 */
	private String duoScepChallengePwd;

	// --------------------
	// Methods
	// --------------------

	@Override
	@PostConstruct
	public void init() {
		LOGGER.debug("init()");

		// The parent initialisation runs first, before refreshDuoScep reads through the inherited
		// customerProvider.
		super.init();

		refreshDuoScep();
	}

	public void refreshDuoScep() {

		LOGGER.debug("refreshDuoScep()");

		// The given defaults apply only when the customer has no value for the property.
		duoScepServerUrl = customerProvider.getPropertyValueOrDefault(
				"duo.scep.serverURL", "https://duo101cms.csspki.com/SCEP/api/scep");

		duoScepServerChallengeUrl = customerProvider.getPropertyValueOrDefault(
				"duo.scep.serverChallengeURL", "https://duo101cms.csspki.com/SCEP");

		duoScepChallengeUser = customerProvider.getPropertyValueOrDefault(
				"duo.scep.challengeUsr","");

		// The key is derived from the customer id and cleared in finally whether decryption
		// succeeds or fails.
		byte[] aesKey = mdmSystemConfiguration.generateCustomerSpecificKey(customerProvider.getCustomerId());
		try {
			Customer customer = customerProvider.get();
			// A failure is only logged, and the password field keeps its previous value, which is
			// null on first load.
			duoScepChallengePwd = CustomerUtils.getDuoSCEPPassword(customer, aesKey);
		} catch (Exception e) {
			LOGGER.error("could not get Duo SCEP password", e);
		} finally {
			CommonUtilities.clearByteArrays(aesKey);
		}
	}

	// DuoScep
	// -------------------------------------------------------------------------

	public void onSaveDuoSCEPSettings() {
		LOGGER.trace("onSaveDuoSCEPSettings");

		// check url
		duoScepServerUrl = StringUtils.trim(duoScepServerUrl);
		// Trimming keeps leading spaces from failing the prefix check below.
		duoScepServerChallengeUrl = StringUtils.trim(duoScepServerChallengeUrl);

		if (!duoScepServerUrl.toLowerCase().startsWith(HTTP)
				&& !duoScepServerUrl.toLowerCase().startsWith(HTTPS)) {
			Utilities.addErrorToComponent(
					CMP_DUO_SERVER_URL,
					"url_prefix_invalid_start", FacesMessage.SEVERITY_ERROR);
			return;
		}
		if (!duoScepServerChallengeUrl.toLowerCase().startsWith(HTTP)
				&& !duoScepServerChallengeUrl.toLowerCase().startsWith(HTTPS)) {
			Utilities.addErrorToComponent(
					CMP_DUO_CHALLENGE_URL,
					"url_prefix_invalid_start", FacesMessage.SEVERITY_ERROR);
			return;
		}

		// check server availability
		if (!isDuoServerAvailable(duoScepServerUrl)) {
			Utilities.addGlobalMessageToContext(
					"user_settings_scep_could_not_connect",
					FacesMessage.SEVERITY_ERROR);
			return;
		}
		if (!isDuoServerAvailable(duoScepServerChallengeUrl)) {
			Utilities.addGlobalMessageToContext(
					"user_settings_scep_could_not_connect",
					FacesMessage.SEVERITY_ERROR);
			return;
		}

		byte[] aesKey = mdmSystemConfiguration.generateCustomerSpecificKey(customerProvider.getCustomerId());
		try {
			// encrypt the password
			duoScepChallengePwd = AES.encryptAndEncode(duoScepChallengePwd.getBytes(StandardCharsets.UTF_8),
					aesKey);
		} catch (EncryptionException e1) {
			LOGGER.error("could not encrypt scepChallengePwd", e1);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			// Returning here means no property is written when encryption fails.
			return;
		} finally {
			CommonUtilities.clearByteArrays(aesKey);
		}

		// The lambda sets all four properties in one save call.
		customerProvider.save(false,
				customer -> {
					customer.setProperty("duo.scep.serverURL", duoScepServerUrl);
					customer.setProperty("duo.scep.serverChallengeURL", duoScepServerChallengeUrl);
					customer.setProperty("duo.scep.challengeUsr", duoScepChallengeUser);
					customer.setProperty("duo.scep.challengePwd", duoScepChallengePwd);
				});

		// Cleared after saving, so the form no longer holds the value until refreshDuoScep reloads
		// it.
		duoScepChallengePwd = null;

	}
	
	/**
	 * Checks if the configured SCEP url is available, i.e. the server answers with
	 * response code 200, 401 or 404. This method also adds certs to the trust store
	 * if the url is 'https' and a cert of the url is not trusted.
	 * 
	 * @param urlString the url to check
	 * @return true if the server is reachable with an accepted response code
	 */
	protected boolean isDuoServerAvailable(String urlString) {
		boolean available = false;
		HttpURLConnection connection = null;
		URL url = null;
		int port = 443;
		// The proxy is used unless the property is set to false.
		boolean useProxy = customerProvider.isValueTrueOrDefault("duo.scep.useHttpProxy", true);

		if (urlString.startsWith(HTTPS)) {
			try {
				url = new URL(urlString);
			} catch (Exception e) {
				LOGGER.error("could not parse URL " + urlString, e);
				return available;
			}
			try {
				KeyStore sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customerProvider.get(),
						mdmSystemConfiguration);
				if (url.getPort() != -1) {
					port = url.getPort();
				}
				// Fetches the server's certificate chain, and each certificate reports whether the
				// customer trust store already trusts it.
				CertImporter.X509CertificateInfo[] certs = certImporter.getCertDetails(url.getHost(), port, sslTrustStore,
						useProxy);
				for (CertImporter.X509CertificateInfo certInfo : certs) {
					if (!certInfo.isTrusted()) {
						// Each untrusted certificate is stored under its alias plus the suffix.
						// For example, alias "root" becomes "root-duo".
						certImporter.addCertIntoCustomerTruststore(certInfo.getCertificate(),
								certInfo.getAlias() + ALIAS_SUFFIX, sslTrustStore, customerProvider.get());
					}
				}
			} catch (Exception e) {
				LOGGER.error("could not check or trust SSL certificates", e);
				// Any certificate failure counts as unavailable, and no connection is attempted.
				return available;
			}
		}

		try {
			// The last argument is the negation of useProxy.
			connection = httpConnectionFactory.openHttpConnectionWithCustomerTruststore(
					urlString, true, customerProvider.get(), !useProxy);
			List<Integer> allowedResponses = new ArrayList<>();
			allowedResponses.add(HttpURLConnection.HTTP_OK);
			allowedResponses.add(HttpURLConnection.HTTP_UNAUTHORIZED);
			allowedResponses.add(HttpURLConnection.HTTP_NOT_FOUND);
			// Any of 200, 401 or 404 means the server answered. For example, a 401 from an
			// endpoint that needs credentials still counts as available, while a 500 returns false
			// with a warning.
			int responseCode = connection.getResponseCode();
			if (allowedResponses.contains(responseCode)) {
				available = true;
			} else {
				LOGGER.warn("connection check for SCEP server failed with response code " + responseCode);
			}
		} catch (Exception e) {
			LOGGER.error("could not connect to URL " + urlString, e);
		} finally {
			if (connection != null) {
				// The connection is closed in finally on every path after it was opened.
				connection.disconnect();
			}
		}
		return available;
	}

	// --------------------
	// Helpers
	// --------------------

	/**
	 * @return calls
	 *         {@link com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities#hasUserSufficientRights(java.lang.String, boolean)}
	 *         with UPDATE_DUO_SETTINGS and calls
	 *         {@link #checkShowDuoTab()}
	 */
	public boolean checkUpdateDuoTab(boolean methodCallByUi) {
		// Requires the update right and that the tab is shown at all.
		return SecurityUtilities.hasUserSufficientRights("UPDATE_DUO_SETTINGS", methodCallByUi)
				&& checkShowDuoTab();
	}

	public boolean checkShowDuoTab() {
		// Hidden when the MTA works in its own account or when the inherited userBean reports SMC
		// as unavailable.
		return !sessionInformation.isMtaWorkingInMtaAccount() && userBean.isSmcAvailable();
	}
	
	// --------------------
	// Getters/Setters
	// --------------------

	public String getDuoScepChallengeUser() {
		return duoScepChallengeUser;
	}

	public void setDuoScepChallengeUser(String duoScepChallengeUser) {
		this.duoScepChallengeUser = duoScepChallengeUser;
	}

	public String getDuoScepChallengePwd() {
		return duoScepChallengePwd;
	}

	public void setDuoScepChallengePwd(String duoScepChallengePwd) {
		this.duoScepChallengePwd = duoScepChallengePwd;
	}

	public String getDuoScepServerUrl() {
		return duoScepServerUrl;
	}

	public void setDuoScepServerUrl(String duoScepServerUrl) {
		this.duoScepServerUrl = duoScepServerUrl;
	}

	public String getDuoScepServerChallengeUrl() {
		return duoScepServerChallengeUrl;
	}

	public void setDuoScepServerChallengeUrl(String duoScepServerChallengeUrl) {
		this.duoScepServerChallengeUrl = duoScepServerChallengeUrl;
	}
}
