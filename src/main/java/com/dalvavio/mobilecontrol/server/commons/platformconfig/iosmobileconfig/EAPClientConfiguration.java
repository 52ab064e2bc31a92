/*
 * Maps the EAP client settings of an iOS configuration profile between a property-list dictionary
 * and typed Java accessors. initFromDict fills the fields from a parsed dictionary, the public
 * setters fill them from plain Java values, and toDict writes them back into a new dictionary.
 * Every field holds a dd-plist object or array, and null there means "not set": getters turn that
 * into false or null, and toDict leaves the key out. The private setters taking NSNumber or
 * NSString serve initFromDict and store the parsed object as it is.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

public class EAPClientConfiguration extends Payload {

    /**
     * Allowed values for the TTLSInnerAuthentication key. setTtlsInnerAuthentication stores any
     * string and does not check it against these.
     */
    public static final String VALUE_TTLSINNERAUTHENTICATION_PAP = "PAP";
    public static final String VALUE_TTLSINNERAUTHENTICATION_CHAP = "CHAP";
    public static final String VALUE_TTLSINNERAUTHENTICATION_MSCHAP = "MSCHAP";
    public static final String VALUE_TTLSINNERAUTHENTICATION_MSCHAPV2 = "MSCHAPv2";

    /**
     * EAP method type numbers for the AcceptEAPTypes array, passed as Integer to
     * setAcceptEAPTypes. They are never checked, so any integer is kept and written out.
     */
    public static final Integer VALUE_EAPACCEPTTYPES_TLS = 13;
    public static final Integer VALUE_EAPACCEPTTYPES_TTLS = 21;
    public static final Integer VALUE_EAPACCEPTTYPES_LEAP = 17;
    public static final Integer VALUE_EAPACCEPTTYPES_PEAP = 25;
    public static final Integer VALUE_EAPACCEPTTYPES_EAPFAST = 43;
    public static final Integer VALUE_EAPACCEPTTYPES_EAPSIM = 18;

    /**
     * Dictionary keys shared by initFromDict and toDict. Renaming a value here changes both the
     * key read and the key written.
     */
    protected static final String KEY_EAPFASTPROVISIONPAC = "EAPFASTProvisionPAC";
    protected static final String KEY_EAPFASTPROVISIONPACANONYMOUSLY = "EAPFASTProvisionPACAnonymously";
    protected static final String KEY_EAPFASTUSEPAC = "EAPFASTUsePAC";
    protected static final String KEY_ONETIMEUSERPASSWORD = "OneTimeUserPassword";
    protected static final String KEY_OUTERIDENTITY = "OuterIdentity";
    protected static final String KEY_TTLSINNERAUTHENTICATION = "TTLSInnerAuthentication";
    protected static final String KEY_USERNAME = "UserName";
    protected static final String KEY_USERPASSWORD = "UserPassword";

    /**
     * Holds an array of integers, not a single number.
     */
    protected static final String KEY_ACCEPTEAPTYPES = "AcceptEAPTypes";

    /**
     * The key name is singular, but its value is read and written as an array of strings.
     */
    protected static final String KEY_PAYLOADCERTIFICATEANCHORID = "PayloadCertificateAnchorUUID";
    protected static final String KEY_TLSTRUSTEDSERVERNAMES = "TLSTrustedServerNames";

    /**
     * Read and written as strings; no ordering between minimum and maximum is checked.
     */
    protected static final String KEY_TLSMINIMUMVERSION = "TLSMinimumVersion";
    protected static final String KEY_TLSMAXIMUMVERSION = "TLSMaximumVersion";

    // <true/> falls EAP-FAST PAC ermittelt werden soll
    private NSNumber eapFASTProvisionPAC;
    // <true/> falls der Server anonymous PAC ausstellen darf
    private NSNumber eapFASTProvisionPACAnonymously;

    // <true/> falls EAP-FAST PAC verwendet werden soll
    private NSNumber eapFASTUsePAC;
    // Einmal gueltige Passworte verwenden
    private NSNumber oneTimeUserPassword;
    // Name des Benutzers.
    private NSString outerIdentity;
    // Inner authentication bei TTLS
    private NSString ttlsInnerAuthentication;
    // Name des Benutzers
    private NSString userName;
    // Passwort des Benutzers
    private NSString userPassword;

    // Array von EAP-Typen
    private NSNumber[] acceptEAPTypes;

    // Array der Servernamen
    private NSString[] tlsTrustedServerNames;
    // Vertrauenswuerdige IDs von Zertifaten
    private NSString[] payloadCertificateAnchorUUIDs;

    // Minimale TLS-Version
    private NSString tlsMinimumVersion;
    // Maximale TLS-Version
    private NSString tlsMaximumVersion;

    /**
     * Reads every known key from dict and overwrites the scalar fields in order, so a missing key
     * sets that field to null. Each value is cast to the expected dd-plist type; a value of
     * another type throws ClassCastException and leaves the fields already assigned changed.
     */
    @Override
    protected void initFromDict(NSDictionary dict) {

        setEapFASTProvisionPAC((NSNumber) dict.objectForKey(EAPClientConfiguration.KEY_EAPFASTPROVISIONPAC));
        setEapFASTProvisionPACAnonymously((NSNumber) dict.objectForKey(EAPClientConfiguration.KEY_EAPFASTPROVISIONPACANONYMOUSLY));

        setEapFASTUsePAC((NSNumber) dict.objectForKey(EAPClientConfiguration.KEY_EAPFASTUSEPAC));
        // profiles saved before the key was corrected hold the flag under "OneTimePassword"
        NSObject oneTimeUserPassword = dict.objectForKey(EAPClientConfiguration.KEY_ONETIMEUSERPASSWORD);
        // Example: a dictionary holding only OneTimePassword = true makes getOneTimeUserPassword()
        // return true, and the next toDict writes it under OneTimeUserPassword with no
        // OneTimePassword entry.
        setOneTimeUserPassword((NSNumber) (oneTimeUserPassword != null ? oneTimeUserPassword : dict.objectForKey("OneTimePassword")));

        setOuterIdentity((NSString) dict.objectForKey(EAPClientConfiguration.KEY_OUTERIDENTITY));
        setTtlsInnerAuthentication((NSString) dict.objectForKey(EAPClientConfiguration.KEY_TTLSINNERAUTHENTICATION));
        setUserName((NSString) dict.objectForKey(EAPClientConfiguration.KEY_USERNAME));
        setUserPassword((NSString) dict.objectForKey(EAPClientConfiguration.KEY_USERPASSWORD));

        setTlsMinimumVersion((NSString) dict.objectForKey(EAPClientConfiguration.KEY_TLSMINIMUMVERSION));
        setTlsMaximumVersion((NSString) dict.objectForKey(EAPClientConfiguration.KEY_TLSMAXIMUMVERSION));

        // The three arrays are handled differently from the scalars: when the key is missing the
        // field keeps the value it had before this call instead of being set to null.
        NSArray _acceptEAPTypes = (NSArray) dict.objectForKey(EAPClientConfiguration.KEY_ACCEPTEAPTYPES);

        if (_acceptEAPTypes != null) {

            // The array is sized to the plist array, so an empty plist array gives an empty,
            // non-null field; toDict later omits that key.
            this.acceptEAPTypes = new NSNumber[_acceptEAPTypes.count()];

            for (int i = 0; i < _acceptEAPTypes.count(); i++) {
                // Each element must be an NSNumber, otherwise ClassCastException is thrown after
                // the new array has already replaced the field.
                this.acceptEAPTypes[i] = (NSNumber) _acceptEAPTypes.objectAtIndex(i);
            }
        }

        // Same copy as for AcceptEAPTypes, with every element cast to NSString.
        NSArray _tlsTrustedServerNames = (NSArray) dict.objectForKey(EAPClientConfiguration.KEY_TLSTRUSTEDSERVERNAMES);

        if (_tlsTrustedServerNames != null) {

            this.tlsTrustedServerNames = new NSString[_tlsTrustedServerNames.count()];

            for (int i = 0; i < _tlsTrustedServerNames.count(); i++) {
                this.tlsTrustedServerNames[i] = (NSString) _tlsTrustedServerNames.objectAtIndex(i);
            }
        }

        // Same copy as above; each element must be an NSString.
        NSArray _payloadCertificateAnchorUUID = (NSArray) dict.objectForKey(EAPClientConfiguration.KEY_PAYLOADCERTIFICATEANCHORID);

        if (_payloadCertificateAnchorUUID != null) {

            this.payloadCertificateAnchorUUIDs = new NSString[_payloadCertificateAnchorUUID.count()];

            for (int i = 0; i < _payloadCertificateAnchorUUID.count(); i++) {
                this.payloadCertificateAnchorUUIDs[i] = (NSString) _payloadCertificateAnchorUUID.objectAtIndex(i);
            }
        }
    }

    /**
     * Returns null instead of a payload type string.
     */
    @Override
    protected String getSupportedPayloadType() {
        return null;
    }

    /**
     * Builds a new dictionary on each call and adds only the fields that are set. A boolean set to
     * false is written as false, but an unset one is left out, even though both read as false
     * through the getters.
     */
    @Override
    protected NSDictionary toDict() {
        NSDictionary dict = new NSDictionary();

        if (this.eapFASTProvisionPAC != null) {
            dict.put(EAPClientConfiguration.KEY_EAPFASTPROVISIONPAC, this.eapFASTProvisionPAC);
        }
        if (this.eapFASTProvisionPACAnonymously != null) {
            dict.put(EAPClientConfiguration.KEY_EAPFASTPROVISIONPACANONYMOUSLY, this.eapFASTProvisionPACAnonymously);
        }

        if (this.eapFASTUsePAC != null) {
            dict.put(EAPClientConfiguration.KEY_EAPFASTUSEPAC, this.eapFASTUsePAC);
        }
        // Always written under the current key, so a value loaded from the older OneTimePassword
        // key is saved under the new name.
        if (this.oneTimeUserPassword != null) {
            dict.put(EAPClientConfiguration.KEY_ONETIMEUSERPASSWORD, this.oneTimeUserPassword);
        }
        if (this.outerIdentity != null) {
            dict.put(EAPClientConfiguration.KEY_OUTERIDENTITY, this.outerIdentity);
        }
        if (this.ttlsInnerAuthentication != null) {
            dict.put(EAPClientConfiguration.KEY_TTLSINNERAUTHENTICATION, this.ttlsInnerAuthentication);
        }
        if (this.userName != null) {
            dict.put(EAPClientConfiguration.KEY_USERNAME, this.userName);
        }
        if (this.userPassword != null) {
            dict.put(EAPClientConfiguration.KEY_USERPASSWORD, this.userPassword);
        }
        if (this.tlsMinimumVersion != null) {
            dict.put(EAPClientConfiguration.KEY_TLSMINIMUMVERSION, this.tlsMinimumVersion);
        }
        if (this.tlsMaximumVersion != null) {
            dict.put(EAPClientConfiguration.KEY_TLSMAXIMUMVERSION, this.tlsMaximumVersion);
        }
        // Arrays are written only when non-null and non-empty. Example: setAcceptEAPTypes(new
        // Integer[]{13, 25}) gives an AcceptEAPTypes array of two numbers, while new Integer[0]
        // leaves the key out, so after a round trip the getter returns null instead of an empty
        // array.
        if (this.acceptEAPTypes != null && this.acceptEAPTypes.length > 0) {
            dict.put(EAPClientConfiguration.KEY_ACCEPTEAPTYPES, new NSArray(this.acceptEAPTypes));
        }
        if (this.tlsTrustedServerNames != null && this.tlsTrustedServerNames.length > 0) {
            dict.put(EAPClientConfiguration.KEY_TLSTRUSTEDSERVERNAMES, new NSArray(this.tlsTrustedServerNames));
        }
        if (this.payloadCertificateAnchorUUIDs != null && this.payloadCertificateAnchorUUIDs.length > 0) {
            dict.put(EAPClientConfiguration.KEY_PAYLOADCERTIFICATEANCHORID, new NSArray(this.payloadCertificateAnchorUUIDs));
        }

        // The dictionary shares the field objects with this instance rather than copying them.
        return dict;
    }

    /**
     * Used only by initFromDict; stores the parsed object, which may be null.
     */
    private void setEapFASTProvisionPAC(NSNumber eapFASTProvisionPAC) {
        this.eapFASTProvisionPAC = eapFASTProvisionPAC;
    }

    /**
     * Always stores a non-null NSNumber, so after this call toDict writes the key even for false.
     */
    public void setEapFASTProvisionPAC(boolean eapFASTProvisionPAC) {
        this.eapFASTProvisionPAC = new NSNumber(eapFASTProvisionPAC);
    }

    /**
     * @return <true/> falls EAP-FAST PAC ermittelt werden soll
     */
    public boolean getEapFASTProvisionPAC() {
        // An unset flag reads as false, the same as an explicit false.
        if (this.eapFASTProvisionPAC != null) {
            return this.eapFASTProvisionPAC.boolValue();
        } else {
            return false;
        }
    }

    private void setEapFASTProvisionPACAnonymously(NSNumber eapFASTProvisionPACAnonymously) {
        this.eapFASTProvisionPACAnonymously = eapFASTProvisionPACAnonymously;
    }

    public void setEapFASTProvisionPACAnonymously(boolean eapFASTProvisionPACAnonymously) {
        this.eapFASTProvisionPACAnonymously = new NSNumber(eapFASTProvisionPACAnonymously);
    }

    /**
     * @return <true/> falls der Server anonymous PAC ausstellen darf
     */
    public boolean getEapFASTProvisionPACAnonymously() {
        if (this.eapFASTProvisionPACAnonymously != null) {
            return this.eapFASTProvisionPACAnonymously.boolValue();
        } else {
            return false;
        }
    }

    private void setEapFASTUsePAC(NSNumber eapFASTUsePAC) {
        this.eapFASTUsePAC = eapFASTUsePAC;
    }

    public void setEapFASTUsePAC(boolean eapFASTUsePAC) {
        this.eapFASTUsePAC = new NSNumber(eapFASTUsePAC);
    }

    /**
     * @return <true/> falls EAP-FAST PAC verwendet werden soll
     */
    public boolean getEapFASTUsePAC() {
        if (this.eapFASTUsePAC != null) {
            return this.eapFASTUsePAC.boolValue();
        } else {
            return false;
        }
    }

    /**
     * Receives either the OneTimeUserPassword value or the OneTimePassword fallback from
     * initFromDict.
     */
    private void setOneTimeUserPassword(NSNumber oneTimeUserPassword) {
        this.oneTimeUserPassword = oneTimeUserPassword;
    }

    /**
     * Like the other boolean setters, this marks the key as set, so toDict writes it even when the
     * value is false.
     */
    public void setOneTimeUserPassword(boolean oneTimeUserPassword) {
        this.oneTimeUserPassword = new NSNumber(oneTimeUserPassword);
    }

    /**
     * @return Einmal gueltige Passworte verwenden
     */
    public boolean getOneTimeUserPassword() {
        if (this.oneTimeUserPassword != null) {
            return this.oneTimeUserPassword.boolValue();
        } else {
            return false;
        }
    }

    private void setOuterIdentity(NSString outerIdentity) {
        this.outerIdentity = outerIdentity;
    }

    /**
     * A null argument clears the field, which removes the key from the next toDict result.
     */
    public void setOuterIdentity(String outerIdentity) {
        if (outerIdentity == null) {
            this.outerIdentity = null;
        } else {
            this.outerIdentity = new NSString(outerIdentity);
        }
    }

    /**
     * @return Name des Benutzers.
     */
    public String getOuterIdentity() {
        // Converts back to a Java String; null means the key was absent or cleared.
        if (this.outerIdentity != null) {
            return this.outerIdentity.toString();
        } else {
            return null;
        }
    }

    private void setTtlsInnerAuthentication(NSString ttlsInnerAuthentication) {
        this.ttlsInnerAuthentication = ttlsInnerAuthentication;
    }

    /**
     * Any string is accepted, including ones not listed in the TTLS inner authentication
     * constants.
     */
    public void setTtlsInnerAuthentication(String ttlsInnerAuthentication) {
        if (ttlsInnerAuthentication == null) {
            this.ttlsInnerAuthentication = null;
        } else {
            this.ttlsInnerAuthentication = new NSString(ttlsInnerAuthentication);
        }
    }

    /**
     * @return Inner authentication bei TTLS
     */
    public String getTtlsInnerAuthentication() {
        if (this.ttlsInnerAuthentication != null) {
            return this.ttlsInnerAuthentication.toString();
        } else {
            return null;
        }
    }

    private void setUserName(NSString userName) {
        this.userName = userName;
    }

    public void setUserName(String userName) {
        if (userName == null) {
            this.userName = null;
        } else {
            this.userName = new NSString(userName);
        }
    }

    /**
     * @return Name des Benutzers
     */
    public String getUserName() {
        if (this.userName != null) {
            return this.userName.toString();
        } else {
            return null;
        }
    }

    private void setUserPassword(NSString userPassword) {
        this.userPassword = userPassword;
    }

    /**
     * The password is kept as an NSString and written into the dictionary as it stands.
     */
    public void setUserPassword(String userPassword) {
        if (userPassword == null) {
            this.userPassword = null;
        } else {
            this.userPassword = new NSString(userPassword);
        }
    }

    /**
     * @return Passwort des Benutzers
     */
    public String getUserPassword() {
        if (this.userPassword != null) {
            return this.userPassword.toString();
        } else {
            return null;
        }
    }

    /**
     * @return Array von EAP-Typen
     */
    public Integer[] getAcceptEAPTypes() {
        // Null when the key was never read or set; distinct from an empty array.
        if (this.acceptEAPTypes == null) {
            return null;
        }
        // Returns a new Integer array, so changing it does not change the stored NSNumbers.
        // Example: stored numbers 13 and 21 come back as {13, 21}.
        Integer[] ret = new Integer[this.acceptEAPTypes.length];
        for (int i = 0; i < this.acceptEAPTypes.length; i++) {
            ret[i] = this.acceptEAPTypes[i].intValue();
        }
        return ret;
    }

    /**
     * @param acceptEAPTypes Array von EAP-Typen
     */
    public void setAcceptEAPTypes(Integer[] acceptEAPTypes) {
        // Null clears the list. A null element causes a NullPointerException at intValue, after
        // the field has already been replaced by the new array.
        if (acceptEAPTypes == null) {
            this.acceptEAPTypes = null;
        } else {
            this.acceptEAPTypes = new NSNumber[acceptEAPTypes.length];
            for (int i = 0; i < acceptEAPTypes.length; i++) {
                // Each Integer is unboxed and wrapped in a new NSNumber.
                this.acceptEAPTypes[i] = new NSNumber(acceptEAPTypes[i].intValue());
            }
        }
    }

    /**
     * @return Array der Servernamen
     */
    public String[] getTlsTrustedServerNames() {
        // Returns null when unset; otherwise a new String array with one entry per stored name.
        if (this.tlsTrustedServerNames == null) {
            return null;
        }
        String[] ret = new String[this.tlsTrustedServerNames.length];
        for (int i = 0; i < this.tlsTrustedServerNames.length; i++) {
            ret[i] = this.tlsTrustedServerNames[i].toString();
        }
        return ret;
    }

    /**
     * @param tlsTrustedServerNames Array der Servernamen. Kann <code>null</code> sein.
     */
    public void setTlsTrustedServerNames(String[] tlsTrustedServerNames) {
        // Null clears the list; an empty array is stored but omitted by toDict.
        if (tlsTrustedServerNames == null) {
            this.tlsTrustedServerNames = null;
        } else {
            this.tlsTrustedServerNames = new NSString[tlsTrustedServerNames.length];
            for (int i = 0; i < tlsTrustedServerNames.length; i++) {
                // Each name is wrapped in a new NSString.
                this.tlsTrustedServerNames[i] = new NSString(tlsTrustedServerNames[i]);
            }
        }
    }

    /**
     * @return Vertrauenswuerdige IDs von Zertifaten
     */
    public String[] getPayloadCertificateAnchorUUIDs() {
        // Converts each stored NSString to a String in a new array of the same length.
        if (this.payloadCertificateAnchorUUIDs == null) {
            return null;
        }
        String[] ret = new String[this.payloadCertificateAnchorUUIDs.length];
        for (int i = 0; i < this.payloadCertificateAnchorUUIDs.length; i++) {
            ret[i] = this.payloadCertificateAnchorUUIDs[i].toString();
        }
        return ret;
    }

    /**
     * @param uuids Vertrauenswuerdige IDs von Zertifaten
     */
    public void setPayloadCertificateAnchorUUIDs(String[] uuids) {
        // Null clears the list; otherwise each string is wrapped, keeping the order of uuids.
        if (uuids == null) {
            this.payloadCertificateAnchorUUIDs = null;
        } else {
            this.payloadCertificateAnchorUUIDs = new NSString[uuids.length];
            // The loop bound reads the length of the new field array, which equals uuids.length.
            for (int i = 0; i < this.payloadCertificateAnchorUUIDs.length; i++) {
                this.payloadCertificateAnchorUUIDs[i] = new NSString(uuids[i]);
            }
        }
    }

    private void setTlsMinimumVersion(NSString tlsMinimumVersion) {
        this.tlsMinimumVersion = tlsMinimumVersion;
    }

    /**
     * A null argument clears the field, and toDict then omits TLSMinimumVersion.
     */
    public void setTlsMinimumVersion(String tlsMinimumVersion) {
        if (tlsMinimumVersion == null) {
            this.tlsMinimumVersion = null;
        } else {
            this.tlsMinimumVersion = new NSString(tlsMinimumVersion);
        }
    }

    /**
     * @return Minimale TLS-Version
     */
    public String getTlsMinimumVersion() {
        // Null when the key was absent in the loaded dictionary or cleared by the setter.
        if (this.tlsMinimumVersion != null) {
            return this.tlsMinimumVersion.toString();
        } else {
            return null;
        }
    }

    private void setTlsMaximumVersion(NSString tlsMaximumVersion) {
        this.tlsMaximumVersion = tlsMaximumVersion;
    }

    /**
     * Stored without comparing it against the minimum version.
     */
    public void setTlsMaximumVersion(String tlsMaximumVersion) {
        if (tlsMaximumVersion == null) {
            this.tlsMaximumVersion = null;
        } else {
            this.tlsMaximumVersion = new NSString(tlsMaximumVersion);
        }
    }

    /**
     * @return Maximale TLS-Version
     */
    public String getTlsMaximumVersion() {
        // Null means unset; otherwise the stored string as read or set.
        if (this.tlsMaximumVersion != null) {
            return this.tlsMaximumVersion.toString();
        } else {
            return null;
        }
    }
}
