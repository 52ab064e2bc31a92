/*
 * Base for the Android push senders. It fixes the key names and values that go into push payloads.
 * Through CDI injection it also supplies the HTTP connection factory, the system configuration and
 * the error event channel that subclasses share. A subclass implements sendSyncCommand, which
 * takes a device, an app identifier, a message id and a timestamp, and reports the outcome as an
 * AndroidNotificationResult.
 */
package com.dalvavio.mobilecontrol.server.worker.androidnotify;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.io.Serializable;

import javax.enterprise.event.Event;
import javax.inject.Inject;

/**
 * The class is Serializable, so a subclass placed in a passivation-capable or application-scoped
 * context can be serialized together with its injected fields.
 */
public abstract class AbstractNotificationService implements Serializable
{
   /**
    * Keeps the serialized form stable across recompiles; subclasses declare their own value.
    */
   private static final long serialVersionUID = -2360806940177781839L;
   /**=================================================================================
    * CONSTANTS
    * =================================================================================
    */

   /**the attestation id key*/
   public static final String UA_ATTESTATION_ID = "attestation-id";
   /**
    * Key names for a default title and body in a user attestation notification.
    */
   public static final String USER_ATTESTATION_DEFAULT_TITLE = "UserAttestationDefaultTitle";
   public static final String USER_ATTESTATION_DEFAULT_BODY = "UserAttestationDefaultBody";

   /**
    * Payload key names under which a localized title and body key are sent.
    */
   public static final String UA_TITLE_LOC_KEY = "title-loc-key";
   public static final String UA_BODY_LOC_KEY = "body-loc-key";

   /** The command key as string.*/
   public static final String CMD_KEY = "cmd";
   /** The run sync command as string.*/
   public static final String CMD_SYNC = "sync";
   /** The cert hashes key as string. */
   public static final String CERT_HASH_KEY = "ch";
   /** The timestamp key as string.*/
   public static final String MSG_TIMESTAMP_KEY = "ts";
   /** The app key as string.*/
   public static final String APP_TYPE_KEY = "app";
   /** The smc app type as string.*/
   public static final String APP_TYPE_SMC = "smc";
   /** The smsec app type as string.*/
   public static final String APP_TYPE_SMSEC = "smsec";

   /**=================================================================================
    * EJB INJECTIONS
    * =================================================================================
    */

   @Inject
   protected HttpConnectionFactory httpConnectionFactory;

   /**
    * The Baidu subclass reads the push service URL, the API key, the certificate hashes and the
    * server FQDN from here on every send.
    */
   @Inject
   protected MdmSystemConfiguration config;

   /**
    * Subclasses fire one ErrorEvent here for each failed send, each carrying its own random id.
    */
   @Inject
   protected Event<ErrorEvent> errorEvents;

   /**=================================================================================
    * ABSTRACT METHOD DEFINITIONS
    * =================================================================================
    */

   public abstract AndroidNotificationResult sendSyncCommand(Device device,
                                                             String appIdentifier,
                                                             String messageId,
                                                             Long messageTimestamp);
}
