/*
 * Serves app-group management under /windowsphoneappgroup for the windowsphone platform, behind
 * the PLATFORM_WINDOWSPHONE_ENABLED customer property; AbstractAppGroup supplies all request
 * handling.
 */
package com.dalvavio.mobilecontrol.server.rs.appgroup;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.rs.RequiredTrueCustomerProperty;

import javax.enterprise.context.RequestScoped;
import javax.ws.rs.Path;

/**
 * App-group management for windowsphone group.
 */
@Path("/windowsphoneappgroup")
@RequestScoped
@RequiredTrueCustomerProperty(propertyKey = "PLATFORM_WINDOWSPHONE_ENABLED")
public class WindowsPhoneAppGroup extends AbstractAppGroup {

    /**
     * Default constructor.
     */
    public WindowsPhoneAppGroup() {
        // Only this platform value sets the resource apart from the desktop variant.
        super(OsPlatform.windowsphone);
    }
}
