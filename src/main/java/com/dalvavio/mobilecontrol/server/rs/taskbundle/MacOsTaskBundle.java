/*
 * REST resource at /macostaskbundle that serves the inherited task bundle listings fixed to the
 * macOS platform, guarded by the customer property PLATFORM_MACOS_ENABLED.
 */
package com.dalvavio.mobilecontrol.server.rs.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.rs.RequiredTrueCustomerProperty;

import javax.enterprise.context.RequestScoped;
import javax.ws.rs.Path;

@Path("/macostaskbundle")
@RequestScoped
@RequiredTrueCustomerProperty(propertyKey = "PLATFORM_MACOS_ENABLED")
public class MacOsTaskBundle extends AbstractTaskBundle
{
    public MacOsTaskBundle()
    {
        super( OsPlatform.macos );
    }
}
