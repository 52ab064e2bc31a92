/*
 * Produces tabular reports, each returned as a ReportResultDTO built from a fixed list of column
 * labels and a list of Object[] rows. Most reports run a named database stored procedure. The
 * customer-scoped variant registers one Long IN parameter named cid. The unscoped variant passes
 * nothing, and its labels usually add a Customer Name column. The location, installed-app and
 * device-migration reports instead build JPA Criteria queries over the mapped entities, and the
 * location and apps-on-device reports rewrite row cells in place before returning. Apart from the
 * immutable label lists, the only state is the injected EntityManager and SystemProperties.
 */
package com.dalvavio.mobilecontrol.server.commons.reportcreator;

import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceMapping;
import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceMapping_;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyPK_;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty_;
import com.dalvavio.mobilecontrol.server.commons.device.Device_;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp_;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup_;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.os.Os_;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.ParameterMode;
import javax.persistence.PersistenceContext;
import javax.persistence.StoredProcedureQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

/**
 * Each public method is a stateless session bean business method, so every call goes through the
 * container and through the two listed interceptors, which EJB invokes in the order listed. No
 * field is written after injection, so a pooled instance carries nothing from one call to the
 * next.
 */
@Stateless
@Interceptors({ DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class })
public class ReportCreatorRepository {

    // Stored procedure names, paired per report. Every _BY_CUSTOMER name below is run with one
    // registered IN parameter called cid that holds the customer id. Every _FOR_MTA name is run
    // with no parameters at all. createStoredProcedureQuery looks each procedure up by this exact
    // text, so each string must equal the procedure name in the database.
    private static final String SP_DEVICES_BY_CUSTOMER = "report_devices_by_customer";
    private static final String SP_DEVICES_FOR_MTA = "report_devices_for_mta";

    private static final String SP_DEVICE_DETAILS_BY_CUSTOMER = "report_device_details_by_customer";
    private static final String SP_DEVICE_DETAILS_FOR_MTA = "report_device_details_for_mta";

    private static final String SP_DEVICES_PER_USER_BY_CUSTOMER = "report_devices_per_user_by_customer";
    private static final String SP_DEVICES_PER_USER_FOR_MTA = "report_devices_per_user_for_mta";

    private static final String SP_NUMBER_OF_DEVICES_BY_OS_VERSION_BY_CUSTOMER = "report_number_of_devices_by_os_version_by_customer";
    private static final String SP_NUMBER_OF_DEVICES_BY_OS_VERSION_FOR_MTA = "report_number_of_devices_by_os_version_for_mta";

    // None of the seven-day procedures below receives a date or a day count from Java. The window,
    // and the clock it is measured against, live entirely inside each procedure.
    private static final String SP_DEVICES_ADDED_LAST_7_DAYS_BY_CUSTOMER = "report_devices_added_last_7_days_by_customer";
    private static final String SP_DEVICES_ADDED_LAST_7_DAYS_FOR_MTA = "report_devices_added_last_7_days_for_mta";

    private static final String SP_DEVICES_NOT_SYNCHRONIZED_LAST_7_DAYS_BY_CUSTOMER = "report_devices_not_synchronized_last_7_days_by_customer";
    private static final String SP_DEVICES_NOT_SYNCHRONIZED_LAST_7_DAYS_FOR_MTA = "report_devices_not_synchronized_last_7_days_for_mta";

    private static final String SP_DEVICES_CHECKED_OUT_LAST_7_DAYS_BY_CUSTOMER = "report_devices_checked_out_last_7_days_by_customer";
    private static final String SP_DEVICES_CHECKED_OUT_LAST_7_DAYS_FOR_MTA = "report_devices_checked_out_last_7_days_for_mta";

    private static final String SP_DEVICES_WIPED_LAST_7_DAYS_BY_CUSTOMER = "report_devices_wiped_last_7_days_by_customer";
    private static final String SP_DEVICES_WIPED_LAST_7_DAYS_FOR_MTA = "report_devices_wiped_last_7_days_for_mta";

    // The cellular usage procedures are paired with label lists ending in the TEM plan columns, so
    // they must return those values in the same positions.
    private static final String SP_CELLULAR_DATA_USAGE_BY_CUSTOMER = "report_cellular_data_usage_by_customer";
    private static final String SP_CELLULAR_DATA_USAGE_FOR_MTA = "report_cellular_data_usage_for_mta";

    private static final String SP_COMPLIANCE_VIOLATIONS_BY_CUSTOMER = "report_compliance_violations_by_customer";
    private static final String SP_COMPLIANCE_VIOLATIONS_FOR_MTA = "report_compliance_violations_for_mta";

    private static final String SP_NUMBER_OF_COMPLIANCE_VIOLATIONS_BY_CUSTOMER =
            "report_number_of_compliance_violations_by_customer";
    private static final String SP_NUMBER_OF_COMPLIANCE_VIOLATIONS_FOR_MTA =
            "report_number_of_compliance_violations_for_mta";

    private static final String SP_UPLOADED_APPS_BY_CUSTOMER = "report_uploaded_apps_by_customer";
    private static final String SP_UPLOADED_APPS_FOR_MTA = "report_uploaded_apps_for_mta";

    private static final String SP_UPLOADED_DOCS_BY_CUSTOMER = "report_uploaded_docs_by_customer";
    private static final String SP_UPLOADED_DOCS_FOR_MTA = "report_uploaded_docs_for_mta";

    private static final String SP_SCAN_RESULTS_BY_CUSTOMER = "report_scan_results_by_customer";
    private static final String SP_SCAN_RESULTS_FOR_MTA = "report_scan_results_for_mta";

    private static final String SP_SCAN_RESULTS_DETAILS_BY_CUSTOMER = "report_scan_result_details_by_customer";
    private static final String SP_SCAN_RESULTS_DETAILS_FOR_MTA = "report_scan_result_details_for_mta";

    // As with the seven-day reports, the expired and expiring certificate procedures get no cutoff
    // from Java. Which certificates count as expired or expiring is decided in the database.
    private static final String SP_EXPIRED_DEVICE_CERTIFICATES_BY_CUSTOMER = "report_expired_device_certificates_by_customer";
    private static final String SP_EXPIRED_DEVICE_CERTIFICATES_FOR_MTA = "report_expired_device_certificates_for_mta";

    private static final String SP_EXPIRING_DEVICE_CERTIFICATES_BY_CUSTOMER =
            "report_expiring_device_certificates_by_customer";
    private static final String SP_EXPIRING_DEVICE_CERTIFICATES_FOR_MTA =
            "report_expiring_device_certificates_for_mta";

    // Column labels. They travel beside positional Object[] rows, and nothing in this class
    // matches a label to a column by name. The order of labels in each list below is therefore the
    // only link to the column order of its rows. Some labels share text, such as Version and Name,
    // under separate constants.
    protected static final String HEADER_OS_PLATFORM = "Platform";
    protected static final String HEADER_CUSTOMER_NAME = "Customer Name";

    protected static final String HEADER_INSTALLED_APP_IDENTIFIER = "Identifier";
    protected static final String HEADER_INSTALLED_APP_VERSION = "Version";
    protected static final String HEADER_INSTALLED_APP_NAME = "Name";
    protected static final String HEADER_INSTALLATIONS = "Installations";

    protected static final String HEADER_DEVICE_NAME = "Device Name";
    protected static final String HEADER_DESCRIPTION = "Description";

    protected static final String HEADER_MODEL = "Model";
    protected static final String HEADER_OS = "OS";
    protected static final String HEADER_SIZE = "Size";

    protected static final String HEADER_GROUP_NAME = "Group Name";
    protected static final String HEADER_REGISTRATION_DATE = "Registration Date";
    protected static final String HEADER_LAST_SEEN_DATE = "Last Seen Date";
    protected static final String HEADER_MANAGED = "Managed";
    protected static final String HEADER_COMPLIANT = "Compliant";
    protected static final String HEADER_ENROLLMENT_TYPE = "Enrollment Type";
    protected static final String HEADER_INSTALLED_APPS = "Installed Apps";
    protected static final String HEADER_INSTALLED_PROFILES = "Installed Profiles";
    protected static final String HEADER_OS_UPDATE_AVAILABLE = "Os Update Available";

    protected static final String HEADER_USER_NAME = "User Name";
    protected static final String HEADER_PHONE_NUMBER = "Phone Number";
    protected static final String HEADER_PHONE_NUMBER_REPORTED = "Phone Number Reported";
    protected static final String HEADER_EMAIL = "EMail";
    protected static final String HEADER_IMEI = "IMEI";
    protected static final String HEADER_MEID = "MEID";
    protected static final String HEADER_IMEI_MEID = "IMEIMEID";
    protected static final String HEADER_WIFI_MAC_ADDRESS = "WiFi MAC Address";
    protected static final String HEADER_SERIAL_NUMBER = "Serial Number";

    protected static final String HEADER_OWNERSHIP = "Ownership";

    protected static final String HEADER_OS_NAME = "name";
    protected static final String HEADER_DEVICES = "Devices";

    protected static final String HEADER_CHECK_OUT_DATE = "Check Out Date";
    protected static final String HEADER_WIPE_DATE = "Wipe Date";

    protected static final String HEADER_TEM_PLAN_SIZE_IN_MB = "TEM Plan Size In MB";
    protected static final String HEADER_TEM_PLAN_THRESHOLD_IN_MB = "TEM Plan Threshold In MB";
    protected static final String HEADER_TEM_PERIOD_VALUE_IN_MB = "TEM Period Value In MB";
    protected static final String HEADER_TEM_THRESHOLD_REACHED = "TEM Threshold Reached";

    protected static final String HEADER_DEVICE = "Device";
    protected static final String HEADER_INFO = "Info";
    protected static final String HEADER_TYPE = "Type";
    protected static final String HEADER_DETECTION_DATE = "Detection Date";
    protected static final String HEADER_COMPLIANCE_VIOLATIONS_SEVERITY = "Compliance Violations Severity";
    protected static final String HEADER_EAS_STATE = "EAS State";
    protected static final String HEADER_SMC_CONTAINER_STATE = "SMC Container State";
    protected static final String HEADER_NAC_STATE = "NAC State";
    protected static final String HEADER_COUNT = "Count";
    protected static final String HEADER_APP = "App";
    protected static final String HEADER_VERSION = "Version";
    protected static final String HEADER_FILE_NAME = "File Name";
    protected static final String HEADER_FILE_SIZE_IN_MB = "File Size In MB";
    protected static final String HEADER_UPLOAD_DATE = "Upload Date";
    protected static final String HEADER_DOCUMENT = "Document";
    protected static final String HEADER_DOCUMENT_CATEGORY = "Document Category";
    protected static final String HEADER_DLP_COPY_CONTENT = "Dlp Copy Content";
    protected static final String HEADER_DLP_SHARE = "Dlp Share";
    protected static final String HEADER_DLP_TAKE_OFFLINE = "Dlp Take Offline";
    protected static final String HEADER_DEVICE_GROUPS = "Device Groups";
    protected static final String HEADER_CLEAN_APPS = "Clean Apps";
    protected static final String HEADER_LOW_REPUTATION_APPS = "Low Reputation Apps";
    protected static final String HEADER_MALICIOUS_APPS = "Malicious Apps";
    protected static final String HEADER_POTENTIALLY_UNWANTED_APPS = "Potentially Unwanted Apps";
    protected static final String HEADER_SUSPICIOUS_APPS = "Suspicious Apps";
    protected static final String HEADER_SCAN_DATE = "Scan Date";
    protected static final String HEADER_THREAT_NAME = "Threat Name";
    protected static final String HEADER_THREAT_TYPE = "Threat Type";
    protected static final String HEADER_APP_IDENTIFIER = "App Identifier";
    protected static final String HEADER_THREAT_LINK = "Threat Link";
    protected static final String HEADER_NAME = "Name";
    protected static final String HEADER_CERTIFICATE_TYPE = "Certificate Type";
    protected static final String HEADER_COMMON_NAME = "Common Name";
    protected static final String HEADER_SUBJECT_DN = "Subject DN";
    protected static final String HEADER_ISSUER_DN = "Issuer DN";
    protected static final String HEADER_VALID_FROM = "Valid From";
    protected static final String HEADER_VALID_TO = "Valid To";
    protected static final String HEADER_MANAGEMENT_TYPE = "Management Type";
    protected static final String HEADER_HEALTH_STATUS = "Health Status";
    protected static final String HEADER_LOCATION = "Location";
    protected static final String HEADER_LOCATION_DATE = "Location date";
    protected static final String HEADER_LAST_REDIRECT = "Last Redirect Date";

    // Matches the five expressions selected in reportCentralDeviceMigrationByCustomer, in order.
    // The first column there is the mapping's lastSeenDate, shown under the Last Redirect Date
    // label.
    public static final List<String> HEADERS_REPORT_CENTRAL_DEVICE_MIGRATION_BY_CUSTOMER = Collections
            .unmodifiableList(Arrays.asList(HEADER_LAST_REDIRECT, HEADER_DEVICE_NAME, HEADER_USER_NAME, HEADER_EMAIL,
                    HEADER_OS_PLATFORM));

    // Labels for reportAppsOnDevices, eight columns in its select order. Size sits at index 7, the
    // cell that method blanks for rows whose OS name contains Chrome.
    public static final List<String> HEADERS_REPORT_APPS_ON_DEVICE_BY_CUSTOMER = Collections.unmodifiableList(Arrays
            .asList(HEADER_DEVICE_NAME, HEADER_DESCRIPTION, HEADER_MODEL, HEADER_OS, HEADER_INSTALLED_APP_NAME,
                    HEADER_INSTALLED_APP_IDENTIFIER, HEADER_INSTALLED_APP_VERSION, HEADER_SIZE));

    // Labels for reportAllAppsOnDevices: the same eight columns plus the customer name, which its
    // query selects last, at index 8.
    public static final List<String> HEADERS_REPORT_APPS_ON_DEVICE_FOR_MTA = Collections.unmodifiableList(Arrays
            .asList(HEADER_DEVICE_NAME, HEADER_DESCRIPTION, HEADER_MODEL, HEADER_OS, HEADER_INSTALLED_APP_NAME,
                    HEADER_INSTALLED_APP_IDENTIFIER, HEADER_INSTALLED_APP_VERSION, HEADER_SIZE, HEADER_CUSTOMER_NAME));

    // Labels for reportAllAppsAllPlatforms, in its select order: app name, version, identifier, OS
    // platform and customer name.
    public static final List<String> HEADERS_REPORT_ALL_APPS_ALL_PLATFORMS = Collections.unmodifiableList(Arrays
            .asList(HEADER_INSTALLED_APP_NAME, HEADER_INSTALLED_APP_VERSION, HEADER_INSTALLED_APP_IDENTIFIER,
                    HEADER_OS_PLATFORM, HEADER_CUSTOMER_NAME));

    // Three-column labels shared by every per-platform app report, unscoped and customer-scoped
    // alike. Neither query selects the platform, which the filter fixes, or the customer.
    public static final List<String> HEADERS_REPORT_ALL_APPS_BY_PLATFORM = Collections.unmodifiableList(Arrays
            .asList(HEADER_INSTALLED_APP_NAME, HEADER_INSTALLED_APP_VERSION, HEADER_INSTALLED_APP_IDENTIFIER));

    // Labels for reportAppsByCustomerAllPlatforms. They match the all-platforms list without the
    // customer name, because that query is already limited to one customer.
    public static final List<String> HEADERS_REPORT_APPS_BY_CUSTOMER = Collections.unmodifiableList(Arrays
            .asList(HEADER_INSTALLED_APP_NAME, HEADER_INSTALLED_APP_VERSION, HEADER_INSTALLED_APP_IDENTIFIER,
                    HEADER_OS_PLATFORM));

    // Labels for both installation-count reports, unscoped and customer-scoped. Installations is
    // the COUNT those queries select as their fourth column, and Version is absent because
    // versions are not grouped there.
    public static final List<String> HEADERS_REPORT_ALL_APPS_ALL_NUMBERS = Collections.unmodifiableList(Arrays.asList(
            HEADER_INSTALLED_APP_NAME, HEADER_INSTALLED_APP_IDENTIFIER, HEADER_OS_PLATFORM, HEADER_INSTALLATIONS));

    // Labels for the unscoped device procedure: the customer list below with Customer Name
    // appended as the sixteenth column.
    public static final List<String> HEADERS_REPORT_DEVICES_FOR_MTA = Collections.unmodifiableList(Arrays
            .asList(HEADER_DEVICE_NAME, HEADER_DESCRIPTION, HEADER_MODEL, HEADER_OS, HEADER_GROUP_NAME,
                    HEADER_REGISTRATION_DATE, HEADER_LAST_SEEN_DATE, HEADER_MANAGED, HEADER_MANAGEMENT_TYPE,
                    HEADER_COMPLIANT, HEADER_OWNERSHIP, HEADER_ENROLLMENT_TYPE, HEADER_INSTALLED_APPS,
                    HEADER_INSTALLED_PROFILES, HEADER_OS_UPDATE_AVAILABLE, HEADER_CUSTOMER_NAME));

    public static final List<String> HEADERS_REPORT_DEVICES_BY_CUSTOMER = Collections.unmodifiableList(Arrays
            .asList(HEADER_DEVICE_NAME, HEADER_DESCRIPTION, HEADER_MODEL, HEADER_OS, HEADER_GROUP_NAME,
                    HEADER_REGISTRATION_DATE, HEADER_LAST_SEEN_DATE, HEADER_MANAGED, HEADER_MANAGEMENT_TYPE,
                    HEADER_COMPLIANT, HEADER_OWNERSHIP, HEADER_ENROLLMENT_TYPE, HEADER_INSTALLED_APPS,
                    HEADER_INSTALLED_PROFILES, HEADER_OS_UPDATE_AVAILABLE));

    // Device detail labels carry per-device identifiers such as phone numbers, IMEI, MEID, Wi-Fi
    // MAC address and serial number, fifteen columns in all. The unscoped list that follows adds
    // Customer Name as the sixteenth.
    public static final List<String> HEADERS_REPORT_DEVICE_DETAILS_BY_CUSTOMER = Collections.unmodifiableList(Arrays
            .asList(HEADER_DEVICE_NAME, HEADER_DESCRIPTION, HEADER_GROUP_NAME, HEADER_USER_NAME, HEADER_MODEL,
                    HEADER_OS, HEADER_PHONE_NUMBER, HEADER_PHONE_NUMBER_REPORTED, HEADER_EMAIL, HEADER_IMEI, HEADER_MEID,
                    HEADER_IMEI_MEID, HEADER_WIFI_MAC_ADDRESS, HEADER_SERIAL_NUMBER, HEADER_OS_UPDATE_AVAILABLE));

    public static final List<String> HEADERS_REPORT_DEVICE_DETAILS_FOR_MTA = Collections.unmodifiableList(Arrays
            .asList(HEADER_DEVICE_NAME, HEADER_DESCRIPTION, HEADER_GROUP_NAME, HEADER_USER_NAME, HEADER_MODEL,
                    HEADER_OS, HEADER_PHONE_NUMBER, HEADER_PHONE_NUMBER_REPORTED, HEADER_EMAIL, HEADER_IMEI, HEADER_MEID,
                    HEADER_IMEI_MEID, HEADER_WIFI_MAC_ADDRESS, HEADER_SERIAL_NUMBER, HEADER_OS_UPDATE_AVAILABLE,
                    HEADER_CUSTOMER_NAME));

    // In the devices-per-user lists User Name comes first, ahead of the device columns. The
    // unscoped list ends with Customer Name.
    public static final List<String> HEADERS_REPORT_DEVICES_PER_USER_FOR_MTA = Collections
            .unmodifiableList(Arrays.asList(HEADER_USER_NAME, HEADER_DEVICE_NAME, HEADER_DESCRIPTION, HEADER_MODEL,
                    HEADER_LAST_SEEN_DATE, HEADER_MANAGED, HEADER_COMPLIANT, HEADER_OWNERSHIP, HEADER_GROUP_NAME,
                    HEADER_OS, HEADER_REGISTRATION_DATE, HEADER_CUSTOMER_NAME));

    public static final List<String> HEADERS_REPORT_DEVICES_PER_USER_BY_CUSTOMER = Collections
            .unmodifiableList(Arrays.asList(HEADER_USER_NAME, HEADER_DEVICE_NAME, HEADER_DESCRIPTION, HEADER_MODEL,
                    HEADER_LAST_SEEN_DATE, HEADER_MANAGED, HEADER_COMPLIANT, HEADER_OWNERSHIP, HEADER_GROUP_NAME,
                    HEADER_OS, HEADER_REGISTRATION_DATE));

    // Both OS-version lists hold the same two labels, an OS name and a device count. Unlike most
    // unscoped lists, the unscoped one here has no Customer Name column.
    public static final List<String> HEADERS_REPORT_NUMBER_OF_DEVICES_BY_OS_VERSION_FOR_MTA = Collections
            .unmodifiableList(Arrays.asList(HEADER_OS_NAME, HEADER_DEVICES));

    public static final List<String> HEADERS_REPORT_NUMBER_OF_DEVICES_BY_OS_VERSION_BY_CUSTOMER = Collections
            .unmodifiableList(Arrays.asList(HEADER_OS_NAME, HEADER_DEVICES));

    // In the unscoped additions list, Customer Name is the eleventh label, just before
    // Registration Date rather than at the end. Its procedure has to return the customer in that
    // position for the labels to line up.
    public static final List<String> HEADERS_REPORT_DEVICES_ADDED_LAST_7_DAYS_FOR_MTA = Collections
            .unmodifiableList(Arrays.asList(HEADER_DEVICE_NAME, HEADER_DESCRIPTION, HEADER_MODEL, HEADER_LAST_SEEN_DATE,
                    HEADER_MANAGED, HEADER_COMPLIANT, HEADER_OWNERSHIP, HEADER_ENROLLMENT_TYPE, HEADER_GROUP_NAME,
                    HEADER_OS, HEADER_CUSTOMER_NAME, HEADER_REGISTRATION_DATE));

    public static final List<String> HEADERS_REPORT_DEVICES_ADDED_LAST_7_DAYS_BY_CUSTOMER = Collections
            .unmodifiableList(Arrays.asList(HEADER_DEVICE_NAME, HEADER_DESCRIPTION, HEADER_MODEL, HEADER_LAST_SEEN_DATE,
                    HEADER_MANAGED, HEADER_COMPLIANT, HEADER_OWNERSHIP, HEADER_ENROLLMENT_TYPE, HEADER_GROUP_NAME,
                    HEADER_OS, HEADER_REGISTRATION_DATE));

    // The same placement, Customer Name directly before Registration Date, holds for the unscoped
    // not-synchronized, checked-out and wiped lists below.
    public static final List<String> HEADERS_REPORT_DEVICES_NOT_SYNCHRONIZED_LAST_7_DAYS_FOR_MTA = Collections
            .unmodifiableList(Arrays.asList(HEADER_DEVICE_NAME, HEADER_DESCRIPTION, HEADER_MODEL, HEADER_LAST_SEEN_DATE,
                    HEADER_MANAGED, HEADER_COMPLIANT, HEADER_GROUP_NAME, HEADER_OS, HEADER_CUSTOMER_NAME,
                    HEADER_REGISTRATION_DATE));

    public static final List<String> HEADERS_REPORT_DEVICES_NOT_SYNCHRONIZED_LAST_7_DAYS_BY_CUSTOMER = Collections
            .unmodifiableList(Arrays.asList(HEADER_DEVICE_NAME, HEADER_DESCRIPTION, HEADER_MODEL, HEADER_LAST_SEEN_DATE,
                    HEADER_MANAGED, HEADER_COMPLIANT, HEADER_GROUP_NAME, HEADER_OS, HEADER_REGISTRATION_DATE));

    // The checked-out lists drop the last-seen and state columns and carry a single Check Out Date
    // instead.
    public static final List<String> HEADERS_DEVICES_CHECKED_OUT_LAST_7_DAYS_FOR_MTA = Collections
            .unmodifiableList(Arrays.asList(HEADER_DEVICE_NAME, HEADER_DESCRIPTION, HEADER_MODEL, HEADER_CHECK_OUT_DATE,
                    HEADER_GROUP_NAME, HEADER_OS, HEADER_CUSTOMER_NAME, HEADER_REGISTRATION_DATE));

    public static final List<String> HEADERS_DEVICES_CHECKED_OUT_LAST_7_DAYS_BY_CUSTOMER = Collections
            .unmodifiableList(Arrays.asList(HEADER_DEVICE_NAME, HEADER_DESCRIPTION, HEADER_MODEL, HEADER_CHECK_OUT_DATE,
                    HEADER_GROUP_NAME, HEADER_OS, HEADER_REGISTRATION_DATE));

    // The wiped lists mirror the checked-out lists, with Wipe Date in place of Check Out Date.
    public static final List<String> HEADERS_DEVICES_WIPED_LAST_7_DAYS_FOR_MTA = Collections
            .unmodifiableList(Arrays.asList(HEADER_DEVICE_NAME, HEADER_DESCRIPTION, HEADER_MODEL, HEADER_WIPE_DATE,
                    HEADER_GROUP_NAME, HEADER_OS, HEADER_CUSTOMER_NAME, HEADER_REGISTRATION_DATE));

    public static final List<String> HEADERS_DEVICES_WIPED_LAST_7_DAYS_BY_CUSTOMER = Collections
            .unmodifiableList(Arrays.asList(HEADER_DEVICE_NAME, HEADER_DESCRIPTION, HEADER_MODEL, HEADER_WIPE_DATE,
                    HEADER_GROUP_NAME, HEADER_OS, HEADER_REGISTRATION_DATE));

    // Cellular usage labels end with four TEM columns, followed in the unscoped list by Customer
    // Name. The MB unit of the sizes and threshold appears only in the label text.
    public static final List<String> HEADERS_CELLULAR_DATA_USAGE_FOR_MTA = Collections.unmodifiableList(Arrays
            .asList(HEADER_DEVICE_NAME, HEADER_GROUP_NAME, HEADER_USER_NAME, HEADER_MODEL, HEADER_OS,
                    HEADER_PHONE_NUMBER, HEADER_PHONE_NUMBER_REPORTED, HEADER_EMAIL, HEADER_IMEI, HEADER_MEID,
                    HEADER_IMEI_MEID, HEADER_TEM_PLAN_SIZE_IN_MB, HEADER_TEM_PLAN_THRESHOLD_IN_MB,
                    HEADER_TEM_PERIOD_VALUE_IN_MB, HEADER_TEM_THRESHOLD_REACHED, HEADER_CUSTOMER_NAME));

    public static final List<String> HEADERS_CELLULAR_DATA_USAGE_BY_CUSTOMER = Collections.unmodifiableList(Arrays
            .asList(HEADER_DEVICE_NAME, HEADER_GROUP_NAME, HEADER_USER_NAME, HEADER_MODEL, HEADER_OS,
                    HEADER_PHONE_NUMBER, HEADER_PHONE_NUMBER_REPORTED, HEADER_EMAIL, HEADER_IMEI, HEADER_MEID,
                    HEADER_IMEI_MEID, HEADER_TEM_PLAN_SIZE_IN_MB, HEADER_TEM_PLAN_THRESHOLD_IN_MB,
                    HEADER_TEM_PERIOD_VALUE_IN_MB, HEADER_TEM_THRESHOLD_REACHED));

    // Labels for reportDevicesLocation after its row rewrite. There are ten labels: Location is
    // the raw location property at index 8, and Location date is the computed Date at index 9. The
    // eleventh array cell, which that method sets to null, has no label.
    public static final List<String> HEADERS_REPORT_DEVICES_LOCATION = Collections.unmodifiableList(Arrays.asList(
            HEADER_DEVICE_NAME, HEADER_DESCRIPTION, HEADER_MODEL, HEADER_OS, HEADER_GROUP_NAME, HEADER_LAST_SEEN_DATE,
            HEADER_MANAGED, HEADER_MANAGEMENT_TYPE, HEADER_LOCATION, HEADER_LOCATION_DATE));

    // Labels for reportAllDevicesLocation after its rewrite. That rewrite moves the customer name
    // from index 11 to index 10, so it lands under this eleventh label.
    public static final List<String> HEADERS_REPORT_ALL_DEVICES_LOCATION = Collections.unmodifiableList(Arrays.asList(
            HEADER_DEVICE_NAME, HEADER_DESCRIPTION, HEADER_MODEL, HEADER_OS, HEADER_GROUP_NAME, HEADER_LAST_SEEN_DATE,
            HEADER_MANAGED, HEADER_MANAGEMENT_TYPE, HEADER_LOCATION, HEADER_LOCATION_DATE, HEADER_CUSTOMER_NAME));

    // Unscoped compliance labels end with NAC State and Customer Name. No health-status version of
    // this list exists, so the unscoped report keeps NAC State in every UI.
    public static final List<String> HEADERS_COMPLIANCE_VIOLATIONS_FOR_MTA = Collections
            .unmodifiableList(Arrays.asList(HEADER_DEVICE, HEADER_GROUP_NAME, HEADER_INFO, HEADER_TYPE,
                    HEADER_DETECTION_DATE, HEADER_USER_NAME, HEADER_COMPLIANCE_VIOLATIONS_SEVERITY, HEADER_EAS_STATE,
                    HEADER_SMC_CONTAINER_STATE, HEADER_NAC_STATE, HEADER_CUSTOMER_NAME));

    public static final List<String> HEADERS_COMPLIANCE_VIOLATIONS_BY_CUSTOMER = Collections
            .unmodifiableList(Arrays.asList(HEADER_DEVICE, HEADER_GROUP_NAME, HEADER_INFO, HEADER_TYPE,
                    HEADER_DETECTION_DATE, HEADER_USER_NAME, HEADER_COMPLIANCE_VIOLATIONS_SEVERITY, HEADER_EAS_STATE,
                    HEADER_SMC_CONTAINER_STATE, HEADER_NAC_STATE));

    // Same length and same first nine labels as the list above, so choosing one over the other
    // relabels the tenth column without moving any other.
    public static final List<String> HEADERS_COMPLIANCE_VIOLATIONS_BY_CUSTOMER_IN_CENTRAL = Collections
            .unmodifiableList(Arrays.asList(HEADER_DEVICE, HEADER_GROUP_NAME, HEADER_INFO, HEADER_TYPE,
                    HEADER_DETECTION_DATE, HEADER_USER_NAME, HEADER_COMPLIANCE_VIOLATIONS_SEVERITY, HEADER_EAS_STATE,
                    HEADER_SMC_CONTAINER_STATE, HEADER_HEALTH_STATUS));

    // The two violation-count lists are identical; each row is a violation type and its count as
    // returned by the procedure.
    public static final List<String> HEADERS_NUMBER_OF_COMPLIANCE_VIOLATIONS_FOR_MTA = Collections
            .unmodifiableList(Arrays.asList(HEADER_TYPE, HEADER_COUNT));

    public static final List<String> HEADERS_NUMBER_OF_COMPLIANCE_VIOLATIONS_BY_CUSTOMER = Collections
            .unmodifiableList(Arrays.asList(HEADER_TYPE, HEADER_COUNT));

    // Uploaded app labels. The uploaded document lists below add document category, three Dlp
    // columns and device groups between the file columns and the customer.
    public static final List<String> HEADERS_UPLOADED_APPS_FOR_MTA = Collections
            .unmodifiableList(Arrays.asList(HEADER_APP, HEADER_DESCRIPTION, HEADER_VERSION, HEADER_FILE_NAME,
                    HEADER_FILE_SIZE_IN_MB, HEADER_UPLOAD_DATE, HEADER_CUSTOMER_NAME));

    public static final List<String> HEADERS_UPLOADED_APPS_BY_CUSTOMER = Collections
            .unmodifiableList(Arrays.asList(HEADER_APP, HEADER_DESCRIPTION, HEADER_VERSION, HEADER_FILE_NAME,
                    HEADER_FILE_SIZE_IN_MB, HEADER_UPLOAD_DATE));

    public static final List<String> HEADERS_UPLOADED_DOCS_FOR_MTA = Collections
            .unmodifiableList(Arrays.asList(HEADER_DOCUMENT, HEADER_DESCRIPTION, HEADER_VERSION, HEADER_FILE_NAME,
                    HEADER_FILE_SIZE_IN_MB, HEADER_DOCUMENT_CATEGORY, HEADER_DLP_COPY_CONTENT, HEADER_DLP_SHARE,
                    HEADER_DLP_TAKE_OFFLINE, HEADER_UPLOAD_DATE, HEADER_DEVICE_GROUPS, HEADER_CUSTOMER_NAME));

    public static final List<String> HEADERS_UPLOADED_DOCS_BY_CUSTOMER = Collections
            .unmodifiableList(Arrays.asList(HEADER_DOCUMENT, HEADER_DESCRIPTION, HEADER_VERSION, HEADER_FILE_NAME,
                    HEADER_FILE_SIZE_IN_MB, HEADER_DOCUMENT_CATEGORY, HEADER_DLP_COPY_CONTENT, HEADER_DLP_SHARE,
                    HEADER_DLP_TAKE_OFFLINE, HEADER_UPLOAD_DATE, HEADER_DEVICE_GROUPS));

    // Scan result labels put device, group and user first, then one count column per app category,
    // then the scan date.
    public static final List<String> HEADERS_SCAN_RESULTS_FOR_MTA = Collections
            .unmodifiableList(Arrays.asList(HEADER_DEVICE, HEADER_GROUP_NAME, HEADER_USER_NAME,
                    HEADER_LOW_REPUTATION_APPS, HEADER_MALICIOUS_APPS, HEADER_POTENTIALLY_UNWANTED_APPS,
                    HEADER_SUSPICIOUS_APPS, HEADER_SCAN_DATE, HEADER_CUSTOMER_NAME));

    public static final List<String> HEADERS_SCAN_RESULTS_BY_CUSTOMER = Collections.unmodifiableList(Arrays.asList(
            HEADER_DEVICE, HEADER_GROUP_NAME, HEADER_USER_NAME, HEADER_LOW_REPUTATION_APPS,
            HEADER_MALICIOUS_APPS, HEADER_POTENTIALLY_UNWANTED_APPS, HEADER_SUSPICIOUS_APPS, HEADER_SCAN_DATE));

    // Scan detail labels pair device, group and user with threat name, threat type, app name, app
    // identifier and threat link.
    public static final List<String> HEADERS_SCAN_RESULTS_DETAILS_FOR_MTA = Collections.unmodifiableList(Arrays.asList(
            HEADER_DEVICE, HEADER_GROUP_NAME, HEADER_USER_NAME, HEADER_THREAT_NAME, HEADER_THREAT_TYPE, HEADER_NAME,
            HEADER_APP_IDENTIFIER, HEADER_THREAT_LINK, HEADER_CUSTOMER_NAME));

    public static final List<String> HEADERS_SCAN_RESULTS_DETAILS_BY_CUSTOMER = Collections.unmodifiableList(Arrays
            .asList(HEADER_DEVICE, HEADER_GROUP_NAME, HEADER_USER_NAME, HEADER_THREAT_NAME, HEADER_THREAT_TYPE,
                    HEADER_NAME, HEADER_APP_IDENTIFIER, HEADER_THREAT_LINK));

    // The expired and expiring certificate lists have the same content. The two pairs differ only
    // in the procedure they are handed with.
    public static final List<String> HEADERS_EXPIRED_DEVICE_CERTIFICATES_FOR_MTA = Collections.unmodifiableList(Arrays
            .asList(HEADER_DEVICE_NAME, HEADER_DESCRIPTION, HEADER_MODEL, HEADER_GROUP_NAME, HEADER_OS,
                    HEADER_CERTIFICATE_TYPE, HEADER_COMMON_NAME, HEADER_SUBJECT_DN, HEADER_ISSUER_DN, HEADER_VALID_FROM,
                    HEADER_VALID_TO, HEADER_CUSTOMER_NAME));

    public static final List<String> HEADERS_EXPIRED_DEVICE_CERTIFICATES_BY_CUSTOMER = Collections.unmodifiableList(
            Arrays.asList(HEADER_DEVICE_NAME, HEADER_DESCRIPTION, HEADER_MODEL, HEADER_GROUP_NAME, HEADER_OS,
                    HEADER_CERTIFICATE_TYPE, HEADER_COMMON_NAME, HEADER_SUBJECT_DN, HEADER_ISSUER_DN, HEADER_VALID_FROM,
                    HEADER_VALID_TO));

    public static final List<String> HEADERS_EXPIRING_DEVICE_CERTIFICATES_FOR_MTA = Collections
            .unmodifiableList(Arrays.asList(HEADER_DEVICE_NAME, HEADER_DESCRIPTION, HEADER_MODEL, HEADER_GROUP_NAME,
                    HEADER_OS, HEADER_CERTIFICATE_TYPE, HEADER_COMMON_NAME, HEADER_SUBJECT_DN, HEADER_ISSUER_DN,
                    HEADER_VALID_FROM, HEADER_VALID_TO, HEADER_CUSTOMER_NAME));

    public static final List<String> HEADERS_EXPIRING_DEVICE_CERTIFICATES_BY_CUSTOMER = Collections.unmodifiableList(
            Arrays.asList(HEADER_DEVICE_NAME, HEADER_DESCRIPTION, HEADER_MODEL, HEADER_GROUP_NAME, HEADER_OS,
                    HEADER_CERTIFICATE_TYPE, HEADER_COMMON_NAME, HEADER_SUBJECT_DN, HEADER_ISSUER_DN, HEADER_VALID_FROM,
                    HEADER_VALID_TO));

    // Container-managed persistence context. Every stored procedure and criteria query in this
    // class is created through it, inside whatever transaction the container gives the calling
    // bean method.
    @PersistenceContext
    private EntityManager em;

    // Read only by reportComplianceViolationsByCustomer, to pick which label list goes with its
    // rows.
    @Inject
    private SystemProperties systemProperties;

    // Runs the customer-scoped device procedure and pairs its rows with the customer device
    // labels. No null check is made here, and the id goes straight to setParameter. The unchecked
    // suppression covers getResultList returning a raw List that is passed on as the row list.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportDevicesByCustomer(final Long customerId) {

        final List<String> header = HEADERS_REPORT_DEVICES_BY_CUSTOMER;

        final StoredProcedureQuery storedProcedureQuery = em.createStoredProcedureQuery(SP_DEVICES_BY_CUSTOMER);

        // The parameter must be registered under the name cid before setParameter can bind a value
        // to that name, and binding an unregistered name fails. The name has to match the
        // procedure's own parameter name.
        storedProcedureQuery.registerStoredProcedureParameter("cid", Long.class, ParameterMode.IN);
        storedProcedureQuery.setParameter("cid", customerId);

        // getResultList executes the procedure; each element of the returned list is one row.
        return new ReportResultDTO(header, storedProcedureQuery.getResultList());
    }

    // Unscoped counterpart of reportDevicesByCustomer. No parameter is registered, and the result
    // is labelled with the list that ends in Customer Name.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportAllDevices() {
        final StoredProcedureQuery storedProcedureQuery = em.createStoredProcedureQuery(SP_DEVICES_FOR_MTA);
        return new ReportResultDTO(HEADERS_REPORT_DEVICES_FOR_MTA, storedProcedureQuery.getResultList());
    }

    // Same pattern as reportDevicesByCustomer, using the device-details procedure and its fifteen
    // labels.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportDeviceDetailsByCustomer(final Long customerId) {

        final List<String> header = HEADERS_REPORT_DEVICE_DETAILS_BY_CUSTOMER;

        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_DEVICE_DETAILS_BY_CUSTOMER);

        storedProcedureQuery.registerStoredProcedureParameter("cid", Long.class, ParameterMode.IN);
        storedProcedureQuery.setParameter("cid", customerId);

        return new ReportResultDTO(header, storedProcedureQuery.getResultList());
    }

    // Unscoped device details, labelled with sixteen columns ending in Customer Name.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportAllDeviceDetails() {
        final StoredProcedureQuery storedProcedureQuery = em.createStoredProcedureQuery(SP_DEVICE_DETAILS_FOR_MTA);
        return new ReportResultDTO(HEADERS_REPORT_DEVICE_DETAILS_FOR_MTA, storedProcedureQuery.getResultList());
    }

    // Customer-scoped devices-per-user procedure. The id is bound to cid as in
    // reportDevicesByCustomer, and the rows get the eleven labels that start with User Name.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportDevicesPerUserByCustomer(final Long customerId) {

        final List<String> header = HEADERS_REPORT_DEVICES_PER_USER_BY_CUSTOMER;

        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_DEVICES_PER_USER_BY_CUSTOMER);

        storedProcedureQuery.registerStoredProcedureParameter("cid", Long.class, ParameterMode.IN);
        storedProcedureQuery.setParameter("cid", customerId);

        return new ReportResultDTO(header, storedProcedureQuery.getResultList());
    }

    // Unscoped devices-per-user procedure, run without parameters and labelled with Customer Name
    // as the twelfth column.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportAllDevicesPerUser() {
        final StoredProcedureQuery storedProcedureQuery = em.createStoredProcedureQuery(SP_DEVICES_PER_USER_FOR_MTA);
        return new ReportResultDTO(HEADERS_REPORT_DEVICES_PER_USER_FOR_MTA, storedProcedureQuery.getResultList());
    }

    // Customer-scoped device counts per OS version. The counting happens inside the procedure, so
    // no aggregation is done in Java.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportNumberOfDevicesByOsVersionByCustomer(final Long customerId) {

        final List<String> header = HEADERS_REPORT_NUMBER_OF_DEVICES_BY_OS_VERSION_BY_CUSTOMER;

        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_NUMBER_OF_DEVICES_BY_OS_VERSION_BY_CUSTOMER);

        storedProcedureQuery.registerStoredProcedureParameter("cid", Long.class, ParameterMode.IN);
        storedProcedureQuery.setParameter("cid", customerId);

        return new ReportResultDTO(header, storedProcedureQuery.getResultList());
    }

    // Unscoped device counts per OS version, run without parameters and labelled with the same two
    // columns as the customer-scoped report.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportAllNumberOfDevicesByOsVersion() {
        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_NUMBER_OF_DEVICES_BY_OS_VERSION_FOR_MTA);
        return new ReportResultDTO(HEADERS_REPORT_NUMBER_OF_DEVICES_BY_OS_VERSION_FOR_MTA,
                storedProcedureQuery.getResultList());
    }

    // Customer-scoped devices-added report, bound through cid. Its eleven labels end with
    // Registration Date.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportDevicesAddedLast7DaysByCustomer(final Long customerId) {

        final List<String> header = HEADERS_REPORT_DEVICES_ADDED_LAST_7_DAYS_BY_CUSTOMER;

        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_DEVICES_ADDED_LAST_7_DAYS_BY_CUSTOMER);

        storedProcedureQuery.registerStoredProcedureParameter("cid", Long.class, ParameterMode.IN);
        storedProcedureQuery.setParameter("cid", customerId);

        return new ReportResultDTO(header, storedProcedureQuery.getResultList());
    }

    // Unscoped devices-added report; nothing is registered before getResultList runs it.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportAllDevicesAddedLast7Days() {
        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_DEVICES_ADDED_LAST_7_DAYS_FOR_MTA);
        return new ReportResultDTO(HEADERS_REPORT_DEVICES_ADDED_LAST_7_DAYS_FOR_MTA,
                storedProcedureQuery.getResultList());
    }

    // Customer-scoped not-synchronized report, same cid binding. Its nine labels have no ownership
    // or enrollment columns.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportDevicesNotSynchronizedLast7DaysByCustomer(final Long customerId) {

        final List<String> header = HEADERS_REPORT_DEVICES_NOT_SYNCHRONIZED_LAST_7_DAYS_BY_CUSTOMER;

        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_DEVICES_NOT_SYNCHRONIZED_LAST_7_DAYS_BY_CUSTOMER);

        storedProcedureQuery.registerStoredProcedureParameter("cid", Long.class, ParameterMode.IN);
        storedProcedureQuery.setParameter("cid", customerId);

        return new ReportResultDTO(header, storedProcedureQuery.getResultList());
    }

    // Unscoped not-synchronized report, labelled with ten columns.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportAllDevicesNotSynchronizedLast7Days() {
        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_DEVICES_NOT_SYNCHRONIZED_LAST_7_DAYS_FOR_MTA);
        return new ReportResultDTO(HEADERS_REPORT_DEVICES_NOT_SYNCHRONIZED_LAST_7_DAYS_FOR_MTA,
                storedProcedureQuery.getResultList());
    }

    // Customer-scoped checked-out report; the rows carry a Check Out Date at the fourth position.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportDevicesCheckedOutLast7DaysByCustomer(final Long customerId) {

        final List<String> header = HEADERS_DEVICES_CHECKED_OUT_LAST_7_DAYS_BY_CUSTOMER;

        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_DEVICES_CHECKED_OUT_LAST_7_DAYS_BY_CUSTOMER);

        storedProcedureQuery.registerStoredProcedureParameter("cid", Long.class, ParameterMode.IN);
        storedProcedureQuery.setParameter("cid", customerId);

        return new ReportResultDTO(header, storedProcedureQuery.getResultList());
    }

    // Unscoped checked-out report, labelled with eight columns including Customer Name.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportAllDevicesCheckedOutLast7Days() {
        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_DEVICES_CHECKED_OUT_LAST_7_DAYS_FOR_MTA);
        return new ReportResultDTO(HEADERS_DEVICES_CHECKED_OUT_LAST_7_DAYS_FOR_MTA, storedProcedureQuery.getResultList());
    }

    // Customer-scoped wiped-devices report, bound through cid, with Wipe Date at the fourth
    // position.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportDevicesWipedLast7DaysByCustomer(final Long customerId) {

        final List<String> header = HEADERS_DEVICES_WIPED_LAST_7_DAYS_BY_CUSTOMER;

        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_DEVICES_WIPED_LAST_7_DAYS_BY_CUSTOMER);

        storedProcedureQuery.registerStoredProcedureParameter("cid", Long.class, ParameterMode.IN);
        storedProcedureQuery.setParameter("cid", customerId);

        return new ReportResultDTO(header, storedProcedureQuery.getResultList());
    }

    // Lists devices across all customers that have all three location properties, with the time of
    // the location computed in Java. Three correlated scalar subqueries each pick the
    // DeviceProperty value stored for the current device under one key. The same subqueries serve
    // both as EXISTS filters and as selected columns. The query returns twelve cells per row. The
    // loop then turns cells 9 and 10 into a single Date and shifts the customer name down one
    // place, so each row fits the eleven labels of HEADERS_REPORT_ALL_DEVICES_LOCATION.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportAllDevicesLocation() {
        final CriteriaBuilder cb = em.getCriteriaBuilder();
        final CriteriaQuery<Object[]> cq = cb.createQuery(Object[].class);
        final Root<Device> rootDevice = cq.from(Device.class);

        // Location subquery: correlated to the outer device through deviceId and filtered on the
        // property key location, it yields that property's value as a String.
        final Subquery<String> subQuPropLocation = cq.subquery(String.class);
        final Root<DeviceProperty> subRootLocation = subQuPropLocation.from(DeviceProperty.class);
        subQuPropLocation.select(subRootLocation.get(DeviceProperty_.value));
        final Predicate pEqPropLocationDeviceId =
                cb.equal(rootDevice.get(Device_.deviceId), subRootLocation.get(DeviceProperty_.device).get(
                        Device_.deviceId));
        final Predicate pEqPropLocationKey =
                cb.equal(subRootLocation.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey), "location");
        subQuPropLocation.where(cb.and(pEqPropLocationDeviceId, pEqPropLocationKey));
        // Wrapping the subquery in EXISTS drops devices that have no location property; without
        // it, the selected subquery would simply yield no value for them.
        final Predicate pExPropLocation = cb.exists(subQuPropLocation);

        // Same construction for the locationSyncDate key. The value is later parsed as a Long and
        // passed to Date, which reads it as epoch milliseconds.
        final Subquery<String> subQuPropLocationDate = cq.subquery(String.class);
        final Root<DeviceProperty> subRootLocationDate = subQuPropLocationDate.from(DeviceProperty.class);
        subQuPropLocationDate.select(subRootLocationDate.get(DeviceProperty_.value));
        final Predicate pEqPropLocationDateDeviceId =
                cb.equal(rootDevice.get(Device_.deviceId), subRootLocationDate.get(DeviceProperty_.device).get(
                        Device_.deviceId));
        final Predicate pEqPropLocationDateKey =
                cb.equal(subRootLocationDate.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey),
                        "locationSyncDate");
        subQuPropLocationDate.where(cb.and(pEqPropLocationDateDeviceId, pEqPropLocationDateKey));
        final Predicate pExPropLocationDate = cb.exists(subQuPropLocationDate);

        // Same construction for the locationAge key. The value is later multiplied by 1000 before
        // being subtracted from milliseconds, so it is read as seconds.
        final Subquery<String> subQuPropLocationAge = cq.subquery(String.class);
        final Root<DeviceProperty> subRootLocationAge = subQuPropLocationAge.from(DeviceProperty.class);
        subQuPropLocationAge.select(subRootLocationAge.get(DeviceProperty_.value));
        final Predicate pEqPropLocationAgeDeviceId =
                cb.equal(rootDevice.get(Device_.deviceId), subRootLocationAge.get(DeviceProperty_.device).get(
                        Device_.deviceId));
        final Predicate pEqPropLocationAgeKey =
                cb.equal(subRootLocationAge.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey),
                        "locationAge");
        subQuPropLocationAge.where(cb.and(pEqPropLocationAgeDeviceId, pEqPropLocationAgeKey));
        final Predicate pExPropLocationAge = cb.exists(subQuPropLocationAge);

        // These are inner joins, so a device with no group, a group with no customer, or a device
        // with no OS is left out even when all three properties exist.
        final Join<Device, DeviceGroup> deviceGroupJoin = rootDevice.join(Device_.deviceGroup);
        final Join<DeviceGroup, Customer> customerJoin = deviceGroupJoin.join(DeviceGroup_.customer);
        final Join<Device, Os> osJoin = rootDevice.join(Device_.os);

        // All three EXISTS predicates must hold. This variant has no customer filter.
        final Predicate pAnd =
                cb.and(pExPropLocation, pExPropLocationDate,
                        pExPropLocationAge);

        // Cell order of each result row: 0 name, 1 description, 2 model, 3 OS name, 4 group name,
        // 5 last seen, 6 managed state, 7 management type, 8 location, 9 sync date, 10 age, 11
        // customer name. The loop below relies on these indices.
        final List<Object[]> results =
                em.createQuery(cq.multiselect(rootDevice.get(Device_.name), rootDevice.get(Device_.description),
                        rootDevice.get(Device_.modelName), osJoin.get(Os_.name),
                        deviceGroupJoin.get(DeviceGroup_.name), rootDevice.get(Device_.lastSeenDate),
                        rootDevice.get(Device_.managedState), rootDevice.get(Device_.managementType),
                        subQuPropLocation.getSelection(), subQuPropLocationDate.getSelection(),
                        subQuPropLocationAge.getSelection(), customerJoin.get(Customer_.name)).where(pAnd))
                        .getResultList();

        // Rows are rewritten in place. results is the same list handed to the DTO, so these edits
        // are what the caller receives.
        for (final Object[] object : results) {
            Long locationDate = null;
            Long locationAge = null;
            try {
                // Both values are parsed before any cell changes. A row whose sync date or age is
                // not a whole number is therefore left exactly as the query returned it, with the
                // customer name still at index 11.
                locationDate = Long.parseLong(object[9].toString());
                locationAge = Long.parseLong(object[10].toString());
                // Worked example: a sync value of 5000000 and an age of 120 give 120 * 1000 =
                // 120000, and 5000000 - 120000 = 4880000 milliseconds, which becomes the Date in
                // cell 9.
                locationAge = locationAge * 1000;
                locationDate = locationDate - locationAge;
                object[9] = new Date(locationDate);
                // Moves the customer name under the eleventh label and clears its old cell, which
                // has no label.
                object[10] = object[11];
                object[11] = null;
            } catch (NumberFormatException e) {
                // nop
            }
        }

        return new ReportResultDTO(HEADERS_REPORT_ALL_DEVICES_LOCATION, results);
    }

    // Customer-scoped version of reportAllDevicesLocation. It uses the same three subqueries and
    // inner joins, adds an equality on the customer's id, and selects no customer name.
    // validateCustomer rejects a null id before any query object is built.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportDevicesLocation(Long customerId) {

        validateCustomer(customerId);

        final CriteriaBuilder cb = em.getCriteriaBuilder();
        final CriteriaQuery<Object[]> cq = cb.createQuery(Object[].class);
        final Root<Device> rootDevice = cq.from(Device.class);

        final Subquery<String> subQuPropLocation = cq.subquery(String.class);
        final Root<DeviceProperty> subRootLocation = subQuPropLocation.from(DeviceProperty.class);
        subQuPropLocation.select(subRootLocation.get(DeviceProperty_.value));
        final Predicate pEqPropLocationDeviceId =
                cb.equal(rootDevice.get(Device_.deviceId), subRootLocation.get(DeviceProperty_.device).get(
                        Device_.deviceId));
        final Predicate pEqPropLocationKey =
                cb.equal(subRootLocation.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey), "location");
        subQuPropLocation.where(cb.and(pEqPropLocationDeviceId, pEqPropLocationKey));
        final Predicate pExPropLocation = cb.exists(subQuPropLocation);

        final Subquery<String> subQuPropLocationDate = cq.subquery(String.class);
        final Root<DeviceProperty> subRootLocationDate = subQuPropLocationDate.from(DeviceProperty.class);
        subQuPropLocationDate.select(subRootLocationDate.get(DeviceProperty_.value));
        final Predicate pEqPropLocationDateDeviceId =
                cb.equal(rootDevice.get(Device_.deviceId), subRootLocationDate.get(DeviceProperty_.device).get(
                        Device_.deviceId));
        final Predicate pEqPropLocationDateKey =
                cb.equal(subRootLocationDate.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey),
                        "locationSyncDate");
        subQuPropLocationDate.where(cb.and(pEqPropLocationDateDeviceId, pEqPropLocationDateKey));
        final Predicate pExPropLocationDate = cb.exists(subQuPropLocationDate);

        final Subquery<String> subQuPropLocationAge = cq.subquery(String.class);
        final Root<DeviceProperty> subRootLocationAge = subQuPropLocationAge.from(DeviceProperty.class);
        subQuPropLocationAge.select(subRootLocationAge.get(DeviceProperty_.value));
        final Predicate pEqPropLocationAgeDeviceId =
                cb.equal(rootDevice.get(Device_.deviceId), subRootLocationAge.get(DeviceProperty_.device).get(
                        Device_.deviceId));
        final Predicate pEqPropLocationAgeKey =
                cb.equal(subRootLocationAge.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey),
                        "locationAge");
        subQuPropLocationAge.where(cb.and(pEqPropLocationAgeDeviceId, pEqPropLocationAgeKey));
        final Predicate pExPropLocationAge = cb.exists(subQuPropLocationAge);

        final Join<Device, DeviceGroup> deviceGroupJoin = rootDevice.join(Device_.deviceGroup);
        final Join<DeviceGroup, Customer> customerJoin = deviceGroupJoin.join(DeviceGroup_.customer);
        final Join<Device, Os> osJoin = rootDevice.join(Device_.os);

        // Filters on the joined Customer's customerId, so the customer join above is needed even
        // though no customer column is selected.
        final Predicate pCustomer = cb.equal(customerJoin.get(Customer_.customerId), customerId);
        final Predicate pAnd = cb.and(pExPropLocation, pExPropLocationDate, pExPropLocationAge, pCustomer);

        // Eleven cells per row, indices 0 to 10 as in the unscoped query but without the customer
        // name.
        final List<Object[]> results =
                em.createQuery(cq.multiselect(rootDevice.get(Device_.name), rootDevice.get(Device_.description),
                        rootDevice.get(Device_.modelName), osJoin.get(Os_.name),
                        deviceGroupJoin.get(DeviceGroup_.name), rootDevice.get(Device_.lastSeenDate),
                        rootDevice.get(Device_.managedState), rootDevice.get(Device_.managementType),
                        subQuPropLocation.getSelection(), subQuPropLocationDate.getSelection(),
                        subQuPropLocationAge.getSelection()).where(pAnd)).getResultList();

        for (final Object[] object : results) {
            Long locationDate = null;
            Long locationAge = null;
            try {
                // Same parsing and arithmetic as the unscoped loop. A row that fails to parse
                // keeps its raw strings in cells 9 and 10.
                locationDate = Long.parseLong(object[9].toString());
                locationAge = Long.parseLong(object[10].toString());
                locationAge = locationAge * 1000;
                locationDate = locationDate - locationAge;
                object[9] = new Date(locationDate);
                // Clears the age cell, which falls outside the ten labels once the computed Date
                // sits at index 9.
                object[10] = null;
            } catch (NumberFormatException e) {
                // nop
            }
        }

        return new ReportResultDTO(HEADERS_REPORT_DEVICES_LOCATION, results);
    }

    // Unscoped wiped-devices report, run without parameters and labelled with Customer Name before
    // Registration Date.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportAllDevicesWipedLast7Days() {
        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_DEVICES_WIPED_LAST_7_DAYS_FOR_MTA);
        return new ReportResultDTO(HEADERS_DEVICES_WIPED_LAST_7_DAYS_FOR_MTA, storedProcedureQuery.getResultList());
    }

    // Customer-scoped cellular usage report, bound through cid and labelled with fifteen columns
    // ending in the TEM values.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportCellularDataUsageByCustomer(final Long customerId) {

        final List<String> header = HEADERS_CELLULAR_DATA_USAGE_BY_CUSTOMER;

        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_CELLULAR_DATA_USAGE_BY_CUSTOMER);

        storedProcedureQuery.registerStoredProcedureParameter("cid", Long.class, ParameterMode.IN);
        storedProcedureQuery.setParameter("cid", customerId);

        return new ReportResultDTO(header, storedProcedureQuery.getResultList());
    }

    // Unscoped cellular usage report; its sixteen labels end with Customer Name.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportAllCellularDataUsage() {
        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_CELLULAR_DATA_USAGE_FOR_MTA);
        return new ReportResultDTO(HEADERS_CELLULAR_DATA_USAGE_FOR_MTA, storedProcedureQuery.getResultList());
    }

    // Only the label list depends on the UI flag. The same procedure runs with the same cid
    // parameter in both branches, so the tenth column holds whatever the procedure returns and
    // only its caption changes. The flag is read on every call, never cached in this bean.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportComplianceViolationsByCustomer(final Long customerId) {

        // In the Central UI the last column shows the health status instead of the NAC state
        List<String> header;
        if (systemProperties.isCentralUI()) {
            header = HEADERS_COMPLIANCE_VIOLATIONS_BY_CUSTOMER_IN_CENTRAL;
        }
        else {
            header = HEADERS_COMPLIANCE_VIOLATIONS_BY_CUSTOMER;
        }

        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_COMPLIANCE_VIOLATIONS_BY_CUSTOMER);

        storedProcedureQuery.registerStoredProcedureParameter("cid", Long.class, ParameterMode.IN);
        storedProcedureQuery.setParameter("cid", customerId);

        return new ReportResultDTO(header, storedProcedureQuery.getResultList());
    }

    // The unscoped compliance report always uses the NAC State labels, whatever the UI flag says.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportAllComplianceViolations() {
        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_COMPLIANCE_VIOLATIONS_FOR_MTA);
        return new ReportResultDTO(HEADERS_COMPLIANCE_VIOLATIONS_FOR_MTA, storedProcedureQuery.getResultList());
    }

    // Customer-scoped violation counts per type; the counts come from the procedure, bound through
    // cid.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportNumberOfComplianceViolationsByCustomer(final Long customerId) {

        final List<String> header = HEADERS_NUMBER_OF_COMPLIANCE_VIOLATIONS_BY_CUSTOMER;

        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_NUMBER_OF_COMPLIANCE_VIOLATIONS_BY_CUSTOMER);

        storedProcedureQuery.registerStoredProcedureParameter("cid", Long.class, ParameterMode.IN);
        storedProcedureQuery.setParameter("cid", customerId);

        return new ReportResultDTO(header, storedProcedureQuery.getResultList());
    }

    // Unscoped violation counts, labelled with the same two columns and no customer column.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportAllNumberOfComplianceViolations() {
        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_NUMBER_OF_COMPLIANCE_VIOLATIONS_FOR_MTA);
        return new ReportResultDTO(HEADERS_NUMBER_OF_COMPLIANCE_VIOLATIONS_FOR_MTA, storedProcedureQuery
                .getResultList());
    }

    // Customer-scoped uploaded apps report, labelled with six columns ending in Upload Date.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportUploadedAppsByCustomer(final Long customerId) {

        final List<String> header = HEADERS_UPLOADED_APPS_BY_CUSTOMER;

        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_UPLOADED_APPS_BY_CUSTOMER);

        storedProcedureQuery.registerStoredProcedureParameter("cid", Long.class, ParameterMode.IN);
        storedProcedureQuery.setParameter("cid", customerId);

        return new ReportResultDTO(header, storedProcedureQuery.getResultList());
    }

    // Unscoped uploaded apps report; Customer Name is the seventh label.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportAllUploadedApps() {
        final StoredProcedureQuery storedProcedureQuery = em.createStoredProcedureQuery(SP_UPLOADED_APPS_FOR_MTA);
        return new ReportResultDTO(HEADERS_UPLOADED_APPS_FOR_MTA, storedProcedureQuery.getResultList());
    }

    // Customer-scoped uploaded documents report, bound through cid, with eleven labels that
    // include the three Dlp columns.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportUploadedDocsByCustomer(final Long customerId) {

        final List<String> header = HEADERS_UPLOADED_DOCS_BY_CUSTOMER;

        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_UPLOADED_DOCS_BY_CUSTOMER);

        storedProcedureQuery.registerStoredProcedureParameter("cid", Long.class, ParameterMode.IN);
        storedProcedureQuery.setParameter("cid", customerId);

        return new ReportResultDTO(header, storedProcedureQuery.getResultList());
    }

    // Unscoped uploaded documents report, labelled with twelve columns ending in Customer Name.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportAllUploadedDocs() {
        final StoredProcedureQuery storedProcedureQuery = em.createStoredProcedureQuery(SP_UPLOADED_DOCS_FOR_MTA);
        return new ReportResultDTO(HEADERS_UPLOADED_DOCS_FOR_MTA, storedProcedureQuery.getResultList());
    }

    // Customer-scoped scan results report, labelled with eight columns ending in Scan Date.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportScanResultsByCustomer(final Long customerId) {

        final List<String> header = HEADERS_SCAN_RESULTS_BY_CUSTOMER;

        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_SCAN_RESULTS_BY_CUSTOMER);

        storedProcedureQuery.registerStoredProcedureParameter("cid", Long.class, ParameterMode.IN);
        storedProcedureQuery.setParameter("cid", customerId);

        return new ReportResultDTO(header, storedProcedureQuery.getResultList());
    }

    // Unscoped scan results report; Customer Name follows Scan Date.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportAllScanResults() {
        final StoredProcedureQuery storedProcedureQuery = em.createStoredProcedureQuery(SP_SCAN_RESULTS_FOR_MTA);
        return new ReportResultDTO(HEADERS_SCAN_RESULTS_FOR_MTA, storedProcedureQuery.getResultList());
    }

    // Customer-scoped scan details report, bound through cid and labelled with eight columns.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportScanResultDetailsByCustomer(final Long customerId) {

        final List<String> header = HEADERS_SCAN_RESULTS_DETAILS_BY_CUSTOMER;

        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_SCAN_RESULTS_DETAILS_BY_CUSTOMER);

        storedProcedureQuery.registerStoredProcedureParameter("cid", Long.class, ParameterMode.IN);
        storedProcedureQuery.setParameter("cid", customerId);

        return new ReportResultDTO(header, storedProcedureQuery.getResultList());
    }

    // Unscoped scan details report, labelled with nine columns ending in Customer Name.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportAllScanResultDetails() {
        final StoredProcedureQuery storedProcedureQuery = em.createStoredProcedureQuery(SP_SCAN_RESULTS_DETAILS_FOR_MTA);
        return new ReportResultDTO(HEADERS_SCAN_RESULTS_DETAILS_FOR_MTA, storedProcedureQuery.getResultList());
    }

    // Customer-scoped expired certificates report, labelled with eleven columns.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportExpiredDeviceCertificatesByCustomer(final Long customerId) {

        final List<String> header = HEADERS_EXPIRED_DEVICE_CERTIFICATES_BY_CUSTOMER;

        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_EXPIRED_DEVICE_CERTIFICATES_BY_CUSTOMER);

        storedProcedureQuery.registerStoredProcedureParameter("cid", Long.class, ParameterMode.IN);
        storedProcedureQuery.setParameter("cid", customerId);

        return new ReportResultDTO(header, storedProcedureQuery.getResultList());
    }

    // Unscoped expired certificates report; its labels add Customer Name as the twelfth column.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportAllExpiredDeviceCertificates() {
        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_EXPIRED_DEVICE_CERTIFICATES_FOR_MTA);
        return new ReportResultDTO(HEADERS_EXPIRED_DEVICE_CERTIFICATES_FOR_MTA, storedProcedureQuery.getResultList());
    }

    // Customer-scoped expiring certificates report, with the same cid binding and eleven labels.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportExpiringDeviceCertificatesByCustomer(final Long customerId) {

        final List<String> header = HEADERS_EXPIRING_DEVICE_CERTIFICATES_BY_CUSTOMER;

        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_EXPIRING_DEVICE_CERTIFICATES_BY_CUSTOMER);

        storedProcedureQuery.registerStoredProcedureParameter("cid", Long.class, ParameterMode.IN);
        storedProcedureQuery.setParameter("cid", customerId);

        return new ReportResultDTO(header, storedProcedureQuery.getResultList());
    }

    // Unscoped expiring certificates report, labelled with twelve columns ending in Customer Name.
    @SuppressWarnings("unchecked")
    public ReportResultDTO reportAllExpiringDeviceCertificates() {
        final StoredProcedureQuery storedProcedureQuery =
                em.createStoredProcedureQuery(SP_EXPIRING_DEVICE_CERTIFICATES_FOR_MTA);
        return new ReportResultDTO(HEADERS_EXPIRING_DEVICE_CERTIFICATES_FOR_MTA, storedProcedureQuery.getResultList());
    }

    // Lists each distinct combination of app name, version, identifier, OS platform and customer
    // name, over all installed apps except those whose status is system. Every selected column is
    // grouped and there is no aggregate, so the GROUP BY acts as DISTINCT. An app installed on
    // many devices of one customer and platform at the same version therefore appears once.
    public ReportResultDTO reportAllAppsAllPlatforms() {

        final CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();
        final CriteriaQuery<Object[]> criteriaQuery = criteriaBuilder.createQuery(Object[].class);

        final Root<InstalledApp> installedApp = criteriaQuery.from(InstalledApp.class);
        // These are inner joins through device, group, customer and OS, so apps whose device lacks
        // any of them are not listed. deviceJoin is the DeviceGroup join and deviceGroupJoin is
        // the Customer join.
        final Join<InstalledApp, Device> installedAppJoin = installedApp.join(InstalledApp_.device);
        final Join<Device, DeviceGroup> deviceJoin = installedAppJoin.join(Device_.deviceGroup);
        final Join<DeviceGroup, Customer> deviceGroupJoin = deviceJoin.join(DeviceGroup_.customer);
        final Join<Device, Os> osJoin = installedAppJoin.join(Device_.os);

        // Status may be null, and in SQL a not-equal comparison with null is unknown rather than
        // true, so the isNull branch is needed to keep apps with no status. Example: rows with
        // status null, user and system keep the first two.
        Predicate notEqual =
                criteriaBuilder.notEqual(installedApp.get(InstalledApp_.status), "system");
        Predicate or =
                criteriaBuilder.or(criteriaBuilder.isNull(installedApp.get(InstalledApp_.status)), notEqual);

        // Each non-aggregated select expression must appear in GROUP BY, so this list mirrors the
        // select list in the same order.
        final List<Expression<?>> expressions = new ArrayList<>();
        expressions.add(installedApp.get(InstalledApp_.name));
        expressions.add(installedApp.get(InstalledApp_.version));
        expressions.add(installedApp.get(InstalledApp_.identifier));
        expressions.add(osJoin.get(Os_.platform));
        expressions.add(deviceGroupJoin.get(Customer_.name));

        final List<Object[]> resultList =
                em.createQuery(
                        criteriaQuery.select(criteriaBuilder.array(installedApp.get(InstalledApp_.name),
                                installedApp.get(InstalledApp_.version),
                                installedApp.get(InstalledApp_.identifier), osJoin.get(Os_.platform),
                                deviceGroupJoin.get(Customer_.name))).where(or).groupBy(expressions))
                        .getResultList();

        return new ReportResultDTO(HEADERS_REPORT_ALL_APPS_ALL_PLATFORMS, resultList);

    }

    // The per-platform wrappers differ only in the OsPlatform constant they pass. The helper
    // validates the argument and filters the rows, and these methods attach the three-column
    // labels.
    public ReportResultDTO reportAllAppsAndroid() {
        return new ReportResultDTO(HEADERS_REPORT_ALL_APPS_BY_PLATFORM, reportAllAppsByPlatform(OsPlatform.android));
    }

    public ReportResultDTO reportAllAppsChrome() {
        return new ReportResultDTO(HEADERS_REPORT_ALL_APPS_BY_PLATFORM, reportAllAppsByPlatform(OsPlatform.chrome));
    }

    public ReportResultDTO reportAllAppsIos() {
        return new ReportResultDTO(HEADERS_REPORT_ALL_APPS_BY_PLATFORM, reportAllAppsByPlatform(OsPlatform.ios));
    }

    public ReportResultDTO reportAllAppsMacos() {
        return new ReportResultDTO(HEADERS_REPORT_ALL_APPS_BY_PLATFORM, reportAllAppsByPlatform(OsPlatform.macos));
    }

    public ReportResultDTO reportAllAppsWindowsDesktop() {
        return new ReportResultDTO(HEADERS_REPORT_ALL_APPS_BY_PLATFORM,
                reportAllAppsByPlatform(OsPlatform.windowsdesktop));
    }

    // Same distinct listing as reportAllAppsAllPlatforms, limited to one customer, so the customer
    // name is dropped from both the select and the grouping. validateCustomer throws
    // IllegalArgumentException for a null id before the query is built.
    public ReportResultDTO reportAppsByCustomerAllPlatforms(final Long customerId) {

        validateCustomer(customerId);

        final CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();
        final CriteriaQuery<Object[]> criteriaQuery = criteriaBuilder.createQuery(Object[].class);

        final Root<InstalledApp> installedApp = criteriaQuery.from(InstalledApp.class);
        final Join<InstalledApp, Device> installedAppJoin = installedApp.join(InstalledApp_.device);
        final Join<Device, DeviceGroup> deviceJoin = installedAppJoin.join(Device_.deviceGroup);
        final Join<DeviceGroup, Customer> deviceGroupJoin = deviceJoin.join(DeviceGroup_.customer);
        final Join<Device, Os> osJoin = installedAppJoin.join(Device_.os);

        Predicate notEqual =
                criteriaBuilder.notEqual(installedApp.get(InstalledApp_.status), "system");
        Predicate or =
                criteriaBuilder.or(criteriaBuilder.isNull(installedApp.get(InstalledApp_.status)), notEqual);

        // The customer equality is combined by AND with the status condition, so a row must
        // satisfy both.
        Predicate equal = criteriaBuilder.equal(deviceGroupJoin.get(Customer_.customerId), customerId);
        Predicate and = criteriaBuilder.and(or, equal);

        final List<Expression<?>> expressions = new ArrayList<>();
        expressions.add(installedApp.get(InstalledApp_.name));
        expressions.add(installedApp.get(InstalledApp_.version));
        expressions.add(installedApp.get(InstalledApp_.identifier));
        expressions.add(osJoin.get(Os_.platform));

        final List<Object[]> resultList =
                em.createQuery(
                        criteriaQuery.select(criteriaBuilder.array(installedApp.get(InstalledApp_.name),
                                installedApp.get(InstalledApp_.version),
                                installedApp.get(InstalledApp_.identifier), osJoin.get(Os_.platform))).where(and)
                                .groupBy(expressions)).getResultList();

        return new ReportResultDTO(HEADERS_REPORT_APPS_BY_CUSTOMER, resultList);

    }

    // Customer-scoped per-platform wrappers. The helper checks both arguments and returns rows in
    // the shared three-column label order.
    public ReportResultDTO reportAppsAndroidByCustomer(final Long customerId) {
        return new ReportResultDTO(HEADERS_REPORT_ALL_APPS_BY_PLATFORM, reportAppsByPlatformAndCustomer(
                OsPlatform.android, customerId));
    }

    public ReportResultDTO reportAppsChromeByCustomer(final Long customerId) {
        return new ReportResultDTO(HEADERS_REPORT_ALL_APPS_BY_PLATFORM, reportAppsByPlatformAndCustomer(
                OsPlatform.chrome, customerId));
    }

    public ReportResultDTO reportAppsIosByCustomer(final Long customerId) {
        return new ReportResultDTO(HEADERS_REPORT_ALL_APPS_BY_PLATFORM, reportAppsByPlatformAndCustomer(
                OsPlatform.ios, customerId));
    }

    public ReportResultDTO reportAppsMacByCustomer(final Long customerId) {
        return new ReportResultDTO(HEADERS_REPORT_ALL_APPS_BY_PLATFORM, reportAppsByPlatformAndCustomer(
                OsPlatform.macos, customerId));
    }

    public ReportResultDTO reportAppsWindowsDesktopByCustomer(final Long customerId) {
        return new ReportResultDTO(HEADERS_REPORT_ALL_APPS_BY_PLATFORM, reportAppsByPlatformAndCustomer(
                OsPlatform.windowsdesktop, customerId));
    }

    // Counts installations per app name, identifier and platform across all customers. Version is
    // not grouped, so every version of an app on one platform folds into one row. For example,
    // three non-system installs of one identifier at versions 1.0, 1.0 and 2.0 give a single row
    // with count 3.
    public ReportResultDTO reportAllNumberOfAppsAllPlatforms() {

        final CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();
        final CriteriaQuery<Object[]> criteriaQuery = criteriaBuilder.createQuery(Object[].class);

        final Root<InstalledApp> installedApp = criteriaQuery.from(InstalledApp.class);
        final Join<InstalledApp, Device> installedAppJoin = installedApp.join(InstalledApp_.device);
        // Only device and OS are joined here, so installs on devices without a group or customer
        // are counted too. The customer-scoped count must join those to filter on them.
        final Join<Device, Os> osJoin = installedAppJoin.join(Device_.os);

        Predicate notEqual =
                criteriaBuilder.notEqual(installedApp.get(InstalledApp_.status), "system");
        Predicate or =
                criteriaBuilder.or(criteriaBuilder.isNull(installedApp.get(InstalledApp_.status)), notEqual);

        final List<Expression<?>> expressions = new ArrayList<>();
        expressions.add(installedApp.get(InstalledApp_.name));
        expressions.add(installedApp.get(InstalledApp_.identifier));
        expressions.add(osJoin.get(Os_.platform));

        // COUNT over the app name counts only non-null names. Because name is also grouped, a
        // group of apps whose name is null would show a count of 0.
        final List<Object[]> resultList =
                em.createQuery(
                        criteriaQuery.select(criteriaBuilder.array(installedApp.get(InstalledApp_.name),
                                installedApp.get(InstalledApp_.identifier), osJoin.get(Os_.platform),
                                criteriaBuilder.count(installedApp.get(InstalledApp_.name)))).where(or)
                                .groupBy(expressions)).getResultList();

        return new ReportResultDTO(HEADERS_REPORT_ALL_APPS_ALL_NUMBERS, resultList);
    }

    // Customer-scoped installation counts with the same grouping as the unscoped report. The group
    // and customer inner joins exist to apply the customer filter, so only devices whose group
    // belongs to that customer contribute.
    public ReportResultDTO reportNumberOfAppsAllPlatformsByCustomer(final Long customerId) {

        validateCustomer(customerId);

        final CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();
        final CriteriaQuery<Object[]> criteriaQuery = criteriaBuilder.createQuery(Object[].class);

        final Root<InstalledApp> installedApp = criteriaQuery.from(InstalledApp.class);
        final Join<InstalledApp, Device> installedAppJoin = installedApp.join(InstalledApp_.device);
        final Join<Device, Os> osJoin = installedAppJoin.join(Device_.os);
        final Join<Device, DeviceGroup> deviceJoin = installedAppJoin.join(Device_.deviceGroup);
        final Join<DeviceGroup, Customer> deviceGroupJoin = deviceJoin.join(DeviceGroup_.customer);

        Predicate notEqual =
                criteriaBuilder.notEqual(installedApp.get(InstalledApp_.status), "system");
        Predicate or =
                criteriaBuilder.or(criteriaBuilder.isNull(installedApp.get(InstalledApp_.status)), notEqual);

        Predicate equal = criteriaBuilder.equal(deviceGroupJoin.get(Customer_.customerId), customerId);
        Predicate and = criteriaBuilder.and(or, equal);

        final List<Expression<?>> expressions = new ArrayList<>();
        expressions.add(installedApp.get(InstalledApp_.name));
        expressions.add(installedApp.get(InstalledApp_.identifier));
        expressions.add(osJoin.get(Os_.platform));

        final List<Object[]> resultList =
                em.createQuery(
                        criteriaQuery.select(criteriaBuilder.array(installedApp.get(InstalledApp_.name),
                                installedApp.get(InstalledApp_.identifier), osJoin.get(Os_.platform),
                                criteriaBuilder.count(installedApp.get(InstalledApp_.name)))).where(and)
                                .groupBy(expressions)).getResultList();

        return new ReportResultDTO(HEADERS_REPORT_ALL_APPS_ALL_NUMBERS, resultList);
    }

    // Public helper that returns bare rows rather than a DTO, so callers attach labels themselves.
    // validateOs rejects a null platform before the query is built. The platform filter makes a
    // platform column redundant, so only name, version and identifier are selected and grouped.
    public List<Object[]> reportAllAppsByPlatform(OsPlatform osPlatform) {

        validateOs(osPlatform);

        final CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();
        final CriteriaQuery<Object[]> criteriaQuery = criteriaBuilder.createQuery(Object[].class);

        final Root<InstalledApp> installedApp = criteriaQuery.from(InstalledApp.class);
        final Join<InstalledApp, Device> installedAppJoin = installedApp.join(InstalledApp_.device);
        // No group or customer join is made, so this listing includes apps on devices without a
        // group, across all customers.
        final Join<Device, Os> osJoin = installedAppJoin.join(Device_.os);

        Predicate notEqual =
                criteriaBuilder.notEqual(installedApp.get(InstalledApp_.status), "system");
        Predicate or =
                criteriaBuilder.or(criteriaBuilder.isNull(installedApp.get(InstalledApp_.status)), notEqual);

        // Compares the OS platform attribute with the enum value passed, so rows from other
        // platforms drop out.
        Predicate equal = criteriaBuilder.equal(osJoin.get(Os_.platform), osPlatform);
        Predicate and = criteriaBuilder.and(or, equal);

        final List<Expression<?>> expressions = new ArrayList<>();
        expressions.add(installedApp.get(InstalledApp_.name));
        expressions.add(installedApp.get(InstalledApp_.version));
        expressions.add(installedApp.get(InstalledApp_.identifier));

        final List<Object[]> resultList =
                em.createQuery(
                        criteriaQuery.select(criteriaBuilder.array(installedApp.get(InstalledApp_.name),
                                installedApp.get(InstalledApp_.version),
                                installedApp.get(InstalledApp_.identifier))).where(and).groupBy(expressions))
                        .getResultList();

        return resultList;
    }

    // Platform- and customer-filtered version of reportAllAppsByPlatform. The OS check runs first,
    // so when both arguments are null the OsPlatform message is the one thrown.
    public List<Object[]> reportAppsByPlatformAndCustomer(OsPlatform osPlatform, final Long customerId) {

        validateOs(osPlatform);
        validateCustomer(customerId);

        final CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();
        final CriteriaQuery<Object[]> criteriaQuery = criteriaBuilder.createQuery(Object[].class);

        final Root<InstalledApp> installedApp = criteriaQuery.from(InstalledApp.class);
        final Join<InstalledApp, Device> installedAppJoin = installedApp.join(InstalledApp_.device);
        final Join<Device, DeviceGroup> deviceJoin = installedAppJoin.join(Device_.deviceGroup);
        final Join<DeviceGroup, Customer> deviceGroupJoin = deviceJoin.join(DeviceGroup_.customer);
        final Join<Device, Os> osJoin = installedAppJoin.join(Device_.os);

        Predicate notEqual =
                criteriaBuilder.notEqual(installedApp.get(InstalledApp_.status), "system");
        Predicate or =
                criteriaBuilder.or(criteriaBuilder.isNull(installedApp.get(InstalledApp_.status)), notEqual);
        Predicate equal1 = criteriaBuilder.equal(osJoin.get(Os_.platform), osPlatform);
        Predicate equal2 = criteriaBuilder.equal(deviceGroupJoin.get(Customer_.customerId), customerId);
        // The three conditions are combined in two nested ANDs, which gives the same result as a
        // single AND of status, platform and customer.
        Predicate and1 = criteriaBuilder.and(or, equal1);
        Predicate and2 = criteriaBuilder.and(and1, equal2);

        final List<Expression<?>> expressions = new ArrayList<>();
        expressions.add(installedApp.get(InstalledApp_.name));
        expressions.add(installedApp.get(InstalledApp_.version));
        expressions.add(installedApp.get(InstalledApp_.identifier));

        final List<Object[]> resultList =
                em.createQuery(
                        criteriaQuery.select(criteriaBuilder.array(installedApp.get(InstalledApp_.name),
                                installedApp.get(InstalledApp_.version),
                                installedApp.get(InstalledApp_.identifier))).where(and2).groupBy(expressions))
                        .getResultList();

        return resultList;
    }

    // Lists, for each device of one customer, each installed app with device name, description,
    // model, OS name, app name, identifier, version and size. Unlike the other app reports there
    // is no status filter, so system apps are included. Grouping by all eight columns collapses
    // identical rows into one.
    public ReportResultDTO reportAppsOnDevices(Long customerId) {

        validateCustomer(customerId);

        final CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();
        final CriteriaQuery<Object[]> criteriaQuery = criteriaBuilder.createQuery(Object[].class);

        final Root<InstalledApp> installedApp = criteriaQuery.from(InstalledApp.class);
        final Join<InstalledApp, Device> installedAppJoin = installedApp.join(InstalledApp_.device);
        final Join<Device, DeviceGroup> deviceJoin = installedAppJoin.join(Device_.deviceGroup);
        final Join<Device, Os> osJoin = installedAppJoin.join(Device_.os);

        // Compares the group's customer association directly with the id value, without a join to
        // Customer.
        final Predicate equalCustomer =
                criteriaBuilder.equal(deviceJoin.get(DeviceGroup_.customer), customerId);

        final List<Expression<?>> expressions = new ArrayList<>();
        // installedAppJoin is the join to Device, so the device name, description and model are
        // read from it.
        expressions.add(installedAppJoin.get(Device_.name));
        expressions.add(installedAppJoin.get(Device_.description));
        expressions.add(installedAppJoin.get(Device_.modelName));
        expressions.add(osJoin.get(Os_.name));
        expressions.add(installedApp.get(InstalledApp_.name));
        expressions.add(installedApp.get(InstalledApp_.identifier));
        expressions.add(installedApp.get(InstalledApp_.version));
        expressions.add(installedApp.get(InstalledApp_.appSize));

        final List<Object[]> resultList =
                em.createQuery(
                        criteriaQuery.select(criteriaBuilder.array(installedAppJoin.get(Device_.name),
                                installedAppJoin.get(Device_.description),
                                installedAppJoin.get(Device_.modelName), osJoin.get(Os_.name),
                                installedApp.get(InstalledApp_.name),
                                installedApp.get(InstalledApp_.identifier),
                                installedApp.get(InstalledApp_.version),
                                installedApp.get(InstalledApp_.appSize))).where(equalCustomer)
                                .groupBy(expressions)).getResultList();

        // Blanks the size cell at index 7 for rows whose OS name contains Chrome, a case-sensitive
        // match. The Size label stays, and the cell holds an empty string in place of the queried
        // value.
        for (final Object[] entry : resultList) {
            final String os = entry[3].toString();
            if (os.contains("Chrome")) {
                entry[7] = "";
            }
        }

        return new ReportResultDTO(HEADERS_REPORT_APPS_ON_DEVICE_BY_CUSTOMER, resultList);
    }

    // Lists one customer's CentralExportDeviceMapping entries, newest first by lastSeenDate, the
    // column the labels call Last Redirect Date. Grouping by all five selected columns removes
    // identical entries. validateCustomer rejects a null id first.
    public ReportResultDTO reportCentralDeviceMigrationByCustomer(Long customerId) {

        validateCustomer(customerId);

        final CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();
        final CriteriaQuery<Object[]> criteriaQuery = criteriaBuilder.createQuery(Object[].class);
        final Root<CentralExportDeviceMapping> deviceMapping = criteriaQuery.from(CentralExportDeviceMapping.class);

        // Compares the mapping's customer attribute with the id value directly; no join is made.
        final Predicate equalCustomer =
                criteriaBuilder.equal(deviceMapping.get(CentralExportDeviceMapping_.customer), customerId);

        final List<Expression<?>> expressions = new ArrayList<>();
        expressions.add(deviceMapping.get(CentralExportDeviceMapping_.lastSeenDate));
        expressions.add(deviceMapping.get(CentralExportDeviceMapping_.deviceName));
        expressions.add(deviceMapping.get(CentralExportDeviceMapping_.userName));
        expressions.add(deviceMapping.get(CentralExportDeviceMapping_.email));
        expressions.add(deviceMapping.get(CentralExportDeviceMapping_.platform));

        // orderBy and groupBy each set their own clause on the criteria query, so calling orderBy
        // before groupBy does not change the generated query. Rows come back sorted by the date,
        // descending.
        final List<Object[]> resultList =
                em.createQuery(
                        criteriaQuery.select(criteriaBuilder.array(deviceMapping.get(CentralExportDeviceMapping_.lastSeenDate),
                                deviceMapping.get(CentralExportDeviceMapping_.deviceName),
                                deviceMapping.get(CentralExportDeviceMapping_.userName),
                                deviceMapping.get(CentralExportDeviceMapping_.email),
                                deviceMapping.get(CentralExportDeviceMapping_.platform))).where(equalCustomer)
                                .orderBy(criteriaBuilder.desc(deviceMapping.get(CentralExportDeviceMapping_.lastSeenDate)))
                                .groupBy(expressions)).getResultList();

        return new ReportResultDTO(HEADERS_REPORT_CENTRAL_DEVICE_MIGRATION_BY_CUSTOMER, resultList);
    }

    // Unscoped version of reportAppsOnDevices, with the customer name as a ninth column, both
    // selected and grouped. The inner join to Customer drops apps on devices whose group has no
    // customer. As in the scoped report, there is no status filter.
    public ReportResultDTO reportAllAppsOnDevices() {

        final CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();
        final CriteriaQuery<Object[]> criteriaQuery = criteriaBuilder.createQuery(Object[].class);

        final Root<InstalledApp> installedApp = criteriaQuery.from(InstalledApp.class);
        final Join<InstalledApp, Device> installedAppJoin = installedApp.join(InstalledApp_.device);
        final Join<Device, DeviceGroup> deviceJoin = installedAppJoin.join(Device_.deviceGroup);
        final Join<DeviceGroup, Customer> deviceGroupJoin = deviceJoin.join(DeviceGroup_.customer);
        final Join<Device, Os> osJoin = installedAppJoin.join(Device_.os);

        final List<Expression<?>> expressions = new ArrayList<>();
        expressions.add(installedAppJoin.get(Device_.name));
        expressions.add(installedAppJoin.get(Device_.description));
        expressions.add(installedAppJoin.get(Device_.modelName));
        expressions.add(osJoin.get(Os_.name));
        expressions.add(installedApp.get(InstalledApp_.name));
        expressions.add(installedApp.get(InstalledApp_.identifier));
        expressions.add(installedApp.get(InstalledApp_.version));
        expressions.add(installedApp.get(InstalledApp_.appSize));
        expressions.add(deviceGroupJoin.get(Customer_.name));

        final List<Object[]> resultList =
                em.createQuery(
                        criteriaQuery.select(criteriaBuilder.array(installedAppJoin.get(Device_.name),
                                installedAppJoin.get(Device_.description),
                                installedAppJoin.get(Device_.modelName), osJoin.get(Os_.name),
                                installedApp.get(InstalledApp_.name),
                                installedApp.get(InstalledApp_.identifier),
                                installedApp.get(InstalledApp_.version),
                                installedApp.get(InstalledApp_.appSize), deviceGroupJoin.get(Customer_.name)))
                                .groupBy(expressions)).getResultList();

        // Same Chrome rule as reportAppsOnDevices: the size cell at index 7 becomes an empty
        // string, and the customer name at index 8 is left untouched.
        for (final Object[] entry : resultList) {
            final String os = entry[3].toString();
            if (os.contains("Chrome")) {
                entry[7] = "";
            }
        }

        return new ReportResultDTO(HEADERS_REPORT_APPS_ON_DEVICE_FOR_MTA, resultList);
    }

    // Package-private guard used by the criteria-based customer reports. It rejects only null; any
    // non-null id passes, and one that matches no customer yields an empty row list.
    void validateCustomer(Long customerId) {
        if (customerId == null) {
            throw new IllegalArgumentException("CustomerId must not be null");
        }
    }

    // Rejects only null. Every OsPlatform constant is accepted, and one with no matching devices
    // yields an empty list.
    void validateOs(OsPlatform osPlatform) {
        if (osPlatform == null) {
            throw new IllegalArgumentException("OsPlatform must not be null");
        }
    }

}
