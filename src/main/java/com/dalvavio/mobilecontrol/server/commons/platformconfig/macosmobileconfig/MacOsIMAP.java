/*
 * Models a managed mail account payload whose seventeen optional settings are kept as
 * property-list objects and converted to and from an NSDictionary. The constructor fills the
 * inherited payload header with fixed text and a fresh random UUID. initFromDict copies typed
 * values out of a parsed dictionary through private setters, and toDict writes them back under the
 * same key constants. Public setters and getters translate between Java values and the stored
 * NSString or NSNumber fields, and a null field means its key is left out of the output.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.util.UUID;

/**
 * Fields hold the plist objects themselves, so toDict can put them into the output dictionary
 * without any conversion.
 */
public class MacOsIMAP extends MacOsPayload {
    /**
     * Set as the payload type by the constructor and reported by getSupportedPayloadType, so both
     * places stay in step through this one constant.
     */
    public static final String PAYLOAD_TYPE="com.apple.mail.managed";

    /**
     * Dictionary keys shared by initFromDict and toDict; changing one constant renames the key for
     * both reading and writing.
     */
    public static final String KEY_ACCOUNT_DESCRIPTION="EmailAccountDescription";
    public static final String KEY_ACCOUNT_NAME="EmailAccountName";
    public static final String KEY_ACCOUNT_TYPE="EmailAccountType";
    public static final String KEY_ADDRESS="EmailAddress";
    public static final String KEY_INCOMING_MAIL_SERVER_AUTH="IncomingMailServerAuthentication";
    public static final String KEY_INCOMING_MAIL_SERVER_HOST_NAME="IncomingMailServerHostName";
    public static final String KEY_INCOMING_MAIL_SERVER_PORT_NUMBER="IncomingMailServerPortNumber";
    public static final String KEY_INCOMING_MAIL_SERVER_USE_SSL="IncomingMailServerUseSSL";
    public static final String KEY_INCOMING_MAIL_SERVER_USERNAME="IncomingMailServerUsername";
    public static final String KEY_INCOMING_PASSWORD="IncomingPassword";
    public static final String KEY_OUTGOING_PASSWORD="OutgoingPassword";
    public static final String KEY_OUTGOING_PASSWORD_SAME_AS_INCOMING="OutgoingPasswordSameAsIncomingPassword";
    public static final String KEY_OUTGOING_MAIL_SERVER_AUTH="OutgoingMailServerAuthentication";
    public static final String KEY_OUTGOING_MAIL_SERVER_HOST_NAME="OutgoingMailServerHostName";
    public static final String KEY_OUTGOING_MAIL_SERVER_PORT_NUMBER="OutgoingMailServerPortNumber";
    public static final String KEY_OUTGOING_MAIL_SERVER_USE_SSL="OutgoingMailServerUseSSL";
    public static final String KEY_OUTGOING_MAIL_SERVER_USERNAME="OutgoingMailServerUsername";

    /**
     * Every field starts null and stays null until a setter or initFromDict fills it; toDict
     * relies on null to mean "omit this key".
     */
    private NSString accountDescription;
    private NSString accountName;
    private NSString accountType;
    private NSString address;
    private NSString incomingMailServerAuthentication;
    private NSString incomingMailServerHostName;
    /**
     * Ports hold integer NSNumbers and the UseSSL and SameAsIncoming flags hold boolean NSNumbers;
     * the getters read them back with intValue and boolValue respectively.
     */
    private NSNumber incomingMailServerPortNumber;
    private NSNumber incomingMailServerUseSSL;
    private NSString incomingMailServerUsername;
    /**
     * Passwords are stored as plain NSString values and are written into the dictionary by toDict
     * exactly like the other strings.
     */
    private NSString incomingPassword;
    private NSString outgoingPassword;
    private NSNumber outgoingPasswordSameAsIncomingPassword;
    private NSString outgoingMailServerAuthentication;
    private NSString outgoingMailServerHostName;
    private NSNumber outgoingMailServerPortNumber;
    private NSNumber outgoingMailServerUseSSL;
    private NSString outgoingMailServerUsername;

    /**
     * A new instance gets a fixed description and display name, an empty organization, version 1
     * and a fresh identity; the account fields stay null until set.
     */
    public MacOsIMAP(){
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("This payload configures an IMAP account.");
        setPayloadOrganization("");
        setPayloadDisplayName("IMAP");
        // Uppercased random UUID, for example "1B4E28BA-2FA1-11D2-883F-0016D3CCA427", used both as
        // the payload UUID and as the base of the identifier.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        // The hyphens become dots, so the example above gives the identifier
        // "1B4E28BA.2FA1.11D2.883F.0016D3CCA427"; a second instance gets a different pair.
        setPayloadIdentifier(uuid.replaceAll("-","."));
    }

    /**
     * objectForKey gives null for an absent key, which clears the matching field; a value of
     * another plist type under a known key makes its cast throw ClassCastException and stops the
     * copy part way.
     */
    @Override
    protected void initFromDict(NSDictionary dict) {
        setAccountDescription((NSString)dict.objectForKey(KEY_ACCOUNT_DESCRIPTION));
        setAccountName((NSString)dict.objectForKey(KEY_ACCOUNT_NAME));
        setAccountType((NSString)dict.objectForKey(KEY_ACCOUNT_TYPE));
        setAddress((NSString)dict.objectForKey(KEY_ADDRESS));
        setIncomingMailServerAuthentication((NSString)dict.objectForKey(KEY_INCOMING_MAIL_SERVER_AUTH));
        setIncomingMailServerHostName((NSString)dict.objectForKey(KEY_INCOMING_MAIL_SERVER_HOST_NAME));
        setIncomingMailServerPortNumber((NSNumber)dict.objectForKey(KEY_INCOMING_MAIL_SERVER_PORT_NUMBER));
        setIncomingMailServerUseSSL((NSNumber)dict.objectForKey(KEY_INCOMING_MAIL_SERVER_USE_SSL));
        setIncomingMailServerUsername((NSString)dict.objectForKey(KEY_INCOMING_MAIL_SERVER_USERNAME));
        setIncomingPassword((NSString)dict.objectForKey(KEY_INCOMING_PASSWORD));
        setOutgoingPassword((NSString)dict.objectForKey(KEY_OUTGOING_PASSWORD));
        setOutgoingPasswordSameAsIncomingPassword((NSNumber)dict.objectForKey(KEY_OUTGOING_PASSWORD_SAME_AS_INCOMING));
        setOutgoingMailServerAuthentication((NSString)dict.objectForKey(KEY_OUTGOING_MAIL_SERVER_AUTH));
        setOutgoingMailServerHostName((NSString)dict.objectForKey(KEY_OUTGOING_MAIL_SERVER_HOST_NAME));
        setOutgoingMailServerPortNumber((NSNumber)dict.objectForKey(KEY_OUTGOING_MAIL_SERVER_PORT_NUMBER));
        setOutgoingMailServerUseSSL((NSNumber)dict.objectForKey(KEY_OUTGOING_MAIL_SERVER_USE_SSL));
        setOutgoingMailServerUsername((NSString)dict.objectForKey(KEY_OUTGOING_MAIL_SERVER_USERNAME));
    }

    /**
     * Returns the same constant the constructor sets as the payload type.
     */
    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    /**
     * Builds a new dictionary on each call from the inherited basic properties plus the account
     * fields that are set.
     */
    @Override
    protected NSDictionary toDict() {
        NSDictionary dict=new NSDictionary();
        // The inherited properties go in first, before any account key is added.
        appendBasicPropsToDict(dict);

        // Each account key follows the same pattern: it is put only when its field is non-null, so
        // a field never set, or read from a dictionary without that key, produces no entry rather
        // than an empty one.
        if(accountDescription!=null){
            dict.put(KEY_ACCOUNT_DESCRIPTION,accountDescription);
        }
        if(accountName!=null){
            dict.put(KEY_ACCOUNT_NAME,accountName);
        }
        if(accountType!=null){
            dict.put(KEY_ACCOUNT_TYPE,accountType);
        }
        if(address!=null){
            dict.put(KEY_ADDRESS,address);
        }
        if(incomingMailServerAuthentication!=null){
            dict.put(KEY_INCOMING_MAIL_SERVER_AUTH,incomingMailServerAuthentication);
        }
        if(incomingMailServerHostName!=null){
            dict.put(KEY_INCOMING_MAIL_SERVER_HOST_NAME,incomingMailServerHostName);
        }
        // The port is put as the stored NSNumber, so a port set as 993 is written as the integer
        // 993.
        if(incomingMailServerPortNumber!=null){
            dict.put(KEY_INCOMING_MAIL_SERVER_PORT_NUMBER,incomingMailServerPortNumber);
        }
        if(incomingMailServerUseSSL!=null){
            dict.put(KEY_INCOMING_MAIL_SERVER_USE_SSL,incomingMailServerUseSSL);
        }
        if(incomingMailServerUsername!=null){
            dict.put(KEY_INCOMING_MAIL_SERVER_USERNAME,incomingMailServerUsername);
        }
        // Incoming and outgoing passwords are written independently; the SameAsIncoming flag is
        // put as its own key and does not change which password keys appear.
        if(incomingPassword!=null){
            dict.put(KEY_INCOMING_PASSWORD,incomingPassword);
        }
        if(outgoingPassword!=null){
            dict.put(KEY_OUTGOING_PASSWORD,outgoingPassword);
        }
        if(outgoingPasswordSameAsIncomingPassword!=null){
            dict.put(KEY_OUTGOING_PASSWORD_SAME_AS_INCOMING,outgoingPasswordSameAsIncomingPassword);
        }
        if(outgoingMailServerAuthentication!=null){
            dict.put(KEY_OUTGOING_MAIL_SERVER_AUTH,outgoingMailServerAuthentication);
        }
        if(outgoingMailServerHostName!=null){
            dict.put(KEY_OUTGOING_MAIL_SERVER_HOST_NAME,outgoingMailServerHostName);
        }
        if(outgoingMailServerPortNumber!=null){
            dict.put(KEY_OUTGOING_MAIL_SERVER_PORT_NUMBER,outgoingMailServerPortNumber);
        }
        if(outgoingMailServerUseSSL!=null){
            dict.put(KEY_OUTGOING_MAIL_SERVER_USE_SSL,outgoingMailServerUseSSL);
        }
        if(outgoingMailServerUsername!=null){
            dict.put(KEY_OUTGOING_MAIL_SERVER_USERNAME,outgoingMailServerUsername);
        }

        return dict;
    }

    /**
     * Private overload used by initFromDict, storing the parsed NSString as is; the public String
     * overload below wraps a Java string instead.
     */
    private void setAccountDescription(NSString accountDescription){
        this.accountDescription=accountDescription;
    }

    /**
     * Null clears the field so toDict omits the key; any other string, including an empty one, is
     * wrapped and written.
     */
    public void setAccountDescription(String accountDescription){
        if(accountDescription==null){
            this.accountDescription=null;
        }else {
            this.accountDescription = new NSString(accountDescription);
        }
    }

    /**
     * Returns null when unset, so a value passed to the setter comes back as the same text.
     */
    public String getAccountDescription(){
        if(accountDescription!=null){
            return accountDescription.toString();
        }
        return null;
    }

    private void setAccountName(NSString accountName){
        this.accountName=accountName;
    }

    public void setAccountName(String accountName){
        if(accountName==null){
            this.accountName=null;
        }else {
            this.accountName = new NSString(accountName);
        }
    }

    public String getAccountName(){
        if(accountName!=null){
            return accountName.toString();
        }
        return null;
    }

    private void setAccountType(NSString accountType){
        this.accountType=accountType;
    }

    public void setAccountType(String accountType){
        if(accountType==null){
            this.accountType=null;
        }else {
            this.accountType = new NSString(accountType);
        }
    }

    public String getAccountType(){
        if(accountType!=null){
            return accountType.toString();
        }
        return null;
    }

    private void setAddress(NSString address){
        this.address=address;
    }

    public void setAddress(String address){
        if(address==null){
            this.address=null;
        }else {
            this.address = new NSString(address);
        }
    }

    public String getAddress(){
        if(address!=null){
            return address.toString();
        }
        return null;
    }

    private void setIncomingMailServerAuthentication(NSString incomingMailServerAuthentication){
        this.incomingMailServerAuthentication=incomingMailServerAuthentication;
    }

    public void setIncomingMailServerAuthentication(String incomingMailServerAuthentication){
        if(incomingMailServerAuthentication==null){
            this.incomingMailServerAuthentication=null;
        }else {
            this.incomingMailServerAuthentication = new NSString(incomingMailServerAuthentication);
        }
    }

    public String getIncomingMailServerAuthentication(){
        if(incomingMailServerAuthentication!=null){
            return incomingMailServerAuthentication.toString();
        }
        return null;
    }

    private void setIncomingMailServerHostName(NSString incomingMailServerHostName){
        this.incomingMailServerHostName=incomingMailServerHostName;
    }

    public void setIncomingMailServerHostName(String incomingMailServerHostName){
        if(incomingMailServerHostName==null){
            this.incomingMailServerHostName=null;
        }else {
            this.incomingMailServerHostName = new NSString(incomingMailServerHostName);
        }
    }

    public String getIncomingMailServerHostName(){
        if(incomingMailServerHostName!=null){
            return incomingMailServerHostName.toString();
        }
        return null;
    }

    private void setIncomingMailServerPortNumber(NSNumber incomingMailServerPortNumber){
        this.incomingMailServerPortNumber=incomingMailServerPortNumber;
    }

    /**
     * Takes a primitive int, so this overload cannot clear the port; within this class only
     * initFromDict with the key absent sets it back to null.
     */
    public void setIncomingMailServerPortNumber(int incomingMailServerPortNumber){
        this.incomingMailServerPortNumber=new NSNumber(incomingMailServerPortNumber);
    }

    /**
     * Returns null when unset; after setIncomingMailServerPortNumber(993) it returns 993.
     */
    public Integer getIncomingMailServerPortNumber(){
        if(incomingMailServerPortNumber!=null){
            return incomingMailServerPortNumber.intValue();
        }
        return null;
    }

    private void setIncomingMailServerUseSSL(NSNumber incomingMailServerUseSSL){
        this.incomingMailServerUseSSL=incomingMailServerUseSSL;
    }

    /**
     * Stores a boolean NSNumber; like the port setter it cannot return the field to the unset
     * state.
     */
    public void setIncomingMailServerUseSSL(boolean incomingMailServerUseSSL){
        this.incomingMailServerUseSSL=new NSNumber(incomingMailServerUseSSL);
    }

    /**
     * An unset flag reads as false, so callers cannot tell unset from an explicit false, while
     * toDict still distinguishes them by omitting the key.
     */
    public boolean getIncomingMailServerUseSSL(){
        if(incomingMailServerUseSSL!=null){
            return incomingMailServerUseSSL.boolValue();
        }
        return false;
    }

    private void setIncomingMailServerUsername(NSString incomingMailServerUsername){
        this.incomingMailServerUsername=incomingMailServerUsername;
    }

    public void setIncomingMailServerUsername(String incomingMailServerUsername){
        if(incomingMailServerUsername==null){
            this.incomingMailServerUsername=null;
        }else {
            this.incomingMailServerUsername = new NSString(incomingMailServerUsername);
        }
    }

    public String getIncomingMailServerUsername(){
        if(incomingMailServerUsername!=null){
            return incomingMailServerUsername.toString();
        }
        return null;
    }

    private void setIncomingPassword(NSString incomingPassword){
        this.incomingPassword=incomingPassword;
    }

    /**
     * Null clears the stored password, which removes the IncomingPassword key from the next toDict
     * result.
     */
    public void setIncomingPassword(String incomingPassword){
        if(incomingPassword==null){
            this.incomingPassword=null;
        }else {
            this.incomingPassword = new NSString(incomingPassword);
        }
    }

    public String getIncomingPassword(){
        if(incomingPassword!=null){
            return incomingPassword.toString();
        }
        return null;
    }

    private void setOutgoingPassword(NSString outgoingPassword){
        this.outgoingPassword=outgoingPassword;
    }

    public void setOutgoingPassword(String outgoingPassword){
        if(outgoingPassword==null){
            this.outgoingPassword=null;
        }else {
            this.outgoingPassword = new NSString(outgoingPassword);
        }
    }

    public String getOutgoingPassword(){
        if(outgoingPassword!=null){
            return outgoingPassword.toString();
        }
        return null;
    }

    private void setOutgoingPasswordSameAsIncomingPassword(NSNumber outgoingPasswordSameAsIncomingPassword){
        this.outgoingPasswordSameAsIncomingPassword=outgoingPasswordSameAsIncomingPassword;
    }

    /**
     * Records the flag independently of the two password fields; setting it does not copy or clear
     * either password.
     */
    public void setOutgoingPasswordSameAsIncomingPassword(boolean outgoingPasswordSameAsIncomingPassword){
        this.outgoingPasswordSameAsIncomingPassword=new NSNumber(outgoingPasswordSameAsIncomingPassword);
    }

    /**
     * Reads false both when the flag was set to false and when it was never set.
     */
    public boolean getOutgoingPasswordSameAsIncomingPassword(){
        if(outgoingPasswordSameAsIncomingPassword!=null){
            return outgoingPasswordSameAsIncomingPassword.boolValue();
        }
        return false;
    }

    private void setOutgoingMailServerAuthentication(NSString outgoingMailServerAuthentication){
        this.outgoingMailServerAuthentication=outgoingMailServerAuthentication;
    }

    public void setOutgoingMailServerAuthentication(String outgoingMailServerAuthentication){
        if(outgoingMailServerAuthentication==null){
            this.outgoingMailServerAuthentication=null;
        }else {
            this.outgoingMailServerAuthentication = new NSString(outgoingMailServerAuthentication);
        }
    }

    public String getOutgoingMailServerAuthentication(){
        if(outgoingMailServerAuthentication!=null){
            return outgoingMailServerAuthentication.toString();
        }
        return null;
    }

    private void setOutgoingMailServerHostName(NSString outgoingMailServerHostName){
        this.outgoingMailServerHostName=outgoingMailServerHostName;
    }

    public void setOutgoingMailServerHostName(String outgoingMailServerHostName){
        if(outgoingMailServerHostName==null){
            this.outgoingMailServerHostName=null;
        }else {
            this.outgoingMailServerHostName = new NSString(outgoingMailServerHostName);
        }
    }

    public String getOutgoingMailServerHostName(){
        if(outgoingMailServerHostName!=null){
            return outgoingMailServerHostName.toString();
        }
        return null;
    }

    private void setOutgoingMailServerPortNumber(NSNumber outgoingMailServerPortNumber){
        this.outgoingMailServerPortNumber=outgoingMailServerPortNumber;
    }

    /**
     * Same as the incoming port setter: always stores a value and cannot clear it.
     */
    public void setOutgoingMailServerPortNumber(int outgoingMailServerPortNumber){
        this.outgoingMailServerPortNumber=new NSNumber(outgoingMailServerPortNumber);
    }

    /**
     * Returns null when no outgoing port was set or read, rather than a default port.
     */
    public Integer getOutgoingMailServerPortNumber(){
        if(outgoingMailServerPortNumber!=null){
            return outgoingMailServerPortNumber.intValue();
        }
        return null;
    }

    private void setOutgoingMailServerUseSSL(NSNumber outgoingMailServerUseSSL){
        this.outgoingMailServerUseSSL=outgoingMailServerUseSSL;
    }

    /**
     * Stores a boolean NSNumber that toDict writes under OutgoingMailServerUseSSL.
     */
    public void setOutgoingMailServerUseSSL(boolean outgoingMailServerUseSSL){
        this.outgoingMailServerUseSSL=new NSNumber(outgoingMailServerUseSSL);
    }

    /**
     * Unset reads as false, the same as an explicit false.
     */
    public boolean getOutgoingMailServerUseSSL(){
        if(outgoingMailServerUseSSL!=null){
            return outgoingMailServerUseSSL.boolValue();
        }
        return false;
    }

    private void setOutgoingMailServerUsername(NSString outgoingMailServerUsername){
        this.outgoingMailServerUsername=outgoingMailServerUsername;
    }

    public void setOutgoingMailServerUsername(String outgoingMailServerUsername){
        if(outgoingMailServerUsername==null){
            this.outgoingMailServerUsername=null;
        }else {
            this.outgoingMailServerUsername = new NSString(outgoingMailServerUsername);
        }
    }

    /**
     * Returns null when unset, matching the other string getters.
     */
    public String getOutgoingMailServerUsername(){
        if(outgoingMailServerUsername!=null){
            return outgoingMailServerUsername.toString();
        }
        return null;
    }
}
