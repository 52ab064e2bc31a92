/*
 * Exposes the shared app endpoints under /windowsphoneapp for the windowsphone platform, only for
 * customers whose PLATFORM_WINDOWSPHONE_ENABLED property is true.
 */
package com.dalvavio.mobilecontrol.server.rs.app;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.rs.RequiredTrueCustomerProperty;

import javax.enterprise.context.RequestScoped;
import javax.ws.rs.Path;

@Path( "/windowsphoneapp" )
@RequestScoped
@RequiredTrueCustomerProperty( propertyKey = "PLATFORM_WINDOWSPHONE_ENABLED" )
public class WindowsPhoneApp extends AbstractApp
{
    public WindowsPhoneApp()
    {
        super( OsPlatform.windowsphone );
    }
}
