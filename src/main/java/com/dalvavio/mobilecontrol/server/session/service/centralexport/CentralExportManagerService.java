package com.dalvavio.mobilecontrol.server.session.service.centralexport;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTCreationException;
import com.dalvavio.mobilecontrol.server.commons.afw.AFWUtils;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwApp;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwAppDAO;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationDAO;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentSettings;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentSettingsDAO;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.centralexport.AppIdNameCustomerIdTypeDTO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExport;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportHttpClient;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportService;
import com.dalvavio.mobilecontrol.server.commons.centralexport.NameCheckDTO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameCustomerIdDTO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameDTO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportFeatureJson;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportImportPreviewJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportImportPreviewResultJSON;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSetDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroupDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;
import com.dalvavio.mobilecontrol.server.commons.jwk.JsonWebKeySet;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocumentDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfigurationDAO;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplate;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplateDAO;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplateType;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentConfigurationDAO;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyType;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.KeyStoreUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.APNSKeystoreTools;
import com.dalvavio.mobilecontrol.server.commons.user.UserDAO;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUserDAO;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroup;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroupDAO;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;

/**
 * A dependent-scoped bean, and each of its method calls passes through the two interceptors named
 * here. The only state it keeps is the injected collaborators: each tree method builds a new root
 * node and returns it to the caller.
 */
@Dependent
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class CentralExportManagerService implements Serializable {
    
    private static final long serialVersionUID = 5126897954563921390L;

    private static final Logger LOGGER = Logger.getLogger(CentralExportManagerService.class);

    // These message keys become the data of the fixed section and platform nodes. The count keys
    // also serve as the first part of the parameterised messages built by
    // createForTranslationWithParam.
    public static final String MSG_MENU_DEVICE_GROUPS = "menu_inv_deviceGroups";
    public static final String MSG_MENU_DEVICES = "menu_inv_devices";
    public static final String MSG_MENU_USER_GROUPS = "central_export_tree_node_user_groups";
    public static final String MSG_MENU_USERS = "menu_internal_users";
    public static final String MSG_MENU_USER_COUNT = "central_export_user_count_node";
    public static final String MSG_MENU_RESOLVED_USER_COUNT = "central_export_resolved_user_count_node";
    public static final String MSG_MENU_USER_DUPLICATE_EMAIL = "central_export_user_duplicated_email";
    public static final String MSG_MENU_CENTRAL_EXPORT_USER_DUPLICATED_GUID = "central_export_user_duplicated_guid";
    public static final String MSG_MENU_USER_DUPLICATE_EMAIL_IN_CENTRAL = "central_export_user_duplicated_email_in_central";
    // The Android and Chrome error keys get the not-ready count first and the total count second.
    // The two iOS readiness error keys get only the not-ready count, and the iOS OS version key
    // gets the unsupported count and the total, as passed in addDevicesForMigrationPreview.
    public static final String MSG_MENU_DEVICE_ANDROID = "central_export_device_count_node_android";
    public static final String MSG_MENU_DEVICE_ANDROID_ERROR = "central_export_device_count_node_android_error";
    public static final String MSG_MENU_DEVICE_CHROME = "central_export_device_count_node_chrome";
    public static final String MSG_MENU_DEVICE_CHROME_ERROR = "central_export_device_count_node_chrome_error";
    public static final String MSG_MENU_DEVICE_IOS = "central_export_device_count_node_ios";
    public static final String MSG_MENU_DEVICE_IOS_ERROR_FULL_MDM = "central_export_device_count_node_ios_error";
    public static final String MSG_MENU_DEVICE_IOS_ERROR_CONTAINER = "central_export_device_count_node_ios_container_error";
    public static final String MSG_MENU_DEVICE_IOS_OS_VERSION_ERROR = "central_export_device_count_node_ios_os_version_error";
    public static final String MSG_MENU_DEVICE_MACOS = "central_export_device_count_node_macos";
    public static final String MSG_MENU_DEVICE_WINDESKTOP = "central_export_device_count_node_windesktop";
    public static final String MSG_MENU_DEVICE_WINPHONE = "central_export_device_count_node_winphone";

    public static final String MSG_MENU_PROFILES = "menu_profiles";
    public static final String MSG_MENU_TASKBUNDLES = "menu_taskbundles";
    public static final String MSG_MENU_APPS = "menu_applications";
    public static final String MSG_MENU_MANAGED_DOCUMENTS = "menu_managed_documents";
    public static final String MSG_MENU_COMPLIANCE = "menu_compliance";
    public static final String MSG_MENU_APPGROUPS = "menu_appGroups";

    // These platform labels are shared by the profile, task bundle, app and app group sections, in
    // both the export and the import preview.
    public static final String MSG_MENU_ANDROID = "menu_profiles_android";
    public static final String MSG_MENU_IOS = "menu_profiles_ios";
    public static final String MSG_MENU_MACOS = "menu_profiles_macos";
    public static final String MSG_MENU_WINDESKTOP = "menu_profiles_windowsdesktop";
    public static final String MSG_MENU_CHROME = "menu_profiles_chrome";

    public static final String DEFAULT_USER_GROUP = "*";

    // A parameterised message is this prefix, then the message key, then each parameter, all
    // joined by the split token. createForTranslationWithParam shows a worked example.
    public static final String TRANSLATION_WITH_PARAMS_PREFIX = "TRANSLATE_WITH_PARAMS:";
    public static final String TRANSLATION_WITH_PARAMS_SPLIT_TOKEN = ";";

    // An unmodifiable view of node type strings, so add, remove or set on it throw
    // UnsupportedOperationException. It covers root, platform, setup, error and conflict types,
    // but several leaf types made in this class are not in it, for example node_type_profile,
    // node_type_app and node_type_taskbundle.
    @SuppressWarnings("squid:S1192")
    public static final List<String> NEEDS_TRANSLATION = Collections.unmodifiableList(Arrays.asList(
            "node_type_license_error",
            "node_type_license_conflicted",
            "node_type_root_device",
            "node_type_device",
            "node_type_device_error",
            "node_type_device_android_error",
            "node_type_device_ios_error",
            "node_type_device_ios_os_version_error",
            "node_type_device_ios_container_error",
            "node_type_device_chrome_error",
            "node_type_device_winphone_error",
            "node_type_root_device_group",
            "node_type_root_user_group",
            "node_type_root_user",
            "node_type_user",
            "node_type_root_profile",
            "node_type_os_profile",
            "node_type_root_taskbundle",
            "node_type_os_taskbundle",
            "node_type_root_app",
            "node_type_os_app",
            "node_type_root_documents",
            "node_type_root_compliance",
            "node_type_root_app_group",
            "node_type_os_app_group",
            "node_type_setup",
            "node_type_setup_general",
            "node_type_setup_general_smc_app",
            "node_type_setup_android_client_conf",
            "node_type_setup_apple_client_conf",
            "node_type_setup_microsoft_client_conf",
            "node_type_setup_general_email_config",
            "node_type_setup_general_tec_contact",
            "node_type_setup_dalvavio_custom_properties",
            "node_type_setup_ssp",
            "node_type_setup_ssp_text_templates",
            "node_type_setup_ssp_configurations",
            "node_type_setup_dalvavio",
            "node_type_setup_dalvavio_scep",
            "node_type_setup_dalvavio_sgn",
            "node_type_setup_dalvavio_nac",
            "node_type_setup_dalvavio_duo_scep",
            "node_type_setup_apple_apns",
            "node_type_setup_apple_apns_conflicted",
            "node_type_setup_apple_dep",
            "node_type_setup_apple_dep_error",
            "node_type_setup_apple_airplay",
            "node_type_setup_android_knox_license",
            "node_type_setup_apple",
            "node_type_setup_android",
            "node_type_setup_microsoft",
            "node_type_setup_chrome",
            "node_type_setup_chrome_gsuite_error",
            "node_type_setup_dalvavio_3rd_party_emm_error",
            "node_type_setup_android_android_enterprise",
            "node_type_setup_android_android_enterprise_central_customer_already_configured_error",
            "node_type_setup_android_android_enterprise_playstore_sync_active_error",
            "node_type_setup_android_android_autoenrollment_kme_active_error",
            "node_type_setup_android_android_autoenrollment_zt_active_error",
            "node_type_setup_android_android_autoenrollment_qrcode_active_error",
            "node_type_setup_android_android_autoenrollment_unknown_active_error",
            "node_type_setup_general_privacy",
            "node_type_setup_chrome_client_conf",
            "node_type_setup_dalvavio_device_properties",
            "node_type_microsoft_azure_error",
            "node_type_setup_dalvavio_teamviewer_error"
    ));

    // Supplies the customer-specific key for the APNS push topic check, the core server host name,
    // the migration key store and its password, the migration JWKS and the major-minor server
    // version used by createTargetExchangeFile.
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private CustomerDAO customerDAO;

    // Gives the current customer id that the export side, the migration calls and the upload
    // confirmations work on. It also gives the logged-in customer name that saveExport records.
    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private DeviceDAO deviceDAO;

    @Inject
    private DeviceGroupDAO deviceGroupDAO;

    @Inject
    private InternalUserGroupDAO internalUserGroupDAO;

    @Inject
    private UserDAO userDAO;

    @Inject
    private ExternalUserDAO externalUserDAO;

    @Inject
    private AndroidProfileDAO androidProfileDAO;

    @Inject
    private IosProfileDAO iosProfileDAO;

    @Inject
    private MacOsPolicyDAO macOsPolicyDAO;

    @Inject
    private WindowsDesktopProfileDAO windowsDesktopProfileDAO;

    @Inject
    private ChromePolicyDAO chromePolicyDAO;

    @Inject
    private TaskBundleDAO taskBundleDAO;

    @Inject
    private AppDAO appDAO;

    @Inject
    private ManagedDocumentDAO managedDocumentDAO;

    @Inject
    private ComplianceCriteriaSetDAO complianceCriteriaSetDAO;

    @Inject
    private AppReputationDAO appReputationDAO;

    @Inject
    private SspTextTemplateDAO sspTextTemplateDAO;

    @Inject
    private SspGroupConfigurationDAO sspGroupConfigurationDAO;

    // Holds the per-customer export record, which getExportForCurrentCustomer reads and saveExport
    // writes.
    @Inject
    private CentralExportDAO centralExportDAO;

    // Receives the migration steps passed on by this class: start, copy from MTA, finish, and the
    // confirmation of uploaded apps and documents.
    @Inject
    private CentralExportService exportService;

    // Used for the import preview request and for asking central which failed binary uploads it
    // has received.
    @Inject
    private CentralExportHttpClient centralClient;

    // Tells whether this instance runs as the central backend. It also supplies the region and
    // environment values put into the exchange token.
    @Inject
    private SystemProperties systemProperties;

    @Inject
    protected AndroidAutoEnrollmentSettingsDAO androidAutoEnrollmentSettingsDao;

    @Inject
    protected ThirdPartyEnrollmentConfigurationDAO thirdPartyEnrollmentConfigurationDAO;

    @Inject
    protected ApprovedAfwAppDAO approvedAfwAppDAO;

    // Builds the export preview for the session's current customer. The root has null type and
    // data and only holds sections, which appear in the order they are added here. The MTA
    // customer's name is read once and handed down so that MTA objects whose names clash can be
    // given a suffix. Profiles, task bundles and app groups cover five platforms, while apps cover
    // four, with no Chrome entry.
    public TreeNode getExportTreeModel() {
        final Long currentCustomerId = sessionInformation.getCurrentCustomerId();
        final String mtaCustomerName = customerDAO.getById(Customer.MTA_CUSTOMER_ID).getName();
        final TreeNode rootTn = new DefaultTreeNode(null, null);

        addDeviceGroupsForMigrationPreview(currentCustomerId, rootTn);
        addDevicesForMigrationPreview(currentCustomerId, rootTn);
        addUserGroupsForMigrationPreview(currentCustomerId, rootTn);
        addUsersForMigrationPreview(currentCustomerId, rootTn);

        // The profiles, task bundles, apps and app groups roots are always added, even when every
        // platform below them is empty. The device group and compliance roots, by contrast, appear
        // only when such objects exist.
        final TreeNode profilesTn = new DefaultTreeNode("node_type_root_profile", MSG_MENU_PROFILES, rootTn);
        addProfileSubTreeForMigrationPreview(currentCustomerId, profilesTn, mtaCustomerName, androidProfileDAO, MSG_MENU_ANDROID, ManagedObjectType.androidProfile);
        addProfileSubTreeForMigrationPreview(currentCustomerId, profilesTn, mtaCustomerName, iosProfileDAO, MSG_MENU_IOS, ManagedObjectType.iosProfile);
        addProfileSubTreeForMigrationPreview(currentCustomerId, profilesTn, mtaCustomerName, macOsPolicyDAO, MSG_MENU_MACOS, ManagedObjectType.macosPolicy);
        addProfileSubTreeForMigrationPreview(currentCustomerId, profilesTn, mtaCustomerName, windowsDesktopProfileDAO, MSG_MENU_WINDESKTOP, ManagedObjectType.windesktopProfile);
        addProfileSubTreeForMigrationPreview(currentCustomerId, profilesTn, mtaCustomerName, chromePolicyDAO, MSG_MENU_CHROME, ManagedObjectType.chromePolicy);

        final TreeNode taskbundlesTn = new DefaultTreeNode("node_type_root_taskbundle", MSG_MENU_TASKBUNDLES, rootTn);
        addTaskbundleSubTreeForMigrationPreview(currentCustomerId, taskbundlesTn, mtaCustomerName, MSG_MENU_ANDROID, OsPlatform.android);
        addTaskbundleSubTreeForMigrationPreview(currentCustomerId, taskbundlesTn, mtaCustomerName, MSG_MENU_IOS, OsPlatform.ios);
        addTaskbundleSubTreeForMigrationPreview(currentCustomerId, taskbundlesTn, mtaCustomerName, MSG_MENU_MACOS, OsPlatform.macos);
        addTaskbundleSubTreeForMigrationPreview(currentCustomerId, taskbundlesTn, mtaCustomerName, MSG_MENU_WINDESKTOP, OsPlatform.windowsdesktop);
        addTaskbundleSubTreeForMigrationPreview(currentCustomerId, taskbundlesTn, mtaCustomerName, MSG_MENU_CHROME, OsPlatform.chrome);

        final TreeNode appTn = new DefaultTreeNode("node_type_root_app", MSG_MENU_APPS, rootTn);
        addAppSubTreeForMigrationPreview(currentCustomerId, appTn, mtaCustomerName, MSG_MENU_ANDROID, AppType.getAppTypesForPlatform(OsPlatform.android));
        addAppSubTreeForMigrationPreview(currentCustomerId, appTn, mtaCustomerName, MSG_MENU_IOS, AppType.getAppTypesForPlatform(OsPlatform.ios));
        addAppSubTreeForMigrationPreview(currentCustomerId, appTn, mtaCustomerName, MSG_MENU_MACOS, AppType.getAppTypesForPlatform(OsPlatform.macos));
        addAppSubTreeForMigrationPreview(currentCustomerId, appTn, mtaCustomerName, MSG_MENU_WINDESKTOP, AppType.getAppTypesForPlatform(OsPlatform.windowsdesktop));

        // AFW apps, managed documents and compliance sets hang directly from the root, not from
        // the apps node.
        addApprovedAfwAppsForMigrationPreview(currentCustomerId, rootTn);
        addManagedDocumentsForMigrationPreview(currentCustomerId, rootTn);
        addComplianceTreeItemsForMigrationPreview(currentCustomerId, rootTn);

        TreeNode appGroupTn = new DefaultTreeNode("node_type_root_app_group", MSG_MENU_APPGROUPS, rootTn);
        addAppGroupSubTreeForMigrationPreview(currentCustomerId, appGroupTn, mtaCustomerName, MSG_MENU_ANDROID, OsPlatform.android);
        addAppGroupSubTreeForMigrationPreview(currentCustomerId, appGroupTn, mtaCustomerName, MSG_MENU_IOS, OsPlatform.ios);
        addAppGroupSubTreeForMigrationPreview(currentCustomerId, appGroupTn, mtaCustomerName, MSG_MENU_MACOS, OsPlatform.macos);
        addAppGroupSubTreeForMigrationPreview(currentCustomerId, appGroupTn, mtaCustomerName, MSG_MENU_WINDESKTOP, OsPlatform.windowsdesktop);
        addAppGroupSubTreeForMigrationPreview(currentCustomerId, appGroupTn, mtaCustomerName, MSG_MENU_CHROME, OsPlatform.chrome);

        // The customer is reloaded through getById with the customerProperties attribute, because
        // the setup helpers read customer properties. Passing null as the preview result selects
        // the export branch of every setup check.
        appendSystemSettingsToTree(rootTn, customerDAO.getById(currentCustomerId, Customer_.customerProperties), null);

        return rootTn;
    }

    // Lists each managed document under a documents root that is always added. Export does no
    // conflict check on documents, so every child is a plain node_type_document holding an
    // id-and-name model.
    void addManagedDocumentsForMigrationPreview(Long currentCustomerId, TreeNode rootTn) {
        final List<ObjectIdNameDTO> managedDocuments = managedDocumentDAO.listIdNameByCustomer(currentCustomerId);
        TreeNode documentsTn = new DefaultTreeNode("node_type_root_documents", MSG_MENU_MANAGED_DOCUMENTS, rootTn);
        for (ObjectIdNameDTO dto: managedDocuments) {
            new DefaultTreeNode("node_type_document", new CentralExportAppTreeModel(dto.getObjectId(), dto.getObjectName()), documentsTn);
        }
    }

    // Adds user groups only when the general.usermanagement.mode property equals internal. Any
    // other value, null included, leaves the section out. In internal mode the root is added even
    // when there are no groups, and each group entity is used directly as node data.
    void addUserGroupsForMigrationPreview(Long customerId, TreeNode rootTn) {
        String managementMode = customerDAO.getCustomerPropertyValueByCustomerIdAndPropKey(customerId, "general.usermanagement.mode");
        if ("internal".equals(managementMode)) {
            final TreeNode usersTn = new DefaultTreeNode("node_type_root_user_group", MSG_MENU_USER_GROUPS, rootTn);
            List<InternalUserGroup> userGroups = internalUserGroupDAO.list(customerId);
            for (InternalUserGroup internalUserGroup : userGroups) {
                new DefaultTreeNode("node_type_user_group", internalUserGroup, usersTn);
            }
        }
    }

    // The users root is always added, but it gets a child only when the customer has at least one
    // user. Duplicate e-mails are checked before duplicated GUIDs, so when both lists are
    // non-empty only the e-mail error node appears.
    void addUsersForMigrationPreview(Long customerId, TreeNode rootTn) {
        int userCount = userDAO.countUsers(customerId);
        final TreeNode usersTn = new DefaultTreeNode("node_type_root_user", MSG_MENU_USERS, rootTn);
        if (userCount > 0) {
            List<String> duplicatedEmails = userDAO.listDuplicatedEmailsByCustomer(customerId);
            List<String> namesForDuplicatedGuid = externalUserDAO.listNamesForUserWithDuplicatedGuid(customerId);

            if (CollectionUtils.isEmpty(duplicatedEmails) && CollectionUtils.isEmpty(namesForDuplicatedGuid)) {
                // Example: 42 users with no duplicates gives
                // TRANSLATE_WITH_PARAMS:central_export_user_count_node;42.
                String msgWithParams = createForTranslationWithParam(MSG_MENU_USER_COUNT, userCount);
                new DefaultTreeNode("node_type_user", msgWithParams, usersTn);
            } else if (CollectionUtils.isNotEmpty(duplicatedEmails)) {
                usersTn.setExpanded(true);
                // Each value is sanitised before it goes into this HTML tooltip. The values a and
                // b become - a<br>- b.
                String tooltip = duplicatedEmails.stream()
                        .map(AdditionalStringUtils.STRICT_POLICY::sanitize)
                        .map(e -> "- " + e)
                        .collect(Collectors.joining("<br>"));

                new DefaultTreeNode("node_type_user_error", new CentralExportUserTreeModel(MSG_MENU_USER_DUPLICATE_EMAIL, tooltip), usersTn);
            } else if (CollectionUtils.isNotEmpty(namesForDuplicatedGuid)) {
                usersTn.setExpanded(true);
                String tooltip = namesForDuplicatedGuid.stream()
                        .map(AdditionalStringUtils.STRICT_POLICY::sanitize)
                        .map(e -> "- " + e)
                        .collect(Collectors.joining("<br>"));

                new DefaultTreeNode("node_type_user_duplicated_guid_error", new CentralExportUserTreeModel(MSG_MENU_CENTRAL_EXPORT_USER_DUPLICATED_GUID, tooltip), usersTn);
            }
        }
    }

    // Summarises devices per platform as count messages rather than one node per device. The
    // devices root is always added, even when no platform has devices, and it is expanded as soon
    // as any error node goes below it. iOS loads the full managed device list because its OS
    // version check needs each device. The other platforms only count.
    void addDevicesForMigrationPreview(Long currentCustomerId, TreeNode rootTn) {
        TreeNode devicesTn = new DefaultTreeNode("node_type_root_device", MSG_MENU_DEVICES, rootTn);
        Number androidDeviceCount = deviceDAO.countDevicesByPlatformAndManagedState(currentCustomerId, OsPlatform.android, true);
        if (androidDeviceCount.intValue() > 0) {
            // Managed Android devices without the migration.capable property count as not ready.
            // Example: 10 managed devices, 3 of them without the property, give the error message
            // with parameters 3 and 10. With 0 not ready, only the plain count message with 10 is
            // shown.
            long notReadyForMigrationCount = deviceDAO.countManagedDevicesByCustomerIdAndPlatformAndNotPropertyKeyExists(currentCustomerId, "migration.capable", OsPlatform.android);
            if (notReadyForMigrationCount > 0) {
                devicesTn.setExpanded(true);
                String androidDevicesMsg = createForTranslationWithParam(MSG_MENU_DEVICE_ANDROID_ERROR, notReadyForMigrationCount, androidDeviceCount);
                new DefaultTreeNode("node_type_device_android_error", androidDevicesMsg, devicesTn);
            } else {
                String androidDevicesMsg = createForTranslationWithParam(MSG_MENU_DEVICE_ANDROID, androidDeviceCount);
                new DefaultTreeNode("node_type_device", androidDevicesMsg, devicesTn);
            }
        }

        List<Device> iOsDevices = deviceDAO.listDevicesByCustomerAndPlatformAndManagedState(currentCustomerId, OsPlatform.ios, ManagedState.managed);
        Number iosDeviceCount = iOsDevices.size();
        if (iosDeviceCount.intValue() > 0) {
            // The full-MDM count and the container count are checked separately, so both error
            // nodes can appear together. The plain count node appears only when both counts are
            // zero.
            long notReadyForMigrationCountFullMdm = deviceDAO.countIosDevicesNotReadyForMigration(currentCustomerId);
            long notReadyForMigrationCountContainer = deviceDAO.countIosContainerEnrolledDevicesNotReadyForMigration(currentCustomerId);

            if (notReadyForMigrationCountFullMdm > 0) {
                devicesTn.setExpanded(true);
                String iosDevicesMsg = createForTranslationWithParam(MSG_MENU_DEVICE_IOS_ERROR_FULL_MDM, notReadyForMigrationCountFullMdm);
                new DefaultTreeNode("node_type_device_ios_error", iosDevicesMsg, devicesTn);
            }
            if (notReadyForMigrationCountContainer > 0) {
                devicesTn.setExpanded(true);
                String iosDevicesMsg = createForTranslationWithParam(MSG_MENU_DEVICE_IOS_ERROR_CONTAINER, notReadyForMigrationCountContainer);
                new DefaultTreeNode("node_type_device_ios_container_error", iosDevicesMsg, devicesTn);
            }
            if (notReadyForMigrationCountFullMdm == 0 && notReadyForMigrationCountContainer == 0) {
                String iosDevicesMsg = createForTranslationWithParam(MSG_MENU_DEVICE_IOS, iosDeviceCount);
                new DefaultTreeNode("node_type_device", iosDevicesMsg, devicesTn);
            }
            // This check is independent of the readiness counts, so its error can sit beside the
            // plain count node. A device counts when DeviceUtils does not find its OS version at
            // least 9.3. Example: 20 managed devices, 2 of them older, give parameters 2 and 20.
            long unsupportedDevicesCount = iOsDevices.stream().filter(device -> !DeviceUtils.isOsVersionHigherOrEqualGiven(device, "9.3")).count();
            if (unsupportedDevicesCount > 0) {
                devicesTn.setExpanded(true);
                String iosOsVersionDevicesMsg = createForTranslationWithParam(MSG_MENU_DEVICE_IOS_OS_VERSION_ERROR, unsupportedDevicesCount, iosDeviceCount);
                new DefaultTreeNode("node_type_device_ios_os_version_error", iosOsVersionDevicesMsg, devicesTn);
            }
        }

        Number chromeDeviceCount = deviceDAO.countDevicesByPlatformAndManagedState(currentCustomerId, OsPlatform.chrome, true);
        if (chromeDeviceCount.intValue() > 0) {
            // Chrome follows the Android pattern: a not-ready count above zero gives the error
            // node with the not-ready count and the total, otherwise a plain count node.
            long notReadyForMigrationCount = deviceDAO.countChromeDevicesNotReadyForMigration(currentCustomerId);
            if (notReadyForMigrationCount > 0) {
                devicesTn.setExpanded(true);
                String chromeDevicesMsg = createForTranslationWithParam(MSG_MENU_DEVICE_CHROME_ERROR, notReadyForMigrationCount, chromeDeviceCount);
                new DefaultTreeNode("node_type_device_chrome_error", chromeDevicesMsg, devicesTn);
            } else {
                String chromeDeviceMsg = createForTranslationWithParam(MSG_MENU_DEVICE_CHROME,  chromeDeviceCount);
                new DefaultTreeNode("node_type_device", chromeDeviceMsg, devicesTn);
            }
        }

        // macOS and Windows desktop have no readiness check: any managed device just gives a plain
        // count node.
        Number macOsDeviceCount = deviceDAO.countDevicesByPlatformAndManagedState(currentCustomerId, OsPlatform.macos, true);
        if (macOsDeviceCount.intValue() > 0) {
            String macOsDevicesMsg = createForTranslationWithParam(MSG_MENU_DEVICE_MACOS, macOsDeviceCount);
            new DefaultTreeNode("node_type_device", macOsDevicesMsg, devicesTn);
        }

        Number winDesktopDeviceCount = deviceDAO.countDevicesByPlatformAndManagedState(currentCustomerId, OsPlatform.windowsdesktop, true);
        if (winDesktopDeviceCount.intValue() > 0) {
            String winDesktopDevicesMsg = createForTranslationWithParam(MSG_MENU_DEVICE_WINDESKTOP, winDesktopDeviceCount);
            new DefaultTreeNode("node_type_device", winDesktopDevicesMsg, devicesTn);
        }

        // This count takes no managed-state argument. Any Windows phone device gives an error
        // node, and this platform has no plain variant.
        Number winPhoneDeviceCount = deviceDAO.countDevicesByPlatform(currentCustomerId, OsPlatform.windowsphone);
        if (winPhoneDeviceCount.intValue() > 0) {
            devicesTn.setExpanded(true);
            String winPhonepDevicesMsg = createForTranslationWithParam(MSG_MENU_DEVICE_WINPHONE, winPhoneDeviceCount);
            new DefaultTreeNode("node_type_device_winphone_error", winPhonepDevicesMsg, devicesTn);
        }
    }

    // Builds the import preview for the given customer, not the session's customer. It sends
    // central the customer's resolvable user identifiers and user management mode. A failing call
    // is logged and rethrown, so no partial tree is built. A null result gives a root with no
    // children. Each local object is then compared by name with the central names the result
    // carries.
    public TreeNode getImportTreeModel(final Customer customer) throws Exception {
        final Long currentCustomerId = customer.getCustomerId();

        final CentralExportImportPreviewJSON importPreviewJSON = new CentralExportImportPreviewJSON();
        importPreviewJSON.setResolvableUserIdentifiers(getResolvableUserIdentifiers(customer));
        importPreviewJSON.setUserManagementMode(CustomerUtils.getUserManagementMode(customer));

        CentralExportImportPreviewResultJSON checkResult = null;
        try {
            checkResult = centralClient.getCentralPreviewData(customer, importPreviewJSON);
        } catch (Exception e) {
            LOGGER.debug("Could not connect to central");
            LOGGER.error(e);
            throw e;
        }

        final TreeNode rootTn = new DefaultTreeNode(null, null);

        if (checkResult == null) {
            return rootTn;
        }

        // License nodes are added first, so a license error or warning, when present, is the
        // root's first child.
        addLicenseFeatures(customer, rootTn, checkResult);

        // The devices section appears only when central already holds managed devices, unlike the
        // export side, where the devices root is always added.
        addDevicesForImportPreview(rootTn, checkResult);

        addDeviceGroupsForImportPreview(rootTn, currentCustomerId, checkResult.getDeviceGroupNames());
        addUsersForImportPreview(rootTn, currentCustomerId, checkResult);

        final TreeNode profilesTn = new DefaultTreeNode("node_type_root_profile", MSG_MENU_PROFILES, rootTn);
        addProfilesForImportPreview(currentCustomerId, profilesTn, MSG_MENU_ANDROID, androidProfileDAO, checkResult.getAndroidPolicyNames());

        // iOS and macOS profiles also get an identifier check, fed by the local name-to-identifier
        // map and central's map. Android, Windows desktop and Chrome profiles are compared by name
        // only.
        Map<String,String> sourceMapping;
        sourceMapping = iosProfileDAO.listNameProfileIdentifierByAssignedCustomer(currentCustomerId);
        addProfilesForImportPreviewWithIdetifierCheck(iosProfileDAO.listByCustomerId(currentCustomerId), profilesTn, MSG_MENU_IOS, sourceMapping, checkResult.getIosPolicyNames());
        sourceMapping = macOsPolicyDAO.listNameProfileIdentifierByAssignedCustomer(currentCustomerId);
        addProfilesForImportPreviewWithIdetifierCheck(macOsPolicyDAO.listByCustomerId(currentCustomerId), profilesTn, MSG_MENU_MACOS, sourceMapping, checkResult.getMacOsPolicyNames());

        addProfilesForImportPreview(currentCustomerId, profilesTn, MSG_MENU_WINDESKTOP, windowsDesktopProfileDAO, checkResult.getWinDesktopPolicyNames());
        addProfilesForImportPreview(currentCustomerId, profilesTn, MSG_MENU_CHROME, chromePolicyDAO, checkResult.getChromePolicyNames());

        final TreeNode taskBundleTn = new DefaultTreeNode("node_type_root_taskbundle", MSG_MENU_TASKBUNDLES, rootTn);
        addTaskBundlesForImportPreview(currentCustomerId, taskBundleTn, MSG_MENU_ANDROID, OsPlatform.android, checkResult.getAndroidTaskbundleNames());
        addTaskBundlesForImportPreview(currentCustomerId, taskBundleTn, MSG_MENU_IOS, OsPlatform.ios, checkResult.getIosTaskbundleNames());
        addTaskBundlesForImportPreview(currentCustomerId, taskBundleTn, MSG_MENU_MACOS, OsPlatform.macos, checkResult.getMacOsTaskbundleNames());
        addTaskBundlesForImportPreview(currentCustomerId, taskBundleTn, MSG_MENU_WINDESKTOP, OsPlatform.windowsdesktop, checkResult.getWinDesktopTaskbundleNames());
        addTaskBundlesForImportPreview(currentCustomerId, taskBundleTn, MSG_MENU_CHROME, OsPlatform.chrome, checkResult.getChromeTaskbundleNames());

        final TreeNode appTn = new DefaultTreeNode("node_type_root_app", MSG_MENU_APPS, rootTn);
        addAppsForImportPreview(currentCustomerId, appTn, MSG_MENU_ANDROID, OsPlatform.android, checkResult.getAndroidAppNames());
        addAppsForImportPreview(currentCustomerId, appTn, MSG_MENU_IOS, OsPlatform.ios, checkResult.getIosAppNames());
        addAppsForImportPreview(currentCustomerId, appTn, MSG_MENU_MACOS, OsPlatform.macos, checkResult.getMacOsAppNames());
        addAppsForImportPreview(currentCustomerId, appTn, MSG_MENU_WINDESKTOP, OsPlatform.windowsdesktop, checkResult.getWinDesktopAppNames());

        // AFW apps are listed without any comparison against central.
        addAfwAppsForImportPreview(currentCustomerId, rootTn);

        addManagedDocumentsForImportPreview(currentCustomerId, rootTn, checkResult.getManagedDocumentNames());

        // Here the compliance root is always added, even when the customer has no compliance sets.
        TreeNode complianceTn = new DefaultTreeNode("node_type_root_compliance", MSG_MENU_COMPLIANCE, rootTn);
        addComplianceTreeItemsForImportPreview(currentCustomerId, complianceTn, checkResult.getCompliancePolicyNames());

        TreeNode appGroupTn = new DefaultTreeNode("node_type_root_app_group", MSG_MENU_APPGROUPS, rootTn);
        addAppGroupsForImportPreview(currentCustomerId, appGroupTn, MSG_MENU_ANDROID, OsPlatform.android, checkResult.getAndroidAppGroupNames());
        addAppGroupsForImportPreview(currentCustomerId, appGroupTn, MSG_MENU_IOS, OsPlatform.ios, checkResult.getIosAppGroupNames());
        addAppGroupsForImportPreview(currentCustomerId, appGroupTn, MSG_MENU_MACOS, OsPlatform.macos, checkResult.getMacOsAppGroupNames());
        addAppGroupsForImportPreview(currentCustomerId, appGroupTn, MSG_MENU_WINDESKTOP, OsPlatform.windowsdesktop, checkResult.getWinDesktopAppGroupNames());
        addAppGroupsForImportPreview(currentCustomerId, appGroupTn, MSG_MENU_CHROME, OsPlatform.chrome, checkResult.getChromeAppGroupNames());

        // A non-null preview result selects the import branch of the SSP, APNS, DEP and Android
        // Enterprise checks.
        appendSystemSettingsToTree(rootTn, customer,  checkResult);

        return rootTn;
    }

    // A local profile becomes conflicted when any central key equals its name, ignoring case. It
    // becomes an error when the source map entry with its name has the same identifier, ignoring
    // case, as a central entry under another name, and an error overrides conflicted. Example:
    // local Mail maps to id.a and central Email maps to id.a, so Mail becomes
    // node_type_profile_error with data naming Mail and Email. When several central entries clash,
    // the last one visited supplies the error data.
    void addProfilesForImportPreviewWithIdetifierCheck(List<? extends ManagedObject> profiles, TreeNode profilesTn, String osNodeNameMsg, Map<String,String> sourceMapping, Map<String,String> destMapping) {
        if (!profiles.isEmpty()) {
            TreeNode profilesOsTn = new DefaultTreeNode("node_type_os_profile", osNodeNameMsg, profilesTn);
            for (ManagedObject profile : profiles) {
                Object nodeData = profile;
                String type = "node_type_profile";

                Optional<String> resultByName = destMapping.keySet().stream()
                        .filter(destName -> destName.equalsIgnoreCase(profile.getName()))
                        .findFirst();

                boolean isDuplicate = resultByName.isPresent();
                if (isDuplicate) {
                    profilesTn.setExpanded(true);
                    type = "node_type_profile_conflicted";
                    profilesOsTn.setExpanded(true);

                }

                // For each profile this scans every pair of source and central entries, so the
                // work grows with the product of the two map sizes.
                for(Map.Entry<String, String> entrySource : sourceMapping.entrySet()) {
                    for(Map.Entry<String, String> entryDest : destMapping.entrySet()){
                        if(profile.getName().equalsIgnoreCase(entrySource.getKey()) && !entrySource.getKey().equalsIgnoreCase(entryDest.getKey()) && entrySource.getValue().equalsIgnoreCase(entryDest.getValue())){
                            profilesTn.setExpanded(true);
                            type = "node_type_profile_error";
                            profilesOsTn.setExpanded(true);
                            nodeData = new CentralExportProfileErrorTreeModel(profile.getName(), entryDest.getKey());
                        }
                     }
                }

                // The data stays the profile entity unless an identifier clash replaced it with
                // the error model.
                new DefaultTreeNode(type, nodeData, profilesOsTn);
            }
        }
    }

    // The users root is always added. Duplicated e-mails reported by central win. Otherwise one
    // node shows central's resolved count against the local user count, so 8 resolved out of 10
    // gives parameters 8 and 10.
    void addUsersForImportPreview(TreeNode rootTn, Long customerId, CentralExportImportPreviewResultJSON checkResult) {
        int userCount = userDAO.countUsers(customerId);
        final TreeNode usersTn = new DefaultTreeNode("node_type_root_user", MSG_MENU_USERS, rootTn);
        if (CollectionUtils.isNotEmpty(checkResult.getDuplicatedUserEmails())) {
            usersTn.setExpanded(true);
            String tooltip = checkResult.getDuplicatedUserEmails().stream()
                    .map(AdditionalStringUtils.STRICT_POLICY::sanitize)
                    .map(e -> "- " + e)
                    .collect(Collectors.joining("<br>"));
            new DefaultTreeNode("node_type_user_error", new CentralExportUserTreeModel(MSG_MENU_USER_DUPLICATE_EMAIL_IN_CENTRAL, tooltip), usersTn);
        } else {
            String msgWithParams = createForTranslationWithParam(MSG_MENU_RESOLVED_USER_COUNT, checkResult.getResolvedUserCount(), userCount);
            new DefaultTreeNode("node_type_user", msgWithParams, usersTn);
        }
    }

    // Returns the identifiers central can match users by, chosen by management mode. Internal mode
    // gives lower-cased e-mails. External mode gives GUIDs stripped of every character other than
    // ASCII letters, digits and hyphens, so {AB12-cd34} becomes AB12-cd34. Any other mode, null
    // included, gives an immutable empty list.
    List<String> getResolvableUserIdentifiers(final Customer customer) {
        String managementMode = CustomerUtils.getUserManagementMode(customer);
        if ("internal".equals(managementMode)) {
            return userDAO.listEmailByCustomer(customer.getCustomerId()).stream()
                    .map(String::toLowerCase)
                    .collect(Collectors.toList());
        } else if ("external".equals(managementMode)) {
            return externalUserDAO.listGuidByCustomer(customer.getCustomerId()).stream()
                    .map(g -> g.replaceAll("[^0-9a-zA-Z-]", ""))
                    .collect(Collectors.toList());
        } else {
            return Collections.emptyList();
        }
    }

    // Compares each local license feature with central's feature codes and adds at most one node
    // to the root. A feature that central lacks stops the scan with a consistency error. Unless
    // central reports an MSP license, each feature's expiry is compared with now in UTC: within
    // seven days gives an error, within thirty days a conflicted warning. A warning never replaces
    // an error set earlier. Example: an expiry 10 days away passes the seven-day test but fails
    // the thirty-day one, which gives node_type_license_conflicted.
    void addLicenseFeatures(final Customer customer, TreeNode rootTn, CentralExportImportPreviewResultJSON checkResult) {
        List<String> featuresOfMigratingCustomer = CustomerUtils.getAllFeatures(customer);

        String licenseType = null;
        String message = null;

        for (String feature:featuresOfMigratingCustomer) {
            // Feature codes are compared with equals, so case matters here.
            Optional<CentralExportFeatureJson> centralFeatureOpt = checkResult.getFeatureCodes().stream().
                    filter(c -> c.getFeatureCode().equals(feature)).findAny();
            if (!centralFeatureOpt.isPresent()) {
                licenseType = "node_type_license_error";
                message = "central_import_license_not_consistent";
                break;
            }

            if (!checkResult.isMspLicense()) {
                CentralExportFeatureJson centralFeature = centralFeatureOpt.get();
                final DateTimeFormatter timeFormatter = DateTimeFormatter.ISO_DATE_TIME;
                // The date must be an ISO date-time that includes an offset, such as one ending in
                // Z. Without one, OffsetDateTime.parse throws DateTimeParseException, and nothing
                // in this method catches it.
                OffsetDateTime featureExpiryDate = OffsetDateTime.parse(centralFeature.getDate(), timeFormatter);
                OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC);
                // The test is true when the expiry lies before now plus seven days, so a feature
                // that has already expired also gets the seven-day error.
                if (now.plusDays(7).isAfter(featureExpiryDate)) {
                    licenseType = "node_type_license_error";
                    message = "central_import_license_expires_less_seven_days";
                } else if (!"node_type_license_error".equals(licenseType) && now.plusDays(30).isAfter(featureExpiryDate)) {
                    licenseType = "node_type_license_conflicted";
                    message = "central_import_license_expires_less_thirty_days";
                }
            }
        }

        // No node is added when every feature exists in central and none expires within thirty
        // days, or when central reports an MSP license and every feature is present.
        if (licenseType != null) {
            new DefaultTreeNode(licenseType, message, rootTn);
        }
    }

    // Example: central reports 5 managed devices, which gives
    // TRANSLATE_WITH_PARAMS:central_export_managed_devices_in_central_error;5 under an expanded
    // devices root. With 0 nothing is added.
    void addDevicesForImportPreview(TreeNode rootTn, CentralExportImportPreviewResultJSON checkResult) {
        if (checkResult.getManagedDeviceCount() > 0) {
            final TreeNode devicesTn = new DefaultTreeNode("node_type_root_device", MSG_MENU_DEVICES, rootTn);
            devicesTn.setExpanded(true);
            String msg = createForTranslationWithParam("central_export_managed_devices_in_central_error", checkResult.getManagedDeviceCount());
            new DefaultTreeNode("node_type_device_error", msg, devicesTn);
        }
    }

    // The documents root is always added. Each local document is conflicted when central's name
    // list holds its name, ignoring case. The list is streamed for every document, so it must not
    // be null. The document entity is the node data.
    void addManagedDocumentsForImportPreview(final Long customerId, final TreeNode rootTn, List<String> managedDocumentNames) {
        TreeNode documentsTn = new DefaultTreeNode("node_type_root_documents", MSG_MENU_MANAGED_DOCUMENTS, rootTn);
        for (ManagedDocument managedDocument : managedDocumentDAO.listByCustomerId(customerId)) {
            String type = "node_type_document";

            Optional<String> resultByName = managedDocumentNames.stream()
                    .filter(name -> name.equalsIgnoreCase(managedDocument.getName()))
                    .findFirst();

            boolean isDuplicate = resultByName.isPresent();
            if (isDuplicate) {
                type = "node_type_document_conflicted";
                documentsTn.setExpanded(true);
            }

            new DefaultTreeNode(type, managedDocument, documentsTn);
        }
    }

    // The AFW root gets an empty string as data and is added only when the customer has approved
    // AFW apps. Each app entity is its own node data, with no conflict check.
    protected void addAfwAppsForImportPreview(final Long currentCustomerId, final TreeNode rootTn) {
        final List<ApprovedAfwApp> afwApps = approvedAfwAppDAO.listByCustomer(currentCustomerId);

        if (CollectionUtils.isNotEmpty(afwApps)) {
            TreeNode afwAppTreeNode = new DefaultTreeNode("node_type_root_afw_app", "", rootTn);
            afwApps.forEach(afwApp -> {
                createNodeEntry("node_type_afw_app", afwApp, afwAppTreeNode);
            });
        }
    }

    // Compares compliance sets the same way as documents, against central's compliance policy
    // names. The passed-in compliance node is expanded on the first conflict.
    void addComplianceTreeItemsForImportPreview(final Long customerId, final TreeNode complianceTn, final List<String> comliancePolicyNames) {
        for (ComplianceCriteriaSet complianceCriteria : complianceCriteriaSetDAO.list(customerId)) {
            String type = "node_type_compliance";

            Optional<String> resultByName = comliancePolicyNames.stream()
                    .filter(name -> name.equalsIgnoreCase(complianceCriteria.getName()))
                    .findFirst();

            boolean isDuplicate = resultByName.isPresent();
            if (isDuplicate) {
                type = "node_type_compliance_conflicted";
                complianceTn.setExpanded(true);
            }

            new DefaultTreeNode(type, complianceCriteria, complianceTn);
        }
    }

    // Loads the local app groups of one platform and hands the central name check to
    // addSubTreeForImportPreview as a function. The check query therefore runs only when local
    // groups exist.
    void addAppGroupsForImportPreview(final Long currentCustomerId, TreeNode appGroupTn, final String osNodeNameMsg,
                                      final OsPlatform platform, final List<String> centralObjectNames) {
        Function<OsPlatform, List<NameCheckDTO>> checkFnctTaskBundles = (osPlatform) -> appReputationDAO.listNameAndCustomerIdByAssignedCustomerAndNamesAndPlatform(currentCustomerId, centralObjectNames, osPlatform);
        List<HasName> appGroups = new ArrayList<>(appReputationDAO.list(currentCustomerId, platform));
        addSubTreeForImportPreview(appGroups, appGroupTn, osNodeNameMsg, "node_type_os_app_group", "node_type_app_group", platform, checkFnctTaskBundles);
    }

    // Apps are matched within the platform's app types, so a same-named app of another platform's
    // types is not a clash.
    void addAppsForImportPreview(Long currentCustomerId, TreeNode appTn, final String osNodeNameMsg,
                                        final OsPlatform platform, final List<String> centralObjectNames) {
        Function<OsPlatform, List<NameCheckDTO>> checkFnct = (osPlatform) -> appDAO.listNameCustomerIdByAppNamesAndAppTypes(currentCustomerId, centralObjectNames, AppType.getAppTypesForPlatform(osPlatform));
        List<HasName> apps = new ArrayList<>(appDAO.listByTypes(currentCustomerId, AppType.getAppTypesForPlatform(platform)));
        addSubTreeForImportPreview(apps, appTn, osNodeNameMsg, "node_type_os_app", "node_type_app", platform, checkFnct);
    }

    // Task bundles follow the same pattern: the local list comes from the platform, and the
    // deferred DAO check receives central's names.
    void addTaskBundlesForImportPreview(final Long currentCustomerId, TreeNode taskBundleTn, final String osNodeNameMsg,
                                               final OsPlatform platform, final List<String> centralObjectNames) {
        Function<OsPlatform, List<NameCheckDTO>> checkFnctTaskBundles = (osPlatform) -> taskBundleDAO.listNameAndCustomerIdByAssignedCustomerAndNamesAndPlatform(currentCustomerId, centralObjectNames, osPlatform);
        List<HasName> taskbundles = new ArrayList<>(taskBundleDAO.list(currentCustomerId, platform));
        addSubTreeForImportPreview(taskbundles, taskBundleTn, osNodeNameMsg, "node_type_os_taskbundle", "node_type_taskbundle", platform, checkFnctTaskBundles);
    }

    // Adds a platform node only when there are local objects, and only then runs the check
    // function, once. An object is conflicted when any returned name equals its own, ignoring
    // case. _conflicted is then appended to the type, so node_type_taskbundle becomes
    // node_type_taskbundle_conflicted, which the treeContains helpers find by substring. Both the
    // section node and the platform node are expanded on a conflict.
    void addSubTreeForImportPreview(final List<HasName> exportObjects, TreeNode parentTn, final String osSubtreeName,
                                    final String osSubtreeType, final String nodeType, final OsPlatform osPlatform,
                                    final Function<OsPlatform, List<NameCheckDTO>> checkResultProvider) {

        if (!exportObjects.isEmpty()) {
            List<NameCheckDTO> checkResult = checkResultProvider.apply(osPlatform);

            TreeNode osTn = new DefaultTreeNode(osSubtreeType, osSubtreeName, parentTn);

            for (HasName object : exportObjects) {
                Optional<NameCheckDTO> resultByName = checkResult.stream()
                        .filter(cr -> cr.getName().equalsIgnoreCase(object.getName()))
                        .findFirst();

                boolean isDuplicate = resultByName.isPresent();
                StringBuilder type = new StringBuilder(nodeType);

                if (isDuplicate) {
                    parentTn.setExpanded(true);
                    type = type.append("_conflicted");
                    osTn.setExpanded(true);
                }

                new DefaultTreeNode(type.toString(), object, osTn);
            }
        }
    }

    // Builds the setup section shared by both previews. resultJSON is null in export mode and
    // central's preview result in import mode. Fixed nodes are always added. The helpers add
    // optional, conflicted or error nodes and expand setupTn and the group concerned when they do.
    // rootTn is passed to some helpers only so they can expand it.
    void appendSystemSettingsToTree(TreeNode rootTn, final Customer customer, final CentralExportImportPreviewResultJSON resultJSON) {
        TreeNode setupTn = new DefaultTreeNode("node_type_setup", "menu_user_settings", rootTn);
        TreeNode setupGeneralTn = new DefaultTreeNode("node_type_setup_general", "menu_user_settings_general", setupTn);
        new DefaultTreeNode("node_type_setup_general_smc_app", "user_settings_general_tab_generalClientConfig", setupGeneralTn);
        new DefaultTreeNode("node_type_setup_general_email_config", "user_settings_general_tab_emailhref", setupGeneralTn);
        new DefaultTreeNode("node_type_setup_general_tec_contact", "user_settings_general_tab_ITcontact", setupGeneralTn);
        new DefaultTreeNode("node_type_setup_general_privacy", "user_settings_general_tab_privacy", setupGeneralTn);

        TreeNode setupSspTn = new DefaultTreeNode("node_type_setup_ssp", "menu_user_settings_ssp", setupTn);
        TreeNode sspTextTemplatesTn = new DefaultTreeNode("node_type_setup_ssp_text_templates", "central_import_tree_node_ssp_text_templates", setupSspTn);
        TreeNode sspGroupsConfigsTn = new DefaultTreeNode("node_type_setup_ssp_configurations", "central_import_tree_node_ssp_configurations", setupSspTn);

        addSspObjects(customer, resultJSON, setupTn, setupSspTn, sspTextTemplatesTn, sspGroupsConfigsTn);

        TreeNode setupAndroidTn = new DefaultTreeNode("node_type_setup_android", "menu_user_settings_googleSetup", setupTn);
        new DefaultTreeNode("node_type_setup_android_client_conf", "user_settings_general_tab_androidClientConfig", setupAndroidTn);
        addAndroidEnterpriseTreeNode(customer, rootTn, setupTn, setupAndroidTn, resultJSON);
        new DefaultTreeNode("node_type_setup_android_knox_license", "user_settings_systemSetup_tab_knox", setupAndroidTn);
        addAndroidAutoEnrollmentSettings(customer, rootTn, setupTn, setupAndroidTn);

        TreeNode setupAppleTn = new DefaultTreeNode("node_type_setup_apple", "menu_user_settings_iosSetup", setupTn);
        new DefaultTreeNode("node_type_setup_apple_client_conf", "user_settings_general_tab_iosClientConfig", setupAppleTn);
        addApnsTreeNode(customer, resultJSON, setupTn, setupAppleTn);
        new DefaultTreeNode("node_type_setup_apple_airplay", "user_settings_systemSetup_tab_airplay", setupAppleTn);
        addDEPTreeNode(customer, resultJSON, setupTn, setupAppleTn);

        TreeNode setupMicrosoftTn = new DefaultTreeNode("node_type_setup_microsoft", "menu_user_settings_micosoftSetup", setupTn);
        new DefaultTreeNode("node_type_setup_microsoft_client_conf", "user_settings_general_tab_windowsMobileClientConfig", setupMicrosoftTn);

        TreeNode setupChromeSettingsTn = new DefaultTreeNode("node_type_setup_chrome", "menu_user_settings_chromeSetup", setupTn);
        new DefaultTreeNode("node_type_setup_chrome_client_conf", "user_settings_general_tab_chromeClientConfig", setupChromeSettingsTn);

        // The integration nodes appear only when configured, and the device property and custom
        // property nodes, always present, come after them.
        TreeNode setupDalvavioSettingTn = new DefaultTreeNode("node_type_setup_dalvavio", "menu_user_settings_dalvavioSetup", setupTn);
        addScepTreeNode(customer, setupDalvavioSettingTn, setupTn);
        addNacTreeNode(customer, setupDalvavioSettingTn, setupTn);
        addSgnTreeNode(customer, setupDalvavioSettingTn, setupTn);
        addDuoScepTreeNode(customer, setupDalvavioSettingTn, setupTn);
        addAzureTreeNode(customer, setupDalvavioSettingTn, setupTn);
        addTeamviewerTreeNode(customer, setupDalvavioSettingTn, setupTn);
        new DefaultTreeNode("node_type_setup_dalvavio_device_properties", "user_settings_general_tab_devicePropertyTemplateConfig", setupDalvavioSettingTn);
        new DefaultTreeNode("node_type_setup_dalvavio_custom_properties", "user_settings_general_tab_customerProperties", setupDalvavioSettingTn);

        // Third-party enrollment can add nodes to the Chrome group as well as to the system group,
        // so both are passed.
        addThirdPartyEmmEnrollmentTreeNode(customer, rootTn, setupTn, setupDalvavioSettingTn, setupChromeSettingsTn);
    }

    // The error node needs both the client id and the secret property to be non-blank, as
    // isNoneBlank checks every argument. Either one alone adds nothing. Setup and its group are
    // expanded so the error is shown.
    void addTeamviewerTreeNode(final Customer customer, final TreeNode setupDalvavioSettingTn, final TreeNode setupTn) {
        final String clientId = customer.getPropertyValue("teamViewer.clientId");
        final String clientSecret = customer.getPropertyValue("teamViewer.clientSecret");
        if (StringUtils.isNoneBlank(clientId, clientSecret)) {
            setupTn.setExpanded(true);
            setupDalvavioSettingTn.setExpanded(true);
            createNodeEntry("node_type_setup_dalvavio_teamviewer_error", "user_settings_systemSetup_tab_teamViewer", setupDalvavioSettingTn);
        }
    }

    // Any non-empty keystore property, even whitespace only, gives the error node, because
    // isNotEmpty does not trim.
    void addAzureTreeNode(final Customer customer, final TreeNode setupDalvavioSettingTn, final TreeNode setupTn) {
        if (StringUtils.isNotEmpty(customer.getPropertyValue("microsoft.azure.keystore"))) {
            setupTn.setExpanded(true);
            setupDalvavioSettingTn.setExpanded(true);
            createNodeEntry("node_type_microsoft_azure_error", "user_settings_systemSetup_tab_azure", setupDalvavioSettingTn);
        }
    }

    // Import mode lists the full entities and checks text template names against central. Export
    // mode loads only ids and names, wraps them in tree models and checks nothing.
    void addSspObjects(final Customer customer, final CentralExportImportPreviewResultJSON resultJSON, final TreeNode setupTn, final TreeNode setupSspTn, final TreeNode sspTextTemplatesTn, final TreeNode sspGroupsConfigsTn) {
        if (resultJSON != null) {
            addSspTextTemplatesForImportPreview(customer, resultJSON, sspTextTemplatesTn);
            addSspGroupConfigsForImportPreview(setupTn, setupSspTn, sspGroupsConfigsTn, customer);
        } else {
            for (final ObjectIdNameDTO template : sspTextTemplateDAO.listIdAndNameByCustomerId(customer.getCustomerId())) {
                new DefaultTreeNode("node_type_setup_ssp_text_template", new CentralExportSspTextTemplateTreeModel(template.getObjectId(), template.getObjectName()), sspTextTemplatesTn);
            }
            for (final ObjectIdNameDTO config : sspGroupConfigurationDAO.listIdAndNameByCustomerId(customer.getCustomerId())) {
                new DefaultTreeNode("node_type_setup_ssp_configuration", new CentralExportSspGroupConfigTreeModel(config.getObjectId(), config.getObjectName()), sspGroupsConfigsTn);
            }
        }
    }

    // The APNS node is always added. It becomes conflicted only in import mode, when central
    // reports a push topic that differs from the local one. Any failure while deriving the local
    // topic is logged and leaves the node plain. The key starts as an empty array so the finally
    // block always has an array to clear, even when key generation throws.
    void addApnsTreeNode(final Customer customer, final CentralExportImportPreviewResultJSON resultJSON, final TreeNode setupTn, final TreeNode setupSystemSettingTn) {

        String apnsNodeType = "node_type_setup_apple_apns";
        if (resultJSON != null && resultJSON.getApnsPushTopic() != null) {

            byte[] customerKey = new byte[0];
            // Reloaded with its properties and passed to getPushTopic together with the
            // customer-specific key.
            final Customer customerWithProps = customerDAO.getById(customer.getId(), Customer_.customerProperties);
            try {
                customerKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());
                final String currentCustomerPushTopic = APNSKeystoreTools.getPushTopic(customerWithProps, customerKey);
                // Compared with equals, so a null local topic counts as different and gives the
                // conflicted type.
                if (!resultJSON.getApnsPushTopic().equals(currentCustomerPushTopic)) {
                    setupTn.setExpanded(true);
                    setupSystemSettingTn.setExpanded(true);
                    apnsNodeType = "node_type_setup_apple_apns_conflicted";
                }
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
            } finally {
                CommonUtilities.clearByteArrays(customerKey);
            }
        }

        new DefaultTreeNode(apnsNodeType, "user_settings_systemSetup_tab_apns", setupSystemSettingTn);
    }

    // The DEP node is added only when the customer has the apple.dep.serverToken property. In
    // import mode it becomes an error when central also reports a token, so a token on both sides
    // is flagged. In export mode, or when central has none, it stays plain.
    void addDEPTreeNode(final Customer customer, final CentralExportImportPreviewResultJSON resultJSON, final TreeNode setupTn, final TreeNode setupSystemSettingTn) {

        String depNodeType = "node_type_setup_apple_dep";
        boolean existsDEPTokenInSource = customer.getProperty("apple.dep.serverToken") != null;
        if (resultJSON != null) {
            boolean existsDEPTokenInDestination = resultJSON.isDepTokenExists();
            if (existsDEPTokenInSource && existsDEPTokenInDestination) {
                setupTn.setExpanded(true);
                setupSystemSettingTn.setExpanded(true);
                depNodeType = "node_type_setup_apple_dep_error";
            }
        }

        if (existsDEPTokenInSource) {
            new DefaultTreeNode(depNodeType, "user_settings_systemSetup_tab_appleDep", setupSystemSettingTn);
        }
    }

    // Expands setup, SSP and the configurations node whatever the content, then lists each
    // configuration entity without any name check against central.
    void addSspGroupConfigsForImportPreview(TreeNode setupTn, TreeNode setupSspTn, TreeNode sspGroupsConfigsTn, final Customer customer) {
        setupTn.setExpanded(true);
        setupSspTn.setExpanded(true);
        sspGroupsConfigsTn.setExpanded(true);

        for (final SspGroupConfiguration config : sspGroupConfigurationDAO.list(customer.getCustomerId())) {
            new DefaultTreeNode("node_type_setup_ssp_configuration", config, sspGroupsConfigsTn);
        }
    }

    // Asks the DAO which of central's names exist locally, separately for each template type. A
    // post-install template is conflicted only by a post-install name, and a terms-of-use template
    // only by a terms-of-use name. Templates of any other type stay plain. Example: central has
    // the terms-of-use name Rules, so a local post-install template Rules stays plain while a
    // local terms-of-use template RULES is conflicted.
    void addSspTextTemplatesForImportPreview(final Customer customer, final CentralExportImportPreviewResultJSON resultJSON, TreeNode sspTextTemplatesTn) {
        final List<String> namesForPostInstall = resultJSON.getSspTextTemplatePostInstallNames();
        final List<String> namesForTermsOfUse = resultJSON.getSspTextTemplateTermsOfUseNames();
        final List<String> nameCheckResultPostInstall = sspTextTemplateDAO.listNameByCustomerIdAndInNamesAndType(customer.getCustomerId(), namesForPostInstall, SspTextTemplateType.POST_INSTALL_TEXT);
        final List<String> nameCheckResultTermsOfUse = sspTextTemplateDAO.listNameByCustomerIdAndInNamesAndType(customer.getCustomerId(), namesForTermsOfUse, SspTextTemplateType.TERMS_OF_USE);
        for (final SspTextTemplate textTemplate : sspTextTemplateDAO.list(customer.getCustomerId())) {
            String nodeType = "node_type_setup_ssp_text_template";
            if (SspTextTemplateType.POST_INSTALL_TEXT.equals(textTemplate.getSspTextTemplateType())) {
                Optional<String> conflicted = nameCheckResultPostInstall.stream()
                        .filter(name -> name.equalsIgnoreCase(textTemplate.getName()))
                        .findFirst();
                if (conflicted.isPresent()) {
                    sspTextTemplatesTn.setExpanded(true);
                    nodeType = "node_type_setup_ssp_text_template_conflicted";
                }
            } else if (SspTextTemplateType.TERMS_OF_USE.equals(textTemplate.getSspTextTemplateType())) {
                Optional<String> conflicted = nameCheckResultTermsOfUse.stream()
                        .filter(name -> name.equalsIgnoreCase(textTemplate.getName()))
                        .findFirst();
                if (conflicted.isPresent()) {
                    sspTextTemplatesTn.setExpanded(true);
                    nodeType = "node_type_setup_ssp_text_template_conflicted";
                }
            }
            new DefaultTreeNode(nodeType, textTemplate, sspTextTemplatesTn);
        }
    }

    // Sorts each profile visible to the customer, MTA-owned ones included, with a fixed
    // precedence: duplicate name, unassigned app group reference, duplicate profile identifier,
    // then MTA ownership as conflicted. Only the first matching check sets the type. Every lookup
    // query runs before the empty check, but the platform node is added only when profiles exist.
    // Only the iOS, macOS and Android DAOs are cast to read identifiers. Other types keep an empty
    // list, so their identifier check is always false.
    void addProfileSubTreeForMigrationPreview(final Long customerId, final TreeNode parent, final String mtaCustomerName,
                                                      final AbstractProfileDAO<?> dao, final String osLevelNodeName, final ManagedObjectType managedObjectType) {
        // Get profiles
        final List<ObjectIdNameCustomerIdDTO> customerProfiles = dao.listIdNameCustomerIdByAssignedCustomer(customerId);

        // Ids of all profiles
        final List<Long> profileIdsToCheckForAssignment = customerProfiles.stream()
                .map(ObjectIdNameCustomerIdDTO::getObjectId)
                .collect(Collectors.toList());

        // Ids of all profiles that are assigned to MTA
        final List<Long> profileIdsAssignedFromSuperAdmin = customerProfiles.stream()
                .filter(dto -> Customer.MTA_CUSTOMER_ID.equals(dto.getCustomerId()))
                .map(ObjectIdNameCustomerIdDTO::getObjectId)
                .collect(Collectors.toList());

        // Profiles referencing super admin app groups that are not assigned to this customer
        final List<ObjectIdNameDTO> profileIdAndAppGroupNameHavingRefToAppGroupNotAssignedToThisCustomer = dao.listProfileIdAndAppGroupNameByManagedObjectPropertyJoinAppReputationWhereAppReputationIsMtaObjectAndNotAssigned(customerId, profileIdsToCheckForAssignment);
        final List<Long> profileIdHavingRefToAppGroupNotAssignedToThisCustomer = profileIdAndAppGroupNameHavingRefToAppGroupNotAssignedToThisCustomer.stream()
                .map(ObjectIdNameDTO::getObjectId)
                .collect(Collectors.toList());

        // Profile identifiers, only for iOS, macOS and Android
        List<ObjectIdNameDTO> profileIdAndIdentifier = Collections.emptyList();
        if (ManagedObjectType.iosProfile.equals(managedObjectType)) {
            profileIdAndIdentifier = ((IosProfileDAO) dao).listIdProfileIdentifierByAssignedCustomer(customerId);
        } else if (ManagedObjectType.macosPolicy.equals(managedObjectType)) {
            profileIdAndIdentifier = ((MacOsPolicyDAO) dao).listIdProfileIdentifierByAssignedCustomer(customerId);
        } else if (ManagedObjectType.androidProfile.equals(managedObjectType)) {
            profileIdAndIdentifier = ((AndroidProfileDAO) dao).listIdProfileIdentifierByAssignedCustomer(customerId);
        }

        if (!CollectionUtils.isEmpty(customerProfiles)) {
            final TreeNode profilesOsTn = new DefaultTreeNode("node_type_os_profile", osLevelNodeName, parent);
            // Runs before the checks and gives MTA entries whose names clash a suffix in their
            // DTO. hasDuplicatedNames skips MTA-owned entries anyway, so only clashes between the
            // customer's own profiles become errors.
            addSuffixForDuplicate(customerProfiles, mtaCustomerName);
            for (final ObjectIdNameCustomerIdDTO profileDTO : customerProfiles) {
                String nodeType = "node_type_profile";
                Long currentProfileId = profileDTO.getObjectId();

                String currentIdentifier ="";
                String appGroupNamesNotAssigned ="";

                // Empty when the platform has no identifier list or this profile has no identifier
                // there.
                Optional<String> currentIdentifierOpt =
                        profileIdAndIdentifier.stream()
                        .filter(idIdent -> idIdent.getObjectId().equals(profileDTO.getObjectId()))
                        .map(ObjectIdNameDTO::getObjectName)
                        .findFirst();

                if (hasDuplicatedNames(profileDTO, customerProfiles)) {
                    parent.setExpanded(true);
                    profilesOsTn.setExpanded(true);
                    // Duplicate names take precedence over all other checks
                    nodeType = "node_type_duplicated_error";
                } else if (profileIdHavingRefToAppGroupNotAssignedToThisCustomer.contains(currentProfileId)) {
                    parent.setExpanded(true);
                    profilesOsTn.setExpanded(true);
                    nodeType = "node_type_profile_unassigned_appgroups_error";
                    // The tooltip lists this profile's sanitised app group names, each once.
                    // Groups A, A and B give - A<br>- B.
                    appGroupNamesNotAssigned = profileIdAndAppGroupNameHavingRefToAppGroupNotAssignedToThisCustomer.stream()
                       .filter(notAssigned -> notAssigned.getObjectId().equals(currentProfileId))
                       .map(ObjectIdNameDTO::getObjectName)
                       .map(AdditionalStringUtils.STRICT_POLICY::sanitize)
                       .map(appGroupName -> "- "+appGroupName)
                       .distinct()
                       .collect(Collectors.joining("<br>"));
                } else if (isIdentifierDuplicate(currentIdentifierOpt, profileIdAndIdentifier, currentProfileId)) {
                    // Only this branch puts the identifier into the tree model. The other types
                    // keep the empty string.
                    currentIdentifier = currentIdentifierOpt.get();
                    parent.setExpanded(true);
                    profilesOsTn.setExpanded(true);
                    nodeType = "node_type_profile_duplicated_id_conflicted";
                } else if (profileIdsAssignedFromSuperAdmin.contains(currentProfileId)) {
                    parent.setExpanded(true);
                    profilesOsTn.setExpanded(true);
                    nodeType = "node_type_profile_conflicted";
                }
                // The name passed here may already carry the MTA suffix added by
                // addSuffixForDuplicate.
                new DefaultTreeNode(nodeType, new CentralExportProfileTreeModel(profileDTO.getObjectId(), profileDTO.getObjectName(), managedObjectType, currentIdentifier, appGroupNamesNotAssigned), profilesOsTn);
            }
        }
    }

    // True when a profile with another id has exactly the same identifier. Unlike names, this
    // comparison is case-sensitive. Example: profiles 1 and 2 both with id.a are duplicates of
    // each other, but id.a and ID.A are not. Without an identifier for the current profile the
    // answer is false.
    boolean isIdentifierDuplicate(
                    final Optional<String> currentIdentifierOpt, 
                    final List<ObjectIdNameDTO> profileIdAndIdentifier, 
                    final Long currentProfileId) {
        
        if (currentIdentifierOpt.isPresent()) {

            Optional<String> hasDuplicateIdentifier =  profileIdAndIdentifier.stream()
                        .filter(idIdent -> !idIdent.getObjectId().equals(currentProfileId))
                        .filter(idIdent -> idIdent.getObjectName().equals(currentIdentifierOpt.get()))
                        .map(ObjectIdNameDTO::getObjectName)
                        .findFirst();

            return hasDuplicateIdentifier.isPresent();
        } else {
            return false;
        }
    }

    // Sorts apps of the given types with this precedence: a duplicate name within the same app
    // type, then MTA ownership as node_type_app_file_conflicted, then the
    // CentralExportNeedsCopyOfBinaryFromSuperadmin property as
    // node_type_app_file_needs_copy_from_superadmin, which treeContainsNodeWithNeedsMtaCopyType
    // looks for. The property list is loaded for the whole customer, not per type, and only its
    // ids are used.
    void addAppSubTreeForMigrationPreview(final Long customerId, final TreeNode appTn,
            final String mtaCustomerName, final String osLevelNodeName, List<AppType> appTypes) {

        final List<AppIdNameCustomerIdTypeDTO> apps = appDAO.listIdNameCustomerIdByAssignedCustomerAndAppTypes(customerId,
                appTypes);
        final List<Long> appIdsAssignedFromSuperAdmin = apps.stream()
                .filter(dto -> Customer.MTA_CUSTOMER_ID.equals(dto.getCustomerId()))
                .map(AppIdNameCustomerIdTypeDTO::getObjectId).collect(Collectors.toList());

        final List<ManagedObjectProperty> propertiesNeedsCopy = appDAO
                .listPropByCustomerIdAndManagedObjectPropertyKey(customerId,
                        "CentralExportNeedsCopyOfBinaryFromSuperadmin");
        // Each property's composite id gives the id of the managed object that the property
        // belongs to.
        final List<Long> appIdsNeedsCopy = propertiesNeedsCopy.stream()
                .map(p -> p.getId().getManagedObjectId()).collect(Collectors.toList());

        if (!CollectionUtils.isEmpty(apps)) {
            final TreeNode appsOsTn = new DefaultTreeNode("node_type_os_app", osLevelNodeName, appTn);
            addSuffixForDuplicate(apps, mtaCustomerName);
            for (final AppIdNameCustomerIdTypeDTO dto : apps) {
                String type = "node_type_app";
                if (hasAppDuplicatedNames(dto, apps)) {
                    // Duplicate names take precedence over all other checks
                    appTn.setExpanded(true);
                    appsOsTn.setExpanded(true);
                    type = "node_type_duplicated_error";
                } else if (appIdsAssignedFromSuperAdmin.contains(dto.getObjectId())) {
                    appTn.setExpanded(true);
                    appsOsTn.setExpanded(true);
                    type = "node_type_app_file_conflicted";
                } else if (appIdsNeedsCopy.contains(dto.getObjectId())) {
                    appTn.setExpanded(true);
                    appsOsTn.setExpanded(true);
                    type = "node_type_app_file_needs_copy_from_superadmin";
                }
                new DefaultTreeNode(type, new CentralExportAppTreeModel(dto.getObjectId(), dto.getObjectName()),
                        appsOsTn);
            }
        }
    }

    // The device groups root is added only when groups exist. A group with auto enrollment enabled
    // becomes node_type_device_group_error and expands the root, while the others stay plain.
    void addDeviceGroupsForMigrationPreview(Long currentCustomerId, TreeNode rootTn) {
        List<ObjectIdNameDTO> deviceGroupIdNames = deviceGroupDAO.listIdNameByCustomerId(currentCustomerId);
        List<Long> deviceGroupIdsWithAutoEnrollmentEnabled = deviceGroupDAO.listDeviceGroupIdsByCustomerIdAndAutoEnrollmentEnabled(currentCustomerId, true);

        if (!deviceGroupIdNames.isEmpty()) {
            TreeNode deviceGroupTn = new DefaultTreeNode("node_type_root_device_group", MSG_MENU_DEVICE_GROUPS, rootTn);
            for (ObjectIdNameDTO idAndName : deviceGroupIdNames) {
                String type = "node_type_device_group";
                if (deviceGroupIdsWithAutoEnrollmentEnabled.contains(idAndName.getObjectId())) {
                    deviceGroupTn.setExpanded(true);
                    type = "node_type_device_group_error";
                }
                new DefaultTreeNode(type, new CentralExportComplianceTreeModel(idAndName.getObjectId(), idAndName.getObjectName()), deviceGroupTn);
            }
        }
    }

    // Uses the same precedence scheme as profiles for the task bundles of one platform: duplicate
    // name, reference to a profile not assigned to the customer with the profile names as tooltip,
    // then MTA ownership. The platform node is added only when task bundles exist.
    @SuppressWarnings("squid:S3824")
    void addTaskbundleSubTreeForMigrationPreview(final Long customerId, final TreeNode parent, final String mtaCustomerName,
                                                         final String osLevelNodeName, final OsPlatform os) {

        // Get all taskbundles
        final List<ObjectIdNameCustomerIdDTO> taskBundleIdNameCustomerId = taskBundleDAO.listIdNameCustomerIdByAssignedCustomerAndOsPlatform(customerId, os);

        // Get ids of all taskbundles
        List<Long> taskBundleIds = taskBundleIdNameCustomerId.stream()
                .map(ObjectIdNameCustomerIdDTO::getObjectId)
                .collect(Collectors.toList());

        // Get taskbundle ids and names of referenced profiles that are not assigned to this customer
        List<ObjectIdNameDTO> taskBundleIdsAndProfileNameHavingRefToProfileAndProfileNotAssignedToThisCustomer =
                taskBundleDAO.listTaskBundleIdAndProfileNameByTaskBundleTaskWhereTaskBundleIsMtaObjectAndNotReferencedProfileAssigned(customerId,
                        os, taskBundleIds);

        // Get ids of taskbundles that reference a profile that is not assigned to this customer
        List<Long> taskBundleIdsHavingRefToProfileAndProfileNotAssignedToThisCustomer = taskBundleIdsAndProfileNameHavingRefToProfileAndProfileNotAssignedToThisCustomer.stream()
                .map(ObjectIdNameDTO::getObjectId)
                .collect(Collectors.toList());

        // Get ids of taskbundles that belong to the super admin
        final List<Long> taskbundleIdsAssignedFromSuperAdmin = taskBundleIdNameCustomerId.stream()
                .filter(dto -> Customer.MTA_CUSTOMER_ID.equals(dto.getCustomerId()))
                .map(ObjectIdNameCustomerIdDTO::getObjectId)
                .collect(Collectors.toList());

        if (!CollectionUtils.isEmpty(taskBundleIdNameCustomerId)) {
            final TreeNode appGroupOsTn = new DefaultTreeNode("node_type_os_taskbundle", osLevelNodeName, parent);
            addSuffixForDuplicate(taskBundleIdNameCustomerId, mtaCustomerName);
            for (final ObjectIdNameCustomerIdDTO idAndName : taskBundleIdNameCustomerId) {
                final Long taskBundleIdId = idAndName.getObjectId();
                String profileNamesNotAssigned ="";
                String type = "node_type_taskbundle";
                if (hasDuplicatedNames(idAndName, taskBundleIdNameCustomerId)) {
                    // Duplicate names take precedence over all other checks
                    parent.setExpanded(true);
                    appGroupOsTn.setExpanded(true);
                    type = "node_type_duplicated_error";
                } else if (taskBundleIdsHavingRefToProfileAndProfileNotAssignedToThisCustomer.contains(taskBundleIdId)) {
                    parent.setExpanded(true);
                    appGroupOsTn.setExpanded(true);
                    type = "node_type_taskbundle_unassigned_profiles_error";
                    // Tooltip built as for profiles: the distinct sanitised names joined with
                    // <br>.
                    profileNamesNotAssigned = taskBundleIdsAndProfileNameHavingRefToProfileAndProfileNotAssignedToThisCustomer.stream()
                        .filter(array -> array.getObjectId().equals(taskBundleIdId))
                        .map(ObjectIdNameDTO::getObjectName)
                        .map(AdditionalStringUtils.STRICT_POLICY::sanitize)
                        .map(profileName -> "- " + profileName)
                        .distinct()
                        .collect(Collectors.joining("<br>"));
                } else if (taskbundleIdsAssignedFromSuperAdmin.contains(taskBundleIdId)) {
                    parent.setExpanded(true);
                    appGroupOsTn.setExpanded(true);
                    type = "node_type_taskbundle_conflicted";
                }
                new DefaultTreeNode(type, new CentralExportTaskbundleTreeModel(idAndName.getObjectId(),
                        idAndName.getObjectName(), profileNamesNotAssigned), appGroupOsTn);
            }
        }
    }

    // Only two checks apply here: a duplicate name among the customer's own groups, then MTA
    // ownership.
    void addAppGroupSubTreeForMigrationPreview(final Long customerId, final TreeNode parent, final String mtaCustomerName,
                                                         final String osLevelNodeName, final OsPlatform os) {

        final List<ObjectIdNameCustomerIdDTO> appGroups = appReputationDAO.listIdNameCustomerIdByAssignedCustomerAndOsPlatform(customerId, os);
        final List<Long> appGroupIdsAssignedFromSuperAdmin = appGroups.stream()
                .filter(dto -> Customer.MTA_CUSTOMER_ID.equals(dto.getCustomerId()))
                .map(ObjectIdNameCustomerIdDTO::getObjectId)
                .collect(Collectors.toList());

        if (!CollectionUtils.isEmpty(appGroups)) {
            final TreeNode appGroupOsTn = new DefaultTreeNode("node_type_os_app_group", osLevelNodeName, parent);
            addSuffixForDuplicate(appGroups, mtaCustomerName);
            for (final ObjectIdNameCustomerIdDTO idAndName : appGroups) {
                String type = "node_type_app_group";
                if (hasDuplicatedNames(idAndName, appGroups)) {
                    // Duplicate names take precedence over all other checks
                    parent.setExpanded(true);
                    appGroupOsTn.setExpanded(true);
                    type = "node_type_duplicated_error";
                } else if (appGroupIdsAssignedFromSuperAdmin.contains(idAndName.getObjectId())) {
                    parent.setExpanded(true);
                    appGroupOsTn.setExpanded(true);
                    type = "node_type_app_group_conflicted";
                }
                new DefaultTreeNode(type, new CentralExportAppGroupTreeModel(idAndName.getObjectId(), idAndName.getObjectName()), appGroupOsTn);
            }
        }
    }

    // Any stored auto enrollment setting blocks the move. The root, setup and Android nodes are
    // expanded, and one error node is added per setting, its type chosen by the setting's type.
    // Types other than the three named ones, and a null type, get the unknown error node.
    void addAndroidAutoEnrollmentSettings(final Customer customer, final TreeNode parent, final TreeNode setupTn, final TreeNode setupAndroidTn) {
        final List<AndroidAutoEnrollmentSettings> androidAutoEnrollmentSettings = androidAutoEnrollmentSettingsDao.listByCustomer(customer);
        if (CollectionUtils.isNotEmpty(androidAutoEnrollmentSettings)) {
            parent.setExpanded(true);
            setupTn.setExpanded(true);
            setupAndroidTn.setExpanded(true);
            for (final AndroidAutoEnrollmentSettings setting : androidAutoEnrollmentSettings) {
                if (AndroidAutoEnrollmentType.KNOX_MOBILE_ENROLLMENT.equals(setting.getType())) {
                    createNodeEntry("node_type_setup_android_android_autoenrollment_kme_active_error", "central_export_error_android_autoenrollment_kme_active", setupAndroidTn);
                } else if (AndroidAutoEnrollmentType.ZERO_TOUCH.equals(setting.getType())) {
                    createNodeEntry("node_type_setup_android_android_autoenrollment_zt_active_error", "central_export_error_android_autoenrollment_zt_active", setupAndroidTn);
                } else if (AndroidAutoEnrollmentType.QR_CODE.equals(setting.getType())) {
                    createNodeEntry("node_type_setup_android_android_autoenrollment_qrcode_active_error", "central_export_error_android_autoenrollment_qrcode_active", setupAndroidTn);
                } else {
                    createNodeEntry("node_type_setup_android_android_autoenrollment_unknown_active_error", "central_export_error_android_autoenrollment_unkown_active", setupAndroidTn);
                }
            }
        }
    }

    // Runs only for customers with AFW configured. In export mode the central id is the empty
    // string, so the first branch is skipped. In import mode a non-empty central enterprise id
    // that differs from the local one is an error. Otherwise the node is plain only when both the
    // last approved-app sync and the last store update lie far enough back according to AFWUtils.
    // If either is recent, the error node reports an active sync.
    void addAndroidEnterpriseTreeNode(final Customer customer, final TreeNode parent, final TreeNode setupTn,
                                      final TreeNode setupAndroidTn, CentralExportImportPreviewResultJSON resultJson) {
        if (CustomerUtils.isAfwConfigured(customer)) {
            final String afwEnterpriseId = customer.getPropertyValue("android.afw.enterpriseId");
            final String centralAfwEnterpriseId = resultJson != null ? resultJson.getAfwEnterpriseId() : "";

            if (StringUtils.isNotEmpty(centralAfwEnterpriseId) && !centralAfwEnterpriseId.equals(afwEnterpriseId)) {
                parent.setExpanded(true);
                setupTn.setExpanded(true);
                setupAndroidTn.setExpanded(true);
                createNodeEntry("node_type_setup_android_android_enterprise_central_customer_already_configured_error", "central_export_error_afw_central_account_already_afw_configured", setupAndroidTn);
            } else if (AFWUtils.isLastApprovedAppSyncLongEnoughAgo(customer) && AFWUtils.isLastUpdatePlayStoreLongEnoughAgo(customer)) {
                createNodeEntry("node_type_setup_android_android_enterprise", "user_settings_android_afw_caption", setupAndroidTn);
            } else {
                parent.setExpanded(true);
                setupTn.setExpanded(true);
                setupAndroidTn.setExpanded(true);
                createNodeEntry("node_type_setup_android_android_enterprise_playstore_sync_active_error", "central_export_error_afw_playstoreSyncActive", setupAndroidTn);
            }
        }
    }

    // An informational node, not an error. It is added, and its parents expanded, when the server
    // URL property is non-blank.
    void addScepTreeNode(final Customer customer, final TreeNode parent, final TreeNode setupTn) {
        if (StringUtils.isNotBlank(customer.getPropertyValue("scep.serverURL"))) {
            createNodeEntry("node_type_setup_dalvavio_scep", "user_settings_systemSetup_tab_scep", parent);
            parent.setExpanded(true);
            setupTn.setExpanded(true);
        }
    }

    // Same rule as the SCEP node, keyed on the sgn.serverUrl property.
    void addSgnTreeNode(final Customer customer, final TreeNode parent, final TreeNode setupTn) {
        if (StringUtils.isNotBlank(customer.getPropertyValue("sgn.serverUrl"))) {
            createNodeEntry("node_type_setup_dalvavio_sgn", "user_settings_systemSetup_tab_sgn", parent);
            parent.setExpanded(true);
            setupTn.setExpanded(true);
        }
    }

    // A blank value and the value none both count as not configured. Any other value adds the
    // node.
    void addNacTreeNode(final Customer customer, final TreeNode parent, final TreeNode setupTn) {
        if (StringUtils.isNotBlank(customer.getPropertyValue("nac.type"))
                && !"none".equals(customer.getPropertyValue("nac.type"))) {
            createNodeEntry("node_type_setup_dalvavio_nac", "user_settings_systemSetup_tab_nacSetup", parent);
            parent.setExpanded(true);
            setupTn.setExpanded(true);
        }
    }

    // Same rule as the SCEP node, keyed on the duo.scep.serverURL property.
    void addDuoScepTreeNode(final Customer customer, final TreeNode parent, final TreeNode setupTn) {
        if (StringUtils.isNotBlank(customer.getPropertyValue("duo.scep.serverURL"))) {
            createNodeEntry("node_type_setup_dalvavio_duo_scep", "user_settings_systemSetup_tab_duo", parent);
            parent.setExpanded(true);
            setupTn.setExpanded(true);
        }
    }

    // Adds one error node per stored configuration. The Chrome security third-party type goes
    // under the Chrome group and every other type under the system group, with only the group
    // actually used being expanded.
    void addThirdPartyEmmEnrollmentTreeNode(final Customer customer, final TreeNode parent, final TreeNode setupTn, final TreeNode setupSystemSettingTn, final TreeNode setupChromeSettingsTn) {
        final List<ThirdPartyEnrollmentConfiguration> thirdPartyEnrollmentConfigurations = thirdPartyEnrollmentConfigurationDAO.list(customer.getCustomerId());
        if (CollectionUtils.isNotEmpty(thirdPartyEnrollmentConfigurations)) {
            parent.setExpanded(true);
            setupTn.setExpanded(true);
            for (final ThirdPartyEnrollmentConfiguration thirdPartyEnrollmentConfiguration : thirdPartyEnrollmentConfigurations) {
                if (ThirdPartyType.GSUITE_CHROME_SECURITY.equals(thirdPartyEnrollmentConfiguration.getThirdPartyType())) {
                    setupChromeSettingsTn.setExpanded(true);
                    createNodeEntry("node_type_setup_chrome_gsuite_error", "user_settings_chrome_gsuite_third_party", setupChromeSettingsTn);
                } else {
                    setupSystemSettingTn.setExpanded(true);
                    createNodeEntry("node_type_setup_dalvavio_3rd_party_emm_error", "user_settings_systemSetup_tab_thirdPartyEmm", setupSystemSettingTn);
                }
            }
        }
    }

    // Adds an AFW root with empty-string data only when approved apps exist. Each app becomes a
    // model with its managed object id and name, without any checks.
    void addApprovedAfwAppsForMigrationPreview(final Long customerId, final TreeNode parent) {
        List<ApprovedAfwApp> afwApps = approvedAfwAppDAO.listByCustomer(customerId);
        if (CollectionUtils.isNotEmpty(afwApps)) {
            DefaultTreeNode afwAppTreeNode = new DefaultTreeNode("node_type_root_afw_app", "", parent);

            afwApps.forEach(app -> {
                createNodeEntry("node_type_afw_app", new CentralExportApprovedAfwAppTreeModel(app.getManagedObjectId(), app.getName()), afwAppTreeNode);
            });
        }
    }

    // The DefaultTreeNode constructor with a parent adds the new node to that parent's children,
    // so the result needs no variable.
    void createNodeEntry(final String type, final Object data, final TreeNode parent) {
        new DefaultTreeNode(type, data, parent);
    }

    // Changes the DTOs in place. Each MTA-owned entry whose name equals, ignoring case, that of an
    // entry with another id gets appendSuperAdminSuffix with the MTA customer's name, and entries
    // not owned by MTA never change. Example: a customer profile VPN and an MTA profile vpn leave
    // only the MTA one suffixed. Entries change during the loop, so later comparisons see names
    // already suffixed.
    void addSuffixForDuplicate(final List<? extends ObjectIdNameCustomerIdDTO> objectIdsNamesCustomerIds, final String mtaCustomerName) {
        for (final ObjectIdNameCustomerIdDTO dto : objectIdsNamesCustomerIds) {
            boolean mtaHasNameConflict = objectIdsNamesCustomerIds.stream()
                    .anyMatch(iN -> !iN.getObjectId().equals(dto.getObjectId()) && iN.getObjectName().equalsIgnoreCase(dto.getObjectName()));

            if (mtaHasNameConflict && Customer.MTA_CUSTOMER_ID.equals(dto.getCustomerId())) {
                dto.appendSuperAdminSuffix(mtaCustomerName);
            }
        }
    }

    // True when an entry with another id has the same name, ignoring case, and neither entry is
    // owned by the MTA customer. Example: ids 1 and 2 named Wifi and WIFI, both owned by customer
    // 5, are duplicates of each other. If id 2 belonged to MTA, neither would count. Each call
    // scans the whole list, so checking every entry is quadratic.
    boolean hasDuplicatedNames(final ObjectIdNameCustomerIdDTO currentIdAndName, final List<ObjectIdNameCustomerIdDTO> objectIdsNamesCustomerIds) {
        for (final ObjectIdNameCustomerIdDTO dto : objectIdsNamesCustomerIds) {
            Long currentObjectId = currentIdAndName.getObjectId();
            Long otherObjectId = dto.getObjectId();
            String currentName = currentIdAndName.getObjectName();
            String otherObjectName = dto.getObjectName();
            Long currentCustomerId = currentIdAndName.getCustomerId();
            Long otherCustomerId = dto.getCustomerId();

            if (!currentObjectId.equals(otherObjectId) &&
                    currentName.equalsIgnoreCase(otherObjectName) &&
                        !Customer.MTA_CUSTOMER_ID.equals(currentCustomerId) &&
                            !Customer.MTA_CUSTOMER_ID.equals(otherCustomerId)) {
                return true;
            }
        }

        return false;
    }

    // Same rule as hasDuplicatedNames, plus the app types must be equal, so two apps of different
    // AppType may share a name.
    boolean hasAppDuplicatedNames(final AppIdNameCustomerIdTypeDTO currentIdAndName, final List<AppIdNameCustomerIdTypeDTO> objectIdsNamesCustomerIds) {
        for (final AppIdNameCustomerIdTypeDTO dto : objectIdsNamesCustomerIds) {
            Long currentObjectId = currentIdAndName.getObjectId();
            Long otherObjectId = dto.getObjectId();
            String currentName = currentIdAndName.getObjectName();
            String otherObjectName = dto.getObjectName();
            Long currentCustomerId = currentIdAndName.getCustomerId();
            Long otherCustomerId = dto.getCustomerId();
            AppType currentAppType = currentIdAndName.getAppType();
            AppType otherAppType = dto.getAppType();

            if (!currentObjectId.equals(otherObjectId) &&
                    currentName.equalsIgnoreCase(otherObjectName) &&
                    !Customer.MTA_CUSTOMER_ID.equals(currentCustomerId) &&
                    !Customer.MTA_CUSTOMER_ID.equals(otherCustomerId) &&
                    currentAppType.equals(otherAppType)) {
                return true;
            }
        }

        return false;
    }

    // Looks up the export record by the session's current customer id.
    public Optional<CentralExport> getExportForCurrentCustomer() {
        return centralExportDAO.getByCustomerId(sessionInformation.getCurrentCustomerId());
    }

    // Persists or merges the record and records the logged-in customer name with the change.
    // Optional.of throws NullPointerException on a null DAO result, so the returned Optional is
    // never empty.
    public Optional<CentralExport> saveExport(CentralExport export) {
        return Optional.of(centralExportDAO.persistOrMerge(export, sessionInformation.getLoggedInCustomerName()));
    }

    // Starts the migration for the current customer. Any exception is logged and swallowed, so
    // callers get no signal that the start failed.
    public void doExport() {
        try {
            exportService.startMigration(sessionInformation.getCurrentCustomerId());
        } catch (Exception e) {
            LOGGER.error("Asynchronous call failed", e);
            LOGGER.debug(e);
        }
    }

    /**
     * Copies objects from super admin that need exporting to the central system
     *
     * @throws Exception if there is a problem with copying of the Objects
     */
    public void copyObjectsFromSuperAdmin() throws Exception {
        // Logs and then rethrows, so the caller still sees the failure.
        try {
            exportService.copyObjectsFromSuperAdmin(sessionInformation.getCurrentCustomerId());
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            LOGGER.debug(e);
            throw e;
        }
    }

    // The device groups root is always added. The DAO returns which of central's names exist
    // locally, and each local group whose name matches one of them, ignoring case, is conflicted
    // and expands the root.
    void addDeviceGroupsForImportPreview(TreeNode rootTn, Long customerId, List<String> centralDeviceGroupNames) {
        final TreeNode deviceGroupsTn = new DefaultTreeNode("node_type_root_device_group", MSG_MENU_DEVICE_GROUPS, rootTn);

        final List<String> nameCheckResult = deviceGroupDAO.listNameByCustomerAndDeviceGroupNames(customerId, centralDeviceGroupNames);
        final List<DeviceGroup> deviceGroups = deviceGroupDAO.list(customerId);

        for (final DeviceGroup deviceGroup : deviceGroups) {
            String type = "node_type_device_group";

            Optional<String> resultByName = nameCheckResult.stream()
                    .filter(name -> name.equalsIgnoreCase(deviceGroup.getName()))
                    .findFirst();

            boolean isDuplicate = resultByName.isPresent();
            if (isDuplicate) {
                type = "node_type_device_group_conflicted";
                deviceGroupsTn.setExpanded(true);
            }

            new DefaultTreeNode(type, deviceGroup, deviceGroupsTn);
        }
    }

    // The compliance root is added only when sets exist, and each set becomes a plain id-and-name
    // node without checks.
    void addComplianceTreeItemsForMigrationPreview(Long customerId, TreeNode rootTn) {
        List<ObjectIdNameDTO> complianceSets = complianceCriteriaSetDAO.listIdNameByCustomerId(customerId);
        if (!complianceSets.isEmpty()) {
            TreeNode complianceTn = new DefaultTreeNode("node_type_root_compliance", MSG_MENU_COMPLIANCE, rootTn);
            for (ObjectIdNameDTO complianceSetDTO : complianceSets) {
                new DefaultTreeNode("node_type_compliance", new CentralExportComplianceTreeModel(complianceSetDTO.getObjectId(), complianceSetDTO.getObjectName()), complianceTn);
            }
        }
    }

    // The name-only variant, used for Android, Windows desktop and Chrome profiles. The DAO
    // receives central's profile names and returns the matches, and this query runs only when
    // local profiles exist.
    void addProfilesForImportPreview(Long customerId, TreeNode profilesTn, String osNodeNameMsg, AbstractProfileDAO<?> dao, final List<String> centralProfileNames) {
        final List<? extends ManagedObject> profiles = dao.listByCustomerId(customerId);

        if (!profiles.isEmpty()) {
            final List<NameCheckDTO> nameCheckResult = dao.listNameAndCustomerIdByAssignedCustomerAndProfileNames(customerId, centralProfileNames);

            final TreeNode profilesOsTn = new DefaultTreeNode("node_type_os_profile", osNodeNameMsg, profilesTn);

            for (ManagedObject profile : profiles) {
                String type = "node_type_profile";

                Optional<NameCheckDTO> resultByName = nameCheckResult.stream()
                        .filter(cr -> cr.getName().equalsIgnoreCase(profile.getName()))
                        .findFirst();

                boolean isDuplicate = resultByName.isPresent();
                if (isDuplicate) {
                    profilesTn.setExpanded(true);
                    type = "node_type_profile_conflicted";
                    profilesOsTn.setExpanded(true);
                }

                new DefaultTreeNode(type, profile, profilesOsTn);
            }
        }
    }

    /**
     * Determines if the passed in treeNodes contain any node with a type attribute containing _error as a substring.
     * This can be used to determine if a node that may occur anywhere on the tree is indicating an error.
     * 
     * @param treeNodes to be checked for error style nodes
     * @return the first type attribute of the nodes containing "_error" as a substring. Null if no node found.
     */
    public String treeContainsNodeWithErrorType(List<TreeNode> treeNodes) {
        return treeContainsNodeOfType(treeNodes, "_error");
    }

    /**
     * Determines if the passed in treeNodes contain any node with a type attribute containing _conflicted as a
     * substring. This can be used to determine if a node that may occur anywhere on the tree is indicating a conflict
     * style node.
     * 
     * @param treeNodes to be checked for conflict style nodes
     * @return the first type attribute of the nodes containing "_conflicted" as a substring. Null if no node found.
     */
    public String treeContainsNodeWithConflictedType(List<TreeNode> treeNodes) {
        return treeContainsNodeOfType(treeNodes, "_conflicted");
    }

    /**
     * Determines if the passed in treeNodes contain any node with a type attribute containing
     * "_needs_copy_from_superadmin" as a substring. This can be used to determine if a node that may occur anywhere on
     * the tree is indicating a "needs copy from superadmin" style node.
     * 
     * @param treeNodes to be checked for "needs copy from superadmin" style nodes
     * @return the first type attribute of the nodes containing "_needs_copy_from_superadmin" as a substring. Null if no
     *         node found.
     */
    public String treeContainsNodeWithNeedsMtaCopyType(List<TreeNode> treeNodes) {
        return treeContainsNodeOfType(treeNodes, "_needs_copy_from_superadmin");
    }

    /**
     * Determines if the passed in treeNodes contain any node with a type attribute containing a substring.
     * This can be used to determine if a node that may occur anywhere on the tree is indicating e.g. an error or
     * conflict style node.
     * 
     * @param treeNodes to be checked for error style nodes
     * @return the first type attribute of the nodes containing the given substring. Null if no node found.
     */
    private String treeContainsNodeOfType(List<TreeNode> treeNodes, String type) {
        String errorType = null;
        // A null list gives null, which also ends the recursion for a branch without a child list.
        if (treeNodes == null) {
            return null;
        }
        // Within one list, a node whose own type matches is returned at once. Children are
        // searched only while nothing has been found yet, and a hit from a subtree is held until
        // the loop ends. An empty list returns null.
        for (final TreeNode node : treeNodes) {
            if (node.getType().contains(type)) {
                return node.getType();
            }
            if (errorType == null) {
                errorType = treeContainsNodeOfType(node.getChildren(), type);
            }
        }
        return errorType;
    }

    /**
     * Creates a JWT exchange file including the necessary data to be imported by central from the current customer.
     *
     * @return a byte array representing JWT
     */
    public byte[] createTargetExchangeFile() throws OperationFailedException {
        // Refuses to run outside the central backend. This IllegalStateException is thrown before
        // the try, so it is not wrapped.
        if(!systemProperties.isCentralBackend()) {
            throw new IllegalStateException("Only allowed in Central");
        }

        char[] pwd = null;
        try {
            Customer customer = customerDAO.getById(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);
            // The migration id is created once and stored as the centralexport.migrationflag
            // property, so later calls reuse the same id. The saved customer replaces the local
            // reference.
            String uuid = customer.getPropertyValue("centralexport.migrationflag");
            if (StringUtils.isBlank(uuid)) {
                uuid = UUID.randomUUID().toString();
                customer.setProperty("centralexport.migrationflag", uuid);
                customer = customerDAO.save(customer, "Migration");
            }

            // Audience: central export endpoint of the client API on the core server
            StringBuilder audienceBuilder = new StringBuilder();
            audienceBuilder.append("https://");
            audienceBuilder.append(mdmSystemConfiguration.getCoreServerFqdn());
            audienceBuilder.append("/client-api");
            audienceBuilder.append("/centralexport");
            audienceBuilder.append("/");

            // The password is kept in a char array and cleared in finally. The key store arrives
            // base64-encoded and is opened with it.
            pwd = mdmSystemConfiguration.getCoreMigrationKeyStorePassword();
            KeyStore keyStore = KeyStoreUtils.openKeystoreB64(mdmSystemConfiguration.getCoreMigrationKeyStore(), pwd);
            JsonWebKeySet jwks = JSONTools.fromJson(mdmSystemConfiguration.getMigrationJwks(), JsonWebKeySet.class);
            // Only the first alias is used, both for the certificate and for the private key.
            final String alias = keyStore.aliases().nextElement();
            X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);

            // The key id comes from the first JWKS key. The issue time is set five minutes before
            // now in UTC, so a receiver whose clock lags by up to that much still sees a past
            // issue time. The token is signed with RS256 using the certificate's public key and
            // the alias's private key, and the compact token is returned as UTF-8 bytes.
            return JWT.create()
                    .withAudience(audienceBuilder.toString())
                    .withIssuer(mdmSystemConfiguration.getCoreServerFqdn())
                    .withKeyId(jwks.getKeys().get(0).getKeyIdentifier())
                    .withIssuedAt(Date.from(ZonedDateTime.now(ZoneId.of("UTC")).minusMinutes(5).toInstant()))
                    .withClaim("centralCustomerId", customer.getPropertyValue("cloud.customer.id"))
                    .withClaim("migrationId", uuid)
                    .withClaim("customerName", customer.getName())
                    .withClaim("customerRegion", systemProperties.getProperty("smc.aws.region"))
                    .withClaim("serverVersion", mdmSystemConfiguration.getSmcVersionMajorMinor())
                    .withClaim("centralAccount", systemProperties.getProperty("smc.central.environment"))
                    .sign(Algorithm.RSA256((RSAPublicKey) cert.getPublicKey(), (RSAPrivateKey) keyStore.getKey(alias, pwd)))
                    .getBytes(StandardCharsets.UTF_8);
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException | UnrecoverableKeyException | IllegalArgumentException | JWTCreationException e) {
            // Key store, I/O and JWT creation failures, and IllegalArgumentException, are wrapped.
            // Other runtime exceptions pass through unchanged.
            throw new OperationFailedException(e);
        } finally {
            CommonUtilities.clearCharArrays(pwd);
        }
    }

    // Builds the prefix, the key and the split token, then the parameters joined by the token,
    // each through String.valueOf, so null becomes the text null. Example: key k with 3 and 10
    // gives TRANSLATE_WITH_PARAMS:k;3;10. With no parameters the result is
    // TRANSLATE_WITH_PARAMS:k; ending in the token.
    @SuppressWarnings("squid:S3457")
    private String createForTranslationWithParam(String msg, Object... params) {
        final StringBuilder result = new StringBuilder(TRANSLATION_WITH_PARAMS_PREFIX);
        result.append(msg);
        result.append(TRANSLATION_WITH_PARAMS_SPLIT_TOKEN);
        String paramsJoined = Arrays.asList(params).stream()
                .map(String::valueOf)
                .collect(Collectors.joining(TRANSLATION_WITH_PARAMS_SPLIT_TOKEN));
        result.append(paramsJoined);
        return result.toString();
    }

    // Passes the finish step to the export service for the current customer. Exceptions propagate
    // to the caller.
    public void finishMigration() throws Exception {
        exportService.finishMigration(sessionInformation.getCurrentCustomerId());
    }

    // Sends central each failed app's CentralExportMigrateBinaryFailedMarker value, and central
    // returns the values it confirms as uploaded. Only those confirmed values go to the export
    // service. A central connection failure throws before the export service is called.
    public void confirmAppsUploadedInCentral(final List<App> failedApps) throws CentralExportHttpClient.CentralConnectionException {
        final List<String> appUUIDs = failedApps.stream()
                    .map(a -> a.getPropertyValue("CentralExportMigrateBinaryFailedMarker"))
                    .collect(Collectors.toList());
        List<String> confirmedUUIDs = centralClient.confirmBinariesUploadedInCentral(
                appUUIDs,
                sessionInformation.getCurrentCustomerId());

        exportService.confirmAppsUploadedInCentral(confirmedUUIDs, sessionInformation.getCurrentCustomerId());
    }

    // Same flow as for apps, using the documents' CentralExportMigrateBinaryFailedMarker values
    // and the export service's document confirmation.
    public void confirmManagedDocumentsUploadedInCentral(final List<ManagedDocument> failedDocuments) throws CentralExportHttpClient.CentralConnectionException {
        final List<String> docUUIDs = failedDocuments.stream()
                    .map(a -> a.getPropertyValue("CentralExportMigrateBinaryFailedMarker"))
                    .collect(Collectors.toList());
        List<String> confirmedUUIDs = centralClient.confirmBinariesUploadedInCentral(
                docUUIDs,
                sessionInformation.getCurrentCustomerId());

        exportService.confirmManagedDocumentsUploadedInCentral(confirmedUUIDs, sessionInformation.getCurrentCustomerId());
    }

}
