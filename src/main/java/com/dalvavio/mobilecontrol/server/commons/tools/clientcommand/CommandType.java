/*
 * Defines full command names with matching short codes and translates one into the other. The
 * static block puts selected name-to-code pairs into a single map during class initialization;
 * toShortName and isCommandType only read that map afterwards. A lookup needs the exact full name,
 * so a constant that is never put into the map yields null from toShortName and false from
 * isCommandType. Everything is static and the constructor is private.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.clientcommand;

import java.util.HashMap;
import java.util.Map;

public class CommandType {


  /**
   * Each command pairs a full name, which is the key for toShortName and isCommandType, with a
   * short code, which is the value returned; most short codes are private and reachable only
   * through toShortName.
   */
  public static final String CMD_CHECKINSTALLATIONDIRECTORY = "CheckInstallationDirectory";
  private static final String CMDSHT_CHECKINSTALLATIONDIRECTORY = "CID";

  public static final String CMD_COPYFILE = "copyFile";
  private static final String CMDSHT_COPYFILE = "CF";

  public static final String CMD_CREATEINSTALLATIONENTRY = "CreateInstallationEntry";
  private static final String CMDSHT_CREATEINSTALLATIONENTRY = "CIE";

  public static final String CMD_INSTALLPACKAGE = "installPackage";
  private static final String CMDSHT_INSTALLPACKAGE = "IP";

  public static final String CMD_REMOVEINSTALLATIONENTRY = "RemoveInstallationEntry";
  private static final String CMDSHT_REMOVEINSTALLATIONENTRY = "RIE";

  public static final String CMD_SETVERSIONINFO = "setVersionInfo";
  private static final String CMDSHT_SETVERSIONINFO = "SVI";

  public static final String CMD_REMOVEPACKAGE = "removePackage";
  private static final String CMDSHT_REMOVEPACKAGE = "RP";

  public static final String CMD_UPDATEPACKAGE = "updatePackage";
  private static final String CMDSHT_UPDATEPACKAGE = "UP";

  public static final String CMD_UPDATEAPPLICATIONFILES = "UpdateApplicationFiles";
  private static final String CMDSHT_UPDATEAPPLICATIONFILES = "UAF";

  public static final String CMD_ACTIVATEPROCESS = "activateProcess";
  /**
   * Short codes are not restricted to letters: process activation and deactivation use P+ and P-.
   */
  private static final String CMDSHT_ACTIVATEPROCESS = "P+";

  public static final String CMD_DEACTIVATEPROCESS = "deactivateProcess";
  private static final String CMDSHT_DEACTIVATEPROCESS = "P-";
  
  public static final String CMD_UPDATEDEVICEFILES = "UpdateDeviceFiles";
  private static final String CMDSHT_UPDATEDEVICEFILES = "UDF";

  public static final String CMD_GETCONFIGURATION = "getConfiguration";
  private static final String CMDSHT_GETCONFIGURATION = "GC";

  public static final String CMD_RELOADDLLS = "ReloadDlls";
  private static final String CMDSHT_RELOADDLLS = "RD";

  public static final String CMD_NEWCONFIGURATION = "newConfiguration";
  private static final String CMDSHT_NEWCONFIGURATION = "NC";

  public static final String CMD_SETCONFIGURATION = "setConfiguration";
  private static final String CMDSHT_SETCONFIGURATION = "SC";

  public static final String CMD_CHECKFORCOMMANDFILE = "CheckForCommandFile";
  private static final String CMDSHT_CHECKFORCOMMANDFILE = "CFCF";

  public static final String CMD_PARSECOMMANDFILE = "ParseCommandFile";
  private static final String CMDSHT_PARSECOMMANDFILE = "PCF";

  public static final String CMD_SYNCHRONIZE = "Synchronize";
  private static final String CMDSHT_SYNCHRONIZE = "S";

  public static final String CMD_UNZIPCOMMANDFILE = "UnzipCommandFile";
  private static final String CMDSHT_UNZIPCOMMANDFILE = "UCF";

  public static final String CMD_UPDATEDEVICEDATAFILES = "UpdateDeviceDataFiles";
  private static final String CMDSHT_UPDATEDEVICEDATAFILES = "UDDF";

  public static final String CMD_AUTOSTARTADD = "AutostartAdd";
  private static final String CMDSHT_AUTOSTARTADD = "ASA";

  public static final String CMD_AUTOSTARTREMOVE = "AutostartRemove";
  private static final String CMDSHT_AUTOSTARTREMOVE = "ASR";

  public static final String CMD_AUTOSTARTLIST = "AutostartList";
  private static final String CMDSHT_AUTOSTARTLIST = "ASL";

  public static final String CMD_SHOWMSGBOX = "ShowMsgBox";
  private static final String CMDSHT_SHOWMSGBOX = "SMB";

  public static final String CMD_CONFIGBACKUP = "ConfigureBackup";
  private static final String CMDSHT_CONFIGBACKUP = "CB";
  
  public static final String CMD_RESTOREBACKUP = "RestoreBackup";
  private static final String CMDSHT_RESTOREBACKUP = "RB";
  
  public static final String CMD_BACKUP="Backup";
  /**
   * Public, unlike most short codes here, so other classes can reference it without calling
   * toShortName; the same holds for HardReset and for the Android, Decommission and scan codes
   * below.
   */
  public static final String CMDSHT_BACKUP="BKP";
  
  public static final String CMD_HARDRESET="HardReset";
  public static final String CMDSHT_HARDRESET="HR";
  
  public static final String CMD_LOCKDEVICE="LockDevice";
  private static final String CMDSHT_LOCKDEVICE="LD";
  
  public static final String CMD_LOCATE="Locate";
  private static final String CMDSHT_LOCATE="LOC";
  
  public static final String CMD_OPENURL="OpenUrl";
  private static final String CMDSHT_OPENURL="OURL";

  // Android specific commands
  // Android device administration
  public static final String CMD_ANDROID_DEVICE_ADMIN_ACTIVATE="androidDeviceAdminActivate";
  public static final String CMDSHT_ANDROID_DEVICE_ADMIN_ACTIVATE="ADAA";
  public static final String CMD_ANDROID_DEVICE_ADMIN_DEACTIVATE="androidDeviceAdminDeactivate";
  public static final String CMDSHT_ANDROID_DEVICE_ADMIN_DEACTIVATE="ADAD";

  public static final String CMD_ANDROID_SET_PASSWORD="androidSetPassword";
  public static final String CMDSHT_ANDROID_SET_PASSWORD="ASP";

  public static final String CMD_ANDROID_GCM_UNREGISTER="gcmUnregister";
  public static final String CMDSHT_ANDROID_GCM_UNREGISTER="GUR"; 

  /**
   *   PROFILE_ID=[config_profile_id]
   *   PROFILE_VERSION=[current_version]
   */
  public static final String CMD_ANDROID_APPLYCONFIGPROFILE="applyConfigProfile";
  public static final String CMDSHT_ANDROID_APPLYCONFIGPROFILE="ACP";

  /**
   *   PROFILE_ID=[config_profile_id]
   *   PROFILE_VERSION=[current_version]
   */
  public static final String CMD_ANDROID_REMOVECONFIGPROFILE="removeConfigProfile";
  public static final String CMDSHT_ANDROID_REMOVECONFIGPROFILE="RCP";

  /**
   * Command that tells the mobile device to reset the app protection password.
   * The device will prompt the user to enter his/her new password. For this reason
   * this command can only be used on devices that are connected to the mc server 
   * using EAS (Android only).
   */
  public static final String CMD_ANDROID_RESET_APP_PROTECTION_PASSWORD="resetAppProtectionPassword";
  public static final String CMDSHT_ANDROID_RESET_APP_PROTECTION_PASSWORD="RAPP";

  // Symbian specific commands
  public static final String CMD_DECOMMISSION="Decommission";
  public static final String CMDSHT_DECOMMISSION="CDE";

  /**
   * <p>Prefix for delayed execution commands.</p> 
   * <p>Use:</p>
   * <p>[EXEC NOW]</p>
   * <p>[EXEC_TIMESTAMP=[timestamp to execute from]]</p>
   * <p>[EXEC_TIME=[time range in minutes]]</p>
   * <p>[EXEC_LAST=[timestamp to execute to]]</p>
   * <p>[EXEC_TIME=0 means the command must be executed at all costs, client disregards ANY constraints in the EXEC_LAST command, they are just for the GUI]</p>
   * <p>[EXEC_STARTONLINE=true]</p>
   * <p>Adjust ExtendedCommand.TIME_BUFFER to match the max interval between synchronizations (+ some buffer time for calculations etc.)</p>
   */
  public static final String PREFIX_DELAYED_EXECUTION="Delayed_";
  
  /**
   * <p>Trigger SMsec security scan for iOS and Android devices.</p> 
   */
  public static final String CMD_TRIGGER_SMSEC_SCAN = "triggerSmSecScan";
  public static final String CMDSHT_TRIGGER_SMSEC_SCAN = "TSSS";
  
  /**
   * Maps full command name to short code; it is filled only in the static block below and only
   * read afterwards, so all lookups see the complete set of registered pairs.
   */
  private static final Map<String, String> nameMap;
  static {
    // HashMap keys compare with equals, so lookups are case-sensitive: copyFile is found but
    // CopyFile is not, even though other names such as Backup start in upper case.
    nameMap = new HashMap<String, String>();
    nameMap.put(CMD_CHECKINSTALLATIONDIRECTORY, CMDSHT_CHECKINSTALLATIONDIRECTORY);
    nameMap.put(CMD_COPYFILE, CMDSHT_COPYFILE);
    nameMap.put(CMD_CREATEINSTALLATIONENTRY, CMDSHT_CREATEINSTALLATIONENTRY);
    nameMap.put(CMD_INSTALLPACKAGE, CMDSHT_INSTALLPACKAGE);
    nameMap.put(CMD_REMOVEINSTALLATIONENTRY, CMDSHT_REMOVEINSTALLATIONENTRY);
    nameMap.put(CMD_SETVERSIONINFO, CMDSHT_SETVERSIONINFO);
    nameMap.put(CMD_REMOVEPACKAGE, CMDSHT_REMOVEPACKAGE);
    nameMap.put(CMD_UPDATEPACKAGE, CMDSHT_UPDATEPACKAGE);
    nameMap.put(CMD_UPDATEAPPLICATIONFILES, CMDSHT_UPDATEAPPLICATIONFILES);
    nameMap.put(CMD_ACTIVATEPROCESS, CMDSHT_ACTIVATEPROCESS);
    nameMap.put(CMD_DEACTIVATEPROCESS, CMDSHT_DEACTIVATEPROCESS);
    nameMap.put(CMD_UPDATEDEVICEFILES, CMDSHT_UPDATEDEVICEFILES);
    nameMap.put(CMD_GETCONFIGURATION, CMDSHT_GETCONFIGURATION);
    nameMap.put(CMD_RELOADDLLS, CMDSHT_RELOADDLLS);
    nameMap.put(CMD_NEWCONFIGURATION, CMDSHT_NEWCONFIGURATION);
    nameMap.put(CMD_SETCONFIGURATION, CMDSHT_SETCONFIGURATION);
    nameMap.put(CMD_CHECKFORCOMMANDFILE, CMDSHT_CHECKFORCOMMANDFILE);
    nameMap.put(CMD_PARSECOMMANDFILE, CMDSHT_PARSECOMMANDFILE);
    nameMap.put(CMD_SYNCHRONIZE, CMDSHT_SYNCHRONIZE);
    nameMap.put(CMD_UNZIPCOMMANDFILE, CMDSHT_UNZIPCOMMANDFILE);
    nameMap.put(CMD_UPDATEDEVICEDATAFILES, CMDSHT_UPDATEDEVICEDATAFILES);
    nameMap.put(CMD_AUTOSTARTADD, CMDSHT_AUTOSTARTADD);
    nameMap.put(CMD_AUTOSTARTREMOVE, CMDSHT_AUTOSTARTREMOVE);
    nameMap.put(CMD_AUTOSTARTLIST, CMDSHT_AUTOSTARTLIST);
    nameMap.put(CMD_SHOWMSGBOX, CMDSHT_SHOWMSGBOX);
    nameMap.put(CMD_CONFIGBACKUP, CMDSHT_CONFIGBACKUP);
    nameMap.put(CMD_RESTOREBACKUP, CMDSHT_RESTOREBACKUP);
    nameMap.put(CMD_BACKUP, CMDSHT_BACKUP);
    nameMap.put(CMD_LOCKDEVICE, CMDSHT_LOCKDEVICE);
    // Put order does not matter: HashMap lookups ignore insertion order, and putting the same key
    // again would replace the earlier short code.
    nameMap.put(CMD_HARDRESET, CMDSHT_HARDRESET); 
    nameMap.put(CMD_LOCATE, CMDSHT_LOCATE);  
    nameMap.put(CMD_OPENURL, CMDSHT_OPENURL); 
    nameMap.put(CMD_ANDROID_DEVICE_ADMIN_ACTIVATE, CMDSHT_ANDROID_DEVICE_ADMIN_ACTIVATE);
    nameMap.put(CMD_ANDROID_DEVICE_ADMIN_DEACTIVATE, CMDSHT_ANDROID_DEVICE_ADMIN_DEACTIVATE);
    nameMap.put(CMD_ANDROID_SET_PASSWORD, CMDSHT_ANDROID_SET_PASSWORD);
    nameMap.put(CMD_DECOMMISSION, CMDSHT_DECOMMISSION);
    nameMap.put(CMD_ANDROID_GCM_UNREGISTER, CMDSHT_ANDROID_GCM_UNREGISTER);
    // A new command is recognized only once it is put here; the short codes registered so far are
    // all distinct.
    nameMap.put(CMD_TRIGGER_SMSEC_SCAN, CMDSHT_TRIGGER_SMSEC_SCAN);
  }

  /**
   * Private and empty, so the class cannot be instantiated from outside and is used only through
   * its static members.
   */
  private CommandType() {
  	// don't instantiate that class
  }

  /**
   * Returns the short code for an exact full name, for example Backup gives BKP; an unregistered
   * name, a differently cased name or null gives null.
   */
  public static String toShortName(String commandType) {
    return nameMap.get(commandType);
  }

  /**
   * True only for names registered in nameMap; this matches containsKey because no null value is
   * stored, and it is false for null input.
   */
  public static boolean isCommandType(String commandType) {
    return nameMap.get(commandType) != null;
  }

}
