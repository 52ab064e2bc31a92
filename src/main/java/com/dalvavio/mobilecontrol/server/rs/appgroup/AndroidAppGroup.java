/*
 * Serves the Android app groups under /androidappgroup by fixing the platform to android, so every
 * inherited endpoint lists, reads, creates, updates and deletes only Android groups.
 */
package com.dalvavio.mobilecontrol.server.rs.appgroup;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.rs.RequiredTrueCustomerProperty;

import javax.enterprise.context.RequestScoped;
import javax.ws.rs.Path;

/** Provides access to Android specific App Reputation groups through REST.
 */
@RequiredTrueCustomerProperty(propertyKey = "PLATFORM_ANDROID_ENABLED")
@Path("/androidappgroup")
@RequestScoped
public class AndroidAppGroup extends AbstractAppGroup {

    public AndroidAppGroup() {
        super(OsPlatform.android);
    }
}
