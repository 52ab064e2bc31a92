/*
 * Adds two flags to the device group mapping result that describe how a transfer ended. The
 * boolean constructor reports an unfinished transfer with the given failure flag and no mapping.
 * The mapping constructor marks the transfer finished and not failed. The no-argument constructor
 * leaves both flags false.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json;

import java.util.Map;

public class CentralExportResultV2JSON extends CentralExportResultJSON {

    /**
     * Package-private, so code in this package can read and write these flags without the
     * accessors.
     */
    boolean transferFinished;
    boolean migrationFailed;

    public CentralExportResultV2JSON() {
    }

    public CentralExportResultV2JSON( boolean migrationFailed ) {
        this.transferFinished = false;
        this.migrationFailed = migrationFailed;
    }

    public CentralExportResultV2JSON( Map<Long, Long> deviceGroupMapping ) {
        super( deviceGroupMapping );
        this.transferFinished = true;
        this.migrationFailed = false;
    }

    public boolean isTransferFinished() {
        return transferFinished;
    }

    public void setTransferFinished( boolean transferFinished ) {
        this.transferFinished = transferFinished;
    }

    public boolean isMigrationFailed() {
        return migrationFailed;
    }

    public void setMigrationFailed( boolean migrationFailed ) {
        this.migrationFailed = migrationFailed;
    }

}
