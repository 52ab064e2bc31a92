package com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol;

/**
 * represents the response sent for the winphone enrollment policy service (MS-XCEP GetPolicies)
 *
 */
public final class GetPoliciesResponse {

	/**
	 * Marker swapped for the MessageID of the request; it must not occur anywhere else in the
	 * template.
	 */
	private static final String PLACEHOLDER_RELATESTO = "PLACEHOLDER_RELATESTO";

	/**
	 * the GetPolicies response: one certificate enrollment policy (key length 2048, enroll allowed,
	 * no auto enroll) with the hash algorithm given by the OID reference 0
	 *
		<s:Envelope
			xmlns:a="http://www.w3.org/2005/08/addressing"
			xmlns:s="http://www.w3.org/2003/05/soap-envelope">
			<s:Header>
				<a:Action s:mustUnderstand="1">
					http://schemas.microsoft.com/windows/pki/2009/01/enrollmentpolicy/IPolicy/GetPoliciesResponse
				</a:Action>
				<a:RelatesTo>urn:uuid:7b54cd7b-c8cc-4e36-add1-22fd4685b77d</a:RelatesTo>
			</s:Header>
			<s:Body xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns:xsd="http://www.w3.org/2001/XMLSchema">
				<GetPoliciesResponse xmlns="http://schemas.microsoft.com/windows/pki/2009/01/enrollmentpolicy">
					<response>
						<policyID/>
						<policyFriendlyName xsi:nil="true"/>
						<nextUpdateHours xsi:nil="true"/>
						<policiesNotChanged xsi:nil="true"/>
						<policies>
							<policy>
								<policyOIDReference>0</policyOIDReference>
								<cAs xsi:nil="true"/>
								<attributes>
									<commonName>CEPUnitTest</commonName>
									<policySchema>3</policySchema>
									<certificateValidity>
										<validityPeriodSeconds>1209600</validityPeriodSeconds>
										<renewalPeriodSeconds>172800</renewalPeriodSeconds>
									</certificateValidity>
									<permission><enroll>true</enroll><autoEnroll>false</autoEnroll></permission>
									<privateKeyAttributes>
										<minimalKeyLength>2048</minimalKeyLength>
										<keySpec xsi:nil="true"/> ... <cryptoProviders xsi:nil="true"/>
									</privateKeyAttributes>
									<revision><majorRevision>101</majorRevision><minorRevision>0</minorRevision></revision>
									<supersededPolicies xsi:nil="true"/> ... <generalFlags xsi:nil="true"/>
									<hashAlgorithmOIDReference>0</hashAlgorithmOIDReference>
									<rARequirements xsi:nil="true"/>
									<keyArchivalAttributes xsi:nil="true"/>
									<extensions xsi:nil="true"/>
								</attributes>
							</policy>
						</policies>
					</response>
					<cAs xsi:nil="true"/>
					<oIDs>
						<oID>
							<value>1.3.14.3.2.29</value>
							<group>1</group>
							<oIDReferenceID>0</oIDReferenceID>
							<defaultName>szOID_OIWSEC_sha1RSASign</defaultName>
						</oID>
					</oIDs>
				</GetPoliciesResponse>
			</s:Body>
		</s:Envelope>
	 */
	private static final String XML_TEMPLATE = "<s:Envelope xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Header><a:Action s:mustUnderstand=\"1\">http://schemas.microsoft.com/windows/pki/2009/01/enrollmentpolicy/IPolicy/GetPoliciesResponse</a:Action><a:RelatesTo>" + PLACEHOLDER_RELATESTO + "</a:RelatesTo></s:Header><s:Body xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><GetPoliciesResponse xmlns=\"http://schemas.microsoft.com/windows/pki/2009/01/enrollmentpolicy\"><response><policyID/><policyFriendlyName xsi:nil=\"true\"/><nextUpdateHours xsi:nil=\"true\"/><policiesNotChanged xsi:nil=\"true\"/><policies><policy><policyOIDReference>0</policyOIDReference><cAs xsi:nil=\"true\"/><attributes><commonName>CEPUnitTest</commonName><policySchema>3</policySchema><certificateValidity><validityPeriodSeconds>1209600</validityPeriodSeconds><renewalPeriodSeconds>172800</renewalPeriodSeconds></certificateValidity><permission><enroll>true</enroll><autoEnroll>false</autoEnroll></permission><privateKeyAttributes><minimalKeyLength>2048</minimalKeyLength><keySpec xsi:nil=\"true\"/><keyUsageProperty xsi:nil=\"true\"/><permissions xsi:nil=\"true\"/><algorithmOIDReference xsi:nil=\"true\"/><cryptoProviders xsi:nil=\"true\"/></privateKeyAttributes><revision><majorRevision>101</majorRevision><minorRevision>0</minorRevision></revision><supersededPolicies xsi:nil=\"true\"/><privateKeyFlags xsi:nil=\"true\"/><subjectNameFlags xsi:nil=\"true\"/><enrollmentFlags xsi:nil=\"true\"/><generalFlags xsi:nil=\"true\"/><hashAlgorithmOIDReference>0</hashAlgorithmOIDReference><rARequirements xsi:nil=\"true\"/><keyArchivalAttributes xsi:nil=\"true\"/><extensions xsi:nil=\"true\"/></attributes></policy></policies></response><cAs xsi:nil=\"true\"/><oIDs><oID><value>1.3.14.3.2.29</value><group>1</group><oIDReferenceID>0</oIDReferenceID><defaultName>szOID_OIWSEC_sha1RSASign</defaultName></oID></oIDs></GetPoliciesResponse></s:Body></s:Envelope>";

	/**
	 * Only static use; no instances.
	 */
	private GetPoliciesResponse() {};

	/**
	 * creates the xml content for the GetPoliciesResponse
	 * @param relatesToMessageId the messageid from <code>GetPoliciesRequest</code>
	 * @return the response xml content
	 */
	public static String createGetPoliciesResponse(String relatesToMessageId) {
		// The value is inserted as raw text, like in DiscoveryResponse.
		return XML_TEMPLATE.replace(PLACEHOLDER_RELATESTO, relatesToMessageId);
	}
}
