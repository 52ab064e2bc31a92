/*
 * Declares the Android profile section types as enum constants, grouped into base sections, Knox
 * variants and afw-prefixed ones. Names mix camelCase and underscores, and name() and valueOf()
 * use them exactly as spelled, so renaming a constant changes its string form.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc;

/**
 * Enum with all supported Android SMC profile types/sections
 *
 *
 */
public enum AndroidProfileConfigType {

    passwordPolicy,
    restrictions,
    appProtection,
    exchangeAccount,
    vpn,
    wifi,
    certificate,
    pkcs12,
    applicationControl,
    runtime_permissions,
    scannerPolicy,
    webfilteringPolicy,

    passwordPolicyKnox,
    restrictionsKnox,
    exchangeAccountKnox,

    premiumRestrictions,

    dalvavioContainerGeneral,
    ssePolicy,

    sswPolicy,
    ssbConfig,

    scep,

    apn,

    kioskmode,

    afw,
    afw_runtime_permissions,

    afw_work_challenge,

    afw_do,

    afw_do_global_proxy,

    smSecNetworkPolicy,

    afw_vpn,

    afw_playstore,

};
