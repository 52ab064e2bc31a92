package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.results;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.CommandResultHandler;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.ResultHandlerMethod;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.json.CommandResultJson;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.exception.CascadedNotRollbackedException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * this class provides handlers for all possible results sent from an SMSEC app<br/>
 * Important: If a handler method does not return a response object directly, but sets variables of the handler
 * object, these variables need to be resetted in this method, because the bean class is a stateless bean!!!
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.MANDATORY)
@Interceptors(DebugMethodCallInterceptor.class)
public class SmSecCommandResultsHandler extends CommandResultHandler
{

    private static final Logger LOGGER = Logger.getLogger(SmSecCommandResultsHandler.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public Logger getLogger()
    {
        return LOGGER;
    }

    /**
     * handler method for a decommission_smsec transition
     *
     * @param transition
     * @param device     the device
     * @param result     the client result
     * @return {@link Response.Status#OK}
     * @throws CascadedNotRollbackedException
     */
    @ResultHandlerMethod(commandId = CommandConstants.COMMAND_DECOMMISSION,
            commandName = "Decommission")
    public Response handleResultDecommissionTransition(Transition transition, Device device, CommandResultJson result)
            throws CascadedNotRollbackedException
    {
        // The status is compared with a long constant using ==, which unboxes the Long. A null
        // status from getResultStatus would therefore throw a NullPointerException here instead of
        // taking the error branch.
        final Long status = getResultStatus(result);

        // Only status 0 counts as a successful decommission. Every other value is handed to the
        // shared error handling.
        if (status == CommandConstants.COMMAND_RESULT_CODE_NO_ERROR)
        {
            deviceDecommissionService.decommissionSMSec(transition, device);
        }
        else
        {
            // Error results still end in an OK response. The client's result is accepted even when
            // the decommission itself failed.
            handleErrorResults(transition, device, status);
        }

        // The class requires a caller transaction (MANDATORY), so any database changes made above
        // commit with the caller and not here.
        return Response.ok().build();
    }

    /**
     * @return app identifier for this bean
     */
    @Override
    public String getAppIdentifier()
    {
        // This identifier must match the one the client API uses to route SMSEC results to this
        // handler.
        return "smsec";
    }

    @Override
    public String getAssignedObjectKey(final OsPlatform platform)
    {
        // The same key is returned for every platform, so the platform argument is ignored.
        return "smsec config profile";
    }
}
