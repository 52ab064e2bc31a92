/*
 * Status of a migration code check, written to and read from JSON by constant name. Every constant
 * except VALID carries a message key; VALID carries null. fromString looks the name up in a map
 * built once from values(), so an unrecognized or null name yields UNKNOWN instead of an
 * exception.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum CentralMigrationRolloutCodeStatus {
    INVALID( "central_export_rollout_control_migration_code_verification_code_invalid" ),
    VALID( null ),
    UNKNOWN_CODE( "central_export_rollout_control_migration_code_verification_code_unknown" ),
    UNKNOWN( "central_export_rollout_control_migration_code_verification_unknown_error" );

    /**
     * Keyed by toString, which returns the same name that the JsonValue method writes, so reading
     * and writing use the same strings.
     */
    private static final Map<String, CentralMigrationRolloutCodeStatus> stringToEnumMap =
            Arrays.stream( CentralMigrationRolloutCodeStatus.values() )
                    .collect( Collectors.toMap( CentralMigrationRolloutCodeStatus::toString, Function.identity() ) );

    private String messageKey;

    CentralMigrationRolloutCodeStatus( String messageKey ) {
        this.messageKey = messageKey;
    }

    @Override
    @JsonValue
    public String toString() {
        return super.toString();
    }

    @JsonCreator
    public static CentralMigrationRolloutCodeStatus fromString( String jsonValue ) {
        return stringToEnumMap.getOrDefault( jsonValue, UNKNOWN );
    }

    public String getMessageKey() {
        return messageKey;
    }
}
