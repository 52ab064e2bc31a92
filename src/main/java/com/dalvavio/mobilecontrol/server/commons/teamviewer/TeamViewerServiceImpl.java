package com.dalvavio.mobilecontrol.server.commons.teamviewer;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.TeamViewerServiceException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.jboss.resteasy.client.jaxrs.ResteasyClient;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.jboss.resteasy.client.jaxrs.ResteasyWebTarget;

/**
 * A simple client for the TeamViewer API. Note that the rest implementation
 * "resteasy" is used directly by instantiating {@link ResteasyClientBuilder}.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({ DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class })
@BasicTeamViewerService
public class TeamViewerServiceImpl implements TeamViewerService {

    private static final Logger LOGGER = Logger.getLogger(TeamViewerServiceImpl.class);

    // Prepended to both customer access tokens and the script token in the Authorization header.
    private static final String AUTHORIZATION_PREFIX = "Bearer ";

    // Parameter keys and values of an authentication request

    private static final String AUTHORIZE_REQUEST_GRANT_TYPE = "grant_type";

    private static final String AUTHORIZE_REQUEST_CODE = "code";

    private static final String AUTHORIZE_REQUEST_REDIRECT_URI = "redirect_uri";

    private static final String AUTHORIZE_REQUEST_REFRESH_TOKEN = "refresh_token";

    private static final String AUTHORIZE_REQUEST_CLIENT_ID = "client_id";

    private static final String AUTHORIZE_REQUEST_CLIENT_SECRET = "client_secret";

    private static final String REGISTER_USER_CUSTOMER_ACCESS_TOKEN_ID = "CustomerAccessTokenId";

    private static final String REGISTER_USER_INTEGRATION_OWNER_KEY = "IntegrationOwner";

    private static final String REGISTER_USER_INTEGRATION_OWNER = "Dalvavio";

    @Inject
    protected MdmSystemConfiguration mdmConfig;

    @Inject
    protected CustomerDAO customerDAO;

    /**
     * Validates an authorization code and retrieves access tokens from
     * TeamViewer
     * <p>
     * Another method <b>will instantly</b> link this customer and a script token with the
     * freshly retrieved token set, if that wasn't successful, an exception is
     * thrown
     * </p>
     * <p>
     * <b>Note: Every call to this method might create new tokens, the old token sets might
     * get invalidated. Use with care!</b>
     *
     * @param customer    The customer to authenticate with
     * @param code        Authorization code from TeamViewer
     * @param redirectUri redirect URI that was used for retrieving authorization code
     * @return Customer with a token from TeamViewer
     * @throws TeamViewerServiceException if any exception occurs during authentication.
     */
    @Override
    public Customer authorizeCustomer(final Customer customer, final char[] code, final String redirectUri) throws TeamViewerServiceException {

        // The code is turned into a String for the form. The client credentials are added later in
        // authorizeCustomerWithForm.
        final Form form = new Form().param(AUTHORIZE_REQUEST_GRANT_TYPE, TeamViewerAccessTokenGrantType.AUTHORIZATION_CODE.getTransferName())
                .param(AUTHORIZE_REQUEST_CODE, new String(code)).param(AUTHORIZE_REQUEST_REDIRECT_URI, redirectUri);
        return authorizeCustomerWithForm(customer, form);
    }

    /**
     * <p>
     * Takes the customer and uses the saved refresh token to retrieve a new
     * access token. If no token set is stored, an exception with cause
     * TOKEN_REVOKED is thrown
     * </p>
     * <p>
     * This method is package private, as using this in public may result in an
     * invalidated customer auth. For details refer to
     * {@link #authorizeCustomer(Customer, char[], String)}.
     *
     * @param customer the customer to get a new access token for
     * @return customer with a fresh access token
     * @throws TeamViewerServiceException exception that indicates the customer is not longer valid for
     *                                    TeamViewer authentication.
     */
    Customer refreshAccessToken(final Customer customer) throws TeamViewerServiceException {

        // Reads the stored token set. It is null when the customer has none, for example after
        // revokeCustomer deleted it.
        final TeamViewerAccessTokenResponse accessTokenResponse = CustomerUtils.getTeamViewerAccessTokenResponse(customer, this.mdmConfig);

        if (accessTokenResponse == null) {
            LOGGER.error("Could not refresh customer access token, refresh token is missing. Needs re-configuration.");
            // Without a stored token set the customer is treated as revoked
            throw new TeamViewerServiceException(TeamViewerErrorCause.TOKEN_REVOKED);
        }

       // Only the refresh token is sent here. The client id and secret are appended by
       // authorizeCustomerWithForm.
       final Form form =
                new Form().param(AUTHORIZE_REQUEST_GRANT_TYPE, TeamViewerAccessTokenGrantType.REFRESH_TOKEN.getTransferName())
                        .param(AUTHORIZE_REQUEST_REFRESH_TOKEN, accessTokenResponse.getRefreshToken());
        // A successful refresh also saves the customer and re-runs the script token linkage.
        return authorizeCustomerWithForm(customer, form);
    }

    /**
     * Revokes the customers access tokens for the TeamViewer API.
     * <p>
     * <b>This glue-logic method will instantly save any modification made to
     * customer to DAO. </b>
     * </p>
     *
     * @param customer the customer to get revoked
     * @return revoked customer
     * @throws TeamViewerServiceException exception that indicates the customer could not had been revoked
     */
    @Override
    public Customer revokeCustomer(final Customer customer) throws TeamViewerServiceException {

        Customer result = customer;

        final String url = this.mdmConfig.getCoreTeamViewerRevokeAccessTokenEndpoint();

        try {
            // The revoke call sends no body. Only the Authorization header carries the current
            // access token.
            final TeamViewerRetryHandler.ActorMultiTypes<String, Customer> m1 = (c) -> {
                return postToTeamViewerAPI(c, url, null);
            };
            final TeamViewerRetryHandler.Actor<Customer> m2 = (c) -> {
                return refreshAccessToken(c);
            };
            // Retries once after refreshing the token on TOKEN_EXPIRED. On success, result is the
            // possibly refreshed customer.
            result = TeamViewerRetryHandler.retryAndReturnParameter(m1, m2, result, LOGGER, TeamViewerErrorCause.TOKEN_EXPIRED, 1);
        } catch (final TeamViewerServiceException e) {
            // Short-handle errorCauses 'revoked' and 'unknown_client_id' as we do not care if the access tokens were revoked already
            if (TeamViewerErrorCause.TOKEN_REVOKED.equals(e.getErrorCause()) || TeamViewerErrorCause.UNKNOWN_CLIENT_ID.equals(e.getErrorCause())) {
               // Here result still holds the customer from before the failed attempt. The stored
               // tokens are removed anyway.
               LOGGER.debug("Customer is revoked already, saving state.", e);
            } else {
               // Any other failure leaves the stored token set and the persisted customer
               // unchanged.
               throw e;
            }
        }

        // Removing the stored token set makes later refreshAccessToken calls fail with
        // TOKEN_REVOKED.
        result.deleteProperty("teamViewer.accessTokenJson");

        return this.customerDAO.save(result, "system");
    }

    /**
     * <p>
     * Creates a new session for a customer. If the access token turns out to be
     * expired (TOKEN_EXPIRED), it is refreshed and the request is retried once.
     * </p>
     * <p>
     * Note: currently handles only "access token expired" error case
     * </p>
     *
     * @param customer        Customer for which the session should be created
     * @param groupName       groupname in TeamViewer account
     * @param waitingMessage  message to display in TeamViewer
     * @param endCustomerName name of end customer
     * @param endCustomerMail mail of end customer
     * @return TeamViewerSessionResponse DTO
     * @throws TeamViewerServiceException exception that indicates an error
     */
    @Override
    public TeamViewerSessionResponse createSession(final Customer customer, final String groupName, final String waitingMessage, final String endCustomerName, final String endCustomerMail)
            throws TeamViewerServiceException {

        TeamViewerSessionResponse result = null;

        final String url = this.mdmConfig.getCoreTeamViewerSessionEndpoint();

        // The request is built once and reused unchanged if the call is retried.
        final TeamViewerCreateSessionRequest request =
                new TeamViewerCreateSessionRequest(groupName, waitingMessage, endCustomerName, endCustomerMail);

        final TeamViewerRetryHandler.ActorMultiTypes<String, Customer> m1 = (c) -> {
            return postToTeamViewerAPI(c, url, request);
        };
        final TeamViewerRetryHandler.Actor<Customer> m2 = (c) -> {
            return refreshAccessToken(c);
        };
        // A TOKEN_EXPIRED failure refreshes the token, which also persists the customer, and then
        // posts once more. Other causes propagate directly.
        final String responseBody = TeamViewerRetryHandler.retry(m1, m2, customer, LOGGER, TeamViewerErrorCause.TOKEN_EXPIRED, 1);

        // The original customer is used only for the log message if parsing fails.
        result = parseTeamViewerSessionResponse(customer, responseBody);

        return result;
    }

    /**
     * Links a customer with the internal script token. The part of the access token
     * before the first `-` is registered as `CustomerAccessTokenId`.
     *
     * @param customer A customer that was freshly authenticated
     * @throws TeamViewerServiceException if an exception occurs during linkage
     */
    protected void linkDalvavioScriptTokenWithAccessToken(final Customer customer) throws TeamViewerServiceException {
        final TeamViewerAccessTokenResponse accessTokenResponse =
                CustomerUtils
                .getTeamViewerAccessTokenResponse(customer, this.mdmConfig);

        // Only the part before the first "-" is sent. For example, "abc-def-1" gives "abc", and a
        // token without "-" is sent whole.
        final String abbreviatedAccessToken = StringUtils.substringBefore(accessTokenResponse.getAccessToken(), "-");

        final Form form =
                new Form().param(REGISTER_USER_CUSTOMER_ACCESS_TOKEN_ID, abbreviatedAccessToken)
                        .param(REGISTER_USER_INTEGRATION_OWNER_KEY, REGISTER_USER_INTEGRATION_OWNER);
        // The call authenticates with the script token and ignores the customer parameter. The
        // refresh in m2 therefore does not change what is sent.
        final TeamViewerRetryHandler.ActorMultiTypes<String, Customer> m1 = (c) -> {
            return postUserRegistrationToTeamViewer(form);
        };
        final TeamViewerRetryHandler.Actor<Customer> m2 = (c) -> {
            return refreshAccessToken(c);
        };
        TeamViewerRetryHandler.retry(m1, m2, customer, LOGGER, TeamViewerErrorCause.TOKEN_EXPIRED, 1);
    }

    // Posts the form with the configured script token. The client is always closed, even if the
    // request fails.
    protected String postUserRegistrationToTeamViewer(final Form form) throws TeamViewerServiceException {
        final ResteasyClient client = buildResteasyClient();

        try {
            final ResteasyWebTarget target = client.target(this.mdmConfig.getCoreTeamViewerRegisterUserEndpoint());

            Invocation.Builder requestBuilder = null;

            requestBuilder = target.request().header("Authorization", AUTHORIZATION_PREFIX + this.mdmConfig.getCoreTeamViewerDalvavioScriptToken());

            final Entity<Form> entity = Entity.form(form);

            // try-with-resources closes the response after the body has been read.
            try (Response response = requestBuilder.post(entity)) {

                return handleTeamViewerResponse(response);
            }
        } finally {
            client.close();
        }
    }

    TeamViewerSessionResponse parseTeamViewerSessionResponse(final Customer customer, final String responseBody) throws TeamViewerServiceException {
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(responseBody, TeamViewerSessionResponse.class);
        } catch (final IOException e) {
            final String message = "could not read create session response from TeamViewer API " + customer.getCustomerId();
            LOGGER.error(message);
            LOGGER.debug("Stacktrace of caught error", e);
            throw new TeamViewerServiceException(TeamViewerErrorCause.RESPONSE_NOT_PARSEABLE, e);
        }
    }

    // The stored access token is read again on every call, so a retry after refreshAccessToken
    // picks up the new token.
    String postToTeamViewerAPI(final Customer customer, final String url, final Object entity) throws TeamViewerServiceException {

        final TeamViewerAccessTokenResponse accessTokenResponse = CustomerUtils.getTeamViewerAccessTokenResponse(customer, this.mdmConfig);

        final ResteasyClient client = buildResteasyClient();

        try {
            final ResteasyWebTarget target = client.target(url);

            Invocation.Builder requestBuilder = null;

            requestBuilder = target.request().header("Authorization", AUTHORIZATION_PREFIX + accessTokenResponse.getAccessToken());

            // The body is written with Jackson, whose annotations give the API's field names (the
            // client's default JSON provider ignores them). A null entity, as sent by
            // revokeCustomer, gives a request with no body.
            final String json;
            try {
                json = entity == null ? null : JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValueAsString(entity);
            } catch (final IOException e) {
                throw new TeamViewerServiceException(TeamViewerErrorCause.UNKNOWN, e);
            }
            try (Response response = requestBuilder.post(Entity.entity(json, MediaType.APPLICATION_JSON))) {

                return handleTeamViewerResponse(response);
            }
        } finally {
            client.close();
        }
    }

    // Returns the body, which may be null, for any 2xx status. Otherwise it always throws, with
    // the parsed cause when one is known.
    String handleTeamViewerResponse(final Response response) throws TeamViewerServiceException {

        String responseBody = null;
        // Only try reading in case an entity exists
        if (response.hasEntity()) {
            // The body is read before the status check so that error responses can be parsed and
            // logged.
            responseBody = response.readEntity(String.class);
        }

        // Assume that only response status within 2xx is a success
        final int leadingByte = response.getStatus() / 100;
        if (leadingByte == 2) {
            return responseBody;
        }

        // summarize information about the failing request
        final TeamViewerErrorResponse errorResponse = parseErrorResponseIfPresent(response, responseBody);
        final String message = "TeamViewer API request failed with http status '" + response.getStatus();
        // A missing, unparseable or unrecognized error body all result in UNKNOWN. Because of
        // that, the retry logic never treats them as TOKEN_EXPIRED.
        if (errorResponse != null && !TeamViewerErrorCause.UNKNOWN.equals(errorResponse.getError())) {
            LOGGER.info(message);
            LOGGER.debug(responseBody);
            throw new TeamViewerServiceException(errorResponse.getError());
        } else {
            LOGGER.error(message);
            LOGGER.debug(responseBody);
            throw new TeamViewerServiceException(TeamViewerErrorCause.UNKNOWN);
        }
    }

    // Returns null when the body is blank or cannot be parsed, and never throws. Each failure is
    // logged here.
    TeamViewerErrorResponse parseErrorResponseIfPresent(final Response response, final String responseBody) {

        TeamViewerErrorResponse errorResponse = null;

        // Try to read response body as error object
        if (StringUtils.isNotBlank(responseBody)) {
            try {
                errorResponse = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(responseBody, TeamViewerErrorResponse.class);
                if (TeamViewerErrorCause.UNKNOWN.equals(errorResponse.getError())) {
                    LOGGER.error("TeamViewer API request failed, but error key is currently unknown");
                    LOGGER.debug(responseBody);
                }
            } catch (final IOException e) {
                LOGGER.error("TeamViewer API request failed and provided body, but response body is not parseable");
                LOGGER.debug(responseBody, e);
            }
        } else {
            LOGGER.error("TeamViewer API request failed, but response body was empty, no detailed information given.");
        }

        return errorResponse;
    }

    // Shared by code exchange and refresh. The given form is changed in place by adding the client
    // credentials.
    Customer authorizeCustomerWithForm(final Customer customer, final Form form) throws TeamViewerServiceException {
        final String url = this.mdmConfig.getCoreTeamViewerAccessTokenEndpoint();

        final ResteasyClient client = buildResteasyClient();

        try {
            final ResteasyWebTarget target = client.target(url);

            final String clientId = customer.getPropertyValue("teamViewer.clientId");
            final char[] clientSecret = CustomerUtils.getTeamViewerClientSecret(customer, this.mdmConfig);

            form.param(AUTHORIZE_REQUEST_CLIENT_ID, clientId).param(AUTHORIZE_REQUEST_CLIENT_SECRET, new String(clientSecret));

            final Entity<Form> entity = Entity.form(form);

            // The token response is checked and parsed before anything is stored, so a failed
            // request leaves the saved tokens unchanged.
            try (Response response = target.request(MediaType.APPLICATION_JSON).post(entity)) {

                final String responseBody = handleTeamViewerResponse(response);

                final TeamViewerAccessTokenResponse tokenResponse = parseTeamViewerAccessTokenResponse(customer, responseBody);

                // Persist received token response
                try {
                    // Writes the token set onto the customer. It is persisted only by the save
                    // that follows.
                    CustomerUtils.setTeamViewerAccessTokenJson(customer, this.mdmConfig, tokenResponse);
                } catch (final EncryptionException e) {
                    throw new TeamViewerServiceException(TeamViewerErrorCause.UNKNOWN, e);
                }

                // Done. The linkage of teamviewer access token, script token and customer still needs to be conducted.
                final Customer tmpCustomer = this.customerDAO.save(customer, "system");

                // Perform retry on script token linkage.
                linkDalvavioScriptTokenWithAccessToken(tmpCustomer);

                return tmpCustomer;
            }
        } finally {
            client.close();
        }
    }

    // A new client is built per request. Callers must close it.
    ResteasyClient buildResteasyClient() {

        ResteasyClientBuilder resteasyClientBuilder = (ResteasyClientBuilder) ResteasyClientBuilder.newBuilder();

        // The proxy is used only when it is enabled and a host is set. An active proxy with an
        // empty host falls back to a direct connection.
        if (this.mdmConfig.getCoreHttpProxyActive() && StringUtils.isNotEmpty(this.mdmConfig.getCoreHttpProxyHost())) {
            resteasyClientBuilder =
                    resteasyClientBuilder.defaultProxy(this.mdmConfig.getCoreHttpProxyHost(),
                            this.mdmConfig.getCoreHttpProxyPort());
        }

        return resteasyClientBuilder
                .connectionCheckoutTimeout(this.mdmConfig.getCoreHttpConnectTimeout(), TimeUnit.SECONDS)
                .connectTimeout(this.mdmConfig.getCoreHttpConnectTimeout(), TimeUnit.SECONDS)
                .readTimeout(this.mdmConfig.getCoreHttpReadTimeout(),
                        TimeUnit.SECONDS)
                .build();
    }

    // A parse failure is reported as RESPONSE_NOT_PARSEABLE, which no retry in this class handles.
    TeamViewerAccessTokenResponse parseTeamViewerAccessTokenResponse(final Customer customer, final String responseBody) throws TeamViewerServiceException {
        try {
            final TeamViewerAccessTokenResponse tokenResponse =
                    JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(responseBody, TeamViewerAccessTokenResponse.class);
            return tokenResponse;
        } catch (final IOException e) {
            final String message = "could not read token response from TeamViewer API " + customer.getCustomerId();
            LOGGER.error(message);
            LOGGER.debug("Stacktrace of caught error", e);
            throw new TeamViewerServiceException(TeamViewerErrorCause.RESPONSE_NOT_PARSEABLE, e);
        }
    }
}
