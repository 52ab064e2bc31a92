/*
 * Request-scoped right checks for the event history pages. Each method pairs one named right,
 * tested through the inherited hasUserSufficientRights, with a test of the central-UI system
 * property, so it is true only when the user holds the right and the system is not running as the
 * central UI.
 */
package com.dalvavio.mobilecontrol.server.adminui.eventhistory;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.SecurityContext;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * Checks the current user's rights for the event history; all of them are denied in the central UI.
 */
@RequestScoped
@Named("eventHistorySecurityContext")
public class EventHistorySecurityContext extends SecurityContext
{

    private static final long serialVersionUID = 6365259567328235046L;

    @Inject
    protected SystemProperties systemProperties;

    /*
     * Right strings
     */
    public boolean hasEventHistoryBrowseRight()
    {
        // The right is checked first; the central-UI property is read only when the user has the
        // right.
        return hasUserSufficientRights("EVENTHISTORY_BROWSE") && !systemProperties.isCentralUI();
    }

    public boolean hasEventHistoryExportRight()
    {
        return hasUserSufficientRights("EVENTHISTORY_EXPORT") && !systemProperties.isCentralUI();
    }

    public boolean hasEventHistoryAcknowledgeRight()
    {
        return hasUserSufficientRights("EVENTHISTORY_ACKNOWLEDGE") && !systemProperties.isCentralUI();
    }
    
    public boolean hasEventHistoryEmailSettingsUpdateRight()
    {
        return hasUserSufficientRights("EVENTHISTORY_EMAIL_SETTINGS_UPDATE") && !systemProperties.isCentralUI();
    }

}
