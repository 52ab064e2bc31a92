package com.dalvavio.mobilecontrol.server.worker.maintenance.modelmapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.commons.devicemodel.DeviceModel;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ModelMapperTest {

    @Test
    void unresolvedEntryMatchesTheLocalModelKey() {
        DeviceModel model = new DeviceModel();
        model.setPlatform(OsPlatform.android);
        model.setManufacturer("Samsung");
        model.setModel("SM-G991B");

        Mapping entry = UnresolvedList.fromDeviceModels(Arrays.asList(model)).getUnresolved().get(0);

        // DeviceModelUpdateService looks the service answer up by this key
        String key = entry.getPlatform().toLowerCase() + entry.getManufacturer().toLowerCase() + entry.getModel().toLowerCase();
        assertEquals(model.generateStringIdentifier(), key);
        assertEquals("Samsung", entry.getManufacturer());
    }

}
