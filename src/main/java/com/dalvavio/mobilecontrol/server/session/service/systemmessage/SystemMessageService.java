/*
 * Session-level facade over SystemMessageDAO for reading, creating and writing system messages.
 * Reads go straight to the DAO, and the "currently visible" variants supply the current time
 * themselves. Every write (delete, save, sync) adds the logged-in user name, read from
 * SessionInformation at the moment of each call. Calls pass through the debug interceptor and then
 * the service-exception interceptor.
 */
package com.dalvavio.mobilecontrol.server.session.service.systemmessage;

import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.systemmessage.SystemMessage;
import com.dalvavio.mobilecontrol.server.commons.systemmessage.SystemMessageDAO;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@Dependent
@Interceptors( {
        DebugMethodCallInterceptor.class,
        ServiceExceptionInterceptor.class
})
public class SystemMessageService implements Serializable
{

    private static final long serialVersionUID = -620244183493199906L;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private SystemMessageDAO systemMessageDAO;

    public SystemMessage get(Long id)
    {
        return systemMessageDAO.getById(id);
    }

    public List<SystemMessage> listAllSortedByStartDate(){
        return systemMessageDAO.listAllSortedByStartDate();
    }

    // A fresh new Date() is taken on each call, so results reflect the instant of the call, not
    // the time the bean was created.
    public List<SystemMessage> listCurrentlyVisibleForUsersSortedByStartDate(){
        return systemMessageDAO.listVisibleForUsersForDateSortedByStartDate(new Date());
    }

    public List<SystemMessage> listCurrentlyVisibleForAdminsSortedByStartDate(){
        return systemMessageDAO.listVisibleForAdminsForDateSortedByStartDate(new Date());
    }

    // Unlike the two methods above, no time is passed; any 24-hour window is worked out inside the
    // DAO.
    public List<SystemMessage> listVisibleForUsersForNext24HoursSortedByStartDate(){
        return systemMessageDAO.listVisibleForUsersForNext24HoursSortedByStartDate();
    }

    public List<SystemMessage> listVisibleForAdminsForNext24HoursSortedByStartDate(){
        return systemMessageDAO.listVisibleForAdminsForNext24HoursSortedByStartDate();
    }

    // Only constructs an empty SystemMessage; nothing is stored until it is handed to save or
    // syncSystemMessages.
    public SystemMessage create()
    {
        SystemMessage systemMessage = new SystemMessage();

        return systemMessage;
    }

    // OperationFailedException from the DAO is declared here and passed on to the caller without
    // handling.
    public void delete(SystemMessage systemMessage)
            throws OperationFailedException
    {
        systemMessageDAO.delete(systemMessage, sessionInformation.getLoggedInUserName());
    }

    public void save(SystemMessage systemMessage)
    {
        systemMessageDAO.persistOrMerge(systemMessage, sessionInformation.getLoggedInUserName());
    }

    public void save(List<SystemMessage> systemMessages)
    {
        systemMessageDAO.save(systemMessages, sessionInformation.getLoggedInUserName());
    }

    // Both lists and the user name reach the DAO in a single call, so how saving and removal are
    // combined is left to it; removals are given as plain ids, not entities.
    public void syncSystemMessages(List<SystemMessage> systemMessages, List<Long> systemMessageIdsToRemove)
    {
        systemMessageDAO.syncSystemMessages(systemMessages, systemMessageIdsToRemove,sessionInformation.getLoggedInUserName());
    }

}
