/*
 * Handles auto-configured device check-ins through three public entries: a plain one that checks a
 * per-customer token for some third-party types, a GSUITE_CHROME_SECURITY one that can first load
 * or create a central user, and an MTD one that authenticates an RS256 JWT whose key is looked up
 * by its kid. Each entry loads the customer, picks the customer's enrollment configuration for the
 * third-party type, and runs the licence, token and platform checks. It then hands off to the
 * protected processCheckIn. That method removes older devices with the same external device id,
 * builds or reuses a Device, saves it, fires an MTD request event and answers with a
 * CheckinResponseJson. Every rejection is a ClientApiOperationException that carries the HTTP
 * response to send.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.autoconfigured;

import com.auth0.jwk.JwkException;
import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.impl.NullClaim;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.ClientApiConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.ClientApiError;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.AbstractEnrollmentBeanV2;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.ServerType;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.json.AppInfoJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.json.CheckinResponseJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.thirdpartyenrollment.ThirdPartyEnrollmentService;
import com.dalvavio.mobilecontrol.server.commons.chrome.security.ChromeDetails;
import com.dalvavio.mobilecontrol.server.commons.chrome.security.GsuiteEnrollmentPlatform;
import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.EnrollmentHandlingService;
import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.SupportedEnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceCreator;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationNoRollbackException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.jwk.CentralAzureServiceLocatorJsonWebKeyProvider;
import com.dalvavio.mobilecontrol.server.commons.jwt.JwtUtils;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event.MTDRequestEvent;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event.MTDRequestEventTrigger;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.serverinformation.ServerInformation;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentGSuiteAdditionalDataJson;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentPackage;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyType;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.EnrollmentUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.user.NoTransactionUserService;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.UserCreateDTO;
import com.dalvavio.mobilecontrol.server.commons.user.UserDTO;
import com.dalvavio.mobilecontrol.server.commons.user.UserService;
import com.dalvavio.mobilecontrol.server.commons.user.cloud.CloudUser;
import com.dalvavio.mobilecontrol.server.commons.user.cloud.CloudUserDAO;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * By default methods run outside any container transaction (NOT_SUPPORTED); the public check-in
 * entries override this with REQUIRES_NEW, so one check-in's lookups, deletions and save share a
 * single new transaction. The protected helpers are called directly from inside the bean, so they
 * run in that caller's transaction.
 */
@Stateless(name = "AutoConfiguredEnrollmentBeanV2")
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class AutoConfiguredEnrollmentBeanV2 extends AbstractEnrollmentBeanV2 {

    private static final Logger LOGGER = Logger.getLogger(AutoConfiguredEnrollmentBeanV2.class);

    /**
     * MessageFormat pattern; {0} is filled with the request's app identifier by
     * checkPrerequisites.
     */
    private static final String COULD_NOT_ENROLL_CUSTOMER_IS_MISSING_PROPER_LICENSE_FOR_APP_IDENTIFIER_0 = "could not enroll autoconfigured device, customer is missing proper license for app identifier \"{0}\"";

    private static final String COULD_NOT_ENROLL_ENROLLMENT_NOT_CONFIGURED_FOR_APP_IDENTIFIER_0 = "could not enroll autoconfigured device, customer is missing enrollment configuration for app identifier \\\"{0}\\\"";

    /**
     * Required start of the Authorization header for MTD check-ins; checkAuthHeader enforces it
     * and validateAndExtractJwtString strips it.
     */
    static final String BEARER_PREFIX = "Bearer ";

    /**
     * The three JWT_FIELD_* names are custom claims read by checkAndGetClaim in validateCaslJwt,
     * which rejects the token if any one is absent or blank.
     */
    static final String JWT_FIELD_AZURE_TENANT_ID = "azure_tenant_id";

    static final String JWT_FIELD_DEVICE_ID = "device_id";

    static final String JWT_FIELD_APP_ID = "app";

    /**
     * JWT_ISSUER_CASL is the only issuer issuerCheck accepts, and APP_IDENTIFIER_SMSEC is the only
     * "app" claim checkAppId accepts; the header limit is 4 * 1024 = 4096 characters.
     */
    static final String JWT_ISSUER_CASL = "CASL";
    static final String APP_IDENTIFIER_SMSEC = "smsec";
    static final int MAX_AUTHORIZATION_HEADER_LENGTH = 4 * 1024;

    @Inject
    CustomerDAO customerDAO;

    @Inject
    DeviceDAO deviceDAO;

    @Inject
    DeviceCreator deviceCreator;

    @Inject
    SystemProperties systemProperties;

    @Inject
    ServerInformation serverInformation;

    /**
     * Supplies the RSA public key matching a JWT's kid header, used by validateCaslJwt to verify
     * MTD tokens.
     */
    @Inject
    CentralAzureServiceLocatorJsonWebKeyProvider caslJwkProvider;

    /**
     * Fired once per successful check-in with trigger DEVICE_ACTIVATED, after the device is saved
     * so that its id is available.
     */
    @Inject
    Event<MTDRequestEvent> mtdRequestMessageEvent;

    @Inject
    EnrollmentHandlingService enrollmentHandlingService;

    @Inject
    @NoTransactionUserService
    UserService userService;

    @Inject
    ThirdPartyEnrollmentService thirdPartyEnrollmentService;

    @Inject
    CloudUserDAO cloudUserDAO;

    @Inject
    @OnPremEvent
    @CentralEvent
    Event<EventData> eventDataEvents;


    /**
     * Returns a constant JSON body that advertises enrollment API version v2, whatever the
     * arguments are.
     */
    public Response getSupportedApis(Long customerId,
                                     @ObscureToLog
                                     String token) {
        return Response.ok("{\"supported_api\":{\"enrollment\":[\"v2\"]}}", MediaType.APPLICATION_JSON_TYPE).build();
    }

    /**
     * Shared check-in pipeline that every entry calls after its own validation. The order matters:
     * old devices are deleted before the new one is built so that the new device is never among
     * them. A kept Chrome device can then be found again and reused. The save comes before the
     * event, the SCEP payload and the URL, because all three use the device id.
     */
    protected Response processCheckIn(AutoConfiguredCheckinRequestJson request, Customer customer,
                                      ThirdPartyType type, String deviceName, User user, ThirdPartyEnrollmentConfiguration enrollConfig,
                                      boolean smcInCentral)
            throws ClientApiOperationException, ClientApiOperationNoRollbackException {

        // Server URL for this customer, derived from the customer's core.ServerFqdn property; the
        // SCEP payload, the client API URL and the response all use it.
        String customerFqdn = config.getCustomerizedServerUrl(customer.getPropertyValue("core.ServerFqdn"));

        OsPlatform platform = OsPlatform.getByName(request.getPlatform());

        // May return null when no package applies to the platform; assignPolicyIfUseful then does
        // nothing.
        ThirdPartyEnrollmentPackage enrollmentPackage = thirdPartyEnrollmentService.getEnrollmentPackage(enrollConfig, platform);

        String externalDeviceId = request.getExternalDeviceId();
        String appIdentifier = request.getAppIdentifier();

        // Deletes every earlier device registered under this external id except the first Chrome
        // one, which createDeviceByEnrollmentConfiguration may pick up again.
        deleteExistingDevicesForExternalDeviceId(customer.getCustomerId(), externalDeviceId, user);

        // save device to database
        Device device = createDeviceByEnrollmentConfiguration(request, customer.getCustomerId(),
                enrollConfig, platform, appIdentifier, deviceName, user);

        // Any save failure becomes a 500 response; the id this returns is ignored here, and the
        // later steps read the id from device.
        saveDeviceAndGetId(externalDeviceId, device);

        mtdRequestMessageEvent.fire(new MTDRequestEvent(device.getDeviceId(), customer.getCustomerId(), MTDRequestEventTrigger.DEVICE_ACTIVATED, null, null));

        CheckinResponseJson.SCEP scep = generateSCEPPayload(device, customerFqdn, appIdentifier);

        AppInfoJson appInfo = generateAppInfo(null, device, customer, smcInCentral);

        // Runs after the save so that the package is attached to the stored device.
        assignPolicyIfUseful(enrollmentPackage, device);

        StringBuilder clientApiUrl = buildClientApiUrl(customerFqdn, device, type);

        CheckinResponseJson responseJson = createCheckinResponseJson(device, scep, appInfo, clientApiUrl, smcInCentral, type, customerFqdn);

        LOGGER.debug("successfully processed the v2 auto configured enrollment check in request of app " + appIdentifier + " for device " + device);
        return Response.ok(responseJson, MediaType.APPLICATION_JSON).build();
    }

    /**
     * Entry for token-based check-ins. The customer and the configuration for the type are loaded
     * first, because verifyRequestValidity needs the configuration's encrypted token and platform
     * list. processMtdCheckIn also calls this, with a null token and type AZURE_MTD_SMSEC, so the
     * token comparison is skipped on that path.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response processCheckIn(AutoConfiguredCheckinRequestJson request, Long customerId, @ObscureToLog String token, ThirdPartyType type, String deviceName, User user)
            throws ClientApiOperationException, ClientApiOperationNoRollbackException {

        // True when the server runs as the central (cloud) backend; this decides ServerType.CLOUD
        // in the response and the app info that generateAppInfo builds.
        boolean smcInCentral = systemProperties.isCentralBackend();

        Customer customer = loadCustomer(customerId);

        ThirdPartyEnrollmentConfiguration enrollConfig = getEnrollmentConfigForRequest(request, customer, type);

        verifyRequestValidity(request, customer, token, type, enrollConfig);


        return processCheckIn(request, customer, type, deviceName, user, enrollConfig, smcInCentral);
    }

    /**
     * Runs the licence check first, then the token check for GENERIC_SMSEC and
     * GSUITE_CHROME_SECURITY only, then the Chrome platform check. Any one of them can throw, and
     * the first failure aborts the check-in before anything is deleted or saved.
     */
    protected void verifyRequestValidity(AutoConfiguredCheckinRequestJson request, Customer customer,
                                         @ObscureToLog String token, ThirdPartyType type,
                                         ThirdPartyEnrollmentConfiguration enrollConfig) throws ClientApiOperationException {
        checkPrerequisites(request, customer);
        //token is only for smsec or gsuite
        if (ThirdPartyType.GENERIC_SMSEC.equals(type) || ThirdPartyType.GSUITE_CHROME_SECURITY.equals(type)) {
            checkToken(request, customer.getCustomerId(), token, enrollConfig);
        }
        checkChromePrerequisites(request, enrollConfig);
    }

    /**
     * Entry for Chrome extension check-ins, always using the GSUITE_CHROME_SECURITY configuration
     * and token check. When the server is the central backend and the request names an email, the
     * device is bound to a CloudUser. That user is loaded by email or created first. Otherwise the
     * device gets no user, and its email comes from the request.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response processCheckInGSuite(AutoConfiguredCheckinRequestJson request, Long customerId,
                                         @ObscureToLog String token)
            throws ClientApiOperationException, ClientApiOperationNoRollbackException {

        boolean smcInCentral = systemProperties.isCentralBackend();

        Customer customer = loadCustomer(customerId);

        ThirdPartyEnrollmentConfiguration enrollConfig = getEnrollmentConfigForRequest(request, customer, ThirdPartyType.GSUITE_CHROME_SECURITY);

        verifyRequestValidity(request, customer, token, ThirdPartyType.GSUITE_CHROME_SECURITY, enrollConfig);

        CloudUser userToSet = null;
        String email = request.getUserEmail();
        // Without a central backend or an email, userToSet stays null, and processCheckIn saves
        // the device without a user.
        if (smcInCentral && StringUtils.isNotBlank(email)) {
            //SMC is running as central instance and we have a queried email for the user
            try {
                Optional<UserDTO> userDto = userService.getUserByEmail(customerId, email);
                if (userDto.isPresent()) {
                    // we already have the user persisted in customer
                    userToSet = (CloudUser) userService.getUserByUserDTO(customer, userDto.get());
                } else {
                    // we have to build a user first
                    String username = email;
                    // The new user's name is the part of the email before the first '@', for
                    // example "a.b@host" gives "a.b". An email without '@' is used whole as the
                    // name.
                    if (email.contains("@")) {
                        username = email.split("@")[0];
                    }
                    UserCreateDTO tmpUser = new UserCreateDTO();
                    tmpUser.setEmail(email);
                    tmpUser.setName(username);
                    UserDTO createdUser = userService.createUser(customerId, tmpUser);
                    userToSet = (CloudUser) userService.getUserByUserDTO(customer, createdUser); // get fully build up user
                }

                //reload vs persisting new user
                if (userToSet.getId() == null) {
                    // A user that has no id yet is not stored, so it is persisted here under the
                    // "system" actor; a user that already has an id is used as it is.
                    userToSet = cloudUserDAO.persistOrMerge(userToSet, "system");
                }
            } catch (ExternalServiceIOException | ExternalServicePreconditionException e) {
                // Errors from the external user service become a 500 response, and the check-in
                // stops before any device change.
                throw new ClientApiOperationException("central user creation/load failed", Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
            }
        }

        // Passing a null device name makes setNameAndDeviceProperties derive the name from the
        // request or the auto-numbering.
        return processCheckIn(request, customer, ThirdPartyType.GSUITE_CHROME_SECURITY, null, userToSet, enrollConfig, smcInCentral);
    }

    /**
     * Applies only when the request carries Chrome details and the configuration has GSuite extra
     * data; if either is null, every platform passes. Otherwise the platform derived from the
     * Chrome details must be in the configured list. The rejection response is built with
     * Response.ok, so it goes out with status 200 and a forbidden-platform error body.
     */
    protected void checkChromePrerequisites(AutoConfiguredCheckinRequestJson request,
                                            ThirdPartyEnrollmentConfiguration enrollConfig) throws ClientApiOperationException {
        ChromeDetails chromeDetails = request.getChromeDetails();
        ThirdPartyEnrollmentGSuiteAdditionalDataJson gSuiteAdditionalData = enrollConfig.getGSuiteAdditionalData();
        if (chromeDetails != null && gSuiteAdditionalData != null) {
            GsuiteEnrollmentPlatform platform = GsuiteEnrollmentPlatform.fromChromeDetails(chromeDetails);
            if (!gSuiteAdditionalData.getGsuitePlatforms().contains(platform)) {
                Response response = Response.ok(ClientApiError.buildForbiddenDueToPlatformError(), MediaType.APPLICATION_JSON).build();
                throw new ClientApiOperationException("Platform not allowed for GSuite enrollments.", response);
            }
        }
    }

    /**
     * Entry for MTD check-ins, allowed only when the property central.mtd.enabled is true. The
     * cheap syntax checks on the customer GUID, the header and the kid run before the database
     * lookup and the key fetch. Once the JWT is verified, the request goes through the plain entry
     * with the internal customer id, so the customer is loaded again there with its enrollment
     * configurations.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response processMtdCheckIn(AutoConfiguredCheckinRequestJson request, String centralCustomerId, @ObscureToLog String authHeader)
            throws ClientApiOperationException, ClientApiOperationNoRollbackException {

        if (!systemProperties.getPropertyAsBoolean("central.mtd.enabled")) {
            throw new ClientApiOperationException("mtd flag is no set", Response.status(Response.Status.BAD_REQUEST).build());
        }

        checkCentralCustomerId(centralCustomerId);
        String jwtString = validateAndExtractJwtString(authHeader);
        String kid = validateAndExtractKid(jwtString);

        Customer customer = loadCustomerByCentralId(centralCustomerId);

        // check jwt signature
        validateCaslJwt(request, centralCustomerId, jwtString, customer, kid);

        return processCheckIn(request, customer.getCustomerId(), null, ThirdPartyType.AZURE_MTD_SMSEC, null, null);
    }

    /**
     * Looks the customer up by its central (cloud) id, fetching the properties that
     * checkAzureTenantId reads; an unknown id gives 400.
     */
    Customer loadCustomerByCentralId(String centralCustomerId) throws ClientApiOperationException {

        // get customer
        try {
            return customerDAO.getByCloudId(centralCustomerId, Customer_.customerProperties);
        } catch (ObjectNotFoundException e) {
            throw new ClientApiOperationException("Customer not found central customer id", e, Response.status(Response.Status.BAD_REQUEST).build());
        }
    }

    /**
     * Reads the kid from the JWT header without checking the signature; a blank string gives
     * IllegalArgumentException and a malformed token gives JWTDecodeException, and each maps to
     * 400.
     */
    String validateAndExtractKid(String jwtString) throws ClientApiOperationException {
        try {
            return JwtUtils.validateAndExtractKid(jwtString);
        } catch (IllegalArgumentException e) {
            throw new ClientApiOperationException("JWT must not be blank", Response.status(Response.Status.BAD_REQUEST).build());
        } catch (JWTDecodeException e) {
            throw new ClientApiOperationException("JWT invalid", e, Response.status(Response.Status.BAD_REQUEST).build());
        }
    }

    /**
     * Rejects, with 400, any central customer id that CommonUtilities.isValidGuid does not accept.
     */
    void checkCentralCustomerId(String uuid) throws ClientApiOperationException {
        if (!CommonUtilities.isValidGuid(uuid)) {
            throw new ClientApiOperationException("Invalid central customer id", Response.status(Response.Status.BAD_REQUEST).build());
        }
    }

    /**
     * checkAuthHeader guarantees that the header starts with "Bearer ". StringUtils.remove then
     * strips every occurrence of that text, so "Bearer abc" becomes "abc". A header that is only
     * "Bearer " leaves a blank string and is rejected.
     */
    String validateAndExtractJwtString(String authHeader) throws ClientApiOperationException {
        checkAuthHeader(authHeader);
        String s = StringUtils.remove(authHeader, BEARER_PREFIX);
        if (StringUtils.isBlank(s)) {
            throw new ClientApiOperationException("JWT must not be blank", Response.status(Response.Status.BAD_REQUEST).build());
        }

        return s;
    }


    /**
     * The kid taken earlier from the unverified header only chooses which public key to try. The
     * verify call then proves the signature, so the claim checks that follow read trusted values.
     * The private key is null because this Algorithm only verifies. Key-lookup and verification
     * errors both map to 400.
     */
    void validateCaslJwt(AutoConfiguredCheckinRequestJson request, String centralCustomerId, String jwtString, Customer customer, String kid) throws ClientApiOperationException {
        try {
            // create signature verificator
            Algorithm algorithmRS256 = Algorithm.RSA256(caslJwkProvider.getPublicKeyByKid(kid), null);
            JWTVerifier verifier = JWT.require(algorithmRS256)
                    .build();


            // verify signature
            DecodedJWT trustedJwt = verifier.verify(jwtString);

            // check expiry, aud, iss, custom
            expiryCheck(trustedJwt.getExpiresAt());
            audienceCheck(trustedJwt.getAudience(), centralCustomerId);
            issuerCheck(trustedJwt.getIssuer());
            checkAppId(checkAndGetClaim(trustedJwt, JWT_FIELD_APP_ID));
            // The token must be bound to the same external device id that the request body claims,
            // and to the customer's tenant.
            checkDeviceId(checkAndGetClaim(trustedJwt, JWT_FIELD_DEVICE_ID), request.getExternalDeviceId());
            checkAzureTenantId(customer, checkAndGetClaim(trustedJwt, JWT_FIELD_AZURE_TENANT_ID));
        } catch (JwkException | JWTVerificationException e) {
            throw new ClientApiOperationException("Failed verifying JWT", e, Response.status(Response.Status.BAD_REQUEST).build());
        }
    }

    /**
     * Rejects blank headers, headers over 4096 characters and headers without the exact,
     * case-sensitive "Bearer " start, all with 400.
     */
    void checkAuthHeader(String authHeader) throws ClientApiOperationException {
        if (StringUtils.isBlank(authHeader) || authHeader.length() > MAX_AUTHORIZATION_HEADER_LENGTH || !authHeader.startsWith(BEARER_PREFIX)) {
            throw new ClientApiOperationException("Authorization header missing/invalid", Response.status(Response.Status.BAD_REQUEST).build());
        }
    }

    /**
     * jwtAzureTenantid is non-blank here because checkAndGetClaim guarantees it. If the customer
     * has no microsoft.azuremtd.tenantid property, the values never match.
     */
    void checkAzureTenantId(Customer customer, String jwtAzureTenantid) throws ClientApiOperationException {
        if (!jwtAzureTenantid.equals(customer.getPropertyValue("microsoft.azuremtd.tenantid"))) {
            throw new ClientApiOperationException("Azure tenant id doesn't match", Response.status(Response.Status.BAD_REQUEST).build());
        }
    }

    /**
     * StringUtils.equals treats two nulls as equal, but the JWT value is never blank here, so a
     * request without an external device id fails.
     */
    void checkDeviceId(String jwtDeviceId, String requestDeviceId) throws ClientApiOperationException {
        if (!StringUtils.equals(jwtDeviceId, requestDeviceId)) {
            throw new ClientApiOperationException("DeviceId doesn't match", Response.status(Response.Status.BAD_REQUEST).build());
        }
    }

    void checkAppId(String appId) throws ClientApiOperationException {
        if (!APP_IDENTIFIER_SMSEC.equals(appId)) {
            throw new ClientApiOperationException("AppId is invalid", Response.status(Response.Status.BAD_REQUEST).build());
        }
    }

    /**
     * getClaim returns a NullClaim for an absent claim. asString yields null for a claim that is
     * not a string, so numeric or object claims are rejected as missing too.
     */
    String checkAndGetClaim(DecodedJWT trustedJwt, String name) throws ClientApiOperationException {
        Claim claim = trustedJwt.getClaim(name);
        if ((claim instanceof NullClaim) || StringUtils.isBlank(claim.asString())) {
            throw new ClientApiOperationException("JWT " + name + " is missing", Response.status(Response.Status.BAD_REQUEST).build());
        }
        return claim.asString();
    }

    void audienceCheck(List<String> aud, String centralCustomerId) throws ClientApiOperationException {
        if (aud == null) {
            throw new ClientApiOperationException("JWT audience is missing", Response.status(Response.Status.BAD_REQUEST).build());
        }
        if (aud.size() != 1) {
            throw new ClientApiOperationException("JWT audience has to be singular", Response.status(Response.Status.BAD_REQUEST).build());
        }

        final String audiencePrefix = "https://" + config.getCoreServerFqdn() + "/client-api/enroll/auto-configured/mtd-device/";
        if (!StringUtils.startsWith(aud.get(0), audiencePrefix)) {
            throw new ClientApiOperationException("JWT audience is invalid", Response.status(Response.Status.BAD_REQUEST).build());
        }

        if (!centralCustomerId.equals(StringUtils.remove(StringUtils.remove(StringUtils.remove(aud.get(0), audiencePrefix), "/checkin"), '/'))) {
            throw new ClientApiOperationException("JWT audience is invalid", Response.status(Response.Status.BAD_REQUEST).build());
        }
    }

    /**
     * Blank and wrong issuers are told apart only in the message; both give 400.
     */
    void issuerCheck(String iss) throws ClientApiOperationException {
        if (StringUtils.isBlank(iss)) {
            throw new ClientApiOperationException("JWT issuer is missing", Response.status(Response.Status.BAD_REQUEST).build());
        }
        if (!JWT_ISSUER_CASL.equals(iss)) {
            throw new ClientApiOperationException("JWT issuer is invalid", Response.status(Response.Status.BAD_REQUEST).build());
        }
    }

    /**
     * Compares the present instant with exp, both in UTC; a token that expires exactly now is
     * still accepted, because only a later time fails isAfter.
     */
    void expiryCheck(Date expiresAt) throws ClientApiOperationException {
        if (expiresAt == null) {
            throw new ClientApiOperationException("JWT expiry date missing", Response.status(Response.Status.BAD_REQUEST).build());
        }
        if (ZonedDateTime.now(ZoneId.of("UTC")).isAfter(ZonedDateTime.ofInstant(expiresAt.toInstant(), ZoneId.of("UTC")))) {
            throw new ClientApiOperationException("JWT is expired", Response.status(Response.Status.BAD_REQUEST).build());
        }
    }

    /**
     * The server type follows smcInCentral, and the device id is sent as a string. The same
     * appInfo goes into the chromeExtension slot for GSUITE_CHROME_SECURITY and into the smsecApp
     * slot for every other type.
     */
    protected CheckinResponseJson createCheckinResponseJson(Device device,
                                                            CheckinResponseJson.SCEP scep,
                                                            AppInfoJson appInfo,
                                                            StringBuilder clientApiUrl,
                                                            boolean smcInCentral,
                                                            ThirdPartyType thirdPartyType,
                                                            String customerFqdn) {
        CheckinResponseJson responseJson = new CheckinResponseJson();
        responseJson.setServerType(smcInCentral ? ServerType.CLOUD : ServerType.ONPREM);
        responseJson.setDeviceId(String.valueOf(device.getDeviceId()));
        responseJson.setPlatform(device.getOs().getPlatform().name());
        responseJson.setSupportedApiVersions(ClientApiConstants.SUPPORTED_API_VERSIONS);
        responseJson.setServerVersion("SMC " + serverInformation.getServerVersion());
        responseJson.setScep(scep);
        if (ThirdPartyType.GSUITE_CHROME_SECURITY.equals(thirdPartyType)) {
            responseJson.setChromeExtension(appInfo);
        } else {
            responseJson.setSmsecApp(appInfo);
        }

        responseJson.setUrl(clientApiUrl.toString());
        return responseJson;
    }

    /**
     * Appends "/chromeextension" for GSUITE_CHROME_SECURITY and "/smsec" for GENERIC_SMSEC and
     * AZURE_MTD_SMSEC; any other type keeps the base URL that EnrollmentUtils builds from the FQDN
     * and the device id.
     */
    protected StringBuilder buildClientApiUrl(String customerFqdn, Device device, ThirdPartyType type) {
        StringBuilder clientApiUrl = new StringBuilder(EnrollmentUtils.generateClientApiUrl(customerFqdn, device.getDeviceId()));

        if (ThirdPartyType.GSUITE_CHROME_SECURITY.equals(type)) {
            clientApiUrl.append("/").append("chromeextension");
        } else if (ThirdPartyType.GENERIC_SMSEC.equals(type) || ThirdPartyType.AZURE_MTD_SMSEC.equals(type)) {
            clientApiUrl.append("/").append("smsec");
        }
        return clientApiUrl;
    }

    protected void assignPolicyIfUseful(ThirdPartyEnrollmentPackage enrollmentPackage, Device device) {
        // assign enrollment package if needed
        if (enrollmentPackage != null) {
            DeviceUtils.assignManagedObjectToDevice(device, enrollmentPackage.getEnrollmentPackage(), "system");
        }
    }

    /**
     * Wraps any save failure, with the external id in the message, as a 500 response.
     */
    protected Long saveDeviceAndGetId(String externalDeviceId, Device device) throws ClientApiOperationException {
        Long deviceId = null;
        try {
            deviceId = deviceDAO.saveAndGetId(device, "system", false);
        } catch (Exception e) {
            throw new ClientApiOperationException("could not save device with external device id: \"" + externalDeviceId + "\" to DB", e, Response.serverError().build());
        }
        return deviceId;
    }

    /**
     * Fetches the customer with its properties and third-party enrollment configurations, which
     * getEnrollmentConfigForRequest and processCheckIn read next; any failure, not only a missing
     * customer, gives 404.
     */
    protected Customer loadCustomer(Long customerId) throws ClientApiOperationException {
        // get customer
        try {
            return customerDAO.getById(customerId, Customer_.customerProperties, Customer_.thirdPartyEnrollmentConfigurations);
        } catch (Exception e) {
            throw new ClientApiOperationException("could not load customer", e, Response.status(Response.Status.NOT_FOUND).build());
        }
    }

    /**
     * For GSUITE_CHROME_SECURITY configurations with an external id, the stored device for that id
     * is reused and first reset to the decommissioned state. That is usually the one Chrome device
     * deleteExistingDevicesForExternalDeviceId kept. In every other case a fresh device is created
     * for the platform. After that, the group, owner, description, insertedBy, phone number and
     * user are overwritten from the configuration and the arguments.
     */
    protected Device createDeviceByEnrollmentConfiguration(AutoConfiguredCheckinRequestJson request, Long customerId, ThirdPartyEnrollmentConfiguration enrollConfig,
                                                           OsPlatform platform, String appIdentifier, String deviceName, User user) {
        // retrieve from db for reusage if chrome gsuite
        Device device = null;
        boolean chromeGsuiteEnrollment = ThirdPartyType.GSUITE_CHROME_SECURITY.equals(enrollConfig.getThirdPartyType());
        if (chromeGsuiteEnrollment && StringUtils.isNotBlank(request.getExternalDeviceId())) {
            device = deviceDAO.getByExternalDeviceId(request.getExternalDeviceId(), customerId)
                    .orElse(null);
            LOGGER.debug("Chrome GSuite device find operation result: " + (device != null));
            if (device != null) {
                DeviceUtils.resetAllDeviceData(device, ManagedState.decommissioned);
            }
        }
        if (device == null) {
            device = deviceCreator.create(platform, customerId);
        }
        //set device group
        DeviceGroup deviceGroup = enrollConfig.getDeviceGroup();
        device.setDeviceGroup(deviceGroup);
        //set device owner
        device.setDeviceOwner(enrollConfig.getOwnership());
        device.setDescription(config.getCoreAutoConfiguredDeviceDescription());
        device.setInsertedBy("system");
        device.setPhonenumber("");
        // The user must be set before setDeviceEmail, which prefers the user's email.
        device.setUser(user);
        setDeviceEmail(request, device);
        setNameAndDeviceProperties(request, customerId, platform, appIdentifier, deviceName, device);
        return device;
    }

    /**
     * Marks the device as auto-configured and records the app identifier, which the counting in
     * setDeviceName relies on. An explicit deviceName wins; otherwise the name comes from the
     * request or the auto-numbering.
     */
    protected void setNameAndDeviceProperties(AutoConfiguredCheckinRequestJson request, Long customerId, OsPlatform platform, String appIdentifier, String deviceName, Device device) {
        device.setProperty("autoConfiguredEnrollment", "true", DevicePropertyType.server);
        device.setProperty("primaryAppIdentifier", appIdentifier, DevicePropertyType.server);
        if (deviceName != null) {
            device.setName(deviceName);
        } else {
            setDeviceName(request, customerId, device);
        }
        setExternalDeviceID(request, device);
    }

    /**
     * Does nothing for a null or empty external id. Otherwise every device with that external id
     * goes, except the first Chrome device in list order, which is kept for reuse. For example, a
     * result of [chrome, android, chrome] keeps the first and deletes the other two. A device's
     * user is deleted with it unless it has the same user id as the incoming user.
     */
    protected void deleteExistingDevicesForExternalDeviceId(Long customerId, String externalDeviceId, User user) throws ClientApiOperationException {
        if (StringUtils.isNotEmpty(externalDeviceId)) {
            String propertyKey = "autoConfiguredEnrollment.externalDeviceId";
            List<Device> foundDevices = deviceDAO.listByPropertykeyValueAndCustomer(propertyKey, externalDeviceId, customerId);
            boolean alreadySkippedOneDevice = false;
            for (Device device : foundDevices) {
                boolean deleteUser = true;
                boolean skipCurrentDeviceForReusage = OsPlatform.chrome.equals(device.getOs().getPlatform()) && !alreadySkippedOneDevice;
                User userOfDevice = device.getUser();
                // The user is kept only when both sides carry the same non-null user id, so the
                // user the new device is bound to is not removed.
                if (userOfDevice != null && user != null && user.getUserId() != null && user.getUserId().equals(userOfDevice.getUserId())) {
                    deleteUser = false;
                }
                if (skipCurrentDeviceForReusage) {
                    LOGGER.debug("Skipping deletion of current device for reusage with id " + externalDeviceId);
                    alreadySkippedOneDevice = true;
                } else {
                    deleteDevice(externalDeviceId, device, deleteUser);
                }
            }
        }
    }

    /**
     * Decrypts the configuration's stored token with a key derived for the customer and compares
     * it exactly with the supplied token. A mismatch throws 404 with the "not configured" message.
     * The first catch rethrows it unchanged so the generic catch does not wrap it. Any other
     * failure, such as decryption, also gives 404. The finally block always wipes the key bytes.
     */
    protected void checkToken(AutoConfiguredCheckinRequestJson request, Long customerId,
                              String token, ThirdPartyEnrollmentConfiguration enrollConfig) throws ClientApiOperationException {

        byte[] aesKey = null;
        String securityTokenDec = null;

        try {
            aesKey = config.generateCustomerSpecificKey(customerId);
            securityTokenDec = new String(AES.decrypt(enrollConfig.getToken(), aesKey), StandardCharsets.UTF_8);
            if (!securityTokenDec.equals(token)) {
                throw new ClientApiOperationException(MessageFormat.format(COULD_NOT_ENROLL_ENROLLMENT_NOT_CONFIGURED_FOR_APP_IDENTIFIER_0, request.getAppIdentifier()), Response.status(Response.Status.NOT_FOUND).build());
            }
        } catch (ClientApiOperationException e) {
            throw e;
        } catch (Exception e) {
            throw new ClientApiOperationException("could not compare security token", e, Response.status(Response.Status.NOT_FOUND).build());
        } finally {
            CommonUtilities.clearByteArrays(aesKey);
            securityTokenDec = null; // garbage collector will catch
        }
    }

    /**
     * The app identifier must be "smsec", "chrome_extension" or "smc", and the app must list the
     * matching enrollment type. The customer must also hold the licence: SmSec for both smsec and
     * chrome_extension, SMC for smc. For example, "chrome_extension" with CHROME_SECURITY listed
     * passes only if SmSec is available. Any failure gives 403.
     */
    protected void checkPrerequisites(AutoConfiguredCheckinRequestJson request, Customer customer) throws ClientApiOperationException {
        boolean isSMCAvailable = CustomerUtils.isSmcAvailable(customer);
        boolean isSMSEcAvailable = CustomerUtils.isSmSecAvailable(customer);

        boolean isSMSecRequesting = "smsec".equals(request.getAppIdentifier());
        boolean isSMSecOnlySupportedByApp = Arrays.stream(request.getSupportedEnrollmentTypes())
                .anyMatch(type -> SupportedEnrollmentType.SMSEC.transferName().equals(type));

        boolean isChromeRequesting = "chrome_extension".equals(request.getAppIdentifier());
        boolean isChromeSecuritySupportedByApp = Arrays.stream(request.getSupportedEnrollmentTypes())
                .anyMatch(type -> SupportedEnrollmentType.CHROME_SECURITY.transferName().equals(type));

        boolean isSmcRequesting = "smc".equals(request.getAppIdentifier());
        boolean isSmcSupportedByApp = Arrays.stream(request.getSupportedEnrollmentTypes())
                .anyMatch(type -> SupportedEnrollmentType.FULL.transferName().equals(type));

        boolean prerequisitesFulfilled = true;

        if (!isSMSecRequesting && !isChromeRequesting && !isSmcRequesting) {
            prerequisitesFulfilled = false;
        } else if (isSMSecRequesting && (!isSMSEcAvailable || !isSMSecOnlySupportedByApp)) {
            prerequisitesFulfilled = false;
        } else if (isChromeRequesting && (!isSMSEcAvailable || !isChromeSecuritySupportedByApp)) {
            prerequisitesFulfilled = false;
        } else if (isSmcRequesting && (!isSMCAvailable || !isSmcSupportedByApp)) {
            prerequisitesFulfilled = false;
        }
        if (!prerequisitesFulfilled) {
            throw new ClientApiOperationException(MessageFormat.format(COULD_NOT_ENROLL_CUSTOMER_IS_MISSING_PROPER_LICENSE_FOR_APP_IDENTIFIER_0, request.getAppIdentifier()), Response.status(Response.Status.FORBIDDEN).build());
        }
    }

    /**
     * Takes the first of the customer's configurations whose third-party type equals type; if
     * there is none, 404 with the "not configured" message.
     */
    protected ThirdPartyEnrollmentConfiguration getEnrollmentConfigForRequest(AutoConfiguredCheckinRequestJson request, Customer customer, ThirdPartyType type) throws ClientApiOperationException {
        ThirdPartyEnrollmentConfiguration enrollConfig = customer.getThirdPartyEnrollmentConfigurations().stream()
                .filter(tpec -> type.equals(tpec.getThirdPartyType()))
                .findFirst()
                .orElseThrow(() -> new ClientApiOperationException(MessageFormat.format(COULD_NOT_ENROLL_ENROLLMENT_NOT_CONFIGURED_FOR_APP_IDENTIFIER_0, request.getAppIdentifier()), Response.status(Response.Status.NOT_FOUND).build()));

        return enrollConfig;
    }

    /**
     * Uses the external name if one is given. Otherwise it numbers the device as one more than the
     * customer's count of devices marked autoConfiguredEnrollment=true, so with 4 such devices and
     * prefix P the name becomes "P5".
     */
    protected void setDeviceName(AutoConfiguredCheckinRequestJson request, Long customerId, Device device) {
        if (StringUtils.isNotBlank(request.getExternalDeviceName())) {
            device.setName(request.getExternalDeviceName());
        } else {
            Number autoConfiguredDeviceCount = deviceDAO.countDevicesWithPropertyValueForCustomer(customerId, "autoConfiguredEnrollment", "true");
            long counter = autoConfiguredDeviceCount.longValue() + 1;
            String prefix = config.getCoreAutoConfiguredDeviceNamePrefix();
            String deviceName = prefix.concat(String.valueOf(counter));
            device.setName(deviceName);
        }
    }

    /**
     * The property set here is the key deleteExistingDevicesForExternalDeviceId searches by on
     * later check-ins; it is not set for a blank id.
     */
    protected void setExternalDeviceID(AutoConfiguredCheckinRequestJson request, Device device) {
        if (StringUtils.isNotBlank(request.getExternalDeviceId())) {
            device.setProperty("autoConfiguredEnrollment.externalDeviceId", request.getExternalDeviceId(), DevicePropertyType.server);
        }
    }

    /**
     * The email comes from the device's user if that has one, otherwise from the request; with
     * neither it is set to an empty string.
     */
    protected void setDeviceEmail(AutoConfiguredCheckinRequestJson request, Device device) {
        User user = device.getUser();
        if (user != null && StringUtils.isNotBlank(user.getEmail())) {
            device.setEmail(user.getEmail());
        } else if (StringUtils.isNotBlank(request.getUserEmail())) {
            device.setEmail(request.getUserEmail());
        } else {
            device.setEmail("");
        }
    }

    /**
     * Deletes by device id as "system", passing deleteUser through; any failure becomes a 500 that
     * names the external id.
     */
    protected void deleteDevice(String externalDeviceId, Device device, boolean deleteUser) throws ClientApiOperationException {
        try {
            deviceDAO.delete(device.getDeviceId(), "system", true, deleteUser, true);
        } catch (Exception e) {
            throw new ClientApiOperationException("could not remove existing device with same external device id: \"" + externalDeviceId + "\" from DB", e, Response.serverError().build());
        }
    }

}
