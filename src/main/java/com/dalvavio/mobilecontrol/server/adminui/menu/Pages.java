/*
 * Maps the admin UI's pages, dialogs and includable fragments to their Facelets view paths as
 * string constants, nearly all formed by putting CONTENT_PREFIX in front of a folder and file
 * name. The class is a request-scoped CDI bean named "pages", so its instance getters let EL
 * expressions such as #{pages.home} read a path, while Java code reads the static fields directly.
 * The bean keeps no state of its own: a fresh instance per request only hands back fixed strings.
 * getLogin is the only getter that builds a value, joining ADMIN_PREFIX and LOGIN; every other
 * getter returns one constant unchanged.
 */
package com.dalvavio.mobilecontrol.server.adminui.menu;

import javax.enterprise.context.RequestScoped;
import javax.inject.Named;

/**
 * A class providing un-typed references for each navigation-able page
 * within the admin UI application.
 */
@Named("pages")
@RequestScoped
public class Pages {

    /**
     * Only two places use this: getLogin, which puts it in front of LOGIN, and getAdminPrefix,
     * which returns it alone. No view constant in this class contains it, so paths from the other
     * getters start at "/content", and a caller that needs the "/admin" form has to add it. Worked
     * example: ADMIN_PREFIX + LOGIN = "/admin" + "/content/index.xhtml" =
     * "/admin/content/index.xhtml".
     */
    public static final String ADMIN_PREFIX = "/admin";
    /**
     * Nearly every view constant below is written as CONTENT_PREFIX plus a relative path. Both
     * parts are literals, so the sum is a compile-time constant that javac folds and copies into
     * each class that reads the field. A change to this value therefore needs every referencing
     * class recompiled, not only this one, while the getters, being method calls, pick up the new
     * value at once. Example: HOME becomes "/content" + "/index.xhtml" = "/content/index.xhtml".
     */
    public static final String CONTENT_PREFIX = "/content";

    /**
     * JSF treats a navigation outcome ending in this query string as a request to answer with an
     * HTTP redirect to the target view instead of rendering it within the same request, so the
     * browser address shows the new view. The value carries its own leading "?", so it fits only a
     * path that has no query yet: HOME + FACES_REDIRECT gives
     * "/content/index.xhtml?faces-redirect=true". After a path that already has a query it would
     * add a second "?".
     */
    public static final String FACES_REDIRECT = "?faces-redirect=true";

    /**
     * Evaluates to "/content/index.xhtml" and is returned by getHome, which EL reads as
     * #{pages.home}. LOGIN below holds exactly the same string, so comparing a view id against
     * either constant gives the same answer.
     */
    public static final String HOME = CONTENT_PREFIX + "/index.xhtml";
    /**
     * Same value as HOME. getLogin does not return it bare but with ADMIN_PREFIX in front, so
     * #{pages.login} evaluates to "/admin/content/index.xhtml" while Java code reading this field
     * gets "/content/index.xhtml"; the two forms must not be mixed when comparing paths.
     */
    public static final String LOGIN = CONTENT_PREFIX + "/index.xhtml";
    /**
     * One of the few view paths not built on CONTENT_PREFIX: it stays "/login.xhtml" at the view
     * root. No getter of this bean returns it, so an expression on #{pages} cannot reach it; only
     * Java code reading the static field can.
     */
    public static final String LOGIN_FORM = "/login.xhtml";

    //------------------------------------------------------------
    // Various reuseable template CNs but admin ui wide
    //------------------------------------------------------------

    public static final String CUSTOMER_MANAGEMENT_SHOWCUSTOMER = CONTENT_PREFIX + "/mta/customer/showCustomer.xhtml";

    /**
     * Kept in the shared template folder even though its name mentions a wizard; the full path is
     * "/content/template/extendedDeviceFilterCheckboxMenu.xhtml".
     * getTemplateCheckboxmenuDeviceExtendedWizard exposes it to EL as the property
     * templateCheckboxmenuDeviceExtendedWizard.
     */
    public static final String TEMPLATE_CHECKBOXMENU_DEVICE_EXTENDED_WIZARD =
            CONTENT_PREFIX + "/template/extendedDeviceFilterCheckboxMenu.xhtml";

    /**
     * The template constants in this block point at files directly under "/content/template/";
     * this one resolves to "/content/template/wizardSteps.xhtml" and a page reads it as
     * #{pages.templateWizardSteps}.
     */
    public static final String TEMPLATE_WIZARD_STEPS = CONTENT_PREFIX + "/template/wizardSteps.xhtml";
    public static final String TEMPLATE_DIALOG_HEADER = CONTENT_PREFIX + "/template/dialogHeaderTemplate.xhtml";
    /**
     * Wrapped over two lines only for width; the value is one string,
     * "/content/template/overlayCloseButtonTemplate.xhtml". getTemplateOverlayCloseButton exposes
     * it as the EL property templateOverlayCloseButton, without the Template suffix the file name
     * carries.
     */
    public static final String TEMPLATE_OVERLAY_CLOSE_BUTTON =
            CONTENT_PREFIX + "/template/overlayCloseButtonTemplate.xhtml";

    /**
     * Resolves to "/content/template/customerAssignment.xhtml". The customer-management pages
     * themselves live under "/content/mta/", so this customer-related template is kept apart from
     * them in the shared template folder.
     */
    public static final String TEMPLATE_CUSTOMER_ASSIGNMENT = CONTENT_PREFIX + "/template/customerAssignment.xhtml";
    public static final String TEMPLATE_DATA_EXPORT = CONTENT_PREFIX + "/template/dataExport.xhtml";
    public static final String TEMPLATE_CREATED_BY = CONTENT_PREFIX + "/template/createdBy.xhtml";
    /**
     * EL reads this as templateGlobalDataTableFilter, the name getTemplateGlobalDataTableFilter
     * yields once "get" is dropped and the first letter lowered; the file is
     * "/content/template/globalDataTableFilter.xhtml".
     */
    public static final String TEMPLATE_GLOBAL_DATA_TABLE_FILTER =
            CONTENT_PREFIX + "/template/globalDataTableFilter.xhtml";

    public static final String TEMPLATE_APP_SELECT = CONTENT_PREFIX + "/template/appSelect.xhtml";
    /**
     * The macOS policy selector is a template like the app selector above it:
     * "/content/template/macOsPolicySelect.xhtml", read in EL as templateMacOsPolicySelect.
     */
    public static final String TEMPLATE_MAC_OS_POLICY_SELECT = CONTENT_PREFIX + "/template/macOsPolicySelect.xhtml";

    /**
     * Generic confirm dialog at "/content/template/confirmDialog.xhtml". The more specific
     * not-deletable dialogs further down are separate files in the same folder, each with its own
     * constant and getter, so editing this one leaves them unchanged.
     */
    public static final String TEMPLATE_CONFIRM_DIALOG = CONTENT_PREFIX + "/template/confirmDialog.xhtml";

    /**
     * Named like a template but stored in the devices folder, not in "/content/template/": the
     * path is "/content/devices/confirmDialogAddDeviceManually.xhtml". Moving or renaming template
     * files has to keep this split in mind.
     */
    public static final String TEMPLATE_CONFIRM_DIALOG_ADD_DEVICE_MANUALLY =
            CONTENT_PREFIX + "/devices/confirmDialogAddDeviceManually.xhtml";

    public static final String TEMPLATE_INSTALL_WIZARD = CONTENT_PREFIX + "/template/installWizard.xhtml";
    /**
     * The same split as the add-device dialog: despite the TEMPLATE_ prefix the path is
     * "/content/devices/confirmDialogsListDevices.xhtml". Its getter makes it the EL property
     * templateDeviceConfirmDialgs.
     */
    public static final String TEMPLATE_DEVICE_CONFIRM_DIALGS =
            CONTENT_PREFIX + "/devices/confirmDialogsListDevices.xhtml";

    /**
     * The two device-list templates are siblings, listDevices.xhtml and
     * listDevicesMultiActions.xhtml under "/content/template/", read in EL as templateListDevices
     * and templateListDevicesMultiActions.
     */
    public static final String TEMPLATE_LIST_DEVICES = CONTENT_PREFIX + "/template/listDevices.xhtml";
    public static final String TEMPLATE_LIST_DEVICES_MULTI_ACTIONS =
            CONTENT_PREFIX + "/template/listDevicesMultiActions.xhtml";


    //------------------------------------------------------------
    // Dialogs - Dialog based pages
    //------------------------------------------------------------

    public static final String TEMPLATE_CONFIRM_NOT_DELETABLE_CAUSE_OF_ASSIGNED_OBJECTS =
            CONTENT_PREFIX + "/template/confirmDialogNotDeletableAssignedObjects.xhtml";

    /**
     * The not-deletable dialogs differ only in the file name after "confirmDialogNotDeletable";
     * this one is "/content/template/confirmDialogNotDeletablePartOfTaskBundle.xhtml". Its getter
     * yields the EL property templateConfirmNotDeletableCausePartOfTaskbundle, with a lower-case b
     * in Taskbundle.
     */
    public static final String TEMPLATE_CONFIRM_NOT_DELETABLE_CAUSE_PART_OF_TASKBUNDLE =
            CONTENT_PREFIX + "/template/confirmDialogNotDeletablePartOfTaskBundle.xhtml";

    public static final String TEMPLATE_CONFIRM_NOT_DELETABLE_CAUSE_PART_OF_THIRD_PARTY_ENROLLMENT =
            CONTENT_PREFIX + "/template/confirmDialogNotDeletablePartOfThirdPartyEnrollment.xhtml";

    /**
     * The file here is confirmDialogNotDeletablePerAppVpn.xhtml, much shorter than the constant's
     * name, so a search of the view tree using the constant's wording will not find the file.
     */
    public static final String TEMPLATE_CONFIRM_NOT_DELETABLE_CAUSE_PERAPPVPN_REFRENCED_BY_APP =
            CONTENT_PREFIX + "/template/confirmDialogNotDeletablePerAppVpn.xhtml";

    public static final String TEMPLATE_CONFIRM_NOT_DELETABLE_CAUSE_PART_OF_COMPLIANCERULE =
            CONTENT_PREFIX + "/template/confirmDialogNotDeletablePartOfComplianceRule.xhtml";

    public static final String TEMPLATE_CONFIRM_NOT_DELETABLE_CAUSE_PART_OF_APPLE_DEP_PROFILE =
            CONTENT_PREFIX + "/template/confirmDialogNotDeletablePartOfAppleDepProfile.xhtml";

    /**
     * The two app-reputation dialogs use their own file prefix,
     * confirmDialogAppReputationNotDeletable, rather than the shared confirmDialogNotDeletable
     * one, though both still live in "/content/template/".
     */
    public static final String TEMPLATE_CONFIRM_APP_REPUTATION_NOT_DELETABLE_CAUSE_ASSIGNED_TO_PROFILES =
            CONTENT_PREFIX + "/template/confirmDialogAppReputationNotDeletableAssignedToProfiles.xhtml";

    public static final String TEMPLATE_CONFIRM_APP_REPUTATION_NOT_DELETABLE_CAUSE_PART_OF_COMPLIANCERULE =
            CONTENT_PREFIX + "/template/confirmDialogAppReputationNotDeletablePartOfComplianceRule.xhtml";

    /**
     * Pairs by name with the checkbox-menu template defined earlier, but
     * extendedDeviceFilter.xhtml and extendedDeviceFilterCheckboxMenu.xhtml are separate files, so
     * a change to one does not carry over to the other.
     */
    public static final String TEMPLATE_EXTENDED_DEVICE_FILTER = CONTENT_PREFIX + "/template/extendedDeviceFilter.xhtml";
    /**
     * The file name is singular, smtpSetting.xhtml, giving "/content/template/smtpSetting.xhtml";
     * a search for "smtpSettings" finds the setup-tab page in the settings folder instead.
     */
    public static final String TEMPLATE_SMTP_SETTINGS = CONTENT_PREFIX + "/template/smtpSetting.xhtml";

    /**
     * Resolves to "/content/template/confirmDialogCustomerAssignmentInconsistency.xhtml". Its
     * getter yields the EL property templateConfirmCustomerAssignmentInconsistent, which ends in
     * Inconsistent while the file name ends in Inconsistency.
     */
    public static final String TEMPLATE_CONFIRM_CUSTOMER_ASSIGNMENT_INCONSISTENT =
            CONTENT_PREFIX + "/template/confirmDialogCustomerAssignmentInconsistency.xhtml";

    public static final String TEMPLATE_SIMPLE_INFO_DIALOG = CONTENT_PREFIX + "/template/simpleInfoDialog.xhtml";

    public static final String TEMPLATE_TOOLTIP = CONTENT_PREFIX + "/template/tooltip.xhtml";
    /**
     * Tooltip and send-message dialog are plain files in "/content/template/", read in EL as
     * templateTooltip and templateSendMessageDialog.
     */
    public static final String TEMPLATE_SEND_MESSAGE_DIALOG = CONTENT_PREFIX + "/template/sendMessageDialog.xhtml";

    /**
     * These three SSB config templates sit in a configs/ssb subfolder nested inside the template
     * folder, not directly in it, so renaming that subfolder means editing all three constants;
     * each getter for them ends in SsbConfigListDomains, SsbConfigShowDomain or
     * SsbConfigConfirmDialogs.
     */
    public static final String TEMPLATE_SOPHOSCONTAINER_SSB_CONFIG_LIST_DOMAINS =
            CONTENT_PREFIX + "/template/sophoscontainer/configs/ssb/listDomains.xhtml";

    public static final String TEMPLATE_SOPHOSCONTAINER_SSB_CONFIG_SHOW_DOMAIN =
            CONTENT_PREFIX + "/template/sophoscontainer/configs/ssb/showDomain.xhtml";

    public static final String TEMPLATE_SOPHOSCONTAINER_SSB_CONFIG_CONFIRM_DIALOGS =
            CONTENT_PREFIX + "/template/sophoscontainer/configs/ssb/confirmDialogs.xhtml";

    /**
     * Container page for app management at "/content/appmanagement/showAppContainer.xhtml"; the
     * platform-specific app pages below go one folder deeper, into android, ios, winphone,
     * windesktop or macos.
     */
    public static final String APP_MANAGEMENT_CONTAINER = CONTENT_PREFIX + "/appmanagement/showAppContainer.xhtml";

    public static final String APP_MANAGEMENT_LISTAPPLICATIONS =
            CONTENT_PREFIX + "/appmanagement/listApplications.xhtml";
    /**
     * Android app pages come in a file form and a link form in the android subfolder,
     * showAndroidAppFile.xhtml and showAndroidAppLink.xhtml. iOS and macOS follow the same
     * file/link pattern, while Windows Phone has only a link page.
     */
    public static final String APP_MANAGEMENT_SHOWANDROIDFILE =
            CONTENT_PREFIX + "/appmanagement/android/showAndroidAppFile.xhtml";
    public static final String APP_MANAGEMENT_SHOWANDROIDLINK =
            CONTENT_PREFIX + "/appmanagement/android/showAndroidAppLink.xhtml";
    public static final String APP_MANAGEMENT_SHOWWINPHONELINK =
            CONTENT_PREFIX + "/appmanagement/winphone/showWinPhoneAppLink.xhtml";
    public static final String APP_MANAGEMENT_SHOWIOSFILE = CONTENT_PREFIX + "/appmanagement/ios/showIosAppFile.xhtml";
    public static final String APP_MANAGEMENT_SHOWIOSLINK = CONTENT_PREFIX + "/appmanagement/ios/showIosAppLink.xhtml";
    /**
     * Install and uninstall sit directly in "/content/appmanagement/", beside the list page, not
     * in a platform subfolder; the AFW install and uninstall pages further down are separate
     * files.
     */
    public static final String APP_MANAGEMENT_INSTALLAPP = CONTENT_PREFIX + "/appmanagement/installApp.xhtml";
    public static final String APP_MANAGEMENT_UNINSTALLAPP = CONTENT_PREFIX + "/appmanagement/uninstallApp.xhtml";

    /**
     * EL reaches this list through getAppManagementListafwapplications, so the property is
     * appManagementListafwapplications rather than a name matching the constant; the path is
     * "/content/appmanagement/listApprovedAfwApplications.xhtml".
     */
    public static final String APP_MANAGEMENT_LIST_APPROVED_AFW_APPLICATIONS =
            CONTENT_PREFIX + "/appmanagement/listApprovedAfwApplications.xhtml";

    /**
     * No getter of this bean returns this page, nor the AFW install and uninstall pages after it,
     * so an expression on #{pages} cannot read them; only Java code using the static fields can.
     */
    public static final String APP_MANAGEMENT_SHOW_APPROVED_AFW_APP =
            CONTENT_PREFIX + "/appmanagement/showApprovedApp.xhtml";

    public static final String APP_MANAGEMENT_INSTALLAFWAPP = CONTENT_PREFIX + "/appmanagement/installAfwApp.xhtml";

    public static final String APP_MANAGEMENT_UNINSTALLAFWAPP =
            CONTENT_PREFIX + "/appmanagement/uninstallAfwApp.xhtml";

    /**
     * Windows desktop apps have two link pages and no file page: showWinDesktopWin32Link.xhtml and
     * showWinDesktopAppStoreLink.xhtml, both under the windesktop subfolder.
     */
    public static final String APP_MANAGEMENT_SHOWWINDESKTOPWIN32LINK =
            CONTENT_PREFIX + "/appmanagement/windesktop/showWinDesktopWin32Link.xhtml";

    public static final String APP_MANAGEMENT_SHOWWINDESKTOPAPPSTORELINK =
            CONTENT_PREFIX + "/appmanagement/windesktop/showWinDesktopAppStoreLink.xhtml";

    /**
     * No getter returns this macOS file page, while its link sibling below is read in EL as
     * appManagementShowMacOslink, with a lower-case l after MacOs.
     */
    public static final String APP_MANAGEMENT_SHOWMACOSAPPFILE =
            CONTENT_PREFIX + "/appmanagement/macos/showMacOsAppFile.xhtml";

    public static final String APP_MANAGEMENT_SHOWMACOSLINK =
            CONTENT_PREFIX + "/appmanagement/macos/showMacOsAppLink.xhtml";

    /**
     * Unlike the other iOS app pages, this one is a settings page rather than a file or link page,
     * at "/content/appmanagement/ios/showIosManagedSettings.xhtml"; EL reads it as
     * appManagementIosManagedSettings.
     */
    public static final String APP_MANAGEMENT_IOS_MANAGED_SETTINGS =
            CONTENT_PREFIX + "/appmanagement/ios/showIosManagedSettings.xhtml";

    /**
     * Lives directly in the appmanagement folder,
     * "/content/appmanagement/appDeviceGroupAssignment.xhtml", and is read in EL as
     * appManagementDeviceGroupAssignment.
     */
    public static final String APP_MANAGEMENT_DEVICE_GROUP_ASSIGNMENT =
            CONTENT_PREFIX + "/appmanagement/appDeviceGroupAssignment.xhtml";

    /**
     * Audit log viewer at "/content/audit/showAuditLog.xhtml". It is a different file from the
     * audit-log settings tab in the settings folder, and no getter of this bean returns it.
     */
    public static final String AUDIT_LOG = CONTENT_PREFIX + "/audit/showAuditLog.xhtml";

    //------------------------------------------------------------
    // UI fragments which are going to be included by other,
    // mostly higher level views.
    //------------------------------------------------------------

    public static final String CUSTOMER_MANAGEMENT_UI_FRAGMENT = CONTENT_PREFIX + "/mta/customerManagement.xhtml";
    /**
     * Resolves to "/content/news/news.xhtml" and is read in EL as #{pages.news}; it has its own
     * folder, separate from the dashboard fragment that follows.
     */
    public static final String NEWS = CONTENT_PREFIX + "/news/news.xhtml";

    public static final String DASHBOARD_UI_FRAGMENT = CONTENT_PREFIX + "/dashboard/dashboard.xhtml";
    /**
     * The onboarding wizard lives in the dashboard folder next to dashboard.xhtml:
     * "/content/dashboard/onboardingWizard.xhtml", EL property onboardingWizard.
     */
    public static final String ONBOARDING_WIZARD = CONTENT_PREFIX + "/dashboard/onboardingWizard.xhtml";

    //------------------------------------------------------------
    // MENU (1st level) - Devices
    //------------------------------------------------------------

    public static final String DEVICE_MANAGEMENT_PREFIX = CONTENT_PREFIX + "/devices";
    /**
     * Spells out CONTENT_PREFIX + "/devices/..." instead of building on DEVICE_MANAGEMENT_PREFIX,
     * though both name the same folder: "/content/devices/listDevices.xhtml" starts with
     * "/content/devices". A change to that prefix therefore does not move this or the other device
     * pages.
     */
    public static final String DEVICE_MANAGEMENT_LISTDEVICES = CONTENT_PREFIX + "/devices/listDevices.xhtml";

    /**
     * Devices from the DEP program have their own list and detail files directly in the devices
     * folder: listAppleDepDevices.xhtml and showAppleDepDevice.xhtml, read in EL as
     * deviceManagementListAppleDepDevices and deviceManagementShowAppleDepDevice.
     */
    public static final String DEVICE_MANAGEMENT_LIST_APPLE_DEP_DEVICES =
            CONTENT_PREFIX + "/devices/listAppleDepDevices.xhtml";

    public static final String DEVICE_MANAGEMENT_SHOW_APPLE_DEP_DEVICE =
            CONTENT_PREFIX + "/devices/showAppleDepDevice.xhtml";

    /**
     * The per-platform device detail pages share the showDevice subfolder and differ only in file
     * name, for example "/content/devices/showDevice/androidDevice.xhtml". None of these detail
     * constants has a getter in this class.
     */
    public static final String DEVICE_MANAGEMENT_SHOWANDROIDDEVICE =
            CONTENT_PREFIX + "/devices/showDevice/androidDevice.xhtml";
    public static final String DEVICE_MANAGEMENT_SHOWIOSDEVICE =
            CONTENT_PREFIX + "/devices/showDevice/iosDevice.xhtml";
    public static final String DEVICE_MANAGEMENT_SHOWWINDOWSMOBILEDEVICE =
            CONTENT_PREFIX + "/devices/showDevice/windowsMobileDevice.xhtml";
    public static final String DEVICE_MANAGEMENT_SHOWWINDOWSDESKTOPDEVICE =
            CONTENT_PREFIX + "/devices/showDevice/windowsDesktopDevice.xhtml";
    /**
     * Sits among the detail pages in the source but lives directly in the devices folder,
     * "/content/devices/importDevices.xhtml", not in showDevice; it has no getter.
     */
    public static final String DEVICE_MANAGEMENT_IMPORTDEVICES =
            CONTENT_PREFIX + "/devices/importDevices.xhtml";
    public static final String DEVICE_MANAGEMENT_SHOWMACOSDEVICE =
            CONTENT_PREFIX + "/devices/showDevice/macOsDevice.xhtml";
    public static final String DEVICE_MANAGEMENT_SHOWCHROMEDEVICE =
            CONTENT_PREFIX + "/devices/showDevice/chromeDevice.xhtml";

    //------------------------------------------------------------
    // MENU (1st level) - Device groups
    //------------------------------------------------------------

    public static final String DEVICEGROUP_MANAGEMENT_LISTDEVICEGROUPS =
            CONTENT_PREFIX + "/devicegroups/listDeviceGroups.xhtml";
    /**
     * Device groups have a list and a detail page in "/content/devicegroups/", read in EL as
     * devicegroupManagementListdevicegroups and devicegroupManagementShowdevicegroup.
     */
    public static final String DEVICEGROUP_MANAGEMENT_SHOWDEVICEGROUP =
            CONTENT_PREFIX + "/devicegroups/showDeviceGroup.xhtml";

    //------------------------------------------------------------
    // MENU (1st level) - Admin users
    //------------------------------------------------------------

    public static final String ADMINUSER_MANAGEMENT_LISTUSERS =
            CONTENT_PREFIX + "/adminusers/listAdminUsers.xhtml";
    /**
     * Admin users follow the list/show pattern in "/content/adminusers/": listAdminUsers.xhtml and
     * showAdminUser.xhtml, EL properties adminuserManagementListusers and
     * adminuserManagementShowuser.
     */
    public static final String ADMINUSER_MANAGEMENT_SHOWUSER =
            CONTENT_PREFIX + "/adminusers/showAdminUser.xhtml";

    //------------------------------------------------------------
    // MENU (1st level) - Taskview
    //------------------------------------------------------------

    public static final String TASKVIEW = CONTENT_PREFIX + "/taskview/taskview.xhtml";

    /**
     * History and archive share the taskview folder with the main task view,
     * "/content/taskview/showHistory.xhtml" and "/content/taskview/showArchive.xhtml", and are
     * read in EL as taskviewShowhistory and taskviewShowarchive.
     */
    public static final String TASKVIEW_SHOWHISTORY = CONTENT_PREFIX + "/taskview/showHistory.xhtml";
    public static final String TASKVIEW_SHOWARCHIVE = CONTENT_PREFIX + "/taskview/showArchive.xhtml";

    //------------------------------------------------------------
    // MENU (1st level) - Compliance
    //------------------------------------------------------------

    public static final String COMPLIANCE_CRITERIASETCONTAINER =
            CONTENT_PREFIX + "/compliance/showComplianceCriteriaSetContainer.xhtml";
    /**
     * Compliance has a container page, a list, a detail page and per-platform settings pages, all
     * directly under "/content/compliance/"; this list is
     * "/content/compliance/listComplianceCriteriaSets.xhtml".
     */
    public static final String COMPLIANCE_LISTCRITERIASETS =
            CONTENT_PREFIX + "/compliance/listComplianceCriteriaSets.xhtml";
    public static final String COMPLIANCE_SHOWCRITERIASET =
            CONTENT_PREFIX + "/compliance/showComplianceCriteriaSet.xhtml";

    /**
     * The platform settings pages are read in EL as complianceSettings followed by the platform,
     * for example complianceSettingsAndroid; for Windows Phone and Windows desktop the getters
     * yield complianceSettingsWinphone and complianceSettingsWindesktop.
     */
    public static final String COMPLIANCE_SETTINGS_ANDROID =
            CONTENT_PREFIX + "/compliance/complianceSettingsAndroid.xhtml";
    public static final String COMPLIANCE_SETTINGS_CHROME =
            CONTENT_PREFIX + "/compliance/complianceSettingsChrome.xhtml";
    public static final String COMPLIANCE_SETTINGS_IOS =
            CONTENT_PREFIX + "/compliance/complianceSettingsIos.xhtml";
    public static final String COMPLIANCE_SETTINGS_MAC_OS =
            CONTENT_PREFIX + "/compliance/complianceSettingsMacOs.xhtml";
    public static final String COMPLIANCE_SETTINGS_WINPHONE =
            CONTENT_PREFIX + "/compliance/complianceSettingsWinPhone.xhtml";
    public static final String COMPLIANCE_SETTINGS_WINDESKTOP =
            CONTENT_PREFIX + "/compliance/complianceSettingsWinDesktop.xhtml";

    //------------------------------------------------------------
    // MENU (1st level) - Local Users and Groups
    //------------------------------------------------------------

    public static final String INTERNALUSER_MANAGEMENT_LISTUSERS =
            CONTENT_PREFIX + "/internalusers/listInternalUsers.xhtml";
    /**
     * Internal users and groups share "/content/internalusers/"; groups use
     * listInternalGroups.xhtml and showInternalGroup.xhtml, read in EL as
     * internaluserManagementListgroups and internaluserManagementShowgroup.
     */
    public static final String INTERNALUSER_MANAGEMENT_SHOWUSER =
        CONTENT_PREFIX + "/internalusers/showInternalUser.xhtml";
    public static final String INTERNALUSER_MANAGEMENT_LISTGROUPS =
        CONTENT_PREFIX + "/internalusers/listInternalGroups.xhtml";
    public static final String INTERNALUSER_MANAGEMENT_SHOWGROUP =
        CONTENT_PREFIX + "/internalusers/showInternalGroup.xhtml";
    /**
     * The user import page sits in the same folder,
     * "/content/internalusers/importInternalUsers.xhtml", and is read in EL as
     * internaluserManagementImportusers.
     */
    public static final String INTERNALUSER_MANAGEMENT_IMPORTUSERS =
            CONTENT_PREFIX + "/internalusers/importInternalUsers.xhtml";

    //------------------------------------------------------------
    // MENU (1st level) - External Users
    //------------------------------------------------------------

    public static final String EXTERNALUSER_MANAGEMENT_LISTUSERS =
            CONTENT_PREFIX + "/externalusers/listExternalUsers.xhtml";
    /**
     * External users have a list and a detail page in "/content/externalusers/", read in EL as
     * externaluserManagementListusers and externaluserManagementShowuser.
     */
    public static final String EXTERNALUSER_MANAGEMENT_SHOWUSER =
        CONTENT_PREFIX + "/externalusers/showExternalUser.xhtml";

    //------------------------------------------------------------
    // MENU (1st level) - Cloud Users
    //------------------------------------------------------------

    public static final String CLOUDUSER_MANAGEMENT_LISTUSER =
            CONTENT_PREFIX + "/clouduser/listCloudUser.xhtml";

    /**
     * Cloud users use the singular folder clouduser, and the list constant ends in LISTUSER
     * without an S, so EL reads it as clouduserManagementListuser.
     */
    public static final String CLOUDUSER_MANAGEMENT_SHOWUSER =
            CONTENT_PREFIX + "/clouduser/showCloudUser.xhtml";

    //------------------------------------------------------------
    // MENU (1st level) - Azure Active Directory users
    //------------------------------------------------------------

    public static final String AZUREUSER_MANAGEMENT_LISTUSERS =
            CONTENT_PREFIX + "/azure/users/listAzureUsers.xhtml";

    /**
     * The Azure user list and detail live under "/content/azure/users/", a sibling of the MAM
     * folder "/content/azure/mam/"; neither Azure user constant has a getter in this class.
     */
    public static final String AZUREUSER_MANAGEMENT_SHOWUSER =
            CONTENT_PREFIX + "/azure/users/showAzureUser.xhtml";

    //------------------------------------------------------------
    // MENU (1st level) - Settings
    //------------------------------------------------------------

    public static final String SETTINGS_APP_REPUTATION =
            CONTENT_PREFIX + "/settings/appreputation/showAppReputation.xhtml";

    /**
     * The app-reputation pages are four files in "/content/settings/appreputation/": the page
     * itself, a container, an import page and a list, read in EL as settingsAppReputation with no
     * suffix or with Container, Import or List.
     */
    public static final String SETTINGS_APP_REPUTATION_CONTAINER =
            CONTENT_PREFIX + "/settings/appreputation/showAppReputationContainer.xhtml";

    public static final String SETTINGS_APP_REPUTATION_IMPORT =
            CONTENT_PREFIX + "/settings/appreputation/showAppReputationImport.xhtml";

    public static final String SETTINGS_APP_REPUTATION_LIST =
            CONTENT_PREFIX + "/settings/appreputation/showAppReputationList.xhtml";

    /**
     * General settings consist of one tab page,
     * "/content/settings/general/showGeneralSettingTabs.xhtml", plus one file per tab in the same
     * folder, each with its own constant below.
     */
    public static final String SETTINGS_GENERAL =
            CONTENT_PREFIX + "/settings/general/showGeneralSettingTabs.xhtml";

    public static final String SETTINGS_GENERAL_TAB_GENERAL_CLIENT =
            CONTENT_PREFIX + "/settings/general/showGeneralClientConfig.xhtml";

    public static final String SETTINGS_GENERAL_TAB_PERSONAL =
            CONTENT_PREFIX + "/settings/general/showPersonalSettings.xhtml";
    /**
     * A different file from USER_CHANGE_PASSWORD, which points at
     * "/content/user/changePassword.xhtml"; this tab is
     * "/content/settings/general/showChangePassword.xhtml", EL property
     * settingsGeneralTabChangepwd.
     */
    public static final String SETTINGS_GENERAL_TAB_CHANGEPWD =
            CONTENT_PREFIX + "/settings/general/showChangePassword.xhtml";
    public static final String SETTINGS_GENERAL_TAB_PWDPOLICIES =
            CONTENT_PREFIX + "/settings/general/showPasswordPolicies.xhtml";
    public static final String SETTINGS_GENERAL_TAB_EMAIL_SETTINGS =
            CONTENT_PREFIX + "/settings/general/showEmailSettings.xhtml";
    public static final String SETTINGS_GENERAL_TAB_TECHNICAL_CONTACT =
            CONTENT_PREFIX + "/settings/general/showTechnicalContact.xhtml";

    public static final String SETTINGS_GENERAL_TAB_PRIVACY =
            CONTENT_PREFIX + "/settings/general/showPrivacy.xhtml";
    /**
     * Dialogs for a settings tab are kept in a dialogs subfolder beside the tab, here
     * "/content/settings/general/dialogs/dialogsPrivacy.xhtml"; the other _DIALOGS constants
     * follow the same layout.
     */
    public static final String SETTINGS_GENERAL_TAB_PRIVACY_DIALOGS =
            CONTENT_PREFIX + "/settings/general/dialogs/dialogsPrivacy.xhtml";

    /**
     * Despite its short name this points at the group-config list,
     * "/content/settings/ssp/listSspGroupConfigs.xhtml", not at a tab page.
     */
    public static final String SETTINGS_SSP =
            CONTENT_PREFIX + "/settings/ssp/listSspGroupConfigs.xhtml";

    /**
     * Neither the group-config detail page nor the two text-preset pages below has a getter in
     * this class, so they are read only through the static fields.
     */
    public static final String SETTINGS_SSP_GROUP_CONFIGS_SHOW =
            CONTENT_PREFIX + "/settings/ssp/showSspGroupConfig.xhtml";

    public static final String SETTINGS_SSP_TEXT_PRESETS_LIST =
            CONTENT_PREFIX + "/settings/ssp/listSspTextPresets.xhtml";

    public static final String SETTINGS_SSP_TEXT_PRESETS_SHOW =
            CONTENT_PREFIX + "/settings/ssp/showSspTextPreset.xhtml";

    /**
     * The SSP tab constants after this one also live in ssp/old; this is their tab page,
     * "/content/settings/ssp/old/showSettings.xhtml", and it has no getter.
     */
    public static final String SETTINGS_SSP_OLD =
            CONTENT_PREFIX + "/settings/ssp/old/showSettings.xhtml";

    public static final String SETTINGS_SSP_TAB_CONFIG =
            CONTENT_PREFIX + "/settings/ssp/old/showConfiguration.xhtml";
    public static final String SETTINGS_SSP_TAB_AGREEMENT =
            CONTENT_PREFIX + "/settings/ssp/old/showAgreement.xhtml";
    public static final String SETTINGS_SSP_TAB_POST_INSTALL_TEXT =
            CONTENT_PREFIX + "/settings/ssp/old/showPostInstallText.xhtml";
    public static final String SETTINGS_SSP_TAB_GROUP =
            CONTENT_PREFIX + "/settings/ssp/old/showGroupSettings.xhtml";
    public static final String SETTINGS_SSP_TAB_WELCOME_EMAIL =
            CONTENT_PREFIX + "/settings/ssp/old/showWelcomeEmail.xhtml";
    /**
     * Lives in ssp/old with the other tabs,
     * "/content/settings/ssp/old/addSspGroupProvisioningSettings.xhtml", and is read in EL as
     * settingsSspTabGroupAddProvisioning.
     */
    public static final String SETTINGS_SSP_TAB_GROUP_ADD_PROVISIONING =
            CONTENT_PREFIX + "/settings/ssp/old/addSspGroupProvisioningSettings.xhtml";

    /**
     * The row-content files differ only in a platform suffix, _android, _ios, _macos, _wp or _wd,
     * after showGroupSettingsRowContent; their getters end in Android, Ios, Macos, Wp and Wd.
     */
    public static final String SETTINGS_SSP_TAB_GROUP_ROW_CONTENT_ANDROID =
            CONTENT_PREFIX + "/settings/ssp/old/showGroupSettingsRowContent_android.xhtml";
    public static final String SETTINGS_SSP_TAB_GROUP_ROW_CONTENT_IOS =
            CONTENT_PREFIX + "/settings/ssp/old/showGroupSettingsRowContent_ios.xhtml";
    public static final String SETTINGS_SSP_TAB_GROUP_ROW_CONTENT_MACOS =
            CONTENT_PREFIX + "/settings/ssp/old/showGroupSettingsRowContent_macos.xhtml";
    public static final String SETTINGS_SSP_TAB_GROUP_ROW_CONTENT_WP =
            CONTENT_PREFIX + "/settings/ssp/old/showGroupSettingsRowContent_wp.xhtml";
    public static final String SETTINGS_SSP_TAB_GROUP_ROW_CONTENT_WD =
            CONTENT_PREFIX + "/settings/ssp/old/showGroupSettingsRowContent_wd.xhtml";

    /**
     * No getter of this bean returns this tab page, although several of the tabs listed below have
     * one.
     */
    public static final String SETTINGS_APPLE_SETUP =
            CONTENT_PREFIX + "/settings/apple_setup/showAppleSettingTabs.xhtml";

    public static final String SETTINGS_APPLE_SETUP_TAB_IOS_CLIENT =
            CONTENT_PREFIX + "/settings/apple_setup/showIosClientConfig.xhtml";
    public static final String SETTINGS_APPLE_SETUP_TAB_APNS =
            CONTENT_PREFIX + "/settings/apple_setup/showAPNSSettings.xhtml";
    /**
     * The dialogs file for this tab sits in the dialogs subfolder of the same setup folder,
     * following the tab/dialogs pairing used for other settings tabs.
     */
    public static final String SETTINGS_APPLE_SETUP_TAB_APNS_DIALOGS =
            CONTENT_PREFIX + "/settings/apple_setup/dialogs/dialogsAPNSSettings.xhtml";
    /**
     * Sits among the setup tabs in the source but resolves into the template folder,
     * "/content/template/apnswizard.xhtml", with an all-lower-case file name; EL reads it as
     * apnsWizard.
     */
    public static final String APNS_WIZARD = CONTENT_PREFIX + "/template/apnswizard.xhtml";

    public static final String SETTINGS_APPLE_SETUP_TAB_AIRPLAY =
            CONTENT_PREFIX + "/settings/apple_setup/showAirplaySettings.xhtml";
    public static final String SETTINGS_APPLE_SETUP_TAB_AIRPLAY_DIALOGS =
            CONTENT_PREFIX + "/settings/apple_setup/dialogs/dialogsAirplaySettings.xhtml";

    /**
     * The VPP tab and its dialogs file follow the same tab/dialogs pairing, read in EL as
     * settingsAppleSetupTabVpp and settingsAppleSetupTabVppDialogs.
     */
    public static final String SETTINGS_APPLE_SETUP_TAB_VPP =
            CONTENT_PREFIX + "/settings/apple_setup/showVPPSettings.xhtml";
    public static final String SETTINGS_APPLE_SETUP_TAB_VPP_DIALOGS =
            CONTENT_PREFIX + "/settings/apple_setup/dialogs/dialogsVPPSettings.xhtml";

    public static final String SETTINGS_APPLE_SETUP_TAB_APPLE_DEP =
            CONTENT_PREFIX + "/settings/apple_setup/showAppleDEPSettings.xhtml";

    public static final String SETTINGS_APPLE_SETUP_TAB_APPLE_DEP_PROFILES =
            CONTENT_PREFIX + "/settings/apple_setup/showAppleDEPProfilesSettings.xhtml";

    /**
     * The macOS enrollment tab shares its folder with the iOS setup tabs above rather than having
     * a macos folder of its own.
     */
    public static final String SETTINGS_APPLE_SETUP_TAB_MACOS_ENROLLMENT =
            CONTENT_PREFIX + "/settings/apple_setup/showMacOsEnrollmentSettings.xhtml";

    /**
     * Android and Chrome setup share one settings folder, each with its own tab page; this Android
     * tab page is read in EL as settingsAndroidSetup.
     */
    public static final String SETTINGS_ANDROID_SETUP =
            CONTENT_PREFIX + "/settings/google_setup/showGoogleSettingTabs.xhtml";

    public static final String SETTINGS_ANDROID_SETUP_TAB_ANDROID_CLIENT =
            CONTENT_PREFIX + "/settings/google_setup/showAndroidClientConfig.xhtml";
    public static final String SETTINGS_ANDROID_SETUP_TAB_AFW =
            CONTENT_PREFIX + "/settings/google_setup/showAndroidForWorkSettings.xhtml";
    public static final String SETTINGS_ANDROID_SETUP_TAB_AFW_DIALOGS =
            CONTENT_PREFIX + "/settings/google_setup/dialogs/dialogsAndroidForWorkSettings.xhtml";
    public static final String SETTINGS_ANDROID_SETUP_TAB_KNOX =
            CONTENT_PREFIX + "/settings/google_setup/showSamsungKnoxLicenseSettings.xhtml";
    public static final String SETTINGS_ANDROID_SETUP_TAB_KNOX_MOBILE_ENROLLMENT =
            CONTENT_PREFIX + "/settings/google_setup/showKnoxMobileEnrollmentSettings.xhtml";
    public static final String SETTINGS_ANDROID_SETUP_TAB_ZERO_TOUCH_ENROLLMENT =
            CONTENT_PREFIX + "/settings/google_setup/showZeroTouchEnrollmentSettings.xhtml";
    /**
     * The QR code enrollment tab sits in the same folder as the other Android tabs and is read in
     * EL as settingsAndroidSetupTabAndroidEnterpriseQrCodeEnrollment.
     */
    public static final String SETTINGS_ANDROID_SETUP_TAB_ANDROID_ENTERPRISE_QR_CODE_ENROLLMENT =
            CONTENT_PREFIX + "/settings/google_setup/showAndroidEnterpriseQrCodeEnrollmentSettings.xhtml";

    /**
     * The Chrome tab page shares its folder with the Android setup tabs, so moving one platform's
     * files means keeping the other's constants in step.
     */
    public static final String SETTINGS_CHROME_SETUP =
            CONTENT_PREFIX + "/settings/google_setup/showChromeSettingTabs.xhtml";

    public static final String SETTINGS_CHROME_SETUP_TAB_CHROME_CLIENT =
            CONTENT_PREFIX + "/settings/google_setup/showChromeClientConfig.xhtml";

    public static final String SETTINGS_CHROME_SETUP_TAB_GSUITE_ENROLLMENT =
            CONTENT_PREFIX + "/settings/google_setup/showChromeGsuiteEnrollmentSettings.xhtml";

    /**
     * This tab page has no getter in this class, while its two Windows tabs below do.
     */
    public static final String SETTINGS_MICROSOFT_SETUP =
            CONTENT_PREFIX + "/settings/microsoft_setup/showMicrosoftSettingTabs.xhtml";

    /**
     * The file is showWindowsConfig.xhtml, and two getters of this bean return this constant, so
     * two EL property names lead to one page.
     */
    public static final String SETTINGS_MICROSOFT_SETUP_TAB_WINPHONE_CLIENT =
            CONTENT_PREFIX + "/settings/microsoft_setup/showWindowsConfig.xhtml";

    /**
     * The Windows desktop enrollment tab is read in EL as
     * settingsMicrosoftSetupTabWindowsDesktopEnrollment and shares a folder with the Windows Phone
     * client tab.
     */
    public static final String SETTINGS_MICROSOFT_SETUP_TAB_WINDOWS_DESKTOP_ENROLLMENT =
            CONTENT_PREFIX + "/settings/microsoft_setup/showWindowsDesktopEnrollmentSettings.xhtml";

    public static final String SETTINGS_DALVAVIO_SETUP =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showDalvavioSettingTabs.xhtml";

    /**
     * The tabs from here down to the LDAP user-auth constant share one settings folder; the
     * license tab is showLicenseSettings.xhtml in that folder.
     */
    public static final String SETTINGS_DALVAVIO_SETUP_TAB_LICENSE =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showLicenseSettings.xhtml";

    public static final String SETTINGS_DALVAVIO_SETUP_TAB_DUO =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showDuoSettings.xhtml";

    public static final String SETTINGS_DALVAVIO_SETUP_TAB_SCEP =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showSCEPSettings.xhtml";

    /**
     * The name ends in USER, but the file is showLdapConfig.xhtml, which is separate from
     * showLdapUserAuth.xhtml returned for the LDAP user-auth constant further down.
     */
    public static final String SETTINGS_DALVAVIO_SETUP_TAB_USER =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showLdapConfig.xhtml";

    /**
     * The name ends in REAP, while the file is showRemoteEasSettings.xhtml in the same setup
     * folder.
     */
    public static final String SETTINGS_DALVAVIO_SETUP_TAB_REAP =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showRemoteEasSettings.xhtml";

    public static final String SETTINGS_DALVAVIO_SETUP_TAB_NAC =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showNACSettings.xhtml";

    /**
     * This SMTP tab is a different file from TEMPLATE_SMTP_SETTINGS in the template folder; a
     * separate getter exists for each of the two.
     */
    public static final String SETTINGS_DALVAVIO_SETUP_TAB_SMTP =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showSMTPSettings.xhtml";

    public static final String SETTINGS_DALVAVIO_SETUP_TAB_PROXY =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showProxySettings.xhtml";

    public static final String SETTINGS_DALVAVIO_SETUP_TAB_ACCESS =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showAccessWhitelistSettings.xhtml";

    public static final String SETTINGS_DALVAVIO_SETUP_TAB_FILEUPLOADSIZE =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showFileUploadSizeSettings.xhtml";

    /**
     * Two getters of this bean return this constant, so two EL property names resolve to this one
     * audit-log settings page.
     */
    public static final String SETTINGS_DALVAVIO_SETUP_TAB_AUDITLOG =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showAuditLogSettings.xhtml";

    public static final String SETTINGS_DALVAVIO_SETUP_TAB_SSLCERTS =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showSSLCertificateSettings.xhtml";

    public static final String SETTINGS_DALVAVIO_SETUP_TAB_SGN =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showSGNSettings.xhtml";

    public static final String SETTINGS_DALVAVIO_SETUP_TAB_SYSTEM_MESSAGES =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showSystemMessagesSettings.xhtml";
    /**
     * The system-messages tab and its dialogs follow the same tab/dialogs pairing, the dialogs
     * file living in the dialogs subfolder of the setup folder.
     */
    public static final String SETTINGS_DALVAVIO_SETUP_TAB_SYSTEM_MESSAGES_DIALOGS =
            CONTENT_PREFIX + "/settings/dalvavio_setup/dialogs/dialogsSystemMessagesSettings.xhtml";

    public static final String SETTINGS_DALVAVIO_SETUP_TAB_THIRD_PARTY_EMM =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showThirdPartyEmmSettings.xhtml";

    public static final String SETTINGS_DALVAVIO_SETUP_TAB_CUSTOMER_PROPS =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showCustomerProperties.xhtml";
    /**
     * The customer-properties dialogs are in the dialogs subfolder too, separate from the tab file
     * showCustomerProperties.xhtml.
     */
    public static final String SETTINGS_DALVAVIO_SETUP_TAB_CUSTOMER_PROPS_DIALOGS =
            CONTENT_PREFIX + "/settings/dalvavio_setup/dialogs/dialogsCustomerProperties.xhtml";

    /**
     * The device-property template tab and its dialogs file follow the tab/dialogs pairing, read
     * in EL through getters ending in DevicePropsTemplate and DevicePropsTemplateDialogs.
     */
    public static final String SETTINGS_DALVAVIO_SETUP_TAB_DEVICE_PROPS_TEMPLATE =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showDevicePropertyTemplateConfig.xhtml";
    public static final String SETTINGS_DALVAVIO_SETUP_TAB_DEVICE_PROPS_TEMPLATE_DIALOGS =
            CONTENT_PREFIX + "/settings/dalvavio_setup/dialogs/dialogsDevicePropertyTemplateConfig.xhtml";

    public static final String SETTINGS_DALVAVIO_SETUP_TAB_AZURE =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showMicrosoftAzureSettings.xhtml";
    public static final String SETTINGS_DALVAVIO_SETUP_TAB_AZURE_DIALOGS =
            CONTENT_PREFIX + "/settings/dalvavio_setup/dialogs/dialogsMicrosoftAzureSettings.xhtml";

    public static final String SETTINGS_DALVAVIO_SETUP_TAB_AZURE_MTD =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showAzureMtdSettings.xhtml";
    public static final String SETTINGS_DALVAVIO_SETUP_TAB_AZURE_MTD_DIALOGS =
            CONTENT_PREFIX + "/settings/dalvavio_setup/dialogs/dialogsAzureMtdSettings.xhtml";

    public static final String SETTINGS_DALVAVIO_SETUP_TAB_EXPORT_TO_CENTRAL =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showCentralExportSettings.xhtml";
    public static final String SETTINGS_DALVAVIO_SETUP_EXPORT_TO_CENTRAL_WELCOME =
            CONTENT_PREFIX + "/settings/dalvavio_setup/centralexport/centralExportWelcome.xhtml";
    public static final String SETTINGS_DALVAVIO_SETUP_EXPORT_TO_CENTRAL_SELECT_TARGET =
            CONTENT_PREFIX + "/settings/dalvavio_setup/centralexport/centralExportSelectTarget.xhtml";
    public static final String SETTINGS_DALVAVIO_SETUP_EXPORT_TO_CENTRAL_PREVIEW_MIGRATION =
            CONTENT_PREFIX + "/settings/dalvavio_setup/centralexport/centralExportPreviewMigration.xhtml";
    public static final String SETTINGS_DALVAVIO_SETUP_EXPORT_TO_CENTRAL_PREVIEW_IMPORT =
            CONTENT_PREFIX + "/settings/dalvavio_setup/centralexport/centralExportPreviewImport.xhtml";
    public static final String SETTINGS_DALVAVIO_SETUP_EXPORT_TO_CENTRAL_MIGRATE =
            CONTENT_PREFIX + "/settings/dalvavio_setup/centralexport/centralExportMigrate.xhtml";
    public static final String SETTINGS_DALVAVIO_SETUP_CREATE_TARGET_TAB =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showCentralExportCreateTargetSettings.xhtml";

    /**
     * The last tab of this setup folder, showLdapUserAuth.xhtml; the other LDAP-related tab in the
     * group uses showLdapConfig.xhtml.
     */
    public static final String SETTINGS_DALVAVIO_SETUP_TAB_LDAP_USER_AUTH =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showLdapUserAuth.xhtml";

    //------------------------------------------------------------
    // MENU (1st level) - Profiles
    //------------------------------------------------------------

    public static final String PROFILE_MANAGEMENT_LISTIOSPROFILE =
            CONTENT_PREFIX + "/profiles/ios/listProfiles.xhtml";
    /**
     * iOS device profile pages live in "/content/profiles/ios/", and their payload pages one level
     * deeper in configs; for example the Wi-Fi payload is
     * "/content/profiles/ios/configs/wifi.xhtml".
     */
    public static final String PROFILE_MANAGEMENT_SHOWIOSPROFILE =
            CONTENT_PREFIX + "/profiles/ios/showProfile.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSPROFILE_CONTAINER =
            CONTENT_PREFIX + "/profiles/ios/showProfileContainer.xhtml";
    /**
     * The import page is showImportProfile.xhtml in the iOS profile folder and is read in EL as
     * profileManagementImportiosprofile.
     */
    public static final String PROFILE_MANAGEMENT_IMPORTIOSPROFILE =
            CONTENT_PREFIX + "/profiles/ios/showImportProfile.xhtml";
    /**
     * The base configuration page is generalConfig.xhtml in the iOS configs folder; the same file
     * name recurs in other platform folders, so the folder alone tells them apart.
     */
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION =
            CONTENT_PREFIX + "/profiles/ios/configs/generalConfig.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_CODE =
            CONTENT_PREFIX + "/profiles/ios/configs/code.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_EAS =
            CONTENT_PREFIX + "/profiles/ios/configs/eas.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_RESTRICTIONS =
            CONTENT_PREFIX + "/profiles/ios/configs/restrictions.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_EXTENDED_CONFIG =
            CONTENT_PREFIX + "/profiles/ios/configs/extendedconfig.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_WIFI =
            CONTENT_PREFIX + "/profiles/ios/configs/wifi.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_VPN =
            CONTENT_PREFIX + "/profiles/ios/configs/vpn.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_VPN_CUSTOM_SSL_DATA =
            CONTENT_PREFIX + "/profiles/ios/configs/vpncustomssldata.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_PER_APP_VPN =
            CONTENT_PREFIX + "/profiles/ios/configs/perappvpn.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SINGLE_SIGN_ON =
            CONTENT_PREFIX + "/profiles/ios/configs/singlesignon.xhtml";
    /**
     * The single-sign-on prefix page is singlesignonurlprefix.xhtml, with "url" in the file name
     * though not in the constant's name.
     */
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SINGLE_SIGN_ON_PREFIX =
            CONTENT_PREFIX + "/profiles/ios/configs/singlesignonurlprefix.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SINGLE_SIGN_ON_IDENTIFIER =
            CONTENT_PREFIX + "/profiles/ios/configs/singlesignonidentifier.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_APP_LOCK =
            CONTENT_PREFIX + "/profiles/ios/configs/applock.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_WEBCLIP =
            CONTENT_PREFIX + "/profiles/ios/configs/webclip.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_APN =
            CONTENT_PREFIX + "/profiles/ios/configs/apn.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_CELLULAR =
            CONTENT_PREFIX + "/profiles/ios/configs/cellular.xhtml";
    /**
     * The constant ends in WEBCONTENT_FILTER, but the file is webcontentfiltertype.xhtml; the
     * plugin, blacklist and bookmark pages that follow each have their own file with the same
     * webcontentfilter start.
     */
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_WEBCONTENT_FILTER =
            CONTENT_PREFIX + "/profiles/ios/configs/webcontentfiltertype.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_WEBCONTENT_FILTER_PLUGIN =
            CONTENT_PREFIX + "/profiles/ios/configs/webcontentfilterplugin.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_WEBCONTENT_FILTER_BLACKLIST =
            CONTENT_PREFIX + "/profiles/ios/configs/webcontentfilterblacklist.xhtml";
    /**
     * The blacklist import page, webcontentfilterblacklistimport.xhtml, has a getter, placed among
     * other iOS getters further down rather than beside the filter getters.
     */
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_WEBCONTENT_FILTER_BLACKLIST_IMPORT =
            CONTENT_PREFIX + "/profiles/ios/configs/webcontentfilterblacklistimport.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_WEBCONTENT_FILTER_WHITELISTED_BOOKMARKS =
            CONTENT_PREFIX + "/profiles/ios/configs/webcontentfilterwhitelistedbookmarks.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_WEBCONTENT_FILTER_BLACKLIST_URL =
            CONTENT_PREFIX + "/profiles/ios/configs/webcontentfilterblacklisturl.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_WEBCONTENT_FILTER_WHITELISTED_BOOKMARKS_URL =
            CONTENT_PREFIX + "/profiles/ios/configs/webcontentfilterwhitelistedbookmarksurl.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_GLOBAL_PROXY =
            CONTENT_PREFIX + "/profiles/ios/configs/globalproxy.xhtml";

    /**
     * Certificate payloads for iOS are clientcert.xhtml and rootcert.xhtml in all lower case,
     * while the macOS folder uses clientCert.xhtml and rootCert.xhtml.
     */
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_CLIENT_CERTIFICATE =
            CONTENT_PREFIX + "/profiles/ios/configs/clientcert.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_ROOT_CERTIFICATE =
            CONTENT_PREFIX + "/profiles/ios/configs/rootcert.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SCEP =
            CONTENT_PREFIX + "/profiles/ios/configs/scep.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_MANAGED_DOMAINS =
            CONTENT_PREFIX + "/profiles/ios/configs/manageddomains.xhtml";

    /**
     * Transfer and assign are separate files, transferProfile.xhtml and assignProfile.xhtml; two
     * getters return the transfer page, while the assign page has none.
     */
    public static final String PROFILE_MANAGEMENT_IOSTRANSFERPROFILE =
            CONTENT_PREFIX + "/profiles/ios/transferProfile.xhtml";
    public static final String PROFILE_MANAGEMENT_IOSASSIGNPROFILE =
            CONTENT_PREFIX + "/profiles/ios/assignProfile.xhtml";
    public static final String PROFILE_MANAGEMENT_UNINSTALLIOSPROFILE =
            CONTENT_PREFIX + "/profiles/ios/uninstallProfile.xhtml";
    /**
     * Lives in the shared profiles folder,
     * "/content/profiles/uninstallProfileSkipProfileSelection.xhtml", not in a platform folder,
     * and has no getter.
     */
    public static final String PROFILE_MANAGEMENT_UNINSTALLPROFILE_SKIP_PROFILE_SELECTION =
            CONTENT_PREFIX + "/profiles/uninstallProfileSkipProfileSelection.xhtml";

    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_CALDAV =
            CONTENT_PREFIX + "/profiles/ios/configs/calDav.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_CARDDAV =
            CONTENT_PREFIX + "/profiles/ios/configs/cardDav.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_IMAP =
            CONTENT_PREFIX + "/profiles/ios/configs/imap.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_NETWORK_USAGE_RULES =
            CONTENT_PREFIX + "/profiles/ios/configs/networkUsageRules.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_WALLPAPER =
            CONTENT_PREFIX + "/profiles/ios/configs/wallpaper.xhtml";

    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_DUOSCEP =
            CONTENT_PREFIX + "/profiles/ios/configs/duoScep.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_GOOGLE_ACCOUNT =
            CONTENT_PREFIX + "/profiles/ios/configs/googleaccount.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_AIRPRINT =
            CONTENT_PREFIX + "/profiles/ios/configs/airprint.xhtml";

    /**
     * The user-level iOS pages reuse several device-level file names under
     * "/content/profiles/ios/user/configs/", so code.xhtml exists in both trees and only the
     * constant tells them apart.
     */
    public static final String PROFILE_MANAGEMENT_IOS_USER_SHOW_POLICY =
            CONTENT_PREFIX + "/profiles/ios/user/showPolicy.xhtml";
    public static final String PROFILE_MANAGEMENT_IOS_USER_CONTAINER =
            CONTENT_PREFIX + "/profiles/ios/user/showPolicyContainer.xhtml";
    /**
     * Resolves to "/content/profiles/ios/user/configs/generalConfig.xhtml"; EL reads it as
     * profileManagementIosUserShowConfiguration.
     */
    public static final String PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION =
        CONTENT_PREFIX + "/profiles/ios/user/configs/generalConfig.xhtml";
    public static final String PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_CODE =
        CONTENT_PREFIX + "/profiles/ios/user/configs/code.xhtml";
    public static final String PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_EAS =
        CONTENT_PREFIX + "/profiles/ios/user/configs/eas.xhtml";
    public static final String PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_RESTRICTIONS =
        CONTENT_PREFIX + "/profiles/ios/user/configs/restrictions.xhtml";
    public static final String PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_EXTENDED_CONFIG =
        CONTENT_PREFIX + "/profiles/ios/user/configs/extendedconfig.xhtml";
    public static final String PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_WIFI =
        CONTENT_PREFIX + "/profiles/ios/user/configs/wifi.xhtml";
    public static final String PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_VPN_CUSTOM_SSL_DATA =
        CONTENT_PREFIX + "/profiles/ios/user/configs/vpncustomssldata.xhtml";
    public static final String PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_PER_APP_VPN =
        CONTENT_PREFIX + "/profiles/ios/user/configs/perappvpn.xhtml";
    public static final String PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_SINGLE_SIGN_ON =
        CONTENT_PREFIX + "/profiles/ios/user/configs/singlesignon.xhtml";
    public static final String PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_SINGLE_SIGN_ON_PREFIX =
        CONTENT_PREFIX + "/profiles/ios/user/configs/singlesignonurlprefix.xhtml";
    public static final String PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_SINGLE_SIGN_ON_IDENTIFIER =
        CONTENT_PREFIX + "/profiles/ios/user/configs/singlesignonidentifier.xhtml";
    public static final String PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_WEBCLIP =
        CONTENT_PREFIX + "/profiles/ios/user/configs/webclip.xhtml";
    public static final String PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_CLIENT_CERTIFICATE =
        CONTENT_PREFIX + "/profiles/ios/user/configs/clientcert.xhtml";
    public static final String PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_ROOT_CERTIFICATE =
        CONTENT_PREFIX + "/profiles/ios/user/configs/rootcert.xhtml";
    public static final String PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_SCEP =
        CONTENT_PREFIX + "/profiles/ios/user/configs/scep.xhtml";
    /**
     * The user-policy uninstall page, "/content/profiles/ios/user/uninstallProfile.xhtml", has no
     * getter in this class.
     */
    public static final String PROFILE_MANAGEMENT_UNINSTALLIOSUSERPOLICY = CONTENT_PREFIX + "/profiles/ios/user/uninstallProfile.xhtml";
    public static final String PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_CALDAV =
        CONTENT_PREFIX + "/profiles/ios/user/configs/calDav.xhtml";
    public static final String PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_CARDDAV =
        CONTENT_PREFIX + "/profiles/ios/user/configs/cardDav.xhtml";
    public static final String PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_IMAP =
        CONTENT_PREFIX + "/profiles/ios/user/configs/imap.xhtml";
    public static final String PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_WALLPAPER =
        CONTENT_PREFIX + "/profiles/ios/user/configs/wallpaper.xhtml";
    public static final String PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_GOOGLE_ACCOUNT =
        CONTENT_PREFIX + "/profiles/ios/user/configs/googleaccount.xhtml";
    public static final String PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_AIRPRINT =
        CONTENT_PREFIX + "/profiles/ios/user/configs/airprint.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSPROFILE_SOPHOSCONTAINER =
            CONTENT_PREFIX + "/profiles/ios/sophoscontainer/showDalvavioContainerProfile.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSPROFILE_SOPHOSCONTAINER_CONTAINER =
            CONTENT_PREFIX + "/profiles/ios/sophoscontainer/showDalvavioContainerProfileContainer.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SOPHOSCONTAINER =
            CONTENT_PREFIX + "/profiles/ios/sophoscontainer/configs/generalConfig.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SOPHOSCONTAINER_GENERAL =
            CONTENT_PREFIX + "/profiles/ios/sophoscontainer/configs/containerGeneralConfig.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SOPHOSCONTAINER_SSE_POLICY =
            CONTENT_PREFIX + "/profiles/ios/sophoscontainer/configs/ssePolicy.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SOPHOSCONTAINER_SSW_POLICY =
            CONTENT_PREFIX + "/profiles/ios/sophoscontainer/configs/sswPolicy.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SOPHOSCONTAINER_SSB_CONFIG =
            CONTENT_PREFIX + "/profiles/ios/sophoscontainer/configs/ssbConfig.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SOPHOSCONTAINER_CLIENT_CERT =
            CONTENT_PREFIX + "/profiles/ios/sophoscontainer/configs/clientCertificate.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SOPHOSCONTAINER_ROOT_CERT =
            CONTENT_PREFIX + "/profiles/ios/sophoscontainer/configs/rootCertificate.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SOPHOSCONTAINER_SCEP =
            CONTENT_PREFIX + "/profiles/ios/sophoscontainer/configs/scep.xhtml";

    /**
     * The SMSEC pages have their own smsec subfolder under ios, with a profile page, a container
     * and a configs folder; an Android counterpart follows later with a scanner policy where iOS
     * has SMS filtering.
     */
    public static final String PROFILE_MANAGEMENT_SHOWIOSPROFILE_SMSEC =
            CONTENT_PREFIX + "/profiles/ios/smsec/showSmSecProfile.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSPROFILE_SMSEC_CONTAINER =
            CONTENT_PREFIX + "/profiles/ios/smsec/showSmSecProfileContainer.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SMSEC =
            CONTENT_PREFIX + "/profiles/ios/smsec/configs/generalConfig.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SMSEC_NETWORK_POLICY =
            CONTENT_PREFIX + "/profiles/ios/smsec/configs/smsecNetworkPolicy.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SMSEC_WEBFILTERING_POLICY =
            CONTENT_PREFIX + "/profiles/ios/smsec/configs/smsecWebfilteringPolicy.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SMSEC_SMSFILTERING_POLICY =
            CONTENT_PREFIX + "/profiles/ios/smsec/configs/smsecSmsFilteringPolicy.xhtml";

    /**
     * macOS pages use "policy" rather than "profile" and a camel-case file style, for example
     * "/content/profiles/macos/configs/globalProxy.xhtml", where iOS has globalproxy.xhtml.
     */
    public static final String PROFILE_MANAGEMENT_LIST_MAC_OS_POLICY =
            CONTENT_PREFIX + "/profiles/macos/listPolicies.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_POLICY =
            CONTENT_PREFIX + "/profiles/macos/showPolicy.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_POLICY_CONTAINER =
            CONTENT_PREFIX + "/profiles/macos/showPolicyContainer.xhtml";
    public static final String PROFILE_MANAGEMENT_ASSIGN_MAC_OS_POLICY =
            CONTENT_PREFIX + "/profiles/macos/assignPolicy.xhtml";
    /**
     * macOS splits the general configuration into two files, generalConfigDevice.xhtml and
     * generalConfigUser.xhtml, each with its own getter.
     */
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_DEVICE =
            CONTENT_PREFIX + "/profiles/macos/configs/generalConfigDevice.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_USER =
            CONTENT_PREFIX + "/profiles/macos/configs/generalConfigUser.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_PASSWORD_POLICIES =
            CONTENT_PREFIX + "/profiles/macos/configs/passwordPolicies.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_RESTRICTIONS =
            CONTENT_PREFIX + "/profiles/macos/configs/restrictions.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_DIRECTORY_SERVICE =
            CONTENT_PREFIX + "/profiles/macos/configs/directoryService.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_SYSTEM_POLICY_CONTROL =
            CONTENT_PREFIX + "/profiles/macos/configs/systemPolicyControl.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_EAS =
            CONTENT_PREFIX + "/profiles/macos/configs/eas.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_WIFI =
            CONTENT_PREFIX + "/profiles/macos/configs/wifi.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_VPN =
            CONTENT_PREFIX + "/profiles/macos/configs/vpn.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_VPN_CUSTOM_SSL_DATA =
            CONTENT_PREFIX + "/profiles/macos/configs/vpncustomssldata.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_PER_APP_VPN =
            CONTENT_PREFIX + "/profiles/macos/configs/perappvpn.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_WEBCLIP =
            CONTENT_PREFIX + "/profiles/macos/configs/webclip.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_GLOBAL_PROXY =
            CONTENT_PREFIX + "/profiles/macos/configs/globalProxy.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_ROOT_CERTIFICATE =
            CONTENT_PREFIX + "/profiles/macos/configs/rootCert.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_CLIENT_CERTIFICATE =
            CONTENT_PREFIX + "/profiles/macos/configs/clientCert.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_CAL_DAV =
            CONTENT_PREFIX + "/profiles/macos/configs/calDav.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_CARD_DAV =
            CONTENT_PREFIX + "/profiles/macos/configs/cardDav.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_IMAP =
            CONTENT_PREFIX + "/profiles/macos/configs/imap.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_SCEP =
            CONTENT_PREFIX + "/profiles/macos/configs/scep.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_MANAGED_DOMAINS =
            CONTENT_PREFIX + "/profiles/macos/configs/managedDomains.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_WEB_CONTENT_FILTER =
            CONTENT_PREFIX + "/profiles/macos/configs/webContentFilter.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_LDAP =
            CONTENT_PREFIX + "/profiles/macos/configs/ldap.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_AIRPRINT =
            CONTENT_PREFIX + "/profiles/macos/configs/airprint.xhtml";

    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_APPSTORE =
            CONTENT_PREFIX + "/profiles/macos/configs/appStore.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_FIREWALL =
            CONTENT_PREFIX + "/profiles/macos/configs/firewall.xhtml";

    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_KERNEL_EXTENSION_POLICY =
            CONTENT_PREFIX + "/profiles/macos/configs/kernelExtensionPolicy.xhtml";

    /**
     * The longest name in this class; its getter yields the EL property
     * profileManagementShowMacOsConfigurationPrivacyPreferencesPolicyControlPayload, while the
     * file is privacyPreferencesPolicyControl.xhtml.
     */
    public static final String PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_PRIVACY_PREFERENCES_POLICY_CONTROL_PAYLOAD =
            CONTENT_PREFIX + "/profiles/macos/configs/privacyPreferencesPolicyControl.xhtml";

    /**
     * Android has three container files, showProfileContainer.xhtml and two suffixed variants; the
     * Base variant and the plain container each have a getter, the remaining variant has none.
     */
    public static final String PROFILE_MANAGEMENT_LISTANDROIDPROFILE =
            CONTENT_PREFIX + "/profiles/android/listProfiles.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDPROFILE =
            CONTENT_PREFIX + "/profiles/android/showProfile.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDPROFILE_CONTAINER =
            CONTENT_PREFIX + "/profiles/android/showProfileContainer.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDPROFILE_CONTAINER_KNOX =
            CONTENT_PREFIX + "/profiles/android/showProfileContainerKnox.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDPROFILE_CONTAINER_BASE =
            CONTENT_PREFIX + "/profiles/android/showProfileContainerBase.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION =
            CONTENT_PREFIX + "/profiles/android/configs/generalConfig.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_CODE =
            CONTENT_PREFIX + "/profiles/android/configs/code.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_RESTRICTIONS =
            CONTENT_PREFIX + "/profiles/android/configs/restrictions.xhtml";
    /**
     * The premium restrictions page is a separate file from restrictions.xhtml,
     * premiumRestrictions.xhtml, read in EL as
     * profileManagementShowandroidconfigurationPremiumrestrictions.
     */
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_PREMIUMRESTRICTIONS =
            CONTENT_PREFIX + "/profiles/android/configs/premiumRestrictions.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_APPPROTECTION =
            CONTENT_PREFIX + "/profiles/android/configs/appProtection.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_APPCONTROL =
            CONTENT_PREFIX + "/profiles/android/configs/appControl.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_EAS =
            CONTENT_PREFIX + "/profiles/android/configs/eas.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_WIFI =
            CONTENT_PREFIX + "/profiles/android/configs/wifi.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_VPN =
            CONTENT_PREFIX + "/profiles/android/configs/vpn.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_ROOTCERT =
            CONTENT_PREFIX + "/profiles/android/configs/rootCert.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_CLIENTCERT =
            CONTENT_PREFIX + "/profiles/android/configs/clientCert.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SMENC_POLICY =
            CONTENT_PREFIX + "/profiles/android/configs/smencPolicy.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SCEP =
            CONTENT_PREFIX + "/profiles/android/configs/scep.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_APN =
            CONTENT_PREFIX + "/profiles/android/configs/apn.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_KIOSK_MODE =
            CONTENT_PREFIX + "/profiles/android/configs/kioskMode.xhtml";

    public static final String PROFILE_MANAGEMENT_ANDROIDTRANSFERPROFILE =
            CONTENT_PREFIX + "/profiles/android/transferProfile.xhtml";
    public static final String PROFILE_MANAGEMENT_ANDROIDASSIGNPROFILE =
            CONTENT_PREFIX + "/profiles/android/assignProfile.xhtml";
    public static final String PROFILE_MANAGEMENT_UNINSTALLANDROIDPROFILE =
            CONTENT_PREFIX + "/profiles/android/uninstallProfile.xhtml";

    /**
     * The constant speaks of app runtime permissions, but the file is permissions.xhtml in the
     * Android configs folder.
     */
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_APPRUNTIMEPERMISSIONS =
            CONTENT_PREFIX + "/profiles/android/configs/permissions.xhtml";

    /**
     * Sits among the plain Android constants but points into the afwdo folder:
     * "/content/profiles/android/afwdo/configs/globalProxy.xhtml".
     */
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_GLOBAL_PROXY =
            CONTENT_PREFIX + "/profiles/android/afwdo/configs/globalProxy.xhtml";

    /**
     * Lives directly in the Android profile folder,
     * "/content/profiles/android/appPermissionAppSelect.xhtml", not in configs.
     */
    public static final String PROFILE_MANAGEMENT_APPPERMISSIONS_APPSELECT =
            CONTENT_PREFIX + "/profiles/android/appPermissionAppSelect.xhtml";

    /**
     * The AFW pages use the folder android/afw, and the afwdo folder repeats the same config file
     * names plus apn, kioskMode and globalProxy, so code.xhtml, for example, exists in both.
     */
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDPROFILE_AFW =
            CONTENT_PREFIX + "/profiles/android/afw/showAndroidForWorkProfile.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDPROFILE_AFW_CONTAINER =
            CONTENT_PREFIX + "/profiles/android/afw/showAndroidForWorkContainer.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW =
            CONTENT_PREFIX + "/profiles/android/afw/configs/generalConfig.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_CODE =
            CONTENT_PREFIX + "/profiles/android/afw/configs/code.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_RESTRICTIONS =
            CONTENT_PREFIX + "/profiles/android/afw/configs/restrictions.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_APPPROTECTION =
            CONTENT_PREFIX + "/profiles/android/afw/configs/appProtection.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_APPCONTROL =
            CONTENT_PREFIX + "/profiles/android/afw/configs/appControl.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_VPN =
            CONTENT_PREFIX + "/profiles/android/afw/configs/vpn.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_ROOTCERT =
            CONTENT_PREFIX + "/profiles/android/afw/configs/rootCert.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_CLIENTCERT =
            CONTENT_PREFIX + "/profiles/android/afw/configs/clientCert.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_SCEP =
            CONTENT_PREFIX + "/profiles/android/afw/configs/scep.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_EAS =
            CONTENT_PREFIX + "/profiles/android/afw/configs/eas.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_PERMISSIONS =
            CONTENT_PREFIX + "/profiles/android/afw/configs/permissions.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_CHALLENGE =
            CONTENT_PREFIX + "/profiles/android/afw/configs/challenge.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_WIFI =
            CONTENT_PREFIX + "/profiles/android/afw/configs/wifi.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_PLAYSTORE =
            CONTENT_PREFIX + "/profiles/android/afw/configs/playstore.xhtml";

    public static final String PROFILE_MANAGEMENT_SHOWANDROIDPROFILE_AFW_DO =
            CONTENT_PREFIX + "/profiles/android/afwdo/showAndroidForWorkProfile.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDPROFILE_AFW_DO_CONTAINER =
            CONTENT_PREFIX + "/profiles/android/afwdo/showAndroidForWorkDeviceOwnerContainer.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO =
            CONTENT_PREFIX + "/profiles/android/afwdo/configs/generalConfig.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_CODE =
            CONTENT_PREFIX + "/profiles/android/afwdo/configs/code.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_RESTRICTIONS =
            CONTENT_PREFIX + "/profiles/android/afwdo/configs/restrictions.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_APPPROTECTION =
            CONTENT_PREFIX + "/profiles/android/afwdo/configs/appProtection.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_APPCONTROL =
            CONTENT_PREFIX + "/profiles/android/afwdo/configs/appControl.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_VPN =
            CONTENT_PREFIX + "/profiles/android/afwdo/configs/vpn.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_ROOTCERT =
            CONTENT_PREFIX + "/profiles/android/afwdo/configs/rootCert.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_CLIENTCERT =
            CONTENT_PREFIX + "/profiles/android/afwdo/configs/clientCert.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_SCEP =
            CONTENT_PREFIX + "/profiles/android/afwdo/configs/scep.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_EAS =
            CONTENT_PREFIX + "/profiles/android/afwdo/configs/eas.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_PERMISSIONS =
            CONTENT_PREFIX + "/profiles/android/afwdo/configs/permissions.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_CHALLENGE =
            CONTENT_PREFIX + "/profiles/android/afwdo/configs/challenge.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_WIFI =
            CONTENT_PREFIX + "/profiles/android/afwdo/configs/wifi.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_APN =
            CONTENT_PREFIX + "/profiles/android/afwdo/configs/apn.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_KIOSK_MODE =
            CONTENT_PREFIX + "/profiles/android/afwdo/configs/kioskMode.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_PLAYSTORE =
            CONTENT_PREFIX + "/profiles/android/afwdo/configs/playstore.xhtml";

    /**
     * The Android SMSEC configs are a scanner policy, a web-filtering policy and a network policy,
     * each with a getter ending in SmsecScannerPolicy, SmsecWebfilteringPolicy or
     * SmsecNetworkPolicy.
     */
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDPROFILE_SMSEC =
            CONTENT_PREFIX + "/profiles/android/smsec/showSmSecProfile.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDPROFILE_SMSEC_CONTAINER =
            CONTENT_PREFIX + "/profiles/android/smsec/showSmSecProfileContainer.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SMSEC =
            CONTENT_PREFIX + "/profiles/android/smsec/configs/generalConfig.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SMSEC_SCANNER_POLICY =
            CONTENT_PREFIX + "/profiles/android/smsec/configs/smsecScannerPolicy.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SMSEC_WEBFILTERING_POLICY =
            CONTENT_PREFIX + "/profiles/android/smsec/configs/smsecWebfilteringPolicy.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SMSEC_NETWORK_POLICY =
            CONTENT_PREFIX + "/profiles/android/smsec/configs/smsecNetworkPolicy.xhtml";

    public static final String PROFILE_MANAGEMENT_SHOWANDROIDPROFILE_SOPHOSCONTAINER =
            CONTENT_PREFIX + "/profiles/android/sophoscontainer/showDalvavioContainerProfile.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDPROFILE_SOPHOSCONTAINER_CONTAINER =
            CONTENT_PREFIX + "/profiles/android/sophoscontainer/showDalvavioContainerProfileContainer.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SOPHOSCONTAINER =
            CONTENT_PREFIX + "/profiles/android/sophoscontainer/configs/generalConfig.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SOPHOSCONTAINER_GENERAL =
            CONTENT_PREFIX + "/profiles/android/sophoscontainer/configs/containerGeneralConfig.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SOPHOSCONTAINER_SSE_POLICY =
            CONTENT_PREFIX + "/profiles/android/sophoscontainer/configs/ssePolicy.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SOPHOSCONTAINER_SSW_POLICY =
            CONTENT_PREFIX + "/profiles/android/sophoscontainer/configs/sswPolicy.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SOPHOSCONTAINER_SSB_CONFIG =
            CONTENT_PREFIX + "/profiles/android/sophoscontainer/configs/ssbConfig.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SOPHOSCONTAINER_CLIENT_CERT =
            CONTENT_PREFIX + "/profiles/android/sophoscontainer/configs/clientCertificate.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SOPHOSCONTAINER_ROOT_CERT =
            CONTENT_PREFIX + "/profiles/android/sophoscontainer/configs/rootCertificate.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SOPHOSCONTAINER_SCEP =
            CONTENT_PREFIX + "/profiles/android/sophoscontainer/configs/scep.xhtml";

    /**
     * Windows Phone profiles follow the list/show/container pattern in
     * "/content/profiles/winphone/", with payloads in configs.
     */
    public static final String PROFILE_MANAGEMENT_LISTWINPHONEPROFILE =
            CONTENT_PREFIX + "/profiles/winphone/listProfiles.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWWINPHONEPROFILE =
            CONTENT_PREFIX + "/profiles/winphone/showProfile.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWWINPHONEPROFILE_CONTAINER =
            CONTENT_PREFIX + "/profiles/winphone/showProfileContainer.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWWINPHONECONFIGURATION =
            CONTENT_PREFIX + "/profiles/winphone/configs/generalConfig.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWWINPHONECONFIGURATION_CODE =
            CONTENT_PREFIX + "/profiles/winphone/configs/code.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWWINPHONECONFIGURATION_RESTRICTIONS =
            CONTENT_PREFIX + "/profiles/winphone/configs/restrictions.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWWINPHONECONFIGURATION_EAS =
            CONTENT_PREFIX + "/profiles/winphone/configs/eas.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWWINPHONECONFIGURATION_ROOTCERT =
            CONTENT_PREFIX + "/profiles/winphone/configs/rootCert.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWWINPHONECONFIGURATION_SCEP =
            CONTENT_PREFIX + "/profiles/winphone/configs/scep.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWWINPHONECONFIGURATION_WIFI =
            CONTENT_PREFIX + "/profiles/winphone/configs/wifi.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWWINPHONECONFIGURATION_APP_RESTRICTIONS =
            CONTENT_PREFIX + "/profiles/winphone/configs/appRestrictions.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWWINPHONECONFIGURATION_IMAP =
            CONTENT_PREFIX + "/profiles/winphone/configs/imap.xhtml";
    /**
     * Named as an assign page but resolves to "/content/profiles/winphone/transferProfile.xhtml".
     */
    public static final String PROFILE_MANAGEMENT_WINPHONEASSIGNPROFILE =
            CONTENT_PREFIX + "/profiles/winphone/transferProfile.xhtml";

    /**
     * Windows desktop profiles mirror the Windows Phone layout in "/content/profiles/windesktop/",
     * with payloads in configs.
     */
    public static final String PROFILE_MANAGEMENT_LISTWINDESKTOPPROFILE =
            CONTENT_PREFIX + "/profiles/windesktop/listProfiles.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWWINDESKTOPPROFILE =
            CONTENT_PREFIX + "/profiles/windesktop/showProfile.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWWINDESKTOPPROFILE_CONTAINER =
            CONTENT_PREFIX + "/profiles/windesktop/showProfileContainer.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWWINDESKTOPCONFIGURATION =
            CONTENT_PREFIX + "/profiles/windesktop/configs/generalConfig.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWWINDESKTOPCONFIGURATION_CODE =
            CONTENT_PREFIX + "/profiles/windesktop/configs/code.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWWINDESKTOPCONFIGURATION_RESTRICTIONS =
            CONTENT_PREFIX + "/profiles/windesktop/configs/restrictions.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWWINDESKTOPCONFIGURATION_ROOTCERT =
            CONTENT_PREFIX + "/profiles/windesktop/configs/rootCert.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWWINDESKTOPCONFIGURATION_CLIENTCERT =
            CONTENT_PREFIX + "/profiles/windesktop/configs/clientCert.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWWINDESKTOPCONFIGURATION_WIFI =
            CONTENT_PREFIX + "/profiles/windesktop/configs/wifi.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWWINDESKTOPCONFIGURATION_SCEP =
            CONTENT_PREFIX + "/profiles/windesktop/configs/scep.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWWINDESKTOPCONFIGURATION_EAS =
            CONTENT_PREFIX + "/profiles/windesktop/configs/eas.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWWINDESKTOPCONFIGURATION_IMAP =
            CONTENT_PREFIX + "/profiles/windesktop/configs/imap.xhtml";
    /**
     * The assigned-access payload is assignedAccess.xhtml, read in EL as
     * profileManagementShowwindesktopconfigurationAssignedAccess.
     */
    public static final String PROFILE_MANAGEMENT_SHOWWINDESKTOPCONFIGURATION_ASSIGNEDACCESS =
            CONTENT_PREFIX + "/profiles/windesktop/configs/assignedAccess.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOWWINDESKTOPCONFIGURATION_DEVICEGUARD =
            CONTENT_PREFIX + "/profiles/windesktop/configs/deviceGuard.xhtml";
    /**
     * As with Windows Phone, the assign constant points at
     * "/content/profiles/windesktop/transferProfile.xhtml".
     */
    public static final String PROFILE_MANAGEMENT_WINDESKTOPASSIGNPROFILE =
            CONTENT_PREFIX + "/profiles/windesktop/transferProfile.xhtml";

    /**
     * Chrome pages use "policy" like macOS and group the security pages in a security subfolder:
     * "/content/profiles/chrome/security/showSecurityPolicy.xhtml".
     */
    public static final String PROFILE_MANAGEMENT_LIST_CHROME_POLICIES =
        CONTENT_PREFIX + "/profiles/chrome/listPolicies.xhtml";

    public static final String PROFILE_MANAGEMENT_SHOW_CHROME_POLICY_SECURITY =
        CONTENT_PREFIX + "/profiles/chrome/security/showSecurityPolicy.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_CHROME_POLICY_SECURITY_CONTAINER =
        CONTENT_PREFIX + "/profiles/chrome/security/showSecurityPolicyContainer.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_CHROME_CONFIGURATION_SECURITY =
        CONTENT_PREFIX + "/profiles/chrome/security/configs/generalConfig.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_CHROME_CONFIGURATION_SECURITY_WEBFILTERING_POLICY =
        CONTENT_PREFIX + "/profiles/chrome/security/configs/securityWebfilteringPolicy.xhtml";
    public static final String PROFILE_MANAGEMENT_SHOW_CHROME_CONFIGURATION_SECURITY_NETWORK_POLICY =
        CONTENT_PREFIX + "/profiles/chrome/security/configs/securityNetworkPolicy.xhtml";

    /**
     * The Chrome assign page, "/content/profiles/chrome/assignPolicy.xhtml", has no getter in this
     * class.
     */
    public static final String PROFILE_MANAGEMENT_ASSIGN_CHROME_POLICY = CONTENT_PREFIX + "/profiles/chrome/assignPolicy.xhtml";

    //------------------------------------------------------------
    // MENU (1st level) - Settings - Client packages
    //------------------------------------------------------------
    public static final String SETTINGS_CLIENT_PACKAGES ="";
    //------------------------------------------------------------
    // MENU (1st level) - Users
    //------------------------------------------------------------

    public static final String USER_CHANGE_PASSWORD = CONTENT_PREFIX + "/user/changePassword.xhtml";

    //------------------------------------------------------------
    // MENU (1st level) - Health
    //------------------------------------------------------------

    public static final String HEALTH = CONTENT_PREFIX + "/health/showHealth.xhtml";

    //------------------------------------------------------------
    // MENU (1st level) - About
    //------------------------------------------------------------

    public static final String ABOUT = CONTENT_PREFIX + "/about.xhtml";

    //------------------------------------------------------------
    // MENU (1st level) - Reports
    //------------------------------------------------------------

    public static final String REPORTS = CONTENT_PREFIX + "/reports/listReports.xhtml";

    /**
     * A format string rather than a view path: it carries one %s placeholder, so String.format
     * with a single argument fills the value of the q query parameter. It is not built on
     * CONTENT_PREFIX and must not be passed to JSF navigation.
     */
    public static final String GOOGLE_MAPS_URL = "http://www.google.com/maps?q=%s";


    //------------------------------------------------------------
    // MENU (1st level) - Taskbundles
    //------------------------------------------------------------

    public static final String TASKBUNDLE_LIST = CONTENT_PREFIX + "/taskbundle/listTaskBundles.xhtml";

    /**
     * A generic task bundle page sits in "/content/taskbundle/", and per-platform variants reuse
     * the file name showTaskBundle.xhtml in android, chrome, ios, macos and windesktop subfolders.
     */
    public static final String TASKBUNDLE_SHOW = CONTENT_PREFIX + "/taskbundle/showTaskBundle.xhtml";
    public static final String TASKBUNDLE_SHOW_ANDROID = CONTENT_PREFIX + "/taskbundle/android/showTaskBundle.xhtml";
    public static final String TASKBUNDLE_SHOW_CHROME = CONTENT_PREFIX + "/taskbundle/chrome/showTaskBundle.xhtml";
    public static final String TASKBUNDLE_SHOW_IOS = CONTENT_PREFIX + "/taskbundle/ios/showTaskBundle.xhtml";
    public static final String TASKBUNDLE_SHOW_MACOS = CONTENT_PREFIX + "/taskbundle/macos/showTaskBundle.xhtml";
    /**
     * Unlike the other platform variants, the Windows desktop task bundle page has no getter in
     * this class.
     */
    public static final String TASKBUNDLE_SHOW_WINDESKTOP =
            CONTENT_PREFIX + "/taskbundle/windesktop/showTaskBundle.xhtml";


    /**
     * The transfer page is directly in the taskbundle folder,
     * "/content/taskbundle/transferTaskBundle.xhtml", EL property taskbundleTransfer.
     */
    public static final String TASKBUNDLE_TRANSFER = CONTENT_PREFIX + "/taskbundle/transferTaskBundle.xhtml";
    /**
     * Enrollment task wizards exist for Android, iOS and Chrome, each as
     * enrollmentTaskWizard.xhtml in its platform folder, while policy assignment wizards below
     * cover Android and iOS only.
     */
    public static final String TASKBUNDLE_ENROLLMENT_TASK_WIZARD_ANDROID =
            CONTENT_PREFIX + "/taskbundle/android/enrollmentTaskWizard.xhtml";
    public static final String TASKBUNDLE_ENROLLMENT_TASK_WIZARD_IOS =
            CONTENT_PREFIX + "/taskbundle/ios/enrollmentTaskWizard.xhtml";

    public static final String TASKBUNDLE_ENROLLMENT_TASK_WIZARD_CHROME =
        CONTENT_PREFIX + "/taskbundle/chrome/enrollmentTaskWizard.xhtml";

    public static final String TASKBUNDLE_POLICY_ASSIGNMENT_WIZARD_ANDROID =
            CONTENT_PREFIX + "/taskbundle/android/policyAssignmentWizard.xhtml";
    public static final String TASKBUNDLE_POLICY_ASSIGNMENT_WIZARD_IOS =
            CONTENT_PREFIX + "/taskbundle/ios/policyAssignmentWizard.xhtml";

    //------------------------------------------------------------
    // MENU (1st level) - Managed Documents
    //------------------------------------------------------------
    public static final String MANAGED_DOCUMENT_LIST =
            CONTENT_PREFIX + "/manageddocuments/listManagedDocuments.xhtml";
    /**
     * Managed documents follow the list/show pattern in "/content/manageddocuments/", read in EL
     * as managedDocumentList and managedDocumentShow.
     */
    public static final String MANAGED_DOCUMENT_SHOW =
            CONTENT_PREFIX + "/manageddocuments/showManagedDocument.xhtml";

    /**
     * The device enrollment wizard has its own folder,
     * "/content/enrollmentwizard/deviceEnrollmentWizard.xhtml", EL property
     * deviceEnrollmentWizard.
     */
    public static final String DEVICE_ENROLLMENT_WIZARD =
            CONTENT_PREFIX + "/enrollmentwizard/deviceEnrollmentWizard.xhtml";

    /**
     * Lives beside the report list in "/content/reports/", with the file name
     * reportLinkTemplate.xhtml, and is read in EL as reportLinkOverlayXlsxCsv.
     */
    public static final String REPORT_LINK_OVERLAY_XLSX_CSV =
            CONTENT_PREFIX + "/reports/reportLinkTemplate.xhtml";

    //------------------------------------------------------------
    // MENU (1st level) - Event Histories
    //------------------------------------------------------------
    public static final String EVENTHISTORY_LIST =
            CONTENT_PREFIX + "/eventhistory/listEventHistories.xhtml";

    //------------------------------------------------------------
    // MENU (1st level) - Azure MAM
    //------------------------------------------------------------
    public static final String AZURE_MAM =
            CONTENT_PREFIX + "/azure/mam/listMamPolicies.xhtml";

    /**
     * The MAM list and the two platform policy pages, plus the policy settings template, have no
     * getters in this class; only the two assignment dialogs below do.
     */
    public static final String AZURE_MAM_IOS_POLICY =
            CONTENT_PREFIX + "/azure/mam/ios/showPolicy.xhtml";

    public static final String AZURE_MAM_ANDROID_POLICY =
            CONTENT_PREFIX + "/azure/mam/android/showPolicy.xhtml";

    public static final String AZURE_MAM_POLICY_SETTINGS_TEMPLATE =
            CONTENT_PREFIX + "/azure/mam/policySettingsTemplate.xhtml";

    public static final String AZURE_MAM_ASSIGN_APPS_DIALOG =
            CONTENT_PREFIX + "/azure/mam/assignMamPolicyAppsDialog.xhtml";

    public static final String AZURE_MAM_ASSIGN_GROUPS_DIALOG =
            CONTENT_PREFIX + "/azure/mam/assignMamPolicyGroupsDialog.xhtml";

    /**
     * The Azure registration wizard is stored under settings/dalvavio_setup, not under the azure
     * folder that holds the MAM pages.
     */
    public static final String AZURE_REGISTRATION_WIZARD =
            CONTENT_PREFIX + "/settings/dalvavio_setup/azureRegistrationWizard.xhtml";

    public static final String SETTINGS_DALVAVIO_SETUP_TAB_TEAMVIEWER =
            CONTENT_PREFIX + "/settings/dalvavio_setup/showTeamViewerSettings.xhtml";
    public static final String SETTINGS_DALVAVIO_SETUP_TAB_TEAMVIEWER_DIALOGS =
            CONTENT_PREFIX + "/settings/dalvavio_setup/dialogs/dialogsTeamViewerSettings.xhtml";

    public static final String TEAMVIEWER_CONFIGURATION_WIZARD =
            CONTENT_PREFIX + "/settings/dalvavio_setup/teamViewerConfigurationWizard.xhtml";

    /**
     * Resolves to "/content/template/confirmDialogTaskBundleNotDeletableReferenceExists.xhtml" and
     * is read in EL as templateConfirmDialogTaskBundleNotDeletableReferenceExists.
     */
    public static final String TEMPLATE_CONFIRM_DIALOG_TASK_BUNLDE_NOT_DELETABLE_REFERENCE_EXISTS =
            CONTENT_PREFIX + "/template/confirmDialogTaskBundleNotDeletableReferenceExists.xhtml";

    /**
     * The getter name drops the profile-management prefix of its constant, so pages read it as
     * #{pages.appPermissionAppSelect}, which resolves to
     * "/content/profiles/android/appPermissionAppSelect.xhtml".
     */
    public String getAppPermissionAppSelect() {
        return PROFILE_MANAGEMENT_APPPERMISSIONS_APPSELECT;
    }

    /**
     * Builds its value with a concatenation on each call rather than returning a field, so the EL
     * property login is "/admin/content/index.xhtml", longer than the LOGIN field by "/admin". It
     * is the only getter here whose result differs from the constant it reads.
     */
    public String getLogin() {
        return ADMIN_PREFIX + LOGIN;
    }

    /**
     * EL follows the JavaBeans naming rule, dropping "get" and lowering the first letter, so this
     * is the property settingsGeneralTabPersonal. Renaming the method breaks any page expression
     * using that name only when the page is evaluated, not at compile time.
     */
    public String getSettingsGeneralTabPersonal() {
        return SETTINGS_GENERAL_TAB_PERSONAL;
    }

    public String getSettingsGeneralTabChangepwd() {
        return SETTINGS_GENERAL_TAB_CHANGEPWD;
    }

    public String getSettingsGeneralTabPwdpolicies() {
        return SETTINGS_GENERAL_TAB_PWDPOLICIES;
    }

    public String getUserChangePassword() {
        return USER_CHANGE_PASSWORD;
    }

    /**
     * Returns the group-config list, "/content/settings/ssp/listSspGroupConfigs.xhtml", while the
     * SSP tab getters that follow return pages in the ssp/old folder.
     */
    public String getSettingsSsp() {
        return SETTINGS_SSP;
    }

    /**
     * A page writes #{pages.settingsSspTabConfig} to obtain
     * "/content/settings/ssp/old/showConfiguration.xhtml".
     */
    public String getSettingsSspTabConfig() {
        return SETTINGS_SSP_TAB_CONFIG;
    }

    public String getSettingsSspTabAgreement() {
        return SETTINGS_SSP_TAB_AGREEMENT;
    }

    public String getSettingsSspTabPostInstallText() {
        return SETTINGS_SSP_TAB_POST_INSTALL_TEXT;
    }

    public String getSettingsSspTabGroup() {
        return SETTINGS_SSP_TAB_GROUP;
    }

    public String getSettingsSspTabWelcomeEmail() {
        return SETTINGS_SSP_TAB_WELCOME_EMAIL;
    }

    public String getSettingsAppleSetupTabIosClient() {
        return SETTINGS_APPLE_SETUP_TAB_IOS_CLIENT;
    }

    public String getSettingsAndroidSetupTabAndroidClient() {
        return SETTINGS_ANDROID_SETUP_TAB_ANDROID_CLIENT;
    }

    public String getSettingsAndroidSetup() {
        return SETTINGS_ANDROID_SETUP;
    }

    public String getSettingsMicrosoftSetupTabWinPhoneClient() {
        return SETTINGS_MICROSOFT_SETUP_TAB_WINPHONE_CLIENT;
    }

    public String getSettingsGeneralTabEmailSettings() {
        return SETTINGS_GENERAL_TAB_EMAIL_SETTINGS;
    }

    public String getSettingsGeneralTabTechnicalContact() {
        return SETTINGS_GENERAL_TAB_TECHNICAL_CONTACT;
    }

    public String getSettingsDalvavioSetup() {
        return SETTINGS_DALVAVIO_SETUP;
    }

    public String getSettingsDalvavioSetupTabLicense() {
        return SETTINGS_DALVAVIO_SETUP_TAB_LICENSE;
    }

    public String getSettingsAppleSetupTabApns() {
        return SETTINGS_APPLE_SETUP_TAB_APNS;
    }

    public String getSettingsAppleSetupTabApnsDialogs() {
        return SETTINGS_APPLE_SETUP_TAB_APNS_DIALOGS;
    }

    /**
     * Returns a template path, "/content/template/apnswizard.xhtml", though it sits among the
     * setup-tab getters.
     */
    public String getApnsWizard() {
        return APNS_WIZARD;
    }

    public String getSettingsAppleSetupTabAirplay() {
        return SETTINGS_APPLE_SETUP_TAB_AIRPLAY;
    }

    public String getSettingsAppleSetupTabAirplayDialogs() {
        return SETTINGS_APPLE_SETUP_TAB_AIRPLAY_DIALOGS;
    }

    public String getSettingsAndroidSetupTabAfw() {
        return SETTINGS_ANDROID_SETUP_TAB_AFW;
    }

    public String getSettingsAndroidSetupTabAfwDialogs() {
        return SETTINGS_ANDROID_SETUP_TAB_AFW_DIALOGS;
    }

    public String getSettingsDalvavioSetupTabDuo() {
        return SETTINGS_DALVAVIO_SETUP_TAB_DUO;
    }

    public String getSettingsDalvavioSetupTabScep() {
        return SETTINGS_DALVAVIO_SETUP_TAB_SCEP;
    }

    public String getSettingsDalvavioSetupTabUser() {
        return SETTINGS_DALVAVIO_SETUP_TAB_USER;
    }

    public String getSettingsDalvavioSetupTabReap() {
        return SETTINGS_DALVAVIO_SETUP_TAB_REAP;
    }

    public String getSettingsDalvavioSetupTabNac() {
        return SETTINGS_DALVAVIO_SETUP_TAB_NAC;
    }

    public String getSettingsDalvavioSetupTabSSLCertificates() {
        return SETTINGS_DALVAVIO_SETUP_TAB_SSLCERTS;
    }

    /**
     * Read as #{pages.profileManagementShowiosprofile}, resolving to
     * "/content/profiles/ios/showProfile.xhtml".
     */
    public String getProfileManagementShowiosprofile() {
        return PROFILE_MANAGEMENT_SHOWIOSPROFILE;
    }

    public String getProfileManagementShowiosconfiguration() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION;
    }

    public String getProfileManagementShowiosconfigurationCode() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_CODE;
    }

    public String getProfileManagementShowiosconfigurationEas() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_EAS;
    }

    public String getProfileManagementShowandroidprofile() {
        return PROFILE_MANAGEMENT_SHOWANDROIDPROFILE;
    }

    public String getProfileManagementShowandroidconfiguration() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION;
    }

    public String getProfileManagementShowandroidconfigurationCode() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_CODE;
    }

    public String getProfileManagementShowandroidconfigurationRestrictions() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_RESTRICTIONS;
    }

    public String getProfileManagementShowandroidconfigurationAppprotection() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_APPPROTECTION;
    }

    public String getProfileManagementShowandroidconfigurationEas() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_EAS;
    }

    public String getProfileManagementShowandroidconfigurationWifi() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_WIFI;
    }

    public String getProfileManagementShowandroidconfigurationVpn() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_VPN;
    }

    public String getProfileManagementShowandroidconfigurationRootcert() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_ROOTCERT;
    }

    public String getProfileManagementShowandroidconfigurationClientcert() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_CLIENTCERT;
    }

    /**
     * The iOS configuration getters are not kept in one block; this one follows the Android
     * getters, so finding a getter by name is more reliable than by position.
     */
    public String getProfileManagementShowiosconfigurationRestrictions() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_RESTRICTIONS;
    }

    public String getProfileManagementShowiosconfigurationExtendedConfig() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_EXTENDED_CONFIG;
    }

    public String getProfileManagementShowiosconfigurationWifi() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_WIFI;
    }

    public String getProfileManagementShowiosconfigurationVpn() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_VPN;
    }

    public String getProfileManagementShowiosconfigurationPerAppVpn() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_PER_APP_VPN;
    }

    public String getProfileManagementShowiosconfigurationSingleSignOn() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SINGLE_SIGN_ON;
    }

    public String getProfileManagementShowiosconfigurationSingleSignOnPrefix() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SINGLE_SIGN_ON_PREFIX;
    }

    public String getProfileManagementShowiosconfigurationSingleSignOnIdentifier() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SINGLE_SIGN_ON_IDENTIFIER;
    }

    public String getProfileManagementShowiosconfigurationAppLock() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_APP_LOCK;
    }

    public String getProfileManagementShowiosconfigurationWebclip() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_WEBCLIP;
    }

    public String getProfileManagementShowiosconfigurationApn() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_APN;
    }

    /**
     * Returns the page whose file is webcontentfiltertype.xhtml, EL property
     * profileManagementShowiosconfigurationWebcontentFilter.
     */
    public String getProfileManagementShowiosconfigurationWebcontentFilter() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_WEBCONTENT_FILTER;
    }

    public String getProfileManagementShowiosconfigurationWebcontentFilterBlacklist() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_WEBCONTENT_FILTER_BLACKLIST;
    }

    public String getProfileManagementShowiosconfigurationWebcontentFilterWhitelistedBookmarks() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_WEBCONTENT_FILTER_WHITELISTED_BOOKMARKS;
    }

    public String getProfileManagementShowiosconfigurationWebcontentFilterBlacklistUrl() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_WEBCONTENT_FILTER_BLACKLIST_URL;
    }

    public String getProfileManagementShowiosconfigurationWebcontentFilterWhitelistedBookmarksUrl() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_WEBCONTENT_FILTER_WHITELISTED_BOOKMARKS_URL;
    }

    public String getProfileManagementShowiosconfigurationGlobalProxy() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_GLOBAL_PROXY;
    }

    public String getProfileManagementShowiosconfigurationClientCertificate() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_CLIENT_CERTIFICATE;
    }

    public String getProfileManagementShowiosconfigurationRootCertificate() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_ROOT_CERTIFICATE;
    }

    public String getProfileManagementShowiosconfigurationScep() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SCEP;
    }

    public String getProfileManagementShowiosconfigurationWebcontentFilterBlacklistImport() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_WEBCONTENT_FILTER_BLACKLIST_IMPORT;
    }

    public String getProfileManagementShowwinphoneprofile() {
        return PROFILE_MANAGEMENT_SHOWWINPHONEPROFILE;
    }

    public String getProfileManagementShowwinphoneconfigurationCode() {
        return PROFILE_MANAGEMENT_SHOWWINPHONECONFIGURATION_CODE;
    }

    public String getProfileManagementShowwinphoneconfigurationRestrictions() {
        return PROFILE_MANAGEMENT_SHOWWINPHONECONFIGURATION_RESTRICTIONS;
    }

    public String getProfileManagementShowwinphoneconfigurationEas() {
        return PROFILE_MANAGEMENT_SHOWWINPHONECONFIGURATION_EAS;
    }

    public String getProfileManagementShowwinphoneconfigurationRootcert() {
        return PROFILE_MANAGEMENT_SHOWWINPHONECONFIGURATION_ROOTCERT;
    }

    public String getProfileManagementShowwinphoneconfigurationScep() {
        return PROFILE_MANAGEMENT_SHOWWINPHONECONFIGURATION_SCEP;
    }

    /**
     * Returns the Windows desktop SCEP page, "/content/profiles/windesktop/configs/scep.xhtml",
     * although it sits among the Windows Phone getters.
     */
    public String getProfileManagementShowwindesktopconfigurationScep() {
        return PROFILE_MANAGEMENT_SHOWWINDESKTOPCONFIGURATION_SCEP;
    }

    public String getProfileManagementShowwinphoneconfiguration() {
        return PROFILE_MANAGEMENT_SHOWWINPHONECONFIGURATION;
    }

    public String getTaskview() {
        return TASKVIEW;
    }

    public String getTemplateCustomerAssignment() {
        return TEMPLATE_CUSTOMER_ASSIGNMENT;
    }

    public String getTemplateDataExport() {
        return TEMPLATE_DATA_EXPORT;
    }

    public String getTemplateCreatedBy() {
        return TEMPLATE_CREATED_BY;
    }

    public String getProfileManagementShowiosconfigurationVpnCustomSslData() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_VPN_CUSTOM_SSL_DATA;
    }

    public String getProfileManagementShowandroidconfigurationAppcontrol() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_APPCONTROL;
    }

    public String getComplianceSettingsAndroid() {
        return COMPLIANCE_SETTINGS_ANDROID;
    }

    public String getComplianceSettingsChrome() {
        return COMPLIANCE_SETTINGS_CHROME;
    }

    public String getComplianceSettingsIos() {
        return COMPLIANCE_SETTINGS_IOS;
    }

    public String getComplianceSettingsMacOs() {
        return COMPLIANCE_SETTINGS_MAC_OS;
    }

    public String getComplianceSettingsWinphone() {
        return COMPLIANCE_SETTINGS_WINPHONE;
    }

    public String getComplianceSettingsWindesktop() {
        return COMPLIANCE_SETTINGS_WINDESKTOP;
    }

    public String getSettingsAppleSetupTabVpp() {
        return SETTINGS_APPLE_SETUP_TAB_VPP;
    }

    public String getSettingsAppleSetupTabVppDialogs() {
        return SETTINGS_APPLE_SETUP_TAB_VPP_DIALOGS;
    }

    public String getComplianceShowcriteriaset() {
        return COMPLIANCE_SHOWCRITERIASET;
    }

    public String getTemplateAppSelect() {
        return TEMPLATE_APP_SELECT;
    }

    public String getTemplateConfirmDialog() {
        return TEMPLATE_CONFIRM_DIALOG;
    }

    public String getTemplateConfirmDialogAddDeviceManually() {
        return TEMPLATE_CONFIRM_DIALOG_ADD_DEVICE_MANUALLY;
    }

    public String getInternaluserManagementListusers() {
        return INTERNALUSER_MANAGEMENT_LISTUSERS;
    }

    public String getInternaluserManagementListgroups() {
        return INTERNALUSER_MANAGEMENT_LISTGROUPS;
    }

    public String getInternaluserManagementShowgroup() {
        return INTERNALUSER_MANAGEMENT_SHOWGROUP;
    }

    public String getInternaluserManagementImportusers() {
        return INTERNALUSER_MANAGEMENT_IMPORTUSERS;
    }

    public String getTaskviewShowhistory() {
        return TASKVIEW_SHOWHISTORY;
    }

    public String getTaskviewShowarchive() {
        return TASKVIEW_SHOWARCHIVE;
    }

    public String getAppManagementIosManagedSettings() {
        return APP_MANAGEMENT_IOS_MANAGED_SETTINGS;
    }

    public String getAppManagementShowandroidfile() {
        return APP_MANAGEMENT_SHOWANDROIDFILE;
    }

    public String getAppManagementShowandroidlink() {
        return APP_MANAGEMENT_SHOWANDROIDLINK;
    }

    public String getAppManagementShowiosfile() {
        return APP_MANAGEMENT_SHOWIOSFILE;
    }

    public String getAppManagementShowioslink() {
        return APP_MANAGEMENT_SHOWIOSLINK;
    }

    public String getAppManagementShowwinphonelink() {
        return APP_MANAGEMENT_SHOWWINPHONELINK;
    }

    public String getSettingsSspTabGroupAddProvisioning() {
        return SETTINGS_SSP_TAB_GROUP_ADD_PROVISIONING;
    }

    /**
     * Returns the same iOS transfer constant as getProfileManagementIostransferprofile, so
     * #{pages.profileManagementTransferprofile} and #{pages.profileManagementIostransferprofile}
     * resolve to one page.
     */
    public String getProfileManagementTransferprofile() {
        return PROFILE_MANAGEMENT_IOSTRANSFERPROFILE;
    }

    public String getTemplateInstallWizard() {
        return TEMPLATE_INSTALL_WIZARD;
    }

    public String getSettingsDalvavioSetupTabSmtp() {
        return SETTINGS_DALVAVIO_SETUP_TAB_SMTP;
    }

    public String getSettingsDalvavioSetupTabProxy() {
        return SETTINGS_DALVAVIO_SETUP_TAB_PROXY;
    }

    public String getSettingsDalvavioSetupTabAccess() {
        return SETTINGS_DALVAVIO_SETUP_TAB_ACCESS;
    }

    public String getSettingsDalvavioSetupTabfileuploadSize() {
        return SETTINGS_DALVAVIO_SETUP_TAB_FILEUPLOADSIZE;
    }

    public String getAppManagementInstallapp() {
        return APP_MANAGEMENT_INSTALLAPP;
    }

    public String getAppManagementUninstallapp() {
        return APP_MANAGEMENT_UNINSTALLAPP;
    }

    /**
     * The only static getter: it can be called as Pages.getGoogleMapsUrl() without a bean instance
     * and returns the format string unchanged.
     */
    public static String getGoogleMapsUrl() {
        return GOOGLE_MAPS_URL;
    }

    public String getHome() {
        return HOME;
    }

    public String getReports() {
        return REPORTS;
    }

    /**
     * Returns "/admin" alone; no other getter adds it except getLogin.
     */
    public String getAdminPrefix() {
        return ADMIN_PREFIX;
    }

    /**
     * Returns "?faces-redirect=true" with its leading question mark, so it belongs after a path
     * that has no query string yet.
     */
    public String getFacesRedirect() {
        return FACES_REDIRECT;
    }

    public String getCustomerManagementShowcustomer() {
        return CUSTOMER_MANAGEMENT_SHOWCUSTOMER;
    }

    public String getAppManagementContainer() {
        return APP_MANAGEMENT_CONTAINER;
    }

    public String getAppManagementListapplications() {
        return APP_MANAGEMENT_LISTAPPLICATIONS;
    }

    public String getDeviceManagementListdevices() {
        return DEVICE_MANAGEMENT_LISTDEVICES;
    }

    public String getDevicegroupManagementListdevicegroups() {
        return DEVICEGROUP_MANAGEMENT_LISTDEVICEGROUPS;
    }

    public String getDevicegroupManagementShowdevicegroup() {
        return DEVICEGROUP_MANAGEMENT_SHOWDEVICEGROUP;
    }

    public String getAdminuserManagementListusers() {
        return ADMINUSER_MANAGEMENT_LISTUSERS;
    }

    public String getAdminuserManagementShowuser() {
        return ADMINUSER_MANAGEMENT_SHOWUSER;
    }

    public String getSettingsGeneral() {
        return SETTINGS_GENERAL;
    }

    /**
     * Returns the Windows Phone client tab constant, the same one an earlier getter returns, so
     * two EL property names lead to showWindowsConfig.xhtml; despite "General" in its name the
     * file is not in the general settings folder.
     */
    public String getSettingsGeneralTabWinphoneClient() {
        return SETTINGS_MICROSOFT_SETUP_TAB_WINPHONE_CLIENT;
    }

    public String getProfileManagementListiosprofile() {
        return PROFILE_MANAGEMENT_LISTIOSPROFILE;
    }

    public String getProfileManagementImportiosprofile() {
        return PROFILE_MANAGEMENT_IMPORTIOSPROFILE;
    }

    public String getProfileManagementIostransferprofile() {
        return PROFILE_MANAGEMENT_IOSTRANSFERPROFILE;
    }

    public String getProfileManagementListandroidprofile() {
        return PROFILE_MANAGEMENT_LISTANDROIDPROFILE;
    }

    public String getProfileManagementListwinphoneprofile() {
        return PROFILE_MANAGEMENT_LISTWINPHONEPROFILE;
    }

    public String getComplianceCriteriasetcontainer() {
        return COMPLIANCE_CRITERIASETCONTAINER;
    }

    public String getComplianceListcriteriasets() {
        return COMPLIANCE_LISTCRITERIASETS;
    }

    public String getInternaluserManagementShowuser() {
        return INTERNALUSER_MANAGEMENT_SHOWUSER;
    }

    public String getSettingsClientPackages() {
        return SETTINGS_CLIENT_PACKAGES;
    }

    public String getHealth() {
        return HEALTH;
    }

    public String getAbout() {
        return ABOUT;
    }

    public String getProfileManagementShowiosprofileContainer() {
        return PROFILE_MANAGEMENT_SHOWIOSPROFILE_CONTAINER;
    }

    public String getProfileManagementShowandroidprofileContainer() {
        return PROFILE_MANAGEMENT_SHOWANDROIDPROFILE_CONTAINER;
    }

    public String getProfileManagementShowandroidprofileContainerBase() {
        return PROFILE_MANAGEMENT_SHOWANDROIDPROFILE_CONTAINER_BASE;
    }

    public String getProfileManagementShowwinphoneprofileContainer() {
        return PROFILE_MANAGEMENT_SHOWWINPHONEPROFILE_CONTAINER;
    }

    /**
     * Returns the dialogs file in the devices folder,
     * "/content/devices/confirmDialogsListDevices.xhtml", not a file from the template folder.
     */
    public String getTemplateDeviceConfirmDialgs() {
        return TEMPLATE_DEVICE_CONFIRM_DIALGS;
    }

    public String getExternaluserManagementListusers() {
        return EXTERNALUSER_MANAGEMENT_LISTUSERS;
    }

    public String getExternaluserManagementShowuser() {
        return EXTERNALUSER_MANAGEMENT_SHOWUSER;
    }

    public String getTemplateListDevices() {
        return TEMPLATE_LIST_DEVICES;
    }

    public String getProfileManagementUninstalliosprofile() {
        return PROFILE_MANAGEMENT_UNINSTALLIOSPROFILE;
    }

    public String getProfileManagementAndroidtransferprofile() {
        return PROFILE_MANAGEMENT_ANDROIDTRANSFERPROFILE;
    }

    public String getProfileManagementUninstallandroidprofile() {
        return PROFILE_MANAGEMENT_UNINSTALLANDROIDPROFILE;
    }

    public String getTaskbundleList() {
        return TASKBUNDLE_LIST;
    }

    /**
     * Returns the generic "/content/taskbundle/showTaskBundle.xhtml"; the platform getters that
     * follow return the same file name in android, ios and macos subfolders.
     */
    public String getTaskbundleShow() {
        return TASKBUNDLE_SHOW;
    }

    public String getTaskbundleShowAndroid() {
        return TASKBUNDLE_SHOW_ANDROID;
    }

    public String getTaskbundleShowIos() {
        return TASKBUNDLE_SHOW_IOS;
    }

    public String getTaskbundleShowMacOs() {
        return TASKBUNDLE_SHOW_MACOS;
    }

    public String getTemplateConfirmNotDeletableCauseOfAssignedObjects() {
        return TEMPLATE_CONFIRM_NOT_DELETABLE_CAUSE_OF_ASSIGNED_OBJECTS;
    }

    public String getTemplateConfirmNotDeletableCausePartOfTaskbundle() {
        return TEMPLATE_CONFIRM_NOT_DELETABLE_CAUSE_PART_OF_TASKBUNDLE;
    }

    public String getTemplateConfirmNotDeletableCausePartOfThirdPartyEnrollment() {
        return TEMPLATE_CONFIRM_NOT_DELETABLE_CAUSE_PART_OF_THIRD_PARTY_ENROLLMENT;
    }

    public String getTemplateConfirmNotDeletableCausePerAppVpnReferencedByApp() {
        return TEMPLATE_CONFIRM_NOT_DELETABLE_CAUSE_PERAPPVPN_REFRENCED_BY_APP;
    }

    public String getProfileManagementShowandroidconfigurationSmsecScannerPolicy() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SMSEC_SCANNER_POLICY;
    }

    public String getProfileManagementShowandroidconfigurationSmsecWebfilteringPolicy() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SMSEC_WEBFILTERING_POLICY;
    }

    public String getProfileManagementShowandroidconfigurationSmsecNetworkPolicy() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SMSEC_NETWORK_POLICY;
    }

    public String getProfileManagementShowandroidconfigurationSmencPolicy() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SMENC_POLICY;
    }

    public String getSettingsAndroidSetupTabKnox() {
        return SETTINGS_ANDROID_SETUP_TAB_KNOX;
    }

    public String getProfileManagementShowiosconfigurationManagedDomains() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_MANAGED_DOMAINS;
    }

    public String getProfileManagementShowwinphoneconfigurationWifi() {
        return PROFILE_MANAGEMENT_SHOWWINPHONECONFIGURATION_WIFI;
    }

    public String getProfileManagementShowandroidconfigurationPremiumrestrictions() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_PREMIUMRESTRICTIONS;
    }

    public String getSettingsDalvavioSetupTabAuditLog() {
        return SETTINGS_DALVAVIO_SETUP_TAB_AUDITLOG;
    }

    public String getSettingsDalvavioSetupTabCustomerProps() {
        return SETTINGS_DALVAVIO_SETUP_TAB_CUSTOMER_PROPS;
    }

    public String getSettingsDalvavioSetupTabCustomerPropsDialogs() {
        return SETTINGS_DALVAVIO_SETUP_TAB_CUSTOMER_PROPS_DIALOGS;
    }

    public String getDashboardUiFragment() {
        return DASHBOARD_UI_FRAGMENT;
    }

    public String getOnboardingWizard() {
        return ONBOARDING_WIZARD;
    }

    public String getCustomerManagementUiFragment() {
        return CUSTOMER_MANAGEMENT_UI_FRAGMENT;
    }

    public String getTemplateConfirmNotDeletableCausePartOfCompliancerule() {
        return TEMPLATE_CONFIRM_NOT_DELETABLE_CAUSE_PART_OF_COMPLIANCERULE;
    }

    public String getTemplateConfirmNotDeletableCausePartOfAppleDepProfile() {
        return TEMPLATE_CONFIRM_NOT_DELETABLE_CAUSE_PART_OF_APPLE_DEP_PROFILE;
    }

    /**
     * This getter returns the same constant as getSettingsDalvavioSetupTabAuditLog(). Both EL
     * property names resolve to one page.
     */
    public String getSettingsSystemSetupTabAuditlog() {
        return SETTINGS_DALVAVIO_SETUP_TAB_AUDITLOG;
    }

    /**
     * The EL property profileManagementWinphoneassignprofile resolves to the transferProfile.xhtml
     * file of the winphone folder.
     */
    public String getProfileManagementWinphoneassignprofile() {
        return PROFILE_MANAGEMENT_WINPHONEASSIGNPROFILE;
    }

    public String getTaskbundleTransfer() {
        return TASKBUNDLE_TRANSFER;
    }

    public String getManagedDocumentList() {
        return MANAGED_DOCUMENT_LIST;
    }

    public String getManagedDocumentShow() {
        return MANAGED_DOCUMENT_SHOW;
    }

    public String getTemplateExtendedDeviceFilter() {
        return TEMPLATE_EXTENDED_DEVICE_FILTER;
    }

    public String getSettingsDalvavioSetupTabDevicePropsTemplate() {
        return SETTINGS_DALVAVIO_SETUP_TAB_DEVICE_PROPS_TEMPLATE;
    }

    public String getSettingsDalvavioSetupTabDevicePropsTemplateDialogs() {
        return SETTINGS_DALVAVIO_SETUP_TAB_DEVICE_PROPS_TEMPLATE_DIALOGS;
    }

    public String getSettingsAppReputation() {
        return SETTINGS_APP_REPUTATION;
    }

    /**
     * Read as #{pages.settingsAppReputationList}, resolving to
     * "/content/settings/appreputation/showAppReputationList.xhtml".
     */
    public String getSettingsAppReputationList() {
        return SETTINGS_APP_REPUTATION_LIST;
    }

    public String getSettingsAppReputationContainer() {
        return SETTINGS_APP_REPUTATION_CONTAINER;
    }

    public String getSettingsAppReputationImport() {
        return SETTINGS_APP_REPUTATION_IMPORT;
    }

    public String getTemplateConfirmAppReputationNotDeletableCauseAssignedToProfiles() {
        return TEMPLATE_CONFIRM_APP_REPUTATION_NOT_DELETABLE_CAUSE_ASSIGNED_TO_PROFILES;
    }

    public String getTemplateConfirmAppReputationNotDeletableCausePartOfCompliancerule() {
        return TEMPLATE_CONFIRM_APP_REPUTATION_NOT_DELETABLE_CAUSE_PART_OF_COMPLIANCERULE;
    }

    public String getDeviceEnrollmentWizard() {
        return DEVICE_ENROLLMENT_WIZARD;
    }

    public String getProfileManagementShowandroidprofileSmsec() {
        return PROFILE_MANAGEMENT_SHOWANDROIDPROFILE_SMSEC;
    }

    public String getProfileManagementShowandroidprofileSmsecContainer() {
        return PROFILE_MANAGEMENT_SHOWANDROIDPROFILE_SMSEC_CONTAINER;
    }

    public String getProfileManagementShowandroidconfigurationSmsec() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SMSEC;
    }

    public String getProfileManagementShowandroidprofileSophoscontainer() {
        return PROFILE_MANAGEMENT_SHOWANDROIDPROFILE_SOPHOSCONTAINER;
    }

    public String getProfileManagementShowandroidprofileSophoscontainerContainer() {
        return PROFILE_MANAGEMENT_SHOWANDROIDPROFILE_SOPHOSCONTAINER_CONTAINER;
    }

    public String getProfileManagementShowandroidconfigurationSophoscontainer() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SOPHOSCONTAINER;
    }

    public String getProfileManagementShowandroidconfigurationSophoscontainerGeneral() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SOPHOSCONTAINER_GENERAL;
    }

    public String getProfileManagementShowandroidconfigurationSophoscontainerSsePolicy() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SOPHOSCONTAINER_SSE_POLICY;
    }

    public String getProfileManagementShowandroidconfigurationSophoscontainerSswPolicy() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SOPHOSCONTAINER_SSW_POLICY;
    }

    public String getProfileManagementShowandroidconfigurationSophoscontainerSsbConfig() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SOPHOSCONTAINER_SSB_CONFIG;
    }

    public String getSettingsDalvavioSetupTabSgn() {
        return SETTINGS_DALVAVIO_SETUP_TAB_SGN;
    }

    public String getProfileManagementShowwinphoneconfigurationAppRestrictions() {
        return PROFILE_MANAGEMENT_SHOWWINPHONECONFIGURATION_APP_RESTRICTIONS;
    }

    public String getProfileManagementShowiosprofileSophoscontainer() {
        return PROFILE_MANAGEMENT_SHOWIOSPROFILE_SOPHOSCONTAINER;
    }

    public String getProfileManagementShowiosprofileSophoscontainerContainer() {
        return PROFILE_MANAGEMENT_SHOWIOSPROFILE_SOPHOSCONTAINER_CONTAINER;
    }

    public String getProfileManagementShowiosconfigurationSophoscontainer() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SOPHOSCONTAINER;
    }

    public String getProfileManagementShowiosconfigurationSophoscontainerGeneral() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SOPHOSCONTAINER_GENERAL;
    }

    public String getProfileManagementShowiosconfigurationSophoscontainerSsePolicy() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SOPHOSCONTAINER_SSE_POLICY;
    }

    public String getProfileManagementShowiosconfigurationSophoscontainerSswPolicy() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SOPHOSCONTAINER_SSW_POLICY;
    }

    public String getProfileManagementShowiosconfigurationSophoscontainerSsbConfig() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SOPHOSCONTAINER_SSB_CONFIG;
    }

    public String getProfileManagementShowandroidconfigurationSophoscontainerClientCert() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SOPHOSCONTAINER_CLIENT_CERT;
    }

    public String getProfileManagementShowandroidconfigurationSophoscontainerRootCert() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SOPHOSCONTAINER_ROOT_CERT;
    }

    public String getProfileManagementShowiosconfigurationSophoscontainerClientCert() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SOPHOSCONTAINER_CLIENT_CERT;
    }

    public String getProfileManagementShowiosconfigurationSophoscontainerRootCert() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SOPHOSCONTAINER_ROOT_CERT;
    }

    public String getProfileManagementShowandroidconfigurationScep() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SCEP;
    }

    public String getProfileManagementShowandroidconfigurationSophoscontainerScep() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_SOPHOSCONTAINER_SCEP;
    }

    public String getProfileManagementShowiosconfigurationSophoscontainerScep() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SOPHOSCONTAINER_SCEP;
    }

    public String getSettingsDalvavioSetupTabSystemMessages() {
        return SETTINGS_DALVAVIO_SETUP_TAB_SYSTEM_MESSAGES;
    }

    public String getSettingsDalvavioSetupTabSystemMessagesDialogs() {
        return SETTINGS_DALVAVIO_SETUP_TAB_SYSTEM_MESSAGES_DIALOGS;
    }

    public String getNews() {
        return NEWS;
    }

    public String getTemplateSophoscontainerSsbConfigListDomains() {
        return TEMPLATE_SOPHOSCONTAINER_SSB_CONFIG_LIST_DOMAINS;
    }

    public String getTemplateSophoscontainerSsbConfigShowDomain() {
        return TEMPLATE_SOPHOSCONTAINER_SSB_CONFIG_SHOW_DOMAIN;
    }

    public String getTemplateSophoscontainerSsbConfigConfirmDialogs() {
        return TEMPLATE_SOPHOSCONTAINER_SSB_CONFIG_CONFIRM_DIALOGS;
    }

    public String getProfileManagementShowiosconfigurationCellular() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_CELLULAR;
    }

    /**
     * This getter returns the SMTP template under /template, not SETTINGS_DALVAVIO_SETUP_TAB_SMTP,
     * which getSettingsDalvavioSetupTabSmtp() returns.
     */
    public String getSmtpSettings() {
        return TEMPLATE_SMTP_SETTINGS;
    }

    public String getSettingsAppleSetupTabAppleDep() {
        return SETTINGS_APPLE_SETUP_TAB_APPLE_DEP;
    }

    public String getSettingsAppleSetupTabAppleDepProfiles() {
        return SETTINGS_APPLE_SETUP_TAB_APPLE_DEP_PROFILES;
    }

    /**
     * Returns "/content/reports/reportLinkTemplate.xhtml" under the EL name
     * reportLinkOverlayXlsxCsv.
     */
    public String getReportLinkOverlayXlsxCsv() {
        return REPORT_LINK_OVERLAY_XLSX_CSV;
    }

    public String getDeviceManagementListAppleDepDevices() {
        return DEVICE_MANAGEMENT_LIST_APPLE_DEP_DEVICES;
    }

    public String getDeviceManagementShowAppleDepDevice() {
        return DEVICE_MANAGEMENT_SHOW_APPLE_DEP_DEVICE;
    }

    /**
     * Returns "/content/settings/general/showGeneralClientConfig.xhtml", EL property
     * settingsGeneralTabGeneralClient.
     */
    public String getSettingsGeneralTabGeneralClient() {
        return SETTINGS_GENERAL_TAB_GENERAL_CLIENT;
    }

    public String getProfileManagementShowiosconfigurationCaldav() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_CALDAV;
    }

    public String getProfileManagementShowiosconfigurationCarddav() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_CARDDAV;
    }

    public String getProfileManagementShowiosconfigurationImap() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_IMAP;
    }

    public String getProfileManagementShowiosconfigurationNetworkUsageRules() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_NETWORK_USAGE_RULES;
    }

    public String getProfileManagementShowiosconfigurationWallpaper() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_WALLPAPER;
    }

    public String getProfileManagementShowandroidconfigurationApn() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_APN;
    }

    public String getProfileManagementShowandroidconfigurationKioskMode() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_KIOSK_MODE;
    }

    public String getProfileManagementListwindesktopprofile() {
        return PROFILE_MANAGEMENT_LISTWINDESKTOPPROFILE;
    }

    public String getProfileManagementShowwindesktopprofile() {
        return PROFILE_MANAGEMENT_SHOWWINDESKTOPPROFILE;
    }

    public String getProfileManagementShowwindesktopprofileContainer() {
        return PROFILE_MANAGEMENT_SHOWWINDESKTOPPROFILE_CONTAINER;
    }

    public String getProfileManagementShowwindesktopconfiguration() {
        return PROFILE_MANAGEMENT_SHOWWINDESKTOPCONFIGURATION;
    }

    public String getProfileManagementShowwindesktopconfigurationCode() {
        return PROFILE_MANAGEMENT_SHOWWINDESKTOPCONFIGURATION_CODE;
    }

    public String getProfileManagementShowwindesktopconfigurationRestrictions() {
        return PROFILE_MANAGEMENT_SHOWWINDESKTOPCONFIGURATION_RESTRICTIONS;
    }

    public String getProfileManagementShowwindesktopconfigurationRootcert() {
        return PROFILE_MANAGEMENT_SHOWWINDESKTOPCONFIGURATION_ROOTCERT;
    }

    public String getProfileManagementShowwindesktopconfigurationClientcert() {
        return PROFILE_MANAGEMENT_SHOWWINDESKTOPCONFIGURATION_CLIENTCERT;
    }

    public String getProfileManagementShowwindesktopconfigurationWifi() {
        return PROFILE_MANAGEMENT_SHOWWINDESKTOPCONFIGURATION_WIFI;
    }

    /**
     * Like the Windows Phone assign getter, this resolves to a transferProfile.xhtml file, here in
     * the windesktop folder.
     */
    public String getProfileManagementWindesktopassignprofile() {
        return PROFILE_MANAGEMENT_WINDESKTOPASSIGNPROFILE;
    }

    public String getProfileManagementShowwindesktopconfigurationEas() {
        return PROFILE_MANAGEMENT_SHOWWINDESKTOPCONFIGURATION_EAS;
    }

    public String getProfileManagementShowandroidprofileAfw() {
        return PROFILE_MANAGEMENT_SHOWANDROIDPROFILE_AFW;
    }

    public String getProfileManagementShowandroidprofileAfwContainer() {
        return PROFILE_MANAGEMENT_SHOWANDROIDPROFILE_AFW_CONTAINER;
    }

    public String getClouduserManagementListuser() {
        return CLOUDUSER_MANAGEMENT_LISTUSER;
    }

    public String getClouduserManagementShowuser() {
        return CLOUDUSER_MANAGEMENT_SHOWUSER;
    }

    public String getProfileManagementShowandroidconfigurationAfw() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW;
    }

    public String getProfileManagementShowandroidconfigurationAfwCode() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_CODE;
    }

    public String getProfileManagementShowandroidconfigurationAfwAppprotection() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_APPPROTECTION;
    }

    public String getProfileManagementShowandroidconfigurationAfwAppcontrol() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_APPCONTROL;
    }

    public String getProfileManagementShowandroidconfigurationAfwVpn() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_VPN;
    }

    public String getProfileManagementShowandroidconfigurationAfwRootcert() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_ROOTCERT;
    }

    public String getProfileManagementShowandroidconfigurationAfwClientcert() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_CLIENTCERT;
    }

    public String getProfileManagementShowandroidconfigurationAfwScep() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_SCEP;
    }

    public String getProfileManagementShowandroidconfigurationAfwRestrictions() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_RESTRICTIONS;
    }

    /**
     * The getter name does not match its constant, so the EL property is
     * appManagementListafwapplications while the field is named for approved AFW applications.
     */
    public String getAppManagementListafwapplications() {
        return APP_MANAGEMENT_LIST_APPROVED_AFW_APPLICATIONS;
    }

    public String getProfileManagementShowandroidconfigurationAfwEas() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_EAS;
    }

    public String getProfileManagementShowandroidconfigurationAfwPermissions() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_PERMISSIONS;
    }

    /**
     * Returns "/content/eventhistory/listEventHistories.xhtml", EL property eventHistoryList.
     */
    public String getEventHistoryList() {
        return EVENTHISTORY_LIST;
    }

    public String getProfileManagementShowwinphoneconfigurationImap() {
        return PROFILE_MANAGEMENT_SHOWWINPHONECONFIGURATION_IMAP;
    }

    public String getTemplateListDevicesMultiActions() {
        return TEMPLATE_LIST_DEVICES_MULTI_ACTIONS;
    }

    public String getProfileManagementShowandroidconfigurationAfwChallenge() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_CHALLENGE;
    }

    public String getProfileManagementShowiosconfigurationGoogleAccount() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_GOOGLE_ACCOUNT;
    }

    public String getProfileManagementShowiosconfigurationAirprint() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_AIRPRINT;
    }

    public String getProfileManagementShowiosconfigurationDuoscep() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_DUOSCEP;
    }

    public String getProfileManagementShowwindesktopconfigurationImap() {
        return PROFILE_MANAGEMENT_SHOWWINDESKTOPCONFIGURATION_IMAP;
    }

    public String getProfileManagementShowwindesktopconfigurationAssignedAccess() {
        return PROFILE_MANAGEMENT_SHOWWINDESKTOPCONFIGURATION_ASSIGNEDACCESS;
    }

    /**
     * Read as #{pages.profileManagementListMacOsPolicy}, resolving to
     * "/content/profiles/macos/listPolicies.xhtml".
     */
    public String getProfileManagementListMacOsPolicy() {
        return PROFILE_MANAGEMENT_LIST_MAC_OS_POLICY;
    }

    public String getProfileManagementShowMacOsPolicy() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_POLICY;
    }

    public String getProfileManagementShowMacOsPolicyContainer() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_POLICY_CONTAINER;
    }

    public String getProfileManagementAssignMacOsPolicy() {
        return PROFILE_MANAGEMENT_ASSIGN_MAC_OS_POLICY;
    }

    public String getProfileManagementShowMacOsConfigurationDevice() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_DEVICE;
    }

    public String getProfileManagementShowMacOsConfigurationUser() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_USER;
    }

    public String getProfileManagementShowMacOsConfigurationPasswordPolicies() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_PASSWORD_POLICIES;
    }

    public String getProfileManagementShowMacOsConfigurationRestrictions() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_RESTRICTIONS;
    }

    public String getProfileManagementShowMacOsConfigurationDirectoryService() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_DIRECTORY_SERVICE;
    }

    public String getProfileManagementShowMacOsConfigurationSystemPolicyControl() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_SYSTEM_POLICY_CONTROL;
    }

    public String getProfileManagementShowMacOsConfigurationEas() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_EAS;
    }

    public String getProfileManagementShowMacOsConfigurationWifi() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_WIFI;
    }

    public String getProfileManagementShowMacOsConfigurationVpn() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_VPN;
    }

    public String getProfileManagementShowMacOsConfigurationPerAppVpn() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_PER_APP_VPN;
    }

    public String getProfileManagementShowMacOsConfigurationWebclip() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_WEBCLIP;
    }

    public String getProfileManagementShowMacOsConfigurationGlobalProxy() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_GLOBAL_PROXY;
    }

    public String getProfileManagementShowMacOsConfigurationRootCertificate() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_ROOT_CERTIFICATE;
    }

    public String getProfileManagementShowMacOsConfigurationCardDav() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_CARD_DAV;
    }

    public String getProfileManagementShowMacOsConfigurationCalDav() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_CAL_DAV;
    }

    public String getProfileManagementShowMacOsConfigurationImap() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_IMAP;
    }

    public String getProfileManagementShowMacOsConfigurationLdap() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_LDAP;
    }

    public String getProfileManagementShowMacOsConfigurationScep() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_SCEP;
    }

    public String getProfileManagementShowMacOsConfigurationManagedDomains() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_MANAGED_DOMAINS;
    }

    public String getProfileManagementShowMacOsConfigurationWebContentFilter() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_WEB_CONTENT_FILTER;
    }

    public String getAppManagementShowwindesktopwin32link() {
        return APP_MANAGEMENT_SHOWWINDESKTOPWIN32LINK;
    }

    public String getProfileManagementShowMacOsConfigurationClientCertificate() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_CLIENT_CERTIFICATE;
    }

    public String getProfileManagementShowMacOsConfigurationAirprint() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_AIRPRINT;
    }

    public String getProfileManagementShowMacOsConfigurationAppStore() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_APPSTORE;
    }

    public String getProfileManagementShowMacOsConfigurationFirewall() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_FIREWALL;
    }

    public String getProfileManagementShowMacOsConfigurationKernelExtensionPolicy() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_KERNEL_EXTENSION_POLICY;
    }

    public String getAppManagementShowwindesktopappstorelink() {
        return APP_MANAGEMENT_SHOWWINDESKTOPAPPSTORELINK;
    }

    public String getTemplateMacOsPolicySelect() {
        return TEMPLATE_MAC_OS_POLICY_SELECT;
    }

    /**
     * Returns the afwdo profile page,
     * "/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml", whose file name matches
     * the one in the afw folder.
     */
    public String getProfileManagementShowandroidprofileAfwDo() {
        return PROFILE_MANAGEMENT_SHOWANDROIDPROFILE_AFW_DO;
    }

    public String getProfileManagementShowandroidprofileAfwDoContainer() {
        return PROFILE_MANAGEMENT_SHOWANDROIDPROFILE_AFW_DO_CONTAINER;
    }

    public String getProfileManagementShowandroidconfigurationAfwDo() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO;
    }

    public String getProfileManagementShowandroidconfigurationAfwDoCode() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_CODE;
    }

    public String getProfileManagementShowandroidconfigurationAfwDoRestrictions() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_RESTRICTIONS;
    }

    public String getProfileManagementShowandroidconfigurationAfwDoAppprotection() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_APPPROTECTION;
    }

    public String getProfileManagementShowandroidconfigurationAfwDoAppcontrol() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_APPCONTROL;
    }

    public String getProfileManagementShowandroidconfigurationAfwDoVpn() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_VPN;
    }

    public String getProfileManagementShowandroidconfigurationAfwDoRootcert() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_ROOTCERT;
    }

    public String getProfileManagementShowandroidconfigurationAfwDoClientcert() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_CLIENTCERT;
    }

    public String getProfileManagementShowandroidconfigurationAfwDoScep() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_SCEP;
    }

    public String getProfileManagementShowandroidconfigurationAfwDoEas() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_EAS;
    }

    public String getProfileManagementShowandroidconfigurationAfwDoPermissions() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_PERMISSIONS;
    }

    public String getProfileManagementShowandroidconfigurationAfwDoChallenge() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_CHALLENGE;
    }

    public String getProfileManagementShowandroidconfigurationAfwDoWifi() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_WIFI;
    }

    public String getProfileManagementShowandroidconfigurationAfwDoApn() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_APN;
    }

    public String getProfileManagementShowandroidconfigurationAfwDoKioskMode() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_KIOSK_MODE;
    }

    public String getProfileManagementShowandroidconfigurationAfwDoGlobalProxy() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_GLOBAL_PROXY;
    }

    public String getProfileManagementShowandroidconfigurationAppruntimepermissions() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_APPRUNTIMEPERMISSIONS;
    }

    /**
     * The five row-content getters return files that differ only by suffix, e.g. this one gives
     * "/content/settings/ssp/old/showGroupSettingsRowContent_android.xhtml".
     */
    public String getSettingsSspTabGroupRowContentAndroid() {
        return SETTINGS_SSP_TAB_GROUP_ROW_CONTENT_ANDROID;
    }

    public String getSettingsSspTabGroupRowContentIos() {
        return SETTINGS_SSP_TAB_GROUP_ROW_CONTENT_IOS;
    }

    public String getSettingsSspTabGroupRowContentMacos() {
        return SETTINGS_SSP_TAB_GROUP_ROW_CONTENT_MACOS;
    }

    public String getSettingsSspTabGroupRowContentWp() {
        return SETTINGS_SSP_TAB_GROUP_ROW_CONTENT_WP;
    }

    public String getSettingsSspTabGroupRowContentWd() {
        return SETTINGS_SSP_TAB_GROUP_ROW_CONTENT_WD;
    }

    /**
     * The "Microsoft" getters for Azure and Azure MTD return SETTINGS_DALVAVIO_SETUP_* constants,
     * and those pages live under settings/dalvavio_setup.
     */
    public String getSettingsMicrosoftSetupTabAzure() {
        return SETTINGS_DALVAVIO_SETUP_TAB_AZURE;
    }

    public String getSettingsMicrosoftSetupTabAzureDialogs() {
        return SETTINGS_DALVAVIO_SETUP_TAB_AZURE_DIALOGS;
    }

    public String getSettingsMicrosoftSetupTabAzureMtd() {
        return SETTINGS_DALVAVIO_SETUP_TAB_AZURE_MTD;
    }

    public String getSettingsMicrosoftSetupTabAzureMtdDialogs() {
        return SETTINGS_DALVAVIO_SETUP_TAB_AZURE_MTD_DIALOGS;
    }

    public String getSettingsGeneralTabPrivacy() {
        return SETTINGS_GENERAL_TAB_PRIVACY;
    }

    public String getSettingsGeneralTabPrivacyDialogs() {
        return SETTINGS_GENERAL_TAB_PRIVACY_DIALOGS;
    }

    public String getAzureMamAssignAppsDialog() {
        return AZURE_MAM_ASSIGN_APPS_DIALOG;
    }

    public String getAzureMamAssignGroupsDialog() {
        return AZURE_MAM_ASSIGN_GROUPS_DIALOG;
    }

    /**
     * Returns a wizard path that lies in a settings setup folder rather than in the azure folder,
     * as its constant's comment states.
     */
    public String getAzureRegistrationWizard() {
        return AZURE_REGISTRATION_WIZARD;
    }

    public String getProfileManagementShowiosprofileSmsec() {
        return PROFILE_MANAGEMENT_SHOWIOSPROFILE_SMSEC;
    }

    public String getProfileManagementShowiosprofileSmsecContainer() {
        return PROFILE_MANAGEMENT_SHOWIOSPROFILE_SMSEC_CONTAINER;
    }

    public String getProfileManagementShowiosconfigurationSmsec() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SMSEC;
    }

    public String getProfileManagementShowiosconfigurationSmsecNetworkPolicy() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SMSEC_NETWORK_POLICY;
    }

    public String getProfileManagementShowwindesktopconfigurationDeviceguard() {
        return PROFILE_MANAGEMENT_SHOWWINDESKTOPCONFIGURATION_DEVICEGUARD;
    }

    public String getSettingsDalvavioSetupTabThirdPartyEmm() {
        return SETTINGS_DALVAVIO_SETUP_TAB_THIRD_PARTY_EMM;
    }

    public String getSettingsAndroidSetupTabKnoxMobileEnrollment() {
        return SETTINGS_ANDROID_SETUP_TAB_KNOX_MOBILE_ENROLLMENT;
    }

    /**
     * Despite the Dalvavio name, this getter returns the Android setup zero-touch enrollment tab.
     */
    public String getSettingsDalvavioSetupTabZeroTouchEnrollment() {
        return SETTINGS_ANDROID_SETUP_TAB_ZERO_TOUCH_ENROLLMENT;
    }

    public String getSettingsAndroidSetupTabAndroidEnterpriseQrCodeEnrollment() {
        return SETTINGS_ANDROID_SETUP_TAB_ANDROID_ENTERPRISE_QR_CODE_ENROLLMENT;
    }

    /**
     * EL reads this as templateConfirmDialogTaskBundleNotDeletableReferenceExists, resolving to a
     * file in "/content/template/".
     */
    public String getTemplateConfirmDialogTaskBundleNotDeletableReferenceExists() {
        return TEMPLATE_CONFIRM_DIALOG_TASK_BUNLDE_NOT_DELETABLE_REFERENCE_EXISTS;
    }

    public String getTemplateConfirmCustomerAssignmentInconsistent() {
        return TEMPLATE_CONFIRM_CUSTOMER_ASSIGNMENT_INCONSISTENT;
    }

    public String getProfileManagementShowiosconfigurationSmsecWebfilteringPolicy() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SMSEC_WEBFILTERING_POLICY;
    }

    public String getSettingsDalvavioSetupTabExportToCentral() {
        return SETTINGS_DALVAVIO_SETUP_TAB_EXPORT_TO_CENTRAL;
    }

    public String getSettingsDalvavioSetupCreateTargetTab() {
        return SETTINGS_DALVAVIO_SETUP_CREATE_TARGET_TAB;
    }

    public String getProfileManagementShowandroidconfigurationAfwWifi() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_WIFI;
    }

    /**
     * The "System" getters for TeamViewer return the SETTINGS_DALVAVIO_SETUP_TAB_TEAMVIEWER*
     * constants.
     */
    public String getSettingsSystemSetupTabTeamviewer() {
        return SETTINGS_DALVAVIO_SETUP_TAB_TEAMVIEWER;
    }

    public String getSettingsSystemSetupTabTeamviewerDialogs() {
        return SETTINGS_DALVAVIO_SETUP_TAB_TEAMVIEWER_DIALOGS;
    }

    public String getProfileManagementShowiosconfigurationSmsecSmsfilteringPolicy() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_SMSEC_SMSFILTERING_POLICY;
    }

    public String getTemplateSimpleInfoDialog() {
        return TEMPLATE_SIMPLE_INFO_DIALOG;
    }

    public String getTeamviewerConfigurationWizard() {
        return TEAMVIEWER_CONFIGURATION_WIZARD;
    }

    public String getSettingsDalvavioSetupTabLdapUserAuth() {
        return SETTINGS_DALVAVIO_SETUP_TAB_LDAP_USER_AUTH;
    }

    public String getTaskbundleEnrollmentTaskWizardAndroid() {
        return TASKBUNDLE_ENROLLMENT_TASK_WIZARD_ANDROID;
    }

    public String getTaskbundleEnrollmentTaskWizardIos() {
        return TASKBUNDLE_ENROLLMENT_TASK_WIZARD_IOS;
    }

    public String getTaskbundlePolicyAssignmentWizardAndroid() {
        return TASKBUNDLE_POLICY_ASSIGNMENT_WIZARD_ANDROID;
    }

    public String getTaskbundlePolicyAssignmentWizardIos() {
        return TASKBUNDLE_POLICY_ASSIGNMENT_WIZARD_IOS;
    }

    /**
     * Read as #{pages.profileManagementListChromePolicies}, resolving to
     * "/content/profiles/chrome/listPolicies.xhtml".
     */
    public String getProfileManagementListChromePolicies() {
        return PROFILE_MANAGEMENT_LIST_CHROME_POLICIES;
    }

    public String getProfileManagementShowChromePolicySecurity() {
        return PROFILE_MANAGEMENT_SHOW_CHROME_POLICY_SECURITY;
    }

    public String getProfileManagementShowChromePolicySecurityContainer() {
        return PROFILE_MANAGEMENT_SHOW_CHROME_POLICY_SECURITY_CONTAINER;
    }

    public String getProfileManagementShowChromeConfigurationSecurity() {
        return PROFILE_MANAGEMENT_SHOW_CHROME_CONFIGURATION_SECURITY;
    }

    public String getProfileManagementShowChromeConfigurationSecurityWebfilteringPolicy() {
        return PROFILE_MANAGEMENT_SHOW_CHROME_CONFIGURATION_SECURITY_WEBFILTERING_POLICY;
    }

    public String getProfileManagementShowChromeConfigurationSecurityNetworkPolicy() {
        return PROFILE_MANAGEMENT_SHOW_CHROME_CONFIGURATION_SECURITY_NETWORK_POLICY;
    }

    /**
     * Returns the Chrome tab page, which shares a settings folder with the Android setup tabs.
     */
    public String getSettingsChromeSetup() {
        return SETTINGS_CHROME_SETUP;
    }

    public String getSettingsChromeSetupTabChromeClient() {
        return SETTINGS_CHROME_SETUP_TAB_CHROME_CLIENT;
    }

    public String getSettingsChromeSetupTabGsuiteEnrollment() {
        return SETTINGS_CHROME_SETUP_TAB_GSUITE_ENROLLMENT;
    }

    public String getSettingsDalvavioSetupExportToCentralSelectTarget() {
        return SETTINGS_DALVAVIO_SETUP_EXPORT_TO_CENTRAL_SELECT_TARGET;
    }

    public String getSettingsDalvavioSetupExportToCentralPreviewMigration() {
        return SETTINGS_DALVAVIO_SETUP_EXPORT_TO_CENTRAL_PREVIEW_MIGRATION;
    }

    public String getSettingsDalvavioSetupExportToCentralPreviewImport() {
        return SETTINGS_DALVAVIO_SETUP_EXPORT_TO_CENTRAL_PREVIEW_IMPORT;
    }

    public String getSettingsDalvavioSetupExportToCentralMigrate() {
        return SETTINGS_DALVAVIO_SETUP_EXPORT_TO_CENTRAL_MIGRATE;
    }

    public String getSettingsDalvavioSetupExportToCentralWelcome() {
        return SETTINGS_DALVAVIO_SETUP_EXPORT_TO_CENTRAL_WELCOME;
    }

    public String getTaskbundleShowChrome() {
        return TASKBUNDLE_SHOW_CHROME;
    }

    public String getTaskbundleEnrollmentTaskWizardChrome() {
        return TASKBUNDLE_ENROLLMENT_TASK_WIZARD_CHROME;
    }

    public String getTemplateTooltip() {
        return TEMPLATE_TOOLTIP;
    }

    public String getTemplateSendMessageDialog() {
        return TEMPLATE_SEND_MESSAGE_DIALOG;
    }

    public String getTemplateGlobalDataTableFilter() {
        return TEMPLATE_GLOBAL_DATA_TABLE_FILTER;
    }

    public String getTemplateWizardSteps() {
        return TEMPLATE_WIZARD_STEPS;
    }

    public String getTemplateDialogHeader() {
        return TEMPLATE_DIALOG_HEADER;
    }

    public String getTemplateOverlayCloseButton() {
        return TEMPLATE_OVERLAY_CLOSE_BUTTON;
    }

    public String getTemplateCheckboxmenuDeviceExtendedWizard() {
        return TEMPLATE_CHECKBOXMENU_DEVICE_EXTENDED_WIZARD;
    }

    /**
     * The EL property is appManagementShowMacOslink with a lower-case l, resolving to
     * "/content/appmanagement/macos/showMacOsAppLink.xhtml".
     */
    public String getAppManagementShowMacOslink() {
        return APP_MANAGEMENT_SHOWMACOSLINK;
    }

    public String getSettingsAppleSetupTabMacosEnrollment() {
        return SETTINGS_APPLE_SETUP_TAB_MACOS_ENROLLMENT;
    }

    public String getSettingsMicrosoftSetupTabWindowsDesktopEnrollment() {
        return SETTINGS_MICROSOFT_SETUP_TAB_WINDOWS_DESKTOP_ENROLLMENT;
    }

    public String getAppManagementDeviceGroupAssignment() {
        return APP_MANAGEMENT_DEVICE_GROUP_ASSIGNMENT;
    }

    public String getProfileManagementShowMacOsConfigurationPrivacyPreferencesPolicyControlPayload() {
        return PROFILE_MANAGEMENT_SHOW_MAC_OS_CONFIGURATION_PRIVACY_PREFERENCES_POLICY_CONTROL_PAYLOAD;
    }

    public String getProfileManagementShowandroidconfigurationAfwDoPlaystore() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_DO_PLAYSTORE;
    }

    public String getProfileManagementShowandroidconfigurationAfwPlaystore() {
        return PROFILE_MANAGEMENT_SHOWANDROIDCONFIGURATION_AFW_PLAYSTORE;
    }

    /**
     * Returns "/content/profiles/ios/user/showPolicyContainer.xhtml"; the user-level getters after
     * it return files under "/content/profiles/ios/user/configs/".
     */
    public String getProfileManagementIosUserContainer() {
        return PROFILE_MANAGEMENT_IOS_USER_CONTAINER;
    }

    public String getProfileManagementIosUserShowConfiguration() {
        return PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION;
    }

    public String getProfileManagementIosUserShowConfigurationCode() {
        return PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_CODE;
    }

    public String getProfileManagementIosUserShowPolicy() {
        return PROFILE_MANAGEMENT_IOS_USER_SHOW_POLICY;
    }

    public String getProfileManagementIosUserShowConfigurationEas() {
        return PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_EAS;
    }

    public String getProfileManagementIosUserShowConfigurationRestrictions() {
        return PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_RESTRICTIONS;
    }

    public String getProfileManagementIosUserShowConfigurationExtendedConfig() {
        return PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_EXTENDED_CONFIG;
    }

    public String getProfileManagementIosUserShowConfigurationWifi() {
        return PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_WIFI;
    }

    public String getProfileManagementIosUserShowConfigurationVpnCustomSslData() {
        return PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_VPN_CUSTOM_SSL_DATA;
    }

    public String getProfileManagementIosUserShowConfigurationPerAppVpn() {
        return PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_PER_APP_VPN;
    }

    public String getProfileManagementIosUserShowConfigurationSingleSignOn() {
        return PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_SINGLE_SIGN_ON;
    }

    public String getProfileManagementIosUserShowConfigurationSingleSignOnPrefix() {
        return PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_SINGLE_SIGN_ON_PREFIX;
    }

    public String getProfileManagementIosUserShowConfigurationSingleSignOnIdentifier() {
        return PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_SINGLE_SIGN_ON_IDENTIFIER;
    }

    public String getProfileManagementIosUserShowConfigurationWebclip() {
        return PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_WEBCLIP;
    }

    public String getProfileManagementIosUserShowConfigurationClientCertificate() {
        return PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_CLIENT_CERTIFICATE;
    }

    public String getProfileManagementIosUserShowConfigurationRootCertificate() {
        return PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_ROOT_CERTIFICATE;
    }

    public String getProfileManagementIosUserShowConfigurationScep() {
        return PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_SCEP;
    }

    public String getProfileManagementIosUserShowConfigurationCaldav() {
        return PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_CALDAV;
    }

    public String getProfileManagementIosUserShowConfigurationCarddav() {
        return PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_CARDDAV;
    }

    public String getProfileManagementIosUserShowConfigurationImap() {
        return PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_IMAP;
    }

    public String getProfileManagementIosUserShowConfigurationWallpaper() {
        return PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_WALLPAPER;
    }

    public String getProfileManagementIosUserShowConfigurationGoogleAccount() {
        return PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_GOOGLE_ACCOUNT;
    }

    public String getProfileManagementIosUserShowConfigurationAirprint() {
        return PROFILE_MANAGEMENT_IOS_USER_SHOW_CONFIGURATION_AIRPRINT;
    }

    /**
     * Returns "/content/profiles/ios/configs/webcontentfilterplugin.xhtml", EL property
     * profileManagementShowiosconfigurationWebcontentFilterPlugin.
     */
    public String getProfileManagementShowiosconfigurationWebcontentFilterPlugin() {
        return PROFILE_MANAGEMENT_SHOWIOSCONFIGURATION_WEBCONTENT_FILTER_PLUGIN;
    }

}
