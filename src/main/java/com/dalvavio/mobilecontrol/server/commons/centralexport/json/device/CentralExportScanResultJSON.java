/*
 * Turns a scan result into its export form. fromEntity copies the scan date and the four counters,
 * then converts each scan detail in turn through CentralExportScanDetailJSON.fromEntity into a new
 * ArrayList that keeps the entity's iteration order. A null result maps to null, so callers can
 * pass an absent scan straight through.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.device;

import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ScanDetail;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ScanResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * JSON object for a scan result.
 */
public class CentralExportScanResultJSON {

    private Date scanDate;
    /**
     * The counters are boxed Long values copied as they are, so a missing count stays null in the
     * export rather than becoming zero.
     */
    private Long suspiciousCount;
    private Long maliciousCount;
    private Long puaCount;
    private Long lowReputationCount;
    /**
     * fromEntity always sets a freshly built list here, which is empty when the scan had no
     * details. The setter stores whatever list it is given.
     */
    private List<CentralExportScanDetailJSON> scanDetails;

    public static CentralExportScanResultJSON fromEntity(ScanResult scanResult) {
        // Only the result itself is null-checked. getScanDetails() must return a non-null
        // collection, or the loop below throws NullPointerException.
        if (scanResult == null)
            return null;

        CentralExportScanResultJSON scanResultJSON = new CentralExportScanResultJSON();
        scanResultJSON.setLowReputationCount(scanResult.getLowReputationCount());
        scanResultJSON.setMaliciousCount(scanResult.getMaliciousCount());
        scanResultJSON.setPuaCount(scanResult.getPuaCount());
        scanResultJSON.setScanDate(scanResult.getScanDate());
        scanResultJSON.setSuspiciousCount(scanResult.getSuspiciousCount());

        List<CentralExportScanDetailJSON> scanDetails = new ArrayList<>();
        for (ScanDetail scanDetail : scanResult.getScanDetails()) {
            scanDetails.add(CentralExportScanDetailJSON.fromEntity(scanDetail));
        }
        scanResultJSON.setScanDetails(scanDetails);

        return scanResultJSON;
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

    public List<CentralExportScanDetailJSON> getScanDetails() {
        return scanDetails;
    }

    public void setScanDetails(List<CentralExportScanDetailJSON> scanDetails) {
        this.scanDetails = scanDetails;
    }
}
