/*
 * Processes a status report posted by the security app on an Android or iOS device and builds the
 * JSON reply. handlePostStatusRequest checks the input and signature, parses the platform-specific
 * body and updates device properties, scan results and sync timestamps. It fires enrollment, scan,
 * web filtering and man-in-the-middle events, then answers with features, support data, commands
 * and compliance violations. Mobile threat defense events are collected in an MtdEventDTO during
 * the request and fired near its end. The inherited StatusBean flow is given this bean's own
 * transition handler, command pre-processor and transition pre-processor map.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ClientApiConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ClientApiError;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ClientFeatures;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandPreProcessor;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json.ManInTheMiddleDetectionJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json.QuarantineItemJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json.QuarantineJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json.SmSecAppDataJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json.SmSecAppResponseJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json.SmSecStatusRequestAndroidJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json.SmSecStatusRequestIosJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json.SmSecStatusResponseJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json.WebFilteringJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.StatusBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.CommandJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.PushInformationJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.ServerDeviceInformationJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.StatusRequestJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.smsec.SecurityAppEventDataGenerator;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCheckerBean;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteria;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ScanDetail;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ScanResult;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ThreatType;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.exception.CascadedNotRollbackedException;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event.MTDRequestEvent;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event.MTDRequestEventTrigger;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.android.AppConfigurationContainerAndroid;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ios.AppConfigurationContainerIos;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.lang.reflect.Method;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;

/**
 * Transactions are not supported by default; only the entry point opens a new one, and the helpers
 * marked MANDATORY must run inside the transaction it started.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class SmSecBean extends StatusBean {

    // Key prefix for this app's device properties, passed to the inherited processing methods;
    // literal keys such as "smsec_app.enrolled" and "smsec_app.last_sync" use the same prefix.
    private static final String APP_INFORMATION_PREFIX = "smsec_app.";

    private static final Logger LOGGER = Logger.getLogger(SmSecBean.class);

    /**
     * Map with key = transitiontypes, value = method to be called.
     */
    final static Map<TransitionType, Method> TRANSITION_PREPROCESSORS = createTransitionPreprocessMap(SmSecCommandPreProcessor.class);

    // Returned by getTransitionStateHandler, so the inherited transition logic works through this
    // injected instance.
    @Inject
    private TransitionStateHandler transitionStateHandlerSub;

    // Serves both as the base class's command pre-processor and as the builder of the activate
    // command in createCommandList.
    @Inject
    private SmSecCommandPreProcessor smSecCommandPreProcessor;

    // Turns scan result differences, web filtering data and man-in-the-middle detections into
    // EventData lists, which this bean fires one by one.
    @Inject
    private SecurityAppEventDataGenerator securityEventDataGenerator;

    // Runs the compliance check on the device near the end of each status request, after the sync
    // properties and triggers are updated.
    @Inject
    private ComplianceCheckerBean complianceCheckerBean;

    // Runs in its own new transaction, which the MANDATORY helpers it calls depend on. The order
    // matters: identity and signature first, then parsing, then enrollment and MTD state, platform
    // data, quarantine, events, sync times, response content and compliance, and finally the
    // queued MTD events.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response handlePostStatusRequest(Long deviceId, String signature, byte[] data) throws ClientApiOperationException {
        // The input is validated and the signature is checked against the raw bytes before any
        // parsing, so an unsigned or tampered body is never interpreted.
        validateInput(deviceId, signature, data);

        Device device = loadDevice(deviceId);
        validateSignature(device, data, signature);

        // Filled by processInitialInformationForAllPlatforms; this method does not read it
        // afterwards.
        Map<String, String> informationToCheck = new HashMap<>();

        StatusRequestJson<? extends SmSecAppDataJson<? extends PushInformationJson>> statusReqJson;
        // The device's stored platform decides which JSON class parses the body. Any other
        // platform ends the request with a bad-body error response carried inside the exception.
        if (device.getOs().isAndroidPlatform()) {
            statusReqJson = parseData(data, device, SmSecStatusRequestAndroidJson.class);
        } else if (device.getOs().isIosPlatform()) {
            statusReqJson = parseData(data, device, SmSecStatusRequestIosJson.class);
        } else {
            Response response = Response.ok(ClientApiError.buildBadBodyParameter(), "application/json").build();
            String msg = "platform not supported";
            LOGGER.error(msg);
            throw new ClientApiOperationException(msg, response);
        }
        // A body that parses to null is rejected with the same bad-body error response as an
        // unsupported platform.
        if (statusReqJson == null) {
            Response response = Response.ok(ClientApiError.buildBadBodyParameter(), "application/json").build();
            String msg = "request could not be parsed";
            LOGGER.error(msg);
            throw new ClientApiOperationException(msg, response);
        }
        processInitialInformationForAllPlatforms(device, statusReqJson, informationToCheck, APP_INFORMATION_PREFIX);
        /* The enrolled state of the third party app shouldn't set if the smsec is the primary app and the status
         * request coming from smsec itself
         */
        if (!BooleanParser.isValueTrue(device.getPropertyValue("smsec_app.enrolled")) && !statusReqJson.getAppIdentifier().equals(device.getPropertyValue("primaryAppIdentifier"))) {
            eventDataEvents.fire(EventGenerator.generateEnrollmentEventData(device, "smsec", false));
        }
        // Setting the flag after the check means the event above fires at most once while the flag
        // stays true.
        device.setProperty("smsec_app.enrolled", BooleanParser.parseStringText(true), DevicePropertyType.server);

        /**
         * Handle auto Configured Device
         */
        boolean mtdEnrollEventNeeded = handleAutoConfiguredDevice(device, statusReqJson);

        // Creates the DTO that collects every MTD event of this request; it may already hold
        // delete and activate events if the AAD device id changed.
        MtdEventDTO  mtdEventDTO = handleMtdAadDeviceId(device);

        // One shared timestamp orders the scheduled events: delete at now, activate at now or
        // now+1s, enrolled at now+2s and full sync at now+3s.
        ZonedDateTime now = ZonedDateTime.now();
        /*If detection of auto configured device is happened or
          value of AAD device Id is changed
         */
       if (mtdEnrollEventNeeded || mtdEventDTO.isNeedsEnrollmentEvent()) {
            // An enrollment event is queued either when an auto-configured device became managed
            // or when the AAD device id was set or changed.
            mtdEventDTO.addEvent(new MTDRequestEvent(deviceId, device.getCustomer().getCustomerId(), MTDRequestEventTrigger.DEVICE_ENROLLED,
                    null, Date.from(now.plusSeconds(2).toInstant())));
        }
        // Only handleMtdAadDeviceId sets this flag, so a full scan sync is queued only when the
        // AAD device id was new or changed.
        if ( mtdEventDTO.isNeedsFullScanResultSyncEvent()){
            mtdEventDTO.addEvent(new MTDRequestEvent(deviceId, device.getCustomer().getCustomerId(),
                    MTDRequestEventTrigger.SCAN_RESULT_NEEDS_FULL_SYNC, null,  Date.from(now.plusSeconds(3).toInstant())));
        }

        // The casts cannot fail, because the same platform checks picked the parse class above.
        if (device.getOs().isAndroidPlatform()) {
            SmSecStatusRequestAndroidJson statusReqJsonAnd = (SmSecStatusRequestAndroidJson) statusReqJson;
            handlePostStatusRequestForAndroidSmSec(device, statusReqJsonAnd);
        } else if (device.getOs().isIosPlatform()) {
            SmSecStatusRequestIosJson statusReqJsonIos = (SmSecStatusRequestIosJson) statusReqJson;
            handlePostStatusRequestForIosSmSec(device, statusReqJsonIos);
        }

        SmSecStatusResponseJson responseJson = new SmSecStatusResponseJson();

        setAppVersion(device, statusReqJson, APP_INFORMATION_PREFIX);

        if (device.getOs().isAndroidPlatform()) {
                // Quarantine data is handled only on Android. When a full scan sync is already
                // queued, false is passed so that no SCAN_RESULTS_CHANGED event is sent as well.
                handleQuarantineStatus(device, statusReqJson.getAppData().getQuarantine(),
                        !mtdEventDTO.isNeedsFullScanResultSyncEvent());
        }

        // The value is stored as its toString form, and only when the app sent it; otherwise the
        // earlier value is left as it is.
        if (statusReqJson.getAppData().getLastVdlUpdate() != null) {
            device.setProperty("smsec_app.lastVdlUpdate", statusReqJson.getAppData().getLastVdlUpdate().toString(), DevicePropertyType.device);
        }

        //web filtering
        handleWebFilteringEvents(device, device.getCustomer(), statusReqJson.getAppData().getWebfiltering());

        //man in the middle
        handleManInTheMiddleEvents(device, device.getCustomer(), statusReqJson.getAppData().getManInTheMiddleDetection());

        // One Date serves as the epoch-millis last_sync property, the last seen date and, for iOS
        // devices managed only by this app, the last app sync date.
        Date lastSeen = new Date();
        device.setProperty("smsec_app.last_sync", String.valueOf(lastSeen.getTime()), DevicePropertyType.device);
        device.setLastSeenDate(lastSeen);

        // Interval in minutes, or null when no positive max sync gap is configured; see
        // resolveAppSyncInterval.
        String syncInterval = resolveAppSyncInterval(device, device.getCustomer());
        // This customer comes from the device group and is used for the support data and the Baidu
        // settings, while the event handlers use device.getCustomer().
        Customer customer = device.getDeviceGroup().getCustomer();

        responseJson.setDeviceManaged(true);
        responseJson.setAppIdentifier(statusReqJson.getAppIdentifier());
        responseJson.setAppResponse(new SmSecAppResponseJson());
        responseJson.getAppResponse().setFeatures(createFeatureList(device));
        responseJson.getAppResponse().setSupport(createSupport(customer));
        // The server version is sent with an "SMC " prefix, together with the device name, sync
        // interval, container lock state and the client log level set on the server.
        responseJson.getAppResponse().setServerDeviceInformation(
                new ServerDeviceInformationJson(device.getName(), syncInterval, null, "SMC " + serverInformation.getServerVersion(), getContainerLockState(device), DeviceUtils.getClientLogLevelConfiguredOnServer(device), false));

        responseJson.setSupportedApiVersions(ClientApiConstants.SUPPORTED_API_VERSIONS);

        // The management type is refreshed before it is used by the command list and by the
        // SMSEC_ONLY check below.
        DeviceUtils.refreshManagementType(device);

        // Config profile sync commands come first in the list, followed by this app's own
        // commands.
        List<CommandJson> commandList = new ArrayList<>();
        commandList.addAll(syncConfigProfiles(device));
        commandList.addAll(createCommandList(device, APP_INFORMATION_PREFIX, DeviceUtils.isSmSecPrimaryApp(device)));
        responseJson.getAppResponse().setCommands(commandList);


        if (device.getOs().isIosPlatform() && ManagementType.SMSEC_ONLY.equals(device.getManagementType())) {
            device.setLastAppSyncDate(lastSeen);
        }

        /*
         if app sync is done , resetting the app sync trigger time
         */
        scheduleNextSmSecAppSyncTrigger(device);
        // After the next trigger is scheduled, the last trigger time is reset to "0" to mark that
        // the sync has taken place.
        device.setProperty("Last SmSec App Sync Trigger", String.valueOf(0), DevicePropertyType.server);
        scheduleNextSmSecAppSilentSyncTrigger(device);

        // Compliance is checked after the sync properties are updated, so the violation report
        // built next reflects this sync.
        complianceCheckerBean.checkDeviceCompliance(device);

        responseJson.getAppResponse().setComplianceViolations(createComplianceViolationReport(device));

        applyBaiduSettings(device, customer, responseJson.getAppResponse());

        /*
         * Generate mtd events if needed
         */
        handleMtdEvents(mtdEventDTO);


        // The migrate transition is checked only when the reply carries no commands.
        if (commandList.isEmpty()) {
            centralExportRedirectService.checkAndCreateMigrateTransition(device);
        }

        LOGGER.debug("SMSEC Status request processed for " + device);
        // The reply is always HTTP 200 with the JSON body, even when commands are pending.
        return Response.ok(responseJson, "application/json").build();
    }

    // Compares the AAD device id reported for the device with the stored external device id and
    // queues MTD events for the difference. Example: aadDeviceId "A" with no stored id stores "A"
    // and queues one activate event. Stored "B" with reported "A" queues a delete for "B" and then
    // an activate. A blank or unchanged id returns an empty DTO with both flags false.
    protected MtdEventDTO  handleMtdAadDeviceId(final Device device) {
        MtdEventDTO mtdEventDTO = new MtdEventDTO();

        String aadDeviceId = device.getPropertyValue("aadDeviceId");
        String externalDeviceId = device.getPropertyValue("autoConfiguredEnrollment.externalDeviceId");
        String centralEndpointId = device.getPropertyValue("cloud.endpoint.id");
        Long deviceId = device.getDeviceId();
        Long customerId = device.getCustomer().getCustomerId();
        ZonedDateTime now = ZonedDateTime.now();

        //If aadDeviceId is there and external Aad Id is empty generate activation event
        if (StringUtils.isNotBlank(aadDeviceId) && StringUtils.isBlank(externalDeviceId)) {
            // First time an AAD id appears: the device is marked auto-configured, the id is stored
            // and activation is queued at the shared "now".
            device.setProperty("autoConfiguredEnrollment", "true", DevicePropertyType.server);
            device.setProperty("autoConfiguredEnrollment.externalDeviceId", aadDeviceId, DevicePropertyType.device);
            mtdEventDTO.addEvent(new MTDRequestEvent(deviceId, customerId, MTDRequestEventTrigger.DEVICE_ACTIVATED, null, Date.from(now.toInstant())));
            mtdEventDTO.setNeedsEnrollmentEvent(true);
            mtdEventDTO.setNeedsFullScanResultSyncEvent(true);
        } else if (StringUtils.isNotBlank(aadDeviceId) && !aadDeviceId.equals(externalDeviceId)) {
            // The id changed: the delete event carries the old external id and the Central
            // endpoint id, and activation follows one second later so it is ordered after the
            // delete.
            device.setProperty("autoConfiguredEnrollment", "true", DevicePropertyType.server);
            device.setProperty("autoConfiguredEnrollment.externalDeviceId", aadDeviceId, DevicePropertyType.device);
            mtdEventDTO.addEvent(new MTDRequestEvent(deviceId, customerId, MTDRequestEventTrigger.DEVICE_DELETED,
                    null, externalDeviceId, centralEndpointId,Date.from(now.toInstant())));
            mtdEventDTO.addEvent(new MTDRequestEvent(deviceId, customerId, MTDRequestEventTrigger.DEVICE_ACTIVATED,
                    null, Date.from(now.plusSeconds(1).toInstant())));
            mtdEventDTO.setNeedsEnrollmentEvent(true);
            mtdEventDTO.setNeedsFullScanResultSyncEvent(true);
        }

        return mtdEventDTO;
    }

    // Fires the collected events in the order they were added, each through the MTD request event
    // channel.
    protected void handleMtdEvents ( MtdEventDTO eventDto){
            eventDto.getEvents().stream().forEach(event -> mtdRequestMessageEvent.fire(event));
    }

    // Returns true only when the device is auto-configured, the report comes from the primary app
    // and the device is not yet managed. In that case it also makes the device managed and fires
    // an enrollment event.
    protected boolean handleAutoConfiguredDevice(Device device, final StatusRequestJson<? extends SmSecAppDataJson<? extends PushInformationJson>> statusReqJson){
        boolean autoConfiguredDevice = DeviceUtils.isAutoConfiguredDevice(device);
        boolean smSecPrimaryApp = statusReqJson.getAppIdentifier().equals(device.getPropertyValue("primaryAppIdentifier"));
        boolean managed = ManagedState.managed.equals(device.getManagedState());

        if (autoConfiguredDevice && smSecPrimaryApp && !managed) {
            // Other devices with the same serial are unmanaged first, with "system" as the actor,
            // before this one becomes managed.
            deviceDAO.unmanageDevicesWithSameSerial(device, "system");

            device.setManagedState(ManagedState.managed);
            // The enrollment date is stored as epoch milliseconds in a server property.
            device.setProperty("enrollmentDate", String.valueOf(System.currentTimeMillis()), DevicePropertyType.server);
            // Generate Enrollment Event
            eventDataEvents.fire(EventGenerator.generateEnrollmentEventData(device, "smsec", true));
            return true;
        } else {
            return false;
        }
    }


    // Support, compliance violations, spam protection, privacy advisor and network are added for
    // every device; Android adds scanner and web filtering. Microsoft MTD depends on the
    // customer's tenant id, and user attestation on a Central backend. Example: an iOS device of a
    // customer with no tenant id, outside Central, gets five features.
    @Override
    public List<String> createFeatureList(Device device) {
        List<String> features = new ArrayList<>();

        features.add(ClientFeatures.SUPPORT.toString());
        features.add(ClientFeatures.COMPLIANCE_VIOLATIONS.toString());
        if (device.getOs().isAndroidPlatform()) {
            features.add(ClientFeatures.SCANNER.toString());
            features.add(ClientFeatures.WEB_FILTERING.toString());
        }

        features.add(ClientFeatures.SPAM_PROTECTION.toString());
        features.add(ClientFeatures.PRIVACY_ADVISOR.toString());
        features.add(ClientFeatures.NETWORK.toString());

        Customer customer = device.getDeviceGroup().getCustomer();

        // The customer counts as provisioned for MTD as soon as the tenant id property is not
        // blank.
        boolean mtdProvisioned = StringUtils.isNotBlank(customer.getPropertyValue("microsoft.azuremtd.tenantid"));
        if (mtdProvisioned) {
            features.add(ClientFeatures.MICROSOFT_MTD.toString());
        }

        if (systemProperties.isCentralBackend()) {

            features.add(ClientFeatures.USER_ATTESTATION.toString());

        }

        LOGGER.debug("created feature list for " + device);
        return features;
    }

    // A report from the primary app first runs the primary enrolled app handling with the enroll
    // transition, then the base Android handling with enroll. A report from any other app runs
    // only the base handling, with no transition type.
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void handlePostStatusRequestForAndroidSmSec(Device device, SmSecStatusRequestAndroidJson statusReqJson) throws ClientApiOperationException {
        //If app status request is from primaryApp then check an transitions of primaryApp otherwise check an transitions of third party app.
        if (statusReqJson.getAppIdentifier().equals(device.getPropertyValue("primaryAppIdentifier"))) {
            handlePostStatusRequestForAndroidPrimaryEnrolledApp(device, statusReqJson, TransitionType.enroll, APP_INFORMATION_PREFIX, true);
        }
        if (statusReqJson.getAppIdentifier().equals(device.getPropertyValue("primaryAppIdentifier"))) {
            super.handlePostStatusRequestForAndroid(device, statusReqJson, TransitionType.enroll, APP_INFORMATION_PREFIX, false);
        } else {
            super.handlePostStatusRequestForAndroid(device, statusReqJson, null, APP_INFORMATION_PREFIX, false);
        }
    }

    // The base iOS handling always runs first; the primary enrolled app handling follows only when
    // the report comes from the primary app.
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void handlePostStatusRequestForIosSmSec(Device device, SmSecStatusRequestIosJson statusReqJson) throws ClientApiOperationException {
        super.handlePostStatusRequestForIos(device, statusReqJson, APP_INFORMATION_PREFIX);
        if (statusReqJson.getAppIdentifier().equals(device.getPropertyValue("primaryAppIdentifier"))) {
            handlePostStatusRequestForIosPrimaryEnrolledApp(device, statusReqJson, APP_INFORMATION_PREFIX);
        }
    }

    // Replaces the device's scan result with the reported quarantine and fires events for the
    // differences from the previous result. A null quarantine removes the scan result entirely,
    // after the events for that removal have been generated.
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
	public void handleQuarantineStatus(Device device, QuarantineJson quarantine,boolean sendMtdScanResultChangeEvent) throws ClientApiOperationException {
		// With no stored result, oldResult stays null, so every reported item is compared against
		// nothing.
		if (quarantine != null) {
			List<QuarantineItemJson> scanDetailsReq = quarantine.getItems();
			ScanResult scanResult = device.getScanResult();
			ScanResult oldResult = null;
			if (scanResult == null) {
				scanResult = new ScanResult();
				device.setScanResult(scanResult);
			} else {
				// Initialize the scan details
				scanResult.getScanDetails().size();
				// Perform a clone of the current scan details in order to detect differences
				oldResult = SerializationUtils.clone(scanResult);
			}

			// A missing scan date falls back to the current time; a present one is read as epoch
			// milliseconds.
			Date lastScanDate = new Date();
			if (quarantine.getLastScanDate() != null) {
				lastScanDate = new Date(quarantine.getLastScanDate());
			}
			scanResult.setScanDate(lastScanDate);
			// Missing counts are stored as 0, so a report without counters resets them.
			Long supsCount = (quarantine.getSuspiciousCount() != null) ? quarantine.getSuspiciousCount() : 0l;
			Long malCount = (quarantine.getMaliciousCount() != null) ? quarantine.getMaliciousCount() : 0l;
			Long puaCount = (quarantine.getPuaCount() != null)? quarantine.getPuaCount() : 0l;
			Long lowRepCount = (quarantine.getLowReputationCount()!= null)? quarantine.getLowReputationCount() : 0l;
			scanResult.setSuspiciousCount(supsCount);
			scanResult.setMaliciousCount(malCount);
			scanResult.setPuaCount(puaCount);
			scanResult.setLowReputationCount(lowRepCount);

			// The two detection settings are copied as they come, including null.
			scanResult.getScanSettings().setLowRepAppDetectionEnabled(quarantine.getLowRepAppDetectionEnabled());
			scanResult.getScanSettings().setPuaDetectionEnabled(quarantine.getPuaDetectionEnabled());


			// The existing set is cleared in place. The snapshot taken above is a serialized
			// clone, so clearing the set does not change what the comparison sees.
			Set<ScanDetail> scanDetails = scanResult.getScanDetails();
			if (scanDetails == null) {
				scanDetails = new HashSet<>();
			} else {
				scanDetails.clear();
			}
			// A null or empty item list leaves the set empty, so every earlier detail counts as
			// removed.
			if (CollectionUtils.isNotEmpty(scanDetailsReq)) {
				for (QuarantineItemJson scanDetailReq : scanDetailsReq) {
					LOGGER.debug("Adding quarantine item: " + scanDetailReq);
					ScanDetail scanDetail = new ScanDetail();
					scanDetail.setName(scanDetailReq.getName());
					scanDetail.setIdentifier(scanDetailReq.getIdentifier());
					scanDetail.setVersion(scanDetailReq.getVersion());
					scanDetail.setThreatName(scanDetailReq.getThreatName());
					scanDetail.setThreatId(scanDetailReq.getThreatId());
					scanDetail.setAddedToQuarantine(new Date(scanDetailReq.getAddedToQuarantineDate()));
					// Only "threat", "suspicious", "pua" and "low_rep" are mapped; any other
					// value, null included, becomes unknown and is logged.
					ThreatType threatType = ThreatType.unknown;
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
					// Each detail points back to its scan result, so the two are linked both ways.
					scanDetail.setScanResult(scanResult);
				}
			}
			// Setting the set again matters when a new set was created because the result had
			// none.
			scanResult.setScanDetails(scanDetails);
			detectSmSecStatusChangesAndPostEvents(oldResult, scanResult, device,sendMtdScanResultChangeEvent);
			LOGGER.debug("successfully updated scan result for " + device);
		} else {
			// The stored result is passed as the old side with null as the new one, so every
			// stored detail is reported as gone.
			if (device.getScanResult() != null) {
				// Initialize the scan details
				device.getScanResult().getScanDetails().size();
			}
			detectSmSecStatusChangesAndPostEvents(device.getScanResult(), null, device,sendMtdScanResultChangeEvent);
			device.setScanResult(null);
		}
	}

    // Fires each man-in-the-middle event generated for the reported detections, in list order.
    void handleManInTheMiddleEvents(final Device device, final Customer customer, List<ManInTheMiddleDetectionJson> manInTheMiddleDetectionList) {
        List<EventData> eventDataList = securityEventDataGenerator.generateManInTheMiddleEvents(device, customer, manInTheMiddleDetectionList);
        for (EventData eventData : eventDataList) {
            eventDataEvents.fire(eventData);
        }
    }

    // Fires each web filtering event generated from the reported data, in list order.
    void handleWebFilteringEvents(final Device device, final Customer customer, WebFilteringJson webFilteringJson) {
        List<EventData> eventDataList = securityEventDataGenerator.generateWebFilteringEvents(device, customer, webFilteringJson);
        for (EventData eventData : eventDataList) {
            eventDataEvents.fire(eventData);
        }
    }

	// Fires every difference event. A single SCAN_RESULTS_CHANGED MTD event carrying the whole
	// list is sent only when the flag is set and at least one difference was found; it has no
	// scheduled time.
	void detectSmSecStatusChangesAndPostEvents(ScanResult oldResult, ScanResult newResult, Device device,boolean sendMtdScanResultChangeEvent) throws ClientApiOperationException {

        List<EventData> eventDataList = securityEventDataGenerator.generateDifferenceEventData(oldResult, newResult, device);

        for (EventData eventData : eventDataList) {
            eventDataEvents.fire(eventData);
        }
		if (sendMtdScanResultChangeEvent && !eventDataList.isEmpty()) {
			mtdRequestMessageEvent.fire(new MTDRequestEvent(device.getDeviceId(), device.getCustomer().getCustomerId(),
					MTDRequestEventTrigger.SCAN_RESULTS_CHANGED, eventDataList, null));
		}
	}

    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public Response handlePostServerInformationRequest(Long deviceId, String signature, byte[] data) throws ClientApiOperationException {
        return null;
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    // The same key is returned for every platform; checkIfAssignmentShouldBeRemoved looks up
    // active assignments under it.
    @Override
    public String getAssignedObjectKey(OsPlatform platform) {
        return "smsec config profile";
    }

    @Override
    public boolean checkIfManagedObjectIsRelevantForApp(ManagedObject managedObject) {
        return ManagedObjectUtils.containsSmsecSpecificPayload(managedObject);
    }

    /**
     * Returns true if managed object does not contain payload for smsec and the device has assignedObjects for smsec.
     *
     */
    @Override
    public boolean checkIfAssignmentShouldBeRemoved(AssignedObject assignedObject) {
        // The result is true only when both hold: the assigned object has no payload for this app,
        // and the device already has an active assignment under this app's key.
        boolean status = false;
        if (!checkIfManagedObjectIsRelevantForApp(assignedObject.getAssigned())) {
            if (assignedObject.getActiveAssignedObjects().get(getAssignedObjectKey(assignedObject.getDevice().getOs().getPlatform())) != null) {
                status = true;
            }
        }
        return status;
    }

    @Override
    public byte[] customizePayloadForApp(ManagedObjectRevision toApply) throws CascadedNotRollbackedException {
        // Android profiles are parsed into the Android container; every other type goes into the
        // iOS container. The container object is then serialized back to bytes.
        if (ManagedObjectType.androidProfile.equals(toApply.getManagedObjectType())) {
            AppConfigurationContainerAndroid tmp = JSONTools.fromJson(loadConfigProfile(toApply), AppConfigurationContainerAndroid.class);
            return JSONTools.toJsonAsByteArray(tmp);
        } else {
            AppConfigurationContainerIos tmp = JSONTools.fromJson(loadConfigProfile(toApply), AppConfigurationContainerIos.class);
            return JSONTools.toJsonAsByteArray(tmp);
        }
    }

    // Extends the base commands with the activate command only for Android devices that need SMC
    // activation; that command is appended after the base commands.
    @Override
    public List<CommandJson> createCommandList(Device device, String appPrefix, boolean primaryApp) throws ClientApiOperationException {
        List<CommandJson> commandList = super.createCommandList(device, appPrefix, primaryApp);

        /*
         *  Create command to activate SMC
         */
        if (DeviceUtils.isSmcActivationNeeded(device) && device.getOs().isAndroidPlatform()) {
            // The URL, id and title of the app to activate come from configuration, under the
            // fixed SMC reference id.
            CommandJson command = smSecCommandPreProcessor.createActivateDalvavioAppCommand(CommandConstants.COMMAND_REFERENCE_ID_SMC, config.getAndroidSmcUrl(), config.getAndroidSmcId(), config.getAndroidSmcTitle(), false, "activate");
            commandList.add(command);
            LOGGER.debug("created activate SMC command for " + device);
        }

        return commandList;
    }

    // Sets the next sync trigger at 95% of the max sync gap from now, so it falls before the gap
    // runs out. Example: a gap of "86400000" (one day) gives an offset of 82080000 ms, about 22.8
    // hours. A gap of "-1", or a platform that is neither iOS nor Android, removes the property.
    // An unparsable value is only logged and leaves the property as it was.
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void scheduleNextSmSecAppSyncTrigger(Device device) {

        // set next scheduled trigger only, if general sync gap is set
        ComplianceCriteriaSet criteriaSet = DeviceUtils.getActiveComplianceCriteriaSet(device);
        ComplianceCriteria criterion = null;
        if(device.getOs().isIosPlatform()) {
         criterion = criteriaSet.getComplianceCriteria(ComplianceCriteriaType.general_max_smsec_sync_gap, OsPlatform.ios);
        }
        if(device.getOs().isAndroidPlatform()) {
            criterion = criteriaSet.getComplianceCriteria(ComplianceCriteriaType.general_max_smsec_sync_gap, OsPlatform.android);

        }

        if (criterion != null && !"-1".equals(criterion.getValue())) {
            try {
                // max mdm/ app sync gap in millis
                long maxDiff = Long.parseLong(criterion.getValue());
                // The cast truncates toward zero; a gap of 1001 ms gives an offset of 950 ms.
                long offset = (long) (maxDiff * 0.95);
                long nextSmSecAppSyncTrigger = getCurrentTimeMillis() + offset;
                LOGGER.debug("next scheduled smsec app sync trigger for " + device + " is at " + new Date(nextSmSecAppSyncTrigger));
                device.setProperty("Next SmSec App Sync Trigger", String.valueOf(nextSmSecAppSyncTrigger), DevicePropertyType.server);
            } catch (NumberFormatException e) {
                LOGGER.error("could not parse max smsec client sync gap=\"" + criterion.getValue() + "\"", e);
            }

        } else {
            device.removeProperty("Next SmSec App Sync Trigger");
        }
    }

    /**
     * Stores the current time as the last smsec app silent sync trigger of iOS devices.
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void scheduleNextSmSecAppSilentSyncTrigger(Device device) {
            // Only iOS devices record this trigger, and the stored value is the current time. The
            // log line and the stored value each call the clock separately, so they can differ
            // slightly.
            if (device.getOs().isIosPlatform()) {
                LOGGER.debug("next scheduled smsec app silent sync trigger for " + device + " is at " + new Date(getCurrentTimeMillis()));
                device.setProperty("Last SmSec App Silent Sync Trigger", String.valueOf(getCurrentTimeMillis()), DevicePropertyType.server);
            }
    }

    // Clock hook used by both trigger schedulers; overriding it makes the stored times
    // predictable.
    protected long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }


    /**
     * Resolves the sync interval from the compliance criteria set associated to the device.
     *
     * @param device the matching device
     * @param customer the customer of the device
     * @return the sync interval in minutes or null, if no sync interval is configured
     */
    protected String resolveAppSyncInterval(final Device device, final Customer customer){
        // Converts the max sync gap from milliseconds to whole minutes using integer division.
        // Example: "3600000" becomes "60" and "90000" becomes "1". Zero, negative values including
        // "-1", and non-numeric values parse to 0 or below and give null.
        String syncInterval = null;

            OsPlatform platform = device.getOs().getPlatform();

            ComplianceCriteriaSet ccs = DeviceUtils.getActiveComplianceCriteriaSet(device);
            ComplianceCriteria criterion = null;

         if(device.getOs().isIosPlatform()){
             criterion = ccs.getComplianceCriteria(ComplianceCriteriaType.general_max_smsec_sync_gap, platform);
            }
         if(device.getOs().isAndroidPlatform()) {
             criterion = ccs.getComplianceCriteria(ComplianceCriteriaType.general_max_smsec_sync_gap, platform);

         }
            if(criterion !=null) {
                // NumberUtils.toLong returns 0 instead of throwing, so an unparsable value is
                // treated like an unset one.
                long syncIntervalLong = NumberUtils.toLong(criterion.getValue(), 0);
                if(syncIntervalLong > 0) {
                    syncIntervalLong = syncIntervalLong / 1000 / 60;
                    syncInterval = String.valueOf(syncIntervalLong);
                }
            }
        return syncInterval;
    }

    /* (non-Javadoc)
     * @see com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.StatusBean#getTransitionStateHandler()
     */
    @Override
    protected TransitionStateHandler getTransitionStateHandler() {
        // The inherited transition logic uses this bean's injected handler.
        return transitionStateHandlerSub;
    }

    /* (non-Javadoc)
     * @see com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.StatusBean#getCommandPreProcessor()
     */
    @Override
    protected CommandPreProcessor getCommandPreProcessor() {
        // The inherited command logic uses the security app's pre-processor.
        return this.smSecCommandPreProcessor;
    }

    /* (non-Javadoc)
     * @see com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.StatusBean#getTransitionPreprocessors()
     */
    @Override
    protected Map<TransitionType, Method> getTransitionPreprocessors() {
        // The map is built once, when the class loads, from SmSecCommandPreProcessor.
        return TRANSITION_PREPROCESSORS;
    }

    /**
     *  Will be used to send all mtd request events
     */
    static class MtdEventDTO {
        /**
         * list of events  to be send
         */
      private List<MTDRequestEvent> events = new ArrayList<>();

        /**
         * need to send enroll event
         */
      private boolean needsEnrollmentEvent;

        /**
         * need to send full scan result sync event
         */
      private boolean needsFullScanResultSyncEvent;

        /**
         * The flags start false and the list starts empty, so a DTO that nothing was added to
         * fires nothing.
         */
        public MtdEventDTO() {
        }

        /**
         * Returns the live list, which handleMtdEvents iterates to fire the events.
         */
        public List<MTDRequestEvent> getEvents() {
            return events;
        }

        /**
         * The order in which events are added is the order in which handleMtdEvents fires them.
         */
        public void addEvent(MTDRequestEvent event) {
            this.events.add(event);
        }

        /**
         * Read by handlePostStatusRequest to decide whether to queue an enrolled event at now+2s.
         */
        public boolean isNeedsEnrollmentEvent() {
            return needsEnrollmentEvent;
        }

        public void setNeedsEnrollmentEvent(boolean needsEnrollmentEvent) {
            this.needsEnrollmentEvent = needsEnrollmentEvent;
        }

        /**
         * Read both to queue the full sync event and to suppress the scan-change MTD event during
         * quarantine handling.
         */
        public boolean isNeedsFullScanResultSyncEvent() {
            return needsFullScanResultSyncEvent;
        }

        public void setNeedsFullScanResultSyncEvent(boolean needsFullScanResultSyncEvent) {
            this.needsFullScanResultSyncEvent = needsFullScanResultSyncEvent;
        }
    }
}
