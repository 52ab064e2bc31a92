package com.dalvavio.mobilecontrol.server.rs.appgroup;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.rs.RequiredTrueCustomerProperty;

import javax.enterprise.context.RequestScoped;
import javax.ws.rs.Path;

/** Provides access to Chrome OS specific App Reputation groups through REST.
 */
@RequiredTrueCustomerProperty(propertyKey = "PLATFORM_CHROME_ENABLED")
@Path("/chromeappgroup")
@RequestScoped
public class ChromeAppGroup extends AbstractAppGroup {
    
    public ChromeAppGroup() {
        // Binds this endpoint to Chrome OS; it is available only while the customer property named
        // above is true.
        super(OsPlatform.chrome);
    }
}
