package com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.json;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.enums.AzureDeviceState;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class MTDDeviceTest {

    private static final ObjectMapper MAPPER = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED;

    @Test
    void writesIdsStateAndUtcTimeAndReadsThemBack() throws Exception {
        UUID azureId = UUID.fromString("11111111-2222-3333-4444-555555555555");
        UUID endpointId = new UUID(1L, 1L);
        AzureDeviceState state = AzureDeviceState.values()[0];

        JsonNode json = MAPPER.valueToTree(new MTDDevice(azureId, endpointId, state, new Date(0L)));

        assertEquals(azureId.toString(), json.get("azureDeviceId").asText());
        assertEquals("00000000-0000-0001-0000-000000000001", json.get("centralEndpointId").asText());
        assertEquals("1970-01-01T00:00:00.000Z", json.get("lastUpdateTime").asText());
        assertEquals(4, json.size());

        MTDDevice back = MAPPER.treeToValue(json, MTDDevice.class);
        assertEquals(azureId, back.getAzureDeviceId());
        assertEquals(state, back.getAzureDeviceState());
        assertEquals(new Date(0L), back.getLastUpdateTime());
    }
}
