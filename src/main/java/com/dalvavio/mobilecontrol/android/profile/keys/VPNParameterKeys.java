/*
 * Holds the vpn section type, the parameter keys of VPN profiles grouped by protocol, and five
 * type values. Each is a plain string constant, and nothing here checks or relates them.
 */
package com.dalvavio.mobilecontrol.android.profile.keys;

public interface VPNParameterKeys
{
	String SECTION_TYPE_VPN = "vpn";

	// parameter names
	String PARAM_VPN_TYPE = "vpnType";
	String PARAM_VPN_PROFILE_NAME = "profileName";
	String PARAM_VPN_SERVER_NAME = "serverName";
	String PARAM_VPN_USER_NAME = "userName";
	String PARAM_VPN_USER_PASSWORD = "userPassword";

	// L2TP vpn settings
	String PARAM_VPN_L2TP_SECRET_ENABLE = "l2tpSecretEnable";
	String PARAM_VPN_L2TP_SECRET = "l2tpSecret";

	String PARAM_VPN_IPSEC_PRESHAREDKEY = "ipsecPreSharedKey";

	// PPTP settings
	String PARAM_VPN_PPTP_ENCRYPTION_ENABLE = "pptpEncryptionEnable";

	// Cisco settings
	String PARAM_VPN_CISCO_XML = "ciscoVpnXml";
	String PARAM_VPN_CISCO_NVM_XML = "ciscoNvmXml";

	// certificates
	String PARAM_VPN_CA_CERTIFICATE = "caCertificate";
	String PARAM_VPN_USER_CERTIFICATE = "userCertificate";

	String VALUE_VPN_TYPE_PPTP = "pptp";
	String VALUE_VPN_TYPE_L2TP = "l2tp";
	String VALUE_VPN_TYPE_L2TP_IPSEC_PSK = "l2tpIpsecPsk";
	String VALUE_VPN_TYPE_L2TP_IPSEC_CRT = "l2tpIpsecCrt";
	/**
	 * Unlike the other type values, this one starts with a capital letter; String.equals is
	 * case-sensitive, so "cisco" would not match it.
	 */
	String VALUE_VPN_TYPE_CISCO = "Cisco";
}
