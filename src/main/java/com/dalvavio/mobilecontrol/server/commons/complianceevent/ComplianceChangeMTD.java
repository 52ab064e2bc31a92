/*
 * Observes ComplianceEvent and, for Android and iOS devices only, fires an MTDRequestEvent with
 * trigger DEVICE_COMPLIANCE_CHECKED. It fires only when the check added or removed a violation of
 * type general_max_smsec_sync_gap. maxSmsecSyncGapChanged scans the result's added violations and
 * then its removed ones to decide this.
 */
package com.dalvavio.mobilecontrol.server.commons.complianceevent;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCheckerResult;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaType;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceEvent;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event.MTDRequestEvent;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event.MTDRequestEventTrigger;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@ApplicationScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class ComplianceChangeMTD implements ComplianceEventHandler {

    private static final long serialVersionUID = -2180320430457689541L;

    /**
     * A CDI event source; firing it hands the request to MTDRequestEvent observers.
     */
    @Inject
    protected Event<MTDRequestEvent> mtdRequestMessageEvent;

    @Override
    @SuppressWarnings("MethodMayBeStatic")
    public void handleComplianceChangeEvent(@Observes final ComplianceEvent event) {

        ComplianceCheckerResult complianceResult = event.getResult();
        Device device = event.getDevice();
        // Devices on any other platform never trigger a request.
        if (device.getOs().isAndroidPlatform() || device.getOs().isIosPlatform()) {
            boolean complianceChangeRelevantForMtdEvent = maxSmsecSyncGapChanged(complianceResult);
            if (complianceChangeRelevantForMtdEvent) {

                // The customer id comes from device.getCustomer() here, while the other handlers
                // reach it through the device group. The last two constructor arguments are passed
                // as null.
                mtdRequestMessageEvent.fire(new MTDRequestEvent(device.getDeviceId(),
                        device.getCustomer().getCustomerId(),
                        MTDRequestEventTrigger.DEVICE_COMPLIANCE_CHECKED,
                        null,
                        null));
            }
        }
    }

    /**
     * Indicates if the result contains a changed general_max_smsec_sync_gap variable.
     * @param complianceResult Result of a compliance check.
     * @return [true] if result contains a changed general_max_smsec_sync_gap variable.
     */
    private boolean maxSmsecSyncGapChanged(ComplianceCheckerResult complianceResult) {

        // Appearance and disappearance both count. For example, an empty add list and a remove
        // list holding one general_max_smsec_sync_gap violation skip this loop, and the second
        // loop returns true.
        for (ComplianceViolation violation : complianceResult.getViolationsToAdd()) {
            if (ComplianceCriteriaType.general_max_smsec_sync_gap.equals(violation.getType())) {
                return true;
            }
        }

        // Reached only when no added violation matched.
        for (ComplianceViolation violation : complianceResult.getViolationsToRemove()) {
            if (ComplianceCriteriaType.general_max_smsec_sync_gap.equals(violation.getType())) {
                return true;
            }
        }
        // Also the result when both lists are empty.
        return false;
    }
}
