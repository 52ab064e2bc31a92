package com.dalvavio.mobilecontrol.server.worker.maintenance;

import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Checks for updates of the apple truststore and updates it
 * <p/>
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class AppleTruststoreUpdater {
    private static final Logger LOGGER = Logger.getLogger(AppleTruststoreUpdater.class);

    /**
     * mdm system configuration instance.
     */
    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private HttpConnectionFactory connectionFactory;

    /**
     * check and update apple truststore if necessary
     */
    public void updateAppleTruststore() {
        LOGGER.info("Check/Update Apple Truststore");

        LOGGER.debug("Check if we have to update");
        if (checkUpdate()) {
            LOGGER.debug("Checksum different, we should update");
            updateTruststore();
        } else {
            LOGGER.debug("Update not necessary");
        }

        LOGGER.info("Truststore check/update completed");
    }

    /**
     * downloads the truststore from the update server and stores it in the
     * system configuration
     */
    void updateTruststore() {
        HttpURLConnection connection = null;
        try {
            // The last two arguments name the expected issuer and subject of the update server
            // certificate; the same pair is used for the checksum download.
            connection = connectionFactory.openHttpConnection(config.getCoreAppleTrustStoreLocation(), false, "updates.vendor.example (update certificate authority)", "CN=updates.vendor.example");

            connection.connect();
            int responseCode = connection.getResponseCode();

            // Any status other than 200, including redirects, skips the update and keeps the
            // stored truststore.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                LOGGER.error("Failed to retrieve Apple Truststore. Skipping update for today: Responsecode=" + responseCode);
                return;
            }
            // the truststore is delivered as base64 encoded text
            String truststoreB64 = IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8);

            // A blank body would otherwise replace a working truststore with nothing, so it is
            // rejected.
            if (StringUtils.isBlank(truststoreB64)) {
                LOGGER.error("Error retrieving truststore. Skipping update for today");
                return;
            }
            // The body is trimmed before storing, so trailing newlines from the server are not
            // kept.
            config.setConfiguration("config.core.AppleTrustStore", truststoreB64.trim(), "system");
        } catch (Exception e) {
            // Any failure leaves the stored truststore unchanged; the next run tries again.
            ExceptionConstants.handleKnownException(LOGGER, e, "Error checking checksum");
        } finally {
            // The connection is released on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * checks if the file has a different checksum than the one our core server
     * is running with
     *
     * @return true if checksum from update server is different to the checksum
     * for the currently cached truststore
     */
    boolean checkUpdate() {
        HttpURLConnection connection = null;
        try {
            // Same issuer and subject check as the truststore download.
            connection = connectionFactory.openHttpConnection(config.getCoreAppleTrustStoreChecksumLocation(), false, "updates.vendor.example (update certificate authority)", "CN=updates.vendor.example");

            connection.connect();
            int responseCode = connection.getResponseCode();

            // Returning false on any failure means an unreachable checksum server never triggers a
            // download.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                LOGGER.error("Failed to retrieve Apple Truststore checksum. Skipping update for today: Responsecode=" + responseCode);
                return false;
            }

            String theirChecksum = IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8);

            if (StringUtils.isBlank(theirChecksum)) {
                LOGGER.error("Error retrieving checksum. Skipping update for today");
                return false;
            }

            final String myChecksum = config.getCoreAppleTrustStoreChecksum();
            // With no local checksum there is nothing to compare, so an update is forced.
            if (StringUtils.isEmpty(myChecksum)) {
                LOGGER.debug("Checksum calculation failed for whatever reasons. We should update the truststore");
                return true;
            }
            // they are the same if equalsIgnoreCase returns TRUE
            // but we want TRUE if they are different, so..
            return !theirChecksum.trim().equalsIgnoreCase(myChecksum);
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Error checking checksum");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only after an exception, so errors count as "no update needed".
        return false;
    }

}
