package com.dalvavio.mobilecontrol.server.adminui.devices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class CustomDevicePropertyTest {

    @Test
    void propertiesAreTheSameByKeyIgnoringCaseAndSortByKey() {
        List<CustomDeviceProperty> properties = new ArrayList<>(Arrays.asList(
                new CustomDeviceProperty("location", "Berlin"),
                new CustomDeviceProperty("Asset", "4711"),
                new CustomDeviceProperty("cost", "12")));
        Collections.sort(properties);
        assertEquals(Arrays.asList("Asset", "cost", "location"),
                properties.stream().map(CustomDeviceProperty::getKey).collect(Collectors.toList()));

        // the table removes and finds a property by its key alone
        assertTrue(properties.contains(new CustomDeviceProperty("LOCATION", "Hamburg")));
        properties.remove(new CustomDeviceProperty("asset", ""));
        assertEquals(2, properties.size());
    }
}
