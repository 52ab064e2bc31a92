/*
 * REST resource at /windowsdesktoptaskbundle that serves the inherited task bundle listings fixed
 * to the Windows desktop platform, guarded by the customer property
 * PLATFORM_WINDOWSDESKTOP_ENABLED.
 */
package com.dalvavio.mobilecontrol.server.rs.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.rs.RequiredTrueCustomerProperty;

import javax.enterprise.context.RequestScoped;
import javax.ws.rs.Path;

@Path("/windowsdesktoptaskbundle")
@RequestScoped
@RequiredTrueCustomerProperty(propertyKey = "PLATFORM_WINDOWSDESKTOP_ENABLED")
public class WindowsDesktopTaskBundle extends AbstractTaskBundle
{

    public WindowsDesktopTaskBundle()
    {
        super( OsPlatform.windowsdesktop );
    }
}
