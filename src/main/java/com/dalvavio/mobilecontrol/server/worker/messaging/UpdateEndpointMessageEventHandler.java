/*
 * Consumes UpdateEndpointMessage events by loading the named device and passing it to the basic
 * EndpointService for an endpoint update. A message without a device id, or whose device belongs
 * to a disabled customer, is dropped without changes. Checked exceptions from loading or updating
 * propagate to the code that fired the event.
 */
package com.dalvavio.mobilecontrol.server.worker.messaging;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.Device_;
import com.dalvavio.mobilecontrol.server.commons.endpoints.BasicEndpointService;
import com.dalvavio.mobilecontrol.server.commons.endpoints.EndpointService;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.messaging.UpdateEndpointMessage;

import java.io.Serializable;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

@ApplicationScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class UpdateEndpointMessageEventHandler implements Serializable {

    private static final long serialVersionUID = -6828853301427319925L;

    private static final Logger LOGGER = Logger.getLogger(UpdateEndpointMessageEventHandler.class);

    @Inject
    private DeviceDAO deviceDAO;

    /**
     * The BasicEndpointService qualifier selects which EndpointService implementation is injected
     * here.
     */
    @Inject
    @BasicEndpointService
    private EndpointService endpointService;

    /**
     * Handles UpdateEndpointMessage.
     */
    public void handleUpdateEndpointMessageEvent(@Observes final UpdateEndpointMessage updateEndpointMessage) throws
            ExternalServiceIOException,
            PersistenceOperationException,
            ObjectNotFoundException,
            ExternalServicePreconditionException {

        LOGGER.debug("Handling " + updateEndpointMessage);

        // Check for missing device
        if (updateEndpointMessage.getDeviceId() == null) {
            // Returning normally drops the message, so nothing is loaded or updated.
            LOGGER.info("DeviceId is missing, consuming message without making changes");
            return;
        }

        // Loads the scan result alongside the device properties, so both are present when the
        // device reaches the endpoint update.
        final Device device = deviceDAO.getByIdWithScanResult(updateEndpointMessage.getDeviceId(),
                                                              Device_.deviceProperties,
                                                              Device_.scanResult);

        // Don't update if customer is disabled
        if (device.getDeviceGroup().getCustomer().getDisabled()) {
            // The check follows the device group to its customer, and it runs before any endpoint
            // update, so a disabled customer's device is never updated.
            LOGGER.info("Customer is disabled, consuming message without making changes");
            return;
        }

        endpointService.updateEndpoint(device);
    }

}
