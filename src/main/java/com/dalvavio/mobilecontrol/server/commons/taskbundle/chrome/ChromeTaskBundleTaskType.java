/*
 * The four task kinds a Chrome bundle can hold; each needs a rule entry.
 */
package com.dalvavio.mobilecontrol.server.commons.taskbundle.chrome;

public enum ChromeTaskBundleTaskType {
  ENROLL_SECURITY,
  ASSIGN_SECURITY_POLICY,
  SEND_MESSAGE,
  UNENROLL
}
