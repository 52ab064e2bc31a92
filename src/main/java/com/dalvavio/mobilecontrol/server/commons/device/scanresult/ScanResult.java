/*
 * Persists one scan run in scanresult: its date, four per-category counts and the set of
 * ScanDetail findings it owns. Details are saved and deleted together with it through cascading,
 * and are loaded only when first accessed. A ScanSettings object rides along in memory only, so
 * its flags are never read back from the table.
 */
package com.dalvavio.mobilecontrol.server.commons.device.scanresult;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;

import java.util.Date;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "scanresult")
public class ScanResult extends Base {

    // <editor-fold defaultstate="collapsed" desc="statics">
    private static final long serialVersionUID = 6841038536451572920L;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="instance variables">
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "scanresultid")
    private Long scanResultId;

    @Column(name = "scandate", nullable = false)
    private Date scanDate;

    /**
     * The counts are stored as given; nothing here derives them from scanDetails, so callers keep
     * the two in step.
     */
    @Column(name = "suspiciouscount", nullable = false)
    private Long suspiciousCount;

    @Column(name = "maliciouscount", nullable = false)
    private Long maliciousCount;

    @Column(name = "puacount", nullable = false)
    private Long puaCount;

    @Column(name = "lowreputationcount", nullable = false)
    private Long lowReputationCount;

    /**
     * Cascade ALL persists and removes details along with this result, and orphanRemoval deletes a
     * detail's row once it is taken out of this set. Adding a detail here does not set its
     * scanResult, which ScanDetail owns and must be set separately.
     */
    @OneToMany(mappedBy = "scanResult", fetch = FetchType.LAZY, orphanRemoval = true,
            cascade = CascadeType.ALL)
    private Set<ScanDetail> scanDetails;

    @Transient
    private ScanSettings scanSettings;
    // </editor-fold>

    {
        // Runs for every constructor, including the provider's when loading, so a loaded result
        // starts with both detection flags true rather than null.
        scanSettings = new ScanSettings();
    }

    // <editor-fold defaultstate="collapsed" desc="getters and setters">

    public Long getScanResultId() {
        return scanResultId;
    }

    public void setScanResultId(Long scanResultId) {
        this.scanResultId = scanResultId;
    }

    public Date getScanDate() {
        return scanDate;
    }

    public void setScanDate(Date scanDate) {
        this.scanDate = scanDate;
    }

    public Long getSuspiciousCount() {
        return suspiciousCount;
    }

    public void setSuspiciousCount(Long suspiciousCount) {
        this.suspiciousCount = suspiciousCount;
    }

    public Long getMaliciousCount() {
        return maliciousCount;
    }

    public void setMaliciousCount(Long maliciousCount) {
        this.maliciousCount = maliciousCount;
    }

    public Long getPuaCount() {
        return puaCount;
    }

    public void setPuaCount(Long puaCount) {
        this.puaCount = puaCount;
    }

    public Long getLowReputationCount() {
        return lowReputationCount;
    }

    public void setLowReputationCount(Long lowReputationCount) {
        this.lowReputationCount = lowReputationCount;
    }

    public Set<ScanDetail> getScanDetails() {
        return scanDetails;
    }

    public void setScanDetails(Set<ScanDetail> scanDetails) {
        this.scanDetails = scanDetails;
    }

    @Transient
    public ScanSettings getScanSettings() {
        return scanSettings;
    }

    @Transient
    public void setScanSettings(ScanSettings scanSettings) {
        this.scanSettings = scanSettings;
    }

    // </editor-fold>
}
