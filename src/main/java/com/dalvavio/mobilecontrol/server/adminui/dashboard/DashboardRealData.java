/*
 * Builds the chart data for the admin dashboard of one customer. The constructor resolves every
 * localized label once. generateData then asks the DashboardDataGrabber for counts and fills
 * LinkedHashMaps that map each label to a device or event count, in the order the labels are
 * inserted. The getters hand those maps out. A second set of maps, plus two if-chains, turn a
 * label back into the value it stands for: a platform, OS id, managed or compliant flag, group id,
 * SSP state, severity, owner or management type. Both the data getters and these label lookups
 * hold nothing (null, or "null" for the totals) until generateData has run.
 */
package com.dalvavio.mobilecontrol.server.adminui.dashboard;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.SSPState;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.EventHistoryDAO;
import com.dalvavio.mobilecontrol.server.commons.events.EventSeverity;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Each instance is bound to one customer id and one grabber. Every count query passes that
 * customer id except osByPlatform and countByDeviceGroup, which take only a platform or a group.
 */
public class DashboardRealData implements DashboardDataAdapter {
    private static final long serialVersionUID = -2655120758539316871L;
    
    /**
     * These six fields hold the same label strings as the management-type header fields; the
     * constructor copies them. getManagementTypeForDetailedView compares against all six and
     * getManagementTypeForSimpleView against com.
     */
    protected String afwProfileOwner;
    protected String afwDeviceOwner;
   	protected String smsec;
    protected String com;
    protected String full;
    protected String chrome;
    
    /**
     * This is the only source of data; it is queried inside the generate methods and never by a
     * getter.
     */
    private DashboardDataGrabber dataGrabber;
    protected Long customerId;
    
    /**
     * Keys are the localized platform or OS-version labels and values are device counts. A field
     * stays null until its generate method runs, and each run replaces the field with a fresh map.
     */
    private Map<String, Number> platformsTotalData;
    private Map<String, Number> platformsAndroidData;
    private Map<String, Number> platformsChromeData;
    private Map<String, Number> platformsIosData;
    private Map<String, Number> platformsMacOsData;
    private Map<String, Number> platformsWindowsPhoneData;
    private Map<String, Number> platformsWindowsDesktopData;

    /**
     * The detailed chart has one segment per management type; the simple chart has two, fully
     * managed and container-only.
     */
    private Map<String, Number> managementTypesDetailedData;
    private Map<String, Number> managementTypesSimpleData;
    
    private Map<String, Number> managedTotalData;
    private Map<String, Number> managedAndroidData;
    private Map<String, Number> managedChromeData;
    private Map<String, Number> managedIosData;
    private Map<String, Number> managedMacOsData;
    private Map<String, Number> managedWindowsPhoneData;
    private Map<String, Number> managedWindowsDesktopData;
    
    private Map<String, Number> compliantTotalData;
    private Map<String, Number> compliantAndroidData;
    private Map<String, Number> compliantChromeData;
    private Map<String, Number> compliantIosData;
    private Map<String, Number> compliantMacOsData;
    private Map<String, Number> compliantWindowsPhoneData;
    private Map<String, Number> compliantWindowsDesktopData;
    /**
     * SSP states and event severities are keyed by their localized labels.
     */
    private Map<String, Number> sspStatusData;
    private Map<String, Number> eventHistorySeverityData;

    /**
     * This keeps the raw group counts in the order the grabber listed the groups;
     * devicesPerGroupData holds the same entries sorted by count.
     */
    private Map<String, Long> devicesPerGroupDataUnsorted;
    private Map<String, Number> devicesPerGroupData;
    private Map<String, Number> complianceViolationSeverityData;
        
    /**
     * Keys are the 90-, 30- and 7-day window labels and values are migration counts.
     */
    private Map<String, Number> centralDeviceMigrationStateData;
    
    /**
     * These are reverse lookups from a chart label to the value the label was built from. Their
     * keys must be the exact strings used as keys in the matching data maps, or lookups miss.
     */
    protected Map<String,OsPlatform> platformByString;
    /**
     * Each maps an OS-version label to an OS id. Only versions with at least one device are
     * present, and the unknown label appears only if an OS with version "---" had devices.
     */
    protected Map<String,Long> androidOsVersionByString;
    protected Map<String,Long> chromeOsVersionByString;
    protected Map<String,Long> iosOsVersionByString;
    protected Map<String,Long> macOsOsVersionByString;
    protected Map<String,Long> winphoneOsVersionByString;
    protected Map<String,Long> windesktopOsVersionByString;
    protected Map<String,Boolean> managedStateByString;
    protected Map<String,Boolean> compliantStateByString;
    protected Map<String,Long> deviceGroupIdByString;
    protected Map<String,SSPState> sspStatusByString;
    protected Map<String,ComplianceViolationSeverity> complianceViolationSeverityByString;
    
    /**
     * generateCountNumbers fills these totals. The string getters return them, and the managed and
     * compliant total charts reuse them as values.
     */
    protected Number devicesTotalNumber;
    protected Number managedTotalNumber;
    protected Number unmanagedTotalNumber;
    protected Number compliantTotalNumber;
    protected Number notCompliantTotalNumber;
    
    /**
     * These labels are resolved once in the constructor, so chart keys and reverse-lookup keys
     * stay identical for the life of the instance.
     */
    protected String generalTblhdrAndroidShort;
    protected String generalTblhdrChromeOsShort;
    protected String generalTblhdrIosShort;
    protected String generalTblhdrMacOsShort;
    protected String generalTblhdrWindowsMobileShort;
    protected String generalTblhdrWindowsDesktopShort;
    protected String generalOperatingSystemVersionUnknown;
    protected String generalManaged;
    protected String generalNotManaged;
    protected String generalCompliant;
    protected String generalNotCompliant;
    protected String generalDecommissioned;
    protected String generalTblhdrAfwProfileOwnedShort;
    protected String generalTblhdrAfwDeviceOwnedShort;
    protected String generalTblhdrSmcsecOnlyShort;
    protected String generalTblhdrFullMdmShort;
    protected String generalTblhdrChromeSecurityShort;
    protected String generalTblhdrUnknownShort;
    protected String generalTblhdrComShort;
    protected String chromeManagementType;
    protected String fullyManaged;
    protected String sspStatusNotConfigured;
    protected String sspStatusInProgress;
    protected String sspStatusFailed;
    protected String complianceViolationSeverityLow;
    protected String complianceViolationSeverityMedium;
    protected String complianceViolationSeverityHigh;
    protected String eventSeverityLow;
    protected String eventSeverityMedium;
    protected String eventSeverityHigh;
    protected String centralDeviceMigrationLast7Days;
    protected String centralDeviceMigrationLast30Days;
    protected String centralDeviceMigrationLast90Days;
    
    /**
     * generateDeviceOwnerMap fills the two ownership totals; corporate and personal are their
     * localized labels.
     */
    protected Number corporateTotalNumber;
    protected Number personalTotalNumber;
    protected String corporate;
    protected String personal;
    protected Map<String,DeviceOwner> ownershipByString;

    // Generate real data
    public DashboardRealData(Long customerId, DashboardDataGrabber dataGrabber) {
        this.customerId=customerId;
        this.dataGrabber=dataGrabber;
        this.generalTblhdrAndroidShort = Utilities.getLocalizedMessage("general_tblhdr_android");
        this.generalTblhdrChromeOsShort = Utilities.getLocalizedMessage("general_tblhdr_chrome");
        this.generalTblhdrIosShort = Utilities.getLocalizedMessage("platform_ios");
        this.generalTblhdrMacOsShort = Utilities.getLocalizedMessage("general_tblhdr_macos_short");
        this.generalTblhdrWindowsMobileShort = Utilities.getLocalizedMessage("general_tblhdr_windowsMobile");
        this.generalTblhdrWindowsDesktopShort = Utilities.getLocalizedMessage("general_tblhdr_windowsDesktop");

        this.generalOperatingSystemVersionUnknown = Utilities.getLocalizedMessage("general_operatingSystemVersionUnknown");
        this.generalManaged = Utilities.getLocalizedMessage("general_managed");
        this.generalNotManaged = Utilities.getLocalizedMessage("general_not_managed");
        this.generalCompliant = Utilities.getLocalizedMessage("general_compliant");
        this.generalNotCompliant = Utilities.getLocalizedMessage("general_not_compliant");
        this.generalDecommissioned = Utilities.getLocalizedMessage("general_decommissioned");
        this.complianceViolationSeverityLow = Utilities.getLocalizedMessage("dashboard_widget_complianceViolationSeverityBarLow");
        this.complianceViolationSeverityMedium = Utilities.getLocalizedMessage("dashboard_widget_complianceViolationSeverityBarMedium");
        this.complianceViolationSeverityHigh = Utilities.getLocalizedMessage("dashboard_widget_complianceViolationSeverityBarHigh");
        this.generalTblhdrAfwProfileOwnedShort = Utilities.getLocalizedMessage("general_tblhdr_afw_profile_owned");
        this.generalTblhdrAfwDeviceOwnedShort = Utilities.getLocalizedMessage("general_tblhdr_afw_device_owned");
        this.generalTblhdrComShort = Utilities.getLocalizedMessage("general_tblhdr_com_short");
        this.generalTblhdrFullMdmShort = Utilities.getLocalizedMessage("general_tblhdr_full_mdm_short");
        this.generalTblhdrSmcsecOnlyShort = Utilities.getLocalizedMessage("general_tblhdr_smcsec_only_short");
        this.generalTblhdrChromeSecurityShort = Utilities.getLocalizedMessage("general_managementtype_chrome_security");
        this.generalTblhdrUnknownShort = Utilities.getLocalizedMessage("general_tblhdr_unknown_short");
        this.fullyManaged = Utilities.getLocalizedMessage("general_tblhdr_deviceManaged_short");
        this.centralDeviceMigrationLast7Days =  Utilities.getLocalizedMessage("dashboard_widget_centralDeviceMigrationStateBar_LastSevenDays");
        this.centralDeviceMigrationLast30Days =  Utilities.getLocalizedMessage("dashboard_widget_centralDeviceMigrationStateBar_LastThrityDays");
        this.centralDeviceMigrationLast90Days =  Utilities.getLocalizedMessage("dashboard_widget_centralDeviceMigrationStateBar_LastNinetyDays");
        
        // This aliasing must follow the label lookups above. If it ran earlier the aliases would
        // be null, and the equals calls in getManagementTypeForDetailedView would throw
        // NullPointerException.
        this.afwProfileOwner = generalTblhdrAfwProfileOwnedShort;
        this.afwDeviceOwner = generalTblhdrAfwDeviceOwnedShort;
        this.smsec = generalTblhdrSmcsecOnlyShort;
        this.com = generalTblhdrComShort;
        this.full = generalTblhdrFullMdmShort;
        this.chrome = generalTblhdrChromeSecurityShort;

        this.sspStatusInProgress = Utilities.getLocalizedMessage("ssp_status_in_progress");
        this.sspStatusFailed = Utilities.getLocalizedMessage("ssp_status_failed");

		this.corporate = Utilities.getLocalizedMessage("dashboard_widget_ownership_corporate");
		this.personal = Utilities.getLocalizedMessage("dashboard_widget_ownership_personal");
		// The event severity labels come from each enum constant's message key rather than a
		// literal key.
		this.eventSeverityLow = Utilities.getLocalizedMessage(EventSeverity.LOW.getMessage());
		this.eventSeverityMedium = Utilities.getLocalizedMessage(EventSeverity.MEDIUM.getMessage());
		this.eventSeverityHigh = Utilities.getLocalizedMessage(EventSeverity.HIGH.getMessage());
    }
    
    @Override
    public void generateData() {
        generateCountNumbers();
        generatePlatformsTotalData();
        generateManagementTypeDetailedData();
        generateManagementTypeSimpleData();
        generatePlatformByString();
        generatePlatformsAndroidData();
        generatePlatformsChromeData();
        generatePlatformsIosData();
        generatePlatformsMacOsData();
        generatePlatformsWindowsPhoneData();
        generatePlatformsWindowsDesktopData();
        generateSspStatusData();
        generateEventSeverityData();
        generateManagedStateByString();
        generateManagedData();
        generateComplianceByString();
        generateComplianceData();
        generateDevicesPerGroupData();
        generateDataForComplianceViolationSeverity();
        generateDeviceOwnerMap();
        generateDataForCentralDeviceMigrationState();
    }
    
    /**
     * These are five separate grabber queries. Nothing here ties managed plus unmanaged, or
     * compliant plus not compliant, to the device total.
     */
    protected void generateCountNumbers() {
        // Count numbers for total, managed & compliant
        devicesTotalNumber = dataGrabber.countDevices(customerId);
        managedTotalNumber = dataGrabber.countDevicesByManagedState(customerId, true);
        unmanagedTotalNumber = dataGrabber.countDevicesByManagedState(customerId, false);
        compliantTotalNumber = dataGrabber.countDevicesByCompliantState(customerId, true);
        notCompliantTotalNumber = dataGrabber.countDevicesByCompliantState(customerId, false);
    }
    
    /**
     * Platforms with zero devices still get an entry, unlike the per-version charts. The keys are
     * the same labels platformByString uses, so any key from this map resolves through
     * getPlatformByString.
     */
    protected void generatePlatformsTotalData() {
        // Platforms: Data for Total-Chart
        platformsTotalData = new LinkedHashMap<>();
        platformsTotalData.put(generalTblhdrAndroidShort, dataGrabber.countDevicesByPlatform(customerId, OsPlatform.android));
        platformsTotalData.put(generalTblhdrChromeOsShort, dataGrabber.countDevicesByPlatform(customerId, OsPlatform.chrome));
        platformsTotalData.put(generalTblhdrIosShort, dataGrabber.countDevicesByPlatform(customerId, OsPlatform.ios));
        platformsTotalData.put(generalTblhdrMacOsShort, dataGrabber.countDevicesByPlatform(customerId, OsPlatform.macos));
        platformsTotalData.put(generalTblhdrWindowsMobileShort, dataGrabber.countDevicesByPlatform(customerId, OsPlatform.windowsphone));
        platformsTotalData.put(generalTblhdrWindowsDesktopShort, dataGrabber.countDevicesByPlatform(customerId, OsPlatform.windowsdesktop));
    }

    /**
     * Each label used here is also one of the six aliases tested in
     * getManagementTypeForDetailedView. A key from this map therefore maps back to the type
     * counted for it; for example, the com label maps to the container-only type.
     */
    protected void generateManagementTypeDetailedData() {
        // Management Type: Data for Total-Chart
        managementTypesDetailedData = new LinkedHashMap<>();
        managementTypesDetailedData.put(generalTblhdrAfwProfileOwnedShort, dataGrabber.countDevicesByManagementType(ManagementType.AFW_PROFILE_OWNED, customerId));
        managementTypesDetailedData.put(generalTblhdrAfwDeviceOwnedShort, dataGrabber.countDevicesByManagementType(ManagementType.AFW_DEVICE_OWNED, customerId));
        managementTypesDetailedData.put(generalTblhdrComShort, dataGrabber.countDevicesByManagementType(ManagementType.DALVAVIO_CONTAINER_ONLY, customerId));
        managementTypesDetailedData.put(generalTblhdrFullMdmShort, dataGrabber.countDevicesByManagementType(ManagementType.FULL_MDM, customerId));
        managementTypesDetailedData.put(generalTblhdrSmcsecOnlyShort, dataGrabber.countDevicesByManagementType(ManagementType.SMSEC_ONLY, customerId));
        managementTypesDetailedData.put(generalTblhdrChromeSecurityShort, dataGrabber.countDevicesByManagementType(ManagementType.CHROME_SECURITY, customerId));
    }

    /**
     * getManagementTypeForSimpleView maps the com label back to the container-only type and maps
     * any other label, including fullyManaged, to the other five types.
     */
    protected void generateManagementTypeSimpleData() {
        // Management Type: Data for Total-Chart
        managementTypesSimpleData = new LinkedHashMap<>();
        managementTypesSimpleData.put(fullyManaged, dataGrabber.countFullyManagedDevices(customerId));
        managementTypesSimpleData.put(generalTblhdrComShort, dataGrabber.countComDevices(customerId));
    }
    
    /**
     * Insertion order matches platformsTotalData. If two platform labels resolved to the same
     * text, the later put would win and the earlier platform could not be looked up.
     */
    protected void generatePlatformByString() {
        // Platform by string
        platformByString = new LinkedHashMap<>();
        platformByString.put(generalTblhdrAndroidShort, OsPlatform.android);
        platformByString.put(generalTblhdrChromeOsShort, OsPlatform.chrome);
        platformByString.put(generalTblhdrIosShort, OsPlatform.ios);
        platformByString.put(generalTblhdrMacOsShort, OsPlatform.macos);
        platformByString.put(generalTblhdrWindowsMobileShort, OsPlatform.windowsphone);
        platformByString.put(generalTblhdrWindowsDesktopShort, OsPlatform.windowsdesktop);
    }

    /**
     * Fills the Android version chart and its version-to-id lookup together. Example: OSes "---"
     * with 3 devices, "13" with 0 and "14" with 5 give {unknown=3, 14=5}, and the lookup holds the
     * ids for unknown and "14" only.
     */
    protected void generatePlatformsAndroidData() {
        // Data for Android-Chart
        platformsAndroidData = new LinkedHashMap<>();
        androidOsVersionByString = new LinkedHashMap<>();
        // Seeding the unknown label with 0 gives it the first position in the LinkedHashMap. A
        // later put for the "---" OS replaces the value but keeps that position; with no such
        // devices the chart shows unknown=0 and the id lookup has no unknown key.
        platformsAndroidData.put(generalOperatingSystemVersionUnknown, 0);
        for(Os os : dataGrabber.osByPlatform(OsPlatform.android)) {
            // This is one count query per OS of the platform, not per device.
            Number num = dataGrabber.countByOs(customerId, os);
            // A skipped OS is left out of both maps, so its version label cannot be resolved back
            // to an id.
            if (num.intValue() == 0)
                continue;   // do not display os if no device belongs to it

            // The "---" version is shown under the localized unknown label. If two OS entries
            // share a version string, the later count and id overwrite the earlier ones.
            if(os.getVersion().equals("---")) {
                platformsAndroidData.put(generalOperatingSystemVersionUnknown, num);
                androidOsVersionByString.put(generalOperatingSystemVersionUnknown, os.getOsId());
            } else {
                platformsAndroidData.put(os.getVersion(), num);
                androidOsVersionByString.put(os.getVersion(), os.getOsId());
            }
        }
    }
    
    /**
     * Uses the same scheme as the Android chart, for Chrome: unknown seeded with 0, zero-count
     * versions skipped, and "---" stored under the unknown label.
     */
    protected void generatePlatformsChromeData() {
        // Data for Chrome-Chart
        platformsChromeData = new LinkedHashMap<>();
        chromeOsVersionByString = new LinkedHashMap<>();
        platformsChromeData.put(generalOperatingSystemVersionUnknown, 0);
        for(Os os : dataGrabber.osByPlatform(OsPlatform.chrome)) {
            Number num = dataGrabber.countByOs(customerId, os);
            if (num.intValue() == 0)
                continue;   // do not display os if no device belongs to it

            if(os.getVersion().equals("---")) {
                platformsChromeData.put(generalOperatingSystemVersionUnknown, num);
                chromeOsVersionByString.put(generalOperatingSystemVersionUnknown, os.getOsId());
            } else {
                platformsChromeData.put(os.getVersion(), num);
                chromeOsVersionByString.put(os.getVersion(), os.getOsId());
            }
        }
    }

    /**
     * Uses the same scheme as the Android chart for iOS. getIosOsVersionIdByName unboxes from
     * iosOsVersionByString, so only labels kept here can be resolved.
     */
    protected void generatePlatformsIosData() {
        // Data for iOS-Chart
        platformsIosData = new LinkedHashMap<>();
        iosOsVersionByString = new LinkedHashMap<>();
        platformsIosData.put(generalOperatingSystemVersionUnknown, 0);
        for(Os os : dataGrabber.osByPlatform(OsPlatform.ios)) {
            Number num = dataGrabber.countByOs(customerId, os);
            if (num.intValue() == 0)
                continue;   // do not display os if no device belongs to it

            if(os.getVersion().equals("---")) {
                platformsIosData.put(generalOperatingSystemVersionUnknown, num);
                iosOsVersionByString.put(generalOperatingSystemVersionUnknown, os.getOsId());
            } else {
                platformsIosData.put(os.getVersion(), num);
                iosOsVersionByString.put(os.getVersion(), os.getOsId());
            }
        }
    }

    /**
     * Uses the same scheme as the Android chart for macOS; getMacOsOsVersionIdByName reads
     * macOsOsVersionByString.
     */
    protected void generatePlatformsMacOsData() {
        // Data for macOS-Chart
        platformsMacOsData = new LinkedHashMap<>();
        macOsOsVersionByString = new LinkedHashMap<>();
        platformsMacOsData.put(generalOperatingSystemVersionUnknown, 0);
        for(Os os : dataGrabber.osByPlatform(OsPlatform.macos)) {
            Number num = dataGrabber.countByOs(customerId, os);
            if (num.intValue() == 0)
                continue;   // do not display os if no device belongs to it

            if(os.getVersion().equals("---")) {
                platformsMacOsData.put(generalOperatingSystemVersionUnknown, num);
                macOsOsVersionByString.put(generalOperatingSystemVersionUnknown, os.getOsId());
            } else {
                platformsMacOsData.put(os.getVersion(), num);
                macOsOsVersionByString.put(os.getVersion(), os.getOsId());
            }
        }
    }

    /**
     * Uses the same scheme as the Android chart for Windows phone; getWinphoneOsVersionIdByName
     * reads winphoneOsVersionByString.
     */
    protected void generatePlatformsWindowsPhoneData() {
        // Data for Windows Mobile-Chart
        platformsWindowsPhoneData = new LinkedHashMap<>();
        winphoneOsVersionByString = new LinkedHashMap<>();
        platformsWindowsPhoneData.put(generalOperatingSystemVersionUnknown, 0);
        for(Os os : dataGrabber.osByPlatform(OsPlatform.windowsphone)) {
            Number num = dataGrabber.countByOs(customerId, os);
            if (num.intValue() == 0)
                continue;   // do not display os if no device belongs to it

            if(os.getVersion().equals("---")) {
                platformsWindowsPhoneData.put(generalOperatingSystemVersionUnknown, num);
                winphoneOsVersionByString.put(generalOperatingSystemVersionUnknown, os.getOsId());
            } else {
                platformsWindowsPhoneData.put(os.getVersion(), num);
                winphoneOsVersionByString.put(os.getVersion(), os.getOsId());
            }
        }
    }

    /**
     * Uses the same scheme as the Android chart for Windows desktop;
     * getWindesktopOsVersionIdByName reads windesktopOsVersionByString.
     */
    protected void generatePlatformsWindowsDesktopData() {
        // Data for Windows Desktop-Chart
        platformsWindowsDesktopData = new LinkedHashMap<>();
        windesktopOsVersionByString = new LinkedHashMap<>();
        platformsWindowsDesktopData.put(generalOperatingSystemVersionUnknown, 0);
        for(Os os : dataGrabber.osByPlatform(OsPlatform.windowsdesktop)) {
            Number num = dataGrabber.countByOs(customerId, os);
            if (num.intValue() == 0)
                continue;   // do not display os if no device belongs to it

            if(os.getVersion().equals("---")) {
                platformsWindowsDesktopData.put(generalOperatingSystemVersionUnknown, num);
                windesktopOsVersionByString.put(generalOperatingSystemVersionUnknown, os.getOsId());
            } else {
                platformsWindowsDesktopData.put(os.getVersion(), num);
                windesktopOsVersionByString.put(os.getVersion(), os.getOsId());
            }
        }
    }

    protected void generateSspStatusData()
    {
    	// Data for self provisioning status
        sspStatusData = new LinkedHashMap<>();
    	// The chart order is decommissioned, failed, in progress. The reverse map below lists the
    	// same three labels in another order, which does not matter for lookups.
    	sspStatusData.put(this.generalDecommissioned, dataGrabber.countDevicesBySspState(SSPState.SELFPROVISIONING_DECOMMISSIONED, customerId));
    	sspStatusData.put(this.sspStatusFailed, dataGrabber.countDevicesBySspState(SSPState.SELFPROVISIONING_FAILED, customerId));
    	sspStatusData.put(this.sspStatusInProgress, dataGrabber.countDevicesBySspState(SSPState.SELFPROVISIONING_INPROGRESS, customerId));
    		
        // getSSPStatusByString returns null for any label other than these three.
        sspStatusByString = new LinkedHashMap<>();
        sspStatusByString.put(generalDecommissioned, SSPState.SELFPROVISIONING_DECOMMISSIONED);
        sspStatusByString.put(sspStatusInProgress, SSPState.SELFPROVISIONING_INPROGRESS);
        sspStatusByString.put(sspStatusFailed, SSPState.SELFPROVISIONING_FAILED);
    }

    protected void generateEventSeverityData()
    {
        // Data for event severity
        eventHistorySeverityData = new LinkedHashMap<>();

        // One grabber call returns all three severity counts at once, and the three puts read them
        // from that single result.
        EventHistoryDAO.SeverityCountDTO count = dataGrabber.countEventHistorySeverities(customerId);
        eventHistorySeverityData.put(eventSeverityLow, count.getLow());
        eventHistorySeverityData.put(eventSeverityMedium, count.getMedium());
        eventHistorySeverityData.put(eventSeverityHigh, count.getHigh());
    }
    
    /**
     * The keys are the same two labels used in every managed chart, so a label from any of them
     * resolves to true or false here.
     */
    protected void generateManagedStateByString() {
        // Managed state by string
        managedStateByString = new LinkedHashMap<>();
        managedStateByString.put(generalManaged, true);
        managedStateByString.put(generalNotManaged, false);
    }
    
    protected void generateManagedData() {
        // Data for Managed-Charts
        managedTotalData = new LinkedHashMap<>();
        // The total chart reuses the numbers from generateCountNumbers instead of querying again;
        // this is why generateCountNumbers must run first.
        managedTotalData.put(generalManaged, managedTotalNumber);
        managedTotalData.put(generalNotManaged, unmanagedTotalNumber);
        managedAndroidData = new LinkedHashMap<>();
        // Each per-platform chart makes two queries, one for managed and one for not managed,
        // always in that key order.
        managedAndroidData.put(generalManaged, dataGrabber.countDevicesByPlatformAndManagedState(customerId, OsPlatform.android, true));
        managedAndroidData.put(generalNotManaged, dataGrabber.countDevicesByPlatformAndManagedState(customerId, OsPlatform.android, false));
        managedChromeData = new LinkedHashMap<>();
        managedChromeData.put(generalManaged, dataGrabber.countDevicesByPlatformAndManagedState(customerId, OsPlatform.chrome, true));
        managedChromeData.put(generalNotManaged, dataGrabber.countDevicesByPlatformAndManagedState(customerId, OsPlatform.chrome, false));
        managedIosData = new LinkedHashMap<>();
        managedIosData.put(generalManaged, dataGrabber.countDevicesByPlatformAndManagedState(customerId, OsPlatform.ios, true));
        managedIosData.put(generalNotManaged, dataGrabber.countDevicesByPlatformAndManagedState(customerId, OsPlatform.ios, false));
        managedMacOsData = new LinkedHashMap<>();
        managedMacOsData.put(generalManaged, dataGrabber.countDevicesByPlatformAndManagedState(customerId, OsPlatform.macos, true));
        managedMacOsData.put(generalNotManaged, dataGrabber.countDevicesByPlatformAndManagedState(customerId, OsPlatform.macos, false));
        managedWindowsPhoneData = new LinkedHashMap<>();
        managedWindowsPhoneData.put(generalManaged, dataGrabber.countDevicesByPlatformAndManagedState(customerId, OsPlatform.windowsphone, true));
        managedWindowsPhoneData.put(generalNotManaged, dataGrabber.countDevicesByPlatformAndManagedState(customerId, OsPlatform.windowsphone, false));
        managedWindowsDesktopData = new LinkedHashMap<>();
        managedWindowsDesktopData.put(generalManaged, dataGrabber.countDevicesByPlatformAndManagedState(customerId, OsPlatform.windowsdesktop, true));
        managedWindowsDesktopData.put(generalNotManaged, dataGrabber.countDevicesByPlatformAndManagedState(customerId, OsPlatform.windowsdesktop, false));
    }
    
    /**
     * These are the same two labels used as keys in every compliant chart.
     */
    protected void generateComplianceByString() {
        // Compliant state by string
        compliantStateByString = new LinkedHashMap<>();
        compliantStateByString.put(generalCompliant, true);
        compliantStateByString.put(generalNotCompliant, false);
    }
    
    protected void generateComplianceData() {
        // Data for Compliant-Charts
        compliantTotalData = new LinkedHashMap<>();
        // These values also come from generateCountNumbers and need it to have run first.
        compliantTotalData.put(generalCompliant, compliantTotalNumber);
        compliantTotalData.put(generalNotCompliant, notCompliantTotalNumber);
        compliantAndroidData = new LinkedHashMap<>();
        compliantAndroidData.put(generalCompliant, dataGrabber.countDevicesByPlatformAndCompliantState(customerId, OsPlatform.android, true));
        compliantAndroidData.put(generalNotCompliant, dataGrabber.countDevicesByPlatformAndCompliantState(customerId, OsPlatform.android, false));
        compliantChromeData = new LinkedHashMap<>();
        compliantChromeData.put(generalCompliant, dataGrabber.countDevicesByPlatformAndCompliantState(customerId, OsPlatform.chrome, true));
        compliantChromeData.put(generalNotCompliant, dataGrabber.countDevicesByPlatformAndCompliantState(customerId, OsPlatform.chrome, false));
        compliantIosData = new LinkedHashMap<>();
        compliantIosData.put(generalCompliant, dataGrabber.countDevicesByPlatformAndCompliantState(customerId, OsPlatform.ios, true));
        compliantIosData.put(generalNotCompliant, dataGrabber.countDevicesByPlatformAndCompliantState(customerId, OsPlatform.ios, false));
        compliantMacOsData = new LinkedHashMap<>();
        compliantMacOsData.put(generalCompliant, dataGrabber.countDevicesByPlatformAndCompliantState(customerId, OsPlatform.macos, true));
        compliantMacOsData.put(generalNotCompliant, dataGrabber.countDevicesByPlatformAndCompliantState(customerId, OsPlatform.macos, false));
        compliantWindowsPhoneData = new LinkedHashMap<>();
        compliantWindowsPhoneData.put(generalCompliant, dataGrabber.countDevicesByPlatformAndCompliantState(customerId, OsPlatform.windowsphone, true));
        compliantWindowsPhoneData.put(generalNotCompliant, dataGrabber.countDevicesByPlatformAndCompliantState(customerId, OsPlatform.windowsphone, false));
        compliantWindowsDesktopData = new LinkedHashMap<>();
        compliantWindowsDesktopData.put(generalCompliant, dataGrabber.countDevicesByPlatformAndCompliantState(customerId, OsPlatform.windowsdesktop, true));
        compliantWindowsDesktopData.put(generalNotCompliant, dataGrabber.countDevicesByPlatformAndCompliantState(customerId, OsPlatform.windowsdesktop, false));
        
    }
    
    protected void generateDevicesPerGroupData() {
        // Data for devices-per-group chart
        devicesPerGroupDataUnsorted = new LinkedHashMap<>();
        devicesPerGroupData = new LinkedHashMap<>();
        deviceGroupIdByString = new LinkedHashMap<>();
        // The group name is the key in both maps. If two groups share a name, the later group's
        // count and id replace the earlier ones, so one chart entry stands for a single group.
        for(DeviceGroup dg : dataGrabber.deviceGroupsOfCustomer(customerId)) {
            devicesPerGroupDataUnsorted.put(dg.getName(), dataGrabber.countByDeviceGroup(dg));
            deviceGroupIdByString.put(dg.getName(), dg.getDeviceGroupId());
        }
        // Replaces the empty map created above with a new map ordered by descending count;
        // devicesPerGroupDataUnsorted keeps the original order.
        devicesPerGroupData = sortMapDescendingOrder(devicesPerGroupDataUnsorted);
    }
    
    protected void generateDataForCentralDeviceMigrationState()
    {
    	// Windows are inserted widest first: 90, 30, then 7 days.
    	centralDeviceMigrationStateData = new LinkedHashMap<>();
    	centralDeviceMigrationStateData.put(this.centralDeviceMigrationLast90Days,
    				dataGrabber.countCentralExportDeviceMigrationsByLastSeenDate(customerId, ZonedDateTime.now().minusDays(90)));
    	centralDeviceMigrationStateData.put(this.centralDeviceMigrationLast30Days,
				dataGrabber.countCentralExportDeviceMigrationsByLastSeenDate(customerId, ZonedDateTime.now().minusDays(30)));
    	centralDeviceMigrationStateData.put(this.centralDeviceMigrationLast7Days,
				dataGrabber.countCentralExportDeviceMigrationsByLastSeenDate(customerId, ZonedDateTime.now().minusDays(7)));
    }
	
	protected void generateDataForComplianceViolationSeverity()
	{
        // The chart lists low, medium, then high. The reverse map below uses the same three
        // labels, so getComplianceViolationSeverityByString returns null for any other string.
        complianceViolationSeverityData = new LinkedHashMap<>();
        complianceViolationSeverityData.put(
        		complianceViolationSeverityLow,
        		dataGrabber.countDevicesByComplianceViolationSeverity(
        				ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_LOW, customerId));
        complianceViolationSeverityData.put(
        		complianceViolationSeverityMedium,
        		dataGrabber.countDevicesByComplianceViolationSeverity(
        				ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_MEDIUM, customerId));
        complianceViolationSeverityData.put(
        		complianceViolationSeverityHigh,
        		dataGrabber.countDevicesByComplianceViolationSeverity(
        				ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_HIGH, customerId));
        complianceViolationSeverityByString = new LinkedHashMap<>();
        complianceViolationSeverityByString.put(complianceViolationSeverityLow,
        		ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_LOW);
        complianceViolationSeverityByString.put(complianceViolationSeverityMedium,
        		ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_MEDIUM);
        complianceViolationSeverityByString.put(complianceViolationSeverityHigh,
        		ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_HIGH);
	}
	
	protected void generateDeviceOwnerMap()
	{
        // The personal label stands for DeviceOwner.employee, and the two totals below are queried
        // with the same two owner values.
        ownershipByString = new LinkedHashMap<>();
        ownershipByString.put(corporate, DeviceOwner.corporate);
        ownershipByString.put(personal, DeviceOwner.employee);
        corporateTotalNumber = dataGrabber.countDevicesByOwnership(DeviceOwner.corporate, customerId);
        personalTotalNumber = dataGrabber.countDevicesByOwnership(DeviceOwner.employee, customerId);
	}

    /**
     * sorts maps descending by number of devices
     */
    protected static Map<String, Number> sortMapDescendingOrder(Map<String, Long> map) {
        // The stream sorts by count, largest first, and its collector keeps that order through
        // LinkedHashMap::new. Java's sorted is stable on an ordered stream, so equal counts keep
        // their input order; for example {A=2, B=5, C=2} becomes {B=5, A=2, C=2}. The merge
        // function is never reached because the source keys are unique. The loop copies into a
        // Map<String, Number> because the result's value type differs from the input's. An empty
        // map gives an empty result, and a null count makes the comparator throw.
        Map<String, Number> sorted = new LinkedHashMap<>();

        Map<String, Long> tmp = map.entrySet()
                .stream()
                .sorted(Map.Entry.<String, Long> comparingByValue(Collections.reverseOrder()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));

        for(Map.Entry<String, Long> currentEntry : tmp.entrySet()) {
            sorted.put(String.valueOf(currentEntry.getKey()), currentEntry.getValue());
        }

        return sorted;
    }

    @Override
    public Map<String, Number> getPlatformsTotalData() {
        return platformsTotalData;
    }

    @Override
    public Map<String, Number> getPlatformsAndroidData() {
        return platformsAndroidData;
    }

    @Override
    public Map<String, Number> getPlatformsChromeData() {
        return platformsChromeData;
    }

    @Override
    public Map<String, Number> getPlatformsIosData() {
        return platformsIosData;
    }

    @Override
    public Map<String, Number> getPlatformsMacOsData() {
        return platformsMacOsData;
    }

    @Override
    public Map<String, Number> getPlatformsWindowsPhoneData() {
        return platformsWindowsPhoneData;
    }

    @Override
    public Map<String, Number> getManagedTotalData() {
        return managedTotalData;
    }

    @Override
    public Map<String, Number> getManagedAndroidData() {
        return managedAndroidData;
    }

    @Override
    public Map<String, Number> getManagedChromeData() {
        return managedChromeData;
    }

    @Override
    public Map<String, Number> getManagedIosData() {
        return managedIosData;
    }

    @Override
    public Map<String, Number> getManagedMacOsData() {
        return managedMacOsData;
    }

    @Override
    public Map<String, Number> getManagedWindowsPhoneData() {
        return managedWindowsPhoneData;
    }

    @Override
    public Map<String, Number> getCompliantTotalData() {
        return compliantTotalData;
    }

    @Override
    public Map<String, Number> getCompliantAndroidData() {
        return compliantAndroidData;
    }

    @Override
    public Map<String, Number> getCompliantChromeData() {
        return compliantChromeData;
    }

    @Override
    public Map<String, Number> getCompliantIosData() {
        return compliantIosData;
    }

    @Override
    public Map<String, Number> getCompliantMacOsData() {
        return compliantMacOsData;
    }

    @Override
    public Map<String, Number> getCompliantWindowsPhoneData() {
        return compliantWindowsPhoneData;
    }

    @Override
    public Map<String, Number> getCompliantWindowsDesktopData() {
        return compliantWindowsDesktopData;
    }

    @Override
    public Map<String, Number> getDevicesPerGroupData() {
        return devicesPerGroupData;
    }

    @Override
    public String getDevicesTotalNumber() {
        return String.valueOf(devicesTotalNumber);
    }

    @Override
    public String getManagedTotalNumber() {
        return String.valueOf(managedTotalNumber);
    }

    @Override
    public String getUnmanagedTotalNumber() {
        return String.valueOf(unmanagedTotalNumber);
    }

    @Override
    public String getCompliantTotalNumber() {
        return String.valueOf(compliantTotalNumber);
    }

    @Override
    public String getNotCompliantTotalNumber() {
        return String.valueOf(notCompliantTotalNumber);
    }

    @Override
    public Long getAndroidOsVersionIdByName(String versionName) {
        return androidOsVersionByString.get(versionName);
    }

    @Override
    public Long getChromeOsVersionIdByName(String versionName) {
        return chromeOsVersionByString.get(versionName);
    }

    @Override
    public OsPlatform getPlatformByString(String platformName) {
        return platformByString.get(platformName);
    }

    @Override
    public long getIosOsVersionIdByName(String versionName) {
        return iosOsVersionByString.get(versionName).longValue();
    }

    @Override
    public long getWinphoneOsVersionIdByName(String versionName) {
        return winphoneOsVersionByString.get(versionName).longValue();
    }

    @Override
    public boolean getManagedStateByString(String stateName) {
        return managedStateByString.get(stateName).booleanValue();
    }

    @Override
    public boolean getCompliantStateByString(String stateName) {
        return compliantStateByString.get(stateName).booleanValue();
    }

    @Override
    public long getDeviceGroupIdByString(String groupName) {
        return deviceGroupIdByString.get(groupName).longValue();
    }

	@Override
	public Map<String, Number> getSSPStatusData() {
		return sspStatusData;
	}

	@Override
	public SSPState getSSPStatusByString(String statusMsg) {
		return sspStatusByString.get(statusMsg);
	}

	@Override
	public Map<String, Number> getCentralDeviceMigrationStateData() {
		return centralDeviceMigrationStateData;
	}

	@Override
	public Map<String, Number> getComplianceViolationSeverityData() {
		return complianceViolationSeverityData;
	}

	@Override
	public ComplianceViolationSeverity getComplianceViolationSeverityByString(String severityString) {
		return complianceViolationSeverityByString.get(severityString);
	}

    @Override
    public Map<String, Number> getPlatformsWindowsDesktopData() {
        return platformsWindowsDesktopData;
    }

    @Override
    public long getWindesktopOsVersionIdByName(String versionName) {
        return windesktopOsVersionByString.get(versionName).longValue();
    }

    @Override
    public Map<String, Number> getManagedWindowsDesktopData() {
        return managedWindowsDesktopData;
    }

	@Override
	public String getCorporateTotalNumber() {
		return String.valueOf(corporateTotalNumber);
	}

	@Override
	public String getPersonalTotalNumber() {
		return String.valueOf(personalTotalNumber);
	}

	@Override
	public DeviceOwner getOwnershipByString(String name) {
        return ownershipByString.get(name);
	}

	@Override
    public Map<String, Number> getEventHistorySeverityData() {
		return eventHistorySeverityData;
	}
	
	@Override
    public ManagementType getManagementTypeForDetailedView(String managementType) {
    	ManagementType type = null;
    	if(afwProfileOwner.equals(managementType)) {
    		type = ManagementType.AFW_PROFILE_OWNED;
    	}
    	else if(afwDeviceOwner.equals(managementType)) {
    		type = ManagementType.AFW_DEVICE_OWNED;
    	}
    	else if(full.equals(managementType)) {
    		type = ManagementType.FULL_MDM;
    	}
    	else if(smsec.equals(managementType)) {
    		type = ManagementType.SMSEC_ONLY;
    	}
    	else if(com.equals(managementType)) {
    		type = ManagementType.DALVAVIO_CONTAINER_ONLY;
    	}
    	else if(chrome.equals(managementType)) {
    		type = ManagementType.CHROME_SECURITY;
    	}
    	return type;
    }
	
	@Override
	public Map<String, Number> getManagementTypesDetailedData() {
		return managementTypesDetailedData;
	}
	
	@Override
	public Map<String, Number> getManagementTypesSimpleData() {
		return managementTypesSimpleData;
	}
	
	/**
	 * The setter replaces the map that getManagementTypesSimpleData returns; the next generateData
	 * overwrites it again.
	 */
	public void setManagementTypesSimpleData(Map<String, Number> managementTypesSimpleData) {
		this.managementTypesSimpleData = managementTypesSimpleData;
	}
	
	@Override
    public List<ManagementType> getManagementTypeForSimpleView(String clickedSegment) {
		// Only the com label selects the container-only type. Every other value, including the
		// fullyManaged label, null or an unknown string, gets the five other types. For example, a
		// fullyManaged segment yields AFW profile, AFW device, full MDM, SMSEC only and Chrome
		// security.
		List<ManagementType> types = new ArrayList<>();
		if(com.equals(clickedSegment)) {
			types.add(ManagementType.DALVAVIO_CONTAINER_ONLY);
    	}
		else {
			types.add(ManagementType.AFW_PROFILE_OWNED);
			types.add(ManagementType.AFW_DEVICE_OWNED);
			types.add(ManagementType.FULL_MDM);
			types.add(ManagementType.SMSEC_ONLY);
			types.add(ManagementType.CHROME_SECURITY);
		}
		return types;
	}
	
	public Map<String, Long> getDevicesPerGroupDataUnsorted() {
		return devicesPerGroupDataUnsorted;
	}

	/**
	 * This sets only the unsorted map; devicesPerGroupData is not re-sorted from it.
	 */
	public void setDevicesPerGroupDataUnsorted(Map<String, Long> devicesPerGroupDataUnsorted) {
		this.devicesPerGroupDataUnsorted = devicesPerGroupDataUnsorted;
	}

	@Override
	public long getMacOsOsVersionIdByName(String versionName) {
		return macOsOsVersionByString.get(versionName).longValue();
	}
}
