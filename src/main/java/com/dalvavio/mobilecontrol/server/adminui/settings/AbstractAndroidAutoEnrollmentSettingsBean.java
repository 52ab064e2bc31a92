/*
 * Supports an admin page for the current session customer's Android auto-enrollment settings. It
 * builds the enrollment URI from the core server FQDN, fills dropdown options for device groups
 * and task bundles from DAOs scoped to that customer, and computes the customer CA fingerprint,
 * creating the PKI first when needed. tmpSettings must be loaded before initDeviceGroups or
 * initTaskBundles runs, because both read it and initDeviceGroups may write to it. The enabled
 * flag decides which of the enable and revoke buttons is active, and showRevokeDialog is toggled
 * by onRevoke and onCancelRevoke.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.commons.afw.AfwOwnerMode;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentSettings;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentSettingsDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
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
import java.util.stream.Collectors;

import javax.faces.model.SelectItem;
import javax.inject.Inject;

public abstract class AbstractAndroidAutoEnrollmentSettingsBean implements Serializable {

    private static final long serialVersionUID = 6564536702357030065L;
    /**
     * Path segment that generateMdmUri places between the server FQDN and the identifier.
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
    /**
     * Working settings object that the init methods read; initDeviceGroups may assign it a default
     * device group.
     */
    protected AndroidAutoEnrollmentSettings tmpSettings;
    protected String customJsonData;
    protected String mdmUri;
    protected String mdmAgentUri;
    protected boolean showRevokeDialog;
    protected boolean enabled;
    /**
     * Id of the selected device group, copied from tmpSettings during init and then changed
     * through the setter by the view.
     */
    protected Long deviceGroup;
    /**
     * Holds -1 when no bundle is chosen, which matches the "---" placeholder item.
     */
    protected Long taskBundleAfwDeviceOwner;
    protected Long taskBundleWithoutAfw;
    protected List<SelectItem> selectableDeviceGroups;
    protected List<SelectItem> selectableTaskBundlesWithoutAfw;
    protected List<SelectItem> selectableTaskBundlesAfwDeviceOwner;

    public String generateMdmUri(String identifier) {
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append(HTTPS_PREFIX);
        uriBuilder.append(config.getCoreServerFqdn());
        uriBuilder.append(ENDPOINT);
        uriBuilder.append(identifier);
        uriBuilder.append("/");
        return uriBuilder.toString();
    }

    /**
     * Requires tmpSettings to be non-null; the option list keeps the order returned by the DAO.
     */
    void initDeviceGroups() {
        final var deviceGroups = deviceGroupDAO.list(sessionInformation.getCurrentCustomerId());
        selectableDeviceGroups = deviceGroups
                .stream()
                .map(dg -> new SelectItem(dg.getDeviceGroupId(), dg.getName()))
                .collect(Collectors.toList());
        // Falls back to the first listed group; if the customer has no groups, get(0) throws
        // IndexOutOfBoundsException.
        if (tmpSettings.getDeviceGroup() == null) {
            tmpSettings.setDeviceGroup(deviceGroups.get(0));
        }
        deviceGroup = tmpSettings.getDeviceGroup().getDeviceGroupId();
    }

    void initTaskBundles() {
        // Loads Android bundles with their tasks already attached, which the enroll-task check
        // below needs.
        List<TaskBundle> taskBundles = taskBundleDAO.listWithTaskBundleTasks(sessionInformation.getCurrentCustomerId(), OsPlatform.android);
        selectableTaskBundlesWithoutAfw = new ArrayList<>();
        selectableTaskBundlesAfwDeviceOwner = new ArrayList<>();
        //add a default entry
        selectableTaskBundlesWithoutAfw.add(new SelectItem(-1L, "---"));
        selectableTaskBundlesAfwDeviceOwner.add(new SelectItem(-1L, "---"));
        for (final var taskBundle : taskBundles) {
            // Drops any bundle that contains an enroll-transition task from both lists.
            if(taskBundle
                    .takeTaskBundleTasksList()
                    .stream()
                    .noneMatch(task -> TransitionType.enroll.equals(task.getTransitionType()))) {
                // Makes one DAO call per remaining bundle; a mode other than NONE or
                // AFW_DEVICE_OWNED, including null, puts the bundle in neither list.
                AfwOwnerMode afwOwnerMode = taskBundleDAO
                        .getAfwOwnerModeForTaskBundle(sessionInformation.getCurrentCustomerId(), taskBundle.getManagedObjectId());
                if(AfwOwnerMode.NONE.equals(afwOwnerMode)) {
                    selectableTaskBundlesWithoutAfw.add(new SelectItem(taskBundle.getManagedObjectId(), taskBundle.getName()));
                } else if(AfwOwnerMode.AFW_DEVICE_OWNED.equals(afwOwnerMode)) {
                    selectableTaskBundlesAfwDeviceOwner.add(new SelectItem(taskBundle.getManagedObjectId(), taskBundle.getName()));
                }
            }
        }

        // Preselects the stored bundle id even when it is not among the options built above; a
        // missing bundle maps to the -1 placeholder.
        if (tmpSettings.getTaskBundleNonAfw() != null) {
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
     * Creates the customer's PKI if necessary and returns the fingerprint of its CA certificate.
     *
     * @param key key used to read the customer's CA certificate
     * @return SHA256 fingerprint of the customer's CA certificate
     */
    @SuppressWarnings("WeakerAccess")
    String handleCustomerCaHash(byte[] key) throws GeneralSecurityException {
        // Loads the customer with properties so that PKI creation and the certificate lookup work
        // on the same object.
        Customer customer = sessionInformation.getCurrentCustomerWithProperties();

        // Persists the customer only when createPkiIfNecessary returns true, recording the
        // logged-in user as the editor.
        if (CustomerUtils.createPkiIfNecessary(customer, config)) {
            customerDAO.save(customer, sessionInformation.getLoggedInUserName());
        }
        // Reads the CA certificate with the given key; failures surface as
        // GeneralSecurityException to the caller.
        return CertTools.getSha256FingerprintOfCert(CustomerUtils.getCustomerCaCertificate(customer, key));
    }

    public void onCancelRevoke() {
        showRevokeDialog = false;
    }

    /**
     * Always the negation of checkRevokeButton, so exactly one of the two buttons is active.
     */
    public boolean checkEnableButton() {
        return !enabled;
    }

    public boolean checkRevokeButton() {
        return enabled;
    }

    /**
     * Only sets the dialog flag; onCancelRevoke or setShowRevokeDialog clears it.
     */
    public void onRevoke() {
        showRevokeDialog = true;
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

    public List<SelectItem> getSelectableDeviceGroups() {
        return selectableDeviceGroups;
    }

    public boolean isShowRevokeDialog() {
        return showRevokeDialog;
    }

    public void setShowRevokeDialog(boolean showRevokeDialog) {
        this.showRevokeDialog = showRevokeDialog;
    }

    /**
     * This class has no setter for enabled, so subclasses must assign the field themselves.
     */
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

    public List<SelectItem> getSelectableTaskBundlesWithoutAfw() {
        return selectableTaskBundlesWithoutAfw;
    }

    public List<SelectItem> getSelectableTaskBundlesAfwDeviceOwner() {
        return selectableTaskBundlesAfwDeviceOwner;
    }
}
