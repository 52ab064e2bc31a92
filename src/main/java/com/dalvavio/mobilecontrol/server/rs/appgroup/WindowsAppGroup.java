/*
 * Serves app-group management under /windowsappgroup for the windowsdesktop platform, behind the
 * PLATFORM_WINDOWSDESKTOP_ENABLED customer property; all request handling comes from
 * AbstractAppGroup.
 */
package com.dalvavio.mobilecontrol.server.rs.appgroup;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.rs.RequiredTrueCustomerProperty;

import javax.enterprise.context.RequestScoped;
import javax.ws.rs.Path;

/**
 * App-group management for windowsdesktop group.
 */
@Path("/windowsappgroup")
@RequestScoped
@RequiredTrueCustomerProperty(propertyKey = "PLATFORM_WINDOWSDESKTOP_ENABLED")
public class WindowsAppGroup extends AbstractAppGroup {

    /**
     * Default constructor.
     */
    public WindowsAppGroup() {
        // Only the platform passed here sets this resource apart from other AbstractAppGroup
        // subclasses.
        super(OsPlatform.windowsdesktop);
    }
}
