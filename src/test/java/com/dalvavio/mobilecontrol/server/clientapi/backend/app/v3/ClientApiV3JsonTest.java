package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json.InstalledAppJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json.SmcStatusRequestIosJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json.QuarantineItemJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json.QuarantineJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.BaiduJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.user.json.AuthUserRequestJSON;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.user.json.UserInformationResponseJSON;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class ClientApiV3JsonTest {

    private static final ObjectMapper MAPPER = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED;

    @Test
    void errorCarriesStatusAndLocalizationKey() {
        JsonNode json = MAPPER.valueToTree(ClientApiError.buildMethodNotAcceptable());
        assertEquals(406, json.get("error_code").asInt());
        assertEquals(ClientApiConstants.ERROR_LOCALIZATION_KEY_REQUEST_406_METHOD_NOT_ACCEPTABLE,
                json.get("error_localization_key").asText());
        assertEquals(401, ClientApiError.buildUnauthorizedBecauseUserCannotAuthenticate().getErrorCode());
        assertEquals(ClientApiConstants.ERROR_LOCALIZATION_KEY_REQUEST_403_GIVEN_USER_NOT_ASSIGNED_TO_DEVICE,
                ClientApiError.buildForbiddenDueToUserNotAssignedToDevice().getErrorLocalizationKey());
    }

    @Test
    void installedAppsAndPushTokenOfAnIosStatusRequestAreRead() throws Exception {
        String body = "{\"app_identifier\":\"smc\",\"ts\":\"1\",\"device_information\":{\"Model\":\"iPhone\"},"
                + "\"app_data\":{\"version\":\"9\",\"push_information\":{\"device_token\":\"abc\",\"environment\":\"prod\"},"
                + "\"installed_apps\":[{\"name\":\"Mail\",\"identifier\":\"com.apple.mail\",\"version\":\"1.0\","
                + "\"size\":2048,\"status\":\"Installed\"},{\"identifier\":\"x\"}]}}";
        SmcStatusRequestIosJson request = MAPPER.readValue(body, SmcStatusRequestIosJson.class);
        assertEquals("abc", request.getAppData().getPushInformation().getDeviceToken());
        InstalledAppJson app = request.getAppData().getInstalledApps().get(0);
        assertEquals("Mail", app.getAppName());
        assertEquals("com.apple.mail", app.getAppIdentifier());
        assertEquals(2048L, app.getAppSize());
        assertEquals("installed", app.getStatus());
        assertNull(request.getAppData().getInstalledApps().get(1).getAppSize());
        assertNull(request.getAppData().getInstalledApps().get(1).getStatus());
    }

    @Test
    void quarantineItemsAreRead() throws Exception {
        String body = "{\"lastScanDate\":1700000000000,\"items\":[{\"name\":\"Bad\",\"identifier\":\"com.bad\","
                + "\"version\":\"2\",\"threatName\":\"Andr/Bad-A\",\"threatId\":\"17\",\"threatType\":\"low_rep\","
                + "\"threatLink\":\"https://example.com/t\",\"addedToQuarantineDate\":1699999999999}]}";
        QuarantineItemJson item = MAPPER.readValue(body, QuarantineJson.class).getItems().get(0);
        assertEquals("com.bad", item.getIdentifier());
        assertEquals("Andr/Bad-A", item.getThreatName());
        assertEquals("17", item.getThreatId());
        assertEquals("low_rep", item.getThreatType());
        assertEquals("https://example.com/t", item.getThreatLink());
        assertEquals(1699999999999L, item.getAddedToQuarantineDate());
    }

    @Test
    void userRequestsAndResponsesUseTheApiNames() throws Exception {
        AuthUserRequestJSON request = MAPPER.readValue("{\"ts\":\"1700000000\",\"app_identifier\":\"ssw\","
                + "\"auth_data\":{\"user\":\"jdoe\",\"password\":\"AQI=\",\"passwordInitVector\":\"AwQ=\"}}", AuthUserRequestJSON.class);
        assertEquals("1700000000", request.getTimestamp());
        assertEquals("ssw", request.getAppIdentifier());
        assertEquals("jdoe", request.getAuthData().getUser());

        UserInformationResponseJSON response = new UserInformationResponseJSON();
        response.setUser("jdoe");
        response.setAppIdentifier("ssw");
        JsonNode json = MAPPER.valueToTree(response);
        assertEquals("jdoe", json.get("user").asText());
        assertEquals("ssw", json.get("app_identifier").asText());
    }

    @Test
    void baiduKeyIsWrittenAsApiKey() {
        BaiduJson baidu = new BaiduJson();
        baidu.setApiKey("key");
        JsonNode json = MAPPER.valueToTree(baidu);
        assertEquals("key", json.get("api_key").asText());
        assertFalse(json.has("apiKey"));
    }
}
