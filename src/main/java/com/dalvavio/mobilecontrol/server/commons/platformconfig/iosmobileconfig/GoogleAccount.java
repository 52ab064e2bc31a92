/*
 * Models a plist payload of type com.apple.google-oauth that holds an optional account
 * description, account name and email address. Each value is stored as an NSString. The public
 * String setters wrap non-null input and store null as null, and the getters unwrap back to a
 * String or null. initFromDict reads the three keys from a dictionary, and toDict writes the base
 * properties followed by each non-null value. getClone copies a payload by passing toDict's output
 * into fromDict on a new instance.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

import java.util.UUID;

public class GoogleAccount extends Payload {
    public static final String PAYLOAD_DESCRIPTION = "Configures Google Accounts.";
    public static final String PAYLOAD_TYPE = "com.apple.google-oauth";
    protected static final String KEY_ACCOUNT_DESCRIPTION = "AccountDescription";
    protected static final String KEY_ACCOUNT_NAME = "AccountName";
    protected static final String KEY_EMAIL_ADDRESS = "EmailAddress";

    private NSString accountDescription;
    private NSString accountName;
    private NSString emailAddress;

    public GoogleAccount() {
        this.setPayloadType(PAYLOAD_TYPE);
        this.setPayloadVersion(1);
        this.setPayloadDescription(PAYLOAD_DESCRIPTION);
        this.setPayloadOrganization("");
        this.setPayloadDisplayName("Google Account");
        // Every new instance, including the one getClone builds, first gets its own random UUID;
        // the identifier is the same string with dashes replaced by dots.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        this.setPayloadUUID(uuid);
        this.setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    @Override
    protected void initFromDict(final NSDictionary dict) {
        // A missing key gives null and leaves that field unset; a value of another plist type
        // throws ClassCastException on the cast.
        this.setAccountDescription((NSString) dict.objectForKey(KEY_ACCOUNT_DESCRIPTION));
        this.setAccountName((NSString) dict.objectForKey(KEY_ACCOUNT_NAME));
        this.setEmailAddress((NSString) dict.objectForKey(KEY_EMAIL_ADDRESS));
    }

    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    @Override
    protected NSDictionary toDict() {
        NSDictionary dict = new NSDictionary();
        super.appendBasicPropsToDict(dict);

        // Unset fields are omitted, so a dictionary written and read back keeps them null.
        if (this.accountDescription != null) {
            dict.put(KEY_ACCOUNT_DESCRIPTION, this.accountDescription);
        }

        if (this.accountName != null) {
            dict.put(KEY_ACCOUNT_NAME, this.accountName);
        }

        if (this.emailAddress != null) {
            dict.put(KEY_EMAIL_ADDRESS, this.emailAddress);
        }

        return dict;
    }

    private void setAccountDescription(final NSString accountDescription) {
        this.accountDescription = accountDescription;
    }

    public void setAccountDescription(final String accountDescription) {
        // Null is handled on its own branch so that passing null clears the field and toDict drops
        // the key.
        if(accountDescription == null) {
            this.accountDescription = null;
        } else {
            this.accountDescription = new NSString(accountDescription);
        }
    }

    public String getAccountDescription() {
        // An unset field returns null, not an empty string.
        if(this.accountDescription != null) {
            return this.accountDescription.toString();
        }

        return null;
    }

    private void setAccountName(final NSString accountName) {
        this.accountName = accountName;
    }

    public void setAccountName(final String accountName) {
        if(accountName == null) {
            this.accountName = null;
        } else {
            this.accountName = new NSString(accountName);
        }
    }

    public String getAccountName() {
        if(this.accountName != null) {
            return this.accountName.toString();
        }

        return null;
    }

    private void setEmailAddress(final NSString emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setEmailAddress(final String emailAddress) {
        if(emailAddress == null) {
            this.emailAddress = null;
        } else {
            this.emailAddress = new NSString(emailAddress);
        }
    }

    public String getEmailAddress() {
        if(this.emailAddress != null) {
            return this.emailAddress.toString();
        }

        return null;
    }

    public GoogleAccount getClone() {
        // Copies by a dictionary round trip, so the copy can only receive values that toDict
        // writes; fields left null in this object stay null in the copy.
        NSDictionary nsDictionary =  this.toDict();
        GoogleAccount googleAccount = new GoogleAccount();
        googleAccount.fromDict(nsDictionary);
        return googleAccount;
    }
}
