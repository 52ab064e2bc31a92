/*
 * Models an iOS configuration profile as a property list. It parses plist bytes into typed payload
 * objects, keeps them in one field per kind, and writes them back out as an XML plist. fromPlist
 * parses the bytes and requires the root PayloadType to be Configuration. It then hands the root
 * dictionary to the inherited fromDict. initFromDict sorts each nested dictionary into a field by
 * its PayloadType string: single-valued kinds keep the last entry seen, and list kinds collect
 * every entry. The payload setters and add/remove methods rebuild the flat payloads list through
 * loadPayloads, and toDict copies this profile's organization onto most children before
 * serializing them under PayloadContent.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSSet;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;

/**
 * This class represents an ios mobile config file
 */
public class MobileConfig extends Payload {
    /**
     * Records unsupported payload types and a root that is not a dictionary; neither one stops
     * parsing or throws.
     */
    private static final Logger LOGGER = Logger.getLogger(MobileConfig.class);

    /**
     * Root PayloadType that the constructor sets and fromPlist requires; any other root type makes
     * fromPlist throw a ParseException.
     */
    public static final String PAYLOAD_TYPE = "Configuration";

    private ProfileGlobalProxy profileGlobalProxy;

    private PasswordPolicy passwordPolicy;

    private Restrictions restrictions;

    private Mdm mdm;

    private Apn apn;

    private Scep scep;

    private AppLock appLock;

    private List<Wifi> wifis;

    private List<EasAccount> easAccounts;

    private List<Webclip> webclips;

    private List<Vpn> vpns;

    private List<RootCertificate> rootCertificates;

    private List<Pkcs12Certificate> pkcs12Certificates;

    private List<WebContentFilter> webContentFilters;

    private List<SingleSignOn> singleSignOns;

    private List<PerAppVpn> perAppVpns;

    private ExtendedConfiguration extendedConfiguration;

    private ManagedDomains managedDomains;

    private Cellular cellular;

    private List<CalDAV> calDAVs;

    private List<CardDAV> cardDAVs;

    private List<IMAP> imaps;

    private NetworkUsageRules networkUsageRules;

    private Wallpaper wallpaper;

    /**
     * Second SCEP slot. initFromDict fills it instead of scep when the payload's display name
     * contains Duo, and toDict and loadPayloads emit it apart from scep, so a profile can carry
     * both.
     */
    private Scep duoScep;

    private List<GoogleAccount> googleAccounts;

    private AirPrint airPrint;


    /**
     * Flat view derived from every non-null single payload field and every list entry, rebuilt
     * from scratch by loadPayloads. Direct edits to it are lost at the next rebuild, and entries
     * added straight to a list returned by a getter show up here only after loadPayloads runs
     * again.
     */
    private List<Payload> payloads;

    /**
     * Gives each new profile its own identity. The random UUID is uppercased, and the identifier
     * is the same text with dots in place of hyphens, e.g. 0A1B2C3D-4E5F-6A7B-8C9D-0E1F2A3B4C5D
     * becomes 0A1B2C3D.4E5F.6A7B.8C9D.0E1F2A3B4C5D. fromPlist starts from such an instance too.
     */
    public MobileConfig() {
        super();
        this.setPayloadType(PAYLOAD_TYPE);

        String uuid = UUID.randomUUID().toString().toUpperCase();
        this.setPayloadUUID(uuid);

        this.setPayloadIdentifier(uuid.replaceAll("-", "."));

        // Starts as an empty list, so getPayloads does not return null on a fresh instance unless
        // setPayloads later stores null.
        payloads = new ArrayList<>();
    }

    /**
     * create mobile config object with data from plist
     *
     * @param data
     *         byte array
     * @return the parsed mobile config
     * @throws com.dalvavio.mobilecontrol.server.commons.exception.ParseException
     *          parse exception
     */
    public static MobileConfig fromPlist(byte[] data) throws ParseException {
        // Created before parsing, so a root that is not a dictionary still yields an instance: it
        // has the constructor's type and random identity and no payloads.
        MobileConfig ret = new MobileConfig();

        NSObject content;

        // A parser failure of any exception type is wrapped in ParseException with the cause kept,
        // so callers have only one checked type to handle.
        try {
            content = PropertyListParser.parse(data);
        } catch (Exception e) {
            throw new ParseException("could not parse mobile config", e);
        }

        if (content instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) content;

            // The root type is read before anything else, so a plist for another profile kind is
            // rejected before any payload objects are built.
            ret.setPayloadType((NSString) dict.objectForKey("PayloadType"));

            // Any root type other than Configuration ends the parse here with a ParseException;
            // only a matching profile reaches fromDict.
            if (!ret.getPayloadType().equals(PAYLOAD_TYPE)) {
                throw new ParseException("not a config profile");
            } else {
                ret.fromDict(dict);
            }
        } else {
            // A root that is an array or a scalar is only logged. The caller still gets the
            // constructor-initialized profile, so an unusable input can only be spotted
            // afterwards, for example with isEmpty.
            LOGGER.error("no dictionary on root level");
        }
        return ret;
    }

    /**
     * gets a plist strings reprensation of this object
     *
     * @return xml string
     */
    public String toPlist() {
        // Goes through toDict, so producing the XML also overwrites the organization of most child
        // payloads with this profile's value as a side effect.
        NSDictionary dict = this.toDict();
        return dict.toXMLPropertyList();
    }

    @Override
    protected String getSupportedPayloadType() {
        // Same constant that fromPlist compares the root PayloadType against.
        return PAYLOAD_TYPE;
    }

    /**
     * init this instance with data from dict
     *
     * @param dict
     *         parameter dict
     */
    @Override
    protected void initFromDict(NSDictionary dict) {

        // Scans every root key, not only PayloadContent: any value that is an array is treated as
        // a list of payload dictionaries, and values that are not arrays are passed over here.
        String[] dictKeys = dict.allKeys();

        // for every payload in config build up an object from the payload dict
        // and add it to this object
        for (String dictKey : dictKeys) {
            NSObject obj = dict.objectForKey(dictKey);

            if (obj instanceof NSArray) {
                NSArray array = (NSArray) obj;
                NSObject[] arrayContent = array.getArray();

                // Array elements that are not dictionaries are skipped without a log entry.
                for (NSObject nsObject : arrayContent) {
                    if (nsObject instanceof NSDictionary) {
                        NSDictionary contentDict = (NSDictionary) nsObject;

                        // The PayloadType string chooses the target. Each branch builds a fresh
                        // object, loads it from this sub-dictionary, stores it, and then continue
                        // skips the remaining comparisons.
                        NSString dictType = (NSString) contentDict.objectForKey("PayloadType");

                        // Single-valued kinds go through setters, so a second com.apple.mdm entry
                        // replaces the first instead of joining it. Each setter call also rebuilds
                        // payloads.
                        if (dictType.toString().equals("com.apple.mdm")) {
                            Mdm tmp = new Mdm();
                            tmp.fromDict(contentDict);
                            this.setMdm(tmp);
                            continue;
                        }

                        if (dictType.toString().equals("com.apple.proxy.http.global")) {
                            ProfileGlobalProxy tmp = new ProfileGlobalProxy();
                            tmp.fromDict(contentDict);
                            this.setProfileGlobalProxy(tmp);
                            continue;
                        }

                        if (dictType.toString().equals("com.apple.mobiledevice.passwordpolicy")) {
                            PasswordPolicy tmp = new PasswordPolicy();
                            tmp.fromDict(contentDict);
                            this.setPasswordPolicy(tmp);
                            continue;
                        }

                        if (dictType.toString().equals("com.apple.applicationaccess")) {
                            Restrictions tmp = new Restrictions();
                            tmp.fromDict(contentDict);
                            this.setRestrictions(tmp);
                            continue;
                        }

                        if (dictType.toString().equals("com.apple.apn.managed")) {
                            Apn tmp = new Apn();
                            tmp.fromDict(contentDict);
                            this.setApn(tmp);
                            continue;
                        }

                        // SCEP entries are split by display name. A name containing Duo, e.g. Duo
                        // Device Certificate, goes to duoScep; any other name, or no name at all,
                        // goes to scep. String.contains is case-sensitive, so a name such as duo
                        // cert lands in scep.
                        if (dictType.toString().equals("com.apple.security.scep")) {
                            NSString displayName = (NSString) contentDict
                                    .objectForKey("PayloadDisplayName");

                            Scep tmp = new Scep();
                            tmp.fromDict(contentDict);

                            if (displayName != null && displayName.toString().contains("Duo")) {
                                this.setDuoScep(tmp);
                            } else {
                                this.setScep(tmp);
                            }
                            continue;
                        }

                        // List kinds go through add methods, so two Wi-Fi entries give a
                        // two-element wifis list in the order they appear in the array.
                        if (dictType.toString().equals("com.apple.wifi.managed")) {
                            Wifi tmp = new Wifi();
                            tmp.fromDict(contentDict);
                            this.addWifi(tmp);
                            continue;
                        }

                        if (dictType.toString().equals("com.apple.eas.account")) {
                            EasAccount tmp = new EasAccount();
                            tmp.fromDict(contentDict);
                            this.addEasAccount(tmp);
                            continue;
                        }

                        if (dictType.toString().equals("com.apple.security.root")) {
                            RootCertificate tmp = new RootCertificate();
                            tmp.fromDict(contentDict);
                            this.addRootCertificate(tmp);
                            continue;
                        }

                        if (dictType.toString().equals("com.apple.security.pkcs12")) {
                            Pkcs12Certificate tmp = new Pkcs12Certificate();
                            tmp.fromDict(contentDict);
                            this.addPkcs12Certificate(tmp);
                            continue;
                        }

                        if (dictType.toString().equals("com.apple.vpn.managed")) {
                            Vpn tmp = new Vpn();
                            tmp.fromDict(contentDict);
                            this.addVpn(tmp);
                            continue;
                        }

                        if (dictType.toString().equals("com.apple.webClip.managed")) {
                            Webclip tmp = new Webclip();
                            tmp.fromDict(contentDict);
                            this.addWebclip(tmp);
                            continue;
                        }

                        if (dictType.toString().equals("com.apple.webcontent-filter")) {
                            WebContentFilter tmp = new WebContentFilter();
                            tmp.fromDict(contentDict);
                            this.addWebContentFilter(tmp);
                            continue;
                        }

                        if (dictType.toString().equals("com.apple.sso")) {
                            SingleSignOn tmp = new SingleSignOn();
                            tmp.fromDict(contentDict);
                            this.addSingleSignOn(tmp);
                            continue;
                        }

                        // AppLock is single-valued: a later app lock entry replaces an earlier
                        // one.
                        if (dictType.toString().equals("com.apple.app.lock")) {
                            AppLock tmp = new AppLock();
                            tmp.fromDict(contentDict);
                            this.setAppLock(tmp);
                            continue;
                        }

                        if (dictType.toString().equals("com.apple.vpn.managed.applayer")) {
                            PerAppVpn tmp = new PerAppVpn();
                            tmp.fromDict(contentDict);
                            this.addPerAppVpn(tmp);
                            continue;
                        }

                        // Stored through a setter like the Apple single-valued kinds, so only the
                        // last entry of this type survives.
                        if (dictType.toString().equals("com.dalvavio.extendedconfig")) {
                            ExtendedConfiguration tmp = new ExtendedConfiguration();
                            tmp.fromDict(contentDict);
                            this.setExtendedConfiguration(tmp);
                            continue;
                        }

                        if (dictType.toString().equals("com.apple.domains")) {
                            ManagedDomains tmp = new ManagedDomains();
                            tmp.fromDict(contentDict);
                            this.setManagedDomains(tmp);
                            continue;
                        }

                        if (dictType.toString().equals("com.apple.cellular")) {
                            Cellular tmp = new Cellular();
                            tmp.fromDict(contentDict);
                            this.setCellular(tmp);
                            continue;
                        }

                        if (dictType.toString().equals("com.apple.caldav.account")) {
                            CalDAV tmp = new CalDAV();
                            tmp.fromDict(contentDict);
                            this.addCalDAV(tmp);
                            continue;
                        }

                        if (dictType.toString().equals("com.apple.carddav.account")) {
                            CardDAV tmp = new CardDAV();
                            tmp.fromDict(contentDict);
                            this.addCardDAV(tmp);
                            continue;
                        }

                        if (dictType.toString().equals("com.apple.mail.managed")) {
                            IMAP tmp = new IMAP();
                            tmp.fromDict(contentDict);
                            this.addIMAP(tmp);
                            continue;
                        }
                        // Network usage rules are single-valued and replace any earlier entry of
                        // the same type.
                        if (dictType.toString().equals("com.apple.networkusagerules")) {
                            NetworkUsageRules tmp = new NetworkUsageRules();
                            tmp.fromDict(contentDict);
                            this.setNetworkUsageRules(tmp);
                            continue;
                        }

                        if (dictType.toString().equals("com.apple.wallpaper.managed")) {
                            Wallpaper tmp = new Wallpaper();
                            tmp.fromDict(contentDict);
                            this.setWallpaper(tmp);
                            continue;
                        }

                        if (dictType.toString().equals("com.apple.google-oauth")) {
                            GoogleAccount tmp = new GoogleAccount();
                            tmp.fromDict(contentDict);
                            this.addGoogleAccount(tmp);
                            continue;
                        }

                        if (dictType.toString().equals("com.apple.airprint")) {
                            AirPrint tmp = new AirPrint();
                            tmp.fromDict(contentDict);
                            this.setAirPrint(tmp);
                            continue;
                        }else {
                            LOGGER.error("payload type \"" + dictType + "\" is unsupported");
                        }

                    }
                }
            }
        }

        // Rebuilds payloads once more after the scan. This also covers input with no recognized
        // entries, where no setter or add method ran.
        this.loadPayloads();
    }

    @Override
    protected NSDictionary toDict() {
        // Builds the output dictionary. Each non-null single payload and every list entry is
        // converted with its own toDict and collected in one NSSet, which is stored under
        // PayloadContent.
        NSDictionary dict = new NSDictionary();

        NSSet array = new NSSet();

        // setPayloadOrganization changes the child object itself, so the copied value stays on it
        // after this method returns. Null fields are skipped, so an unset kind adds nothing.
        if (mdm != null) {
            // payload organization from parent overrides that of child
            mdm.setPayloadOrganization(this.getPayloadOrganization());

            array.addObject(mdm.toDict());
        }
        if (profileGlobalProxy != null) {
            // payload organization from parent overrides that of child
            profileGlobalProxy.setPayloadOrganization(this.getPayloadOrganization());

            array.addObject(profileGlobalProxy.toDict());
        }
        if (passwordPolicy != null) {
            // payload organization from parent overrides that of child
            passwordPolicy.setPayloadOrganization(this.getPayloadOrganization());

            array.addObject(passwordPolicy.toDict());
        }
        if (restrictions != null) {
            // payload organization from parent overrides that of child
            restrictions.setPayloadOrganization(this.getPayloadOrganization());

            array.addObject(restrictions.toDict());
        }
        if (apn != null) {
            // payload organization from parent overrides that of child
            apn.setPayloadOrganization(this.getPayloadOrganization());

            array.addObject(apn.toDict());
        }
        if (scep != null) {
            // payload organization from parent overrides that of child
            scep.setPayloadOrganization(this.getPayloadOrganization());

            array.addObject(scep.toDict());
        }
        if (appLock != null) {
            // payload organization from parent overrides that of child
            appLock.setPayloadOrganization(this.getPayloadOrganization());

            array.addObject(appLock.toDict());
        }
        if (networkUsageRules != null) {
            // Same organization copy as the blocks above; it likewise stays on the child.
            networkUsageRules.setPayloadOrganization(this.getPayloadOrganization());

            array.addObject(networkUsageRules.toDict());
        }

        // A list that is still null is skipped, and a list left empty by a getter adds nothing;
        // each element is converted on its own.
        if (wifis != null) {
            for (Wifi wifi : wifis) {
                // payload organization from parent overrides that of child
                wifi.setPayloadOrganization(this.getPayloadOrganization());

                array.addObject(wifi.toDict());
            }
        }
        if (rootCertificates != null) {
            for (RootCertificate rootCertificate : rootCertificates) {
                // payload organization from parent overrides that of child
                rootCertificate.setPayloadOrganization(this.getPayloadOrganization());

                array.addObject(rootCertificate.toDict());
            }
        }
        if (pkcs12Certificates != null) {
            for (Pkcs12Certificate pkcs12Certificate : pkcs12Certificates) {
                // payload organization from parent overrides that of child
                pkcs12Certificate.setPayloadOrganization(this.getPayloadOrganization());

                array.addObject(pkcs12Certificate.toDict());
            }
        }

        if (easAccounts != null) {
            for (EasAccount easAccount : easAccounts) {
                // payload organization from parent overrides that of child
                easAccount.setPayloadOrganization(this.getPayloadOrganization());

                array.addObject(easAccount.toDict());
            }
        }

        if (vpns != null) {
            for (Vpn vpn : vpns) {
                // payload organization from parent overrides that of child
                vpn.setPayloadOrganization(this.getPayloadOrganization());

                array.addObject(vpn.toDict());
            }
        }

        if (webclips != null) {
            for (Webclip webclip : webclips) {
                // payload organization from parent overrides that of child
                webclip.setPayloadOrganization(this.getPayloadOrganization());

                array.addObject(webclip.toDict());
            }
        }

        if (webContentFilters != null) {
            for (WebContentFilter webContentFilter : webContentFilters) {
                webContentFilter.setPayloadOrganization(this.getPayloadOrganization());

                array.addObject(webContentFilter.toDict());
            }
        }

        if (singleSignOns != null) {
            for (SingleSignOn sso : singleSignOns) {
                sso.setPayloadOrganization(this.getPayloadOrganization());

                array.addObject(sso.toDict());
            }
        }

        if (perAppVpns != null) {
            for (PerAppVpn perAppVpn : perAppVpns) {
                perAppVpn.setPayloadOrganization((this.getPayloadOrganization()));

                array.addObject(perAppVpn.toDict());
            }
        }

        // These three kinds are added as they are: unlike the other payloads, their organization
        // is not copied from this profile.
        if (extendedConfiguration != null) {
            array.addObject(extendedConfiguration.toDict());
        }

        if (managedDomains != null) {
            array.addObject(managedDomains.toDict());
        }

        if (cellular != null) {
            array.addObject(cellular.toDict());
        }

        if (calDAVs != null) {
            for (CalDAV calDAV : calDAVs) {
                calDAV.setPayloadOrganization(this.getPayloadOrganization());
                array.addObject(calDAV.toDict());
            }
        }

        if (cardDAVs != null) {
            for (CardDAV cardDAV : cardDAVs) {
                cardDAV.setPayloadOrganization(this.getPayloadOrganization());
                array.addObject(cardDAV.toDict());
            }
        }

        if (imaps != null) {
            for (IMAP imap : imaps) {
                imap.setPayloadOrganization(this.getPayloadOrganization());
                array.addObject(imap.toDict());
            }
        }

        if (wallpaper != null) {
            wallpaper.setPayloadOrganization(this.getPayloadOrganization());
            array.addObject(wallpaper.toDict());
        }

        // Emitted separately from scep, so a profile holding both SCEP slots writes two SCEP
        // dictionaries.
        if (duoScep != null) {
            // payload organization from parent overrides that of child
            duoScep.setPayloadOrganization(this.getPayloadOrganization());

            array.addObject(duoScep.toDict());
        }

        if (googleAccounts != null) {
            for (GoogleAccount googleAccount : googleAccounts) {
                // payload organization from parent overrides that of child
                googleAccount.setPayloadOrganization(this.getPayloadOrganization());

                array.addObject(googleAccount.toDict());
            }
        }
        if (airPrint != null) {
            airPrint.setPayloadOrganization(this.getPayloadOrganization());
            array.addObject(airPrint.toDict());
        }
        // Stored even when the set is empty, so a profile with no payloads still has a
        // PayloadContent key.
        dict.put("PayloadContent", array);



        // appendBasicPropsToDict writes into the same dictionary, so its keys sit beside
        // PayloadContent.
        this.appendBasicPropsToDict(dict);

        return dict;
    }

    /**
     * Checks if the Profile is empty, this means, it contains no payload.
     *
     * @return false if profile contains at least one payload
     */
    public boolean isEmpty() {
        // Starts true and is ANDed with one check per payload field. The non-short-circuit &=
        // evaluates every check, and one non-null single payload or one non-empty list makes the
        // result false. The fields are read directly, not payloads, so a stale or replaced
        // payloads list does not change the answer.
        boolean empty = true;

        empty &= this.mdm == null;
        empty &= this.profileGlobalProxy == null;
        empty &= this.passwordPolicy == null;
        empty &= this.restrictions == null;
        empty &= this.apn == null;
        empty &= this.scep == null;
        empty &= this.appLock == null;
        empty &= this.extendedConfiguration == null;
        empty &= this.managedDomains == null;
        empty &= this.cellular == null;
        empty &= this.networkUsageRules == null;
        // CollectionUtils.isEmpty is true for both null and empty lists, so lists created empty by
        // getters still count as empty. For example, wifis holding one entry with all else null
        // gives false.
        empty &= CollectionUtils.isEmpty(this.wifis);
        empty &= CollectionUtils.isEmpty(this.easAccounts);
        empty &= CollectionUtils.isEmpty(this.webclips);
        empty &= CollectionUtils.isEmpty(this.vpns);
        empty &= CollectionUtils.isEmpty(this.rootCertificates);
        empty &= CollectionUtils.isEmpty(this.pkcs12Certificates);
        empty &= CollectionUtils.isEmpty(this.webContentFilters);
        empty &= CollectionUtils.isEmpty(this.singleSignOns);
        empty &= CollectionUtils.isEmpty(this.perAppVpns);
        empty &= CollectionUtils.isEmpty(this.calDAVs);
        empty &= CollectionUtils.isEmpty(this.cardDAVs);
        empty &= CollectionUtils.isEmpty(this.imaps);
        empty &= CollectionUtils.isEmpty(this.googleAccounts);
        empty &= this.wallpaper == null;
        empty &= this.duoScep == null;
        empty &= this.airPrint == null;

        return empty;
    }

    public void loadPayloads() {
        // A new list replaces the old one on every call, so references obtained earlier from
        // getPayloads stop following changes, and anything stored through setPayloads is
        // discarded. Single payloads come first, then list entries in field order, then wallpaper,
        // duoScep, Google accounts and AirPrint.
        payloads = new ArrayList<>();

        if (mdm != null) {
            payloads.add(mdm);
        }
        if (profileGlobalProxy != null) {
            payloads.add(profileGlobalProxy);
        }
        if (passwordPolicy != null) {
            payloads.add(passwordPolicy);
        }
        if (restrictions != null) {
            payloads.add(restrictions);
        }
        if (apn != null) {
            payloads.add(apn);
        }
        if (scep != null) {
            payloads.add(scep);
        }
        if (appLock != null) {
            payloads.add(appLock);
        }
        if (extendedConfiguration != null) {
            payloads.add(extendedConfiguration);
        }
        if (managedDomains != null) {
            payloads.add(managedDomains);
        }
        if (cellular != null) {
            payloads.add(cellular);
        }
        if (networkUsageRules != null) {
            payloads.add(networkUsageRules);
        }

        // Each list entry becomes its own element, so two Wi-Fi entries add two payloads here.
        if (wifis != null) {
            for (Wifi wifi : wifis) {
                payloads.add(wifi);
            }
        }
        if (easAccounts != null) {
            for (EasAccount eas : easAccounts) {
                payloads.add(eas);
            }
        }
        if (webclips != null) {
            for (Webclip webclip : webclips) {
                payloads.add(webclip);
            }
        }
        if (vpns != null) {
            for (Vpn vpn : vpns) {
                payloads.add(vpn);
            }
        }
        if (rootCertificates != null) {
            for (RootCertificate rootCertificate : rootCertificates) {
                payloads.add(rootCertificate);
            }
        }
        if (pkcs12Certificates != null) {
            for (Pkcs12Certificate pkcs12Certificate : pkcs12Certificates) {
                payloads.add(pkcs12Certificate);
            }
        }
        if (webContentFilters != null) {
            for (WebContentFilter webContentFilter : webContentFilters) {
                payloads.add(webContentFilter);
            }
        }
        if (singleSignOns != null) {
            for (SingleSignOn singleSignOn : singleSignOns) {
                payloads.add(singleSignOn);
            }
        }
        if (perAppVpns != null) {
            for (PerAppVpn perAppVpn : perAppVpns) {
                payloads.add(perAppVpn);
            }
        }
        if (calDAVs != null) {
            for (CalDAV calDAV : calDAVs) {
                payloads.add(calDAV);
            }
        }
        if (cardDAVs != null) {
            for (CardDAV cardDAV : cardDAVs) {
                payloads.add(cardDAV);
            }
        }
        if (imaps != null) {
            for (IMAP imap : imaps) {
                payloads.add(imap);
            }
        }
        if (wallpaper != null) {
            payloads.add(wallpaper);
        }
        if (duoScep != null) {
            payloads.add(duoScep);
        }
        if (googleAccounts != null) {
            for (GoogleAccount googleAccount : googleAccounts) {
                payloads.add(googleAccount);
            }
        }
        if (airPrint != null) {
            payloads.add(airPrint);
        }
    }

    public PasswordPolicy getPasswordPolicy() {
        return this.passwordPolicy;
    }

    /**
     * Storing null removes the password policy from payloads, toDict and isEmpty alike. The
     * rebuild right after the assignment keeps payloads in step with the field.
     */
    public void setPasswordPolicy(PasswordPolicy passwordPolicy) {
        this.passwordPolicy = passwordPolicy;
        this.loadPayloads();
    }

    /**
     * Creates and keeps the list on first access, so callers may add to the returned live list
     * directly. Such edits do not refresh payloads until loadPayloads is called.
     */
    public List<EasAccount> getEasAccounts() {
        if (easAccounts == null) {
            easAccounts = new ArrayList<>();
        }

        return easAccounts;
    }

    /**
     * Appends without a duplicate check, so the same object added twice appears twice in the list
     * and in payloads.
     */
    public void addEasAccount(EasAccount easAccount) {
        if (easAccounts == null) {
            easAccounts = new ArrayList<>();
        }
        easAccounts.add(easAccount);
        this.loadPayloads();
    }

    /**
     * Removes the first element equal to the argument. If the list was never created it returns
     * early without a rebuild; an element that is absent leaves the list unchanged but still
     * triggers a rebuild.
     */
    public void removeEasAccount(EasAccount easAccount) {
        if (easAccounts == null) {
            return;
        }
        easAccounts.remove(easAccount);
        this.loadPayloads();
    }

    public ProfileGlobalProxy getProfileGlobalProxy() {
        return profileGlobalProxy;
    }

    public void setProfileGlobalProxy(ProfileGlobalProxy profileGlobalProxy) {
        this.profileGlobalProxy = profileGlobalProxy;
        this.loadPayloads();
    }

    /**
     * Same lazy creation as the other list getters; the returned list is the stored one, not a
     * copy.
     */
    public List<RootCertificate> getRootCertificates() {
        if (rootCertificates == null) {
            rootCertificates = new ArrayList<>();
        }

        return rootCertificates;
    }

    public void addRootCertificate(RootCertificate rootCertificate) {
        if (rootCertificates == null) {
            rootCertificates = new ArrayList<>();
        }
        rootCertificates.add(rootCertificate);
        this.loadPayloads();
    }

    public void removeRootCertificate(RootCertificate rootCertificate) {
        if (rootCertificates == null) {
            return;
        }
        rootCertificates.remove(rootCertificate);
        this.loadPayloads();
    }

    public List<Pkcs12Certificate> getPkcs12Certificates() {
        if (pkcs12Certificates == null) {
            pkcs12Certificates = new ArrayList<>();
        }

        return pkcs12Certificates;
    }

    /**
     * Same append-then-rebuild pattern as addEasAccount.
     */
    public void addPkcs12Certificate(Pkcs12Certificate pkcs12Certificate) {
        if (pkcs12Certificates == null) {
            pkcs12Certificates = new ArrayList<>();
        }
        pkcs12Certificates.add(pkcs12Certificate);
        this.loadPayloads();
    }

    public void removePkcs12Certificate(Pkcs12Certificate pkcs12Certificate) {
        if (pkcs12Certificates == null) {
            return;
        }
        pkcs12Certificates.remove(pkcs12Certificate);
        this.loadPayloads();
    }

    public Restrictions getRestrictions() {
        return restrictions;
    }

    /**
     * Like every single-value setter here, null clears the kind and the rebuild drops it from
     * payloads.
     */
    public void setRestrictions(Restrictions restrictions) {
        this.restrictions = restrictions;
        this.loadPayloads();
    }

    public Apn getApn() {
        return apn;
    }

    public void setApn(Apn apn) {
        this.apn = apn;
        this.loadPayloads();
    }

    public Scep getScep() {
        return scep;
    }

    /**
     * Sets only the SCEP slot that is not for Duo; duoScep is left untouched.
     */
    public void setScep(Scep scep) {
        this.scep = scep;
        this.loadPayloads();
    }

    public List<Webclip> getWebclips() {
        if (webclips == null) {
            webclips = new ArrayList<>();
        }
        return webclips;
    }

    /**
     * Each add rebuilds the whole payloads list, so adding n entries one by one rebuilds it n
     * times.
     */
    public void addWebclip(Webclip webclip) {
        if (webclips == null) {
            webclips = new ArrayList<>();
        }
        webclips.add(webclip);
        this.loadPayloads();
    }

    public void removeWebclip(Webclip webclip) {
        if (webclips == null) {
            return;
        }
        webclips.remove(webclip);
        this.loadPayloads();
    }

    public List<Wifi> getWifis() {
        if (wifis == null) {
            wifis = new ArrayList<>();
        }

        return wifis;
    }

    /**
     * Appends to wifis, creating the list first if no getter or earlier add has done so.
     */
    public void addWifi(Wifi wifi) {
        if (wifis == null) {
            wifis = new ArrayList<>();
        }
        wifis.add(wifi);
        this.loadPayloads();
    }

    /**
     * Removal relies on the element's equals; a wifi that equals none of the stored ones leaves
     * the list as it was.
     */
    public void removeWifi(Wifi wifi) {
        if (wifis == null) {
            return;
        }
        wifis.remove(wifi);
        this.loadPayloads();
    }

    public List<Vpn> getVpns() {
        if (vpns == null) {
            vpns = new ArrayList<>();
        }

        return vpns;
    }

    public void addVpn(Vpn vpn) {
        if (vpns == null) {
            vpns = new ArrayList<>();
        }
        vpns.add(vpn);
        this.loadPayloads();
    }

    public void removeVpn(Vpn vpn) {
        if (vpns == null) {
            return;
        }
        vpns.remove(vpn);
        this.loadPayloads();
    }

    public List<WebContentFilter> getWebContentFilters() {
        if (webContentFilters == null) {
            webContentFilters = new ArrayList<>();
        }
        return webContentFilters;
    }

    public void addWebContentFilter(WebContentFilter webContentFilter) {
        if (webContentFilters == null) {
            webContentFilters = new ArrayList<>();
        }
        webContentFilters.add(webContentFilter);
        this.loadPayloads();
    }

    public void removeWebContentFilter(WebContentFilter webContentFilter) {
        if (webContentFilters == null) {
            return;
        }
        webContentFilters.remove(webContentFilter);
        this.loadPayloads();
    }

    /**
     * Gives the same answer as the CollectionUtils check in isEmpty: true for a null or empty
     * list. Unlike the getter, it does not create the list.
     */
    public boolean isWebcontentFilterEmpty() {
        if (webContentFilters == null) {
            return true;
        } else {
            return webContentFilters.isEmpty();
        }
    }

    /**
     * Stores the caller's list itself, so later edits through either reference are shared. Null is
     * accepted, and toDict and isEmpty then treat the filters as absent.
     */
    public void setWebContentFilter(List<WebContentFilter> webContentList) {
        this.webContentFilters = webContentList;
        this.loadPayloads();
    }

    public List<SingleSignOn> getSingleSignOns() {
        if (singleSignOns == null) {
            singleSignOns = new ArrayList<>();
        }
        return singleSignOns;
    }

    public void addSingleSignOn(SingleSignOn sso) {
        if (singleSignOns == null) {
            singleSignOns = new ArrayList<>();
        }
        singleSignOns.add(sso);
        this.loadPayloads();
    }

    public void removeSingleSignOn(SingleSignOn sso) {
        if (singleSignOns == null) {
            return;
        }
        singleSignOns.remove(sso);
        this.loadPayloads();
    }

    public List<PerAppVpn> getPerAppVpns() {
        if (perAppVpns == null) {
            perAppVpns = new ArrayList<>();
        }
        return perAppVpns;
    }

    /**
     * Same append-then-rebuild pattern; pAV is stored as given.
     */
    public void addPerAppVpn(PerAppVpn pAV) {
        if (perAppVpns == null) {
            perAppVpns = new ArrayList<>();
        }
        perAppVpns.add(pAV);
        this.loadPayloads();
    }

    public void removePerAppVpn(PerAppVpn pAV) {
        if (perAppVpns == null) {
            return;
        }
        perAppVpns.remove(pAV);
        this.loadPayloads();
    }

    public AppLock getAppLock() {
        return appLock;
    }

    /**
     * App lock is single-valued; setting a new one replaces any earlier one.
     */
    public void setAppLock(AppLock appLock) {
        this.appLock = appLock;
        this.loadPayloads();
    }

    public ExtendedConfiguration getExtendedConfiguration() {
        return extendedConfiguration;
    }

    /**
     * toDict writes this payload without copying the profile's organization onto it.
     */
    public void setExtendedConfiguration(ExtendedConfiguration extendedConfiguration) {
        this.extendedConfiguration = extendedConfiguration;
        this.loadPayloads();
    }

    public ManagedDomains getManagedDomains() {
        return this.managedDomains;
    }

    /**
     * Like extendedConfiguration, managed domains keep their own organization when serialized.
     */
    public void setManagedDomains(ManagedDomains managedDomains) {
        this.managedDomains = managedDomains;
        this.loadPayloads();
    }

    public Cellular getCellular() {
        return this.cellular;
    }

    /**
     * Cellular is also serialized without the organization copy that most other kinds receive.
     */
    public void setCellular(Cellular cellular) {
        this.cellular = cellular;
        this.loadPayloads();
    }

    public List<CalDAV> getCalDAVs() {
        if (calDAVs == null) {
            calDAVs = new ArrayList<>();
        }

        return calDAVs;
    }

    /**
     * Same append-then-rebuild pattern as the other list kinds.
     */
    public void addCalDAV(CalDAV calDAV) {
        if (calDAVs == null) {
            calDAVs = new ArrayList<>();
        }
        calDAVs.add(calDAV);
        this.loadPayloads();
    }

    public void removeCalDAV(CalDAV calDAV) {
        if (calDAVs == null) {
            return;
        }
        calDAVs.remove(calDAV);
        this.loadPayloads();
    }

    public List<CardDAV> getCardDAVs() {
        if (cardDAVs == null) {
            cardDAVs = new ArrayList<>();
        }

        return cardDAVs;
    }

    public void addCardDAV(CardDAV cardDAV) {
        if (cardDAVs == null) {
            cardDAVs = new ArrayList<>();
        }
        cardDAVs.add(cardDAV);
        this.loadPayloads();
    }

    public void removeCardDAV(CardDAV cardDAV) {
        if (cardDAVs == null) {
            return;
        }
        cardDAVs.remove(cardDAV);
        this.loadPayloads();
    }

    public List<IMAP> getIMAPs() {
        if (imaps == null) {
            imaps = new ArrayList<>();
        }

        return imaps;
    }

    /**
     * initFromDict routes com.apple.mail.managed entries here, so every such entry becomes one
     * IMAP element.
     */
    public void addIMAP(IMAP imap) {
        if (imaps == null) {
            imaps = new ArrayList<>();
        }
        imaps.add(imap);
        this.loadPayloads();
    }

    public void removeIMAP(IMAP imap) {
        if (imaps == null) {
            return;
        }
        imaps.remove(imap);
        this.loadPayloads();
    }

    public Mdm getMdm() {
        return mdm;
    }

    public void setMdm(Mdm mdm) {
        this.mdm = mdm;
        this.loadPayloads();
    }

    /**
     * Returns the live derived list, which loadPayloads replaces on the next change, so a
     * reference held by a caller can go stale.
     */
    public List<Payload> getPayloads() {
        return payloads;
    }

    /**
     * Stores the list without calling loadPayloads and without touching any typed field. toDict
     * and isEmpty ignore it, and the next setter, add or remove overwrites it.
     */
    public void setPayloads(List<Payload> payloads) {
        this.payloads = payloads;
    }

    public NetworkUsageRules getNetworkUsageRules() {
        return this.networkUsageRules;
    }

    public void setNetworkUsageRules(NetworkUsageRules networkUsageRules) {
        this.networkUsageRules = networkUsageRules;
        this.loadPayloads();
    }

    /**
     * Wallpaper is placed after all list kinds in payloads but before duoScep.
     */
    public void setWallpaper(Wallpaper wallpaper) {
        this.wallpaper = wallpaper;
        this.loadPayloads();
    }

    public Wallpaper getWallpaper() {
        return wallpaper;
    }

    public Scep getDuoScep() {
        return duoScep;
    }

    /**
     * Fills the Duo slot directly, without the display-name rule that initFromDict applies.
     */
    public void setDuoScep(Scep duoScep) {
        this.duoScep = duoScep;
        this.loadPayloads();
    }

    public List<GoogleAccount> getGoogleAccounts() {
        if (googleAccounts == null) {
            googleAccounts = new ArrayList<>();
        }

        return googleAccounts;
    }

    /**
     * Google accounts are placed near the end of payloads, after duoScep and before AirPrint.
     */
    public void addGoogleAccount(GoogleAccount googleAccount) {
        if (googleAccounts == null) {
            googleAccounts = new ArrayList<>();
        }
        googleAccounts.add(googleAccount);
        this.loadPayloads();
    }

    public void removeGoogleAccount(GoogleAccount googleAccount) {
        if (googleAccounts == null) {
            return;
        }
        googleAccounts.remove(googleAccount);
        this.loadPayloads();
    }

    public AirPrint getAirPrint() {
        return airPrint;
    }

    /**
     * As with the other single-value setters, null removes AirPrint from payloads and from the
     * output dictionary.
     */
    public void setAirPrint(AirPrint airPrint) {
       this.airPrint = airPrint;
        this.loadPayloads();
    }
}
