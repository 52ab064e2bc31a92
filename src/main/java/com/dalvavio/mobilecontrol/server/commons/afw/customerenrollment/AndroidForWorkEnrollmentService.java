/*
 * Binds a customer to a remote Android for Work enrollment service and releases that binding,
 * through signed JSON POST requests. Both flows build a request object from customer data and
 * configuration, serialize it once with Jackson and sign those bytes with SignatureTools, using
 * the customer and a customer-specific key. They then send the body with the Base64 signature in a
 * header and read a JSON response whose status field picks success or an exception. After a
 * successful enroll the binding data is stored as internal customer properties. After a successful
 * unenroll those properties are deleted, together with related user properties, approved apps and
 * auto-enrollment settings.
 */
package com.dalvavio.mobilecontrol.server.commons.afw.customerenrollment;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.dalvavio.mobilecontrol.server.commons.afw.AFWOperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwAppDAO;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentSettingsDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyType;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionException;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.tools.SignatureTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertTools;
import com.dalvavio.mobilecontrol.server.commons.user.UserDAO;

import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;

/**
 * Stateless bean service for Google Android for work customer enrollment
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({
    DebugMethodCallInterceptor.class,
    ServiceExceptionInterceptor.class
})
public class AndroidForWorkEnrollmentService {

    protected static final Logger LOGGER = Logger
            .getLogger(AndroidForWorkEnrollmentService.class);

    // Used in openHttpConnection as the connect timeout: 5000 ms is five seconds before a
    // connection attempt fails.
    public static final int CONNECT_TIMEOUT_MS = 5000;

    // Header that carries the Base64 form of the signature over the exact JSON bytes written as
    // the request body.
    public static final String HEADER_PARAM_SIGNATURE = "x-mdm-signature";

    // Status values the remote service puts in the response's status field. This class compares
    // only OKAY, DOMAIN_ALREADY_ENROLLED and GIVEN_DATA_INCORRECT; any other non-zero value, such
    // as -1 or -5, ends as an AFWOperationFailedException.
    public static final int SIGNATURE_FAILED = -1;

    public static final int REPLAY_ATTACK_CHECK_FAILED = -2;

    public static final int DOMAIN_ALREADY_ENROLLED = -3;

    public static final int GIVEN_DATA_INCORRECT = -4;

    public static final int INTERNAL_SERVER_ERROR = -5;

    public static final int OKAY = 0;

    // Supplies the customer-specific key, the core server FQDN sent in requests and the base URL
    // of the enrollment service.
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
    protected AndroidAutoEnrollmentSettingsDAO androidAutoEnrollmentSettingsDAO;

    // Runs in a new transaction, so the stored binding properties commit apart from any caller
    // transaction. The remote call happens first, and local properties are written only once the
    // service returns status OKAY; on any failure nothing is stored.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void enrollCustomer(Long customerId, String domain, String email,
                               String serviceAccount, String projectId, String privKeyId, String privKeyPem,
                               String clientId, String enrollmentToken)
            throws AFWOperationFailedException, AFWDomainAlreadyEnrolledException,
            AFWIncorrectDataException {
        LOGGER.debug("enrollCustomer()");

        // Loads the customer together with its customerProperties attribute, which the certificate
        // lookup and setProperty calls below read and change.
        Customer customer = customerDAO.getById(customerId,
                Customer_.customerProperties);
        // Per-customer key for certificate access, signing and encryption; it is wiped in the
        // finally block, so it must not be kept past this method.
        byte[] encryptionKey = config.generateCustomerSpecificKey(customerId);
        HttpURLConnection connection = null;
        try {

            // Must run before getCustomerSignatureCertificate and signData, which need the
            // certificate to exist.
            CustomerUtils.createSignatureCertificateIfNecessary(customer, config);

            EnrollCustomerRequestJson requestJson = new EnrollCustomerRequestJson();

            // Parsing the PEM key before any network call means a malformed key fails the method
            // without contacting the service.
            PrivateKey privKey = CertTools.privateKeyFromPkcs8(privKeyPem);
            byte[] privKeyAsBytes = privKey.getEncoded();
            X509Certificate signatureCert = CustomerUtils.getCustomerSignatureCertificate(customer,
                    encryptionKey);
            requestJson.setEnrollmentToken(enrollmentToken);
            // The DER encoding of the customer's signature certificate, which pairs with the
            // signature sent in the header.
            requestJson.setPublicKey(signatureCert.getEncoded());
            requestJson.setServiceAccount(serviceAccount);
            requestJson.setDomain(domain);
            requestJson.setTimestamp(System.currentTimeMillis());
            requestJson.setCustomerId(customerId);
            requestJson.setCustomerName(customer.getName());
            requestJson.setServerFqdn(config.getCoreServerFqdn());

            // Serialized once: the same array is signed and then written as the body, so the
            // header signature matches the body byte for byte; serializing again for sending could
            // produce different bytes.
            byte[] jsonAsBytes = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED
                    .writeValueAsBytes(requestJson);
            byte[] signedData = SignatureTools.signData("smc_signature", jsonAsBytes,
                    customer, encryptionKey);
            // Endpoint is the configured service base URL with "/enroll" appended.
            String url = config.getAFWServiceUrl() + "/enroll";

            connection = openHttpConnection(url);
            connection.setRequestProperty(HEADER_PARAM_SIGNATURE,
                    Base64.encodeBase64String(signedData));
            // The body goes out here; getResponseCode below then completes the exchange and blocks
            // for the answer.
            connection.getOutputStream().write(jsonAsBytes);

            int statusCode = connection.getResponseCode();

            // Any HTTP status other than 200 fails before the body is read, for example 500 gives
            // "Response code is 500".
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new AFWOperationFailedException("Http connection failed. Response code is "
                        + statusCode);
            }

            EnrollCustomerResponseJson responseJson
                    = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED
                    .readValue(connection.getInputStream(), EnrollCustomerResponseJson.class);

            // Traced: status -3 raises AFWDomainAlreadyEnrolledException and -4 raises
            // AFWIncorrectDataException. Any other non-zero value, for example -1, raises
            // AFWOperationFailedException carrying that status and the service's error message.
            if (responseJson.getStatus() != OKAY) {
                if (responseJson.getStatus() == DOMAIN_ALREADY_ENROLLED) {
                    throw new AFWDomainAlreadyEnrolledException("Domain already enrolled");
                } else if (responseJson.getStatus() == GIVEN_DATA_INCORRECT) {
                    throw new AFWIncorrectDataException("Given data is incorrect");
                }
                throw new AFWOperationFailedException("Enroll customer operation failed. Status code: "
                                                                      + responseJson.getStatus() + ". Error message is \""
                                                                      + responseJson.getErrorMessage() + "\"");
            }
            
            // The parsed private key bytes are stored only in encrypted form, using the
            // customer-specific key.
            String encryptedAccountData = AES.encryptAndEncode(privKeyAsBytes, encryptionKey);

            // Binding data is saved only after a successful response; unenrollCustomer reads the
            // domain and enterpriseId back and removes every key that starts with "android.afw.".
            customer.setProperty("android.afw.domain", domain,
                    CustomerPropertyType.internal);
            customer.setProperty("android.afw.serviceAccount", serviceAccount,
                    CustomerPropertyType.internal);
            customer.setProperty("android.afw.enterpriseId", responseJson.getEnterpriseId(),
                    CustomerPropertyType.internal);
            customer.setProperty("android.afw.email", email,
                    CustomerPropertyType.internal);
            customer.setProperty("android.afw.projectId", projectId,
                    CustomerPropertyType.internal);
            customer.setProperty("android.afw.privateKeyId", privKeyId,
                    CustomerPropertyType.internal);
            customer.setProperty("android.afw.privateKey", encryptedAccountData,
                    CustomerPropertyType.internal);
            customer.setProperty("android.afw.clientId", clientId,
                    CustomerPropertyType.internal);

        } catch (AFWDomainAlreadyEnrolledException | AFWIncorrectDataException | AFWOperationFailedException e) {
            // Rethrown as is, so the catch-all below does not wrap these expected outcomes.
            throw e;
        } catch (JsonProcessingException e) {
            // Jackson write and read failures; these catches must come before the catch of
            // Exception, which would otherwise take them.
            throw new AFWOperationFailedException("error occured while processing json", e);
        } catch (GeneralSecurityException e) {
            throw new AFWOperationFailedException(
                    "error occured while operating with the signature data", e);
        } catch (EncryptionException e) {
            throw new AFWOperationFailedException("error occured while encrypting data for afw", e);
        } catch (Exception e) {
            // Catches everything else, including the HttpConnectionException from
            // openHttpConnection and I/O errors on the streams, wrapped with the cause.
            throw new AFWOperationFailedException("error occured", e);
        } finally {
            // Runs on success and failure; connection is still null if an exception came before
            // openHttpConnection returned.
            CommonUtilities.clearByteArrays(encryptionKey);
            if (null != connection) {
                connection.disconnect();
            }
        }

    }

    /**
     * Unenrolls the customer with the given id in a new transaction
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void unenrollCustomer(Long customerId) throws AFWOperationFailedException {
        // Loads the customer with its properties and delegates to the Customer overload inside a
        // new transaction.
        Customer customer = customerDAO.getById(customerId,
                Customer_.customerProperties);
        unenrollCustomer(customer);
    }

    // Joins the caller's transaction, so the local deletions below commit or roll back with it.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void unenrollCustomer(Customer customer) throws AFWOperationFailedException {
        byte[] encryptionKey = config.generateCustomerSpecificKey(customer.getCustomerId());
        HttpURLConnection connection = null;
        try {

            UnenrollCustomerRequestJson requestJson = new UnenrollCustomerRequestJson();

            requestJson.setEnterpriseId(customer
                    .getPropertyValue("android.afw.enterpriseId"));
            requestJson.setDomain(customer
                    .getPropertyValue("android.afw.domain"));
            requestJson.setTimestamp(System.currentTimeMillis());
            requestJson.setCustomerId(customer.getCustomerId());
            requestJson.setCustomerName(customer.getName());
            requestJson.setServerFqdn(config.getCoreServerFqdn());
            // Must run after the default customer id, name and FQDN are set above, or those
            // setters would overwrite the original binding values.
            setOriginalAfwBindingPropertiesIfCustomerIsCentralMigrated(requestJson, customer);

            // Same serialize-once rule as in enrollCustomer: the signed bytes are exactly the body
            // bytes.
            byte[] jsonAsBytes = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED
                    .writeValueAsBytes(requestJson);
            byte[] signedData = SignatureTools.signData("smc_signature", jsonAsBytes,
                    customer, encryptionKey);
            String url = config.getAFWServiceUrl() + "/unenroll";

            connection = openHttpConnection(url);
            connection.setRequestProperty(HEADER_PARAM_SIGNATURE,
                    Base64.encodeBase64String(signedData));
            connection.getOutputStream().write(jsonAsBytes);

            int statusCode = connection.getResponseCode();

            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new AFWOperationFailedException("Http connection failed. Response code is "
                                                              + statusCode);
            }

            UnenrollCustomerResponseJson responseJson
                    = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED
                    .readValue(connection.getInputStream(), UnenrollCustomerResponseJson.class);

            // Unenroll maps no status to a special exception; every non-zero status becomes
            // AFWOperationFailedException.
            if (responseJson.getStatus() != OKAY) {
                throw new AFWOperationFailedException("Unenroll customer operation failed. Status code: "
                                                              + responseJson.getStatus() + ". Error message is \""
                                                              + responseJson.getErrorMessage() + "\"");
            }

            // Local cleanup happens only after the service confirmed the unbinding; the LIKE
            // pattern also removes the original-binding properties read by
            // setOriginalAfwBindingPropertiesIfCustomerIsCentralMigrated.
            customerDAO.deleteAllPropertiesLike(customer.getCustomerId(),
                    "android.afw.%");
            // Removes these three user property names for the given customer id.
            userDAO.deleteUserProperties(customer.getCustomerId(), Arrays.asList(
                    "google_user_id", "google_user_account_identifier",
                    "google_user_primary_email"));
            // delete all approved apps that are no longer managed
            approvedAfwAppDAO.deleteAllForCustomer(customer.getCustomerId(),
                    "system");

            // Cleans up auto-enrollment settings tied to the now-removed binding.
            androidAutoEnrollmentSettingsDAO
                    .cleanUpKmeAndZeroTouchOnAfwUnbind(customer);

        } catch (AFWOperationFailedException e) {
            // Rethrown unchanged so the catch-all does not wrap it a second time.
            throw e;
        } catch (JsonProcessingException e) {
            throw new AFWOperationFailedException("error occured while processing json", e);
        } catch (GeneralSecurityException e) {
            throw new AFWOperationFailedException(
                    "error occured while operating with the signature data", e);
        } catch (Exception e) {
            throw new AFWOperationFailedException("error occured", e);
        } finally {
            // Wipes the key and closes the connection on every path; connection is null if failure
            // came before it was opened.
            CommonUtilities.clearByteArrays(encryptionKey);
            if (null != connection) {
                connection.disconnect();
            }
        }
    }

    // Each of the three overrides is independent and applies only when its stored property holds a
    // usable value; otherwise the value already set on the request stays.
    protected void setOriginalAfwBindingPropertiesIfCustomerIsCentralMigrated
            (UnenrollCustomerRequestJson requestJson,
             Customer customer) {
        // if the customer is the result of a central migration somewhere,
        // we need to set unenrollment data to the original binding data

        // server fqdn
        String originalServerFqdn = customer
                .getPropertyValue("android.afw.customerBindingOriginalServerFqdn");
        if (StringUtils.isNotBlank(originalServerFqdn)) {
            requestJson.setServerFqdn(originalServerFqdn);
        }

        // customer id
        String originalCustomerId = customer
                .getPropertyValue("android.afw.customerBindingOriginalCustomerId");
        // Only plain digit strings are used: "123" becomes 123, while "12a", "-5", an empty string
        // or null keep the current customer id.
        if (NumberUtils.isDigits(originalCustomerId)) {
            requestJson.setCustomerId(NumberUtils.toLong(originalCustomerId));
        }

        // customer name
        String originalCustomerName = customer
                .getPropertyValue("android.afw.customerBindingOriginalCustomerName");
        if (StringUtils.isNotBlank(originalCustomerName)) {
            requestJson.setCustomerName(originalCustomerName);
        }
    }

    // Opens a connection through the factory and prepares it as an uncached JSON POST. Any failure
    // comes back as HttpConnectionException, which both callers wrap through their catch-all.
    protected HttpURLConnection openHttpConnection(String url) throws HttpConnectionException {
        try {
            HttpURLConnection connection
                    = httpConnFactory.openHttpConnection(url,
                                                         false,
                                                         "mdm-service.example (example certificate authority)",
                                                         "CN=mdm-service.example");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            // Must be true, otherwise the callers' getOutputStream would throw.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                                          "application/json");
            connection.setRequestMethod("POST");
            return connection;
        } catch (Exception e) {
            throw new HttpConnectionException(
                    "could not open http connection to afw customer enrollment service", e);
        }
    }

}
