/*
 * Rollout status mapped through fields rather than getters: whether migration is enabled, whether
 * a code is required, and a minimum version string. Unknown properties are ignored, so extra
 * fields in a response do not make parsing fail.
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
public class CentralMigrationRolloutStatusResponse {
    /**
     * Primitive booleans stay false when absent from the input. Unlike minVersion, they are never
     * dropped by NON_NULL on output, because they cannot be null.
     */
    private boolean migrationEnabled;
    private boolean codeRequired;
    private String minVersion;

    public boolean isMigrationEnabled() {
        return migrationEnabled;
    }

    public void setMigrationEnabled( boolean migrationEnabled ) {
        this.migrationEnabled = migrationEnabled;
    }

    public boolean isCodeRequired() {
        return codeRequired;
    }

    public void setCodeRequired( boolean codeRequired ) {
        this.codeRequired = codeRequired;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public void setMinVersion( String minVersion ) {
        this.minVersion = minVersion;
    }
}
