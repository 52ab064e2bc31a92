/*
 * Handles a user-initiated unenroll request sent by the smsec app. The inherited
 * loadDeviceAndValidateData checks the request and loads the device, and the result depends on
 * whether smsec is that device's primary app. For a primary app the whole device is unenrolled
 * under the "smsec" identifier. Otherwise the request is refused with 403 and no body. The class
 * default is NOT_SUPPORTED, but handleUnenroll runs in its own new transaction.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.unenroll;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.unenroll.UnenrollBean;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class SmSecUnenrollBean extends UnenrollBean {
    private static final Logger LOGGER = Logger.getLogger(SmSecUnenrollBean.class);

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response handleUnenroll(final Long deviceId, final String signature, final byte[] data)
    throws ClientApiOperationException {
        // Validation and loading come first, so an invalid request exits through the thrown
        // exception before any unenroll work.
        final Device device = loadDeviceAndValidateData(deviceId, signature, data);

        LOGGER.debug("validated and parsed post unenroll request of " + device);

        if (DeviceUtils.isSmSecPrimaryApp(device)) {
            return handleUnenrollCompleteDevice(device, "smsec");
        } else {
            // The message is only logged. The client gets a bare 403 without this text.
            final String message = "currently we do not support user initiated unenrolling secondary enrolled dalvavio apps";
            LOGGER.warn(message);
            return Response.status(Response.Status.FORBIDDEN).build();
        }
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }
}
