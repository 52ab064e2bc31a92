/*
 * Models one mail account entry of an Apple configuration profile as a property-list payload. Each
 * setting is kept in its plist form (NSString or NSNumber) so it can be written back as it was
 * read. A new instance gets fixed type, version and display values plus a fresh identifier in its
 * constructor. An existing entry is loaded by initFromDict, which copies each known key through
 * the private plist-typed setters. toDict reverses that: it first adds the base-class standard
 * properties, then every field that is not null. Public setters and getters convert between Java
 * values and plist objects, and null on either side means the key is absent.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.util.UUID;

public class IMAP extends Payload {

    //Constants for all keys used in the payload
    public static final String PAYLOAD_TYPE = "com.apple.mail.managed";
    /**
     * Each KEY_ constant is the exact dictionary key that initFromDict reads and toDict writes.
     * Changing one changes both sides, so profiles written with the old spelling would no longer
     * load that setting.
     */
    public static final String KEY_ACCOUNT_DESCRIPTION = "EmailAccountDescription";
    public static final String KEY_ACCOUNT_NAME = "EmailAccountName";
    public static final String KEY_ACCOUNT_TYPE = "EmailAccountType";
    public static final String KEY_ADDRESS = "EmailAddress";
    public static final String KEY_INCOMING_MAIL_SERVER_AUTH = "IncomingMailServerAuthentication";
    public static final String KEY_INCOMING_MAIL_SERVER_HOST_NAME = "IncomingMailServerHostName";
    public static final String KEY_INCOMING_MAIL_SERVER_PORT_NUMBER = "IncomingMailServerPortNumber";
    public static final String KEY_INCOMING_MAIL_SERVER_USE_SSL = "IncomingMailServerUseSSL";
    public static final String KEY_INCOMING_MAIL_SERVER_USERNAME = "IncomingMailServerUsername";
    public static final String KEY_INCOMING_PASSWORD = "IncomingPassword";
    public static final String KEY_OUTGOING_PASSWORD_SAME_AS_INCOMING = "OutgoingPasswordSameAsIncomingPassword";
    public static final String KEY_OUTGOING_PASSWORD = "OutgoingPassword";
    public static final String KEY_OUTGOING_MAIL_SERVER_AUTH = "OutgoingMailServerAuthentication";
    public static final String KEY_OUTGOING_MAIL_SERVER_HOST_NAME = "OutgoingMailServerHostName";
    public static final String KEY_OUTGOING_MAIL_SERVER_PORT_NUMBER = "OutgoingMailServerPortNumber";
    public static final String KEY_OUTGOING_MAIL_SERVER_USE_SSL = "OutgoingMailServerUseSSL";
    public static final String KEY_OUTGOING_MAIL_SERVER_USERNAME = "OutgoingMailServerUsername";
    public static final String KEY_PREVENT_MOVE = "PreventMove";
    public static final String KEY_PREVENT_APP_SHEET = "PreventAppSheet";
    public static final String KEY_SMIME_ENABLED = "SMIMEEnabled";
    public static final String KEY_SMIME_SIGNING_CERTIFICATE_UUID = "SMIMESigningCertificateUUID";
    public static final String KEY_SMIME_ENCRYPTION_CERTIFICATE_UUID = "SMIMEEncryptionCertificateUUID";
    public static final String KEY_SMIME_ENABLE_PER_MESSAGE_SWITCH = "SMIMEEnablePerMessageSwitch";
    /**
     * This key and the next start with a lower-case letter, unlike the rest. They are matched
     * exactly as written, because the dictionary keys are Java strings compared with equals, which
     * is case-sensitive.
     */
    public static final String KEY_DISABLE_MAIL_RECENTS_SYNCING = "disableMailRecentsSyncing";
    public static final String KEY_ALLOW_MAIL_DROP = "allowMailDrop";

    /**
     * Constructor
     */
    public IMAP() {
        // The base constructor runs before the payload setters below store their values.
        super();

        //Set all necessary data
        setPayloadType(PAYLOAD_TYPE);
        // Every instance made by this constructor starts at version 1.
        setPayloadVersion(1);
        setPayloadDescription("This payload configures an IMAP account.");
        // The organization is set explicitly rather than left unset.
        setPayloadOrganization("");
        setPayloadDisplayName("IMAP");

        // Each new instance gets its own random UUID in upper case, so the hex letters A to F
        // appear as capitals in both the UUID and the identifier built from it.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        // The identifier is the same UUID with every dash turned into a dot, e.g.
        // "0F1E2D3C-4B5A-6978-8796-A5B4C3D2E1F0" becomes "0F1E2D3C.4B5A.6978.8796.A5B4C3D2E1F0".
        // replaceAll takes a regex, but a lone dash has no special meaning there, so it matches
        // literally.
        setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    /**
     * Initializes the new setting by copying the values from the given dictionary
     */
    @Override
    protected void initFromDict(NSDictionary dict) {

        // Each lookup is cast to its plist type. That makes Java choose the private overload,
        // which stores the object as it is, instead of the public String, int or Boolean overload.
        // A key missing from dict yields null and clears the field. A value of another plist type
        // makes the cast throw ClassCastException, and any fields set before that point stay
        // changed. Only the mail keys listed above are read here.
        this.setAccountDescription((NSString) dict.objectForKey(KEY_ACCOUNT_DESCRIPTION));
        this.setAccountName((NSString) dict.objectForKey(KEY_ACCOUNT_NAME));
        this.setAccountType((NSString) dict.objectForKey(KEY_ACCOUNT_TYPE));
        this.setAddress((NSString) dict.objectForKey(KEY_ADDRESS));
        this.setIncomingMailServerAuthentication((NSString) dict.objectForKey(KEY_INCOMING_MAIL_SERVER_AUTH));
        this.setIncomingMailServerHostName((NSString) dict.objectForKey(KEY_INCOMING_MAIL_SERVER_HOST_NAME));
        // A port loaded here keeps the NSNumber exactly as it came from the dictionary, so it can
        // be null, which the public int setter cannot produce.
        this.setIncomingMailServerPortNumber((NSNumber) dict.objectForKey(KEY_INCOMING_MAIL_SERVER_PORT_NUMBER));
        this.setIncomingMailServerUseSSL((NSNumber) dict.objectForKey(KEY_INCOMING_MAIL_SERVER_USE_SSL));
        this.setIncomingMailServerUsername((NSString) dict.objectForKey(KEY_INCOMING_MAIL_SERVER_USERNAME));
        this.setIncomingPassword((NSString) dict.objectForKey(KEY_INCOMING_PASSWORD));
        // The outgoing password and the same-as-incoming flag are stored independently, each is
        // copied on its own, and toDict writes each one whenever it is set.
        this.setOutgoingPassword((NSString) dict.objectForKey(KEY_OUTGOING_PASSWORD));
        this.setOutgoingPasswordSameAsIncomingPassword((NSNumber) dict.objectForKey(KEY_OUTGOING_PASSWORD_SAME_AS_INCOMING));
        this.setOutgoingMailServerAuthentication((NSString) dict.objectForKey(KEY_OUTGOING_MAIL_SERVER_AUTH));
        this.setOutgoingMailServerHostName((NSString) dict.objectForKey(KEY_OUTGOING_MAIL_SERVER_HOST_NAME));
        this.setOutgoingMailServerPortNumber((NSNumber) dict.objectForKey(KEY_OUTGOING_MAIL_SERVER_PORT_NUMBER));
        this.setOutgoingMailServerUseSSL((NSNumber) dict.objectForKey(KEY_OUTGOING_MAIL_SERVER_USE_SSL));
        this.setOutgoingMailServerUsername((NSString) dict.objectForKey(KEY_OUTGOING_MAIL_SERVER_USERNAME));
        this.setPreventMove((NSNumber) dict.objectForKey(KEY_PREVENT_MOVE));
        this.setPreventAppSheet((NSNumber) dict.objectForKey(KEY_PREVENT_APP_SHEET));
        this.setSmimeEnabled((NSNumber) dict.objectForKey(KEY_SMIME_ENABLED));
        this.setSmimeSigningCertificateUUID((NSString) dict.objectForKey(KEY_SMIME_SIGNING_CERTIFICATE_UUID));
        this.setSmimeEncryptionCertificateUUID((NSString) dict.objectForKey(KEY_SMIME_ENCRYPTION_CERTIFICATE_UUID));
        this.setSmimeEnablePerMessageSwitch((NSNumber) dict.objectForKey(KEY_SMIME_ENABLE_PER_MESSAGE_SWITCH));
        this.setDisableMailRecentsSyncing((NSNumber) dict.objectForKey(KEY_DISABLE_MAIL_RECENTS_SYNCING));
        this.setAllowMailDrop((NSNumber) dict.objectForKey(KEY_ALLOW_MAIL_DROP));
    }

    /**
     * Reports the same constant the constructor sets as the payload type.
     */
    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    /**
     * Creates a NSDictionary for the whole content of the setting
     */
    @Override
    protected NSDictionary toDict() {

        // A new dictionary is built on every call, so repeated calls each return their own
        // instance.
        NSDictionary dict = new NSDictionary();

        //This call is needed to get all standard properties into the dictionary
        appendBasicPropsToDict(dict);

        // Each field is added only when it is not null, so an unset setting leaves its key out
        // entirely instead of writing an empty value. Reading such a dictionary back through
        // initFromDict yields null again, so unset fields stay unset across a round trip. Stored
        // plist objects are put in as they are, so a value read from a profile is written back
        // with its original plist type.
        if(accountDescription != null)
            dict.put(KEY_ACCOUNT_DESCRIPTION, accountDescription);
        if(accountName != null)
            dict.put(KEY_ACCOUNT_NAME, accountName);
        if(accountType != null)
            dict.put(KEY_ACCOUNT_TYPE, accountType);
        if(address != null)
            dict.put(KEY_ADDRESS, address);
        if(incomingMailServerAuthentication != null)
            dict.put(KEY_INCOMING_MAIL_SERVER_AUTH, incomingMailServerAuthentication);
        if(incomingMailServerHostName != null)
            dict.put(KEY_INCOMING_MAIL_SERVER_HOST_NAME, incomingMailServerHostName);
        // The port goes out as a plist number. If it was set through the public setter, it is the
        // NSNumber built from that int, e.g. 993.
        if(incomingMailServerPortNumber != null)
            dict.put(KEY_INCOMING_MAIL_SERVER_PORT_NUMBER, incomingMailServerPortNumber);
        if(incomingMailServerUseSSL != null)
            dict.put(KEY_INCOMING_MAIL_SERVER_USE_SSL, incomingMailServerUseSSL);
        if(incomingMailServerUsername != null)
            dict.put(KEY_INCOMING_MAIL_SERVER_USERNAME, incomingMailServerUsername);
        // The password goes into the dictionary as plain NSString text, exactly as stored.
        if(incomingPassword != null)
            dict.put(KEY_INCOMING_PASSWORD, incomingPassword);
        if(outgoingPassword != null)
            dict.put(KEY_OUTGOING_PASSWORD, outgoingPassword);
        if(outgoingPasswordSameAsIncomingPassword != null)
            dict.put(KEY_OUTGOING_PASSWORD_SAME_AS_INCOMING, outgoingPasswordSameAsIncomingPassword);
        if(outgoingMailServerAuthentication != null)
            dict.put(KEY_OUTGOING_MAIL_SERVER_AUTH, outgoingMailServerAuthentication);
        if(outgoingMailServerHostName != null)
            dict.put(KEY_OUTGOING_MAIL_SERVER_HOST_NAME, outgoingMailServerHostName);
        if(outgoingMailServerPortNumber != null)
            dict.put(KEY_OUTGOING_MAIL_SERVER_PORT_NUMBER, outgoingMailServerPortNumber);
        if(outgoingMailServerUseSSL != null)
            dict.put(KEY_OUTGOING_MAIL_SERVER_USE_SSL, outgoingMailServerUseSSL);
        if(outgoingMailServerUsername != null)
            dict.put(KEY_OUTGOING_MAIL_SERVER_USERNAME, outgoingMailServerUsername);
        if(preventMove != null)
            dict.put(KEY_PREVENT_MOVE, preventMove);
        if(preventAppSheet != null)
            dict.put(KEY_PREVENT_APP_SHEET, preventAppSheet);
        if(smimeEnabled != null)
            dict.put(KEY_SMIME_ENABLED, smimeEnabled);
        if(smimeSigningCertificateUUID != null)
            dict.put(KEY_SMIME_SIGNING_CERTIFICATE_UUID, smimeSigningCertificateUUID);
        if(smimeEncryptionCertificateUUID != null)
            dict.put(KEY_SMIME_ENCRYPTION_CERTIFICATE_UUID, smimeEncryptionCertificateUUID);
        if(smimeEnablePerMessageSwitch != null)
            dict.put(KEY_SMIME_ENABLE_PER_MESSAGE_SWITCH, smimeEnablePerMessageSwitch);
        if(disableMailRecentsSyncing != null)
            dict.put(KEY_DISABLE_MAIL_RECENTS_SYNCING, disableMailRecentsSyncing);
        if(allowMailDrop != null)
            dict.put(KEY_ALLOW_MAIL_DROP, allowMailDrop);

        // The dictionary holds the base properties plus only the mail settings that are set.
        return dict;
    }

    //Getter and setter of all used properties

    private NSString accountDescription;
    /**
     * These private NSString/NSNumber setters are reached only through initFromDict's casts. They
     * store the plist object directly, including null, and the same pattern repeats for every
     * field below.
     */
    private void setAccountDescription(NSString accountDescription) {
        this.accountDescription = accountDescription;
    }
    /**
     * Wraps the text in a new NSString. A null argument clears the field, so toDict leaves the key
     * out.
     */
    public void setAccountDescription(String accountDescription) {
        if(accountDescription == null)
            this.accountDescription = null;
        else
            this.accountDescription = new NSString(accountDescription);
    }
    /**
     * Returns the text of the stored NSString, or null when it was never set or the key was
     * missing when loaded.
     */
    public String getAccountDescription() {
        if(accountDescription != null)
            return accountDescription.toString();
        else
            return null;
    }

    /**
     * Holds the account name text, or null when unset; the public setter and getter convert to and
     * from String exactly as for the description above.
     */
    private NSString accountName;
    private void setAccountName(NSString accountName) {
        this.accountName = accountName;
    }
    public void setAccountName(String accountName) {
        if(accountName == null)
            this.accountName = null;
        else
            this.accountName = new NSString(accountName);
    }
    public String getAccountName() {
        if(accountName != null)
            return accountName.toString();
        else
            return null;
    }

    /**
     * Holds the account type as free text; no particular value is enforced here, and whatever is
     * stored is written as is.
     */
    private NSString accountType;
    private void setAccountType(NSString accountType) {
        this.accountType = accountType;
    }
    public void setAccountType(String accountType) {
        if(accountType == null)
            this.accountType = null;
        else
            this.accountType = new NSString(accountType);
    }
    public String getAccountType() {
        if(accountType != null)
            return accountType.toString();
        else
            return null;
    }

    /**
     * Holds the mail address text; it is stored and written without any format check.
     */
    private NSString address;
    private void setAddress(NSString address) {
        this.address = address;
    }
    public void setAddress(String address) {
        if(address == null)
            this.address = null;
        else
            this.address = new NSString(address);
    }
    public String getAddress() {
        if(address != null)
            return address.toString();
        else
            return null;
    }

    /**
     * Incoming authentication setting as free text, written under IncomingMailServerAuthentication
     * when set.
     */
    private NSString incomingMailServerAuthentication;
    private void setIncomingMailServerAuthentication(NSString incomingMailServerAuthentication) {
        this.incomingMailServerAuthentication = incomingMailServerAuthentication;
    }
    public void setIncomingMailServerAuthentication(String incomingMailServerAuthentication) {
        if(incomingMailServerAuthentication == null)
            this.incomingMailServerAuthentication = null;
        else
            this.incomingMailServerAuthentication = new NSString(incomingMailServerAuthentication);
    }
    public String getIncomingMailServerAuthentication() {
        if(incomingMailServerAuthentication != null)
            return incomingMailServerAuthentication.toString();
        else
            return null;
    }

    /**
     * Incoming host name text, null until set or loaded.
     */
    private NSString incomingMailServerHostName;
    private void setIncomingMailServerHostName(NSString incomingMailServerHostName) {
        this.incomingMailServerHostName = incomingMailServerHostName;
    }
    public void setIncomingMailServerHostName(String incomingMailServerHostName) {
        if(incomingMailServerHostName == null)
            this.incomingMailServerHostName = null;
        else
            this.incomingMailServerHostName = new NSString(incomingMailServerHostName);
    }
    public String getIncomingMailServerHostName() {
        if(incomingMailServerHostName != null)
            return incomingMailServerHostName.toString();
        else
            return null;
    }

    /**
     * Incoming port as a plist number, null until it is set or loaded.
     */
    private NSNumber incomingMailServerPortNumber;
    private void setIncomingMailServerPortNumber(NSNumber incomingMailServerPortNumber) {
        this.incomingMailServerPortNumber = incomingMailServerPortNumber;
    }
    /**
     * Takes a primitive int, so this setter can set a port but cannot clear it. Only initFromDict
     * with the key absent makes the field null. For example, passing 993 stores NSNumber 993,
     * which toDict then writes under IncomingMailServerPortNumber.
     */
    public void setIncomingMailServerPortNumber(int incomingMailServerPortNumber) {
        this.incomingMailServerPortNumber = new NSNumber(incomingMailServerPortNumber);
    }
    /**
     * Returns Integer so that an unset port reads as null rather than 0. A caller unboxing the
     * result to int would throw on null.
     */
    public Integer getIncomingMailServerPortNumber() {
        if(incomingMailServerPortNumber != null)
            return incomingMailServerPortNumber.intValue();
        else
            return null;
    }

    /**
     * Incoming SSL flag as a plist number, null when unset.
     */
    private NSNumber incomingMailServerUseSSL;
    private void setIncomingMailServerUseSSL(NSNumber incomingMailServerUseSSL) {
        this.incomingMailServerUseSSL = incomingMailServerUseSSL;
    }
    /**
     * Like the string setters, a null argument clears the field. The other Boolean setters below
     * follow the same pattern.
     */
    public void setIncomingMailServerUseSSL(Boolean incomingMailServerUseSSL) {
        // The null check comes first, so the Boolean is unboxed for the NSNumber constructor only
        // when it holds a value.
        this.incomingMailServerUseSSL = incomingMailServerUseSSL == null ? null : new NSNumber(incomingMailServerUseSSL);
    }
    /**
     * Returns Boolean so callers can tell "not set" (null) apart from false. boolValue converts
     * the stored number.
     */
    public Boolean getIncomingMailServerUseSSL() {
        if(incomingMailServerUseSSL != null)
            return incomingMailServerUseSSL.boolValue();
        else
            return null;
    }

    /**
     * Incoming user name text, written under IncomingMailServerUsername when set.
     */
    private NSString incomingMailServerUsername;
    private void setIncomingMailServerUsername(NSString incomingMailServerUsername) {
        this.incomingMailServerUsername = incomingMailServerUsername;
    }
    public void setIncomingMailServerUsername(String incomingMailServerUsername) {
        if(incomingMailServerUsername == null)
            this.incomingMailServerUsername = null;
        else
            this.incomingMailServerUsername = new NSString(incomingMailServerUsername);
    }
    public String getIncomingMailServerUsername() {
        if(incomingMailServerUsername != null)
            return incomingMailServerUsername.toString();
        else
            return null;
    }

    /**
     * Incoming password, kept as plain NSString text in memory and written into the dictionary as
     * is.
     */
    private NSString incomingPassword;
    private void setIncomingPassword(NSString incomingPassword) {
        this.incomingPassword = incomingPassword;
    }
    public void setIncomingPassword(String incomingPassword) {
        if(incomingPassword == null)
            this.incomingPassword = null;
        else
            this.incomingPassword = new NSString(incomingPassword);
    }
    public String getIncomingPassword() {
        if(incomingPassword != null)
            return incomingPassword.toString();
        else
            return null;
    }

    /**
     * Outgoing password text. It is kept separately from incomingPassword even when the
     * same-as-incoming flag is true.
     */
    private NSString outgoingPassword;
    private void setOutgoingPassword(NSString outgoingPassword) {
        this.outgoingPassword = outgoingPassword;
    }
    public void setOutgoingPassword(String outgoingPassword) {
        if(outgoingPassword == null)
            this.outgoingPassword = null;
        else
            this.outgoingPassword = new NSString(outgoingPassword);
    }
    public String getOutgoingPassword() {
        if(outgoingPassword != null)
            return outgoingPassword.toString();
        else
            return null;
    }

    /**
     * Flag stored as a plist number, null when unset. Its value does not change how either
     * password field is stored or written.
     */
    private NSNumber outgoingPasswordSameAsIncomingPassword;
    private void setOutgoingPasswordSameAsIncomingPassword(NSNumber outgoingPasswordSameAsIncomingPassword) {
        this.outgoingPasswordSameAsIncomingPassword = outgoingPasswordSameAsIncomingPassword;
    }
    /**
     * Same null handling as the other Boolean setters: null clears the flag, so the key is left
     * out of the dictionary.
     */
    public void setOutgoingPasswordSameAsIncomingPassword(Boolean outgoingPasswordSameAsIncomingPassword) {
        this.outgoingPasswordSameAsIncomingPassword = outgoingPasswordSameAsIncomingPassword == null ? null : new NSNumber(outgoingPasswordSameAsIncomingPassword);
    }
    /**
     * Returns null when the flag was never set, rather than false.
     */
    public Boolean getOutgoingPasswordSameAsIncomingPassword() {
        if(outgoingPasswordSameAsIncomingPassword != null)
            return outgoingPasswordSameAsIncomingPassword.boolValue();
        else
            return null;
    }

    /**
     * Outgoing authentication setting as free text, handled like the incoming one.
     */
    private NSString outgoingMailServerAuthentication;
    private void setOutgoingMailServerAuthentication(NSString outgoingMailServerAuthentication) {
        this.outgoingMailServerAuthentication = outgoingMailServerAuthentication;
    }
    public void setOutgoingMailServerAuthentication(String outgoingMailServerAuthentication) {
        if(outgoingMailServerAuthentication == null)
            this.outgoingMailServerAuthentication = null;
        else
            this.outgoingMailServerAuthentication = new NSString(outgoingMailServerAuthentication);
    }
    public String getOutgoingMailServerAuthentication() {
        if(outgoingMailServerAuthentication != null)
            return outgoingMailServerAuthentication.toString();
        else
            return null;
    }

    /**
     * Outgoing host name text, null until set or loaded.
     */
    private NSString outgoingMailServerHostName;
    private void setOutgoingMailServerHostName(NSString outgoingMailServerHostName) {
        this.outgoingMailServerHostName = outgoingMailServerHostName;
    }
    public void setOutgoingMailServerHostName(String outgoingMailServerHostName) {
        if(outgoingMailServerHostName == null)
            this.outgoingMailServerHostName = null;
        else
            this.outgoingMailServerHostName = new NSString(outgoingMailServerHostName);
    }
    public String getOutgoingMailServerHostName() {
        if(outgoingMailServerHostName != null)
            return outgoingMailServerHostName.toString();
        else
            return null;
    }

    /**
     * Outgoing port as a plist number, null until set or loaded.
     */
    private NSNumber outgoingMailServerPortNumber;
    private void setOutgoingMailServerPortNumber(NSNumber outgoingMailServerPortNumber) {
        this.outgoingMailServerPortNumber = outgoingMailServerPortNumber;
    }
    /**
     * Like the incoming port setter, this takes a primitive int and so cannot clear the field.
     */
    public void setOutgoingMailServerPortNumber(int outgoingMailServerPortNumber) {
        this.outgoingMailServerPortNumber = new NSNumber(outgoingMailServerPortNumber);
    }
    /**
     * Returns null for an unset port instead of 0, so callers must check before unboxing.
     */
    public Integer getOutgoingMailServerPortNumber() {
        if(outgoingMailServerPortNumber != null)
            return outgoingMailServerPortNumber.intValue();
        else
            return null;
    }

    /**
     * Outgoing SSL flag as a plist number, null when unset.
     */
    private NSNumber outgoingMailServerUseSSL;
    private void setOutgoingMailServerUseSSL(NSNumber outgoingMailServerUseSSL) {
        this.outgoingMailServerUseSSL = outgoingMailServerUseSSL;
    }
    /**
     * Null clears the flag; any other value is unboxed into a plist boolean.
     */
    public void setOutgoingMailServerUseSSL(Boolean outgoingMailServerUseSSL) {
        this.outgoingMailServerUseSSL = outgoingMailServerUseSSL == null ? null : new NSNumber(outgoingMailServerUseSSL);
    }
    public Boolean getOutgoingMailServerUseSSL() {
        if(outgoingMailServerUseSSL != null)
            return outgoingMailServerUseSSL.boolValue();
        else
            return null;
    }

    /**
     * Outgoing user name text, written under OutgoingMailServerUsername when set.
     */
    private NSString outgoingMailServerUsername;
    private void setOutgoingMailServerUsername(NSString outgoingMailServerUsername) {
        this.outgoingMailServerUsername = outgoingMailServerUsername;
    }
    public void setOutgoingMailServerUsername(String outgoingMailServerUsername) {
        if(outgoingMailServerUsername == null)
            this.outgoingMailServerUsername = null;
        else
            this.outgoingMailServerUsername = new NSString(outgoingMailServerUsername);
    }
    public String getOutgoingMailServerUsername() {
        if(outgoingMailServerUsername != null)
            return outgoingMailServerUsername.toString();
        else
            return null;
    }

    /**
     * Flag stored under PreventMove when set, null otherwise.
     */
    private NSNumber preventMove;
    private void setPreventMove(NSNumber preventMove) {
        this.preventMove = preventMove;
    }
    public void setPreventMove(Boolean preventMove) {
        this.preventMove = preventMove == null ? null : new NSNumber(preventMove);
    }
    public Boolean getPreventMove() {
        if(preventMove != null)
            return preventMove.boolValue();
        else
            return null;
    }

    /**
     * Flag stored under PreventAppSheet when set, null otherwise.
     */
    private NSNumber preventAppSheet;
    private void setPreventAppSheet(NSNumber preventAppSheet) {
        this.preventAppSheet = preventAppSheet;
    }
    public void setPreventAppSheet(Boolean preventAppSheet) {
        this.preventAppSheet = preventAppSheet == null ? null : new NSNumber(preventAppSheet);
    }
    public Boolean getPreventAppSheet() {
        if(preventAppSheet != null)
            return preventAppSheet.boolValue();
        else
            return null;
    }

    /**
     * S/MIME on/off flag, stored independently of the certificate UUID fields below.
     */
    private NSNumber smimeEnabled;
    private void setSmimeEnabled(NSNumber smimeEnabled) {
        this.smimeEnabled = smimeEnabled;
    }
    public void setSmimeEnabled(Boolean smimeEnabled) {
        this.smimeEnabled = smimeEnabled == null ? null : new NSNumber(smimeEnabled);
    }
    public Boolean getSmimeEnabled() {
        if(smimeEnabled != null)
            return smimeEnabled.boolValue();
        else
            return null;
    }

    /**
     * Signing certificate reference kept as free text. No UUID format is enforced when it is set
     * or loaded.
     */
    private NSString smimeSigningCertificateUUID;
    private void setSmimeSigningCertificateUUID(NSString smimeSigningCertificateUUID) {
        this.smimeSigningCertificateUUID = smimeSigningCertificateUUID;
    }
    public void setSmimeSigningCertificateUUID(String smimeSigningCertificateUUID) {
        if(smimeSigningCertificateUUID == null)
            this.smimeSigningCertificateUUID = null;
        else
            this.smimeSigningCertificateUUID = new NSString(smimeSigningCertificateUUID);
    }
    public String getSmimeSigningCertificateUUID() {
        if(smimeSigningCertificateUUID != null)
            return smimeSigningCertificateUUID.toString();
        else
            return null;
    }

    /**
     * Encryption certificate reference kept as free text, handled the same way as the signing one.
     */
    private NSString smimeEncryptionCertificateUUID;
    private void setSmimeEncryptionCertificateUUID(NSString smimeEncryptionCertificateUUID) {
        this.smimeEncryptionCertificateUUID = smimeEncryptionCertificateUUID;
    }
    public void setSmimeEncryptionCertificateUUID(String smimeEncryptionCertificateUUID) {
        if(smimeEncryptionCertificateUUID == null)
            this.smimeEncryptionCertificateUUID = null;
        else
            this.smimeEncryptionCertificateUUID = new NSString(smimeEncryptionCertificateUUID);
    }
    public String getSmimeEncryptionCertificateUUID() {
        if(smimeEncryptionCertificateUUID != null)
            return smimeEncryptionCertificateUUID.toString();
        else
            return null;
    }

    /**
     * Per-message switch flag, null when unset and written only when set.
     */
    private NSNumber smimeEnablePerMessageSwitch;
    private void setSmimeEnablePerMessageSwitch(NSNumber smimeEnablePerMessageSwitch) {
        this.smimeEnablePerMessageSwitch = smimeEnablePerMessageSwitch;
    }
    public void setSmimeEnablePerMessageSwitch(Boolean smimeEnablePerMessageSwitch) {
        this.smimeEnablePerMessageSwitch = smimeEnablePerMessageSwitch == null ? null : new NSNumber(smimeEnablePerMessageSwitch);
    }
    public Boolean getSmimeEnablePerMessageSwitch() {
        if(smimeEnablePerMessageSwitch != null)
            return smimeEnablePerMessageSwitch.boolValue();
        else
            return null;
    }

    /**
     * Written under the lower-case key disableMailRecentsSyncing.
     */
    private NSNumber disableMailRecentsSyncing;
    private void setDisableMailRecentsSyncing(NSNumber disableMailRecentsSyncing) {
        this.disableMailRecentsSyncing = disableMailRecentsSyncing;
    }
    public void setDisableMailRecentsSyncing(Boolean disableMailRecentsSyncing) {
        this.disableMailRecentsSyncing = disableMailRecentsSyncing == null ? null : new NSNumber(disableMailRecentsSyncing);
    }
    public Boolean getDisableMailRecentsSyncing() {
        if(disableMailRecentsSyncing != null)
            return disableMailRecentsSyncing.boolValue();
        else
            return null;
    }

    /**
     * Written under the lower-case key allowMailDrop when set.
     */
    private NSNumber allowMailDrop;
    private void setAllowMailDrop(NSNumber allowMailDrop) {
        this.allowMailDrop = allowMailDrop;
    }
    public void setAllowMailDrop(Boolean allowMailDrop) {
        this.allowMailDrop = allowMailDrop == null ? null : new NSNumber(allowMailDrop);
    }
    /**
     * Returns null when the key was absent or never set, so callers can tell that apart from an
     * explicit false.
     */
    public Boolean getAllowMailDrop() {
        if(allowMailDrop != null)
            return allowMailDrop.boolValue();
        else
            return null;
    }
}
