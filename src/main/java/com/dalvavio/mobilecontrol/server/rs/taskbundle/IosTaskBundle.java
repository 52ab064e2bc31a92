/*
 * REST resource at /iostaskbundle that serves the inherited task bundle listings fixed to the iOS
 * platform, guarded by the customer property PLATFORM_IOS_ENABLED.
 */
package com.dalvavio.mobilecontrol.server.rs.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.rs.RequiredTrueCustomerProperty;

import javax.enterprise.context.RequestScoped;
import javax.ws.rs.Path;

@Path("/iostaskbundle")
@RequestScoped
@RequiredTrueCustomerProperty(propertyKey = "PLATFORM_IOS_ENABLED")
public class IosTaskBundle extends AbstractTaskBundle
{
    public IosTaskBundle()
    {
        super( OsPlatform.ios );
    }
}
