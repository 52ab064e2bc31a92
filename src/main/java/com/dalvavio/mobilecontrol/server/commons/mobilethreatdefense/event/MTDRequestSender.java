/*
 * Listens for MTDRequestEvent CDI events and turns each one into an MTDRequestMessage that is put
 * on the messaging queue, unless the feature property or the customer's tenant settings rule the
 * event out. Unenroll and delete triggers build the device entry from the event alone, while every
 * other trigger loads the device with its properties, scan result and compliance violations. For
 * those, createMtdThreatList picks threats from the stored scan details, the event's data list or
 * the root status, depending on the trigger, and calculateDeviceState or the ACTIVATED trigger
 * decides the reported state. The bean holds no state between events beyond its injected
 * collaborators, and send, parse and lookup failures are logged rather than thrown to the event
 * source.
 */
package com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaType;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty;
import com.dalvavio.mobilecontrol.server.commons.device.Device_;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ScanDetail;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ThreatType;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventParameter;
import com.dalvavio.mobilecontrol.server.commons.events.EventType;
import com.dalvavio.mobilecontrol.server.commons.exception.MessagingException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.messaging.Messaging;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.enums.AzureDeviceState;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.enums.AzureThreatClassification;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.enums.AzureThreatSeverity;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.enums.AzureThreatStatus;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.enums.AzureThreatType;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.json.MTDDevice;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.json.MTDRequestMessage;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.json.MTDThreat;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@ApplicationScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class MTDRequestSender implements MTDThreatRequestEventHandler {

    /**
     * Required because the handler interface extends Serializable.
     */
    private static final long serialVersionUID = 8569237605253925702L;

    private static final Logger LOGGER = Logger.getLogger(MTDRequestSender.class);

    static final String JAILBREAK_THREAT_NAME = "Jail breaked";
    static final String HTTPS_CENTRAL_DALVAVIO_COM = "https://central.dalvavio.com";

    /**
     * Both keys are fetched in one DAO call in handleMTDThreatRequestEvent; the list is
     * unmodifiable, so adding a key means changing this declaration.
     */
    static final List<String> CUSTOMER_PROPERTY_KEYS = Collections.unmodifiableList(
            Arrays.asList(
                    "cloud.customer.id",
                    "microsoft.azuremtd.tenantid"));

    @Inject
    private Messaging messaging;

    @Inject
    private DeviceDAO deviceDAO;

    @Inject
    private CustomerDAO customerDAO;

    @Inject
    private SystemProperties systemProperties;


    @Override
    public void handleMTDThreatRequestEvent(@Observes MTDRequestEvent event) {
        // Feature switch: when the property is false, nothing is read from the database and
        // nothing is sent.
        if (!systemProperties.getPropertyAsBoolean("central.mtd.enabled")) {
            LOGGER.debug("ignoring MTDRequestEvent, central.mtd.enabled is false");
            return;
        }

        MTDRequestMessage mtdRequestMessage = null;
        Device device = null;
        try {
            LOGGER.debug("handle MTDThreatRequest event for event: " + event);

            // The returned map holds only the keys found, so a missing key reads back as null and
            // is treated like an empty value by the check below.
            Map<String, String> properties = customerDAO.listCustomerPropertiesByKeys(event.getCustomerId(), CUSTOMER_PROPERTY_KEYS);
            String customerMtdTenantId = properties.get("microsoft.azuremtd.tenantid");
            String relevantCustomerId = properties.get("cloud.customer.id");
            // Because && binds tighter than ||, an empty tenant id always stops the event, while
            // an empty customer id stops it only on the central backend.
            if (StringUtils.isEmpty(customerMtdTenantId) || StringUtils.isEmpty(relevantCustomerId) && systemProperties.isCentralBackend()) {
                LOGGER.debug("ignoring event for tenantId=" + customerMtdTenantId + " and relevant customerId=" + relevantCustomerId);
                return;
            }

            // The message is built before the trigger checks so the catch block can log it; it
            // stays null in the log when failure happens earlier.
            mtdRequestMessage = new MTDRequestMessage();
            mtdRequestMessage.setCentralCustomerId(UUID.fromString(relevantCustomerId));

            // Unenroll and delete are handled without loading the device: createMtdDevice gets a
            // null device plus the event, so both ids come from the event.
            if (MTDRequestEventTrigger.DEVICE_UNENROLLED.equals(event.getMtdRequestEventTrigger())
                    || MTDRequestEventTrigger.DEVICE_DELETED.equals(event.getMtdRequestEventTrigger())) {

                if (StringUtils.isEmpty(event.getAzureDeviceId())) {
                    LOGGER.debug("ignoring event device has no external device id");
                    return;
                }
                // The event's last update time is passed as the date, so MTDDevice gets it ahead
                // of any device date; the message carries no threats.
                mtdRequestMessage.setMtdDevice(createMtdDevice(device, AzureDeviceState.DEACTIVATED, event, event.getDeviceLastUpdateTime()));
                messaging.sendMTDRequestMessage(mtdRequestMessage);
                LOGGER.info("unenroll/delete message successfully sent to queue for azureId= " + event.getAzureDeviceId() + " and event= " + event.getMtdRequestEventTrigger());
                LOGGER.debug("successfully sent mesage=" + JSONTools.toJsonStringB64(mtdRequestMessage) + " to queue for azureId=" + event.getAzureDeviceId());
                return;
            }

            // Loads the three collections that later steps read through getDeviceProperties,
            // getScanResult and getComplianceViolations; an unknown id surfaces as
            // ObjectNotFoundException and is logged below.
            device = deviceDAO.findDeviceAndLoadCollections(event.getDeviceId(), event.getCustomerId(), false, true, false, true,
                    Device_.deviceProperties,
                    Device_.scanResult,
                    Device_.complianceViolations);

            // A device without the external id cannot be addressed in the message, so the event is
            // dropped before any threat or state work.
            String azureDeviceId = device.getPropertyValue("autoConfiguredEnrollment.externalDeviceId");
            if (StringUtils.isEmpty(azureDeviceId)) {
                LOGGER.debug("ignoring event device has no external device id");
                return;
            }

            List<MTDThreat> mtdThreats = createMtdThreatList(device, event.getMtdRequestEventTrigger(), event.getEventDataList());
            // An empty threat list is never set on the message.
            if (!mtdThreats.isEmpty()) {
                mtdRequestMessage.setMtdThreats(mtdThreats);
            }

            AzureDeviceState azureDeviceState;
            // An activation is reported as ACTIVATED directly, skipping calculateDeviceState and
            // its compliance and threat checks.
            if (MTDRequestEventTrigger.DEVICE_ACTIVATED.equals(event.getMtdRequestEventTrigger())) {
                azureDeviceState = AzureDeviceState.ACTIVATED;
                mtdRequestMessage.setMtdDevice(createMtdDevice(device, azureDeviceState, null, event.getDeviceLastUpdateTime()));
            } else {
                azureDeviceState = calculateDeviceState(device);
                mtdRequestMessage.setMtdDevice(createMtdDevice(device, azureDeviceState, null, event.getDeviceLastUpdateTime()));
            }

            // The check comes after building the message but before sending, so an UNKNOWN state
            // means nothing reaches the queue.
            if (AzureDeviceState.UNKNOWN.equals(azureDeviceState)) {
                LOGGER.warn("could not calculate azure device state, ignore event " + event);
                return;
            }

            messaging.sendMTDRequestMessage(mtdRequestMessage);
            LOGGER.info("message successfully sent to queue for deviceId= " + device.getDeviceId() + " and event= " + event.getMtdRequestEventTrigger());
            LOGGER.debug("successfully sent mesage=" + JSONTools.toJsonStringB64(mtdRequestMessage) + " to queue for deviceId=" + device.getDeviceId());
        } catch (MessagingException | NullPointerException | IllegalArgumentException e) {
            LOGGER.error(String.format("%s: %s", "could not send " + mtdRequestMessage + " to queue for " + device, e), e);
        } catch (PersistenceOperationException poe) {
            LOGGER.error(String.format("%s: %s", "database error while getting device with id " + event.getDeviceId(), poe), poe);
        } catch (ObjectNotFoundException onfe) {
            LOGGER.error(String.format("%s: %s", "could not found device for id " + event.getDeviceId(), onfe), onfe);
        }
    }

    /**
     * Ids come from the event when one is passed, otherwise from the device's properties; on the
     * central backend the endpoint id is a stored value, elsewhere it is built from the numeric
     * device id.
     */
    protected MTDDevice createMtdDevice(Device device, AzureDeviceState azureDeviceState, MTDRequestEvent event, Date eventCreationDate) {
        String azureDeviceId;
        String relevantEndpointId;
        if (event != null) {
            azureDeviceId = event.getAzureDeviceId();
            if (systemProperties.isCentralBackend()) {
                relevantEndpointId = event.getCentralEndpointId();
            } else {
                // The long device id fills both halves of the UUID, e.g. id 1 gives
                // 00000000-0000-0001-0000-000000000001, so the same device always maps to the same
                // endpoint id.
                relevantEndpointId = new UUID(event.getDeviceId(), event.getDeviceId()).toString();
            }
        } else {
            azureDeviceId = device.getPropertyValue("autoConfiguredEnrollment.externalDeviceId");
            if (systemProperties.isCentralBackend()) {
                relevantEndpointId = device.getPropertyValue("cloud.endpoint.id");
            } else {
                relevantEndpointId = new UUID(device.getDeviceId(), device.getDeviceId()).toString();
            }
        }

        UUID azureDeviceIdUUID = UUID.fromString(azureDeviceId);
        UUID centralEndpointIdUUID = UUID.fromString(relevantEndpointId);

        Date lastUpdateTime;
        // Date precedence: the passed date, then the device's update date, then the current time;
        // the device null check matters for the unenroll/delete path.
        if (eventCreationDate != null) {
            lastUpdateTime = eventCreationDate;
        } else if (device != null && device.getUpdateDate() != null) {
            lastUpdateTime = device.getUpdateDate();
        } else {
            lastUpdateTime = new Date();
        }

        return new MTDDevice(azureDeviceIdUUID, centralEndpointIdUUID, azureDeviceState, lastUpdateTime);
    }

    /**
     * Threats are computed as for CUSTOMER_PROVISIONED, i.e. all scan-detail threats plus a
     * jailbreak threat when rooted. Order of checks matters: a managed device with a sync gap
     * violation is UNRESPONSIVE even if it has threats, any non-managed device is DEACTIVATED,
     * then any threat gives HIGH_SEVERITY.
     */
    protected AzureDeviceState calculateDeviceState(Device device) {
        List<MTDThreat> threats = createMtdThreatList(device, MTDRequestEventTrigger.CUSTOMER_PROVISIONED, null);
        if (ManagedState.managed.equals(device.getManagedState()) && syncGapViolationPresent(device.getComplianceViolations())) {
            return AzureDeviceState.UNRESPONSIVE;
        }

        if (!ManagedState.managed.equals(device.getManagedState())) {
            return AzureDeviceState.DEACTIVATED;
        }

        if (!threats.isEmpty()) {
            return AzureDeviceState.HIGH_SEVERITY;
        }

        if (ManagedState.managed.equals(device.getManagedState())
                && threats.isEmpty()) {
            return AzureDeviceState.SECURED;
        }

        return AzureDeviceState.UNKNOWN;
    }

    /**
     * True only when the "Root status" property exists and its value is exactly "rooted" or "maybe
     * rooted"; the current value is read, not a change.
     */
    private boolean deviceRootStatusChangedToRoot(Device device) {
        DeviceProperty rootStatus = device.getDeviceProperties().get("Root status");

        if (rootStatus != null
                && ("rooted".equals(rootStatus.getValue())
                    || "maybe rooted".equals(rootStatus.getValue()))) {
            return true;
        }

        return false;
    }

    /**
     * Stops at the first violation of the sync-gap type; an empty set yields false.
     */
    private boolean syncGapViolationPresent(Set<ComplianceViolation> complianceViolations) {
        for (ComplianceViolation complianceViolation : complianceViolations) {
            if (ComplianceCriteriaType.general_max_smsec_sync_gap.equals(complianceViolation.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * CUSTOMER_PROVISIONED and SCAN_RESULT_NEEDS_FULL_SYNC read every stored scan detail,
     * SCAN_RESULTS_CHANGED reads only the passed event list, and other triggers add no scan
     * threats. A jailbreak threat is then added for DEVICE_ROOT_STATE_CHANGED in either status, or
     * for CUSTOMER_PROVISIONED only when rooted.
     */
    protected List<MTDThreat> createMtdThreatList(Device device, MTDRequestEventTrigger mtdRequestEventTrigger, List<EventData> eventListForScanResults) {
        List<MTDThreat> mtdThreats = new ArrayList<>();

        boolean needsFullScanResult = MTDRequestEventTrigger.CUSTOMER_PROVISIONED.equals(mtdRequestEventTrigger)
                || MTDRequestEventTrigger.SCAN_RESULT_NEEDS_FULL_SYNC.equals(mtdRequestEventTrigger);
        if (needsFullScanResult
                && device.getScanResult() != null
                && device.getScanResult().getScanDetails() != null) {
            // Scan details whose type is not the threat type are dropped before mapping.
            List<MTDThreat> mtdThreatsFromScanResults = device.getScanResult().getScanDetails().stream()
                    .filter(scanDetail -> threadRelevant(scanDetail))
                    .map(scanDetail -> getMtdThreatFromScanResult(scanDetail))
                    .collect(Collectors.toList());
            mtdThreats.addAll(mtdThreatsFromScanResults);
        } else if (MTDRequestEventTrigger.SCAN_RESULTS_CHANGED.equals(mtdRequestEventTrigger)) {
            // Only the SCAN_RESULTS_CHANGED branch reads the event list, which must be non-null
            // there; events other than detected or cleaned-up threats are filtered out.
            List<MTDThreat> mtdThreatsFromScanResults = eventListForScanResults
                    .stream()
                    .filter(eventData -> eventRelevant(eventData))
                    .map(eventData -> getMtdThreatFromEventData(eventData))
                    .collect(Collectors.toList());
            mtdThreats.addAll(mtdThreatsFromScanResults);
        }

        boolean rooted = deviceRootStatusChangedToRoot(device);
        DeviceProperty rootStatus = device.getDeviceProperties().get("Root status");

        // Example: DEVICE_ROOT_STATE_CHANGED with "Root status" set to "not rooted" gives rooted
        // false, so one RESOLVED jailbreak threat is added to report the change back.
        if (MTDRequestEventTrigger.DEVICE_ROOT_STATE_CHANGED.equals(mtdRequestEventTrigger)) {
            mtdThreats.add(createMtdThreatforJailbreak(rootStatus, rooted));
        } else if (MTDRequestEventTrigger.CUSTOMER_PROVISIONED.equals(mtdRequestEventTrigger) && rooted) {
            mtdThreats.add(createMtdThreatforJailbreak(rootStatus, true));
        }

        return mtdThreats;
    }

    /**
     * String.valueOf turns a missing parameter into the text "null" rather than throwing, except
     * for the detection date, which must parse.
     */
    private MTDThreat getMtdThreatFromEventData(EventData eventData) {
        String threatPath = String.valueOf(eventData.getParameters().get(EventParameter.SMSEC_IDENTIFIER));
        String threatLink = HTTPS_CENTRAL_DALVAVIO_COM;
        String threatName = String.valueOf(eventData.getParameters().get(EventParameter.SMSEC_THREAT));
        // ZonedDateTime.parse needs an ISO-8601 timestamp with zone or offset; other text throws
        // DateTimeParseException.
        Date lastUpdateTime = Date.from(ZonedDateTime.parse(String.valueOf(eventData.getParameters().get(EventParameter.SMSEC_DETECTED_AT))).toInstant());
        AzureThreatType azureThreatType = AzureThreatType.APP;
        // A detected event gives ACTIVE and a cleaned-up event gives RESOLVED; eventRelevant lets
        // only those two types through.
        AzureThreatStatus azureThreatStatus = EventType.SMSEC_THREAT_DETECTED.equals(eventData.getType()) ? AzureThreatStatus.ACTIVE : AzureThreatStatus.RESOLVED;
        AzureThreatSeverity azureThreatSeverity = AzureThreatSeverity.HIGH;
        AzureThreatClassification azureThreatClassification = AzureThreatClassification.MALWARE;
        return new MTDThreat(threatPath, threatLink, threatName, lastUpdateTime, azureThreatType, azureThreatStatus, azureThreatSeverity, azureThreatClassification);
    }

    private boolean eventRelevant(EventData eventData) {
        return EventType.SMSEC_THREAT_CLEANED_UP.equals(eventData.getType())
                || EventType.SMSEC_THREAT_DETECTED.equals(eventData.getType());
    }

    protected boolean threadRelevant(ScanDetail scanDetail) {
        return ThreatType.threat.equals(scanDetail.getThreatType());
    }

    protected MTDThreat getMtdThreatFromScanResult(ScanDetail scanDetail) {
        String threatPath = scanDetail.getIdentifier();
        // An empty threat link falls back to the fixed central link constant.
        String threatLink = scanDetail.getThreatLink().isEmpty() ? HTTPS_CENTRAL_DALVAVIO_COM : scanDetail.getThreatLink();
        String threatName = scanDetail.getThreatName();
        // The quarantine date is preferred, and the scan detail's insert date is used when the
        // item was never quarantined.
        Date lastUpdateTime = scanDetail.getAddedToQuarantine() != null ? scanDetail.getAddedToQuarantine() : scanDetail.getInsertDate();
        AzureThreatType azureThreatType = AzureThreatType.APP;
        AzureThreatStatus azureThreatStatus = AzureThreatStatus.ACTIVE;
        AzureThreatSeverity azureThreatSeverity = AzureThreatSeverity.HIGH;
        AzureThreatClassification azureThreatClassification = AzureThreatClassification.MALWARE;
        return new MTDThreat(threatPath, threatLink, threatName, lastUpdateTime, azureThreatType, azureThreatStatus, azureThreatSeverity, azureThreatClassification);
    }

    /**
     * Expects the "Root status" property to be non-null; the threat has no path because it
     * concerns the operating system, not an app.
     */
    protected MTDThreat createMtdThreatforJailbreak(DeviceProperty rootStatus, boolean active) {
        String threatPath = null;
        String threatLink = HTTPS_CENTRAL_DALVAVIO_COM;
        String threatName = JAILBREAK_THREAT_NAME;
        // The property's update date wins over its insert date, so a changed root status reports
        // when it changed.
        Date lastUpdateTime = rootStatus.getUpdateDate() != null ? rootStatus.getUpdateDate() : rootStatus.getInsertDate();
        AzureThreatType azureThreatType = AzureThreatType.OS;
        AzureThreatStatus azureThreatStatus = active ? AzureThreatStatus.ACTIVE : AzureThreatStatus.RESOLVED;
        AzureThreatSeverity azureThreatSeverity = AzureThreatSeverity.HIGH;
        AzureThreatClassification azureThreatClassification = AzureThreatClassification.ROOT_JAILBREAK;
        return new MTDThreat(threatPath, threatLink, threatName, lastUpdateTime, azureThreatType, azureThreatStatus, azureThreatSeverity, azureThreatClassification);
    }

    /**
     * Replaces the injected DAO; messaging and systemProperties have no setter.
     */
    public void setDeviceDAO(DeviceDAO deviceDAO) {
        this.deviceDAO = deviceDAO;
    }

    public void setCustomerDAO(CustomerDAO customerDAO) {
        this.customerDAO = customerDAO;
    }
}
