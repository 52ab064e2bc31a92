package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols;

/**
 * The states of the session protocol.
 *
 */
public enum ProtocolState {

  /**
   * Constants are declared in the order a session passes through them.
   */
  STATE_START,
  STATE_INIT,
  STATE_CREDENTIALS_SENT,
  STATE_RESENDING_CREDENTIALS,
  STATE_MANAGEMENT

}
