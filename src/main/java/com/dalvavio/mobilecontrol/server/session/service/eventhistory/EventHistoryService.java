package com.dalvavio.mobilecontrol.server.session.service.eventhistory;

import com.dalvavio.mobilecontrol.server.commons.eventhistory.EventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.EventHistoryDAO;
import com.dalvavio.mobilecontrol.server.commons.events.EventSeverity;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

/**
 * The events history service.
 * 
 * Provides access for persisted history of events.
 *
 */
@Dependent
@Interceptors({ DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class })
public class EventHistoryService implements Serializable {

    /**
     * Serial version ID.
     */
    private static final long serialVersionUID = 1688232337469405296L;

    /**
     * The session information.
     */
    @Inject
    SessionInformation sessionInformation;

    /**
     * The currently valid DAO.
     */
    @Inject
    EventHistoryDAO eventHistoryDAO;

    /**
     * Lists the entries of the event history of the current customer.
     * 
     * If no severity is given, entries of all severities are listed.
     * 
     * @param acknowledged
     *            The acknowledged state to filter by.
     * 
     * @param eventSeveritiy
     *            Filter the requested information by this severity.
     * 
     * @return a list of {@link EventHistory} objects.
     */
    public List<EventHistory> list(Boolean acknowledged, EventSeverity eventSeveritiy) {

        // A null severity is widened to all values of EventSeverity, so the DAO always gets a
        // non-null, non-empty array.
        EventSeverity[] severities = null;

        if (eventSeveritiy != null) {
            severities = new EventSeverity[] { eventSeveritiy };
        } else {
            severities = EventSeverity.values();
        }

        // acknowledged is passed through unchanged, including null.
        return eventHistoryDAO.listByCustomerId(sessionInformation.getCurrentCustomerId(), acknowledged, severities);
    }

    /**
     * Marks the given event history entries of the current customer as
     * acknowledged.
     * 
     * @param eventHistoryIds
     *            the ids of the entries to acknowledge
     */
    public void setAcknowledged(Collection<Long> eventHistoryIds) {
        // The current customer id is passed with the ids for acknowledging.
        eventHistoryDAO.setAcknowledged(sessionInformation.getCurrentCustomerId(), eventHistoryIds);
    }
}
