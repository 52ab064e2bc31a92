package com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class WhiteOrBlackListAppsTest {

    @Test
    void writesTheAppsAsNameAndIdentifierPairs() throws Exception {
        WhiteOrBlackListApps apps = new WhiteOrBlackListApps();
        apps.setApps(Arrays.asList(new WhiteOrBlackListApps.AndroidApp("Maps", "com.google.android.apps.maps"),
                new WhiteOrBlackListApps.AndroidApp("Chrome", "com.android.chrome")));

        JsonNode json = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readTree(apps.toJson());

        assertEquals(1, json.size());
        assertEquals(2, json.get("apps").size());
        assertEquals("Maps", json.get("apps").get(0).get("name").asText());
        assertEquals("com.android.chrome", json.get("apps").get(1).get("identifier").asText());
    }
}
