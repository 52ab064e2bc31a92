/*
 * Turns one Windows Phone configuration payload into a display row. Each constructor builds a
 * Config from a localized type label, the payload UUID, the detail page path and a display name
 * chosen per payload type. It also turns the payload's numeric result code into a localized status
 * text. getLocalizedStatus maps code n to the message key in the public constant MSG_KEY_STATUS_n
 * through reflection, so those constants serve as its lookup table.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.winphone;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.AppRestrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Config;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.EasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Imap;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.PasswordPolicy;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Pkcs12Certificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Restrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Scep;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Wifi;

import org.jboss.logging.Logger;

public class WindowsPhoneConfigWithState {
   private static final Logger LOGGER = Logger.getLogger(WindowsPhoneConfigWithState.class);
   /**
    * Type label keys; the constructors pass the same string values as literals.
    */
   public static final String MSG_KEY_TYPE_SCEP = "config_windowsphone_configurationGeneral_scep";
   public static final String MSG_KEY_TYPE_RESTRICTIONS = "config_windowsphone_configurationGeneral_restrictions";
   public static final String MSG_KEY_TYPE_PASSWORDPOLICY = "config_windowsphone_configurationGeneral_code";
   public static final String MSG_KEY_TYPE_EXCHANGEACCOUNT = "config_windowsphone_configurationGeneral_eas";
   public static final String MSG_KEY_TYPE_CLIENTCERTIFICATE = "general_clientCertificate";
   public static final String MSG_KEY_TYPE_WIFI = "config_appleiphone_configurationGeneral_wifi";
   public static final String MSG_KEY_TYPE_ROOTCERTIFICATE = "general_rootCertificate";
   public static final String MSG_KEY_TYPE_APP_RESTRICTIONS = "config_windowsphone_configurationGeneral_appRestrictions";
   public static final String MSG_KEY_TYPE_IMAP = "config_appleiphone_configurationGeneral_imap";
   /**
    * Same text as the prefix literal that getLocalizedStatus uses to build field names.
    */
   public static final String MSG_KEY_STATUS_PREFIX = "MSG_KEY_STATUS_";
   /**
    * These must stay public static String fields named exactly MSG_KEY_STATUS_ followed by the
    * code, because getField only finds public fields. Adding MSG_KEY_STATUS_10 would make code 10
    * resolvable with no other change.
    */
   public static final String MSG_KEY_STATUS_0 = "config_windowsphone_result_ok";
   public static final String MSG_KEY_STATUS_1 = "config_windowsphone_result_notSupported";
   public static final String MSG_KEY_STATUS_2 = "config_windowsphone_result_notFound";
   public static final String MSG_KEY_STATUS_3 = "config_windowsphone_result_ignored";
   public static final String MSG_KEY_STATUS_4 = "config_windowsphone_result_incomplete";
   public static final String MSG_KEY_STATUS_5 = "config_windowsphone_result_failed";
   public static final String MSG_KEY_STATUS_6 = "config_windowsphone_result_invalidArgs";
   public static final String MSG_KEY_STATUS_7 = "config_windowsphone_result_denied";
   public static final String MSG_KEY_STATUS_8 = "config_windowsphone_result_unknown";
   public static final String MSG_KEY_STATUS_9 = "config_windowsphone_result_missing";
   /**
    * The constructors pass this same path as a literal.
    */
   private static final String WINPHONE_CONFIG_PAGE = "/content/inv_management/devices/installesWinPhoneProfiles/showWinPhoneConfig.jsp";
   private Config config;
   private String type;
   private String status;

   public WindowsPhoneConfigWithState(Scep scep) {
      // SCEP rows are named by the payload's display name.
      this.config = new Config(Utilities.getLocalizedMessage("config_windowsphone_configurationGeneral_scep"), scep.getPayloadUUID(), "/content/inv_management/devices/installesWinPhoneProfiles/showWinPhoneConfig.jsp", scep.getDisplayName(), "", "");
      this.status = getLocalizedStatus(scep.getResult().getCode());
   }

   public WindowsPhoneConfigWithState(PasswordPolicy pwdPolicy) {
      // Password policy, restrictions and app restrictions rows pass an empty display name.
      this.config = new Config(Utilities.getLocalizedMessage("config_windowsphone_configurationGeneral_code"), pwdPolicy.getPayloadUUID(), "/content/inv_management/devices/installesWinPhoneProfiles/showWinPhoneConfig.jsp", "", "", "");
      // Only this constructor handles a missing result; it maps it to code 8, the unknown-status
      // key.
      if(pwdPolicy.getResult() == null) {
         this.status = getLocalizedStatus(8);
      } else {
         this.status = getLocalizedStatus(pwdPolicy.getResult().getCode());
      }

   }

   public WindowsPhoneConfigWithState(Restrictions restrictions) {
      this.config = new Config(Utilities.getLocalizedMessage("config_windowsphone_configurationGeneral_restrictions"), restrictions.getPayloadUUID(), "/content/inv_management/devices/installesWinPhoneProfiles/showWinPhoneConfig.jsp", "", "", "");
      this.status = getLocalizedStatus(restrictions.getResult().getCode());
   }

   public WindowsPhoneConfigWithState(AppRestrictions restrictions) {
      this.config = new Config(Utilities.getLocalizedMessage("config_windowsphone_configurationGeneral_appRestrictions"), restrictions.getPayloadUUID(), "/content/inv_management/devices/installesWinPhoneProfiles/showWinPhoneConfig.jsp", "", "", "");
      this.status = getLocalizedStatus(restrictions.getResult().getCode());
   }

   public WindowsPhoneConfigWithState(EasAccount eas) {
      // Exchange account rows are named by the account name.
      this.config = new Config(Utilities.getLocalizedMessage("config_windowsphone_configurationGeneral_eas"), eas.getPayloadUUID(), "/content/inv_management/devices/installesWinPhoneProfiles/showWinPhoneConfig.jsp", eas.getAccountName(), "", "");
      this.status = getLocalizedStatus(eas.getResult().getCode());
   }

   public WindowsPhoneConfigWithState(Wifi wifi) {
      // Wi-Fi rows are named by the name of the payload's WLAN profile.
      this.config = new Config(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_wifi"), wifi.getPayloadUUID(), "/content/inv_management/devices/installesWinPhoneProfiles/showWinPhoneConfig.jsp", wifi.getWlanProfile().getName(), "", "");
      this.status = getLocalizedStatus(wifi.getResult().getCode());
   }

   public WindowsPhoneConfigWithState(RootCertificate rootCert) {
      // Both certificate constructors name the row by the certificate name.
      this.config = new Config(Utilities.getLocalizedMessage("general_rootCertificate"), rootCert.getPayloadUUID(), "/content/inv_management/devices/installesWinPhoneProfiles/showWinPhoneConfig.jsp", rootCert.getCertificateName(), "", "");
      this.status = getLocalizedStatus(rootCert.getResult().getCode());
   }

   public WindowsPhoneConfigWithState(Pkcs12Certificate pkcs12Cert) {
      this.config = new Config(Utilities.getLocalizedMessage("general_clientCertificate"), pkcs12Cert.getPayloadUUID(), "/content/inv_management/devices/installesWinPhoneProfiles/showWinPhoneConfig.jsp", pkcs12Cert.getCertificateName(), "", "");
      this.status = getLocalizedStatus(pkcs12Cert.getResult().getCode());
   }

   public WindowsPhoneConfigWithState(Imap imap) {
      // IMAP rows are named by the reply email address.
      this.config = new Config(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_imap"), imap.getPayloadUUID(), "/content/inv_management/devices/installesWinPhoneProfiles/showWinPhoneConfig.jsp", imap.getReplyEmailAddress(), "", "");
      this.status = getLocalizedStatus(imap.getResult().getCode());
   }

   public Config getConfig() {
      return this.config;
   }

   public void setConfig(Config config) {
      this.config = config;
   }

   public String getType() {
      return this.type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public String getStatus() {
      return this.status;
   }

   public void setStatus(String status) {
      this.status = status;
   }

   /**
    * Builds the field name from the code and reads that static field; the argument passed to get
    * is ignored for static fields. Example: 5 gives MSG_KEY_STATUS_5, whose value
    * config_windowsphone_result_failed is then localized. Codes with no constant, such as 42 or
    * -1, throw NoSuchFieldException; that exception is logged and the method returns the fallback
    * text, for example "unknown status 42". The fallback is also returned if localization throws.
    */
   public static String getLocalizedStatus(int status) {
      String localizedStatus = "unknown status " + status;

      try {
         // the message key is read from the MSG_KEY_STATUS_<n> constant of this class
         String messageKey = (String)WindowsPhoneConfigWithState.class.getField("MSG_KEY_STATUS_" + status).get(WindowsPhoneConfigWithState.class);
         localizedStatus = Utilities.getLocalizedMessage(messageKey);
      } catch (Exception e) {
         LOGGER.error("could not find message key for status " + status, e);
      }

      return localizedStatus;
   }
}
