/*
 * Handles an SSE unenroll request from a device. After validating the request, it clears the SSE
 * container data on the device, publishes an unenroll event and re-evaluates compliance.
 * Validation, transition lookup, the event channel and the compliance checker come from
 * UnenrollBean, and this class supplies the SSE-specific identifiers and its logger.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.sse.unenroll;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.unenroll.UnenrollBean;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class SseUnenrollBean extends UnenrollBean {

    private static final Logger LOGGER = Logger.getLogger(SseUnenrollBean.class);

    // REQUIRES_NEW overrides the class-wide NOT_SUPPORTED, so the container starts a fresh
    // transaction for each call and suspends any caller's. The reset, the property removal, the
    // event and the compliance check all run inside it.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response handleUnenroll(final Long deviceId, final String signature, final byte[] data)
            throws ClientApiOperationException {

        // First ensure the device exists and the signature is valid, abort on error.
        final Device device = loadDeviceAndValidateData(deviceId, signature, data);
        LOGGER.debug("validated and parsed post unenroll request of " + device);

        final List<Transition> transitionList = findActiveTransitions(device);
        // The active transitions must be loaded before this call, which takes them along with the
        // SSE-specific identifiers.
        DeviceUtils.resetDalvavioContainerDeviceData(device, transitionList, "sse_app.", "sse", "sse config profile");
        device.removeProperty("dalvavioContainer_decommissionTriggered");

        eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device, "sse"));

        LOGGER.debug(device + " - SSE successfully decommissioned");

        complianceCheckerBean.checkDeviceCompliance(device);

        return Response.ok().build();
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }
}
