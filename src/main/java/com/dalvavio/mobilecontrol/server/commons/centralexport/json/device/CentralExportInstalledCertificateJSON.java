/*
 * Flat export copy of one installed certificate: fromEntity reads eight values from an
 * InstalledCertificate into the fields of the same name, and the rest are accessors.
 * CentralExportDeviceJSON.addInstalledCertificates calls it once per certificate, and no key is
 * involved.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.device;

import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.CertificateType;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.InstalledCertificate;

import java.util.Date;

public class CentralExportInstalledCertificateJSON {
  private String commonName;
  private String issuerDN;
  private String subjectDN;
  /**
   * The validity bounds are taken as given; nothing here checks that validFrom precedes validTo.
   */
  private Date validFrom;
  private Date validTo;
  /**
   * The certificate data is kept as a String exactly as the entity holds it and is not parsed, so
   * commonName, the DNs and the fingerprint are not checked against it.
   */
  private String x509Data;
  private CertificateType certificateType;
  private String fingerprint;

  /**
   * Copies the fields one to one with no null handling; a null installedCertificate throws
   * NullPointerException at the first getter.
   */
  public static CentralExportInstalledCertificateJSON fromEntity(InstalledCertificate installedCertificate) {
    CentralExportInstalledCertificateJSON certificateJSON = new CentralExportInstalledCertificateJSON();

    certificateJSON.setCertificateType(installedCertificate.getCertificateType());
    certificateJSON.setCommonName(installedCertificate.getCommonName());
    // The fingerprint is copied, not recomputed from x509Data.
    certificateJSON.setFingerprint(installedCertificate.getFingerprint());
    certificateJSON.setIssuerDN(installedCertificate.getIssuerDN());
    certificateJSON.setSubjectDN(installedCertificate.getSubjectDN());
    certificateJSON.setValidFrom(installedCertificate.getValidFrom());
    certificateJSON.setValidTo(installedCertificate.getValidTo());
    certificateJSON.setX509Data(installedCertificate.getX509Data());

    return certificateJSON;
  }

  public String getCommonName() {
    return commonName;
  }

  public void setCommonName(String commonName) {
    this.commonName = commonName;
  }

  public String getIssuerDN() {
    return issuerDN;
  }

  public void setIssuerDN(String issuerDN) {
    this.issuerDN = issuerDN;
  }

  public String getSubjectDN() {
    return subjectDN;
  }

  public void setSubjectDN(String subjectDN) {
    this.subjectDN = subjectDN;
  }

  public Date getValidFrom() {
    return validFrom;
  }

  public void setValidFrom(Date validFrom) {
    this.validFrom = validFrom;
  }

  public Date getValidTo() {
    return validTo;
  }

  public void setValidTo(Date validTo) {
    this.validTo = validTo;
  }

  public String getX509Data() {
    return x509Data;
  }

  public void setX509Data(String x509Data) {
    this.x509Data = x509Data;
  }

  public CertificateType getCertificateType() {
    return certificateType;
  }

  public void setCertificateType(CertificateType certificateType) {
    this.certificateType = certificateType;
  }

  public String getFingerprint() {
    return fingerprint;
  }

  public void setFingerprint(String fingerprint) {
    this.fingerprint = fingerprint;
  }
}
