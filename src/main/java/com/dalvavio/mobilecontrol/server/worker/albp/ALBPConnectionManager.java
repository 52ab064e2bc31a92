package com.dalvavio.mobilecontrol.server.worker.albp;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.ManagedSecureRandom;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.jboss.logging.Logger;

/**
 * This class handles the creation of an appropriate request and http client to communicate with the activation lock
 * bypass webservice. It also evaluates the response and maps failures that might occur, i.e. connection failure or
 * read errors, to a result.
 * 
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class ALBPConnectionManager {

    @Inject
    MdmSystemConfiguration config;

    private static final Logger LOGGER = Logger.getLogger(ALBPConnectionManager.class);

    public static final String NO_MORE_DETAILS_GIVEN = "- no more details given -";
    /** Format of the orgName sent in the data body, filled with user and customer. */
    public static final String ORG_NAME = "Dalvavio Mobile - %s@%s";
    /** Fixed value sent in data field 'guid'. */
    public static final String GUID = "---";

    public static final String APNS_CERT_EXPIRED = "certificate_expired";
    public static final String APNS_CERT_REVOKED = "certificate_revoked";
    public static final String APNS_SSL_EXCEPTION = "sslhandshakeexception";

    /**
     * Request URL includes serial and product type only.
     */
    public static final int URL_MODE_SERIAL_PRODUCTTYPE = 1;
    /**
     * Request URL includes IMEI.
     */
    public static final int URL_MODE_SERIAL_PRODUCTTYPE_IMEI = 2;
    /**
     * Request URL includes both IMEI and MEID.
     */
    public static final int URL_MODE_SERIAL_PRODUCTTYPE_IMEI_MEID = 3;
    /**
     * Request URL includes MEID but no IMEI.
     */
    public static final int URL_MODE_SERIAL_PRODUCTTYPE_MEID = 4;

    /**
     * URL modes to try, one after the other, as long as the webservice answers with 'not found'.<br>
     * <br>
     * So the order:<br>
     * 1. URL_MODE_SERIAL_PRODUCTTYPE<br>
     * 2. URL_MODE_SERIAL_PRODUCTTYPE_IMEI<br>
     * 3. URL_MODE_SERIAL_PRODUCTTYPE_MEID<br>
     * 4. URL_MODE_SERIAL_PRODUCTTYPE_IMEI_MEID
     */
    public static final List<Integer> ACTIVE_URL_MODES = Arrays.asList(URL_MODE_SERIAL_PRODUCTTYPE,
            URL_MODE_SERIAL_PRODUCTTYPE_IMEI, URL_MODE_SERIAL_PRODUCTTYPE_MEID,
            URL_MODE_SERIAL_PRODUCTTYPE_IMEI_MEID);

    /**
     * Creates a post request with appropriate url and request body, to communicate with the ALBP webservice. Tries to
     * clear the components activation lock.
     * 
     * @param serial
     *            Serial of device or component to clear.
     * @param productType
     *            Product type of device or component to clear.
     * @param escrowKey
     *            Stored escrow key from the Apple MDM server.
     * @param keystore
     *            Keystore object loaded from the Apple push certificate (requires the private key of the certificate).
     * @param keystorePassword
     *            Password of the keystore. It is cleared when this method returns.
     * @param sslTrustStore
     *            Keystore containing the external trust certificates (will be added to the TrustManager in the
     *            generateHttpClient method).
     * @param proxy
     *            Proxy {@link java.net.Proxy} to use for connection to the ALBP webservice.
     * @param devicesIMEI
     *            Optional, the IMEI of the device.
     * @param devicesMEID
     *            Optional, the MEID of the device.
     * @param customer
     *            The customer's name to be set in the data body.
     * @param user
     *            The user to be set in the data body.
     * @throws ALBPConnectionException
     * @return The result {@link ALBPServiceResult}.
     */
    public ALBPServiceResult clearActivationLock(String serial, String productType, String escrowKey, KeyStore keystore,
            char[] keystorePassword, KeyStore sslTrustStore, Proxy proxy, String devicesIMEI, String devicesMEID,
            String customer, String user) throws ALBPConnectionException {

        HttpPost post = null;
        // the client is reused for all url modes, but created only if required.
        HttpClient client = null;
        ALBPServiceResult result = null;

        LOGGER.debug("Clearing activation lock for device serial: " + serial + " productType: " + productType
                + " escrowKey set? " + StringUtils.isNotEmpty(escrowKey));

        try {
            // Order matters: the loop stops at the first mode that does not answer 404, so earlier
            // modes win when several would match.
            for (Integer urlCreationMode : ACTIVE_URL_MODES) {

                // The body is rebuilt per mode because each entity goes to its own request; an
                // empty escrow key, user or customer is not possible here since createRequestBody
                // throws, which ends up as connectionFailed.
                final UrlEncodedFormEntity bodyFormEntity = createRequestBody(escrowKey, String.format(ORG_NAME, user, customer), GUID);
                final URL albpUrl = createRequestUrl(serial, productType, devicesIMEI, devicesMEID, urlCreationMode);
                LOGGER.debug("Trying urlCreationMode " + urlCreationMode + " generated url is: '" + albpUrl + "'");

                // Built once on the first pass and reused for later modes; the key manager reads
                // the password here, before the finally block clears it.
                if (client == null) {
                    client = generateHttpClient(keystore, keystorePassword, sslTrustStore, albpUrl, proxy);
                }
                // generateHttpClient returns null for a non-https base url, so plain http is
                // refused here rather than sent.
                if (client == null) {
                    throw new ALBPConnectionException("Could not create http client for connecting to ALBP webservice.");
                }

                post = generatePostRequest(albpUrl);
                post.setHeader("Content-Type", "application/x-www-form-urlencoded");
                post.setEntity(bodyFormEntity);

                final HttpResponse response = client.execute(post);
                String resultContent = tryToGetResponse(response);
                // A status other than 200, 400, 404 or 500 throws inside the loop and is reported
                // as connectionFailed by the catch below.
                result = handleWebserviceResponse(response.getStatusLine().getStatusCode(), resultContent);

                if (ALBPServiceResult.successful.equals(result)) {
                    LOGGER.info("ALBP successful for device serial: " + serial);
                    break;
                }

                // 400, 500 and success all stop the loop; only 404 moves on to the next url mode,
                // and after the last mode the 404 result itself is returned.
                if (!ALBPServiceResult.notFoundOrEscrowKeyInvalid.equals(result)) {
                    // only a 'notFound' makes another url worth a try.
                    break;
                }
            }

        } catch (Exception e) {
            // Expired is tested before revoked, so a chain carrying both strings is reported as
            // expired.
            if (isAPNSCertificateExpiredException(e)) {
                // report a more detailed result if APNS cert is expired
                LOGGER.error(String.format("%s: %s", "APNS certificate is expired", e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                result = ALBPServiceResult.apnsCertExpired;
            } else if (isAPNSCertificateRevokedException(e)) {
                // report a more detailed result if APNS cert is revoked
                LOGGER.error(String.format("%s: %s", "APNS certificate is revoked", e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                result = ALBPServiceResult.apnsCertRevoked;
            } else {
                // any other failure is reported as result, not as exception
                LOGGER.error(String.format("%s: %s", "Could not send remove activation lock request for device serial "
                        + serial, e.getMessage()));
                LOGGER.error("Stacktrace of caught error", e);
                result = ALBPServiceResult.connectionFailed;
            }
        } finally {
            // The caller's password array is wiped on every path, success or failure, so it cannot
            // be reused after this call.
            CommonUtilities.clearCharArrays(keystorePassword);

            // Only the last post is released; earlier posts from previous modes share the reused
            // client.
            if (post != null) {
                post.releaseConnection();
            }
        }

        // Never null once the loop ran: every path through the loop or the catch sets a result.
        return result;
    }

    /**
     * Try to read out the response from ALBP service. Any errors will be ignored and caught internally and result in a
     * string "- no more details given -". The function should only be used for optional details in error messages.
     * 
     * @param response
     *            HTTP response from ALBP service.
     * @return The result content (message body from server) or a default string "- no more details given -"
     */
    private String tryToGetResponse(HttpResponse response) {
        // Default returned when the entity is null or unreadable, so callers always get a non-null
        // string.
        String resultContent = NO_MORE_DETAILS_GIVEN;
        try (BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),
                StandardCharsets.UTF_8))) {
            resultContent = IOUtils.toString(rd);
        } catch (Exception e) {
            // as this is just to make error messages a bit more details, we just log the error and continue
            // with default string.
            LOGGER.error(String.format("%s: %s", "could not read out ALBP response entity", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }
        return resultContent;
    }

    /**
     * Generate a http post request with given url.
     * 
     * @param albpUrl
     *            Url to use as part of the request.
     * @return The http post request for the ALBP webservice.
     */
    public HttpPost generatePostRequest(URL albpUrl) {
        return new HttpPost(albpUrl.toString());
    }

    /**
     * Generate a http client with given keystore and proxy information, if url uses https protocol.
     * 
     * @param keystore
     *            Keystore object loaded from the Apple push certificate (requires the private key of the
     *            certificate).
     * @param keystorePassword
     *            Password of the Apple push certificate keystore.
     * @param sslTrustStore
     *            Keystore containing the external trust certificates (will be added to the TrustManager).
     * @param albpUrl
     *            Url of the ALBP webservice, to check for 'https' protocol. If the url is not secured, the return
     *            parameter {@link HttpClient} remains null.
     * @param proxy
     *            Proxy {@link java.net.Proxy} to use for connection to the ALBP webservice.
     * @return The http client to use for ALBP webservice connection.
     * @throws KeyStoreException
     * @throws ALBPConnectionException
     * @throws UnrecoverableKeyException
     * @throws KeyManagementException
     * @throws NoSuchAlgorithmException
     */
    public HttpClient generateHttpClient(KeyStore keystore, char[] keystorePassword, KeyStore sslTrustStore,
            URL albpUrl, Proxy proxy) throws NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException,
                    KeyManagementException, ALBPConnectionException {
        CloseableHttpClient client = null;

        // Anything but https yields null, and the caller treats null as a failure. A null url also
        // yields null.
        if (albpUrl != null && albpUrl.getProtocol().startsWith("https")) {
            HttpHost httpHostProxy = null;
            // Only HTTP proxies are passed on; DIRECT or SOCKS proxies leave the client without a
            // proxy. The proxy itself must not be null.
            if (proxy.type() == Proxy.Type.HTTP) {
                if (!(proxy.address() instanceof InetSocketAddress)) {
                    throw new ALBPConnectionException("Unable to handle non-Inet proxy address: " + proxy.address());
                }

                final InetSocketAddress isa = (InetSocketAddress) proxy.address();
                // Uses the host name rather than the resolved address, so the proxy name is sent
                // on to the client.
                httpHostProxy = new HttpHost(isa.getHostName(), isa.getPort());
            }

            final KeyManagerFactory keyManagerFactory = KeyManagerFactory
                    .getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The push certificate's private key becomes the client certificate for mutual TLS.
            keyManagerFactory.init(keystore, keystorePassword);

            final TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null trust store makes the factory fall back to the JVM default trust anchors.
            trustManagerFactory.init(sslTrustStore);

            final SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(),
                    ManagedSecureRandom.getInstance());

            // Configured timeouts are in seconds and are turned into milliseconds here, e.g. 30
            // becomes 30000.
            client = HttpClientBuilder.create().setSSLSocketFactory(new SSLConnectionSocketFactory(context))
                    .setProxy(httpHostProxy)
                    .setDefaultRequestConfig(RequestConfig.custom()
                            .setConnectTimeout(config.getCoreHttpConnectTimeout() * 1000)
                            .setConnectionRequestTimeout(config.getCoreHttpConnectTimeout() * 1000)
                            .setSocketTimeout(config.getCoreHttpReadTimeout() * 1000).build())
                    .build();
        }

        return client;
    }

    /**
     * Uses the response code from the webservice to evaluate the result of the call. Code
     * {@value HttpURLConnection#HTTP_OK} means a successful escrow key usage. Code
     * {@value HttpURLConnection#HTTP_NOT_FOUND} means the device was not found or the escrow key is invalid. Codes
     * {@value HttpURLConnection#HTTP_BAD_REQUEST} and {@value HttpURLConnection#HTTP_INTERNAL_ERROR} point to errors
     * within our application or server side errors.
     * 
     * @param responseCode
     *            HTTP response code from ALBP service.
     * @param responseBody
     *            http response text from the webservice, logged together with the response code.
     * @return The result {@link ALBPServiceResult}.
     * @throws IOException
     * @throws ALBPConnectionException
     *             If the response code is none of the handled ones.
     */
    public ALBPServiceResult handleWebserviceResponse(int responseCode, String responseBody) throws IOException,
            ALBPConnectionException {
        ALBPServiceResult result;
        String messageTemplate = "response from ALBP service :'%s', code was: %s";

        // 200 is logged at debug, 404 at info since it only moves on to the next mode, and 400/500
        // at error.
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                result = ALBPServiceResult.successful;
                LOGGER.debug(String.format(messageTemplate, responseBody, responseCode));
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                result = ALBPServiceResult.badRequest;
                LOGGER.error(String.format(messageTemplate, responseBody, responseCode));
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                result = ALBPServiceResult.notFoundOrEscrowKeyInvalid;
                LOGGER.info(String.format(messageTemplate, responseBody, responseCode));
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                result = ALBPServiceResult.serverError;
                LOGGER.error(String.format(messageTemplate, responseBody, responseCode));
                break;
            // Unhandled codes are thrown instead of mapped, so that the caller reports them as
            // connectionFailed.
            default:
                throw new ALBPConnectionException("received unknown response from ALBP service :'" + responseBody
                        + "', code was: " + responseCode);
        }
        return result;
    }

    /**
     * Creates a URL from the configured base url and device info.
     * 
     * @param serial
     *            Serial of device or component to clear.
     * @param productType
     *            Product type of device or component to clear.
     * @return URL for the webservice call.
     * @throws ALBPConnectionException
     */
    public URL createRequestUrl(String serial, String productType) throws ALBPConnectionException {
        // Shortcut for mode 1, which appends neither imei nor meid.
        return createRequestUrl(serial, productType, null, null, URL_MODE_SERIAL_PRODUCTTYPE);
    }

    /**
     * Creates a URL from the configured base url and device info.
     * 
     * @param serial
     *            Serial of device or component to clear.
     * @param productType
     *            Product type of device or component to clear.
     * @param devicesIMEI
     *            Devices IMEI. Only included, if creation mode is {@link #URL_MODE_SERIAL_PRODUCTTYPE_IMEI} or
     *            {@link #URL_MODE_SERIAL_PRODUCTTYPE_IMEI_MEID}.
     * @param devicesMEID
     *            Devices MEID. Only included, if creation mode is {@link #URL_MODE_SERIAL_PRODUCTTYPE_MEID} or
     *            {@link #URL_MODE_SERIAL_PRODUCTTYPE_IMEI_MEID}.
     * @param urlCreationMode
     *            Mode for creating the url. If mode is {@link #URL_MODE_SERIAL_PRODUCTTYPE}, neither 'imei' nor 'meid'
     *            will be appended. Otherwise the parameters belonging to the mode are appended encoded, skipping those
     *            with null/empty value.
     * @return URL for the webservice call.
     * @throws ALBPConnectionException
     */
    public URL createRequestUrl(String serial, String productType, String devicesIMEI, String devicesMEID,
            int urlCreationMode) throws ALBPConnectionException {
        StringBuilder query = new StringBuilder();

        try {
            // The configured base url must not already hold a query, since "?serial=" is added
            // directly after it.
            query.append(config.getCoreAppleActivationLockBypassUrl());
            query.append("?serial=");
            // A null serial or productType makes the encoder throw, which is rethrown as
            // ALBPConnectionException.
            query.append(URLEncoder.encode(serial, StandardCharsets.UTF_8.name()));
            query.append("&productType=");
            query.append(URLEncoder.encode(productType, StandardCharsets.UTF_8.name()));

            // If the IMEI is empty, mode 2 builds the same url as mode 1, and the same request is
            // sent again.
            if (StringUtils.isNotEmpty(devicesIMEI)
                    && (URL_MODE_SERIAL_PRODUCTTYPE_IMEI == urlCreationMode
                            || URL_MODE_SERIAL_PRODUCTTYPE_IMEI_MEID == urlCreationMode)) {
                query.append("&imei=");
                query.append(URLEncoder.encode(devicesIMEI, StandardCharsets.UTF_8.name()));
            }

            if (StringUtils.isNotEmpty(devicesMEID)
                    && (URL_MODE_SERIAL_PRODUCTTYPE_MEID == urlCreationMode
                            || URL_MODE_SERIAL_PRODUCTTYPE_IMEI_MEID == urlCreationMode)) {
                query.append("&meid=");
                query.append(URLEncoder.encode(devicesMEID, StandardCharsets.UTF_8.name()));
            }

            // A base url that is missing or has no protocol fails here and becomes
            // ALBPConnectionException.
            final URL requestUrl = new URL(query.toString());
            return requestUrl;

        } catch (Exception e) {
            throw new ALBPConnectionException("Could not create request url", e);
        }
    }

    /**
     * Creates a post body encoded with application/x-www-form-urlencoded data, containing the escrow key from the Apple
     * MDM server, the organization name and the guid. Should be created and used together with a URL from same
     * service call.
     * 
     * @param escrowKey
     *            Stored escrow key from the Apple MDM server.
     * @param orgName
     *            Organization name where the device is enrolled, must not be empty.
     * @param guid
     *            Value for the 'guid' field, must not be empty.
     * @return Form entity for the webservice call.
     * @throws UnsupportedEncodingException
     * @throws ALBPConnectionException
     *             If any of the attributes is null or empty.
     */
    public UrlEncodedFormEntity createRequestBody(String escrowKey, String orgName, String guid)
            throws UnsupportedEncodingException, ALBPConnectionException {

        // Covers null as well as empty values.
        if (StringUtils.isAnyEmpty(escrowKey, orgName, guid)) {
            throw new ALBPConnectionException("Request body needs all three attributes to be not null or empty.");
        }

        final List<NameValuePair> bodyParameters = new ArrayList<NameValuePair>();
        // Values are url-encoded here and encoded once more by UrlEncodedFormEntity, so the body
        // carries them double-encoded, e.g. "@" becomes "%2540".
        bodyParameters.add(new BasicNameValuePair("escrowKey", URLEncoder.encode(escrowKey, StandardCharsets.UTF_8.name())));
        bodyParameters.add(new BasicNameValuePair("orgName", URLEncoder.encode(orgName, StandardCharsets.UTF_8.name())));
        bodyParameters.add(new BasicNameValuePair("guid", URLEncoder.encode(guid, StandardCharsets.UTF_8.name())));

        final UrlEncodedFormEntity bodyFormEntity = new UrlEncodedFormEntity(bodyParameters);
        return bodyFormEntity;
    }

    /**
     * Check if exceptions content contains the string "sslhandshakeexception" with "certificate_expired"
     * 
     * @param t
     *            Exception to be checked for expired APNS cert error (and extract cause if existent).
     * @return True if "sslhandshakeexception" with "certificate_expired" is in exception or its cause, else false
     */
    public boolean isAPNSCertificateExpiredException(Throwable t) {
        // Matches on the class name text, e.g. "class javax.net.ssl.SSLHandshakeException"
        // lowercased, plus the raw message. A matching class whose message is null throws
        // NullPointerException. Causes are followed recursively down to the root.
        return (t.getClass().toString().toLowerCase().contains(APNS_SSL_EXCEPTION)
                && t.getMessage().contains(APNS_CERT_EXPIRED)) || (t.getCause() != null && isAPNSCertificateExpiredException(t.getCause()));
    }

    /**
     * Check if exceptions content contains the string "sslhandshakeexception" with "certificate_revoked"
     * 
     * @param t
     *            Exception to be checked for revoked APNS cert error (and extract cause if existent).
     * @return True if "sslhandshakeexception" with "certificate_revoked" is in exception or its cause, else false
     */
    public boolean isAPNSCertificateRevokedException(Throwable t) {
        // Same matching as the expired check, but against the revoked marker string.
        return (t.getClass().toString().toLowerCase().contains(APNS_SSL_EXCEPTION)
                && t.getMessage().contains(APNS_CERT_REVOKED)) || (t.getCause() != null && isAPNSCertificateRevokedException(t.getCause()));
    }
}
