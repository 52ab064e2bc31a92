/*
 * Contract for a per-session state string that can be read, regenerated or cleared.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.teamviewer;

public interface TeamViewerSessionBean
{
    void invalidateSession();
    String getState();
    String createNewState();
}
