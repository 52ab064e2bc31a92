/*
 * iOS task kinds for bundle tasks; the migrator stores a constant's toString() as the
 * taskBundleTaskType property, so renaming a constant changes stored values.
 */
package com.dalvavio.mobilecontrol.server.commons.taskbundle.ios;

public enum IosTaskBundleTaskType {
  ENROLL_FULL_MDM,
  ENROLL_IOS_USER_ENROLLMENT,
  ENROLL_DALVAVIO_CONTAINER,
  ENROLL_SMSEC,
  INSTALL_PROFILE,
  UNINSTALL_PROFILE,
  INSTALL_PROVISIONING_PROFILE,
  UNINSTALL_PROVISIONING_PROFILE,

  ASSIGN_IOS_USER_POLICY,
  UNASSIGN_IOS_USER_POLICY,
  ASSIGN_DALVAVIO_CONTAINER_POLICY,
  ASSIGN_SMSEC_POLICY,

  INSTALL_APP,
  UNINSTALL_APP,
  UPDATE_OS,
  SEND_MESSAGE,
  UNENROLL,
  RECONFIGURE_SMC_APP,
  WIPE
}
