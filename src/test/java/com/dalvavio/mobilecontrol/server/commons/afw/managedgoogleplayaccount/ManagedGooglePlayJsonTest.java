package com.dalvavio.mobilecontrol.server.commons.afw.managedgoogleplayaccount;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class ManagedGooglePlayJsonTest {

    @Test
    void signUpRequestCarriesKeyCallbackAndBaseFields() throws Exception {
        SignUpRedirectUrlRequest request = new SignUpRedirectUrlRequest(new byte[]{1, 2, 3});
        request.setCustomerName("ACME");
        request.setCallbackUrl("https://mdm.example.com/afw/callback");
        request.setCustomerId(42L);
        request.setServerFqdn("mdm.example.com");
        request.setTimeStamp(1700000000000L);

        JsonNode json = new ObjectMapper().readTree(JSONTools.toJsonAsByteArray(request));
        assertEquals("AQID", json.get("publicKey").asText());
        assertEquals("ACME", json.get("customerName").asText());
        assertEquals("https://mdm.example.com/afw/callback", json.get("callbackUrl").asText());
        assertEquals(42L, json.get("customerId").asLong());
        assertEquals(1700000000000L, json.get("timeStamp").asLong());
    }

    @Test
    void responsesReadStatusAndErrorMessage() {
        SignUpRedirectUrlResponse response = JSONTools.fromJson(
                "{\"status\":-1,\"errorMessage\":\"signature failed\",\"signUpRedirectUrl\":\"https://play.example\",\"other\":1}",
                SignUpRedirectUrlResponse.class);
        assertEquals(-1, response.getStatus());
        assertEquals("signature failed", response.getErrorMessage());
        assertEquals("https://play.example", response.getSignUpRedirectUrl());
    }
}
