package com.dalvavio.mobilecontrol.server.adminui.devices;
import com.dalvavio.mobilecontrol.server.adminui.enrollmentwizard.EnrollmentWizardManager;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.template.ExtendedDeviceFilterInterface;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device_;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Backing bean for all device list views.
 * <p/>
 * OnAction methods may return an empty String when remaining on the same page or a redirection to the next page as
 * String (e.g. "/content/taskview/taskview.xhtml?faces-redirect=true")
 */
@Named("deviceListManager")
@ViewScoped
public class DeviceListManager implements TelecomExpenseManagementInterface, ExtendedDeviceFilterInterface, Serializable {
    private static final Logger LOGGER = Logger.getLogger(DeviceListManager.class);

    @Inject private DeviceService deviceService;

    @Inject private SessionParams params;

    // for starting new enrollment wizard
    @Inject private EnrollmentWizardManager enrollmentWizardManager;
    @Inject private UserBean userBean;

    @Inject private SystemProperties systemProperties;

    @Inject private FacesContextService facesContextService;

    protected List<Device> selectedDevices = new ArrayList<>();

    private Device tmpDevice;
    protected Customer customer;
    protected boolean showMultipleDeleteDialog = false;
    protected List<Device> multipleDeleteManagedDevices = new ArrayList<>();
    protected List<Device> multipleDeleteUnmanagedDevices = new ArrayList<>();
    protected String selectedMultipleDeleteOption = "deleteAll";
    protected String multipleEnrollMessage;
    protected boolean multipleEnrollOkCancel;
    protected String multipleEnrollConfirmMethod;
    private boolean showMultipleLockDialog = false;
    private List<SelectItem> selectablePlatforms;
    private OsPlatform selectedPlatform;
    private boolean showAddDeviceManuallyDialog = false;
    private boolean multipleDelete = false;
    private boolean multipleWipe = false;
    private boolean showMultipleEnrollDialog = false;
    private boolean showMultipleTextMessageDialog = false;
    private boolean showMultipleWipeDialog = false;
    private boolean showMultipleReconfigureSmcAppDialog = false;
    private boolean showMultipleSmcAppActivationDialog = false;
    private String textMessage;
    private String lockScreenPhonenumber;
    private String lockScreenMessage;
    private String macOsLockCode;

    boolean fromUser;

    public String onConfirmDeleteSelectedDevices() {
        LOGGER.debug("onConfirmDeleteSelectedDevices()");
        showMultipleDeleteDialog = false;
        multipleDelete = false;

        // The delete and wipe dialogs are closed before the rights check, so a rejected request
        // still leaves them hidden.
        if (!checkDeleteSelectedDevices(false)) {
            return "";
        }

        try {
            // Only "deleteAndUnenroll" and "deleteAll" act; any other option value returns to the
            // same page without deleting anything and without clearing tmpDevice.
            if ("deleteAndUnenroll".equals(selectedMultipleDeleteOption)) {
                // Managed devices are decommissioned by id while unmanaged ones are deleted
                // directly; the two lists are filled elsewhere and are expected to split the
                // selection between them.
                deviceService.decommissionDevicesNow(multipleDeleteManagedDevices.stream().map(
                    dev -> dev.getDeviceId()).collect(Collectors.toList()));
                deviceService.deleteDevices(multipleDeleteUnmanagedDevices);
                facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
            } else if ("deleteAll".equals(selectedMultipleDeleteOption)) {
                deviceService.deleteDevices(selectedDevices);
                facesContextService.addGlobalMessageToContext("general_objects_deleted", FacesMessage.SEVERITY_INFO);
            } else {
                return "";
            }
        } catch (ConcurrentModificationException e) {
            facesContextService.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error(String.format("%s: %s", "the device is already deleted by another transaction", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        } catch (PersistenceOperationException e) {
            facesContextService.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("database error", e);
        } catch (ExternalServiceIOException | ExternalServicePreconditionException e) {
            facesContextService.addGlobalMessageToContext("could_not_delete", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("Could not delete object in cloud", e);
        } catch (SecurityException e) {
            facesContextService.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("Not allowed action", e);
        }

        // The user is read before anything is reset, from the first entry of selectedDevices,
        // which this method never clears.
        User user = getUserFromMultiDeviceAction();

        // reset to start anew with tmpDevice
        tmpDevice = null;

        return determinePageAfterActionPerformed(user);
    }

    /**
     * Returns the user of the first selected device if the action was started from a user view.
     *
     * @return the user, or null
     */
    User getUserFromMultiDeviceAction() {
        User user = null;
        // see if we were called from Device view page with a user attached
        if (fromUser && !selectedDevices.isEmpty()) {
            user = selectedDevices.get(0).getUser();
        }
        return user;
    }

    public boolean checkWipeMultipleDevices(boolean methodCallByUi) {
        // The wipe right alone is not enough; SMC must also be available for the current user.
        boolean status =
            SecurityUtilities.hasUserSufficientRights("DEVICE_WIPE") && userBean.isSmcAvailable();
        // When called from an action (methodCallByUi false) a failed check rejects the request;
        // when the UI only asks whether to show a control, it just returns false.
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    public String onConfirmWipeMultipleDevices() {
        LOGGER.debug("onConfirmWipeMultipleDevices()");
        if (!checkWipeMultipleDevices(false)) {
            return "";
        }
        // The device ids are collected before the dialog flags are reset and the service is
        // called.
        List<Long> ids = new ArrayList<>();

        for (Device device : selectedDevices) {
            ids.add(device.getDeviceId());
        }
        showMultipleWipeDialog = false;
        multipleWipe = false;
        try {
            deviceService.wipeDevices(ids);
        } catch (PersistenceOperationException e) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("database error", e);
            return "";
        }
        selectedDevices.clear();

        // reset to start anew with tmpDevice
        tmpDevice = null;

        // Every bulk action that ends on the task view passes objectId "1" as a request parameter
        // before redirecting.
        params.addRequestParameter("smc_param_objectId", "1");
        return "/content/taskview/taskview.xhtml?faces-redirect=true";
    }

    public boolean checkEnrollDevicesNow(boolean methodCallByUi) {
        // Enrolling needs the DEVICE_ENROLL right, and a customer locked for migration may still
        // enroll only in the central UI. The rights check itself handles rejection depending on
        // methodCallByUi.
        return SecurityUtilities.hasUserSufficientRights("DEVICE_ENROLL", methodCallByUi) && (!CustomerUtils
            .isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    public String onEnrollDevicesNow() {
        LOGGER.debug("onEnrollDevicesNow()");
        if (!checkEnrollDevicesNow(false)) {
            return "";
        }
        // The filtered list is built twice here, once for the emptiness test and once for the
        // count in the message.
        if (getMultiEnrollmentEnabledDevices().isEmpty()) {
            // With no eligible device the dialog is still shown, but only with a cancel action and
            // the "empty or not supported" text.
            multipleEnrollMessage = facesContextService.getLocalizedMessage("inv_devices_enrollSelectedDevicesEmptyOrNotSupported");
            multipleEnrollOkCancel = true;
            multipleEnrollConfirmMethod = "onCancelMultipleEnrollDialog";
        } else {
            multipleEnrollMessage = facesContextService.getLocalizedMessage("inv_devices_enrollSelectedDevices", new String[]{String.valueOf(getMultiEnrollmentEnabledDevices().size())});
            multipleEnrollOkCancel = false;
            multipleEnrollConfirmMethod = "onConfirmEnrollDevicesNow";
        }
        showMultipleEnrollDialog = true;
        return "";
    }

    /**
     * Returns a list of the devices that support multi enrollment from the previously selected devices.
     *
     * @return list of devices that support multi enrollment. Might be empty
     */
    public List<Device> getMultiEnrollmentEnabledDevices() {
        // Android devices are excluded only when the customer's Android management mode is
        // enterprise only; Chrome devices are always excluded. Example: with enterprise only mode,
        // a selection of 2 Android, 1 iOS and 1 Chrome device leaves just the iOS device.
        boolean isAndroidManagementModeEnterprise = CustomerUtils.isAndroidManagementModeEnterpriseOnly(customer);
        Predicate<? super Device> androidEnterpriseDevice =
                device -> isAndroidManagementModeEnterprise && device.getOs().isAndroidPlatform();

        Predicate<? super Device> chromeDevice = device -> device.getOs().isChromePlatform();

        return selectedDevices.stream().filter(androidEnterpriseDevice.negate()).filter(chromeDevice.negate()).
                collect(Collectors.toList());

    }

    public String onConfirmEnrollDevicesNow() {
        LOGGER.debug("onConfirmEnrollDevicesNow()");

        // The rights check is repeated on confirm because this method can be invoked directly, not
        // only from the dialog opened by onEnrollDevicesNow.
        if (!checkEnrollDevicesNow(false)) {
            return "";
        }

        List<Long> ids = new ArrayList<>();

        // Change property in devices (add RCS_MCC property with value EMAIL_HREF)
        for (Device device : getMultiEnrollmentEnabledDevices()) {
            try {
                // Each device is reloaded with its properties before the property is set, so the
                // saved entity carries its current property set rather than the list view's copy.
                Device tmp = deviceService.get(device.getDeviceId(), true, false, false,
                         Device_.deviceProperties);
                tmp.setProperty("RCS_MCC", "EMAIL_HREF", DevicePropertyType.server);
                deviceService.save(tmp);
                ids.add(device.getDeviceId());
            } catch (Exception e) {
                LOGGER.error("could not save selected " + device + ". Enrollment "
                        + "will not be started in it", e);
            }
        }

        showMultipleEnrollDialog = false;
        // Enrollment starts only for the ids whose property was saved; if none was saved, an empty
        // list is passed.
        deviceService.enrollDevicesNow(ids);
        selectedDevices.clear();

        params.addRequestParameter("smc_param_objectId", "1");
        return "/content/taskview/taskview.xhtml?faces-redirect=true";
    }



    public boolean checkActivateSmcForDevicesNow(boolean methodCallByUi) {
        // Activating SMC additionally requires advanced features for the customer, on top of the
        // enroll right, SMC availability and the migration lock rule.
        boolean status = SecurityUtilities.hasUserSufficientRights("DEVICE_ENROLL")
                && userBean.isSmcAvailable() && CustomerUtils.hasAdvancedFeatures(customer)
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    public String onActivateSmcForDevicesNow() {
        LOGGER.debug("onActivateSmcForDevicesNow()");
        if (!checkActivateSmcForDevicesNow(false)) {
            return "";
        }
        // An empty selection returns null, like the success path, rather than the empty string the
        // other actions use.
        if (selectedDevices.isEmpty()) {
            return null;
        }
        showMultipleSmcAppActivationDialog = true;
        return null;
    }

    public boolean isShowMultipleSmcAppActivationDialog() {
        return showMultipleSmcAppActivationDialog;
    }

    public String onConfirmActivateSmcForDevicesNow() {
        LOGGER.debug("onConfirmActivateSmcForDevicesNow()");

        if (!checkActivateSmcForDevicesNow(false)) {
            return "";
        }

        try {

            // reload the selected Android devices with their properties and compliance violations
            List<Device> devicesPrefilteredWithProperties =
                    selectedDevices.stream().filter(dev -> dev.getOs().isAndroidPlatform()).map(
                            dev -> deviceService.get(dev.getDeviceId(), true, true, true, Device_.deviceProperties,
                                    Device_.complianceViolations)).collect(
                            Collectors.toList());

            // skip devices where SMC is already enrolled or activation was already triggered,
            // mark the rest for SMC app activation
            devicesPrefilteredWithProperties.stream().filter(
                    dev -> !DeviceUtils.isSmcEnrolledSomehow(dev)).filter(
                    dev -> !DeviceUtils.isSmcActivationTriggered(dev)).forEach(dev -> {
                // A failed save only skips that device; the rest of the loop continues.
                try {
                    dev.setProperty("smc_app.activationTriggered", "true", DevicePropertyType.server);
                    deviceService.save(dev);
                } catch (Exception e) {
                    LOGGER.error("could not save selected " + dev + ". SMC app activation will not be started on it", e);
                }
            });
            // The dialog stays open if reloading the devices fails, because the outer catch skips
            // this line.
            showMultipleSmcAppActivationDialog = false;
        } catch (Exception e) {
            LOGGER.error("could not refresh selected devices. SMC app activation cancelled.", e);
        }

        // Unlike the other bulk actions, the selection is not cleared here; the next page depends
        // on the user of the first selected device.
        return determinePageAfterActionPerformed(getUserFromMultiDeviceAction());
    }

    public boolean checkStartEnrollmentWizard(boolean methodCallByUi) {
        return enrollmentWizardManager.checkStartEnrollmentWizard(methodCallByUi);
    }

    public String onStartEnrollmentWizard() {
        LOGGER.debug("onStartEnrollmentWizard()");
        // The enroll rights check guards the wizard start, not checkStartEnrollmentWizard, which
        // the UI uses to decide whether to show the control.
        if (!checkEnrollDevicesNow(false)) {
            return "";
        }
        enrollmentWizardManager.setShowDeviceEnrollmentWizard(true);
        return "";
    }

    public String onAddDeviceManually() {
        LOGGER.debug("onAddDeviceManually(");
        if (!checkCreateNewDevice(false)) {
            return "";
        }

        // The platform list is rebuilt on each call from the platforms active for the current
        // user, in a fixed order.
        selectablePlatforms = new ArrayList<>();

        if (userBean.isPlatformAndroidActive()) {
            selectablePlatforms.add(new SelectItem(OsPlatform.android, Utilities.getLocalizedMessage
                ("platform_android")));
        }
        if (userBean.isPlatformIosActive()) {
            selectablePlatforms.add(new SelectItem(OsPlatform.ios, Utilities.getLocalizedMessage
                ("platform_ios")));
        }
        if (userBean.isPlatformMacOsActive()) {
            selectablePlatforms.add(new SelectItem(OsPlatform.macos, Utilities.getLocalizedMessage
                    ("platform_macos")));
        }
        if (userBean.isPlatformWindowsDesktopActive()) {
            selectablePlatforms.add(new SelectItem(OsPlatform.windowsdesktop, Utilities
                    .getLocalizedMessage
                    ("platform_windowsdesktop")));
        }
        if (userBean.isPlatformWindowsPhoneActive()) {
            selectablePlatforms.add(new SelectItem(OsPlatform.windowsphone, Utilities
                .getLocalizedMessage
                ("platform_windowsphone")));
        }
        if (userBean.isPlatformChromeActive()) {
            selectablePlatforms.add(new SelectItem(OsPlatform.chrome, Utilities
                    .getLocalizedMessage("platform_chrome")));
        }


        // The first active platform becomes the default choice; with no active platform the dialog
        // is not shown at all.
        if (!selectablePlatforms.isEmpty()) {
            selectedPlatform = (OsPlatform) selectablePlatforms.get(0).getValue();
            showAddDeviceManuallyDialog = true;
        }

        return "";
    }

    public String onCancelAddDeviceManuallyDialog() {
        LOGGER.debug("onCancelAddDeviceManuallyDialog()");

        showAddDeviceManuallyDialog = false;
        return "";
    }

    public String onConfirmAddDeviceManually() {
        LOGGER.debug("onConfirmAddDeviceManually()");

        // The dialog is closed before the rights check, so it also closes when the request is
        // rejected.
        showAddDeviceManuallyDialog = false;

        if (!checkCreateNewDevice(false)) {
            return "";
        }

        RequestUrlBuilder rub = null;

        // A null platform or one without a page here produces no URL, and the method stays on the
        // same page.
        if (selectedPlatform != null) {
            switch(selectedPlatform) {
                case android:
                    rub = new RequestUrlBuilder("/content/devices/showDevice/androidDevice.xhtml");
                    break;
                case ios:
                    rub = new RequestUrlBuilder("/content/devices/showDevice/iosDevice.xhtml");
                    break;
                case macos:
                    rub = new RequestUrlBuilder("/content/devices/showDevice/macOsDevice.xhtml");
                    break;
                case windowsdesktop:
                    rub = new RequestUrlBuilder("/content/devices/showDevice/windowsDesktopDevice.xhtml");
                    break;
                case windowsphone:
                    rub = new RequestUrlBuilder("/content/devices/showDevice/windowsMobileDevice.xhtml");
                    break;
                case chrome:
                    rub = new RequestUrlBuilder("/content/devices/showDevice/chromeDevice.xhtml");
                    break;
            default:
                LOGGER.error("device platform " + selectedPlatform + " not yet supported in device add manually");
                break;
            }
        }

        if (rub != null) {
            // The "new" parameter opens the platform's device page in creation mode, and
            // faces-redirect makes navigation a redirect.
            rub.addParameter("new", "true");
            rub.addParameter("faces-redirect", "true");

            return rub.buildUrl();
        }

        return "";
    }

    public boolean checkReconfigureSmcAppForDevicesNow(boolean methodCallByUi) {
        boolean status =
            SecurityUtilities.hasUserSufficientRights("DEVICE_RECONFIGURE_SMC_APP") && userBean.isSmcAvailable() && (!
                CustomerUtils
                    .isLockedForMigration(customer) || systemProperties.isCentralUI());
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    public String onReconfigureSmcAppForDevicesNow() {
        LOGGER.debug("onReconfigureSmcAppForDevicesNow()");
        if (!checkReconfigureSmcAppForDevicesNow(false)) {
            return "";
        }
        if (selectedDevices.isEmpty()) {
            return "";
        }
        showMultipleReconfigureSmcAppDialog = true;
        return "";
    }

    public String onConfirmReconfigureSmcAppForDevicesNow() {
        LOGGER.debug("onConfirmReconfigureSmcAppForDevicesNow()");

        if (!checkReconfigureSmcAppForDevicesNow(false)) {
            return "";
        }

        List<Long> ids = new ArrayList<>();

        for (Device device : selectedDevices) {
            ids.add(device.getDeviceId());
        }

        showMultipleReconfigureSmcAppDialog = false;
        deviceService.reconfigureSmcAppForDevicesNow(ids);
        selectedDevices.clear();

        params.addRequestParameter("smc_param_objectId", "1");
        return "/content/taskview/taskview.xhtml?faces-redirect=true";
    }

    public boolean checkLockDevicesNow(boolean methodCallByUi) {
        boolean status =
            SecurityUtilities.hasUserSufficientRights("DEVICE_LOCK") && userBean.isSmcAvailable();
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    public String onLockDevicesNow() {
        LOGGER.debug("onLockDevicesNow()");
        if (!checkLockDevicesNow(false)) {
            return "";
        }
        if (selectedDevices.isEmpty()) {
            return "";
        }
        showMultipleLockDialog = true;
        return "";
    }

    public String onConfirmLockDevicesNow() {
        LOGGER.debug("onConfirmLockDevicesNow()");

        if (!checkLockDevicesNow(false)) {
            return "";
        }
        // If any selected device is macOS, a lock code of exactly six digits is required;
        // otherwise the dialog stays open with an error on the code input. Example: "123456"
        // passes, "12345" and "12a456" fail.
        if (isSelectedDevicesContainsMacOs() && (StringUtils.isBlank(macOsLockCode) || !macOsLockCode.matches("^[0-9]{6}$"))) {
            Utilities.addErrorToComponent("listDevicesForm:macOsCodeInputLock",
                    "inv_devices_mac_os_code_error",
                    "inv_devices_mac_os_code_error",
                    FacesMessage.SEVERITY_ERROR);
            return "";
        }
        List<Long> ids = new ArrayList<>();

        for (Device device : selectedDevices) {
            ids.add(device.getDeviceId());
        }

        // The dialog is hidden before the service call; on a database error the selection and the
        // entered code are kept.
        showMultipleLockDialog = false;
        try {
            deviceService.lockDevicesNow(ids, lockScreenMessage,
                    lockScreenPhonenumber, macOsLockCode);
        } catch (PersistenceOperationException e) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not lock multiple devices", e);
            return "";
        }
        selectedDevices.clear();
        // The macOS lock code is cleared after use so it is not reused for the next lock.
        macOsLockCode = null;
        params.addRequestParameter("smc_param_objectId", "1");
        return "/content/taskview/taskview.xhtml?faces-redirect=true";
    }

    public boolean checkSendTextMessageToDevices(boolean methodCallByUi) {
        boolean status =
            SecurityUtilities.hasUserSufficientRights("TEXTSMS_CREATE") &&
                (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI()) &&
                (userBean.isSmcAvailable() || userBean.isSmSecAvailable());
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    public String onSendTextMessageToDevices() {
        LOGGER.debug("onSendTextMessageToDevices()");
        if (!checkSendTextMessageToDevices(false)) {
            return "";
        }
        if (selectedDevices.isEmpty()) {
            return "";
        }
        // The message is reset each time the dialog is opened, so a previous text is not resent.
        textMessage = "";
        showMultipleTextMessageDialog = true;
        return "";
    }

    public String onConfirmSendTextMessageToDevices() {
        LOGGER.debug("onConfirmSendTextMessageToDevices()");

        if (!checkSendTextMessageToDevices(false)) {
            return "";
        }

        // An empty message is rejected with the standard minimum length error of 1, and the dialog
        // stays open.
        if (StringUtils.isEmpty(textMessage)) {
            Utilities.addErrorToComponent("listDevicesForm:textMessageTextarea",
                "javax.faces.validator.LengthValidator.MINIMUM",
                "javax.faces.validator.LengthValidator.MINIMUM",
                new String[]{"1"},
                FacesMessage.SEVERITY_ERROR);
            return "";
        }

        List<Long> ids = new ArrayList<>();

        for (Device device : selectedDevices) {
            ids.add(device.getDeviceId());
        }

        showMultipleTextMessageDialog = false;
        deviceService.sendTextMessageToDevices(ids, textMessage);
        selectedDevices.clear();

        params.addRequestParameter("smc_param_objectId", "1");
        return "/content/taskview/taskview.xhtml?faces-redirect=true";
    }

    public boolean checkSyncDevicesNow(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("DEVICE_SYNC", methodCallByUi) && (!CustomerUtils
            .isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    public String onSyncDevicesNow() {
        LOGGER.debug("onSyncDevicesNow()");
        if (!checkSyncDevicesNow(false)) {
            return "";
        }

        // Syncing has no confirmation dialog and no empty selection check; an empty selection
        // passes an empty id list to the service.
        List<Long> ids = new ArrayList<>();

        for (Device device : selectedDevices) {
            ids.add(device.getDeviceId());
        }
        deviceService.syncDevicesNow(ids);
        selectedDevices.clear();

        params.addRequestParameter("smc_param_objectId", "1");
        return "/content/taskview/taskview.xhtml?faces-redirect=true";
    }

    public boolean checkCreateNewDevice(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("DEVICE_CREATE", methodCallByUi) && (!CustomerUtils
                .isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    public boolean checkChangeMultipleNacState(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("DEVICE_UPDATE_NAC_STATE", methodCallByUi) && (!CustomerUtils
                .isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

}
