package com.dalvavio.mobilecontrol.server.commons.appledep;

import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepServiceException;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.ServerToken;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.response.AuthResponse;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.EventType;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.google.api.client.auth.oauth.OAuthHmacSigner;
import com.google.api.client.auth.oauth.OAuthParameters;
import com.google.api.client.http.GenericUrl;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.ZonedDateTime;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Reads the DEP server token of a customer and opens a session at the Apple DEP service with it
 * (OAuth 1.0a signed request); the session token is then used by the AppleDepWebserviceInterface.
 */
@Stateless
@Interceptors(DebugMethodCallInterceptor.class)
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class AppleDepAuthenticationService {

    private static final Logger LOGGER = Logger.getLogger(AppleDepAuthenticationService.class);

    /**
     * This is the customer property under which the server token is stored, encrypted with the
     * customer-specific key.
     */
    static final String SERVER_TOKEN_PROPERTY = "apple.dep.serverToken";

    /**
     * Error the DEP service answers with (HTTP 403) while the terms and conditions are not accepted.
     */
    static final String TERMS_NOT_SIGNED = "T_C_NOT_SIGNED";

    // the session endpoint lies on the same host as the other DEP services
    static final String SESSION_PATH = "/session";

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private CustomerDAO customerDAO;

    @Inject
    private HttpConnectionFactory httpConnectionFactory;

    @Inject
    @OnPremEvent
    @CentralEvent
    private Event<EventData> eventDataEvents;

    /**
     * Reads and decrypts the server token stored for the customer.
     *
     * @return the server token, or null if the customer has none
     * @throws AppleDepServiceException if the stored token cannot be read
     */
    public ServerToken getServerTokenFromCustomer(final Long customerId) throws AppleDepServiceException {
        // The key starts empty rather than null, so the finally block can clear it on every path,
        // even when the token is missing or key generation fails.
        byte[] customerKey = new byte[0];
        try {
            final String serverTokenEnc = customerDAO.getCustomerPropertyValue(customerId, SERVER_TOKEN_PROPERTY);
            if (StringUtils.isEmpty(serverTokenEnc)) {
                return null;
            }
            customerKey = config.generateCustomerSpecificKey(customerId);
            final byte[] serverTokenDec = AES.decodeAndDecrypt(serverTokenEnc, customerKey);
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(serverTokenDec, ServerToken.class);
        } catch (final Exception e) {
            throw new AppleDepServiceException("could not read apple dep server token of customer " + customerId, e);
        } finally {
            CommonUtilities.clearByteArrays(customerKey);
        }
    }

    /**
     * Opens a session at the DEP service with the given server token. Failures are not thrown but
     * reported through the returned DTO (invalid, expired or terms to accept).
     *
     * @throws IllegalArgumentException if the server token is null
     */
    public AuthDTO authenticate(final ServerToken serverToken) {
        if (serverToken == null) {
            throw new IllegalArgumentException("ServerToken must not be null");
        }
        // This is checked before any network call, so an expired token is never sent to the
        // service.
        if (isAccessTokenExpired(serverToken, ZonedDateTime.now())) {
            LOGGER.info("apple dep server token expired at " + serverToken.getAccessTokenExpiry());
            return AuthDTO.buildExpiredAuthDTO();
        }

        // These are declared outside the try so the catch can log the URL and the finally can
        // disconnect.
        String sessionUrl = null;
        HttpURLConnection conn = null;
        try {
            sessionUrl = getSessionUrl();
            conn = httpConnectionFactory.openHttpConnection(sessionUrl, false);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setRequestProperty("Authorization", createAuthorizationHeader(serverToken, "GET", sessionUrl));

            final int responseCode = conn.getResponseCode();
            // Only 200 counts as success; any other code, including other 2xx codes, is handled as
            // a failure below.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try (InputStream in = conn.getInputStream()) {
                    final AuthResponse response = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(in, AuthResponse.class);
                    return new AuthDTO(response.getAuthSessionToken(), false, false);
                }
            }

            // The error stream can be null, for example when no body was sent. An empty body then
            // still lets the checks below run.
            final String body = conn.getErrorStream() != null
                    ? IOUtils.toString(conn.getErrorStream(), StandardCharsets.UTF_8) : "";
            LOGGER.warn("apple dep authentication failed: " + responseCode + " " + body);
            // A 403 whose body contains T_C_NOT_SIGNED gives TOKEN_INVALID with the terms flag
            // set. A 403 without that marker counts as a plain invalid token.
            if (responseCode == HttpURLConnection.HTTP_FORBIDDEN && StringUtils.contains(body, TERMS_NOT_SIGNED)) {
                return new AuthDTO(AuthDTO.TOKEN_INVALID, true, false);
            }
            return AuthDTO.buildInvalidAuthDTO();
        } catch (final Exception e) {
            LOGGER.error("could not authenticate at apple dep service " + sessionUrl, e);
            return AuthDTO.buildInvalidAuthDTO();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Tells the customer's admins that the DEP terms and conditions have to be accepted.
     */
    public void fireEventForAcceptingTermsOfUse(final Long customerId) {
        // Failures are logged and swallowed, so a lost event does not break the caller.
        try {
            eventDataEvents.fire(EventGenerator.generateCustomerSpecificEventData(customerDAO.getById(customerId),
                    EventType.CUSTOMER_DEP_REQUIRES_ACCEPTING_TERMS_OF_USE));
        } catch (final Exception e) {
            LOGGER.error("could not fire event for accepting the apple dep terms of use for customer " + customerId, e);
        }
    }

    // An expiry that is missing or cannot be parsed is left to the DEP service to judge.
    static boolean isAccessTokenExpired(final ServerToken serverToken, final ZonedDateTime now) {
        if (StringUtils.isBlank(serverToken.getAccessTokenExpiry())) {
            return false;
        }
        try {
            // Only ISO-8601 text with an offset parses, and any other format counts as not
            // expired. isBefore is strict, so a token is still valid at exactly its expiry
            // instant.
            return ZonedDateTime.parse(serverToken.getAccessTokenExpiry()).isBefore(now);
        } catch (final RuntimeException e) {
            LOGGER.debug("could not parse access token expiry " + serverToken.getAccessTokenExpiry(), e);
            return false;
        }
    }

    // OAuth 1.0a header (HMAC-SHA1) built from the consumer and access credentials of the token
    static String createAuthorizationHeader(final ServerToken serverToken, final String method, final String url)
            throws GeneralSecurityException {
        final OAuthHmacSigner signer = new OAuthHmacSigner();
        signer.clientSharedSecret = serverToken.getConsumerSecret();
        signer.tokenSharedSecret = serverToken.getAccessSecret();

        final OAuthParameters parameters = new OAuthParameters();
        parameters.signer = signer;
        parameters.consumerKey = serverToken.getConsumerKey();
        parameters.token = serverToken.getAccessToken();
        // The nonce and timestamp are fresh on every call. The signature covers the method and
        // URL, so the header must be built for the exact URL that is opened.
        parameters.computeNonce();
        parameters.computeTimestamp();
        parameters.computeSignature(method, new GenericUrl(url));
        return parameters.getAuthorizationHeader();
    }

    String getSessionUrl() {
        // SESSION_PATH starts with a slash, so resolve replaces the whole path of the account URL.
        // An account URL with path /a/b gives the same host with path /session.
        return URI.create(config.getCoreAppleDepAccountUrl()).resolve(SESSION_PATH).toString();
    }
}
