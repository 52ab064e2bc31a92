package com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping;

/**
 * Enum for the CentralExport state which indicates where the device belongs to.
 *
 */
public enum CentralExportDeviceState 
{
    /**
     * UNKNOWN is the fallback the converter returns for unrecognised stored values. Renaming
     * constants changes how they are stored as strings.
     */
    MIGRATED, WAITING_FOR_CENTRAL_SYNC, UNKNOWN
}
