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
    (0, NOW(), 'services', 'config.core.SmtpPersonalName', 'SMC test server'),
    -- Apple device enrolment, DEP (commons/appledep; the session URL is <host of the account URL>/session)
    (0, NOW(), 'services', 'config.core.appleDepAccountUrl', 'https://127.0.0.1:19461/account'),
    (0, NOW(), 'services', 'config.core.appleDepFetchDevicesUrl', 'https://127.0.0.1:19461/server/devices'),
    (0, NOW(), 'services', 'config.core.appleDepSyncDevicesUrl', 'https://127.0.0.1:19461/devices/sync'),
    (0, NOW(), 'services', 'config.core.appleDepDevicesUrl', 'https://127.0.0.1:19461/devices'),
    (0, NOW(), 'services', 'config.core.appleDepProfileUrl', 'https://127.0.0.1:19461/profile'),
    (0, NOW(), 'services', 'config.core.appleDepAssignProfileUrl', 'https://127.0.0.1:19461/profile/devices'),
    -- iTunes search (commons/appsearch/IosAppSearch appends &term=..&country=.. and the track id)
    (0, NOW(), 'services', 'config.core.itunesAppSearchUrl', 'https://127.0.0.1:19462/search?media=software&entity=software'),
    (0, NOW(), 'services', 'config.core.itunesStoreLookupUrl', 'https://127.0.0.1:19462/lookup?id='),
    -- the maker's services that the maintenance worker calls (worker/maintenance)
    (0, NOW(), 'services', 'config.core.usageReport.url', 'https://127.0.0.1:19463/usage'),
    (0, NOW(), 'services', 'config.core.modelMapperServiceUrl', 'https://127.0.0.1:19463/modelmapping'),
    (0, NOW(), 'services', 'config.core.AppleTrustStoreLocation', 'https://127.0.0.1:19463/apple/truststore'),
    (0, NOW(), 'services', 'config.core.AppleTrustStoreChecksumLocation', 'https://127.0.0.1:19463/apple/truststore.sha256'),
    -- TeamViewer (commons/teamviewer; the authorization endpoint takes client id, redirect URI and state)
    (0, NOW(), 'services', 'config.core.teamViewerAuthorizationEndpoint',
        'https://127.0.0.1:19464/oauth2/authorize?response_type=code&client_id=%s&redirect_uri=%s&state=%s'),
    (0, NOW(), 'services', 'config.core.teamViewerAccessTokenEndpoint', 'https://127.0.0.1:19464/api/v1/oauth2/token'),
    (0, NOW(), 'services', 'config.core.teamViewerRevokeAccessTokenEndpoint', 'https://127.0.0.1:19464/api/v1/oauth2/revoke'),
    (0, NOW(), 'services', 'config.core.teamViewerSessionEndpoint', 'https://127.0.0.1:19464/api/v1/sessions'),
    (0, NOW(), 'services', 'config.core.teamViewerRegisterUserEndpoint', 'https://127.0.0.1:19464/api/v1/integrations/register'),
    (0, NOW(), 'services', 'config.core.teamViewerDalvavioScriptToken', 'smc-test-teamviewer-script-token'),
    -- Apple volume purchasing (commons/applevpp: the other service URLs come from this one's answer)
    (0, NOW(), 'services', 'config.core.appleVppServiceConfigUrl', 'https://127.0.0.1:19465/VPPServiceConfigSrv'),
    -- the licence servers (session/communication/HttpLicenseActivator; they always refuse)
    (0, NOW(), 'services', 'config.core.smcModuleFullServerUrl', 'https://127.0.0.1:19466/smc'),
    (0, NOW(), 'services', 'config.core.smcModuleLicenseServerUrl', 'https://127.0.0.1:19466/smsec'),
    (0, NOW(), 'services', 'config.core.smcModuleEvalServerUrl', 'https://127.0.0.1:19466/trial'),
    -- the maker's APNs CSR-signing service (commons/apns/ApnsService.sendCsr)
    (0, NOW(), 'services', 'config.core.dalvavioApnsCsrSigningUrl', 'https://127.0.0.1:19468/sign'),
    -- the maker's migration rollout service (commons/centralexport/CentralMigrationRolloutService: GET and POST)
    (0, NOW(), 'services', 'config.migration.rolloutUrl', 'https://127.0.0.1:19469/migration/rollout'),
    -- Azure AD and Microsoft Graph (commons/azure): their real host names, mapped to 127.0.0.2 by services.sh
    (0, NOW(), 'services', 'config.core.msAzureUrlToken', 'https://login.microsoftonline.com/%s/oauth2/v2.0/token'),
    (0, NOW(), 'services', 'config.core.msAzureUrlAuthorization', 'https://login.microsoftonline.com/%s/oauth2/v2.0/authorize'),
    (0, NOW(), 'services', 'config.core.msAzureUrlAdminConsent',
        'https://login.microsoftonline.com/common/adminconsent?client_id=%s&state=%s&redirect_uri=%s'),
    (0, NOW(), 'services', 'config.core.msAzureUrlGraph', 'https://graph.microsoft.com/'),
    (0, NOW(), 'services', 'config.core.azureJwksUrl', 'https://login.microsoftonline.com/common/discovery/v2.0/keys'),
    -- reCAPTCHA (commons/recaptcha; the verify URL is fixed, www.google.com is mapped to 127.0.0.2)
    (0, NOW(), 'services', 'config.core.reCaptchaSiteKey', 'smc-test-recaptcha-site-key'),
    (0, NOW(), 'services', 'config.core.reCaptchaSecretKey', 'smc-test-recaptcha-secret'),
    -- a new update token makes a running program drop its cached settings within a minute
    -- (worker/cacheinvalidator/MdmSystemConfigurationCacheInvalidator)
    (0, NOW(), 'services', 'core.lastMdmSystemUpdateToken', UUID()),
    -- the Exchange server behind easproxy and ewsproxy (stubs/services/exchange; ewsUri is appended
    -- to the scheme and host of the Exchange url, so it carries the port)
    (0, NOW(), 'services', 'config.eas.exchangeUrl', 'https://127.0.0.1:19447/Microsoft-Server-ActiveSync'),
    (0, NOW(), 'services', 'config.eas.ewsEnabled', 'true'),
    (0, NOW(), 'services', 'config.eas.ewsUri', ':19447/EWS/Exchange.asmx'),
    -- the Android for Work service relay (stubs/services/afw)
    (0, NOW(), 'services', 'config.afw.serviceUrl', 'https://127.0.0.1:19449/afw')
ON DUPLICATE KEY UPDATE value = VALUES(value), tan = tan + 1, updatedate = NOW(), updatedby = 'services';
