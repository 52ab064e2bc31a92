package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.json.CheckinPutRequestJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.json.CheckinRequestJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.results.ResultData;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.status.StatusResponse;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.unenroll.UnenrollData;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ClientApiV2JsonTest {

    private static final ObjectMapper MAPPER = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED;

    @Test
    void errorCarriesStatusAndLocalizationKey() throws Exception {
        JsonNode json = MAPPER.valueToTree(ClientApiError.buildDeviceNotFound());
        assertEquals(404, json.get("error_code").asInt());
        assertEquals(ClientApiConstants.ERROR_LOCALIZATION_KEY_REQUEST_404_DEVICE_NOT_FOUND,
                json.get("error_localization_key").asText());
        assertEquals(2, json.size());
        assertEquals(403, ClientApiError.buildForbiddenDueToPlatformError().getErrorCode());
    }

    @Test
    void commandIsWrittenWithSnakeCaseNamesAndWithoutEmptyParts() {
        Command command = new Command();
        command.setCommand("ShowMsgBox");
        command.setCommandUuid("00000000-0000-002a-0000-0000000003f0");
        command.setReferenceId("42");
        List<Command.CommandParameter> params = new ArrayList<>();
        params.add(new Command.CommandParameter("title", "Hello"));
        command.setCommandParameters(params);

        JsonNode json = MAPPER.valueToTree(command);
        assertEquals("ShowMsgBox", json.get("command").asText());
        assertEquals("00000000-0000-002a-0000-0000000003f0", json.get("command_uuid").asText());
        assertEquals("42", json.get("reference_id").asText());
        assertEquals("title", json.get("command_parameters").get(0).get("param_key").asText());
        assertEquals("Hello", json.get("command_parameters").get(0).get("param_value").asText());
        assertFalse(json.has("command_payload"));
        assertFalse(json.has("result"));

        command.setCommandPayLoad("<plist/>".getBytes(StandardCharsets.UTF_8));
        assertEquals("PHBsaXN0Lz4=", MAPPER.valueToTree(command).get("command_payload").asText());
    }

    @Test
    void resultDataReadsTheCommandsOfTheDevice() throws Exception {
        String body = "{\"commands\":[{\"command\":\"LockDevice\",\"command_uuid\":\"00000000-0000-0007-0000-0000000003e8\","
                + "\"reference_id\":\"7\",\"result\":\"1\",\"command_parameters\":[{\"param_key\":\"k\",\"param_value\":\"v\"}],"
                + "\"unknown\":true}],\"ts\":\"1\"}";
        ResultData data = MAPPER.readValue(body, ResultData.class);
        assertEquals(1, data.getCommands().size());
        Command command = data.getCommands().get(0);
        assertEquals("7", command.getReferenceId());
        assertEquals("1", command.getResult());
        assertEquals(1000L, java.util.UUID.fromString(command.getCommandUuid()).getLeastSignificantBits());
        assertEquals("v", command.getCommandParameters().get(0).getParamValue());

        assertTrue(MAPPER.readValue("{}", ResultData.class).getCommands().isEmpty());
    }

    @Test
    void statusResponseLeavesOutCommandsAndAppsOfUnmanagedDevices() {
        StatusResponse response = new StatusResponse();
        response.setSupportedApiVersions(ClientApiConstants.SUPPORTED_API_VERSIONS);
        response.setFeatures(Collections.singletonList("support"));
        response.setComplianceViolations(Collections.singletonList(
                new StatusResponse.ComplianceViolation("jailbroken", "info", "1700000000000")));
        StatusResponse.Support support = new StatusResponse.Support();
        support.setEmail("help@example.com");
        response.setSupport(support);

        JsonNode json = MAPPER.valueToTree(response);
        assertFalse(json.has("commands"));
        assertFalse(json.has("apps"));
        assertFalse(json.has("knox"));
        assertEquals("v2", json.get("supported_api_versions").get(0).asText());
        assertEquals("1700000000000", json.get("compliance_violations").get(0).get("detected").asText());
        assertEquals("help@example.com", json.get("support").get("email").asText());
        assertFalse(json.get("support").has("first_name"));

        StatusResponse.Application app = new StatusResponse.Application();
        app.setDownloadLink("https://mdm.example/app");
        app.setRequired(true);
        response.setApps(Collections.singletonList(app));
        response.setCommands(new ArrayList<>());
        json = MAPPER.valueToTree(response);
        assertTrue(json.get("commands").isArray());
        assertEquals("https://mdm.example/app", json.get("apps").get(0).get("download_link").asText());
        assertTrue(json.get("apps").get(0).get("required").asBoolean());
        assertFalse(json.get("apps").get(0).get("container_app").asBoolean());
    }

    @Test
    void samsungSafeConfigurationWritesOnlyConfiguredKeys() {
        SamsungSafeConfiguration config = new SamsungSafeConfiguration();
        config.setLicenseKey("vendor");
        config.setKpeStandardKey("kpe");
        JsonNode json = MAPPER.valueToTree(config);
        assertEquals("vendor", json.get("license_key").asText());
        assertEquals("kpe", json.get("kpe_standard_key").asText());
        assertFalse(json.has("kpe_backwards_compatible_key"));
    }

    @Test
    void checkinRequestsReadTheClientFields() throws Exception {
        CheckinRequestJson checkin = MAPPER.readValue("{\"email\":\"a@example.com\",\"token\":\"AB12\",\"app_identifier\":\"smsec\","
                + "\"supported_enrollment_types\":[\"dalvavio_container\"],\"other\":1}", CheckinRequestJson.class);
        assertEquals("a@example.com", checkin.getEmail());
        assertEquals("AB12", checkin.getToken());
        assertEquals("smsec", checkin.getAppIdentifier());
        assertArrayEquals(new String[]{"dalvavio_container"}, checkin.getSupportedEnrollmentTypes());

        CheckinPutRequestJson put = MAPPER.readValue("{\"email\":\"a@example.com\",\"error_code\":-118}", CheckinPutRequestJson.class);
        assertNull(put.getStatus());
        assertEquals(-118, put.getErrorCode());
    }

    @Test
    void bodiesThatAreOnlyCheckedMustBeJsonObjects() throws Exception {
        MAPPER.readValue("{\"ts\":\"1\",\"anything\":[1,2]}", UnenrollData.class);
        assertThrows(Exception.class, () -> MAPPER.readValue("not json", UnenrollData.class));
        assertThrows(Exception.class, () -> MAPPER.readValue("[1]", UnenrollData.class));
    }
}
