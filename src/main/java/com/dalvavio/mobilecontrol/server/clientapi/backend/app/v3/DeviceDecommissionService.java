/*
 * Resets device data when SMSec or the container apps are decommissioned, then fires unenroll
 * events so other components are notified. The bean runs only inside an existing transaction
 * (MANDATORY), so callers must open one. findActiveTransitions supplies the open transitions that
 * the container reset gets. decommissionSMSec updates a transition only when one is given.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event.MTDRequestEvent;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event.MTDRequestEventTrigger;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.MANDATORY)
@Interceptors(DebugMethodCallInterceptor.class)
public class DeviceDecommissionService {

    private static final Logger LOGGER = Logger.getLogger(DeviceDecommissionService.class);

    @PersistenceContext
    protected EntityManager em;

    @Inject
    @OnPremEvent
    @CentralEvent
    protected Event<EventData> eventDataEvents;

    @Inject
    protected Event<MTDRequestEvent> mtdRequestMessageEvent;

    @Inject
    protected Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Get all the active transitions for the given device.
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public List<Transition> findActiveTransitions(Device device) {
        LOGGER.debug("findActiveTransitions(Device)");

        // param1 is the device id and param2 is the whole set of active states, so transitions in
        // any active state are returned.
        final TypedQuery<Transition> tq = em.createNamedQuery("Transition.selectByDeviceAndStatus", Transition.class);
        tq.setParameter("param1", device.getDeviceId());
        tq.setParameter("param2", TransitionState.ACTIVE_TRANSITION_STATES);
        return tq.getResultList();
    }

    /**
     * Chooses between a full device reset when SMSec is the primary app and a reset of SMSec data
     * only when it runs as a secondary app. transition may be null, for example when
     * decommissioning is not driven by a transition.
     */
    public void decommissionSMSec(Transition transition, Device device) {
        // case for SMSec on managed smartphone
        if (DeviceUtils.isSmSecPrimaryApp(device)) {
            // Both ids are read before resetAllDeviceData runs, so the MTD event below carries the
            // values held before the reset.
            String azureDeviceId = device.getPropertyValue("autoConfiguredEnrollment.externalDeviceId");
            String centralEndpointId = device.getPropertyValue("cloud.endpoint.id");
            DeviceUtils.resetAllDeviceData(device, ManagedState.decommissioned);

            if (transition != null) {
                transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
            }

            // Only the primary-app branch sends a DEVICE_UNENROLLED request to mobile threat
            // defense. The secondary branch sends only the unenroll event.
            mtdRequestMessageEvent.fire(new MTDRequestEvent(device.getDeviceId(), device.getCustomer().getCustomerId(), MTDRequestEventTrigger.DEVICE_UNENROLLED, null, azureDeviceId, centralEndpointId, null));
            eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device, "smsec"));
            LOGGER.debug(device + " successfully decommissioned");
        }
        // case for SMSec on a non managed smartphone (with SM-sec as second app)
        else {
            // Unlike the primary branch, the device is not reset as a whole; only SMSec data is
            // reset.
            DeviceUtils.resetSMSecDeviceData(device, null, transitionPerformanceEvents);
            if (transition != null) {
                transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
            }

            eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device, "smsec"));
            LOGGER.debug(device + " - SMSec successfully decommissioned");
        }
    }

    /**
     * Fetches active transitions once and passes them to both resets, SSW first and then SSE. It
     * then drops the two container flags and fires one unenroll event per app.
     */
    public void decommissionDalvavioContainer(Device device) {
        List<Transition> activeTransitions = findActiveTransitions(device);

        DeviceUtils.resetDalvavioContainerDeviceData(device, activeTransitions, "ssw_app.", "ssw", "ssw config profile");
        DeviceUtils.resetDalvavioContainerDeviceData(device, activeTransitions, "sse_app.", "sse", "sse config profile");

        device.removeProperty("dalvavioContainer_decommissionTriggered");

        device.removeProperty("dalvavioContainer_lockState");

        eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device, "ssw"));
        eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device, "sse"));

        LOGGER.info(device + " - Dalvavio Container successfully decommissioned");
    }
}
