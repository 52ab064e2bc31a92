package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

import java.io.IOException;
import java.util.UUID;

/**
 * Provides device authentication (certificate or identity).
 */
public class Pkcs12Certificate extends Payload {
	public static final String PAYLOAD_TYPE = "com.apple.security.pkcs12";
	
	protected static final String KEY_PAYLOADCERTIFICATEFILENAME = "PayloadCertificateFileName";
	/**
	 * Same string as Payload.KEY_PAYLOAD_CONTENT; here it holds the PKCS12 data.
	 */
	protected static final String KEY_PAYLOADCONTENT = "PayloadContent";
	protected static final String KEY_PASSWORD = "Password";
	
	/**
	 * A string of arbitrary length containing the human-readable name for the certificate. 
	 * For example, this field might contain the certificate’s subject name. However, this 
	 * string is not parsed or interpreted in any way. If you create a PKCS12-based payload, 
	 * this field is required.
	 */
	private NSString payloadCertificateFileName;
	
	/**
	 * Data for this payload must be in DER-encoded PKCS12 (.p12) format.
	 */
	private NSData payloadContent;
	
	/**
	 * Decryption key for the PKCS12 file.<br>
	 * This key contains the decryption key for the PKCS12 file. The payload must contain 
	 * this key, but the contents can be empty.  To protect the private key and passphrase, 
	 * encrypt password payloads. For more information on encrypting payloads, see “Encrypting 
	 * a Configuration Profile.
	 */
	private NSString password;
	
	/**
	 * Inits the certificate with all required values.
	 */
	public Pkcs12Certificate() {
	  // The constructor fills every basic property so toDict works without further setup; fromDict
	  // replaces these with the dictionary values, including null for absent keys.
	  setPayloadType(PAYLOAD_TYPE);
	  setPayloadVersion(1);
	  setPayloadDescription("Provides device authentication (certificate or identity).");
	  setPayloadOrganization("");
	  setPayloadDisplayName("Certificate Authority");
	  
	  // Example: a UUID 1B4E28BA-2FA1-11D2-883F-0016D3CCA427 gives the identifier
	  // 1B4E28BA.2FA1.11D2.883F.0016D3CCA427, so identifier and UUID stay unique together.
	  String uuid = UUID.randomUUID().toString().toUpperCase();
	  setPayloadUUID(uuid);
	  setPayloadIdentifier(uuid.replaceAll("-", "."));
	}

	@Override
	protected void initFromDict(NSDictionary dict) {
	  setPayloadCertificateFileName((NSString)dict.objectForKey(KEY_PAYLOADCERTIFICATEFILENAME));
	  // A PayloadContent value that is not NSData fails with ClassCastException.
	  setPayloadContent((NSData)dict.objectForKey(KEY_PAYLOADCONTENT));
	  setPassword((NSString)dict.objectForKey(KEY_PASSWORD));
	}

	@Override
	protected String getSupportedPayloadType() {
		return PAYLOAD_TYPE;
	}

	@Override
	protected NSDictionary toDict() {
	  NSDictionary dict = new NSDictionary();
	  
	  appendBasicPropsToDict(dict);
	  
	  // Optional fields absent from the dictionary are left out of the output rather than written
	  // as null.
	  if (payloadCertificateFileName != null) {
	  	dict.put(KEY_PAYLOADCERTIFICATEFILENAME, payloadCertificateFileName);
	  }
	  if (payloadContent != null) {
	  	dict.put(KEY_PAYLOADCONTENT, payloadContent);
	  }
	  if (password != null) {
	  	dict.put(KEY_PASSWORD, password);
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
	  // The getter returns the data Base64-encoded, not the raw bytes.
	  return payloadContent != null ? payloadContent.getBase64EncodedData() : null;
	}

	/**
	 * @param password the password to set
	 */
	private void setPassword(NSString password) {
		this.password = password;
	}
	
	public void setPassword(String password) {
		if(password == null) {
			this.password = null;
		} else {
			this.password = new NSString(password);
		}
	}
	
	public String getPassword() {
		return password != null ? password.toString() : null;
	}
}
