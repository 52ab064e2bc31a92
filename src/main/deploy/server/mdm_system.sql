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
