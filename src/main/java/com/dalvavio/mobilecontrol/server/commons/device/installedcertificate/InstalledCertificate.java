/*
 * Maps one row of the installedcertificate table: a certificate that a device reported, keyed by
 * the pair of fingerprint and device. The embedded key holds both parts, but this class sets only
 * the fingerprint. The device id part comes from the device association through @MapsId, so a new
 * instance needs setFingerprint (or setId) and setDevice before it is persisted. The other columns
 * are nullable descriptive data: the names, the validity dates, the certificate text and its type.
 */
package com.dalvavio.mobilecontrol.server.commons.device.installedcertificate;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A certificate a device reported as installed, identified by its fingerprint on that device.
 */
@Entity
@Table(name = "installedcertificate")
public class InstalledCertificate extends Base {

    private static final long serialVersionUID = 2748153392610741563L;

    /**
     * Created lazily by setFingerprint when it is absent. getFingerprint and toString read through
     * it and both handle a null key.
     */
    @EmbeddedId
    private InstalledCertificatePK id;

    @Column(name = "commonname", nullable = true)
    private String commonName;

    @Column(name = "issuerdn", nullable = true)
    private String issuerDN;

    @Column(name = "subjectdn", nullable = true)
    private String subjectDN;

    /**
     * Start and end of the certificate's validity, each stored with date and time.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "validfrom", nullable = true)
    private Date validFrom;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "validto", nullable = true)
    private Date validTo;

    /**
     * Stored as a large object column, and held as text rather than raw bytes because the field is
     * a String.
     */
    @Column(name = "x509data", nullable = true)
    @Lob
    private String x509Data;

    @Column(name = "certificatetype", nullable = true)
    private CertificateType certificateType;

    // the deviceId part of the key comes from this association
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "deviceid", updatable = false)
    @MapsId("deviceId")
    private Device device;

    public InstalledCertificatePK getId() {
        return id;
    }

    public void setId(InstalledCertificatePK id) {
        this.id = id;
    }

    // Returns null until a fingerprint or id has been set.
    public String getFingerprint() {
        return id == null ? null : id.getFingerprint();
    }

    /**
     * Creates the key on first use so a fingerprint can be set before any id exists. The deviceId
     * part stays null here until JPA fills it from the device association.
     */
    public void setFingerprint(String fingerprint) {
        if (id == null) {
            id = new InstalledCertificatePK();
        }
        id.setFingerprint(fingerprint);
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

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public String toString() {
        // Goes through getFingerprint so a missing key prints as null instead of failing. The
        // device and the x509 data are left out, so printing never touches the lazy association.
        return "InstalledCertificate [fingerprint=" + getFingerprint() + ", commonName=" + commonName + ", subjectDN=" + subjectDN
                + ", issuerDN=" + issuerDN + ", validFrom=" + validFrom + ", validTo=" + validTo + ", certificateType=" + certificateType + "]";
    }
}
