package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

import java.io.IOException;
import java.util.UUID;

/**
 * Provides device authentication (certificate or identity).
 */
public class RootCertificate extends Payload {
	public static final String PAYLOAD_TYPE = "com.apple.security.root";
	
	protected static final String KEY_PAYLOADCERTIFICATEFILENAME = "PayloadCertificateFileName";
	protected static final String KEY_PAYLOADCONTENT = "PayloadContent";
	
	/**
	 * A string of arbitrary length containing the human-readable name for the certificate. 
	 * For example, this field might contain the certificate’s subject name. However, this 
	 * string is not parsed or interpreted in any way. If you create a PKCS12-based payload, 
	 * this field is required.
	 */
	private NSString payloadCertificateFileName;
	/**
	 * Data in DER-encoded X.509 (.cer) format.
	 */
	private NSData payloadContent;

	/**
	 * Inits the certificate with all required values.
	 */
	public RootCertificate() {
	  // The constructor fills every basic property so toDict works without further setup; fromDict
	  // replaces these with the dictionary values, including null for absent keys.
	  setPayloadType(PAYLOAD_TYPE);
	  setPayloadVersion(1);
	  setPayloadDescription("Provides device authentication (certificate or identity).");
	  setPayloadOrganization("");
	  setPayloadDisplayName("Certificate Authority");
	  
	  // The identifier is the same UUID with dashes turned into dots, e.g. AB-CD becomes AB.CD.
	  String uuid = UUID.randomUUID().toString().toUpperCase();
	  setPayloadUUID(uuid);
	  setPayloadIdentifier(uuid.replaceAll("-", "."));
	}

	@Override
	protected void initFromDict(NSDictionary dict) {
	  setPayloadCertificateFileName((NSString)dict.objectForKey(KEY_PAYLOADCERTIFICATEFILENAME));
	  // A PayloadContent value that is not NSData fails with ClassCastException.
	  setPayloadContent((NSData)dict.objectForKey(KEY_PAYLOADCONTENT));
	}

	@Override
	protected String getSupportedPayloadType() {
		return PAYLOAD_TYPE;
	}

	@Override
	protected NSDictionary toDict() {
	  NSDictionary dict = new NSDictionary();
	  
	  appendBasicPropsToDict(dict);
	  
	  // Optional fields are written only when set; a missing file name or content leaves its key
	  // out.
	  if (payloadCertificateFileName != null) {
	  	dict.put(KEY_PAYLOADCERTIFICATEFILENAME, payloadCertificateFileName);
	  }
	  if (payloadContent != null) {
	  	dict.put(KEY_PAYLOADCONTENT, payloadContent);
	  }
	  
	  return dict;
	}
	
	/**
	 * @param payloadCertificateFileName the payloadCertificateFileName to set
	 */
	private void setPayloadCertificateFileName(NSString payloadCertificateFileName) {
		this.payloadCertificateFileName = payloadCertificateFileName;
	}
	
	public void setPayloadCertificateFileName(String payloadCertificateFileName) {
		if(payloadCertificateFileName == null) {
			this.payloadCertificateFileName = null;
		} else {
			this.payloadCertificateFileName = new NSString(payloadCertificateFileName);
		}
	}
	
	public String getPayloadCertificateFileName(){
		return payloadCertificateFileName != null ? payloadCertificateFileName.toString() : null;
	}
	
	/**
	 * @param payloadContent the payloadContent to set
	 */
	private void setPayloadContent(NSData payloadContent) {
		this.payloadContent = payloadContent;
	}

	/**
	 * The string is handed to NSData(String), which can throw IOException.
	 */
	public void setPayloadContent(String content) throws IOException {
		if(content == null) {
			this.payloadContent = null;
		} else {
			this.payloadContent = new NSData(content);
		}
	}

	public String getPayloadContent() {
	  return payloadContent != null ? payloadContent.getBase64EncodedData() : null;
	}
}
