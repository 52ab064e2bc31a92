package com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol;

import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.SignatureTools;

import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringEscapeUtils;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * represents a SecurityToken request
 *
 */
public class SecurityTokenRequest extends AuthenticatedEnrollmentRequest {
	
	/**
	 * Matched against the end of the Action header to recognise a security-token (wstep) call.
	 */
	public static final String SECURITY_TOKEN_REQUEST_ACTION_SUFFIX = "wstep";
	
	private String activationToken;
	private String applicationVersion;
	private String requestType;
	private String deviceType;
	
	/**
	 * Set only for Issue and Renew request types; for any other type it stays null.
	 */
	private PKCS10CertificationRequest csr;
	
	/**
	 * the activationToken request is Basic Auth (username + password) authenticated
	 * the request looks as follows (slightly adjusted, line breaks and namespace 
	 * declarations removed to improve readability, references and sensitive 
	 * data replaced):
	 *
		<?xml version="1.0" encoding="utf-8"?>
		<s:Envelope xmlns:s="http://www.w3.org/2003/05/soap-envelope">
			<s:Header>
				<a:Action s:mustUnderstand="1">
					.../EnrollmentServer/Devicemanagement_Wstep.svc/wstep
				</a:Action>
				<ActivityId>3f3422df-bbe5-4f4b-93e0-f5d55ca65029</ActivityId>
				<wsse:Security>
					<wsse:UsernameToken wsu:Id="SecurityToken-b804bc88-44f6-412d-b4d4-17dcf7c18cef">
						<wsse:Username>CUSTOMER\activationtoken</wsse:Username>
						<wsse:Password>DEMO_ACTIVATION_TOKEN_IN_UTF8</wsse:Password>
					</wsse:UsernameToken>
				</wsse:Security>
				<a:MessageID>urn:uuid:9a8c4b29-0606-4072-acd2-57277774f441</a:MessageID>
				<a:To s:mustUnderstand="1">
					.../EnrollmentServer/Devicemanagement_Wstep.svc
				</a:To>
			</s:Header>
			<s:Body>
				<wst:RequestSecurityToken xmlns:wst="http://docs.oasis-open.org/ws-sx/ws-trust/200512">
					<wst:TokenType>http://schemas.microsoft.com/5.0.0.0/ConfigurationManager/Enrollment/DeviceEnrollmentUserToken</wst:TokenType>
					<wst:RequestType>http://docs.oasis-open.org/ws-sx/ws-trust/200512/Issue</wst:RequestType>
					<wsse:BinarySecurityToken 
						ValueType="http://schemas.microsoft.com/5.0.0.0/ConfigurationManager/Enrollment/DER" 
						EncodingType="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#base64Binary" />
					<ac:AdditionalContext xmlns:ac="http://schemas.xmlsoap.org/ws/2006/12/authorization">
						<ac:ContextItem Name="Locale">
							<ac:Value>de-DE</ac:Value>
						</ac:ContextItem>
						<ac:ContextItem Name="OSEdition">
							<ac:Value>142</ac:Value>
						</ac:ContextItem>
						<ac:ContextItem Name="OSVersion">
							<ac:Value>10.0.10586.0</ac:Value>
						</ac:ContextItem>
						<ac:ContextItem Name="ApplicationVersion">
							<ac:Value>5.0.9817.0</ac:Value>
						</ac:ContextItem>
						<ac:ContextItem Name="MAC Address">
							<ac:Value>000000000000</ac:Value>
						</ac:ContextItem>
						<ac:ContextItem Name="IMEI">
							<ac:Value />
						</ac:ContextItem>
						<ac:ContextItem Name="DeviceType">
							<ac:Value>40</ac:Value>
						</ac:ContextItem>
						<ac:ContextItem Name="EnrollmentType">
							<ac:Value>Full</ac:Value>
						</ac:ContextItem>
					</ac:AdditionalContext>
				</wst:RequestSecurityToken>
			</s:Body>
		</s:Envelope>
	 * 
	 * @param content
	 * @return
	 * @throws ParseException
	 */
	public static SecurityTokenRequest fromString(String content) throws ParseException {
		return new SecurityTokenRequest(content);
	}
	
	
	private SecurityTokenRequest(String content) throws ParseException {
		try {
			// Username is mandatory and is parsed first. Its part after the backslash is the
			// activation token, not a user name.
			String userName = null;
			Document document = DOMTools.documentFromString(content);

			Element element = DOMTools.getFirstElementByTagNameNS(
					document.getDocumentElement(), EnrollmentRequest.XMLNS_WSSE, XML_ELEMENT_USERNAME);
			
			if (element == null) {
				throw new ParseException("could not parse mandatory element \"" + XML_ELEMENT_USERNAME + "\"");
			}
			
			userName = DOMTools.getElementText(element);
			
			/*
			 * we get something like "CUSTOMER\xxx" but we want customerName and activationToken
			 * separated
			 */
			
			if(userName.contains("\\")) {
				customerName = StringEscapeUtils.unescapeXml(userName.split("\\\\")[0]);
				activationToken = StringEscapeUtils.unescapeXml(
						userName.substring(userName.indexOf('\\') + 1, userName.length()));
			} else {
				customerName = null;
				activationToken = userName;
			}
			
			element = DOMTools.getFirstElementByTagNameNS(
					document.getDocumentElement(), EnrollmentRequest.XMLNS_WSSE, XML_ELEMENT_PASSWORD);

			if (element != null) {
				password = DOMTools.getElementText(element);
			}
			
			element = DOMTools.getFirstElementByTagNameNS(
					document.getDocumentElement(), EnrollmentRequest.XMLNS_ADDRESSING, XML_ELEMENT_MESSAGEID);
			if (element != null) {
				messageId = DOMTools.getElementText(element);
			}
			
			element = DOMTools.getFirstElementByTagNameNS(
					document.getDocumentElement(), EnrollmentRequest.XMLNS_ADDRESSING, XML_ELEMENT_ACTION);
			if (element != null) {
				action = DOMTools.getElementText(element);
			}
			
			String binarySecurityToken = null;
			
			element = DOMTools.getFirstElementByTagNameNS(
					document.getDocumentElement(), EnrollmentRequest.XMLNS_WSSE, XML_ELEMENT_SECURITYTOKEN);
			if (element != null) {
				binarySecurityToken = DOMTools.getElementText(element);
			}
			
			// process AdditionalContext ContextItems
			List<Element> elements = DOMTools.getElementsByTagNameNS(
					document.getDocumentElement(), EnrollmentRequest.XMLNS_AUTHORIZATION, XML_ELEMENT_CONTEXTITEM);
			
			// The last matching ContextItem wins if a name repeats. Other items such as Locale or
			// IMEI are ignored.
			for (Element elem : elements) {
				if ("ApplicationVersion".equals(elem.getAttribute("Name"))) {
					Element versionElement = DOMTools.getFirstElementByTagNameNS(
							elem, EnrollmentRequest.XMLNS_AUTHORIZATION, "Value");
					
					if (versionElement != null) {
						applicationVersion = DOMTools.getElementText(versionElement);
					}
				}
				if("DeviceType".equals(elem.getAttribute("Name"))){
					Element deviceTypeElement = DOMTools.getFirstElementByTagNameNS(
							elem, EnrollmentRequest.XMLNS_AUTHORIZATION, "Value");
					
					if (deviceTypeElement != null) {
						deviceType = DOMTools.getElementText(deviceTypeElement);
					}
				}
			}
			
			// process RequestType
			element = DOMTools.getFirstElementByTagNameNS(
					document.getDocumentElement(), EnrollmentRequest.XMLNS_WST, XML_ELEMENT_REQUESTTYPE);
			if (element != null) {
				requestType = DOMTools.getElementText(element);
			}
			
			// The suffix test is case-insensitive, so both ".../Issue" and "...issue" match. A
			// missing RequestType parses without a CSR.
			if(requestType != null && requestType.toLowerCase().endsWith("issue")) { // AKA Enrollment 				
				// process BinarySecurityToken
				// it is a base64 encoded CSR, we decode it to get the binary data
				try {
					// A null or empty token leads to a decode failure that is reported as a CSR
					// decode error.
					this.csr = new PKCS10CertificationRequest(Base64.decodeBase64(binarySecurityToken));
				} catch (Exception e) {
					throw new ParseException("failed to decode CSR data from request", e);
				}
			} else if(requestType != null && requestType.toLowerCase().endsWith("renew")) {
				// renewal - token is signed, the signature is stripped to get the base64 encoded CSR
				byte[] signedCsr = Base64.decodeBase64(binarySecurityToken);
				byte[] unsignedB64Csr = SignatureTools.stripSignature(signedCsr);
				byte[] binaryCsr = Base64.decodeBase64(unsignedB64Csr);
				this.csr = new PKCS10CertificationRequest(binaryCsr);
			}
		} catch (Exception e) {
			// Every failure, including the mandatory-Username and CSR errors above, reaches the
			// caller as this ParseException with the cause kept.
			throw new ParseException("could not extract attributes from SecurityToken request", e);
		}
	}
	
	
	
	/**
	 * @return the activationToken
	 */
	public String getActivationToken() {
		return activationToken;
	}

	/**
	 * @return the applicationVersion
	 */
	public String getApplicationVersion() {
		return applicationVersion;
	}

	/**
	 * @return the requestType
	 */
	public String getRequestType() {
		return requestType;
	}

	
	/**
	 * @return the csr
	 */
	public PKCS10CertificationRequest getCsr() {
		return csr;
	}
	
	/**
	 * @return the deviceType
	 */
	public String getDeviceType() {
		return deviceType;
	}


	@Override
	public String toString() {
		return "SecurityTokenRequest [action="
				+ action
				+ ", customerName="
				+ AdditionalStringUtils.obfuscate(customerName)
				+ ", activationToken="
				+ AdditionalStringUtils.obfuscate(activationToken)
				+ ", applicationVersion="
				+ applicationVersion
				+ "]";
	}
	
}
