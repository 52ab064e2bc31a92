package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.sse.results;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.CommandResultHandler;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.ResultHandlerMethod;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.json.CommandResultJson;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.exception.CascadedNotRollbackedException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * MANDATORY: a handler here must run inside a caller's transaction and throws if none is active.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.MANDATORY)
@Interceptors({DebugMethodCallInterceptor.class})
public class SseCommandResultsHandler extends CommandResultHandler {
    private static final Logger LOGGER = Logger.getLogger(SseCommandResultsHandler.class);

    @Override
    public org.jboss.logging.Logger getLogger() {
        return LOGGER;
    }

    /**
     * Workflow if the command result for the decommission command is received (command to decommission the dalvavio
     * container)
     *
     * @param device
     *         is the device from where the result was sent
     * @param command
     *         is the json transfer object for the command to executed by the app
     *
     * @return the response or error code
     *
     * @throws CascadedNotRollbackedException
     *         if an error occurred, which lead to a cascaded not rollbacked exception
     */
    @ResultHandlerMethod(commandId = CommandConstants.COMMAND_DECOMMISSION, commandName = "Decommission", supportedOsPlatforms = {OsPlatform.android, OsPlatform.ios, OsPlatform.windowsphone}, isTransitionBasedCommand = false)
    public Response handleResultDecommissionCommand(final Device device, final CommandResultJson command)
    throws CascadedNotRollbackedException {
        // The same decommission flow as for other container apps, provided by the base class.
        return handleDecommissionDalvavioContainer(device, command);
    }

    @Override
    public String getAppIdentifier() {
        // This identifier, "sse", matches the one SseBean uses in its enrollment event.
        return "sse";
    }

    @Override
    public String getAssignedObjectKey(final OsPlatform platform) {
        // Also used by SseBean; the two strings must stay equal so both look up the same
        // assignment.
        return "sse config profile";
    }
}
