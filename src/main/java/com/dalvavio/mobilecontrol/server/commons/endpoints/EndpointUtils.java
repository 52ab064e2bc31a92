/*
 * Turns a Device and its Customer into an EndpointRequestJson. convertToEndpointRequestJson reads
 * identity, OS, compliance and dates from the device. It then hands off to determineManagedState
 * for the MDM status, addSecurityStatus for the security fields and addDetails for the details
 * map, which in turn calls addLocationData, and finally builds. Builder.build() calls back into
 * getHighestDeviceStatusSeverity, so that method sees every field set here. Dates pass through
 * convertEpochMillisToDateString and come out as UTC ISO-8601 text, and the class holds no state.
 */
package com.dalvavio.mobilecontrol.server.commons.endpoints;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceStatus;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceStatusSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.UemHealthStatus;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ScanResult;
import com.dalvavio.mobilecontrol.server.commons.endpoints.status.ChromeSecurityExtensionStatus;
import com.dalvavio.mobilecontrol.server.commons.endpoints.status.ComplianceViolationSeverityStatus;
import com.dalvavio.mobilecontrol.server.commons.endpoints.status.MdmStatus;
import com.dalvavio.mobilecontrol.server.commons.endpoints.status.SMSecStatus;
import com.dalvavio.mobilecontrol.server.commons.endpoints.status.SecurityStatus;
import com.dalvavio.mobilecontrol.server.commons.endpoints.status.DalvavioContainerStatus;
import com.dalvavio.mobilecontrol.server.commons.tools.DeviceLocationTools;
import com.dalvavio.mobilecontrol.server.commons.user.cloud.CloudUser;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Tooling for generating endpoint json from device
 */
public abstract class EndpointUtils {

    /**
     * These strings go into the JSON as is, so changing them changes what receivers of the body
     * see.
     */
    public static final String COMPLIANT = "compliant";
    public static final String NOT_COMPLIANT = "notCompliant";
    public static final String NOT_MANAGED = "not_managed";
    public static final String MANAGED = "managed";

    /**
     * Keys of the details map, written verbatim into the JSON.
     */
    private static final String DETAIL_KEY_CREATED_DATE = "createdDate";
    private static final String DETAIL_KEY_DEVICE_MODEL = "deviceModel";
    private static final String DETAIL_KEY_DEVICE_ID = "deviceId";
    private static final String DETAIL_KEY_SERIAL_NUMBER = "serialNumber";
    private static final String DETAIL_KEY_MANAGEMENT_MODE = "managementMode";
    private static final String DETAIL_KEY_DESCRIPTION = "description";
    private static final String DETAIL_KEY_OWNERSHIP = "ownership";
    private static final String DETAIL_KEY_IOS_SUPERVISED = "iosSupervised";
    private static final String DETAIL_KEY_OS_EDITION = "osEdition";
    private static final String DETAIL_KEY_COMPLIANCE_VIOLATION_SEVERITY = "complianceViolationSeverity";
    private static final String DETAIL_KEY_LOCATION_COORDINATES = "locationCoordinates";
    private static final String DETAIL_KEY_LOCATION_DATE = "locationDate";
    private static final String DETAIL_KEY_LOCATION_ACCURACY = "locationAccuracy";
    private static final String DETAIL_KEY_RELEVANCE_SMC = "smcRelevant";
    private static final String DETAIL_KEY_RELEVANCE_SMSEC = "smsecRelevant";
    private static final String DETAIL_KEY_RELEVANCE_DALVAVIO_CONTAINER = "containerRelevant";
    private static final String DETAIL_KEY_IOS_LOST_MODE = "iosLostMode";
    private static final String DETAIL_KEY_RELEVANCE_CHROME_SECURITY = "chromeSecurityRelevant";

    /**
     * Converts a device entity from SMC to an endpoint request object.
     *
     * @param device
     *         device to add to endpoint
     * @param customer
     *         customer that device belongs to
     * @return endpoint object for the specified device and customer
     */
    public static EndpointRequestJson convertToEndpointRequestJson(Device device, Customer customer) {

        // The builder gets device and customer up front because build() needs them for the
        // relevance checks behind deviceOverallStatus.
        final EndpointRequestJson.Builder builder = EndpointRequestJson.Builder.newInstance(device, customer);

        // Device ID, OS and OS platform are dereferenced without null checks, so the device must
        // have them set. Compliance maps true to "compliant" and false to "notCompliant".
        builder.smcId(device.getDeviceId().toString())
            .os(device.getOs().getPlatform().toString())
            .osVersion(device.getOs().getVersion())
            .label(device.getName())
            .complianceStatus(device.getCompliant() ? COMPLIANT : NOT_COMPLIANT);

        // A null update date leaves updateDate null, which drops it from the JSON.
        if (device.getUpdateDate() != null) {
            builder.updateDate(convertEpochMillisToDateString(device.getUpdateDate().getTime()));
        }

        builder.mdmStatus(determineManagedState(device));

        // Any assigned user is cast to CloudUser, so a user of another type here throws
        // ClassCastException.
        if (device.getUser() != null) {
            final CloudUser cUser = (CloudUser) device.getUser();
            builder.cloudUserId(cUser.getCloudId());
        }

        // The enrollment date is stored on the device as a string property holding epoch
        // milliseconds; for example "0" becomes 1970-01-01T00:00Z. An empty or missing value is
        // skipped, while non-numeric text throws NumberFormatException.
        final String cloudEnrollmentDate = device.getPropertyValue("enrollmentDate");
        if (StringUtils.isNotEmpty(cloudEnrollmentDate)) {
            builder.enrollmentDate(convertEpochMillisToDateString(Long.valueOf(cloudEnrollmentDate)));
        }

        if (device.getLastSeenDate() != null) {
            builder.lastSeen(convertEpochMillisToDateString(device.getLastSeenDate().getTime()));
        }

        // Enrollment of either of the two apps counts as container-managed.
        final Boolean dalvavioContainerManaged = DeviceUtils.isSseAppEnrolled(device)
                || DeviceUtils.isSswAppEnrolled(device);

        final DalvavioContainerStatus dalvavioContainerStatus =
                dalvavioContainerManaged ? DalvavioContainerStatus.MANAGED : DalvavioContainerStatus.NOT_MANAGED;
        builder.dalvavioContainerStatus(dalvavioContainerStatus);

        // Sets the SMSec status and the security status, plus the Chrome extension status on
        // Chrome devices.
        addSecurityStatus(device, builder);


        // An UNKNOWN health is not set, so uemHealth stays null; it is then left out of the JSON
        // and filtered out of the overall severity in build().
        final UemHealthStatus healthStatus = UemHealthStatus.getByNACState(device.getNacState());

        if (!UemHealthStatus.UNKNOWN.equals(healthStatus)) {
            builder.uemHealth(healthStatus);
        }

        // Lower-casing inside a set merges addresses that differ only in case, so
        // "AA:BB:CC:DD:EE:FF" and "aa:bb:cc:dd:ee:ff" become one entry. toLowerCase uses the
        // default locale.
        Set<String> macAddresses = DeviceUtils.getWifiMacAddresses(device);
        macAddresses = macAddresses.stream().map(mac -> mac.toLowerCase()).collect(Collectors.toSet());
        builder.macAddresses(macAddresses);

        // Runs last before build() so the details map is complete when the object is returned.
        addDetails(device, builder, customer);

        return builder.build();
    }

    /**
     * Works out the security status in ordered steps, where each later match overrides earlier
     * ones. It starts at UNPROTECTED and becomes GREEN for SMSec-managed iOS. For SMSec-managed
     * devices with a scan result it becomes GREEN, then AMBER if any PUA, suspicious or
     * low-reputation count is above zero, then RED if any malicious count is. Chrome devices under
     * CHROME_SECURITY management end up GREEN. Example: a managed Android device with 2 PUA and 1
     * malicious finding ends RED.
     */
    static void addSecurityStatus(Device device, EndpointRequestJson.Builder builder) {
        Boolean smsecManaged = DeviceUtils.isSmSecAppEnrolled(device);

        SMSecStatus smsecStatus = smsecManaged ? SMSecStatus.MANAGED : SMSecStatus.NOT_MANAGED;
        builder.smsecStatus(smsecStatus);

        final ScanResult scanResult = device.getScanResult();
        SecurityStatus securityStatus = SecurityStatus.UNPROTECTED;
        // iOS devices get GREEN without a scan result; if one exists, the next block recomputes
        // the status from it.
        if (smsecManaged && device.getOs().isIosPlatform()) {
            securityStatus = SecurityStatus.GREEN_STATUS;
        }

        if (smsecManaged && scanResult != null) {
            securityStatus = SecurityStatus.GREEN_STATUS;
            if (scanResult.getPuaCount() > 0 || scanResult.getSuspiciousCount() > 0
                    || scanResult.getLowReputationCount() > 0) {
                securityStatus = SecurityStatus.AMBER_STATUS;
            }
            // Checked after the amber test so a malicious finding wins over any other count.
            if (scanResult.getMaliciousCount() > 0) {
                securityStatus = SecurityStatus.RED_STATUS;
            }
        }

        // The Chrome extension status is set only on Chrome platforms; elsewhere it stays null and
        // is omitted from the JSON.
        if (device.getOs().isChromePlatform()) {
            boolean chromeSecurityManaged = ManagementType.CHROME_SECURITY.equals((device.getManagementType()));
            ChromeSecurityExtensionStatus chromeSecurityExtensionStatus =
                    chromeSecurityManaged ? ChromeSecurityExtensionStatus.MANAGED
                            : ChromeSecurityExtensionStatus.NOT_MANAGED;
            builder.chromeSecurityExtensionStatus(chromeSecurityExtensionStatus);

            // Overrides any scan-based status, including RED.
            if (chromeSecurityManaged) {
                securityStatus = SecurityStatus.GREEN_STATUS;
            }
        }

        builder.securityStatus(securityStatus);
    }

    /**
     * The first five keys are added only when their value is non-null, and the serial number and
     * build serial number are each fetched twice, once for the test and once for the value. The
     * remaining keys are always added, even with a null value. Management type and device owner
     * must be non-null because their methods are called directly.
     */
    static void addDetails(Device device, EndpointRequestJson.Builder builder, Customer customer) {
        if (device.getInsertDate() != null) {
            builder.withDetail(DETAIL_KEY_CREATED_DATE, convertEpochMillisToDateString(device.getInsertDate().getTime()));
        }
        if (DeviceUtils.getSerialNumber(device) != null) {
            // The value from getSerialNumber goes under the deviceId key, and the value from
            // getBuildSerialNumber goes under the serialNumber key.
            builder.withDetail(DETAIL_KEY_DEVICE_ID, DeviceUtils.getSerialNumber(device));
        }
        if (DeviceUtils.getBuildSerialNumber(device) != null) {
            builder.withDetail(DETAIL_KEY_SERIAL_NUMBER, DeviceUtils.getBuildSerialNumber(device));
        }
        if (DeviceUtils.getOsEdition(device) != null) {
            builder.withDetail(DETAIL_KEY_OS_EDITION, DeviceUtils.getOsEdition(device));
        }
        if (device.getDescription() != null) {
            builder.withDetail(DETAIL_KEY_DESCRIPTION, device.getDescription());
        }
        builder.withDetail(DETAIL_KEY_DEVICE_MODEL, device.getModelName());
        builder.withDetail(DETAIL_KEY_MANAGEMENT_MODE,
                device.getManagementType().getEnrollmentTypeCentral().transferName());
        builder.withDetail(DETAIL_KEY_OWNERSHIP, device.getDeviceOwner().getTransferName());
        builder.withDetail(DETAIL_KEY_IOS_SUPERVISED, DeviceUtils.isIosDeviceSupervised(device));
        builder.withDetail(DETAIL_KEY_COMPLIANCE_VIOLATION_SEVERITY,
                ComplianceViolationSeverityStatus.getByComplianceViolationSeverity(
                        device.getComplianceViolationSeverity()));
        builder.withDetail(DETAIL_KEY_IOS_LOST_MODE, DeviceUtils.isIosDeviceLostModeEnabled(device));

        // Each relevance flag is the result of the matching status type's predicate for this
        // device and customer, stored as a detail rather than as a field.
        builder.withDetail(DETAIL_KEY_RELEVANCE_SMC, MdmStatus.SMC_RELEVANCE_CHECK.test(device, customer));
        builder.withDetail(DETAIL_KEY_RELEVANCE_SMSEC, SMSecStatus.SMSEC_RELEVANCE_CHECK.test(device, customer));
        builder.withDetail(DETAIL_KEY_RELEVANCE_DALVAVIO_CONTAINER,
                DalvavioContainerStatus.DALVAVIO_CONTAINER_RELEVANCE_CHECK.test(device, customer));
        builder.withDetail(DETAIL_KEY_RELEVANCE_CHROME_SECURITY,
                ChromeSecurityExtensionStatus.CHROME_SEC_RELEVANCE_CHECK.test(device, customer));

        addLocationData(device, builder);
    }

    /**
     * Adds coordinates, date and accuracy together or not at all, depending on a non-blank
     * location. When the location is present, the date and accuracy may still be null inside the
     * map.
     */
    static void addLocationData(Device device, EndpointRequestJson.Builder builder) {
        final String location = DeviceLocationTools.getLocation(device);
        final Date locationDate = DeviceLocationTools.getLocationDate(device);
        final String locationAccuracy = DeviceLocationTools.getLocationAccuracy(device);
        if (StringUtils.isNotBlank(location)) {
            final String dateString =
                    locationDate != null ? convertEpochMillisToDateString(locationDate.getTime()) : null;
            builder.withDetail(DETAIL_KEY_LOCATION_COORDINATES, location);
            builder.withDetail(DETAIL_KEY_LOCATION_DATE, dateString);
            builder.withDetail(DETAIL_KEY_LOCATION_ACCURACY, locationAccuracy);
        }
    }

    /**
     * Converts a unix epoch in milliseconds to an ISO-8601 formatted string representation of that date.
     *
     * @param time
     *         time in milliseconds to convert
     * @return an ISO-8601 formatted string representation of the specified time
     */
    private static String convertEpochMillisToDateString(final long time) {
        // Normalizing the UTC zone yields a ZoneOffset, so the text ends in Z with no bracketed
        // zone ID. For example, 1500 becomes 1970-01-01T00:00:01.500Z, and seconds are dropped
        // when both they and the fraction are zero.
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneId.of("UTC").normalized()).toString();
    }

    /**
     * Devices that pass none of the four enrollment or MDM checks report notManaged whatever their
     * stored managed state; otherwise the stored state is mapped.
     */
    static MdmStatus determineManagedState(Device device) {
        MdmStatus cloudEndpointManagedState = getCloudEndpointManagedState(ManagedState.notManaged);

        if (DeviceUtils.isSmcEnrolledSomehow(device) ||
                DeviceUtils.isIOSMDMAvailable(device)
                || DeviceUtils.isWinPhoneMDMAvailable(device) || DeviceUtils.isMacOsMDMAvailable(device)) {
            cloudEndpointManagedState = getCloudEndpointManagedState(device.getManagedState());
        }

        return cloudEndpointManagedState;
    }

    /**
     * Delegates directly to MdmStatus.getByManagedState.
     */
    static MdmStatus getCloudEndpointManagedState(final ManagedState managedState) {
        return MdmStatus.getByManagedState(managedState);
    }

    /**
     * Fetches the highest DeviceStatusSeverity
     *
     * @param requestJson
     *         Endpoint Request JSON
     * @return The highest DeviceStatusSeverity
     */
    public static DeviceStatusSeverity getHighestDeviceStatusSeverity(EndpointRequestJson requestJson, Device device,
            Customer customer) {
        // The candidate list holds only uemHealth, so the result is that status's severity when it
        // is non-null and relevant, and NOT_SET otherwise.
        List<DeviceStatus> deviceStatusList = Arrays.asList(
                requestJson.getUemHealth());

        deviceStatusList = deviceStatusList.stream()
                .filter(status -> status != null && status.isRelevant(device, customer))
                .collect(Collectors.toList());

        // Sorting by severity in reverse natural order puts the most severe status at index 0.
        deviceStatusList.sort(Comparator.comparing(DeviceStatus::getSeverity).reversed());

        // An empty list, as when uemHealth is null or not relevant, gives NOT_SET.
        return CollectionUtils.isNotEmpty(deviceStatusList)
                ? deviceStatusList.get(0).getSeverity()
                : DeviceStatusSeverity.NOT_SET;
    }
}
