/*
 * Names eleven kinds of Windows configuration payload as lower-camel-case constants.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows;

public enum WindowsConfigType {
    passwordPolicy,
    restrictions,
    easAccount,
    certificate,
    wifi,
    scep,
    appRestrictions,
    imap,
    assignedAccess,
    pkcs12,
    deviceGuard
}
