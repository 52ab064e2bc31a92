/*
 * REST resource at /chrometaskbundle that serves the inherited task bundle listings fixed to the
 * Chrome platform, marked with the customer property PLATFORM_CHROME_ENABLED.
 */
package com.dalvavio.mobilecontrol.server.rs.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.rs.RequiredTrueCustomerProperty;

import javax.enterprise.context.RequestScoped;
import javax.ws.rs.Path;

@Path("/chrometaskbundle")
@RequestScoped
@RequiredTrueCustomerProperty(propertyKey = "PLATFORM_CHROME_ENABLED")
public class ChromeTaskBundle extends AbstractTaskBundle
{
    public ChromeTaskBundle()
    {
        super( OsPlatform.chrome );
    }
}
