/*
 * Builds the commands sent to SMSEC clients for pending transitions, with one method per
 * transition type marked by TransitionPreProcessMethod, which names the type and, for most, the
 * supported OS platforms. Decommission, message and migration handling reuse the inherited
 * CommandPreProcessor logic, and the migration runs only for devices enrolled with SMSEC alone. A
 * method returns a CommandJson to send, or null when no command is produced. State changes are
 * made on the passed transition inside the caller's transaction, which MANDATORY requires to
 * exist.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandPreProcessor;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.TransitionPreProcessMethod;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.CommandJson;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.CascadedNotRollbackedException;
import com.dalvavio.mobilecontrol.server.commons.exception.MigrationJwtProcessingException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * Processor for basic and specific commands and transitions of SMSEC devices
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.MANDATORY)
@Interceptors(DebugMethodCallInterceptor.class)
public class SmSecCommandPreProcessor extends CommandPreProcessor
{
    /**
     * logging objects
     */
    private static final Logger LOGGER = Logger.getLogger(SmSecCommandPreProcessor.class);

    /**
     * Overridden only to attach the decommission_smsec type and its platforms; the work itself is
     * the inherited decommission handling.
     */
    @Override
    @TransitionPreProcessMethod(type = TransitionType.decommission_smsec,
            supportedOsPlatforms = {OsPlatform.android, OsPlatform.ios})
    public CommandJson preProcessDecommissionTransition(final Transition transition, final Device device)
    {
        return super.preProcessDecommissionTransition(transition, device);
    }

    /**
     * Android only. The transition is set to exported while the command is being built, before any
     * reply from the client.
     */
    @TransitionPreProcessMethod(type = TransitionType.trigger_smsec_scan_now, supportedOsPlatforms = OsPlatform.android)
    public CommandJson preProcessTriggerSmsecScanTransition(final Transition transition, final Device device)
    {
        CommandJson command = createCommand(transition.getTransitionId(), CommandConstants.COMMAND_TRIGGER_SMSEC_SCAN_NOW,
                "scanNow");

        transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR,
                "system", transitionPerformanceEvents);

        getLogger().info("created trigger smsec scan command for " + device);

        return command;
    }

    /**
     * Sync never produces a command, since null is returned in both branches. For a device without
     * any SMC enrollment the transition is closed as successful here; for an SMC-enrolled device
     * its state is left as it was.
     */
    @TransitionPreProcessMethod(type = TransitionType.sync, supportedOsPlatforms = {OsPlatform.android, OsPlatform.ios})
    public CommandJson preProcessSyncTransition(final Transition transition, final Device device)
    {
        if (!DeviceUtils.isSmcEnrolledSomehow(device))
        {
            transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR,
                    "system", transitionPerformanceEvents);
        }

        // Logged in both branches, including when the transition state was not changed.
        LOGGER.debug("synchronized successfully: " + device);
        return null;
    }

    /**
     * Unlike the other methods here, the annotation lists no supported platforms; the shared
     * message logic also receives the inherited config field.
     */
    @TransitionPreProcessMethod(type = TransitionType.send_msg)
    public CommandJson preProcessSendMessageTransition(Transition transition, Device device)
            throws CascadedNotRollbackedException
    {
        return super.preProcessSendMessageTransition(transition, device, config);
    }

    /**
     * A device that has another enrollment besides SMSEC gets null, so no migration command is
     * sent and the transition is left untouched here.
     */
    @Override
    @TransitionPreProcessMethod(type = TransitionType.migrate_device, supportedOsPlatforms = {OsPlatform.android, OsPlatform.ios})
    public CommandJson preProcessChangeMobileServerTransition(Transition transition,
            Device device) throws MigrationJwtProcessingException
    {
        // only devices enrolled with SMSEC alone are migrated here
        if (DeviceUtils.isSmSecOnlyEnrolled(device))
        {
            return super.preProcessChangeMobileServerTransition(transition, device);
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Logger getLogger()
    {
        return LOGGER;
    }
}
