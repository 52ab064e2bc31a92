-- The rows of mdm_system that must stand before the program starts (worker/cluster/ClusterNodeController
-- reads core.masterNode at start-up). The table is the one Hibernate maps from commons/mdmsystem/MdmSystem.
CREATE TABLE IF NOT EXISTS mdm_system (
    paramid BIGINT NOT NULL AUTO_INCREMENT,
    tan BIGINT NOT NULL,
    updatedate DATETIME(6),
    insertdate DATETIME(6),
    insertedby VARCHAR(128),
    updatedby VARCHAR(128),
    paramkey VARCHAR(100) NOT NULL,
    value LONGTEXT,
    PRIMARY KEY (paramid),
    UNIQUE KEY uk_mdm_system_paramkey (paramkey)
);
INSERT IGNORE INTO mdm_system (tan, insertdate, insertedby, paramkey, value)
    VALUES (0, NOW(), 'setup', 'core.masterNode', @node_name);
-- The recommended companion apps that commons/customer/CustomerInitializer creates for a new customer
-- at its first login (ManagedObjectUtils.createInitialApps) and that the client API names
-- (SmcBean, CommandPreProcessor): title, description, identifier and store link per platform. An
-- app's name and version must differ from the others', so the titles must stand. The identifiers are
-- those that the code names (android/profile/Test, ManagedObjectUtils, IOSMDMTools); the store links
-- are this installation's own.
INSERT IGNORE INTO mdm_system (tan, insertdate, insertedby, paramkey, value) VALUES
    (0, NOW(), 'setup', 'config.android.smsecTitle', 'Mobile Security'),
    (0, NOW(), 'setup', 'config.android.smsecDescription', 'Mobile Security for Android'),
    (0, NOW(), 'setup', 'config.android.smsecId', 'com.dalvavio.smsec'),
    (0, NOW(), 'setup', 'config.android.smsecUrl', 'https://play.google.com/store/apps/details?id=com.dalvavio.smsec'),
    (0, NOW(), 'setup', 'config.android.sswTitle', 'Secure Workspace'),
    (0, NOW(), 'setup', 'config.android.sswDescription', 'Secure Workspace for Android'),
    (0, NOW(), 'setup', 'config.android.sswId', 'com.dalvavio.mobilecontrol.ssw'),
    (0, NOW(), 'setup', 'config.android.sswUrl', 'https://play.google.com/store/apps/details?id=com.dalvavio.mobilecontrol.ssw'),
    (0, NOW(), 'setup', 'config.android.sseTitle', 'Mobile Encryption'),
    (0, NOW(), 'setup', 'config.android.sseDesciption', 'Mobile Encryption for Android'),
    (0, NOW(), 'setup', 'config.android.sseId', 'com.dalvavio.mobilecontrol.sse'),
    (0, NOW(), 'setup', 'config.android.sseUrl', 'https://play.google.com/store/apps/details?id=com.dalvavio.mobilecontrol.sse'),
    (0, NOW(), 'setup', 'config.ios.smsecTitle', 'Mobile Security'),
    (0, NOW(), 'setup', 'config.ios.smsecDescription', 'Mobile Security for iOS'),
    (0, NOW(), 'setup', 'config.ios.smsecId', 'com.dalvavio.smsec'),
    (0, NOW(), 'setup', 'config.ios.smsecUrl', 'https://apps.apple.com/app/id1000000001'),
    (0, NOW(), 'setup', 'config.ios.sswTitle', 'Secure Workspace'),
    (0, NOW(), 'setup', 'config.ios.sswDescription', 'Secure Workspace for iOS'),
    (0, NOW(), 'setup', 'config.ios.sswId', 'com.dalvavio.mobilecontrol.ssw'),
    (0, NOW(), 'setup', 'config.ios.sswUrl', 'https://apps.apple.com/app/id1000000002'),
    (0, NOW(), 'setup', 'config.ios.sseTitle', 'Mobile Encryption'),
    (0, NOW(), 'setup', 'config.ios.sseDesciption', 'Mobile Encryption for iOS'),
    (0, NOW(), 'setup', 'config.ios.sseId', 'com.dalvavio.mobile.encryption'),
    (0, NOW(), 'setup', 'config.ios.sseUrl', 'https://apps.apple.com/app/id1000000003');
-- The JNDI name of the datasource that session/service/database/DatabaseService looks up for the
-- health page (the datasource that configure.cli creates).
INSERT IGNORE INTO mdm_system (tan, insertdate, insertedby, paramkey, value)
    VALUES (0, NOW(), 'setup', 'config.core.datasourceJndiName', 'java:/smc_jpa');
-- The host under which devices and users reach this server (its HTTPS is on 443): the addresses that the program
-- hands out (the SCEP proxy URL of profiles, enrolment and portal links) are built on it
-- (MdmSystemConfiguration.getCustomerizedServerUrl, when a customer has no core.ServerFqdn of its own).
INSERT IGNORE INTO mdm_system (tan, insertdate, insertedby, paramkey, value)
    VALUES (0, NOW(), 'setup', 'config.core.ServerFqdn', 'localhost');
-- a database of an earlier start, when the program's HTTPS was on port 8443
UPDATE mdm_system SET value = 'localhost' WHERE paramkey = 'config.core.ServerFqdn' AND value = 'localhost:8443';
-- The paths of the Windows enrolment service and of the devices' OMA-DM service on the server's address
-- (MdmSystemConfiguration.getCoreWinPhoneEnrollmentUrl, getCoreWinPhoneServiceUrl): the discovery hands out
-- <enrolment URL>PolicyService.svc and Service.svc, the provisioning document <service URL><device id>.
INSERT IGNORE INTO mdm_system (tan, insertdate, insertedby, paramkey, value) VALUES
    (0, NOW(), 'setup', 'config.core.winPhoneEnrollmentUrl', '/EnrollmentServer/'),
    (0, NOW(), 'setup', 'config.core.winPhoneServiceUrl', '/client-api/winphone-mdm/');
-- What the audit log records once it is switched on in System setup (commons/auditlog/AuditLogHibernateInterceptor
-- reads these lists at the start): the entities that it audits (simple class names), each entity's members (fields)
-- that its entries show, and the settings whose changes it records. Customer and device properties are recorded
-- for the keys of config.core.auditLogCustomerPropertyKeys and the types of config.core.auditLogDevicePropertyTypes
-- (none here).
INSERT IGNORE INTO mdm_system (tan, insertdate, insertedby, paramkey, value) VALUES
    (0, NOW(), 'setup', 'config.core.auditLogClassList',
        'AndroidProfile;App;AppleVppUser;AppReputation;AssignedObject;ComplianceCriteria;ComplianceCriteriaSet;ComplianceViolationAction;Customer;CustomerProperty;Device;DeviceGroup;DeviceProperty;ExternalUser;InternalUser;InternalUserGroup;IosProfile;ManagedDocument;ManagedObjectProperty;MdmSystem;MdmUser;MdmUserProperty;SystemMessage;TaskBundle;TaskBundleTask;TaskBundleTaskProperty;Transition;UserProperty;WindowsPhoneProfile;WindowsDesktopProfile;AppleDepDevice;AppleDepProfile;ThirdPartyEnrollmentConfiguration;ThirdPartyEnrollmentPackage;ChromePolicy;MacOsPolicy'),
    (0, NOW(), 'setup', 'config.core.auditLogAndroidProfileMember',
        'managedObjectId;customer;name;description;version;managedObjectType;revision;checksum;mdmFile;androidProfileIdentifier;androidProfileType'),
    (0, NOW(), 'setup', 'config.core.auditLogAppMember',
        'managedObjectId;customer;name;description;version;managedObjectType;revision;checksum;fileUrl;appType;identifier;category;managed'),
    (0, NOW(), 'setup', 'config.core.auditLogAppleVppUserMember',
        'clientUserIdStr;user;customer;inviteUrl;invited;invitationDate;managedAppleId'),
    (0, NOW(), 'setup', 'config.core.auditLogAppReputationMember',
        'appReputationId;name;appList;platform;customer;size;applistChecksum'),
    (0, NOW(), 'setup', 'config.core.auditLogAssignedObjectMember',
        'assignedObjectId;device;managedObjectType;assigned'),
    (0, NOW(), 'setup', 'config.core.auditLogComplianceCriteriaMember',
        'complianceCriteriaId;complianceCriteriaSet;criteriaKey;value;platform;appReputation'),
    (0, NOW(), 'setup', 'config.core.auditLogComplianceCriteriaSetMember',
        'complianceCriteriaSetId;customer;name;description;androidEnabled;chromeEnabled;iosEnabled;macOsEnabled;winphoneEnabled;androidIotEnabled;windowsIotEnabled;windesktopEnabled'),
    (0, NOW(), 'setup', 'config.core.auditLogComplianceViolationActionMember',
        'complianceViolationActionPK;complianceCriteria;value'),
    (0, NOW(), 'setup', 'config.core.auditLogCustomerMember',
        'customerId;disabled;externalId;name;displayname;description;validUntil;smcLicenses'),
    (0, NOW(), 'setup', 'config.core.auditLogCustomerPropertyMember',
        'id;value;type;customer'),
    (0, NOW(), 'setup', 'config.core.auditLogDeviceMember',
        'deviceId;deviceGroup;user;os;name;description;phonenumber;email;lastSeenDate;lastNativeSyncDate;lastAppSyncDate;managedState;compliant;easState;containerState;containerActive;deviceOwner;nacState;sspState;complianceViolationSeverity;modelName;scanResult;managementType'),
    (0, NOW(), 'setup', 'config.core.auditLogDeviceGroupMember',
        'deviceGroupId;customer;name;description;autoEnrollmentEnabled;autoEnrollmentUrl;installClientAfterAutoEnrollment;corporateComplianceCriteriaSet;employeeComplianceCriteriaSet'),
    (0, NOW(), 'setup', 'config.core.auditLogDevicePropertyMember',
        'id;value;device;type'),
    (0, NOW(), 'setup', 'config.core.auditLogExternalUserMember',
        'userId;displayName;firstName;lastName;email;appleVppUser;lastLoginDate;customer;guid;distinguishedName;userName'),
    (0, NOW(), 'setup', 'config.core.auditLogInternalUserMember',
        'userId;displayName;firstName;lastName;email;appleVppUser;lastLoginDate;customer;loginName;failedLoginAttempts'),
    (0, NOW(), 'setup', 'config.core.auditLogInternalUserGroupMember',
        'internalUserGroupId;name;customer;sspGroup'),
    (0, NOW(), 'setup', 'config.core.auditLogIosProfileMember',
        'managedObjectId;customer;name;description;version;managedObjectType;revision;checksum;iosProfileType;mdmFile;iosProfileIdentifier'),
    (0, NOW(), 'setup', 'config.core.auditLogManagedDocumentMember',
        'managedObjectId;customer;name;description;version;managedObjectType;revision;checksum;category;mdmFile;dlpTakeOffline;dlpShare;dlpCopyContent'),
    (0, NOW(), 'setup', 'config.core.auditLogManagedObjectPropertyMember',
        'id;value;managedObject'),
    (0, NOW(), 'setup', 'config.core.auditLogMdmSystemMember',
        'paramId;paramKey;value'),
    (0, NOW(), 'setup', 'config.core.auditLogMdmUserMember',
        'userId;email;failedLoginAttempts;firstName;lastName;loginName;mdmRole;lastLoginDate;customer;guid;distinguishedName'),
    (0, NOW(), 'setup', 'config.core.auditLogMdmUserPropertyMember',
        'id;value;mdmUser'),
    (0, NOW(), 'setup', 'config.core.auditLogSystemMessageMember',
        'systemmessageId;subject;message;severity;visibleForUsers;visibleForAdmins;startDate;endDate'),
    (0, NOW(), 'setup', 'config.core.auditLogTaskbundleMember',
        'managedObjectId;customer;name;description;version;managedObjectType;revision;checksum;usableAsComplianceAction;platform'),
    (0, NOW(), 'setup', 'config.core.auditLogTaskbundleTaskMember',
        'taskBundleTaskId;name;position;transitionType;managedObject;taskBundle'),
    (0, NOW(), 'setup', 'config.core.auditLogTaskbundleTaskPropertyMember',
        'id;value;taskBundleTask'),
    (0, NOW(), 'setup', 'config.core.auditLogTransitionMember',
        'transitionId;customer;device;transitionType;name;status;errorCode;scheduledDate;executionDate;executorNode;transitionCreator;managedObjectRevision;associatedTaskBundleTask'),
    (0, NOW(), 'setup', 'config.core.auditLogUserPropertyMember',
        'id;value;user'),
    (0, NOW(), 'setup', 'config.core.auditLogWinphoneProfileMember',
        'managedObjectId;customer;name;description;version;managedObjectType;revision;checksum;mdmFile'),
    (0, NOW(), 'setup', 'config.core.auditLogWindesktopProfileMember',
        'managedObjectId;customer;name;description;version;managedObjectType;revision;checksum;mdmFile'),
    (0, NOW(), 'setup', 'config.core.auditLogAppleDepDeviceMember',
        'id;model;description;color;assetTag;profileStatus;depProfile;profileAssignTime;profilePushTime;deviceAssignedDate;deviceAssignedBy;deviceFamily;os;device'),
    (0, NOW(), 'setup', 'config.core.auditLogAppleDepProfileMember',
        'profileId;profileUUID;customer;profileName;description;deviceGroup;json;userAuthentication;installClientAfterEnrollment;taskBundle;platform'),
    (0, NOW(), 'setup', 'config.core.auditLogThirdPartyEnrollmentConfigurationMember',
        'thirdPartyEnrollmentConfigurationId;customer;thirdPartyType;ownership;deviceGroup;additionalData'),
    (0, NOW(), 'setup', 'config.core.auditLogThirdPartyEnrollmentPackageMember',
        'thirdPartyEnrollmentPackageId;thirdPartyEnrollmentConfiguration;platform;enrollmentPackage'),
    (0, NOW(), 'setup', 'config.core.auditLogChromePolicyMember',
        'managedObjectId;customer;name;description;version;managedObjectType;revision;checksum;chromePolicyType;mdmFile;chromePolicyIdentifier'),
    (0, NOW(), 'setup', 'config.core.auditLogMacOsPolicyMember',
        'managedObjectId;customer;name;description;version;managedObjectType;revision;checksum;macOsPolicyType;mdmFile;macOsPolicyIdentifier'),
    (0, NOW(), 'setup', 'config.core.auditLogMdmFileMember',
        'mdmFileId;mimeType;fileName;size;checksum;rdbmsPersistence;s3location'),
    (0, NOW(), 'setup', 'config.core.auditLogMdmSystemPropertyKeys',
        'config.core.auditLogEnabled');
