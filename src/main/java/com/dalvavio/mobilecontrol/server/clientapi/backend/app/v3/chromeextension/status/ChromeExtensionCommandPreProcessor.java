/*
 * Turns pending transitions for Chrome devices into commands for the client and records each
 * transition's new state. Each public handler is tagged with the transition type it serves and the
 * chrome platform. Sync finishes at once with no command, and locate builds a locate command and
 * marks the transition exported. Send message, decommission and device migration hand off to the
 * inherited logic. The bean runs only inside a caller's transaction (MANDATORY), so every state
 * update joins that transaction.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.chromeextension.status;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandPreProcessor;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.TransitionPreProcessMethod;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.CommandJson;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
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

@Stateless
@TransactionAttribute(TransactionAttributeType.MANDATORY)
@Interceptors({DebugMethodCallInterceptor.class})
public class ChromeExtensionCommandPreProcessor extends CommandPreProcessor {

	// Handed out through getLogger so that the inherited code also logs under this class.
	private static final Logger LOGGER = Logger.getLogger(ChromeExtensionCommandPreProcessor.class);

	// Sync needs no work on the device, so the transition is marked successful right away.
	// Returning null means no command goes back to the client. transitionPerformanceEvents is
	// inherited and receives the state change.
	@TransitionPreProcessMethod(type = TransitionType.sync,
			supportedOsPlatforms = {OsPlatform.chrome})
	public CommandJson preProcessSyncTransition(Transition transition, Device device) {
		// nothing to do, no command is returned
		transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
		LOGGER.debug("synchronized successfully: " + device);
		return null;
	}
	
	@TransitionPreProcessMethod(type = TransitionType.send_msg, supportedOsPlatforms = OsPlatform.chrome)
	public CommandJson preProcessSendMessageTransition(Transition transition, Device device) throws CascadedNotRollbackedException {
		// Delegates to the inherited three-argument variant and supplies the inherited system
		// configuration.
		return preProcessSendMessageTransition(transition, device, config);
	}

	@TransitionPreProcessMethod(type = TransitionType.locate, supportedOsPlatforms = OsPlatform.chrome)
	public CommandJson preProcessLocateTransition(Transition transition, Device device) {
		// The locate command is built with the transition id, so its later result can refer back
		// to this transition.
		CommandJson command = createCommand(transition.getTransitionId(), CommandConstants.COMMAND_LOCATE, "Locate");
		// Marked exported rather than successful: unlike sync, a command is handed out here and
		// the transition stays open until a result arrives.
		transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
		return command;
	}
	
	// Overridden only to carry the chrome annotation; the behaviour is entirely the parent's.
	@Override
	@TransitionPreProcessMethod(type = TransitionType.decommission, supportedOsPlatforms = OsPlatform.chrome)
	public CommandJson preProcessDecommissionTransition(Transition transition, Device device) {
		return super.preProcessDecommissionTransition(transition, device);
	}
	
	// As with decommission, the override only adds the annotation and passes through the parent's
	// MigrationJwtProcessingException.
	@Override
	@TransitionPreProcessMethod(type = TransitionType.migrate_device, supportedOsPlatforms = OsPlatform.chrome)
	public CommandJson preProcessChangeMobileServerTransition(Transition transition, Device device) throws MigrationJwtProcessingException {
		return super.preProcessChangeMobileServerTransition(transition, device);
	}
	
	@Override
	public Logger getLogger() {
		return LOGGER;
	}
}
