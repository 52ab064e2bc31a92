package com.dalvavio.mobilecontrol.server.adminui.dashboard;

import com.dalvavio.mobilecontrol.server.commons.events.EventSeverity;

import java.io.Serializable;

import javax.enterprise.context.SessionScoped;
import javax.inject.Named;

/**
 * CDI Bean que guarda los datos que definen el filtro para la lista de eventos.
 *
 */
@SessionScoped
@Named("eventHistoryFilter")
public class EventHistoryFilter implements Serializable
{

    private static final long serialVersionUID = 4336379973017138446L;

    /**
     * Severidad seleccionada para filtrar los eventos
     **/
    private EventSeverity selectedSeverity;

    /**
     * Marks the acknowledged events
     **/
    private boolean acknowledged;

    public EventSeverity getSelectedSeverity()
    {
        return selectedSeverity;
    }

    public void setSelectedSeverity(EventSeverity selectedSeverity)
    {
        this.selectedSeverity = selectedSeverity;
    }

    /**
     * Clears the filter: no selected severity, and acknowledged events are not marked.
     */
    public void reset()
    {
        this.setSelectedSeverity(null);
        this.setAcknowledged(false);
    }

    public boolean getAcknowledged() { return acknowledged; }

    public void setAcknowledged(boolean acknowledged) { this.acknowledged = acknowledged; }

}
