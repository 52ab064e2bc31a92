/*
 * Builds the PrimeFaces selection trees used to move configuration objects between customers, and
 * turns a user's selection into export or import messages. getExportTreeModel lists the current
 * customer's device groups, profiles, task bundles, apps, compliance sets, app groups and setup
 * items. sendExportMessage reads that tree back by child position. getJsonModelFromMigrationFile
 * decrypts and checks an uploaded file, and buildTreeFromJson turns it into an import tree whose
 * node types mark each object as plain, conflicted or error. sendImportMessage gathers the
 * non-error nodes into a new JSON model, encrypts it, stores it as a CentralImport and sends an
 * ImportMessage. All queries are scoped to the session's current customer.
 */
package com.dalvavio.mobilecontrol.server.session.service.centralexport;

import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExport;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportAndroidIotPolicyJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportAndroidProfileJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportAppGroupJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportAppJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportComplianceCriteriaSetJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportContainerJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDeviceGroupJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportIosProfileJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportMacOsPolicyJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportManagedObjectJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportPropertyJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportSspGroupConfigurationJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportSspTextTemplateJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportTaskbundleJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportWindesktopProfileJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportWindowsIotPolicyJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportWindowsPhoneProfileJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralImport;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralImportDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralImportProgressState;
import com.dalvavio.mobilecontrol.server.commons.centralexport.NameCheckDTO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameCustomerIdDTO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameDTO;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSetDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroupDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.MessagingException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.HasNameAndOs;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectPropertyKeys;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidiotpolicy.AndroidIotPolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windowsiotpolicy.WindowsIotPolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.messaging.ExportMessage;
import com.dalvavio.mobilecontrol.server.commons.messaging.ImportMessage;
import com.dalvavio.mobilecontrol.server.commons.messaging.Messaging;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfigurationDAO;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplateDAO;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplateType;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.UserPasswordUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.APNSKeystoreTools;
import com.dalvavio.mobilecontrol.server.commons.usergroup.BasicUserGroupService;
import com.dalvavio.mobilecontrol.server.commons.usergroup.UserGroupService;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;

/**
 * Dependent-scoped bean whose business methods are all wrapped by the two listed interceptors. It
 * is Serializable, so it can be held by session-scoped or view-scoped callers. Its only fields are
 * constants and injected collaborators, so calls share no per-request state.
 */
@Dependent
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class CentralExportService implements Serializable {

    private static final long serialVersionUID = 5126897954563921390L;
    private static final Logger LOGGER = Logger.getLogger(CentralExportService.class);

    // Message keys used as the data of category nodes; the view translates them, while leaf nodes
    // carry model objects instead of keys.
    public static final String MSG_MENU_DEVICE_GROUPS = "menu_inv_deviceGroups";
    public static final String MSG_MENU_PROFILES = "menu_profiles";
    public static final String MSG_MENU_TASKBUNDLES = "menu_taskbundles";
    public static final String MSG_MENU_APPS = "menu_applications";
    public static final String MSG_MENU_COMPLIANCE = "menu_compliance";
    public static final String MSG_MENU_APPGROUPS = "menu_appGroups";

    // OS-level labels shared by the profile, task bundle, app and app group subtrees. An OS node
    // is only created when that OS has at least one object.
    public static final String MSG_MENU_ANDROID = "menu_profiles_android";
    public static final String MSG_MENU_ANDROID_IOT = "menu_profiles_android_iot";
    public static final String MSG_MENU_IOS = "menu_profiles_ios";
    public static final String MSG_MENU_MACOS = "menu_profiles_macos";
    public static final String MSG_MENU_WINPHONE = "menu_profiles_windowsphone";
    public static final String MSG_MENU_WINDESKTOP = "menu_profiles_windowsdesktop";
    public static final String MSG_MENU_WIN_IOT = "menu_profiles_windows_iot";

    public static final String NODE_TYPE = "node_type";
    // Suffixes that mark problem node types. buildImportJsonFromTree and
    // treeContainsNodeWithProfileErrorType test for NODE_ERROR with contains, so every type
    // holding "_error" is left out of an import. Types holding "_conflicted" are still imported.
    public static final String NODE_CONFLICTED = "_conflicted";
    public static final String NODE_ERROR = "_error";

    // Set on export leaves whose name clashes, ignoring case, with another object of the same kind
    // where neither object belongs to the MTA customer. It holds "_error", so such nodes count as
    // errors.
    public static final String NODE_TYPE_DUPLICATED_ERROR = "node_type_duplicated_error";

    // Each group follows one pattern: a ROOT type for the top category node, an OS type for the
    // per-platform node, a plain leaf type, and conflicted or error variants. addSubTreeForImport
    // builds the variants by appending "_conflicted" or "_error" to the plain leaf type, so those
    // constants must keep that exact spelling.
    public static final String NODE_TYPE_ROOT_DEVICE_GROUP = "node_type_root_device_group";
    public static final String NODE_TYPE_DEVICE_GROUP = "node_type_device_group";
    public static final String NODE_TYPE_DEVICE_GROUP_ERROR = "node_type_device_group_error";
    public static final String NODE_TYPE_DEVICE_GROUP_CONFLICTED = "node_type_device_group_conflicted";

    public static final String NODE_TYPE_ROOT_PROFILE = "node_type_root_profile";
    public static final String NODE_TYPE_OS_PROFILE = "node_type_os_profile";
    public static final String NODE_TYPE_PROFILE = "node_type_profile";
    public static final String NODE_TYPE_PROFILE_CONFLICTED = "node_type_profile_conflicted";
    public static final String NODE_TYPE_PROFILE_ERROR = "node_type_profile_error";
    // Import-only error for a profile whose properties still hold a numeric app group id (see
    // addProfileSubTreeForImport).
    public static final String NODE_TYPE_PROFILE_APPGROUPIDS_NOT_CONVERTED_ERROR = "node_type_profile_appgroupids_not_converted_error";
    // Export-only error for a profile that references app groups not assigned to the current
    // customer; the leaf model then carries the offending group names as an HTML list.
    public static final String NODE_TYPE_PROFILE_UNASSIGNED_APP_GROUPS_ERROR = "node_type_profile_unassigned_appgroups_error";
    public static final String NODE_TYPE_IMPORT_PROFILE = "node_type_import_profile";

    public static final String NODE_TYPE_ROOT_TASKBUNDLE = "node_type_root_taskbundle";
    public static final String NODE_TYPE_OS_TASKBUNDLE = "node_type_os_taskbundle";
    public static final String NODE_TYPE_TASKBUNDLE = "node_type_taskbundle";
    public static final String NODE_TYPE_TASKBUNDLE_CONFLICTED = "node_type_taskbundle_conflicted";
    public static final String NODE_TYPE_TASKBUNDLE_ERROR = "node_type_taskbundle_error";
    // Export-only error for a task bundle whose tasks reference profiles not assigned to the
    // current customer, built the same way as the profile variant.
    public static final String NODE_TYPE_TASKBUNDLE_UNASSIGNED_PROFILES_ERROR = "node_type_taskbundle_unassigned_profiles_error";

    public static final String NODE_TYPE_ROOT_APP = "node_type_root_app";
    public static final String NODE_TYPE_OS_APP = "node_type_os_app";
    public static final String NODE_TYPE_APP = "node_type_app";
    // Import trees split apps into link and file leaves; export trees use NODE_TYPE_APP for both.
    // The conflicted variants are imported, while NODE_TYPE_APP_ERROR, used for a clash with an
    // MTA-owned app, is not.
    public static final String NODE_TYPE_APP_LINK = "node_type_app_link";
    public static final String NODE_TYPE_APP_FILE = "node_type_app_file";
    public static final String NODE_TYPE_APP_LINK_CONFLICTED = "node_type_app_link_conflicted";
    public static final String NODE_TYPE_APP_FILE_CONFLICTED = "node_type_app_file_conflicted";
    public static final String NODE_TYPE_APP_ERROR = "node_type_app_error";

    public static final String NODE_TYPE_ROOT_COMPLIANCE = "node_type_root_compliance";
    public static final String NODE_TYPE_COMPLIANCE = "node_type_compliance";
    public static final String NODE_TYPE_COMPLIANCE_CONFLICTED = "node_type_compliance_conflicted";

    public static final String NODE_TYPE_ROOT_APP_GROUP = "node_type_root_app_group";
    public static final String NODE_TYPE_OS_APP_GROUP = "node_type_os_app_group";
    public static final String NODE_TYPE_APP_GROUP = "node_type_app_group";
    public static final String NODE_TYPE_APP_GROUP_CONFLICTED = "node_type_app_group_conflicted";
    public static final String NODE_TYPE_APP_GROUP_ERROR = "node_type_app_group_error";

    // Setup node types; appendSystemSettingsToTree adds them in a fixed order, and
    // sendExportMessage depends on that order to find the SSP nodes.
    public static final String NODE_TYPE_SETUP = "node_type_setup";
    public static final String NODE_TYPE_SETUP_GENERAL = "node_type_setup_general";
    public static final String NODE_TYPE_SETUP_GENERAL_SMC_APP = "node_type_setup_general_smc_app";
    public static final String NODE_TYPE_SETUP_GENERAL_ANDROID = "node_type_setup_general_android";
    public static final String NODE_TYPE_SETUP_GENERAL_IOS = "node_type_setup_general_ios";
    public static final String NODE_TYPE_SETUP_GENERAL_WINDOWS = "node_type_setup_general_windows";
    public static final String NODE_TYPE_SETUP_GENERAL_EMAIL_CONFIG = "node_type_setup_general_email_config";
    public static final String NODE_TYPE_SETUP_GENERAL_TEC_CONTACT = "node_type_setup_general_tec_contact";
    public static final String NODE_TYPE_SETUP_GENERAL_CUSTOM_PROPERTIES = "node_type_setup_general_custom_properties";

    public static final String NODE_TYPE_SETUP_SSP = "node_type_setup_ssp";
    public static final String NODE_TYPE_SETUP_SSP_TEXT_TEMPLATES = "node_type_setup_ssp_text_templates";
    public static final String NODE_TYPE_SETUP_SSP_TEXT_TEMPLATE = "node_type_setup_ssp_text_template";
    public static final String NODE_TYPE_SETUP_SSP_TEXT_TEMPLATE_CONFLICTED = "node_type_setup_ssp_text_template_conflicted";
    public static final String NODE_TYPE_SETUP_SSP_CONFIGURATIONS = "node_type_setup_ssp_configurations";
    public static final String NODE_TYPE_SETUP_SSP_CONFIGURATION = "node_type_setup_ssp_configuration";
    public static final String NODE_TYPE_SETUP_SSP_CONFIGURATION_CONFLICTED = "node_type_setup_ssp_configuration_conflicted";
    public static final String NODE_TYPE_SETUP_SSP_CONFIGURATION_ERROR = "node_type_setup_ssp_configuration_error";

    public static final String NODE_TYPE_SETUP_SYSTEM_SETUP = "node_type_setup_system_setup";
    public static final String NODE_TYPE_SETUP_SYSTEM_SETUP_APNS = "node_type_setup_system_setup_apns";
    // Used instead of the plain APNS type when the imported keystore's push topic differs from the
    // current customer's. It does not contain "_error", so it does not block an import.
    public static final String NODE_TYPE_SETUP_SYSTEM_SETUP_APNS_CONFLICTED = "node_type_setup_system_setup_apns_conflicted";
    public static final String NODE_TYPE_SETUP_SYSTEM_SETUP_AIRPLAY = "node_type_setup_system_setup_airplay";
    public static final String NODE_TYPE_SETUP_SYSTEM_SETUP_KNOX_LICENSE = "node_type_setup_system_setup_know_license";
    public static final String NODE_TYPE_SETUP_SYSTEM_SETUP_MICROSOFT_AZURE = "node_type_setup_system_setup_microsoft_azure";

    public static final String DEFAULT_USER_GROUP = "*";

    // Every type in this list is created in this class with a message key string as its data, so a
    // view can use the list to decide which node labels to translate.
    public static final List<String> NEEDS_TRANSLATION = Collections.unmodifiableList(Arrays.asList(
            NODE_TYPE_ROOT_DEVICE_GROUP,
            NODE_TYPE_ROOT_PROFILE,
            NODE_TYPE_OS_PROFILE,
            NODE_TYPE_ROOT_TASKBUNDLE,
            NODE_TYPE_OS_TASKBUNDLE,
            NODE_TYPE_ROOT_APP,
            NODE_TYPE_OS_APP,
            NODE_TYPE_ROOT_COMPLIANCE,
            NODE_TYPE_ROOT_APP_GROUP,
            NODE_TYPE_OS_APP_GROUP,
            NODE_TYPE_SETUP,
            NODE_TYPE_SETUP_GENERAL,
            NODE_TYPE_SETUP_GENERAL_SMC_APP,
            NODE_TYPE_SETUP_GENERAL_ANDROID,
            NODE_TYPE_SETUP_GENERAL_IOS,
            NODE_TYPE_SETUP_GENERAL_WINDOWS,
            NODE_TYPE_SETUP_GENERAL_EMAIL_CONFIG,
            NODE_TYPE_SETUP_GENERAL_TEC_CONTACT,
            NODE_TYPE_SETUP_GENERAL_CUSTOM_PROPERTIES,
            NODE_TYPE_SETUP_SSP,
            NODE_TYPE_SETUP_SSP_TEXT_TEMPLATES,
            NODE_TYPE_SETUP_SSP_CONFIGURATIONS,
            NODE_TYPE_SETUP_SYSTEM_SETUP,
            NODE_TYPE_SETUP_SYSTEM_SETUP_APNS,
            NODE_TYPE_SETUP_SYSTEM_SETUP_APNS_CONFLICTED,
            NODE_TYPE_SETUP_SYSTEM_SETUP_AIRPLAY,
            NODE_TYPE_SETUP_SYSTEM_SETUP_KNOX_LICENSE,
            NODE_TYPE_SETUP_SYSTEM_SETUP_MICROSOFT_AZURE
    ));


    // Supplies the customer-specific encryption key, the major.minor version that an import file
    // must match, and the limit on imported objects per category.
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;
    @Inject
    private CustomerDAO customerDAO;

    // Source of the current customer for every query, and of the user names recorded on import.
    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private DeviceGroupDAO deviceGroupDAO;

    @Inject
    private AndroidProfileDAO androidProfileDAO;

    @Inject
    private AndroidIotPolicyDAO androidIotPolicyDAO;

    @Inject
    private IosProfileDAO iosProfileDAO;

    @Inject
    private MacOsPolicyDAO macOsPolicyDAO;

    @Inject
    private WindowsDesktopProfileDAO windowsDesktopProfileDAO;

    @Inject
    private WindowsPhoneProfileDAO windowsPhoneProfileDAO;

    @Inject
    private WindowsIotPolicyDAO windowsIotPolicyDAO;

    @Inject
    private TaskBundleDAO taskBundleDAO;

    @Inject
    private AppDAO appDAO;

    @Inject
    private ComplianceCriteriaSetDAO complianceCriteriaSetDAO;

    @Inject
    private AppReputationDAO appReputationDAO;

    @Inject
    private SspTextTemplateDAO sspTextTemplateDAO;

    @Inject
    private SspGroupConfigurationDAO sspGroupConfigurationDAO;

    // Central export and import records are read per customer; the accessors below use only the
    // first entry each DAO returns.
    @Inject
    private CentralExportDAO centralExportDAO;

    @Inject
    private CentralImportDAO centralImportDAO;

    // Carries both export and import requests. Failures surface as MessagingException, which the
    // send methods log and rethrow.
    @Inject
    private Messaging messaging;

    // Resolves SSP user group names to ids in the target customer while the import tree is built.
    @Inject
    @BasicUserGroupService
    private UserGroupService userGroupService;

    // Result of buildTreeFromJson: the import tree plus an optional failure state. The tree is
    // still returned when a failure state is set, with the affected nodes marked as errors.
    public static class ImportTreeDTO {
        private TreeNode rootNodeForImport;
        private CentralImportProgressState errorState;

        public ImportTreeDTO(TreeNode rootNodeForImport, CentralImportProgressState errorState) {
            this.rootNodeForImport = rootNodeForImport;
            this.errorState = errorState;
        }

        public TreeNode getRootNodeForImport() {
            return rootNodeForImport;
        }

        /**
         * Only SSP group resolution in addSspGroupConfigsForImport sets an error state, so this is
         * false only when that lookup failed.
         */
        public boolean isImportSuccess() {
            return errorState == null;
        }

        public CentralImportProgressState getErrorState() {
            return errorState;
        }
    }

    // Root children are added in a fixed order: device groups at 0, profiles at 1, task bundles at
    // 2, apps at 3, compliance at 4, app groups at 5 and setup at 6. sendExportMessage reads them
    // by these indexes, so new categories must go at the end or both methods must change together.
    public TreeNode getExportTreeModel() {

        Long currentCustomerId = sessionInformation.getCurrentCustomerId();

        // The invisible root has neither a type nor data; the view shows only its children.
        TreeNode rootTn = new DefaultTreeNode(null, null);
        addDeviceGroupsForExport(currentCustomerId, rootTn);

        // Profile OS nodes are added only for platforms that have profiles, so the children of
        // this node vary; sendExportMessage therefore filters profiles by ManagedObjectType rather
        // than by position.
        TreeNode profilesTn = new DefaultTreeNode(NODE_TYPE_ROOT_PROFILE, MSG_MENU_PROFILES, rootTn);
        addProfileSubTreeForExport(currentCustomerId, profilesTn, androidProfileDAO, MSG_MENU_ANDROID, ManagedObjectType.androidProfile);
        addProfileSubTreeForExport(currentCustomerId, profilesTn, androidIotPolicyDAO, MSG_MENU_ANDROID_IOT, ManagedObjectType.androidIotPolicy);
        addProfileSubTreeForExport(currentCustomerId, profilesTn, iosProfileDAO, MSG_MENU_IOS, ManagedObjectType.iosProfile);
        addProfileSubTreeForExport(currentCustomerId, profilesTn, macOsPolicyDAO, MSG_MENU_MACOS, ManagedObjectType.macosPolicy);
        addProfileSubTreeForExport(currentCustomerId, profilesTn, windowsPhoneProfileDAO, MSG_MENU_WINPHONE, ManagedObjectType.winphoneProfile);
        addProfileSubTreeForExport(currentCustomerId, profilesTn, windowsDesktopProfileDAO, MSG_MENU_WINDESKTOP, ManagedObjectType.windesktopProfile);
        addProfileSubTreeForExport(currentCustomerId, profilesTn, windowsIotPolicyDAO, MSG_MENU_WIN_IOT, ManagedObjectType.windowsIotPolicy);

        // Task bundles are listed only for the four platforms named here. The apps and app groups
        // below use their own platform lists.
        TreeNode taskbundlesTn = new DefaultTreeNode(NODE_TYPE_ROOT_TASKBUNDLE, MSG_MENU_TASKBUNDLES, rootTn);
        addTaskbundleSubTreeForExport(currentCustomerId, taskbundlesTn, MSG_MENU_ANDROID, OsPlatform.android);
        addTaskbundleSubTreeForExport(currentCustomerId, taskbundlesTn, MSG_MENU_IOS, OsPlatform.ios);
        addTaskbundleSubTreeForExport(currentCustomerId, taskbundlesTn, MSG_MENU_MACOS, OsPlatform.macos);
        addTaskbundleSubTreeForExport(currentCustomerId, taskbundlesTn, MSG_MENU_WINDESKTOP, OsPlatform.windowsdesktop);

        TreeNode appTn = new DefaultTreeNode(NODE_TYPE_ROOT_APP, MSG_MENU_APPS, rootTn);
        addAppSubTreeForExport(currentCustomerId, appTn, MSG_MENU_ANDROID, Arrays.asList(AppType.androidFile, AppType.androidLink));
        addAppSubTreeForExport(currentCustomerId, appTn, MSG_MENU_IOS, Arrays.asList(AppType.iosFile, AppType.iosLink));
        addAppSubTreeForExport(currentCustomerId, appTn, MSG_MENU_WINPHONE, Arrays.asList(AppType.winphoneLink));
        addAppSubTreeForExport(currentCustomerId, appTn, MSG_MENU_WINDESKTOP, Arrays.asList(AppType.windesktopAppStoreLink, AppType.windesktopWin32Link));

        // Added between apps and app groups so the compliance root lands at index 4.
        addComplianceTreeItemsForExport(currentCustomerId, rootTn);

        TreeNode appGroupTn = new DefaultTreeNode(NODE_TYPE_ROOT_APP_GROUP, MSG_MENU_APPGROUPS, rootTn);
        addAppGroupSubTreeForExport(currentCustomerId, appGroupTn, MSG_MENU_ANDROID, OsPlatform.android);
        addAppGroupSubTreeForExport(currentCustomerId, appGroupTn, MSG_MENU_IOS, OsPlatform.ios);
        addAppGroupSubTreeForExport(currentCustomerId, appGroupTn, MSG_MENU_MACOS, OsPlatform.macos);
        addAppGroupSubTreeForExport(currentCustomerId, appGroupTn, MSG_MENU_WINPHONE, OsPlatform.windowsphone);
        addAppGroupSubTreeForExport(currentCustomerId, appGroupTn, MSG_MENU_WINDESKTOP, OsPlatform.windowsdesktop);


        // A null export JSON selects the export branch of appendSystemSettingsToTree, which lists
        // the customer's stored SSP templates and configurations from the database.
        appendSystemSettingsToTree(rootTn, sessionInformation.getCurrentCustomer(), null);

        return rootTn;
    }

    // Shared by export and import. With exportJson null, SSP children come from the database.
    // Otherwise they come from the file, checked against the customer's data, and the APNS node
    // may be marked as conflicted. Returns the SSP group error state for imports and always null
    // for exports.
    private CentralImportProgressState appendSystemSettingsToTree(TreeNode rootTn, Customer customer, CentralExportJSON exportJson) {
        CentralImportProgressState errorState = null;
        // Children of the setup node: general (0), SSP (1), system setup (2). sendExportMessage
        // takes the SSP node at index 1.
        TreeNode setupTn = new DefaultTreeNode(NODE_TYPE_SETUP, "menu_user_settings", rootTn);
        TreeNode setupGeneralTn = new DefaultTreeNode(NODE_TYPE_SETUP_GENERAL, "menu_user_settings_general", setupTn);
        new DefaultTreeNode(NODE_TYPE_SETUP_GENERAL_SMC_APP, "user_settings_general_tab_generalClientConfig", setupGeneralTn);
        new DefaultTreeNode(NODE_TYPE_SETUP_GENERAL_ANDROID, "user_settings_general_tab_androidClientConfig", setupGeneralTn);
        new DefaultTreeNode(NODE_TYPE_SETUP_GENERAL_IOS, "user_settings_general_tab_iosClientConfig", setupGeneralTn);
        new DefaultTreeNode(NODE_TYPE_SETUP_GENERAL_WINDOWS, "user_settings_general_tab_windowsMobileClientConfig", setupGeneralTn);
        new DefaultTreeNode(NODE_TYPE_SETUP_GENERAL_EMAIL_CONFIG, "user_settings_general_tab_emailhref", setupGeneralTn);
        new DefaultTreeNode(NODE_TYPE_SETUP_GENERAL_TEC_CONTACT, "user_settings_general_tab_technicalContact", setupGeneralTn);
        new DefaultTreeNode(NODE_TYPE_SETUP_GENERAL_CUSTOM_PROPERTIES, "user_settings_general_tab_customerProperties", setupGeneralTn);

        // Templates come before configurations so sendExportMessage can read them at indexes 0 and
        // 1 of the SSP node.
        TreeNode setupSspTn = new DefaultTreeNode(NODE_TYPE_SETUP_SSP, "menu_user_settings_ssp", setupTn);
        TreeNode sspTextTemplatesTn = new DefaultTreeNode(NODE_TYPE_SETUP_SSP_TEXT_TEMPLATES, "central_import_tree_node_ssp_text_templates", setupSspTn);
        TreeNode sspGroupsConfigsTn = new DefaultTreeNode(NODE_TYPE_SETUP_SSP_CONFIGURATIONS, "central_import_tree_node_ssp_configurations", setupSspTn);
        // An import checks file contents against the customer; an export only lists what the
        // customer already has.
        if (exportJson != null) {
            addSspTextTemplatesForImport(customer, exportJson, sspTextTemplatesTn);
            errorState = addSspGroupConfigsForImport(exportJson, setupTn, setupSspTn, sspGroupsConfigsTn, customer.getCustomerId());
        } else {
            // Each row is [id, name], as produced by toRows.
            for (Object[] template : toRows(sspTextTemplateDAO.listIdAndNameByCustomerId(customer.getCustomerId()))) {
                new DefaultTreeNode(NODE_TYPE_SETUP_SSP_TEXT_TEMPLATE, new CentralExportSspTextTemplateTreeModel((Long) template[0], (String) template[1]), sspTextTemplatesTn);
            }
            for (Object[] config : toRows(sspGroupConfigurationDAO.listIdAndNameByCustomerId(customer.getCustomerId()))) {
                new DefaultTreeNode(NODE_TYPE_SETUP_SSP_CONFIGURATION, new CentralExportSspGroupConfigTreeModel((Long) config[0], (String) config[1]), sspGroupsConfigsTn);
            }
        }
        TreeNode setupSystemSettingTn = new DefaultTreeNode(NODE_TYPE_SETUP_SYSTEM_SETUP, "menu_user_settings_systemSetup", setupTn);
        String apnsNodeType = NODE_TYPE_SETUP_SYSTEM_SETUP_APNS;
        // The APNS comparison only runs when the file carries a keystore; otherwise the node keeps
        // its plain type.
        if (exportJson != null && exportJson.getSystemSettings().getApnsKeystore() != null) {
            // An empty array, so the finally block has something to clear even if key generation
            // throws.
            byte[] customerKey = new byte[0];
            // Loaded with its customer properties so APNSKeystoreTools can read the current
            // keystore from the customer.
            Customer customerWithProps = customerDAO.getById(customer.getId(), Customer_.customerProperties);
            byte[] importedKeystoreBytes = Base64.getDecoder().decode(exportJson.getSystemSettings().getApnsKeystore());
            char[] importKeystorePassword = exportJson.getSystemSettings().getApnsPassword().toCharArray();
            try {
                customerKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());
                APNSKeystoreTools importedApns = new APNSKeystoreTools(importedKeystoreBytes, importKeystorePassword);
                APNSKeystoreTools currentApns = new APNSKeystoreTools(customerWithProps, customerKey);
                // Both keystores load, but their push topics differ. Importing would replace the
                // customer's push identity, so the node is marked and its parents are opened to
                // show it.
                if (!importedApns.getPushTopic().equals(currentApns.getPushTopic())) {
                    setupTn.setExpanded(true);
                    setupSystemSettingTn.setExpanded(true);
                    apnsNodeType = NODE_TYPE_SETUP_SYSTEM_SETUP_APNS_CONFLICTED;
                }
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
            } finally {
                // The customer-specific key is wiped whether the comparison succeeds or fails.
                CommonUtilities.clearByteArrays(customerKey);
            }
        }
        // Always added, so the system setup node has the same four children in both export and
        // import trees.
        new DefaultTreeNode(apnsNodeType, "user_settings_systemSetup_tab_apns", setupSystemSettingTn);
        new DefaultTreeNode(NODE_TYPE_SETUP_SYSTEM_SETUP_AIRPLAY, "user_settings_systemSetup_tab_airplay", setupSystemSettingTn);
        new DefaultTreeNode(NODE_TYPE_SETUP_SYSTEM_SETUP_KNOX_LICENSE, "user_settings_systemSetup_tab_knox", setupSystemSettingTn);
        new DefaultTreeNode(NODE_TYPE_SETUP_SYSTEM_SETUP_MICROSOFT_AZURE, "user_settings_systemSetup_tab_azure", setupSystemSettingTn);
        return errorState;
    }

    // Each configuration node's type depends on how many of its SSP group names resolve to ids in
    // the target customer. The resolved map is stored on exportJson so sendImportMessage can carry
    // it into the import model. Returns FAILED_TO_RESOLVE_USER_GROUPS when the lookup service
    // fails, otherwise null.
    CentralImportProgressState addSspGroupConfigsForImport(CentralExportJSON exportJson, TreeNode setupTn, TreeNode setupSspTn, TreeNode sspGroupsConfigsTn, Long customerId) {
        // These three nodes are opened unconditionally, even when the file has no configurations.
        setupTn.setExpanded(true);
        setupSspTn.setExpanded(true);
        sspGroupsConfigsTn.setExpanded(true);
        // Group names from all configurations, with duplicates removed so each name is resolved
        // once. For example, [A, B] and [B, C] give [A, B, C].
        List<String> groupNames = exportJson.getSspGroupConfigurations().stream()
                .flatMap(gc -> gc.getSspGroups().stream())
                .distinct()
                .collect(Collectors.toList());
        try {
            // One lookup for all names. A name counts as matched only when the returned map holds
            // a non-null id for it.
            Map<String, String> resolvedGroupNames = userGroupService.resolveIdsByName(groupNames.toArray(new String[0]), customerId);
            exportJson.setResolvedGroupNames(resolvedGroupNames);
            Predicate<String> groupNamePred = name -> resolvedGroupNames.get(name) != null;
            for (CentralExportSspGroupConfigurationJSON config : exportJson.getSspGroupConfigurations()) {
                // A configuration with no groups has nothing to resolve and is always importable.
                if (CollectionUtils.isEmpty(config.getSspGroups())) {
                    new DefaultTreeNode(NODE_TYPE_SETUP_SSP_CONFIGURATION, config, sspGroupsConfigsTn);
                    continue;
                }
                // Example: groups [A, B] with only A resolved makes allMatch false and anyMatch
                // true, so the node is conflicted and still imported. With neither resolved it
                // becomes an error node and is skipped on import.
                boolean allGroupsMatch = config.getSspGroups().stream().allMatch(groupNamePred);
                boolean anyGroupsMatch = config.getSspGroups().stream().anyMatch(groupNamePred);
                if (allGroupsMatch) {
                    new DefaultTreeNode(NODE_TYPE_SETUP_SSP_CONFIGURATION, config, sspGroupsConfigsTn);
                } else if (anyGroupsMatch) {
                    new DefaultTreeNode(NODE_TYPE_SETUP_SSP_CONFIGURATION_CONFLICTED, config, sspGroupsConfigsTn);
                } else {
                    new DefaultTreeNode(NODE_TYPE_SETUP_SSP_CONFIGURATION_ERROR, config, sspGroupsConfigsTn);
                }
            }
        } catch (ExternalServiceIOException | ExternalServicePreconditionException e) {
            for (CentralExportSspGroupConfigurationJSON config : exportJson.getSspGroupConfigurations()) {
                new DefaultTreeNode(NODE_TYPE_SETUP_SSP_CONFIGURATION_ERROR, config, sspGroupsConfigsTn);
            }
            return CentralImportProgressState.FAILED_TO_RESOLVE_USER_GROUPS;
        }
        return null;
    }

    // Text template names only clash within the same template type, so names are checked
    // separately for post-install texts and terms of use. Templates of any other type are always
    // added with the plain type.
    void addSspTextTemplatesForImport(Customer customer, CentralExportJSON exportJson, TreeNode sspTextTemplatesTn) {
        List<String> namesForPostInstall = exportJson.getSspTextTemplates().stream()
                .filter(tt -> SspTextTemplateType.POST_INSTALL_TEXT.equals(tt.getSspTextTemplateType()))
                .map(CentralExportSspTextTemplateJSON::getName).collect(Collectors.toList());
        List<String> namesForTermsOfUse = exportJson.getSspTextTemplates().stream()
                .filter(tt -> SspTextTemplateType.TERMS_OF_USE.equals(tt.getSspTextTemplateType()))
                .map(CentralExportSspTextTemplateJSON::getName).collect(Collectors.toList());

        // Two queries, one per type, each returning which of the given names already exist for the
        // customer.
        List<String> nameCheckResultPostInstall = sspTextTemplateDAO.listNameByCustomerIdAndInNamesAndType(customer.getCustomerId(), namesForPostInstall, SspTextTemplateType.POST_INSTALL_TEXT);
        List<String> nameCheckResultTermsOfUse = sspTextTemplateDAO.listNameByCustomerIdAndInNamesAndType(customer.getCustomerId(), namesForTermsOfUse, SspTextTemplateType.TERMS_OF_USE);

        for (CentralExportSspTextTemplateJSON textTemplate : exportJson.getSspTextTemplates()) {
            String nodeType = NODE_TYPE_SETUP_SSP_TEXT_TEMPLATE;
            if (SspTextTemplateType.POST_INSTALL_TEXT.equals(textTemplate.getSspTextTemplateType())) {
                // Matching ignores case, so an existing "Welcome" conflicts with an imported
                // "welcome".
                Optional<String> conflicted = nameCheckResultPostInstall.stream().filter(name -> name.equalsIgnoreCase(textTemplate.getName())).findFirst();
                if (conflicted.isPresent()) {
                    sspTextTemplatesTn.setExpanded(true);
                    nodeType = NODE_TYPE_SETUP_SSP_TEXT_TEMPLATE_CONFLICTED;
                }
            } else if (SspTextTemplateType.TERMS_OF_USE.equals(textTemplate.getSspTextTemplateType())) {
                Optional<String> conflicted = nameCheckResultTermsOfUse.stream().filter(name -> name.equalsIgnoreCase(textTemplate.getName())).findFirst();
                if (conflicted.isPresent()) {
                    sspTextTemplatesTn.setExpanded(true);
                    nodeType = NODE_TYPE_SETUP_SSP_TEXT_TEMPLATE_CONFLICTED;
                }
            }
            // Conflicted templates are still imported; the type only flags them to the user.
            new DefaultTreeNode(nodeType, textTemplate, sspTextTemplatesTn);
        }
    }


    // Lists one platform's profiles visible to the customer, and marks name clashes and references
    // to app groups outside the customer. Rows are [id, name, ownerCustomerId]. The OS node is
    // only created when rows exist.
    void addProfileSubTreeForExport(Long customerId, TreeNode parent, AbstractProfileDAO<?> dao, String osLevelNodeName, ManagedObjectType managedObjectType) {
        List<Object[]> customerProfiles = toRows(dao.listIdNameCustomerIdByAssignedCustomer(customerId));
        List<Long> profileIdsToCheckForAssignment = customerProfiles.stream().map(array -> (Long) array[0]).collect(Collectors.toList());
        // Rows are [profileId, appGroupName], one for each reference to an app group not assigned
        // to the customer. A profile can appear several times. The query runs even when the id
        // list is empty.
        List<Object[]> profileIdAndAppGroupNameHavingRefToAppGroupNotAssignedToThisCustomer = toRows(dao.listProfileIdAndAppGroupNameByManagedObjectPropertyJoinAppReputationWhereAppReputationIsMtaObjectAndNotAssigned(customerId, profileIdsToCheckForAssignment));
        List<Long> profileIdHavingRefToAppGroupNotAssignedToThisCustomer = profileIdAndAppGroupNameHavingRefToAppGroupNotAssignedToThisCustomer.stream().map(array -> (Long) array[0]).collect(Collectors.toList());
        // Both queries above run before this check, so they also run for platforms without
        // profiles.
        if (CollectionUtils.isNotEmpty(customerProfiles)) {
            TreeNode profilesOsTn = new DefaultTreeNode(NODE_TYPE_OS_PROFILE, osLevelNodeName, parent);
            // Must run before hasDuplicatedNames, because it renames clashing MTA rows in place
            // and the duplicate check reads the renamed values.
            addSuffixForDuplicate(customerProfiles);
            for (Object[] idAndName : customerProfiles) {
                String type = NODE_TYPE_PROFILE;
                Long profileId = (Long) idAndName[0];
                String appGroupNamesNotAssigned = "";
                // A duplicate name takes precedence. A profile that is both duplicated and
                // referencing unassigned app groups gets only the duplicate error and an empty
                // group list.
                if (hasDuplicatedNames(idAndName, customerProfiles)) {
                    parent.setExpanded(true);
                    profilesOsTn.setExpanded(true);
                    type = NODE_TYPE_DUPLICATED_ERROR;
                } else if (profileIdHavingRefToAppGroupNotAssignedToThisCustomer.contains(profileId)) {
                    parent.setExpanded(true);
                    profilesOsTn.setExpanded(true);
                    type = CentralExportService.NODE_TYPE_PROFILE_UNASSIGNED_APP_GROUPS_ERROR;
                    appGroupNamesNotAssigned = profileIdAndAppGroupNameHavingRefToAppGroupNotAssignedToThisCustomer.stream()
                            .filter(array -> ((Long) array[0]).equals(profileId))
                            .map(array -> (String) array[1])
                            .map(AdditionalStringUtils.STRICT_POLICY::sanitize)
                            .map(appGroupName -> "- " + appGroupName)
                            .distinct()
                            .collect(Collectors.joining("<br>"));
                }
                // The null argument leaves one field of the profile model empty for export.
                // collectProfileIdsByManagedObjectType later sorts the ids by the type stored
                // here.
                new DefaultTreeNode(type, new CentralExportProfileTreeModel((Long) idAndName[0], (String) idAndName[1], managedObjectType, null, appGroupNamesNotAssigned), profilesOsTn);
            }
        }
    }


    // Same as the profile subtree, without the unassigned-reference check: only duplicate names
    // make an app an error. Several AppTypes share one OS node, so a link and a file app with the
    // same name can clash.
    void addAppSubTreeForExport(Long customerId, TreeNode appTn, String osLevelNodeName, List<AppType> appTypes) {
        List<Object[]> apps = toRows(appDAO.listIdNameCustomerIdByAssignedCustomerAndAppTypes(customerId, appTypes));
        if (!CollectionUtils.isEmpty(apps)) {
            TreeNode appsOsTn = new DefaultTreeNode(NODE_TYPE_OS_APP, osLevelNodeName, appTn);
            // Reads index 2 of each row, so the DAO rows must include the owner customer id.
            addSuffixForDuplicate(apps);
            for (Object[] idAndName : apps) {
                String type = NODE_TYPE_APP;

                if (hasDuplicatedNames(idAndName, apps)) {
                    appTn.setExpanded(true);
                    appsOsTn.setExpanded(true);
                    type = NODE_TYPE_DUPLICATED_ERROR;
                }

                new DefaultTreeNode(type, new CentralExportAppTreeModel((Long) idAndName[0], (String) idAndName[1]), appsOsTn);
            }
        }
    }

    // Device groups with auto enrollment enabled are marked as error nodes, and the root is
    // expanded so they are visible. The root is added even without device groups, because
    // sendExportMessage reads the roots by position.
    void addDeviceGroupsForExport(Long currentCustomerId, TreeNode rootTn) {
        // Both lists are loaded before the root node is created, so the root is always created,
        // even when both lists are empty.
        List<Object[]> deviceGroupIdName = toRows(deviceGroupDAO.listIdNameByCustomerId(currentCustomerId));
        List<Long> deviceGroupIdsWithAutoEnrollmentEnabled = deviceGroupDAO.listDeviceGroupIdsByCustomerIdAndAutoEnrollmentEnabled(currentCustomerId, true);
        TreeNode deviceGroupTn = new DefaultTreeNode(NODE_TYPE_ROOT_DEVICE_GROUP, MSG_MENU_DEVICE_GROUPS, rootTn);
        if (!deviceGroupIdName.isEmpty()) {
            for (Object[] idAndName : deviceGroupIdName) {
                String type = NODE_TYPE_DEVICE_GROUP;
                // The id stays an Object here; contains works because the list holds Long ids and
                // Long equality compares values.
                if (deviceGroupIdsWithAutoEnrollmentEnabled.contains(idAndName[0])) {
                    deviceGroupTn.setExpanded(true);
                    type = NODE_TYPE_DEVICE_GROUP_ERROR;
                }
                // The id is read back through collectIdsFromNode, which casts this data to HasId.
                new DefaultTreeNode(type, new CentralExportComplianceTreeModel((Long) idAndName[0], (String) idAndName[1]), deviceGroupTn);
            }
        }
    }

    // Mirrors addProfileSubTreeForExport: duplicate names take precedence. Otherwise a task bundle
    // whose tasks reference profiles not assigned to the customer becomes an error node that lists
    // those profile names.
    void addTaskbundleSubTreeForExport(Long customerId, TreeNode parent, String osLevelNodeName, OsPlatform os) {
        List<Object[]> taskBundleIdNameCustomerId = toRows(taskBundleDAO.listIdNameCustomerIdByAssignedCustomerAndOsPlatform(customerId, os));
        List<Long> taskBundleIds = taskBundleIdNameCustomerId.stream().map(array -> (Long) array[0]).collect(Collectors.toList());
        // Rows are [taskBundleId, profileName]. A task bundle referencing several unassigned
        // profiles yields several rows.
        List<Object[]> taskBundleIdsAndProfileNameHavingRefToProfileAndProfileNotAssignedToThisCustomer = toRows(taskBundleDAO.listTaskBundleIdAndProfileNameByTaskBundleTaskWhereTaskBundleIsMtaObjectAndNotReferencedProfileAssigned(customerId, os, taskBundleIds));
        List<Long> taskBundleIdsHavingRefToProfileAndProfileNotAssignedToThisCustomer = taskBundleIdsAndProfileNameHavingRefToProfileAndProfileNotAssignedToThisCustomer.stream().map(array -> (Long) array[0]).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(taskBundleIdNameCustomerId)) {
            TreeNode appGroupOsTn = new DefaultTreeNode(NODE_TYPE_OS_TASKBUNDLE, osLevelNodeName, parent);
            addSuffixForDuplicate(taskBundleIdNameCustomerId);
            for (Object[] idAndName : taskBundleIdNameCustomerId) {
                Long taskBundleIdId = (Long) idAndName[0];
                String profileNamesNotAssigned = "";
                String type = NODE_TYPE_TASKBUNDLE;
                // Only names within one platform are compared, because each call lists one
                // OsPlatform.
                if (hasDuplicatedNames(idAndName, taskBundleIdNameCustomerId)) {
                    parent.setExpanded(true);
                    appGroupOsTn.setExpanded(true);
                    type = NODE_TYPE_DUPLICATED_ERROR;
                } else if (taskBundleIdsHavingRefToProfileAndProfileNotAssignedToThisCustomer.contains(taskBundleIdId)) {
                    parent.setExpanded(true);
                    appGroupOsTn.setExpanded(true);
                    type = CentralExportService.NODE_TYPE_TASKBUNDLE_UNASSIGNED_PROFILES_ERROR;
                    // One "- name" line per distinct sanitized profile name, joined with "<br>"
                    // for display in the node.
                    profileNamesNotAssigned = taskBundleIdsAndProfileNameHavingRefToProfileAndProfileNotAssignedToThisCustomer.stream()
                            .filter(array -> ((Long) array[0]).equals(taskBundleIdId))
                            .map(array -> (String) array[1])
                            .map(AdditionalStringUtils.STRICT_POLICY::sanitize)
                            .map(profileName -> "- " + profileName)
                            .distinct()
                            .collect(Collectors.joining("<br>"));
                }
                new DefaultTreeNode(type, new CentralExportTaskbundleTreeModel((Long) idAndName[0], (String) idAndName[1], profileNamesNotAssigned), appGroupOsTn);
            }
        }
    }

    // Lists one platform's app groups; only duplicate names produce errors here.
    private void addAppGroupSubTreeForExport(Long customerId, TreeNode parent, String osLevelNodeName, OsPlatform os) {
        List<Object[]> appGroups = toRows(appReputationDAO.listIdNameCustomerIdByAssignedCustomerAndOsPlatform(customerId, os));
        if (!CollectionUtils.isEmpty(appGroups)) {
            TreeNode appGroupOsTn = new DefaultTreeNode(NODE_TYPE_OS_APP_GROUP, osLevelNodeName, parent);
            addSuffixForDuplicate(appGroups);
            for (Object[] idAndName : appGroups) {
                String type = NODE_TYPE_APP_GROUP;
                if (hasDuplicatedNames(idAndName, appGroups)) {
                    parent.setExpanded(true);
                    appGroupOsTn.setExpanded(true);
                    type = NODE_TYPE_DUPLICATED_ERROR;
                }
                new DefaultTreeNode(type, new CentralExportAppGroupTreeModel((Long) idAndName[0], (String) idAndName[1]), appGroupOsTn);
            }
        }
    }

    // Rows as the tree builders read them: [id, name], plus the customer id for owned objects.
    static List<Object[]> toRows(List<? extends ObjectIdNameDTO> dtos) {
        // The customer id becomes a third element only for DTOs that carry it; other rows have two
        // elements. addSuffixForDuplicate and hasDuplicatedNames read index 2, so they must only
        // receive three-element rows.
        return dtos.stream()
                .map(dto -> dto instanceof ObjectIdNameCustomerIdDTO
                        ? new Object[] {dto.getObjectId(), dto.getObjectName(), ((ObjectIdNameCustomerIdDTO) dto).getCustomerId()}
                        : new Object[] {dto.getObjectId(), dto.getObjectName()})
                .collect(Collectors.toList());
    }

    // Rows of the name checks: [name, customerId].
    static List<Object[]> toNameRows(List<NameCheckDTO> dtos) {
        return dtos.stream().map(dto -> new Object[] {dto.getName(), dto.getCustomerId()}).collect(Collectors.toList());
    }

    // Appends " (mta)" to the name of each MTA-owned row whose name matches another row's name,
    // ignoring case. Rows are changed in place, one after another. Example: (1,"Wifi",MTA) and
    // (2,"wifi",5): row 1 becomes "Wifi (mta)". Row 2 is then compared with the new name, finds no
    // match, and keeps its name.
    void addSuffixForDuplicate(List<Object[]> objectIdsNamesCustomerIds) {
        for (Object[] idName : objectIdsNamesCustomerIds) {
            // A row never clashes with itself because ids must differ; the comparison ignores
            // case.
            boolean mtaHasNameConflict = objectIdsNamesCustomerIds.stream().anyMatch(iN -> !iN[0].equals(idName[0]) && ((String) iN[1]).equalsIgnoreCase((String) idName[1]));
            // Only the MTA-owned copy is renamed, so the customer's own object keeps its name.
            // Because the names now differ, hasDuplicatedNames does not flag the pair.
            if (mtaHasNameConflict && Customer.MTA_CUSTOMER_ID.equals(idName[2])) {
                idName[1] = new StringBuilder((String) idName[1]).append(" ").append("(mta)").toString();
            }
        }
    }


    // True when another row has a different id and the same name, ignoring case, and neither row
    // is owned by the MTA customer. Example: (2,"wifi",5) and (3,"WIFI",5) are both flagged. A
    // pair where one row is MTA-owned never is.
    boolean hasDuplicatedNames(Object[] currentIdAndName, List<Object[]> objectIdsNamesCustomerIds) {
        for (Object[] idName : objectIdsNamesCustomerIds) {
            Long currentObjectId = (Long) currentIdAndName[0];
            Long otherObjectId = (Long) idName[0];
            String currentName = (String) currentIdAndName[1];
            String otherObjectName = (String) idName[1];
            Long currentCustomerId = (Long) currentIdAndName[2];
            Long otherCustomerId = (Long) idName[2];
            // Both owner ids are checked because an MTA row can match a customer row without
            // having been renamed. addSuffixForDuplicate only renames rows whose owner is the MTA
            // customer.
            if (!currentObjectId.equals(otherObjectId) && currentName.equalsIgnoreCase(otherObjectName) && !Customer.MTA_CUSTOMER_ID.equals(currentCustomerId) && !Customer.MTA_CUSTOMER_ID.equals(otherCustomerId)) {
                return true;
            }
        }
        return false;
    }

    public Optional<CentralExport> getExportForCurrentCustomer() {

        List<CentralExport> exports = centralExportDAO.listByCustomerId(sessionInformation.getCurrentCustomerId());
        if (CollectionUtils.isEmpty(exports)) {
            // An empty Optional when the customer has no export record; otherwise the first record
            // the DAO returns.
            return Optional.ofNullable(null);
        } else {
            return Optional.ofNullable(exports.get(0));
        }
    }

    // Same as getExportForCurrentCustomer, for import records. cleanUpImports depends on this to
    // find the record it deletes.
    public Optional<CentralImport> getImportForCurrentCustomer() {

        List<CentralImport> exports = centralImportDAO.listByCustomerId(sessionInformation.getCurrentCustomerId());
        if (CollectionUtils.isEmpty(exports)) {
            return Optional.ofNullable(null);
        } else {
            return Optional.ofNullable(exports.get(0));
        }
    }

    // Reads the user's selection back out of the export tree. Each branch is taken by child index,
    // so the indexes here must follow the order in which getExportTreeModel adds the root nodes.
    // Every root node is always added, even when the customer has no objects of its kind.
    public void sendExportMessage(TreeNode root, byte[] encryptKey, byte[] salt) throws MessagingException {
        Long customerId = sessionInformation.getCurrentCustomerId();

        // Every child under each branch is taken, so the tree passed in decides what is exported.
        List<TreeNode> rootNodes = root.getChildren();

        ExportMessage message = new ExportMessage();
        message.setCustomerId(customerId);
        message.setEncryptKey(encryptKey);
        message.setSalt(salt);

        // Device groups and compliance sets sit directly under their root; task bundles, apps and
        // app groups sit one level deeper, under OS nodes.
        TreeNode deviceGroupTn = rootNodes.get(0);
        message.setDeviceGroupIds(collectIdsFromNode(deviceGroupTn));

        // Profiles of all platforms are gathered from every OS node and then split by
        // ManagedObjectType, so a missing OS node does not shift the other lists.
        TreeNode profilesTn = rootNodes.get(1);
        message.setAndoidProfileIds(collectProfileIdsByManagedObjectType(profilesTn, ManagedObjectType.androidProfile));
        message.setAndroidIotPolicyIds(collectProfileIdsByManagedObjectType(profilesTn, ManagedObjectType.androidIotPolicy));
        message.setIosProfileIds(collectProfileIdsByManagedObjectType(profilesTn, ManagedObjectType.iosProfile));
        message.setMacosPolicyIds(collectProfileIdsByManagedObjectType(profilesTn, ManagedObjectType.macosPolicy));
        message.setWinphoneProfileIds(collectProfileIdsByManagedObjectType(profilesTn, ManagedObjectType.winphoneProfile));
        message.setWindesktopProfileIds(collectProfileIdsByManagedObjectType(profilesTn, ManagedObjectType.windesktopProfile));
        message.setWindowsIotPolicyIds(collectProfileIdsByManagedObjectType(profilesTn, ManagedObjectType.windowsIotPolicy));

        TreeNode taskbundleTn = rootNodes.get(2);
        message.setTaskbundleIds(collectIdsFromBranch(taskbundleTn));

        TreeNode appTn = rootNodes.get(3);
        message.setAppIds(collectIdsFromBranch(appTn));

        TreeNode complianceTn = rootNodes.get(4);
        message.setComplianceCriteriaSetIds(collectIdsFromNode(complianceTn));

        TreeNode appGroupsTn = rootNodes.get(5);
        message.setAppGrouIds(collectIdsFromBranch(appGroupsTn));

        // Setup child 1 is the SSP node; its children are templates (0) and configurations (1), as
        // appendSystemSettingsToTree adds them.
        TreeNode setupTn = rootNodes.get(6);

        TreeNode sspTn = setupTn.getChildren().get(1);

        TreeNode textTemplatesTn = sspTn.getChildren().get(0);
        message.setSspTextTemplateIds(collectIdsFromNode(textTemplatesTn));

        TreeNode sspConfigsTn = sspTn.getChildren().get(1);
        message.setSspGroupConfigIds(collectIdsFromNode(sspConfigsTn));

        // The encryption key is wiped in every case, including after a successful send, so the
        // caller's array is unusable afterwards.
        try {
            messaging.sendExportMessage(message);
        } catch (MessagingException e) {
            LOGGER.error("Could not send message", e);
            throw e;
        } finally {
            CommonUtilities.clearByteArrays(encryptKey);
        }
    }

    // Ids of the direct children; each child's data must implement HasId<Long>, or the cast
    // throws.
    private List<Long> collectIdsFromNode(TreeNode treeNode) {
        return treeNode.getChildren().stream().map(TreeNode::getData).map(data -> ((HasId<Long>) data).getId()).collect(Collectors.toList());
    }

    // Ids of the grandchildren: it skips the OS-level nodes, whose data is a message key string.
    private List<Long> collectIdsFromBranch(TreeNode treeNode) {
        return treeNode.getChildren().stream().flatMap(tn -> tn.getChildren().stream()).map(TreeNode::getData).map(data -> ((HasId<Long>) data).getId()).collect(Collectors.toList());
    }

    // Collects the profile ids of one type across all OS nodes. Every profile leaf must carry a
    // CentralExportProfileTreeModel, otherwise the cast fails.
    private List<Long> collectProfileIdsByManagedObjectType(TreeNode profilesTn, ManagedObjectType managedObjectType) {
        return profilesTn.getChildren().stream().flatMap(tn -> tn.getChildren().stream()).map(TreeNode::getData).filter(data -> managedObjectType == ((CentralExportProfileTreeModel) data).getManagedObjectType()).map(data -> ((CentralExportProfileTreeModel) data).getId()).collect(Collectors.toList());
    }

    // Parses the outer container, requires the same major.minor version, and derives the key from
    // the password and the container's salt. It then decrypts the inner export and rejects it if a
    // feature code is not enabled for the current customer, or if a category exceeds the
    // configured maximum.
    public CentralExportJSON getJsonModelFromMigrationFile(byte[] rawMigrationFile, char[] password) throws DecryptionException {
        CentralExportContainerJSON container = JSONTools.fromJson(rawMigrationFile, CentralExportContainerJSON.class);
        // The file version must equal the current major.minor exactly; any other version is
        // rejected before decryption.
        if (!mdmSystemConfiguration.getSmcVersionMajorMinor().equals(container.getVersion())) {
            throw new ImportVersionNotConsistentException("central_import_version_not_consistent");
        }
        // PBKDF2 with the container's salt and 100 000 iterations; a different password or salt
        // gives a different key.
        byte[] key = UserPasswordUtils.calculatePBKDF2Hash(password, container.getSalt(), 100_000);
        // The current major.minor version string is also passed as the associated text for
        // decryption.
        byte[] decrypted = AES.decodeAndDecryptWithAssociatedText(container.getEncrypted(), key, mdmSystemConfiguration.getSmcVersionMajorMinor());
        CentralExportJSON export = JSONTools.fromJson(decrypted, CentralExportJSON.class);
        Customer customer = sessionInformation.getCurrentCustomerWithProperties();
        // Every feature code recorded in the export must be a true property on the current
        // customer; one missing or false code rejects the whole file.
        for (String featureCode : export.getFeatureCodes()) {
            String propertyValue = customer.getPropertyValue(featureCode);
            if (!BooleanParser.isValueTrue(propertyValue)) {
                throw new ImportLicenseNotConsistentException("central_import_license_not_consistent");
            }
        }
        // Each category is compared with the same limit on its own. Only the count within a
        // category is checked, not the total across categories.
        int maxAmount = mdmSystemConfiguration.getCoreCentralImportMaxObjects();
        if (export.getDeviceGroups().size() > maxAmount) {
            throw new TooManyImportedObjectsException("central_import_too_many_device_groups", maxAmount);
        }
        // The profile limit applies to the sum of Android, iOS, macOS, Windows desktop and Windows
        // phone profiles. With a limit of 100, 60 Android and 50 iOS profiles give 110 and are
        // rejected.
        int amountOfProfiles = export.getAndroidProfiles().size() + export.getIosProfiles().size() + export.getMacOsPolicies().size() + export.getWindesktopProfiles().size() + export.getWinphoneProfiles().size();
        if (amountOfProfiles > maxAmount) {
            throw new TooManyImportedObjectsException("central_import_too_many_profiles", maxAmount);
        }
        if (export.getTaskBundles().size() > maxAmount) {
            throw new TooManyImportedObjectsException("central_import_too_many_task_bundles", maxAmount);
        }
        if (export.getApps().size() > maxAmount) {
            throw new TooManyImportedObjectsException("central_import_too_many_apps", maxAmount);
        }
        if (export.getComplianceCriterias().size() > maxAmount) {
            throw new TooManyImportedObjectsException("central_import_too_many_compliance_policies", maxAmount);
        }
        if (export.getAppGroups().size() > maxAmount) {
            throw new TooManyImportedObjectsException("central_import_too_many_app_groups", maxAmount);
        }
        return export;
    }

    // Builds the import selection tree from a decrypted export and marks objects whose names clash
    // with existing ones. As in the export tree, every root node is always created, even when its
    // category is empty.
    public ImportTreeDTO buildTreeFromJson(CentralExportJSON jsonModel) {
        // Every name check below is scoped to the current customer.
        Long customerId = sessionInformation.getCurrentCustomerId();

        TreeNode rootTn = new DefaultTreeNode(null, null);

        TreeNode deviceGroupsTn = new DefaultTreeNode(NODE_TYPE_ROOT_DEVICE_GROUP, MSG_MENU_DEVICE_GROUPS, rootTn);
        addDeviceGroupsTreeItemsForImport(jsonModel, deviceGroupsTn);

        TreeNode profilesTn = new DefaultTreeNode(NODE_TYPE_ROOT_PROFILE, MSG_MENU_PROFILES, rootTn);
        addProfileSubTreeForImport(profilesTn, androidProfileDAO, MSG_MENU_ANDROID, jsonModel.getAndroidProfiles());
        addProfileSubTreeForImport(profilesTn, androidIotPolicyDAO, MSG_MENU_ANDROID_IOT, jsonModel.getAndroidIotPolicies());
        addProfileSubTreeForImport(profilesTn, iosProfileDAO, MSG_MENU_IOS, jsonModel.getIosProfiles());
        addProfileSubTreeForImport(profilesTn, macOsPolicyDAO, MSG_MENU_MACOS, jsonModel.getMacOsPolicies());
        addProfileSubTreeForImport(profilesTn, windowsPhoneProfileDAO, MSG_MENU_WINPHONE, jsonModel.getWinphoneProfiles());
        addProfileSubTreeForImport(profilesTn, windowsDesktopProfileDAO, MSG_MENU_WINDESKTOP, jsonModel.getWindesktopProfiles());
        addProfileSubTreeForImport(profilesTn, windowsIotPolicyDAO, MSG_MENU_WIN_IOT, jsonModel.getWindowsIotPolicies());

        TreeNode taskBundleTn = new DefaultTreeNode(NODE_TYPE_ROOT_TASKBUNDLE, MSG_MENU_TASKBUNDLES, rootTn);
        // Adapts the task bundle name query to the BiFunction shape addSubTreeForImport expects,
        // returning [name, ownerCustomerId] rows.
        BiFunction<List<String>, OsPlatform, List<Object[]>> checkFnctTaskBundles = (appGroupNames, osPlatform) -> toNameRows(taskBundleDAO.listNameAndCustomerIdByAssignedCustomerAndNamesAndPlatform(customerId, appGroupNames, osPlatform));
        // Copied into a List<HasNameAndOs> so it matches addSubTreeForImport's parameter type. The
        // same list is filtered by each platform call below.
        List<HasNameAndOs> taskBundles = new ArrayList<>(jsonModel.getTaskBundles());
        addSubTreeForImport(taskBundles, taskBundleTn, MSG_MENU_ANDROID, NODE_TYPE_OS_TASKBUNDLE, NODE_TYPE_TASKBUNDLE, OsPlatform.android, checkFnctTaskBundles);
        addSubTreeForImport(taskBundles, taskBundleTn, MSG_MENU_IOS, NODE_TYPE_OS_TASKBUNDLE, NODE_TYPE_TASKBUNDLE, OsPlatform.ios, checkFnctTaskBundles);
        addSubTreeForImport(taskBundles, taskBundleTn, MSG_MENU_MACOS, NODE_TYPE_OS_TASKBUNDLE, NODE_TYPE_TASKBUNDLE, OsPlatform.macos, checkFnctTaskBundles);
        addSubTreeForImport(taskBundles, taskBundleTn, MSG_MENU_WINDESKTOP, NODE_TYPE_OS_TASKBUNDLE, NODE_TYPE_TASKBUNDLE, OsPlatform.windowsdesktop, checkFnctTaskBundles);

        TreeNode appTn = new DefaultTreeNode(NODE_TYPE_ROOT_APP, MSG_MENU_APPS, rootTn);
        addAppSubTreeForImport(jsonModel, appTn, MSG_MENU_ANDROID, Arrays.asList(AppType.androidFile, AppType.androidLink));
        addAppSubTreeForImport(jsonModel, appTn, MSG_MENU_IOS, Arrays.asList(AppType.iosFile, AppType.iosLink));
        addAppSubTreeForImport(jsonModel, appTn, MSG_MENU_WINPHONE, Arrays.asList(AppType.winphoneLink));
        addAppSubTreeForImport(jsonModel, appTn, MSG_MENU_WINDESKTOP, Arrays.asList(AppType.windesktopAppStoreLink, AppType.windesktopWin32Link));

        TreeNode complianceTn = new DefaultTreeNode(NODE_TYPE_ROOT_COMPLIANCE, MSG_MENU_COMPLIANCE, rootTn);
        addComplianceTreeItemsForImport(jsonModel, complianceTn);

        TreeNode appGroupTn = new DefaultTreeNode(NODE_TYPE_ROOT_APP_GROUP, MSG_MENU_APPGROUPS, rootTn);
        BiFunction<List<String>, OsPlatform, List<Object[]>> checkFnctAppGroups = (appGroupNames, osPlatform) -> toNameRows(appReputationDAO.listNameAndCustomerIdByAssignedCustomerAndNamesAndPlatform(customerId, appGroupNames, osPlatform));
        List<HasNameAndOs> appGroups = new ArrayList<>(jsonModel.getAppGroups());
        addSubTreeForImport(appGroups, appGroupTn, MSG_MENU_ANDROID, NODE_TYPE_OS_APP_GROUP, NODE_TYPE_APP_GROUP, OsPlatform.android, checkFnctAppGroups);
        addSubTreeForImport(appGroups, appGroupTn, MSG_MENU_IOS, NODE_TYPE_OS_APP_GROUP, NODE_TYPE_APP_GROUP, OsPlatform.ios, checkFnctAppGroups);
        addSubTreeForImport(appGroups, appGroupTn, MSG_MENU_MACOS, NODE_TYPE_OS_APP_GROUP, NODE_TYPE_APP_GROUP, OsPlatform.macos, checkFnctAppGroups);
        addSubTreeForImport(appGroups, appGroupTn, MSG_MENU_WINPHONE, NODE_TYPE_OS_APP_GROUP, NODE_TYPE_APP_GROUP, OsPlatform.windowsphone, checkFnctAppGroups);
        addSubTreeForImport(appGroups, appGroupTn, MSG_MENU_WINDESKTOP, NODE_TYPE_OS_APP_GROUP, NODE_TYPE_APP_GROUP, OsPlatform.windowsdesktop, checkFnctAppGroups);

        // Returns the SSP group resolution state, which becomes the DTO's error state; null means
        // the tree is importable.
        CentralImportProgressState errorState = appendSystemSettingsToTree(rootTn, sessionInformation.getCurrentCustomer(), jsonModel);

        return new ImportTreeDTO(rootTn, errorState);
    }

    // Adds one OS node of apps filtered by the given types, with each app checked by name against
    // existing apps. Nothing is added when no app of these types is in the file.
    void addAppSubTreeForImport(CentralExportJSON jsonModel, TreeNode appTn, String osSubtreeName, List<AppType> appTypes) {
        List<CentralExportAppJSON> appsByType = jsonModel.getApps().stream().filter(a -> appTypes.contains(a.getAppType())).collect(Collectors.toList());
        if (!appsByType.isEmpty()) {
            List<String> appNames = appsByType.stream()
                    .map(CentralExportAppJSON::getName)
                    .collect(Collectors.toList());
            List<Object[]> nameCheckResult = toNameRows(appDAO.listNameCustomerIdByAppNamesAndAppTypes(sessionInformation.getCurrentCustomerId(), appNames, appTypes));
            TreeNode appsOsTn = new DefaultTreeNode(NODE_TYPE_OS_APP, osSubtreeName, appTn);
            // Sorting uses the JSON class's natural order, so it must be Comparable. The other
            // import builders sort the same way.
            for (CentralExportAppJSON appJson : appsByType.stream().sorted().collect(Collectors.toList())) {
                appAppTreeNodeForImport(appTn, nameCheckResult, appsOsTn, appJson);
            }
        }
    }

    // Picks the leaf type for one imported app. File apps default to the file type and always open
    // their branch. Apps of other types keep the link type. A name match turns the node into
    // APP_ERROR if the existing app is MTA-owned, and otherwise into the conflicted link or file
    // type.
    private void appAppTreeNodeForImport(TreeNode appTn, List<Object[]> nameCheckResult, TreeNode appsOsTn, CentralExportAppJSON appJson) {
        String type = NODE_TYPE_APP_LINK;
        boolean isLink = true;
        // Apps whose type is in neither set keep the link defaults.
        if (AppType.APP_FILE_TYPES.contains(appJson.getAppType())) {
            type = NODE_TYPE_APP_FILE;
            appTn.setExpanded(true);
            appsOsTn.setExpanded(true);
            isLink = false;
        } else if (AppType.APP_LINK_TYPES.contains(appJson.getAppType())) {
            isLink = true;
        }
        // Uses the first name match, ignoring case. Rows are [name, ownerCustomerId], so index 1
        // decides MTA ownership.
        Optional<Object[]> resultByName = nameCheckResult.stream()
                .filter(cr -> ((String) cr[0]).equalsIgnoreCase(appJson.getName()))
                .findFirst();
        boolean isDuplicate = resultByName.isPresent();
        if (isDuplicate) {
            Object[] duplicateResult = resultByName.get();
            // A clash with an MTA-owned app gives an error node, which is not imported. A clash
            // with the customer's own app is only marked as conflicted.
            boolean isMtaObject = Customer.MTA_CUSTOMER_ID.equals(duplicateResult[1]);
            appTn.setExpanded(true);
            if (isMtaObject) {
                type = NODE_TYPE_APP_ERROR;
            } else if (isLink) {
                type = NODE_TYPE_APP_LINK_CONFLICTED;
            } else {
                type = NODE_TYPE_APP_FILE_CONFLICTED;
            }
            appTn.setExpanded(true);
            appsOsTn.setExpanded(true);
        }
        // The JSON object itself is the node data, so buildImportJsonFromTree can put it back into
        // the import model unchanged.
        new DefaultTreeNode(type, appJson, appsOsTn);
    }

    // Device group names are checked only by name, ignoring case, with no MTA ownership
    // distinction. A clash therefore only marks the group as conflicted, and it is still imported.
    void addDeviceGroupsTreeItemsForImport(CentralExportJSON jsonModel, TreeNode deviceGroupsTn) {
        List<String> deviceGroupNames = jsonModel.getDeviceGroups().stream()
                .map(HasName::getName)
                .collect(Collectors.toList());
        // Returns the existing names among those given; the comparison below is case-insensitive.
        List<String> nameCheckResult = deviceGroupDAO.listNameByCustomerAndDeviceGroupNames(sessionInformation.getCurrentCustomerId(), deviceGroupNames);
        for (CentralExportDeviceGroupJSON deviceGroupJson : jsonModel.getDeviceGroups().stream().sorted().collect(Collectors.toList())) {
            String type = NODE_TYPE_DEVICE_GROUP;
            Optional<String> resultByName = nameCheckResult.stream()
                    .filter(name -> name.equalsIgnoreCase(deviceGroupJson.getName()))
                    .findFirst();
            boolean isDuplicate = resultByName.isPresent();
            if (isDuplicate) {
                type = NODE_TYPE_DEVICE_GROUP_CONFLICTED;
                deviceGroupsTn.setExpanded(true);
            }
            new DefaultTreeNode(type, deviceGroupJson, deviceGroupsTn);
        }
    }

    // Works like the device group check: a matching compliance set name only marks the node as
    // conflicted and opens the root.
    void addComplianceTreeItemsForImport(CentralExportJSON jsonModel, TreeNode complianceTn) {
        List<String> compliancePolicyNames = jsonModel.getComplianceCriterias().stream()
                .map(HasName::getName)
                .collect(Collectors.toList());
        List<String> nameCheckResult = complianceCriteriaSetDAO.listNameByCustomerAndComplianceCriteriaNames(sessionInformation.getCurrentCustomerId(), compliancePolicyNames);
        for (CentralExportComplianceCriteriaSetJSON complianceJson : jsonModel.getComplianceCriterias().stream().sorted().collect(Collectors.toList())) {
            String type = NODE_TYPE_COMPLIANCE;
            Optional<String> resultByName = nameCheckResult.stream()
                    .filter(name -> name.equalsIgnoreCase(complianceJson.getName()))
                    .findFirst();
            boolean isDuplicate = resultByName.isPresent();
            if (isDuplicate) {
                type = NODE_TYPE_COMPLIANCE_CONFLICTED;
                complianceTn.setExpanded(true);
            }
            new DefaultTreeNode(type, complianceJson, complianceTn);
        }
    }

    // The compliance root is added even without compliance sets, because sendExportMessage reads
    // the roots by position.
    void addComplianceTreeItemsForExport(Long customerId, TreeNode rootTn) {
        List<Object[]> complianceSets = toRows(complianceCriteriaSetDAO.listIdNameByCustomerId(customerId));
        TreeNode complianceTn = new DefaultTreeNode(NODE_TYPE_ROOT_COMPLIANCE, MSG_MENU_COMPLIANCE, rootTn);
        if (!complianceSets.isEmpty()) {
            for (Object[] idAndName : complianceSets) {
                new DefaultTreeNode(NODE_TYPE_COMPLIANCE, new CentralExportComplianceTreeModel((Long) idAndName[0], (String) idAndName[1]), complianceTn);
            }
        }
    }

    // Adds one OS node of imported profiles. A profile still holding raw numeric app group ids
    // becomes an error, which takes precedence over a name clash. Otherwise a clash with an
    // MTA-owned profile is an error, and a clash with the customer's own profile is a conflict.
    void addProfileSubTreeForImport(TreeNode profilesTn, AbstractProfileDAO<?> dao, String osSubtreeName, List<? extends CentralExportManagedObjectJSON> profiles) {
        if (!profiles.isEmpty()) {
            // Matches values such as ";12;34;", a leading semicolon followed by one or more digit
            // groups that each end in a semicolon. "12;34" does not match.
            Pattern iosNetworkUsageIdPattern = Pattern.compile(";(\\d+;)+");
            List<String> profileNames = profiles.stream().map(HasName::getName).collect(Collectors.toList());
            List<Object[]> nameCheckResult = toNameRows(dao.listNameAndCustomerIdByAssignedCustomerAndProfileNames(sessionInformation.getCurrentCustomerId(), profileNames));

            TreeNode profilesOsTn = new DefaultTreeNode(NODE_TYPE_OS_PROFILE, osSubtreeName, profilesTn);
            for (CentralExportManagedObjectJSON profileJson : profiles.stream().sorted().collect(Collectors.toList())) {
                String type = NODE_TYPE_PROFILE;
                Optional<Object[]> resultByName = nameCheckResult.stream()
                        .filter(cr -> ((String) cr[0]).equalsIgnoreCase(profileJson.getName()))
                        .findFirst();
                boolean isDuplicate = resultByName.isPresent();
                // A single-id app group property whose value is only digits, such as "42", counts
                // as an id that was not converted; any non-digit value passes.
                Optional<String> appGroupId = profileJson.getManagedObjectProperties().stream()
                        .filter(prop -> ManagedObjectPropertyKeys.APP_REPUTATION_ID_PROPERTIES_SINGLE_ID_ONLY.contains(prop.getKey()))
                        .map(CentralExportPropertyJSON::getValue)
                        .filter(NumberUtils::isDigits)
                        .findFirst();
                // The iOS network usage rule property is checked separately because its value
                // holds a list of ids rather than one.
                Optional<String> appGroupIdsNetworkUsage = profileJson.getManagedObjectProperties().stream()
                        .filter(prop -> "AppReputationIdIosNetworkUsageRules".equals(prop.getKey()))
                        .map(CentralExportPropertyJSON::getValue)
                        .filter(value -> iosNetworkUsageIdPattern.matcher(value).matches())
                        .findFirst();
                // Error nodes are skipped by buildImportJsonFromTree, so such a profile cannot be
                // imported. Only the OS node is opened here, not the profiles root.
                if (appGroupId.isPresent() || appGroupIdsNetworkUsage.isPresent()) {
                    type = NODE_TYPE_PROFILE_APPGROUPIDS_NOT_CONVERTED_ERROR;
                    profilesOsTn.setExpanded(true);
                } else if (isDuplicate) {
                    Object[] duplicateResult = resultByName.get();
                    boolean isMtaObject = Customer.MTA_CUSTOMER_ID.equals(duplicateResult[1]);
                    profilesTn.setExpanded(true);
                    if (isMtaObject) {
                        type = NODE_TYPE_PROFILE_ERROR;
                    } else {
                        type = NODE_TYPE_PROFILE_CONFLICTED;
                    }
                    profilesOsTn.setExpanded(true);
                }
                new DefaultTreeNode(type, profileJson, profilesOsTn);
            }
        }
    }


    // Generic builder for imported task bundles and app groups. It keeps the objects of one
    // platform, asks checkResultProvider for existing [name, ownerCustomerId] rows, and appends
    // "_error" for MTA-owned clashes or "_conflicted" for the customer's own clashes to nodeType.
    void addSubTreeForImport(List<HasNameAndOs> objects, TreeNode parentTn, String osSubtreeName, String osSubtreeType, String nodeType, OsPlatform osPlatform, BiFunction<List<String>, OsPlatform, List<Object[]>> checkResultProvider) {
        List<HasNameAndOs> exportObjects = objects.stream().filter(ag -> osPlatform.equals(ag.getOsPlatform())).collect(Collectors.toList());
        if (!exportObjects.isEmpty()) {
            List<String> objectNames = exportObjects.stream().map(HasName::getName).collect(Collectors.toList());
            List<Object[]> checkResult = checkResultProvider.apply(objectNames, osPlatform);
            TreeNode appGroupsOsTn = new DefaultTreeNode(osSubtreeType, osSubtreeName, parentTn);
            for (HasNameAndOs appGroupJson : exportObjects.stream().sorted().collect(Collectors.toList())) {
                Optional<Object[]> resultByName = checkResult.stream()
                        .filter(cr -> ((String) cr[0]).equalsIgnoreCase(appGroupJson.getName()))
                        .findFirst();
                boolean isDuplicate = resultByName.isPresent();
                // For NODE_TYPE_APP_GROUP this gives "node_type_app_group_conflicted" or
                // "node_type_app_group_error", the values of the matching constants.
                StringBuilder type = new StringBuilder(nodeType);
                if (isDuplicate) {
                    Object[] duplicateResult = resultByName.get();
                    boolean isMtaObject = Customer.MTA_CUSTOMER_ID.equals(duplicateResult[1]);
                    parentTn.setExpanded(true);
                    if (isMtaObject) {
                        type = type.append("_error");
                    } else {
                        type = type.append("_conflicted");
                    }
                    appGroupsOsTn.setExpanded(true);
                }
                // The OS node is created only when at least one object of this platform exists, as
                // in the other builders.
                new DefaultTreeNode(type.toString(), appGroupJson, appGroupsOsTn);
            }
        }
    }

    // Builds the import model from the selected tree, encrypts it with the customer-specific key,
    // stores it as a CentralImport in MESSAGE_SENT state and sends a message naming the customer
    // and user. If sending fails, the customer's import records are deleted. The key is wiped on
    // every path.
    public void sendImportMessage(TreeNode root, CentralExportJSON jsonModelFromImport) throws EncryptionException, MessagingException {

        byte[] key = null;

        try {
            Long customerId = sessionInformation.getCurrentCustomerId();
            key = mdmSystemConfiguration.generateCustomerSpecificKey(customerId);
            // A fresh model: only system settings and resolved group names come from the file. All
            // listed objects come from the tree, so deselected or error nodes are left out.
            CentralExportJSON jsonModel = new CentralExportJSON();
            jsonModel.setSystemSettings(jsonModelFromImport.getSystemSettings());
            jsonModel.setResolvedGroupNames(jsonModelFromImport.getResolvedGroupNames());
            buildImportJsonFromTree(root.getChildren(), jsonModel);

            byte[] modelAsString = JSONTools.toJsonAsByteArray(jsonModel);
            // Encrypted with the customer-specific key, not the file password, so the stored data
            // no longer depends on what the user typed.
            String encrypted = AES.encryptAndEncode(modelAsString, key);

            CentralImport centralImport = new CentralImport();
            centralImport.setExportData(encrypted);
            centralImport.setStartedAt(new Date());
            centralImport.setProgressState(CentralImportProgressState.MESSAGE_SENT);
            // The message below carries only the customer id and user name, so the encrypted model
            // reaches the receiver only through this stored record.
            centralImportDAO.persistOrMerge(centralImport, sessionInformation.getLoggedInUserName(), customerId);

            ImportMessage message = new ImportMessage();
            message.setCustomerId(customerId);
            message.setLoggedInUserName(sessionInformation.getLoggedInUserName());
            messaging.sendImportMessage(message);
        } catch (EncryptionException e) {
            LOGGER.error("could not encrypt import model", e);
            throw e;
        } catch (MessagingException e) {
            LOGGER.error("Could not send message", e);
            // Removes the stored record so no import is left in MESSAGE_SENT state without a
            // message. An EncryptionException is thrown before anything is stored, so nothing
            // needs deleting for it.
            centralImportDAO.deleteAllByCustomerId(sessionInformation.getCurrentCustomerId());
            throw e;
        } finally {
            // The key stays null if generation failed, in which case clearByteArrays receives
            // null.
            CommonUtilities.clearByteArrays(key);
        }
    }

    // Depth-first walk that appends each importable node's JSON object to the matching list in
    // json. Category nodes carry message key strings, which are not HasName, so they are skipped.
    // The first matching instanceof branch decides the list.
    void buildImportJsonFromTree(List<TreeNode> children, CentralExportJSON json) {

        for (TreeNode node : children) {
            // Any type containing "_error" is excluded, including duplicate, not-converted and
            // unresolved-group errors. Conflicted nodes still pass.
            if (!node.getType().contains(NODE_ERROR) && node.getData() instanceof HasName) {
                HasName nodeData = (HasName) node.getData();
                if (nodeData instanceof CentralExportDeviceGroupJSON) {
                    json.getDeviceGroups().add((CentralExportDeviceGroupJSON) nodeData);
                } else if (nodeData instanceof CentralExportAndroidProfileJSON) {
                    json.getAndroidProfiles().add((CentralExportAndroidProfileJSON) nodeData);
                } else if (nodeData instanceof CentralExportAndroidIotPolicyJSON) {
                    json.getAndroidIotPolicies().add((CentralExportAndroidIotPolicyJSON) nodeData);
                } else if (nodeData instanceof CentralExportIosProfileJSON) {
                    json.getIosProfiles().add((CentralExportIosProfileJSON) nodeData);
                } else if (nodeData instanceof CentralExportMacOsPolicyJSON) {
                    json.getMacOsPolicies().add((CentralExportMacOsPolicyJSON) nodeData);
                } else if (nodeData instanceof CentralExportWindowsPhoneProfileJSON) {
                    json.getWinphoneProfiles().add((CentralExportWindowsPhoneProfileJSON) nodeData);
                } else if (nodeData instanceof CentralExportWindowsIotPolicyJSON) {
                    json.getWindowsIotPolicies().add((CentralExportWindowsIotPolicyJSON) nodeData);
                } else if (nodeData instanceof CentralExportWindesktopProfileJSON) {
                    json.getWindesktopProfiles().add((CentralExportWindesktopProfileJSON) nodeData);
                } else if (nodeData instanceof CentralExportTaskbundleJSON) {
                    json.getTaskBundles().add((CentralExportTaskbundleJSON) nodeData);
                } else if (nodeData instanceof CentralExportAppJSON) {
                    json.getApps().add((CentralExportAppJSON) nodeData);
                } else if (nodeData instanceof CentralExportComplianceCriteriaSetJSON) {
                    json.getComplianceCriterias().add((CentralExportComplianceCriteriaSetJSON) nodeData);
                } else if (nodeData instanceof CentralExportAppGroupJSON) {
                    json.getAppGroups().add((CentralExportAppGroupJSON) nodeData);
                } else if (nodeData instanceof CentralExportSspTextTemplateJSON) {
                    json.getSspTextTemplates().add((CentralExportSspTextTemplateJSON) nodeData);
                } else if (nodeData instanceof CentralExportSspGroupConfigurationJSON) {
                    json.getSspGroupConfigurations().add((CentralExportSspGroupConfigurationJSON) nodeData);
                }
            }
            // Children are visited even under skipped nodes, so the check above applies to each
            // node by its own type.
            buildImportJsonFromTree(node.getChildren(), json);
        }
    }

    // Deletes only the first import record returned for the customer; nothing happens when none
    // exists.
    public void cleanUpImports() {
        Optional<CentralImport> centralImport = getImportForCurrentCustomer();
        if (centralImport.isPresent()) {
            centralImportDAO.delete(centralImport.get(), sessionInformation.getLoggedInCustomerName());
        }
    }

    // Returns the type of an error node, or null when there is none. A node at the current level
    // wins over errors found earlier in a sibling's subtree. With children [A, B], where A has an
    // error child X and B is an error node, the loop records X's type, then reaches B and returns
    // B's type.
    public String treeContainsNodeWithProfileErrorType(List<TreeNode> treeNodes) {
        String errorType = null;
        for (TreeNode node : treeNodes) {
            // Any type containing "_error" counts, not only profile types.
            if (node.getType().contains(NODE_ERROR)) {
                return node.getType();
            } else if (errorType == null) {
                // A subtree is searched only while no error has been found, so at most one earlier
                // subtree result is kept.
                errorType = treeContainsNodeWithProfileErrorType(node.getChildren());
            }
        }
        return errorType;
    }
}
