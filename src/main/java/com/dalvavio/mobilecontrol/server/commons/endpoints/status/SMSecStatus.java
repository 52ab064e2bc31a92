/*
 * Represents whether a device is managed by SMSec, with a severity and a JSON string for each
 * state. Jackson uses getJsonValue and getByJsonValue for conversion. isRelevant tests
 * SMSEC_RELEVANCE_CHECK, which SecurityStatus combines with further conditions.
 */
package com.dalvavio.mobilecontrol.server.commons.endpoints.status;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceStatus;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceStatusSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;

import java.util.Arrays;
import java.util.function.BiPredicate;

public enum SMSecStatus implements DeviceStatus
{
    MANAGED(DeviceStatusSeverity.OK, "managed"),
    /**
     * Not managed rates only LOW here, while the same state rates MEDIUM for the container and the
     * Chrome extension.
     */
    NOT_MANAGED(DeviceStatusSeverity.LOW, "not_managed"),
    UNKNOWN(DeviceStatusSeverity.VERY_HIGH, "unknown");

    /**
     * Requires SMSec to be available for the customer and the platform to be supported by
     * SMSEC_ONLY. Unlike MdmStatus, it does not look at the device's management type.
     */
    public static final BiPredicate<Device, Customer> SMSEC_RELEVANCE_CHECK = (device, customer) -> CustomerUtils.isSmSecAvailable(customer)
            && ManagementType.SMSEC_ONLY.getSupportedPlatforms().contains(device.getOs().getPlatform());

    private DeviceStatusSeverity severity;
    private String jsonValue;

    SMSecStatus(final DeviceStatusSeverity severity, final String jsonValue)
    {
        this.severity = severity;
        this.jsonValue = jsonValue;
    }

    @Override
    public DeviceStatusSeverity getSeverity()
    {
        return severity;
    }

    @Override
    public boolean isRelevant(final Device device, final Customer customer)
    {
        return SMSEC_RELEVANCE_CHECK.test(device, customer);
    }

    @JsonValue
    public String getJsonValue()
    {
        return jsonValue;
    }

    @JsonCreator
    public static SMSecStatus getByJsonValue(final String value)
    {
        // An unrecognised string gives null.
        return Arrays.stream(values()).filter(status -> status.jsonValue.equals(value)).findFirst().orElse(null);
    }
}
