package com.dalvavio.mobilecontrol.server.worker.maintenance.usagereport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class UsageReportTest {

    @Test
    void reportCarriesServerAndModuleFigures() throws Exception {
        UsageReport report = new UsageReport("mdm.example.org", "uid-1");
        UsageReportModule smc = new UsageReportModule("SMC", 42L);
        smc.setIosDevices(40L);
        report.addModule(smc);
        report.addModule(new UsageReportModule("SME", 3));

        JsonNode json = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readTree(report.toJsonString());

        assertEquals("mdm.example.org", json.get("serverFqdn").asText());
        assertEquals("SMC", json.get("modules").get(0).get("name").asText());
        assertEquals(42L, json.get("modules").get(0).get("devices").asLong());
        assertEquals(40L, json.get("modules").get(0).get("iosDevices").asLong());
        assertEquals(3L, json.get("modules").get(1).get("devices").asLong());
    }
}
