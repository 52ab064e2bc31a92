/*
 * Processes the command results that a device posts back. The bean validates and parses the signed
 * request, then routes each result by a command id taken from the low 64 bits of its command UUID.
 * Subclasses supply the id-to-handler map, usually built with createResultHandlerMap, and the
 * object whose methods are invoked. Change-mobile-server results are handled directly,
 * transition-less handlers receive only the device and the result, and every other result must
 * match an active transition by reference id. If nothing matched, the request ends in an exception
 * carrying a 200 response; otherwise device compliance is checked again.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.AppBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ClientApiError;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.json.CommandResultJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.json.ResultsRequestJson;
import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceMapping;
import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceMappingDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceState;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCheckerBean;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.CascadedNotRollbackedException;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiException;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.math.NumberUtils;

public abstract class ResultsBean extends AppBean {

	/**
	 * Serves both as the debug log line and as the exception message when no result in a request
	 * matched.
	 */
	public final static String NO_VALID_COMMAND_FOUND = "neither found any active transition for transition ids in received result nor found any applied config, result request is ignored";

	@Inject
	protected MdmSystemConfiguration config;
	@Inject
	protected TransitionStateHandler transitionStateHandler;
	@Inject
	protected ComplianceCheckerBean complianceCheckerBean;
	@Inject
	protected DeviceDAO deviceDao;
	@Inject
	protected CentralExportDeviceMappingDAO deviceMappingDAO;
	@Inject
	protected Event<TransitionPerformanceEvent> transitionPerformanceEvents;

	/**
	 * Map of handle-methods for specific commands
	 */
	public abstract Map<Long, ResultsHandlerMethodContainer> getResultHandlers();
	/**
	 * Target instance for every reflective handler invocation, and also the owner of the general
	 * handleResultTransition fallback.
	 */
	public abstract CommandResultHandler getCommandResultHandler();

	/**
	 * getMethods also returns inherited public methods, so annotated public methods from
	 * superclasses are registered too. Methods without the annotation are skipped. If two methods
	 * share a commandId, the later put wins, and getMethods gives no fixed order. The returned map
	 * cannot be modified.
	 */
	protected static Map<Long, ResultsHandlerMethodContainer> createResultHandlerMap(Class<?> clazz) {
		Map<Long, ResultsHandlerMethodContainer> actualResultHandlers = new HashMap<>();

		for (Method method : clazz.getMethods()) {
			ResultHandlerMethod methodAnnotation = method.getAnnotation(ResultHandlerMethod.class);

			if (methodAnnotation != null) {
				actualResultHandlers.put(methodAnnotation.commandId(), new ResultsHandlerMethodContainer(methodAnnotation.commandName(), method));
			}
		}

		return Collections.unmodifiableMap(actualResultHandlers);
	}

	/**
	 * Each results request runs in its own new transaction.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public Response handleResults(Long deviceId, String signature, byte[] data) throws ClientApiOperationException {
		// The signature is checked against the raw bytes before any parsing, so unsigned or
		// tampered bodies are never deserialized.
		validateInput(deviceId, signature, data);
		Device device = loadDevice(deviceId);
		validateSignature(device, data, signature);
		ResultsRequestJson resultData = parseData(data, device, ResultsRequestJson.class);
		getLogger().debug("validated and parsed results of " + device);

		// This flag becomes true when at least one result was acted on; without it, the request is
		// answered through the exception below.
		boolean oneValidResultFound = false;
		// Active transitions are loaded once and shared with every result in the loop.
		List<Transition> activeTransitions = findActiveTransitions(device);

		for (CommandResultJson command : resultData.getResults()) {
			// A malformed UUID string throws IllegalArgumentException, which is not caught here.
			// For example, 00000000-0000-0000-0000-000000000005 yields command id 5.
			UUID commandUUID = UUID.fromString(command.getCommandUuid());
			Long commandId = commandUUID.getLeastSignificantBits();
			// This is null when the subclass registered no handler for the id; that case falls
			// through to the general transition handler.
			ResultsHandlerMethodContainer resultMethodContainer = getResultHandlers().get(commandId);

			// transition-less handling first
			if (commandId.equals(CommandConstants.COMMAND_CHANGE_MOBILE_SERVER)) {
				// Once the migrated device is deleted, nothing is left to handle for it.
				if (handleChangeMobileServerCommandResult(device, command, activeTransitions)) {
					// The device is gone, so the remaining results and the compliance check are
					// skipped and success is returned.
					return Response.ok().build();
				}
				// The result counts as handled even when the migration failed, the delete failed
				// or the backend is central.
				oneValidResultFound = true;
			} else if (resultMethodContainer != null && !resultMethodContainer.getMethod().getAnnotation(ResultHandlerMethod.class).isTransitionBasedCommand()) {
				getLogger().debug("using specific method without transition for command " + commandId);
				oneValidResultFound = true;
				Method methodFromContainer = resultMethodContainer.getMethod();
				try {
					// The handler must accept exactly (Device, CommandResultJson), and it is
					// invoked on getCommandResultHandler.
					methodFromContainer.invoke(getCommandResultHandler(), device, command);
					continue;
				} catch (Exception e) {
					// Method.invoke wraps a handler's own exception, so the cause holds what the
					// handler threw. Known exception types get dedicated handling, anything else
					// is logged, and in both cases the loop goes on with the next result.
					Throwable cause = e.getCause();

					if (cause != null && (cause instanceof CascadedNotRollbackedException || cause instanceof ClientApiException)) {
						ExceptionConstants.handleKnownException(getLogger(), cause, "could not invoke handle method for " + device + " with command " + command);
					} else {
						getLogger().error("could not invoke handle method for " + device + " with command "	+ command, e);
					}
				}
			} else {
				// Also reached when no handler is registered; the general handler then takes over
				// inside the helper.
				if (handleTransitionBasedCommandResult(device, command, resultMethodContainer, activeTransitions)) {
					oneValidResultFound = true;
				}
			}
		}

		if (!oneValidResultFound) {
			getLogger().debug(NO_VALID_COMMAND_FOUND);
			Response response = Response.ok().build();
			// A request with no usable result is still answered with 200, carried by the
			// exception.
			throw new ClientApiOperationException(NO_VALID_COMMAND_FOUND, response, true);
		}

		// Compliance is checked only once at least one result was handled.
		complianceCheckerBean.checkDeviceCompliance(device);

		getLogger().debug("Results request processed for " + device);
		return Response.ok().build();
	}

	/**
	 * Handles the result of a transition-based command. Returns true if an active transition matches the
	 * result's reference id, otherwise false.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	boolean handleTransitionBasedCommandResult(Device device, CommandResultJson command, ResultsHandlerMethodContainer resultMethodContainer, List<Transition> activeTransitions) throws ClientApiOperationException {
		boolean oneValidResultFound = false;
		String transitionIdStr = command.getReferenceId();

		// A reference id of "ignore-results" is only logged and returns false, so on its own it
		// does not count as a valid result.
		if ("ignore-results".equals(transitionIdStr)) {
			getLogger().debug("ignoring result \"" + command.getResult() + "\" for command type \"" + command.getCommand() + "\"");
		} else {
			Long transitionId = null;

			try {
				// A non-numeric reference id throws out of the whole loop with a 200 response
				// whose body describes a bad parameter; later results in the request are not
				// processed.
				transitionId = Long.parseLong(transitionIdStr);
			} catch (NumberFormatException e) {
				String error = "delivered transitionID (from request as reference_id) is not valid: " + transitionIdStr;
				getLogger().error(String.format("%s: %s", error, e.getMessage()));
				Response response = Response.ok(ClientApiError.buildBadBodyParameter(), MediaType.APPLICATION_JSON).build();
				throw new ClientApiOperationException(error, response);
			}

			Transition transition = null;

			// Linear scan by id; the first active transition with an equal id is used.
			for (Transition activeTransition : activeTransitions) {
				if (activeTransition.getTransitionId().equals(transitionId)) {
					transition = activeTransition;
					break;
				}
			}

			if (transition == null) {
				// An unknown or inactive transition id is only logged and counted as not handled,
				// not raised as an error.
				getLogger().info("no active transition could be found with delivered transition id (embedded in resultData): " + transitionId);
			} else {
				oneValidResultFound = true;
				UUID commandUUID = UUID.fromString(command.getCommandUuid());
				Long commandId = commandUUID.getLeastSignificantBits();

				try {
					if (resultMethodContainer != null && resultMethodContainer.getMethod() != null) {
						getLogger().debug("using specific method for command " + commandId);
						Method methodFromContainer = resultMethodContainer.getMethod();
						try {
							// Specific handlers must accept (Transition, Device,
							// CommandResultJson); if the call fails, the transition is marked
							// completely failed.
							methodFromContainer.invoke(getCommandResultHandler(), transition, device, command);
						} catch (Exception e) {
							getLogger().error("could not invoke handle method for " + device + " with " + transition, e);
							transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_INTERNAL_ERROR, "system", transitionPerformanceEvents);
						}
					} else {
						try {
							getLogger().debug("using general method for command " + commandId);
							getCommandResultHandler().handleResultTransition(transition, device, command);
						} catch (Exception e) {
							getLogger().error("could not invoke general handle method for " + device + " with " + transition, e);
							transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_INTERNAL_ERROR, "system", transitionPerformanceEvents);
						}
					}
				} finally {
					// Runs after either handler path, including after a failure was recorded, so
					// the state handler always sees the final transition state.
					transitionStateHandler.handleTransitionState(transition);
				}
			}
		}
		return oneValidResultFound;
	}

	/**
	 * Returns true if the migrated device was deleted.
	 */
	protected boolean handleChangeMobileServerCommandResult(Device device, CommandResultJson commandResult, List<Transition> activeTransitions) {
		getLogger().debug("handleChangeMobileServerCommandResult");

		// Migration results are not handled on the central backend. Returning false lets the loop
		// go on, and the result still counts as valid there.
		if (systemProperties.isCentralBackend()) {
			getLogger().warn("device sent change server command result to central: " + device.getDeviceId());
			return false;
		}

		// A missing or non-numeric result becomes -1 instead of throwing.
		long resultStatus = NumberUtils.toLong(commandResult.getResult(), -1);

		if (resultStatus == CommandConstants.COMMAND_RESULT_CODE_NO_ERROR) {
			getLogger().info("migration for " + device + " finished, delete now the device");

			try {
				// The device is deleted first, then its central export mapping is marked MIGRATED.
				// Returning true tells handleResults to stop.
				deviceDao.delete(device.getDeviceId(), "system", false, false, false);
				CentralExportDeviceMapping deviceMapping = deviceMappingDAO.getByDeviceId(device.getDeviceId());
				deviceMapping.setDeviceState(CentralExportDeviceState.MIGRATED);
				deviceMappingDAO.persistOrMerge(deviceMapping, "Migration");
				return true;
			} catch (ExternalServiceIOException | ExternalServicePreconditionException e) {
				getLogger().error("could not delete " + device, e);
			}
		} else {
			getLogger().warn("migration for " + device + " failed, reported result status is " + commandResult.getResult());
			// An unparsable reference id becomes -1 and is looked up like any other id.
			long transitionId = NumberUtils.toLong(commandResult.getReferenceId(), -1);
			Optional<Transition> transitionOpt = activeTransitions.stream().filter(t -> t.getTransitionId().equals(transitionId)).findFirst();
			
			if (transitionOpt.isPresent()) {
				// Only an active transition with the matching id is failed; if none is found, the
				// failed migration is only logged.
				transitionOpt.get().updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_GENERAL, "system", transitionPerformanceEvents);
			}
		}
		return false;
	}

}
