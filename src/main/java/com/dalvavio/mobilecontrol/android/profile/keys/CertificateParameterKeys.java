package com.dalvavio.mobilecontrol.android.profile.keys;

/**
 * Parameter for certificate profiles
 */
public interface CertificateParameterKeys {
    /**
     * The type value "certificate" is the same string as the section identifier; only context
     * tells them apart.
     */
    String SECTION_TYPE_CERTIFICATE = "certificate";

    // type name
    String PARAM_CERTIFICATE_TYPE = "type";

    // the value to import
    String PARAM_CERTIFICATE_VALUE = "value";

    // the name of the pkcs12 certificate
    String PARAM_CERTIFICATE_NAME = "name";

    // the password of the pkcs12 certificate
    String PARAM_CERTIFICATE_PASSWORD = "password";

    // value for certificate
    String VALUE_CERTIFICATE_TYPE_CERTIFICATE = "certificate";

    // value for pkcs12
    String VALUE_CERTIFICATE_TYPE_PKCS12 = "pkcs12";

    // scope for email
    String PARAM_CERTIFICATE_PURPOSE_EMAIL = "certificatePurposeEmail";

    // scope for wifi
    String PARAM_CERTIFICATE_PURPOSE_WIFI = "certificatePurposeWifi";

    // scope for vpn
    String PARAM_CERTIFICATE_PURPOSE_VPN = "certificatePurposeVpn";

    // scope for system
    String PARAM_CERTIFICATE_PURPOSE_SYSTEM = "certificatePurposeSystem";
}
