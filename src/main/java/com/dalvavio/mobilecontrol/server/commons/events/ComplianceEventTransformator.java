/*
 * Observes every ComplianceEvent raised through CDI and turns it into EventData, fired on the
 * event hub qualified as both OnPrem and Central. A device that has just become compliant yields a
 * single DEVICE_NOW_COMPLIANT event. A non-compliant device yields one compliance-violation event
 * for each new violation or alert that asks for an admin email. EventGenerator builds the
 * violation events, and all timestamps come from the compliance result's creation date rather than
 * the current time.
 */
package com.dalvavio.mobilecontrol.server.commons.events;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceEvent;
import com.dalvavio.mobilecontrol.server.commons.complianceevent.ComplianceEventHandler;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * This is a class responsible to transform a ComplianceEvent object into an EventData object.
 *
 */
@ApplicationScoped
@Interceptors({
        DebugMethodCallInterceptor.class
})
public class ComplianceEventTransformator implements ComplianceEventHandler {

    /**
     * Generated serial version UID
     */
    private static final long serialVersionUID = -4730683309237832318L;

    /**
     * Logger instance
     */
    private static final Logger LOGGER = Logger.getLogger(ComplianceEventTransformator.class);

    /**
     * EventData Event Hub
     */
    @Inject
    @OnPremEvent
    @CentralEvent
    private transient Event<EventData> eventDataEvents;

    /**
     * Transforms a ComplianceEvent object into an EventData object and fires that.
     *
     * @param event the observed compliance event
     */
    @Override
    public void handleComplianceChangeEvent(@Observes ComplianceEvent event) {

        final Device device = event.getDevice();

        // A device that is compliant but whose status did not change matches neither branch and
        // fires nothing.
        if (event.getResult().isComplianceStatusChanged()
                && device.getCompliant()) //status changed and is now compliant
        {
            LOGGER.debug("compliance for  " + device + " has changed to compliant, creating event for this.");

            EventType eventType = EventType.DEVICE_NOW_COMPLIANT;
            // Severity is derived from the result's violation severity instead of the type's fixed
            // severity.
            EventSeverity eventSeverity = EventType.DEVICE_NOW_COMPLIANT.getSeverityCalculated(event.getResult().getComplianceViolationSeverity());

            // No parameters are attached, and the customer is read from the device's group.
            eventDataEvents.fire(
                    new EventData(device, device.getDeviceGroup().getCustomer(),
                            eventType, null, eventSeverity, event.getResult().getCreatedDate().toString()));
        } else if (!device.getCompliant() && event.getResult().getViolationsToAdd() != null) {
            // New violations and alerts are merged into one list, so a violation present in both
            // lists is checked and fired once per occurrence.
            List<ComplianceViolation> violationsToCreateAlert = new ArrayList<>();
            violationsToCreateAlert.addAll(event.getResult().getViolationsToAdd());
            violationsToCreateAlert.addAll(event.getResult().getAlertsToCreate());

            for (ComplianceViolation violation : violationsToCreateAlert) {
                // Violations without the admin-email action produce no event.
                if (violation.getActionEmailAdmin()) {
                    eventDataEvents.fire(
                            EventGenerator.generateComplianceViolationEvent(device, violation, event.getResult().getCreatedDate())
                    );
                    LOGGER.debug("complianceviolation " + violation.getType().toString() + "detected for device "
                            + device.getName());
                }
            }
        }
    }
}
