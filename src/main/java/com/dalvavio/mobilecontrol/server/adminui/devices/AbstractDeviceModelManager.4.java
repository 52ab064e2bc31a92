package com.dalvavio.mobilecontrol.server.adminui.devices;
import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemComparator;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.NoMoreDevicesAllowedException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.app.AppService;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;

public abstract class AbstractDeviceModelManager implements Serializable {
  
  protected static final Logger LOGGER = Logger.getLogger(AbstractDeviceModelManager.class);
  
  @Inject
  protected DeviceService deviceService;
  
  @Inject
  protected FacesContextService facesContextService;
  
  @Inject
  protected DeviceSecurityContext deviceSecurityContext;
  
  @Inject
  protected AppService appService;
  
  @Inject
  protected LdapUserAssignment ldapUserAssignment;
  
  @Inject
  protected SystemProperties systemProperties;
  
  protected Device device;
  protected List<Map.Entry<String, String>> clientDeviceProperties;
  protected List<Map.Entry<String, String>> serverDeviceProperties;
  
  protected List<CustomDeviceProperty> customDeviceProperties;
  
  protected String tmpDevicePropertyKey;
  protected String tmpDevicePropertyValue;
  
  protected boolean addNewDeviceProperty;
  
  protected boolean showEditPropertyDialog;
  
  protected boolean showConfirmDialog;
  protected boolean showSelectObjectDialog;
  protected boolean showEnrollmentComOnly;
  protected boolean showEnrollmentChrome;
  protected String dialogHeader;
  protected String dialogMessage;
  protected String dialogNote;
  protected String dialogMessageParameter;
  protected String dialogConfirmMethod;
  protected String dialogCloseMethod;
  protected List<SelectItem> dialogSelectableItems;
  protected String dialogSelectedItem;
  protected SelectItem dialogSelectedSelectItem;
  protected boolean dialogShowSearch;
  
  protected Customer customer;
  protected InstalledApp tmpApp;
  protected boolean redirectToReferer;
  
  public String onEnrollDeviceNowConfirmed() {
    LOGGER.debug("onEnrollDeviceNowConfirmed()");
    
    // Enrolling is only allowed for a user with the enroll right and a device that is not yet
    // managed. Otherwise the request is rejected and an empty outcome keeps the current view.
    if (!deviceSecurityContext.hasEnrollRight() || isDeviceManaged()) {
      LOGGER.warn("user does not have permission to enroll device");
      deviceSecurityContext.rejectRequest();
      return "";
    }
    
    final RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
    try {
      // The device is reloaded by id before the property is set and saved, so the save works on
      // the current stored state rather than on the copy held in this view.
      loadDevice(this.device.getDeviceId());
      this.device.setProperty("RCS_MCC", "EMAIL_HREF", DevicePropertyType.server);
      // The saved instance replaces the field. Everything after this line, including the redirect
      // id, reads the returned device.
      this.device = this.deviceService.save(this.device);
      boolean dalvavioContainerOnly = false;
      if (this.showEnrollmentComOnly) {
        // dialogSelectedItem must hold a numeric profile id when the container option is shown. A
        // non-numeric value throws NumberFormatException, which none of the catch blocks handle,
        // though the finally block still closes the dialog.
        Long id = Long.valueOf(this.dialogSelectedItem);
        List<Long> ids = new ArrayList<Long>();
        ids.add(this.device.getDeviceId());
        // Only the profile type matching the platform is assigned. A device that is neither
        // Android nor iOS gets no profile but is still flagged as container-only below.
        if (this.device.getOs().isAndroidPlatform()) {
          this.deviceService.assignAndroidProfileForDevices(ids, id, AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION, false);
        }
        if (this.device.getOs().isIosPlatform()) {
          this.deviceService.assignIosProfileForDevices(ids, id, IosProfileType.dalvavioContainerConfiguration, false);
        }
        // This flag switches the final call from a full enrollment to a container-only enrollment.
        dalvavioContainerOnly = true;
      }
      // The Chrome policy is assigned from the same selected id. Enrollment then proceeds through
      // enrollDeviceNow unless the container option was also set.
      if (this.showEnrollmentChrome) {
        Long id = Long.valueOf(this.dialogSelectedItem);
        List<Long> ids = new ArrayList<Long>();
        ids.add(this.device.getDeviceId());
        this.deviceService.assignChromePolicyForDevices(ids, id, false);
      }
      if (dalvavioContainerOnly) {
        this.deviceService.enrollDalvavioContainer(this.device.getDeviceId());
      } else {
        this.deviceService.enrollDeviceNow(this.device.getDeviceId());
      }
      this.facesContextService.displayGeneralTaskCreatedMessage();
      // The task tab is requested only when every step succeeded. On any caught failure the
      // redirect still happens, but without this parameter.
      rub.addParameter("tab", "task");
    } catch (PersistenceOperationException | OperationFailedException e) {
      this.facesContextService.displayErrorOccuredMessage();
      LOGGER.error(String.format("%s: %s", "could not enroll " + this.device, e.getMessage()));
      LOGGER.debug("Stacktrace of caught error", e);
    } catch (ExternalServiceIOException | ExternalServicePreconditionException e) {
      this.facesContextService.displayErrorOccuredMessage();
      LOGGER.error(String.format("%s: %s", "could not update device in cloud " + this.device, e.getMessage()));
      LOGGER.debug("Stacktrace of caught error", e);
    } catch (NoMoreDevicesAllowedException e) {
      LOGGER.error(String.format("%s: %s", "could not enroll " + this.device, e.getMessage()));
      LOGGER.debug("Stacktrace of caught error", e);
      this.facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached_enroll",
          FacesMessage.SEVERITY_WARN);
    } finally {
      // The dialog is closed on every path, including failures, so no stale confirm dialog remains
      // after the redirect.
      onCloseDialog();
    }
    // The redirect is built even after a caught error, so the page reloads for the same device and
    // shows the queued message.
    rub.addParameter("id", String.valueOf(this.device.getDeviceId()));
    if (this.redirectToReferer) {
      rub.addParameter("redirectToReferer", "true");
    }
    rub.addParameter("faces-redirect", "true");
    return rub.buildUrl();
  }
  
  public boolean checkActivateSmcAppNow() {
    // All conditions must hold for the activate action: the enroll right, a managed device, no
    // activation done or triggered yet, not the primary app, not an autoconfigured device,
    // availability for the customer, and not container-only. A customer locked for migration is
    // allowed only in the central UI.
    return deviceSecurityContext.hasEnrollRight() && isDeviceManaged() && !isSmcActivated() && !isSmcPrimaryApp()
        && !isSmcActivationTriggered() && !isAutoconfiguredSmSecDevice()
        && CustomerUtils.isSmcAvailable(customer) && !DeviceUtils.isDalvavioContainerOnlyEnrolled(device)
        && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
  }
  
  public void onActivateSmcAppNow() {
    LOGGER.debug("onActivateSmcAppNow()");
    showConfirmDialog = true;
    dialogHeader = facesContextService.getLocalizedMessage("inv_devices_activateSmcApp");
    dialogMessage = facesContextService.getLocalizedMessage("inv_devices_activateSmcApp_confirm");
    dialogCloseMethod = "onCloseDialog";
    dialogConfirmMethod = "onActivateSmcAppNowConfirmed";
  }
  
  public String onActivateSmcAppNowConfirmed() {
    LOGGER.debug("onActivateSmcAppNowConfirmed()");
    
    // The full availability check is repeated on confirm, because device or customer state may
    // have changed since the dialog was opened.
    if (!checkActivateSmcAppNow()) {
      LOGGER.warn("user does not have permission to activate smc for devices");
      deviceSecurityContext.rejectRequest();
      return "";
    }
    
    final RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
    try {
      // The triggered flag is saved before the trigger call. If the save fails, nothing is
      // triggered. If only the trigger fails, the flag stays set and checkActivateSmcAppNow will
      // then hide the action.
      device.setProperty("smc_app.activationTriggered", String.valueOf(true), DevicePropertyType.server);
      device = deviceService.save(device);
      // The success message is queued before the trigger call. When the trigger throws, the error
      // message is shown alongside it.
      facesContextService.addGlobalMessageToContext("inv_devices_activateSmcApp_success", FacesMessage.SEVERITY_INFO);
      this.deviceService.triggerSmSecNowSilently(device);
    } catch (PersistenceOperationException | OperationFailedException | NoMoreDevicesAllowedException e) {
      facesContextService.displayErrorOccuredMessage();
      LOGGER.error(String.format("%s: %s", "could not activate smc app for " + device, e.getMessage()));
      LOGGER.debug("Stacktrace of caught error", e);
    } catch (ExternalServiceIOException | ExternalServicePreconditionException e) {
      facesContextService.displayErrorOccuredMessage();
      LOGGER.error(String.format("%s: %s", "could not update device in cloud " + device, e.getMessage()));
      LOGGER.debug("Stacktrace of caught error", e);
    } finally {
      onCloseDialog();
    }
    rub.addParameter("id", String.valueOf(device.getDeviceId()));
    if (this.redirectToReferer) {
      rub.addParameter("redirectToReferer", "true");
    }
    rub.addParameter("faces-redirect", "true");
    return rub.buildUrl();
  }
  
  public void onCancelEditCustomProperty() {
    LOGGER.debug("onCancelEditCustomProperty()");
    showEditPropertyDialog = false;
    tmpDevicePropertyKey = null;
    tmpDevicePropertyValue = null;
  }
  
  public void onNewCustomProperty() {
    LOGGER.debug("onNewCustomProperty()");
    showEditPropertyDialog = true;
    addNewDeviceProperty = true;
    tmpDevicePropertyKey = "";
    tmpDevicePropertyValue = "";
  }
  
  /**
   * Keys are matched without regard to case. If no key matches, the temporary key and value keep
   * their previous contents.
   */
  public void onEditCustomProperty(String propertyKey) {
    LOGGER.debug("onEditCustomProperty()");
    dialogHeader = facesContextService.getLocalizedMessage("inv_devices_editProperty_caption");
    showEditPropertyDialog = true;
    addNewDeviceProperty = false;
    for (CustomDeviceProperty prop : customDeviceProperties) {
      if (propertyKey.equalsIgnoreCase(prop.getKey())) {
        tmpDevicePropertyKey = prop.getKey();
        tmpDevicePropertyValue = prop.getValue();
        break;
      }
    }
  }
  
  public void onDeleteCustomProperty(String propertyKey) {
    LOGGER.debug("onDeleteCustomProperty()");
    tmpDevicePropertyKey = propertyKey;
    showConfirmDialog = true;
    dialogHeader = facesContextService.getLocalizedMessage("inv_devices_deleteProperty_header");
    dialogConfirmMethod = "onDeleteCustomPropertyConfirmed";
    dialogCloseMethod = "onCloseDialog";
    dialogMessage = facesContextService.getLocalizedMessage("inv_devices_deleteProperty");
    dialogMessageParameter = tmpDevicePropertyKey;
  }
  
  public void onDeleteCustomPropertyConfirmed() {
    if (!deviceSecurityContext.hasUpdateCustomPropertiesRight()) {
      deviceSecurityContext.rejectRequest();
      return;
    }
    
    // Removal goes through CustomDeviceProperty.equals, using an instance that carries only the
    // key. The change stays in this list until the device is saved, hence the "please save"
    // message.
    customDeviceProperties.remove(new CustomDeviceProperty(tmpDevicePropertyKey, ""));
    
    tmpDevicePropertyKey = null;
    facesContextService.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
    onCloseDialog();
  }
  
  public void onApplyCustomProperty() {
    LOGGER.debug("onApplyCustomProperty()");
    
    if (!deviceSecurityContext.hasUpdateCustomPropertiesRight()) {
      deviceSecurityContext.rejectRequest();
      return;
    }
    
    boolean duplicate = false;
    // A key already used by a client or server property is always a duplicate, whether adding or
    // editing. Those lookups are case-sensitive.
    duplicate |= clientDeviceProperties.stream().map(e -> e.getKey()).collect(Collectors.toList())
        .contains(tmpDevicePropertyKey);
    duplicate |= serverDeviceProperties.stream().map(e -> e.getKey()).collect(Collectors.toList())
        .contains(tmpDevicePropertyKey);
    // A clash with an existing custom property counts only when adding. When editing, the key is
    // expected to be present already.
    duplicate |= customDeviceProperties.contains(new CustomDeviceProperty(tmpDevicePropertyKey, tmpDevicePropertyValue))
        && addNewDeviceProperty;
    
    if (duplicate) {
      facesContextService.addErrorToComponent("showDeviceForm:deviceModelTabView:customPropertyName",
          "propertykey_duplicate");
    } else {
      if (!addNewDeviceProperty) {
        for (CustomDeviceProperty prop : customDeviceProperties) {
          // The edited entry is found ignoring case, the same rule used in onEditCustomProperty.
          if (tmpDevicePropertyKey.equalsIgnoreCase(prop.getKey())) {
            prop.setValue(tmpDevicePropertyValue);
            break;
          }
        }
      } else {
        customDeviceProperties.add(new CustomDeviceProperty(tmpDevicePropertyKey, tmpDevicePropertyValue));
        // The list is re-sorted after each addition, so the table keeps its natural order of
        // CustomDeviceProperty.
        Collections.sort(customDeviceProperties);
      }
      facesContextService.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
      showEditPropertyDialog = false;
      tmpDevicePropertyKey = null;
      tmpDevicePropertyValue = null;
    }
  }
  
  public void onDeleteDevice() {
    LOGGER.debug("onDeleteDevice()");
    dialogHeader = facesContextService.getLocalizedMessage("inv_devices_deleteDevice_header");
    dialogMessage = facesContextService.getLocalizedMessage("inv_devices_deleteDevice");
    dialogConfirmMethod = "onDeleteDeviceConfirmed";
    dialogCloseMethod = "onCloseDialog";
    showConfirmDialog = true;
    // iOS devices are reloaded so the lost-mode note below reflects the current stored state.
    if (this.device.getOs().isIosPlatform()) {
      loadDevice(this.device.getDeviceId());
    }
    dialogNote = DeviceUtils.isIosDeviceLostModeEnabled(device)
        ? facesContextService.getLocalizedMessage("inv_devices_ios_considerLostModeNoteSingleDeleteDevice") : null;
  }
  
  public String onDeleteDeviceConfirmed() {
    LOGGER.debug("onDeleteDeviceConfirmed()");
    if (!deviceSecurityContext.hasDeleteRight()) {
      LOGGER.warn("current user does not have permission to delete a device");
      deviceSecurityContext.rejectRequest();
      return "";
    }
    
    // The dialog is closed before deleting, so it is gone whatever the outcome.
    onCloseDialog();
    try {
      this.deviceService.delete(this.device);
      this.facesContextService.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_INFO);
    } catch (ObjectNotFoundException e) {
      LOGGER.warn(String.format("%s: %s",
          "Object could not be deleted. Most likely it has been modified or deleted in the meantime.", e.getMessage()));
      LOGGER.debug("Stacktrace of caught error", e);
      this.facesContextService.addGlobalMessageToContext("could_not_delete", FacesMessage.SEVERITY_WARN);
    } catch (Exception e) {
      this.facesContextService.displayErrorOccuredMessage();
      LOGGER.error("could not delete " + this.device, e);
      // Any other failure keeps the user on the device page.
      return "";
    }
    return "/content/devices/listDevices.xhtml?faces-redirect=true";
  }
  
  public String getSeverityMessage(ComplianceViolation complianceViolation) {
    // Types found in neither severity set are reported as low. The high set is checked first, so a
    // type in both sets counts as high.
    String returner = facesContextService.getLocalizedMessage("inv_devices_complianceViolationSeverityLow");
    if (DeviceUtils.HIGH_SEVERITY_COMPLIANCE_VIOLATIONS.contains(complianceViolation.getType())) {
      returner = facesContextService.getLocalizedMessage("inv_devices_complianceViolationSeverityHigh");
    } else if (DeviceUtils.MEDIUM_SEVERITY_COMPLIANCE_VIOLATIONS.contains(complianceViolation.getType())) {
      returner = facesContextService.getLocalizedMessage("inv_devices_complianceViolationSeverityMedium");
    }
    return returner;
  }
  
  public String getSeverityIconPath(ComplianceViolation complianceViolation) {
    if (DeviceUtils.HIGH_SEVERITY_COMPLIANCE_VIOLATIONS.contains(complianceViolation.getType())) {
      return "complianceHighSeverity";
    } else if (DeviceUtils.MEDIUM_SEVERITY_COMPLIANCE_VIOLATIONS.contains(complianceViolation.getType())) {
      return "complianceMediumSeverity";
    } else {
      return "complianceLowSeverity";
    }
  }
  
  public void onInstallApp() {
    LOGGER.debug("onInstallApp()");
    try {
      final List<App> tmpApps = appService.listByPlatform(device.getOs().getPlatform());
      // App types in APP_TYPES_UEM_NON_MDM are left out of the selection.
      Predicate<? super App> uemApp = app -> AppType.APP_TYPES_UEM_NON_MDM.contains(app.getAppType());
      dialogSelectableItems = tmpApps.stream().filter(uemApp.negate()).map(app -> createSelectItemFromManagedObject(app))
          .collect(Collectors.toList());
      
      // With no selectable apps, a warning is shown and the dialog is not opened.
      if (CollectionUtils.isEmpty(dialogSelectableItems)) {
        facesContextService.addGlobalMessageToContext("general_no_apps_found", FacesMessage.SEVERITY_WARN);
        return;
      }
      
      Collections.sort(dialogSelectableItems, new SelectItemComparator());
      
      dialogHeader = facesContextService.getLocalizedMessage("inv_devices_installApp");
      dialogMessage = facesContextService.getLocalizedMessage("inv_devices_install_app_confirm");
      dialogConfirmMethod = "onInstallAppConfirmed";
      dialogCloseMethod = "onCloseDialog";
      // The first entry after sorting is preselected, so the list is non-empty here.
      dialogSelectedSelectItem = dialogSelectableItems.get(0);
      dialogShowSearch = true;
      
      showSelectObjectDialog = true;
    } catch (PersistenceOperationException e) {
      facesContextService.displayErrorOccuredMessage();
      LOGGER.error("could not load apps", e);
    }
  }
  
  public String onInstallAppConfirmed() {
    LOGGER.debug("onInstallAppConfirmed()");
    if (!deviceSecurityContext.hasAppsInstallRight()) {
      LOGGER.warn("user does not have permission to install an ios app");
      deviceSecurityContext.rejectRequest();
      return "";
    }
    
    try {
      // The item value must be a numeric app id, as built by createSelectItemFromManagedObject.
      Long selectedId = Long.valueOf(dialogSelectedSelectItem.getValue().toString());
      deviceService.installAppForSingleDevice(device.getDeviceId(), selectedId);
      facesContextService.displayGeneralTaskCreatedMessage();
    } catch (PersistenceOperationException e) {
      LOGGER.error("could not start install app with " + dialogSelectedSelectItem.getValue().toString() + " for " + device, e);
      facesContextService.displayErrorOccuredMessage();
      // On failure the empty outcome is returned after the finally block has closed the dialog.
      return "";
    } finally {
      onCloseDialog();
    }
    
    return requestTasksUrl();
  }
  
  public void onUninstallApp(InstalledApp app) {
    LOGGER.debug("onUninstallApp()");
    tmpApp = app;
    showConfirmDialog = true;
    dialogHeader = facesContextService.getLocalizedMessage("inv_devices_deinstallApp");
    dialogConfirmMethod = "onUninstallAppConfirmed";
    dialogCloseMethod = "onCloseDialog";
    dialogMessage = facesContextService.getLocalizedMessage("inv_devices_deinstallApp_confirm");
    dialogMessageParameter = tmpApp.getName();
  }
  
  public String onUninstallAppConfirmed() {
    if (!deviceSecurityContext.hasAppsUninstallRight()) {
      LOGGER.warn("user does not have permission to uninstall an ios app");
      deviceSecurityContext.rejectRequest();
      return "";
    }
    
    try {
      deviceService.uninstallAppForSingleDevice(device.getDeviceId(), tmpApp);
      facesContextService.displayGeneralTaskCreatedMessage();
    } catch (PersistenceOperationException e) {
      LOGGER.error("could not start uninstall app with id " + this.tmpApp.getInstalledAppId() + " for " + device, e);
      facesContextService.displayErrorOccuredMessage();
    } finally {
      onCloseDialog();
    }
    
    return requestTasksUrl();
  }
  
  public void onRemoveLdapLink() {
    LOGGER.debug("onRemoveLdapLink()");
    // The remove-link right is checked both when opening the dialog and again on confirm.
    if (!ldapUserAssignment.checkRemoveLdapLink()) {
      LOGGER.error("user does not have permission to remove user ldap link");
      deviceSecurityContext.rejectRequest();
      return;
    }
    showConfirmDialog = true;
    dialogHeader = facesContextService.getLocalizedMessage("inv_devices_removeLdapLink");
    dialogConfirmMethod = "onRemoveLdapLinkConfirmed";
    dialogCloseMethod = "onCloseDialog";
    dialogMessage = facesContextService.getLocalizedMessage("inv_devices_removeLdapLink_confirm");
  }
  
  public void onRemoveLdapLinkConfirmed() {
    LOGGER.debug("onRemoveLdapLinkConfirmed()");
    if (!ldapUserAssignment.checkRemoveLdapLink()) {
      LOGGER.error("user does not have permission to apply ldap user to device");
      deviceSecurityContext.rejectRequest();
      return;
    }
    // The link is removed from the assignment held in this view. The message asks the user to save
    // so the change is stored.
    ldapUserAssignment.removeLdapLink();
    onCloseDialog();
    facesContextService.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
  }
}
