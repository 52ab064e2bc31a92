package com.dalvavio.mobilecontrol.server.commons.azure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import org.junit.jupiter.api.Test;

class AzureTokenJsonTest {

    @Test
    void readsTheApplicationTokenResponse() throws Exception {
        AzureTokenResponse response = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(
                "{\"token_type\":\"Bearer\",\"expires_in\":\"3599\",\"ext_expires_in\":\"3599\",\"expires_on\":\"1700003599\","
                        + "\"resource\":\"https://graph.microsoft.com\",\"access_token\":\"eyJ0eXAi\"}",
                AzureTokenResponse.class);

        assertEquals("Bearer", response.getTokenType());
        assertEquals(3599L, response.getExpiresIn());
        assertEquals("eyJ0eXAi", response.getAccessToken());
        assertFalse(response.toString().contains("eyJ0eXAi"));
    }

    @Test
    void readsTheAdminSessionToken() throws Exception {
        SessionToken token = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(
                "{\"token_type\":\"Bearer\",\"scope\":\"User.Read\",\"expires_in\":3600,\"access_token\":\"at\","
                        + "\"refresh_token\":\"rt\",\"id_token\":\"it\"}",
                SessionToken.class);

        assertEquals(3600L, token.getExpiresIn());
        assertEquals("at", token.getAccessToken());
        assertEquals("it", token.getIdToken());
    }
}
