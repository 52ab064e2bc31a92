/*
 * Contract for serializable CDI observers that are notified whenever an ErrorEvent is fired.
 */
package com.dalvavio.mobilecontrol.server.commons.errorhandling;

import java.io.Serializable;

import javax.enterprise.event.Observes;

public interface ErrorHandler extends Serializable {

    void handleErrorEvent(@Observes ErrorEvent errorEvent);
}
