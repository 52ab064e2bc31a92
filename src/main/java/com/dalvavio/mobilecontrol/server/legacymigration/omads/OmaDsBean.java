/*
 * Authenticates a legacy OMA DS (SyncML) client from the Cred element of its request and, on
 * success, answers with an enrollment URL that moves the device to the new protocol. handleMessage
 * has SyncMlParser pull out the credential type and data, Base64-decodes the data into a user part
 * and a password, takes the device id from the user part, and compares the credentials with those
 * stored on the device. Every rejection is a ClientApiOperationException carrying a ready HTTP
 * response, which OmaDsMigration returns to the client: 400 for malformed input, 401 for unknown,
 * migrated or wrongly authenticated devices, and 500 when building the URL fails.
 */
package com.dalvavio.mobilecontrol.server.legacymigration.omads;

import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.SupportedEnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.EnrollmentUtils;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.EnrollmentWizard;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.xml.sax.InputSource;

/**
 * Methods run without a transaction by default; handleMessage overrides this with REQUIRES_NEW, so
 * its device and customer lookups always get a fresh transaction of their own, whatever the caller
 * has.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class OmaDsBean {

    private static final Logger LOGGER = Logger.getLogger(OmaDsBean.class);

    /**
     * Device property holding the username the client must send; it is compared by exact string
     * match.
     */
    private static final String PROPERTY_OMADS_CLIENT_USERNAME = "OmaDsClientUsername";

    /**
     * Device property holding the expected password, compared as stored with the decoded password
     * token.
     */
    private static final String PROPERTY_OMADS_CLIENT_PASSWORD = "OmaDsClientPassword";

    // header name for the base64 encoded ssmc enrollment url
    private final static String APP_CONFIG_HEADER = "X-App-Configuration";

    /**
     * Supplies the per-customer server URL and the core server certificate hashes that are
     * embedded in the enrollment URL.
     */
    @Inject
    MdmSystemConfiguration config;

    @PersistenceContext
    EntityManager em;

    @Inject
    private CustomerDAO customerDAO;

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response handleMessage(byte[] message) throws ClientApiOperationException {
        // Both values stay null when the message has no Cred element; the emptiness checks below
        // turn that into a 400.
        String credData = null;
        String credType = null;

        // parse the request body and extract the credentials
        InputStream in = new ByteArrayInputStream(message);
        // Any failure while parsing, including malformed XML or a reader that cannot be created,
        // is logged and reported as 400 Bad Request.
        try {
            SyncMlParser parser = new SyncMlParser();
            parser.parse(new InputSource(in));
            credData = parser.getCredData();
            credType = parser.getCredType();
        } catch (Exception e) {
            LOGGER.error("could not parse sync ml request", e);
            throw new ClientApiOperationException("could not parse sync ml request", Response.status(Response.Status.BAD_REQUEST).build());
        } finally {
            IOUtils.closeQuietly(in);
        }

        // StringUtils.isEmpty treats both null and "" as missing.
        if (StringUtils.isEmpty(credData)) {
            LOGGER.info("could not find credential data in request");
            throw new ClientApiOperationException("could not find credential data in request", Response.status(Response.Status.BAD_REQUEST).build());
        }

        // The credential type only has to be present; its value is not checked or used further.
        if (StringUtils.isEmpty(credType)) {
            LOGGER.info("could not find credential type in request");
            throw new ClientApiOperationException("could not find credential type in request", Response.status(Response.Status.BAD_REQUEST).build());
        }

        // Example: decoded text "omauser;42:pw" splits on ':' into ["omauser;42", "pw"].
        credData = new String(org.apache.commons.codec.binary.Base64.decodeBase64(credData), StandardCharsets.UTF_8);
        String[] tokens = credData.split(":");
        // Exactly two tokens are required, so a password containing ':' is rejected. String.split
        // drops trailing empty strings, so "omauser;42:" gives one token and is rejected as well.
        if (tokens.length != 2) {
            LOGGER.error("could not find username and password in credential data");
            throw new ClientApiOperationException("could not find username and password in credential data", Response.status(Response.Status.BAD_REQUEST).build());
        }

        // The user part must be "name;deviceId"; for "omauser;42" the name is "omauser" and the
        // device id is 42.
        String[] userTokens = tokens[0].split(";");
        if (userTokens.length != 2) {
            LOGGER.error("could not find device id and username in credential data");
            throw new ClientApiOperationException("could not find device id and username in credential data", Response.status(Response.Status.BAD_REQUEST).build());
        }
        // A non-numeric id throws NumberFormatException. It is not caught here, so it leaves the
        // method as a plain exception, which OmaDsMigration answers with 500.
        Long deviceId = Long.parseLong(userTokens[1]);

        // load the device
        Device device = em.find(Device.class, deviceId);
        // An unknown id is answered with 401 rather than 404, the same status as wrong
        // credentials.
        if (device == null) {
            LOGGER.info("could not find a device with id " + deviceId);
            throw new ClientApiOperationException("could not find a device with id " + deviceId, Response.status(Response.Status.UNAUTHORIZED).build());
        }

        // A stored app certificate marks the device as already on the new protocol, so the old
        // login path is refused.
        String scepPublicCert = device.getPropertyValue("Client SMC App certificate");
        if (StringUtils.isNotEmpty(scepPublicCert)) {
            LOGGER.info(device + " is already migrated to new protocol");
            throw new ClientApiOperationException(device + " is already migrated to new protocol", Response.status(Response.Status.UNAUTHORIZED).build());
        }

        // compare passwords
        String expectedUsername = device.getPropertyValue(PROPERTY_OMADS_CLIENT_USERNAME);
        String expectedPassword = device.getPropertyValue(PROPERTY_OMADS_CLIENT_PASSWORD);

        // Both values are compared with equals on the received tokens, so a device with no stored
        // username or password never matches.
        boolean loginSuccessful = userTokens[0].equals(expectedUsername) && tokens[1].equals(expectedPassword);
        if (!loginSuccessful) {
            LOGGER.info("could not login " + device + " credentials are wrong");
            throw new ClientApiOperationException("could not login " + device + " credentials are wrong", Response.status(Response.Status.UNAUTHORIZED).build());
        }

        // Any failure from here on, such as a device without group or customer, becomes a 500
        // response carrying the cause.
        try {
            // get device email
            String email = device.getEffectiveEmail();
            if (StringUtils.isEmpty(email)) {
                // Devices without an effective email get this fixed address, because the
                // enrollment URL needs an email value.
                email = "does-not-exist@placeholder.example";
            }

            String enrollmentToken = EnrollmentWizard.generateEnrollmentToken();

            // load customer for device
            Long customerId = device.getDeviceGroup().getCustomer().getCustomerId();
            // The customer is loaded together with its customerProperties, because its
            // core.ServerFqdn property is read next.
            Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
            String customerFqdn = this.config.getCustomerizedServerUrl(customer.getPropertyValue("core.ServerFqdn"));

            // generate the url for starting the transition wizard
            String configUrl = EnrollmentUtils.generateEnrollmentUrl(customerFqdn, enrollmentToken, email, config.getCoreServerSSLCertificateHashes(), SupportedEnrollmentType.FULL);
            // The device id is appended as a migrateDevice query parameter before the URL is
            // encoded.
            configUrl += "&migrateDevice=" + device.getDeviceId();
            // URL-safe Base64 without padding, so the whole URL travels in a single
            // X-App-Configuration header of the 204 response.
            configUrl = Base64.encodeBase64URLSafeString(configUrl.getBytes(StandardCharsets.UTF_8));

            // create the response
            return Response.noContent().header(APP_CONFIG_HEADER, configUrl).build();
        } catch (Exception e) {
            LOGGER.error("could not create migration check in url", e);
            throw new ClientApiOperationException("could not create migration check in url", e, Response.serverError().build());
        }
    }
}
