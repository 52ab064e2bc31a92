/*
 * Implements the server side of Windows enrollment: discovery, the policy query, issuing the
 * security token, and downloading the PPKG file. handleDiscoveryRequest builds service URLs from
 * configuration alone. handlePolicyService and handleService both authenticate through
 * authenticateAndLoadDevice, which looks up an enrollment transition by the request credentials
 * and otherwise falls back to a device found by stored desktop-enrollment credentials.
 * createPkiIfNecessary must run for the customer before handleService, because handleService loads
 * the customer's RA and CA PKCS12 stores and signs the device CSR with the CA store. Most failures
 * become SOAP fault bodies sent with HTTP 200 rather than error statuses.
 */
package com.dalvavio.mobilecontrol.server.wpenrollmentapi;

import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.EnrollmentHandlingService;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.SecureRandomStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertTools;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionDAO;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition_;
import com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol.AuthenticatedEnrollmentRequest;
import com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol.DiscoveryRequest;
import com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol.DiscoveryResponse;
import com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol.EnrollmentProtocolUtils;
import com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol.GetPoliciesRequest;
import com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol.GetPoliciesResponse;
import com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol.SecurityTokenRequest;
import com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol.SecurityTokenResponse;
import com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol.WinPhoneSecurityTokenFactory;
import com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol.WinPhoneSecurityTokenFactoryException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Response;
import javax.xml.transform.TransformerException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.jboss.logging.Logger;

/**
 * Business logic for Windows enrollment (Windows Phone and Windows Desktop).
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class EnrollmentBean {

    /**
     * Device type value that marks a request as coming from a phone; in the OS check of
     * authenticateAndLoadDevice, any other value counts as a desktop request.
     */
    private static final String DEVICE_TYPE_WINDOWS_PHONE = "WindowsPhone";

    private static final Logger LOGGER = Logger.getLogger(EnrollmentBean.class);

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private TransitionDAO transitionDAO;

    @Inject
    private CustomerDAO customerDAO;

    @Inject
    private TransitionStateHandler transitionStateHandler;

    @Inject
    private EnrollmentHandlingService enrollmentHandlingService;

    @Inject
    private DeviceDAO deviceDAO;

    /**
     * Passed to Transition.updateTransitionState when an OS mismatch marks the transition as
     * failed.
     */
    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Processes an incoming discovery request.
     * <p>
     * Responds with the URLs of the policy service and the enrollment service.
     *
     * @param req the request received from the Windows Phone
     * @return a response object
     */
    public Response handleDiscoveryRequest(DiscoveryRequest req) {
        // A trailing slash is forced so the service file names can be appended directly; for
        // example, a base ending in /enroll becomes /enroll/PolicyService.svc and
        // /enroll/Service.svc.
        String enrollmentUrl = config.getCoreWinPhoneEnrollmentUrl(null);
        if (!enrollmentUrl.endsWith("/")) {
            enrollmentUrl = enrollmentUrl + "/";
        }

        String policyServiceUrl = enrollmentUrl + "PolicyService.svc";
        String serviceUrl = enrollmentUrl + "Service.svc";

        // The request's message id is echoed into the response, and Cache-Control private keeps
        // shared caches from storing it.
        String resp = DiscoveryResponse.createDiscoverResponse(req.getMessageId(), policyServiceUrl, serviceUrl);
        return Response.ok(resp).cacheControl(CacheControl.valueOf("private")).header("Content-Length", resp.length())
                .build();
    }

    /**
     * Handles an {@link AuthenticatedEnrollmentRequest}.
     * <p>
     * Extracts the active-transition from the request parameters.
     *
     * @param request A request to enroll the WinPhone device.
     * @return the matching device
     * @throws ClientApiOperationException if the user could not be authenticated or the device os does not match
     */
    protected Device authenticateAndLoadDevice(AuthenticatedEnrollmentRequest request)
            throws ClientApiOperationException {
        // note: it seems that the DeviceType always is set to WindowsPhone, don't know if the DeviceType is needed or used
        // so if the selected transition is a WindowsPc enrollment the device could not match the expected os

        String username = "";
        String password = request.getPassword();
        String customerName = request.getCustomerName();

        Device device = null;
        Transition transition = null;

        // requestType only labels the log and exception messages below.
        String requestType = "AuthenticatedEnrollmentRequest";
        // Where the username comes from depends on the request type: a SecurityTokenRequest
        // carries it as the activation token, a GetPoliciesRequest as the user, and any other
        // subtype keeps the empty string.
        if (request instanceof SecurityTokenRequest) {
            SecurityTokenRequest securityRequest = (SecurityTokenRequest) request;
            username = securityRequest.getActivationToken();
            requestType = "SecurityTokenRequest";
        } else if (request instanceof GetPoliciesRequest) {
            GetPoliciesRequest policyRequest = (GetPoliciesRequest) request;
            username = policyRequest.getUser();
            requestType = "GetPoliciesRequest";
        }

        try { //load transition by enrollment credentials
            List<Transition> transitions = loadTransitions(username, password, customerName);
            if (CollectionUtils.isNotEmpty(transitions)) {
                //transition found by active transition params
                if (transitions.size() != 1) {
                    String msg = "could not authenticate user for action \"" + request.getAction() + "\" during " +
                            "Windows enrollment request of type " + requestType;
                    LOGGER.error(msg);
                    Response response = generateUserAuthenticationFailedResponse();
                    throw new ClientApiOperationException(msg, response);
                }
                transition = transitions.get(0);
                device = transition.getDevice();
            } else { // transitions not found by username and password, let's try via device
                // Fallback for desktop enrollment, where the same credentials are matched against
                // device properties; transition stays null on this path.
                device = deviceDAO.getByDeviceProperties(
                        "WindowsDesktopEnrollmentUser", username,
                        "WindowsDesktopEnrollmentPassword", password);
            }
        } catch (PersistenceOperationException | NonUniqueException | ObjectNotFoundException e) {
            // Lookup errors are logged and then handled exactly like a failed match, so the client
            // gets the same authentication fault either way.
            String message = "could not load transition and device for Windows enrollment";
            LOGGER.error(message, e);
            device = null;
        }

        if (device == null) {
            String msg = "could not authenticate user for action \"" + request.getAction() + "\" during " +
                    "Windows enrollment request of type " + requestType;

            LOGGER.error(msg);
            Response response = generateUserAuthenticationFailedResponse();
            throw new ClientApiOperationException(msg, response);
        }

        //check requested OS regarding registered device OS
        if (request instanceof SecurityTokenRequest) {
            SecurityTokenRequest securityRequest = (SecurityTokenRequest) request;
            // Rejects a phone device whose request does not declare WindowsPhone, and a desktop
            // device whose request does declare it; for example, a desktop device whose request
            // has DeviceType WindowsPhone fails here. Only SecurityTokenRequest is checked, since
            // it is the request type read for a device type here.
            if ((device.getOs().isWinPhonePlatform() && !DEVICE_TYPE_WINDOWS_PHONE.equals(securityRequest.getDeviceType()))
                    || device.getOs().isWinDesktopPlatform() && DEVICE_TYPE_WINDOWS_PHONE.equals(securityRequest.getDeviceType())) {

                String message = "could not enroll device, the os does not match with the enrollment transition";
                LOGGER.error(message);
                // Only a transition found by credentials can be marked completely failed; the
                // device-property path leaves it null.
                if (transition != null) {
                    transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_NOT_MATCHING_WITH_ENROLLMENT_TRANSITION, "system", transitionPerformanceEvents);
                }
                transitionStateHandler.handleTransitionState(transition);
                Response response = Response.ok(EnrollmentProtocolUtils
                        .createFaultResponse(EnrollmentProtocolUtils.SOAP_FAULT_AUTHENTICATION, "could not " +
                                "authenticate device os")).build();

                throw new ClientApiOperationException(message, response);
            }
        }
        return device;
    }

    /**
     * Builds the authentication SOAP fault used by both failure branches of
     * authenticateAndLoadDevice; it is sent with status 200 like the other faults.
     */
    private Response generateUserAuthenticationFailedResponse() {
        return Response.ok(EnrollmentProtocolUtils
                .createFaultResponse(EnrollmentProtocolUtils.SOAP_FAULT_AUTHENTICATION, "could not " +
                        "authenticate user")).build();
    }

    /**
     * Looks up transitions by enrollment credentials. Without a customer name, the username is
     * first matched against enrollmentEmail and, only when that gives null or an empty list,
     * against enrollmentUser. With a customer name, only enrollmentUser is tried, within that
     * customer. The password is always matched against enrollmentPassword.
     */
    private List<Transition> loadTransitions(String username, String password, String customerName) {
        List<Transition> transitions;
        if (customerName == null) {
            transitions = transitionDAO.listByTwoProperties("enrollmentEmail", username,
                    "enrollmentPassword", password);
            if (CollectionUtils.isEmpty(transitions)) { //try to find the transition using the enrollment user property
                transitions = transitionDAO.listByTwoProperties("enrollmentUser", username,
                        "enrollmentPassword", password);
            }
        } else {
            transitions = transitionDAO.listByTwoPropertiesAndCustomerName(customerName,
                    "enrollmentUser", username,
                    "enrollmentPassword", password);
        }
        return transitions;
    }

    /**
     * Handles a GetPoliciesRequest request from a Windows Phone device.
     *
     * @param req the request received from the Windows Phone
     * @return a response object
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response handlePolicyService(GetPoliciesRequest req) {
        // Only actions ending in /IPolicy/GetPolicies are accepted; anything else gets a plain 400
        // with no SOAP body.
        if (!req.getAction().endsWith("/IPolicy/GetPolicies")) {
            LOGGER.error("encountered unsupported action \"" + req.getAction() + "\" for Windows Phone enrollment " +
                    "request of type PolicyService");
            return Response.status(Response.Status.BAD_REQUEST).build();
        }

        try {
            // The returned device is discarded because this call only authenticates; on failure,
            // the fault response prepared inside the exception is returned unchanged.
            authenticateAndLoadDevice(req);
        } catch (ClientApiOperationException e) {
            //TODO Use a status value
            return e.getResponse();
        }

        // The policy response depends only on the message id, so every authenticated device
        // receives the same policies.
        String resp = GetPoliciesResponse.createGetPoliciesResponse(req.getMessageId());
        return Response.ok(resp).cacheControl(CacheControl.valueOf("private")).header("Content-Length", resp.length()).build();
    }

    /**
     * Handles a SecurityTokenRequest request from a Windows Phone device.
     *
     * @param req the request received from the Windows Phone
     * @return a response object
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response handleService(SecurityTokenRequest req) {
        // Only actions whose name ends in wstep are accepted; anything else gets a plain 400.
        if (!req.getAction().endsWith("wstep")) {
            LOGGER.error("encountered unsupported action \"" + req.getAction() + "\" for Windows Phone enrollment request of type Service");
            return Response.status(Response.Status.BAD_REQUEST).build();
        }

        Device device;

        try {
            device = authenticateAndLoadDevice(req);
        } catch (ClientApiOperationException e) {
            //TODO use the status value
            return e.getResponse();
        }

        // The customer is reloaded with its properties fetched, because the key store values below
        // are read from those properties.
        Long customerId = device.getDeviceGroup().getCustomer().getCustomerId();
        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);

        // key, keyStorePwd and the three certificates are declared outside the try blocks: the
        // finally block must wipe the secrets on every exit, including the early fault returns,
        // and the token factory later needs the certificates.
        byte[] key = null;
        char[] keyStorePwd = null;

        Certificate raCert = null;
        Certificate caCert = null;
        Certificate clientCert = null;

        try {
            // The key store password is the Base64 text of the customer-specific key, so both
            // PKCS12 stores can only be opened with the key derived for this customer id.
            key = config.generateCustomerSpecificKey(customer.getCustomerId());
            keyStorePwd = Base64.encodeBase64String(key).toCharArray();

            KeyStore raKeyStore = null;
            String customerRaKeyStoreB64 = customer.getPropertyValue("X509_RA_PKCS12");

            try {
                raKeyStore = KeyStore.getInstance("PKCS12");
                // Only the certificate under alias smc_ra is taken from the RA store, for the
                // security token. Any failure, including a missing property, returns an internal
                // SOAP fault.
                raKeyStore.load(new ByteArrayInputStream(Base64.decodeBase64(customerRaKeyStoreB64)), keyStorePwd);
                raCert = raKeyStore.getCertificate("smc_ra");
            } catch (Exception e) {
                LOGGER.error(String.format("%s: %s", "could not load RA key store for " + customer, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                return Response.ok(EnrollmentProtocolUtils.createFaultResponse(EnrollmentProtocolUtils.SOAP_FAULT_INTERNAL, "PKI unavailable")).build();
            }

            KeyStore caKeyStore = null;
            String customerCaKeyStoreB64 = customer.getPropertyValue("X509_CA_PKCS12");
            try {
                caKeyStore = KeyStore.getInstance("PKCS12");
                // Unlike the RA store, the CA store is kept whole, because CertTools signs the
                // device CSR with it below.
                caKeyStore.load(new ByteArrayInputStream(Base64.decodeBase64(customerCaKeyStoreB64)), keyStorePwd);
                caCert = caKeyStore.getCertificate("smc_ca");
            } catch (Exception e) {
                LOGGER.error(String.format("%s: %s", "could not load CA key store for " + customer, e.getMessage()));
                LOGGER.error("Stacktrace of caught error", e);
                return Response.ok(EnrollmentProtocolUtils.createFaultResponse(EnrollmentProtocolUtils.SOAP_FAULT_INTERNAL, "PKI unavailable")).build();
            }

            try { //create X.509 certificate for the device based on the given csr
                // The subject replaces whatever the CSR requested, and the current time in
                // milliseconds makes repeated enrollments of one device produce distinct names;
                // for customer 7 and device 42, the subject is CN=winphone-mdm-7-42- followed by
                // the millisecond value.
                X500Name subject = new X500Name("CN=winphone-mdm-" + device.getDeviceGroup().getCustomer()
                        .getCustomerId() + "-" + device.getDeviceId() + "-" + System.currentTimeMillis());
                // Validity comes from configuration, and the CA key store and its password are
                // handed over for signing.
                byte[] clientCertBytes = CertTools.signCSRWithOtherSubject(req.getCsr(), subject, config
                .getCoreWinPhoneCertValidity(), caKeyStore, keyStorePwd);
                clientCert = CertTools.getCertFromByteArray(clientCertBytes);

                // The issued certificate is kept on the device, Base64-encoded, as a device-type
                // property.
                device.setProperty("Client WP MDM certificate", Base64.encodeBase64String(clientCert.getEncoded()),
                        DevicePropertyType.device);

                // create OMA DM client and server credentials
                String clientUserName = Base64.encodeBase64String(SecureRandomStringUtils.randomAlphanumeric(16)
                        .getBytes(StandardCharsets.UTF_8));
                String clientPassword = Base64.encodeBase64String(SecureRandomStringUtils.randomAlphanumeric(16)
                        .getBytes(StandardCharsets.UTF_8));
                String clientNonce = Base64.encodeBase64String(SecureRandomStringUtils.randomAlphanumeric(16)
                        .getBytes(StandardCharsets.UTF_8));
                String serverPassword = Base64.encodeBase64String(SecureRandomStringUtils.randomAlphanumeric(16)
                        .getBytes(StandardCharsets.UTF_8));
                String serverNonce = Base64.encodeBase64String(SecureRandomStringUtils.randomAlphanumeric(16)
                        .getBytes(StandardCharsets.UTF_8));
                // The server id is fixed, while the server password and nonce, like the client
                // values, are regenerated on each token request.
                String serverUserName = "SMC";

                // The OMA DM credentials are kept as server-type properties, unlike the
                // certificate above, which is a device-type property.
                device.setProperty("OmaDmClientUsername", clientUserName,
                        DevicePropertyType.server);
                device.setProperty("OmaDmClientPassword", clientPassword,
                        DevicePropertyType.server);
                device.setProperty("OmaDmClientNonce", clientNonce,
                        DevicePropertyType.server);
                device.setProperty("OmaDmServerId", serverUserName, DevicePropertyType.server);
                device.setProperty("OmaDmServerPassword", serverPassword, DevicePropertyType.server);
                device.setProperty("OmaDmServerNonce", serverNonce, DevicePropertyType.server);
            } catch (Exception e) {
                LOGGER.error(String.format("%s: %s", "could not sign csr for client certificate for device \"" + device + "\"", e.getMessage()));
                LOGGER.error("Stacktrace of caught error", e);
                return Response.ok(EnrollmentProtocolUtils.createFaultResponse(EnrollmentProtocolUtils.SOAP_FAULT_CERTIFICATE_REQUEST, "Could not sign CSR")).build();
            }
        } finally {
            // Wiping runs after signing, because both the key stores and CertTools need
            // keyStorePwd until then.
            CommonUtilities.clearByteArrays(new byte[][] { key });
            CommonUtilities.clearCharArrays(new char[][] { keyStorePwd });
        }

        try {
            // The token is built from the device, the new client certificate, the RA and CA
            // certificates, configuration, and the application version the client reported.
            WinPhoneSecurityTokenFactory tokenFactory = new WinPhoneSecurityTokenFactory(
                    device, clientCert, raCert, caCert, config,
                    req.getApplicationVersion()
            );

            String securityToken = tokenFactory.createSecurityToken();
            // The token text is passed on as UTF-8 bytes, together with the message id, to build
            // the final SOAP response.
            String resp = SecurityTokenResponse.createRequestSecurityTokenResponse(req.getMessageId(), securityToken.getBytes(StandardCharsets.UTF_8));
            return Response.ok(resp).cacheControl(CacheControl.valueOf("private")).header("Content-Length", resp.length()).build();
        } catch (TransformerException | WinPhoneSecurityTokenFactoryException e) {
            LOGGER.error(String.format("%s: %s", "could not create response to Windows Phone enrollment request of type PolicyService for device \"" + device + "\"", e.getMessage()));
            LOGGER.error("Stacktrace of caught error", e);
            // Failures while building the token give a bare 500 instead of a SOAP fault.
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }


    /**
     * Makes sure the authenticated device's customer has a PKI, delegating its creation to
     * CustomerUtils. A failed authentication is only logged and the method returns normally;
     * handleService then authenticates again and sends the fault. A failure to create the PKI is
     * rethrown as CertificateException, so the caller can tell it apart from success.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void createPkiIfNecessary(SecurityTokenRequest req) throws CertificateException {
        LOGGER.debug("createPkiIfNecessary()");
        Device device;

        try {
            device = authenticateAndLoadDevice(req);
        } catch (ClientApiOperationException e) {
            LOGGER.error(e.getMessage(), e);
            return;
        }

        Long customerId = device.getDeviceGroup().getCustomer().getCustomerId();
        // The customer is reloaded with its properties fetched, because CustomerUtils works on
        // those properties.
        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);

        try {
            CustomerUtils.createPkiIfNecessary(customer, config);
        } catch (Exception e) {
            LOGGER.error(String.format("%s: %s", "could not create PKI for " + customer, e.getMessage()));
            LOGGER.error("Stacktrace of caught error", e);
            throw new CertificateException("could not create PKI for " + customer, e);
        }
    }

    /**
     * Creates a PPKG file for windows bootstrapping enrollment.
     *
     * @param transitionId a transition id
     * @param uuid         the windows enrollment uuid stored in the transition
     * @return everything was ok if the PPKG file could be downloaded
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public Response handleGetPPKGFile(Long transitionId, String uuid) {
        LOGGER.debug("handleGetPPKGFile()");
        Transition transition;
        try {
            // A persistence error maps to 500, and an unknown id maps to 404.
            transition = transitionDAO.getById(transitionId, Transition_.transitionProperties);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load transition with id " + transitionId);
            LOGGER.error("Stacktrace of caught error", e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        } catch (ObjectNotFoundException e) {
            LOGGER.warn("could not find a transition with id " + transitionId);
            LOGGER.debug("Stacktrace of caught error", e);
            return Response.status(Response.Status.NOT_FOUND).build();
        }

        // Only allow downloading the ppkg file if the transition is currently active
        if (!TransitionUtils.isActiveEnrollmentTransition(transition)) {
            LOGGER.warn("transition with id " + transitionId + " is not an active enrollment t");
            return Response.status(Response.Status.NOT_FOUND).build();
        }

        // Check the uuid and only allow downloading the ppkg for the ppkg-enrollment-process itself
        if (!StringUtils.equals(uuid, transition.getPropertyValue("windowsEnrollmentUUID"))) {
            // A wrong UUID, or a transition without a stored UUID, gets the same 404 as an unknown
            // id or an inactive transition.
            LOGGER.warn("windows enrollment uuid does not match the received uuid");
            return Response.status(Response.Status.NOT_FOUND).build();
        }

        // The customer is reloaded with its properties fetched before the enrollment handling
        // service builds the PPKG image from the transition.
        Customer customer = customerDAO.getById(transition.getCustomer().getId(), Customer_.customerProperties);
        return enrollmentHandlingService.createPpkgEnrollmentImageByTransition(transition, customer);
    }

}
