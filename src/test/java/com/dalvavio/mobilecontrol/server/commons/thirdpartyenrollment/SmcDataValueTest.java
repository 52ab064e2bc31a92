package com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class SmcDataValueTest {

    private static final ObjectMapper MAPPER = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED;

    @Test
    void embedsTheSmcDataJsonAsAnObject() throws Exception {
        byte[] smcData = MAPPER.writeValueAsBytes(new SmcDataJson("secret", "7", "https://mdm.example.com/enroll"));

        String wrapped = MAPPER.writeValueAsString(new SmcDataWrappedJson(new SmcDataValue(smcData)));

        JsonNode inner = MAPPER.readTree(wrapped).get("smcData");
        assertEquals("secret", inner.get("token").asText());
        assertEquals("7", inner.get("customerId").asText());
        assertEquals("https://mdm.example.com/enroll", inner.get("url").asText());

        SmcDataWrappedJson back = MAPPER.readValue(wrapped, SmcDataWrappedJson.class);
        assertEquals(MAPPER.readTree(smcData), MAPPER.readTree(back.getSmcData().getJson()));
    }

    @Test
    void unreadableSmcDataFailsWhenWritten() {
        SmcDataWrappedJson wrapped = new SmcDataWrappedJson(new SmcDataValue("not json".getBytes(StandardCharsets.UTF_8)));
        assertThrows(JsonProcessingException.class, () -> MAPPER.writeValueAsString(wrapped));
        assertThrows(JsonProcessingException.class, () -> MAPPER.writeValueAsString(new SmcDataWrappedJson(new SmcDataValue(new byte[0]))));
    }

    @Test
    void smcDataJsonRoundTrip() throws Exception {
        SmcDataJson back = MAPPER.readValue(MAPPER.writeValueAsBytes(new SmcDataJson("t", "1", "u")), SmcDataJson.class);
        assertArrayEquals(new String[] {"t", "1", "u"}, new String[] {back.getToken(), back.getCustomerId(), back.getUrl()});
    }
}
