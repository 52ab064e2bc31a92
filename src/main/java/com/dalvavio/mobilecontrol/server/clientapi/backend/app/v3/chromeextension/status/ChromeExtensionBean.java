/*
 * Serves status syncs posted by the Chrome extension. It checks the signature, parses the JSON
 * body and updates device properties, model, OS, managed state and the enroll transition. It fires
 * web-filtering and enrollment events, then returns pending commands together with features,
 * support data, server device information and compliance violations. handlePostStatusRequest runs
 * these steps in a fixed order in its own new transaction, and the helpers share state only
 * through the Device entity and its string properties. The class also tells the inherited
 * StatusBean which managed objects belong to the extension, when an assignment is dropped, and how
 * config payloads are re-serialized.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.chromeextension.status;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ClientApiConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ClientApiError;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ClientFeatures;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandPreProcessor;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.chromeextension.status.json.ChromeExtensionAppResponseJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.chromeextension.status.json.ChromeExtensionResponseJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.chromeextension.status.json.ChromeExtensionStatusRequestJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json.WebFilteringJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.StatusBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.CommandJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.ServerDeviceInformationJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.smsec.SecurityAppEventDataGenerator;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.chrome.AppConfigurationContainerChrome;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCheckerBean;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.exception.CascadedNotRollbackedException;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Server side implementation of Chrome specific client api interface
 *
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class ChromeExtensionBean extends StatusBean
{

    private static final Logger LOGGER = Logger.getLogger(ChromeExtensionBean.class);

    // Key prefix for this app's device properties, such as chrome_extension_app.enrolled and
    // chrome_extension_app.last_sync written below. It is passed to inherited helpers so they use
    // the same keys.
    private static final String APP_INFORMATION_PREFIX = "chrome_extension_app.";

    // Built once from ChromeExtensionCommandPreProcessor's methods, keyed by transition type, and
    // handed to the base class through getTransitionPreprocessors.
    static final Map<TransitionType, Method> TRANSITION_PREPROCESSORS =
            StatusBean.createTransitionPreprocessMap(ChromeExtensionCommandPreProcessor.class);

    @Inject private TransitionStateHandler transitionStateHandlerSub;
    @Inject private ChromeExtensionCommandPreProcessor cmdPreProcessor;
    @Inject private ComplianceCheckerBean complianceCheckerBean;
    @Inject private SecurityAppEventDataGenerator securityEventDataGenerator;

    // Opens a fresh transaction even though the bean defaults to none, so every device change from
    // one sync commits or rolls back together.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response handlePostStatusRequest(Long deviceId, String signature, byte[] data)
            throws ClientApiOperationException
    {
        validateInput(deviceId, signature, data);

        final Device device = loadDevice(deviceId);
        // The signature is checked against the loaded device before the body is parsed or any
        // device data changes.
        signatureService.validateChromeExtensionSignature(device, data, signature);

        ChromeExtensionStatusRequestJson statusReqJson = parseData(data, device, ChromeExtensionStatusRequestJson.class);

        // An unparseable body yields an HTTP 200 response that carries a bad-body error JSON; this
        // response travels inside the thrown exception.
        if (statusReqJson == null)
        {
            final Response response =
                    Response.ok(ClientApiError.buildBadBodyParameter(), MediaType.APPLICATION_JSON).build();
            final String msg = "request could not be parsed";
            LOGGER.error(msg);
            throw new ClientApiOperationException(msg, response);
        }

        // Order matters here. The mismatch flag set first is read back in createResponse, and
        // managed state and enrollment are updated before commands are generated and compliance is
        // checked.
        validatePolicyChecksum(device, statusReqJson);
        processDeviceInformation(device, statusReqJson, new HashMap<>());
        processExtendedSyncData(device, statusReqJson);

        handleWebFilteringEvents(device, device.getCustomer(), statusReqJson.getAppData().getWebfiltering());

        List<CommandJson> commandList = generateCommandList(device);

        complianceCheckerBean.checkDeviceCompliance(device);

        // A migrate transition is only considered on a sync that leaves no other commands pending.
        if (commandList.isEmpty())
        {
            centralExportRedirectService.checkAndCreateMigrateTransition(device);
        }

        return createResponse(device, statusReqJson, commandList);
    }

    protected void validatePolicyChecksum(Device device, ChromeExtensionStatusRequestJson statusReqJson)
    {
        // StringUtils.equals treats two nulls as equal. If neither the client nor the device has a
        // checksum, the flag is removed; any difference, including only one side being null, sets
        // it to true.
        String policyChecksumClient = statusReqJson.getAppData().getAppInformation().getPolicyChecksum();
        String policyChecksumServer = device.getPropertyValue("device.policy.checksum");

        if (!StringUtils.equals(policyChecksumClient, policyChecksumServer))
        {
            device.setProperty("device.policy.mismatch.detected", "true", DevicePropertyType.server);
        }
        else
        {
            device.removeProperty("device.policy.mismatch.detected");
        }
    }

    protected void handleWebFilteringEvents(Device device, Customer customer, WebFilteringJson webFilteringJson)
    {
        // Each generated event is fired on its own, and an empty list fires nothing.
        List<EventData> eventDataList = securityEventDataGenerator.generateWebFilteringEvents(device, customer, webFilteringJson);
        for (EventData eventData : eventDataList)
        {
            eventDataEvents.fire(eventData);
        }
    }

    protected List<CommandJson> generateCommandList(Device device) throws ClientApiOperationException
    {
        List<CommandJson> commandList = new ArrayList<>();
        // Config profile sync commands come first, then commands from the inherited builder, which
        // uses this app's property prefix and whether the extension is the device's primary app.
        commandList.addAll(syncConfigProfiles(device));
        commandList.addAll(createCommandList(device, APP_INFORMATION_PREFIX, DeviceUtils.isChromePrimaryApp(device)));

        return commandList;
    }

    protected void processExtendedSyncData(Device device, ChromeExtensionStatusRequestJson statusReqJson)
            throws ClientApiOperationException
    {
        //check if we receive status requests from the primary app, if yes do some extra actions.

        if (statusReqJson.getAppIdentifier().equals(device.getPropertyValue("primaryAppIdentifier")))
        {
            // Only a sync whose app identifier equals the device's primaryAppIdentifier property
            // takes this path.
            handlePostStatusRequestForPrimaryEnrolledApp(device, statusReqJson);
        }

        // The enrollment event with flag false is fired only when the device is not yet marked
        // enrolled and the sync is not from the primary app. The flag is set true right after, so
        // later syncs skip it.
        if (!BooleanParser.isValueTrue(device.getPropertyValue("chrome_extension_app.enrolled"))
                && !statusReqJson.getAppIdentifier().equals(device.getPropertyValue("primaryAppIdentifier")))
        {
            eventDataEvents.fire(EventGenerator
                                         .generateEnrollmentEventData(device, "chrome_extension", false));
        }

        device.setProperty("chrome_extension_app.enrolled", BooleanParser.parseStringText(true),
                           DevicePropertyType.server);
        setAppVersion(device, statusReqJson, APP_INFORMATION_PREFIX);
        syncInstalledApps(device, statusReqJson.getAppData().getInstalledApps());

        String migrationCapable = statusReqJson.getAppData().getAppInformation().getMigrationCapable();
        // Migration capability is stored only if the client sent a non-empty value and this is not
        // a central backend; otherwise any earlier value is removed.
        if (StringUtils.isNotEmpty(migrationCapable) && !systemProperties.isCentralBackend())
        {
            device.setProperty("migration.capable", migrationCapable, DevicePropertyType.device);
        }
        else
        {
            device.removeProperty("migration.capable");
        }

        // One timestamp is shared so the last_sync property, the last seen date and the last app
        // sync date all hold the same instant. The property stores it as milliseconds in decimal
        // text.
        Date lastSeen = new Date();

        device.setProperty("chrome_extension_app.last_sync", String.valueOf(lastSeen.getTime()),
                           DevicePropertyType.device);

        device.setLastSeenDate(lastSeen);
        device.setLastAppSyncDate(lastSeen);

        //check if this is a auto configured device, if yes change it to enrolled and managed.

        handleAutoConfiguredDevice(device, statusReqJson);
        // Runs after auto-configured handling, so the management type reflects a managed state
        // that may have just changed.
        DeviceUtils.refreshManagementType(device);
    }

    protected void handlePostStatusRequestForPrimaryEnrolledApp(final Device device,
                                                                final ChromeExtensionStatusRequestJson statusReqJson)
            throws ClientApiOperationException
    {
        // Model, OS, managed state and enrollment updates apply only to devices on the chrome
        // platform. The push information below is updated for the primary app on any platform.
        if (OsPlatform.chrome.equals(device.getOs().getPlatform()))
        {
            //set MDM state depending on the device policy set in the primary app console
            updateManagedStateAndEnrollmentDate(device, statusReqJson.getAppData().isDeviceFullyManaged());

            // Model and OS are read from device properties; a null value leaves the current model
            // or OS unchanged.
            String modelName = device.getPropertyValue("build_os_build");

            if (modelName != null)
            {
                device.setModelName(modelName);

                // Only a model name of exactly "Chrome" sets the native Chrome management
                // property.
                if ("Chrome".equals(modelName))
                {
                    device.setProperty("chrome.management.nativeChrome", "true", DevicePropertyType.device);
                }
            }

            String osVersion = device.getPropertyValue("build_version_release");

            if (osVersion != null)
            {
                String osPrefix = "Chrome";

                updateDeviceOs(device, osVersion, osPrefix);
            }

            final Transition activeTransition = findActiveTransition(device, TransitionType.enroll);

            // The open enroll transition is completed only when the extension reports the device
            // as fully managed. It then goes to the state handler, and an enrollment event with
            // flag true is fired under the reporting app's identifier.
            if (activeTransition != null && statusReqJson.getAppData().isDeviceFullyManaged())
            {
                activeTransition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system",
                                                       transitionPerformanceEvents);
                getTransitionStateHandler().handleTransitionState(activeTransition);
                eventDataEvents.fire(EventGenerator
                                             .generateEnrollmentEventData(device, statusReqJson.getAppIdentifier(),
                                                                          true));
            }
        }

        // Push information is optional in the request; without it the stored values are left as
        // they are.
        if (statusReqJson.getAppData().getPushInformation() != null)
        {
            updateGooglePushInformation(device, statusReqJson.getAppData().getPushInformation(), APP_INFORMATION_PREFIX);
        }
    }

    @Override
    protected TransitionStateHandler getTransitionStateHandler()
    {
        return transitionStateHandlerSub;
    }

    // Supplies the Chrome preprocessor to inherited command generation, paired with
    // TRANSITION_PREPROCESSORS, whose methods come from the same class.
    @Override
    protected CommandPreProcessor getCommandPreProcessor()
    {
        return cmdPreProcessor;
    }

    @Override
    protected Map<TransitionType, Method> getTransitionPreprocessors()
    {
        return TRANSITION_PREPROCESSORS;
    }

    @Override
    public Response handlePostServerInformationRequest(Long deviceId, String signature, byte[] data)
            throws ClientApiOperationException
    {
        // Not used by the Chrome extension
        return null;
    }

    @Override
    public List<String> createFeatureList(Device device)
    {
        // Five features are always offered. LOCATE is added if either customer setting is true;
        // for example, allowAdminLocate false with locate true still adds it.
        List<String> features = new ArrayList<>();
        features.add(ClientFeatures.SUPPORT.toString());
        features.add(ClientFeatures.COMPLIANCE_VIOLATIONS.toString());
        features.add(ClientFeatures.WEB_FILTERING.toString());
        features.add(ClientFeatures.NETWORK.toString());
        features.add(ClientFeatures.MESSAGES.toString());

        Customer customer = device.getDeviceGroup().getCustomer();

        boolean locateForAdminAllowed = BooleanParser.isValueTrue(
                customer.getPropertyValue("general.allowAdminLocate"));
        boolean locateForSspAllowed = BooleanParser.isValueTrue(
                customer.getPropertyValue("general.locate"));

        if (locateForAdminAllowed || locateForSspAllowed)
        {
            features.add(ClientFeatures.LOCATE.toString());
        }

        LOGGER.debug("created feature list for " + device);

        return features;
    }

    protected Response createResponse(Device device, ChromeExtensionStatusRequestJson statusReqJson,
                                      List<CommandJson> commandList)
    {
        ChromeExtensionResponseJson responseJson = new ChromeExtensionResponseJson();
        Customer customer = device.getDeviceGroup().getCustomer();
        final String serverVersion = "SMC " + serverInformation.getServerVersion();
        String syncInterval = customer.getPropertyValue("chrome.ClientSyncInterval");

        // Reports the mismatch flag that validatePolicyChecksum set or removed earlier in this
        // same request.
        Boolean mismatchDetected = BooleanParser.isValueTrue(
                device.getPropertyValue("device.policy.mismatch.detected"));

        ServerDeviceInformationJson serverDeviceInformation =
                new ServerDeviceInformationJson(device.getName(), syncInterval, null, serverVersion,
                                                getContainerLockState(device),
                                                DeviceUtils.getClientLogLevelConfiguredOnServer(device),
                                                mismatchDetected);

        // Always reports the device as managed, whatever its managed state.
        responseJson.setDeviceManaged(true);
        responseJson.setAppIdentifier(statusReqJson.getAppIdentifier());
        responseJson.setAppResponse(new ChromeExtensionAppResponseJson());
        responseJson.getAppResponse().setFeatures(createFeatureList(device));
        responseJson.getAppResponse().setSupport(createSupport(customer));
        responseJson.getAppResponse().setServerDeviceInformation(serverDeviceInformation);
        responseJson.setSupportedApiVersions(ClientApiConstants.SUPPORTED_API_VERSIONS);
        // The command list is sent as given, so an empty list reaches the client as an empty
        // command set.
        responseJson.getAppResponse().setCommands(commandList);
        responseJson.getAppResponse()
                .setComplianceViolations(createComplianceViolationReport(device));

        LOGGER.debug("Chrome extension status request processed for " + device);
        return Response.ok(responseJson, MediaType.APPLICATION_JSON).build();
    }

    @Override
    public String getAssignedObjectKey(OsPlatform platform)
    {
        // Returned for every platform; checkIfAssignmentShouldBeRemoved looks up active assigned
        // objects under this key.
        return "chrome security policy";
    }

    @Override
    public boolean checkIfAssignmentShouldBeRemoved(AssignedObject assignedObject)
    {
        boolean status = false;
        // True only when the assigned object is not a Chrome policy but the device still has an
        // active entry under the chrome security policy key. An assigned Chrome policy therefore
        // always gives false.
        if (!checkIfManagedObjectIsRelevantForApp(assignedObject.getAssigned()))
        {
            //we have to check if the assignedObject includes the object for the Chrome extension
            if (assignedObject.getActiveAssignedObjects()
                    .get(getAssignedObjectKey(assignedObject.getDevice().getOs().getPlatform())) != null)
            {
                status = true;
            }
        }

        return status;
    }

    @Override
    public boolean checkIfManagedObjectIsRelevantForApp(ManagedObject managedObject)
    {
        // Only managed objects of type chromePolicy count as relevant to the extension.
        return ManagedObjectType.chromePolicy.equals(managedObject.getManagedObjectType());
    }

    @Override
    public byte[] customizePayloadForApp(final ManagedObjectRevision toApply)
            throws CascadedNotRollbackedException
    {
        // Round-trips the stored profile through AppConfigurationContainerChrome, so the payload
        // sent is the JSON form of that container rather than the stored text itself.
        final AppConfigurationContainerChrome tmp =
                JSONTools.fromJson(loadConfigProfile(toApply),
                                                                     AppConfigurationContainerChrome.class);
        return JSONTools.toJsonAsByteArray(tmp);
    }

    protected void handleAutoConfiguredDevice(Device device, ChromeExtensionStatusRequestJson statusReqJson)
    {
        boolean autoConfiguredDevice = DeviceUtils.isAutoConfiguredDevice(device);
        boolean primaryApp = statusReqJson.getAppIdentifier().equals(device.getPropertyValue(
                "primaryAppIdentifier"));
        boolean managed = ManagedState.managed.equals(device.getManagedState());

        // Acts only when the device is auto-configured, the sync comes from the primary app and
        // the device is not yet managed; later syncs skip it while the device stays managed.
        // Devices with the same serial are unmanaged first, then this one becomes managed with an
        // enrollment date in epoch milliseconds and an enrollment event with flag true.
        if (autoConfiguredDevice && primaryApp && !managed)
        {
            //unmanage devices with the same serial number first
            deviceDAO.unmanageDevicesWithSameSerial(device, "system");
            device.setManagedState(ManagedState.managed);
            device.setProperty("enrollmentDate", String.valueOf(System.currentTimeMillis()),
                               DevicePropertyType.server);
            eventDataEvents.fire(EventGenerator
                                         .generateEnrollmentEventData(device, "chrome_extension", true));
        }
    }

    @Override protected Logger getLogger()
    {
        return LOGGER;
    }
}
