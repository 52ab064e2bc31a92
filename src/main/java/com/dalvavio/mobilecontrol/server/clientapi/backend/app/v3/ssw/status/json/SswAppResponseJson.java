/*
 * Concrete SSW subclass of the abstract AppResponseJson with no fields of its own, so it can be
 * instantiated.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ssw.status.json;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.AppResponseJson;

public class SswAppResponseJson extends AppResponseJson {

}
