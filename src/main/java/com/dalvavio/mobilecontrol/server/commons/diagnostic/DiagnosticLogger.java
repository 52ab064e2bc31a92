/*
 * Writes a per-customer diagnostic report to the log in one pass. It first stops on a central
 * backend or when the customer count exceeds the configured threshold. Otherwise it loads all
 * customers and, for each one, logs user, device and device-group counts, its properties sorted by
 * key, and details of its APNS keystore. Property values are cut to 75 characters and masked when
 * the key looks secret. Failures are caught per customer, so one broken customer does not stop the
 * report for the others.
 */
package com.dalvavio.mobilecontrol.server.commons.diagnostic;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerProperty;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroupDAO;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.APNSKeystoreTools;
import com.dalvavio.mobilecontrol.server.commons.user.UserDAO;

import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.jboss.logging.Logger;

/**
 * This class is used to help diagnostic a server system by logging several information which might be good when diagnostic but
 * possibly bothersome at usual log.
 *
 */
@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class DiagnosticLogger {

    private static final Logger LOGGER = Logger.getLogger(DiagnosticLogger.class);

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private DeviceDAO deviceDAO;

    @Inject
    private DeviceGroupDAO deviceGroupDAO;

    @Inject
    private UserDAO userDAO;

    @PersistenceContext
    private EntityManager em;

    @Inject
    private CustomerDAO customerDAO;

    @Inject
    private SystemProperties systemProperties;

    // Runs in a new transaction started for this call, even though the class default is
    // NOT_SUPPORTED, so the DAO reads below happen inside a transaction.
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public void logAllCustomerData() {
        /*
         * If single server and there are more than coreDiagnostic.LoggerThreshold customers of any size we have on server, SKIP!
         */
        if (systemProperties.isCentralBackend()) {
            // A central backend returns here, before any count is taken or anything is logged.
            return;
        }

        final long customerCount = customerDAO.countTotalCustomers();

        getLogger().info("found " + customerCount + " customers on server");

        // The comparison is strictly greater: with a threshold of 50, exactly 50 customers are
        // still logged and 51 are skipped.
        if (customerCount > config.getCoreDiagnosticLoggerThreshold()) {
            getLogger().info("Skipping diagnostic logger because there are too many customers");
            return;
        }
        List<Customer> customers = customerDAO.list();

        // A null or empty list goes to the "no customers" message instead of the loop.
        if (CollectionUtils.isNotEmpty(customers)) {
            for (Customer customer : customers) {
                getLogger().info("########## Diagnostic for customer \"" + AdditionalStringUtils.obfuscate(customer.getName()) + "\" "
                                 + "(id=" + customer.getCustomerId() + ") ##########");

                // This outer try catches any failure for the current customer, logs it with the
                // stack trace, and moves on to the next customer.
                try {
                    int userCount = userDAO.countUsers(customer.getCustomerId());
                    int deviceGroupCount = deviceGroupDAO.countDeviceGroups(customer.getCustomerId());
                    int deviceCount = deviceDAO.countDevices(customer.getCustomerId());

                    getLogger().info("customer got " + userCount + " users and " + deviceCount + " devices "
                                     + "in " + deviceGroupCount + " device groups");

                    Map<String, CustomerProperty> customerProperties = customer.getCustomerProperties();

                    if (MapUtils.isNotEmpty(customerProperties)) {
                        // The keys are copied and sorted ignoring case, so "alpha" prints before
                        // "Zeta", whereas natural String order would put the uppercase key first.
                        List<String> keys = new ArrayList<>(customerProperties.keySet());
                        Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);

                        for (String key : keys) {
                            CustomerProperty customerProperty = customerProperties.get(key);

                            String value = customerProperty.getValue();

                            // Truncation happens before masking. A 100-character value becomes its
                            // first 75 characters plus " ...", 79 characters in all, and a masked
                            // value always shows exactly six asterisks.
                            if ((value != null) && (value.length() > 75)) {
                                value = value.substring(0, 75) + " ...";
                            }

                            // filter passwords out
                            if (((key.toLowerCase().contains("password"))
                                 || (key.toLowerCase().contains("key"))
                                 || (key.toLowerCase().contains("x509"))
                                 || (key.toLowerCase().contains("token"))
                                ) && (value != null)
                                && (value.length() > 0)) {
                                // Any key containing password, key, x509 or token in any case,
                                // such as "apnsKeyPassword", gets this fixed mask. Null or empty
                                // values are left as they are, so they still log as "null" or as
                                // an empty string.
                                value = "******";
                            }

                            getLogger().info("CustomerProperty \"" + key + "\" is \"" + value + "\"");
                        }
                    }

                    // Keystore problems are caught here so they are reported as keystore messages,
                    // and the outer catch, which logs a generic failure for the customer, is not
                    // reached.
                    try {
                        logApnsInformation(customer);
                    } catch (IllegalArgumentException e) {
                        // to happen if there is no apns keystore for customer
                        getLogger().info("There is no APNS keystore for this customer");
                        LOGGER.trace("Stacktrace of caught error", e);
                    } catch (Exception e) {
                        getLogger().error(String.format("%s: %s",
                                "could not load apns keystore for customer \"" + customer.getCustomerId() + "\"",
                                e.getMessage()));
                        getLogger().debug("Stacktrace of caught error", e);
                    }

                } catch (Exception ex) {
                    getLogger().error("could not get diagnostic data for customer \"" + customer.getCustomerId() + "\"", ex);
                }
            }
        } else {
            getLogger().info("no customers could found on server");
        }

        getLogger().info("#### DiagnosticgetLogger() finished");
    }

    /**
     * Log information about the apns keystore data
     *
     * @param customer
     * @throws java.security.KeyStoreException
     */
    private void logApnsInformation(Customer customer) throws KeyStoreException {
        // The derived key is a byte array owned by this method. The finally block clears it even
        // when opening the keystore or reading its fields throws.
        byte[] customerKey = config.generateCustomerSpecificKey(customer.getCustomerId());

        try {
            APNSKeystoreTools keyTools = getAPNSKeystoreTools(customer, customerKey);
            getLogger().info("apns keystore pushtopic is \"" + keyTools.getPushTopic() + "\"");
            getLogger().info("apns keystore valid from is \"" + keyTools.getValidFrom() + "\"");
            getLogger().info("apns keystore valid to is \"" + keyTools.getValidTo() + "\"");

            if (keyTools.isDevelopmentCert()) {
                getLogger().info("apns keystore is a development certificate");
            }
        } finally {
            CommonUtilities.clearByteArrays(customerKey);
        }
    }

    /**
     * Gets an instance of the APNS keystore tools
     *
     * @param customer the customer
     * @param customerKey password protection
     * @throws java.security.KeyStoreException
     */
    APNSKeystoreTools getAPNSKeystoreTools(Customer customer, byte[] customerKey) throws KeyStoreException {
        // This is a separate package-private factory, so a subclass in this package can supply
        // other keystore tools. The key array is passed as-is, and the caller clears it
        // afterwards.
        return new APNSKeystoreTools(customer, customerKey);
    }

    // Every message in this class goes through this accessor, except the trace line for a missing
    // keystore, which uses LOGGER directly.
    Logger getLogger() {
        return DiagnosticLogger.LOGGER;
    }

}
