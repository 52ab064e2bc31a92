package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.template.ExtendedDeviceFilterInterface;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerStateFilter;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.device.SSPState;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.tools.filter.DeviceFilterSettings;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.devicegroup.DeviceGroupService;
import com.dalvavio.mobilecontrol.server.session.service.os.OsService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * View-scoped bean backing the device list page: it holds the filter criteria, the filter presets
 * and the dialog and wizard flags for bulk actions. Because it is view-scoped and Serializable,
 * every non-transient field must stay serializable for the view state to be stored between
 * requests.
 */
@Named("deviceListManager")
@ViewScoped
public class DeviceListManager implements TelecomExpenseManagementInterface, ExtendedDeviceFilterInterface, Serializable {

   @Inject
   private DeviceService deviceService;

   @Inject
   private DeviceGroupService deviceGroupService;

   @Inject
   private OsService osService;

   @Inject
   private SessionParams params;

   @Inject
   private MdmSystemConfiguration mdmSystemConfig;

   @Inject
   private CustomerService customerService;

   /**
    * Protected and injected, so subclasses share the same locale source used for date formatting.
    */
   @Inject
   protected LocaleChanger localeChanger;

   private List<Device> filteredDevices;

   private Long tmpDeviceGroup;
   private NACState selectedNacMode;
   private EASState selectedEasMode;

   /**
    * Defaults to false so a bulk action is not treated as a wipe until the page explicitly sets
    * it.
    */
   private boolean multipleWipe = false;

   private boolean showMultipleDecommissionDialog = false;
   private boolean showMultipleWipeDialog = false;

   private boolean showMultipleReconfigureSmcAppDialog = false;

   protected boolean showMultipleInstallAppDialog = false;
   protected boolean showMultipleInstallProfileDialog = false;

   /**
    * The wizard button flags start hidden and are changed only through their setters, so the page
    * shows no navigation until a step enables it.
    */
   protected boolean showMultipleInstallWizardNextButton = false;
   protected boolean showMultipleInstallWizardBackButton = false;
   protected boolean showMultipleInstallWizardFinishButton = false;

   // Multiple install: app selection
   protected long multipleInstallFeasibleDeviceCount;
   protected List<SelectItem> multipleInstallAvailableApps;
   /**
    * Boxed Long, so null means no app has been chosen yet in the multiple-install wizard.
    */
   protected Long multipleInstallSelectedApp;
   // Multiple install: profile selection
   protected List<SelectItem> multipleInstallAvailableProfiles;
   /**
    * Boxed Long, so null means no profile has been chosen yet in the multiple-install wizard.
    */
   protected Long multipleInstallSelectedProfile;

   private List<Long> filterSelectedOsIdsAndroid;
   private List<SelectItem> filterSelectableOssAndroid;
   private List<Long> filterSelectedOsIdsWp8;
   private List<SelectItem> filterSelectableOssWp8;
   private List<Long> filterSelectedOsIdsWd;
   private List<SelectItem> filterSelectableOssWd;
   private List<Long> filterSelectedOsIdsIos;
   private List<SelectItem> filterSelectableOssIos;
   private List<Long> filterSelectedOsIdsMacOs;
   private List<SelectItem> filterSelectableOssMacOs;
   private List<Long> filterSelectedDeviceGoupIds;
   private List<SelectItem> filterSelectableDeviceGroupIds;
   private List<ManagementType> filterSelectedManagementTypes;
   private List<SelectItem> filterSelectableManagementTypes;

   /**
    * Compliance and last-seen filters are plain strings, while EAS, NAC, SSP and container filters
    * use enum types. A null value in any of them means that criterion is not set.
    */
   private String filterComplianceState;
   private SelectItem[] filterCompliantSelectables;
   private SelectItem[] filterEasSelectables;
   private EASState filterEasState;
   private SelectItem[] filterNacSelectables;
   private NACState filterNacState;
   private SelectItem[] filterSmeSelectables;
   private ContainerStateFilter filterContainerState;
   private SelectItem[] filterSspSelectables;
   private SSPState filterSspState;

   private SelectItem[] filterLastSeenSelectables;
   private String filterLastSeenState;

   private String filterCreatedAtDate;
   /**
    * Primitive booleans, so these filters cannot be "unset": false is the default and the only off
    * state.
    */
   private boolean filterProfileInstalled;
   private boolean filterDevPropPresent;
   private String filterDevCertExpiry;
   private String filterDevCertIssuer;
   private String filterDevCertSubject;

   protected boolean filterPresetsActive;
   /**
    * Filter presets keyed by preset name. Keys are unique, so saving under an existing name
    * replaces that entry instead of adding a second one.
    */
   protected Map<String, DeviceFilterSettings> customDeviceFilterSettings = new HashMap<>();
   protected String filterPresetName;
   protected boolean showFilterPresetDeleteDialog;
   protected String filterPresetToDelete;

   boolean nacAvailable;
   boolean easAvailable;
   boolean sswAvailable;
   boolean afwAvailable;

   /**
    * Page state that says whether a filter is applied. Nothing in this class sets it except its
    * setter, so callers must keep it in step with filteredDevices.
    */
   private boolean currentlyFiltering;

   /**
    * Protected so subclasses can set the mode. Both isRunningInCloudMode and isCentralMode report
    * it.
    */
   protected boolean runningInCloudMode;

   @Override
   public boolean getFilterProfileInstalled() {
      return filterProfileInstalled;
   }

   @Override
   public void setFilterProfileInstalled(final boolean filterProfileInstalled) {
      this.filterProfileInstalled = filterProfileInstalled;
   }

   @Override
   public String getFilterComplianceState() {
      return filterComplianceState;
   }

   @Override
   public void setFilterComplianceState(final String filterComplianceState) {
      this.filterComplianceState = filterComplianceState;
   }

   @Override
   public SelectItem[] getFilterCompliantSelectables() {
      return filterCompliantSelectables;
   }

   @Override
   public void setFilterCompliantSelectables(final SelectItem[] filterCompliantSelectables) {
      this.filterCompliantSelectables = filterCompliantSelectables;
   }

   @Override
   public List<Long> getFilterSelectedOsIdsAndroid() {
      return filterSelectedOsIdsAndroid;
   }

   @Override
   public void setFilterSelectedOsIdsAndroid(final List<Long> filterSelectedOsIdsAndroid) {
      this.filterSelectedOsIdsAndroid = filterSelectedOsIdsAndroid;
   }

   @Override
   public List<SelectItem> getFilterSelectableOssAndroid() {
      return filterSelectableOssAndroid;
   }

   @Override
   public void setFilterSelectableOssAndroid(final List<SelectItem> filterSelectableOssAndroid) {
      this.filterSelectableOssAndroid = filterSelectableOssAndroid;
   }

   @Override
   public List<Long> getFilterSelectedOsIdsWp8() {
      return filterSelectedOsIdsWp8;
   }

   @Override
   public List<Long> getFilterSelectedOsIdsWd() {
      return filterSelectedOsIdsWd;
   }

   @Override
   public void setFilterSelectedOsIdsWp8(final List<Long> filterSelectedOsIdsWp8) {
      this.filterSelectedOsIdsWp8 = filterSelectedOsIdsWp8;
   }

   @Override
   public void setFilterSelectedOsIdsWd(final List<Long> filterSelectedOsIdsWd) {
      this.filterSelectedOsIdsWd = filterSelectedOsIdsWd;
   }

   @Override
   public List<SelectItem> getFilterSelectableOssWp8() {
      return filterSelectableOssWp8;
   }

   @Override
   public List<SelectItem> getFilterSelectableOssWd() {
      return filterSelectableOssWd;
   }

   @Override
   public void setFilterSelectableOssWp8(final List<SelectItem> filterSelectableOssWp8) {
      this.filterSelectableOssWp8 = filterSelectableOssWp8;
   }

   @Override
   public void setFilterSelectableOssWd(final List<SelectItem> filterSelectableOssWd) {
      this.filterSelectableOssWd = filterSelectableOssWd;
   }

   @Override
   public List<Long> getFilterSelectedOsIdsIos() {
      return filterSelectedOsIdsIos;
   }

   @Override
   public void setFilterSelectedOsIdsIos(final List<Long> filterSelectedOsIdsIos) {
      this.filterSelectedOsIdsIos = filterSelectedOsIdsIos;
   }

   @Override
   public List<SelectItem> getFilterSelectableOssIos() {
      return filterSelectableOssIos;
   }

   @Override
   public void setFilterSelectableOssIos(final List<SelectItem> filterSelectableOssIos) {
      this.filterSelectableOssIos = filterSelectableOssIos;
   }

   @Override
   public SelectItem[] getFilterEasSelectables() {
      return filterEasSelectables;
   }

   @Override
   public void setFilterEasSelectables(final SelectItem[] filterEasSelectables) {
      this.filterEasSelectables = filterEasSelectables;
   }

   @Override
   public EASState getFilterEasState() {
      return filterEasState;
   }

   @Override
   public void setFilterEasState(final EASState filterEasState) {
      this.filterEasState = filterEasState;
   }

   @Override
   public SelectItem[] getFilterNacSelectables() {
      return filterNacSelectables;
   }

   @Override
   public void setFilterNacSelectables(final SelectItem[] filterNacSelectables) {
      this.filterNacSelectables = filterNacSelectables;
   }

   @Override
   public NACState getFilterNacState() {
      return filterNacState;
   }

   @Override
   public void setFilterNacState(final NACState filterNacState) {
      this.filterNacState = filterNacState;
   }

   @Override
   public SelectItem[] getFilterSmeSelectables() {
      return filterSmeSelectables;
   }

   @Override
   public void setFilterSmeSelectables(final SelectItem[] filterSmeSelectables) {
      this.filterSmeSelectables = filterSmeSelectables;
   }

   /**
    * The getter and setter keep the "Sme" name the interface requires, while the value is kept in
    * filterContainerState. Rename only the field, never these methods, or the interface contract
    * and page bindings break.
    */
   @Override
   public ContainerStateFilter getFilterSmeState() {
      return filterContainerState;
   }

   @Override
   public void setFilterSmeState(final ContainerStateFilter filterSmeState) {
      this.filterContainerState = filterSmeState;
   }

   @Override
   public List<Long> getFilterSelectedDeviceGoupIds() {
      return filterSelectedDeviceGoupIds;
   }

   @Override
   public void setFilterSelectedDeviceGoupIds(final List<Long> filterSelectedDeviceGoupIds) {
      this.filterSelectedDeviceGoupIds = filterSelectedDeviceGoupIds;
   }

   @Override
   public List<SelectItem> getFilterSelectableDeviceGroupIds() {
      return filterSelectableDeviceGroupIds;
   }

   @Override
   public void setFilterSelectableDeviceGroupIds(final List<SelectItem> filterSelectableDeviceGroupIds) {
      this.filterSelectableDeviceGroupIds = filterSelectableDeviceGroupIds;
   }

   public boolean isShowMultipleDecommissionDialog() {
      return showMultipleDecommissionDialog;
   }

   public void setShowMultipleDecommissionDialog(final boolean showMultipleDecommissionDialog) {
      this.showMultipleDecommissionDialog = showMultipleDecommissionDialog;
   }

   public boolean isMultipleWipe() {
      return multipleWipe;
   }

   public void setMultipleWipe(final boolean multipleWipe) {
      this.multipleWipe = multipleWipe;
   }

   public boolean isShowMultipleWipeDialog() {
      return showMultipleWipeDialog;
   }

   public void setShowMultipleWipeDialog(final boolean showMultipleWipeDialog) {
      this.showMultipleWipeDialog = showMultipleWipeDialog;
   }

   /**
    * NAC availability is exposed twice, as isNacAvailable and getNacAvailable, and both read the
    * same field.
    */
   public boolean isNacAvailable() {
      return nacAvailable;
   }

   public void setNacAvailable(final boolean nacAvailable) {
      this.nacAvailable = nacAvailable;
   }

   @Override
   public SelectItem[] getFilterSspSelectables() {
      return filterSspSelectables;
   }

   @Override
   public void setFilterSspSelectables(final SelectItem[] filterSspSelectables) {
      this.filterSspSelectables = filterSspSelectables;
   }

   @Override
   public SSPState getFilterSspState() {
      return filterSspState;
   }

   @Override
   public void setFilterSspState(final SSPState filterSspState) {
      this.filterSspState = filterSspState;
   }

   /**
    * Setters for the injected services let the bean be wired by hand, outside the container. A
    * value set this way is replaced if the container injects again.
    */
   public void setDeviceService(final DeviceService deviceService) {
      this.deviceService = deviceService;
   }

   public void setDeviceGroupService(final DeviceGroupService deviceGroupService) {
      this.deviceGroupService = deviceGroupService;
   }

   public void setOsService(final OsService osService) {
      this.osService = osService;
   }

   public void setMdmSystemConfig(final MdmSystemConfiguration mdmSystemConfig) {
      this.mdmSystemConfig = mdmSystemConfig;
   }

   public void setCustomerService(final CustomerService customerService) {
      this.customerService = customerService;
   }

   public void setParams(final SessionParams params) {
      this.params = params;
   }

   /**
    * The temporary group and the selected NAC and EAS modes are write-only from the page's view.
    * This class only stores them and never reads them.
    */
   public void setTmpDeviceGroup(final Long tmpDeviceGroup) {
      this.tmpDeviceGroup = tmpDeviceGroup;
   }

   public void setSelectedNacMode(final NACState selectedNacMode) {
      this.selectedNacMode = selectedNacMode;
   }

   public void setSelectedEasMode(final EASState selectedEasMode) {
      this.selectedEasMode = selectedEasMode;
   }

   @Override
   public SelectItem[] getFilterLastSeenSelectables() {
      return filterLastSeenSelectables;
   }

   @Override
   public void setFilterLastSeenSelectables(final SelectItem[] filterLastSeenSelectables) {
      this.filterLastSeenSelectables = filterLastSeenSelectables;
   }

   @Override
   public String getFilterCreatedAtDate() {
      return filterCreatedAtDate;
   }

   @Override
   public void setFilterCreatedAtDate(final String filterCreatedAtDate) {
      this.filterCreatedAtDate = filterCreatedAtDate;
   }

   @Override
   public String getFilterLastSeenState() {
      return filterLastSeenState;
   }

   @Override
   public void setFilterLastSeenState(final String filterLastSeenState) {
      this.filterLastSeenState = filterLastSeenState;
   }

   /**
    * The reconfigure-SMC-app dialog flag has no setter here, so the page cannot open it. It stays
    * false unless code in this class changes it.
    */
   public boolean isShowMultipleReconfigureSmcAppDialog() {
      return showMultipleReconfigureSmcAppDialog;
   }

   public boolean isCurrentlyFiltering() {
      return currentlyFiltering;
   }

   public void setCurrentlyFiltering(final boolean currentlyFiltering) {
      this.currentlyFiltering = currentlyFiltering;
   }

   public List<Device> getFilteredDevices() {
      // Returns the stored list itself, not a copy, so changes made by the caller show up here
      // too.
      return filteredDevices;
   }

   public void setFilteredDevices(final List<Device> filteredDevices) {
      this.filteredDevices = filteredDevices;
   }

   /**
    * Feature availability flags are package-private and have no setters in this class, except
    * nacAvailable. They stay false until code in this package assigns them.
    */
   @Override
   public boolean getEasAvailable() {
      return easAvailable;
   }

   @Override
   public boolean getNacAvailable() {
      return nacAvailable;
   }

   @Override
   public boolean getSswAvailable() {
      return sswAvailable;
   }

   /**
    * All selection-label getters share one helper that takes the selected values and the offered
    * items for a filter. Each pair must belong to the same filter, or the label will describe the
    * wrong selection.
    */
   @Override
   public String getDeviceGroupSelectionLabel() {
      // The field name is spelled "Goup" and the interface methods use the same spelling. A rename
      // must change the bean properties used by the page too.
      return getSelectionLabelDependingOnCurrentSelection(filterSelectedDeviceGoupIds, filterSelectableDeviceGroupIds);
   }

   @Override
   public String getManagementTypeSelectionLabel() {
      return getSelectionLabelDependingOnCurrentSelection(filterSelectedManagementTypes, filterSelectableManagementTypes);
   }

   @Override
   public String getAndroidSelectionLabel() {
      return getSelectionLabelDependingOnCurrentSelection(filterSelectedOsIdsAndroid, filterSelectableOssAndroid);
   }

   @Override
   public String getIosSelectionLabel() {
      return getSelectionLabelDependingOnCurrentSelection(filterSelectedOsIdsIos, filterSelectableOssIos);
   }

   /**
    * The macOS selection and selectable lists have no accessors in this class, so they can change
    * only through code in this class or its package.
    */
   @Override
   public String getMacOsSelectionLabel() {
      return getSelectionLabelDependingOnCurrentSelection(filterSelectedOsIdsMacOs, filterSelectableOssMacOs);
   }

   @Override
   public String getWp8SelectionLabel() {
      return getSelectionLabelDependingOnCurrentSelection(filterSelectedOsIdsWp8, filterSelectableOssWp8);
   }

   @Override
   public String getWdSelectionLabel() {
      return getSelectionLabelDependingOnCurrentSelection(filterSelectedOsIdsWd, filterSelectableOssWd);
   }

   @Override
   public boolean getFilterDevPropPresent() {
      return filterDevPropPresent;
   }

   @Override
   public void setFilterDevPropPresent(final boolean filterDevPropPresent) {
      this.filterDevPropPresent = filterDevPropPresent;
   }

   /**
    * Never returns null: a missing device, a missing user or a user without a display name all
    * show as "---". The placeholder keeps the table cell from being blank.
    */
   public String getUserDisplayName(Device device) {
      if (device == null || device.getUser() == null || device.getUser().getDisplayName() == null) {
         return "---";
      } else {
         return device.getUser().getDisplayName();
      }
   }

   /**
    * Unlike getUserDisplayName, this has no null guard, so a null device throws a
    * NullPointerException. The same holds for the compliance checks and getCreatedAt.
    */
   public String getDeviceEmail(Device device) {
      return device.getEffectiveEmail();
   }

   /**
    * The constant is the receiver of equals, so a device whose severity is null yields false and
    * does not throw. A null device still throws.
    */
   public Boolean checkDeviceNotCompliantLow(Device device) {
      return ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_LOW.equals(device.getComplianceViolationSeverity());
   }

   public Boolean checkDeviceNotCompliantMedium(Device device) {
      return ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_MEDIUM.equals(device.getComplianceViolationSeverity());
   }

   public Boolean checkDeviceNotCompliantHigh(Device device) {
      return ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_HIGH.equals(device.getComplianceViolationSeverity());
   }

   public String getDeviceModelName(Device device) {
      return Utilities.getDeviceModelName(device);
   }

   public String getOsVersionLabel(final Os os) {
      return Utilities.getOsVersionLabel(os);
   }

   /**
    * The date pattern and locale come from localeChanger on every call, so the text follows a
    * language change without rebuilding the list.
    */
   public String getCreatedAt(Device device) {
      return Utilities.getLocalizedDate(device.getInsertDate(), localeChanger.getPatternDate(), localeChanger.getCurrentLocale());
   }

   public boolean getAfwAvailable() {
      return afwAvailable;
   }

   public boolean isRunningInCloudMode() {
      return runningInCloudMode;
   }

   /**
    * Central mode and cloud mode read the same flag, so runningInCloudMode is the only switch for
    * both. Setting one without the other is not possible.
    */
   @Override
   public boolean isCentralMode() {
      return runningInCloudMode;
   }

   @Override
   public String getFilterDevCertExpiry() {
      return filterDevCertExpiry;
   }

   @Override
   public void setFilterDevCertExpiry(final String filterDevCertExpiry) {
      this.filterDevCertExpiry = filterDevCertExpiry;
   }

   @Override
   public String getFilterDevCertIssuer() {
      return filterDevCertIssuer;
   }

   @Override
   public void setFilterDevCertIssuer(final String filterDevCertIssuer) {
      this.filterDevCertIssuer = filterDevCertIssuer;
   }

   @Override
   public String getFilterDevCertSubject() {
      return filterDevCertSubject;
   }

   @Override
   public void setFilterDevCertSubject(final String filterDevCertSubject) {
      this.filterDevCertSubject = filterDevCertSubject;
   }

   @Override
   public boolean isFilterPresetsActive() {
      return filterPresetsActive;
   }

   @Override
   public void setFilterPresetsActive(final boolean filterPresetsActive) {
      this.filterPresetsActive = filterPresetsActive;
   }

   @Override
   public String getFilterPresetName() {
      return filterPresetName;
   }

   @Override
   public void setFilterPresetName(final String filterPresetName) {
      this.filterPresetName = filterPresetName;
   }

   /**
    * Returns the preset names as a new list built from the map keys, so callers can change it
    * without touching customDeviceFilterSettings. The map is a HashMap, so the order is not
    * defined and may differ between calls after inserts. An empty map gives an empty list, not
    * null.
    */
   public List<String> getCustomDeviceFilterSettingsList() {
      return customDeviceFilterSettings.keySet().stream()
            .collect(Collectors.toList());
   }

   public boolean isShowFilterPresetDeleteDialog() {
      return showFilterPresetDeleteDialog;
   }

   public void setShowFilterPresetDeleteDialog(final boolean showFilterPresetDeleteDialog) {
      this.showFilterPresetDeleteDialog = showFilterPresetDeleteDialog;
   }

   public String getFilterPresetToDelete() {
      return filterPresetToDelete;
   }

   public void setFilterPresetToDelete(final String filterPresetToDelete) {
      this.filterPresetToDelete = filterPresetToDelete;
   }

   @Override
   public List<ManagementType> getFilterSelectedManagementTypes() {
      return filterSelectedManagementTypes;
   }

   @Override
   public void setFilterSelectedManagementTypes(final List<ManagementType> filterSelectedManagementTypes) {
      this.filterSelectedManagementTypes = filterSelectedManagementTypes;
   }

   @Override
   public List<SelectItem> getFilterSelectableManagementTypes() {
      return filterSelectableManagementTypes;
   }

   @Override
   public void setFilterSelectableManagementTypes(final List<SelectItem> filterSelectableManagementTypes) {
      this.filterSelectableManagementTypes = filterSelectableManagementTypes;
   }

   public boolean isShowMultipleInstallAppDialog() {
      return showMultipleInstallAppDialog;
   }

   public void setShowMultipleInstallAppDialog(final boolean showMultipleInstallAppDialog) {
      this.showMultipleInstallAppDialog = showMultipleInstallAppDialog;
   }

   public boolean isShowMultipleInstallProfileDialog() {
      return showMultipleInstallProfileDialog;
   }

   public void setShowMultipleInstallProfileDialog(final boolean showMultipleInstallProfileDialog) {
      this.showMultipleInstallProfileDialog = showMultipleInstallProfileDialog;
   }

   public boolean isShowMultipleInstallWizardNextButton() {
      return showMultipleInstallWizardNextButton;
   }

   public void setShowMultipleInstallWizardNextButton(final boolean showMultipleInstallWizardNextButton) {
      this.showMultipleInstallWizardNextButton = showMultipleInstallWizardNextButton;
   }

   public boolean isShowMultipleInstallWizardBackButton() {
      return showMultipleInstallWizardBackButton;
   }

   public void setShowMultipleInstallWizardBackButton(final boolean showMultipleInstallWizardBackButton) {
      this.showMultipleInstallWizardBackButton = showMultipleInstallWizardBackButton;
   }

   public boolean isShowMultipleInstallWizardFinishButton() {
      return showMultipleInstallWizardFinishButton;
   }

   public void setShowMultipleInstallWizardFinishButton(final boolean showMultipleInstallWizardFinishButton) {
      this.showMultipleInstallWizardFinishButton = showMultipleInstallWizardFinishButton;
   }

   public List<SelectItem> getMultipleInstallAvailableApps() {
      return multipleInstallAvailableApps;
   }

   public void setMultipleInstallAvailableApps(final List<SelectItem> multipleInstallAvailableApps) {
      this.multipleInstallAvailableApps = multipleInstallAvailableApps;
   }

   public Long getMultipleInstallSelectedApp() {
      return multipleInstallSelectedApp;
   }

   public void setMultipleInstallSelectedApp(final Long multipleInstallSelectedApp) {
      this.multipleInstallSelectedApp = multipleInstallSelectedApp;
   }

   public long getMultipleInstallFeasibleDeviceCount() {
      return multipleInstallFeasibleDeviceCount;
   }

   public void setMultipleInstallFeasibleDeviceCount(final long multipleInstallFeasibleDeviceCount) {
      this.multipleInstallFeasibleDeviceCount = multipleInstallFeasibleDeviceCount;
   }

   public List<SelectItem> getMultipleInstallAvailableProfiles() {
      return multipleInstallAvailableProfiles;
   }

   public void setMultipleInstallAvailableProfiles(final List<SelectItem> multipleInstallAvailableProfiles) {
      this.multipleInstallAvailableProfiles = multipleInstallAvailableProfiles;
   }

   public Long getMultipleInstallSelectedProfile() {
      return multipleInstallSelectedProfile;
   }

   public void setMultipleInstallSelectedProfile(final Long multipleInstallSelectedProfile) {
      this.multipleInstallSelectedProfile = multipleInstallSelectedProfile;
   }
}
