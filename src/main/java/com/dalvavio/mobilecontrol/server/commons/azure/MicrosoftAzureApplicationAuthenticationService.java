/*
 * Fetches an application-only Azure AD access token for each customer with the OAuth
 * client-credentials grant and keeps it in an in-memory cache keyed by customer id. authenticate
 * returns the cached token; on a miss it runs aquireAplicationAccessToken. That method loads the
 * customer's four Azure properties, signs a JWT client assertion with the key in the customer's
 * stored keystore, posts it to the tenant's token endpoint and parses the JSON reply. Callers that
 * get 401 or 403 back from Azure pass the code to checkResponseCodeAndInvalidateTokenIfNecessary,
 * so the next authenticate fetches a fresh token. The cache is created in init, so every cache
 * method relies on the container having run that post-construct step first.
 */
package com.dalvavio.mobilecontrol.server.commons.azure;

import static com.dalvavio.mobilecontrol.server.commons.azure.AzureApiConstants.AUTH_DATA_CLIENT_ASSERTION;
import static com.dalvavio.mobilecontrol.server.commons.azure.AzureApiConstants.AUTH_DATA_CLIENT_ASSERTION_TYPE;
import static com.dalvavio.mobilecontrol.server.commons.azure.AzureApiConstants.AUTH_DATA_CLIENT_ASSERTION_TYPE_VALUE_JWT_BEARER;
import static com.dalvavio.mobilecontrol.server.commons.azure.AzureApiConstants.AUTH_DATA_CLIENT_ID;
import static com.dalvavio.mobilecontrol.server.commons.azure.AzureApiConstants.AUTH_DATA_GRANT_TYPE;
import static com.dalvavio.mobilecontrol.server.commons.azure.AzureApiConstants.AUTH_DATA_GRANT_TYPE_VALUE_CLIENT_CREDENTIALS;
import static com.dalvavio.mobilecontrol.server.commons.azure.AzureApiConstants.AUTH_DATA_RESOURCE;
import static com.dalvavio.mobilecontrol.server.commons.azure.AzureApiConstants.JWT_ASSERTION_LIFETIME_MILLIS;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.AzureServiceException;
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
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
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
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.jboss.logging.Logger;

/**
 * Obtains and caches Azure AD application access tokens using certificate based client credentials.
 */
@ApplicationScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class MicrosoftAzureApplicationAuthenticationService implements Serializable {

	private static final long serialVersionUID = 1599548413711293509L;
	private static final Logger LOGGER = Logger.getLogger(MicrosoftAzureApplicationAuthenticationService.class);
	
	/**
	 * Standard JWS header name for the base64 SHA-1 thumbprint of the signing certificate;
	 * createJwtUsingPKI fills it in.
	 */
	private static final String JWT_HEADER_X5T = "x5t";
	private static final String ERROR_AZURE_CONFIGURATION_SETTINGS_MISSING = "Azure configuration settings missing";

	private static final String APPLICATION_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";

	/**
	 * Holds one token response per customer id; it is null until init runs, so the cache methods
	 * need a container-initialized instance.
	 */
	private Cache<Long, AzureTokenResponse> applicationTokenCache;
	
	/**
	 * Azure specific entries in the key-value pair table for customers.
	 */
	static final List<String> AZURE_CUSTOMER_PROPERTY_KEYS = Collections.unmodifiableList(Arrays.asList("microsoft.azure.applicationid", "microsoft.azure.tenantid", "microsoft.azure.keystore", "microsoft.azure.keystore.password"));
	
	/**
	 * Supplies the per-customer AES key that decrypts the stored keystore password.
	 */
	@Inject
	private MdmSystemConfiguration config;

	/**
	 * Reads the customer's Azure key-value properties in loadAzureSettings.
	 */
	@Inject
	private CustomerDAO customerDAO;
	
	/**
	 * Opens the HTTP connection used for the token POST.
	 */
	@Inject
	private HttpConnectionFactory connectionFactory;

	@PostConstruct
	void init() {
		// Entries expire 3300 seconds (55 minutes) after being written, however often they are
		// read, and at most 10000 customers are held; an evicted or expired entry only costs a new
		// token request on that customer's next authenticate.
		applicationTokenCache = CacheBuilder.newBuilder()
		        .expireAfterWrite(3300, TimeUnit.SECONDS)
		        .maximumSize(10000)
		        .build();
	}
	
	/**
	 * If the azure server responds with a 403 or 401, the cached authentication token is invalidated
	 * in order to force a new call to obtain a new token next time.
	 * @param responseCode
	 * @param customerId
	 */
	public void checkResponseCodeAndInvalidateTokenIfNecessary(final int responseCode, final Long customerId) {
		// A null id fails here with IllegalArgumentException before reaching the cache, which does
		// not accept null keys.
		validateCustomerId(customerId);
		// Only 401 and 403 drop the token; any other status, for example 500, leaves the cached
		// entry in place to be reused.
		if(responseCode == HttpURLConnection.HTTP_FORBIDDEN 
				|| responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			LOGGER.info("Session will be invalidated for " + customerId);
			invalidateToken(customerId);
		}
	}
	
	public void invalidateToken(final Long customerId) {
		validateCustomerId(customerId);
		// Removing an entry that does not exist has no effect; the next authenticate for this
		// customer runs the loader again.
		applicationTokenCache.invalidate(customerId);
	}
	
	void validateCustomerId(final Long customerId) {
		if(customerId == null) {
			throw new IllegalArgumentException("customerId must not be blank");
		}
	}
	
	public AzureTokenResponse authenticate(final Long customerId) throws ExecutionException {
		validateCustomerId(customerId);
		try {
			// On a miss Guava runs the loader and stores its result, and concurrent callers for
			// the same customer wait for that single load instead of each posting to Azure. A
			// checked exception from the loader arrives wrapped in ExecutionException and nothing
			// is cached, so the next call tries again.
			return applicationTokenCache.get(customerId,
					() -> aquireAplicationAccessToken(customerId));
		} catch (ExecutionException e) {
			LOGGER.debug("Checked exception during call", e);
			throw e;
		}
	}
	
	AzureTokenResponse aquireAplicationAccessToken(final Long customerId) throws Exception {
		// Throws IllegalStateException unless all four Azure properties exist for the customer.
		final Map<String, String> properties = loadAzureSettings(customerId);
		// The tenant id must be a valid GUID, or getTokenUrl throws IllegalArgumentException
		// before any network call is made.
		final String customerTokenUrl = getTokenUrl(properties.get("microsoft.azure.tenantid"));
		
		// Keystore and encrypted password are passed exactly as stored; decryption happens inside
		// createJwtUsingPKI.
		final String jwtCredential = createJwtUsingPKI(customerId, properties.get("microsoft.azure.keystore"), properties.get("microsoft.azure.keystore.password"), properties.get("microsoft.azure.applicationid"), properties.get("microsoft.azure.tenantid"));
		// The resource is the Microsoft Graph root, so the returned token is requested for Graph
		// calls.
		final String graphTokenParams = createTokenRequestParameters(jwtCredential, "https://graph.microsoft.com", properties.get("microsoft.azure.applicationid"));
		
		HttpURLConnection connection = connectionFactory.openSimpleHttpConnection(customerTokenUrl);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", APPLICATION_X_WWW_FORM_URLENCODED);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		LOGGER.debug("sending token request to: " + customerTokenUrl);
		// The body must be written before getResponseCode, which sends the request and reads the
		// status line.
		connection.getOutputStream().write(graphTokenParams.getBytes(StandardCharsets.UTF_8));
		
		int responseCode = connection.getResponseCode();
		LOGGER.debug("responsecode: " + responseCode);
		// Anything but 200, including other 2xx codes, counts as failure: the error body is
		// logged, and the HttpConnectionException reaches authenticate callers wrapped in
		// ExecutionException.
		if(HttpURLConnection.HTTP_OK != responseCode) {
			LOGGER.error(IOUtils.toString(connection.getErrorStream(), StandardCharsets.UTF_8));
			throw new HttpConnectionException("Failed to aquire token");
		}
		
		try (InputStream in = connection.getInputStream()) {
			// Maps the JSON reply directly onto AzureTokenResponse with the shared unconfigured
			// mapper.
			return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(in, AzureTokenResponse.class);
		}
	}

	/**
	 * Builds an Apache HttpClient POST to the token URL with params form-encoded in the body; a
	 * malformed URL or an unsupported encoding becomes AzureServiceException.
	 */
	HttpPost createTokenRequest(final String customerTokenUrl, final List<NameValuePair> params) throws AzureServiceException {
		try {
			final HttpPost post = new HttpPost();
			post.setURI(new URI(customerTokenUrl));
			post.setEntity(new UrlEncodedFormEntity(params));
			return post;
		} catch (final URISyntaxException | UnsupportedEncodingException e) {
			LOGGER.error("Failed to build POST request", e);
			throw new AzureServiceException("Failed to build POST request", e);
		}
	}
	
	/**
	 * Creates the content for the http POST request to the token service (grant type, resource,
	 * client id and client assertion)
	 * @param jwtCredential
	 * @param apiAudience e.g. "https://graph.microsoft.com"
	 * @param appId app/client-id
	 * @return string with the parameters ready to be posted via http to the token service
	 */
	String createTokenRequestParameters(final String jwtCredential, final String apiAudience, final String appId) {
		final StringBuilder sb = new StringBuilder();
		sb.append(AUTH_DATA_GRANT_TYPE);
		sb.append("=");
		sb.append(AUTH_DATA_GRANT_TYPE_VALUE_CLIENT_CREDENTIALS);
		sb.append("&");
		sb.append(AUTH_DATA_RESOURCE);
		sb.append("=");
		sb.append(apiAudience);
		sb.append("&");
		sb.append(AUTH_DATA_CLIENT_ID);
		sb.append("=");
		sb.append(appId);
		sb.append("&");
		sb.append(AUTH_DATA_CLIENT_ASSERTION);
		sb.append("=");
		sb.append(jwtCredential);
		sb.append("&");
		sb.append(AUTH_DATA_CLIENT_ASSERTION_TYPE);
		sb.append("=");
		sb.append(AUTH_DATA_CLIENT_ASSERTION_TYPE_VALUE_JWT_BEARER);
		return sb.toString();
	}
	
	/**
	 * Creates a signed JWT (used as client_assertion) with the key pair stored in the customer's
	 * Azure authentication keystore.
	 * 
	 * @param customerId
	 * @param keystoreB64
	 * @param keystorePwEnc
	 * @param applicationId
	 * @param tenantId
	 * @return signed JWT
	 * @throws Exception if the keystore cannot be opened or the JWT cannot be issued
	 */
	String createJwtUsingPKI(final Long customerId, final String keystoreB64, final String keystorePwEnc, final String applicationId, final String tenantId) throws Exception {
		char[] keyStorePassword = null;
		byte[] aesKey = null;
		KeyStore azureAuthenticationKeyStore;
		
		try {
			// The customer-specific AES key decrypts the stored password; the key and the password
			// chars are wiped in finally whatever the outcome.
			aesKey = config.generateCustomerSpecificKey(customerId);
			keyStorePassword = CommonUtilities.bytesToChar(AES.decodeAndDecrypt(keystorePwEnc, aesKey), StandardCharsets.UTF_8);
			azureAuthenticationKeyStore = KeyStoreUtils.openKeystoreB64(keystoreB64, keyStorePassword);
			
			// do some sanity checking
			final String keyEntryAlias = azureAuthenticationKeyStore.aliases().nextElement();
			// Only the first alias is used, and it must hold a private key rather than a bare
			// trusted certificate, or there is nothing to sign with.
			if(!azureAuthenticationKeyStore.isKeyEntry(keyEntryAlias)) {
				throw new Exception("Azure authentication keystore is corrupt");
			}
			
			final X509Certificate certificate = (X509Certificate) azureAuthenticationKeyStore.getCertificate(keyEntryAlias);
			// The public key of the same certificate is paired with the private key; signing uses
			// the private one.
			final Algorithm algorithm = Algorithm.RSA256((RSAPublicKey) azureAuthenticationKeyStore.getCertificate(keyEntryAlias).getPublicKey(),
					(RSAPrivateKey) azureAuthenticationKeyStore.getKey(keyEntryAlias, keyStorePassword));
				
			final Map<String, Object> headers = new HashMap<>();
			// x5t is base64 of the 20-byte SHA-1 digest of the DER certificate, which yields a
			// 28-character string ending in one '=' pad.
			headers.put(JWT_HEADER_X5T, Base64.encodeBase64String(DigestUtils.getSha1Digest().digest(certificate.getEncoded())));
			
			// Issuer and subject are both the application id, and the audience is the token URL.
			// Validity is a short window starting now, and a random jti makes each assertion
			// unique.
			final long nowMillis = System.currentTimeMillis();
			// Issuer and subject are the application id and the audience is the token URL. With
			// nowMillis = 1000000, nbf is 1000000 and exp is 1600000, a ten-minute window.
			final String token = JWT.create()
					.withHeader(headers)
					.withIssuer(applicationId)
					.withAudience(getTokenUrl(tenantId))
					.withSubject(applicationId)
					.withNotBefore(new Date(nowMillis))
					.withExpiresAt(new Date(nowMillis + JWT_ASSERTION_LIFETIME_MILLIS))
					.withJWTId(UUID.randomUUID().toString())
					.sign(algorithm);

			return token;
		} catch (CertificateEncodingException | UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException | DecryptionException | IOException e) {
			// The listed checked exceptions are logged and rethrown unchanged; the plain Exception
			// for a non-key alias and runtime failures propagate without this log entry.
			LOGGER.error("Failed to issue a JWT", e);
			throw e;
		} finally {
			// cleanup sensitive material
			CommonUtilities.clearByteArrays(new byte[][] { aesKey });
			CommonUtilities.clearCharArrays(keyStorePassword);
		}
	}

	public Map<String, String> loadAzureSettings(Long customerId) {
		// Only the four Azure keys are requested, so fewer than four returned entries means at
		// least one setting is absent.
		Map<String, String> properties = customerDAO.listCustomerPropertiesByKeys(customerId, AZURE_CUSTOMER_PROPERTY_KEYS);
		
		// Counts entries only; the values themselves are not checked here.
		if(properties.size() != AZURE_CUSTOMER_PROPERTY_KEYS.size()) {
			throw new IllegalStateException(ERROR_AZURE_CONFIGURATION_SETTINGS_MISSING);
		}
		
		return properties;
	}
	
	/**
	 * Guid validation to detect potential tampering
	 * @param guid
	 */
	void validateGuid(final String guid) {
		// Guards values that are spliced into URLs, such as the tenant id in the token URL path.
		if(!CommonUtilities.isValidGuid(guid)) {
			throw new IllegalArgumentException("invalid guid: " + guid);
		}
	}

	String getTokenUrl(final String tenantId) {
		validateGuid(tenantId);
		return String.format("https://login.microsoftonline.com/%s/oauth2/token/", tenantId);
	}
	
}
