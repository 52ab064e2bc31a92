/*
 * Wraps each ComplianceViolationSeverity in a device status with its own severity, so compliance
 * results can be ranked alongside other device statuses. The JSON form is not stored here. It is
 * taken from the wrapped value's transfer name, so both getJsonValue and getByJsonValue depend on
 * ComplianceViolationSeverity. isRelevant always returns true, so this status applies to every
 * device whatever the customer.
 */
package com.dalvavio.mobilecontrol.server.commons.endpoints.status;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceStatus;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceStatusSeverity;

import java.util.Arrays;

public enum ComplianceViolationSeverityStatus implements DeviceStatus
{
    COMPLIANT(DeviceStatusSeverity.OK, ComplianceViolationSeverity.COMPLIANT),
    /**
     * A high-severity violation ranks VERY_HIGH, the same as UNKNOWN, so an unknown compliance
     * state weighs as much as the worst known violation.
     */
    NOT_COMPLIANT_SEVERITY_HIGH(DeviceStatusSeverity.VERY_HIGH, ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_HIGH),
    NOT_COMPLIANT_SEVERITY_MEDIUM(DeviceStatusSeverity.MEDIUM, ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_MEDIUM),
    NOT_COMPLIANT_SEVERITY_LOW(DeviceStatusSeverity.LOW, ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_LOW),
    UNKNOWN(DeviceStatusSeverity.VERY_HIGH, ComplianceViolationSeverity.UNKNOWN);

    private DeviceStatusSeverity severity;
    private ComplianceViolationSeverity complianceViolationSeverity;

    ComplianceViolationSeverityStatus(final DeviceStatusSeverity severity, final ComplianceViolationSeverity complianceViolationSeverity)
    {
        this.severity = severity;
        this.complianceViolationSeverity = complianceViolationSeverity;
    }

    @Override
    public DeviceStatusSeverity getSeverity()
    {
        return severity;
    }

    @Override
    public boolean isRelevant(final Device device, final Customer customer)
    {
        return true;
    }

    @JsonValue
    public String getJsonValue()
    {
        return complianceViolationSeverity.getTransferName();
    }

    @JsonCreator
    public static ComplianceViolationSeverityStatus getByJsonValue(final String value)
    {
        // Compares the string against each constant's transfer name in declaration order. If two
        // constants shared a transfer name, the first would win. An unmatched value yields null.
        return Arrays.stream(values()).filter(status -> status.getJsonValue().equals(value)).findFirst().orElse(null);
    }

    public static ComplianceViolationSeverityStatus getByComplianceViolationSeverity(final ComplianceViolationSeverity value)
    {
        // Gives the reverse mapping from the domain enum. A value with no matching constant,
        // including null, yields null.
        return Arrays.stream(values()).filter(status -> status.complianceViolationSeverity.equals(value)).findFirst().orElse(null);
    }
}
