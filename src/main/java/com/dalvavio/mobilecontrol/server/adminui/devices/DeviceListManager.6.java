package com.dalvavio.mobilecontrol.server.adminui.devices;
import com.dalvavio.mobilecontrol.server.adminui.settings.FilterSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.template.ExtendedDeviceFilterInterface;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerStateFilter;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.device.SSPState;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser_;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.filter.DeviceFilterSettings;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.mdmuser.MdmUserService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Named("deviceListManager")
@ViewScoped
public class DeviceListManager implements TelecomExpenseManagementInterface, ExtendedDeviceFilterInterface, Serializable {

    private static final Logger LOGGER = Logger.getLogger(DeviceListManager.class);

    @Inject
    private SessionInformation sessionInformation;
    
    @Inject
    private FilterSettingsBean filterSettingsBean;
    
    @Inject
    private MdmUserService mdmUserService;
    
    // filter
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
    private List<Long> filterSelectedOsIdsChrome;
    private List<SelectItem> filterSelectableOssChrome;
    private List<Long> filterSelectedDeviceGoupIds;
    private List<SelectItem> filterSelectableDeviceGroupIds;
    private List<ManagementType> filterSelectedManagementTypes;
    private List<SelectItem> filterSelectableManagementTypes;
    private ManagedState filterManagedState;
    private String filterComplianceState;
    private DeviceOwner filterDeviceOwner;
    private EASState filterEasState;
    private NACState filterNacState;
    private ContainerStateFilter filterContainerState;
    private SSPState filterSspState;
    private String filterUserAssignmentState;
    private String filterLastSeenState;
    private String filterCreatedAtDate;
    private String filterPackageName;
    private String filterPackageIdentifier;
    private String filterPackageVersion;
    private boolean filterPackageInstalled;
    private String filterProfileName;
    private String filterProfileVersion;
    private boolean filterProfileInstalled;
    private String filterDevPropKey;
    private String filterDevPropValue;
    private boolean filterDevPropPresent;
    private String filterDevCertExpiry;
    private String filterDevCertIssuer;
    private String filterDevCertSubject;
    
    protected Map<String, DeviceFilterSettings> customDeviceFilterSettings = new HashMap<>();
    protected String filterPresetName;
    
    protected boolean showFilterPresetDeleteDialog;
    protected String filterPresetToDelete;

    protected DeviceFilterSettings dfs;
    
    /**
     * Copies the stored filter settings into the form fields, then drops the dfs reference.
     * Expects filterSettingsBean to return non-null settings with non-null lists, and the
     * selectable-item lists to be filled before this runs; otherwise the isEmpty and forEach calls
     * below throw.
     */
    void initDeviceFilter() {
        LOGGER.debug("initDeviceFilter()");

        dfs = filterSettingsBean.getDeviceFilterSettings();
        
        filterManagedState = dfs.getManagedState();
        // The severity checks come before the plain compliant flag, so a stored severity wins over
        // getCompliant(). If neither is set, filterComplianceState keeps its previous value
        // instead of being cleared.
        if (dfs.getComplianceViolationSeverity() != null && ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_LOW.equals(dfs.getComplianceViolationSeverity())) {
            filterComplianceState = "COMPLIANT_STATE_DTO_LOW";
        } else if (dfs.getComplianceViolationSeverity() != null && ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_MEDIUM.equals(dfs.getComplianceViolationSeverity())) {
            filterComplianceState = "COMPLIANT_STATE_DTO_MEDIUM";
        } else if (dfs.getComplianceViolationSeverity() != null && ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_HIGH.equals(dfs.getComplianceViolationSeverity())) {
            filterComplianceState = "COMPLIANT_STATE_DTO_HIGH";
        } else if (dfs.getCompliant() != null && !dfs.getCompliant()) {
            filterComplianceState = "COMPLIANT_STATE_DTO_FALSE";
        } else if (dfs.getCompliant() != null && dfs.getCompliant()) {
            filterComplianceState = "COMPLIANT_STATE_DTO_TRUE";
        }
        
        filterDeviceOwner = dfs.getDeviceOwner();
        filterEasState = dfs.getEasState();
        filterNacState = dfs.getNacState();
        filterContainerState = dfs.getContainerState();
        filterSspState = dfs.getSspState();

        filterPackageName = dfs.getInstalledAppName();
        filterPackageIdentifier = dfs.getInstalledAppIdentifier();
        filterPackageVersion = dfs.getInstalledAppVersion();
        filterPackageInstalled = dfs.isAppInstalled();
        
        filterProfileName = dfs.getInstalledProfileName();
        filterProfileVersion = dfs.getInstalledProfileVersion();
        filterProfileInstalled = dfs.isProfileInstalled();

        filterDevPropKey = dfs.getDevicePropertyKey();
        filterDevPropValue = dfs.getDevicePropertyValue();
        filterDevPropPresent = dfs.isDevicePropertyPresent();
        
        filterDevCertExpiry = dfs.getDeviceCertificateExpiry();
        filterDevCertIssuer = dfs.getDeviceCertificateIssuer();
        filterDevCertSubject = dfs.getDeviceCertificateSubject();

        filterSelectedOsIdsAndroid = dfs.getOssAndroid();
        filterSelectedOsIdsWp8 = dfs.getOssWp8();
        filterSelectedOsIdsWd = dfs.getOssWinDesk();
        filterSelectedOsIdsIos = dfs.getOssIos();
        filterSelectedOsIdsMacOs = dfs.getOssMacOs();
        filterSelectedOsIdsChrome = dfs.getOssChrome();
        
        filterSelectedDeviceGoupIds = dfs.getDeviceGroups();
        
        filterSelectedManagementTypes = dfs.getManagementTypes();
        
        // if no os ids for any platform are selected by user, select all to work as "no filter"
        if (filterSelectedOsIdsAndroid.isEmpty()
                && filterSelectedOsIdsWp8.isEmpty()
                && filterSelectedOsIdsWd.isEmpty()
                && filterSelectedOsIdsIos.isEmpty()
                && filterSelectedOsIdsMacOs.isEmpty()
                && filterSelectedOsIdsChrome.isEmpty()) {

            // The selected lists are the same objects the settings returned, so adding to them
            // here also changes those lists. The casts assume every SelectItem value is a Long.
            filterSelectableOssAndroid.forEach(os -> filterSelectedOsIdsAndroid.add((Long) os.getValue()));
            filterSelectableOssWp8.forEach(os -> filterSelectedOsIdsWp8.add((Long) os.getValue()));
            filterSelectableOssWd.forEach(os -> filterSelectedOsIdsWd.add((Long) os.getValue()));
            filterSelectableOssIos.forEach(os -> filterSelectedOsIdsIos.add((Long) os.getValue()));
            filterSelectableOssMacOs.forEach(os -> filterSelectedOsIdsMacOs.add((Long) os.getValue()));
            filterSelectableOssChrome.forEach(os -> filterSelectedOsIdsChrome.add((Long) os.getValue()));
        }
        
        // if no device group ids are selected by user, select all to work as "no filter"
        if (filterSelectedDeviceGoupIds.isEmpty()) {
            filterSelectableDeviceGroupIds.forEach(devGrp -> filterSelectedDeviceGoupIds.add((Long) devGrp.getValue()));
        }
        
        // if no management types are selected by user, select all to work as "no filter"
        if (filterSelectedManagementTypes.isEmpty()) {
            filterSelectableManagementTypes.forEach(mt -> filterSelectedManagementTypes.add((ManagementType) mt.getValue()));
        }
        
        // The settings are not kept after loading, so a later save or filter has to rebuild them
        // from the form.
        dfs = null;
    }

    
    /**
     * Nulls the single-value filters, sets text filters to empty and the installed or present
     * flags to true, then marks every selectable OS, device group and management type. The
     * selected lists are appended to rather than replaced, so ids already selected show up twice.
     */
    @Override
    public void onResetFilter() {
        LOGGER.debug("onResetFilter()");

        filterManagedState = null;
        filterComplianceState = null;
        filterDeviceOwner = null;
        filterEasState = null;
        filterNacState = null;
        filterContainerState = null;
        filterSspState = null;
        
        filterPackageName = "";
        filterPackageIdentifier = "";
        filterPackageVersion = "";
        filterPackageInstalled = true;
        
        filterProfileName = "";
        filterProfileVersion = "";
        filterProfileInstalled = true;
        
        filterDevPropKey = "";
        filterDevPropValue = "";
        filterDevPropPresent = true;

        filterUserAssignmentState = "";
        filterLastSeenState = "";
        filterCreatedAtDate = "";

        filterDevCertExpiry = "";
        filterDevCertIssuer = "";
        filterDevCertSubject = "";

        filterPresetName = "";
        
        for (SelectItem os : filterSelectableOssAndroid) {
            filterSelectedOsIdsAndroid.add((Long) os.getValue());
        }
        for (SelectItem os : filterSelectableOssWp8) {
            filterSelectedOsIdsWp8.add((Long) os.getValue());
        }
        for (SelectItem os : filterSelectableOssWd) {
            filterSelectedOsIdsWd.add((Long) os.getValue());
        }
        for (SelectItem os : filterSelectableOssIos) {
            filterSelectedOsIdsIos.add((Long) os.getValue());
        }
        for (SelectItem os : filterSelectableOssMacOs) {
            filterSelectedOsIdsMacOs.add((Long) os.getValue());
        }
        for (SelectItem os : filterSelectableOssChrome) {
            filterSelectedOsIdsChrome.add((Long) os.getValue());
        }
        
        
        for (SelectItem devGrp : filterSelectableDeviceGroupIds) {
            filterSelectedDeviceGoupIds.add((Long) devGrp.getValue());
        }
        
        for (SelectItem mt : filterSelectableManagementTypes) {
            filterSelectedManagementTypes.add((ManagementType) mt.getValue());
        }

        // Clears the filter held in the session bean, so the list no longer applies a device
        // filter.
        filterSettingsBean.setDeviceFilterActive(false);
        filterSettingsBean.setDeviceFilterSettings(null);
        
        dfs = null;
    }
    
    
    /**
     * Stores a list that has every option selected as an empty list, the same "no filter" form
     * that initDeviceFilter expands again on load. Expects dfs to be set already.
     */
    protected void prepareDeviceFilterSettingsForSave() {
        
        clearListIfAllItemsContained(dfs.getDeviceGroups(), filterSelectableDeviceGroupIds);
        
        clearListIfAllItemsContained(dfs.getManagementTypes(), filterSelectableManagementTypes);
    }
    
    /**
     * Only the sizes are compared, not the items. For example, 4 selected groups out of 4
     * selectable groups clears the list, while 3 out of 4 keeps it. Duplicates in the selection
     * can make the sizes match without every item being present.
     */
    protected void clearListIfAllItemsContained(List<?> listToClear, List<SelectItem> listToCompare) {
        if (listToClear.size() == listToCompare.size()) {
            listToClear.clear();
        }
    }
    
    /**
     * Save the current filter settings as a preset with given name.
     */
    @Override
    public void onSaveFilter() {
        
        // A blank name puts a required-field error on the preset name input and nothing is saved.
        if (StringUtils.isBlank(filterPresetName)) {
            Utilities.addErrorToComponent("listDevicesForm:deviceDataTable:filterPresetName", 
                    "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED", 
                    FacesMessage.SEVERITY_ERROR);
            
            return;
        }
        
        // always recreate settings to get any changes from form, 
        // even if nothing was set off the filter is Active state
        createDeviceFilterSettings();
        prepareDeviceFilterSettingsForSave();
        
        // An existing preset with the same name is replaced. The whole map is then written as JSON
        // into the user's "extended_filter_presets" property.
        customDeviceFilterSettings.put(filterPresetName, dfs);
        
        String filterPresets = JSONTools.toJsonString(this.customDeviceFilterSettings);
        // Reloads the user with its properties before setting the value, so the write goes into a
        // current entity.
        MdmUser user = mdmUserService.get(sessionInformation.getLoggedInUserId(), MdmUser_.mdmUserProperties);
        user.setProperty("extended_filter_presets", filterPresets);
        
        // store filter presets for logged in user
        mdmUserService.save(user);
        
        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
    }
    
    
    /**
     * Only remembers the key and opens the confirm dialog. The real removal happens in
     * onDeleteFilterSettingsPresetConfirmed.
     */
    public void onDeleteFilterSettingsPreset(String key) {
        this.filterPresetToDelete = key;
        this.showFilterPresetDeleteDialog = true;
    }
    
    /**
     * Replaces the lists with new empty ones instead of clearing them, so lists shared with the
     * settings stay as they were.
     */
    public void deselectAllOss() {
        filterSelectedOsIdsAndroid = new ArrayList<>(); 
        filterSelectedOsIdsWp8 = new ArrayList<>();
        filterSelectedOsIdsWd = new ArrayList<>();
        filterSelectedOsIdsIos = new ArrayList<>();
        filterSelectedOsIdsMacOs = new ArrayList<>();
        filterSelectedOsIdsMacOs = new ArrayList<>();
        filterSelectedOsIdsChrome = new ArrayList<>();
    }
    
    /**
     * Builds new lists and fills each one with every selectable value, so no duplicates come from
     * an earlier selection.
     */
    public void selectAllOss() {
        filterSelectedOsIdsAndroid = new ArrayList<>(); 
        filterSelectedOsIdsWp8 = new ArrayList<>();
        filterSelectedOsIdsWd = new ArrayList<>();
        filterSelectedOsIdsIos = new ArrayList<>();
        filterSelectedOsIdsMacOs = new ArrayList<>();
        filterSelectedOsIdsMacOs = new ArrayList<>();
        filterSelectedOsIdsChrome = new ArrayList<>();

        for (SelectItem os : filterSelectableOssAndroid) {
            filterSelectedOsIdsAndroid.add((Long) os.getValue());
        }
        for (SelectItem os : filterSelectableOssWp8) {
            filterSelectedOsIdsWp8.add((Long) os.getValue());
        }
        for (SelectItem os : filterSelectableOssWd) {
            filterSelectedOsIdsWd.add((Long) os.getValue());
        }
        for (SelectItem os : filterSelectableOssIos) {
            filterSelectedOsIdsIos.add((Long) os.getValue());
        }
        for (SelectItem os : filterSelectableOssMacOs) {
            filterSelectedOsIdsMacOs.add((Long) os.getValue());
        }
        for (SelectItem os : filterSelectableOssChrome) {
            filterSelectedOsIdsChrome.add((Long) os.getValue());
        }
    }

    
    /**
     * Removing a key that is not present leaves the map as it was, but the map is still saved and
     * the deleted message still shows.
     */
    public void onDeleteFilterSettingsPresetConfirmed() {
            
        this.customDeviceFilterSettings.remove(filterPresetToDelete);
        String filterPresets = JSONTools.toJsonString(customDeviceFilterSettings);
        MdmUser user = mdmUserService.get(sessionInformation.getLoggedInUserId(), MdmUser_.mdmUserProperties);
        user.setProperty("extended_filter_presets", filterPresets);
        
        // store filter presets for logged in user
        mdmUserService.save(user);
        
        this.filterPresetToDelete = "";
        this.showFilterPresetDeleteDialog = false;
        
        Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_INFO);
    }

    
    public void onCancelDeleteFilterSettingsPreset() {
        this.filterPresetToDelete = "";
        this.showFilterPresetDeleteDialog = false;
    }
    
    
    /**
     * An unknown key leaves dfs null and the form unchanged, but the preset name is still set to
     * the key, so a later save writes under that name.
     */
    public void onLoadFilterPreset(String key) {
        this.dfs = this.customDeviceFilterSettings.get(key);

        if (this.dfs != null)
            recreateFilterSettings();
        
        this.filterPresetName = key;
    }
    
    /**
     * Collect the filter settings from the selection form and filter accordingly.
     */
    @Override
    public void onFilterDevices() {
        
        LOGGER.debug("onFilterDevices()");
        
        // Returns whether any filter value was set. The settings built here are handed to the
        // session bean even when nothing was set, and are then removed below.
        boolean extendedFilterActive = createDeviceFilterSettings();
        
        filterSettingsBean.setDeviceFilterActive(extendedFilterActive);
        filterSettingsBean.setDeviceFilterSettings(dfs);
        
        // remove extended filter settings bean property form session if nothing was set
        if (!extendedFilterActive) {
            filterSettingsBean.setDeviceFilterSettings(null);
            dfs = null;
        }
    }



}
