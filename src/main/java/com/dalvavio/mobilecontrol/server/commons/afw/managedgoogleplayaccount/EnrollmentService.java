/*
 * Binds a customer to a Managed Google Play enterprise through a remote enrollment service, and
 * unbinds it again. requestSignUpUrl fetches a redirect URL and stores a completion token.
 * completeSignUp later sends that token with the enterprise token, then stores the returned
 * enterprise id and service account data. Every call to the service goes through sendRequest,
 * which serializes, signs and POSTs the request and expects HTTP 200; unenrollAfw removes the
 * binding and wipes all "android.afw.%" properties. Service account keys are replaced through the
 * Android Enterprise API, after which other keys are deleted in a batch. Each step that needs the
 * customer-specific key generates it and wipes it in a finally block.
 */
package com.dalvavio.mobilecontrol.server.commons.afw.managedgoogleplayaccount;

import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.http.HttpHeaders;
import com.google.api.services.androidenterprise.AndroidEnterprise;
import com.google.api.services.androidenterprise.model.ServiceAccountKey;
import com.google.api.services.androidenterprise.model.ServiceAccountKeysListResponse;
import com.dalvavio.mobilecontrol.server.commons.afw.AFWOperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.afw.AbstractAndroidForWorkConnectionManager;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwAppDAO;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentSettingsDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyType;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.RetryHandler;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionException;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.SignatureTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertTools;
import com.dalvavio.mobilecontrol.server.commons.user.UserDAO;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;

/**
 * Methods run without a transaction by default, and the public entry points opt into REQUIRED.
 * Calls between methods of this bean are direct Java calls, so they bypass the container and run
 * inside the caller's transaction.
 */
@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class EnrollmentService extends AbstractAndroidForWorkConnectionManager {

    protected static final Logger LOGGER = Logger.getLogger(EnrollmentService.class);

    // This key and the four keys below are the JSON field names that parseAndSetServiceAccountData
    // reads from the service account data.
    public static final String SERVICE_ACCOUNT_PROPERTY = "client_email";

    public static final String AFW_PROJECT_ID = "project_id";

    public static final String AFW_PRIV_KEY_ID = "private_key_id";

    public static final String AFW_PRIV_KEY = "private_key";

    public static final String AFW_CLIENT_ID = "client_id";

    // Only connecting is bounded; sendRequest sets no read timeout.
    public static final int CONNECT_TIMEOUT_MS = 5000;
    // Carries the Base64 signature of the exact request body bytes that sendRequest writes.
    public static final String HEADER_PARAM_SIGNATURE = "x-mdm-signature";

    // Only OKAY is tested in this class. Any other status makes the calling method throw with the
    // status and the service's error message.
    public static final int SIGNATURE_FAILED = -1;
    public static final int REPLAY_ATTACK_CHECK_FAILED = -2;
    public static final int DOMAIN_ALREADY_ENROLLED = -3;
    public static final int GIVEN_DATA_INCORRECT = -4;
    public static final int INTERNAL_SERVER_ERROR = -5;
    public static final int OKAY = 0;
    @Inject
    protected MdmSystemConfiguration config;

    @Inject
    protected HttpConnectionFactory httpConnFactory;

    @Inject
    protected CustomerDAO customerDAO;

    @Inject
    protected UserDAO userDAO;

    @Inject
    protected ApprovedAfwAppDAO approvedAfwAppDAO;

    @Inject
    protected RetryHandler retryHandler;

    @Inject
    protected AndroidAutoEnrollmentSettingsDAO androidAutoEnrollmentSettingsDAO;

    // Handed to the base class through getEventQueue.
    @Inject
    @OnPremEvent
    @CentralEvent
    protected Event<EventData> eventDataEvents;

    // Must run before completeSignUp, which loads the certificate created here and sends the
    // completion token stored here. The token is stored only when the service answers OKAY; on any
    // failure it throws and changes no token.
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public String requestSignUpUrl(Long customerId, String callbackUrl) throws AFWOperationFailedException {
        LOGGER.debug("requestSignUpUrl()");

        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);

        // Generated before the try so the finally block can wipe it even when creating or loading
        // the certificate fails.
        byte[] encryptionKey = config.generateCustomerSpecificKey(customer.getCustomerId());
        SignUpRedirectUrlRequest request;
        try {
            // completeSignUp only loads this certificate, so this creation step has to happen in
            // this method first.
            CustomerUtils.createSignatureCertificateIfNecessary(customer, config);
            X509Certificate signatureCert = CustomerUtils.getCustomerSignatureCertificate(customer, encryptionKey);
            request = new SignUpRedirectUrlRequest(signatureCert.getEncoded());
        } catch (GeneralSecurityException e) {
            throw new AFWOperationFailedException("could not create signature certificate for " + customer, e);
        } finally {
            CommonUtilities.clearByteArrays(encryptionKey);
        }

        fillBaseRequestData(request, customer);
        request.setCustomerName(customer.getName());
        request.setCallbackUrl(callbackUrl);
        // Transport errors and non-200 HTTP codes already throw inside sendRequest; the status
        // check below handles errors the service reports inside a 200 body.
        SignUpRedirectUrlResponse response = sendRequest(request, SignUpRedirectUrlResponse.class, "/signUp", customer);

        if (response.getStatus() != OKAY) {
            throw new AFWOperationFailedException("failed to get sign up redirect url from afw enrollment service. Error code is "
                    + response.getStatus() + ". Reason: " + response.getErrorMessage());
        } else {
            // completeSignUp reads this property back and sends it as the completion token.
            customer.setProperty("android.afw.signUpCompletionToken", response.getCompletionToken());
            return response.getSignUpRedirectUrl();
        }
    }

    // Returns at once without contacting the service if the customer already has an enterprise id,
    // so repeated calls after success do nothing. The enterprise token is set on the customer
    // before any remote call is made.
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void completeSignUp(Long customerId, String enterpriseToken) throws AFWOperationFailedException {
        LOGGER.debug("completeSignUp()");

        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        final String enterpriseId = customer.getPropertyValue("android.afw.enterpriseId");
        if (StringUtils.isNotBlank(enterpriseId)) {
            return;
        }
        customer.setProperty("android.afw.enterpriseToken", enterpriseToken);

        CompleteSignUpRequest request = new CompleteSignUpRequest();
        byte[] encryptionKey = config.generateCustomerSpecificKey(customer.getCustomerId());
        try {
            X509Certificate signatureCert = CustomerUtils.getCustomerSignatureCertificate(customer, encryptionKey);
            request.setPublicKey(signatureCert.getEncoded());
        } catch (GeneralSecurityException e) {
            throw new AFWOperationFailedException("could not load customers signature certificate", e);
        } finally {
            CommonUtilities.clearByteArrays(encryptionKey);
        }

        fillBaseRequestData(request, customer);

        request.setEnterpriseToken(enterpriseToken);
        request.setCustomerName(customer.getName());
        // Read from the property set by requestSignUpUrl; if that never succeeded for this
        // customer, the property was never set.
        request.setCompletionToken(customer.getPropertyValue("android.afw.signUpCompletionToken"));
        CompleteSignUpResponse response = sendRequest(request, CompleteSignUpResponse.class, "/completeSignUp", customer);

        if (response.getStatus() != OKAY) {
            throw new AFWOperationFailedException("could not complete afw sign up. Error code is "
                    + response.getStatus() + ". Reason: " + response.getErrorMessage());
        } else {
            LOGGER.debug("AFW sign up complete");
            // Once this property is set, the guard at the top makes later calls return early,
            // until unenrollAfw deletes it again.
            customer.setProperty("android.afw.enterpriseId", response.getEnterpriseId());
            customer.setProperty("android.afw.enrollmentType", "Managed Google Accounts");
            // Stores the service account's email, project, client and key id, plus the encrypted
            // private key.
            parseAndSetServiceAccountData(customer, new String(response.getEsaData(), StandardCharsets.UTF_8));

        }
    }

    // Loads the customer with its properties and delegates; the inner call is direct, so it shares
    // this transaction.
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void unenrollAfw(Long customerId) throws AFWOperationFailedException {
        LOGGER.debug("unenrollAfw()");

        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        unenrollAfw(customer);
    }

    // Local cleanup runs only after the service answers OKAY; on any failure the method throws and
    // the customer keeps every property.
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void unenrollAfw(Customer customer) throws AFWOperationFailedException {
        LOGGER.debug("unenrollAfw()");

        UnenrollRequest request = new UnenrollRequest();
        fillBaseRequestData(request, customer);
        request.setEnterpriseId(customer.getPropertyValue("android.afw.enterpriseId"));

        // Must come after fillBaseRequestData, because it overwrites the server FQDN and customer
        // id that method set.
        setOriginalAfwBindingPropertiesIfCustomerIsCentralMigrated(request, customer);

        UnenrollResponse response = sendRequest(request, UnenrollResponse.class, "/unenrollV2", customer);

        if (response.getStatus() != OKAY) {
            throw new AFWOperationFailedException("failed to unenroll AFw customer " + customer + ". Error code is "
                    + response.getStatus() + ". Reason: " + response.getErrorMessage());
        } else {
            // The "%" wildcard matches every property starting with "android.afw.". That covers
            // the enterprise id and the sign-up tokens, so completeSignUp no longer returns early.
            customerDAO.deleteAllPropertiesLike(customer.getCustomerId(), "android.afw.%");
            userDAO.deleteUserProperties(customer.getCustomerId(), Arrays.asList("google_user_id", "google_user_account_identifier"));
            approvedAfwAppDAO.deleteAllForCustomer(customer.getCustomerId(), "system");
            androidAutoEnrollmentSettingsDAO.cleanUpKmeAndZeroTouchOnAfwUnbind(customer);
        }
    }

    // Restores the binding identifiers recorded for a migrated customer. A blank FQDN keeps the
    // current server URL. The customer id replaces the current one only if it is all digits: "42"
    // becomes 42, while "42a", blank or null keep the current id.
    protected void setOriginalAfwBindingPropertiesIfCustomerIsCentralMigrated(UnenrollRequest requestJson, Customer customer) {
        String originalServerFqdn = customer.getPropertyValue("android.afw.customerBindingOriginalServerFqdn");
        if (StringUtils.isNotBlank(originalServerFqdn)) {
            requestJson.setServerFqdn(originalServerFqdn);
        }

        String originalCustomerId = customer.getPropertyValue("android.afw.customerBindingOriginalCustomerId");
        if (NumberUtils.isDigits(originalCustomerId)) {
            requestJson.setCustomerId(NumberUtils.toLong(originalCustomerId));
        }
    }

    // Records the email, then replaces the service account key through recreateServiceAccount.
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void onCompleteEnrollment(Long customerId, String afwUsedEmail) throws AFWOperationFailedException {
        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        customer.setProperty("android.afw.used.email", afwUsedEmail);
        recreateServiceAccount(customer);

    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void recreateServiceAccount(Long customerId) throws AFWOperationFailedException {
        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        recreateServiceAccount(customer);
    }

    // Creates a new key of type "googleCredentials" and stores its data on the customer, which
    // makes its id the active privateKeyId. Only then does it schedule deletion of the other keys,
    // configured with times(3) and a 5000 ms delay. If deletion ran before the id was updated, it
    // would keep the old key and delete the new one. An IOException from building the client or
    // inserting the key is wrapped in AFWOperationFailedException.
    public void recreateServiceAccount(Customer customer) throws AFWOperationFailedException {
        LOGGER.debug("recreateServiceAccount()");

        try {
            AndroidEnterprise androidEnterprise = buildAndroidEnterprise(customer);
            ServiceAccountKey newAccount = new ServiceAccountKey();
            newAccount.setType("googleCredentials");
            String enterpriseId = customer.getPropertyValue("android.afw.enterpriseId");
            AndroidEnterprise.Serviceaccountkeys.Insert insert = androidEnterprise.serviceaccountkeys().insert(enterpriseId, newAccount);
            ServiceAccountKey createdAccount = executeRequest(insert, customer);
            parseAndSetServiceAccountData(customer, createdAccount.getData());
            LOGGER.debug("new service account created");

            retryHandler.retry().times(3).delay(5000L).executeDelayed(() -> deleteUnusedServiceAccountKeys(customer.getCustomerId()));
        } catch (IOException e) {
            throw new AFWOperationFailedException("could not re-create AFW service account for " + customer
                    + ". [" + e.getMessage() + "]", e);
        }
    }

    // Reloads the customer, lists the enterprise's keys and deletes every key whose id differs
    // from privateKeyId. For keys A, B and C with B active, it deletes A and C. If privateKeyId is
    // null, no id equals it, so every listed key is deleted.
    protected void deleteUnusedServiceAccountKeys(Long customerId) throws IOException {
        LOGGER.debug("deleteUnusedServiceAccountKeys()");

        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);

        try {
            AndroidEnterprise androidEnterprise = buildAndroidEnterprise(customer);
            String enterpriseId = customer.getPropertyValue("android.afw.enterpriseId");
            String activeServiceAccountId = customer.getPropertyValue("android.afw.privateKeyId");
            AndroidEnterprise.Serviceaccountkeys.List listServiceAccounts = androidEnterprise.serviceaccountkeys().list(enterpriseId);
            ServiceAccountKeysListResponse listResponse = executeRequest(listServiceAccounts, customer);
            List<String> unusedServiceAccounts = listResponse.getServiceAccountKey().stream()
                    .filter(account -> !account.getId().equals(activeServiceAccountId))
                    .map(account -> account.getId())
                    .collect(Collectors.toList());
            LOGGER.debug("found " + unusedServiceAccounts.size() + " unused service accounts for " + customer);

            // Each delete is queued into one batch instead of being sent on its own, and all of
            // them run in the single executeBatch call below.
            BatchRequest batch = getBatch(androidEnterprise);
            for (String unusedAccount : unusedServiceAccounts) {
                queueRequestToBatch(androidEnterprise.serviceaccountkeys().delete(enterpriseId, unusedAccount), batch,
                        new DeleteServiceAccountsCallback(customer.getCustomerId(), unusedAccount));
            }
            executeBatch(batch, customer);
        } catch (IOException e) {
            // Logged and then rethrown, so the retry handler in recreateServiceAccount sees the
            // failure.
            LOGGER.error("could not delete unused AFW service accounts for " + customer + ". [" + e.getMessage() + "]");
            throw e;
        }
    }

    // Parses the JSON into a string map and throws if the map is empty. A missing individual field
    // yields null from get and is stored as such. Four values are stored as plain properties. The
    // private key is parsed from PKCS#8 PEM, re-encoded, AES-encrypted with the customer key and
    // stored as an internal property.
    protected void parseAndSetServiceAccountData(Customer customer, String data) throws AFWOperationFailedException {
        Map<String, String> parsedData = JSONTools.mapFromJson(data, String.class, String.class);
        if (parsedData.isEmpty()) {
            throw new AFWOperationFailedException("could not parse AFW service account data");
        }
        customer.setProperty("android.afw.serviceAccount", parsedData.get(SERVICE_ACCOUNT_PROPERTY));
        customer.setProperty("android.afw.projectId", parsedData.get(AFW_PROJECT_ID));
        customer.setProperty("android.afw.clientId", parsedData.get(AFW_CLIENT_ID));
        customer.setProperty("android.afw.privateKeyId", parsedData.get(AFW_PRIV_KEY_ID));
        final String privKeyPem = parsedData.get(AFW_PRIV_KEY);
        // Wiped in finally whether parsing or encryption succeeds or fails.
        byte[] encryptionKey = config.generateCustomerSpecificKey(customer.getCustomerId());
        try {
            PrivateKey privKey = CertTools.privateKeyFromPkcs8(privKeyPem);
            byte[] privKeyAsBytes = privKey.getEncoded();
            String encryptedAccountData = AES.encryptAndEncode(privKeyAsBytes, encryptionKey);
            customer.setProperty("android.afw.privateKey", encryptedAccountData, CustomerPropertyType.internal);
        } catch (IOException e) {
            throw new AFWOperationFailedException("could not create private key from received service account data", e);
        } catch (EncryptionException e) {
            throw new AFWOperationFailedException("could not encrypt service account data", e);
        } finally {
            CommonUtilities.clearByteArrays(encryptionKey);
        }
    }

    @Override
    public void handleGoogleJsonError(GoogleJsonError error, Long customerId) {

    }

    @Override
    public void handleGoogleIOException(IOException exception, Long customerId) {

    }

    @Override
    public CustomerDAO getCustomerDAO() {
        return customerDAO;
    }

    @Override
    public Event<EventData> getEventQueue() {
        return eventDataEvents;
    }

    // Serializes the request once, so the signed bytes and the posted bytes are identical. The key
    // is wiped right after signing, before any network I/O. A response is parsed into
    // responseClass only for HTTP 200, and the connection is disconnected on every path once
    // opened.
    protected <T extends JsonResponse> T sendRequest(JsonRequest request, Class<T> responseClass,
                                                     String requestPath, Customer customer) throws AFWOperationFailedException {
        LOGGER.debug("sendRequest()");
        byte[] encryptionKey = config.generateCustomerSpecificKey(customer.getCustomerId());
        byte[] requestBytes;
        byte[] signedRequestBytes;
        try {
            requestBytes = JSONTools.toJsonAsByteArray(request);
            signedRequestBytes = SignatureTools.signData("smc_signature", requestBytes, customer, encryptionKey);
        } catch (SignatureException e) {
            throw new AFWOperationFailedException("could not sign enrollment request [" + e.getMessage() + "]", e);
        } finally {
            CommonUtilities.clearByteArrays(encryptionKey);
        }
        HttpURLConnection connection = null;

        try {
            connection = httpConnFactory.openHttpConnection(config.getAFWServiceUrl() + requestPath, false,
                    "mdm-service.example (example certificate authority)", "CN=mdm-service.example");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            // Required before getOutputStream, which otherwise throws ProtocolException.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestMethod("POST");
            connection.setRequestProperty(HEADER_PARAM_SIGNATURE, Base64.encodeBase64String(signedRequestBytes));

            connection.getOutputStream().write(requestBytes);

            // Sends the written body and reads the HTTP status line.
            int statusCode = connection.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new AFWOperationFailedException("received unexpected http status code from afw enrollment service. status code is " + statusCode);
            } else {
                byte[] responseData = IOUtils.toByteArray(connection.getInputStream());
                return JSONTools.fromJson(responseData, responseClass);
            }
        } catch (HttpConnectionException | IOException e) {
            throw new AFWOperationFailedException("could not read response from afw enrollment service[" + e.getMessage() + "]",
                    e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Every request built in this class passes through here. It stamps the current time in
    // milliseconds, the customer id, and the customer's server URL as serverFqdn.
    protected void fillBaseRequestData(JsonRequest request, Customer customer) {
        request.setTimeStamp(System.currentTimeMillis());
        request.setCustomerId(customer.getCustomerId());
        request.setServerFqdn(config.getCustomerizedServerUrl(customer));
    }

    @Override
    protected MdmSystemConfiguration getMdmSystemConfiguration() {
        return config;
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    /**
     * An implementation of {@link JsonBatchCallback} to remove service account keys.
     * It does not handle failures other than logging them.
     */
    protected static class DeleteServiceAccountsCallback extends JsonBatchCallback<Void> {

        /**
         * Both values are used only in the log messages below.
         */
        private Long customerId;
        private String serviceAccountkey;

        /**
         * Takes a primitive long, which is autoboxed into the Long field.
         */
        public DeleteServiceAccountsCallback(long customerId, String serviceAccountkey) {
            this.customerId = customerId;
            this.serviceAccountkey = serviceAccountkey;
        }

        @Override
        public void onSuccess(Void value, HttpHeaders httpHeaders) throws IOException {
            LOGGER.debug("successfully removed unused service accounts for customer with id " + customerId);
        }

        /**
         * Only logs and does not throw, so a key that fails to delete is left in place.
         */
        @Override
        public void onFailure(GoogleJsonError error, HttpHeaders httpHeaders) throws IOException {
            LOGGER.error("could not remove unused service accounts  with id + \"" + serviceAccountkey
                    + "\" for customer with id " + customerId);
        }
    }
}
