/*
 * Handles two signed POST requests from managed mobile clients: a status report and a server
 * information query. For a status report, the input is checked, the device is loaded and the
 * signature is verified against it, and only then is the body parsed. The reported device facts,
 * scan results and installed apps, certificates and profiles are then merged into the device
 * entity, and enrollment or reconfigure transitions are closed. The handler then answers with
 * compliance violations, features, pending commands, apps, support contact and Knox data. A
 * statically built map of annotated pre-processor methods, invoked by reflection, turns waiting
 * transitions into commands.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.status;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
import com.dalvavio.mobilecontrol.server.clientapi.backend.DeviceSyncTools;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.BeanBase;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.ClientApiConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.ClientApiError;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.Command;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.SamsungSafeConfiguration;
import com.dalvavio.mobilecontrol.server.clientapi.backend.smsec.SecurityAppEventDataGenerator;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCheckerBean;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteria;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceInformationUpdateDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.CertificateType;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.InstalledCertificate;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ScanDetail;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ScanResult;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ThreatType;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.exception.CascadedNotRollbackedException;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.MessagingException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppRecommendedStatus;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.messaging.Messaging;
import com.dalvavio.mobilecontrol.server.commons.messaging.TriggerMessage;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.tools.SecureRandomStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertTools;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.ejb.Asynchronous;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.simpleframework.xml.Serializer;

/**
 * Bean to handle the status and server information requests of the clients.
 *
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class StatusBean extends BeanBase {

    private static final Logger LOGGER = Logger.getLogger(StatusBean.class);

    /**
     * Passed unchanged as the delay argument of the iOS trigger message built at the end of a
     * status request.
     */
    private static final int APNS_TRIGGER_DELAY = 5; // delay passed to the iOS MDM trigger message

    /**
     * Receiver of every reflective call in createCommandList; the methods in
     * TRANSITION_PREPROCESSORS were read from this type, so the injected instance must be of that
     * class or a subclass.
     */
    @Inject
    private StatusCommandPreProcessor statusCommandProcessor;

    @Inject
    private DeviceInformationUpdateDAO deviceInformationUpdateDAO;

    @Inject
    protected Event<List<EventData>> eventDataListEvents;

    /**
     * Receives each transition after its state was changed here, so the task bundle it belongs to
     * can react to the new state.
     */
    @Inject
    private TransitionStateHandler taskBundleHandler;

    /**
     * Supplies the Samsung keys for the server information response, the per-customer profile
     * encryption key and the customer server URL used in download links.
     */
    @Inject
    MdmSystemConfiguration config;

    @Inject
    private Messaging messagingService;

    @Inject
    private SecurityAppEventDataGenerator smSecEventDataGenerator;

    /**
     * Used only on Windows Phone enrollment completion, to unmanage other devices that share this
     * device's serial.
     */
    @Inject
    private DeviceDAO deviceDAO;

    @Inject
    private ComplianceCheckerBean complianceCheckerBean;

    /**
     * Handed to every updateTransitionState call so state changes emit performance events.
     */
    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Maps each transition type to the public StatusCommandPreProcessor method that builds a
     * command for it. The map is filled once per class load and is read-only afterwards.
     */
    private static final Map<TransitionType, Method> TRANSITION_PREPROCESSORS;

    static {
        // EnumMap iterates in the declaration order of TransitionType, so createCommandList builds
        // commands in that fixed order, not in reflection order.
        Map<TransitionType, Method> actualTransitonsPreProcessors = new EnumMap<>(TransitionType.class);

        // getMethods returns public methods only, inherited ones included, so a pre-processor that
        // is not public is never registered.
        for (Method m : StatusCommandPreProcessor.class.getMethods()) {
            TransitionPreProcessMethod preProcess = m.getAnnotation(TransitionPreProcessMethod.class);
            if (preProcess != null) {
                // If two methods carry the same type, the one seen later overwrites the earlier;
                // getMethods guarantees no order, so which one wins is not defined.
                actualTransitonsPreProcessors.put(preProcess.type(), m);
            }
        }

        TRANSITION_PREPROCESSORS = Collections.unmodifiableMap(actualTransitonsPreProcessors);
    }

    /**
     * Method to handle the POST status request of a client.
     *
     * @param deviceId  the expected id of the device sending the POST request
     * @param signature the signature within the http authorization header computed from the message body
     * @param data      the message body containing the {@link StatusData} to process
     * @return a response containing {@link StatusResponse} to be processed by the client
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response handlePostStatusRequest(Long deviceId, String signature, byte[] data) throws ClientApiOperationException {
        // The order matters: the signature check needs the loaded device, and the body is parsed
        // only after it was verified against that device's data.
        validateInput(deviceId, signature, data);
        Device device = loadDevice(deviceId);
        validateSignature(device, data, signature);
        StatusData statusData = parseStatusData(data, device);
        LOGGER.debug("validated and parsed post status request of " + device);

        // Read once here and reused for the app list, support section and Knox section at the end.
        Customer customer = device.getDeviceGroup().getCustomer();

        // Held back rather than stored as a property; createKnox compares it with the hash of the
        // current license key to decide whether the key must be sent again.
        String knoxPremiumKeyChecksumDevice = null;

        if (statusData.getDeviceInformation() != null) {
            // Keys are matched case-insensitively, so "ROOT_STATUS" and "root_status" both map to
            // "Root status". MAC and MEID keys go through DeviceUtils without an explicit property
            // type; unknown keys are stored under their own name as device properties.
            for (Map.Entry<String, String> entry : statusData.getDeviceInformation().entrySet()) {
                if (DeviceUtils.isMacAddressKey(entry.getKey())) {
                    DeviceUtils.setProperty(device, entry.getKey(), entry.getValue());
                } else if ("root_status".equalsIgnoreCase(entry.getKey())) {
                    device.setProperty("Root status", entry.getValue(), DevicePropertyType.device);
                } else if ("side_loading_allowed".equalsIgnoreCase(entry.getKey())) {
                    device.setProperty("Install non-market apps", entry.getValue(), DevicePropertyType.device);
                } else if ("adb_enabled".equalsIgnoreCase(entry.getKey())) {
                    device.setProperty("Android Debug Bridge enabled", entry.getValue(), DevicePropertyType.device);
                } else if ("location".equalsIgnoreCase(entry.getKey())) {
                    // Stores the server time in epoch milliseconds whenever a location arrives, so
                    // the age of the location can be judged later independently of the device
                    // clock.
                    device.setProperty("locationSyncDate", String.valueOf(new Date().getTime()), DevicePropertyType.device);
                    //update all device properties of type device with the information sent in status postbody
                    device.setProperty(entry.getKey(), entry.getValue(), DevicePropertyType.device);
                } else if ("knox_premium_license_key_checksum".equalsIgnoreCase(entry.getKey())) {
                    // Intentionally not written to the device; see createKnox.
                    knoxPremiumKeyChecksumDevice = entry.getValue();
                } else if ("env_activesyncID".equalsIgnoreCase(entry.getKey())) {
                    // The two ActiveSync IDs are stored as custom properties, unlike the other
                    // entries, which are device properties.
                    device.setProperty("ActiveSync ID", entry.getValue(), DevicePropertyType.custom);
                } else if ("env_activesyncID_knox".equalsIgnoreCase(entry.getKey())) {
                    device.setProperty("ActiveSync ID KNOX", entry.getValue(), DevicePropertyType.custom);
                } else if (DeviceUtils.isMeidOrEmeidKey(entry.getKey())) {
                    DeviceUtils.setProperty(device, entry.getKey(), entry.getValue());
                } else {
                    DeviceUtils.setProperty(device, entry.getKey(), entry.getValue(), DevicePropertyType.device);
                }
            }
        }

        LOGGER.debug("updated device information of " + device);

        // Every entry is stored with a "smc_app." prefix, for example key "version" becomes
        // property "smc_app.version", so app data cannot collide with the device information keys
        // above.
        for (Map.Entry<String, String> entry : statusData.getSmcAppInformation().entrySet()) {
            String key = "smc_app.";
            key = key.concat(entry.getKey());
            //update all smc app properties of type device with the information sent in status postbody
            device.setProperty(key, entry.getValue(), DevicePropertyType.device);
        }

        LOGGER.debug("updated smc app information of " + device);

        // A null scan result leaves the stored scan result untouched.
        handleScanResult(device, statusData.getScanResult());

        // The APNS token is stored before the state check, so even a wiped or decommissioned
        // device updates its token before the request is rejected.
        if (device.getOs().isIosPlatform() && statusData.getApns() != null) {
            device.setProperty("APNS Device Token", statusData.getApns().getDeviceToken(), DevicePropertyType.device);

            if (ManagedState.decommissioned.equals(device.getManagedState()) || ManagedState.wiped.equals(device.getManagedState())) {
                // The rejection still uses HTTP 200; the client tells it apart by the
                // device-not-found error body.
                Response response = Response.ok(ClientApiError.buildDeviceNotFound(), "application/json").build();
                throw new ClientApiOperationException(
                        "device with id " + deviceId + " seems to be wiped or decommissioned, so status request is not valid",
                        response);
            }
        }

        // All Android handling, including the managed state and the installed app, certificate and
        // profile sync, runs only when the client also sent GCM data.
        if (device.getOs().isAndroidPlatform() && statusData.getGcm() != null) {
            device.setProperty("GCM Registration ID", statusData.getGcm().getRegistrationId(), DevicePropertyType.device);
            device.setProperty("GCM Registration Status", statusData.getGcm().getRegistrationStatus(), DevicePropertyType.device);

            // The managed state follows the client's own report on every request, so a device can
            // fall back to notManaged.
            device.setManagedState(statusData.isFullyManaged() ? ManagedState.managed : ManagedState.notManaged);

            // A managed device drops any earlier unmanaged reason; a notManaged device without
            // reasons keeps its earlier value.
            if (device.getManagedState().equals(ManagedState.managed) && device.getPropertyValue("unmanaged_reason") != null) {
                device.removeProperty("unmanaged_reason");
            } else if (device.getManagedState().equals(ManagedState.notManaged) && statusData.getUnmanagedReason() != null) {
                // if the unmanaged reason is set, then convert them to a regular property with a comma as a seperator
                StringBuilder stringBuilder = new StringBuilder();
                // Builds a comma-joined list; reasons ["a","b"] give "a,b," and the trailing comma
                // is then removed to give "a,b". An empty list yields an empty string.
                for (String unmanagedReason : statusData.getUnmanagedReason()) {
                    stringBuilder.append(unmanagedReason);
                    stringBuilder.append(",");
                }

                // Guards the delete so an empty reason list does not remove a character from an
                // empty builder.
                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }

                device.setProperty("unmanaged_reason", stringBuilder.toString(), DevicePropertyType.device);
            }

            // An open enroll transition is completed only once the device reports itself fully
            // managed; until then it stays open for later requests.
            Transition activeTransition = findActiveTransition(device, TransitionType.enroll);
            if (activeTransition != null && device.getManagedState().equals(ManagedState.managed)) {
                activeTransition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
                if (DeviceUtils.isActiveSyncIdReset(device)) {
                    device.setProperty("ActiveSync ID", StringUtils.EMPTY, DevicePropertyType.custom);
                }
                // Called after the state update so the handler sees the successful result.
                taskBundleHandler.handleTransitionState(activeTransition);
            }

            String modelName = device.getPropertyValue("build_model");
            String deviceName = device.getPropertyValue("build_device");
            String manufacturer = device.getPropertyValue("build_manufacturer");

            // All three build values must be present; for example device "Dev" and model "M1" give
            // the normalized model "dev/m1" with a lowercase manufacturer.
            if (modelName != null && manufacturer != null && deviceName != null) {
                String modelNormalized = deviceName.toLowerCase() + "/" + modelName.toLowerCase();
                String manufacturerNormalized = manufacturer.toLowerCase();
                device.setProperty("ModelMapperModel", modelNormalized, DevicePropertyType.server);
                device.setProperty("ModelMapperManufacturer", manufacturerNormalized, DevicePropertyType.server);
                deviceInformationUpdateDAO.updateModelName(device, manufacturerNormalized, modelNormalized);
            }

            String osVersion = device.getPropertyValue("build_version_release");
            if (osVersion != null) {
                // The release string is passed with the prefix "Android" to the DAO, which updates
                // the device OS record.
                updateDeviceOs(device, osVersion, "Android");
            }

            // These three syncs replace the stored collections with what the client sent in this
            // request, using the converted lists built below.
            syncInstalledApps(device, statusData.getInstalledApps());

            syncInstalledCertificates(device, statusData.getInstalledCertificates());

            syncInstalledProfiles(device, statusData.getInstalledProfiles());

        } else if (device.getOs().isWinPhonePlatform()) {

            // Windows Phone devices count as enrolled only after the bootstrap flag is true;
            // before that no transition or state change happens.
            if (BooleanParser.isValueTrue(device.getPropertyValue("OmaDmBootstrapped"))) {
                Transition activeTransition = findActiveTransition(device, TransitionType.enroll);
                if (activeTransition != null) {
                    activeTransition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
                    taskBundleHandler.handleTransitionState(activeTransition);
                    // Runs only when an enroll transition was actually completed, so repeated
                    // status requests do not unmanage other devices again.
                    deviceDAO.unmanageDevicesWithSameSerial(device, "system");
                }

                // Handle reconfigure transition
                handleReconfigureSmcAppTransition(device);

                // Set after handleReconfigureSmcAppTransition, which requires a managed state, so
                // a reconfigure transition is only closed if the device was already managed when
                // the request arrived.
                device.setManagedState(ManagedState.managed);
            }

        } else if (device.getOs().isIosPlatform() && BooleanParser.isValueTrue(device.getPropertyValue("iOS auto enrolled device needs smc app"))) {
            // an auto enrolled iOS device that was waiting for the SMC app is now managed
            LOGGER.debug("auto enrolled " + device + " is now managed");
            // Handle reconfigure transition
            handleReconfigureSmcAppTransition(device);
            // As on Windows Phone, the reconfigure check above ran before this line, so it only
            // acts if the device was already managed on entry.
            device.setManagedState(ManagedState.managed);
            // clean up properties
            device.removeProperty("iOS auto enrolled device needs smc app");
        } else if (device.getOs().isIosPlatform()) {
            // Handle reconfigure transition
            handleReconfigureSmcAppTransition(device);
        }

        // Both dates are set on every successful status request, whatever the platform or managed
        // state.
        device.setLastSeenDate(new Date());
        device.setLastAppSyncDate(new Date());

        // Runs after all device data was updated and before the report is built, so the returned
        // violations reflect this request's data.
        complianceCheckerBean.checkDeviceCompliance(device);

        StatusResponse statusResponse = new StatusResponse();
        statusResponse.setComplianceViolations(createComplianceViolationReport(device));
        statusResponse.setFeatures(createFeatureList(device));
        statusResponse.setSupportedApiVersions(ClientApiConstants.SUPPORTED_API_VERSIONS);
        // Commands and apps are only offered to managed devices; for others both response fields
        // stay unset.
        if (ManagedState.managed.equals(device.getManagedState())) {
            statusResponse.setCommands(createCommandList(device));
            statusResponse.setApps(createApplicationList(customer, device));
        }
        statusResponse.setSupport(createSupport(customer));
        // Null when no Knox section needs to be sent; see createKnox.
        statusResponse.setKnox(createKnox(customer, device, knoxPremiumKeyChecksumDevice));

        // The next trigger time is computed from now, and the last-trigger property is reset to
        // "0" because the client has just synced.
        scheduleNextMdmAppSyncTrigger(device);
        // reset last sync trigger timestamp
        device.setProperty("Last MDM App Sync Trigger", "0", DevicePropertyType.server);

        // only trigger by apns on iOS devices if no command is available!
        if (device.getOs().isIosPlatform() && statusResponse.getCommands() == null && DeviceUtils.isAPNSDataAvailable(device)) {
            // The check tests for null, so an empty list returned by createCommandList counts as
            // having commands and no APNS trigger is sent, whereas the Windows Phone check below
            // treats an empty list like null.
            sendTriggerMessage(TriggerMessage.buildIosMdmTriggerMessage(device.getDeviceId(), APNS_TRIGGER_DELAY, true), device);
        }

        // only trigger by wns on windows phone devices if no command is available!
        if (device.getOs().isWinPhonePlatform() && CollectionUtils.isEmpty(statusResponse.getCommands()) && DeviceUtils.isWNSDataAvailable(device)) {
            triggerSmcViaWns(device);
        }

        // Called last so the management type is derived from the final managed state and
        // properties of this request.
        DeviceUtils.refreshManagementType(device);
        LOGGER.debug("Status request processed for " + device);

        return Response.ok(statusResponse, "application/json").build();
    }

    /**
     * This method triggers the smc via wns.
     *
     * @param device to be triggered
     */
    @Asynchronous
    public void triggerSmcViaWns(Device device) {
        // Builds a Windows MDM trigger from the device id only; delivery goes through
        // sendTriggerMessage, which swallows messaging errors.
        TriggerMessage triggerMessage = TriggerMessage.buildWindowsMdmTriggerMessage(device.getDeviceId());
        sendTriggerMessage(triggerMessage, device);
    }

    /**
     * Failures are logged and not rethrown, so a trigger that cannot be queued never fails the
     * status request that caused it.
     */
    private void sendTriggerMessage(TriggerMessage triggerMessage, Device device) {
        try {
            messagingService.sendTriggerMessage(triggerMessage);
        } catch (MessagingException e) {
            LOGGER.error(String.format("%s: %s", "could not send " + triggerMessage + " to worker for " + device, e.getMessage()));
            // The stack trace is only logged at debug level; the error line carries just the
            // message.
            LOGGER.debug("Stacktrace of caught error", e);
        }
    }

    /**
     * Completes an open reconfigure transition only for a managed device and hands it on; for
     * other devices the transition stays open.
     */
    private void handleReconfigureSmcAppTransition(Device device) {
        Transition reconfigureTransition = findActiveTransition(device, TransitionType.reconfigure_smc_app);
        if (reconfigureTransition != null && device.getManagedState().equals(ManagedState.managed)) {
            reconfigureTransition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
            taskBundleHandler.handleTransitionState(reconfigureTransition);
        }
    }

    /**
     * Method to handle the POST server information request of a client.
     *
     * @param deviceId  the expected id of the device sending the POST request
     * @param signature the signature within the http authorization header computed from the message body
     * @param data      the message body to process
     * @return a response containing {@link ServerInformationResponse} to be processed by the client
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response handlePostServerInformationRequest(Long deviceId, String signature, byte[] data) throws ClientApiOperationException {
        // Same validation sequence as the status request: check input, load device, then verify
        // the signature before the body is used.
        validateInput(deviceId, signature, data);
        Device device = loadDevice(deviceId);
        validateSignature(device, data, signature);
        LOGGER.debug("validated and parsed server information post request of " + device);

        // The body is parsed after the signature check; its content does not influence the
        // response built below.
        parseServerInformationData(data, device);


        ServerInformationResponse serverInformationResponse = new ServerInformationResponse();

        // Only Android devices receive the Samsung configuration; other platforms get an empty
        // response object.
        if (device.getOs().isAndroidPlatform()) {
            SamsungSafeConfiguration samsungSafeConfiguration = new SamsungSafeConfiguration();
            samsungSafeConfiguration.setLicenseKey(config.getCoreSamsungSafeVendorKey());
            samsungSafeConfiguration.setKpeStandardKey(config.getCoreSamsungKpeStandardKey());
            samsungSafeConfiguration.setKpeBackwardsCompatibleKey(config.getCoreSamsungKpeBackwardsCompatibleKey());
            serverInformationResponse.setSamsungSafeConfiguration(samsungSafeConfiguration);
            LOGGER.debug("successfully created server information response including Samsung save configuration for " + device);
        }

        LOGGER.debug("Server information request processed for " + device);

        return Response.ok(serverInformationResponse, "application/json").build();
    }

    /**
     * Rewrites the stored scan result from the client's report and fires events for the
     * differences between the old and the new state.
     */
    private void handleScanResult(Device device, StatusData.ScanResult scanResultReq) throws ClientApiOperationException {
        LOGGER.debug("handleScanResult()");
        if (scanResultReq != null) {
            List<StatusData.ScanDetail> scanDetailsReq = scanResultReq.getScanDetails();
            // On the first report there is no stored result, so oldResult stays null and the event
            // generator receives null as the previous state.
            ScanResult scanResult = device.getScanResult();
            ScanResult oldResult = null;

            // create a new ScanResult object if there has not been one at this device
            if (scanResult == null) {
                scanResult = new ScanResult();
                device.setScanResult(scanResult);
            } else {
                // lazy loading of the scan details set
                scanResult.getScanDetails().size();

                // backup the scan result and scan details of the current scan before
                oldResult = SerializationUtils.clone(scanResult);
            }

            scanResult.setScanDate(scanResultReq.getScanDate());
            scanResult.setSuspiciousCount(scanResultReq.getSuspiciousCount());
            scanResult.setMaliciousCount(scanResultReq.getMaliciousCount());
            scanResult.setPuaCount(scanResultReq.getPuaCount());
            scanResult.setLowReputationCount(scanResultReq.getLowReputationCount());
            // mark low rep app and pua detection as enabled
            scanResult.getScanSettings().setLowRepAppDetectionEnabled(true);
            scanResult.getScanSettings().setPuaDetectionEnabled(true);

            // reuse / create the scan details set
            Set<ScanDetail> scanDetails = scanResult.getScanDetails();
            // The existing set instance is cleared and refilled instead of being replaced, so the
            // old details are discarded and only this report's findings remain.
            if (scanDetails == null) {
                scanDetails = new HashSet<>();
            } else {
                scanDetails.clear();
            }

            // copy all delivered findings into scan detail object.
            if (CollectionUtils.isNotEmpty(scanDetailsReq)) {
                for (StatusData.ScanDetail scanDetailReq : scanDetailsReq) {
                    ScanDetail scanDetail = new ScanDetail();

                    scanDetail.setName(scanDetailReq.getName());
                    scanDetail.setIdentifier(scanDetailReq.getIdentifier());
                    scanDetail.setVersion(scanDetailReq.getVersion());
                    scanDetail.setThreatName(scanDetailReq.getThreatName());
                    scanDetail.setThreatId(scanDetailReq.getThreatId());

                    // convert string to enum ThreatType
                    ThreatType threatType = ThreatType.unknown;
                    // Mapping of the client strings: "threat", "suspicious", "pua" and "low_rep";
                    // any other value, null included, is stored as unknown and logged as an error.
                    if ("threat".equals(scanDetailReq.getThreatType())) {
                        threatType = ThreatType.threat;
                    } else if ("suspicious".equals(scanDetailReq.getThreatType())) {
                        threatType = ThreatType.suspicious;
                    } else if ("pua".equals(scanDetailReq.getThreatType())) {
                        threatType = ThreatType.pua;
                    } else if ("low_rep".equals(scanDetailReq.getThreatType())) {
                        threatType = ThreatType.lowrep;
                    } else {
                        LOGGER.error("delivered threat type is unknown, that should not happen.");
                    }
                    scanDetail.setThreatType(threatType);

                    scanDetail.setThreatLink(scanDetailReq.getThreatLink());
                    scanDetails.add(scanDetail);
                    // Links each detail back to its parent result so the relation is set from both
                    // sides.
                    scanDetail.setScanResult(scanResult);
                }
            }
            scanResult.setScanDetails(scanDetails);

            // Called after the new result is complete, so the generator compares the full old
            // snapshot with the full new state.
            detectSmSecStatusChangesAndPostEvents(oldResult, scanResult, device);

            LOGGER.debug("successfully updated scan result for " + device);
        }
    }

    /**
     * Generates the event data objects to be created for the delivered smsec status information and fires the events so that
     * they will be processed.
     *
     * @param oldResult previous scan result and scan details (serialized clone), or null if there was none
     * @param newResult scan result including the newly processed scan detail objects
     * @param device    the device, the new result corresponds to.
     */
    void detectSmSecStatusChangesAndPostEvents(ScanResult oldResult, ScanResult newResult, Device device) throws ClientApiOperationException {
        // Events are fired one by one on eventDataEvents; an empty difference list fires nothing.
        List<EventData> eventDataList = smSecEventDataGenerator.generateDifferenceEventData(oldResult, newResult, device);

        for (EventData eventData : eventDataList) {
            eventDataEvents.fire(eventData);
        }
    }

    /**
     * Converts the reported apps into InstalledApp entities and replaces the device's installed
     * apps with them; a null list syncs an empty list.
     */
    private void syncInstalledApps(Device device, List<StatusData.InstalledApp> installedAppsFromStatusData) {
        LOGGER.debug("syncInstalledApps()");
        List<InstalledApp> installedApps = new ArrayList<>();
        // converting StatusData.InstalledApp representation to the ORM entities
        if (installedAppsFromStatusData != null) {
            LOGGER.debug("synchronizing received apps, quantity: " + installedAppsFromStatusData.size());
            for (StatusData.InstalledApp receivedInstalledApp : installedAppsFromStatusData) {
                InstalledApp installedApp = new InstalledApp();
                installedApp.setIdentifier(receivedInstalledApp.getAppIdentifier());
                installedApp.setName(receivedInstalledApp.getAppName());
                installedApp.setVersion(receivedInstalledApp.getVersion());

                // convert byte to KB
                // keeps 0 if appsize is 0 or null
                Long appSize = 0L;
                // Sizes arrive in bytes and are stored in KB by integer division, for example 5000
                // bytes become 4 and 1023 bytes become 0.
                if (receivedInstalledApp.getAppSize() != null && receivedInstalledApp.getAppSize().longValue() != 0L) {
                    appSize = receivedInstalledApp.getAppSize() / 1024L;
                }
                installedApp.setAppSize(appSize);

                installedApp.setStatus(receivedInstalledApp.getStatus());
                installedApps.add(installedApp);
            }
        }
        // synchronize the installed apps of the device
        DeviceSyncTools.synchronizeInstalledApps(device, installedApps);
        LOGGER.debug("successfully synchronized installed apps for " + device);
    }

    /**
     * Parses each reported certificate, derives its stored fields and replaces the device's
     * certificates with the successfully parsed ones.
     */
    private void syncInstalledCertificates(Device device, List<StatusData.InstalledCertificate> installedCertsFromStatusData)
            throws ClientApiOperationException {
        LOGGER.debug("syncInstalledCertificates()");
        List<InstalledCertificate> installedCertificates = new ArrayList<>();
        // converting StatusData.InstalledCertificate representation to the ORM entities
        if (installedCertsFromStatusData != null) {
            LOGGER.debug("synchronizing received certificates, quantity: " + installedCertsFromStatusData.size());
            for (StatusData.InstalledCertificate receivedInstalledCertificate : installedCertsFromStatusData) {
                try {
                    X509Certificate cert = (X509Certificate) CertTools.getCertFromByteArray(receivedInstalledCertificate.getCertificateInformation());
                    InstalledCertificate installedCert = new InstalledCertificate();
                    // The fingerprint is the lowercase hex SHA-256 of the DER encoding, so the
                    // same certificate always yields the same 64-character value.
                    installedCert.setFingerprint(DigestUtils.sha256Hex(cert.getEncoded()));
                    installedCert.setSubjectDN(cert.getSubjectX500Principal().toString());
                    installedCert.setIssuerDN(cert.getIssuerX500Principal().toString());
                    installedCert.setValidFrom(cert.getNotBefore());
                    installedCert.setValidTo(cert.getNotAfter());
                    // The DER form is stored Base64 encoded alongside the derived fields.
                    installedCert.setX509Data(Base64.encodeBase64String(cert.getEncoded()));
                    installedCert.setCommonName(CertTools.getSubjectCommonName(cert));
                    // Anything that CertTools does not classify as an identity certificate is
                    // stored as a root certificate.
                    if (CertTools.isIdentityCertificate(cert)) {
                        installedCert.setCertificateType(CertificateType.identity);
                    } else {
                        installedCert.setCertificateType(CertificateType.root);
                    }
                    installedCertificates.add(installedCert);
                } catch (Exception e) {
                    String error = "could not sync delivered certificate for " + device;
                    LOGGER.error(error, e);
                }
            }
        }
        DeviceSyncTools.synchronizeInstalledCertificates(device, installedCertificates);
        LOGGER.debug("successfully synchronized installed certificates for " + device);
    }

    /**
     * Parses each reported profile, stores its raw payload encrypted with a customer-specific key,
     * and replaces the device's installed profiles with the results.
     */
    private void syncInstalledProfiles(Device device, List<StatusData.InstalledProfile> installedProfilesFromStatusData)
            throws ClientApiOperationException {
        LOGGER.debug("syncInstalledProfiles()");
        List<InstalledProfile> installedProfiles = new ArrayList<>();
        // converting StatusData.InstalledProfile representation to the ORM entities
        if (installedProfilesFromStatusData != null) {
            // One serializer and one key are created for the whole list instead of per profile.
            Serializer serializer = new SafePersister();

            Customer customer = device.getDeviceGroup().getCustomer();
            byte[] encryptionKey = config.generateCustomerSpecificKey(customer.getCustomerId());

            LOGGER.debug("synchronizing received profiles, quantity: " + installedProfilesFromStatusData.size());
            for (StatusData.InstalledProfile receivedInstalledProfile : installedProfilesFromStatusData) {
                try {
                    SMCProfile smcProfile = null;
                    try {
                        smcProfile = serializer.read(SMCProfile.class,
                                new ByteArrayInputStream(receivedInstalledProfile.getProfile()));
                        // The payload is encrypted before the metadata is read, so a profile that
                        // parses but cannot be encrypted is skipped entirely.
                        String encryptedAndEncodedProfile = AES.encryptAndEncode(receivedInstalledProfile.getProfile(),
                                encryptionKey);

                        //set default values for profiles which do not have any meta data values set.
                        String description = StringUtils.EMPTY;
                        String version = StringUtils.EMPTY;
                        // Missing metadata or a missing parameter leaves the field at the empty
                        // default instead of failing the profile.
                        if (smcProfile.getMeta() != null && smcProfile.getMeta().getParameter("description") != null) {
                            description = smcProfile.getMeta().getParameter("description").getValue();
                        }
                        if (smcProfile.getMeta() != null && smcProfile.getMeta().getParameter("version") != null) {
                            version = smcProfile.getMeta().getParameter("version").getValue();
                        }

                        InstalledProfile installedProfile = new InstalledProfile();
                        installedProfile.setName(smcProfile.getName());
                        installedProfile.setDescription(description);
                        installedProfile.setIdentifier(smcProfile.getIdentifier());
                        installedProfile.setUuid(smcProfile.getUuid());
                        // Every profile reported by the client is recorded as managed and linked
                        // to this device.
                        installedProfile.setIsManaged(true);
                        installedProfile.setPayload(encryptedAndEncodedProfile);
                        installedProfile.setVersion(version);
                        installedProfile.setContainerProfile(smcProfile.getIsContainerProfile());
                        installedProfile.setDevice(device);
                        installedProfiles.add(installedProfile);
                    } catch (EncryptionException e) {
                        String error = "could not encrypt android profile payload for android profile with uuid ";
                        if (smcProfile != null) {
                            error = error.concat(smcProfile.getUuid());
                        }
                        LOGGER.error(error, e);
                    } catch (Exception e) {
                        String error = "delivered profile payload could not be parsed";
                        LOGGER.error(error);
                    }
                } catch (Exception e) {
                    String error = "could not sync delivered profile " + receivedInstalledProfile + " for " + device;
                    LOGGER.error(error, e);
                }
            }

            // The key buffer is zeroed after the loop so it does not stay in memory longer than
            // needed.
            CommonUtilities.clearByteArrays(new byte[][]{encryptionKey});
        }
        // Runs even when the client sent no profiles, with an empty list.
        DeviceSyncTools.synchronizeInstalledProfiles(device, installedProfiles);
        LOGGER.debug("successfully synchronized installed profiles for " + device);
    }

    private void updateDeviceOs(Device device, String version, String osPrefix) {
        LOGGER.debug("updateDeviceOs()");
        deviceInformationUpdateDAO.updateDeviceOs(device, version, osPrefix);
        LOGGER.debug("OS information updated for " + device);
    }

    /**
     * Returns an empty list, never null, when the device has no violations, so the response always
     * carries the field.
     */
    private List<StatusResponse.ComplianceViolation> createComplianceViolationReport(Device device) {
        LOGGER.debug("createComplianceViolationReport()");
        if (CollectionUtils.isEmpty(device.getComplianceViolations())) {
            return new ArrayList<>();
        }

        List<StatusResponse.ComplianceViolation> violations = new ArrayList<>(device.getComplianceViolations().size());
        for (ComplianceViolation v : device.getComplianceViolations()) {
            // Each violation carries its type name, info text and insert date as epoch
            // milliseconds in string form.
            StatusResponse.ComplianceViolation violation = new StatusResponse.ComplianceViolation(v.getType().name(), v.getInfo(),
                    String.valueOf(v.getInsertDate().getTime()));
            violations.add(violation);
        }
        LOGGER.debug("created compliance violation report for " + device);
        return violations;
    }

    /**
     * Three features are always listed; managed devices get three more, plus "locate" when the
     * customer allows it.
     */
    private List<String> createFeatureList(Device device) {
        LOGGER.debug("createFeatureList()");
        List<String> features = new ArrayList<>();

        features.add("support");
        features.add("messages");
        features.add("compliance_violations");

        Customer customer = device.getDeviceGroup().getCustomer();

        // Either customer property being true enables locate; both are read even for devices that
        // are not managed.
        boolean locateForAdminAllowed = BooleanParser.isValueTrue(customer.getPropertyValue("general.allowAdminLocate")) ||
                BooleanParser.isValueTrue(customer.getPropertyValue("general.locate"));

        if (ManagedState.managed.equals(device.getManagedState())) {
            features.add("enterprise_apps");
            features.add("app_protection");
            features.add("app_control");

            if (locateForAdminAllowed) {
                features.add("locate");
            }
        }
        LOGGER.debug("created feature list for " + device);
        return features;
    }

    /**
     * Returns null when Knox is not available, the customer has no license key, or the device
     * already holds the current key; otherwise it returns the key encrypted for the device.
     */
    private StatusResponse.Knox createKnox(Customer customer, Device device, String knoxPremiumKeyChecksumDevice) throws ClientApiOperationException {
        LOGGER.debug("createKnox()");
        StatusResponse.Knox knox = null;

        if (DeviceUtils.isKnoxAvailable(device)) {
            String knoxPremiumKey = customer.getPropertyValue("samsung.knox.licenseKey");

            if (knoxPremiumKey != null) {
                // Only the hash of the key is compared; the device reports the SHA-256 hex of the
                // key it holds, so a matching hash means it already has the current key.
                String knoxPremiumKeyChecksumCurrent = DigestUtils.sha256Hex(knoxPremiumKey);

                // if the device delivered no checksum or a different one, then send the encrypted license key
                // in the knox section of the response
                if (knoxPremiumKeyChecksumDevice == null || !knoxPremiumKeyChecksumDevice.equals(knoxPremiumKeyChecksumCurrent)) {

                    // The key is encrypted with the public key of the device's client certificate,
                    // so only the holder of the matching private key can read it.
                    Certificate clientCert = loadClientCertificate(device);
                    byte[] knoxPremiumKeyEncrypted;
                    try {
                        // RSA with PKCS#1 v1.5 padding from the BC provider; a 2048-bit key can
                        // carry at most 245 bytes of key text this way.
                        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
                        cipher.init(Cipher.ENCRYPT_MODE, clientCert.getPublicKey());
                        knoxPremiumKeyEncrypted = cipher.doFinal(knoxPremiumKey.getBytes(StandardCharsets.UTF_8));
                    } catch (NoSuchAlgorithmException | NoSuchProviderException | NoSuchPaddingException | InvalidKeyException e) {
                        String error = "could not create \"RSA/ECB/PKCS1Padding\" cipher";
                        LOGGER.error(error, e);
                        Response response = Response.ok(ClientApiError.buildInternalServerError(), "application/json").build();
                        throw new ClientApiOperationException(error, response);
                    } catch (Exception e) {
                        String error = "could not encrypt knox premium license key for device: " + device;
                        LOGGER.error(error, e);
                        Response response = Response.ok(ClientApiError.buildUnauthorized(), "application/json").build();
                        throw new ClientApiOperationException(error, response);
                    }
                    knox = new StatusResponse.Knox();
                    knox.setPremiumLicenseKey(knoxPremiumKeyEncrypted);
                }
                LOGGER.debug("created Knox section for " + device);
            }
        }
        return knox;
    }

    /**
     * Copies the customer's support contact properties into the response; missing properties stay
     * null in the section.
     */
    private StatusResponse.Support createSupport(Customer customer) {
        LOGGER.debug("createSupport()");
        StatusResponse.Support support = new StatusResponse.Support();
        support.setFirstName(customer.getPropertyValue("tc.firstName"));
        support.setLastName(customer.getPropertyValue("tc.lastName"));
        support.setEmail(customer.getPropertyValue("tc.email"));
        support.setAdditionalInformation(customer.getPropertyValue("tc.info"));
        support.setPhoneNumber(customer.getPropertyValue("tc.phone"));
        support.setMobileNumber(customer.getPropertyValue("tc.mobile"));
        return support;
    }

    /**
     * Returns null when no recommended or required app matches the device platform, otherwise one
     * entry per such app with a download link.
     */
    private List<StatusResponse.Application> createApplicationList(Customer customer, Device device) {
        LOGGER.debug("createApplicationList()");
        List<StatusResponse.Application> returner = null;

        // create a new security token and store it at the device properties
        String securityToken = generateSecurityTokenForDownload();
        device.setProperty("appDownloadSecurtiyToken", securityToken, DevicePropertyType.server);

        Set<App> result = device.getDeviceGroup().getRecommendedApps();
        String customerFqdn = config.getCustomerizedServerUrl(customer.getPropertyValue("core.ServerFqdn"));
        for (App app : result) {

            // Apps for other platforms are skipped before their status is even determined.
            if (!ManagedObjectUtils.getOsPlatform(app).equals(device.getOs().getPlatform())) {
                continue;
            }

            AppRecommendedStatus recommendedStatus = ManagedObjectUtils.determineAppRecommendedStatus(app);

            // Only the four recommended and required statuses qualify; the list is created lazily
            // on the first match.
            if (AppRecommendedStatus.recommended.equals(recommendedStatus)
                    || AppRecommendedStatus.recommended_managed.equals(recommendedStatus)
                    || AppRecommendedStatus.required.equals(recommendedStatus)
                    || AppRecommendedStatus.required_managed.equals(recommendedStatus)) {

                if (returner == null) {
                    returner = new ArrayList<>();
                }

                StatusResponse.Application applicationForResult = new StatusResponse.Application();
                applicationForResult.setName(app.getName());
                applicationForResult.setDescription(app.getDescription());
                applicationForResult.setVersion(app.getVersion());
                applicationForResult.setRecommended(AppRecommendedStatus.recommended.equals(recommendedStatus) ||
                        AppRecommendedStatus.recommended_managed.equals(recommendedStatus));
                applicationForResult.setRequired(AppRecommendedStatus.required.equals(recommendedStatus) ||
                        AppRecommendedStatus.required_managed.equals(recommendedStatus));
                applicationForResult.setContainerApp(isContainerOnlyApp(app));

                String url;
                // Managed app statuses use the managed-app link on every platform except Windows
                // Phone, which falls through to the normal link rules.
                if ((AppRecommendedStatus.required_managed.equals(recommendedStatus) ||
                        AppRecommendedStatus.recommended_managed.equals(recommendedStatus))
                        && !device.getOs().isWinPhonePlatform()) {
                    // managed app on a non windows phone device: use the managed required app link
                    url = DownloadLinkBuilder.createLinkManagedRequiredApp(customerFqdn,
                            app.getManagedObjectId(),
                            device.getDeviceId(),
                            securityToken);
                } else {
                    // If it is an external location then use the url stored in the app instance, otherwise build the download link
                    if (StringUtils.isNotEmpty(app.getFileUrl())) {
                        // the app can be downloaded from its external location
                        url = app.getFileUrl();
                    } else {
                        // app is stored within the backend server
                        url = DownloadLinkBuilder.createLinkForDownloadApp(customerFqdn,
                                app.getManagedObjectId(),
                                device.getDeviceId(),
                                securityToken);
                    }
                }

                applicationForResult.setDownloadLink(url);
                returner.add(applicationForResult);
            }
        }
        LOGGER.debug("created recommended/required app list for " + device);
        return returner;
    }

    /**
     * 32 random decimal digits; protected so a subclass can supply a different token.
     */
    protected String generateSecurityTokenForDownload() {
        return SecureRandomStringUtils.randomNumeric(32);
    }

    /**
     * Builds the pending commands for a managed device; returns null when nothing is pending, or a
     * list that may stay empty when pre-processors produced no command.
     */
    private List<Command> createCommandList(Device device) throws ClientApiOperationException {
        LOGGER.debug("createCommandList()");
        List<Command> commandList = null;

        // The GCM unregister command always comes first, and its flag is removed at once so it is
        // sent only one time.
        if (device.getOs().isAndroidPlatform() && BooleanParser.isValueTrue(device.getPropertyValue("GCM Re-registration needed"))) {
            commandList = new ArrayList<>();
            // A fixed UUID is built from zero and a constant, so this command has the same UUID
            // every time.
            String commandUUID = new UUID(0l, StatusCommandConstants.COMMAND_GCM_UNREGISTER).toString();
            Command command = new Command();
            command.setCommand("gcmUnregister");
            command.setCommandUuid(commandUUID);
            // The reference id "ignore-results" is set on this command.
            command.setReferenceId("ignore-results");
            commandList.add(command);
            device.removeProperty("GCM Re-registration needed");
        }

        if (TRANSITION_PREPROCESSORS != null && TRANSITION_PREPROCESSORS.entrySet() != null && !TRANSITION_PREPROCESSORS.isEmpty()) {

            for (Map.Entry<TransitionType, Method> entry : TRANSITION_PREPROCESSORS.entrySet()) {

                TransitionType transitionType = entry.getKey();
                Method preProcessTransitionMethod = entry.getValue();

                // If the method is available at least to one of the platforms of the device, then there could be a transition waiting
                if (isMethodAccessibleForOsPlatform(preProcessTransitionMethod, device.getOs().getPlatform())) {

                    // Only a transition whose command was not yet sent is picked, so the same
                    // command is not created twice.
                    Transition activeTransition = findActiveCommandNotSentToTheDeviceTransition(device, transitionType);

                    if (activeTransition != null) {

                        // The list is created as soon as a waiting transition exists, even if no
                        // command results from it.
                        if (commandList == null) {
                            commandList = new ArrayList<>();
                        }

                        // There is a waiting transition which can be tried to create a command
                        try {

                            // The pre-processor may return null to send nothing; any non-Command
                            // result is treated as an error below.
                            Object resultObj = preProcessTransitionMethod.invoke(statusCommandProcessor, activeTransition, device);
                            if (resultObj != null) {
                                if (!(resultObj instanceof Command)) {
                                    throw new CascadedNotRollbackedException("preProcess method returned unexpected type");
                                }
                                commandList.add(Command.class.cast(resultObj));
                            }

                        } catch (Exception e) {
                            // Any failure, including an exception thrown inside the invoked
                            // method, marks the transition as completely failed unless it already
                            // is.
                            ExceptionConstants.handleKnownException(LOGGER, e,
                                    "could not create command for " + device + " with " + activeTransition
                                            + " and transitiontype \"" + transitionType + "\"");
                            if (!activeTransition.getStatus().equals(TransitionState.STATE_COMPLETELY_FAILED)) {
                                activeTransition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                                        TransitionErrorCodes.ERROR_INTERNAL_ERROR,
                                        "system", transitionPerformanceEvents);
                            }
                        } finally {
                            // The handler is called on every path, success or failure, so the
                            // transition's new state is always processed.
                            taskBundleHandler.handleTransitionState(activeTransition);
                        }
                    }
                }
            }
        }

        // Serializing every command to JSON is costly, so it only happens when debug logging is
        // on.
        if (LOGGER.isDebugEnabled()) {
            if (commandList != null) {
                for (Command command : commandList) {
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

    private boolean isContainerOnlyApp(App app) {
        // An app counts as container-only when its "AndroidAppContainerOnlyInstall" property
        // parses as true.
        return BooleanParser.isValueTrue(app.getPropertyValue("AndroidAppContainerOnlyInstall"));
    }

    /**
     * Stores in the device property the time, in epoch milliseconds, when the next app sync
     * trigger is due, based on the platform's max sync gap criterion.
     */
    private void scheduleNextMdmAppSyncTrigger(Device device) {
        LOGGER.debug("scheduleNextMdmAppSyncTrigger()");
        // Default offset: 24*60*60*1000 = 86,400,000 ms; the product fits in an int before being
        // widened to long.
        long offset = 1 * 24 * 60 * 60 * 1000; // 1 day

        ComplianceCriteriaSet criteriaSet;
        // Corporate devices use the corporate criteria set; every other owner value uses the
        // employee set.
        if (DeviceOwner.corporate.equals(device.getDeviceOwner())) {
            criteriaSet = device.getDeviceGroup().getCorporateComplianceCriteriaSet();
        } else {
            criteriaSet = device.getDeviceGroup().getEmployeeComplianceCriteriaSet();
        }

        ComplianceCriteria criterion = null;
        if (device.getOs().isAndroidPlatform()) {
            criterion = criteriaSet.getComplianceCriteria(ComplianceCriteriaType.general_max_client_sync_gap, OsPlatform.android);
        } else if (device.getOs().isIosPlatform()) {
            criterion = criteriaSet.getComplianceCriteria(ComplianceCriteriaType.ios_max_app_sync_gap, OsPlatform.ios);
        } else if (device.getOs().isWinPhonePlatform()) {
            criterion = criteriaSet.getComplianceCriteria(ComplianceCriteriaType.wp_max_app_sync_gap, OsPlatform.windowsphone);
        }

        // A missing value or "-1" keeps the one-day default.
        if (criterion != null && criterion.getValue() != null && !"-1".equals(criterion.getValue())) {
            try {
                long maxDiff = Long.parseLong(criterion.getValue());
                // The trigger fires at 95 percent of the allowed gap, for example a gap of
                // 86,400,000 ms gives an offset of 82,080,000 ms, so the sync happens before the
                // gap is exceeded.
                offset = (long) (maxDiff * 0.95);
            } catch (NumberFormatException e) {
                LOGGER.error("could not parse max client sync gap=\"" + criterion.getValue() + "\"");
            }
        }

        long nextMdmAppSyncTrigger = System.currentTimeMillis() + offset;
        LOGGER.debug("next scheduled app sync trigger for " + device + " is at " + new Date(nextMdmAppSyncTrigger));

        device.setProperty("Next MDM App Sync Trigger", String.valueOf(nextMdmAppSyncTrigger), DevicePropertyType.server);
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }
}
