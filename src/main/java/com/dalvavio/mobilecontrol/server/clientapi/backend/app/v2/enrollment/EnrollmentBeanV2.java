/*
 * Handles the v2 client enrollment check-ins for managed devices: a primary app check-in found by
 * email and enrollment token, an auto-enroll check-in found by device id, a signed check-in from a
 * secondary app on a device already in the database, and a client status update for the enrollment
 * transition. Each public entry point starts its own transaction, validates its input and on
 * failure throws ClientApiOperationException, which carries the HTTP response to send. The token
 * and auto-enroll paths share generateCheckinResponse, which builds the JSON answer (device id,
 * platform, server type, SCEP payload, per-app client API URL) and records the primary app on the
 * device. Both the secondary and primary paths clear the app's config assignment on the device,
 * and the SSE path may also create an ActiveSync ID.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.ClientApiConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.ClientApiError;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.json.AppInfoJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.json.CheckinPutRequestJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.json.CheckinRequestJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.json.CheckinResponseJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.SignatureService;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.EnrollmentHandlingService;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationNoRollbackException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.serverinformation.ServerInformation;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.EnrollmentUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;

import java.text.MessageFormat;
import java.util.Iterator;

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

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Stateless bean whose class default is NOT_SUPPORTED, so only methods that declare their own
 * attribute run in a transaction; the entry points use REQUIRES_NEW and the helpers MANDATORY.
 */
@Stateless(name = "EnrollmentBeanV2")
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({ DebugMethodCallInterceptor.class })
public class EnrollmentBeanV2 extends AbstractEnrollmentBeanV2 {

    private static final String COULD_NOT_FIND_ENROLLMENT_OR_RECONFIGURE_APP_TRANSITION_WITH_TOKEN_0_AND_EMAIL_1 = "could not find enrollment or reconfigure app transition with token \"{0}\" and email \"{1}\"";
    private static final String COULD_NOT_FIND_AN_ENROLLMENT_TRANSITION = "could not find an enrollment transition";
    // Shared by every licence check in both check-in paths; {0} is the app identifier the client
    // sent.
    private static final String COULD_NOT_ENROLL_SECONDARY_APP_CUSTOMER_IS_MISSING_PROPER_LICENSE_FOR_APP_IDENTIFIER_0 = "could not enroll secondary app, customer is missing proper license for app identifier \"{0}\"";
    private static final String COULD_NOT_ENROLL_CLIENT_DOES_NOT_SUPPORT_DALVAVIO_CONTAINER_ENROLLMENT = "could not enroll Dalvavio Container, client does not support this mode";
    private static final String COULD_NOT_ENROLL_CLIENT_DOES_NOT_SUPPORT_CHROME_SECURITY_ENROLLMENT = "could not enroll Chrome security, client does not support this mode";
    private static final Logger LOGGER = Logger.getLogger(EnrollmentBeanV2.class);
    // An SSE ActiveSync ID is exactly this many characters long: the prefix, then random
    // characters, then the decimal device id.
    private static final int MAX_LENGTH_ACTIVE_SYNC_ID = 32;
    private static final String SOPH_ACTIVE_SYNC_ID_PREFIX = "soph";

    // Used to load devices by primary key and to run the named enrollment transition query.
    @PersistenceContext
    EntityManager em;
    // Supplies the server version that is written into each check-in response after the "SMC "
    // prefix.
    @Inject
    ServerInformation serverInformation;
    // Looks up active transitions by device and type; findActiveTransition delegates here.
    @Inject
    EnrollmentHandlingService enrollmentHandlingService;

    @Inject
    Event<ErrorEvent> errorEvent;

    // Its isCentralBackend flag chooses between the CLOUD and ONPREM server type in each response.
    @Inject
    SystemProperties systemProperties;

    // Checks the signature over the raw request bytes of secondary app check-ins; the Chrome
    // extension uses a separate check.
    @Inject
    SignatureService signatureService;

    // The token is not read: every caller gets the same fixed JSON saying that enrollment API
    // versions v1 and v2 are supported.
    public Response getSupportedApis(String enrollmentToken) {
        return Response.ok("{\"supported_api\":{\"enrollment\":[\"v1\",\"v2\"]}}", MediaType.APPLICATION_JSON_TYPE).build();
    }

    // Secondary app check-in for a device that already exists; the order is input checks, device
    // lookup, parse, signature check, policy assignment check, licence check and then the
    // response, so each failure returns its own status (400, 406 or 403).
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response enrollSecondaryApp(Long deviceId, String signature, byte[] data) throws ClientApiOperationException {
        // Null id, empty signature and empty body are each rejected with BAD_REQUEST before
        // anything touches the database.
        if (deviceId == null) {
            throw new ClientApiOperationException("could not enroll secondary app, device id is missing", Response.status(Response.Status.BAD_REQUEST).build());
        }
        if (StringUtils.isEmpty(signature)) {
            throw new ClientApiOperationException("could not enroll secondary app, signature is missing", Response.status(Response.Status.BAD_REQUEST).build());
        }
        if (ArrayUtils.isEmpty(data)) {
            throw new ClientApiOperationException("could not enroll secondary app, request data is missing", Response.status(Response.Status.BAD_REQUEST).build());
        }
        // em.find returns null for an unknown id rather than throwing, so the null case is mapped
        // to BAD_REQUEST here.
        final Device device = em.find(Device.class, deviceId);
        if (device == null) {
            throw new ClientApiOperationException("could not enroll secondary app, could not find a device with id " + deviceId, Response.status(Response.Status.BAD_REQUEST).build());
        }

        // The body is parsed before the signature is checked, because the app identifier inside it
        // decides which signature check applies; a parse failure throws out of parseData.
        CheckinRequestJson requestJson = parseData(data, device, CheckinRequestJson.class);

        // Only chrome_extension uses the Chrome extension signature check; every other identifier,
        // including unknown ones, goes through the enrollment signature check.
        if ("chrome_extension".equals(requestJson.getAppIdentifier())) {
            validateChromeExtensionSignature(device, data, signature);
        } else {
            validateSignature(device, data, signature);
        }

        CheckinResponseJson responseJson = new CheckinResponseJson();
        // Read once and used only for the server type field of this response.
        boolean smcInCentral = systemProperties.isCentralBackend();
        responseJson.setServerType(smcInCentral ? ServerType.CLOUD : ServerType.ONPREM);

        // Runs before the licence checks, so a device lacking the app's policy assignment gets
        // NOT_ACCEPTABLE even when the customer also lacks the licence.
        checkIfDeviceHasAppRelatedPolicyAssignment(device, requestJson.getAppIdentifier());

        // The licence checks below each return FORBIDDEN. ssw, sse and 3rd all depend on the same
        // Dalvavio Container licence, and chrome_extension depends on the SMSec licence.
        Customer customer = device.getDeviceGroup().getCustomer();
        // At most one of these blocks matches, since each compares the identifier with a different
        // literal; an identifier with no block passes through to the branch selection below.
        if ("smc".equals(requestJson.getAppIdentifier())) {
            if (!CustomerUtils.isSmcAvailable(customer)) {
                throw new ClientApiOperationException(MessageFormat.format(COULD_NOT_ENROLL_SECONDARY_APP_CUSTOMER_IS_MISSING_PROPER_LICENSE_FOR_APP_IDENTIFIER_0, requestJson.getAppIdentifier()),
                        Response.status(Response.Status.FORBIDDEN).build());
            }
        }

        if ("smsec".equals(requestJson.getAppIdentifier())) {
            if (!CustomerUtils.isSmSecAvailable(customer)) {
                throw new ClientApiOperationException(MessageFormat.format(COULD_NOT_ENROLL_SECONDARY_APP_CUSTOMER_IS_MISSING_PROPER_LICENSE_FOR_APP_IDENTIFIER_0, requestJson.getAppIdentifier()),
                        Response.status(Response.Status.FORBIDDEN).build());
            }
        }

        if ("ssw".equals(requestJson.getAppIdentifier())) {
            if (!CustomerUtils.isDalvavioContainerAvailable(customer)) {
                throw new ClientApiOperationException(MessageFormat.format(COULD_NOT_ENROLL_SECONDARY_APP_CUSTOMER_IS_MISSING_PROPER_LICENSE_FOR_APP_IDENTIFIER_0, requestJson.getAppIdentifier()),
                        Response.status(Response.Status.FORBIDDEN).build());
            }
        }

        if ("sse".equals(requestJson.getAppIdentifier())) {
            if (!CustomerUtils.isDalvavioContainerAvailable(customer)) {
                throw new ClientApiOperationException(MessageFormat.format(COULD_NOT_ENROLL_SECONDARY_APP_CUSTOMER_IS_MISSING_PROPER_LICENSE_FOR_APP_IDENTIFIER_0, requestJson.getAppIdentifier()),
                        Response.status(Response.Status.FORBIDDEN).build());
            }
        }

        if ("3rd".equals(requestJson.getAppIdentifier())) {
            if (!CustomerUtils.isDalvavioContainerAvailable(customer)) {
                throw new ClientApiOperationException(MessageFormat.format(COULD_NOT_ENROLL_SECONDARY_APP_CUSTOMER_IS_MISSING_PROPER_LICENSE_FOR_APP_IDENTIFIER_0, requestJson.getAppIdentifier()),
                        Response.status(Response.Status.FORBIDDEN).build());
            }
        }

        if ("chrome_extension".equals(requestJson.getAppIdentifier())) {
            if (!CustomerUtils.isSmSecAvailable(customer)) {
                throw new ClientApiOperationException(MessageFormat.format(COULD_NOT_ENROLL_SECONDARY_APP_CUSTOMER_IS_MISSING_PROPER_LICENSE_FOR_APP_IDENTIFIER_0, requestJson.getAppIdentifier()),
                        Response.status(Response.Status.FORBIDDEN).build());
            }
        }

        // The server FQDN comes from the customer property and is adapted per customer by the
        // inherited config; it is the base of the client API URL.
        final String customerFqdn = config.getCustomerizedServerUrl(customer.getPropertyValue("core.ServerFqdn"));

        // Common fields are set before the per-app branch, so the per-app code only has to attach
        // the app info and URL suffix.
        responseJson.setDeviceId(String.valueOf(device.getDeviceId()));
        responseJson.setPlatform(device.getOs().getPlatform().name());
        responseJson.setSupportedApiVersions(ClientApiConstants.SUPPORTED_API_VERSIONS);
        responseJson.setServerVersion("SMC " + serverInformation.getServerVersion());

        AppInfoJson appInfo = new AppInfoJson();

        // appInfo is filled before it is attached to one app slot of the response below; exactly
        // one slot gets it.
        addAndroidPayloadsIfNeeded(device, appInfo);

        // The suffix depends on the app, for example sse gives the base URL followed by "/sse" and
        // chrome_extension gives "/chromeextension", while smc keeps the bare base URL.
        final StringBuilder clientApiUrl = new StringBuilder(EnrollmentUtils.generateClientApiUrl(customerFqdn, device.getDeviceId()));
        if ("smsec".equals(requestJson.getAppIdentifier())) {
            clientApiUrl.append("/").append("smsec");
            responseJson.setSmsecApp(appInfo);
            // delete SMSEC config profile
            unassignAppConfigPolicies(device, "smsec config profile");
        } else if ("sse".equals(requestJson.getAppIdentifier())) {
            clientApiUrl.append("/").append("sse");
            responseJson.setSseApp(appInfo);
            // delete SSE config profile
            unassignAppConfigPolicies(device, "sse config profile");
            // Only the SSE path creates an ActiveSync ID, and only when the device has none, so a
            // repeated SSE check-in keeps the existing ID.
            generateSSEActiveSyncIDIfNeeded(device);
        } else if ("ssw".equals(requestJson.getAppIdentifier())) {
            clientApiUrl.append("/").append("ssw");
            responseJson.setSswApp(appInfo);
            // delete SSW config profile
            unassignAppConfigPolicies(device, "ssw config profile");
        } else if ("3rd".equals(requestJson.getAppIdentifier())) {
            clientApiUrl.append("/").append("3rd");
            responseJson.setThirdApp(appInfo);
            // delete 3RD config profile
            unassignAppConfigPolicies(device, "3rd party config profile");
        } else if ("chrome_extension".equals(requestJson.getAppIdentifier())) {
            clientApiUrl.append("/").append("chromeextension");
            responseJson.setChromeExtension(appInfo);
            // delete chrome security policy
            unassignAppConfigPolicies(device, "chrome security policy");
        } else if ("smc".equals(requestJson.getAppIdentifier())) {
            responseJson.setSmcApp(appInfo);
        } else {
            // Identifiers outside the six handled ones end here with BAD_REQUEST, after the URL
            // builder was created but before any response is built.
            throw new ClientApiOperationException("could not enroll secondary app, unsupported secondary app identifier " + requestJson.getAppIdentifier(),
                    Response.status(Response.Status.BAD_REQUEST).build());
        }
        responseJson.setUrl(clientApiUrl.toString());

        Response response = Response.ok(responseJson, MediaType.APPLICATION_JSON).build();
        LOGGER.debug("successfully processed the secondary app enroll check in request of app " + requestJson.getAppIdentifier() + " for device " + device);
        return response;
    }

    // Primary check-in keyed by the email and token in the request body; the transition must exist
    // (else 404) and be in an active state (else 410) before the shared response builder runs.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response processCheckInEnrollment(CheckinRequestJson request) throws ClientApiOperationException, ClientApiOperationNoRollbackException {
        Transition transition = findEnrollmentTransitionByEmailAndToken(request.getEmail(), request.getToken());
        if (transition == null) {
            LOGGER.info(MessageFormat.format(COULD_NOT_FIND_ENROLLMENT_OR_RECONFIGURE_APP_TRANSITION_WITH_TOKEN_0_AND_EMAIL_1, AdditionalStringUtils.obfuscate(request.getToken()), AdditionalStringUtils.obfuscate(request.getEmail())));
            throw new ClientApiOperationException(COULD_NOT_FIND_AN_ENROLLMENT_TRANSITION, Response.status(Response.Status.NOT_FOUND).build());
        }

        // A finished or failed transition is answered with GONE, so a check-in cannot reuse an old
        // token.
        if (!TransitionState.ACTIVE_TRANSITION_STATES.contains(transition.getStatus())) {
            LOGGER.info("could not handle enrollment check in request because " + transition + " is not active");
            throw new ClientApiOperationException("transition is not active", Response.status(Response.Status.GONE).build());
        }

        final Device device = transition.getDevice();
        // A pending reconfigure transition for the same device is passed on; when present, it
        // stops the iOS MDM agent link from being added to the smc answer.
        final Transition reconfigureTransition = findActiveTransition(device, TransitionType.reconfigure_smc_app);

        Response response = generateCheckinResponse(request, transition, device, reconfigureTransition, false);
        return response;
    }

    // Client status update for the enrollment transition found by the body email and the token
    // from the caller; answers 204 with no body on success.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response putEnrollmentTask(CheckinPutRequestJson request, String enrollmentToken) throws ClientApiOperationException, ClientApiOperationNoRollbackException {
        // Checked first, so an invalid status or error code gives BAD_REQUEST even when no
        // transition matches.
        validateTaskValues(request);

        Transition transition = findEnrollmentTransitionByEmailAndToken(request.getEmail(), enrollmentToken);
        if (transition == null) {
            LOGGER.info(MessageFormat.format(COULD_NOT_FIND_ENROLLMENT_OR_RECONFIGURE_APP_TRANSITION_WITH_TOKEN_0_AND_EMAIL_1, AdditionalStringUtils.obfuscate(enrollmentToken), AdditionalStringUtils.obfuscate(request.getEmail())));
            throw new ClientApiOperationException(COULD_NOT_FIND_AN_ENROLLMENT_TRANSITION, Response.status(Response.Status.NOT_FOUND).build());
        }

        if (!TransitionState.ACTIVE_TRANSITION_STATES.contains(transition.getStatus())) {
            LOGGER.info("could not handle put enrollment task request because " + transition + " is not active");
            throw new ClientApiOperationException("transition is not active", Response.status(Response.Status.GONE).build());
        }

        // Fields the client leaves null keep the transition's current value; for example a request
        // with only an error code keeps the current status and changes just the error code.
        int status = (request.getStatus() != null) ? request.getStatus() : transition.getStatus();
        int errorCode = (request.getErrorCode() != null) ? request.getErrorCode() : transition.getErrorCode();

        // The change is attributed to "system", and the inherited state handler then runs whatever
        // follows from the new state.
        transition.updateTransitionState(status, errorCode, "system", transitionPerformanceEvents);
        transitionStateHandler.handleTransitionState(transition);
        return Response.noContent().build();
    }

    // Null status or null error code is allowed and skips its check; a non-null value must be in
    // the matching client-side supported set, else BAD_REQUEST.
    protected void validateTaskValues(CheckinPutRequestJson request) throws ClientApiOperationException {
        if (request.getStatus() != null && !TransitionState.CLIENT_SIDE_SUPPORTED.contains(request.getStatus())) {
            throw new ClientApiOperationException("Client sent invalid task status code: " + request.getStatus(),
                    Response.status(Response.Status.BAD_REQUEST).build());
        }

        if (request.getErrorCode() != null && !TransitionErrorCodes.CLIENT_SIDE_SUPPORTED.contains(request.getErrorCode())) {
            throw new ClientApiOperationException("Client sent invalid task error code: " + request.getErrorCode(),
                    Response.status(Response.Status.BAD_REQUEST).build());
        }
    }

    // Runs the named query with token and email; no match returns null to the caller, while more
    // than one match makes getSingleResult throw NonUniqueResultException, which is not caught
    // here.
    protected Transition findEnrollmentTransitionByEmailAndToken(String email, String enrollmentToken) {
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.selectEnrollment", Transition.class);
        tq.setParameter("paramToken", enrollmentToken);
        tq.setParameter("paramEmail", email);

        Transition transition = null;
        try {
            transition = tq.getSingleResult();
        } catch (NoResultException e) {
            // The exception is logged at debug level only, since a missing transition is reported
            // by the caller with its own status.
            LOGGER.debug("could not find enrollment or reconfigure app transition with token \"" + AdditionalStringUtils.obfuscate(enrollmentToken)
                    + "\" and email \"" + AdditionalStringUtils.obfuscate(email) + "\"", e);
        }
        return transition;
    }

    // Auto-enroll check-in by device id, with no enrollment transition; the device must exist and
    // must not yet hold a client app certificate.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response processAutoEnrollCheckIn(CheckinRequestJson request, Long deviceId)
            throws ClientApiOperationException, ClientApiOperationNoRollbackException {
        final Device device;
        try {
            // A null result is turned into EntityNotFoundException so that both ways of not
            // finding the device share one handler that answers NOT_FOUND.
            device = em.find(Device.class, deviceId);
            if (device == null) {
                throw new EntityNotFoundException("could not find a device with id " + deviceId);
            }
        } catch (EntityNotFoundException e) {
            LOGGER.info("could not find a device with id " + deviceId);
            throw new ClientApiOperationException("could not find a device with id " + deviceId, e, Response.status(Response.Status.NOT_FOUND).build());
        }

        // A non-blank client app certificate means the device already finished enrollment through
        // the client REST interface, so the request is answered with UNAUTHORIZED.
        String scepPublicCert = device.getPropertyValue("Client SMC App certificate");
        if (StringUtils.isNotBlank(scepPublicCert)) {
            LOGGER.info(device + " is already enrolled with client rest interface");
            throw new ClientApiOperationException(device + " is already enrolled with client rest interface", Response.status(Response.Status.UNAUTHORIZED).build());
        }
        // Passes no transition and no reconfigure transition, with the auto-enroll flag set, so
        // the iOS MDM agent link is never added on this path.
        Response response = generateCheckinResponse(request, null, device, null, true);
        return response;
    }

    // MANDATORY: must join the caller's transaction; the REQUIRES_NEW entry points call it
    // directly, so it runs inside their transaction.
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    Response generateCheckinResponse(CheckinRequestJson request, Transition transition, Device device,
                                     Transition reconfigureTransition, boolean isAutoEnrollmentOrMigration)
            throws ClientApiOperationException, ClientApiOperationNoRollbackException {
        // With the flag set, a device that already holds the client app certificate is refused
        // with UNAUTHORIZED before any response is built.
        if (isAutoEnrollmentOrMigration) {
            String scepPublicCert = device.getPropertyValue("Client SMC App certificate");
            if (StringUtils.isNotBlank(scepPublicCert)) {
                LOGGER.info(device + " is already enrolled with client rest interface");
                throw new ClientApiOperationException(device + " is already enrolled with client rest interface", Response.status(Response.Status.UNAUTHORIZED).build());
            }
        }

        // When the transition is a container enrollment but the client does not list container
        // enrollment as supported, the transition is marked completely failed and handled before
        // the exception is thrown.
        if (TransitionUtils.isDalvavioContainerEnrollmentTransition(transition) && !EnrollmentUtils.isDalvavioContainerEnrollmentSupported(request.getSupportedEnrollmentTypes())) {
            transition.updateTransitionState(
                    TransitionState.STATE_COMPLETELY_FAILED,
                    TransitionErrorCodes.ERROR_CLIENT_DOES_NOT_SUPPORT_DESIRED_ENROLLMENT_MODE,
                    device.getName(), transitionPerformanceEvents);
            transitionStateHandler.handleTransitionState(transition);
            // The no-rollback exception type is used here, after the failed state has been
            // written, instead of the plain one used elsewhere.
            throw new ClientApiOperationNoRollbackException(COULD_NOT_ENROLL_CLIENT_DOES_NOT_SUPPORT_DALVAVIO_CONTAINER_ENROLLMENT,
                    Response.status(Response.Status.BAD_REQUEST).build());
        }

        // Chrome devices must list Chrome security enrollment as supported; otherwise the request
        // data is logged and the transition is marked failed in the same way as for containers.
        if (device.getOs().isChromePlatform() && !EnrollmentUtils.isChromeSecurityEnrollmentSupported(request.getSupportedEnrollmentTypes())) {
            LOGGER.error("Chrome checkin failed with request data: " + request.toString());
            transition.updateTransitionState(
                    TransitionState.STATE_COMPLETELY_FAILED,
                    TransitionErrorCodes.ERROR_CLIENT_DOES_NOT_SUPPORT_DESIRED_ENROLLMENT_MODE,
                    device.getName(), transitionPerformanceEvents);
            transitionStateHandler.handleTransitionState(transition);
            throw new ClientApiOperationNoRollbackException(COULD_NOT_ENROLL_CLIENT_DOES_NOT_SUPPORT_CHROME_SECURITY_ENROLLMENT,
                    Response.status(Response.Status.BAD_REQUEST).build());
        }

        Customer customer = device.getDeviceGroup().getCustomer();
        CheckinResponseJson responseJson = new CheckinResponseJson();
        boolean smcInCentral = systemProperties.isCentralBackend();
        responseJson.setServerType(smcInCentral ? ServerType.CLOUD : ServerType.ONPREM);

        // Same customer-adapted FQDN as in the secondary path; it is the base of both the SCEP
        // payload and the client API URL.
        final String customerFqdn = config.getCustomerizedServerUrl(customer.getPropertyValue("core.ServerFqdn"));
        responseJson.setDeviceId(String.valueOf(device.getDeviceId()));
        responseJson.setPlatform(device.getOs().getPlatform().name());
        responseJson.setSupportedApiVersions(ClientApiConstants.SUPPORTED_API_VERSIONS);
        responseJson.setServerVersion("SMC " + serverInformation.getServerVersion());

        final String appIdentifier = request.getAppIdentifier();
        // The SCEP payload is built from the device, the FQDN and the app identifier, and is sent
        // for every app identifier that reaches this point.
        CheckinResponseJson.SCEP scep = generateSCEPPayload(device, customerFqdn, appIdentifier);
        responseJson.setScep(scep);

        // App info is built once and attached to exactly one app slot below, chosen by the
        // identifier.
        AppInfoJson appInfo = generateAppInfo(transition, device, customer, smcInCentral);

        final StringBuilder clientApiUrl = new StringBuilder(EnrollmentUtils.generateClientApiUrl(customerFqdn, device.getDeviceId()));
        // The slash is appended before the branch, so smsec gives the base URL followed by
        // "/smsec", chrome_extension gives "/chromeextension", and smc ends with the bare slash.
        clientApiUrl.append("/");
        // Only smsec, chrome_extension and smc are accepted on this path, each behind its licence
        // check; any other identifier gets BAD_REQUEST.
        if ("smsec".equals(appIdentifier)) {
            if (!CustomerUtils.isSmSecAvailable(customer)) {
                throw new ClientApiOperationException(MessageFormat.format(COULD_NOT_ENROLL_SECONDARY_APP_CUSTOMER_IS_MISSING_PROPER_LICENSE_FOR_APP_IDENTIFIER_0, appIdentifier),
                        Response.status(Response.Status.FORBIDDEN).build());
            }
            clientApiUrl.append("smsec");
            responseJson.setSmsecApp(appInfo);
            // delete SMSEC config profile
            unassignAppConfigPolicies(device, "smsec config profile");
        } else if ("chrome_extension".equals(appIdentifier)) {
            if (!CustomerUtils.isSmSecAvailable(customer)) {
                throw new ClientApiOperationException(MessageFormat.format(COULD_NOT_ENROLL_SECONDARY_APP_CUSTOMER_IS_MISSING_PROPER_LICENSE_FOR_APP_IDENTIFIER_0, appIdentifier),
                        Response.status(Response.Status.FORBIDDEN).build());
            }
            clientApiUrl.append("chromeextension");
            responseJson.setChromeExtension(appInfo);
            // delete chrome security policy
            unassignAppConfigPolicies(device, "chrome security policy");
        } else if ("smc".equals(appIdentifier)) {
            if (!CustomerUtils.isSmcAvailable(customer)) {
                throw new ClientApiOperationException(MessageFormat.format(COULD_NOT_ENROLL_SECONDARY_APP_CUSTOMER_IS_MISSING_PROPER_LICENSE_FOR_APP_IDENTIFIER_0, appIdentifier),
                        Response.status(Response.Status.FORBIDDEN).build());
            }
            // Called after the licence check, so the iOS agent link is only added for customers
            // holding the smc licence.
            addMdmAgentIfNeeded(transition, device, reconfigureTransition, isAutoEnrollmentOrMigration, customerFqdn, appInfo);
            responseJson.setSmcApp(appInfo);
        } else {
            throw new ClientApiOperationException("could not enroll app via v2 interface, unsupported app identifier " + appIdentifier, Response.status(Response.Status.BAD_REQUEST).build());
        }

        // Reached only when one of the three branches passed, so the URL always carries its app
        // suffix or trailing slash.
        responseJson.setUrl(clientApiUrl.toString());

        // For container enrollments, "dalvavio_container" is stored as the primary app in place of
        // the identifier the client sent.
        if (TransitionUtils.isDalvavioContainerEnrollmentTransition(transition)) {
            // Written after every check, so a rejected check-in does not change the stored primary
            // app identifier.
            device.setProperty("primaryAppIdentifier", "dalvavio_container", DevicePropertyType.server);
        } else {
            device.setProperty("primaryAppIdentifier", appIdentifier, DevicePropertyType.server);
        }

        Response response = Response.ok(responseJson, MediaType.APPLICATION_JSON).build();
        LOGGER.debug("successfully processed the v2 app enroll check in request of app " + appIdentifier + " for device " + device);
        return response;
    }

    // Adds the iOS MDM agent config URL to the app info only for an iOS device on a normal token
    // enrollment: not auto-enroll or migration, no pending reconfigure transition, and not a
    // container enrollment.
    void addMdmAgentIfNeeded(Transition transition, Device device, Transition reconfigureTransition, boolean isAutoEnrollmentOrMigration, String customerFqdn, AppInfoJson appInfo) {
        boolean dalvavioContainerEnrollmentTransition = TransitionUtils.isDalvavioContainerEnrollmentTransition(transition);
        if (!isAutoEnrollmentOrMigration && reconfigureTransition == null && !dalvavioContainerEnrollmentTransition &&
                (device.getOs().isIosPlatform())) {
            AppInfoJson.IOSMDMAgent agentConfig = new AppInfoJson.IOSMDMAgent();
            // The URL is built from the customer FQDN and the transition id; the conditions above
            // mean this runs only on the token path, where a transition was found.
            String mobileConfigUrl = EnrollmentUtils.generateMobileConfigUrl(customerFqdn, transition.getTransitionId());
            agentConfig.setUrl(mobileConfigUrl);
            appInfo.setIosMdmAgent(agentConfig);
        }
    }

    // Throws NOT_ACCEPTABLE unless the device holds at least one assignment that fits the app: smc
    // always passes, chrome_extension needs an assigned Chrome policy, and smsec, sse and ssw each
    // need an assigned object with their specific payload or container config.
    public void checkIfDeviceHasAppRelatedPolicyAssignment(Device device, String appIdentifier) throws ClientApiOperationException {
        boolean foundAtLeastOneValidAssignment = false;
        if ("3rd".equals(appIdentifier)) {
            foundAtLeastOneValidAssignment = false;

        } else if ("smc".equals(appIdentifier)) {
            foundAtLeastOneValidAssignment = true;

        } else if ("chrome_extension".equals(appIdentifier)) {
            // Assigned objects whose assigned target is null are skipped, and the loop stops at
            // the first Chrome policy.
            for (AssignedObject assignedObject : device.getAssignedObjects()) {
                if (assignedObject.getAssigned() != null
                        && ManagedObjectType.chromePolicy.equals(assignedObject.getAssigned().getManagedObjectType())) {
                    foundAtLeastOneValidAssignment = true;
                    break;
                }
            }
        } else {
            // One loop serves smsec, sse and ssw; each condition also tests the identifier, so
            // only the branch for the current app can set the flag.
            for (AssignedObject assignedObject : device.getAssignedObjects()) {
                if (assignedObject.getAssigned() != null
                        && "smsec".equals(appIdentifier)
                        && ManagedObjectUtils.containsSmsecSpecificPayload(assignedObject.getAssigned())) {
                    foundAtLeastOneValidAssignment = true;

                } else if (assignedObject.getAssigned() != null
                        && "sse".equals(appIdentifier)
                        && ManagedObjectUtils.containsDalvavioContainerConfigRelevantToSse(assignedObject.getAssigned())) {
                    foundAtLeastOneValidAssignment = true;

                } else if (assignedObject.getAssigned() != null
                        && "ssw".equals(appIdentifier)
                        && ManagedObjectUtils.containsDalvavioContainerConfigRelevantToSsw(assignedObject.getAssigned())) {
                    foundAtLeastOneValidAssignment = true;
                }
                // Stops at the first match, since one fitting assignment is enough.
                if (foundAtLeastOneValidAssignment) {
                    break;
                }
            }
        }

        if (!foundAtLeastOneValidAssignment) {
            throw new ClientApiOperationException("could not enroll secondary app, could not find any app related policy assignment for device with id " + device.getDeviceId(),
                    Response.status(Response.Status.NOT_ACCEPTABLE).build());
        }
    }

    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void unassignAppConfigPolicies(Device device, String assignedObjectKey) {
        //noinspection UnusedAssignment
        AssignedObject assignedObject = null;
        // Every assigned object of the device is visited, so a key present in several assignments
        // is cleared in all of them; maps without the key are left untouched.
        for (Iterator<AssignedObject> iterator = device.getAssignedObjects().iterator(); iterator.hasNext(); ) {
            assignedObject = iterator.next();
            if (assignedObject.getActiveAssignedObjects().containsKey(assignedObjectKey)) {
                assignedObject.getActiveAssignedObjects().put(assignedObjectKey, null);
            }
        }
    }

    /**
     * generate a new ActiveSync ID for SSE App if none exists.
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void generateSSEActiveSyncIDIfNeeded(Device device) {
        // Any non-empty stored value is kept, so the ID is created at most once per device unless
        // the property is cleared.
        String activeSyncIdForSse = device.getPropertyValue("ActiveSync ID SSE");
        if (StringUtils.isEmpty(activeSyncIdForSse)) {
            String deviceId = String.valueOf(device.getDeviceId());
            // Example: device id 12345 has 5 digits, so 32 - 4 - 5 = 23 random characters are
            // drawn, and prefix plus random part plus id is 32 characters long; a long id has at
            // most 19 digits, which leaves at least 9.
            final int numberOfRandomLetters = MAX_LENGTH_ACTIVE_SYNC_ID - SOPH_ACTIVE_SYNC_ID_PREFIX.length() - deviceId.length();
            String activeSyncId = SOPH_ACTIVE_SYNC_ID_PREFIX +
                    AdditionalStringUtils.generateRandomStringOfLowerCaseLettersAndDigits(numberOfRandomLetters) +
                    deviceId;
            // Stored as a server-side device property under the same key that is read above.
            device.setProperty("ActiveSync ID SSE", activeSyncId, DevicePropertyType.server);
        }
    }

    // Generic JSON body parser; any parse failure is logged with the device and turned into
    // ClientApiOperationException whose response body is the bad-body-parameter error JSON.
    public <T> T parseData(byte[] data, Device device, Class<T> t) throws ClientApiOperationException {
        try {
            // The unconfigured shared mapper is used, so the mapping depends only on that mapper's
            // defaults and the target class.
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(data, t);
        } catch (Exception e) {
            LOGGER.error("could not parse received JSON from " + device, e);
            Response response = Response.ok(ClientApiError.buildBadBodyParameter(), MediaType.APPLICATION_JSON).build();
            throw new ClientApiOperationException("could not parse received JSON from " + device, response);
        }
    }

    // Thin wrapper that lets enrollSecondaryApp choose the check; the signature service throws on
    // a bad signature, which aborts the check-in.
    protected void validateSignature(Device device, byte[] data, String signature) throws ClientApiOperationException {
        signatureService.validateEnrollmentSignature(device, data, signature);
    }

    protected void validateChromeExtensionSignature(Device device, byte[] data, String signature) throws ClientApiOperationException {
        signatureService.validateChromeExtensionSignature(device, data, signature);
    }

    // MANDATORY: runs inside the caller's transaction and forwards to the enrollment handling
    // service; the lookup result may be null, which callers treat as no active transition.
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public Transition findActiveTransition(Device device, TransitionType transitionType) {
        return enrollmentHandlingService.findActiveTransition(device, transitionType);
    }
}
