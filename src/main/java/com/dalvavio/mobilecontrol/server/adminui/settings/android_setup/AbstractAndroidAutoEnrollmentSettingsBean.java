/*
 * Abstract JSF backing bean that Android auto-enrollment settings pages build on. It builds the
 * HTTPS enrollment URI from the configured server FQDN and fills drop-down lists with the current
 * customer's device groups and Android task bundles. It also tracks the state of the enable
 * button, the revoke button and the revoke dialog. Subclasses must set tmpSettings before calling
 * initDeviceGroups or initTaskBundles, since both read it and may write it. The Long selection
 * fields hold the IDs bound to the page, and -1 stands for "no task bundle".
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.android_setup;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.commons.afw.AfwOwnerMode;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentSettings;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentSettingsDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroupDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertTools;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.faces.model.SelectItem;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractAndroidAutoEnrollmentSettingsBean implements Serializable {

    private static final long serialVersionUID = 6564536702357030065L;
    /**
     * Joined after the HTTPS prefix and the server FQDN by generateMdmUri. The per-setting
     * identifier and a trailing slash follow it.
     */
    protected static final String ENDPOINT = "/client-api/android-auto-enrollment/";
    protected static final String HTTPS_PREFIX = "https://";

    @Inject
    protected FacesContextService facesContextService;

    @Inject
    protected SessionInformation sessionInformation;

    @Inject
    protected MdmSystemConfiguration config;

    @Inject
    protected CustomerDAO customerDAO;

    @Inject
    protected DeviceGroupDAO deviceGroupDAO;

    @Inject
    protected TaskBundleDAO taskBundleDAO;

    @Inject
    protected UserBean userBean;

    @Inject
    protected AndroidAutoEnrollmentSettingsDAO androidAutoEnrollmentSettingsDAO;

    @Inject
    protected LocaleChanger localChanger;

    /**
     * Working settings object for the page. The init methods copy its stored choices into the ID
     * fields below and may fill in a default device group.
     */
    protected AndroidAutoEnrollmentSettings tmpSettings;

    protected String customJsonData;
    protected String mdmUri;
    protected String mdmAgentUri;
    protected boolean showRevokeDialog;
    protected boolean enabled;
    protected Long deviceGroup;
    /**
     * Task bundle IDs selected on the page; initTaskBundles sets them to -1 when nothing is
     * stored, matching the "---" entry.
     */
    protected Long taskBundleAfwDeviceOwner;
    protected Long taskBundleWithoutAfw;

    /**
     * Transient, so these lists are not serialized with the bean and are null until an init method
     * rebuilds them.
     */
    protected transient List<SelectItem> selectableDeviceGroups;
    protected transient List<SelectItem> selectableTaskBundlesWithoutAfw;
    protected transient List<SelectItem> selectableTaskBundlesAfwDeviceOwner;

    public String generateMdmUri(final String identifier) {
        final StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append(HTTPS_PREFIX);
        uriBuilder.append(config.getCoreServerFqdn());
        uriBuilder.append(ENDPOINT);
        uriBuilder.append(identifier);
        uriBuilder.append("/");
        return uriBuilder.toString();
    }

    /**
     * Init the device groups
     */
    protected void initDeviceGroups() {
        // Only groups of the customer in the current session are offered.
        final List<DeviceGroup> deviceGroups = deviceGroupDAO.list(sessionInformation.getCurrentCustomerId());
        // Double quotes in names become two single quotes. The last two SelectItem arguments keep
        // the item enabled and its label escaped.
        selectableDeviceGroups = deviceGroups.stream()
                .map(dg -> new SelectItem(dg.getDeviceGroupId(), StringUtils.replace(dg.getName(), "\"", "''"), null, false, true))
                .collect(Collectors.toList());

        // With no stored group the first listed group becomes the default. If the customer has no
        // groups, get(0) throws IndexOutOfBoundsException.
        if (tmpSettings.getDeviceGroup() == null) {
            tmpSettings.setDeviceGroup(deviceGroups.get(0));
        }
        // The page-bound ID always mirrors the group held in tmpSettings after this step.
        deviceGroup = tmpSettings.getDeviceGroup().getDeviceGroupId();
    }

    /**
     * Init the task bundles.
     */
    protected void initTaskBundles() {
        // Loads bundles together with their tasks, because the filter below inspects each bundle's
        // task list.
        final List<TaskBundle> taskBundles = taskBundleDAO
                .listWithTaskBundleTasks(sessionInformation.getCurrentCustomerId(), OsPlatform.android);

        selectableTaskBundlesWithoutAfw = new ArrayList<SelectItem>();
        selectableTaskBundlesAfwDeviceOwner = new ArrayList<SelectItem>();

        // Each list starts with a "---" entry whose value -1 matches the "nothing selected" value
        // set at the end of this method.
        selectableTaskBundlesWithoutAfw.add(new SelectItem(-1L, "---"));
        selectableTaskBundlesAfwDeviceOwner.add(new SelectItem(-1L, "---"));

        for (TaskBundle taskBundle : taskBundles) {
            // A bundle with any task of transition type enroll goes into neither list.
            if (taskBundle.takeTaskBundleTasksList().stream()
                    .noneMatch(task -> TransitionType.enroll.equals(task.getTransitionType()))) {
                // One DAO lookup per remaining bundle. Only modes NONE and AFW_DEVICE_OWNED are
                // sorted into a list; any other mode drops the bundle.
                final AfwOwnerMode afwOwnerMode = taskBundleDAO.getAfwOwnerModeForTaskBundle(sessionInformation.getCurrentCustomerId(), taskBundle.getManagedObjectId());
                if (AfwOwnerMode.NONE.equals((afwOwnerMode))) {
                    selectableTaskBundlesWithoutAfw
                            .add(new SelectItem(taskBundle.getManagedObjectId(), StringUtils.replace(taskBundle.getName(), "\"", "''"), null, false, true));
                } else if (AfwOwnerMode.AFW_DEVICE_OWNED.equals(afwOwnerMode)) {
                    // Like the other lists, these labels are built with escape=true, so the
                    // name goes out as text.
                    selectableTaskBundlesAfwDeviceOwner
                            .add(new SelectItem(taskBundle.getManagedObjectId(), StringUtils.replace(taskBundle.getName(), "\"", "''"), null, false, true));
                }
            }
        }

        // get the stored AFW-Owner Mode task bundles
        if (tmpSettings.getTaskBundleNonAfw() != null) {
            // The stored bundle's ID is used even if the filters above kept that bundle out of the
            // list.
            taskBundleWithoutAfw = tmpSettings.getTaskBundleNonAfw().getManagedObjectId();
        } else {
            taskBundleWithoutAfw = -1L;
        }
        if (tmpSettings.getTaskBundleForAfw() != null) {
            taskBundleAfwDeviceOwner = tmpSettings.getTaskBundleForAfw().getManagedObjectId();
        } else {
            taskBundleAfwDeviceOwner = -1L;
        }

    }

    /**
     * Creates the customer's PKI if it is missing and saves the customer only when something was
     * created. It then returns the SHA-256 fingerprint of the customer CA certificate, which is
     * read using the given key.
     */
    protected String handleCustomerCaHash(final byte[] key) throws GeneralSecurityException {
        final Customer customer = sessionInformation.getCurrentCustomerWithProperties();

        if (CustomerUtils.createPkiIfNecessary(customer, config)) {
            customerDAO.save(customer, sessionInformation.getLoggedInUserName());
        }

        return CertTools.getSha256FingerprintOfCert(
                CustomerUtils.getCustomerCaCertificate(customer,
                        key));
    }

    /**
     * Hides the revoke dialog again without changing the enabled state.
     */
    public void onCancelRevoke() {
        showRevokeDialog = false;
    }

    /**
     * The enable and revoke buttons are mutually exclusive: enable shows only while disabled,
     * revoke only while enabled. The enabled field has no setter here, so subclasses set it.
     */
    public boolean checkEnableButton() {
        return !enabled;
    }

    public boolean checkRevokeButton() {
        return enabled;
    }

    /**
     * Shows the revoke dialog.
     */
    public void onRevoke() {
        showRevokeDialog = true;
    }

    /**
     * Stateful filter that passes only the first element for each key, e.g. for items keyed a, b,
     * a it passes a and b. Each call makes a new map, so each stream needs its own predicate.
     * ConcurrentHashMap lets it run in parallel streams but rejects null keys with a
     * NullPointerException.
     */
    protected <T> Predicate<T> distinctByKey(final Function<? super T, Object> keyExtractor) {
        final Map<Object, Boolean> map = new ConcurrentHashMap<>();
        return t -> map.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }

    /**
     * The value is language_country, e.g. de_DE. The label is shown in the current UI locale, e.g.
     * "German (Germany)" for an English UI. A locale without a country gives "de_" and "German
     * ()".
     */
    protected SelectItem createSelectItemFromLocale(final Locale locale) {
        final String fullLocale = locale.getLanguage() + "_" + locale.getCountry();
        final String label = locale.getDisplayLanguage(localChanger.getCurrentLocale()) + " (" + locale.getDisplayCountry(localChanger.getCurrentLocale())
                + ")";
        return new SelectItem(fullLocale, label);
    }

    public String getCustomJsonData() {
        return customJsonData;
    }

    public void setCustomJsonData(String customJsonData) {
        this.customJsonData = customJsonData;
    }

    public String getMdmUri() {
        return mdmUri;
    }

    public void setMdmUri(String mdmUri) {
        this.mdmUri = mdmUri;
    }

    public String getMdmAgentUri() {
        return mdmAgentUri;
    }

    public void setMdmAgentUri(String mdmAgentUri) {
        this.mdmAgentUri = mdmAgentUri;
    }

    public Long getDeviceGroup() {
        return deviceGroup;
    }

    public void setDeviceGroup(Long deviceGroup) {
        this.deviceGroup = deviceGroup;
    }

    /**
     * Null until initDeviceGroups has run.
     */
    public List<SelectItem> getSelectableDeviceGroups() {
        return selectableDeviceGroups;
    }

    public boolean isShowRevokeDialog() {
        return showRevokeDialog;
    }

    /**
     * Lets the page close the dialog directly, like onCancelRevoke.
     */
    public void setShowRevokeDialog(boolean showRevokeDialog) {
        this.showRevokeDialog = showRevokeDialog;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Long getTaskBundleAfwDeviceOwner() {
        return taskBundleAfwDeviceOwner;
    }

    public void setTaskBundleAfwDeviceOwner(Long taskBundleAfwDeviceOwner) {
        this.taskBundleAfwDeviceOwner = taskBundleAfwDeviceOwner;
    }

    public Long getTaskBundleWithoutAfw() {
        return taskBundleWithoutAfw;
    }

    public void setTaskBundleWithoutAfw(Long taskBundleWithoutAfw) {
        this.taskBundleWithoutAfw = taskBundleWithoutAfw;
    }

    /**
     * Both task bundle lists are null until initTaskBundles has run.
     */
    public List<SelectItem> getSelectableTaskBundlesWithoutAfw() {
        return selectableTaskBundlesWithoutAfw;
    }

    public List<SelectItem> getSelectableTaskBundlesAfwDeviceOwner() {
        return selectableTaskBundlesAfwDeviceOwner;
    }

    public AndroidAutoEnrollmentSettings getTmpSettings() {
        return tmpSettings;
    }

    /**
     * Must be called before the init methods, which dereference this object.
     */
    public void setTmpSettings(AndroidAutoEnrollmentSettings tmpSettings) {
        this.tmpSettings = tmpSettings;
    }

}
