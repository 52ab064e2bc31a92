/*
 * Models a SCEP enrollment payload as dd-plist objects and converts between a parsed dictionary
 * and the fields held here. initFromDict reads every setting from the nested PayloadContent
 * dictionary through the private plist-typed setters. toDict writes only the non-null fields into
 * a fresh PayloadContent dictionary and then lets the base class add its common keys. Public
 * setters take plain Java values and wrap them, and getters unwrap them, returning null for
 * anything unset. The subject is the only field kept as a Java String: it is flattened to
 * "type=value,type=value" on read and expanded back into nested sets on write.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSSet;
import com.dd.plist.NSString;

import java.io.IOException;
import java.util.UUID;

/**
 * This profile configures SCEP enrollment.
 */
public class Scep extends Payload {
    /**
     * Set as the payload type by the constructor and also returned by getSupportedPayloadType, so
     * both places agree.
     */
    public static final String PAYLOAD_TYPE = "com.apple.security.scep";

    /**
     * Keys used inside the PayloadContent dictionary, in both initFromDict and toDict.
     */
    protected static final String KEY_CHALLENGE = "Challenge";
    protected static final String KEY_URL = "URL";
    protected static final String KEY_KEYTYPE = "Key Type";
    protected static final String KEY_KEYUSAGE = "Key Usage";
    protected static final String KEY_KEYSIZE = "Keysize";
    protected static final String KEY_NAME = "Name";
    protected static final String KEY_RETRIES = "Retries";
    protected static final String KEY_RETRYDELAY = "RetryDelay";
    protected static final String KEY_CAFINGERPRINT = "CAFingerprint";
    protected static final String KEY_SUBJECT = "Subject";
    protected static final String KEY_SUBJECTALTNAME = "SubjectAltName";
    /**
     * These four keys live one level deeper, inside the SubjectAltName sub-dictionary.
     */
    protected static final String KEY_NTPRINCIPALNAME = "ntPrincipalName";
    protected static final String KEY_RFC822NAME = "rfc822Name";
    protected static final String KEY_DNSNAME = "dNSName";
    protected static final String KEY_UNIFORMRESOURCEIDENTIFIER = "uniformResourceIdentifier";

    public static final String    VALUE_KEYTYPE_RSA = "RSA";
    /**
     * Key usage is a bit mask, so 5 is 1 plus 4: signing and encryption together.
     */
    public static final int    VALUE_KEYUSAGE_SIGN = 1;
    public static final int    VALUE_KEYUSAGE_ENCRYPT = 4;
    public static final int    VALUE_KEYUSAGE_ENCRYPTANDSIGN = 5;


    /**
     * Each field stays null until set, and toDict leaves out the key of every null field.
     */
    private NSString challenge;
    private NSString url;
    private NSString keyType;
    private NSNumber keyUsage;
    private NSNumber keySize;
    private NSString name;
    private NSNumber retries;
    private NSNumber retryDelay;
    private NSData caFingerprint;
    /**
     * Held in flattened comma-separated form, unlike the other fields, which hold plist objects.
     */
    private String subject;

    /**
     * Alternative names, written together under SubjectAltName.
     */
    private NSString subjectAltNameNtPrincipalName;
    private NSString subjectAltNameRfc822Name;
    private NSString subjectAltNameDNSName;
    private NSString subjectAltNameUniformResourceIdentifier;



    /**
     * Fills in fixed defaults and a fresh identity, so every new instance gets its own UUID.
     */
    public Scep () {
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("Configures SCEP");
        setPayloadOrganization("");
        setPayloadDisplayName("SCEP");

        // The UUID is upper-cased, and the identifier is that UUID with dashes replaced by dots,
        // e.g. "0A1B2C3D-4E5F-6A7B-8C9D-0E1F2A3B4C5D" becomes
        // "0A1B2C3D.4E5F.6A7B.8C9D.0E1F2A3B4C5D".
        final String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    /**
     * Construct a SCEP profile (device certificate) for Duo
     */
    public Scep(boolean duo) {
        // Runs the default constructor first so that every default is in place; the Duo branch
        // then overrides only the name, description and display name, and false leaves the
        // defaults unchanged.
        this();

        if (duo) {
            this.setName("Duo");
            this.setPayloadDescription("Configures Duo SCEP");
            this.setPayloadDisplayName("Duo device certificate");
        }
    }

    @Override
    protected void initFromDict(NSDictionary dict) {
        // Requires a PayloadContent dictionary, because the next lines dereference it without a
        // null check; a value of the wrong plist type under any key fails with ClassCastException
        // at its cast.
        NSDictionary innerDict = (NSDictionary) dict.objectForKey("PayloadContent");

        // A key that is absent yields null, and the field is set to null.
        setChallenge((NSString)innerDict.objectForKey(KEY_CHALLENGE));
        setUrl((NSString)innerDict.objectForKey(KEY_URL));
        setKeyType((NSString) innerDict.objectForKey(KEY_KEYTYPE));
        setKeyUsage((NSNumber) innerDict.objectForKey(KEY_KEYUSAGE));
        setKeySize((NSNumber) innerDict.objectForKey(KEY_KEYSIZE));
        setName((NSString) innerDict.objectForKey(KEY_NAME));
        setRetries((NSNumber) innerDict.objectForKey(KEY_RETRIES));
        setRetryDelay((NSNumber) innerDict.objectForKey(KEY_RETRYDELAY));
        setCaFingerprint((NSData) innerDict.objectForKey(KEY_CAFINGERPRINT));
        // SubjectAltName is optional, and when it is absent the four alternative-name fields keep
        // whatever they held before.
        final NSDictionary subjectAltNameDict = (NSDictionary) innerDict.objectForKey(KEY_SUBJECTALTNAME);
        if (subjectAltNameDict != null) {
            setSubjectAltNameNtPrincipalName((NSString) subjectAltNameDict.objectForKey(KEY_NTPRINCIPALNAME));
            setSubjectAltNameRfc822Name((NSString) subjectAltNameDict.objectForKey(KEY_RFC822NAME));
            setSubjectAltNameDNSName((NSString) subjectAltNameDict.objectForKey(KEY_DNSNAME));
            setSubjectAltNameUniformResourceIdentifier((NSString) subjectAltNameDict.objectForKey(KEY_UNIFORMRESOURCEIDENTIFIER));
        }
        // Subject is read as a list of entries, each an array whose first element is a two-item
        // [type, value] array, e.g. [[["C","US"]],[["CN","dev"]]] becomes "C=US,CN=dev".
        final NSArray subjectArray = (NSArray) innerDict.objectForKey(KEY_SUBJECT);
        if (subjectArray != null) {
            StringBuilder subjectBuilder = new StringBuilder();
            for (NSObject nsObject : subjectArray.getArray()) {
                final NSObject[] tokens = ((NSArray) nsObject).getArray();
                // Only the first pair of each entry is used, and an entry whose first element does
                // not have exactly two items adds nothing.
                if (((NSArray) tokens[0]).count() == 2) {
                    subjectBuilder.append(((NSArray) tokens[0]).objectAtIndex(0));
                    subjectBuilder.append("=");
                    subjectBuilder.append(((NSArray) tokens[0]).objectAtIndex(1));
                    subjectBuilder.append(",");
                }
            }
            // remove trailing comma
            if (subjectBuilder.length() > 0 && subjectBuilder.charAt(subjectBuilder.length() - 1) == ',') {
                subjectBuilder.deleteCharAt(subjectBuilder.length() - 1);
            }
            // If no entry qualified, the subject becomes an empty string rather than null.
            setSubject(subjectBuilder.toString());
        }
    }

    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    @Override
    protected NSDictionary toDict() {
        // Collects only the non-null fields, so a freshly constructed instance writes an empty
        // PayloadContent.
        final NSDictionary innerDict = new NSDictionary();

        if (url!= null)
            innerDict.put(KEY_URL, url);
        if (challenge != null)
            innerDict.put(KEY_CHALLENGE, challenge);
        if (keyType != null)
            innerDict.put(KEY_KEYTYPE, keyType);
        if (keyUsage != null)
            innerDict.put(KEY_KEYUSAGE, keyUsage);
        if (keySize != null)
            innerDict.put(KEY_KEYSIZE, keySize);
        if (name != null)
            innerDict.put(KEY_NAME, name);
        if (retries != null)
            innerDict.put(KEY_RETRIES, retries);
        if (retryDelay != null)
            innerDict.put(KEY_RETRYDELAY, retryDelay);
        if (caFingerprint != null)
            innerDict.put(KEY_CAFINGERPRINT, caFingerprint);
        // Splits the subject on commas and each token on "=", trimming both halves, e.g. "CN=dev,
        // O=Acme" gives the pairs (CN, dev) and (O, Acme). A token without exactly one "=", such
        // as "foo" or "CN=a=b", is dropped, and a comma inside a value splits it.
        if (subject != null) {
            NSSet subjectArray = new NSSet();
            String[] tokens = subject.split(",");
            for (String token : tokens) {
                // Each pair is nested as a set inside a set inside the subject set, mirroring the
                // three levels that initFromDict walks.
                NSSet innerArray =  new NSSet();
                NSSet innerInnerArray = new NSSet();
                String[] parts = token.split("=");
                if (parts.length == 2) {
                    innerInnerArray.addObject(new NSString(parts[0].trim()));
                    innerInnerArray.addObject(new NSString(parts[1].trim()));
                    innerArray.addObject(innerInnerArray);
                    subjectArray.addObject(innerArray);
                }
            }
            // The Subject key is written whenever subject is non-null, even if no token yielded a
            // pair, in which case the set is empty.
            innerDict.put(KEY_SUBJECT, subjectArray);
        }
        // The SubjectAltName block is written when any of the four alternative names is set.
        if (subjectAltNameNtPrincipalName != null || subjectAltNameDNSName != null
                || subjectAltNameRfc822Name != null || subjectAltNameUniformResourceIdentifier != null) {
            NSDictionary subjectAltNameDict = new NSDictionary();
            if (subjectAltNameNtPrincipalName != null)
                subjectAltNameDict.put(KEY_NTPRINCIPALNAME, subjectAltNameNtPrincipalName);
            if (subjectAltNameDNSName != null)
                subjectAltNameDict.put(KEY_DNSNAME, subjectAltNameDNSName);
            if (subjectAltNameRfc822Name != null)
                subjectAltNameDict.put(KEY_RFC822NAME, subjectAltNameRfc822Name);
            if (subjectAltNameUniformResourceIdentifier != null)
                subjectAltNameDict.put(KEY_UNIFORMRESOURCEIDENTIFIER, subjectAltNameUniformResourceIdentifier);
            innerDict.put(KEY_SUBJECTALTNAME, subjectAltNameDict);
        }
        // PayloadContent is wrapped in an outer dictionary, and the base-class properties are
        // added to that outer dictionary, not to the inner one.
        final NSDictionary dict = new NSDictionary();
        dict.put("PayloadContent", innerDict);
        appendBasicPropsToDict(dict);
        return dict;
    }

    /**
     * The private plist-typed overloads store parsed objects directly for initFromDict, and the
     * public String overloads wrap their input, with null clearing the field.
     */
    private void setChallenge(NSString challenge) {
        this.challenge = challenge;
    }

    public void setChallenge(final String challenge) {
        if (challenge == null) {
            this.challenge = null;
        } else {
            this.challenge = new NSString(challenge);
        }
    }

    public String getChallenge() {
        if (this.challenge != null) {
            return this.challenge.toString();
        }
        return null;
    }

    private void setUrl(NSString url) {
        this.url = url;
    }

    public void setUrl(final String url) {
        if (url == null) {
            this.url = null;
        } else {
            this.url = new NSString(url);
        }
    }

    public String getUrl() {
        if (this.url != null) {
            return this.url.toString();
        }
        return null;
    }

    private void setKeyType(NSString keyType) {
        this.keyType = keyType;
    }

    public void setKeyType(final String keyType) {
        if (keyType == null) {
            this.keyType = null;
        } else {
            this.keyType = new NSString(keyType);
        }
    }

    public String getKeyType() {
        if (this.keyType != null) {
            return this.keyType.toString();
        }
        return null;
    }

    private void setKeyUsage(NSNumber keyUsage) {
        this.keyUsage = keyUsage;
    }

    /**
     * The int setters always store a value, so they cannot clear a field once it is set.
     */
    public void setKeyUsage(final int keyUsage) {
        this.keyUsage = new NSNumber(keyUsage);
    }

    /**
     * Returns null when unset; otherwise it unwraps the stored number with intValue.
     */
    public Integer getKeyUsage() {
        if (this.keyUsage != null) {
            return this.keyUsage.intValue();
        }
        return null;
    }

    private void setKeySize(NSNumber keySize) {
        this.keySize = keySize;
    }

    public void setKeySize(final int keySize) {
        this.keySize = new NSNumber(keySize);
    }

    public Integer getKeySize() {
        if (this.keySize != null) {
            return this.keySize.intValue();
        }
        return null;
    }

    private void setName(NSString name) {
        this.name = name;
    }

    public void setName(final String name) {
        if (name == null) {
            this.name = null;
        } else {
            this.name = new NSString(name);
        }
    }

    public String getName() {
        if (this.name != null) {
            return this.name.toString();
        }
        return null;
    }

    private void setRetries(NSNumber retries) {
        this.retries = retries;
    }

    public void setRetries(final int retries) {
        this.retries = new NSNumber(retries);
    }

    public Integer getRetries() {
        if (this.retries != null) {
            return this.retries.intValue();
        }
        return null;
    }

    private void setRetryDelay(NSNumber retryDelay) {
        this.retryDelay = retryDelay;
    }

    public void setRetryDelay(final int retryDelay) {
        this.retryDelay = new NSNumber(retryDelay);
    }

    public Integer getRetryDelay() {
        if (this.retryDelay != null) {
            return this.retryDelay.intValue();
        }
        return null;
    }

    private void setCaFingerprint(NSData caFingerprint) {
        this.caFingerprint = caFingerprint;
    }

    /**
     * NSData parses the string as Base64 text, and the declared IOException comes from that
     * constructor.
     */
    public void setCaFingerprint(final String caFingerprint) throws IOException {
        if (caFingerprint == null) {
            this.caFingerprint = null;
        } else {
            this.caFingerprint = new NSData(caFingerprint);
        }
    }

    /**
     * Encodes the stored bytes back to Base64, so callers see the same form the setter accepts.
     */
    public String getCaFingerprint() {
        if (this.caFingerprint != null) {
            return this.caFingerprint.getBase64EncodedData();
        }
        return null;
    }

    private void setSubjectAltNameNtPrincipalName(NSString subjectAltNameNtPrincipalName) {
        this.subjectAltNameNtPrincipalName = subjectAltNameNtPrincipalName;
    }

    public void setSubjectAltNameNtPrincipalName(final String subjectAltNameNtPrincipalName) {
        if (subjectAltNameNtPrincipalName == null) {
            this.subjectAltNameNtPrincipalName = null;
        } else {
            this.subjectAltNameNtPrincipalName = new NSString(subjectAltNameNtPrincipalName);
        }
    }

    public String getSubjectAltNameNtPrincipalName() {
        if (this.subjectAltNameNtPrincipalName != null) {
            return this.subjectAltNameNtPrincipalName.toString();
        }
        return null;
    }

    private void setSubjectAltNameRfc822Name(NSString subjectAltNameRfc822Name) {
        this.subjectAltNameRfc822Name = subjectAltNameRfc822Name;
    }

    public void setSubjectAltNameRfc822Name(final String subjectAltNameRfc822Name) {
        if (subjectAltNameRfc822Name == null) {
            this.subjectAltNameRfc822Name = null;
        } else {
            this.subjectAltNameRfc822Name = new NSString(subjectAltNameRfc822Name);
        }
    }

    public String getSubjectAltNameRfc822Name() {
        if (this.subjectAltNameRfc822Name != null) {
            return this.subjectAltNameRfc822Name.toString();
        }
        return null;
    }

    private void setSubjectAltNameDNSName(NSString subjectAltNameDNSName) {
        this.subjectAltNameDNSName = subjectAltNameDNSName;
    }

    public void setSubjectAltNameDNSName(final String subjectAltNameDNSName) {
        if (subjectAltNameDNSName == null) {
            this.subjectAltNameDNSName = null;
        } else {
            this.subjectAltNameDNSName = new NSString(subjectAltNameDNSName);
        }
    }

    public String getSubjectAltNameDNSName() {
        if (this.subjectAltNameDNSName != null) {
            return this.subjectAltNameDNSName.toString();
        }
        return null;
    }

    private void setSubjectAltNameUniformResourceIdentifier(NSString subjectAltNameUniformResourceIdentifier) {
        this.subjectAltNameUniformResourceIdentifier = subjectAltNameUniformResourceIdentifier;
    }

    public void setSubjectAltNameUniformResourceIdentifier(final String subjectAltNameUniformResourceIdentifier) {
        if (subjectAltNameUniformResourceIdentifier == null) {
            this.subjectAltNameUniformResourceIdentifier = null;
        } else {
            this.subjectAltNameUniformResourceIdentifier = new NSString(subjectAltNameUniformResourceIdentifier);
        }
    }

    public String getSubjectAltNameUniformResourceIdentifier() {
        if (this.subjectAltNameUniformResourceIdentifier != null) {
            return this.subjectAltNameUniformResourceIdentifier.toString();
        }
        return null;
    }

    /**
     * @return the subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @param subject the subject to set
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }
}
