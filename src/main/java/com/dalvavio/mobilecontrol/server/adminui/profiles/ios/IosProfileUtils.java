/*
 * Static helpers for the admin UI's iOS profile editor: they search a MobileConfig for references
 * to a certificate payload UUID, build the JSF SelectItem option lists the editor offers, write
 * the summary texts (config name, description, details) of each payload, and fill default values
 * into payload objects. setDescriptionsForPayload walks every payload of a MobileConfig and hands
 * each one to its own per-type setter; the VPN and Wi-Fi setters look up their display labels in
 * the same option lists the UI offers, and the restrictions summary counts restrictions in effect
 * by reflection over the Restrictions getters. The class holds no mutable state: option lists are
 * rebuilt and labels localized on every call, and many of the string constants serve both as
 * option values and as the values the summary code compares against.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;

import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemComparator;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.AirPrint;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Apn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.AppLock;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.CalDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.CardDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Cellular;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.EasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.ExtendedConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.GoogleAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.IMAP;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.ManagedDomains;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.PasswordPolicy;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Payload;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.PerAppVpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Pkcs12Certificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.ProfileGlobalProxy;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Restrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Scep;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.SingleSignOn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Vpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Wallpaper;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.WebContentFilter;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Webclip;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Wifi;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated, so
 * every call goes through the class name.
 */
public class IosProfileUtils {

    /**
     * Written to only from the catch block of countRestrictions, when a reflective getter call
     * fails.
     */
    private static Logger LOGGER = Logger.getLogger(IosProfileUtils.class);

    /**
     * Wi-Fi security type values; they are the option values of getSelectableWifiSecurityTypes,
     * and setDescriptionForWifi matches a payload's encryption type against them to pick a label.
     * The company_ variants are the WEP, WPA and Any values with a company_ prefix, which
     * setDescriptionForWifi adds when an EAP client configuration is present; there is no company_
     * form of WPA3.
     */
    public static final String WIFI_SECURITY_TYP_NONE = "None";
    public static final String WIFI_SECURITY_TYP_WEP = "WEP";
    public static final String WIFI_SECURITY_TYP_WPA_WPA2 = "WPA";
    public static final String WIFI_SECURITY_TYP_WPA_WPA3 = "WPA3";
    public static final String WIFI_SECURITY_TYP_ANY_PERSONAL = "Any";
    public static final String WIFI_SECURITY_TYP_COMPANY_WEP = "company_WEP";
    public static final String WIFI_SECURITY_TYP_COMPANY_WPA_WPA2 = "company_WPA";
    public static final String WIFI_SECURITY_TYP_ANY_COMPANY = "company_Any";

    /**
     * The generic binary MIME type from the MIME standards, applicable to content whose real type
     * is unknown.
     */
    public static final String MIMETYPE_FALLBACK = "application/octet-stream";

    /**
     * Keys for the three web content filter modes; they name the same three sources that
     * setDescriptionForWebcontentFilterConfig tests in turn (blacklisted URLs, whitelisted
     * bookmarks, plugin).
     */
    public static final String WEBCONTENT_FILTER_BLACKLIST = "blacklist";
    public static final String WEBCONTENT_FILTER_WHITELISTED_BOOKMARKS = "whitelistedbookmarks";
    public static final String WEBCONTENT_FILTER_PLUGIN = "plugin";

    /**
     * Option values for the SCEP subject alternative name type;
     * getSelectableScepAlternativeSubjectType offers them in the order none, rfc822, dns, uri,
     * which differs from the order declared here.
     */
    public static final String SCEP_ALTERNATIVE_SUBJECT_NAME_NONE = "none";
    public static final String SCEP_ALTERNATIVE_SUBJECT_NAME_URI = "uri";
    public static final String SCEP_ALTERNATIVE_SUBJECT_NAME_DNS = "dns";
    public static final String SCEP_ALTERNATIVE_SUBJECT_NAME_RFC822 = "rfc822";

    /**
     * Key sizes are kept as strings because the SelectItem values in this class are strings;
     * getSelectableScepKeySize uses each one as both value and label.
     */
    public static final String SCEP_KEY_SIZE_1024 = "1024";
    public static final String SCEP_KEY_SIZE_2048 = "2048";

    /**
     * Authentication protocol values shared by two lists: getSelectableCellularAuthTypes and
     * getSelectableWifiInnerAuthenticationTypes both use them as option values.
     */
    public static final String CELLULAR_PAP = "PAP";
    public static final String CELLULAR_CHAP = "CHAP";

    /**
     * Mail account type values, offered by getSelectableIMAPAccountTypes with IMAP first.
     */
    public static final String IMAP_EMAIL_TYPE_POP = "EmailTypePOP";
    public static final String IMAP_EMAIL_TYPE_IMAP = "EmailTypeIMAP";

    /**
     * Mail authentication values; getSelectableIMAPAuthenticationTypes offers all five, in this
     * order.
     */
    public static final String IMAP_EMAIL_AUTH_TYPE_NONE = "EmailAuthNone";
    public static final String IMAP_EMAIL_AUTH_TYPE_PASSWORD = "EmailAuthPassword";
    public static final String IMAP_EMAIL_AUTH_TYPE_MD5_CHALLENGE_RESPONSE = "EmailAuthCRAMMD5";
    public static final String IMAP_EMAIL_AUTH_TYPE_NTLM = "EmailAuthNTLM";
    public static final String IMAP_EMAIL_AUTH_TYPE_HTTP_MD5_DIGEST = "EmailAuthHTTPMD5";

    /**
     * Proxy type values. setDescriptionForGlobalProxyConfig tests only for PROXY_TYPE_MANUAL and
     * treats every other value as automatic; PROXY_TYPE_NONE appears only in
     * getSelectableProxyType.
     */
    public static final String PROXY_TYPE_NONE = "None";
    public static final String PROXY_TYPE_MANUAL = "Manual";
    public static final String PROXY_TYPE_AUTOMATIC = "Auto";

    /**
     * Same string as the custom SSL entry of both VPN connection-type lists, which write it there
     * as a literal.
     */
    public static final String VPN_SUBTYPE_CUSTOM_SSL = "vpn_custom_ssl";

    public static final String HTTP_PREFIX = "http://";
    public static final String HTTPS_PREFIX = "https://";

    /**
     * Option values for choosing between an app blacklist and an app whitelist, offered by
     * getSelectableTypeForBlackOrWhiteList.
     */
    public static final String RESTRICTIONS_BLACKLIST = "restrictionsBlackList";
    public static final String RESTRICTIONS_WHITELIST = "restrictionsWhiteList";

    /**
     * Private and empty, so no instance can be created from outside the class.
     */
    private IosProfileUtils() {
    }

    /**
     * checks if a certain payloadUUID is referenced in this profile.
     *
     * @param mobileConfig the MobileConfig object
     * @param uuid the UUID to check
     * @return true if the UUID is in use, false otherwise.
     */
    public static boolean isPayloadCertificateUUIDReferenced(MobileConfig mobileConfig, String uuid) {
        // uuid is the receiver of the equals calls here, so it must not be null; the payload lists
        // are iterated directly and must be non-null too. The method returns at the first hit, so
        // the order in which payload kinds are searched affects only how fast it answers, not the
        // result.
        for (EasAccount easAcc : mobileConfig.getEasAccounts()) {
            if (uuid.equals(easAcc.getPayloadCertificateUUID())) {
                return true;
            }
        }

        // A Wi-Fi payload can reference a certificate in two ways: as its own client certificate
        // or as one of the trusted anchor UUIDs in its EAP client configuration. The anchor list
        // may be null and is then skipped.
        for (Wifi wifi : mobileConfig.getWifis()) {
            if (uuid.equals(wifi.getPayloadCertificateUUID())) {
                return true;
            } else if (wifi.getEapClientConfiguration() != null) {
                if (wifi.getEapClientConfiguration().getPayloadCertificateAnchorUUIDs() != null) {
                    for (String certUUID : wifi.getEapClientConfiguration().getPayloadCertificateAnchorUUIDs()) {
                        // Linear scan of the anchors; a match anywhere in the list is enough to
                        // report the UUID as referenced.
                        if (certUUID.equals(uuid)) {
                            return true;
                        }
                    }
                }
            }
        }

        // VPN payloads keep separate certificate references for their VPN settings and their IPSec
        // settings; a match on either one counts.
        for (Vpn vpn : mobileConfig.getVpns()) {
            if (uuid.equals(vpn.getVpnPayloadCertificateUUID())) {
                return true;
            } else if (uuid.equals(vpn.getIpSecPayloadCertificateUUID())) {
                return true;
            }
        }

        // Per-app VPN payloads are checked with the same two fields as ordinary VPN payloads.
        for (PerAppVpn perAppVpn : mobileConfig.getPerAppVpns()) {
            if (uuid.equals(perAppVpn.getVpnPayloadCertificateUUID())) {
                return true;
            } else if (uuid.equals(perAppVpn.getIpSecPayloadCertificateUUID())) {
                return true;
            }
        }

        // Mail accounts reference certificates for S/MIME encryption and for S/MIME signing
        // separately; either one counts.
        for (IMAP imap : mobileConfig.getIMAPs()) {
            if (uuid.equals(imap.getSmimeEncryptionCertificateUUID())) {
                return true;
            } else if (uuid.equals(imap.getSmimeSigningCertificateUUID())) {
                return true;
            }
        }

        // A web content filter can reference a certificate only through its plugin settings.
        for (WebContentFilter webContentFilter : mobileConfig.getWebContentFilters()) {
            if (uuid.equals(webContentFilter.getPluginPayloadCertificateUUID())) {
                return true;
            }
        }

        // Reached only when no searched field matched, which includes a profile whose payload
        // lists are all empty.
        return false;
    }

    /**
     * Appends the eleven built-in apps in a fixed order as SelectItems whose value is the bundle
     * identifier and whose label is the display name followed by the identifier in brackets, e.g.
     * Calendar (com.apple.mobilecal), and records identifier to plain display name in the map. The
     * list is only appended to, so calling this twice on the same list duplicates every entry,
     * while the map simply gets the same keys again. The identifier constants are declared at the
     * end of the class; as compile-time constants their position does not matter.
     */
    public static void addDefaultAppleAppsToSingleAppModeList(List<SelectItem> selectItems,
            Map<String, String> mapIdentifierToName) {

        // The label is built as name + " (" + identifier + ")"; the map below stores the plain
        // name, so lookups by identifier give the name without the bracketed identifier.
        selectItems.add(new SelectItem(
                APPLE_IDENTIFIER_CALENDAR, APPLE_IDENTIFIER_CALENDAR_NAME
                + " (" + APPLE_IDENTIFIER_CALENDAR + ")"));
        mapIdentifierToName.put(APPLE_IDENTIFIER_CALENDAR, APPLE_IDENTIFIER_CALENDAR_NAME);

        selectItems.add(new SelectItem(
                APPLE_IDENTIFIER_ADRESSBOOK, APPLE_IDENTIFIER_ADRESSBOOK_NAME
                + " (" + APPLE_IDENTIFIER_ADRESSBOOK + ")"));
        mapIdentifierToName.put(APPLE_IDENTIFIER_ADRESSBOOK, APPLE_IDENTIFIER_ADRESSBOOK_NAME);

        selectItems.add(new SelectItem(
                APPLE_IDENTIFIER_MAIL, APPLE_IDENTIFIER_MAIL_NAME
                + " (" + APPLE_IDENTIFIER_MAIL + ")"));
        mapIdentifierToName.put(APPLE_IDENTIFIER_MAIL, APPLE_IDENTIFIER_MAIL_NAME);

        selectItems.add(new SelectItem(
                APPLE_IDENTIFIER_MAPS, APPLE_IDENTIFIER_MAPS_NAME
                + " (" + APPLE_IDENTIFIER_MAPS + ")"));
        mapIdentifierToName.put(APPLE_IDENTIFIER_MAPS, APPLE_IDENTIFIER_MAPS_NAME);

        selectItems.add(new SelectItem(
                APPLE_IDENTIFIER_MESSAGES, APPLE_IDENTIFIER_MESSAGES_NAME
                + " (" + APPLE_IDENTIFIER_MESSAGES + ")"));
        mapIdentifierToName.put(APPLE_IDENTIFIER_MESSAGES, APPLE_IDENTIFIER_MESSAGES_NAME);

        selectItems.add(new SelectItem(
                APPLE_IDENTIFIER_MUSIC, APPLE_IDENTIFIER_MUSIC_NAME
                + " (" + APPLE_IDENTIFIER_MUSIC + ")"));
        mapIdentifierToName.put(APPLE_IDENTIFIER_MUSIC, APPLE_IDENTIFIER_MUSIC_NAME);

        selectItems.add(new SelectItem(
                APPLE_IDENTIFIER_NOTES, APPLE_IDENTIFIER_NOTES_NAME
                + " (" + APPLE_IDENTIFIER_NOTES + ")"));
        mapIdentifierToName.put(APPLE_IDENTIFIER_NOTES, APPLE_IDENTIFIER_NOTES_NAME);

        selectItems.add(new SelectItem(
                APPLE_IDENTIFIER_PHOTOS, APPLE_IDENTIFIER_PHOTOS_NAME
                + " (" + APPLE_IDENTIFIER_PHOTOS + ")"));
        mapIdentifierToName.put(APPLE_IDENTIFIER_PHOTOS, APPLE_IDENTIFIER_PHOTOS_NAME);

        selectItems.add(new SelectItem(
                APPLE_IDENTIFIER_REMINDERS, APPLE_IDENTIFIER_REMINDERS_NAME
                + " (" + APPLE_IDENTIFIER_REMINDERS + ")"));
        mapIdentifierToName.put(APPLE_IDENTIFIER_REMINDERS, APPLE_IDENTIFIER_REMINDERS_NAME);

        selectItems.add(new SelectItem(
                APPLE_IDENTIFIER_SAFARI, APPLE_IDENTIFIER_SAFARI_NAME
                + " (" + APPLE_IDENTIFIER_SAFARI + ")"));
        mapIdentifierToName.put(APPLE_IDENTIFIER_SAFARI, APPLE_IDENTIFIER_SAFARI_NAME);

        selectItems.add(new SelectItem(
                APPLE_IDENTIFIER_VIEDEOS, APPLE_IDENTIFIER_VIEDEOS_NAME
                + " (" + APPLE_IDENTIFIER_VIEDEOS + ")"));
        // Last entry of the fixed order; a caller that needs another order has to sort the list
        // afterwards.
        mapIdentifierToName.put(APPLE_IDENTIFIER_VIEDEOS, APPLE_IDENTIFIER_VIEDEOS_NAME);
    }

    /**
     * fills the certificate lists
     *
     * @param mobileConfig the MobileConfig object
     * @param profileClientCertificates the SelectItems for client certificates
     * @param profileRootCertificates the SelectItems for root certificates
     */
    public static void setUpCertificateLists(MobileConfig mobileConfig,
            List<SelectItem> profileClientCertificates, List<SelectItem> profileRootCertificates) {

        // Client certificate options come from every PKCS#12 payload, labelled by its file name.
        // The value is always the payload UUID, which is what isPayloadCertificateUUIDReferenced
        // searches for.
        for (Pkcs12Certificate pkcs12Certificate : mobileConfig.getPkcs12Certificates()) {
            profileClientCertificates.add(new SelectItem(pkcs12Certificate.getPayloadUUID(),
                    pkcs12Certificate.getPayloadCertificateFileName()));
        }
        // At most one SCEP payload exists; when present it is offered as a client certificate too,
        // labelled by its name rather than a file name.
        if (mobileConfig.getScep() != null) {
            profileClientCertificates.add(new SelectItem(mobileConfig.getScep().getPayloadUUID(),
                    mobileConfig.getScep().getName()));
        }

        // Root certificates go only into the root list, never into the client list.
        for (RootCertificate rootCertificate : mobileConfig.getRootCertificates()) {
            profileRootCertificates.add(new SelectItem(rootCertificate.getPayloadUUID(),
                    rootCertificate.getPayloadCertificateFileName()));
        }
        // Sorting happens before the none entry is inserted, so that entry stays at index 0
        // whatever order SelectItemComparator produces.
        Collections.sort(profileClientCertificates, new SelectItemComparator());
        Collections.sort(profileRootCertificates, new SelectItemComparator());

        // The none entry has the empty string as value, which cannot collide with a payload UUID.
        // Both lists are appended to and never cleared here, so callers pass fresh or cleared
        // lists; otherwise a second none entry and duplicate certificates appear.
        profileClientCertificates.add(0, new SelectItem("", Utilities.getLocalizedMessage("general_none")));
        profileRootCertificates.add(0, new SelectItem("", Utilities.getLocalizedMessage("general_none")));
    }

    /**
     * converts an object to Integer. Returns null if the object is null, empty or not a number.
     *
     * @param in the object to convert
     * @return the Integer representation, or null.
     */
    public static Integer getIntegerOrNull(Object in) {
        // Null input gives null without any cast.
        if (in == null) {
            return null;
        }

        // An Integer is returned as is; anything else is cast to String in the try block.
        if (in instanceof Integer) {
            return (Integer) in;
        } else {
            try {
                // Only NumberFormatException is caught, so an input that is neither Integer nor
                // String ends in a ClassCastException that reaches the caller.
                String s = (String) in;
                // An empty string maps to null before parsing is attempted.
                if (s.isEmpty()) {
                    return null;
                }
                // parseInt accepts an optional sign but no surrounding whitespace or decimals:
                // "42" gives 42 and "-7" gives -7, while " 42", "4.2" or a value above
                // Integer.MAX_VALUE throw NumberFormatException and so give null.
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                return null;
            }

        }
    }

    /**
     * Extracts the domain of each url and returns it with http and https prefix, sorted and without duplicates.
     *
     * @param blackListedUrls the urls to check
     * @return the prefixed urls
     * @throws MalformedURLException if a url has no valid domain
     */
    public static String[] checkBlacklistedUrlsForPrefix(String[] blackListedUrls) throws MalformedURLException {
        Set<String> uniqueUrls = new HashSet<>();
        for (String url : blackListedUrls) {
            // Null, empty and whitespace-only entries are skipped silently; every other entry must
            // match the pattern or the whole call fails.
            if (!StringUtils.isBlank(url)) {
                // group 2 captures the domain name
                Pattern p = Pattern.compile("^(http://|https://)?(((?!-)[A-Za-z0-9-]{1,63}(?<!-)\\.)+[A-Za-z]{2,6})(/.*)?$");
                // The entry is trimmed first, so surrounding blanks are allowed; because the
                // pattern is anchored with ^ and $, find() has to match the whole trimmed entry,
                // not just a part of it.
                Matcher m = p.matcher(url.trim());
                if (!m.find()) {
                    // The exception is created without a message, so the caller learns only that
                    // some entry was rejected, not which one, and no partial result is returned.
                    throw new MalformedURLException();
                }
                String domainName = m.group(2);
                uniqueUrls.add(HTTP_PREFIX + domainName);
                uniqueUrls.add(HTTPS_PREFIX + domainName);
            }
        }
        List<String> urls = new LinkedList<>(uniqueUrls);
        Collections.sort(urls, new SortByUrl());
        // An input with no entries, or only blank ones, returns an empty array rather than null.
        return urls.toArray(new String[urls.size()]);
    }

    /**
     * Class to sort Urls
     */
    public static class SortByUrl implements Comparator<String>, Serializable {

        /**
         * The comparator is Serializable, so a collection holding it can be serialized; this id
         * identifies its serialized form.
         */
        private static final long serialVersionUID = 2878109276203137935L;

        public SortByUrl() {
            // empty constructor
        }

        @Override
        public int compare(String o1, String o2) {
            String o1Value;
            String o2Value;
            // Only o1's prefix is recorded; the tie-break below does not look at which prefix o2
            // had.
            boolean startsWithHttp = false;

            if (o1.startsWith(HTTP_PREFIX)) {
                startsWithHttp = true;
                o1Value = o1.substring(HTTP_PREFIX.length());
            } else if (o1.startsWith(HTTPS_PREFIX)) {
                o1Value = o1.substring(HTTPS_PREFIX.length());
            } else {
                o1Value = o1;
            }
            if (o2.startsWith(HTTP_PREFIX)) {
                o2Value = o2.substring(HTTP_PREFIX.length());
            } else if (o2.startsWith(HTTPS_PREFIX)) {
                o2Value = o2.substring(HTTPS_PREFIX.length());
            } else {
                o2Value = o2;
            }

            if (o1Value.compareTo(o2Value) == 0 && startsWithHttp) {
                return -1;
            } else if (o1Value.compareTo(o2Value) == 0 && !startsWithHttp) {
                return 1;
            } else {
                // Otherwise plain String.compareTo on the stripped remainders, which orders by
                // UTF-16 code units: a.tld comes before b.tld, and uppercase letters come before
                // lowercase ones.
                return o1Value.compareTo(o2Value);
            }
        }
    }

// <editor-fold defaultstate="collapsed" desc="setDescription for Payload">
    /**
     * Adds the names and descriptions to the iOS configuration
     *
     * @param mobileConfig the mobileConfig which should be updated.
     */
    public static void setDescriptionsForPayload(MobileConfig mobileConfig) {
        // Each payload receives its config name and, for most types, a description and details
        // from its own setter. Single payloads are skipped when null; list payloads are iterated,
        // so those lists must be non-null. Every setter changes only its own payload, so the order
        // of the calls does not affect the result.
        if (mobileConfig.getPasswordPolicy() != null) {
            setDescriptionForPasswordPolicy(mobileConfig.getPasswordPolicy());
        }

        for (EasAccount eas : mobileConfig.getEasAccounts()) {
            setDescriptionForEAS(eas);
        }

        // Restrictions receive the whole MobileConfig because their details need
        // countRestrictions, which reads the restrictions through the config; the null check here
        // is what that setter relies on.
        if (mobileConfig.getRestrictions() != null) {
            setDescriptionForRestrictions(mobileConfig);
        }

        if (mobileConfig.getExtendedConfiguration() != null) {
            setDescriptionForExtendedConfig(mobileConfig.getExtendedConfiguration());
        }

        // Every Wi-Fi payload is described on its own; its details depend on its encryption type
        // and on whether it has an EAP client configuration.
        for (Wifi wifi : mobileConfig.getWifis()) {
            setDescriptionForWifi(wifi);
        }

        for (Vpn vpn : mobileConfig.getVpns()) {
            setDescriptionForVpnConfig(vpn);
        }

        for (PerAppVpn perAppVpn : mobileConfig.getPerAppVpns()) {
            setDescriptionForPerAppVpnConfig(perAppVpn);
        }

        for (SingleSignOn singleSignOn : mobileConfig.getSingleSignOns()) {
            setDescriptionForSingleSignOnConfig(singleSignOn);
        }

        if (mobileConfig.getAppLock() != null) {
            setDescriptionForAppLockConfig(mobileConfig.getAppLock());
        }

        for (Webclip webclip : mobileConfig.getWebclips()) {
            setDescriptionForWebclipConfig(webclip);
        }

        // APN and cellular payloads are independent single payloads, each described by its own
        // setter with the same details layout.
        if (mobileConfig.getApn() != null) {
            setDescriptionForApnConfig(mobileConfig.getApn());
        }

        if (mobileConfig.getCellular() != null) {
            setDescriptionForCellularConfig(mobileConfig.getCellular());
        }

        for (WebContentFilter webContentFilter : mobileConfig.getWebContentFilters()) {
            setDescriptionForWebcontentFilterConfig(webContentFilter);
        }

        if (mobileConfig.getProfileGlobalProxy() != null) {
            setDescriptionForGlobalProxyConfig(mobileConfig.getProfileGlobalProxy());
        }

        for (RootCertificate rootCertificate : mobileConfig.getRootCertificates()) {
            setDescriptionForRootCertificateConfig(rootCertificate);
        }

        for (Pkcs12Certificate pkcs12Certificate : mobileConfig.getPkcs12Certificates()) {
            setDescriptionForClientCertificateConfig(pkcs12Certificate);
        }

        if (mobileConfig.getScep() != null) {
            setDescriptionForScepConfig(mobileConfig.getScep());
        }

        if (mobileConfig.getManagedDomains() != null) {
            setDescriptionForManagedDomains(mobileConfig.getManagedDomains());
        }

        for (CalDAV calDAV : mobileConfig.getCalDAVs()) {
            setDescriptionForCalDAV(calDAV);
        }

        for (CardDAV cardDAV : mobileConfig.getCardDAVs()) {
            setDescriptionForCardDAV(cardDAV);
        }

        for (IMAP imap : mobileConfig.getIMAPs()) {
            setDescriptionForIMAP(imap);
        }

        // Like restrictions, network usage rules are passed as the whole MobileConfig, and their
        // setter reads them back through it.
        if (mobileConfig.getNetworkUsageRules() != null) {
            setDescriptionForNetworkUsageRulesConfig(mobileConfig);
        }

        if (mobileConfig.getWallpaper() != null) {
            setDescriptionWallpaperConfig(mobileConfig.getWallpaper());
        }

        // This Scep payload gets a setter that writes config name and description but no details,
        // unlike the SCEP payload handled above.
        if (mobileConfig.getDuoScep() != null) {
            setDescriptionForDuoScepConfig(mobileConfig.getDuoScep());
        }

        for (GoogleAccount googleAccount : mobileConfig.getGoogleAccounts()) {
            setDescriptionForGoogleAccount(googleAccount);
        }

        if (mobileConfig.getAirPrint() != null) {
            setDescriptionForAirPrint(mobileConfig.getAirPrint());
        }
    }

    /**
     * The description is the user-defined name; the details are the connection type label followed
     * by a comma and the remote address.
     */
    public static void setDescriptionForVpnConfig(Vpn vpn) {
        vpn.setConfigName(Utilities.getLocalizedMessage(
                "config_appleiphone_editConfiguration_vpn_caption"));
        vpn.setDescription(vpn.getUserDefinedName());
        String vpnConnectionType = "";
        // The first option whose value equals either the sub-type or the type wins, so list order
        // decides when the two would match different entries. Example: a type of IPSec picks the
        // IPSec label, a sub-type of vpn_custom_ssl picks the custom SSL label.
        for (SelectItem item : getSelectableVPNConnectionTypes()) {
            if (item.getValue().equals(vpn.getVpnSubType())
                    || item.getValue().equals(vpn.getVpnType())) {
                vpnConnectionType = item.getLabel();
                break;
            }
        }
        // Without a match the raw sub-type string is shown in place of a label.
        if (vpnConnectionType.isEmpty()) {
            vpnConnectionType = vpn.getVpnSubType();
        }
        // The VPN remote address is preferred; the IPSec remote address is used only when the VPN
        // one is null. Example: label L and address host.tld give the details L, host.tld.
        vpn.setDetails(vpnConnectionType
                + ", " + (vpn.getVpnRemoteAddress() != null ? vpn.getVpnRemoteAddress() : vpn.getIpSecRemoteAddress()));
    }

    /**
     * Clears the stored VPN password when the user authentication method is Certificate, the value
     * offered by the user-authentication option list further down; any other method, including
     * null, leaves the password as it is, because "Certificate".equals(null) is false.
     */
    public static void checkVpnPassword(Payload vpn, String vpnAuthenticationMethod) {
        // Password is no longer needed -> setting to null
        if ("Certificate".equals(vpnAuthenticationMethod)) {
            // Vpn and PerAppVpn are handled through separate casts, each calling its own
            // setVpnAuthPassword; a Payload of any other type passes through unchanged.
            if (vpn instanceof Vpn) {
                ((Vpn) vpn).setVpnAuthPassword(null);
            } else if (vpn instanceof PerAppVpn) {
                ((PerAppVpn) vpn).setVpnAuthPassword(null);
            }

        }
    }

    /**
     * Same scheme as setDescriptionForVpnConfig, but labels come from the per-app list, which has
     * no IPSec entry; an IPSec type therefore finds a label only if its sub-type matches an entry,
     * and otherwise the sub-type is shown.
     */
    public static void setDescriptionForPerAppVpnConfig(PerAppVpn perAppvpn) {
        perAppvpn.setConfigName(Utilities.getLocalizedMessage(
                "config_appleiphone_editConfiguration_perAppVpn_caption"));
        perAppvpn.setDescription(perAppvpn.getUserDefinedName());
        String vpnConnectionType = "";
        // Exact equality against each option value in list order; the first hit ends the search.
        for (SelectItem item : getSelectablePerAppVPNConnectionTypes()) {
            if (item.getValue().equals(perAppvpn.getVpnSubType())
                    || item.getValue().equals(perAppvpn.getVpnType())) {
                vpnConnectionType = item.getLabel();
                break;
            }
        }
        // Fallback to the raw sub-type when neither type nor sub-type has a label.
        if (vpnConnectionType.isEmpty()) {
            vpnConnectionType = perAppvpn.getVpnSubType();
        }
        // As for ordinary VPNs, the IPSec remote address is shown only when the VPN remote address
        // is null.
        perAppvpn.setDetails(vpnConnectionType
                + ", " + (perAppvpn.getVpnRemoteAddress() != null ? perAppvpn.getVpnRemoteAddress() : perAppvpn.getIpSecRemoteAddress()));
    }

    /**
     * Only the caption carries information; description and details are set to empty strings,
     * replacing whatever they held.
     */
    public static void setDescriptionForExtendedConfig(ExtendedConfiguration extendedConfig) {
        extendedConfig.setConfigName(Utilities.getLocalizedMessage(
                "config_appleiphone_configurationGeneral_extendedConfiguration"));
        extendedConfig.setDescription("");
        extendedConfig.setDetails("");
    }

    /**
     * Details read as the count followed by a space and the same localized caption used as config
     * name; e.g. two restrictions in effect give "2 " plus that caption. getRestrictions() must be
     * non-null, which setDescriptionsForPayload checks before calling.
     */
    public static void setDescriptionForRestrictions(MobileConfig mobileConfig) {
        mobileConfig.getRestrictions().setConfigName(Utilities.getLocalizedMessage(
                "config_appleiphone_configurationGeneral_restrictions"));
        mobileConfig.getRestrictions().setDescription("");
        mobileConfig.getRestrictions().setDetails(countRestrictions(mobileConfig) + " " + Utilities.getLocalizedMessage(
                "config_appleiphone_configurationGeneral_restrictions"));
    }

    /**
     * The description is the payload's display name; the details join up to three parts.
     */
    public static void setDescriptionForEAS(EasAccount eas) {
        eas.setConfigName(Utilities.getLocalizedMessage(
                "config_appleiphone_configurationGeneral_eas"));
        eas.setDescription(eas.getPayloadDisplayName());
        // Host plus a comma only when the host is not blank, then the e-mail address, then a comma
        // and the SSL label when SSL is on. Example: blank host, address A, SSL on gives A,
        // followed by the SSL label; the label text comes from a config_android_ message key.
        eas.setDetails((StringUtils.isBlank(eas.getHost()) ? "" : eas.getHost() + ", ")
                + eas.getEMailAddress()
                + (eas.getSsl() ? ", " + Utilities.getLocalizedMessage(
                                "config_android_editConfiguration_eas_useSsl") : ""));
    }

    /**
     * The description is the SSID; the details name the security type and, when auto-join is on,
     * add the automatic-connection caption.
     */
    public static void setDescriptionForWifi(Wifi wifi) {
        wifi.setConfigName(Utilities.getLocalizedMessage(
                "config_appleiphone_configurationGeneral_wifi"));
        wifi.setDescription(wifi.getSsidStr());

        String encryptionType = wifi.getEncryptionType();
        // A payload with an EAP client configuration is shown as its company_ variant, so WPA
        // becomes company_WPA and picks the enterprise label; a value that already starts with
        // company_ is left unchanged.
        if (wifi.getEapClientConfiguration() != null) {
            if (!encryptionType.startsWith("company_")) {
                encryptionType = "company_" + encryptionType;
            }
        }

        String securityType = "";
        // Exact match against the option values of getSelectableWifiSecurityTypes; a value with no
        // entry leaves the label empty, and the details then show only the security-type caption.
        for (SelectItem item : getSelectableWifiSecurityTypes()) {
            if (item.getValue().equals(encryptionType)) {
                securityType = item.getLabel();
                break;
            }
        }
        // Details are the security-type caption, a space, the found label, and, when auto-join is
        // on, a comma and the automatic-connection caption.
        wifi.setDetails(Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_securityType") + " "
                + securityType
                + (wifi.getAutoJoin() ? ", " + Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_automaticConnection") : ""));
    }

    /**
     * Builds a comma-separated list of up to four parts, each present only when its condition
     * holds: simple passcodes allowed, alphanumeric required, minimum length non-zero, maximum
     * failed attempts non-zero. A zero length or attempt count is treated as unset and omitted.
     */
    public static void setDescriptionForPasswordPolicy(PasswordPolicy tmpPP) {
        tmpPP.setConfigName(Utilities.getLocalizedMessage(
                "config_appleiphone_configurationGeneral_code"));
        tmpPP.setDescription("");
        // A separator is emitted before a part only if some earlier part is present, so there is
        // never a leading or doubled comma. Example: simple off, alphanumeric on, minimum length
        // 6, failed attempts 0 gives the alphanumeric label, a comma, then the minimum-length
        // label followed by 6. All flags off and both numbers zero gives an empty string.
        tmpPP.setDetails((tmpPP.getAllowSimple() ? Utilities.getLocalizedMessage(
                        "config_appleiphone_editConfiguration_code_allowSimple") : "")
                + ((tmpPP.getAllowSimple() && tmpPP.getRequireAlphanumeric()) ? ", " : "")
                + (tmpPP.getRequireAlphanumeric() ? Utilities.getLocalizedMessage(
                                "config_appleiphone_editConfiguration_code_alphanumericRequired") : "")
                + (((tmpPP.getAllowSimple() || tmpPP.getRequireAlphanumeric())
                && tmpPP.getMinLength() != 0) ? ", " : "")
                + (tmpPP.getMinLength() != 0 ? Utilities.getLocalizedMessage(
                                "config_appleiphone_editConfiguration_code_minimumPasscodeLength") + " " + tmpPP.getMinLength() : "")
                + ((tmpPP.getAllowSimple() || tmpPP.getRequireAlphanumeric()
                || tmpPP.getMinLength() != 0) && tmpPP.getMaxFailedAttempts() != 0 ? ", " : "")
                + (tmpPP.getMaxFailedAttempts() != 0 ? Utilities.getLocalizedMessage(
                                "config_appleiphone_editConfiguration_code_failedAttempts") + " " + tmpPP.getMaxFailedAttempts() : ""));
    }

    /**
     * The description is the single sign-on name and the details are its principal name.
     */
    public static void setDescriptionForSingleSignOnConfig(SingleSignOn singleSignOn) {
        singleSignOn.setConfigName(Utilities.getLocalizedMessage(
                "config_appleiphone_configurationGeneral_singleSignOn"));
        singleSignOn.setDescription(singleSignOn.getName());
        singleSignOn.setDetails(singleSignOn.getPrincipalName());
    }

    /**
     * Only config name and details (the locked app's identifier) are set; the description keeps
     * whatever value it held before.
     */
    public static void setDescriptionForAppLockConfig(AppLock appLock) {
        appLock.setConfigName(Utilities.getLocalizedMessage(
                "config_appleiphone_configurationGeneral_appLock"));
        appLock.setDetails(appLock.getIdentifier());
    }

    /**
     * The description is the web clip's label and the details are its URL.
     */
    public static void setDescriptionForWebclipConfig(Webclip webclip) {
        webclip.setConfigName(Utilities.getLocalizedMessage(
                "config_appleiphone_editConfiguration_webclip_caption"));
        webclip.setDescription(webclip.getLabel());
        webclip.setDetails(webclip.getUrl());
    }

    /**
     * The description is the APN name; the details are the username (empty when null) and the
     * proxy as the proxy caption followed by host:port. The proxy part needs a non-empty host and
     * a non-null port.
     */
    public static void setDescriptionForApnConfig(Apn tmpA) {
        tmpA.setConfigName(Utilities.getLocalizedMessage(
                "config_appleiphone_editConfiguration_generalApn"));
        tmpA.setDescription(tmpA.getDefaultsDataApnsApn());
        // isNotEmpty is false for both null and the empty string, so either one suppresses the
        // comma between username and proxy.
        boolean isUserNameGiven = StringUtils.isNotEmpty(tmpA.getDefaultsDataApnsUsername());
        tmpA.setDetails((tmpA.getDefaultsDataApnsUsername() != null ? tmpA.getDefaultsDataApnsUsername() : "")
                + (isUserNameGiven && tmpA.getDefaultsDataApnsProxy() != null
                && tmpA.getDefaultsDataApnsProxyPort() != null && !tmpA.getDefaultsDataApnsProxy().isEmpty() ? ", " : "")
                + ((tmpA.getDefaultsDataApnsProxy() != null && tmpA.getDefaultsDataApnsProxyPort() != null
                && !tmpA.getDefaultsDataApnsProxy().isEmpty()) ? Utilities.getLocalizedMessage(
                                "config_appleiphone_editConfiguration_wifi_proxy") + " " + tmpA.getDefaultsDataApnsProxy() + ":" + tmpA.getDefaultsDataApnsProxyPort() : ""));
    }

    /**
     * Same layout as setDescriptionForApnConfig, using the cellular name, user name, proxy server
     * and proxy port, with the same Wi-Fi proxy caption.
     */
    public static void setDescriptionForCellularConfig(Cellular tmpA) {
        tmpA.setConfigName(Utilities.getLocalizedMessage(
                "config_appleiphone_configurationGeneral_cellular"));
        tmpA.setDescription(tmpA.getName());
        // The comma appears only when both a non-empty user name and a complete proxy are present.
        // Example: no user name, proxy p, port 8080 gives the proxy caption followed by p:8080,
        // with no leading comma.
        boolean isUserNameGiven = StringUtils.isNotEmpty(tmpA.getUserName());
        tmpA.setDetails((tmpA.getUserName() != null ? tmpA.getUserName() : "")
                + (isUserNameGiven && tmpA.getProxyServer() != null
                && tmpA.getProxyPort() != null && !tmpA.getProxyServer().isEmpty() ? ", " : "")
                + ((tmpA.getProxyServer() != null && tmpA.getProxyPort() != null
                && !tmpA.getProxyServer().isEmpty()) ? Utilities.getLocalizedMessage(
                                "config_appleiphone_editConfiguration_wifi_proxy") + " " + tmpA.getProxyServer() + ":" + tmpA.getProxyPort() : ""));
    }

    /**
     * The first non-null source decides the reported mode: blacklisted URL array, then whitelisted
     * bookmark list, then plugin name. Only one mode is reported even if several are set.
     */
    public static void setDescriptionForWebcontentFilterConfig(WebContentFilter webcontentFilter) {
        webcontentFilter.setConfigName(Utilities.getLocalizedMessage(
                "config_appleiphone_configurationGeneral_webContentFilter"));
        String description = "";
        String details = "";

        // Details hold the number of entries, e.g. four blacklisted URLs give 4; an empty array
        // still selects this branch and yields 0.
        if (webcontentFilter.getBlacklistedURLs() != null) {
            description = Utilities.getLocalizedMessage(
                    "config_appleiphone_editConfiguration_webcontentFilter_blackListedUrls");
            details = String.valueOf(webcontentFilter.getBlacklistedURLs().length);
        } else if (webcontentFilter.getWhitelistedBooksmarkList() != null) {
            description = Utilities.getLocalizedMessage(
                    "config_appleiphone_editConfiguration_webcontentFilter_whitelistedBookmarks");
            details = String.valueOf(webcontentFilter.getWhitelistedBooksmarkList().size());
        } else if (webcontentFilter.getPluginUserDefinedName() != null) {
            description = Utilities.getLocalizedMessage(
                    "config_appleiphone_editConfiguration_webcontentFilter_plugin");
            details = webcontentFilter.getPluginUserDefinedName();
        }
        // With none of the three sources set, description and details are both written as empty
        // strings.
        webcontentFilter.setDescription(description);
        webcontentFilter.setDetails(details);
    }

    /**
     * Only the caption is set; description and details are left untouched.
     */
    public static void setDescriptionForManagedDomains(ManagedDomains managedDomains) {
        managedDomains.setConfigName(Utilities.getLocalizedMessage(
                "config_appleiphone_configurationGeneral_managedDomains"));
    }

    /**
     * Exactly one of the two flags ends up true: PROXY_TYPE_MANUAL selects manual, and every other
     * value, including Auto and None, selects automatic. getProxyType() is dereferenced, so it
     * must be non-null.
     */
    public static void setDescriptionForGlobalProxyConfig(ProfileGlobalProxy tmpPGP) {
        tmpPGP.setConfigName(Utilities.getLocalizedMessage(
                "config_appleiphone_configurationGeneral_globalProxy"));
        tmpPGP.setDescription("");
        boolean showProxyManually = false;
        boolean showProxyAutomatic = false;
        // equals is called on the stored type, so the comparison is case-sensitive: only the exact
        // string Manual selects the manual layout.
        if (tmpPGP.getProxyType().equals(PROXY_TYPE_MANUAL)) {
            showProxyManually = true;
        } else {
            showProxyAutomatic = true;
        }
        // Manual gives the manual caption, then, if a server is set, a comma, the server-and-port
        // caption and server : port; automatic gives the automatic caption, then, if a PAC URL is
        // set, a comma, the PAC URL caption and the URL. Example: manual, server s, port 3128
        // gives the manual caption, a comma, the server-and-port caption and s : 3128.
        tmpPGP.setDetails((showProxyManually
                ? Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_manually") : "")
                + ((showProxyManually && tmpPGP.getServer() != null) ? ", " : "")
                + ((showProxyManually && tmpPGP.getServer() != null) ? Utilities.getLocalizedMessage(
                                "config_appleiphone_editConfiguration_wifi_serverAndPort") + " " + tmpPGP.getServer() + " : " + tmpPGP.getServerPort() : "")
                + (showProxyAutomatic ? Utilities.getLocalizedMessage(
                                "config_appleiphone_editConfiguration_wifi_automatic") : "")
                + ((showProxyAutomatic && tmpPGP.getPacUrl() != null) ? ", " : "")
                + ((showProxyAutomatic && tmpPGP.getPacUrl() != null) ? Utilities.getLocalizedMessage(
                                "config_appleiphone_editConfiguration_wifi_proxyServerUrl") + " " + tmpPGP.getPacUrl() : ""));
    }

    /**
     * The description is the SCEP name and the details are its URL.
     */
    public static void setDescriptionForScepConfig(Scep scep) {
        scep.setConfigName(Utilities.getLocalizedMessage(
                "config_appleiphone_configurationGeneral_scep"));
        scep.setDescription(scep.getName());
        scep.setDetails(scep.getUrl());
    }

    /**
     * The details fall back to an empty string when there is no account description; the
     * description is the account's e-mail address.
     */
    public static void setDescriptionForGoogleAccount(GoogleAccount googleAccount) {
        googleAccount.setConfigName(Utilities.getLocalizedMessage(
                "config_appleiphone_configurationGeneral_google_account"));
        // The null check keeps details empty rather than unset when no account description is
        // given.
        googleAccount.setDetails(googleAccount.getAccountDescription() != null ? googleAccount.getAccountDescription() : "");
        googleAccount.setDescription((googleAccount.getEmailAddress()));
    }

    /**
     * The description is cleared; the details come from a parameterized message.
     */
    public static void setDescriptionForAirPrint(AirPrint airPrint) {
        airPrint.setConfigName(Utilities.getLocalizedMessage(
                "config_appleiphone_configurationGeneral_airPrint"));
        airPrint.setDescription("");
        // The number of AirPrint entries is passed as the message's only argument, e.g. three
        // entries pass "3"; getAirPrintEntries() must therefore be non-null.
        String details = Utilities.getLocalizedMessage(
                "config_appleiphone_configurationGeneral_airPrint_details",
                new String[]{String.valueOf(airPrint.getAirPrintEntries().size())});
        airPrint.setDetails(details);
    }

    /**
     * Config name and description only; the details are not touched.
     */
    public static void setDescriptionForDuoScepConfig(Scep duoScep) {
        duoScep.setConfigName(Utilities.getLocalizedMessage("config_general_duo_caption"));
        duoScep.setDescription(duoScep.getName());
    }

    /**
     * The description is cleared; the details show the certificate file name, the same text
     * setUpCertificateLists uses as the option label.
     */
    public static void setDescriptionForClientCertificateConfig(Pkcs12Certificate clientCertificate) {
        clientCertificate.setConfigName(Utilities.getLocalizedMessage(
                "general_clientCertificate"));
        clientCertificate.setDescription("");
        clientCertificate.setDetails(clientCertificate.getPayloadCertificateFileName());
    }

    /**
     * Same layout as the client certificate: empty description, file name as details, under the
     * root certificate caption.
     */
    public static void setDescriptionForRootCertificateConfig(RootCertificate rootCertificate) {
        rootCertificate.setConfigName(Utilities.getLocalizedMessage("general_rootCertificate"));
        rootCertificate.setDescription("");
        rootCertificate.setDetails(rootCertificate.getPayloadCertificateFileName());
    }

    /**
     * The description is the account description and the details are the host name.
     */
    public static void setDescriptionForCalDAV(CalDAV calDAV) {
        calDAV.setConfigName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_calDAV"));
        calDAV.setDescription(calDAV.getAccountDescription());
        calDAV.setDetails(calDAV.getHostName());
    }

    /**
     * Same layout as CalDAV: account description and host name.
     */
    public static void setDescriptionForCardDAV(CardDAV cardDAV) {
        cardDAV.setConfigName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_cardDAV"));
        cardDAV.setDescription(cardDAV.getAccountDescription());
        cardDAV.setDetails(cardDAV.getHostName());
    }

    /**
     * The description is the account description and the details are the account's address.
     */
    public static void setDescriptionForIMAP(IMAP imap) {
        imap.setConfigName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_imap"));
        imap.setDescription(imap.getAccountDescription());
        imap.setDetails(imap.getAddress());
    }

    /**
     * Reads getNetworkUsageRules() through the config several times, so the caller must have
     * checked it for null; getApplicationRules() must be non-null as well.
     */
    public static void setDescriptionForNetworkUsageRulesConfig(MobileConfig mobileConfig) {
        mobileConfig.getNetworkUsageRules().setConfigName(Utilities.getLocalizedMessage(
                "config_appleiphone_configurationGeneral_networkUsageRules"));
        mobileConfig.getNetworkUsageRules().setDescription("");
        // one application rule is not counted
        int numberOfUsageRules = mobileConfig.getNetworkUsageRules().getApplicationRules().size() - 1;
        // The adjusted count is passed as the message's only argument; e.g. four application rules
        // give "3".
        String details = Utilities.getLocalizedMessage(
                "config_appleiphone_configurationGeneral_networkUsageRules_details",
                new String[]{String.valueOf(numberOfUsageRules)});
        mobileConfig.getNetworkUsageRules().setDetails(details);
    }

    /**
     * Caption only; description and details are set to empty strings.
     */
    public static void setDescriptionWallpaperConfig(Wallpaper tmpWallpaper) {
        tmpWallpaper.setConfigName(Utilities.getLocalizedMessage(
                "config_appleiphone_configurationGeneral_wallpaper"));
        tmpWallpaper.setDescription("");
        tmpWallpaper.setDetails("");
    }

    /**
     * Counts the restrictions in effect by reflection over every method Restrictions declares, so
     * a new getter is picked up as soon as its name fits one of the prefixes below. A Boolean
     * getAllow* or getSafariAllow* getter counts when it returns false, a getForce* getter when it
     * returns true, and a null result is never counted. Only getters returning Boolean qualify,
     * except the cookies getter, which must return primitive double.
     */
    protected static int countRestrictions(MobileConfig mobileConfig) {
        int count = 0;

        // getDeclaredMethods excludes inherited methods and returns them in no particular order;
        // the order does not matter, because each method contributes on its own. The same array is
        // handed to countChildrenRestriction.
        Method[] methods = Restrictions.class.getDeclaredMethods();

        // Every branch both tests the name prefix and invokes the getter, so each getter may be
        // called twice, once for the null check and once for the value.
        for (Method method : methods) {
            try {
                // Branch order matters: the names tested in the first three branches also start
                // with getAllow, so these checks must stay ahead of the general getAllow branch.
                // The first two getters are never counted. startsWith is used throughout, so any
                // getter whose name merely begins with one of these strings is treated the same
                // way.
                if (method.getName().startsWith("getAllowLockScreenWifiModification") && method.getReturnType().equals(Boolean.class)) {
                    // not counted
                } else if (method.getName().startsWith("getAllowTextDefine") && method.getReturnType().equals(Boolean.class)) {
                    // not counted
                } else if (method.getName().startsWith("getAllowOpenFromManagedToUnManaged")
                        && method.getReturnType().equals(Boolean.class)) {
                    // The managed-to-unmanaged restriction is counted through
                    // countChildrenRestriction when false: 1 for itself plus 1 for each of the two
                    // contacts getters that returns false. Example: parent false, write-contacts
                    // false, read-contacts true adds 2; a parent that is true or null adds
                    // nothing, whatever the contacts values.
                    if (method.invoke(mobileConfig.getRestrictions()) != null) {
                        if (!(Boolean) method.invoke(mobileConfig.getRestrictions())) {
                            int childrenCount = countChildrenRestriction(mobileConfig, methods);
                            // Get number of set children
                            count = count + childrenCount;
                        }
                    }
                } else if (method.getName().startsWith("getAllow")
                        && method.getReturnType().equals(Boolean.class)) {
                    // General case: any other Boolean getAllow getter adds 1 when it returns
                    // false.
                    if (method.invoke(mobileConfig.getRestrictions()) != null) {
                        if (!(Boolean) method.invoke(mobileConfig.getRestrictions())) {
                            // The two contacts getters also start with getAllow; they are excluded
                            // here because they count only as children of the managed-to-unmanaged
                            // restriction.
                            if (!method.getName().startsWith("getAllowManagedToWriteUnmanagedContacts")
                                    && !method.getName().startsWith("getAllowUnmanagedToReadManagedContacts")) {
                                count++;
                            }
                        }
                    }
                } else if (method.getName().startsWith("getSafariAllow")
                        && method.getReturnType().equals(Boolean.class)) {
                    // count only fields that are set with false.
                    if (method.invoke(mobileConfig.getRestrictions()) != null) {
                        // Safari allow getters follow the same rule as getAllow: null adds nothing
                        // and true adds nothing.
                        if (!(Boolean) method.invoke(mobileConfig.getRestrictions())) {
                            count++;
                        }
                    }
                } else if (method.getName().startsWith("getForce")
                        && method.getReturnType().equals(Boolean.class)) {
                    // count only fields that are set with true.
                    if (method.invoke(mobileConfig.getRestrictions()) != null) {
                        // The reverse rule to the allow getters: a force getter set to false is
                        // the unrestricted state and adds nothing.
                        if ((Boolean) method.invoke(mobileConfig.getRestrictions())) {
                            count++;
                        }
                    }
                } else if (method.getName().startsWith("getSafariAcceptCookies")
                        && "double".equals(method.getReturnType().getName())) {
                    // counted only if cookies are not always accepted
                    if ((Double) method.invoke(mobileConfig.getRestrictions())
                            < 2.0) {
                        // Values below 2.0 are counted, so of the options in
                        // getSelectableSafariCookies "0", "1" and "1.5" count and "2" does not.
                        // invoke returns the primitive double boxed as a Double, which the cast
                        // above unboxes for the comparison.
                        count++;
                    }
                }
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                // A failure skips only the current method: it is logged, an error message is added
                // to the JSF context and the loop continues, so that method contributes nothing
                // and several failures add several messages. A failure inside
                // countChildrenRestriction lands here as well.
                LOGGER.error("could not count restrictions", ex);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            }
        }
        // Black- and whitelisted apps count as one restriction
        if (mobileConfig.getRestrictions().getBlacklistedAppBundleIDs() != null
                || mobileConfig.getRestrictions().getWhitelistedAppBundleIDs() != null) {
            // Counted once when either app list is non-null, even if it holds no entries and even
            // if both are set.
            count++;
        }
        // Safari fraud warning counts only when it is forced
        if (mobileConfig.getRestrictions().getSafariForceFraudWarning() != null) {
            // The fraud warning getter starts with getSafari but with neither getSafariAllow nor
            // getForce, so the loop skips it and it is counted here, once, when true.
            if (mobileConfig.getRestrictions().getSafariForceFraudWarning()) {
                count++;
            }
        }
        // The sum of all branches; with every getter unset or at its unrestricted value the result
        // is 0.
        return count;
    }

    /**
     * Called from countRestrictions only after the parent restriction was found false; reflection
     * exceptions propagate to that caller's catch. The whole method array is scanned so each of
     * the two contacts getters is found wherever it sits; e.g. both returning false gives 3.
     */
    protected static int countChildrenRestriction(MobileConfig mobileConfig, Method[] methods)
            throws IllegalAccessException, InvocationTargetException {
        // Counts the parent restriction as set, plus each child restriction that is set
        int count = 1;

        // Both name checks run on every method independently; each contacts getter adds 1 only
        // when it returns false, while null and true add nothing.
        for (Method m : methods) {
            if (m.getName().startsWith("getAllowManagedToWriteUnmanagedContacts")
                    && m.getReturnType().equals(Boolean.class)) {
                if (m.invoke(mobileConfig.getRestrictions()) != null) {
                    if (!(Boolean) m.invoke(mobileConfig.getRestrictions())) {
                        count++;
                    }
                }
            }
            // Second child; the check is the same as for the write-contacts getter above, with its
            // own name.
            if (m.getName().startsWith("getAllowUnmanagedToReadManagedContacts")
                    && m.getReturnType().equals(Boolean.class)) {
                if (m.invoke(mobileConfig.getRestrictions()) != null) {
                    if (!(Boolean) m.invoke(mobileConfig.getRestrictions())) {
                        count++;
                    }
                }
            }
        }

        // Never below 1, because the parent itself is always counted.
        return count;
    }

    /**
     * Unlike setRestrictionsDefaultValues this overwrites unconditionally, so it fits a newly
     * created object: data roaming, personal hotspot and voice roaming all become true.
     */
    public static void setExtendedConfigDefaultValues(ExtendedConfiguration extendedConfiguration) {
        extendedConfiguration.setDataRoaming(true);
        extendedConfiguration.setPersonalHotspot(true);
        extendedConfiguration.setVoiceRoaming(true);
    }

    /**
     * Fills each listed Restrictions field that is still null and leaves values already set, so it
     * can run on a stored object as well as on a new one. Allow-style flags default to true,
     * force-style flags and the two contacts flags to false. None of the values written here adds
     * to countRestrictions: true allow flags, false force flags and a cookie value of 2.0 are not
     * counted, and the contacts flags count only while the managed-to-unmanaged flag is false,
     * which defaults to true.
     */
    public static void setRestrictionsDefaultValues(Restrictions tmpR, boolean isinitialRestrictionCreation) {
        // Each field follows the same null-check-then-set pattern, so a field set explicitly to
        // false by the user survives a second call.
        if (tmpR.getAllowAppInstallation() == null) {
            tmpR.setAllowAppInstallation(true);
        }
        if (tmpR.getAllowCamera() == null) {
            tmpR.setAllowCamera(true);
        }
        if (tmpR.getAllowVideoConferencing() == null) {
            tmpR.setAllowVideoConferencing(true);
        }
        if (tmpR.getAllowScreenShot() == null) {
            tmpR.setAllowScreenShot(true);
        }
        if (tmpR.getAllowGlobalBackgroundFetchWhenRoaming() == null) {
            tmpR.setAllowGlobalBackgroundFetchWhenRoaming(true);
        }
        if (tmpR.getAllowAssistant() == null) {
            tmpR.setAllowAssistant(true);
        }
        if (tmpR.getAllowAssistantWhileLocked() == null) {
            tmpR.setAllowAssistantWhileLocked(true);
        }
        if (tmpR.getAllowVoiceDialing() == null) {
            tmpR.setAllowVoiceDialing(true);
        }
        if (tmpR.getAllowInAppPurchases() == null) {
            tmpR.setAllowInAppPurchases(true);
        }
        // A force flag: its default is false, the value countRestrictions does not count.
        if (tmpR.getForceITunesStorePasswordEntry() == null) {
            tmpR.setForceITunesStorePasswordEntry(false);
        }
        if (tmpR.getAllowMultiplayerGaming() == null) {
            tmpR.setAllowMultiplayerGaming(true);
        }
        if (tmpR.getAllowAddingGameCenterFriends() == null) {
            tmpR.setAllowAddingGameCenterFriends(true);
        }
        if (tmpR.getAllowYouTube() == null) {
            tmpR.setAllowYouTube(true);
        }
        if (tmpR.getAllowiTunes() == null) {
            tmpR.setAllowiTunes(true);
        }
        if (tmpR.getAllowSafari() == null) {
            tmpR.setAllowSafari(true);
        }
        if (tmpR.getAllowPassbookWhileLocked() == null) {
            tmpR.setAllowPassbookWhileLocked(true);
        }
        if (tmpR.getAllowSharedStream() == null) {
            tmpR.setAllowSharedStream(true);
        }
        if (tmpR.getSafariAllowAutoFill() == null) {
            tmpR.setSafariAllowAutoFill(true);
        }
        if (tmpR.getSafariForceFraudWarning() == null) {
            tmpR.setSafariForceFraudWarning(false);
        }
        if (tmpR.getSafariAllowJavaScript() == null) {
            tmpR.setSafariAllowJavaScript(true);
        }
        if (tmpR.getSafariAllowPopups() == null) {
            tmpR.setSafariAllowPopups(true);
        }
        // The cookie setting is the one field not guarded by a null check: it is overwritten with
        // 2.0, the always option of getSelectableSafariCookies, only when
        // isinitialRestrictionCreation is true, and otherwise left as it is.
        if (isinitialRestrictionCreation) {
            tmpR.setSafariAcceptCookies(2.0);
        }
        if (tmpR.getAllowCloudBackup() == null) {
            tmpR.setAllowCloudBackup(true);
        }
        if (tmpR.getAllowCloudDocumentSync() == null) {
            tmpR.setAllowCloudDocumentSync(true);
        }
        if (tmpR.getAllowPhotoStream() == null) {
            tmpR.setAllowPhotoStream(true);
        }
        if (tmpR.getAllowDiagnosticSubmission() == null) {
            tmpR.setAllowDiagnosticSubmission(true);
        }
        if (tmpR.getAllowUntrustedTLSPrompt() == null) {
            tmpR.setAllowUntrustedTLSPrompt(true);
        }
        if (tmpR.getForceEncryptedBackup() == null) {
            tmpR.setForceEncryptedBackup(false);
        }
        if (tmpR.getAllowExplicitContent() == null) {
            tmpR.setAllowExplicitContent(true);
        }
        if (tmpR.getAllowAccountModification() == null) {
            tmpR.setAllowAccountModification(true);
        }
        if (tmpR.getAllowAppCellularDataModification() == null) {
            tmpR.setAllowAppCellularDataModification(true);
        }
        if (tmpR.getAllowCloudKeychainSync() == null) {
            tmpR.setAllowCloudKeychainSync(true);
        }
        if (tmpR.getAllowFindMyFriendsModification() == null) {
            tmpR.setAllowFindMyFriendsModification(true);
        }
        if (tmpR.getAllowHostPairing() == null) {
            tmpR.setAllowHostPairing(true);
        }
        if (tmpR.getAllowOpenFromManagedToUnManaged() == null) {
            tmpR.setAllowOpenFromManagedToUnManaged(true);
        }
        if (tmpR.getAllowOpenFromUnManagedToManaged() == null) {
            tmpR.setAllowOpenFromUnManagedToManaged(true);
        }
        if (tmpR.getAllowOTAPKIUpdates() == null) {
            tmpR.setAllowOTAPKIUpdates(true);
        }
        if (tmpR.getForceLimitAdTracking() == null) {
            tmpR.setForceLimitAdTracking(false);
        }
        if (tmpR.getAllowBookstore() == null) {
            tmpR.setAllowBookstore(true);
        }
        if (tmpR.getAllowBookstoreErotica() == null) {
            tmpR.setAllowBookstoreErotica(true);
        }
        if (tmpR.getAllowGameCenter() == null) {
            tmpR.setAllowGameCenter(true);
        }
        if (tmpR.getAllowUIConfigurationProfileInstallation() == null) {
            tmpR.setAllowUIConfigurationProfileInstallation(true);
        }
        if (tmpR.getAllowChat() == null) {
            tmpR.setAllowChat(true);
        }
        if (tmpR.getAllowAppRemoval() == null) {
            tmpR.setAllowAppRemoval(true);
        }
        if (tmpR.getForceAssistantProfanityFilter() == null) {
            tmpR.setForceAssistantProfanityFilter(false);
        }
        if (tmpR.getAllowAirDrop() == null) {
            tmpR.setAllowAirDrop(true);
        }
        if (tmpR.getAllowAssistantUserGeneratedContent() == null) {
            tmpR.setAllowAssistantUserGeneratedContent(true);
        }
        if (tmpR.getAllowFingerprintForUnlock() == null) {
            tmpR.setAllowFingerprintForUnlock(true);
        }
        if (tmpR.getAllowLockScreenControlCenter() == null) {
            tmpR.setAllowLockScreenControlCenter(true);
        }
        if (tmpR.getAllowLockScreenNotificationsView() == null) {
            tmpR.setAllowLockScreenNotificationsView(true);
        }
        if (tmpR.getAllowLockScreenTodayView() == null) {
            tmpR.setAllowLockScreenTodayView(true);
        }
        if (tmpR.getAllowManagedAppsCloudSync() == null) {
            tmpR.setAllowManagedAppsCloudSync(true);
        }
        if (tmpR.getAllowEraseContentAndSettings() == null) {
            tmpR.setAllowEraseContentAndSettings(true);
        }
        if (tmpR.getAllowSpotlightInternetResults() == null) {
            tmpR.setAllowSpotlightInternetResults(true);
        }
        if (tmpR.getAllowEnablingRestrictions() == null) {
            tmpR.setAllowEnablingRestrictions(true);
        }
        if (tmpR.getAllowActivityContinuation() == null) {
            tmpR.setAllowActivityContinuation(true);
        }
        if (tmpR.getAllowEnterpriseBookBackup() == null) {
            tmpR.setAllowEnterpriseBookBackup(true);
        }
        if (tmpR.getAllowEnterpriseBookMetadataSync() == null) {
            tmpR.setAllowEnterpriseBookMetadataSync(true);
        }
        if (tmpR.getAllowPredictiveKeyboard() == null) {
            tmpR.setAllowPredictiveKeyboard(true);
        }
        if (tmpR.getAllowAutoCorrection() == null) {
            tmpR.setAllowAutoCorrection(true);
        }
        if (tmpR.getAllowSpellCheck() == null) {
            tmpR.setAllowSpellCheck(true);
        }
        if (tmpR.getForceWatchWristDetection() == null) {
            tmpR.setForceWatchWristDetection(false);
        }
        if (tmpR.getForceAirPlayOutgoingRequestsPairingPassword() == null) {
            tmpR.setForceAirPlayOutgoingRequestsPairingPassword(false);
        }
        if (tmpR.getForceAirDropUnmanaged() == null) {
            tmpR.setForceAirDropUnmanaged(false);
        }
        if (tmpR.getAllowUIAppInstallation() == null) {
            tmpR.setAllowUIAppInstallation(true);
        }
        if (tmpR.getAllowKeyboardShortcuts() == null) {
            tmpR.setAllowKeyboardShortcuts(true);
        }
        if (tmpR.getAllowPairedWatch() == null) {
            tmpR.setAllowPairedWatch(true);
        }
        if (tmpR.getAllowPasscodeModification() == null) {
            tmpR.setAllowPasscodeModification(true);
        }
        if (tmpR.getAllowDeviceNameModification() == null) {
            tmpR.setAllowDeviceNameModification(true);
        }
        if (tmpR.getAllowWallpaperModification() == null) {
            tmpR.setAllowWallpaperModification(true);
        }
        if (tmpR.getAllowAutomaticAppDownloads() == null) {
            tmpR.setAllowAutomaticAppDownloads(true);
        }
        if (tmpR.getAllowEnterpriseAppTrust() == null) {
            tmpR.setAllowEnterpriseAppTrust(true);
        }
        if (tmpR.getAllowCloudPhotoLibrary() == null) {
            tmpR.setAllowCloudPhotoLibrary(true);
        }
        if (tmpR.getAllowNews() == null) {
            tmpR.setAllowNews(true);
        }
        if (tmpR.getAllowMusicService() == null) {
            tmpR.setAllowMusicService(true);
        }
        if (tmpR.getAllowRadioService() == null) {
            tmpR.setAllowRadioService(true);
        }
        if (tmpR.getAllowNotificationsModification() == null) {
            tmpR.setAllowNotificationsModification(true);
        }
        if (tmpR.getAllowBluetoothModification() == null) {
            tmpR.setAllowBluetoothModification(true);
        }
        if (tmpR.getForceWiFiWhitelisting() == null) {
            tmpR.setForceWiFiWhitelisting(false);
        }
        if (tmpR.getAllowDictation() == null) {
            tmpR.setAllowDictation(true);
        }
        if (tmpR.getAllowAirPrint() == null) {
            tmpR.setAllowAirPrint(true);
        }
        if (tmpR.getAllowAirPrintCredentialsStorage() == null) {
            tmpR.setAllowAirPrintCredentialsStorage(true);
        }
        if (tmpR.getForceAirPrintTrustedTLSRequirement() == null) {
            tmpR.setForceAirPrintTrustedTLSRequirement(false);
        }
        if (tmpR.getAllowAirPrintiBeaconDiscovery() == null) {
            tmpR.setAllowAirPrintiBeaconDiscovery(true);
        }
        if (tmpR.getAllowProximitySetupToNewDevice() == null) {
            tmpR.setAllowProximitySetupToNewDevice(true);
        }
        if (tmpR.getAllowSystemAppRemoval() == null) {
            tmpR.setAllowSystemAppRemoval(true);
        }
        if (tmpR.getAllowVPNCreation() == null) {
            tmpR.setAllowVPNCreation(true);
        }
        if (tmpR.getForceAuthenticationBeforeAutoFill() == null) {
            tmpR.setForceAuthenticationBeforeAutoFill(false);
        }
        // Integer-valued rather than Boolean; 0 is written when the field is null.
        if (tmpR.getEnforcedSoftwareUpdateDelay() == null) {
            tmpR.setEnforcedSoftwareUpdateDelay(0);
        }
        if (tmpR.getForceDelayedSoftwareUpdates() == null) {
            tmpR.setForceDelayedSoftwareUpdates(false);
        }
        if (tmpR.getAllowUSBRestrictedMode() == null) {
            tmpR.setAllowUSBRestrictedMode(true);
        }
        // These two default to false although they start with getAllow; they count only as
        // children of the open-from-managed-to-unmanaged restriction, so false adds nothing while
        // that parent stays true.
        if (tmpR.getAllowManagedToWriteUnmanagedContacts() == null) {
            tmpR.setAllowManagedToWriteUnmanagedContacts(false);
        }
        if (tmpR.getAllowUnmanagedToReadManagedContacts() == null) {
            tmpR.setAllowUnmanagedToReadManagedContacts(false);
        }
        if (tmpR.getAllowPasswordAutoFill() == null) {
            tmpR.setAllowPasswordAutoFill(true);
        }
        if (tmpR.getAllowPasswordProximityRequests() == null) {
            tmpR.setAllowPasswordProximityRequests(true);
        }
        if (tmpR.getAllowPasswordSharing() == null) {
            tmpR.setAllowPasswordSharing(true);
        }
        if (tmpR.getForceAutomaticDateAndTime() == null) {
            tmpR.setForceAutomaticDateAndTime(false);
        }
        if (tmpR.getAllowContinuousPathKeyboard() == null) {
            tmpR.setAllowContinuousPathKeyboard(true);
        }
        if (tmpR.getAllowFindMyDevice() == null) {
            tmpR.setAllowFindMyDevice(true);
        }
        if (tmpR.getAllowFindMyFriends() == null) {
            tmpR.setAllowFindMyFriends(true);
        }
        if (tmpR.getForceWiFiPowerOn() == null) {
            tmpR.setForceWiFiPowerOn(false);
        }
        if (tmpR.getAllowFilesNetworkDriveAccess() == null) {
            tmpR.setAllowFilesNetworkDriveAccess(true);
        }
        if (tmpR.getAllowFilesUSBDriveAccess() == null) {
            tmpR.setAllowFilesUSBDriveAccess(true);
        }
        if (tmpR.getAllowSharedDeviceTemporarySession() == null) {
            tmpR.setAllowSharedDeviceTemporarySession(true);
        }
    }

    /**
     * Sets five user-enabled options to true unconditionally, overwriting any previous values.
     */
    public static void setAppLockDefaultValues(AppLock tmpAL) {
        tmpAL.setUserEnabledOptionsAssistiveTouch(true);
        tmpAL.setUserEnabledOptionsInvertColors(true);
        tmpAL.setUserEnabledOptionsVoiceOver(true);
        tmpAL.setUserEnabledOptionsZoom(true);
        tmpAL.setUserEnabledOptionsVoiceControl(true);
    }
// </editor-fold>

    public static List<SelectItem> getSelectableVPNConnectionTypes() {
        // A new list is built and its labels localized on every call, so callers may change the
        // result freely. setDescriptionForVpnConfig matches vpnType and vpnSubType against these
        // values in this order.
        List<SelectItem> selectableVPNConnectionTypes = new ArrayList<>();

        selectableVPNConnectionTypes.add(new SelectItem(
                "com.cisco.anyconnect",
                Utilities.getLocalizedMessage(
                        "config_appleiphone_editConfiguration_vpn_connectionType_settings_ciscoAnyConnect")));

        // This value begins with the previous one, but labels are found with equals, so the two
        // entries stay distinct.
        selectableVPNConnectionTypes.add(new SelectItem(
                "com.cisco.anyconnect.applevpn.plugin",
                Utilities.getLocalizedMessage(
                        "config_appleiphone_editConfiguration_vpn_connectionType_settings_ciscoAnyConnect_legacy")));

        // IPSec is the only entry here whose value is a plain protocol word; the per-app list has
        // no such entry.
        selectableVPNConnectionTypes.add(new SelectItem(
                "IPSec",
                Utilities.getLocalizedMessage(
                        "config_appleiphone_editConfiguration_vpn_connectionType_settings_ipsecCisco")));

        selectableVPNConnectionTypes.add(new SelectItem(
                "com.f5.F5-Edge-Client.vpnplugin",
                Utilities.getLocalizedMessage(
                        "config_appleiphone_editConfiguration_vpn_connectionType_settings_f5")));

        selectableVPNConnectionTypes.add(new SelectItem(
                "com.checkpoint.CheckPoint-VPN.vpnplugin",
                Utilities.getLocalizedMessage(
                        "config_appleiphone_editConfiguration_vpn_connectionType_settings_checkpoint")));

        // Literal equal to VPN_SUBTYPE_CUSTOM_SSL.
        selectableVPNConnectionTypes.add(new SelectItem(
                "vpn_custom_ssl",
                Utilities.getLocalizedMessage(
                        "config_appleiphone_editConfiguration_vpn_connectionType_settings_customSSL")));

        return selectableVPNConnectionTypes;
    }

    public static List<SelectItem> getSelectablePerAppVPNConnectionTypes() {
        // Same entries as the VPN list without IPSec, in the same order;
        // setDescriptionForPerAppVpnConfig reads its labels from here.
        List<SelectItem> selectablePerAppVPNConnectionTypes = new ArrayList<>();

        selectablePerAppVPNConnectionTypes.add(new SelectItem(
                "com.cisco.anyconnect",
                Utilities.getLocalizedMessage(
                        "config_appleiphone_editConfiguration_vpn_connectionType_settings_ciscoAnyConnect")));

        selectablePerAppVPNConnectionTypes.add(new SelectItem(
                "com.cisco.anyconnect.applevpn.plugin",
                Utilities.getLocalizedMessage(
                        "config_appleiphone_editConfiguration_vpn_connectionType_settings_ciscoAnyConnect_legacy")));

        selectablePerAppVPNConnectionTypes.add(new SelectItem(
                "com.f5.F5-Edge-Client.vpnplugin",
                Utilities.getLocalizedMessage(
                        "config_appleiphone_editConfiguration_vpn_connectionType_settings_f5")));

        selectablePerAppVPNConnectionTypes.add(new SelectItem(
                "com.checkpoint.CheckPoint-VPN.vpnplugin",
                Utilities.getLocalizedMessage(
                        "config_appleiphone_editConfiguration_vpn_connectionType_settings_checkpoint")));

        selectablePerAppVPNConnectionTypes.add(new SelectItem(
                "vpn_custom_ssl",
                Utilities.getLocalizedMessage(
                        "config_appleiphone_editConfiguration_vpn_connectionType_settings_customSSL")));

        return selectablePerAppVPNConnectionTypes;
    }

    /**
     * Values and labels are plain keys, not localized text. The password policy entry is labelled
     * code, the suffix of the caption key used by setDescriptionForPasswordPolicy, while every
     * other label repeats its value.
     */
    public static List<SelectItem> getSelectableConfigGeneral() {
        List<SelectItem> selectableConfigGeneral = new ArrayList<>();

        // Twenty-six entries in display order; the list is rebuilt on every call.
        selectableConfigGeneral.add(new SelectItem("passwordPolicy", "code"));
        selectableConfigGeneral.add(new SelectItem("restrictions", "restrictions"));
        selectableConfigGeneral.add(new SelectItem("easAccount", "easAccount"));
        selectableConfigGeneral.add(new SelectItem("wifi", "wifi"));
        selectableConfigGeneral.add(new SelectItem("appLock", "appLock"));
        selectableConfigGeneral.add(new SelectItem("apn", "apn"));
        selectableConfigGeneral.add(new SelectItem("extendedConfiguration", "extendedConfiguration"));
        selectableConfigGeneral.add(new SelectItem("cellular", "cellular"));
        selectableConfigGeneral.add(new SelectItem("networkUsageRules", "networkUsageRules"));
        selectableConfigGeneral.add(new SelectItem("vpn", "vpn"));
        selectableConfigGeneral.add(new SelectItem("perAppVpn", "perAppVpn"));
        selectableConfigGeneral.add(new SelectItem("webClip", "webClip"));
        selectableConfigGeneral.add(new SelectItem("wallpaper", "wallpaper"));
        selectableConfigGeneral.add(new SelectItem("webContentFilter", "webContentFilter"));
        selectableConfigGeneral.add(new SelectItem("globalProxy", "globalProxy"));
        selectableConfigGeneral.add(new SelectItem("managedDomains", "managedDomains"));
        selectableConfigGeneral.add(new SelectItem("duoScep", "duoScep"));
        selectableConfigGeneral.add(new SelectItem("calDAV", "calDAV"));
        selectableConfigGeneral.add(new SelectItem("cardDAV", "cardDAV"));
        selectableConfigGeneral.add(new SelectItem("imap", "imap"));
        selectableConfigGeneral.add(new SelectItem("googleAccount", "googleAccount"));
        selectableConfigGeneral.add(new SelectItem("singleSignOn", "singleSignOn"));
        selectableConfigGeneral.add(new SelectItem("airPrint", "airPrint"));
        selectableConfigGeneral.add(new SelectItem("rootCertificate", "rootCertificate"));
        selectableConfigGeneral.add(new SelectItem("pkcs12Certificate", "pkcs12Certificate"));
        selectableConfigGeneral.add(new SelectItem("scep", "scep"));

        return selectableConfigGeneral;
    }

    /**
     * Eight entries whose values are the WIFI_SECURITY_TYP constants; setDescriptionForWifi looks
     * its labels up here, so a security type without an entry gets an empty label in the summary.
     */
    public static List<SelectItem> getSelectableWifiSecurityTypes() {
        List<SelectItem> selectableWifiSecurityTypes = new ArrayList<>();

        // The none option shares the general_none label that setUpCertificateLists uses for its
        // empty certificate entry.
        selectableWifiSecurityTypes.add(new SelectItem(
                WIFI_SECURITY_TYP_NONE,
                Utilities.getLocalizedMessage("general_none")));
        selectableWifiSecurityTypes.add(new SelectItem(
                WIFI_SECURITY_TYP_WEP,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_wep")));
        selectableWifiSecurityTypes.add(new SelectItem(
                WIFI_SECURITY_TYP_WPA_WPA2,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_wpaWpa2")));
        selectableWifiSecurityTypes.add(new SelectItem(
                WIFI_SECURITY_TYP_WPA_WPA3,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_wpaWpa3")));
        selectableWifiSecurityTypes.add(new SelectItem(
                WIFI_SECURITY_TYP_ANY_PERSONAL,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_any")));
        // The three company_ entries are what setDescriptionForWifi's prefixing produces for WEP,
        // WPA and Any when an EAP client configuration is present.
        selectableWifiSecurityTypes.add(new SelectItem(
                WIFI_SECURITY_TYP_COMPANY_WEP,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_companyWep")));
        selectableWifiSecurityTypes.add(new SelectItem(
                WIFI_SECURITY_TYP_COMPANY_WPA_WPA2,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_companyWpaWpa2")));
        selectableWifiSecurityTypes.add(new SelectItem(
                WIFI_SECURITY_TYP_ANY_COMPANY,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_companyAny")));

        return selectableWifiSecurityTypes;
    }

    /**
     * Offers only manual and automatic; getSelectableProxyType puts a no-proxy entry with value
     * None in front of the same two.
     */
    public static List<SelectItem> getSelectableGlobalProxyType() {
        List<SelectItem> selectableGlobalProxyType = new ArrayList<>();

        selectableGlobalProxyType.add(new SelectItem(
                PROXY_TYPE_MANUAL,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_manually")));
        selectableGlobalProxyType.add(new SelectItem(
                PROXY_TYPE_AUTOMATIC,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_automatic")));

        return selectableGlobalProxyType;
    }

    /**
     * Same manual and automatic entries as the global list, preceded by a no-proxy option.
     */
    public static List<SelectItem> getSelectableProxyType() {
        List<SelectItem> selectableProxyType = new ArrayList<>();

        // The no-proxy entry uses its own general_noProxy label, not general_none.
        selectableProxyType.add(new SelectItem(
                PROXY_TYPE_NONE,
                Utilities.getLocalizedMessage("general_noProxy")));
        selectableProxyType.add(new SelectItem(
                PROXY_TYPE_MANUAL,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_manually")));
        selectableProxyType.add(new SelectItem(
                PROXY_TYPE_AUTOMATIC,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_automatic")));

        return selectableProxyType;
    }

    /**
     * Device authentication values as strings: "0" labelled key and "1" labelled certificate, as
     * their message keys state.
     */
    public static List<SelectItem> getSelectableVPNDeviceAuth() {
        List<SelectItem> selectableVPNDeviceAuth = new ArrayList<>();

        selectableVPNDeviceAuth.add(new SelectItem(
                "0",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_vpn_deviceAuthentication_settings_key")));

        selectableVPNDeviceAuth.add(new SelectItem(
                "1",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_vpn_deviceAuthentication_settings_certificate")));

        return selectableVPNDeviceAuth;
    }

    /**
     * Two user authentication methods; the Certificate value here is the exact string
     * checkVpnPassword compares against to clear the stored password.
     */
    public static List<SelectItem> getSelectableVPNCiscoAnyConnectUserAuth() {
        List<SelectItem> selectableVPNCiscoAnyConnectUserAuth = new ArrayList<>();

        selectableVPNCiscoAnyConnectUserAuth.add(new SelectItem(
                "Password",
                Utilities.getLocalizedMessage("general_password")));

        // Value and comparison in checkVpnPassword must stay identical, since that method tests
        // with a case-sensitive equals.
        selectableVPNCiscoAnyConnectUserAuth.add(new SelectItem(
                "Certificate",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_vpn_userAuthenticatione_settings_certificate")));

        return selectableVPNCiscoAnyConnectUserAuth;
    }

    /**
     * Values are minute counts as strings, as their label keys state (immediately, one minute,
     * five, fifteen, one hour), plus "-1" for the without option, which is listed first.
     */
    public static List<SelectItem> getSelectablePolicyMaxGracePeriod() {
        List<SelectItem> selectablePolicyMaxGracePeriod = new ArrayList<>();

        selectablePolicyMaxGracePeriod.add(new SelectItem(
                "-1",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_code_gracePeriod_without")));

        selectablePolicyMaxGracePeriod.add(new SelectItem(
                "0",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_code_gracePeriod_immediately")));

        selectablePolicyMaxGracePeriod.add(new SelectItem(
                "1",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_code_gracePeriod_oneMinute")));

        selectablePolicyMaxGracePeriod.add(new SelectItem(
                "5",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_code_gracePeriod_fiveMinutes")));

        selectablePolicyMaxGracePeriod.add(new SelectItem(
                "15",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_code_gracePeriod_fifteenMinutes")));

        selectablePolicyMaxGracePeriod.add(new SelectItem(
                "60",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_code_gracePeriod_oneHour")));

        return selectablePolicyMaxGracePeriod;
    }

    /**
     * Day counts as strings: "0" unlimited, then one day, three days, one week, two weeks and "31"
     * for one month. The 3 written by initDefaultValuesForEasAccount equals the number of the
     * three-day entry.
     */
    public static List<SelectItem> getSelectableEasPeriodSyncEmails() {
        List<SelectItem> selectableEasPeriodSyncEmails = new ArrayList<>();

        selectableEasPeriodSyncEmails.add(new SelectItem(
                "0",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_unlimited")));

        selectableEasPeriodSyncEmails.add(new SelectItem(
                "1",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_oneDay")));

        selectableEasPeriodSyncEmails.add(new SelectItem(
                "3",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_threeDays")));

        selectableEasPeriodSyncEmails.add(new SelectItem(
                "7",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_oneWeek")));

        selectableEasPeriodSyncEmails.add(new SelectItem(
                "14",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_twoWeeks")));

        selectableEasPeriodSyncEmails.add(new SelectItem(
                "31",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_oneMonths")));

        return selectableEasPeriodSyncEmails;
    }

    /**
     * Reuses the cellular PAP and CHAP constants as values; MSCHAP and MSCHAPv2 are written as
     * literals.
     */
    public static List<SelectItem> getSelectableWifiInnerAuthenticationTypes() {
        List<SelectItem> selectableWifiInnerAuthenticationTypes = new ArrayList<>();

        selectableWifiInnerAuthenticationTypes.add(new SelectItem(
                CELLULAR_PAP,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_pap")));
        selectableWifiInnerAuthenticationTypes.add(new SelectItem(
                CELLULAR_CHAP,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_chap")));
        selectableWifiInnerAuthenticationTypes.add(new SelectItem(
                "MSCHAP",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_mschap")));
        selectableWifiInnerAuthenticationTypes.add(new SelectItem(
                "MSCHAPv2",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_mschapv2")));

        return selectableWifiInnerAuthenticationTypes;
    }

    /**
     * The first entry has a null value and the label ---, so selecting it leaves the TLS version
     * unset; the other entries use the version number as both value and label.
     */
    public static List<SelectItem> getSelectableWifiTlsVersions() {
        List<SelectItem> selectableWifiTlsVersions = new ArrayList<>();

        selectableWifiTlsVersions.add(new SelectItem(
                null,
                "---"));
        selectableWifiTlsVersions.add(new SelectItem(
                "1.0",
                "1.0"));
        selectableWifiTlsVersions.add(new SelectItem(
                "1.1",
                "1.1"));
        selectableWifiTlsVersions.add(new SelectItem(
                "1.2",
                "1.2"));

        return selectableWifiTlsVersions;
    }

    /**
     * The values are strings here, but countRestrictions reads the setting as a double and counts
     * anything below 2.0; setRestrictionsDefaultValues writes 2.0, the always option.
     */
    public static List<SelectItem> getSelectableSafariCookies() {
        List<SelectItem> selectableSafariCookies = new ArrayList<>();

        selectableSafariCookies.add(new SelectItem(
                "0",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_restrictions_allowCookiesNever")));

        selectableSafariCookies.add(new SelectItem(
                "1",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_restrictions_allowCookiesCurrentWebsite")));

        // The only fractional value in these lists; it lies between the current-website option and
        // the always option.
        selectableSafariCookies.add(new SelectItem(
                "1.5",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_restrictions_allowCookiesVisitWebsites")));

        selectableSafariCookies.add(new SelectItem(
                "2",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_restrictions_allowCookiesAlways")));

        return selectableSafariCookies;
    }

    /**
     * Values 0 to 6 in order of the label keys: none, 4- and 6-digit PIN, then 4-, 6-, 8- and
     * 10-character password. The labels reuse keys from the Android app-protection screen.
     */
    public static List<SelectItem> getSelectableMobileEncryptionPwdComplexity() {
        List<SelectItem> selectableMobileEncryptionPwdComplexity = new ArrayList<>();

        selectableMobileEncryptionPwdComplexity.add(new SelectItem(
                "0",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexityNone")));

        selectableMobileEncryptionPwdComplexity.add(new SelectItem(
                "1",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity4DigitPin")));

        selectableMobileEncryptionPwdComplexity.add(new SelectItem(
                "2",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity6DigitPin")));

        selectableMobileEncryptionPwdComplexity.add(new SelectItem(
                "3",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity4CharPassword")));

        selectableMobileEncryptionPwdComplexity.add(new SelectItem(
                "4",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity6CharPassword")));

        selectableMobileEncryptionPwdComplexity.add(new SelectItem(
                "5",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity8CharPassword")));

        selectableMobileEncryptionPwdComplexity.add(new SelectItem(
                "6",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity10CharPassword")));

        return selectableMobileEncryptionPwdComplexity;
    }

    /**
     * Uses the same password labels as getSelectableMobileEncryptionPwdComplexity but numbers them
     * from 1, so the same label maps to a different value: the 4-character password is "3" there
     * and "1" here. A value from one list cannot be read with the other.
     */
    public static List<SelectItem> getSelectableMobileEncryptionKeyringPassphraseComplexity() {
        List<SelectItem> selectableMobileEncryptionKeyringPassphraseComplexity = new ArrayList<>();

        selectableMobileEncryptionKeyringPassphraseComplexity.add(new SelectItem(
                "1",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity4CharPassword")));

        selectableMobileEncryptionKeyringPassphraseComplexity.add(new SelectItem(
                "2",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity6CharPassword")));

        selectableMobileEncryptionKeyringPassphraseComplexity.add(new SelectItem(
                "3",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity8CharPassword")));

        selectableMobileEncryptionKeyringPassphraseComplexity.add(new SelectItem(
                "4",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity10CharPassword")));

        return selectableMobileEncryptionKeyringPassphraseComplexity;
    }

    /**
     * Minute counts: 60 is one hour, 180 three hours, 360 six, 720 twelve, 1440 one day (24 × 60),
     * 4320 three days and 10080 one week (7 × 1440). "0" is labelled each time.
     */
    public static List<SelectItem> getSelectableMobileEncryptionSmcMaxNoSyncMinutes() {
        List<SelectItem> selectableMobileEncryptionSmcMaxNoSyncMinutes = new ArrayList<>();

        selectableMobileEncryptionSmcMaxNoSyncMinutes.add(new SelectItem(
                "0",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_smcConfig_eachTime")));

        selectableMobileEncryptionSmcMaxNoSyncMinutes.add(new SelectItem(
                "60",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_oneHour")));

        selectableMobileEncryptionSmcMaxNoSyncMinutes.add(new SelectItem(
                "180",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_threeHours")));

        selectableMobileEncryptionSmcMaxNoSyncMinutes.add(new SelectItem(
                "360",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_sixHours")));

        selectableMobileEncryptionSmcMaxNoSyncMinutes.add(new SelectItem(
                "720",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_twelveHours")));

        selectableMobileEncryptionSmcMaxNoSyncMinutes.add(new SelectItem(
                "1440",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_oneDay")));

        selectableMobileEncryptionSmcMaxNoSyncMinutes.add(new SelectItem(
                "4320",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_threeDays")));

        selectableMobileEncryptionSmcMaxNoSyncMinutes.add(new SelectItem(
                "10080",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_oneWeek")));

        // The no-control option comes last, after the largest interval, although its value is the
        // smallest.
        selectableMobileEncryptionSmcMaxNoSyncMinutes.add(new SelectItem(
                "-1",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_noControl")));

        return selectableMobileEncryptionSmcMaxNoSyncMinutes;
    }

    /**
     * Counts used as both value and label, except "-1", which has a localized unlimited label.
     */
    public static List<SelectItem> getSelectableMobileEncryptionSmcMaxNoSyncNumber() {
        List<SelectItem> selectableMobileEncryptionSmcMaxNoSyncNumber = new ArrayList<>();

        selectableMobileEncryptionSmcMaxNoSyncNumber.add(new SelectItem(
                "0",
                "0"));
        selectableMobileEncryptionSmcMaxNoSyncNumber.add(new SelectItem(
                "1",
                "1"));
        selectableMobileEncryptionSmcMaxNoSyncNumber.add(new SelectItem(
                "3",
                "3"));
        selectableMobileEncryptionSmcMaxNoSyncNumber.add(new SelectItem(
                "5",
                "5"));
        selectableMobileEncryptionSmcMaxNoSyncNumber.add(new SelectItem(
                "10",
                "10"));
        selectableMobileEncryptionSmcMaxNoSyncNumber.add(new SelectItem(
                "20",
                "20"));
        // Like the minutes list, the special "-1" entry is placed at the end.
        selectableMobileEncryptionSmcMaxNoSyncNumber.add(new SelectItem(
                "-1",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncNumber_unlimited")));

        return selectableMobileEncryptionSmcMaxNoSyncNumber;
    }

    /**
     * Same two labels as getSelectableAppLockTypes but with swapped values: here "0" selects apps
     * from a list and "1" a custom app.
     */
    public static List<SelectItem> getSelectableSingleSignOnTypes() {
        List<SelectItem> selectableSingleSignOnTypes = new ArrayList<>();

        selectableSingleSignOnTypes.add(new SelectItem(
                "0",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_selectAppsFromList")));

        selectableSingleSignOnTypes.add(new SelectItem(
                "1",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_selectCustomApp")));

        return selectableSingleSignOnTypes;
    }

    /**
     * Mirror of getSelectableSingleSignOnTypes: here "0" is the custom app option and "1" selects
     * from the list.
     */
    public static List<SelectItem> getSelectableAppLockTypes() {
        List<SelectItem> selectableAppLockTypes = new ArrayList<>();

        selectableAppLockTypes.add(new SelectItem(
                "0",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_selectCustomApp")));

        selectableAppLockTypes.add(new SelectItem(
                "1",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_selectAppsFromList")));

        return selectableAppLockTypes;
    }

    /**
     * Order offered: none, RFC 822 name, DNS name, URI; each value is the matching
     * SCEP_ALTERNATIVE_SUBJECT_NAME constant.
     */
    public static List<SelectItem> getSelectableScepAlternativeSubjectType() {
        List<SelectItem> selectableScepAlternativeSubjectType = new ArrayList<>();

        selectableScepAlternativeSubjectType.add(new SelectItem(
                SCEP_ALTERNATIVE_SUBJECT_NAME_NONE,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_none")));

        selectableScepAlternativeSubjectType.add(new SelectItem(
                SCEP_ALTERNATIVE_SUBJECT_NAME_RFC822,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_rfc822Name")));

        selectableScepAlternativeSubjectType.add(new SelectItem(
                SCEP_ALTERNATIVE_SUBJECT_NAME_DNS,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_dnsName")));

        selectableScepAlternativeSubjectType.add(new SelectItem(
                SCEP_ALTERNATIVE_SUBJECT_NAME_URI,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_uniformResourceIdentifier")));

        return selectableScepAlternativeSubjectType;
    }

    /**
     * Two key sizes, each serving as value and label, smaller first.
     */
    public static List<SelectItem> getSelectableScepKeySize() {
        List<SelectItem> selectableScepKeySize = new ArrayList<>();

        selectableScepKeySize.add(new SelectItem(
                SCEP_KEY_SIZE_1024,
                SCEP_KEY_SIZE_1024));

        selectableScepKeySize.add(new SelectItem(
                SCEP_KEY_SIZE_2048,
                SCEP_KEY_SIZE_2048));

        return selectableScepKeySize;
    }

    /**
     * Uses the PAP and CHAP constants with labels from the Android Wi-Fi message keys, unlike the
     * Wi-Fi inner authentication list, which uses iOS keys.
     */
    public static List<SelectItem> getSelectableCellularAuthTypes() {
        List<SelectItem> selectableScepAlternativeSubjectType = new ArrayList<>();

        selectableScepAlternativeSubjectType.add(new SelectItem(
                CELLULAR_PAP,
                Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_pap")));

        selectableScepAlternativeSubjectType.add(new SelectItem(
                CELLULAR_CHAP,
                Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_chap")));

        return selectableScepAlternativeSubjectType;
    }

    /**
     * IMAP is listed before POP, so it is the first option shown.
     */
    public static List<SelectItem> getSelectableIMAPAccountTypes() {
        List<SelectItem> selectableIMAPAccountTypes = new ArrayList<>();

        selectableIMAPAccountTypes.add(new SelectItem(
                IMAP_EMAIL_TYPE_IMAP,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_imap_account_type_imap")));

        selectableIMAPAccountTypes.add(new SelectItem(
                IMAP_EMAIL_TYPE_POP,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_imap_account_type_pop")));

        return selectableIMAPAccountTypes;
    }

    /**
     * Five options whose values are the IMAP_EMAIL_AUTH_TYPE constants, with no authentication
     * first and the password label shared with the VPN user authentication list.
     */
    public static List<SelectItem> getSelectableIMAPAuthenticationTypes() {
        List<SelectItem> selectableIMAPAuthenticationTypes = new ArrayList<>();

        selectableIMAPAuthenticationTypes.add(new SelectItem(
                IMAP_EMAIL_AUTH_TYPE_NONE,
                Utilities.getLocalizedMessage("config_appleiphone_incomingMail_noAuthenticationType")));

        selectableIMAPAuthenticationTypes.add(new SelectItem(
                IMAP_EMAIL_AUTH_TYPE_PASSWORD,
                Utilities.getLocalizedMessage("general_password")));

        selectableIMAPAuthenticationTypes.add(new SelectItem(
                IMAP_EMAIL_AUTH_TYPE_MD5_CHALLENGE_RESPONSE,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_imap_authentication_type_md5_challenge_response")));

        selectableIMAPAuthenticationTypes.add(new SelectItem(
                IMAP_EMAIL_AUTH_TYPE_NTLM,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_imap_authentication_type_ntlm")));

        selectableIMAPAuthenticationTypes.add(new SelectItem(
                IMAP_EMAIL_AUTH_TYPE_HTTP_MD5_DIGEST,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_imap_authentication_type_md5_digest")));

        return selectableIMAPAuthenticationTypes;
    }

    /**
     * Whitelist first, then blacklist; values are the RESTRICTIONS_ constants and labels come from
     * compliance settings keys.
     */
    public static List<SelectItem> getSelectableTypeForBlackOrWhiteList() {
        List<SelectItem> selectableTypeForBlackOrWhiteList = new ArrayList<>();

        selectableTypeForBlackOrWhiteList.add(new SelectItem(
                RESTRICTIONS_WHITELIST,
                Utilities.getLocalizedMessage("compliance_settings_generalWhitelistedApps")));
        selectableTypeForBlackOrWhiteList.add(new SelectItem(
                RESTRICTIONS_BLACKLIST,
                Utilities.getLocalizedMessage("compliance_settings_generalBlacklistedApps")));

        return selectableTypeForBlackOrWhiteList;
    }
    /**
     * Two provider types, "app-proxy" and "packet-tunnel", written as literals rather than
     * constants.
     */
    public static List<SelectItem> getSelectableProviderTypes() {
        List<SelectItem> selectableTypeForProvider = new ArrayList<>();

        selectableTypeForProvider.add(new SelectItem("app-proxy",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_vpn_provider_type_app_proxy")));
        selectableTypeForProvider.add(new SelectItem("packet-tunnel",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_vpn_provider_type_packet_tunnel")));

        return selectableTypeForProvider;
    }

    /**
     * "1" lock screen, "2" home screen, "3" both screens, as the label keys state.
     */
    public static List<SelectItem> getSelectableWallpaperWhereTypes() {
        List<SelectItem> selectableTypeForWallpaper = new ArrayList<>();
        selectableTypeForWallpaper.add(new SelectItem("1", Utilities.getLocalizedMessage(
                "config_appleiphone_configurationGeneral_wallpaper_where_select_lock_screen")));
        selectableTypeForWallpaper.add(new SelectItem("2", Utilities.getLocalizedMessage(
                "config_appleiphone_configurationGeneral_wallpaper_where_select_home_screen")));
        selectableTypeForWallpaper.add(new SelectItem("3", Utilities.getLocalizedMessage(
                "config_appleiphone_configurationGeneral_wallpaper_where_select_lock_and_home_screen")));

        return selectableTypeForWallpaper;
    }

// <editor-fold defaultstate="collapsed" desc="Initiate default values for an empty object">

    public static void initDefaultValuesForEasAccount(EasAccount tmpEasAccount) {
        // Pre-fills a new EAS account; values are written unconditionally, overwriting anything
        // already set.
        tmpEasAccount.setSsl(true);
        // Three past days of mail, matching the three-day entry of
        // getSelectableEasPeriodSyncEmails.
        tmpEasAccount.setMailNumberOfPastDaysToSync(3);
        // The literal token %_EMAILADDRESS_% is stored as the address, and setDescriptionForEAS
        // shows it in the details until it is replaced.
        tmpEasAccount.setEMailAddress("%_EMAILADDRESS_%");
        tmpEasAccount.setSsl(true);
    }
// </editor-fold>

    /*
     * identifiers and display names of the default Apple apps.
     */
    private static final String APPLE_IDENTIFIER_CALENDAR = "com.apple.mobilecal";
    /**
     * Each display name pairs with the identifier above it; addDefaultAppleAppsToSingleAppModeList
     * uses the names in labels and as map values, and the identifiers as option values and map
     * keys.
     */
    private static final String APPLE_IDENTIFIER_CALENDAR_NAME = "Calendar";

    /**
     * Same pairing for the remaining ten apps; adding an app here has no effect until
     * addDefaultAppleAppsToSingleAppModeList adds a matching entry.
     */
    private static final String APPLE_IDENTIFIER_ADRESSBOOK = "com.apple.MobileAddressBook";
    private static final String APPLE_IDENTIFIER_ADRESSBOOK_NAME = "Contacts";

    private static final String APPLE_IDENTIFIER_MAIL = "com.apple.mobilemail";
    private static final String APPLE_IDENTIFIER_MAIL_NAME = "Mail";

    private static final String APPLE_IDENTIFIER_MAPS = "com.apple.Maps";
    private static final String APPLE_IDENTIFIER_MAPS_NAME = "Maps";

    private static final String APPLE_IDENTIFIER_MUSIC = "com.apple.Music";
    private static final String APPLE_IDENTIFIER_MUSIC_NAME = "Music";

    private static final String APPLE_IDENTIFIER_MESSAGES = "com.apple.MobileSMS";
    private static final String APPLE_IDENTIFIER_MESSAGES_NAME = "Messages";

    private static final String APPLE_IDENTIFIER_NOTES = "com.apple.mobilenotes";
    private static final String APPLE_IDENTIFIER_NOTES_NAME = "Notes";

    private static final String APPLE_IDENTIFIER_PHOTOS = "com.apple.mobileslideshow";
    private static final String APPLE_IDENTIFIER_PHOTOS_NAME = "Photos";

    private static final String APPLE_IDENTIFIER_REMINDERS = "com.apple.reminders";
    private static final String APPLE_IDENTIFIER_REMINDERS_NAME = "Reminders";

    private static final String APPLE_IDENTIFIER_SAFARI = "com.apple.mobilesafari";
    private static final String APPLE_IDENTIFIER_SAFARI_NAME = "Safari";

    private static final String APPLE_IDENTIFIER_VIEDEOS = "com.apple.videos";
    private static final String APPLE_IDENTIFIER_VIEDEOS_NAME = "Videos";
}
