package com.dalvavio.mobilecontrol.server.worker.androidnotify;

import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.worker.androidnotify.baidu.BaiduNotificationService;
import com.dalvavio.mobilecontrol.server.worker.fcm.FcmNotificationService;

import java.io.Serializable;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Picks the push channels a device can use and merges their results into one outcome.
 */
@ApplicationScoped
@Interceptors( value = DebugMethodCallInterceptor.class )
public class AndroidNotificationService implements Serializable
{
   /**SerialVersionUID*/
   private static final long serialVersionUID = 3262380578865688506L;

   /**=================================================================================
    * FIELDS
    * =================================================================================
    */
   private final static Logger LOGGER = Logger.getLogger( AndroidNotificationService.class );

   /**=================================================================================
    * EJB INJECTIONS
    * =================================================================================
    */

   @Inject
   protected BaiduNotificationService baiduService;

   @Inject
   protected FcmNotificationService fcmNotificationService;

   @Inject
   protected MdmSystemConfiguration config;

   @Inject
   protected CustomerDAO customerDAO;

   /**=================================================================================
    * METHOD DEFINITIONS
    * =================================================================================
    */

   /**
    * Sends the cmd=sync to baidu push and fcm. First the method checks which service is available (config, device)
    * and which one is not. Sends the service depended message and returns an result of the notification.
    *
    * @param device Device that should be contacted.
    * @param appIdentifier app identifier
    * @return an result object containing the result of the corresponding service calls.
    */
   public AndroidNotificationResult sendSyncCommand( final Device device, final String appIdentifier, final String messageId )
   {
      // One timestamp is taken so that both channels send the same value for the same sync.
      Long messageTimestamp = System.currentTimeMillis();

      // Checks customer, configuration and device data; when false, Baidu is never called and its
      // result stays NO_SERVICE_DATA.
      boolean baiduAvailable = isBaiduPushAvailable( device, appIdentifier );
      AndroidNotificationResult baiduResult = AndroidNotificationResult.NO_SERVICE_DATA;

      // Availability is checked per app identifier, so one device may reach one app by FCM and
      // another app by a different channel.
      boolean fcmAvailable = DeviceUtils.isFcmPushAvailable( device, appIdentifier );
      AndroidNotificationResult fcmResult = AndroidNotificationResult.NO_SERVICE_DATA;

      // Both channels are tried independently; a Baidu failure does not stop the FCM attempt.
      if ( baiduAvailable )
      {
         LOGGER.debug( "trying to trigger device via baidu push service" );
         baiduResult = baiduService.sendSyncCommand( device, appIdentifier, messageId, messageTimestamp );
      }

      if ( fcmAvailable )
      {
         LOGGER.debug( "trying to trigger device via FCM push service" );
         fcmResult = fcmNotificationService.sendSyncCommand( device, appIdentifier, messageId, messageTimestamp );
      }

      LOGGER.debug( "result of baidu push is " + baiduResult );
      LOGGER.debug( "result of FCM is " + fcmResult );

      // One success is enough. For example, FCM SUCCESSFUL with Baidu SERVICE_ERROR returns
      // SUCCESSFUL.
      if ( AndroidNotificationResult.SUCCESSFUL.equals( fcmResult ) ||
           AndroidNotificationResult.SUCCESSFUL.equals( baiduResult ) )
      {
         return AndroidNotificationResult.SUCCESSFUL;
      }

      // The specific failure codes are only logged; callers see NOTIFICATION_FAILED.
      LOGGER.warn( "notification for " + device + " failed. FCM result is " + fcmResult + ", baidu push result is " +
                   baiduResult );
      return AndroidNotificationResult.NOTIFICATION_FAILED;
   }

   /**
    * Sends an user attestation object to the firebase services. If all notification are failed,
    * an failed result is returned, otherwise the sending was successful.
    *
    * @param device Device wherefore the attestation is used.
    * @param userAttestationId the id of the managed task.
    * @param appInformationPrefix The app prefix for finding the app identifier.
    * @param messageId The message id.
    * @return returns a notification result.
    */
   public AndroidNotificationResult sendUserActivityVerificationNotification( final Device device,
                                                                             final String userAttestationId,
                                                                             final String appInformationPrefix,
                                                                             final String messageId )
   {
      AndroidNotificationResult fcmResult;

      // Only FCM carries attestation messages; without FCM data the result is NOTIFICATION_FAILED.
      if ( DeviceUtils.isFcmPushAvailable( device, appInformationPrefix ) )
      {
         LOGGER.debug( "trying to trigger device via FCM push service" );
         fcmResult = fcmNotificationService.sendUserActivityVerificationNotification( device,
                                                                                      userAttestationId,
                                                                                      appInformationPrefix,
                                                                                      messageId );
      }
      else
      {
         fcmResult = AndroidNotificationResult.NO_SERVICE_DATA;
      }

      LOGGER.debug( "result of FCM is " + fcmResult );

      // Every result other than SUCCESSFUL becomes NOTIFICATION_FAILED, so callers cannot tell
      // missing data from a failed send.
      if ( AndroidNotificationResult.SUCCESSFUL.equals( fcmResult ) )
      {
         return AndroidNotificationResult.SUCCESSFUL;
      }

      return AndroidNotificationResult.NOTIFICATION_FAILED;
   }

   /**
    * Returns if all necessary data for baidu push notification is available at the device and in configuration.
    * This is only, if the customer has baidu push enabled and has not deactivated it in the customer's properties.
    *
    * @param device Device that should be contacted.
    * @param appIdentifier app identifier
    *
    * @return <code>true</code> if sending a message via baidu is possible
    *         <code>false</code> otherwise
    */
   protected boolean isBaiduPushAvailable( final Device device, final String appIdentifier )
   {
      LOGGER.debug( "isBaiduPushAvailable()" );

      // Assumes the device has a group with a customer; a missing link throws before anything is
      // checked.
      Long customerId = device.getDeviceGroup().getCustomer().getCustomerId();
      String baiduPushEnabled = customerDAO.getCustomerPropertyValueByCustomerIdAndPropKey( customerId,
                                                                                           "android.baiduPushEnabled" );
      // The customer property is checked first. When it is absent or not a true value, Baidu is
      // off even if the server is fully configured.
      if ( !BooleanParser.isValueTrue( baiduPushEnabled ) )
      {
         return false;
      }

      // These checks repeat the ones in BaiduNotificationService. They keep a device without Baidu
      // data from firing an error event on every sync.
      String url = config.getCoreBaiduPushServiceUrl();

      if ( StringUtils.isEmpty( url ) )
      {
         return false;
      }

      String apiKey = config.getCoreBaiduPushApiKey();

      if ( StringUtils.isEmpty( apiKey ) )
      {
         return false;
      }

      // The property key is the app prefix joined to a fixed suffix; for example, "smsec_app."
      // gives "smsec_app.Baidu Push Channel ID".
      String channelId = device.getPropertyValue( appIdentifier + "Baidu Push Channel ID" );

      if ( StringUtils.isEmpty( channelId ) )
      {
         return false;
      }

      return true;
   }

}
