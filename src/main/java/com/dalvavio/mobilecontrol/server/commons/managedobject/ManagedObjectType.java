/*
 * Enumerates the kinds of managed object and gives each one a fixed list of the device management
 * types it may be used with. The list is set by the constructor and only read by
 * isValidManagementType. That method answers by list membership, except that it always accepts
 * UNKNOWN. Adding a management type to a kind means adding it to that constant's list.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject;

import static com.dalvavio.mobilecontrol.server.commons.device.ManagementType.AFW_DEVICE_OWNED;
import static com.dalvavio.mobilecontrol.server.commons.device.ManagementType.AFW_PROFILE_OWNED;
import static com.dalvavio.mobilecontrol.server.commons.device.ManagementType.CHROME_SECURITY;
import static com.dalvavio.mobilecontrol.server.commons.device.ManagementType.FULL_MDM;
import static com.dalvavio.mobilecontrol.server.commons.device.ManagementType.IOS_USER_ENROLLED;
import static com.dalvavio.mobilecontrol.server.commons.device.ManagementType.NOT_MANAGED;
import static com.dalvavio.mobilecontrol.server.commons.device.ManagementType.SMSEC_ONLY;
import static com.dalvavio.mobilecontrol.server.commons.device.ManagementType.DALVAVIO_CONTAINER_ONLY;
import static com.dalvavio.mobilecontrol.server.commons.device.ManagementType.UNKNOWN;

import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;

import java.util.Arrays;
import java.util.List;

/**
 * Types of managed objects, each with the management types it is valid for.
 */
public enum ManagedObjectType {

    /**
     * Apps accept only FULL_MDM, plus UNKNOWN through the check below. For example,
     * app.isValidManagementType(AFW_PROFILE_OWNED) returns false.
     */
    app(Arrays.asList(FULL_MDM)),
    iosProfile(Arrays.asList(NOT_MANAGED, FULL_MDM, IOS_USER_ENROLLED, DALVAVIO_CONTAINER_ONLY, SMSEC_ONLY)),
    androidProfile(Arrays.asList(NOT_MANAGED, FULL_MDM, DALVAVIO_CONTAINER_ONLY, SMSEC_ONLY, AFW_PROFILE_OWNED, AFW_DEVICE_OWNED, CHROME_SECURITY)),
    winphoneProfile(Arrays.asList(NOT_MANAGED, FULL_MDM)),
    taskbundle(Arrays.asList(NOT_MANAGED, FULL_MDM, DALVAVIO_CONTAINER_ONLY, SMSEC_ONLY, AFW_PROFILE_OWNED, AFW_DEVICE_OWNED)),
    managedDocument(Arrays.asList(NOT_MANAGED, FULL_MDM)),
    windesktopProfile(Arrays.asList(NOT_MANAGED, FULL_MDM)),
    afwapprovedapp(Arrays.asList(AFW_PROFILE_OWNED, AFW_DEVICE_OWNED)),
    macosPolicy(Arrays.asList(NOT_MANAGED, FULL_MDM)),
    /**
     * chromePolicy is one of only two kinds, with androidProfile, that list CHROME_SECURITY.
     * iosProfile is the only kind that lists IOS_USER_ENROLLED.
     */
    chromePolicy(Arrays.asList(NOT_MANAGED, CHROME_SECURITY)),
    androidIotPolicy(Arrays.asList(NOT_MANAGED, FULL_MDM)),
    windowsIotPolicy(Arrays.asList(NOT_MANAGED, FULL_MDM)),
    /**
     * Despite its name, unknown does not accept every management type. CHROME_SECURITY and
     * IOS_USER_ENROLLED are not in its list, so both return false for it.
     */
    unknown(Arrays.asList(NOT_MANAGED, FULL_MDM, DALVAVIO_CONTAINER_ONLY, SMSEC_ONLY, AFW_PROFILE_OWNED, AFW_DEVICE_OWNED));

    private List<ManagementType> validManagementTypes;
    private ManagedObjectType(List<ManagementType> validManagementTypes){
        this.validManagementTypes = validManagementTypes;
    }

    /**
     * The result depends only on the argument and this constant's list. A null argument fails the
     * UNKNOWN test, then finds no null element in the list, so it returns false.
     */
    public boolean isValidManagementType(ManagementType managementType) {
        if (UNKNOWN.equals(managementType)) {
            return true; // an unknown management type is always accepted
        }
        return validManagementTypes.contains(managementType);
    }
}
