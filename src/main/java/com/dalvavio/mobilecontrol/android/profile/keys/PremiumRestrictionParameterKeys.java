/*
 * Names the premiumRestrictions section and its five keys: firmware auto update, ODE trusted boot
 * verification, blocking admin installation, blocking admin activation, and CC mode.
 */
package com.dalvavio.mobilecontrol.android.profile.keys;

public interface PremiumRestrictionParameterKeys {

    // keys for profile parameter in group [premiumRestrictions]
    public static final String SECTION_TYPE_PREMIUM_RESTRICTIONS = "premiumRestrictions";
    public static final String PARAM_RESTRICTION_KNOX_ALLOW_FRIMWARE_AUTOUPDATE = "allowFirmwareAutoUpdate";
    public static final String PARAM_RESTRICTION_KNOX_ENABLE_ODE_TRUST_BOOT_VERIFICATION =
            "enableODETrustedBootVerification";
    public static final String PARAM_RESTRICTION_KNOX_PREVENT_ADMIN_INSTALLATIION = "preventAdminInstallation";
    public static final String PARAM_RESTRICTION_KNOX_PREVENT_ADMIN_ACTIVATION = "preventAdminActivation";
    /**
     * The key text is setCCMode, even though the constant name says ALLOW.
     */
    public static final String PARAM_RESTRICTION_KNOX_ALLOW_CC_MODE = "setCCMode";
}
