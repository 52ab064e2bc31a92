package com.dalvavio.mobilecontrol.server.worker.fcm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.worker.fcm.request.FcmMessageBuilder;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class FcmResultTest {

    @Test
    void readsTheLegacyResponseWithANewRegistrationId() {
        String response = "{\"multicast_id\":108,\"success\":1,\"failure\":0,\"canonical_ids\":1,"
                + "\"results\":[{\"message_id\":\"1:08\",\"registration_id\":\"new-token\"}]}";

        FcmResult result = JSONTools.fromJson(new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8)), FcmResult.class);

        assertEquals(Integer.valueOf(1), result.getCanonicalIds());
        assertEquals("new-token", result.getResults().get(0).getRegistrationId());
    }

    @Test
    void messageIsWrittenInTheLegacyFormat() {
        String json = new FcmMessageBuilder().to("token").addData("cmd", "sync").buildMessageJson();

        assertEquals("{\"to\":\"token\",\"data\":{\"cmd\":\"sync\"},\"priority\":\"high\"}", json);
    }
}
