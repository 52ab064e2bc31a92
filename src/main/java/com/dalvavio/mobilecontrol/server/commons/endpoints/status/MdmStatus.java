/*
 * Translates device managed states into MDM device statuses, each with a severity and a JSON
 * string. A constant may cover several ManagedState values, and getByManagedState maps a state to
 * its status. The Jackson methods convert statuses to and from JSON. isRelevant limits these
 * statuses to full-MDM devices on supported platforms, for customers with SMC available.
 */
package com.dalvavio.mobilecontrol.server.commons.endpoints.status;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceStatus;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceStatusSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiPredicate;

public enum MdmStatus implements DeviceStatus
{
    WIPED(DeviceStatusSeverity.LOW, "wiped", Arrays.asList(ManagedState.wiped)),
    ENROLLING(DeviceStatusSeverity.VERY_LOW, "enrolling", Arrays.asList(ManagedState.enrolling)),
    /**
     * Groups checkedOut and decommissioned under one status, so both serialize as "decommissioned"
     * and cannot be told apart after mapping.
     */
    DECOMMISSIONED(DeviceStatusSeverity.LOW, "decommissioned", Arrays.asList(ManagedState.checkedOut, ManagedState.decommissioned)),
    NOT_MANAGED(DeviceStatusSeverity.LOW, "not_managed", Arrays.asList(ManagedState.notManaged)),
    MANAGED(DeviceStatusSeverity.OK, "managed", Arrays.asList(ManagedState.managed)),
    /**
     * UNKNOWN and EMPTY list no managed states, so getByManagedState can never return UNKNOWN and
     * returns EMPTY only as its fallback.
     */
    UNKNOWN(DeviceStatusSeverity.VERY_HIGH, "unknown", Collections.emptyList()),
    EMPTY(DeviceStatusSeverity.VERY_HIGH, "", Collections.emptyList());

    /**
     * Relevant only for full MDM: devices managed only by SMSec or only by the Dalvavio container
     * are left out even on a supported platform.
     */
    public static final BiPredicate<Device, Customer> SMC_RELEVANCE_CHECK = (device, customer) -> CustomerUtils.isSmcAvailable(customer)
            && !ManagementType.SMSEC_ONLY.equals(device.getManagementType())
            && !ManagementType.DALVAVIO_CONTAINER_ONLY.equals(device.getManagementType())
            && ManagementType.FULL_MDM.getSupportedPlatforms().contains(device.getOs().getPlatform());

    private DeviceStatusSeverity severity;
    private String jsonValue;
    /**
     * Holds the managed states that map to this constant. If a state appeared in two lists,
     * getByManagedState would return the constant declared earlier, since it takes the first
     * match.
     */
    private List<ManagedState> managedStates;

    MdmStatus(final DeviceStatusSeverity severity, final String jsonValue, final List<ManagedState> managedStates)
    {
        this.severity = severity;
        this.jsonValue = jsonValue;
        this.managedStates = managedStates;
    }

    @Override
    public DeviceStatusSeverity getSeverity()
    {
        return severity;
    }

    @Override
    public boolean isRelevant(final Device device, final Customer customer)
    {
        return SMC_RELEVANCE_CHECK.test(device, customer);
    }

    @JsonValue
    public String getJsonValue()
    {
        return jsonValue;
    }

    @JsonCreator
    public static MdmStatus getByJsonValue(final String value)
    {
        return Arrays.stream(values()).filter(status -> status.jsonValue.equals(value)).findFirst().orElse(null);
    }

    public static MdmStatus getByManagedState(final ManagedState value)
    {
        // A state that no list contains, such as null, falls back to EMPTY rather than null,
        // unlike getByJsonValue.
        return Arrays.stream(values()).filter(status -> status.managedStates.contains(value))
                .findFirst()
                .orElse(EMPTY);
    }
}
