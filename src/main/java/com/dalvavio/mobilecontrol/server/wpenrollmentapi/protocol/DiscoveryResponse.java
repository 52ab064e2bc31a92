package com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol;

/**
 * represents the response sent for the winphone enrollment discovery service
 * 
 *
 */
public final class DiscoveryResponse {

	
	
	/**
	 * Marker strings that are swapped for real values in XML_TEMPLATE; they must not occur
	 * anywhere else in the template.
	 */
	private static final String PLACEHOLDER_RELATESTO = "PLACEHOLDER_RELATESTO";
	private static final String PLACEHOLDER_POLICYSERVICEURL = "PLACEHOLDER_POLICYSERVICEURL";
	private static final String PLACEHOLDER_SERVICEURL = "PLACEHOLDER_SERVICEURL";
	
	/**
	 * the DiscoveryService response sent to a device that wants 
	 * to perform the winphone enrollment with us
	 * 
	 * Lines break resp. namespace declarations removed, references + sensitive data replaced
		 <s:Envelope 
		 	xmlns:a="http://www.w3.org/2005/08/addressing" 
		 	xmlns:s="http://www.w3.org/2003/05/soap-envelope">
			<s:Header>
				<a:Action s:mustUnderstand="1">
					http://schemas.microsoft.com/windows/management/2012/01/enrollment/IDiscoveryService/DiscoverResponse
				</a:Action>
				<ActivityId>d9eb2fdd-e38a-46ee-bd93-aea9dc86a3b8</ActivityId>
				<a:RelatesTo>uuid:c1b1b083-0d06-48c2-a1c7-bef26ff5e477</a:RelatesTo>
			</s:Header>
			<s:Body>
				<DiscoverResponse xmlns="http://schemas.microsoft.com/windows/management/2012/01/enrollment">
					<DiscoverResult xmlns:i="http://www.w3.org/2001/XMLSchema-instance">
						<AuthPolicy>OnPremise</AuthPolicy>
						<AuthUrl />
						<EnrollmentPolicyServiceUrl>
							.../EnrollmentServer/PolicyService_Wstep.svc
						</EnrollmentPolicyServiceUrl>
						<EnrollmentServiceUrl>
							.../EnrollmentServer/Devicemanagement_Wstep.svc
						</EnrollmentServiceUrl>
						<FederatedServiceName />
						<FederatedServicePolicy />
					</DiscoverResult>
				</DiscoverResponse>
			</s:Body>
		</s:Envelope>
	 */	
	private static final String XML_TEMPLATE = "<s:Envelope xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Header><a:Action s:mustUnderstand=\"1\">http://schemas.microsoft.com/windows/management/2012/01/enrollment/IDiscoveryService/DiscoverResponse</a:Action><ActivityId>d9eb2fdd-e38a-46ee-bd93-aea9dc86a3b8</ActivityId><a:RelatesTo>" + PLACEHOLDER_RELATESTO + "</a:RelatesTo></s:Header><s:Body><DiscoverResponse xmlns=\"http://schemas.microsoft.com/windows/management/2012/01/enrollment\"><DiscoverResult xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><AuthPolicy>OnPremise</AuthPolicy><AuthUrl/><EnrollmentPolicyServiceUrl>" + PLACEHOLDER_POLICYSERVICEURL + "</EnrollmentPolicyServiceUrl><EnrollmentServiceUrl>" + PLACEHOLDER_SERVICEURL + "</EnrollmentServiceUrl><FederatedServiceName/><FederatedServicePolicy/></DiscoverResult></DiscoverResponse></s:Body></s:Envelope>";
			
	/**
	 * Only static use; no instances.
	 */
	private DiscoveryResponse() {};
	
	
	/**
	 * creates the xml content for the discoverResponse
	 * @param relatesToMessageId the messageid from <code>DiscoveryRequest</code> 
	 * @param policyServiceUrl endpoint url of PolicyService_Wstep
	 * @param serviceUrl endpoint url of Devicemanagement_Wstep
	 * @return the response xml content
	 */
	public static String createDiscoverResponse(String relatesToMessageId, 
			String policyServiceUrl, String serviceUrl) {
		// Values are inserted as raw text without XML escaping, so a URL containing '&' or '<'
		// yields malformed XML. A null argument makes String.replace throw NullPointerException.
		String ret = XML_TEMPLATE;
		
		// The relatesTo value echoes the request MessageID, for example "uuid:c1b1..." becomes the
		// RelatesTo text, so the device can match the response to its request.
		ret = ret.replace(PLACEHOLDER_RELATESTO, relatesToMessageId);
		ret = ret.replace(PLACEHOLDER_POLICYSERVICEURL, policyServiceUrl);
		ret = ret.replace(PLACEHOLDER_SERVICEURL, serviceUrl);
		
		return ret;
	}
	
}
