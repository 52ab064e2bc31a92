/*
 * Records, for each Android profile kind, the device management types it may be combined with, and
 * answers whether a given type fits. Each constant passes a fixed list to the constructor, which
 * stores it in validManagementTypes. isValidManagementType then checks against that list, and it
 * accepts ManagementType.UNKNOWN for every profile kind.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile;

import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;

import java.util.Arrays;
import java.util.List;

public enum AndroidProfileType {

    DEVICE_CONFIGURATION(Arrays.asList(ManagementType.FULL_MDM)),
    CONTAINER_CONFIGURATION(Arrays.asList(ManagementType.FULL_MDM)),
    SMSEC_CONFIGURATION(Arrays.asList(
            ManagementType.NOT_MANAGED,
            ManagementType.FULL_MDM,
            ManagementType.DALVAVIO_CONTAINER_ONLY,
            ManagementType.SMSEC_ONLY,
            ManagementType.AFW_PROFILE_OWNED,
            ManagementType.AFW_DEVICE_OWNED)),
    DALVAVIO_CONTAINER_CONFIGURATION(Arrays.asList(
            ManagementType.NOT_MANAGED,
            ManagementType.FULL_MDM,
            ManagementType.DALVAVIO_CONTAINER_ONLY,
            ManagementType.SMSEC_ONLY,
            ManagementType.AFW_PROFILE_OWNED,
            ManagementType.AFW_DEVICE_OWNED)),
    ANDROID_FOR_WORK_CONFIGURATION(Arrays.asList(
            ManagementType.NOT_MANAGED,
            ManagementType.AFW_PROFILE_OWNED)),
    ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION(Arrays.asList(
            ManagementType.NOT_MANAGED,
            ManagementType.AFW_DEVICE_OWNED)),
    UNKNOWN(Arrays.asList(
            ManagementType.NOT_MANAGED,
            ManagementType.FULL_MDM,
            ManagementType.DALVAVIO_CONTAINER_ONLY,
            ManagementType.SMSEC_ONLY,
            ManagementType.AFW_PROFILE_OWNED,
            ManagementType.AFW_DEVICE_OWNED));

    /**
     * Set only by the constructor; Arrays.asList gives a fixed-size list, so adding or removing
     * entries would throw.
     */
    private List<ManagementType> validManagementTypes;

    AndroidProfileType(final List<ManagementType> validManagementTypes) {
        this.validManagementTypes = validManagementTypes;
    }

    /**
     * check if the given ManagementType is a valid ManagementType for the current AndroidType
     */
    public boolean isValidManagementType(final ManagementType managementType) {
        // For example, ANDROID_FOR_WORK_CONFIGURATION with FULL_MDM is not in its list and gives
        // false, while AFW_PROFILE_OWNED gives true; a null argument fails the equals test and
        // then the contains test, so it gives false.
        if (ManagementType.UNKNOWN.equals(managementType)) {
            // UNKNOWN can be assigned to every managementType
            return true;
        } else return validManagementTypes.contains(managementType);
    }
}
