/*
 * Persists one finding of a device scan as a row of scandetail, tied through scanresultid to the
 * ScanResult that owns it. The threat category is a ThreatType, stored as a string by the
 * auto-applied ThreatTypeConverter. The THREAT_TYPE_ constants here are the transfer names that
 * ThreatType is built from. Two derived read-only values, a creation date and a combined key, are
 * computed from other fields and kept out of the table.
 */
package com.dalvavio.mobilecontrol.server.commons.device.scanresult;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "scandetail")
public class ScanDetail extends Base {

    // <editor-fold defaultstate="collapsed" desc="statics">
    private static final long serialVersionUID = -7960242961176529128L;

    /**
     * These are the transfer names of ThreatType, and ThreatType.fromString looks constants up by
     * these strings, so editing one changes which incoming value maps to which type. The enum
     * constant is lowrep while its transfer name is low_rep.
     */
    public static final String THREAT_TYPE_THREAT = "threat";
    public static final String THREAT_TYPE_SUSPICIOUS = "suspicious";
    public static final String THREAT_TYPE_PUA = "pua";
    public static final String THREAT_TYPE_LOWREP = "low_rep";
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="instance variables">
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "scandetailid")
    private Long scanDetailId;

    @Column(name = "name", nullable = true)
    private String name;

    @Column(name = "identifier", nullable = true)
    private String identifier;

    @Column(name = "version", nullable = true)
    private String version;

    @Column(name = "threatname", nullable = true)
    private String threatName;

    @Column(name = "threatid", nullable = true)
    private String threatId;

    /**
     * Declared not null in the mapping, so every row needs a threat type.
     */
    @Basic
    @Column(name = "threattype", nullable = false)
    private ThreatType threatType;

    @Column(name = "threatlink", nullable = true)
    private String threatLink;

    @Column(name = "addedToQuarantine", nullable = true)
    private Date addedToQuarantine;

    /**
     * This side owns the relation, since ScanResult maps it with mappedBy, so the foreign key is
     * written from this field and not from ScanResult's set. Because the column is not updatable,
     * reassigning a saved detail to another result is not written back.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "scanresultid", updatable = false, nullable = false)
    private ScanResult scanResult;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getters and setters">
    public Long getScanDetailId() {
        return scanDetailId;
    }

    public void setScanDetailId(Long scanDetailId) {
        this.scanDetailId = scanDetailId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getThreatName() {
        return threatName;
    }

    public void setThreatName(String threatName) {
        this.threatName = threatName;
    }

    public String getThreatId() {
        return threatId;
    }

    public void setThreatId(String threatId) {
        this.threatId = threatId;
    }

    public ThreatType getThreatType() {
        return threatType;
    }

    public void setThreatType(ThreatType threatType) {
        this.threatType = threatType;
    }

    public String getThreatLink() {
        return threatLink;
    }

    public void setThreatLink(String threatLink) {
        this.threatLink = threatLink;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public Date getAddedToQuarantine() {
        return addedToQuarantine;
    }

    public void setAddedToQuarantine(Date addedToQuarantine) {
        this.addedToQuarantine = addedToQuarantine;
    }

    @Transient
    public Date getCreationDate() {
        // Prefers the quarantine time and falls back to the parent's scan date when it is null, so
        // scanResult must then be set or this throws NullPointerException. For example, a detail
        // quarantined at 10:05 after a 10:00 scan gives 10:05.
        return addedToQuarantine != null ? addedToQuarantine : scanResult.getScanDate();
    }
    // </editor-fold>

    /**
     * Combines the identifier and the threat type into one identifier.
     *
     * @return a combined identifier
     */
    @Transient
    public String getCombinedIdentifier() {
        // Concatenation uses the enum constant name, not its transfer name. So identifier
        // "com.example.app" with type lowrep yields "com.example.app_lowrep", and a null
        // identifier or type appears as the text "null".
        return getIdentifier() + "_" + getThreatType();
    }

}
