package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

/**
 * Enumeration of supported iOS mobile configuration profiles payloads.
 */
public enum IosProfileConfigType {
    /**
     * Constants are lower camel case, so name() and valueOf() use these exact spellings; renaming
     * one changes every string stored or matched against it.
     */
    apn, // Cellular APNs
    appLock, // Defines settings for a locked app
    easAccount, // Defines settings for an EAS account
    extendedConfiguration, // Extended
    globalProxy, // Global proxy settings
    passwordPolicy, // Password Policy
    perAppVpn, // VPN settings for app and domain
    pkcs12Certificate, // PKCS 12 certificates
    removalPassword, // Disables removing device management
    restrictions, // Restrictions
    rootCertificate, // Root certificates
    scep, // SCEP certificates enrollment
    singleSignOn, // Defines settings for a single sign-on account
    vpn, // VPN settings
    webClip, // Web clip / bookmarks
    webContentFilter, // Webfilter
    wifi, // WiFi settings
    managedDomains, // Managed domains
    /**
     * The ordinal of each constant follows declaration order, so inserting a constant above the
     * end shifts the ordinals of all that follow it.
     */
    dalvavioContainerGeneral, // Dalvavio Workspace configuration
    ssePolicy, // Dalvavio Secure Environment policy
    sswPolicy, // Dalvavio Secure Workspace policy
    ssbConfig, // Dalvavio Secure Browser
    cellular, // Configures an APN and other carrier network settings
    calDAV, // Configures CalDAV accounts
    cardDAV, // Configures CardDAV accounts
    imap, // Configures IMAP accounts
    networkUsageRules, // Network usage rules
    wallpaper, // Wallpaper
    duoScep, // duo application scep certificate
    googleAccount, // Defines settings for a Google account
    airPrint, // Defines settings for printer in same network
    smSecNetworkPolicy, // Dalvavio Mobile Security network policy
    webfilteringPolicy, // Webfiltering policy
    /**
     * New payload kinds belong after this last constant, which keeps the ordinals of existing
     * constants unchanged.
     */
    smSecSmsFilteringPolicy // Dalvavio Mobile Security smsFiltering policy
}
