/*
 * Processes an unenroll request sent by a device itself and decommissions that device on the
 * server. handleUnenroll runs in its own new transaction, although the bean otherwise declares no
 * transaction support. It first checks the input, loads the device, verifies the signature and
 * parses the body, and then decommissions the device in a way that depends on its platform. Any
 * failure during decommissioning is rethrown as a ClientApiOperationException with an
 * internal-server-error body. Only after decommissioning succeeds are the device's still-active
 * transitions marked as failed, and then an empty OK response is returned.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.unenroll;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.BeanBase;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.ClientApiError;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.messaging.Messaging;
import com.dalvavio.mobilecontrol.server.commons.messaging.TriggerMessage;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * The NOT_SUPPORTED default means methods without their own attribute run outside any transaction;
 * handleUnenroll overrides it with REQUIRES_NEW, so its device changes and transition updates
 * share one transaction.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class UnenrollBean extends BeanBase {

  private static final Logger LOGGER = Logger.getLogger(UnenrollBean.class);

  @Inject
  private Messaging messagingService;

  @Inject
  private TransitionStateHandler transitionStateHandler;

  @Inject
  private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

  /**
   * Passed as the delay argument of the iOS goodbye trigger message; TriggerMessage decides its
   * unit.
   */
  private static final int APNS_TRIGGER_DELAY = 15;

  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public Response handleUnenroll(Long deviceId, String signature, byte[] data) throws ClientApiOperationException
  {
    // The device has to be loaded before the signature can be checked against it, and parsing
    // comes last, so only payloads whose signature passed are read.
    validateInput(deviceId, signature, data);
    Device device = loadDevice(deviceId);
    validateSignature(device, data, signature);
    parseUnenrollData(data, device);
    LOGGER.debug("validated and parsed post unenroll request of " + device);
    try {
      // handle ios
      if (device.getOs().isIosPlatform()) {
        // handle user-unenrolled device

        // get apns token if present
        String token = device.getPropertyValue("Apple push server token");
        // A missing token or magic value is only logged; the iOS device is still decommissioned by
        // the Android/iOS block below, just without a goodbye message.
        if (StringUtils.isEmpty(token)) {
          LOGGER.info("cannot send ios mdm apns message for user-unenroll " + "because \"" + device + "\" has no apns token");
        }

        // get magic value if present
        String magicValue = device.getPropertyValue("iOS MDM Magic Value");
        if (StringUtils.isEmpty(magicValue)) {
          LOGGER.info("cannot send ios mdm apns message for user-unenroll " + "because \"" + device + "\" has no magic value");
        }

        // token and magic value are present, so queue an apns goodbye trigger message for the ios device
        if (!(StringUtils.isEmpty(token)) && !(StringUtils.isEmpty(magicValue))) {
          messagingService.sendTriggerMessage(TriggerMessage.buildIosGoodByeMdmTriggerMessage(deviceId, token, magicValue, APNS_TRIGGER_DELAY, true));
        }
      } else if (device.getOs().isWinPhonePlatform()) {
        // fire unenroll event
        eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device,
                "sse"));

        // set managed state
        device.setManagedState(ManagedState.decommissioned);

        // send trigger push to device to provoke device to reload
        messagingService.sendTriggerMessage(TriggerMessage.buildWindowsMdmTriggerMessage(device.getDeviceId()));
      }

      // android and ios: fire unenroll event and reset all device data
      if (device.getOs().isAndroidPlatform() || device.getOs().isIosPlatform()) {
        eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device,
                "smc"));
        DeviceUtils.resetAllDeviceData(device, ManagedState.decommissioned);
      }
    } catch (Exception e) {
      String error = "could not decommission (triggered by client side) " + device;
      LOGGER.error(error, e);
      Response response = Response.ok(ClientApiError.buildInternalServerError(), "application/json").build();
      throw new ClientApiOperationException(error, e, response);
    }
    LOGGER.debug(device + " successfully decommissioned by trigger from client side");

    // Reached only after a successful decommission; each active transition is set to completely
    // failed with the device-not-managed code and handed to the state handler, and exceptions here
    // are not wrapped like those above.
    List<Transition> activeTransitions = findActiveTransitions(device);
    if (CollectionUtils.isNotEmpty(activeTransitions)) {
      for (Transition transition : activeTransitions) {
        transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED, "system", transitionPerformanceEvents);
        transitionStateHandler.handleTransitionState(transition);
      }
    }

    return Response.ok().build();
  }

  @Override
  protected Logger getLogger() {
    return LOGGER;
  }
}
