/*
 * The seven task types a Windows desktop task bundle task can carry.
 */
package com.dalvavio.mobilecontrol.server.commons.taskbundle.windesktop;

public enum WinDesktopTaskBundleTaskType {
    ENROLL_FULL_MDM,
    INSTALL_PROFILE,
    INSTALL_APP,
    UNINSTALL_APP,
    SEND_MESSAGE,
    UNENROLL,
    WIPE;
}
