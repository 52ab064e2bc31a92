/*
 * Models a macOS directory-service configuration payload and converts it to and from plist
 * dictionaries. initFromDict copies keys from an NSDictionary into NSString and NSNumber fields,
 * and toDict writes them back after the superclass's basic keys. Most values are paired with a
 * boolean ...Flag key that records whether the value is present. Each of the two string lists is
 * held as both an array and a list. toDict rebuilds each array from its list and then points the
 * list back at that array, so the list is the form callers edit. The complete... methods check a
 * typed entry against an HTML sanitizer policy and the current list before offering it, and
 * getClone copies an instance by a toDict/fromDict round trip.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.PerAppVpn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.owasp.html.HtmlChangeListener;
import org.owasp.html.PolicyFactory;
import org.owasp.html.Sanitizers;

public class MacOsDirectoryService extends MacOsPayload {

    /**
     * Returned by getSupportedPayloadType and set by the constructor, so both always agree on the
     * payload type string.
     */
    public static final String PAYLOAD_TYPE = "com.apple.DirectoryService.managed";


    /**
     * Keys read by initFromDict and written by toDict without any companion flag key.
     */
    protected final static String KEY_HOSTNAME = "HostName";
    protected final static String KEY_USERNAME = "UserName";
    protected final static String KEY_PASSWORD = "Password";


    /**
     * Most value keys below have a matching ...Flag key, which toDict writes as a boolean NSNumber
     * that is true when the value is present; mount style has no flag.
     */
    protected final static String KEY_ADORGANIZATIONALUNIT = "ADOrganizationalUnit";
    protected final static String KEY_ADMOUNTSTYLE = "ADMountStyle";
    protected final static String KEY_ADCREATEMOBILEACCOUNTATLOGINFLAG = "ADCreateMobileAccountAtLoginFlag";
    protected final static String KEY_ADCREATEMOBILEACCOUNTATLOGIN = "ADCreateMobileAccountAtLogin";
    protected final static String KEY_ADWARNUSERBEFORECREATINGMAFLAG = "ADWarnUserBeforeCreatingMAFlag";
    protected final static String KEY_ADWARNUSERBEFORECREATINGMA = "ADWarnUserBeforeCreatingMA";
    protected final static String KEY_ADFORCEHOMELOCALFLAG = "ADForceHomeLocalFlag";
    protected final static String KEY_ADFORCEHOMELOCAL = "ADForceHomeLocal";
    protected final static String KEY_ADUSEWINDOWSUNCPATHFLAG = "ADUseWindowsUNCPathFlag";
    protected final static String KEY_ADUSEWINDOWSUNCPATH = "ADUseWindowsUNCPath";
    protected final static String KEY_ADALLOWMULTIDOMAINAUTHFLAG = "ADAllowMultiDomainAuthFlag";
    protected final static String KEY_ADALLOWMULTIDOMAINAUTH = "ADAllowMultiDomainAuth";
    protected final static String KEY_ADDEFAULTUSERSHELLFLAG = "ADDefaultUserShellFlag";
    protected final static String KEY_ADDEFAULTUSERSHELL = "ADDefaultUserShell";
    protected final static String KEY_ADMAPUIDATTRIBUTEFLAG = "ADMapUIDAttributeFlag";
    protected final static String KEY_ADMAPUIDATTRIBUTE = "ADMapUIDAttribute";
    protected final static String KEY_ADMAPGIDATTRIBUTEFLAG = "ADMapGIDAttributeFlag";
    protected final static String KEY_ADMAPGIDATTRIBUTE = "ADMapGIDAttribute";
    protected final static String KEY_ADMAPGGIDATTRIBUTEFLAG = "ADMapGGIDAttributeFlag";
    protected final static String KEY_ADMAPGGIDATTRIBUTE = "ADMapGGIDAttribute";
    protected final static String KEY_ADPREFERREDDCSERVERFLAG = "ADPreferredDCServerFlag";
    protected final static String KEY_ADPREFERREDDCSERVER = "ADPreferredDCServer";
    protected final static String KEY_ADDOMAINADMINGROUPLISTFLAG = "ADDomainAdminGroupListFlag";
    protected final static String KEY_ADDOMAINADMINGROUPLIST = "ADDomainAdminGroupList"; // ->array of string
    protected final static String KEY_ADNAMESPACEFLAG = "ADNamespaceFlag";
    protected final static String KEY_ADNAMESPACE = "ADNamespace";
    protected final static String KEY_ADPACKETSIGNFLAG = "ADPacketSignFlag";
    protected final static String KEY_ADPACKETSIGN = "ADPacketSign";
    protected final static String KEY_ADPACKETENCRYPTFLAG = "ADPacketEncryptFlag";
    protected final static String KEY_ADPACKETENCRYPT = "ADPacketEncrypt";
    protected final static String KEY_ADRESTRICTDDNSFLAG = "ADRestrictDDNSFlag";
    protected final static String KEY_ADRESTRICTDDNS = "ADRestrictDDNS"; // ->array of string
    protected final static String KEY_ADTRUSTCHANGEPASSINTERVALDAYSFLAG = "ADTrustChangePassIntervalDaysFlag";
    protected final static String KEY_ADTRUSTCHANGEPASSINTERVALDAYS = "ADTrustChangePassIntervalDays";

    /**
     * Policy that permits only formatting markup; countStrictPolicyDiscarded counts what it would
     * strip from a typed entry.
     */
    public static final PolicyFactory STRICT_POLICY = Sanitizers.FORMATTING;
    /**
     * Substrings that are rejected by a plain contains check, in addition to whatever the policy
     * discards.
     */
    public static final List<String> CUSTOM_UNALLOWED = Collections.unmodifiableList(Arrays.asList("<!--", "</label>"));

    /**
     * Values are held as plist types so that toDict can put them into the dictionary without
     * converting them; null means absent.
     */
    private NSString hostName;
    private NSString userName;
    private NSString password;
    private NSString adOrganizationalUnit;
    private NSString adMountStyle;
    /**
     * Any non-null value, even false, makes toDict write the matching flag as true.
     */
    private NSNumber adCreateMobileAccountAtLogin;
    private NSNumber adWarnUserBeforeCreatingMA;
    private NSNumber adForceHomeLocal;
    private NSNumber adUseWindowsUNCPath;
    private NSNumber adAllowMultiDomainAuth;
    private NSString adDefaultUserShell;
    private NSString adMapUIDAttribute;
    private NSString adMapGIDAttribute;
    private NSString adMapGGIDAttribute;
    private NSString adPreferredDCServer;
    /**
     * Array and list forms of the same admin groups; toDict treats the list as the source and
     * overwrites the array from it.
     */
    private String[] adDomainAdminGroupList;
    private List<String> adDomainAdminGroupArrayList;
    private NSString adNamespace;
    private NSString adPacketSign;
    private NSString adPacketEncrypt;
    /**
     * Array and list forms of the restrict-DDNS entries, handled the same way as the admin groups.
     */
    private String[] adRestrictDDNS;
    private List<String> adRestrictDDNSArrayList;
    /**
     * Reads as 0 through the getter when absent.
     */
    private NSNumber adTrustChangePassIntervalDays;


    public MacOsDirectoryService() {
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(Integer.valueOf(1));
        setPayloadDescription("Configures device for use with a directory service.");
        setPayloadOrganization("");
        setPayloadDisplayName("Directory service");
        // The identifier is the upper-cased UUID with its dashes turned into dots, for example
        // AB12-CD34 becomes AB12.CD34.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    @Override
    protected void initFromDict(NSDictionary dict) {
        hostName = (NSString) dict.objectForKey(KEY_HOSTNAME);
        userName = (NSString) dict.objectForKey(KEY_USERNAME);
        password = (NSString) dict.objectForKey(KEY_PASSWORD);
        adOrganizationalUnit = (NSString) dict.objectForKey(KEY_ADORGANIZATIONALUNIT);

        // Must be read before the warn-user value, because isWarnUserBeforeCreatingMaAvailable
        // tests this field.
        adCreateMobileAccountAtLogin = (NSNumber) dict.objectForKey(KEY_ADCREATEMOBILEACCOUNTATLOGIN);

        // The warn-user value is read only when create-mobile-account is true; otherwise the field
        // keeps whatever it held before.
        if (isWarnUserBeforeCreatingMaAvailable()) {
            adWarnUserBeforeCreatingMA = (NSNumber) dict.objectForKey(KEY_ADWARNUSERBEFORECREATINGMA);
        }
        adForceHomeLocal = (NSNumber) dict.objectForKey(KEY_ADFORCEHOMELOCAL);
        // Read before mount style, because isMountStyleAvailable depends on this field.
        adUseWindowsUNCPath = (NSNumber) dict.objectForKey(KEY_ADUSEWINDOWSUNCPATH);

        if (isMountStyleAvailable()) {
            adMountStyle = (NSString) dict.objectForKey(KEY_ADMOUNTSTYLE);
        }
        adAllowMultiDomainAuth = (NSNumber) dict.objectForKey(KEY_ADALLOWMULTIDOMAINAUTH);
        adDefaultUserShell = (NSString) dict.objectForKey(KEY_ADDEFAULTUSERSHELL);
        adMapUIDAttribute = (NSString) dict.objectForKey(KEY_ADMAPUIDATTRIBUTE);
        adMapGIDAttribute = (NSString) dict.objectForKey(KEY_ADMAPGIDATTRIBUTE);
        adMapGGIDAttribute = (NSString) dict.objectForKey(KEY_ADMAPGGIDATTRIBUTE);
        adPreferredDCServer = (NSString) dict.objectForKey(KEY_ADPREFERREDDCSERVER);
        adNamespace = (NSString) dict.objectForKey(KEY_ADNAMESPACE);
        adPacketSign = (NSString) dict.objectForKey(KEY_ADPACKETSIGN);
        adPacketEncrypt = (NSString) dict.objectForKey(KEY_ADPACKETENCRYPT);
        adTrustChangePassIntervalDays = (NSNumber) dict.objectForKey(KEY_ADTRUSTCHANGEPASSINTERVALDAYS);

        // Each element is converted to its string form; Arrays.asList wraps the same array, so the
        // array and list fields share storage. If the key is missing, both fields keep their
        // previous values.
        NSArray adDomainAdminGroupListArray = (NSArray) dict.objectForKey(KEY_ADDOMAINADMINGROUPLIST);
        if (adDomainAdminGroupListArray != null) {
            NSObject[] tmp = adDomainAdminGroupListArray.getArray();
            String[] groupListTmp = new String[tmp.length];
            for (int i = 0; i < tmp.length; i++) {
                groupListTmp[i] = tmp[i].toString();
            }
            adDomainAdminGroupList = groupListTmp;
            adDomainAdminGroupArrayList = Arrays.asList(adDomainAdminGroupList);
        }

        NSArray adRestrictDDNSArray = (NSArray) dict.objectForKey(KEY_ADRESTRICTDDNS);
        if (adRestrictDDNSArray != null) {
            NSObject[] tmp = adRestrictDDNSArray.getArray();
            String[] ddnsTmp = new String[tmp.length];
            for (int i = 0; i < tmp.length; i++) {
                ddnsTmp[i] = tmp[i].toString();
            }
            adRestrictDDNS = ddnsTmp;
            adRestrictDDNSArrayList = Arrays.asList(adRestrictDDNS);
        }
    }

    @Override
    protected NSDictionary toDict() {
        NSDictionary dict = new NSDictionary();

        // The superclass's basic payload keys go in first, then the directory-specific keys.
        appendBasicPropsToDict(dict);

        // These four keys are written only when non-null and have no flag; an empty string is
        // still written.
        if (hostName != null) dict.put(KEY_HOSTNAME, hostName);
        if (userName != null) dict.put(KEY_USERNAME, userName);
        if (password != null) dict.put(KEY_PASSWORD, password);
        if (adOrganizationalUnit != null) dict.put(KEY_ADORGANIZATIONALUNIT, adOrganizationalUnit);

        // Example: setAdCreateMobileAccountAtLogin(false) gives flag true and value false, while
        // never setting it gives flag false and no value.
        dict.put(KEY_ADCREATEMOBILEACCOUNTATLOGINFLAG, new NSNumber(adCreateMobileAccountAtLogin != null));
        if (adCreateMobileAccountAtLogin != null) {
            dict.put(KEY_ADCREATEMOBILEACCOUNTATLOGIN, adCreateMobileAccountAtLogin);
        }
        // The flag follows the warn-user field, but the value is written only when
        // create-mobile-account is true.
        dict.put(KEY_ADWARNUSERBEFORECREATINGMAFLAG, new NSNumber(adWarnUserBeforeCreatingMA != null));
        if (isWarnUserBeforeCreatingMaAvailable()) {
            dict.put(KEY_ADWARNUSERBEFORECREATINGMA, adWarnUserBeforeCreatingMA);
        }
        dict.put(KEY_ADFORCEHOMELOCALFLAG, new NSNumber(adForceHomeLocal != null));
        if (adForceHomeLocal != null) {
            dict.put(KEY_ADFORCEHOMELOCAL, adForceHomeLocal);
        }
        dict.put(KEY_ADUSEWINDOWSUNCPATHFLAG, new NSNumber(adUseWindowsUNCPath != null));
        if (adUseWindowsUNCPath != null) {
            dict.put(KEY_ADUSEWINDOWSUNCPATH, adUseWindowsUNCPath);
        }
        // Mount style has no flag and is written only while the UNC path option is true.
        if (isMountStyleAvailable()) {
            dict.put(KEY_ADMOUNTSTYLE, adMountStyle);
        }
        dict.put(KEY_ADALLOWMULTIDOMAINAUTHFLAG, new NSNumber(adAllowMultiDomainAuth != null));
        if (adAllowMultiDomainAuth != null) {
            dict.put(KEY_ADALLOWMULTIDOMAINAUTH, adAllowMultiDomainAuth);
        }
        // These string attributes go through isAttributeSet, so a blank value such as "  " gives
        // flag false and no value, unlike the plain null checks above.
        dict.put(KEY_ADDEFAULTUSERSHELLFLAG, new NSNumber(isAttributeSet(adDefaultUserShell)));
        if (isAttributeSet(adDefaultUserShell)) {
            dict.put(KEY_ADDEFAULTUSERSHELL, adDefaultUserShell);
        }
        dict.put(KEY_ADMAPUIDATTRIBUTEFLAG, new NSNumber(isAttributeSet(adMapUIDAttribute)));
        if (isAttributeSet(adMapUIDAttribute)) {
            dict.put(KEY_ADMAPUIDATTRIBUTE, adMapUIDAttribute);
        }
        dict.put(KEY_ADMAPGIDATTRIBUTEFLAG, new NSNumber(isAttributeSet(adMapGIDAttribute)));
        if (isAttributeSet(adMapGIDAttribute)) {
            dict.put(KEY_ADMAPGIDATTRIBUTE, adMapGIDAttribute);
        }
        dict.put(KEY_ADMAPGGIDATTRIBUTEFLAG, new NSNumber(isAttributeSet(adMapGGIDAttribute)));
        if (isAttributeSet(adMapGGIDAttribute)) {
            dict.put(KEY_ADMAPGGIDATTRIBUTE, adMapGGIDAttribute);
        }
        dict.put(KEY_ADPREFERREDDCSERVERFLAG, new NSNumber(isAttributeSet(adPreferredDCServer)));
        if (isAttributeSet(adPreferredDCServer)) {
            dict.put(KEY_ADPREFERREDDCSERVER, adPreferredDCServer);
        }
        // Namespace, packet and interval values use a plain null check, so an empty string still
        // sets the flag to true.
        dict.put(KEY_ADNAMESPACEFLAG, new NSNumber(adNamespace != null));
        if (adNamespace != null) {
            dict.put(KEY_ADNAMESPACE, adNamespace);
        }
        dict.put(KEY_ADPACKETSIGNFLAG, new NSNumber(adPacketSign != null));
        if (adPacketSign != null) {
            dict.put(KEY_ADPACKETSIGN, adPacketSign);
        }
        dict.put(KEY_ADPACKETENCRYPTFLAG, new NSNumber(adPacketEncrypt != null));
        if (adPacketEncrypt != null) {
            dict.put(KEY_ADPACKETENCRYPT, adPacketEncrypt);
        }
        dict.put(KEY_ADTRUSTCHANGEPASSINTERVALDAYSFLAG, new NSNumber(adTrustChangePassIntervalDays != null));
        if (adTrustChangePassIntervalDays != null) {
            dict.put(KEY_ADTRUSTCHANGEPASSINTERVALDAYS, adTrustChangePassIntervalDays);
        }

        //String options
        if (CollectionUtils.isNotEmpty(adDomainAdminGroupArrayList)) {
            // Both branches overwrite the array, so only the list field decides what is written;
            // for example, a list of ["a","b"] gives {"a","b"}, and a null or empty list gives an
            // empty array.
            adDomainAdminGroupList = adDomainAdminGroupArrayList.toArray(new String[adDomainAdminGroupArrayList.size()]);
        } else {
            //istanciate an empty array
            adDomainAdminGroupList = new String[0];
        }

        // Same rebuild for the DDNS entries: a non-empty list is copied, and otherwise the array
        // becomes empty.
        if (CollectionUtils.isNotEmpty(adRestrictDDNSArrayList)) {
            adRestrictDDNS = adRestrictDDNSArrayList.toArray(new String[adRestrictDDNSArrayList.size()]);
        } else {
            //istanciate an empty array
            adRestrictDDNS = new String[0];
        }

        // Both arrays are non-null at this point, as isArrayFilled requires, and the flag is true
        // only if there is at least one element.
        dict.put(KEY_ADDOMAINADMINGROUPLISTFLAG, new NSNumber(isArrayFilled(adDomainAdminGroupList)));
        if (isArrayFilled(adDomainAdminGroupList)) {
            // Also rebinds the list field to a view over this array.
            putAdDomainAdminGroupListToDict(dict);
        }

        dict.put(KEY_ADRESTRICTDDNSFLAG, new NSNumber(isArrayFilled(adRestrictDDNS)));
        if (isArrayFilled(adRestrictDDNS)) {
            putAdRestrictDDNSToDict(dict);
        }

        return dict;
    }

    /**
     * Writes the restrict-DDNS strings as a plist array and points the list field at the same
     * array. Empty strings are left out of the plist array.
     */
    protected void putAdRestrictDDNSToDict(NSDictionary dict) {
        // The rebound list is fixed-size: add or remove on it throws UnsupportedOperationException
        // until a caller sets a new list.
        adRestrictDDNSArrayList = Arrays.asList(adRestrictDDNS);
        PerAppVpn.addStringArrayToDict(dict, KEY_ADRESTRICTDDNS, adRestrictDDNS);
    }

    /**
     * Rebinds the admin-group list to a fixed-size Arrays.asList view over the array, then writes
     * the array under the admin-group key through the shared helper.
     */
    protected void putAdDomainAdminGroupListToDict(NSDictionary dict) {
        adDomainAdminGroupArrayList = Arrays.asList(adDomainAdminGroupList);
        PerAppVpn.addStringArrayToDict(dict, KEY_ADDOMAINADMINGROUPLIST, adDomainAdminGroupList);
    }


    /**
     * True only when the UNC path value is present and true; this gates both the reading and the
     * writing of mount style.
     */
    protected boolean isMountStyleAvailable() {
        return this.adUseWindowsUNCPath != null && this.adUseWindowsUNCPath.boolValue() == true;
    }

    /**
     * True only when create-mobile-account is present and true; this gates the warn-user value in
     * both directions.
     */
    protected boolean isWarnUserBeforeCreatingMaAvailable() {
        return this.adCreateMobileAccountAtLogin != null && this.adCreateMobileAccountAtLogin.boolValue() == true;
    }

    /**
     * Counts each tag name and attribute name the FORMATTING policy would strip, plus one for each
     * CUSTOM_UNALLOWED substring found. The sanitized output is ignored and only the count
     * matters. Plain text such as "Domain Admins" counts 0, and "a<!--b" counts at least 1 through
     * the substring check.
     */
    public static int countStrictPolicyDiscarded(String content) {
        final List<String> discarded = new ArrayList<>();
        STRICT_POLICY.sanitize(content, new HtmlChangeListener<Void>() {
            @Override
            public void discardedTag(Void context, String elementName) {
                discarded.add(elementName);
            }

            @Override
            public void discardedAttributes(Void context, String tagName, String... attributeNames) {
                // Each removed attribute name is counted separately, so a tag that loses two
                // attributes adds 2.
                discarded.addAll(Arrays.asList(attributeNames));
            }
        }, null);
        // Each substring counts once, however often it occurs in the content.
        for(String unallowed : CUSTOM_UNALLOWED) {
            if(content.contains(unallowed)){
                discarded.add(unallowed);
            }
        }
        return discarded.size();
    }


    /**
     * Null clears the field so that toDict leaves out the key; otherwise the string is wrapped as
     * an NSString.
     */
    public void setHostName(String hostName) {
        if (hostName == null) {
            this.hostName = null;
        } else {
            this.hostName = new NSString(hostName);
        }
    }

    public String getHostName() {
        if (hostName != null) {
            return String.valueOf(hostName);
        } else {
            return null;
        }
    }

    /**
     * Same null handling as setHostName: null removes the key from toDict's output.
     */
    public void setUserName(String userName) {
        if (userName == null) {
            this.userName = null;
        } else {
            this.userName = new NSString(userName);
        }
    }

    public String getUserName() {
        if (userName != null) {
            return String.valueOf(userName);
        } else {
            return null;
        }
    }

    /**
     * Same null handling as setHostName; the value is written unchanged whenever it is non-null.
     */
    public void setPassword(String password) {
        if (password == null) {
            this.password = null;
        } else {
            this.password = new NSString(password);
        }
    }

    public String getPassword() {
        if (password != null) {
            return String.valueOf(password);
        } else {
            return null;
        }
    }

    public String getAdOrganizationalUnit() {
        if (adOrganizationalUnit != null) {
            return String.valueOf(adOrganizationalUnit);
        } else {
            return null;
        }
    }

    /**
     * Null clears the field; an empty string is kept and still written by toDict.
     */
    public void setAdOrganizationalUnit(String adOrganizationalUnit) {
        if (adOrganizationalUnit == null) {
            this.adOrganizationalUnit = null;
        } else {
            this.adOrganizationalUnit = new NSString(adOrganizationalUnit);
        }
    }

    public String getAdMountStyle() {
        if (adMountStyle != null) {
            return String.valueOf(adMountStyle);
        } else {
            return null;
        }
    }

    /**
     * Stored whatever its value, but toDict writes it only while the UNC path option is true.
     */
    public void setAdMountStyle(String adMountStyle) {
        if (adMountStyle == null) {
            this.adMountStyle = null;
        } else {
            this.adMountStyle = new NSString(adMountStyle);
        }
    }

    /**
     * Null is treated as "", so null, "" and "  " all give false, while "/bin/zsh" gives true.
     */
    protected boolean isAttributeSet(NSString attribute) {
        return StringUtils.isNotBlank(attribute != null ? attribute.toString() : "");
    }

    /**
     * True when there is at least one element, even an empty string, so {""} counts as filled; the
     * array must be non-null, since Arrays.asList throws NullPointerException on null.
     */
    protected boolean isArrayFilled(String[] array) {
        return CollectionUtils.isNotEmpty(Arrays.asList(array));
    }


    /**
     * An absent value reads as false, so this getter cannot tell unset from false; only the flag
     * written by toDict makes that distinction.
     */
    public boolean getAdCreateMobileAccountAtLogin() {

        return this.adCreateMobileAccountAtLogin != null ? this.adCreateMobileAccountAtLogin.boolValue() : false;
    }

    /**
     * Always stores a non-null value, so after any call toDict writes the flag as true.
     */
    public void setAdCreateMobileAccountAtLogin(boolean adCreateMobileAccountAtLogin) {
        this.adCreateMobileAccountAtLogin = new NSNumber(adCreateMobileAccountAtLogin);
    }

    public boolean getAdWarnUserBeforeCreatingMA() {

        return this.adWarnUserBeforeCreatingMA != null ? this.adWarnUserBeforeCreatingMA.boolValue() : false;
    }

    /**
     * Stored whatever its value, but toDict writes it only while create-mobile-account is true.
     */
    public void setAdWarnUserBeforeCreatingMA(boolean adWarnUserBeforeCreatingMA) {
        this.adWarnUserBeforeCreatingMA = new NSNumber(adWarnUserBeforeCreatingMA);
    }

    public boolean getAdForceHomeLocal() {

        return this.adForceHomeLocal != null ? this.adForceHomeLocal.boolValue() : false;
    }

    public void setAdForceHomeLocal(boolean adForceHomeLocal) {
        this.adForceHomeLocal = new NSNumber(adForceHomeLocal);
    }

    public boolean getAdUseWindowsUNCPath() {

        return this.adUseWindowsUNCPath != null ? this.adUseWindowsUNCPath.boolValue() : false;

    }

    /**
     * Setting true also makes mount style readable and writable through isMountStyleAvailable.
     */
    public void setAdUseWindowsUNCPath(boolean adUseWindowsUNCPath) {
        this.adUseWindowsUNCPath = new NSNumber(adUseWindowsUNCPath);
    }

    public boolean getAdAllowMultiDomainAuth() {

        return this.adAllowMultiDomainAuth != null ? this.adAllowMultiDomainAuth.boolValue() : false;

    }

    public void setAdAllowMultiDomainAuth(boolean adAllowMultiDomainAuth) {
        this.adAllowMultiDomainAuth = new NSNumber(adAllowMultiDomainAuth);
    }

    public String getAdDefaultUserShell() {

        return this.adDefaultUserShell != null ? String.valueOf(this.adDefaultUserShell) : null;
    }

    /**
     * A blank string is stored, but isAttributeSet keeps it out of toDict's output.
     */
    public void setAdDefaultUserShell(String adDefaultUserShell) {
        this.adDefaultUserShell = adDefaultUserShell != null ? new NSString(adDefaultUserShell) : null;
    }

    public String getAdMapUIDAttribute() {

        return this.adMapUIDAttribute != null ? String.valueOf(this.adMapUIDAttribute) : null;
    }

    public void setAdMapUIDAttribute(String adMapUIDAttribute) {
        this.adMapUIDAttribute = adMapUIDAttribute != null ? new NSString(adMapUIDAttribute) : null;
    }

    public String getAdMapGIDAttribute() {

        return this.adMapGIDAttribute != null ? String.valueOf(this.adMapGIDAttribute) : null;
    }

    public void setAdMapGIDAttribute(String adMapGIDAttribute) {
        this.adMapGIDAttribute = adMapGIDAttribute != null ? new NSString(adMapGIDAttribute) : null;
    }

    public String getAdMapGGIDAttribute() {

        return this.adMapGGIDAttribute != null ? String.valueOf(this.adMapGGIDAttribute) : null;
    }

    public void setAdMapGGIDAttribute(String adMapGGIDAttribute) {
        this.adMapGGIDAttribute = adMapGGIDAttribute != null ? new NSString(adMapGGIDAttribute) : null;
    }

    public String getAdPreferredDCServer() {

        return this.adPreferredDCServer != null ? String.valueOf(this.adPreferredDCServer) : null;
    }

    public void setAdPreferredDCServer(String adPreferredDCServer) {
        this.adPreferredDCServer = adPreferredDCServer != null ? new NSString(adPreferredDCServer) : null;
    }

    /**
     * Returns the stored array itself, which toDict replaces with one built from the list field.
     */
    public String[] getAdDomainAdminGroupList() {

        return this.adDomainAdminGroupList;
    }

    /**
     * The next toDict replaces this array with one built from the list field.
     */
    public void setAdDomainAdminGroupList(String[] adDomainAdminGroupList) {
        this.adDomainAdminGroupList = adDomainAdminGroupList;
    }

    public String getAdNamespace() {

        return this.adNamespace != null ? String.valueOf(this.adNamespace) : null;
    }

    public void setAdNamespace(String adNamespace) {
        this.adNamespace = adNamespace != null ? new NSString(adNamespace) : null;
    }

    public String getAdPacketSign() {

        return this.adPacketSign != null ? String.valueOf(this.adPacketSign) : null;
    }

    public void setAdPacketSign(String adPacketSign) {
        this.adPacketSign = adPacketSign != null ? new NSString(adPacketSign) : null;
    }

    public String getAdPacketEncrypt() {

        return this.adPacketEncrypt != null ? String.valueOf(this.adPacketEncrypt) : null;
    }

    public void setAdPacketEncrypt(String adPacketEncrypt) {
        this.adPacketEncrypt = adPacketEncrypt != null ? new NSString(adPacketEncrypt) : null;
    }

    public String[] getAdRestrictDDNS() {

        return this.adRestrictDDNS;
    }

    public void setAdRestrictDDNS(String[] adRestrictDDNS) {
        this.adRestrictDDNS = adRestrictDDNS;
    }

    /**
     * Returns 0 when absent, which is the same result as a stored 0.
     */
    public int getAdTrustChangePassIntervalDays() {

        return this.adTrustChangePassIntervalDays != null ? this.adTrustChangePassIntervalDays.intValue() : 0;
    }

    /**
     * Any call, including with 0, sets the field and so makes the flag true.
     */
    public void setAdTrustChangePassIntervalDays(int adTrustChangePassIntervalDays) {
        this.adTrustChangePassIntervalDays = new NSNumber(adTrustChangePassIntervalDays);
    }

    /**
     * Copies by serializing to a dictionary and reading it back, so only what toDict writes can
     * reach the clone. For example, blank shell or mapping attributes and mount style with the UNC
     * option off are not carried over. toDict also rewrites this instance's array and list fields.
     */
    public MacOsDirectoryService getClone() {
        NSDictionary dictionary = this.toDict();
        MacOsDirectoryService clone = new MacOsDirectoryService();
        clone.fromDict(dictionary);
        return clone;
    }

    /**
     * @param query the entered admin group.
     * @return a list holding the query, or an empty list if it contains disallowed HTML or is already in the list.
     */
    public List<String> completeAdminGroupList(String query) {
        List<String> results = new ArrayList<>();

        // Reject queries containing disallowed HTML
        int discarded = countStrictPolicyDiscarded(query);
        if (discarded > 0) {
            return results;
        }

        // Lazily creating the list leaves the field non-null after any query that passes the HTML
        // check; the query itself is never added to the list here.
        if (adDomainAdminGroupArrayList == null) {
            adDomainAdminGroupArrayList = new ArrayList<>();
        }

        // Exact, case-sensitive match: with ["Admins"] in the list, "admins" is still offered but
        // "Admins" is not.
        boolean isInList = adDomainAdminGroupArrayList.stream().anyMatch(e -> e.equals(query));
        if (!isInList) {
            results.add(query);
        }

        return results;
    }

    /**
     * Same steps as completeAdminGroupList, applied to the DDNS list: an empty result means the
     * query was rejected or is already present.
     */
    public List<String> completeRestrictDdns(String query) {
        List<String> results = new ArrayList<>();

        // Reject queries containing disallowed HTML
        int discarded = countStrictPolicyDiscarded(query);
        if (discarded > 0) {
            return results;
        }

        if (adRestrictDDNSArrayList == null) {
            adRestrictDDNSArrayList = new ArrayList<>();
        }

        // Exact match, as in completeAdminGroupList; with ["corp.local"] in the list, "corp.local"
        // gives an empty list.
        boolean isInList = adRestrictDDNSArrayList.stream().anyMatch(e -> e.equals(query));
        if (!isInList) {
            results.add(query);
        }
        return results;
    }

    /**
     * Returns null if the list was never set, or possibly the fixed-size view bound by
     * initFromDict or toDict.
     */
    public List<String> getAdDomainAdminGroupArrayList() {
        return adDomainAdminGroupArrayList;
    }

    /**
     * Stores the caller's reference, which becomes the source the next toDict copies into the
     * array.
     */
    public void setAdDomainAdminGroupArrayList(List<String> adDomainAdminGroupArrayList) {
        this.adDomainAdminGroupArrayList = adDomainAdminGroupArrayList;
    }

    public List<String> getAdRestrictDDNSArrayList() {
        return adRestrictDDNSArrayList;
    }

    /**
     * Stores the caller's reference, which becomes the source for the restrict-DDNS array on the
     * next toDict.
     */
    public void setAdRestrictDDNSArrayList(List<String> adRestrictDDNSArrayList) {
        this.adRestrictDDNSArrayList = adRestrictDDNSArrayList;
    }
}
