package com.dalvavio.mobilecontrol.server.rs.app;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.rs.RequiredTrueCustomerProperty;

import javax.enterprise.context.RequestScoped;
import javax.ws.rs.Path;

/**
 * Served only when the customer property PLATFORM_IOS_ENABLED is true.
 */
@Path( "/iosapp" )
@RequestScoped
@RequiredTrueCustomerProperty( propertyKey = "PLATFORM_IOS_ENABLED" )
public class IosApp extends AbstractApp
{
    /**
     * Request scoped, so CDI builds a new instance for each request through this public
     * no-argument constructor.
     */
    public IosApp()
    {
        // Fixes every inherited endpoint to iOS records.
        super( OsPlatform.ios );
    }
}
