/*
 * Sends Apple push (APNS) MDM wake-up messages to devices on behalf of a device's customer, using
 * one cached HTTP client per customer. The public send methods run a fixed chain of checks before
 * any network call: device token, magic value, keystore present, push topic match, minimum gap
 * since the last trigger, certificate expiry and the revoked flag. Each failed check returns its
 * own TriggerResult. The client is built from the customer's PKCS12 keystore, its decrypted
 * password and the configured trust store, and is rebuilt when the stored expiry date changes.
 * HTTP responses and exceptions are mapped to results and may mark the certificate revoked, remove
 * device properties, fire customer events or evict the cached client.
 */
package com.dalvavio.mobilecontrol.server.worker.apns;

import com.dalvavio.mobilecontrol.server.commons.apns.APNSTools;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.EventType;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.ManagedSecureRandom;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.APNSKeystoreTools;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;

/**
 * Startup singleton with bean-managed concurrency, so the container does not serialize calls and
 * methods run in parallel. The only shared mutable state is clientConnections, guarded by the
 * concurrent map plus the synchronized block in getClientAndPushTopic. DependsOn makes the
 * configuration bean ready before init reads it.
 */
@Startup
@Singleton
@DependsOn("MdmSystemConfiguration")
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@Interceptors( {DebugMethodCallInterceptor.class})
public class APNSConnectionManager implements Serializable {
    private static final Logger LOGGER = Logger.getLogger(APNSConnectionManager.class);

    private static final long serialVersionUID = -5241350188510656802L;

    private static final String CANNOT_SEND_MDM_APNS_MESSAGE_FOR = "cannot send mdm apns message for ";

    private static final String APNS_TOPIC = "apns-topic";

    // Per-customer client cache keyed by customer ID, created in init and not serialized. Entries
    // are removed after revocation, unexpected HTTP codes or any exception, so the next trigger
    // builds a fresh client.
    transient Map<Long, ClientAndPushTopic> clientConnections;

    // Read once in init; each request appends the device token directly to this base URL, so it
    // must end where the token path begins.
    String mdmDeviceUrl;

    // Outcome of one trigger attempt; every path through sendMDMPushNotification ends in exactly
    // one of these, except a missing customer, which throws.
    public enum TriggerResult {
        SUCCESSFUL, APNS_CERT_REVOKED, APNS_CERT_EXPIRED, NO_APNS_CERT, NO_APNS_DEVICE_DATA, LAST_APNS_NOT_LONG_ENOUGH_AGO, CONNECTION_FAILED, APNS_TOPIC_CHANGED
    }

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private CustomerDAO customerDAO;

    @Inject
    private DeviceDAO deviceDAO;

    @Inject
    private Event<ErrorEvent> errorEvents;

    @Inject
    @CentralEvent
    @OnPremEvent
    private Event<EventData> eventDataEvents;

    // Request body with the magic value inserted as is, e.g. magic "abc" gives {"mdm":"abc"}.
    private static final String MDM_PUSH_COMMAND = "{\"mdm\":\"%s\"}";

    @PostConstruct
    void init() {
        LOGGER.info("Initializing " + APNSConnectionManager.class.getSimpleName());

        // Must be created before any trigger call, since every method that reads or evicts clients
        // uses it without a null check.
        this.clientConnections = new ConcurrentHashMap<>();
        mdmDeviceUrl = config.getCoreAppleApnsProductionUrl();

        LOGGER.info("Initialized " + APNSConnectionManager.class.getSimpleName());
    }

    /**
     * Send the APNS mdm push notification to the given device with the given deviceToken and magic value
     */
    public TriggerResult sendMDMPushNotification(Device device, String deviceToken, String magicValue,
            String profileIdentifier, String lastTriggerString, boolean enforce, boolean updateLastSyncDate) {
        // Uses "Last Sync Trigger" as the property that is written on success when
        // updateLastSyncDate is true.
        return sendMDMPushNotification(device, deviceToken, magicValue, profileIdentifier, lastTriggerString,
                enforce, updateLastSyncDate, "Last Sync Trigger");
    }

    /**
     * Send the APNS mdm push notification for the macOS agent.
     * Extracts the needed parameters from the device property
     *
     * @return {@link TriggerResult#SUCCESSFUL} if everything is ok
     */
    public TriggerResult sendMacOsMDMAgentPushNotification(Device device, String userId) {
        // Both values stay null when the device has no agent data for this user, so the delegated
        // call returns NO_APNS_DEVICE_DATA once the customer is loaded.
        String deviceToken = null;
        String magicValue = null;

        // The loaded map is keyed by user ID, and each entry holds that user's push token and push
        // magic.
        Map<String, Map> userAgentData = DeviceUtils.loadMacOsMdmAgentApnsData(device);
        Map<String, String> userSpecificAgentData = userAgentData.get(userId);
        if (userSpecificAgentData != null) {
            deviceToken = userSpecificAgentData.get("Push token");
            magicValue = userSpecificAgentData.get("Push magic");
        }

        // Enforced and without a sync-date update, so the minimum-gap check is skipped and the
        // agent trigger property name passed here is never written.
        return sendMDMPushNotification(device, deviceToken, magicValue, device.getPropertyValue("macOS MDM profile identifier"),
                device.getPropertyValue("Last Sync Trigger"), true, false, "Last MDM agent sync trigger");
    }

    /**
     * Send the APNS mdm push notification to the given device with the given dcevice token and magic value. If deviceToken or magicValue is null,
     * apns trigger will always fail.
     *
     * @param device                  the device to trigger
     * @param deviceToken             the device token from enrollment
     * @param magicValue              the magicValue from enrollment
     * @param profileIdentifier       macOs mdm profile identifier
     * @param lastTriggerString       last trigger timestamp
     * @param enforce                 if set to true, the apns push will always be send. if set to false, the push will be send when a minimum period of time
     *                                has passed since last push
     * @param updateLastSyncDate      if set to true and the trigger was sended successfully or the push topic changed, the
     *                                {@code lastSyncDatePropertyName} device property will be updated
     * @param lastSyncDatePropertyName name of the last time trigger property. Only used when updateLastSyncDate is set to true.
     * @return {@link TriggerResult#SUCCESSFUL} if everything is ok
     */
    public TriggerResult sendMDMPushNotification(Device device, String deviceToken, String magicValue,
            String profileIdentifier, String lastTriggerString, boolean enforce, boolean updateLastSyncDate,
            String lastSyncDatePropertyName) {

        // Loads the customer together with its properties, because every later check reads
        // customer properties; a missing customer is a programming error and throws rather than
        // returning a result.
        Customer customer = customerDAO.getById(device.getDeviceGroup().getCustomer().getCustomerId(), Customer_.customerProperties);

        if (customer == null) {
            throw new IllegalArgumentException("Customer must not be null");
        }

        // The order of these checks decides which result a caller sees when several things are
        // wrong. Device data comes first, so a device without a token reports NO_APNS_DEVICE_DATA
        // even when the customer has no keystore.
        if (StringUtils.isBlank(deviceToken)) {
            LOGGER.warn(CANNOT_SEND_MDM_APNS_MESSAGE_FOR + customer + ", because deviceToken is missing");
            return TriggerResult.NO_APNS_DEVICE_DATA;
        }

        if (StringUtils.isBlank(magicValue)) {
            LOGGER.warn(CANNOT_SEND_MDM_APNS_MESSAGE_FOR + customer + ", because magicValue is missing");
            return TriggerResult.NO_APNS_DEVICE_DATA;
        }

        if (!validateApnsKeystore(customer.getPropertyValue("APPLE_PUSHSERVER_PKCS12_KEYSTORE"),
                customer)) {
            return TriggerResult.NO_APNS_CERT;
        }

        // Runs before the gap and certificate checks, so a topic mismatch is reported even when
        // the certificate has also expired.
        if (!validatePushTopic(profileIdentifier, customer)) {
            // the push topic changed: record the attempt so the sync date is still updated
            if (updateLastSyncDate) {
                // The sync date is written even though nothing is sent. A caller that passes this
                // property as lastTriggerString is then held back by the minimum gap on
                // non-enforced calls.
                deviceDAO.insertOrUpdateDeviceProperty(device.getDeviceId(), lastSyncDatePropertyName, String.valueOf(System.currentTimeMillis()), "system",
                        DevicePropertyType.server);
            }
            return TriggerResult.APNS_TOPIC_CHANGED;
        }

        // Resolved before the gap check, so a missing expiry date may be recovered and saved even
        // when this attempt is then skipped.
        long apnsExpireDate = recoverExpiryDate(customer);

        // With enforce true, the last-trigger timestamp is ignored entirely.
        if (!enforce && !checkLastTrigger(lastTriggerString)) {
            LOGGER.debug("skipping mdm apns trigger because it's not enforced and the gap is too short " + device);
            return TriggerResult.LAST_APNS_NOT_LONG_ENOUGH_AGO;
        }

        // check certificate validity
        if (APNSKeystoreTools.isCertExpired(customer)) {
            // Expiry is checked before the revoked flag, so a certificate that is both expired and
            // revoked reports APNS_CERT_EXPIRED.
            LOGGER.warn(CANNOT_SEND_MDM_APNS_MESSAGE_FOR + customer + ", because apns certificate from is expired");
            fireEventIfNeeded(customer, EventType.CUSTOMER_APNS_EXPIRED);
            return TriggerResult.APNS_CERT_EXPIRED;
        }

        // The flag is the string "1" written by this class after a 403 or a revocation exception,
        // and it blocks all later sends until the property changes.
        if (BooleanParser.isValueTrue(customer.getPropertyValue("APNS revoked"))) {
            LOGGER.warn(CANNOT_SEND_MDM_APNS_MESSAGE_FOR + customer + ", because apns certificate from is revoked");
            fireEventIfNeeded(customer, EventType.CUSTOMER_APNS_REVOKED);
            return TriggerResult.APNS_CERT_REVOKED;
        }

        try {

            // Building the client can throw APNSConnectionException, which the catch below passes
            // to handleTriggerException along with I/O errors from the request.
            TriggerResult result = buildAndExecuteRequest(device, deviceToken, magicValue, customer,
                    getClientAndPushTopic(customer, apnsExpireDate));

            // Only a SUCCESSFUL send updates the sync date, so failures do not push back the next
            // non-enforced retry.
            if (updateLastSyncDate && TriggerResult.SUCCESSFUL.equals(result)) {
                deviceDAO.insertOrUpdateDeviceProperty(device.getDeviceId(), lastSyncDatePropertyName,
                        String.valueOf(System.currentTimeMillis()), "system", DevicePropertyType.server);
            }
            return result;
        } catch (Exception e) {
            return handleTriggerException(customer, e);
        }
    }

    /**
     * Creates the Post request for the apns server and sends it.
     *
     * @return {@link TriggerResult} the result of this trigger attempt
     */
    TriggerResult buildAndExecuteRequest(Device device, String deviceToken, String magicValue, Customer customer,
            ClientAndPushTopic clientAndPushTopic) throws IOException {
        // Try-with-resources closes the response so its connection returns to the one-connection
        // pool. The topic header comes from the cached client's keystore rather than the customer
        // property, and the body has no media type.
        try (Response response = clientAndPushTopic.getClient().newCall(
                new Request.Builder().url(mdmDeviceUrl + deviceToken).addHeader(APNS_TOPIC, clientAndPushTopic.pushTopic).post(
                        RequestBody.create(null, String.format(MDM_PUSH_COMMAND, magicValue))).build()).execute()) {

            int responseCode = response.code();
            // 200 means delivered, 403 marks the certificate revoked, and 410 drops the device's
            // stored identifier. Any other code evicts the client and reports CONNECTION_FAILED.
            switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                LOGGER.debug("Sent APNS push message for " + device);

                return TriggerResult.SUCCESSFUL;
            case HttpURLConnection.HTTP_FORBIDDEN:
                LOGGER.error("Failed sending APNS push message for " + device + ". Response was " + responseCode
                        + ": " + response.body().string());

                // The event fires before the flag is persisted, and the cached client is dropped
                // so a new certificate is loaded on the next attempt.
                fireEventIfNeeded(customer, EventType.CUSTOMER_APNS_REVOKED);
                customerDAO.insertOrUpdateCustomerProperty(customer.getCustomerId(), "APNS revoked", "1",
                        "system");

                clientConnections.remove(customer.getCustomerId());

                return TriggerResult.APNS_CERT_REVOKED;
            case HttpURLConnection.HTTP_GONE:
                LOGGER.error("Failed sending APNS push message for " + device + ". Response was " + responseCode
                        + ": " + response.body().string());

                // For a macOS device, removing the profile identifier makes validatePushTopic
                // accept any topic on later calls that read that property. Devices on other
                // platforms keep their properties.
                if (device.getOs().isIosPlatform()) {
                    deviceDAO.removeDeviceProperty(device.getDeviceId(), "Apple push server token");
                } else if (device.getOs().isMacOsPlatform()) {
                    deviceDAO.removeDeviceProperty(device.getDeviceId(), "macOS MDM profile identifier");
                }

                return TriggerResult.NO_APNS_DEVICE_DATA;
            default:
                LOGGER.error("Failed sending APNS push message for " + device + ". Response was " + responseCode
                        + ": " + response.body().string());

                // A failure code other than 403 and 410 evicts the client, so the next attempt
                // opens a fresh TLS connection.
                clientConnections.remove(customer.getCustomerId());

                return TriggerResult.CONNECTION_FAILED;
            }
        }
    }

    /**
     * Fire an event of the given type, if the affected customer is relevant for it.
     *
     * @param customer Customer for which the event occurred.
     * @param type     Event type.
     */
    void fireEventIfNeeded(Customer customer, EventType type) {
        // Events fire only when CustomerUtils marks the type as relevant for this customer, so
        // repeated failures may produce no event.
        if (CustomerUtils.isEventRelevant(customer, type)) {
            eventDataEvents.fire(EventGenerator.generateCustomerSpecificEventData(customer, type));
        }
    }

    // Double-checked caching, with the expiry date acting as a version. The lock-free path returns
    // a cached client whose stored expiry matches. Otherwise the lock is taken and the check
    // repeated, so concurrent callers build only one client. Example: cached expiry 1000, current
    // 2000, so the old pool is evicted and a new client is built. When both values are -1
    // (unknown), the cached client is reused.
    ClientAndPushTopic getClientAndPushTopic(Customer customer, long apnsExpireDate) throws APNSConnectionException {

        if (clientConnections.containsKey(customer.getId())
                && clientConnections.get(customer.getId()).apnsExpireDate == apnsExpireDate) {
            return clientConnections.get(customer.getId());
        }

        synchronized (clientConnections) {

            if (clientConnections.containsKey(customer.getId())) {

                if (clientConnections.get(customer.getId()).apnsExpireDate == apnsExpireDate) {
                    return clientConnections.get(customer.getId());
                }

                // Closes the idle connections of the outgoing client before the map entry is
                // replaced.
                clientConnections.get(customer.getId()).client.connectionPool().evictAll();
            }

            SSLFactoryWithTrustmanagerAndPushTopic sslFactoryWithTrustmanagerAndPushTopic = buildCustomerSocketFactory(
                    customer);

            // 10-second connect timeout, the configured proxy, and a pool keeping at most one idle
            // connection for two minutes.
            final OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                    .proxy(config.getCoreHttpProxy())
                    .sslSocketFactory(sslFactoryWithTrustmanagerAndPushTopic.factory, sslFactoryWithTrustmanagerAndPushTopic.trustManager)
                    .connectionPool(new ConnectionPool(1, 2, TimeUnit.MINUTES))
                    .build();

            ClientAndPushTopic clientAndPushTopic = new ClientAndPushTopic(httpClient, sslFactoryWithTrustmanagerAndPushTopic.getPushTopic(),
                    apnsExpireDate);

            // Replaces any previous entry for this customer.
            clientConnections.put(customer.getCustomerId(), clientAndPushTopic);

            return clientAndPushTopic;
        }
    }

    // Decrypts the keystore password with a customer-specific AES key, loads the base64 PKCS12
    // keystore into key managers, takes trust managers from the configured trust store and builds
    // a TLSv1.2 context. The first trust manager is cast to X509TrustManager because OkHttp needs
    // it next to the socket factory. Any failure fires a HIGH ErrorEvent and throws, with the same
    // random id in both for correlation.
    SSLFactoryWithTrustmanagerAndPushTopic buildCustomerSocketFactory(Customer customer) throws APNSConnectionException {
        char[] keyStorePwd = null;
        byte[] aesKey = null;
        try {

            aesKey = config.generateCustomerSpecificKey(customer.getCustomerId());

            String keystorePwdEncrypted = customer.getPropertyValue("APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD");
            keyStorePwd = new String(AES.decodeAndDecrypt(keystorePwdEncrypted, aesKey), StandardCharsets.UTF_8)
                    .toCharArray();

            // create keystore and get key manager
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

            APNSKeystoreTools apnsTools = new APNSKeystoreTools(
                    Base64.decodeBase64(
                            customer.getPropertyValue("APPLE_PUSHSERVER_PKCS12_KEYSTORE")), keyStorePwd);
            keyManagerFactory.init(apnsTools.getKeystore(), keyStorePwd);

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(config.getCoreSSLTrustStoreKeyStore());

            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            // connect
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(),
                    ManagedSecureRandom.getInstance());

            return new SSLFactoryWithTrustmanagerAndPushTopic(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0],
                    apnsTools.getPushTopic());
        } catch (Exception e) {
            String errid = UUID.randomUUID().toString();
            String msg = "could not create ssl socket factory for apns connection for " + customer;
            errorEvents.fire(new ErrorEvent(e, new Date(), customer.getName(), null, null, ErrorEvent.Severity.HIGH, msg,
                    ErrorEvent.ErrorCategory.APNS, errid));
            throw new APNSConnectionException("[id=" + errid + "] " + msg, e);
        } finally {
            // Zeroes the decrypted password and the AES key on every path, success or failure,
            // after the key manager factory has been initialized.
            if (keyStorePwd != null) {
                Arrays.fill(keyStorePwd, '\0');
            }

            if (aesKey != null) {
                Arrays.fill(aesKey, (byte) 0);
            }
        }
    }

    // Returns true when no profile identifier is given. Otherwise it compares the identifier with
    // the stored topic, which is read from the keystore and saved on first use. If the keystore
    // cannot be opened, the topic stays empty and the comparison fails. Example: identifier "x",
    // no stored topic, unreadable keystore, giving false and APNS_TOPIC_CHANGED.
    boolean validatePushTopic(String profileIdentifier, Customer customer) {

        if (StringUtils.isNotEmpty(profileIdentifier)) {

            String pushTopic = customer.getPropertyValue("APPLE_PUSHSERVER_TOPIC");

            // if the pushtopic value was not set yet, try to set by reading it from the p12
            if (StringUtils.isEmpty(pushTopic)) {
                byte[] customerKey = config.generateCustomerSpecificKey(customer.getCustomerId());
                try {
                    APNSKeystoreTools apnsKeytore = new APNSKeystoreTools(customer, customerKey);
                    pushTopic = apnsKeytore.getPushTopic();
                    if (StringUtils.isNotEmpty(pushTopic)) {
                        customer.setProperty("APPLE_PUSHSERVER_TOPIC", pushTopic);
                        customerDAO.save(customer, "system");
                    }
                } catch (Exception e) {
                    LOGGER.error("Can't open APNs keystore", e);
                } finally {
                    // clear customer key
                    CommonUtilities.clearByteArrays(customerKey);
                }

            }

            // compare the pushtopic value with the profiel identifier
            return profileIdentifier.equals(pushTopic);
        }

        // without a profile identifier there is nothing to compare, so the topic is accepted
        return true;
    }

    // Blank covers null, empty and whitespace-only values, and each case fires the no-certificate
    // event.
    boolean validateApnsKeystore(String apnsKeyStoreProp, Customer customer) {
        if (StringUtils.isBlank(apnsKeyStoreProp)) {
            LOGGER.info("cannot send mdm apns message because " + customer + " has no apns keystore configured");
            fireEventIfNeeded(customer, EventType.CUSTOMER_NO_APNS_CERTIFICATE);
            return false;
        }
        return true;
    }

    // Returns -1 when the expiry is unknown. If the expiry property is missing but a keystore
    // exists, the certificate's end date is read and saved in milliseconds. Otherwise the stored
    // value is parsed, with -1 when it is missing or not a number. A failed read leaves the
    // property unset, so the next call tries again.
    long recoverExpiryDate(Customer customer) {
        long apnsExpireDate = -1;
        if ((customer.getPropertyValue("APNS expiry date") == null)
                && (customer.getPropertyValue("APPLE_PUSHSERVER_PKCS12_KEYSTORE") != null)) {
            byte[] aesKey = config.generateCustomerSpecificKey(customer.getCustomerId());
            try {
                APNSKeystoreTools apnsTools = new APNSKeystoreTools(customer, aesKey);
                apnsExpireDate = apnsTools.getValidTo().getTime();
                customer.setProperty("APNS expiry date", String.valueOf(apnsExpireDate));
                customerDAO.save(customer, "system");
            } catch (Exception e) {
                LOGGER.info(String.format("%s: %s", "Could not recover APNS expiry date from apns certificate",
                        e.getMessage()));
                LOGGER.info("Stacktrace of caught error", e);
            } finally {
                CommonUtilities.clearByteArrays(aesKey);
            }
        } else {
            apnsExpireDate = NumberUtils .toLong(customer.getPropertyValue("APNS expiry date"), -1);
        }
        return apnsExpireDate;
    }

    // Any exception evicts the cached client first. A revocation marks the customer, and also the
    // MTA customer when both hold the identical keystore string. Other errors recompute the expiry
    // to tell an expired certificate from a connection problem.
    TriggerResult handleTriggerException(Customer customer, Exception e) {
        clientConnections.remove(customer.getCustomerId());

        if (APNSTools.isAPNSCertificateRevokedException(e)) {
            LOGGER.error(String.format("%s: %s", "APNS certificate for " + customer + " is revoked", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            customer.setProperty("APNS revoked", "1");

            // If the certificate of the customer equals the certificate of the MTA it can be assumed that the
            // customer inherits the certificate. So, set the MTA as revoked, too.

            String keystoreMta = customerDAO.getCustomerPropertyValueByCustomerIdAndPropKey(Customer.MTA_CUSTOMER_ID,
                    "APPLE_PUSHSERVER_PKCS12_KEYSTORE");
            String keystoreCustomer = customer.getPropertyValue("APPLE_PUSHSERVER_PKCS12_KEYSTORE");
            if (keystoreCustomer != null && keystoreCustomer.equals(keystoreMta)) {
                Customer mta = customerDAO.getById(Customer.MTA_CUSTOMER_ID, Customer_.customerProperties);
                mta.setProperty("APNS revoked", "1");
            }

            customerDAO.save(customer, "system");

            fireEventIfNeeded(customer, EventType.CUSTOMER_APNS_REVOKED);

            return TriggerResult.APNS_CERT_REVOKED;
        } else {
            // reset property and recalculate
            customer.setProperty("APNS expiry date", null);
            // Clearing the property forces the keystore branch of recoverExpiryDate, which rereads
            // and saves the date, so the expiry check below sees the current certificate.
            recoverExpiryDate(customer);

            if (APNSKeystoreTools.isCertExpired(customer)) {
                LOGGER.warn(CANNOT_SEND_MDM_APNS_MESSAGE_FOR + ", because apns certificate from " + customer
                        + " is expired.");
                fireEventIfNeeded(customer, EventType.CUSTOMER_APNS_EXPIRED);
                return TriggerResult.APNS_CERT_EXPIRED;
            } else {
                LOGGER.error(String.format("%s: %s", "could not send mdm apns trigger for " + customer,
                        e.getMessage()));
                LOGGER.error("Stacktrace of caught error", e);
                return TriggerResult.CONNECTION_FAILED;
            }
        }
    }

    // Returns true when no timestamp exists or the gap has passed. An unparsable value becomes 0,
    // so the gap is huge and sending is allowed. Example: last 1000, now 61000, minimum gap
    // 120000, so the gap of 60000 is too short and the result is false.
    boolean checkLastTrigger(String lastTriggerString) {
        if (StringUtils.isNotBlank(lastTriggerString)) {
            long lastTrigger = NumberUtils.toLong(lastTriggerString, 0);

            // last trigger was not long enough ago, don't send apns message again
            long lastTriggerGap = System.currentTimeMillis() - lastTrigger;
            if (lastTriggerGap < config.getCoreMinApnsTriggerAttemptGap()) {
                return false;
            }
        }

        return true;
    }

    // Groups the socket factory, its trust manager and the keystore's push topic, which OkHttp and
    // the request header need together.
    static class SSLFactoryWithTrustmanagerAndPushTopic {

        private SSLSocketFactory factory;

        private X509TrustManager trustManager;

        private String pushTopic;

        public SSLFactoryWithTrustmanagerAndPushTopic(SSLSocketFactory factory, X509TrustManager trustManager,
                String pushTopic) {
            this.factory = factory;
            this.trustManager = trustManager;
            this.pushTopic = pushTopic;
        }

        public SSLSocketFactory getFactory() {
            return factory;
        }

        public X509TrustManager getTrustManager() {
            return trustManager;
        }

        public String getPushTopic() {
            return pushTopic;
        }

    }

    // Cache entry. The expiry date is compared against the customer's current expiry to decide
    // whether the client is still valid, and the push topic is sent as the apns-topic header.
    static class ClientAndPushTopic {
        private OkHttpClient client;

        private String pushTopic;

        private long apnsExpireDate;

        public ClientAndPushTopic(OkHttpClient client, String pushTopic, long apnsExpireDate) {
            this.client = client;
            this.pushTopic = pushTopic;
            this.apnsExpireDate = apnsExpireDate;
        }

        public OkHttpClient getClient() {
            return client;
        }

        public String getPushTopic() {
            return pushTopic;
        }

        public long getApnsExpireDate() {
            return apnsExpireDate;
        }
    }

}
