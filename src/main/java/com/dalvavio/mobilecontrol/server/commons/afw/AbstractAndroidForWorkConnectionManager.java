package com.dalvavio.mobilecontrol.server.commons.afw;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonError.ErrorInfo;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.androidenterprise.AndroidEnterprise;
import com.google.api.services.androidenterprise.AndroidEnterpriseRequest;
import com.google.common.collect.Lists;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import javax.enterprise.event.Event;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.jboss.logging.Logger;

/**
 * Super class for AndroidForWork connection managers. It contains methods necessary for connecting to google for AFW.
 * <p>
 * In this class, errors given back by Google API during Google request execution will lead to some actions: <ul>
 * <li>If a 401 HTTP response code is returned, a client connection error event will be generated for each error.</li>
 * <li>If a 403 HTTP response code with an error for domain 'androidenterprise' and reason 'forbiddenNotEnrolled' is
 * returned, an enterprise not enrolled event will be generated and customer property
 * 'android.afw.forbiddenNotEnrolled' is set to 1. As the customer does not seem to be AFW enrolled anymore, further
 * actions regarding AFW will be omitted.</li> <li>If a 403 HTTP response code without such an error is returned, a
 * client connection error event will be generated for each error whose reason is not listed in
 * FORBIDDEN_ERROR_REASONS_WITHOUT_ALERT_CREATION.</li> <li>If a 404 HTTP response code with an error with location
 * 'enterpriseId', location type 'parameter' and reason 'notFound' is returned, an enterprise not enrolled event will
 * be generated. The customer property 'android.afw.enterpriseNotFound' is set to 1 then. As the enterprise for the
 * customer does not seem to exist anymore, further actions regarding AFW will be omitted.</li> </ul>
 * Token error responses lead to a client connection error event. Other errors are not handled here and are left to
 * the calling class.
 */
public abstract class AbstractAndroidForWorkConnectionManager {

    /**
     * This name is just used to let google know, which app requests the api calls.
     */
    public static final String APPLICATION_NAME = "Dalvavio Mobile";

    /**
     * One shared Jackson factory serves both the credential and the AndroidEnterprise client, so
     * both parse JSON the same way.
     */
    public static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();

    /**
     * The only OAuth scope requested for the service account credential. It is unmodifiable, so
     * callers cannot widen the scope at runtime.
     */
    public static final Collection<String> EMM_SCOPES = Collections
            .unmodifiableCollection(
                    Arrays.asList(new String[]{"https://www.googleapis.com/auth/androidenterprise"}));

    /**
     * Upper bound of requests queued into one BatchRequest. executeBatchRequests splits larger
     * lists into chunks of this size, for example 2500 requests become batches of 1000, 1000 and
     * 500.
     */
    public static final int MAX_BATCH_REQUEST_COUNT = 1000;

    /**
     * Reasons of 403 errors that raise no client connection error event. They depend on a single
     * product or device rather than on the customer's AFW setup.
     */
    public static final List<String> FORBIDDEN_ERROR_REASONS_WITHOUT_ALERT_CREATION = List.of(
            "productNotCompatibleWithDevice",
            "productNotAvailableInCountry");

    /**
     * Together with PARAMETER and NOT_FOUND, this matches the one 404 error that marks the
     * customer's enterprise as gone.
     */
    public static final String ENTERPRISE_ID = "enterpriseId";
    public static final String PARAMETER = "parameter";
    public static final String NOT_FOUND = "notFound";
    /**
     * Builds an AndroidEnterprise object that contains the http transport, the credential and contains a set application
     * name.
     *
     * @param customer
     *         The customer object. Used to get the credentials.
     *
     * @return The built AndroidEnterprise object.
     *
     * @throws IOException
     *         If anything went wrong while creating the {@link AndroidEnterprise} object.
     */
    protected AndroidEnterprise buildAndroidEnterprise(Customer customer) throws IOException {
        // Both flags are set by handleGoogleJsonError. Once either is set, no transport or
        // credential is built and no call reaches Google until the property is cleared.
        getLogger().trace("buildAndroidEnterprise()");

        // Flag written after a 403 'forbiddenNotEnrolled' error.
        if (BooleanParser.isValueTrue(customer.getPropertyValue("android.afw.forbiddenNotEnrolled"))) {
            throw new IOException(customer
                    + " is not AFW enrolled, last Google error code was 403, customer needs to re-enroll AFW again");
        }

        // Flag written after a 404 'notFound' error on the enterpriseId parameter.
        if (BooleanParser.isValueTrue(customer.getPropertyValue("android.afw.enterpriseNotFound"))) {
            throw new IOException(customer
                    + " is not AFW enrolled (enterprise not found), last Google error code was 404, customer needs to re-enroll AFW again");
        }

        // The same transport is given to the credential and to the client, so token requests use
        // the same trust store, proxy and timeouts as the API calls.
        HttpTransport httpTransport = buildHttpTransport();
        Credential credential = readEmmSdkCredential(httpTransport, customer);

        AndroidEnterprise.Builder builder = new AndroidEnterprise.Builder(httpTransport, JSON_FACTORY, credential);
        builder.setApplicationName(APPLICATION_NAME);

        return builder.build();
    }

    /**
     * Reads the credentials for the specified customer.
     *
     * @param httpTransport
     *         The http transport.
     * @param customer
     *         The customer.
     *
     * @return A credential object.
     *
     * @throws IOException
     *         If no (valid) credentials could be found.
     */
    protected Credential readEmmSdkCredential(HttpTransport httpTransport, Customer customer) throws IOException {
        // Declared outside the try so the finally block can wipe the key even when decryption or
        // key parsing throws. It stays null if key generation itself fails.
        byte[] decryptionKey = null;
        try {
            String accocountId = customer.getPropertyValue("android.afw.serviceAccount");

            // The key is derived per customer id, so a stored private key only decrypts with the
            // id of the customer that owns it.
            decryptionKey = getMdmSystemConfiguration().generateCustomerSpecificKey(customer.getCustomerId());

            String encryptedPivateKeyData = customer.getPropertyValue("android.afw.privateKey");
            // The decrypted bytes must be a PKCS#8 encoded RSA private key, or generatePrivate
            // below throws.
            byte[] privateKeyData = AES.decodeAndDecrypt(encryptedPivateKeyData, decryptionKey);

            PrivateKey privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(privateKeyData));

            // A null service account user means the credential acts as the service account itself
            // and impersonates no one.
            return new GoogleCredential.Builder().setJsonFactory(JSON_FACTORY).setServiceAccountScopes(EMM_SCOPES)
                    .setTransport(httpTransport).setServiceAccountId(accocountId).setServiceAccountUser(null)
                    .setServiceAccountPrivateKey(privateKey).build();
        } catch (Exception e) {
            // Every failure is wrapped, including a missing property, a bad key or a wrong
            // algorithm, so callers only deal with IOException.
            throw new IOException("could not read customer afw credentials", e);
        } finally {
            // clear the byte-arrays with secret material
            CommonUtilities.clearByteArrays(decryptionKey);
        }
    }

    protected abstract MdmSystemConfiguration getMdmSystemConfiguration();

    protected abstract Logger getLogger();

    /**
     * Builds the HttpTransport object for connections to Google.
     *
     * @return The HttpTransport object.
     *
     * @throws IOException
     *         If anything went wrong while creating the transport object.
     */
    protected HttpTransport buildHttpTransport() throws IOException {
        // Proxy, trust store and timeouts all come from the system configuration and are read
        // again on every call, so configuration changes apply to the next transport built.
        getLogger().trace("buildHttpTransport()");

        ApacheHttpTransport.Builder transportBuilder = new ApacheHttpTransport.Builder();

        try {
            // Only certificates from the configured core trust store are accepted for Google TLS
            // connections.
            transportBuilder.trustCertificates(getMdmSystemConfiguration().getCoreSSLTrustStoreKeyStore());
        } catch (Exception e) {
            throw new IOException("could not use configured trust store for ssl connections for Goolge AFW services.",
                    e);
        }

        boolean proxyEnabled = getMdmSystemConfiguration().getCoreHttpProxyActive();
        String proxyHost = getMdmSystemConfiguration().getCoreHttpProxyHost();

        // The proxy is used only when it is enabled and a non-blank host is set. A blank host with
        // the flag on means a direct connection.
        if (proxyEnabled && StringUtils.isNotBlank(proxyHost)) {
            final HttpHost proxy = new HttpHost(proxyHost, getMdmSystemConfiguration().getCoreHttpProxyPort());
            transportBuilder.setProxy(proxy);
        }

        // Configured timeouts are in seconds and Apache expects milliseconds. For example, 30
        // becomes 30000.
        HttpParams httpParams = transportBuilder.getHttpParams();

        // connect and read timeout in miliseconds for google services
        HttpConnectionParams.setConnectionTimeout(httpParams,
                getMdmSystemConfiguration().getCoreHttpConnectTimeout() * 1000);
        // A value of 0 means no timeout for Apache HttpClient.
        HttpConnectionParams.setSoTimeout(httpParams, getMdmSystemConfiguration().getCoreHttpReadTimeout() * 1000);

        return transportBuilder.build();
    }

    /**
     * Executes a Google Request (of any kind) and forwards errors to the handleGoogleJsonError() method.
     *
     * @param request
     *         The request to be executed.
     * @param customer
     *         The customer.
     * @param <T>
     *         The type of the response or return object.
     *
     * @return The response object.
     *
     * @throws IOException
     *         If anything went wrong while executing the request.
     */
    protected <T> T executeRequest(AbstractGoogleJsonClientRequest<T> request, Customer customer) throws IOException {
        // The error is handled first for its side effects, such as events and customer flags, and
        // then rethrown. Callers still see the original failure.
        try {
            return request.execute();
        } catch (GoogleJsonResponseException e) {
            // Details can be null when the response body was not a JSON error.
            if (e.getDetails() != null) {
                handleGoogleJsonError(e.getDetails(), customer.getCustomerId());
            }
            throw e;
        } catch (IOException e) {
            // Only GoogleJsonResponseException and TokenResponseException cause any action. Other
            // IOExceptions, such as network failures, are just rethrown.
            handleGoogleIOException(e, customer.getCustomerId());
            throw e;
        }
    }

    /**
     * Handles GoogleJsonErrors that might occur during execution of Google Requests.
     *
     * @param error
     *         The GoogleJsonError object.
     * @param customerId
     *         The customer id.
     */
    public void handleGoogleJsonError(GoogleJsonError error, Long customerId) {
        getLogger().debug("handleGoogleJsonError()");
        getLogger().warn("handle GoogleJsonError for customer with id " + customerId + ", " + error);

        // An error without ErrorInfo entries triggers neither events nor flags, whatever its
        // status code.
        List<ErrorInfo> errors = error.getErrors();
        if (CollectionUtils.isEmpty(errors)) {
            return;
        }

        // This checks the status code of the JSON error body, not the HTTP status of the response.
        if (403 == error.getCode()) {

            Predicate<ErrorInfo> isAndroidEnterpriseDomain = e -> "androidenterprise".equals(e.getDomain());
            Predicate<ErrorInfo> isReasonForbidden = e -> "forbiddenNotEnrolled".equals(e.getReason());

            // A single matching entry is enough. The flag and the event are produced once, however
            // many entries match.
            Optional<ErrorInfo> enterpriseNotEnrolledError = errors.stream()
                    .filter(isAndroidEnterpriseDomain.and(isReasonForbidden)).findFirst();

            if (enterpriseNotEnrolledError.isPresent()) {
                getLogger().error("customer with id + " + customerId + " is no longer AFW enrolled");

                // Once this flag is set, buildAndroidEnterprise refuses every later call for this
                // customer.
                getCustomerDAO()
                        .insertOrUpdateCustomerProperty(customerId, "android.afw.forbiddenNotEnrolled",
                                "1", "system");

                EventData eventData = EventGenerator
                        .generateCustomerAfwEnterpriseNotEnrolledEvent(getCustomerDAO().getById(customerId));
                getEventQueue().fire(eventData);
            } else {
                // One event is fired per remaining error entry, so an error with three entries can
                // raise three events.
                errors.stream().filter(e -> !FORBIDDEN_ERROR_REASONS_WITHOUT_ALERT_CREATION.contains(e.getReason()))
                        .forEach(e -> {
                            EventData eventData = EventGenerator
                                    .generateAfwClientConnectionErrorEvent(getCustomerDAO().getById(customerId), 401,
                                            e.getReason(), e.getMessage());

                            getEventQueue().fire(eventData);
                        });
            }
        } else if (401 == error.getCode()) {
            // Every entry of a 401 error raises its own event. No customer flag is set, so later
            // calls are still attempted.
            errors.forEach(e -> {
                EventData eventData = EventGenerator
                        .generateAfwClientConnectionErrorEvent(getCustomerDAO().getById(customerId), 401,
                                e.getReason(), e.getMessage());

                getEventQueue().fire(eventData);
            });
        } else if (404 == error.getCode()) {

            Predicate<ErrorInfo> isLocationEnterpriseId = e -> ENTERPRISE_ID.equals(e.getLocation());
            Predicate<ErrorInfo> isLocationTypeParameter = e -> PARAMETER.equals(e.getLocationType());
            Predicate<ErrorInfo> isReasonNotFound = e -> NOT_FOUND.equals(e.getReason());

            // All three conditions must match in one entry. A 404 for any other parameter or
            // resource, such as a missing product, is ignored here.
            Optional<ErrorInfo> enterpriseNotFound = errors.stream()
                    .filter(isLocationEnterpriseId.and(isReasonNotFound).and(isLocationTypeParameter)).findFirst();

            if (enterpriseNotFound.isPresent()) {
                getLogger().error("could not find enterprise on Google API for customer " + customerId);

                // Once this flag is set, buildAndroidEnterprise refuses every later call for this
                // customer.
                getCustomerDAO()
                        .insertOrUpdateCustomerProperty(customerId, "android.afw.enterpriseNotFound",
                                "1", "system");

                EventData eventData = EventGenerator
                        .generateCustomerAfwEnterpriseNotEnrolledEvent(getCustomerDAO().getById(customerId));
                getEventQueue().fire(eventData);
            }
        }
    }

    /**
     * Handles google's IOException such as TokenResponseExceptions or GoogleJsonResponseExceptions.
     * AndroidClientConnectionErrors are generated. The {@link #handleGoogleJsonError(GoogleJsonError, Long)} method
     * will be called as well.
     *
     * @param exception
     *         The exception that was thrown.
     * @param customerId
     *         The customer id.
     */
    public void handleGoogleIOException(IOException exception, Long customerId) {
        // This duplicates the handling in executeRequest, so a caller using both paths for one
        // exception would fire the events twice.
        if (exception instanceof GoogleJsonResponseException) {
            GoogleJsonResponseException googleJsonException = (GoogleJsonResponseException) exception;

            if (googleJsonException.getDetails() != null) {
                handleGoogleJsonError(googleJsonException.getDetails(), customerId);
            }

            return;
        }

        if (!(exception instanceof TokenResponseException)) {
            return;
        }

        TokenResponseException tokenException = (TokenResponseException) exception;
        TokenErrorResponse details = tokenException.getDetails();
        int statusCode = tokenException.getStatusCode();

        // Any token endpoint failure is treated as a customer configuration problem and reported
        // as an event.
        getLogger().warn("customer with id + " + customerId + " seems to have misconfigured AFW API");

        handleTokenErrorResponse(customerId, details, statusCode);
    }

    public void handleTokenErrorResponse(Long customerId, TokenErrorResponse details, int statusCode) {

        // Empty strings stand in when the token response had no parseable body.
        String error = "";
        String errorDescription = "";

        if (details != null) {
            error = details.getError();
            errorDescription = details.getErrorDescription();
        }

        // The HTTP status of the token request is passed on unchanged, unlike the JSON error
        // paths.
        EventData eventData = EventGenerator
                .generateAfwClientConnectionErrorEvent(getCustomerDAO().getById(customerId), statusCode, error,
                        errorDescription);

        getEventQueue().fire(eventData);
    }

    public abstract CustomerDAO getCustomerDAO();

    public abstract Event<EventData> getEventQueue();

    protected void queueRequestToBatch(AndroidEnterpriseRequest<?> request, BatchRequest batch,
            JsonBatchCallback callback) throws IOException {
        // A separate method so batch queuing can be overridden or intercepted.
        request.queue(batch, callback);
    }

    protected void executeBatch(BatchRequest batch, Customer customer) throws IOException {
        // An empty batch is skipped, so Google is not called for nothing. Errors of single
        // requests go to their callbacks; only failures of the whole batch land in the catch.
        if (batch.size() > 0) {
            try {
                batch.execute();
            } catch (GoogleJsonResponseException e) {
                if (e.getDetails() != null) {
                    handleGoogleJsonError(e.getDetails(), customer.getCustomerId());
                }

                throw e;
            }
        }
    }

    protected BatchRequest getBatch(AndroidEnterprise androidEnterprise) {
        return androidEnterprise.batch();
    }

    public void executeBatchRequests(List<AfwBatchRequest> batchRequests, AndroidEnterprise androidEnterprise,
            Customer customer) throws IOException {
        // Lists.partition returns views of the input list, so the list must not change while this
        // loop runs. Each chunk is sent in its own HTTP batch, and an exception stops the
        // remaining chunks.
        final List<List<AfwBatchRequest>> partitions = Lists.partition(batchRequests, MAX_BATCH_REQUEST_COUNT);
        for (List<AfwBatchRequest> partition : partitions) {
            BatchRequest batch = getBatch(androidEnterprise);

            for (AfwBatchRequest afwBatchRequest : partition) {
                queueRequestToBatch(afwBatchRequest.getRequest(), batch, afwBatchRequest.getCallback());
            }

            executeBatch(batch, customer);
        }
    }
}
