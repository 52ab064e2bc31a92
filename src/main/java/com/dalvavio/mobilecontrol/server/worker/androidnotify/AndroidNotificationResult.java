package com.dalvavio.mobilecontrol.server.worker.androidnotify;

/**
 * Outcome of one push attempt. Callers only test for SUCCESSFUL; every other value counts as a
 * failure.
 */
public enum AndroidNotificationResult
{
   /**
    * Result Code for a successful service call.
    */
   SUCCESSFUL,
   /**
    * Result code if the connection to the push service failed.
    */
   CONNECTION_FAILED,
   /**
    * Result code if the service data are incomplete.
    */
   NO_SERVICE_DATA,
   /**
    * Result code for when an internal error appears.
    */
   INTERNAL_ERROR,
   /**
    * Result code for an service error.
    */
   SERVICE_ERROR,
   /**
    * Result code if all notifications are failed.
    */
   NOTIFICATION_FAILED;
}
