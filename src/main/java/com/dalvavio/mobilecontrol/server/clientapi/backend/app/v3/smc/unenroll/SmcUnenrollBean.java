/*
 * Handles an unenroll request from an SMC client. The device is loaded and the signed payload is
 * checked through the inherited loadDeviceAndValidateData, then the work is handed to
 * handleUnenrollCompleteDevice with the tag "smc". The class default suspends any caller
 * transaction, while handleUnenroll runs in a new one, so lookup and removal commit or roll back
 * together, apart from the caller.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.unenroll;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.unenroll.UnenrollBean;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * This beans handles unenroll commands from SMC clients. After this command the
 * device and all dependencies should be removed from the database.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class SmcUnenrollBean extends UnenrollBean
{
    /**
     * Returned by getLogger, so the inherited unenroll logic logs under this class's category.
     */
    private static final Logger LOGGER = Logger.getLogger(SmcUnenrollBean.class);

    /**
     * @see com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.unenroll.UnenrollBean#handleUnenroll(java.lang.Long,
     *      java.lang.String, byte[])
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    @Override
    public Response handleUnenroll(Long deviceId, String signature, byte[] data)
            throws ClientApiOperationException
    {
        // Loading and validation happen before any removal, and a ClientApiOperationException
        // thrown here ends the call before handleUnenrollCompleteDevice.
        Device device = loadDeviceAndValidateData(deviceId, signature, data);

        // The string "smc" is passed unchanged to the inherited handler, which decides how it is
        // used.
        return handleUnenrollCompleteDevice(device, "smc");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Logger getLogger()
    {
        return LOGGER;
    }
}
