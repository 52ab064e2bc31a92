/*
 * Exposes the shared app endpoints under /windowsdesktopapp for the windowsdesktop platform, only
 * when the customer's PLATFORM_WINDOWSDESKTOP_ENABLED property is true.
 */
package com.dalvavio.mobilecontrol.server.rs.app;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.rs.RequiredTrueCustomerProperty;

import javax.enterprise.context.RequestScoped;
import javax.ws.rs.Path;

@Path( "/windowsdesktopapp" )
@RequestScoped
@RequiredTrueCustomerProperty( propertyKey = "PLATFORM_WINDOWSDESKTOP_ENABLED" )
public class WindowsDesktopApp extends AbstractApp
{
    public WindowsDesktopApp()
    {
        super( OsPlatform.windowsdesktop );
    }
}
