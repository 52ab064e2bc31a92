/*
 * Builds the JSF select-item arrays that the task view offers as transition type and transition
 * state filters, and checks status strings against two fixed lists of known values. The type
 * filter starts from a fixed set of entries. It then adds more types depending on the central-mode
 * flag and on the features CustomerUtils reports for the given customer, and sorts by localized
 * label while keeping the placeholder entry first. The state filter is a fixed, unsorted array
 * whose values are TransitionState constants. The two status lists are unmodifiable, so the check
 * methods only read them.
 */
package com.dalvavio.mobilecontrol.server.adminui.taskview;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.faces.model.SelectItem;

/**
 * General utility methods for taskview.
 *
 */
public class TaskviewUtilities {
   
	/** Utility class constructor. */
	private TaskviewUtilities() {};
		
   /**
    * Return currently available transition types as
    * SelectItem[].
    * 
    * @return All transition types as SelectItem[].
    */
   public static SelectItem[] getTransitionTypeFilterAsSelectItems(Customer customer, boolean isCentralMode) {

      // A new list is built on every call, so each caller gets its own array. Its contents depend
      // on the customer passed in and on the isCentralMode flag.
      List<SelectItem> transitionTypesFilterList = new ArrayList<>();
      // Placeholder entry: its value is the empty string and its label is the localized column
      // header. The comparator below finds it by this same label to keep it at the top.
      transitionTypesFilterList.add(new SelectItem("", Utilities.getLocalizedMessage("general_tblhdr_type")));
      // Labels come from several message key families (inv_devices_*, transition_types_*). The
      // order of these add calls has no effect on the result, because the list is sorted by label
      // before it is returned.
      transitionTypesFilterList.add(new SelectItem(TransitionType.decommission, Utilities.getLocalizedMessage("inv_devices_decommissionDevice")));
      transitionTypesFilterList.add(new SelectItem(TransitionType.enroll, Utilities.getLocalizedMessage("transition_types_enroll")));
      transitionTypesFilterList.add(new SelectItem(TransitionType.install_app, Utilities.getLocalizedMessage("transition_types_install_app")));
      transitionTypesFilterList.add(new SelectItem(TransitionType.install_profile, Utilities.getLocalizedMessage("transition_types_install_profile")));
      transitionTypesFilterList.add(new SelectItem(TransitionType.lock, Utilities.getLocalizedMessage("inv_devices_lock")));
      transitionTypesFilterList.add(new SelectItem(TransitionType.send_msg, Utilities.getLocalizedMessage("transition_types_send_msg")));
      transitionTypesFilterList.add(new SelectItem(TransitionType.sync, Utilities.getLocalizedMessage("transition_types_send_sync")));
      transitionTypesFilterList.add(new SelectItem(TransitionType.taskbundle, Utilities.getLocalizedMessage("transition_types_send_taskbundle")));
      transitionTypesFilterList.add(new SelectItem(TransitionType.uninstall_app, Utilities.getLocalizedMessage("transition_types_uninstall_app")));
      transitionTypesFilterList.add(new SelectItem(TransitionType.uninstall_profile, Utilities.getLocalizedMessage("transition_types_uninstall_profile")));
      transitionTypesFilterList.add(new SelectItem(TransitionType.unlock, Utilities.getLocalizedMessage("transition_types_send_unlock")));
      transitionTypesFilterList.add(new SelectItem(TransitionType.wipe, Utilities.getLocalizedMessage("inv_devices_wipe")));
      transitionTypesFilterList.add(new SelectItem(TransitionType.locate, Utilities.getLocalizedMessage("transition_types_locate")));
      transitionTypesFilterList.add(new SelectItem(TransitionType.reset_app_protection_password, Utilities.getLocalizedMessage("transition_types_reset_app_protection_password")));
      transitionTypesFilterList.add(new SelectItem(TransitionType.airplay, Utilities.getLocalizedMessage("transition_types_airplay")));
      transitionTypesFilterList.add(new SelectItem(TransitionType.schedule_os_update, Utilities.getLocalizedMessage("transition_types_schedule_os_update")));
      transitionTypesFilterList.add(new SelectItem(TransitionType.enable_lost_mode, Utilities.getLocalizedMessage("transition_types_enable_lost_mode")));
      transitionTypesFilterList.add(new SelectItem(TransitionType.disable_lost_mode, Utilities.getLocalizedMessage("transition_types_disable_lost_mode")));
      transitionTypesFilterList.add(new SelectItem(TransitionType.scream, Utilities.getLocalizedMessage("transition_types_scream")));
      transitionTypesFilterList.add(new SelectItem(TransitionType.reconfigure_smc_app, Utilities.getLocalizedMessage("transition_types_reconfigure_smc_app")));
      // Here, and in the other entries that call getMessage(), the message key is taken from the
      // enum constant rather than written as a literal.
      transitionTypesFilterList.add(new SelectItem(TransitionType.collect_client_log_files, Utilities.getLocalizedMessage(TransitionType.collect_client_log_files.getMessage())));
      
      // The migrate_device type is offered only when isCentralMode is false.
      if(!isCentralMode) {
         transitionTypesFilterList.add(new SelectItem(TransitionType.migrate_device, Utilities.getLocalizedMessage(TransitionType.migrate_device.getMessage())));        
      }

      // Each of the following blocks adds its types only when CustomerUtils reports the matching
      // feature for this customer. A type left out here cannot be chosen in the filter at all.
      if (CustomerUtils.isKnoxLicenseAvailable(customer)) {
         transitionTypesFilterList.add(new SelectItem(TransitionType.container_lock, Utilities.getLocalizedMessage("transition_types_container_lock")));
         transitionTypesFilterList.add(new SelectItem(TransitionType.container_unlock, Utilities.getLocalizedMessage("transition_types_container_unlock")));
         transitionTypesFilterList.add(new SelectItem(TransitionType.container_reset_password, Utilities.getLocalizedMessage("transition_types_container_reset_password")));
         transitionTypesFilterList.add(new SelectItem(TransitionType.container_remove_all_settings, Utilities.getLocalizedMessage("transition_types_container_remove_all_settings")));
      }

      // One entry is added when activation lock bypass is reported as activated for the customer.
      if(CustomerUtils.isActivationLockBypassActivated(customer)) {
         transitionTypesFilterList.add(new SelectItem(TransitionType.activation_lock_bypass, Utilities.getLocalizedMessage("transition_types_activation_lock_bypass")));
      }
      
      // Two entries are added together when CustomerUtils reports the feature for the customer.
      if (CustomerUtils.isSmSecAvailable(customer)) {
         transitionTypesFilterList.add(new SelectItem(TransitionType.trigger_smsec_scan_now, Utilities.getLocalizedMessage("transition_types_trigger_smsec_scan_now")));
         transitionTypesFilterList.add(new SelectItem(TransitionType.decommission_smsec, Utilities.getLocalizedMessage("transition_types_decommission_smsec")));
      }


      // Like the entries above that call getMessage(), this label uses the message key held by the
      // enum constant.
      if(CustomerUtils.isTeamViewerConfigured(customer)){
         transitionTypesFilterList.add(new SelectItem(TransitionType.open_teamviewer_session, Utilities.getLocalizedMessage(TransitionType.open_teamviewer_session.getMessage())));
      }

      // sort list by label
      Collections.sort(transitionTypesFilterList, (SelectItem transName1, SelectItem transName2) -> {
         // The header label is localized again on every comparison. An item counts as the
         // placeholder when its label equals this header text, and such an item is ordered before
         // all others.
         String typeLabel = Utilities.getLocalizedMessage("general_tblhdr_type");
         if(transName1.getLabel().equals(typeLabel)) {
            return -1;
         } else if(transName2.getLabel().equals(typeLabel)) {
            return 1;
         } else {
            // All other items are ordered with String.compareTo. This compares UTF-16 code units
            // and ignores locale, so upper case sorts before lower case. For example, the labels
            // "Wipe", "Lock" and "Enroll" come out as "Enroll", "Lock", "Wipe", and "Zebra" sorts
            // before "apple".
            return transName1.getLabel().compareTo(transName2.getLabel());
         }
      });

      // toArray fills the pre-sized array it is given and returns it, so the result length equals
      // the number of entries added above.
      return transitionTypesFilterList.toArray(new SelectItem[transitionTypesFilterList.size()]);
   }   
   
   /**
    * Return all available types of transition states as
    * SelectItem[].
    * 
    * @return All transition states as SelectItem[].
    */
   public static SelectItem[] getTransitionStateFilterAsSelectItems() {
      // The first entry is an empty-valued placeholder labelled with the status column header.
      // Each other entry uses a TransitionState constant as its value, passed through unchanged.
      // The array is created on every call, so a caller may change it without affecting later
      // calls.
      SelectItem[] transistionStateFilterSelectables =
         { new SelectItem("",Utilities.getLocalizedMessage("general_tblhdr_status")),   
           new SelectItem(TransitionState.STATES_SCHEDULED, Utilities.getLocalizedMessage("transition_states_scheduled")),  
           new SelectItem(TransitionState.ACTIVE_TRANSITION_STATES_WITH_TASKBUNDLE, Utilities.getLocalizedMessage("transition_states_inprogress")),    
           new SelectItem(TransitionState.STATES_SUCCESSFUL, Utilities.getLocalizedMessage("transition_states_resultreceivedsucc")),   
           new SelectItem(TransitionState.STATES_SKIPPED, Utilities.getLocalizedMessage("transition_states_skipped")),
           new SelectItem(TransitionState.STATES_FAILED, Utilities.getLocalizedMessage("transition_states_completelyfailed")) };

      // Unlike the type filter, this array is not sorted: the items appear in the order in which
      // they are written.
      return transistionStateFilterSelectables;
   } 

   /** List of all known schedule os status values. */
   public static final List<String> SCHEDULE_OS_STATUS_LIST = Collections.unmodifiableList(Arrays.asList(new String[]{"Idle", "Downloading", "DownloadFailed", "DownloadRequiresComputer",
         "DownloadInsufficientSpace", "DownloadInsufficientPower", "DownloadInsufficientNetwork", "Installing", "InstallInsufficientSpace", "InstallInsufficientPower", "InstallPhoneCallInProgress",
         "InstallFailed"}));

   /** List of all known install app status values. */
   public static final List<String> INSTALL_APP_STATUS_LIST = Collections.unmodifiableList(Arrays.asList(new String[]{"needsredemption", "redeeming", "prompting", "promptingforlogin", "installing", "validatingpurchase",
      "managed", "managedbutuninstalled", "promptingforupdate", "promptingforupdatelogin", "promptingformanagement", "updating", "validatingupdate", "unknown", "userinstalledapp", "userrejected",
      "updaterejected", "managementrejected", "failed", "queued"}));

   /**
    * Checks if given schedule os status is known.
    * 
    * @param scheduleOsUpdateStatus The schedule os status.
    * @return <strong>true</strong> if given schedule os status is known, false otherwise.
    */
   public static boolean scheduleOsStausIsKnown(String scheduleOsUpdateStatus) {
      // List.contains compares with equals, so the match is exact and case-sensitive: "Idle" is
      // known, "idle" and "Idle " are not. A null argument gives false, because the list holds no
      // null element.
      return SCHEDULE_OS_STATUS_LIST.contains(scheduleOsUpdateStatus);
   }

   /**
    * Checks if given install app status is known.
    * 
    * @param installAppStatus The install app status.
    * @return <strong>true</strong> if given install app status is known, false otherwise.
    */
   public static boolean installAppStausIsKnown(String installAppStatus) {
      // The match is exact in the same way. All values in this list are lower case, so "managed"
      // is known but "Managed" is not.
      return INSTALL_APP_STATUS_LIST.contains(installAppStatus);
   }
   
}
