/*
 * Backs the self-service page that lists the logged-in user's devices and lets the user run device
 * actions on them. init and onPollRefresh load the devices through DeviceService and build
 * per-device maps keyed by device id: available actions, filtered transitions, compliance
 * violations, locations, admin bundle failure flags and sync dates. A button press goes to
 * onPerformAction, which records the selected device and table row through setCurrentIdentifier,
 * then either runs the action at once or opens a jQuery confirmation dialog whose onConfirm
 * handler runs it later. Each action method checks the action against deviceActions, calls
 * DeviceService, logs the acting user and customer, refreshes the device's transitions and updates
 * the row's components through PrimeFaces ajax. The confirm handlers read currentDeviceId,
 * fieldToUpdate, tempPassword and macOsCode, which earlier requests of the same view must have
 * set.
 */
package com.dalvavio.mobilecontrol.server.ssp.device;

import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceAction;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device_;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.SSPState;
import com.dalvavio.mobilecontrol.server.commons.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileUtils;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspAvailableUserAction;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.DeviceLocationTools;
import com.dalvavio.mobilecontrol.server.commons.tools.LengthValidationConstants;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.UserBasedActionService;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.transition.TransitionService;
import com.dalvavio.mobilecontrol.server.ssp.util.SspUserBean;
import com.dalvavio.mobilecontrol.server.ssp.util.Utilities;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;

/**
 * Exposed to the page as deviceBean and kept for the lifetime of one view, so the maps and the
 * selected device carry over between the ajax requests that open a dialog and confirm it; view
 * scope is also why the bean implements Serializable.
 */
@Named("deviceBean")
@ViewScoped
public class DeviceBean implements Serializable {

  private static final long serialVersionUID = -8881521991916757955L;

  static final Logger LOGGER = Logger.getLogger(DeviceBean.class);

  /**
   * Fragments of the audit log lines the action methods write, e.g. "decommission task created by
   * " + "user " + name + " of customer " + customer + " for device with id " + 5.
   */
  private static final String FOR_DEVICE_WITH_ID = " for device with id ";
  private static final String OF_CUSTOMER = " of customer ";
  /**
   * Appended to fieldToUpdate to address one row's action table, e.g. "deviceForm:2" +
   * ":actionTable" gives "deviceForm:2:actionTable".
   */
  protected static final String ACTION_TABLE_ID = ":actionTable";
  protected static final String CURRENT_ROW = "currentRow";
  /**
   * Attribute name under which the page puts the device id on the component that fires an action
   * event.
   */
  protected static final String DEVICE_ID = "deviceId";
  /**
   * Message key shown in the row's error component whenever an action throws.
   */
  protected static final String GENERAL_ERROR = "general_error";
  /**
   * Opens the generic "action was triggered" dialog that follows the actions run without a
   * confirmation step.
   */
  protected static final String CONFIRM_DIALOG_MODAL = "jQuery('#dialogShowConfirm').modal()";
  /**
   * Closes the macOS code dialog and re-enables the page buttons after a valid code has been
   * handled.
   */
  static final String HIDE_DIALOG_MODAL_MAC_OS_CODE_INPUT = "jQuery('#dialogMacOsCodeInputConfirm').modal('hide'); enableButtons();";

  /**
   * Closes the tasks dialog and re-enables the buttons; used after transitions are deleted or
   * cleared.
   */
  protected static final String SHOW_TASKS_DIALOG_AND_ENABLE_BUTTONS = "jQuery('#dialogShowTasks').modal('hide'); enableButtons();";
  private static final String USER = "user ";
  /**
   * Prefix of the per-device combo box ids that onPollRefresh updates, e.g.
   * "deviceRepeater:3:comboBox" for the fourth device in the list.
   */
  protected static final String DEVICE_REPEATER_ID = "deviceRepeater";
  /**
   * Appended to fieldToUpdate to address the error messages of the selected row.
   */
  protected static final String DEVICE_ERRORS_ID = ":deviceErrors";
  /**
   * Opens the macOS code dialog and resets it: empties the input, hides the validation text and
   * swaps the error style back to the normal style, so a rejected code from an earlier attempt is
   * not shown again.
   */
  public static final String PREPARE_MACOS_LOCK_WIPE_PIN_DIALOG = "jQuery('#dialogMacOsCodeInputConfirm').modal();"
      + " jQuery('#macOsCodeInput').val('');"
      + " jQuery('#macOsCodeInputMsg').hide();"
      + " jQuery('#macOsCodeInput').removeClass('form-control-error');"
      + "jQuery('#macOsCodeInput').addClass('form-control');";

  /**
   * Labels returned by getTransitionCreator to mark transitions an admin or the system created.
   */
  public static final String ADMIN_SUFFIX = "(admin)";
  public static final String SYSTEM_SUFFIX = "(system)";
  /**
   * Platforms whose devices refreshDevices requests; the list is unmodifiable, so adding a
   * platform means changing this declaration.
   */
  public static final List<OsPlatform> PLATFORMS = Collections.unmodifiableList(Arrays
      .asList(OsPlatform.android, OsPlatform.ios, OsPlatform.macos, OsPlatform.windowsdesktop, OsPlatform.windowsphone,
          OsPlatform.chrome));

  @Inject
  private DeviceService deviceService;

  @Inject
  private TransitionService transitionService;

  @Inject
  private SspUserBean sspUserBean;

  @Inject
  private SessionInformation sessionInfo;

  @Inject
  private UserBasedActionService userBasedActionService;

  @Inject
  private CustomerService customerService;

  /**
   * Runs client-side scripts and partial updates for the current ajax request; every dialog open
   * and close in this bean goes through it.
   */
  @Inject
  protected PrimeFaces primeFaces;

  /**
   * Devices of the logged-in user, replaced on each refreshDevices; the list order matters because
   * onPollRefresh uses a device's index in it to build the combo box id.
   */
  protected List<Device> devices;

  /**
   * Actions the user may run per device id; every action method that calls
   * isDeviceActionForDeviceAvailable refuses actions that are not in this list.
   */
  protected Map<Long, List<DeviceAction>> deviceActions;

  /**
   * Filled only for Windows Phone devices from their "Passcode reset to" and "Passcode reset at"
   * properties.
   */
  protected Map<Long, String> wpPasscodeForDevice;
  protected Map<Long, Date> wpPasscodeDateForDevice;

  /**
   * Transitions of each device after refreshDeviceTransitions has removed those that are not
   * relevant to the user.
   */
  protected Map<Long, List<Transition>> deviceTransitions;

  protected Map<Long, List<ComplianceViolation>> deviceComplianceViolations;

  protected Map<Long, DeviceLocation> deviceLocations;

  /**
   * True for a device id when userBasedActionService.isSspStateOk reported false in the last
   * refresh.
   */
  protected Map<Long, Boolean> deviceAdminBundleFailed;
  /**
   * Snapshots of the managed state and admin bundle flag taken at the end of the previous refresh;
   * onPollRefresh compares them with the current values to find devices whose action list must be
   * rebuilt.
   */
  protected Map<Long, Boolean> deviceManagedLastIteration;
  protected Map<Long, Boolean> deviceAdminBundleFailedLastIteration;

  /**
   * Count of SSP-created transitions per device that are not task bundles, and whether any of them
   * is finished (clearable) or still running (abortable).
   */
  protected Map<Long, Integer> userTransitionCountOfDevice;
  protected Map<Long, Boolean> userTransitionOfDeviceClearable;
  protected Map<Long, Boolean> userTransitionOfDeviceAbortable;
  protected Map<Long, Date> smSecOnlySyncDate;

  /**
   * Ids of the devices that loaded successfully in the last refreshDeviceSpecificData; the
   * handlers reject a posted device id that is not in this set.
   */
  Set<Long> userDeviceIds;

  /**
   * Android unlock passcode generated by generateAndroidPasscode and shown to the user;
   * onConfirmAndroidUnlock hands it to actionUnlock, whose finally block sets it back to null.
   */
  protected String tempPassword;

  /**
   * Client id of the selected row, e.g. "deviceForm:2"; the action methods append the component
   * suffixes to it for their ajax updates.
   */
  protected String fieldToUpdate;

  protected Long currentDeviceId;
  protected String currentRow;
  /**
   * Device count the page was built with; refreshDevices redirects to the index page when the
   * stored count no longer matches.
   */
  protected int deviceCount;

  /**
   * Code typed into the macOS lock/wipe dialog; currentMacOsInputAction remembers whether the
   * dialog was opened for "action_lock" or "action_wipe".
   */
  protected String macOsCode;
  String currentMacOsInputAction;

  /**
   * Platform chosen by the resume methods and put into their redirect URL.
   */
  protected OsPlatform os;

  private String enableLostModeMessage;
  private String enableLostModePhonenumber;
  private String enableLostModeFooter;
  /**
   * Set in refreshDeviceActions from CustomerUtils.isSmSecOnly; the check* methods hide most
   * sections when it is true.
   */
  protected boolean smSecOnlyCustomer;

  protected Customer customer;

  /**
   * Container callback after injection. The maps are created before any refresh because the
   * refresh methods put into them; deviceCount is read before refreshDevices so that method
   * compares against a fresh count and does not redirect; refreshDeviceSpecificData runs before
   * refreshDeviceActions because the latter copies deviceAdminBundleFailed into the snapshot map.
   */
  @PostConstruct
  public void init() {
    LOGGER.debug("init()");
    deviceManagedLastIteration = new HashMap<>();
    deviceAdminBundleFailedLastIteration = new HashMap<>();
    userTransitionCountOfDevice = new HashMap<>();
    wpPasscodeForDevice = new HashMap<>();
    wpPasscodeDateForDevice = new HashMap<>();
    deviceTransitions = new HashMap<>();
    deviceComplianceViolations = new HashMap<>();
    deviceLocations = new HashMap<>();
    deviceAdminBundleFailed = new HashMap<>();
    userTransitionOfDeviceClearable = new HashMap<>();
    userTransitionOfDeviceAbortable = new HashMap<>();
    userDeviceIds = new HashSet<>();
    deviceActions = new HashMap<>();
    smSecOnlySyncDate = new HashMap<>();
    // Refreshes the logged-in user before its id is used for the device count.
    sessionInfo.refreshLoggedInUser();
    deviceCount = deviceService.countDevicesOfUser(sessionInfo.getLoggedInUserId());
    refreshDevices();
    refreshDeviceSpecificData();
    refreshDeviceActions();
  }

  /**
   * Reloads the current customer with its properties and computes each device's action list from
   * the device, customer and current SSP group configuration. It also seeds the snapshot maps that
   * onPollRefresh compares against, and needs devices to be loaded already.
   */
  protected void refreshDeviceActions() {
    LOGGER.debug("refreshDeviceActions()");
    // Cleared first so a device that has left the list keeps no actions and therefore fails every
    // action check.
    deviceActions.clear();

    customer = customerService.get(sessionInfo.getCurrentCustomerId(), new Object[] {Customer_.customerProperties});
    SspGroupConfiguration currentSspGroupConfig = sspUserBean.getCurrentSspGroupConfig();
    // Must be set before the page renders, since the check* visibility methods read it.
    smSecOnlyCustomer = CustomerUtils.isSmSecOnly(customer);

    for (Device device : devices) {
      deviceActions.put(device.getDeviceId(), userBasedActionService.obtainAvailableDeviceActions(device,
          customer, currentSspGroupConfig));
      deviceManagedLastIteration.put(device.getDeviceId(), isManaged(device));
      // A device that failed to load in refreshDeviceSpecificData has no admin bundle entry, so
      // null is stored here and isTaskbundleFailedSinceLastIteration returns false for it.
      deviceAdminBundleFailedLastIteration
          .put(device.getDeviceId(), deviceAdminBundleFailed.get(device.getDeviceId()));
    }
  }

  /**
   * Reloads the passcodes, compliance violations, locations, admin bundle states, transitions and sync dates of the
   * user's devices.
   */
  protected void refreshDeviceSpecificData() {
    // Runs once for each device in devices, so refreshDevices must have run first; each device is
    // loaded again with its properties and compliance violations.
    LOGGER.debug("refreshDeviceSpecificData()");
    // After the clears, a device that fails to load below ends with no violation, location or
    // admin bundle entry and stays out of userDeviceIds; getDeviceAdminBundleFailed then reports
    // true for it.
    deviceComplianceViolations.clear();
    deviceLocations.clear();
    deviceAdminBundleFailed.clear();
    userDeviceIds.clear();

    for (Device device : devices) {
      Device lazyDevice;

      // A device that cannot be loaded is logged at debug level and skipped, so one broken device
      // does not stop the refresh of the others.
      try {
        lazyDevice = deviceService
            .get(device.getDeviceId(), false, false, false, new Object[] {Device_.deviceProperties,
                Device_.complianceViolations});
      } catch (Exception e) {
        LOGGER.debug(String.format("%s: %s", "could not load device with id " + device.getDeviceId(), e.getMessage()));
        LOGGER.debug("Stacktrace of caught error", e);
        continue;
      }

      // Only devices that loaded successfully get here, which makes userDeviceIds the set of ids
      // the handlers accept.
      userDeviceIds.add(device.getDeviceId());

      // Windows Phone devices carry a reset passcode and its time as device properties; both are
      // kept for the passcode dialog.
      if (device.getOs().isWinPhonePlatform()) {
        String wpUnlockPasscode = lazyDevice.getPropertyValue("Passcode reset to");
        wpPasscodeForDevice.put(device.getDeviceId(), wpUnlockPasscode);

        // The stored time must match this pattern, e.g. a value with date, a space and hh:mm:ss; a
        // value that does not parse is logged and the date stays null while the passcode is still
        // stored.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date wpPasscodeDate = null;
        try {
          String toParse = lazyDevice.getPropertyValue("Passcode reset at");
          if (toParse != null) {
            wpPasscodeDate = sdf.parse(toParse);
          }
        } catch (ParseException e) {
          LOGGER.error(e);
        }

        wpPasscodeForDevice.put(device.getDeviceId(), wpUnlockPasscode);
        wpPasscodeDateForDevice.put(device.getDeviceId(), wpPasscodeDate);
      }

      // copy violations
      List<ComplianceViolation> violationList = new ArrayList<>();

      for (ComplianceViolation violation : lazyDevice.getComplianceViolations()) {
        violationList.add(violation);
      }
      deviceComplianceViolations.put(lazyDevice.getDeviceId(), violationList);

      // A location entry is stored for every loaded device, so the getDeviceLocation* getters find
      // an entry; without full data it keeps what a fresh DeviceLocation holds.
      DeviceLocation deviceLocation = new DeviceLocation();

      Date locationDate = DeviceLocationTools.getLocationDate(lazyDevice);
      String locationUrl = DeviceLocationTools.getUrlForLocation(lazyDevice);
      String locationAccuracy = DeviceLocationTools.getLocationAccuracy(lazyDevice);

      // Url, date and accuracy are set only together, when all three are present.
      if (hasDeviceLocationData(locationDate, locationUrl, locationAccuracy)) {
        deviceLocation.setUrl(locationUrl);
        deviceLocation.setDate(locationDate);
        deviceLocation.setAccuracy(locationAccuracy);
      }

      deviceLocations.put(device.getDeviceId(), deviceLocation);

      boolean sspStateOk = userBasedActionService.isSspStateOk(device);
      // Stored inverted: true means the SSP state check failed, which isActionForDeviceAllowed and
      // getDeviceAdminBundleFailed rely on.
      deviceAdminBundleFailed.put(device.getDeviceId(), !sspStateOk);

      refreshDeviceTransitions(device.getDeviceId());

      Date smSecLastSyncDate = null;
      // The last sync is a millisecond count stored as a digit string; isNumeric rejects null,
      // empty, signed and decimal values, e.g. "1500" becomes a Date 1500 ms after the epoch while
      // "-1" stores nothing.
      String smSecLastSync = lazyDevice.getPropertyValue("smsec_app.last_sync");
      if (StringUtils.isNumeric(smSecLastSync)) {
        smSecLastSyncDate = new Date(NumberUtils.toLong(smSecLastSync));
        smSecOnlySyncDate.put(device.getDeviceId(), smSecLastSyncDate);
      }

    }
  }



  /**
   * Location data counts as present only when url, date and accuracy are all non-null.
   */
  protected boolean hasDeviceLocationData(Date locationDate, String locationUrl, String locationAccuracy) {
    return locationUrl != null && locationDate != null && locationAccuracy != null;
  }

  /**
   * Removes the transitions that are not relevant for the user from the transition list and determines whether the
   * user's own transitions of the device can be cleared or aborted.
   * @param deviceId
   */
  protected void refreshDeviceTransitions(Long deviceId) {
    // The list from the service is filtered in place and then stored as the device's transition
    // list. Example: one SSP transition finished and two SSP transitions still running, plus one
    // task bundle, give a count of 3 with clearable and abortable both true, while the task bundle
    // stays in the list but is not counted.
    List<Transition> tlist = transitionService.list(deviceId);
    int userTransitionCount = 0;

    Iterator<Transition> transitionIterator = tlist.iterator();
    // Both flags are reset before the scan, so a device without own transitions ends with false
    // rather than keeping the value of an earlier refresh.
    userTransitionOfDeviceClearable.put(deviceId, false);
    userTransitionOfDeviceAbortable.put(deviceId, false);

    while (transitionIterator.hasNext()) {
      Transition t = transitionIterator.next();
      boolean remove = !userBasedActionService.isTransitionUserRelevant(t);
      if (remove) {
        // Removed through the iterator, which avoids a ConcurrentModificationException while
        // walking the list.
        transitionIterator.remove();
        continue;
      }
      if (!isTransitionTaskBundle(t)) {
        if (isTransitionOfSsp(t)) {
          if (isTransitionFinished(t)) {
            userTransitionOfDeviceClearable.put(deviceId, true);
          } else {
            userTransitionOfDeviceAbortable.put(deviceId, true);
          }
          userTransitionCount++;
        }
      }
    }
    userTransitionCountOfDevice.put(deviceId, userTransitionCount);
    deviceTransitions.put(deviceId, tlist);
  }

  /**
   * Reloads the device with its properties and lets userBasedActionService build the action list
   * for the given user; onPollRefresh uses it to rebuild a single device's actions.
   */
  protected List<DeviceAction> createActionListOfDevice(Long deviceId, User user) {
    LOGGER.debug("createActionListOfDevice()");
    Device lazyDevice = deviceService
        .get(deviceId, false, false, false, new Object[] {Device_.deviceProperties});
    return userBasedActionService.createActionListOfDevice(LOGGER, lazyDevice, user);
  }

  /**
   * Performs the actual operation after the user confirmed in the dialog.
   */
  public void onConfirmDecommission() {
    LOGGER.debug("onConfirmDecommission()");
    // currentDeviceId was set by onPerformAction when the confirmation dialog was opened.
    actionDecommission(currentDeviceId);
    primeFaces.executeScript("jQuery('#confirmDecommission').modal('hide'); enableButtons();");
  }

  /**
   * Performs the actual operation after the user confirmed in the dialog.
   */
  public void onConfirmWipe() {
    LOGGER.debug("onConfirmWipe()");
    // Both wipe handlers call actionWipe; only the action id that is checked against the device's
    // allowed actions differs.
    actionWipe(currentDeviceId, "action_wipe");
    primeFaces.executeScript("jQuery('#confirmWipe').modal('hide'); enableButtons();");
  }

  /**
   * Performs the actual operation after the user confirmed in the dialog.
   */
  public void onConfirmWipeAfw() {
    LOGGER.debug("onConfirmWipeAfw()");
    actionWipe(currentDeviceId, "action_wipe_afw");
    primeFaces.executeScript("jQuery('#confirmWipeAfw').modal('hide'); enableButtons();");
  }

  /**
   * Performs the actual operation after the user confirmed in the dialog.
   * @throws IOException
   */
  public void onConfirmDelete() throws IOException {
    LOGGER.debug("onConfirmDelete()");
    // Redirects to the index page only when the delete succeeded, since the device row no longer
    // exists; the dialog-closing script is still queued in both cases.
    if (actionDelete(currentDeviceId)) {
      FacesContext.getCurrentInstance().getExternalContext().redirect("/content/index.xhtml");
    }
    primeFaces.executeScript("jQuery('#confirmDelete').modal('hide'); enableButtons();");

  }

  /**
   * Performs the actual operation after the user confirmed in the dialog.
   */
  public void onConfirmReconfiguration() {
    LOGGER.debug("onConfirmReconfiguration()");
    // The dialog is closed before the action because actionReconfiguration ends in a redirect on
    // success.
    primeFaces.executeScript("jQuery('#confirmReconfiguration').modal('hide'); enableButtons();");
    actionReconfiguration(currentDeviceId);
  }

  /**
   * Performs the actual operation after the user confirmed in the dialog.
   */
  public void onConfirmReconfigureSmcApp() {
    LOGGER.debug("onConfirmReconfigureSmcApp()");
    // No dialog is closed here; actionReconfigureSmcApp redirects on success and closes the dialog
    // itself on failure.
    actionReconfigureSmcApp(currentDeviceId);
  }

  /**
   * Performs the actual operation after the user confirmed in the dialog.
   */
  public void onConfirmAndroidUnlock() {
    LOGGER.debug("onConfirmAndroidUnlock()");
    // tempPassword holds the passcode generated and shown by generateAndroidPasscode in the
    // earlier request.
    actionUnlock(currentDeviceId, tempPassword);
    primeFaces.executeScript(
        "jQuery('#dialogShowNewPassword').modal('hide'); " + CONFIRM_DIALOG_MODAL + "; enableButtons();");
  }

  /**
   * Decommissions the device if it is managed and redirects the user to the wizard to reconfigure it.
   * @param deviceId
   */
  protected void actionReconfiguration(Long deviceId) {
    LOGGER.debug("actionReconfiguration()");
    // Refused silently when the action is not in the device's action list.
    if (!isDeviceActionForDeviceAvailable(deviceId, "action_reconfigure")) {
      return;
    }
    try {
      // All transitions of the device except task bundle tasks are deleted before reconfiguration;
      // deleteTransitions logs and skips the ones that fail.
      List<Transition> transitionList = transitionService.list(deviceId);
      deleteTransitions(transitionList);
      Device toBeChanged = deviceService.get(deviceId, true, false, false,
          new Object[] {Device_.deviceProperties});

      // Only a managed device gets a decommission task and the decommissioned SSP state; an
      // unmanaged device goes straight to the wizard.
      if (toBeChanged.getManagedState().equals(ManagedState.managed)) {
        deviceService.decommissionDeviceNow(deviceId);
        toBeChanged.setSspState(SSPState.SELFPROVISIONING_DECOMMISSIONED);

        deviceService.save(toBeChanged);
        LOGGER.info("decommission task created by "
            + USER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInUserName())
            + OF_CUSTOMER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInCustomerName())
            + FOR_DEVICE_WITH_ID + deviceId);
      }

      // The wizard reads the device id and reconfigure flag from sspUserBean, so both are set
      // before the redirect and reset in the catch block if anything fails.
      sspUserBean.setDeviceIdForWizard(deviceId);
      sspUserBean.setReconfigureDevice(true);
      FacesContext.getCurrentInstance().getExternalContext().redirect("/content/registerDevice/wizard.xhtml");
      LOGGER.info("device will be decommissioned soon and is ready for reconfiguration " + toBeChanged);
    } catch (Exception e) {
      // Resets the wizard state so a failed attempt does not leave the wizard pointing at this
      // device.
      sspUserBean.setDeviceIdForWizard(null);
      sspUserBean.setReconfigureDevice(false);
      Utilities.addMessageToContext(null, GENERAL_ERROR, FacesMessage.SEVERITY_ERROR);
      primeFaces.ajax().update(fieldToUpdate + DEVICE_ERRORS_ID);
      LOGGER.error(e);
    }
  }

  /**
   * Creates an SMC app reconfiguration transition for a device and redirects the user to the instructions page.
   * @param deviceId
   */
  protected void actionReconfigureSmcApp(Long deviceId) {
    LOGGER.debug("actionReconfigureSmcApp()");
    if (!isDeviceActionForDeviceAvailable(deviceId, "action_reconfigure_smc_app")) {
      return;
    }

    try {
      // delete an old reconfigure transition belonging to ssp
      for (Transition t : transitionService.list(deviceId)) {
        if (isActiveReconfigureTransition(t)) {
          transitionService.delete(transitionService.get(t.getTransitionId()));
          break;
        }
      }

      // The new reconfiguration task is created only after the old active one is gone.
      deviceService.reconfigureSmcAppForDeviceNow(deviceId);
      sspUserBean.setDeviceIdForReconfigureSmcApp(deviceId);

      FacesContext.getCurrentInstance().getExternalContext()
          .redirect("/content/reconfigureSmcApp/instructions.xhtml");
      LOGGER.info("SMC app reconfiguration task created by " + USER
              + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInUserName())
              + OF_CUSTOMER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInCustomerName())
              + FOR_DEVICE_WITH_ID + deviceId);

    } catch (Exception e) {
      sspUserBean.setDeviceIdForReconfigureSmcApp(null);
      primeFaces
          .executeScript("jQuery('#confirmReconfigureSmcApp').modal('hide'); enableButtons();");
      LOGGER.error("SMC app reconfiguration failed for device with id " + deviceId,
          e);
    }
  }

  /**
   * This transition is valid for the following conditions: - transition is active - transition was created by ssp -
   * transition type is reconfigure_smc_app
   * @param transition
   * @return
   */
  protected boolean isActiveReconfigureTransition(Transition transition) {
    // True only when the type is reconfigure_smc_app, SSP created it and its status is not in
    // FINAL_TRANSITON_STATES.
    return TransitionType.reconfigure_smc_app.equals(transition.getTransitionType())
        && isTransitionOfSsp(transition) && !TransitionState.FINAL_TRANSITON_STATES.contains(transition.getStatus());
  }

  /**
   * Create an decommission transition for a device.
   * @param deviceId
   */
  protected void actionDecommission(Long deviceId) {
    LOGGER.debug("actionDecommission()");
    if (!isDeviceActionForDeviceAvailable(deviceId, "action_decommission")) {
      return;
    }
    try {
      // The decommission task is created first; the device is then reloaded with its properties,
      // marked as SELFPROVISIONING_DECOMMISSIONED and saved.
      deviceService.decommissionDeviceNow(deviceId);
      Device toBeChanged = deviceService.get(deviceId, true, false, false,
          new Object[] {Device_.deviceProperties});
      toBeChanged.setSspState(SSPState.SELFPROVISIONING_DECOMMISSIONED);

      deviceService.save(toBeChanged);
      LOGGER.info("decommission task created by " + USER
          + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInUserName())
          + OF_CUSTOMER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInCustomerName())
          + FOR_DEVICE_WITH_ID + deviceId);
      // Reloads this device's transitions so the tasks dialog shows the new decommission task
      // before the action table is updated.
      refreshDeviceTransitions(deviceId);
      primeFaces.ajax().update(fieldToUpdate + ACTION_TABLE_ID);
    } catch (Exception e) {
      Utilities.addMessageToContext(null, GENERAL_ERROR, FacesMessage.SEVERITY_ERROR);
      LOGGER.error("could not create decommission transition for " + deviceId, e);
      primeFaces.ajax().update( fieldToUpdate + DEVICE_ERRORS_ID);
    }
  }

  /**
   * Create an wipe transition for a device.
   * @param deviceId
   */
  protected void actionWipe(Long deviceId, String wipeAction) {
    LOGGER.debug("actionWipe()");
    // Uses isActionForDeviceAllowed, which also lets the wipe through when the device's admin
    // bundle flag is set.
    if (!isActionForDeviceAllowed(deviceId, wipeAction)) {
      return;
    }

    try {
      // macOsCode is the code checked by onConfirmCodeInputMacOs for macOS; onPerformAction resets
      // it to "" before other wipes.
      deviceService.wipeDeviceNow(deviceId, macOsCode, false, false);
      LOGGER.info("wipe task created by " + USER
          + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInUserName())
          + OF_CUSTOMER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInCustomerName())
          + FOR_DEVICE_WITH_ID + deviceId);
      refreshDeviceTransitions(deviceId);
      primeFaces.ajax().update(fieldToUpdate + ACTION_TABLE_ID);
    } catch (Exception e) {
      Utilities.addMessageToContext(null, GENERAL_ERROR, FacesMessage.SEVERITY_ERROR);
      LOGGER.error("could not create wipe transition for " + deviceId, e);
      primeFaces.ajax().update(fieldToUpdate + DEVICE_ERRORS_ID);
    }
  }

  /**
   * Deletes the device and its transitions in the database.
   * @param deviceId the id of the device to be deleted
   */
  protected boolean actionDelete(Long deviceId) {
    LOGGER.debug("actionDelete()");
    if (!isDeviceActionForDeviceAvailable(deviceId, "action_delete")) {
      return false;
    }

    try {
      // Transitions are listed for currentDeviceId and deleted before the device itself, skipping
      // task bundle tasks.
      List<Transition> transitionList = transitionService.list(currentDeviceId);
      deleteTransitions(transitionList);

      // Deleting the device happens only after the transition cleanup; any failure returns false
      // so onConfirmDelete does not redirect.
      deviceService.delete(deviceService.get(deviceId, false, false, false, new Object[] {}));
      LOGGER.info("device with id " + deviceId + " deleted by "
          + USER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInUserName())
          + OF_CUSTOMER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInCustomerName()));
      return true;
    } catch (Exception e) {
      LOGGER.error("failed to delete device with id " + deviceId, e);
      Utilities.addMessageToContext(null, GENERAL_ERROR, FacesMessage.SEVERITY_ERROR);
      primeFaces.ajax().update(fieldToUpdate + DEVICE_ERRORS_ID);
      return false;
    }
  }

  /**
   * Create an locate transition for a device.
   * @param deviceId
   */
  protected void actionLocate(Long deviceId) {
    LOGGER.debug("actionLocate()");
    if (!isActionForDeviceAllowed(deviceId, "action_locate")) {
      return;
    }

    try {
      // Creates the locate task; onPerformAction shows the confirmation dialog afterwards whatever
      // the outcome.
      deviceService.locateDeviceNow(deviceId, null);
      LOGGER.info("locate task created by "
          + USER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInUserName())
          + OF_CUSTOMER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInCustomerName())
          + FOR_DEVICE_WITH_ID + deviceId);
      // Refreshes the transitions of currentDeviceId, the device selected in onPerformAction.
      refreshDeviceTransitions(currentDeviceId);
      primeFaces.ajax().update(fieldToUpdate + ACTION_TABLE_ID);
    } catch (Exception e) {
      LOGGER.error("failed to create locate transition for device with id " + deviceId, e);
      Utilities.addMessageToContext(null, GENERAL_ERROR, FacesMessage.SEVERITY_ERROR);
      primeFaces.ajax().update(fieldToUpdate + DEVICE_ERRORS_ID);
    }
  }

  /**
   * Create an lock transition for a device.
   * @param deviceId
   */
  protected void actionLock(Long deviceId, String macOsLockCode) {
    LOGGER.debug("actionLock()");
    if (!isActionForDeviceAllowed(deviceId, "action_lock")) {
      return;
    }

    try {
      // The macOS lock code is "" for other platforms, as onPerformAction passes it for them.
      deviceService.lockDeviceNow(deviceId, "", "", macOsLockCode);
      LOGGER.info("lock task created by "
          + USER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInUserName())
          + OF_CUSTOMER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInCustomerName())
          + FOR_DEVICE_WITH_ID + deviceId);
      refreshDeviceTransitions(currentDeviceId);
      primeFaces.ajax().update(fieldToUpdate + ACTION_TABLE_ID);
    } catch (Exception e) {
      LOGGER.error("failed to create lock transition for device with id " + deviceId, e);
      Utilities.addMessageToContext(null, GENERAL_ERROR, FacesMessage.SEVERITY_ERROR);
      primeFaces.ajax().update(fieldToUpdate + DEVICE_ERRORS_ID);
    }
  }

  /**
   * Create an app protection password reset transition for a device.
   * @param deviceId
   */
  protected void actionResetAppProtectionPassword(Long deviceId) {
    LOGGER.debug("actionResetAppProtectionPassword()");
    if (!isActionForDeviceAllowed(deviceId, "action_reset_app_protection")) {
      return;
    }
    try {
      deviceService.resetAppProtectionPasswordNow(deviceId);
      LOGGER.info("app protection password reset task created by "
          + USER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInUserName())
          + OF_CUSTOMER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInCustomerName())
          + FOR_DEVICE_WITH_ID + deviceId);
      refreshDeviceTransitions(currentDeviceId);
      primeFaces.ajax().update(fieldToUpdate + ACTION_TABLE_ID);
    } catch (Exception e) {
      LOGGER.error("failed to create app protection password reset transition for device with id " + deviceId, e);
      Utilities.addMessageToContext(null, GENERAL_ERROR, FacesMessage.SEVERITY_ERROR);
      primeFaces.ajax().update(fieldToUpdate + DEVICE_ERRORS_ID);
    }
  }

  /**
   * set a SME password reset flag for a device.
   * @param deviceId
   */
  protected void actionResetSMEPassword(Long deviceId) {
    LOGGER.debug("actionResetSMEPassword()");
    if (!isActionForDeviceAllowed(deviceId, "action_reset_sme")) {
      return;
    }
    try {
      Device tempDevice = deviceService.get(deviceId, true, false, false,
          new Object[] {Device_.deviceProperties});
      // The SME reset creates no transition; it sets the server-side property "SME reset" to "1"
      // and saves the device.
      tempDevice.setProperty("SME reset", "1", DevicePropertyType.server);
      deviceService.save(tempDevice);
      LOGGER.info("SME password reset flag set by "
          + USER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInUserName())
          + OF_CUSTOMER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInCustomerName())
          + FOR_DEVICE_WITH_ID + deviceId);
      refreshDeviceTransitions(currentDeviceId);
      primeFaces.ajax().update(fieldToUpdate + ACTION_TABLE_ID);
    } catch (Exception e) {
      LOGGER.error("failed to set SME password reset flag for device with id " + deviceId, e);
      Utilities.addMessageToContext(null, GENERAL_ERROR, FacesMessage.SEVERITY_ERROR);
      primeFaces.ajax().update(fieldToUpdate + DEVICE_ERRORS_ID);
    }
  }

  /**
   * Create an sync transition for a device.
   * @param deviceId
   */
  protected void actionSync(Long deviceId) {
    LOGGER.debug("actionSync()");
    if (!isActionForDeviceAllowed(deviceId, "action_sync")) {
      return;
    }

    try {
      deviceService.syncDeviceNow(deviceId);
      LOGGER.info("Sync task created by "
          + USER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInUserName())
          + OF_CUSTOMER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInCustomerName())
          + FOR_DEVICE_WITH_ID + deviceId);
      refreshDeviceTransitions(currentDeviceId);
      primeFaces.ajax().update(fieldToUpdate + ACTION_TABLE_ID);
    } catch (Exception e) {
      LOGGER.error("failed to create sync transition for device with id " + deviceId, e);
      Utilities.addMessageToContext(null, GENERAL_ERROR, FacesMessage.SEVERITY_ERROR);
      primeFaces.ajax().update(fieldToUpdate + DEVICE_ERRORS_ID);
    }
  }

  /**
   * Create an unlock transition for a device.
   * @param deviceId
   * @param newPassword
   */
  protected void actionUnlock(Long deviceId, String newPassword) {
    LOGGER.debug("actionUnlock()");
    if (!isActionForDeviceAllowed(deviceId, "action_unlock")) {
      return;
    }
    try {
      Device tempDevice = deviceService.get(deviceId, true, false, false,
          new Object[] {Device_.deviceProperties});
      // The stored Windows Phone passcode properties are removed before the lock code, so the old
      // passcode is gone from the dialog after the next refresh.
      tempDevice.removeProperty("Passcode reset at");
      tempDevice.removeProperty("Passcode reset to");
      deviceService.save(tempDevice);
      // newPassword is null for non-Android devices and the generated passcode for Android.
      deviceService.removeLockCodeNow(deviceId, newPassword);
      LOGGER.info("unlock task created by "
          + USER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInUserName())
          + OF_CUSTOMER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInCustomerName())
          + FOR_DEVICE_WITH_ID + deviceId);
      refreshDeviceTransitions(deviceId);
      primeFaces.ajax().update( fieldToUpdate + ACTION_TABLE_ID);
    } catch (Exception e) {
      LOGGER.error("failed to create unlock transition for device with id " + deviceId, e);
      Utilities.addMessageToContext(null, GENERAL_ERROR, FacesMessage.SEVERITY_ERROR);
      primeFaces.ajax().update( fieldToUpdate + DEVICE_ERRORS_ID);
      // On failure the method returns here, so the Windows Phone info message below appears only
      // after a successful unlock.
      return;
    } finally {
      // Runs on success and failure, so a generated passcode is never reused by a later unlock.
      tempPassword = null;
    }

    // The device is loaded again only to check its platform; Windows Phone users are told the new
    // passcode will appear soon.
    if (deviceService.get(deviceId, false, false, false,
        new Object[] {}).getOs().isWinPhonePlatform()) {
      Utilities.addMessageToContext(null, "action_unlock_wp_passcode_soon", FacesMessage.SEVERITY_INFO);
      primeFaces.ajax().update( fieldToUpdate + DEVICE_ERRORS_ID);
    }
  }

  /**
   * Only iOS and Windows Phone devices can resume the SMC app reconfiguration; for any other
   * platform the error is logged and no redirect happens. On success the instructions page gets
   * deviceId, os and resumeAppReconfiguration=true as query parameters.
   */
  protected void actionResumeSMCAppReconfiguration(Long deviceId) {
    LOGGER.debug("actionResumeSMCAppReconfiguration()");

    try {
      boolean resumeAppReconfiguration = false;

      Os currentOs = deviceService.get(deviceId, false, false, false, new Object[] {}).getOs();

      if (currentOs.isIosPlatform()) {
        os = OsPlatform.ios;
      } else if (currentOs.isWinPhonePlatform()) {
        os = OsPlatform.windowsphone;
      } else {
        LOGGER.error("error occurred. Os does not support SMC App reconfiguration");
        return;
      }

      // Reached only after a supported platform was found, so the flag is always true in the
      // redirect URL.
      resumeAppReconfiguration = true;

      FacesContext.getCurrentInstance().getExternalContext()
          .redirect("/content/reconfigureSmcApp/instructions.xhtml"
              + "?deviceId=" + deviceId
              + "&os=" + os + "&resumeAppReconfiguration="
              + resumeAppReconfiguration);
    } catch (IOException e) {
      LOGGER.error("Error occurred while redirecting to instruction page: ", e);
    }

  }

  /**
   * Maps the device's OS to one of the six PLATFORMS and redirects to the enrollment wizard at
   * state 4 with deviceId, os and resumeEnrollment=true; an OS outside these six is logged and no
   * redirect happens.
   */
  protected void actionResumeEnrollment(Long deviceId) {
    LOGGER.debug("actionResumeEnrollment()");

    try {
      boolean resumeEnrollment = false;

      Os currentOs = deviceService.get(deviceId, false, false, false, new Object[] {}).getOs();

      if (currentOs.isAndroidPlatform()) {
        os = OsPlatform.android;
      } else if (currentOs.isIosPlatform()) {
        os = OsPlatform.ios;
      } else if (currentOs.isMacOsPlatform()) {
        os = OsPlatform.macos;
      } else if (currentOs.isWinPhonePlatform()) {
        os = OsPlatform.windowsphone;
      } else if (currentOs.isWinDesktopPlatform()) {
        os = OsPlatform.windowsdesktop;
      } else if (currentOs.isChromePlatform()) {
        os = OsPlatform.chrome;
      } else {
        LOGGER.error("error occurred. Unknown os found.");
        return;
      }

      resumeEnrollment = true;

      FacesContext.getCurrentInstance().getExternalContext()
          .redirect("/content/registerDevice/wizard.xhtml"
              + "?state=4"
              + "&deviceId=" + deviceId
              + "&os=" + os + "&resumeEnrollment=" + resumeEnrollment);
    } catch (IOException e) {
      LOGGER.error("Error occurred while redirecting to instructions page: ", e);
    }

  }

  /**
   * Creates a scream task for a device.
   * @param deviceId ID of the device
   */
  protected void actionScreamDevice(long deviceId) {
    // Unlike the other action methods, this one checks no action list and refreshes no
    // transitions; it only creates the scream task and logs it.
    LOGGER.debug("actionScreamDevice()");

    try {
      deviceService.screamDevice(deviceId);

      LOGGER.info("Device scream task created by "
          + USER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInUserName())
          + OF_CUSTOMER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInCustomerName())
          + FOR_DEVICE_WITH_ID + deviceId);

    } catch (Exception e) {
      LOGGER.error("failed to create device scream transition for device with id " + deviceId, e);
      Utilities.addMessageToContext(null, GENERAL_ERROR, FacesMessage.SEVERITY_ERROR);
      primeFaces.ajax().update(fieldToUpdate + DEVICE_ERRORS_ID);
    }

  }

  /**
   * Reads the device id directly instead of through setCurrentIdentifier, so fieldToUpdate keeps
   * the row of the previous action; nothing happens when the group configuration does not offer
   * showing violations.
   */
  public void onShowViolations(ActionEvent ae) {
    LOGGER.debug("onShowViolations()");
    if (isShowViolationsActionAvailable()) {
      currentDeviceId = (Long) ae.getComponent().getAttributes().get(DEVICE_ID);
      if (userDeviceIds.contains(currentDeviceId)) {
        primeFaces.executeScript("jQuery('#dialogShowViolations').modal()");
      } else {
        // An id not among the loaded devices is dropped so the dialog getters find nothing for it.
        currentDeviceId = null;
      }
    }
  }

  public void onShowTasks(ActionEvent ae) {
    LOGGER.debug("onShowTasks()");
    setCurrentIdentifier(ae);

    // The tasks dialog opens only for a device of the loaded set; getTransitionsOfCurrentDevice
    // then reads this device's list.
    if (userDeviceIds.contains(currentDeviceId)) {
      primeFaces.executeScript("jQuery('#dialogShowTasks').modal()");
    } else {
      currentDeviceId = null;
    }
  }

  public void onShowWpCode(ActionEvent ae) {
    LOGGER.debug("onShowWpCode()");
    setCurrentIdentifier(ae);

    if (userDeviceIds.contains(currentDeviceId)) {
      primeFaces.executeScript("jQuery('#dialogShowWpCode').modal()");
    } else {
      currentDeviceId = null;
    }
  }

  /**
   * Reloads the device list and compares the user's device count with the stored one, e.g. stored
   * 3 and now 2 redirects to the index page; the stored count is updated in both cases.
   */
  protected void refreshDevices() {
    LOGGER.debug("refreshDevices");
    devices = deviceService.devicesOfUserWithDeviceProperties(PLATFORMS);

    int tmp = deviceService
        .countDevicesOfUser(sessionInfo.getLoggedInUserId());

    if (tmp != deviceCount) {
      try {
        FacesContext.getCurrentInstance().getExternalContext()
            .redirect("/content/index.xhtml");
      } catch (IOException e) {
        LOGGER.error("error while redirecting", e);
      }
    }

    // Updated after the comparison, so the next refresh compares against this count.
    deviceCount = tmp;
  }

  /**
   * Handles the action the user selected for a device.
   * @param ae
   */
  public void onPerformAction(ActionEvent ae) {
    // Every action first records the device and row from the component that fired the event.
    LOGGER.debug("onPerformAction()");
    setCurrentIdentifier(ae);

    // An id outside the loaded devices is cleared and the request ends without any action.
    if (!userDeviceIds.contains(currentDeviceId)) {
      currentDeviceId = null;
      return;
    }

    // the actual selection
    String selectedAction = (String) ae
        .getComponent().getAttributes().get("actionId");

    // The device is loaded only to pick the dialog for its platform.
    Device lazyDevice = deviceService.get(currentDeviceId, false, false, false, new Object[] {
        Device_.installedApps, Device_.installedProfiles});

    // clean macOsCode and adjust the dialog depending on the selected action
    macOsCode = "";
    // "action_default" is the placeholder choice returned by getDefaultAction; null or this value
    // only re-enables the buttons.
    if (selectedAction != null && !selectedAction.equals("action_default")) {
      if (selectedAction.equals("action_decommission")) {
        primeFaces.executeScript("jQuery('#confirmDecommission').modal()");
      } else if (selectedAction.equals("action_wipe")) {
        // Remembered so onConfirmCodeInputMacOs knows which action the code is for; macOS devices
        // need a code dialog, other platforms a plain confirmation.
        currentMacOsInputAction = "action_wipe";
        if (OsPlatform.macos.equals(lazyDevice.getOs().getPlatform())) {
          primeFaces.executeScript(PREPARE_MACOS_LOCK_WIPE_PIN_DIALOG);
          primeFaces.executeScript("jQuery('#macOsLockInfoText').hide()");
          primeFaces.executeScript("jQuery('#macOsWipeInfoText').show()");
        } else {
          primeFaces.executeScript("jQuery('#confirmWipe').modal()");
        }
      } else if (selectedAction.equals("action_wipe_afw")) {
        primeFaces.executeScript("jQuery('#confirmWipeAfw').modal()");
      } else if (selectedAction.equals("action_delete")) {
        primeFaces.executeScript("jQuery('#confirmDelete').modal()");
      } else if (selectedAction.equals("action_locate")) {
        // Locate, lock for non-macOS, reset app protection, reset SME and sync run at once and
        // then show a confirmation dialog; failures appear in the row's error component.
        actionLocate(currentDeviceId);
        primeFaces.executeScript(CONFIRM_DIALOG_MODAL);
      } else if (selectedAction.equals("action_lock")) {
        currentMacOsInputAction = "action_lock";
        if (OsPlatform.macos.equals(lazyDevice.getOs().getPlatform())) {
          primeFaces.executeScript(PREPARE_MACOS_LOCK_WIPE_PIN_DIALOG);
          primeFaces.executeScript("jQuery('#macOsLockInfoText').show()");
          primeFaces.executeScript("jQuery('#macOsWipeInfoText').hide()");
        } else {
          actionLock(currentDeviceId, "");
          primeFaces.executeScript(CONFIRM_DIALOG_MODAL);
        }
      } else if (selectedAction.equals("action_reconfigure")) {
        primeFaces.executeScript("jQuery('#confirmReconfiguration').modal()");
      } else if (selectedAction.equals("action_reconfigure_smc_app")) {
        primeFaces.executeScript("jQuery('#confirmReconfigureSmcApp').modal()");
      } else if (selectedAction.equals("action_reset_app_protection")) {
        actionResetAppProtectionPassword(currentDeviceId);
        primeFaces.executeScript(CONFIRM_DIALOG_MODAL);
      } else if (selectedAction.equals("action_reset_sme")) {
        actionResetSMEPassword(currentDeviceId);
        primeFaces.executeScript("jQuery('#dialogShowConfirmAction').modal()");
      } else if (selectedAction.equals("action_sync")) {
        actionSync(currentDeviceId);
        primeFaces.executeScript(CONFIRM_DIALOG_MODAL);
      } else if (selectedAction.equals("action_unlock")) {
        // For Android a passcode is generated and shown first, and the unlock runs when the user
        // confirms; other platforms unlock at once without a new passcode.
        if (lazyDevice.getOs().isAndroidPlatform()) {
          generateAndroidPasscode(lazyDevice);
        } else {
          actionUnlock(currentDeviceId, null);
          primeFaces.executeScript(CONFIRM_DIALOG_MODAL);
        }
      } else if (selectedAction.equals("action_resume_enrollment")) {
        actionResumeEnrollment(currentDeviceId);
      } else if (selectedAction.equals("action_resume_smc_app_reconfiguration")) {
        actionResumeSMCAppReconfiguration(currentDeviceId);
      } else if (selectedAction.equals("action_device_scream")) {
        actionScreamDevice(currentDeviceId);
      } else if (selectedAction.equals("action_enable_lost_mode")) {
        // The lost mode fields are reset in the bean and in the browser, and the error text and
        // style of the message field are cleared before the dialog opens.
        enableLostModeFooter = "";
        enableLostModeMessage = "";
        enableLostModePhonenumber = "";
        primeFaces.executeScript("jQuery('#confirmLostModeMessage').val(''); "
            + "jQuery('#confirmLostModePhoneNumber').val(''); jQuery('#confirmLostModeFooter').val('');");
        primeFaces.executeScript("jQuery('#confirmEnableLostMode').modal(); "
            + "jQuery('#confirmLostModeMessageMsgDiv').hide()");
        primeFaces.executeScript("jQuery('#confirmLostModeMessage').addClass('form-control');");
        primeFaces.executeScript("jQuery('#confirmLostModeMessage').removeClass('form-control-error');");
      } else if (selectedAction.equals("action_disable_lost_mode")) {
        primeFaces.executeScript("jQuery('#confirmDisableLostMode').modal()");
      }
    } else {
      primeFaces.executeScript("enableButtons()");
    }
  }

  /**
   * Performs the lock or wipe action once the user entered a valid macOS code.
   */
  public void onConfirmCodeInputMacOs() {
    // A valid code runs the remembered action and closes the dialog; an invalid code keeps the
    // dialog open, shows the validation text and switches the input to the error style.
    if (isMacOsCodeValid()) {
      if ("action_lock".equals(currentMacOsInputAction)) {
        actionLock(currentDeviceId, macOsCode);
        primeFaces.executeScript(HIDE_DIALOG_MODAL_MAC_OS_CODE_INPUT);
      } else if ("action_wipe".equals(currentMacOsInputAction)) {
        actionWipe(currentDeviceId, "action_wipe");
        primeFaces.executeScript(HIDE_DIALOG_MODAL_MAC_OS_CODE_INPUT);
      }
    }
    else {
      primeFaces.executeScript("jQuery('#macOsCodeInputMsg').show();"
          + " jQuery('#macOsCodeInput').removeClass('form-control');"
          + " jQuery('#macOsCodeInput').addClass('form-control-error');");
    }
  }

  public void onConfirmDisableLostMode() {
    // Acts on currentDeviceId from onPerformAction; no action list check happens here.
    try {
      deviceService.disableLostMode(currentDeviceId);
      primeFaces.executeScript("jQuery('#confirmDisableLostMode').modal('hide'); enableButtons();");
      primeFaces.executeScript("jQuery('#dialogShowConfirmAction').modal()");
    } catch (Exception e) {
      LOGGER.error("failed to create disable lost mode transition for device with id " + currentDeviceId, e);
      Utilities.addMessageToContext(null, GENERAL_ERROR, FacesMessage.SEVERITY_ERROR);
      primeFaces.ajax().update(fieldToUpdate + DEVICE_ERRORS_ID);
    }
  }

  public void onConfirmEnableLostMode() {
    // A blank message is rejected with the field marked as an error and the dialog left open; the
    // phone number and footer may be empty.
    if (StringUtils.isBlank(enableLostModeMessage)) {
      primeFaces.executeScript("enableButtons();");
      primeFaces.executeScript("jQuery('#confirmLostModeMessageMsgDiv').show();");
      primeFaces.executeScript("jQuery('#confirmLostModeMessage').addClass('form-control-error');");
      primeFaces.executeScript("jQuery('#confirmLostModeMessage').removeClass('form-control');");
      return;
    }
    try {
      deviceService.enableLostMode(currentDeviceId, enableLostModeMessage, enableLostModePhonenumber, enableLostModeFooter);
      primeFaces.executeScript("jQuery('#confirmEnableLostMode').modal('hide'); enableButtons();");
      primeFaces.executeScript("jQuery('#dialogShowConfirmAction').modal()");
    } catch (Exception e) {
      LOGGER.error("failed to create enable lost mode transition for device with id " + currentDeviceId, e);
      Utilities.addMessageToContext(null, GENERAL_ERROR, FacesMessage.SEVERITY_ERROR);
      primeFaces.ajax().update(fieldToUpdate + DEVICE_ERRORS_ID);
    }
  }

  /**
   * Reads the Android password policies for the device and customer, generates a passcode that
   * fits them and shows it in the new password dialog. If the policies cannot be read, an error is
   * shown and tempPassword stays unchanged.
   */
  protected void generateAndroidPasscode(Device device) {
    List<ProfileSection> passwordPolicySections;
    try {
      passwordPolicySections = userBasedActionService
          .getAndroidPasswordPolicies(device, sessionInfo.getCurrentCustomerId());
    } catch (Exception e) {
      Utilities.addMessageToContext(null, "error_occurred", FacesMessage.SEVERITY_ERROR);
      primeFaces.ajax().update(fieldToUpdate + DEVICE_ERRORS_ID);
      LOGGER.error("could not parse android smc profile for " + this.currentDeviceId, e);
      return;
    }

    tempPassword = AndroidProfileUtils.generatePasswordFromPasswordPolicies(passwordPolicySections);
    String messageStringKey = "action_unlock_new_password_text";
    // Profile-owned work devices get a different explanatory text for the same passcode.
    if (ManagementType.AFW_PROFILE_OWNED.equals(device.getManagementType())) {
      messageStringKey = "action_unlock_new_password_text_afw_profile_owned";
    }
    // The localized message is put into a single-quoted JavaScript string literal that is passed
    // to addTextElement.
    String executionString =
        "addTextElement('#dialogShowNewPasswordPasswordText','"
            + Utilities.getLocalizedMessage(messageStringKey, tempPassword)
            + "'); " + "jQuery('#dialogShowNewPassword').modal()";
    primeFaces.executeScript(executionString);
  }

  public void onPollRefresh() {
    LOGGER.debug("onPollRefresh()");
    // The device list and device data are reloaded on each poll, but action lists are rebuilt only
    // for devices whose state changed.
    refreshDevices();
    refreshDeviceSpecificData();

    for (Device device : devices) {
      // When a device's managed state or admin bundle flag differs from the previous poll, its
      // action list is rebuilt and its combo box at the device's index in devices is updated.
      if (isTaskbundleFailedSinceLastIteration(device)) {

        deviceActions.put(device.getDeviceId(),
            createActionListOfDevice(device.getDeviceId(), sessionInfo
                .getCurrentlyLoggedInUser()));

        primeFaces.ajax().update(DEVICE_REPEATER_ID + ":" + devices.indexOf(device) +
            ":comboBox");
      }
      // The snapshots are updated for every device so the next poll compares against this poll's
      // values.
      deviceManagedLastIteration.put(device.getDeviceId(), isManaged(device));
      deviceAdminBundleFailedLastIteration.put(device.getDeviceId(), deviceAdminBundleFailed.get(device.getDeviceId()));
    }
  }

  /**
   * This method returns true, if a managed status or a taskbundle failed flag has changed since the last poll iteration
   * If several devices are refreshed, this method must check if one of the conditions are met and the users actions
   * must be refreshed
   * @param device
   * @return
   */
  protected boolean isTaskbundleFailedSinceLastIteration(Device device) {
    // False for devices without a snapshot yet, e.g. one that appeared since the last refresh.
    // Example: managed false last time and managed now gives true; both unchanged gives false.
    return deviceManagedLastIteration.get(device.getDeviceId()) != null &&
        deviceAdminBundleFailedLastIteration.get(device.getDeviceId()) != null &&
        (deviceManagedLastIteration.get(device.getDeviceId()) != isManaged(device) ||
            !deviceAdminBundleFailedLastIteration
                .get(device.getDeviceId())
                .equals(deviceAdminBundleFailed.get(device.getDeviceId())));
  }

  /**
   * check if the transition can be aborted or not.
   * @param t
   * @return false if the transition is a task bundle or a task of one, was not created by ssp, or is an install
   *         profile or enroll transition
   */
  public boolean isTransitionAbortable(Transition t) {
    // All five conditions must hold: not a task bundle, not a task of one, created by SSP, and
    // neither an install_profile nor an enroll transition.
    boolean rtn = true;
    rtn &= !isTransitionTaskBundle(t);
    rtn &= !isTransitionTaskBundleTask(t);
    rtn &= isTransitionOfSsp(t);
    rtn &= !t.getTransitionType().equals(TransitionType.install_profile);
    rtn &= !t.getTransitionType().equals(TransitionType.enroll);

    return rtn;
  }

  /**
   * Deletes the ssp transitions of the current device that are still in progress
   * @param ae
   */
  public void onDeleteTransitionOfCurrentDevice(ActionEvent ae) {
    LOGGER.debug("onDeleteTransitionOfCurrentDevice()");
    // Does nothing for a device outside the loaded set.
    if (!userDeviceIds.contains(currentDeviceId)) {
      return;
    }
    try {
      // Works on the cached list from the last refresh, then reloads the transitions from the
      // service so the counts and flags match what is left.
      List<Transition> tlist = deviceTransitions.get(currentDeviceId);
      Iterator<Transition> transitionIterator = tlist.iterator();

      while (transitionIterator.hasNext()) {
        Transition t = transitionIterator.next();

        // Only SSP-created transitions that are not task bundles and are still in progress are
        // deleted; a transition already gone in the database is skipped by
        // reloadAndDeleteTransition.
        if (isSspTransitionInProgress(t)) {
          reloadAndDeleteTransition(t);
          transitionIterator.remove();
        }
      }

      LOGGER.info("user "+ AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInUserName()) +
          OF_CUSTOMER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInCustomerName()) +
          " deleted transitions");

      refreshDeviceTransitions(currentDeviceId);
      primeFaces.ajax().update( fieldToUpdate + ACTION_TABLE_ID);

      primeFaces.executeScript(SHOW_TASKS_DIALOG_AND_ENABLE_BUTTONS);
    } catch (Exception e) {
      LOGGER.error("failed deleting transitions of device with id " + currentDeviceId, e);
      Utilities.addMessageToContext(null, GENERAL_ERROR, FacesMessage.SEVERITY_ERROR);
      primeFaces.ajax().update( "indexForm");
      primeFaces.executeScript(SHOW_TASKS_DIALOG_AND_ENABLE_BUTTONS);
    }

    // Runs on success and failure so the row's error component always shows the current messages.
    primeFaces.ajax().update(fieldToUpdate + DEVICE_ERRORS_ID);
  }

  protected boolean isSspTransitionInProgress(Transition t) {
    return !isTransitionTaskBundle(t) && isTransitionOfSsp(t) && isTransitionInProgress(t);
  }

  /**
   * Clears the finished ssp transitions of the current device
   * @param ae
   */
  public void onClearTransitionOfCurrentDevice(ActionEvent ae) {
    LOGGER.debug("onClearTransitionofCurrentDevice()");
    // Does nothing for a device outside the loaded set.
    if (!userDeviceIds.contains(currentDeviceId)) {
      return;
    }
    try {
      List<Transition> tlist = deviceTransitions.get(currentDeviceId);
      Iterator<Transition> transitionIterator = tlist.iterator();
      while (transitionIterator.hasNext()) {
        Transition t = transitionIterator.next();

        // Only finished SSP-created transitions that are not task bundles are deleted; an
        // exception on one stops the loop and the catch block reports a general error.
        if (!isTransitionTaskBundle(t) &&
            isTransitionOfSsp(t) &&
            isTransitionFinished(t)) {
          Transition tmp = transitionService.get(t.getTransitionId());
          transitionService.delete(tmp);
          transitionIterator.remove();
        }
      }

      LOGGER.info("user " +
          AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInUserName()) +
          OF_CUSTOMER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInCustomerName()) +
          "deleted transitions");

      // The cached list is kept as the new transition list instead of reloading it from the
      // service.
      deviceTransitions.put(currentDeviceId, tlist);

      userTransitionOfDeviceClearable.put(currentDeviceId, false);
      userTransitionOfDeviceClearable.put(currentDeviceId, false);

      // When no transitions remain, the action table is updated and the tasks dialog closed;
      // otherwise the dialog stays open and only the buttons are re-enabled.
      if (deviceTransitions.get(currentDeviceId).isEmpty()) {
        primeFaces.ajax().update(fieldToUpdate + ACTION_TABLE_ID);
        primeFaces.executeScript(SHOW_TASKS_DIALOG_AND_ENABLE_BUTTONS);
      } else {
        primeFaces.executeScript("enableButtons();");
      }
    } catch (Exception e) {
      LOGGER.error("failed deleting transitions of device with id " + currentDeviceId, e);
      Utilities.addMessageToContext(null, GENERAL_ERROR, FacesMessage.SEVERITY_ERROR);
      primeFaces.ajax().update( "indexForm");
      primeFaces.executeScript(SHOW_TASKS_DIALOG_AND_ENABLE_BUTTONS);
    }
  }

  /**
   * Deletes the wp passcode of the current device
   */
  public void onHideWpPasscode() {
    LOGGER.debug("onHideWpPasscode()");
    // Does nothing for a device outside the loaded set.
    if (!userDeviceIds.contains(currentDeviceId)) {
      return;
    }
    try {
      Device tempDevice = deviceService.get(currentDeviceId, true, false, false,
          new Object[] {Device_.deviceProperties});
      // Both passcode properties are set to null and saved, and the cached passcode is cleared so
      // the dialog shows none.
      tempDevice.setProperty("Passcode reset to", null, DevicePropertyType.device);
      tempDevice.setProperty("Passcode reset at", null, DevicePropertyType.device);
      deviceService.save(tempDevice);

      wpPasscodeForDevice.put(currentDeviceId, null);

      LOGGER.info("user " +
          AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInUserName()) +
          OF_CUSTOMER + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInCustomerName()) +
          "deleted wp temp. passcode");
    } catch (Exception e) {
      LOGGER.error("failed deleting wp temp. passcode of device with id " + currentDeviceId, e);
      Utilities.addMessageToContext(null, GENERAL_ERROR, FacesMessage.SEVERITY_ERROR);
      primeFaces.ajax().update(fieldToUpdate + DEVICE_ERRORS_ID);
    }

    // The table is updated and the dialog closed on success and failure alike.
    primeFaces.ajax().update( fieldToUpdate + ACTION_TABLE_ID);
    primeFaces.executeScript("jQuery('#dialogShowWpCode').modal('hide'); enableButtons();");
  }

  /**
   * Reads the device id and row from the component attributes and builds fieldToUpdate from the
   * client id's first segment and the row, e.g. client id "deviceForm:row:btn" with row 2 gives
   * "deviceForm:2". The client id must contain a colon, otherwise substring throws; a missing row
   * attribute turns into "null".
   */
  protected void setCurrentIdentifier(ActionEvent ae) {
    currentDeviceId = (Long) ae.getComponent().getAttributes().get(DEVICE_ID);
    currentRow = String.valueOf(ae.getComponent().getAttributes().get("currentRow"));
    String clientId = ae.getComponent().getClientId();
    clientId = clientId.substring(0, clientId.indexOf(":"));
    fieldToUpdate = clientId + ":" + currentRow;
  }

  /**
   * Returns null for a device without an entry; getTransitionsCount below throws for such a
   * device.
   */
  public List<Transition> getTransitions(Long deviceId) {
    return deviceTransitions.get(deviceId);
  }

  public Integer getTransitionsCount(Long deviceId) {
    return deviceTransitions.get(deviceId).size();
  }

  public List<Transition> getTransitionsOfCurrentDevice() {
    return deviceTransitions.get(currentDeviceId);
  }

  public Integer getCountOwnTransitionsOfCurrentDevice() {
    return userTransitionCountOfDevice.get(currentDeviceId);
  }

  /**
   * Localizes the message key of the transition's type.
   */
  public String getTransitionType(Transition transition) {
    return Utilities.getLocalizedMessage(
        transition.getTransitionType().getMessage());
  }

  /**
   * Returns "" for a null or empty name, so the page never shows null.
   */
  public String getTransitionName(Transition transition) {
    if (StringUtils.isNotEmpty(transition.getName())) {
      return transition.getName();
    }
    return "";
  }

  /**
   * Admin-created transitions and SSP-created task bundles both show the admin label,
   * system-created ones the system label, any other creator nothing.
   */
  public String getTransitionCreator(Transition transition) {
    if (TransitionCreator.admin.equals(transition.getTransitionCreator()) ||
        (TransitionType.taskbundle.equals(transition.getTransitionType()) &&
            TransitionCreator.ssp.equals(transition.getTransitionCreator()))) {
      return ADMIN_SUFFIX;
    } else if (TransitionCreator.system.equals(transition.getTransitionCreator())) {
      return SYSTEM_SUFFIX;
    } else {
      return "";
    }
  }

  /**
   * Deletes only transition which are not part of an task.
   * @param list
   */
  protected void deleteTransitions(List<Transition> list) {
    // Task bundle tasks are skipped; a failing delete is logged and the loop goes on with the next
    // transition.
    for (Transition t : list) {
      if (t.getAssociatedTaskBundleTask() != null) {
        continue;
      }
      try {
        transitionService.delete(transitionService.get(t.getTransitionId()));
      } catch (Exception e) {
        LOGGER.error(String.format("%s: %s", "failed to delete " + t, e.getMessage()));
        LOGGER.debug("Stacktrace of caught error", e);
      }
    }
  }

  /**
   * Loads the transition again by id before deleting it; only ObjectNotFoundException is
   * swallowed, since the transition is then already gone, while other exceptions reach the caller.
   */
  protected void reloadAndDeleteTransition(Transition t) {
    try {
      Transition tmp = transitionService.get(t.getTransitionId());
      transitionService.delete(tmp);
    } catch (ObjectNotFoundException e) {
      //transition not found. obviously deleted, but no need to fail at this point
      LOGGER.debug("Stacktrace of caught error", e);
    }
  }

  /**
   * True as soon as one transition of the device has a status outside FINAL_TRANSITON_STATES; the
   * device must have a transition list.
   */
  public boolean isPendingTransitionExistent(Long deviceId) {
    List<Transition> tlist = deviceTransitions.get(deviceId);
    for (Transition t : tlist) {
      if (!TransitionState.FINAL_TRANSITON_STATES.contains(t.getStatus())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks if the passcode input is valid. The macOS passcode must consist of exactly 6 digits.
   * @return
   */
  protected boolean isMacOsCodeValid() {
    // The blank check handles null before matches is called. Example: "123456" is valid, "12345",
    // "1234567" and "12a456" are not.
    if (StringUtils.isBlank(macOsCode) || !macOsCode.matches("^[0-9]{6}$")) {
      return false;
    }
    return true;
  }

  /**
   * The three access checks delegate to DeviceUtils for the document container, email and network
   * access.
   */
  public boolean isDocumentAccess(Device device) {
    return DeviceUtils.isContainerAllowed(device);
  }

  public boolean isEmailAccess(Device device) {
    return DeviceUtils.isEasAllowed(device);
  }

  public boolean isNetworkAccess(Device device) {
    return DeviceUtils.isNacAllowed(device);
  }

  /**
   * Returns null, not an empty list, for a device without an entry, since the map lookup does not
   * throw.
   */
  public List<ComplianceViolation> getDeviceComplianceViolations() {
    try {
      return deviceComplianceViolations.get(currentDeviceId);
    } catch (Exception e) {
      LOGGER.error(e);
      return new LinkedList<>();
    }
  }

  /**
   * Whether the transition was created by ssp
   * @param t the transition to check
   * @return true if the transition was created by ssp
   */
  protected boolean isTransitionOfSsp(Transition t) {
    // Creator check used throughout the bean to pick the transitions the user started from this
    // self-service page.
    return TransitionCreator.ssp.equals(t.getTransitionCreator());
  }

  /**
   * Whether the given transition is a task bundle
   * @param t the transition to check
   * @return true if the transition is a task bundle
   */
  protected boolean isTransitionTaskBundle(Transition t) {
    return TransitionType.taskbundle.equals(t.getTransitionType());
  }

  /**
   * Whether the given transition is a task of a task bundle (taskbundle_task transition)
   * @param t the transition to check
   * @return true if it is a task of a task bundle
   */
  private boolean isTransitionTaskBundleTask(Transition t) {
    // A transition that belongs to a task bundle task has an associated task; deleteTransitions
    // skips such transitions for the same reason.
    return t.getAssociatedTaskBundleTask() != null;
  }

  /**
   * Whether the given transition is finished
   * @param t the transition to check
   * @return true if the transition is finished
   */
  protected boolean isTransitionFinished(Transition t) {
    // Finished means the status is in FINAL_TRANSITON_STATES; isTransitionInProgress is its exact
    // negation.
    return TransitionState.FINAL_TRANSITON_STATES.contains(t.getStatus());
  }

  /**
   * Six violation keys render without a value; every other key renders one. A null key throws.
   */
  public boolean renderComplianceViolationValue(String key) {
    boolean renderInformation = true;
    if (key.equals("violation_general_managed")) {
      renderInformation = false;
    }
    if (key.equals("violation_ios_app_locate_active")) {
      renderInformation = false;
    }
    if (key.equals("violation_macos_encryption_active")) {
      renderInformation = false;
    }
    if (key.equals("violation_macos_firewall_enabled")) {
      renderInformation = false;
    }
    if (key.equals("violation_macos_sys_integrity_protection_enabled")) {
      renderInformation = false;
    }
    if (key.equals("violation_macos_security_updates_enabled")) {
      renderInformation = false;
    }
    return renderInformation;
  }

  /**
   * These three getters require a location entry, which refreshDeviceSpecificData stores for each
   * device it loaded.
   */
  public Date getDeviceLocationDate(Long deviceId) {
    return deviceLocations.get(deviceId).getDate();
  }

  public String getDeviceLocationAccuracy(Long deviceId) {
    return deviceLocations.get(deviceId).getAccuracy();
  }

  public String getDeviceLocationUrl(Long deviceId) {
    return deviceLocations.get(deviceId).getUrl();
  }

  /**
   * A device without an entry throws inside the try and is reported as having no location.
   */
  public boolean isDeviceLocationAvailable(Long deviceId) {
    try {
      return deviceLocations.get(deviceId).getUrl() != null;
    } catch (Exception e) {
      LOGGER.error(e);
      return false;
    }
  }

  /**
   * A device the refresh never reached has no entry and counts as not abortable; the clearable
   * check below works the same way.
   */
  public boolean isDeviceTransitionAbortable() {
    Boolean rtn = userTransitionOfDeviceAbortable.get(currentDeviceId);
    if (rtn == null) {
      return false;
    } else {
      return rtn;
    }
  }

  public boolean isDeviceTransitionClearable() {
    Boolean rtn = userTransitionOfDeviceClearable.get(currentDeviceId);
    if (rtn == null) {
      return false;
    } else {
      return rtn;
    }
  }

  /**
   * Completed counts successful and skipped transitions, while failed is only the completely
   * failed status.
   */
  public boolean isTransitionCompleted(Transition t) {
    return t.getStatus().equals(TransitionState.STATE_RESULT_SUCCESSFUL) ||
        t.getStatus().equals(TransitionState.STATE_SKIPPED);
  }

  public boolean isTransitionInProgress(Transition t) {
    return !TransitionState.FINAL_TRANSITON_STATES.contains(t.getStatus());
  }

  public boolean isTransitionFailed(Transition t) {
    return t.getStatus().equals(TransitionState.STATE_COMPLETELY_FAILED);
  }

  public boolean isCompliant(Device device) {
    return device.getCompliant();
  }

  /**
   * Only the managed state counts; any other state, including null, is unmanaged.
   */
  public boolean isManaged(Device device) {
    return ManagedState.managed.equals(device.getManagedState());
  }

  /**
   * verifies that the given action is already present in the current deviceActions map.
   * @param deviceId the id of the device
   * @param desiredAction the action to check for
   * @return True if the given action is already set for the device
   */
  protected boolean isDeviceActionForDeviceAvailable(Long deviceId, String desiredAction) {
    // check if the device is not in the map
    if (!deviceActions.containsKey(deviceId)) {
      // A device missing from deviceActions was not in devices at the last refreshDeviceActions,
      // so no action is available for it.
      return false;
    }

    // look for the action in the device's action list
    return deviceActions.get(deviceId)
        .stream().anyMatch(action -> desiredAction.equals(action.getId()));
  }

  /**
   * Whether the show violations action is enabled in the current ssp group configuration.
   * @return true if the available user action is present.
   */
  public boolean isShowViolationsActionAvailable() {
    // A blank configuration allows nothing; otherwise the string form of SHOW_VIOLATIONS must
    // appear somewhere in the stored action string.
    if (StringUtils.isBlank(sspUserBean.getCurrentSspGroupConfig().getAvailableUserActions())) {
      return false;
    }

    return sspUserBean
        .getCurrentSspGroupConfig()
        .getAvailableUserActions()
        .contains(String.valueOf(SspAvailableUserAction.SHOW_VIOLATIONS));
  }

  /**
   * first check if the device has failed privileges. if not it checks if the actions are enabled in the SspGroupConfig.
   * @param deviceId ID of the device (needed for checking privileges)
   * @param deviceAction the action to check for
   * @return
   */
  protected boolean isActionForDeviceAllowed(Long deviceId, String deviceAction) {
    // A device whose admin bundle flag is true passes every check through this method; otherwise
    // the action must be in its list. The flag is read unboxed, so the device needs an entry in
    // deviceAdminBundleFailed.
    return deviceAdminBundleFailed.get(deviceId) || isDeviceActionForDeviceAvailable(deviceId, deviceAction);
  }

  /**
   * The MDM sync date is hidden for Android, Chrome, SmSec-only devices and SmSec-only customers.
   */
  public boolean checkShowMdmSyncDate(Device device) {
    boolean isAndroid = device.getOs().isAndroidPlatform();
    boolean isChrome = device.getOs().isChromePlatform();
    boolean smSecOnlyDevice = DeviceUtils.isSmSecOnlyEnrolled(device);
    return (!(isAndroid || isChrome
        || smSecOnlyDevice || smSecOnlyCustomer));
  }

  /**
   * The main app sync date is hidden for Windows desktop, macOS, SmSec-only devices and SmSec-only
   * customers.
   */
  public boolean checkShowMainAppSyncDate(Device device) {
    boolean isWindowsDesktop = device.getOs().isWinDesktopPlatform();
    boolean isMacOs = device.getOs().isMacOsPlatform();
    boolean smSecOnlyDevice = DeviceUtils.isSmSecOnlyEnrolled(device);
    return !(isWindowsDesktop || isMacOs || smSecOnlyDevice || smSecOnlyCustomer);
  }

  /**
   * The SmSec sync date shows in exactly the cases where the device or the customer is SmSec-only,
   * complementing the two checks above.
   */
  public boolean checkShowSmSecAppSyncDate(Device device) {
    boolean smSecOnlyDevice = DeviceUtils.isSmSecOnlyEnrolled(device);
    return smSecOnlyDevice || smSecOnlyCustomer;
  }

  public boolean checkShowEas(Device device) {
    return (DeviceUtils.isEasSupported(device) && !smSecOnlyCustomer);
  }

  /**
   * The container section needs the container documents to be available, a platform other than
   * macOS, Windows desktop, Windows Phone and Chrome, a management type other than SMSEC_ONLY and
   * a customer that is not SmSec-only.
   */
  public boolean checkShowContainer(Device device) {
    boolean dalvavioContainerDocsAvailable = sspUserBean.isDalvavioContainerDocsAvailable();
    boolean macOsPlatform = device.getOs().isMacOsPlatform();
    boolean winDesktopPlatform = device.getOs().isWinDesktopPlatform();
    boolean winMobilePlatform = device.getOs().isWinPhonePlatform();
    boolean chromePlatform = device.getOs().isChromePlatform();
    boolean equals = ManagementType.SMSEC_ONLY.equals(device.getManagementType());

    boolean smSecOnlyCustomer = isSmSecOnlyCustomer();
    return dalvavioContainerDocsAvailable && !macOsPlatform &&
        !winDesktopPlatform && !winMobilePlatform && !chromePlatform && !equals && !smSecOnlyCustomer;
  }

  /**
   * Network access needs it configured for the user, supported by the device, a non-Chrome
   * platform and a customer that is not SmSec-only.
   */
  public boolean checkShowNac(Device device) {
    boolean nacSupported = DeviceUtils.isNacSupported(device);
    boolean networkAccessConfigured = sspUserBean.isNetworkAccessConfigured();
    boolean isChrome = device.getOs().isChromePlatform();
    return networkAccessConfigured && nacSupported && !isChrome && !smSecOnlyCustomer;
  }

  public boolean checkShowLocation(Device device) {
    // Uses the customer loaded in refreshDeviceActions, with SSP as the creator whose locate
    // transition must be possible.
    boolean locateAvailable = TransitionUtils.isLocateTransitionAvailable(device, customer, TransitionCreator.ssp);
    return locateAvailable && !smSecOnlyCustomer;
  }

  /**
   * Enrollment needs at least one platform enabled, a device count below the maximum and
   * enrollment configurations in the SSP group; e.g. 2 devices with a maximum of 3 pass the count
   * check, 3 of 3 do not.
   */
  public boolean checkEnrollDevice() {
    boolean anySupportedPlatformEnabled = isAnySupportedPlatformEnabled();
    boolean maxDevicesNotReached = deviceCount < sspUserBean.getMaxAllowedDevices();
    boolean sspGroupConfigHasEnrollmentConfigs = sspUserBean.isSspGroupConfigHasEnrollmentConfigs();
    return anySupportedPlatformEnabled && maxDevicesNotReached && sspGroupConfigHasEnrollmentConfigs;
  }

  protected boolean isAnySupportedPlatformEnabled() {
    boolean androidEnabled = sspUserBean.isAndroidEnabled();
    boolean iosEnabled = sspUserBean.isIosEnabled();
    boolean macOsEnabled = sspUserBean.isMacOsEnabled();
    boolean windowsphoneEnabled = sspUserBean.isWindowsphoneEnabled();
    boolean windowsdesktopEnabled = sspUserBean.isWindowsdesktopEnabled();
    boolean chromeEnabled = sspUserBean.isChromeEnabled();
    return androidEnabled || iosEnabled || macOsEnabled || windowsphoneEnabled || windowsdesktopEnabled || chromeEnabled;
  }

  public List<Device> getDevices() {
    return devices;
  }

  public void setDevices(List<Device> devices) {
    this.devices = devices;
  }

  /**
   * Same value that onPerformAction treats as "no action chosen".
   */
  public String getDefaultAction() {
    return "action_default";
  }

  public Long getCurrentDeviceId() {
    return currentDeviceId;
  }

  public void setCurrentDeviceId(Long currentDeviceId) {
    this.currentDeviceId = currentDeviceId;
  }

  public List<DeviceAction> getDeviceActions(Long deviceId) {
    return deviceActions.get(deviceId);
  }

  public Date getWpPasscodeDateForCurrentDevice() {
    return wpPasscodeDateForDevice.get(currentDeviceId);
  }

  public String getWpPasscodeForCurrentDevice() {
    return wpPasscodeForDevice.get(currentDeviceId);
  }

  public String getWpPasscodeForDevice(Long deviceId) {
    return wpPasscodeForDevice.get(deviceId);
  }

  public int getDeviceCount() {
    return deviceCount;
  }

  public void setDeviceCount(int deviceCount) {
    this.deviceCount = deviceCount;
  }

  /**
   * A device without an entry counts as failed; getDeviceAdminBundleFailed thus reports true for
   * devices that could not be loaded.
   */
  public boolean getDeviceAdminBundleFailed(Long deviceId) {
    Boolean rtn = deviceAdminBundleFailed.get(deviceId);
    if (rtn == null) {
      return true;
    } else {
      return deviceAdminBundleFailed.get(deviceId);
    }
  }

  public String getDeviceRepeaterId() {
    return DEVICE_REPEATER_ID;
  }

  public String getModelName(Device device) {
    return Utilities.getDeviceModelName(device);
  }

  public String getDeviceActionName(String actionId) {
    return Utilities.getLocalizedMessage(actionId);
  }

  public Set<Long> getUserDeviceIds() {
    return userDeviceIds;
  }

  public void setUserDeviceIds(Set<Long> userDeviceIds) {
    this.userDeviceIds = userDeviceIds;
  }

  public String getMacOsCode() {
    return macOsCode;
  }

  public void setMacOsCode(String macOsCode) {
    this.macOsCode = macOsCode;
  }

  /**
   * Let the macOS code dialog show the lock or the wipe text for the action remembered in
   * onPerformAction.
   */
  public boolean isLockAction() {
    return "action_lock".equals(currentMacOsInputAction);
  }

  public boolean isWipeAction() {
    return "action_wipe".equals(currentMacOsInputAction);
  }

  public String getEnableLostModeMessage() {
    return enableLostModeMessage;
  }

  public void setEnableLostModeMessage(String enableLostModeMessage) {
    this.enableLostModeMessage = enableLostModeMessage;
  }

  public String getEnableLostModePhonenumber() {
    return enableLostModePhonenumber;
  }

  public void setEnableLostModePhonenumber(String enableLostModePhonenumber) {
    this.enableLostModePhonenumber = enableLostModePhonenumber;
  }

  public String getEnableLostModeFooter() {
    return enableLostModeFooter;
  }

  public void setEnableLostModeFooter(String enableLostModeFooter) {
    this.enableLostModeFooter = enableLostModeFooter;
  }

  /**
   * Maximum message length for the page as a string.
   */
  public String getMaxDeviceSendMessage() {
    return String.valueOf(LengthValidationConstants.MAX_DEVICE_SEND_MESSAGE);
  }

  /**
   * Looks up the given device id, not currentDeviceId; devices without a numeric last sync value
   * return null.
   */
  public Date getSmSecOnlySyncDateForCurrentDevice(Long deviceId) {
    return smSecOnlySyncDate.get(deviceId);
  }

  public boolean isSmSecOnlyCustomer() {
    return smSecOnlyCustomer;
  }

}
