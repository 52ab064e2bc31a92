/*
 * Builds SOAP 1.2 fault responses for the enrollment endpoints. The fault always gets the Receiver
 * fault code, the caller's reason as its text, and one subcode taken from the QName constants
 * here. The envelope is then serialized with the hardened transformer into a UTF-8 string. Any
 * failure is logged and turned into a null return, so callers must check the result before sending
 * it.
 */
package com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol;

import com.dalvavio.mobilecontrol.server.commons.tools.XMLTools;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jboss.logging.Logger;

/**
 * common stuff related to enrollment protocol processing
 * 
 *
 */
public final class EnrollmentProtocolUtils {
	
	private static final Logger LOGGER = Logger
			.getLogger(EnrollmentProtocolUtils.class);
	
	/**
	 * Protocol name passed to MessageFactory.newInstance; its value matches
	 * SOAPConstants.SOAP_1_2_PROTOCOL, so messages use the SOAP 1.2 envelope namespace declared
	 * below.
	 */
	private static final String SOAP_PROTOCOL_VERSION = "SOAP 1.2 Protocol";
	private static final String XMLNS_SOAP_ENVELOPE = "http://www.w3.org/2003/05/soap-envelope";
	
	/**
	 * Subcode names sit in the SOAP 1.2 envelope namespace; pass one as faultSubCode to
	 * createFaultResponse.
	 */
	public static final QName SOAP_FAULT_MESSAGE_FORMAT = 
			new QName(XMLNS_SOAP_ENVELOPE, "MessageFormat");
	public static final QName SOAP_FAULT_AUTHENTICATION = 
			new QName(XMLNS_SOAP_ENVELOPE, "Authentication");
	public static final QName SOAP_FAULT_INTERNAL = 
			new QName(XMLNS_SOAP_ENVELOPE, "InternalServer");
	public static final QName SOAP_FAULT_CERTIFICATE_REQUEST = 
			new QName(XMLNS_SOAP_ENVELOPE, "CertificateRequest");
	
	private EnrollmentProtocolUtils() {};

	
	
	/**
	 * creates the soap fault response content
	 * @param faultSubCode one of the <code>SOAP_FAULT_*</code> defined within this class
	 * @param reason to be issued (be aware of security concerns -> it should not contain
	 * risky internal information)
	 * @return <code>null</code> in case of issues
	 */
	public static String createFaultResponse(QName faultSubCode, String reason) {
		try {
			MessageFactory msgFactory = MessageFactory.newInstance(SOAP_PROTOCOL_VERSION);
			SOAPMessage message = msgFactory.createMessage();
			SOAPPart soapPart = message.getSOAPPart();

			SOAPEnvelope envelope = soapPart.getEnvelope();

			SOAPBody body = envelope.getBody();
			
			SOAPFault fault = body.addFault();
			// Receiver is set for every subcode, so even a MessageFormat or Authentication fault
			// reaches the device as a receiver-side fault.
			fault.setFaultCode(SOAPConstants.SOAP_RECEIVER_FAULT);
			fault.setFaultString(reason);
			fault.appendFaultSubcode(faultSubCode);
			
			TransformerFactory tf = XMLTools.getHardenedTransformerFactory();
			Transformer transformer = tf.newTransformer();
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    // Only the envelope element is serialized, not the whole SOAP part.
		    transformer.transform(new DOMSource(envelope), new StreamResult(baos));
		    baos.flush();
			// UTF-8 decoding relies on the transformer writing its default UTF-8 output, since no
			// encoding property is set.
			return new String(baos.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			LOGGER.error("could not create SOAPFault response content", e);
			// Null signals failure; the cause is only in the log.
			return null;
		}
	}
}
