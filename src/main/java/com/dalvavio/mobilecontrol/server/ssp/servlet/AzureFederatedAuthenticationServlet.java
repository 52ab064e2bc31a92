/*
 * Handles the SAML assertion that Azure posts to /azure-assertions and turns it into a container
 * login. The RelayState parameter is the key for an AzureSamlState in a shared cache; that state's
 * tenant and application ids select the SAML settings used to build and validate the response. A
 * valid response is then matched to a customer by tenant id and name, its application id is
 * checked, and the user's object id is read from the assertion. Finally the old session is
 * dropped, the state is stored back with the user id, and the request logs in with the RelayState
 * as password before redirecting home.
 */
package com.dalvavio.mobilecontrol.server.ssp.servlet;

import com.onelogin.saml2.authn.SamlResponse;
import com.onelogin.saml2.exception.SettingsException;
import com.onelogin.saml2.exception.ValidationError;
import com.onelogin.saml2.http.HttpRequest;
import com.onelogin.saml2.servlet.ServletUtils;
import com.dalvavio.mobilecontrol.server.commons.azure.saml.AzureSaml2MetadataCache;
import com.dalvavio.mobilecontrol.server.commons.cache.AzureSamlState;
import com.dalvavio.mobilecontrol.server.commons.cache.Cache;
import com.dalvavio.mobilecontrol.server.commons.cache.CacheContainer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.tools.SamlUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.xml.sax.SAXException;

@WebServlet(displayName = "AzureFederatedAuthenticationServlet", urlPatterns = "/azure-assertions")
public class AzureFederatedAuthenticationServlet extends HttpServlet {

	private static final long serialVersionUID = 1903115167821776222L;

	private static final Logger LOGGER = Logger.getLogger(AzureFederatedAuthenticationServlet.class);

	/**
	 * Joined literally, brackets included, between user id and customer name: user "abc" and
	 * customer "acme" give the login name "abc[@]acme".
	 */
	private static final String USER_CUSTOMER_SEPARATOR = "[@]";

	/**
	 * SAML attribute whose first value becomes the user id; package-private so code in the same
	 * package can read the name.
	 */
	static final String HTTP_SCHEMAS_MICROSOFT_COM_IDENTITY_CLAIMS_OBJECTIDENTIFIER = "http://schemas.microsoft.com/identity/claims/objectidentifier";

	private static final String RELAY_STATE = "RelayState";
	
	/**
	 * Supplies the SAML settings map for a given Azure tenant and application id.
	 */
	@Inject
	private AzureSaml2MetadataCache samlMetadata;
	
	@Inject
	private CacheContainer cacheContainer;
	
	@Inject
	private CustomerDAO customerDAO;

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		try {
			final HttpRequest httpRequest = ServletUtils.makeHttpRequest(req);

			// RelayState = state
			final String relayState = httpRequest.getParameter(RELAY_STATE);
			// Must run first, since the tenant and application ids needed to pick the SAML
			// settings come only from the cached state.
			final AzureSamlState azureSamlState = validateAndGetSamlState(relayState);

			final Map<String, Object> resultMap = samlMetadata
					.getSaml2SettingsOfAzureTenant(azureSamlState.getAzureTenantId(), azureSamlState.getAzureApplicationId());
			final SamlResponse samlResponse = generateSamlResponse(httpRequest, resultMap);
			// Checks the response against the settings of this tenant; only a valid response
			// reaches the customer lookup and login.
			if (!samlResponse.isValid()) {
				throw new IllegalArgumentException("SamlResponse invalid");
			}
			handleValidSamlResponse(req, resp, relayState, azureSamlState, samlResponse);
		} catch (IllegalArgumentException e) {
			LOGGER.error(e.getMessage());
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		} catch (Exception e) {
			LOGGER.error("Azure SAML Response validation failed", e);
			redirectToErrorPage(resp);
		}
	}

	/**
	 * Redirect failures, such as an IllegalStateException on an already committed response, are
	 * only logged, so doPost never throws from its error path.
	 */
	void redirectToErrorPage(HttpServletResponse response) {
		try {
			response.sendRedirect("/federationError.xhtml?faces-redirect=true");
		} catch (IOException | IllegalStateException e) {
			LOGGER.error("Failed to redirect to federation error page", e);
		}
	}

	/**
	 * Blank and unknown keys both throw IllegalArgumentException, which doPost turns into a 400
	 * response.
	 */
	AzureSamlState validateAndGetSamlState(final String relayState) {
		if (StringUtils.isBlank(relayState)) {
			throw new IllegalArgumentException("RelayState is blank");
		}
		final AzureSamlState azureSamlState = getCache().get(relayState);
		if (azureSamlState == null) {
			throw new IllegalArgumentException("RelayState invalid");
		}
		return azureSamlState;
	}

	void handleValidSamlResponse(HttpServletRequest req, HttpServletResponse resp, 
			final String relayState, AzureSamlState azureSamlState, final SamlResponse samlResponse) 
					throws XPathExpressionException, ValidationError, ServletException, IOException {
		final Customer customer = customerDAO.getByCustomerPropertyAndCustomerName(
				"microsoft.azure.tenantid", azureSamlState.getAzureTenantId(),
				azureSamlState.getCustomerName(), Customer_.customerProperties);
		// Application id is checked before the user id is read, so a response for the wrong
		// application never yields a login.
		validateApplicationId(azureSamlState, customer);
		
		final String userId = validateAndGetUserId(samlResponse);
		final String jsecUsername = userId + USER_CUSTOMER_SEPARATOR
				+ customer.getName();

		// Passing false fetches an existing session without creating one just to invalidate it.
		HttpSession session = req.getSession(false);
		invalidateExistingSession(session);
		// login using a new session to prevent session fixation
		session = req.getSession(true);
		// The RelayState is passed as the credential, so it must still be in the cache here, bound
		// to the validated user; the login takes it out of the cache.
		azureSamlState.setUserId(userId);
		getCache().put(relayState, azureSamlState);
		// HttpServletRequest.login throws ServletException when the container rejects the
		// credentials, which doPost handles by redirecting to the error page.
		req.login(jsecUsername, relayState);
		// Logs a SHA-256 hash of the session id instead of the raw id.
		LOGGER.info("Session with id=" + DigestUtils.sha256Hex(session.getId()) + " belongs to " + jsecUsername);
		resp.sendRedirect("/content/index.xhtml?faces-redirect=true");
	}

	/**
	 * When the attribute has several values only the first is used; an absent or empty list throws
	 * IllegalArgumentException.
	 */
	String validateAndGetUserId(final SamlResponse samlResponse) 
			throws XPathExpressionException, ValidationError {
		// Using ObjectIdentifier (azure userId)
		final List<String> ids = samlResponse.getAttributes()
				.get(HTTP_SCHEMAS_MICROSOFT_COM_IDENTITY_CLAIMS_OBJECTIDENTIFIER);
		if (ids != null && !ids.isEmpty()) {
			return ids.get(0);
		}
		throw new IllegalArgumentException("User objectId is missing in SAML response");
	}

	/**
	 * Case-insensitive match; if the customer lacks the property, equalsIgnoreCase(null) is false
	 * and the mismatch exception is thrown.
	 */
	void validateApplicationId(AzureSamlState azureSamlState, final Customer customer) {
		if (!azureSamlState.getAzureApplicationId()
				.equalsIgnoreCase(customer.getPropertyValue("microsoft.azure.applicationid"))) {
			throw new IllegalArgumentException("ApplicationId does not match to customer");
		}
	}

	/**
	 * A session already invalidated elsewhere throws IllegalStateException, which is traced and
	 * ignored so login can continue.
	 */
	void invalidateExistingSession(final HttpSession session) {
		if (session != null) {
			try {
				session.invalidate();
			} catch (IllegalStateException e) {
				LOGGER.trace(e);
			}
		}
	}

	/**
	 * Builds the library's SamlResponse from settings converted out of the per-tenant map; parsing
	 * and settings errors propagate to doPost.
	 */
	SamlResponse generateSamlResponse(final HttpRequest httpRequest, final Map<String, Object> resultMap)
			throws XPathExpressionException, ParserConfigurationException, SAXException, IOException,
			SettingsException, ValidationError {
		return new SamlResponse(SamlUtils.settingsFromMap(resultMap), httpRequest);
	}

	/**
	 * Looks up the named cache on each call; the same cache is read during validation and written
	 * before login.
	 */
	Cache<String, AzureSamlState> getCache() {
		return cacheContainer.<String, AzureSamlState>getCache("sspAzureSamlCache", AzureSamlState.class);
	}

}
