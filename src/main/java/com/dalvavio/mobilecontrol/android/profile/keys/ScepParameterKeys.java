/*
 * Names the scep section type and the parameter keys of a SCEP certificate profile: server URL, CA
 * details, challenge, and the certificate's alias, subject, key settings and name entries.
 */
package com.dalvavio.mobilecontrol.android.profile.keys;

/**
 * this class consists of string constants for scep profile
 */
public interface ScepParameterKeys
{
	String SECTION_TYPE_SCEP = "scep";

	//constants for parameters
	String PARAM_SCEP_URL = "url";
	String PARAM_SCEP_CA_NAME = "name";
	String PARAM_SCEP_CA_FINGERPRINT = "caFingerprint";
	String PARAM_CERTIFICATE_CA_ALIAS = "caAlias";
    String PARAM_SCEP_CHALLENGE = "challenge";
    String PARAM_CERTIFICATE_ALIAS = "alias";
	String PARAM_CERTIFICATE_SUBJECT = "subject";
	String PARAM_CERTIFICATE_KEY_TYPE = "keyType";
	String PARAM_CERTIFICATE_KEY_USAGE = "keyUsage";
	/**
	 * The constant says length, but the key text is keySize.
	 */
	String PARAM_CERTIFICATE_KEY_LENGTH = "keySize";
	String PARAM_CERTIFICATE_NTPRINCIPALNAME = "ntPrincipalName";
	String PARAM_CERTIFICATE_RFC822NAME = "rfc822Name";
	String PARAM_CERTIFICATE_DNSNAME = "dNSName";
	String PARAM_CERTIFICATE_UNIFORMRESOURCEIDENTIFIER = "uniformResourceIdentifier";
}
