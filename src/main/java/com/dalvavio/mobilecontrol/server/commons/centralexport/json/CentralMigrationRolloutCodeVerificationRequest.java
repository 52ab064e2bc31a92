/*
 * Request body carrying one migration code. Jackson reads and writes the field directly and
 * ignores the getters. It leaves the field out of the output when it is null and ignores unknown
 * input properties.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonAutoDetect( getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        fieldVisibility = JsonAutoDetect.Visibility.ANY )
@JsonInclude( JsonInclude.Include.NON_NULL )
@JsonIgnoreProperties( ignoreUnknown = true )
public class CentralMigrationRolloutCodeVerificationRequest {
    /**
     * Serialized under the field name, because field visibility, not the getters, drives the
     * mapping.
     */
    private String migrationCode;

    public CentralMigrationRolloutCodeVerificationRequest() {
    }

    public CentralMigrationRolloutCodeVerificationRequest( String migrationCode ) {
        this.migrationCode = migrationCode;
    }

    public String getMigrationCode() {
        return migrationCode;
    }

    public void setMigrationCode( String migrationCode ) {
        this.migrationCode = migrationCode;
    }
}
