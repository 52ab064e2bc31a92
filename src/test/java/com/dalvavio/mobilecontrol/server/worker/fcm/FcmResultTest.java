package com.dalvavio.mobilecontrol.server.worker.fcm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.worker.fcm.request.FcmMessageBuilder;

import org.junit.jupiter.api.Test;

class FcmResultTest {

    @Test
    void messageIsWrittenInTheLegacyFormat() {
        String json = new FcmMessageBuilder().to("token").addData("cmd", "sync").buildMessageJson();

        assertEquals("{\"to\":\"token\",\"data\":{\"cmd\":\"sync\"},\"priority\":\"high\"}", json);
    }
}
