package com.dalvavio.mobilecontrol.server.rs.nac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class RSMacEntryTest {

    @Test
    void deniedReasonIsLeftOutForAllowedEntries() {
        RSMacEntry allowed = new RSMacEntry();
        allowed.setDeviceId(1L);
        allowed.setMac("AA:BB:CC:DD:EE:FF");
        RSMacEntry denied = new RSMacEntry();
        denied.setDeviceId(2L);
        denied.setMac("11:22:33:44:55:66");
        denied.setDeniedReason("denied by admin");

        JsonNode allowedJson = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.valueToTree(allowed);
        JsonNode deniedJson = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.valueToTree(denied);

        assertEquals("AA:BB:CC:DD:EE:FF", allowedJson.get("mac").asText());
        assertFalse(allowedJson.has("deniedReason"));
        assertEquals("denied by admin", deniedJson.get("deniedReason").asText());
    }
}
