package com.dalvavio.mobilecontrol.server.commons.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class DevicePropertyTemplateTest {

    @Test
    void readsTheStoredJsonArray() throws Exception {
        DevicePropertyTemplate[] templates = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(
                "[{\"propertyKey\":\"costCenter\",\"value\":\"4711\"},{\"propertyKey\":\"room\",\"value\":\"\"}]",
                DevicePropertyTemplate[].class);

        assertEquals(2, templates.length);
        assertEquals("costCenter", templates[0].getPropertyKey());
        assertEquals("4711", templates[0].getValue());
    }

    @Test
    void templatesWithTheSameKeyAreDuplicates() {
        DevicePropertyTemplate first = template("costCenter", "4711");
        List<DevicePropertyTemplate> list = Arrays.asList(first, template("room", "1"));

        assertTrue(list.contains(template("costCenter", "other value")));
        assertEquals(first.hashCode(), template("costCenter", null).hashCode());
        assertNotEquals(first, template("costcenter", "4711"));
    }

    private static DevicePropertyTemplate template(String key, String value) {
        DevicePropertyTemplate template = new DevicePropertyTemplate();
        template.setPropertyKey(key);
        template.setValue(value);
        return template;
    }
}
