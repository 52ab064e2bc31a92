package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsGoogleAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;

import java.util.List;

import org.jboss.logging.Logger;

/**
 * Edit-side holder for one Google account payload of a macOS mobile configuration; the edited copy
 * goes into the configuration's list only on save.
 */
public class GoogleAccountPayload {
   /**
    * Logger.
    */
   private static final Logger LOGGER = Logger.getLogger(GoogleAccountPayload.class);

   /**
    * The MacOs mobile configuration the payload is currently persisted on.
    */
   protected MacOsMobileConfig mobileConfig;

   /**
    * The Google Account payload which is currently edited.
    */
   protected MacOsGoogleAccount tmpGoogleAccount;

   /**
    * Constructor.
    *
    * @param mobileConfig      The MacOs mobile configuration the payload is
    *                          currently persisted on.
    * @param tmpGoogleAccount The Google Account payload which is currently edited.
    */
   public GoogleAccountPayload(final MacOsMobileConfig mobileConfig,
                               final MacOsGoogleAccount tmpGoogleAccount) {
      this.mobileConfig = mobileConfig;
      this.tmpGoogleAccount = tmpGoogleAccount;
   }

   /**
    * Handler for save button.
    *
    * @param modifyPayload true: modify existing payload
    *                      false: add new payload
    */
   public void onSave(final boolean modifyPayload) {
      LOGGER.debug("onSave()");

      if (modifyPayload) {
         // replace payload within payload list of macosmobileconfig

         List<MacOsGoogleAccount> googleAccountList = mobileConfig.getGoogleAccounts();
         for (int i = 0; i < googleAccountList.size(); i++) {
            // Entries are matched by payload UUID; when none matches, nothing is replaced and the
            // edited account is not added to the list.
            if (googleAccountList.get(i).getPayloadUUID().equals(tmpGoogleAccount.getPayloadUUID())) {
               // The list returned by the configuration is changed in place, so the replacement
               // lands in the configuration itself.
               googleAccountList.set(i, tmpGoogleAccount);
               break;
            }
         }
      }
      else {
         // add payload to payload list of macosmobileconfig

         mobileConfig.addGoogleAccount(tmpGoogleAccount);
      }

      // modify description

      MacOsPolicyUtils.setDescriptionForGoogleAccount(tmpGoogleAccount);

      //reload deserialized payloads

      mobileConfig.loadPayloads();
   }

   /**
    * @param mobileConfig The mobile configuration
    * @param payloadUuid  The uuid of the payload to be removed
    */
   public final static void removeGoogleAccount(final MacOsMobileConfig mobileConfig,
                                                final String payloadUuid) {

      // Holds the list position of the match; when no UUID matches, it ends equal to the list size
      // and the get below throws IndexOutOfBoundsException.
      int googleAccountToRemove = 0;
      for (MacOsGoogleAccount googleAccount : mobileConfig.getGoogleAccounts()) {
         if (googleAccount.getPayloadUUID().equals(payloadUuid)) {
            break;
         }
         ++googleAccountToRemove;
      }

      // Removes by the instance found at that index, not by UUID.
      mobileConfig.removeGoogleAccount(mobileConfig.getGoogleAccounts()
                                              .get(googleAccountToRemove));
   }

   /**
    * @return The current google account to be edited
    */
   public MacOsGoogleAccount getTmpGoogleAccount() {
      return tmpGoogleAccount;
   }

   /**
    * @param tmpGoogleAccount The current google account to be edited
    */
   public void setTmpGoogleAccount(MacOsGoogleAccount tmpGoogleAccount) {
      this.tmpGoogleAccount = tmpGoogleAccount;
   }
}
