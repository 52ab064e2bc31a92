/*
 * Gathers the wifi section type, the parameter keys of a WiFi profile (SSID, security credentials,
 * certificates, proxy) and the eight security values.
 */
package com.dalvavio.mobilecontrol.android.profile.keys;

public interface WiFiParameterKeys
{
	String SECTION_TYPE_WIFI = "wifi";

	// parameter names
	String PARAM_WIFI_SSID = "ssid";

	// wifi security and credentials
	String PARAM_WIFI_SECURITY = "security";
	String PARAM_WIFI_USERIDENTITY = "userIdentity";
	String PARAM_WIFI_ANONYMOUS_IDENTITY = "anonymousIdentity";
	String PARAM_WIFI_PASSWORD = "password";
	String PARAM_WIFI_PRIVATEKEY = "privateKey";
	String PARAM_WIFI_PSK = "psk";
	String PARAM_WIFI_WEPKEY1 = "wepKey1";
	String PARAM_WIFI_WEPKEY2 = "wepKey2";
	String PARAM_WIFI_WEPKEY3 = "wepKey3";
	String PARAM_WIFI_WEPKEY4 = "wepKey4";
	/**
	 * The name says WEBKEY, but the key text is wepKeyId.
	 */
	String PARAM_WIFI_DEFAULT_WEBKEY = "wepKeyId";
	String PARAM_WIFI_PHASE2 = "phase2";

	// wifi certificates
	String PARAM_WIFI_CACERTIFICATE = "caCertificate";
	/**
	 * The key text is clientCertification, not clientCertificate.
	 */
	String PARAM_WIFI_CLIENT_CERTIFICATE = "clientCertification";

	// wifi proxy settings
	String PARAM_WIFI_PROXY_HOST = "proxyHostName";
	String PARAM_WIFI_PROXY_HOST_PORT = "proxyHostPort";


	// possible status values for wifi profile security
	String VALUE_WIFI_SECURITY_NONE = "none";
	String VALUE_WIFI_SECURITY_WEP = "wep";
	/**
	 * Same text as PARAM_WIFI_PSK, so "psk" is both a parameter name and a security value, and the
	 * context decides which one is meant.
	 */
	String VALUE_WIFI_SECURITY_PSK = "psk";
	String VALUE_WIFI_SECURITY_EAP_PEAP = "eap-peap";
	String VALUE_WIFI_SECURITY_EAP_LEAP = "eap-leap";
	String VALUE_WIFI_SECURITY_EAP_TLS = "eap-tls";
	String VALUE_WIFI_SECURITY_EAP_TTLS = "eap-ttls";
	String VALUE_WIFI_SECURITY_EAP_FAST = "eap-fast";

}
