/*
 * Represents a root certificate payload of type com.apple.security.root as a plist dictionary. The
 * constructor fills the base payload fields with fixed texts and a fresh random UUID; initFromDict
 * reads the certificate file name and raw data back from a parsed dictionary; toDict writes the
 * base fields plus whichever of the two is set. Certificate bytes are kept as NSData, set from
 * Base64 text and read back as Base64.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

import java.io.IOException;
import java.util.UUID;

/**
 * Root certificate payload
 */
public class MacOsRootCertificate extends MacOsPayload {

    public static final String PAYLOAD_TYPE = "com.apple.security.root";

    protected static final String KEY_PAYLOADCERTIFICATEFILENAME = "PayloadCertificateFileName";
    protected static final String KEY_PAYLOADCONTENT = "PayloadContent";

    private NSString payloadCertificateFileName;
    private NSData payloadContent;

    public MacOsRootCertificate() {
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("Provides device authentication (certificate or identity).");
        setPayloadOrganization("");
        setPayloadDisplayName("Certificate Authority");
        // Each new instance gets its own upper-cased UUID, so two payloads built here never share
        // an identifier.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        // The identifier is the same UUID with dots for dashes, e.g. "AB12-CD34" becomes
        // "AB12.CD34".
        setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    @Override
    protected void initFromDict(NSDictionary dict) {
        // A missing key yields null and clears the field; a value of another plist type fails the
        // cast.
        setPayloadCertificateFileName((NSString) dict.objectForKey(KEY_PAYLOADCERTIFICATEFILENAME));
        setPayloadContent((NSData) dict.objectForKey(KEY_PAYLOADCONTENT));
    }

    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    @Override
    protected NSDictionary toDict() {
        NSDictionary dict = new NSDictionary();
        // Base fields go in first; unset optional fields are left out rather than written empty.
        appendBasicPropsToDict(dict);
        if (payloadCertificateFileName != null) {
            dict.put(KEY_PAYLOADCERTIFICATEFILENAME, payloadCertificateFileName);
        }
        if (payloadContent != null) {
            dict.put(KEY_PAYLOADCONTENT, payloadContent);
        }
        return dict;
    }

	/**
	 * These NSString/NSData overloads are private and used only by initFromDict, keeping parsed
	 * values unchanged.
	 */
	private void setPayloadCertificateFileName(NSString payloadCertificateFileName) {
		this.payloadCertificateFileName = payloadCertificateFileName;
	}
	
	/**
	 * Name of the certificate file.
	 * @param payloadCertificateFileName
	 */
	public void setPayloadCertificateFileName(String payloadCertificateFileName) {
        if (payloadCertificateFileName == null) {
            this.payloadCertificateFileName = null;
        } else {
            this.payloadCertificateFileName = new NSString(payloadCertificateFileName);
        }
	}
	
    public String getPayloadCertificateFileName() {
        if (payloadCertificateFileName != null) {
            return payloadCertificateFileName.toString();
        }
        return null;
	}

	private void setPayloadContent(NSData payloadContent) {
		this.payloadContent = payloadContent;
	}
	
	public void setPayloadContent(String content) throws IOException {
        if (content == null) {
            payloadContent = null;
        } else {   
		    // The string is taken as Base64 and decoded into bytes; bad input raises the
		    // IOException.
		    this.payloadContent = new NSData(content);
        }
	}

    public String getPayloadContent() {
        if (payloadContent != null) {
            return payloadContent.getBase64EncodedData();
        }
        return null;
	}
}
