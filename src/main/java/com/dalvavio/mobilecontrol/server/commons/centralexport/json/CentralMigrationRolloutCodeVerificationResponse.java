package com.dalvavio.mobilecontrol.server.commons.centralexport.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Answer of the migration service to a rollout code verification; an unknown status string is
 * read as UNKNOWN.
 */
@JsonAutoDetect( getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        fieldVisibility = JsonAutoDetect.Visibility.ANY )
@JsonInclude( JsonInclude.Include.NON_NULL )
@JsonIgnoreProperties( ignoreUnknown = true )
public class CentralMigrationRolloutCodeVerificationResponse {
    /**
     * Getters are hidden from Jackson, so the JSON key comes from this field; renaming it changes
     * the key written. A null status is left out of written JSON.
     */
    private CentralMigrationRolloutCodeStatus codeStatus;

    public CentralMigrationRolloutCodeStatus getCodeStatus() {
        return codeStatus;
    }

    public void setCodeStatus( CentralMigrationRolloutCodeStatus codeStatus ) {
        this.codeStatus = codeStatus;
    }
}
