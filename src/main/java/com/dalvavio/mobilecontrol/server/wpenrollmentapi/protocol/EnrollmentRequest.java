/*
 * Shared base of the enrollment request parsers: holds the namespace URIs and local element names
 * that the subclasses pass to DOMTools lookups, plus the request's MessageID. The shown parsers
 * set messageId from the addressing MessageID, and the discovery response echoes it as RelatesTo.
 */
package com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol;

/**
 * Basis for enrollment protocol requests
 * 
 *
 */
public abstract class EnrollmentRequest {

	protected static final String XMLNS_WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	protected static final String XMLNS_WST = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";
	protected static final String XMLNS_ADDRESSING = "http://www.w3.org/2005/08/addressing";
	protected static final String XMLNS_AUTHORIZATION = "http://schemas.xmlsoap.org/ws/2006/12/authorization";
	
	protected static final String XML_ELEMENT_MESSAGEID = "MessageID";
	protected static final String XML_ELEMENT_ACTION = "Action";
	protected static final String XML_ELEMENT_USERNAME = "Username";
	protected static final String XML_ELEMENT_EMAILADDRESS = "EmailAddress";
	protected static final String XML_ELEMENT_PASSWORD = "Password";
	protected static final String XML_ELEMENT_SECURITYTOKEN = "BinarySecurityToken";
	protected static final String XML_ELEMENT_REQUESTTYPE = "RequestType";
	protected static final String XML_ELEMENT_CONTEXTITEM = "ContextItem";
	
	/**
	 * Stays null in GetPolicies and SecurityToken requests that lack an addressing MessageID.
	 */
	protected String messageId;
	
	public String getMessageId() {
		return messageId;
	}
}
