/*
 * Declares the state held by a device filter page. For most criteria this is a selected value plus
 * the select items offered for it; there are also preset settings, free-text package, profile,
 * device property and certificate criteria, and per-platform OS selections. Filtering, saving and
 * resetting are abstract actions left to implementers. Three default methods build shared pieces:
 * management-state items from the states CustomerUtils reports for a customer, NAC-state items
 * whose set depends on the implementer's isCentralMode, and the none/some/all summary label for a
 * multi-select list.
 */
package com.dalvavio.mobilecontrol.server.adminui.template;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerStateFilter;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.device.SSPState;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.faces.model.SelectItem;

import org.apache.commons.collections4.CollectionUtils;

/** Interface for extended filter criteria in device filter.
 *
 */
public interface ExtendedDeviceFilterInterface {

   /**
    * The interface defines only the names of these three actions. Each implementing page decides
    * how the criteria held in the properties below are applied, stored or cleared.
    */
   public void onFilterDevices();

   public void onSaveFilter();

   public void onResetFilter();

   /**
    * init filter Managed.
    */
   default SelectItem[] generateFilterManagedSelectables(Customer customer) {

      // fill filter select items
      List<SelectItem> filterManagedStateList = new ArrayList<>();

      // Every management state the customer supports becomes one item, in the order CustomerUtils
      // returns them. The state itself is the value and its own message key, localized, is the
      // label. Unlike the task view filters, no empty placeholder item is added.
      filterManagedStateList.addAll(CustomerUtils.getSupportedManagementStates(customer).stream()
            .map(managedState -> new SelectItem(managedState, Utilities.getLocalizedMessage(managedState.getMessageKey())))
            .collect(Collectors.toList()));

      // If the customer supports no states, the result is an empty array rather than null.
      return filterManagedStateList.toArray(new SelectItem[filterManagedStateList.size()]);
   }

   /**
    * init filter NAC.
    */
   default SelectItem[] generateFilterNacSelectables() {

      // Both branches below replace this null, so the method never returns null.
      SelectItem[] filterNacStateArray = null;

      // Central mode offers the three admin-set health colours: green, yellow and red. Otherwise
      // only allowed and denied by admin are offered. The result therefore holds 3 items in one
      // mode and 2 in the other.
      if (isCentralMode()) {
         // The array size must equal the number of indices filled below. Adding a state here
         // without raising the size throws ArrayIndexOutOfBoundsException.
         filterNacStateArray = new SelectItem[3];
         filterNacStateArray[0] = new SelectItem(NACState.GREEN_BY_ADMIN, Utilities.getLocalizedMessage("compliance_settings_action_reportHealth_green"));
         filterNacStateArray[1] = new SelectItem(NACState.YELLOW_BY_ADMIN, Utilities.getLocalizedMessage("compliance_settings_action_reportHealth_yellow"));
         filterNacStateArray[2] = new SelectItem(NACState.RED_BY_ADMIN, Utilities.getLocalizedMessage("compliance_settings_action_reportHealth_red"));
      } else {
         // The size is 2, matching the two indices filled below.
         filterNacStateArray = new SelectItem[2];
         filterNacStateArray[0] = new SelectItem(NACState.ALLOWED_BY_ADMIN, Utilities.getLocalizedMessage("general_allowed"));
         filterNacStateArray[1] = new SelectItem(NACState.DENIED_BY_ADMIN, Utilities.getLocalizedMessage("general_denied"));
      }

      return filterNacStateArray;
   }

   /**
    * The implementer's answer to this decides which NAC item set generateFilterNacSelectables
    * builds.
    */
   public boolean isCentralMode();

   /**
    * to set proper label depending on selection
    * @param selectedIds if null or empty all are not shown
    * @param selectableItems if null or empty all are not shown
    */
   default String getSelectionLabelDependingOnCurrentSelection(List<? extends Object> selectedIds, List<SelectItem> selectableItems) {

      // The "none selected" label is the default. It is kept when selectedIds is null or empty and
      // the sizes differ.
      String message = Utilities.getLocalizedMessage("general_selection_none_selected");
      // Only the sizes are compared, not the contents. For example, 3 of 3 gives the "all" label,
      // 1 of 3 gives "some", and 0 of 3 gives "none". Two empty lists have equal size 0 and also
      // give "all".
      if(selectedIds != null && selectableItems != null && (selectedIds.size() == selectableItems.size())) {
         message = Utilities.getLocalizedMessage("general_selection_all_selected");
      } else if(CollectionUtils.isNotEmpty(selectedIds)) {
         message = Utilities.getLocalizedMessage("general_selection_some_selected");
      }
      return message;
   }

   /**
    * The preset name and the active flag are plain bean properties; none of the default methods
    * here reads them.
    */
   public String getFilterPresetName();

   public void setFilterPresetName(String filterPresetName);

   public boolean isFilterPresetsActive();

   public void setFilterPresetsActive(boolean filterPresetsActive);

   /**
    * Criteria from here on usually come as a selected value together with a getter/setter pair for
    * the items offered. generateFilterManagedSelectables and generateFilterNacSelectables return
    * arrays of exactly the type taken by setFilterManagedSelectables and setFilterNacSelectables.
    */
   public ManagedState getFilterManagedState();

   public void setFilterManagedState(ManagedState filterManagedState);

   public SelectItem[] getFilterManagedSelectables();

   public void setFilterManagedSelectables(SelectItem[] filterManagedSelectables);

   /**
    * Management types form a multi-select: a list of selected values beside a list of items. This
    * is the pair shape accepted by getSelectionLabelDependingOnCurrentSelection.
    */
   public List<ManagementType> getFilterSelectedManagementTypes();
   public void setFilterSelectedManagementTypes(List<ManagementType> filterSelectedManagementTypes);
   public List<SelectItem> getFilterSelectableManagementTypes();
   public void setFilterSelectableManagementTypes(List<SelectItem> filterSelectableManagementTypes);

   public String getFilterComplianceState();

   public void setFilterComplianceState(String filterComplianceState);

   public SelectItem[] getFilterCompliantSelectables();

   public void setFilterCompliantSelectables(SelectItem[] filterCompliantSelectables);

   public DeviceOwner getFilterDeviceOwner();

   public void setFilterDeviceOwner(DeviceOwner filterDeviceOwner);

   public SelectItem[] getFilterOwnerSelectables();

   public void setFilterOwnerSelectables(SelectItem[] filterOwnerSelectables);

   public EASState getFilterEasState();

   public void setFilterEasState(EASState filterEasState);

   public SelectItem[] getFilterEasSelectables();

   public void setFilterEasSelectables(SelectItem[] filterEasSelectables);

   public NACState getFilterNacState();

   public void setFilterNacState(NACState filterNacState);

   public SelectItem[] getFilterNacSelectables();

   public void setFilterNacSelectables(SelectItem[] filterNacSelectables);

   public ContainerStateFilter getFilterSmeState();

   public void setFilterSmeState(ContainerStateFilter filterSmeState);

   public SelectItem[] getFilterSmeSelectables();

   public void setFilterSmeSelectables(SelectItem[] filterSmeSelectables);

   public SSPState getFilterSspState();

   public void setFilterSspState(SSPState filterSspState);

   public SelectItem[] getFilterSspSelectables();

   public void setFilterSspSelectables(SelectItem[] filterSspSelectables);

   /**
    * Device groups, like the per-platform OS lists below, keep the selection as a list of Long ids
    * next to a list of SelectItem entries offered for it.
    */
   public List<Long> getFilterSelectedDeviceGoupIds();

   public void setFilterSelectedDeviceGoupIds(List<Long> filterSelectedDeviceGoupIds);

   public List<SelectItem> getFilterSelectableDeviceGroupIds();

   public void setFilterSelectableDeviceGroupIds(List<SelectItem> filterSelectableDeviceGroupIds);

   public String getFilterCreatedAtDate();

   public void setFilterCreatedAtDate(String filterCreatedAtDate);

   /**
    * The created-at date and user assignment criteria expose only a getter for their select items,
    * with no setter. Implementers must therefore build those items themselves.
    */
   public List<SelectItem> getFilterCreatedAtDateSelectables();

   public String getFilterUserAssignmentState();

   public void setFilterUserAssignmentState(String filterUserAssignmentState);

   public SelectItem[] getFilterUserAssignmentSelectables();

   public String getFilterLastSeenState();

   public void setFilterLastSeenState(String filterLastSeenState);

   public SelectItem[] getFilterLastSeenSelectables();

   public void setFilterLastSeenSelectables(SelectItem[] filterLastSeenSelectables);

   /**
    * There is one selected-id list and one selectable list per platform: Android, iOS, Wp8, Wd and
    * Chrome.
    */
   public List<Long> getFilterSelectedOsIdsAndroid();

   public void setFilterSelectedOsIdsAndroid(List<Long> filterSelectedOsIdsAndroid);

   public List<SelectItem> getFilterSelectableOssAndroid();

   public void setFilterSelectableOssAndroid(List<SelectItem> filterSelectableOssAndroid);

   public List<Long> getFilterSelectedOsIdsIos();

   public void setFilterSelectedOsIdsIos(List<Long> filterSelectedOsIdsIos);

   public List<SelectItem> getFilterSelectableOssIos();

   public void setFilterSelectableOssIos(List<SelectItem> filterSelectableOssIos);

   public List<Long> getFilterSelectedOsIdsWp8();

   public void setFilterSelectedOsIdsWp8(List<Long> filterSelectedOsIdsWp8);

   public List<SelectItem> getFilterSelectableOssWp8();

   public void setFilterSelectableOssWp8(List<SelectItem> filterSelectableOssWp8);

   public List<SelectItem> getFilterSelectableOssWd();

   public void setFilterSelectableOssWd(List<SelectItem> filterSelectableOssWd);

   public List<Long> getFilterSelectedOsIdsWd();

   public void setFilterSelectedOsIdsWd(List<Long> filterSelectedOsIdsWd);

   public List<Long> getFilterSelectedOsIdsChrome();

   public void setFilterSelectedOsIdsChrome(List<Long> filterSelectedOsIdsChrome);

   public List<SelectItem> getFilterSelectableOssChrome();

   public void setFilterSelectableOssChrome(List<SelectItem> filterSelectableOssChrome);

   /**
    * The package criterion is an installed flag plus name, identifier and version texts.
    */
   public boolean getFilterPackageInstalled();

   public void setFilterPackageInstalled(boolean filterPackageInstalled);

   public String getFilterPackageName();

   public void setFilterPackageName(String filterPackageName);

   public String getFilterPackageIdentifier();

   public void setFilterPackageIdentifier(String filterPackageIdentifier);

   public String getFilterPackageVersion();

   public void setFilterPackageVersion(String filterPackageVersion);

   /**
    * The profile criterion is an installed flag plus name and version texts.
    */
   public boolean getFilterProfileInstalled();

   public void setFilterProfileInstalled(boolean filterProfileInstalled);

   public String getFilterProfileName();

   public void setFilterProfileName(String filterProfileName);

   public String getFilterProfileVersion();

   public void setFilterProfileVersion(String filterProfileVersion);

   /**
    * The device property criterion is a key, a value and a present flag.
    */
   public String getFilterDevPropKey();

   public void setFilterDevPropKey(String filterDevPropKey);

   public String getFilterDevPropValue();

   public void setFilterDevPropValue(String filterDevPropValue);

   public boolean getFilterDevPropPresent();

   public void setFilterDevPropPresent(boolean filterDevPropPresent);

   /**
    * Certificate criteria are the expiry, issuer and subject, each held as a string.
    */
   public String getFilterDevCertExpiry();

   public void setFilterDevCertExpiry(String filterDevCertExpiry);

   public String getFilterDevCertIssuer();

   public void setFilterDevCertIssuer(String filterDevCertIssuer);

   public String getFilterDevCertSubject();

   public void setFilterDevCertSubject(String filterDevCertSubject);
   
   /**
    * These availability flags are read-only here; no setters are declared.
    */
   public boolean getEasAvailable();

   public boolean getNacAvailable();

   public boolean getSswAvailable();

   /**
    * These are summary labels per multi-select. Each can be computed by passing the matching
    * selected list and selectable list to getSelectionLabelDependingOnCurrentSelection.
    */
   public String getAndroidSelectionLabel();

   public String getIosSelectionLabel();

   public String getMacOsSelectionLabel();

   public String getWp8SelectionLabel();

   public String getDeviceGroupSelectionLabel();

   public String getWdSelectionLabel();

   public String getChromeSelectionLabel();

   public String getManagementTypeSelectionLabel();

}
