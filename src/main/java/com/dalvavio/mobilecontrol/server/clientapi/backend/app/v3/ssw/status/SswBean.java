/*
 * Serves the ssw app's signed client API calls, which are status syncs and SafeGuard keyring
 * requests. Both request handlers first validate the input and load the device. They then check
 * the signature and parse the JSON body before touching any state. A status sync stores
 * enrollment, version and last-sync data on the device under the "ssw_app." prefix, then answers
 * with a feature list, server device information and a command list. The remaining overrides fit
 * ssw behaviour into the shared StatusBean flow: which managed objects matter, how a profile
 * payload is cut down for the app, and which handler, preprocessor and transition map the base
 * class uses.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ssw.status;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ClientApiConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ClientApiError;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandPreProcessor;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ssw.status.json.SswAppResponseJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ssw.status.json.SswSgnKeyringRequestJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ssw.status.json.SswSgnKeyringResponseJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ssw.status.json.SswStatusRequestAndroidJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ssw.status.json.SswStatusRequestIosJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ssw.status.json.SswStatusResponseJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.StatusBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.AppDataJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.CommandJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.PushInformationJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.ServerDeviceInformationJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.StatusRequestJson;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.sgnconfig.SgnServerConfiguration;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.exception.CascadedNotRollbackedException;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupService;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.sgnintegration.SafeGuardApiClient;
import com.dalvavio.mobilecontrol.server.commons.sgnintegration.api.ExecCommandResponse;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.AppConfigurationContainerAllApps;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.android.AppConfigurationAndroid;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.android.AppConfigurationContainerAndroid;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ios.AppConfigurationContainerIos;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ios.AppConfigurationIos;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Ejb to handle status requests of the ssw app
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class SswBean extends StatusBean {

    private static final Logger LOGGER = Logger.getLogger(SswBean.class);

    /**
     * Mapping of the transition type to the methods of the {@link SswCommandPreProcessor}
     */
    private static final Map<TransitionType, Method> TRANSITION_PREPROCESSORS =
            StatusBean.createTransitionPreprocessMap(SswCommandPreProcessor.class);

    // Prefix for each device property key this bean builds, so "enrolled" is stored as
    // "ssw_app.enrolled". It is also passed to the inherited helpers so they read and write the
    // same keys.
    private final static String APP_INFORMATION_PREFIX = "ssw_app.";

    // Handed to the base class through getTransitionStateHandler, so inherited transition logic
    // uses this injected instance.
    @Inject
    private TransitionStateHandler transitionStateHandlerSub;

    // Builds the decommission command in createCommandList and is handed to the base class through
    // getCommandPreProcessor.
    @Inject
    private SswCommandPreProcessor sswCommandPreProcessor;

    // Sends the keyring request to the SafeGuard server in handleGetSGNKeyringRequest.
    @Inject
    private SafeGuardApiClient safeGuardApiClient;

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    // Runs in its own new transaction while the class default is NOT_SUPPORTED, so all device
    // changes made during one sync belong to a single transaction. Errors leave as
    // ClientApiOperationException carrying the response for the client.
    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public Response handlePostStatusRequest(final Long deviceId, final String signature, final byte[] data) throws ClientApiOperationException {
        // Order matters: input is validated before the device lookup, and the signature is checked
        // against that device before the body is parsed.
        validateInput(deviceId, signature, data);
        final Device device = loadDevice(deviceId);
        validateSignature(device, data, signature);
        StatusRequestJson<? extends AppDataJson<? extends PushInformationJson>> statusReqJson;

        // The body class depends on the device platform. Any platform other than Android and iOS
        // is refused with a bad body parameter error, so later code only sees these two.
        if (device.getOs().isAndroidPlatform()) {
            statusReqJson = parseData(data, device, SswStatusRequestAndroidJson.class);
        } else if (device.getOs().isIosPlatform()) {
            statusReqJson = parseData(data, device, SswStatusRequestIosJson.class);
        } else {
            final Response response = Response.ok(ClientApiError.buildBadBodyParameter(),
                    MediaType.APPLICATION_JSON).build();
            final String msg = "platform not supported";
            LOGGER.error(msg);
            throw new ClientApiOperationException(msg, response);
        }

        // A null parse result is refused with the same bad body parameter error.
        if (statusReqJson == null) {
            final Response response = Response.ok(ClientApiError.buildBadBodyParameter(),
                    MediaType.APPLICATION_JSON).build();

            final String msg = "request could not be parsed";
            LOGGER.error(msg);
            throw new ClientApiOperationException(msg, response);
        }

        // The enrollment event fires only while the stored flag is not yet true. The flag is set
        // right after this, so later syncs of an enrolled device fire nothing, and swapping the
        // two steps would suppress the event.
        if (!BooleanParser.isValueTrue(device.getPropertyValue(APP_INFORMATION_PREFIX + "enrolled"))) {
            eventDataEvents.fire(EventGenerator.generateEnrollmentEventData(device, "ssw", false));
        }

        device.setProperty(
                APP_INFORMATION_PREFIX + "enrolled",
                BooleanParser.parseStringText(true),
                DevicePropertyType.server
        );

        // Recomputed on every sync, after the ssw enrolled flag has been written.
        device.setContainerActive(DeviceUtils.isAnyDeviceContainerEnrolled(device));

        // Other platforms were already rejected above, so exactly one of these casts runs, and it
        // matches the class that was parsed.
        if (device.getOs().isAndroidPlatform()) {
            final SswStatusRequestAndroidJson statusReqJsonAnd = (SswStatusRequestAndroidJson) statusReqJson;
            handleStatusRequestForAndroidSsw(device, statusReqJsonAnd);
        } else if (device.getOs().isIosPlatform()) {
            final SswStatusRequestIosJson statusReqJsonIos = (SswStatusRequestIosJson) statusReqJson;
            handlePostStatusRequestForIosSsw(device, statusReqJsonIos);
        }

        final SswStatusResponseJson responseJson = new SswStatusResponseJson();

        setAppVersion(device, statusReqJson, APP_INFORMATION_PREFIX);

        // One timestamp feeds both last_sync and the last seen date, so the two agree. last_sync
        // holds epoch milliseconds as text, e.g. a time of 1500 ms stores "1500".
        final Date lastSeen = new Date();

        device.setProperty(
                APP_INFORMATION_PREFIX + "last_sync",
                String.valueOf(lastSeen.getTime()),
                DevicePropertyType.device
        );

        device.setLastSeenDate(lastSeen);

        // The ssw response always reports the device as managed and echoes the app identifier the
        // client sent.
        responseJson.setDeviceManaged(true);

        responseJson.setAppIdentifier(statusReqJson.getAppIdentifier());

        responseJson.setAppResponse(new SswAppResponseJson());
        // Contains "request_sgn_keyring" only when the same three preconditions checked by
        // handleGetSGNKeyringRequest hold.
        responseJson.getAppResponse().setFeatures(createFeatureList(device));

        // The two nulls and the final false are fixed for ssw; the version text is "SMC " followed
        // by the server version.
        responseJson.getAppResponse().setServerDeviceInformation(
                new ServerDeviceInformationJson(
                        device.getName(),
                        null,
                        null,
                        "SMC " + serverInformation.getServerVersion(),
                        getContainerLockState(device),
                        DeviceUtils.getClientLogLevelConfiguredOnServer(device),
                        false
                )
        );

        responseJson.setSupportedApiVersions(ClientApiConstants.SUPPORTED_API_VERSIONS);

        final List<CommandJson> commandList = new ArrayList<>();

        // Config profile sync commands come first, followed by the inherited and ssw commands from
        // createCommandList with primaryApp false.
        commandList.addAll(syncConfigProfiles(device));

        commandList.addAll(createCommandList(device, APP_INFORMATION_PREFIX, false));
        responseJson.getAppResponse().setCommands(commandList);

        // Runs last, after every property and command change of this sync.
        DeviceUtils.refreshManagementType(device);

        LOGGER.debug("SSW Status request processed for " + device);

        return Response.ok(responseJson, MediaType.APPLICATION_JSON).build();
    }

    // MANDATORY: must be called inside an existing transaction. It delegates to the shared iOS
    // handling with the ssw prefix.
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void handlePostStatusRequestForIosSsw(final Device device, final SswStatusRequestIosJson statusReqJsonIos) throws ClientApiOperationException {
        super.handlePostStatusRequestForIos(device, statusReqJsonIos, APP_INFORMATION_PREFIX);

    }

    // MANDATORY like the iOS variant; it delegates to the shared Android handling with the ssw
    // prefix, a null third argument and false as the last argument.
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void handleStatusRequestForAndroidSsw(final Device device, final SswStatusRequestAndroidJson statusReqJsonAnd) throws ClientApiOperationException {
        super.handlePostStatusRequestForAndroid(device, statusReqJsonAnd, null, APP_INFORMATION_PREFIX, false);
    }

    // Extends the inherited list in a fixed order: the base commands, then a decommission command
    // if one was triggered, then the container commands.
    @Override
    public List<CommandJson> createCommandList(final Device device, final String appPrefix, final boolean primaryApp) throws ClientApiOperationException {
        final List<CommandJson> commandList = super.createCommandList(device, appPrefix, primaryApp);

        // The flag key always uses the ssw prefix rather than the appPrefix parameter. The flag is
        // only read here, so the command is added on each call while it stays true.
        if (BooleanParser.isValueTrue(device.getPropertyValue(APP_INFORMATION_PREFIX + "dalvavioContainer_decommissionTriggered"))) {
            final CommandJson command = sswCommandPreProcessor.createCommand(device.getDeviceId(), CommandConstants.COMMAND_DECOMMISSION,
                    "Decommission");
            getLogger().debug("created decommission ssw command for " + device);
            commandList.add(command);
        }

        commandList.addAll(super.createDalvavioContainerCommandList(device));

        return commandList;
    }

    // Returns null without validating the input or loading the device.
    @Override
    @TransactionAttribute(value = TransactionAttributeType.MANDATORY)
    public Response handlePostServerInformationRequest(Long deviceId, String signature, byte[] data) throws ClientApiOperationException {
        // not handled for ssw
        return null;
    }

    // The keyring feature needs external user management mode, a user assigned to the device and a
    // stored SGN server configuration; if any is missing, the list is empty.
    @Override
    public List<String> createFeatureList(Device device) {
        List<String> features = new ArrayList<>();

        final Customer customer = device.getDeviceGroup().getCustomer();
        final SgnServerConfiguration sgnServerConfig = CustomerUtils.readSgnServerConfiguration(customer);

        // Calling equals on the constant means a null mode simply yields false.
        boolean isExternaluserManagementMode = "external".equals(CustomerUtils.getUserManagementMode(customer));

        if (isExternaluserManagementMode &&
                device.getUser()!= null &&
                sgnServerConfig != null) {
            features.add("request_sgn_keyring");
        }

        LOGGER.debug("created feature list for " + device);
        return features;
    }

    // The platform is ignored, so Android and iOS devices share one assignment key.
    @Override
    public String getAssignedObjectKey(OsPlatform platform) {
        return "ssw config profile";
    }

    @Override
    public boolean checkIfManagedObjectIsRelevantForApp(ManagedObject managedObject) {
        return ManagedObjectUtils.containsDalvavioContainerConfigRelevantToSsw(managedObject);
    }

    // True only when the managed object is not relevant to ssw and the device still has an active
    // assignment under the ssw key. For example, an irrelevant object with no active entry gives
    // false, and a relevant object always gives false.
    @Override
    public boolean checkIfAssignmentShouldBeRemoved(AssignedObject assignedObject) {
        boolean status = false;

        if (!checkIfManagedObjectIsRelevantForApp(assignedObject.getAssigned())) {
            if (assignedObject.getActiveAssignedObjects().get(getAssignedObjectKey
                    (assignedObject.getDevice().getOs().getPlatform())) != null) {
                status = true;
            }
        }

        return status;
    }

    // Builds a fresh configuration holding only the general, ssw, ssb, root certificate, client
    // certificate and SCEP sections of the stored profile, so any other section is dropped.
    // General defaults are then set and the result is returned as UTF-8 JSON bytes.
    @Override
    public byte[] customizePayloadForApp(ManagedObjectRevision toApply) throws CascadedNotRollbackedException {
        final byte[] loadedPayload = super.loadConfigProfile(toApply);
        AppConfigurationContainerAllApps originalConfigJson;
        AppConfigurationContainerAllApps customizedConfigJson;
        // Only androidProfile takes the Android branch; every other managed object type is parsed
        // as an iOS container.
        if (ManagedObjectType.androidProfile.equals(toApply.getManagedObjectType())) {

            customizedConfigJson = new AppConfigurationContainerAndroid();
            ((AppConfigurationContainerAndroid) customizedConfigJson).setConfiguration(new AppConfigurationAndroid());

            originalConfigJson = AppConfigurationContainerAllApps.fromJson(new String(loadedPayload, StandardCharsets.UTF_8), AppConfigurationContainerAndroid.class, false);
            ((AppConfigurationContainerAndroid) customizedConfigJson).getConfiguration().setAppConfigurationGeneral(((AppConfigurationContainerAndroid) originalConfigJson).getConfiguration().getAppConfigurationGeneral());
            ((AppConfigurationContainerAndroid) customizedConfigJson).getConfiguration().setSswConfiguration(((AppConfigurationContainerAndroid) originalConfigJson).getConfiguration().getSswConfiguration());
            ((AppConfigurationContainerAndroid) customizedConfigJson).getConfiguration().setSsbConfiguration(((AppConfigurationContainerAndroid) originalConfigJson).getConfiguration().getSsbConfiguration());
            ((AppConfigurationContainerAndroid) customizedConfigJson).getConfiguration().setRootCertificates(((AppConfigurationContainerAndroid) originalConfigJson).getConfiguration().getRootCertificates());
            ((AppConfigurationContainerAndroid) customizedConfigJson).getConfiguration().setClientCertificates(((AppConfigurationContainerAndroid) originalConfigJson).getConfiguration().getClientCertificates());
            ((AppConfigurationContainerAndroid) customizedConfigJson).getConfiguration().setScep(((AppConfigurationContainerAndroid) originalConfigJson).getConfiguration().getScep());
        } else {
            customizedConfigJson = new AppConfigurationContainerIos();
            ((AppConfigurationContainerIos) customizedConfigJson).setConfiguration(new AppConfigurationIos());

            originalConfigJson = AppConfigurationContainerAllApps.fromJson(new String(loadedPayload, StandardCharsets.UTF_8), AppConfigurationContainerIos.class, false);
            ((AppConfigurationContainerIos) customizedConfigJson).getConfiguration().setAppConfigurationGeneral(((AppConfigurationContainerIos) originalConfigJson).getConfiguration().getAppConfigurationGeneral());
            ((AppConfigurationContainerIos) customizedConfigJson).getConfiguration().setSswConfiguration(((AppConfigurationContainerIos) originalConfigJson).getConfiguration().getSswConfiguration());
            ((AppConfigurationContainerIos) customizedConfigJson).getConfiguration().setSsbConfiguration(((AppConfigurationContainerIos) originalConfigJson).getConfiguration().getSsbConfiguration());
            ((AppConfigurationContainerIos) customizedConfigJson).getConfiguration().setRootCertificates((((AppConfigurationContainerIos) originalConfigJson).getConfiguration().getRootCertificates()));
            ((AppConfigurationContainerIos) customizedConfigJson).getConfiguration().setClientCertificates((((AppConfigurationContainerIos) originalConfigJson).getConfiguration().getClientCertificates()));
            ((AppConfigurationContainerIos) customizedConfigJson).getConfiguration().setScep((((AppConfigurationContainerIos) originalConfigJson).getConfiguration().getScep()));
        }

        // Applied to the trimmed container after the sections were copied, not to the stored
        // profile.
        super.setGeneralDefaultValues(customizedConfigJson);

        return customizedConfigJson.toJson().getBytes(StandardCharsets.UTF_8);

    }

    // Returns the user's keyring from the SafeGuard server, Base64 encoded. Each of the three
    // precondition failures gives a method not acceptable error, and the later failures give an
    // internal server error.
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public Response handleGetSGNKeyringRequest(Long  deviceId, String signature, byte[] data) throws ClientApiOperationException {
        final Device device = loadDeviceForSgnKeyringRequest(deviceId, signature, data);

        final Customer customer = device.getDeviceGroup().getCustomer();

        if (!"external".equals(CustomerUtils.getUserManagementMode(customer))) {
            final String message = "could not request sgn kerying for " + device + " because customer does not have external user management mode";
            LOGGER.info(message);
            final Response response = Response.ok(ClientApiError.buildMethodNotAcceptable(),
                    MediaType.APPLICATION_JSON).build();
            throw new ClientApiOperationException(message, response);
        }

        final SgnServerConfiguration sgnServerConfig = CustomerUtils.readSgnServerConfiguration(customer);

        if (sgnServerConfig == null) {
            final String message = "could not request sgn kerying for " + device + " because customer does not have " +
                    "sgn server " +
                    "configured";
            LOGGER.info(message);
            final Response response = Response.ok(ClientApiError.buildMethodNotAcceptable(),
                    MediaType.APPLICATION_JSON).build();
            throw new ClientApiOperationException(message, response);
        }

        if (device.getUser() == null) {
            final String message = "could not request sgn kerying for " + device + " because device is not assigned to " +
                    "an user";
            LOGGER.info(message);
            final Response response = Response.ok(ClientApiError.buildMethodNotAcceptable(),
                    MediaType.APPLICATION_JSON).build();
            throw new ClientApiOperationException(message, response);
        }

        // The assigned user is loaded by id as an ExternalUser, because the GUID and the sync
        // property are read and written on that entity.
        final ExternalUser user = em.find(ExternalUser.class, device.getUser().getUserId());

        // Loaded before the GUID conversion and passed to the SafeGuard request along with the
        // user GUID.
        final Certificate clientCert = super.loadClientCertificate(device);

        String userGuid = null;

        try {
            // The GUID string is converted to bytes and sent as uppercase hex with a "0x" prefix.
            // Any failure in the conversion becomes an internal server error.
            final byte[] binaryUserGuid = LdapLookupService.convertStringToGuid(user.getGuid());
            userGuid = "0x" + AdditionalStringUtils.byteToHexStr(binaryUserGuid).toUpperCase();
        } catch (Exception e) {
            final String msg = "could not convert guid to binary format";
            LOGGER.error(msg, e);
            final Response response = Response.ok(ClientApiError.buildInternalServerError(),
                    MediaType.APPLICATION_JSON).build();
            throw new ClientApiOperationException(msg, response);
        }

        try {
            final ExecCommandResponse sgnResponse = safeGuardApiClient.requestKeyring(customer, sgnServerConfig, userGuid, clientCert);

            // A null or zero error code counts as success. One specific code only changes the
            // logged message, and both paths answer with an internal server error.
            if (sgnResponse.getErrorCode() != null && sgnResponse.getErrorCode() != 0) {
                if(sgnResponse.getErrorCode() == 0x30000005){
                    final String msg = "could not request key ring for " + device + ", sgn server response error code is "
                            + sgnResponse.getErrorCode() + "(user not found)";

                    LOGGER.error(msg);
                    final Response response = Response.ok(ClientApiError.buildInternalServerError(),
                            MediaType.APPLICATION_JSON).build();
                    throw new ClientApiOperationException(msg, response);
                } else {
                    final String msg = "could not request key ring for " + device + ", sgn server response error code is "
                            + sgnResponse.getErrorCode();

                    LOGGER.error(msg);
                    final Response response = Response.ok(ClientApiError.buildInternalServerError(),
                            MediaType.APPLICATION_JSON).build();
                    throw new ClientApiOperationException(msg, response);
                }
            }

            // Even without an error code, an empty or null result is refused.
            final String execCommandResult = sgnResponse.getExecCommandResult();
            if (StringUtils.isEmpty(execCommandResult)) {
                final String msg = "could not request key ring for " + device + ", sgn server response error code is "
                        + String.valueOf(sgnResponse.getErrorCode()) + "(user not found)";
                LOGGER.error(msg);
                final Response response = Response.ok(ClientApiError.buildInternalServerError(),
                        MediaType.APPLICATION_JSON).build();
                throw new ClientApiOperationException(msg, response);
            } else {
                LOGGER.debug("received key ring from sgn server for " + device);

                final SswSgnKeyringResponseJson responseJson = new SswSgnKeyringResponseJson();
                responseJson.setStatusCode(200);
                // The result text is UTF-8 encoded and then Base64 encoded, e.g. "ab" becomes
                // "YWI=".
                responseJson.setSgnResponseData(
                        Base64.encodeBase64String(org.apache.commons.codec.binary.StringUtils.getBytesUtf8(execCommandResult)));

                // The user is marked as synced only after a non-empty keyring was received.
                user.setProperty("sgn_keyring_sync", "true");

                return Response.ok(responseJson, MediaType.APPLICATION_JSON).build();
            }
        } catch (Exception e) {
            final String msg = "could not request keyring from sgn server for " + device;
            LOGGER.error(msg, e);
            final Response response = Response.ok(ClientApiError.buildInternalServerError(),
                    MediaType.APPLICATION_JSON).build();
            throw new ClientApiOperationException(msg, response);
        }
    }



    // Same validation order as the status request, using the keyring body class. The parsed object
    // is not used; only the device is returned.
    Device loadDeviceForSgnKeyringRequest(Long deviceId, String signature, byte[] data) throws ClientApiOperationException {
        validateInput(deviceId, signature, data);
        final Device device = loadDevice(deviceId);
        validateSignature(device, data, signature);
        parseData(data, device, SswSgnKeyringRequestJson.class);
        return device;
    }

    // This and the next two overrides give the base class this bean's ssw-specific handler,
    // preprocessor and transition map.
    @Override
    protected TransitionStateHandler getTransitionStateHandler() {
        return transitionStateHandlerSub;
    }

    @Override
    protected CommandPreProcessor getCommandPreProcessor() {
        return sswCommandPreProcessor;
    }

    // The map is built once at class load from SswCommandPreProcessor's methods and shared by all
    // instances.
    @Override
    protected Map<TransitionType, Method> getTransitionPreprocessors() {
        return TRANSITION_PREPROCESSORS;
    }
}
