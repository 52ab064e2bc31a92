package com.dalvavio.mobilecontrol.server.commons.device;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;

import java.util.Arrays;

/**
 * Review status of a Dalvavio UEM device.
 */
public enum UemHealthStatus implements DeviceStatus
{
    /**
     * Each constant pairs with the NACState of the same name. The lookups return the first match
     * in declaration order, so every NACState may appear only once. The action value is 0 for
     * green, 2 for yellow and 1 for red.
     */
    GREEN_BY_ADMIN( DeviceStatusSeverity.OK, NACState.GREEN_BY_ADMIN, "0" ),
    GREEN_BY_COMPLIANCE( DeviceStatusSeverity.OK, NACState.GREEN_BY_COMPLIANCE, "0" ),
    YELLOW_BY_ADMIN( DeviceStatusSeverity.LOW, NACState.YELLOW_BY_ADMIN, "2" ),
    YELLOW_BY_COMPLIANCE( DeviceStatusSeverity.LOW, NACState.YELLOW_BY_COMPLIANCE, "2" ),
    RED_BY_ADMIN( DeviceStatusSeverity.VERY_HIGH, NACState.RED_BY_ADMIN, "1" ),
    RED_BY_COMPLIANCE( DeviceStatusSeverity.VERY_HIGH, NACState.RED_BY_COMPLIANCE, "1" ),
    /**
     * UNKNOWN is rated as severe as red and shares red's action value 1.
     */
    UNKNOWN( DeviceStatusSeverity.VERY_HIGH, NACState.UNKNOWN, "1" );

    /**
     * Severity level of the status.
     */
    private DeviceStatusSeverity severity;

    /**
     * Network Access Control class for the state
     */
    private NACState nacState;

    /**
     * Value for the compliance criteria action. While the enum values are also used for filtering, this
     * values are part of the API for compliance criteria actions.
     */
    private String complianceCriteriaActionValue;

    /**
     * The filter argument becomes the NACState used for JSON output and lookups.
     */
    UemHealthStatus( DeviceStatusSeverity severity, NACState filter, String complianceCriteriaActionValue )
    {
        this.severity = severity;
        this.nacState = filter;
        this.complianceCriteriaActionValue = complianceCriteriaActionValue;
    }

    @Override
    public DeviceStatusSeverity getSeverity()
    {
        return severity;
    }

    /**
     * Every device is relevant for this status, whatever the customer.
     */
    @Override
    public boolean isRelevant( final Device device, final Customer customer )
    {
        return true;
    }

    public String getComplianceCriteriaActionValue()
    {
        return complianceCriteriaActionValue;
    }

    /**
     * Serialises through the NACState wire name, so the JSON for GREEN_BY_ADMIN is green_by_admin.
     */
    @JsonValue
    public String getJsonValue()
    {
        return this.nacState.transferName();
    }

    public NACState getNacState()
    {
        return this.nacState;
    }

    /**
     * Get the {@link UemHealthStatus} instance by the json value.
     *
     * @param value
     *         json value
     * @return corresponding {@link UemHealthStatus} instance or UNKNOWN
     *         if no matching instance found
     */
    @JsonCreator
    public static UemHealthStatus getByJsonValue( String value )
    {

        // not_supported has no constant of its own and is read as RED_BY_COMPLIANCE. A null value
        // falls through to UNKNOWN.
        if( NACState.NOT_SUPPORTED.transferName().equals( value ) )
        {
            return RED_BY_COMPLIANCE;
        }

        // Returns the first constant whose wire name matches, or UNKNOWN if none does.
        return Arrays.stream( values() ).filter( x -> x.getJsonValue().equals( value ) ).findFirst().orElse( UNKNOWN );
    }

    /**
     * Get the {@link UemHealthStatus} instance by an NACState value.
     *
     * @param value
     *         NACState value
     * @return corresponding {@link UemHealthStatus} instance or UNKNOWN
     *         if no matching instance found
     */
    public static UemHealthStatus getByNACState( NACState value )
    {
        // NOT_SUPPORTED is treated as red by compliance, matching the JSON lookup above.
        if( NACState.NOT_SUPPORTED.equals( value ) )
        {
            return RED_BY_COMPLIANCE;
        }

        // A null value throws here, because equals is called on each constant's NACState. Other
        // unmatched states, such as ALLOWED_BY_ADMIN, give UNKNOWN.
        return Arrays.stream( values() ).filter( x -> x.getNacState().equals( value ) ).findFirst().orElse( UNKNOWN );
    }
}
