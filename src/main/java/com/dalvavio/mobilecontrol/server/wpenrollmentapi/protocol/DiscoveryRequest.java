package com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol;

import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Parsed discovery request; holds the MessageID from the addressing header and the EmailAddress
 * from the body.
 */
public class DiscoveryRequest extends EnrollmentRequest {

	private String emailAddress;
	

	/**
	 * The discovery request looks as follows (line breaks resp. namespace 
	 * declarations removed, references + sensitive data replaced):
	 * 
		<?xml version="1.0" encoding="utf-8"?>
		<soap:Envelope 
			xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
			xmlns:xsd="http://www.w3.org/2001/XMLSchema"
			xmlns:soap="http://www.w3.org/2003/05/soap-envelope">
			<soap:Header>
				<a:Action s:mustUnderstand="1">
					http://schemas.microsoft.com/windows/management/2012/01/enrollment/IDiscoveryService/Discover
				</a:Action>
				<ActivityId>3f3422df-bbe5-4f4b-93e0-f5d55ca65029</ActivityId>
				
				<a:MessageID>uuid:c1b1b083-0d06-48c2-a1c7-bef26ff5e477</a:MessageID>
				
				<a:To>...</a:To>
				<a:ReplyTo><a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address></a:ReplyTo>
			</soap:Header>
			<soap:Body>
				<Discover xmlns="http://schemas.microsoft.com/windows/management/2012/01/enrollment">
					<request>
						<EmailAddress>...</EmailAddress>
						<RequestVersion>5.0</RequestVersion>
					</request>
				</Discover>
			</soap:Body>
		</soap:Envelope>

	 * @param content
	 * @throws ParseException
	 */
	private DiscoveryRequest(String content) throws ParseException {
		// Any failure, including a missing element, surfaces as one ParseException with the cause
		// attached.
		try {
			Document document = DOMTools.documentFromString(content);
			
			// process Header
			Element elem = DOMTools.getFirstElementByTagNameNS(
					document.getDocumentElement(), XMLNS_ADDRESSING, XML_ELEMENT_MESSAGEID);
			// If MessageID is absent, elem is null and the failure is left to DOMTools; the catch
			// below wraps whatever it throws.
			messageId = DOMTools.getElementText(elem);
			
			// process email address from body
			elem = (Element) document.getElementsByTagName(XML_ELEMENT_EMAILADDRESS).item(0);
			emailAddress = DOMTools.getElementText(elem);
		} catch (Exception e) {
			throw new ParseException(
					"Failed to extract MessageID and EmailAddress from request", e);
		}
	}
	
	
	/**
	 * 
	 * @param content
	 * @return
	 * @throws ParseException
	 */
	public static DiscoveryRequest fromString(String content) throws ParseException {
		return new DiscoveryRequest(content);
	}


	public String getEmailAddress() {
		return emailAddress;
	}
	
	
	@Override
	public String toString() {
		return "DiscoveryRequest [emailAddress="
				+ AdditionalStringUtils.obfuscate(emailAddress)
				+ ", messageId=" + messageId + "]";
	}
}
