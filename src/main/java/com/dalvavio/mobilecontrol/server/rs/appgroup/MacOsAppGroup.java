/*
 * Serves the macOS app groups under /macosappgroup by fixing the platform to macos, so every
 * inherited endpoint lists, reads, creates, updates and deletes only macOS groups.
 */
package com.dalvavio.mobilecontrol.server.rs.appgroup;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.rs.RequiredTrueCustomerProperty;

import javax.enterprise.context.RequestScoped;
import javax.ws.rs.Path;

/** Provides access to MacOS specific App Reputation groups through REST.
 */
@RequiredTrueCustomerProperty(propertyKey = "PLATFORM_MACOS_ENABLED")
@Path("/macosappgroup")
@RequestScoped
public class MacOsAppGroup extends AbstractAppGroup {

    public MacOsAppGroup() {
        super(OsPlatform.macos);
    }
}
