/*
 * Handles a legacy XmlComm request: the body is deserialized with Simple XML into RequestRoot,
 * only protocol level 4 is accepted, and the device named in the authentication element is loaded.
 * A device without the download security token property goes through a challenge-response login
 * with Sha256Authenticator. A failed login stores a fresh random nonce on the device and returns
 * it in an XML reply, so the client's next request can hash its credentials with that nonce. A
 * successful login deletes the nonce and the app certificate property, then replies 204 with a
 * Base64 enrollment URL header; a device that already has the token gets 403.
 */
package com.dalvavio.mobilecontrol.server.legacymigration.xmlcomm;

import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.SupportedEnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.EnrollmentUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.SecureRandomStringUtils;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.EnrollmentWizard;
import com.dalvavio.mobilecontrol.server.legacymigration.xmlcomm.protocol.elements.request.AuthenticationRequestElement;
import com.dalvavio.mobilecontrol.server.legacymigration.xmlcomm.protocol.elements.request.RequestRoot;
import com.dalvavio.mobilecontrol.server.legacymigration.xmlcomm.protocol.elements.request.XmlCommElementRequest;
import com.dalvavio.mobilecontrol.server.legacymigration.xmlcomm.protocol.elements.response.AuthenticationResponseElement;
import com.dalvavio.mobilecontrol.server.legacymigration.xmlcomm.protocol.elements.response.ResponseRoot;
import com.dalvavio.mobilecontrol.server.legacymigration.xmlcomm.protocol.elements.response.XMLCommElementResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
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
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * XmlCommunication endpoint logic for legacy clients,
 * handles authentication and the migration to the new protocol.
 * <p>
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class XmlCommBean
{

    /**
     * The Logger.
     */
    private final static Logger LOGGER = Logger.getLogger(XmlCommBean.class);


    /**
     * The only protocol level this endpoint serves; it is compared with equals, so a null level is
     * rejected.
     */
    private final static Integer PROTOLEVEL_MIGRATION = 4;

    @Inject
    private MdmSystemConfiguration config;

    @PersistenceContext
    private EntityManager em;

    @Inject
    private CustomerDAO customerDAO;

    // header name for the base64 encoded ssmc enrollment url
    protected final static String APP_CONFIG_HEADER = "X-App-Configuration";


    /**
     * Handle a request from standalone mobile controlclient.
     * @param message the xml message from the client
     * @return the response
     * @throws ClientApiOperationException if the request cannot be parsed or the migration url cannot be created
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response handleXmlCommRequest(byte[] message) throws ClientApiOperationException
    {

        // prepare the objects
        XmlCommElementRequest requestElement = null;
        // Kept outside the try so the finally block can close it.
        InputStream in = null;

        // extract the request data
        try {
            in = new ByteArrayInputStream(message);
            // extract request data
            Serializer serializer = new Persister();
            RequestRoot root;
            // Any deserialization error, such as malformed XML or a missing required element, is
            // caught below and becomes 400.
            root = serializer.read(RequestRoot.class, in);
            requestElement = root.getXmlCommElement();
        } catch (Exception e) {
            throw new ClientApiOperationException("could not parse XmlComm request", e, Response.status(Response.Status.BAD_REQUEST).build());
        } finally {
            IOUtils.closeQuietly(in);
        }




        /*
           ----- PROTOLEVEL -----
         */
        // check if the protol level is supported
        if (!PROTOLEVEL_MIGRATION.equals(requestElement.getProtolevel())) {
            // An unsupported level is answered with 400 directly, without an exception.
            LOGGER.info("received XmlComm request with unsupported protoLevel \""
               + requestElement.getProtolevel() + "\"");
            return Response.status(Response.Status.BAD_REQUEST).build();
        }


        /*
         ---- AUTHENTICATION -----
         */

        AuthenticationRequestElement authReq = requestElement.getAuthRequestElement();
        // Without an authentication element no device can be identified.
        if (authReq == null) {
            LOGGER.warn("AuthenticationRequestElement not found");
            return Response.status(Response.Status.BAD_REQUEST).build();
        }


        // -- find device
        Long deviceId = null;
        try {
            // A null or non-numeric device id throws NumberFormatException and is answered with
            // 400.
            deviceId = Long.parseLong(authReq.getDeviceId());
        } catch (NumberFormatException e) {
            LOGGER.error(String.format("%s: %s", "could not parse device id from auth request", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            return Response.status(Response.Status.BAD_REQUEST).build();
        }

        // The device is a managed entity of this method's REQUIRES_NEW transaction, so the
        // property changes below belong to that transaction.
        Device device = em.find(Device.class, deviceId);
        if (device == null) {
            LOGGER.info("could not find device with id " + deviceId);
            // An unknown device gets 403, the same status as an already migrated one.
            return Response.status(Response.Status.FORBIDDEN).build();
        }

        // check if the app is using the newer protocol, if the device has a "downloadSecurityToken" then yes
        String appDownloadSecurityToken = device.getPropertyValue("appDownloadSecurtiyToken");
        // The property name is read exactly as stored. An empty or missing value means the client
        // still uses the old protocol and must log in.
        if (StringUtils.isEmpty(appDownloadSecurityToken)) {
            // handle app migration
            LOGGER.info(device + " does not have download app security token, remove smc app certificate and start app migration");

            // login
            Sha256Authenticator authenticator = new Sha256Authenticator();
            boolean loginSuccessful = false;
            try {
                // Exceptions from login, such as a failure while decrypting the stored password,
                // produce 500 instead of a challenge.
                loginSuccessful = authenticator.login(authReq.getCredentials(), device);
            } catch (Exception e) {
                LOGGER.error("could not login " + device, e);
                return Response.serverError().build();
            }

            if (loginSuccessful) {
                // the stored nonce is valid for a single login only
                device.removeProperty(Sha256Authenticator.PROPERTY_XMLCOMM_CLIENT_NONCE);

                // remove the scep certificate from the device
                device.removeProperty("Client SMC App certificate");

                // send the enrollment wizard url
                try {
                    // get device email
                    String email = device.getEffectiveEmail();
                    if (StringUtils.isEmpty(email)) {
                        // A fixed address is used when the device has no effective email, because
                        // the enrollment URL needs one.
                        email = "does-not-exist@placeholder.example";
                    }

                    String enrollmentToken = EnrollmentWizard.generateEnrollmentToken();

                    // load customer for device
                    Long customerId = device.getDeviceGroup().getCustomer().getCustomerId();
                    // customerProperties are fetched with the customer, because core.ServerFqdn is
                    // read from them next.
                    Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
                    String customerFqdn = this.config.getCustomerizedServerUrl(customer.getPropertyValue("core.ServerFqdn"));

                    // generate the url for starting the transition wizard
                    String configUrl = null;

                    // Only iOS devices get the core server certificate hashes in the URL; other
                    // platforms pass null.
                    if (device.getOs().isIosPlatform()) {
                        configUrl = EnrollmentUtils.generateEnrollmentUrl(customerFqdn, enrollmentToken, email, config.getCoreServerSSLCertificateHashes(), SupportedEnrollmentType.FULL);
                    } else {
                        configUrl = EnrollmentUtils.generateEnrollmentUrl(customerFqdn, enrollmentToken, email, null, SupportedEnrollmentType.FULL);
                    }
                    configUrl += "&migrateDevice=" + device.getDeviceId();
                    // URL-safe, unpadded Base64 lets the URL travel as a single header value.
                    configUrl = org.apache.commons.codec.binary.Base64.encodeBase64URLSafeString(configUrl.getBytes(StandardCharsets.UTF_8));

                    // create the response
                    return Response.noContent().header(APP_CONFIG_HEADER, configUrl).build();
                } catch (Exception e) {
                    LOGGER.error("could not create migration check in url", e);
                    // Errors while building the URL are wrapped with a ready 500 response for the
                    // caller to return.
                    throw new ClientApiOperationException("could not create migration check in url", e, Response.serverError().build());
                }
            } else {
                LOGGER.info("could not login " + device + ", credentials are wrong, sending challenge response");
                // we send a challange
                String nextNonce = Base64.encodeBase64String(SecureRandomStringUtils.randomAlphanumeric(16).getBytes(StandardCharsets.UTF_8));

                // store nonce for later verification
                device.setProperty(Sha256Authenticator.PROPERTY_XMLCOMM_CLIENT_NONCE, nextNonce, DevicePropertyType.server);

                XMLCommElementResponse xmlCommElement = new XMLCommElementResponse();
                AuthenticationResponseElement xmlAuthResponse = new AuthenticationResponseElement();
                xmlAuthResponse.setNextNonce(nextNonce);
                // The nonce travels nested as ResponseRoot, then XMLCommElementResponse, then
                // AuthenticationResponseElement.
                xmlCommElement.setNextNonce(xmlAuthResponse);
                ResponseRoot responseRoot = new ResponseRoot();
                responseRoot.setXmlCommElement(xmlCommElement);

                // marshall the root element
                StringWriter sw = new StringWriter();
                try {
                    Serializer serializer = new Persister();
                    serializer.write(responseRoot, sw);

                    // create the response
                    return Response.status(Response.Status.OK).entity(sw.toString()).build();
                } catch (Exception e1) {
                    LOGGER.error("could not write xml authentication response", e1);
                    return Response.serverError().build();
                } finally {
                    IOUtils.closeQuietly(sw);
                }
            }
        } else {
            LOGGER.info(device + " is already migrated to new protocol");
            // A device that already has the token cannot use this old endpoint again.
            return Response.status(Response.Status.FORBIDDEN).build();
        }
    }

}
