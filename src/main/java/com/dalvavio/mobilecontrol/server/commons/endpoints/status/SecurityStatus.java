/*
 * Ranks a device's security state as red, amber, green, unprotected or unknown, each with a
 * severity and a JSON string for Jackson. Relevance is built from the SMSec and Chrome extension
 * predicates of the neighbouring status enums rather than from a predicate of its own.
 */
package com.dalvavio.mobilecontrol.server.commons.endpoints.status;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceStatus;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceStatusSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;

import java.util.Arrays;

public enum SecurityStatus implements DeviceStatus
{
    RED_STATUS(DeviceStatusSeverity.VERY_HIGH, "red_status"),
    AMBER_STATUS(DeviceStatusSeverity.MEDIUM, "amber_status"),
    GREEN_STATUS(DeviceStatusSeverity.OK, "green_status"),
    UNPROTECTED(DeviceStatusSeverity.LOW, "unprotected"),
    UNKNOWN(DeviceStatusSeverity.VERY_HIGH, "unknown");

    private DeviceStatusSeverity severity;
    private String jsonValue;

    SecurityStatus(final DeviceStatusSeverity severity, final String jsonValue)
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
        // Because && binds tighter than ||, this holds in two cases: SMSec is relevant and its app
        // is enrolled, or the Chrome check passes and the management type is CHROME_SECURITY. For
        // example, a device that passes the SMSec check but has no app enrolled still qualifies
        // through the Chrome branch if both of its conditions hold.
        return SMSecStatus.SMSEC_RELEVANCE_CHECK.test(device, customer) && DeviceUtils.isSmSecAppEnrolled(device)
                || ChromeSecurityExtensionStatus.CHROME_SEC_RELEVANCE_CHECK.test(device, customer) && ManagementType.CHROME_SECURITY.equals(device.getManagementType());
    }

    @JsonValue
    public String getJsonValue()
    {
        return jsonValue;
    }

    @JsonCreator
    public static SecurityStatus getByJsonValue(final String value)
    {
        return Arrays.stream(values()).filter(status -> status.jsonValue.equals(value)).findFirst().orElse(null);
    }
}
