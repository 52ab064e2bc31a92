package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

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
 * SCEP payload 
 */
public class MacOsScep extends MacOsPayload {

    public static final String PAYLOAD_TYPE = "com.apple.security.scep";

    protected static final String KEY_CHALLENGE = "Challenge";
    protected static final String KEY_URL = "URL";
    protected static final String KEY_KEYTYPE = "Key Type";
    protected static final String KEY_KEYSIZE = "Keysize";
    protected static final String KEY_NAME = "Name";
    protected static final String KEY_RETRIES = "Retries";
    protected static final String KEY_RETRYDELAY = "RetryDelay";
    protected static final String KEY_CAFINGERPRINT = "CAFingerprint";
    protected static final String KEY_SUBJECT = "Subject";
    protected static final String KEY_SUBJECTALTNAME = "SubjectAltName";
    protected static final String KEY_NTPRINCIPALNAME = "ntPrincipalName";
    protected static final String KEY_RFC822NAME = "rfc822Name";
    protected static final String KEY_DNSNAME = "dNSName";
    protected static final String KEY_UNIFORMRESOURCEIDENTIFIER = "uniformResourceIdentifier";
    protected static final String KEY_KEYEXTRACTABLE = "KeyIsExtractable";
    
    public static final String VALUE_KEYTYPE_RSA = "RSA";
    
    /**
     * Key usage bit flags; these values can be combined with OR, e.g. 1 | 4 = 5 for sign and
     * encrypt.
     */
    public static final int VALUE_KEYUSAGE_SIGN = 1;
    public static final int VALUE_KEYUSAGE_ENCRYPT = 4;
    public static final int VALUE_KEYUSAGE_ENCRYPTANDSIGN = VALUE_KEYUSAGE_SIGN | VALUE_KEYUSAGE_ENCRYPT;

    /**
     * SCEP challenge
     */
    private NSString challenge;
    /**
     * URL of the SCEP-server
     */
    private NSString url;
    /**
     * Type of the key. Currently only "RSA" is supported
     */
    private NSString keyType;
    /**
     * Size of the key in bits
     */
    private NSNumber keySize;
    /**
     * Subject of the certificate
     */
    private NSString name;
    /**
     * Number of retries in case the SCEP server denies the request
     */
    private NSNumber retries;
    /**
     * Time to wait before the next retry
     */
    private NSNumber retryDelay;
    /**
     * SHA1 fingerprint used to validate the SCEP server's certificate issued to the device
     */
    private NSData caFingerprint;
    /**
     * If set to true, the certificate is exportable
     */
    private NSNumber isKeyExtractable;
    /**
     * Subject: List specifying the subject key and value pairs. Example: [["CN","$COMPUTERNAME"]] Example: [["O","Apple
     * Inc."]]. Note: The keys must be defined by acronyms rather than their full strings, with the exception of "UID".
     */
    private String subject;
    /**
     * ntPrincipalName subject alternative name value
     */
    private NSString subjectAltNameNtPrincipalName;
    /**
     * rfc822Name subject alternative name value
     */
    private NSString subjectAltNameRfc822Name;
    /**
     * dNSName subject alternative name value
     */
    private NSString subjectAltNameDNSName;
    /**
     * uniformResourceIdentifier subject alternative name value
     */
    private NSString subjectAltNameUniformResourceIdentifier;
    
    public MacOsScep() {
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("Configures SCEP");
        setPayloadOrganization("");
        setPayloadDisplayName("SCEP");
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        setPayloadIdentifier(uuid.replaceAll("-", "."));
    }
	
    @Override
    protected void initFromDict(NSDictionary dict) {
        // The SCEP settings sit in a nested PayloadContent dictionary; if it is missing, innerDict
        // is null and the next line throws NullPointerException.
        NSDictionary innerDict = (NSDictionary) dict.objectForKey("PayloadContent");
        setIsKeyExtractable((NSNumber) innerDict.objectForKey(KEY_KEYEXTRACTABLE));
        setChallenge((NSString) innerDict.objectForKey(KEY_CHALLENGE));
        setUrl((NSString) innerDict.objectForKey(KEY_URL));
        setKeyType((NSString) innerDict.objectForKey(KEY_KEYTYPE));
        setKeySize((NSNumber) innerDict.objectForKey(KEY_KEYSIZE));
        setName((NSString) innerDict.objectForKey(KEY_NAME));
        setRetries((NSNumber) innerDict.objectForKey(KEY_RETRIES));
        setRetryDelay((NSNumber) innerDict.objectForKey(KEY_RETRYDELAY));
        // The fingerprint is kept as raw bytes; the getter re-encodes it as Base64.
        setCaFingerprint((NSData) innerDict.objectForKey(KEY_CAFINGERPRINT));
        NSDictionary subjectAltNameDict = (NSDictionary) innerDict.objectForKey(KEY_SUBJECTALTNAME);
        if (subjectAltNameDict != null) {
            setSubjectAltNameNtPrincipalName((NSString) subjectAltNameDict.objectForKey(KEY_NTPRINCIPALNAME));
            setSubjectAltNameRfc822Name((NSString) subjectAltNameDict.objectForKey(KEY_RFC822NAME));
            setSubjectAltNameDNSName((NSString) subjectAltNameDict.objectForKey(KEY_DNSNAME));
            setSubjectAltNameUniformResourceIdentifier((NSString) subjectAltNameDict.objectForKey(KEY_UNIFORMRESOURCEIDENTIFIER));
        }
        // The plist form of the subject is an array of RDNs, each an array that wraps one [key,
        // value] pair, and it is flattened to "K=V,K=V".
        NSArray subjectArray = (NSArray) innerDict.objectForKey(KEY_SUBJECT);
        if (subjectArray != null) {
            StringBuilder subjectBuilder = new StringBuilder();
            NSObject[] tmp = subjectArray.getArray();
            for (NSObject nsObject : tmp) {
                // Only the first pair of each RDN is read; further pairs in the same RDN are
                // dropped, and pairs whose length is not 2 are skipped.
                NSObject[] tokens = ((NSArray) nsObject).getArray();
                if (((NSArray)tokens[0]).count() == 2) {
                    subjectBuilder.append(((NSArray)tokens[0]).objectAtIndex(0));
                    subjectBuilder.append("=");
                    subjectBuilder.append(((NSArray)tokens[0]).objectAtIndex(1));
                    subjectBuilder.append(",");
                }
            }
            // Drops the trailing comma after the last pair; e.g. "CN=a,O=b," becomes "CN=a,O=b".
            // An empty array yields "".
            if (subjectBuilder.length() > 0 && subjectBuilder.charAt(subjectBuilder.length() - 1) == ',') {
                subjectBuilder.deleteCharAt(subjectBuilder.length() - 1);
            }
            setSubject(subjectBuilder.toString());
        }
    }

    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    @Override
    protected NSDictionary toDict() {
        NSDictionary innerDict = new NSDictionary();
        if (url != null) {
            innerDict.put(KEY_URL, url);
        }
        if (challenge != null) {
            innerDict.put(KEY_CHALLENGE, challenge);
        }
        if (keyType != null) {
            innerDict.put(KEY_KEYTYPE, keyType);
        }
        if (keySize != null) {
            innerDict.put(KEY_KEYSIZE, keySize);
        }
        if (name != null) {
            innerDict.put(KEY_NAME, name);
        }
        if (retries != null) {
            innerDict.put(KEY_RETRIES, retries);
        }
        if (retryDelay != null) {
            innerDict.put(KEY_RETRYDELAY, retryDelay);
        }
        if (caFingerprint != null) {
            innerDict.put(KEY_CAFINGERPRINT, caFingerprint);
        }
        if (isKeyExtractable != null) {
            innerDict.put(KEY_KEYEXTRACTABLE, isKeyExtractable);
        }
        if (subject != null) {
            // NSSet is used here where initFromDict casts to NSArray; the nesting depth is the
            // same.
            NSSet subjectArray = new NSSet();
            // Splitting on "," and "=" means values that themselves contain a comma or an equals
            // sign are cut or dropped; e.g. "O=A, Inc." gives "O=A" plus an ignored " Inc." token.
            String[] tokens = subject.split(",");
            for (String token : tokens) {
                // Each pair is wrapped twice to match the nesting read back by initFromDict:
                // subject, then RDN, then [key, value].
                NSSet innerArray = new NSSet();
                NSSet innerInnerArray = new NSSet();
                String[] parts = token.split("=");
                // Tokens that are not exactly key=value are skipped, so an all-invalid subject
                // still writes an empty Subject entry.
                if (parts.length == 2) {
                    // The key and value are trimmed, so "CN = host" and "CN=host" produce the same
                    // pair.
                    innerInnerArray.addObject(new NSString(parts[0].trim()));
                    innerInnerArray.addObject(new NSString(parts[1].trim()));
                    innerArray.addObject(innerInnerArray);
                    subjectArray.addObject(innerArray);
                }
            }
            innerDict.put(KEY_SUBJECT, subjectArray);
        }
        // SubjectAltName is written only if at least one alternative name is set, so an empty
        // dictionary is never emitted.
        if (subjectAltNameNtPrincipalName != null || subjectAltNameDNSName != null
                || subjectAltNameRfc822Name != null || subjectAltNameUniformResourceIdentifier != null) {
            NSDictionary subjectAltNameDict = new NSDictionary();
            if (subjectAltNameNtPrincipalName != null) {
                subjectAltNameDict.put(KEY_NTPRINCIPALNAME, subjectAltNameNtPrincipalName);
            }
            if (subjectAltNameDNSName != null) {
                subjectAltNameDict.put(KEY_DNSNAME, subjectAltNameDNSName);
            }
            if (subjectAltNameRfc822Name != null) {
                subjectAltNameDict.put(KEY_RFC822NAME, subjectAltNameRfc822Name);
            }
            if (subjectAltNameUniformResourceIdentifier != null) {
                subjectAltNameDict.put(KEY_UNIFORMRESOURCEIDENTIFIER, subjectAltNameUniformResourceIdentifier);
            }
            innerDict.put(KEY_SUBJECTALTNAME, subjectAltNameDict);
        }
        
        // The outer dictionary holds only PayloadContent plus the base props, mirroring the layout
        // initFromDict expects.
        NSDictionary dict = new NSDictionary();
        dict.put("PayloadContent", innerDict);
        appendBasicPropsToDict(dict);
        return dict;
    }

    private void setChallenge(NSString challenge) {
        this.challenge = challenge;
    }

    /**
     * SCEP challenge
     * @param challenge
     */
    public void setChallenge(String challenge) {
        if (challenge == null) {
            this.challenge = null;
        } else {
            this.challenge = new NSString(challenge);
        }
    }

    public String getChallenge() {
        if (challenge != null) {
            return challenge.toString();
        }
        return null;
    }

    private void setUrl(NSString url) {
        this.url = url;
    }

    /**
     * URL of the SCEP-server
     * @param url
     */
    public void setUrl(String url) {
        if (url == null) {
            this.url = null;
        } else {   
            this.url = new NSString(url);
        }
    }

    public String getUrl() {
        if (url != null) {
            return url.toString();
        }
        return null;
    }

    private void setKeyType(NSString keyType) {
        this.keyType = keyType;
    }

    /**
     * Type of the key. Currently only "RSA" is supported
     * @param keyType
     */
    public void setKeyType(String keyType) {
        if (keyType == null) {
            this.keyType = null;
        } else {
            this.keyType = new NSString(keyType);
        }
    }

    public String getKeyType() {
        if (keyType != null) {
            return keyType.toString();
        }
        return null;
    }

    private void setKeySize(NSNumber keySize) {
        this.keySize = keySize;
    }

    /**
     * Size of the key in bit
     * @param keySize
     */
    public void setKeySize(int keySize) {
        // Primitive setters cannot clear the value; once set, the key is always written out.
        this.keySize = new NSNumber(keySize);
    }

    /**
     * Returns null when unset, unlike boolean getters elsewhere that default to false.
     */
    public Integer getKeySize() {
        if (keySize != null) {
            return keySize.intValue();
        }
        return null;
    }

    private void setName(NSString name) {
        this.name = name;
    }

    /**
     * Subject of the certificate
     * @param name
     */
    public void setName(String name) {
        if (name == null) {
            this.name = null;
        } else {   
            this.name = new NSString(name);
        }
    }

    public String getName() {
        if (name != null) {
            return name.toString();
        }
        return null;
    }

    private void setRetries(NSNumber retries) {
        this.retries = retries;
    }

    /**
     * Number of retries in case the SCEP server denies the request
     * @param retries
     */
    public void setRetries(int retries) {
        this.retries = new NSNumber(retries);
    }

    public Integer getRetries() {
        if (retries != null) {
            return retries.intValue();
        }
        return null;
    }

    private void setRetryDelay(NSNumber retryDelay) {
        this.retryDelay = retryDelay;
    }

    /**
     * Time to wait before the next retry
     * @param retryDelay
     */
    public void setRetryDelay(int retryDelay) {
        this.retryDelay = new NSNumber(retryDelay);
    }

    public Integer getRetryDelay() {
        if (retryDelay != null) {
            return retryDelay.intValue();
        }
        return null;
    }

    private void setCaFingerprint(NSData caFingerprint) {
        this.caFingerprint = caFingerprint;
    }

    /**
     * The SHA-1 hash of the X.509 certificate of a CA, which will be used to validate the SCEP-server's certificate
     * issued to the device. The fingerprint is given Base64 encoded.
     * @param caFingerprint
     * @throws IOException
     */
    public void setCaFingerprint(String caFingerprint) throws IOException {
        if (caFingerprint == null) {
            this.caFingerprint = null;
        } else {
            this.caFingerprint = new NSData(caFingerprint);
        }
    }
    
    public String getCaFingerprint() {
        if (caFingerprint != null) {
            return caFingerprint.getBase64EncodedData();
        }
        return null;
    }

    private void setSubjectAltNameNtPrincipalName(NSString subjectAltNameNtPrincipalName) {
        this.subjectAltNameNtPrincipalName = subjectAltNameNtPrincipalName;
    }

    /**
     * Specifies the User Principal Name (UPN) used in Active Directory when using two-factor authentication. The UPN
     * must be provided as an ASCII string, not UTF-8 encoded.
     * @param subjectAltNameNtPrincipalName
     */
    public void setSubjectAltNameNtPrincipalName(String subjectAltNameNtPrincipalName) {
        if (subjectAltNameNtPrincipalName == null) {
            this.subjectAltNameNtPrincipalName = null;
        } else {
            this.subjectAltNameNtPrincipalName = new NSString(subjectAltNameNtPrincipalName);
        }
    }

    public String getSubjectAltNameNtPrincipalName() {
        if (subjectAltNameNtPrincipalName != null) {
            return subjectAltNameNtPrincipalName.toString();
        }
        return null;
    }

    private void setSubjectAltNameRfc822Name(NSString subjectAltNameRfc822Name) {
        this.subjectAltNameRfc822Name = subjectAltNameRfc822Name;
    }

    /**
     * Specifies the e-mail address of the user. The e-mail address must be provided as an ASCII string, not UTF-8
     * encoded.
     * @param subjectAltNameRfc822Name
     */
    public void setSubjectAltNameRfc822Name(String subjectAltNameRfc822Name) {
        if (subjectAltNameRfc822Name == null) {
            this.subjectAltNameRfc822Name = null;
        } else {
            this.subjectAltNameRfc822Name = new NSString(subjectAltNameRfc822Name);
        }
    }

    public String getSubjectAltNameRfc822Name() {
        if (subjectAltNameRfc822Name != null) {
            return subjectAltNameRfc822Name.toString();
        }
        return null;
    }

    private void setSubjectAltNameDNSName(NSString subjectAltNameDNSName) {
        this.subjectAltNameDNSName = subjectAltNameDNSName;
    }

    /**
     * Specifies the DNS name of the device. The DNS name must be provided as an ASCII string, not UTF-8 encoded.
     * @param subjectAltNameDNSName
     */
    public void setSubjectAltNameDNSName(String subjectAltNameDNSName) {
        if (subjectAltNameDNSName == null) {
            this.subjectAltNameDNSName = null;
        } else {
            this.subjectAltNameDNSName = new NSString(subjectAltNameDNSName);
        }
    }

    public String getSubjectAltNameDNSName() {
        if (subjectAltNameDNSName != null) {
            return subjectAltNameDNSName.toString();
        }
        return null;
    }

    private void setSubjectAltNameUniformResourceIdentifier(NSString subjectAltNameUniformResourceIdentifier) {
        this.subjectAltNameUniformResourceIdentifier = subjectAltNameUniformResourceIdentifier;
    }

    /**
     * Specifies the Uniform Resource Indicator. This value is used with CAs that support URI subject alternative names.
     * @param subjectAltNameUniformResourceIdentifier
     */
    public void setSubjectAltNameUniformResourceIdentifier(String subjectAltNameUniformResourceIdentifier) {
        if (subjectAltNameUniformResourceIdentifier == null) {
            this.subjectAltNameUniformResourceIdentifier = null;
        } else {
            this.subjectAltNameUniformResourceIdentifier = new NSString(subjectAltNameUniformResourceIdentifier);
        }
    }

    public String getSubjectAltNameUniformResourceIdentifier() {
        if (subjectAltNameUniformResourceIdentifier != null) {
            return subjectAltNameUniformResourceIdentifier.toString();
        }
        return null;
    }
    
    /**
     * Subject of the certificate as comma separated key=value pairs
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Subject of the certificate as comma separated key=value pairs.<br>
     * Subject: List specifying the subject key and value pairs.<br>
     * Example: [["CN","$COMPUTERNAME"]]<br>
     * Example: [["O","Apple Inc."]]<br>
     * Note: The keys must be defined by acronyms rather than their full strings, with the exception of "UID".
     */
    public void setSubject(String subject) {
        // Stored as plain text and not checked here; only well-formed key=value tokens survive
        // into the plist in toDict.
        this.subject = subject;
    }

    /**
     * Exposes the raw NSNumber (null when unset), unlike the other getters, which convert to Java
     * types.
     */
    public NSNumber getIsKeyExtractable() {
        return isKeyExtractable;
    }
    
    /**
     * If set to true, the certificate is exportable
     */
    public void setIsKeyExtractable(NSNumber isKeyExtractable) {
        this.isKeyExtractable = isKeyExtractable;
    }

}
