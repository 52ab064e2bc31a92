/*
 * Copies an InstalledCertificate into a REST view in its constructor: names, validity period,
 * fingerprint and type. There are no setters, and the no-argument constructor leaves every field
 * null for binding frameworks.
 */
package com.dalvavio.mobilecontrol.server.rs.device.attributes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.InstalledCertificate;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * REST view of one certificate installed on a device, copied field by field from
 * InstalledCertificate; the type goes out as its enum name.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSDeviceCertificate {

	@XmlElement(required = true, nillable = true)
	protected String commonName;

	@XmlElement(required = true, nillable = true)
	protected String issuerDN;

	@XmlElement(required = true, nillable = true)
	protected String subjectDN;

	@XmlElement(required = true, nillable = true)
	protected Date validFrom;

	@XmlElement(required = true, nillable = true)
	protected Date validTo;

	/**
	 * The only field marked not nillable, yet the constructor copies it as is, null included.
	 */
	@XmlElement(required = true, nillable = false)
	protected String fingerprint;

	@XmlElement(required = true, nillable = true)
	protected String certificateType;

	public RSDeviceCertificate(InstalledCertificate certificate) {
		commonName = certificate.getCommonName();
		issuerDN = certificate.getIssuerDN();
		subjectDN = certificate.getSubjectDN();
		validFrom = certificate.getValidFrom();
		// The Date references are stored exactly as the certificate returns them, with no copy
		// made here.
		validTo = certificate.getValidTo();
		fingerprint = certificate.getFingerprint();
		// name() gives the declared constant name, unaffected by any toString override; a missing
		// type becomes null rather than a NullPointerException.
		certificateType = certificate.getCertificateType() != null ? certificate.getCertificateType().name() : null;
	}

	public RSDeviceCertificate() {
	}

	public String getCommonName() {
		return commonName;
	}

	public String getIssuerDN() {
		return issuerDN;
	}

	public String getSubjectDN() {
		return subjectDN;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public Date getValidTo() {
		return validTo;
	}

	public String getFingerprint() {
		return fingerprint;
	}

	public String getCertificateType() {
		return certificateType;
	}
}
