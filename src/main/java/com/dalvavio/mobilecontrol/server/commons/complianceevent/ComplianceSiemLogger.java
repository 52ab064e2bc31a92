/*
 * Turns each violation added or removed by a compliance check into one SiemLogEntry and logs its
 * JSON form on the logger named "siemlogger". Added violations are recorded with severity "warn"
 * and type "compliance violation detected", removed ones with "info" and "compliance violation
 * resolved". Customer, device and OS data are read from each violation's own device, not from the
 * event's device.
 */
package com.dalvavio.mobilecontrol.server.commons.complianceevent;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceEvent;
import com.dalvavio.mobilecontrol.server.commons.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

@ApplicationScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class ComplianceSiemLogger implements ComplianceEventHandler {

    private static final long serialVersionUID = 6331449962957552000L;
    /**
     * Looked up by the fixed name "siemlogger" rather than by class, so logging configuration
     * addresses these entries by that name.
     */
    private static final Logger LOGGER = Logger.getLogger("siemlogger");

    /**
     * These strings end up verbatim in the "type" and "severity" fields of the JSON.
     */
    private static final String TYPE_VIOLATION_DETECTED = "compliance violation detected";
    private static final String TYPE_VIOLATION_RESOLVED = "compliance violation resolved";
    private static final String SEVERITY_INFO = "info";
    private static final String SEVERITY_WARN = "warn";

    @Override
    @SuppressWarnings("MethodMayBeStatic")
    public void handleComplianceChangeEvent(@Observes final ComplianceEvent event) {
        
        // A null list is skipped, and an empty one produces no entries.
        if(event.getResult().getViolationsToAdd() != null) {
            for(ComplianceViolation v : event.getResult().getViolationsToAdd()) {
                SiemLogEntry e = new SiemLogEntry(
                        System.currentTimeMillis(),
                        SEVERITY_WARN,
                        v.getDevice().getDeviceGroup().getCustomer().getCustomerId(),
                        v.getDevice().getDeviceGroup().getCustomer().getName(),
                        v.getDevice().getDeviceId(),
                        v.getDevice().getName(),
                        v.getDevice().getOs().getName(),
                        TYPE_VIOLATION_DETECTED,
                        v.getType() + " (" + v.getInfo() + ")");
                // Written at info level whatever the entry's severity; the severity exists only
                // inside the JSON.
                LOGGER.info(e.toJsonString());
            }
        }
        // Handled the same way as added violations, differing only in severity and type.
        if(event.getResult().getViolationsToRemove() != null) {
            for(ComplianceViolation v : event.getResult().getViolationsToRemove()) {
                SiemLogEntry e = new SiemLogEntry(
                        System.currentTimeMillis(),
                        SEVERITY_INFO,
                        v.getDevice().getDeviceGroup().getCustomer().getCustomerId(),
                        v.getDevice().getDeviceGroup().getCustomer().getName(),
                        v.getDevice().getDeviceId(),
                        v.getDevice().getName(),
                        v.getDevice().getOs().getName(),
                        TYPE_VIOLATION_RESOLVED,
                        v.getType() + " (" + v.getInfo() + ")");
                LOGGER.info(e.toJsonString());
            }
        }
    }
}
