/*
 * Drives the interactive Azure AD sign-in and admin consent flows for a customer. getLoginUrl and
 * getAdminConsentUrl build browser redirect URLs from validated GUIDs, a state value and a
 * callback. After Azure returns an authorization code, aquireAdminAccessToken redeems it at the
 * tenant's token endpoint, using a JWT client assertion that createJwtUsingPKI signs with the
 * customer's stored keystore. Endpoint templates come from MdmSystemConfiguration, and the bean
 * runs outside container transactions and keeps no state between calls.
 */
package com.dalvavio.mobilecontrol.server.commons.azure;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionException;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.tools.KeyStoreUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Builds Azure AD login and admin consent urls and exchanges authorization codes for admin access tokens.
 */
@Stateless
@Interceptors(DebugMethodCallInterceptor.class)
@TransactionAttribute(value=TransactionAttributeType.NOT_SUPPORTED)
public class MicrosoftAzureAuthenticationService {
	
	/**
	 * Already percent-encoded scope, openid plus two Graph permissions separated by %20, so it can
	 * be placed in URLs and form bodies without further encoding; the login URL and the token
	 * request share it.
	 */
	private static final String DEFAULT_SCOPE = "openid%20https%3A%2F%2Fgraph.microsoft.com%2FDeviceManagementApps.ReadWrite.All%20https%3A%2F%2Fgraph.microsoft.com%2FGroup.Read.All";

	private static final Logger LOGGER = Logger.getLogger(MicrosoftAzureAuthenticationService.class);
	
	private static final String JWT_HEADER_X5T = "x5t";
	private static final String ERROR_AZURE_CONFIGURATION_SETTINGS_MISSING = "Azure configuration settings missing";

	/**
	 * Form body for redeeming an authorization code; the five %s slots take, in order, client id,
	 * code, redirect uri, client assertion and scope. Only the scope is pre-encoded, and the other
	 * values go in as supplied.
	 */
	private static final String AQUIRE_ADMIN_ACCESS_TOKEN_PARAMETER = "client_id=%s&code=%s&redirect_uri=%s&grant_type=authorization_code&client_assertion=%s&client_assertion_type=urn:ietf:params:oauth:client-assertion-type:jwt-bearer&scope=%s";
	
	private static final String APPLICATION_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";

	/**
	 * Azure specific entries in the key-value pair table for customers.
	 */
	static final List<String> AZURE_CUSTOMER_PROPERTY_KEYS = Collections.unmodifiableList(Arrays.asList("microsoft.azure.applicationid", "microsoft.azure.tenantid", "microsoft.azure.keystore", "microsoft.azure.keystore.password"));
	
	@Inject
	private MdmSystemConfiguration config;

	@Inject
	private CustomerDAO customerDAO;
	
	@Inject
	private HttpConnectionFactory connectionFactory;

	/**
	 * Creates a signed JWT (used in client_assertion) with the key pair stored in the customer's keystore
	 * 
	 * @param customerId
	 * @param keystoreB64
	 * @param keystorePwEnc
	 * @param applicationId
	 * @param tenantId
	 * @return JWT or null if something went wrong.
	 */
	String createJwtUsingPKI(final Long customerId, final String keystoreB64, final String keystorePwEnc, final String applicationId, final String tenantId) {
		char[] keystorePw = null;
		byte[] keystorePwBytes = null;
		byte[] aesKey = null;
		
		// Rejects missing inputs before any key is derived; blank means null, empty or whitespace
		// only.
		if(customerId == null
				|| StringUtils.isBlank(keystorePwEnc)
				|| StringUtils.isBlank(keystoreB64))
			throw new IllegalArgumentException("check customerid, keystoreb64, or keystorePwEnc. They seem to be empty.");
		
		// Both ids end up in the JWT, and the tenant id also in the audience URL, so both are
		// checked as GUIDs first.
		validateGuid(applicationId);
		validateGuid(tenantId);
		
		try {
			aesKey = config.generateCustomerSpecificKey(customerId);
			// The decrypted bytes are kept in their own variable so that finally can wipe them
			// along with their char copy and the key.
			keystorePwBytes = AES.decodeAndDecrypt(keystorePwEnc, aesKey);
			keystorePw = CommonUtilities.bytesToChar(keystorePwBytes, StandardCharsets.UTF_8);
			final KeyStore keystore = KeyStoreUtils.openKeystoreB64(keystoreB64, keystorePw);
			
			// Each aliases() call returns a fresh enumeration, so these three lines all read the
			// keystore's first alias.
			final X509Certificate certificate = (X509Certificate) keystore.getCertificate(keystore.aliases().nextElement());
			final RSAPrivateKey kpriv = (RSAPrivateKey)keystore.getKey(keystore.aliases().nextElement(), keystorePw);
			final RSAPublicKey kpub = (RSAPublicKey) keystore.getCertificate(keystore.aliases().nextElement()).getPublicKey();
			
			final Algorithm algorithm = Algorithm.RSA256(kpub, kpriv);

			final Map<String, Object> headers = new HashMap<>();
			headers.put(JWT_HEADER_X5T, Base64.encodeBase64String(DigestUtils.getSha1Digest().digest(certificate.getEncoded())));
			
			// nbf is taken from the certificate's own start of validity, while exp is now plus ten
			// minutes; a jti from a random UUID makes each assertion distinct.
			final String token = JWT.create()
					.withHeader(headers)
					.withIssuer(applicationId)
					.withAudience(getTokenUrl(tenantId))
					.withSubject(applicationId)
					.withNotBefore(certificate.getNotBefore())
					.withExpiresAt(new Date(System.currentTimeMillis() + AzureApiConstants.JWT_ASSERTION_LIFETIME_MILLIS))
					.withJWTId(UUID.randomUUID().toString())
					.sign(algorithm);

			return token;
		} catch (final DecryptionException | KeyStoreException | NoSuchAlgorithmException 
				| CertificateException | UnrecoverableKeyException | IOException e) {
			// Checked keystore and decryption failures are logged and turned into a null result
			// instead of an exception; runtime failures, such as an empty keystore, still
			// propagate.
			LOGGER.error("Failed to create JWT for customerId=" + customerId, e);
			return null;
		} finally {
			CommonUtilities.clearByteArrays(new byte[][] { keystorePwBytes, aesKey });
			CommonUtilities.clearCharArrays(keystorePw);
		}
	}

	public SessionToken aquireAdminAccessToken(final Long customerId, final String code, final String callback) throws IOException, HttpConnectionException {
		Map<String, String> properties = loadAzureSettings(customerId);
		// Settings are loaded first, so a missing property fails before a connection is opened;
		// the tenant GUID selects the token endpoint.
		HttpURLConnection connection = connectionFactory.openSimpleHttpConnection(getTokenUrl(properties.get("microsoft.azure.tenantid")));
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", APPLICATION_X_WWW_FORM_URLENCODED);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		
		// The callback should be the same redirect URI that was used to obtain the code, as the
		// authorization-code grant requires.
		final String vals = String.format(AQUIRE_ADMIN_ACCESS_TOKEN_PARAMETER,
				properties.get("microsoft.azure.applicationid"),
				code,
				callback,
				createJwtUsingPKI(customerId, properties.get("microsoft.azure.keystore"), properties.get("microsoft.azure.keystore.password"), properties.get("microsoft.azure.applicationid"), properties.get("microsoft.azure.tenantid")),
				DEFAULT_SCOPE);

		connection.getOutputStream().write(vals.getBytes(StandardCharsets.UTF_8));
		
		int responseCode = connection.getResponseCode();
		LOGGER.debug("responsecode: " + responseCode);
		// Any non-200 status logs Azure's error body and throws; a 200 reply body is mapped onto
		// SessionToken.
		if(HttpURLConnection.HTTP_OK != responseCode) {
			LOGGER.error(IOUtils.toString(connection.getErrorStream(), StandardCharsets.UTF_8));
			throw new HttpConnectionException("Failed to aquire token");
		}
		
		try (InputStream in = connection.getInputStream()) {
			return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(in, SessionToken.class);
		}
	}

	public Map<String, String> loadAzureSettings(Long customerId) {
		// Same four-key presence check as in the client-credentials service: fewer than four
		// returned entries throws IllegalStateException.
		Map<String, String> properties = customerDAO.listCustomerPropertiesByKeys(customerId, AZURE_CUSTOMER_PROPERTY_KEYS);
		
		if(properties.size() != AZURE_CUSTOMER_PROPERTY_KEYS.size()) {
			throw new IllegalStateException(ERROR_AZURE_CONFIGURATION_SETTINGS_MISSING);
		}
		
		return properties;
	}
	
	public String getLoginUrl(final String tenantId, final String applicationId, final String state, final String callback, final String nonce) throws UnsupportedEncodingException {
		// All inputs are checked before any string is built: the ids by GUID format, and state,
		// callback and nonce only for being non-blank.
		validateGuid(applicationId);
		validateGuid(tenantId);
		
		if(StringUtils.isBlank(state)) {
			throw new IllegalArgumentException("invalid state");
		}
		
		if(StringUtils.isBlank(callback)) {
			throw new IllegalArgumentException("invalid callback");
		}
		
		if(StringUtils.isBlank(nonce)) {
			throw new IllegalArgumentException("invalid nonce");
		}
		
		final StringBuilder sb = new StringBuilder();
		sb.append(getAuthorizationUrl(tenantId));
		sb.append("?client_id=");
		sb.append(applicationId);
		sb.append("&response_type=code&redirect_uri=");
		sb.append(URLEncoder.encode(callback, StandardCharsets.UTF_8.name()));
		sb.append("&scope=");
		sb.append(DEFAULT_SCOPE);
		// form_post makes Azure return the code and state as a POSTed form to the callback instead
		// of in the query string.
		sb.append("&response_mode=form_post&state=");
		sb.append(state);
		sb.append("&nonce=");
		sb.append(nonce);
		return sb.toString();
	}
	
	/**
	 * Request url as required for the admin consent during Azure onboarding. 
	 * 
	 * @param applicationId
	 * @param state
	 * @param callback
	 * @return well formatted url to be called upon azure onboarding
	 */
	public String getAdminConsentUrl(String applicationId, String state, String callback) {
		validateGuid(applicationId);
		
		if(StringUtils.isBlank(state)) {
			throw new IllegalArgumentException("invalid state");
		}
		if(StringUtils.isBlank(callback)) {
			throw new IllegalArgumentException("invalid callback");
		}
		// The configured template must take three %s values in the order application id, state,
		// callback; the callback is inserted without encoding.
		return String.format(config.getCoreMsAzureUrlAdminConsent(), applicationId, state, callback);
	}

	String getTokenUrl(final String tenantId) {
		validateGuid(tenantId);
		// Configured template with a single %s for the tenant; the result is both the POST target
		// and the audience of the signed JWT.
		return String.format(config.getCoreMsAzureUrlToken(), tenantId);
	}
	
	String getAuthorizationUrl(final String tenantId) {
		validateGuid(tenantId);
		// Configured template with a single %s for the tenant; getLoginUrl appends its query
		// string to this result.
		return String.format(config.getCoreMsAzureUrlAuthorization(), tenantId);
	}
	
	/**
	 * Guid validation to detect potential tampering
	 * @param guid
	 */
	void validateGuid(final String guid) {
		// Rejects malformed ids with IllegalArgumentException before they reach a URL or a token.
		if(!CommonUtilities.isValidGuid(guid)) {
			throw new IllegalArgumentException("invalid guid: " + guid);
		}
	}
	
}
