/*
 * Base class for iOS MDM request handlers that checks a request before its payload is used. It
 * checks the inputs, loads the device through JPA, checks the device's managed state, and verifies
 * the signature with IOSMDMTools. Subclasses supply the logger and the entity manager. Each
 * rejection is a ClientApiOperationException carrying the HTTP response to return, and
 * parseRequestData turns the payload bytes into a property-list dictionary.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.iosmdm;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMTools;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

public abstract class AbstractIOSMDMBean {

	protected abstract Logger getLogger();
	
	protected abstract EntityManager getEntityManager();
	
	
	
	/**
	 * The order matters: validation runs first so find never gets a null id, and loading runs
	 * before the signature check so that check has a device to compare against; the first failure
	 * ends the call with its exception.
	 */
	protected Device loadDeviceAndVerifyRequestData(Long deviceId, String signature, byte[] data) throws ClientApiOperationException {
		
		getLogger().debug("loadDeviceAndVerifyRequestData()");

		validateInput(deviceId, signature, data);
		
		Device device = loadDevice(deviceId);
				
		verifyCertificateFingerprint(device, data, signature);
		
		return device;
	}
	
	
	protected void validateInput(Long deviceId, String signature, byte[] data) throws ClientApiOperationException {
		getLogger().debug("validateInput()");
		
		if (deviceId == null)
			throw new ClientApiOperationException("device id is missing", Response.status(Status.BAD_REQUEST).build());

		// ArrayUtils.isEmpty and StringUtils.isEmpty treat null and zero length alike, so both
		// give 400.
		if (ArrayUtils.isEmpty(data))
			throw new ClientApiOperationException("data is missing", Response.status(Status.BAD_REQUEST).build());

		if (StringUtils.isEmpty(signature))
			throw new ClientApiOperationException("mdm signature is missing", Response.status(Status.BAD_REQUEST).build());

	}


	protected Device loadDevice(Long deviceId) throws ClientApiOperationException {
		getLogger().debug("loadDevice()");
		
		Device device = null;
		try {
			device = getEntityManager().find(Device.class, deviceId);
		} catch (PersistenceException e) {
			// A persistence error maps to 500, while an unknown id maps to 401 below.
			throw new ClientApiOperationException("could not find device with given id", Response.status(Status.INTERNAL_SERVER_ERROR).build());
		}

		if (device == null)
			throw new ClientApiOperationException("could not find device with given id", Response.status(Status.UNAUTHORIZED).build());

		// Only managed or enrolling devices pass; any other state, including a null state, gives
		// 401.
		if (device.getManagedState() != ManagedState.managed && device.getManagedState() != ManagedState.enrolling)
			throw new ClientApiOperationException("canceling ios mdm request, because " + device + " is not in managed or enrolling state", Response.status(Status.UNAUTHORIZED).build());

		return device;
	}


	protected void verifyCertificateFingerprint(Device device, byte[] data, String signature) throws ClientApiOperationException {
		getLogger().debug("verifyCertificateFingerprint()");
		
		IOSMDMTools.verifyCertificateFingerprint(device, data, signature);
		
		// Reached only if the verification call returns without throwing.
		getLogger().debug("received signature is correct");
	}
	
	
	/*
	 * helper methods
	 */
	protected NSDictionary parseRequestData(byte[] data) throws ClientApiOperationException {
		getLogger().debug("parseRequestData()");
				
		try {
			NSObject content = PropertyListParser.parse(data);
			// A root that parses but is not a dictionary makes this cast throw, and the catch
			// turns that, like a parse error, into 400.
			return (NSDictionary) content;
		} catch (Exception e) {
			getLogger().error("could not parse received data to plist", e);
			throw new ClientApiOperationException("could not parse received data to plist", Response.status(Status.BAD_REQUEST).build());
		}
	}

}
