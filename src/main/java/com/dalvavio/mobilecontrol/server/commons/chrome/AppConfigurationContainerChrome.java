/*
 * Binds the generic AppConfigurationContainer to the Chrome app configuration type.
 */
package com.dalvavio.mobilecontrol.server.commons.chrome;

import com.dalvavio.mobilecontrol.server.commons.managedobject.AppConfigurationContainer;

public class AppConfigurationContainerChrome extends AppConfigurationContainer<AppConfigurationChrome> {
}
