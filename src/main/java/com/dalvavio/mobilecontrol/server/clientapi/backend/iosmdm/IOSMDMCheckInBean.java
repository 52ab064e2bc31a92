/*
 * Handles the iOS MDM check-in endpoint: a request may first be answered with a redirect for the
 * device; otherwise the device is loaded, the raw body and signature go to inherited helpers, and
 * the parsed MessageType picks one of three paths. TokenUpdate copies push and identity values
 * onto the device and queues a worker trigger through messaging, while CheckOut completes any
 * active decommission transitions, fires an unenroll event, resets device data and reruns
 * compliance checks. The class-level NOT_SUPPORTED setting is overridden by REQUIRES_NEW on
 * processCheckIn, so the handler work for one request runs inside one new transaction.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.iosmdm;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport.CentralExportRedirectPaths;
import com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport.CentralExportRedirectService;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCheckerBean;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.MessagingException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.messaging.Messaging;
import com.dalvavio.mobilecontrol.server.commons.messaging.TriggerMessage;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.util.List;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(javax.ejb.TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class IOSMDMCheckInBean extends AbstractIOSMDMBean {

    private static final Logger LOGGER = Logger.getLogger(IOSMDMCheckInBean.class);

    // Delay value passed with the trigger message that handleTokenUpdate queues for the worker.
    protected static final int APNS_TRIGGER_DELAY = 15;

    @Inject
    private Messaging messagingService;

    @PersistenceContext
    private EntityManager em;

    @Inject
    private ComplianceCheckerBean complianceCheckerBean;

    @Inject
    private TransitionStateHandler transitionStateHandler;

    // Qualified for both on-prem and central observers; check-out fires exactly one unenroll event
    // through it in either branch.
    @Inject
    @OnPremEvent
    @CentralEvent
    protected Event<EventData> eventDataEvents;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    @Inject
    private CentralExportRedirectService centralExportRedirectService;

    /**
     * processes a check in request from a client
     */
    @TransactionAttribute(javax.ejb.TransactionAttributeType.REQUIRES_NEW)
    public Response processCheckIn(Long deviceId, byte data[], String signature)
            throws ClientApiOperationException {
        // The redirect check runs before the device lookup and the signature handling, so a
        // redirected device gets the redirect response without its body being examined here.
        Optional<Response> redirectResponse = centralExportRedirectService.checkDeviceRedirect(deviceId, CentralExportRedirectPaths.IOS_MDM_CHECKIN);
        if (redirectResponse.isPresent()) {
            return redirectResponse.get();
        }

        // Inherited helper that gets the raw bytes and the signature before the body is parsed, so
        // the bytes it sees are exactly those received.
        Device device = loadDeviceAndVerifyRequestData(deviceId, signature, data);

        LOGGER.debug("process ios mdm check in for " + device);
        NSDictionary dict = parseRequestData(data);
        NSString messageType = (NSString) dict.get("MessageType");

        // A body without MessageType is rejected with 400 here instead of reaching the
        // unknown-type branch, whose message would call toString on null.
        if (messageType == null) {
            LOGGER.error("client not find message type in check in request");
            throw new ClientApiOperationException("client not find message type in check in request",
                    Response.status(Response.Status.BAD_REQUEST).build());
        }

        Response returnValue;
        // Authenticate changes no device state and just answers 200; TokenUpdate returns its
        // handler's response directly, while CheckOut goes through returnValue.
        if ("Authenticate".equals(messageType.toString())) {
            LOGGER.debug("received check in authenticate for " + device);
            returnValue = Response.ok().build();
        } else if ("TokenUpdate".equals(messageType.toString())) {
            return handleTokenUpdate(device, dict);
        } else if ("CheckOut".equals(messageType.toString())) {
            returnValue = handleCheckOut(device);
        } else {
            // Any other type string is rejected with 400, with the type and device named in the
            // exception message.
            throw new ClientApiOperationException(
                    "received unkown check in message type " + messageType.toString() + " from " + device,
                    Response.status(Response.Status.BAD_REQUEST).build());
        }

        return returnValue;
    }


    // Copies token-update fields onto the device as device-type properties, then queues a worker
    // trigger. UnlockToken is optional and stored base64-encoded; PushMagic, Topic and Token are
    // dereferenced directly, so the method expects all three to be present in the dictionary.
    protected Response handleTokenUpdate(Device device, NSDictionary dict) {
        LOGGER.debug("received check in token update for " + device);

        NSData unlockToken = (NSData) dict.get("UnlockToken");
        if (unlockToken != null) {
            device.setProperty("iOS MDM unlock token", unlockToken.getBase64EncodedData(), DevicePropertyType.device);
        }

        // UDID wins when both keys are present; EnrollmentID is stored only when UDID is absent,
        // and neither property is set when both are missing.
        if (dict.containsKey("UDID")) {
            NSString udid = (NSString) dict.get("UDID");
            device.setProperty("UDID", udid.toString(), DevicePropertyType.device);
        } else if (dict.containsKey("EnrollmentID")) {
            NSString enrollmentId = (NSString) dict.get("EnrollmentID");
            device.setProperty("EnrollmentID", enrollmentId.toString(), DevicePropertyType.device);
        }

        NSString pushMagic = (NSString) dict.get("PushMagic");
        device.setProperty("iOS MDM Magic Value", pushMagic.toString(), DevicePropertyType.device);

        NSString topic = (NSString) dict.get("Topic");
        device.setProperty("iOS MDM profile identifier", topic.toString(), DevicePropertyType.device);

        NSData token = (NSData) dict.get("Token");
        // The push token is stored as a hex string from byteToHexStr, unlike the unlock token
        // above, which keeps its base64 form.
        device.setProperty("Apple push server token", AdditionalStringUtils.byteToHexStr(token.bytes()), DevicePropertyType.device);

        // send APNS trigger message to worker
        sendTriggerMessage(TriggerMessage.buildIosMdmTriggerMessage(device.getDeviceId(), APNS_TRIGGER_DELAY, true),
                device);

        return Response.ok().build();
    }

    // MessagingException is caught and logged, with the message at error and the stack at debug,
    // so a failed trigger never fails the token update: the properties already set stay and the
    // client still gets 200.
    protected void sendTriggerMessage(final TriggerMessage triggerMessage, final Device device) {
        try {
            this.messagingService.sendTriggerMessage(triggerMessage);
        } catch (MessagingException e) {
            LOGGER.error(
                    String.format(
                            "%s: %s",
                            "could not send trigger message to worker for " + device,
                            e.getMessage()
                    )
            );

            LOGGER.debug("Stacktrace of caught error", e);
        }
    }

    // Ends management for the device. If the named query finds active decommission transitions,
    // each is marked successful by "system" and passed to the state handler, and the device ends
    // decommissioned; with no such transition it ends checkedOut. Both paths fire the same
    // unenroll event and reset device data.
    @SuppressWarnings("TypeMayBeWeakened")
    protected Response handleCheckOut(final Device device) {
        LOGGER.debug("received check out for " + device);
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.selectByDeviceAndTypeAndStatus",
                Transition.class);
        // Parameters follow the named query's order: device id, the decommission transition type,
        // then the set of active states.
        tq.setParameter("param1", device.getDeviceId());
        tq.setParameter("param2", TransitionType.decommission);
        tq.setParameter("param3", TransitionState.ACTIVE_TRANSITION_STATES);

        List<Transition> result = tq.getResultList();

        if (!result.isEmpty()) {
            for (Transition transition : result) {
                // Each transition is completed and handled before the device data is reset further
                // down, so the handler runs while the device still holds its pre-reset data.
                transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", this.transitionPerformanceEvents);
                this.transitionStateHandler.handleTransitionState(transition);
            }


            //fire events
            eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device, "mdm_agent"));

            DeviceUtils.resetAllDeviceData(device, ManagedState.decommissioned);
            LOGGER.debug("device " + device + " has been decommissioned and device data has been reset");
        } else {
            //fire events
            eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device, "mdm_agent"));

            DeviceUtils.resetAllDeviceData(device, ManagedState.checkedOut);
            LOGGER.debug("device " + device + " has been checked out and device data has been reset");
        }

        // Runs after the reset in either branch, so compliance is evaluated on the decommissioned
        // or checked-out state.
        this.complianceCheckerBean.checkDeviceCompliance(device);

        return Response.ok().build();
    }

    // Both overrides hand this bean's logger and entity manager to the inherited helpers used by
    // processCheckIn.
    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    @Override
    protected EntityManager getEntityManager() {
        return em;
    }

}
