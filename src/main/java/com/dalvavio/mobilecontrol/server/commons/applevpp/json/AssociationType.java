/*
 * Plain enum with three association kinds and no further behaviour.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.json;

public enum AssociationType {
    CLIENT_USER_ID_STR, SERIAL_NUMBER, NONE
}
