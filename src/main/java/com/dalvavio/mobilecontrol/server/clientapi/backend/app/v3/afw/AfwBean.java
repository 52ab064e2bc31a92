/*
 * Serves a client request for an AFW authentication token for a managed user account.
 * generateAfwAuthenticationToken checks the input, loads the device, applies
 * validateDevicePreconditions, verifies the body's signature and parses the body. It then asks the
 * injected connection manager for a token keyed by the device's user id and customer id and
 * returns it as AfwAuthenticationTokenResponseJson. Failures throw ClientApiOperationException
 * holding a JSON error Response.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.afw;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.AppBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ClientApiError;
import com.dalvavio.mobilecontrol.server.commons.afw.AndroidForWorkConnectionManager;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import java.io.IOException;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class AfwBean extends AppBean {

  /**
   * Serves as both the log line and the exception message in both catch branches of
   * generateAfwAuthenticationToken.
   */
  private static final String COULD_NOT_GENERATE_AFW_EMM_MANAGED_USER_AUTHENTICATION_TOKEN = "could not generate AFW EMM managed user authentication token";
  private static final Logger LOGGER = Logger.getLogger(AfwBean.class);

  @Inject
  private AndroidForWorkConnectionManager afwConnectionManager;

  @Override
  protected Logger getLogger() {
    return LOGGER;
  }


  /**
   * Runs in its own new transaction, suspending any caller transaction. The device is loaded
   * before its preconditions and signature are checked. The signature is checked before the body
   * is parsed, so unsigned content never reaches the parser.
   */
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public Response generateAfwAuthenticationToken(Long deviceId, String signature, byte[] data) throws ClientApiOperationException {
    validateInput(deviceId, signature, data);
    Device device = loadDevice(deviceId);
    validateDevicePreconditions(device);

    validateSignature(device, data, signature);
    LOGGER.debug("validated and parsed AFW authentication token post request of " + device);

    // The token below depends only on the device's user and customer ids, but the body must still
    // parse as the request model.
    parseData(data, device, AfwAuthenticationTokenRequestJson.class);

    AfwAuthenticationTokenResponseJson responseJson = new AfwAuthenticationTokenResponseJson();
    String afwAuthenticationToken = null;
    try {
      // getUser() is non-null here because validateDevicePreconditions already rejected devices
      // without a user.
      afwAuthenticationToken = afwConnectionManager.generateEmmManagedUserAccountAuthenticationToken(device.getUser().getUserId(),
          device.getDeviceGroup().getCustomer().getCustomerId());
    } catch (IOException e) {
      getLogger().warn(COULD_NOT_GENERATE_AFW_EMM_MANAGED_USER_AUTHENTICATION_TOKEN);
      ExceptionConstants.handleKnownException(LOGGER, e, Logger.Level.WARN);
      final Response response = Response.ok(ClientApiError.buildInternalServerError(), MediaType.APPLICATION_JSON).build();
      throw new ClientApiOperationException(COULD_NOT_GENERATE_AFW_EMM_MANAGED_USER_AUTHENTICATION_TOKEN, response);
    } catch (IllegalArgumentException e) {
      getLogger().warn(COULD_NOT_GENERATE_AFW_EMM_MANAGED_USER_AUTHENTICATION_TOKEN);
      ExceptionConstants.handleKnownException(LOGGER, e, Logger.Level.WARN);
      final Response response = Response.ok(ClientApiError.buildBadBodyParameter(), MediaType.APPLICATION_JSON).build();
      throw new ClientApiOperationException(COULD_NOT_GENERATE_AFW_EMM_MANAGED_USER_AUTHENTICATION_TOKEN, response);
    }
    responseJson.setAfwAuthenticationToken(afwAuthenticationToken);
    LOGGER.info("AFW authentication token request processed for " + device);
    return Response.ok(responseJson, MediaType.APPLICATION_JSON).build();
  }

  /**
   * Checks the Android platform first, then the assigned user; either failure is a bad body
   * parameter. The method is protected, so subclasses can change these preconditions.
   */
  protected void validateDevicePreconditions(Device device) throws ClientApiOperationException {
    Long deviceId = device.getDeviceId();
    if (!device.getOs().isAndroidPlatform()) {
      String message = "device with id " + deviceId + " has wrong platform";
      getLogger().warn(message);
      final Response response = Response.ok(ClientApiError.buildBadBodyParameter(), MediaType.APPLICATION_JSON).build();
      throw new ClientApiOperationException(message, response);
    }
    if (device.getUser() == null) {
      String message = "device with id " + deviceId + " has no user assigned";
      getLogger().warn(message);
      final Response response = Response.ok(ClientApiError.buildBadBodyParameter(), MediaType.APPLICATION_JSON).build();
      throw new ClientApiOperationException(message, response);
    }
  }



}
