/*
 * Handles a device's own request to unenroll from management, leaving the request entry point to
 * subclasses and giving them the shared steps. loadDeviceAndValidateData checks the raw input,
 * loads the device, verifies the signature against it and parses the payload.
 * handleUnenrollCompleteDevice then decommissions the device by platform: it sends iOS or Windows
 * trigger messages, fires unenroll events, and resets Android, iOS and Chrome device data. Only
 * after that does it fail the device's active transitions and recheck its compliance.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.unenroll;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.AppBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ClientApiError;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCheckerBean;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.messaging.Messaging;
import com.dalvavio.mobilecontrol.server.commons.messaging.TriggerMessage;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event.MTDRequestEvent;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event.MTDRequestEventTrigger;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;

import java.util.List;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

public abstract class UnenrollBean extends AppBean {

    /**
     * Passed as the delay argument when building the iOS goodbye trigger message.
     */
    protected static final int APNS_TRIGGER_DELAY = 15;

    @Inject
    protected Messaging messagingService;

    @Inject
    protected TransitionStateHandler transitionStateHandler;

    @Inject
    protected ComplianceCheckerBean complianceCheckerBean;

    @Inject
    protected Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    @Override
    protected abstract Logger getLogger();

    /**
     * Subclasses implement the request entry point, typically by combining the two public methods
     * below.
     */
    public abstract Response handleUnenroll(Long deviceId,
                                            String sigBase64,
                                            byte[] jsonDecoded) throws ClientApiOperationException;

    /**
     * Validates the given signature and data, and unmarshals the data to UnenrollDataJson object.
     */
    public Device loadDeviceAndValidateData(Long deviceId, String sigBase64, byte[] data) throws
            ClientApiOperationException {
        // Input is checked before any lookup, and the device is loaded before the signature check
        // because that check needs the registered device.
        validateInput(deviceId, sigBase64, data);
        Device registeredDevice = loadDevice(deviceId);
        validateSignature(registeredDevice, data, sigBase64);
        // unmarshal json
        parseData(data, registeredDevice, UnenrollDataJson.class);
        return registeredDevice;
    }

    /**
     * Decommissions the device completely, then handles its active transitions and rechecks its compliance.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Response handleUnenrollCompleteDevice(Device device, String clientType) throws ClientApiOperationException {
        // Runs inside the caller's transaction or a new one, so the decommission, transition
        // updates and compliance check are part of one transaction.
        getLogger().debug("validated and parsed post unenroll request of " + device);
        // make a complete unenroll
        try {
            // iOS devices pass through this branch and also through the Android/iOS/Chrome branch
            // below, so they get both the goodbye message and the data reset.
            if (device.getOs().isIosPlatform()) {
                // send an APNS mdm goodbye message
                String apnsToken = device.getPropertyValue("Apple push server token");
                // A missing token or magic value is only logged; unenrollment still continues and
                // only the goodbye message is skipped.
                if (StringUtils.isEmpty(apnsToken)) {
                    getLogger().info("cannot send ios mdm apns message for user-unenroll because \""
                            + device + "\" has no apns token");
                }

                String magicValue = device.getPropertyValue("iOS MDM Magic Value");
                if (StringUtils.isEmpty(magicValue)) {
                    getLogger().info("cannot send ios mdm apns message for user-unenroll because \""
                            + device + "\" has no magic value");
                }

                // The goodbye message needs both values; if either is empty nothing is sent.
                if (!StringUtils.isEmpty(apnsToken) && !StringUtils.isEmpty(magicValue)) {
                    messagingService.sendTriggerMessage(TriggerMessage.buildIosGoodByeMdmTriggerMessage(
                            device.getDeviceId(), apnsToken, magicValue, APNS_TRIGGER_DELAY, true));
                }
            }
            else if (device.getOs().isWinPhonePlatform()) {
                // generate needed events.
                eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device, clientType));

                // decommission it to set the correct state
                device.setManagedState(ManagedState.decommissioned);

                // make Windows send the final responses via a trigger message
                messagingService.sendTriggerMessage(TriggerMessage.buildWindowsMdmTriggerMessage(device.getDeviceId()));
            }

            // Windows devices are not in this branch, so they get only the state change above and
            // not a full data reset.
            if (device.getOs().isAndroidPlatform() || device.getOs().isIosPlatform() || device.getOs().isChromePlatform()) {
                // generate needed events.
                eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device, clientType));
                // decommission
                // reset properties
                String externalDeviceId = null;
                String cloudEndpointId = null;
                // Only an "smsec" client type triggers the external-ID capture and the MTD event;
                // any other value, null included, skips both.
                boolean isSmSec = "smsec".equals(clientType);
                if (isSmSec) {
                    // These properties are read before resetAllDeviceData runs, so the MTD event
                    // carries the values the device had while enrolled.
                    externalDeviceId = device.getPropertyValue("autoConfiguredEnrollment.externalDeviceId");
                    cloudEndpointId = device.getPropertyValue("cloud.endpoint.id");
                }

                // The device is left in the decommissioned managed state after its data is reset.
                DeviceUtils.resetAllDeviceData(device, ManagedState.decommissioned);

                // in case an smsec device is unenrolled we will send an MTD request event
                if (isSmSec) {
                    // Sent after the reset, using the ID values captured earlier.
                    mtdRequestMessageEvent.fire(new MTDRequestEvent(device.getDeviceId(),
                            device.getCustomer().getCustomerId(),
                            MTDRequestEventTrigger.DEVICE_UNENROLLED,
                            null,
                            externalDeviceId,
                            cloudEndpointId,
                            null));
                }
            }

        }
        catch (Exception ex) {
            // Any failure in the platform steps is logged and wrapped, so the transition and
            // compliance steps below never run for a failed decommission.
            String msg = "could not decommission " + clientType + " (triggered by client side) " + device;
            getLogger().error(msg, ex);
            // The error response is built with an OK status and carries the internal-server-error
            // body as JSON.
            Response response = Response.ok(ClientApiError.buildInternalServerError(), MediaType.APPLICATION_JSON).build();
            throw new ClientApiOperationException(msg, ex, response);
        }

        getLogger().info(device + " successfully decommissioned " + clientType + " by trigger from client side");


        // Note: the transitions are handled after the unenrollment info is updated for the device.

        List<Transition> transitions = findActiveTransitions(device);

        // A null or empty list skips the loop, because isNotEmpty is false for both.
        if (CollectionUtils.isNotEmpty(transitions)) {
            // close active transitions as canceled before handling them
            for (Transition transition : transitions) {
                // Each active transition is marked completely failed with the device-not-managed
                // error, since the device is no longer managed. Performance events go to the
                // injected event source.
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED, "system",
                        transitionPerformanceEvents);

                // The handler runs after the state update, so it sees the failed state of each
                // transition.
                transitionStateHandler.handleTransitionState(transition);
            }
        }

        // recheck the device's compliance after the unenrollment
        complianceCheckerBean.checkDeviceCompliance(device);

        // Success returns a plain OK with no body, after the compliance recheck has run on the
        // decommissioned device.
        return Response.ok().build();
    }

}
