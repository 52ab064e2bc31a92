/*
 * Handles an SSW unenroll request. It loads and validates the device from the id, signature and
 * body, then clears the device's SSW container data together with its active transitions. It drops
 * the decommission-triggered flag, fires an unenroll event, rechecks compliance and answers 200
 * OK. handleUnenroll runs in a new container transaction of its own, while the class default
 * leaves the bean's other methods without one.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ssw.unenroll;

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
@Interceptors(DebugMethodCallInterceptor.class)
public class SswUnenrollBean extends UnenrollBean {
	
	private static final Logger LOGGER = Logger.getLogger(SswUnenrollBean.class);
	
	/**
	 * Actual unenroll
	 * 
	 * @param deviceId id of device from path
	 * @param signature device signature from header
	 * @param data request body as byte array
	 * @return http response
	 * @throws ClientApiOperationException is thrown if problems occurs when handling the request
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public Response handleUnenroll(Long deviceId, String signature, byte[] data) throws ClientApiOperationException {
		// Runs first, so a failed validation, thrown as ClientApiOperationException, ends the call
		// before any device data changes.
		Device device = loadDeviceAndValidateData(deviceId, signature, data);
		
		LOGGER.debug("validated and parsed post unenroll request of " + device);
		
		// Active transitions are fetched before the reset, which takes them as input together with
		// the ssw_app. prefix and the ssw names.
		List<Transition> activeTransitions = findActiveTransitions(device);
		DeviceUtils.resetDalvavioContainerDeviceData(device, activeTransitions, "ssw_app.", "ssw", "ssw config profile");
		
		device.removeProperty("dalvavioContainer_decommissionTriggered");
		
		eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device, "ssw"));
		
		LOGGER.debug(device + " - SSW successfully decommissioned");
		
		// re-evaluate compliance after the unenroll
		complianceCheckerBean.checkDeviceCompliance(device);
		
		return Response.ok().build();
	}
	
	@Override
	protected Logger getLogger() {
		// Returns this class's own logger, so logging done through getLogger uses the
		// SswUnenrollBean category.
		return LOGGER;
	}
	
}
