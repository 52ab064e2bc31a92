/*
 * Plain mutable holder for a customer UUID, a migration UUID, a unique flag and an expiry value,
 * with a no-argument constructor and setters alongside an all-fields constructor.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport;

public class CentralExportSession {
    private String customerUuid;
    private String migrationUuid;
    private String uniqueFlag;
    /**
     * A primitive long, so a session built with the no-argument constructor starts with 0 until
     * setExpiresAt is called; no unit is fixed in this class.
     */
    private long expiresAt;

    public CentralExportSession() {
    }

    public CentralExportSession(String customerUuid, String migrationUuid, String uniqueFlag, long expiresAt) {
        this.customerUuid = customerUuid;
        this.migrationUuid = migrationUuid;
        this.uniqueFlag = uniqueFlag;
        this.expiresAt = expiresAt;
    }

    public String getCustomerUuid() {
        return customerUuid;
    }

    public void setCustomerUuid(String customerUuid) {
        this.customerUuid = customerUuid;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public String getMigrationUuid() {
        return migrationUuid;
    }

    public void setMigrationUuid(String migrationUuid) {
        this.migrationUuid = migrationUuid;
    }

    public String getUniqueFlag() {
        return uniqueFlag;
    }

    public void setUniqueFlag(String uniqueFlag) {
        this.uniqueFlag = uniqueFlag;
    }
}
