package com.dalvavio.mobilecontrol.server.adminui.devices;
import com.dalvavio.mobilecontrol.server.adminui.settings.FilterSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.template.ExtendedDeviceFilterInterface;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerStateFilter;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.device.SSPState;
import com.dalvavio.mobilecontrol.server.commons.tools.filter.DeviceFilterSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * View-scoped JSF bean that holds the device list filter state and converts it to and from
 * DeviceFilterSettings. It is Serializable so it can live in the view state.
 */
@Named(value = "deviceListManager")
@ViewScoped
public class DeviceListManager implements TelecomExpenseManagementInterface, ExtendedDeviceFilterInterface, Serializable {

  @Inject
  private FilterSettingsBean filterSettingsBean;

  @Inject
  private UserBean userBean;

  /**
   * For each platform, the selected OS ids are a subset of the Long values of the matching
   * selectable items. When the two sizes are equal, the selection means "all".
   */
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

  /**
   * Device group ids, held the same way as the OS ids.
   */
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

  // contains app name
  private String filterPackageName;
  private String filterPackageIdentifier;
  private String filterPackageVersion;
  private boolean filterPackageInstalled;

  // profile filter params
  private String filterProfileName;
  private String filterProfileVersion;
  private boolean filterProfileInstalled;

  // device property filter parameters
  private String filterDevPropKey;
  private String filterDevPropValue;
  private boolean filterDevPropPresent;

  // device certificate filter parameters
  private String filterDevCertExpiry;
  private String filterDevCertIssuer;
  private String filterDevCertSubject;

  protected DeviceFilterSettings dfs;

  /**
   * Rebuilds every UI filter field from the stored settings in dfs and records on
   * filterSettingsBean whether anything narrows the device list. dfs and all filterSelectable*
   * lists must be non-null before the call. Each field is reset first, so values from an earlier
   * call never survive.
   */
  protected void recreateFilterSettings() {

    boolean extendedFilterActive = false;

    filterSelectedOsIdsAndroid = new ArrayList<>();
    filterSelectedOsIdsWp8 = new ArrayList<>();
    filterSelectedOsIdsWd = new ArrayList<>();
    filterSelectedOsIdsIos = new ArrayList<>();
    filterSelectedOsIdsChrome = new ArrayList<>();
    filterSelectedOsIdsMacOs = new ArrayList<>();
    filterSelectedDeviceGoupIds = new ArrayList<>();
    filterSelectedManagementTypes = new ArrayList<>();

    if (this.dfs.isAndroidAvailable()) {

      this.filterSelectedOsIdsAndroid = this.dfs.getOssAndroid();
    }

    if (this.dfs.isIosAvailable()) {

      this.filterSelectedOsIdsIos = this.dfs.getOssIos();
    }

    if (this.dfs.isWpAvailable()) {

      this.filterSelectedOsIdsWp8 = this.dfs.getOssWp8();
    }

    if (this.dfs.isWdAvailable()) {

      this.filterSelectedOsIdsWd = this.dfs.getOssWinDesk();
    }

    if (this.dfs.isChromeAvailable()) {

      this.filterSelectedOsIdsChrome = this.dfs.getOssChrome();
    }

    if (this.dfs.isMacosAvailable()) {

      this.filterSelectedOsIdsMacOs = this.dfs.getOssMacOs();
    }

    // if nothing is selected, all available OSs are selected
    if ( Utilities.allCollectionsEmpty(
        this.filterSelectedOsIdsAndroid,
        this.filterSelectedOsIdsWp8,
        this.filterSelectedOsIdsWd,
        this.filterSelectedOsIdsIos,
        this.filterSelectedOsIdsMacOs,
        this.filterSelectedOsIdsChrome ) ) {

      // Every selectable OS item must carry a Long value. Any other type throws
      // ClassCastException, and a null value fails when it is unboxed by mapToLong.
      ToLongFunction<SelectItem> mapper = item -> (Long) item.getValue();

      this.filterSelectedOsIdsAndroid = this.filterSelectableOssAndroid.stream().mapToLong(mapper).boxed().collect(Collectors.toList());
      this.filterSelectedOsIdsWp8 = this.filterSelectableOssWp8.stream().mapToLong(mapper).boxed().collect(Collectors.toList());
      this.filterSelectedOsIdsWd = this.filterSelectableOssWd.stream().mapToLong(mapper).boxed().collect(Collectors.toList());
      this.filterSelectedOsIdsIos = this.filterSelectableOssIos.stream().mapToLong(mapper).boxed().collect(Collectors.toList());
      this.filterSelectedOsIdsMacOs = this.filterSelectableOssMacOs.stream().mapToLong(mapper).boxed().collect(Collectors.toList());
      this.filterSelectedOsIdsChrome = this.filterSelectableOssChrome.stream().mapToLong(mapper).boxed().collect(Collectors.toList());

    } else {

      // Any stored OS choice marks the filter active, even one that happens to cover every
      // selectable OS.
      extendedFilterActive = true;
    }

    // remove invalid device group ids
    final List<Long> selectableDeviceGroupIds = this.filterSelectableDeviceGroupIds.stream()
        .map(sItem -> (Long) sItem.getValue())
        .collect(Collectors.toList());

    // Stored group ids that are no longer selectable are dropped. For example, stored [3, 7, 9]
    // against selectable {3, 7, 8, 10} keeps [3, 7], and since 2 < 4 the filter counts as active.
    List<Long> existingDeviceGroupIds = this.dfs.getDeviceGroups().stream()
        .filter(dgId -> selectableDeviceGroupIds.contains(dgId))
        .collect(Collectors.toList());


    if ( CollectionUtils.isNotEmpty(existingDeviceGroupIds) ) {

      this.filterSelectedDeviceGoupIds = existingDeviceGroupIds;

      if ( existingDeviceGroupIds.size() < this.filterSelectableDeviceGroupIds.size() ) {
        extendedFilterActive = true;
      }

    } else {

      // No stored id is still valid, so every selectable group is selected and the filter is not
      // marked active for groups.
      this.filterSelectableDeviceGroupIds.forEach(devGrp -> this.filterSelectedDeviceGoupIds.add( (Long) devGrp.getValue() ) );
    }

    if ( CollectionUtils.isNotEmpty( this.dfs.getManagementTypes() ) ) {
      this.dfs.getManagementTypes().forEach(i -> this.filterSelectedManagementTypes.add(i));

      if ( this.dfs.getManagementTypes().size() < this.filterSelectableManagementTypes.size() ) {
        extendedFilterActive = true;
      }

    } else {
      this.filterSelectedManagementTypes = this.filterSelectableManagementTypes.stream()
          .map(entry -> (ManagementType) entry.getValue())
          .collect(Collectors.toList());

      // The full list is written back into dfs so that dfs and the UI agree on "all management
      // types".
      this.dfs.setManagementTypes(this.filterSelectedManagementTypes);
    }

    // managed
    this.filterManagedState = null;

    if ( this.dfs.getManagedState() != null ) {
      this.filterManagedState = this.dfs.getManagedState();
      extendedFilterActive = true;
    }

    // complianceState
    this.filterComplianceState = null;

    if ( this.dfs.getCompliant() != null || this.dfs.getComplianceViolationSeverity() != null ) {

      if ( this.dfs.getCompliant() != null ) {
        if (this.dfs.getCompliant()) {
          // These string keys must stay identical to the ones matched in
          // createDeviceFilterSettings, or the state will not round-trip.
          this.filterComplianceState = "COMPLIANT_STATE_DTO_TRUE"; // COMPLIANT
        } else {
          this.filterComplianceState = "COMPLIANT_STATE_DTO_FALSE"; // NON_COMPLIANT
        }
      }

      // This check runs after the compliant flag, so when both are stored the severity key
      // overwrites the COMPLIANT/NON_COMPLIANT key.
      if ( this.dfs.getComplianceViolationSeverity() != null ) {

        if ( ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_LOW.equals( this.dfs.getComplianceViolationSeverity() ) ) {
          this.filterComplianceState = "COMPLIANT_STATE_DTO_LOW";
        }

        if ( ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_MEDIUM.equals( this.dfs.getComplianceViolationSeverity() ) ) {
          this.filterComplianceState = "COMPLIANT_STATE_DTO_MEDIUM";
        }

        if ( ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_HIGH.equals( this.dfs.getComplianceViolationSeverity() ) ) {
          this.filterComplianceState = "COMPLIANT_STATE_DTO_HIGH";
        }
      }

      extendedFilterActive = true;
    }

    this.filterDeviceOwner = null;
    if ( this.dfs.getDeviceOwner() != null ) {
      this.filterDeviceOwner = this.dfs.getDeviceOwner();
      extendedFilterActive = true;
    }

    this.filterPackageName = "";
    if ( StringUtils.isNotBlank( this.dfs.getInstalledAppName() ) ) {
      this.filterPackageName = this.dfs.getInstalledAppName();
      extendedFilterActive = true;
    }

    this.filterEasState = null;
    if ( this.dfs.getEasState() != null ) {
      this.filterEasState = this.dfs.getEasState();
      extendedFilterActive = true;
    }

    this.filterNacState = null;
    if ( this.dfs.getNacState() != null ) {
      this.filterNacState = this.dfs.getNacState();
      extendedFilterActive = true;
    }

    this.filterContainerState = null;
    if ( this.dfs.getContainerState() != null ) {
      this.filterContainerState = this.dfs.getContainerState();
      extendedFilterActive = true;
    }

    this.filterSspState = null;
    if ( this.dfs.getSspState() != null ) {
      this.filterSspState = this.dfs.getSspState();
      extendedFilterActive = true;
    }

    this.filterPackageIdentifier = "";
    if ( StringUtils.isNotBlank( this.dfs.getInstalledAppIdentifier() ) ) {
      this.filterPackageIdentifier = this.dfs.getInstalledAppIdentifier();
      extendedFilterActive = true;
    }

    this.filterPackageVersion = "";
    if ( StringUtils.isNotBlank( this.dfs.getInstalledAppVersion() ) ) {
      this.filterPackageVersion = this.dfs.getInstalledAppVersion();
      extendedFilterActive = true;
    }

    // The installed/present booleans are always copied and never mark the filter active on their
    // own; only the non-blank name, version or key fields do.
    this.filterPackageInstalled = this.dfs.isAppInstalled();

    this.filterProfileName = "";
    if ( StringUtils.isNotBlank( this.dfs.getInstalledProfileName() ) ) {
      this.filterProfileName = this.dfs.getInstalledProfileName();
      extendedFilterActive = true;
    }

    this.filterProfileVersion = "";
    if ( StringUtils.isNotBlank( this.dfs.getInstalledProfileVersion() ) ) {
      this.filterProfileVersion = this.dfs.getInstalledProfileVersion();
      extendedFilterActive = true;
    }

    this.filterProfileInstalled = this.dfs.isProfileInstalled();

    this.filterDevPropKey = "";
    if ( StringUtils.isNotBlank( this.dfs.getDevicePropertyKey() ) ) {
      this.filterDevPropKey = this.dfs.getDevicePropertyKey();
      extendedFilterActive = true;
    }

    this.filterDevPropValue = "";
    if ( StringUtils.isNotBlank( this.dfs.getDevicePropertyValue() ) ) {
      this.filterDevPropValue = this.dfs.getDevicePropertyValue();
      extendedFilterActive = true;
    }

    this.filterDevPropPresent = this.dfs.isDevicePropertyPresent();

    this.filterCreatedAtDate = "";
    if ( StringUtils.isNotBlank( this.dfs.getCreatedAt() ) ) {
      this.filterCreatedAtDate = this.dfs.getCreatedAt();
      extendedFilterActive = true;
    }

    this.filterUserAssignmentState = "";
    if ( StringUtils.isNotBlank( this.dfs.getUserAssignment() ) ) {
      this.filterUserAssignmentState = this.dfs.getUserAssignment();
      extendedFilterActive = true;
    }

    this.filterLastSeenState = "";
    if ( StringUtils.isNotBlank( this.dfs.getLastSeen() ) ) {
      this.filterLastSeenState = this.dfs.getLastSeen();
      extendedFilterActive = true;
    }

    this.filterDevCertExpiry = "";
    if ( StringUtils.isNotBlank( this.dfs.getDeviceCertificateExpiry() ) ) {
      this.filterDevCertExpiry = this.dfs.getDeviceCertificateExpiry();
      extendedFilterActive = true;
    }

    this.filterDevCertIssuer = "";
    if ( StringUtils.isNotBlank( this.dfs.getDeviceCertificateIssuer() ) ) {
      this.filterDevCertIssuer = this.dfs.getDeviceCertificateIssuer();
      extendedFilterActive = true;
    }


    this.filterDevCertSubject = "";
    if ( StringUtils.isNotBlank( this.dfs.getDeviceCertificateSubject() ) ) {
      this.filterDevCertSubject = this.dfs.getDeviceCertificateSubject();
      extendedFilterActive = true;
    }

    // Publishes the settings and the active flag to the shared filter bean, so other views see the
    // same filter.
    this.filterSettingsBean.setDeviceFilterSettings( this.dfs );
    this.filterSettingsBean.setDeviceFilterActive( extendedFilterActive );

  }

  /**
   * Builds a fresh DeviceFilterSettings from the current UI fields, replacing the previous dfs,
   * and returns whether any criterion narrows the list. Unlike recreateFilterSettings, it does not
   * publish to filterSettingsBean. All filterSelected* and filterSelectable* lists must be
   * non-null.
   */
  protected boolean createDeviceFilterSettings() {

    boolean extendedFilterActive = false;

    // Only the platforms enabled for the current user are passed in.
    this.dfs = new DeviceFilterSettings(
  		this.userBean.isPlatformAndroidActive(),
  		this.userBean.isPlatformIosActive(),
    	this.userBean.isPlatformMacOsActive(),
  	  this.userBean.isPlatformWindowsPhoneActive(),
  	  this.userBean.isPlatformWindowsDesktopActive(),
  	  this.userBean.isPlatformChromeActive() );

    // set (partial) OS IDs
    if ( this.filterSelectedOsIdsAndroid.size() != this.filterSelectableOssAndroid.size() ||
         this.filterSelectedOsIdsWp8.size()    != this.filterSelectableOssWp8.size()     ||
    	   this.filterSelectedOsIdsWd.size()     != this.filterSelectableOssWd.size()      ||
    	   this.filterSelectedOsIdsIos.size()    != this.filterSelectableOssIos.size()     ||
      	 this.filterSelectedOsIdsMacOs.size()  != this.filterSelectableOssMacOs.size()   ||
    	   this.filterSelectedOsIdsChrome.size() != this.filterSelectableOssChrome.size() ) {

      // OS lists are written only when some platform's selection size differs from its selectable
      // size. When every size matches, that means "all", and dfs keeps what the constructor set.
      // For example, 2 of 5 Android versions selected triggers this branch.
      this.dfs.setOssAndroid(    this.filterSelectedOsIdsAndroid );
      this.dfs.setOssWp8(        this.filterSelectedOsIdsWp8 );
      this.dfs.setOssWinDesk(    this.filterSelectedOsIdsWd );
      this.dfs.setOssIos(        this.filterSelectedOsIdsIos );
      this.dfs.setOssMacOs(      this.filterSelectedOsIdsMacOs );
      this.dfs.setOssChrome(     this.filterSelectedOsIdsChrome );


      // add all available OSs if nothing is selected
      if ( this.filterSelectedOsIdsAndroid.isEmpty() &&
           this.filterSelectedOsIdsWp8.isEmpty()     &&
           this.filterSelectedOsIdsWd.isEmpty()      &&
           this.filterSelectedOsIdsIos.isEmpty()     &&
           this.filterSelectedOsIdsMacOs.isEmpty()   &&
           this.filterSelectedOsIdsChrome.isEmpty() ) {

        ToLongFunction<SelectItem> mapper = item -> (Long) item.getValue();

        // An empty selection on every platform is treated as "all selectable OSs", and the filter
        // is not marked active.
        this.dfs.setOssAndroid(this.filterSelectableOssAndroid.stream().mapToLong(mapper).boxed().collect(Collectors.toList()));
        this.dfs.setOssWp8(this.filterSelectableOssWp8.stream().mapToLong(mapper).boxed().collect(Collectors.toList()));
        this.dfs.setOssWinDesk(this.filterSelectableOssWd.stream().mapToLong(mapper).boxed().collect(Collectors.toList()));
        this.dfs.setOssIos(this.filterSelectableOssIos.stream().mapToLong(mapper).boxed().collect(Collectors.toList()));
        this.dfs.setOssMacOs(this.filterSelectableOssMacOs.stream().mapToLong(mapper).boxed().collect(Collectors.toList()));
        this.dfs.setOssChrome(this.filterSelectableOssChrome.stream().mapToLong(mapper).boxed().collect(Collectors.toList()));

      } else {

        // Reached when some platforms have partial selections. Even so, a platform left empty is
        // stored as an empty list.
        extendedFilterActive = true;
      }


    }

    // set device group ids
    if ( CollectionUtils.isNotEmpty( this.filterSelectedDeviceGoupIds ) ) {
      // The list is handed to dfs as is, so later edits to the UI selection also affect dfs.
      this.dfs.setDeviceGroups( this.filterSelectedDeviceGoupIds );

      if ( this.filterSelectedDeviceGoupIds.size() < this.filterSelectableDeviceGroupIds.size() ) {
        extendedFilterActive = true;
      }

    } else {
      // add all device groups
      this.filterSelectableDeviceGroupIds.forEach(devGrp -> this.filterSelectedDeviceGoupIds.add( (Long) devGrp.getValue() ) );
    }

    if ( CollectionUtils.isNotEmpty( this.filterSelectedManagementTypes ) ) {
      this.dfs.setManagementTypes(this.filterSelectedManagementTypes);

      if ( this.filterSelectedManagementTypes.size() < this.filterSelectableManagementTypes.size() ) {
        extendedFilterActive = true;
      }

    } else {
      // add all available management types
      this.filterSelectableManagementTypes.forEach(mt -> this.filterSelectedManagementTypes.add( (ManagementType) mt.getValue() ) );
    }

    // managed
    if ( this.filterManagedState != null ) {
      this.dfs.setManagedState(this.filterManagedState);
      extendedFilterActive = true;
    }

    // compliant
    if ( this.filterComplianceState != null ) {

      // Both criteria are cleared first so that at most one compliance criterion is set. A key
      // that matches none of the branches leaves both null, and the filter is not marked active.
      this.dfs.setCompliant(null);
      this.dfs.setComplianceViolationSeverity(null);

      if ( "COMPLIANT_STATE_DTO_TRUE".equals( this.filterComplianceState ) ) {
        this.dfs.setCompliant(true);

      } else if ( "COMPLIANT_STATE_DTO_FALSE".equals( this.filterComplianceState ) ) {
        this.dfs.setCompliant(false);

      } else if ( "COMPLIANT_STATE_DTO_LOW".equals( this.filterComplianceState ) ) {
        this.dfs.setComplianceViolationSeverity( ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_LOW );

      } else if ( "COMPLIANT_STATE_DTO_MEDIUM".equals( this.filterComplianceState ) ) {
        this.dfs.setComplianceViolationSeverity( ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_MEDIUM );

      } else if ( "COMPLIANT_STATE_DTO_HIGH".equals( this.filterComplianceState ) ) {
        this.dfs.setComplianceViolationSeverity( ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_HIGH );
      }

      // The filter counts as active only if one of the known keys set a criterion.
      if (this.dfs.getCompliant() != null || this.dfs.getComplianceViolationSeverity() != null) {
        extendedFilterActive = true;
      }
    }

    if ( this.filterDeviceOwner != null ) {
      this.dfs.setDeviceOwner( this.filterDeviceOwner );
      extendedFilterActive = true;
    }

    if ( StringUtils.isNotBlank( this.filterPackageName ) ) {
      this.dfs.setInstalledAppName( this.filterPackageName );
      extendedFilterActive = true;
    }

    if ( this.filterEasState != null ) {
      this.dfs.setEasState( this.filterEasState );
      extendedFilterActive = true;
    }

    if ( this.filterNacState != null ) {
      this.dfs.setNacState( this.filterNacState );
      extendedFilterActive = true;
    }

    if ( this.filterContainerState != null ) {
      this.dfs.setContainerState( this.filterContainerState );
      extendedFilterActive = true;
    }

    if ( this.filterSspState != null ) {
      this.dfs.setSspState( this.filterSspState );
      extendedFilterActive = true;
    }

    if ( StringUtils.isNotBlank( this.filterPackageIdentifier ) ) {
      this.dfs.setInstalledAppIdentifier( this.filterPackageIdentifier );
      extendedFilterActive = true;
    }

    if ( StringUtils.isNotBlank( this.filterPackageVersion ) ) {
      this.dfs.setInstalledAppVersion( this.filterPackageVersion );
      extendedFilterActive = true;
    }

    // The installed flag is always passed on but does not count as an active filter by itself.
    this.dfs.setAppInstalled(this.filterPackageInstalled);

    // profiles
    if ( StringUtils.isNotBlank( this.filterProfileName ) ) {
      this.dfs.setInstalledProfileName( this.filterProfileName );
      extendedFilterActive = true;
    }

    if ( StringUtils.isNotBlank( this.filterProfileVersion ) ) {
      this.dfs.setInstalledProfileVersion( this.filterProfileVersion );
      extendedFilterActive = true;
    }

    // The profile flag is always passed on but does not count as an active filter by itself.
    this.dfs.setProfileInstalled(this.filterProfileInstalled);

    // device property
    if ( StringUtils.isNotBlank( this.filterDevPropKey ) ) {
      this.dfs.setDevicePropertyKey( this.filterDevPropKey );
      extendedFilterActive = true;
    }

    if ( StringUtils.isNotBlank( this.filterDevPropValue ) ) {
      this.dfs.setDevicePropertyValue( this.filterDevPropValue );
      extendedFilterActive = true;
    }

    // The property-present flag is always passed on but does not count as an active filter by
    // itself.
    this.dfs.setDevicePropertyPresent(this.filterDevPropPresent);

    // device created at
    if ( StringUtils.isNotBlank( this.filterCreatedAtDate ) ) {
      this.dfs.setCreatedAt( this.filterCreatedAtDate );
      extendedFilterActive = true;
    }

    // user assignment
    if ( StringUtils.isNotBlank( this.filterUserAssignmentState ) ) {
      this.dfs.setUserAssignment( this.filterUserAssignmentState );
      extendedFilterActive = true;
    }

    // device last seen
    if ( StringUtils.isNotBlank( this.filterLastSeenState ) ) {
      this.dfs.setLastSeen( this.filterLastSeenState );
      extendedFilterActive = true;
    }

    // device certificate properties

    if ( StringUtils.isNotBlank( this.filterDevCertExpiry ) ) {
      this.dfs.setDeviceCertificateExpiry( this.filterDevCertExpiry );
      extendedFilterActive = true;
    }

    if ( StringUtils.isNotBlank( this.filterDevCertIssuer ) ) {
      this.dfs.setDeviceCertificateIssuer( this.filterDevCertIssuer );
      extendedFilterActive = true;
    }

    if ( StringUtils.isNotBlank( this.filterDevCertSubject ) ) {
      this.dfs.setDeviceCertificateSubject( this.filterDevCertSubject );
      extendedFilterActive = true;
    }

    return extendedFilterActive;
  }

}
