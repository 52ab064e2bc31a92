/*
 * Each field maps to a JSON key built from ANDROID_APP_EXTRA_PREFIX plus a PROVISIONING_ name,
 * with the admin component, package location, checksum, encryption flag and admin extras bundle
 * marked required and the locale, Wi-Fi and system-app options optional. Unknown keys are ignored
 * when reading, and null fields are left out when writing, so an unset Wi-Fi password produces no
 * key at all. The nested AdminExtraBundle is written as a JSON object under the
 * PROVISIONING_ADMIN_EXTRAS_BUNDLE key with short keys of its own. The class holds no logic beyond
 * getters and setters.
 */
package com.dalvavio.mobilecontrol.server.commons.autoenrollment.android;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * DTO (JSON) configuration for AndroidEnterprise QR-Code payload data
 *
 */
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonInclude( value = JsonInclude.Include.NON_NULL, content = JsonInclude.Include.NON_NULL )
public class AndroidEnterpriseQrCodeEnrollmentData implements Serializable
{
    private static final long serialVersionUID = 8601405260223791832L;

    /**
     * Shared prefix of every top-level key; for example the Wi-Fi SSID key becomes
     * "android.app.extra.PROVISIONING_WIFI_SSID".
     */
    public static final String ANDROID_APP_EXTRA_PREFIX = "android.app.extra.";

    /**
     * The prefix and suffix are joined as a compile-time constant, which is why the concatenation
     * is allowed inside the annotation.
     */
    @JsonProperty( required = true, value = ANDROID_APP_EXTRA_PREFIX + "PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME" )
    protected String adminComponentName;

    @JsonProperty( required = true, value = ANDROID_APP_EXTRA_PREFIX + "PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION" )
    protected String adminPackageDownloadLocation;

    /**
     * Field name and key differ: this value is read and written under the
     * PROVISIONING_DEVICE_ADMIN_SIGNATURE_CHECKSUM key.
     */
    @JsonProperty( required = true, value = ANDROID_APP_EXTRA_PREFIX + "PROVISIONING_DEVICE_ADMIN_SIGNATURE_CHECKSUM" )
    protected String adminPackageChecksum;

    /**
     * if required encryption has to be done
     */
    @JsonProperty( required = true, value = ANDROID_APP_EXTRA_PREFIX + "PROVISIONING_SKIP_ENCRYPTION" )
    protected Boolean skipEncryption;

    /**
     * BCP 47-compliant language tag indicating the default locale the device should use during setup wizard.
     */
    @JsonProperty( required = false, value = ANDROID_APP_EXTRA_PREFIX + "PROVISIONING_LOCALE" )
    protected String provisioningLocale;

    /**
     * WiFi ssid.
     */
    @JsonProperty( required = false, value = ANDROID_APP_EXTRA_PREFIX + "PROVISIONING_WIFI_SSID" )
    protected String wifiSsid;

    /**
     * Optional like the other Wi-Fi fields, and left out of the JSON while null.
     */
    @JsonProperty( required = false, value = ANDROID_APP_EXTRA_PREFIX + "PROVISIONING_WIFI_SECURITY_TYPE" )
    protected String wifiSecurityType;

    @JsonProperty( required = false, value = ANDROID_APP_EXTRA_PREFIX + "PROVISIONING_WIFI_PASSWORD" )
    protected String wifiPassword;

    /**
     * Boxed so an unset flag is left out of the JSON rather than written as false.
     */
    @JsonProperty( required = false, value = ANDROID_APP_EXTRA_PREFIX + "PROVISIONING_WIFI_HIDDEN" )
    protected Boolean wifiHidden;

    /**
     * Written under the PROVISIONING_LEAVE_ALL_SYSTEM_APPS_ENABLED key; a null value leaves the
     * key out.
     */
    @JsonProperty( required = false, value = ANDROID_APP_EXTRA_PREFIX + "PROVISIONING_LEAVE_ALL_SYSTEM_APPS_ENABLED" )
    protected Boolean leaveSystemAppsEnabled;

    /**
     * Serialized as a nested JSON object with its own keys mdmUri, h and t.
     */
    @JsonProperty( required = true, value = ANDROID_APP_EXTRA_PREFIX + "PROVISIONING_ADMIN_EXTRAS_BUNDLE" )
    protected AdminExtraBundle adminExtraBundle;

    /**
     * No-argument constructor, which Jackson uses to create an instance before it fills the
     * fields.
     */
    public AndroidEnterpriseQrCodeEnrollmentData()
    {
    }

    public String getAdminComponentName()
    {
        return adminComponentName;
    }

    public void setAdminComponentName( String adminComponentName )
    {
        this.adminComponentName = adminComponentName;
    }

    public String getAdminPackageDownloadLocation()
    {
        return adminPackageDownloadLocation;
    }

    public void setAdminPackageDownloadLocation( String adminPackageDownloadLocation )
    {
        this.adminPackageDownloadLocation = adminPackageDownloadLocation;
    }

    public String getAdminPackageChecksum()
    {
        return adminPackageChecksum;
    }

    public void setAdminPackageChecksum( String adminPackageChecksum )
    {
        this.adminPackageChecksum = adminPackageChecksum;
    }

    public Boolean getSkipEncryption()
    {
        return skipEncryption;
    }

    public void setSkipEncryption( Boolean skipEncryption )
    {
        this.skipEncryption = skipEncryption;
    }

    public AdminExtraBundle getAdminExtraBundle()
    {
        return adminExtraBundle;
    }

    public void setAdminExtraBundle( AdminExtraBundle adminExtraBundle )
    {
        this.adminExtraBundle = adminExtraBundle;
    }

    /**
     * Only content inclusion is set here, not value inclusion, so whether this bundle's null
     * fields are written depends on the mapper's default rather than on the outer class's
     * NON_NULL.
     */
    @JsonIgnoreProperties( ignoreUnknown = true )
    @JsonInclude( content = JsonInclude.Include.NON_NULL )
    public static class AdminExtraBundle implements Serializable
    {
        private static final long serialVersionUID = -5304172039062738298L;

        @JsonProperty( required = true, value = "mdmUri" )
        protected String mdmUri;

        /**
         * The hash field is read and written under the one-letter key "h", and token below under
         * "t".
         */
        @JsonProperty( required = true, value = "h" )
        protected String hash;

        @JsonProperty( required = true, value = "t" )
        protected String token;

        public String getMdmUri()
        {
            return mdmUri;
        }

        public void setMdmUri( String mdmUri )
        {
            this.mdmUri = mdmUri;
        }

        public String getHash()
        {
            return hash;
        }

        public void setHash( String hash )
        {
            this.hash = hash;
        }

        public String getToken()
        {
            return token;
        }

        public void setToken( String token )
        {
            this.token = token;
        }
    }

    public String getProvisioningLocale()
    {
        return provisioningLocale;
    }

    public void setProvisioningLocale( String provisioningLocale )
    {
        this.provisioningLocale = provisioningLocale;
    }

    public String getWifiSsid()
    {
        return wifiSsid;
    }

    public void setWifiSsid( String wifiSsid )
    {
        this.wifiSsid = wifiSsid;
    }

    public String getWifiSecurityType()
    {
        return wifiSecurityType;
    }

    public void setWifiSecurityType( String wifiSecurityType )
    {
        this.wifiSecurityType = wifiSecurityType;
    }

    public String getWifiPassword()
    {
        return wifiPassword;
    }

    public void setWifiPassword( String wifiPassword )
    {
        this.wifiPassword = wifiPassword;
    }

    public Boolean getWifiHidden()
    {
        return wifiHidden;
    }

    public void setWifiHidden( Boolean wifiHidden )
    {
        this.wifiHidden = wifiHidden;
    }

    public Boolean getLeaveSystemAppsEnabled()
    {
        return leaveSystemAppsEnabled;
    }

    public void setLeaveSystemAppsEnabled( Boolean leaveSystemAppsEnabled )
    {
        this.leaveSystemAppsEnabled = leaveSystemAppsEnabled;
    }

}
