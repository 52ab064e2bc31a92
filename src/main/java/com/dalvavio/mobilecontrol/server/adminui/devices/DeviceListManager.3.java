package com.dalvavio.mobilecontrol.server.adminui.devices;
import static javax.faces.application.FacesMessage.SEVERITY_ERROR;
import static javax.faces.application.FacesMessage.SEVERITY_INFO;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.template.ExtendedDeviceFilterInterface;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.ServerToken;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceMappingDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.devicegroup.DeviceGroupService;
import com.dalvavio.mobilecontrol.server.session.service.user.cloud.CloudUserService;
import com.dalvavio.mobilecontrol.server.session.service.user.external.ExternalUserService;

import java.io.Serializable;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.model.chart.BarChartModel;
import org.primefaces.model.chart.ChartSeries;

@Named("deviceListManager")
@ViewScoped
public class DeviceListManager implements TelecomExpenseManagementInterface, ExtendedDeviceFilterInterface,
    Serializable {

  private static final Logger LOGGER = Logger.getLogger(DeviceListManager.class);

  private BarChartModel centralDevicesSeenBarModel;

  @Inject
  private DeviceService deviceService;

  @Inject
  private DeviceGroupService deviceGroupService;

  @Inject
  private SessionInformation sessionInformation;

  @Inject
  private MdmSystemConfiguration mdmSystemConfig;

  @Inject
  private UserBean userBean;

  @Inject
  private SystemProperties systemProperties;

  @Inject
  private FacesContextService facesContextService;

  @Inject
  private CloudUserService cloudUserService;

  @Inject
  private ExternalUserService externalUserService;

  @Inject
  protected CentralExportDAO centralExportDAO;

  @Inject
  protected CentralExportDeviceMappingDAO centralExportDeviceMappingDAO;

  protected List<Device> selectedDevices = new ArrayList<>();

  private List<SelectItem> selectableDeviceGroups;

  // for change device group dialog and delete device dialog
  private Device tmpDevice;
  // for change device group dialog
  private Long tmpDeviceGroup;

  protected Customer customer;

  // for delete single or multiple devices dialog
  protected boolean showMultipleDeleteDialog = false;
  protected List<Device> multipleDeleteManagedDevices = new ArrayList<>();
  protected List<Device> multipleDeleteUnmanagedDevices = new ArrayList<>();
  protected List<SelectItem> selectableMultipleDeleteOptions;
  protected String selectedMultipleDeleteOption = "deleteAll";
  protected String multipleDeleteMessage;
  protected boolean extendedMultipleDelete = false;

  // for change device group dialog
  private boolean showMultipleGroupChangeDialog = false;

  // for delete single or multiple devices dialog:
  private boolean multipleDelete = false;

  // true if a readable Apple DEP server token is stored for the customer, false otherwise
  boolean appleDepAvailable;

  protected String ldapMode;

  boolean fromUser;

  protected boolean runningInCloudMode;

  protected String dialogNote;

  protected void createCentralDevicesSeenBarModel() {
    final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.");
    final ChartSeries seenDevices = new ChartSeries();
    final Long customerId = customer.getCustomerId();
    // The day boundaries use the system default zone, so the chart buckets follow the server's
    // midnight, not the viewing user's.
    final ZonedDateTime todayMidnight = ZonedDateTime.now().toLocalDate().atStartOfDay(ZoneId.systemDefault());

    // Eight buckets: seven full days, each from its midnight to the next midnight, labelled with
    // the start day as "dd.MM.", e.g. a bucket starting 03.05. counts inserts from 03.05. 00:00 up
    // to 04.05. 00:00.
    seenDevices.set(todayMidnight.minusDays(7).format(formatter),
        centralExportDeviceMappingDAO.countMigratedDevicesByInsertDate(todayMidnight.minusDays(7),
            todayMidnight.minusDays(6), customerId));
    seenDevices.set(todayMidnight.minusDays(6).format(formatter),
        centralExportDeviceMappingDAO.countMigratedDevicesByInsertDate(todayMidnight.minusDays(6),
            todayMidnight.minusDays(5), customerId));
    seenDevices.set(todayMidnight.minusDays(5).format(formatter),
        centralExportDeviceMappingDAO.countMigratedDevicesByInsertDate(todayMidnight.minusDays(5),
            todayMidnight.minusDays(4), customerId));
    seenDevices.set(todayMidnight.minusDays(4).format(formatter),
        centralExportDeviceMappingDAO.countMigratedDevicesByInsertDate(todayMidnight.minusDays(4),
            todayMidnight.minusDays(3), customerId));
    seenDevices.set(todayMidnight.minusDays(3).format(formatter),
        centralExportDeviceMappingDAO.countMigratedDevicesByInsertDate(todayMidnight.minusDays(3),
            todayMidnight.minusDays(2), customerId));
    seenDevices.set(todayMidnight.minusDays(2).format(formatter),
        centralExportDeviceMappingDAO.countMigratedDevicesByInsertDate(todayMidnight.minusDays(2),
            todayMidnight.minusDays(1), customerId));
    seenDevices.set(todayMidnight.minusDays(1).format(formatter),
        centralExportDeviceMappingDAO.countMigratedDevicesByInsertDate(todayMidnight.minusDays(1), todayMidnight,
            customerId));
    // Today's bucket is partial and ends at the current instant, so its bar grows during the day.
    seenDevices.set(todayMidnight.format(formatter),
        centralExportDeviceMappingDAO.countMigratedDevicesByInsertDate(todayMidnight, ZonedDateTime.now(), customerId));

    // The bar model must already be created before this is called; it is never created here, and
    // the series is appended, so calling twice adds a second series.
    centralDevicesSeenBarModel.addSeries(seenDevices);
    centralDevicesSeenBarModel.setTitle(Utilities.getLocalizedMessage("central_migration_migrated_device_per_day"));
    centralDevicesSeenBarModel.setSeriesColors("73A5DF");
    centralDevicesSeenBarModel.setShadow(false);
    centralDevicesSeenBarModel.setMouseoverHighlight(true);
    // Shows only the second format argument (the count) as the tooltip value.
    centralDevicesSeenBarModel.setDatatipFormat("%2$d");
  }

  public boolean isCentralExportStarted () {
    return centralExportDAO.isExportStarted(customer.getCustomerId());
  }

  public boolean isApnsAvailable() {
    // True only when no APNs certificate is present yet, an Apple platform is active, and the
    // customer is not limited to the SmSec-only mode, i.e. when the UI should offer APNs setup.
    return !isApnsCertPresent()
        && (userBean.isPlatformIosActive() || userBean.isPlatformMacOsActive())
        && !CustomerUtils.isSmSecOnly(customer);
  }

  public void refreshAppleDep() {
    LOGGER.debug("refreshAppleDep()");

    // The token is used only to prove it can be decrypted and parsed; only the boolean outcome is
    // kept.
    ServerToken appleDepServerToken = null;

    String serverTokenEnc = CustomerUtils.getPropertyValueOrDefault(customer, "apple.dep.serverToken", null);
    // Reset first so that a missing, undecryptable or unparsable token always leaves the flag
    // false.
    appleDepAvailable = false;

    if (serverTokenEnc != null) {
      // Starts as an empty array so the finally block can clear it even when key generation
      // throws.
      byte[] customerKey = new byte[0];
      byte[] serverTokenDec;
      try {
        customerKey = mdmSystemConfig.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
        serverTokenDec = AES.decodeAndDecrypt(serverTokenEnc, customerKey);
        appleDepServerToken = JSONTools.fromJson(serverTokenDec, ServerToken.class);

        if (appleDepServerToken != null) {
          appleDepAvailable = true;
        }
      } catch (Exception e) {
        LOGGER.error("could not read out server token for apple dep", e);
      } finally {
        // Drops the parsed token and wipes the customer key bytes after every attempt, success or
        // failure.
        appleDepServerToken = null;
        CommonUtilities.clearByteArrays(customerKey);
      }
    }
  }

  /**
   * provides information if the user is allowed to show a device
   *
   * @param methodCallByUi true if uses is directly involved to trigger event by click
   * @return true if it is permitted to show devices otherwise false
   */
  public boolean checkShowDevice(final boolean methodCallByUi) {
    return SecurityUtilities.hasUserSufficientRights("DEVICE_SHOW", methodCallByUi);
  }

  /**
   * provides information if the user is allowed to edit devices
   *
   * @param methodCallByUi ui calls this method direct, without ui user rights aren't necessary
   * @return true if the user has the right to edit devices, otherwise false
   */
  public boolean checkEditDevice(final boolean methodCallByUi) {
    return SecurityUtilities.hasUserSufficientRights("DEVICE_UPDATE", methodCallByUi);
  }


  /**
   * provides information if the user is allowed to delete devices
   *
   * @param methodCallByUi ui calls this method direct, without ui user rights aren't necessary
   * @return true if the user has the right to delete devices, otherwise false
   */
  public boolean checkDeleteDevice(final boolean methodCallByUi) {
    // Deleting also requires the decommission right, because deleting a managed device implies
    // decommissioning it.
    return SecurityUtilities.hasUserSufficientRights("DEVICE_DELETE", methodCallByUi) &&
        checkDecommissionMultipleDevices(methodCallByUi);
  }

  // Single device
  public String onDeleteDevice(final Long id, boolean isUserDetailPage) {
    LOGGER.debug("onDeleteDevice()");
    // The check is repeated here with methodCallByUi false, so an action triggered without the UI
    // guard is still rejected.
    if (!checkDeleteDevice(false)) {
      return "";
    }

    if (id == null) {
      return "";
    }

    this.fromUser = isUserDetailPage;

    try {
      // Loads the device into tmpDevice, which onConfirmDeleteDevice later deletes; the dialog
      // only opens if this lookup succeeds.
      tmpDevice = deviceService.get(id, false, false, false);
    } catch (final ObjectNotFoundException e) {
      LOGGER.error(String.format("%s: %s", "could not find device with id " + id, e.getMessage()));
      LOGGER.debug("Stacktrace of caught error", e);
      Utilities.addGlobalMessageToContext("could_not_find", SEVERITY_ERROR);
      return "";
    } catch (final PersistenceOperationException e) {
      LOGGER.error("could not find device with id " + id + " - database error", e);
      Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
      return "";
    }

    // Set dialogNote if lost mode is enabled and device is iOS device.
    try {
      // Only iOS devices are asked for their lost mode property; other platforms get no note.
      if (tmpDevice.getOs().isIosPlatform()) {
        String lostModeState = deviceService.getPropertyValueOfDeviceOrNull(tmpDevice, "IsMDMLostModeEnabled");
        // The note is shown only when the stored property parses as true; a missing (null) value
        // gives no note.
        dialogNote = BooleanParser.isValueTrue(lostModeState)
            ? facesContextService.getLocalizedMessage("inv_devices_ios_considerLostModeNoteSingleDeleteDevice")
            : null;
      } else {
        dialogNote = null;
      }
    } catch (PersistenceOperationException e) {
      LOGGER.error("could not query property IsMDMLostModeEnabled for device " + tmpDevice + " - database error", e);
      dialogNote = null;
      Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
      return "";
    }

    // The single-device path reuses the multiple-delete dialog.
    showMultipleDeleteDialog = true;
    return "";
  }

  // Multiple devices
  public boolean checkChangeMultipleDeviceGroup(final boolean methodCallByUi) {
    // Changing groups is blocked while the customer is locked for migration, unless this server
    // runs the central UI.
    return SecurityUtilities.hasUserSufficientRights("DEVICE_UPDATE_DEVICEGROUP", methodCallByUi) &&
        (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
  }

  // Multiple devices
  public String onChangeMultipleDeviceGroup(final boolean isUserDetailsPage) {
    LOGGER.debug("onChangeMultipleDeviceGroup()");
    if (!checkChangeMultipleDeviceGroup(false)) {
      return "";
    }

    this.fromUser = isUserDetailsPage;

    final List<DeviceGroup> tmpDeviceGroups;

    try {
      tmpDeviceGroups = deviceGroupService.listDeviceGroups();
    } catch (final PersistenceOperationException e) {
      Utilities.addGlobalMessageToContext("devicegroup_could_not_load_list", SEVERITY_ERROR);
      LOGGER.error("could not list device groups - database error", e);
      return "";
    }

    selectableDeviceGroups = new ArrayList<>();

    for (final DeviceGroup deviceGroup : tmpDeviceGroups) {
      // Double quotes in group names are replaced by two single quotes so the label does not break
      // quoted markup in the dialog.
      selectableDeviceGroups.add(new SelectItem(deviceGroup.getDeviceGroupId(), StringUtils.replace(deviceGroup
          .getName(), "\"", "''"), null, false, true));
    }

    // Preselect first item in list
    tmpDeviceGroup = (Long) selectableDeviceGroups.get(0).getValue();

    showMultipleGroupChangeDialog = true;

    return "";
  }

  // Multiple devices
  public String onConfirmChangeMultipleDeviceGroup() {
    LOGGER.debug("onConfirmChangeMultipleDeviceGroup()");
    if (!checkChangeMultipleDeviceGroup(false)) {
      return "";
    }

    final List<Long> ids = new ArrayList<>();

    // Acts on whatever is currently selected, not on a list captured when the dialog was opened.
    for (final Device device : selectedDevices) {
      ids.add(device.getDeviceId());
    }

    // The dialog is closed before the service call so it stays closed even when the change fails.
    showMultipleGroupChangeDialog = false;
    try {
      deviceService.changeDeviceGroupForDevices(ids, tmpDeviceGroup);
    } catch (ObjectNotFoundException e) {
      LOGGER.error(String.format("%s: %s", "could not change multiple device groups", e.getMessage()));
      LOGGER.debug("Stacktrace of caught error", e);
      Utilities.addGlobalMessageToContext("action_not_executed", SEVERITY_ERROR);
      return "";
    } catch (OperationFailedException ofe) {
      Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
      LOGGER.error(String.format("%s: %s", "could not check compliance", ofe.getMessage()));
      LOGGER.debug("Stacktrace of caught error", ofe);
      return "";
    }

    final User user = getUserFromMultiDeviceAction();
    Utilities.addGlobalMessageToContext("general_modifications_saved", SEVERITY_INFO);

    return this.determinePageAfterActionPerformed(user);
  }

  public String onConfirmDeleteDevice() {
    LOGGER.debug("onConfirmDeleteDevice()");
    // Closed before the rights check so a rejected confirm does not leave the dialog open.
    showMultipleDeleteDialog = false;

    if (!checkDeleteDevice(false)) {
      return "";
    }
    try {
      // Every failure is only reported; execution continues to the success message and navigation,
      // so the user sees both an error and "deleted".
      deviceService.delete(tmpDevice);
    } catch (ConcurrentModificationException cme) {
      Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
      LOGGER.error(String.format("%s: %s", "the device is already deleted by another transaction", cme.getMessage()));
      LOGGER.debug("Stacktrace of caught error", cme);
    } catch (final PersistenceOperationException poe) {
      Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
      LOGGER.error("database error", poe);
    } catch (final ObjectNotFoundException e) {
      Utilities.addGlobalMessageToContext("could_not_delete", SEVERITY_ERROR);
      LOGGER.error(String.format("%s: %s", "Object could not be deleted. Most likely it has been modified or deleted "
          + "in the meantime.", e.getMessage()));
      LOGGER.debug("Stacktrace of caught error", e);
    } catch (final ExternalServiceIOException | ExternalServicePreconditionException e) {
      Utilities.addGlobalMessageToContext("could_not_delete", SEVERITY_ERROR);
      LOGGER.error("Could not delete object in cloud", e);
    }

    final User user = getUserFromSingleDeviceAction();
    // Read the user before clearing tmpDevice, since getUserFromSingleDeviceAction depends on it.
    tmpDevice = null;
    Utilities.addGlobalMessageToContext("general_object_deleted", SEVERITY_INFO);

    return this.determinePageAfterActionPerformed(user);
  }

  @SuppressWarnings("WeakerAccess")
  User getUserFromSingleDeviceAction() {
    // Returns a user only when the action came from a user detail page; otherwise null, and
    // navigation goes to the device list.
    return (fromUser && tmpDevice != null) ? tmpDevice.getUser() : null;
  }

  protected String determinePageAfterActionPerformed(final User user) {
    // Navigation back to a user page first checks the user still exists, because deleting the
    // user's last device may have removed that user.
    if (fromUser) {
      if (runningInCloudMode) {
        try {
          // A null user skips the lookup and still goes to the show page.
          if (user != null) {
            cloudUserService.get(user.getUserId());
          }
          return "/content/clouduser/showCloudUser.xhtml?faces-redirect=true";
        } catch (PersistenceOperationException | ObjectNotFoundException e) {
          LOGGER.debug("could not load or find cloud user. Cloud user might be deleted during device deletion.", e);
          return "/content/clouduser/listCloudUser.xhtml?faces-redirect=true";
        } finally {
          // The selection is cleared on both outcomes of the cloud path; the internal-user and
          // device-list paths keep it.
          selectedDevices.clear();
        }
      } else {
        // "external" and "azure" use the same lookup service but different pages; any other mode
        // falls through to the internal user page without a lookup.
        if ("external".equals(ldapMode)) {
          try {
            if (user != null) {
              externalUserService.find(user.getUserId());
            }
            return "/content/externalusers/showExternalUser.xhtml?faces-redirect=true";
          } catch (PersistenceOperationException | ObjectNotFoundException e) {
            LOGGER.debug("could not load or find external user. External user might be deleted during " +
                "device deletion.", e);
            return "/content/externalusers/listExternalUsers.xhtml?faces-redirect=true";
          } finally {
            selectedDevices.clear();
          }
        }

        if ("azure".equals(ldapMode)) {
          try {
            if (user != null) {
              externalUserService.find(user.getUserId());
            }
            return "/content/azure/users/showAzureUser.xhtml?faces-redirect=true";
          } catch (PersistenceOperationException | ObjectNotFoundException e) {
            LOGGER.debug("could not load or find azure user. Azure user might be deleted during device deletion.", e);
            return "/content/azure/users/listAzureUsers.xhtml?faces-redirect=true";
          } finally {
            selectedDevices.clear();
          }
        }

        return "/content/internalusers/showInternalUser.xhtml?faces-redirect=true";
      }
    }

    return "/content/devices/listDevices.xhtml?faces-redirect=true";
  }


  /**
   * Method to check if user has sufficient rights to delete selected devices in bulk,
   * and if user also has the right to decommission devices.
   *
   * @param methodCallByUi is false if UI user rights do not matter.
   * @return true if user has sufficient rights; false otherwise.
   */
  public boolean checkDeleteSelectedDevices(final boolean methodCallByUi) {
    return SecurityUtilities.hasUserSufficientRights("DEVICE_DELETE", methodCallByUi) &&
        checkDecommissionMultipleDevices(methodCallByUi);
  }

  // Multiple devices
  public String onDeleteSelectedDevices(boolean isUserDetailPage) {
    LOGGER.debug("onDeleteDevices()");
    if (!checkDeleteSelectedDevices(false)) {
      return "";
    }

    // An empty selection opens no dialog.
    if (selectedDevices.isEmpty()) {
      return "";
    }

    // Retrieve unmanaged and managed devices:
    multipleDeleteUnmanagedDevices = selectedDevices.stream()
        .filter(dev -> !ManagedState.managed.equals(dev.getManagedState()))
        .collect(Collectors.toList());

    multipleDeleteManagedDevices = selectedDevices.stream()
        .filter(dev -> ManagedState.managed.equals(dev.getManagedState()))
        .collect(Collectors.toList());

    // Create list of select items to select what to do with selected devices except for deleting:
    selectableMultipleDeleteOptions = new ArrayList<>(2);

    // Depending on how many managed and unmanaged devices are in selection, different dialog message
    // and multiple delete options have to be displayed. Here we set the corresponding values.
    if (CollectionUtils.isNotEmpty(multipleDeleteManagedDevices)
        && CollectionUtils.isNotEmpty(multipleDeleteUnmanagedDevices)) {
      multipleDeleteMessage = facesContextService.getLocalizedMessage(
          "inv_devices_deleteDevice_someManagedWarning",
          String.valueOf(multipleDeleteManagedDevices.size()),
          String.valueOf(selectedDevices.size()));

      selectableMultipleDeleteOptions.add(new SelectItem("deleteAll",
          facesContextService.getLocalizedMessage("inv_devices_deleteDevice_someManagedDeleteAll",
              String.valueOf(selectedDevices.size()))));

      selectableMultipleDeleteOptions.add(new SelectItem("deleteAndUnenroll",
          facesContextService.getLocalizedMessage("inv_devices_deleteDevice_someManagedDeleteAndUnenroll",
              String.valueOf(multipleDeleteUnmanagedDevices.size()),
              String.valueOf(multipleDeleteManagedDevices.size()))));

      extendedMultipleDelete = true;
    } else if (CollectionUtils.isEmpty(multipleDeleteUnmanagedDevices)) { // All selected devices are managed.
      multipleDeleteMessage = facesContextService.getLocalizedMessage(
          "inv_devices_deleteDevice_allManagedWarning", String.valueOf(selectedDevices.size()));

      selectableMultipleDeleteOptions.add(new SelectItem("deleteAll",
          facesContextService.getLocalizedMessage("inv_devices_deleteDevice_allManagedDeleteAll")));

      selectableMultipleDeleteOptions.add(new SelectItem("deleteAndUnenroll",
          facesContextService.getLocalizedMessage("inv_devices_deleteDevice_allManagedUnenrollAll")));

      extendedMultipleDelete = true;
    } else {
      multipleDeleteMessage = facesContextService.getLocalizedMessage(
          "inv_devices_deleteSelectedDevices", String.valueOf(selectedDevices.size()));

      extendedMultipleDelete = false;
    }

    // Preselect all
    selectedMultipleDeleteOption = "deleteAll";

    // Open delete dialog
    showMultipleDeleteDialog = true;
    // Marks this as the multi-device path; the single-device path opens the same dialog without
    // setting it.
    multipleDelete = true;

    this.fromUser = isUserDetailPage;

    // Set dialogNote if lost mode is enabled and device is iOS device.
    // Rather than querying the lost mode state of each device individually (this implies many
    // individual, potentially slow DB queries) we'll just show the note if operation is on iOS device at all.
    boolean showIosLostModeWarning = selectedDevices.stream()
        .anyMatch(dev -> OsPlatform.ios.equals(dev.getOs().getPlatform()));

    dialogNote = showIosLostModeWarning
        ? facesContextService.getLocalizedMessage("inv_devices_ios_considerLostModeNoteMultiDeleteDevices")
        : null;

    return "";
  }

}
