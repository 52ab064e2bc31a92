package com.dalvavio.mobilecontrol.server.adminui.devices;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.template.ExtendedDeviceFilterInterface;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerState;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.session.service.user.cloud.CloudUserService;
import com.dalvavio.mobilecontrol.server.session.service.user.external.ExternalUserService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;

/**
 * View-scoped JSF bean behind the device list page. It holds the current row selection, which
 * multi-device dialog is open and what was typed into it, the filter values for the extended
 * device filter, and helpers that turn a device's NAC, container, EAS and compliance state into
 * flags and tooltip texts. It implements Serializable because view-scoped beans can be stored with
 * the view state, so every non-transient field has to stay serializable.
 */
@Named("deviceListManager")
@ViewScoped
public class DeviceListManager implements TelecomExpenseManagementInterface, ExtendedDeviceFilterInterface, Serializable {

    private static final Logger LOGGER = Logger.getLogger(DeviceListManager.class);

    @Inject
    private UserBean userBean;

    @Inject
    private FacesContextService facesContextService;

    @Inject
    private CloudUserService cloudUserService;

    @Inject
    private ExternalUserService externalUserService;

    @Inject
    private DeviceListLoader devices;

    protected List<Device> selectedDevices = new ArrayList<>();

    private List<SelectItem> selectableDeviceGroups;

    /**
     * Device holder for a single device.
     */
    private Device tmpDevice;
    private Long tmpDeviceGroup;

    protected boolean showMultipleDeleteDialog = false;
    private boolean showMultipleGroupChangeDialog = false;
    private boolean showMultipleLockDialog = false;

    private List<SelectItem> selectableNacModes;
    private NACState selectedNacMode;
    private boolean showMultipleNacStateDialog = false;

    private List<SelectItem> selectableEasModes;
    private EASState selectedEasMode;
    private boolean showMultipleEasStateDialog = false;

    protected boolean showMultipleClientLogLevelDialog = false;

    private List<SelectItem> selectableContainerModes;
    private ContainerState selectedContainerMode;
    private boolean showMultipleContainerStateDialog = false;

    // deletion of multiple devices enabled...
    private boolean multipleDelete = false;

    private boolean showMultipleEnrollDialog = false;

    private boolean showMultipleTextMessageDialog = false;

    private boolean showMultipleReconfigureSmcAppDialog = false;

    private boolean showMultipleSmcAppActivationDialog = false;

    protected boolean showMultipleInstallWizardNextButton = false;
    protected boolean showMultipleInstallWizardCloseButton = false;
    protected String multipleInstallSelectedPlatformForInstallProfile;
    protected String policySelectionType;
    protected List<SelectItem> multipleInstallAvailableMacOsDevicePolicies;
    protected List<SelectItem> multipleInstallAvailableMacOsUserPolicies;
    protected String currentInstallPolicyStep;

    private String textMessage;
    private String lockScreenPhonenumber;
    private String lockScreenMessage;

    private String macOsLockCode;

    private ManagedState filterManagedState;
    private SelectItem[] filterManagedSelectables;
    private DeviceOwner filterDeviceOwner;
    private SelectItem[] filterOwnerSelectables;
    private String filterPackageName;
    private String filterPackageIdentifier;
    private String filterPackageVersion;
    private boolean filterPackageInstalled;
    private String filterProfileName;
    private String filterProfileVersion;
    private String filterDevPropKey;
    private String filterDevPropValue;

    /**
     * Package-private and never set in this class. If it stays false, the DEP list is never
     * available.
     */
    boolean appleDepAvailable;

    protected String ldapMode;

    protected boolean runningInCloudMode;

    public boolean checkDeviceNac(Device device) {
        // Admin-granted and compliance-granted access both count, and a green health report also
        // counts as allowed. Yellow, red and all other states count as not allowed.
        return NACState.ALLOWED_BY_ADMIN.equals(device.getNacState())
                || NACState.ALLOWED_BY_COMPLIANCE.equals(device.getNacState())
                || NACState.GREEN_BY_ADMIN.equals(device.getNacState())
                || NACState.GREEN_BY_COMPLIANCE.equals(device.getNacState());
    }

    public boolean checkDeviceNacSupported(Device device) {
        return !NACState.NOT_SUPPORTED.equals(device.getNacState());
    }

    public boolean checkDeviceReportHealthGreenByAdmin(Device device) {
        return NACState.GREEN_BY_ADMIN.equals(device.getNacState());
    }

    public boolean checkDeviceReportHealthGreenByCompliance(Device device) {
        return NACState.GREEN_BY_COMPLIANCE.equals(device.getNacState());
    }

    public boolean checkDeviceReportHealthGreen(Device device) {
        return checkDeviceReportHealthGreenByAdmin(device) || checkDeviceReportHealthGreenByCompliance(device);
    }

    public boolean checkDeviceReportHealthYellowByAdmin(Device device) {
        return NACState.YELLOW_BY_ADMIN.equals(device.getNacState());
    }

    public boolean checkDeviceReportHealthYellowByCompliance(Device device) {
        return NACState.YELLOW_BY_COMPLIANCE.equals(device.getNacState());
    }

    public boolean checkDeviceReportHealthYellow(Device device) {
        return checkDeviceReportHealthYellowByAdmin(device) || checkDeviceReportHealthYellowByCompliance(device);
    }

    public boolean checkDeviceReportHealthRedByAdmin(Device device) {
        return NACState.RED_BY_ADMIN.equals(device.getNacState());
    }

    public boolean checkDeviceReportHealthRedByCompliance(Device device) {
        return NACState.RED_BY_COMPLIANCE.equals(device.getNacState());
    }

    public boolean checkDeviceReportHealthRed(Device device) {
        return checkDeviceReportHealthRedByAdmin(device) || checkDeviceReportHealthRedByCompliance(device);
    }

    public boolean checkDeviceContainer(Device device) {
        return ContainerState.ALLOWED_BY_ADMIN.equals(device.getContainerState())
                || ContainerState.ALLOWED_BY_COMPLIANCE.equals(device.getContainerState());
    }

    public boolean checkDeviceContainerSupported(Device device) {
        return !ContainerState.NOT_SUPPORTED.equals(device.getContainerState());
    }

    public boolean checkDeviceEasSupported(Device device) {
        return !EASState.NOT_SUPPORTED.equals(device.getEasState());
    }

    public boolean checkListAppleDepDevices(boolean methodCallByUi) {
        // Access needs the right, the DEP feature flag and SMC availability all together.
        // methodCallByUi is passed on to the rights check so it can tell a render-time check from
        // an action call.
        return SecurityUtilities.hasUserSufficientRights("APPLE_DEP_DEVICE_BROWSE", methodCallByUi)
                && appleDepAvailable && userBean.isSmcAvailable();
    }

    public String onListAppleDepDevices() {
        LOGGER.debug("onListAppleDepDevices()");

        // if the user has not sufficient rights, do nothing
        if (!checkListAppleDepDevices(false)) {
            // An empty outcome builds no URL and triggers no navigation to the DEP list.
            return "";
        }

        RequestUrlBuilder rub = new RequestUrlBuilder("/content/devices/listAppleDepDevices.xhtml");
        // faces-redirect=true makes the browser issue a new GET for the DEP page instead of
        // rendering it as a forward on this POST.
        rub.addParameter("faces-redirect", "true");

        return rub.buildUrl();
    }

    /*
     * returns if the device is one of the following platforms
     * windows phone
     * windows desktop
     */
    public boolean isWindowsDevice(Device device) {
        // getOs() must be non-null. Platforms other than the two Windows ones, including macOS,
        // give false.
        if (OsPlatform.windowsphone.equals(device.getOs().getPlatform())) {
            return true;
        }
        if (OsPlatform.windowsdesktop.equals(device.getOs().getPlatform())) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the user is still present in the cloud or external
     * (external/azure) user source. Returns false if the user no longer exists
     * there, true otherwise.
     *
     * @param userId
     * @return user valid on user mode or not
     */
    protected boolean checkIfUserIsDeleted(Long userId) {
        // Starts as true, so the user counts as existing unless a lookup positively fails. In
        // on-premise mode with any LDAP mode other than "external" or "azure", nothing is looked
        // up and the result is always true. The result means "user still exists", which is the
        // opposite of what the method name suggests, so callers must read true as "present".
        boolean userStillExists = true;
        // Cloud mode wins over ldapMode: once runningInCloudMode is set, only the cloud user
        // service is asked, even if ldapMode is "external" or "azure".
        if (runningInCloudMode) {
            if (cloudUserService.get(userId) == null) {
                userStillExists = false;
            }
        } else if ("external".equals(ldapMode) || "azure".equals(ldapMode)) {
            if (this.externalUserService.find(userId) == null) {
                userStillExists = false;
            }
        }

        return userStillExists;
    }

    /**
     * For filtering by last seen a customized filter is used.
     *
     * @param value
     * @param filter
     * @param locale
     */
    public boolean onFilterByLastSeen(Object value, Object filter, Locale locale) {
        LOGGER.debug("onFilterByLastSeen()");
        return Utilities.onFilterDeviceByLastSeen(value, filter, locale);
    }

    /**
     * For displaying an icon in the last seen date column in the device table
     * that tells how many days ago this device was seen the last time.
     *
     * @param lastSeenDate
     */
    public String lastSeenStateFilter(Date lastSeenDate) {
        return Utilities.lastSeenStateFilter(lastSeenDate);
    }

    public void onCancelMultipleEnrollDialog() {
        this.showMultipleEnrollDialog = false;
    }

    public void onCancelMultipleActivateSmcAppDialog() {
        this.showMultipleSmcAppActivationDialog = false;
    }

    public void onCancelMultipleReconfigureSmcAppDialog() {
        this.showMultipleReconfigureSmcAppDialog = false;
    }

    /**
     * Cancelling the lock dialog also clears the phone number, message and macOS lock code, so the
     * next time the dialog opens its fields are empty. The other cancel handlers only hide their
     * dialog.
     */
    public void onCancelMultipleLockDialog() {
        this.lockScreenMessage = "";
        this.lockScreenPhonenumber = "";
        this.macOsLockCode = "";
        this.showMultipleLockDialog = false;
    }

    public void onCancelMultipleDeviceDeleteDialog() {
        // Resets multipleDelete together with the dialog flag, so a cancelled bulk delete does not
        // leave deletion mode switched on.
        this.showMultipleDeleteDialog = false;
        this.multipleDelete = false;
    }

    public void onCancelMultipleChangeGroupDialog() {
        this.showMultipleGroupChangeDialog = false;
    }

    public void onCancelMultipleChangeNacStateDialog() {
        this.showMultipleNacStateDialog = false;
    }

    public void onCancelMultipleChangeEasStateDialog() {
        this.showMultipleEasStateDialog = false;
    }

    public void onCancelMultipleChangeContainerStateDialog() {
        this.showMultipleContainerStateDialog = false;
    }

    public void onCancelMultipleChangeClientLogLevelDialog() {
        this.showMultipleClientLogLevelDialog = false;
    }

    public void onCancelMultipleTextMessageDialog() {
        this.showMultipleTextMessageDialog = false;
    }

    public boolean isSelectedDevicesContainsMacOs() {
        // A null selection is treated like no selection. Each device's getOs() must be non-null,
        // or the loop below throws.
        if(selectedDevices == null){
            return false;
        }
        for (Device dev : this.selectedDevices) {
            if (OsPlatform.macos.equals(dev.getOs().getPlatform())) {
                return true;
            }
        }
        return false;
    }

    public boolean isSelectedDevicesContainsMacOsOnly() {
        // A null selection gives false, but an empty non-null list gives true, because the loop
        // finds no non-macOS device. Callers that need at least one macOS device should also check
        // isSelectedDevicesContainsMacOs.
        if(selectedDevices == null){
            return false;
        }
        for (Device dev : this.selectedDevices) {
            if (!OsPlatform.macos.equals(dev.getOs().getPlatform())) {
                return false;
            }
        }
        return true;
    }

    public boolean isSelectedDevicesContainsIos() {
        if(selectedDevices == null){
            return false;
        }
        for (Device dev : this.selectedDevices) {
            if (OsPlatform.ios.equals(dev.getOs().getPlatform())) {
                return true;
            }
        }
        return false;
    }

    public boolean isAssignPolicyNextButtonRendered() {
        // This step id must match the wizard step id used by the page, or the macOS-specific
        // button rule never applies. The same literal appears in isAssignPolicyCloseButtonRendered
        // and must be changed in both places.
        String packageStep = "multiWizardPackageProfile";
        if (this.multipleInstallSelectedPlatformForInstallProfile != null
                && this.multipleInstallSelectedPlatformForInstallProfile.equals(String.valueOf(OsPlatform.macos))
                && packageStep.equals(this.currentInstallPolicyStep)) {
            // On the package step of the macOS install wizard, the Next button depends only on
            // whether a policy list exists for the chosen policy type, and the
            // showMultipleInstallWizardNextButton flag is ignored. On every other step or
            // platform, that flag decides.
            return areMacOsPoliciesNotEmpty();
        }

        return this.showMultipleInstallWizardNextButton;
    }

    protected boolean areMacOsPoliciesNotEmpty() {
        // True only when the list for the currently selected policy type is non-empty. If
        // policySelectionType is null or names neither device nor user, this returns false. In
        // that case areMacOsPoliciesEmpty also returns false, so on the macOS package step neither
        // Next nor Close is rendered.
        return (CollectionUtils.isNotEmpty(this.multipleInstallAvailableMacOsDevicePolicies)
                && String.valueOf(MacOsPolicyType.device).equals(this.policySelectionType))
                || (CollectionUtils.isNotEmpty(this.multipleInstallAvailableMacOsUserPolicies)
                && String.valueOf(MacOsPolicyType.user).equals(this.policySelectionType));
    }

    public boolean isAssignPolicyCloseButtonRendered() {
        String packageStep = "multiWizardPackageProfile";
        if (this.multipleInstallSelectedPlatformForInstallProfile != null
                && this.multipleInstallSelectedPlatformForInstallProfile.equals(String.valueOf(OsPlatform.macos))
                && packageStep.equals(this.currentInstallPolicyStep)) {
            // The counterpart of the Next rule. On the macOS package step, Close is offered only
            // when the selected policy type has no policies, so at most one of the two buttons
            // shows there.
            return areMacOsPoliciesEmpty();
        }

        return this.showMultipleInstallWizardCloseButton;
    }

    protected boolean areMacOsPoliciesEmpty() {
        // CollectionUtils.isEmpty treats a null list as empty. A list that was never loaded
        // therefore counts as "no policies" and shows Close for that policy type.
        return (CollectionUtils.isEmpty(this.multipleInstallAvailableMacOsDevicePolicies)
                && String.valueOf(MacOsPolicyType.device).equals(this.policySelectionType))
                || (CollectionUtils.isEmpty(this.multipleInstallAvailableMacOsUserPolicies)
                && String.valueOf(MacOsPolicyType.user).equals(this.policySelectionType));
    }

    /**
     * The checks run in a fixed order and the first match wins. For example, a device that is both
     * wiped and checked out is shown as wiped. Anything that matches none of them falls back to
     * "not managed".
     */
    public String getTooltipMessageForSpecificNotManagedState(Device device) {
        String message = "";
        if (checkDeviceWiped(device)) {
            message = this.facesContextService.getLocalizedMessage("general_wiped");
        } else if (checkDeviceCheckedOut(device)) {
            message = this.facesContextService.getLocalizedMessage("general_checked_out");
        } else if (checkDeviceDecommissioned(device)) {
            message = this.facesContextService.getLocalizedMessage("general_decommissioned");
        } else if (checkDeviceEnrolling(device)) {
            message = this.facesContextService.getLocalizedMessage("general_enrolling");
        } else {
            message = this.facesContextService.getLocalizedMessage("general_not_managed");
        }
        return message;
    }

    /**
     * For displaying an icon in the non-compliance column which indicates the
     * severity of the device non-compliance.
     *
     * @param device
     * @param isLink True if the message will be rendered as a link in page.
     * @param isTooltip True if the message will be rendered as an icon tooltip
     * and a link is added to the tooltip. False if the message will only be
     * added to a tooltip.
     */
    public String getTooltipMessageForComplianceViolationSeverity(Device device, boolean isLink, boolean isTooltip) {
        String message = "";
        // Only one severity is reported, checked from low to high. If no severity matches, the
        // message stays empty, and with isLink set the result is just the link text.
        if (checkDeviceNotCompliantLow(device)) {
            message = this.facesContextService.getLocalizedMessage("inv_devices_complianceViolationSeverityNotCompliantLow");
        } else if (checkDeviceNotCompliantMedium(device)) {
            message = this.facesContextService.getLocalizedMessage("inv_devices_complianceViolationSeverityNotCompliantMedium");
        } else if (checkDeviceNotCompliantHigh(device)) {
            message = this.facesContextService.getLocalizedMessage("inv_devices_complianceViolationSeverityNotCompliantHigh");
        }

        // Here the link text is appended without a separator, unlike the health-status tooltip
        // below, which inserts ". " first.
        if (isLink) {
            if (isTooltip) { // link in tooltip
                message += "<br/>";
            }
            message += this.facesContextService.getLocalizedMessage("general_link_to_device");
        }
        return message;
    }

    /**
     * For displaying an icon in the devices device health section which
     * indicates the health state of a device as triggered by compliance
     * violation or manually by administrator.
     *
     * @param device
     * @param isLink True if the message will be rendered as a link in page.
     * @param isTooltip True if the message will be rendered as an icon tooltip
     * and a link is added to the tooltip. False if the message will only be
     * added to a tooltip.
     */
    public String getTooltipMessageForHealthStatus(Device device, boolean isLink, boolean isTooltip) {
        String message = "";
        // The states are tested in a fixed order (green, yellow, red; admin before compliance).
        // Any other NAC state leaves the message empty.
        if (checkDeviceReportHealthGreenByAdmin(device)) {
            message = this.facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_green_byAdmin");
        } else if (checkDeviceReportHealthGreenByCompliance(device)) {
            message = this.facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_green_byCompliance");
        } else if (checkDeviceReportHealthYellowByAdmin(device)) {
            message = this.facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_yellow_byAdmin");
        } else if (checkDeviceReportHealthYellowByCompliance(device)) {
            message = this.facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_yellow_byCompliance");
        } else if (checkDeviceReportHealthRedByAdmin(device)) {
            message = this.facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_red_byAdmin");
        } else if (checkDeviceReportHealthRedByCompliance(device)) {
            message = this.facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_red_byCompliance");
        }

        // With isLink set, ". " is always appended, even when no health state matched, so the
        // result can start with ". ".
        if (isLink) {
            message += ". ";
            if (isTooltip) { // link in tooltip
                message += "<br/>";
            }
            message += this.facesContextService.getLocalizedMessage("general_link_to_device");
        }

        return message;
    }

    private int stepsMultipleInstallProfileActiveIndex;

    public int getStepsMultipleInstallProfileActiveIndex() {
        return this.stepsMultipleInstallProfileActiveIndex;
    }

    public List<String> getWizardMultipleInstallProfileSteps() {
        // A new list is built and localized on every call, so the step headers follow the current
        // request locale. The order of the keys is the order of the wizard steps.
        return Arrays.asList(new String[]{Utilities.getLocalizedMessage("inv_devices_multiInstall_step_0_header"),
            Utilities.getLocalizedMessage("inv_devices_multiInstall_step_1_header"),  Utilities.getLocalizedMessage("inv_devices_multiInstall_step_2_header")});
    }

    /**
     * Shares the index field with the profile wizard, so the app and profile install wizards
     * always show the same active step.
     */
    public int getStepsMultipleInstallAppActiveIndex() {
        return this.stepsMultipleInstallProfileActiveIndex;
    }

    public List<String> getWizardMultipleInstallAppSteps() {
        return Arrays.asList(new String[]{Utilities.getLocalizedMessage("inv_devices_multiInstall_step_platformSelect"),
            Utilities.getLocalizedMessage("inv_devices_multiInstall_step_appSelect"), Utilities.getLocalizedMessage("inv_devices_multiInstall_step_confirmSelect")});
    }

    /**
     *
     * Generate Bundle of error messages
     *
     * @param sr
     * @param userDetail
     * @param field1
     * @param field2
     * @return error messages (only field2 if userDetail is set, otherwise field1 and field2)
     */
    public String generateSearchFieldExceptionMessage(boolean sr, boolean userDetail, String field1, String field2) {
        // With userDetail set, field1 is ignored and only field2 is reported.
        if (userDetail) {
            return Utilities.generateSearchFieldExceptionMessage(sr, field2);
        }
        return Utilities.generateSearchFieldExceptionMessage(sr, field1, field2);
    }

    public Device getTmpDevice() {
        return tmpDevice;
    }

    public boolean isShowMultipleDeleteDialog() {
        return showMultipleDeleteDialog;
    }

    public boolean isShowMultipleChangeGroupDialog() {
        return showMultipleGroupChangeDialog;
    }

    public void setShowMultipleDeleteDialog(boolean showMultipleDeleteDialog) {
        this.showMultipleDeleteDialog = showMultipleDeleteDialog;
    }

    public boolean isShowMultipleLockDialog() {
        return showMultipleLockDialog;
    }

    public void setShowMultipleLockDialog(boolean showMultipleLockDialog) {
        this.showMultipleLockDialog = showMultipleLockDialog;
    }

    public List<Device> getSelectedDevices() {
        return selectedDevices;
    }

    public void setSelectedDevices(List<Device> selectedDevices) {
        this.selectedDevices = selectedDevices;
    }

    public boolean isMultipleDelete() {
        return multipleDelete;
    }

    public void setMultipleDelete(boolean multipleDelete) {
        this.multipleDelete = multipleDelete;
    }

    /**
     * Returns the name of the request parameter, not its value.
     */
    public String getParamDevicePlatform() {
        return "smc_param_newDevicePlatform";
    }

    public boolean isShowMultipleEnrollDialog() {
        return showMultipleEnrollDialog;
    }

    public void setShowMultipleEnrollDialog(boolean showMultipleEnrollDialog) {
        this.showMultipleEnrollDialog = showMultipleEnrollDialog;
    }

    public DeviceListLoader getDevices() {
        return devices;
    }

    /**
     * Reads the same field as isShowMultipleChangeGroupDialog. Both names are kept so that either
     * EL property name resolves.
     */
    public boolean isShowMultipleGroupChangeDialog() {
        return showMultipleGroupChangeDialog;
    }

    public List<SelectItem> getSelectableDeviceGroups() {
        return selectableDeviceGroups;
    }

    public Long getTmpDeviceGroup() {
        return tmpDeviceGroup;
    }

    public boolean isShowMultipleNacStateDialog() {
        return showMultipleNacStateDialog;
    }

    public boolean isShowMultipleEasStateDialog() {
        return showMultipleEasStateDialog;
    }

    public boolean isShowMultipleContainerStateDialog() {
        return showMultipleContainerStateDialog;
    }

    public List<SelectItem> getSelectableNacModes() {
        return selectableNacModes;
    }

    public NACState getSelectedNacMode() {
        return selectedNacMode;
    }

    public List<SelectItem> getSelectableEasModes() {
        return selectableEasModes;
    }

    public EASState getSelectedEasMode() {
        return selectedEasMode;
    }

    public List<SelectItem> getSelectableContainerModes() {
        return selectableContainerModes;
    }

    public ContainerState getSelectedContainerMode() {
        return selectedContainerMode;
    }

    public void setSelectedContainerMode(ContainerState selectedContainerMode) {
        this.selectedContainerMode = selectedContainerMode;
    }

    public boolean isShowMultipleTextMessageDialog() {
        return showMultipleTextMessageDialog;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String text) {
        this.textMessage = text;
    }

    public String getLockScreenPhonenumber() {
        return lockScreenPhonenumber;
    }

    public void setLockScreenPhonenumber(String lockScreenPhonenumber) {
        this.lockScreenPhonenumber = lockScreenPhonenumber;
    }

    public String getLockScreenMessage() {
        return lockScreenMessage;
    }

    public void setLockScreenMessage(String lockScreenMessage) {
        this.lockScreenMessage = lockScreenMessage;
    }

    @Override
    public SelectItem[] getFilterManagedSelectables() {
        return this.filterManagedSelectables;
    }

    @Override
    public void setFilterManagedSelectables(SelectItem[] filterManagedSelectables) {
        this.filterManagedSelectables = filterManagedSelectables;
    }

    @Override
    public SelectItem[] getFilterOwnerSelectables() {
        return this.filterOwnerSelectables;
    }

    @Override
    public void setFilterOwnerSelectables(SelectItem[] filterOwnerSelectables) {
        this.filterOwnerSelectables = filterOwnerSelectables;
    }

    @Override
    public ManagedState getFilterManagedState() {
        return filterManagedState;
    }

    @Override
    public void setFilterManagedState(ManagedState filterManagedState) {
        this.filterManagedState = filterManagedState;
    }

    @Override
    public DeviceOwner getFilterDeviceOwner() {
        return this.filterDeviceOwner;
    }

    @Override
    public void setFilterDeviceOwner(DeviceOwner filterDeviceOwner) {
        this.filterDeviceOwner = filterDeviceOwner;
    }

    @Override
    public String getFilterPackageName() {
        return this.filterPackageName;
    }

    @Override
    public void setFilterPackageName(String filterPackageName) {
        this.filterPackageName = filterPackageName;
    }

    @Override
    public String getFilterPackageIdentifier() {
        return this.filterPackageIdentifier;
    }

    @Override
    public void setFilterPackageIdentifier(String filterPackageIdentifier) {
        this.filterPackageIdentifier = filterPackageIdentifier;
    }

    @Override
    public String getFilterPackageVersion() {
        return this.filterPackageVersion;
    }

    @Override
    public void setFilterPackageVersion(String filterPackageVersion) {
        this.filterPackageVersion = filterPackageVersion;
    }

    @Override
    public String getFilterProfileName() {
        return this.filterProfileName;
    }

    @Override
    public void setFilterProfileName(String filterProfileName) {
        this.filterProfileName = filterProfileName;
    }

    @Override
    public String getFilterProfileVersion() {
        return this.filterProfileVersion;
    }

    @Override
    public void setFilterProfileVersion(String filterProfileVersion) {
        this.filterProfileVersion = filterProfileVersion;
    }

    @Override
    public String getFilterDevPropValue() {
        return this.filterDevPropValue;
    }

    @Override
    public void setFilterDevPropValue(String filterDevPropValue) {
        this.filterDevPropValue = filterDevPropValue;
    }

    @Override
    public String getFilterDevPropKey() {
        return this.filterDevPropKey;
    }

    @Override
    public void setFilterDevPropKey(String filterDevPropKey) {
        this.filterDevPropKey = filterDevPropKey;
    }

    @Override
    public boolean getFilterPackageInstalled() {
        return this.filterPackageInstalled;
    }

    @Override
    public void setFilterPackageInstalled(boolean filterPackageInstalled) {
        this.filterPackageInstalled = filterPackageInstalled;
    }
}
