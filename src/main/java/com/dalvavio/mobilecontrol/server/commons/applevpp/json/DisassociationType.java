/*
 * Like AssociationType, but adds LICENSE_ID as a fourth kind.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.json;

public enum DisassociationType {
    CLIENT_USER_ID_STR, LICENSE_ID, SERIAL_NUMBER, NONE
}
