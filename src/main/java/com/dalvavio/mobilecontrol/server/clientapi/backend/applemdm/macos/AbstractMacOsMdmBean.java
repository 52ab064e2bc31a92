package com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.AbstractAppleMdmBean;
import com.dalvavio.mobilecontrol.server.commons.user.BasicUserService;
import com.dalvavio.mobilecontrol.server.commons.user.UserService;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Common functionality used in macOs MDM components.
 *
 */
public abstract class AbstractMacOsMdmBean extends AbstractAppleMdmBean {
    @Inject
    @BasicUserService
    protected UserService userService;

    /**
     * Queries a provided map to find the user specific data. If nothing is found,
     * a new Map<String, String> is created
     */
    public Map<String, String> retrieveUserSpecificMdmAgentData(final String userId,
            final Map<String, Map> mdmAgentApnsData) {

        // The map is raw-typed, so the value for the user is returned unchecked as a map of
        // strings; a missing user yields null here.
        final Map<String, String> userSpecificMdmAgentApnsData = mdmAgentApnsData.get(userId);
        // A fresh map is returned for an unknown user and is not put back into mdmAgentApnsData,
        // so callers must store it themselves to keep changes.
        return userSpecificMdmAgentApnsData == null ? new HashMap<>() : userSpecificMdmAgentApnsData;
    }

    /**
     * Extracts user information from the sent payload to a dictionary of user data
     */
    public void updateMdmAgentUserName(final Map<String, String> userSpecificMdmAgentData, final NSDictionary dict) {
        // Extract user name from message
        final NSString usernameShort = getElementFromNsDict(dict, "UserShortName", NSString.class);
        // The short name is written before the long name is read, so a failure on the long name
        // leaves the short name already updated.
        userSpecificMdmAgentData.put("User name short", usernameShort.toString());

        final NSString usernameLong = getElementFromNsDict(dict, "UserLongName", NSString.class);
        userSpecificMdmAgentData.put("User name long", usernameLong.toString());
    }
}
