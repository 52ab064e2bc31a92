/*
 * Declares a serializable contract for the admin dashboard's data. It offers breakdowns by
 * platform, management type, managed state, compliance, device group, self-service state,
 * migration state, severity and ownership, returned as label-to-number maps, plus totals returned
 * as strings. Paired lookup methods turn a label string back into the enum, ID or boolean it
 * denotes.
 */
package com.dalvavio.mobilecontrol.server.adminui.dashboard;

import com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.SSPState;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Extending Serializable requires every implementation, and the fields it holds, to be
 * serializable.
 */
public interface DashboardDataAdapter extends Serializable
{
    /**
     * A shared constant, so code that builds the maps and code that reads them can compare against
     * the same label without duplicating the text.
     */
    public static final String SUMMED_UP_REST = "[summed up rest]";

    /**
     * It has no return value, so anything it computes can reach callers only through the other
     * methods of this interface.
     */
    void generateData();

    Map<String, Number> getPlatformsTotalData();

    OsPlatform getPlatformByString(String platform);

    ManagementType getManagementTypeForDetailedView(String value);

    /**
     * Returns a list where the detailed variant returns a single type, so one simple-view label
     * may resolve to several management types.
     */
    List<ManagementType> getManagementTypeForSimpleView(String value);

    Map<String, Number> getManagementTypesDetailedData();

    Map<String, Number> getManagementTypesSimpleData();

    Map<String, Number> getPlatformsAndroidData();

    Map<String, Number> getPlatformsChromeData();

    /**
     * The Android and Chrome lookups return a boxed Long, so they can signal an unknown name with
     * null; the other platform lookups return a primitive long and cannot.
     */
    Long getAndroidOsVersionIdByName(String name);

    Long getChromeOsVersionIdByName(String name);

    Map<String, Number> getPlatformsIosData();

    /**
     * The primitive return type leaves no null value for an unmatched name, unlike the Android and
     * Chrome lookups.
     */
    long getIosOsVersionIdByName(String name);

    Map<String, Number> getPlatformsMacOsData();

    long getMacOsOsVersionIdByName(String name);

    Map<String, Number> getPlatformsWindowsPhoneData();

    long getWinphoneOsVersionIdByName(String name);

    Map<String, Number> getPlatformsWindowsDesktopData();

    long getWindesktopOsVersionIdByName(String name);

    boolean getManagedStateByString(String state);

    Map<String, Number> getManagedTotalData();

    boolean getCompliantStateByString(String state);

    Map<String, Number> getManagedAndroidData();

    Map<String, Number> getManagedChromeData();

    Map<String, Number> getManagedIosData();

    Map<String, Number> getManagedMacOsData();

    Map<String, Number> getManagedWindowsPhoneData();

    Map<String, Number> getManagedWindowsDesktopData();

    Map<String, Number> getCompliantTotalData();

    Map<String, Number> getCompliantAndroidData();

    Map<String, Number> getCompliantChromeData();

    Map<String, Number> getCompliantIosData();

    Map<String, Number> getCompliantMacOsData();

    Map<String, Number> getCompliantWindowsPhoneData();

    Map<String, Number> getCompliantWindowsDesktopData();

    long getDeviceGroupIdByString(String group);

    Map<String, Number> getDevicesPerGroupData();

    /**
     * Totals come back as strings, unlike the breakdowns, which come back as maps of Number.
     */
    String getDevicesTotalNumber();

    String getManagedTotalNumber();

    String getUnmanagedTotalNumber();

    String getCompliantTotalNumber();

    String getNotCompliantTotalNumber();

    Map<String, Number> getSSPStatusData();

    SSPState getSSPStatusByString(String status);

    Map<String, Number> getCentralDeviceMigrationStateData();

    Map<String, Number> getComplianceViolationSeverityData();

    ComplianceViolationSeverity getComplianceViolationSeverityByString(String severity);

    String getCorporateTotalNumber();

    String getPersonalTotalNumber();

    DeviceOwner getOwnershipByString(String owner);

    Map<String, Number> getEventHistorySeverityData();
}
