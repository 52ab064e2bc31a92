/*
 * Models the PKCS#12 certificate payload of a configuration profile: a certificate file name, the
 * binary certificate content, a password and a key-extractable flag. The constructor fills the
 * common fields with defaults and a fresh upper-case UUID, from which the identifier is built with
 * dots in place of dashes. initFromDict, called by the base class's fromDict, reads the four
 * payload keys. toDict writes the common keys and then only the values that are non-null. The
 * content is kept as NSData; its public setter and getter take and return a Base64 string.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.io.IOException;
import java.util.UUID;

/**
 * PKCS#12 certificate payload of an Apple configuration profile.
 */
public class MacOsPkcs12Certificate extends MacOsPayload {
    public static final String PAYLOAD_TYPE = "com.apple.security.pkcs12";

    // payload key
    protected static final String KEY_PAYLOADCERTIFICATEFILENAME = "PayloadCertificateFileName";
    /**
     * Holds the same key string as the base class's KEY_PAYLOAD_CONTENT. In this payload it
     * carries the certificate bytes as NSData.
     */
    protected static final String KEY_PAYLOADCONTENT = "PayloadContent";
    protected static final String KEY_PASSWORD = "Password";
    protected static final String KEY_KEYEXTRACTABLE = "KeyIsExtractable";

    private NSString payloadCertificateFileName;
    private NSData payloadContent;
    private NSString password;
    private NSNumber isKeyExtractable;

    /**
     * The four payload values are left null here, so none of them is written by toDict until it is
     * set.
     */
    public MacOsPkcs12Certificate() {
        // set defaults
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("Provides device authentication (certificate or identity).");
        setPayloadOrganization("");
        setPayloadDisplayName("Certificate Authority");
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    @Override
    protected void initFromDict(final NSDictionary dict) {
        // A missing key yields null, and a value of another plist type makes its cast throw
        // ClassCastException.
        setIsKeyExtractable((NSNumber) dict.objectForKey(KEY_KEYEXTRACTABLE));
        setPayloadCertificateFileName((NSString) dict.objectForKey(KEY_PAYLOADCERTIFICATEFILENAME));
        setPayloadContent((NSData) dict.objectForKey(KEY_PAYLOADCONTENT));
        setPassword((NSString) dict.objectForKey(KEY_PASSWORD));
    }

    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    @Override
    protected NSDictionary toDict() {
        final NSDictionary d = new NSDictionary();
        appendBasicPropsToDict(d);
        // Each payload value is written only when non-null, after the common keys from
        // appendBasicPropsToDict.
        if (payloadCertificateFileName != null)
            d.put(KEY_PAYLOADCERTIFICATEFILENAME,
                    payloadCertificateFileName);
        if (payloadContent != null)
            d.put(KEY_PAYLOADCONTENT, payloadContent);
        if (password != null) d.put(KEY_PASSWORD, password);
        if(isKeyExtractable != null) d.put(KEY_KEYEXTRACTABLE, isKeyExtractable);
        return d;
    }

    /**
     * Private NSString overload, used by initFromDict. Outside code sets the file name with the
     * String overload.
     */
    private void setPayloadCertificateFileName(final NSString payloadCertificateFileName) {
        this.payloadCertificateFileName = payloadCertificateFileName;
    }

    public void setPayloadCertificateFileName(final String payloadCertificateFileName) {
        if(payloadCertificateFileName == null) {
            this.payloadCertificateFileName = null;
        } else {
            this.payloadCertificateFileName = new NSString(payloadCertificateFileName);
        }
    }

    public String getPayloadCertificateFileName() {
        if (payloadCertificateFileName != null)
            return payloadCertificateFileName.toString();
        return null;
    }

    private void setPayloadContent(final NSData payloadContent) {
        this.payloadContent = payloadContent;
    }

    /**
     * Hands the string to NSData's String constructor, which decodes it as Base64 and may throw
     * IOException. Passing null clears the content.
     */
    public void setPayloadContent(final String content) throws IOException {
        if(content == null) {
            payloadContent = null;
        } else {
            payloadContent = new NSData(content);
        }
    }

    /**
     * Returns the content re-encoded as Base64, or null when unset.
     */
    public String getPayloadContent() {
        if (payloadContent != null) return payloadContent.getBase64EncodedData();
        return null;
    }

    private void setPassword(final NSString password) {
        this.password = password;
    }

    public void setPassword(final String password) {
        if(password == null) {
            this.password = null;
        } else {
            this.password = new NSString(password);
        }
    }

    public String getPassword() {
        if (password != null) return password.toString();
        return null;
    }

    /**
     * Returns the stored NSNumber, or null when unset, with no conversion to boolean.
     */
    public NSNumber getIsKeyExtractable() {
        if(isKeyExtractable != null) return isKeyExtractable;
        return null;
    }

    public void setIsKeyExtractable(final NSNumber isKeyExtractable) {
        this.isKeyExtractable = isKeyExtractable;
    }
}
