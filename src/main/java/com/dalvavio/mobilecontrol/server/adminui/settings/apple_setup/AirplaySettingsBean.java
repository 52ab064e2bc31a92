/*
 * Backs a view-scoped admin page that edits the current customer's list of iOS AirPlay
 * destinations. init loads the stored JSON property "apple.airplay.destinations" once into an
 * in-memory configuration. The show, new, confirm-delete, delete, apply and cancel handlers then
 * edit that copy through the tmp* fields that the edit and delete dialogs bind to. Only
 * onSaveAirplaySettings writes the copy back as JSON. onApplyAirPlayDestination depends on an
 * earlier onShowAirPlayDestination or onNewAirPlayDestination call, which sets
 * newAirPlayDestination and, for edits, the remembered name and MAC.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.apple_setup;

import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.exception.UnknownException;
import com.dalvavio.mobilecontrol.server.commons.tools.airplay.IOSAirPlayDestination;
import com.dalvavio.mobilecontrol.server.commons.tools.airplay.IOSAirPlayDestinationConfiguration;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Named("airplaySettingsBean")
@ViewScoped
public class AirplaySettingsBean extends AbstractSettingsBean implements Serializable {

  private static final long serialVersionUID = -6559499616461377515L;
  private static final Logger LOGGER = Logger.getLogger(AirplaySettingsBean.class);
  @Inject
  private SessionInformation sessionInformation;

  /*
   * AirPlay
   */
  String submittedAirPlayDeviceName;
  /**
   * MAC of the entry opened for editing, captured by onShowAirPlayDestination so validation can
   * tell the entry's own unchanged MAC apart from a clash with another entry.
   */
  String savedAirPlayMac;
  /**
   * Working copy of all destinations, loaded by refreshAirplay and persisted only by
   * onSaveAirplaySettings; being transient, it is not part of the serialized view state.
   */
  private transient IOSAirPlayDestinationConfiguration tmpAirPlayDestinationConfig;
  /**
   * Created by onNewAirPlayDestination and appended to the list only when
   * onApplyAirPlayDestination succeeds; cancelling simply leaves it unused.
   */
  transient IOSAirPlayDestination tmpAirPlayDestination;
  /**
   * Set to true by onNewAirPlayDestination and to false by onShowAirPlayDestination; it selects
   * between append and in-place update and changes how both duplicate checks treat equal values.
   */
  boolean newAirPlayDestination;
  private String tmpAirPlayDestinationDeviceName;
  private String tmpAirPlayDestinationMacAddress;
  private String tmpAirPlayDestinationPwd;
  private boolean showAirplayDeleteConfirmationDialog;
  private boolean showAirplayEditDialog;


  @Override
  @PostConstruct
  public void init() {
    LOGGER.debug("init()");
    super.init();
    refreshAirplay();
  }

  /**
   * Editing needs the UPDATE_AIRPLAY_SETTINGS right plus every condition for showing the tab; the
   * handlers in this class pass false for methodCallByUi.
   */
  public boolean checkUpdateAirplayTab(boolean methodCallByUi) {
    return SecurityUtilities.hasUserSufficientRights("UPDATE_AIRPLAY_SETTINGS", methodCallByUi) && checkShowAirplayTab(methodCallByUi);
  }

  public boolean checkShowAirplayTab(boolean methodCallByUi) {
    // The tab is visible only when the iOS platform is available and selected, the session is not
    // an MTA working in an MTA account, and SMC is available.
    return isPlatformIosAvailable() && isPlatformIos() && !sessionInformation.isMtaWorkingInMtaAccount() && userBean.isSmcAvailable();
  }

  public void onDeleteAirPlayDestination() {
    LOGGER.debug("onDeleteAirPlayDestination()");

    if (!checkUpdateAirplayTab(false)) {
      return;
    }

    // Finds the entry chosen in onConfirmDeleteAirPlayDestination by its device name; if several
    // entries share that name, the last one found is the one removed.
    List<IOSAirPlayDestination> tmpAirPlayDestinations = tmpAirPlayDestinationConfig.getParams();
    IOSAirPlayDestination tmpParam = null;

    for (IOSAirPlayDestination param : tmpAirPlayDestinations) {
      if (param.getDeviceName().equals(tmpAirPlayDestinationDeviceName)) {
        tmpParam = param;
      }
    }
    // Removal only touches the working copy; the info message asks the user to save it.
    tmpAirPlayDestinationConfig.getParams().remove(tmpParam);

    tmpAirPlayDestinationDeviceName = null;

    showAirplayDeleteConfirmationDialog = false;
    Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
  }

  public void onCancelDeleteAirPlayDestination() {
    LOGGER.debug("onCancelDeleteAirPlayDestination()");
    showAirplayDeleteConfirmationDialog = false;
  }

  /**
   * index is the row position in getParams(); an out-of-range index throws, is logged, and leaves
   * every field unchanged.
   */
  public void onShowAirPlayDestination(Integer index) {
    LOGGER.debug("onShowAirPlayDestination()");
    if (!checkShowAirplayTab(false)) {
      return;
    }
    if (index != null) {
      try {
        IOSAirPlayDestination tpmParams = tmpAirPlayDestinationConfig.getParams().get(index);
        tmpAirPlayDestinationDeviceName = tpmParams.getDeviceName();
        tmpAirPlayDestinationMacAddress = tpmParams.getMacAddress();
        tmpAirPlayDestinationPwd = tpmParams.getPassword();
        // Remembering the original name and MAC lets apply find the entry by its old name after a
        // rename, and lets validation ignore the entry's own values.
        savedAirPlayMac = tmpAirPlayDestinationMacAddress;
        submittedAirPlayDeviceName = tmpAirPlayDestinationDeviceName;
        showAirplayEditDialog = true;
        newAirPlayDestination = false;
      } catch (Exception e) {
        LOGGER.error(String.format("%s: %s", "could not get airplay destination from airplay destination configuration", e.getMessage()));
        LOGGER.debug("Stacktrace of caught error", e);
      }
    }
  }

  public void onConfirmDeleteAirPlayDestination(Integer index) {
    LOGGER.debug("onConfirmDeleteAirPlayDestination()");

    if (!checkUpdateAirplayTab(false)) {
      return;
    }

    if (index != null) {
      try {
        // Only the name is kept; onDeleteAirPlayDestination later looks the entry up by it.
        tmpAirPlayDestinationDeviceName = tmpAirPlayDestinationConfig.getParams().get(index).getDeviceName();
        showAirplayDeleteConfirmationDialog = true;
      } catch (Exception e) {
        LOGGER.error(String.format("%s: %s", "could not get airplay destination from airplay destination configuration", e.getMessage()));
        LOGGER.debug("Stacktrace of caught error", e);
      }
    }
  }

  public void onNewAirPlayDestination() {
    LOGGER.debug("onNewAirPlayDestination()");
    if (!checkUpdateAirplayTab(false)) {
      return;
    }
    tmpAirPlayDestination = new IOSAirPlayDestination();
    newAirPlayDestination = true;
    // Empty strings give a blank form, and validation treats an empty MAC as "no MAC".
    tmpAirPlayDestinationDeviceName = "";
    tmpAirPlayDestinationMacAddress = "";
    tmpAirPlayDestinationPwd = "";
    showAirplayEditDialog = true;
  }

  /**
   * apply changes, which user made in settings dialog of airplay functions
   */
  public void onApplyAirPlayDestination() {
    LOGGER.debug("onApplyAirPlayDestination()");
    // Runs only while the edit dialog is open, so a submit arriving without it does nothing.
    if (showAirplayEditDialog) {
      if (!checkUpdateAirplayTab(false)) {
        return;
      }
      // On a failed validation the dialog stays open with the user's input, and the errors are
      // attached to the form components.
      if (!validateAirPlayDestination()) {
        return;
      }
      if (newAirPlayDestination) {
        tmpAirPlayDestination.setDeviceName(tmpAirPlayDestinationDeviceName);
        tmpAirPlayDestination.setMacAddress(tmpAirPlayDestinationMacAddress);
        tmpAirPlayDestination.setPassword(tmpAirPlayDestinationPwd);
        List<IOSAirPlayDestination> tmpParams = tmpAirPlayDestinationConfig.getParams();
        tmpParams.add(tmpAirPlayDestination);
        tmpAirPlayDestinationConfig.setParams(tmpParams);
      } else {
        // Entries are matched by the name they had when opened, and every entry with that name
        // receives the new values.
        for (IOSAirPlayDestination param : tmpAirPlayDestinationConfig.getParams()) {
          if (param.getDeviceName().equals(submittedAirPlayDeviceName)) {
            param.setDeviceName(tmpAirPlayDestinationDeviceName);
            param.setMacAddress(tmpAirPlayDestinationMacAddress);
            param.setPassword(tmpAirPlayDestinationPwd);
          }
        }
      }
      // Clears the dialog state only after a successful apply.
      tmpAirPlayDestinationDeviceName = null;
      tmpAirPlayDestinationMacAddress = null;
      tmpAirPlayDestinationPwd = null;
      submittedAirPlayDeviceName = null;
      savedAirPlayMac = null;
      Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
      showAirplayEditDialog = false;
    }
  }

  /**
   * cancel changes, if user didn't want to keep them
   */
  public void onCancelAirPlayDestination() {
    LOGGER.debug("onCancelAirPlayDestination()");
    tmpAirPlayDestinationDeviceName = null;
    tmpAirPlayDestinationMacAddress = null;
    tmpAirPlayDestinationPwd = null;
    submittedAirPlayDeviceName = null;
    showAirplayEditDialog = false;
  }

  protected boolean validateAirPlayDestination() {
    LOGGER.debug("validateAirPlayDestination()");
    boolean valid = true;
    // Requires six two-digit hex groups joined by colons; for example "a1:b2:c3:d4:e5:f6" is
    // upper-cased to "A1:B2:C3:D4:E5:F6" and matches.
    String macPattern = "^([0-9a-fA-F]{2}[:]){5}([0-9a-fA-F]{2})$";
    // An empty MAC is allowed and skips both the duplicate and the format check.
    boolean macEmpty = StringUtils.isEmpty(tmpAirPlayDestinationMacAddress);

    if (!macEmpty) {
      // change all characters to capital letters
      tmpAirPlayDestinationMacAddress = tmpAirPlayDestinationMacAddress.toUpperCase();
    }

    // Every entry is compared and each clash adds its own error, so all problems are reported at
    // once instead of stopping at the first.
    for (IOSAirPlayDestination param : tmpAirPlayDestinationConfig.getParams()) {

      if (doesDeviceNameExistAlready(param)) {
        Utilities.addErrorToComponent("appleSettingsForm:paramkey", "user_settings_airplay_deviceNameAlreadyExists", "user_settings_airplay_deviceNameAlreadyExists", null,
            FacesMessage.SEVERITY_ERROR);
        valid = false;
      }

      if (doesMacAddressExistAlready(macEmpty, param)) {
        Utilities.addErrorToComponent("appleSettingsForm:macAddress", "user_settings_airplay_macAddressAlreadyExists", "user_settings_airplay_macAddressAlreadyExists", null,
            FacesMessage.SEVERITY_ERROR);
        valid = false;
      }
    }

    if (!macEmpty) {
      if (!tmpAirPlayDestinationMacAddress.matches(macPattern)) {
        Utilities.addErrorToComponent("appleSettingsForm:macAddress", "user_settings_airplay_macAddressWrongFormat", "user_settings_airplay_macAddressWrongFormat", null,
            FacesMessage.SEVERITY_ERROR);
        valid = false;
      }
    }

    return valid;
  }

  /**
   * Example: an entry opened for editing with saved MAC AA:BB:CC:DD:EE:01 and left unchanged
   * matches itself, but savedAirPlayMac equals the input, so it is no duplicate. Changing it to
   * another entry's MAC is a duplicate. For a new destination any equal MAC counts.
   */
  protected boolean doesMacAddressExistAlready(boolean macEmpty, IOSAirPlayDestination param) {
    return !macEmpty && param.getMacAddress().equals(tmpAirPlayDestinationMacAddress) &&
        (!newAirPlayDestination && !savedAirPlayMac.equals(tmpAirPlayDestinationMacAddress) ||
            newAirPlayDestination);
  }

  /**
   * Same rule as the MAC check, using the name remembered at open time; a rename to another
   * entry's exact name is rejected, while names differing only in case pass.
   */
  protected boolean doesDeviceNameExistAlready(IOSAirPlayDestination param) {
    return param.getDeviceName().equals(tmpAirPlayDestinationDeviceName) &&
        (!newAirPlayDestination && !submittedAirPlayDeviceName.equals(tmpAirPlayDestinationDeviceName) ||
            newAirPlayDestination);
  }

  /**
   * Loads only while the configuration is null, so repeated calls keep unsaved edits. A missing
   * property yields an empty configuration, while a parse failure is logged and leaves it null.
   */
  public void refreshAirplay() {
    if (tmpAirPlayDestinationConfig == null) {
      String tmpConfigString = customerProvider.getPropertyValue("apple.airplay.destinations");
      if (tmpConfigString != null) {
        try {
          tmpAirPlayDestinationConfig = IOSAirPlayDestinationConfiguration.readFromBytes(tmpConfigString.getBytes(StandardCharsets.UTF_8));
        } catch (ParseException e) {
          LOGGER.warn(String.format("%s: %s", "could not read IOSAirPlayDestinationConfiguration", e.getMessage()));
          LOGGER.debug("Stacktrace of caught error", e);
        }
      } else {
        tmpAirPlayDestinationConfig = new IOSAirPlayDestinationConfiguration();
      }
    }
  }

  public void onSaveAirplaySettings() {
    LOGGER.debug("onSaveAirplaySettings()");

    if (!checkUpdateAirplayTab(false)) {
      return;
    }

    // With no configuration loaded, nothing is written and no message is shown.
    if (tmpAirPlayDestinationConfig != null) {
      try {
        // Serializing before the save call gives the lambda a ready string; a failure from either
        // step is logged and shown as a global error.
        String jsonString = tmpAirPlayDestinationConfig.toJsonString();
        customerProvider.save(customer -> customer.setProperty("apple.airplay.destinations", jsonString));
      } catch (UnknownException e) {
        LOGGER.error("onSaveAPNSSettings() - Exception occurred: ", e);
        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
      }
    }
  }

  public boolean isShowAirplayDeleteConfirmationDialog() {
    return showAirplayDeleteConfirmationDialog;
  }

  public void setShowAirplayDeleteConfirmationDialog(boolean showAirplayDeleteConfirmationDialog) {
    this.showAirplayDeleteConfirmationDialog = showAirplayDeleteConfirmationDialog;
  }

  /**
   * The page reads the rows from this working copy, and the setter replaces it wholesale.
   */
  public IOSAirPlayDestinationConfiguration getTmpAirPlayDestinationConfig() {
    return tmpAirPlayDestinationConfig;
  }

  public void setTmpAirPlayDestinationConfig(IOSAirPlayDestinationConfiguration tmpAirPlayDestinationConfig) {
    this.tmpAirPlayDestinationConfig = tmpAirPlayDestinationConfig;
  }

  public String getTmpAirPlayDestinationDeviceName() {
    return tmpAirPlayDestinationDeviceName;
  }

  public void setTmpAirPlayDestinationDeviceName(String tmpAirPlayDestinationDeviceName) {
    this.tmpAirPlayDestinationDeviceName = tmpAirPlayDestinationDeviceName;
  }

  public String getTmpAirPlayDestinationMacAddress() {
    return tmpAirPlayDestinationMacAddress;
  }

  public void setTmpAirPlayDestinationMacAddress(String tmpAirPlayDestinationMacAddress) {
    this.tmpAirPlayDestinationMacAddress = tmpAirPlayDestinationMacAddress;
  }

  public String getTmpAirPlayDestinationPwd() {
    return tmpAirPlayDestinationPwd;
  }

  public void setTmpAirPlayDestinationPwd(String tmpAirPlayDestinationPwd) {
    this.tmpAirPlayDestinationPwd = tmpAirPlayDestinationPwd;
  }

  public boolean isShowAirplayEditDialog() {
    return showAirplayEditDialog;
  }

  public void setShowAirplayEditDialog(boolean showAirplayEditDialog) {
    this.showAirplayEditDialog = showAirplayEditDialog;
  }
}
