/*
 * Names five protocol states; the enum itself holds no transition logic.
 */
package com.dalvavio.mobilecontrol.server.legacymigration.xmlcomm.protocol;

public enum ProtocolState {
    STATE_START,
    GET_AUTH_REQUEST,
    GET_SEND_FILE_REQUEST,
    GET_RECEIVE_FILE_REQUEST,
    GET_FINAL_REQUEST
}
