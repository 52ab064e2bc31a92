/*
 * Describes the Dalvavio container's management state as a device status with a severity and a
 * JSON string. Jackson serializes through getJsonValue and deserializes through getByJsonValue.
 * isRelevant delegates to a public predicate that other code can also test directly.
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

/**
 * Status of the Dalvavio container, relevant when the customer has it and the device platform is one
 * DALVAVIO_CONTAINER_ONLY supports.
 */
public enum DalvavioContainerStatus implements DeviceStatus
{
    MANAGED(DeviceStatusSeverity.OK, "managed"),
    /**
     * Not managed rates MEDIUM, below UNKNOWN at HIGH, so a known absence ranks below an
     * undetermined state.
     */
    NOT_MANAGED(DeviceStatusSeverity.MEDIUM, "not_managed"),
    UNKNOWN(DeviceStatusSeverity.HIGH, "unknown");

    /**
     * The platform list comes from DALVAVIO_CONTAINER_ONLY, so adding a platform to that
     * management type widens relevance here without changing this enum. The customer check runs
     * first and short-circuits, so device.getOs() is not called when the container is unavailable.
     */
    public static final BiPredicate<Device, Customer> DALVAVIO_CONTAINER_RELEVANCE_CHECK = (device, customer) -> CustomerUtils.isDalvavioContainerAvailable(customer)
            && ManagementType.DALVAVIO_CONTAINER_ONLY.getSupportedPlatforms().contains(device.getOs().getPlatform());

    private DeviceStatusSeverity severity;
    private String jsonValue;

    DalvavioContainerStatus(final DeviceStatusSeverity severity, final String jsonValue)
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
        return DALVAVIO_CONTAINER_RELEVANCE_CHECK.test(device, customer);
    }

    @JsonValue
    public String getJsonValue()
    {
        return jsonValue;
    }

    @JsonCreator
    public static DalvavioContainerStatus getByJsonValue(final String value)
    {
        // Returns null for any string other than the three JSON values, so callers must handle a
        // missing status.
        return Arrays.stream(values()).filter(status -> status.jsonValue.equals(value)).findFirst().orElse(null);
    }
}
