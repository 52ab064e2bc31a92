/*
 * Holds string constants for component labels and a suffix. Apart from the private constructor, it
 * has nothing but constants.
 */
package com.dalvavio.mobilecontrol.server.commons.assignedobject;

public class AssignedObjectKeys {

  // Components
  public static final String COMPONENT_NATIVE_WP_CLIENT  = "native windows phone client";
  public static final String COMPONENT_NATIVE_WD_CLIENT  = "native windows desktop client";
  public static final String COMPONENT_NATIVE_MACOS_MDM_DAEMON  = "native macos mdm daemon";
  /**
   * Unlike the other labels, this one ends with ": ", so it is shaped to have another string
   * appended after it.
   */
  public static final String COMPONENT_NATIVE_MACOS_MDM_AGENT  = "native macos mdm agent: ";
  public static final String SMSEC_CONFIG_PROFILE = "smsec config profile";
  public static final String SSE_CONFIG_PROFILE  = "sse config profile";
  public static final String SSW_CONFIG_PROFILE = "ssw config profile";
  public static final String AFW_CONFIG_PROFILE = "afw config profile";
  public static final String AFW_DEVICE_OWNER_CONFIG_PROFILE = "afw device owner config profile";
  public static final String THIRD_PARTY_CONFIG_PROFILE = "3rd party config profile";
  public static final String CHROME_SECURITY_POLICY = "chrome security policy";
  public static final String AFW_PLAY_EMM_API = "afw play emm api";
  public static final String COMPONENT_NATIVE_IOS_MDM_USER_ENROLLED = "native ios mdm user enrolled";
  
  /**
   * Starts with a space and a dash, so it reads as an addition appended to another label.
   */
  public static final String SUFFIX_FOR_APPLYING_OBJECTS = " - currently applying";

  /**
   * The private constructor stops the class from being instantiated, so it is only used as a
   * holder of constants.
   */
  private AssignedObjectKeys() {
    // nop
  }

}
