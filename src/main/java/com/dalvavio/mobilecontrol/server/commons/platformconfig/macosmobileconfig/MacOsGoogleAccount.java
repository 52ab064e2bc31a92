/*
 * Represents a Google account payload as three optional strings: description, account name and
 * email address. The constructor fills in the fixed type, version and display name plus a random
 * identifier. initFromDict reads the three string keys, and toDict writes them after the basic
 * properties, leaving out any that are null.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

import java.util.UUID;

public class MacOsGoogleAccount extends MacOsPayload {

    public final static String PAYLOAD_TYPE = "com.apple.google-oauth";
    public final static String PAYLOAD_DESCRIPTION = "Configures Google Accounts.";

    protected final static String KEY_ACCOUNT_DESCRIPTION = "AccountDescription";
    protected final static String KEY_ACCOUNT_NAME = "AccountName";
    protected final static String KEY_EMAIL_ADDRESS = "EmailAddress";

    private NSString accountDescription;
    private NSString accountName;
    private NSString emailAddress;


    public MacOsGoogleAccount() {
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription(PAYLOAD_DESCRIPTION);
        setPayloadOrganization("");
        setPayloadDisplayName("Google Account");
        // The identifier is the uppercase UUID with hyphens replaced by dots, so each new
        // instance, a clone included, starts from a different pair before any dictionary is read.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        setPayloadIdentifier(uuid.replaceAll("-", "."));
    }


    @Override
    protected void initFromDict(NSDictionary dict) {
        // A missing key leaves its field null; a non-string value fails the cast with
        // ClassCastException.
        setAccountDescription((NSString) dict.objectForKey(KEY_ACCOUNT_DESCRIPTION));
        setAccountName((NSString) dict.objectForKey(KEY_ACCOUNT_NAME));
        setEmailAddress((NSString) dict.objectForKey(KEY_EMAIL_ADDRESS));
    }


    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }


    @Override
    protected NSDictionary toDict() {
        NSDictionary dict = new NSDictionary();

        appendBasicPropsToDict(dict);

        if (accountDescription != null) {
            dict.put(KEY_ACCOUNT_DESCRIPTION, accountDescription);
        }

        if (accountName != null) {
            dict.put(KEY_ACCOUNT_NAME, accountName);
        }

        if (emailAddress != null) {
            dict.put(KEY_EMAIL_ADDRESS, emailAddress);
        }

        return dict;
    }


    /**
     * The private NSString setters serve initFromDict and store the plist objects as read; the
     * public String overloads wrap or clear them.
     */
    private void setAccountDescription(NSString accountDescription) {
        this.accountDescription = accountDescription;
    }


    /**
     * Passing null clears the field, which removes the key from toDict's output; the name and
     * email setters behave the same way.
     */
    public void setAccountDescription(String accountDescription) {
        if (accountDescription == null) {
            this.accountDescription = null;
        } else {
            this.accountDescription = new NSString(accountDescription);
        }
    }


    /**
     * Returns the stored text, or null when unset.
     */
    public String getAccountDescription() {
        if (accountDescription != null) {
            return accountDescription.toString();
        } else {
            return null;
        }
    }


    private void setAccountName(NSString accountName) {
        this.accountName = accountName;
    }


    public void setAccountName(String accountName) {
        if (accountName == null) {
            this.accountName = null;
        } else {
            this.accountName = new NSString(accountName);
        }
    }


    public String getAccountName() {
        if (accountName != null) {
            return accountName.toString();
        } else {
            return null;
        }
    }


    private void setEmailAddress(NSString emailAddress) {
        this.emailAddress = emailAddress;
    }


    public void setEmailAddress(String emailAddress) {
        if (emailAddress == null) {
            this.emailAddress = null;
        } else {
            this.emailAddress = new NSString(emailAddress);
        }
    }


    public String getEmailAddress() {
        if (emailAddress != null) {
            return emailAddress.toString();
        } else {
            return null;
        }
    }

    public MacOsGoogleAccount getClone() {
        // Unlike the firewall clone, the dictionary goes straight to fromDict with no XML round
        // trip and no error handling.
        NSDictionary dictionary = toDict();
        MacOsGoogleAccount clone = new MacOsGoogleAccount();
        clone.fromDict(dictionary);
        return clone;
    }
}
