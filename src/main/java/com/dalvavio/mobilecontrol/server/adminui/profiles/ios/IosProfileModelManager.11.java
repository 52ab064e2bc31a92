package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;

import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.CalDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.CardDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.EasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.IMAP;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.PerAppVpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Vpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.WebContentFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * View-scoped bean, so form state lasts across postbacks of one view. The fields must stay
 * Serializable, or be handled otherwise, so that the view state can be stored.
 */
@Named(value = "iosProfileModelManager")
@ViewScoped
public class IosProfileModelManager extends IosProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {
    private static final Logger LOGGER = Logger.getLogger(IosProfileModelManager.class);

    protected MobileConfig mobileConfig;
    private EasAccount tmpEasAccount;
    private String easDomain;
    private String easUser;
    private boolean easDisableMailRecentsSyncing;
    private boolean easPreventMove;
    private boolean showProxyManually;
    private boolean showProxyAutomatic;

    protected PerAppVpn tmpPerAppVpn;
    private Vpn tmpVpn;
    private String vpnDeviceAuthentication;
    private boolean vpnUseHybridAuthentication;
    private boolean vpnRequestKey;
    private boolean ipV4OverridePrimary;
    private String vpnProxy;
    private String vpnProxyServer;
    private String vpnProxyPort;
    private String vpnProxyUsername;
    private String vpnProxyPassword;
    private String vpnProxyServerURL;
    private String vpnIdentifier;
    private List<VpnCustomSSLData> vpnCustomSSLData;
    private String vpnType;
    private boolean perAppVpnOnDemandEnabled;
    private String perAppVpnProviderType;
    private String vpnProviderType;
    private String apnProxyPort;
    private String cellularProxyPort;

    private WebContentFilter tmpWebcontentFilter;
    private List<WhiteListedBookmark> webContentFilterWhiteListedBookmarkList;
    private String webContentFilterBlacklist;
    protected List<WebContentFilterCustomVendorConfigData> vendorConfigData;

    private String globalProxy;
    private String globalProxyPort;

    private String scepAlternativeSubjectType;
    private List<SelectItem> selectableScepAlternativeSubjectType;
    private boolean scepAlternativeSubjectTypeNone;
    private String scepRetries;
    private String scepRetryDelay;
    private String scepAlternativeSubjectValue;
    private String scepAlternativeSubjectNtUserName;
    private boolean scepUseDigitalSignature;
    private boolean scepUseForKeyEncryption;
    private String scepKeySize;
    protected List<SelectItem> selectableScepKeySize;

    private CalDAV tmpCalDAV;
    private String calDAVProxyPort;
    private CardDAV tmpCardDAV;
    private String cardDAVProxyPort;
    protected IMAP tmpIMAP;
    private String imapIncomingProxyPort;
    private String imapOutgoingProxyPort;


    /**
     * Ports are held as strings for the form. A missing APN or port leaves the previous value.
     */
    private void initApn() {
        if (mobileConfig.getApn() != null && mobileConfig.getApn().getDefaultsDataApnsProxyPort() != null) {
            apnProxyPort = mobileConfig.getApn().getDefaultsDataApnsProxyPort().toString();
        }
    }

    /**
     * Same rule as initApn: the value is kept unless the cellular payload has a port.
     */
    private void initCellular() {
        if (mobileConfig.getCellular() != null && mobileConfig.getCellular().getProxyPort() != null) {
            cellularProxyPort = mobileConfig.getCellular().getProxyPort().toString();
        }
    }

    /**
     * Resets the blacklist, bookmark and vendor lists only when a filter is being edited. With no
     * filter, the old lists are kept.
     */
    private void initWebcontentFilter() {
        if (tmpWebcontentFilter != null) {
            webContentFilterBlacklist = StringUtils.EMPTY;
            webContentFilterWhiteListedBookmarkList = new ArrayList<>();
            vendorConfigData = new ArrayList<>();
        }
    }

    /**
     * The defaults are set before reading the config, so a missing global proxy shows the manual
     * form. A proxy type other than "Manual" or "Auto" keeps the manual panel visible while
     * globalProxy holds that other type.
     */
    private void initGlobalProxy() {
        showProxyAutomatic = false;
        showProxyManually = true;
        globalProxy = "Manual";
        if (mobileConfig.getProfileGlobalProxy() != null) {
            if (mobileConfig.getProfileGlobalProxy().getProxyType() != null) {
                globalProxy = mobileConfig.getProfileGlobalProxy().getProxyType();
            }
            if (globalProxy.equals("Manual")) {
                showProxyManually = true;
                showProxyAutomatic = false;
                // In manual mode the server port is required to be non-null here.
                globalProxyPort = mobileConfig.getProfileGlobalProxy().getServerPort().toString();
            } else if (globalProxy.equals("Auto")) {
                showProxyAutomatic = true;
                showProxyManually = false;
            }
        }
    }

    /**
     * Rebuilds the SCEP option lists and the form state from mobileConfig. mobileConfig must be
     * set before this is called.
     */
    protected void initScep() {
        selectableScepAlternativeSubjectType = IosProfileUtils.getSelectableScepAlternativeSubjectType();
        selectableScepKeySize = IosProfileUtils.getSelectableScepKeySize();

        // Defaults are applied first, so the fields below override only the values the stored
        // config actually provides.
        setScepDefaultValues();

        if (mobileConfig.getScep() != null) {
            if (mobileConfig.getScep().getKeySize() != null) {
                scepKeySize = String.valueOf(mobileConfig.getScep().getKeySize());
            }

            if (mobileConfig.getScep().getRetries() != null) {
                scepRetries = String.valueOf(mobileConfig.getScep().getRetries());
            }

            if (mobileConfig.getScep().getRetryDelay() != null) {
                scepRetryDelay = String.valueOf(mobileConfig.getScep().getRetryDelay());
            }

            // Only one alternative subject name is shown. Priority is rfc822, then dns, then uri,
            // so if a stored config holds several, only the first non-empty one in that order is
            // loaded. "none" remains when all three are empty.
            scepAlternativeSubjectType = "none";
            if (StringUtils.isNotEmpty(mobileConfig.getScep().getSubjectAltNameRfc822Name())) {
                scepAlternativeSubjectType = "rfc822";
                scepAlternativeSubjectValue = mobileConfig.getScep().getSubjectAltNameRfc822Name();
            } else if (StringUtils.isNotEmpty(mobileConfig.getScep().getSubjectAltNameDNSName())) {
                scepAlternativeSubjectType = "dns";
                scepAlternativeSubjectValue = mobileConfig.getScep().getSubjectAltNameDNSName();
            } else if (StringUtils.isNotEmpty(mobileConfig.getScep().getSubjectAltNameUniformResourceIdentifier())) {
                scepAlternativeSubjectType = "uri";
                scepAlternativeSubjectValue = mobileConfig.getScep().getSubjectAltNameUniformResourceIdentifier();
            }
            // The "none" flag is recomputed from the type chosen above rather than kept from the
            // defaults.
            scepAlternativeSubjectTypeNone = false;
            if (scepAlternativeSubjectType.equals("none")) {
                scepAlternativeSubjectTypeNone = true;
            }

            // The NT principal name is loaded independently of the chosen alternative subject
            // type, so it can coexist with any of them.
            if (StringUtils.isNotEmpty(mobileConfig.getScep().getSubjectAltNameNtPrincipalName())) {
                scepAlternativeSubjectNtUserName = mobileConfig.getScep().getSubjectAltNameNtPrincipalName();
            }

            scepUseForKeyEncryption = false;
            scepUseDigitalSignature = false;
            if (mobileConfig.getScep().getKeyUsage() != null) {
                // Key usage is stored as a number and split into two checkboxes: 1 sets only
                // signature, 4 sets only encryption, and 5 sets both (1 + 4). Any other value, or
                // null, leaves both unchecked.
                if (mobileConfig.getScep().getKeyUsage().equals(1)) {
                    scepUseForKeyEncryption = false;
                    scepUseDigitalSignature = true;
                } else if (mobileConfig.getScep().getKeyUsage().equals(4)) {
                    scepUseForKeyEncryption = true;
                    scepUseDigitalSignature = false;
                } else if (mobileConfig.getScep().getKeyUsage().equals(5)) {
                    scepUseForKeyEncryption = true;
                    scepUseDigitalSignature = true;
                }
            }
        }
    }

    /**
     * Copies tmpVpn into the flat form fields and normalises some fields on tmpVpn itself. tmpVpn
     * must be non-null.
     */
    private void prepareVpnForEdit() {
        // Any non-zero value means true. When the value is null, the previous setting is kept.
        if (tmpVpn.getIpV4OverridePrimary() != null) {
            ipV4OverridePrimary = tmpVpn.getIpV4OverridePrimary() != 0;
        }

        vpnProxy = "None";
        if (tmpVpn.getProxiesHttpEnable() != null && tmpVpn.getProxiesHttpEnable() == 1) {
            vpnProxy = "Manual";
            vpnProxyUsername = tmpVpn.getProxiesHttpProxyUsername();
            vpnProxyPassword = tmpVpn.getProxiesHttpProxyPassword();

            vpnProxyServer = tmpVpn.getProxiesHttpProxy().toString();
            vpnProxyServer = tmpVpn.getProxiesHttpsProxy();

            if (tmpVpn.getProxiesHttpPort() != null) {
                // A stored port of -1 is shown as an empty field rather than "-1".
                if (Integer.valueOf(-1).equals(tmpVpn.getProxiesHttpPort())) {
                    vpnProxyPort = null;
                } else {
                    vpnProxyPort = tmpVpn.getProxiesHttpPort().toString();
                }
            }
        }
        // This runs after the manual-proxy block. When both enable flags are 1, "Auto" wins and
        // the manual fields stay filled but unused.
        if (tmpVpn.getProxiesProxyAutoConfigEnable() != null && tmpVpn.getProxiesProxyAutoConfigEnable() == 1) {
            vpnProxy = "Auto";
            vpnProxyServerURL = tmpVpn.getProxiesProxyAutoConfigURLString();
        }

        // IPSec
        if ("IPSec".equals(tmpVpn.getVpnType())) {
            // IPSec VPN
            vpnType = "IPSec";
            vpnProviderType = null;

            // IPSec keeps its address and XAuth name under IPSec-specific fields. They are copied
            // onto the generic fields the form binds to, and are only copied when present.
            if (tmpVpn.getIpSecRemoteAddress() != null) {
                tmpVpn.setVpnRemoteAddress(tmpVpn.getIpSecRemoteAddress());
            }
            if (tmpVpn.getIpSecXAuthName() != null) {
                tmpVpn.setVpnAuthName(tmpVpn.getIpSecXAuthName());
            }

            // Any method other than "Certificate", including null, maps to "0".
            if ("Certificate".equals(tmpVpn.getIpSecAuthenticationMethod())) {
                vpnDeviceAuthentication = "1";
            } else {
                vpnDeviceAuthentication = "0";
            }

            // The hybrid marker travels inside the local identifier. It is moved into its own flag
            // and stripped from the identifier, so the form never shows it. This changes tmpVpn
            // itself, so loading the same object again would not set the flag.
            if (tmpVpn.getIpSecLocalIdentifier() != null && tmpVpn.getIpSecLocalIdentifier().contains("[hybrid]")) {
                vpnUseHybridAuthentication = true;
                tmpVpn.setIpSecLocalIdentifier(tmpVpn.getIpSecLocalIdentifier().replace("[hybrid]", ""));
            }

            if (tmpVpn.getIpSecXAuthPasswordEncryption() != null && tmpVpn.getIpSecXAuthPasswordEncryption().equals("Prompt")) {
                vpnRequestKey = true;
            }
        } else if (tmpVpn.getVpnSubType() != null) {
            // Vendor VPNs
            vpnProviderType = tmpVpn.getVpnProviderType();
            // Cisco AnyConnect VPN
            boolean isAnyConnect =
                    tmpVpn.getVpnSubType().equals("com.cisco.anyconnect.applevpn.plugin") ||
                            tmpVpn.getVpnSubType().equals("com.cisco.anyconnect");
            // A vendor subtype is recognised only when the payload description also matches this
            // exact text. A subtype with a different description falls through to the custom SSL
            // check, and when none match, vpnType is left unchanged.
            if (isAnyConnect && "Configures VPN settings, including authentication.".equals(tmpVpn.getPayloadDescription())) {
                vpnType = tmpVpn.getVpnSubType();
                // Every authentication method except "Password", including null, is normalised to
                // "Certificate" on the VPN object.
                if (tmpVpn.getVpnAuthenticationMethod() != null && "Password".equals(tmpVpn.getVpnAuthenticationMethod())) {
                    tmpVpn.setVpnAuthenticationMethod("Password");
                } else {
                    tmpVpn.setVpnAuthenticationMethod("Certificate");
                }
            } else if (tmpVpn.getVpnSubType().equals("com.f5.F5-Edge-Client.vpnplugin") && "Configures VPN settings, including authentication.".equals(tmpVpn.getPayloadDescription())) {
                // F5 Edge Client VPN
                vpnType = "com.f5.F5-Edge-Client.vpnplugin";
                if (tmpVpn.getVpnAuthenticationMethod() != null && "Password".equals(tmpVpn.getVpnAuthenticationMethod())) {
                    tmpVpn.setVpnAuthenticationMethod("Password");
                } else {
                    tmpVpn.setVpnAuthenticationMethod("Certificate");
                }
            } else if (tmpVpn.getVpnSubType().equals("com.checkpoint.CheckPoint-VPN.vpnplugin") && "Configures VPN settings, including authentication.".equals(tmpVpn.getPayloadDescription())) {
                // Check Point VPN
                vpnType = "com.checkpoint.CheckPoint-VPN.vpnplugin";
                if (tmpVpn.getVpnAuthenticationMethod() != null && "Password".equals(tmpVpn.getVpnAuthenticationMethod())) {
                    tmpVpn.setVpnAuthenticationMethod("Password");
                } else {
                    tmpVpn.setVpnAuthenticationMethod("Certificate");
                }
            } else if ("Configures VPN settings (custom SSL), including authentication.".equals(tmpVpn.getPayloadDescription())) {
                // Custom SSL VPN
                vpnType = "vpn_custom_ssl";
                if (tmpVpn.getVpnAuthenticationMethod() != null && "Password".equals(tmpVpn.getVpnAuthenticationMethod())) {
                    tmpVpn.setVpnAuthenticationMethod("Password");
                } else {
                    tmpVpn.setVpnAuthenticationMethod("Certificate");
                }
                // This check always passes here, because the enclosing branch already requires a
                // non-null subtype. For custom SSL the subtype holds the identifier.
                if (tmpVpn.getVpnSubType() != null) {
                    vpnIdentifier = tmpVpn.getVpnSubType();
                }
                if (tmpVpn.getVendorConfigCustomParams() != null) {
                    // Each value is cast to String, so a non-string value in the vendor map fails
                    // with ClassCastException. The entries are appended to vpnCustomSSLData, which
                    // must already be non-null. They are sorted by VpnCustomSSLData's natural
                    // order, so the table shows a stable order whatever the map's iteration order
                    // is.
                    for (String key : tmpVpn.getVendorConfigCustomParams().keySet()) {
                        VpnCustomSSLData data = new VpnCustomSSLData();
                        data.setKey(key);
                        data.setValue((String) tmpVpn.getVendorConfigCustomParams().get(key));
                        vpnCustomSSLData.add(data);
                    }
                    Collections.sort(vpnCustomSSLData);
                }
            }
        }
    }

    /**
     * This is the per-app counterpart of prepareVpnForEdit. tmpPerAppVpn must be non-null. It also
     * fills the per-domain text areas and the provider type.
     */
    protected void preparePerAppVpnForEdit() {
        LOGGER.debug("preparePerAppVpnForEdit()");

        if (tmpPerAppVpn.getIpV4OverridePrimary() != null) {
            ipV4OverridePrimary = tmpPerAppVpn.getIpV4OverridePrimary() != 0;
        }

        vpnProxy = "None";
        if (tmpPerAppVpn.getProxiesHttpEnable() != null && tmpPerAppVpn.getProxiesHttpEnable() == 1) {
            vpnProxy = "Manual";
            vpnProxyUsername = tmpPerAppVpn.getProxiesHttpProxyUsername();
            vpnProxyPassword = tmpPerAppVpn.getProxiesHttpProxyPassword();

            vpnProxyServer = tmpPerAppVpn.getProxiesHttpProxy().toString();
            vpnProxyServer = tmpPerAppVpn.getProxiesHttpsProxy();

            if (tmpPerAppVpn.getProxiesHttpPort() != null) {
                if (Integer.valueOf(-1).equals(tmpPerAppVpn.getProxiesHttpPort())) {
                    vpnProxyPort = null;
                } else {
                    vpnProxyPort = tmpPerAppVpn.getProxiesHttpPort().toString();
                }
            }
        }
        if (tmpPerAppVpn.getProxiesProxyAutoConfigEnable() != null && tmpPerAppVpn.getProxiesProxyAutoConfigEnable() == 1) {
            vpnProxy = "Auto";
            vpnProxyServerURL = tmpPerAppVpn.getProxiesProxyAutoConfigURLString();
        }

        if (tmpPerAppVpn.getVpnSubType() != null) {
            if (tmpPerAppVpn.getVpnOnDemandEnabled() != null) {
                // Any non-zero stored value counts as enabled, and only 0 means disabled.
                perAppVpnOnDemandEnabled = !(tmpPerAppVpn.getVpnOnDemandEnabled() == 0);
            }

            // Cisco AnyConnect VPN
            boolean isAnyConnect =
                    tmpPerAppVpn.getVpnSubType().equals("com.cisco.anyconnect") ||
                            tmpPerAppVpn.getVpnSubType().equals("com.cisco.anyconnect.applevpn.plugin");
            // The subtype and description checks mirror prepareVpnForEdit, but use the per-app
            // description texts, so a full-device VPN payload is not matched here.
            if (isAnyConnect && "Configures Per-App VPN settings, including authentication.".equals(tmpPerAppVpn.getPayloadDescription())) {
                vpnType = tmpPerAppVpn.getVpnSubType();
                if (tmpPerAppVpn.getVpnAuthenticationMethod() != null && "Password".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Password");
                } else {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Certificate");
                }
            } else if (tmpPerAppVpn.getVpnSubType().equals("com.f5.F5-Edge-Client.vpnplugin") && "Configures Per-App VPN settings, including authentication.".equals(tmpPerAppVpn.getPayloadDescription())) {
                // F5 Edge Client VPN
                vpnType = "com.f5.F5-Edge-Client.vpnplugin";
                if (tmpPerAppVpn.getVpnAuthenticationMethod() != null && "Password".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Password");
                } else {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Certificate");
                }
            } else if (tmpPerAppVpn.getVpnSubType().equals("com.checkpoint.CheckPoint-VPN.vpnplugin") && "Configures Per-App VPN settings, including authentication.".equals(tmpPerAppVpn.getPayloadDescription())) {
                // Check Point VPN
                vpnType = "com.checkpoint.CheckPoint-VPN.vpnplugin";
                if (tmpPerAppVpn.getVpnAuthenticationMethod() != null && "Password".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Password");
                } else {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Certificate");
                }
            } else if ("Configures Per-App VPN settings (custom SSL), including authentication.".equals(tmpPerAppVpn.getPayloadDescription())) {
                // Custom SSL VPN
                vpnType = "vpn_custom_ssl";
                if (tmpPerAppVpn.getVpnAuthenticationMethod() != null && "Password".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Password");
                } else {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Certificate");
                }
                if (tmpPerAppVpn.getVpnSubType() != null) {
                    vpnIdentifier = tmpPerAppVpn.getVpnSubType();
                }
                // As in prepareVpnForEdit, the rows are appended to the existing list, which must
                // be non-null. Loading twice without clearing it duplicates the rows.
                if (tmpPerAppVpn.getVendorConfigCustomParams() != null) {
                    for (String key : tmpPerAppVpn.getVendorConfigCustomParams().keySet()) {
                        VpnCustomSSLData data = new VpnCustomSSLData();
                        data.setKey(key);
                        data.setValue((String) tmpPerAppVpn.getVendorConfigCustomParams().get(key));
                        vpnCustomSSLData.add(data);
                    }
                    Collections.sort(vpnCustomSSLData);
                }
            }
        }

        if (tmpPerAppVpn.getSafariDomains() != null) {
            StringBuilder builder = new StringBuilder();
            // Each domain is written on its own line with a trailing newline, so ["a.com","b.com"]
            // becomes "a.com\nb.com\n". An empty list gives "", and a null list leaves the
            // previous text untouched.
            for (String safariDomain : tmpPerAppVpn.getSafariDomains()) {
                builder.append(safariDomain + "\n");
            }
            setPerAppVpnSafariDomains(builder.toString());
        }
        if (tmpPerAppVpn.getCalendarDomains() != null) {
            StringBuilder builder = new StringBuilder();
            for (String calendarDomain : tmpPerAppVpn.getCalendarDomains()) {
                builder.append(calendarDomain + "\n");
            }
            setPerAppVpnCalendarDomains(builder.toString());
        }
        if (tmpPerAppVpn.getContactsDomains() != null) {
            StringBuilder builder = new StringBuilder();
            for (String contactsDomain : tmpPerAppVpn.getContactsDomains()) {
                builder.append(contactsDomain + "\n");
            }
            setPerAppVpnContactsDomains(builder.toString());
        }
        if (tmpPerAppVpn.getMailDomains() != null) {
            StringBuilder builder = new StringBuilder();
            for (String mailDomain : tmpPerAppVpn.getMailDomains()) {
                builder.append(mailDomain + "\n");
            }
            setPerAppVpnMailDomains(builder.toString());
        }
        if (tmpPerAppVpn.getVpnProviderType() != null) {
            perAppVpnProviderType = tmpPerAppVpn.getVpnProviderType();
        }
    }

    private void prepareEasAccountForEdit() {
        if (tmpEasAccount.getUserName() != null && tmpEasAccount.getUserName().contains("\\")) {
            int pos = tmpEasAccount.getUserName().indexOf("\\");
            easDomain = tmpEasAccount.getUserName().substring(0, pos);
            // The pre-increment skips the backslash itself.
            easUser = tmpEasAccount.getUserName().substring(++pos);
        } else {
            easUser = tmpEasAccount.getUserName();
        }
        // The form shows these checkboxes with the opposite meaning of the stored flags, so each
        // is negated on load. Both getters must return non-null, because unboxing null into the
        // boolean fields throws.
        easDisableMailRecentsSyncing = !tmpEasAccount.getDisableMailRecentsSyncing();
        easPreventMove = !tmpEasAccount.getPreventMove();
    }

    private void prepareCalDAVForEdit() {
        // This is cleared first, so a CalDAV entry without a port does not show the port from the
        // previous entry.
        calDAVProxyPort = null;
        if (tmpCalDAV.getPort() != null) {
            calDAVProxyPort = String.valueOf(tmpCalDAV.getPort());
        }
    }

    private void prepareCardDAVForEdit() {
        // This is cleared first so that no stale port from an earlier CardDAV entry remains.
        cardDAVProxyPort = null;
        if (tmpCardDAV.getPort() != null) {
            cardDAVProxyPort = String.valueOf(tmpCardDAV.getPort());
        }
    }

    private void prepareIMAPForEdit() {
        // Both ports are cleared so that values from a previously edited IMAP account do not leak
        // into this one.
        imapIncomingProxyPort = null;
        imapOutgoingProxyPort = null;
        if (tmpIMAP.getIncomingMailServerPortNumber() != null) {
            imapIncomingProxyPort = String.valueOf(tmpIMAP.getIncomingMailServerPortNumber());
        }
        if (tmpIMAP.getOutgoingMailServerPortNumber() != null) {
            imapOutgoingProxyPort = String.valueOf(tmpIMAP.getOutgoingMailServerPortNumber());
        }
        if (tmpIMAP.getPreventMove() != null) {
            // This flips the stored flag in place on the IMAP object, so the edit form shows the
            // inverted meaning, as with the Exchange account flags. Running this twice on the same
            // object restores the original value, so it must run exactly once per edit. A null
            // flag is left as it is.
            tmpIMAP.setPreventMove(!tmpIMAP.getPreventMove());
        }
        if (tmpIMAP.getDisableMailRecentsSyncing() != null) {
            tmpIMAP.setDisableMailRecentsSyncing(!tmpIMAP.getDisableMailRecentsSyncing());
        }
    }

}
