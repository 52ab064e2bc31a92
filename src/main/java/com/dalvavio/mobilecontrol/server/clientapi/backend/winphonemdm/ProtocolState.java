/*
 * Named protocol stages, from start through sending and resending credentials, to management.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm;

public enum ProtocolState {
    STATE_START,
    STATE_INIT,
    STATE_CREDENTIALS_SENT,
    STATE_RESENDING_CREDENTIALS,
    STATE_MANAGEMENT;
}
