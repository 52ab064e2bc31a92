/*
 * Handles the device side of enrollment: redirecting an enrollment link to the right client app
 * download, answering the client's check-in with its API endpoint and certificate-request data,
 * and building the configuration link a client opens. Two of these flows look up an enrollment
 * Transition by token and email with the same named query. They refuse it unless its status is in
 * TransitionState.ACTIVE_TRANSITION_STATES. The redirect moves the transition to STATE_NOTIFIED.
 * Check-ins write a new certificate challenge and a primaryAppIdentifier onto the Device. The
 * remaining public methods only pass through to EnrollmentHandlingService, each under its own
 * transaction attribute.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v1.enrollment;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.ClientApiConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.SamsungSafeConfiguration;
import com.dalvavio.mobilecontrol.server.commons.afw.AFWUtils;
import com.dalvavio.mobilecontrol.server.commons.afw.AndroidForWorkConnectionManager;
import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.EnrollmentHandlingService;
import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.SupportedEnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationNoRollbackException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.serverinformation.ServerInformation;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.EnrollmentUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.CertificateException;
import java.util.UUID;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * The class-level NOT_SUPPORTED is the default for business methods without their own attribute.
 * Calls made on this from inside the bean bypass the container, so attributes on the called method
 * are not applied to those calls.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class EnrollmentBean {

    private static final Logger LOGGER = Logger.getLogger(EnrollmentBean.class);
    /**
     * The first message is thrown by both check-in flows when the SMC license is missing. The
     * general one is only logged by the link redirect, where either license is enough.
     */
    private static final String COULD_NOT_ENROLL_SMC_CUSTOMER_IS_MISSING_PROPER_LICENSE =
            "could not enroll SMC, customer is missing proper license";
    private static final String COULD_NOT_ENROLL_CUSTOMER_IS_MISSING_PROPER_LICENSE =
            "could not enroll, customer is missing proper license";
    /**
     * Both messages go with a 400 response when the client's declared enrollment types lack the
     * mode the transition asks for.
     */
    private static final String COULD_NOT_ENROLL_CLIENT_DOES_NOT_SUPPORT_DALVAVIO_CONTAINER_ENROLLMENT =
            "could not enroll Dalvavio Container, client does not support this mode";
    private static final String COULD_NOT_ENROLL_CLIENT_DOES_NOT_SUPPORT_AFW_DEVICE_OWNER_ENROLLMENT =
            "could not enroll AFW device owner mode, client does not support this mode";

    @Inject
    ServerInformation serverInformation;
    @Inject
    EnrollmentHandlingService enrollmentHandlingService;
    @Inject
    private MdmSystemConfiguration config;
    @Inject
    private TransitionStateHandler transitionStateHandler;
    @Inject
    private SystemProperties systemProperties;
    @Inject
    private CustomerDAO customerDAO;
    @Inject
    private AndroidForWorkConnectionManager afwConnectionManager;
    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Entities read through this manager inside a REQUIRES_NEW method are managed, so state and
     * property changes made on them later in that method are written when the method's transaction
     * commits.
     */
    @PersistenceContext
    private EntityManager em;

    /**
     * Resolves an enrollment link to a redirect. Returns 404 when no transition matches or it is
     * inactive, and 403 when the device's customer has neither license. For an unknown OS it fails
     * the transition and returns 500; otherwise it returns a 303 to the platform's client app
     * link.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response processEnroll(String enrollmentToken, String email) {

        // This 500 is what is returned when the OS is unsupported or the app link cannot be parsed
        // as a URI.
        Response response = Response.serverError().build();
        String appLink = null;

        // getSingleResult throws NoResultException when nothing matches, and that is turned into
        // null and a 404 below. A second match would raise NonUniqueResultException, which is not
        // caught here.
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.selectEnrollment", Transition.class);
        tq.setParameter("paramToken", enrollmentToken);
        tq.setParameter("paramEmail", email);

        // There should only be one transition
        Transition transition;
        try {
            transition = tq.getSingleResult();
        } catch (NoResultException e) {
            transition = null;
        }

        if (transition == null) {
            LOGGER.info("could not find enrollment transition with token \"" + AdditionalStringUtils.obfuscate(enrollmentToken)
                    + "\" and email \"" + AdditionalStringUtils.obfuscate(email) + "\"");

            response = Response.status(Response.Status.NOT_FOUND).build();
        } else if (!TransitionState.ACTIVE_TRANSITION_STATES.contains(transition.getStatus())) {
            LOGGER.info("could not handle enrollment request because " + transition + " is not active");
            response = Response.status(Response.Status.NOT_FOUND).build();
        } else {
            Device device = transition.getDevice();

            // The license check uses the device group's customer, and either license is enough. It
            // returns 403 before any transition state is touched.
            if(!CustomerUtils.isSmcAvailable(device.getDeviceGroup().getCustomer()) &&
               !CustomerUtils.isSmSecAvailable(device.getDeviceGroup().getCustomer())) {
                LOGGER.error(COULD_NOT_ENROLL_CUSTOMER_IS_MISSING_PROPER_LICENSE);
                return Response.status(403).build();
            }

            // On backends that are neither SaaS nor central, this is not the device group's
            // customer, so the license that picks the link can differ from the one checked above.
            Customer customer = getCustomerForAppLinkUrl(device);

            // Android lets a customer property override the configured store URL, iOS takes the
            // configured URL only, and Windows Phone ignores which license is present. SMC wins
            // when both licenses are available.
            if (device.getOs().isAndroidPlatform()) {
                if( CustomerUtils.isSmcAvailable(customer) ) {
                    appLink = CustomerUtils.getPropertyValueOrDefault(customer, "androidClientUrl", config.getAndroidClientPlaystoreUrl());
                } else if( CustomerUtils.isSmSecAvailable(customer)) {
                    appLink = CustomerUtils.getPropertyValueOrDefault(customer, "androidClientSmSecUrl", config.getAndroidClientSmSecPlaystoreUrl());
                }
            } else if (device.getOs().isIosPlatform()) {
                if( CustomerUtils.isSmcAvailable(customer) ) {
                    appLink = config.getIosClientUrl();
                } else if( CustomerUtils.isSmSecAvailable(customer)) {
                    appLink = config.getIosClientSmSecUrl();
                }
            } else if (device.getOs().isWinPhonePlatform()) {
                appLink = config.getWinPhoneClientUrl();
            } else {
                // Any other OS ends the transition as completely failed, with "system" as the
                // actor, and hands it to the state handler before the default 500 is returned.
                LOGGER.error("could not handle enrollment for os " + device.getOs());
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_PROCESS_TRANSITION, "system", transitionPerformanceEvents);
                transitionStateHandler.handleTransitionState(transition);
                return response;
            }

            try {
                // A valid link becomes a 303 See Other whose Location header is the app link.
                URI uri = new URI(appLink);
                response = Response.seeOther(uri).build();

                // The transition is marked notified only after the URI parsed, with the device
                // name recorded as the actor.
                transition.updateTransitionState(TransitionState.STATE_NOTIFIED, TransitionErrorCodes.NO_ERROR, device.getName(), transitionPerformanceEvents);

                LOGGER.debug("successfully processed enrollment request of " + device + ". Redirecting to app link");
            } catch (URISyntaxException e) {
                LOGGER.error(
                        String.format("%s: %s", "could not build uri from link \"" + appLink + "\"", e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
            }
        }

        return response;
    }

    /**
     * Picks whose properties drive the app link. SaaS or central backends use the device group's
     * customer; every other backend uses the customer with id 0, and em.find returns null if no
     * such row exists.
     */
    public Customer getCustomerForAppLinkUrl(Device device) {
        // only SaaS and central backends use the customer of the device group
        Customer customer;
        if (config.getCoreSMCaaS() || systemProperties.isCentralBackend()) {
            customer = device.getDeviceGroup().getCustomer();
        } else {
            // default customer
            customer = em.find(Customer.class, 0L);
        }
        return customer;
    }

    /**
     * Check-in keyed by device id instead of a transition. It applies no transition checks, and
     * its enrollment type is fixed to FULL unless the device is iOS user-enrolled.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response processAutoEnrollCheckIn(EnrollmentCheckInRequest request, Long deviceId) throws ClientApiOperationException {
        Device device;
        try {
            // A null result is turned into EntityNotFoundException so it is caught together with
            // one thrown by the provider, and both end as 404.
            device = em.find(Device.class, deviceId);
            if (device == null) {
                throw new EntityNotFoundException("could not find a device with id " + deviceId);
            }
        } catch (EntityNotFoundException e) {
            LOGGER.info("could not find a device with id " + deviceId);
            throw new ClientApiOperationException("could not find a device with id " + deviceId, e, Response
                    .status(Response.Status.NOT_FOUND).build());
        }

        // A non-empty app certificate property means the device already finished this enrollment,
        // which gives 401. A missing or empty value lets the check-in continue.
        String scepPublicCert = device.getPropertyValue("Client SMC App certificate");
        if (StringUtils.isNotEmpty(scepPublicCert)) {
            LOGGER.info(device + " is already enrolled with client rest interface");
            throw new ClientApiOperationException(
                    device + " is already enrolled with client rest interface",
                    Response.status(Response.Status.UNAUTHORIZED).build());
        }

        // Only the SMC license counts here; a customer with just the SmSec license gets 403.
        if(!CustomerUtils.isSmcAvailable(device.getDeviceGroup().getCustomer())) {
            throw new ClientApiOperationException(COULD_NOT_ENROLL_SMC_CUSTOMER_IS_MISSING_PROPER_LICENSE,
                    Response.status(Response.Status.FORBIDDEN).build());
        }

        EnrollmentCheckInResponse checkInResponse = new EnrollmentCheckInResponse();

        Customer customer = device.getDeviceGroup().getCustomer();
        // The customer's core.ServerFqdn property, passed through the configuration, gives the
        // base URL for both the client API URL and the SCEP URL.
        String customerFqdn = config.getCustomerizedServerUrl(customer
                .getPropertyValue("core.ServerFqdn"));

        EnrollmentCheckInResponse.SMCApp smcApp = new EnrollmentCheckInResponse.SMCApp();
        checkInResponse.setSmcApp(smcApp);

        smcApp.setDeviceId(String.valueOf(device.getDeviceId()));
        smcApp.setPlatform(device.getOs().getPlatform().name());
        smcApp.setSupportedApiVersions(ClientApiConstants.SUPPORTED_API_VERSIONS);
        smcApp.setUrl(EnrollmentUtils.generateClientApiUrl(customerFqdn, device.getDeviceId()));
        smcApp.setServerVersion("SMC " + serverInformation.getServerVersion());

        // iOS user-enrolled devices report the user enrollment type; every other device reports
        // FULL.
        if (ManagementType.IOS_USER_ENROLLED.equals(device.getManagementType())) {
            smcApp.setEnrollmentType(SupportedEnrollmentType.IOS_USER_ENROLLMENT.transferName());
        } else {
            smcApp.setEnrollmentType(SupportedEnrollmentType.FULL.transferName());
        }

        // Every check-in makes a new random challenge and overwrites the device property, so only
        // the latest response carries the value stored on the device.
        String challenge = UUID.randomUUID().toString();
        device.setProperty("SCEP SMC App challenge", challenge, DevicePropertyType.server);

        EnrollmentCheckInResponse.SCEP scep = new EnrollmentCheckInResponse.SCEP();
        smcApp.setScep(scep);

        scep.setScepUrl(EnrollmentUtils.generateScepUrl(customerFqdn, device.getDeviceId()));
        // The SCEP key parameters are fixed: an RSA key of 2048 bits, with the key usage value
        // passed on as it is.
        scep.setKeySize(2048);
        scep.setKeyUsage(5);
        scep.setKeyType("RSA");
        scep.setChallenge(challenge);

        EnrollmentCheckInResponse.SCEPSubject subject = new EnrollmentCheckInResponse.SCEPSubject();
        scep.setSubject(subject);
        // The common name is the fixed prefix followed by the device id, so each device's
        // certificate subject is distinct.
        subject.setCommonName("com.dalvavio.smc.client." + device.getDeviceId());
        subject.setOrganization("Dalvavio Ltd.");

        // Only Android responses carry the GCM sender id and the vendor license keys, all read
        // from the system configuration.
        if (device.getOs().isAndroidPlatform()) {
            smcApp.setGcmConfiguration(generateGcmConfguration());
            SamsungSafeConfiguration samsungSafeConfiguration = new SamsungSafeConfiguration();
            samsungSafeConfiguration.setLicenseKey(config.getCoreSamsungSafeVendorKey());
            samsungSafeConfiguration.setKpeStandardKey(config.getCoreSamsungKpeStandardKey());
            samsungSafeConfiguration.setKpeBackwardsCompatibleKey(config.getCoreSamsungKpeBackwardsCompatibleKey());
            smcApp.setSamsungSafeConfiguration(samsungSafeConfiguration);
        }

        // By setting this property the server knows this device will be managed using SMC.
        device.setProperty("primaryAppIdentifier", "smc",
                DevicePropertyType.server);

        Response response = Response.ok(checkInResponse, MediaType.APPLICATION_JSON).build();
        LOGGER.debug("Successfully processed the auto enroll check in request of " + device);

        return response;
    }

    /**
     * This method is package-private, so the container adds no transaction to it. It wraps the
     * configured GCM project id as the sender id.
     */
    EnrollmentCheckInResponse.GCMConfiguration generateGcmConfguration() {
        EnrollmentCheckInResponse.GCMConfiguration gcmConfiguration = new EnrollmentCheckInResponse.GCMConfiguration();
        gcmConfiguration.setSenderId(config.getCoreGCMProjectId());
        return gcmConfiguration;
    }

    /**
     * Check-in keyed by enrollment token and email. It fails by throwing: 404 when no transition
     * matches, 410 when the transition is no longer active, 400 when the client lacks the required
     * mode, and 403 without the SMC license. Otherwise it returns the client configuration as
     * JSON.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response processCheckInEnrollment(EnrollmentCheckInRequest request) throws ClientApiOperationException, ClientApiOperationNoRollbackException {
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.selectEnrollment", Transition.class);
        tq.setParameter("paramToken", request.getToken());
        tq.setParameter("paramEmail", request.getEmail());

        Transition transition = null;
        try {
            transition = tq.getSingleResult();
        } catch(NoResultException e) {
            LOGGER.info("could not find enrollment or reconfigure app transition with token "
                    + "\"" + AdditionalStringUtils.obfuscate(request.getToken()) + "\" and email \"" + AdditionalStringUtils.obfuscate(request.getEmail()) + "\"");

            throw new ClientApiOperationException("could not find an enrollment transition",
                    Response.status(Response.Status.NOT_FOUND).build());
        }

        if (transition == null) {
            LOGGER.info("could not find enrollment or reconfigure app transition with token "
                    + "\"" + AdditionalStringUtils.obfuscate(request.getToken()) + "\" and email \"" + AdditionalStringUtils.obfuscate(request.getEmail()) + "\"");

            throw new ClientApiOperationException("could not find an enrollment transition",
                    Response.status(Response.Status.NOT_FOUND).build());
        } else if (!TransitionState.ACTIVE_TRANSITION_STATES.contains(transition.getStatus())) {
            LOGGER.info("could not handle enrollment check in request because " + transition + " is not active");

            throw new ClientApiOperationException("transition is not active",
                    Response.status(Response.Status.GONE).build());
        }

        Device device = transition.getDevice();

        // The mode checks run before the license check, so an unsupported mode fails the
        // transition even for a customer without the license.
        if (TransitionUtils.isDalvavioContainerEnrollmentTransition(transition)
                && !EnrollmentUtils.isDalvavioContainerEnrollmentSupported(request.getSupportedEnrollmentTypes())) {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_CLIENT_DOES_NOT_SUPPORT_DESIRED_ENROLLMENT_MODE, device.getName(), transitionPerformanceEvents);
            transitionStateHandler.handleTransitionState(transition);
            throw new ClientApiOperationNoRollbackException(COULD_NOT_ENROLL_CLIENT_DOES_NOT_SUPPORT_DALVAVIO_CONTAINER_ENROLLMENT,
                    Response.status(Response.Status.BAD_REQUEST).build());
        }

        if (TransitionUtils.isAfwDeviceOwnerEnrollmentTransition(transition)
                && !EnrollmentUtils.isAfwDeviceOwnerEnrollmentSupported(request.getSupportedEnrollmentTypes())) {
            // This mirrors the Dalvavio Container check above. The failed state must survive the
            // exception, which is why ClientApiOperationNoRollbackException is used rather than
            // ClientApiOperationException.
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_CLIENT_DOES_NOT_SUPPORT_DESIRED_ENROLLMENT_MODE, device.getName(), transitionPerformanceEvents);
            transitionStateHandler.handleTransitionState(transition);
            throw new ClientApiOperationNoRollbackException(COULD_NOT_ENROLL_CLIENT_DOES_NOT_SUPPORT_AFW_DEVICE_OWNER_ENROLLMENT,
                    Response.status(Response.Status.BAD_REQUEST).build());
        }

        // A missing license gives 403 and leaves the transition's state as it is.
        if(!CustomerUtils.isSmcAvailable(device.getDeviceGroup().getCustomer())) {
            throw new ClientApiOperationException(COULD_NOT_ENROLL_SMC_CUSTOMER_IS_MISSING_PROPER_LICENSE,
                    Response.status(Response.Status.FORBIDDEN).build());
        }

        EnrollmentCheckInResponse checkInResponse = new EnrollmentCheckInResponse();

        Customer customer = device.getDeviceGroup().getCustomer();
        String customerFqdn = config.getCustomerizedServerUrl(customer
                .getPropertyValue("core.ServerFqdn"));

        EnrollmentCheckInResponse.SMCApp smcApp = new EnrollmentCheckInResponse.SMCApp();
        checkInResponse.setSmcApp(smcApp);

        smcApp.setDeviceId(String.valueOf(device.getDeviceId()));
        smcApp.setPlatform(device.getOs().getPlatform().name());
        smcApp.setSupportedApiVersions(ClientApiConstants.SUPPORTED_API_VERSIONS);
        smcApp.setUrl(EnrollmentUtils.generateClientApiUrl(customerFqdn, device.getDeviceId()));
        smcApp.setServerVersion("SMC " + serverInformation.getServerVersion());

        if (ManagementType.IOS_USER_ENROLLED.equals(device.getManagementType())) {
            smcApp.setEnrollmentType(SupportedEnrollmentType.IOS_USER_ENROLLMENT.transferName());
        } else {
            // Unlike the device-id check-in, the type here comes from the transition, so container
            // and AFW enrollments report their own mode.
            smcApp.setEnrollmentType(EnrollmentUtils.getEnrollmentType(transition));
        }

        // The token is fetched before the challenge and the device properties are written, so an
        // IOException here leaves the device unchanged. The value is null when the enrollment
        // needs no token.
        try {
            smcApp.setAfwAuthenticationToken(generateAfwAuthenticationTokenIfNecessary(transition));
        } catch (IOException e) {
            throw new ClientApiOperationNoRollbackException("could not generate AFW EMM managed user authentication token", e,
                    Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
        }

        String challenge = UUID.randomUUID().toString();
        device.setProperty("SCEP SMC App challenge", challenge, DevicePropertyType.server);

        EnrollmentCheckInResponse.SCEP scep = new EnrollmentCheckInResponse.SCEP();
        smcApp.setScep(scep);

        scep.setScepUrl(EnrollmentUtils.generateScepUrl(customerFqdn, device.getDeviceId()));
        scep.setKeySize(2048);
        scep.setKeyUsage(5);
        scep.setKeyType("RSA");
        scep.setChallenge(challenge);

        EnrollmentCheckInResponse.SCEPSubject subject = new EnrollmentCheckInResponse.SCEPSubject();
        scep.setSubject(subject);
        subject.setCommonName("com.dalvavio.smc.client." + device.getDeviceId());
        subject.setOrganization("Dalvavio Ltd.");

        // This call goes through this, not the container, so the MANDATORY attribute is not
        // checked. The lookup runs in this method's new transaction.
        Transition reconfigureTransition = findActiveTransition(device, TransitionType.reconfigure_smc_app);
        // On iOS, the MDM agent config is sent only for a fresh enrollment. It is left out while a
        // reconfigure_smc_app transition is active, and it is never sent for Dalvavio Container
        // enrollments.
        if (device.getOs().isIosPlatform() && reconfigureTransition == null) {

            // The agent link is built from the customer URL and this transition's id.
            if (!TransitionUtils.isDalvavioContainerEnrollmentTransition(transition)) {
                EnrollmentCheckInResponse.IOSMDMAgent agentConfig = new EnrollmentCheckInResponse.IOSMDMAgent();

                String mobileConfigUrl = EnrollmentUtils.generateMobileConfigUrl(customerFqdn, transition.getTransitionId());

                agentConfig.setUrl(mobileConfigUrl);

                checkInResponse.setIosMDMAgent(agentConfig);
            }

        } else if (device.getOs().isAndroidPlatform()) {
            // Android gets the same GCM and vendor key block as the device-id check-in, whether or
            // not a reconfigure transition is active.
            smcApp.setGcmConfiguration(generateGcmConfguration());

            SamsungSafeConfiguration samsungSafeConfiguration = new SamsungSafeConfiguration();
            samsungSafeConfiguration.setLicenseKey(config.getCoreSamsungSafeVendorKey());
            samsungSafeConfiguration.setKpeStandardKey(config.getCoreSamsungKpeStandardKey());
            samsungSafeConfiguration.setKpeBackwardsCompatibleKey(config.getCoreSamsungKpeBackwardsCompatibleKey());
            smcApp.setSamsungSafeConfiguration(samsungSafeConfiguration);
        }

        // Container enrollments mark the device as managed by the Dalvavio Container. All other
        // enrollments mark it as managed by SMC.
        if (TransitionUtils.isDalvavioContainerEnrollmentTransition(transition)) {
            device.setProperty("primaryAppIdentifier", "dalvavio_container",
                    DevicePropertyType.server);
        } else {
            // By setting this property the server knows this device will be managed using SMC.
            device.setProperty("primaryAppIdentifier", "smc",
                    DevicePropertyType.server);
        }

        // Success is a 200 with the assembled response serialized as JSON.
        Response response = Response.ok(checkInResponse, MediaType.APPLICATION_JSON).build();
        LOGGER.debug("successfully processed the check in request of " + device);

        return response;
    }

    /**
     * Returns null unless the transition is an EMM-managed AFW user enrollment. In that case it
     * asks the connection manager for a token, using the device user's id and the transition
     * customer's id.
     */
    protected String generateAfwAuthenticationTokenIfNecessary(Transition transition) throws IOException {
        if (TransitionUtils.checkEmmManagedAfwUserEnrollmentTransition(transition)) {
            LOGGER.debug("is AFW EMM managed user enrollment, need to generate AFW authentication token");

            try {
                return afwConnectionManager
                        .generateEmmManagedUserAccountAuthenticationToken(transition.getDevice().getUser().getUserId(),
                                transition.getCustomer().getCustomerId());
            } catch (GoogleJsonResponseException googleResponseException) {
                // GoogleJsonResponseException is an IOException subtype, and only this subtype
                // fails the transition. It picks the error code for too many devices per user,
                // else the general AFW code. Other IOExceptions reach the caller with the
                // transition unchanged.
                LOGGER.error("Could not generate afw authentication token.", googleResponseException);
                if (AFWUtils.isTooManyActiveDevicesPerUserError(googleResponseException)) {
                    transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                            TransitionErrorCodes.ERROR_AFW_TOO_MANY_DEVICES_PER_USER, "system", transitionPerformanceEvents);
                } else {
                    transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                            TransitionErrorCodes.ERROR_AFW_GENERAL, "system", transitionPerformanceEvents);
                }

                transitionStateHandler.handleTransitionState(transition);
                
                // The exception is rethrown after the transition has been handled, so the caller
                // still sees the failure. processCheckInEnrollment maps it to a 500 without a
                // rollback.
                throw googleResponseException;
            }
        }

        return null;
    }

    /**
     * Delegates unchanged, giving the service call its own new transaction.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response processGetMobileConfig(Long transitionId) throws ClientApiOperationException {
        return enrollmentHandlingService.processGetMobileConfig(transitionId);
    }

    /**
     * Outside callers must already hold a transaction, or the container rejects the call. It is
     * only a lookup, with no state change here.
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public Transition findActiveTransition(Device device, TransitionType transitionType) {
        return enrollmentHandlingService.findActiveTransition(device, transitionType);
    }

    /**
     * Delegates in its own new transaction, and a CertificateException from the service is passed
     * on to the caller.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void createPkiIfNecessary(Long transitionId) throws CertificateException {
        enrollmentHandlingService.createPkiIfNecessary(transitionId);
    }

    /**
     * Returns the client configuration link for an active enroll or reconfigure_smc_app transition
     * whose stored token equals the given one. Every failure is a ClientApiOperationException
     * carrying a 400.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public String getConfigRedirectUrl(Long transitionId, String enrollmentToken) throws ClientApiOperationException {
        Transition transition = null;
        String couldNotFindTransition = "could not find transition with id " + transitionId;
        try {
            // Any exception from the lookup, such as a null id rejected by the entity manager, is
            // reported as the same 400 as a missing transition.
            transition = em.find(Transition.class, transitionId);
        } catch (Exception e) {
            LOGGER.info(couldNotFindTransition, e);
            throw new ClientApiOperationException(couldNotFindTransition,
                    Response.status(Response.Status.BAD_REQUEST).build());
        }

        if (transition == null) {
            LOGGER.info(couldNotFindTransition);
            throw new ClientApiOperationException(couldNotFindTransition,
                    Response.status(Response.Status.BAD_REQUEST).build());
        }

        // The check fails when the type is neither enroll nor reconfigure_smc_app, or when the
        // status is inactive. So an active transition of any other type is refused, and so is an
        // inactive enroll transition.
        if ((!TransitionType.enroll.equals(transition.getTransitionType())
                && !TransitionType.reconfigure_smc_app.equals(transition.getTransitionType()))
                || !TransitionState.ACTIVE_TRANSITION_STATES.contains(transition.getStatus())) {
            String message = transition + " is not an active enrollment transition";
            LOGGER.info(message);
            throw new ClientApiOperationException(message,
                    Response.status(Response.Status.BAD_REQUEST).build());
        }

        String transitionToken = transition.getPropertyValue("enrollmentToken");
        // The token must match the transition's stored enrollmentToken exactly, so a transition
        // without that property never matches.
        if (!enrollmentToken.equals(transitionToken)) {
            String message = "transition enrollment token does not match to parameter token";
            LOGGER.info(message);
            throw new ClientApiOperationException(message,
                    Response.status(Response.Status.BAD_REQUEST).build());
        }

        // Any exception while building the link collapses into one 400 with a generic message, and
        // the cause is only logged.
        try {
            Long customerId = transition.getCustomer().getCustomerId();
            // The customer is reloaded through the DAO, passing its customer properties attribute,
            // before core.ServerFqdn is read from it.
            Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
            String customerFqdn = config.getCustomerizedServerUrl(customer.getPropertyValue("core.ServerFqdn"));

            String url = null;
            // Windows Phone links carry no SSL certificate hashes and always the FULL type. Other
            // platforms get the configured hashes and the type taken from the transition.
            if (transition.getDevice().getOs().isWinPhonePlatform()) {
                url = EnrollmentUtils.generateEnrollmentUrl(customerFqdn, transitionToken,
                        transition.getPropertyValue("enrollmentEmail"), null, SupportedEnrollmentType.FULL);
            } else {
                url = EnrollmentUtils.generateEnrollmentUrl(customerFqdn, transitionToken,
                        transition.getPropertyValue("enrollmentEmail"),
                        config.getCoreServerSSLCertificateHashes(),
                        EnrollmentUtils.getEnrollmentTypeEnum(transition));
            }

            if( transition.getDevice().getOs().isIosPlatform() && CustomerUtils.isSmSecOnly(customer) ) {
                url = url.replaceFirst("https", "smsec");
            } else {
                url = url.replaceFirst("https", "smc");
            }

            return url;
        } catch (Exception e) {
            String message = "could not create client configuration link";
            LOGGER.error(message, e);
            throw new ClientApiOperationException(message,
                    Response.status(Response.Status.BAD_REQUEST).build());
        }
    }

}
