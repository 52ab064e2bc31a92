/*
 * Models the managed domains payload, which here carries only a list of email domains, and
 * converts it between a String array and a plist dictionary. Reading turns each array element into
 * text, and writing hands the array to a shared helper from the iOS configuration code after the
 * base payload entries.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.PerAppVpn;

import java.util.UUID;

public class MacOsManagedDomains extends MacOsPayload
{
    public static final String PAYLOAD_TYPE = "com.apple.domains";

    protected static final String KEY_EMAIL_DOMAINS = "EmailDomains";

    private String[] emailDomains;

    public MacOsManagedDomains()
    {
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("Configures managed web and email domains.");
        setPayloadOrganization("");
        setPayloadDisplayName("Managed domains");

        String uuid = UUID.randomUUID().toString().toUpperCase();
        this.setPayloadUUID(uuid);
        this.setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    @Override protected void initFromDict(NSDictionary dict)
    {
        NSArray emailDomainsArray = (NSArray) dict.objectForKey(KEY_EMAIL_DOMAINS);

        // When the key is absent, the current array is kept rather than cleared. Each element is
        // turned into text with toString, so entries that are not strings are accepted too.
        if (emailDomainsArray != null) {
            NSObject[] tmp = emailDomainsArray.getArray();
            String[] emailDomainsTmp = new String[tmp.length];
            for (int i = 0; i < tmp.length; i++)
                emailDomainsTmp[i] = tmp[i].toString();
            this.setEmailDomains(emailDomainsTmp);
        }
    }

    @Override protected String getSupportedPayloadType()
    {
        return PAYLOAD_TYPE;
    }

    @Override protected NSDictionary toDict()
    {
        NSDictionary dict = new NSDictionary();

        appendBasicPropsToDict(dict);

        // Null or empty strings are skipped, so the array may be shorter than the source array
        // and positions need not match it.
        PerAppVpn.addStringArrayToDict(dict, KEY_EMAIL_DOMAINS, emailDomains);

        return dict;
    }

    /**
     * Returns the stored array itself, not a copy, so edits by the caller change later output.
     */
    public String[] getEmailDomains()
    {
        return emailDomains;
    }

    public void setEmailDomains(String[] emailDomains)
    {
        this.emailDomains = emailDomains;
    }
}
