/*
 * Serves the iOS app groups under /iosappgroup by fixing the platform to ios, so every inherited
 * endpoint lists, reads, creates, updates and deletes only iOS groups.
 */
package com.dalvavio.mobilecontrol.server.rs.appgroup;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.rs.RequiredTrueCustomerProperty;

import javax.enterprise.context.RequestScoped;
import javax.ws.rs.Path;

/** Provides access to iOS specific App Reputation groups through REST.
 */
@RequiredTrueCustomerProperty(propertyKey = "PLATFORM_IOS_ENABLED")
@Path("/iosappgroup")
@RequestScoped
public class IosAppGroup extends AbstractAppGroup {
    
    public IosAppGroup() {
        super(OsPlatform.ios);
    }
}
