/*
 * Stateless static helpers that read and write a Customer's string properties. Each check reads
 * one or more property values and interprets them with BooleanParser, StringUtils or an enum, and
 * each setter writes or deletes keys on the same customer, leaving persistence to the caller.
 * Secret values are AES-encrypted under a key that MdmSystemConfiguration derives from the
 * customer id, and each key derived here and each keystore password built here is wiped in a
 * finally block. The customer PKI lives in properties as base64 keystores, and the create methods
 * return true when the customer changed and has to be saved. SSP provisioning configurations are
 * flattened to indexed keys and rebuilt with Jackson.
 */
package com.dalvavio.mobilecontrol.server.commons.customer;

import com.auth0.jwk.JwkException;
import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.dalvavio.mobilecontrol.server.commons.afw.AfwCustomerBindingType;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.VppSToken;
import com.dalvavio.mobilecontrol.server.commons.customer.sgnconfig.SgnServerConfiguration;
import com.dalvavio.mobilecontrol.server.commons.customer.sspconfig.SSPProvisioningConfig;
import com.dalvavio.mobilecontrol.server.commons.customer.sspconfig.SspPreselectedOwnership;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventParameter;
import com.dalvavio.mobilecontrol.server.commons.events.EventType;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.MigrationJwtProcessingException;
import com.dalvavio.mobilecontrol.server.commons.jwk.CentralMigrationJsonWebKeyProvider;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerConfig;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerType;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplate;
import com.dalvavio.mobilecontrol.server.commons.teamviewer.TeamViewerAccessTokenResponse;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.IntegerParser;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.tools.KeyStoreUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.SecureRandomStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.SignatureTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;

/**
 * Static helpers around the properties of a customer: licence features, platforms, user
 * management, the customer PKI (CA keystore with the certificates derived from it), encrypted
 * settings and the migration state.
 */
public class CustomerUtils {

    private static final Logger LOGGER = Logger.getLogger(CustomerUtils.class);

    /**
     * Property keys of the two base licence features. A feature counts as present when its value
     * reads as true through isTrue, and the add methods write BooleanParser.STRING_VALUE_1.
     */
    static final String FEATURE_SMC = CustomerPropertyKeys.CLOUD_FEATURE_F_MOB;
    static final String FEATURE_SMSEC = CustomerPropertyKeys.CLOUD_FEATURE_F_SMSEC;

    // the features of the advanced licence: the containers
    static final List<String> ADVANCED_FEATURES = Collections.unmodifiableList(Arrays.asList(
            CustomerPropertyKeys.CLOUD_FEATURE_F_MOB_CONTAINER_EMAIL,
            CustomerPropertyKeys.CLOUD_FEATURE_F_MOB_CONTAINER_DOCS,
            CustomerPropertyKeys.CLOUD_FEATURE_F_MOB_CONTAINER_MCM,
            CustomerPropertyKeys.CLOUD_FEATURE_F_MOB_CONTAINER_BROWSER));

    /**
     * Alias of the signature key pair inside the customer's CA keystore.
     * createSignatureCertificateIfNecessary writes it and getCustomerSignatureCertificate reads
     * it, so both have to keep using this constant.
     */
    static final String ALIAS_SIGNATURE_CERTIFICATE = "smc_signature";

    /**
     * Format of the per-configuration key prefix. %02d pads the index to two digits, so index 3
     * becomes "03" and the keys stay matchable by SSP_CONFIG_KEY_PATTERN, whose \d{2} group
     * accepts exactly two digits.
     */
    private static final String SSP_CONFIG_KEY_FORMAT = CustomerPropertyKeys.SSP_PREFIX + "%02d.";
    /**
     * Group 1 is the two-digit index and group 2 is the rest of the key after the second dot; for
     * example "ssp.00.android.enabled" gives "00" and "android.enabled". The whole key must match.
     */
    private static final Pattern SSP_CONFIG_KEY_PATTERN = Pattern.compile("^ssp\\.(\\d{2})\\.(.+)$");
    /**
     * Splits a bean field name into a platform prefix and a remainder that has to start with an
     * upper-case letter. "androidEnabled" matches; "androidenabled" and "priority" do not.
     */
    private static final Pattern SSP_PLATFORM_FIELD = Pattern.compile("^(android|ios|macOs|winPhone|winDesktop|afw)([A-Z].*)$");

    /**
     * Claim names read from the migration JWT before verification, to pick the public key that
     * checks it.
     */
    private static final String CLAIM_CUSTOMER_REGION = "customerRegion";
    private static final String CLAIM_CENTRAL_ACCOUNT = "centralAccount";

    private static final int SECURITY_TOKEN_LENGTH = 32;

    private CustomerUtils() {
    }

    // ---------------------------------------------------------------- properties

    // the value of the property, or the default when it is not set or empty
    public static String getPropertyValueOrDefault(final Customer customer, final String key, final String defaultValue) {
        final String value = customer.getPropertyValue(key);
        return StringUtils.isEmpty(value) ? defaultValue : value;
    }

    // the value of the property as long, 0 when it is not set or not a number
    public static long getCustomerPropertyValueAsLong(final Customer customer, final String key) {
        // NumberUtils.toLong never throws: "1700" gives 1700, while null, "" and "12a" all give 0.
        // Callers such as isApnsCertificateValid and getAppleVppSTokenUploadDate rely on that 0.
        return NumberUtils.toLong(customer.getPropertyValue(key), 0L);
    }

    // the properties of the customer; a new customer may not have a property map yet
    private static Map<String, CustomerProperty> properties(final Customer customer) {
        // The empty map lets the stream-based helpers below run without a null check. They never
        // write through this map, only through Customer.deleteProperty and setProperty.
        final Map<String, CustomerProperty> properties = customer.getCustomerProperties();
        return properties == null ? Collections.emptyMap() : properties;
    }

    private static boolean isTrue(final Customer customer, final String key) {
        // Every boolean feature, platform, right and lock check in this class goes through this
        // method, so they all share BooleanParser's rule for which strings mean true.
        return BooleanParser.isValueTrue(customer.getPropertyValue(key));
    }

    private static boolean isSet(final Customer customer, final String key) {
        // Non-null and non-empty counts as set. The value itself is not inspected, so "0" or
        // "false" still count as set.
        return StringUtils.isNotEmpty(customer.getPropertyValue(key));
    }

    // ---------------------------------------------------------------- features

    public static boolean isSmcAvailable(final Customer customer) {
        return isTrue(customer, FEATURE_SMC);
    }

    public static boolean isSmSecAvailable(final Customer customer) {
        return isTrue(customer, FEATURE_SMSEC);
    }

    // only the SMSec feature, no SMC (mobile control) feature
    public static boolean isSmSecOnly(final Customer customer) {
        return isSmSecAvailable(customer) && !isSmcAvailable(customer);
    }

    // true if any feature of the advanced licence is set
    public static boolean hasAdvancedFeatures(final Customer customer) {
        // anyMatch stops at the first of the four container features whose value reads as true.
        return ADVANCED_FEATURES.stream().anyMatch(feature -> isTrue(customer, feature));
    }

    public static void addSmcFeature(final Customer customer) {
        customer.setProperty(FEATURE_SMC, BooleanParser.STRING_VALUE_1);
    }

    public static void addSMSecFeature(final Customer customer) {
        customer.setProperty(FEATURE_SMSEC, BooleanParser.STRING_VALUE_1);
    }

    public static void addAdvancedFeatures(final Customer customer) {
        // Sets all four container features at once. removeAdvancedFeatures deletes exactly these
        // four keys and leaves the base SMC and SMSec features untouched.
        ADVANCED_FEATURES.forEach(feature -> customer.setProperty(feature, BooleanParser.STRING_VALUE_1));
    }

    public static void removeAdvancedFeatures(final Customer customer) {
        ADVANCED_FEATURES.forEach(customer::deleteProperty);
    }

    // removes every feature (and its expiry date)
    public static void removeAllFeatures(final Customer customer) {
        // The keys are collected into a list first, so deleteProperty is not called while the key
        // set is still being streamed. Matching on the common prefix also removes the expiry-date
        // keys, which are a feature key plus a suffix.
        final List<String> featureKeys = properties(customer).keySet().stream()
                .filter(key -> key.startsWith(CustomerPropertyKeys.CLOUD_FEATURE_CODE_PREFIX))
                .collect(Collectors.toList());
        featureKeys.forEach(customer::deleteProperty);
    }

    // the keys of all features that are set, e.g. "cloud.feature.f_mob"
    public static List<String> getAllFeatures(final Customer customer) {
        // Filters run in order. First the feature prefix is kept, then the expiry-date siblings
        // are dropped, then only values that read as true remain, so a stored but disabled feature
        // is left out. The result is sorted alphabetically.
        return properties(customer).keySet().stream()
                .filter(key -> key.startsWith(CustomerPropertyKeys.CLOUD_FEATURE_CODE_PREFIX))
                .filter(key -> !key.endsWith(CustomerPropertyKeys.CLOUD_EXPIRY_DATE_SUFFIX))
                .filter(key -> isTrue(customer, key))
                .sorted()
                .collect(Collectors.toList());
    }

    // the expiry date stored for the feature (key as returned by getAllFeatures), null if none
    public static String getExpiryDateForFeatureCode(final Customer customer, final String featureKey) {
        // Builds the key by appending CLOUD_EXPIRY_DATE_SUFFIX to the feature key, the same layout
        // that getAllFeatures filters out of its result.
        return customer.getPropertyValue(featureKey + CustomerPropertyKeys.CLOUD_EXPIRY_DATE_SUFFIX);
    }

    // Sophos container (secure email or secure workspace)
    public static boolean isDalvavioContainerAvailable(final Customer customer) {
        // Only the email and docs container features count here. MCM and browser, the other two
        // advanced features, do not.
        return isTrue(customer, CustomerPropertyKeys.CLOUD_FEATURE_F_MOB_CONTAINER_EMAIL)
                || isTrue(customer, CustomerPropertyKeys.CLOUD_FEATURE_F_MOB_CONTAINER_DOCS);
    }

    public static boolean isDalvavioContainerDocsAvailable(final Customer customer) {
        return isTrue(customer, CustomerPropertyKeys.CLOUD_FEATURE_F_MOB_CONTAINER_DOCS);
    }

    // in central any container feature counts, otherwise the Sophos container
    public static boolean isAnyContainerAvailable(final Customer customer, final boolean centralBackend) {
        // With a central backend all four advanced features count. For example, a customer with
        // only the browser container gets true here but false from the non-central branch.
        if (centralBackend) {
            return hasAdvancedFeatures(customer);
        }
        return isDalvavioContainerAvailable(customer);
    }

    // ---------------------------------------------------------------- platforms and management

    public static boolean isPlatformAndroidActive(final Customer customer) {
        return isTrue(customer, CustomerPropertyKeys.PLATFORM_ANDROID_ENABLED);
    }

    public static boolean isPlatformIosActive(final Customer customer) {
        return isTrue(customer, CustomerPropertyKeys.PLATFORM_IOS_ENABLED);
    }

    public static boolean isPlatformWindowsPhoneActive(final Customer customer) {
        return isTrue(customer, CustomerPropertyKeys.PLATFORM_WINDOWSPHONE_ENABLED);
    }

    public static boolean isPlatformWindowsDesktopActive(final Customer customer) {
        return isTrue(customer, CustomerPropertyKeys.PLATFORM_WINDOWSDESKTOP_ENABLED);
    }

    public static boolean isPlatformMacOsActive(final Customer customer) {
        return isTrue(customer, CustomerPropertyKeys.PLATFORM_MACOS_ENABLED);
    }

    public static boolean isPlatformChromeActive(final Customer customer) {
        return isTrue(customer, CustomerPropertyKeys.PLATFORM_CHROME_ENABLED);
    }

    public static boolean isPlatformEnabledForCustomer(final Customer customer, final OsPlatform platform) {
        // A null platform, and any platform without a case below, is reported as disabled. Without
        // this check, switching on a null enum would throw a NullPointerException.
        if (platform == null) {
            return false;
        }
        switch (platform) {
            case android:
                return isPlatformAndroidActive(customer);
            case ios:
                return isPlatformIosActive(customer);
            case windowsphone:
                return isPlatformWindowsPhoneActive(customer);
            case windowsdesktop:
                return isPlatformWindowsDesktopActive(customer);
            case macos:
                return isPlatformMacOsActive(customer);
            case chrome:
                return isPlatformChromeActive(customer);
            default:
                return false;
        }
    }

    /**
     * Every Android mode check goes through this method, so an unset or empty mode behaves as
     * enterprise in all four of them.
     */
    private static String getAndroidManagementMode(final Customer customer) {
        // "enterprise" when none is stored, as the Android client settings page shows it
        return getPropertyValueOrDefault(customer, CustomerPropertyKeys.ANDROID_MANAGEMENT_MODE,
                CustomerPropertyKeys.ANDROID_MANAGEMENT_MODE_ENTERPRISE);
    }

    // device administrator mode ("device" or "both")
    public static boolean isAndroidManagementModeDeviceAdmin(final Customer customer) {
        // With the mode set to ANDROID_MANAGEMENT_MODE_BOTH, this method and
        // isAndroidManagementModeEnterprise both give true, while both Only variants give false.
        // An unset mode gives false here.
        final String mode = getAndroidManagementMode(customer);
        return CustomerPropertyKeys.ANDROID_MANAGEMENT_MODE_DEVICE.equals(mode)
                || CustomerPropertyKeys.ANDROID_MANAGEMENT_MODE_BOTH.equals(mode);
    }

    public static boolean isAndroidManagementModeDeviceAdminOnly(final Customer customer) {
        return CustomerPropertyKeys.ANDROID_MANAGEMENT_MODE_DEVICE.equals(getAndroidManagementMode(customer));
    }

    // Android enterprise mode ("enterprise" or "both")
    public static boolean isAndroidManagementModeEnterprise(final Customer customer) {
        final String mode = getAndroidManagementMode(customer);
        // An unset mode also gives true here because of the enterprise default.
        return CustomerPropertyKeys.ANDROID_MANAGEMENT_MODE_ENTERPRISE.equals(mode)
                || CustomerPropertyKeys.ANDROID_MANAGEMENT_MODE_BOTH.equals(mode);
    }

    public static boolean isAndroidManagementModeEnterpriseOnly(final Customer customer) {
        return CustomerPropertyKeys.ANDROID_MANAGEMENT_MODE_ENTERPRISE.equals(getAndroidManagementMode(customer));
    }

    // the management types the licence of the customer allows
    public static List<ManagementType> getSupportedManagementTypes(final Customer customer) {
        // NOT_MANAGED is always first, and the other types are appended in a fixed order by
        // licence. For example, SMC and SMSec with no Android mode stored give NOT_MANAGED,
        // FULL_MDM, IOS_USER_ENROLLED, AFW_PROFILE_OWNED, AFW_DEVICE_OWNED and SMSEC_ONLY, plus
        // CHROME_SECURITY only when the Chrome platform is active.
        final List<ManagementType> types = new ArrayList<>();
        types.add(ManagementType.NOT_MANAGED);
        if (isSmcAvailable(customer)) {
            types.add(ManagementType.FULL_MDM);
            types.add(ManagementType.IOS_USER_ENROLLED);
            // The Android enterprise types need both the SMC licence and the enterprise or both
            // mode, so customers in device-admin-only mode get neither.
            if (isAndroidManagementModeEnterprise(customer)) {
                types.add(ManagementType.AFW_PROFILE_OWNED);
                types.add(ManagementType.AFW_DEVICE_OWNED);
            }
        }
        if (isSmSecAvailable(customer)) {
            types.add(ManagementType.SMSEC_ONLY);
            if (isPlatformChromeActive(customer)) {
                types.add(ManagementType.CHROME_SECURITY);
            }
        }
        // The container-only type depends only on the email or docs container feature, not on SMC
        // or SMSec. A licence with just a container therefore yields NOT_MANAGED and
        // DALVAVIO_CONTAINER_ONLY.
        if (isDalvavioContainerAvailable(customer)) {
            types.add(ManagementType.DALVAVIO_CONTAINER_ONLY);
        }
        return types;
    }

    // the managed states a device of the customer can be in (checked out needs the SMC licence)
    public static List<ManagedState> getSupportedManagementStates(final Customer customer) {
        // EnumSet keeps enum declaration order, so the returned list follows ManagedState's order,
        // and unknown is never offered.
        final EnumSet<ManagedState> states = EnumSet.allOf(ManagedState.class);
        states.remove(ManagedState.unknown);
        if (!isSmcAvailable(customer)) {
            states.remove(ManagedState.checkedOut);
        }
        return new ArrayList<>(states);
    }

    // ---------------------------------------------------------------- user management

    public static String getUserManagementMode(final Customer customer) {
        // Returns the raw stored value, possibly null. The two mode checks below take this string
        // rather than the customer.
        return customer.getPropertyValue(CustomerPropertyKeys.USER_MANAGEMENT_MODE);
    }

    // no user management ("none" or not set) or azure
    public static boolean isUserManagementModeNoneOrAzure(final String userManagementMode) {
        // Null and empty count as no user management, so a customer that never chose a mode is
        // treated like USER_MANAGEMENT_MODE_NONE.
        return StringUtils.isEmpty(userManagementMode)
                || CustomerPropertyKeys.USER_MANAGEMENT_MODE_NONE.equals(userManagementMode)
                || CustomerPropertyKeys.USER_MANAGEMENT_MODE_AZURE.equals(userManagementMode);
    }

    public static boolean isNotUserManagementModeNoneOrAzure(final String userManagementMode) {
        return !isUserManagementModeNoneOrAzure(userManagementMode);
    }

    // null when no maximum is configured
    public static Integer getPasswordPolicyMaxFailedLogins(final Customer customer) {
        return IntegerParser.parseInt(customer.getPropertyValue(CustomerPropertyKeys.PWDPOLICY_MAX_FAILED_LOGINS));
    }

    // the LDAP server of the customer with the lookup password decrypted; null if none is configured
    public static LdapServerConfig getLdapServerConfig(final Customer customer, final byte[] aesKey) {
        // The primary URL decides whether a configuration exists at all. Without it, the other
        // LDAP properties are ignored even when they are set.
        final String primaryUrl = customer.getPropertyValue(CustomerPropertyKeys.LDAPSERVERCONFIG_URL_PRIMARY);
        if (StringUtils.isEmpty(primaryUrl)) {
            return null;
        }
        final LdapServerConfig config = new LdapServerConfig();
        config.setDisplayName(customer.getPropertyValue(CustomerPropertyKeys.LDAPSERVERCONFIG_DISPLAYNAME));
        config.setPrimaryUrl(primaryUrl);
        config.setBackupUrl(customer.getPropertyValue(CustomerPropertyKeys.LDAPSERVERCONFIG_URL_BACKUP));
        config.setLookupSearchBase(customer.getPropertyValue(CustomerPropertyKeys.LDAPSERVERCONFIG_LOOKUP_SEARCH_BASE));
        config.setLookupUser(customer.getPropertyValue(CustomerPropertyKeys.LDAPSERVERCONFIG_LOOKUP_USER));
        config.setSspLoginGroup(customer.getPropertyValue(CustomerPropertyKeys.LDAPSERVERCONFIG_SSP_LOGIN_GROUP));
        config.setAlternativeGUID(customer.getPropertyValue(CustomerPropertyKeys.LDAPSERVERCONFIG_ALTERNATIVE_GUID));
        config.setAlternativeLoginField(customer.getPropertyValue(CustomerPropertyKeys.LDAPSERVERCONFIG_ALTERNATIVE_LOGIN_FIELD));
        config.setFieldUsername(customer.getPropertyValue(CustomerPropertyKeys.LDAPSERVERCONFIG_FIELD_USERNAME));
        config.setFieldEmailAddress(customer.getPropertyValue(CustomerPropertyKeys.LDAPSERVERCONFIG_FIELD_EMAIL));
        config.setFieldFirstName(customer.getPropertyValue(CustomerPropertyKeys.LDAPSERVERCONFIG_FIELD_FIRSTNAME));
        config.setFieldLastName(customer.getPropertyValue(CustomerPropertyKeys.LDAPSERVERCONFIG_FIELD_LASTNAME));
        // The type is only set when one is stored. An unknown name does not fail the whole read;
        // it maps to LdapServerType.Unknown with a warning.
        final String type = customer.getPropertyValue(CustomerPropertyKeys.LDAPSERVERCONFIG_TYPE);
        if (StringUtils.isNotEmpty(type)) {
            try {
                config.setType(LdapServerType.valueOf(type));
            } catch (IllegalArgumentException e) {
                LOGGER.warn("unknown ldap server type \"" + type + "\" of " + customer);
                config.setType(LdapServerType.Unknown);
            }
        }
        // aesKey belongs to the caller and is not cleared here. A failed decryption is logged, and
        // the config is still returned with its lookup password unset.
        final String encryptedPassword = customer.getPropertyValue(CustomerPropertyKeys.LDAPSERVERCONFIG_LOOKUP_PASSWORD);
        if (StringUtils.isNotEmpty(encryptedPassword)) {
            try {
                config.setLookupPassword(new String(AES.decodeAndDecrypt(encryptedPassword, aesKey), StandardCharsets.UTF_8));
            } catch (DecryptionException e) {
                LOGGER.error("could not decrypt the ldap lookup password of " + customer, e);
            }
        }
        return config;
    }

    /**
     * Stores the LDAP server configuration; the lookup password must already be encrypted with the
     * customer key. A null configuration removes the LDAP settings.
     */
    public static void setLdapServerConfig(final Customer customer, final LdapServerConfig config,
            final char[] encryptedLookupPassword) {
        // A null config clears every key under the LDAP prefix, not only the keys written below.
        if (config == null) {
            removeLdapServerConfig(customer);
            return;
        }
        // setOrDelete deletes the key for each null field, so a cleared field disappears instead
        // of keeping its old value. An empty string is written as it is.
        setOrDelete(customer, CustomerPropertyKeys.LDAPSERVERCONFIG_DISPLAYNAME, config.getDisplayName());
        setOrDelete(customer, CustomerPropertyKeys.LDAPSERVERCONFIG_URL_PRIMARY, config.getPrimaryUrl());
        setOrDelete(customer, CustomerPropertyKeys.LDAPSERVERCONFIG_URL_BACKUP, config.getBackupUrl());
        setOrDelete(customer, CustomerPropertyKeys.LDAPSERVERCONFIG_LOOKUP_SEARCH_BASE, config.getLookupSearchBase());
        setOrDelete(customer, CustomerPropertyKeys.LDAPSERVERCONFIG_LOOKUP_USER, config.getLookupUser());
        // The char array is turned into a String unchanged. It has to hold the encrypted form,
        // since getLdapServerConfig decrypts this property with the customer key.
        setOrDelete(customer, CustomerPropertyKeys.LDAPSERVERCONFIG_LOOKUP_PASSWORD,
                encryptedLookupPassword == null ? null : new String(encryptedLookupPassword));
        setOrDelete(customer, CustomerPropertyKeys.LDAPSERVERCONFIG_SSP_LOGIN_GROUP, config.getSspLoginGroup());
        setOrDelete(customer, CustomerPropertyKeys.LDAPSERVERCONFIG_ALTERNATIVE_GUID, config.getAlternativeGUID());
        setOrDelete(customer, CustomerPropertyKeys.LDAPSERVERCONFIG_ALTERNATIVE_LOGIN_FIELD, config.getAlternativeLoginField());
        setOrDelete(customer, CustomerPropertyKeys.LDAPSERVERCONFIG_FIELD_USERNAME, config.getFieldUsername());
        setOrDelete(customer, CustomerPropertyKeys.LDAPSERVERCONFIG_FIELD_EMAIL, config.getFieldEmailAddress());
        setOrDelete(customer, CustomerPropertyKeys.LDAPSERVERCONFIG_FIELD_FIRSTNAME, config.getFieldFirstName());
        setOrDelete(customer, CustomerPropertyKeys.LDAPSERVERCONFIG_FIELD_LASTNAME, config.getFieldLastName());
        // The enum is stored by name(), the form that LdapServerType.valueOf reads back in
        // getLdapServerConfig.
        setOrDelete(customer, CustomerPropertyKeys.LDAPSERVERCONFIG_TYPE, config.getType() == null ? null : config.getType().name());
    }

    // removes all LDAP server settings ("ldap." properties) of the customer
    public static void removeLdapServerConfig(final Customer customer) {
        // The keys are collected first and deleted afterwards, so the key set is not streamed
        // while properties are being removed.
        final List<String> ldapKeys = properties(customer).keySet().stream()
                .filter(key -> key.startsWith(CustomerPropertyKeys.LDAPSERVERCONFIG_PREFIX))
                .collect(Collectors.toList());
        ldapKeys.forEach(customer::deleteProperty);
    }

    private static void setOrDelete(final Customer customer, final String key, final String value) {
        if (value == null) {
            customer.deleteProperty(key);
        } else {
            customer.setProperty(key, value);
        }
    }

    // ---------------------------------------------------------------- rights and options

    public static boolean isLocateForAdminAllowed(final Customer customer) {
        return isTrue(customer, CustomerPropertyKeys.GENERAL_ALLOW_ADMIN_LOCATE);
    }

    public static boolean isLocateForSspAllowed(final Customer customer) {
        return isTrue(customer, CustomerPropertyKeys.GENERAL_ALLOW_SSP_LOCATE);
    }

    public static boolean isLocateCapabilityGranted(final Customer customer) {
        return isTrue(customer, CustomerPropertyKeys.GENERAL_LOCATE_CAPABILITY_GRANTED);
    }

    public static boolean isAppVisibilityGranted(final Customer customer) {
        return isTrue(customer, CustomerPropertyKeys.GENERAL_APPS_VISIBILITY_GRANTED);
    }

    public static boolean hasAdminInstalledAppsVisibilityRight(final Customer customer) {
        return isTrue(customer, CustomerPropertyKeys.GENERAL_ALLOW_ADMIN_APPS_VISIBILITY);
    }

    public static boolean isActivationLockBypassActivated(final Customer customer) {
        return isTrue(customer, CustomerPropertyKeys.NATIVE_IOS_ACTIVATION_LOCK_BYPASS_ENABLED);
    }

    public static boolean isKnoxLicenseAvailable(final Customer customer) {
        // Only presence counts: any non-empty license key property makes the license available,
        // and its content is not checked.
        return isSet(customer, CustomerPropertyKeys.SAMSUNG_KNOX_LICENSE_KEY);
    }

    public static SspPreselectedOwnership getSspDeviceOwnershipPreselect(final Customer customer) {
        // Empty values and names that valueOf does not know both fall back to NO_PRESELECT; only
        // the second case is logged.
        final String value = customer.getPropertyValue(CustomerPropertyKeys.SSP_DEVICE_OWNERSHIP_PRESELECT);
        if (StringUtils.isNotEmpty(value)) {
            try {
                return SspPreselectedOwnership.valueOf(value);
            } catch (IllegalArgumentException e) {
                LOGGER.warn("unknown ssp device ownership preselection \"" + value + "\" of " + customer);
            }
        }
        return SspPreselectedOwnership.NO_PRESELECT;
    }

    // NAC is available if the customer has a NAC type other than none, or the MTA configured NAC
    public static boolean isNac(final Customer customer, final MdmSystemConfiguration config) {
        final String nacType = customer.getPropertyValue(CustomerPropertyKeys.NAC_TYPE);
        // A customer-level NAC type other than NAC_TYPE_VALUE_NONE wins without looking at config.
        // Otherwise config has to be non-null, and Boolean.TRUE.equals turns a null system flag
        // into false.
        if (StringUtils.isNotEmpty(nacType) && !CustomerPropertyKeys.NAC_TYPE_VALUE_NONE.equals(nacType)) {
            return true;
        }
        return Boolean.TRUE.equals(config.getNacMtaConfigured());
    }

    // EAS is available with a remote EAS proxy (certificate data) or the internal EAS proxy (exchange url)
    public static boolean isEasProxy(final Customer customer, final String reapCertificateData, final MdmSystemConfiguration config) {
        return StringUtils.isNotEmpty(reapCertificateData) || StringUtils.isNotEmpty(config.getEasExchangeUrl());
    }

    // ---------------------------------------------------------------- events

    // an event is relevant unless its lock property says it was already sent
    public static boolean isEventRelevant(final Customer customer, final EventType type) {
        // Only the four customer-level types below have lock properties, and every other type is
        // always relevant. type has to be non-null, because switching on null throws.
        switch (type) {
            case CUSTOMER_APNS_EXPIRED:
                return !isTrue(customer, CustomerPropertyKeys.EVENT_LOCK_CUSTOMER_APNS_EXPIRED);
            case CUSTOMER_NO_APNS_CERTIFICATE:
                return !isTrue(customer, CustomerPropertyKeys.EVENT_LOCK_CUSTOMER_NO_APNS_CERTIFICATE);
            case CUSTOMER_APNS_REVOKED:
                return !isTrue(customer, CustomerPropertyKeys.EVENT_LOCK_CUSTOMER_APNS_REVOKED);
            case CUSTOMER_DEP_REQUIRES_ACCEPTING_TERMS_OF_USE:
                return !isTrue(customer, CustomerPropertyKeys.EVENT_LOCK_CUSTOMER_DEP_ACCEPTING_TERMS_REQUIRED);
            default:
                return true;
        }
    }

    public static boolean isEventRelevant(final Customer customer, final EventData eventData) {
        // This event type is locked per app: the lock key is the prefix plus the app identifier,
        // for example prefix + "app1". Without parameters or an identifier, string concatenation
        // makes the key end in "null".
        if (EventType.AFW_REQUIRED_APP_NOT_APPROVED.equals(eventData.getType())) {
            final Object appId = eventData.getParameters() == null ? null
                    : eventData.getParameters().get(EventParameter.APP_IDENTIFIER);
            return !isTrue(customer, CustomerPropertyKeys.EVENT_LOCK_CUSTOMER_AFW_REQUIRED_APP_NOT_APPROVED_PREFIX + appId);
        }
        // Every other type falls back to the per-type check above.
        return isEventRelevant(customer, eventData.getType());
    }

    // ---------------------------------------------------------------- Apple

    public static boolean isApnsCertificateInstalled(final Customer customer) {
        // Only the stored PKCS12 keystore property counts as an installed certificate.
        return isSet(customer, CustomerPropertyKeys.APPLE_PUSHSERVER_PKCS12_KEYSTORE);
    }

    // installed, not revoked and not expired
    public static boolean isApnsCertificateValid(final Customer customer) {
        if (!isApnsCertificateInstalled(customer) || isTrue(customer, CustomerPropertyKeys.APNS_REVOKED)) {
            return false;
        }
        // The expiry date is read as epoch milliseconds. A missing or non-numeric value becomes 0
        // and is therefore never after the current time, so the certificate counts as invalid.
        final long expiryDate = getCustomerPropertyValueAsLong(customer, CustomerPropertyKeys.APNS_EXPIRY_DATE);
        return expiryDate > System.currentTimeMillis();
    }

    public static boolean isDEPtokenExists(final Customer customer) {
        return isSet(customer, CustomerPropertyKeys.APPLE_DEP_SERVER_TOKEN);
    }

    public static boolean isVPPtokenExists(final Customer customer) {
        return isSet(customer, CustomerPropertyKeys.APPLE_VPP_STOKEN);
    }

    // true if the stored VPP token is expired; false without token or if it cannot be read
    public static boolean isVppTokenExpired(final Customer customer, final MdmSystemConfiguration config) {
        // No stored token reports false, the same result as a token that cannot be read.
        final String encryptedToken = customer.getPropertyValue(CustomerPropertyKeys.APPLE_VPP_STOKEN);
        if (StringUtils.isEmpty(encryptedToken)) {
            return false;
        }
        byte[] aesKey = null;
        try {
            // The key is derived from the customer id. The stored value is decoded and decrypted,
            // then the UTF-8 text is parsed by VppSToken.fromJsonStringB64.
            aesKey = config.generateCustomerSpecificKey(customer.getCustomerId());
            final VppSToken token = VppSToken.fromJsonStringB64(
                    new String(AES.decodeAndDecrypt(encryptedToken, aesKey), StandardCharsets.UTF_8));
            // A token without an expiry date counts as not expired. Because the comparison uses a
            // fresh Date, the result changes over time without any write.
            return token.getExpiryDate() != null && token.getExpiryDate().before(new Date());
        } catch (Exception e) {
            LOGGER.error("could not read the vpp token of " + customer, e);
            return false;
        } finally {
            CommonUtilities.clearByteArrays(aesKey);
        }
    }

    // upload date of the VPP token, null if unknown
    public static Date getAppleVppSTokenUploadDate(final Customer customer) {
        final long uploadDate = getCustomerPropertyValueAsLong(customer, CustomerPropertyKeys.APPLE_VPP_STOKEN_UPLOADDATE);
        // The date is stored as epoch milliseconds. 0, a negative value or an unparseable one
        // gives null instead of a date at the epoch.
        return uploadDate > 0 ? new Date(uploadDate) : null;
    }

    public static boolean isVppUserSyncInProgress(final Customer customer) {
        return isTrue(customer, CustomerPropertyKeys.APPLE_VPP_SYNC_IN_PROGRESS);
    }

    /**
     * Marks the sync as running by writing the flag that isVppUserSyncInProgress reads. Nothing
     * here checks the flag first, and it stays set until removeVppUserSyncLock deletes it.
     */
    public static void setVppUserSyncLock(final Customer customer) {
        customer.setProperty(CustomerPropertyKeys.APPLE_VPP_SYNC_IN_PROGRESS, BooleanParser.STRING_VALUE_1);
    }

    public static void removeVppUserSyncLock(final Customer customer) {
        customer.deleteProperty(CustomerPropertyKeys.APPLE_VPP_SYNC_IN_PROGRESS);
    }

    // ---------------------------------------------------------------- Android enterprise

    public static boolean isAfwConfigured(final Customer customer) {
        // A stored enterprise id marks a bound Android enterprise, and the AFW account and domain
        // checks below require it.
        return isSet(customer, CustomerPropertyKeys.ANDROID_FOR_WORK_ENTERPRISE_ID);
    }

    public static boolean isAfwManagedGoogleAccountsConfigured(final Customer customer) {
        return isAfwConfigured(customer) && CustomerPropertyKeys.ANDROID_FOR_WORK_ENROLLMENT_TYPE_MGA
                .equals(customer.getPropertyValue(CustomerPropertyKeys.ANDROID_FOR_WORK_ENROLLMENT_TYPE));
    }

    public static boolean isAfwManagedGoogleDomainConfigured(final Customer customer) {
        // Domain mode excludes managed-accounts mode: even with a domain stored, a customer whose
        // enrollment type is ANDROID_FOR_WORK_ENROLLMENT_TYPE_MGA gets false.
        return isAfwConfigured(customer) && !isAfwManagedGoogleAccountsConfigured(customer)
                && isSet(customer, CustomerPropertyKeys.ANDROID_FOR_WORK_DOMAIN);
    }

    public static AfwCustomerBindingType getCustomerBindingType(final Customer customer) {
        return AfwCustomerBindingType.fromCustomer(customer);
    }

    public static boolean isFactoryResetProtectionConfigured(final Customer customer) {
        // Both the enabled flag and a non-empty id list are needed; an enabled flag with no ids
        // gives false.
        return isTrue(customer, CustomerPropertyKeys.ANDROID_FOR_WORK_FACTORY_RESET_PROTECTION_ENABLED)
                && isSet(customer, CustomerPropertyKeys.ANDROID_FOR_WORK_FACTORY_RESET_PROTECTION_ID_LIST);
    }

    // ---------------------------------------------------------------- SSP provisioning

    /**
     * The provisioning configurations of the self service portal, stored as "ssp.NN.<field>"
     * (e.g. "ssp.00.android.enabled"), ordered by priority, highest first.
     */
    public static List<SSPProvisioningConfig> getSSPProvisioningConfig(final Customer customer) {
        // The TreeMap groups values by numeric index, so "ssp.07.x" lands under 7. The index only
        // groups the keys of one configuration, and the final order comes from Collections.sort
        // below.
        final Map<Integer, Map<String, String>> valuesByIndex = new TreeMap<>();
        for (Map.Entry<String, CustomerProperty> entry : properties(customer).entrySet()) {
            final Matcher matcher = SSP_CONFIG_KEY_PATTERN.matcher(entry.getKey());
            // Keys that do not match, and entries with a null property object, are skipped. A
            // stored "ssp.00.android.enabled" becomes the field "androidEnabled" in map 0.
            if (matcher.matches() && entry.getValue() != null) {
                valuesByIndex.computeIfAbsent(Integer.valueOf(matcher.group(1)), i -> new HashMap<>())
                        .put(toSspFieldName(matcher.group(2)), entry.getValue().getValue());
            }
        }
        final List<SSPProvisioningConfig> configs = new ArrayList<>();
        for (Map<String, String> values : valuesByIndex.values()) {
            // Jackson's convertValue turns each flat map into a bean, so field names have to match
            // the bean properties after toSspFieldName.
            configs.add(JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.convertValue(values, SSPProvisioningConfig.class));
        }
        // Collections.sort uses the natural ordering of SSPProvisioningConfig, which therefore has
        // to be Comparable.
        Collections.sort(configs);
        return configs;
    }

    // replaces the stored provisioning configurations by the given ones
    public static void setSSPProvisioningConfig(final Customer customer, final List<SSPProvisioningConfig> configs) {
        // All old indexed keys are deleted before writing, so a shorter list leaves no
        // configurations behind from the previous save. A null list just clears them.
        final List<String> oldKeys = properties(customer).keySet().stream()
                .filter(key -> SSP_CONFIG_KEY_PATTERN.matcher(key).matches())
                .collect(Collectors.toList());
        oldKeys.forEach(customer::deleteProperty);
        if (configs == null) {
            return;
        }
        // Indexes are reassigned from 0 in list order, so a config's stored index does not carry
        // over between saves.
        int index = 0;
        for (SSPProvisioningConfig config : configs) {
            // Jackson turns the bean into a map keyed by field name. Each value is then written
            // with String.valueOf, so booleans become "true" or "false" and numbers their decimal
            // form.
            final Map<String, Object> values = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.convertValue(config,
                    JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.getTypeFactory().constructMapType(Map.class, String.class, Object.class));
            final String prefix = String.format(SSP_CONFIG_KEY_FORMAT, index++);
            for (Map.Entry<String, Object> value : values.entrySet()) {
                // Null fields are not written, so they read back as absent and convertValue leaves
                // the bean's default for them.
                if (value.getValue() != null) {
                    customer.setProperty(prefix + toSspPropertyName(value.getKey()), String.valueOf(value.getValue()));
                }
            }
        }
    }

    // "androidDeviceGroupId" -> "android.deviceGroupId"
    static String toSspPropertyName(final String fieldName) {
        // Fields without a known platform prefix keep their name: "priority" stays "priority",
        // while "iosEnabled" becomes "ios.enabled".
        final Matcher matcher = SSP_PLATFORM_FIELD.matcher(fieldName);
        if (!matcher.matches()) {
            return fieldName;
        }
        return matcher.group(1) + "." + StringUtils.uncapitalize(matcher.group(2));
    }

    // "android.deviceGroupId" -> "androidDeviceGroupId"
    static String toSspFieldName(final String propertyName) {
        // Only the first dot splits, so "android.x.y" becomes "androidX.y". A name without a dot
        // is returned unchanged, which makes this reverse toSspPropertyName for platform fields.
        final int dot = propertyName.indexOf('.');
        if (dot < 0) {
            return propertyName;
        }
        return propertyName.substring(0, dot) + StringUtils.capitalize(propertyName.substring(dot + 1));
    }

    // null if the customer has no SGN server (the callers offer and serve the key ring only for a configured one)
    public static SgnServerConfiguration readSgnServerConfiguration(final Customer customer) {
        // Only the URL is read; everything else in the configuration stays at its defaults.
        if (StringUtils.isEmpty(customer.getPropertyValue(CustomerPropertyKeys.SGN_SERVER_URL))) {
            return null;
        }
        final SgnServerConfiguration config = new SgnServerConfiguration();
        config.setSgnServerUrl(customer.getPropertyValue(CustomerPropertyKeys.SGN_SERVER_URL));
        return config;
    }

    // ---------------------------------------------------------------- encrypted values

    // the decrypted SCEP challenge password, empty if none is set
    public static String getSCEPPassword(final Customer customer, final byte[] aesKey) throws DecryptionException {
        return decryptProperty(customer, CustomerPropertyKeys.SCEP_CHALLENGEPASSWORD, aesKey);
    }

    public static String getDuoSCEPPassword(final Customer customer, final byte[] aesKey) throws DecryptionException {
        return decryptProperty(customer, CustomerPropertyKeys.DUO_SCEP_CHALLENGEPASSWORD, aesKey);
    }

    /**
     * An unset property gives "" rather than null, while a decryption failure propagates as
     * DecryptionException. aesKey belongs to the caller and is not cleared here.
     */
    private static String decryptProperty(final Customer customer, final String key, final byte[] aesKey) throws DecryptionException {
        final String encrypted = customer.getPropertyValue(key);
        if (StringUtils.isEmpty(encrypted)) {
            return "";
        }
        return new String(AES.decodeAndDecrypt(encrypted, aesKey), StandardCharsets.UTF_8);
    }

    // the text of an SSP text template; its data is stored encrypted with the key of its customer (AES.encrypt of the UTF-8 text)
    public static String decryptSspTextTemplateData(final MdmSystemConfiguration config, final SspTextTemplate template)
            throws DecryptionException {
        // Null or zero-length data gives "" without deriving a key.
        if (template.getTextdata() == null || template.getTextdata().length == 0) {
            return "";
        }
        byte[] aesKey = null;
        try {
            // The template text is raw encrypted bytes rather than an encoded property string, so
            // AES.decrypt is used without decoding. The template has to have a customer to derive
            // the key from.
            aesKey = config.generateCustomerSpecificKey(template.getCustomer().getCustomerId());
            return new String(AES.decrypt(template.getTextdata(), aesKey), StandardCharsets.UTF_8);
        } finally {
            CommonUtilities.clearByteArrays(aesKey);
        }
    }

    // the decrypted TeamViewer client secret, null if none is set or it cannot be decrypted
    public static char[] getTeamViewerClientSecret(final Customer customer, final MdmSystemConfiguration config) {
        // The secret is returned as char[] so the caller can wipe it after use. Null covers both a
        // missing secret and a failed decryption; only the log tells them apart.
        final String encrypted = customer.getPropertyValue(CustomerPropertyKeys.TEAMVIEWER_CLIENT_SECRET);
        if (StringUtils.isEmpty(encrypted)) {
            return null;
        }
        byte[] aesKey = null;
        byte[] clear = null;
        try {
            aesKey = config.generateCustomerSpecificKey(customer.getCustomerId());
            clear = AES.decodeAndDecrypt(encrypted, aesKey);
            return CommonUtilities.bytesToChar(clear, StandardCharsets.UTF_8);
        } catch (DecryptionException | CharacterCodingException e) {
            LOGGER.error("could not decrypt the teamviewer client secret of " + customer, e);
            return null;
        } finally {
            // Both the derived key and the decrypted bytes are wiped on every path, including
            // after a failure.
            CommonUtilities.clearByteArrays(aesKey, clear);
        }
    }

    public static void setTeamViewerClientSecret(final Customer customer, final MdmSystemConfiguration config,
            final String clientSecret) throws EncryptionException {
        byte[] aesKey = null;
        try {
            aesKey = config.generateCustomerSpecificKey(customer.getCustomerId());
            // clientSecret has to be non-null, since getBytes is called on it. Its UTF-8 bytes are
            // encrypted and encoded by AES.encryptAndEncode into the form that
            // getTeamViewerClientSecret reads.
            customer.setProperty(CustomerPropertyKeys.TEAMVIEWER_CLIENT_SECRET,
                    AES.encryptAndEncode(clientSecret.getBytes(StandardCharsets.UTF_8), aesKey));
        } finally {
            CommonUtilities.clearByteArrays(aesKey);
        }
    }

    // the stored TeamViewer token set (JSON encrypted with the customer key), null if none is set or it cannot be read
    public static TeamViewerAccessTokenResponse getTeamViewerAccessTokenResponse(final Customer customer, final MdmSystemConfiguration config) {
        final String encrypted = customer.getPropertyValue(CustomerPropertyKeys.TEAMVIEWER_ACCESS_TOKEN_JSON);
        if (StringUtils.isEmpty(encrypted)) {
            return null;
        }
        byte[] aesKey = null;
        try {
            aesKey = config.generateCustomerSpecificKey(customer.getCustomerId());
            final byte[] json = AES.decodeAndDecrypt(encrypted, aesKey);
            // Malformed JSON raises an IOException from Jackson and, like a decryption failure,
            // ends as null with an error log.
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(json, TeamViewerAccessTokenResponse.class);
        } catch (DecryptionException | IOException e) {
            LOGGER.error("could not read the teamviewer access token of " + customer, e);
            return null;
        } finally {
            CommonUtilities.clearByteArrays(aesKey);
        }
    }

    public static void setTeamViewerAccessTokenJson(final Customer customer, final MdmSystemConfiguration config,
            final TeamViewerAccessTokenResponse accessTokenResponse) throws EncryptionException {
        byte[] aesKey = null;
        try {
            aesKey = config.generateCustomerSpecificKey(customer.getCustomerId());
            // The response is serialised to JSON bytes and encrypted with the same customer key
            // the getter uses. An IOException from Jackson is rethrown as EncryptionException, so
            // callers handle a single exception type.
            final byte[] json = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValueAsBytes(accessTokenResponse);
            customer.setProperty(CustomerPropertyKeys.TEAMVIEWER_ACCESS_TOKEN_JSON, AES.encryptAndEncode(json, aesKey));
        } catch (IOException e) {
            throw new EncryptionException("could not write the teamviewer access token of " + customer, e);
        } finally {
            CommonUtilities.clearByteArrays(aesKey);
        }
    }

    public static boolean isTeamViewerConfigured(final Customer customer) {
        // All three properties have to be non-empty; their contents are not validated.
        return isSet(customer, CustomerPropertyKeys.TEAMVIEWER_CLIENT_ID)
                && isSet(customer, CustomerPropertyKeys.TEAMVIEWER_CLIENT_SECRET)
                && isSet(customer, CustomerPropertyKeys.TEAMVIEWER_ACCESS_TOKEN_JSON);
    }

    // random token, e.g. for uploads that have to be authorized
    public static String generateSecurityToken() {
        // Produces SECURITY_TOKEN_LENGTH, that is 32, alphanumeric characters from
        // SecureRandomStringUtils.
        return SecureRandomStringUtils.randomAlphanumeric(SECURITY_TOKEN_LENGTH);
    }

    // ---------------------------------------------------------------- trust store

    // encrypts the password of the customer's SSL trust store with the customer key
    public static void setSslTruststorePassword(final Customer customer, final String password, final MdmSystemConfiguration config) {
        // A null or empty password leaves any stored password untouched rather than deleting it.
        if (StringUtils.isEmpty(password)) {
            return;
        }
        byte[] aesKey = null;
        try {
            // The customer id is needed to derive the key, which is why
            // createNewCustomerSSLTrustStore calls this only once an id exists. An
            // EncryptionException becomes an unchecked IllegalStateException.
            aesKey = config.generateCustomerSpecificKey(customer.getCustomerId());
            customer.setProperty(CustomerPropertyKeys.SSL_TRUSTSTORE_PASSWORD,
                    AES.encryptAndEncode(password.getBytes(StandardCharsets.UTF_8), aesKey));
        } catch (EncryptionException e) {
            throw new IllegalStateException("could not encrypt the ssl truststore password of " + customer, e);
        } finally {
            CommonUtilities.clearByteArrays(aesKey);
        }
    }

    /**
     * Gives the customer an SSL trust store of its own, a copy of the system trust store; its
     * password is encrypted by setSslTruststorePassword once the customer has an id.
     */
    public static void createNewCustomerSSLTrustStore(final Customer customer, final MdmSystemConfiguration config)
            throws GeneralSecurityException, IOException {
        final KeyStore trustStore = config.getCoreSSLTrustStoreKeyStoreCopy();
        // A fresh random password protects the serialised copy, and it is wiped in the finally
        // block.
        final char[] password = KeyStoreUtils.createRandomPassword();
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            trustStore.store(out, password);
            customer.setProperty(CustomerPropertyKeys.SSL_TRUSTSTORE, Base64.encodeBase64String(out.toByteArray()));
            // With an id the password is stored encrypted; without one it is stored unencrypted in
            // the same property.
            if (customer.getCustomerId() != null) {
                setSslTruststorePassword(customer, new String(password), config);
            } else {
                customer.setProperty(CustomerPropertyKeys.SSL_TRUSTSTORE_PASSWORD, new String(password));
            }
        } finally {
            CommonUtilities.clearCharArrays(password);
        }
    }

    // the SSL trust store of the customer, or the system trust store when it has none
    public static KeyStore getSSLTrustStoreKeyStore(final Customer customer, final MdmSystemConfiguration config)
            throws GeneralSecurityException, IOException {
        final String trustStoreB64 = customer.getPropertyValue(CustomerPropertyKeys.SSL_TRUSTSTORE);
        if (StringUtils.isEmpty(trustStoreB64)) {
            // Without a customer trust store, the system trust store from config is returned and
            // no key is derived.
            return config.getCoreSSLTrustStoreKeyStore();
        }
        byte[] aesKey = null;
        char[] password = null;
        try {
            aesKey = config.generateCustomerSpecificKey(customer.getCustomerId());
            final String encryptedPassword = customer.getPropertyValue(CustomerPropertyKeys.SSL_TRUSTSTORE_PASSWORD);
            // An empty password property leaves password null, and the keystore is then opened
            // with a null password.
            if (StringUtils.isNotEmpty(encryptedPassword)) {
                password = CommonUtilities.bytesToChar(AES.decodeAndDecrypt(encryptedPassword, aesKey), StandardCharsets.UTF_8);
            }
            return KeyStoreUtils.openKeystoreB64(trustStoreB64, password);
        } catch (DecryptionException e) {
            throw new CertificateException("could not decrypt the ssl truststore password of " + customer, e);
        } finally {
            CommonUtilities.clearByteArrays(aesKey);
            CommonUtilities.clearCharArrays(password);
        }
    }

    // ---------------------------------------------------------------- customer PKI

    // the CA keystore of the customer; its password is the base64 encoded customer key
    public static KeyStore loadCustomerCAKeystore(final Customer customer, final byte[] customerKey) throws GeneralSecurityException {
        // The password chars are built from customerKey and wiped after loading. customerKey
        // itself belongs to the caller and is not cleared here.
        final char[] password = keyStorePassword(customerKey);
        try {
            return SignatureTools.loadCustomerCaKeyStore(customer, password);
        } finally {
            CommonUtilities.clearCharArrays(password);
        }
    }

    private static char[] keyStorePassword(final byte[] customerKey) {
        // The encoding is base64 without line breaks; for example, a 32-byte key gives a
        // 44-character password. Every keystore of the customer PKI uses this same derivation, so
        // changing it makes stored keystores unreadable.
        return Base64.encodeBase64String(customerKey).toCharArray();
    }

    // the name in a form usable in a distinguished name: characters other than letters, digits, space, '.', '_' and '-' become '_'
    public static String normalizeCustomerNameForCertificateUsage(final String customerName) {
        if (customerName == null) {
            return null;
        }
        // Each disallowed character is replaced on its own, so "Café & Bar, Nord" becomes "Café _
        // Bar_ Nord". Commas and '=' are among the replaced characters, so they cannot split the
        // distinguished name.
        return customerName.replaceAll("[^\\p{L}\\p{N} ._-]", "_");
    }

    private static String distinguishedName(final Customer customer, final String unit) {
        // Example: a customer named "Shop 1" with unit "smc-ca" gives "CN=Shop 1, OU=smc-ca,
        // O=smc".
        return "CN=" + normalizeCustomerNameForCertificateUsage(customer.getName()) + ", OU=" + unit + ", O=smc";
    }

    /**
     * Creates the CA and RA keystores of the customer if it has none yet.
     *
     * @return true if they were created (the caller has to save the customer)
     */
    public static boolean createPkiIfNecessary(final Customer customer, final MdmSystemConfiguration config)
            throws GeneralSecurityException {
        // Only the CA keystore property is checked; once it exists, nothing is created, whether or
        // not an RA keystore is stored.
        if (isSet(customer, CustomerPropertyKeys.PROPERTY_X509_CA_PKCS12)) {
            return false;
        }
        byte[] customerKey = null;
        char[] password = null;
        try {
            // The keystore password comes from the customer key, which is derived from the
            // customer id, so the same id has to be used whenever these keystores are loaded.
            customerKey = config.generateCustomerSpecificKey(customer.getCustomerId());
            password = keyStorePassword(customerKey);
            final int validityDays = config.getCorePkiCACertValidityDays();
            // Both DNs passed for the CA are identical. The RA is created from the finished CA
            // keystore, so it has to come second.
            final KeyStore caKeyStore = CertTools.createCertificationAuthority(distinguishedName(customer, "smc-ca"),
                    distinguishedName(customer, "smc-ca"), validityDays, password);
            final KeyStore raKeyStore = CertTools.createRegistrationAuthority(distinguishedName(customer, "smc-ra"),
                    validityDays, caKeyStore, password);
            // Both keystores are stored base64-encoded with the same password. The customer is
            // only changed in memory, and the true result tells the caller to save it.
            customer.setProperty(CustomerPropertyKeys.PROPERTY_X509_CA_PKCS12, storeKeyStore(caKeyStore, password));
            customer.setProperty(CustomerPropertyKeys.PROPERTY_X509_RA_PKCS12, storeKeyStore(raKeyStore, password));
            LOGGER.info("created pki for " + customer);
            return true;
        } finally {
            // The customer key and the password are wiped both on success and when creation
            // throws.
            CommonUtilities.clearByteArrays(customerKey);
            CommonUtilities.clearCharArrays(password);
        }
    }

    private static String storeKeyStore(final KeyStore keyStore, final char[] password) throws GeneralSecurityException {
        // An IOException from writing to memory is wrapped as CertificateException, so the method
        // declares only GeneralSecurityException.
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            keyStore.store(out, password);
            return Base64.encodeBase64String(out.toByteArray());
        } catch (IOException e) {
            throw new CertificateException("could not store keystore", e);
        }
    }

    /**
     * Adds a key pair with a self signed certificate under the alias to the CA keystore of the
     * customer (creating the PKI first if needed), unless the alias exists.
     *
     * @return true if something was created (the caller has to save the customer)
     */
    private static boolean createCertificateIfNecessary(final Customer customer, final MdmSystemConfiguration config,
            final String alias, final String unit) throws GeneralSecurityException {
        // created starts with the result of PKI creation, so true is returned if either the PKI or
        // the alias entry was created.
        boolean created = createPkiIfNecessary(customer, config);
        byte[] customerKey = null;
        char[] password = null;
        try {
            customerKey = config.generateCustomerSpecificKey(customer.getCustomerId());
            password = keyStorePassword(customerKey);
            // The CA keystore is loaded after createPkiIfNecessary has run, so a customer that had
            // no PKI has one by now.
            final KeyStore caKeyStore = SignatureTools.loadCustomerCaKeyStore(customer, password);
            if (!caKeyStore.containsAlias(alias)) {
                final String dn = distinguishedName(customer, unit);
                // The new pair uses the same DN twice and the CA validity days. Only the CA
                // keystore property is rewritten; the RA keystore is left unchanged.
                CertTools.createNewKeyPair(caKeyStore, alias, dn, dn, config.getCorePkiCACertValidityDays(), password);
                customer.setProperty(CustomerPropertyKeys.PROPERTY_X509_CA_PKCS12, storeKeyStore(caKeyStore, password));
                LOGGER.info("created certificate \"" + alias + "\" for " + customer);
                created = true;
            }
            return created;
        } finally {
            CommonUtilities.clearByteArrays(customerKey);
            CommonUtilities.clearCharArrays(password);
        }
    }

    public static boolean createSignatureCertificateIfNecessary(final Customer customer, final MdmSystemConfiguration config)
            throws GeneralSecurityException {
        return createCertificateIfNecessary(customer, config, ALIAS_SIGNATURE_CERTIFICATE, "smc-signature");
    }

    public static boolean createSGNCertificateIfNecessary(final Customer customer, final MdmSystemConfiguration config)
            throws GeneralSecurityException {
        return createCertificateIfNecessary(customer, config, CertTools.ALIAS_SGN_CERTIFICATE, "smc-sgn");
    }

    public static boolean createAppleDEPCertificateIfNecessary(final Customer customer, final MdmSystemConfiguration config)
            throws GeneralSecurityException {
        return createCertificateIfNecessary(customer, config, CertTools.ALIAS_APPLE_DEP_CERTIFICATE, "smc-apple-dep");
    }

    private static X509Certificate getCertificate(final Customer customer, final byte[] customerKey, final String alias)
            throws GeneralSecurityException {
        // A missing alias becomes a CertificateException, so the public getters never return null;
        // a present entry is cast to X509Certificate.
        final X509Certificate certificate = (X509Certificate) loadCustomerCAKeystore(customer, customerKey).getCertificate(alias);
        if (certificate == null) {
            throw new CertificateException(customer + " has no certificate \"" + alias + "\"");
        }
        return certificate;
    }

    public static X509Certificate getCustomerCaCertificate(final Customer customer, final byte[] customerKey) throws GeneralSecurityException {
        return getCertificate(customer, customerKey, CertTools.ALIAS_CERTIFICATION_AUTHORITY);
    }

    public static X509Certificate getCustomerSignatureCertificate(final Customer customer, final byte[] customerKey)
            throws GeneralSecurityException {
        return getCertificate(customer, customerKey, ALIAS_SIGNATURE_CERTIFICATE);
    }

    public static X509Certificate getCustomerSGNCertificate(final Customer customer, final byte[] customerKey) throws GeneralSecurityException {
        return getCertificate(customer, customerKey, CertTools.ALIAS_SGN_CERTIFICATE);
    }

    public static X509Certificate getCustomerAppleDEPCertificate(final Customer customer, final byte[] customerKey)
            throws GeneralSecurityException {
        return getCertificate(customer, customerKey, CertTools.ALIAS_APPLE_DEP_CERTIFICATE);
    }

    // ---------------------------------------------------------------- migration to central

    public static boolean isLockedForMigration(final Customer customer) {
        return isTrue(customer, CustomerPropertyKeys.CENTRAL_EXPORT_MIGRATION_LOCK);
    }

    public static boolean isMigrationFinished(final Customer customer) {
        return isTrue(customer, CustomerPropertyKeys.CENTRAL_EXPORT_MIGRATION_FINISHED);
    }

    public static boolean isExportAllowed(final Customer customer) {
        // Export needs the migration flag property to read as true; the lock and finished flags
        // are separate properties.
        return isTrue(customer, CustomerPropertyKeys.CENTRAL_EXPORT_MIGRATION_FLAG);
    }

    /**
     * Verifies the signature of the migration JWT with the key of the central account and region
     * named in its claims.
     */
    public static DecodedJWT validateMigrationJwt(final String jwt, final CentralMigrationJsonWebKeyProvider publicKeyProvider)
            throws MigrationJwtProcessingException {
        try {
            // The token is first decoded without verification, only to read the region and account
            // claims and the key id that select the public key. The trim removes surrounding
            // whitespace.
            final DecodedJWT decoded = JWT.decode(StringUtils.trim(jwt));
            final RSAPublicKey publicKey = publicKeyProvider.getPublicKey(decoded.getClaim(CLAIM_CUSTOMER_REGION).asString(),
                    decoded.getClaim(CLAIM_CENTRAL_ACCOUNT).asString(), decoded.getKeyId());
            // The RS256 signature is then checked against that key; Algorithm.RSA256 with a null
            // private key can only verify, not sign.
            return JWT.require(Algorithm.RSA256(publicKey, null)).build().verify(decoded);
        } catch (JWTVerificationException | JwkException | IllegalArgumentException e) {
            throw new MigrationJwtProcessingException(e);
        }
    }

    // decrypts the migration JWT stored at the customer and verifies it; null when none is stored
    public static DecodedJWT decryptValidatedMigrationJwt(final MdmSystemConfiguration config,
            final CentralMigrationJsonWebKeyProvider publicKeyProvider, final Customer customer) throws MigrationJwtProcessingException {
        final String encryptedJwt = customer.getPropertyValue(CustomerPropertyKeys.CENTRAL_EXPORT_MIGRATION_JWT);
        if (StringUtils.isEmpty(encryptedJwt)) {
            return null;
        }
        byte[] aesKey = null;
        try {
            aesKey = config.generateCustomerSpecificKey(customer.getCustomerId());
            // The stored JWT is AES-encrypted with the customer key. A failed decryption is
            // wrapped in MigrationJwtProcessingException, the same as a failed verification.
            final String jwt = new String(AES.decodeAndDecrypt(encryptedJwt, aesKey), StandardCharsets.UTF_8);
            return validateMigrationJwt(jwt, publicKeyProvider);
        } catch (DecryptionException e) {
            throw new MigrationJwtProcessingException(e);
        } finally {
            CommonUtilities.clearByteArrays(aesKey);
        }
    }
}
