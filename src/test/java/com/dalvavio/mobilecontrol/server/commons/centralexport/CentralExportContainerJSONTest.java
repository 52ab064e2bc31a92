package com.dalvavio.mobilecontrol.server.commons.centralexport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportPropertyJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralMigrationRolloutCodeStatus;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralMigrationRolloutCodeVerificationResponse;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

import org.junit.jupiter.api.Test;

/**
 * The stored export container, exported properties and the rollout code answer as JSON.
 */
class CentralExportContainerJSONTest {

    @Test
    void writesAndReadsExportJson() {
        final CentralExportContainerJSON container = new CentralExportContainerJSON();
        container.setSalt(new byte[] {1, 2, 3});
        container.setEncrypted("ZW5j");
        container.setVersion("9.1");
        final String json = JSONTools.toJsonString(container);
        assertEquals("{\"salt\":\"AQID\",\"encrypted\":\"ZW5j\",\"version\":\"9.1\"}", json);
        final CentralExportContainerJSON read = JSONTools.fromJson(json, CentralExportContainerJSON.class);
        assertArrayEquals(new byte[] {1, 2, 3}, read.getSalt());
        assertEquals("9.1", read.getVersion());

        assertEquals("{\"key\":\"k\",\"value\":\"v\"}", JSONTools.toJsonString(new CentralExportPropertyJSON("k", "v")));

        assertEquals(CentralMigrationRolloutCodeStatus.VALID, JSONTools.fromJson("{\"codeStatus\":\"VALID\"}",
                CentralMigrationRolloutCodeVerificationResponse.class).getCodeStatus());
    }
}
