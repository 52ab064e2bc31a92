package com.dalvavio.mobilecontrol.server.legacymigration.reap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class ReapRequestJsonTest {

    @Test
    void base64RequestOfTheProxyIsRead() {
        String json = "{\"cmd\":\"resolve\",\"timestamp\":\"2026-01-02T03:04:05+01:00\",\"version\":\"2\","
                + "\"activeSyncId\":\"TRAVELER_ABC\",\"username\":\"jdoe\",\"deviceType\":\"iPhone\",\"deviceOs\":\"iOS 17\","
                + "\"supportTraveler\":true,\"powershell\":true}";
        ReapRequestJson request = JSONTools.fromJsonB64(
                Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)), ReapRequestJson.class);
        assertEquals("resolve", request.getCmd());
        ZonedDateTime.parse(request.getTimestamp());
        assertEquals("TRAVELER_ABC", request.getActiveSyncId());
        assertEquals("jdoe", request.getUsername());
        assertEquals("iPhone", request.getDeviceType());
        assertEquals("iOS 17", request.getDeviceOs());
        assertTrue(request.isSupportTraveler());
        assertTrue(request.getPowershell());
    }
}
