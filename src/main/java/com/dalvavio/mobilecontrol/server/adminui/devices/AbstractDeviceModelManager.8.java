package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerState;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.InstalledCertificate;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Map;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.inject.Inject;
import javax.servlet.http.HttpSession;
import javax.validation.constraints.Size;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.component.api.UIColumn;
import org.primefaces.model.SortMeta;
import org.primefaces.model.SortOrder;

public abstract class AbstractDeviceModelManager implements Serializable {

    protected static final Logger LOGGER = Logger.getLogger(AbstractDeviceModelManager.class);

    @Inject
    protected LdapUserAssignment ldapUserAssignment;

    @Inject
    protected UserBean userBean;

    @Inject
    protected SystemProperties systemProperties;

    @Inject
    protected LocaleChanger localeChanger;

    protected Device device;

    protected String deviceModelName;

    protected boolean editMode;

    protected boolean sseEnrolled;
    protected Date lastSseSyncDate;
    protected boolean sswEnrolled;
    protected Date lastSswSyncDate;

    protected List<SelectItem> selectableDeviceOwnerItems;

    protected List<SelectItem> selectableDeviceGroupItems;

    /**
     * Device group selected while in edit mode; used in place of the device's own group
     * when looking up the active compliance set name.
     */
    protected Long tmpSelectedDeviceGroupId;

    protected TabCalculator<?> tabCalculator;

    protected Map<Long, String> corporateComplianceRules;
    protected Map<Long, String> employeeComplianceRules;

    protected List<Map.Entry<String, String>> clientDeviceProperties;
    protected List<Map.Entry<String, String>> serverDeviceProperties;
    protected List<CustomDeviceProperty> customDeviceProperties;

    protected List<CustomDeviceProperty> filteredCustomDeviceProperties;
    protected List<Map.Entry<String, String>> filteredServerDevicePropertyEntries;
    protected List<Map.Entry<String, String>> filteredClientDevicePropertyEntries;

    protected List<ComplianceViolation> complianceViolations;

    protected List<ComplianceViolation> filteredComplianceViolations;
    protected List<InstalledCertificate> filteredInstalledCertificates;

    protected List<InstalledCertificate> installedCertificates;

    protected String tmpDevicePropertyKey;
    protected String tmpDevicePropertyValue;
    protected boolean addNewDeviceProperty;
    protected boolean showEditPropertyDialog;

    protected String serialNumber;
    protected String deviceId;
    protected String deviceIdToolTip;
    protected String phoneNumberToShow;

    protected Integer countOfOpenTasks = 0;

    protected boolean showConfirmDialog;
    protected boolean showSelectObjectDialog;
    protected String dialogMessage;
    protected String dialogNote;
    protected String dialogMessageParameter;

    protected String dialogConfirmMethod;
    protected String dialogCloseMethod;

    protected List<SelectItem> dialogSelectableItems;
    protected String dialogSelectedItem;

    protected boolean easAvailable;
    protected boolean nacAvailable;

    protected boolean showTextMessageDialog;

    @Size(max = 500)
    protected String textMessage;

    protected boolean requestDeviceLocationAvailable;
    protected boolean deviceLocationAvailable;
    protected boolean showLocateDeviceDialog;
    protected Date locationDate;
    protected String locationLocationAccuracy;

    public boolean checkDeviceReportHealthYellowByCompliance() {
        // These health checks are only true when checkCoreSmcInCloud() holds; the state comparison
        // is skipped otherwise.
        return checkCoreSmcInCloud() && NACState.YELLOW_BY_COMPLIANCE.equals(device.getNacState());
    }

    public boolean checkDeviceReportHealthYellowByAdmin() {
        return checkCoreSmcInCloud() && NACState.YELLOW_BY_ADMIN.equals(device.getNacState());
    }

    public boolean checkDeviceReportHealthRedByCompliance() {
        return checkCoreSmcInCloud() && NACState.RED_BY_COMPLIANCE.equals(device.getNacState());

    }

    public boolean checkDeviceReportHealthRedByAdmin() {
        return checkCoreSmcInCloud() && NACState.RED_BY_ADMIN.equals(device.getNacState());
    }

    public boolean isContainerStateAllowed() {
        // The four container checks split the state on two axes: whether the container is active
        // and whether the state is allowed or denied, each either by admin or by compliance. A
        // null container state matches none of them.
        return device.getContainerActive() && (
                ContainerState.ALLOWED_BY_ADMIN.equals(device.getContainerState())
                        || ContainerState.ALLOWED_BY_COMPLIANCE.equals(device.getContainerState())
        );
    }

    public boolean isContainerStateAllowedButNotActive() {
        return !device.getContainerActive() && (
                ContainerState.ALLOWED_BY_ADMIN.equals(device.getContainerState())
                        || ContainerState.ALLOWED_BY_COMPLIANCE.equals(device.getContainerState())
        );
    }

    public boolean isContainerStateDenied() {
        return device.getContainerActive() && (
                ContainerState.DENIED_BY_ADMIN.equals(device.getContainerState())
                        || ContainerState.DENIED_BY_COMPLIANCE.equals(device.getContainerState())
        );
    }

    public boolean isContainerStateDeniedAndNotActive() {
        return !device.getContainerActive() && (
                ContainerState.DENIED_BY_ADMIN.equals(device.getContainerState())
                        || ContainerState.DENIED_BY_COMPLIANCE.equals(device.getContainerState())
        );
    }

    public boolean isContainerStateSetByAdmin() {
        return ContainerState.ALLOWED_BY_ADMIN.equals(device.getContainerState())
                || ContainerState.DENIED_BY_ADMIN.equals(device.getContainerState());
    }

    public String generateSearchFieldExceptionMessage(boolean sr, String field1, String field2, String field3) {
        return Utilities.generateSearchFieldExceptionMessage(sr, field1, field2, field3);
    }

    public String redirectToCentralEndpoint() {
        LOGGER.debug("redirectToCentralComputerEndpoint()");
        if (systemProperties.isCentralUI()) {
            String redirectTarget = getCentralEndpointUrl();
            try {
                FacesContext.getCurrentInstance().getExternalContext().redirect(redirectTarget);
            } catch (IOException e) {
                LOGGER.debug("Could not re-direct to: '" + redirectTarget + "'", e);
            }
            // The session is invalidated even when the redirect threw, so the user is always
            // logged out; the empty outcome keeps JSF from navigating after redirect() has already
            // committed the response.
            FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
            return "";
        }
        FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
        // Outside the central UI the same invalidation happens, followed by a JSF redirect to the
        // login page.
        return "/login.xhtml?faces-redirect=true";
    }

    protected String getCentralEndpointUrl() {
        String redirectTarget = "";
        // getSession(false) does not create a session, so this throws a NullPointerException when
        // no session exists.
        HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        Object referer = session.getAttribute("referer");
        // Without a stored referer the target stays the empty string, which is then passed to
        // redirect().
        if (referer != null) {
            redirectTarget = buildRedirectUrl(referer);
        }
        return redirectTarget;
    }

    protected String buildRedirectUrl(Object referer) {
        // String.valueOf never returns null, so the blank check below sees the text form of
        // whatever object was stored.
        String redirectTarget = String.valueOf(referer);
        if (StringUtils.isNotBlank(redirectTarget)) {
            String storedEndpointId = device.getPropertyValue("cloud.endpoint.id");
            // The stored endpoint id is converted before being put in the path; if the device has
            // no such property the stored value is null.
            String cloudEndpointId = Utilities.convertJavaUuidToRubyUuid(storedEndpointId);
            // Only the "/dashboard" segment of the referer is rewritten to the device summary
            // path; a referer without that segment is returned unchanged.
            redirectTarget = StringUtils.replace(redirectTarget, "/dashboard", "/devices/mobiles/" + cloudEndpointId + "/summary");
        } else {
            // A blank referer falls back to the configured logout URI, which may itself be null if
            // the property is unset.
            redirectTarget = systemProperties.getProperty("central.logout.uri");
        }
        return redirectTarget;
    }

    protected abstract Device createNewDevicePlatformSpecific();

    protected abstract void initializePlatformSpecificDeviceInformation();

    protected abstract void refreshPhoneNumberToShow();

    protected abstract RequestUrlBuilder getPlatformSpecificUrlBuilder();

    public boolean isCentralEndpointLinkAvailable() {
        return false;
    }

    protected abstract boolean checkDisplayKbaInformationForAdmin();

    public String getActiveComplianceSetName() {
        // Any owner other than employee, including null, falls through to the corporate compliance
        // set.
        if (DeviceOwner.employee.equals(device.getDeviceOwner())) {
            // In edit mode the name comes from the group picked in the form, not the saved group,
            // so the page shows the set that would apply after saving. Returns null when the
            // picked id has no entry in the map or the map lacks it.
            return editMode ? employeeComplianceRules.get(tmpSelectedDeviceGroupId)
                    : device.getDeviceGroup().getEmployeeComplianceCriteriaSet().getName();
        }
        return editMode ? corporateComplianceRules.get(tmpSelectedDeviceGroupId)
                : device.getDeviceGroup().getCorporateComplianceCriteriaSet().getName();
    }

    public Long getTmpSelectedDeviceGroupId() {
        return tmpSelectedDeviceGroupId;
    }

    public void setTmpSelectedDeviceGroupId(Long tmpSelectedDeviceGroupId) {
        this.tmpSelectedDeviceGroupId = tmpSelectedDeviceGroupId;
    }

    public List<Map.Entry<String, String>> getServerDevicePropertyEntries() {
        return serverDeviceProperties;
    }

    public List<Map.Entry<String, String>> getClientDevicePropertyEntries() {
        return clientDeviceProperties;
    }

    public List<Map.Entry<String, String>> getFilteredServerDevicePropertyEntries() {
        return filteredServerDevicePropertyEntries;
    }

    public List<Map.Entry<String, String>> getFilteredClientDevicePropertyEntries() {
        return filteredClientDevicePropertyEntries;
    }

    public void setFilteredServerDevicePropertyEntries(List<Map.Entry<String, String>> filteredServerDevicePropertyEntries) {
        this.filteredServerDevicePropertyEntries = filteredServerDevicePropertyEntries;
    }

    public void setFilteredClientDevicePropertyEntries(List<Map.Entry<String, String>> filteredClientDevicePropertyEntries) {
        this.filteredClientDevicePropertyEntries = filteredClientDevicePropertyEntries;
    }

    public boolean isShowConfirmDialog() {
        return showConfirmDialog;
    }

    public void setShowConfirmDialog(boolean showConfirmDialog) {
        this.showConfirmDialog = showConfirmDialog;
    }

    public boolean isShowSelectObjectDialog() {
        return showSelectObjectDialog;
    }

    public void setShowSelectObjectDialog(boolean showSelectObjectDialog) {
        this.showSelectObjectDialog = showSelectObjectDialog;
    }

    public String getDialogMessage() {
        return dialogMessage;
    }

    public void setDialogMessage(String dialogMessage) {
        this.dialogMessage = dialogMessage;
    }

    public String getDialogConfirmMethod() {
        return dialogConfirmMethod;
    }

    public void setDialogConfirmMethod(String dialogConfirmMethod) {
        this.dialogConfirmMethod = dialogConfirmMethod;
    }

    public String getDialogCloseMethod() {
        return dialogCloseMethod;
    }

    public void setDialogCloseMethod(String dialogCloseMethod) {
        this.dialogCloseMethod = dialogCloseMethod;
    }

    public List<SelectItem> getDialogSelectableItems() {
        return dialogSelectableItems;
    }

    public void setDialogSelectableItems(List<SelectItem> dialogSelectableItems) {
        this.dialogSelectableItems = dialogSelectableItems;
    }

    public String getDialogSelectedItem() {
        return dialogSelectedItem;
    }

    public void setDialogSelectedItem(String dialogSelectedItem) {
        this.dialogSelectedItem = dialogSelectedItem;
    }

    public Device getDevice() {
        return device;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public String getDeviceModelName() {
        return deviceModelName;
    }

    public void setDeviceModelName(String deviceModelName) {
        this.deviceModelName = deviceModelName;
    }

    public boolean isEasAvailable() {
        return easAvailable;
    }

    public boolean isNacAvailable() {
        return nacAvailable;
    }

    public Integer getCountOfOpenTasks() {
        return countOfOpenTasks;
    }

    public List<SelectItem> getSelectableDeviceOwnerItems() {
        return selectableDeviceOwnerItems;
    }

    public List<SelectItem> getSelectableDeviceGroupItems() {
        return selectableDeviceGroupItems;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceIdToolTip() {
        return deviceIdToolTip;
    }

    public boolean isNewDevice() {
        // A device with no id yet has not been persisted and counts as new.
        return device.getDeviceId() == null;
    }

    public String getPhoneNumberToShow() {
        return phoneNumberToShow;
    }

    public void setPhoneNumberToShow(String phoneNumberToShow) {
        this.phoneNumberToShow = phoneNumberToShow;
    }

    public boolean isDeviceManaged() {
        return ManagedState.managed.equals(device.getManagedState());
    }

    /**
     * Detects whether the SMC is currently activated on the device.
     *
     * @return true If the status property for smc_app is "true", it's activated.
     */
    public boolean isSmcActivated() {
        return BooleanParser.isValueTrue(device.getPropertyValue("smc_app.activated"));
    }

    /**
     * Detects whether the SMC is enrolled in some way.
     */
    public boolean isSmcEnrolledSomehow() {
        return DeviceUtils.isSmcEnrolledSomehow(device);
    }

    /**
     * Detects whether the SMC APP activation is triggered.
     */
    public boolean isSmcActivationTriggered() {
        return DeviceUtils.isSmcActivationTriggered(device);
    }

    /**
     * Detects if the SMC APP is primary.
     */
    public boolean isSmcPrimaryApp() {
        return DeviceUtils.isSmcPrimaryApp(device);
    }

    /**
     * Detects if only the container is enrolled.
     *
     * @return false when there is no device.
     */
    public boolean isDalvavioContainerOnlyEnrolled() {
        // Guard needed because this may be evaluated before a device is loaded; most other checks
        // here dereference device directly and would throw.
        if (device == null) {
            return false;
        }
        return DeviceUtils.isDalvavioContainerOnlyEnrolled(device);
    }

    /**
     * Detects if just SMSEC was enrolled.
     *
     * @return false when there is no device.
     */
    public boolean isSmSecOnlyEnrolled() {
        if (device == null) {
            return false;
        }
        return DeviceUtils.isSmSecOnlyEnrolled(device);
    }

    public Integer getActiveDeviceTabIndex() {
        // The tab calculator is created lazily on first access and then reused for the life of
        // this bean.
        if (tabCalculator == null) {
            tabCalculator = getTabCalcutator();
        }
        return tabCalculator.getActiveTabIndex();
    }

    protected abstract TabCalculator<? extends TabCalculator.TabCalculatorEnum> getTabCalcutator();

    public String getTmpDevicePropertyKey() {
        return tmpDevicePropertyKey;
    }

    public void setTmpDevicePropertyKey(String tmpDevicePropertyKey) {
        this.tmpDevicePropertyKey = tmpDevicePropertyKey;
    }

    public String getTmpDevicePropertyValue() {
        return tmpDevicePropertyValue;
    }

    public void setTmpDevicePropertyValue(String tmpDevicePropertyValue) {
        this.tmpDevicePropertyValue = tmpDevicePropertyValue;
    }

    public boolean isAddNewDeviceProperty() {
        return addNewDeviceProperty;
    }

    public boolean isShowEditPropertyDialog() {
        return showEditPropertyDialog;
    }

    public String getDialogMessageParameter() {
        return dialogMessageParameter;
    }

    public boolean isShowTextMessageDialog() {
        return showTextMessageDialog;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public List<CustomDeviceProperty> getCustomDeviceProperties() {
        return customDeviceProperties;
    }

    public void setCustomDeviceProperties(List<CustomDeviceProperty> customDeviceProperties) {
        this.customDeviceProperties = customDeviceProperties;
    }

    public List<CustomDeviceProperty> getFilteredCustomDeviceProperties() {
        return filteredCustomDeviceProperties;
    }

    public void setFilteredCustomDeviceProperties(List<CustomDeviceProperty> filteredCustomDeviceProperties) {
        this.filteredCustomDeviceProperties = filteredCustomDeviceProperties;
    }

    public boolean isShowLocateDeviceDialog() {
        return showLocateDeviceDialog;
    }

    /**
     * Returns the location date shifted to the wall-clock time of the display timezone.
     */
    public Date getLocationDateAtTimezoneForDisplay() {
        Date dateValue = getLocationDate();
        if (dateValue != null) {
            // The date is formatted in the display zone and re-parsed in the JVM default zone, so
            // the returned Date carries the display zone's wall-clock fields rather than the same
            // instant. With display zone UTC+2 and default zone UTC, an instant of 10:00 UTC comes
            // back as a Date reading 12:00.
            String EXCHANGE_PATTERN = "yyyy MM dd HH mm ss";
            // Throws if localeChanger returns a zone id that ZoneId cannot resolve; the exception
            // is not caught here.
            ZonedDateTime locationDateAtTimezoneForDisplay = ZonedDateTime.ofInstant(dateValue.toInstant(), ZoneId.of(localeChanger.getTimezoneForDisplay()));
            DateTimeFormatter dtf = DateTimeFormatter.ofPattern(EXCHANGE_PATTERN);
            String location = locationDateAtTimezoneForDisplay.format(dtf);
            // A new SimpleDateFormat is made per call because that class is not thread-safe, and
            // this bean is Serializable and may be used across requests.
            SimpleDateFormat sdf = new SimpleDateFormat(EXCHANGE_PATTERN);
            try {
                return sdf.parse(location);
            } catch (ParseException e) {
                LOGGER.error("Cannot parse timezone converted location date. " + e.getMessage());
            }
        }
        return null;
    }

    public Date getLocationDate() {
        if (locationDate != null) {
            // Returns a copy so callers cannot mutate the stored Date through the returned
            // reference.
            return (Date) locationDate.clone();
        }
        return null;
    }

    public String getLocationLocationAccuracy() {
        return locationLocationAccuracy;
    }

    public boolean isRequestDeviceLocationAvailable() {
        return requestDeviceLocationAvailable;
    }

    public boolean isDeviceLocationAvailable() {
        return deviceLocationAvailable;
    }

    public boolean isSseEnrolled() {
        return sseEnrolled;
    }

    public void setSseEnrolled(boolean sseEnrolled) {
        this.sseEnrolled = sseEnrolled;
    }

    public boolean isSswEnrolled() {
        return sswEnrolled;
    }

    public void setSswEnrolled(boolean sswEnrolled) {
        this.sswEnrolled = sswEnrolled;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public List<ComplianceViolation> getFilteredComplianceViolations() {
        return filteredComplianceViolations;
    }

    public void setFilteredComplianceViolations(List<ComplianceViolation> filteredComplianceViolations) {
        this.filteredComplianceViolations = filteredComplianceViolations;
    }

    public List<InstalledCertificate> getFilteredInstalledCertificates() {
        return filteredInstalledCertificates;
    }

    public void setFilteredInstalledCertificates(List<InstalledCertificate> filteredInstalledCertificates) {
        this.filteredInstalledCertificates = filteredInstalledCertificates;
    }

    public LdapUserAssignment getLdapUserAssignment() {
        return ldapUserAssignment;
    }

    public void setLdapUserAssignment(LdapUserAssignment ldapUserAssignment) {
        this.ldapUserAssignment = ldapUserAssignment;
    }

    public Date getLastSseSyncDate() {
        return lastSseSyncDate;
    }

    public void setLastSseSyncDate(Date lastSseSyncDate) {
        this.lastSseSyncDate = lastSseSyncDate;
    }

    public Date getLastSswSyncDate() {
        return lastSswSyncDate;
    }

    public void setLastSswSyncDate(Date lastSswSyncDate) {
        this.lastSswSyncDate = lastSswSyncDate;
    }

    public String getDialogNote() {
        return dialogNote;
    }

    public void setDialogNote(String dialogNote) {
        this.dialogNote = dialogNote;
    }

    public boolean isAfwEnrolled() {
        return false;
    }

    public boolean isAfwProfileOwner() {
        return false;
    }

    public boolean isAfwDeviceOwner() {
        return false;
    }

    public boolean isIosUserEnrolled() {
        return false;
    }

    public boolean isAndroidDevice() {
        return OsPlatform.android.equals(device.getOs().getPlatform());
    }

    public boolean isIosDevice() {
        return OsPlatform.ios.equals(device.getOs().getPlatform());
    }

    public boolean isChromeDevice() {
        return OsPlatform.chrome.equals(device.getOs().getPlatform());
    }

    public boolean isWindowsDesktopDevice() {
        return OsPlatform.windowsdesktop.equals(device.getOs().getPlatform());
    }

    public void setInstalledCertificates(List<InstalledCertificate> installedCertificates) {
        this.installedCertificates = installedCertificates;
    }

    public List<InstalledCertificate> getInstalledCertificates() {
        return installedCertificates;
    }

    public String getMaxDeviceSendMessage() {
        // Kept in step with the @Size(max = 500) limit on textMessage; change both together.
        return String.valueOf(500);
    }

    public List<ComplianceViolation> getComplianceViolations() {
        return complianceViolations;
    }

    public void setComplianceViolations(List<ComplianceViolation> complianceViolations) {
        this.complianceViolations = complianceViolations;
    }


    public Map<String, SortMeta> getPreSortOrder(String tableId, String columnId) {
        UIViewRoot viewRoot = FacesContext.getCurrentInstance().getViewRoot();
        // The column is looked up by its full client id inside showDeviceForm and
        // deviceModelTabView; if it is not found the cast yields null and the next line throws.
        UIColumn uiColumn = (UIColumn) viewRoot.findComponent("showDeviceForm:deviceModelTabView:" + tableId + ":" + columnId);

        // The sort is always ascending on sortByScheduledDate, keyed by the column's key; Map.of
        // returns an immutable map.
        SortMeta sm1 = new SortMeta(uiColumn.getColumnKey(), "sortByScheduledDate", SortOrder.ASCENDING, null);
        return Map.of(uiColumn.getColumnKey(), sm1);
    }

}
