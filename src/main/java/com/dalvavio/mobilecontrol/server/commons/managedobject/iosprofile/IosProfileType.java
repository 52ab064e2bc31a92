/*
 * Lists the kinds of iOS profile, each bound at construction to the fixed list of device
 * management types it may be used with. isValidManagementType answers whether a profile kind fits
 * a given management type, and getValidManagementTypes hands out that same list.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile;

import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;

import java.util.Arrays;
import java.util.List;

public enum IosProfileType {

    /**
     * The three entries configuration, importedConfiguration and provisioning accept only
     * FULL_MDM. The next three accept all five listed types.
     */
    configuration(Arrays.asList(ManagementType.FULL_MDM)),
    importedConfiguration(Arrays.asList(ManagementType.FULL_MDM)),
    provisioning(Arrays.asList(ManagementType.FULL_MDM)),
    dalvavioContainerConfiguration(Arrays.asList(ManagementType.NOT_MANAGED, ManagementType.FULL_MDM,
            ManagementType.DALVAVIO_CONTAINER_ONLY, ManagementType.SMSEC_ONLY, ManagementType.IOS_USER_ENROLLED)),
    smsec(Arrays.asList(ManagementType.NOT_MANAGED, ManagementType.FULL_MDM, ManagementType.DALVAVIO_CONTAINER_ONLY,
            ManagementType.SMSEC_ONLY, ManagementType.IOS_USER_ENROLLED)),
    unknown(Arrays.asList(ManagementType.NOT_MANAGED, ManagementType.FULL_MDM, ManagementType.DALVAVIO_CONTAINER_ONLY,
            ManagementType.SMSEC_ONLY, ManagementType.IOS_USER_ENROLLED)),
    
    /**
     * Type for user enrolled ios devices
     */
    userConfiguration(Arrays.asList(ManagementType.IOS_USER_ENROLLED));
    
    /**
     * Built with Arrays.asList, so its size is fixed, and the getter returns this very list to
     * callers.
     */
    private List<ManagementType> validManagementTypes;
    
    private IosProfileType(final List<ManagementType> validManagementTypes) {
        this.validManagementTypes = validManagementTypes;
    }
    
    public boolean isValidManagementType(final ManagementType managementType) {
        // UNKNOWN passes for every kind before the list is consulted. For example,
        // userConfiguration with FULL_MDM gives false, but with UNKNOWN gives true.
        return ManagementType.UNKNOWN.equals(managementType) || validManagementTypes.contains(managementType);
    }
    
    public List<ManagementType> getValidManagementTypes() {
        return validManagementTypes;
    }
}
