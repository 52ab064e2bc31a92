/*
 * Handles an unenroll request that a Chrome extension sends itself. The bean loads the device,
 * checks the signed payload with the Chrome extension signature scheme, and unenrolls the whole
 * device only when it is the Chrome primary app. The class default is NOT_SUPPORTED, but
 * handleUnenroll opens its own new transaction.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.chromeextension.unenroll;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.unenroll.UnenrollBean;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class ChromeExtensionUnenrollBean extends UnenrollBean {

	private static final Logger LOGGER = Logger.getLogger(ChromeExtensionUnenrollBean.class);

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	@Override
	public Response handleUnenroll(Long deviceId, String signature, byte[] data) throws ClientApiOperationException {
		Device device = loadDeviceAndValidateData(deviceId, signature, data);
		// From here on, the device exists and the request has passed the inherited
		// load-and-validate step.
		getLogger().debug("validated and parsed post unenroll request of " + device);

		// Secondary enrollments are rejected with a bare 403, before anything on the device is
		// changed.
		if (! DeviceUtils.isChromePrimaryApp(device)) {
			String message = "currently we do not support user initiated unenrolling secondary enrolled dalvavio apps";
			getLogger().warn(message);
			return Response.status(Response.Status.FORBIDDEN).build();
		}

		// Removes the complete device and passes "chrome_extension" as the label of who triggered
		// it.
		return handleUnenrollCompleteDevice(device, "chrome_extension");
	}

	@Override
	protected Logger getLogger() {
		return LOGGER;
	}

	@Override
	public void validateSignature(Device device, byte[] data, String signature) throws ClientApiOperationException {
		signatureService.validateChromeExtensionSignature(device, data, signature);
	}

}
