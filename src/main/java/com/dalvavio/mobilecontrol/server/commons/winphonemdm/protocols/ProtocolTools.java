package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols;

import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.AbstractCommand;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Alert;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Data;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Item;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Replace;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Source;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Status;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.SyncBody;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.SyncML;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Target;

import java.util.Iterator;
import java.util.List;

/**
 * Collection of tool methods for the OMA-DM WBXML protocol.
 *
 */
public final class ProtocolTools
{

  private static final org.jboss.logging.Logger LOGGER = org.jboss.logging.Logger.getLogger( ProtocolTools.class);

  public static final String ALERT_TYPE_USER_UNENROLLED = "com.microsoft:mdm.unenrollment.userrequest";

  private ProtocolTools()
  {
    // do nothing
  }

  /**
   * A null input gives null. Any other input without the prefix is returned unchanged.
   */
  public static String getImeiFromLocUri( String locUri)
  {

    if( locUri == null)
      {
        return null;
      }

    String prefix = "IMEI:";

    // The prefix match is case-sensitive: "IMEI:35" gives "35", but "imei:35" is returned as is.
    if( locUri.startsWith( prefix))
      {

        return locUri.substring( prefix.length(), locUri.length());

      }
    else
      {
        return locUri;
      }

  }

  /**
   * Checks if a SyncBody contains an initiation alert (code 1201, 1200 or 1223).
   *
   * @param body The SyncBody to search.
   * @return The alert, or <code>null</code> if no initiation alert is found.
   */

  public static Alert getInitiationAlert( SyncBody body)
  {

    // Body and alert list must be non-null. The first matching alert in list order wins.
    List<Alert> alertList = body.getAlertList();

    LOGGER.debug( "getInitiationAlert(): " + alertList.size() + " alerts in list");

    Iterator<Alert> it = alertList.iterator();

    while( it.hasNext())
      {

        Alert alert = it.next();

        // Each alert is assumed to carry a Data element. Only its content may be null.
        String data = alert.getData().getContent();

        if( data == null)
          {
            LOGGER.debug( "getInitiationAlert(): data is null, skipping...");
            continue;
          }


        int code;

        try
        {
          code = Integer.parseInt( data);
        }
        catch( NumberFormatException e)
        {
          LOGGER.debug( "getInitiationAlert(): could not parse alert code: " + e.getMessage());
          // Non-numeric alert data is skipped rather than aborting the search.
          continue;
        }

        /*
         * 1222 would be the 'Next message' alert, which is followed by another server request.
         * (Don't handle it in this method, but it could be filtered out after the call to this method.)
         */

        if( (code == 1201) || (code == 1200) || (code == 1223))
          {
            LOGGER.debug( "getInitiationAlert(): found initiation alert: " + alert);
            return alert;
          }

      }

    LOGGER.debug( "getInitiationAlert(): no initiation alert found");

    return null;

  }

  public static boolean isClientTriggered( Alert alert)
  {

    if( alert == null)
      {
        return false;
      }

    // Unlike getInitiationAlert, non-numeric or null content throws here instead of returning
    // false.
    int code = Integer.parseInt( alert.getData().getContent());

    return (code == 1201);

  }

  public static boolean isServerTriggered( Alert alert)
  {

    if( alert == null)
      {
        return false;
      }

    int code = Integer.parseInt( alert.getData().getContent());

    return (code == 1200);

  }

  public static boolean isSessionAbort( Alert alert)
  {

    if( alert == null)
      {
        return false;
      }

    int code = Integer.parseInt( alert.getData().getContent());

    return (code == 1223);

  }

  public static boolean isUserUnenrolledRequest(SyncML request)
  {
    // Only alerts with code 1226 are inspected. Unparsable data is skipped.
    List<Alert> alerts = request.getSyncBody().getAlertList();
    for (Alert a : alerts)
    {
      String dataString = a.getData().getContent();
      if (dataString == null) {
        continue;
      }

      int code;
      try
      {
        code = Integer.parseInt(dataString);
      }
      catch (NumberFormatException e)
      {
        continue;
      }

      if (code == 1226) // alert for user unenrollment request
      {
        List<Item> items = a.getItems();
        for (Item item : items)
        {
          // Every item must have a Meta element. The constant is compared first so a null type
          // just fails to match.
          if (ALERT_TYPE_USER_UNENROLLED.equals(item.getMeta().getType()))
          {
            return true;
          }
        }
      }

      // other 1226 alerts can be implemented here
    }
    return false;
  }

  public static Source sourceFromTarget( Target target)
  {
    // Only the URI and name carry over between source and target.
    return new Source( target.getLocURI(), target.getLocName());
  }

  public static Target targetFromSource( Source source)
  {
    // The third Target argument is always null here.
    return new Target( source.getLocURI(), source.getLocName(), null);
  }

  public static Replace getDevInfoReplace( SyncBody body)
  {
    List<AbstractCommand> commands = body.getCommandList();

    LOGGER.debug( "getDevInfoReplace(): " + commands.size() + " commands in list");

    // Returns the first Replace in list order, whatever its content.
    for( AbstractCommand cmd : commands)
      {
        if( cmd instanceof Replace)
          {
            LOGGER.debug( "getDevInfoReplace(): Replace command found");
            return (Replace) cmd;
          }
      }

    LOGGER.debug( "getDevInfoReplace(): no replace command found");
    return null;
  }

  public static Alert createSessionAbort( long cmdId)
  {
    Alert abort = new Alert( cmdId);
    // Code 1223 is the same value isSessionAbort and getInitiationAlert recognise.
    abort.setData( new Data( Integer.toString( 1223)));
    return abort;
  }

  /**
   * Generate an SyncML object of type Alert with the given ALERT-CODE 1222 in the DATA field. Alert type 1222 indicates the "Next Message",
   * signalling that another message with commands follows.
   *
   * @param cmdId The command id of the alert.
   * @return An SyncML object of type Alert with the given ALERT-CODE 1222 in the DATA field.
   */
  public static Alert createNextMessageAlert( long cmdId)
  {
    Alert alert = new Alert( cmdId);
    alert.setData( new Data( Integer.toString( 1222)));
    return alert;
  }

  public static Status createStatusForAlert( Alert alert, long cmdId, String msgRef, int statusCode)
  {
    Status status = new Status( cmdId);
    // The alert's command id must be non-null, or toString() throws.
    status.setCmdRef( alert.getCmdID().toString());
    status.setMsgRef( msgRef);
    status.setCmd( alert.getCommandName());
    status.setData( new Data( Integer.toString( statusCode)));
    return status;
  }

  public static AlertContainer getAlertForType( SyncBody syncBody, String type)
  {

    List<Alert> alertList = syncBody.getAlertList();

    LOGGER.debug( "getAlertForType(): " + alertList.size() + " alerts in list");

    Iterator<Alert> it = alertList.iterator();

    while( it.hasNext())
      {

        Alert alert = it.next();

        // The first alert whose first item matches the type wins. Later alerts are not examined.
        AlertContainer data = getAlertContainerForType( alert, type);

        if( data != null)
          {
            return data;
          }

      }

    LOGGER.debug( "getAlertForType(): no app alert found for type " + type);

    return null;

  }

  private static AlertContainer getAlertContainerForType( Alert alert, String type)
  {
    // Only the first item of the alert is inspected; any missing element yields null.
    try
    {

      // Any missing list entry, meta, type, data or source throws and is caught below, so it
      // yields null.
      if( !alert.getItems().get( 0).getMeta().getType().equals( type))
        {
          return null;
        }

      AlertContainer alertContainer = new AlertContainer();

      alertContainer.setData( alert.getItems().get( 0).getData().getContent());
      alertContainer.setLocURI( alert.getItems().get( 0).getSource().getLocURI());

      return alertContainer;

    }
    catch( Exception e)
    {
      // Logged only at trace level, since a non-matching alert is an expected outcome.
      LOGGER.trace( "could not retrieve alert container for type " + type, e);
      return null;
    }

  }

}
