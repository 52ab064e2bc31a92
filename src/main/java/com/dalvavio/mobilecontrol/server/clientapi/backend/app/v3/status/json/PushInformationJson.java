package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json;

/**
 * Base class for push information used by the different client platforms.
 *
 */
public abstract class PushInformationJson {

}
