/*
 * Reacts to each fired ComplianceEvent by sending the device a platform-specific trigger message
 * through the injected Messaging service. It does so only when the compliance status or the
 * container access state changed and the device is managed. Android devices are also skipped while
 * they have active transitions. The Android and iOS message chosen depends on whether the device
 * is SmSec-only enrolled, and on iOS also on its compliant flag. Every send goes through
 * sendTriggerMessage, which sets a 10 second delay and logs send failures instead of rethrowing
 * them.
 */
package com.dalvavio.mobilecontrol.server.commons.complianceevent;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCheckerResult;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceEvent;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.exception.MessagingException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.messaging.Messaging;
import com.dalvavio.mobilecontrol.server.commons.messaging.TriggerMessage;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionDAO;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;

import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * Notifies managed devices about changed compliance via trigger messages.
 */
@ApplicationScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class ComplianceChangeClientNotifier implements ComplianceEventHandler {

    /**
     * Required because ComplianceEventHandler extends Serializable.
     */
    private static final long serialVersionUID = 8942461280293965539L;
    private static final Logger LOGGER = Logger
            .getLogger(ComplianceChangeClientNotifier.class);

    /**
     * Used only by sendTriggerMessage to hand over the built trigger message.
     */
    @Inject
    private Messaging messagingService;

    /**
     * Consulted only on the Android path, to look up the device's active transitions.
     */
    @Inject
    private TransitionDAO transitionDAO;

    @Override
    @SuppressWarnings("MethodMayBeStatic")
    public void handleComplianceChangeEvent(@Observes final ComplianceEvent event) {
        final ComplianceCheckerResult result = event.getResult();
        // A check where neither flag is set sends nothing, even if violations were added or
        // removed.
        if (!result.isComplianceStatusChanged() && !result.isContainerAccessStateChanged()) {
            return;
        }
        final Device device = event.getDevice();

        // Unmanaged devices are logged at debug level and get no message.
        if(device.getManagedState() != ManagedState.managed){
            LOGGER.debug("could not notify \"" + device + "\" for changed compliance because it is not managed");
            return;
        }

        // Devices that match none of the Android, iOS or Windows Phone checks fall through and
        // receive no message.
        if (device.getOs().isAndroidPlatform()) {

            // The query is scoped by device id and by the customer id reached through the device
            // group, filtered to TransitionState.ACTIVE_TRANSITION_STATES_WITH_TASKBUNDLE.
            final List<Transition> activeTransitions
                    = transitionDAO.list(device.getDeviceId(),
                    device.getDeviceGroup().getCustomer().getCustomerId(),
                    TransitionState.ACTIVE_TRANSITION_STATES_WITH_TASKBUNDLE);
            // A single matching transition is enough to suppress the Android notification.
            if (!activeTransitions.isEmpty()) {
                LOGGER.debug("do not notify " + device + " for changed compliance, because it has active transitions");
                return;
            }

            // Android gets the SmSec message for SmSec-only enrolled devices and the Smc message
            // otherwise; the compliant flag is not used here.
            if(DeviceUtils.isSmSecOnlyEnrolled(device)){

                sendTriggerMessage(TriggerMessage.buildAndroidSmSecTriggerMessage(device.getDeviceId()),device);
            } else {
                sendTriggerMessage(TriggerMessage.buildAndroidSmcTriggerMessage(device.getDeviceId()),device);
            }
        } else if (device.getOs().isIosPlatform()) {
            // iOS has four outcomes: SmSec-only and compliant gives "iossmsecapp.compliant",
            // SmSec-only and not compliant gives "iossmsecapp.noncompliant", and the same two
            // cases without SmSec-only enrollment use the "iosapp" keys.
            if(DeviceUtils.isSmSecOnlyEnrolled(device)){
                if(device.getCompliant()){
                    sendTriggerMessage(TriggerMessage.buildIosSmSecAppTriggerMessage(device.getDeviceId(),"iossmsecapp.compliant"), device);
                } else {
                    sendTriggerMessage(TriggerMessage.buildIosSmSecAppTriggerMessage(device.getDeviceId(),"iossmsecapp.noncompliant"), device);
                }
            }else {
                if (device.getCompliant()) {
                    sendTriggerMessage(TriggerMessage.buildIosAppTriggerMessage(device.getDeviceId(), "iosapp.compliant"), device);
                } else {
                    sendTriggerMessage(TriggerMessage.buildIosAppTriggerMessage(device.getDeviceId(), "iosapp.noncompliant"), device);
                }
            }
        } else if (device.getOs().isWinPhonePlatform()) {

            // Windows Phone always receives the same "wns.compliance" key, whatever the compliant
            // flag says.
            sendTriggerMessage(TriggerMessage.buildWindowsAppTriggerMessage(device.getDeviceId(),
                            "wns.compliance")
            , device);
        }
    }

    /**
     * Sets the delay on the passed message itself before sending it.
     */
    private void sendTriggerMessage(final TriggerMessage triggerMessage, final Device device) {
        try {
            triggerMessage.setDelayInSeconds(10);
            messagingService.sendTriggerMessage(triggerMessage);
        } catch (MessagingException e) {
            // A MessagingException is caught, so it never leaves the observer. The error line
            // carries only the exception message.
            LOGGER.error(String.format("%s: %s",
                            "could not send " + triggerMessage + " to worker for " + device,
                            e.getMessage()
                    )
            );
            // The full stack trace is written only at debug level.
            LOGGER.debug("Stacktrace of caught error", e);
        }
    }

}
