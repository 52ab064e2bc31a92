/*
 * Static helpers for the macOS profile editor that build the option lists shown in drop-downs,
 * fill in the name, description and details text for each payload of a MacOsMobileConfig, set
 * restriction defaults and keep certificate references consistent. The class holds no state
 * besides its logger; every method either returns a new list or changes the objects passed to it.
 * setDescriptionsForPayload is the entry point for summaries: it hands each present payload to its
 * own setDescriptionFor method. The wifi and VPN describers look up labels in this class's own
 * option lists, so stored values must match the values those lists contain.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.macos;

import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemComparator;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.PrivacyPreferencesPolicyControlPayload;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsAirPrint;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsAppStore;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsCalDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsCardDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsDirectoryService;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsEasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsFirewall;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsGoogleAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsIMAP;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsKernelExtensionPolicy;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsLdap;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsManagedDomains;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsPasswordPolicy;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsPayload;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsPerAppVpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsPkcs12Certificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsPolicyGlobalProxy;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsPrivacyPreferencesPolicyControl;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsRestrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsRootCertificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsScep;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsSingleSignOn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsSystemPolicyControl;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsVpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsWebContentFilter;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsWebclip;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsWifi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;

import org.jboss.logging.Logger;

/**
 * Switches off the static-analysis rule against repeated string literals, which this class would
 * trip many times because it repeats localization keys and option values.
 */
@SuppressWarnings({"squid:S1192"})
public class MacOsPolicyUtils
{
    // Only countRestrictions writes to this logger, when a reflective getter call fails.
    private static Logger LOGGER =  Logger.getLogger(MacOsPolicyUtils.class);

    public static final String HTTP_PREFIX = "http://";
    public static final String HTTPS_PREFIX = "https://";
    public static final String MIMETYPE_FALLBACK = "application/octet-stream";

    // These values are stored on a wifi payload as its encryption type. The enterprise variants
    // are the personal values with a "company_" prefix, and setDescriptionForWifi depends on that
    // pattern when it adds the prefix for wifis that have an EAP configuration.
    public static final String WIFI_SECURITY_TYP_NONE = "None";
    public static final String WIFI_SECURITY_TYP_WEP = "WEP";
    public static final String WIFI_SECURITY_TYP_WPA_WPA2 = "WPA";
    public static final String WIFI_SECURITY_TYP_WPA_WPA3 = "WPA3";
    public static final String WIFI_SECURITY_TYP_ANY_PERSONAL = "Any";
    public static final String WIFI_SECURITY_TYP_COMPANY_WEP = "company_WEP";
    public static final String WIFI_SECURITY_TYP_COMPANY_WPA_WPA2 = "company_WPA";
    public static final String WIFI_SECURITY_TYP_ANY_COMPANY = "company_Any";

    // PROXY_TYPE_MANUAL is the only one of these that setDescriptionForGlobalProxyConfig compares
    // against; any other proxy type is summarised as automatic.
    public static final String PROXY_TYPE_NONE = "None";
    public static final String PROXY_TYPE_MANUAL = "Manual";
    public static final String PROXY_TYPE_AUTOMATIC = "Auto";

    // This custom SSL subtype is the one connection type value that is not a literal plugin
    // identifier, and both VPN connection type lists offer it.
    public static final String VPN_SUBTYPE_CUSTOM_SSL = "vpn_custom_ssl";

    // Used as option values for the IMAP account type list, so the value stored on an account is
    // one of these two strings.
    public static final String IMAP_EMAIL_TYPE_POP = "EmailTypePOP";
    public static final String IMAP_EMAIL_TYPE_IMAP = "EmailTypeIMAP";

    public static final String IMAP_EMAIL_AUTH_TYPE_NONE = "EmailAuthNone";
    public static final String IMAP_EMAIL_AUTH_TYPE_PASSWORD = "EmailAuthPassword";
    public static final String IMAP_EMAIL_AUTH_TYPE_MD5_CHALLENGE_RESPONSE = "EmailAuthCRAMMD5";
    public static final String IMAP_EMAIL_AUTH_TYPE_NTLM = "EmailAuthNTLM";
    public static final String IMAP_EMAIL_AUTH_TYPE_HTTP_MD5_DIGEST = "EmailAuthHTTPMD5";

    // getSelectableScepAlternativeSubjectType writes these same four strings as literals instead
    // of referring to these constants, so changing a value here does not change that list.
    public static final String SCEP_ALTERNATIVE_SUBJECT_NAME_NONE = "none";
    public static final String SCEP_ALTERNATIVE_SUBJECT_NAME_URI = "uri";
    public static final String SCEP_ALTERNATIVE_SUBJECT_NAME_DNS = "dns";
    public static final String SCEP_ALTERNATIVE_SUBJECT_NAME_RFC822 = "rfc822";

    // Each key size is both the value and the label of its option, so the stored value is the
    // decimal string itself, not a number.
    public static final String SCEP_KEY_SIZE_1024 = "1024";
    public static final String SCEP_KEY_SIZE_2048 = "2048";

    // Option values for getSelectableLdapSearchScopes; that list shows them in the order base, one
    // level, subtree.
    public static final String LDAP_SEARCH_SETTING_SCOPE_SUBTREE = "LDAPSearchSettingScopeSubtree";
    public static final String LDAP_SEARCH_SETTING_SCOPE_ONE_LEVEL = "LDAPSearchSettingScopeOneLevel";
    public static final String LDAP_SEARCH_SETTING_SCOPE_BASE = "LDAPSearchSettingScopeBase";


    /**
     * get the list of selectable MacOsMobileConfig elements depending on policyType
     *
     * @param policyType managed object policy type
     * @return list of selectable MacOsMobileConfig elements
     */
    public static List<SelectItem> getSelectableConfigGeneral( MacOsPolicyType policyType)
    {
        // A switch on a null enum throws NullPointerException, so policyType must not be null.
        switch( policyType )
        {
            case device:
                return getSelectableConfigGeneralDevice();
            case user:
                return getSelectableConfigGeneralUser();
            // The unknown type falls into the default branch and gets a new empty list, so callers
            // never receive null.
            case unknown:
                // intended fall through
            default:
                    return new ArrayList<>();
        }
    }

    /**
     * get the list of selectable MacOsMobileConfig elements for a device policy
     *
     * @return list of selectable device MacOsMobileConfig elements
     */
    protected static List<SelectItem> getSelectableConfigGeneralDevice()
    {
        // Each option uses the same raw key as both value and label, with no localization. Every
        // call builds a new list, so the caller may change it freely. Device policies offer system
        // policy control, kernel extension policy, privacy preferences, firewall, AirPrint and
        // directory service, and the user list does not offer these.
        List<SelectItem> selectableConfigGeneral = new ArrayList<>();

        selectableConfigGeneral.add(new SelectItem( "passwordPolicy", "passwordPolicy" ) );
        selectableConfigGeneral.add(new SelectItem( "restrictions", "restrictions" ) );
        selectableConfigGeneral.add(new SelectItem( "wifi", "wifi" ) );
        selectableConfigGeneral.add(new SelectItem( "systemPolicyControl", "systemPolicyControl" ) );
        selectableConfigGeneral.add(new SelectItem( "kernelExtensionPolicy", "kernelExtensionPolicy" ) );
        selectableConfigGeneral.add(new SelectItem( "privacyPreferencesPolicyControlPayload", "privacyPreferencesPolicyControlPayload" ) );
        selectableConfigGeneral.add(new SelectItem( "vpn", "vpn" ) );
        selectableConfigGeneral.add(new SelectItem( "firewall", "firewall" ) );
        selectableConfigGeneral.add(new SelectItem( "webContentFilter", "webContentFilter" ) );
        selectableConfigGeneral.add(new SelectItem( "globalProxy", "globalProxy" ) );
        selectableConfigGeneral.add(new SelectItem( "managedDomains", "managedDomains" ) );
        selectableConfigGeneral.add(new SelectItem( "airPrint", "airPrint" ) );
        selectableConfigGeneral.add(new SelectItem( "directoryService", "directoryService" ) );
        selectableConfigGeneral.add(new SelectItem( "rootCertificate", "rootCertificate" ) );
        selectableConfigGeneral.add(new SelectItem( "pkcs12Certificate", "pkcs12Certificate" ) );
        selectableConfigGeneral.add(new SelectItem( "scep", "scep" ) );

        return selectableConfigGeneral;
    }

    /**
     * get the list of selectable MacOsMobileConfig elements for a user policy
     *
     * @return list of selectable user MacOsMobileConfig elements
     */
    protected static List<SelectItem> getSelectableConfigGeneralUser()
    {
        // User policies offer the account-type payloads (EAS, CalDAV, CardDAV, IMAP, LDAP), web
        // clips and the app store, and the device list does not offer these. Both lists share the
        // password policy, restrictions, wifi, VPN, content filter, proxy, managed domain and
        // certificate entries.
        List<SelectItem> selectableConfigGeneral = new ArrayList<>();

        selectableConfigGeneral.add(new SelectItem( "passwordPolicy", "passwordPolicy" ) );
        selectableConfigGeneral.add(new SelectItem( "restrictions", "restrictions" ) );
        selectableConfigGeneral.add(new SelectItem( "easAccount", "easAccount" ) );
        selectableConfigGeneral.add(new SelectItem( "wifi", "wifi" ) );
        selectableConfigGeneral.add(new SelectItem( "vpn", "vpn" ) );
        selectableConfigGeneral.add(new SelectItem( "webClip", "webClip" ) );
        selectableConfigGeneral.add(new SelectItem( "webContentFilter", "webContentFilter" ) );
        selectableConfigGeneral.add(new SelectItem( "globalProxy", "globalProxy" ) );
        selectableConfigGeneral.add(new SelectItem( "managedDomains", "managedDomains" ) );
        selectableConfigGeneral.add(new SelectItem( "calDAV", "calDAV" ) );
        selectableConfigGeneral.add(new SelectItem( "cardDAV", "cardDAV" ) );
        selectableConfigGeneral.add(new SelectItem( "imap", "imap" ) );
        selectableConfigGeneral.add(new SelectItem( "ldap", "ldap" ) );
        selectableConfigGeneral.add(new SelectItem( "appStore", "appStore" ) );
        selectableConfigGeneral.add(new SelectItem( "rootCertificate", "rootCertificate" ) );
        selectableConfigGeneral.add(new SelectItem( "pkcs12Certificate", "pkcs12Certificate" ) );
        selectableConfigGeneral.add(new SelectItem( "scep", "scep" ) );

        return selectableConfigGeneral;
    }

    // Converts a form value to an Integer, using null for anything that is absent or cannot be
    // parsed. For example, null gives null, Integer 7 is returned as it is, "42" gives 42, ""
    // gives null and "4x" gives null.
    public static Integer getIntegerOrNull(final Object in) {

        if (in == null) {
            return null;
        } else if (in instanceof Integer) {
            return (Integer) in;
        } else {
            try {
                // Any input that is neither an Integer nor a String fails this cast with
                // ClassCastException. Only NumberFormatException is caught, so callers must pass
                // null, an Integer or a String.
                String s = (String) in;
                if (s.isEmpty()) {
                    return null;
                }
                // parseInt does not trim whitespace, so " 5" gives null while "+5" gives 5. Values
                // outside the int range, such as "3000000000", throw NumberFormatException and
                // also give null.
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    /**
     * Set up the client and the root certificate lists
     *
     * @param mobileConfig          config to get certificates from
     * @param policyClientCertificates  client cert select items list
     * @param policyRootCertificates    root cert select items list
     */
    public static void setUpCertificateLists(MacOsMobileConfig mobileConfig, List<SelectItem> policyClientCertificates,
                                             List<SelectItem> policyRootCertificates)
    {
        // Adds to the caller's lists without clearing them first. Each client certificate option
        // uses the payload UUID as its value and the certificate file name as its label, so a
        // selection stores the UUID.
        for( MacOsPkcs12Certificate certificate: mobileConfig.getPkcs12Certificates())
        {
            policyClientCertificates.add( new SelectItem( certificate.getPayloadUUID(), certificate.getPayloadCertificateFileName()) );
        }
        // A configured SCEP payload is offered as one more client certificate, labelled with its
        // name instead of a file name.
        if( mobileConfig.getScep() != null )
        {
            policyClientCertificates.add( new SelectItem( mobileConfig.getScep().getPayloadUUID(), mobileConfig.getScep().getName()) );
        }
        for( MacOsRootCertificate certificate: mobileConfig.getRootCertificates())
        {
            policyRootCertificates.add( new SelectItem( certificate.getPayloadUUID(), certificate.getPayloadCertificateFileName()) );

        }
        // Sorting happens before the "none" entries are added, so entries already in the lists are
        // sorted together with the new ones and "none" stays first.
        Collections.sort(policyClientCertificates, new SelectItemComparator());
        Collections.sort(policyRootCertificates, new SelectItemComparator());

        // An empty-string value with the localized "none" label is inserted at index 0 of each
        // list, so an empty selection means no certificate. Calling this twice on the same lists
        // adds every certificate and the "none" entry a second time.
        policyClientCertificates.add( 0, new SelectItem( "", Utilities.getLocalizedMessage("general_none")));
        policyRootCertificates.add( 0, new SelectItem("", Utilities.getLocalizedMessage("general_none")));

    }

    /**
     * set the description and details for all elements of the mobileConfig
     * so that they can be displayed in the configuration list
     *
     * @param mobileConfig mobileConfig containing the elements to set description and details
     */
    public static void setDescriptionsForPayload(MacOsMobileConfig mobileConfig)
    {
        // Single payloads are checked for null before they are described. The collection getters
        // are iterated directly, so each of them must return a non-null collection or the loop
        // throws NullPointerException.
        if( mobileConfig.getPasswordPolicy() != null )
            setDescriptionForPasswordPolicy(mobileConfig.getPasswordPolicy());
        for( MacOsEasAccount eas: mobileConfig.getEasAccounts())
            setDescriptionForEAS( eas );
        // This call takes the whole config instead of the restrictions payload because
        // countRestrictions reads the restrictions through mobileConfig.getRestrictions() again.
        if( mobileConfig.getRestrictions() != null )
            setDescriptionForRestrictions(mobileConfig);
        if( mobileConfig.getDirectoryService() != null )
            setDescriptionForDirectoryService(mobileConfig.getDirectoryService());
        if( mobileConfig.getSystemPolicyControl() != null )
            setDescriptionForSystemPolicyControl(mobileConfig.getSystemPolicyControl());

        // Each describer writes only to the payload it receives, so the order of these calls does
        // not change the result.
        for (MacOsWifi w: mobileConfig.getWifis())
            setDescriptionForWifi(w);

        for (MacOsVpn vpn: mobileConfig.getVpns())
            setDescriptionForVpnConfig(vpn);

        for( MacOsWebclip webclip: mobileConfig.getWebclips())
            setDescriptionForWebclipConfig( webclip );

        for( MacOsSingleSignOn singleSignOn: mobileConfig.getSingleSignOns())
            setDescriptionForSingleSignOnConfig( singleSignOn );

        for( MacOsWebContentFilter webcontentFilter: mobileConfig.getWebContentFilters())
            setDescriptionForWebContentFilterConfig( webcontentFilter );

        if( mobileConfig.getPolicyGlobalProxy() != null )
            setDescriptionForGlobalProxyConfig(mobileConfig.getPolicyGlobalProxy());

        for( MacOsRootCertificate certificate: mobileConfig.getRootCertificates())
            setDescriptionForRootCertificateConfig( certificate );
        for( MacOsPkcs12Certificate certificate: mobileConfig.getPkcs12Certificates())
            setDescriptionForClientCertificateConfig( certificate );
        if( mobileConfig.getScep() != null )
            setDescriptionForScepConfig(mobileConfig.getScep());
        if( mobileConfig.getManagedDomains() != null )
            setDescriptionForManagedDomains(mobileConfig.getManagedDomains());

        for( MacOsCalDAV calDav: mobileConfig.getCalDAVs())
            setDescriptionForCalDAV( calDav );

        for( MacOsCardDAV cardDav: mobileConfig.getCardDAVs())
            setDescriptionForCardDAV( cardDav );

        for( MacOsIMAP imap: mobileConfig.getIMAPs())
            setDescriptionForIMAP( imap );

        for (MacOsLdap ldap : mobileConfig.getMacOsLdaps())
            setDescriptionForLdap(ldap);

        if( mobileConfig.getAirPrint() != null )
            setDescriptionForAirPrint(mobileConfig.getAirPrint());

        if( mobileConfig.getAppStore() != null )
            setDescriptionForAppStore( mobileConfig.getAppStore() );

        if( mobileConfig.getFirewall() != null )
            setDescriptionForFirewall( mobileConfig.getFirewall() );

        if( mobileConfig.getKernelExtensionPolicy() != null )
            setDescriptionForKernelExtensionPolicy( mobileConfig.getKernelExtensionPolicy() );

        // Only the payload kinds visited in this method get summary text here; each one is handled
        // by the matching setDescriptionFor method below.
        if( mobileConfig.getPrivacyPreferencesPolicyControl() != null )
            setDescriptionForPrivacyPreferencesPolicyControl( mobileConfig.getPrivacyPreferencesPolicyControl() );
    }

    /**
     * Set the default values of a restriction payload.
     *
     * @param tmpR  restriction payload to be set
     */
    public static void setRestrictionsDefaultValues( MacOsRestrictions tmpR)
    {
        // default value
        tmpR.setAllowCamera(true);
        // For the getters that countRestrictions reads, an allow flag set to true or a force flag
        // set to false adds nothing to the count. An object that starts from these defaults and is
        // not edited further therefore counts zero for these fields. The software update delay is
        // an int, so it is never counted.
        tmpR.setAllowCloudBackup(true);
        tmpR.setAllowCloudKeychainSync(true);
        // *Touch ID to unlock device
        tmpR.setAllowFingerprintForUnlock(true);
        // * Inline Siri & Spotlight Suggestions
        tmpR.setAllowSpotlightInternetResults(true);
        // * Share Cloud Photo Library
        tmpR.setAllowCloudPhotoLibrary(true);
        // * Music Service
        tmpR.setAllowMusicService(true);
        // * iCloud Document Sync
        tmpR.setAllowCloudDocumentSync(true);
        // * Look Up
        tmpR.setAllowDefinitionLookup(true);
        tmpR.setAllowCloudBTMM(true);
        tmpR.setAllowCloudFMM(true);
        tmpR.setAllowCloudBookmarks(true); // *iCloud Bookmarks sync
        tmpR.setAllowCloudMail(true); // *iCloud Mail sync
        tmpR.setAllowCloudCalendar(true); // *iCloud Calendar sync
        tmpR.setAllowCloudReminders(true); // *iCloud Reminders sync
        tmpR.setAllowCloudAddressBook(true); // *iCloud Address Book sync
        tmpR.setAllowCloudNotes(true); // *iCloud Notes sync
        // other iCloud
        tmpR.setAllowAutoUnlock(true); // *Auto Unlock feature
        tmpR.setAllowCloudDesktopAndDocuments(true); // *iCloud Desktop and Documents sync
        // * iTunes File Sharing instance management
        tmpR.setAllowiTunesFileSharing(true);
        // * AirPrint instance management
        tmpR.setAllowAirPrint(true);
        // Default off
        tmpR.setForceAirPrintTrustedTLSRequirement(false);
        // Default on
        tmpR.setAllowAirPrintiBeaconDiscovery(true);
        // * Software Update delay
        tmpR.setEnforcedSoftwareUpdateDelay(0);
        // * Password AutoFill, default is on
        tmpR.setAllowPasswordAutoFill(true);
        // * Password Proximity Requests, default is on
        tmpR.setAllowPasswordProximityRequests(true);
        // * Password Sharing, default is on
        tmpR.setAllowPasswordSharing(true);
    }

    /**
     * count activated restrictions
     *
     * @param mobileConfig payload containing restrictions to count
     *
     * @return count of restrictions
     */
    protected static int countRestrictions( MacOsMobileConfig mobileConfig)
    {
        int count = 0;
        // getDeclaredMethods returns only the methods declared on MacOsRestrictions itself, not
        // inherited ones, and in no fixed order. The order does not matter because each matching
        // getter adds at most one to a plain sum.
        Method methods[] = MacOsRestrictions.class.getDeclaredMethods();
        for (Method meth : methods)
        {
            try
            {
                // Only getters whose return type is the primitive boolean (Boolean.TYPE) are
                // matched; a getter that returns the Boolean wrapper is skipped entirely. An allow
                // flag counts as a restriction when it is false.
                if (meth.getName().startsWith("getAllow") &&
                    meth.getReturnType().equals(java.lang.Boolean.TYPE))
                {
                    // Each getter is invoked twice, once for the null check and once for the
                    // value. A primitive return comes back boxed and is never null. If
                    // getRestrictions() is null, invoke throws NullPointerException, which this
                    // catch does not handle, so the restrictions payload must be present.
                    if (meth.invoke(mobileConfig.getRestrictions()) != null
                            && !(Boolean)meth.invoke(mobileConfig.getRestrictions()))
                    {
                        count++;
                    }
                }
                // count forcibly turned on features
                if (meth.getName().startsWith("getForce") &&
                    meth.getReturnType().equals(java.lang.Boolean.TYPE))
                {
                    // Force flags count the other way round: a getForce getter that returns true
                    // is a feature forced on and adds one.
                    if (meth.invoke(mobileConfig.getRestrictions()) != null
                                    && (Boolean)meth.invoke(mobileConfig.getRestrictions()))
                    {
                        count++;
                    }
                }
            }
            catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
            {
                // A failing getter is logged and reported as a global error message, and the loop
                // then goes on to the next method, so one bad getter does not stop the count. Each
                // failure adds its own message.
                LOGGER.error("could not count restrictions", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            }
        }
        // Example: defaults except allowCamera set to false and forceAirPrintTrustedTLSRequirement
        // set to true give 1 + 1 = 2.
        return count;
    }

    /**
     * Deletes the VPN password if certificate authentication is used.
     *
     * @param vpn                           vpn config to clear the password for
     * @param vpnAuthenticationMethod       chosen authentication method
     */
    public static void checkVpnPassword( MacOsPayload vpn, String vpnAuthenticationMethod)
    {
        // The comparison is exact and case-sensitive, and matches the "Certificate" option value
        // from getSelectableVPNCiscoAnyConnectUserAuth. A null or different method string leaves
        // the password unchanged.
        if( "Certificate".equals(vpnAuthenticationMethod))
        {
            // Only MacOsVpn and MacOsPerAppVpn payloads have their password cleared; any other
            // payload type passed in is left as it is.
            if (vpn instanceof MacOsVpn)
                ( (MacOsVpn) vpn).setVpnAuthPassword(null);
            else if (vpn instanceof MacOsPerAppVpn)
                ( (MacOsPerAppVpn) vpn).setVpnAuthPassword(null);
        }
    }

    /**
     * Check if either the vpn profile or wifi profile still uses the PayloadCertificateUUID.
     * <p>
     *
     * @param targetPayloadCertificateUUID
     *            the PayloadCertificateUUID searched for.
     *
     * @return true, if the PayloadCertificateUUID is referenced by a profile,
     *         false, if not.
     */
    public static boolean isPayloadCertificateUUIDReferenced( MacOsMobileConfig mobileConfig, String targetPayloadCertificateUUID)
    {
        // check wifi
        for (final MacOsWifi wifi : mobileConfig.getWifis())
        {
            // The target is the receiver of equals, so it must not be null. A wifi whose
            // certificate UUID is null simply does not match.
            if ( targetPayloadCertificateUUID.equals(wifi.getPayloadCertificateUUID()))
                return true;
            if ( wifi.getEapClientConfiguration() != null &&
                    wifi.getEapClientConfiguration().getPayloadCertificateAnchorUUIDs() != null)
            {
                // Each anchor UUID in the EAP configuration is the receiver of equals, so the
                // anchor list must not contain nulls. The method returns on the first match.
                for ( final String certUUID : wifi.getEapClientConfiguration().getPayloadCertificateAnchorUUIDs())
                {
                    if (certUUID.equals(targetPayloadCertificateUUID))
                        return true;
                }
            }
        }
        // check vpn
        for (final MacOsVpn vpn : mobileConfig.getVpns())
        {
            // For VPNs, both the VPN certificate UUID and the IPSec certificate UUID count as
            // references. Only the wifi and VPN lists are searched; other payload lists on the
            // config are not checked.
            if ( targetPayloadCertificateUUID.equals(vpn.getVpnPayloadCertificateUUID()))
                return true;
            if ( targetPayloadCertificateUUID.equals(vpn.getIpSecPayloadCertificateUUID()))
                return true;
        }
        // Reached only when no wifi or VPN refers to the UUID.
        return false;
    }

    public static List<SelectItem> getSelectablePolicyMaxGracePeriod()
    {
        List<SelectItem> selectablePolicyMaxGracePeriod = new ArrayList<>();
        // The values are numeric strings, ordered from "-1" to "60", with localized labels. A
        // submitted value such as "15" can be turned back into an Integer with getIntegerOrNull.
        selectablePolicyMaxGracePeriod.add(new SelectItem( "-1",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_code_gracePeriod_without") ));
        selectablePolicyMaxGracePeriod.add(new SelectItem( "0",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_code_gracePeriod_immediately") ));
        selectablePolicyMaxGracePeriod.add(new SelectItem( "1",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_code_gracePeriod_oneMinute") ));
        selectablePolicyMaxGracePeriod.add(new SelectItem( "5",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_code_gracePeriod_fiveMinutes") ));
        selectablePolicyMaxGracePeriod.add(new SelectItem( "15",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_code_gracePeriod_fifteenMinutes") ));
        selectablePolicyMaxGracePeriod.add(new SelectItem( "60",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_code_gracePeriod_oneHour") ));

        return selectablePolicyMaxGracePeriod;
    }

    /**
     * get the list of selectable security types
     *
     * @return list of selectable security types
     */
    public static List<SelectItem> getSelectableWifiSecurityTypes()
    {
        List<SelectItem> selectableWifiSecurityTypes = new ArrayList<>();
        // Each value is one of the WIFI_SECURITY_TYP constants. setDescriptionForWifi looks up the
        // label in this list, so the personal and company values here define which encryption
        // types get a readable name.
        selectableWifiSecurityTypes.add(new SelectItem( WIFI_SECURITY_TYP_NONE,
                Utilities.getLocalizedMessage( "general_none") ));
        selectableWifiSecurityTypes.add(new SelectItem( WIFI_SECURITY_TYP_WEP,
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_wifi_wep") ));
        selectableWifiSecurityTypes.add(new SelectItem( WIFI_SECURITY_TYP_WPA_WPA2,
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_wifi_wpaWpa2") ));
        selectableWifiSecurityTypes.add(new SelectItem( WIFI_SECURITY_TYP_WPA_WPA3,
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_wifi_wpaWpa3") ));
        selectableWifiSecurityTypes.add(new SelectItem( WIFI_SECURITY_TYP_ANY_PERSONAL,
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_wifi_any") ));
        selectableWifiSecurityTypes.add(new SelectItem( WIFI_SECURITY_TYP_COMPANY_WEP,
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_wifi_companyWep") ));
        selectableWifiSecurityTypes.add(new SelectItem( WIFI_SECURITY_TYP_COMPANY_WPA_WPA2,
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_wifi_companyWpaWpa2") ));
        selectableWifiSecurityTypes.add(new SelectItem( WIFI_SECURITY_TYP_ANY_COMPANY,
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_wifi_companyAny") ));
        return selectableWifiSecurityTypes;
    }

    /**
     * get the list of selectable inner authentication types
     *
     * @return list of selectable inner authentication types
     */
    public static List<SelectItem> getSelectableWifiInnerAuthenticationTypes()
    {
        List<SelectItem> selectableWifiInnerAuthenticationTypes = new ArrayList<>();
        // The inner authentication values are stored as literal protocol names; only the labels
        // are localized.
        selectableWifiInnerAuthenticationTypes.add(new SelectItem( "PAP",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_wifi_pap") ));
        selectableWifiInnerAuthenticationTypes.add(new SelectItem( "CHAP",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_wifi_chap") ));
        selectableWifiInnerAuthenticationTypes.add(new SelectItem( "MSCHAP",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_wifi_mschap") ));
        selectableWifiInnerAuthenticationTypes.add(new SelectItem( "MSCHAPv2",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_wifi_mschapv2") ));
        return selectableWifiInnerAuthenticationTypes;
    }

    /**
     * get the list of selectable and supported TLS versions
     *
     * @return list of selectable tls versions
     */
    public static List<SelectItem> getSelectableWifiTlsVersions()
    {
        List<SelectItem> selectableWifiTlsVersions = new ArrayList<>();
        // The first option has a null value and the label "---", so choosing it leaves the TLS
        // version unset rather than set to an empty string.
        selectableWifiTlsVersions.add(new SelectItem( null, "---" ));
        selectableWifiTlsVersions.add(new SelectItem( "1.0", "1.0" ));
        selectableWifiTlsVersions.add(new SelectItem( "1.1", "1.1" ));
        selectableWifiTlsVersions.add(new SelectItem( "1.2", "1.2" ));
        return selectableWifiTlsVersions;
    }

    /**
     * get the list of selectable proxy types
     *
     * @return list of selectable proxy types
     */
    public static List<SelectItem> getSelectableProxyType()
    {
        List<SelectItem> selectableProxyType = new ArrayList<>();

        // This list includes a None option for per-connection proxies, unlike
        // getSelectableGlobalProxyType.
        selectableProxyType.add(new SelectItem( PROXY_TYPE_NONE,
                Utilities.getLocalizedMessage( "general_noProxy") ));
        selectableProxyType.add(new SelectItem( PROXY_TYPE_MANUAL,
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_wifi_manually") ));
        selectableProxyType.add(new SelectItem( PROXY_TYPE_AUTOMATIC,
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_wifi_automatic") ));

        return selectableProxyType;
    }

    /**
     * get the list of selectable vpn connection types
     *
     * @return list of selectable vpn connection types
     */
    public static List<SelectItem> getSelectableVPNConnectionTypes()
    {
        List<SelectItem> selectableVPNConnectionTypes = new ArrayList<>();
        // Values are plugin identifiers, "IPSec" or the custom SSL subtype.
        // setDescriptionForVpnConfig uses the label of the first option whose value equals the
        // VPN's subtype or type, so the order of this list decides which label wins if both match.
        // "IPSec" appears only in this device VPN list.
        selectableVPNConnectionTypes.add(new SelectItem( "com.cisco.anyconnect",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_vpn_connectionType_settings_ciscoAnyConnect") ));
        selectableVPNConnectionTypes.add(new SelectItem( "com.cisco.anyconnect.applevpn.plugin",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_vpn_connectionType_settings_ciscoAnyConnect_legacy") ));
        selectableVPNConnectionTypes.add(new SelectItem( "IPSec",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_vpn_connectionType_settings_ipsecCisco") ));
        selectableVPNConnectionTypes.add(new SelectItem( "com.f5.F5-Edge-Client.vpnplugin",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_vpn_connectionType_settings_f5") ));
        selectableVPNConnectionTypes.add(new SelectItem( "com.checkpoint.CheckPoint-VPN.vpnplugin",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_vpn_connectionType_settings_checkpoint") ));
        selectableVPNConnectionTypes.add(new SelectItem( VPN_SUBTYPE_CUSTOM_SSL,
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_vpn_connectionType_settings_customSSL") ));
        return selectableVPNConnectionTypes;
    }
    // The same connection types as the device VPN list except "IPSec", in the same order;
    // setDescriptionForPerAppVpnConfig takes its labels from here.
    public static List<SelectItem> getSelectablePerAppVPNConnectionTypes()
    {
        List<SelectItem> selectablePerAppVPNConnectionTypes = new ArrayList<>();
        selectablePerAppVPNConnectionTypes.add(new SelectItem( "com.cisco.anyconnect",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_vpn_connectionType_settings_ciscoAnyConnect") ));
        selectablePerAppVPNConnectionTypes.add(new SelectItem( "com.cisco.anyconnect.applevpn.plugin",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_vpn_connectionType_settings_ciscoAnyConnect_legacy") ));
        selectablePerAppVPNConnectionTypes.add(new SelectItem( "com.f5.F5-Edge-Client.vpnplugin",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_vpn_connectionType_settings_f5") ));
        selectablePerAppVPNConnectionTypes.add(new SelectItem( "com.checkpoint.CheckPoint-VPN.vpnplugin",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_vpn_connectionType_settings_checkpoint") ));
        selectablePerAppVPNConnectionTypes.add(new SelectItem( VPN_SUBTYPE_CUSTOM_SSL,
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_vpn_connectionType_settings_customSSL") ));
        return selectablePerAppVPNConnectionTypes;
    }

    /**
     * get the list of selectable vpn device authentications
     *
     * @return list of selectable device authentications
     */
    public static List<SelectItem> getSelectableVPNDeviceAuth()
    {
        List<SelectItem> selectableVPNDeviceAuth = new ArrayList<>();
        // "0" selects key-based device authentication and "1" selects certificate-based device
        // authentication, going by the label keys.
        selectableVPNDeviceAuth.add(new SelectItem( "0",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_vpn_deviceAuthentication_settings_key") ));
        selectableVPNDeviceAuth.add(new SelectItem( "1",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_vpn_deviceAuthentication_settings_certificate") ));
        return selectableVPNDeviceAuth;
    }

    // The "Certificate" value here is the exact string that checkVpnPassword compares against
    // before it clears a stored VPN password.
    public static List<SelectItem> getSelectableVPNCiscoAnyConnectUserAuth()
    {
        List<SelectItem> selectableVPNCiscoAnyConnectUserAuth = new ArrayList<>();
        selectableVPNCiscoAnyConnectUserAuth.add(new SelectItem( "Password",
                Utilities.getLocalizedMessage( "general_password") ));
        selectableVPNCiscoAnyConnectUserAuth.add(new SelectItem( "Certificate",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_vpn_userAuthenticatione_settings_certificate") ));
        return selectableVPNCiscoAnyConnectUserAuth;
    }

    /**
     * get the list of selectable Provider Types
     *
     * @return list of selectable provider types
     */
    public static List<SelectItem> getSelectableProviderTypes()
    {
        List<SelectItem> selectableTypeForProvider = new ArrayList<>();

        // The provider type values are stored as the hyphenated strings themselves.
        selectableTypeForProvider.add(new SelectItem( "app-proxy",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_vpn_provider_type_app_proxy") ));
        selectableTypeForProvider.add(new SelectItem( "packet-tunnel",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_vpn_provider_type_packet_tunnel") ));

        return selectableTypeForProvider;
    }

    /**
     * get the list of selectable global proxy types
     *
     * @return list of selectable proxy types
     */
    public static List<SelectItem> getSelectableGlobalProxyType()
    {
        List<SelectItem> selectableGlobalProxyType = new ArrayList<>();

        // Global proxies offer only manual and automatic. setDescriptionForGlobalProxyConfig
        // treats every type other than manual as automatic.
        selectableGlobalProxyType.add(new SelectItem( MacOsPolicyUtils.PROXY_TYPE_MANUAL,
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_wifi_manually") ));
        selectableGlobalProxyType.add(new SelectItem( MacOsPolicyUtils.PROXY_TYPE_AUTOMATIC,
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_wifi_automatic") ));

        return selectableGlobalProxyType;
    }

    /**
     * get the list of selectable IMAP account types
     *
     * @return list of selectable IMAP account types
     */
    public static List<SelectItem> getSelectableIMAPAccountTypes()
    {
        List<SelectItem> selectableIMAPAccountTypes = new ArrayList<>();
        // IMAP is listed before POP, so IMAP is the first option shown.
        selectableIMAPAccountTypes.add(new SelectItem( MacOsPolicyUtils.IMAP_EMAIL_TYPE_IMAP,
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_imap_account_type_imap") ));
        selectableIMAPAccountTypes.add(new SelectItem( MacOsPolicyUtils.IMAP_EMAIL_TYPE_POP,
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_imap_account_type_pop") ));
        return selectableIMAPAccountTypes;
    }

    /**
     * get the list of selectable IMAP authentication types
     *
     * @return list of selectable IMAP authentication types
     */
    public static List<SelectItem> getSelectableIMAPAuthenticationTypes()
    {
        List<SelectItem> selectableIMAPAuthenticationTypes = new ArrayList<>();
        // Each value is one of the IMAP_EMAIL_AUTH_TYPE constants, in the order none, password,
        // CRAM-MD5, NTLM, HTTP MD5.
        selectableIMAPAuthenticationTypes.add(new SelectItem( MacOsPolicyUtils.IMAP_EMAIL_AUTH_TYPE_NONE,
                Utilities.getLocalizedMessage( "general_none") ));
        selectableIMAPAuthenticationTypes.add(new SelectItem( MacOsPolicyUtils.IMAP_EMAIL_AUTH_TYPE_PASSWORD,
                Utilities.getLocalizedMessage( "general_password") ));
        selectableIMAPAuthenticationTypes.add(new SelectItem( MacOsPolicyUtils.IMAP_EMAIL_AUTH_TYPE_MD5_CHALLENGE_RESPONSE,
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_imap_authentication_type_md5_challenge_response") ));
        selectableIMAPAuthenticationTypes.add(new SelectItem( MacOsPolicyUtils.IMAP_EMAIL_AUTH_TYPE_NTLM,
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_imap_authentication_type_ntlm") ));
        selectableIMAPAuthenticationTypes.add(new SelectItem( MacOsPolicyUtils.IMAP_EMAIL_AUTH_TYPE_HTTP_MD5_DIGEST,
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_imap_authentication_type_md5_digest") ));
        return selectableIMAPAuthenticationTypes;
    }

    /**
     * get the list of selectable subject alternative names
     *
     * @return list of selectable subject alternative names
     */
    public static List<SelectItem> getSelectableScepAlternativeSubjectType()
    {
        List<SelectItem> selectableScepAlternativeSubjectType = new ArrayList<>();
        // These literals are the same strings as the SCEP_ALTERNATIVE_SUBJECT_NAME constants but
        // are written out here, shown in the order none, rfc822, dns, uri.
        selectableScepAlternativeSubjectType.add(new SelectItem( "none",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_none") ));
        selectableScepAlternativeSubjectType.add(new SelectItem( "rfc822",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_rfc822Name" ) ));
        selectableScepAlternativeSubjectType.add(new SelectItem( "dns",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_dnsName") ));
        selectableScepAlternativeSubjectType.add(new SelectItem( "uri",
                Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_uniformResourceIdentifier") ));
        return selectableScepAlternativeSubjectType;
    }

    /**
     * get the list of selectable Key sizes
     *
     * @return list of selectable key sizes
     */
    public static List<SelectItem> getSelectableScepKeySize()
    {
        List<SelectItem> selectableScepKeySize = new ArrayList<>();
        // Exactly two key sizes are offered, each using the same string as value and label.
        selectableScepKeySize.add(new SelectItem( MacOsPolicyUtils.SCEP_KEY_SIZE_1024, MacOsPolicyUtils.SCEP_KEY_SIZE_1024 ));
        selectableScepKeySize.add(new SelectItem( MacOsPolicyUtils.SCEP_KEY_SIZE_2048, MacOsPolicyUtils.SCEP_KEY_SIZE_2048 ));
        return selectableScepKeySize;
    }

    /**
     * create a String explaining the configured password policy details and set the name, description and the details
     * of the provided passwordpolicy
     *
     * @param tmpPP passwordPolicy to set details for
     */
    public static void setDescriptionForPasswordPolicy(MacOsPasswordPolicy tmpPP )
    {
        // The description is cleared, and all of the summary goes into the details.
        tmpPP.setConfigName(Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_code" ) );
        tmpPP.setDescription( "" );
        // Up to four parts are joined, and ", " is added only when an earlier part was shown and
        // the next part is shown. A minimum length or failed-attempt limit of 0 hides that part.
        // Example: allowSimple false, requireAlphanumeric true, minLength 6 and maxFailedAttempts
        // 0 give "<alphanumeric>, <min length> 6".
        tmpPP.setDetails((tmpPP.getAllowSimple() ? Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_code_allowSimple" ) : "")
                + (tmpPP.getAllowSimple() && tmpPP.getRequireAlphanumeric() ? ", " : "")
                + (tmpPP.getRequireAlphanumeric() ? Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_code_alphanumericRequired" ) : "")
                + (((tmpPP.getAllowSimple() || tmpPP.getRequireAlphanumeric()) && tmpPP.getMinLength() != 0) ? ", " : "")
                + (tmpPP.getMinLength() != 0 ? Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_code_minimumPasscodeLength" ) + " "
                + tmpPP.getMinLength() : "")
                + (((tmpPP.getAllowSimple() || tmpPP.getRequireAlphanumeric() || tmpPP.getMinLength() != 0) && tmpPP.getMaxFailedAttempts() != 0) ? ", " : "")
                + (tmpPP.getMaxFailedAttempts() != 0 ? Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_code_failedAttempts" ) + " "
                + tmpPP.getMaxFailedAttempts() : "")  );
    }

    /**
     * set the root certificate name as details for displaying it in the list of selected profile items and set the name for
     * the root certificate
     * The selected profile items are displayed upwards after clicking the save button.
     *
     * @param rootCertificate rootCertificate to set a name for
     */
    public static void setDescriptionForRootCertificateConfig( MacOsRootCertificate rootCertificate )
    {
        // Root certificates have an empty description, and their details show the certificate file
        // name.
        rootCertificate.setConfigName(Utilities.getLocalizedMessage( "general_rootCertificate" ) );
        rootCertificate.setDescription( "" );
        rootCertificate.setDetails( rootCertificate.getPayloadCertificateFileName() );
    }

    /**
     * set the name and a description and details for the provided restrictionsPolicy
     *
     * @param mobileConfig mobileConfig containing the restrictions
     */
    public static void setDescriptionForRestrictions(MacOsMobileConfig mobileConfig )
    {
        // The restrictions payload is read from the config on every call, so it must be non-null;
        // setDescriptionsForPayload checks this before calling.
        mobileConfig.getRestrictions().setConfigName(Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_restrictions" ) );
        mobileConfig.getRestrictions().setDescription( "" );
        // The details are the number of active restrictions followed by the localized caption. For
        // example, a count of 3 gives "3 " plus the restrictions label.
        mobileConfig.getRestrictions().setDetails(countRestrictions( mobileConfig ) + " "
                                          + Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_restrictions" ) );
    }

    /**
     * set the name and a description and details for the provided EAS account
     *
     * @param eas easAccount to set a description for
     */
    public static void setDescriptionForEAS( MacOsEasAccount eas )
    {
        eas.setConfigName(Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_eas" ) );
        eas.setDescription(eas.getPayloadDisplayName());
        // Host and email are joined by string concatenation, so a null value appears as "null".
        // The SSL note is appended only when SSL is enabled.
        eas.setDetails(eas.getHost() + ", " + eas.getEMailAddress() + (eas.getSsl() ? ", " + Utilities.getLocalizedMessage( "config_android_editConfiguration_eas_useSsl" ) : ""));
    }

    /**
     * set the name and a description and details for the given wifi
     *
     * @param wifi wifi to set a description for
     */
    public static void setDescriptionForWifi( MacOsWifi wifi )
    {
        wifi.setConfigName(Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_wifi" ) );
        // The SSID string becomes the description.
        wifi.setDescription( wifi.getSsidStr() );

        String encryptionType = wifi.getEncryptionType();

        // A wifi with an EAP configuration is summarised with the company variant of its type. For
        // example, "WPA" becomes "company_WPA". The encryption type must be non-null in this case
        // because startsWith is called on it.
        if( wifi.getEapClientConfiguration() != null && !encryptionType.startsWith("company_") )
            encryptionType = "company_" + encryptionType;

        // If no option matches, the security label stays empty. For example, "WPA3" with EAP
        // becomes "company_WPA3", which is not in the list, so only the caption is shown.
        String securityType = "";
        for (SelectItem item: getSelectableWifiSecurityTypes())
        {
            if( item.getValue().equals( encryptionType) )
            {
                securityType = item.getLabel();
                break;
            }
        }

        // The details are the caption and the security label, plus the automatic-connection note
        // when auto-join is on.
        wifi.setDetails((Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_wifi_securityType" ) + " " + securityType + (wifi.getAutoJoin() ? ", " + Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_wifi_automaticConnection" ) : "")));
    }

    /**
     * set the name and a description and details for the given vpn connection
     *
     * @param vpn           vpn connection to set a description for
     */
    public static void setDescriptionForVpnConfig( MacOsVpn vpn )
    {
        //get connecttype and replace the key with the acual selecteditem name
        vpn.setConfigName(Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_vpn_caption" ) );
        // The user-defined name becomes the description.
        vpn.setDescription( vpn.getUserDefinedName() );

        String vpnConnectionType = "";
        for (SelectItem item: getSelectableVPNConnectionTypes())
        {
            // Either the subtype or the type may match, so plugin-based VPNs are found by subtype
            // and IPSec ones by type.
            if( item.getValue().equals( vpn.getVpnSubType()) || item.getValue().equals( vpn.getVpnType()) )
            {
                vpnConnectionType = item.getLabel();
                break;
            }
        }

        // When nothing matches, the raw subtype is shown instead; if that is also null,
        // concatenation prints "null".
        if( vpnConnectionType.isEmpty())
            vpnConnectionType = vpn.getVpnSubType();

        // The VPN remote address is preferred, and the IPSec remote address is used only when the
        // VPN address is null.
        vpn.setDetails( vpnConnectionType
                + ", "
                + (vpn.getVpnRemoteAddress() != null ? vpn.getVpnRemoteAddress() : vpn.getIpSecRemoteAddress()  ) );
    }

    /**
     * set the name and a description and details for the given perApp vpn connection
     *
     * @param perAppvpn           per app vpn connection to set a description for
     */
    public static void setDescriptionForPerAppVpnConfig( MacOsPerAppVpn perAppvpn )
    {
        //get connecttype and replace the key with the acual selecteditem name
        perAppvpn.setConfigName(Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_perAppVpn_caption" ) );
        // The per-app VPN summary mirrors the device VPN summary, but takes its labels from the
        // per-app connection type list.
        perAppvpn.setDescription( perAppvpn.getUserDefinedName() );

        String vpnConnectionType = "";
        for (SelectItem item: getSelectablePerAppVPNConnectionTypes())
        {
            // Because the per-app list has no "IPSec" entry, an IPSec type finds no label here and
            // falls back to the subtype.
            if( item.getValue().equals(perAppvpn.getVpnSubType()) || item.getValue().equals(perAppvpn.getVpnType()) )
            {
                vpnConnectionType = item.getLabel();
                break;
            }
        }

        if( vpnConnectionType.isEmpty())
            vpnConnectionType = perAppvpn.getVpnSubType();

        // The remote address is chosen the same way: the VPN address if present, otherwise the
        // IPSec address.
        perAppvpn.setDetails( vpnConnectionType
                + ", "
                + (perAppvpn.getVpnRemoteAddress() != null ? perAppvpn.getVpnRemoteAddress() : perAppvpn.getIpSecRemoteAddress()) );
    }

    /**
     * set the name and a description and details for the given single sign-on payload
     *
     * @param singleSignOn single sign-on payload to set a description for
     */
    public static void setDescriptionForSingleSignOnConfig( MacOsSingleSignOn singleSignOn )
    {
        // The name becomes the description, and the principal name becomes the details.
        singleSignOn.setConfigName(Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_singleSignOn" ) );
        singleSignOn.setDescription( singleSignOn.getName() );
        singleSignOn.setDetails( singleSignOn.getPrincipalName() );
    }

    /**
     * "0": apps chosen from the list, "1": a custom app identifier
     */
    public static List<SelectItem> getSelectableSingleSignOnTypes()
    {
        // The values are the strings "0" and "1", not numbers.
        List<SelectItem> selectableSingleSignOnTypes = new ArrayList<>();
        selectableSingleSignOnTypes.add( new SelectItem( "0", Utilities.getLocalizedMessage( "config_android_editConfiguration_appProtection_selectAppsFromList" ) ) );
        selectableSingleSignOnTypes.add( new SelectItem( "1", Utilities.getLocalizedMessage( "config_android_editConfiguration_appProtection_selectCustomApp" ) ) );
        return selectableSingleSignOnTypes;
    }

    /**
     * set tte name and a description and details for the given webclip
     *
     * @param webclip webclip to set a description for
     */
    public static void setDescriptionForWebclipConfig( MacOsWebclip webclip )
    {
        // The web clip label becomes the description, and its URL becomes the details.
        webclip.setConfigName(Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_webclip_caption" ) );
        webclip.setDescription( webclip.getLabel());
        webclip.setDetails( webclip.getUrl());
    }

    /**
     * set the clientCertificate name as details for displaying it in the list of selected profile items and set the name for
     * the client certificate
     * The selected profile items are displayed upwards after clicking the save button.
     *
     * @param clientCertificate clientCertificate to set a name for
     */
    public static void setDescriptionForClientCertificateConfig( MacOsPkcs12Certificate clientCertificate )
    {
        // Like root certificates, client certificates show only the file name, in the details.
        clientCertificate.setConfigName(Utilities.getLocalizedMessage( "general_clientCertificate" ) );
        clientCertificate.setDescription( "" );
        clientCertificate.setDetails( clientCertificate.getPayloadCertificateFileName() );
    }

    /**
     * set tte name and a description and details for the given globalProxy config
     *
     * @param tmpPGP globalProxyConfig to set a description for
     */
    public static void setDescriptionForGlobalProxyConfig(MacOsPolicyGlobalProxy tmpPGP)
    {
        // The description is cleared, and all information goes into the details.
        tmpPGP.setConfigName(Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_globalProxy" ) );
        tmpPGP.setDescription( "" );

        boolean showProxyManually = false;
        boolean showProxyAutomatic = false;

        // Only an exact manual match selects the manual summary; every other value, including
        // "None", is summarised as automatic. getProxyType() must not be null because equals is
        // called on it.
        if( tmpPGP.getProxyType().equals(MacOsPolicyUtils.PROXY_TYPE_MANUAL))
            showProxyManually = true;
        else
            showProxyAutomatic = true;

        // The server part is added only when a server is set, and the PAC URL part only when a URL
        // is set. Example: manual with server S and port 8080 gives "<manually>, <server and port>
        // S : 8080", and automatic without a PAC URL gives "<automatic>" alone.
        tmpPGP.setDetails ( (showProxyManually ? Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_wifi_manually" ) : "")
                + (showProxyManually && tmpPGP.getServer() != null ? ", " : "")
                + (showProxyManually && tmpPGP.getServer() != null ? Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_wifi_serverAndPort" ) + " "
                + tmpPGP.getServer() + " : " + tmpPGP.getServerPort() : "")
                + (showProxyAutomatic ? Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_wifi_automatic" ) : "")
                + (showProxyAutomatic && tmpPGP.getPacUrl() != null ? ", " : "")
                + (showProxyAutomatic && tmpPGP.getPacUrl() != null ? Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_wifi_proxyServerUrl" ) + " "
                + tmpPGP.getPacUrl() : "") );

    }

    /**
     * set a description and the details of the given calDAV config
     *
     * @param calDAV calDAV config to set a description for
     */
    public static void setDescriptionForCalDAV(MacOsCalDAV calDAV)
    {
        // The account description becomes the description, and the host name becomes the details.
        calDAV.setConfigName(Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_calDAV" ) );
        calDAV.setDescription(calDAV.getAccountDescription());
        calDAV.setDetails(calDAV.getHostName());
    }

    /**
     * set a description and the details of the given cardDAV config
     *
     * @param cardDAV cardDAV config to set a description for
     */
    public static void setDescriptionForCardDAV(MacOsCardDAV cardDAV)
    {
        // CardDAV uses the same layout as CalDAV: the account description as the description and
        // the host name as the details.
        cardDAV.setConfigName(Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_cardDAV" ) );
        cardDAV.setDescription(cardDAV.getAccountDescription());
        cardDAV.setDetails(cardDAV.getHostName());
    }

    /**
     * set a description and the details of the given imap config
     *
     * @param imap imap config to set a description for
     */
    public static void setDescriptionForIMAP(MacOsIMAP imap)
    {
        // The account description becomes the description, and the address becomes the details.
        imap.setConfigName(Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_imap" ) );
        imap.setDescription(imap.getAccountDescription());
        imap.setDetails(imap.getAddress());
    }

    public static void setDescriptionForGoogleAccount(MacOsGoogleAccount googleAccount)
    {
        googleAccount.setConfigName(Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_google_account" ) );
        // A missing account description becomes an empty string instead of null; the email address
        // becomes the description.
        googleAccount.setDetails(googleAccount.getAccountDescription() != null ? googleAccount.getAccountDescription() : "");
        googleAccount.setDescription(googleAccount.getEmailAddress());
    }


    /**
     * set a description and the details of the given directoryService config
     *
     * @param directoryService directoryService config to set a description for
     */
    public static void setDescriptionForDirectoryService(MacOsDirectoryService directoryService)
    {
        // The host name becomes the description, and the organizational unit becomes the details.
        directoryService.setConfigName(Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_directoryService" ) );
        directoryService.setDescription(directoryService.getHostName());
        directoryService.setDetails(directoryService.getAdOrganizationalUnit());
    }

    /**
     * set a configName of the given system policy control item
     *
     * @param systemPolicyControl systemPolicyControl config to set a description for
     */
    public static void setDescriptionForSystemPolicyControl(MacOsSystemPolicyControl systemPolicyControl)
    {
        // Only the name is set; the description and details are left as they were.
        systemPolicyControl.setConfigName(Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_systemPolicyControl" ) );
    }

    /**
     * set a configName of the given managed domains config item
     *
     * @param managedDomains managedDomains config to set a description for
     */
    public static void setDescriptionForManagedDomains(MacOsManagedDomains managedDomains)
    {
        // Only the name is set; the description and details are left as they were.
        managedDomains.setConfigName(Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_managedDomains" ) );
    }

    /**
     * set the name and a description and details for the given scep config
     *
     * @param scep scep config to set a description for
     */
    public static void setDescriptionForScepConfig( MacOsScep scep )
    {
        // The SCEP name becomes the description, and its URL becomes the details.
        scep.setConfigName(Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_scep" ) );
        scep.setDescription( scep.getName() );
        scep.setDetails( scep.getUrl() );
    }

    /**
     * set tte name and a description and details for the given webcontentfilter
     *
     * @param webcontentFilter webcontentFilter to set a description for
     */
    public static void setDescriptionForWebContentFilterConfig( MacOsWebContentFilter webcontentFilter )
    {
        webcontentFilter.setConfigName(Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_webContentFilter" ) );
        String description = webcontentFilter.getUserDefinedName();
        // Content filters always get empty details; only the user-defined name is shown, as the
        // description.
        String details = "";
        webcontentFilter.setDescription( description );
        webcontentFilter.setDetails( details );
    }


    /**
     * set tte name, description and details for the given LDAP config
     *
     * @param ldap LDAP config to set a description for
     */
    public static void setDescriptionForLdap( MacOsLdap ldap )
    {
        ldap.setConfigName(Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_ldap" ) );
        // A missing account description becomes an empty string, and the host name becomes the
        // description.
        ldap.setDetails(ldap.getAccountDescription() != null ? ldap.getAccountDescription() : "");
        ldap.setDescription(ldap.getAccountHostName());
    }

    public static void setDescriptionForAirPrint(MacOsAirPrint airPrint)
    {
        airPrint.setConfigName(Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_airPrint" ) );
        airPrint.setDescription("");
        // The number of AirPrint entries is passed as a message parameter, so the entry list must
        // be non-null. For example, 2 entries give the details text formatted with "2".
        String details = Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_airPrint_details", new String[]{String.valueOf( airPrint.getAirPrintEntries().size() )});
        airPrint.setDetails(details);
    }

    public static void setDescriptionForFirewall(MacOsFirewall firewall)
    {
        firewall.setConfigName(Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_firewall" ) );
        firewall.setDescription("");
        // The two sub-items appear only when the firewall is enabled, each with its own ", "
        // prefix. Example: enabled with stealth mode gives "<enabled>, <stealth>"; a disabled
        // firewall gives an empty string.
        firewall.setDetails((firewall.getEnableFirewall() ? Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_firewall_details_enableFirewall" ) : "") +
                (firewall.getEnableFirewall() && firewall.getBlockAllIncoming() ? ", " + Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_firewall_details_blockAllIncoming" ) : "") +
                (firewall.getEnableFirewall() && firewall.getEnableStealthMode() ? ", " + Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_firewall_details_enableStealthMode" ) : "")
                );
    }

    public static void setDescriptionForKernelExtensionPolicy(MacOsKernelExtensionPolicy kernelPolicy)
    {
        // A null identifier array leaves the count at 0 and the flag false.
        int numberOfAllowedTeams = 0;
        boolean dalvavioTeamIdentifierAllowed = false;
        if( kernelPolicy.getAllowedTeamIdentifiers() != null )
        {
            numberOfAllowedTeams = kernelPolicy.getAllowedTeamIdentifiers().length;
            // the Dalvavio team identifier is reported separately and not counted
            if (Arrays.asList(kernelPolicy.getAllowedTeamIdentifiers()).contains("2H5GFH3774")) {
                dalvavioTeamIdentifierAllowed = true;
                // The fixed identifier is taken out of the count once. For example, three
                // identifiers that include it give a count of 2 and set the flag.
                numberOfAllowedTeams--;
            }
        }

        kernelPolicy.setConfigName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_kernelExtensionPolicy" ) );
        kernelPolicy.setDescription("");
        // The details always start with the allow-overrides or deny-overrides text and always end
        // with the count message. The fixed-identifier note is inserted between them only when
        // that identifier is present.
        kernelPolicy.setDetails( (kernelPolicy.getAllowUserOverrides() ? Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_kernelExtensionPolicy_details_allowUserOverrides") :
                        Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_kernelExtensionPolicy_details_denyUserOverrides"))
                + (dalvavioTeamIdentifierAllowed ? ", " + Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_kernelExtensionPolicy_details_allowDalvavioTeamIdentifier") : "")
                + ", " +
                Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_kernelExtensionPolicy_details_allowedTeamIdentifiers", new String[]{String.valueOf(numberOfAllowedTeams)})
        );
    }

    public static void setDescriptionForPrivacyPreferencesPolicyControl(MacOsPrivacyPreferencesPolicyControl macOsPrivacyPreferencesPolicyControl)
    {
        boolean dalvavioAntiVirusSettingsEnabled = false;
        // A PrivacyPreferencesPolicyControlPayload is built around this control, with its other
        // two arguments null, only to ask for its antivirus-settings check; the details then
        // report whether that check is enabled or disabled.
        if (new PrivacyPreferencesPolicyControlPayload(null, macOsPrivacyPreferencesPolicyControl, null).isDalvavioAntiVirusSettingsEnabled())
            dalvavioAntiVirusSettingsEnabled = true;

        macOsPrivacyPreferencesPolicyControl.setConfigName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_privacyPreferencesPolicyControlPayload" ) );
        macOsPrivacyPreferencesPolicyControl.setDescription( "");
        macOsPrivacyPreferencesPolicyControl.setDetails(
                (dalvavioAntiVirusSettingsEnabled ? Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_privacyPreferencesPolicyControl_details_allowDalvavioAntiVirusSettingsEnabled") :
                        Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_privacyPreferencesPolicyControl_details_allowDalvavioAntiVirusSettingsDisabled")));
    }

    public static void setDescriptionForAppStore(MacOsAppStore appStore)
    {
        // App store payloads show only their name; the description and details are both empty.
        appStore.setConfigName(Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_appStore" ) );
        appStore.setDescription("");
        appStore.setDetails("");
    }

    /**
     * get the list of selectable LDAP search scopes
     *
     * @return list of selectable LDAP search scopes
     */
    public static List<SelectItem> getSelectableLdapSearchScopes()
    {
        // Scopes are listed from narrowest to widest: base, one level, subtree.
        List<SelectItem>selectables = new ArrayList<>();
        selectables.add(new SelectItem(LDAP_SEARCH_SETTING_SCOPE_BASE,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_ldap_searchSettings_scope_base")));
        selectables.add(new SelectItem(LDAP_SEARCH_SETTING_SCOPE_ONE_LEVEL,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_ldap_searchSettings_scope_oneLevel")));
        selectables.add(new SelectItem(LDAP_SEARCH_SETTING_SCOPE_SUBTREE,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_ldap_searchSettings_scope_subtree")));
        return selectables;
    }
}
