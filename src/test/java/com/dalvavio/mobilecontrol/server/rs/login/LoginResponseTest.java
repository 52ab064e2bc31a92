package com.dalvavio.mobilecontrol.server.rs.login;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

class LoginResponseTest {

    @Test
    void carriesTokenCustomerAndRightsOfTheSession() throws Exception {
        LoginData data = new LoginData("admin", Collections.singleton("WEBSERVICE_ALLOWED"), new Date(), "token-1", 7L);

        JsonNode json = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.valueToTree(new LoginResponse(data));

        assertEquals("token-1", json.get("authToken").asText());
        assertEquals(7L, json.get("customerId").asLong());
        assertEquals("WEBSERVICE_ALLOWED", json.get("rights").get(0).asText());
    }
}
