package com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.apache.commons.codec.binary.Base64;

/**
 * represents the response sent for the winphone enrollment service (MS-WSTEP
 * RequestSecurityTokenResponseCollection) carrying the provisioning document
 *
 */
public final class SecurityTokenResponse {

	/**
	 * Markers swapped for real values in XML_TEMPLATE; they must not occur anywhere else in the
	 * template.
	 */
	private static final String PLACEHOLDER_RELATESTO = "PLACEHOLDER_RELATESTO";
	private static final String PLACEHOLDER_CREATED = "PLACEHOLDER_CREATED";
	private static final String PLACEHOLDER_EXPIRES = "PLACEHOLDER_EXPIRES";
	private static final String PLACEHOLDER_SECURITYTOKEN = "PLACEHOLDER_SECURITYTOKEN";

	/**
	 * The message is valid for five minutes from its creation.
	 */
	private static final long VALIDITY_MINUTES = 5;

	/**
	 * Formatting an Instant needs the zone set here, and the literal 'Z' is only correct because
	 * that zone is UTC. Three fraction digits are written and finer precision is dropped.
	 */
	private static final DateTimeFormatter TIMESTAMP_FORMAT =
			DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	/**
	 * the response to the RequestSecurityToken of the device
	 *
		<s:Envelope
			xmlns:s="http://www.w3.org/2003/05/soap-envelope"
			xmlns:a="http://www.w3.org/2005/08/addressing"
			xmlns:u="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd">
			<s:Header>
				<a:Action s:mustUnderstand="1">
					http://schemas.microsoft.com/windows/pki/2009/01/enrollment/RSTRC/wstep
				</a:Action>
				<a:RelatesTo>urn:uuid:9a8c4b29-0606-4072-acd2-57277774f441</a:RelatesTo>
				<o:Security s:mustUnderstand="1" xmlns:o="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd">
					<u:Timestamp u:Id="_0">
						<u:Created>2016-02-02T10:00:00.000Z</u:Created>
						<u:Expires>2016-02-02T10:05:00.000Z</u:Expires>
					</u:Timestamp>
				</o:Security>
			</s:Header>
			<s:Body>
				<RequestSecurityTokenResponseCollection xmlns="http://docs.oasis-open.org/ws-sx/ws-trust/200512">
					<RequestSecurityTokenResponse>
						<TokenType>http://schemas.microsoft.com/5.0.0.0/ConfigurationManager/Enrollment/DeviceEnrollmentToken</TokenType>
						<DispositionMessage xmlns="http://schemas.microsoft.com/windows/pki/2009/01/enrollment"/>
						<RequestedSecurityToken>
							<BinarySecurityToken
								ValueType="http://schemas.microsoft.com/5.0.0.0/ConfigurationManager/Enrollment/DeviceEnrollmentProvisionDoc"
								EncodingType="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd#base64binary"
								xmlns="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd">
								BASE64_ENCODED_PROVISIONING_DOCUMENT
							</BinarySecurityToken>
						</RequestedSecurityToken>
						<RequestID xmlns="http://schemas.microsoft.com/windows/pki/2009/01/enrollment">0</RequestID>
					</RequestSecurityTokenResponse>
				</RequestSecurityTokenResponseCollection>
			</s:Body>
		</s:Envelope>
	 */
	private static final String XML_TEMPLATE = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\"><s:Header><a:Action s:mustUnderstand=\"1\">http://schemas.microsoft.com/windows/pki/2009/01/enrollment/RSTRC/wstep</a:Action><a:RelatesTo>" + PLACEHOLDER_RELATESTO + "</a:RelatesTo><o:Security s:mustUnderstand=\"1\" xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\"><u:Timestamp u:Id=\"_0\"><u:Created>" + PLACEHOLDER_CREATED + "</u:Created><u:Expires>" + PLACEHOLDER_EXPIRES + "</u:Expires></u:Timestamp></o:Security></s:Header><s:Body><RequestSecurityTokenResponseCollection xmlns=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\"><RequestSecurityTokenResponse><TokenType>http://schemas.microsoft.com/5.0.0.0/ConfigurationManager/Enrollment/DeviceEnrollmentToken</TokenType><DispositionMessage xmlns=\"http://schemas.microsoft.com/windows/pki/2009/01/enrollment\"/><RequestedSecurityToken><BinarySecurityToken ValueType=\"http://schemas.microsoft.com/5.0.0.0/ConfigurationManager/Enrollment/DeviceEnrollmentProvisionDoc\" EncodingType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd#base64binary\" xmlns=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">" + PLACEHOLDER_SECURITYTOKEN + "</BinarySecurityToken></RequestedSecurityToken><RequestID xmlns=\"http://schemas.microsoft.com/windows/pki/2009/01/enrollment\">0</RequestID></RequestSecurityTokenResponse></RequestSecurityTokenResponseCollection></s:Body></s:Envelope>";

	/**
	 * Only static use; no instances.
	 */
	private SecurityTokenResponse() {};

	/**
	 * creates the xml content for the RequestSecurityTokenResponseCollection
	 * @param relatesToMessageId the messageid from <code>SecurityTokenRequest</code>
	 * @param securityToken the provisioning document, sent base64 encoded
	 * @return the response xml content
	 */
	public static String createRequestSecurityTokenResponse(String relatesToMessageId, byte[] securityToken) {
		// This stamps the message with the current time; the overload taking the time lets tests
		// fix it.
		return createRequestSecurityTokenResponse(relatesToMessageId, securityToken, Instant.now());
	}

	static String createRequestSecurityTokenResponse(String relatesToMessageId, byte[] securityToken, Instant created) {
		// Base64 without line breaks, so the token stays one text node.
		String ret = XML_TEMPLATE;
		// The message id goes in as raw text, without XML escaping.
		ret = ret.replace(PLACEHOLDER_RELATESTO, relatesToMessageId);
		ret = ret.replace(PLACEHOLDER_CREATED, TIMESTAMP_FORMAT.format(created));
		// Expires is Created plus five minutes: a Created of 10:00:00.000Z gives an Expires of
		// 10:05:00.000Z, rolling over the hour or day as needed.
		ret = ret.replace(PLACEHOLDER_EXPIRES, TIMESTAMP_FORMAT.format(created.plus(VALIDITY_MINUTES, ChronoUnit.MINUTES)));
		// An empty token array gives an empty BinarySecurityToken element.
		ret = ret.replace(PLACEHOLDER_SECURITYTOKEN, Base64.encodeBase64String(securityToken));
		return ret;
	}
}
