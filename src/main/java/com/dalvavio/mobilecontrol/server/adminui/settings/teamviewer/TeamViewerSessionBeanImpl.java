/*
 * Keeps one random state string per HTTP session. createNewState replaces it with a fresh random
 * UUID and returns it, getState reads it, and invalidateSession clears it; invalidateSession also
 * runs as the pre-destroy callback when the session-scoped bean ends. Each method is synchronized,
 * so concurrent requests of one session see a consistent value.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.teamviewer;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import java.io.Serializable;
import java.util.UUID;

import javax.annotation.PreDestroy;
import javax.enterprise.context.SessionScoped;
import javax.inject.Named;
import javax.interceptor.Interceptors;

@SessionScoped
@Named( "teamViewerSessionBean" )
@Interceptors( DebugMethodCallInterceptor.class )
@BasicTeamViewerSessionBean
public class TeamViewerSessionBeanImpl
    implements Serializable, TeamViewerSessionBean
{
    private static final long serialVersionUID = -1616806327605439739L;
    private String state;
    
    @PreDestroy
    @Override
    public synchronized void invalidateSession()
    {
        state = null;
    }
    
    public synchronized String getState()
    {
        return state;
    }
    
    public synchronized String createNewState()
    {
        state = UUID.randomUUID().toString();
        return state;
    }
}
