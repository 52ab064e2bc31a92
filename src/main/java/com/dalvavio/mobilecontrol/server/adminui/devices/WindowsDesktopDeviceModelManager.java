/*
 * Backs the admin page that shows and manages a single Windows desktop device, filling in the
 * platform-specific hooks of AbstractDeviceModelManager. Initialization loads localized state
 * labels, the OS edition and a copy of the installed apps, then builds the assigned-policy rows by
 * comparing each assigned profile revision with the one the native client reports as active.
 * Assigning a policy takes two requests: onAssignWindowsDesktopPolicy fills and preselects the
 * dialog list, and onAssignWindowsDesktopPolicyConfirmed assigns the chosen id, rebuilds the rows
 * and returns a redirect URL. The details view decrypts the device's first installed profile with
 * a customer-specific key and splits the parsed config into display sections.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemComparator;
import com.dalvavio.mobilecontrol.server.adminui.devices.tab.WinDesktopDeviceTab;
import com.dalvavio.mobilecontrol.server.adminui.profiles.windesktop.WinDesktopConfigWithState;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.AssignedAccess;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.DeviceGuard;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.EasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Imap;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.PasswordPolicy;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Pkcs12Certificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Restrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Scep;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Wifi;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.windesktop.WindowsDesktopConfig;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.windesktopprofile.WindowsDesktopProfileService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;

/**
 * View scope keeps dialogSelectableItems, dialogSelectedItem and the dialog flags alive between
 * the request that opens the selection dialog and the one that confirms it.
 */
@Named("windowsDesktopDeviceModelManager")
@ViewScoped
public class WindowsDesktopDeviceModelManager extends AbstractDeviceModelManager {

    private static final long serialVersionUID = 6046686572580902281L;

    @Inject
    protected WindowsDesktopProfileService windowsDesktopProfileService;

    /**
     * Rebuilt from scratch by refreshAssignedWindowsDesktopPolicies. It holds one row per Windows
     * desktop profile assignment, minus entries where neither an assigned nor an active revision
     * exists.
     */
    protected List<AssignedProfileContainer> assignedWindowsDesktopPolicies;

    /**
     * True once the details view is requested, even if loading the profile then fails; only
     * onCancelShowAssignedWindowsDesktopPolicyDetails resets it.
     */
    protected boolean showAssignedWindowsDesktopPolicyDetails;
    /**
     * Display sections of the first installed profile, in the fixed order built by
     * onShowAssignedWindowsDesktopPolicyDetails.
     */
    protected List<WinDesktopConfigWithState> tmpWindowsDesktopPolicySectionsWithState;
    protected InstalledProfile tmpAssignedPolicy;
    /**
     * Drives the policy selection dialog; it is set only when onAssignWindowsDesktopPolicy found
     * at least one policy, and cleared on confirm, close or empty list.
     */
    protected boolean showSelectPolicyDialog = false;

    /**
     * Localized state labels copied into each row's state. They must be loaded before the rows are
     * built, or the rows carry null states.
     */
    protected String windowsDesktopProfileStateApplied;
    protected String windowsDesktopProfileStateApplying;
    protected String windowsDesktopProfileStateUpdate;
    protected String windowsDesktopProfileStateRemove;

    /**
     * Read from the device property "OS Edition"; may be null if the device lacks that property.
     */
    protected String edition;

    /**
     * Filtered subset of installedWDApps set through the setter; this bean only stores it.
     */
    protected List<InstalledApp> filteredInstalledWDApps;
    protected List<InstalledApp> installedWDApps;

    @Override
    protected Device createNewDevicePlatformSpecific() {

        LOGGER.debug("create new windows desktop device");

        // Creates the device for the Windows desktop platform under the customer of the current
        // session.
        return deviceService.create(OsPlatform.windowsdesktop, sessionInfo.getCurrentCustomerId());

    }

    @Override
    protected void initializePlatformSpecificDeviceInformation() {

        LOGGER.debug("initializePlatformSpecificDeviceInformation()");

        // These four lookups run before refreshAssignedWindowsDesktopPolicies below, which copies
        // them into the rows.
        windowsDesktopProfileStateApplied = facesContextService.getLocalizedMessage("windowsMobile_profile_state_applied");
        windowsDesktopProfileStateApplying = facesContextService.getLocalizedMessage("windowsMobile_profile_state_applying");
        windowsDesktopProfileStateUpdate = facesContextService.getLocalizedMessage("windowsMobile_profile_state_update");
        windowsDesktopProfileStateRemove = facesContextService.getLocalizedMessage("windowsMobile_profile_state_remove");

        edition = device.getPropertyValue("OS Edition");

        // A device without installed apps gets an immutable empty list; otherwise a new list is
        // made, so setInstalledWDApps or view changes do not alter the device's own collection.
        if (device.getInstalledApps() == null) {
            installedWDApps = Collections.emptyList();
        } else {
            installedWDApps = new ArrayList<>(device.getInstalledApps());
        }

        refreshAssignedWindowsDesktopPolicies();

    }

    @Override
    protected RequestUrlBuilder getPlatformSpecificUrlBuilder() {
        return new RequestUrlBuilder("/content/devices/showDevice/windowsDesktopDevice.xhtml");
    }

    protected void refreshAssignedWindowsDesktopPolicies() {

        LOGGER.debug("refreshAssignedWindowsDesktopPolicies()");

        // Replaced before the null check, so after this call the getter returns an empty list, not
        // null, when the device has no assignments.
        assignedWindowsDesktopPolicies = new ArrayList<>();

        if (device.getAssignedObjects() == null) {
            return;
        }

        for (AssignedObject assignedObject : device.getAssignedObjects()) {

            // Assignments of any other managed object type are ignored here.
            if (!ManagedObjectType.windesktopProfile.equals(assignedObject.getManagedObjectType())) {
                continue;
            }

            AssignedProfileContainer container = new AssignedProfileContainer();

            // The active revision is the one recorded under the "native windows desktop client"
            // key; without that key the profile counts as not yet on the device.
            ManagedObjectRevision active = null;
            if (assignedObject.getActiveAssignedObjects().containsKey("native windows desktop client")) {
                active = assignedObject.getActiveAssignedObjects().get("native windows desktop client").getActive();
            }

            // Four cases decide the row: assigned only means applying, active only means remove,
            // neither is logged and skipped, both compares checksums. For example, assigned
            // version 3 with active version 2 and different checksums shows the update state with
            // version 3.
            if (assignedObject.getAssigned() != null && active == null) {

                container.setName(assignedObject.getAssigned().getName());
                container.setDescription(assignedObject.getAssigned().getDescription());
                container.setVersion(assignedObject.getAssigned().getVersion());
                container.setState(windowsDesktopProfileStateApplying);
                container.setManagedObjectId(assignedObject.getAssigned().getManagedObjectId());

            } else if (assignedObject.getAssigned() == null && active != null) {

                container.setName(active.getName());
                container.setDescription(active.getDescription());
                container.setVersion(active.getVersion());
                container.setState(windowsDesktopProfileStateRemove);
                container.setManagedObjectId(active.getManagedObjectId());

            } else if (active == null) {

                LOGGER.warn("found a broken assigned object entry for " + device + " with " + assignedObject);
                continue;

            } else {

                container.setName(assignedObject.getAssigned().getName());
                container.setDescription(assignedObject.getAssigned().getDescription());
                container.setVersion(assignedObject.getAssigned().getVersion());
                container.setManagedObjectId(assignedObject.getAssigned().getManagedObjectId());

                // Only matching checksums mark the row installed; a differing checksum means the
                // device still runs an older revision. A null active checksum would throw here.
                if (active.getChecksum().equals(assignedObject.getAssigned().getChecksum())) {
                    container.setInstalled(true);
                    container.setState(windowsDesktopProfileStateApplied);
                } else {
                    container.setState(windowsDesktopProfileStateUpdate);
                }
            }

            assignedWindowsDesktopPolicies.add(container);

        }

    }

    public void onAssignWindowsDesktopPolicy() {

        LOGGER.debug("onAssignWindowsDesktopPolicy()");
        try {

            // Every Windows desktop profile from the service becomes a dialog option, wrapped by
            // createSelectItemFromManagedObject.
            final List<WindowsDesktopProfile> tmpPoliciesToAssign = windowsDesktopProfileService.list();

            if (CollectionUtils.isNotEmpty(tmpPoliciesToAssign)) {

                dialogSelectableItems = new ArrayList<>(tmpPoliciesToAssign.size());

                tmpPoliciesToAssign.forEach((policy) -> {
                    dialogSelectableItems.add(createSelectItemFromManagedObject(policy));
                });

                // Sorting happens before the preselection so the first item in display order is
                // the default.
                Collections.sort(dialogSelectableItems, new SelectItemComparator());

                // initially select the first policy
                dialogSelectedItem = dialogSelectableItems.get(0).getValue().toString();
                showSelectPolicyDialog = true;

            } else {
                showSelectPolicyDialog = false;
                facesContextService.addGlobalMessageToContext("general_no_policy_to_assign", FacesMessage.SEVERITY_WARN);
            }

        } catch (final Exception e) {
            // Any failure loading or converting the policies only shows a generic error;
            // showSelectPolicyDialog keeps its previous value.
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error("could not load windows desktop policies", e);
        }

    }

    public String onAssignWindowsDesktopPolicyConfirmed() {

        LOGGER.debug("onAssignWindowsDesktopPolicyConfirmed()");

        // The right is checked again on confirm, since the request can reach this action without
        // the dialog having been opened by this user.
        if (!deviceSecurityContext.hasAssignWindowsDesktopPolicyRight()) {
            LOGGER.warn("user does not have permission to assign a windows desktop policy");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            final List<Long> ids = new ArrayList<>();
            ids.add(device.getDeviceId());

            // dialogSelectedItem holds the preselected or user-chosen id string; a non-numeric
            // value throws NumberFormatException, handled by the catch below.
            final Long selectedId = Long.valueOf(dialogSelectedItem);

            // The single device id goes in a list; the last argument is true only when the
            // device's managed state is managed.
            deviceService.assignWinDesktopProfileForDevices(ids, selectedId, ManagedState.managed.equals(device.getManagedState()));

            // Rebuilds the rows so the new assignment appears, normally in the applying state.
            refreshAssignedWindowsDesktopPolicies();

        } catch (final Exception e) {
            LOGGER.error("could not assign policy with " + dialogSelectedItem + " for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        } finally {
            // Runs on success and on failure, before the catch's return, so both dialogs are
            // always closed after a confirm attempt.
            onCloseDialog();
            onClosePolicySelectDialog();
        }

        // Built only on success: this device page with tab windowsDesktopPolicies, the device id,
        // the referer flag when set, and faces-redirect=true so JSF issues a redirect rather than
        // a forward.
        final RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("tab", "windowsDesktopPolicies");
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        if (redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");
        facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        return rub.buildUrl();
    }

    public void onClosePolicySelectDialog() {

        LOGGER.debug("onClosePolicySelectDialog()");

        showSelectPolicyDialog = false;
    }

    public void onShowAssignedWindowsDesktopPolicyDetails() {

        LOGGER.debug("onShowAssignedWindowsDesktopPolicyDetails()");

        // Without the view right only a generic error is shown and the details flag stays
        // unchanged.
        if (!deviceSecurityContext.hasShowWindowsDesktopPoliciesRight()) {
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error("user does not have permission to assign a windows desktop policy");
            return;
        }

        // Set before loading, so the details view opens even when the profile is missing or cannot
        // be decrypted or parsed.
        showAssignedWindowsDesktopPolicyDetails = true;
        byte[] aesKey = null;

        try {

            // Only the first installed profile in iteration order is shown. With none, the method
            // returns and tmpAssignedPolicy and the section list keep whatever an earlier call
            // left.
            final Iterator<InstalledProfile> installedProfilesIter = device.getInstalledProfiles().iterator();
            if (installedProfilesIter.hasNext()) {
                tmpAssignedPolicy = installedProfilesIter.next();
            } else {
                LOGGER.error("no assigned policies for device:" + device.getDeviceId());
                return;
            }

            // create customer specific aes key for decryption
            aesKey = mdmSystemConfig.generateCustomerSpecificKey(customer.getCustomerId());

            // The stored payload is encoded and encrypted; decodeAndDecrypt reverses both with the
            // customer key, and the bytes are read as UTF-8 XML.
            final byte[] decryptedPayload = AES.decodeAndDecrypt(tmpAssignedPolicy.getPayload(), aesKey);

            final WindowsDesktopConfig tmpWinDesktopConfig = WindowsDesktopConfig.fromXml(new String(decryptedPayload,
                            StandardCharsets.UTF_8));

            // Each section that is present becomes one entry; single sections come first, then one
            // entry per element of each list. For example, a config with a password policy and two
            // Wi-Fi entries yields three entries: password policy, Wi-Fi, Wi-Fi.
            PasswordPolicy tmpPwdPolicy = null;
            Restrictions tmpRestrictions = null;
            AssignedAccess tmpAssignedAccess = null;
            DeviceGuard tmpDeviceGuard = null;

            List<Wifi> tmpWifiPolicy = null;
            List<RootCertificate> tmpCaCerts = null;
            List<Pkcs12Certificate> tmpPkcs12 = null;
            List<EasAccount> tmpEasAccs = null;
            List<Imap> tmpImaps = null;
            List<Scep> tmpSceps = null;

            // A new list replaces the old one before sections are added; if parsing fails later,
            // the partly filled list is what the view shows.
            tmpWindowsDesktopPolicySectionsWithState = new ArrayList<>();

            if (tmpWinDesktopConfig.getPasswordPolicy() != null) {
                tmpPwdPolicy = tmpWinDesktopConfig.getPasswordPolicy();
                tmpWindowsDesktopPolicySectionsWithState.add(new WinDesktopConfigWithState(tmpPwdPolicy));
            }

            if (tmpWinDesktopConfig.getRestrictions() != null) {
                tmpRestrictions = tmpWinDesktopConfig.getRestrictions();
                tmpWindowsDesktopPolicySectionsWithState.add(new WinDesktopConfigWithState(tmpRestrictions));
            }

            if (tmpWinDesktopConfig.getAssignedAccess() != null) {
                tmpAssignedAccess = tmpWinDesktopConfig.getAssignedAccess();
                tmpWindowsDesktopPolicySectionsWithState.add(new WinDesktopConfigWithState(tmpAssignedAccess));
            }

            if (tmpWinDesktopConfig.getDeviceGuard() != null) {
                tmpDeviceGuard = tmpWinDesktopConfig.getDeviceGuard();
                tmpWindowsDesktopPolicySectionsWithState.add(new WinDesktopConfigWithState(tmpDeviceGuard));
            }

            if (tmpWinDesktopConfig.getWifis() != null) {
                tmpWifiPolicy = tmpWinDesktopConfig.getWifis();

                for (final Wifi wifi : tmpWifiPolicy) {
                    tmpWindowsDesktopPolicySectionsWithState.add(new WinDesktopConfigWithState(wifi));
                }
            }

            if (tmpWinDesktopConfig.getRootCertificates() != null) {
                tmpCaCerts = tmpWinDesktopConfig.getRootCertificates();

                for (final RootCertificate caCert : tmpCaCerts) {
                    tmpWindowsDesktopPolicySectionsWithState.add(new WinDesktopConfigWithState(caCert));
                }
            }

            if (tmpWinDesktopConfig.getPkcs12Certificates() != null) {
                tmpPkcs12 = tmpWinDesktopConfig.getPkcs12Certificates();

                for (final Pkcs12Certificate clientCert : tmpPkcs12) {
                    tmpWindowsDesktopPolicySectionsWithState.add(new WinDesktopConfigWithState(clientCert));
                }
            }

            if (tmpWinDesktopConfig.getEasAccounts() != null) {
                tmpEasAccs = tmpWinDesktopConfig.getEasAccounts();

                for (final EasAccount eas : tmpEasAccs) {
                    tmpWindowsDesktopPolicySectionsWithState.add(new WinDesktopConfigWithState(eas));
                }
            }

            if (tmpWinDesktopConfig.getImaps() != null) {
                tmpImaps = tmpWinDesktopConfig.getImaps();

                for (final Imap imap : tmpImaps) {
                    tmpWindowsDesktopPolicySectionsWithState.add(new WinDesktopConfigWithState(imap));
                }
            }

            if (tmpWinDesktopConfig.getSceps() != null) {
                tmpSceps = tmpWinDesktopConfig.getSceps();

                for (final Scep scep : tmpSceps) {
                    tmpWindowsDesktopPolicySectionsWithState.add(new WinDesktopConfigWithState(scep));
                }
            }

        } catch (final Exception e) {
            // tmpAssignedPolicy in the message may be from this call or, if the failure came
            // earlier, from a previous one or null.
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error("could not parse WindowsDesktopConfig from assigned policy \"" + tmpAssignedPolicy
                            + "\" for device \"" + device + "\".", e);
        } finally {
            // clear sensitive data
            CommonUtilities.clearByteArrays(aesKey);
        }

    }

    public void onCancelShowAssignedWindowsDesktopPolicyDetails() {

        LOGGER.debug("onCancelShowAssignedWindowsDesktopPolicyDetails()");

        // Only hides the details; the loaded sections and profile stay in the bean until the next
        // show call replaces them.
        showAssignedWindowsDesktopPolicyDetails = false;
    }

    /**
     * Always empty for this platform, whatever the device's properties hold.
     */
    @Override
    protected void refreshPhoneNumberToShow() {
        // no phone number is shown for Windows desktop devices
        phoneNumberToShow = "";
    }

    /**
     * Checks, if the user has the rights to assign policies.
     *
     * @return True, if the user may assign policies, false otherwise.
     */
    public boolean checkAssignPolicy() {
        // All three conditions must hold, so assigning is hidden while the page is in edit mode.
        return deviceSecurityContext.hasAssignWindowsDesktopPolicyRight() && userBean.isSmcAvailable() && !editMode;
    }

    @Override
    protected boolean checkViewOsMatch() {
        // The view is accepted only for devices whose OS is a Windows desktop platform.
        return device.getOs().isWinDesktopPlatform();
    }

    @Override
    protected boolean isUserAllowedToCreatePlatform() {
        // Requires both an active Windows desktop platform for the user and the general create
        // right.
        return userBean.isPlatformWindowsDesktopActive() && deviceSecurityContext.hasCreateRight();
    }

    @Override
    public boolean checkAppIsUninstallable(final InstalledApp app) {
        // An app can be uninstalled only when its management flags equal the removable constant;
        // null flags give false.
        return InstalledApp.INSTALLED_APP_MANAGEMENT_FLAG_REMOVABLE.equals(app.getManagementFlags());
    }

    @Override
    public boolean checkDisplayKbaInformationForAdmin() {
        // Always false for this platform, so the KBA block is never offered to the admin.
        return false;
    }

    public boolean isShowAssignedWindowsDesktopPolicyDetails() {
        return showAssignedWindowsDesktopPolicyDetails;
    }

    public InstalledProfile getTmpAssignedPolicy() {
        return tmpAssignedPolicy;
    }

    public List<WinDesktopConfigWithState> getTmpWindowsDesktopPolicySectionsWithState() {
        return tmpWindowsDesktopPolicySectionsWithState;
    }

    public String getEdition() {
        return edition;
    }

    public List<AssignedProfileContainer> getAssignedWindowsDesktopPolicies() {
        return assignedWindowsDesktopPolicies;
    }

    @Override
    protected TabCalculator<?> getTabCalcutator() {
        // Maps the tab view component id to WinDesktopDeviceTab values for tab selection.
        return new TabCalculator<>("showDeviceForm:deviceModelTabView", WinDesktopDeviceTab.class);
    }

    public List<InstalledApp> getFilteredInstalledWDApps() {
        return filteredInstalledWDApps;
    }

    public void setFilteredInstalledWDApps(final List<InstalledApp> filteredInstalledWDApps) {
        this.filteredInstalledWDApps = filteredInstalledWDApps;
    }

    public List<InstalledApp> getInstalledWDApps() {
        return installedWDApps;
    }

    /**
     * Replaces the list built in initialization; later code uses whatever list is set here.
     */
    public void setInstalledWDApps(final List<InstalledApp> installedWDApps) {
        this.installedWDApps = installedWDApps;
    }

    @Override
    public String getPageByPolicyType() {
        // Opens the Windows desktop profile container page with a redirect.
        return "/content/profiles/windesktop/showProfileContainer.xhtml?faces-redirect=true";
    }

    public boolean isShowSelectPolicyDialog() {
        return showSelectPolicyDialog;
    }

    /**
     * Lets the view close the selection dialog directly, as onClosePolicySelectDialog does.
     */
    public void setShowSelectPolicyDialog(boolean showSelectPolicyDialog) {
        this.showSelectPolicyDialog = showSelectPolicyDialog;
    }

}
