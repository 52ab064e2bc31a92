package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.dalvavio.mobilecontrol.server.adminui.enrollmentwizard.EnrollmentWizardManager;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.template.ExtendedDeviceFilterInterface;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NoMoreDevicesAllowedException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.model.chart.BarChartModel;

/**
 * This is a view-scoped backing bean for the device list page. It holds the selection and the
 * state of the bulk-action dialogs: delete, enroll, install, log level, locate and telecom expense
 * management. It is Serializable because view-scoped beans may be stored with the view state, so
 * its fields must stay serializable too.
 */
@Named("deviceListManager")
@ViewScoped
public class DeviceListManager implements TelecomExpenseManagementInterface, ExtendedDeviceFilterInterface, Serializable {

    private static final Logger LOGGER = Logger.getLogger(DeviceListManager.class);

    private BarChartModel centralDevicesSeenBarModel;

    @Inject
    private DeviceService deviceService;

    @Inject
    private SessionParams params;

    @Inject
    private EnrollmentWizardManager enrollmentWizardManager;

    @Inject
    private UserBean userBean;

    @Inject
    private SystemProperties systemProperties;

    @Inject
    private FacesContextService facesContextService;

    /**
     * These are the devices the user checked in the list. Every bulk action works on this list,
     * and an empty list makes each action do nothing.
     */
    protected List<Device> selectedDevices = new ArrayList<>();

    protected Customer customer;

    protected List<Device> multipleDeleteManagedDevices = new ArrayList<>();
    protected List<Device> multipleDeleteUnmanagedDevices = new ArrayList<>();
    protected List<SelectItem> selectableMultipleDeleteOptions;
    /**
     * "deleteAll" is the initial choice in the multiple-delete dialog. It must match the value of
     * one of the selectableMultipleDeleteOptions items.
     */
    protected String selectedMultipleDeleteOption = "deleteAll";
    protected String multipleDeleteMessage;

    protected boolean extendedMultipleDelete = false;

    protected String multipleEnrollMessage;
    protected boolean multipleEnrollOkCancel;
    protected String multipleEnrollConfirmMethod;

    private List<SelectItem> selectablePlatforms;
    private OsPlatform selectedPlatform;

    private boolean showAddDeviceManuallyDialog = false;

    protected List<SelectItem> selectableClientLogLevels;
    protected String selectedClientLogLevel;
    protected boolean showMultipleClientLogLevelDialog = false;

    private boolean multipleDecommission = false;

    protected boolean showMultipleInstallWizardCloseButton = false;

    protected List<SelectItem> multipleInstallAvailablePlatformsForInstallApp;
    protected String multipleInstallSelectedPlatformForInstallApp;

    protected List<SelectItem> multipleInstallAvailablePlatformsForInstallProfile;
    protected String multipleInstallSelectedPlatformForInstallProfile;

    protected boolean allDeviceHaveSamePlatform;
    protected List<SelectItem> selectablePolicyTypes;
    protected String policySelectionType;
    protected String devicePolicySelected;
    protected List<SelectItem> multipleInstallAvailableMacOsDevicePolicies;
    protected String userPolicySelected;
    protected List<SelectItem> multipleInstallAvailableMacOsUserPolicies;
    protected String currentInstallPolicyStep;
    private String macOsLockCode;
    private List<Long> filterSelectedOsIdsMacOs;
    private List<SelectItem> filterSelectableOssMacOs;
    private List<Long> filterSelectedOsIdsChrome;
    private List<SelectItem> filterSelectableOssChrome;
    private String filterUserAssignmentState;
    private SelectItem[] filterUserAssignmentSelectables;

    boolean nacAvailable;

    boolean enterpriseOnlyManagementMode;

    private boolean showTemDialog;
    private long temDataIncludedInPlan;
    private long temPlanThreshold;
    private int temDayOfMonthlyReset;
    private boolean temEnabled;

    protected String dialogNote;

    /**
     * This is false by default, so locating stays disabled until something sets the flag for an
     * admin who is allowed to use it.
     */
    protected boolean locateForAdminAllowed = false;
    protected boolean showLocateDevicesDialog = false;
    protected String devicesLocateReason;
    protected List<Device> devicesForLocation;

    protected String pageTitle;

    public boolean isShowMultipleInstallWizardCloseButton() {
        return showMultipleInstallWizardCloseButton;
    }

    public void setShowMultipleInstallWizardCloseButton(boolean showMultipleInstallWizardCloseButton) {
        this.showMultipleInstallWizardCloseButton = showMultipleInstallWizardCloseButton;
    }

    public List<Long> getFilterSelectedOsIdsMacOs() {
        return filterSelectedOsIdsMacOs;
    }

    public void setFilterSelectedOsIdsMacOs(List<Long> filterSelectedOsIdsMacOs) {
        this.filterSelectedOsIdsMacOs = filterSelectedOsIdsMacOs;
    }

    public List<SelectItem> getFilterSelectableOssMacOs() {
        return filterSelectableOssMacOs;
    }

    public void setFilterSelectableOssMacOs(List<SelectItem> filterSelectableOssMacOs) {
        this.filterSelectableOssMacOs = filterSelectableOssMacOs;
    }

    public String getMacOsLockCode() {
        return macOsLockCode;
    }

    public void setMacOsLockCode(String macOsLockCode) {
        this.macOsLockCode = macOsLockCode;
    }

    public List<SelectItem> getSelectablePolicyTypes() {
        return selectablePolicyTypes;
    }

    public void setSelectablePolicyTypes(List<SelectItem> selectablePolicyTypes) {
        this.selectablePolicyTypes = selectablePolicyTypes;
    }

    public String getPolicySelectionType() {
        return policySelectionType;
    }

    public void setPolicySelectionType(String policySelectionType) {
        this.policySelectionType = policySelectionType;
    }

    public String getDevicePolicySelected() {
        return devicePolicySelected;
    }

    public void setDevicePolicySelected(String devicePolicySelected) {
        this.devicePolicySelected = devicePolicySelected;
    }

    public String getUserPolicySelected() {
        return userPolicySelected;
    }

    public void setUserPolicySelected(String userPolicySelected) {
        this.userPolicySelected = userPolicySelected;
    }

    public List<SelectItem> getMultipleInstallAvailableMacOsDevicePolicies() {
        return multipleInstallAvailableMacOsDevicePolicies;
    }

    public void setMultipleInstallAvailableMacOsDevicePolicies(List<SelectItem> multipleInstallAvailableMacOsDevicePolicies) {
        this.multipleInstallAvailableMacOsDevicePolicies = multipleInstallAvailableMacOsDevicePolicies;
    }

    public List<SelectItem> getMultipleInstallAvailableMacOsUserPolicies() {
        return multipleInstallAvailableMacOsUserPolicies;
    }

    public void setMultipleInstallAvailableMacOsUserPolicies(List<SelectItem> multipleInstallAvailableMacOsUserPolicies) {
        this.multipleInstallAvailableMacOsUserPolicies = multipleInstallAvailableMacOsUserPolicies;
    }

    @Override
    public boolean isSmcAvailableForTem() {
        // Telecom expense management needs the SMC capability on the user. A customer locked for
        // migration may still use it in the central UI.
        return userBean.isSmcAvailable() && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    @Override
    public boolean isShowTemDialog() {
        return showTemDialog;
    }

    @Override
    public void setShowTemDialog(final boolean showTelecomExpenseManagementDialog) {
        this.showTemDialog = showTelecomExpenseManagementDialog;
    }

    @Override
    public long getTemDataIncludedInPlan() {
        return temDataIncludedInPlan;
    }

    @Override
    public void setTemDataIncludedInPlan(final long dataIncludedInPlan) {
        this.temDataIncludedInPlan = dataIncludedInPlan;
    }

    @Override
    public long getTemPlanThreshold() {
        return temPlanThreshold;
    }

    @Override
    public void setTemPlanThreshold(final long planThreshold) {
        this.temPlanThreshold = planThreshold;
    }

    @Override
    public long getTemCurrentPeriodValue() {
        return 0L;
    }

    @Override
    public void setTemCurrentPeriodValue(final long telecomExpenseManagementCurrentValue) {

    }

    @Override
    public int getTemDayOfMonthlyReset() {
        return temDayOfMonthlyReset;
    }

    @Override
    public void setTemDayOfMonthlyReset(final int dayOfMonthlyReset) {
        this.temDayOfMonthlyReset = dayOfMonthlyReset;
    }

    @Override
    public int getTemStatusPercent() {
        return 0;
    }

    @Override
    public void setTemStatusPercent(final int status) {

    }

    @Override
    public boolean isTemEnabled() {
        return temEnabled;
    }

    @Override
    public void setTemEnabled(final boolean flag) {
        this.temEnabled = flag;
    }

    /**
     * This applies the telecom expense management values entered in the dialog to each eligible
     * selected device. It reports the result as one global message, and it always returns "" so
     * JSF stays on the same view.
     */
    @Override
    public String onConfirmTemDialog() {
        try {
            // When the check fails, the method leaves without a message or dialog reset. The
            // dialog state stays as the check left it.
            if (!checkTelecomExpenseManagement(false)) {
                return "";
            }

            int successfully = 0;
            int failed = 0;

            // A device counts as updated only if it is not enrolled as an Android Enterprise
            // profile owner, is enrolled in some way, and runs iOS or Android. Every other device
            // is counted as failed and is left untouched.
            for (Device device : selectedDevices) {
                if (!DeviceUtils.isAfwProfileOwnerEnrolled(device) && DeviceUtils.isSmcEnrolledSomehow(device)
                        && (device.getOs().isIosPlatform() || device.getOs().isAndroidPlatform())) {

                    // This call may throw partway through the loop. Devices before the failing one
                    // keep their new values, and the catch blocks below report only the error,
                    // never the partial counts.
                    setTemValuesForDevice(device.getDeviceId(), deviceService);
                    ++successfully;
                } else {
                    failed++;
                }
            }

            // Only when every selected device was skipped does the "not supported" message replace
            // the summary. An empty selection leaves both counters at 0, so it falls through to
            // the "saved" message.
            if (successfully == 0 && failed > 0) {
                facesContextService.addGlobalMessageToContext("general_modifications_not_supported",
                        FacesMessage.SEVERITY_INFO);
                // Every successful exit path calls the interface default, so the dialog is closed
                // or reset the same way in all three outcomes. The exception paths do not call it.
                TelecomExpenseManagementInterface.super.onConfirmTemDialog();
                return "";
            }
            // A mixed result reports both counts as message parameters. For example, 3 devices
            // updated and 2 skipped gives {"3", "2"}. The success count comes first, so the order
            // must match the message key's placeholders.
            if (failed > 0) {
                String[] params = { "" + successfully, "" + failed };
                facesContextService.addGlobalMessageToContext("general_modifications_summary", params,
                        FacesMessage.SEVERITY_INFO);
                TelecomExpenseManagementInterface.super.onConfirmTemDialog();
                return "";
            }
            facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);

            TelecomExpenseManagementInterface.super.onConfirmTemDialog();

        } catch (ObjectNotFoundException e) {
            LOGGER.warn(String.format("%s: %s", "could not save device with id ", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.displayCouldNotFindMessage();
        } catch (NoMoreDevicesAllowedException e) {
            LOGGER.warn(String.format("%s: %s", "could not save, no more devices allowed", e.getMessage()));
            facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached",
                    FacesMessage.SEVERITY_WARN);
        } catch (ConcurrentModificationException e) {
            LOGGER.warn(String.format("%s: %s", "could not save device ", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_WARN);
        } catch (Exception e) {
            LOGGER.error("could not save device ", e);
            facesContextService.displayErrorOccuredMessage();
        }
        return "";
    }

    /**
     * Locating devices needs both the admin-level flag and a capability granted to the current
     * customer.
     */
    public boolean checkLocateDevices() {
        return locateForAdminAllowed && CustomerUtils.isLocateCapabilityGranted(customer);
    }

    /**
     * This rebuilds devicesForLocation from the current selection on every call, so a stale list
     * from an earlier dialog is never reused. It returns false when the selection is empty or when
     * the rights check or the admin flag fails.
     */
    protected boolean checkLocateDevicesPreconditions() {
        devicesForLocation = new ArrayList<>();
        for (Device device : selectedDevices) {
            if (SecurityUtilities.hasUserSufficientRights("DEVICE_LOCATE") && locateForAdminAllowed) {
                devicesForLocation.add(device);
            }
        }
        return devicesForLocation.size() > 0;
    }

    /**
     * This only opens the confirmation dialog. The permission check and the task creation happen
     * in onLocateDevicesConfirmed.
     */
    public String onLocateDevices() {
        LOGGER.debug("onLocateDevices()");
        showLocateDevicesDialog = true;
        return "";
    }

    public String onLocateDevicesConfirmed() {
        LOGGER.debug("onLocateDevicesConfirmed()");

        // The rights are checked again when the action is confirmed, not only when the dialog
        // opens. A request that fails this check is rejected and creates no tasks.
        if (!checkLocateDevicesPreconditions()) {
            LOGGER.warn("user does not have permission to show locations of the selected devices");
            SecurityUtilities.rejectRequest();
            return "";
        }


        // The dialog is hidden before the reason is checked. A blank reason therefore reports its
        // error on the reason field while the flag is already false.
        showLocateDevicesDialog = false;
        try {
            // A reason is required. Blank or whitespace-only input creates no locate tasks and
            // shows the standard JSF "required" error on the form field.
            if (StringUtils.isNotBlank(devicesLocateReason)) {
                deviceService.locateDevicesNow(devicesForLocation, devicesLocateReason);
                facesContextService.displayGeneralTasksCreatedMessage();
                // On success the browser is redirected to the task view, where the newly created
                // locate tasks can be seen.
                return "/content/taskview/taskview.xhtml?faces-redirect=true";
            } else {
                Utilities.addErrorToComponent("listDevicesForm:locateDevicesReason",
                        "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            }
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not create locate transition for devices", e);
            facesContextService.displayErrorOccuredMessage();
        }

        return "";
    }

    /**
     * Canceling only hides the dialog. The entered reason and the device list are kept for the
     * rest of this view scope.
     */
    public void onLocateDevicesCanceled() {
        LOGGER.debug("onLocateDevicesCanceled()");
        showLocateDevicesDialog = false;
    }

    /**
     * The NAC options depend on the deployment mode. Exactly one of this method and the next can
     * be true when NAC is available.
     */
    public boolean isNacAvailableAndRunningInCloudMode() {
        return nacAvailable && isRunningInCloudMode();
    }

    public boolean isNacAvailableAndRunningOnprem() {
        return nacAvailable && !isRunningInCloudMode();
    }

    public String getDialogNote() {
        return dialogNote;
    }

    public boolean isAllDeviceHaveSamePlatform() {
        return allDeviceHaveSamePlatform;
    }

    @Override
    public List<SelectItem> getFilterCreatedAtDateSelectables() {
        // The date filter choices are a shared constant from Utilities and are the same for every
        // bean instance.
        return Utilities.CREATED_AT_DATE_SELECTABLES;
    }

    public boolean isShowAddDeviceManuallyDialog() {
        return showAddDeviceManuallyDialog;
    }

    public OsPlatform getSelectedPlatform() {
        return selectedPlatform;
    }

    public void setSelectedPlatform(OsPlatform selectedPlatform) {
        this.selectedPlatform = selectedPlatform;
    }

    public List<SelectItem> getSelectablePlatforms() {
        return selectablePlatforms;
    }

    @Override
    public String getFilterUserAssignmentState() {
        return filterUserAssignmentState;
    }

    @Override
    public void setFilterUserAssignmentState(String filterUserAssignmentState) {
        this.filterUserAssignmentState = filterUserAssignmentState;
    }

    @Override
    public SelectItem[] getFilterUserAssignmentSelectables() {
        return filterUserAssignmentSelectables;
    }

    public boolean isEnterpriseOnlyManagementMode() {
        return enterpriseOnlyManagementMode;
    }

    public void setEnterpriseOnlyManagementMode(boolean enterpriseOnlyManagementMode) {
        this.enterpriseOnlyManagementMode = enterpriseOnlyManagementMode;
    }

    /**
     * This delegates to the enrollment wizard, so the APNs state shown here always matches the
     * wizard's own view.
     */
    public boolean isShowApnsError() {
        return enrollmentWizardManager.isShowApnsError();
    }

    public boolean isApnsCertPresent() {
        return enrollmentWizardManager.isApnsCertPresent();
    }

    public String getCurrentInstallPolicyStep() {
        return currentInstallPolicyStep;
    }

    public void setCurrentInstallPolicyStep(String currentInstallPolicyStep) {
        this.currentInstallPolicyStep = currentInstallPolicyStep;
    }

    public boolean isLocateForAdminAllowed() {
        return locateForAdminAllowed;
    }

    public void setLocateForAdminAllowed(boolean locateForAdminAllowed) {
        this.locateForAdminAllowed = locateForAdminAllowed;
    }

    public boolean isShowLocateDevicesDialog() {
        return showLocateDevicesDialog;
    }

    public void setShowLocateDevicesDialog(boolean showLocateDevicesDialog) {
        this.showLocateDevicesDialog = showLocateDevicesDialog;
    }

    public String getDevicesLocateReason() {
        return devicesLocateReason;
    }

    public void setDevicesLocateReason(String devicesLocateReason) {
        this.devicesLocateReason = devicesLocateReason;
    }

    public List<Device> getDevicesForLocation() {
        return devicesForLocation;
    }

    public void setDevicesForLocation(List<Device> devicesForLocation) {
        this.devicesForLocation = devicesForLocation;
    }

    @Override
    public List<Long> getFilterSelectedOsIdsChrome() {
        return filterSelectedOsIdsChrome;
    }

    @Override
    public void setFilterSelectedOsIdsChrome(List<Long> filterSelectedOsIdsChrome) {
        this.filterSelectedOsIdsChrome = filterSelectedOsIdsChrome;
    }

    @Override
    public List<SelectItem> getFilterSelectableOssChrome() {
        return filterSelectableOssChrome;
    }

    @Override
    public void setFilterSelectableOssChrome(List<SelectItem> filterSelectableOssChrome) {
        this.filterSelectableOssChrome = filterSelectableOssChrome;
    }

    @Override
    public String getChromeSelectionLabel() {
        // The label is derived from the selected Chrome OS ids against the selectable items. It is
        // recomputed on each call rather than stored.
        return getSelectionLabelDependingOnCurrentSelection(filterSelectedOsIdsChrome, filterSelectableOssChrome);
    }

    public List<SelectItem> getSelectableMultipleDeleteOptions() {
        return selectableMultipleDeleteOptions;
    }

    public void setSelectableMultipleDeleteOptions(List<SelectItem> selectableMultipleDeleteOptions) {
        this.selectableMultipleDeleteOptions = selectableMultipleDeleteOptions;
    }

    public String getSelectedMultipleDeleteOption() {
        return selectedMultipleDeleteOption;
    }

    public void setSelectedMultipleDeleteOption(String selectedMultipleDeleteOption) {
        this.selectedMultipleDeleteOption = selectedMultipleDeleteOption;
    }

    public List<Device> getMultipleDeleteManagedDevices() {
        return multipleDeleteManagedDevices;
    }

    public void setMultipleDeleteManagedDevices(List<Device> multipleDeleteManagedDevices) {
        this.multipleDeleteManagedDevices = multipleDeleteManagedDevices;
    }

    public List<Device> getMultipleDeleteUnmanagedDevices() {
        return multipleDeleteUnmanagedDevices;
    }

    public void setMultipleDeleteUnmanagedDevices(List<Device> multipleDeleteUnmanagedDevices) {
        this.multipleDeleteUnmanagedDevices = multipleDeleteUnmanagedDevices;
    }

    public String getMultipleDeleteMessage() {
        return multipleDeleteMessage;
    }

    public void setMultipleDeleteMessage(String multipleDeleteMessage) {
        this.multipleDeleteMessage = multipleDeleteMessage;
    }

    public boolean isExtendedMultipleDelete() {
        return extendedMultipleDelete;
    }

    public void setExtendedMultipleDelete(boolean extendedMultipleDelete) {
        this.extendedMultipleDelete = extendedMultipleDelete;
    }

    public BarChartModel getCentralDevicesSeenBarModel() {
        return centralDevicesSeenBarModel;
    }

    public void setCentralDevicesSeenBarModel(BarChartModel centralDevicesSeenBarModel) {
        this.centralDevicesSeenBarModel = centralDevicesSeenBarModel;
    }

    public boolean isShowMultipleClientLogLevelDialog() {
        return showMultipleClientLogLevelDialog;
    }

    public List<SelectItem> getSelectableClientLogLevels() {
        return selectableClientLogLevels;
    }

    public String getSelectedClientLogLevel() {
        return selectedClientLogLevel;
    }

    public void setSelectedClientLogLevel(String selectedClientLogLevel) {
        this.selectedClientLogLevel = selectedClientLogLevel;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    /**
     * @param filterActive TRUE if the extended device filter is active, FALSE otherwise
     * @return localized string by key: 'filter_inactive_device' if the filter is inactive, 'filter_active_device' else
     */
    public String getExtendedDeviceFilterFilterState(final boolean filterActive) {
        // A false value selects the inactive label. Any true value selects the active label.
        if (!filterActive) {
            return Utilities.getLocalizedMessage("filter_inactive_device");
        }
        return Utilities.getLocalizedMessage("filter_active_device");
    }

    @Override
    public FacesContextService getFacesContextService() {
        return facesContextService;
    }

    public List<SelectItem> getMultipleInstallAvailablePlatformsForInstallApp() {
        return multipleInstallAvailablePlatformsForInstallApp;
    }

    public void setMultipleInstallAvailablePlatformsForInstallApp(List<SelectItem> multipleInstallAvailablePlatformsForInstallApp) {
        this.multipleInstallAvailablePlatformsForInstallApp = multipleInstallAvailablePlatformsForInstallApp;
    }

    public String getMultipleInstallSelectedPlatformForInstallApp() {
        return multipleInstallSelectedPlatformForInstallApp;
    }

    public void setMultipleInstallSelectedPlatformForInstallApp(String multipleInstallSelectedPlatformForInstallApp) {
        this.multipleInstallSelectedPlatformForInstallApp = multipleInstallSelectedPlatformForInstallApp;
    }

    public List<SelectItem> getMultipleInstallAvailablePlatformsForInstallProfile() {
        return multipleInstallAvailablePlatformsForInstallProfile;
    }

    public void setMultipleInstallAvailablePlatformsForInstallProfile(List<SelectItem> multipleInstallAvailablePlatformsForInstallProfile) {
        this.multipleInstallAvailablePlatformsForInstallProfile = multipleInstallAvailablePlatformsForInstallProfile;
    }

    public String getMultipleInstallSelectedPlatformForInstallProfile() {
        return multipleInstallSelectedPlatformForInstallProfile;
    }

    public void setMultipleInstallSelectedPlatformForInstallProfile(String multipleInstallSelectedPlatformForInstallProfile) {
        this.multipleInstallSelectedPlatformForInstallProfile = multipleInstallSelectedPlatformForInstallProfile;
    }

    public boolean isMultipleDecommission() {
        return multipleDecommission;
    }

    public void setMultipleDecommission(boolean multipleDecommission) {
        this.multipleDecommission = multipleDecommission;
    }

    public String getMultipleEnrollMessage() {
        return multipleEnrollMessage;
    }

    public void setMultipleEnrollMessage(String multipleEnrollMessage) {
        this.multipleEnrollMessage = multipleEnrollMessage;
    }

    public boolean isMultipleEnrollOkCancel() {
        return multipleEnrollOkCancel;
    }

    public void setMultipleEnrollOkCancel(boolean multipleEnrollOkCancel) {
        this.multipleEnrollOkCancel = multipleEnrollOkCancel;
    }

    public String getMultipleEnrollConfirmMethod() {
        return multipleEnrollConfirmMethod;
    }

    public void setMultipleEnrollConfirmMethod(String multipleEnrollConfirmMethod) {
        this.multipleEnrollConfirmMethod = multipleEnrollConfirmMethod;
    }

}
