/*
 * Names 26 kinds of policy configuration as bare enum constants, with no fields or methods beyond
 * those every Java enum has.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

public enum MacOsPolicyConfigType {
	calDAV,
	cardDAV,
	easAccount,
	globalProxy,
	googleAccount,
	imap,
	managedDomains,
	passwordPolicy,
	perAppVpn,
	pkcs12Certificate,
	restrictions,
	rootCertificate,
	scep,
	vpn,
	wallpaper,
	webClip,
	webContentFilter,
	wifi,
	ldap,
	directoryService,
	systemPolicyControl,
	airPrint,
	appStore,
	firewall,
	kernelExtensionPolicy,
	privacyPreferencesPolicyControlPayload
}
