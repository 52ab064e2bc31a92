package com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol;

import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * represents a GetPolicies request
 * 
 *
 */
public class GetPoliciesRequest extends AuthenticatedEnrollmentRequest {
	
	/**
	 * Matched against the end of the Action header to recognise a GetPolicies call.
	 */
	public static final String ACTION_GETPOLICIES_SUFFIX = "/IPolicy/GetPolicies";

	private String user;
	
	/**
	 * the GetPolicyRequest is Basic Auth (username + password) authenticated
	 * the request looks as follows (slightly adjusted, line breaks and namespace 
	 * declarations removed to improve readability - references and sensitive 
	 * data replaced):
	 *
		<?xml version="1.0" encoding="utf-8"?>
		<s:Envelope xmlns:s="http://www.w3.org/2003/05/soap-envelope">
			<s:Header>
				<a:Action s:mustUnderstand="1">
					.../EnrollmentServer/PolicyService_Wstep.svc/IPolicy/GetPolicies
				</a:Action>
				<ActivityId>3f3422df-bbe5-4f4b-93e0-f5d55ca65029</ActivityId>
				<wsse:Security>
					<wsse:UsernameToken wsu:Id="SecurityToken-acb3bfed-08e3-4515-b9cd-e7c1148f49c6">
						<wsse:Username>CUSTOMER\\user</wsse:Username>
						<wsse:Password>SECURITY_TOKEN_IN_UTF8</wsse:Password>
					</wsse:UsernameToken>
				</wsse:Security>
				<a:MessageID>urn:uuid:7b54cd7b-c8cc-4e36-add1-22fd4685b77d</a:MessageID>
				<a:To s:mustUnderstand="1">.../EnrollmentServer/PolicyService_Wstep.svc</a:To>
			</s:Header>
			<s:Body>
				<GetPolicies xmlns="http://schemas.microsoft.com/windows/pki/2009/01/enrollmentpolicy">
					<client>
						<lastUpdate xsi:nil="true" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" />
						<preferredLanguage xsi:nil="true" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" />
					</client>
					<requestFilter xsi:nil="true" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" />
				</GetPolicies>
			</s:Body>
		</s:Envelope>
	 * 
	 * @param content
	 * @return
	 * @throws ParseException
	 */
	public static GetPoliciesRequest fromString(String content) throws ParseException {
		return new GetPoliciesRequest(content);
	}
	
	
	private GetPoliciesRequest(String content) throws ParseException {
		try {
			Document document = DOMTools.documentFromString(content);
			// Username is mandatory; password, MessageID and Action are optional and stay null
			// when absent.
			String userName = null;
			Element element = DOMTools.getFirstElementByTagNameNS(
					document.getDocumentElement(), XMLNS_WSSE, XML_ELEMENT_USERNAME);
			
			if (element == null) {
				// This ParseException is itself caught below and rewrapped, so callers see the
				// generic message with this one as the cause.
				throw new ParseException("could not parse mandatory element \"" + XML_ELEMENT_USERNAME + "\"");
			}
			
			userName = DOMTools.getElementText(element);
			
			element = DOMTools.getFirstElementByTagNameNS(
					document.getDocumentElement(), XMLNS_WSSE, XML_ELEMENT_PASSWORD);

			if (element != null) {
				password = DOMTools.getElementText(element);
			}
			
			element = DOMTools.getFirstElementByTagNameNS(
					document.getDocumentElement(), XMLNS_ADDRESSING, XML_ELEMENT_MESSAGEID);
			if (element != null) {
				messageId = DOMTools.getElementText(element);
			}
			
			element = DOMTools.getFirstElementByTagNameNS(
					document.getDocumentElement(), XMLNS_ADDRESSING, XML_ELEMENT_ACTION);
			if (element != null) {
				action = DOMTools.getElementText(element);
			}
						
			/*
			 * we get something like "CUSTOMER\\user" but we want customerName and user
			 * separated
			 */
			
			if(userName.contains("\\")) {
				customerName = StringEscapeUtils.unescapeXml(userName.split("\\\\")[0]);
				user = StringEscapeUtils.unescapeXml(
						userName.substring(userName.indexOf('\\') + 1, userName.length()));
			} else {
				// With no backslash there is no customer and the whole name is the user.
				customerName = null;
				user = userName;
			}
		} catch (Exception e) {
			throw new ParseException("could not extract attributes from GetPolicies request", e);
		}
	}
	
	public String getUser() {
		return user;
	}
	
	

	@Override
	public String toString() {
		return "GetPoliciesRequest [action=" + action + ", user="
				+ AdditionalStringUtils.obfuscate(user) + ", customerName="
				+ AdditionalStringUtils.obfuscate(customerName) + "]";
	}
}
