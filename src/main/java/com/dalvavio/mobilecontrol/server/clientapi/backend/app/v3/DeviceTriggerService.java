/*
 * Sends trigger messages for devices through the injected messaging service, outside any
 * transaction. A send failure is logged and swallowed, so callers never see a MessagingException
 * and cannot tell whether the trigger was delivered.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.exception.MessagingException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.messaging.Messaging;
import com.dalvavio.mobilecontrol.server.commons.messaging.TriggerMessage;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class DeviceTriggerService {
    private static final Logger LOGGER = Logger.getLogger(DeviceTriggerService.class);

    public static final int APNS_TRIGGER_DELAY_5_SEC = 5;
    public static final int APNS_TRIGGER_DELAY_10_SEC = 10;

    @Inject
    private Messaging messagingService;

    /**
     * On failure, the message is logged at error level and the stack trace only at debug level;
     * the method then returns normally.
     */
    public void sendTriggerMessage(TriggerMessage triggerMessage, Device device) {
        try {
            messagingService.sendTriggerMessage(triggerMessage);
        } catch (MessagingException e) {
            LOGGER.error(String.format("%s: %s", "could not send trigger message to worker for " + device, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }
    }
}
