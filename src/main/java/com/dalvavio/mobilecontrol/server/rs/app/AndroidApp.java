/*
 * Exposes the shared app endpoints under /androidapp for the android platform, only for customers
 * whose PLATFORM_ANDROID_ENABLED property is true.
 */
package com.dalvavio.mobilecontrol.server.rs.app;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.rs.RequiredTrueCustomerProperty;

import javax.enterprise.context.RequestScoped;
import javax.ws.rs.Path;

@Path( "/androidapp" )
@RequestScoped
@RequiredTrueCustomerProperty( propertyKey = "PLATFORM_ANDROID_ENABLED" )
public class AndroidApp extends AbstractApp
{
    public AndroidApp()
    {
        super( OsPlatform.android );
    }
}
