package com.dalvavio.mobilecontrol.server.adminui.devices;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.CertificateType;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.TeamViewerServiceException;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.teamviewer.BasicTeamViewerService;
import com.dalvavio.mobilecontrol.server.commons.teamviewer.TeamViewerService;
import com.dalvavio.mobilecontrol.server.commons.teamviewer.TeamViewerSessionResponse;
import com.dalvavio.mobilecontrol.server.commons.teamviewer.TeamViewerUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtilsService;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;

import java.io.IOException;
import java.io.Serializable;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;
import javax.inject.Inject;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;

/**
 * Shared state and actions behind the device show/edit pages: the one confirm dialog, log
 * collection, remote control requests and user assignment rendering. The fields hold per-view
 * state between requests, so each action resets the dialog fields it uses.
 */
public abstract class AbstractDeviceModelManager implements Serializable {
  protected static final Logger LOGGER = Logger.getLogger(AbstractDeviceModelManager.class);

  @Inject
  protected SessionInformation sessionInfo;

  @Inject
  protected DeviceService deviceService;

  @Inject
  protected FacesContextService facesContextService;

  @Inject
  protected DeviceSecurityContext deviceSecurityContext;

  @Inject
  protected LdapUserAssignment ldapUserAssignment;

  @Inject
  protected UserBean userBean;

  @Inject
  protected SystemProperties systemProperties;

  @Inject
  @BasicTeamViewerService
  protected TeamViewerService teamViewerService;

  @Inject
  protected TransitionUtilsService transitionUtilsService;

  @Inject
  protected PrimeFaces primeFaces;

  protected Device device;

  protected boolean editMode;

  protected boolean showConfirmDialog;
  protected boolean showEnrollmentComOnly;
  protected boolean showEnrollmentChrome;

  // dialog information
  protected String dialogHeader;
  protected String dialogMessage;
  protected String dialogConfirmLabel;
  protected String dialogConfirmMethod;
  protected String dialogCloseMethod;
  // currently selected item
  protected String dialogSelectedItem;

  protected SelectItem dialogSelectedSelectItem;

  protected boolean showConfirmDialogCheckbox1 = false;
  protected boolean confirmDialogCheckBox1Value;
  protected String confirmDialogCheckbox1Msg;
  protected boolean escapeHtml = true;
  protected boolean dialogShowSearch;

  /**
   * Label of the noSelectOption shown in dialogs, kept empty.
   */
  protected String selectOneLabel = "";

  protected Customer customer;

  protected String deviceLocateReason;

  protected boolean deviceRootedDetailsAvailable;
  protected boolean deviceRooted;
  protected boolean deviceEncryptedDetailsAvailable;
  protected boolean deviceEncrypted;
  protected boolean devicePasscodeDetailsAvailable;
  protected boolean passcodeSetOnDevice;

  protected boolean fromUser;

  protected boolean redirectToReferer;

  protected String teamViewerWaitingMessage;
  protected String teamViewerEndCustomerEmail;
  protected String teamViewerUserName;
  protected boolean showRequestRemoteControlDialog;
  protected boolean sessionOpen;

  protected String pageTitle;

  protected String determinePageAfterCancel() {
    // If no user page matches the current user type and cloud setting, this falls through to the
    // referer or device list handling instead of returning.
    if (fromUser) {
      if (userBean.isCloudUserAvailable() && userBean.isSmcInCloud()) {
        return "/content/clouduser/showCloudUser.xhtml?faces-redirect=true";
      } else if (userBean.isExternalUserAvailable() && !userBean.isSmcInCloud()) {
        return "/content/externalusers/showExternalUser.xhtml?faces-redirect=true";
      } else if (userBean.isInternalUserAvailable() && !userBean.isSmcInCloud()) {
        return "/content/internalusers/showInternalUser.xhtml?faces-redirect=true";
      } else if (userBean.isAzureUserAvailable() && !userBean.isSmcInCloud()) {
        return "/content/azure/users/showAzureUser.xhtml?faces-redirect=true";
      }
    }

    if (redirectToReferer && StringUtils.isNotBlank(sessionInfo.getDeviceDetailsReferer())) {
      try {
        // The response is sent here, so the empty outcome below stops JSF from navigating a second
        // time. If the redirect fails, the method falls through to the device list.
        FacesContext.getCurrentInstance().getExternalContext().redirect(sessionInfo.getDeviceDetailsReferer());
        // the redirect has already been sent, so no navigation outcome is returned
        return "";
      } catch (IOException e) {
        // Logged at debug only, because the user still lands on the device list.
        LOGGER.debug("could not redirect back to referer, redirecting to device list", e);
      }
    }

    return "/content/devices/listDevices.xhtml?faces-redirect=true";
  }

  public boolean checkCollectClientLogFiles() {
    boolean hasUpdateClientLogLevelRight = deviceSecurityContext.hasRequestClientLogRight();
    boolean taskSupported =
        transitionUtilsService.determineCollectLogFilesTransitionErrorCode(device, device.getCustomer(), TransitionCreator.admin, 0) == 0;
    // A customer locked for migration blocks log collection, except when running as central UI.
    // checkRequestRemoteControl applies the same rule written the other way round.
    return hasUpdateClientLogLevelRight && taskSupported && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
  }

  /**
   * Actual handling of pressing the 'Request client log files' button.
   */
  public void onCollectClientLogFiles() {
    LOGGER.debug("onCollectClientLogFiles()");
    if (StringUtils.isEmpty(userBean.getUserEmail())) {
      Utilities.addGlobalMessageToContext("inv_devices_collectClientLogFiles_error_email_address_not_available",
          FacesMessage.SEVERITY_WARN);
      return;
    }

    // Opens the client-side dialog widget. The fields set below fill its header, message and
    // buttons. dialogConfirmMethod must name a public method of this bean, because the dialog
    // calls it by that name.
    primeFaces.executeScript("PF('confirmDialogWidgetVar').show();");
    showConfirmDialog = true;
    dialogHeader = facesContextService.getLocalizedMessage("inv_devices_collectClientLogFiles");
    dialogConfirmMethod = "onCollectClientLogFilesConfirmed";
    dialogCloseMethod = "onCloseDialog";
    dialogMessage = facesContextService.getLocalizedMessage("inv_devices_collectClientLogFiles_confirm");
    // Only device-owned work-profile devices get the extra option. The value is reset to false on
    // both paths so a choice from an earlier dialog never carries over.
    if (ManagementType.AFW_DEVICE_OWNED.equals(device.getManagementType())) {
      showConfirmDialogCheckbox1 = true;
      confirmDialogCheckBox1Value = false;
      confirmDialogCheckbox1Msg =
          facesContextService.getLocalizedMessage("inv_devices_collectClientLogFiles_confirm_afw_device_owner_option");
    } else {
      showConfirmDialogCheckbox1 = false;
      confirmDialogCheckBox1Value = false;
    }
  }

  /**
   * This method is called after the 'Request client log files'-dialog is confirmed by the user.
   * It sends a request to start the client logging process.
   *
   * @return redirect to the tasks page, or an empty string on failure
   */
  public String onCollectClientLogFilesConfirmed() {
    LOGGER.debug("onCollectClientLogFilesConfirmed()");
    // The right is checked again on confirm, because the action can be posted without using the
    // button that was rendered.
    if (!checkCollectClientLogFiles()) {
      LOGGER.warn("user does not have permission to collect log files of the device");
      deviceSecurityContext.rejectRequest();
      return "";
    }

    try {
      // The checkbox value is forwarded as chosen. It is false unless the extra option was shown
      // and ticked.
      deviceService.collectClientLogFiles(device.getDeviceId(), userBean.getUserEmail(), confirmDialogCheckBox1Value);
      facesContextService.displayGeneralTaskCreatedMessage();

      return requestTasksUrl();
    } catch (PersistenceOperationException e) {
      LOGGER.error("could not create collect log files transisition for " + device, e);
      facesContextService.displayErrorOccuredMessage();
      return "";
    } finally {
      // Runs on success and on failure, so the dialog state is always cleared once a confirm is
      // handled.
      onCloseDialog();
    }
  }

  public boolean checkRequestRemoteControl() {
    final Os os = device.getOs();
    final boolean tvAccessTokenExisting =
        StringUtils.isNotBlank(customer.getPropertyValue("teamViewer.accessTokenJson"));
    // Here the lock flag already includes the central UI exemption, so it is negated in the
    // return.
    final boolean lockedForMigration = CustomerUtils.isLockedForMigration(customer) && !systemProperties.isCentralUI();
    final boolean smcEnrolledSomehow = DeviceUtils.isSmcEnrolledSomehow(device);
    final boolean platformAllowed = os.isAndroidPlatform() || os.isIosPlatform();
    // A stored access token is required before any session can be requested. Only Android and iOS
    // devices qualify.
    return tvAccessTokenExisting && smcEnrolledSomehow && !lockedForMigration && platformAllowed;
  }

  /**
   * Actual handling of pressing the 'Request remote control' button.
   */
  public void onRequestRemoteControl() {
    LOGGER.debug("onRequestRemoteControl()");
    showRequestRemoteControlDialog = true;
  }

  /**
   * This method is called after the 'Request remote control'-dialog is closed by the user.
   * If a session was opened, it shows the task tab of the device.
   *
   * @return redirect to the task tab of the device, or an empty string
   */
  public String onCloseRequestRemoteControl() {
    LOGGER.debug("onCancelRequestRemoteControl()");
    teamViewerWaitingMessage = null;
    showRequestRemoteControlDialog = false;

    if (sessionOpen) {
      return refreshTaskview();
    }

    return "";
  }

  /**
   * This method is called after the 'Request remote control'-dialog is confirmed by the user.
   * It sends a request to establish a remote connection.
   *
   * @return an empty string; on success the browser is redirected to the supporter link
   * @throws IOException if the redirect fails
   */
  public String onRequestRemoteControlConfirmed() throws IOException {
    LOGGER.debug("onRequestRemoteControlConfirmed()");
    if (!checkRequestRemoteControl()) {
      LOGGER.warn("user does not have permission to remote control the device");
      deviceSecurityContext.rejectRequest();
      return "";
    }

    try {
      // Must run before createSession, which reads the name and email fields set here.
      setTeamViewerUserData();

      final TeamViewerSessionResponse response =
          teamViewerService.createSession(customer, "Dalvavio Mobile", null, teamViewerUserName,
              teamViewerEndCustomerEmail);
      final String supporterLink = response.getSupporterLink();
      final String endCustomerLink = response.getEndCustomerLink();
      final String sessionCode = response.getCode();
      // Set as soon as the external session exists, so closing the dialog afterwards opens the
      // task tab even if a later step fails.
      sessionOpen = true;

      deviceService
          .requestRemoteControl(device.getDeviceId(), supporterLink, endCustomerLink, teamViewerEndCustomerEmail, sessionCode,
              null);
      facesContextService.displayGeneralTaskCreatedMessage();
      facesContextService
          .addGlobalMessageToContext("inv_devices_teamViewer_request_remote_control_success", FacesMessage.SEVERITY_INFO);

      showRequestRemoteControlDialog = false;

      // The browser is sent to the supporter link. The empty outcome returned below then keeps JSF
      // from navigating as well.
      FacesContext.getCurrentInstance().getExternalContext().redirect(supporterLink);
    } catch (TeamViewerServiceException e) {
      // The localized cause is passed as an argument to whichever general message is chosen below.
      String[] errorCauseMsgs =
          {facesContextService.getLocalizedMessage(e.getErrorCause().getMessageKey())};

      // Fatal causes are checked before temporary ones. A cause matching neither gets the generic
      // error message.
      if (TeamViewerUtils.FATAL_ERROR.test(e.getErrorCause())) {
        LOGGER.fatal("A fatal error occurred.", e);
        facesContextService
            .addGlobalMessageToContext("user_settings_teamViewer_general_fatal_error_message", errorCauseMsgs,
                FacesMessage.SEVERITY_ERROR);
      } else if (TeamViewerUtils.TEMPORARY_ERROR.test(e.getErrorCause())) {
        LOGGER.error("A temporary error occurred. This could be resolved by executing the last action again.");
        facesContextService
            .addGlobalMessageToContext("user_settings_teamViewer_configuration_sessionCreation_failed_warn", errorCauseMsgs,
                FacesMessage.SEVERITY_WARN);
      } else {
        LOGGER.error("An undefined error occurred.");
        facesContextService.addGlobalMessageToContext("user_settings_teamViewer_general_error_message", errorCauseMsgs,
            FacesMessage.SEVERITY_ERROR);
      }
    }

    // Reached after success and after a handled service error, so the dialog is hidden either way.
    showRequestRemoteControlDialog = false;
    return "";
  }

  protected void setTeamViewerUserData() {
    // Values are cut to the limits sent to the remote control service. For example, a
    // 120-character name becomes its first 97 characters plus "...", 100 in total. An email over
    // 254 characters becomes 251 characters plus "...". A null value stays null.
    teamViewerUserName = StringUtils.abbreviate(sessionInfo.getLoggedInUserName(), 100);
    teamViewerEndCustomerEmail = StringUtils.abbreviate(userBean.getUserEmail(), 254);
  }

  /**
   * Gets the localized page title, based on the current user action.
   */
  protected void calculatePageTitle() {
    if (!editMode) {
      pageTitle = facesContextService.getLocalizedMessage("inv_devices_showDevice_caption");
    } else {
      pageTitle = facesContextService.getLocalizedMessage("inv_devices_editDevice_caption");
    }
  }

  /**
   * Each field check needs a server config and a non-blank attribute mapping. Without a config it
   * returns false.
   */
  protected boolean checkLdapServerConfigOnFieldFirstName() {
    return ldapUserAssignment.ldapServerConfig != null && StringUtils
        .isNotBlank(ldapUserAssignment.ldapServerConfig.getFieldFirstName());
  }

  protected boolean checkLdapServerConfigOnFieldLastName() {
    return ldapUserAssignment.ldapServerConfig != null && StringUtils
        .isNotBlank(ldapUserAssignment.ldapServerConfig.getFieldLastName());
  }

  protected boolean checkLdapServerConfigOnFieldEmail() {
    return ldapUserAssignment.ldapServerConfig != null && StringUtils
        .isNotBlank(ldapUserAssignment.ldapServerConfig.getFieldEmailAddress());
  }

  public boolean renderFirstNameInLdapSearchUserWizard() {
    // First and last name are hidden under cloud management. Otherwise they show for internal
    // LDAP, Azure, or an LDAP config that maps the field.
    return !ldapUserAssignment.isCloudManagement && (ldapUserAssignment.isInternalLdap ||
        checkLdapServerConfigOnFieldFirstName() || ldapUserAssignment.isAzureUserManagement);
  }

  public boolean renderLastNameInLdapSearchUserWizard() {
    return !ldapUserAssignment.isCloudManagement && (ldapUserAssignment.isInternalLdap ||
        checkLdapServerConfigOnFieldLastName() || ldapUserAssignment.isAzureUserManagement);
  }

  public boolean renderEmailInLdapSearchUserWizard() {
    // Unlike the name fields, email is always shown under cloud management.
    return ldapUserAssignment.isCloudManagement || (ldapUserAssignment.isInternalLdap ||
        checkLdapServerConfigOnFieldEmail() || ldapUserAssignment.isAzureUserManagement);
  }

  public boolean checkUserAssignmentOptionsAvailable() {
    // Assignment options are disabled for work-profile and iOS user-enrolled devices, even in edit
    // mode with a user directory configured.
    return isUserAssignmentAvailable()
        && !isAfwEnrolled()
        && !isIosUserEnrolled();
  }

  public boolean isUserAssignmentOptionsTooltipVisibile() {
    // The tooltip is shown only when assignment would be possible in principle but is blocked by
    // the enrollment type.
    return isUserAssignmentAvailable() && !checkUserAssignmentOptionsAvailable();
  }

  public boolean isUserAssignmentAvailable() {
    return editMode && !ldapUserAssignment.isLdapNone();
  }

  public String getUserAssignmentUnavailableTooltipMessageKey() {
    // The work-profile check comes first, so that key wins for a device matching both conditions.
    if (isAfwEnrolled()) {
      return "inv_devices_addLdapLink_disabled_ae_tooltip";
    } else if (isIosUserEnrolled()) {
      return "inv_devices_addLdapLink_disabled_ios_ued_tooltip";
    } else {
      return "inv_devices_addLdapLink_disabled_tooltip";
    }
  }

  public boolean isShowEnrollmentComOnly() {
    return showEnrollmentComOnly;
  }

  public void setShowEnrollmentComOnly(boolean showEnrollmentComOnly) {
    this.showEnrollmentComOnly = showEnrollmentComOnly;
  }

  public boolean isShowEnrollmentChrome() {
    return showEnrollmentChrome;
  }

  public void setShowEnrollmentChrome(boolean showEnrollmentChrome) {
    this.showEnrollmentChrome = showEnrollmentChrome;
  }

  /**
   * @param date Date object (can be null)
   * @return true if the date is later than now
   */
  public boolean isDateAfterNow(Date date) {
    if (date == null) {
      return false;
    }
    // The date and the current time are both taken in the system default zone, so the result
    // matches comparing the instants. A null date counts as not later than now.
    LocalDateTime ldt = LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault());
    return ldt.isAfter(LocalDateTime.now());
  }

  /**
   * Used to bind the 'activeDeviceTabIndex' attribute in the devices/user preview
   */
  public void setActiveDeviceTabIndex(Integer activeDeviceTabIndex) {
    // nothing to do here
  }

  public boolean isDeviceRooted() {
    return deviceRooted;
  }

  public boolean isDeviceEncrypted() {
    return deviceEncrypted;
  }

  public boolean isPasscodeSetOnDevice() {
    return passcodeSetOnDevice;
  }

  public boolean isDeviceRootedDetailsAvailable() {
    return deviceRootedDetailsAvailable;
  }

  public boolean isDeviceEncryptedDetailsAvailable() {
    return deviceEncryptedDetailsAvailable;
  }

  public boolean isDevicePasscodeDetailsAvailable() {
    return devicePasscodeDetailsAvailable;
  }

  public boolean isMacOsDevice() {
    return OsPlatform.macos.equals(device.getOs().getPlatform());
  }

  public String getDeviceEmail() {
    return device.getEffectiveEmail();
  }

  public String getDeviceLocateReason() {
    return deviceLocateReason;
  }

  public void setDeviceLocateReason(String deviceLocateReason) {
    this.deviceLocateReason = deviceLocateReason;
  }

  public String refreshTaskview() {
    LOGGER.debug("refreshTaskview()");
    RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
    // The redirect flag is passed on only when set, so the next page still returns to the referer
    // on cancel.
    rub.addParameter("id", String.valueOf(device.getDeviceId()));
    rub.addParameter("tab", "task");
    if (redirectToReferer) {
      rub.addParameter("redirectToReferer", "true");
    }
    // Added last so the built URL is treated as a redirect outcome.
    rub.addParameter("faces-redirect", "true");
    return rub.buildUrl();
  }

  public boolean isSupervisedStateAvailable() {
    boolean smcAvailable = userBean.isSmcAvailable();
    boolean iosPlatform = device.getOs().isIosPlatform();
    boolean smSecOnlyEnrolled = DeviceUtils.isSmSecOnlyEnrolled(device);
    boolean dalvavioContainerOnlyEnrolled = DeviceUtils.isDalvavioContainerOnlyEnrolled(device);

    // Supervised state is shown only for iOS devices with full management available, not for
    // devices enrolled only with the security or container app.
    return smcAvailable && iosPlatform && !smSecOnlyEnrolled && !dalvavioContainerOnlyEnrolled;
  }

  public boolean isAutoconfiguredSmSecDevice() {
    return DeviceUtils.isAutoconfiguredSmSecDevice(device);
  }

  public void onDataTableFilter(AjaxBehaviorEvent event){
    // reset the selected value when the table is filtered
    dialogSelectedItem = null;
  }

  public boolean isEscapeHtml() {
    return escapeHtml;
  }

  public boolean isConfirmDialogCheckBox1Value() {
    return confirmDialogCheckBox1Value;
  }

  public void setConfirmDialogCheckBox1Value(boolean confirmDialogCheckBox1Value) {
    this.confirmDialogCheckBox1Value = confirmDialogCheckBox1Value;
  }

  public boolean isShowConfirmDialogCheckbox1() {
    return showConfirmDialogCheckbox1;
  }

  public String getConfirmDialogCheckbox1Msg() {
    return confirmDialogCheckbox1Msg;
  }

  public String getTeamViewerWaitingMessage() {
    return teamViewerWaitingMessage;
  }

  public void setTeamViewerWaitingMessage(String teamViewerWaitingMessage) {
    this.teamViewerWaitingMessage = teamViewerWaitingMessage;
  }

  public String getTeamViewerUserEmail() {
    return teamViewerEndCustomerEmail;
  }

  public void setTeamViewerUserEmail(String teamViewerUserEmail) {
    this.teamViewerEndCustomerEmail = teamViewerUserEmail;
  }

  public String getTeamViewerUserName() {
    return teamViewerUserName;
  }

  public void setTeamViewerUserName(String teamViewerUserName) {
    this.teamViewerUserName = teamViewerUserName;
  }

  public boolean isShowRequestRemoteControlDialog() {
    return showRequestRemoteControlDialog;
  }

  public void setShowRequestRemoteControlDialog(boolean showRequestRemoteControlDialog) {
    this.showRequestRemoteControlDialog = showRequestRemoteControlDialog;
  }

  public boolean isDialogShowSearch() {
    return dialogShowSearch;
  }

  public void setDialogShowSearch(boolean dialogShowSearch) {
    this.dialogShowSearch = dialogShowSearch;
  }

  public boolean isSessionOpen() {
    return sessionOpen;
  }

  public void setSessionOpen(boolean sessionOpen) {
    this.sessionOpen = sessionOpen;
  }

  public String getPageTitle() {
    return pageTitle;
  }

  public void setPageTitle(String pageTitle) {
    this.pageTitle = pageTitle;
  }

  public String getDialogHeader() {
    return dialogHeader;
  }

  public void setDialogHeader(String dialogHeader) {
    this.dialogHeader = dialogHeader;
  }

  public SelectItem getDialogSelectedSelectItem() {
    return dialogSelectedSelectItem;
  }

  public void setDialogSelectedSelectItem(SelectItem dialogSelectedSelectItem) {
    this.dialogSelectedSelectItem = dialogSelectedSelectItem;
  }

  public String getSelectOneLabel() {
    return selectOneLabel;
  }

  boolean isRedirectToReferer() {
    return redirectToReferer;
  }

  public String getDialogConfirmLabel() {
    return dialogConfirmLabel;
  }

  public void setDialogConfirmLabel(String dialogConfirmLabel) {
    this.dialogConfirmLabel = dialogConfirmLabel;
  }

  public boolean isEmailEditable() {
    // The email is editable only while no user is assigned, because an assigned user supplies the
    // effective email.
    return editMode && device.getUser() == null;
  }

  public boolean isClientCertType(CertificateType certificateType) {
    return CertificateType.identity.equals(certificateType);
  }
}
