/*
 * The registry of known cache names, kept as string constants plus a set of the valid ones.
 * isValid checks a name against that set, and getAllCacheNames lists every entry. The class holds
 * only static members.
 */
package com.dalvavio.mobilecontrol.server.commons.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class CacheNames {

    public static final String STRING_VALUE_CACHE = "mdmSystemConfigStringCache";
    public static final String BOOLEAN_VALUE_CACHE = "mdmSystemConfigBooleanCache";
    public static final String LONG_VALUE_CACHE = "mdmSystemConfigLongCache";
    public static final String ENCRYPTED_VALUE_CACHE = "mdmSystemConfigEncryptedCache";
    public static final String TRAFFIC_PERMISSION_CACHE = "trafficPermission";

    public static final String UDID_TO_DEVICE_ID_CACHE = "udidToDeviceIdCache";
    public static final String UDID_MDM_REDIRECT_URL_CACHE = "udidMdmRedirectUrlCache";
    public static final String UDID_CHECKIN_REDIRECT_URL_CACHE = "udidCheckinRedirectUrlCache";
    public static final String LEGACY_WINPHONE_MDM_REDIRECT_URL_CACHE = "legacyWinPhoneMdmRedirectUrlCache";

    public static final String NAC_AUTHORIZATION_VALUE_CACHE = "nacAuthorizationCache";
    public static final String RS_WS_LOGIN_CACHE = "RsWsLoginCache";
    public static final String WINDOWS_MDM_STATE_CACHE = "windowsMdmStateCache";

    public static final String SSP_AZURE_SAML_CACHE = "sspAzureSamlCache";
    public static final String IOS_MDM_ASSIGNED_OBJECT_STATE_CACHE = "iosMdmAssignedObjectStateCache";
    public static final String ADMIN_AUTH_TOKEN_CACHE = "adminAuthTokenCache";
    public static final String UPDATE_ENDPOINT_CACHE = "updateEndpointCache";

    public static final String AFW_MANAGED_DOMAIN_EMAIL_GOOGLE_USER_ID_CACHE="afwManagedDomainEmailGoogleUserIdCache";
    public static final String MANAGED_APPLE_ID_CACHE = "managedAppleIdCache";

    /**
     * Holds every name constant declared above. A new constant must be added here too, or isValid
     * rejects it and getAllCacheNames omits it.
     */
    private static final Set<String> VALID_CACHES = new HashSet<>(Arrays.asList(
            STRING_VALUE_CACHE, BOOLEAN_VALUE_CACHE, LONG_VALUE_CACHE, ENCRYPTED_VALUE_CACHE, TRAFFIC_PERMISSION_CACHE,
            UDID_TO_DEVICE_ID_CACHE, UDID_MDM_REDIRECT_URL_CACHE, UDID_CHECKIN_REDIRECT_URL_CACHE,
            LEGACY_WINPHONE_MDM_REDIRECT_URL_CACHE,
            NAC_AUTHORIZATION_VALUE_CACHE, RS_WS_LOGIN_CACHE,
            WINDOWS_MDM_STATE_CACHE,
            ADMIN_AUTH_TOKEN_CACHE, UPDATE_ENDPOINT_CACHE, AFW_MANAGED_DOMAIN_EMAIL_GOOGLE_USER_ID_CACHE, SSP_AZURE_SAML_CACHE,
            IOS_MDM_ASSIGNED_OBJECT_STATE_CACHE, MANAGED_APPLE_ID_CACHE
    ));

    /**
     * The private constructor blocks instantiation.
     */
    private CacheNames() { }

    /**
     * The match is exact and case-sensitive. A null name returns false because HashSet accepts a
     * null lookup.
     */
    public static boolean isValid(String cacheName) {
        return VALID_CACHES.contains(cacheName);
    }

    /**
     * Returns a new list, so changing it leaves the set untouched. Its order follows HashSet
     * iteration, not declaration order.
     */
    public static List<String> getAllCacheNames() {
        return new ArrayList<>(VALID_CACHES);
    }

}
