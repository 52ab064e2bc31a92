package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralMigrationRolloutCodeVerificationRequest;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralMigrationRolloutCodeVerificationResponse;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralMigrationRolloutStatusResponse;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionException;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.text.MessageFormat;
import java.util.zip.GZIPInputStream;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * REST client to interact with the central migration rollout micro service
 * Implemented as stateless, no transaction, debug method call interceptor
 *
 */

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED) // >>> !!! Empfehlung: Transaction Attribute immer setzen !!!
@Interceptors({ DebugMethodCallInterceptor.class }) // >>> !!! Empfehlung: Logging Interceptor immer activieren !!!
public class CentralMigrationRolloutService {
  private static final Logger LOGGER = Logger.getLogger(CentralMigrationRolloutService.class);

  // dependencies and constants
  @Inject
  protected HttpConnectionFactory httpConnFactory;
  @Inject
  private MdmSystemConfiguration configuration;

  
  // Connect timeout in milliseconds applied to every connection: 5_000 is 5 seconds.
  public static final int CONNECT_TIMEOUT_MS = 5_000;




  /**
   * Requests the central migration rollout status.
   * 
   * @return {@link CentralMigrationRolloutStatusResponse} status response
   * @throws CentralMigrationRolloutException thrown when an error occurs while communication with the central migration rollout micro service
   */
  public CentralMigrationRolloutStatusResponse getMigrationRolloutStatus() throws CentralMigrationRolloutException {
    // Status and verification use the same configured URL and differ only in the method, GET
    // versus POST.
    String url = configuration.getMigrationRolloutUrl();
    CentralMigrationRolloutStatusResponse rolloutStatusResponse = requestMigrationService(url, "GET", CentralMigrationRolloutStatusResponse.class, null);
    // return status response
    return rolloutStatusResponse;
  }

  /**
   * Requests a verification of the given rollout code.
   * 
   * @param code String with rollout code
   * @return {@link CentralMigrationRolloutCodeVerificationResponse} rollout verification response
   * @throws CentralMigrationRolloutException thrown when an error occurs while communication with the central migration rollout micro
   *                                            service or if there were issues with reading/parsing the response
   */
  public CentralMigrationRolloutCodeVerificationResponse verifyMigrationCode(final String code) throws CentralMigrationRolloutException {
    String url = configuration.getMigrationRolloutUrl();
    // create verification rest data to send to micro service
    CentralMigrationRolloutCodeVerificationRequest requestJson = new CentralMigrationRolloutCodeVerificationRequest(code);
    byte[] body;
    try {
      // Serialization failures are wrapped in CentralMigrationRolloutException, so callers see a
      // single exception type for both encoding and transport errors.
      body = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValueAsBytes(requestJson);
    } catch (JsonProcessingException e) {
      String message = "Central migration rollout code verification data could not be created: " + e.getMessage();
      LOGGER.error(message);
      LOGGER.debug("%s: %s", e);
      throw new CentralMigrationRolloutException(message, e);
    }
    // call central migration rollout service with given rollout code
    return requestMigrationService(url, "POST", CentralMigrationRolloutCodeVerificationResponse.class, body);
  }

  /**
   * Executes a request to a central migration rollout service endpoint with the given values.
   * 
   * @param <T> response object class
   * @param url String with url to request
   * @param method String with HTTP method (currently GET and POST are supported)
   * @param responseClass Class of the response object
   * @param body Byte array with the request body data
   * @return Response object
   * @throws CentralMigrationRolloutException thrown when an error occurs while communication with the central migration rollout micro
   *                                            service or if there were issues with reading/parsing the response
   */
  protected <T> T requestMigrationService(final String url, final String method, final Class<T> responseClass, final byte[] body) throws CentralMigrationRolloutException {
    HttpURLConnection connection = null;
    // A null body means no request body is written and output is left disabled, so GET requests
    // carry no payload.
    final boolean writeBody = body != null;
    try {
      // open and configure connection and send request
      connection = openHttpConnection(url, method);
      connection.setDoInput(true);
      // Output must be enabled before getOutputStream is called; otherwise HttpURLConnection
      // refuses to hand out the stream.
      connection.setDoOutput(writeBody); // output only when a body is given
      // send body (if given)
      if (writeBody) connection.getOutputStream().write(body);
      // get response
      int statusCode = connection.getResponseCode();
      // check for expected HTTP 200
      if (statusCode != HttpURLConnection.HTTP_OK) {
        // Only exactly 200 counts as success; any other 2xx, a redirect or an error status is
        // logged and turned into a CentralMigrationRolloutException with no message.
        LOGGER.error(MessageFormat.format("Central migration rollout service request failed. HTTP status code is: {0}", statusCode));
        throw new CentralMigrationRolloutException();
      }
      // process response
      InputStream responseStream = connection.getInputStream();
      if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) responseStream = new GZIPInputStream(responseStream);
      return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(responseStream, responseClass);
    } catch (IOException | HttpConnectionException e) {
      // IOException also covers JSON read failures from Jackson, so network errors and unreadable
      // responses both end up here with the same wrapped exception.
      String message = "Central migration rollout service could not be requested: " + e.getMessage();
      LOGGER.error(message);
      LOGGER.debug("%s: %s", e);
      throw new CentralMigrationRolloutException(message, e);
    } finally {
      // Runs on success, on a non-200 status and on any exception, so the connection is released
      // on every path once it has been opened.
      if (connection != null) connection.disconnect();
    }
  }

  /**
   * Opens an HTTP connection for the given url and configures the connection for JSON requests and responses
   * 
   * @param url The request URL
   * @param method the HTTP method
   * @return an HttpURLConnection object for the URL.
   * @throws HttpConnectionException Thrown if a protocol exception occurred.
   */

  protected HttpURLConnection openHttpConnection(String url, String method) throws HttpConnectionException {

    try {
      // The connection is opened through the factory with fixed certificate authority and subject
      // name arguments, so every rollout request shares the same TLS expectations.
      HttpURLConnection connection = httpConnFactory.openHttpConnection(url, false, "smc.dalvavio.com (dialogs certificate authority)", "CN=smc.dalvavio.com");

      // Only the connect phase is bounded at 5 seconds; no read timeout is set here, so a slow
      // response is not cut off by this method.
      connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
      connection.setUseCaches(false);
      connection.setDefaultUseCaches(false);
      // setRequestMethod throws ProtocolException for a method HttpURLConnection does not accept;
      // it is wrapped so callers only deal with HttpConnectionException.
      connection.setRequestMethod(method);
      connection.setRequestProperty("Accept", "application/json");
      connection.setRequestProperty("Accept-Encoding", "gzip");
      connection.setRequestProperty("Content-Type", "application/json");
      // set MC server name and version
      connection.setRequestProperty("X-Dalvavio-MC-Server", configuration.getCoreServerFqdn());
      connection.setRequestProperty("X-Dalvavio-MC-Server-Version", MdmSystemConfiguration.getSmcVersionFromResources());
      return connection;
    } catch (ProtocolException e) {
      throw new HttpConnectionException("could not open http connection to migration rollout service", e);
    }
  }
}
