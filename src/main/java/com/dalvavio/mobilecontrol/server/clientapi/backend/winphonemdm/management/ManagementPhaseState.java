/*
 * Names the phases of a Windows device management session, from STATE_START to STATE_FINISHED.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.management;

public enum ManagementPhaseState
{
    STATE_START,
    STATE_GET_INFORMATION,
    STATE_DELETE_OLD_PROFILE,
    STATE_APPLY_CURRENT_PROFILE,
    STATE_DEVICE_WIPE_OR_UNENROLL,
    STATE_DEVICE_ACTION,
    STATE_FINALIZE,
    STATE_FINISHED
}
