/*
 * Serves the SSE app's status requests and builds what the server sends back.
 * handlePostStatusRequest validates the input, loads the device, checks the signature, parses the
 * body for Android or iOS, and records enrollment, version and last-sync data. It returns a
 * response holding config-profile sync commands, status and transition commands, a decommission
 * command when flagged, and container commands. The remaining overrides give StatusBean the SSE
 * parts: the "sse config profile" assignment key, which managed objects matter, when an assignment
 * is removed, how a profile payload is cut down to SSE-relevant sections, and the transition
 * handler, preprocessor and preprocess map.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.sse.status;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ClientApiConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ClientApiError;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandPreProcessor;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.sse.status.json.SseAppResponseJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.sse.status.json.SseStatusRequestAndroidJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.sse.status.json.SseStatusRequestIosJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.sse.status.json.SseStatusResponseJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.StatusBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.AppDataJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.CommandJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.PushInformationJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.ServerDeviceInformationJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.StatusRequestJson;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.exception.CascadedNotRollbackedException;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.AppConfigurationContainerAllApps;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.android.AppConfigurationAndroid;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.android.AppConfigurationContainerAndroid;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ios.AppConfigurationContainerIos;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ios.AppConfigurationIos;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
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

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class SseBean extends StatusBean {
    private static final Logger LOGGER = Logger.getLogger(SseBean.class);
    /**
     * String for app specific information. The prefix will be used for all information about the app, which are stored
     * in {@link Device} properties.
     */
    private static final String APP_INFORMATION_PREFIX = "sse_app.";

    /**
     * Transition preprocess handler for the classes, which will be checked or manipulated before sending to the app
     */
    private static final Map<TransitionType, Method> TRANSITION_PREPROCESSORS;

    static {
        // Built once at class initialization from the SseCommandPreProcessor class and shared by
        // all bean instances through getTransitionPreprocessors.
        TRANSITION_PREPROCESSORS = createTransitionPreprocessMap(SseCommandPreProcessor.class);
    }

    @Inject
    private TransitionStateHandler transitionStateHandlerSub;

    // Used both as the CommandPreProcessor handed to the base class and directly to build the
    // decommission command in createCommandList.
    @Inject
    private SseCommandPreProcessor sseCommandPreProcessor;

    /**
     * Parses the input data, checks if the signature is valid, handles the status request information and generates
     * the response.
     * <p>
     * Input data and signature validation happens {@link #validateSignature(Device, byte[], String)}
     *
     * @param deviceId
     *         is the device id from http header
     * @param signature
     *         is the signature of the request data
     * @param data
     *         is the POST body of the status request
     *
     * @throws ClientApiOperationException
     *         if any error occurred
     * @return response status with or without data
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    @Override
    public Response handlePostStatusRequest(final Long deviceId, final String signature, final byte[] data)
    throws ClientApiOperationException {
        // Typed with wildcards so that either platform's request class fits. It stays null until
        // one branch parses the body.
        StatusRequestJson<? extends AppDataJson<? extends PushInformationJson>> statusReqJson = null;
        // The order matters: raw input is checked, then the device is loaded, then the signature
        // is verified against that device. Only then is the body parsed.
        validateInput(deviceId, signature, data);
        final Device device = loadDevice(deviceId);
        validateSignature(device, data, signature);

        if (device.getOs().isAndroidPlatform()) {
            statusReqJson = parseData(data, device, SseStatusRequestAndroidJson.class);
        } else if (device.getOs().isIosPlatform()) {
            statusReqJson = parseData(data, device, SseStatusRequestIosJson.class);
        } else {
            // Unsupported platforms get an HTTP 200 response with an error body, carried inside
            // the thrown exception.
            final Response response = Response.ok(ClientApiError.buildBadBodyParameter(), MediaType.APPLICATION_JSON).build();

            final String msg = "platform not supported";
            LOGGER.error(msg);
            throw new ClientApiOperationException(msg, response);
        }

        // Covers parseData returning null for a body it could not map.
        if (statusReqJson == null) {
            final Response response = Response.ok(ClientApiError.buildBadBodyParameter(), MediaType.APPLICATION_JSON).build();

            final String msg = "request could not be parsed";
            LOGGER.error(msg);
            throw new ClientApiOperationException(msg, response);
        }

        // The literal keys here and below repeat APP_INFORMATION_PREFIX ("sse_app.") by hand, so
        // they must change together. If the flag is absent or not true, for example on the first
        // status after enrolling, an enrollment event is fired. Setting the flag on the next line
        // stops it from firing again.
        if (!BooleanParser.isValueTrue(device.getPropertyValue("sse_app.enrolled"))) {
            eventDataEvents.fire(EventGenerator.generateEnrollmentEventData(device, "sse", false));
        }
        device.setProperty("sse_app.enrolled", BooleanParser.parseStringText(true), DevicePropertyType.server);
        // Recomputed after the enrolled flag is set, so this app already counts as an enrolled
        // container.
        device.setContainerActive(DeviceUtils.isAnyDeviceContainerEnrolled(device));

        // Repeats the platform test from the parse step, so each cast matches the class actually
        // parsed. No else is needed because other platforms have already thrown.
        if (device.getOs().isAndroidPlatform()) {
            final SseStatusRequestAndroidJson statusReqJsonAnd = (SseStatusRequestAndroidJson) statusReqJson;
            handlePostStatusRequestForAndroidSse(device, statusReqJsonAnd);
        } else if (device.getOs().isIosPlatform()) {
            final SseStatusRequestIosJson statusReqJsonIos = (SseStatusRequestIosJson) statusReqJson;
            handlePostStatusRequestForIosSse(device, statusReqJsonIos);
        }

        final SseStatusResponseJson responseJson = new SseStatusResponseJson();

        setAppVersion(device, statusReqJson, APP_INFORMATION_PREFIX);
        // A single Date feeds both values. The last_sync property, as epoch milliseconds, and the
        // device's last-seen date are therefore identical.
        final Date lastSeen = new Date();
        device.setProperty("sse_app.last_sync", String.valueOf(lastSeen.getTime()), DevicePropertyType.device);
        device.setLastSeenDate(lastSeen);

        // device should be still managed
        responseJson.setDeviceManaged(true);
        // Echoes the identifier the client sent, rather than a fixed one.
        responseJson.setAppIdentifier(statusReqJson.getAppIdentifier());
        responseJson.setAppResponse(new SseAppResponseJson());
        responseJson.getAppResponse().setFeatures(createFeatureList(device));
        // The server version string is prefixed, and the lock state and client log level come from
        // the device.
        responseJson.getAppResponse().setServerDeviceInformation(new ServerDeviceInformationJson(device.getName(), null,
                        null, "SMC " + serverInformation.getServerVersion(), getContainerLockState(device),
                        DeviceUtils.getClientLogLevelConfiguredOnServer(device), false));
        responseJson.setSupportedApiVersions(ClientApiConstants.SUPPORTED_API_VERSIONS);
        final List<CommandJson> commandList = new ArrayList<>();
        // Config-profile sync commands are placed ahead of the status, transition and container
        // commands in the returned list.
        commandList.addAll(syncConfigProfiles(device));
        commandList.addAll(createCommandList(device, APP_INFORMATION_PREFIX, false));
        responseJson.getAppResponse().setCommands(commandList);

        // Runs after all property updates above, so the management type reflects this request's
        // changes.
        DeviceUtils.refreshManagementType(device);

        LOGGER.debug("SSE Status request processed for " + device);
        return Response.ok(responseJson, MediaType.APPLICATION_JSON).build();
    }

    /**
     * iOS SSE status json is not enhanced so transfer handling to main iOS status handler
     *
     * @param device
     *         device this request came from
     * @param statusReqJsonIos
     *         iOS SSE status request
     * @throws ClientApiOperationException
     *         if parsing fails
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void handlePostStatusRequestForIosSse(final Device device, final SseStatusRequestIosJson statusReqJsonIos)
    throws ClientApiOperationException {
        // Reuses the generic iOS handling with the SSE prefix, so device properties are stored
        // under "sse_app.".
        super.handlePostStatusRequestForIos(device, statusReqJsonIos, APP_INFORMATION_PREFIX);
    }

    /**
     * Android SSE status json is not enhanced so transfer handling to main Android status handler
     *
     * @param device
     *         device this request came from
     * @param statusReqJsonAnd
     *         Android SSE status request
     * @throws ClientApiOperationException
     *         if parsing fails
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void handlePostStatusRequestForAndroidSse(final Device device, final SseStatusRequestAndroidJson statusReqJsonAnd)
    throws ClientApiOperationException {
        // Reuses the generic Android handling with the SSE prefix, so device properties are stored
        // under "sse_app.".
        super.handlePostStatusRequestForAndroid(device, statusReqJsonAnd, null, APP_INFORMATION_PREFIX, false);
    }

    /**
     * Creates a list of app specific commands, which can be executed by the sse device. <br> All device statuses,
     * transitions and configuration based commands will be created.
     *
     * @param device
     *         is the sse device, for which the commands should be created
     * @param appPrefix
     *         of the app, for which the commands should be created for
     * @param primaryApp
     *         flag if the primary app
     *
     * @throws ClientApiOperationException
     *         if any error occurred to notify the client about data error
     * @return list of commands for the device
     */
    @Override
    public List<CommandJson> createCommandList(final Device device, final String appPrefix, final boolean primaryApp)
    throws ClientApiOperationException {
        // The result is the base list, then a decommission command if flagged, then the container
        // commands. This method does not clear the decommission flag, so the command is added
        // again on every status request while the property stays true.
        final List<CommandJson> commandList = super.createCommandList(device, appPrefix, primaryApp);

        if (BooleanParser.isValueTrue(device.getPropertyValue("sse_app.dalvavioContainer_decommissionTriggered"))) {
            final CommandJson command = sseCommandPreProcessor.createCommand(device.getDeviceId(), CommandConstants.COMMAND_DECOMMISSION, "Decommission");
            getLogger().debug("created decommission sse command for " + device);
            commandList.add(command);
        }

        commandList.addAll(super.createDalvavioContainerCommandList(device));
        return commandList;
    }

    @Override
    public Response handlePostServerInformationRequest(final Long deviceId, final String signature, final byte[] data)
    throws ClientApiOperationException {
        // not implemented
        return null;
    }

    /**
     * Creates the list of features for the given device; currently always empty.
     *
     * @param device
     *         is the device with the request from
     *
     * @return the feature list
     */
    @Override
    public List<String> createFeatureList(final Device device) {
        // A new empty list on each call, so callers may change it without affecting later calls.
        final List<String> features = new ArrayList<>();
        LOGGER.debug("created feature list for " + device);
        return features;
    }

    @Override
    public String getAssignedObjectKey(final OsPlatform platform) {
        return "sse config profile";
    }

    @Override
    public boolean checkIfManagedObjectIsRelevantForApp(final ManagedObject managedObject) {
        return ManagedObjectUtils.containsDalvavioContainerConfigRelevantToSse(managedObject);
    }

    @Override
    public boolean checkIfAssignmentShouldBeRemoved(final AssignedObject assignedObject) {
        // Removal is decided only when the managed object no longer carries SSE-relevant container
        // config. The key is "sse config profile" for every platform. Example: a profile with no
        // SSE config, on a device that has an active entry under that key, gives true. If the
        // object is still relevant, or no entry exists, the result is false.
        boolean status = false;
        if (!checkIfManagedObjectIsRelevantForApp(assignedObject.getAssigned())) {
            final Object assignments =
                            assignedObject.getActiveAssignedObjects().get(getAssignedObjectKey(assignedObject.getDevice().getOs().getPlatform()));
            if (assignments != null) {
                status = true;
            }
        }
        return status;
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    @Override
    public byte[] customizePayloadForApp(final ManagedObjectRevision toApply)
    throws CascadedNotRollbackedException {
        // Builds a stripped copy of the stored profile. The payload is parsed as an Android or iOS
        // container, and only five sections are copied into a fresh configuration: general
        // settings, SSE configuration, root certificates, client certificates and SCEP. General
        // defaults are then applied and the copy is re-serialized as UTF-8. All other sections of
        // the original are left out of the payload sent to the app.
        final byte[] loadedPayload = loadConfigProfile(toApply);

        // Any managed object type other than androidProfile takes the iOS branch.
        if (ManagedObjectType.androidProfile.equals(toApply.getManagedObjectType())) {
            final AppConfigurationContainerAndroid customizedConfigJson = new AppConfigurationContainerAndroid();
            customizedConfigJson.setConfiguration(new AppConfigurationAndroid());
            final AppConfigurationContainerAndroid originalConfigJson =
                            AppConfigurationContainerAllApps.fromJson(new String(loadedPayload,
                                                                                                                    StandardCharsets.UTF_8),
                                                                                                                AppConfigurationContainerAndroid.class,
                                                                                                                false);
            customizedConfigJson.getConfiguration().setAppConfigurationGeneral(originalConfigJson.getConfiguration().getAppConfigurationGeneral());
            customizedConfigJson.getConfiguration().setSseConfiguration(originalConfigJson.getConfiguration().getSseConfiguration());
            customizedConfigJson.getConfiguration().setRootCertificates(originalConfigJson.getConfiguration().getRootCertificates());
            customizedConfigJson.getConfiguration().setClientCertificates(originalConfigJson.getConfiguration().getClientCertificates());
            customizedConfigJson.getConfiguration().setScep(originalConfigJson.getConfiguration().getScep());

            // Defaults are applied after copying, so they act on the copied general section.
            setGeneralDefaultValues(customizedConfigJson);

            return customizedConfigJson.toJson().getBytes(StandardCharsets.UTF_8);
        } else {
            final AppConfigurationContainerIos customizedConfigJson = new AppConfigurationContainerIos();
            customizedConfigJson.setConfiguration(new AppConfigurationIos());
            final AppConfigurationContainerIos originalConfigJson =
                            AppConfigurationContainerAllApps.fromJson(new String(loadedPayload,
                                                                                                                StandardCharsets.UTF_8),
                                                                                                            AppConfigurationContainerIos.class,
                                                                                                            false);
            customizedConfigJson.getConfiguration().setAppConfigurationGeneral(originalConfigJson.getConfiguration().getAppConfigurationGeneral());
            customizedConfigJson.getConfiguration().setSseConfiguration(originalConfigJson.getConfiguration().getSseConfiguration());
            customizedConfigJson.getConfiguration().setRootCertificates(originalConfigJson.getConfiguration().getRootCertificates());
            customizedConfigJson.getConfiguration().setClientCertificates(originalConfigJson.getConfiguration().getClientCertificates());
            customizedConfigJson.getConfiguration().setScep(originalConfigJson.getConfiguration().getScep());

            setGeneralDefaultValues(customizedConfigJson);

            return customizedConfigJson.toJson().getBytes(StandardCharsets.UTF_8);
        }
    }

    @Override
    protected TransitionStateHandler getTransitionStateHandler() {
        return transitionStateHandlerSub;
    }

    @Override
    protected CommandPreProcessor getCommandPreProcessor() {
        return sseCommandPreProcessor;
    }

    @Override
    protected Map<TransitionType, Method> getTransitionPreprocessors() {
        return TRANSITION_PREPROCESSORS;
    }
}
