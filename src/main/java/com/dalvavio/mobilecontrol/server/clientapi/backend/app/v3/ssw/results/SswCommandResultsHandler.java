/*
 * Handles results that devices report for the SSW app's commands. Each method tagged with
 * ResultHandlerMethod is one handler, and SswResultsBean builds its handler map from this class.
 * MANDATORY means every call must join a transaction that is already running, or the container
 * rejects the call.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ssw.results;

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

@Stateless
@TransactionAttribute(TransactionAttributeType.MANDATORY)
@Interceptors({DebugMethodCallInterceptor.class})
public class SswCommandResultsHandler extends CommandResultHandler {

    private static final Logger LOGGER = Logger.getLogger(SswCommandResultsHandler.class);

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    // Registered for the decommission command on Android, iOS and Windows Phone. It is not
    // transition-based and passes the result straight to the inherited container decommission
    // handling.
    @ResultHandlerMethod(commandId = CommandConstants.COMMAND_DECOMMISSION, commandName = "Decommission", isTransitionBasedCommand = false,
            supportedOsPlatforms = {OsPlatform.android, OsPlatform.ios, OsPlatform.windowsphone})
    public Response handleResultDecommissionCommand(Device device, CommandResultJson command) throws CascadedNotRollbackedException {
        return handleDecommissionDalvavioContainer(device, command);
    }

    @Override
    public String getAppIdentifier() {
        return "ssw";
    }

    // Returns the same key for every platform, so the parameter is not used here.
    @Override
    public String getAssignedObjectKey(OsPlatform osPlatform) {
        return "ssw config profile";
    }

}
