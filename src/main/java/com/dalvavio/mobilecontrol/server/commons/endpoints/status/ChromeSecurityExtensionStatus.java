/*
 * Maps a Chrome security extension state to a device status severity and a JSON string, and
 * decides whether that status applies to a device and customer. Jackson writes each constant
 * through getJsonValue and reads it back through getByJsonValue. isRelevant delegates to the
 * public relevance predicate, which SecurityStatus also reuses.
 */
package com.dalvavio.mobilecontrol.server.commons.endpoints.status;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceStatus;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceStatusSeverity;

import java.util.Arrays;
import java.util.function.BiPredicate;

public enum ChromeSecurityExtensionStatus implements DeviceStatus
{
    MANAGED(DeviceStatusSeverity.OK, "managed"),
    NOT_MANAGED(DeviceStatusSeverity.MEDIUM, "not_managed"),
    UNKNOWN(DeviceStatusSeverity.HIGH, "unknown");

    /**
     * Both conditions must hold: the customer has SMSec available and the device OS reports a
     * Chrome platform.
     */
    public static final BiPredicate<Device, Customer> CHROME_SEC_RELEVANCE_CHECK = (device, customer) ->
            CustomerUtils.isSmSecAvailable(customer) && device.getOs().isChromePlatform();

    private DeviceStatusSeverity severity;
    private String jsonValue;

    ChromeSecurityExtensionStatus(final DeviceStatusSeverity severity, final String jsonValue)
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
        return CHROME_SEC_RELEVANCE_CHECK.test(device, customer);
    }

    @JsonValue
    public String getJsonValue()
    {
        return jsonValue;
    }

    @JsonCreator
    public static ChromeSecurityExtensionStatus getByJsonValue(final String value)
    {
        // Scans the three constants in order. A null or unmatched string, such as "partial",
        // yields null rather than an exception.
        return Arrays.stream(values()).filter(status -> status.jsonValue.equals(value)).findFirst().orElse(null);
    }
}
