package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.dalvavio.mobilecontrol.server.clientapi.backend.DeviceSyncTools;
import com.dalvavio.mobilecontrol.server.clientapi.backend.ProfileTools;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.AppBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ClientApiError;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandPreProcessor;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json.InstalledAppJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json.SmcAppResponseJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.AppDataJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.AppResponseJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.BaiduJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.CommandJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.PushInformationGoogleJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.PushInformationIosJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.PushInformationJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.PushInformationWindowsPhoneJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.StatusRequestJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.AppleDepEnrollmentTaskbundleTools;
import com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport.CentralExportRedirectService;
import com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.WindowsMdmUtilities;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObject;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObjectError;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerState;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceInformationUpdateDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.exception.CascadedNotRollbackedException;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiException;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.MissingPlaceholderValueException;
import com.dalvavio.mobilecontrol.server.commons.exception.PlaceholderFormatException;
import com.dalvavio.mobilecontrol.server.commons.exception.ScepConnectionException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevisionService;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event.MTDRequestEvent;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event.MTDRequestEventTrigger;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.serverinformation.ServerInformation;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.AppConfigurationContainerAllApps;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionDAO;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.SignatureException;
import java.time.Instant;
import java.time.MonthDay;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;
import java.util.UUID;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;

/**
 * Handles status requests globally valid for all clients
 */
public abstract class StatusBean extends AppBean {

    private static final Logger LOGGER = Logger.getLogger(StatusBean.class);

    @Inject
    protected ManagedObjectRevisionService managedObjectRevisionService;

    @Inject
    protected MdmSystemConfiguration config;

    @Inject
    private ProfileTools profileTools;

    @Inject
    protected ServerInformation serverInformation;

    @Inject
    protected DeviceInformationUpdateDAO deviceInformationUpdateDAO;

    @Inject
    protected DeviceDAO deviceDAO;

    @Inject
    protected AppleDepEnrollmentTaskbundleTools depEnrollmentTaskbundleTools;

    @Inject
    protected CentralExportDAO centralExportDAO;

    @Inject
    protected TransitionDAO transitionDAO;

    @Inject
    protected CentralExportRedirectService centralExportRedirectService;

    @Inject
    protected CustomerDAO customerDAO;

    @Inject
    protected Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Only public methods, including inherited ones, are scanned. If two methods carry the same
     * transition type, the one seen last wins. The map is unmodifiable so subclasses can share it
     * as a constant.
     */
    protected static Map<TransitionType, Method> createTransitionPreprocessMap(Class<?> clazz) {
        Map<TransitionType, Method> transitionsPreProcessors = new EnumMap<>(TransitionType.class);
        for (Method m : clazz.getMethods()) {
            TransitionPreProcessMethod preProcess = m.getAnnotation(TransitionPreProcessMethod.class);
            if (preProcess != null) {
                transitionsPreProcessors.put(preProcess.type(), m);
            }
        }
        return Collections.unmodifiableMap(transitionsPreProcessors);
    }


    protected abstract TransitionStateHandler getTransitionStateHandler();

    protected abstract CommandPreProcessor getCommandPreProcessor();

    protected abstract Map<TransitionType, Method> getTransitionPreprocessors();

    /**
     * processes a status request of a device
     *
     * @param deviceId       the id of the device this status request comes from
     * @param appIdentifier  identifier of the app which sends the request
     * @param requestContent content of the request
     * @return returns an answer to deliver back to the client-part, is managed by the specific implementation of the client
     */
    public abstract Response handlePostStatusRequest(Long deviceId, String appIdentifier,
                                                     byte[] requestContent) throws ClientApiOperationException;

    public abstract Response handlePostServerInformationRequest(Long deviceId, String appIdentifier,
                                                                byte[] requestContent) throws ClientApiOperationException;

    public abstract List<String> createFeatureList(Device device);


    /**
     * processes app specific settings delivered in the status request build with google related classes/interfaces
     *
     * @param device           the device to manipulate
     * @param statusReqJson    incoming status request
     * @param transitionType   the type of the transition to handle
     * @param appPrefix        general prefix of the plugin java code like Knox related java code might use
     * @param isActiveSyncRelevant true, if the flavour of the application supports ActiveSync and supports processing of the ActiveSync id through client api
     */
    public void handlePostStatusRequestForAndroid(Device device, StatusRequestJson<? extends AppDataJson<? extends PushInformationGoogleJson>> statusReqJson,
                                                  TransitionType transitionType, String appPrefix, boolean isActiveSyncRelevant) throws ClientApiOperationException {

        if (statusReqJson.getAppData().getPushInformation() != null) {
            updateGooglePushInformation(device, statusReqJson.getAppData().getPushInformation(), appPrefix);
        }

        // Usage access, battery optimization, accessibility and safetynet status
        if (statusReqJson.getAppData().getAppInformation() != null && device.getOs().isAndroidPlatform()) {
            AppDataJson.AppInformationJson informationJson = statusReqJson.getAppData().getAppInformation();

            // A missing flag removes the stored property, so the device always mirrors the latest
            // report.
            if (informationJson.isUsageAccessActive() != null) {
                // The flag is normalised through BooleanParser.parseStringNumber before it is
                // stored.
                device.setProperty(appPrefix + "usageAccessActive", BooleanParser.parseStringNumber(informationJson.isUsageAccessActive()), DevicePropertyType.device);
            } else {
                device.removeProperty(appPrefix + "usageAccessActive");
            }

            if (informationJson.isUsageAccessRelevant() != null) {
                device.setProperty(appPrefix + "usageAccessRelevant", BooleanParser.parseStringNumber(informationJson.isUsageAccessRelevant()), DevicePropertyType.device);
            } else {
                device.removeProperty(appPrefix + "usageAccessRelevant");
            }

            if (informationJson.isIgnoreBatteryOptimizationActive() != null) {
                device.setProperty(appPrefix + "ignoreBatteryOptimizationActive", BooleanParser.parseStringNumber(informationJson.isIgnoreBatteryOptimizationActive()), DevicePropertyType.device);
            } else {
                device.removeProperty(appPrefix + "ignoreBatteryOptimizationActive");
            }

            if (informationJson.isIgnoreBatteryOptimizationRelevant() != null) {
                device.setProperty(appPrefix + "ignoreBatteryOptimizationRelevant", BooleanParser.parseStringNumber(informationJson.isIgnoreBatteryOptimizationRelevant()), DevicePropertyType.device);
            } else {
                device.removeProperty(appPrefix + "ignoreBatteryOptimizationRelevant");
            }

            // Unlike the other flags, a missing reset token keeps the previously stored token.
            if (informationJson.getPasswordResetToken() != null) {
                device.setProperty(appPrefix + "PasscodeResetToken", informationJson.getPasswordResetToken(), DevicePropertyType.device);
            }

            if (informationJson.isAccessibilityServiceActive() != null) {
                device.setProperty(appPrefix + "accessibilityServiceActive", BooleanParser.parseStringNumber(informationJson.isAccessibilityServiceActive()), DevicePropertyType.device);
            } else {
                device.removeProperty(appPrefix + "accessibilityServiceActive");
            }

            if (informationJson.isAccessibilityServiceRelevant() != null) {
                device.setProperty(appPrefix + "accessibilityServiceRelevant", BooleanParser.parseStringNumber(informationJson.isAccessibilityServiceRelevant()), DevicePropertyType.device);
            } else {
                device.removeProperty(appPrefix + "accessibilityServiceRelevant");
            }

            if (informationJson.isCompatibilityTestSuiteProfileMatch() != null) {
                device.setProperty(appPrefix + "compatibilityTestSuiteProfileMatch", BooleanParser.parseStringNumber(informationJson.isCompatibilityTestSuiteProfileMatch()), DevicePropertyType.device);
            } else {
                device.removeProperty(appPrefix + "compatibilityTestSuiteProfileMatch");
            }

            if (informationJson.getSafetynetAdvice() != null) {
                device.setProperty(appPrefix + "safetynetAdvice", informationJson.getSafetynetAdvice(), DevicePropertyType.device);
            } else {
                device.removeProperty(appPrefix + "safetynetAdvice");
            }
        }

        // A fully managed device drops its unmanaged reasons. A device that is not managed and
        // sends no reasons keeps whatever reasons were stored before.
        if (statusReqJson.getAppData().isDeviceFullyManaged() && device.getPropertyValue(appPrefix + "unmanaged_reason") != null) {
            device.removeProperty(appPrefix + "unmanaged_reason");
        } else if (!statusReqJson.getAppData().isDeviceFullyManaged() && statusReqJson.getAppData().getUnmanagedReasons() != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String unmanagedReason : statusReqJson.getAppData().getUnmanagedReasons()) {
                stringBuilder.append(unmanagedReason).append(",");
            }

            // Removes the trailing comma, so ["a","b"] is stored as "a,b". An empty list stores an
            // empty string.
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }

            device.setProperty(appPrefix + "unmanaged_reason", stringBuilder.toString(), DevicePropertyType.device);
        }

        handleDeviceTransition(device, statusReqJson, transitionType, isActiveSyncRelevant, statusReqJson.getAppData().isDeviceFullyManaged());
    }

    /**
     * updates google push related device properties
     * prefix actually depends on a specific pushInformation object not device
     *
     * @param device        the device representation to manipulate
     * @param pushInformation   object sent from client api with related information to update
     * @param appPrefix     prefix of the application code, which might be empty, depends on java code like knox
     */
    public void updateGooglePushInformation(Device device, PushInformationGoogleJson pushInformation, String appPrefix) {
        // Null push fields leave the previous value in place. They are never cleared.
        if (pushInformation.getRegistrationId() != null) {
            device.setProperty(appPrefix + "GCM Registration ID", pushInformation.getRegistrationId(), DevicePropertyType.device);
        }

        if (pushInformation.getRegistrationStatus() != null) {
            device.setProperty(appPrefix + "GCM Registration Status", pushInformation.getRegistrationStatus(), DevicePropertyType.device);
        }

        if (pushInformation.getFcmRegistrationId() != null) {
            device.setProperty(appPrefix + "FCM Registration ID", pushInformation.getFcmRegistrationId(), DevicePropertyType.device);
        }

        //If at least one of the Baidu push properties is missing, all Baidu push properties are removed
        if (pushInformation.getBaiduChannelId() == null || pushInformation.getBaiduUserId() == null || pushInformation.getBaiduRegistrationStatus() == null) {
            device.removeProperty(appPrefix + "Baidu Push Channel ID");
            device.removeProperty(appPrefix + "Baidu User ID");
            device.removeProperty(appPrefix + "Baidu Push Registration Status");
        } else {
            device.setProperty(appPrefix + "Baidu Push Channel ID", pushInformation.getBaiduChannelId(), DevicePropertyType.device);
            device.setProperty(appPrefix + "Baidu User ID", pushInformation.getBaiduUserId(), DevicePropertyType.device);
            device.setProperty(appPrefix + "Baidu Push Registration Status", pushInformation.getBaiduRegistrationStatus(), DevicePropertyType.device);
        }
    }

    /**
     * handle device transition, if there is one the transition itself will be handled
     *
     * @param device                the device in focus
     * @param statusReqJson         incoming status request
     * @param transitionType        transition type to look for
     * @param isActiveSyncRelevant  able to manage ActiveSync related information
     * @param deviceFullyManaged    says if the device is fully managed, an optimal hint to pick up the right transition
     */
    public void handleDeviceTransition(Device device, StatusRequestJson<? extends AppDataJson<? extends PushInformationJson>> statusReqJson, TransitionType transitionType, boolean isActiveSyncRelevant, boolean deviceFullyManaged) {
        // Without a transition type no transition is touched.
        if (transitionType != null) {
            Transition activeTransition = findActiveTransition(device, transitionType);
            // An AfW enrollment transition whose ownership property check fails is marked failed
            // instead of completed.
            if (TransitionUtils.isAfwDeviceOwnerEnrollmentTransition(activeTransition) && !DeviceUtils.isAfwDeviceOwnedEnrolledPropertyCheck(device)) {
                activeTransition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE, "system", transitionPerformanceEvents);
                getTransitionStateHandler().handleTransitionState(activeTransition);
            } else if (TransitionUtils.isAfwProfileOwnerEnrollmentTransition(activeTransition) && !DeviceUtils.isAfwProfileOwnedEnrolledPropertyCheck(device)) {
                activeTransition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE, "system", transitionPerformanceEvents);
                getTransitionStateHandler().handleTransitionState(activeTransition);
            } else if (activeTransition != null && deviceFullyManaged) {
                activeTransition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
                // on successful enrollment unmanage all other devices with the same serial
                if (TransitionType.enroll.equals(transitionType)) {
                    // Runs only for enroll transitions. Other devices sharing this serial are
                    // unmanaged once this one has enrolled.
                    deviceDAO.unmanageDevicesWithSameSerial(device, "system");
                }
                if (isActiveSyncRelevant && DeviceUtils.isActiveSyncIdReset(device)) {
                    // Writing an empty string clears the ActiveSync ID when the reset condition is
                    // set.
                    device.setProperty("ActiveSync ID", "", DevicePropertyType.custom);
                }
                // The state is updated before the handler runs, so the handler sees the completed
                // state.
                getTransitionStateHandler().handleTransitionState(activeTransition);
                // create new event
                eventDataEvents.fire(EventGenerator.generateEnrollmentEventData(device, statusReqJson.getAppIdentifier(), true));
            }
        }
    }

    /**
     * The device is managed only if it is fully managed. The enrollment date is written when the
     * device changes to reporting itself fully managed.
     */
    protected void updateManagedStateAndEnrollmentDate(Device device, boolean deviceFullyManaged) {
        boolean wasManaged = ManagedState.managed.equals(device.getManagedState());
        device.setManagedState(deviceFullyManaged ? ManagedState.managed : ManagedState.notManaged);
        if (deviceFullyManaged && !wasManaged) {
            device.setProperty("enrollmentDate", String.valueOf(System.currentTimeMillis()), DevicePropertyType.server);
        }
    }

    /**
     * updates managed state, enrollment date, model and OS information of a device whose primary app sent the status request
     *
     * @param device       the device to manipulate
     * @param statusReqJson        all relevant data send by the client on an android-platform
     * @param transitionType       the type of the transition to handle if there is one active
     * @param appPrefix            general prefix of the plugin java code like Knox related java code might use
     * @param isActiveSyncRelevant true, if the flavour of the application supports ActiveSync and supports processing of the ActiveSync id through client api
     */
    public void handlePostStatusRequestForAndroidPrimaryEnrolledApp(Device device, StatusRequestJson<? extends AppDataJson<? extends PushInformationGoogleJson>> statusReqJson,
                                                                    TransitionType transitionType, String appPrefix, boolean isActiveSyncRelevant) throws ClientApiOperationException {
        updateManagedStateAndEnrollmentDate(device, statusReqJson.getAppData().isDeviceFullyManaged());

        String modelName = device.getPropertyValue("build_model");
        String deviceName = device.getPropertyValue("build_device");
        String manufacturer = device.getPropertyValue("build_manufacturer");
        // The model is mapped only when all three build properties are present.
        if (modelName != null && manufacturer != null && deviceName != null) {
            // Produces "<device>/<model>" in lower case, for example "sailfish" and "Pixel" give
            // "sailfish/pixel".
            String modelNormalized = deviceName.toLowerCase() + "/" + modelName.toLowerCase();
            String manufacturerNormalized = manufacturer.toLowerCase();

            device.setProperty("ModelMapperModel", modelNormalized, DevicePropertyType.server);
            device.setProperty("ModelMapperManufacturer", manufacturerNormalized, DevicePropertyType.server);
            deviceInformationUpdateDAO.updateModelName(device, manufacturerNormalized, modelNormalized);
        }

        String osVersion = device.getPropertyValue("build_version_release");
        if (osVersion != null) {
            String osPrefix = "Android";
            updateDeviceOs(device, osVersion, osPrefix);
        }
    }


    /**
     * handles apple specific push and app information of the status request
     *
     * @param device       the device that sends request data
     * @param statusReqJson        object of incoming status request
     * @param appPrefix    prefix to put in front of the app specific properties
     */
    public void handlePostStatusRequestForIos(Device device, StatusRequestJson<? extends AppDataJson<? extends PushInformationIosJson>> statusReqJson,
                                              String appPrefix) throws ClientApiOperationException {
        // Only a non-null token replaces the stored APNS token.
        if (statusReqJson.getAppData().getPushInformation() != null && statusReqJson.getAppData().getPushInformation().getDeviceToken() != null) {
            device.setProperty(appPrefix + "APNS Device Token", statusReqJson.getAppData().getPushInformation().getDeviceToken(), DevicePropertyType.device);
        }

        if (statusReqJson.getAppData().getAppInformation() != null) {
            AppDataJson.AppInformationJson informationJson = statusReqJson.getAppData().getAppInformation();

            if (informationJson.isWebFilteringEnabled() != null) {
                device.setProperty(appPrefix + "webFilteringEnabled", BooleanParser.parseStringNumber(informationJson.isWebFilteringEnabled()), DevicePropertyType.device);
            } else {
                device.removeProperty(appPrefix + "webFilteringEnabled");
            }
        }
    }

    /**
     * handles things of the status request if sent from the container which needs to be handled for the device then
     *
     * @param device       the device that sends request data
     * @param statusReqJson the request object
     * @param appPrefix    prefix to put in front of the app specific properties
     * @throws ClientApiOperationException thrown if the device seems to be wiped or decommissioned
     */
    public void handlePostStatusRequestForIosPrimaryEnrolledApp(Device device, StatusRequestJson<? extends AppDataJson<? extends PushInformationIosJson>> statusReqJson,
                                                                String appPrefix) throws ClientApiOperationException {
        // Primary apps are set to managed before the wiped/decommissioned check. A decommissioned
        // device with a primary app is therefore revived rather than rejected.
        if ((DeviceUtils.isDalvavioContainerPrimaryApp(device) || DeviceUtils.isSmSecPrimaryApp(device))) {
            device.setManagedState(ManagedState.managed);
        } else if (ManagedState.decommissioned.equals(device.getManagedState()) || ManagedState.wiped.equals(device.getManagedState())) {
            // The error is returned with HTTP 200 and a device-not-found body, so the client reads
            // it from the payload.
            Response response = Response.ok(ClientApiError.buildDeviceNotFound(), "application/json").build();
            throw new ClientApiOperationException("device with id " + device.getDeviceId() + " seems to be wiped or decommissioned, so status request is not valid", response);
        }

        // handle auto enrolled devices which were waiting for the app
        if (BooleanParser.isValueTrue(device.getPropertyValue("iOS auto enrolled device needs smc app"))) {
            LOGGER.debug("auto enrolled " + device + " is now managed");
            // The event flag tells whether this request is what made the device managed. It must
            // be computed before the state is set just below.
            if (!ManagedState.managed.equals(device.getManagedState())) {
                eventDataEvents.fire(EventGenerator.generateEnrollmentEventData(device, "mdm_agent", true));
            } else {
                eventDataEvents.fire(EventGenerator.generateEnrollmentEventData(device, "mdm_agent", false));
            }

            if (!ManagedState.managed.equals(device.getManagedState())) {
                device.setManagedState(ManagedState.managed);
            }
            // The enrollment date is set for auto-enrolled devices whether or not they were
            // already managed.
            device.setProperty("enrollmentDate", String.valueOf(System.currentTimeMillis()), DevicePropertyType.server);
            //handle reconfigure transition
            handleReconfigureSmcAppTransition(device, statusReqJson);
            //remove property
            device.removeProperty("iOS auto enrolled device needs smc app");
            // The DEP task bundle transition is created only for DEP devices that have an install
            // bundle id.
            if (BooleanParser.isValueTrue(device.getPropertyValue("AppleDepEnrollment")) && device.getPropertyValue("AppleDepEnrollmentInstallTaskBundleId") != null) {
                depEnrollmentTaskbundleTools.checkAndCreateDepEnrollmentTaskbundleTransition(device);
            }
        } else {
            if (DeviceUtils.isDalvavioContainerPrimaryApp(device) || DeviceUtils.isSmSecPrimaryApp(device)) {
                // handle enroll transition
                handleDeviceTransition(device, statusReqJson, TransitionType.enroll, true, true);

                String modelIdentifier = device.getPropertyValue("Model");
                if (modelIdentifier != null) {
                    device.setProperty("ModelMapperModel", modelIdentifier, DevicePropertyType.server);
                    device.setProperty("ModelMapperManufacturer", "apple", DevicePropertyType.server);
                    deviceInformationUpdateDAO.updateModelName(device, "apple", modelIdentifier);
                }

                String osVersion = device.getPropertyValue("OSVersion");
                if (osVersion != null) {
                    String osPrefix = "iOS";
                    updateDeviceOs(device, osVersion, osPrefix);
                }
            }

            // handle reconfigure transition
            handleReconfigureSmcAppTransition(device, statusReqJson);
        }
    }

    public void handlePostStatusRequestForWindowsPhone(Device device, StatusRequestJson<? extends AppDataJson<? extends PushInformationWindowsPhoneJson>> statusReqJson,
                                                       String appPrefix) throws ClientApiOperationException {
        if (statusReqJson.getAppData().getPushInformation() != null) {
            // A WNS host takes precedence over the MPNS host. If both are blank, nothing is
            // stored.
            if (StringUtils.isNotBlank(statusReqJson.getAppData().getPushInformation().getWnsHost())) {
                device.setProperty(appPrefix + "App Push channel URI", statusReqJson.getAppData().getPushInformation().getWnsHost(), DevicePropertyType.device);
            } else if (StringUtils.isNotBlank(statusReqJson.getAppData().getPushInformation().getHost())) {
                device.setProperty(appPrefix + "MPNS Device URI", statusReqJson.getAppData().getPushInformation().getHost(), DevicePropertyType.device);
            }
        }
    }

    /**
     * checks that the device is neither wiped nor decommissioned and marks the app as enrolled
     *
     * @param device the device in focus to apply on
     * @throws ClientApiOperationException thrown if the device seems to be wiped or decommissioned
     */
    protected void updateAppInformationInCurrentDevice(Device device) throws ClientApiOperationException {
        // Wiped or decommissioned devices are rejected. All other states mark the app enrolled,
        // and the property is written only when not already true.
        if (!ManagedState.decommissioned.equals(device.getManagedState()) && !ManagedState.wiped.equals(device.getManagedState())) {
            if (!BooleanParser.isValueTrue(device.getPropertyValue("smc_app.enrolled"))) {
                device.setProperty("smc_app.enrolled", "true", DevicePropertyType.server);
            }
        } else {
            Response response = Response.ok(ClientApiError.buildDeviceNotFound(), "application/json").build();
            throw new ClientApiOperationException("device with id " + device.getDeviceId() + " seems to be wiped or decommissioned, so status request is not valid", response);
        }
    }

    /**
     * detects if the device should have had an active reconfigure transition and makes the necessary updates
     *
     * @param device      the device in focus
     * @param statusReqJson       received status request
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void handleReconfigureSmcAppTransition(Device device, StatusRequestJson<?> statusReqJson) {
        Transition reconfigureTransition = findActiveTransition(device, TransitionType.reconfigure_smc_app);
        // The reconfigure transition completes only for managed devices. Otherwise it stays
        // active.
        if (reconfigureTransition != null && device.getManagedState().equals(ManagedState.managed)) {
            reconfigureTransition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
            getTransitionStateHandler().handleTransitionState(reconfigureTransition);

            // create new event
            eventDataEvents.fire(EventGenerator.generateEnrollmentEventData(device, statusReqJson.getAppIdentifier(), true));
        }
    }

    /**
     * updates the OS information of the device
     *
     * @param device  the device in focus to apply on
     * @param version version string
     * @param osPrefix prefix we may put in front of the version string
     */
    public void updateDeviceOs(Device device, String version, String osPrefix) {
        deviceInformationUpdateDAO.updateDeviceOs(device, version, osPrefix);
        LOGGER.debug("OS information updated for " + device);
    }

    /**
     * returns the key under which the active assigned objects of this app are stored
     *
     * @param compareDeviceOsPlatform the platform of the device
     * @return key of the active assigned objects
     */
    public abstract String getAssignedObjectKey(OsPlatform compareDeviceOsPlatform);

    public abstract boolean checkIfAssignmentShouldBeRemoved(AssignedObject assignedObject);

    public abstract boolean checkIfManagedObjectIsRelevantForApp(ManagedObject assigned);

    /**
     * Synchronizes config profiles on the device with the config profiles assigned to the device.
     *
     * Config profiles might be added to the device's configuration or removed from the configuration.
     * Existing config profiles on the device might be updated.
     *
     * @param device device in focus
     * @return commands to sync config profiles
     */
    public List<CommandJson> syncConfigProfiles(Device device) {
        List<CommandJson> commands = new ArrayList<>();
        String assignedObjectKey = getAssignedObjectKey(device.getOs().getPlatform());

        for (AssignedObject assignedObject : device.getAssignedObjects()) {
            // The managed object is gone but this app still has it active, so a remove command is
            // sent and any earlier error is cleared.
            if (assignedObject.getAssigned()==null && assignedObject.getActiveAssignedObjects().get(assignedObjectKey)!=null) {
                generateRemoveAppConfigAndHandleError(device, commands, assignedObject);
                ActiveAssignedObject activeAssignedObject = assignedObject.getActiveAssignedObjects().get(assignedObjectKey);
                if (activeAssignedObject!=null) {
                    activeAssignedObject.setError(ActiveAssignedObjectError.NO_ERROR);
                }
                continue;
            }
            if (assignedObject.getAssigned()==null) {
                continue;
            }
            // The clean-up mirrors the branch above for assignments that the subclass decides to
            // drop.
            if (checkIfAssignmentShouldBeRemoved(assignedObject)) {
                generateRemoveAppConfigAndHandleError(device, commands, assignedObject);
                ActiveAssignedObject activeAssignedObject = assignedObject.getActiveAssignedObjects().get(assignedObjectKey);
                if (activeAssignedObject!=null) {
                    activeAssignedObject.setError(ActiveAssignedObjectError.NO_ERROR);
                }
                continue;
            }
            if (checkIfManagedObjectIsRelevantForApp(assignedObject.getAssigned())) {
                // A detected policy mismatch forces a resend of every relevant policy. The flag is
                // not cleared here.
                boolean resendPolicy = BooleanParser.isValueTrue(device.getPropertyValue("device.policy.mismatch.detected"));

                ActiveAssignedObject active = assignedObject.getActiveAssignedObjects().get(assignedObjectKey);
                // Even without a mismatch, a policy is resent when
                // ManagedObjectUtils.isUpdateOfPolicyNeeded says so for the active entry.
                if (resendPolicy || ManagedObjectUtils.isUpdateOfPolicyNeeded(active, assignedObject)) {
                    ManagedObjectRevision toApply = managedObjectRevisionService.getLastRevision(assignedObject.getAssigned().getManagedObjectId());
                    try {
                        LOGGER.debug("Generating apply command for " + toApply);
                        CommandJson command = generateApplyConfigCommandJson(toApply, device);
                        // The applied revision is cleared, and the new one is parked under the
                        // "currently applying" key until the device confirms it.
                        assignedObject.setActiveRevision(assignedObjectKey, null, ActiveAssignedObjectError.NO_ERROR);
                        assignedObject.setActiveRevision(assignedObjectKey + " - currently applying", toApply, ActiveAssignedObjectError.NO_ERROR);
                        commands.add(command);

                        // Reset force update flag
                        ManagedObjectUtils.resetForceUpdate(active);
                    } catch (Exception e) {
                        // A failed policy is skipped. The other policies are still processed, and
                        // the active entries stay as they were.
                        handlePolicyAssignmentException(assignedObject, toApply, e, assignedObjectKey);
                    }
                }
            }
        }
        return commands;
    }


    /**
     * removes all previous error types of the assigned object and adds the corresponding error type for the occurred exception
     * @param assignedObject the assigned object (managed objects configuration) that is assigned to the device that throws the error
     * @param toApply the managed object revision that is assigned to the device
     * @param e the exception that is thrown
     * @param assignedObjectKey the assigned object key (managedObjectConnector)
     */
    protected void handlePolicyAssignmentException(AssignedObject assignedObject, ManagedObjectRevision toApply, Exception e, String assignedObjectKey) {

        ActiveAssignedObject activeAssignedObject = assignedObject.getActiveAssignedObjects().get(assignedObjectKey);
        // Creates an empty active entry so an error can be recorded even for a policy never
        // applied before.
        if (activeAssignedObject==null) {
            assignedObject.setActiveRevision(assignedObjectKey, null);
            activeAssignedObject = assignedObject.getActiveAssignedObjects().get(assignedObjectKey);
        }

        // Only this wrapper type has its cause classified. Placeholder and LDAP failures from
        // personalizeProfile arrive wrapped this way.
        if (e instanceof CascadedNotRollbackedException) {
            if (e.getCause() != null && e.getCause() instanceof PlaceholderFormatException) {
                activeAssignedObject.setError(ActiveAssignedObjectError.FILL_PLACEHOLDERS);
                PlaceholderFormatException pfe = (PlaceholderFormatException) e.getCause();
                LOGGER.error("could not generate command to apply managed object revision. " + toApply + " Placeholder has wrong format: " + pfe.getPlaceholder());
            } else if (e.getCause() != null && e.getCause() instanceof MissingPlaceholderValueException) {
                activeAssignedObject.setError(ActiveAssignedObjectError.MISSING_PLACEHOLDER);
                MissingPlaceholderValueException mpve = (MissingPlaceholderValueException) e.getCause();
                LOGGER.error("could not generate command to apply managed object revision. " + toApply + " Placeholder is missing: " + mpve.getPlaceholder());
            } else if (e.getCause() != null && e.getCause() instanceof LdapLookupException) {
                activeAssignedObject.setError(ActiveAssignedObjectError.LDAP_LOOKUP);
                LOGGER.error("could not generate command to apply managed object revision " + toApply);
            } else {
                activeAssignedObject.setError(ActiveAssignedObjectError.UNKNOWN);
                LOGGER.error("could not generate command to apply managed object revision " + toApply);
            }
        } else {
            activeAssignedObject.setError(ActiveAssignedObjectError.UNKNOWN);
            LOGGER.error("could not generate command to apply managed object revision " + toApply, e);
        }
    }


    /**
     * generates a remove command if possible, if an exception is thrown, the exception is logged and no command is added to the list
     * @param device device in focus
     * @param commands the commands list that should be updated
     * @param assignedObject the assignedObject that should be removed from the device
     */
    public void generateRemoveAppConfigAndHandleError(Device device, List<CommandJson> commands, AssignedObject assignedObject) {
        // A failure is only logged. No command is added, but the caller still clears the error
        // state.
        try {
            CommandJson command = generateRemoveAppConfigCommandJson(assignedObject, device);
            commands.add(command);
        } catch (Exception e) {
            LOGGER.error("could not generate command to remove managed object revision for " + assignedObject, e);
        }
    }

    public byte[] loadConfigProfile(ManagedObjectRevision toApply) throws CascadedNotRollbackedException {
        LOGGER.debug("Loading config profile out of " + toApply);
        byte[] returner;
        // Each supported revision type stores its profile in an MdmFile. Other types are rejected.
        if (toApply instanceof AndroidProfileRevision) {
            LOGGER.debug("Type is AndroidProfileRevision");
            returner = loadConfigProfile(((AndroidProfileRevision) toApply).getMdmFile(), toApply.getCustomer());
        } else if (toApply instanceof IosProfileRevision) {
            LOGGER.debug("Type is IosProfileRevision");
            returner = loadConfigProfile(((IosProfileRevision) toApply).getMdmFile(), toApply.getCustomer());
        } else if (toApply instanceof WindowsPhoneProfileRevision) {
            LOGGER.debug("Type is WindowsPhoneProfileRevision");
            returner = loadConfigProfile(((WindowsPhoneProfileRevision) toApply).getMdmFile(), toApply.getCustomer());
        } else if (toApply instanceof ChromePolicyRevision) {
            LOGGER.debug("Type is ChromePolicyRevision");
            returner = loadConfigProfile(((ChromePolicyRevision) toApply).getMdmFile(), toApply.getCustomer());
        } else {
                throw new IllegalArgumentException("not a valid managed object type, " + toApply);
        }
        return returner;
    }

    /**
     * loads and decrypts the profile stored in the mdm file
     * 
     * @param mdmFile file handle of the mdm file
     * @param customer customer of the mdm file
     * @return byte representation of the profile
     * @throws com.dalvavio.mobilecontrol.server.commons.exception.CascadedNotRollbackedException throws an exception if reading the config profile from the system fails
     */
    public byte[] loadConfigProfile(MdmFile mdmFile, Customer customer) throws CascadedNotRollbackedException {
        LOGGER.debug("Loading config out of mdmfile " + mdmFile + " (customerId: " + customer.getCustomerId() + ")");
        MdmFileInputStream in = null;
        // Starts as an empty array, so the finally block can clear it even if key generation
        // throws.
        byte[] decryptionKey = new byte[0];
        try {
            decryptionKey = config.generateCustomerSpecificKey(customer.getCustomerId());
            in = new MdmFileInputStream(customer, mdmFile, decryptionKey);
            
            byte[] data = IOUtils.toByteArray(in);
            
            return data;
        } catch (IOException ioex) {
            throw new CascadedNotRollbackedException("could not load config profile", ioex);
        } finally {
            // The customer key is wiped and the stream closed on every path, including failure.
            CommonUtilities.clearByteArrays(decryptionKey);
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Apply app-specific adaptions to profile
     *
     * @param managedObjectRevision
     * @return byte representation of the customized profile
     * @throws CascadedNotRollbackedException
     */
    public abstract byte[] customizePayloadForApp(ManagedObjectRevision managedObjectRevision) throws CascadedNotRollbackedException;
    
    /**
     * generates app configuration (Afw config) JSON including the app configuration data
     * @param toApply profile that will be embedded into the command
     * @param device device (used for LDAP and SCEP lookups and other info)
     * @return an apply command with app configuration data inside
     * @throws java.io.IOException
     * @throws com.dalvavio.mobilecontrol.server.commons.exception.CascadedNotRollbackedException
     */
    public CommandJson generateApplyAfwConfigCommandJson(ManagedObjectRevision toApply, Device device) throws IOException, CascadedNotRollbackedException {
        // Only Android profile revisions can become AfW config commands.
        if (!(toApply instanceof AndroidProfileRevision)) {
            throw new IllegalArgumentException();
        }
        CommandJson command = getCommandPreProcessor().createCommand(toApply.getManagedObjectRevisionId(), CommandConstants.COMMAND_APPLY_AFW_CONFIG,
                "applyAfwConfig");
        LOGGER.debug("Loading payload...");
        byte[] profileData = profileTools.getProfileData((AndroidProfileRevision) toApply);

        profileData = personalizeProfile(profileData, device, toApply);
        command.setCommandPayLoad(profileData);

        LOGGER.debug("Generated apply command for " + command);

        return command;
    }
    
    public CommandJson generateApplyConfigCommandJson(ManagedObjectRevision toApply, Device device) throws IOException, CascadedNotRollbackedException {
        CommandJson command = getCommandPreProcessor().createCommand(toApply.getManagedObjectRevisionId(), CommandConstants.COMMAND_APPLY_APP_CONFIG,
                "applyAppConfig");
        LOGGER.debug("Loading payload...");
        byte[] profileData = customizePayloadForApp(toApply);
        // The payload is personalised after app customisation, so placeholders added by the
        // subclass get filled too.
        profileData = personalizeProfile(profileData, device, toApply);
        command.setCommandPayLoad(profileData);
        // Signing uses the final, personalised bytes, and only Chrome devices are signed.
        signPolicyContent(device, command, profileData);

        LOGGER.debug("Generated apply command for " + command);

        return command;
    }

    /**
     * Signs policy command for ChromeOS.
     *
     * Command is signed with "timestamp" . "_" . "policy data".
     *
     * @param device The device.
     * @param command The command.
     * @param profileData The policy data.
     * @throws CascadedNotRollbackedException
     */
    protected void signPolicyContent(Device device, CommandJson command, byte[] profileData) throws CascadedNotRollbackedException {

        // if this is a chrome device we need a signature
        if (device.getOs().isChromePlatform()) {
            Customer customer = customerDAO.getById(device.getCustomer().getId(), Customer_.customerProperties);
            // The same timestamp string is sent as a parameter, so the client can rebuild
            // "<timestamp>_<policy>" and check the signature.
            String timestamp = ZonedDateTime.now().toString();
            // The policy bytes are treated as UTF-8 text for signing, and the text is encoded back
            // to UTF-8 below.
            String signatureContent = timestamp + "_" + new String(profileData, StandardCharsets.UTF_8);
            LOGGER.debug("Signature content: " + signatureContent);

            byte[] signatureBytes;
            try {
                signatureBytes = signatureService.signDataForChromeExtension(customer, signatureContent.getBytes(StandardCharsets.UTF_8));
            } catch (SignatureException e) {
                throw new CascadedNotRollbackedException("Could not sign policy command.", e);
            }

            CommandJson.CommandParameter timestampParam = new CommandJson.CommandParameter("timestamp", timestamp);
            CommandJson.CommandParameter signatureParam = new CommandJson.CommandParameter("signature", Base64.encodeBase64String(signatureBytes));

            List<CommandJson.CommandParameter> commandParameterList = new ArrayList<>();
            commandParameterList.add(timestampParam);
            commandParameterList.add(signatureParam);

            // The checksum is taken over the exact payload sent, and stored so later reports can
            // be compared with it.
            String policyChecksum = DigestUtils.sha256Hex(profileData);
            device.setProperty("device.policy.checksum", policyChecksum, DevicePropertyType.server);

            command.setCommandParameters(commandParameterList);
        }
    }


    /**
     * Generates an app configuration command JSON object including an empty map
     * 
     * @param assignedObject profile relative to the command but without any data
     * @param device device (not used atm)
     * @return a remove command for the specified profile
     */
    public CommandJson generateRemoveAppConfigCommandJson(AssignedObject assignedObject, Device device) {
        CommandJson command = getCommandPreProcessor().createCommand(assignedObject.getAssignedObjectId() , CommandConstants.COMMAND_REMOVE_APP_CONFIG,
                "applyAppConfig");

        // An empty JSON object is the payload for removal. It uses the same command name as apply.
        command.setCommandPayLoad("{}".getBytes(StandardCharsets.UTF_8));

        LOGGER.debug("Generated remove command for " + command);

        return command;
    }
 

    public byte[] personalizeProfile(byte[] profileData, Device device, ManagedObjectRevision toApply) throws CascadedNotRollbackedException {
        try {
            // Profile data must be UTF-8 text, because placeholders are replaced in its string
            // form.
            StringBuilder profileStringBuilder = new StringBuilder(new String(profileData, StandardCharsets.UTF_8));
            profileTools.personalizeData(profileStringBuilder, device, toApply, Optional.empty());
            return profileStringBuilder.toString().getBytes(StandardCharsets.UTF_8);
        } catch (PlaceholderFormatException e) {
            String error = "could not personalize profile, a placeholder is in wrong format";
            // Every personalisation failure is wrapped in CascadedNotRollbackedException.
            // handlePolicyAssignmentException classifies it by the cause.
            throw new CascadedNotRollbackedException(error, e);
        } catch (MissingPlaceholderValueException e) {
            String error = "could not personalize profile, value to the placeholder \"" + e.getPlaceholder() + "\" is missing.";
            throw new CascadedNotRollbackedException(error, e);
        } catch (LdapLookupException e) {
            String error = "could not look up user details for " + device;
            throw new CascadedNotRollbackedException(error, e);
        } catch (ScepConnectionException e) {
            String error = "could not personalize profile, connection to SCEP server failed";
            throw new CascadedNotRollbackedException(error, e);
        }
    }
    
    /**
     * generates a list of commands depending on the transitions saved for that device
     *
     * @param device          the device in focus
     * @param appPrefix       a prefix to add in front of ane app-specific hint, might depend on current java application and knox handling
     * @param primaryApp      true if the app is the primary application (container or afw)
     * @return list of created commands
     */
    public List<CommandJson> createCommandList(Device device, String appPrefix, boolean primaryApp) throws ClientApiOperationException {
        List<CommandJson> commandList = new ArrayList<>();

        // GCM: Force unregister on clients on next check in.
        if (device.getOs().isAndroidPlatform() && BooleanParser.isValueTrue(device.getPropertyValue(appPrefix + "GCM Re-registration needed"))) {
            // The list is still empty at this point. Re-creating it changes nothing.
            commandList = new ArrayList<>();
            // The fixed bits give the same UUID on every request for this command.
            String commandUUID = new UUID(0L, CommandConstants.COMMAND_GCM_UNREGISTER).toString();
            CommandJson command = new CommandJson();
            command.setCommand("gcmUnregister");
            command.setCommandUuid(commandUUID);
            command.setReferenceId("ignore-results");
            commandList.add(command);
            // The flag is removed once the command is queued, so the unregister is sent only once.
            device.removeProperty(appPrefix + "GCM Re-registration needed");
        }

        // generate commands from transitions
        if (getTransitionPreprocessors() != null && getTransitionPreprocessors().entrySet() != null && !getTransitionPreprocessors().isEmpty()) {
            for (Map.Entry<TransitionType, Method> entry : getTransitionPreprocessors().entrySet()) {
                TransitionType transitionType = entry.getKey();
                Method preProcessTransitionMethod = entry.getValue();

                // Transitions are skipped when the method is limited to primary apps or to other
                // platforms.
                if (!isMethodAccessibleForApp(primaryApp, preProcessTransitionMethod) || !isMethodAccessibleForOsPlatform(preProcessTransitionMethod, device.getOs().getPlatform())) {
                    continue;
                }

                // Only transitions whose command has not yet been sent are handled, so a command
                // is not produced twice.
                Transition activeTransition = findActiveCommandNotSentToTheDeviceTransition(device, transitionType);

                if (activeTransition != null) {
                    try {
                        // The method is invoked reflectively on the command preprocessor. An
                        // exception it throws arrives wrapped, which is why the cause is inspected
                        // below.
                        Object resultObj = preProcessTransitionMethod.invoke(getCommandPreProcessor(), activeTransition, device);
                        // A null result means the transition produced no command this time.
                        if (resultObj != null) {
                            if (resultObj instanceof CommandJson) {
                                commandList.add(CommandJson.class.cast(resultObj));
                            } else if (resultObj instanceof List) {
                                List<?> resultList = (List<?>) resultObj;
                                if (!resultList.isEmpty()) {
                                    // Elements of a returned list that are not commands are
                                    // skipped without error.
                                    for (Object commandJson : resultList) {
                                        if (commandJson instanceof CommandJson) {
                                            commandList.add(CommandJson.class.cast(commandJson));
                                        }
                                    }
                                }
                            } else {
                                // Thrown inside the try, so it is caught below and fails the
                                // transition like any other error.
                                throw new CascadedNotRollbackedException("preProcess method returned unexpected type");
                            }
                        }
                    } catch (Exception e) {

                        Throwable cause = e.getCause();

                        String message = "could not create command for " + device + " with " + activeTransition + " and transitiontype \"" + transitionType + "\"";

                        if (e instanceof CascadedNotRollbackedException) {
                            ExceptionConstants.handleKnownException(getLogger(), e, message);
                        }

                        if (cause != null && (cause instanceof CascadedNotRollbackedException || cause instanceof ClientApiException)) {
                            ExceptionConstants.handleKnownException(getLogger(), cause, message);
                        } else {
                            LOGGER.error(message, e);
                        }

                        // A transition already in the -3 state is not updated again.
                        if (!activeTransition.getStatus().equals(TransitionState.STATE_COMPLETELY_FAILED)) {
                            activeTransition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_INTERNAL_ERROR, "system", transitionPerformanceEvents);
                        }
                    } finally {
                        // The state handler runs for every attempted transition, whether it
                        // succeeded or failed.
                        getTransitionStateHandler().handleTransitionState(activeTransition);
                    }
                }
            }
        }

        // Commands are serialised only when debug logging is on, because this is costly.
        if (LOGGER.isDebugEnabled()) {
            if (!commandList.isEmpty()) {
                for (CommandJson command : commandList) {
                    try {
                        LOGGER.debug(JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValueAsString(command));
                    } catch (JsonProcessingException e) {
                        LOGGER.debug("debugging command could not be processed", e);
                    }
                }
            } else {
                LOGGER.debug("no commands found to deliver to client side");
            }
        }

        LOGGER.debug("created command list for " + device);
        return commandList;
    }

    /**
     * checks if the status request processes for a primary application
     *
     * @param primaryApp primary-status of the processed app
     * @param preProcessTransitionMethod handled method for the transition
     * @return true if the app does not need to be the primary and transition can be handled or app is primary
     */
    protected boolean isMethodAccessibleForApp(boolean primaryApp, Method preProcessTransitionMethod) {
        TransitionPreProcessMethod transistionPreProcessAnnotation = preProcessTransitionMethod.getAnnotation(TransitionPreProcessMethod.class);
        // True when the method has no annotation, is not limited to primary apps, or the caller is
        // the primary app.
        boolean methodAccessibleForApp = transistionPreProcessAnnotation == null || !transistionPreProcessAnnotation.primaryAppOnly()
                || (transistionPreProcessAnnotation.primaryAppOnly() && primaryApp);
        return methodAccessibleForApp;
    }

    /**
     * creates container specific commands and adds them to the common commands
     * @param device the device in focus
     * @return list of the commands we want to send
     */
    public List<CommandJson> createDalvavioContainerCommandList(Device device) {
        List<CommandJson> commandList = new ArrayList<>();

        // AfW-enrolled devices get no lock/unlock commands here, only the password reset below.
        if (!DeviceUtils.isAfwEnrolled(device)) {
            commandList.addAll(createContainerCommandList(device));
        }

        // password reset
        if (BooleanParser.isValueTrue(device.getPropertyValue("SME reset"))) {
            CommandJson command = getCommandPreProcessor().createCommand(device.getDeviceId(), CommandConstants.COMMAND_DALVAVIO_CONTAINER_RESET_PASSWORD,
                    "containerResetPassword");
            getLogger().debug("created reset password for dalvavio container command for " + device);
            commandList.add(command);
        }

        return commandList;
    }

    public List<CommandJson> createContainerCommandList(Device device) {
        List<CommandJson> commandList = new ArrayList<>();

        boolean dalvavioContainerShouldBeLocked = getContainerLockState(device);
        boolean dalvavioContainerIsCurrentlyLocked = isDalvavioContainerLocked(device);

        // Commands are sent only when the wanted state and the reported state differ. At most one
        // of lock or unlock is produced.
        if (dalvavioContainerShouldBeLocked && !dalvavioContainerIsCurrentlyLocked) {
            CommandJson command = getCommandPreProcessor().createCommand(device.getDeviceId(), CommandConstants.COMMAND_CONTAINER_LOCK, "containerLock");
            getLogger().debug("created lock container command for " + device);
            commandList.add(command);
        }

        if (!dalvavioContainerShouldBeLocked && dalvavioContainerIsCurrentlyLocked) {
            CommandJson command = getCommandPreProcessor().createCommand(device.getDeviceId(), CommandConstants.COMMAND_CONTAINER_UNLOCK, "containerUnlock");
            getLogger().debug("created unlock container command for " + device);
            commandList.add(command);
        }
        return commandList;
    }

    /**
     * Checks whether container was already locked
     * @param device device in focus
     * @return current state of the container
     */
    public boolean isDalvavioContainerLocked(Device device) {
        // A missing lock-state property counts as unlocked. Any value other than the explicit
        // unlocked token counts as locked.
        boolean dalvavioContainerIsCurrentlyLocked = (device.getPropertyValue("dalvavioContainer_lockState") != null
                && !"dalvavioContainer_lockState_UNLOCKED".equals(device.getPropertyValue("dalvavioContainer_lockState")));
        return dalvavioContainerIsCurrentlyLocked;
    }

    /**
     * Checks shall we block the container
     * @param device device in focus
     * @return true if we may lock the container
     */
    public boolean getContainerLockState(Device device) {
        boolean dalvavioContainerShouldBeLocked = ContainerState.DENIED_BY_ADMIN.equals(device.getContainerState())
                || ContainerState.DENIED_BY_COMPLIANCE.equals(device.getContainerState());

        Customer customer = device.getDeviceGroup().getCustomer();

        if (!dalvavioContainerShouldBeLocked && (CustomerUtils.isDalvavioContainerAvailable(customer) || DeviceUtils.isAfwEnrolled(device))) {

            // Date holds an instant, so the UTC calendar zone does not change the comparisons
            // below.
            Date today = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
            // 30 days is 2,592,000,000 ms. The leading long literal keeps the product from
            // overflowing int.
            long thirtyDaysInMs = 30L * 24 * 60 * 60 * 1000;

            Long interval = config.getTransitionsInterval();

            // Without a transitions interval the container is locked.
            if (interval == null) {
                dalvavioContainerShouldBeLocked = true;
            } else if (today.after(new Date(interval.longValue() + thirtyDaysInMs))) {
                dalvavioContainerShouldBeLocked = true;
            }

            // MCaaS only: deny after customer's "valid until" date + 30 days
            if (!dalvavioContainerShouldBeLocked && (config.getCoreSMCaaS() || systemProperties.isCentralBackend())) {
                // A customer with no valid-until date is never locked by this rule.
                if (customer.getValidUntil() != null && today.after(new Date(customer.getValidUntil().getTime() + thirtyDaysInMs))) {
                    dalvavioContainerShouldBeLocked = true;
                }
            }
        } else {
            // Reached when access is denied by admin or compliance, or when the container is
            // neither available to the customer nor AfW enrolled. In both cases the container
            // locks.
            dalvavioContainerShouldBeLocked = true;
        }

        return dalvavioContainerShouldBeLocked;
    }

    /**
     * handles every single information, which belongs to all platforms
     *
     * @param device          the device to manipulate
     * @param statusReqJson   received status request
     * @param informationToCheck map with information to check
     * @param appPrefix       a prefix to add in front the property if the used application needs it
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void processInitialInformationForAllPlatforms(Device device,
                                                         StatusRequestJson<? extends AppDataJson<? extends PushInformationJson>> statusReqJson,
                                                         Map<String, String> informationToCheck,
                                                         String appPrefix) throws ClientApiOperationException {
        // Device information is processed before app information, so the root status from the app
        // data overwrites any "root_status" device entry.
        processDeviceInformation(device, statusReqJson, informationToCheck);
        processAppInformation(device, statusReqJson, appPrefix);
    }

    /**
     * processes the incoming device related data
     *
     * @param device        the device to manipulate
     * @param statusReqJson        the status request send from the client
     * @param informationToCheck map with information to check
     */
    public void processDeviceInformation(Device device, StatusRequestJson<? extends AppDataJson<? extends PushInformationJson>> statusReqJson,
                                         Map<String, String> informationToCheck) {

        if (statusReqJson.getDeviceInformation() != null) {
            for (Map.Entry<String, String> entry : statusReqJson.getDeviceInformation().entrySet()) {
                // Keys are matched without regard to case. Keys not named here are stored as plain
                // device properties.
                if (DeviceUtils.isMacAddressKey(entry.getKey())) {
                    DeviceUtils.setProperty(device, entry.getKey(), entry.getValue());

                } else if ("root_status".equalsIgnoreCase(entry.getKey())) {
                    device.setProperty("Root status", entry.getValue(), DevicePropertyType.device);

                } else if ("side_loading_allowed".equalsIgnoreCase(entry.getKey())) {
                    device.setProperty("Install non-market apps", entry.getValue(), DevicePropertyType.device);

                } else if ("adb_enabled".equalsIgnoreCase(entry.getKey())) {
                    device.setProperty("Android Debug Bridge enabled", entry.getValue(), DevicePropertyType.device);

                } else if ("location".equalsIgnoreCase(entry.getKey())) {
                    // Each location report also stamps the time it arrived.
                    device.setProperty("locationSyncDate", String.valueOf(new Date().getTime()), DevicePropertyType.device);
                    device.setProperty(entry.getKey(), entry.getValue(), DevicePropertyType.device);

                } else if ("knox_premium_license_key_checksum".equalsIgnoreCase(entry.getKey())) {
                    // The Knox checksum is not stored on the device. It is handed to the caller
                    // through the map.
                    informationToCheck.put("knoxPremiumKeyChecksumDevice", entry.getValue());

                } else if ("env_activesyncID".equalsIgnoreCase(entry.getKey())) {
                    device.setProperty("ActiveSync ID", entry.getValue(), DevicePropertyType.custom);

                } else if ("env_activesyncID_knox".equalsIgnoreCase(entry.getKey())) {
                    device.setProperty("ActiveSync ID KNOX", entry.getValue(), DevicePropertyType.custom);

                } else if (DeviceUtils.isMeidOrEmeidKey(entry.getKey())) {
                    DeviceUtils.setProperty(device, entry.getKey(), entry.getValue());

                } else if ("mobile_data_since_last_sync".equalsIgnoreCase(entry.getKey())) {
                    handleTelecomExpenseManagement(device, entry.getValue());

                } else {
                    DeviceUtils.setProperty(device, entry.getKey(), entry.getValue(), DevicePropertyType.device);
                }
            }
        }

        LOGGER.debug("updated device information of " + device);
    }


    /**
     * write incoming information to the device object model
     *
     * @param device        the device object we have to update with properties from the status request
     * @param statusReqJson        the status request send from the client
     * @param appPrefix     application specific desired prefix
     */
    public void processAppInformation(Device device, StatusRequestJson<? extends AppDataJson<? extends PushInformationJson>> statusReqJson, String appPrefix) {
        // The old root status is read before it is overwritten, so a change can be detected.
        // appInformation must not be null here.
        String oldRootStatus = device.getPropertyValue("Root status");
        device.setProperty("Root status", statusReqJson.getAppData().getAppInformation().getRootStatus(), DevicePropertyType.device);
        boolean rooted = false;

        // Both "rooted" and "maybe rooted" count as rooted.
        if ("rooted".equals(statusReqJson.getAppData().getAppInformation().getRootStatus())
                || "maybe rooted".equals(statusReqJson.getAppData().getAppInformation().getRootStatus())) {
            rooted = true;
        }

        if (fireMtdRootStateChangeNeeded(device, statusReqJson, oldRootStatus, rooted)) {
            mtdRequestMessageEvent.fire(new MTDRequestEvent(device.getDeviceId(), device.getCustomer().getCustomerId(), MTDRequestEventTrigger.DEVICE_ROOT_STATE_CHANGED, null, null));
        }

        String appIdentifier = statusReqJson.getAppIdentifier();
        // The smc app stores its location flags without a prefix. Other apps use their own prefix.
        String locationPropertyPrefix = "smc".equals(appIdentifier) ? "" : appPrefix;

        //Locate allowed
         if ((device.getOs().isWinPhonePlatform() && WindowsMdmUtilities.isWin10OrHigher(device.getOs().getVersion()))
                || device.getOs().isWinDesktopPlatform()
                || statusReqJson.getAppData().getAppInformation().isLocateAllowed() == null) {
            // Windows 10 phones and Windows desktops never keep a locateAllowed flag.
            device.removeProperty(locationPropertyPrefix + "locateAllowed");
        } else {
            device.setProperty(locationPropertyPrefix + "locateAllowed", BooleanParser.parseStringNumber(statusReqJson.getAppData().getAppInformation().isLocateAllowed()), DevicePropertyType.device);
        }

        if (statusReqJson.getAppData().getAppInformation().isSignificantLocationChangesAvailable() != null) {
            DeviceUtils.setProperty(device, locationPropertyPrefix + "significantLocationChangesAvailable", BooleanParser.parseStringNumber(statusReqJson.getAppData().getAppInformation().isSignificantLocationChangesAvailable()), DevicePropertyType.device);
        } else {
            device.removeProperty(locationPropertyPrefix + "significantLocationChangesAvailable");
        }

        boolean smSecIsPrimary = "smsec".equals(appIdentifier) && DeviceUtils.isSmSecPrimaryApp(device);
        boolean smc = "smc".equals(appIdentifier);
        String migrationCapable = statusReqJson.getAppData().getAppInformation().getMigrationCapable();

        // Only the primary smsec app or smc may set the migration flag, and never on the central
        // backend. An empty value removes the flag even there.
        if (StringUtils.isNotEmpty(migrationCapable) && (smSecIsPrimary || smc) && !systemProperties.isCentralBackend()) {
            device.setProperty("migration.capable", migrationCapable, DevicePropertyType.device);
        } else if (StringUtils.isEmpty(migrationCapable) && (smSecIsPrimary || smc)) {
            device.removeProperty("migration.capable");
        }
        setAppVersion(device, statusReqJson, appPrefix);

        LOGGER.debug("updated smc app information of " + device);
    }

    /**
     * if the values don't match, we have to trigger the particular mtd events
     *
     * @param device the affected device
     * @param statusReqJson the received status request
     * @param oldRootStatus the old root status to compare with the new one
     * @param rooted the new status
     * @return true if something has to be updated
     */
    protected boolean fireMtdRootStateChangeNeeded(Device device, StatusRequestJson<? extends AppDataJson<? extends PushInformationJson>> statusReqJson, String oldRootStatus, boolean rooted) {
        // Unmanaged devices never trigger MTD events.
        if (!ManagedState.managed.equals(device.getManagedState())) {
            return false;
        }

        // An event fires when the status changes from unknown to rooted, or changes at all from a
        // known value. Going from unknown to not rooted fires nothing.
        if ((oldRootStatus == null && rooted) || (oldRootStatus != null && !oldRootStatus.equals(statusReqJson.getAppData().getAppInformation().getRootStatus()))) {
            return true;
        }

        return false;
    }

    /**
     * sets default values for undefined global application settings (particularly by unlimited unlocking attempts)
     *
     * @param customizedConfigJson object of the customized app configuration container
     */
    protected void setGeneralDefaultValues(AppConfigurationContainerAllApps<?> customizedConfigJson) {
        // Without password rules nothing is defaulted.
        if (customizedConfigJson.getConfiguration().getAppConfigurationGeneral().getPasswordRules() != null) {
            // missing password rule values default to 0
            if (customizedConfigJson.getConfiguration().getAppConfigurationGeneral().getPasswordRules().getAge() == null) {
                customizedConfigJson.getConfiguration().getAppConfigurationGeneral().getPasswordRules().setAge(0);
            }
            if (customizedConfigJson.getConfiguration().getAppConfigurationGeneral().getPasswordRules().getFailedLoginsUntilLock() == null) {
                customizedConfigJson.getConfiguration().getAppConfigurationGeneral().getPasswordRules().setFailedLoginsUntilLock(0);
            }
        }
    }

    void handleTelecomExpenseManagement(Device device, String statusVal) {
        // A missing or non-numeric reset day means the feature is off. The reported usage is then
        // dropped, not accumulated.
        if (!StringUtils.isNumeric(device.getPropertyValue("TEM day of monthly reset"))) {
            LOGGER.debug("Telecom Expense Management is not configured for " + device);
            return;
        }

        int dayOfMonthlyReset = Integer.parseInt(device.getPropertyValue("TEM day of monthly reset"));

        // Non-numeric or missing values become 0, so a bad report adds nothing to the total.
        long reportedKB = NumberUtils.toLong(statusVal, 0);
        long wholePeriodKB = NumberUtils.toLong(device.getPropertyValue("TEM period value KB"), 0);
        long planThresholdMB = NumberUtils.toLong(device.getPropertyValue("TEM plan threshold MB"), 0);

        if (LOGGER.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append("TEM parameters: dayOfMonthlyReset=");
            sb.append(dayOfMonthlyReset);
            sb.append(", reportedKB=");
            sb.append(reportedKB);
            sb.append(", wholePeriodKB=");
            sb.append(wholePeriodKB);
            sb.append(", planThresholdMB=");
            sb.append(planThresholdMB);
            LOGGER.debug(sb.toString());
        }

        // do reset if needed
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("UTC").normalized());
        // Clamps the configured reset day to the length of the current month. A reset day of 31
        // becomes 30 in April. February has 29 days only in leap years.
        MonthDay monthDayOfReset = MonthDay.of(now.getMonth(), Math.min(now.toLocalDate().lengthOfMonth(), dayOfMonthlyReset));
        ZonedDateTime lastSync;
        // The last sync is converted to UTC so the midnight comparison below uses the same zone as
        // "now".
        if (device.getLastAppSyncDate() != null) {
            lastSync = ZonedDateTime.ofInstant(Instant.ofEpochMilli(device.getLastAppSyncDate().getTime()), ZoneId.of("UTC").normalized());
        } else {
            lastSync = ZonedDateTime.ofInstant(Instant.ofEpochMilli(0), ZoneId.of("UTC").normalized());
        }
        // Resets only on the reset day itself, and only if the last app sync was before midnight
        // UTC of that day. This way several syncs on the reset day reset the counter once. A
        // device that has never synced gets the epoch as its last sync, so its first report on the
        // reset day resets.
        if (now.getMonth().equals(monthDayOfReset.getMonth()) && now.getDayOfMonth() == monthDayOfReset.getDayOfMonth() && lastSync.isBefore(now.withHour(0).withMinute(0).withSecond(0).withNano(0))) {
            LOGGER.debug("TEM reset");
            wholePeriodKB = 0;
            device.removeProperty("TEM event thrown");
        }

        // update total value
        wholePeriodKB += reportedKB;
        device.setProperty("TEM period value KB", String.valueOf(wholePeriodKB), DevicePropertyType.server);

        // throw event if needed
        if (!BooleanParser.isValueTrue(device.getPropertyValue("TEM event thrown")) && planThresholdMB > 0 && planThresholdMB <= (wholePeriodKB / 1024d)) {
            LOGGER.debug("throwing TEM alert");
            eventDataEvents.fire(EventGenerator.generateTelecomExpenseManagementThresholdExceededEvent(device));
            device.setProperty("TEM event thrown", "1", DevicePropertyType.server);
        }
    }


    /**
     * creates a compliance violation report to send back to the client
     *
     * @param device the device object to process
     * @return the report object with every single compliance violation on the device as an entry
     */
    public List<SmcAppResponseJson.ComplianceViolationJson> createComplianceViolationReport(Device device) {
        // A device with no violations gets a new empty list rather than null.
        if (CollectionUtils.isEmpty(device.getComplianceViolations())) {
            return new ArrayList<>();
        }

        List<SmcAppResponseJson.ComplianceViolationJson> violations = new ArrayList<>(device.getComplianceViolations().size());

        for (ComplianceViolation v : device.getComplianceViolations()) {
            SmcAppResponseJson.ComplianceViolationJson violation = new SmcAppResponseJson.ComplianceViolationJson();
            violation.setType(v.getType().name());
            violation.setInfo(v.getInfo());
            // The detection time is sent as epoch milliseconds in string form.
            violation.setDetected(String.valueOf(v.getInsertDate().getTime()));
            violations.add(violation);
        }

        LOGGER.debug("created compliance violation report for " + device);
        return violations;
    }

    /**
     * creates support details to send back to the client
     *
     * @param customer the customer object to get support details from
     * @return support details object
     */
    public SmcAppResponseJson.SupportJson createSupport(Customer customer) {
        SmcAppResponseJson.SupportJson support = new SmcAppResponseJson.SupportJson();
        support.setFirstName(customer.getPropertyValue("tc.firstName"));
        support.setLastName(customer.getPropertyValue("tc.lastName"));
        support.setEmail(customer.getPropertyValue("tc.email"));
        support.setAdditionalInformation(customer.getPropertyValue("tc.info"));
        support.setPhoneNumber(customer.getPropertyValue("tc.phone"));
        support.setMobileNumber(customer.getPropertyValue("tc.mobile"));

        return support;
    }

    /**
     * Applies the baidu push API key to the response if baidu push is enabled for the customer.
     *
     * Baidu push is enabled or disabled for Android only
     *
     * @param device device in focus
     * @param customer customer of the device
     * @param appResponseJson response which might be updated with the baidu key
     */
    public void applyBaiduSettings(Device device, Customer customer, AppResponseJson appResponseJson) {
        if (device.getOs().isAndroidPlatform()) {
            // The Baidu key is added only for Android devices whose customer enabled it. Otherwise
            // the response is left unchanged.
            boolean baiduEnabled = BooleanParser.isValueTrue(customer.getPropertyValue("android.baiduPushEnabled"));
            if (baiduEnabled) {
                String baiduApiKey = config.getCoreBaiduPushApiKey();
                BaiduJson baiduJson = new BaiduJson();
                baiduJson.setApiKey(baiduApiKey);
                appResponseJson.setBaidu(baiduJson);
            }
        }
    }

    /**
     * launch synchronization of client-side installed apps with server
     * 
     * @param device the device whose installed apps should be synchronized
     * @param installedAppsFromStatusData the installed apps that the device has reported
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void syncInstalledApps(Device device, List<InstalledAppJson> installedAppsFromStatusData) {

        List<InstalledApp> installedApps = new ArrayList<>();
        // A null list still synchronises, with an empty list.
        if (installedAppsFromStatusData != null) {
            LOGGER.debug("synchronizing received apps, quantity: " + installedAppsFromStatusData.size());
            for (InstalledAppJson receivedInstalledApp : installedAppsFromStatusData) {

                InstalledApp installedApp = new InstalledApp();
                installedApp.setIdentifier(receivedInstalledApp.getAppIdentifier());
                installedApp.setName(receivedInstalledApp.getAppName());

                // The version is cut to 255 characters.
                String appVersion = AdditionalStringUtils.abbreviate(receivedInstalledApp.getVersion(), 255);
                installedApp.setVersion(appVersion);

                // convert byte to kilobyte
                Long appSize = 0L;
                // Integer division rounds down, so 1023 bytes become 0 KB and 2048 bytes become 2
                // KB. A missing or zero size stays 0.
                if (receivedInstalledApp.getAppSize() != null && receivedInstalledApp.getAppSize() != 0) {
                    appSize = receivedInstalledApp.getAppSize() / 1024;
                }

                installedApp.setAppSize(appSize);
                installedApp.setStatus(receivedInstalledApp.getStatus());
                installedApps.add(installedApp);
            }
        }
        DeviceSyncTools.synchronizeInstalledApps(device, installedApps);
        LOGGER.debug("successfully synchronized installed apps for " + device);
    }
}
