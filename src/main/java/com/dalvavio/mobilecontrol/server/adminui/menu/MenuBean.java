package com.dalvavio.mobilecontrol.server.adminui.menu;

import com.dalvavio.mobilecontrol.server.adminui.customer.CustomerProvider;
import com.dalvavio.mobilecontrol.server.adminui.settings.android_setup.AndroidSetupTabsBean;
import com.dalvavio.mobilecontrol.server.adminui.settings.apple_setup.AppleSetupTabsBean;
import com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.DalvavioSetupTabsBean;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.EventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.PlaceholderMissingEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.ProfileCertExpirationEventHistory;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Helper Bean class for determining whether menu items shall be visible or not
 */
@Named(value = "menuBean")
@ViewScoped
public class MenuBean implements Serializable {

    /**
     * The bean is view scoped and serializable, so this version id is kept fixed.
     */
    private static final long serialVersionUID = -8009978317330334447L;

    private static final Logger LOGGER = Logger.getLogger(MenuBean.class);

    /**
     * These are the exact view ids under the user menu. A page missing from a list like this will
     * not highlight its menu entry.
     */
    private static final List<String> USER_MENU_SUB_VIEWS = Collections.unmodifiableList(Arrays.asList(
            "/content/internalusers/listInternalUsers.xhtml",
            "/content/internalusers/showInternalUser.xhtml",
            "/content/internalusers/showInternalGroup.xhtml",
            "/content/internalusers/listInternalGroups.xhtml",
            "/content/internalusers/importInternalUsers.xhtml",
            "/content/externalusers/listExternalUsers.xhtml",
            "/content/externalusers/showExternalUser.xhtml",
            "/content/azure/users/listAzureUsers.xhtml",
            "/content/azure/users/showAzureUser.xhtml",
            "/content/clouduser/showCloudUser.xhtml",
            "/content/clouduser/listCloudUser.xhtml"
    ));

    /**
     * These are the Android policy pages that highlight the Android entry. The shared uninstall
     * page is handled separately, through the session profile type.
     */
    private static final List<String> PROFILES_ANDROID_MENU_SUB_VIEWS_HIGHLIGHT = Collections.unmodifiableList(Arrays.asList(
            "/content/profiles/android/listProfiles.xhtml",
            "/content/profiles/android/showProfileContainer.xhtml",
            "/content/profiles/android/transferProfile.xhtml",
            "/content/profiles/android/uninstallProfile.xhtml",
            "/content/profiles/android/smsec/showSmSecProfileContainer.xhtml",
            "/content/profiles/android/sophoscontainer/showDalvavioContainerProfile.xhtml",
            "/content/profiles/android/sophoscontainer/showDalvavioContainerProfileContainer.xhtml",
            "/content/profiles/android/afw/showAndroidForWorkContainer.xhtml",
            "/content/profiles/android/afw/showAndroidForWorkProfile.xhtml",
            "/content/profiles/android/showProfileContainerKnox.xhtml",
            "/content/profiles/android/assignProfile.xhtml",
            "/content/profiles/android/afwdo/showAndroidForWorkDeviceOwnerContainer.xhtml",
            "/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml"
    ));

    private static final List<String> PROFILES_IOS_MENU_SUB_VIEWS_HIGHLIGHT = Collections.unmodifiableList(Arrays.asList(
            "/content/profiles/ios/listProfiles.xhtml",
            "/content/profiles/ios/showProfileContainer.xhtml",
            "/content/profiles/ios/showImportProfile.xhtml",
            "/content/profiles/ios/transferProfile.xhtml",
            "/content/profiles/ios/uninstallProfile.xhtml",
            "/content/profiles/ios/smsec/showSmSecProfileContainer.xhtml",
            "/content/profiles/ios/sophoscontainer/configs/generalConfig.xhtml",
            "/content/profiles/ios/sophoscontainer/showDalvavioContainerProfileContainer.xhtml",
            "/content/profiles/ios/assignProfile.xhtml",
            "/content/profiles/ios/user/showPolicyContainer.xhtml"
    ));

    /**
     * These are the pages that keep the policies menu open. The list covers every platform's
     * policy pages and the Azure MAM and Chrome pages, so it must grow with each new policy view.
     */
    private static final List<String> PROFILES_MENU_SUB_VIEWS_SHOW = Collections.unmodifiableList(Arrays.asList(
            "/content/profiles/ios/listProfiles.xhtml",
            "/content/profiles/android/listProfiles.xhtml",
            "/content/profiles/winphone/listProfiles.xhtml",
            "/content/profiles/windesktop/listProfiles.xhtml",
            "/content/profiles/macos/listPolicies.xhtml",
            "/content/profiles/android/showProfileContainer.xhtml",
            "/content/profiles/ios/showProfileContainer.xhtml",
            "/content/profiles/winphone/showProfileContainer.xhtml",
            "/content/profiles/windesktop/showProfileContainer.xhtml",
            "/content/profiles/macos/showPolicyContainer.xhtml",
            "/content/profiles/ios/transferProfile.xhtml",
            "/content/profiles/ios/uninstallProfile.xhtml",
            "/content/profiles/macos/assignPolicy.xhtml",
            "/content/profiles/android/transferProfile.xhtml",
            "/content/profiles/android/uninstallProfile.xhtml",
            "/content/profiles/uninstallProfileSkipProfileSelection.xhtml",
            "/content/profiles/android/smsec/showSmSecProfileContainer.xhtml",
            "/content/profiles/android/sophoscontainer/showDalvavioContainerProfile.xhtml",
            "/content/profiles/android/sophoscontainer/showDalvavioContainerProfileContainer.xhtml",
            "/content/profiles/ios/sophoscontainer/configs/generalConfig.xhtml",
            "/content/profiles/ios/sophoscontainer/showDalvavioContainerProfileContainer.xhtml",
            "/content/profiles/ios/smsec/showSmSecProfileContainer.xhtml",
            "/content/profiles/android/afw/showAndroidForWorkContainer.xhtml",
            "/content/profiles/android/afw/showAndroidForWorkProfile.xhtml",
            "/content/profiles/android/showProfileContainerKnox.xhtml",
            "/content/profiles/android/assignProfile.xhtml",
            "/content/profiles/ios/assignProfile.xhtml",
            "/content/profiles/windesktop/transferProfile.xhtml",
            "/content/profiles/winphone/transferProfile.xhtml",
            "/content/profiles/android/afwdo/showAndroidForWorkDeviceOwnerContainer.xhtml",
            "/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml",
            "/content/profiles/ios/showImportProfile.xhtml",
            "/content/azure/mam/listMamPolicies.xhtml",
            "/content/azure/mam/android/showPolicy.xhtml",
            "/content/azure/mam/ios/showPolicy.xhtml",
            "/content/profiles/chrome/listPolicies.xhtml",
            "/content/profiles/chrome/security/showSecurityPolicyContainer.xhtml",
            "/content/profiles/chrome/assignPolicy.xhtml",
            "/content/profiles/ios/user/showPolicyContainer.xhtml"

    ));

    /**
     * These are the pages that keep the applications menu open. Per-platform highlighting is
     * decided by the session platform.
     */
    private static final List<String> APP_MENU_SUB_VIEWS = Collections.unmodifiableList(Arrays.asList(
            "/content/appmanagement/showAppContainer.xhtml",
            "/content/appmanagement/listApplications.xhtml",
            "/content/appmanagement/installApp.xhtml",
            "/content/appmanagement/uninstallApp.xhtml",
            "/content/appmanagement/listApprovedAfwApplications.xhtml",
            "/content/appmanagement/showApprovedApp.xhtml",
            "/content/appmanagement/macos/showMacOsAppFile.xhtml",
            "/content/appmanagement/uninstallAfwApp.xhtml"
    ));

    /**
     * These are the pages that keep the settings menu open.
     */
    private static final List<String> SETUP_MENU_SUB_VIEWS = Collections.unmodifiableList(Arrays.asList(
            "/content/settings/general/showGeneralSettingTabs.xhtml",
            "/content/adminusers/listAdminUsers.xhtml",
            "/content/adminusers/showAdminUser.xhtml",
            "/content/settings/ssp/listSspGroupConfigs.xhtml",
            "/content/settings/ssp/listSspTextPresets.xhtml",
            "/content/settings/ssp/showSspTextPreset.xhtml",
            "/content/settings/ssp/showSspGroupConfig.xhtml",
            "/content/settings/dalvavio_setup/showDalvavioSettingTabs.xhtml",
            "/content/settings/apple_setup/showAppleSettingTabs.xhtml",
            "/content/settings/google_setup/showGoogleSettingTabs.xhtml",
            "/content/settings/microsoft_setup/showMicrosoftSettingTabs.xhtml",
            "/content/settings/google_setup/showChromeSettingTabs.xhtml"
    ));

    @Inject
    private UserBean userBean;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private SystemProperties systemProperties;

    @Inject
    private DeviceService deviceService;

    @Inject
    private CustomerDAO customerDAO;

    @Inject
    private SessionParams params;

    @Inject
    private CustomerProvider customerProvider;

    /**
     * Callback for pre render view in the xhtml.
     * used to load customer data for the session.
     * @return {@code true}, if loading data was successful. false, otherwise.
     */
    public boolean preRenderView() {
        LOGGER.debug("preRenderView()");
        // The customer provider is initialised before it is read. A null customer after init makes
        // this callback report failure.
        this.customerProvider.init();
        return this.customerProvider.get() != null;
    }

    /**
     * Returns whether at least one platform is active for the current user.
     *
     * @return true - when any platform is active
     *         false - when no platform is active
     */
    public boolean getHasPlatformActive() {

        // Each predicate ignores its Void argument and only asks the user bean. The chain
        // short-circuits on the first active platform.
        Predicate<Void> isPlatformAndroidActive = v -> this.userBean.isPlatformAndroidActive();
        Predicate<Void> isPlatformIosActive = v -> this.userBean.isPlatformIosActive();
        Predicate<Void> isPlatformWindowsPhoneActive = v -> this.userBean.isPlatformWindowsPhoneActive();
        Predicate<Void> isPlatformWindowsDesktopActive = v -> this.userBean.isPlatformWindowsDesktopActive();
        Predicate<Void> isPlatformMacOsActive = v -> this.userBean.isPlatformMacOsActive();
        Predicate<Void> isPlatformChromeActive = v -> this.userBean.isPlatformChromeActive();

        // The argument is null because none of the predicates reads it.
        return isPlatformAndroidActive.or(isPlatformIosActive).or(isPlatformWindowsPhoneActive)
                .or(isPlatformWindowsDesktopActive).or(isPlatformMacOsActive).or(isPlatformChromeActive).test(null);
    }

    /**
     * Check if the current page is menu page itself showing sub - menu pages with pre - selected sub - menu entries.
     *
     * @return true if the current page is in {@link MenuBean#PROFILES_MENU_SUB_VIEWS_SHOW}
     */
    public boolean showPoliciesMenu() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        // The view id must match exactly, so a new policy page must be added to this list for the
        // menu to stay open.
        return PROFILES_MENU_SUB_VIEWS_SHOW.contains(viewId);
    }

    /**
     * Check if the current page is a menu entry of the task bundles menu.
     *
     * @return true if the current page is in task bundles menu.
     */
    public boolean showTaskBundlesMenu() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        // Any task bundle page opens the menu, whatever platform is stored in the session.
        return viewId.equals("/content/taskbundle/listTaskBundles.xhtml") ||
                viewId.equals("/content/taskbundle/android/showTaskBundle.xhtml") ||
                viewId.equals("/content/taskbundle/chrome/showTaskBundle.xhtml") ||
                viewId.equals("/content/taskbundle/ios/showTaskBundle.xhtml") ||
                viewId.equals("/content/taskbundle/macos/showTaskBundle.xhtml") ||
                viewId.equals("/content/taskbundle/windesktop/showTaskBundle.xhtml") ||
                viewId.equals("/content/taskbundle/transferTaskBundle.xhtml");
    }

    /**
     * Check if the current page is a menu entry of the applications menu.
     *
     * @return true if the current page is in applications menu.
     */
    public boolean showApplicationsMenu() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return APP_MENU_SUB_VIEWS.contains(viewId);
    }

    /**
     * Check if the current page is a menu entry of the app groups menu.
     *
     * @return true if the current page is in app groups menu.
     */
    public boolean showAppGroupsMenu() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/settings/appreputation/showAppReputation.xhtml")
                || viewId.equals("/content/settings/appreputation/showAppReputationList.xhtml")
                || viewId.equals("/content/settings/appreputation/showAppReputationImport.xhtml")
                || viewId.equals("/content/settings/appreputation/showAppReputationContainer.xhtml");
    }

    /**
     * Check if the current page is a menu entry of the settings menu.
     *
     * @return true if the current page is in settings menu.
     */
    public boolean showSetupMenu() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return SETUP_MENU_SUB_VIEWS.contains(viewId);
    }

    /**
     * Check if the Dashboard menu entry should be highlighted.
     *
     * @return true if the Dashboard menu entry should be highlighted, false otherwise.
     */
    public boolean highlightDashboard() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        // The customer detail page also highlights the dashboard entry.
        return viewId.equals("/content/index.xhtml") || viewId.equals("/content/mta/customer/showCustomer.xhtml");
    }

    /**
     * Check if the News menu entry should be highlighted.
     *
     * @return true if the News menu entry should be highlighted, false otherwise.
     */
    public boolean highlightNews() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/news/news.xhtml");
    }

    /**
     * Check if the Event History menu entry should be highlighted.
     *
     * @return true if the Event History menu entry should be highlighted, false otherwise.
     */
    public boolean highlightEventHistory() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/eventhistory/listEventHistories.xhtml");
    }

    /**
     * Check if the Reports menu entry should be highlighted.
     *
     * @return true if the Reports menu entry should be highlighted, false otherwise.
     */
    public boolean highlightReports() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/reports/listReports.xhtml");
    }

    /**
     * Check if the Tasks parent menu entry should be highlighted.
     *
     * @return true if the Tasks parent menu entry should be highlighted, false otherwise.
     */
    public boolean highlightTasks() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/taskview/taskview.xhtml")
                || viewId.equals("/content/taskview/showArchive.xhtml")
                || viewId.equals("/content/taskview/showHistory.xhtml");
    }

    /**
     * Check if the Devices menu entry should be highlighted.
     *
     * @return true if the Devices menu entry should be highlighted, false otherwise.
     */
    public boolean highlightDevices() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/devices/listDevices.xhtml") ||
                viewId.equals("/content/devices/showDevice/androidDevice.xhtml") ||
                viewId.equals("/content/devices/showDevice/chromeDevice.xhtml") ||
                viewId.equals("/content/devices/showDevice/iosDevice.xhtml") ||
                viewId.equals("/content/devices/showDevice/macOsDevice.xhtml") ||
                viewId.equals("/content/devices/showDevice/windowsMobileDevice.xhtml") ||
                viewId.equals("/content/devices/showDevice/windowsDesktopDevice.xhtml") ||
                viewId.equals("/content/devices/listAppleDepDevices.xhtml") ||
                viewId.equals("/content/devices/importDevices.xhtml");
    }

    /**
     * Check if the Device Groups menu entry should be highlighted.
     *
     * @return true if the Device Groups menu entry should be highlighted, false otherwise.
     */
    public boolean highlightDeviceGroups() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/devicegroups/listDeviceGroups.xhtml") || viewId.equals("/content/devicegroups/showDeviceGroup.xhtml");
    }

    /**
     * Check if the User parent menu entry should be highlighted.
     *
     * @return true if the User parent menu entry should be highlighted, false otherwise.
     */
    public boolean highlightUser() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return USER_MENU_SUB_VIEWS.contains(viewId);
    }

    /**
     * Check if the Compliance Rules menu entry should be highlighted.
     *
     * @return true if the Compliance Rules menu entry should be highlighted, false otherwise.
     */
    public boolean highlightComplianceRules() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/compliance/listComplianceCriteriaSets.xhtml")
                || viewId.equals("/content/compliance/showComplianceCriteriaSetContainer.xhtml");
    }

    /**
     * Check if the Android Policies or Transfer Policies or Uninstall Policies for Android menu entry
     * should be highlighted.
     *
     * @return true if the Android Profile menu entry should be highlighted, false otherwise.
     */
    public boolean highlightProfilesAndroid() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        // The uninstall page that skips profile selection is shared by Android and iOS. The
        // profile type stored in the session decides which platform's entry is highlighted.
        if("/content/profiles/uninstallProfileSkipProfileSelection.xhtml".equals(viewId) &&
                OsPlatform.android.equals(this.sessionInformation.getProfileType())){
            return true;
        }
        return PROFILES_ANDROID_MENU_SUB_VIEWS_HIGHLIGHT.contains(viewId);
    }

    /**
     * Check if the iOS Policies or Transfer Policies or Uninstall Policies for iOS menu entry should be highlighted.
     *
     * @return true if the iOS Profile menu entry should be highlighted, false otherwise.
     */
    public boolean highlightProfilesIos() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        // This is the same shared uninstall page. It is highlighted for iOS only when the session
        // profile type is iOS.
        if("/content/profiles/uninstallProfileSkipProfileSelection.xhtml".equals(viewId) &&
                OsPlatform.ios.equals(this.sessionInformation.getProfileType())){
            return true;
        }
        return PROFILES_IOS_MENU_SUB_VIEWS_HIGHLIGHT.contains(viewId);
    }

    /**
     * Check if the Policies for macOS menu entry should be highlighted.
     *
     * @return true if the macOS Policy menu entry should be highlighted, false otherwise.
     */
    public boolean highlightProfilesMacOs() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/profiles/macos/listPolicies.xhtml")
                || viewId.equals("/content/profiles/macos/showPolicyContainer.xhtml")
                || viewId.equals("/content/profiles/macos/assignPolicy.xhtml");
    }

    /**
     * Check if the Policies for Windows Phone or Transfer Policies for Windows Phone menu entry
     * should be highlighted.
     *
     * @return true if the Windows Phone Profile menu entry should be highlighted, false otherwise.
     */
    public boolean highlightProfilesWindowsPhone() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/profiles/winphone/listProfiles.xhtml")
                || viewId.equals("/content/profiles/winphone/showProfileContainer.xhtml")
                || viewId.equals("/content/profiles/winphone/transferProfile.xhtml");
    }

    /**
     * Check if the Policies for Windows Desktop or Transfer Policies for Windows Desktop menu entry
     * should be highlighted.
     *
     * @return true if the Windows Desktop Profile menu entry should be highlighted, false otherwise.
     */
    public boolean highlightProfilesWindowsDesktop() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/profiles/windesktop/listProfiles.xhtml")
                || viewId.equals("/content/profiles/windesktop/showProfileContainer.xhtml")
                || viewId.equals("/content/profiles/windesktop/transferProfile.xhtml");
    }

    /**
     * Check if the Policies for Chrome menu entry should be highlighted.
     *
     * @return true if the Chrome Policies menu entry should be highlighted, false otherwise.
     */
    public boolean highlightPoliciesChrome() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/profiles/chrome/listPolicies.xhtml")
                || viewId.equals("/content/profiles/chrome/security/showSecurityPolicyContainer.xhtml")
                || viewId.equals("/content/profiles/chrome/assignPolicy.xhtml");
    }

    /**
     * Check if the Android Task Bundles menu entry should be highlighted.
     *
     * @return true if the Android Task Bundles menu entry should be highlighted, false otherwise.
     */
    public boolean highlightTaskBundlesAndroid() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        // The task bundle list and transfer pages are shared by all platforms. The session
        // platform is checked first so that only one platform entry lights up.
        return sessionPlatformAndroid() && (viewId.equals("/content/taskbundle/listTaskBundles.xhtml") ||
                viewId.equals("/content/taskbundle/android/showTaskBundle.xhtml") ||
                viewId.equals("/content/taskbundle/transferTaskBundle.xhtml"));
    }

    /**
     * Check if the Chrome Task Bundles menu entry should be highlighted.
     *
     * @return true if the Chrome Task Bundles menu entry should be highlighted, false otherwise.
     */
    public boolean highlightTaskBundlesChrome() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return sessionPlatformChrome() && (viewId.equals("/content/taskbundle/listTaskBundles.xhtml") ||
                viewId.equals("/content/taskbundle/chrome/showTaskBundle.xhtml") ||
                viewId.equals("/content/taskbundle/transferTaskBundle.xhtml"));
    }

    /**
     * Check if the iOS Task Bundles menu entry should be highlighted.
     *
     * @return true if the iOS Task Bundles menu entry should be highlighted, false otherwise.
     */
    public boolean highlightTaskBundlesIos() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return sessionPlatformIos() && (viewId.equals("/content/taskbundle/listTaskBundles.xhtml") ||
                viewId.equals("/content/taskbundle/ios/showTaskBundle.xhtml") ||
                viewId.equals("/content/taskbundle/transferTaskBundle.xhtml"));
    }

    /**
     * Check if the macOS Task Bundles menu entry should be highlighted.
     *
     * @return true if the macOS Task Bundles menu entry should be highlighted, false otherwise.
     */
    public boolean highlightTaskBundlesMacOs() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return sessionPlatformMacOs() && (viewId.equals("/content/taskbundle/listTaskBundles.xhtml") ||
                viewId.equals("/content/taskbundle/macos/showTaskBundle.xhtml") ||
                viewId.equals("/content/taskbundle/transferTaskBundle.xhtml"));
    }

    /**
     * Check if the Windows Desktop Task Bundles menu entry should be highlighted.
     *
     * @return true if the Windows Desktop Task Bundles menu entry should be highlighted, false otherwise.
     */
    public boolean highlightTaskBundlesWindowsDesktop() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return sessionPlatformWindowsDesktop() && (viewId.equals("/content/taskbundle/listTaskBundles.xhtml") ||
                viewId.equals("/content/taskbundle/windesktop/showTaskBundle.xhtml") ||
                viewId.equals("/content/taskbundle/transferTaskBundle.xhtml"));
    }

    /**
     * Check if the Applications for Android menu entry should be highlighted.
     *
     * @return true if the Applications for Android menu entry should be highlighted, false otherwise.
     */
    public boolean highlightApplicationsAndroid() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        // The application pages are shared by all platforms. The session platform decides which
        // entry is highlighted. Android additionally covers the Android for Work app pages.
        return sessionPlatformAndroid() && (viewId.equals("/content/appmanagement/showAppContainer.xhtml") ||
                viewId.equals("/content/appmanagement/listApplications.xhtml") ||
                viewId.equals("/content/appmanagement/installApp.xhtml") ||
                viewId.equals("/content/appmanagement/uninstallApp.xhtml") ||
                viewId.equals("/content/appmanagement/listApprovedAfwApplications.xhtml") ||
                viewId.equals("/content/appmanagement/showApprovedApp.xhtml") ||
                viewId.equals("/content/appmanagement/uninstallAfwApp.xhtml"));
    }

    /**
     * Check if the Applications for iOS menu entry should be highlighted.
     *
     * @return true if the Applications for iOS menu entry should be highlighted, false otherwise.
     */
    public boolean highlightApplicationsIos() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return sessionPlatformIos() && (viewId.equals("/content/appmanagement/showAppContainer.xhtml") ||
                viewId.equals("/content/appmanagement/listApplications.xhtml") ||
                viewId.equals("/content/appmanagement/installApp.xhtml") ||
                viewId.equals("/content/appmanagement/uninstallApp.xhtml"));
    }

    /**
     * Check if the Applications for MacOS menu entry should be highlighted.
     *
     * @return true if the Applications for MacOS menu entry should be highlighted, false otherwise.
     */
    public boolean highlightApplicationsMacOs() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        // macOS additionally covers its own app file page.
        return sessionPlatformMacOs() && (viewId.equals("/content/appmanagement/showAppContainer.xhtml") ||
                viewId.equals("/content/appmanagement/listApplications.xhtml") ||
                viewId.equals("/content/appmanagement/installApp.xhtml") ||
                viewId.equals("/content/appmanagement/uninstallApp.xhtml") ||
                viewId.equals("/content/appmanagement/macos/showMacOsAppFile.xhtml"));
    }

    /**
     * Check if the Applications for Windows Phone menu entry should be highlighted.
     *
     * @return true if the Applications for Windows Phone menu entry should be highlighted, false otherwise.
     */
    public boolean highlightApplicationsWindowsPhone() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return sessionPlatformWindowsPhone() && (viewId.equals("/content/appmanagement/showAppContainer.xhtml") ||
                viewId.equals("/content/appmanagement/listApplications.xhtml") ||
                viewId.equals("/content/appmanagement/installApp.xhtml") ||
                viewId.equals("/content/appmanagement/uninstallApp.xhtml"));
    }

    /**
     * Check if the Applications for Windows Desktop menu entry should be highlighted.
     *
     * @return true if the Applications for Windows Desktop menu entry should be highlighted, false otherwise.
     */
    public boolean highlightApplicationsWindowsDesktop() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return sessionPlatformWindowsDesktop() && (viewId.equals("/content/appmanagement/showAppContainer.xhtml") ||
                viewId.equals("/content/appmanagement/listApplications.xhtml") ||
                viewId.equals("/content/appmanagement/installApp.xhtml") ||
                viewId.equals("/content/appmanagement/uninstallApp.xhtml"));
    }

    /**
     * Check if the General System Settings menu entry should be highlighted.
     *
     * @return true if the General System Settings menu entry should be highlighted, false otherwise.
     */
    public boolean highlightSystemGeneral() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/settings/general/showGeneralSettingTabs.xhtml");
    }

    /**
     * Check if the Admins menu entry should be highlighted.
     *
     * @return true if the Admins menu entry should be highlighted, false otherwise.
     */
    public boolean highlightSystemAdministrators() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/adminusers/listAdminUsers.xhtml") ||
                viewId.equals("/content/adminusers/showAdminUser.xhtml");
    }

    /**
     * Check if the SSP menu entry should be highlighted.
     *
     * @return true if the SSP menu entry should be highlighted, false otherwise.
     */
    public boolean highlightSystemSSP() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/settings/ssp/listSspGroupConfigs.xhtml") ||
                viewId.equals("/content/settings/ssp/listSspTextPresets.xhtml") ||
                viewId.equals("/content/settings/ssp/showSspTextPreset.xhtml") ||
                viewId.equals("/content/settings/ssp/showSspGroupConfig.xhtml");
    }

    /**
     * Check if the iOS Platform Setup menu entry should be highlighted.
     *
     * @return true if the iOS Platform Setup menu entry should be highlighted, false otherwise.
     */
    public boolean highlightIosSetup() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/settings/apple_setup/showAppleSettingTabs.xhtml");
    }

    /**
     * Check if the Windows Platform Setup menu entry should be highlighted.
     *
     * @return true if the Windows Platform Setup menu entry should be highlighted, false otherwise.
     */
    public boolean highlightMicrosoftSetup() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/settings/microsoft_setup/showMicrosoftSettingTabs.xhtml");
    }

    /**
     * Check if the Android Platform Setup menu entry should be highlighted.
     *
     * @return true if the Android Platform Setup menu entry should be highlighted, false otherwise.
     */
    public boolean highlightGoogleSetup() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/settings/google_setup/showGoogleSettingTabs.xhtml");
    }

    /**
     * Check if the Chrome Platform Setup menu entry should be highlighted.
     *
     * @return true if the Chrome Platform Setup menu entry should be highlighted, false otherwise.
     */
    public boolean highlightChromeSetup() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/settings/google_setup/showChromeSettingTabs.xhtml");
    }

    /**
     * Check if the Dalvavio System Setup menu entry should be highlighted.
     *
     * @return true if the Dalvavio System Setup menu entry should be highlighted, false otherwise.
     */
    public boolean highlightDalvavioSetup() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/settings/dalvavio_setup/showDalvavioSettingTabs.xhtml");
    }

    /**
     * Check if the About menu entry should be highlighted.
     *
     * @return true if the About menu entry should be highlighted, false otherwise.
     */
    public boolean highlightAbout() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/about.xhtml");
    }

    /**
     * Check if the System Health menu entry should be highlighted.
     *
     * @return true if the System Health menu entry should be highlighted, false otherwise.
     */
    public boolean highlightHealth() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/health/showHealth.xhtml");
    }

    /**
     * Check if the Managed Documents menu entry should be highlighted.
     *
     * @return true if the Managed Documents menu entry should be highlighted, false otherwise.
     */
    public boolean highlightManagedDocuments() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/manageddocuments/listManagedDocuments.xhtml") ||
                viewId.equals("/content/manageddocuments/showManagedDocument.xhtml");
    }

    /**
     * Check if the Audit Log menu entry should be highlighted.
     *
     * @return true if the Audit Log menu entry should be highlighted, false otherwise.
     */
    public boolean highlightAuditLog() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/audit/showAuditLog.xhtml");
    }

    /**
     * Check if the App Groups for Android menu entry should be highlighted.
     *
     * @return true if the App Groups for Android menu entry should be highlighted, false otherwise.
     */
    public boolean highlightAppGroupsAndroid() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        // The app group pages are shared by all platforms. Only the session platform picks the
        // highlighted entry.
        return sessionPlatformAndroid() && (viewId.equals("/content/settings/appreputation/showAppReputation.xhtml") ||
                viewId.equals("/content/settings/appreputation/showAppReputationContainer.xhtml") ||
                viewId.equals("/content/settings/appreputation/showAppReputationImport.xhtml") ||
                viewId.equals("/content/settings/appreputation/showAppReputationList.xhtml"));
    }

    /**
     * Check if the App Groups for Chrome menu entry should be highlighted.
     *
     * @return true if the App Groups for Chrome menu entry should be highlighted, false otherwise.
     */
    public boolean highlightAppGroupsChrome() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return sessionPlatformChrome() && (viewId.equals("/content/settings/appreputation/showAppReputation.xhtml") ||
                viewId.equals("/content/settings/appreputation/showAppReputationContainer.xhtml") ||
                viewId.equals("/content/settings/appreputation/showAppReputationImport.xhtml") ||
                viewId.equals("/content/settings/appreputation/showAppReputationList.xhtml"));
    }

    /**
     * Check if the App Groups for iOS menu entry should be highlighted.
     *
     * @return true if the App Groups for iOS menu entry should be highlighted, false otherwise.
     */
    public boolean highlightAppGroupsIos() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return sessionPlatformIos() && (viewId.equals("/content/settings/appreputation/showAppReputation.xhtml") ||
                viewId.equals("/content/settings/appreputation/showAppReputationContainer.xhtml") ||
                viewId.equals("/content/settings/appreputation/showAppReputationImport.xhtml") ||
                viewId.equals("/content/settings/appreputation/showAppReputationList.xhtml"));
    }

    /**
     * Check if the App Groups for macOS menu entry should be highlighted.
     *
     * @return true if the App Groups for macOS menu entry should be highlighted, false otherwise.
     */
    public boolean highlightAppGroupsMacOs() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return sessionPlatformMacOs() && (viewId.equals("/content/settings/appreputation/showAppReputation.xhtml") ||
                viewId.equals("/content/settings/appreputation/showAppReputationContainer.xhtml") ||
                viewId.equals("/content/settings/appreputation/showAppReputationImport.xhtml") ||
                viewId.equals("/content/settings/appreputation/showAppReputationList.xhtml"));
    }

    /**
     * Check if the App Groups for Windows Phone menu entry should be highlighted.
     *
     * @return true if the App Groups for Windows Phone menu entry should be highlighted, false otherwise.
     */
    public boolean highlightAppGroupsWindowsPhone() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return sessionPlatformWindowsPhone() && (viewId.equals("/content/settings/appreputation/showAppReputation.xhtml") ||
                viewId.equals("/content/settings/appreputation/showAppReputationContainer.xhtml") ||
                viewId.equals("/content/settings/appreputation/showAppReputationImport.xhtml") ||
                viewId.equals("/content/settings/appreputation/showAppReputationList.xhtml"));
    }

    /**
     * Check if the App Groups for Windows Desktop menu entry should be highlighted.
     *
     * @return true if the App Groups for Windows Desktop menu entry should be highlighted, false otherwise.
     */
    public boolean highlightAppGroupsWindowsDesktop() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return sessionPlatformWindowsDesktop() && (viewId.equals("/content/settings/appreputation/showAppReputation.xhtml") ||
                viewId.equals("/content/settings/appreputation/showAppReputationContainer.xhtml") ||
                viewId.equals("/content/settings/appreputation/showAppReputationImport.xhtml") ||
                viewId.equals("/content/settings/appreputation/showAppReputationList.xhtml"));
    }

    /**
     * Check if the Azure MAM menu entry should be highlighted.
     *
     * @return true if the Azure MAM menu entry should be highlighted, false otherwise.
     */
    public boolean highlightAzureMam() {
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        return viewId.equals("/content/azure/mam/listMamPolicies.xhtml")
                || viewId.equals("/content/azure/mam/android/showPolicy.xhtml")
                || viewId.equals("/content/azure/mam/ios/showPolicy.xhtml");
    }

    /**
     * Navigates to General System Settings
     */
    public String navigateToSettingsGeneral() {
        return "/content/settings/general/showGeneralSettingTabs.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to SSP
     */
    public String navigateToSettingsSsp() {
        return "/content/settings/ssp/listSspGroupConfigs.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to Dalvavio Server Platform Setup
     */
    public String navigateToSettingsSystem() {
        return "/content/settings/dalvavio_setup/showDalvavioSettingTabs.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to iOS Platform Setup
     */
    public String navigateToSettingsIosSetup() {
        return "/content/settings/apple_setup/showAppleSettingTabs.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to Android Platform Setup (same page as the Google Play Setup)
     */
    public String navigateToSettingsAndroidSetup() {
        // The Android setup and the Google Play setup share one page, so both methods return the
        // same view.
        return "/content/settings/google_setup/showGoogleSettingTabs.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to Google Play Setup
     */
    public String navigateToSettingsGoogleSetup() {
        return "/content/settings/google_setup/showGoogleSettingTabs.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to Chrome Setup
     */
    public String navigateToSettingsChromeSetup() {
        return "/content/settings/google_setup/showChromeSettingTabs.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to Windows Platform Setup
     */
    public String navigateToSettingsMicrosoftSetup() {
        return "/content/settings/microsoft_setup/showMicrosoftSettingTabs.xhtml?faces-redirect=true";
    }

    public String navigateToSettingsDalvavioSetupInMigrationTab() {
        // This opens the Dalvavio setup directly on its EXPORT tab.
        return navigateToSettings(DalvavioSetupTabsBean.DalvavioSetupTabs.EXPORT);
    }

    public String navigateToSettings(TabCalculator.TabCalculatorEnum tab) {
        // This builds the view id plus a redirect flag plus a tab parameter. For example, a tab
        // with view id "/x.xhtml" and URL parameter "apns" gives
        // "/x.xhtml?faces-redirect=true&tab=apns".
        return tab.getViewId() + "?faces-redirect=true&tab=" + tab.getUrlParam();
    }

    /**
     * Navigates to the corresponding component of an event history.
     *
     * @param eventHistory The event history
     * @return The page to navigate to
     */
    public String navigateByEventHistory(EventHistory eventHistory) {

        // Event types not listed below leave the home page as the target.
        String page = navigateToHome();

        switch (eventHistory.getType()) {
            case CUSTOMER_NO_APNS_CERTIFICATE:
            case CUSTOMER_RENEW_APNS_CERTIFICATE:
            case CUSTOMER_APNS_EXPIRED:
            case CUSTOMER_APNS_RENEWED:
            case CUSTOMER_APNS_REVOKED:
                // Every APNS-related event leads to the same APNS tab of the Apple setup.
                page = navigateToSettings(AppleSetupTabsBean.AppleSetupTabs.APNS);
                break;
            case CUSTOMER_RENEW_SMC_LICENSE:
                page = navigateToSettings(DalvavioSetupTabsBean.DalvavioSetupTabs.LICENSE);
                break;
            case CUSTOMER_RENEW_APPLE_DEP_TOKEN:
            case CUSTOMER_DEP_REQUIRES_ACCEPTING_TERMS_OF_USE:
                page = navigateToSettings(AppleSetupTabsBean.AppleSetupTabs.DEP);
                break;
            case CUSTOMER_RENEW_APPLE_VPP_TOKEN:
                page = navigateToSettings(AppleSetupTabsBean.AppleSetupTabs.VPP);
                break;
            case CUSTOMER_RENEW_KNOX_LICENSE:
                page = navigateToSettings(AndroidSetupTabsBean.AndroidSetupTabs.KNOX);
                break;
            case CUSTOMER_RENEW_SSL_SERVER_CERT:
                page = navigateToSettings(DalvavioSetupTabsBean.DalvavioSetupTabs.SSL_CERTITFICATES);
                break;
            case CUSTOMER_AFW_ENTERPRISE_NOT_ENROLLED:
                page = navigateToSettings(AndroidSetupTabsBean.AndroidSetupTabs.AFW);
                break;
            case PROFILE_RENEW_INSTALLED_CERTIFICATE:
                // Both profile-related events go through navigateToManagedObject, which inspects
                // the concrete event history class.
                page = navigateToManagedObject(eventHistory);
                break;
            case PLACEHOLDER_MISSING:
                page = navigateToManagedObject(eventHistory);
                break;
            default: break;
        }

        return page;
    }

    public String navigateToManagedObject(EventHistory eventHistory) {

        // Home is the fallback when the event is neither of the two handled kinds or carries no
        // profile.
        String page = navigateToHome();

        if (eventHistory instanceof ProfileCertExpirationEventHistory) {
            ProfileCertExpirationEventHistory certExpirationEventHistory = (ProfileCertExpirationEventHistory) eventHistory;
            if (certExpirationEventHistory.getProfile() != null) {
                page = this.navigateToManagedObject(certExpirationEventHistory.getProfile());
            }
        }
        else if (eventHistory instanceof PlaceholderMissingEventHistory) {
            PlaceholderMissingEventHistory missingEventHistory = (PlaceholderMissingEventHistory) eventHistory;
            if (missingEventHistory.getProfile() != null) {
                page = this.navigateToManagedObject(missingEventHistory.getProfile());
            }
        }

        return page;
    }

    public String navigateToManagedObject(ManagedObject managedObject) {

        String page = navigateToHome();
        // Both flags are reset before the type checks, so the target container opens read-only and
        // not as a new object. An unrecognised object type still resets them and then returns the
        // home page.
        params.addRequestParameter("smc_param_editMode", "0");
        params.addRequestParameter("smc_param_createNew", "0");

        if (managedObject instanceof AndroidProfile) {
            AndroidProfile profile = (AndroidProfile) managedObject;
            // The profile type goes into the request and the id into the session. The Android
            // container pages read both, so both must be set before redirecting.
            params.addRequestParameter("smc_param_androidProfileType", profile.getAndroidProfileType().name());
            sessionInformation.setAndroidProfileId(profile.getManagedObjectId());

            // The checks compare exact profile types. Any Android type not listed falls to the
            // generic container page in the final else.
            if (AndroidProfileType.SMSEC_CONFIGURATION.equals(profile.getAndroidProfileType())) {
                page = "/content/profiles/android/smsec/showSmSecProfileContainer.xhtml?faces-redirect=true";
            }
            else if (AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(profile.getAndroidProfileType())) {
                page = "/content/profiles/android/sophoscontainer/showDalvavioContainerProfileContainer.xhtml?faces-redirect=true";
            }
            else if (AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(profile.getAndroidProfileType())) {
                page = "/content/profiles/android/afw/showAndroidForWorkContainer.xhtml?faces-redirect=true";
            }
            else if (AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(profile.getAndroidProfileType())) {
                page = "/content/profiles/android/afwdo/showAndroidForWorkDeviceOwnerContainer.xhtml?faces-redirect=true";
            }
            else if (AndroidProfileType.CONTAINER_CONFIGURATION.equals(profile.getAndroidProfileType())) {
                // CONTAINER_CONFIGURATION opens the Knox container page.
                page = "/content/profiles/android/showProfileContainerKnox.xhtml?faces-redirect=true";
            }
            else {
                page = "/content/profiles/android/showProfileContainer.xhtml?faces-redirect=true";
            }
        }
        else if (managedObject instanceof IosProfile) {

            IosProfile profile = (IosProfile) managedObject;
            params.addRequestParameter("smc_param_iosProfileType", profile.getIosProfileType().name());
            // The iOS profile id is stored even when none of the branches below matches. In that
            // case the home page is still returned.
            sessionInformation.setIosProfileId(profile.getManagedObjectId());

            if (IosProfileType.configuration.equals(profile.getIosProfileType())) {
                page = "/content/profiles/ios/showProfileContainer.xhtml?faces-redirect=true";
            }
            else if (IosProfileType.importedConfiguration.equals(profile.getIosProfileType()) ||
                     IosProfileType.provisioning.equals(profile.getIosProfileType())) {
                page = "/content/profiles/ios/showImportProfile.xhtml?faces-redirect=true";
            }
            else if (IosProfileType.dalvavioContainerConfiguration.equals(profile.getIosProfileType())) {
                page = "/content/profiles/ios/sophoscontainer/showDalvavioContainerProfileContainer.xhtml?faces-redirect=true";
            }
            else if (IosProfileType.smsec.equals(profile.getIosProfileType())) {
                page = "/content/profiles/ios/smsec/showSmSecProfileContainer.xhtml?faces-redirect=true";
            }
        }
        else if (managedObject instanceof WindowsPhoneProfile) {
            sessionInformation.setWinPhoneProfileId(managedObject.getManagedObjectId());
            page = "/content/profiles/winphone/showProfileContainer.xhtml?faces-redirect=true";
        }
        else if (managedObject instanceof WindowsDesktopProfile) {
            sessionInformation.setWinDesktopProfileId(managedObject.getManagedObjectId());
            page = "/content/profiles/windesktop/showProfileContainer.xhtml?faces-redirect=true";
        }
        else if (managedObject instanceof MacOsPolicy) {
            sessionInformation.setMacOsPolicyId(managedObject.getManagedObjectId());
            // macOS and Chrome policies also need their policy type in the session, because a
            // single container page serves all their types.
            sessionInformation.setMacOsPolicyType(((MacOsPolicy)managedObject).getMacOsPolicyType());
            page = "/content/profiles/macos/showPolicyContainer.xhtml?faces-redirect=true";
        }
        else if (managedObject instanceof ChromePolicy) {
            sessionInformation.setChromePolicyId(managedObject.getManagedObjectId());
            sessionInformation.setChromePolicyType(((ChromePolicy)managedObject).getChromePolicyType());
            page = "/content/profiles/chrome/security/showSecurityPolicyContainer.xhtml?faces-redirect=true";
        }

        return page;
    }

    /**
     * Navigates to the Device Groups page
     */
    public String navigateToDeviceGroups() {
        return "/content/devicegroups/listDeviceGroups.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Devices page
     */
    public String navigateToDevices() {
        return "/content/devices/listDevices.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the iOS Policies page
     */
    public String navigateToIosProfiles() {
        return "/content/profiles/ios/listProfiles.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the macOS Policies page
     */
    public String navigateToMacOsProfiles() {
        return "/content/profiles/macos/listPolicies.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Android Policies page
     */
    public String navigateToAndroidProfiles() {
        return "/content/profiles/android/listProfiles.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Windows Phone Policies page
     */
    public String navigateToWinPhoneProfiles() {
        return "/content/profiles/winphone/listProfiles.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Windows Desktop Policies page
     */
    public String navigateToWinDesktopProfiles() {
        return "/content/profiles/windesktop/listProfiles.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Chrome Policies page
     */
    public String navigateToChromePolicies() {
        return "/content/profiles/chrome/listPolicies.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the News page
     */
    public String navigateToNews() {
        return "/content/news/news.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Event History page
     */
    public String navigateToEventHistory() {
        return "/content/eventhistory/listEventHistories.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the correspondent management console home page.
     *
     * @return The default page for the user.
     */
    public String navigateToHome() {
        return "/content/index.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the correspondent device.
     *
     * @param eventHistory The event history
     * @param edit         True for editing mode, False otherwise.
     * @return The device page to navigate to.
     */
    public String navigateToDevice(EventHistory eventHistory, Boolean edit) {

        // A tab is set only for the event types listed below. For any other type it stays null,
        // and navigateToDevice then adds no tab parameter.
        String tab = null;

        switch (eventHistory.getType()) {
            case DEVICE_WIPED:
            case DEVICE_LOCATED:
            case DEVICE_LOCKED:
            case DEVICE_PW_RESET:
            case DEVICE_TASK_SUCCEEDED:
            case DEVICE_TASK_CANCELLED:
            case DEVICE_TASK_SKIPPED:
            case DEVICE_TASK_FAILED:
                tab = "task";
                break;
            case DEVICE_COMPLIANCE_VIOLATION_DETECTED:
                tab = "compliance";
                break;
            case SMSEC_THREAT_DETECTED:
            case SMSEC_THREAT_CLEANED_UP:
            case SMSEC_LOW_REP_APP_DETECTED:
            case SMSEC_LOW_REP_APP_CLEANED_UP:
            case SMSEC_PUA_DETECTED:
            case SMSEC_PUA_CLEANED_UP:
            case SMSEC_WEB_CONTROL_VIOLATION:
                tab = "scanResultTab";
                break;
            case DEVICE_RENEW_INSTALLED_CERTIFICATE:
            	tab = "installedCertificatesTab";
            	break;
            default:
                // No action necessary
                break;
        }

        // The device id is taken from the event's device, so this path needs an event history that
        // carries a device.
        return this.navigateToDevice(eventHistory.getDevice().getDeviceId(), edit, tab);
    }

    public String navigateToDevice(Long deviceId, Boolean edit, String tab) {
        try {
            // The three boolean arguments are passed through unchanged to the device service. The
            // device is loaded only to choose the platform-specific detail page.
            Device selectedDevice = this.deviceService.get(deviceId, false, false, false);
            RequestUrlBuilder rub;
            // The detail page depends on the device's OS platform. Platforms not matched below,
            // Android included, use the Android device page.
            OsPlatform osPlatform = selectedDevice.getOs().getPlatform();
            if(OsPlatform.windowsphone.equals(osPlatform)) {
                rub = new RequestUrlBuilder("/content/devices/showDevice/windowsMobileDevice.xhtml");
            }
            else if (OsPlatform.windowsdesktop.equals(osPlatform)) {
                rub = new RequestUrlBuilder("/content/devices/showDevice/windowsDesktopDevice.xhtml");
            }
            else if (OsPlatform.ios.equals(osPlatform)) {
                rub = new RequestUrlBuilder("/content/devices/showDevice/iosDevice.xhtml");
            }
            else if (OsPlatform.macos.equals(osPlatform)) {
                rub = new RequestUrlBuilder("/content/devices/showDevice/macOsDevice.xhtml");
            }
            else if (OsPlatform.chrome.equals(osPlatform)) {
                rub = new RequestUrlBuilder("/content/devices/showDevice/chromeDevice.xhtml");
            }
            else {
                rub = new RequestUrlBuilder("/content/devices/showDevice/androidDevice.xhtml");
            }
            // A Boolean null counts as not editing. The comparison unboxes only after the null
            // check, so a null flag cannot throw.
            if(edit != null && edit) {
                rub.addParameter("edit", "true");
            }
            // An empty or null tab adds no parameter, and the page then opens on its default tab.
            if(StringUtils.isNotEmpty(tab)) {
                rub.addParameter("tab", tab);
            }
            // Parameters are added in the order edit, tab, id, faces-redirect. For example, device
            // 42 on the compliance tab, not editing, gives the device page with
            // tab=compliance&id=42&faces-redirect=true.
            rub.addParameter("id", String.valueOf(deviceId));
            rub.addParameter("faces-redirect", "true");

            return rub.buildUrl();

        } catch (ObjectNotFoundException e) {
            // The device can disappear between listing and clicking. The missing device is logged
            // at debug level only, and the user sees a global error message instead.
            LOGGER.debug("Device not found, maybe it was deleted in the meantime");
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            // An empty outcome is returned instead of a device page.
            return "";
        }
    }

    /**
     * Navigates to the correspondent user.
     *
     * @return The user page to navigate to.
     */
    public String navigateToUser() {

        // The user management mode is a per-customer property. Only "internal", "cloud" and
        // "azure" are matched below. Any other value, including null when the property is unset,
        // falls through to the external user page.
        String managementMode = this.customerDAO
                .getCustomerPropertyValue(this.sessionInformation.getCurrentCustomerId(), "general.usermanagement.mode");
        // Every parameter of the current request is copied into the session parameters first, so
        // the user page gets whatever identifies the selected user from the calling page. The next
        // two lines then override the edit and create flags.
        this.params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        // The edit flag is read back from the parameters just copied and stored again as an
        // explicit request parameter. Whatever edit mode the caller sent is kept, rather than
        // being forced to "0" as in navigateToManagedObject.
        this.params.addRequestParameter("smc_param_editMode", this.params.getAsStringParam("smc_param_editMode"));
        // The user page is always opened for an existing user, never in create mode.
        this.params.addRequestParameter("smc_param_createNew", "0");

        if ("internal".equals(managementMode)) {
            return "/content/internalusers/showInternalUser.xhtml?faces-redirect=true";
        }
        else if ("cloud".equals(managementMode)) {
            return "/content/clouduser/showCloudUser.xhtml?faces-redirect=true";
        }
        else if ("azure".equals(managementMode)) {
            return "/content/azure/users/showAzureUser.xhtml?faces-redirect=true";
        }

        return "/content/externalusers/showExternalUser.xhtml?faces-redirect=true";
    }

    /**
     * Estimates which page the user should be redirected to after logging in.
     */
    public String estimateHomeRedirection() {

        // The branches are checked in order and the first match wins, so moving a branch changes
        // the landing page for users who hold several rights. This first check lets an MTA in its
        // own account with customer management rights stay on the current page without a redirect.
        if (SecurityUtilities.hasUserSufficientRights("CUSTOMER_MANAGEMENT") && isMtaInMtaAccount()) {
            return "";
        }

        // Dashboard users outside the MTA account also stay put. An MTA in its own account is
        // excluded here, matching checkShowMenuHome, so it falls through to the later branches.
        if (SecurityUtilities.hasUserSufficientRights("DASHBOARD_USAGE") && !isMtaInMtaAccount()) {
            return "";
        }
        else if (SecurityUtilities.hasUserSufficientRights("REPORTS_BROWSE")) {
            // Every branch from here on redirects as a side effect through
            // Utilities.navigateToPage. The method itself still always returns an empty outcome.
            Utilities.navigateToPage("/content/reports/listReports.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("NEWS_BROWSE") && isMtaInMtaAccount()) {
            // News is offered only inside the MTA account, the same rule as checkShowMenuNews.
            Utilities.navigateToPage("/content/news/news.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("TRANSITION_BROWSE") && !isMtaInMtaAccount()) {
            // Task view and device list are hidden for an MTA in its own account, the same rules
            // as the matching menu checks.
            Utilities.navigateToPage("/content/taskview/taskview.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("DEVICE_BROWSE") && !isMtaInMtaAccount()) {
            Utilities.navigateToPage("/content/devices/listDevices.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("DEVICEGROUP_BROWSE")) {
            Utilities.navigateToPage("/content/devicegroups/listDeviceGroups.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("INTERNAL_USER_BROWSE") && isInternalUserAvailable()) {
            // Internal and cloud users share the INTERNAL_USER_BROWSE right. The availability
            // checks already exclude an MTA in its own account.
            Utilities.navigateToPage("/content/internalusers/listInternalUsers.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("INTERNAL_USER_BROWSE") && isCloudUserAvailable()) {
            Utilities.navigateToPage("/content/clouduser/listCloudUser.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("EXTERNAL_USER_BROWSE") && isExternalUserAvailable()) {
            Utilities.navigateToPage("/content/externalusers/listExternalUsers.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("AZURE_USER_BROWSE") && isAzureUserAvailable()) {
            Utilities.navigateToPage("/content/azure/users/listAzureUsers.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_BROWSE") && isPlatformAndroidActive()) {
            Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("CHROME_POLICY_BROWSE") && isPlatformChromeActive()) {
            Utilities.navigateToPage("/content/profiles/chrome/listPolicies.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("IPHONE_PROFILE_BROWSE") && isPlatformIosActive()) {
            Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("MACOS_PROFILE_BROWSE") && isPlatformMacOsActive()) {
            Utilities.navigateToPage("/content/profiles/macos/listPolicies.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("WINDOWS_PHONE_PROFILE_BROWSE") && isPlatformWindowsPhoneActive()) {
            Utilities.navigateToPage("/content/profiles/winphone/listProfiles.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("WINDOWS_DESKTOP_PROFILE_BROWSE") && isPlatformWindowsDesktopActive()) {
            Utilities.navigateToPage("/content/profiles/windesktop/listProfiles.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("TASKBUNDLE_BROWSE") && isPlatformAndroidActive()) {
            sessionInformation.setPlatform(OsPlatform.android);
            Utilities.navigateToPage("/content/taskbundle/listTaskBundles.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("TASKBUNDLE_BROWSE") && isPlatformChromeActive()) {
            sessionInformation.setPlatform(OsPlatform.chrome);
            Utilities.navigateToPage("/content/taskbundle/listTaskBundles.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("TASKBUNDLE_BROWSE") && isPlatformIosActive()) {
            sessionInformation.setPlatform(OsPlatform.ios);
            Utilities.navigateToPage("/content/taskbundle/listTaskBundles.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("TASKBUNDLE_BROWSE") && isPlatformMacOsActive()) {
            sessionInformation.setPlatform(OsPlatform.macos);
            Utilities.navigateToPage("/content/taskbundle/listTaskBundles.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("TASKBUNDLE_BROWSE") && isPlatformWindowsDesktopActive()) {
            sessionInformation.setPlatform(OsPlatform.windowsdesktop);
            Utilities.navigateToPage("/content/taskbundle/listTaskBundles.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("SOFTWARE_BROWSE") && isPlatformAndroidActive()) {
            sessionInformation.setPlatform(OsPlatform.android);
            Utilities.navigateToPage("/content/appmanagement/listApplications.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("SOFTWARE_BROWSE") && isPlatformIosActive()) {
            sessionInformation.setPlatform(OsPlatform.ios);
            Utilities.navigateToPage("/content/appmanagement/listApplications.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("SOFTWARE_BROWSE") && isPlatformMacOsActive()) {
            sessionInformation.setPlatform(OsPlatform.macos);
            Utilities.navigateToPage("/content/appmanagement/listApplications.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("SOFTWARE_BROWSE") && isPlatformWindowsPhoneActive()) {
            sessionInformation.setPlatform(OsPlatform.windowsphone);
            Utilities.navigateToPage("/content/appmanagement/listApplications.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("MANAGED_DOCUMENTS_BROWSE") && isDalvavioContainerAvailable() && !isMtaInMtaAccount()) {
            Utilities.navigateToPage("/content/manageddocuments/listManagedDocuments.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("COMPLIANCECRITERIASET_BROWSE")) {
            Utilities.navigateToPage("/content/compliance/listComplianceCriteriaSets.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("APP_GROUPS_BROWSE") && isPlatformAndroidActive()) {
            sessionInformation.setPlatform(OsPlatform.android);
            Utilities.navigateToPage("/content/settings/appreputation/showAppReputationList.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("APP_GROUPS_BROWSE") && isPlatformIosActive()) {
            sessionInformation.setPlatform(OsPlatform.ios);
            Utilities.navigateToPage("/content/settings/appreputation/showAppReputationList.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("APP_GROUPS_BROWSE") && isPlatformMacOsActive()) {
            sessionInformation.setPlatform(OsPlatform.macos);
            Utilities.navigateToPage("/content/settings/appreputation/showAppReputationList.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("APP_GROUPS_BROWSE") && isPlatformWindowsDesktopActive()) {
            sessionInformation.setPlatform(OsPlatform.windowsdesktop);
            Utilities.navigateToPage("/content/settings/appreputation/showAppReputationList.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("APP_GROUPS_BROWSE") && isPlatformWindowsPhoneActive()) {
            sessionInformation.setPlatform(OsPlatform.windowsphone);
            Utilities.navigateToPage("/content/settings/appreputation/showAppReputationList.xhtml");
        }
        else if (SecurityUtilities.hasUserSufficientRights("APP_GROUPS_BROWSE") && isPlatformChromeActive()) {
            sessionInformation.setPlatform(OsPlatform.chrome);
            Utilities.navigateToPage("/content/settings/appreputation/showAppReputationList.xhtml");
        }
        else {
            Utilities.navigateToPage("/content/settings/general/showGeneralSettingTabs.xhtml");
        }

        // Navigation has already been triggered by the branch taken, so an empty outcome is
        // returned in every case.
        return "";
    }

    /**
     * Navigates to the Applications page for Android
     */
    public String navigateToApplicationsAndroid() {
        // The session platform is set first so the application list and its highlighting show
        // Android.
        sessionInformation.setPlatform(OsPlatform.android);
        // The plain application list is used when the customer is limited to device admin mode or
        // Android for Work is not available. Otherwise the list of approved Android for Work apps
        // is shown.
        if(CustomerUtils.isAndroidManagementModeDeviceAdminOnly(this.customerProvider.get()) ||
                !this.userBean.isAfwAvailable()) {
            return "/content/appmanagement/listApplications.xhtml?faces-redirect=true";
        } else {
            return "/content/appmanagement/listApprovedAfwApplications.xhtml?faces-redirect=true";
        }
    }

    /**
     * Navigates to the Applications page for iOS
     */
    public String navigateToApplicationsIos() {
        // The application list page is shared between platforms. Only the session platform
        // distinguishes the entries.
        sessionInformation.setPlatform(OsPlatform.ios);
        return "/content/appmanagement/listApplications.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Applications page for MacOS
     */
    public String navigateToApplicationsMacOs() {
        sessionInformation.setPlatform(OsPlatform.macos);
        return "/content/appmanagement/listApplications.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Applications page for Windows Phone
     */
    public String navigateToApplicationsWindowsphone() {
        sessionInformation.setPlatform(OsPlatform.windowsphone);
        return "/content/appmanagement/listApplications.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Applications page for Windows Desktop
     */
    public String navigateToApplicationsWindowsDesktop() {
        sessionInformation.setPlatform(OsPlatform.windowsdesktop);
        return "/content/appmanagement/listApplications.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Admins page
     */
    public String navigateToAdminUsers() {
        return "/content/adminusers/listAdminUsers.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Taskview page
     */
    public String navigateToTaskview() {
        return "/content/taskview/taskview.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Android Task Bundles page
     */
    public String navigateToTaskBundlesAndroid() {
        // All task bundle entries share one list page. Only the session platform set here tells
        // the page, and the highlight checks, which platform is meant.
        sessionInformation.setPlatform(OsPlatform.android);
        return "/content/taskbundle/listTaskBundles.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Chrome Task Bundles page
     */
    public String navigateToTaskBundlesChrome() {
        sessionInformation.setPlatform(OsPlatform.chrome);
        return "/content/taskbundle/listTaskBundles.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the iOS Task Bundles page
     */
    public String navigateToTaskBundlesIos() {
        sessionInformation.setPlatform(OsPlatform.ios);
        return "/content/taskbundle/listTaskBundles.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the macOS Task Bundles page
     */
    public String navigateToTaskBundlesMacOs() {
        sessionInformation.setPlatform(OsPlatform.macos);
        return "/content/taskbundle/listTaskBundles.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Windows Desktop Task Bundles page
     */
    public String navigateToTaskBundlesWindowsDesktop() {
        sessionInformation.setPlatform(OsPlatform.windowsdesktop);
        return "/content/taskbundle/listTaskBundles.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Compliance page
     */
    public String navigateToComplianceCriteriaSets() {
        return "/content/compliance/listComplianceCriteriaSets.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Internal Users page
     */
    public String navigateToInternalUsers() {
        return "/content/internalusers/listInternalUsers.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the External Users page
     */
    public String navigateToExternalUsers() {
        return "/content/externalusers/listExternalUsers.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Azure Users page
     */
    public String navigateToAzureUsers() {
        return "/content/azure/users/listAzureUsers.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Cloud Users page
     */
    public String navigateToCloudUsers() {
        return "/content/clouduser/listCloudUser.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the System Health page
     */
    public String navigateToHealth() {
        return "/content/health/showHealth.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the About page
     */
    public String navigateToAbout() {
        return "/content/about.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Reports page
     */
    public String navigateToReports() {
        return "/content/reports/listReports.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Managed Documents page
     */
    public String navigateToManagedDocuments() {
        return "/content/manageddocuments/listManagedDocuments.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Audit Log page
     */
    public String navigateToAuditLog() {
        return "/content/audit/showAuditLog.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the iOS App Groups page
     */
    public String navigateToIosAppGroups() {
        // All app group entries share one list page. The platform stored in the session selects
        // the content and the highlighted entry.
        sessionInformation.setPlatform(OsPlatform.ios);
        return "/content/settings/appreputation/showAppReputationList.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the macOS App Groups page
     */
    public String navigateToMacOsAppGroups() {
        sessionInformation.setPlatform(OsPlatform.macos);
        return "/content/settings/appreputation/showAppReputationList.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Android App Groups page
     */
    public String navigateToAndroidAppGroups() {
        sessionInformation.setPlatform(OsPlatform.android);
        return "/content/settings/appreputation/showAppReputationList.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Chrome App Groups page
     */
    public String navigateToChromeAppGroups() {
        sessionInformation.setPlatform(OsPlatform.chrome);
        return "/content/settings/appreputation/showAppReputationList.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Windows Phone App Groups page
     */
    public String navigateToWinPhoneAppGroups() {
        sessionInformation.setPlatform(OsPlatform.windowsphone);
        return "/content/settings/appreputation/showAppReputationList.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Windows Desktop App Groups page
     */
    public String navigateToWinDesktopAppGroups() {
        sessionInformation.setPlatform(OsPlatform.windowsdesktop);
        return "/content/settings/appreputation/showAppReputationList.xhtml?faces-redirect=true";
    }

    /**
     * Navigates to the Azure MAM page
     */
    public String navigateToAzureMam() {
        return "/content/azure/mam/listMamPolicies.xhtml?faces-redirect=true";
    }

    /**
     * The session-platform helpers compare constant first, so a null session platform simply
     * yields false.
     */
    protected boolean sessionPlatformAndroid() {
        return OsPlatform.android.equals(sessionInformation.getPlatform());
    }

    protected boolean sessionPlatformChrome() {
        return OsPlatform.chrome.equals(sessionInformation.getPlatform());
    }

    protected boolean sessionPlatformIos() {
        return OsPlatform.ios.equals(sessionInformation.getPlatform());
    }

    protected boolean sessionPlatformMacOs() {
        return OsPlatform.macos.equals(sessionInformation.getPlatform());
    }

    protected boolean sessionPlatformWindowsPhone() {
        return OsPlatform.windowsphone.equals(sessionInformation.getPlatform());
    }

    protected boolean sessionPlatformWindowsDesktop() {
        return OsPlatform.windowsdesktop.equals(sessionInformation.getPlatform());
    }

    public boolean isCentral() {
        return systemProperties.isCentralUI();
    }

    protected boolean isPlatformAndroidActive() {
        return userBean.isPlatformAndroidActive();
    }

    protected boolean isPlatformIosActive() {
        return userBean.isPlatformIosActive();
    }

    protected boolean isPlatformMacOsActive() {
        return userBean.isPlatformMacOsActive();
    }

    protected boolean isPlatformWindowsPhoneActive() {
        return userBean.isPlatformWindowsPhoneActive();
    }

    protected boolean isPlatformWindowsDesktopActive() {
        return userBean.isPlatformWindowsDesktopActive();
    }

    protected boolean isPlatformChromeActive() {
        return userBean.isPlatformChromeActive();
    }

    protected boolean isMtaInMtaAccount() {
        return sessionInformation.isMtaWorkingInMtaAccount();
    }

    protected boolean isDalvavioContainerAvailable() {
        return userBean.isDalvavioContainerAvailable();
    }

    protected boolean isSmSecAvailable() {
        return userBean.isSmSecAvailable();
    }

    /**
     * User management kinds are hidden for an MTA working in its own account, whatever the user
     * bean reports.
     */
    protected boolean isInternalUserAvailable() {
        return userBean.isInternalUserAvailable() && !isMtaInMtaAccount();
    }

    protected boolean isExternalUserAvailable() {
        return userBean.isExternalUserAvailable() && !isMtaInMtaAccount();
    }

    protected boolean isAzureUserAvailable() {
        return userBean.isAzureUserAvailable() && !isMtaInMtaAccount();
    }

    protected boolean isCloudUserAvailable() {
        return userBean.isCloudUserAvailable() && !isMtaInMtaAccount();
    }

    protected boolean isVPPUserAvailable() {
        return userBean.isVPPUserAvailable();
    }

    /**
     * Checks whether the inform menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuInform() {
        // This parent entry is shown when any of its children is shown. A new child check must be
        // added here too.
        return checkShowMenuHome() || checkShowMenuReports() ||
                checkShowMenuNews() || checkShowMenuTaskview() ||
                checkShowMenuAuditLogging();
    }

    /**
     * Checks whether the home menu entry should be showing or not.
     * (Always disabled for MTA in MTA environment)
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuHome() {
        return SecurityUtilities.hasUserSufficientRights("DASHBOARD_USAGE") && !isMtaInMtaAccount();
    }

    /**
     * Checks whether the reports menu should be showing or not.
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuReports() {
        return SecurityUtilities.hasUserSufficientRights("REPORTS_BROWSE");
    }

    /**
     * Checks whether the news menu should be showing or not.
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuNews() {
        // Unlike most entries, news appears only inside the MTA account.
        return SecurityUtilities.hasUserSufficientRights("NEWS_BROWSE") && isMtaInMtaAccount();
    }

    /**
     * Checks whether the taskview menu should be showing or not.
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuTaskview() {
        return SecurityUtilities.hasUserSufficientRights("TRANSITION_BROWSE") && !isMtaInMtaAccount();
    }

    /**
     * Checks whether the audit logging menu should be showing or not.
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuAuditLogging() {
        // Audit log needs the right, the MTA account, audit logging enabled in the system
        // configuration, and a non-central UI.
        return SecurityUtilities.hasUserSufficientRights("AUDIT_LOG_BROWSE") &&
                this.isMtaInMtaAccount() && mdmSystemConfiguration.isAuditLogEnabled() && !isCentral();
    }

    /**
     * Checks whether the manage menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuManage() {
        // This is the same parent rule for the manage menu.
        return checkShowMenuCustomer() || checkShowMenuDevices() ||
                checkShowMenuDeviceGroups() || checkShowMenuInternalUsers() ||
                checkShowMenuExternalUsers() || checkShowMenuCloudUsers() ||
                checkShowMenuAzureUsers();
    }

    /**
     * Checks whether the customer menu should be showing or not.
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuCustomer() {
        return SecurityUtilities.hasUserSufficientRights("CUSTOMER_MANAGEMENT") && isMtaInMtaAccount();
    }

    /**
     * Checks whether the devices menu should be showing or not.
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuDevices() {
        return SecurityUtilities.hasUserSufficientRights("DEVICE_BROWSE") && !isMtaInMtaAccount();
    }

    /**
     * Checks whether the device groups menu should be showing or not.
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuDeviceGroups() {
        return SecurityUtilities.hasUserSufficientRights("DEVICEGROUP_BROWSE");
    }

    /**
     * Checks whether the internal users menu should be showing or not.
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuInternalUsers() {
        return SecurityUtilities.hasUserSufficientRights("INTERNAL_USER_BROWSE") && isInternalUserAvailable();
    }

    /**
     * Checks whether the external users menu should be showing or not.
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuExternalUsers() {
        return SecurityUtilities.hasUserSufficientRights("EXTERNAL_USER_BROWSE") && isExternalUserAvailable();
    }

    /**
     * Checks whether the cloud users menu should be showing or not.
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuCloudUsers() {
        // Cloud users are gated by the internal user right, not by a separate right.
        return SecurityUtilities.hasUserSufficientRights("INTERNAL_USER_BROWSE") && isCloudUserAvailable();
    }

    /**
     * Checks whether the azure users menu should be showing or not.
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuAzureUsers() {
        return SecurityUtilities.hasUserSufficientRights("AZURE_USER_BROWSE") && isAzureUserAvailable();
    }

    /**
     * Checks whether the configure policies menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuConfigure() {
        // App groups are not part of this parent check.
        return checkShowMenuPolicies() || checkShowMenuTaskBundles() ||
                checkShowMenuApps() || checkShowMenuManagedDocuments() ||
                checkShowMenuCompliance();
    }

    /**
     * Checks whether at least one sub - menu entry of menu policies should be showing or not
     * @return true, if some sub - menu entry should be shown, false otherwise
     */
    public boolean checkShowMenuPolicies() {
        return checkShowMenuPoliciesAndroid() || checkShowMenuPoliciesChrome() ||
                checkShowMenuPoliciesIos() || checkShowMenuPoliciesMacOs() ||
                checkShowMenuPoliciesWindowsDesktop() || checkShowMenuPoliciesWindowsPhone() ||
                checkShowMenuPoliciesAzureMam();
    }

    /**
     * Checks whether the Android Policies menu should be showing or not.
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuPoliciesAndroid() {
        return SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_BROWSE") && isPlatformAndroidActive();
    }

    /**
     * Checks whether the Chrome Policies menu should be showing or not.
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuPoliciesChrome() {
        // Chrome policies also require SmSec to be available.
        return SecurityUtilities.hasUserSufficientRights("CHROME_POLICY_BROWSE") && isPlatformChromeActive()
                && userBean.isSmSecAvailable();
    }

    /**
     * Checks whether the iOS Policies menu should be showing or not.
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuPoliciesIos() {
        return SecurityUtilities.hasUserSufficientRights("IPHONE_PROFILE_BROWSE") && isPlatformIosActive();
    }

    /**
     * Checks whether the macOS Policies menu should be showing or not.
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuPoliciesMacOs() {
        return SecurityUtilities.hasUserSufficientRights("MACOS_PROFILE_BROWSE") && isPlatformMacOsActive();
    }

    /**
     * Checks whether the Windows Desktop Policies menu should be showing or not.
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuPoliciesWindowsDesktop() {
        // Windows policies also require Smc to be available.
        return SecurityUtilities.hasUserSufficientRights("WINDOWS_DESKTOP_PROFILE_BROWSE") && isPlatformWindowsDesktopActive()
                && userBean.isSmcAvailable();
    }

    /**
     * Checks whether the Windows Phone Policies menu should be showing or not.
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuPoliciesWindowsPhone() {
        return SecurityUtilities.hasUserSufficientRights("WINDOWS_PHONE_PROFILE_BROWSE") && isPlatformWindowsPhoneActive()
                && userBean.isSmcAvailable();
    }

    /**
     * Checks whether the Azure MAM Policies menu should be showing or not.
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuPoliciesAzureMam() {
        // Azure MAM needs Android or iOS, Azure available, and a context outside the MTA account.
        return SecurityUtilities.hasUserSufficientRights("MS_AZURE_MAM_POLICY_BROWSE") &&
                (isPlatformAndroidActive() || isPlatformIosActive()) && userBean.isAzureAvailable()
                && !isMtaInMtaAccount();
    }

    /**
     * Checks whether the Task Bundles menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuTaskBundles() {
        return checkShowMenuTaskBundlesAndroid() || checkShowMenuTaskBundlesChrome() ||
                checkShowMenuTaskBundlesIos() || checkShowMenuTaskBundlesMacOs() ||
                checkShowMenuTaskBundlesWindowsDesktop();
    }

    /**
     * Checks whether the Android Task Bundles menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuTaskBundlesAndroid() {
        // Android and iOS task bundles accept any of the three feature sets. Chrome needs SmSec,
        // and macOS and Windows Desktop need Smc.
        return SecurityUtilities.hasUserSufficientRights("TASKBUNDLE_BROWSE")
                && (userBean.isSmcAvailable() || userBean.isDalvavioContainerAvailable() || userBean.isSmSecAvailable())
                && isPlatformAndroidActive();
    }

    /**
     * Checks whether the Chrome Task Bundles menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuTaskBundlesChrome() {
        return SecurityUtilities.hasUserSufficientRights("TASKBUNDLE_BROWSE")
                && userBean.isSmSecAvailable()
                && isPlatformChromeActive();
    }

    /**
     * Checks whether the iOS Task Bundles menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuTaskBundlesIos() {
        return SecurityUtilities.hasUserSufficientRights("TASKBUNDLE_BROWSE")
                && (userBean.isSmcAvailable() || userBean.isDalvavioContainerAvailable() || userBean.isSmSecAvailable())
                && isPlatformIosActive();
    }

    /**
     * Checks whether the macOS Task Bundles menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuTaskBundlesMacOs() {
        return SecurityUtilities.hasUserSufficientRights("TASKBUNDLE_BROWSE")
                && userBean.isSmcAvailable()
                && isPlatformMacOsActive();
    }

    /**
     * Checks whether the Windows Desktop Task Bundles menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuTaskBundlesWindowsDesktop() {
        return SecurityUtilities.hasUserSufficientRights("TASKBUNDLE_BROWSE")
                && userBean.isSmcAvailable()
                && isPlatformWindowsDesktopActive();
    }

    /**
     * Checks whether the Applications menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuApps() {
        return checkShowMenuAppsAndroid() || checkShowMenuAppsIos() ||
                checkShowMenuAppsMacOs() || checkShowMenuAppsWindowsDesktop() ||
                checkShowMenuAppsWindowsPhone();
    }

    /**
     * Checks whether the Applications for Android menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuAppsAndroid() {
        // Android applications additionally depend on the customer's Android management mode.
        return SecurityUtilities.hasUserSufficientRights("SOFTWARE_BROWSE") &&
                (userBean.isSmcAvailable() || userBean.isDalvavioContainerAvailable()) &&
                isPlatformAndroidActive() && checkManagementModePrequisitesAndroidApps();
    }

    /**
     * checks whether the prerequisites of the android management mode concerning apps are met.
     *
     * @return {@code true} if the customer uses device admin mode, or enterprise mode with Android for Work configured
     */
    protected boolean checkManagementModePrequisitesAndroidApps() {
        Customer tmpCustomer = this.customerProvider.get();
        // Device admin mode always qualifies. Enterprise mode qualifies only once Android for Work
        // is configured.
        return CustomerUtils.isAndroidManagementModeDeviceAdmin(tmpCustomer) ||
                (CustomerUtils.isAndroidManagementModeEnterprise(tmpCustomer) &&
                        CustomerUtils.isAfwConfigured(tmpCustomer));
    }

    /**
     * Checks whether the Applications for iOS menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuAppsIos() {
        return SecurityUtilities.hasUserSufficientRights("SOFTWARE_BROWSE") &&
                (userBean.isSmcAvailable() || userBean.isDalvavioContainerAvailable()) &&
                isPlatformIosActive();
    }

    /**
     * Checks whether the Applications for MacOS menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuAppsMacOs() {
        return SecurityUtilities.hasUserSufficientRights("SOFTWARE_BROWSE") &&
                userBean.isSmcAvailable() &&
                isPlatformMacOsActive();
    }

    /**
     * Checks whether the Applications for Windows Phone menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuAppsWindowsPhone() {
        return SecurityUtilities.hasUserSufficientRights("SOFTWARE_BROWSE") &&
                (userBean.isSmcAvailable() || userBean.isDalvavioContainerAvailable()) &&
                isPlatformWindowsPhoneActive();
    }

    /**
     * Checks whether the Applications for Windows Desktop menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuAppsWindowsDesktop() {
        return SecurityUtilities.hasUserSufficientRights("SOFTWARE_BROWSE") &&
                (userBean.isSmcAvailable() || userBean.isDalvavioContainerAvailable()) &&
                isPlatformWindowsDesktopActive();
    }

    /**
     * Checks whether the Managed Documents menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuManagedDocuments() {
        // Managed documents need Android or iOS plus the Dalvavio container, and a context outside
        // the MTA account.
        return SecurityUtilities.hasUserSufficientRights("MANAGED_DOCUMENTS_BROWSE")
                && (isPlatformAndroidActive() || isPlatformIosActive())
                && isDalvavioContainerAvailable()
                && !isMtaInMtaAccount();
    }

    /**
     * Checks whether the Compliance menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuCompliance() {
        return SecurityUtilities.hasUserSufficientRights("COMPLIANCECRITERIASET_BROWSE");
    }

    /**
     * Checks whether the App Groups menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuAppGroups() {
        return checkShowMenuAppGroupsAndroid() || checkShowMenuAppGroupsChrome() ||
                checkShowMenuAppGroupsIos() || checkShowMenuAppGroupsMacOs() ||
                checkShowMenuAppGroupsWindowsPhone() ||checkShowMenuAppGroupsWindowsDesktop();
    }

    /**
     * Checks whether the Android App Groups menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuAppGroupsAndroid() {
        // Android app groups accept Smc or SmSec. Chrome requires SmSec, and the others require
        // Smc.
        return SecurityUtilities.hasUserSufficientRights("APP_GROUPS_BROWSE") && isPlatformAndroidActive()
                && (userBean.isSmcAvailable() || userBean.isSmSecAvailable());
    }

    /**
     * Checks whether the Chrome App Groups menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuAppGroupsChrome() {
        return SecurityUtilities.hasUserSufficientRights("APP_GROUPS_BROWSE") && isPlatformChromeActive()
                && userBean.isSmSecAvailable();
    }

    /**
     * Checks whether the iOS App Groups menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuAppGroupsIos() {
        return SecurityUtilities.hasUserSufficientRights("APP_GROUPS_BROWSE") && isPlatformIosActive()
                && userBean.isSmcAvailable();
    }

    /**
     * Checks whether the macOS App Groups menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuAppGroupsMacOs() {
        return SecurityUtilities.hasUserSufficientRights("APP_GROUPS_BROWSE") && isPlatformMacOsActive()
                && userBean.isSmcAvailable();
    }

    /**
     * Checks whether the Windows Phone App Groups menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuAppGroupsWindowsPhone() {
        return SecurityUtilities.hasUserSufficientRights("APP_GROUPS_BROWSE") && isPlatformWindowsPhoneActive()
                && userBean.isSmcAvailable();
    }

    /**
     * Checks whether the Windows Desktop App Groups menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuAppGroupsWindowsDesktop() {
        return SecurityUtilities.hasUserSufficientRights("APP_GROUPS_BROWSE") && isPlatformWindowsDesktopActive()
                && userBean.isSmcAvailable();
    }

    /**
     * Checks whether the sub - menu entry "Admins" in menu Settings should be showing or not
     * @return true if should be shown
     */
    public boolean checkShowMenuSettingsAdminUsers() {
        return SecurityUtilities.hasUserSufficientRights("USER_BROWSE") && !isCentral();
    }

    /**
     * Checks whether the sub - menu entry "SSP" in menu Settings should be showing or not
     * @return true if should be shown
     */
    public boolean checkShowMenuSettingsSsp() {
        // SSP is shown only when a feature, a platform and a user management kind are all
        // available.
        return SecurityUtilities.hasUserSufficientRights("SSP_GROUPCONFIG_SETTINGS_BROWSE") &&
                checkShowMenuSettingsSspFeatures() && checkShowMenuSettingsSspPlatform() &&
                checkShowMenuSettingsSspUserManagement();
    }

    /**
     * Checks whether at least one feature required for SSP features is available, so that at least one SSP menu entry
     * should be shown or not
     * @return true, if one of features is available
     */
    protected boolean checkShowMenuSettingsSspFeatures() {
        return userBean.isSmcAvailable() || userBean.isDalvavioContainerAvailable() || userBean.isSmSecAvailable();
    }

    /**
     * Checks whether at least one platform required for SSP features is available, so that at least one SSP menu entry
     * could be shown or not
     * @return true, if one of platforms is available
     */
    protected boolean checkShowMenuSettingsSspPlatform() {
        return isPlatformAndroidActive() || isPlatformIosActive() || isPlatformWindowsPhoneActive() ||
                isPlatformWindowsDesktopActive() || isPlatformMacOsActive() || isPlatformChromeActive();
    }

    /**
     * Checks whether at least one of user managements required for SSP features is available, so that at least one SSP
     * menu entry could be shown or not
     * @return true, if one of user managements is available
     */
    protected boolean checkShowMenuSettingsSspUserManagement() {
        return this.isInternalUserAvailable() || this.isExternalUserAvailable() || this.isCloudUserAvailable() ||
                this.isAzureUserAvailable();
    }

    /**
     * Checks whether the Google Setup menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuSettingsGoogleSetup() {
        // The Google setup entry serves both Android and Chrome. The Chrome half is hidden for an
        // MTA in its own account.
        return (SecurityUtilities.hasUserSufficientRights("ANDROID_SETUP_USAGE") && isPlatformAndroidActive()) ||
               (SecurityUtilities.hasUserSufficientRights("CHROME_SETUP_USAGE") && isPlatformChromeActive() && !isMtaInMtaAccount());
    }

    /**
     * Checks whether the iOS Setup menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuSettingsIosSetup() {
        // The Apple setup is offered for either iOS or macOS, and only with Smc.
        return SecurityUtilities.hasUserSufficientRights("APPLE_SETUP_USAGE") &&
                userBean.isSmcAvailable() &&
                (isPlatformIosActive() || isPlatformMacOsActive());
    }

    /**
     * Checks whether the Windows Setup menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuSettingsMicrosoftSetup() {
        return SecurityUtilities.hasUserSufficientRights("MICROSOFT_SETUP_USAGE") &&
                (isPlatformWindowsDesktopActive() || isPlatformWindowsPhoneActive());
    }

    /**
     * Checks whether the Dalvavio System Setup menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuSettingsDalvavioSetup() {
        return SecurityUtilities.hasUserSufficientRights("SYSTEM_SETUP_USAGE");
    }

    /**
     * Checks whether the Health menu should be showing or not
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuHealth() {
        // Health is shown only inside the MTA account.
        return SecurityUtilities.hasUserSufficientRights("HEALTH_USAGE") && isMtaInMtaAccount();
    }

    /**
     * Checks whether the About menu entry should be showing or not.
     *
     * @return true if should be shown
     */
    public boolean checkShowMenuAbout() {
        // About is hidden in the central UI.
        return !isCentral();
    }

}
