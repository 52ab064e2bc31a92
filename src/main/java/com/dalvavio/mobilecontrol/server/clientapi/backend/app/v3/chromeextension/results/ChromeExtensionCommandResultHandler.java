/*
 * Turns a decommission result reported by the Chrome extension into device, transition and event
 * updates. The result bean finds the handler method by command id through the ResultHandlerMethod
 * annotation. On a success code the method resets device data, marks the transition successful and
 * fires an unenroll event. Any other code goes to the inherited error handling. The class is
 * MANDATORY, so every call must arrive inside an existing transaction or the container rejects it.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.chromeextension.results;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.CommandResultHandler;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.ResultHandlerMethod;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.json.CommandResultJson;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.exception.CascadedNotRollbackedException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * Handler to process the command results of the Chrome extension.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.MANDATORY)
@Interceptors({DebugMethodCallInterceptor.class})
public class ChromeExtensionCommandResultHandler extends CommandResultHandler
{
    private final static Logger LOGGER = Logger.getLogger(ChromeExtensionCommandResultHandler.class);

    @Override
    public Logger getLogger()
    {
        return LOGGER;
    }

    // Registered for the decommission command id. Once processing finishes it returns 200 OK with
    // no body whether the reported status was success or an error, so the outcome is kept on the
    // transition and device rather than in the HTTP response.
    @ResultHandlerMethod(commandId = CommandConstants.COMMAND_DECOMMISSION, commandName = "Decommission")
    public Response handleResultDecommissionTransition(Transition transition, Device device, CommandResultJson command)
            throws CascadedNotRollbackedException
    {
        final Long resultStatus = getResultStatus(command);
        if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_NO_ERROR)
        {

            // On a Chrome-platform OS the whole device is reset and set to decommissioned. On any
            // other OS only the extension-specific reset runs and no managed state is passed, so
            // the device keeps its state.
            if (device.getOs().isChromePlatform())
            {
                DeviceUtils.resetAllDeviceData(device, ManagedState.decommissioned);
                // Both branches mark the transition successful only after the device data reset
                // has run.
                transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
                eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device, "chrome_extension"));
                LOGGER.debug(device + " successfully decommissioned");
            }
            else
            {
                DeviceUtils.resetChromeExtensionDeviceData(device, null, transitionPerformanceEvents);
                transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
                eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device, "chrome_extension"));
                LOGGER.debug(device + " - Chrome extension successfully decommissioned");

            }
        }
        else
        {
            // Any status other than the no-error code is passed on unchanged, and the device and
            // transition are left to the inherited error handling.
            handleErrorResults(transition, device, resultStatus);
        }

        return Response.ok().build();
    }

    @Override
    public String getAppIdentifier()
    {
        // Same identifier that the events above carry as their app name.
        return "chrome_extension";
    }

    @Override
    public String getAssignedObjectKey(OsPlatform platform)
    {
        // Returned for every platform, since the argument is ignored; ChromeExtensionBean returns
        // the identical key.
        return "chrome security policy";
    }
}
