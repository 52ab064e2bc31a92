package com.dalvavio.mobilecontrol.server.worker.maintenance.modelmapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.commons.devicemodel.DeviceModel;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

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

    @Test
    void mappingListReadsTheServiceAnswer() throws Exception {
        String json = "{\"mappings\":[{\"platform\":\"ios\",\"manufacturer\":\"apple\",\"model\":\"iPhone14,2\","
                + "\"displayName\":\"iPhone 13 Pro\",\"manufacturerName\":\"Apple\"}]}";

        MappingList list = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(json, MappingList.class);

        assertEquals(1, list.size());
        assertEquals("iPhone 13 Pro", list.getMappings().get(0).getDisplayName());
        assertEquals("Apple", list.getMappings().get(0).getManufacturerName());
    }

    @Test
    void unresolvedListIsSentWithoutDisplayNames() throws Exception {
        DeviceModel model = new DeviceModel();
        model.setPlatform(OsPlatform.ios);
        model.setManufacturer("apple");
        model.setModel("iPad8,1");

        String json = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED
                .writeValueAsString(UnresolvedList.fromDeviceModels(Arrays.asList(model)));

        assertEquals("{\"unresolved\":[{\"platform\":\"ios\",\"manufacturer\":\"apple\",\"model\":\"iPad8,1\"}]}", json);
    }
}
