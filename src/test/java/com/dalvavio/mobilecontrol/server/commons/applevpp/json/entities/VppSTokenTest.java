package com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;

/**
 * Apple VPP JSON: the Base64 sToken file and the users of a getUsers answer.
 */
class VppSTokenTest {

    @Test
    void readsSTokenAndVppUsers() {
        final String sToken = Base64.encodeBase64String(("{\"token\":\"VGhpcyBpcyBhIHNhbXBsZQ==\","
                + "\"expDate\":\"2019-05-22T09:10:16-0700\",\"orgName\":\"Example Inc.\"}").getBytes(StandardCharsets.UTF_8));
        final VppSToken token = VppSToken.fromJsonStringB64(sToken);
        assertEquals("Example Inc.", token.getOrganizationName());
        assertEquals(OffsetDateTime.parse("2019-05-22T09:10:16-07:00").toInstant(), token.getExpiryDate().toInstant());

        final List<VppUserJson> users = JSONTools.listFromJson("[{\"userId\":12345,\"email\":\"a@example.com\","
                + "\"status\":\"Registered\",\"inviteUrl\":\"https://buy.itunes.apple.com/x\",\"inviteCode\":\"f551\","
                + "\"clientUserIdStr\":\"810C9B91-DF83-41DA-80A1-408AD7F081A8\"}]", VppUserJson.class);
        assertEquals("12345", users.get(0).getUserId());
        assertEquals("810C9B91-DF83-41DA-80A1-408AD7F081A8", users.get(0).getClientUserIdStr());
        assertEquals("Registered", users.get(0).getStatus());
    }
}
