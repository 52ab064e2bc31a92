package com.dalvavio.mobilecontrol.android.profile.keys;

/**
 * Key names for the always-on VPN section.
 */
public interface AFWVpnParameterKeys {
    /**
     * Section which identifies an VPN configuration
     */
    String SECTION_TYPE_AFW_VPN = "afw_vpn";

    /**
     * package name of the vpn app
     */
    String AFW_VPN_PACKAGE_NAME = "vpn_package_name";

    /**
     * enable lock down setting
     */
    String AFW_VPN_LOCKDOWN_ENABLED = "vpn_lockdown_enabled";

}
