package com.dalvavio.mobilecontrol.server.commons.afw.customerenrollment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class CustomerEnrollmentJsonTest {

    private static final ObjectMapper MAPPER = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED;

    @Test
    void unenrollRequestCarriesTheSharedRequestFields() {
        UnenrollCustomerRequestJson request = new UnenrollCustomerRequestJson();
        request.setEnterpriseId("LC01");
        request.setDomain("example.com");
        request.setTimestamp(1700000000000L);
        request.setCustomerId(42L);
        request.setCustomerName("ACME");
        request.setServerFqdn("mdm.example.com");
        JsonNode json = MAPPER.valueToTree(request);
        assertEquals("LC01", json.get("enterpriseId").asText());
        assertEquals("example.com", json.get("domain").asText());
        assertEquals(1700000000000L, json.get("timestamp").asLong());
        assertEquals(42L, json.get("customerId").asLong());
        assertEquals("ACME", json.get("customerName").asText());
        assertEquals("mdm.example.com", json.get("serverFqdn").asText());
    }

    @Test
    void responsesReadStatusMessageAndEnterprise() throws Exception {
        EnrollCustomerResponseJson ok = MAPPER.readValue("{\"status\":0,\"enterpriseId\":\"LC01\",\"extra\":1}",
                EnrollCustomerResponseJson.class);
        assertEquals(0, ok.getStatus());
        assertEquals("LC01", ok.getEnterpriseId());
        UnenrollCustomerResponseJson failed = MAPPER.readValue("{\"status\":-4,\"errorMessage\":\"wrong domain\"}",
                UnenrollCustomerResponseJson.class);
        assertEquals(-4, failed.getStatus());
        assertEquals("wrong domain", failed.getErrorMessage());
    }
}
