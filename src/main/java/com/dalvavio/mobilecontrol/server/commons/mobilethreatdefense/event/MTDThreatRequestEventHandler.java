package com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event;

import java.io.Serializable;

import javax.enterprise.event.Observes;

/**
 * Handler for MTD Threat Request Events.
 */
public interface MTDThreatRequestEventHandler extends Serializable {

    /**
     * Listen to events of type {@link MTDRequestEvent}.
     *
     * @param event MTDRequestEvent
     */
    void handleMTDThreatRequestEvent(@Observes MTDRequestEvent event);
}
