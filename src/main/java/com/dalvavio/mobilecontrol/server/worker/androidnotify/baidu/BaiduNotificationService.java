/*
 * Sends a sync command to a device through the Baidu push service. sendSyncCommand first reads the
 * service URL and API key from configuration and the channel id from the device, and returns
 * NO_SERVICE_DATA when any of them is empty. Otherwise it builds a message with the command, the
 * timestamp, the app type and, when configured, the certificate hashes, and hands it to
 * sendBaiduPush. That method POSTs the JSON, requires HTTP 200, parses the body through
 * readResponse and maps the outcome onto a result code. Each failure path logs an error and fires
 * an ErrorEvent carrying a fresh random UUID.
 */
package com.dalvavio.mobilecontrol.server.worker.androidnotify.baidu;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.worker.androidnotify.AbstractNotificationService;
import com.dalvavio.mobilecontrol.server.worker.androidnotify.AndroidNotificationResult;
import com.dalvavio.mobilecontrol.server.worker.androidnotify.baidu.request.BaiduMessageBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.UUID;

import javax.enterprise.context.ApplicationScoped;
import javax.interceptor.Interceptors;
import javax.json.stream.JsonParsingException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Application scoped, so a single instance serves all callers; its methods are wrapped by
 * DebugMethodCallInterceptor.
 */
@ApplicationScoped @Interceptors(value=DebugMethodCallInterceptor.class)
public class BaiduNotificationService extends AbstractNotificationService
{
   private static final long serialVersionUID = 4538493257782424367L;
   
   /**=================================================================================
    * FIELDS
    * =================================================================================
    */  
   protected Logger LOGGER = Logger.getLogger(BaiduNotificationService.class);

   /**=================================================================================
    * CONSTANTS
    * =================================================================================
    */
   public final static String HEADER_SMC_SERVER = "X-Dalvavio-MC-Server";

   /**=================================================================================
    * METHOD DEFINITIONS
    * =================================================================================
    */

   @Override
   public AndroidNotificationResult sendSyncCommand(final Device device, final String appIdentifier,
                                                    final String messageId, final Long messageTimestamp)
   {
      // check if all parameters are given
      String url = config.getCoreBaiduPushServiceUrl();
      // StringUtils.isEmpty treats null and "" the same, but a whitespace-only value such as " "
      // passes this check.
      if (StringUtils.isEmpty(url))
      {
         // A new UUID per failure gives each fired event its own identifier.
         String errid = UUID.randomUUID().toString();
         final String msg = "could not send baidu push message to "+device+", because server configuration is incomplete (service url is missing)";
         LOGGER.error(msg);
         errorEvents.fire(new ErrorEvent(null, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.GCM, errid));
         return AndroidNotificationResult.NO_SERVICE_DATA;
      }
      String apiKey = config.getCoreBaiduPushApiKey();
      if (StringUtils.isEmpty(apiKey))
      {
         String errid = UUID.randomUUID().toString();
         final String msg = "could not send baidu push message to "+device+", because server configuration is incomplete (api key is missing)";
         LOGGER.error(msg);
         errorEvents.fire(new ErrorEvent(null, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.GCM, errid));
         return AndroidNotificationResult.NO_SERVICE_DATA;
      }
      // The property key is the app identifier with a fixed suffix appended, e.g. "smsec_app."
      // gives "smsec_app.Baidu Push Channel ID". This matches the key that
      // AndroidNotificationService.isBaiduPushAvailable checks.
      String channelId = device.getPropertyValue(appIdentifier + "Baidu Push Channel ID");
      if (StringUtils.isEmpty(channelId))
      {
         String errid = UUID.randomUUID().toString();
         final String msg = "could not send baidu push message to "+device+", because device has no baidu channel id";
         LOGGER.error(msg);
         errorEvents.fire(new ErrorEvent(null, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.GCM, errid));
         return AndroidNotificationResult.NO_SERVICE_DATA;
      }

      // build the push message
      BaiduMessageBuilder messageBuilder = new BaiduMessageBuilder();
      messageBuilder.apiKey(apiKey);
      messageBuilder.channelId(channelId);
      messageBuilder.addMessageData(CMD_KEY, CMD_SYNC);
      // The timestamp comes from the caller; AndroidNotificationService passes the same value to
      // both Baidu and FCM.
      messageBuilder.addMessageData(MSG_TIMESTAMP_KEY, messageTimestamp);
      messageBuilder.addMessageData(APP_TYPE_KEY, determineAppType(appIdentifier));

      // add cert hashes
      String certHashes = config.getCoreServerSSLCertificateHashes();
      // When no hashes are configured, the "ch" key is left out of the message entirely rather
      // than sent empty.
      if (StringUtils.isNotEmpty(certHashes))
      {
         messageBuilder.addMessageData(CERT_HASH_KEY, certHashes);
      }

      return sendBaiduPush(device, url, messageBuilder);
   }

   /**
    * Sends the baidu push loads and checks for responds, if everything is okay, an success is returned,
    * otherwise an result code with the corresponding result object is returned.
    *
    * @param device Device for which it should be used.
    * @param url The url of the push service.
    * @param messageBuilder The builder for building the messages.
    * @return The result of the sending message.
    */
   AndroidNotificationResult sendBaiduPush(final Device device,
                                           final String url,
                                           final BaiduMessageBuilder messageBuilder)
   {
      // Both streams are declared outside the try so the finally block can close them; either
      // stays null if an earlier step fails.
      OutputStream out = null;
      InputStream in = null;
      try
      {
         // setup connection
         HttpURLConnection connection = this.httpConnectionFactory.openHttpConnection(url, false,
                                                                                     "push.vendor.example (example certificate authority)",
                                                                                     "CN=push.vendor.example");

         connection.setDoOutput(true);
         connection.setDoInput(true);
         // Caching and redirects are disabled, so a redirect reply such as 302 is not followed and
         // ends up as a non-200 status below.
         connection.setUseCaches(false);
         connection.setDefaultUseCaches(false);
         connection.setInstanceFollowRedirects(false);
         connection.setRequestMethod("POST");
         connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
         // Identifies the sending server to the gateway by its configured FQDN.
         connection.setRequestProperty(HEADER_SMC_SERVER, config.getCoreServerFqdn());

         // write push message to connection
         out = connection.getOutputStream();
         // Encodes the body as UTF-8 to match the charset declared in Content-Type.
         out.write(messageBuilder.buildBaiduMessageJson().getBytes(StandardCharsets.UTF_8));

         // read the response from the gateway
         int status = connection.getResponseCode();
         // Only exactly 200 counts. Other 2xx codes such as 201 or 204 also return SERVICE_ERROR
         // without the body being read.
         if (HttpURLConnection.HTTP_OK != status)
         {
            String errid = UUID.randomUUID().toString();
            final String msg = "could not send baidu push notification, received status code " + status + " from services gateway";
            LOGGER.error(msg);
            errorEvents.fire(new ErrorEvent(null, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.GCM,
                                            errid));
            return AndroidNotificationResult.SERVICE_ERROR;
         }

         in = connection.getInputStream();

         // A body that cannot be mapped surfaces here as JsonParsingException and returns
         // INTERNAL_ERROR through the first catch.
         BaiduPushResponse baiduResponse = readResponse(in);

         // Success needs both msg_id and send_time. A 200 reply carrying only error_code and
         // error_message falls through to SERVICE_ERROR.
         if (baiduResponse.getSendTime() != null && baiduResponse.getMessageId() != null)
         {
            // everything was fine
            LOGGER.debug("baidu push notfication for " + device + " successful");
            return AndroidNotificationResult.SUCCESSFUL;
         }

         String errid = UUID.randomUUID().toString();
         // baidu responded with an error
         final String msg = "failed to send baidu push notification, " + baiduResponse;
         LOGGER.error(msg);
         errorEvents.fire(new ErrorEvent(null, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.GCM,
                                         errid));
         return AndroidNotificationResult.SERVICE_ERROR;
      }
      catch (JsonParsingException e)
      {
         // Parse failures are reported separately from connection failures, so callers see
         // INTERNAL_ERROR rather than CONNECTION_FAILED.
         String errid = UUID.randomUUID().toString();
         final String msg = "could not read baidu response";
         LOGGER.error(String.format("%s: %s", msg, e.getMessage()));
         LOGGER.debug("Stacktrace of caught error", e);
         errorEvents.fire(new ErrorEvent(e, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.GCM, errid));
         return AndroidNotificationResult.INTERNAL_ERROR;
      }
      catch (HttpConnectionException | IOException e)
      {
         // Covers failures to open the connection from the factory as well as I/O errors while
         // writing, reading the status or opening the input stream.
         String errid = UUID.randomUUID().toString();
         final String msg = "could not connect to baidu push service";
         LOGGER.error(String.format("%s: %s", msg, e.getMessage()));
         LOGGER.debug("Stacktrace of caught error", e);
         errorEvents.fire(new ErrorEvent(e, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.GCM, errid));
         return AndroidNotificationResult.CONNECTION_FAILED;
      }
      finally
      {
         // closeQuietly ignores null streams and close errors, so this is safe on every return
         // path, including the early status return where in is still null.
         IOUtils.closeQuietly(out);
         IOUtils.closeQuietly(in);
      }
   }

   /**
    * Reads the response body of select service.
    *
    * @param responseStream The stream with the object structure.
    * @return returns a BaiduPushObject containing all response data.
    */
   protected BaiduPushResponse readResponse(final InputStream responseStream)
         throws JsonParsingException
   {
      LOGGER.debug("readResponse()");

      try
      {
         // The mapper needs no extra configuration because BaiduPushResponse itself ignores
         // unknown properties.
         return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(responseStream, BaiduPushResponse.class);
      }
      catch(final Exception e)
      {
         // Any exception is rewrapped with a null location, including an I/O error while reading
         // the body stream. Such a mid-body read failure therefore returns INTERNAL_ERROR rather
         // than CONNECTION_FAILED.
         throw new JsonParsingException("could not read baidu response object", e, null);
      }
   }

   /**
    * Returns the type of the app dependent on the app prefix.
    *
    * @param appInformationPrefix The app prefix used for determination.
    *
    * @return Returns the type of the app.
    */
   public String determineAppType( final String appInformationPrefix )
   {
      // The comparison needs an exact match and is null-safe. "smsec_app." yields "smsec"; any
      // other value, including null, yields "smc".
      if ( "smsec_app.".equals( appInformationPrefix ) )
      {
         return APP_TYPE_SMSEC;
      }
      else
      {
         return APP_TYPE_SMC;
      }
   }

}
