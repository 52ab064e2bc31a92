-- The settings (mdm_system rows, keys of commons/mdmsystem/MdmSystemConfiguration) that point the
-- program's calls to outside services at the local servers of scripts/services.sh: the stand-ins of
-- stubs/services (HTTPS on 127.0.0.1, certificate of the local CA that the script adds to the JDK's
-- trust store) and the SMTP server. The credentials are the test ones that the script registers with
-- the stand-ins. Run after mdm_system.sql; each row is set again on every run.
INSERT INTO mdm_system (tan, insertdate, insertedby, paramkey, value) VALUES
    -- APNs (worker/apns/APNSConnectionManager appends the device token)
    (0, NOW(), 'services', 'config.core.appleApnsProductionUrl', 'https://127.0.0.1:19441/3/device/'),
    -- the gateway relaying pushes to the iOS apps (onpremimpl/apns)
    (0, NOW(), 'services', 'config.core.appApplePushServerUrl', 'https://127.0.0.1:19442/app'),
    (0, NOW(), 'services', 'config.core.smSecApplePushServerUrl', 'https://127.0.0.1:19442/smsec'),
    -- FCM and GCM, legacy HTTP protocol (worker/fcm, worker/androidnotify/gcm)
    (0, NOW(), 'services', 'config.core.FCMConnectionUrl', 'https://127.0.0.1:19443/fcm/send'),
    (0, NOW(), 'services', 'config.core.FCMServerKey', 'smc-test-fcm-server-key'),
    (0, NOW(), 'services', 'config.core.GCMConnectionUrl', 'https://127.0.0.1:19443/gcm/send'),
    (0, NOW(), 'services', 'config.core.GCMServerKey', 'smc-test-fcm-server-key'),
    -- Baidu push relay (worker/androidnotify/baidu)
    (0, NOW(), 'services', 'config.core.baiduPushServiceUrl', 'https://127.0.0.1:19444/baidu'),
    (0, NOW(), 'services', 'config.core.baiduPushApiKey', 'smc-test-baidu-api-key'),
    -- WNS token service (worker/wns) and the gateway's WNS relay (worker/windowsappnotify/wns)
    (0, NOW(), 'services', 'config.core.wnsAuthenticationUrl', 'https://127.0.0.1:19445/accesstoken.srf'),
    (0, NOW(), 'services', 'config.core.winPhonePushSID',
        'ms-app://s-1-15-2-1000000000-1000000000-1000000000-1000000000-1000000000-1000000000-1000000000'),
    (0, NOW(), 'services', 'config.core.winPhonePushClientSecret', 'smc-test-wns-client-secret'),
    (0, NOW(), 'services', 'config.core.wnsPushServiceUrl', 'https://127.0.0.1:19445/relay'),
    -- MPNS relay (worker/windowsappnotify/mpns)
    (0, NOW(), 'services', 'config.core.mpnsUrl', 'https://127.0.0.1:19446/mpns'),
    -- SMTP (onpremimpl/mailer: plain SMTP, the port taken is JavaMail's default 25)
    (0, NOW(), 'services', 'config.core.SmtpHost', '127.0.0.1'),
    (0, NOW(), 'services', 'config.core.SmtpPort', '25'),
    (0, NOW(), 'services', 'config.core.SmtpOriginator', 'smc@smc.test'),
    (0, NOW(), 'services', 'config.core.SmtpPersonalName', 'SMC test server')
ON DUPLICATE KEY UPDATE value = VALUES(value), tan = tan + 1, updatedate = NOW(), updatedby = 'services';
