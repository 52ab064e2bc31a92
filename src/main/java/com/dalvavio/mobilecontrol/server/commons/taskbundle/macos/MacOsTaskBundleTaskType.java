/*
 * The eight task types a macOS task bundle task can carry.
 */
package com.dalvavio.mobilecontrol.server.commons.taskbundle.macos;

public enum MacOsTaskBundleTaskType {
    ENROLL_FULL_MDM,
    INSTALL_PROFILE,
    UNINSTALL_PROFILE,
    INSTALL_APP,
    UNINSTALL_APP,
    SEND_MESSAGE,
    UNENROLL,
    WIPE;
}
