/*
 * Observes every ComplianceEvent. It writes an info log line when the compliance status changed,
 * and it fires a ComplianceCheckPerformanceEvent of type PERFORMED_CHECK_FOR_DEVICE for every
 * event, whatever the check found.
 */
package com.dalvavio.mobilecontrol.server.commons.complianceevent;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceEvent;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.compliancecheck.ComplianceCheckPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.compliancecheck.ComplianceCheckPerformanceEventType;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

@ApplicationScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class ComplianceChangeLogger implements ComplianceEventHandler {
    private static final long serialVersionUID = -4730683309237832318L;
    private static final Logger LOGGER = Logger.getLogger(ComplianceChangeLogger.class);

    /**
     * A CDI event source; firing it delivers the performance event to its observers.
     */
    @Inject
    private Event<ComplianceCheckPerformanceEvent> performanceEvents;

    /**
     * Logs a changed compliance status and fires a performance event for the performed check.
     *
     * @param event .
     */
    @Override
    @SuppressWarnings("MethodMayBeStatic")
    public void handleComplianceChangeEvent(@Observes final ComplianceEvent event) {

        // The log line depends only on the status flag, not on the container access state or on
        // violation changes.
        if (event.getResult().isComplianceStatusChanged()) {
            LOGGER.info("compliance for  " + event.getDevice() + " has changed");
        }
        // Fired unconditionally, so every observed check produces exactly one performance event,
        // including checks where nothing changed.
        performanceEvents.fire(new ComplianceCheckPerformanceEvent(ComplianceCheckPerformanceEventType.PERFORMED_CHECK_FOR_DEVICE));
    }

}
